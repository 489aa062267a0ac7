/*
 * Shows rows of a cursor as feed posts with text, images or a shared-link card, counts, and like,
 * comment, repost and collect actions. On each bind, bindView reads the current cursor row into a
 * fresh DynamicInfo3. It then chooses one media layout and restores the per-position expand state
 * of the text. Each click is forwarded with that post to whichever callbacks were set through the
 * setters; a callback that is still null is skipped. Touch listeners store the screen point of the
 * latest press in shared fields, and showPopupMenu later opens its copy-and-collect popup at that
 * point.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.model.DynamicInfo3;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.SingleCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.module.UserDynamicInfoActivity;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.utils.EmojiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FriendCursorAdapter extends CursorAdapter {
    private static final String TAG = "FriendCursorAdapter";
    /**
     * Text measured at more than this many lines is clipped to 4 lines, not to 8; for example, 12
     * lines become 4 lines with the expand label shown.
     */
    private final int MAX_COLLAPSED_LINES = 8;

    /**
     * Passed as the image index for a text long-press; showPopupMenu reads the index only in
     * MODE_IMAGE.
     */
    private final int INVALID_POSITION = -1;
    /**
     * These mode values, plus the literal 4 used for the share card, choose the popup's options
     * and are passed to CollectSender as its mode.
     */
    private final int MODE_TEXT = 1;
    private final int MODE_IMAGE = 2;
    private final int MODE_LINK = 3;

    private Context context;

    /**
     * Maps a cursor position to its expand state. A missing key reads as -1, meaning the text has
     * not yet been measured. The key is the position, not the post id, so after the cursor
     * changes, an old state stays with the same row index.
     */
    private SparseArray<Integer> expandStates;


    private TimedListener contentClickListener;
    private ViewItemCallback itemActionListener;
    private LongCallback likeListener;
    private TimedAction commentListener;
    private SingleCallback repostListener;
    private ValueCallback shareListener;

    /**
     * Screen coordinates of the most recent ACTION_DOWN on content text, the single image, the
     * share card or a grid cell. They are shared by all rows and used only to place the popup.
     */
    private float touchRawX, touchRawY;

    private Drawable likedDrawable;
    private Drawable unlikedDrawable;

    private Drawable redPacketPressedDrawable;
    private Drawable redPacketDrawable;

    /**
     * Three dp converted to pixels once. Text padding is 5 of these units (15dp); for example, at
     * density 2.0 this is 6 px per unit and 30 px of side padding.
     */
    private final int pixelPadding ;

    public FriendCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;

        LayoutInflater factory = LayoutInflater.from(context);

        expandStates = new SparseArray<>();

        // Bounds are set here because setCompoundDrawables, unlike its intrinsic-bounds variant,
        // draws the drawable at whatever bounds it already holds.
        likedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(),likedDrawable.getMinimumHeight());
        unlikedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        unlikedDrawable.setBounds(0, 0, unlikedDrawable.getMinimumWidth(),unlikedDrawable.getMinimumHeight());


        redPacketPressedDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPacketPressedDrawable.setBounds(0, 0, redPacketPressedDrawable.getMinimumWidth(), redPacketPressedDrawable.getMinimumHeight());
        redPacketDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPacketDrawable.setBounds(0, 0, redPacketDrawable.getMinimumWidth(), redPacketDrawable.getMinimumHeight());


        // The cast truncates; at density 1.5, 4.5 px becomes 4.
        pixelPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent){
        // The row is inflated with no parent, so the layout_* attributes on the row's root are not
        // applied to it here.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_yjq_friend, null);
        // The holder caches the child lookups; bindView reads it back with getTag, which works
        // because rows reaching bindView were made here.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View rootView, Context context, final Cursor cursor) {

        // Any exception while binding is logged and the row is hidden, so the post it held before
        // is neither shown nor tapped.
        try {
            // A recycled row may have been left INVISIBLE by an earlier failed bind, so visibility
            // is restored first.
            rootView.setVisibility(View.VISIBLE);
            //get ui
            final ViewHolder viewHolderTag = (ViewHolder) rootView.getTag();
            final ViewHolder viewHolder = viewHolderTag;

            // The position is captured as a final for the listeners below. They call
            // getItemId(position) only when clicked, which reads the row id at that position.
            final int position = cursor.getPosition();
            final int tempPosition = cursor.getPosition();
            final DynamicInfo3 info3 = new DynamicInfo3();
            // Every column read must succeed; any exception sends the whole bind to the catch at
            // the end.
            info3.infoId = cursor.getString(cursor.getColumnIndex("infoId"));
            info3.userId = cursor.getString(cursor.getColumnIndex("user_id"));
            info3.type = cursor.getString(cursor.getColumnIndex("type"));
            info3.title = cursor.getString(cursor.getColumnIndex("title"));
            info3.content = cursor.getString(cursor.getColumnIndex("content"));
            info3.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));
            info3.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));

            info3.status = cursor.getString(cursor.getColumnIndex("status"));
            info3.remark = cursor.getString(cursor.getColumnIndex("remark"));
            // create_time is read as a number and turned into its decimal string for formatTime.
            info3.createTime = cursor.getLong(cursor.getColumnIndex("create_time")) + "";




            // img_list holds full-size image URLs joined by semicolons; for example, "a.jpg;b.jpg"
            // becomes [a.jpg, b.jpg]. split drops trailing empties, so "a.jpg;" gives one entry,
            // and an empty column gives an empty list.
            String imgList = cursor.getString(cursor.getColumnIndex("img_list")).trim();
            if (imgList != null && !imgList.equals("")) {
                ArrayList<String> imgLists = new ArrayList<>();
                String[] mBookImg = imgList.split(";");
                for (int i = 0; i < mBookImg.length; i++) {
                    imgLists.add(mBookImg[i]);
                }
                info3.imgList = imgLists;
            } else {
                info3.imgList = new ArrayList<>();
            }

            // small_img_list uses the same format for thumbnails. Thumbnails are displayed, while
            // the full-size list at the same index is what the image viewer and the image collect
            // use.
            String smallImgList = cursor.getString(cursor.getColumnIndex("small_img_list")).trim();

            if (smallImgList != null && !smallImgList.equals("")) {
                String s = smallImgList;
                String[] mBookImg = s.split(";");
                ArrayList<String> smallImgLists = new ArrayList<>();
                for (int i = 0; i < mBookImg.length; i++) {
                    smallImgLists.add(mBookImg[i]);
                }
                info3.smallImgList = smallImgLists;
            } else {
                info3.smallImgList = new ArrayList<>();
            }

            info3.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            info3.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            info3.markName = cursor.getString(cursor.getColumnIndex("mark_name"));
            info3.image = cursor.getString(cursor.getColumnIndex("image"));



            // love_cnt is read as an int and turned into a string so the "0" check below can
            // compare it like reviewCnt.
            info3.loveCnt = cursor.getInt(cursor.getColumnIndex("love_cnt")) + "";
            info3.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));
            info3.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));


            info3.isLove = cursor.getString(cursor.getColumnIndex("is_love"));

            info3.loveType = cursor.getString(cursor.getColumnIndex("love_type"));

            info3.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));

            // An empty URL is used instead of null, so Glide shows the placeholder for posts with
            // no avatar.
            if(info3.image == null){
                info3.image = "";
            }


            Glide.with(YjbApplication.getInstance()).load(info3.image).placeholder(R.drawable.master_placeholder_55).transform(new RoundedCornersTransformation(this.context, 3)).into(viewHolder.headImage);


            // The name shown prefers the mark name, then the nickname, then the user name, taking
            // the first that is non-empty.
            if(!info3.markName.isEmpty()){
                viewHolder.usernameText.setText(info3.markName);
            }else if(!info3.nickName.isEmpty()){
                viewHolder.usernameText.setText(info3.nickName);
            }else if(!info3.userName.isEmpty()){
                viewHolder.usernameText.setText(info3.userName);
            }
            // formatTime gives null when formatting fails, and setText(null) shows an empty time.
            viewHolder.timeText.setText(formatTime(info3.createTime));


            // A non-empty title makes the post a share card, and the card wins over any images.
            // Its thumbnail is the first small image, else the first full image, else the default
            // logo.
            if(!info3.title.isEmpty()){
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);

                viewHolder.shareText.setText(info3.title);
                if(info3.smallImgList != null && info3.smallImgList.size()>0){
                    Glide.with(this.context).load(info3.smallImgList.get(0)).placeholder(R.drawable.cash_share_logo).into(viewHolder.shareImage);
                }else if(info3.imgList != null && info3.imgList.size()>0){
                    Glide.with(this.context).load(info3.imgList.get(0)).placeholder(R.drawable.cash_share_logo).into(viewHolder.shareImage);
                }else {
                    Glide.with(this.context).load(R.drawable.cash_share_logo).into(viewHolder.shareImage);
                }

            }else if(info3.smallImgList != null && info3.smallImgList.size()>0) {

                // All three media views are hidden before one is shown again, so a recycled row
                // does not keep the previous post's media.
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);
                viewHolder.shareLayout.setVisibility(View.GONE);

                // One thumbnail goes to the single ImageView, loaded at 110 by 110; two or more go
                // to the grid.
                if (info3.smallImgList.size() == 1) {
                    viewHolder.contentImage.setVisibility(View.VISIBLE);
                    Glide.with(this.context).load(info3.smallImgList.get(0)).placeholder(R.drawable.main_tab_cicle_account).override(110, 110).into(viewHolder.contentImage);
                } else {
                    viewHolder.imagesGrid.setVisibility(View.VISIBLE);
                    // A new grid adapter is made on each bind. Its long-press passes the cell
                    // index p, so collecting in MODE_IMAGE takes imgList.get(p).
                    ImageGridAdapter showImagesAdapter = new ImageGridAdapter(this.context);

                    showImagesAdapter.setImages(info3.smallImgList, info3.imgList);

                    viewHolder.imagesGrid.setAdapter(showImagesAdapter);
                    showImagesAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener(){
                        @Override
                        public void onItemTouch(View view, MotionEvent event) {
                            recordTouchPosition(event);
                        }
                    });
                    showImagesAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener(){
                        @Override
                        public void onItemLongClick(View view, int p) {
                            showPopupMenu(view, position, p, MODE_IMAGE, info3);
                        }
                    });
                }
            }else{
                // Neither a title nor thumbnails, so the row shows no media.
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);
                viewHolder.shareLayout.setVisibility(View.GONE);
            }


            // Final copies let the pre-draw listener and the expand listener reach this row's
            // views.
            final TextView contentView = viewHolder.contentText;
            final TextView expandView = viewHolder.expandText;

            if(info3.content.isEmpty()){
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.expandText.setVisibility(View.GONE);
            }else{
                viewHolder.contentText.setVisibility(View.VISIBLE);
                // expand state: 1 = short text, 2 = collapsed, 3 = expanded
                int state = expandStates.get(tempPosition, -1);
                if (state == -1) {
                    // The line count is known only after layout, so a one-time pre-draw listener
                    // measures the text. It removes itself first, so it runs once for each bind
                    // that finds no stored state.
                    viewHolder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                            // For example, 12 lines: the text is clipped to 4, the expand label
                            // appears, state 2 is stored and the bottom padding is 0. For 6 lines:
                            // the label is hidden, state 1 is stored and the bottom padding is
                            // 15dp.
                            if (contentView.getLineCount() > MAX_COLLAPSED_LINES) {//最多显示的行数
                                contentView.setMaxLines(4);
                                expandView.setVisibility(View.VISIBLE);
                                expandView.setText("展开全文");
                                expandStates.put(position, 2);
                                contentView.setPadding(5 * pixelPadding, 0, 5 * pixelPadding, 0 * pixelPadding);
                            } else {
                                expandView.setVisibility(View.GONE);
                                expandStates.put(position, 1);
                                contentView.setPadding(5 * pixelPadding, 0, 5 * pixelPadding, 5 * pixelPadding);
                            }
                            // Returning true lets this frame draw with the new line limit.
                            return true;
                        }
                    });
                    // The line limit is reset to unlimited before setText, so the measurement
                    // counts all lines rather than a recycled row's 4-line clip.
                    viewHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                    contentView.setText(toEmojiText(info3.content));
                } else {
                    // A stored state is reapplied without measuring. In state 3 the label stays
                    // visible so the text can be collapsed again.
                    switch(state){
                        case 1:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.GONE);
                            contentView.setPadding(5 * pixelPadding, 0, 5 * pixelPadding, 5 * pixelPadding);
                            break;
                        case 2:
                            contentView.setMaxLines(4);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("展开全文");
                            contentView.setPadding(5 * pixelPadding, 0, 5 * pixelPadding, 0 * pixelPadding);
                            break;
                        case 3:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("收起");
                            contentView.setPadding(5 * pixelPadding, 0, 5 * pixelPadding, 0 * pixelPadding);
                            break;
                    }
                    contentView.setText(toEmojiText(info3.content));
                }
            }

            viewHolder.expandText.setClickable(true);
            // Tapping only switches between states 2 and 3 and writes the new state back, so the
            // choice survives scrolling and rebinding. In state 1 or an unmeasured state the tap
            // changes nothing.
            viewHolder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = expandStates.get(position, -1);
                    if(state == 2){
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setText("收起");
                        expandStates.put(position, 3);
                    }else if(state == 3){
                        contentView.setMaxLines(4);
                        expandView.setText("展开全文");
                        expandStates.put(position, 2);
                    }
                }
            });
            // An empty or "0" count shows the fixed label instead of a number; the comment count
            // below follows the same rule.
            if(!info3.loveCnt.isEmpty() && !info3.loveCnt.equals("0")){
                viewHolder.likesText.setText(info3.loveCnt);
            }else {
                viewHolder.likesText.setText("赞");
            }

            if(!info3.reviewCnt.isEmpty() && !info3.reviewCnt.equals("0")) {
                viewHolder.commentText.setText(info3.reviewCnt);
            }else {
                viewHolder.commentText.setText("评论");
            }

            // Only isLove "1" shows the liked icon; any other value shows the unliked one.
            if (info3.isLove.equals("1")) {
                viewHolder.likesText.setCompoundDrawables(likedDrawable, null, null, null);
            } else {
                viewHolder.likesText.setCompoundDrawables(unlikedDrawable, null, null, null);
            }

            // With a red packet and isLove "0", the pressed image is shown. When liked with
            // loveType "2", the normal image is shown. Otherwise it is hidden; for example,
            // isHongbao "1", isLove "1" and loveType "1" hide it.
            if(info3.isHongbao.equals("1") && info3.isLove.equals("0")) {
                viewHolder.redPacketImage.setVisibility(View.VISIBLE);
                viewHolder.redPacketImage.setImageResource(R.drawable.cicle_redp_pressed);
            }else if(info3.isLove.equals("1") && info3.loveType.equals("2")){
                viewHolder.redPacketImage.setVisibility(View.VISIBLE);
                viewHolder.redPacketImage.setImageResource(R.drawable.cicle_redp_normal);
            }else {
                viewHolder.redPacketImage.setVisibility(View.GONE);
            }

            viewHolder.parentLayout.setClickable(true);
            // A whole-row tap sends the post and its row id, looked up at click time, to the
            // content callback.
            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(contentClickListener != null){
                        contentClickListener.onStep(info3, getItemId(position));
                    }
                }
            });

            viewHolder.repostLayout.setClickable(true);
            // The repost, comment and like taps each forward this row's post to their own
            // callback, or do nothing while that callback is unset.
            viewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(repostListener !=null){
                        repostListener.onValue(info3);
                    }
                }
            });

            viewHolder.commentLayout.setClickable(true);
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(commentListener != null){
                        commentListener.onTick(info3, getItemId(position));
                    }
                }
            });

            viewHolder.likesLayout.setClickable(true);
            viewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(likeListener != null){
                        likeListener.onComplete(info3, getItemId(position));
                    }
                }
            });

            viewHolder.headLayout.setClickable(true);
            viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the header opens UserDynamicInfoActivity for the poster, passing
                    // user_id and user_name as extras.
                    Intent intent = new Intent(FriendCursorAdapter.this.context, UserDynamicInfoActivity.class);
                    intent.putExtra("user_id", info3.userId);
                    intent.putExtra("user_name", info3.userName);
                    FriendCursorAdapter.this.context.startActivity(intent);
                }
            });

            viewHolder.contentText.setClickable(true);
            // Returning false records the press point but leaves the event to the click and
            // long-click listeners below.
            viewHolder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(contentClickListener != null){
                        // Uses tempPosition, which holds the same value as position; both are
                        // captured from the cursor when this row is bound.
                        contentClickListener.onStep(info3, getItemId(tempPosition));
                    }
                }
            });
            // Returning true consumes the long-press, so no click follows it. The text mode passes
            // INVALID_POSITION because it has no image index.
            viewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(v, position, INVALID_POSITION, MODE_TEXT, info3);
                    return true;
                }
            });

            viewHolder.contentImage.setClickable(true);
            viewHolder.contentImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Although the view shows a thumbnail, the tap opens the first full-size image
                    // in a dialog; an empty list only logs.
                    if(info3.imgList != null && info3.imgList.size() != 0) {
                        new ShowImageDialog(FriendCursorAdapter.this.context,
                                info3.imgList.get(0)).show();
                    }else {
                        Log.e(TAG, "origin image list is null or size = 0");
                    }
                }
            });
            viewHolder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Index 0, because this view appears only when there is exactly one thumbnail.
                    showPopupMenu(v, position, 0, MODE_IMAGE, info3);
                    return true;
                }
            });

            viewHolder.shareLayout.setClickable(true);
            viewHolder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(shareListener != null){
                        shareListener.onSuccess(info3);
                    }
                }
            });
            // The share card collects with mode 4 and sends the title, a thumbnail and a target
            // link.
            viewHolder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(v, position, 0, 4, info3);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.toString());
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only ACTION_DOWN is stored, so the popup opens where the press began, not where the finger
     * ended.
     */
    private void recordTouchPosition(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
        }
    }

    /**
     * In MODE_TEXT the pressed view is tinted grey while the popup is open; the dismiss listener
     * at the end turns it back to white.
     */
    private void showPopupMenu(final View view, int position, final int index, final int mode, final DynamicInfo3 info3){
        if(mode == MODE_TEXT){
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        final View view_popup = LayoutInflater.from(context).inflate(R.layout.popup_yjq_favaries, null);
        final PopupWindow popupWindow = new PopupWindow(view_popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with outside-touchable, a tap outside dismisses
        // the popup; the transparent colour keeps it invisible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // The stored raw coordinates are screen points, so the popup's top-left corner appears at
        // the finger regardless of which row was pressed.
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, (int)touchRawX, (int)touchRawY);

        if(mode == MODE_TEXT){
            view_popup.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            view_popup.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // getText returns the view's full text even while the line limit clips it, so
                    // a collapsed post is copied in full, trimmed.
                    cmb.setText(((TextView)view).getText().toString().trim());
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
        }else{
            view_popup.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }

        view_popup.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectSender collectSender = null;
                // Text is URL-encoded as UTF-8 before it is sent. If encoding threw, tempStr would
                // stay null and be sent as null.
                if(mode == MODE_TEXT){
                    String tempStr = null;
                    try {
                        tempStr = URLEncoder.encode(info3.content, "utf-8");
                    }catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                    }

                    collectSender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            mode,
                            info3.userId,
                            null,
                            tempStr,
                            null,
                            null,
                            null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://collect.example/api/collection.php");

                }else if(mode == MODE_IMAGE){
                    // Sends the full-size URL at the given index: 0 for the single image, or the
                    // grid cell's position.
                    collectSender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            mode,
                            info3.userId,
                            null,
                            null,
                            info3.imgList.get(index),
                            null,
                            null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://collect.example/api/collection.php");
                }else if(mode == 4){
                    // The thumbnail follows the same preference as the card display. The link
                    // target is remark when type is "2", and blogUrl otherwise.
                    String tempUrl = "";
                    if(info3.smallImgList != null && info3.smallImgList.size() > 0){
                        tempUrl = info3.smallImgList.get(0);
                    }else if(info3.imgList != null && info3.imgList.size() > 0){
                        tempUrl = info3.imgList.get(0);
                    }
                    String targetUrl = "";
                    if(info3.type.equals("2")){
                        targetUrl = info3.remark;
                    }else{
                        targetUrl = info3.blogUrl;
                    }
                    collectSender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            mode,
                            info3.userId,
                            info3.title,
                            null,
                            tempUrl,
                            targetUrl,
                            null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://collect.example/api/collection.php");
                }
                // Both result callbacks only log and show a toast, each inside its own try so an
                // exception stays within the callback.
                collectSender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.e(TAG, result);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                collectSender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String result) {
                        try {
                            Log.e(TAG, result);
                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                collectSender.send();

                // The popup closes right after the request is sent, before any result; the outcome
                // is reported later by toast.
                popupWindow.dismiss();
            }
        });

        // Runs for every way of closing, whether by copy, collect or a tap outside, so the grey
        // text tint is always cleared.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                if(mode == MODE_TEXT){
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    /**
     * Returns null when DateUtil throws, so a bad timestamp shows an empty time instead of
     * breaking the bind.
     */
    private String formatTime(String time){
        String data = null;
        try {
            data = DateUtil.formatTimeString(time);
        }catch (Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The callbacks are read when a click happens, not at bind time, so setting one later also
     * affects rows already shown.
     */
    public void setContentClickListener(TimedListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setItemActionListener(ViewItemCallback itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public void setLikeListener(LongCallback likeListener) {
        this.likeListener = likeListener;
    }

    public void setCommentListener(TimedAction commentListener) {
        this.commentListener = commentListener;
    }

    public void setRepostListener(SingleCallback repostListener) {
        this.repostListener = repostListener;
    }

    public void setShareListener(ValueCallback shareListener) {
        this.shareListener = shareListener;
    }


    /**
     * Turns the raw post text into a spannable through the EmojiManager singleton; this is used
     * for both the measured and the stored-state paths.
     */
    private SpannableString toEmojiText(String content){
        return EmojiManager.getInstance().toSpannable(context, content);
    }

    /**
     * Holds each row's child views, looked up once when the row is inflated, so rebinding a
     * recycled row skips findViewById.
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
        private GridView imagesGrid; //这个是gridview

        private LinearLayout shareLayout;
        private ImageView shareImage;
        private TextView shareText;

        private LinearLayout repostLayout;
        private TextView repostText;

        private LinearLayout commentLayout;
        private TextView commentText;

        private LinearLayout likesLayout;
        private TextView likesText;

        private ImageView redPacketImage;

        public ViewHolder(View v) {
            parentLayout = (LinearLayout) v.findViewById(R.id.parent_layout);

            headLayout = (RelativeLayout) v.findViewById(R.id.head_layout);
            headImage = (ImageView) v.findViewById(R.id.head_img);
            usernameText = (TextView) v.findViewById(R.id.username_tv);
            timeText = (TextView) v.findViewById(R.id.time_tv);

            contentText = (TextView) v.findViewById(R.id.content_tv);
            expandText = (TextView) v.findViewById(R.id.expand_tv);

            contentImage = (ImageView) v.findViewById(R.id.content_img);
            imagesGrid = (GridView)v.findViewById(R.id.images_layout);

            shareLayout = (LinearLayout)v.findViewById(R.id.share_layout);
            shareImage = (ImageView)v.findViewById(R.id.share_img);
            shareText = (TextView)v.findViewById(R.id.share_tv);

            repostLayout = (LinearLayout)v.findViewById(R.id.repost_layout);
            repostText = (TextView)v.findViewById(R.id.repost_tv);

            commentLayout = (LinearLayout) v.findViewById(R.id.comment_layout);
            commentText = (TextView) v.findViewById(R.id.comment_tv);

            likesLayout = (LinearLayout) v.findViewById(R.id.likes_layout);
            likesText = (TextView) v.findViewById(R.id.likes_tv);

            redPacketImage = (ImageView) v.findViewById(R.id.red_pocket_img);
        }
    }

}
