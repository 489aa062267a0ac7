/*
 * Shows the user's invite code, its registration link and a QR code of that link. The user can
 * copy the code or the link, save the QR image, or share the link through Weibo, WeChat or QQ from
 * a bottom popup. onCreate sets up the SDK clients, then the views, then the popup, in that order.
 * Each share method reads the link from linkText, so what is shown on screen is what gets shared.
 * While the screen is in front it forces maximum brightness: onResume saves the system brightness
 * mode and level, and onPause and onDestroy write them back.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.syvevel.im.module.yjq.util.BitmapUtil;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ToastUtils2;

import org.json.JSONObject;

public class MyInviteCodeAc extends Activity implements WbShareCallback{
    private TextView codeText,linkText,copyHintText;
    private LinearLayout copyLayout,popupContent;
    private ImageView backImage,moreImage,qrImage;
    private PopupWindow popupWindow;
    private RelativeLayout popupParent;
    private Button savePicButton,copyLinkButton;
    private String logTag="MyInviteCodeAc";
    private SharePreferenceUtil spUtil;
    private String inviteText;
    private View rootView;
    private IWXAPI wxApi;
    private Tencent tencent;
    private QqShareListener qqListener;
    private WbShareHandler weiboShareHandler;

    /**
     * Saved system brightness mode and level. applyMaxBrightness fills them, and onPause and
     * onDestroy write them back. Both hold 0 until the first successful read.
     */
    private int savedScreenMode;
    private int savedBrightness;

    //保存之前的亮度并设为最大亮度
    private void applyMaxBrightness() {
        // Both settings are read before anything is changed, so the values restored later are the
        // user's own. Any failure is printed and the remaining steps are skipped; a failure can be
        // a missing setting or being refused write access to system settings.
        try {
            savedScreenMode = Settings.System.getInt(getContentResolver(), "screen_brightness_mode");
            Log.i(logTag, "screenMode = " + savedScreenMode);
            savedBrightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
            Log.i(logTag, "screenBrightness = " + savedBrightness);
            // Only automatic mode is switched to manual, so the system does not adjust the fixed
            // level set next. A manual mode is left as it was.
            if (savedScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            setBrightness(255);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
    //设置屏幕模式
    private void setBrightnessMode(int paramInt) {
        // Writes the system-wide setting, not only this window's, so the change lasts outside the
        // app until it is written back.
        Settings.System.putInt(getContentResolver(), "screen_brightness_mode", paramInt);
    }
    //设置屏幕亮度
    private void setBrightness(float paramFloat) {
        // Sets both the window override and the system setting. The window field takes a fraction,
        // so the 0..255 level is divided by 255: 255 gives 1.0 and 128 gives about 0.502. The
        // parameter is a float so that this is not integer division, which would turn every level
        // below 255 into 0.
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        localLayoutParams.screenBrightness = (paramFloat / 255);
        localWindow.setAttributes(localLayoutParams);
        Settings.System.putInt(getContentResolver(), "screen_brightness", (int) paramFloat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before the layout is inflated and before any string resource is read in this
        // method.
        YjbApplication.getInstance().changeAppLanguage();
        // The SDK clients are created before the views. weiboShareHandler must exist before
        // onNewIntent can deliver a Weibo result.
        initSdks();
        // The inflated root is kept in rootView because the share popup is shown anchored to it.
        rootView = getLayoutInflater().inflate(R.layout.my_invite_code,null);
        setContentView(rootView);
        backImage= (ImageView) findViewById(R.id.my_invite_code_back);
        moreImage= (ImageView) findViewById(R.id.my_invite_more);
        codeText= (TextView) findViewById(R.id.tv_my_invite_code);
        linkText= (TextView) findViewById(R.id.tv_my_invite_link);
        copyLayout= (LinearLayout) findViewById(R.id.my_invite_code_copy);
        savePicButton= (Button) findViewById(R.id.save_invite_pic);
        copyLinkButton= (Button) findViewById(R.id.copy_invite_link);
        qrImage= (ImageView) findViewById(R.id.my_invite_code_qr_result);
        copyHintText= (TextView) findViewById(R.id.tv_my_invite_code_copy);

        spUtil=YjbApplication.getInstance().getSpUtil();
        inviteText=getResources().getString(R.string.my_invite_text);
        // The hint string is parsed as HTML, so markup in the resource shows as styled text.
        copyHintText.setText(Html.fromHtml(inviteText));

        codeText.setText(spUtil.getInviteCode());
        // The link is the registration URL with the stored invite code appended. The same URL is
        // built again for the QR code and for the copy-link button, so a change to it must be made
        // in every place.
        linkText.setText("http://web.app.example/register/index.php?invite_code=" + spUtil.getInviteCode());
        // Builds popupWindow and popupContent, which the more button's listener below relies on.
        initPopupWindow();

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever codeText shows, which is the stored invite code.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//获取剪切板管理器
                cmb.setText(codeText.getText().toString());
                Logger.log(logTag,"复制的内容="+codeText.getText().toString());
                Toast.makeText(MyInviteCodeAc.this,getResources().getString(R.string.copy_to),Toast.LENGTH_SHORT).show();
            }
        });

        // With an empty invite code no QR image is drawn and the save and copy-link buttons get no
        // listeners, so tapping them does nothing. The link text above still shows the URL with an
        // empty code.
        if (!TextUtils.isEmpty(spUtil.getInviteCode())){
            try {
                JSONObject jo=new JSONObject();
                // The QR bitmap is 500 by 500 pixels and encodes the full registration link.
                Bitmap qrBitmap=FileUtils.createQrCode("http://web.app.example/register/index.php?invite_code="+spUtil.getInviteCode(), 500, 500);
                qrImage.setImageBitmap(qrBitmap);
                savePicButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener captures qrBitmap. If createQrCode returned null, a toast
                        // is shown instead of saving.
                        if (qrBitmap!=null){
                            String fileDir=FileUtils.getStoragePath();
                            // The file name is the current time in milliseconds, for example
                            // 1234567890123.png, so repeated saves create new files rather than
                            // overwrite one.
                            FileUtils.saveBitmapToDir(qrBitmap,fileDir,String.valueOf(System.currentTimeMillis())+".png");
                        }else{
                            ToastUtils2.showToast(MyInviteCodeAc.this,getResources().getString(R.string.dimen_code_not_exist));
                        }
                    }
                });
                copyLinkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);//获取剪切板管理器
                        // Rebuilds the link from the stored code rather than reading linkText.
                        cmb.setText("http://web.app.example/register/index.php?invite_code=" + spUtil.getInviteCode());
                        Logger.log(logTag,"复制的内容=http://web.app.example/register/index.php?invite_code=" + spUtil.getInviteCode());
                        Toast.makeText(MyInviteCodeAc.this,getResources().getString(R.string.copy_to),Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                return;
            }
        }
        moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slide-in animation starts on the content before the popup is shown. Each
                // share item clears it on dismiss, so the next opening animates again.
                popupContent.startAnimation(AnimationUtils.loadAnimation(MyInviteCodeAc.this, R.anim.activity_translate_in));

                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    /**
     * Creates the share popup once per activity. Each of its four items runs its share method
     * first, then dismisses the popup and clears the animation.
     */
    private void initPopupWindow(){
        popupWindow=new PopupWindow(this);
        View popupView=getLayoutInflater().inflate(R.layout.my_invitecode_popup,null);
        popupContent= (LinearLayout) popupView.findViewById(R.id.lin_invite_popup);
        popupParent= (RelativeLayout) popupView.findViewById(R.id.lin_invite_parent);

        //设置弹出窗体的宽高
        popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置弹出窗体可点击
        popupWindow.setFocusable(true);
        // Together with the background drawable and focus set above, this lets a tap outside the
        // popup or the back key close it.
        popupWindow.setOutsideTouchable(true);

        //设置弹出窗体的View
        popupWindow.setContentView(popupView);

        popupView.findViewById(R.id.ll_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeibo();
                popupWindow.dismiss();
                popupContent.clearAnimation();
            }
        });
        // The two WeChat items call the same method and differ only in the scene: WXSceneTimeline
        // here, WXSceneSession in the item below.
        popupView.findViewById(R.id.ll_wechat_moment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
                popupWindow.dismiss();
                popupContent.clearAnimation();
            }
        });
        popupView.findViewById(R.id.ll_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWechat(SendMessageToWX.Req.WXSceneSession);
                popupWindow.dismiss();
                popupContent.clearAnimation();
            }
        });
        popupView.findViewById(R.id.ll_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToQq();
                popupWindow.dismiss();
                popupContent.clearAnimation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause writes the saved values back before the activity resumes again, so this read
        // normally sees the user's setting and not 255.
        applyMaxBrightness();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The saved int level is widened to float for setBrightness, which restores both the
            // window override and the system level. The mode is restored after the level.
            setBrightness(this.savedBrightness);
            setBrightnessMode(this.savedScreenMode);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Repeats the restore from onPause; writing the same values again leaves them
            // unchanged.
            setBrightness(this.savedBrightness);
            setBrightnessMode(this.savedScreenMode);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
    /**
     * 初始化SDK
     */
    private void initSdks(){
        // Registers the WeChat client under the app id before any sendReq call can use it.
        wxApi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // One listener is created here and used by both shareToQq and onActivityResult, so QQ
        // results reach the same object.
        qqListener=new QqShareListener();

        // The Weibo authorization scopes are joined into one comma-separated string with no
        // spaces.
        String SCOPE =
                "email,"
                        + "direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", SCOPE);
        // The SDK is installed with this auth info before the share handler below is created and
        // registered.
        WbSdk.install(this,mAuthInfo);
        weiboShareHandler = new WbShareHandler(this);
        weiboShareHandler.registerApp();
        weiboShareHandler.setProgressColor(0xff33b5e5);
    }

    /**
     * 分享到微博
     */
    private void shareToWeibo(){
        // The link comes from linkText, so it carries the invite code shown on screen.
        String link=linkText.getText().toString();
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject= new TextObject();
        textObject.title="快来和我一起注册使用示例应用吧";
        textObject.text ="一款集金融投资、聊天娱乐、自媒体宣传于一体的多功能app";
        message.textObject=textObject;
        ImageObject imageObject=new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeResource(getResources(),R.drawable.logo_icon));
        message.imageObject=imageObject;
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID for each share gives every webpage object its own identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "快来和我一起注册使用示例应用吧";
        mediaObject.description = "一款集金融投资、聊天娱乐、自媒体宣传于一体的多功能app";
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(),R.drawable.logo_icon));
        mediaObject.actionUrl =link;
        message.mediaObject=mediaObject;
        // The outcome comes back later. onNewIntent passes the returned intent to doResultIntent,
        // which calls onWbShareSuccess, onWbShareCancel or onWbShareFail on this activity.
        weiboShareHandler.shareMessage(message,false);
    }

    /**
     * 分享到微信
     */
    private void shareToWechat(int scene){
        String link=linkText.getText().toString();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "快来和我一起注册使用示例应用吧";
        msg.description = "一款集金融投资、聊天娱乐、自媒体宣传于一体的多功能app";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.small_logo_icon);
        // The small logo is sent to WeChat as PNG bytes in thumbData.
        byte[] buf= BitmapUtil.bitmapToPngBytes(thumb, true);

        msg.thumbData = buf;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes the transaction tag unique per call, for example
        // webpage1234567890123.
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        // Any scene other than WXSceneSession is sent as WXSceneTimeline.
        if (scene==SendMessageToWX.Req.WXSceneSession){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The boolean returned by sendReq is only logged; the user is not told either way.
        boolean isSuccess=wxApi.sendReq(req);
        if (isSuccess==true){
            Logger.log(logTag,"发送成功");
        }else{
            Logger.log(logTag,"发送失败");
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQq(){
        String link=linkText.getText().toString();
        Bundle params = new Bundle();
        // The default type shares a link card built from the title, summary, target URL and image
        // URL.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "快来和我一起注册使用示例应用吧");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "一款集金融投资、聊天娱乐、自媒体宣传于一体的多功能app");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, link);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://pp.myapp.com/ma_icon/0/icon_52462315_1531895340/96.png");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
        // The QQ result arrives through onActivityResult, which forwards it to qqListener.
        tencent.shareToQQ(this, params, qqListener);
    }

    /**
     * Each of the three Weibo callbacks shows a long toast. They run after onNewIntent hands the
     * result to the share handler.
     */
    @Override
    public void onWbShareSuccess() {
        Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareCancel() {
        Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWbShareFail() {
        Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
    }

    //QQ分享回调实现
    private class QqShareListener implements IUiListener {

        /**
         * The QQ callbacks only write to the log under logTag; the user sees no message for
         * success, error or cancel.
         */
        @Override
        public void onComplete(Object arg0) {
            Log.i(logTag,"QQ share onComplete");
        }

        @Override
        public void onError(UiError arg0) {
            // Logs the error code, message and detail on one line.
            Log.e(logTag,"onError:" + "code:" + arg0.errorCode + ",msg:"
                    + arg0.errorMessage + ",detail:" + arg0.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.i(logTag,"QQ share onCancel");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the QQ SDK together with qqListener, so QQ share
        // outcomes reach that listener.
        com.tencent.tauth.Tencent.onActivityResultData(requestCode,resultCode,data,qqListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // weiboShareHandler is created in onCreate, so it exists whenever a new intent arrives.
        weiboShareHandler.doResultIntent(intent,this);
    }
}
