/*
 * Binds one list row per DynamicInfo5 post. Each row shows an avatar, a display name and a time,
 * then either a shared-link card, a single picture, a picture grid or nothing, then emoji-rendered
 * text that can collapse, like and comment counts, and a red-packet marker. getView fills each row
 * through a cached ViewHolder and wires handlers that pass the post to listeners registered
 * through the setters; setItems must run before the list asks for getCount. Touch handlers record
 * the last finger-down screen position in shared fields, and showPopupMenu places its
 * copy/favorite popup there. A per-position map of expand states is cleared by setItems and
 * written by both a pre-draw measurement and the expand link.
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
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.model.DynamicInfo5;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.SingleCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.utils.EmojiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Adapter for a list widget; it answers count, item, id and row view queries against the list
 * handed to setItems.
 */
public class AllAdapter2 extends BaseAdapter {

    private static final String TAG = "AllAdapter";
    /**
     * Text measured at more than 10 lines is collapsed to 4 lines with an expand link; text of
     * exactly 10 lines stays fully shown.
     */
    private final int COLLAPSE_LINE_COUNT = 10; // 行数大于该值，可折叠

    /**
     * Maps row position to expand state 1, 2 or 3; a position with no entry reads as NO_POSITION
     * (-1), meaning its text has not been measured yet.
     */
    private SparseArray<Integer> expandStates;
    /**
     * Screen coordinates of the most recent ACTION_DOWN on any row's text, picture, grid cell or
     * share card; these fields are shared by all rows, so the popup opens wherever the last touch
     * landed.
     */
    private float touchRawX;
    private float touchRawY;// 触摸位置的绝对坐标XY

    /**
     * Bounds are set in the constructor because setCompoundDrawables draws a drawable with the
     * bounds it already has, unlike the intrinsic-bounds variant.
     */
    private Drawable praiseSelectedIcon;
    private Drawable praiseNormalIcon;
    private Drawable redPocketSelectedIcon;
    private Drawable redPocketNormalIcon;

    /**
     * Serves as the default for expandStates lookups and as the "no image" index passed for text
     * long-presses.
     */
    private final int NO_POSITION = -1;
    /**
     * These values are passed as the popup mode and forwarded as the collect type; the share card
     * uses the literal 4 instead of a constant.
     */
    private final int TYPE_TEXT = 1;
    private final int TYPE_IMAGE = 2;// 配图
    private final int TYPE_OTHER = 3;

    private List<DynamicInfo5> items;
    private Context context;
    /**
     * Holds 3dp converted to pixels; every padding below is a multiple of it.
     */
    private final int indentPx;

    private TimedListener itemClickListener;
    private ViewItemCallback actionListener;
    private LongCallback likeListener;
    private TimedAction commentListener;
    private SingleCallback repostListener;
    private ValueCallback shareListener;

    private boolean enabled;

    @Override
    public Object getItem(int position) {
        // Delegates to getItemAt, so an out-of-range position fails the same way List.get does.
        return getItemAt(position);
    }

    public AllAdapter2(Context context) {
        this.context = context;
        // Reads the icon drawables once here so every bound row reuses the same instances.
        LayoutInflater.from(context);
        expandStates = new SparseArray<Integer>();

        praiseSelectedIcon = this.context.getResources().getDrawable(
                R.drawable.main_tab_share_praise_pressed);
        praiseSelectedIcon.setBounds(0, 0,
                praiseSelectedIcon.getMinimumWidth(),
                praiseSelectedIcon.getMinimumHeight());
        praiseNormalIcon = this.context.getResources().getDrawable(
                R.drawable.main_tab_share_praise_normal);
        praiseNormalIcon.setBounds(0, 0,
                praiseNormalIcon.getMinimumWidth(),
                praiseNormalIcon.getMinimumHeight());

        redPocketSelectedIcon = this.context.getResources().getDrawable(
                R.drawable.cicle_redp_pressed);
        redPocketSelectedIcon.setBounds(0, 0,
                redPocketSelectedIcon.getMinimumWidth(),
                redPocketSelectedIcon.getMinimumHeight());
        redPocketNormalIcon = this.context.getResources().getDrawable(
                R.drawable.cicle_redp_normal);
        redPocketNormalIcon.setBounds(0, 0,
                redPocketNormalIcon.getMinimumWidth(),
                redPocketNormalIcon.getMinimumHeight());

        // Converts 3dp for the current screen density; at a density of 2.0 this gives 6px, so the
        // indentPx * 5 side padding comes to 30px.
        indentPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    public void setItems(List<DynamicInfo5> items) {
        // Keeps the given list itself rather than a copy, so later changes to it appear after the
        // next notifyDataSetChanged.
        this.items = items;
        // Cached expand states refer to positions in the previous list, so they are dropped before
        // the list redraws.
        expandStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires setItems to have been called first, because items starts out null.
        return items.size();
    }

    public DynamicInfo5 getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; click listeners receive it as their second argument.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            View itemView;
            // A view is reused only when its tag is a ViewHolder, so an error layout returned from
            // the catch block is never refilled and a fresh row is inflated instead.
            if (view == null || !(view.getTag() instanceof ViewHolder)) {
                itemView = LayoutInflater.from(context).inflate(
                        R.layout.adapter_yjq_other, null);
                viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder);
            } else {
                itemView = view;
                viewHolder = (ViewHolder) itemView.getTag();
            }

            // 填充头像
            if (items.get(position).image == null) {
                // A null avatar address is replaced with an empty string, written back into the
                // item, so Glide shows the placeholder for it.
                items.get(position).image = "";
            }
            Glide.with(YjbApplication.getInstance())
                    .load(items.get(position).image)
                    .placeholder(R.drawable.master_placeholder_55)
                    .transform(new RoundedCornersTransformation(context, 3))
                    .into(viewHolder.headImg);
            // 优先填充备注名
            if (!items.get(position).markName.isEmpty()) {
                viewHolder.usernameText.setText(items.get(position).markName);
            } else if (!items.get(position).nickName.isEmpty()) {
                viewHolder.usernameText.setText(items.get(position).nickName);
            } else if (!items.get(position).userName.isEmpty()) {
                viewHolder.usernameText.setText(items.get(position).userName);
            } else {
                viewHolder.usernameText.setText("");
            }

            // 填充时间
            viewHolder.timeText.setText(formatTime(items.get(position).createTime));

            // 填充配图
            if (!items.get(position).title.isEmpty()) {// 如果存在分享链接
                // A non-empty title marks a shared link. Only the share card is shown, and its
                // thumbnail is the first small image, else the first full image, else the share
                // logo.
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.contentImg.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);

                viewHolder.shareText.setText(items.get(position).title);
                if (items.get(position).smallImgList != null && items.get(position).smallImgList.size() > 0) {
                    Glide.with(context)
                            .load(items.get(position).smallImgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(viewHolder.shareImg);
                } else if (items.get(position).imgList != null && items.get(position).imgList.size() > 0) {
                    Glide.with(context)
                            .load(items.get(position).imgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(viewHolder.shareImg);
                } else {
                    Glide.with(context)
                            .load(R.drawable.cash_share_logo)
                            .into(viewHolder.shareImg);
                }

            } else {
                // 取得列表图片
                if (items.get(position).smallImgList != null && items.get(position).smallImgList.size() > 0) {
                    // Hides all three content views first, then reveals only the one this post
                    // needs.
                    viewHolder.contentImg.setVisibility(View.GONE);
                    viewHolder.imagesGrid.setVisibility(View.GONE);
                    viewHolder.shareLayout.setVisibility(View.GONE);

                    // One small image fills the single ImageView. Two or more get a fresh grid
                    // adapter on each bind, which is given both the small and the full image
                    // lists.
                    if (items.get(position).smallImgList.size() == 1) {// 1张配图
                        viewHolder.contentImg.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(items.get(position).smallImgList.get(0))
                                .placeholder(R.drawable.main_tab_cicle_account)
                                .into(viewHolder.contentImg);
                    } else {// 多张配图
                        viewHolder.imagesGrid.setVisibility(View.VISIBLE);
                        ImageGridAdapter imageAdapter = new ImageGridAdapter(context);
                        imageAdapter.setImages(items.get(position).smallImgList, items.get(position).imgList);
                        viewHolder.imagesGrid.setAdapter(imageAdapter);
                        // Grid touches are recorded so the popup opens under the finger; a long
                        // press passes the grid cell index as the image index.
                        imageAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                            @Override
                            public void onItemTouch(View view, MotionEvent event) {
                                recordTouch(event);
                            }
                        });
                        imageAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int index) {
                                showPopupMenu(view, position, index, TYPE_IMAGE);
                            }
                        });
                    }

                } else {// 纯文
                    // Plain text post with no picture or link.
                    viewHolder.contentImg.setVisibility(View.GONE);
                    viewHolder.imagesGrid.setVisibility(View.GONE);
                    viewHolder.shareLayout.setVisibility(View.GONE);
                }
            }

            final TextView contentView = viewHolder.contentText;
            final TextView expandView = viewHolder.expandText;

            // Empty content hides the expand link as well, so a reused row cannot show a stale
            // expand or collapse label.
            if (items.get(position).content.isEmpty()) {
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.expandText.setVisibility(View.GONE);
            } else {
                viewHolder.contentText.setVisibility(View.VISIBLE);

                // 展开状态：-1 未测量, 1 无需折叠, 2 已折叠, 3 已展开
                int state = expandStates.get(position, NO_POSITION);
                if (state == NO_POSITION) {
                    // The listener runs once, before the first draw after layout, and removes
                    // itself first so later redraws do not re-measure. A 12-line text is cut to 4
                    // lines, shows the expand link, gets state 2 and zero bottom padding; a 6-line
                    // text gets state 1 and 15dp bottom padding.
                    viewHolder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (contentView.getLineCount() > COLLAPSE_LINE_COUNT) {
                                contentView.setMaxLines(4);
                                expandView.setVisibility(View.VISIBLE);
                                expandView.setText("展开全文");
                                expandStates.put(position, 2);
                                contentView.setPadding(indentPx * 5, 0, indentPx * 5, indentPx * 0);
                            } else {
                                expandView.setVisibility(View.GONE);
                                expandStates.put(position, 1);
                                contentView.setPadding(indentPx * 5, 0, indentPx * 5, indentPx * 5);
                            }
                            // Returning true lets this frame draw; it will show the full text once
                            // before the new max-lines value takes effect.
                            return true;
                        }
                    });
                    // Unlimited lines must be set before the text, so the pre-draw line count
                    // reflects the whole text rather than a limit left by a recycled row.
                    viewHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                    viewHolder.contentText.setText(buildSpannable(items.get(position).content));
                } else {
                    // A known state is restored directly without measuring again: 1 shows all
                    // lines with no link, 2 shows 4 lines with the expand label, and 3 shows all
                    // lines with the collapse label.
                    switch (state) {
                        case 1:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            viewHolder.expandText.setVisibility(View.GONE);
                            contentView.setPadding(indentPx * 5, 0, indentPx * 5, indentPx * 5);
                            break;
                        case 2:
                            contentView.setMaxLines(4);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("展开全文");
                            contentView.setPadding(indentPx * 5, 0, indentPx * 5, indentPx * 0);
                            break;
                        case 3:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setText("收起");
                            contentView.setPadding(indentPx * 5, 0, indentPx * 5, indentPx * 0);
                            break;
                    }
                    viewHolder.contentText.setText(buildSpannable(items.get(position).content));
                }
            }

            viewHolder.expandText.setClickable(true);
            // Tapping the link toggles state 2 (collapsed) and state 3 (expanded); states 1 and
            // NO_POSITION do nothing. Padding is left alone because both states use zero bottom
            // padding.
            viewHolder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = expandStates.get(position, NO_POSITION);
                    if (state == 2) {
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setText("收起");
                        expandStates.put(position, 3);
                    } else if (state == 3) {
                        contentView.setMaxLines(4);
                        expandView.setText("展开全文");
                        expandStates.put(position, 2);
                    }
                }
            });

            /**
             * 填充点赞和回复数
             */
            if (!items.get(position).loveCnt.isEmpty() && !items.get(position).loveCnt.equals("0")) {
                viewHolder.likesText.setText(items.get(position).loveCnt);
            } else {
                viewHolder.likesText.setText("");
            }

            if (!items.get(position).reviewCnt.isEmpty() && !items.get(position).reviewCnt.equals("0")) {
                viewHolder.commentText.setText(items.get(position).reviewCnt);
            } else {
                viewHolder.commentText.setText("评论");
            }

            // 填充点赞图标
            if (items.get(position).isLove.equals("1")) {
                viewHolder.likesText.setCompoundDrawables(praiseSelectedIcon, null, null, null);
            } else {
                viewHolder.likesText.setCompoundDrawables(praiseNormalIcon, null, null, null);
            }

            // 设置红包
            if (items.get(position).isHongbao.equals("1") && items.get(position).isLove.equals("0")) {// 设置了红包并且没有点赞
                viewHolder.redPocketImg.setVisibility(View.VISIBLE);
                viewHolder.redPocketImg.setImageResource(R.drawable.cicle_redp_pressed);
            } else if (items.get(position).isLove.equals("1") && items.get(position).loveType.equals("2")) {// 已点赞
                viewHolder.redPocketImg.setVisibility(View.VISIBLE);
                viewHolder.redPocketImg.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                viewHolder.redPocketImg.setVisibility(View.GONE);
            }

            // 填充结束--------------

            viewHolder.layoutRoot.setClickable(true);
            // Tapping the row forwards the post and its id to itemClickListener; tapping the
            // content text does the same.
            viewHolder.layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onStep(items.get(position), getItemId(position));
                    }
                }
            });

            // Repost, comment and like taps forward the post to their own listeners; each tap is
            // ignored while its listener is unset.
            viewHolder.repostLayout.setClickable(true);
            viewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//转发
                    if (repostListener != null) {
                        repostListener.onValue(items.get(position));
                    }
                }
            });

            viewHolder.commentLayout.setClickable(true);
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//评论
                    if (commentListener != null) {
                        commentListener.onTick(items.get(position), getItemId(position));
                    }
                }
            });

            viewHolder.likesLayout.setClickable(true);
            viewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//赞
                    if (likeListener != null) {
                        likeListener.onComplete(items.get(position), getItemId(position));
                    }
                }
            });

            viewHolder.headLayout.setClickable(true);
            viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击头像
                    // Tapping the avatar area opens the profile screen, passing the post's
                    // userName as the "user_name" extra.
                    Intent intent = new Intent(context, ChattingOtherInfo.class);
                    intent.putExtra("user_name", items.get(position).userName);
                    context.startActivity(intent);
                }
            });

            viewHolder.contentText.setClickable(true);
            // Returns false so the text's own click and long-click still fire; the handler only
            // records where the finger went down.
            viewHolder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouch(event);
                    return false;
                }
            });
            viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onStep(items.get(position), getItemId(position));
                    }
                }
            });
            // A long press opens the popup in text mode with no image index; returning true stops
            // a click from following it.
            viewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(v, position, NO_POSITION, TYPE_TEXT);
                    return true;
                }
            });

            viewHolder.contentImg.setClickable(true);
            viewHolder.contentImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouch(event);
                    return false;
                }
            });
            viewHolder.contentImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击配图
                    // Shows the first full-size image in a dialog; a post with no full-size list
                    // only logs and returns.
                    if (items.get(position).imgList == null || items.get(position).imgList.size() == 0) {
                        Log.e(TAG, "origin image list is null or size = 0");
                        return;
                    } else {
                        // 弹出图片
                        ShowImageDialog showImageDialog = new ShowImageDialog(context, items.get(position).imgList.get(0));
                        showImageDialog.show();
                    }
                }
            });
            viewHolder.contentImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {//配图长按
                    // The single picture always corresponds to full image index 0.
                    showPopupMenu(v, position, 0, TYPE_IMAGE);
                    return true;
                }
            });

            viewHolder.shareLayout.setClickable(true);
            viewHolder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouch(event);
                    return false;
                }
            });

            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//点击分享缩略图
                    // Tapping the share card hands the post to shareListener, if one is set.
                    if(shareListener!=null){
                        shareListener.onSuccess(items.get(position));
                    }
                }
            });

            viewHolder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {//长按分享缩略图
                    // Mode 4 marks the share card; the popup builds a link-type collect request
                    // for it.
                    showPopupMenu(v, position, 0, 4);

                    return true;
                }
            });

            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        View errorView;
        errorView = LayoutInflater.from(context).inflate(
                R.layout.adapter_yjq_friend, null);
        return errorView;
    }

    private void recordTouch(MotionEvent event) {
        // Only ACTION_DOWN is recorded, so moves and lifts do not shift the spot where the popup
        // will open.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
        }
    }

    /**
     * @param anchor   view
     * @param position dynamic item position
     * @param index    swipeImages index
     * @param mode     1 内容文本, 2 配图, 4 分享链接
     */
    private void showPopupMenu(final View anchor, final int position, final int index, final int mode) {
        // Text rows are tinted gray while the popup is open; the dismiss listener at the end turns
        // them back to white.
        if (mode == TYPE_TEXT) {
            anchor.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_yjq_favaries, null);
        // A transparent background together with outside-touchable lets a tap outside the popup
        // close it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // TOP|LEFT gravity makes the offsets absolute screen coordinates, matching the raw touch
        // values recorded on finger-down.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT,
                (int) touchRawX, (int) touchRawY);

        // Copy appears only for text. It copies the anchor's text trimmed, and getText returns the
        // whole text even when the display is collapsed to 4 lines.
        if (mode == TYPE_TEXT) {
            contentView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(((TextView) anchor).getText().toString().trim());
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
        } else {
            contentView.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }

        // Builds a collect request whose fields depend on mode: encoded text for text, one full
        // image address for images, and title, cover and link for a shared link.
        contentView.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectSender sender = null;
                if (mode == TYPE_TEXT) {
                    String encodedTxt = null;
                    try {
                        // Content is URL-encoded as UTF-8 before sending; if encoding fails the
                        // text argument stays null.
                        encodedTxt = URLEncoder.encode(items.get(position).content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserName(),
                            mode,
                            items.get(position).infoId,
                            null, encodedTxt, null, null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getToken(),
                            "https://api.example/api/collection.php");

                } else if (mode == TYPE_IMAGE) {
                    // The index must point into the full image list. For example, a grid with 3
                    // small images but only 2 full images, long-pressed at index 2, just closes
                    // the popup without sending.
                    if (items.get(position).imgList == null || index >= items.get(position).imgList.size()) {
                        popupWindow.dismiss();
                        return;
                    }
                    // index is the grid position for multi-image posts, or 0 for the single image
                    // view. It must be a valid index into imgList.
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserName(),
                            mode,
                            items.get(position).infoId,
                            null, null, items.get(position).imgList.get(index), null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getToken(),
                            "https://api.example/api/collection.php");

                } else if (mode == 4) {// 常规分享
                    // The cover is picked in the same order as the share card thumbnail: first
                    // small image, else first full image, else empty.
                    String cover = "";
                    if (items.get(position).smallImgList != null && items.get(position).smallImgList.size() > 0) {
                        cover = items.get(position).smallImgList.get(0);
                    } else if (items.get(position).imgList != null && items.get(position).imgList.size() > 0) {
                        cover = items.get(position).imgList.get(0);
                    }
                    String link = "";
                    // type "2" selects remark, and every other value uses blogUrl.
                    if (items.get(position).type.equals("2")) {
                        link = items.get(position).remark;
                    } else {
                        link = items.get(position).blogUrl;
                    }
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserName(),
                            mode,
                            items.get(position).infoId,
                            items.get(position).title,
                            null, cover, link, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getToken(),
                            "https://api.example/api/collection.php");

                }
                // Both result handlers log the server message and show a toast; their own
                // exceptions are caught so a late callback cannot crash the app.
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String erro) {
                        try {
                            Log.e(TAG, erro);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                sender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String error) {
                        try {
                            Log.e(TAG, error);
                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });

                // The popup closes right after sending; the outcome arrives later through the
                // listeners set above.
                sender.send();
                popupWindow.dismiss();
            }
        });

        // Only text mode changed the anchor's background, so only text mode restores it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mode == TYPE_TEXT) {
                    anchor.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });
    }

    private String formatTime(String originTime) {
        // Returns null when DateUtil throws, so a bad time string leaves the time blank instead of
        // failing the row.
        String formatTime = null;
        try {
            formatTime = DateUtil.formatTimeString(originTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * Handlers read these listener fields when tapped, so a setter called after rows are bound
     * still takes effect.
     */
    public void setItemClickListener(TimedListener listener) {
        itemClickListener = listener;
    }

    public void setActionListener(ViewItemCallback listener) {
        actionListener = listener;
    }

    public void setLikeListener(LongCallback listener) {
        likeListener = listener;
    }

    public void setCommentListener(TimedAction listener) {
        commentListener = listener;
    }

    public void setRepostListener(SingleCallback listener) {
        repostListener = listener;
    }

    public void setShareListener(ValueCallback listener) {
        shareListener = listener;
    }

    private SpannableString buildSpannable(String str) {
        // Converts emoji codes in the content into a spannable through EmojiManager, so both the
        // measured and the restored text carry the same spans.
        return EmojiManager.getInstance().toSpannable(context, str);
    }

    /**
     * Holds each row's child views, looked up once when the row is inflated and stored as the
     * row's tag for reuse.
     */
    static class ViewHolder {
        private LinearLayout layoutRoot;
        private RelativeLayout topLayout;
        private ImageView headerImg;
        private TextView headerNameText;
        private TextView areaText;

        private RelativeLayout headLayout;
        private ImageView headImg;
        private TextView usernameText;
        private TextView timeText;

        private TextView contentText;

        private TextView expandText;

        private ImageView contentImg;

        private GridView imagesGrid;

        private LinearLayout shareLayout;
        private ImageView shareImg;
        private TextView shareText;

        private LinearLayout repostLayout;
        private TextView repostText;

        private LinearLayout commentLayout;
        private TextView commentText;

        private LinearLayout likesLayout;
        private TextView likesText;

        private ImageView redPocketImg;// 仅仅是简单标识

        /**
         * Casts follow the types in the row layout; a layout whose ids have different view types
         * would throw here, inside getView's try block.
         */
        public ViewHolder(View view) {
            layoutRoot = (LinearLayout) view.findViewById(R.id.parent_layout);
            topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
            headerImg = (ImageView) view.findViewById(R.id.header_img);
            headerNameText = (TextView) view.findViewById(R.id.header_username_tv);
            areaText = (TextView) view.findViewById(R.id.area_tv);
            headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
            headImg = (ImageView) view.findViewById(R.id.head_img);
            usernameText = (TextView) view.findViewById(R.id.username_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
            contentText = (TextView) view.findViewById(R.id.content_tv);
            expandText = (TextView) view.findViewById(R.id.expand_tv);
            contentImg = (ImageView) view.findViewById(R.id.content_img);
            imagesGrid = (GridView) view.findViewById(R.id.images_layout);
            shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            shareImg = (ImageView) view.findViewById(R.id.share_img);
            shareText = (TextView) view.findViewById(R.id.share_tv);
            repostLayout = (LinearLayout) view.findViewById(R.id.repost_layout);
            repostText = (TextView) view.findViewById(R.id.repost_tv);
            commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            commentText = (TextView) view.findViewById(R.id.comment_tv);
            likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
            likesText = (TextView) view.findViewById(R.id.likes_tv);
            redPocketImg = (ImageView) view.findViewById(R.id.red_pocket_img);
        }
    }
}
