/*
 * Shows the user's invite page. onCreate fills the two reward rule texts with default amounts,
 * shows a loading dialog and sends an ExpandInfoRequest. Its success callback stores the parsed
 * fields in inviteInfo, writes the counts and rewards into the views and reruns showRewards with
 * the server amounts. Both callbacks close the dialog. Taps open the invite-way, invite-code and
 * rank screens, or an InviteDialog whose two buttons call shareInvite, which sends a webpage
 * message with the invite code in its link through the WeChat SDK.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.util.BitmapUtil;
import com.syvevel.im.tryant.request.ExpandInfoRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.popup.InviteDialog;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.model.callback.MomentShareCallback;
import com.syvevel.im.tryant.model.callback.OnFriendShareListener;
import com.syvevel.im.tryant.model.home.InviteInfo;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

public class InviteActivity extends Activity implements View.OnClickListener {

    private static final String logTag  = "InviteActivity";

    private ImageView backButton;

    private ImageView inviteWayImage;

    private TextView inviteCodeText;

    private TextView totalRewardText;

    private TextView sonText;

    private TextView sonRewardText;

    private TextView grandSonText;

    private TextView grandSonRewardText;

    private TextView inviteNearbyText;

    private TextView inviteRankText;

    private TextView howRemoteText;

    private Button inviteButton;

    private TextView rewardRule1Text;

    private TextView rewardRule2Text;

    private LoadingDialog2 loadingDialog;

    /**
     * Null until the info request succeeds, so onClick falls back to the stored code and
     * shareInvite checks it before use.
     */
    private InviteInfo inviteInfo;

    private IWXAPI wxApi;

    /**
     * Layout text of the first rule, captured on the first showRewards call. Later calls then
     * substitute amounts into the untouched template instead of into text that was already
     * replaced.
     */
    private String rewardRule1Template;

    /**
     * Captured together with rewardRule1Template, so only that field's null check guards both.
     */
    private String rewardRule2Template;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds content, or the platform
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置屏幕方向为竖屏
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.fragment_platform_home);
        // initViews must run before showRewards, because showRewards reads the rule TextViews'
        // layout text as its templates.
        initViews();
        // Placeholder amounts, shown until the server's sum_one and sum_two replace them in the
        // success callback.
        showRewards("50","25");
        loadingDialog = new LoadingDialog2(this);
        // Shown before the request is sent, so that both callbacks can dismiss it; they check
        // isShowing first.
        loadingDialog.show();
        requestInviteInfo();
        // Created after the request is sent; shareInvite is only reachable from dialog buttons
        // after a click, by which point wxApi is set.
        wxApi = WXAPIFactory.createWXAPI(this,
                "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        inviteWayImage = (ImageView) findViewById(R.id.invite_way_img);
        inviteCodeText = (TextView) findViewById(R.id.invite_code_tv);
        totalRewardText = (TextView) findViewById(R.id.total_reward_tv);
        sonText = (TextView) findViewById(R.id.son_tv);
        sonRewardText = (TextView) findViewById(R.id.son_reward_tv);
        grandSonText = (TextView) findViewById(R.id.grand_son_tv);
        grandSonRewardText = (TextView) findViewById(R.id.grand_son_reward_tv);
        inviteNearbyText = (TextView) findViewById(R.id.invite_nearby_tv);
        inviteRankText = (TextView) findViewById(R.id.invite_rank_tv);
        howRemoteText = (TextView) findViewById(R.id.how_remote_tv);
        inviteButton = (Button) findViewById(R.id.invite_btn);
        rewardRule1Text = (TextView) findViewById(R.id.reward_rule1_tv);
        rewardRule2Text = (TextView) findViewById(R.id.reward_rule2_tv);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        inviteWayImage.setClickable(true);
        inviteWayImage.setOnClickListener(this);
        inviteCodeText.setClickable(true);
        inviteCodeText.setOnClickListener(this);
        inviteNearbyText.setClickable(true);
        inviteNearbyText.setOnClickListener(this);
        inviteRankText.setClickable(true);
        inviteRankText.setOnClickListener(this);
        howRemoteText.setClickable(true);
        howRemoteText.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
    }

    //把规则文本中“励”与“金”之间的金额换成实际奖励，并把“励”之后的文字高亮
    private void showRewards(String sonReward,String grandSonReward){
        if(rewardRule1Template == null){
            rewardRule1Template = rewardRule1Text.getText().toString();
            rewardRule2Template = rewardRule2Text.getText().toString();
        }
        String str = rewardRule1Template;
        // The piece to replace runs from the character after the last 励 up to and including the
        // last 金. If 励 is absent, -1 + 1 makes the start 0. If the last 金 comes before the last 励,
        // substring throws StringIndexOutOfBoundsException.
        int lastWord1Index = str.lastIndexOf("励") + 1;
        int lastWord2Index = str.lastIndexOf("金") + 1;
        String extract = str.substring(lastWord1Index,lastWord2Index);
        // String.replace swaps every occurrence of extract in the template, not only the one
        // located above.
        str = str.replace(extract,sonReward);
        // Recomputed on the substituted string, so the colour starts just after the last 励 and
        // covers the new amount and everything after it.
        int from = str.lastIndexOf("励") + 1;
        int end = str.length();
        SpannableString msp = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff783c"));
        // With EXCLUSIVE_INCLUSIVE, text later inserted at the end also takes the colour, but text
        // inserted at the start does not.
        msp.setSpan(span,from,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        rewardRule1Text.setText(msp);

        // Same steps for the second rule, using the grandchild amount.
        str = rewardRule2Template;
        lastWord1Index = str.lastIndexOf("励") + 1;
        lastWord2Index = str.lastIndexOf("金") + 1;
        extract = str.substring(lastWord1Index,lastWord2Index);
        str = str.replace(extract,grandSonReward);
        from = str.lastIndexOf("励") + 1;
        end = str.length();
        msp = new SpannableString(str);
        span = new ForegroundColorSpan(Color.parseColor("#ff783c"));
        msp.setSpan(span,from,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        rewardRule2Text.setText(msp);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.back_mine:
                finish();
                break;
            case R.id.invite_way_img:
                intent = new Intent(this,InviteWayActiivty.class);
                startActivity(intent);
                break;
            case R.id.invite_nearby_tv:
                intent = new Intent(this,InviteCodeActivity.class);
                // Before a successful response inviteInfo is null, so the code saved in the
                // application's getSpUtil() store is passed instead.
                if (inviteInfo != null){
                    intent.putExtra("invite_code",inviteInfo.inviteCode);
                }else{
                    String inviteCode = YjbApplication.getInstance().getSpUtil().getInviteCode();
                    intent.putExtra("invite_code",inviteCode);
                }
                startActivity(intent);
                break;
            case R.id.invite_rank_tv:
                intent = new Intent(this,InviteRankActivity.class);
                startActivity(intent);
                break;
            case R.id.invite_btn:
                // The share callbacks are attached after show(). Each one only forwards a scene
                // name, "friend" or "moment", to shareInvite.
                InviteDialog inviteDialog = new InviteDialog(this);
                inviteDialog.setCanceledOnTouchOutside(false);
                inviteDialog.show();
                inviteDialog.setWechatCallback(new OnFriendShareListener() {
                    @Override
                    public void execute() {
                        shareInvite("friend");
                    }
                });
                inviteDialog.setMomentCallback(new MomentShareCallback() {
                    @Override
                    public void execute() {
                        shareInvite("moment");
                    }
                });
                break;
        }
    }

    private void shareInvite(String which){
        // Base link with no code. It is kept when no code is known, so the shared link ends with
        // an empty invite_code value.
        String targetUrl =  "http://invite.example/api/web/register/index.php?invite_code=";
        if(inviteInfo == null || inviteInfo.inviteCode == null || inviteInfo.inviteCode.isEmpty()){
            //邀请码错误
        }else{
            targetUrl =  "http://invite.example/api/web/register/index.php?invite_code=" + inviteInfo.inviteCode;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "免费挖矿app，注册就送120能量";
        msg.description = "一款集金融投资、聊天娱乐、自媒体宣传于一体的多功能app";
        // The drawable is decoded and converted to PNG bytes for the message thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.activity_main_chat_pressed);
        byte[] data = BitmapUtil.bitmapToPngBytes(thumb,true);
        msg.thumbData = data;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only "friend" selects a chat session. Any other value, including "moment", posts to the
        // timeline.
        if(which.equals("friend")){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // sendReq's result is only logged; the user gets no feedback either way.
        if(wxApi.sendReq(req)){
            Logger.log(logTag,"发送成功");
        }else{
            Logger.log(logTag,"发送失败");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any toast raised by this screen so it does not stay over the next screen.
        ToastUtils2.cancelToast();
    }

    private void requestInviteInfo(){
        // The stored user id is passed as both of the first two constructor arguments, followed by
        // the platform name and the endpoint.
        ExpandInfoRequest expandInfoRequest = new ExpandInfoRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/expand.php");
        expandInfoRequest.setSuccessListener(new ExpandInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String info) {
                try {
                    // A fresh InviteInfo is assigned before parsing. If parsing throws partway,
                    // the partly filled object stays in inviteInfo and the catch only logs.
                    inviteInfo = new InviteInfo();
                    String data = JsonHelper.getStringField(info,"data");
                    inviteInfo.inviteCount = JsonHelper.getStringField(data,"invite_count");
                    inviteInfo.sumGold = JsonHelper.getStringField(data,"sumgold");
                    inviteInfo.countOne = JsonHelper.getStringField(data,"count_one");
                    inviteInfo.sumOne = JsonHelper.getStringField(data,"sum_one");
                    inviteInfo.countTwo = JsonHelper.getStringField(data,"count_two");
                    inviteInfo.sumTwo = JsonHelper.getStringField(data,"sum_two");
                    inviteInfo.inviteCode = JsonHelper.getStringField(data,"invite_code");
                    inviteInfo.oneLevel = JsonHelper.getStringField(data,"onelevel");
                    inviteInfo.twoLevel = JsonHelper.getStringField(data,"twolevel");
                    totalRewardText.setText(inviteInfo.sumGold);
                    // Example: countOne "3" gives "徒弟：3人", length 5. from = indexOf("弟") = 1 and
                    // end = 4, so "弟：3" is coloured and 人 is not.
                    String str = "徒弟：" + inviteInfo.countOne + "人";
                    int from = str.indexOf("弟");
                    int end = str.length() - 1;
                    SpannableString msp = new SpannableString(str);
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff783c"));
                    msp.setSpan(span,from,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sonText.setText(msp);
                    sonRewardText.setText("奖励：" + inviteInfo.sumOne);
                    str = "徒孙：" + inviteInfo.countTwo + "人";
                    from = str.indexOf("孙");
                    end = str.length() - 1;
                    msp = new SpannableString(str);
                    span = new ForegroundColorSpan(Color.parseColor("#ff783c"));
                    msp.setSpan(span,from,end,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    grandSonText.setText(msp);
                    grandSonRewardText.setText("奖励：" + inviteInfo.sumTwo);
                    // Reruns the rule substitution with the server amounts against the cached
                    // templates.
                    showRewards(inviteInfo.sumOne,inviteInfo.sumTwo);
                }catch (Exception e){
                    Logger.log(logTag,e.toString());
                }finally {
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        expandInfoRequest.setErrorListener(new ExpandInfoRequest.ErrorListener() {
            @Override
            public void onError(String errorInfo) {
                try {
                    // The error payload is read as JSON and its "message" field is toasted. If
                    // reading it throws, the exception is only logged.
                    String message = JsonHelper.getStringField(errorInfo,"message");
                    ToastUtils2.showToast(InviteActivity.this,message);
                }catch (Exception ex){
                    Logger.log(logTag,ex.toString());
                }finally {
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        expandInfoRequest.send();
    }

}
