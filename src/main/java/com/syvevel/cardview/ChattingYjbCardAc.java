/*
 * Runs a chat screen with a card peer, keeping the conversation in one list from which a new
 * ChatMessageAdapter is built after each change, scrolled to the last row. Outgoing text becomes a
 * ChatMessage flagged as sending. It is shown at once and goes out through SendCardMsgPresenter,
 * after an AddRefCodeTask when the stored card message type is "10". The presenter's answer goes
 * to onSendCardMsgDone or onSendCardMsgFailed, which settle the oldest message still sending.
 * Incoming messages arrive by broadcast, through application fields that onCreate, onResume and
 * onNewIntent consume, or through GetCardMsgPresenter lookups; they are stored and passed to the
 * static CardMsgListener.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tools.TimeUtil;
import com.syvevel.request.AddRefCodeTask;
import com.syvevel.request.CardInfoRequest;
import com.syvevel.adapter.ChatMessageAdapter;
import com.syvevel.customView.PullToRefreshListView;
import com.belvezo.init.BindCardHelpWebvAc;
import com.syvevel.im.MainHomeYJBCallAc;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.Im.chat.ChatRecordHelper;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.Presenter.GetCardMsgPresenter;
import com.syvevel.im.Presenter.SendCardMsgPresenter;
import com.syvevel.im.view.SendCardMsgView;
import com.syvevel.im.module.taskstate.GetTaskStateFac;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides being the screen, this activity is the SendCardMsgView that send presenters report to.
 * It is also the card query and status callback registered with WsNoticeDispatcher in onCreate, so
 * its onCardStatusQueried and onCardStatusSet methods receive that dispatcher's answers.
 */
public class ChattingYjbCardAc extends Activity implements SendCardMsgView, WsNoticeDispatcher.CardQueryCallback, WsNoticeDispatcher.CardStatusCallback {

    private static final String LOG_TAG = "ChattingYjbCardAc";
    private RelativeLayout infoLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private LinearLayout btnChange1, btnChange2;
    private LinearLayout linChattingYjbCard1, linChattingYjbCard2;
    private ImageView btnDown, btnUp, iconDown, iconUp;
    private PullToRefreshListView listView;
    private EditText edit;
    private Button send;
    private ImageView eye;// 密码可见按钮
    /**
     * Set to true by MsgHandler on message 1, and only while the loading dialog is still open.
     * After that, onCardStatusQueried drops answers and onCardStatusSet skips its status handling.
     * It is volatile, so a write on one thread is seen by reads on another.
     */
    private volatile boolean timedOut = false;// 请求是否超时
    /**
     * Backing data of the conversation. Every add or remove here is followed by building a new
     * ChatMessageAdapter over it and selecting the last row. List order matters: sendingMsg
     * returns the first sending card message in this order. onDestroy clears it and sets it to
     * null.
     */
    private List<ChatMessage> list = new ArrayList<ChatMessage>();
    private ChatMessageAdapter mAdapter;
    private LoadingDialog2 dialog;
    private String key_edit;
    private String task_id;
    private String recv_type;
    private PopupWindow popupWindow;
    private LinearLayout taskStatus, bindYjbCard,getMineInfo,helpYjbCard;// taskStatus-任务状态
    // bindYjbCard-绑定帮助宝
    // getMineInfo－获取挖矿信息
    // helpYjbCard－帮助宝帮助信息
    private TextView freetel;
    /**
     * Starts false. While false, the next tap on the eye shows pwd_gone; while true, it shows
     * pwd_visible. Each tap inverts it.
     */
    private boolean pwdFlag = false;
    private Intent intent;
    /**
     * Intent read by SendMsgNotifyRunnable through getPendingIntent; when it is null, that
     * runnable sends nothing.
     */
    private Intent pendingIntent;
    /**
     * Static, so it outlives any one instance of this screen. It hears of every fetched incoming
     * message from showReceivedCardMsg's finally block. It hears of settled outgoing messages from
     * onSendCardMsgDone and from the "sendError" branch of onSendCardMsgFailed.
     */
    public static CardMsgListener cardMsgListener;
    /**
     * Static listener that onDestroy gives the recv_id this screen was chatting with.
     */
    public static CardIdListener cardIdListener;
    private String recv_id, head_img, nick_name, user_name, type, message_id;
    /**
     * Message being built or settled. The send methods set it to the new outgoing message, and
     * getCardMineInfo sets it to a local info entry. The send callbacks overwrite it with
     * sendingMsg() before they use it.
     */
    protected ChatMessage currentMsg;
    private SharePreferenceUtil util;
    /**
     * Presenter for the latest send; a newer send replaces the reference. It is detached and set
     * to null once a callback finds no other message still sending, on an exception inside those
     * callbacks, and in onDestroy.
     */
    protected SendCardMsgPresenter task;
    protected GetCardMsgPresenter task_receiver;
    /**
     * AddRefCodeTask for the latest send when the card message type is "10"; its success listener
     * starts the real send and then cancels it.
     */
    private AddRefCodeTask task2;

    /**
     * Static, so RefreshChatInfosReceiver, a static nested class, can start these players on
     * incoming messages. Each onCreate replaces both with players created for that instance.
     */
    private static MediaPlayer mp = null,cardmp=null;
    /**
     * This instance's own references to the players it created. onDestroy releases exactly these,
     * even if a later instance has since replaced the static mp and cardmp.
     */
    private MediaPlayer ownMp, ownCardmp;

    /**
     * The handler, the runnable and the receiver each hold this activity only through a
     * WeakReference, so queued work does not keep a finished screen alive. Each checks the
     * reference before use.
     */
    private final Handler handler = new MsgHandler(this);
    private final Runnable notifyTask = new SendMsgNotifyRunnable(this);// 提示新消息
    private final BroadcastReceiver msgReceiver = new RefreshChatInfosReceiver(this);

    private TextView tv_cardname;

    @Override
    protected void onStop() {
        super.onStop();
        try{
            Logger.log(LOG_TAG, "用户不可见...........");
            // Clears the application foreground flag that onResume sets to true, so code reading
            // ChattingYjbCardAcforegroud sees this screen as hidden once it stops.
            YjbApplication.getInstance().ChattingYjbCardAcforegroud=false;
        }catch(Exception e){
            Logger.log(LOG_TAG, e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不允许横屏
        try {
            // Forces portrait; the check skips setRequestedOrientation when the orientation is
            // already portrait.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.chatting_yjbcard);
            backButton = (ImageView) findViewById(R.id.chatting_yjbcard_back);
            listView = (PullToRefreshListView) findViewById(R.id.chatting_yjbcard_listview);
            linChattingYjbCard1 = (LinearLayout) findViewById(R.id.lin_chatting_yjbcard1);
            btnChange1 = (LinearLayout) findViewById(R.id.chatting_yjbcard_change1);
            btnDown = (ImageView) findViewById(R.id.chatting_yjbcard_down);
            iconDown = (ImageView) findViewById(R.id.chatting_yjbcard_down_icon);
            edit = (EditText) findViewById(R.id.chatting_yjbcard_edit);
            send = (Button) findViewById(R.id.chatting_yjbcard_send);
            moreButton = (ImageView) findViewById(R.id.chatting_yjbcard_more);
            freetel = (TextView) findViewById(R.id.chatting_yjbcard_freetel);
            linChattingYjbCard2 = (LinearLayout) findViewById(R.id.lin_chatting_yjbcard2);
            btnChange2 = (LinearLayout) findViewById(R.id.chatting_yjbcard_change2);
            iconUp = (ImageView) findViewById(R.id.chatting_yjbcard_up_icon);
            btnUp = (ImageView) findViewById(R.id.chatting_yjbcard_up);
            infoLayout=(RelativeLayout) findViewById(R.id.chatting_yjbcard_info);
            eye=(ImageView) findViewById(R.id.chatting_yjbcard_eye);
            tv_cardname = (TextView) findViewById(R.id.cardname);

            // Preferences helper that supplies the user id, identifier, nicknames, head image URL
            // and card message type. It must be set before the ringer check below and before any
            // send.
            util = YjbApplication.getInstance().getSpUtil();
            intent = this.getIntent();

            Logger.log(LOG_TAG, "key_edit------------" + key_edit);
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                    .getInstance(), true, true));
            // When isRingerMode() is true, both players load the silent resource. Later start()
            // calls in the receiver then play that resource instead of muqing or card.
            if (!util.isRingerMode()) {
                mp = MediaPlayer.create(this, R.raw.muqing);
                cardmp= MediaPlayer.create(this, R.raw.card);
            } else {
                Logger.log(LOG_TAG, "静音打开");
                mp = MediaPlayer.create(this, R.raw.silent);
                cardmp= MediaPlayer.create(this, R.raw.silent);
            }
            ownMp = mp;
            ownCardmp = cardmp;

            // A "type" extra of exactly "3" selects the path that takes message_id from the Intent
            // and uses the fixed asset head image. Any other or missing type reads head_img and
            // nick_name instead and fetches by the application's card_message_id.
            if (!TextUtils.isEmpty(intent.getStringExtra("type"))
                    && intent.getStringExtra("type").equals("3")) {
                type = intent.getStringExtra("type");
                recv_id = intent.getStringExtra("recv_id");
                message_id = intent.getStringExtra("message_id");
                head_img = "assets://chatting_helper_info_head";
                user_name = intent.getStringExtra("user_name");
                // The pair name is stored before the label is stripped, so preferences keep
                // user_name as it came in the Intent.
                util.setPairName(user_name);
                Logger.log(LOG_TAG,"getPairName="+util.getPairName());


                // When the name contains the main_my_yjcard text, its first four characters are
                // dropped; the title below puts that text back in front. user_name must be
                // present: a null value throws here, and the outer catch skips the rest of
                // onCreate.
                if (user_name.contains(getResources().getString(R.string.main_my_yjcard))) {
                    user_name = user_name.substring(4);
                }
                // A message parked in mCardMsg takes precedence over any fetch. It is added and
                // the field is cleared at once, so onResume's own mCardMsg check does not meet it
                // again.
                if (YjbApplication.getInstance().mCardMsg != null) {
                    final ChatMessage msg = YjbApplication.getInstance().mCardMsg;
                    list.add(msg);
                    YjbApplication.getInstance().mCardMsg = null;
                    Logger.log(LOG_TAG,
                            "通知栏进入======YjbApplication.getInstance().mCardMsg=="
                                    + YjbApplication.getInstance().mCardMsg);
                }else
                if (!TextUtils.isEmpty(message_id)) {
                    // With no parked message but a message_id extra, the message is fetched.
                    // showReceivedCardMsg appends it when it arrives, and handleError ignores
                    // failures.
                    GetCardMsgPresenter cardMsgTask = new GetCardMsgPresenter(
                            null,
                            YjbApplication.getInstance().getSpUtil()
                                    .getUserIdentifier(),
                            recv_id,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            "Android", "api/message.php", message_id, false);
                    cardMsgTask
                            .setListener(new GetCardMsgPresenter.CardMsgListener() {

                                @Override
                                public void onSuccess(ChatMessage msg) {
                                    showReceivedCardMsg(msg);
                                }

                                @Override
                                public void onError(String message) {
                                    handleError(message);
                                }
                            });
                    cardMsgTask.requestCardMsg();
                    // Cleared on this path too, even though the fetch used the Intent's
                    // message_id, so the other path of a later onCreate does not fetch a leftover
                    // id.
                    YjbApplication.getInstance().card_message_id=null;
                }

            } else {
                recv_id = intent.getStringExtra("recv_id");
                head_img = intent.getStringExtra("head_img");
                nick_name = intent.getStringExtra("nick_name");
                user_name = intent.getStringExtra("user_name");
                util.setPairName(user_name);
                Logger.log(LOG_TAG,"getPairName()1="+util.getPairName());

                if (user_name.contains(getResources().getString(R.string.main_my_yjcard))) {
                    user_name = user_name.substring(4);
                }
                if (YjbApplication.getInstance().mCardMsg != null) {
                    final ChatMessage msg = YjbApplication.getInstance().mCardMsg;
                    list.add(msg);
                    YjbApplication.getInstance().mCardMsg = null;
                    Logger.log(LOG_TAG,
                            "消息列表进入======YjbApplication.getInstance().mCardMsg=="
                                    + YjbApplication.getInstance().mCardMsg);
                }else if (!TextUtils.isEmpty(YjbApplication.getInstance().card_message_id)) {
                    // Here the id comes from the application field, which is cleared right after
                    // the request starts, so it is fetched once.
                    GetCardMsgPresenter cardMsgTask = new GetCardMsgPresenter(
                            null,
                            YjbApplication.getInstance().getSpUtil()
                                    .getUserIdentifier(),
                            recv_id,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            "Android", "api/message.php", YjbApplication.getInstance().card_message_id, false);
                    cardMsgTask
                            .setListener(new GetCardMsgPresenter.CardMsgListener() {

                                @Override
                                public void onSuccess(ChatMessage msg) {
                                    showReceivedCardMsg(msg);
                                }

                                @Override
                                public void onError(String message) {
                                    handleError(message);
                                }
                            });
                    cardMsgTask.requestCardMsg();
                    YjbApplication.getInstance().card_message_id=null;
                }
            }

            // 注册接收广播，以接收数据和刷新界面
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Only the action strings "917" (card message) and "931" (card not online) are
            // registered. RefreshChatInfosReceiver parses the action as an integer, which both
            // satisfy.
            IntentFilter filter = new IntentFilter();
            filter.addAction("917");// 卡消息

            filter.addAction("931");//卡不在线
            // The highest priority puts this receiver first among receivers of an ordered
            // broadcast with these actions.
            filter.setPriority(Integer.MAX_VALUE);
            // Paired with unregisterReceiver in onDestroy.
            registerReceiver(msgReceiver, filter);


            // The title is the main_my_yjcard text followed by the stripped user_name, or that
            // text alone when the name is empty.
            String name = "";
            if (!TextUtils.isEmpty(user_name)) {
                name = getResources().getString(R.string.main_my_yjcard)
                        + user_name;
            } else {
                name = getResources().getString(R.string.main_my_yjcard);
            }
            tv_cardname.setText(name);


            // The message DAO is an application-wide static created lazily. The same null check is
            // repeated before the inserts in the send callbacks.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                        this.getApplicationContext(), util.getUserId());
            }

                // An adapter is made here only when a parked message was added; otherwise the
                // first later append creates it.
                if (list.size() > 0) {
                    mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                    listView.setAdapter(mAdapter);
                    listView.setSelection(list.size() - 1);
                }


            // The status callbacks and MsgHandler each dismiss this dialog and set the field to
            // null, so whichever runs first closes it and the others find null.
            dialog = new LoadingDialog2(ChattingYjbCardAc.this);

            // 注册卡状态的查询和设置回调
            WsNoticeDispatcher.setCardStatusCallback(this);
            // Registers this instance for card status answers, which arrive at onCardStatusQueried
            // and onCardStatusSet.
            WsNoticeDispatcher.setCardQueryCallback(this);
            // 返回
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    YjbApplication.getInstance();
                    hideKeyboard();
                    ChattingYjbCardAc.this.finish();
                }
            });

            // The two bottom bars swap: btnChange1 hides bar 1 and shows bar 2, and btnChange2
            // does the reverse, so each tap leaves the other bar visible.
            btnChange1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    linChattingYjbCard1.setVisibility(View.GONE);
                    linChattingYjbCard2.setVisibility(View.VISIBLE);
                }
            });
            btnChange2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    linChattingYjbCard2.setVisibility(View.GONE);
                    linChattingYjbCard1.setVisibility(View.VISIBLE);
                }
            });
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent(ChattingYjbCardAc.this,
                            YJBCardHelperAccreditAc.class);
                    startActivity(it);
                }
            });
            infoLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    /*---- 弹出框 ----*/
                    // 一个自定义的布局，作为显示的内容
                    View contentView = LayoutInflater.from(
                            ChattingYjbCardAc.this).inflate(
                            R.layout.chatting_yjbcard_dialogpop, null);
                    // A new focusable popup is built on each tap. A background drawable is set
                    // because a PopupWindow needs one to dismiss on touches outside it.
                    popupWindow = new PopupWindow(contentView,
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, true);
                    // 设置背景
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // 设置宽度和高度
                    View view = contentView;
                    // Measuring with UNSPECIFIED gives the popup's natural size before it is
                    // shown; the position arithmetic below needs that size.
                    view.measure(View.MeasureSpec.UNSPECIFIED,
                            View.MeasureSpec.UNSPECIFIED);
                    int popupWidth = view.getMeasuredWidth();
                    int popupHeight = view.getMeasuredHeight();

                    // 弹出的位置
                    int[] location = new int[2];
                    // Centres the popup horizontally on the tapped view and places its bottom one
                    // pixel below the view's top edge. Example: a view at x=100, y=800 with width
                    // 200, and a popup of 120 by 300, gives x = 100 + 100 - 60 = 140 and y = 800 -
                    // 300 + 1 = 501.
                    v.getLocationOnScreen(location);
                    popupWindow
                            .showAtLocation(v,
                                    Gravity.NO_GRAVITY,
                                    (location[0] + v.getWidth() / 2)
                                            - popupWidth / 2, location[1]
                                            - popupHeight + 1);

                    // The item views are looked up in the content just shown. Each item handler
                    // dismisses the popup after acting.
                    taskStatus = (LinearLayout) contentView
                            .findViewById(R.id.yjbcard_helper_taskstatus);
                    bindYjbCard = (LinearLayout) contentView
                            .findViewById(R.id.yjbcard_helper_bind);
                    helpYjbCard = (LinearLayout) contentView
                            .findViewById(R.id.lin_yjbcard_helper);
                    getMineInfo=(LinearLayout) contentView
                            .findViewById(R.id.yjbcard_helper_mininfo);
                    
                    // 任务状态
                    taskStatus.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(ChattingYjbCardAc.this,
                                    GetTaskStateFac.class);
                            startActivity(it);
                            popupWindow.dismiss();
                        }
                    });
                    // 绑定卡
                    bindYjbCard.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it=new Intent(ChattingYjbCardAc.this,
                                    YJBCardHelperBindAc.class);
                            startActivity(it);

                            popupWindow.dismiss();
                        }
                    });

                    //获取卡信息
                    getMineInfo.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the coin.php request; its result shows up later as a local
                            // entry in the list.
                            getCardMineInfo();
                            popupWindow.dismiss();
                        }
                    });

                    //帮助宝帮助信息
                    helpYjbCard.setOnClickListener( new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it=new Intent(ChattingYjbCardAc.this,
                                    BindCardHelpWebvAc.class);
                            startActivity(it);
                            popupWindow.dismiss();
                        }
                    });
                }
            });

            freetel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                /*进入免费电话活动*/
                    Intent it1 = new Intent(ChattingYjbCardAc.this,
                            MainHomeYJBCallAc.class);
                    startActivity(it1);
                }
            });
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Send is enabled only while the box holds text; sendMsg still checks for
                    // empty text itself.
                    if (!TextUtils.isEmpty(edit.getText().toString())) {
                        send.setBackgroundResource(R.drawable.chatting_send_pressed);
                        send.setEnabled(true);
                    } else {
                        send.setEnabled(false);
                        send.setBackgroundResource(R.drawable.chatting_send_normal);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            send.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends first, then hides the keyboard. When sendMsg accepts the text it
                    // clears the box, and the watcher above then disables the button.
                    sendMsg();
                    hideKeyboard();
                }
            });

            // 眼睛点击事件
            eye.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the icon and pwdFlag change here.
                    if(!pwdFlag){
                        eye.setImageResource(R.drawable.pwd_gone);
                    }else{
                        eye.setImageResource(R.drawable.pwd_visible);
                    }
                    pwdFlag=!pwdFlag;
                }
            });

        }catch(Exception e){
            // An exception during setup is only logged; views and listeners set before it stay in
            // place, and those after it are not set.
            Logger.log(LOG_TAG, "onCreate Exception="+e.toString());
        }

    }

    /**
     * Handles the answer to a card status query. After a timeout the answer is dropped and the
     * dialog is left alone, since MsgHandler has already closed it. Otherwise the dialog is
     * closed, the Status inside YJB_room decides on or off, and the result is saved in preferences
     * and shown in a toast.
     */
    @Override
    public void onCardStatusQueried(String desc) {
        try{
            if (this.timedOut) {
                Logger.log(LOG_TAG, "30s超时，丢弃数据........");
            } else {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                // desc is JSON holding a YJB_room value, which is parsed again for Status and
                // TasksNum.
                String YJB_room = JsonHelper.getString2(desc, "YJB_room");
                String status = JsonHelper.getString2(
                        JsonHelper.getString2(desc, "YJB_room"), "Status");
                // Only "1" counts as on; every other Status value counts as off.
                if (status.equals("1")) {
                    Logger.log(LOG_TAG, "-----onQryCardStatus card is on -----");
                    util.setTaskOn(true);
                    // TasksNum is stored only on this query path, not in onCardStatusSet.
                    util.setTaskNum(JsonHelper.getString2(YJB_room, "TasksNum"));
                    Toast.makeText(ChattingYjbCardAc.this,
                            getResources().getString(R.string.card_opened), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Logger.log(LOG_TAG, "-----onQryCardStatus card is off -----");
                    util.setTaskOn(false);
                    Toast.makeText(ChattingYjbCardAc.this,
                            getResources().getString(R.string.card_closed), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }catch(Exception e){
            Logger.log(LOG_TAG, "onQryCardStatus Exception="+e.toString());
        }

    }

    /**
     * Unlike the query handler, this one closes the dialog before the timeout check, and on
     * timeout it does nothing more. Otherwise Status "1" stores task-on and any other value stores
     * task-off, each with a toast.
     */
    @Override
    public void onCardStatusSet(String desc) {
        try{
            if (this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }

            if (!this.timedOut) {
                String status = JsonHelper.getString2(
                        JsonHelper.getString2(desc, "YJB_room"), "Status");
                if (status.equals("1")) {
                    Logger.log(LOG_TAG, "-----onSetCardStatus card is on -----");
                    util.setTaskOn(true);
                    Toast.makeText(ChattingYjbCardAc.this,
                            getResources().getString(R.string.card_opened), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Logger.log(LOG_TAG, "-----onSetCardStatus card is off -----");
                    util.setTaskOn(false);
                    Toast.makeText(ChattingYjbCardAc.this,
                            getResources().getString(R.string.card_closed), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }catch(Exception e){
            Logger.log(LOG_TAG, "onSetCardStatus Exception="+e.toString());
        }
    }

    /**
     * The card message that an answer of the server is for: the oldest one still sending, as the
     * messages go out one after another and a newer one may be sent before that answer comes.
     */
    private ChatMessage sendingMsg() {
        for (ChatMessage msg : list) {
            if (msg.isSendCardMsg() && msg.isMsgSending()) {
                return msg;
            }
        }
        // Example: with list [A sent, B sending, C sending], B is returned. With no card message
        // still sending, it falls back to currentMsg, the message built last.
        return currentMsg;
    }

    /**
     * Settles a send that succeeded. The oldest sending message is marked sent and gets the server
     * message_id and create_time. It is then moved to the end of the list, saved through
     * messageDao and reported to cardMsgListener. A message no longer in the list is skipped
     * entirely.
     */
    @Override
    public void onSendCardMsgDone(String response) {
        try {
            currentMsg = sendingMsg();
            if (list.contains(currentMsg)) {
                list.remove(currentMsg);
                currentMsg.setMsgSendStatus(true);
                currentMsg.setMsgSending(false);
                // The send flag "1" is written here on success, and on every failure in
                // onSendCardMsgFailed.
                YjbApplication.getInstance().getSpUtil().setCardMsgSendFlag("1");
                // The millisecond placeholder that the send methods put in msgIdAlt is replaced by
                // the message_id inside response's "data".
                currentMsg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(
                        JsonHelper.getString2(response, "data"), "message_id")));
                // create_time is in seconds, hence the multiply by 1000; formatting and parsing at
                // second precision then keeps the same instant. Example: create_time 90 gives
                // 90000 ms, which formats and parses back to 90000 ms.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // 服务器返回的是秒
                Date d = sdf.parse(sdf.format(Long.parseLong(JsonHelper.getString2(
                        JsonHelper.getString2(response, "data"), "create_time")) * 1000L));
                Logger.log(LOG_TAG, "send time------>" + TimeUtil._yyyy_MM_ddHH_mm_To_msg_time(sdf.format(d)));
                currentMsg.setDate(d);
                try {
                    currentMsg.setShowTimeStr(TimeUtil._yyyy_MM_ddHH_mm_To_msg_time(sdf.format(d)));
                } catch (NumberFormatException e) {
                    Logger.log(LOG_TAG, "showSendCardMsgSuccess NumberFormatException="+e.toString());
                    e.printStackTrace();
                } catch (ParseException e) {
                    Logger.log(LOG_TAG, "showSendCardMsgSuccess ParseException="+e.toString());
                    e.printStackTrace();
                }

                // The removal above plus this add moves the message to the end: list [A, B] with
                // an answer for A becomes [B, A].
                list.add(currentMsg);
                mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                listView.setAdapter(mAdapter);
                listView.setSelection(list.size() - 1);
                edit.setText("");
                currentMsg.setMsgSendStatus(true);
                currentMsg.setMsgSending(false);
                // Records the text as the last message for this identifier and recv_id pair.
                ChatRecordHelper.saveLastMessage(util.getUserIdentifier(), recv_id, currentMsg.getMessage());
                currentMsg.setReaded(true);
                // setMsgId is called twice, so the saved message carries user_name as its msg id.
                currentMsg.setMsgId(util.getUserId());
                currentMsg.setMsgId(user_name);
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                            YjbApplication.getInstance(), util.getUserId());
                }
                // The message is inserted and then updated through the same DAO, for this user id.
                YjbApplication.getInstance().messageDao.InsertMsg(util.getUserId(), currentMsg);
                YjbApplication.getInstance().messageDao.updateMsgFMGC(util.getUserId(), currentMsg);
                // The listener hears of the message only after it has been saved.
                if (cardMsgListener != null) {
                    new WeakReference<CardMsgListener>(cardMsgListener).get().onCardMsgSent(currentMsg);
                }
                // a newer message still sending keeps its presenter, which brings its own answer
                if (task != null && sendingMsg() == currentMsg) {
                    task.detachView();
                    task = null;
                }
            }
        } catch (Exception e) {
            // On any exception the presenter is detached and dropped, even if other messages are
            // still sending.
            if (task != null) {
                task.detachView();
                task = null;
            }
            Logger.log(LOG_TAG, "showSendCardMsgSuccess Exception="+e.toString());
        }
    }

    /**
     * Marks the oldest sending message as failed and moves it to the end of the list. Only the
     * exact error "sendError" also saves it through messageDao and tells cardMsgListener. Any
     * other error, including the strRet passed in by the AddRefCodeTask error listeners, only
     * updates the screen.
     */
    @Override
    public void onSendCardMsgFailed(String error) {
        // Written before the try, so the flag is set even when the handling below throws.
        YjbApplication.getInstance().getSpUtil().setCardMsgSendFlag("1");
        try {
            currentMsg = sendingMsg();
            // The string comparison is guarded by isEmpty, so a null or empty error takes the
            // screen-only branch.
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
                // If sendingMsg() fell back to a currentMsg that is not in the list, remove does
                // nothing and the add below appends it.
                list.remove(currentMsg);
                currentMsg.setMsgSendStatus(false);
                currentMsg.setMsgSending(false);
                list.add(currentMsg);
                mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                listView.setAdapter(mAdapter);
                listView.setSelection(list.size() - 1);
                edit.setText("");
                currentMsg.setReaded(true);
                currentMsg.setMsgId(util.getUserId());
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                            YjbApplication.getInstance(), util.getUserId());
                }
                YjbApplication.getInstance().messageDao.InsertMsg(util.getUserId(), currentMsg);
                YjbApplication.getInstance().messageDao.updateMsgFMGC(util.getUserId(), currentMsg);
                if (cardMsgListener != null) {
                    new WeakReference<CardMsgListener>(cardMsgListener).get().onCardMsgSent(currentMsg);
                }
                Logger.log(LOG_TAG, "消息发送失败显示.........");
            } else {
                list.remove(currentMsg);
                currentMsg.setMsgSendStatus(false);
                currentMsg.setMsgSending(false);
                list.add(currentMsg);
                mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                listView.setAdapter(mAdapter);
                listView.setSelection(list.size() - 1);
                edit.setText("");
            }
            // Same rule as in onSendCardMsgDone: the presenter is dropped only when no other
            // message is still sending.
            if (task != null && sendingMsg() == currentMsg) {
                task.detachView();
                task = null;
            }
        } catch (Exception e) {
            if (task != null) {
                task.detachView();
                task = null;
            }
            Logger.log(LOG_TAG, "showSendCardMsgError Exception="+e.toString());
        }
    }

    /**
     * Hides the keyboard only when the window's soft input mode is not exactly
     * SOFT_INPUT_STATE_HIDDEN and some view has focus. The input method manager needs that focused
     * view's window token.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Setter and getter for the intent that SendMsgNotifyRunnable consumes.
     */
    private void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    private Intent getPendingIntent() {
        return pendingIntent;
    }


    /**
     * Blocks the calling thread for delay milliseconds. An interrupt is logged and the method
     * returns early, with the thread's interrupt status cleared by the sleep.
     */
    public static void delayMs(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Logger.log(LOG_TAG, "DelayMs InterruptedException="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Marks the screen as foreground, cancels every pending notification id, shows a parked
     * mCardMsg not yet in the list, and fetches the message named by message_id when cardChatType
     * is "3".
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            YjbApplication.getInstance().ChattingYjbCardAcforegroud = true;
            //恢复可见！清空通知
            if(!YjbApplication.getInstance().notifyIds.isEmpty()){
                List<String> ny = YjbApplication.getInstance().notifyIds;
                for(String pos:ny){
                    NotificationManager notificationManager = YjbApplication.getInstance().getNotificationManager();
                    // notifyIds holds ids as strings, each parsed with Integer.valueOf. A
                    // non-numeric entry throws, and the catch then skips the rest of onResume,
                    // including clearing the list.
                    notificationManager.cancel(Integer.valueOf(pos));
                }
                YjbApplication.getInstance().notifyIds.clear();
            }

            // Unlike onCreate, this does not clear mCardMsg; contains() stops a second resume from
            // adding the same object again.
            if (YjbApplication.getInstance().mCardMsg != null){
                if(!list.contains(YjbApplication.getInstance().mCardMsg)){
                    Logger.log(LOG_TAG, "+===================================================================");
                    list.add(YjbApplication.getInstance().mCardMsg);
                    if (list.size() > 0) {
                        mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                        listView.setAdapter(mAdapter);
                        listView.setSelection(list.size() - 1);
                    }
                }
            }


            // cardChatType "3" triggers a fetch using the message_id field, which only the type
            // "3" path of onCreate sets. Both application fields are cleared afterwards, so the
            // fetch happens once.
            if(!TextUtils.isEmpty(YjbApplication.getInstance().cardChatType)
                    && YjbApplication.getInstance().cardChatType.equals("3")){
                Logger.log(LOG_TAG,"impushservice 触发-----");
                GetCardMsgPresenter cardMsgTask = new GetCardMsgPresenter(
                        null,
                        YjbApplication.getInstance().getSpUtil()
                                .getUserIdentifier(),
                        recv_id,
                        YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "api/message.php", message_id, false);
                cardMsgTask
                        .setListener(new GetCardMsgPresenter.CardMsgListener() {

                            @Override
                            public void onSuccess(ChatMessage msg) {
                                showReceivedCardMsg(msg);
                            }

                            @Override
                            public void onError(String message) {
                                handleError(message);
                            }
                        });
                cardMsgTask.requestCardMsg();
                YjbApplication.getInstance().cardChatType=null;
                YjbApplication.getInstance().card_message_id=null;
            }

        }catch(Exception e){
            Logger.log(LOG_TAG, "onResume Exception="+e.toString());
        }

    }

    /**
     * 通知显示最新消息
     */
    static class SendMsgNotifyRunnable implements Runnable {
        /**
         * Turns the pending intent into a handler message. A "917" action becomes message 2
         * carrying recv_id; any other action sends an empty message 0, which MsgHandler ignores.
         * The last intent read is kept in this field.
         */
        public Intent pendingIntent = null;
        WeakReference<ChattingYjbCardAc> act;

        public SendMsgNotifyRunnable(ChattingYjbCardAc act) {
            this.act = new WeakReference<ChattingYjbCardAc>(act);
        }

        @Override
        public void run() {
            try{
                if (act != null && act.get() != null) {
                    pendingIntent = act.get().getPendingIntent();
                    if (pendingIntent != null) {
                        // A Looper is prepared only on a thread that lacks one; Looper.loop()
                        // below then keeps that thread running its message queue.
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }

                        Message msgObj = Message.obtain();

                        final String action = pendingIntent.getAction();

                        if (!TextUtils.isEmpty(action) && action.equals("917")) {
                            Logger.log(LOG_TAG,"---------卡消息，请接收    ---------");
                            msgObj.what = 2;
                            msgObj.obj = pendingIntent.getStringExtra("recv_id");
                        }
                        // The message goes to the activity's handler, which runs on the looper of
                        // the thread that created the activity, not on this thread.
                        act.get().handler.sendMessage(msgObj);
                        Looper.loop();
                    }
                }
            }catch(Exception e){
                Logger.log(LOG_TAG, "SendMsgNotifyRunable run Exception="+e.toString());
            }
        }
    }

    /**
     * 处理各种消息和子线程的结果
     */
    static class MsgHandler extends Handler {
        /**
         * Weak reference to the screen; messages that arrive after the activity has been collected
         * are ignored.
         */
        WeakReference<ChattingYjbCardAc> act;

        public MsgHandler(ChattingYjbCardAc act) {
            this.act = new WeakReference<ChattingYjbCardAc>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                ChattingYjbCardAc m_this = act.get();
                if (m_this != null) {
                    // Message 1 acts only while the dialog is open. It marks timedOut so late
                    // status answers are dropped, closes the dialog and shows the timeout toast.
                    if (msg.what == 1) {
                        // 超时丢弃数据的处理
                        if (m_this.dialog != null) {
                            m_this.timedOut = true;
                            m_this.dialog.dismiss();
                            m_this.dialog = null;
                            Toast.makeText(m_this, m_this.getResources().getString(R.string.request_out_time),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Message 2 only logs, adding a second line when recvSound is set; the
                    // receiver is what plays the sounds.
                    if (msg.what == 2) {
                        String recvId = (String) msg.obj;
                        Logger.log(LOG_TAG, "----获取卡消息---handleMessage---recv_id="+ recvId);

                        if (YjbApplication.getInstance().recvSound) {
                            Logger.log(LOG_TAG, "验证码铃声");
                        }
                    }
                }

            }catch(Exception e){
                Logger.log(LOG_TAG, "MsgHandler Exception="+e.toString());
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops both callbacks.
     */
    public static void setCardMsgListener(CardMsgListener listener) {
        cardMsgListener = listener;
    }

    /**
     * Callbacks for messages this screen has received, or has finished sending or failing to send.
     */
    public interface CardMsgListener {
        void onCardMsgReceived(ChatMessage msg);

        void onCardMsgSent(ChatMessage msg);
    }

    /**
     * Appends a fetched incoming message when its type is 3, giving it the fixed helper head image
     * and the read flag, and stores it through messageDao. Messages of other types are neither
     * shown nor stored. cardMsgListener is told in the finally block, so it hears of every fetched
     * message, including ones not shown or whose handling threw.
     */
    private void showReceivedCardMsg(final ChatMessage msg) {
        try{
            Logger.log(LOG_TAG, "##########received  card msg----------" + msg.toString());
            if (msg.getType() == 3) {
                msg.setHeadImg("assets://chatting_helper_info_head");
                msg.setReaded(true);
                list.add(msg);
                mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                listView.setAdapter(mAdapter);
                listView.setSelection(list.size() - 1);
                // Same insert-then-update pair used for outgoing messages.
                YjbApplication.getInstance().messageDao.InsertMsg(util.getUserId(), msg);
                YjbApplication.getInstance().messageDao.updateMsgFMGC(util.getUserId(), msg);

            }
        }catch(Exception e){
            Logger.log(LOG_TAG, "接收卡消息刷新界面异常--3--->"+e.toString());
        }finally{
            //回调刷新消息列表
            if (cardMsgListener != null) {
                WeakReference<CardMsgListener> wr_heartbeat = new WeakReference<ChattingYjbCardAc.CardMsgListener>(cardMsgListener);
                CardMsgListener lr_heartbeat = wr_heartbeat.get();
                lr_heartbeat.onCardMsgReceived(msg);
            }
        }
    }


    /**
     * 处理各种消息广播
     */
    static class RefreshChatInfosReceiver extends BroadcastReceiver {

        /**
         * Plays a sound and fetches the named message on broadcast "917", and shows the not-online
         * toast on "931". It does nothing once the activity has been collected.
         */
        public Intent pendingIntent = null;
        WeakReference<ChattingYjbCardAc> act;

        public RefreshChatInfosReceiver(ChattingYjbCardAc act) {
            this.act = new WeakReference<ChattingYjbCardAc>(act);
        }

        //接收到广播时的处理过程
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (act != null && act.get() != null) {
                    final String action = intent.getAction();
                    Logger.log(LOG_TAG, "卡界面----接收到广播"+action);
                    // The action is parsed as an integer, so a non-numeric action throws and is
                    // only logged.
                    switch(Integer.valueOf(action)){
                        case 917:
                            //收到卡消息，需要再发一次网络请求来获取消息
                            String recv_id=intent.getStringExtra("recv_id");
                            final String message_id=intent.getStringExtra("message_id");
                            Logger.log(LOG_TAG,"----获取卡消息---handleMessage---recv_id="+recv_id);

                            // A set recvSound selects mp once and is then reset, so the next
                            // message plays cardmp unless the flag is set again.
                            if(YjbApplication.getInstance().recvSound){
                                mp.start();
                                Logger.log(LOG_TAG, "验证码铃声");
                                YjbApplication.getInstance().recvSound=false;
                            }else{
                                cardmp.start();
                                Logger.log(LOG_TAG, "其他铃声");
                            }

                            // Same fetch as in onCreate but with true as the last argument; on
                            // success the activity appends the message.
                            GetCardMsgPresenter cardMsgTask = new GetCardMsgPresenter(
                                    null,
                                    YjbApplication.getInstance().getSpUtil()
                                            .getUserIdentifier(),
                                    recv_id,
                                    YjbApplication.getInstance().getSpUtil().getUserId(),
                                    "Android", "api/message.php", message_id, true);
                            cardMsgTask
                                    .setListener(new GetCardMsgPresenter.CardMsgListener() {

                                        @Override
                                        public void onSuccess(ChatMessage msg) {
                                            act.get().showReceivedCardMsg(msg);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            act.get().handleError(message);
                                        }
                                    });
                            cardMsgTask.requestCardMsg();
                            break;
                        case 931:
                            // The toast uses the activity as its context and takes the text from
                            // the receiving context's resources.
                            ToastUtils2.showToast(act.get(),context.getResources().getString(R.string.card_not_online));
                            break;
                        default:
                            break;
                    }
                }
            }catch (Exception e){
                Logger.log(LOG_TAG,"RefreshChatInfosReceiver onReceive Exception="+e.toString());
            }
        }
    }

    // 获取卡消息失败时不做处理
    private void handleError(String msg) {
    }

    /**
     * Replaces any earlier listener; it is called once per onDestroy.
     */
    public static void setCardIdListener(CardIdListener listener) {
        cardIdListener = listener;
    }

    public interface CardIdListener {
        void onCardIdSaved(String cardId);
    }

    /**
     * Tears the screen down in this order: the receiver is unregistered, cardIdListener learns the
     * peer id, and the adapter, view and list references are dropped. Then the presenters are
     * detached, queued handler work is removed, the parked mCardMsg is cleared, the image memory
     * cache is emptied, and this instance's players are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log(LOG_TAG, "onDestroy() ----- release");

        try {
            // 取消注册广播
            if (msgReceiver != null) {
                unregisterReceiver(msgReceiver);
            }

            if (cardIdListener != null) {
                // Passes recv_id as read from the Intent, which is null if the extra was missing.
                cardIdListener.onCardIdSaved(recv_id);
            }

            // 释放适配器
            if (mAdapter != null) {
                mAdapter = null;
            }

            // 释放链表和listview，防止内存泄露
            if (listView != null) {
                listView = null;
            }

            if (list != null) {
                if (!list.isEmpty()) {
                    list.clear();
                }
                list = null;
            }

            // 释放其它线程
            if (task_receiver != null) {
                task_receiver.detachView();
                task_receiver = null;
            }

            // 释放其它线程
            if (task != null) {
                task.detachView();
                task = null;
            }

            // 消息处理器，需要移除所有消息
            if (handler != null) {
                // Removes every queued message and runnable, so a pending timeout message 1 does
                // not run against a destroyed screen.
                handler.removeCallbacksAndMessages(null);
            }

            if (YjbApplication.getInstance().mCardMsg != null) {
                YjbApplication.getInstance().mCardMsg = null;
            }

            // 图片内存清理
            ImageLoader.getInstance().clearMemoryCache();
            // 释放铃声
            if(ownMp != null) {
                // Stopped before release; both calls are inside the outer try, so a player in a
                // state that rejects stop() skips the remaining cleanup.
                ownMp.stop();
                ownMp.release();
                // The static player is set to null only if it is still this instance's, so a newer
                // instance's player stays usable by the receiver.
                if (mp == ownMp) {
                    mp = null;
                }
                ownMp = null;
            }
            if(ownCardmp != null) {
                ownCardmp.stop();
                ownCardmp.release();
                if (cardmp == ownCardmp) {
                    cardmp = null;
                }
                ownCardmp = null;
            }

        } catch (Exception e) {
            Logger.log(LOG_TAG, "onDestroy Exception="+e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code, not the request code, so any started activity that returns
        // code 2 with a "capcha" extra triggers an automatic send.
        switch(resultCode){
            case 2:
            /*回调并发送验证码*/
                try{
                    // Null data throws here, and the catch only logs it.
                    Logger.log(LOG_TAG,"回调的验证码数据----"+data.getStringExtra("capcha"));
                    sendMsgAuto(data.getStringExtra("capcha"));
                }catch(Exception e){
                    Logger.log(LOG_TAG, "onActivityResult Exception="+e.toString());
                }
                break;
        }

    }

    /**
     * 根据类型，发送消息
     */
    private void sendMsg() {
        // Rejects empty text or an unavailable network with a toast and keeps the text. Otherwise
        // it builds the outgoing message, shows it as sending and hands it to the sender chosen by
        // the stored card message type.
        String msg = edit.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(this, getResources().getString(R.string.have_not_msg));
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getResources().getString(
                    R.string.network_connection_ex));
        } else {
            // setNickname is called twice below; the getNickName value is the one kept.
            currentMsg = new ChatMessage();
            currentMsg.setSendCardMsg(true);

            currentMsg.setMessage(msg);
            currentMsg.setNickname(util.getNick());// 昵称
            currentMsg.setUserId(util.getUserId());// 用户ID

            currentMsg.setFrom(util.getUserId());// 发送者
            currentMsg.setTo(user_name);// 接收者
            currentMsg.setTouserid(recv_id);
            currentMsg.setFrouserid(util.getUserIdentifier());
            currentMsg.setNickname(util.getNickName());// 昵称
            currentMsg.setMsgId(util.getUserId());
            currentMsg.setHeadImg(util.getHeadImageUrl());// 头像
            currentMsg.setType(3);
            currentMsg.setMsgType("1");
            currentMsg.setReaded(true);
            // 设置消息id（当前毫秒）
            currentMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            // Sent status true with sending true marks the message as in flight; sendingMsg
            // matches on the send-card flag set above together with this sending flag.
            currentMsg.setMsgSendStatus(true);
            currentMsg.setMsgSending(true);

            // Round-trips the current time through the pattern to drop milliseconds: 1234567 ms
            // becomes 1234000 ms. The same string then feeds the display time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(sdf.format(System.currentTimeMillis()));
                currentMsg.setDate(d);
            } catch (ParseException e) {
                Logger.log(LOG_TAG, "sendMsg ParseException="+e.toString());
                e.printStackTrace();
            }
            try {
                String cur_time = sdf.format(currentMsg.getDate());
                currentMsg.setShowTimeStr(TimeUtil
                        ._yyyy_MM_ddHH_mm_To_msg_time(cur_time));
            } catch (NumberFormatException e) {
                Logger.log(LOG_TAG, "sendMsg NumberFormatException="+e.toString());
                e.printStackTrace();
            } catch (ParseException e) {
                Logger.log(LOG_TAG, "sendMsg ParseException1="+e.toString());
                e.printStackTrace();
            }

            // Shown before any network request, so the user sees it at once; the callbacks find it
            // later by its sending flag.
            list.add(currentMsg);
            mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
            listView.setAdapter(mAdapter);
            listView.setSelection(list.size() - 1);
            edit.setText("");

            // Read from preferences on each send, so a changed setting applies to the next
            // message.
            recv_type= YjbApplication.getInstance().getSpUtil().getCardMsgType();
            Logger.log(LOG_TAG, "recv_type ="+recv_type);
            // Type "10" first needs the AddRefCodeTask to succeed, and this method returns right
            // after starting that task. Other types go straight to the chain below.
            if(recv_type.equals("10")){
                task2 = new AddRefCodeTask(user_name,YjbApplication.getInstance().getSpUtil().getReffeApkName() , msg, util.getUserId(),"Android", "api/ref_code.php");
                task2.setSuccessListener(new AddRefCodeTask.SuccessListener() {

                    @Override
                    public void onSuccess(String strRet) {
                        try{
                            Logger.log(LOG_TAG, "推广码保存成功");

                            // The presenter is created only after the ref code task succeeds, with
                            // type "10"; the task is cancelled after the send starts.
                            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                                    util.getUserIdentifier(), recv_id,
                                    3, msg,
                                    "", "", "10", util.getUserId(), "Android",
                                    "api/message.php");
                            task.requestSendCardMsg();
                            Logger.log(LOG_TAG, "recv_type10===" + recv_type);
                            task2.cancel();
                        }catch(Exception e){
                            if(task2 != null){
                                task2.cancel();
                            }
                            Logger.log(LOG_TAG, "onSuccess Exception="+e.toString());
                        }


                    }
                });
                task2.setErrorListener(new AddRefCodeTask.ErrorListener() {

                    @Override
                    public void onError(String strRet) {
                        try{

                            Logger.log(LOG_TAG, "推广码保存失败或已经存在");
                            Toast.makeText(
                                    ChattingYjbCardAc.this.getApplicationContext(),
                                    JsonHelper.getString2(
                                            strRet,
                                            "message"), Toast.LENGTH_SHORT).show();
                            // The card message is then not sent, so it is shown as failed, not as sending.
                            onSendCardMsgFailed(strRet);
                        }catch(Exception e){
                            if(task2 != null){
                                task2.cancel();
                            }
                            Logger.log(LOG_TAG, "setError Exception="+e.toString());
                        }
                    }
                });
                task2.send();
                // Stops here so the type chain below does not send the message a second time.
                return;

            }




            // Types "1", "8", "9", "11" and "12" are sent as themselves; any other value,
            // including an empty one, is sent as "1". Each branch reassigns task, dropping the
            // reference to any earlier presenter.
            if ("1".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "1", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type1===" + recv_type);
            } else if("8".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "8", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type8===" + recv_type);
            }else if("9".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "9", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type9===" + recv_type);
            }else if("11".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "11", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type11===" + recv_type);
            }else if("12".equals(recv_type) ){
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "12", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type12===" + recv_type);
            }else {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "1", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type0===" + recv_type);
            }

        }
    }

    /**
     * 根据类型，发送消息
     */
    private void sendMsgAuto(String msg) {
        // Same build, show and send sequence as sendMsg for a code from onActivityResult. It has
        // no empty-text or network check and hides the keyboard first.
        hideKeyboard();
        // currentMsg is replaced at once, so a previous message still sending is found later only
        // through its sending flag.
        currentMsg = new ChatMessage();
        currentMsg.setSendCardMsg(true);

        currentMsg.setMessage(msg);
        currentMsg.setNickname(util.getNick());// 昵称
        currentMsg.setUserId(util.getUserId());// 用户ID

        currentMsg.setFrom(util.getUserId());// 发送者
        currentMsg.setTo(user_name);// 接收者
        currentMsg.setTouserid(recv_id);
        currentMsg.setFrouserid(util.getUserIdentifier());
        currentMsg.setNickname(util.getNickName());// 昵称
        currentMsg.setMsgId(util.getUserId());
        currentMsg.setHeadImg(util.getHeadImageUrl());// 头像
        currentMsg.setType(3);
        currentMsg.setMsgType("1");
        currentMsg.setReaded(true);
        // 设置消息id（当前毫秒）
        currentMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        currentMsg.setMsgSendStatus(true);
        currentMsg.setMsgSending(true);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d = sdf.parse(sdf.format(System.currentTimeMillis()));
            currentMsg.setDate(d);
        } catch (ParseException e) {
            Logger.log(LOG_TAG, "sendMsgAuto ParseException="+e.toString());
            e.printStackTrace();
        }

        try {
            String cur_time = sdf.format(currentMsg.getDate());
            currentMsg.setShowTimeStr(TimeUtil._yyyy_MM_ddHH_mm_To_msg_time(cur_time));
        } catch (NumberFormatException e) {
            Logger.log(LOG_TAG, "sendMsgAuto NumberFormatException="+e.toString());
            e.printStackTrace();
        } catch (ParseException e) {
            Logger.log(LOG_TAG, "sendMsgAuto ParseException="+e.toString());
            e.printStackTrace();
        }

        list.add(currentMsg);
        mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
        listView.setAdapter(mAdapter);
        listView.setSelection(list.size() - 1);
        edit.setText("");

        recv_type= YjbApplication.getInstance().getSpUtil().getCardMsgType();
        // The same "10" branch as in sendMsg, with the ref code task receiving the code text.
        if(recv_type.equals("10")){
            task2 = new AddRefCodeTask(user_name,YjbApplication.getInstance().getSpUtil().getReffeApkName() , msg, util.getUserId(),"Android", "api/ref_code.php");
            task2.setSuccessListener(new AddRefCodeTask.SuccessListener() {

                @Override
                public void onSuccess(String strRet) {
                    try{
                        Logger.log(LOG_TAG, "推广码保存成功");

                        task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                                util.getUserIdentifier(), recv_id,
                                3, msg,
                                "", "", "10", util.getUserId(), "Android",
                                "api/message.php");
                        task.requestSendCardMsg();
                        Logger.log(LOG_TAG, "recv_type10===" + recv_type);
                        task2.cancel();
                    }catch(Exception e){
                        if(task2 != null){
                            task2.cancel();
                        }
                        Logger.log(LOG_TAG, "RefferCodeAsynckTask onSuccess Exception="+e.toString());
                    }


                }
            });
            task2.setErrorListener(new AddRefCodeTask.ErrorListener() {

                @Override
                public void onError(String strRet) {
                    try{

                        Logger.log(LOG_TAG, getResources()
                                .getString(R.string.save_reffcode_failure));
                        Toast.makeText(
                                ChattingYjbCardAc.this.getApplicationContext(),
                                JsonHelper.getString2(
                                        strRet,
                                        "message"), Toast.LENGTH_SHORT).show();
                        // The card message is then not sent, so it is shown as failed, not as sending.
                        onSendCardMsgFailed(strRet);
                    }catch(Exception e){
                        if(task2 != null){
                            task2.cancel();
                        }
                        Logger.log(LOG_TAG, "RefferCodeAsynckTask onError Exception="+e.toString());
                    }
                }
            });
            task2.send();
            return;

        }




        // The same type chain as in sendMsg, with "1" as the fallback.
        if ("1".equals(recv_type)) {
            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                    util.getUserIdentifier(), recv_id,
                    3, msg,
                    "", "", "1", util.getUserId(), "Android",
                    "api/message.php");
            task.requestSendCardMsg();
            Logger.log(LOG_TAG, "recv_type1===" + recv_type);
        } else if("8".equals(recv_type)) {
            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                    util.getUserIdentifier(), recv_id,
                    3, msg,
                    "", "", "8", util.getUserId(), "Android",
                    "api/message.php");
            task.requestSendCardMsg();
            Logger.log(LOG_TAG, "recv_type8===" + recv_type);
        }else if("9".equals(recv_type)) {
            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                    util.getUserIdentifier(), recv_id,
                    3, msg,
                    "", "", "9", util.getUserId(), "Android",
                    "api/message.php");
            task.requestSendCardMsg();
            Logger.log(LOG_TAG, "recv_type9===" + recv_type);
        }else if("11".equals(recv_type)) {
            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                    util.getUserIdentifier(), recv_id,
                    3, msg,
                    "", "", "11", util.getUserId(), "Android",
                    "api/message.php");
            task.requestSendCardMsg();
            Logger.log(LOG_TAG, "recv_type11===" + recv_type);
        }else if("12".equals(recv_type) ){
            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                    util.getUserIdentifier(), recv_id,
                    3, msg,
                    "", "", "12", util.getUserId(), "Android",
                    "api/message.php");
            task.requestSendCardMsg();
            Logger.log(LOG_TAG, "recv_type12===" + recv_type);
        }else {
            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                    util.getUserIdentifier(), recv_id,
                    3, msg,
                    "", "", "1", util.getUserId(), "Android",
                    "api/message.php");
            task.requestSendCardMsg();
            Logger.log(LOG_TAG, "recv_type0===" + recv_type);
        }




    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles a reused screen. A key_edit extra sends a "call=" message, a task_id extra sends
        // a "task=" message, and a parked mCardMsg is then shown if it is new.
        key_edit = intent.getStringExtra("key_edit");
        Logger.log(LOG_TAG, "call==" + key_edit);
        if (!TextUtils.isEmpty(key_edit)) {
            sendFreeCallMsg();

        }
        // Checked separately from key_edit, so one intent can produce two messages, sent in this
        // order.
        task_id = intent.getStringExtra("task_id");
        Logger.log(LOG_TAG, "task_id==" + task_id);
        if(!TextUtils.isEmpty(task_id)){
            sendTaskMsg();
        }
        // Like onResume, this leaves mCardMsg set and relies on contains() to avoid duplicates.
        if (YjbApplication.getInstance().mCardMsg != null){
            if(!list.contains(YjbApplication.getInstance().mCardMsg)){
                list.add(YjbApplication.getInstance().mCardMsg);
                if (list.size() > 0) {
                    mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                    listView.setAdapter(mAdapter);
                    listView.setSelection(list.size() - 1);
                }
            }
        }
    }

    /*获取卡信息*/
    private void getCardMineInfo(){
        // Fetches card info from coin.php and shows it as a local list entry; without a network it
        // only shows a toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getResources().getString(
                    R.string.network_connection_ex));
            return ;
        } else {

            // Built from the identifier and user id only; no peer id is sent.
            CardInfoRequest request = new CardInfoRequest(util.getUserIdentifier(), util.getUserId(),"Android", "api/coin.php");

            request.setSuccessCallback(new CardInfoRequest.CardInfoSuccessCallback() {

                @Override
                public void onSuccess(String response) {
                    try{
                        Logger.log(LOG_TAG, "getCardMineInfoAsync setSuccess="+response);
                        // Each value is read from the response's "data" object, which is parsed
                        // again for every key.
                        String oil = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "oil");
                        String lock_oil = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "lock_oil");
                        String total_oil = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "total_oil");
                        String today_mgc_amt = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "today_mgc_amt");
                        String sum_mgc_amt = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "sum_mgc_amt");



                        // The entry has msgType "6", checkMining set, and the five values in tags
                        // A to E, from oil to sum_mgc_amt. It is neither saved through messageDao
                        // nor sent, so it lasts only as long as this list.
                        currentMsg = new ChatMessage();
                        currentMsg.setType(3);
                        currentMsg.setMsgType("6");
                        currentMsg.setCheckMining(true);
                        currentMsg.setTagA(oil);
                        currentMsg.setTagB(lock_oil);
                        currentMsg.setTagC(total_oil);
                        currentMsg.setTagD(today_mgc_amt);
                        currentMsg.setTagE(sum_mgc_amt);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date d = sdf.parse(sdf.format(System.currentTimeMillis()));
                            currentMsg.setDate(d);
                        } catch (ParseException e) {
                            Logger.log(LOG_TAG, "sendMsgFreeCall ParseException="+e.toString());
                            e.printStackTrace();
                        }
                        try {
                            String cur_time = sdf.format(currentMsg.getDate());
                            currentMsg.setShowTimeStr(TimeUtil.
                                    _yyyy_MM_ddHH_mm_To_msg_time(cur_time));
                        } catch (NumberFormatException e) {
                            Logger.log(LOG_TAG, "sendMsgMin NumberFormatException="+e.toString());
                            e.printStackTrace();
                        } catch (ParseException e) {
                            Logger.log(LOG_TAG, "sendMsgMin ParseException1="+e.toString());
                            e.printStackTrace();
                        }

                        // Appended like any other entry, so it counts in list order but is not a
                        // send-card message and sendingMsg skips it.
                        list.add(currentMsg);
                        mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
                        listView.setAdapter(mAdapter);
                        listView.setSelection(list.size() - 1);

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });

            request.setFailureCallback(new CardInfoRequest.CardInfoFailureCallback() {

                @Override
                public void onFailure(String response) {
                    try{
                        Logger.log(LOG_TAG, "getCardMineInfoAsync setSuccess="+response);
                        // Shows the server's "message" text.
                        Toast.makeText(ChattingYjbCardAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });



            request.startRequest();

        }

    }


    /**
     * 发送免费电话消息
     */
    private void sendFreeCallMsg() {
        // Builds "call=" plus key_edit, then runs the same checks, display and type-based send as
        // sendMsg. Example: key_edit "123" gives "call=123".
        String msg = "call=" + key_edit;
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(this, getResources().getString(R.string.have_not_msg));
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, getResources().getString(
                    R.string.network_connection_ex));
        } else {
            currentMsg = new ChatMessage();
            currentMsg.setSendCardMsg(true);

            currentMsg.setMessage(msg);
            currentMsg.setNickname(util.getNick());// 昵称
            currentMsg.setUserId(util.getUserId());// 用户ID

            currentMsg.setFrom(util.getUserId());// 发送者
            currentMsg.setTo(user_name);// 接收者
            currentMsg.setTouserid(recv_id);
            currentMsg.setFrouserid(util.getUserIdentifier());
            currentMsg.setNickname(util.getNickName());// 昵称
            currentMsg.setMsgId(util.getUserId());
            currentMsg.setHeadImg(util.getHeadImageUrl());// 头像
            currentMsg.setType(3);
            currentMsg.setMsgType("1");
            currentMsg.setReaded(true);
            // 设置消息id（当前毫秒）
            currentMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            currentMsg.setMsgSendStatus(true);
            currentMsg.setMsgSending(true);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(sdf.format(System.currentTimeMillis()));
                currentMsg.setDate(d);
            } catch (ParseException e) {
                Logger.log(LOG_TAG, "sendMsgFreeCall ParseException="+e.toString());
                e.printStackTrace();
            }
            try {
                String cur_time = sdf.format(currentMsg.getDate());
                currentMsg.setShowTimeStr(TimeUtil
                        ._yyyy_MM_ddHH_mm_To_msg_time(cur_time));
            } catch (NumberFormatException e) {
                Logger.log(LOG_TAG, "sendMsgFreeCall NumberFormatException="+e.toString());
                e.printStackTrace();
            } catch (ParseException e) {
                Logger.log(LOG_TAG, "sendMsgFreeCall ParseException1="+e.toString());
                e.printStackTrace();
            }

            list.add(currentMsg);
            mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
            listView.setAdapter(mAdapter);
            listView.setSelection(list.size() - 1);
            edit.setText("");

            //提交推广码
            recv_type= YjbApplication.getInstance().getSpUtil().getCardMsgType();
            // The ref code task receives the full "call=" text, as the other senders pass their
            // text.
            if(recv_type.equals("10")){
                task2 = new AddRefCodeTask(user_name,YjbApplication.getInstance().getSpUtil().getReffeApkName() , msg, util.getUserId(),"Android", "api/ref_code.php");
                task2.setSuccessListener(new AddRefCodeTask.SuccessListener() {

                    @Override
                    public void onSuccess(String strRet) {
                        try{
                            Logger.log(LOG_TAG, getResources()
                                    .getString(R.string.save_reffcode_success));

                            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                                    util.getUserIdentifier(), recv_id,
                                    3, msg,
                                    "", "", "10", util.getUserId(), "Android",
                                    "api/message.php");
                            task.requestSendCardMsg();
                            Logger.log(LOG_TAG, "recv_type10===" + recv_type);
                            task2.cancel();
                        }catch(Exception e){
                            if(task2 != null){
                                task2.cancel();
                            }
                            Logger.log(LOG_TAG, "RefferCodeAsynckTask onSuccess Exception="+e.toString());
                        }


                    }
                });
                task2.setErrorListener(new AddRefCodeTask.ErrorListener() {

                    @Override
                    public void onError(String strRet) {
                        try{
                            Logger.log(LOG_TAG, getResources()
                                    .getString(R.string.reffer_code_fail));
                            Toast.makeText(
                                    ChattingYjbCardAc.this.getApplicationContext(),
                                    JsonHelper.getString2(
                                            strRet,
                                            "message"), Toast.LENGTH_SHORT).show();
                            // The card message is then not sent, so it is shown as failed, not as sending.
                            onSendCardMsgFailed(strRet);
                        }catch(Exception e){
                            if(task2 != null){
                                task2.cancel();
                            }
                            Logger.log(LOG_TAG, "RefferCodeAsynckTask onError Exception="+e.toString());
                        }
                    }
                });
                task2.send();
                return;

            }


            // Same type chain as in sendMsg, with "1" as the fallback.
            if ("1".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "1", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type1===" + recv_type);
            } else if("8".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "8", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type8===" + recv_type);
            }else if("9".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "9", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type9===" + recv_type);
            }else if("11".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "11", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type11===" + recv_type);
            }else if("12".equals(recv_type) ){
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "12", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type12===" + recv_type);
            }else {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "1", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type0===" + recv_type);
            }
        }
    }
    /**
     * 发送任务消息
     */
    private void sendTaskMsg() {
        // Same sequence as sendFreeCallMsg with "task=" plus task_id; for example, task_id "7"
        // gives "task=7".
        String msg = "task=" + task_id;
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(ChattingYjbCardAc.this, getResources()
                    .getString(R.string.have_not_msg));
        } else if (!NetworkUtils.isNetworkAvailable(ChattingYjbCardAc.this)) {
            ToastUtils.showToast(ChattingYjbCardAc.this,
                    getResources().getString(R.string.network_connection_ex));
        } else {
            currentMsg = new ChatMessage();
            currentMsg.setSendCardMsg(true);
            currentMsg.setMessage(msg);
            currentMsg.setNickname(util.getNick());
            currentMsg.setUserId(util.getUserId());

            currentMsg.setFrom(util.getUserId());
            currentMsg.setTo(user_name);
            currentMsg.setTouserid(recv_id);
            currentMsg.setFrouserid(util.getUserIdentifier());
            currentMsg.setNickname(util.getNickName());
            currentMsg.setMsgId(util.getUserId());
            currentMsg.setHeadImg(util.getHeadImageUrl());
            currentMsg.setType(3);
            currentMsg.setMsgType("1");
            currentMsg.setReaded(true);
            // 设置消息id（当前毫秒）
            currentMsg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            currentMsg.setMsgSendStatus(true);
            currentMsg.setMsgSending(true);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(sdf.format(System.currentTimeMillis()));
                currentMsg.setDate(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                String cur_time = sdf.format(currentMsg.getDate());
                currentMsg.setShowTimeStr(TimeUtil.
                        _yyyy_MM_ddHH_mm_To_msg_time(cur_time));
            } catch (NumberFormatException e) {
                Logger.log(LOG_TAG, "sendMsgTaskId NumberFormatException="+e.toString());
                e.printStackTrace();
            } catch (ParseException e) {
                Logger.log(LOG_TAG, "sendMsgTaskId ParseException="+e.toString());
                e.printStackTrace();
            }

            list.add(currentMsg);
            mAdapter = new ChatMessageAdapter(ChattingYjbCardAc.this, list);
            listView.setAdapter(mAdapter);
            listView.setSelection(list.size() - 1);
            edit.setText("");

            recv_type= YjbApplication.getInstance().getSpUtil().getCardMsgType();
            // Type "10" again routes through AddRefCodeTask before the send, passing the "task="
            // text.
            if(recv_type.equals("10")){
                task2 = new AddRefCodeTask(user_name,YjbApplication.getInstance().getSpUtil().getReffeApkName() , msg, util.getUserId(),"Android", "api/ref_code.php");
                task2.setSuccessListener(new AddRefCodeTask.SuccessListener() {

                    @Override
                    public void onSuccess(String strRet) {
                        try{
                            Logger.log(LOG_TAG, getResources()
                                    .getString(R.string.save_reffcode_success));
                            task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                                    util.getUserIdentifier(), recv_id,
                                    3, msg,
                                    "", "", "10", util.getUserId(), "Android",
                                    "api/message.php");
                            task.requestSendCardMsg();
                            Logger.log(LOG_TAG, "recv_type10===" + recv_type);
                            task2.cancel();
                        }catch(Exception e){
                            if(task2 != null){
                                task2.cancel();
                            }
                            Logger.log(LOG_TAG, "RefferCodeAsynckTask onSuccess Exception1="+e.toString());
                        }
                    }
                });
                task2.setErrorListener(new AddRefCodeTask.ErrorListener() {

                    @Override
                    public void onError(String strRet) {
                        try{
                            Logger.log(LOG_TAG, getResources()
                                    .getString(R.string.reffer_code_fail));
                            Toast.makeText(
                                    ChattingYjbCardAc.this.getApplicationContext(),
                                    JsonHelper.getString2(
                                            strRet,
                                            "message"), Toast.LENGTH_SHORT).show();
                            // The card message is then not sent, so it is shown as failed, not as sending.
                            onSendCardMsgFailed(strRet);
                        }catch(Exception e){
                            if(task2 != null){
                                task2.cancel();
                            }
                            Logger.log(LOG_TAG, "RefferCodeAsynckTask onError Exception1="+e.toString());
                        }
                    }
                });
                task2.send();
                return;

            }


            // Same type chain as in sendMsg, with "1" as the fallback.
            if ("1".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "1", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type1===" + recv_type);
            } else if("8".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "8", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type8===" + recv_type);
            }else if("9".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "9", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type9===" + recv_type);
            }else if("11".equals(recv_type)) {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "11", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type11===" + recv_type);
            }else if("12".equals(recv_type) ){
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "12", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type12===" + recv_type);
            }else {
                task = new SendCardMsgPresenter(ChattingYjbCardAc.this,
                        util.getUserIdentifier(), recv_id,
                        3, msg,
                        "", "", "1", util.getUserId(), "Android",
                        "api/message.php");
                task.requestSendCardMsg();
                Logger.log(LOG_TAG, "recv_type0===" + recv_type);
            }
        }
    }
}
