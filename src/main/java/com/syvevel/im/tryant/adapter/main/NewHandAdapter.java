/*
 * Binds a list of onboarding task items to rows that show an order number, a title, a gold reward,
 * a status button and a guide image. Each row's look comes from the item's status string. Tapping
 * the image opens NewHandGuideActivity with the item's guide URL and title. Tapping the button on
 * an item with status "3" sends a GetUserAwardRequest. The claiming set is shared between
 * getView's click handlers and the request callbacks and blocks a second request for an item while
 * one is pending; on success the item becomes status "2" and its row is redrawn if the view still
 * shows it.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.popup.GuideRewardDialog;
import com.syvevel.im.tryant.model.home.NewHandItem;
import com.syvevel.im.tryant.module.main.NewHandGuideActivity;
import com.syvevel.im.tryant.request.GetUserAwardRequest;
import com.json.JsonHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewHandAdapter extends BaseAdapter{

    private static final String TAG = "NewHandAdapter";
    private List<NewHandItem> items;
    private Context context;
    private OnNewHandActionListener listener;
    /**
     * Ids of items whose claim request is in flight: added when the button is tapped and removed
     * in both the success and error callbacks.
     */
    private final Set<String> claiming = new HashSet<String>();

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public NewHandAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<NewHandItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items stays null until setItems runs, so setItems must be called before the list asks
        // for a count.
        return items.size();
    }

    public NewHandItem getItemAt(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item across a new setItems list.
        return i;
    }

    /**
     * Holds the row's child views so that a recycled row reuses them from the view tag instead of
     * looking them up again.
     */
    static class ViewHolder {

        private TextView orderText;
        private TextView titleText;
        private TextView goldText;
        private Button doneButton;
        private ImageView guideImage;

        public ViewHolder(View view) {
            orderText = (TextView) view.findViewById(R.id.order_tv);
            titleText = (TextView) view.findViewById(R.id.title_tv);
            goldText = (TextView) view.findViewById(R.id.gold_num_tv);
            doneButton = (Button) view.findViewById(R.id.done_btn);
            guideImage = (ImageView) view.findViewById(R.id.guide_img);
        }

    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        try {
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.adapter_tryant_newhand, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            holder.orderText.setText(items.get(position).order);
            holder.titleText.setText(items.get(position).title);
            // The reward is shown with a leading plus, so goldNum "50" becomes "+50".
            holder.goldText.setText("+" + items.get(position).goldNum);
            // A status that is not a number throws here. The catch below then logs it and returns
            // the row as far as it was bound.
            if(items.get(position).status != null && !TextUtils.isEmpty(items.get(position).status)){
                // status: 2 = reward claimed, 3 = reward ready to claim
                final int selector = Integer.parseInt(items.get(position).status);
                // The 1-based order label, so position 0 shows "1"; the claimed case clears it and
                // shows the done drawable instead.
                String orderser = String.valueOf(position + 1);
                switch (selector){
                    case 2:
                        holder.doneButton.setText("已领取");
                        holder.doneButton.setBackgroundResource(R.drawable.shape_tryant_newhand_donebtn);
                        holder.orderText.setText("");
                        holder.orderText.setBackgroundResource(R.drawable.newhand_done);
                        break;
                    case 3:
                        holder.doneButton.setText("领取奖励");
                        holder.doneButton.setBackgroundResource(R.drawable.selector_newhand_btn);
                        holder.orderText.setText(orderser);
                        holder.orderText.setBackgroundResource(R.drawable.newhand_done_ing);
                        break;
                    // Any other number, such as 1, renders the same not-yet-done row as a missing
                    // or empty status.
                    default:
                        holder.doneButton.setText("待完成");
                        holder.doneButton.setBackgroundResource(R.drawable.shape_tryant_newhand_donebtn);
                        holder.orderText.setText(orderser);
                        holder.orderText.setBackgroundResource(R.drawable.newhand_undone);
                        break;
                }
            } else {
                holder.doneButton.setText("待完成");
                holder.doneButton.setBackgroundResource(R.drawable.shape_tryant_newhand_donebtn);
                holder.orderText.setText(String.valueOf(position + 1));
                holder.orderText.setBackgroundResource(R.drawable.newhand_undone);
            }

            // Both listeners are set again on every bind, so a recycled row never opens or claims
            // for the item it showed before.
            holder.guideImage.setClickable(true);
            holder.guideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NewHandGuideActivity.class);
                    intent.putExtra("guide_url", items.get(position).guideUrl);
                    intent.putExtra("title", items.get(position).title);
                    context.startActivity(intent);
                }
            });
            // Copied into finals so that the click handler and claimReward's callbacks can reach
            // this row's views.
            final Button doneButton = holder.doneButton;
            final TextView orderText = holder.orderText;
            // Records which position the button shows now; claimReward checks it later because the
            // button may have been recycled for another row before the response arrives.
            holder.doneButton.setTag(position);
            // Status is read when tapped, not when bound; only "3" claims, and claiming.add
            // returns false for an id already pending, so a double tap sends one request.
            holder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //请求领取
                    if("3".equals(items.get(position).status) && claiming.add(items.get(position).id)){
                        claimReward(
                                items.get(position).id,
                                items.get(position).goldNum,
                                position,
                                doneButton,
                                orderText);
                    }
                }
            });

        }catch (Exception ex){
            ex.printStackTrace();
            Logger.log(TAG, "Exception:  "  + ex.toString());
        }
        return view;
    }

    public void setListener(OnNewHandActionListener listener){
        this.listener = listener;
    }

    public interface OnNewHandActionListener{
        public void onAction(String id, String goldNum);
    }

    /**
     * Both callbacks take itemId out of claiming before anything else, so after a failure the item
     * can be claimed again. The user id is passed as both the first and the third request
     * argument.
     */
    private void claimReward(final String itemId, final String gold,
                            final int position, final Button doneButton,
                             final TextView orderText){
        GetUserAwardRequest request = new GetUserAwardRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                itemId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://server.example/api/novice.php");
        request.setSuccessListener(new GetUserAwardRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                claiming.remove(itemId);
                try {
                    // The dialog shows the reward amount that was captured when the button was
                    // tapped.
                    GuideRewardDialog dialog = new GuideRewardDialog(context);
                    dialog.setGoldNum(gold);
                    dialog.show();
                    // The list entry is updated even when the row is off screen, so the next
                    // getView for it renders it as claimed.
                    items.get(position).status = "2";
                    // For example, a claim sent from position 2 whose button has since been
                    // rebound to position 7 fails this check; row 7 is left alone, and row 2 picks
                    // up status "2" when it is bound again.
                    if (Integer.valueOf(position).equals(doneButton.getTag())) {
                        doneButton.setText("已领取");
                        doneButton.setBackgroundResource(R.drawable.shape_tryant_newhand_donebtn);
                        orderText.setText("");
                        orderText.setBackgroundResource(R.drawable.newhand_done);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.setErrorListener(new GetUserAwardRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                claiming.remove(itemId);
                try {
                    // The error text is read as JSON and only its "message" field is logged; if
                    // that parse throws, the exception text is logged instead.
                    String message = JsonHelper.getStringField(msg, "message");
                    Logger.log(TAG, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // Only starts the request; the listeners above run when it completes.
        request.send();
    }
}
