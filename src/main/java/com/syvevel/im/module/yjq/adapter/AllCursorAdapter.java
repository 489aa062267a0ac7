/*
 * Binds each row of a cursor of feed posts to a list item that shows the author, the time, the
 * text, images or a shared-link card, like and comment counts, and a red-pocket marker. newView
 * inflates the row layout once and caches its child views in a ViewHolder tag. bindView reads the
 * current cursor row into a fresh DynamicInfo, fills the views, and attaches click, long-click and
 * touch listeners that close over that DynamicInfo. On first display a post's text is measured,
 * and whether it is cut or shown in full is kept in expandStates across rebinds. Touch listeners
 * record the last press point, which showPopupMenu uses to place a copy-and-favorite popup whose
 * favorite action sends a CollectSender request built from the post. Taps on the row's parts go to
 * listeners set through the setters, and a null listener makes that tap do nothing.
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
import com.syvevel.im.module.yjq.model.DynamicInfo;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.SingleCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.module.UserDynamicInfoActivity;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.utils.EmojiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * CursorAdapter reuses row views, so bindView reassigns visibility on every media and text branch
 * so that a reused row does not keep the previous post's layout.
 */
public class AllCursorAdapter extends CursorAdapter {
    /**
     * Receives onStep(info, rowId) when the row's parent layout or its text is tapped; the row id
     * comes from getItemId.
     */
    private TimedListener contentClickListener;
    private ViewItemCallback contentLoadListener;
    /**
     * Receives onTick(info, rowId) when the comment area is tapped.
     */
    private TimedAction contentLongClickListener;
    private Context context;
    private Cursor cursor;
    private int displayMode;
    /**
     * Praise icons drawn left of the like count: pressed when is_love is "1", normal otherwise.
     */
    private Drawable praiseNormalDrawable;
    private Drawable praisePressedDrawable;
    /**
     * Receives onComplete(info, rowId) when the likes area is tapped.
     */
    private LongCallback shareClickListener;
    private Drawable redPocketNormalDrawable;
    private Drawable redPocketPressedDrawable;
    /**
     * Receives onValue(info) when the repost area is tapped.
     */
    private SingleCallback repostClickListener;
    /**
     * Receives onSuccess(info) when the shared-link card is tapped.
     */
    private ValueCallback likeClickListener;
    /**
     * Screen coordinates of the most recent ACTION_DOWN on the text, single image, grid cell or
     * share card of any row, shared by all rows; showPopupMenu opens the popup at this point.
     */
    private float touchRawX;
    private float touchRawY;
    /**
     * Three dp in pixels for the current display; content padding is always a multiple of it.
     */
    private final int textPadding;

    /**
     * Maps a key derived from the post's infoId to one of the STATE_ values. Keys absent from the
     * map read as NO_STATE.
     */
    private SparseArray<Integer> expandStates;
    /**
     * Only text whose full layout exceeds this many lines is cut, and a cut text then shows 4
     * lines, so a 9-line post drops to 4 while an 8-line post shows all 8.
     */
    private final int MAX_LINES_COLLAPSED = 8;
    /**
     * Returned for posts never measured; it makes bindView count the lines on the next draw.
     */
    private final int NO_STATE = -1;
    /**
     * Measured and short enough: full text and no label, and taps on the label area change
     * nothing.
     */
    private final int STATE_COLLAPSED = 1;
    /**
     * Measured as long and currently cut to 4 lines with the expand label shown; a label tap moves
     * to STATE_COLLAPSE_ONLY.
     */
    private final int STATE_EXPANDED = 2;
    /**
     * Long post currently shown in full with the collapse label; a label tap returns to
     * STATE_EXPANDED.
     */
    private final int STATE_COLLAPSE_ONLY = 3;

    private static final String TAG = "AllCursorAdapter";

    /**
     * Loads the four icon drawables once and gives each bounds from its minimum size, because
     * setCompoundDrawables draws with a drawable's existing bounds and would not size them itself.
     * expandStates starts empty, so every post is measured on its first bind.
     */
    public AllCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        LayoutInflater.from(context);
        expandStates = new SparseArray<Integer>();
        this.praisePressedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        praisePressedDrawable.setBounds(0, 0, praisePressedDrawable.getMinimumWidth(), praisePressedDrawable.getMinimumHeight());
        this.praiseNormalDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        praiseNormalDrawable.setBounds(0, 0, praiseNormalDrawable.getMinimumWidth(), praiseNormalDrawable.getMinimumHeight());
        this.redPocketPressedDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPocketPressedDrawable.setBounds(0, 0, redPocketPressedDrawable.getMinimumWidth(), redPocketPressedDrawable.getMinimumHeight());
        this.redPocketNormalDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPocketNormalDrawable.setBounds(0, 0, redPocketNormalDrawable.getMinimumWidth(), redPocketNormalDrawable.getMinimumHeight());
        // Converts 3 dp to pixels; for example at a density of 2.0 this is 6 px, and the 5x side
        // padding then comes to 30 px (15 dp).
        textPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    /**
     * Holds the row's child views, looked up by id once in newView and then read back from the
     * view tag on every bind instead of searching the tree again.
     */
    static class ViewHolder {
        private LinearLayout layoutParent;
        private RelativeLayout headLayout;
        private ImageView headImg;
        private TextView usernameTv;
        private TextView timeTv;
        private TextView contentTv;
        private TextView expandTv;
        private ImageView contentImg;
        private GridView imagesGrid;
        private LinearLayout shareLayout;
        private ImageView shareImg;
        private TextView shareTv;
        private LinearLayout repostLayout;
        private TextView repostTv;
        private LinearLayout commentLayout;
        private TextView commentTv;
        private LinearLayout likesLayout;
        private TextView likesTv;
        private ImageView redPocketImg;

        public ViewHolder(View view) {
            layoutParent = (LinearLayout) view.findViewById(R.id.parent_layout);
            headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
            headImg = (ImageView) view.findViewById(R.id.head_img);
            usernameTv = (TextView) view.findViewById(R.id.username_tv);
            timeTv = (TextView) view.findViewById(R.id.time_tv);
            contentTv = (TextView) view.findViewById(R.id.content_tv);
            expandTv = (TextView) view.findViewById(R.id.expand_tv);
            contentImg = (ImageView) view.findViewById(R.id.content_img);
            imagesGrid = (GridView) view.findViewById(R.id.images_layout);
            shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            shareImg = (ImageView) view.findViewById(R.id.share_img);
            shareTv = (TextView) view.findViewById(R.id.share_tv);
            repostLayout = (LinearLayout) view.findViewById(R.id.repost_layout);
            repostTv = (TextView) view.findViewById(R.id.repost_tv);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            commentTv = (TextView) view.findViewById(R.id.comment_tv);
            likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
            likesTv = (TextView) view.findViewById(R.id.likes_tv);
            redPocketImg = (ImageView) view.findViewById(R.id.red_pocket_img);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.adapter_yjq_all, null);
        ViewHolder viewHolder = new ViewHolder(v);
        // The holder is stored as the tag so bindView can cast it back.
        v.setTag(viewHolder);
        return v;
    }

    @Override
    public void bindView(final View v, final Context context, Cursor cursor) {
        try {
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            // Both hold the cursor position at bind time: pos goes to the popup and comment
            // callbacks, and position goes to the other callbacks.
            final int pos = cursor.getPosition();
            final int position = cursor.getPosition();
            final DynamicInfo info = new DynamicInfo();
            info.infoId = cursor.getString(cursor.getColumnIndex("infoId"));
            // Key into expandStates, computed once here and captured by the pre-draw and label
            // listeners so that they read and write the same entry.
            final int stateKey = String.valueOf(info.infoId).hashCode();
            info.userId = cursor.getString(cursor.getColumnIndex("user_id")) ;
            info.type = cursor.getString(cursor.getColumnIndex("type"));
            info.title = cursor.getString(cursor.getColumnIndex("title"));
            info.content = cursor.getString(cursor.getColumnIndex("content"));
            info.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));
            info.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));
            info.status = cursor.getString(cursor.getColumnIndex("status"));
            info.remark = cursor.getString(cursor.getColumnIndex("remark"));
            // create_time is read as a long and turned into its decimal string for formatTime.
            info.createTime = "" + cursor.getLong(cursor.getColumnIndex("create_time"));
            // img_list holds URLs separated by ';'. For "a.jpg;b.jpg" the list is [a.jpg, b.jpg],
            // a trailing ';' adds no empty entry because split drops trailing empty strings, and a
            // null or blank column gives an empty list rather than null.
            String str = cursor.getString(cursor.getColumnIndex("img_list"));
            if(str != null && !str.trim().equals("")){
                ArrayList<String> list = new ArrayList<>();
                String[] temp = str.trim().split(";");
                for(int i = 0; i < temp.length; i++){
                    list.add(temp[i]);
                }
                info.imgList = list;
            }else {
                info.imgList = new ArrayList<>();
            }
            // small_img_list is parsed the same way; it supplies thumbnails, while imgList
            // supplies full-size images.
            str = cursor.getString(cursor.getColumnIndex("small_img_list"));
            if(str != null && !str.trim().equals("")){
                String[] temp = str.trim().split(";");
                ArrayList<String> list = new ArrayList<>();
                for(int i = 0; i < temp.length; i++){
                    list.add(temp[i]);
                }
                info.smallImgList = list;
            }else {
                info.smallImgList = new ArrayList<>();
            }
            info.userName = cursor.getString(cursor.getColumnIndex("user_name"));
            info.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
            info.markName = cursor.getString(cursor.getColumnIndex("mark_name"));
            info.image = cursor.getString(cursor.getColumnIndex("image"));
            // love_cnt is read as an int, so the stored string is its decimal form; a count of 0
            // becomes "0", which later shows the like word instead of a number.
            info.loveCnt = "" + cursor.getInt(cursor.getColumnIndex("love_cnt"));
            info.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));
            info.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));
            info.isLove = cursor.getString(cursor.getColumnIndex("is_love"));
            info.loveType = cursor.getString(cursor.getColumnIndex("love_type"));
            info.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));

            if(info.image == null){
                info.image = "";
            }
            // Uses the application context, so the request follows the application's lifecycle
            // rather than this list's, and rounds the avatar with RoundedCornersTransformation
            // using 3.
            Glide.with(YjbApplication.getInstance())
                    .load(info.image)
                    .placeholder(R.drawable.master_placeholder_55)
                    .transform(new RoundedCornersTransformation(this.context, 3))
                    .into(viewHolder.headImg);
            // Name precedence is mark name, then nickname, then user name; the first non-empty one
            // is shown.
            if(!info.markName.isEmpty()){
                viewHolder.usernameTv.setText(info.markName);
            }else if(!info.nickName.isEmpty()){
                viewHolder.usernameTv.setText(info.nickName);
            } else if(!info.userName.isEmpty()){
                viewHolder.usernameTv.setText(info.userName);
            }

            // formatTime yields null when DateUtil throws, and the TextView then shows empty text.
            viewHolder.timeTv.setText(formatTime(info.createTime));
            // A non-empty title marks a shared link: the card is shown and both image views are
            // hidden. Its thumbnail is the first small image, else the first full image, else the
            // share logo.
            if(!info.title.isEmpty()){
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.contentImg.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);
                viewHolder.shareTv.setText(info.title);
                if(info.smallImgList != null && info.smallImgList.size() > 0){
                    Glide.with(this.context).load(info.smallImgList.get(0)).placeholder(R.drawable.cash_share_logo).into(viewHolder.shareImg);
                } else if(info.imgList != null && info.imgList.size() > 0) {
                    Glide.with(this.context).load(info.imgList.get(0)).placeholder(R.drawable.cash_share_logo).into(viewHolder.shareImg);
                }else {
                    Glide.with(this.context).load(R.drawable.cash_share_logo).into(viewHolder.shareImg);
                }
            }else {
                // Plain posts hide all three media views first, then reopen one according to the
                // number of small images: one gives the single 110x110 view, two or more give the
                // grid, and none leaves all three hidden.
                if(info.smallImgList != null && info.smallImgList.size() > 0 ){
                    viewHolder.contentImg.setVisibility(View.GONE);
                    viewHolder.imagesGrid.setVisibility(View.GONE);
                    viewHolder.shareLayout.setVisibility(View.GONE);
                    if(info.smallImgList.size() == 1){
                        viewHolder.contentImg.setVisibility(View.VISIBLE);
                        Glide.with(this.context).load(info.smallImgList.get(0))
                                .placeholder(R.drawable.main_tab_cicle_account)
                                .override(110, 110).into(viewHolder.contentImg);
                    }else {
                        viewHolder.imagesGrid.setVisibility(View.VISIBLE);
                        // A new grid adapter is made on every bind, so a reused row's grid holds
                        // only this post's images.
                        final ImageGridAdapter imagesAdapter = new ImageGridAdapter(this.context);
                        imagesAdapter.setImages(info.smallImgList, info.imgList);
                        viewHolder.imagesGrid.setAdapter(imagesAdapter);
                        // The grid reports touches so the popup position is recorded before a long
                        // press on a cell.
                        imagesAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                            @Override
                            public void onItemTouch(View v, MotionEvent event) {
                                AllCursorAdapter.this.recordTouchPosition(event);
                            }
                        });
                        imagesAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener(){
                            @Override
                            public void onItemLongClick(View v, int position) {
                                // Here position is the tapped cell index from the callback, which
                                // shadows the outer row position; the row position is passed as
                                // pos.
                                AllCursorAdapter.this.showPopupMenu(v, pos, position, 2, info);
                            }
                        });
                    }
                }else {
                    viewHolder.contentImg.setVisibility(View.GONE);
                    viewHolder.imagesGrid.setVisibility(View.GONE);
                    viewHolder.shareLayout.setVisibility(View.GONE);
                }
            }


            //判断内容显示部分

            final TextView contentView = viewHolder.contentTv;
            final TextView expandView = viewHolder.expandTv;
            // Empty text hides both the text and the label; the stored expand state for this post
            // is left as it was.
            if(info.content.isEmpty()){
                viewHolder.contentTv.setVisibility(View.GONE);
                viewHolder.expandTv.setVisibility(View.GONE);
            }else {
                //显示内容，进行判断
                viewHolder.contentTv.setVisibility(View.VISIBLE);
                // Expand state is keyed by the post's infoId, so it follows the post when rows
                // move. NO_STATE means this post has not been
                // measured yet, so the text is laid out once at full length to count its lines.
                int state = expandStates.get(stateKey, NO_STATE);
                // The line count is known only after layout, so a one-shot pre-draw listener
                // measures it the first time this text lays out at full length.
                if (state == NO_STATE) {
                    viewHolder.contentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed before anything else so that later draws of this view,
                            // including after reuse, do not run this measurement again.
                            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int lines = contentView.getLineCount();
                            // For a 12-line text: cut to 4 lines, show the expand label, store
                            // STATE_EXPANDED, and drop the bottom padding so the label sits
                            // directly under the text. For 8 or fewer lines: keep every line, hide
                            // the label, and store STATE_COLLAPSED.
                            if (lines > MAX_LINES_COLLAPSED) {
                                contentView.setMaxLines(4);
                                expandView.setVisibility(View.VISIBLE);
                                expandView.setText("展开全文");
                                expandStates.put(stateKey, STATE_EXPANDED);
                                contentView.setPadding(textPadding * 5, 0, textPadding * 5, textPadding * 0);
                            } else {
                                expandView.setVisibility(View.GONE);
                                expandStates.put(stateKey, STATE_COLLAPSED);
                                contentView.setPadding(textPadding * 5, 0, textPadding * 5, textPadding * 5);
                            }
                            // Returning true lets the current draw pass go ahead.
                            return true;
                        }
                    });
                    // The limit is lifted before setText because a reused view may still hold
                    // another post's 4-line limit, so that the measured count reflects the whole
                    // text.
                    viewHolder.contentTv.setMaxLines(Integer.MAX_VALUE);
                    viewHolder.contentTv.setText(buildContentSpannable(info.content));
                } else {
                    // A post that has already been measured is restored from its stored state
                    // alone, which sets the line limit, the label and the padding with no new
                    // measurement.
                    switch (state) {
                        case STATE_COLLAPSED:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.GONE);
                            contentView.setPadding(textPadding * 5, 0, textPadding * 5, textPadding * 5);
                            break;
                        case STATE_EXPANDED:
                            contentView.setMaxLines(4);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("展开全文");
                            contentView.setPadding(textPadding * 5, 0, textPadding * 5, textPadding * 0);
                            break;
                        case STATE_COLLAPSE_ONLY:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("收起");
                            contentView.setPadding(textPadding * 5, 0, textPadding * 5, textPadding * 0);
                            break;

                        default:
                            expandView.setVisibility(View.GONE);
                            break;
                    }
                 contentView.setText(buildContentSpannable(info.content));
                }
            }

            // The label listener is set on every bind, even when the label is hidden, and reads
            // the state at tap time, so it sees what the pre-draw listener stored. Only the two
            // long-post states toggle; STATE_COLLAPSED and NO_STATE ignore the tap.
            viewHolder.expandTv.setClickable(true);
            viewHolder.expandTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = expandStates.get(stateKey, NO_STATE);
                    if (state == STATE_EXPANDED) {
                        // Padding is left alone here because both long-post states use zero bottom
                        // padding.
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setText("收起");
                        expandStates.put(stateKey, STATE_COLLAPSE_ONLY);

                    } else if (state == STATE_COLLAPSE_ONLY) {
                        contentView.setMaxLines(4);
                        expandView.setText("展开全文");
                        expandStates.put(stateKey, STATE_EXPANDED);
                    }
                }
            });

            //判断赞，点评
            if(info.loveCnt.isEmpty() || info.loveCnt.equals("0")){
                viewHolder.likesTv.setText("赞");
            }else {
                viewHolder.likesTv.setText(info.loveCnt);
            }
            if(info.reviewCnt.isEmpty() || info.reviewCnt.equals("0")){
                viewHolder.commentTv.setText("评论");
            }else {
                viewHolder.commentTv.setText(info.reviewCnt);
            }
            // Only is_love "1" selects the pressed icon; any other value uses the normal one.
            if(info.isLove.equals("1")){
                viewHolder.likesTv.setCompoundDrawables(this.praisePressedDrawable, null, null, null);
            } else {
                viewHolder.likesTv.setCompoundDrawables(this.praiseNormalDrawable, null, null, null);
            }

            //红包控制
            if(info.isHongbao.equals("1") && info.isLove.equals("0")){
                viewHolder.redPocketImg.setVisibility(View.VISIBLE);
                viewHolder.redPocketImg.setImageResource(R.drawable.cicle_redp_pressed);
            } else if(info.isLove.equals("1") && info.loveType.equals("2")){
                viewHolder.redPocketImg.setVisibility(View.VISIBLE);
                viewHolder.redPocketImg.setImageResource(R.drawable.cicle_redp_normal);
            }else {
                viewHolder.redPocketImg.setVisibility(View.GONE);
            }

            //回调
            viewHolder.layoutParent.setClickable(true);
            // Taps on the row outside the parts that have their own click listeners forward the
            // post and its row id, which is the _id value CursorAdapter reads for that position.
            viewHolder.layoutParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AllCursorAdapter.this.contentClickListener != null) {
                        AllCursorAdapter.this.contentClickListener.onStep(info,
                                getItemId(position));
                    }
                }
            });
            viewHolder.repostLayout.setClickable(true);
            viewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (repostClickListener != null) {
                        AllCursorAdapter.this.repostClickListener.onValue(info);
                    }
                }
            });
            viewHolder.commentLayout.setClickable(true);
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AllCursorAdapter.this.contentLongClickListener != null) {
                        AllCursorAdapter.this.contentLongClickListener.onTick(info,
                                getItemId(pos));
                    }
                }
            });
            viewHolder.likesLayout.setClickable(true);
            viewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The likes area only forwards the tap; the count label and icon are set only
                    // in bindView.
                    if (AllCursorAdapter.this.shareClickListener != null) {
                        AllCursorAdapter.this.shareClickListener.onComplete(info,
                                getItemId(position));
                    }
                }
            });

            //个人信息
            viewHolder.headLayout.setClickable(true);
            viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's page with user_id and user_name extras, started from the
                    // adapter's context.
                    Intent intent = new Intent(AllCursorAdapter.this.context, UserDynamicInfoActivity.class);
                    intent.putExtra("user_id", info.userId);
                    intent.putExtra("user_name", info.userName);
                    AllCursorAdapter.this.context.startActivity(intent);
                }
            });

            //内容复制
            viewHolder.contentTv.setClickable(true);
            // Returns false so that, after the press point is recorded, the touch still reaches
            // the click and long-click handling.
            viewHolder.contentTv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AllCursorAdapter.this.recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.contentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AllCursorAdapter.this.contentClickListener != null) {
                        AllCursorAdapter.this.contentClickListener.onStep(info,
                                getItemId(position));
                    }
                }
            });
            viewHolder.contentTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Opens the popup as type 1 with no image index, which offers copy as well as
                    // favorite; returning true keeps the long press from also firing a click.
                    showPopupMenu(v, pos, -1, 1, info);
                    return true;
                }
            });

            //单张图片显示
            viewHolder.contentImg.setClickable(true);
            viewHolder.contentImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AllCursorAdapter.this.recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.contentImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-size image is shown in a dialog; a post with thumbnails but no
                    // full-size images only logs the case and opens nothing.
                    if(info.imgList == null || info.imgList.size() == 0){
                        Log.e(TAG, "origin image list is null or size = 0");
                        return;
                    }
                    new ShowImageDialog(AllCursorAdapter.this.context, info.imgList.get(0))
                            .show();
                }
            });
            viewHolder.contentImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Image popup with index 0, matching the single image shown.
                    showPopupMenu(v, pos, 0, 2, info);
                    return true;
                }
            });

            //分享控制
            viewHolder.shareLayout.setClickable(true);
            viewHolder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    AllCursorAdapter.this.recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the shared-link card forwards the post to
                    // likeClickListener.onSuccess.
                    if (AllCursorAdapter.this.likeClickListener != null) {
                        AllCursorAdapter.this.likeClickListener.onSuccess(info);
                    }
                }
            });
            viewHolder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 4 makes the favorite action send the link with its title, thumbnail and
                    // URL.
                    showPopupMenu(v, pos, 0, 4, info);
                    return true;
                }
            });

        }catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Stores raw screen coordinates only on ACTION_DOWN; move and up events leave the stored point
     * unchanged, so the popup appears where the press started.
     */
    private void recordTouchPosition(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchRawX = event.getRawX();
                this.touchRawY = event.getRawY();
        }
    }

    /**
     * type selects what a favorite sends: 1 the post text, 2 the image at index, and 4 the shared
     * link; every call in this class passes one of these three. Only type 1 greys the anchor and
     * offers copy.
     */
    private void showPopupMenu(final View anchor, final int position, final int index,
                               final int type, final DynamicInfo info) {
        if (type == 1) {
            anchor.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_yjq_favaries, null);
        // -2 is WRAP_CONTENT for both the width and the height.
        final PopupWindow popup = new PopupWindow(popupView, -2, -2);
        // A transparent background together with outside touchability lets a touch outside the
        // popup dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        // Placed at the last recorded press point, measured from the screen's top-left corner.
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, (int) this.touchRawX, (int) this.touchRawY);
        if (type == 1) {
            popupView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ClipboardManager) AllCursorAdapter.this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(((TextView) anchor).getText().toString().trim());
                    Toast.makeText(AllCursorAdapter.this.context,"已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popup.dismiss();
                }
            });
        } else {
            popupView.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }
        popupView.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CollectSender sender = null;
                if (type == 1) {
                    String content = null;
                    try {
                        // The text is URL-encoded as UTF-8; if encoding throws, content stays null
                        // and the request is built without it.
                        content = URLEncoder.encode(info.content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type,
                            info.userId, null, content, null, null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                } else if (type == 2) {
                    // Uses the full-size image at index, or the small image when imgList has no
                    // entry there. The single-image view passes 0, and the grid passes the tapped cell.
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type,
                            info.userId, null, null,
                            index < info.imgList.size() ? info.imgList.get(index) : info.smallImgList.get(index),
                            null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                } else if (type == 4) {
                    // The thumbnail prefers the first small image, then the first full image, and
                    // stays empty when the post has neither.
                    String imgUrl = "";
                    if(info.smallImgList != null && info.smallImgList.size() > 0){
                        imgUrl = info.smallImgList.get(0);
                    }else if(info.imgList != null && info.imgList.size() > 0) {
                        imgUrl = info.imgList.get(0);
                    }
                    String url = "";
                    // For post type "2" the link URL comes from remark; every other type uses
                    // blog_url.
                    if(info.type.equals("2")){
                        url = info.remark;
                    }else {
                        url = info.blogUrl;
                    }
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type,
                            info.userId, info.title, null, imgUrl, url, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                }
                // Both result callbacks only log the response and show a toast, and each catches
                // its own exceptions.
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try{
                            Log.e(TAG, response);
                            Toast.makeText(AllCursorAdapter.this.context,"收藏成功",Toast.LENGTH_SHORT).show();
                        }catch(Exception exc){
                            exc.printStackTrace();
                            Log.e(TAG, exc.toString());
                        }

                    }
                });
                sender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String response) {
                        try{
                            Log.e(TAG, response);
                            Toast.makeText(AllCursorAdapter.this.context,"收藏失败",Toast.LENGTH_SHORT).show();
                        }catch(Exception exc){
                            exc.printStackTrace();
                            Log.e(TAG, exc.toString());
                        }

                    }
                });
                sender.send();
                // The popup closes right after the request is sent, without waiting for the
                // result.
                popup.dismiss();
            }
        });
        // Restores the white background behind the text whenever the popup closes, undoing the
        // grey set for type 1.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (type == 1) {
                    anchor.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    /**
     * Returns null instead of throwing when DateUtil.formatTimeString fails.
     */
    private String formatTime(String timeString) {
        String s = null;
        try {
            s = DateUtil.formatTimeString(timeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Rows read the listener fields at tap time, so a listener set or replaced here also applies
     * to rows already on screen.
     */
    public void setContentClickListener(TimedListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setContentLoadListener(ViewItemCallback contentLoadListener) {
        this.contentLoadListener = contentLoadListener;
    }

    public void setShareClickListener(LongCallback shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void setContentLongClickListener(TimedAction contentLongClickListener) {
        this.contentLongClickListener = contentLongClickListener;
    }

    public void setRepostClickListener(SingleCallback repostClickListener) {
        this.repostClickListener = repostClickListener;
    }

    public void setLikeClickListener(ValueCallback likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    /**
     * Turns the post text into a SpannableString through the shared EmojiManager; the same
     * conversion is used when measuring and when restoring a stored state, so the measured text is
     * the text shown.
     */
    private SpannableString buildContentSpannable(String text) {
        return EmojiManager.getInstance().toSpannable(context, text);
    }

}
