/*
 * Shows another user's profile. onCreate binds the views, reads friend_id and user_name from the
 * launching intent, and passes this activity as the callback to GetUserDataPresenter, whose
 * loadUserData call leads to onUserDataLoaded or onUserDataFailed. onUserDataLoaded fills the text
 * views, hides the nick row and remark name when they are empty, and stores imageUrl, which a
 * later tap on the head image passes to HeadImageShowerAc. The send and more buttons forward
 * friendId and userName to ChattingActivity or ChattingOtherInfoSet and then finish this screen.
 * The back button only finishes it, and the add-friend callbacks only show a toast.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

/***
 * 聊天页面对方信息
 * 
 */
public class ChattingOtherInfoActivity extends Activity implements
        AddFriendView,GetUserDataCallback{
    private ImageView ivBack;
    private ImageView ivMore;
    private TextView tvNick;
    private TextView tvRemarkName;
    private TextView tvUserName;
    private ImageView ivHead;
    private TextView tvSign;
    private TextView tvSex;
    private TextView tvAge;
    private TextView tvArea;
    private Button btnSend;
    /**
     * Read from the "friend_id" extra. It is forwarded as "recv_id" to the chat screen and as
     * "friend_id2" to the settings screen, so each receiver reads it under a different key.
     */
    private String friendId;
    private UserInfoPresenter chattingPresenter;
    private SharePreferenceUtil spUtil;
    /**
     * Read from the "user_name" extra. It names the user whose profile is requested and is
     * forwarded unchanged to both next screens.
     */
    private String userName;
    private String TAG = "ChattingOtherInfo";
    /**
     * Set only in onUserDataLoaded, so it stays null until a response has been handled.
     */
    private String imageUrl;
    /**
     * Row that wraps tvNick, so hiding it removes the label together with the nickname.
     */
    private LinearLayout llNick;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatting_personal_other_info);
        
        ivBack = (ImageView) findViewById(R.id.chatting_other_info_back);
        ivMore = (ImageView) findViewById(R.id.chatting_other_info_more);
        tvNick = (TextView) findViewById(R.id.chatting_other_info_nick);
        llNick = (LinearLayout) findViewById(R.id.lin_chatting_other_nick);
        tvRemarkName = (TextView) findViewById(R.id.chatting_other_info_remakename);
        tvUserName = (TextView) findViewById(R.id.chatting_other_info_username);
        ivHead = (ImageView) findViewById(R.id.chatting_other_info_head);
        tvAge = (TextView) findViewById(R.id.chatting_other_info_age);
        tvSex = (TextView) findViewById(R.id.chatting_other_info_sex);
        tvArea = (TextView) findViewById(R.id.chatting_other_info_area1);
        tvSign = (TextView) findViewById(R.id.chatting_other_info_sign);
        btnSend = (Button) findViewById(R.id.chatting_other_info_send);
        
        // Supplies the signed-in user's identifier and id, which are sent with the profile
        // request.
        spUtil = YjbApplication.getInstance().getSpUtil();
        
        Intent intent = getIntent();
        friendId = intent.getStringExtra("friend_id");
        Logger.log(TAG, "friend_id=" + friendId);
        userName = intent.getStringExtra("user_name");
        Logger.log(TAG, "user_name======" + userName);
        
        // The request pairs the viewed user's name with the signed-in user's identifier and id,
        // and names the platform and the endpoint path.
        new GetUserDataPresenter(this, userName,
                spUtil.getUserIdentifier(), "", spUtil.getUserId(),
                "Android", "api/user.php").loadUserData();
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ChattingOtherInfoActivity.this,
                        ChattingActivity.class);
                
                i.putExtra("recv_id", friendId); // 对方的id值
                i.putExtra("user_name", userName);
                startActivity(i);
                // This screen finishes after starting the chat, so leaving the chat does not come
                // back to this profile.
                ChattingOtherInfoActivity.this.finish();
                
            }
        });
        
        ivMore.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ChattingOtherInfoActivity.this,
                        ChattingOtherInfoSet.class);
                i.putExtra("friend_id2", friendId);
                i.putExtra("user_name", userName);
                startActivity(i);
                // The same finish step runs here, so leaving the settings screen does not reopen
                // this profile.
                ChattingOtherInfoActivity.this.finish();
            }
        });
        
        ivHead.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(ChattingOtherInfoActivity.this,
                        HeadImageShowerAc.class);
                // This passes null if the head is tapped before the data arrives or if the
                // response held no image.
                i.putExtra("imageUrl", imageUrl);
                startActivity(i);
                
            }
        });
        
    }
    
    @Override
    public void onAddFriendSuccess(String data)
    {
        // A null payload shows nothing. A duration of 0 is Toast.LENGTH_SHORT.
        if (data != null)
        {
            try
            {
                Toast.makeText(this,
                        getResources().getString(R.string.add_friend_send_succ),0).show();
                
            }
            catch (Exception e)
            {
                Logger.log(TAG,e.toString());
            }
        }
        
    }
    
    @Override
    public void onAddFriendError(String data)
    {
        // This mirrors onAddFriendSuccess and shows the failure string instead.
        if (data != null)
        {
            try
            {
                Toast.makeText(this,
                        getResources().getString(R.string.add_friend_send_fail),0).show();
                
            }
            catch (Exception e)
            {
                Logger.log(TAG,e.toString());
            }
        }
        
    }
    
    /**
     * Fills the profile from the data object of the response. Any exception is logged and
     * otherwise ignored, so fields already set stay and the rest keep their old text.
     */
    @Override
    public void onUserDataLoaded(String data)
    {
        try
        {
        	
            Logger.log(TAG,
                    "showGetUserDataSuccess message="
                            + JsonHelper.getString2(data, "message"));
            
            if (data != null)
            {
            	// Each field parses the nested "data" object again from the raw response and then
            	// reads a single key from it.
            	String userName2 = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"),"user_name");
                tvUserName.setText(userName2);
                Logger.log(TAG,"user_name="+userName2);
                
                // 昵称
                String nickName = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"), "nick_name");
                //nickName为空就隐藏整条
                if (!TextUtils.isEmpty(nickName)) {
                	llNick.setVisibility(View.VISIBLE);
                	tvNick.setText(nickName);
                }else {
					llNick.setVisibility(View.GONE);
				}
                Logger.log(TAG,"nick_name="+nickName);
                
                // 备注名
                String markName = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"), "mark_name");
                // 当备注名不为空的时候显示备注名，为空的时候隐藏备注名
                if (!TextUtils.isEmpty(markName))
                {
                	tvRemarkName.setVisibility(View.VISIBLE);
                    tvRemarkName.setText(markName);
                }
                else
                {
                	tvRemarkName.setVisibility(View.GONE);
                }
                Logger.log(TAG, "mark_name=" + markName);
                
                // 年龄
                String age = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"), "age");
                // Age and address are set as they arrive, so a missing key writes whatever
                // getString2 returns for it.
                tvAge.setText(age);
                Logger.log(TAG,"age1="+age);
                
                // 地区
                String address = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"), "address");
                tvArea.setText(address);
                Logger.log(TAG,"address="+address);
                
                // 性别
                String sex1 = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"), "sex");
                // Only the exact value "f" selects female. For example, "m", "F", an empty string
                // or a missing key all show male.
                if (!TextUtils.isEmpty(sex1) && sex1.equals("f"))
                {
                    tvSex.setText(getResources().getString(R.string.sex_female));
                }
                else
                {
                    tvSex.setText(getResources().getString(R.string.sex_male));
                }
                
                Logger.log(TAG,"sex1="+sex1);
                
                // 头像
                imageUrl = JsonHelper.getString2(
                        JsonHelper.getString2(data, "data"), "image");
                Logger.log(TAG, "imageUrl=" + imageUrl);
                // An empty URL skips loading, so the head view keeps whatever image the layout
                // gave it.
                if (!TextUtils.isEmpty(imageUrl))
                {
                    ImageLoader.getInstance().displayImage(
                            imageUrl,
                            ivHead,ImageLoaderUtils.buildPhotoOptions());
                }
                
                String summary = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "summary");
                tvSign.setText(summary);
                Logger.log(TAG,"summary="+summary);
            }
        }
        catch (Exception e)
        {
            Logger.log(TAG,e.toString());
        }
        
    }
    
    @Override
    public void onUserDataFailed(String data)
    {
        if (data != null)
        {
            try
            {
                    // Shows the server's "message" field. Any exception while parsing or showing
                    // it is dropped without logging.
                    Toast.makeText(this,
                            JsonHelper.getString2(data, "message"),0).show();
                
            }
            catch (Exception e)
            {
            }
        }
        
    }

}
