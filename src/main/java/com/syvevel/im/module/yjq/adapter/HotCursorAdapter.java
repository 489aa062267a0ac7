/*
 * Binds each cursor row of posts into one list item, with the author's avatar and name, time,
 * text, images or a shared-link card, like and comment counts, and a red packet icon. bindView
 * first reads the row into a DynamicInfo4, then fills the ViewHolder that newView attached, then
 * wires click handlers that pass that object to whichever callbacks the host set through the
 * setters. Whether long text is collapsed is measured once per cursor position and stored in
 * expandStates, so later binds of that position reuse the result. Touch listeners record the
 * finger's screen position, and showPopupMenu opens its copy/favorite popup at that position.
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
import com.syvevel.im.module.yjq.model.DynamicInfo4;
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

public class HotCursorAdapter extends CursorAdapter {
    private static final String TAG = "HotCursorAdapter";
    private Context context;
    private ViewItemCallback extraListener;
    private TimedListener itemClickListener;
    private LongCallback likesListener;
    private TimedAction itemLongClickListener;
    private SingleCallback repostListener;
    private ValueCallback shareListener;

    private Drawable praiseSelectedDrawable;
    private Drawable praiseNormalDrawable;
    private Drawable redPocketSelectedDrawable;
    private Drawable redPocketNormalDrawable;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN on the text, the single image, a grid
     * image or the share card. showPopupMenu places the popup here, so the touch must be recorded
     * before the long click fires.
     */
    private float touchRawX;
    private float touchRawY;

    /**
     * Text longer than this many lines is folded to 4 lines. Text of 5 to 8 lines stays fully
     * shown with no expand label.
     */
    private final int maxCollapsedLines = 8;


    /**
     * Values stored in expandStates. -1 is also the default returned for a position that has not
     * been measured yet.
     */
    private final int invalidPosition = -1;
    private final int stateShort = 1;
    private final int stateCollapsed = 2;
    private final int stateExpanded = 3;

    /**
     * Maps a cursor position to its fold state, so a recycled view bound to the same row again
     * skips measuring. The state changes when the expand label is clicked.
     */
    private SparseArray<Integer> expandStates;

    private Cursor cursor;
    private int lastPosition;

    /**
     * 3dp in pixels. The text gets 5 times this, 15dp, on both sides, and also at the bottom when
     * no expand label is shown below it.
     */
    private final int padding;

    public HotCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        LayoutInflater.from(context);
        expandStates = new SparseArray<>();

        // Bounds are set here because setCompoundDrawables, used in bindView, draws a drawable
        // only with bounds it already has. These four drawables are shared by every row.
        praiseSelectedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);// 点赞已按下图片
        praiseSelectedDrawable.setBounds(0, 0, praiseSelectedDrawable.getMinimumWidth(), praiseSelectedDrawable.getMinimumHeight());
        praiseNormalDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);// 点赞未选中图片
        praiseNormalDrawable.setBounds(0, 0, praiseNormalDrawable.getMinimumWidth(), praiseNormalDrawable.getMinimumHeight());
        redPocketSelectedDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);// 红包按下图标
        redPocketSelectedDrawable.setBounds(0, 0, redPocketSelectedDrawable.getMinimumWidth(), redPocketSelectedDrawable.getMinimumHeight());
        redPocketNormalDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);// 红包常态图标
        redPocketNormalDrawable.setBounds(0, 0, redPocketNormalDrawable.getMinimumWidth(), redPocketNormalDrawable.getMinimumHeight());

        // For example, at a density of 2.0 this is 6 pixels, so the side padding is 30 pixels.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each new row view holds its ViewHolder as its tag. bindView reads the tag back, so every
        // view bound must have come from here.
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_yjq_hot, null);
        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        try {
            convertView.setVisibility(View.VISIBLE);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Both values are the cursor position at bind time. They are captured as finals so
            // that later clicks refer to this row and not to the cursor's current position.
            final int position = cursor.getPosition();
            final int itemPosition =  cursor.getPosition();

            final DynamicInfo4 info = new DynamicInfo4();
            info.infoId = cursor.getString(cursor.getColumnIndex("infoId"));//infoId
            info.userId = cursor.getString(cursor.getColumnIndex("user_id"));//user_id
            info.type = cursor.getString(cursor.getColumnIndex("type"));//type
            info.title = cursor.getString(cursor.getColumnIndex("title"));//title
            info.content = cursor.getString(cursor.getColumnIndex("content"));//内容
            info.blogUrl = cursor.getString(cursor.getColumnIndex("blog_url"));//连接分享
            info.hongbaoId = cursor.getString(cursor.getColumnIndex("hongbao_id"));//红包id
            info.status = cursor.getString(cursor.getColumnIndex("status"));//status
            info.remark = cursor.getString(cursor.getColumnIndex("remark"));//remark
            // The timestamp is read as a long and stored as a decimal string, which formatTime
            // later parses through DateUtil.
            info.createTime = cursor.getLong(cursor.getColumnIndex("create_time")) + "";//create_time
            String imgList = cursor.getString(cursor.getColumnIndex("img_list"));//(原图)图片列表
            if (imgList != null) {
                imgList = imgList.trim();
            }
            // A null or blank column gives an empty list, not null, so later size checks never see
            // null from here.
            if (imgList == null || imgList.equals("")) {
                info.imgList = new ArrayList<>();
            } else {
                // Images are separated by ';'. For example "a.jpg;b.jpg;" gives two entries, since
                // String.split drops trailing empty strings.
                String strings[] = imgList.split(";");
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < strings.length; i++) {
                    String string = strings[i];
                    list.add(string);
                }
                info.imgList = list;
            }
            // The compressed URLs are parsed the same way. Display uses this list, while preview
            // and favorites use the original list at the same index.
            String smallImgList = cursor.getString(cursor.getColumnIndex("small_img_list"));//(压缩图)图片列表
            if (smallImgList != null) {
                smallImgList = smallImgList.trim();
            }
            if (smallImgList == null || smallImgList.equals("")) {
                info.smallImgList = new ArrayList<>();
            } else {
                String strings[] = smallImgList.split(";");
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < strings.length; i++) {
                    String string = strings[i];
                    list.add(string);
                }
                info.smallImgList = list;
            }
            info.userName = cursor.getString(cursor.getColumnIndex("user_name"));//user_name
            info.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));//nick_name
            info.markName = cursor.getString(cursor.getColumnIndex("mark_name"));//mark_name
            info.image = cursor.getString(cursor.getColumnIndex("image"));//用户头像
            info.loveCnt = cursor.getInt(cursor.getColumnIndex("love_cnt")) + "";//love_cnt
            info.reviewCnt = cursor.getString(cursor.getColumnIndex("review_cnt"));//review_cnt
            info.rewardCnt = cursor.getString(cursor.getColumnIndex("reward_cnt"));//reward_cnt
            info.isLove = cursor.getString(cursor.getColumnIndex("is_love"));//is_love
            info.loveType = cursor.getString(cursor.getColumnIndex("love_type"));//love_type
            info.isHongbao = cursor.getString(cursor.getColumnIndex("is_hongbao"));//is_hongbao 是否有红包


            // 用户头像显示
            if (info.image == null) {
                info.image = "";
            }
            // The avatar is loaded with a 3-pixel rounded-corner transform. The Glide request is
            // tied to the application instance, not to the adapter's context.
            Glide.with(YjbApplication.getInstance())
                    .load(info.image)
                    .placeholder(R.drawable.master_placeholder_55)
                    .transform(new RoundedCornersTransformation(this.context, 3))
                    .into(holder.headImage);
            // 用户名称显示
            if (!info.markName.isEmpty()) {
                // The name is chosen in this order: mark name, then nickname, then user name. If
                // all are empty, setText is not called and the recycled TextView keeps its earlier
                // text.
                holder.usernameText.setText(info.markName);
            } else if (!info.nickName.isEmpty()) {
                holder.usernameText.setText(info.nickName);
            } else if (!info.userName.isEmpty()) {
                holder.usernameText.setText(info.userName);
            }
            // 时间显示
            String time = formatTime(info.createTime);
            // formatTime returns null if DateUtil throws, and the time view then shows no text.
            holder.timeText.setText(time);
            // 发布内容显示
            if (!info.title.isEmpty()) {
                // 分享内容
                holder.shareLayout.setVisibility(View.VISIBLE);
                // A non-empty title means a shared link: the card is shown and both image views
                // are hidden. Otherwise a single compressed image, a grid of several, or no image
                // area is shown.
                holder.contentImage.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);
                holder.shareText.setText(info.title);
                // The card thumbnail uses the first compressed image, then the first original,
                // then the default logo as the image itself.
                if (info.smallImgList != null && info.smallImgList.size() > 0) {
                    Glide.with(this.context)
                            .load(info.smallImgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(holder.shareImage);
                } else if (info.imgList != null && info.imgList.size() > 0) {
                    Glide.with(this.context)
                            .load(info.imgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(holder.shareImage);
                } else {
                    Glide.with(this.context)
                            .load(R.drawable.cash_share_logo)
                            .into(holder.shareImage);
                }
            } else if (info.smallImgList != null && info.smallImgList.size() > 0) {
                // 发帖图片显示
                holder.contentImage.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);
                // All three areas are hidden first, so a recycled view does not keep an area from
                // its previous row. Exactly one of the single image or the grid is then shown.
                if (info.smallImgList.size() == 1) {
                    holder.contentImage.setVisibility(View.VISIBLE);

                    // A single image is loaded at 110x110 pixels, with a placeholder while
                    // loading.
                    Glide.with(this.context)
                            .load(info.smallImgList.get(0))
                            .placeholder(R.drawable.main_tab_cicle_account)
                            .override(110, 110)
                            .into(holder.contentImage);
                } else {
                    holder.imagesGrid.setVisibility(View.VISIBLE);
                    // A new grid adapter is made on every bind, with both URL lists, so that a
                    // grid tap can open the original image.
                    ImageGridAdapter adapter = new ImageGridAdapter(this.context);
                    adapter.setImages(info.smallImgList, info.imgList);
                    holder.imagesGrid.setAdapter(adapter);
                    // Grid touches feed the same shared touch position, so the popup opened by a
                    // grid long click appears where the finger went down.
                    adapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                        @Override
                        public void onItemTouch(View view, MotionEvent event) {
                            recordTouchPosition(event);
                        }
                    });
                    adapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View view, int index) {
                            // The grid passes the tapped index, and type 2 saves imgList at that
                            // index as the favorite.
                            showPopupMenu(view, position, index, 2, info);
                        }
                    });
                }
            } else {
                holder.contentImage.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);
                holder.shareLayout.setVisibility(View.GONE);
            }

            // 内容显示
            final TextView contentView = holder.contentText;
            final TextView expandView = holder.expandText;
            // Both the text and the expand label are hidden for empty content, and no fold state
            // is stored for that position.
            if (info.content.isEmpty()) {
                holder.contentText.setVisibility(View.GONE);
                holder.expandText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);

                // The first bind of a position goes through the -1 branch, which measures. Later
                // binds apply the stored state directly.
                int expandState = expandStates.get(itemPosition, Integer.valueOf(invalidPosition));

                switch (expandState) {
                    case invalidPosition:
                        // The line count is known only after layout, so it is checked in a
                        // pre-draw callback on the text view.
                        ViewTreeObserver vto = holder.contentText.getViewTreeObserver();
                        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself first so it runs once. Without this
                                // it would run on every frame and overwrite a state the user has
                                // toggled.
                                contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                                // For example, text laid out on 12 lines is cut to 4, shows "展开全文"
                                // and stores the collapsed state. Text of 6 lines keeps all its
                                // lines and stores the short state.
                                if (contentView.getLineCount() > maxCollapsedLines) {
                                    contentView.setMaxLines(4);
                                    expandView.setVisibility(View.VISIBLE);
                                    expandView.setText("展开全文");
                                    expandStates.put(position, Integer.valueOf(stateCollapsed));
                                    // No bottom padding here, because the expand label sits below
                                    // the text.
                                    contentView.setPadding(5 * padding, 0, 5 * padding, 0 * padding);
                                } else {
                                    expandView.setVisibility(View.GONE);
                                    expandStates.put(position, Integer.valueOf(stateShort));
                                    contentView.setPadding(5 * padding, 0, 5 * padding, 5 * padding);
                                }
                                return true;
                            }
                        });

                        // The limit is lifted before the first draw so getLineCount in the
                        // callback reports the full number of lines, not a count left by a
                        // recycled row.
                        holder.contentText.setMaxLines(Integer.MAX_VALUE);
                        break;
                    case stateShort:
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setVisibility(View.GONE);
                        contentView.setPadding(5 * padding, 0, 5 * padding, 5 * padding);
                        break;
                    case stateCollapsed:
                        contentView.setMaxLines(4);
                        expandView.setVisibility(View.VISIBLE);
                        expandView.setText("展开全文");
                        contentView.setPadding(5 * padding, 0, 5 * padding, 0 * padding);
                        break;
                    case stateExpanded:
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setVisibility(View.VISIBLE);
                        expandView.setText("收起");
                        contentView.setPadding(5 * padding, 0, 5 * padding, 0 * padding);
                        break;
                }
                // The text goes through EmojiManager so emoji codes show as images. It is set
                // after the state so measuring sees this row's text.
                contentView.setText(toSpannable(info.content));
            }

            holder.expandText.setClickable(true);
            holder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the collapsed and expanded states toggle. A short or unmeasured
                    // position ignores the click, although the listener is attached to every row.
                    int current = expandStates.get(position, Integer.valueOf(invalidPosition));

                    switch (current) {
                        case stateCollapsed:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setText("收起");
                            expandStates.put(position, stateExpanded);
                            break;
                        case stateExpanded:
                            contentView.setMaxLines(4);
                            expandView.setText("展开全文");
                            expandStates.put(position, stateCollapsed);
                            break;
                    }
                }
            });

            // 点赞数显示
            if (!info.loveCnt.isEmpty() && !info.loveCnt.equals("0")) {
                // A count of zero or an empty string shows the word "赞" in place of a number. The
                // comment count below works the same way with "评论".
                holder.likesText.setText(info.loveCnt);
            } else {
                holder.likesText.setText("赞");
            }

            // 回复数显示
            if (!info.reviewCnt.isEmpty() && !info.reviewCnt.equals("0")) {
                holder.commentText.setText(info.reviewCnt);
            } else {
                holder.commentText.setText("评论");
            }

            // 是否点赞
            if (info.isLove.equals("1")) {
                // The icon is swapped on every bind, so a recycled row always shows the like state
                // of its current post.
                holder.likesText.setCompoundDrawables(this.praiseSelectedDrawable, null, null, null);
            } else {
                holder.likesText.setCompoundDrawables(this.praiseNormalDrawable, null, null, null);
            }

            // 是否显示红包图标
            if (info.isHongbao.equals("1") && info.isLove.equals("0")) {
                // The pressed red packet icon appears when the post has a red packet the user has
                // not yet liked. The normal icon appears when the user's like has love type "2".
                // Otherwise the icon is hidden.
                holder.redPocketImage.setVisibility(View.VISIBLE);
                holder.redPocketImage.setImageResource(R.drawable.cicle_redp_pressed);
            } else if (info.isLove.equals("1") && info.loveType.equals("2")) {
                holder.redPocketImage.setVisibility(View.VISIBLE);
                holder.redPocketImage.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                holder.redPocketImage.setVisibility(View.GONE);
            }

            // 条目点击
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Clicking the row sends the post and the row id that CursorAdapter
                        // reports for this position.
                        itemClickListener.onStep(info, getItemId(position));
                    }
                }
            });

            // 转发
            holder.repostLayout.setClickable(true);
            holder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (repostListener != null) {
                        repostListener.onValue(info);
                    }
                }
            });

            // 评论
            holder.commentLayout.setClickable(true);
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the comment area sends to itemLongClickListener.onTick with the
                    // same post and row id.
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onTick(info, getItemId(position));
                    }
                }
            });

            // 点赞
            holder.likesLayout.setClickable(true);
            holder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (likesListener != null) {
                        // The like area only reports the click. Counts and icons change after the
                        // cursor is requeried and the row is bound again.
                        likesListener.onComplete(info, getItemId(position));
                    }
                }
            });

            // 头像
            holder.headLayout.setClickable(true);
            holder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens UserDynamicInfoActivity directly from the adapter's
                    // context, passing the author's user id and user name.
                    Intent intent = new Intent(HotCursorAdapter.this.context, UserDynamicInfoActivity.class);
                    intent.putExtra("user_id", info.userId);
                    intent.putExtra("user_name", info.userName);
                    HotCursorAdapter.this.context.startActivity(intent);
                }
            });

            // 文本内容长按操作
            holder.contentText.setClickable(true);
            holder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false keeps the event going, so the same touch can still become a
                    // click or a long click after its position is recorded.
                    recordTouchPosition(event);
                    return false;
                }
            });
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Tapping the text behaves like tapping the row, because the clickable
                        // text view takes the tap and the row would not get it.
                        itemClickListener.onStep(info, getItemId(itemPosition));
                    }
                }
            });
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 1 is text. It highlights the text and shows the copy option, and index
                    // -1 is never used for text.
                    showPopupMenu(v, position, -1, 1, info);
                    return true;
                }
            });

            // 内容图片处理
            holder.contentImage.setClickable(true);
            holder.contentImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
            });
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The single image opens the original, not the compressed thumbnail shown. If
                    // there is no original, only a log entry is written.
                    if (info.imgList == null || info.imgList.size() == 0) {
                        Log.e(TAG, "origin image list is null or size = 0");
                    } else {
                        ShowImageDialog dialog = new ShowImageDialog(HotCursorAdapter.this.context, info.imgList.get(0));
                        dialog.show();
                    }
                }
            });
            holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The single image is index 0 of the original list when saved as a favorite.
                    showPopupMenu(v, position, 0, 2, info);
                    return true;
                }
            });

            // 分享链接点击
            holder.shareLayout.setClickable(true);
            holder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        // Tapping the card passes the post to the share callback, if one is set.
                        shareListener.onSuccess(info);
                    }
                }
            });
            holder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 4 saves the shared link card. Index 0 is passed but is not read for
                    // this type.
                    showPopupMenu(v, position, 0, 4, info);
                    return true;
                }
            });
        } catch (Exception e) {
            // Any exception while binding, such as a null column reached by isEmpty or equals,
            // leaves the row invisible but still in place.
            e.printStackTrace();
            Logger.log(TAG, e.toString());
            convertView.setVisibility(View.INVISIBLE);
        }
    }

    private void recordTouchPosition(MotionEvent event) {
        // Only ACTION_DOWN is kept. Move and up events leave the last press position as it was.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
            default:
                break;
        }
    }

    /**
     * type selects what is saved: 1 for text, 2 for the image at index, 4 for the link card. The
     * popup appears at the last recorded press, and its favorite button sends one CollectSender
     * request for the current user.
     */
    private void showPopupMenu(final View anchor, final int position, final int index, final int type, final DynamicInfo4 info) {
        if (type == 1) {
            // The pressed text is greyed while the popup is open. The dismiss listener at the end
            // sets it back to white.
            anchor.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.popup_yjq_favaries, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set along with outside touchable, so a tap outside the popup
        // closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, (int) touchRawX, (int) touchRawY);

        if (type == 1) {
            // Copy is offered only for text, and it copies what the anchor TextView shows,
            // trimmed.
            contentView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    String content = ((TextView) anchor).getText().toString().trim();
                    clipboardManager.setText(content);
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
        } else {
            contentView.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectSender sender = null;
                // Types other than 1, 2 and 4 leave sender null.
                if (type == 1) {
                    String msgContent = null;
                    try {
                        // The text is URL-encoded as UTF-8 before sending. If encoding fails, the
                        // text sent is null.
                        msgContent = URLEncoder.encode(info.content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            type,
                            info.userId,
                            null, //title
                            msgContent, //texts
                            null, //image_url
                            null, //link
                            null,
                            YjbApplication.getInstance().getSpUtil().getToken(),
                            YjbApplication.getInstance().getSpUtil().getDeviceId(),
                            "https://server.example/api/collection.php");
                } else if (type == 2) {
                    // The index comes from the long-pressed grid cell, or 0 for the single image.
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            type,
                            info.userId,
                            null, //title
                            null, //texts
                            info.imgList.get(index), //image_url
                            null, //link
                            null,
                            YjbApplication.getInstance().getSpUtil().getToken(),
                            YjbApplication.getInstance().getSpUtil().getDeviceId(),
                            "https://server.example/api/collection.php");
                } else if (type == 4) {
                    // The card image uses the first compressed URL, then the first original, then
                    // an empty string.
                    String imageUrl = "";
                    if (info.smallImgList != null && info.smallImgList.size() > 0) {
                        imageUrl = info.smallImgList.get(0);
                    } else if (info.imgList != null && info.imgList.size() > 0) {
                        imageUrl = info.imgList.get(0);
                    }
                    // For a post of type "2" the saved link comes from remark. Every other type
                    // uses blogUrl.
                    String link = info.type.equals("2") ? info.remark : info.blogUrl;
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            type,
                            info.userId,
                            info.title, //title
                            null, //texts
                            imageUrl, //image_url
                            link, //link
                            null,
                            YjbApplication.getInstance().getSpUtil().getToken(),
                            YjbApplication.getInstance().getSpUtil().getDeviceId(),
                            "https://server.example/api/collection.php");
                }

                // Both callbacks only log and show a short toast. The list is not refreshed.
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Log.e(TAG, response);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                sender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String msg) {
                        try {
                            Log.e(TAG, msg);
                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                // The popup is dismissed right after the request is sent, without waiting for the
                // result.
                sender.send();

                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (type == 1) {
                    anchor.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    /**
     * Returns null if DateUtil throws for this timestamp, and the caller sets that null as the
     * time text.
     */
    private String formatTime(String timestamp) {
        String time = null;
        try {
            time = DateUtil.formatTimeString(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Holds the child views found once per row view, so bindView does not call findViewById again
     * for a recycled row.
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

        public ViewHolder(View view) {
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
     * Each setter replaces the single callback of its kind. Click handlers read the field when the
     * click happens, so a callback set after binding still takes effect.
     */
    public void setItemClickListener(TimedListener listener) {
        this.itemClickListener = listener;
    }

    public void setExtraListener(ViewItemCallback extraListener) {
        this.extraListener = extraListener;
    }

    public void setLikesListener(LongCallback likesListener) {
        this.likesListener = likesListener;
    }

    public void setItemLongClickListener(TimedAction itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setRepostListener(SingleCallback repostListener) {
        this.repostListener = repostListener;
    }

    public void setShareListener(ValueCallback shareListener) {
        this.shareListener = shareListener;
    }

    private SpannableString toSpannable(String text) {
        return EmojiManager.getInstance().toSpannable(this.context, text);
    }
}
