/*
 * Binds a list of CicleInfo posts to list rows and sends each gesture on a row either to an
 * outside listener or to a copy/collect/save dialog. getView inflates cicle_my_item once per
 * recycled view and caches its children in a ViewHolder. It then rebinds the text, avatar, media
 * area, love and red-packet icons and all listeners for the current position. Plain taps on a
 * row's child views all pass through this adapter's onClick to OnItemActionListener, with the row
 * index stored as each view's tag. Long presses open a dialog whose collect button creates an
 * AddCollectionPresenter, kept in collectionRequest. The presenter reports back through onSuccess
 * or onError, which toast the server message and drop that reference.
 */
package com.syvevel.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.json.JsonHelper;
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
 * Serves as both the list adapter and the AddCollectionView target, so every presenter created in
 * the long-press dialogs reports back to this same instance.
 */
public class CicleMyAdapter extends BaseAdapter implements View.OnClickListener,AddCollectionView{
    private String tag="CicleMyAdapter";
    private Context context;
    /**
     * Filled from the application when getView first inflates a row. It supplies the current
     * user's identifier and id, used to decide delete visibility and to build collection requests.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Held by reference, so getCount and getView reflect any change the caller makes to this list
     * once the list view is told to refresh.
     */
    private List<CicleInfo> items;
    /**
     * Receives every plain tap forwarded by onClick. It must be non-null, because onClick calls it
     * without a check.
     */
    private OnItemActionListener listener;
    /**
     * Holds only the adapter of the most recently bound multi-image row. Each GridView keeps its
     * own instance through setAdapter.
     */
    private MainTabCicleGridAdapter gridAdapter;
    /**
     * The collection request started by the latest collect tap. It is replaced on each tap and set
     * back to null by onSuccess or onError.
     */
    private AddCollectionPresenter collectionRequest;
    @Override
    public Object getItem(int position) {
        // Delegates to getInfo, so AdapterView callers receive the CicleInfo at that index.
        return getInfo(position);
    }
    /**
     * Stores the caller's list and listener as given. spUtil stays unset until getView inflates
     * its first row.
     */
    public CicleMyAdapter(Context context, List<CicleInfo> items,OnItemActionListener listener){
        this.context=context;
        this.items=items;
        this.listener=listener;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    /**
     * A position outside 0 to getCount()-1 throws IndexOutOfBoundsException, as List.get does.
     */
    public CicleInfo getInfo(int position){
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so the same post gets a different id after an insert or
        // removal above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so the click, long-press and dialog callbacks below act on this row's
        // post even though they run later.
        final CicleInfo info=items.get(position);
        ViewHolder holder = null;
        // Only a freshly inflated row looks up its children. A recycled row reuses the ViewHolder
        // stored as its tag, so each branch below has to reset every visibility and content it may
        // have changed for an earlier post.
        if (convertView==null){
            holder=new ViewHolder();
            spUtil = YjbApplication.getInstance().getSpUtil();
            // Inflated with a null parent, so the list does not generate layout parameters from
            // the root's layout attributes.
            convertView= LayoutInflater.from(context).inflate(R.layout.cicle_my_item,null);
            holder.headImage= (ImageView) convertView.findViewById(R.id.cicle_my_head);
            holder.username= (TextView) convertView.findViewById(R.id.cicle_my_username);
            holder.time= (TextView) convertView.findViewById(R.id.cicle_my_time);
            holder.content= (TextView) convertView.findViewById(R.id.cicle_my_content);
            holder.contentImage= (ImageView) convertView.findViewById(R.id.cicle_my_con_image);
            holder.contentGrid= (GridView) convertView.findViewById(R.id.cicle_my_gridview);
            holder.blogLayout= (LinearLayout) convertView.findViewById(R.id.cicle_my_blog);
            holder.blogHeadImage= (ImageView) convertView.findViewById(R.id.cicle_my_blog_head);
            holder.blogContent= (TextView) convertView.findViewById(R.id.cicle_my_blog_content);
            holder.forwardLayout= (LinearLayout) convertView.findViewById(R.id.cicle_my_forward);
            holder.reviewLayout= (LinearLayout) convertView.findViewById(R.id.cicle_my_review);
            holder.loveLayout= (LinearLayout) convertView.findViewById(R.id.cicle_my_love);
            holder.reviewCount= (TextView) convertView.findViewById(R.id.cicle_my_review_num);
            holder.loveCount= (TextView) convertView.findViewById(R.id.cicle_my_love_cnt);
            holder.deleteIcon= (ImageView) convertView.findViewById(R.id.cicle_my_del);
            holder.fullTextView= (TextView) convertView.findViewById(R.id.cicle_my_content1);
            holder.loveIcon= (ImageView) convertView.findViewById(R.id.cicle_my_love_iv);
            holder.redPacketIcon= (ImageView) convertView.findViewById(R.id.cicle_my_love_redp);
            holder.infoLayout= (LinearLayout) convertView.findViewById(R.id.lin_cicle_my_info);
            holder.wholeLayout= (LinearLayout) convertView.findViewById(R.id.lin_cicle_my);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        // With no avatar URL, the pending load on this recycled ImageView is cancelled first, so
        // an earlier row's image cannot arrive after the placeholder is set.
        if (!TextUtils.isEmpty(items.get(position).getHeadImage())){
            ImageLoader.getInstance().displayImage(items.get(position).getHeadImage(),holder.headImage, ImageLoaderUtils.buildHeadOptions());
        }else{
            ImageLoader.getInstance().cancelDisplayTask(holder.headImage);
            holder.headImage.setImageDrawable(null);
            holder.headImage.setBackgroundResource(R.drawable.head_inage_icon);
        }
        // The display name falls back from nick to remark name to username. For example, an empty
        // nick with remark name "Ann" shows "Ann".
        holder.username.setText(!TextUtils.isEmpty(items.get(position).getNick())?items.get(position).getNick():!TextUtils.isEmpty(items.get(position).getRemarkName())?items.get(position).getRemarkName():items.get(position).getUsername());
        if (!TextUtils.isEmpty(items.get(position).getContent())){
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(items.get(position).getContent());
            final TextView content = holder.content;
            final TextView fullText=holder.fullTextView;
            // The toggle label is reset on every bind so a recycled row starts collapsed. Both
            // onPreDraw and the toggle click decide their state by comparing against this label.
            fullText.setText(context.getResources().getString(R.string.full_text));
            ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
            // The line count is only known after layout, so it is read in a pre-draw callback.
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the check runs once per bind rather
                    // than on every frame. Returning true lets that draw go ahead.
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                    int lineCount = content.getLineCount();
                    // More than four lines collapses the text to four and shows the toggle, but
                    // only while the label still reads full_text; an already expanded row stays
                    // expanded. One to four lines set that exact height and hide the toggle. A
                    // count of zero changes nothing.
                    if (lineCount>4){
                        if(fullText.getText().equals(context.getResources().getString(R.string.full_text))){
                            content.setLines(4);
                            fullText.setVisibility(View.VISIBLE);
                        }
                    } else if(lineCount==1){
                        content.setLines(1);
                        fullText.setVisibility(View.GONE);
                    }else if(lineCount==2){
                        content.setLines(2);
                        fullText.setVisibility(View.GONE);
                    }else if (lineCount==3){
                        content.setLines(3);
                        fullText.setVisibility(View.GONE);
                    }else if (lineCount==4){
                        content.setLines(4);
                        fullText.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // The state is read from the label. full_text means collapsed, so a tap resets the
            // text, removes the ellipsis, allows many lines and switches the label to stop. Any
            // other label collapses back to four lines ending in an ellipsis.
            fullText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(fullText.getText().equals(context.getResources().getString(R.string.full_text))){
                        content.setText(items.get(position).getContent());
                        content.setEllipsize(null);
                        fullText.setText(context.getResources().getString(R.string.stop));
                        content.setSingleLine(false);
                    }else {
                        content.setLines(4);
                        content.setEllipsize(TextUtils.TruncateAt.END);
                        fullText.setText(context.getResources().getString(R.string.full_text));
                    }
                }
            });
        }else {
            // Empty content hides both the text and its toggle, so no stale body from a recycled
            // row stays visible.
            holder.content.setVisibility(View.GONE);
            holder.fullTextView.setVisibility(View.GONE);
            Log.e(tag,"为空");
        }
        holder.username.setText(!TextUtils.isEmpty(items.get(position).getNick())?items.get(position).getNick():!TextUtils.isEmpty(items.get(position).getRemarkName())?items.get(position).getRemarkName():items.get(position).getUsername());
        if (!TextUtils.isEmpty(items.get(position).getHeadImage())){
            ImageLoader.getInstance().displayImage(items.get(position).getHeadImage(),holder.headImage, ImageLoaderUtils.buildHeadOptions());
        }else{
            holder.headImage.setBackgroundResource(R.drawable.head_inage_icon);
        }
        holder.time.setText(items.get(position).getTime());
        holder.reviewCount.setText(items.get(position).getReviewCount());
        holder.loveCount.setText(items.get(position).getLoveCount());
        // The media area shows one of three views: the blog card, a single image or the grid.
        // images is checked before imageUrls. In a one-item list, a non-empty blog URL wins over
        // type "2", which wins over a plain image.
        if (info.getImages()!=null) {
            if(info.getImages().size()==1){
                if (!TextUtils.isEmpty(info.getBlogUrl())){
                    holder.contentGrid.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.getBlogContent())){
                        holder.blogContent.setText(info.getBlogContent());
                    }else {
                        holder.blogContent.setText(context.getResources().getString(R.string.collect_share));
                    }
                    if (info.getImages().get(0).startsWith("http://http://")) {
                        String sub = info.getImages().get(0).substring(7);
                        Log.e(tag, "sub=" + sub);
                        ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(info.getImages().get(0), holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                    }
                }else if (info.getType().equals("2")){
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    holder.contentGrid.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(info.getBlogContent())){
                        holder.blogContent.setText(info.getBlogContent());
                    }else {
                        holder.blogContent.setText(context.getResources().getString(R.string.task_share));
                    }
                    if (info.getImages().get(0).equals("http://")){
                        holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                    }else if (info.getImages().get(0).startsWith("http://http://")){
                        String sub=info.getImages().get(0).substring(7);
                        Log.e(tag, "sub getSmall_image=" + sub);
                        if (sub.equals("http://")){
                            holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                        }else{
                            ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                        }
                    }else {
                        ImageLoader.getInstance().displayImage(info.getImages().get(0), holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                        Log.e(tag, "else====" + info.getImages().get(0));;
                    }
                }else{
                    holder.contentGrid.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(info.getImages().get(0),holder.contentImage, ImageLoaderUtils.buildAccountOptions());
                }

            }else if(info.getImages().size()>1){
                holder.contentGrid.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
                // A new grid adapter is created on every bind, since a recycled GridView may still
                // hold the previous post's images.
                gridAdapter=new MainTabCicleGridAdapter(info.getImages(),context);
                holder.contentGrid.setAdapter(gridAdapter);
                holder.contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The viewer receives the whole list, using imageUrls when present and
                        // images otherwise. The tapped cell position is not passed.
                        Intent intent=new Intent(context, PicViewPagerAc.class);
                        intent.putExtra("arrayList",
                                info.getImageUrls()==null?info.getImages():info.getImageUrls());
                        context.startActivity(intent);
                    }
                });
            } else {
                // An empty images list hides the whole media area.
                holder.contentGrid.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
            }

        }else if(info.getImages()==null&&info.getImageUrls()!=null){
            if(info.getImageUrls().size()==1){
                if (!TextUtils.isEmpty(info.getBlogUrl())){
                    holder.contentGrid.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.getBlogContent())){
                        holder.blogContent.setText(info.getBlogContent());
                    }else {
                        holder.blogContent.setText(context.getResources().getString(R.string.collect_share));
                    }
                    if (info.getImageUrls().get(0).startsWith("http://http://")) {
                        String sub = info.getImageUrls().get(0).substring(7);
                        ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                    } else {
                        ImageLoader.getInstance().displayImage("http://"+info.getImageUrls().get(0), holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                    }

                }else if (info.getType().equals("2")){
                    holder.contentGrid.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(info.getBlogContent())){
                        holder.blogContent.setText(info.getBlogContent());
                    }else {
                        holder.blogContent.setText(context.getResources().getString(R.string.task_share));
                    }
                    if (info.getImageUrls().get(0).equals("http://")){
                        holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                    }else if (info.getImageUrls().get(0).startsWith("http://http://")){
                        String sub=info.getImageUrls().get(0).substring(7);
                        Log.e(tag, "sub=" + sub);
                        if (sub.equals("http://")){
                            holder.blogHeadImage.setImageResource(R.drawable.task_def_icon_55);
                        }else{
                            ImageLoader.getInstance().displayImage(sub, holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                        }
                    }else {
                        Log.e(tag, "info.getImage().get(0)3=" + info.getImageUrls().get(0));
                        ImageLoader.getInstance().displayImage(info.getImageUrls().get(0), holder.blogHeadImage, ImageLoaderUtils.buildAccountOptions());
                    }
                }else{
                    holder.contentGrid.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(info.getImageUrls().get(0),holder.contentImage, ImageLoaderUtils.buildAccountOptions());
                }

            }else if(info.getImageUrls().size()>1){
                holder.contentGrid.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
                gridAdapter=new MainTabCicleGridAdapter(info.getImageUrls(),context);
                holder.contentGrid.setAdapter(gridAdapter);
                holder.contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, PicViewPagerAc.class);
                        // Unlike the images branch, this always passes imageUrls, which is
                        // non-null here.
                        intent.putExtra("arrayList", info.getImageUrls());
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.contentGrid.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.blogLayout.setVisibility(View.GONE);
            }
        }else {
            // When neither list is present, the post has no media.
            holder.contentGrid.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.blogLayout.setVisibility(View.GONE);
        }


        // The delete icon appears only when the stored user identifier equals the post's user id.
        if (spUtil.getUserIdentifier().equals(items.get(position).getUserId())){
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // Only "0" and "1" set the icon. Any other status leaves whatever drawable this recycled
        // ImageView last showed.
        if ("0".equals(items.get(position).getLoveStatus())) {
            holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_normal);
        }
        if ("1".equals(items.get(position).getLoveStatus())) {
            holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_pressed);
        }

        // The red packet shows whenever redPacket is "1": the pressed drawable while the post is
        // not yet loved, the normal one once it is. For example, redPacket "1" with loveStatus "1"
        // gives cicle_redp_normal. Any other redPacket value hides it.
        if ("1".equals(items.get(position).getRedPacket())&&"0".equals(items.get(position).getLoveStatus())){
            holder.redPacketIcon.setVisibility(View.VISIBLE);
            holder.redPacketIcon.setImageResource(R.drawable.cicle_redp_pressed);
        }else  if ("1".equals(items.get(position).getRedPacket())&&"1".equals(items.get(position).getLoveStatus())){
            holder.redPacketIcon.setVisibility(View.VISIBLE);
            holder.redPacketIcon.setImageResource(R.drawable.cicle_redp_normal);
        }else {
            holder.redPacketIcon.setVisibility(View.GONE);
        }
        // Long-pressing the text offers copy and collect. Save is hidden because there is no image
        // to save.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view= LayoutInflater.from(context).inflate(R.layout.collect_dialog,null);
                Button copy= (Button) view.findViewById(R.id.cicle_copy);
                Button collect= (Button) view.findViewById(R.id.cicle_collect);
                Button save= (Button) view.findViewById(R.id.cicle_save);
                save.setVisibility(View.GONE);
                final Dialog dialog=new Dialog(context);
                // The dialog is shown first, then its window gets a transparent background and
                // centred gravity. The inflated layout, whose buttons were already looked up and
                // wired, is set as content last.
                dialog.show();
                final Window window=dialog.getWindow();
                WindowManager.LayoutParams params=window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                dialog.setContentView(view);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager)
                                context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the post's stored content, not the possibly collapsed TextView
                        // text.
                        cmb.setText(info.getContent());
                        Toast.makeText(context,context.getResources().getString(R.string.copy_to), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text collection sends category "1" with the post content. The blank
                        // positions are the ones the blog and image calls below fill with a blog
                        // text, image URL, link or description.
                        collectionRequest = new AddCollectionPresenter(CicleMyAdapter.this,spUtil.getUserIdentifier(),"1",
                                info.getUserId(),"",info.getContent(),"","","",
                                spUtil.getUserId(),"Android","api/collection.php");
                        collectionRequest.addCollection();
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // Long-pressing a blog or task card offers only collect.
        holder.blogLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view= LayoutInflater.from(context).inflate(R.layout.collect_dialog,null);
                Button copy= (Button) view.findViewById(R.id.cicle_copy);
                Button collect= (Button) view.findViewById(R.id.cicle_collect);
                Button save= (Button) view.findViewById(R.id.cicle_save);
                copy.setVisibility(View.GONE);
                save.setVisibility(View.GONE);
                final Dialog dialog=new Dialog(context);
                dialog.show();
                final Window window=dialog.getWindow();
                WindowManager.LayoutParams params=window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                dialog.setContentView(view);
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types "", "0" and "1" collect with category "4" and the blog URL. Type
                        // "2" uses "6" and sends the description in place of the URL. Any other
                        // type does nothing and leaves the dialog open.
                        if (info.getType().equals("")||info.getType().equals("0")
                                ||info.getType().equals("1")){
                            // The image argument falls back to imageUrls[0] when images is null or
                            // its first entry is empty. For example, images null and imageUrls
                            // ["x.png"] sends "x.png".
                            collectionRequest = new AddCollectionPresenter(CicleMyAdapter.this,spUtil.getUserIdentifier(),"4",info.getUserId(),info.getBlogContent(),"",
                                    info.getImages()==null||TextUtils.isEmpty(info.getImages().get(0))?info.getImageUrls().get(0):info.getImages().get(0),
                                    info.getBlogUrl(),"",
                                    spUtil.getUserId(), "Android", "api/collection.php");
                            collectionRequest.addCollection();
                            dialog.dismiss();
                        }else if (info.getType().equals("2")){
                            collectionRequest = new AddCollectionPresenter(CicleMyAdapter.this,spUtil.getUserIdentifier(),"6",info.getUserId(),info.getBlogContent(),"",
                                   info.getImages()==null||TextUtils.isEmpty(info.getImages().get(0))?info.getImageUrls().get(0):info.getImages().get(0),"",info.getDescription(),
                                    spUtil.getUserId(), "Android", "api/collection.php");
                            collectionRequest.addCollection();
                            dialog.dismiss();
                        }
                    }
                });
                return true;
            }
        });
        // Long-pressing the single image offers collect and save; copy is hidden.
        holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View view= LayoutInflater.from(context).inflate(R.layout.collect_dialog,null);
                Button copy= (Button) view.findViewById(R.id.cicle_copy);
                Button collect= (Button) view.findViewById(R.id.cicle_collect);
                Button save= (Button) view.findViewById(R.id.cicle_save);
                copy.setVisibility(View.GONE);
                final Dialog dialog=new Dialog(context);
                dialog.show();
                final Window window=dialog.getWindow();
                WindowManager.LayoutParams params=window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                dialog.setContentView(view);
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Image collection uses category "2" with the same images-then-imageUrls
                        // fallback for the URL.
                        collectionRequest = new AddCollectionPresenter(CicleMyAdapter.this,spUtil.getUserIdentifier(),"2",
                                info.getUserId(),"","",info.getImages()==null||TextUtils.isEmpty(info.getImages().get(0))?info.getImageUrls().get(0):info.getImages().get(0),"","",
                                spUtil.getUserId(),"Android","api/collection.php");
                        collectionRequest.addCollection();
                        dialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target directory is YJB/cicle on external storage when it is
                        // mounted, and otherwise under the application's internal files directory.
                        String savePath = null;
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            savePath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + "/YJB";
                        } else {
                            savePath = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                        }
                        OkHttpUtils.get().url(info.getImages()==null||TextUtils.isEmpty(info.getImages().get(0))?info.getImageUrls().get(0):info.getImages().get(0)).build()
                                .execute(new FileCallBack(savePath + "/cicle", String.valueOf(System.currentTimeMillis()) + ".png") {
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
                                        // A failed download only shows save_fail; nothing is
                                        // retried.
                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                    }

                                    public void showSaved(File file, int i) {
                                        // The toast joins save_in, the saved file's absolute path
                                        // and folder into one message.
                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_in) + file.getAbsolutePath() + context.getResources().getString(R.string.folder), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // The dialog closes as soon as the download is started, without waiting
                        // for it to finish.
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // Final copy for the grid callbacks below, which read the tapped cell through it.
        final GridView contentGrid = holder.contentGrid;
        holder.contentGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                View views= LayoutInflater.from(context).inflate(R.layout.collect_dialog,null);
                Button copy= (Button) views.findViewById(R.id.cicle_copy);
                Button collect= (Button) views.findViewById(R.id.cicle_collect);
                Button save= (Button) views.findViewById(R.id.cicle_save);
                copy.setVisibility(View.GONE);
                final Dialog dialog=new Dialog(context);
                dialog.show();
                final Window window=dialog.getWindow();
                WindowManager.LayoutParams params=window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                dialog.setContentView(views);
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e(tag,"getItemAtPosition="+contentGrid.getItemAtPosition(position));
                        // The collected URL is the string form of the grid adapter's getItem at
                        // that cell, with category "2".
                        collectionRequest = new AddCollectionPresenter(CicleMyAdapter.this,spUtil.getUserIdentifier(),"2",
                                info.getUserId(),"","",contentGrid.getItemAtPosition(position).toString(),"","",
                                spUtil.getUserId(),"Android","api/collection.php");
                        collectionRequest.addCollection();
                        dialog.dismiss();
                    }
                });
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String savePath = null;
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            savePath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + "/YJB";
                        } else {
                            savePath = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                        }
                        // Downloads the same grid cell's item, into the same YJB/cicle folder with
                        // a timestamped name.
                        OkHttpUtils.get().url(contentGrid.getItemAtPosition(position).toString()).build()
                                .execute(new FileCallBack(savePath + "/cicle", String.valueOf(System.currentTimeMillis()) + ".png") {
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

                                    public void showSaved(File file, int i) {
                                        Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_in) + file.getAbsolutePath() + context.getResources().getString(R.string.folder), Toast.LENGTH_SHORT).show();
                                    }
                                });
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // Every tappable child shares one handler and carries the row index as its tag. Tags are
        // set again on each bind because the view may have served another row.
        holder.reviewLayout.setOnClickListener(this);
        holder.reviewLayout.setTag(position);
        holder.loveIcon.setOnClickListener(this);
        holder.loveIcon.setTag(position);
        holder.contentImage.setOnClickListener(this);
        holder.contentImage.setTag(position);
        holder.loveLayout.setOnClickListener(this);
        holder.loveLayout.setTag(position);
        holder.blogLayout.setOnClickListener(this);
        holder.blogLayout.setTag(position);
        holder.headImage.setOnClickListener(this);
        holder.headImage.setTag(position);
        holder.infoLayout.setOnClickListener(this);
        holder.infoLayout.setTag(position);
        holder.content.setOnClickListener(this);
        holder.content.setTag(position);
        holder.deleteIcon.setOnClickListener(this);
        holder.deleteIcon.setTag(position);
        holder.forwardLayout.setOnClickListener(this);
        holder.forwardLayout.setTag(position);
        holder.wholeLayout.setOnClickListener(this);
        holder.wholeLayout.setTag(position);
        return convertView;
    }


    @Override
    public void onClick(View v) {
        // The view is passed through unchanged. The listener can read the row index from its tag
        // and fetch the post with getInfo.
        listener.onViewClick(v);
    }

    //解析文本
    private void linkifyUrls(TextView textView){
        try {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            // Only spanned text can hold URLSpans. Plain text, or spanned text with no URL spans,
            // is left as it is apart from the movement method.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) textView.getText();
                URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                if (urlSpans.length == 0) {
                    return;
                }
                // The builder copies the original text together with its spans, so the old
                // URLSpans stay next to the new ones.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                for (URLSpan span : urlSpans) {
                    String url = span.getURL();
                    if (url.contains("http://")||url.contains("https://")||url.contains("HTTP://")||url.contains("HTTPS://")) {
                        style.setSpan(new UrlClickSpan(context, url), sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(style);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder{
        ImageView headImage;
        TextView username;
        TextView time;
        TextView content;
        ImageView contentImage;
        GridView contentGrid;
        LinearLayout blogLayout;
        ImageView blogHeadImage;
        TextView blogContent;
        LinearLayout forwardLayout;
        LinearLayout reviewLayout;
        LinearLayout loveLayout;
        TextView reviewCount;
        TextView loveCount;
        ImageView loveIcon;
        ImageView deleteIcon;
        TextView fullTextView;
        ImageView redPacketIcon;
        LinearLayout infoLayout;
        LinearLayout wholeLayout;
    }
    /**
     * Single callback for all plain taps on any row's child views.
     */
    public interface OnItemActionListener{
        void onViewClick(View view);
    }

    @Override
    public void onSuccess(String result) {
        try {
            // Shows the "message" field of the JSON reply. The presenter reference is cleared
            // whether parsing succeeds or throws, so the next collect tap starts from null.
            Toast.makeText(context, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            if(collectionRequest != null){
                collectionRequest = null;
            }
        }catch (Exception e){
            if(collectionRequest != null){
                collectionRequest = null;
            }
        }
    }

    /**
     * Same handling as onSuccess: toast the message field, then release the presenter, even when
     * parsing throws.
     */
    @Override
    public void onError(String result) {
        try {
            Toast.makeText(context,JsonHelper.getString2(result, "message"),Toast.LENGTH_SHORT).show();
            if(collectionRequest != null){
                collectionRequest = null;
            }
        }catch (Exception e){
            if(collectionRequest != null){
                collectionRequest = null;
            }
        }
    }
}
