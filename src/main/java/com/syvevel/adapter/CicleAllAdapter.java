/*
 * Binds each CicleInfo in a list to one feed row: author name and avatar, text that folds to four
 * lines, a picture area, like and red-packet icons, and a delete icon. The picture area is one of
 * three forms: a single picture, a link or task card, or a grid. The form is chosen from the
 * small-image list, or from the full image list when the small list is null. Most taps go to
 * OnCicleClickListener, with the row position stored in the tapped view's tag. Long presses open a
 * dialog to copy, collect or save. Collect results return through onSuccess and onError; save
 * downloads the picture with OkHttpUtils into a YJB/cicle folder.
 */
package com.syvevel.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.UrlClickSpan;
import com.syvevel.im.Presenter.Im.AddCollectionPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CicleInfo;
import com.syvevel.im.module.ciclefragment.PicViewPagerAc;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * One instance serves as the click listener for every row's tappable views, and as the
 * AddCollectionView that receives collect replies.
 */
public class CicleAllAdapter extends BaseAdapter implements View.OnClickListener, AddCollectionView {
    /**
     * Held by reference, not copied. getView reads this list by position each time it runs, and
     * again inside click handlers when they fire.
     */
    private List<CicleInfo> cicles;
    private Context context;
    /**
     * Replaced with a new grid adapter each time a multi-image row is bound. Each GridView keeps
     * its own adapter, so this field only points at the most recent one.
     */
    private MainTabCicleGridAdapter imageGridAdapter;
    /**
     * Receives every click routed through onClick. It is called without a null check, so the
     * constructor must be given a non-null listener.
     */
    private OnCicleClickListener listener;
    /**
     * Set each time a collect button is pressed and cleared by onSuccess or onError. A second
     * collect before the first reply simply replaces it.
     */
    private AddCollectionPresenter collectPresenter;
    /**
     * Not set in the constructor; getView fills it the first time it inflates a row. Later rows
     * and all dialog handlers depend on that first inflation having happened.
     */
    private SharePreferenceUtil spUtil;
    private String logTag = "CicleAllAdapter";

    public interface OnCicleClickListener {
        void onCicleClick(View v);
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups. It is stored as
     * the row view's tag.
     */
    static class ViewHolder {
        ImageView headImage;
        TextView usernameText;
        TextView timeText;
        TextView contentText;
        ImageView contentImage;
        GridView gridView;
        LinearLayout forwardLayout;
        LinearLayout reviewLayout;
        LinearLayout loveLayout;
        TextView reviewNumText;
        TextView loveCntText;
        ImageView loveImage;
        LinearLayout blogLayout;
        ImageView blogHeadImage;
        TextView blogContentText;
        ImageView deleteImage;
        TextView moreText;
        ImageView redPacketImage;
        LinearLayout infoLayout;
        LinearLayout itemLayout;

        ViewHolder() {
        }
    }

    /**
     * Only stores its arguments. The preference helper is fetched later, in getView, and collect
     * presenters are built on demand in the dialog handlers.
     */
    public CicleAllAdapter(Context context, List<CicleInfo> cicles, OnCicleClickListener listener) {
        this.context = context;
        this.cicles = cicles;
        this.listener = listener;
    }


    /**
     * Row count equals the list size, so the list must not be null.
     */
    public int getCount() {
        return this.cicles.size();
    }

    /**
     * Typed accessor used by getItem; an out-of-range position throws from List.get.
     */
    public CicleInfo getCicle(int position) {
        return (CicleInfo) this.cicles.get(position);
    }

    /**
     * The id is just the position, so ids shift whenever items are inserted or removed ahead of a
     * row.
     */
    public long getItemId(int position) {
        return (long) position;
    }

    public Object getItem(int position) {
        return getCicle(position);
    }

    /**
     * Runs once per visible row, on each scroll or refresh. Recycled rows keep their old
     * visibility, text, images and listeners, so every branch below must set every field it relies
     * on. Position tags are rewritten at the end so clicks resolve to this row's index.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the anonymous listeners below can capture it. They read the item as it stood
        // when the row was bound.
        final CicleInfo cicle = (CicleInfo) this.cicles.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Fetched only when a new row view is inflated. The first getView call always
            // inflates, so spUtil is set before any later use.
            spUtil = YjbApplication.getInstance().getSpUtil();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.cicle_all_item, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.cicle_all_head);
            holder.usernameText = (TextView) convertView.findViewById(R.id.cicle_all_username);
            holder.timeText = (TextView) convertView.findViewById(R.id.cicle_all_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.cicle_all_content);
            holder.reviewNumText = (TextView) convertView.findViewById(R.id.cicle_all_review_num);
            holder.loveCntText = (TextView) convertView.findViewById(R.id.cicle_all_love_cnt);
            holder.gridView = (GridView) convertView.findViewById(R.id.cicle_all_gridview);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.cicle_all_con_image);
            holder.blogLayout = (LinearLayout) convertView.findViewById(R.id.cicle_all_blog);
            holder.blogHeadImage = (ImageView) convertView.findViewById(R.id.cicle_all_blog_head);
            holder.blogContentText = (TextView) convertView.findViewById(R.id.cicle_all_blog_content);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.cicle_all_del);
            holder.moreText = (TextView) convertView.findViewById(R.id.cicle_all_content1);
            holder.forwardLayout = (LinearLayout) convertView.findViewById(R.id.cicle_all_forward);
            holder.reviewLayout = (LinearLayout) convertView.findViewById(R.id.cicle_all_review);
            holder.loveLayout = (LinearLayout) convertView.findViewById(R.id.cicle_all_love);
            holder.loveImage = (ImageView) convertView.findViewById(R.id.cicle_all_love_iv);
            holder.redPacketImage = (ImageView) convertView.findViewById(R.id.cicle_all_love_redp);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.lin_cicle_all_info);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.lin_cicle_all);
            // The holder rides on the row view so the else branch can recover it on reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Picks the first non-empty of remark name, nickname and user name. For example, an empty
        // remark and nickname "Ann" shows "Ann"; if both are empty the user name is shown even if
        // it is empty too.
        String username = !TextUtils.isEmpty(((CicleInfo) this.cicles.get(position)).getRemarkName()) ? ((CicleInfo) this.cicles.get(position)).getRemarkName() : !TextUtils.isEmpty(((CicleInfo) this.cicles.get(position)).getNickName()) ? ((CicleInfo) this.cicles.get(position)).getNickName() : ((CicleInfo) this.cicles.get(position)).getUserName();
        holder.usernameText.setText(username);
        if (!TextUtils.isEmpty(cicle.getHeadImage())) {
            ImageLoader.getInstance().displayImage(((CicleInfo) this.cicles.get(position)).getHeadImage(), holder.headImage, ImageLoaderUtils.buildHeadOptions());
        } else {
            // Cancels any avatar load still pending from the row's previous item, so a late
            // download cannot replace the default avatar set below.
            ImageLoader.getInstance().cancelDisplayTask(holder.headImage);
            holder.headImage.setImageDrawable(null);
            holder.headImage.setBackgroundResource(R.drawable.head_inage_icon);
        }
        // Final copies of the holder views, so the pre-draw and click listeners below can capture
        // them.
        final TextView contentView;
        final TextView moreView;

        // Before measuring, the label, min and max lines and text are reset. A recycled row may
        // still hold the previous item's collapsed height or its "stop" label.
        if (!TextUtils.isEmpty(cicle.getContent())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.moreText.setText(context.getResources().getString(R.string.full_text));
            holder.contentText.setMinLines(0);
            // With no line cap, getLineCount in the pre-draw callback reports the full wrapped
            // length of the text.
            holder.contentText.setMaxLines(Integer.MAX_VALUE);
            holder.contentText.setText(((CicleInfo) this.cicles.get(position)).getContent());
            //判断textView展示的行数
            contentView = holder.contentText;
            moreView = holder.moreText;
            // The line count is only known after layout, so the fold decision waits for the first
            // pre-draw pass.
            ViewTreeObserver vto = contentView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Removes itself first, so the fold decision runs once per bind and not on
                    // every frame.
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    //textView的行数
                    int line = contentView.getLineCount();
                    //如果行数大于四行，则显示更多按钮和点击的折叠效果
                    if (line > 4 && moreView.getText().equals(context.getResources().getString(R.string.full_text))) {
                        contentView.setLines(4);
                        moreView.setVisibility(View.VISIBLE);
                    } else if (line == 1) {
                        contentView.setLines(1);
                        //如果是一行，则展开全文按钮隐藏
                        moreView.setVisibility(View.GONE);
                    } else if (line == 2) {
                        contentView.setLines(2);
                        moreView.setVisibility(View.GONE);
                    } else if (line == 3) {
                        contentView.setLines(3);
                        moreView.setVisibility(View.GONE);
                    } else if (line == 4) {
                        contentView.setLines(4);
                        moreView.setVisibility(View.GONE);
                    }
                    // Returning true lets this frame draw.
                    return true;
                }
            });
            // Toggles between expanded and four-line views. The current label text is the only
            // record of which state the row is in.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    //按钮显示“全文”时，展开全部文字
                    if (moreView.getText().equals(context.getResources().getString(R.string.full_text))) {
                        // Reloads the text from the list at click time and clears the ellipsis, so
                        // the full content can show.
                        contentView.setText(cicles.get(position).getContent());
                        contentView.setEllipsize(null);
                        moreView.setText(context.getResources().getString(R.string.stop));
                        // Leaving single-line mode also resets the maximum line count, which lifts
                        // the four-line cap set earlier by setLines.
                        contentView.setSingleLine(false);
                        //否则折叠为四行，按钮显示“全文”
                    } else {
                        // Folds back to four lines with a trailing ellipsis and restores the "full
                        // text" label, so the next tap expands again.
                        contentView.setLines(4);
                        contentView.setEllipsize(TextUtils.TruncateAt.END);
                        moreView.setText(context.getResources().getString(R.string.full_text));
                    }
                }
            });

        } else {
            // With no text, both the text view and its more label are hidden, so a recycled row
            // does not show the previous item's text.
            holder.contentText.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
        }
        holder.timeText.setText(cicle.getTime());
        holder.reviewNumText.setText(cicle.getReviewNum());
        holder.loveCntText.setText(cicle.getLoveCnt());
        // Every branch below sets the visibility of all three picture views: the grid, the single
        // picture and the card. That stops a recycled row from keeping the previous item's layout.
        if (cicle.getSmallImages() != null) {
            if (cicle.getSmallImages().size() == 1) {
                // A single picture plus a URL is shown as a link card. The card uses the title, or
                // the collect_share string when the title is empty.
                if (!TextUtils.isEmpty(cicle.getUrl())) {
                    holder.gridView.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(cicle.getTitle())) {
                        holder.blogContentText.setText(cicle.getTitle());
                    } else {
                        holder.blogContentText.setText(context.getResources().getString(R.string.collect_share));
                    }
                    if (cicle.getSmallImages().get(0).startsWith("http://http://")) {
                        String sub = cicle.getSmallImages().get(0).substring(7);
                        Logger.log(logTag, "sub=" + sub);
                        ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(cicle.getSmallImages().get(0), holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                    }

                } else {
                    // With no URL, type "2" is shown as a task card. getType must not be null
                    // here, because equals is called on it.
                    if (cicle.getType().equals("2")) {
                        holder.blogLayout.setVisibility(View.VISIBLE);
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(cicle.getTitle())) {
                            holder.blogContentText.setText(cicle.getTitle());
                        } else {
                            holder.blogContentText.setText(context.getResources().getString(R.string.task_share));
                        }
                        if (cicle.getSmallImages().get(0).equals("http://")) {
                            holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                        } else if (cicle.getSmallImages().get(0).startsWith("http://http://")) {
                            String sub = cicle.getSmallImages().get(0).substring(7);
                            Logger.log(logTag, "sub getSmall_image=" + sub);
                            if (sub.equals("http://")) {
                                holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                            } else {
                                ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                            }

                        } else {
                            ImageLoader.getInstance().displayImage(cicle.getSmallImages().get(0), holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                            Logger.log(logTag, "else====" + cicle.getSmallImages().get(0));
                        }
                    } else {
                        // Any other type shows the single picture full width in contentImage.
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.blogLayout.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(cicle.getSmallImages().get(0), holder.contentImage, ImageLoaderUtils.buildCachedAccountOptions());
                    }
                }
            } else if (cicle.getSmallImages().size() > 1) {
                // Two or more pictures go in the grid, with a new MainTabCicleGridAdapter built
                // for this row on each bind.
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
                this.imageGridAdapter = new MainTabCicleGridAdapter(cicle.getSmallImages(), this.context);
                holder.gridView.setAdapter(this.imageGridAdapter);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(CicleAllAdapter.this.context, PicViewPagerAc.class);
                        // Opens the picture pager with the full-size list when present, else the
                        // small list. Only the list is passed, not the index of the tapped tile.
                        intent.putExtra("arrayList", cicle.getImages() != null ? cicle.getImages() : cicle.getSmallImages());
                        CicleAllAdapter.this.context.startActivity(intent);
                    }
                });
            } else {
                // An empty small-image list hides the whole picture area.
                holder.gridView.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
            }
        } else if (cicle.getSmallImages() == null && cicle.getImages() != null) {
            if (cicle.getImages().size() == 1) {
                if (!TextUtils.isEmpty(cicle.getUrl())) {
                    holder.gridView.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(cicle.getTitle())) {
                        holder.blogContentText.setText(cicle.getTitle());
                    } else {
                        holder.blogContentText.setText(context.getResources().getString(R.string.collect_share));
                    }
                    if (cicle.getImages().get(0).startsWith("http://http://")) {
                        String sub = cicle.getImages().get(0).substring(7);
                        ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                    } else {
                        ImageLoader.getInstance().displayImage("http://" + cicle.getImages().get(0), holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                    }

                } else {
                    // Same task-card rules as the small-image branch: a title or task_share, and
                    // the default icon for a bare or doubled-but-empty URL.
                    if (cicle.getType().equals("2")) {
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                        holder.blogLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(cicle.getTitle())) {
                            holder.blogContentText.setText(cicle.getTitle());
                        } else {
                            holder.blogContentText.setText(context.getResources().getString(R.string.task_share));
                        }
                        if (cicle.getImages().get(0).equals("http://")) {
                            holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                        } else if (cicle.getImages().get(0).startsWith("http://http://")) {
                            String sub = cicle.getImages().get(0).substring(7);
                            Logger.log(logTag, "sub=" + sub);
                            if (sub.equals("http://")) {
                                holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                            } else {
                                ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                            }

                        } else {
                            Logger.log(logTag, "info.getImage().get(0)3=" + cicle.getImages().get(0));
                            ImageLoader.getInstance().displayImage(cicle.getImages().get(0), holder.blogHeadImage, ImageLoaderUtils.buildCachedAccountOptions());
                        }
                    } else {
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.blogLayout.setVisibility(View.GONE);
                        // The plain single picture uses the stored value as it is, with no prefix
                        // added.
                        ImageLoader.getInstance().displayImage(cicle.getImages().get(0), holder.contentImage, ImageLoaderUtils.buildCachedAccountOptions());
                    }
                }
            } else if (cicle.getImages().size() > 1) {
                // Grid built from the full-size list. Tapping any tile opens the pager with that
                // same list.
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
                this.imageGridAdapter = new MainTabCicleGridAdapter(cicle.getImages(), this.context);
                holder.gridView.setAdapter(this.imageGridAdapter);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(CicleAllAdapter.this.context, PicViewPagerAc.class);
                        intent.putExtra("arrayList", cicle.getImages());
                        CicleAllAdapter.this.context.startActivity(intent);
                    }
                });
            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
            }
        } else {
            // Neither list exists, so the whole picture area is hidden.
            holder.gridView.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.blogLayout.setVisibility(View.GONE);
        }
        // The delete icon shows only when the row's user id equals the identifier kept in
        // SharePreferenceUtil. That identifier must not be null, because equals is called on it.
        if (spUtil.getUserIdentifier().equals(cicles.get(position).getUserId())) {
            holder.deleteImage.setVisibility(View.VISIBLE);
        } else {
            holder.deleteImage.setVisibility(View.GONE);
        }
        // Only "0" and "1" set the like icon. Any other value leaves whatever icon the recycled
        // row already had.
        if ("0".equals(cicles.get(position).getIsLove())) {
            holder.loveImage.setImageResource(R.drawable.main_tab_share_praise_normal);
        }
        if ("1".equals(cicles.get(position).getIsLove())) {
            holder.loveImage.setImageResource(R.drawable.main_tab_share_praise_pressed);
        }
        // The red-packet icon appears only when getHasRedPacket is "1". It uses the pressed
        // drawable when the item is not liked ("0") and the normal drawable when it is liked
        // ("1"). Every other combination hides it.
        if ("1".equals(cicles.get(position).getHasRedPacket()) && "0".equals(cicles.get(position).getIsLove())) {
            holder.redPacketImage.setVisibility(View.VISIBLE);
            holder.redPacketImage.setImageResource(R.drawable.cicle_redp_pressed);
        } else if ("1".equals(cicles.get(position).getHasRedPacket()) && "1".equals(cicles.get(position).getIsLove())) {
            holder.redPacketImage.setVisibility(View.VISIBLE);
            holder.redPacketImage.setImageResource(R.drawable.cicle_redp_normal);
        } else {
            holder.redPacketImage.setVisibility(View.GONE);
        }
        // A long press on the text opens the dialog with copy and collect. Returning true consumes
        // the press, so the click listener set later does not also fire.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按弹出复制/收藏对话框
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cicle_copy = (Button) view.findViewById(R.id.cicle_copy);
                Button cicle_collect = (Button) view.findViewById(R.id.cicle_collect);
                Button cicle_save = (Button) view.findViewById(R.id.cicle_save);
                cicle_save.setVisibility(View.GONE);
                // The dialog is shown before its content is set. The window is then given a fully
                // transparent background (ARGB 0) and centred, so only the inflated layout is
                // visible.
                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                dialog.setContentView(view);
                cicle_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the item's content through the platform clipboard, confirms with
                        // a long toast, then closes the dialog.
                        ClipboardManager cmb = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(cicle.getContent());
                        Toast.makeText(context, context.getResources().getString(R.string.copy_to),
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                cicle_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the text with type code "1" and the content string. The reply
                        // comes back to this adapter's onSuccess or onError, which clear the
                        // presenter again.
                        collectPresenter = new AddCollectionPresenter(CicleAllAdapter.this, spUtil.getUserIdentifier(), "1", cicles.get(position).getUserId(), "", cicle.getContent(), "", "", "", spUtil.getUserId(), "Android", "api/collection.php");
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // A long press on the link or task card offers collect only; copy and save are hidden.
        holder.blogLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按弹出收藏对话框
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cicle_copy = (Button) view.findViewById(R.id.cicle_copy);
                Button cicle_collect = (Button) view.findViewById(R.id.cicle_collect);
                Button cicle_save = (Button) view.findViewById(R.id.cicle_save);
                cicle_copy.setVisibility(View.GONE);
                cicle_save.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                dialog.setContentView(view);

                cicle_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collect payload depends on the item type. Types "", "0" and "1" send
                        // code "4" with the title, the picture and the URL. Type "2" sends code
                        // "6" with the task id instead of a URL. Any other type sends nothing and
                        // leaves the dialog open.
                        if (cicle.getType().equals("") || cicle.getType().equals("0") || cicle.getType().equals("1")) {
                            // The picture is the first small image, unless the small list is null
                            // or its first entry is empty. In that case it is the first full-size
                            // image. For example, a null small list and full images ["x"] gives
                            // "x".
                            collectPresenter = new AddCollectionPresenter(CicleAllAdapter.this, spUtil.getUserIdentifier(), "4", cicles.get(position).getUserId(), cicle.getTitle(), "", cicle.getSmallImages() == null || TextUtils.isEmpty(cicle.getSmallImages().get(0)) ? cicle.getImages().get(0) : cicle.getSmallImages().get(0), cicle.getUrl(), "", spUtil.getUserId(), "Android", "api/collection.php");
                            collectPresenter.addCollection();
                            dialog.dismiss();
                        } else if (cicle.getType().equals("2")) {
                            collectPresenter = new AddCollectionPresenter(CicleAllAdapter.this, spUtil.getUserIdentifier(), "6", cicles.get(position).getUserId(), cicle.getTitle(), "", cicle.getSmallImages() == null || TextUtils.isEmpty(cicle.getSmallImages().get(0)) ? cicle.getImages().get(0) : cicle.getSmallImages().get(0), "", cicle.getTaskId(), spUtil.getUserId(), "Android", "api/collection.php");
                            collectPresenter.addCollection();
                            dialog.dismiss();
                        }
                    }
                });
                return true;
            }
        });
        // A long press on the single picture offers collect and save; copy is hidden.
        holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按弹出收藏/保存对话框
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cicle_copy = (Button) view.findViewById(R.id.cicle_copy);
                Button cicle_collect = (Button) view.findViewById(R.id.cicle_collect);
                Button cicle_save = (Button) view.findViewById(R.id.cicle_save);
                cicle_copy.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                //设置Dialog背景透明
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                dialog.setContentView(view);
                cicle_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collects the picture with type code "2", picking it the same way as the
                        // card: the first small image, falling back to the first full-size image.
                        collectPresenter = new AddCollectionPresenter(CicleAllAdapter.this, spUtil.getUserIdentifier(), "2", cicles.get(position).getUserId(), "", "", cicle.getSmallImages() == null || TextUtils.isEmpty(cicle.getSmallImages().get(0)) ? cicle.getImages().get(0) : cicle.getSmallImages().get(0), "", "", spUtil.getUserId(), "Android", "api/collection.php");
                        collectPresenter.addCollection();
                        dialog.dismiss();

                    }
                });
                cicle_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sdPath;
                        // Uses YJB under external storage when it is mounted, otherwise YJB under
                        // the app's files directory. The file then goes into a cicle subfolder
                        // below that.
                        if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
                            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB";
                        } else {
                            sdPath = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                        }
                        // The download runs without waiting. The file is named after
                        // System.currentTimeMillis() with ".png", so each save gets a new name.
                        // The dialog closes at once while the download continues.
                        OkHttpUtils.get().url(cicle.getSmallImages() == null || TextUtils.isEmpty(cicle.getSmallImages().get(0)) ? cicle.getImages().get(0) : cicle.getSmallImages().get(0)).build()
                                .execute(new FileCallBack(sdPath + "/cicle", System.currentTimeMillis() + ".png") {
                                    @Override
                                    public void onResponse(File response, int id) {
                                        showSaved(response, id);
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        // No progress display; it only calls the base
                                        // implementation.
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                        // Uses the application context for the toast, so it can
                                        // still show if the dialog's screen has gone by the time
                                        // the download fails.
                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    // Reports the saved file's absolute path between the save_in
                                    // and folder strings.
                                    public void showSaved(File response, int id) {
                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_in) + response.getAbsolutePath() + context.getResources().getString(R.string.folder), Toast.LENGTH_SHORT).show();

                                    }
                                });
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // Captured final so the dialog handlers can look up the tapped tile's value after the
        // long-press callback has returned.
        final GridView gridView = holder.gridView;
        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //长按弹出收藏/保存对话框
                View view1 = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cicle_copy = (Button) view1.findViewById(R.id.cicle_copy);
                Button cicle_collect = (Button) view1.findViewById(R.id.cicle_collect);
                Button cicle_save = (Button) view1.findViewById(R.id.cicle_save);
                cicle_copy.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                //设置Dialog背景透明
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                dialog.setContentView(view1);
                cicle_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log(logTag, "getItemAtPosition=" + gridView.getItemAtPosition(position));
                        // The tile's URL is whatever the grid adapter returns for that index,
                        // converted with toString. It is collected with type code "2", like the
                        // single picture.
                        collectPresenter = new AddCollectionPresenter(CicleAllAdapter.this, spUtil.getUserIdentifier(), "2", cicle.getUserId(), "", "", gridView.getItemAtPosition(position).toString(), "", "", spUtil.getUserId(), "Android", "api/collection.php");
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                cicle_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sdPath;
                        if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
                            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB";
                        } else {
                            sdPath = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                        }
                        // Downloads the long-pressed tile, not the first picture, into the same
                        // YJB/cicle folder with a millisecond-based name.
                        OkHttpUtils.get().url(gridView.getItemAtPosition(position).toString()).build()
                                .execute(new FileCallBack(sdPath + "/cicle", System.currentTimeMillis() + ".png") {
                                    @Override
                                    public void onResponse(File response, int id) {
                                        showSaved(response, id);
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {

                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    public void showSaved(File response, int id) {
                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_in) + response.getAbsolutePath() + context.getResources().getString(R.string.folder), Toast.LENGTH_SHORT).show();

                                    }
                                });
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // Each tappable view gets this adapter as its listener and the row position as an Integer
        // tag. Tags are rewritten on every bind because a recycled view still carries its old
        // position. The host reads the tag to find the item.
        holder.reviewLayout.setOnClickListener(this);
        holder.reviewLayout.setTag(Integer.valueOf(position));
        holder.loveImage.setOnClickListener(this);
        holder.loveImage.setTag(Integer.valueOf(position));
        holder.contentImage.setOnClickListener(this);
        holder.contentImage.setTag(Integer.valueOf(position));
        holder.loveLayout.setOnClickListener(this);
        holder.loveLayout.setTag(Integer.valueOf(position));
        holder.blogLayout.setOnClickListener(this);
        holder.blogLayout.setTag(Integer.valueOf(position));
        holder.headImage.setOnClickListener(this);
        holder.headImage.setTag(Integer.valueOf(position));
        holder.infoLayout.setOnClickListener(this);
        holder.infoLayout.setTag(Integer.valueOf(position));
        holder.contentText.setOnClickListener(this);
        holder.contentText.setTag(Integer.valueOf(position));
        holder.deleteImage.setOnClickListener(this);
        holder.deleteImage.setTag(Integer.valueOf(position));
        holder.forwardLayout.setOnClickListener(this);
        holder.forwardLayout.setTag(Integer.valueOf(position));
        holder.itemLayout.setOnClickListener(this);
        holder.itemLayout.setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * Passes the tapped view to the host unchanged. The host tells views apart by id and reads the
     * row from the tag.
     */
    public void onClick(View v) {
        this.listener.onCicleClick(v);
    }

    private void makeLinksClickable(TextView textView) {
        try {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) textView.getText();
                URLSpan[] urls = (URLSpan[]) sp.getSpans(0, end, URLSpan.class);
                if (urls.length != 0) {
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    for (URLSpan span : urls) {
                        final String url = span.getURL();
                        if (url.contains("http://")) {
                            style.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(span), sp.getSpanEnd(span), 17);
                        } else if (url.contains("https://")) {
                            style.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(span), sp.getSpanEnd(span), 17);
                        } else if (url.contains("HTTP://")) {
                            style.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(span), sp.getSpanEnd(span), 17);
                        } else if (url.contains("HTTPS://")) {
                            style.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(span), sp.getSpanEnd(span), 17);
                        }
                    }

                    textView.setText(style);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the "message" field of the reply, then drops the presenter. If reading the field
     * throws, no toast appears, but the presenter is still cleared.
     */
    @Override
    public void onSuccess(String s) {
        try {
            Toast.makeText(context, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();
            if (collectPresenter != null) {
                collectPresenter = null;
            }
        } catch (Exception e) {
            if (collectPresenter != null) {
                collectPresenter = null;
            }
        }
    }

    /**
     * Same handling as onSuccess: the "message" field is shown when it can be read, and the
     * presenter is cleared either way.
     */
    @Override
    public void onError(String s) {
        try {
            Toast.makeText(context, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();
            if (collectPresenter != null) {
                collectPresenter = null;
            }
        } catch (Exception e) {
            if (collectPresenter != null) {
                collectPresenter = null;
            }
        }
    }
}
