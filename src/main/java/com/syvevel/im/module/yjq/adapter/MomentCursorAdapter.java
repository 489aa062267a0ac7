/*
 * Binds each cursor row to a moment card. bindView reads the row's columns into a FeedItem, then
 * fills a recycled card held by a ViewHolder with the avatar, name, time, text, media or shared
 * link, like and comment counts and a red-packet marker. Long text is measured once per cursor
 * position before drawing, and its short, collapsed or expanded state is kept in expandStates so
 * that rebinding that position restores it. Touch listeners record the finger-down point in touchX
 * and touchY, and showPopupMenu later opens its copy and favourite popup at that spot. Clicks go
 * to listener objects the host supplies through the setters, which receive the FeedItem and, for
 * most of them, the row's id.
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
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.yjq.model.FeedItem;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.SingleCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedCallback;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.utils.EmojiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The cursor must expose every column read in bindView, plus the _id column that CursorAdapter
 * needs for getItemId.
 */
public class MomentCursorAdapter extends CursorAdapter {
    /**
     * Caches the child views of one inflated card, so a rebind does not repeat findViewById;
     * newView stores it as the card's tag.
     */
    static class ViewHolder {
        private LinearLayout parentLayout;
        private RelativeLayout headLayout;
        private ImageView headImage;
        private ImageView deleteImage;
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

        /**
         * Looks each child up by id once, when the card is first inflated; later binds only read
         * these fields.
         */
        public ViewHolder(View view){
            parentLayout = view.findViewById(R.id.parent_layout);
            headLayout = view.findViewById(R.id.head_layout);
            headImage = view.findViewById(R.id.head_img);
            deleteImage = view.findViewById(R.id.del_img);
            usernameText = view.findViewById(R.id.username_tv);
            timeText = view.findViewById(R.id.time_tv);
            contentText = view.findViewById(R.id.content_tv);
            expandText = view.findViewById(R.id.expand_tv);
            contentImage = view.findViewById(R.id.content_img);
            imagesGrid = view.findViewById(R.id.images_layout);
            shareLayout = view.findViewById(R.id.share_layout);
            shareImage = view.findViewById(R.id.share_img);
            shareText = view.findViewById(R.id.share_tv);
            repostLayout = view.findViewById(R.id.repost_layout);
            repostText = view.findViewById(R.id.repost_tv);
            commentLayout = view.findViewById(R.id.comment_layout);
            commentText = view.findViewById(R.id.comment_tv);
            likesLayout = view.findViewById(R.id.likes_layout);
            likesText = view.findViewById(R.id.likes_tv);
            redPocketImage = view.findViewById(R.id.red_pocket_img);
        }
    }

    /**
     * Used to inflate views, load images, start activities, show toasts and reach the clipboard.
     */
    private Context context;
    /**
     * Receives both whole-card clicks and content-text clicks through onStep, with the item and
     * its row id; while it is null those clicks do nothing.
     */
    private TimedListener contentClickListener;
    private ViewItemCallback headClickListener;
    private LongCallback likeClickListener;
    private TimedAction commentClickListener;
    private SingleCallback repostClickListener;
    private ValueCallback shareClickListener;
    private TimedCallback deleteClickListener;
    /**
     * Threshold for folding text: more than 8 measured lines gives the collapsed state, which then
     * shows 8 / 2 = 4 lines.
     */
    private final int MAX_COLLAPSED_LINES = 8;
    /**
     * Default returned by expandStates for a position whose text has not been measured yet.
     */
    private final int NO_STATE = -1;
    private final int STATE_SHORT = 1;
    private final int STATE_COLLAPSED = 2;
    private final int STATE_EXPANDED = 3;
    // Per-row state of the content text: short, collapsed or expanded
    private SparseArray<Integer> expandStates;
    /**
     * Left-side icons for the like count; the constructor gives them bounds because
     * setCompoundDrawables draws with the bounds as they are.
     */
    private Drawable likedDrawable;
    private Drawable unlikedDrawable;
    private Drawable redPocketPressedDrawable;
    private Drawable redPocketNormalDrawable;
    /**
     * Three dip in pixels, computed once; bindView pads the text with multiples of it, e.g. at
     * density 2.0 it is 6 px, so the 5x side padding is 30 px.
     */
    private final int paddingPx;
    private static final String TAG = "MyCursorAdapter";
    /**
     * Raw screen coordinates of the latest finger-down on a text, image or link view, written by
     * saveTouchPosition and read by showPopupMenu.
     */
    private float touchX;
    private float touchY;

    /**
     * The boolean is passed straight to CursorAdapter as its auto-requery flag.
     */
    public MomentCursorAdapter(Context context, Cursor cursor, boolean z) {
        super(context, cursor, z);
        this.context = context;
        LayoutInflater.from(context);
        // Expand states start empty, so every position is measured on its first bind.
        expandStates = new SparseArray<>();
        likedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        // Bounds are set to each drawable's minimum size, because bindView attaches these with
        // setCompoundDrawables, which uses the bounds as given.
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight());
        unlikedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        unlikedDrawable.setBounds(0, 0, unlikedDrawable.getMinimumWidth(), unlikedDrawable.getMinimumHeight());
        redPocketPressedDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPocketPressedDrawable.setBounds(0, 0, redPocketPressedDrawable.getMinimumWidth(), redPocketPressedDrawable.getMinimumHeight());
        redPocketNormalDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPocketNormalDrawable.setBounds(0, 0, redPocketNormalDrawable.getMinimumWidth(), redPocketNormalDrawable.getMinimumHeight());
        // The cast truncates, e.g. 3 dp at density 1.5 is 4.5 and becomes 4 px.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // Inflated without a parent so the list can add it itself; the holder goes into the tag
        // that bindView reads back.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_yjq_my, null);
        ViewHolder my_ViewHolder = new ViewHolder(view);
        view.setTag(my_ViewHolder);
        return view;
    }

    /**
     * Runs for fresh and recycled cards alike, so every visibility, text and listener is set again
     * on each call.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any exception while reading columns or binding is caught and logged; it ends the binding
        // of this row only and does not reach the list.
        try {
            ViewHolder my_ViewHolder = (ViewHolder) view.getTag();
            // Both values are the cursor row at bind time; the listeners below capture them as
            // keys into expandStates and as arguments to getItemId.
            final int position = cursor.getPosition();
            final int rowPosition = cursor.getPosition();
            // A fresh FeedItem per bind holds this row's values; the click and popup listeners
            // capture it, so they act on the row as it was when bound.
            final FeedItem feed = new FeedItem();
            feed.infoId = cursor.getString(cursor.getColumnIndex("infoId"));
            feed.userId = cursor.getString(cursor.getColumnIndex("user_id"));
            feed.type = cursor.getString(cursor.getColumnIndex("type"));
            feed.title = cursor.getString(cursor.getColumnIndex("title"));
            feed.content = cursor.getString(cursor.getColumnIndex("content"));
            feed.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));
            feed.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));
            feed.status = cursor.getString(cursor.getColumnIndex("status"));
            feed.remark = cursor.getString(cursor.getColumnIndex("remark"));
            // Create time is read as a long and turned into its decimal string for formatTime.
            feed.createTime = cursor.getLong(cursor.getColumnIndex("create_time")) + "";
            // Image lists are stored as one semicolon-separated string; e.g. "a.jpg;b.jpg;c.jpg"
            // splits into three entries, and an empty string gives an empty list.
            String img_list = cursor.getString(cursor.getColumnIndex("img_list")).trim();
            int i = 0;
            String nickUrl;
            int i2;
            if (img_list == null || img_list.equals("")) {
                feed.imgList = new ArrayList<>();
            } else {
                String[] split = img_list.split(";");
                ArrayList<String> arrayList = new ArrayList<>();
                for (i2 = 0; i2 < split.length; i2++) {
                    arrayList.add(split[i2]);
                }
                feed.imgList = arrayList;
            }
            // Thumbnails use the same format and are what the card shows; imgList holds the
            // full-size images used for viewing and favouriting.
            nickUrl = cursor.getString(cursor.getColumnIndex("small_img_list")).trim();
            if (nickUrl == null || nickUrl.equals("")) {
                feed.smallImgList = new ArrayList<>();
            } else {
                String[] split = nickUrl.split(";");
                ArrayList<String> arrayList = new ArrayList<>();
                while (i < split.length) {
                    arrayList.add(split[i]);
                    i++;
                }
                feed.smallImgList = arrayList;
            }
            feed.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            feed.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            feed.markName = cursor.getString(cursor.getColumnIndex("mark_name"));
            feed.image = cursor.getString(cursor.getColumnIndex("image"));
            // The like count becomes a string, so zero reads "0", which the counter code below
            // treats as no likes.
            feed.loveCnt = cursor.getInt(cursor.getColumnIndex("love_cnt")) + "";
            feed.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));
            feed.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));
            feed.isLove = cursor.getString(cursor.getColumnIndex("is_love"));
            feed.loveType = cursor.getString(cursor.getColumnIndex("love_type"));
            feed.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));
            // A null avatar is replaced by an empty string before it is loaded and logged.
            if (feed.image == null) {
                feed.image = "";
            }
            // Loads through the application instance with a rounded-corner transform; the
            // placeholder shows until the image arrives.
            Glide.with(YjbApplication.getInstance())
                    .load(feed.image)
                    .placeholder(R.drawable.master_placeholder_55)
                    .transform(new RoundedCornersTransformation(this.context, 3))
                    .into(my_ViewHolder.headImage);
            Logger.log(TAG, feed.image);
            // The shown name is the first non-empty one among the remark name, the nickname and
            // the user name, in that order.
            if (!feed.markName.isEmpty()) {
                my_ViewHolder.usernameText.setText(feed.markName);
            } else if (!feed.nickName.isEmpty()) {
                my_ViewHolder.usernameText.setText(feed.nickName);
            } else if (!feed.userName.isEmpty()) {
                my_ViewHolder.usernameText.setText(feed.userName);
            }
            my_ViewHolder.timeText.setText(formatTime(feed.createTime));
            // Chooses the media layout: a non-empty title means a shared-link card, and otherwise
            // the thumbnails choose between one image, a grid or no media. Each branch hides the
            // views the others use, because the card may be recycled from a different kind of row.
            if (!feed.title.isEmpty()) {
                my_ViewHolder.shareLayout.setVisibility(View.VISIBLE);
                my_ViewHolder.contentImage.setVisibility(View.GONE);
                my_ViewHolder.imagesGrid.setVisibility(View.GONE);
                my_ViewHolder.shareText.setText(feed.title);
                // The link icon uses the first thumbnail, else the first full image, else the
                // default logo.
                if (feed.smallImgList != null && feed.smallImgList.size() > 0) {
                    Glide.with(this.context)
                            .load(feed.smallImgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(my_ViewHolder.shareImage);
                } else if (feed.imgList != null && feed.imgList.size() > 0) {
                    Glide.with(this.context)
                            .load(feed.imgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(my_ViewHolder.shareImage);
                } else {
                    Glide.with(this.context)
                            .load(R.drawable.cash_share_logo)
                            .into(my_ViewHolder.shareImage);
                }
            } else if (feed.smallImgList != null && feed.smallImgList.size() > 0) {
                my_ViewHolder.contentImage.setVisibility(View.GONE);
                my_ViewHolder.imagesGrid.setVisibility(View.GONE);
                my_ViewHolder.shareLayout.setVisibility(View.GONE);
                // One thumbnail goes into the single image view, resized to 110 by 110; two or
                // more go into the grid.
                if (feed.smallImgList.size() == 1) {
                    my_ViewHolder.contentImage.setVisibility(View.VISIBLE);
                    Glide.with(this.context)
                            .load(feed.smallImgList.get(0))
                            .placeholder(R.drawable.main_tab_cicle_account)
                            .override(110, 110)
                            .into(my_ViewHolder.contentImage);
                } else {
                    my_ViewHolder.imagesGrid.setVisibility(View.VISIBLE);
                    // A new grid adapter is built on each bind, with thumbnails for display and
                    // the full images alongside. Its touch callback records the finger position,
                    // and its long-click callback opens the image popup (type 2) for the pressed
                    // cell index.
                    ImageGridAdapter showImagesAdapter = new ImageGridAdapter(this.context);
                    showImagesAdapter.setImages(feed.smallImgList, feed.imgList);
                    my_ViewHolder.imagesGrid.setAdapter(showImagesAdapter);
                    showImagesAdapter.setTouchListener((view1, motionEvent) -> {
                        saveTouchPosition(motionEvent);
                    });
                    showImagesAdapter.setLongClickListener((view1, position1) -> {
                        showPopupMenu(view1, rowPosition, position1, 2, feed);
                    });
                }
            } else {
                my_ViewHolder.contentImage.setVisibility(View.GONE);
                my_ViewHolder.imagesGrid.setVisibility(View.GONE);
                my_ViewHolder.shareLayout.setVisibility(View.GONE);
            }
            // Local references, so the pre-draw and click listeners act on this card's views.
            TextView contentView = my_ViewHolder.contentText;
            TextView expandView = my_ViewHolder.expandText;
            if (feed.content.isEmpty()) {
                my_ViewHolder.contentText.setVisibility(View.GONE);
                my_ViewHolder.expandText.setVisibility(View.GONE);
            } else {
                my_ViewHolder.contentText.setVisibility(View.VISIBLE);
                // Looks up the saved state for this cursor position, defaulting to NO_STATE.
                i2 = expandStates.get(position, NO_STATE);
                // First bind of this position: the text is set with no line limit and measured in
                // a one-shot pre-draw callback, which picks collapsed or short and records the
                // result. E.g. 12 lines becomes collapsed, showing 4 lines and the expand label; 8
                // lines stays short, because only more than 8 lines fold.
                if (i2 == NO_STATE) {
                    my_ViewHolder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the check runs once per attach. By pre-draw time
                            // layout has run on the full, unlimited text, so getLineCount gives
                            // its true line count.
                            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (contentView.getLineCount() > MAX_COLLAPSED_LINES) {
                                contentView.setMaxLines(MAX_COLLAPSED_LINES / 2);
                                expandView.setVisibility(View.VISIBLE);
                                expandView.setText("展开全文");
                                expandStates.put(rowPosition, STATE_COLLAPSED);
                                // Collapsed text gets no bottom padding because the expand label
                                // sits below it; short text gets 5x bottom padding instead.
                                contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            } else {
                                expandView.setVisibility(View.GONE);
                                expandStates.put(rowPosition, STATE_SHORT);
                                contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 5);
                            }
                            // Returning true lets this frame draw.
                            return true;
                        }
                    });
                    // The line limit is lifted before measuring, because a recycled card may still
                    // hold the 4-line limit, which would cap the count.
                    my_ViewHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                    contentView.setText(toSpannableText(feed.content));
                } else {
                    // Later binds of a measured position restore its saved layout without
                    // measuring again, then set the text.
                    switch (i2) {
                        case STATE_SHORT:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.GONE);
                            contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 5);
                            break;
                        case STATE_COLLAPSED:
                            contentView.setMaxLines(MAX_COLLAPSED_LINES / 2);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("展开全文");
                            contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            break;
                        case STATE_EXPANDED:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("收起");
                            contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            break;
                    }
                    contentView.setText(toSpannableText(feed.content));
                }
            }
            // The toggle reads the state when clicked: collapsed goes to expanded with no line
            // limit, and expanded goes back to 4 lines. Short or unmeasured rows stay as they are.
            // The state is stored by position, so it survives rebinding.
            my_ViewHolder.expandText.setClickable(true);
            my_ViewHolder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int state = expandStates.get(rowPosition, NO_STATE);
                    if (state == STATE_COLLAPSED) {
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setText("收起");
                        expandStates.put(rowPosition, STATE_EXPANDED);
                    } else if (state == STATE_EXPANDED) {
                        contentView.setMaxLines(MAX_COLLAPSED_LINES / 2);
                        expandView.setText("展开全文");
                        expandStates.put(rowPosition, STATE_COLLAPSED);
                    }
                }
            });
            // Counts show as numbers; an empty or "0" value shows the plain label instead.
            if (!feed.loveCnt.isEmpty() && !feed.loveCnt.equals("0")) {
                my_ViewHolder.likesText.setText(feed.loveCnt);
            } else {
                my_ViewHolder.likesText.setText("赞");
            }
            if (!feed.reviewCnt.isEmpty() && !feed.reviewCnt.equals("0")) {
                my_ViewHolder.commentText.setText(feed.reviewCnt);
            } else {
                my_ViewHolder.commentText.setText("评论");
            }
            // The like icon follows isLove: "1" uses the liked drawable, and any other value uses
            // the unliked one.
            if (feed.isLove.equals("1")) {
                my_ViewHolder.likesText.setCompoundDrawables(likedDrawable, null, null, null);
            } else {
                my_ViewHolder.likesText.setCompoundDrawables(unlikedDrawable, null, null, null);
            }
            // A red-packet post not yet liked shows the pressed image, and a liked post with
            // loveType "2" shows the normal image; otherwise the marker is hidden. E.g. isHongbao
            // "1" with isLove "0" gives the pressed image whatever loveType is.
            if (feed.isHongbao.equals("1") && feed.isLove.equals("0")) {
                my_ViewHolder.redPocketImage.setVisibility(View.VISIBLE);
                my_ViewHolder.redPocketImage.setImageResource(R.drawable.cicle_redp_pressed);
            } else if (feed.isLove.equals("1") && feed.loveType.equals("2")) {
                my_ViewHolder.redPocketImage.setVisibility(View.VISIBLE);
                my_ViewHolder.redPocketImage.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                my_ViewHolder.redPocketImage.setVisibility(View.GONE);
            }
            // A card click, like the other callback clicks here, is ignored while its listener is
            // null. Otherwise it passes the FeedItem and getItemId, which is the cursor's _id at
            // this row's position.
            my_ViewHolder.parentLayout.setClickable(true);
            my_ViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contentClickListener != null) {
                        contentClickListener.onStep(feed, getItemId(rowPosition));
                    }
                }
            });
            // Repost and share clicks pass only the FeedItem.
            my_ViewHolder.repostLayout.setClickable(true);
            my_ViewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (repostClickListener != null) {
                        repostClickListener.onValue(feed);
                    }
                }
            });
            my_ViewHolder.commentLayout.setClickable(true);
            my_ViewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (commentClickListener != null) {
                        commentClickListener.onTick(feed, getItemId(rowPosition));
                    }
                }
            });
            my_ViewHolder.likesLayout.setClickable(true);
            my_ViewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (likeClickListener != null) {
                        likeClickListener.onComplete(feed, getItemId(rowPosition));
                    }
                }
            });
            // Delete is left entirely to the host through deleteClickListener; the adapter itself
            // does not change the cursor.
            my_ViewHolder.deleteImage.setClickable(true);
            my_ViewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteClickListener != null) {
                        deleteClickListener.onUpdate(feed, getItemId(rowPosition));
                    }
                }
            });
            // The avatar area opens ChattingOtherInfo directly, without a listener, passing the
            // poster's user name as the "user_name" extra.
            my_ViewHolder.headLayout.setClickable(true);
            my_ViewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MomentCursorAdapter.this.context, ChattingOtherInfo.class);
                    intent.putExtra("user_name", feed.userName);
                    MomentCursorAdapter.this.context.startActivity(intent);
                }
            });
            my_ViewHolder.contentText.setClickable(true);
            // The touch listeners on the text, single image and link card only record the down
            // position and return false, so normal click and long-click handling still runs. The
            // down event comes before the long press, so the popup opens where the finger is.
            my_ViewHolder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    saveTouchPosition(motionEvent);
                    return false;
                }
            });
            my_ViewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contentClickListener != null) {
                        contentClickListener.onStep(feed, getItemId(position));
                    }
                }
            });
            // A long press on the text opens the type 1 popup with no image index; returning true
            // consumes it, so no click follows.
            my_ViewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPopupMenu(view, rowPosition, -1, 1, feed);
                    return true;
                }
            });
            my_ViewHolder.contentImage.setClickable(true);
            my_ViewHolder.contentImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    saveTouchPosition(motionEvent);
                    return false;
                }
            });
            // Tapping the single image opens the first full-size image in a dialog; with no full
            // images it only logs.
            my_ViewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feed.imgList == null || feed.imgList.size() == 0) {
                        Log.e(TAG, "origin image list is null or size = 0");
                    } else {
                        new ShowImageDialog(MomentCursorAdapter.this.context, feed.imgList.get(0)).show();
                    }
                }
            });
            // A long press offers the first full image (index 0) for favouriting.
            my_ViewHolder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPopupMenu(view, rowPosition, 0, 2, feed);
                    return true;
                }
            });
            my_ViewHolder.shareLayout.setClickable(true);
            my_ViewHolder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    saveTouchPosition(motionEvent);
                    return false;
                }
            });
            my_ViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shareClickListener != null) {
                        shareClickListener.onSuccess(feed);
                    }
                }
            });
            // A long press on the link card opens the type 4 popup; that type does not read the
            // index.
            my_ViewHolder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showPopupMenu(view, rowPosition, 0, 4, feed);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }

    // Remembers where the finger went down so the popup can open there
    private void saveTouchPosition(MotionEvent motionEvent) {
        // Only ACTION_DOWN updates the stored point; move and up events leave it as it is.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, which matches how showAtLocation
                // places the popup.
                touchX = motionEvent.getRawX();
                touchY = motionEvent.getRawY();
                break;
        }
    }

    // type: 1 = text, 2 = image, 4 = shared link
    private void showPopupMenu(final View anchor, int position, final int index, final int type, final FeedItem feedItem) {
        // Text popups grey the pressed text as a highlight; the dismiss listener below sets it
        // back to white.
        if (type == 1) {
            anchor.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.popup_yjq_favaries, null);
        // Wraps its content; with a transparent background and outside touches enabled, it closes
        // on a touch outside. Its top-left corner is placed at the saved touch point.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, (int) touchX, (int) touchY);
        // Copy appears only for text; it copies the trimmed text of the anchor, which for type 1
        // is the TextView.
        if (type == 1) {
            view.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String copyText = ((TextView) anchor).getText().toString().trim();
                    cmb.setText(copyText);
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
        } else {
            view.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }
        // Favourite builds a CollectSender for the type: text sends the URL-encoded content, an
        // image sends the full-size URL at index, and a link sends its title, thumbnail and URL.
        // The user id, token and session id come from the application's stored preferences.
        view.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollectSender collectSender = null;
                if (type == 1) {
                    String encodeContent = null;
                    try {
                        // UTF-8 form encoding, e.g. a space becomes + and each non-ASCII character
                        // becomes %XX bytes; if encoding throws, the content sent is null.
                        encodeContent = URLEncoder.encode(feedItem.content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    collectSender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserId(), type, feedItem.userId, null, encodeContent, null, null, null, YjbApplication.getInstance().getSpUtil().getToken(), YjbApplication.getInstance().getSpUtil().getSessionId(), "https://collect.example/api/collection.php");
                } else if (type == 2) {
                    // The index comes from the grid, or is 0 for the single image, and is looked
                    // up in the full-size list; if that list is missing or too short, the popup
                    // closes and nothing is sent.
                    if (feedItem.imgList == null || index >= feedItem.imgList.size()) {
                        popupWindow.dismiss();
                        return;
                    }
                    collectSender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserId(), type, feedItem.userId, null, null, feedItem.imgList.get(index), null, null, YjbApplication.getInstance().getSpUtil().getToken(), YjbApplication.getInstance().getSpUtil().getSessionId(), "https://collect.example/api/collection.php");
                } else if (type == 4) {
                    // The thumbnail falls back from the first small image to the first full image
                    // to an empty string, the same order as the card's link icon.
                    String petitUrl = "";
                    if (feedItem.smallImgList != null && feedItem.smallImgList.size() > 0) {
                        petitUrl = feedItem.smallImgList.get(0);
                    } else if (feedItem.imgList != null && feedItem.imgList.size() > 0) {
                        petitUrl = feedItem.imgList.get(0);
                    }
                    String url = "";
                    // Feed type "2" takes its link from remark, and every other type uses blogUrl.
                    if (feedItem.type.equals("2")) {
                        url = feedItem.remark;
                    } else {
                        url = feedItem.blogUrl;
                    }
                    collectSender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserId(), type, feedItem.userId, feedItem.title, null, petitUrl, url, null, YjbApplication.getInstance().getSpUtil().getToken(), YjbApplication.getInstance().getSpUtil().getSessionId(), "https://collect.example/api/collection.php");
                }
                // The result callbacks only log the response and show a success or failure toast;
                // exceptions inside them are caught and logged.
                collectSender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            Log.e(TAG, s);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                collectSender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String s) {
                        try {
                            Log.e(TAG, s);
                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                // The popup closes right after sending and does not wait for the result.
                collectSender.send();
                popupWindow.dismiss();
            }
        });
        // Runs on every dismissal, whether after copy, after favourite or on an outside touch.
        popupWindow.setOnDismissListener(() -> {
            if (type == 1) {
                anchor.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
    }

    /**
     * Returns DateUtil's formatted string, or null if it throws, in which case the time text shows
     * empty.
     */
    private String formatTime(String dateString) {
        String formate1 = null;
        try {
            formate1 = DateUtil.formatTimeString(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formate1;
    }

    /**
     * Each setter only replaces the stored field; the click handlers read the field when clicked,
     * so a listener set after binding still takes effect.
     */
    public void setContentClickListener(TimedListener timedListener) {
        contentClickListener = timedListener;
    }

    public void setHeadClickListener(ViewItemCallback viewItemCallback) {
        headClickListener = viewItemCallback;
    }

    public void setLikeClickListener(LongCallback longCallback) {
        likeClickListener = longCallback;
    }

    public void setCommentClickListener(TimedAction timedAction) {
        commentClickListener = timedAction;
    }

    public void setRepostClickListener(SingleCallback singleCallback) {
        repostClickListener = singleCallback;
    }

    public void setShareClickListener(ValueCallback valueCallback) {
        shareClickListener = valueCallback;
    }

    public void setDeleteClickListener(TimedCallback timedCallback) {
        deleteClickListener = timedCallback;
    }

    /**
     * Builds the shown text as a SpannableString through the shared EmojiManager instance; both
     * first and later binds use it.
     */
    private SpannableString toSpannableText(String str) {
        return EmojiManager.getInstance().toSpannable(context, str);
    }
}
