/*
 * Drives a list of system notices shown in three row layouts chosen by each message's type. Red
 * packet notices get a receive or view button, task status notices get a details link and an
 * ignore menu, and other notices show plain text. Task rows build their tip text from message
 * fields, and the details click later routes on substrings of that same text. Viewing a received
 * red packet stores the message in redPacket and starts a RedPacketInfoPresenter with this adapter
 * as its callback. showReceivers then builds a dialog from that stored message and the returned
 * records.
 */
package com.syvevel.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.json.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.RedPacketInfoPresenter;
import com.syvevel.im.Presenter.Im.recent.RedPacketUtils;
import com.syvevel.im.Presenter.Im.redpacket.RedPacketDetails4;
import com.syvevel.im.Presenter.Im.view.RedPacketDetailsCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.NamedHolder;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.tryant.module.cpc.CpcPublishDetailActivity;
import com.syvevel.im.tryant.module.cpc.CpcTakeInDetailActivity;
import com.syvevel.im.tryant.module.task.TakeinDetailActivity;
import com.syvevel.im.tryant.module.task.TaskCheckActivity;
import com.syvevel.im.tryant.module.task.TaskPublishDetailActivity;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemNoticeAdapter extends BaseAdapter implements RedPacketDetailsCallback {
    private Activity activity;
    private List<NamedHolder> items;
    private String tag = "SystemRedpacketLvAdapte";
    /**
     * Set in bindDetailClick just before the presenter loads. showReceivers reads its avatar and
     * type, so it must hold the clicked message when the callback arrives.
     */
    private ChatMessage redPacket;
    /**
     * These dialog views are reassigned each time showReceivers inflates a new dialog.
     */
    private TextView remainText;
    private TextView moneyText;
    private TextView usernameText;
    private ImageView headImage;
    private TextView rmbText;
    private Button dismissButton;
    /**
     * Holds the presenter while a load is running; both callbacks set it back to null.
     */
    private RedPacketInfoPresenter presenter;

    public SystemNoticeAdapter(Activity activity, List<NamedHolder> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0, 1 and 2), because ListView recycles
        // row views separately per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping: "6" gives 0, "15" gives 1, "16" gives 2, and any other type falls back to the
        // red packet layout 0. getMsgType() must not be null, since equals is called on it.
        int type = 0;
        if (items.get(position).item.getMsgType().equals("6")) {
            type = 0;
        } else if (items.get(position).item.getMsgType().equals("15")) {
            type = 1;
        } else if (items.get(position).item.getMsgType().equals("16")) {
            type = 2;
        } else {
            type = 0;
        }
        return type;

    }

    @SuppressLint("CutPasteId")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SystemNoticeHolder holder;
        // ListView only passes back a convertView made for the same view type, so each case's tag
        // is the holder built for that case's layout.
        switch (getItemViewType(position)) {
            case 0:
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.system_redpacket_list_item, null);
                    holder = new SystemNoticeHolder();
                    holder.imageView = (ImageView) convertView.findViewById(R.id.system_redpacket_image);
                    holder.tipText = (TextView) convertView.findViewById(R.id.system_redpacket_content);
                    holder.timeText = (TextView) convertView.findViewById(R.id.time);
                    holder.actionButton = (Button) convertView.findViewById(R.id.get_system_redpacket);
                    convertView.setTag(holder);
                } else {
                    holder = (SystemNoticeHolder) convertView.getTag();
                }
                // The red packet tip text comes from the message's image field, not its message
                // field.
                holder.tipText.setText( items.get(position).item.getImage());

                holder.timeText.setText(items.get(position).extra);

                // bindDetailClick branches on this label text, so the label chosen here decides
                // what a click does.
                if (items.get(position).item.isGetRedPkg()) {
                    holder.actionButton.setText(activity.getResources().getString(R.string.view_detail));
                } else {
                    holder.actionButton.setText(activity.getResources().getString(R.string.receive_redp));
                }
                holder.actionButton.setTextColor(Color.WHITE);
                // The listener is rebound on every bind so that it captures this row's current
                // position.
                bindDetailClick(holder.actionButton, position);
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.system_richman_notice_item, null);
                    holder = new SystemNoticeHolder();
                    holder.imageView = (ImageView) convertView.findViewById(R.id.system_redpacket_image);
                    holder.tipText = (TextView) convertView.findViewById(R.id.system_th_tip);
                    holder.timeText = (TextView) convertView.findViewById(R.id.time);
                    holder.detailsText = (TextView) convertView.findViewById(R.id.details);
                    holder.selectImage = (ImageView) convertView.findViewById(R.id.select);
                    convertView.setTag(holder);
                } else {
                    holder = (SystemNoticeHolder) convertView.getTag();
                }

                // The tip is built in three parts: an owner prefix, a task kind label and a
                // status. For example, realImage "1", message "task" and image "3" give the
                // publish prefix, then "【任务赚钱】", then "任务待审核".
                StringBuffer sb = new StringBuffer();
                if (items.get(position).item.getRealImage().equals("1")){
                    sb.append(activity.getResources().getString(R.string.my_publish));
                }else {
                    sb.append(activity.getResources().getString(R.string.my_ptcpt_ht));

                }

                // Only "cpc" is matched ignoring case; the other kinds must match exactly. An
                // unknown kind appends nothing.
                if (items.get(position).item.getMessage().equals("auto")){
                    sb.append("【自动流量】");
                }else if(items.get(position).item.getMessage().equals("manual")){
                    sb.append("【手动流量】");
                }else if(items.get(position).item.getMessage().equals("task")){
                    sb.append("【任务赚钱】");
                }else if(items.get(position).item.getMessage().equalsIgnoreCase("cpc")) {
                    sb.append("【CPC任务】");
                }
                // Status codes run from "1" to "5"; any other value appends no status, so the tip
                // ends with the prefix and kind only.
                if (items.get(position).item.getImage().equals("1")) {
                    sb.append("任务完成");
                } else if (items.get(position).item.getImage().equals("2")) {
                    sb.append("任务被举报");
                } else if (items.get(position).item.getImage().equals("3")) {
                    sb.append("任务待审核");
                } else if (items.get(position).item.getImage().equals("4")) {
                    sb.append("任务已超时,视为自动放弃");
                } else if (items.get(position).item.getImage().equals("5")) {
                    sb.append("任务被驳回");
                }

                // The trailing "!" matters: bindTaskClick matches phrases that end in "!", and it
                // receives this text trimmed.
                holder.tipText.setText(sb.toString()+"!");
                holder.timeText.setText(items.get(position).extra);
                // The click routing depends on the exact text composed above. Changing a label or
                // resource string here changes which screen, if any, opens.
                bindTaskClick(holder.detailsText, position, items.get(position).item, holder.selectImage, holder.tipText.getText().toString().trim());

                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.system_text_notice_item, null);
                    holder = new SystemNoticeHolder();
                    holder.imageView = (ImageView) convertView.findViewById(R.id.system_redpacket_image);
                    holder.tipText = (TextView) convertView.findViewById(R.id.system_th_tip);
                    holder.timeText = (TextView) convertView.findViewById(R.id.time);
                    holder.detailsText = (TextView) convertView.findViewById(R.id.details);
                    holder.selectImage = (ImageView) convertView.findViewById(R.id.select);
                    convertView.setTag(holder);
                } else {
                    holder = (SystemNoticeHolder) convertView.getTag();
                }

                // Plain notices show the message text directly and bind no click handlers.
                holder.tipText.setText(items.get(position).item.getMessage());
                holder.timeText.setText(items.get(position).extra);

                break;
        }
        return convertView;
    }

    /**
     * Binds two handlers to a task row. The details link opens a task screen chosen by substrings
     * of the row text. The select image opens a popup whose ignore option deletes the stored
     * message and removes the row.
     */
    private void bindTaskClick(final TextView view, final int position, final ChatMessage message, final ImageView imageView, final String text) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Log.e(tag, "土豪任务详情查看");
                    //参与的CPC任务被举报提醒
                    if (text.contains("参与的【CPC任务】任务被举报!")) {
                        Log.e(tag, "参与的CPC任务被举报提醒");
                        Intent intent = new Intent(activity, CpcTakeInDetailActivity.class);
                        intent.putExtra("task_id", message.mTaskId);
                        activity.startActivity(intent);
                    }
                    //参与的任务赚钱被驳回提醒
                    if (text.contains("参与的【任务赚钱】任务被驳回!")) {
                        Log.e(tag, "参与的任务赚钱任务被驳回提醒");
                        Intent intent = new Intent(activity, TakeinDetailActivity.class);
                        intent.putExtra("task_id", message.mTaskId);
                        activity.startActivity(intent);
                    }
                    //发布的CPC任务被举报提醒
                    if (text.contains("发布的【CPC任务】任务被举报!")) {
                        Log.e(tag, "发布的CPC任务被举报提醒");
                        Intent intent = new Intent(activity, CpcPublishDetailActivity.class);
                        intent.putExtra("task_id", message.mTaskId);
                        activity.startActivity(intent);
                    }
                    //发布的任务赚钱被举报提醒
                    if (text.contains("发布的【任务赚钱】任务被举报!")) {
                        Log.e(tag, "发布的任务赚钱被举报提醒");
                        Intent intent = new Intent(activity, TaskPublishDetailActivity.class);
                        intent.putExtra("task_id", message.mTaskId);
                        activity.startActivity(intent);
                    }
                    //自动流量完成
                    if (text.contains("自动流量完成提醒")) {
                        Log.e(tag, "自动流量完成提醒");
                    }
                    if (text.contains("【手动流量】任务完成!")) {
                        Log.e(tag, "土豪任务详情查看手动流量");
                    }
                    //任务赚钱任务完成
                    if (text.contains("【任务赚钱】任务完成!")) {
                        Log.e(tag, "任务赚钱任务完成提醒");
                        Intent intent = new Intent(activity, TakeinDetailActivity.class);
                        intent.putExtra("task_id", message.mTaskId);
                        activity.startActivity(intent);
                    }
                    //任务赚钱待审核
                    if (text.contains("【任务赚钱】任务待审核!")) {
                        Log.e(tag, "任务赚钱任务完成提醒");
                        // This screen takes the id under "check_task_id", while the other screens
                        // use "task_id".
                        Intent intent = new Intent(activity, TaskCheckActivity.class);
                        intent.putExtra("check_task_id", message.mTaskId);
                        activity.startActivity(intent);
                    }
                    // A timed-out task shows a toast instead of opening a screen.
                    if (text.contains("任务已超时,视为自动放弃!")) {
                        Log.e(tag, "任务已超时");
                        ToastUtils2.showToast(YjbApplication.getInstance(), "已超时");
                    }

                } catch (Exception e) {
                    Log.e(tag, e.toString());
                }

            }
        });
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the whole activity window while the popup is up; DismissListener restores
                // full opacity.
                setWindowAlpha(0.8f);
                View view = View.inflate(activity, R.layout.ignore_richman_notice, null);
                final PopupWindow window = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                // Measuring with 0 (UNSPECIFIED) in both dimensions gives the popup's natural size
                // before it is shown, which the placement below needs.
                view.measure(0, 0);
                int poptwidth = view.getMeasuredWidth();
                int poptHeight = view.getMeasuredHeight();
                int[] location = new int[2];

                // A non-null background lets outside touches dismiss the popup, together with
                // setOutsideTouchable.
                window.setBackgroundDrawable(new BitmapDrawable());
                window.setOutsideTouchable(true);
                window.setFocusable(true);

                v.getLocationOnScreen(location);
                // Centers the popup horizontally over the clicked image and places its bottom edge
                // at the image's top. For example, an image at x=100 with width 40 and a popup
                // width of 60 gives x = 100 + 20 - 30 = 90.
                window.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - poptwidth / 2, location[1] - poptHeight);

                window.setTouchable(true);
                window.setFocusable(true);

                window.setOnDismissListener(new DismissListener());

                window.showAsDropDown(v);


                //忽略
                ((LinearLayout) view.findViewById(R.id.ignore)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message DAO is created lazily for the current account if the
                        // application has none yet.
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getAccount());
                        }

                        // The row is removed only if the database delete succeeds.
                        // notifyDataSetChanged then rebinds every row, so the captured positions
                        // of the other rows are refreshed. The popup closes either way.
                        if (YjbApplication.messageDao.deleteMessage(message.getMsgIdAlt())) {
                            items.remove(position);
                            notifyDataSetChanged();
                        }
                        window.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Binds the red packet button. The "view detail" state either loads receiver info or opens the
     * sent-packet details screen; any other label opens the packet.
     */
    private void bindDetailClick(final Button button, final int position) {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The branch is chosen by comparing the button's current label to this
                    // literal. It matches only when the string set in getView equals it exactly.
                    if (button.getText().toString().equals("查看详情")) {
                        // The received and sent checks are independent, so a message flagged as
                        // both runs both branches.
                        if (items.get(position).item.isRedPkgComing()) {
                            redPacket = items.get(position).item;
                            // The message text, the current user id and account, the platform
                            // string and the endpoint path are passed to the presenter. The result
                            // arrives in showReceivers or onLoadFailed.
                            presenter = new RedPacketInfoPresenter(SystemNoticeAdapter.this, redPacket.getMessage(), YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getAccount(), "Android", "api/hongbao.php");
                            presenter.loadRedPacketInfo();
                        }
                        if (items.get(position).item.isRedPkgSend()) {
                            Intent intent = new Intent(activity, RedPacketDetails4.class);
                            // Passing the ChatMessage as an extra requires it to be Serializable
                            // or Parcelable.
                            intent.putExtra("msg", items.get(position).item);
                            activity.startActivity(intent);
                        }


                    } else {
                        // Any other label, such as the receive label, hands the message to
                        // RedPacketUtils to open the packet.
                        RedPacketUtils.openRedPacket(activity, items.get(position).item);

                    }
            }
        });

    }


    /**
     * Shows a dialog with the current user's share of a red packet, or else how many packets
     * remain. It relies on redPacket having been set by bindDetailClick.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void showReceivers(Map<String, String> args, ArrayList<RedPacketRecord> records) {
        try {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.system_redpacket_dialog1, null);
            dismissButton = (Button) view.findViewById(R.id.system_redp_dialog1_dismiss);
            headImage = (ImageView) view.findViewById(R.id.system_redp_dialog1_head);
            moneyText = (TextView) view.findViewById(R.id.system_redp_dialog1_money);
            usernameText = (TextView) view.findViewById(R.id.system_redp_dialog1_username);
            remainText = (TextView) view.findViewById(R.id.system_redp_dialog1_remain);
            rmbText = (TextView) view.findViewById(R.id.rmb);
            usernameText.setText("星河系统红包");
            final Dialog dialog = new Dialog(activity);
            // The dialog is shown first; its window is then given a transparent background and
            // centered, so only the inflated layout's own background is drawn.
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
            dialog.setContentView(view);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The avatar comes from the stored redPacket, not from the records.
            ImageLoader.getInstance().displayImage(redPacket.getHeadImg(), headImage, ImageLoaderUtils.buildRoundAvatarOptions());
            // If the current user is found, the amount is shown large with the currency label and
            // the loop stops. Records before that match still write the remain or grabbed-out
            // text. With num "3" and a type other than 1, the remain text reads "还剩余/3个随机红包". Type
            // 1 is shown as fully grabbed. An empty record list leaves only the user name set.
            for (RedPacketRecord re : records) {
                if (re.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                    moneyText.setTextSize(30);
                    rmbText.setVisibility(View.VISIBLE);
                    moneyText.setText(re.getMoney());
                    break;
                } else {
                    if (!TextUtils.isEmpty(args.get("num"))) {
                        if (redPacket.getType() == 1) {
                            remainText.setText("红包已经被抢光了");
                            moneyText.setTextSize(12);
                            moneyText.setText("红包已经被抢光了");
                            rmbText.setVisibility(View.INVISIBLE);
                        } else {
                            remainText.setText("还剩余/" + args.get("num") + "个随机红包");
                        }
                    }
                }
            }
            // The presenter is released after the dialog is built, so the next click creates a
            // fresh one.
            if(presenter!=null){
                presenter=null;
            }

        } catch (Exception e) {
            if(presenter!=null){
                presenter=null;
            }
            Log.e(tag, "-------------" + e.toString());
        }

    }

    @Override
    public void onLoadFailed(String message) {
        try{
            if(presenter!=null){
                presenter=null;
            }
            // The failure message is parsed as JSON, and only its "message" value is shown in the
            // toast.
            ToastUtils2.showToast(this.activity, JsonHelper.getString2(message, "message"));
        }catch (Exception e){
            if(presenter!=null){
                presenter=null;
            }
            Log.e(tag,e.toString());
        }


    }

    /**
     * Not every field is used by every layout: actionButton only in red packet rows, and
     * detailsText and selectImage only in the task and text layouts.
     */
    static class SystemNoticeHolder {
        ImageView imageView;
        TextView tipText;
        TextView timeText;
        Button actionButton;
        ImageView selectImage;
        public TextView detailsText;
    }

    //设置遮盖
    public void setWindowAlpha(float alpha) {

        // The alpha applies to the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        lp.alpha = alpha;

        activity.getWindow().setAttributes(lp);

    }

    //取消遮盖的监听器
    class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {

            // Restores full opacity after the popup closes, by any means.
            setWindowAlpha(1.0f);
        }

    }
}
