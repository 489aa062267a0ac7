/*
 * Binds a list of feed entries to rows of a list view, reusing rows through a view holder and
 * filling in the avatar, display name, relative time, text, a single image, an image grid or a
 * share card, counts and like/red-packet state. Whether a long text is collapsed is kept per
 * position in expandStates: a pre-draw line count sets it once, the expand label's click handler
 * then switches it, and setFeeds clears it. Taps on the row, head and action bar go to the
 * listeners set through the setters. Long presses on text, images or a share card open a popup at
 * the last ACTION_DOWN point that handleTouch recorded; it offers copy for text and sends a
 * collection request through CollectSender. If binding a row throws, getView returns a row from
 * another layout instead of passing the exception on.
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
import java.util.List;

/**
 * Row data lives only in feeds, and per-row UI state lives only in expandStates; the recycled
 * views carry nothing that is not rebound on each getView call.
 */
public class HotFeedAdapter extends BaseAdapter {
    private static final String TAG = "HotAdapter";
    /**
     * Used to inflate rows and popups, read resources, load images, reach the clipboard and start
     * UserDynamicInfoActivity.
     */
    private Context context;
    private TimedListener itemClickListener;
    private ViewItemCallback shareListener;
    /**
     * Called when repostLayout is tapped, and it gets the feed only.
     */
    private SingleCallback commentListener;
    /**
     * Called when commentLayout is tapped, with the feed and its position as the id.
     */
    private TimedAction repostListener;
    /**
     * Called when likesLayout is tapped, with the feed and its position as the id.
     */
    private LongCallback likesListener;
    /**
     * Called with the feed when the share card is tapped.
     */
    private ValueCallback moreListener;
    /**
     * Null until setFeeds runs, and getCount calls size() on it, so setFeeds must come before the
     * list asks for a count.
     */
    private List<DynamicInfo4> feeds;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN on the content text, the single image, the
     * share card or a grid cell; showPopup places the popup's top-left corner here.
     */
    private float touchX;
    private float touchY;

    /**
     * Bounds are set once in the constructor because setCompoundDrawables draws a drawable only
     * with the bounds it already has.
     */
    private Drawable praisedIcon;
    private Drawable praiseIcon;
    private Drawable redPocketPressedIcon;
    private Drawable redPocketIcon;

    private final int typeNone = -1;
    private final int typeContent = 1;
    private final int typeImages = 2;
    private final int typeLink = 3;

    /**
     * Only setFeeds clears this map. A plain notifyDataSetChanged on a list that changed in place
     * keeps old states on their positions.
     */
    private SparseArray<Integer> expandStates;
    private final int maxCollapsedLines = 8;  // Line count above which the content is collapsed
    private final int paddingPx;  // 3dp in pixels, unit for the content padding

    /**
     * Loads the like and red-packet drawables and turns 3dp into pixels once, so getView does
     * neither work per row.
     */
    public HotFeedAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);

        expandStates = new SparseArray<Integer>();

        praisedIcon = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        praisedIcon.setBounds(0, 0, praisedIcon.getMinimumWidth(), praisedIcon.getMinimumHeight());
        praiseIcon = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        praiseIcon.setBounds(0, 0, praiseIcon.getMinimumWidth(), praiseIcon.getMinimumHeight());
        redPocketPressedIcon = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPocketPressedIcon.setBounds(0, 0, redPocketPressedIcon.getMinimumWidth(), redPocketPressedIcon.getMinimumHeight());
        redPocketIcon = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPocketIcon.setBounds(0, 0, redPocketIcon.getMinimumWidth(), redPocketIcon.getMinimumHeight());

        // The cast drops the fraction. At density 2.0 this gives 6px, so the side padding of 5
        // units is 30px; at density 1.5 it gives 4 (from 4.5), so 20px.
        paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up only after a
     * notifyDataSetChanged. Expand states are cleared because they are keyed by position and would
     * otherwise attach to other feeds.
     */
    public void setFeeds(List<DynamicInfo4> feeds) {
        this.feeds = feeds;
        expandStates.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, like List.get.
     */
    public DynamicInfo4 getFeed(int position) {
        return feeds.get(position);
    }

    /**
     * The id is just the position. It is also passed to the listeners, so it does not follow a
     * feed when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call rebinds every view the row shows and replaces every listener. The listeners
     * capture this call's position, so a recycled row always acts on the feed it now shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        try {
            ViewHolder holder;
            // The fallback row from the catch block has no ViewHolder tag, so it is never reused
            // here and a fresh row is inflated in its place.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_hot, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Writes the empty string back into the feed object itself, so Glide never gets a null
            // model for this field.
            if (feeds.get(position).image == null) {
                feeds.get(position).image = "";
            }
            // Glide is bound to the application instance, not to the context, so these loads are
            // tied to the application and not to a screen's lifecycle.
            Glide.with(YjbApplication.getInstance()).load(feeds.get(position).image)
                    .placeholder(R.drawable.master_placeholder_55).transform(new RoundedCornersTransformation(context, 3)).into(holder.headImg);

            // Shows the first non-empty one of nickName, remark and userName. For example,
            // nickName "" with remark "A" shows "A". A null field throws here and the outer catch
            // handles it.
            if (!feeds.get(position).nickName.isEmpty()) {
                holder.usernameText.setText(feeds.get(position).nickName);
            } else if (!feeds.get(position).remark.isEmpty()) {
                holder.usernameText.setText(feeds.get(position).remark);
            } else if (!feeds.get(position).userName.isEmpty()) {
                holder.usernameText.setText(feeds.get(position).userName);
            } else {
                holder.usernameText.setText("");
            }

            // processContent returns null when the time cannot be formatted, and setText(null)
            // leaves the label blank.
            holder.timeText.setText(processContent(feeds.get(position).createTime));

            // 分享、图片链接
            if (!feeds.get(position).title.isEmpty()) {  // share title not empty

                // A non-empty title always makes the card win: contentImg and imagesGrid are
                // hidden even when the feed has images.
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.contentImg.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.GONE);

                holder.shareText.setText(feeds.get(position).title);

                // The card thumbnail is smallImgList[0] if present, then imgList[0], then the
                // placeholder logo itself. showPopup picks the cover in the same order.
                if (feeds.get(position).smallImgList != null && feeds.get(position).smallImgList.size() > 0) {
                    Glide.with(context).load(feeds.get(position).smallImgList.get(0)).placeholder(R.drawable.cash_share_logo).into(holder.shareImg);
                } else if (feeds.get(position).imgList != null && feeds.get(position).imgList.size() > 0 ) {
                    Glide.with(context).load(feeds.get(position).imgList.get(0)).placeholder(R.drawable.cash_share_logo).into(holder.shareImg);
                } else {
                    Glide.with(context).load(R.drawable.cash_share_logo).into(holder.shareImg);
                }

            }else {
                // Each branch sets the visibility of all three media views, because a recycled row
                // may still show the views of the feed it last held.
                if (feeds.get(position).smallImgList != null && feeds.get(position).smallImgList.size() > 0) {
                    holder.contentImg.setVisibility(View.GONE);
                    holder.imagesGrid.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);

                    // One image is drawn at a fixed 110x110 override size. Two or more go to the
                    // grid instead.
                    if(feeds.get(position).smallImgList.size() == 1) {  // just one image
                        holder.contentImg.setVisibility(View.VISIBLE);
                        Glide.with(context).load(feeds.get(position).smallImgList.get(0)).placeholder(R.drawable.main_tab_cicle_account).override(110, 110).into(holder.contentImg);
                    } else {
                        // set(show) multi images
                        holder.imagesGrid.setVisibility(View.VISIBLE);
                        // A new grid adapter is made on every bind. It gets both lists: the
                        // thumbnails for display and the full images for the long-press
                        // collection.
                        final ImageGridAdapter imagesAdapter = new ImageGridAdapter(context);
                        imagesAdapter.setImages(feeds.get(position).smallImgList, feeds.get(position).imgList);
                        holder.imagesGrid.setAdapter(imagesAdapter);
                        // Sending grid touches through handleTouch keeps touchX/touchY up to date
                        // for the grid's own long press.
                        imagesAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                            @Override
                            public void onItemTouch(View view, MotionEvent event) {
                                handleTouch(event);
                            }
                        });
                        imagesAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
                            @Override
                            public void onItemLongClick(View v, int pos) {
                                // pos is the grid cell's index. showPopup uses it to index
                                // imgList, not smallImgList.
                                showPopup(v, position, pos, typeImages);
                            }
                        });
                    }
                } else {
                    holder.contentImg.setVisibility(View.GONE);
                    holder.imagesGrid.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.GONE);
                }
            }

            // Final locals so the listeners below can capture this row's views. They always belong
            // to the same holder as the position captured with them.
            final TextView contentText = holder.contentText;
            final TextView expandText = holder.expandText;
            if (feeds.get(position).content.isEmpty()) {
                holder.contentText.setVisibility(View.GONE);
                holder.expandText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);

                // Expand states are keyed by list position, not by feed, and setFeeds
                // resets them: -1 not measured yet, 1 fits and is shown whole, 2 collapsed to 4
                // lines, 3 expanded by the user.
                int expandState = expandStates.get(position, -1);
                // The unmeasured path sets maxLines to MAX_VALUE before setText, so the count in
                // onPreDraw is the full line count and not a limit left by a recycled row.
                if (expandState == -1) {
                    // measure the line count before the first draw to decide whether to collapse
                    ViewTreeObserver vto = holder.contentText.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removes itself first so the measurement runs once per bind.
                            // Returning true lets the frame draw; setMaxLines asks for a new
                            // layout with the reduced height.
                            contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Example: 12 lines is more than 8, so state 2 is stored and 4 lines
                            // plus the expand label are shown. 8 lines exactly gives state 1 and
                            // no label.
                            if (contentText.getLineCount() > maxCollapsedLines) {  //collapsed
                                contentText.setMaxLines(4);
                                expandText.setVisibility(View.VISIBLE);
                                expandText.setText("展开全文");
                                expandStates.put(position, 2);
                                // Bottom padding is 0 while the expand label sits below the text.
                                // The label-free state 1 uses 5 units, which is 15dp.
                                contentText.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            } else { // all shown
                                expandText.setVisibility(View.GONE);
                                expandStates.put(position, 1);
                                contentText.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 5);
                            }

                            return true;
                        }
                    });
                    //默认最大行数应该设置大于实际能展现的行数
                    holder.contentText.setMaxLines(Integer.MAX_VALUE);
                    contentText.setText(buildSpannable(feeds.get(position).content));
                } else { // state already known
                    // Known states are reapplied from the map without measuring again. That is why
                    // the measuring path runs only while the state is -1.
                    switch (expandState) {
                        case 1:  //all shown
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            expandText.setVisibility(View.GONE);
                            contentText.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 5);
                            break;
                        case 2:  //collapsed
                            contentText.setMaxLines(4);
                            expandText.setVisibility(View.VISIBLE);
                            expandText.setText("展开全文");
                            contentText.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            break;
                        case 3:  //expanded
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            expandText.setVisibility(View.VISIBLE);
                            expandText.setText("收起");
                            contentText.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            break;
                    }

                    // Always set text
                    contentText.setText(buildSpannable(feeds.get(position).content));
                }
            }

            // toggle expand state on click
            holder.expandText.setClickable(true);
            // Only states 2 and 3 switch. In state 1, or while still -1 before the pre-draw pass,
            // a click does nothing. The views are changed directly, without notifyDataSetChanged,
            // and the map keeps the new state for later binds.
            holder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curState = expandStates.get(position, -1);

                    if (curState == 2) {
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        expandText.setText("收起");
                        expandStates.put(position, 3);
                    } else if (curState == 3) {
                        contentText.setMaxLines(4);
                        expandText.setText("展开全文");
                        expandStates.put(position, 2);
                    }
                }
            });

            // An empty count or "0" shows the text label instead of the number. The same rule is
            // used for the comment count below.
            if (!feeds.get(position).loveCnt.isEmpty() && !feeds.get(position).loveCnt.equals("0")) {
                holder.likesText.setText(feeds.get(position).loveCnt);
            } else {
                holder.likesText.setText("赞");
            }

            if (!feeds.get(position).reviewCnt.isEmpty() && !feeds.get(position).reviewCnt.equals("0")) {
                holder.commentText.setText(feeds.get(position).reviewCnt);
            } else {
                holder.commentText.setText("评论");
            }

            //判断是否已点赞
            if (feeds.get(position).isLove.equals("1")) {
                holder.likesText.setCompoundDrawables(praisedIcon, null, null, null);
            } else {
                holder.likesText.setCompoundDrawables(praiseIcon, null, null, null);
            }

            //判断是否包含红包
            if ((feeds.get(position).isHongbao).equals("1") && feeds.get(position).isLove.equals("0")) {
                holder.redPocketImg.setVisibility(View.VISIBLE);
                holder.redPocketImg.setImageResource(R.drawable.cicle_redp_pressed);
            } else if (feeds.get(position).isLove.equals("1") && (feeds.get(position).loveType).equals("2")) {
                holder.redPocketImg.setVisibility(View.VISIBLE);
                holder.redPocketImg.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                holder.redPocketImg.setVisibility(View.GONE);
            }


            // A tap on the row body sends the feed and its position to itemClickListener.
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onStep(feeds.get(position), getItemId(position));
                    }
                }
            });

            // The repost area calls commentListener.
            holder.repostLayout.setClickable(true);
            holder.repostLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(commentListener != null) {
                        commentListener.onValue(feeds.get(position));
                    }
                }
            });

            // The comment area calls repostListener.
            holder.commentLayout.setClickable(true);
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(repostListener != null) {
                        repostListener.onTick(feeds.get(position), getItemId(position));
                    }
                }
            });

            holder.likesLayout.setClickable(true);
            holder.likesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(likesListener != null) {
                        likesListener.onComplete(feeds.get(position), getItemId(position));
                    }
                }
            });

            // The extras always carry userName, even when the shown name came from nickName or
            // remark.
            holder.headLayout.setClickable(true);
            holder.headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDynamicInfoActivity.class);
                    intent.putExtra("user_id", feeds.get(position).userId);
                    intent.putExtra("user_name", feeds.get(position).userName);

                    context.startActivity(intent);
                }
            });

            // 文字消息
            holder.contentText.setClickable(true);
            // Returns false so the click and long-click listeners still get the gesture after the
            // down point is recorded. The same pattern is used on the image and the share card.
            holder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleTouch(event);
                    return false;
                }
            });
            // A clickable text view takes the tap itself, so the row's click is repeated here or
            // taps on the text would open nothing.
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onStep(feeds.get(position), getItemId(position));
                    }
                }
            });
            // Returning true uses up the long press, so the click listener does not also fire when
            // the finger lifts.
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopup(v, position, -1, typeContent);
                    return true;
                }
            });

            // 单张图片消息
            holder.contentImg.setClickable(true);
            holder.contentImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleTouch(event);
                    return false;
                }
            });
            holder.contentImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog shows the full-size imgList[0], even though the thumbnail came
                    // from smallImgList. With no full image it only logs.
                    if (feeds.get(position).imgList != null && feeds.get(position).imgList.size() != 0) {
                        ShowImageDialog dlg = new ShowImageDialog(context, feeds.get(position).imgList.get(0));
                        dlg.show();
                    }
                    else {
                        Log.e(TAG, "origin image list is null or size = 0");
                    }
                }
            });
            holder.contentImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The single image always sits at index 0 of imgList.
                    showPopup(v, position, 0, typeImages);
                    return true;
                }
            });

            // 分享消息
            holder.shareLayout.setClickable(true);
            holder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    handleTouch(event);
                    return false;
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(moreListener != null) {
                        moreListener.onSuccess(feeds.get(position));
                    }
                }
            });
            holder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 4 marks the share card; showPopup turns it into a cover and link collection.
                    showPopup(v, position, 0, 4);
                    return true;
                }
            });

        } catch (Exception e) {
            // Malformed feeds, such as a null nickName or a null isLove flag, land here instead of
            // crashing the list.
            e.printStackTrace();
            Logger.error(TAG, e.toString());
            // The fallback row has no ViewHolder tag and no listeners.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_friend, null);
        }
        return view;
    }

    /**
     * Stores only ACTION_DOWN, in raw screen coordinates, so a long press that follows uses the
     * point where the finger first went down.
     */
    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
        }
    }

    /**
     * Shows the copy/favorite popup at the last touch point. type selects the content kind and is
     * also sent to CollectSender as the collection type: 1 text, 2 image, 4 share card. pos
     * indexes imgList for images.
     */
    private void showPopup(final View view, final int position, final int pos, final int type) {
        // 一个自定义的布局，作为显示的内容
        if (type == typeContent) {
            // The long-pressed text is tinted grey while the popup is open; the dismiss listener
            // sets it back to white. Other types keep their background.
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_yjq_favaries, null);

        // 创建一个PopupWindow
        // 参数1：contentView 指定PopupWindow的内容
        // 参数2：width 指定PopupWindow的宽度
        // 参数3：height 指定PopupWindow的高度
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置一个透明的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // If no down event was ever recorded, both coordinates are still 0 and the popup opens at
        // the window's top-left corner.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, (int) touchX, (int) touchY);

        // Only text offers copy. For every other type the copy entry is hidden so the popup shows
        // only the favourite action.
        if (type == typeContent) {
            contentView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The view is the long-pressed text view. toString drops the emoji spans, and
                    // the text is trimmed before it goes to the clipboard.
                    cmb.setText(((TextView) view).getText().toString().trim());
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
                // The type picks what is collected: encoded text for 1, an image URL at pos for 2,
                // and title, cover and link for 4.
                CollectSender sender = null;
                if (type == typeContent) {
                    String contentStr = null;
                    try {
                       // The text is URL-encoded as UTF-8. Every Java platform supports that
                       // charset, so the catch cannot normally run.
                       contentStr = URLEncoder.encode(feeds.get(position).content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type, feeds.get(position).userId, null,
                            contentStr, null, null, null, YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "https://collect.example/api/collection.php");
                } else if (type == typeImages) {
                    // Example: imgList holds 3 entries and the grid passes pos 3. The popup closes
                    // and no request is sent.
                    if (feeds.get(position).imgList == null || pos >= feeds.get(position).imgList.size()) {
                        popupWindow.dismiss();
                        return;
                    }
                    // imgList must hold an entry at pos. The single-image view passes 0, and
                    // the grid passes its own item index.
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type, feeds.get(position).userId, null,
                            null, feeds.get(position).imgList.get(pos), null, null, YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "https://collect.example/api/collection.php");
                } else if (type == 4) {

                    // The cover stays the empty string when the feed has no image lists.
                    String coverUrl = "";
                    if (feeds.get(position).smallImgList != null && feeds.get(position).smallImgList.size() > 0) {
                        coverUrl = feeds.get(position).smallImgList.get(0);
                    } else if (feeds.get(position).imgList != null && feeds.get(position).imgList.size() > 0) {
                        coverUrl = feeds.get(position).imgList.get(0);
                    }

                    String sUrl = "";
                    // type "2" collects remark. Every other share type collects blogUrl.
                    if(feeds.get(position).type.equals("2")) {
                        sUrl = feeds.get(position).remark;
                    } else {
                        sUrl = feeds.get(position).blogUrl;
                    }

                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), type, feeds.get(position).userId, feeds.get(position).title,
                            null, coverUrl, sUrl, null, YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "https://collect.example/api/collection.php");
                }

                // Both callbacks only log and show a toast. Their try blocks keep a failing toast
                // from breaking the caller.
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Log.e(TAG, result);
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
                // The popup closes right after send(), without waiting; the outcome comes later
                // through the listeners above.
                sender.send();
                popupWindow.dismiss();
            }
        });

        // 监听窗口的消失事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            // Runs on every way of dismissing, including an outside tap and the dismiss calls
            // above, so the grey tint is always removed.
            @Override
            public void onDismiss() {
                if (type == typeContent) {
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });


    }

    /**
     * Returns DateUtil's formatted string, or null if it throws, so a bad time string blanks the
     * label instead of ending in the fallback row.
     */
    private String processContent(String content) {
        String result = null;
        try {
            result = DateUtil.formatTimeString(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Listeners are read when a click happens, not when the row is bound, so a listener set later
     * also works for rows already on screen.
     */
    public void setItemClickListener(TimedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShareListener(ViewItemCallback shareListener) {
        this.shareListener = shareListener;
    }

    public void setLikesListener(LongCallback likesListener) {
        this.likesListener = likesListener;
    }

    public void setRepostListener(TimedAction repostListener) {
        this.repostListener = repostListener;
    }

    public void setCommentListener(SingleCallback commentListener) {
        this.commentListener = commentListener;
    }

    public void setMoreListener(ValueCallback moreListener) {
        this.moreListener = moreListener;
    }

    /**
     * Every bind turns the whole content into a new SpannableString through EmojiManager; no
     * result is cached between binds.
     */
    private SpannableString buildSpannable(String content) {
        return EmojiManager.getInstance().toSpannable(context, content);
    }

    /**
     * Finds each child view once per inflated row. A child whose type does not match its cast
     * throws while the row is built, and getView's catch turns that into the fallback row.
     */
    static class ViewHolder {
        private LinearLayout parentLayout;  // parent layout
        private RelativeLayout headLayout;  // head layout
        private ImageView headImg;  // head image
        private TextView usernameText;  // name
        private TextView timeText;
        private ImageView contentImg;  // content image
        private GridView imagesGrid;  // images layout
        private LinearLayout shareLayout;  // share layout
        private ImageView shareImg;  // share icon
        private TextView shareText;  // share text
        private LinearLayout repostLayout;  // repost layout
        private TextView commentText;  // comment text
        private LinearLayout commentLayout;  // comment layout
        private TextView repostText;  // repost text
        private LinearLayout likesLayout;  // likes layout
        private TextView likesText;  // likes text
        private ImageView redPocketImg;
        private TextView contentText;  //content text
        private TextView expandText;  //expand text

        public ViewHolder(View view) {
            parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
            headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
            headImg = (ImageView) view.findViewById(R.id.head_img);
            usernameText = (TextView) view.findViewById(R.id.username_tv);
            timeText = (TextView) view.findViewById(R.id.time_tv);
            contentText = (TextView) view.findViewById(R.id.content_tv);
            expandText = (TextView) view.findViewById(R.id.expand_tv); //expand text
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
