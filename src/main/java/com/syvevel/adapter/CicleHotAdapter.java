/*
 * Renders a list of TimedRecord objects as feed rows: author name, avatar, a text body that
 * collapses to four lines with a toggle, time, review and like counts, and then one of three image
 * layouts (a single image, a multi-image grid, or the blogLayout block) chosen from List2 first
 * and List1 second. getView reuses rows through a ViewHolder kept in each row's tag. It attaches
 * long-press dialogs that copy the text, send a collection request through AddCollectionPresenter,
 * or download an image into a YJB/cicle folder. It also tags each tappable view with the row
 * position, so that plain taps reach onClick and are passed to the ClickCallback supplied at
 * construction. The presenter reports back through onSuccess and onError, which show the server's
 * message and drop the presenter reference.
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
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.Im.AddCollectionPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.bean.TimedRecord;
import com.syvevel.im.module.ciclefragment.PicViewPagerAc;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * One instance is the click listener for every tappable view in every row, and it is also the
 * AddCollectionView that each presenter it creates reports back to. Because of this, per-row data
 * reaches onClick only through the view tags set at the end of getView.
 */
public class CicleHotAdapter extends BaseAdapter implements View.OnClickListener, AddCollectionView {
    private String TAG = "CicleHotAdapter";
    private Context context;
    private List<TimedRecord> cicles;
    /**
     * Receives every plain tap forwarded by onClick. It is never null-checked, so a null callback
     * throws on the first tap rather than at construction.
     */
    private ClickCallback listener;
    /**
     * Replaced each time a row with more than one image is bound, so it only refers to the grid
     * adapter of the last such row. Each GridView keeps its own adapter through setAdapter, so
     * nothing else reads this field.
     */
    private MainTabCicleGridAdapter imageAdapter;
    /**
     * Assigned only when a new row view is inflated. The delete-icon check and the collect
     * handlers read it for every row, so they rely on an earlier getView call having received a
     * null convertView.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Holds the request from the most recent collect tap. onSuccess and onError set it back to
     * null. A second collect tap before the first reply arrives replaces the reference.
     */
    private AddCollectionPresenter collectPresenter;

    /**
     * Caches the findViewById results for one inflated row. It is stored with setTag on the row
     * root, so a recycled row skips the lookups. The child views carry their own tags, which are
     * row positions, so the two kinds of tag never collide.
     */
    static class ViewHolder {
        ImageView headImage, delIcon, loveIcon, contentImage, loveRedPacket, blogHead;
        TextView username, time, content, reviewNum, loveCount, blogContent, content1;
        GridView gridView;
        LinearLayout forwardLayout, reviewLayout, loveLayout, blogLayout, infoLayout, cicleLayout;
    }

    /**
     * The list is stored as given, not copied, so the caller's later changes show up on the next
     * getCount and getView. The log line calls size() and toString() on it, so a null list throws
     * here.
     */
    public CicleHotAdapter(Context context, List<TimedRecord> timedRecords, ClickCallback listener) {
        this.context = context;
        this.cicles = timedRecords;
        this.listener = listener;
        // Builds a string of the whole list on every construction, so its cost grows with the list
        // size.
        Logger.log(TAG, "************构造方法*************CicleHotAdapter***list.size()=" + timedRecords.size() + "-------" + timedRecords.toString());
    }

    @Override
    public int getCount() {
        return cicles.size();
    }

    /**
     * Indexes the backing list directly, so an out-of-range position throws
     * IndexOutOfBoundsException instead of returning null.
     */
    public TimedRecord getCicle(int position) {
        return cicles.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCicle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read once and declared final so the anonymous listeners below can capture it. Later
        // lines that call cicles.get(position) again reach the same object.
        final TimedRecord cicle = cicles.get(position);
        CicleHotAdapter.ViewHolder holder;
        // ListView passes null until it has rows to recycle. Only then is the layout inflated and
        // the holder filled. Every other call reuses the holder from the recycled view's tag.
        if (convertView == null) {
            holder = new CicleHotAdapter.ViewHolder();
            spUtil = YjbApplication.getInstance().getSpUtil();
            // Inflating with a null parent means the layout parameters in the root of
            // cicle_hot_item are not resolved against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.cicle_hot_item, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.cicle_hot_head);
            holder.username = (TextView) convertView.findViewById(R.id.cicle_hot_username);
            holder.time = (TextView) convertView.findViewById(R.id.cicle_hot_time);
            holder.content = (TextView) convertView.findViewById(R.id.cicle_hot_content);
            holder.reviewNum = (TextView) convertView.findViewById(R.id.cicle_hot_review_num);
            holder.loveCount = (TextView) convertView.findViewById(R.id.cicle_hot_love_cnt);
            holder.gridView = (GridView) convertView.findViewById(R.id.cicle_hot_gridview);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.cicle_hot_con_image);
            holder.blogLayout = (LinearLayout) convertView.findViewById(R.id.cicle_hot_blog);
            holder.blogHead = (ImageView) convertView.findViewById(R.id.cicle_hot_blog_head);
            holder.blogContent = (TextView) convertView.findViewById(R.id.cicle_hot_blog_content);
            holder.delIcon = (ImageView) convertView.findViewById(R.id.cicle_hot_del);
            holder.content1 = (TextView) convertView.findViewById(R.id.cicle_hot_content1);
            holder.forwardLayout = (LinearLayout) convertView.findViewById(R.id.cicle_hot_forward);
            holder.reviewLayout = (LinearLayout) convertView.findViewById(R.id.cicle_hot_review);
            holder.loveLayout = (LinearLayout) convertView.findViewById(R.id.cicle_hot_love);
            holder.loveIcon = (ImageView) convertView.findViewById(R.id.cicle_hot_love_iv);
            holder.loveRedPacket = (ImageView) convertView.findViewById(R.id.cicle_hot_love_redp);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.lin_cicle_hot_info);
            holder.cicleLayout = (LinearLayout) convertView.findViewById(R.id.lin_cicle_hot);
            convertView.setTag(holder);
        } else {
            holder = (CicleHotAdapter.ViewHolder) convertView.getTag();
        }
        // Shows the first name field that is not empty, in this order: Text7, then Text6, then
        // Text5. For example, if Text7 is "" and Text6 is "Ann", the row shows "Ann". Text5 is
        // used as it is, even when it is empty.
        holder.username.setText(
                !TextUtils.isEmpty(cicles.get(position).getText7()) ? cicles.get(position).getText7() :
                        !TextUtils.isEmpty(cicles.get(position).getText6()) ? cicles.get(position).getText6() :
                                cicles.get(position).getText5()
        );
        // In the empty-avatar branch, cancelDisplayTask stops a load still pending for the row
        // this view showed before, so that image cannot arrive after the default is set. Clearing
        // the drawable lets the head_inage_icon background show through.
        if (!TextUtils.isEmpty(cicle.getText2())) {
            ImageLoader.getInstance().displayImage(cicles.get(position).getText2(), holder.headImage, ImageLoaderUtils.buildHeadOptions());
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.headImage);
            holder.headImage.setImageDrawable(null);
            holder.headImage.setBackgroundResource(R.drawable.head_inage_icon);
        }

        if (!TextUtils.isEmpty(cicle.getText9())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(cicles.get(position).getText9());

            final TextView contentText = holder.content;
            final TextView moreText = holder.content1;
            // The label is reset to full_text on every bind because a recycled row may still show
            // the stop label. The pre-draw check below only collapses text while the label reads
            // full_text.
            moreText.setText(context.getResources().getString(R.string.full_text));
            // The line count is known only after layout, so it is read just before the first draw.
            // The listener removes itself first, so it runs once per bind. For example, 7 lines
            // become 4 with the toggle shown, and 2 lines stay 2 with the toggle hidden. Exactly 4
            // lines, or more than 4 while the label is not full_text, matches no branch, so the
            // line limit and the toggle visibility stay as they were. Returning true lets the draw
            // go ahead.
            contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                    int line = contentText.getLineCount();
                    if (line > 4 && moreText.getText().equals(context.getResources().getString(R.string.full_text))) {
                        contentText.setLines(4);
                        moreText.setVisibility(View.VISIBLE);
                    } else if (line == 1) {
                        contentText.setLines(1);
                        moreText.setVisibility(View.GONE);
                    } else if (line == 2) {
                        contentText.setLines(2);
                        moreText.setVisibility(View.GONE);
                    } else if (line == 3) {
                        contentText.setLines(3);
                        moreText.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            // Each tap flips between the two states by comparing the label text. Expanding resets
            // the text to Text9 of this position, removes the ellipsis, allows several lines and
            // switches the label to stop. Collapsing goes back to 4 lines with an ellipsis at the
            // end and the full_text label.
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreText.getText().equals(context.getResources().getString(R.string.full_text))) {
                        contentText.setText(cicles.get(position).getText9());
                        contentText.setEllipsize(null);
                        moreText.setText(context.getResources().getString(R.string.stop));
                        contentText.setSingleLine(false);
                    } else {
                        contentText.setLines(4);
                        contentText.setEllipsize(TextUtils.TruncateAt.END);
                        moreText.setText(context.getResources().getString(R.string.full_text));
                    }
                }
            });
        } else {
            // With no text, both the body and its toggle are hidden, so a recycled row does not
            // keep showing the previous record's text.
            holder.content.setVisibility(View.GONE);
            holder.content1.setVisibility(View.GONE);
        }


        // The time and both counts are displayed exactly as the record provides them, with no
        // formatting.
        holder.time.setText(cicle.getTime());
        holder.reviewNum.setText(cicle.getText15());
        holder.loveCount.setText(cicle.getText14());


        // List2 takes precedence, and List1 is read only when List2 is null. A list of size 0
        // hides the grid and the single image.
        holder.blogLayout.setVisibility(View.GONE);
        // blogLayout has just been hidden, so only the one-image branches that set it VISIBLE show
        // it. Every branch sets the grid and the single image explicitly because the row may have
        // been recycled.
        if (cicle.getList2() != null) {
            // One image leads to one of three layouts. If Text11 is not empty, blogLayout shows
            // with Text13 or the collect_share string. Otherwise, if Text22 is "2", blogLayout
            // shows with Text13 or the task_share string. In every other case the image fills
            // contentImage.
            if (cicle.getList2().size() == 1) {
                Logger.log(TAG, "info.getSmall_image().get(0)=" + cicle.getList2().get(0));
                if (!TextUtils.isEmpty(cicle.getText11())) {
                    holder.gridView.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(cicle.getText13())) {
                        holder.blogContent.setText(cicle.getText13());
                    } else {
                        holder.blogContent.setText(context.getResources().getString(R.string.collect_share));
                    }
                    if (cicle.getList2().get(0).startsWith("http://http://")) {
                        String sub = cicle.getList2().get(0).substring(7);
                        Logger.log(TAG, "sub=" + sub);
                        ImageLoader.getInstance().displayImage(sub, holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                cicle.getList2().get(0), holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                    }
                } else {
                    // On this path getText22() must not be null, because equals is called on it.
                    if (cicle.getText22().equals("2")) {
                        holder.blogLayout.setVisibility(View.VISIBLE);
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(cicle.getText13())) {
                            holder.blogContent.setText(cicle.getText13());
                        } else {
                            holder.blogContent.setText(context.getResources().getString(R.string.task_share));
                        }
                        if (cicle.getList2().get(0).equals("http://")) {
                            holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
                        } else if (cicle.getList2().get(0).startsWith("http://http://")) {
                            String sub = cicle.getList2().get(0).substring(7);
                            Logger.log(TAG, "sub getSmall_image=" + sub);
                            if (sub.equals("http://")) {
                                holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
                            } else {
                                ImageLoader.getInstance().displayImage(sub, holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                            }
                        } else {
                            ImageLoader.getInstance().displayImage(
                                    cicle.getList2().get(0), holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                            Logger.log(TAG, "else====" + cicle.getList2().get(0));
                        }
                    } else {
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.blogLayout.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(cicle.getList2().get(0), holder.contentImage, ImageLoaderUtils.buildAccountOptions());
                    }
                }
            } else if (cicle.getList2().size() > 1) {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                imageAdapter = new MainTabCicleGridAdapter(cicle.getList2(), context);
                holder.gridView.setAdapter(imageAdapter);
                holder.gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, PicViewPagerAc.class);
                        intent.putExtra("arrayList", (cicle.getList1() != null ? cicle.getList1() : cicle.getList2()));
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
            }
        } else if (cicle.getList2() == null && cicle.getList1() != null) {
            if (cicle.getList1().size() == 1) {
                Logger.log(TAG, "info.getImage().get(0)=" + cicle.getList1().get(0));
                if (!TextUtils.isEmpty(cicle.getText11())) {
                    holder.gridView.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(cicle.getText13())) {
                        holder.blogContent.setText(cicle.getText13());
                    } else {
                        holder.blogContent.setText(context.getResources().getString(R.string.collect_share));
                    }
                    if (cicle.getList1().get(0).startsWith("http://http://")) {
                        String sub = cicle.getList1().get(0).substring(7);
                        ImageLoader.getInstance().displayImage(sub, holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                    } else {
                        ImageLoader.getInstance().displayImage(cicle.getList1().get(0), holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                    }
                } else {
                    if (cicle.getText22().equals("2")) {
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.GONE);
                        holder.blogLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(cicle.getText13())) {
                            holder.blogContent.setText(cicle.getText13());
                        } else {
                            holder.blogContent.setText(context.getResources().getString(R.string.task_share));
                        }
                        if (cicle.getList1().get(0).equals("http://")) {
                            holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
                        } else if (cicle.getList1().get(0).startsWith("http://http://")) {
                            String sub = cicle.getList1().get(0).substring(7);
                            Logger.log(TAG, "sub=" + sub);
                            if (sub.equals("http://")) {
                                holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
                            } else {
                                ImageLoader.getInstance().displayImage(sub, holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                            }
                        } else {
                            Logger.log(TAG, "info.getImage().get(0)3=" + cicle.getList1().get(0));
                            ImageLoader.getInstance().displayImage(cicle.getList1().get(0), holder.blogHead, ImageLoaderUtils.buildAccountOptions());
                        }
                    } else {
                        holder.gridView.setVisibility(View.GONE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.blogLayout.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(cicle.getList1().get(0), holder.contentImage, ImageLoaderUtils.buildAccountOptions());
                    }
                }
            } else if (cicle.getList1().size() > 1) {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImage.setVisibility(View.GONE);
                imageAdapter = new MainTabCicleGridAdapter(cicle.getList1(), context);
                holder.gridView.setAdapter(imageAdapter);
                holder.gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, PicViewPagerAc.class);
                        intent.putExtra("arrayList", cicle.getList1());
                        context.startActivity(intent);
                    }
                });

            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
            }
        } else {
            holder.gridView.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
        }

        // The delete icon appears only when the record's Text4 equals the stored user identifier.
        // That identifier must not be null, because equals is called on it.
        if (spUtil.getUserIdentifier().equals(cicles.get(position).getText4())) {
            holder.delIcon.setVisibility(View.VISIBLE);
        } else {
            holder.delIcon.setVisibility(View.GONE);
        }
        // Only "0" and "1" change the praise icon. Any other Text21 value, including null, leaves
        // whatever icon the recycled view last showed.
        if ("0".equals(cicles.get(position).getText21())) {
            holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_normal);
        }
        if ("1".equals(cicles.get(position).getText21())) {
            holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_pressed);
        }
        // The red-packet icon shows only when Text20 is "1". Its image is cicle_redp_pressed when
        // Text21 is "0" and cicle_redp_normal when Text21 is "1". Any other combination hides it.
        // The literal comes first in each equals call, so null fields just fall through to the
        // hidden case.
        if ("1".equals(cicles.get(position).getText20()) && "0".equals(cicles.get(position).getText21())) {
            holder.loveRedPacket.setVisibility(View.VISIBLE);
            holder.loveRedPacket.setImageResource(R.drawable.cicle_redp_pressed);
        } else {
            if ("1".equals(cicles.get(position).getText20()) && "1".equals(cicles.get(position).getText21())) {
                holder.loveRedPacket.setVisibility(View.VISIBLE);
                holder.loveRedPacket.setImageResource(R.drawable.cicle_redp_normal);
            } else {
                holder.loveRedPacket.setVisibility(View.GONE);
            }
        }

        // Long-pressing the text opens a dialog with copy and collect, and the save button hidden.
        // Returning true consumes the press, so the plain click listener on the same view does not
        // also fire.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View popView = layoutInflater.inflate(R.layout.collect_dialog, null);
                Button copyButton = (Button) popView.findViewById(R.id.cicle_copy);
                Button collectButton = (Button) popView.findViewById(R.id.cicle_collect);
                Button saveButton = (Button) popView.findViewById(R.id.cicle_save);
                saveButton.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(context);
                // The window is adjusted after show: the transparent ColorDrawable(0) lets only
                // the inflated layout's own background draw, and the gravity centers the dialog on
                // screen.
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(popView);
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the full Text9, not the collapsed text currently on screen.
                        cmb.setText(cicle.getText9());
                        Toast.makeText(context, context.getResources().getString(R.string.copy_to), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter passes itself as the view, so the reply arrives in onSuccess
                        // or onError. The third argument is "1" for text, "2" for a single or grid
                        // image, and "4" or "6" for blogLayout. The other text arguments are left
                        // as empty strings.
                        collectPresenter = new AddCollectionPresenter(CicleHotAdapter.this,
                                spUtil.getUserIdentifier(),
                                "1",
                                cicle.getText4(),
                                "",
                                cicle.getText9(),
                                "",
                                "",
                                "",
                                spUtil.getUserId(),
                                "Android",
                                "api/collection.php"
                        );
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // blogLayout offers collect only, with both copy and save hidden.
        holder.blogLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View popView = layoutInflater.inflate(R.layout.collect_dialog, null);
                Button copyButton = (Button) popView.findViewById(R.id.cicle_copy);
                Button collectButton = (Button) popView.findViewById(R.id.cicle_collect);
                Button saveButton = (Button) popView.findViewById(R.id.cicle_save);
                copyButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(popView);
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Text22 values "", "0" and "1" send code "4" with Text13, the image URL
                        // and Text11. The value "2" sends code "6" with Text1 in place of Text11.
                        // Any other value sends nothing and leaves the dialog open.
                        if (cicle.getText22().equals("") || cicle.getText22().equals("0") || cicle.getText22().equals("1")) {
                            collectPresenter = new AddCollectionPresenter(CicleHotAdapter.this,
                                    spUtil.getUserIdentifier(),
                                    "4",
                                    cicle.getText4(),
                                    cicle.getText13(),
                                    "",
                                    cicle.getList2() != null && !TextUtils.isEmpty(cicle.getList2().get(0)) ? cicle.getList2().get(0) : cicle.getList1().get(0),
                                    cicle.getText11(),
                                    "",
                                    spUtil.getUserId(),
                                    "Android",
                                    "api/collection.php"
                            );
                            collectPresenter.addCollection();
                            dialog.dismiss();

                        } else {
                            if (cicle.getText22().equals("2")) {
                                collectPresenter = new AddCollectionPresenter(CicleHotAdapter.this,
                                        spUtil.getUserIdentifier(),
                                        "6",
                                        cicle.getText4(),
                                        cicle.getText13(),
                                        "",
                                        cicle.getList2() != null && !TextUtils.isEmpty(cicle.getList2().get(0)) ? cicle.getList2().get(0) : cicle.getList1().get(0),
                                        "",
                                        cicle.getText1(),
                                        spUtil.getUserId(),
                                        "Android",
                                        "api/collection.php"
                                );
                                collectPresenter.addCollection();
                                dialog.dismiss();
                            }
                        }

                    }
                });
                return true;
            }
        });
        // contentImage offers collect and save, with copy hidden. Both use the same first-image
        // choice as blogLayout.
        holder.contentImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View popView = layoutInflater.inflate(R.layout.collect_dialog, null);
                Button copyButton = (Button) popView.findViewById(R.id.cicle_copy);
                Button collectButton = (Button) popView.findViewById(R.id.cicle_collect);
                Button saveButton = (Button) popView.findViewById(R.id.cicle_save);
                copyButton.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(popView);
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectPresenter = new AddCollectionPresenter(CicleHotAdapter.this,
                                spUtil.getUserIdentifier(),
                                "2",
                                cicle.getText4(),
                                "",
                                "",
                                cicle.getList2() != null && !TextUtils.isEmpty(cicle.getList2().get(0)) ? cicle.getList2().get(0) : cicle.getList1().get(0),
                                "",
                                "",
                                spUtil.getUserId(),
                                "Android",
                                "api/collection.php"
                        );
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves under the external storage root plus "/YJB" when the media is
                        // mounted, and under the app's files directory plus "/YJB" otherwise. The
                        // file goes into a "cicle" subfolder, named as the current millisecond
                        // count followed by ".png".
                        String directory = "";
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB";
                        } else {
                            directory = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                        }

                        String url = "";
                        if (cicle.getList2() != null && !TextUtils.isEmpty(cicle.getList2().get(0))) {
                            url = cicle.getList2().get(0);
                        } else {
                            url = cicle.getList1().get(0);
                        }
                        // The download runs asynchronously through the OkHttpUtils FileCallBack.
                        // The dialog closes right after the request starts, and the result is
                        // reported later only as a toast.
                        OkHttpUtils.get().url(url).build()
                                .execute(new FileCallBack(directory + "/cicle", System.currentTimeMillis() + ".png") {
                                    @Override
                                    public void onResponse(File response, int id) {
                                        // The toast message is built from the save_in string, the
                                        // absolute file path and the folder string.
                                        onFileSaved(response, id);
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        // The application context is used so the toast still works
                                        // after the dialog that started the download is gone.
                                        Toast.makeText(
                                                YjbApplication.getInstance(),
                                                context.getResources().getString(R.string.save_fail),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    // A plain helper, not an override. It is reached only from
                                    // onResponse.
                                    public void onFileSaved(File response, int id) {
                                        Toast.makeText(
                                                YjbApplication.getInstance(),
                                                context.getResources().getString(R.string.save_in) + response.getAbsolutePath() + context.getResources().getString(R.string.folder),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                });

                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        // A final local copy is needed so the nested listeners can read the grid and look up the
        // long-pressed cell's item.
        final GridView gridView = holder.gridView;
        // Inside this listener, the position parameter is the grid cell index and hides getView's
        // row position. Both collect and save use the item at that cell, which is converted to a
        // string and used as the image URL.
        holder.gridView.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View popView = layoutInflater.inflate(R.layout.collect_dialog, null);
                Button copyButton = (Button) popView.findViewById(R.id.cicle_copy);
                Button collectButton = (Button) popView.findViewById(R.id.cicle_collect);
                Button saveButton = (Button) popView.findViewById(R.id.cicle_save);
                copyButton.setVisibility(View.GONE);
                final Dialog dialog = new Dialog(context);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(popView);
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getItemAtPosition goes through the grid's current adapter. If the row
                        // has been recycled for another record by the time of the tap, the item
                        // comes from that adapter.
                        Logger.log(TAG, "getItemAtPosition=" + gridView.getItemAtPosition(position));
                        collectPresenter = new AddCollectionPresenter(CicleHotAdapter.this,
                                spUtil.getUserIdentifier(),
                                "2",
                                cicle.getText4(),
                                "",
                                "",
                                gridView.getItemAtPosition(position).toString(),
                                "",
                                "",
                                spUtil.getUserId(),
                                "Android",
                                "api/collection.php"
                        );
                        collectPresenter.addCollection();
                        dialog.dismiss();
                    }
                });
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String directory = "";
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB";
                        } else {
                            directory = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                        }
                        // Downloads only the long-pressed cell's image, using the same folder and
                        // naming rule as the single-image save.
                        OkHttpUtils.get().url(gridView.getItemAtPosition(position).toString()).build()
                                .execute(new FileCallBack(directory + "/cicle", System.currentTimeMillis() + ".png") {
                                    @Override
                                    public void onResponse(File response, int id) {
                                        onFileSaved(response, id);
                                    }

                                    @Override
                                    public void inProgress(float progress, long total, int id) {
                                        super.inProgress(progress, total, id);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        Toast.makeText(
                                                YjbApplication.getInstance(),
                                                context.getResources().getString(R.string.save_fail),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }

                                    public void onFileSaved(File response, int id) {
                                        Toast.makeText(
                                                YjbApplication.getInstance(),
                                                context.getResources().getString(R.string.save_in) + response.getAbsolutePath() + context.getResources().getString(R.string.folder),
                                                Toast.LENGTH_SHORT
                                        ).show();
                                    }
                                });

                        dialog.dismiss();
                    }
                });
                return true;
            }
        });

        // Each tappable view gets the current row position as its tag on every bind. This
        // overwrites the tag a recycled view carried for its earlier row. The callback tells the
        // controls apart by the view it receives and reads the row from that view's tag, which is
        // a boxed Integer.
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
        holder.delIcon.setOnClickListener(this);
        holder.delIcon.setTag(position);
        holder.forwardLayout.setOnClickListener(this);
        holder.forwardLayout.setTag(position);
        holder.cicleLayout.setOnClickListener(this);
        holder.cicleLayout.setTag(position);
        return convertView;
    }

    /**
     * Forwards the tapped view unchanged. This adapter does not interpret any tap itself.
     */
    @Override
    public void onClick(View v) {
        listener.onCicleClick(v);
    }


    /**
     * Sets LinkMovementMethod and, if the text is Spannable, copies it into a
     * SpannableStringBuilder. On that copy it lays a UrlClickSpan over the range of each URLSpan
     * whose URL holds an http or https scheme. If there are no URLSpans, it returns before
     * changing the text. Any exception is caught and the text stays as it was.
     */
    private void makeLinksClickable(TextView textView) {
        try {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) textView.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

                if (urls.length == 0) {
                    return;
                }

                SpannableStringBuilder style = new SpannableStringBuilder(text);

                for (URLSpan url : urls) {
                    String urlStr = url.getURL();
                    if (urlStr.contains("http://") || urlStr.contains("https://") || urlStr.contains("HTTP://") || urlStr.contains("HTTPS://")) {
                        UrlClickSpan click = new UrlClickSpan(context, urlStr);
                        // The copy keeps the original URLSpan, so each matched range carries both
                        // spans. INCLUSIVE_EXCLUSIVE makes text inserted at the start of the range
                        // join the span, but text inserted at its end does not.
                        style.setSpan(click, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//增加点击事件
                    }
                }
                textView.setText(style);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the "message" field of the JSON reply. The presenter is cleared on both the normal
     * path and the exception path, so a reply that fails to parse still releases it, but then no
     * toast appears.
     */
    @Override
    public void onSuccess(String responseInfo) {
        try {
            Toast.makeText(
                    context,
                    JsonHelper.getString2(responseInfo, "message"),
                    Toast.LENGTH_SHORT
            ).show();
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
     * Handles failures the same way as onSuccess: it shows the reply's "message" field and clears
     * the presenter whether or not parsing succeeds.
     */
    @Override
    public void onError(String responseInfo) {
        try {
            Toast.makeText(
                    context,
                    JsonHelper.getString2(responseInfo, "message"),
                    Toast.LENGTH_SHORT
            ).show();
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
     * The one method receives every tapped view in every row. The implementer decides what each
     * control does.
     */
    public interface ClickCallback {
        void onCicleClick(View v);
    }

}
