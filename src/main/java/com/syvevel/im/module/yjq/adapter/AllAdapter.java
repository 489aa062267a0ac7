/*
 * Binds a list of DynamicInfo posts into feed rows for an AdapterView, inflating one row per post
 * and caching its child views in a ViewHolder stored in the view tag. For each row, getView picks
 * one of three media layouts: a shared-link card, a single image, or an image grid. It also sets
 * up collapsible content text, whose measured state is kept per position in expandStates, and
 * wires click handlers that pass the post to the callbacks registered through the setters. Touch
 * listeners record the last touch-down point. Long presses on text, an image or the share card
 * then open a popup there that can copy the text or send the item as a favorite through
 * CollectSender. setData must run before the adapter is attached, because getCount reads the list
 * directly.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.SingleCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.module.yjq.module.UserDynamicInfoActivity;
import com.syvevel.im.utils.EmojiManager;
import com.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The last touch point and the expand states belong to the adapter rather than to a row, so they
 * survive view recycling and are shared by all rows.
 */
public class AllAdapter extends BaseAdapter {

    private static final String LOG_TAG = "AllAdapter";

    /**
     * This is the threshold for collapsing, not the collapsed height. A post that measures 8 lines
     * shows in full, while one that measures 9 lines is cut to 4 lines behind the expand label.
     */
    private final int COLLAPSED_LINE_COUNT = 8;

    /**
     * Set only by setData and held by reference, not copied. It is null until setData is called,
     * and every position passed to the adapter indexes into it.
     */
    private List<DynamicInfo> items;

    private Context context;
    /**
     * Row-click callbacks. Each one is optional: a null field makes the matching click do nothing.
     * Handlers read the field when the click happens, so a listener set after binding still takes
     * effect.
     */
    private TimedListener contentClickListener;
    private TimedAction commentListener;
    private LongCallback likeListener;
    private SingleCallback repostListener;
    private ValueCallback shareListener;
    private ViewItemCallback secondaryListener;

    /**
     * These drawables get explicit bounds in the constructor because setCompoundDrawables draws a
     * drawable at the bounds it already has.
     */
    private Drawable praisePressedIcon;
    private Drawable praiseNormalIcon;

    private Drawable redPocketPressedIcon;
    private Drawable redPocketNormalIcon;

    // Expand/collapse state of the content text, keyed by list position
    private SparseArray<Integer> expandStates;

    /**
     * STATE_NONE is the default that expandStates.get returns for a position that has not been
     * measured yet. Only the other three values are ever stored.
     */
    private final int STATE_NONE = -1;
    private final int STATE_SHORT = 1;
    private final int STATE_COLLAPSED = 2;
    private final int STATE_EXPANDED = 3;

    /**
     * This is 3dp converted to pixels, and the content padding is a multiple of it. At a density
     * of 2.0, spacing is 6px and 5 * spacing is 30px, which is 15dp.
     */
    private final int spacing;


    /**
     * Loads the praise and red-pocket drawables once and sizes each to its minimum width and
     * height. The same context is later used to inflate rows and popups, to load images with Glide
     * and to start UserDynamicInfoActivity.
     */
    public AllAdapter(Context context){
        this.context = context;
        LayoutInflater.from(context);
        expandStates = new SparseArray<>();

        praisePressedIcon = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        praisePressedIcon.setBounds(0, 0, praisePressedIcon.getMinimumWidth(), praisePressedIcon.getMinimumHeight());

        praiseNormalIcon = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        praiseNormalIcon.setBounds(0, 0, praiseNormalIcon.getMinimumWidth(), praiseNormalIcon.getMinimumHeight());

        redPocketPressedIcon = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPocketPressedIcon.setBounds(0, 0, redPocketPressedIcon.getMinimumWidth(), redPocketPressedIcon.getMinimumHeight());

        redPocketNormalIcon = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPocketNormalIcon.setBounds(0, 0, redPocketNormalIcon.getMinimumWidth(), redPocketNormalIcon.getMinimumHeight());

        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    /**
     * Clears expandStates because the states are keyed by position. Without the clear, a new list
     * would inherit the collapsed or expanded state of whatever old row had the same index.
     * notifyDataSetChanged then makes the list bind every visible row again.
     */
    public void setData(List<DynamicInfo> list){
        this.items = list;
        expandStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items starts as null, so this call needs setData to have run first.
        return items.size();
    }

    public DynamicInfo getDataItem(int position){
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getDataItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position. It is passed as the second argument to the content,
        // comment and like callbacks.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = null;
        try {
            ViewHolder holder = null;
            // A convertView is reused only when its tag is a ViewHolder. Any other view is ignored
            // and a new row is inflated.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_all, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // A null image URL is replaced with an empty string, and the replacement is written
            // back into the item itself.
            if(items.get(pos).image == null)items.get(pos).image="";
            // The request is tied to the application instance rather than to this row's context.
            // The placeholder shows until the avatar loads.
            Glide.with(YjbApplication.getInstance()).load(items.get(pos).image).placeholder(R.drawable.master_placeholder_55).transform(new RoundedCornersTransformation(context, 3)).into(holder.headImage);
            // Display name precedence is markName, then nickName, then userName. If all three
            // are empty, the name is cleared.
            if(!items.get(pos).markName.isEmpty()) {
                holder.usernameText.setText(items.get(pos).markName);
            }else if(!items.get(pos).nickName.isEmpty()) {
                holder.usernameText.setText(items.get(pos).nickName);
            }else if(!items.get(pos).userName.isEmpty()) {
                holder.usernameText.setText(items.get(pos).userName);
            }else {
                holder.usernameText.setText("");
            }
            // formatTime returns null when parsing fails, and setText(null) leaves the time label
            // empty.
            holder.timeText.setText(formatTime(items.get(pos).createTime));


            // A non-empty title marks a shared-link post. It takes precedence over thumbnails, so
            // such a post shows the card even when it also has images.
            if(!items.get(pos).title.isEmpty()){
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);

                holder.shareText.setText(items.get(pos).title);
                // The card image falls back in order: the first thumbnail, then the first full
                // image, then the default logo. The favorite action picks its logo URL in the same
                // order.
                if(items.get(pos).smallImgList != null && items.get(pos).smallImgList.size() > 0) {
                    Glide.with(context).load(items.get(pos).smallImgList.get(0)).placeholder(R.drawable.cash_share_logo).into(holder.shareImage);
                }else if(items.get(pos).imgList != null && items.get(pos).imgList.size() > 0) {
                    Glide.with(context).load(items.get(pos).imgList.get(0)).placeholder(R.drawable.cash_share_logo).into(holder.shareImage);
                } else{
                    Glide.with(context).load(R.drawable.cash_share_logo).into(holder.shareImage);
                }
            }else if(items.get(pos).smallImgList != null && items.get(pos).smallImgList.size() > 0){
                holder.contentImage.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);

                // One thumbnail goes into the single 110x110 image. Two or more go into a grid
                // with a fresh ImageGridAdapter for each bind.
                if(items.get(pos).smallImgList.size() == 1){
                    holder.contentImage.setVisibility(View.VISIBLE);
                    Glide.with(context).load(items.get(pos).smallImgList.get(0)).placeholder(R.drawable.main_tab_cicle_account).override(110, 110).into(holder.contentImage);
                }else {
                    holder.imagesGrid.setVisibility(View.VISIBLE);
                    ImageGridAdapter imagesAdapter = new ImageGridAdapter(context);
                    imagesAdapter.setImages(items.get(pos).smallImgList, items.get(pos).imgList);
                    holder.imagesGrid.setAdapter(imagesAdapter);
                    imagesAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                        @Override
                        public void onItemTouch(View view, MotionEvent event) {
                            // Grid cells record the touch-down point so that a long press on a
                            // cell opens the popup under the finger.
                            recordTouchPoint(event);
                        }
                    });
                    imagesAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View view, int position) {
                            // The grid index is passed as posItem. The favorite action then reads
                            // imgList.get(posItem), so imgList needs at least as many
                            // entries as smallImgList.
                            showPopupMenu(view, pos, position, 2);
                        }
                    });
                }
            }else{
                // A text-only post hides all media.
                holder.contentImage.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);
            }




            // These final copies let the anonymous pre-draw and click listeners below refer to
            // this row's views.
            final TextView expandText = holder.expandText;
            final TextView contentText = holder.contentText;
            // Empty content hides both the text and the expand label, so nothing blank takes up
            // space.
            if(items.get(pos).content.isEmpty()){
                holder.contentText.setVisibility(View.GONE);
                holder.expandText.setVisibility(View.GONE);
            }else {
                holder.contentText.setVisibility(View.VISIBLE);

                // Looks up the state of this position. Unmeasured positions return STATE_NONE.
                int stateID = expandStates.get(pos, STATE_NONE);
                if (stateID == STATE_NONE) {
                    // First layout of this item: measure the line count once, then decide whether to collapse
                    holder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself before doing anything else, so it runs
                            // only once. If it stayed attached, it would re-measure and reset the
                            // text on every frame.
                            contentText.getViewTreeObserver().removeOnPreDrawListener(this);

                            // The line count is valid here because the text has been laid out with
                            // no line limit. The listener is registered before setText, but it
                            // only fires on the next draw, after the new text is set.
                            int lineCount =  contentText.getLineCount();
                            if(lineCount > COLLAPSED_LINE_COUNT){
                                // Collapsed text shows 4 lines even though the threshold is 8.
                                // Text of 5 to 8 lines stays fully visible, and only text of 9 or
                                // more lines is cut.
                                contentText.setMaxLines(4);
                                expandText.setVisibility(View.VISIBLE);
                                expandText.setText("展开全文");
                                expandStates.put(pos, STATE_COLLAPSED);
                                // Bottom padding is dropped while the expand label is visible,
                                // since the label sits below the text. Short text instead gets 5 *
                                // spacing at the bottom.
                                contentText.setPadding(5 * spacing, 0, 5 * spacing, 0 * spacing);
                            } else {
                                expandText.setVisibility(View.GONE);
                                expandStates.put(pos, STATE_SHORT);
                                contentText.setPadding(5 * spacing, 0, 5 * spacing, 5 * spacing);
                            }

                            // Returning true lets this frame draw. The new max line count triggers
                            // another layout pass.
                            return true;
                        }
                    });
                    // The line limit is reset before measuring, because a recycled view may still
                    // be limited to 4 lines from another row, which would make getLineCount too
                    // low.
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                    holder.contentText.setText(formatContent(items.get(pos).content));
                } else {
                    // A stored state is reapplied directly, without measuring again, so scrolling
                    // back to a post keeps it expanded or collapsed as the user left it.
                    switch (stateID) {
                        case STATE_SHORT:
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            expandText.setVisibility(View.GONE);
                            contentText.setPadding(5 * spacing, 0, 5 * spacing, 5 * spacing);
                            break;
                        case STATE_COLLAPSED:
                            contentText.setMaxLines(4);
                            expandText.setVisibility(View.VISIBLE);
                            expandText.setText("展开全文");
                            contentText.setPadding(5 * spacing, 0, 5 * spacing, 0 * spacing);
                            break;
                        case STATE_EXPANDED:
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            expandText.setVisibility(View.VISIBLE);
                            expandText.setText("收起");
                            contentText.setPadding(5 * spacing, 0, 5 * spacing, 0 * spacing);
                            break;
                        default:
                            expandText.setVisibility(View.GONE);
                            break;
                    }
                    contentText.setText(formatContent(items.get(pos).content));
                }
            }
            holder.expandText.setClickable(true);
            // The label toggles only between COLLAPSED and EXPANDED and saves the new state so
            // that later binds keep it. In the NONE and SHORT states a click does nothing, and the
            // label is hidden in those states anyway.
            holder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int stateTag = expandStates.get(pos, STATE_NONE);
                    if(stateTag == STATE_COLLAPSED){
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        expandText.setText("收起");
                        expandStates.put(pos, STATE_EXPANDED);
                    }else if(stateTag == STATE_EXPANDED){
                        contentText.setMaxLines(4);
                        expandText.setText("展开全文");
                        expandStates.put(pos, STATE_COLLAPSED);
                    }
                }
            });



            // Counts arrive as strings. An empty string or "0" shows the fixed label instead of a
            // number. Comment counts below follow the same rule.
            if (items.get(pos).loveCnt.isEmpty() || items.get(pos).loveCnt.equals("0")) {
                holder.likesText.setText("赞");
            }else {
                holder.likesText.setText(items.get(pos).loveCnt);
            }

            if (items.get(pos).reviewCnt.isEmpty() || items.get(pos).reviewCnt.equals("0")) {
                holder.commentText.setText("评论");
            }else {
                holder.commentText.setText(items.get(pos).reviewCnt);
            }


            // Only "1" counts as liked. Any other value shows the normal icon.
            if(items.get(pos).isLove.equals("1")){
                holder.likesText.setCompoundDrawables(praisePressedIcon, null, null, null);
            }else{
                holder.likesText.setCompoundDrawables(praiseNormalIcon, null, null, null);
            }

            // The red-pocket icon shows in its pressed form while the post has a red pocket and is
            // not yet liked. After a like it shows in its normal form only when loveType is
            // "2". In every other case it is hidden.
            if (items.get(pos).isHongbao.equals("1") && items.get(pos).isLove.equals("0")) {
                holder.redPocketImage.setVisibility(View.VISIBLE);
                holder.redPocketImage.setImageResource(R.drawable.cicle_redp_pressed);
            }else if(items.get(pos).isLove.equals("1") && items.get(pos).loveType.equals("2")){
                holder.redPocketImage.setVisibility(View.VISIBLE);
                holder.redPocketImage.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                holder.redPocketImage.setVisibility(View.GONE);
            }

            holder.parentLayout.setClickable(true);
            // A click on the row and a click on the content text both end in
            // contentClickListener.onStep with the item and its position as id.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(contentClickListener != null){
                        contentClickListener.onStep(items.get(pos), getItemId(pos));
                    }

                }
            });



            holder.commentLayout.setClickable(true);
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListener != null) {
                        commentListener.onTick(items.get(pos), getItemId(pos));
                    }
                }
            });

            holder.likesLayout.setClickable(true);
            holder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likeListener != null) {
                        likeListener.onComplete(items.get(pos), getItemId(pos));
                    }
                }
            });

            holder.repostLayout.setClickable(true);
            holder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (repostListener != null) {
                        repostListener.onValue(items.get(pos));
                    }
                }
            });

            holder.headLayout.setClickable(true);
            holder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster's page, passing userId and the raw userName rather than the
                    // display name chosen above.
                    Intent intent = new Intent(context, UserDynamicInfoActivity.class);
                    intent.putExtra("user_id", items.get(pos).userId);
                    intent.putExtra("user_name", items.get(pos).userName);
                    context.startActivity(intent);
                }
            });

            holder.contentText.setClickable(true);
            // Returns false so the event continues on to the click and long-click handlers. The
            // listener only records where the touch went down.
            holder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPoint(event);
                    return false;
                }
            });
            holder.contentText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(contentClickListener != null){
                        contentClickListener.onStep(items.get(pos), getItemId(pos));
                    }

                }
            });
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Text has no item index, so -1 is passed. Type 1 makes the popup offer copy
                    // and highlights this view.
                    showPopupMenu(v, pos, -1, 1);
                    return true;
                }
            });

            holder.contentImage.setClickable(true);
            holder.contentImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPoint(event);
                    return false;
                }
            });
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the single image opens the full image at imgList[0], not the
                    // thumbnail shown in the row. If the list is empty, only a log line is
                    // written.
                    if(items.get(pos).imgList != null && items.get(pos).imgList.size() != 0) {
                        ShowImageDialog imageDialog = new ShowImageDialog(context, items.get(pos).imgList.get(0));
                        imageDialog.show();
                    }else{
                        Log.e(LOG_TAG, "origin image list is null or size = 0");
                    }
                }
            });
            holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Index 0 matches the single image shown. The favorite action reads
                    // imgList.get(0) for it.
                    showPopupMenu(v, pos, 0, 2);
                    return true;
                }
            });

            holder.shareLayout.setClickable(true);
            holder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPoint(event);
                    return false;
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onSuccess(items.get(pos));
                    }
                }
            });
            holder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 4 collects the shared link. Its favorite path does not read posItem.
                    showPopupMenu(v, pos, 0, 4);
                    return true;
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            Logger.error(LOG_TAG, e.toString());
            // Fallback row for a failed bind: it has no tag set and no data bound to it.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_all, null);
        }
        return view;
    }

    /**
     * Raw screen coordinates of the last touch-down on any row. They stay 0,0 until a touch is
     * recorded, so without one the popup opens at the top-left corner.
     */
    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;

    // Remembers where the finger went down so the popup menu opens at that point
    private void recordTouchPoint(MotionEvent event){
        // Only ACTION_DOWN updates the point. Moves and releases are ignored, so the popup appears
        // where the press began.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;
        }
    }

    // type: 1 = text, 2 = image, 4 = shared link
    private void showPopupMenu(final View parent, final int pos, final int posItem, final int type){
        if(type == 1){
            parent.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        View popView = LayoutInflater.from(context).inflate(R.layout.popup_yjq_favaries, null);
        final PopupWindow popupWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a fully transparent one, lets outside touches dismiss the
        // window together with setOutsideTouchable.
        popupWin.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWin.setOutsideTouchable(true);
        // The window is shown before its entries get listeners. That is harmless, because clicks
        // can only arrive after this method returns.
        popupWin.showAtLocation(parent, Gravity.LEFT| Gravity.TOP, (int) lastTouchX, (int) lastTouchY);

        if(type == 1){
            popView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The cast holds because type 1 is only used with contentText as the parent.
                    // getText returns the full formatted text even when it is collapsed to 4
                    // lines, and the copied string is then trimmed.
                    cmb.setText(((TextView)parent).getText().toString().trim());
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWin.dismiss();
                }
            });
        }else{
            popView.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }

        // Builds a CollectSender for the menu's type. All types share the user identifier, the
        // poster's userId, the current user's id, the phone info and the endpoint. The other
        // arguments carry content for type 1, an image URL for type 2, and the title, logo and
        // origin URL for type 4.
        popView.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                CollectSender sender = null;
                if(type == 1){
                    String content = null;
                    try {
                        // The content is URL-encoded as UTF-8. If encoding throws, content stays
                        // null and is passed as it is.
                        content = URLEncoder.encode(items.get(pos).content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            type, items.get(pos).userId, null, content, null, null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                } else if(type == 2){
                    // This guard sends nothing and closes the menu when the full-image list is
                    // missing or shorter than the pressed index.
                    if(items.get(pos).imgList == null || items.get(pos).imgList.size() <= posItem){
                        Log.e(LOG_TAG, "origin image list is null or too short");
                        popupWin.dismiss();
                        return;
                    }
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            type, items.get(pos).userId, null, null, items.get(pos).imgList.get(posItem), null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                } else if(type == 4){
                    // The logo URL stays empty when the post has neither thumbnails nor full
                    // images.
                    String logoURL = "";
                    if(items.get(pos).smallImgList != null && items.get(pos).smallImgList.size() > 0) {
                        logoURL = items.get(pos).smallImgList.get(0);
                    }else if(items.get(pos).imgList != null && items.get(pos).imgList.size() > 0) {
                        logoURL = items.get(pos).imgList.get(0);
                    }
                    String originURL = "";
                    // type "2" collects remark. Every other type collects blogUrl.
                    if(items.get(pos).type.equals("2")) {
                        originURL = items.get(pos).remark;
                    }else{
                        originURL = items.get(pos).blogUrl;
                    }
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            type, items.get(pos).userId, items.get(pos).title, null, logoURL, originURL, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                }

                // Both result handlers only log and show a short toast, and each catches its own
                // exceptions so that a failing toast cannot propagate.
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.e(LOG_TAG, result);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(LOG_TAG, e.toString());
                        }
                    }
                });
                sender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String info) {
                        try {
                            Log.e(LOG_TAG, info);
                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(LOG_TAG, e.toString());
                        }
                    }
                });
                sender.send();

                // The menu closes right after the request is sent, without waiting for the result.
                // Only the toast reports the outcome.
                popupWin.dismiss();
            }
        });

        // Restores the white background after a text long press, however the window was closed: by
        // an outside touch, by copy or by favorite.
        popupWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(type == 1){
                    parent.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    /**
     * Looks up each child view once per inflated row, so rebinding avoids repeated findViewById
     * calls. Every cast must match the widget type in the row layout, otherwise the constructor
     * throws.
     */
    static class ViewHolder {
        private LinearLayout parentLayout;

        private RelativeLayout headLayout;
        private ImageView headImage;
        private TextView usernameText;
        private TextView timeText;

        private TextView contentText;
        private TextView expandText;
        private ImageView contentImage;
        private GridView imagesGrid;

        private LinearLayout shareLayout;
        private ImageView shareImage;
        private TextView shareText;
        private LinearLayout repostLayout;
        private TextView repostText;

        private LinearLayout commentLayout;
        private TextView commentText;
        private LinearLayout likesLayout;
        private TextView likesText;

        private ImageView redPocketImage;

        public ViewHolder(View view){
            parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
            headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);

            headImage = (ImageView) view.findViewById(R.id.head_img);
            usernameText = (TextView) view.findViewById(R.id.username_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);

            contentText = (TextView) view.findViewById(R.id.content_tv);
            expandText = (TextView) view.findViewById(R.id.expand_tv);

            contentImage = (ImageView) view.findViewById(R.id.content_img);
            imagesGrid = (GridView) view.findViewById(R.id.images_layout);

            shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            shareImage = (ImageView) view.findViewById(R.id.share_img);
            shareText = (TextView) view.findViewById(R.id.share_tv);
            repostLayout = (LinearLayout) view.findViewById(R.id.repost_layout);
            repostText = (TextView) view.findViewById(R.id.repost_tv);

            commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            commentText = (TextView) view.findViewById(R.id.comment_tv);
            likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
            likesText = (TextView) view.findViewById(R.id.likes_tv);

            redPocketImage = (ImageView) view.findViewById(R.id.red_pocket_img);
        }
    }

    /**
     * Delegates to DateUtil. Any exception is printed and becomes null, which the time label shows
     * as empty.
     */
    private String formatTime(String s){
        try {
            s = DateUtil.formatTimeString(s);
        } catch (Exception e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * The setters can be called before or after binding. Each click handler reads its field only
     * when the click happens.
     */
    public void setContentClickListener(TimedListener listener){
        this.contentClickListener = listener;
    }

    public void setSecondaryListener(ViewItemCallback listener) {
        this.secondaryListener = listener;
    }

    public void setLikeListener(LongCallback l) {
        this.likeListener = l;
    }

    public void setCommentListener(TimedAction l){
        this.commentListener = l;
    }

    public void setRepostListener(SingleCallback l) {
        this.repostListener = l;
    }

    public void setShareListener(ValueCallback listener) {
        this.shareListener = listener;
    }

    /**
     * Both the first, measured bind and later rebinds pass the content through EmojiManager, so
     * the spannable that is measured is the one shown and the stored line-count decision still
     * fits.
     */
    private SpannableString formatContent(String s){
        return EmojiManager.getInstance().toSpannable(context, s);
    }

}
