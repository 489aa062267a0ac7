/*
 * Presents a received red packet and runs the claim flow for it. The constructor fills in the
 * sender name, avatar and text from the ChatMessage and sets up an embedded WebView. It then
 * starts a TuhaoTrafficUrlPresenter, whose onSuccess loads the returned address into that WebView.
 * Tapping the claim button either calls RedPacketPresenter directly or, for packets with an ad
 * address, opens ShowAdWebviewAc and claims only when that screen calls onCountdownFinished. The
 * outcome arrives in onRedPacketSuccess or onRedPacketError, which record the packet through the
 * shared message DAO, open a details screen and close the dialog. A successful claim can also
 * store a local notice and notify the sender through SendMsgPresenter, whose answer returns to
 * onSendSuccess.
 */
package com.syvevel.customView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.RedPacketPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.TuhaoTrafficUrlPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.redpacket.RedPacketDetails;
import com.syvevel.im.Presenter.Im.redpacket.RedPacketDetails4;
import com.syvevel.im.Presenter.Im.redpacket.ShowAdWebviewAc;
import com.syvevel.im.Presenter.Im.redpacket.SysRedPacketDetails;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.RedPacketView;
import com.syvevel.im.Presenter.Im.view.TuhaoTrafficView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RedPacketGetDialog extends Dialog implements RedPacketView, TuhaoTrafficView, BatchSendCallback, com.syvevel.im.Presenter.Im.redpacket.ShowAdWebviewAc.ClaimListener, com.syvevel.im.Presenter.Im.redpacket.ShowAdWebviewAc.FinishListener {
    private static final String TAG = "GetRedPKGDialog";
    private TextView detailsText;
    private TextView nickText;
    private TextView msgText;
    private Button getButton;
    private ImageView headImage;
    private ImageView closeButton;
    private Context context;
    private RedPacketPresenter hongbaoPresenter;
    private SendMsgPresenter messagePresenter;
    private ChatMessage redPacket;
    private String senderId;
    private SharePreferenceUtil spUtil;
    /**
     * Set when the ad screen is opened for this packet; both claim callbacks close the dialog and
     * reset it to false.
     */
    protected boolean adOpened = false;
    /**
     * Created only on the direct claim path while the network is available; both claim callbacks
     * dismiss and clear it, and they tolerate it being null.
     */
    protected LoadingDialog2 progressDialog;
    private WebView webView;
    private TuhaoTrafficUrlPresenter trafficPresenter;

    public interface MessageSavedListener {
        void onMessageSaved(ChatMessage msg);
    }

    /**
     * Static and shared by every dialog, so the latest setListener call wins. The WeakReference
     * does not keep the listener alive, so saveRedPacketMessage checks both for an unset reference
     * and for a cleared one.
     */
    public static WeakReference<MessageSavedListener> listenerRef;

    public static void setListener(MessageSavedListener listener) {
        listenerRef = new WeakReference<MessageSavedListener>(listener);
    }


    public RedPacketGetDialog(Context context, ChatMessage msg, final boolean isLongClick) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        redPacket = msg;
        // A true value stops onRedPacketSuccess from writing the extra notice message through
        // saveRedPacketMessage.
        fromChat = isLongClick;
        this.context = context;
        spUtil = YjbApplication.getInstance().getSpUtil();
        Logger.info(TAG, "红包消息-----------------》" + msg.toString());
        View layout = View.inflate(context, R.layout.get_redpacket_dialog,
                null);
        headImage = (ImageView) layout.findViewById(R.id.get_redpacket_head);
        nickText = (TextView) layout.findViewById(R.id.get_redpacket_nick);
        msgText = (TextView) layout.findViewById(R.id.get_redpacket_msg);
        detailsText = (TextView) layout
                .findViewById(R.id.tv_get_red_pkg);
        closeButton = (ImageView) layout
                .findViewById(R.id.get_redpacket_close);
        webView = (WebView) layout.findViewById(R.id.get_redpacket_webview);
        // The WebView shows the page loaded later in onSuccess. JavaScript and window opening are
        // allowed, zoom works by gesture only because the built-in controls are hidden, and wide
        // pages are scaled down to the view's width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
//启用webview自适应PC版网页方案
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Replaces the default alert with a non-cancelable dialog, and result.confirm()
                // runs only from its ok button. Returning true tells the WebView the alert is
                // handled, so the page waits until that button is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
                view.loadUrl(url);
                return true;
            }
        });
        // get() is called at once on a reference that still points to this dialog, so each setter
        // receives the dialog itself; ShowAdWebviewAc later calls onCountdownFinished and onClaim
        // on it.
        ShowAdWebviewAc.setFinishListener((ShowAdWebviewAc.FinishListener) new WeakReference<ShowAdWebviewAc.FinishListener>(this).get());
        ShowAdWebviewAc.setClaimListener((ShowAdWebviewAc.ClaimListener) new WeakReference<ShowAdWebviewAc.ClaimListener>(this).get());
        // The details link is shown only for a group message (type 2) that is marked as a sent
        // packet.
        if (msg.getType() == 2 && msg.isRedPkgSend()) {
            detailsText.setVisibility(View.VISIBLE);
        } else {
            detailsText.setVisibility(View.GONE);
        }
        // Title fallback is the friend remark, else the nickname, else the raw user id, each
        // followed by the 的红包 suffix; with no remark and nickname Tom this gives Tom的红包.
        if (!TextUtils.isEmpty(msg.getFriendMark())) {
            nickText.setText(msg.getFriendMark() + "的红包");
        } else {
            if (TextUtils.isEmpty(msg.getNickname())) {
                nickText.setText(msg.getUserId() + "的红包");
            } else {
                nickText.setText(msg.getNickname() + "的红包");
            }

        }
        getButton = (Button) layout
                .findViewById(R.id.btn_get_redpacket);
        // A button text of exactly one space is the marker the click handler checks to choose the
        // ad path, so this text must not change for packets with an ad address.
        if (!TextUtils.isEmpty(msg.adUrl)) {
            getButton.setText(" ");
        }
        msgText.setText(msg.getImage());

        // An id of 6 as sender or receiver marks a system packet. The avatar is replaced with a
        // bundled asset and the name with the system label, overriding the title set above.
        if (msg.getFrouserid().equals("6") || msg.getTouserid().equals("6")) {  //系统红包
            msg.setHeadImg("assets://system_informs_icon.png");
            nickText.setText(context.getResources().getString(R.string.yjb_system));
            ImageLoader.getInstance().displayImage(
                    TextUtils.isEmpty(msg.getHeadImg()) ? "" : msg.getHeadImg(),
                    headImage, ImageLoaderUtils.buildRoundAvatarOptions());
        } else {
            ImageLoader.getInstance().displayImage(
                    TextUtils.isEmpty(msg.getHeadImg()) ? "" : msg.getHeadImg(),
                    headImage, ImageLoaderUtils.buildRoundAvatarOptions());
        }
        // Content is set only after every view is configured; the window feature request above had
        // to come before this call.
        setContentView(layout);
        setupClickListeners();
    }

    private boolean fromChat;

    private void setupClickListeners() {
        try {
            getButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Logger.info(TAG, "red_pkg_id=" + redPacket.getMessage());
                    // Ad path: nothing is claimed here, and the claim waits until the ad screen
                    // finishes its countdown and calls onCountdownFinished.
                    if (getButton.getText().equals(" ")) {
                        Intent intent = new Intent(context, ShowAdWebviewAc.class);
                        intent.putExtra("url", redPacket.adUrl);
                        intent.putExtra("img", redPacket.getRealImage());
                        intent.putExtra("ad_bg", redPacket.getUrlBlog());
                        context.startActivity(intent);
                        adOpened = true;
                    } else {
                        // The loading indicator depends on connectivity, but the claim request is
                        // sent either way, so progressDialog may stay null.
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            progressDialog = new LoadingDialog2(context);
                            progressDialog.setMessage(context.getResources().getString(R.string.data_loading));
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        }
                        hongbaoPresenter = new RedPacketPresenter(RedPacketGetDialog.this, redPacket.getMessage(), YjbApplication.getInstance().getSpUtil().getToken(),
                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/hongbao.php");
                        hongbaoPresenter.loadRedPacket();
                    }
                }
            });
            detailsText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Logger.info(TAG, "red_pkg_id=" + redPacket.getMessage());
                    // Opens the details screen without claiming and closes this dialog.
                    Intent intent = new Intent(context, RedPacketDetails4.class);
                    intent.putExtra("msg", redPacket);
                    context.startActivity(intent);
                    dismiss();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            // Started on every construction, independent of the claim; its answer comes back to
            // onSuccess or onError.
            trafficPresenter = new TuhaoTrafficUrlPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(),
                    YjbApplication.getInstance().getSpUtil().getToken(), "Android", "traffic.php");
            trafficPresenter.start();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    @Override
    public void onCountdownFinished() {
        try {
            Logger.info(TAG, "浏览广告完毕，回调-------领取红包");
            hongbaoPresenter = new RedPacketPresenter(this, redPacket.getMessage(), YjbApplication.getInstance().getSpUtil().getToken(),
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/hongbao.php");
            hongbaoPresenter.loadRedPacket();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    @Override
    public void onClaim() {
        dismiss();
    }

    @Override
    public void onRedPacketSuccess(String message) {
        if (adOpened) {
            dismiss();
            adOpened = false;
        }
        try {
            if (YjbApplication.messageDao ==null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().
                        getSpUtil().getUserId());
            }
            if (YjbApplication.messageDao.saveRedPacket(redPacket)) {
                spUtil.setRefreshSysRedpkg(true);
            }
            // 保存到万人群或者聊天好友消息消息列表
            if (!fromChat && !redPacket.getFrouserid().equals("6") && !redPacket.getTouserid().equals("6")) {
                saveRedPacketMessage(redPacket);
            }
            Intent intent = null;
            if (redPacket.getFrouserid().equals("6") || redPacket.getTouserid().equals("6")) {  //系统红包
                redPacket.setHeadImg("assets://system_informs_icon.png");
                intent = new Intent(context, SysRedPacketDetails.class);
            } else {
                intent = new Intent(context, RedPacketDetails.class);
            }
            String red_pkg_info = JsonHelper.getString2(message, "data");
            String money = JsonHelper.getString2(red_pkg_info, "hongbao_money");
            intent.putExtra("money", money);
            intent.putExtra("msg", redPacket);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
            ToastUtils2.showToast(context,
                    JsonHelper.getString2(message, "message"));
        } finally {
            dismiss();
            if (hongbaoPresenter != null) {
                hongbaoPresenter = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private void saveRedPacketMessage(ChatMessage msg) {
        // Builds a new notice recording that the packet was claimed and hands it to the static
        // listener. It then stores the notice and tells the other party through SendMsgPresenter
        // with message type 13. The send answer returns to onSendSuccess or onSendError, and any
        // failure along the way is only logged.
        try {
            if (YjbApplication.messageDao ==null){
               YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().
                        getSpUtil().getUserId());
            }
            Logger.info(TAG, "-----------------------------" + msg);
            ChatMessage sendMsg = new ChatMessage();
            sendMsg.setGetRedPkg(true);

            String title = "";
            // The title is set only for incoming packets, so other notices carry no text. The name
            // part falls back from friend remark to group nickname to nickname to message id.
            if (msg.isRedPkgComing()) {// 来红包
                title = context.getResources().getString(R.string.got_it)
                        + (!TextUtils.isEmpty(msg.getFriendMark()) ? msg
                        .getFriendMark() : !TextUtils.isEmpty(msg.groupNickName)?msg.groupNickName: !TextUtils.isEmpty(msg
                        .getNickname())?msg.getNickname() : msg.getMsgId())
                        + context.getResources().getString(R.string.got_redp);
                sendMsg.setMessage(title);
            }

            sendMsg.setUserId(msg.getUserId());
            sendMsg.setFrom(msg.getFrom());
            sendMsg.setTo(msg.getMsgId());
            sendMsg.setTouserid(msg.getTouserid());
            sendMsg.setFrouserid(msg.getFrouserid());
            // Single chats copy the peer's id and names; group chats (type 2, below) copy the
            // group title and avatars instead.
            if (msg.getType() == 1) {// 单聊
                sendMsg.setMsgId(msg.getMsgId());
                sendMsg.setNickname(msg.getNickname());
                sendMsg.setFriendMark(msg.getFriendMark());
            }
            if (msg.getType() == 2) {// 群聊
                sendMsg.setTitle(msg.getTitle());
                sendMsg.setGroupHeadImg(msg.getGroupHeadImg());
                // 设置群聊九宫格头像
                if (!TextUtils.isEmpty(msg.getGroupHeadImg())) {
                    ArrayList<String> lists = new ArrayList<String>();
                    try {
                        JSONArray ja = new JSONArray(msg.getGroupHeadImg());
                        if (ja != null && ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                if (!TextUtils.isEmpty(ja.getString(i))
                                        && !ja.getString(i).equals("")) {
                                    lists.add(ja.getString(i));
                                } else {
                                    lists.add("assets://head_inage_icon.png");
                                }
                            }
                            sendMsg.setImgurls(lists);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            sendMsg.setHeadImg(msg.getHeadImg());
            sendMsg.setType(msg.getType());
            sendMsg.setMsgType("20");
            sendMsg.setReaded(true);
            // The current time in milliseconds serves as this notice's alternate id.
            sendMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            // 记录时间
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = format.format(System.currentTimeMillis());
            try {
                sendMsg.setDate(format.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();            }
            try {
                sendMsg.setShowTimeStr(TimeUtil.formatShowTime(format.format(sendMsg.getDate())));
            } catch (NumberFormatException e) {
                e.printStackTrace();            }catch (ParseException e) {
                e.printStackTrace();
            }

            // The listener sees the notice before it is written to the database.
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onMessageSaved(sendMsg);
            }

            // 保存数据库
            YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().
                    getSpUtil().getUserId(), sendMsg);
            YjbApplication.messageDao.updateMessage(YjbApplication.getInstance().
                            getSpUtil().getUserId(), sendMsg);
            StringBuffer sb =  new StringBuffer();
            sb.append("“" + (!TextUtils.isEmpty(msg
                    .getFriendMark()) ? msg.getFriendMark() : (!TextUtils
                    .isEmpty(msg.getNickname()) ? msg.getNickname() : msg
                    .getMsgId())) + "”" + "的红包");
            // Single chat: the notification carries this packet's alternate id.
            if (msg.getType() == 1) {
                // 单聊红包，领取了会去通知给对方。xxx领取了你的红包。
                messagePresenter = new SendMsgPresenter(null,this,null,msg.getTouserid(),msg.getFrouserid(),
                        msg.getType(),context.getResources().getString(R.string.got_redp_noti),"","","13","","",msg.getMsgIdAlt(),
                        YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
                messagePresenter.send();
            }
            // Group chat: the packet sender's id is kept in senderId, which onSendSuccess later
            // uses for the group tip.
            if (msg.getType() == 2){
                Logger.info(TAG,"发红包者的用户名===="+msg.getFrom());
                senderId = msg.redPkgSender;
                Logger.info(TAG,"发红包者的id===="+senderId);
                messagePresenter = new SendMsgPresenter(null,this,null,msg.getTouserid(),msg.getFrouserid(),
                        msg.getType(),context.getResources().getString(R.string.got_redp_noti),"","","13","","",senderId,
                        YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/message.php");
                messagePresenter.send();
            }
        } catch (Exception e) {
            Logger.info(TAG,e.toString());
        }
    }

    @Override
    public void onRedPacketError(String message) {
        if (adOpened) {
            dismiss();
            adOpened = false;
        }
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                ToastUtils2.showToast(context,
                        context.getResources().getString(R.string.request_out));
                return;
            }
            if (JsonHelper.getString2(message, "code").equals("500")){
                if (YjbApplication.messageDao ==null){
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),YjbApplication.getInstance().
                            getSpUtil().getUserId());
                }
                if (YjbApplication.messageDao.saveRedPacket(redPacket)) {
                    spUtil.setRefreshSysRedpkg(true);
                }
            }
            Intent intent = null;
            if (redPacket.getFrouserid().equals("6") || redPacket.getTouserid().equals("6")) {  //系统红包
                redPacket.setHeadImg("assets://system_informs_icon.png");
                intent = new Intent(context, SysRedPacketDetails.class);
            } else {
                intent = new Intent(context, RedPacketDetails.class);
            }
            if (JsonHelper.getString2(message, "code").equals("400")){
                intent.putExtra("get_red_pkg", false);
            }
            intent.putExtra("msg", redPacket);
            context.startActivity(intent);
            ToastUtils2.showToast(context,
                    JsonHelper.getString2(message, "message"));
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        } finally {
            dismiss();
            if (hongbaoPresenter != null) {
                hongbaoPresenter = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onSendSuccess(String message) {
        try {
            String data = JsonHelper.getString2(message, "data");
            String messageId = String.valueOf(JsonHelper.getString2(data, "message_id"));
            if (redPacket.getType() == 1) {
                MessageUtils.sendMessageType04(redPacket.getTouserid(), redPacket.getFrouserid() , messageId);
            } else {
                GroupMsgUtils.sendGroupRedPackageTips(redPacket.getFrouserid(), senderId,messageId);
            }
        } catch (Exception e) {
            Logger.info(TAG,e.toString());
        }finally {
            if (messagePresenter != null){
                messagePresenter = null;
            }
        }
    }

    @Override
    public void onSendError(String message) {
        if (messagePresenter != null){
            messagePresenter = null;
        }
    }

    @Override
    public void onSuccess(String message) {
        try {
            Logger.info(TAG, "showGetTuhaoTraffUrlViewSuccess message=" + JsonHelper.getString2(message, "message"));
            String data = JsonHelper.getString2(message, "data");
            String url = JsonHelper.getString2(data, "url");
            Logger.info(TAG, "url=" + url);
            webView.loadUrl("http://" + url);
            if (trafficPresenter != null){
                trafficPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (trafficPresenter != null){
                trafficPresenter = null;
            }
        }
    }

    @Override
    public void onError(String message) {
        try {
            if (trafficPresenter != null){
                trafficPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (trafficPresenter != null){
                trafficPresenter = null;
            }
        }
    }
}
