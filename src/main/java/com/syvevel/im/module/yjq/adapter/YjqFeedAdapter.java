/*
 * Binds a list of FeedItem objects to list rows and turns taps and long presses on those rows into
 * callbacks, screens, a popup menu and favorite requests. getView inflates a row or reuses one
 * through ViewHolder, then fills in the avatar, display name, time and one of three media layouts:
 * a share card, a single image or an image grid. It also fills in the emoji-rendered text, with
 * its collapse toggle, and the like and comment counters. Every bind installs fresh listeners that
 * pass the item and its position to the callbacks registered through the setOn methods. Touch-down
 * coordinates from recordTouchPosition are shared by all rows and place the copy/favorite popup
 * built by showPopupMenu. setItems must run before the list first asks for getCount, because items
 * starts out null.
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
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.model.FeedItem;
import com.syvevel.im.module.yjq.model.listener.LongCallback;
import com.syvevel.im.module.yjq.model.listener.SingleCallback;
import com.syvevel.im.module.yjq.model.listener.TimedAction;
import com.syvevel.im.module.yjq.model.listener.TimedCallback;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.model.listener.ValueCallback;
import com.syvevel.im.module.yjq.model.listener.ViewItemCallback;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.utils.EmojiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * BaseAdapter's default single view type is used, so a recycled row may be the fallback layout
 * from a failed bind; getView tells these apart by the tag check, not by view type.
 */
public class YjqFeedAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources, Glide, toasts, the clipboard and starting the profile
     * activity.
     */
    private Context context;
    /**
     * Null until setItems is called; getCount and every bind dereference it directly.
     */
    private List<FeedItem> items;
    /**
     * Expand state per list position, so a recycled row shows the state of the item it is bound
     * to. Entries are keyed by position and setItems clears them.
     */
    private SparseArray<Integer> expandStates;


    /**
     * Text longer than this many lines is cut to 4 lines and gets the expand label. For example,
     * 12 lines are shown as 4 and 8 lines are shown in full.
     */
    private final int maxCollapsedLines = 8;  // line count above which the content gets collapsed
    /**
     * Means the line count has not been measured yet; getView registers a pre-draw listener only
     * in this state.
     */
    private final int stateUnset = -1;
    /**
     * Text of 8 lines or fewer, shown in full with no expand label.
     */
    private final int stateCollapsed = 1;
    /**
     * Long text currently cut to 4 lines, with the expand label showing.
     */
    private final int stateExpanded = 2;
    /**
     * Long text shown in full, with the collapse label showing.
     */
    private final int stateCollapseAll = 3;
    /**
     * 3dp converted to pixels for the current density; rows use five times this as side padding.
     * At density 2.0, 3dp is 6px, so the padding is 30px.
     */
    private final int paddingPx;

    private Drawable likedDrawable;
    private Drawable unlikedDrawable;
    private Drawable redPacketPressedDrawable;
    private Drawable redPacketNormalDrawable;

    /**
     * Screen coordinates of the last ACTION_DOWN on any row's text, image, grid or share card;
     * every popup opens at this point.
     */
    private float touchRawX;
    private float touchRawY;

    // events listener
    private TimedListener itemClickListener;
    private ViewItemCallback headerClickListener;
    private TimedAction commentClickListener;
    private SingleCallback repostClickListener;
    private ValueCallback shareClickListener;
    private LongCallback likeClickListener;
    private TimedCallback deleteClickListener;

    private static final String logTag = "MyAdapter";

    public YjqFeedAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
        this.expandStates = new SparseArray<Integer>();

        // Bounds are set here because setCompoundDrawables draws with the drawable's own bounds,
        // which would otherwise be empty.
        likedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_pressed);
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight());
        unlikedDrawable = this.context.getResources().getDrawable(R.drawable.main_tab_share_praise_normal);
        unlikedDrawable.setBounds(0, 0, unlikedDrawable.getMinimumWidth(), unlikedDrawable.getMinimumHeight());

        redPacketPressedDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_pressed);
        redPacketPressedDrawable.setBounds(0, 0, redPacketPressedDrawable.getMinimumWidth(), redPacketPressedDrawable.getMinimumHeight());
        redPacketNormalDrawable = this.context.getResources().getDrawable(R.drawable.cicle_redp_normal);
        redPacketNormalDrawable.setBounds(0, 0, redPacketNormalDrawable.getMinimumWidth(), redPacketNormalDrawable.getMinimumHeight());

        // 3dp in pixels
        this.paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }





    /**
     * The list is kept by reference and read directly on every bind and click. getView also writes
     * to it when image is null.
     */
    public void setItems(List<FeedItem> items) {
        // Kept by reference, so later changes to the caller's list show up at the next bind.
        this.items = items;
        // Stored expand states are keyed by position, so they would otherwise carry over to
        // whichever new item lands at the same index.
        this.expandStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Throws if setItems has not been called yet.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeedItem(position);
    }

    public FeedItem getFeedItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so callbacks that receive getItemId get the row index as
        // a long.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        try{
        final ViewHolder viewHolder;
            final TextView contentView;
            final TextView expandView;
        // The fallback view returned by the catch block has no ViewHolder tag, so it is inflated
        // again here instead of being reused.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_my, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Writes an empty string back into the shared item, so Glide and the logger never get a
        // null avatar URL.
        if(items.get(position).image == null){
            items.get(position).image="";
        }

            // A 3-unit rounded-corner transform is applied to the avatar, with a placeholder shown
            // until the load finishes.
            Glide.with(YjbApplication.getInstance()).load(items.get(position).image).placeholder(R.drawable.master_placeholder_55).transform(new RoundedCornersTransformation(context,3)).into(viewHolder.headImage);
        Logger.log(logTag,items.get(position).image);

            // Name fallback order is markName, then nickName, then userName. All three must be
            // non-null, as must title, content, loveCnt, reviewCnt, isLove, isHongbao
            // and loveType.
            if(!items.get(position).markName.isEmpty()){
            viewHolder.usernameText.setText(items.get(position).markName);
        }else{
                if(!items.get(position).nickName.isEmpty()){
                    viewHolder.usernameText.setText(items.get(position).nickName);
                }else{
                    if(!items.get(position).userName.isEmpty()){
                        viewHolder.usernameText.setText(items.get(position).userName);
                    }else{
                        viewHolder.usernameText.setText("");
                    }
                }
        }
            // formatText returns null when parsing fails, and TextView shows null as empty text.
            viewHolder.timeText.setText(formatText(items.get(position).createTime));



        // Shared content takes priority. When title is non-empty, any images are used only
        // as the share thumbnail.
        if (!items.get(position).title.isEmpty()) {
            // shared content
                viewHolder.shareLayout.setVisibility(View.VISIBLE);
                // Hides the single image and the grid so that only the share card shows for shared
                // content.
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);

                viewHolder.shareText.setText(items.get(position).title);
            if (items.get(position).smallImgList != null && items.get(position).smallImgList.size() > 0) {
                // Thumbnail order: first small image, else first full image, else the default
                // share logo.
                Glide.with(context).load(items.get(position).smallImgList.get(0)).placeholder(R.drawable.cash_share_logo).into(viewHolder.shareImage);
            } else {
                if (items.get(position).imgList != null && items.get(position).imgList.size() > 0) {
                    Glide.with(context).load(items.get(position).imgList.get(0)).placeholder(R.drawable.cash_share_logo).into(viewHolder.shareImage);
                } else {
                    Glide.with(context).load(R.drawable.cash_share_logo).into(viewHolder.shareImage);
                }
            }
        } else if (items.get(position).smallImgList != null && items.get(position).smallImgList.size() > 0) {
            // content with images
                viewHolder.contentImage.setVisibility(View.GONE);
                // Hides all three media views first, so a recycled row keeps nothing from its
                // previous item before one of them is shown again.
                viewHolder.imagesGrid.setVisibility(View.GONE);
                viewHolder.shareLayout.setVisibility(View.GONE);
            // With exactly one thumbnail, the single image view is loaded at 110x110 px; with two
            // or more, the grid is used.
            if (items.get(position).smallImgList.size() == 1) {
                    viewHolder.contentImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(items.get(position).smallImgList.get(0)).placeholder(R.drawable.main_tab_cicle_account).override(110, 110).into(viewHolder.contentImage);
            } else {
                    viewHolder.imagesGrid.setVisibility(View.VISIBLE);
                    // A new grid adapter is made on every bind and gets both the thumbnail list
                    // and the full-size list.
                    ImageGridAdapter imagesAdapter = new ImageGridAdapter(context);
                    imagesAdapter.setImages(items.get(position).smallImgList,items.get(position).imgList);
                    viewHolder.imagesGrid.setAdapter(imagesAdapter);
                    // Grid cells record the touch-down point so that a later long press can place
                    // the popup under the finger.
                    imagesAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
                        @Override
                        public void onItemTouch(View view, MotionEvent event) {
                            recordTouchPosition(event);
                        }
                    });
                    imagesAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
                        @Override
                        public void onItemLongClick(View view, int position1) {
                            // position1 is the index within the grid, and it is later used on
                            // imgList. imgList must therefore line up index for index
                            // with smallImgList.
                            showPopupMenu(view, position, position1, 2);
                        }
                    });
            }
        } else {
            // content without images
                viewHolder.contentImage.setVisibility(View.GONE);
                viewHolder.imagesGrid.setVisibility(View.GONE);
                viewHolder.shareLayout.setVisibility(View.GONE);
        }


            contentView = viewHolder.contentText;
            expandView = viewHolder.expandText;
            // Empty content hides both the text and the expand label, so a recycled row shows
            // neither.
            if (items.get(position).content.isEmpty()) {
                viewHolder.contentText.setVisibility(View.GONE);
                viewHolder.expandText.setVisibility(View.GONE);

        } else {
                viewHolder.contentText.setVisibility(View.VISIBLE);
                // Positions that have never been measured give stateUnset, which triggers
                // measuring.
                int state = this.expandStates.get(position, stateUnset);
            if (state == stateUnset) {
                    // The line count is only known after layout, so it is read just before the
                    // first draw. The listener removes itself, so it runs once per bind.
                    viewHolder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Make sure to only run the code once...
                            contentView.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Check how many lines are in the 'tv' and
                            // compare it to our certain amount of lines...
                            if (contentView.getLineCount() > maxCollapsedLines) {
                                // Stores stateExpanded so that later binds of this position
                                // restore the 4-line cut without measuring again.
                                contentView.setMaxLines(4);
                                expandView.setVisibility(View.VISIBLE);
                                expandView.setText("展开全文");
                                expandStates.put(position, stateExpanded);
                                // With the expand label showing, bottom padding is 0 because the
                                // label sits below; without it, the text gets a bottom padding of
                                // five units.
                                contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                            } else {
                                // no need to expand it
                                expandView.setVisibility(View.GONE);
                                expandStates.put(position, stateCollapsed);
                                contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 5);
                            }

                            // Returning true lets this frame draw, using the max-line limit just
                            // set.
                            return true;
                        }
                    });

                    // Clears any line limit left by a recycled row, so getLineCount in the
                    // listener counts the full text and not a cap of 4.
                    viewHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                    // The text is set after the listener is registered, so the next pre-draw
                    // measures this item's text.
                    contentView.setText(toSpannable(items.get(position).content));
            } else {
                // from observer
                switch (state) {
                    case stateCollapsed:
                            contentView.setMaxLines(Integer.MAX_VALUE);
                            expandView.setVisibility(View.GONE);
                            contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 5);
                        break;
                    case stateExpanded:
                        contentView.setMaxLines(4);
                        expandView.setVisibility(View.VISIBLE);
                        expandView.setText("展开全文");
                        contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                        break;
                    case stateCollapseAll:
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setVisibility(View.VISIBLE);
                        expandView.setText("收起");
                        contentView.setPadding(paddingPx * 5, 0, paddingPx * 5, paddingPx * 0);
                        break;
                }
                contentView.setText(toSpannable(items.get(position).content));
            }
        }


            viewHolder.expandText.setClickable(true);
            // The listener is replaced on every bind, so it always acts on the position currently
            // bound to this row.
            viewHolder.expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the two long-text states toggle. Unset or short text leaves the row
                    // unchanged, and the label is hidden for short text anyway.
                    int state = expandStates.get(position, stateUnset);
                    // it should be called if state == (stateExpanded || stateCollapseAll)
                    if (state == stateExpanded) {
                        contentView.setMaxLines(Integer.MAX_VALUE);
                        expandView.setText("收起");
                        // Records the full-text state so that scrolling away and back shows the
                        // text still open.
                        expandStates.put(position, stateCollapseAll);

                    } else if (state == stateCollapseAll) {
                        contentView.setMaxLines(4);
                        expandView.setText("展开全文");
                        expandStates.put(position, stateExpanded);

                    }
                }
            });

        // An empty count or "0" shows the action label instead of a number; any other string is
        // shown as it is.
        if (items.get(position).loveCnt.isEmpty() || items.get(position).loveCnt.equals("0")) {
                viewHolder.likesText.setText("赞");
        } else {
                viewHolder.likesText.setText(items.get(position).loveCnt);
        }
        if (items.get(position).reviewCnt.isEmpty() || items.get(position).reviewCnt.equals("0"))
        {
                viewHolder.commentText.setText("评论");
        } else {
                viewHolder.commentText.setText(items.get(position).reviewCnt);
        }
        // Only an isLove value of exactly "1" counts as liked; every other value shows the unliked
        // icon.
        if (items.get(position).isLove.equals("1")) {
                viewHolder.likesText.setCompoundDrawables(likedDrawable, null, null, null);
        } else {
                viewHolder.likesText.setCompoundDrawables(unlikedDrawable, null, null, null);
        }
        // A red packet the user has not yet liked shows the pressed icon. A liked post with
        // loveType "2" shows the normal icon. In every other case the icon is hidden.
        if (items.get(position).isHongbao.equals("1") && items.get(position).isLove.equals("0")) {
                // Uses setImageResource, so the icon is decoded from the resource id rather than
                // taken from the drawables with bounds loaded in the constructor.
                viewHolder.redPacketImage.setVisibility(View.VISIBLE);
                viewHolder.redPacketImage.setImageResource(R.drawable.cicle_redp_pressed);
            } else if (items.get(position).isLove.equals("1") && items.get(position).loveType.equals("2")) {
                viewHolder.redPacketImage.setVisibility(View.VISIBLE);
                viewHolder.redPacketImage.setImageResource(R.drawable.cicle_redp_normal);
        } else {
                viewHolder.redPacketImage.setVisibility(View.GONE);

        }


            viewHolder.parentLayout.setClickable(true);
            // A tap anywhere on the row passes the item and its position id to itemClickListener,
            // if one is set.
            viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onStep(items.get(position), getItemId(position));
                }
            }
        });


        /**
         * and for the reposttv
         */
        viewHolder.repostLayout.setClickable(true);
        // Each action button checks its callback for null at click time, so a listener set after
        // binding still takes effect.
        viewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repostClickListener != null) {
                    repostClickListener.onValue(items.get(position));
                }
            }
        });
        viewHolder.commentLayout.setClickable(true);
        // Comment taps pass the item and its position id to commentClickListener.
        viewHolder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentClickListener != null) {
                    commentClickListener.onTick(items.get(position), getItemId(position));
                }
            }
        });
        viewHolder.likesLayout.setClickable(true);
        // Like taps only report to likeClickListener; the count and icon change only when the item
        // is updated and the row is bound again.
        viewHolder.likesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeClickListener != null) {
                    likeClickListener.onComplete(items.get(position), getItemId(position));
                }
            }
        });
            viewHolder.deleteImage.setClickable(true);
            // Delete taps pass the item and its position id; removing the item and refreshing the
            // list is up to the callback.
            viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteClickListener != null) {
                    deleteClickListener.onUpdate(items.get(position), getItemId(position));
                }
            }
        });
            viewHolder.headLayout.setClickable(true);
            viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ChattingOtherInfo directly, passing the item's userName under the key
                // user_name.
                Intent intent = new Intent(context, ChattingOtherInfo.class);
                intent.putExtra("user_name", items.get(position).userName);
                context.startActivity(intent);
            }
        });
            viewHolder.contentText.setClickable(true);
            // Returns false so that the click and long-click listeners still get the gesture after
            // the down point is recorded.
            viewHolder.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouchPosition(event);
                    return false;
                }
        });
            // A tap on the text acts the same as a tap on the row.
            viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onStep(items.get(position), getItemId(position));
                    }
                }
            });
            viewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Type 1 is text; -1 means no image index, which the text path never reads.
                    showPopupMenu(view, position, -1, 1);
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
            // Opens the first full-size image, not the thumbnail shown in the row; with no
            // full-size list, it only logs.
            viewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items.get(position).imgList != null && items.get(position).imgList.size() != 0) {
                    ShowImageDialog showImage = new ShowImageDialog(context, items.get(position).imgList.get(0));
                    showImage.show();
                } else {
                    Log.e(logTag, "origin image list is null or size = 0");
                }
            }
        });
            viewHolder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                    // A single image always uses image index 0.
                    showPopupMenu(view, position, 0, 2);
                return true;
            }
        });
            viewHolder.shareLayout.setClickable(true);
            viewHolder.shareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                recordTouchPosition(event);
                return false;
            }
        });
            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) {
                    shareClickListener.onSuccess(items.get(position));
                }
            }
        });
            viewHolder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Type 4 favorites the shared content; the index is not read for this type.
                    showPopupMenu(view, position, 0,4);
                    return true;
                }
        });

        return view;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Logger.log("MyAdapter", e.toString());

            // Any exception during binding is logged and replaced by a plain fallback layout with
            // no holder. Because it has no tag, that row is inflated afresh on its next bind.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_friend, null);
            return view;
        }
    }

    /**
     * Remembers the raw position of the last touch-down, used to place the popup menu.
     *
     * @param e the touch event
     */
    private void recordTouchPosition(MotionEvent e) {
        // Only the down event is stored, so moving the finger before a long press does not move
        // the popup.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = e.getRawX();
                touchRawY = e.getRawY();
                break;
        }
    }

    /**
     * Shows the copy / favorite popup at the last touch position.
     * type 1 is text, 2 an image, 4 shared content.
     */
    private void showPopupMenu(final View view, final int position, final int position1,final int type) {
        // 记录当前item的背景色，是一种视觉提示
        if(type ==1)
            view.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // A new popup view and window are made on every long press; nothing keeps them once
        // dismissed.
        final View popupView = LayoutInflater.from(context).inflate((R.layout.popup_yjq_favaries), null);
        // 需要指定宽高，默认为0
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景，返回键和外部点击才能生效
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the transparent background above, lets a touch outside or the back key
        // close the popup.
        popupWindow.setOutsideTouchable(true);
        // With TOP|LEFT gravity, the raw screen coordinates become the popup's top-left corner.
        popupWindow.showAtLocation(view, Gravity.TOP|Gravity.LEFT,(int) touchRawX,(int) touchRawY);

        // Copy is offered only for text, because only the type 1 caller passes a TextView.
        if (type == 1) {
            popupView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The trimmed text is read from the view, so it is the shown text with its
                    // spans dropped, not the raw content string.
                    cmb.setText( ((TextView) view).getText().toString().trim());
                    Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
        }else {
            popupView.findViewById(R.id.copy_tv).setVisibility(View.GONE);

        }
        // Builds the favorite request according to type. All callers in this class pass 1, 2 or 4,
        // the only types for which sender gets a value.
        popupView.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectSender sender = null;
                if(type ==1) {
                    //执行收藏文字
                    String postNewsTry = null;
                    try {
                        // The content is URL-encoded as UTF-8 before sending; if encoding throws,
                        // the text argument stays null.
                        postNewsTry = URLEncoder.encode(items.get(position).content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // For text, the encoded content is the fifth argument and the image and title
                    // slots are null.
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserId(), type, items.get(position).infoId, null, postNewsTry, null, null, null, YjbApplication.getInstance().getSpUtil().getToken(),YjbApplication.getInstance().getSpUtil().getDeviceId(), "https://api.example/api/collection.php");
                }else if (type == 2){
                    //执行收藏图片
                    if (items.get(position).imgList == null || items.get(position).imgList.size() <= position1) {
                        Log.e(logTag, "origin image list is null or too short");
                        popupWindow.dismiss();
                        return;
                    }
                    // For an image, the full-size URL at position1 takes the slot that the text
                    // request leaves null.
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserId(), type, items.get(position).infoId, null, null, items.get(position).imgList.get(position1), null,null ,YjbApplication.getInstance().getSpUtil().getToken(),YjbApplication.getInstance().getSpUtil().getDeviceId(), "https://api.example/api/collection.php");
                }else if (type == 4){
                    //执行收藏转发
                    String thumb_image = "";
                    // Same thumbnail order as the share card: first small image, then first full
                    // image, otherwise an empty string.
                    if(items.get(position).smallImgList!=null&&items.get(position).smallImgList.size()>0){
                        thumb_image = items.get(position).smallImgList.get(0);
                    }else if(items.get(position).imgList!=null&&items.get(position).imgList.size()>0){
                        thumb_image = items.get(position).imgList.get(0);
                    }
                    String title = "";
                    // type "2" takes remark. Every other type takes title.
                    if (items.get(position).type.equals("2")) {
                        title = items.get(position).remark;
                    } else {
                        title = items.get(position).title;
                    }
                    sender = new CollectSender(YjbApplication.getInstance().getSpUtil().getUserId(), type, items.get(position).infoId, items.get(position).title, null, thumb_image, title,null ,YjbApplication.getInstance().getSpUtil().getToken(),YjbApplication.getInstance().getSpUtil().getDeviceId(), "https://api.example/api/collection.php");
                }
                // Both listeners are set before send, so they are in place whatever the request
                // does next. They only log and show a toast.
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Log.e(logTag, response);
                            Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, e.toString());
                        }
                    }
                });
                sender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            Log.e(logTag, response);
                            Toast.makeText(context,"收藏失败",Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(logTag, e.toString());
                        }
                    }
                });
                // The popup closes right after sending, without waiting for the response.
                sender.send();
                popupWindow.dismiss();
            }
        });



        // Runs on every kind of dismiss, including outside touch and the back key, so the grey
        // highlight on text is always removed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复item的背景色
                if (type == 1)
                    view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });
    }




    /**
     * Returns null if DateUtil throws for any reason, such as a null or malformed time string.
     */
    private String formatText(String timeString) {
        String text=null;
        try {
            text = DateUtil.formatTimeString(timeString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Each setter keeps one listener and replaces the one before; null is allowed, since every
     * click checks for it.
     */
    public void setOnItemClickListener(TimedListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnHeaderClickListener(ViewItemCallback listener) {
        this.headerClickListener = listener;
    }

    public void setOnLikeClickListener(LongCallback listener) {
        this.likeClickListener = listener;
    }

    public void setOnCommentClickListener(TimedAction listener) {
        this.commentClickListener = listener;
    }

    public void setOnRepostClickListener(SingleCallback listener) {
        this.repostClickListener = listener;
    }

    public void setOnShareClickListener(ValueCallback listener) {
        this.shareClickListener = listener;
    }

    public void setOnDeleteClickListener(TimedCallback listener) {
        this.deleteClickListener = listener;
    }

    /**
     * Content goes through the EmojiManager singleton, and the text views show the returned spans.
     */
    private SpannableString toSpannable(String text) {
        return EmojiManager.getInstance().toSpannable(context, text);
    }


    /**
     * Caches the view lookups once per inflated row, so later binds of a recycled row skip
     * findViewById.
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

        private GridView imagesGrid;
        private ImageView contentImage;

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

        public ViewHolder(View view) {
            // The casts must match the view types in adapter_yjq_my. A mismatch throws inside
            // getView's try block and gives the fallback row.
            this.parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
            this.headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
            this.headImage = (ImageView) view.findViewById(R.id.head_img);
            this.deleteImage = (ImageView) view.findViewById(R.id.del_img);
            this.usernameText = (TextView) view.findViewById(R.id.username_tv);
            this.timeText = (TextView) view.findViewById(R.id.time_tv);

            this.contentText = (TextView) view.findViewById(R.id.content_tv);
            this.expandText = (TextView) view.findViewById(R.id.expand_tv);

            this.contentImage = (ImageView) view.findViewById(R.id.content_img);
            this.imagesGrid = (GridView) view.findViewById(R.id.images_layout);

            this.shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            this.shareImage = (ImageView) view.findViewById(R.id.share_img);
            this.shareText = (TextView) view.findViewById(R.id.share_tv);

            this.repostLayout = (LinearLayout) view.findViewById(R.id.repost_layout);
            this.repostText = (TextView) view.findViewById(R.id.repost_tv);
            this.commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            this.commentText = (TextView) view.findViewById(R.id.comment_tv);
            this.likesLayout = (LinearLayout) view.findViewById(R.id.likes_layout);
            this.likesText = (TextView) view.findViewById(R.id.likes_tv);
            this.redPacketImage = (ImageView) view.findViewById(R.id.red_pocket_img);
        }
    }
}
