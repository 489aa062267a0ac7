/*
 * Binds feed posts (CircleItem) to recycled list rows and wires every interaction on them. getView
 * inflates or reuses a row through a ViewHolder, then fills in the avatar, display name, text with
 * a four-line collapse toggle, either one image or a grid of up to nine, an optional link card,
 * the delete icon and the red-packet and like icons. Long presses open a small dialog that copies
 * text, sends a collection request through AddCollectionPresenter, or downloads an image with
 * OkHttpUtils. Plain clicks go to CicleItemListener with the row position stored as the view tag,
 * and collection results come back through onSuccess and onError. The spUtil, collectPresenter and
 * imageAdapter fields are shared across all rows.
 */
package com.syvevel.im.module.ciclefragment;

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
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.json.JsonHelper;
import com.tools.UrlClickSpan;
import com.syvevel.adapter.MainTabCicleGridAdapter;
import com.syvevel.im.Presenter.Im.AddCollectionPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.ciclefragment.CircleBean.StringUtil;
import com.syvevel.im.module.ciclefragment.CircleBean.UserInfoBean;
import com.syvevel.im.module.ciclefragment.data.CircleItem;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the one click handler for every tagged view in every row. It is also the
 * AddCollectionView that collection requests report back to.
 */
public class CicleNewTypeAdapter extends BaseAdapter implements View.OnClickListener,AddCollectionView{
    private String logTag = "NewTypeAdapter";
    private Context context;
    /**
     * Held by reference, not copied. getCount and getView read it on each call, so changes to the
     * caller's list appear on the next refresh.
     */
    private List<CircleItem> items;
    /**
     * Receives every click routed through onClick. It can tell which row was clicked from the
     * view's Integer tag.
     */
    private CicleItemListener listener;
    /**
     * Assigned only in getView's inflation branch. The identity check and the collection and
     * dialog handlers read it later, so at least one row must have been inflated first.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Replaced by a new grid adapter each time a multi-image row is bound, so it holds only the
     * most recently created one.
     */
    private MainTabCicleGridAdapter imageAdapter;
    /**
     * Created fresh on each collect tap and set back to null once onSuccess or onError runs.
     */
    private AddCollectionPresenter collectPresenter;
    @Override
    public Object getItem(int position) {
        return getBean(position);
    }
    public CicleNewTypeAdapter(Context context, List<CircleItem> mlist , CicleItemListener listener) {
        this.context = context;
        this.items = mlist;
        this.listener = listener;
    }

    /**
     * Single callback for plain clicks. The clicked view carries its row position as an Integer
     * tag, set at the end of getView.
     */
    public interface CicleItemListener {
        public void onItemViewClick(View view);
    }

    @Override
    public int getCount() {
        return items.size();
    }
    /**
     * Relies on List.get, so a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public CircleItem getBean(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final CircleItem item = items.get(position);

        if(convertView == null) {
            holder = new ViewHolder();
            spUtil =YjbApplication.getInstance().getSpUtil();
            // Inflating with a null parent drops the layout root's own layout params, and the list
            // supplies defaults instead.
            convertView = LayoutInflater.from(context).inflate(R.layout.cicle_new_item, null);
            holder.head = (ImageView)convertView.findViewById(R.id.cicle_newtype_head);
            holder.username = (TextView)convertView.findViewById(R.id.cicle_newtype_username);
            holder.time = (TextView)convertView.findViewById(R.id.cicle_newtype_time);
            holder.content = (TextView)convertView.findViewById(R.id.cicle_newtype_content);
            holder.contentImage = (ImageView)convertView.findViewById(R.id.cicle_newtype_con_image);
            holder.reviewNum = (TextView)convertView.findViewById(R.id.cicle_newtype_review_num);
            holder.loveCount = (TextView)convertView.findViewById(R.id.cicle_newtype_love_cnt);
            holder.gridView = (GridView)convertView.findViewById(R.id.cicle_newtype_gridview);
            holder.blogLayout = (LinearLayout)convertView.findViewById(R.id.cicle_newtype_blog);
            holder.blogHead = (ImageView)convertView.findViewById(R.id.cicle_newtype_blog_head);
            holder.blogContent = (TextView)convertView.findViewById(R.id.cicle_newtype_blog_content);
            holder.reviewLayout = (LinearLayout)convertView.findViewById(R.id.cicle_newtype_review);
            holder.loveLayout = (LinearLayout)convertView.findViewById(R.id.cicle_newtype_love);
            holder.forwardLayout = (LinearLayout)convertView.findViewById(R.id.cicle_newtype_forward);
            holder.typeLayout = (LinearLayout)convertView.findViewById(R.id.lin_cicle_newtype);

            holder.deleteIcon  = (ImageView)convertView.findViewById(R.id.cicle_newtype_del);
            holder.content1=(TextView)convertView.findViewById(R.id.cicle_newtype_content1);
            holder.loveIcon = (ImageView) convertView.findViewById(R.id.cicle_newtype_love_iv);
            holder.redPacketIcon = (ImageView) convertView.findViewById(R.id.cicle_newtype_love_redp);
            holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.lin_cicle_newtype_info);

            // Storing the holder lets a recycled row skip all the findViewById lookups above.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The user info is dereferenced right away, so each item must carry a non-null
        // UserInfoBean.
        UserInfoBean bean = item.getUserInfo();
        Log.i("tomwu","头像：" + bean.toString());

        // No load is issued for an empty image URL, so the head view is reset to the default
        // icon.
        if (!TextUtils.isEmpty(bean.getImage())) {
            Glide.with(context).load(bean.getImage()).placeholder(R.drawable.head_inage_icon).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.head);
        } else {
            // Clearing cancels any Glide load still pending from this view's previous row, so that
            // image cannot land over the default icon later.
            Glide.clear(holder.head);
            holder.head.setImageResource(R.drawable.head_inage_icon);
        }

        // Name priority is mark name, then nick name, then user name. For example, mark "" and
        // nick "Amy" show "Amy", and if both are empty the user name is shown.
        holder.username.setText(!TextUtils.isEmpty(bean.getMark_name())?bean.getMark_name():(!TextUtils.isEmpty(bean.getNick_name()) ? bean.getNick_name() : bean.getUser_name()));
         if (!TextUtils.isEmpty(item.getContent())) {
             holder.content.setVisibility(View.VISIBLE);
             holder.content.setText(items.get(position).getContent());


             // Final locals let the anonymous listeners below capture this row's two text views.
             final TextView contentView = holder.content;
             final TextView moreView = holder.content1;

             // The line count is known only after layout, so the check waits for the next pre-draw
             // pass instead of running right after setText.
             contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                 @Override
                 public boolean onPreDraw() {
                     // Removing the listener first makes the check run once per bind. Otherwise it
                     // would run again before every frame and fight the expand toggle.
                     contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                     int lineCount = contentView.getLineCount();
                     // The text is cut to four lines only while the toggle reads "展开全文". When it
                     // reads "收起", the expanded text is left alone. A count of exactly four
                     // is pinned to four lines with the toggle hidden.
                     if(lineCount>4&&moreView.getText().equals("展开全文")) {
                         contentView.setLines(4);
                         moreView.setVisibility(View.VISIBLE);
                     }else if(lineCount==1){
                         contentView.setLines(1);
                         moreView.setVisibility(View.GONE);
                     }else if(lineCount==2){
                         contentView.setLines(2);
                         moreView.setVisibility(View.GONE);
                     }
                     else if(lineCount==3){
                         contentView.setLines(3);
                         moreView.setVisibility(View.GONE);
                     }
                     else if(lineCount==4){
                         contentView.setLines(4);
                         moreView.setVisibility(View.GONE);
                     }

                     return true;
                 }
             });
             // The toggle's label doubles as the collapse state. Both this handler and the
             // pre-draw check compare against the label, so the two strings must stay identical in
             // all three places.
             moreView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if(moreView.getText().equals("展开全文")){
                         // Expanding resets the text, drops the ellipsis, switches the label, and
                         // turns off single-line mode so the full content can wrap.
                         contentView.setText(items.get(position).getContent());
                         contentView.setEllipsize(null);
                         moreView.setText("收起");
                         contentView.setSingleLine(false);
                     }else{
                         // Collapsing pins the view back to four lines with a trailing ellipsis
                         // and restores the "展开全文" label.
                         contentView.setLines(4);
                         contentView.setEllipsize(TextUtils.TruncateAt.END);
                         moreView.setText("展开全文");
                     }
                 }
             });






         }
        else {
             // Both the text and its toggle are hidden, so a recycled row cannot show the previous
             // post's content or toggle.
             holder.content.setVisibility(View.GONE);
             holder.content1.setVisibility(View.GONE);
             Log.e(logTag,"为空");
         }
         //发布时间
        holder.time.setText(StringUtil.getStandardDate(item.getCreateTime()));
        holder.reviewNum.setText(item.getReviewCnt());
        holder.loveCount.setText(item.getLoveCnt());

        //gridview图片显示
        if (item.getSmallImgList().size() != 0) {
            // A single image is shown in the large ImageView and the grid is hidden.
            if (item.getSmallImgList().size() == 1) {
                holder.gridView.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.VISIBLE);
                String url1 = item.getSmallImgList().get(0).replaceAll("\\\\", "");
                // An empty URL after stripping hides the image view and skips the Glide load
                // entirely.
                if (url1.length() == 0)
                    holder.contentImage.setVisibility(View.GONE);
                Log.i("tomwu","小图片：" + url1);
                if (url1.length() != 0)
                    Glide.with(context).load(url1).placeholder(R.drawable.loading_image).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder
                            .contentImage);
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                ArrayList<String> imgs = new ArrayList<>();
                // The grid is capped at nine cells. For example, with twelve small images, only
                // the first nine are copied into a new list.
                if (item.getSmallImgList().size() > 9)
                    imgs = new ArrayList<>(item.getSmallImgList().subList(0, 9));
                else
                    imgs = (ArrayList)item.getSmallImgList();
                // A new grid adapter is built on every bind, so a recycled grid never keeps the
                // previous post's images.
                imageAdapter = new MainTabCicleGridAdapter(imgs, context);
                holder.gridView.setAdapter(imageAdapter);
                // A cell tap opens the pager over the full list when one exists, otherwise over
                // the small list, starting at the grid's item id. The pager gets the whole list,
                // not the nine-cell cut.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, NewPicViewPagerActivity.class);
                        ArrayList<String> list = new ArrayList<>();
                        intent.putExtra("showImages", (Serializable) (item.getImgList().size() == 0 ? item.getSmallImgList() : item.getImgList()));
                        intent.putExtra("showIndex", (int)id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (item.getSmallImgList().size() == 0 && item.getImgList().size() != 0) {
            if (item.getImgList().size() == 1) {
                holder.gridView.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.VISIBLE);
                String url1 = item.getImgList().get(0).replaceAll("\\\\", "");
                Log.i("tomwu","大图片：" + url1);
                if (url1.length() == 0)
                    holder.contentImage.setVisibility(View.GONE);
                if(url1.length()!=0)
                Glide.with(context).load(url1).placeholder(R.drawable.loading_image).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder
                        .contentImage
                );
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                ArrayList<String> imgs = new ArrayList<>();
                // Uses the same nine-cell cap as the small-image branch. For example, fifteen full
                // images show their first nine.
                imgs = item.getImgList().size() > 9 ? new ArrayList<>(item.getImgList().subList(0, 9)) : (ArrayList)item.getImgList();
                imageAdapter = new MainTabCicleGridAdapter(imgs, context);
                holder.gridView.setAdapter(imageAdapter);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, NewPicViewPagerActivity.class);
                        ArrayList<String> list = new ArrayList<>();
                        intent.putExtra("showImages", (Serializable) (item.getImgList().size() == 0 ? item.getSmallImgList() : item.getImgList()));
                        intent.putExtra("showIndex", (int)id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            }
        }
        else {
            // With no images at all, both image views are hidden so recycled rows stay clean.
            holder.gridView.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
        }


        //标题显示
       if(TextUtils.isEmpty(item.getBlogUrl()) && !item.getType().equals("2")) {
            holder.blogLayout.setVisibility(View.GONE);
        } else {
            holder.gridView.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
           holder.blogLayout.setVisibility(View.VISIBLE);
            // Card text fallback is the title, then a fixed label for type "2", then a generic
            // share label.
            if (! TextUtils.isEmpty(item.getTitle())) {
                holder.blogContent.setText(item.getTitle());

            } else if(item.getType().equals("2")) {
           holder.blogContent.setText("任务赚钱分享");
            } else {

               holder.blogContent.setText("云帆分享");
            }
           // The preview uses the first small image, or the first full image if there are no small
           // images. With no image in either list the URL is empty and the blog head is cleared.
           String url1 = item.getSmallImgList().size() != 0 ? item.getSmallImgList().get(0) : item.getImgList().size() != 0 ? item.getImgList().get(0) : "";
           // Backslashes are stripped the same way as for the content image, before the empty
           // check below.
           url1 = url1.replaceAll("\\\\", "");
           Log.i("tomwu","链接图片：" + url1);
           if (url1.length() == 0) {
               Glide.clear(holder.blogHead);
               holder.blogHead.setImageDrawable(null);
           }
           if(url1.length()!=0)
           Glide.with(context).load(url1).placeholder(R.drawable.loading_image).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.blogHead);
       }


        //是否是自己是自己则显示删除按钮
        if (spUtil.getUserIdentifier().equals(item.getUserId()))
            holder.deleteIcon.setVisibility(View.VISIBLE);
        else
            holder.deleteIcon.setVisibility(View.GONE);

        // getHongbaoId must be a decimal integer string, or Integer.parseInt throws. An id of 0
        // hides the red-packet icon. A positive id hides it only when both the red-packet and like
        // flags are 0. For example, id "5" with like flag 1 shows it.
        if (Integer.parseInt(item.getHongbaoId()) == 0) {
            holder.redPacketIcon.setVisibility(View.GONE);
        } else {
            if (Integer.parseInt(item.getHongbaoId()) > 0 && item.getIsHongbao() == 0&&item.getIsLove()==0)
                holder.redPacketIcon.setVisibility(View.GONE);
            else
                holder.redPacketIcon.setVisibility(View.VISIBLE);
        }

        // The red-packet icon's pressed image reflects only the isHongbao flag, independent of the
        // visibility decision above.
        if (item.getIsHongbao() == 1)
            holder.redPacketIcon.setImageResource(R.drawable.cicle_redp_pressed);
        else
            holder.redPacketIcon.setImageResource(R.drawable.cicle_redp_normal);
        if (item.getIsLove() == 1)
            holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_pressed);
        else
            holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_normal);

        //大图片的点击事件
        holder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,NewPicViewPagerActivity.class);
                ArrayList<String> list = new ArrayList<>();
                intent.putExtra("showImages", (Serializable) (item.getImgList().size() == 0 ? item.getSmallImgList() : item.getImgList()));
                intent.putExtra("showIndex", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        //备注的长按监听
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cancel = (Button) view.findViewById(R.id.cicle_copy);
                Button save = (Button) view.findViewById(R.id.cicle_collect);
                Button save_photo = (Button) view.findViewById(R.id.cicle_save);
                save_photo.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(context);
                // The dialog is shown before its window is styled and its content is set.
                // ColorDrawable(0) is a fully transparent background, so only the inflated layout
                // is visible.
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(view);

                //复制
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the raw post content, not the possibly truncated text in the
                        // view.
                        cmb.setText(item.getContent());
                        Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                //收藏
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the post content as a collection with category argument "1", tied
                        // to the current user and the post's author. The response arrives in
                        // onSuccess or onError.
                        collectPresenter = new AddCollectionPresenter(CicleNewTypeAdapter.this,spUtil.getUserIdentifier(),"1",item.getUserId(),"",item.getContent(),"","","",spUtil.getUserId(),"Android","api/collection.php");
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });

                return true;
            }
        });

        // The link-card long-press dialog hides both copy and save-photo, leaving only collect.
        holder.blogLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cancel = (Button) view.findViewById(R.id.cicle_copy);
                Button save = (Button) view.findViewById(R.id.cicle_collect);
                Button save_photo = (Button) view.findViewById(R.id.cicle_save);
                cancel.setVisibility(View.GONE);
                save_photo.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(view);


                //收藏
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types "", "0" and "1" are sent with category "4" and the blog URL. Any
                        // other type is sent with category "6" and the remark in place of the URL.
                        // Both take the title and a preview image.
                        if(item.getType().equals("")||item.getType().equals("0")||item.getType().equals("1")) {
                            // The image argument takes the small list's first entry when it exists
                            // and is not empty, else the full list's first entry, else "".
                            collectPresenter = new AddCollectionPresenter(CicleNewTypeAdapter.this, spUtil.getUserIdentifier(), "4", item.getUserId(), item.getTitle(), "", item.getSmallImgList().size() != 0 && !TextUtils.isEmpty(item.getSmallImgList().get(0)) ? item.getSmallImgList().get(0) : item.getImgList().size() != 0 ? item.getImgList().get(0) : "", item.getBlogUrl(), "", spUtil.getUserId(), "Android", "api/collection.php");
                            collectPresenter.addCollection();
                            dialog.dismiss();
                        }
                        else {
                            collectPresenter = new AddCollectionPresenter(CicleNewTypeAdapter.this, spUtil.getUserIdentifier(), "6", item.getUserId(), item.getTitle(), "", item.getSmallImgList().size() != 0 && !TextUtils.isEmpty(item.getSmallImgList().get(0)) ? item.getSmallImgList().get(0) : item.getImgList().size() != 0 ? item.getImgList().get(0) : "", "", item.getRemark(), spUtil.getUserId(), "Android", "api/collection.php");
                            collectPresenter.addCollection();
                            dialog.dismiss();
                        }
                    }
                });

                return true;
            }
        });
        //图片长按监听
        holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cancel = (Button) view.findViewById(R.id.cicle_copy);
                Button save = (Button) view.findViewById(R.id.cicle_collect);
                Button save_photo = (Button) view.findViewById(R.id.cicle_save);
                cancel.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(view);
                //收藏
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image sent is the first small image when it is present and
                        // non-empty, otherwise the first full image.
                        collectPresenter = new AddCollectionPresenter(CicleNewTypeAdapter.this, spUtil.getUserIdentifier(), "2", item.getUserId(), "", "", item.getSmallImgList().size() != 0 && !TextUtils.isEmpty(item.getSmallImgList().get(0)) ? item.getSmallImgList().get(0) : item.getImgList().get(0), "", "", spUtil.getUserId(), "Android", "api/collection.php");
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                //保存图片
                save_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String file;
                        String dir;
                        // Saves under external storage when it is mounted, otherwise under the
                        // app's private files directory. Either way the target is that base plus
                        // "/YF/cicle".
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YF";
                        } else {
                            dir = YjbApplication.getInstance().getFilesDir().getPath() + "/" + "YF";
                        }
                        file = dir + "/cicle";
                        // The download runs asynchronously. The name is the current time in
                        // milliseconds plus ".png", whatever the real format, so repeated saves do
                        // not overwrite each other.
                        OkHttpUtils//
                                .get()//
                                .url(item.getSmallImgList().size() != 0 && !TextUtils.isEmpty(item.getSmallImgList().get(0)) ? item.getSmallImgList().get(0) : item.getImgList().get(0))//
                                .build()//
                                .execute(new FileCallBack(file, String.valueOf(System.currentTimeMillis()) + ".png")//
                                {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // The toasts use the application context because the
                                        // dialog is already dismissed by the time the callback
                                        // runs.
                                        Toast.makeText(YjbApplication.getInstance(), "图片保存失败,请重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onResponse(File file, int id) {
                                        showSavedToast(file, id);
                                    }

                                    public void showSavedToast(File file, int id) {
                                        // Reports the absolute path of the saved file as returned
                                        // by the callback.
                                        Toast.makeText(YjbApplication.getInstance(), "图片已保存至" + file.getAbsolutePath() + "文件夹", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // The dialog closes right after the request is queued and does not wait
                        // for the download.
                        dialog.dismiss();
                    }
                });

                return true;
            }
        });

        //图片长按监听
        final GridView gridView = holder.gridView;
        holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
                Button cancel = (Button) view.findViewById(R.id.cicle_copy);
                Button save = (Button) view.findViewById(R.id.cicle_collect);
                Button save_photo = (Button) view.findViewById(R.id.cicle_save);
                cancel.setVisibility(View.GONE);

                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(view);
                //收藏
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the grid adapter's item at the pressed cell, converted with
                        // toString, as the image argument with category "2".
                        collectPresenter = new AddCollectionPresenter(CicleNewTypeAdapter.this, spUtil.getUserIdentifier(), "2", item.getUserId(), "", "", gridView.getItemAtPosition(position).toString(), "", "", spUtil.getUserId(), "Android", "api/collection.php");
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                //保存图片
                save_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String file;
                        String dir;
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YF";
                        } else {
                            dir = YjbApplication.getInstance().getFilesDir().getPath() + "/" + "YF";
                        }
                        file = dir + "/cicle";
                        OkHttpUtils//
                                .get()//
                                .url(gridView.getItemAtPosition(position).toString())//
                                .build()//
                                .execute(new FileCallBack(file, String.valueOf(System.currentTimeMillis()) + ".png")//
                                {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(YjbApplication.getInstance(), "图片保存失败,请重试", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onResponse(File file, int id) {
                                        showSavedToast(file, id);
                                    }

                                    public void showSavedToast(File file, int id) {
                                        Toast.makeText(YjbApplication.getInstance(), "图片已保存至" + file.getAbsolutePath() + "文件夹", Toast.LENGTH_SHORT).show();
                                    }
                                });
                        dialog.dismiss();
                    }
                });

                return true;
            }
        });

        // Each clickable view is re-tagged with the row position on every bind, because a recycled
        // view still carries the previous row's tag. The tag is an autoboxed Integer.
        holder.reviewLayout.setOnClickListener(this);
        holder.reviewLayout.setTag(position);
        holder.loveIcon.setOnClickListener(this);
        holder.loveIcon.setTag(position);
        holder.loveLayout.setOnClickListener(this);
        holder.loveLayout.setTag(position);
        holder.blogLayout.setOnClickListener(this);
        holder.blogLayout.setTag(position);
        holder.head.setOnClickListener(this);
        holder.head.setTag(position);
        holder.infoLayout.setOnClickListener(this);
        holder.infoLayout.setTag(position);
        holder.content.setOnClickListener(this);
        holder.content.setTag(position);
        holder.deleteIcon.setOnClickListener(this);
        holder.deleteIcon.setTag(position);
        holder.forwardLayout.setOnClickListener(this);
        holder.forwardLayout.setTag(position);
        holder.typeLayout.setOnClickListener(this);
        holder.typeLayout.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Every tagged row view funnels through here, and the listener tells them apart by view
        // and tag.
        listener.onItemViewClick(v);
    }

  /**
   * Caches a row's child views so findViewById runs only when a row is first inflated. Static, so
   * it holds no reference to the adapter.
   */
  static  class ViewHolder {
        ImageView head;
        TextView username, time;
        TextView content,content1;
        ImageView contentImage;
        GridView gridView;
        TextView blogContent;
        ImageView blogHead;
        LinearLayout blogLayout;
        LinearLayout forwardLayout, reviewLayout, loveLayout;
        TextView reviewNum,loveCount;

        ImageView loveIcon;
        ImageView redPacketIcon;
        ImageView deleteIcon;
        LinearLayout infoLayout;
        LinearLayout typeLayout;
    }

    /**
     * 讲文本文件中的url转成链接
     */
    private void linkifyUrls(TextView text) {
        try {
            //设置点击超连接的响应状态
            text.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence target = text.getText();
            if (target instanceof Spannable) {
                int end = target.length();
                Spannable sp = (Spannable) text.getText();
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                // With no URL spans, only the movement method change remains.
                if (urlSpans.length == 0) {
                    return;
                }
                //设置 SpannableStringBuilder，表示可丰富变换的字符串，主要用来处理字符串的排版样式
                SpannableStringBuilder style = new SpannableStringBuilder(target);

                String url;
                for (URLSpan span : urlSpans) {
                    url = span.getURL();
                    if (url.contains("http://") || url.contains("https://") || url.contains("HTTP://") || url.contains("HTTPS://"))
                        //为每条超链接设置自定义的点击样式
                        style.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                text.setText(style);
            }
        }catch (Exception e){}
    }

    @Override
    public void onSuccess(String result) {
        try{
            Toast.makeText(context, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            if (collectPresenter != null)
                collectPresenter = null;
        } catch (Exception e) {
            if (collectPresenter != null)
                collectPresenter = null;
        }
    }

    @Override
    public void onError(String error) {
        try{
            Toast.makeText(context, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
            if (collectPresenter != null)
                collectPresenter = null;
        } catch (Exception e) {
            if (collectPresenter != null)
                collectPresenter = null;
        }
    }
}
