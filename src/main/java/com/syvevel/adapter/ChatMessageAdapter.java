/*
 * Binds a list of chat messages to a ListView, choosing one of seven row layouts for each message:
 * incoming text, sent text, four image rows and a credit-summary card. getItemViewType picks the
 * layout from the message's flags, and getView inflates or reuses a row of that layout, fills it
 * and attaches the click handlers that open other screens. Each row decides whether to show its
 * timestamp by comparing its own time, parsed by dateToStamp, with the previous row's time.
 * Long-pressing a text row opens a copy dialog held in an adapter field, and the AddCollectionView
 * callbacks show a server message and dismiss that same dialog.
 */
package com.syvevel.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.async.MineInfoTask;
import com.syvevel.cardview.GetSearchContentAc;
import com.syvevel.cardview.mininfo.MininfoDetailAc;
import com.syvevel.cardview.mininfo.PublishAdvAc;
import com.syvevel.im.HeadImageShowerAcforPiccha;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the chat list's data source and as the AddCollectionView that receives onError and
 * onSuccess, and the dialog field links the two roles.
 */
public class ChatMessageAdapter extends BaseAdapter implements AddCollectionView {
    // 显示的数据集合
    private List<ChatMessage> items;

    private MineInfoTask helper;
    private String extraText;
    /**
     * The last sent message that opened the search screen, compared by identity in getView; it
     * holds only one message, so earlier ones are forgotten.
     */
    private ChatMessage searchedMessage;
    private SharePreferenceUtil spUtil;
    private TextView collectView;
    private TextView copyView;
    /**
     * The copy dialog from the most recent long press on any row; each long press replaces it, and
     * onError and onSuccess dismiss whichever dialog it holds at that moment.
     */
    private Dialog dialog;
    private String extraInfo;
    // 上下文
    private Context context;
    // LayoutInflater
    private LayoutInflater inflater;
    private static final String TAG = "ChatMessageAdapter";

    /**
     * Keeps the given list by reference, so the caller changes rows by editing that list and
     * notifying the adapter. The context is used for inflation, activities, toasts and the
     * clipboard, and it must be an Activity if picture rows can be tapped.
     */
    public ChatMessageAdapter(Context context, List<ChatMessage> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        spUtil = YjbApplication.getInstance().getSpUtil();
    }

    @Override
    public int getCount() {
        // The row count is the list's size at call time, so items must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes when rows are inserted or removed
        // above it.
        return position;
    }

    @Override

    public int getItemViewType(int position) {
        // The checks run in a fixed order and the first true flag wins, so a message flagged both
        // as an incoming card and as a picture captcha renders as type 0. A message with none of
        // these flags also falls through to 0 and is drawn as an incoming text row.
        int type = 0;
        ChatMessage chatMessage = items.get(position);
        if (chatMessage.isCardMsgComing()) {
            type = 0;
        } else if (chatMessage.isSendCardMsg()) {
            type = 1;
        } else if (chatMessage.isPicCaptchaComing()) {
            type = 2;
        } else if (chatMessage.isReffCodeComing()) {
            type = 3;
        } else if (chatMessage.isCheckRegister()) {
            type = 4;
        } else if (chatMessage.isCheckLogin()) {
            type = 5;
        } else if (chatMessage.isCheckMining()) {
            type = 6;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, which are 0 through 6.
        // ListView keeps a separate recycle pool for each type, and a type at or above this count
        // breaks view reuse.
        return 7;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception during binding is logged, and the method still returns convertView as it
        // stands at that point, so a failure after inflation leaves the row only partly filled.
        try {
            ChatMessage chatMessage = items.get(position);

            // ListView used this same type to choose convertView, so a recycled view comes from
            // the matching layout and its tag holds a ViewHolder filled for that layout.
            int type = getItemViewType(position);
            Logger.log(TAG, "----type----------------" + type);
            if (type == 0) {
                ViewHolder holder = null;
                // Inflation and the findViewById lookups happen only for a fresh row; a recycled
                // row carries its holder in the view tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.main_chat_from_msg, parent, false);

                    holder.createDate = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.content = (TextView) convertView.findViewById(R.id.chat_from_content);
                    holder.name = (TextView) convertView.findViewById(R.id.chat_from_name);
                    holder.fromIcon = (ImageView) convertView.findViewById(R.id.chat_from_icon);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Emoji codes in the message become image spans before the text is displayed.
                SpannableString spannableString = EmojiManager.getInstance().toSpannable(context, chatMessage.getMessage());
                holder.content.setText(spannableString);
                // Parses the row's date to epoch milliseconds. If dateToStamp returns null,
                // Long.valueOf throws and the outer catch stops binding this row. Rows 0 and 1
                // always show their date. From row 2 on, the date shows when the position is a
                // multiple of 5 or when the gap to the previous row, in whole minutes by integer
                // division, is more than 1. A gap of 119,999 ms gives 1 and hides the date at row
                // 7, a gap of 120,000 ms gives 2 and shows it, and row 10 shows its date whatever
                // the gap.
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }

                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }


                // The shown text comes from getShowTimeStr, not from the parsed stamp, and it is
                // set whether or not the date is visible.
                holder.createDate.setText(chatMessage.getShowTimeStr());


                // 显示群，设置发送者名称
                if (chatMessage.getType() == 2) {
                    holder.name.setVisibility(View.VISIBLE);
                    // The fallback order is friend mark, then nickname, then msgId; for example,
                    // an empty mark with nickname "A" shows "A".
                    String name = "";
                    //如果设置好友备注
                    if (!TextUtils.isEmpty(chatMessage.getFriendMark())) {
                        name = chatMessage.getFriendMark();
                    } else {
                        //如果设置好友名称
                        if (!TextUtils.isEmpty(chatMessage.getNickname())) {
                            name = chatMessage.getNickname();
                        } else {
                            name = chatMessage.getMsgId();
                        }
                    }
                    holder.name.setText(name);
                } else {
                    // Other message types hide the name, which also hides a name left visible on a
                    // row recycled from a type 2 message.
                    holder.name.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind, so a recycled row does not keep the
                // previous message's handler. It reads items.get(position) only when tapped, so it
                // uses whatever message sits at that index then.
                holder.fromIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        intent.putExtra("friend_id", items.get(position).getFrouserid());
                        Logger.log(TAG, "---friend_id=" + items.get(position).getFrouserid());
                        intent.putExtra("user_name", items.get(position).getMsgId());
                        Logger.log(TAG, "TAG user_name=" + items.get(position).getMsgId());
                        Logger.log(TAG, "TAG nick_name=" + items.get(position).getNickname());
                        Logger.log(TAG, "TAG friend_mark=" + items.get(position).getFriendMark());
                        context.startActivity(intent);
                    }
                });
                Logger.log(TAG, "-----------Head_img_url=" + items.get(position).getHeadImg());

                // The sender icon is always this fixed drawable; the head image URL is only
                // logged.
                holder.fromIcon.setImageResource(R.drawable.chatting_helper_info_head);
                // A plain-string copy of the text the content view now shows, with span styling
                // dropped, captured for the copy action.
                String text = holder.content.getText().toString();
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Each long press builds a new dialog and stores it, and its views, in the
                        // shared fields, replacing the references to any earlier dialog.
                        View viewDialog = LayoutInflater.from(context).inflate(R.layout.sharelink_copy_dialog, null);
                        copyView = (TextView) viewDialog.findViewById(R.id.sharelink_copy);
                        collectView = (TextView) viewDialog.findViewById(R.id.sharelink_collect);
                        dialog = new Dialog(context);
                        dialog.show();
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // With a transparent window background, the inflated layout's own
                        // background is what shows, and the dialog sits centred on screen.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.setGravity(Gravity.CENTER);
                        window.setAttributes(lp);
                        dialog.setContentView(viewDialog);
                        // Copy puts the captured row text on the clipboard, shows a toast and
                        // dismisses the dialog through the field, which is the dialog just built
                        // unless a later long press has replaced it.
                        copyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(text);
                                Logger.log(TAG, "获取接收内容=" + text);
                                Toast.makeText(context, context.getResources().getString(R.string.replicating), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        // Returning false reports the long press as not consumed.
                        return false;
                    }
                });
            } else if (1 == type) {
                // Sent rows use their own layout, which adds the send progress bar and the
                // send-status icon.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.main_chat_send_msg, parent, false);
                    holder.createDate = (TextView) convertView.findViewById(R.id.chat_send_createDate);
                    holder.content = (TextView) convertView.findViewById(R.id.chat_send_content);
                    holder.name = (TextView) convertView.findViewById(R.id.chat_send_name);
                    holder.sendIcon = (ImageView) convertView.findViewById(R.id.chat_send_icon);
                    holder.sendStatus = (ImageView) convertView.findViewById(R.id.send_staus);
                    holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // The spinner follows isMsgSending, and the status icon is hidden once
                // isMsgSendStatus is true, so a message that is still sending and not yet marked
                // as sent shows both.
                if (chatMessage.isMsgSending()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (chatMessage.isMsgSendStatus()) {
                    holder.sendStatus.setVisibility(View.GONE);
                } else {
                    holder.sendStatus.setVisibility(View.VISIBLE);
                }

                SpannableString spannableString = EmojiManager.getInstance().toSpannable(context, chatMessage.getMessage());
                holder.content.setText(spannableString);
                // The timestamp rule is the same as for incoming text rows: rows 0 and 1 always
                // show the date, and later rows show it every fifth position or after a gap of two
                // or more whole minutes.
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }

                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }


                holder.createDate.setText(chatMessage.getShowTimeStr());

                // 显示群，设置发送者名称
                if (chatMessage.getType() == 2) {
                    holder.name.setVisibility(View.GONE);
                    String name = "";
                    //如果设置好友名称
                    if (!TextUtils.isEmpty(chatMessage.getNickname())) {
                        name = chatMessage.getNickname();
                    } else {
                        name = chatMessage.getMsgId();
                    }
                    holder.name.setText(name);
                } else {
                    holder.name.setVisibility(View.GONE);
                }
                // Tapping your own avatar opens the personal info screen without extras.
                holder.sendIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, ChattingPersonalInfo.class));
                    }
                });
                // A final copy of the shown text, shared by the tap toast, the search keyword and
                // the copy dialog.
                final String text = holder.content.getText().toString();
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, text + "被点击了", Toast.LENGTH_SHORT).show();
                    }
                });

                // Only a message being sent opens the search, once; later binds of it open nothing.
                if ((chatMessage.getMessage().equals("中电") || chatMessage.getMessage().equals("今天天气怎样"))
                        && chatMessage.isMsgSending() && searchedMessage != chatMessage) {
                    // Storing the message here is what keeps later binds of it from searching
                    // again. If another matching message, B, is stored in between, a rebind of the
                    // first message, A, while it is still sending finds A != B and opens the
                    // search a second time.
                    searchedMessage = chatMessage;
                    Intent intent = new Intent(context, GetSearchContentAc.class);
                    intent.putExtra("keyword", text);
                    context.startActivity(intent);
                }

                //判断加载用户头像
                if (!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getHeadImgUrl())) {
                    ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getHeadImgUrl(), holder.sendIcon, ImageLoaderUtils.getHeadImageOptions());
                } else {
                    holder.sendIcon.setBackgroundResource(R.drawable.head_inage_icon);
                }
                // This is the same copy dialog as on incoming rows, built from the text captured
                // for this sent row.
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        View viewDialog = LayoutInflater.from(context).inflate(R.layout.sharelink_copy_dialog, null);
                        copyView = (TextView) viewDialog.findViewById(R.id.sharelink_copy);
                        collectView = (TextView) viewDialog.findViewById(R.id.sharelink_collect);
                        dialog = new Dialog(context);
                        dialog.show();
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        window.setGravity(Gravity.CENTER);
                        window.setAttributes(lp);
                        dialog.setContentView(viewDialog);
                        copyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(text);
                                Logger.log(TAG, "获取发送内容=" + text);
                                Toast.makeText(context, context.getResources().getString(R.string.replicating), Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        return false;
                    }
                });
            } else if (2 == type) {
                // Picture-captcha rows carry only a timestamp and an image, with no name or text.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_piccapture, parent, false);

                    holder.createDate = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.picture = (ImageView) convertView.findViewById(R.id.item_from_pic_cap);
                    holder.fromIcon = (ImageView) convertView.findViewById(R.id.chat_from_icon);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }

                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }


                holder.createDate.setText(chatMessage.getShowTimeStr());
                // Universal Image Loader loads the message's image URL into the row's ImageView
                // asynchronously, using the shared picture options.
                ImageLoader.getInstance().displayImage(items.get(position).getImage(), holder.picture, ImageLoaderUtils.getPictureOptions());

                // A tap opens the image viewer with the URL found at this index at tap time. The
                // cast runs in the listener, outside the try block, so a context that is not an
                // Activity throws when the image is tapped. Request code 1 sends the result to
                // that activity's onActivityResult.
                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HeadImageShowerAcforPiccha.class);
                        intent.putExtra("imageUrl", items.get(position).getImage());
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
            } else if (3 == type) {
                // Referral-code rows use the same view ids and tap handling as captcha rows and
                // differ only in layout file.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_reff, parent, false);

                    holder.createDate = (TextView) convertView.findViewById(R.id.chat_from_createDate);
                    holder.picture = (ImageView) convertView.findViewById(R.id.item_from_pic_cap);
                    holder.fromIcon = (ImageView) convertView.findViewById(R.id.chat_from_icon);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }

                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }


                holder.createDate.setText(chatMessage.getShowTimeStr());
                ImageLoader.getInstance().displayImage(items.get(position).getImage(), holder.picture, ImageLoaderUtils.getPictureOptions());

                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HeadImageShowerAcforPiccha.class);
                        intent.putExtra("imageUrl", items.get(position).getImage());
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
            } else if (4 == type) {
                // Register-check rows look up their own view ids for date, picture and icon, and
                // otherwise behave like captcha rows.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_register, parent, false);

                    holder.createDate = (TextView) convertView.findViewById(R.id.chat_from_reg_createDate);
                    holder.picture = (ImageView) convertView.findViewById(R.id.item_from_reg_cap);
                    holder.fromIcon = (ImageView) convertView.findViewById(R.id.chat_from_reg_icon);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }

                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }


                holder.createDate.setText(chatMessage.getShowTimeStr());
                ImageLoader.getInstance().displayImage(items.get(position).getImage(), holder.picture, ImageLoaderUtils.getPictureOptions());

                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HeadImageShowerAcforPiccha.class);
                        intent.putExtra("imageUrl", items.get(position).getImage());
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
            } else if (5 == type) {
                // Login-check rows follow the same pattern with the login layout's view ids.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_from_login, parent, false);

                    holder.createDate = (TextView) convertView.findViewById(R.id.chat_from_login_createDate);
                    holder.picture = (ImageView) convertView.findViewById(R.id.item_from_login_cap);
                    holder.fromIcon = (ImageView) convertView.findViewById(R.id.chat_from_login_icon);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }

                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }


                holder.createDate.setText(chatMessage.getShowTimeStr());
                ImageLoader.getInstance().displayImage(items.get(position).getImage(), holder.picture, ImageLoaderUtils.getPictureOptions());

                holder.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HeadImageShowerAcforPiccha.class);
                        intent.putExtra("imageUrl", items.get(position).getImage());
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
            } else if (6 == type) {

                // Credit-summary rows show five values taken from the message's tag fields and two
                // entry points to other screens.
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.chat_card_mininfo, parent, false);
                    holder.createDate = (TextView) convertView.findViewById(R.id.card_mininfo_createDate);
                    holder.usable = (TextView) convertView.findViewById(R.id.card_mininfo_usable);
                    holder.disabled = (TextView) convertView.findViewById(R.id.card_mininfo_disabled);
                    holder.surplus = (TextView) convertView.findViewById(R.id.card_mininfo_surplus);
                    holder.today = (TextView) convertView.findViewById(R.id.card_mininfo__today);
                    holder.total = (TextView) convertView.findViewById(R.id.card_mininfo_total);
                    holder.detailButton = (Button) convertView.findViewById(R.id.card_mininfo_detail);
                    holder.publishAdvLayout = (RelativeLayout) convertView.findViewById(R.id.card_mininfo_publish_adv);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                long currentTime = Long.valueOf(dateToStamp(chatMessage.getDateStr()));
                //如有大于两条信息，则判断时间
                if (position - 1 > 0) {
                    //每过五条显示一次时间,如果时间间隔为一分钟则隐藏中间的时间
                    if (position % 5 == 0 || (currentTime - Long.valueOf(dateToStamp(items.get(position - 1).getDateStr()))) / 60000 > 1) {
                        holder.createDate.setVisibility(View.VISIBLE);
                    } else {
                        holder.createDate.setVisibility(View.GONE);
                    }
                } else {
                    holder.createDate.setVisibility(View.VISIBLE);
                }
                holder.createDate.setText(chatMessage.getShowTimeStr());
                // The first three values get localized labels by string concatenation, so a null
                // tag shows as the word "null". Today and total are set directly, and a null value
                // there shows as empty text.
                holder.usable.setText(context.getResources().getString(R.string.avail_credits) + chatMessage.getTagA());
                holder.disabled.setText(context.getResources().getString(R.string.unavail_credits) + chatMessage.getTagB());
                holder.surplus.setText(context.getResources().getString(R.string.baclnce_credits) + chatMessage.getTagC());
                holder.today.setText(chatMessage.getTagD());
                holder.total.setText(chatMessage.getTagE());

                // Both handlers start their screens without extras.
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MininfoDetailAc.class);
                        context.startActivity(intent);
                    }
                });

                holder.publishAdvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PublishAdvAc.class);
                        context.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG, "card数据适配器chatMessage---->" + e.toString());
        }
        // This is the same convertView that ListView passes back on a later call for this view
        // type.
        return convertView;
    }

    /**
     * Parses the string with the pattern "yyyy-MM-dd HH:mm:ss" in the device's default time zone
     * and returns epoch milliseconds as a decimal string. Any failure, including null input or
     * text that does not begin in that pattern, is logged and returns null. A new formatter is
     * made on each call because SimpleDateFormat keeps mutable state. Two stamps 90 seconds apart
     * differ by 90000, which getView divides by 60000 to get 1.
     */
    public String dateToStamp(String s) {
        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(s);
            long l = date.getTime();
            String res = String.valueOf(l);
            return res;
        } catch (Exception e) {
            Logger.log(TAG, "----dateToStamp----" + e.toString());
            return null;
        }
    }


    /**
     * One holder class serves all seven layouts. Each branch of getView fills only the fields its
     * layout has and leaves the rest null, and because rows are reused only within one type, a
     * holder is read only through the fields its own branch set.
     */
    static class ViewHolder {
        public TextView createDate;
        public TextView name;
        public TextView content;
        public ImageView picture;
        public ImageView sendStatus;
        public ImageView fromIcon;
        public ImageView sendIcon;
        public ProgressBar progressBar;
        private TextView usable;
        private TextView disabled;
        private TextView surplus;
        private TextView today;
        private TextView total;
        private Button detailButton;
        private RelativeLayout publishAdvLayout;
        public ImageView spareIcon, playButton, spareIcon2;
        public TextView textSpare1, textSpare2, textSpare3;
        public ImageView pdLoadFailed;

        public LinearLayout layoutSpare2;
        public LinearLayout layoutSpare1;

    }

    /**
     * Shows the "message" field read from the JSON error string, then dismisses the most recent
     * copy dialog. Exceptions are swallowed, so if no dialog has been opened yet, the toast still
     * appears and the failed dismiss is ignored.
     */
    @Override
    public void onError(String errorStr) {
        try {
            Toast.makeText(context, JsonHelper.getString2(errorStr, "message"), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * The success path does the same with the "message" field of the response: toast first, then
     * dismiss, with any exception ignored.
     */
    @Override
    public void onSuccess(String warnStr) {
        try {
            Toast.makeText(context, JsonHelper.getString2(warnStr, "message"), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

}
