/*
 * Renders a list of ChatMessage items as chat rows for a system notice screen, with one of
 * fourteen row layouts per item, and wires taps on those rows to other screens, resend, red
 * packet, media and task handlers. getItemViewType sorts each message into a type. getView
 * inflates or reuses that type's layout through a shared ViewHolder, then fills in the date, name,
 * avatar and content, and uses toTimestamp to decide whether the date header shows. The adapter is
 * also the callback for a RedPacketInfoPresenter: tapping a claimed red packet stores
 * currentMessage, loadingDialog and presenter, which showReceivers or onLoadFailed later read and
 * clear. Task reminder rows go through bindTaskAction, whose ignore popup deletes the message from
 * the DAO and from the shared list.
 */
package com.syvevel.im.module.yjbteam.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.RedPacketInfoPresenter;
import com.syvevel.im.Presenter.Im.recent.ResendMsgUtils;
import com.syvevel.im.Presenter.Im.recent.RedPacketUtils;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.Presenter.Im.view.RedPacketDetailsCallback;
import com.syvevel.im.Presenter.chat.PictureClickListener;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.yjbteam.YJBTeamAc;
import com.syvevel.im.module.yjbteam.YJBTeamDetailAc;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.tryant.module.cpc.CpcPublishDetailActivity;
import com.syvevel.im.tryant.module.cpc.CpcTakeInDetailActivity;
import com.syvevel.im.tryant.module.task.TakeinDetailActivity;
import com.syvevel.im.tryant.module.task.TaskCheckActivity;
import com.syvevel.im.tryant.module.task.TaskPublishDetailActivity;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.video.VideoClickListener;
import com.syvevel.im.voice.VoiceClickListener;
import com.tools.UrlClickSpan;
import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the ListView adapter and as the callback target for the red packet presenter and
 * the collection view interface. State for a pending red packet request is therefore kept in
 * fields here, not in listeners.
 */
public class SysNoticeAdapter extends BaseAdapter implements RedPacketDetailsCallback, AddCollectionView {
    private static final String TAG = "SysNoticeAdapter";
    /**
     * Set once in the constructor to 70% and 15% of the display width in pixels. The voice rows
     * use them to size the duration bar, so rotating the screen does not change them while this
     * adapter lives.
     */
    private int minWidth, maxWidth;

    /**
     * Used to inflate dialogs, start screens, show toasts and dim the window. The resend handlers
     * cast it to YJBTeamAc when tapped, so those taps need the adapter to have been built with
     * that activity type.
     */
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list is held by reference, not copied. The ignore action in bindTaskAction
     * removes items from it directly, so the owner sees those removals too, and getCount and
     * getView always read its current state.
     */
    private List<ChatMessage> messages;
    private SharePreferenceUtil spUtil;
    private TextView tipView;
    private TextView detailsView;
    private TextView messageView;
    protected TextView nameView;
    protected TextView contentView;

    /**
     * presenter, currentMessage and loadingDialog form one pending request. The receiveIcon tap
     * sets all three. showReceivers or onLoadFailed then reads currentMessage, and in its finally
     * block dismisses and nulls loadingDialog and drops presenter.
     */
    private RedPacketInfoPresenter presenter;
    private ChatMessage currentMessage;
    private android.app.Dialog dialog;
    private LoadingDialog2 loadingDialog;

    /**
     * Static and weak, so one listener is shared by every instance and the adapter does not keep
     * that listener alive. setErrorListener replaces whatever was stored before.
     */
    public static WeakReference<ErrorListener> listener;

    /**
     * Delegates to getMessage, so it returns the ChatMessage itself and throws
     * IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Callback with a single string argument. It is registered through setErrorListener and held
     * only weakly in the static field.
     */
    public interface ErrorListener {
        void onError(String flage);
    }

    /**
     * Presenter callback that shows a details dialog for a claimed red packet, using
     * currentMessage for the avatar and type. It walks the receiver records. When a record belongs
     * to the current user, it shows that amount and returns at once, and the finally block still
     * runs. Otherwise the remaining-count or sold-out text is set from parameterMap "num". Any
     * exception is logged. The finally block always dismisses and clears loadingDialog and drops
     * the presenter reference, so the next tap starts a fresh request.
     */
    @Override
    public void showReceivers(Map<String, String> parameterMap, ArrayList<RedPacketRecord> redPacketRecordList) {
        try {
            // Inflated with a null parent because the view only gets a parent when it becomes the
            // dialog's content below.
            View view = activity.getLayoutInflater().inflate(R.layout.system_redpacket_dialog1, null);
            Button dismiss = (Button) view.findViewById(R.id.system_redp_dialog1_dismiss);
            ImageView head = (ImageView) view.findViewById(R.id.system_redp_dialog1_head);
            TextView rpMoney = (TextView) view.findViewById(R.id.system_redp_dialog1_money);
            TextView remain = (TextView) view.findViewById(R.id.system_redp_dialog1_remain);
            TextView tips = (TextView) view.findViewById(R.id.system_redp_dialog1_username);
            TextView rmb = (TextView) view.findViewById(R.id.rmb);

            // This header label is fixed text, not taken from the message or the response.
            tips.setText("星河系统红包");

            // show() is called before the window is styled and before setContentView, so
            // getWindow() returns the live window the changes apply to. ColorDrawable(0) is fully
            // transparent, so only the inflated layout's own background is visible.
            final android.app.Dialog redPacketDialog = new android.app.Dialog(activity);
            redPacketDialog.show();
            Window dialogWindow = redPacketDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.CENTER);
            // Writes back the same attributes object that was read above. The background and
            // gravity changes have already gone to the window through their own calls.
            dialogWindow.setAttributes(lp);

            redPacketDialog.setContentView(view);

            dismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redPacketDialog.dismiss();
                }
            });

            // Depends on currentMessage having been set by the receiveIcon tap before the response
            // arrived. If it is null, this line throws, the catch logs it, and the records are
            // never walked.
            ImageLoader.getInstance().displayImage(currentMessage.getHeadImg(), head, ImageLoaderUtils.buildRoundAvatarOptions());
            // Each record's uid is compared, through equals, with the stored user identifier, so a
            // record with a null uid throws and the catch ends the loop. Example: records [other,
            // me] with num "3" on a type 2 message. The first pass sets "还剩余/3个随机红包", and the
            // second finds the user, shows that amount and returns.
            for (RedPacketRecord redPacketRecord : redPacketRecordList) {
                //显示领取到的金额
                if (redPacketRecord.getUid().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                    // The large text size and the visible currency label mark an amount. The
                    // sold-out branch shrinks the text and hides the label instead.
                    rpMoney.setTextSize(30);
                    rmb.setVisibility(View.VISIBLE);
                    rpMoney.setText(redPacketRecord.getMoney());
                    return;
                }
                // parameterMap.get returns null for a missing key, and TextUtils.isEmpty treats
                // null as empty, so without "num" neither the remaining text nor the sold-out text
                // is set for that record.
                if (!TextUtils.isEmpty(parameterMap.get("num"))) {
                    // A type 1 message takes the sold-out path. continue, not break, keeps
                    // scanning, so a later record with the user's uid can still replace the
                    // sold-out text with the user's amount and return.
                    if (currentMessage.getType() == 1) {
                        remain.setText("红包已被抢完");
                        rpMoney.setTextSize(25);
                        rpMoney.setText("红包已被抢完");
                        rmb.setVisibility(View.GONE);
                        continue;
                    }

                    remain.setText("还剩余/" + parameterMap.get("num") + "个随机红包");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "-------------" + e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    public void onLoadFailed(String result) {
        // The literal "sendError" marks a timeout and produces a retry toast. Any other result is
        // read as JSON, and its "message" is only logged, not shown. The finally block performs
        // the same cleanup as showReceivers.
        try {
            if (!TextUtils.isEmpty(result) && "sendError".equals(result)) {
                ToastUtils2.showToast(activity, "请求超时，请重试");
            } else {
                String message = JsonHelper.getString2(result, "message");
                Log.e(TAG, message);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {

                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    /**
     * A new WeakReference is created on every call. Because the field is static, the latest
     * listener replaces the earlier one for all adapters at once.
     */
    public static void setErrorListener(ErrorListener errorListener) {
        listener = new WeakReference<ErrorListener>(errorListener);
    }

    /**
     * Caches the inflater and the preference helper, then reads the default display's pixel width
     * to derive the voice bar limits. Example: a 1080 px wide display gives maxWidth 756 and
     * minWidth 162. The int casts truncate any fraction.
     */
    public SysNoticeAdapter(Activity context, List<ChatMessage> messages) {
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
        spUtil = YjbApplication.getInstance().getSpUtil();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        maxWidth = (int) (outMetrics.widthPixels * 0.7f);
        minWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * Reads the live list size, so after bindTaskAction removes an item, the following
     * notifyDataSetChanged makes the ListView see one row fewer.
     */
    @Override
    public int getCount() {
        return this.messages.size();
    }
    //获取聊天信息
    public ChatMessage getMessage(int position) {
        return this.messages.get(position);
    }

    /**
     * The id is just the position, so ids are not stable. Once a row is removed, every later row
     * takes the id of the one before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The checks run top to bottom and the first match wins, so their order decides the type of a
     * message that satisfies more than one predicate. A message that matches nothing gets 0, the
     * plain incoming text row. The returned values span 0 to 13 and must stay below
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = this.getMessage(position);
        int type = 0;
        // An incoming "16" message becomes 13 only when its image field equals the literal text
        // "R.drawable.yjb_group". Any other incoming "16" message, including one with an empty
        // image, stays 0. msgType is compared with equals on the message's own value, so a null
        // msgType that reaches one of these comparisons throws.
        if (msg.isComing() && msg.getMsgType().equals("16")) {
            if (!TextUtils.isEmpty(msg.getImage())) {
                if (msg.getImage().equals("R.drawable.yjb_group")) {
                    type = 13;
                }

            }
        } else if (msg.isSending() && msg.getMsgType().equals("16")) {
            type = 1;
        } else if (msg.isRedPkgComing()) {
            type = 2;
        } else if (msg.isRedPkgSend()) {
            type = 3;
        } else if (msg.isPicMsgCome()) {
            type = 4;
        } else if (msg.isPicMsgSend()) {
            type = 5;
        } else if (msg.isSendShareMsg()) {
            type = 6;
        } else if (msg.isShareMsgComing()) {
            type = 7;
        } else if (msg.isVideoMsgCome()) {
            type = 8;
        } else if (msg.isVideoMsgSend()) {
            type = 9;
        } else if (msg.isVoiceMsgCome()) { //收到的语音消息
            type = 10;
        } else if (msg.isVoiceMsgSend()) { //发送的语音消息
            type = 11;
        } else if (msg.getMsgType().equals("15")) { //任务提醒
            type = 12;
        }

        return type;
    }

    /**
     * Must be greater than the largest type returned by getItemViewType, because ListView expects
     * types in 0 to count-1 when it recycles rows. A new row type needs this raised.
     */
    @Override
    public int getViewTypeCount() {
        return 14;
    }

    /**
     * Each type has its own branch. Because the view types are declared, a recycled convertView
     * always comes from the same type, and that is why the holder read from its tag has the fields
     * this branch uses. Any exception while binding is logged, and convertView is returned as it
     * stands, which may be null or only partly bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder = null;
            final ChatMessage msg = messages.get(position);
            int type = getItemViewType(position);
            Logger.log(TAG, "type=============" + type);
            // Incoming system text: EmojiManager turns the message into a SpannableString, and
            // bindUrlSpans then makes its URL spans clickable.
            if (type == 0) {// 响应消息的界面
                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflating against the parent with attachToRoot false applies the root's
                    // layout_* attributes without adding the row to the list itself, which the
                    // ListView does.
                    convertView = inflater.inflate(R.layout.main_chat_from_msg, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.messageView = (TextView) convertView.findViewById(R.id.chat_from_content);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    holder.gravityLayout = (LinearLayout) convertView.findViewById(R.id.chat_gravity);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                SpannableString spannableString = EmojiManager.getInstance().toSpannable(activity, msg.getMessage());
                holder.messageView.setText(spannableString); //item显示的内容

                // toTimestamp returns null for a date it cannot parse. Long.valueOf then throws
                // NumberFormatException, the outer catch takes it, and the row is returned with
                // only its message text set.
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                // Date header rule, shared by every branch. Positions 0 and 1 always show it,
                // because position - 1 > 0 only holds from 2. From 2 on, multiples of 5 show it.
                // Other rows show it only when the whole-minute gap from the previous message
                // exceeds 1. Example: previous 10:00:00, current 10:01:59 gives 119000 / 60000 =
                // 1, so it is hidden. At 10:02:00 the result is 2, so it is shown. A negative gap
                // hides it.
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }

                holder.dateView.setText(msg.getShowTimeStr()); //item显示的时间
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    if (!TextUtils.isEmpty(msg.getFriendMark())) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name); //item显示的内容
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }




                // A new listener is set on every bind, replacing the one a recycled row had. The
                // system avatar opens YJBTeamDetailAc with no extras.
                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });

                // Incoming system rows always load a fixed drawable URI into the avatar, whatever
                // head image the message carries.
                ImageLoader.getInstance().displayImage("drawable://2130838772", holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());

                // Has to run after setText, because it reads the spans of the text view's current
                // content and swaps in a copy.
                bindUrlSpans(holder.messageView);
                // Hides the name again after the type 2 block above may have shown it, so incoming
                // system text rows never display a sender name.
                holder.nameView.setVisibility(View.GONE);
            }else if(13 == type){

                // Type 13 binds like type 0 and also has a picture view. Its gravityLayout is
                // looked up under the jumptoweb2 id of this layout.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_sys_notice, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.messageView = (TextView) convertView.findViewById(R.id.chat_from_content);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    holder.gravityLayout = (LinearLayout) convertView.findViewById(R.id.jumptoweb2);
                    holder.picView = (ImageView) convertView.findViewById(R.id.item_from_pic);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                SpannableString spannableString = EmojiManager.getInstance().toSpannable(activity, msg.getMessage());
                holder.messageView.setText(spannableString); //item显示的内容

                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                // Same header rule as type 0. The previous row's date is parsed as well, so an
                // unparsable date in either row sends binding to the outer catch.
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }

                holder.dateView.setText(msg.getShowTimeStr()); //item显示的时间
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    if (!TextUtils.isEmpty(msg.getFriendMark())) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name); //item显示的内容
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }




                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });

                ImageLoader.getInstance().displayImage("drawable://2130838772", holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());
                // Glide is tied to the application context, so this load is not bound to the
                // activity's lifecycle. The same drawable serves as the error image, at a fixed
                // 120 by 120 size.
                Glide.with(YjbApplication.getInstance()).load(R.drawable.yjb_group)
                        .error(R.drawable.yjb_group)
                        .override(120,120)
                        .into(holder.picView);

                bindUrlSpans(holder.messageView);
                holder.nameView.setVisibility(View.GONE);
            } else if (type == 1) {// 发送消息的界面
                if (convertView == null) {
                    holder = new ViewHolder();
                    // Inflated with a null parent, unlike the other rows, so the layout's root
                    // layout_* attributes are not applied here.
                    convertView = inflater.inflate(R.layout.main_chat_send_msg, null);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_send_createDate);
                    holder.messageView = (TextView) convertView.findViewById(R.id.chat_send_content);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_send_name);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                SpannableString spannableString = EmojiManager.getInstance().toSpannable(activity, msg.getMessage());
                holder.messageView.setText(spannableString);

                Logger.log("ChatMessageAdapter", "spannableString------------>" + spannableString);

                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());

                // A name is worked out for type 2, but the view stays GONE in both branches, so
                // sent text rows never show it.
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.GONE);
                    String name;
                    if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name);
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }




                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(activity, ChattingPersonalInfo.class);
                        activity.startActivity(myIntent);
                    }
                });

                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.avatarView, ImageLoaderUtils.buildHeadOptions());

                // Both indicators are set on every bind, so a recycled row never keeps the
                // progress or failure state of the message it showed before.
                if (msg.isMsgSending()) { //正在发送的话 显示进度条
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                bindUrlSpans(holder.messageView);
                // Copied into final locals so the anonymous listener can use them. The listener is
                // replaced on each bind, so it always points at the message this row last showed.
                final ImageView statusView = holder.statusIcon;
                final ProgressBar progressBar = holder.progressBar;
                // Types 1 and 2 both call the same resend. Other message types do nothing when
                // tapped. The cast to YJBTeamAc happens at tap time, not at bind time.
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.getType() == 1){
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }
                        if (msg.getType() == 2){
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }

                    }
                });

            } else if (2 == type) {//收到红包
                // Type 2 is an incoming red packet. The icon either starts a details request or
                // opens the packet, depending on whether it has already been claimed.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_red_packet, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate); //显示时间
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    // Later filled from the image field. An empty value shows the red_packet
                    // string. Anything longer than 8 characters is cut to 9 characters plus "...".
                    // Example: a 12-character caption shows 9 characters and "...". A 9-character
                    // caption also passes length > 8, so it shows all 9 characters followed by
                    // "...".
                    holder.redPacketView = (TextView) convertView.findViewById(R.id.chatting_red_packet_left_msg); //红包的内容
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.receiveIcon = (ImageView) convertView.findViewById(R.id.receive_red_pkg); //接收红包的图标
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }

                holder.dateView.setText(msg.getShowTimeStr());

                // For a packet already marked claimed, the tap fetches the receiver details. With
                // no network it only toasts. Otherwise it shows a cancellable loading dialog,
                // stores this message as currentMessage, and creates the presenter whose response
                // goes to showReceivers or onLoadFailed. An unclaimed packet goes straight to
                // RedPacketUtils.openRedPacket.
                holder.receiveIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.isGetRedPkg()) {
                            Logger.log("SysNoticeAdapter", "红包已经被领取----查看详情");
                            if (!NetworkUtils.isNetworkAvailable(activity)){
                                ToastUtils2.showToast(activity,"网络异常，请检查网络");
                                return;
                            }
                            loadingDialog = new LoadingDialog2(activity);
                            loadingDialog.setMessage("加载中,请稍后...");
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();
                            currentMessage = msg;
                            // The presenter gets this adapter as its callback, plus
                            // msg.getMessage() as it stands, the stored user identifier and id, a
                            // platform string and an endpoint path. Keeping it in the field holds
                            // the reference until one of the callbacks drops it.
                            presenter = new RedPacketInfoPresenter(SysNoticeAdapter.this, msg.getMessage(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/hongbao.php");
                            //请求红包信息
                            presenter.loadRedPacketInfo();
                            return;
                        }

                        //打开红包（领取红包）
                        RedPacketUtils.openRedPacket(activity, msg);
                    }
                });

                // The long click returns false, so the event is not consumed and the press is
                // treated as not handled.
                holder.receiveIcon.setLongClickable(true);
                holder.receiveIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });
                // Uses the friend mark, then the group nickname, then the nickname, then the
                // message id. The view is hidden again at the end of the branch, so the name is
                // never displayed here.
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    if (!TextUtils.isEmpty(msg.getFriendMark())) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name); //item显示的内容
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                //显示头像
                ImageLoader.getInstance().displayImage("drawable://2130838772", holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());

                //设置红包的显示内容，过长时截断
                holder.redPacketView.setText(TextUtils.isEmpty(messages.get(position).getImage()) ? activity.getResources().getString(R.string.red_packet) : messages.get(position).getImage().length() > 8 ? messages.get(position).getImage().substring(0, 9) + "..." : messages.get(position).getImage());

                holder.nameView.setVisibility(View.GONE);
            } else if (type == 3) {//发送红包
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_send_red_packet, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_send_createDate2); //时间
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.redPacketView = (TextView) convertView.findViewById(R.id.chatting_red_packet_right_msg); //红包内容
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_send_name2);
                    holder.sendIcon = (ImageView) convertView.findViewById(R.id.send_red_pkg); //点击领取红包的图标
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());

                // A new listener is bound on each call, capturing the current msg, so a recycled
                // row opens the packet it now shows.
                holder.sendIcon.setOnClickListener(new View.OnClickListener() {// 拆开红包
                    @Override
                    public void onClick(View v) {
                        RedPacketUtils.openRedPacket(activity, msg);
                    }
                });
                holder.sendIcon.setLongClickable(true);
                holder.sendIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(activity, ChattingPersonalInfo.class);
                        activity.startActivity(myIntent);
                    }
                });
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.GONE);
                    String name = "";
                    // Passes when either the group nickname or the friend mark is non-empty, and
                    // then takes the friend mark in both cases. The nickname and the message id
                    // are tried only when both are empty. The view stays hidden regardless.
                    if (!TextUtils.isEmpty(!TextUtils.isEmpty(msg.groupNickName) ? msg.groupNickName : msg.getFriendMark())) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else if (!TextUtils.isEmpty(msg.getMsgId())) {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name);
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.avatarView, ImageLoaderUtils.buildHeadOptions());
                // 设置红包描述信息
                holder.redPacketView.setText(TextUtils.isEmpty(messages.get(position).getImage()) ? activity.getResources().getString(R.string.red_packet) : messages.get(position).getImage().length() > 8 ? messages.get(position).getImage().substring(0, 9) + "..." : messages.get(position).getImage());

                if (msg.isMsgSending()) { //正在发送的话 显示进度条
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar progressBar = holder.progressBar;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.getType() == 1){
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }
                        if (msg.getType() == 2){
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }

                    }
                });
            } else if (4 == type) {  //收到图片
                // Type 4 is an incoming image. It shares its layout with video rows, which is why
                // the video icon is hidden below.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_img, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.mediaView = (ImageView) convertView.findViewById(R.id.chat_from_img_video);
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.videoIcon = (ImageView) convertView.findViewById(R.id.img_video);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressView = (TextView) convertView.findViewById(R.id.progress);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());

                // The image field is passed to the loader unchanged, without the file: prefix
                // handling the video rows apply to bare paths.
                ImageLoader.getInstance().displayImage(msg.getImage(), holder.mediaView, ImageLoaderUtils.buildCachedAccountOptions());
                holder.videoIcon.setVisibility(View.GONE);
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    // The inner ternary yields the friend mark or "", so the test amounts to
                    // checking whether the friend mark is non-empty.
                    if (!TextUtils.isEmpty(!TextUtils.isEmpty(msg.getFriendMark()) ? msg.getFriendMark() : "")) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name);
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }


                ImageLoader.getInstance().displayImage("drawable://2130838772", holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());


                // Gets the message plus this row's video icon, progress text and status icon. A
                // new listener is built on every bind, so it never holds views or data from a row
                // shown before.
                final PictureClickListener imgClickListener = new PictureClickListener(msg, holder.videoIcon, holder.progressView, holder.statusIcon);

                holder.mediaView.setClickable(true);
                holder.mediaView.setFocusable(true);
                holder.mediaView.setOnClickListener(imgClickListener);

                holder.mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });
                holder.nameView.setVisibility(View.GONE);
            } else if (5 == type) {// 发送图片
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_send_img, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_send_createDate2);
                    holder.mediaView = (ImageView) convertView.findViewById(R.id.chat_send_img_video);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_send_name2);
                    holder.videoIcon = (ImageView) convertView.findViewById(R.id.img_video);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    holder.progressView = (TextView) convertView.findViewById(R.id.progress2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());
                holder.videoIcon.setVisibility(View.GONE);

                if (msg.isMsgSending()) { //正在发送的话 显示进度条
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                ImageLoader.getInstance().displayImage(msg.getImage(), holder.mediaView, ImageLoaderUtils.buildCachedAccountOptions());
                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.GONE);
                    holder.nameView.setText(!TextUtils.isEmpty(msg.getNickname()) ? msg.getNickname() : msg.getMsgId());
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                // The tag records which head URL was last loaded into this avatar. A fresh row has
                // a null tag and loads. A tag holding another non-empty URL reloads and updates
                // the tag. A matching tag skips the load, so rebinding the same row does not
                // restart it. An empty-string tag never reloads.
                String avatarUrl = (String) holder.avatarView.getTag();
                if (avatarUrl == null || (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals(YjbApplication.getInstance().getSpUtil().getHeadImageUrl()))) {
                    holder.avatarView.setTag(YjbApplication.getInstance().getSpUtil().getHeadImageUrl());
                    ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.avatarView, ImageLoaderUtils.buildHeadOptions());
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar progressBar = holder.progressBar;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.getType() == 1) {
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }
                        if (msg.getType() == 2) {
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }

                    }
                });


                // Same picture handler as the incoming image row. Here the status icon is also the
                // retry button wired above, so both listeners share that view.
                final PictureClickListener imgClickListener = new PictureClickListener(msg, holder.videoIcon, holder.progressView, holder.statusIcon);

                holder.mediaView.setClickable(true);
                holder.mediaView.setFocusable(true);
                holder.mediaView.setOnClickListener(imgClickListener);
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(activity, ChattingPersonalInfo.class);
                        activity.startActivity(myIntent);
                    }
                });

                holder.mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });


            } else if (6 == type) {//发送文章分享
                // Type 6 is a sent article share: a title, a text body and an icon from the image
                // field, with the card opening the web view.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_send_share, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_send_createDate);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.shareLinkLayout = (LinearLayout) convertView.findViewById(R.id.jumptoweb);
                    holder.shareTitleView = (TextView) convertView.findViewById(R.id.item_send_share_title);
                    holder.shareContentView = (TextView) convertView.findViewById(R.id.item_send_share_content);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_send_name);
                    holder.shareIcon = (ImageView) convertView.findViewById(R.id.item_send_share_icon);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());
                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(activity, ChattingPersonalInfo.class);
                        activity.startActivity(myIntent);
                    }
                });

                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.GONE);
                    holder.nameView.setText(!TextUtils.isEmpty(msg.getNickname()) ? msg.getNickname() : msg.getMsgId());
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.avatarView, ImageLoaderUtils.buildHeadOptions());
                // The share icon comes from the image field, using the cached account options
                // rather than the head options used for avatars.
                ImageLoader.getInstance().displayImage(msg.getImage(), holder.shareIcon, ImageLoaderUtils.buildCachedAccountOptions());

                if (msg.isMsgSending()) { //正在发送的话 显示进度条
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar progressBar = holder.progressBar;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.getType() == 1){
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }
                        if (msg.getType() == 2){
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }

                    }
                });

                holder.shareContentView.setText(msg.getMessage());
                holder.shareTitleView.setText(msg.getUrlTitle());
                // The card opens ShareWebviewAc with the blog URL and the sender id from
                // getFrouserid as "collection_uid". A failure to start it is only logged.
                holder.shareLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(activity, ShareWebviewAc.class);
                            intent.putExtra("url", msg.getUrlBlog());
                            intent.putExtra("collection_uid", msg.getFrouserid());
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });

            } else if (7 == type) { //收到分享的
                // Type 7 is a received share. The link target is the same screen as for sent
                // shares, but the "collection_uid" extra depends on the chat type.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_share, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    holder.shareContentView = (TextView) convertView.findViewById(R.id.item_from_share_content);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.shareTitleView = (TextView) convertView.findViewById(R.id.item_from_share_title);
                    holder.shareIcon = (ImageView) convertView.findViewById(R.id.item_from_share_icon);
                    holder.linkLayout = (LinearLayout) convertView.findViewById(R.id.jumptoweb2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());
                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });

                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    if (!TextUtils.isEmpty(msg.getFriendMark())) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name); //item显示的内容


                    // In type 2 chats the share id is passed as "collection_uid". The other branch
                    // passes the sender id instead.
                    holder.linkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(activity, ShareWebviewAc.class);
                                intent.putExtra("url", msg.getUrlBlog());
                                intent.putExtra("collection_uid", msg.getShareId());
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                    });
                } else {
                    holder.nameView.setVisibility(View.GONE);
                    holder.linkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(activity, ShareWebviewAc.class);
                                intent.putExtra("url", msg.getUrlBlog());
                                intent.putExtra("collection_uid", msg.getFrouserid());
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                    });
                }


                // Uses the message's own head image when there is one. Otherwise any pending load
                // on this view is cancelled and the image cleared before the placeholder
                // background is set, so a late load meant for a recycled row cannot overwrite it.
                if (!TextUtils.isEmpty(messages.get(position).getHeadImg())) {
                    ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(holder.avatarFromView);
                    holder.avatarFromView.setImageDrawable(null);
                    holder.avatarFromView.setBackgroundResource(R.drawable.head_inage_icon);
                }
                ImageLoader.getInstance().displayImage(msg.getImage(), holder.shareIcon, ImageLoaderUtils.buildCachedAccountOptions());
                holder.shareContentView.setText(msg.getMessage());
                holder.shareTitleView.setText(msg.getUrlTitle());
                holder.nameView.setVisibility(View.GONE);

            } else if (8 == type) {//收到视频
                // Type 8 is a received video. It shows a thumbnail, a play icon, and a size label
                // only for remote sources.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_img_video, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.mediaView = (ImageView) convertView.findViewById(R.id.chat_from_img_video);
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.videoIcon = (ImageView) convertView.findViewById(R.id.img_video);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressView = (TextView) convertView.findViewById(R.id.progress);
                    holder.sizeView = (TextView) convertView.findViewById(R.id.fileSize);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());
                if (TextUtils.isEmpty(msg.getImage()) || (!msg.getImage().startsWith("http://") && !msg.getImage().startsWith("https://") && !msg.getImage().startsWith("file:"))) {
                    ImageLoader.getInstance().displayImage("file:/" + msg.getImage(), holder.mediaView, ImageLoaderUtils.buildCachedAccountOptions());
                } else {
                    ImageLoader.getInstance().displayImage(msg.getImage(), holder.mediaView, ImageLoaderUtils.buildCachedAccountOptions());
                }
                holder.videoIcon.setVisibility(View.VISIBLE);

                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    if (!TextUtils.isEmpty(!TextUtils.isEmpty(msg.getFriendMark()) ? msg.getFriendMark() : "")) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name); //item显示的内容
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage("drawable://2130838772", holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());
                // "M" is appended to the stored size text. Example: "3.5" shows "3.5M", and an
                // empty size shows nothing.
                holder.sizeView.setText(!TextUtils.isEmpty(msg.getFileSize()) ? msg.getFileSize() + "M" : "");
                // The label is visible only when the real media path starts with an http or https
                // scheme in lowercase or uppercase. A null real path throws here, and the outer
                // catch returns the row partly bound.
                if ((msg.getRealImage().startsWith("http://") || msg.getRealImage().startsWith("https://") || msg.getRealImage().startsWith("HTTP://") || msg.getRealImage().startsWith("HTTPS://"))) {
                    holder.sizeView.setVisibility(View.VISIBLE);
                } else {
                    holder.sizeView.setVisibility(View.GONE);
                }

                // The received video handler also gets the size label. The sent video row passes
                // null in its place.
                final VideoClickListener imgClickListener = new VideoClickListener(msg, holder.videoIcon, holder.progressView, holder.statusIcon, holder.sizeView);

                holder.mediaView.setClickable(true);
                holder.mediaView.setFocusable(true);
                holder.mediaView.setOnClickListener(imgClickListener);

                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });

                holder.mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                holder.nameView.setVisibility(View.GONE);
            } else if (9 == type) {// 发送video
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_send_img_video, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_send_createDate2);
                    holder.mediaView = (ImageView) convertView.findViewById(R.id.chat_send_img_video);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_send_name2);
                    holder.videoIcon = (ImageView) convertView.findViewById(R.id.img_video);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    holder.progressView = (TextView) convertView.findViewById(R.id.progress2);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }

                holder.dateView.setText(msg.getShowTimeStr());

                holder.videoIcon.setVisibility(View.VISIBLE);

                if (msg.isMsgSending()) { //正在发送的话 显示进度条
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }

                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(msg.getImage()) || (!msg.getImage().startsWith("http://") && !msg.getImage().startsWith("https://") && !msg.getImage().startsWith("file:"))) {
                    ImageLoader.getInstance().displayImage("file:/" + msg.getImage(), holder.mediaView, ImageLoaderUtils.buildCachedAccountOptions());
                } else {
                    ImageLoader.getInstance().displayImage(msg.getImage(), holder.mediaView, ImageLoaderUtils.buildCachedAccountOptions());
                }

                //发送视频状态处理
                final ImageView statusView = holder.statusIcon;
                // Same retry wiring as the other sent rows. Only types 1 and 2 react to the tap.
                final ProgressBar progressBar = holder.progressBar;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.getType() == 1) {
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }
                        if (msg.getType() == 2) {
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }

                    }
                });


                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.GONE);
                    holder.nameView.setText(!TextUtils.isEmpty(msg.getNickname()) ? msg.getNickname() : msg.getMsgId());
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                //自己的头像处理
                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.avatarView, ImageLoaderUtils.buildHeadOptions());

                // Gets null for the size view because the sent video layout has no size label.
                final VideoClickListener imgClickListener = new VideoClickListener(msg, holder.videoIcon, holder.progressView, holder.statusIcon, null);
                holder.mediaView.setClickable(true);
                holder.mediaView.setFocusable(true);
                holder.mediaView.setOnClickListener(imgClickListener);

                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(activity, ChattingPersonalInfo.class);
                        activity.startActivity(myIntent);
                    }
                });

                holder.mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

            } else if (10 == type) { //收到语音消息
                // Type 10 is a received voice message. The image field holds the duration in
                // seconds as text and drives both the label and the bar width.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_voice, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.receivedVoiceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_received_voice);
                    holder.mediaView = (ImageView) convertView.findViewById(R.id.chat_from_voice);
                    holder.avatarFromView = (ImageView) convertView.findViewById(R.id.chat_from_icon);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.durationView = (TextView) convertView.findViewById(R.id.recorder_time);
                    holder.unreadIcon = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
                    holder.receiveLengthLayout = (FrameLayout) convertView.findViewById(R.id.recorder_length_receive);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());

                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.VISIBLE);
                    String name = "";
                    if (!TextUtils.isEmpty(!TextUtils.isEmpty(msg.getFriendMark()) ? msg.getFriendMark() : "")) {
                        name = msg.getFriendMark();
                    } else if (!TextUtils.isEmpty(msg.groupNickName)) {
                        name = msg.groupNickName;
                    } else if (!TextUtils.isEmpty(msg.getNickname())) {
                        name = msg.getNickname();
                    } else {
                        name = msg.getMsgId();
                    }
                    holder.nameView.setText(name); //item显示的内容
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                ImageLoader.getInstance().displayImage("drawable://2130838772", holder.avatarFromView, ImageLoaderUtils.buildHeadOptions());

                // The unread dot stays until isVoiceRead is true. The same dot view is handed to
                // the VoiceClickListener below.
                if (msg.isVoiceRead()) {//是已读的 就显示以下内容
                    holder.unreadIcon.setVisibility(View.GONE);
                } else {
                    holder.unreadIcon.setVisibility(View.VISIBLE);
                }

                // Example: an image value of "12" shows "12s", and an empty value shows nothing.
                holder.durationView.setText(TextUtils.isEmpty(msg.getImage()) ? "" : msg.getImage() + "s");

                // Attached to the length frame rather than to the whole row, so only taps on the
                // bar reach the voice handler.
                VoiceClickListener voiceClickListener = new VoiceClickListener(msg, holder.unreadIcon);
                holder.receiveLengthLayout.setClickable(true);
                holder.receiveLengthLayout.setFocusable(true);
                holder.receiveLengthLayout.setFocusableInTouchMode(true);
                holder.receiveLengthLayout.setOnClickListener(voiceClickListener);
                ViewGroup.LayoutParams layoutParams = holder.receiveLengthLayout.getLayoutParams();

                // Bar width is minWidth + min(seconds, 35) * maxWidth / 60. With a 1080 px display
                // that is 12.6 px per second. 10 s gives 162 + 126 = 288 px, and 50 s is capped at
                // 35, giving 162 + 441 = 603 px. An empty or non-numeric duration makes
                // Integer.valueOf throw, which the outer catch handles, leaving the bar's previous
                // width.
                float maxWidthRate = (maxWidth / 60f);
                int voiceLength = Integer.valueOf(msg.getImage()) > 35 ? 35 : Integer.valueOf(msg.getImage());
                int width = (int) (minWidth + voiceLength * maxWidthRate);
                layoutParams.width = width;
                holder.receiveLengthLayout.setLayoutParams(layoutParams);
                holder.receiveLengthLayout.setLongClickable(true);
                holder.receiveLengthLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                holder.avatarFromView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userIntent = new Intent(activity, YJBTeamDetailAc.class);
                        activity.startActivity(userIntent);
                    }
                });

            } else if (11 == type) { //发送的语音消息
                // Type 11 is a sent voice message. The width rule is the same as type 10, and the
                // send state and retry handling match the other sent rows.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_send_voice, parent, false);
                    holder.dateView = (TextView) convertView.findViewById(R.id.chat_send_createDate2);
                    holder.mediaView = (ImageView) convertView.findViewById(R.id.chat_send_img_video1);
                    holder.nameView = (TextView) convertView.findViewById(R.id.chat_send_name2);
                    holder.durationView = (TextView) convertView.findViewById(R.id.recorder_time1);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                    holder.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.voice_msg);
                    holder.sendLengthLayout = (FrameLayout) convertView.findViewById(R.id.recorder_length_send);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Long currentTimestamp = Long.valueOf(toTimestamp(msg.getDateStr()));//正在显示的此条item的system_time的时间戳
                if (position - 1 > 0) {//上面还有条目
                    if (position % 5 == 0) {
                        holder.dateView.setVisibility(View.VISIBLE);
                    } else {
                        Long beforeTimestamp = Long.valueOf(toTimestamp(messages.get(position - 1).getDateStr()));//上一条item的时间戳
                        long timeMinutes = (currentTimestamp - beforeTimestamp) / 60000;//当前item与上一个item时间的距离（分钟为单位）
                        if (timeMinutes > 1) {
                            holder.dateView.setVisibility(View.VISIBLE);
                        } else {
                            holder.dateView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.dateView.setVisibility(View.VISIBLE);
                }
                holder.dateView.setText(msg.getShowTimeStr());

                // Gets null for the unread view because the user's own voice messages have no
                // unread dot.
                VoiceClickListener voiceClickListener = new VoiceClickListener(msg, null);
                holder.sendLengthLayout.setClickable(true);
                holder.sendLengthLayout.setFocusable(true);
                holder.sendLengthLayout.setFocusableInTouchMode(true);
                holder.sendLengthLayout.setOnClickListener(voiceClickListener);
                ViewGroup.LayoutParams layoutParams = holder.sendLengthLayout.getLayoutParams();

                // Same formula as the received voice row, so two messages of equal length get bars
                // of the same width on both sides.
                float maxWidthRate = (maxWidth / 60f);
                int voiceLength = Integer.valueOf(msg.getImage()) > 35 ? 35 : Integer.valueOf(msg.getImage()); //语音长度最多按35秒计算宽度
                int width = (int) (minWidth + voiceLength * maxWidthRate);
                layoutParams.width = width;
                holder.sendLengthLayout.setLayoutParams(layoutParams);
                holder.sendLengthLayout.setLongClickable(true);
                holder.sendLengthLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });

                if (msg.getType() == 2) {
                    holder.nameView.setVisibility(View.GONE);
                    holder.nameView.setText(!TextUtils.isEmpty(msg.getNickname()) ? msg.getNickname() : msg.getMsgId());
                } else {
                    holder.nameView.setVisibility(View.GONE);
                }

                if (msg.isMsgSending()) { //正在发送的话 显示进度条
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (msg.isMsgSendStatus()) {
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar progressBar = holder.progressBar;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (msg.getType() == 1) {
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }
                        if (msg.getType() == 2) {
                            ResendMsgUtils.resendMessage(activity, statusView, msg, (YJBTeamAc) activity, null, progressBar);
                        }

                    }
                });

                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.avatarView, ImageLoaderUtils.buildHeadOptions());
                holder.durationView.setText(TextUtils.isEmpty(msg.getImage()) ? "" : msg.getImage() + "s"); //在布局上显示语音时长

                //发送语音消息的头像，点击进入自己的详细信息
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent myIntent = new Intent(activity, ChattingPersonalInfo.class);
                        activity.startActivity(myIntent);
                    }
                });

            }else if (12 == type){ //任务提醒

                // Type 12 is a task reminder. The text is built from three message fields, and the
                // details and select views are wired by bindTaskAction.
                if (convertView == null) {
                    // Inflated through a fresh LayoutInflater with a null parent, so the root's
                    // layout_* attributes are not applied here.
                    convertView = LayoutInflater.from(activity).inflate(R.layout.system_richman_notice_item, null);
                    holder = new ViewHolder();
                    holder.redPacketImage =  (ImageView) convertView.findViewById(R.id.system_redpacket_image);
                    holder.tipView = (TextView) convertView.findViewById(R.id.system_th_tip);
                    holder.timeView = (TextView) convertView.findViewById(R.id.time);
                    holder.detailsView = (TextView) convertView.findViewById(R.id.details);
                    holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }


                //重置内容
                StringBuffer tips = new StringBuffer();
                // Three parts, then "!". getRealImage "1" gives the published prefix, otherwise
                // the joined prefix. getMessage picks the task kind tag, with "cpc" compared
                // case-insensitively and unknown kinds adding nothing. getImage "1" to "5" picks
                // the status, and other values add nothing. Example: "0", "task", "5" gives
                // "我参与的【任务赚钱】任务被驳回!". Each part uses equals on the field, so a null field throws
                // into the outer catch.
                tips.append(msg.getRealImage().equals("1") ? "我发布的" : "我参与的")
                .append(msg.getMessage().equals("auto") ? "【自动流量】" : msg.getMessage().equals("manual") ? "【手动流量】" : msg.getMessage().equals("task") ? "【任务赚钱】" : msg.getMessage().equalsIgnoreCase("cpc") ? "【CPC任务】" : "")
                .append(msg.getImage().equals("1") ? "任务完成" : msg.getImage().equals("2") ? "任务被举报" : msg.getImage().equals("3") ? "任务待审核" : msg.getImage().equals("4") ? "任务已超时,视为自动放弃" : msg.getImage().equals("5") ? "任务被驳回" : "");
                holder.tipView.setText(tips.toString()+"!");

                holder.timeView.setText(msg.getShowTimeStr());

                // The trimmed text shown to the user is exactly what bindTaskAction matches
                // substrings against, so wording changes here have to be made there as well.
                bindTaskAction(holder.detailsView, position, msg, holder.selectIcon,holder.tipView.getText().toString().trim());
            }

            // The view is returned even when no branch set up a holder, which getItemViewType's 0
            // to 13 range rules out.
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("数据适配器chatMessage---->", e.toString());
            return convertView;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and locale and returns the epoch
     * milliseconds as a decimal string. A new formatter is made on each call, so no formatter
     * state is shared. A null or differently formatted input is logged and gives null, which
     * callers then pass to Long.valueOf.
     */
    public String toTimestamp(String dateStr) {
        try {
            //将日期字符串转为毫秒时间戳
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getTime gives milliseconds, which is why getView divides differences by 60000 to get
            // minutes.
            return String.valueOf(sdf.parse(dateStr).getTime());
        } catch (Exception e) {
            Logger.log(TAG, "----dateToStamp----" + e.toString());
        }
        return null;
    }


    /**
     * Reads "message" from the JSON result, toasts it, then dismisses the dialog field. Any
     * exception on the way is caught and ignored without logging.
     */
    @Override
    public void onError(String result) {
        try {
            String errorMsg = JsonHelper.getString2(result, "message");
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    public void onSuccess(String result) {
        // Handled the same way as onError.
        try {
            String errorMsg = JsonHelper.getString2(result, "message");
            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } catch (Exception E) {

        }
    }

    /**
     * A single holder class covers all fourteen layouts. Each branch fills only the fields its
     * layout has and reads only those, which holds because a convertView is only reused for the
     * same view type.
     */
    static class ViewHolder {
        public TextView dateView;
        public TextView messageView;
        public TextView sizeView;
        public TextView nameView;
        public TextView contentView;
        public TextView extraView;
        public ImageView extraIcon;
        public ImageView statusIcon;
        public ImageView avatarView;
        public ImageView mediaView;
        public ImageView videoIcon;
        public ImageView avatarFromView;
        private TextView shareTitleView;
        private TextView shareContentView;
        public ImageView shareIcon;
        private LinearLayout shareLinkLayout;
        private LinearLayout linkLayout;
        private LinearLayout gravityLayout;
        public ImageView redPacketImage;
        public LinearLayout extraLayout;
        public LinearLayout extraLayout2;
        public TextView progressView;
        public ProgressBar progressBar;
        public RelativeLayout receivedVoiceLayout; //收到的语音消息整体布局
        public RelativeLayout voiceLayout; //发送的语音消息整体布局
        public TextView durationView; //语音时长显示
        public ImageView unreadIcon; //没读的小圆点
        private FrameLayout receiveLengthLayout; //收到语音的长度布局（框架布局）
        private FrameLayout sendLengthLayout; //发送语音的长度布局（框架布局）
        public ImageView receiveIcon;
        public ImageView sendIcon;
        public TextView redPacketView;
        public TextView detailsView;
        public TextView timeView;
        public TextView tipView;
        public ImageView picView;
        public ImageView selectIcon;
    }

    /**
     * Acts only when the text is Spannable and already has URLSpans. For each span whose URL
     * contains an http or https scheme in lowercase or uppercase, a UrlClickSpan covering the same
     * range is added to a copy, and the copy replaces the text. The copy keeps the original
     * URLSpans too, and spans with other schemes keep only their default handling.
     */
    private void bindUrlSpans(TextView msgTextView) {//将文本中的网址替换为可点击的链接
        try {
            // LinkMovementMethod is what routes taps to clickable spans. Without it, neither the
            // URLSpans nor the added UrlClickSpans would react.
            msgTextView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = msgTextView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) msgTextView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // With no URL spans the text is left as it is, so plain messages skip the copy.
                if (urls.length != 0) {
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    for (URLSpan urlSpan : urls) {
                        String span = urlSpan.getURL();
                        if (span.contains("http://") || span.contains("https://") || span.contains("HTTP://") || span.contains("HTTPS://")) {
                            UrlClickSpan myURLSpan = new UrlClickSpan(activity, span);
                            // Inclusive-exclusive flags mean text inserted at the span start is
                            // covered and text inserted at its end is not.
                            style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                    }
                    msgTextView.setText(style);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Wires the two controls of a task reminder row. Details taps pick a screen by matching
     * substrings of the displayed tip text. The select icon opens an ignore popup that can delete
     * the message. The captured position and msg are the ones bound last, and a new listener set
     * on each bind keeps them current.
     */
    private void bindTaskAction(final TextView detailsView, final int position, final ChatMessage msg, ImageView selectIcon, final String text){

        // Each check is an independent if, so a text matching several substrings would start
        // several screens. With the texts built in getView, each produced text matches at most one
        // of them. Manual completion only logs, timeout only toasts, and other combinations do
        // nothing.
        detailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Log.e(TAG,"土豪任务详情查看");
                    // Every route passes msg.mTaskId as "task_id", except the pending-review
                    // route, which uses "check_task_id".
                    if (text.contains("参与的【CPC任务】任务被举报!")){
                        Log.e(TAG,"参与的CPC任务被举报提醒");
                        Intent intent = new Intent(activity, CpcTakeInDetailActivity.class);
                        intent.putExtra("task_id",msg.mTaskId);
                        activity.startActivity(intent);
                    }

                    if (text.contains("参与的【任务赚钱】任务被驳回!")){
                        Log.e(TAG,"参与的任务赚钱任务被驳回提醒");
                        Intent intent = new Intent(activity, TakeinDetailActivity.class);
                        intent.putExtra("task_id",msg.mTaskId);
                        activity.startActivity(intent);
                    }

                    if(text.contains("发布的【CPC任务】任务被举报!")){
                        Log.e(TAG,"发布的CPC任务被举报提醒");
                        Intent intent = new Intent(activity, CpcPublishDetailActivity.class);
                        intent.putExtra("task_id",msg.mTaskId);
                        activity.startActivity(intent);
                    }

                    if(text.contains("发布的【任务赚钱】任务被举报!")){
                        Log.e(TAG,"发布的任务赚钱被举报提醒");
                        Intent intent = new Intent(activity, TaskPublishDetailActivity.class);
                        intent.putExtra("task_id",msg.mTaskId);
                        activity.startActivity(intent);
                    }

                    if (text.contains("自动流量完成提醒")){
                        Log.e(TAG,"自动流量完成提醒");
                    }

                    if (text.contains("【手动流量】任务完成!")){
                        Log.e(TAG,"土豪任务详情查看手动流量");
                    }

                    if (text.contains("【任务赚钱】任务完成!") ){
                        Log.e(TAG,"任务赚钱任务完成提醒");
                        Intent intent = new Intent(activity, TakeinDetailActivity.class);
                        intent.putExtra("task_id",msg.mTaskId);
                        activity.startActivity(intent);
                    }

                    // Pending review opens the checking screen and passes the id under a different
                    // extra key from the other routes.
                    if (text.contains("【任务赚钱】任务待审核!") ){
                        Log.e(TAG,"任务赚钱任务完成提醒");
                        Intent intent = new Intent(activity, TaskCheckActivity.class);
                        intent.putExtra("check_task_id",msg.mTaskId);
                        activity.startActivity(intent);
                    }

                    // The toast uses the application context, so it does not depend on the
                    // activity still being shown.
                    if (text.contains("任务已超时,视为自动放弃!")){
                        Log.e(TAG,"任务已超时");
                        ToastUtils2.showToast(YjbApplication.getInstance(),"已超时");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG,e.toString());
                }


            }
        });


        //可忽略点击监听
        selectIcon.setClickable(true);
        // Dims the activity window to 0.8, then shows a focusable ignore popup centred
        // horizontally above the tapped icon. Full opacity returns through DismissListener however
        // the popup closes.
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWindowAlpha(0.8f);
                View view = View.inflate(activity,R.layout.ignore_richman_notice,null);
                final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size
                // before it is shown. Position: x = iconLeft + iconWidth / 2 - width / 2 and y =
                // iconTop - height. Example: icon at x 500, 40 px wide, popup 200 px wide gives x
                // 420.
                view.measure(0, 0);
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                int[] location = new int[2];
                // A non-null background together with outside-touchable lets a touch outside the
                // popup close it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                v.getLocationOnScreen(location);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - width / 2, location[1] - height);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                // Set after the popup is shown. It still fires on any later dismissal, including
                // the one from the ignore tap.
                popupWindow.setOnDismissListener(new DismissListener());
                popupWindow.showAsDropDown(v);

                LinearLayout ignore = (LinearLayout)view.findViewById(R.id.ignore);
                // 设置按钮的点击事件
                ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message DAO is kept in a static application field and created on
                        // demand for the current user id if it is still null.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                        }

                        // Deletes by getMsgIdAlt. Only when the delete reports success is the item
                        // removed from the shared list and the adapter refreshed. The popup closes
                        // either way.
                        boolean flag = YjbApplication.messageDao.deleteMessage(msg.getMsgIdAlt());
                        //删除消息成功
                        if (flag){
                            // Removes by the position captured when the row was bound.
                            // notifyDataSetChanged then rebinds the rows, so the shifted rows get
                            // listeners with their new positions.
                            messages.remove(position);
                            notifyDataSetChanged();
                        }
                        popupWindow.dismiss();
                    }
                });

            }
        });

    }
    /**
     * Restores full opacity whenever the popup closes, whether from the ignore action, an outside
     * touch or the back key.
     */
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }

    /** 当popupwindow显示时手机界面的样式 */
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window: 1.0 is opaque, and 0.8 lets what lies behind
        // show through slightly.
        WindowManager.LayoutParams lLayoutParams = activity.getWindow().getAttributes();
        lLayoutParams.alpha = alpha;
        activity.getWindow().setAttributes(lLayoutParams);
    }

}
