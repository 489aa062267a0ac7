/*
 * Binds a list of chat messages to the rows of a chat screen, using one of 28 row layouts per
 * message. getItemViewType turns each message's flags and message type into a view-type number.
 * getView then inflates or reuses the matching layout, keeps its child views in a ViewHolder
 * stored as the row's tag, and fills text, images, visibility and click handlers from the message.
 * Most branches share one date-header rule: dateToStamp converts the message's date string, and
 * the result is compared with the row above. Taps open profile, transfer, transaction, share and
 * media screens, resend failed outgoing messages through the hosting chat activity, or fetch a
 * music file with downloadAudio and play it; a long press on an incoming avatar sends the sender's
 * display name to the listener held in the static callbackRef.
 */
package com.syvevel.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.recent.RedPacketUtils;
import com.syvevel.im.Presenter.Im.recent.ResendMsgUtils;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.Presenter.chat.PictureClickListener;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.transmoney.TransMoneyReceiveDoneDetailAc;
import com.syvevel.im.module.transmoney.TransMoneySendDoneDetailAc;
import com.syvevel.im.module.wallet.securedtransaction.TransactionDetailActivity;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.VideoClickListener;
import com.syvevel.im.voice.VoiceClickListener;
import com.tools.UrlClickSpan;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import com.json.JsonHelper;
import com.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

import okhttp3.Call;

/**
 * Implements AddCollectionView so its result callbacks, onSuccess and onError, can report to the
 * user with a toast. The context, inflater, list and bubble widths are set once in the
 * constructor, and the list can be swapped later with setMessages.
 */
public class ChatMessageAdapter extends BaseAdapter implements AddCollectionView{

    private static final String logTag = "ChatMessageAdapter";

    /**
     * Used to inflate rows, read string resources and start every screen opened from a row. The
     * resend handlers cast it to ChattingActivity or ChattingActivity2, so resend taps need the
     * adapter to be created with the matching chat activity as its context.
     */
    private Context context;
    
    /**
     * The backing list read by getCount, getItemViewType and getView. The constructor and
     * setMessages store the caller's list reference directly, so later edits the caller makes to
     * that list appear once the list view refreshes.
     */
    private List<ChatMessage> messages;
    
    private LayoutInflater inflater;

    /**
     * Static, so a single listener is shared by every instance of this adapter, and setCallback
     * replaces it for all of them. Because the reference is weak, the listener can be collected
     * while no one else holds it. Each long-press handler therefore checks both the reference and
     * its referent for null, and does nothing when either is missing.
     */
    public static WeakReference<NameLongPressListener> callbackRef;

    /**
     * Receives the display name of a sender whose avatar was long-pressed. The name is the first
     * non-empty value among friend mark, group nickname and nickname; the message id is the last
     * fallback.
     */
    public interface NameLongPressListener {
        void onNameLongPress(String nickNameOrUserName);
    }
    
    protected TextView hintText;
    
    protected TextView tipText;

    private Dialog dialog;

    private TextView titleText;

    private TextView descText;
    
    private SharePreferenceUtil spUtil;
    
    /**
     * Both values are pixel widths taken from the screen in the constructor. The voice rows size
     * their bubble as minBubbleWidth plus a per-second share of maxBubbleWidth, capped at 35
     * seconds.
     */
    private int maxBubbleWidth;
    private int minBubbleWidth;
    
    /**
     * Only replaces the list reference and does not call notifyDataSetChanged, so the caller must
     * trigger the redraw. getCount and getView read the new list from their next call onward.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
    }
    
    private TextView contentText;
    
    /**
     * Wraps the listener in a new WeakReference on every call, so the last caller wins for all
     * adapters. The caller must keep its own strong reference to the listener, or long presses
     * stop reaching it once it is collected.
     */
    public static void setCallback(NameLongPressListener callback) {
        callbackRef = new WeakReference<NameLongPressListener>(callback);
    }

    /**
     * Returns the ChatMessage at the position through getMessage, so an out-of-range position
     * throws just as List.get does.
     */
    @Override
    public Object getItem(int position) {
        return this.getMessage(position);
    }

    /**
     * Reads the display width once. For example, a 1080-pixel-wide screen gives maxBubbleWidth 756
     * and minBubbleWidth 162 after the int casts truncate the products. Later size changes, such
     * as a rotation, do not update these values for an existing adapter.
     */
    public ChatMessageAdapter (Context context, List<ChatMessage> messages){
        this.context = context;

        this.inflater = LayoutInflater.from(this.context);

        this.messages = messages;

        spUtil = YjbApplication.getInstance().getSpUtil();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        maxBubbleWidth = (int)(outMetrics.widthPixels * 0.7f);
        minBubbleWidth = (int)(outMetrics.widthPixels * 0.15f);
    }

    /**
     * Row count is the current list size; an empty list yields no rows, so getView is never called
     * for it.
     */
    @Override
    public int getCount() {
        return this.messages.size();
    }

    public ChatMessage getMessage (int position){
        return this.messages.get(position);
    }

    /**
     * The position itself serves as the id, so ids move when messages are inserted above a row and
     * do not stay tied to one message.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Maps a message to a layout number from 0 to 27. The first true flag in the chain decides, so
     * the order matters when a message carries more than one flag. For example, a message that is
     * both coming and a received red packet becomes type 0, because isComing is tested first.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = messages.get(position);
        // Most kinds are tested through methods, while the emotion, transfer, contact-card and
        // music kinds are read as public fields. Type 27 is chosen only when every flag is false
        // and the message type is "29"; anything else falls back to 0, the plain incoming text
        // row. getMsgType must return a non-null value by the time the chain reaches that test.
        return chatMessage.isComing() ? 0 : chatMessage.isSendMsg() ? 1 : chatMessage.isRedPkgComing() ? 2 : chatMessage.isRedPkgSend() ? 3 :  chatMessage.isPicMsgCome() ? 4 : chatMessage.isPicMsgSend() ? 5 : chatMessage.isSendShareMsg() ? 6 : chatMessage.isShareMsgComing() ? 7 : chatMessage.isRevocationMsg() ? 8 :
                chatMessage.isVideoMsgCome() ? 9 : chatMessage.isVideoMsgSend() ? 10 : chatMessage.isVoiceMsgCome() ? 11 : chatMessage.isVoiceMsgSend() ? 12 : chatMessage.isGetRedPkg() ? 13 : chatMessage.isGetRedPkgTipsCome() ? 14 : chatMessage.isTipMsg() ? 15 : chatMessage.isNoticeMsg() ? 16 : chatMessage
                .isPicEmotionMsgSend ? 17:chatMessage.isPicEmotionMsgCome ? 18 : chatMessage.isTransMoneyRecv ? 19 : chatMessage.isTransMoneySend ? 20 : chatMessage.mShareContact2FriendSend ? 21 : chatMessage.mShareContact2FriendCome ? 22 : chatMessage.isMusicMsgCome ? 23 : chatMessage.isMusicMsgSend ? 24 : chatMessage.isMClaim2FriendCome() ? 25 : chatMessage.isSendClaimMsg() ? 26 : chatMessage.getMsgType().equals("29") ? 27 :0;
    }

    /**
     * Must be one more than the highest number getItemViewType returns, which is 27. ListView
     * keeps a recycle pool per type and expects every type to lie below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 28;
    }
    
    /**
     * Dispatches on the view type. Each branch inflates and looks up its views only when no
     * recycled view is given, and otherwise takes the holder from the tag. Because ListView
     * recycles views only within the same type, that holder always belongs to the layout the
     * branch inflates. Listeners are set again on each bind, not once at creation, so they refer
     * to the message shown now rather than one the row showed before.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
       
        try {
            // Final so the anonymous listeners capture the message bound now. The avatar click
            // handlers instead call messages.get(position) when tapped, so they read whatever
            // message sits at that position at tap time.
            final ChatMessage chatMessage = messages.get(position);
    
            int itemViewType = getItemViewType(position);
    
            if (0 == itemViewType) {
                
                ViewHolder holder = null;
                if (null == view) {
                    holder = new ViewHolder();
                    // Inflated against the parent without attaching, so the root's layout
                    // parameters from the XML are resolved for a list row while the list view adds
                    // the row itself.
                    view = inflater.inflate(R.layout.main_chat_from_msg, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                    holder.bodyText = (TextView) view.findViewById(R.id.chat_from_content);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                    holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                    holder.chatGravityLayout = (LinearLayout) view.findViewById(R.id.chat_gravity);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }
                
                // The raw text goes through EmojiManager before it is shown. linkifyUrls later
                // reads this spannable back from the view, so the text has to be set before that
                // call.
                SpannableString spannableString = EmojiManager.getInstance().toSpannable(context, chatMessage.getMessage());

                holder.bodyText.setText(spannableString);
                
                // dateToStamp returns null for a date it cannot parse, and Long.valueOf then
                // throws, which the outer catch handles. Worked example: a previous row at
                // 10:00:00 and this one at 10:01:59 differ by 119000 ms, which integer division
                // turns into 1, so the header is hidden. At 10:02:00 the quotient is 2 and the
                // header shows. A row timed earlier than the one above gives a negative quotient
                // and is hidden too.
                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                // Only positions 2 and up are checked. Rows 0 and 1 always show the date.
                if (position-1>0) {
                    // Positions that are multiples of 5, such as 5, 10 and 15, show their header
                    // whatever the gap, so a long run of quick messages still gets a time every
                    // few rows.
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                // The header text comes from getShowTimeStr, not from the parsed stamp, and is set
                // even when the header is hidden, so the row is ready if a later bind makes it
                // visible.
                holder.dateText.setText(chatMessage.getShowTimeStr());
                //当聊天类型为群聊时，显示发送人的昵称
                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.VISIBLE);
                    // A type of 2 is a group chat, where the sender's label is shown. Empty values
                    // are skipped in the order friend mark, group nickname and nickname, so a
                    // member with none of these shows the message id.
                    String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId()));
                    holder.nameText.setText(name);
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                // Opens the sender's profile. In a group chat the friend id comes from getFrom,
                // otherwise from getFrouserid. user_name_show follows the same name order as the
                // label but ends in an empty string rather than a possibly null message id.
                // friend_nick is likewise sent as an empty string instead of null.
                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        }else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                            intent.putExtra("user_name", messages.get(position).getMsgId());
                             intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark()) ? messages.get(position).getFriendMark() : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() :(!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : "") )));
                            intent.putExtra("head_img", messages.get(position).getHeadImg());
                            intent.putExtra("remark_name", messages.get(position).getFriendMark());
                            intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                            context.startActivity(intent);
                    }
                });
    
                // Returns true in every case, so the long press is consumed even when no listener
                // is registered, and no further long-click handling for this view runs.
                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId()))); // 设置回调内容
                        }
                        return true;
                    }
                });
                // Incoming rows take the avatar from the message's head image URL, loaded through
                // Universal Image Loader with the shared avatar display options.
                ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

                // Runs after the text is set, because it rewrites the view's current text to
                // attach click spans to any web links already marked in it.
                linkifyUrls(holder.bodyText);//超链接
                // Message type "28" makes the text open the transaction detail screen for the
                // message's order id. For any other type the listener is cleared, because a
                // recycled row may still carry the one set for an earlier type-28 message.
                if (chatMessage.getMsgType().equals("28")) {
                    holder.bodyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TransactionDetailActivity.class);
                            intent.putExtra("order_id", chatMessage.getOrderId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.bodyText.setOnClickListener(null);
                }
            }else if (1 == itemViewType) {
                
                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    // Unlike the incoming row, this one is inflated with a null parent, so layout
                    // attributes on the XML root are not applied to the created view.
                    view = inflater.inflate(R.layout.main_chat_send_msg, null);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate);
                    holder.bodyText = (TextView) view.findViewById(R.id.chat_send_content);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_send_name);
                    holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }
                SpannableString spannableString = EmojiManager.getInstance().toSpannable(context, chatMessage.getMessage());

                holder.bodyText.setText(spannableString);
                
                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());
                // The name view stays hidden in both branches of this test. In a group chat its
                // text is still filled with the nickname, or the message id when the nickname is
                // empty.
                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.GONE);
                    String name = !TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId();
                    holder.nameText.setText(name);
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }

                holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Outgoing avatars open the signed-in user's own profile screen, with no
                        // extras attached.
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });
                
                // Outgoing rows show the user's own avatar, whose URL is read from the stored
                // preferences rather than from the message.
                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

                //设置加载的进度条显示
                if (chatMessage.isSending()){
                    // The spinner follows isSending, and the failure icon shows whenever
                    // isMsgSendStatus is false. The two tests are independent, so a message that
                    // is still sending with a false status shows both at once.
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendProgress.setVisibility(View.GONE);
                }
                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                
                // Same link handling as the incoming text row, applied after the emoji text has
                // been set.
                linkifyUrls(holder.bodyText);//超链接

                // Copied into final locals so the anonymous resend listener can update this row's
                // icon and spinner.
                final ImageView statusView = holder.statusIcon;
                final ProgressBar sendProgress = holder.sendProgress;
                //点击图标，重发消息
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A chat type of 1 casts the context to ChattingActivity and a type of 2
                        // casts it to ChattingActivity2, before ResendMsgUtils resends the message
                        // with the row's icon and spinner. Any other chat type makes the tap do
                        // nothing. The cast only succeeds when the adapter lives in the activity
                        // that matches the chat type.
                        if(chatMessage.getType() == 1){
                            ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                        }
                        if(chatMessage.getType() == 2){
                            ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                        }
                    }
                });
                if (chatMessage.getMsgType().equals("28")) {
                    holder.bodyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TransactionDetailActivity.class);
                            intent.putExtra("order_id", chatMessage.getOrderId());
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.bodyText.setOnClickListener(null);
                }
            }else if (2 == itemViewType) {

                ViewHolder holder = null;
                if (null == view) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_from_red_packet, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                    holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                    holder.redPacketText = (TextView) view.findViewById(R.id.chatting_red_packet_left_msg);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                    // The packet icon has separate ids in the incoming and outgoing layouts, so it
                    // is held in receiveRedPacketIcon here and in sendRedPacketIcon for sent
                    // packets.
                    holder.receiveRedPacketIcon = (ImageView) view.findViewById(R.id.receive_red_pkg);
                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position - 1 > 0) {
                    if (position%5!=0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                        holder.dateText.setVisibility(View.GONE);
                    } else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                holder.receiveRedPacketIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the bound message and the context to RedPacketUtils.openRedPacket.
                        // Outgoing packets use the same call, so the utility receives both kinds
                        // of packet.
                        RedPacketUtils.openRedPacket(context, chatMessage);
                    }
                });

                // The long-click handler returns false, so a long press on the packet is not
                // consumed and passes on to the list's own long-press handling.
                holder.receiveRedPacketIcon.setLongClickable(true);
                holder.receiveRedPacketIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });

                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        } else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                        intent.putExtra("user_name", messages.get(position).getMsgId());
                        intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark()) ? messages.get(position).getFriendMark()
                                : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                                : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                                : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                        intent.putExtra("remark_name", messages.get(position).getFriendMark());
                        intent.putExtra("head_img", messages.get(position).getHeadImg());
                        intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                        context.startActivity(intent);
                    }
                });

                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                                    : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                                    : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId()))); // 设置回调内容
                        }

                        return true;
                    }
                });
                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.VISIBLE);
                    String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId())) ;
                    holder.nameText.setText(name);
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

                // Shows the image field as the packet's caption, or the red_packet string when
                // that field is empty. A caption longer than 8 characters is replaced by its first
                // 9 characters plus "...". For example, a 12-character caption shows 9 characters
                // and the dots, while one of 8 characters or fewer shows unchanged.
                holder.redPacketText.setText(!TextUtils.isEmpty(messages.get(position).getImage())? messages.get(position).getImage().length() > 8? messages.get(position).getImage().substring(0, 9) + "..." : messages.get(position).getImage() : context.getResources().getString(R.string.red_packet));
        } else if (3 == itemViewType){

                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_send_red_packet, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate2);
                    holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                    holder.redPacketText = (TextView) view.findViewById(R.id.chatting_red_packet_right_msg);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_send_name2);
                    holder.sendRedPacketIcon = (ImageView) view.findViewById(R.id.send_red_pkg);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                holder.sendRedPacketIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RedPacketUtils.openRedPacket(context, chatMessage);
                    }
                });

                holder.sendRedPacketIcon.setLongClickable(true);
                holder.sendRedPacketIcon.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });

                holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });


                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.GONE);

                    // The inner test picks the group nickname if it is non-empty, and the friend
                    // mark otherwise. The result is the friend mark whenever either value is
                    // non-empty; when both are empty it falls through to the nickname, then the
                    // message id, then an empty string. The label is hidden in this row either
                    // way.
                    String name = !TextUtils.isEmpty(!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname()
                            : (!TextUtils.isEmpty(chatMessage.getMsgId()) ? chatMessage.getMsgId() : ""));
                   holder.nameText.setText(name);
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

                holder.redPacketText.setText(!TextUtils.isEmpty(messages.get(position).getImage())? messages.get(position).getImage().length() > 8? messages.get(position).getImage().substring(0, 9) + "..." : messages.get(position).getImage() : context.getResources().getString(R.string.red_packet));

                //设置加载的进度条显示
                if (chatMessage.isSending()){
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendProgress.setVisibility(View.GONE);
                }
                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar sendProgress = holder.sendProgress;
                //点击图标，重发消息
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(chatMessage.getType() == 1){
                        ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                         }
                        if(chatMessage.getType() == 2){
                            ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                        }
                    }
                });
        } else if (4 == itemViewType){

                ViewHolder holder = null;
                if (null == view) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_from_img, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                    holder.mediaImage = (ImageView) view.findViewById(R.id.chat_from_img_video);
                    holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                    // The play icon comes from a layout id shared with video rows; picture rows
                    // hide it on every bind, and video rows show it.
                    holder.playIcon = (ImageView) view.findViewById(R.id.img_video);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.progressText = (TextView) view.findViewById(R.id.progress);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                // The picture URL comes from getImage and is loaded with the picture display
                // options rather than the avatar ones.
                ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getPictureOptions());

                holder.playIcon.setVisibility(View.GONE);

                //当聊天类型为群聊时，显示发送人的昵称
                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.VISIBLE);

                    String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId())) ;
                    holder.nameText.setText(name);
                } else {
                    holder.nameText.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

                // A new PictureClickListener is made on every bind with the message, the play
                // icon, the progress text and the status icon, so a tap acts on the message now
                // shown and can update those views.
                PictureClickListener pictureClickListener = new PictureClickListener(chatMessage, holder.playIcon, holder.progressText, holder.statusIcon);
                holder.mediaImage.setClickable(true);
                holder.mediaImage.setFocusable(true);
                holder.mediaImage.setOnClickListener(pictureClickListener);

                // Returns false so long presses on the picture are left to the list's own
                // long-press handling.
                holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        } else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                        intent.putExtra("user_name", messages.get(position).getMsgId());
                        intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                                : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                                : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                                : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                        intent.putExtra("remark_name", messages.get(position).getFriendMark());
                        intent.putExtra("head_img", messages.get(position).getHeadImg());
                        intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                        context.startActivity(intent);
                    }
                });

                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                    (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                            (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                    chatMessage.getMsgId()))); // 设置回调内容
                        }
                        return true;
                    }
                });
        } else if (5 == itemViewType){

                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_send_img, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate2);
                    holder.mediaImage = (ImageView) view.findViewById(R.id.chat_send_img_video);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_send_name2);
                    holder.playIcon = (ImageView) view.findViewById(R.id.img_video);
                    holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                    holder.progressText = (TextView) view.findViewById(R.id.progress2);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                // The picture layout also carries a play icon, which is hidden because the row
                // shows a still image, not a video.
                holder.playIcon.setVisibility(View.GONE);

                //设置加载的进度条显示
                if (chatMessage.isSending()){
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendProgress.setVisibility(View.GONE);
                }
                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                // Sent pictures load from the same getImage value as received ones, with the
                // picture display options.
                ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getPictureOptions());

                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.GONE);

                    // The label is hidden whatever the chat type; in a group chat it still
                    // receives the nickname, or the message id when that is empty.
                    holder.nameText.setText(!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId());
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                // The avatar's tag remembers the URL last loaded into it. The image reloads only
                // when no URL is stored yet, or when the stored URL differs from the current
                // profile URL. A recycled row that already shows the right avatar is left as it
                // is, which avoids a flicker or a repeated load on each bind.
                String oldUrl = (String)holder.sendAvatar.getTag();
                if ( (oldUrl == null) || ( !TextUtils.isEmpty(oldUrl) && !oldUrl.equals(YjbApplication.getInstance().getSpUtil().getHeadImageUrl()) ) ){
                    holder.sendAvatar.setTag(YjbApplication.getInstance().getSpUtil().getHeadImageUrl());
                    ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar sendProgress = holder.sendProgress;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(chatMessage.getType() == 1){
                            ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                        }
                        if(chatMessage.getType() == 2){
                            ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                        }
                    }
                });

                // The status icon passed here is the same view the resend listener uses, so both
                // the picture handler and a resend can change its visibility.
                PictureClickListener pictureClickListener = new PictureClickListener(chatMessage, holder.playIcon, holder.progressText, holder.statusIcon);
                holder.mediaImage.setClickable(true);
                holder.mediaImage.setFocusable(true);
                holder.mediaImage.setOnClickListener(pictureClickListener);

                holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });

                holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
        } else if (6 == itemViewType){

                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_send_share, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate);
                    holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                    holder.sendShareLayout = (LinearLayout) view.findViewById(R.id.jumptoweb);
                    holder.shareTitleText = (TextView) view.findViewById(R.id.item_send_share_title);
                    // In share rows tipText holds the shared content text, and shareTitleText
                    // holds the link title.
                    holder.tipText = (TextView) view.findViewById(R.id.item_send_share_content);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_send_name);
                    holder.shareIcon = (ImageView) view.findViewById(R.id.item_send_share_icon);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });

                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.GONE);

                    holder.nameText.setText(!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId());
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

                // The share thumbnail is taken from the message's image field and loaded with the
                // picture display options.
                ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.shareIcon, ImageLoaderUtils.getPictureOptions());

                //设置加载的进度条显示
                if (chatMessage.isSending()){
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendProgress.setVisibility(View.GONE);
                }
                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar sendProgress = holder.sendProgress;
                //点击图标，重发消息
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(chatMessage.getType() == 1){
                            ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                        }
                        if(chatMessage.getType() == 2){
                            ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                        }
                    }
                });

                // The message text fills the content line and getUrlTitle fills the title line.
                // Both are set on every bind, so a recycled share row never keeps another
                // message's text.
                holder.tipText.setText(chatMessage.getMessage());
                holder.shareTitleText.setText(chatMessage.getUrlTitle());
                // Opens the shared link from getUrlBlog in ShareWebviewAc, passing getFrouserid as
                // collection_uid. Any exception while starting the screen is logged rather than
                // thrown.
                holder.sendShareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, ShareWebviewAc.class);
                            intent.putExtra("url", chatMessage.getUrlBlog());
                            intent.putExtra("collection_uid", chatMessage.getFrouserid());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }

                    }
                });

        } else if (7 == itemViewType){

                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_from_share, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                    holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                    holder.tipText = (TextView) view.findViewById(R.id.item_from_share_content);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                    holder.shareTitleText = (TextView) view.findViewById(R.id.item_from_share_title);
                    holder.shareIcon = (ImageView) view.findViewById(R.id.item_from_share_icon);
                    holder.fromShareLayout = (LinearLayout) view.findViewById(R.id.jumptoweb2);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        }else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                        intent.putExtra("user_name", messages.get(position).getMsgId());
                        intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                                : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                                : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                                : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                        intent.putExtra("remark_name", messages.get(position).getFriendMark());
                        intent.putExtra("head_img", messages.get(position).getHeadImg());
                        intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");

                        context.startActivity(intent);
                    }
                });

                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                    (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                            (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                    chatMessage.getMsgId()))); // 设置回调内容
                        }
                        return true;
                    }
                });

                if (chatMessage.getType()  == 2){
                    holder.nameText.setVisibility(View.VISIBLE);

                    String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId())) ;

                    holder.nameText.setText(name);
                    // In a group chat the collection owner passed to the web view is getFrom; in
                    // other chats it is getFrouserid, as on the sent share row.
                    holder.fromShareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(context, ShareWebviewAc.class);
                                intent.putExtra("url", chatMessage.getUrlBlog());
                                intent.putExtra("collection_uid", chatMessage.getFrom());

                                context.startActivity(intent);
                            } catch (Exception e) {
                                Logger.log(logTag, e.toString());
                            }
                        }
                    });
                } else{
                    holder.nameText.setVisibility(View.GONE);
                    // The non-group listener differs from the group one only in where
                    // collection_uid comes from. Both log and swallow any exception from starting
                    // the screen.
                    holder.fromShareLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(context, ShareWebviewAc.class);
                                intent.putExtra("url", chatMessage.getUrlBlog());
                                intent.putExtra("collection_uid", chatMessage.getFrouserid());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Logger.log(logTag, e.toString());
                            }
                        }
                    });
                }

                // With no avatar URL, any pending load into this recycled view is cancelled, so a
                // late result for an earlier message cannot land here. The drawable is then
                // cleared and the default head image is set as the background.
                if(!TextUtils.isEmpty(messages.get(position).getHeadImg())){
                    ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());
                }else {
                ImageLoader.getInstance().cancelDisplayTask(holder.fromAvatar);
                holder.fromAvatar.setImageDrawable(null);
                holder.fromAvatar.setBackgroundResource(R.drawable.head_inage_icon);
                }

                ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.shareIcon, ImageLoaderUtils.getPictureOptions());

                holder.tipText.setText(chatMessage.getMessage());
                holder.shareTitleText.setText(chatMessage.getUrlTitle());
        } else if (8 == itemViewType){

                ViewHolder holder = null;
                if (null == view) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_revocation_msg_tip, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate);
                    holder.tipText = (TextView) view.findViewById(R.id.tip);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position - 1 > 0) {
                    // Revocation notices use a step of 3 instead of 5, so positions 3, 6 and 9
                    // always show their header, whatever the time gap.
                    if (position%3!=0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                        holder.dateText.setVisibility(View.GONE);
                    } else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                // A revocation row shows only the notice text from getMessage and the date header,
                // with no avatar, name or listeners.
                holder.tipText.setText(chatMessage.getMessage());
        } else if(9  == itemViewType){
                ViewHolder holder = null;
                if (null == view) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_from_img_video, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                    holder.mediaImage = (ImageView) view.findViewById(R.id.chat_from_img_video);
                    holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                    holder.playIcon = (ImageView) view.findViewById(R.id.img_video);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.progressText = (TextView) view.findViewById(R.id.progress);
                    holder.fileSizeText = (TextView) view.findViewById(R.id.fileSize);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());
                if(!TextUtils.isEmpty(chatMessage.getImage()) && ( chatMessage.getImage().startsWith("http://") || chatMessage.getImage().startsWith("https://") || chatMessage.getImage().startsWith("file:") ))
                    ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getPictureOptions());
                else
                    ImageLoader.getInstance().displayImage("file:/"+chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getPictureOptions());

                // Video rows show the play icon on top of the thumbnail; it hides again only when
                // the same view is bound as a picture row.
                holder.playIcon.setVisibility(View.VISIBLE);

                //当聊天类型为群聊时，显示发送人的昵称
                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.VISIBLE);
                    String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId())) ;
                    holder.nameText.setText(name);
                } else {
                    holder.nameText.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

                // A size such as "3.2" is shown as "3.2M", and an empty size clears the text so a
                // recycled row loses the previous value.
                holder.fileSizeText.setText(!TextUtils.isEmpty(chatMessage.getFileSize())? chatMessage.getFileSize() + "M" : "");

                if (chatMessage.getRealImage().startsWith("http://") || chatMessage.getRealImage().startsWith("https://") || chatMessage.getRealImage().startsWith("HTTP://") || chatMessage.getRealImage().startsWith("HTTPS://")) {
                    holder.fileSizeText.setVisibility(View.VISIBLE);

                } else {
                    holder.fileSizeText.setVisibility(View.GONE);
                }

                // The received-video listener gets the size label as well as the play icon,
                // progress text and status icon, so tapping the thumbnail can update all of them.
                VideoClickListener videoClickListener = new VideoClickListener(chatMessage, holder.playIcon, holder.progressText, holder.statusIcon, holder.fileSizeText);
                holder.mediaImage.setClickable(true);
                holder.mediaImage.setFocusable(true);
                holder.mediaImage.setOnClickListener(videoClickListener);

                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        } else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                        intent.putExtra("user_name", messages.get(position).getMsgId());
                        intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                                : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                                : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                                : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                        intent.putExtra("remark_name", messages.get(position).getFriendMark());
                        intent.putExtra("head_img", messages.get(position).getHeadImg());
                        intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                        context.startActivity(intent);
                    }
                });

                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId()))); // 设置回调内容
                        }
                        return true;
                    }
                });

                holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });

            } else if(10  == itemViewType){
                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_send_img_video, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate2);
                    holder.mediaImage = (ImageView) view.findViewById(R.id.chat_send_img_video);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_send_name2);
                    holder.playIcon = (ImageView) view.findViewById(R.id.img_video);
                    holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                    holder.progressText = (TextView) view.findViewById(R.id.progress2);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                // Sent videos always show the play icon as well, on the same layout id that
                // picture rows hide.
                holder.playIcon.setVisibility(View.VISIBLE);

                //设置加载的进度条显示
                if (chatMessage.isSending()){
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendProgress.setVisibility(View.GONE);
                }
                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                if(!TextUtils.isEmpty(chatMessage.getImage()) && ( chatMessage.getImage().startsWith("http://") || chatMessage.getImage().startsWith("https://") || chatMessage.getImage().startsWith("file:") ))
                    ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getPictureOptions());
                else
                    ImageLoader.getInstance().displayImage("file:/"+chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getPictureOptions());

                final ImageView statusView = holder.statusIcon;
                final ProgressBar sendProgress = holder.sendProgress;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(chatMessage.getType() == 1){
                            ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                        }
                        if(chatMessage.getType() == 2){
                            ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                        }
                    }
                });

                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.GONE);

                    holder.nameText.setText(!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId());
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                // Sent video rows reload the user's avatar on every bind, without the tag check
                // that sent picture rows use.
                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

                // Null is passed for the size label because the sent video layout has no such
                // view.
                VideoClickListener videoClickListener = new VideoClickListener(chatMessage, holder.playIcon, holder.progressText, holder.statusIcon, null);
                holder.mediaImage.setClickable(true);
                holder.mediaImage.setFocusable(true);
                holder.mediaImage.setOnClickListener(videoClickListener);

                holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });

                holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
            } else if(11 == itemViewType){
                
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_from_voice, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                holder.receivedVoiceLayout = (RelativeLayout) view.findViewById(R.id.rl_received_voice);
                holder.mediaImage = (ImageView) view.findViewById(R.id.chat_from_voice);
                holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                // The duration label and the sized bubble are separate views: the label shows the
                // seconds, and the bubble's width is scaled from them.
                holder.voiceDurationText = (TextView) view.findViewById(R.id.recorder_time);
                holder.unreadIcon = (ImageView) view.findViewById(R.id.iv_unread_voice);
                holder.receiveVoiceLayout = (FrameLayout) view.findViewById(R.id.recorder_length_receive);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position-1>0) {
                if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            //当聊天类型为群聊时，显示发送人的昵称
            if (chatMessage.getType() == 2){
                holder.nameText.setVisibility(View.VISIBLE);
                String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                        : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                        : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId())) ;
                holder.nameText.setText(name);
            } else{
                holder.nameText.setVisibility(View.GONE);
            }
                ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

                //是否已读 显示点击状态
                if (chatMessage.isVoiceRead()){
                    // The unread dot shows until isVoiceRead turns true. It is set on every bind,
                    // so a reused row never carries another message's dot.
                    holder.unreadIcon.setVisibility(View.GONE);
                }else {
                    holder.unreadIcon.setVisibility(View.VISIBLE);
                }

                // The voice length in seconds is stored in the image field, so a value of "12"
                // shows "12s", and an empty value clears the label.
                holder.voiceDurationText.setText(TextUtils.isEmpty(chatMessage.getImage())? "" : chatMessage.getImage() + "s");

                // Built with the message and the unread icon. Sent rows pass null instead, since
                // they have no unread icon.
                VoiceClickListener voiceClickListener  = new VoiceClickListener(chatMessage, holder.unreadIcon);
                holder.receiveVoiceLayout.setClickable(true);
                holder.receiveVoiceLayout.setFocusable(true);

                holder.receiveVoiceLayout.setFocusableInTouchMode(true);
                holder.receiveVoiceLayout.setOnClickListener(voiceClickListener);

                // Worked example: with maxBubbleWidth 756, multiple is 756 / 60 = 12.6, and
                // minBubbleWidth 162 is the offset. A 10-second clip gets 10 × 12.6 + 162 = 288
                // px. Any clip of 35 seconds or more gets 35 × 12.6 + 162 = 603 px, so long
                // recordings never exceed that width.
                ViewGroup.LayoutParams params = holder.receiveVoiceLayout.getLayoutParams();
                float multiple = 1f;
                multiple = (maxBubbleWidth / 60f);
                float offset = minBubbleWidth;
                // Integer.valueOf parses the image field twice. An empty or non-numeric duration
                // throws here, after the listener has been set but before the width changes, and
                // the outer catch handles it.
                params.width = (int) ((Integer.valueOf(chatMessage.getImage()) > 35? 35f : Integer.valueOf(chatMessage.getImage())) * multiple + offset);
                holder.receiveVoiceLayout.setLayoutParams(params);

                holder.receiveVoiceLayout.setLongClickable(true);
                holder.receiveVoiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });

                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        }else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                        intent.putExtra("user_name", messages.get(position).getMsgId());

                        intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                                : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                                : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                                : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                        intent.putExtra("remark_name", messages.get(position).getFriendMark());
                        intent.putExtra("head_img", messages.get(position).getHeadImg());
                        intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                        context.startActivity(intent);
                    }
                });

                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                    (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                            (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                    chatMessage.getMsgId()))); // 设置回调内容
                        }
                        return true;
                    }
                });
            } else if(12 == itemViewType){

            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_send_voice, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate2);
                holder.mediaImage = (ImageView) view.findViewById(R.id.chat_send_img_video1);
                holder.nameText = (TextView) view.findViewById(R.id.chat_send_name2);
                holder.voiceDurationText = (TextView) view.findViewById(R.id.recorder_time1);
                holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                holder.voiceMsgLayout = (RelativeLayout)view.findViewById(R.id.voice_msg);
                holder.sendVoiceLayout = (FrameLayout) view.findViewById(R.id.recorder_length_send);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position-1>0) {
                if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            // Sent voice rows pass null for the unread view, since that layout has none to update.
            VoiceClickListener voiceClickListener = new VoiceClickListener(chatMessage, null);
            holder.sendVoiceLayout.setClickable(true);
            holder.sendVoiceLayout.setFocusable(true);

            holder.sendVoiceLayout.setFocusableInTouchMode(true);
            holder.sendVoiceLayout.setOnClickListener(voiceClickListener);

            ViewGroup.LayoutParams params = holder.sendVoiceLayout.getLayoutParams();
            float multiple = 1f;
            multiple = (maxBubbleWidth / 60f);
            float offset = minBubbleWidth;
            // Uses the same width formula and 35-second cap as received voice rows, so a clip gets
            // the same bubble length in both directions.
            params.width = (int) ((Integer.valueOf(chatMessage.getImage()) > 35? 35f : Integer.valueOf(chatMessage.getImage())) * multiple + offset);
            holder.sendVoiceLayout.setLayoutParams(params);

            holder.sendVoiceLayout.setLongClickable(true);
            holder.sendVoiceLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            if (chatMessage.getType() == 2){
                holder.nameText.setVisibility(View.GONE);

                holder.nameText.setText(!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId());
            } else{
                holder.nameText.setVisibility(View.GONE);
            }
            //设置加载的进度条显示
            if (chatMessage.isSending()){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else {
                holder.sendProgress.setVisibility(View.GONE);
            }
            //如果消息发送状态为true，隐藏失败图标
            if (chatMessage.isMsgSendStatus()){
                holder.statusIcon.setVisibility(View.GONE);
            } else{
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            final ImageView statusView = holder.statusIcon;
            final ProgressBar sendProgress = holder.sendProgress;
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatMessage.getType() == 1){
                        ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                    }
                    if(chatMessage.getType() == 2){
                        ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                    }
                }
            });

                ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

            // The duration label is filled after the sizing above, so an unparsable duration ends
            // the bind before this label is set.
            holder.voiceDurationText.setText(TextUtils.isEmpty(chatMessage.getImage())? "" : chatMessage.getImage() + "s");

            holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                }
            });
        } else if(13 == itemViewType){
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_revocation_msg_tip2, parent, false);
                holder.tipText = (TextView) view.findViewById(R.id.tip);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Types 13 to 16 all reuse one tip layout and show only the message text, with no date
            // header, avatar or listeners.
            holder.tipText.setText(chatMessage.getMessage());
        } else if(14 == itemViewType){

            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_revocation_msg_tip2, parent, false);
                holder.tipText = (TextView) view.findViewById(R.id.tip);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
                // Same layout and handling as type 13. The separate type number only makes the
                // list keep a separate recycle pool for these rows.
                holder.tipText.setText(chatMessage.getMessage());
            } else if(15 == itemViewType){
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_revocation_msg_tip2, parent, false);
                holder.tipText = (TextView) view.findViewById(R.id.tip);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Same single-text tip handling; this row differs from its neighbours only in the flag
            // that selected it.
            holder.tipText.setText(chatMessage.getMessage());
        }else if (16 == itemViewType){
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_revocation_msg_tip2, parent, false);
                holder.tipText = (TextView) view.findViewById(R.id.tip);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Same single-text tip handling, reached when isNoticeMsg is true and no earlier flag
            // in the chain was.
            holder.tipText.setText(chatMessage.getMessage());
        } else if (18 == itemViewType){

            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_from_img_emotion, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.chat_from_createDate);
                // The emotion layout reuses the picture layout's view ids for the image, play
                // icon, status icon and progress text.
                holder.mediaImage = (ImageView) view.findViewById(R.id.chat_from_img_video);
                holder.fromAvatar = (ImageView) view.findViewById(R.id.chat_from_icon);
                holder.nameText = (TextView) view.findViewById(R.id.chat_from_name);
                holder.playIcon = (ImageView) view.findViewById(R.id.img_video);
                holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                holder.progressText = (TextView) view.findViewById(R.id.progress);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position-1>0) {
                if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

                // Only the part after the last slash is checked for ".gif" or ".GIF". For example,
                // "a/b/x.gif" checks "x.gif", and a value with no slash is checked whole. Matching
                // images go through Glide with a placeholder, a fixed 110 × 110 size and a
                // one-tenth thumbnail; all other images go through Universal Image Loader.
                if (chatMessage.getImage().substring(chatMessage.getImage().lastIndexOf("/") + 1).contains(".gif") || chatMessage.getImage().substring(chatMessage.getImage().lastIndexOf("/") + 1).contains(".GIF") ) {
                    Glide.with(YjbApplication.getInstance()).load(chatMessage.getImage())
                            .placeholder(R.drawable.loading_pic2)
                            .override(110, 110)
                            .thumbnail(0.1f)
                            .into(holder.mediaImage);
                }else{
                    // Non-GIF emotions load with the avatar display options, not the picture
                    // options used by photo rows.
                    ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getAvatarOptions());
                }

                // The play icon is hidden because emotions use the picture layout pattern but
                // never play.
                holder.playIcon.setVisibility(View.GONE);

                //当聊天类型为群聊时，显示发送人的昵称
                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.VISIBLE);
                    String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                            : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                            : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId())) ;
                    holder.nameText.setText(name);
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                // The sender's avatar comes from the message's head image URL, as in the other
                // incoming rows.
                ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

                holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        if (messages.get(position).getType() == 2){
                            intent.putExtra("friend_id", messages.get(position).getFrom());
                        }else {
                            intent.putExtra("friend_id", messages.get(position).getFrouserid());
                        }
                        intent.putExtra("user_name", messages.get(position).getMsgId());
                        intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                                : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                                : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                                : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                        intent.putExtra("remark_name", messages.get(position).getFriendMark());
                        intent.putExtra("head_img", messages.get(position).getHeadImg());
                        intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                        context.startActivity(intent);
                    }
                });

                holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                    (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                            (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                    chatMessage.getMsgId()))); // 设置回调内容
                        }
                        return true;
                    }
                });
            holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View view) {
                    return false;
               }
            });

        } else if(17 == itemViewType){
                ViewHolder holder = null;
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.item_send_img_emotion, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.chat_send_createDate2);
                    holder.mediaImage = (ImageView) view.findViewById(R.id.chat_send_img_video);
                    holder.nameText = (TextView) view.findViewById(R.id.chat_send_name2);
                    holder.playIcon = (ImageView) view.findViewById(R.id.img_video);
                    holder.sendAvatar = (ImageView) view.findViewById(R.id.chat_send_icon);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.progress);
                    view.setTag(holder);
                }else {
                    holder = (ViewHolder) view.getTag();
                }

                Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                if (position-1>0) {
                    if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                        holder.dateText.setVisibility(View.GONE);
                    }else {
                        holder.dateText.setVisibility(View.VISIBLE);
                    }
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                holder.dateText.setText(chatMessage.getShowTimeStr());

                holder.playIcon.setVisibility(View.GONE);

                //设置加载的进度条显示
                if (chatMessage.isSending()){
                    holder.sendProgress.setVisibility(View.VISIBLE);
                }else {
                    holder.sendProgress.setVisibility(View.GONE);
                }
                //如果消息发送状态为true，隐藏失败图标
                if (chatMessage.isMsgSendStatus()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else{
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

                // Sent emotions use the same GIF test and Glide settings as received ones, so an
                // emotion looks the same on both sides.
                if (chatMessage.getImage().substring(chatMessage.getImage().lastIndexOf("/") + 1).contains(".gif") || chatMessage.getImage().substring(chatMessage.getImage().lastIndexOf("/") + 1).contains(".GIF") ) {
                    Glide.with(YjbApplication.getInstance()).load(chatMessage.getImage())
                            .placeholder(R.drawable.loading_pic2)
                            .override(110, 110)
                            .thumbnail(0.1f)
                            .into(holder.mediaImage);
                }else{
                    ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.mediaImage, ImageLoaderUtils.getAvatarOptions());
                }

                if (chatMessage.getType() == 2){
                    holder.nameText.setVisibility(View.GONE);

                    holder.nameText.setText(!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId());
                } else{
                    holder.nameText.setVisibility(View.GONE);
                }
                String oldUrl = (String)holder.sendAvatar.getTag();
                if ( (oldUrl == null) || ( !TextUtils.isEmpty(oldUrl) && !oldUrl.equals(YjbApplication.getInstance().getSpUtil().getHeadImageUrl()) ) ){
                    holder.sendAvatar.setTag(YjbApplication.getInstance().getSpUtil().getHeadImageUrl());
                    ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());
                }

                final ImageView statusView = holder.statusIcon;
                final ProgressBar sendProgress = holder.sendProgress;
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(chatMessage.getType() == 1){
                            ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                        }
                        if(chatMessage.getType() == 2){
                            ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                        }
                    }
                });

                holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });
                holder.mediaImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return false;
                    }
                });
            } else if (19 == itemViewType) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                // The transfer layout has its own ids; the transfer note is held in redPacketText,
                // and the amount in moneyText.
                view = inflater.inflate(R.layout.item_from_transfer, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.item_from_transfer_date);
                holder.fromAvatar = (ImageView) view.findViewById(R.id.item_from_transfer_head);
                holder.redPacketText = (TextView) view.findViewById(R.id.tv_item_from_transfer_content);
                holder.moneyText = (TextView) view.findViewById(R.id.item_from_transfer_money);
                holder.transferFromIcon = (ImageView)view.findViewById(R.id.transfer_from);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position - 1 > 0) {
                if (position%5!=0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            // Opens the received-transfer detail screen with the amount from the image field, the
            // sender's name and the message time.
            holder.transferFromIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(logTag,"转账。。。。");
                    Intent intent = new Intent(context, TransMoneyReceiveDoneDetailAc.class);
                    intent.putExtra("money",chatMessage.getImage());
                    // The account name here skips the group nickname, falling back from friend
                    // mark to nickname to message id.
                    intent.putExtra("account",!TextUtils.isEmpty(chatMessage.getFriendMark())?chatMessage.getFriendMark():(!TextUtils.isEmpty(chatMessage.getNickname())?chatMessage.getNickname():chatMessage.getMsgId()));
                    // The time is sent as epoch milliseconds parsed from the date string, the same
                    // value the date header compares.
                    intent.putExtra("time",Long.valueOf(dateToStamp(chatMessage.getDateStr())));
                    context.startActivity(intent);
                }
            });



            // Returns false so the list's own long-press handling still receives long presses on
            // the transfer icon.
            holder.transferFromIcon.setLongClickable(true);
            holder.transferFromIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChattingOtherInfo.class);
                    if (messages.get(position).getType() == 2){
                        intent.putExtra("friend_id", messages.get(position).getFrom());
                    }else {
                        intent.putExtra("friend_id", messages.get(position).getFrouserid());
                    }
                    intent.putExtra("user_name", messages.get(position).getMsgId());

                    intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                            : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                            : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                            : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                    intent.putExtra("remark_name", messages.get(position).getFriendMark());
                    intent.putExtra("head_img", messages.get(position).getHeadImg());
                    intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                    context.startActivity(intent);
                }
            });

            holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                        (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                chatMessage.getMsgId()))); // 设置回调内容
                    }
                    return true;
                }
            });

            // The transfer layout's name view is never looked up in this branch, so nameText stays
            // null on holders made here, and this guard skips the label.
            if (chatMessage.getType() == 2 && holder.nameText != null) {
                holder.nameText.setVisibility(View.VISIBLE);
                String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                        : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                        : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() : chatMessage.getMsgId()));

                holder.nameText.setText(name);
            }
            ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

            holder.redPacketText.setText(messages.get(position).getMessage());
            // The amount is stored in the image field and shown with the ¥ sign in front, so
            // "50.00" shows as "¥50.00".
            holder.moneyText.setText("¥" + messages.get(position).getImage());

        }else if (20 == itemViewType){
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                Logger.log(logTag,"s发送转账消息 send.......");
                // The sent transfer layout keeps its icon in sendRedPacketIcon, and its own status
                // and progress views.
                view = inflater.inflate(R.layout.item_send_transfer, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.item_send_transfer_date);
                holder.sendAvatar = (ImageView) view.findViewById(R.id.item_send_transfer_head);
                holder.redPacketText = (TextView) view.findViewById(R.id.tv_item_send_transfer);
                holder.moneyText = (TextView) view.findViewById(R.id.item_send_transfer_money);
                holder.sendRedPacketIcon = (ImageView) view.findViewById(R.id.transfer_send);
                holder.statusIcon = (ImageView) view.findViewById(R.id.item_send_transfer_staus);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.item_send_transfer_progress);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position - 1 > 0) {
                if (position%5!=0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());
            // The amount is set before any listener, with the same ¥ prefix used on received
            // transfers.
            holder.moneyText.setText("¥" + chatMessage.getImage());

                holder.sendRedPacketIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log(logTag,"发送转账");
                        Intent intent = new Intent(context, TransMoneySendDoneDetailAc.class);
                        intent.putExtra("money",chatMessage.getImage());
                        // For sent transfers the account shown on the detail screen comes from
                        // getRealImage, not from the name fields.
                        intent.putExtra("account",chatMessage.getRealImage());
                        intent.putExtra("time",Long.valueOf(dateToStamp(chatMessage.getDateStr())));
                        context.startActivity(intent);
                    }
                });

            holder.sendRedPacketIcon.setLongClickable(true);
            holder.sendRedPacketIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                }
            });


            if (chatMessage.getType() == 2 && holder.nameText != null){
                holder.nameText.setVisibility(View.GONE);

                // Same name rule as on sent red packets. nameText is never looked up for this
                // layout, so the null guard skips the block on holders made here.
                String name = !TextUtils.isEmpty(!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                        : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname()
                        : (!TextUtils.isEmpty(chatMessage.getMsgId()) ? chatMessage.getMsgId() : ""));
                holder.nameText.setText(name);
            }
            ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

            // The transfer note is read from the message text.
            holder.redPacketText.setText(messages.get(position).getMessage());

            //设置加载的进度条显示
            if (chatMessage.isSending()){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else {
                holder.sendProgress.setVisibility(View.GONE);
            }
            //如果消息发送状态为true，隐藏失败图标
            if (chatMessage.isMsgSendStatus()){
                holder.statusIcon.setVisibility(View.GONE);
            } else{
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            final ImageView statusView = holder.statusIcon;
            final ProgressBar sendProgress = holder.sendProgress;
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatMessage.getType() == 1){
                        ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                    }
                    if(chatMessage.getType() == 2){
                        ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                    }
                }
            });

        } else if (21 == itemViewType){
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                Logger.log(logTag,"s发送名片消息 send....3333333333...");
                view = inflater.inflate(R.layout.item_send_recom, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.send_recom_createDate);
                holder.sendAvatar = (ImageView) view.findViewById(R.id.send_recom_head);
                holder.sendRecomLayout = (LinearLayout) view.findViewById(R.id.lin_send_recom);
                // For contact cards sendRedPacketIcon holds the shared friend's avatar, and
                // nameText holds that friend's nickname rather than the sender's name.
                holder.sendRedPacketIcon = (ImageView) view.findViewById(R.id.send_recom_friend_head);
                holder.statusIcon = (ImageView) view.findViewById(R.id.send_recom_staus);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.send_recom_progress);
                holder.nameText = (TextView) view.findViewById(R.id.send_recom_friend_nick);
                holder.recomUsernameText = (TextView) view.findViewById(R.id.send_recom_friend_username);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position - 1 > 0) {
                if (position%5!=0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }

            holder.dateText.setText(chatMessage.getShowTimeStr());

            holder.sendRecomLayout.setClickable(true);
            // The card's fields are reused for the shared contact: getTitle is the friend id and
            // getUrlBlog the user name. getRealImage is the nickname, and getImage the head image.
            holder.sendRecomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(logTag,"发送名片分享");
                    Intent intent = new Intent(context,ChattingOtherInfo.class);
                    intent.putExtra("friend_id",chatMessage.getTitle());
                    intent.putExtra("user_name",chatMessage.getUrlBlog());
                    // The shown name is the nickname when it is non-empty, and the user name
                    // otherwise.
                    intent.putExtra("user_name_show",!TextUtils.isEmpty(chatMessage.getRealImage())? chatMessage.getRealImage():chatMessage.getUrlBlog());
                    intent.putExtra("head_img",chatMessage.getImage());
                    intent.putExtra("friend_nick",chatMessage.getRealImage());
                    context.startActivity(intent);
                }
            });

            holder.sendRecomLayout.setLongClickable(true);
            holder.sendRecomLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                }
            });


            // Only group chats run this block. Its result is overwritten below by the card's
            // nickname, so the label shows the shared contact either way.
            if (chatMessage.getType() == 2){
                holder.nameText.setVisibility(View.GONE);

                String name = !TextUtils.isEmpty(!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                        : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname()
                        : (!TextUtils.isEmpty(chatMessage.getMsgId()) ? chatMessage.getMsgId() : ""));
                holder.nameText.setText(name);
            }
            ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

            //设置加载的进度条显示
            if (chatMessage.isSending()){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else {
                holder.sendProgress.setVisibility(View.GONE);
            }
            //如果消息发送状态为true，隐藏失败图标
            if (chatMessage.isMsgSendStatus()){
                holder.statusIcon.setVisibility(View.GONE);
            } else{
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            final ImageView statusView = holder.statusIcon;
            final ProgressBar sendProgress = holder.sendProgress;
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatMessage.getType() == 1){
                        ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                    }
                    if(chatMessage.getType() == 2){
                        ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.sendRedPacketIcon, ImageLoaderUtils.getAvatarOptions());
            holder.recomUsernameText.setText(!TextUtils.isEmpty(chatMessage.getUrlBlog())? chatMessage.getUrlBlog() : "");
            // Set after the group block, so in every chat type the label ends up showing the
            // shared contact's nickname from getRealImage.
            holder.nameText.setText(chatMessage.getRealImage());

        } else if (22 == itemViewType){
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                Logger.log(logTag, "s接收名片消息 send1111111111111.......");
                view = inflater.inflate(R.layout.item_from_recom, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.from_recom_createDate);
                // In the received card layout, sendAvatar holds the sender's avatar, and
                // sendRedPacketIcon the shared contact's avatar.
                holder.sendAvatar = (ImageView) view.findViewById(R.id.from_recom_head);
                holder.sendRedPacketIcon = (ImageView) view.findViewById(R.id.from_recom_friend_head);
                holder.fromRecomLayout = (LinearLayout) view.findViewById(R.id.lin_from_recom);
                holder.nameText = (TextView) view.findViewById(R.id.from_recom_friend_nick);
                holder.recomUsernameText = (TextView) view.findViewById(R.id.from_recom_friend_username);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position - 1 > 0) {
                if (position % 5 != 0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            holder.fromRecomLayout.setClickable(true);
            holder.fromRecomLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(logTag, "发送名片分享");
                    Intent intent = new Intent(context, ChattingOtherInfo.class);
                    intent.putExtra("friend_id", chatMessage.getTitle());
                    intent.putExtra("user_name", chatMessage.getUrlBlog());
                    intent.putExtra("user_name_show", !TextUtils.isEmpty(chatMessage.getRealImage()) ? chatMessage.getRealImage() : chatMessage.getUrlBlog());
                    intent.putExtra("head_img", chatMessage.getImage());
                    intent.putExtra("friend_nick", chatMessage.getRealImage());
                    context.startActivity(intent);
                }
            });

            holder.fromRecomLayout.setLongClickable(true);
            holder.fromRecomLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                }
            });


            if (chatMessage.getType() == 2) {
                holder.nameText.setVisibility(View.GONE);

                String name = !TextUtils.isEmpty(!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName : chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                        : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname()
                        : (!TextUtils.isEmpty(chatMessage.getMsgId()) ? chatMessage.getMsgId() : ""));
                holder.nameText.setText(name);
            }
            // A received card shows the sender's head image from the message, while a sent card
            // shows the user's own stored avatar.
            ImageLoader.getInstance().displayImage(chatMessage.getHeadImg(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());
            ImageLoader.getInstance().displayImage(chatMessage.getImage(), holder.sendRedPacketIcon, ImageLoaderUtils.getAvatarOptions());

            holder.recomUsernameText.setText(!TextUtils.isEmpty(chatMessage.getUrlBlog()) ? chatMessage.getUrlBlog() : "");
            holder.nameText.setText(chatMessage.getRealImage());

        } else if (23 == itemViewType){
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_from_music, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.from_music_createDate);

                holder.fromAvatar = (ImageView) view.findViewById(R.id.from_music_head);
                holder.nameText = (TextView) view.findViewById(R.id.from_music_username);
                holder.musicNameText = (TextView) view.findViewById(R.id.from_music_name);

                holder.musicDownloadText = (TextView) view.findViewById(R.id.from_music_download);
                holder.statusIcon = (ImageView) view.findViewById(R.id.send_staus);
                holder.progressText = (TextView) view.findViewById(R.id.progress);
                holder.fileSizeText = (TextView) view.findViewById(R.id.from_music_kb);
                holder.fromMusicLayout = (LinearLayout) view.findViewById(R.id.lin_from_music);


                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position-1>0) {
                if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            // The track name is the message text after its first 8 characters. A message of
            // exactly 8 characters shows an empty name, and a shorter one throws into the outer
            // catch.
            holder.musicNameText.setText(chatMessage.getMessage().substring(8));


            //当聊天类型为群聊时，显示发送人的昵称
            if (chatMessage.getType() == 2){
                holder.nameText.setVisibility(View.VISIBLE);
                String name = !TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark()
                        : (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName
                        : (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :  chatMessage.getMsgId())) ;
                holder.nameText.setText(name);
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

            // The size is shown with an "M" suffix, or cleared when empty.
            holder.fileSizeText.setText(!TextUtils.isEmpty(chatMessage.getFileSize()) ? chatMessage.getFileSize() + "M" : "");

            Logger.log(logTag,"=================------------"+chatMessage.getImage());
            // The image field holds the local file path once a download has finished. The download
            // label shows only when that path is empty and a remote audio address exists, so it
            // hides after a finished download is saved.
            if (TextUtils.isEmpty(chatMessage.getImage()) && !TextUtils.isEmpty(chatMessage.audioAddr)){
               holder.musicDownloadText.setVisibility(View.VISIBLE);
            }else {
               holder.musicDownloadText.setVisibility(View.GONE);
            }


            holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChattingOtherInfo.class);
                    if (messages.get(position).getType() == 2){
                        intent.putExtra("friend_id", messages.get(position).getFrom());
                    }else {
                        intent.putExtra("friend_id", messages.get(position).getFrouserid());
                    }
                    intent.putExtra("user_name", messages.get(position).getMsgId());

                    intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                            : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                            : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                            : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                    intent.putExtra("remark_name", messages.get(position).getFriendMark());
                    intent.putExtra("head_img", messages.get(position).getHeadImg());
                    intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                    context.startActivity(intent);

                }
            });


            holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                        (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                chatMessage.getMsgId()))); // 设置回调内容
                    }
                    return true;
                }
            });

            holder.fromMusicLayout.setLongClickable(true);
            holder.fromMusicLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            // Captured as a final local so the download callbacks can write their progress into
            // this row's label.
            final TextView downloadView = holder.musicDownloadText;

            holder.fromMusicLayout.setClickable(true);
            holder.fromMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        Intent current = new Intent();

                        current.setAction(android.content.Intent.ACTION_VIEW);

                        if (!TextUtils.isEmpty(chatMessage.getImage())) {
                            current.setDataAndType(Uri.parse("file://" + chatMessage.getImage()), "audio/mp3");
                            context.startActivity(current);
                        } else {
                            downloadAudio(chatMessage.audioAddr, context, chatMessage,downloadView);
                        }

                }
            });

        } else if (24 == itemViewType){
            // Logs each bind of a sent music row, including the message's string form.
            Logger.log(logTag, "发送音频消息=====" + chatMessage);
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_send_music, parent, false);
                holder.dateText = (TextView) view.findViewById(R.id.send_music_createDate);

                holder.musicSendDownloadText = (TextView) view.findViewById(R.id.send_music_download);
                holder.sendMusicNameText = (TextView) view.findViewById(R.id.send_music_name);
                holder.fileSizeText = (TextView) view.findViewById(R.id.send_music_kb);

                holder.sendAvatar = (ImageView) view.findViewById(R.id.send_music_head);
                holder.statusIcon = (ImageView) view.findViewById(R.id.send_music_staus);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.send_music_progress);
                holder.sendMusicLayout = (LinearLayout)view.findViewById(R.id.lin_send_music);



                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position - 1 > 0) {
                if (position%5!=0 && (time - Long.valueOf(dateToStamp(messages.get(position - 1).getDateStr()))) / 60000 <= 1) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            // Same 8-character cut as received music rows, with the same failure into the outer
            // catch for shorter texts.
            holder.sendMusicNameText.setText(chatMessage.getMessage().substring(8));
            // Unlike the received row, the size is always given the "M" suffix, even when the size
            // value is empty.
            holder.fileSizeText.setText(chatMessage.getFileSize() + "M");
            //设置加载的进度条显示
            if (chatMessage.isSending()){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else {
                holder.sendProgress.setVisibility(View.GONE);
            }
            //如果消息发送状态为true，隐藏失败图标
            if (chatMessage.isMsgSendStatus()){
                holder.statusIcon.setVisibility(View.GONE);
            } else{
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

            // On sent music rows the download label depends only on whether a local path is
            // stored, not on audioAddr.
            if (!TextUtils.isEmpty(chatMessage.getImage())){
                holder.musicSendDownloadText.setVisibility(View.GONE);
            } else {
                holder.musicSendDownloadText.setVisibility(View.VISIBLE);
            }
            final ImageView statusView = holder.statusIcon;
            final ProgressBar sendProgress = holder.sendProgress;
            final TextView downloadView = holder.musicSendDownloadText;

            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatMessage.getType() == 1){
                        ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                    }
                    if(chatMessage.getType() == 2){
                        ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                    }
                }
            });


            holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                }
            });


            // The long-click handler set below returns false, so long presses on the music bubble
            // go on to the list's own handling.
            holder.sendMusicLayout.setLongClickable(true);

            holder.sendMusicLayout.setClickable(true);
            holder.sendMusicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(logTag,"chatMessage.getImage()=========="+chatMessage.getImage());
                    Logger.log(logTag,"chatMessage.mAudioAddr)=========="+chatMessage.audioAddr);
                    Intent current = new Intent();

                    current.setAction(android.content.Intent.ACTION_VIEW);
                    if (!TextUtils.isEmpty(chatMessage.getImage())) {
                        current.setDataAndType(Uri.parse("file://"+chatMessage.getImage()), "audio/mp3");
                        context.startActivity(current);
                    } else {
                        // Without a local path the tap starts a download from audioAddr, which
                        // saves the path and then opens the player.
                        downloadAudio(chatMessage.audioAddr, context, chatMessage,downloadView);
                    }
                }
            });

            holder.sendMusicLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

        }else if (25 == itemViewType){
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                // The claim layout supplies the date, avatar, name, number and reason views, and a
                // container that only gets a long-click handler.
                view = inflater.inflate(R.layout.item_from_claim, parent,false);
                holder.dateText = (TextView) view.findViewById(R.id.from_claim_createDate);
                holder.fromAvatar = (ImageView) view.findViewById(R.id.from_claim_head);
                holder.claimNumText = (TextView) view.findViewById(R.id.from_claim_num);
                holder.claimReasonText = (TextView) view.findViewById(R.id.from_claim_reason);
                holder.nameText = (TextView) view.findViewById(R.id.from_claim_name);
                holder.claimButton = (Button) view.findViewById(R.id.from_cliam_cancle);
                holder.claimButton = (Button) view.findViewById(R.id.from_cliam_send);
                holder.fromClaimLayout = (LinearLayout) view.findViewById(R.id.lin_from_claim);

                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position-1>0) {
                if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());
            // Returns false so long presses on the claim container are not consumed here.
            holder.fromClaimLayout.setLongClickable(true);
            holder.fromClaimLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            // Same profile-opening handler as on the other incoming rows, reading the message at
            // this position when tapped.
            holder.fromAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChattingOtherInfo.class);
                    if (messages.get(position).getType() == 2){
                        intent.putExtra("friend_id", messages.get(position).getFrom());
                    }else {
                        intent.putExtra("friend_id", messages.get(position).getFrouserid());
                    }
                    intent.putExtra("user_name", messages.get(position).getMsgId());

                    intent.putExtra("user_name_show", !TextUtils.isEmpty(messages.get(position).getFriendMark())? messages.get(position).getFriendMark()
                            : (!TextUtils.isEmpty(messages.get(position).groupNickName) ? messages.get(position).groupNickName
                            : (!TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname()
                            : (!TextUtils.isEmpty(messages.get(position).getMsgId()) ? messages.get(position).getMsgId() : ""))));

                    intent.putExtra("remark_name", messages.get(position).getFriendMark());
                    intent.putExtra("head_img", messages.get(position).getHeadImg());
                    intent.putExtra("friend_nick", !TextUtils.isEmpty(messages.get(position).getNickname()) ? messages.get(position).getNickname() : "");
                    context.startActivity(intent);

                }
            });


            holder.fromAvatar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onNameLongPress(!TextUtils.isEmpty(chatMessage.getFriendMark()) ? chatMessage.getFriendMark() :
                                (!TextUtils.isEmpty(chatMessage.groupNickName) ? chatMessage.groupNickName :
                                        (!TextUtils.isEmpty(chatMessage.getNickname()) ? chatMessage.getNickname() :
                                                chatMessage.getMsgId()))); // 设置回调内容
                    }
                    return true;
                }
            });

            // The sender's avatar is loaded last, after all handlers are in place.
            ImageLoader.getInstance().displayImage(messages.get(position).getHeadImg(), holder.fromAvatar, ImageLoaderUtils.getAvatarOptions());

        } else if (26 == itemViewType){
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_send_claim, parent,false);
                holder.dateText = (TextView) view.findViewById(R.id.send_claim_createDate);
                holder.sendAvatar = (ImageView) view.findViewById(R.id.send_claim_head);
                holder.claimNumText = (TextView) view.findViewById(R.id.send_claim_num);
                holder.claimReasonText = (TextView) view.findViewById(R.id.send_claim_reason);
                holder.nameText = (TextView) view.findViewById(R.id.claim_send_name);
                holder.sendRedPacketIcon = (ImageView) view.findViewById(R.id.send_red_pkg);
                holder.statusIcon = (ImageView) view.findViewById(R.id.send_claim_staus);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.send_claim_progress);
                holder.sendClaimLayout = (LinearLayout) view.findViewById(R.id.lin_send_claim);

                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }

            Long time = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
            if (position-1>0) {
                if (position%5!=0 && (time-Long.valueOf(dateToStamp(messages.get(position-1).getDateStr())))/60000<=1) {
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    holder.dateText.setVisibility(View.VISIBLE);
                }
            }else {
                holder.dateText.setVisibility(View.VISIBLE);
            }
            holder.dateText.setText(chatMessage.getShowTimeStr());

            // Returns false so the list's own long-press handling still sees long presses on the
            // claim container.
            holder.sendClaimLayout.setLongClickable(true);
            holder.sendClaimLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });

            holder.sendAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                }
            });



            ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImageUrl(), holder.sendAvatar, ImageLoaderUtils.getAvatarOptions());

            //设置加载的进度条显示
            if (chatMessage.isSending()){
                holder.sendProgress.setVisibility(View.VISIBLE);
            }else {
                holder.sendProgress.setVisibility(View.GONE);
            }
            //如果消息发送状态为true，隐藏失败图标
            if (chatMessage.isMsgSendStatus()){
                holder.statusIcon.setVisibility(View.GONE);
            } else{
                holder.statusIcon.setVisibility(View.VISIBLE);
            }

            final ImageView statusView = holder.statusIcon;
            final ProgressBar sendProgress = holder.sendProgress;
            // Same resend rule as the other outgoing rows: chat type 1 uses ChattingActivity and
            // chat type 2 uses ChattingActivity2.
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(chatMessage.getType() == 1){
                        ResendMsgUtils.resendMessage(context, statusView, chatMessage, (ChattingActivity) context, null, sendProgress);
                    }
                    if(chatMessage.getType() == 2){
                        ResendMsgUtils.resendMessage(context,statusView, chatMessage, (ChattingActivity2) context, null, sendProgress);
                    }
                }
            });

        }else if(27 == itemViewType){
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_transaction_msg, parent, false);
                holder.tipText = (TextView) view.findViewById(R.id.tip);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // Type 27, for message type "29", shows only the message text in the transaction tip
            // layout.
            holder.tipText.setText(chatMessage.getMessage());
        }

        }catch(Exception e) {
            // Any exception while binding a row is logged here, and the method returns the row
            // view as far as it got, or an empty view if none exists. Examples are an unparsable
            // date, a non-numeric voice length or a message too short to cut.
            e.printStackTrace();
            Logger.log("数据适配器chatMessage---->", e.toString());
            // The list view receives the partly bound row rather than an exception, so one bad
            // message never stops the list from drawing.
            return view != null ? view : new View(context);
        }

        // Returns the row the matching branch inflated or reused and then filled.
        return view;
    }

    /**
     * Parses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone, and returns the
     * epoch milliseconds as a decimal string that callers wrap in Long.valueOf. A new
     * SimpleDateFormat is made on each call, so no formatter instance is shared between calls.
     */
    public String dateToStamp(String dateStr) {
        String stamp;
        try {
            stamp = String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr).getTime());
        } catch (Exception e) {
            Logger.log(logTag, "----dateToStamp----" + e.toString());
            // Any parse failure, including a null input, is logged and gives null, which makes the
            // caller's Long.valueOf throw.
            stamp = null;
        }
        return stamp;
    }

    /**
     * Shows the "message" field of the JSON result as a short toast, then dismisses the dialog.
     * Any exception from the lookup or the dismiss is swallowed, and because the toast is shown
     * first, it still appears when the dismiss fails.
     */
    @Override
    public void onSuccess(String result) {
        try {
            Toast.makeText(context, JsonHelper.getString(result, "message"), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Handles an error result the same way as onSuccess: the toast shows the result's "message"
     * field, the dialog is dismissed, and any exception is dropped.
     */
    @Override
    public void onError(String result) {
        try {
            Toast.makeText(context, JsonHelper.getString(result, "message"), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    // 把文本里的网址换成可点击的链接
    private void linkifyUrls(TextView textView) {
        // Setting the movement method first lets the text view deliver taps to clickable spans,
        // and makes the view keep its text in spannable form, which the instanceof test below
        // relies on.
        try {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            // Text that is not Spannable, and spannable text with no URLSpan, are left unchanged.
            // This method adds no link spans of its own; it only builds on URLSpans already in the
            // text.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable spannable = (Spannable) textView.getText();
                URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
                if (urls.length != 0) {
                    // The builder copies the text together with its existing spans, so the
                    // original URLSpans and any other spans stay in place, and the new click spans
                    // are added on top.
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    for (URLSpan url : urls) {
                        String urlStr = url.getURL();
                        if (urlStr.contains("http://") || urlStr.contains("https://") || urlStr.contains("HTTP://") || urlStr.contains("HTTPS://")) {
                            style.setSpan(new UrlClickSpan(context, urlStr), spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // The builder replaces the view's text only when at least one URLSpan was
                    // found; otherwise the text set earlier stays as it was.
                    textView.setText(style);
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    // 下载音频到本地，保存地址后播放
    private void downloadAudio(String url, final Context ctx, final ChatMessage chatMessage, final TextView downloadView) {
        try {
            // Files go to a YJB folder on external storage when it is mounted, and under the app's
            // private files directory otherwise.
            String dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB"
                    : YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
            // The request is tagged with the calling context. The file is saved in the audiodown
            // subfolder under the name after the URL's last slash, so ".../a/song.mp3" is saved as
            // "song.mp3". A null URL throws here, and the outer catch logs it.
            OkHttpUtils.get().url(url).tag(ctx).build()
                    .execute(new FileCallBack(dir + "/audiodown", url.substring(url.lastIndexOf("/") + 1)) {
                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    try {
                        if (downloadView != null) {
                            // progress runs from 0 to 1, so 0.456 shows as 45% after the int cast.
                            // The label is the one captured from the row when it was tapped.
                            downloadView.setText("下载中" + (int) (100 * progress) + "%");
                        }
                        Logger.log(logTag, "total :" + total);
                        Logger.log(logTag, "inProgress :" + (int) (100 * progress));
                    } catch (Exception e) {
                        Logger.log(logTag, "onError :" + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed download logs the error and marks the label as failed. The message
                    // keeps its empty path, so the next tap tries again.
                    Logger.log(logTag, "onError :" + e.getMessage());
                    if (downloadView != null) {
                        downloadView.setText("下载失败");
                    }
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        if (downloadView != null) {
                            downloadView.setText("下载完成");
                        }
                        Logger.log(logTag, "onResponse :音频" + file.getAbsolutePath());
                        // The message DAO is created lazily, from the stored user id, when the
                        // application does not hold one yet.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                    YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        // Storing the local path in the image field and saving it means later
                        // binds hide the download label, and later taps play the file directly
                        // instead of downloading it again.
                        chatMessage.setImage(file.getAbsolutePath());
                        // The player opens only when the database update reports success. Because
                        // the path was just set, the file URI branch is taken unless the saved
                        // path is empty.
                        if (YjbApplication.messageDao.updateMessage(chatMessage)) {
                            Logger.log(logTag, "修改消息的地址為本地地址");
                            Intent current = new Intent();
                            current.setAction(android.content.Intent.ACTION_VIEW);
                            current.setDataAndType(!TextUtils.isEmpty(chatMessage.getImage()) ? Uri.parse("file://" + chatMessage.getImage())
                                    : Uri.parse(chatMessage.audioAddr), "audio/mp3");
                            ctx.startActivity(current);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, "onResponse :" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, e.toString());
        }
    }

    
    /**
     * One holder class serves all 28 layouts. Each branch fills only the fields its layout has and
     * leaves the rest null, so a field should only be read in the branch that sets it. Some fields
     * hold views whose use differs by branch: sendRedPacketIcon also holds the sent transfer icon
     * and the contact-card avatar, and redPacketText also holds the transfer note.
     */
    static class ViewHolder {

        public TextView dateText;

        public TextView nameText;

        public TextView bodyText;

        public ImageView mediaImage;
        
        public ImageView playIcon;
        
        public TextView progressText;

        public ImageView sendAvatar;

        public ImageView fromAvatar;

        public ImageView statusIcon;

        public ProgressBar sendProgress;

        public ImageView shareIcon;

        public ImageView unreadIcon;


        public TextView voiceDurationText;

        private LinearLayout chatGravityLayout;


        private FrameLayout receiveVoiceLayout;

        private FrameLayout sendVoiceLayout;

        private TextView tipText;

        //红包
        public ImageView receiveRedPacketIcon;
        public ImageView sendRedPacketIcon;
        public TextView redPacketText;

        private LinearLayout fromShareLayout;

        public RelativeLayout voiceMsgLayout;

        private TextView shareTitleText;

        private LinearLayout sendShareLayout;

        public RelativeLayout receivedVoiceLayout;

        public TextView fileSizeText;


        public TextView moneyText;

        public ImageView transferFromIcon;


        //推荐好友
        public TextView recomUsernameText;
        public LinearLayout sendRecomLayout;
        public LinearLayout fromRecomLayout;
        private Button claimActionButton,claimButton;
        private TextView claimNumText,claimReasonText;
        private LinearLayout fromClaimLayout,sendClaimLayout;

        public LinearLayout fromMusicLayout; public LinearLayout sendMusicLayout;
        public TextView musicNameText;public TextView sendMusicNameText;public TextView musicSendDownloadText; public TextView musicDownloadText;
    }
}
