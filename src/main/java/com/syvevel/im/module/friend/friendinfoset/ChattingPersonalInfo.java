/*
 * Profile screen for the current user held in SharePreferenceUtil. It fills name, nickname, age,
 * sex, area, signature and head image either from a server reply or, when there is no network,
 * from Intent extras and stored preferences. With a network onCreate shows a loading dialog and
 * starts a GetUserDataPresenter, and onResume starts another each time, replacing the earlier one.
 * Loaded values are written back into the fields that the edit button passes on to
 * PersonalDataEdit. Either callback dismisses the dialog and drops the presenter reference, and
 * onDestroy releases whatever is left.
 */
package com.syvevel.im.module.friend.friendinfoset;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.group.WebviewforQRActivity;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.io.File;

/**
 * 查看资料
 * 
 * 
 */
public class ChattingPersonalInfo extends Activity implements GetUserDataCallback {
    private String TAG = "ChattingPersonalInfo";
    private ImageView backButton;
    private Button editButton;
    private TextView nickText, usernameText, ageText, sexText, areaText,signText;
    private ImageView headImage,qrCodeButton;
    private String friendId;
    /**
     * Cached profile values, first taken from the launch Intent and then overwritten by a
     * successful load; the edit button sends them to PersonalDataEdit.
     */
    private String nickName, headImageUrl, ageStr, address, sexStr,smallHeadUrl,summary;
    /**
     * Recycled in onDestroy if it has been set.
     */
    private Bitmap bitmap;
    private SharePreferenceUtil spUtil;
    private GetUserDataPresenter dataRequest;
    private LoadingDialog2 loadingDialog;
    private LinearLayout nickLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.chatting_personal_info);
        backButton = (ImageView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_back);
        editButton = (Button) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_edit);
        nickText = (TextView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_nick);
        nickLayout = (LinearLayout) findViewById(R.id.lin_personal_info_nick);
        usernameText = (TextView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_username);
        headImage = (ImageView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_head);
        ageText = (TextView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_age);
        sexText = (TextView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_sex);
        areaText = (TextView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_area1);
        qrCodeButton = (ImageView) findViewById(R.id.personal_info_zbar);
        signText = (TextView) ChattingPersonalInfo.this.findViewById(R.id.chatting_personal_info_sign);
        spUtil = YjbApplication.getInstance().getSpUtil();
        Intent intent = getIntent();
        friendId = intent.getStringExtra("friend_id");
        nickName = intent.getStringExtra("nick_name");
        ageStr = intent.getStringExtra("ageStr");
        smallHeadUrl = intent.getStringExtra("headImgSmall");
        headImageUrl = intent.getStringExtra("image");
        summary = intent.getStringExtra("summary");
        address = intent.getStringExtra("address");
        sexStr = intent.getStringExtra("sexStr");

        // The network check picks the data source: online, the views are filled later by
        // onUserDataLoaded; offline, they are filled at once from the extras.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(ChattingPersonalInfo.this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            // The stored user id, trimmed, is passed for both id arguments, with an empty string
            // between them.
            dataRequest = new GetUserDataPresenter(this, spUtil.getUserId().trim(), spUtil.getUserIdentifier(), "", spUtil.getUserId().trim(),
                    "Android", "api/user.php");
            dataRequest.loadUserData();
        } else {
            // Offline, the account line shows the stored user id rather than a user_name from the
            // server.
            usernameText.setText(getResources().getString(R.string.main_my_yjcount) + spUtil.getUserId());
            nickText.setText(nickName);
            // Age, area and signature all fall back to the same placeholder string,
            // R.string.personal_data_addr, when their value is empty.
            ageText.setText(!TextUtils.isEmpty(ageStr)?ageStr + getResources().getString(R.string.age) : getResources().getString(R.string.personal_data_addr));
            // Only "f" maps to female; any other value, and an empty one, shows male.
            sexText.setText(!TextUtils.isEmpty(sexStr)?(sexStr.equals("f")?getResources().getString(R.string.sex_female):getResources().getString(R.string.sex_male)):getResources().getString(R.string.sex_male));
            areaText.setText(!TextUtils.isEmpty(address)?address : getResources().getString(R.string.personal_data_addr));
            // An address of exactly "null null null" is also replaced by the placeholder.
            if ("null null null".equals(address)) {
                areaText.setText(getResources().getString(R.string.personal_data_addr));
            }
            // Glide loads the stored thumbnail path as a local File and shows head_inage_icon if
            // the load fails.
            Glide.with(this)
                    .load(new File(spUtil.getHeadThumbImageUrl()))
                    .error(R.drawable.head_inage_icon)
                    .into(headImage);
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChattingPersonalInfo.this.finish();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the cached values: the server's after a successful load, otherwise the
                // ones from the launch Intent.
                Intent intent = new Intent(ChattingPersonalInfo.this, PersonalDataEdit.class);
                intent.putExtra("nick_name", nickName);
                intent.putExtra("image", headImageUrl);
                intent.putExtra("headImgSmall", smallHeadUrl);
                intent.putExtra("ageStr", ageStr);
                intent.putExtra("address", address);
                intent.putExtra("summary",summary);
                intent.putExtra("sexStr", sexStr);
                startActivity(intent);
            }
        });
        qrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(ChattingPersonalInfo.this, WebviewforQRActivity.class);
                    // Sends the current user's identifier, not friendId, with type given as the
                    // literal "1".
                    intent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }catch (Exception e){
                    Logger.print(TAG, e.toString());
                }
            }
        });
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChattingPersonalInfo.this, HeadImageShowerAc.class);
                // Prefers the full image URL from the last load and falls back to the stored head
                // URL when it is empty.
                String url_head = TextUtils.isEmpty(headImageUrl)?spUtil.getHeadImageUrl():headImageUrl;
                intent.putExtra("imageUrl",url_head);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onUserDataLoaded(String successMsg) {
        // Each field is read from the reply's "data" object; if parsing throws partway, the fields
        // already set keep their new values and the rest keep their old ones.
        try {
            String message = JsonHelper.getString2(successMsg, "message");
            Logger.print(TAG, "showGetUserDataSuccess message=" + message);

            String data = JsonHelper.getString2(successMsg, "data");
            String user_name = JsonHelper.getString2(data, "user_name");
            Logger.print(TAG, "user_name=" + user_name);
            usernameText.setText(getResources().getString(R.string.main_my_yjcount)+user_name);
            nickName = JsonHelper.getString2(data, "nick_name");
            Logger.print(TAG, "nick_name=" + nickName);
            // An empty nickname hides the whole nick row instead of showing it blank.
            if (!TextUtils.isEmpty(nickName)) {
                nickText.setText(nickName);
                nickLayout.setVisibility(View.VISIBLE);
            } else {
                nickLayout.setVisibility(View.GONE);
            }
            String age = JsonHelper.getString2(data, "age");
            ageStr = age;
            Logger.print(TAG, "ageStr=" + age);
            ageText.setText(!TextUtils.isEmpty(age)?age + getResources().getString(R.string.age) : getResources().getString(R.string.personal_data_addr));
            String userAddress = JsonHelper.getString2(data, "address");
            address = userAddress;
            Logger.print(TAG, "address=" + userAddress);
            areaText.setText(!TextUtils.isEmpty(userAddress)?userAddress : getResources().getString(R.string.personal_data_addr));
            sexStr = JsonHelper.getString2(data, "sex");
            Logger.print(TAG, "sexStr=" + sexStr);
            sexText.setText(!TextUtils.isEmpty(sexStr)?(sexStr.equals("f")?getResources().getString(R.string.sex_female):getResources().getString(R.string.sex_male)):getResources().getString(R.string.sex_male));
            headImageUrl = JsonHelper.getString2(data, "image");
            Logger.print(TAG, "headImage=" + headImageUrl);
            smallHeadUrl = JsonHelper.getString2(data, "small_image");
            Logger.print(TAG, "headImgSmall=" + smallHeadUrl);
            // Head image order: small_image if present, else image, else the bundled default
            // drawable.
            if (!TextUtils.isEmpty(smallHeadUrl)) {
                ImageLoader.getInstance().displayImage(smallHeadUrl, headImage, ImageLoaderUtils.buildPhotoOptions());
            } else {
                if (!TextUtils.isEmpty(headImageUrl)) {
                    ImageLoader.getInstance().displayImage(headImageUrl, headImage, ImageLoaderUtils.buildPhotoOptions());
                } else {
                    headImage.setImageResource(R.drawable.head_inage_icon);
                }
            }
            summary = JsonHelper.getString2(data, "summary");
            Logger.print(TAG, "summary=" + summary);
            signText.setText(!TextUtils.isEmpty(summary )?summary: getResources().getString(R.string.personal_data_addr));

        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            // Runs after success and after a parse failure alike: it closes the loading dialog and
            // drops the presenter reference, so a later onResume or onDestroy skips releasing it.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dataRequest != null) {
                dataRequest = null;
            }
        }
    }

    @Override
    public void onUserDataFailed(String errorMsg) {
        try {
            // The error text is only logged; the screen shows the stored head image, or the
            // default when none is stored, and leaves every other view unchanged.
            String message = JsonHelper.getString2(errorMsg, "message");
            Logger.print(TAG, "showGetUserDataError=" + message);
            if (TextUtils.isEmpty(spUtil.getHeadImageUrl())) {
                headImage.setImageResource(R.drawable.head_inage_icon);
            } else {
                if (!TextUtils.isEmpty(spUtil.getHeadImageUrl())) {
                    ImageLoader.getInstance().displayImage(spUtil.getHeadImageUrl(), headImage, ImageLoaderUtils.buildPhotoOptions());
                }
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dataRequest != null) {
                dataRequest = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Recycles the bitmap only if one was assigned, then dismisses a dialog that is still
            // open and releases a presenter that is still outstanding.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dataRequest != null) {
                dataRequest.release();
                dataRequest = null;
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so edits made in
        // PersonalDataEdit show on return. It releases and replaces dataRequest and shows no loading dialog.
        if (dataRequest != null) {
            dataRequest.release();
        }
        // Unlike onCreate, no network check comes before this request; its reply goes to
        // onUserDataLoaded or onUserDataFailed.
        dataRequest = new GetUserDataPresenter(this, spUtil.getUserId().trim(), spUtil.getUserIdentifier(), "", spUtil.getUserId().trim(),
                    "Android", "api/user.php");
        dataRequest.loadUserData();
    }
}
