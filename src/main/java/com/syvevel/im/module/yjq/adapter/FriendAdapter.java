/*
 * Binds a list of DynamicInfo3 posts to feed rows: avatar, display name, formatted time, then
 * either a share card or one or more thumbnails, emoji-rendered text that may fold to a few lines,
 * like and comment counts, and a red-pocket badge. getView reuses a ViewHolder per row and, on
 * each bind, attaches click handlers that hand the post and its position to whichever callbacks
 * the owner has set. Touch listeners on the text, the single image, the share card and grid cells
 * store the raw coordinates of the last press in fields shared by all rows. The long-press popup
 * is placed at that point and offers copy and collect actions, the latter sent through
 * CollectSender. setItems must supply the list before the list view asks for getCount.
 */
package com.syvevel.im.module.yjq.adapter;

import android.app.Activity;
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
import java.util.List;

/**
 * List adapter for the feed; each row's fold state lives in expandStates and the press point in
 * touchRawX and touchRawY, both shared across all rows rather than held per view.
 */
public class FriendAdapter extends BaseAdapter {

    /**
     * Receives row and text taps through onStep with the post and its position.
     */
    private TimedListener itemClickListener;
    /**
     * Receives comment-row taps through onTick, as the click handlers in getView show.
     */
    private TimedAction itemRepostListener;
    private ValueCallback itemCommentListener;

    private Context context;
    /**
     * Screen coordinates of the latest ACTION_DOWN on any tracked view in any row; showPopupMenu
     * opens the popup there, so a long press reuses the point where that press began.
     */
    private float touchRawX, touchRawY;
    /**
     * Bounds are set once in the constructor because setCompoundDrawables draws a drawable only at
     * the bounds already set on it.
     */
    private Drawable praiseSelectedIcon, praiseIcon, redPocketSelectedIcon, redPocketIcon;

    private List<DynamicInfo3> data;
    /**
     * Maps list position to one of the STATE_ values below; a missing key reads as STATE_UNSET,
     * meaning the text has not yet been measured.
     */
    private SparseArray<Integer> expandStates;
    /**
     * Text measured at more than 8 lines folds to 8 / 2 = 4 lines; text of 8 lines or fewer is
     * shown whole.
     */
    private final int COLLAPSE_LINE_COUNT = 8;
    /**
     * Three dp converted to pixels; content padding uses five times this, 15 dp, so on a 2.0
     * density screen it is 6 px and the padding is 30 px.
     */
    private final int paddingDp;

    /**
     * STATE_UNSET is only the default passed to expandStates.get and is never stored.
     */
    private final int STATE_UNSET = -1;
    /**
     * SHORT means the text fits and has no toggle, COLLAPSED shows 4 lines with the expand label,
     * EXPANDED shows every line with the fold label.
     */
    private final int STATE_SHORT = 1;
    private final int STATE_COLLAPSED = 2;
    private final int STATE_EXPANDED = 3;

    private static final String TAG = "FriendAdapter";

    public FriendAdapter(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        expandStates = new SparseArray<>();

        praiseSelectedIcon = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        praiseSelectedIcon.setBounds(0, 0, praiseSelectedIcon.getMinimumWidth(), praiseSelectedIcon.getMinimumHeight());
        praiseIcon = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(), praiseIcon.getMinimumHeight());

        redPocketSelectedIcon = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPocketSelectedIcon.setBounds(0, 0, redPocketSelectedIcon.getMinimumWidth(), redPocketSelectedIcon.getMinimumHeight());
        redPocketIcon = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPocketIcon.setBounds(0, 0, redPocketIcon.getMinimumWidth(), redPocketIcon.getMinimumHeight());

        // Computed once here, since display density does not change across binds.
        paddingDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the post list and clears every stored fold state, because those states are keyed by
     * position and would point to the wrong posts after the list changes.
     */
    public void setItems(List<DynamicInfo3> data) {
        this.data = data;
        expandStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Dereferences data directly, so setItems must have been called before the list first asks
        // for a count.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return getDynamicInfo(position);
    }

    public DynamicInfo3 getDynamicInfo(int position) {
        return data.get(position);
    }

    /**
     * The position doubles as the id handed to every row callback.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebuilds every visible part and every listener of the row on each call, so a recycled view
     * carries nothing from the post it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            final ViewHolder viewHolder;

            // A recycled view is reused only when its tag is a ViewHolder; any other view is
            // replaced by a freshly inflated row.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_friend, null);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null avatar URL is turned into an empty string in the model itself, so later binds
            // of this post see the empty string too.
            if (data.get(position).image == null) {
                data.get(position).image = "";
            }
            // 设置头像
            Glide.with(YjbApplication.getInstance())
                    .load(data.get(position).image)
                    .placeholder(R.drawable.master_placeholder_55)
                    .transform(new RoundedCornersTransformation(context, 3))
                    .into(viewHolder.headImage);

            // The shown name is the first non-empty value among markName, nickName and
            // userName.
            if (!data.get(position).markName.isEmpty()) {
                viewHolder.usernameView.setText(data.get(position).markName);
            } else if (!data.get(position).nickName.isEmpty()) {
                viewHolder.usernameView.setText(data.get(position).nickName);
            } else if (!data.get(position).userName.isEmpty()) {
                viewHolder.usernameView.setText(data.get(position).userName);
            } else {
                viewHolder.usernameView.setText("");
            }
            // formatContent returns null when DateUtil throws, and that null is what the time view
            // receives.
            viewHolder.timeView.setText(formatContent(data.get(position).createTime));

            // A non-empty title switches the row to share-card mode, which hides both image views.
            // The card thumbnail is the first thumbnail, else the first original, else the bundled
            // logo.
            if (!data.get(position).title.isEmpty()) {
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);
                viewHolder.shareView.setText(data.get(position).title);
                if (data.get(position).smallImgList != null && data.get(position).smallImgList.size() > 0) {
                    Glide.with(context)
                            .load(data.get(position).smallImgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(viewHolder.shareImage);
                } else if (data.get(position).imgList != null && data.get(position).imgList.size() > 0) {
                    Glide.with(context)
                            .load(data.get(position).imgList.get(0))
                            .placeholder(R.drawable.cash_share_logo)
                            .into(viewHolder.shareImage);
                } else {
                    Glide.with(context)
                            .load(R.drawable.cash_share_logo)
                            .into(viewHolder.shareImage);
                }
            } else {
                // A single thumbnail uses the fixed 110x110 image view. Two or more go into the
                // grid, which gets a new ImageGridAdapter on every bind.
                if (data.get(position).smallImgList != null && data.get(position).smallImgList.size() > 0) {
                    // All three media views are hidden first, then the one matching the thumbnail
                    // count is shown again.
                    viewHolder.contentImage.setVisibility(View.GONE);
                    viewHolder.imagesGrid.setVisibility(View.GONE);
                    viewHolder.shareLayout.setVisibility(View.GONE);
                    // Exactly one thumbnail shows in the single image view, scaled to 110 by 110
                    // pixels; two or more go to the grid.
                    if (data.get(position).smallImgList.size() == 1) {
                        viewHolder.contentImage.setVisibility(View.VISIBLE);
                        Glide.with(context)
                                .load(data.get(position).smallImgList.get(0))
                                .placeholder(R.drawable.main_tab_cicle_account)
                                .override(110, 110)
                                .into(viewHolder.contentImage);
                    } else {
                        viewHolder.imagesGrid.setVisibility(View.VISIBLE);
                        // The grid adapter gets both lists, and its long-press callback passes the
                        // cell index on as innerPos, which showPopupMenu uses to choose the image
                        // to collect.
                        ImageGridAdapter imagesAdapter = new ImageGridAdapter(context);
                        imagesAdapter.setImages(data.get(position).smallImgList, data.get(position).imgList);
                        viewHolder.imagesGrid.setAdapter(imagesAdapter);
                        imagesAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                            @Override
                            public void onItemTouch(View view, MotionEvent event) {
                                recordTouchPosition(event);
                            }
                        });
                        imagesAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View view, int innerPos) {
                                showPopupMenu(view, position, innerPos, 2);
                            }
                        });
                    }
                } else {
                    viewHolder.contentImage.setVisibility(View.GONE);
                    viewHolder.imagesGrid.setVisibility(View.GONE);
                    viewHolder.shareLayout.setVisibility(View.GONE);
                }
            }

            // Final copies so the pre-draw and expand listeners below can capture these views.
            final TextView contentText = viewHolder.contentView;
            final TextView expandText = viewHolder.expandView;
            // 设置内容
            if (data.get(position).content.isEmpty()) {
                viewHolder.contentView.setVisibility(View.GONE);
                viewHolder.expandView.setVisibility(View.GONE);
            } else {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                // States are keyed by list position, not by post. setItems clears them, so
                // positions are measured again after data replacement.
                int state = expandStates.get(position, STATE_UNSET);
                // First sight of this position: the text is set with no line limit so the pre-draw
                // pass can count its full lines before anything is drawn.
                if (state == STATE_UNSET) {
                    // 设置未知时，先全部展开，测量后再决定显示方式
                    viewHolder.contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first so the measurement runs once; otherwise every later
                            // redraw would measure the text again and overwrite the stored state.
                            contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                            // With 12 lines, 12 > 8, so the text folds to 4 lines, the expand
                            // label shows and the bottom padding drops to 0 above that label; with
                            // 6 lines the state becomes SHORT and the bottom padding stays at 15
                            // dp.
                            if (contentText.getLineCount() > COLLAPSE_LINE_COUNT) {
                                contentText.setMaxLines(COLLAPSE_LINE_COUNT / 2);
                                expandText.setVisibility(View.VISIBLE);
                                expandText.setText("展开全文");
                                expandStates.put(position, STATE_COLLAPSED);
                                contentText.setPadding(paddingDp * 5, 0, paddingDp * 5, paddingDp * 0);
                            } else {
                                expandText.setVisibility(View.GONE);
                                expandStates.put(position, STATE_SHORT);
                                contentText.setPadding(paddingDp * 5, 0, paddingDp * 5, paddingDp * 5);
                            }
                            // Returning true lets the current frame draw with the limits just
                            // applied.
                            return true;
                        }
                    });
                    // The limit is lifted before setText so the measurement above sees every line,
                    // not a count left by a recycled row.
                    viewHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                    contentText.setText(buildSpannable(data.get(position).content));
                } else {
                    // 设置过
                    switch (state) {
                        case STATE_COLLAPSED:
                            contentText.setMaxLines(COLLAPSE_LINE_COUNT / 2);
                            expandText.setVisibility(View.VISIBLE);
                            expandText.setText("展开全文");
                            contentText.setPadding(paddingDp * 5, 0, paddingDp * 5, paddingDp * 0);
                            break;
                        case STATE_EXPANDED:
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            expandText.setVisibility(View.VISIBLE);
                            expandText.setText("收起");
                            contentText.setPadding(paddingDp * 5, 0, paddingDp * 5, paddingDp * 0);
                            break;
                        case STATE_SHORT:
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            expandText.setVisibility(View.GONE);
                            contentText.setPadding(paddingDp * 5, 0, paddingDp * 5, paddingDp * 5);
                            break;
                    }
                    contentText.setText(buildSpannable(data.get(position).content));
                }
            }
            // The toggle only flips between COLLAPSED and EXPANDED; a tap in SHORT or UNSET
            // changes nothing.
            viewHolder.expandView.setClickable(true);
            viewHolder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int state = expandStates.get(position, STATE_UNSET);
                    if (state == STATE_COLLAPSED) {
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        expandText.setText("收起");
                        expandStates.put(position, STATE_EXPANDED);
                    } else if (state == STATE_EXPANDED) {
                        contentText.setMaxLines(COLLAPSE_LINE_COUNT / 2);
                        expandText.setText("展开全文");
                        expandStates.put(position, STATE_COLLAPSED);
                    }
                }
            });

            // Counts arrive as strings; an empty value or "0" shows the word label instead of a
            // number.
            if (!data.get(position).loveCnt.isEmpty() && !data.get(position).loveCnt.equals("0")) {
                viewHolder.likesView.setText(data.get(position).loveCnt);
            } else {
                viewHolder.likesView.setText("赞");
            }

            if (!data.get(position).reviewCnt.isEmpty() && !data.get(position).reviewCnt.equals("0")) {
                viewHolder.commentView.setText(data.get(position).reviewCnt);
            } else {
                viewHolder.commentView.setText("评论");
            }

            // 是否点赞了
            if (data.get(position).isLove.equals("1")) {
                viewHolder.likesView.setCompoundDrawables(praiseSelectedIcon, null, null, null);
            } else {
                viewHolder.likesView.setCompoundDrawables(praiseIcon, null, null, null);
            }

            // 红包图标
            if (data.get(position).isHongbao.equals("1") && data.get(position).isLove.equals("0")) {
                viewHolder.redPocketImage.setVisibility(View.VISIBLE);
                viewHolder.redPocketImage.setImageResource(R.drawable.cicle_redp_pressed);
            } else if (data.get(position).isLove.equals("1") && data.get(position).loveType.equals("2")) {
                viewHolder.redPocketImage.setVisibility(View.VISIBLE);
                viewHolder.redPocketImage.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                viewHolder.redPocketImage.setVisibility(View.GONE);
            }

            // A tap anywhere on the row goes to itemClickListener, the same callback the text view
            // uses.
            viewHolder.parentLayout.setClickable(true);
            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onStep(data.get(position), getItemId(position));
                    }
                }
            });

            // The repost row reports through itemImageListener, the comment row through
            // itemRepostListener, and the likes row through itemExtraListener.
            viewHolder.repostLayout.setClickable(true);
            // Each action row checks its callback for null at tap time, so a listener set after
            // binding still receives later taps.
            viewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemImageListener != null) {
                        itemImageListener.onComplete(data.get(position), getItemId(position));
                    }
                }
            });

            viewHolder.commentLayout.setClickable(true);
            viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemRepostListener != null) {
                        itemRepostListener.onTick(data.get(position), getItemId(position));
                    }
                }
            });

            viewHolder.likesLayout.setClickable(true);
            viewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemExtraListener != null) {
                        itemExtraListener.onComplete(data.get(position), getItemId(position));
                    }
                }
            });

            // Opens the author's own post page, passing the author's id and userName as extras.
            viewHolder.headLayout.setClickable(true);
            viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDynamicInfoActivity.class);
                    intent.putExtra("user_id", data.get(position).userId);
                    intent.putExtra("user_name", data.get(position).userName);
                    context.startActivity(intent);
                }
            });
            viewHolder.contentView.setClickable(true);
            // Returns false so the press is only recorded and the click and long-click handlers
            // still receive it.
            viewHolder.contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
            });
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onStep(data.get(position), getItemId(position));
                    }
                }
            });
            // Type 1 marks a text popup; innerPos is -1 because no image is involved. Returning
            // true stops the click from also firing.
            viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopupMenu(v, position, -1, 1);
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
                    // Without original images the tap is logged and ignored; otherwise the first
                    // original opens in a full-screen dialog.
                    if (data.get(position).imgList == null || data.get(position).imgList.size() == 0) {
                        Log.e(TAG, "origin image list is null or size = 0");
                        return;
                    }
                    ShowImageDialog imageDialog = new ShowImageDialog(context, data.get(position).imgList.get(0));
                    imageDialog.show();
                }
            });
            viewHolder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 2 with innerPos 0, since the single image view always shows the first
                    // image.
                    showPopupMenu(v, position, 0, 2);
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
                    // Share-card taps go to itemShareListener with the post alone, no position.
                    if (itemShareListener != null) {
                        itemShareListener.onSuccess(data.get(position));
                    }
                }
            });
            viewHolder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Type 4 marks a share-card popup, which collects the card's title, image and
                    // link.
                    showPopupMenu(v, position, 0, 4);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("FriendAdapter", e.toString());
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_friend, null);
        }

        return convertView;
    }

    /**
     * Only ACTION_DOWN is stored; move and up events leave the point where the press began.
     */
    private void recordTouchPosition(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
        }
    }

    /**
     * type is 1 for text, 2 for an image and 4 for a share card; it decides the copy option, the
     * fields sent to CollectSender and whether the anchor is highlighted. innerPos matters only
     * for type 2.
     */
    private void showPopupMenu(final View anchor, final int position, final int innerPos, final int type) {
        // 显示背景
        if (type == 1) {
            // Text anchors get a highlight color while the popup is open; the dismiss listener
            // below resets it.
            anchor.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        View view = LayoutInflater.from(context).inflate(R.layout.popup_yjq_favaries, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with outside-touchable, a tap outside the
        // popup closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // LEFT and TOP gravity with raw coordinates places the popup's top-left corner at the
        // recorded press point on screen.
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP,
                (int) touchRawX, (int) touchRawY);

        // Copy is offered only for text; only type 1 casts the anchor to TextView.
        if (type == 1) {
            view.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
                    // Copies the text as the view shows it, trimmed, not the raw content string.
                    clipboardManager.setText(((TextView) anchor).getText().toString().trim());
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
        } else {
            view.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }

        view.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // send stays null for a type other than 1, 2 or 4, and setSuccessListener below is
                // then called on that null.
                CollectSender send = null;
                if (type == 1) {
                    // The content is URL-encoded as UTF-8; every Java platform must support UTF-8,
                    // so the catch leaves urlEncoderString null only in theory.
                    String urlEncoderString = null;
                    try {
                        urlEncoderString = URLEncoder.encode(data.get(position).content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Text collections send only the encoded content besides the shared fields:
                    // user identifier, type, the post author's id, the current user's id, phone
                    // info and the endpoint.
                    send = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type, data.get(position).userId,
                            null, urlEncoderString, null, null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                } else if (type == 2){
                    // innerPos is the tapped grid index, or 0 for the single-image view. It
                    // indexes the original images, or the thumbnails when originals are missing.
                    send = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type, data.get(position).userId,
                            null, null, data.get(position).imgList != null && data.get(position).imgList.size() > innerPos
                                    ? data.get(position).imgList.get(innerPos) : data.get(position).smallImgList.get(innerPos), null, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                } else if (type == 4) {
                    // Image for a share collection: first thumbnail, else first original, else an
                    // empty string.
                    String image = "";
                    if (data.get(position).smallImgList != null && data.get(position).smallImgList.size() > 0) {
                        image = data.get(position).smallImgList.get(0);
                    } else if (data.get(position).imgList != null && data.get(position).imgList.size() > 0) {
                        image = data.get(position).imgList.get(0);
                    }
                    // Posts of type "2" keep their link in remark; all others use blogUrl.
                    String url = data.get(position).type.equals("2") ? data.get(position).remark : data.get(position).blogUrl;
                    send = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type, data.get(position).userId,
                            data.get(position).title, null, image, url, null,
                            YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php");
                }
                // Both result callbacks only log and toast, with any exception raised there caught
                // and logged.
                send.setSuccessListener(new CollectSender.SuccessListener() {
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
                send.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            Log.e(TAG, response);
                            Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                // The popup closes right after the request is sent, without waiting for its
                // result.
                send.send();
                popupWindow.dismiss();
            }
        });

        // Restores the text anchor's background however the popup closes, by action or by an
        // outside tap.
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
     * Returns the DateUtil formatting of the time string, or null if DateUtil throws.
     */
    private String formatContent(String content) {
        String format = null;
        try {
            format = DateUtil.formatTimeString(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * Each setter replaces the previous callback; passing null silences that event, since every
     * handler checks for null before calling.
     */
    public void setOnItemClickListener(TimedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives likes-row taps through onComplete with the post and its position.
     */
    private LongCallback itemExtraListener;

    public void setOnItemExtraListener(LongCallback itemExtraListener) {
        this.itemExtraListener = itemExtraListener;
    }

    /**
     * Receives repost-row taps through onComplete with the post and its position.
     */
    private LongCallback itemImageListener;

    public void setOnItemImageListener(LongCallback itemImageListener) {
        this.itemImageListener = itemImageListener;
    }

    public void setOnItemRepostListener(TimedAction itemRepostListener) {
        this.itemRepostListener = itemRepostListener;
    }

    /**
     * Receives share-card taps through onSuccess with the post only.
     */
    private ValueCallback itemShareListener;

    public void setOnItemShareListener(ValueCallback itemShareListener) {
        this.itemShareListener = itemShareListener;
    }

    public void setOnItemCommentListener(ValueCallback itemCommentListener) {
        this.itemCommentListener = itemCommentListener;
    }

    /**
     * Converts post text through EmojiManager, used for both the first, measured set and each
     * later rebind.
     */
    private SpannableString buildSpannable(String origin) {
        return EmojiManager.getInstance().toSpannable(context, origin);
    }

    /**
     * Holds the row's child views, looked up once per inflation and stored as the row's tag so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
        private LinearLayout parentLayout;
        private RelativeLayout headLayout;
        private ImageView headImage;
        private TextView usernameView;
        private TextView timeView;
        private TextView contentView;
        private TextView expandView;
        private ImageView contentImage;
        private GridView imagesGrid;
        private LinearLayout shareLayout;
        private ImageView shareImage;
        private TextView shareView;

        private LinearLayout repostLayout;
        private TextView repostView;
        private LinearLayout commentLayout;
        private TextView commentView;
        private LinearLayout likesLayout;
        private TextView likesView;

        private ImageView redPocketImage;

        /**
         * Casts each view to the type the row layout must declare; a mismatch throws here, inside
         * getView's catch.
         */
        public ViewHolder(View itemView) {
            parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            headLayout = (RelativeLayout) itemView.findViewById(R.id.head_layout);
            headImage = (ImageView) itemView.findViewById(R.id.head_img);
            usernameView = (TextView) itemView.findViewById(R.id.username_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            expandView = (TextView) itemView.findViewById(R.id.expand_tv);
            contentImage = (ImageView) itemView.findViewById(R.id.content_img);
            imagesGrid = (GridView) itemView.findViewById(R.id.images_layout);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.share_layout);
            shareImage = (ImageView) itemView.findViewById(R.id.share_img);
            shareView = (TextView) itemView.findViewById(R.id.share_tv);
            repostLayout = (LinearLayout) itemView.findViewById(R.id.repost_layout);
            repostView = (TextView) itemView.findViewById(R.id.repost_tv);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            commentView = (TextView) itemView.findViewById(R.id.comment_tv);
            likesLayout = (LinearLayout) itemView.findViewById(R.id.likes_layout);
            likesView = (TextView) itemView.findViewById(R.id.likes_tv);
            redPocketImage = (ImageView) itemView.findViewById(R.id.red_pocket_img);
        }
    }
}
