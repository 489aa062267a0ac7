/*
 * Shows the detail screen for one feed post. The post id and type come from the launching intent,
 * and the screen fetches the post detail and its liker list from the server, then binds them into
 * the header, text, image, shared-link, like and comment views. Each user action builds a request
 * object, attaches success and error callbacks, and sends it; the actions are like, unlike, claim
 * a red packet, comment, reply, delete a comment or the whole post, and copy or collect content.
 * Success callbacks patch detailInfo, the avatar list and the adapters in place rather than
 * reloading the page. detailInfo stays null until the detail request succeeds. When the user
 * leaves by the back button or back key, or after deleting the post, an EventBus DataChangeEvent
 * carries the current like and comment state back to the list screen.
 */
package com.syvevel.im.module.yjq.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.XHorizontalListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.adapter.CommentAdapter;
import com.syvevel.im.module.ciclefragment.CicleDetailLoveAc;
import com.syvevel.im.module.yjq.adapter.ImageGridAdapter;
import com.syvevel.im.module.yjq.adapter.ImageGridAdapter2;
import com.syvevel.im.module.yjq.customview.DeleteCommentDialog;
import com.syvevel.im.module.yjq.customview.DeleteWarningDialog;
import com.syvevel.im.module.yjq.customview.FaceInputDialog;
import com.syvevel.im.module.yjq.customview.LoadingDialog2;
import com.syvevel.im.module.yjq.customview.ShowImageDialog;
import com.syvevel.im.module.yjq.model.FlagHolder;
import com.syvevel.im.module.yjq.model.CommentInfo;
import com.syvevel.im.module.yjq.model.DynamicInfo2;
import com.syvevel.im.module.yjq.model.listener.RangeCallback;
import com.syvevel.im.module.yjq.model.listener.ResultCallback;
import com.syvevel.im.module.yjq.request.AddFavoritesRequest;
import com.syvevel.im.module.yjq.request.CancelLikeRequest;
import com.syvevel.im.module.yjq.request.CollectSender;
import com.syvevel.im.module.yjq.request.CommentSender;
import com.syvevel.im.module.yjq.request.DeleteCommentSender;
import com.syvevel.im.module.yjq.request.DeleteDynamicSender;
import com.syvevel.im.module.yjq.request.DeleteFavoriteSender;
import com.syvevel.im.module.yjq.request.DynamicDetailLoader;
import com.syvevel.im.module.yjq.request.DynamicLoveListSender;
import com.syvevel.im.module.yjq.request.RedPocketFetcher;
import com.syvevel.im.module.yjq.request.ReplySender;
import com.syvevel.im.module.yjq.util.DataChangeEvent;
import com.syvevel.im.module.yjq.util.DateUtil;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态详情页面
 *
 */
public class CircleDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Kept in a field so onDestroy can cancel the detail load that is still in flight; loadDetail
     * replaces it with a new loader on every call.
     */
    private DynamicDetailLoader detailRequest;
    /**
     * Held for the same reason as detailRequest; onDestroy cancels it through cancelFetch and
     * clears the reference.
     */
    private DynamicLoveListSender likeListRequest;
    //记录传递过来的动态ID
    private String dynamicId;
    //记录点击的动态类型
    private String dynamicType;
    //展示详情数据的对象
    private DynamicInfo2 detailInfo;
    //头像
    private ImageView headImg;
    //删除按钮
    private ImageView delImg;
    //名字
    private TextView usernameTv;
    //时间
    private TextView createTimeTv;
    //文本内容
    private TextView contentTv;
    //单张配图
    private ImageView contentImg;
    //多张配图展示的GradView
    private GridView imagesGrid;
    //“分享”图标
    private ImageView shareImg;
    //关联分享内容的图层
    private LinearLayout shareLayout;
    //关联分享的文本内容
    private TextView shareContentTv;
    //点赞数量
    private TextView likeAmountsTv;
    //点赞列表
    private XHorizontalListView likeList;
    //评论列表
    private ListView commentList;
    //转发图标
    private TextView repostTv;
    //点赞图标
    private TextView likeTv;
    //评论图标
    private TextView commentTv;
    //举报图标
    private TextView reportTv;
    //返回上一个界面的按钮
    private ImageView backImg;
    //加载详情时显示的对话框
    private LoadingDialog2 loadingDialog;
    //“点赞可领取红包”图标
    private ImageView redPocketImg;
    //评论菜单
    private DeleteCommentDialog commentMenu;
    //"点赞"图标被按下的状态背景
    private Drawable pressedDrawable;
    //“点赞”图标正常状态的背景
    private Drawable normalDrawable;
    /**
     * Tag shared by every Log and Logger call in this class, so log output from this screen can be
     * filtered by one string.
     */
    private static final String TAG = "CircleDetailActivity";
    //多张配图的适配器
    private ImageGridAdapter imageAdapter;
    //评论列表的适配器
    private CommentAdapter commentAdapter;
    //点赞列表的适配器
    private ImageGridAdapter2 likeAdapter;
    //记录手指在屏幕上触摸的位置
    private float touchRawX, touchRawY;
    //点赞图片集合
    private ArrayList<String> likeAvatarUrls;
    //评论框内容缓存
    private HashMap<String, String> commentTextCache;
    /**
     * Static, so a caller can register a callback before the activity exists, and weak, so this
     * static field does not by itself keep the registered listener reachable.
     */
    private static WeakReference<ResultCallback> detailListener;
    //记录登录账号在点赞列表中的位置，以便用户取消点赞时删除点赞列表中对应的图片，若值为-1，则表示该账号未点赞
    private int myCommentIndex = -1;

    /**
     * Each call wraps the new listener in a fresh WeakReference and replaces any previous one;
     * passing null stores a reference that yields null.
     */
    public static void setDetailListener(ResultCallback listener) {
        detailListener = new WeakReference<>(listener);
    }

    /**
     * Setup order matters. The no-title feature is requested before setContentView, because
     * Android rejects it afterwards. initViews runs before initData so the views exist when the
     * data is bound. setListeners runs last because it attaches listeners to adapters that
     * initData creates and to commentMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; calling it after content is set
        // throws on Android.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置竖屏显示
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before setContentView, so whatever language change it applies is already in
        // effect when the layout and its strings are inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.cicle_detial);
        // dynamic_id is the key for every request this screen sends and for the outgoing
        // DataChangeEvent; dynamic_type is only copied into that event.
        dynamicId = getIntent().getStringExtra("dynamic_id");
        dynamicType = getIntent().getStringExtra("dynamic_type");
        initViews();
        initData();
        // The adjust-nothing mode keeps the activity layout from resizing or panning when a
        // keyboard opens; text is typed in FaceInputDialog instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Drafts are keyed by "my_id" for a comment on the post itself and by a comment's id for a
        // reply, so each target keeps its own unsent text.
        commentTextCache = new HashMap<>();
        commentMenu = new DeleteCommentDialog(this);
        // Must follow initData: setListeners calls commentAdapter.setListener and
        // imageAdapter.setTouchListener, and both adapters are created there.
        setListeners();
    }

    /**
     * Looks up every view in the inflated layout, so it must run after setContentView, and routes
     * their clicks to onClick. Several of these views, such as the delete icon, single image,
     * grid, share card and red-packet icon, are only made visible later by bindDetailData.
     */
    private void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        headImg = (ImageView) findViewById(R.id.head_img);
        usernameTv = (TextView) findViewById(R.id.username_tv);
        createTimeTv = (TextView) findViewById(R.id.create_time_tv);
        delImg = (ImageView) findViewById(R.id.del_img);
        contentTv = (TextView) findViewById(R.id.content_tv);
        contentImg = (ImageView) findViewById(R.id.content_img);
        imagesGrid = (GridView) findViewById(R.id.images_gridview);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        shareImg = (ImageView) findViewById(R.id.share_img);
        shareContentTv = (TextView) findViewById(R.id.share_content_tv);
        likeList = (XHorizontalListView) findViewById(R.id.like_listview);
        likeAmountsTv = (TextView) findViewById(R.id.like_amounts_tv);
        commentList = (ListView) findViewById(R.id.comment_listview);
        repostTv = (TextView) findViewById(R.id.repost_tv);
        likeTv = (TextView) findViewById(R.id.like_tv);
        commentTv = (TextView) findViewById(R.id.comment_tv);
        reportTv = (TextView) findViewById(R.id.report_tv);
        redPocketImg = (ImageView) findViewById(R.id.red_pocket_img);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        delImg.setClickable(true);
        delImg.setOnClickListener(this);
        contentImg.setClickable(true);
        contentImg.setOnClickListener(this);
        shareLayout.setClickable(true);
        shareLayout.setOnClickListener(this);
        likeAmountsTv.setClickable(true);
        likeAmountsTv.setOnClickListener(this);
        repostTv.setClickable(true);
        repostTv.setOnClickListener(this);
        likeTv.setClickable(true);
        likeTv.setOnClickListener(this);
        commentTv.setClickable(true);
        commentTv.setOnClickListener(this);
        reportTv.setClickable(true);
        reportTv.setOnClickListener(this);
        redPocketImg.setClickable(true);
        redPocketImg.setOnClickListener(this);
    }

    /**
     * Creates the loading dialog and the three adapters, then starts both network loads and
     * prepares the two like-icon drawables.
     */
    private void initData() {
        loadingDialog = new LoadingDialog2(this);
        imageAdapter = new ImageGridAdapter(this);
        commentAdapter = new CommentAdapter(this);
        likeAdapter = new ImageGridAdapter2(this);
        // loadDetail calls loadingDialog.show(), so the dialog created on the first line of this
        // method has to exist before this call.
        loadDetail(dynamicId);
        // Page and page size are passed as empty strings and go into the request unchanged.
        loadLikeList(dynamicId, "", "");

        //给点赞图片资源设置大小
        pressedDrawable = this.getResources().getDrawable(R.drawable.cicle_detail_pressed);
        // Bounds are set explicitly because likeTv uses setCompoundDrawables, which draws a
        // drawable at its own bounds; without setBounds the icon would have zero size.
        pressedDrawable.setBounds(0, 0, pressedDrawable.getMinimumWidth(), pressedDrawable.getMinimumHeight());
        normalDrawable = this.getResources().getDrawable(R.drawable.cicle_detail_normal);
        normalDrawable.setBounds(0, 0, normalDrawable.getMinimumWidth(), normalDrawable.getMinimumHeight());
    }

    /**
     * Dispatches every click registered in initViews by view id; ids with no case fall through and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The event goes out before finish so the list screen receives the latest like and
            // comment state, with deleted=false.
            case R.id.back_img:
                postDetailEvent(false);
                finish();
                break;
            case R.id.del_img://删除动态
                showDeleteDialog();
                break;
            case R.id.share_layout://关联分享
                // Nothing happens until the detail has loaded. Type "2" opens the task screen with
                // remark as the task id; any other type opens the web view with blogUrl and the
                // poster's user id.
                if (detailInfo != null) {
                    if (detailInfo.type.equals("2")) {
                        Intent task = new Intent(this, TaskMakeTaskActivity.class);
                        task.putExtra("task_id", detailInfo.remark);
                        startActivity(task);
                    } else {

                        Intent webShare = new Intent(this, ShareWebviewAc.class);
                        webShare.putExtra("url", detailInfo.blogUrl);
                        webShare.putExtra("collection_uid",detailInfo.userId );
                        startActivity(webShare);
                    }
                }

                break;
            // bindDetailData makes contentImg visible only in its single-image branch, where
            // images holds exactly one URL, so index 0 is the picture being shown.
            case R.id.content_img://点击查看单张图片
                new ShowImageDialog(this, detailInfo.images.get(0)).show();
                break;
            case R.id.comment_tv://评论动态
                // "my_id" is the draft-cache key for a comment on the post itself; a null
                // CommentInfo makes showCommentInputDialog send a new comment rather than a reply.
                showCommentInputDialog("my_id", null);
                break;
            // Three cases apply. A loaded post already liked through a red packet (isLove "1",
            // loveType "2") only shows a toast. An unliked post with a red packet (isLove "0",
            // isHongbao "1") claims it. Any other combination, such as isLove "1" with loveType
            // "1", does nothing here.
            case R.id.red_pocket_img://领取点赞红包
                if (detailInfo == null) {//动态信息未拉取成功
                    Logger.info(TAG, "mDetailInfo is null");
                } else if (detailInfo.isLove.equals("1") && detailInfo.loveType.equals("2")) {//已领取该动态红包
                    ToastUtils2.showToast(this,"已领取该点赞红包，不可取消点赞");
                } else if (detailInfo.isLove.equals("0") && detailInfo.isHongbao.equals("1")) {//未点赞，且该动态有红包可领取:领取红包
                    // The result of NetworkUtils.fetchPublicIp is sent as the ip field of the
                    // claim request.
                    sendRedPacket(detailInfo.hongbaoId, NetworkUtils.fetchPublicIp());
                }
                break;
            case R.id.like_amounts_tv://点击数量弹出点赞列表
                // The like-list screen receives the count exactly as it is displayed, not a number
                // parsed from detailInfo.
                Intent likeDetail = new Intent(this, CicleDetailLoveAc.class);
                likeDetail.putExtra("dynamic_id", dynamicId);
                likeDetail.putExtra("love_cnt", likeAmountsTv.getText().toString());
                startActivity(likeDetail);
                break;
            // The branches are tried in order. A red-packet like cannot be undone. Any other
            // existing like is cancelled. An unliked post without a red packet gets a plain like
            // of type "1". An unliked post with a red packet claims the packet, and
            // sendRedPacket's success then records a like of type "2".
            case R.id.like_tv://点赞或者取消点赞或者领取点赞红包
                if (detailInfo == null) {//动态信息未拉取成功
                    return;
                }
                if (detailInfo.isLove.equals("1") && detailInfo.loveType.equals("2")) {//已领取该动态红包
                    ToastUtils2.showToast(this,"已领取该点赞红包，不可取消点赞");
                } else if (detailInfo.isLove.equals("1")) {//已点赞
                    cancelLike(dynamicId);//取消点赞
                } else if (detailInfo.isLove.equals("0") && detailInfo.isHongbao.equals("0")) {//未点赞，且该动态没有红包供领取:点赞
                    likeDynamic("1");
                    // loveType is set to "1" as soon as the request is sent, before any reply
                    // arrives; likeDynamic's success handler writes the same value again.
                    detailInfo.loveType = "1";
                } else if (detailInfo.isLove.equals("0") && detailInfo.isHongbao.equals("1")) {//未点赞，且该动态有红包可领取:领取红包
                    String publicIp = NetworkUtils.fetchPublicIp();

                    sendRedPacket(detailInfo.hongbaoId, publicIp);
                }
                break;
            case R.id.report_tv://举报动态
                // Only the post id is passed on; the report screen does its own work from that id.
                Intent report = new Intent(this, ReportActivity.class);
                report.putExtra("dynamic_id", dynamicId);
                startActivity(report);
                break;
        }

    }


    /**
     * 设置相关监听器
     */
    private void setListeners() {
        /**
         * 删除/回复评论的监听器
         */
        commentAdapter.setListener(new RangeCallback() {
            // The adapter passes the tapped CommentInfo as the Object argument; x and y are not
            // used here.
            @Override
            public void onRange(Object type, long x, long y) {
                final CommentInfo comment = (CommentInfo) type;
                // A comment belongs to the user when its userId equals getUserIdentifier().
                // Comments added locally by commentDynamic and replyComment set userId the same
                // way, so they pass this check too.
                if (comment.userId.equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                    commentMenu.show();
                    // Both menu listeners are replaced on every tap, so the single shared
                    // commentMenu always acts on the comment tapped last.
                    commentMenu.setDeleteListener(new DeleteCommentDialog.DeleteCommentListener() {
                        @Override
                        public void onDelete() {
                            deleteComment(comment);
                        }
                    });

                    commentMenu.setReviewListener(new DeleteCommentDialog.ReviewListener() {
                        @Override
                        public void onReview() {
                            // Replying passes comment.id as the draft key, so a half-typed reply
                            // to one comment is not shown when replying to another.
                            showCommentInputDialog(comment.id, comment);
                        }
                    });
                } else {
                    // Comments by other users skip the menu and open the reply input directly.
                    showCommentInputDialog(comment.id, comment);
                }

            }
        });
        /**
         * 复制/收藏监听器
         */
        contentTv.setOnTouchListener(new View.OnTouchListener() {
            // Returning false lets the event continue to the long-click handler; the listener is
            // here only to capture the press position for the popup.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recordTouchPosition(event);
                return false;
            }
        });
        contentTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Index -1 marks that no image is involved, and 1 selects the text variant of the
                // popup.
                showCopyFavoritePopup(v, -1, 1);
                return true;
            }
        });

        contentImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recordTouchPosition(event);
                return false;
            }
        });
        contentImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The single image is index 0 of detailInfo.images, and 2 selects the image
                // variant.
                showCopyFavoritePopup(v, 0, 2);
                return true;
            }
        });

        // Grid cells cannot be given listeners here, so the adapter forwards their touches,
        // letting the popup appear at the grid cell pressed.
        imageAdapter.setTouchListener(new ImageGridAdapter.ItemTouchListener() {
            @Override
            public void onItemTouch(View v, MotionEvent event) {
                recordTouchPosition(event);
            }
        });

        imageAdapter.setLongClickListener(new ImageGridAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                // The grid position doubles as the index into detailInfo.images when the image is
                // collected.
                showCopyFavoritePopup(v, position, 2);
            }
        });

        shareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recordTouchPosition(event);
                return false;
            }
        });
        shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Type 4 collects the whole shared item (title, thumbnail and link) rather than a
                // single field.
                showCopyFavoritePopup(v, 0, 4);
                return true;
            }
        });

    }

    /**
     * 记录触摸点
     *
     * @param event
     */
    private void recordTouchPosition(MotionEvent event) {
        // Only ACTION_DOWN updates the stored point, so later move and up events do not shift it
        // and the popup opens where the finger first landed; raw coordinates are screen-based,
        // matching showAtLocation.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
        }
    }

    /**
     * 弹出气泡"复制"或者"收藏"
     *
     * @param ref  气泡对齐参照对象
     * @param type 第几张图片
     * @param t    操作对象类型，1表示文字，2表示图片，4表示分享内容
     */
    private void showCopyFavoritePopup(final View ref, final int type, final int t) {
        // For text, the pressed TextView is tinted gray while the popup is open; the dismiss
        // listener at the end of this method paints it white again.
        if (t == 1) {
            ref.setBackgroundColor(Color.parseColor("#e5e5e5"));
        }
        //压入资源
        View popView = LayoutInflater.from(this).inflate(R.layout.popup_yjq_favaries, null);
        //打开气泡显示
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //构造空背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        //调用气泡移动位置，并前台设置为点击事件的位置
        popupWindow.showAtLocation(ref, Gravity.TOP | Gravity.LEFT, (int) touchRawX, (int) touchRawY);
        //判断点击的内容是否为文本，是文本，复制功能显示监听返回事件
        if (t == 1) {
            // The copy action is offered only for text; for images and shared items the button is
            // hidden in the else branch.
            popView.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取剪贴板服务
                    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    //消除两端空格
                    clip.setText(((TextView) ref).getText().toString().trim());
                    Toast.makeText(CircleDetailActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
            //不为文本，侧隐藏点击复制的接口
        } else {
            popView.findViewById(R.id.copy_tv).setVisibility(View.GONE);
        }
        //监听点击收藏事件
        popView.findViewById(R.id.favorite_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three call sites in setListeners pass t as 1, 2 or 4, and each value has a
                // branch below that assigns sender.
                CollectSender sender = null;
                //t = 1 文字收藏
                if (t == 1) {
                    String content = null;
                    try {
                        // The post text is URL-encoded as UTF-8 before sending; UTF-8 is a charset
                        // every Java runtime supports, so the catch branch does not run in
                        // practice.
                        content = URLEncoder.encode(detailInfo.content, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // For text, only the content slot is filled; the title, image and link slots
                    // are null.
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            t,
                            detailInfo.userId,
                            null,
                            content,
                            null,
                            null,
                            null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php"
                    );

                    //t = 2 图片收藏
                } else if (t == 2) {
                    // type is the image index: 0 for the single image, or the grid position, so
                    // for example a long press on the third grid cell collects images.get(2).
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            t,
                            detailInfo.userId,
                            null,
                            null,
                            detailInfo.images.get(type),
                            null,
                            null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php"
                    );

                    //t = 4 关联分享收藏
                } else if (t == 4) {
                    // The thumbnail is the first image, or an empty string when there is none. The
                    // link uses the same split as the share-card click: remark for type "2",
                    // blogUrl otherwise.
                    String smallImage = "";//小图
                    if (detailInfo.images != null && detailInfo.images.size() > 0) {
                        smallImage = detailInfo.images.get(0);
                    }
                    String htmlUrl = "";
                    if (detailInfo.type.equals("2")) {
                        htmlUrl = detailInfo.remark;
                    } else {
                        htmlUrl = detailInfo.blogUrl;
                    }
                    sender = new CollectSender(
                            YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            t,
                            detailInfo.userId,
                            detailInfo.title,
                            null,
                            smallImage,
                            htmlUrl,
                            null,
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                            "http://server.example/api/collection.php"
                    );
                }
                sender.setSuccessListener(new CollectSender.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            Log.e(TAG, response);
                            Toast.makeText(CircleDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                sender.setErrorListener(new CollectSender.ErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            Log.e(TAG, response);
                            Toast.makeText(CircleDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                // The popup closes as soon as the request is sent; the outcome arrives later as a
                // toast from one of the two listeners.
                sender.send();
                popupWindow.dismiss();
            }
        });
        //当气泡消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复控件背景为常态
                if (t == 1) {
                    ref.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        });

    }

    /**
     * 显示评论输入框
     *
     * @param key     HashMap键
     * @param comment 评论信息
     */
    private void showCommentInputDialog(final String key, final CommentInfo comment) {
        // Restores the draft for this key or creates an empty entry. For example, a first tap on
        // comment c1 stores ""; typing "hi" and closing the dialog stores "hi" through the dismiss
        // listener; the next tap on c1 opens the input with "hi".
        String myText = "";
        if (commentTextCache != null) {
            if (commentTextCache.containsKey(key)) {
                myText = commentTextCache.get(key);
            } else {
                commentTextCache.put(key, "");
            }
        }
        //获取评论对象的对应名字
        String hint = null;
        // The hint names the comment author, preferring markName, then nickName, then userName; it
        // stays null for a top-level comment or when all three are empty.
        if (comment != null) {
            if (comment.markName != null && !comment.markName.isEmpty()) {
                hint = comment.markName;
            } else if (comment.nickName != null && !comment.nickName.isEmpty()) {
                hint = comment.nickName;
            } else if (comment.userName != null && !comment.userName.isEmpty()) {
                hint = comment.userName;
            }
        }

        FaceInputDialog inputDialog = new FaceInputDialog(CircleDetailActivity.this, myText, hint);
        inputDialog.show();
        inputDialog.setSendListener(new FaceInputDialog.SendListener() {
            @Override
            public void onSend(String content) {
                // A non-null comment means this input is a reply to that comment; otherwise the
                // text is posted as a new comment on the post.
                if (comment != null) {
                    replyComment(comment, content);
                } else {
                    commentDynamic(content, key);
                }
            }
        });
        inputDialog.setDismissListener(new FaceInputDialog.TextDismissListener() {
            @Override
            public void onTextDismissed(String text) {
                // Whatever text is left when the dialog closes becomes the draft for this key; a
                // successful send clears the entry in the request's success handler.
                commentTextCache.put(key, text);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back-image click so pressing the back key also reports the state; returning
        // super keeps the default back behaviour, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            postDetailEvent(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送列表页数据更新事件
     *
     * @param isDelete true:该条动态已经删除，false:没有删除或者未知
     */
    private void postDetailEvent(boolean isDelete) {
        // If detailInfo never loaded, the event carries only the id, the type and the deleted
        // flag, and the count fields keep their defaults.
        Logger.info(TAG, "postEvent");
        DataChangeEvent event = new DataChangeEvent();
        event.infoId = dynamicId;
        event.type = dynamicType;
        if (detailInfo != null) {
            event.loveCnt = detailInfo.loveCount;
            event.isLove = detailInfo.isLove;
            event.loveType = detailInfo.loveType;
            event.reviewCnt = detailInfo.reviewCount;
            event.isHongbao = detailInfo.isHongbao;
        }
        event.deleted = isDelete;
        // Posted on the default EventBus, where any subscriber to DataChangeEvent receives it,
        // such as the list screen that opened this one.
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    @Override
    protected void onPause() {
        // Any pending toast from ToastUtils2 is cancelled so it does not stay visible over the
        // next screen.
        super.onPause();
        ToastUtils2.cancelToast();
    }

    /**
     * 把相关数据绑定到界面上进行展示
     */
    private void bindDetailData() {
        // Called from the detail success handler once parsing is complete. It returns early when
        // detailInfo is null, which happens after a failed parse.
        if (detailInfo == null) {
            return;
        }
        //评论数据
        commentAdapter.setComments(detailInfo.comments);
        commentList.setAdapter(commentAdapter);
        //头像
        Glide.with(this).load(detailInfo.image).placeholder(R.drawable.head_inage_icon).into(headImg);
        //图片数据,及头像名字
        if (!detailInfo.markName.isEmpty()) {
            usernameTv.setText(detailInfo.markName);
        } else if (!detailInfo.nickName.isEmpty()) {
            usernameTv.setText(detailInfo.nickName);
        } else if (!detailInfo.userName.isEmpty()) {
            usernameTv.setText(detailInfo.userName);
        } else {
            usernameTv.setText("佚名");
        }
        //时间
        createTimeTv.setText(detailInfo.createTime);
        //如果用户自己发的动态界面上会显示
        if (detailInfo.userName.equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
            delImg.setVisibility(View.VISIBLE);
        }
        //文本内容
        SpannableString content = buildContentSpannable(detailInfo.content);
        contentTv.setText(content);

        // The media layout is chosen by priority. A non-empty title shows the share card.
        // Otherwise exactly one image shows the single picture, and more than one shows the grid.
        // For example, no title with 3 images gives the grid; a title with 3 images gives a share
        // card showing only the first.
        if (!detailInfo.title.isEmpty()) {//分享内容信息
            shareLayout.setVisibility(View.VISIBLE);
            shareContentTv.setText(detailInfo.title);
            // With no images, shareImg is left as the layout set it, and no picture is loaded into
            // it.
            if (detailInfo.images == null || detailInfo.images.size() == 0) {//无图片，显示默认图标
            } else {
                Glide.with(this).load(detailInfo.images.get(0)).placeholder(R.drawable.cash_share_logo).into(shareImg);
            }
        } else if (detailInfo.images != null && detailInfo.images.size() == 1) {//单张图片的显示
            contentImg.setVisibility(View.VISIBLE);
            Glide.with(this).load(detailInfo.images.get(0)).placeholder(R.drawable.main_tab_cicle_account).into(contentImg);
        } else if (detailInfo.images != null && detailInfo.images.size() > 1) {//多张图片的显示
            imagesGrid.setVisibility(View.VISIBLE);
            // Thumbnails and full images are handed over together, so the grid can show
            // smallImages and still index into images when a cell is long-pressed.
            imageAdapter.setImages(detailInfo.smallImages, detailInfo.images);
            imagesGrid.setAdapter(imageAdapter);
        } else {//什么都不显示就隐藏组件
            shareLayout.setVisibility(View.GONE);
            contentImg.setVisibility(View.GONE);
            imagesGrid.setVisibility(View.GONE);
        }
        //点赞数
        likeAmountsTv.setText(detailInfo.loveCount);
        //点赞图标的前景设置,点赞红包展示
        if (detailInfo.isLove.equals("1")) {//已点赞或已领取点赞红包
            likeTv.setCompoundDrawables(null, pressedDrawable, null, null);
            if (detailInfo.loveType.equals("2")) {
                redPocketImg.setVisibility(View.VISIBLE);
            }
        }
        if (detailInfo.isHongbao.equals("1")) {//有点赞红包可以领取
            redPocketImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式化时间，解析失败时返回空串
     *
     * @param time
     */
    private String formatTime(String time) {
        // Turns a parse failure into an empty string, so one unreadable comment time does not
        // abort the whole detail parse; the post's own create_time uses DateUtil directly and goes
        // to the catch instead.
        String format = "";
        try {
            format = DateUtil.formatTimeString(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * 加载点赞用户头像
     */
    private void loadLikeList(String dynamic_id, String page, String psize) {
        // Requests the liker list for a post; the success handler builds likeAvatarUrls from
        // scratch and finds the current user's position in it.
        likeListRequest = new DynamicLoveListSender(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamic_id,  //动态ID
                page,
                psize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php"
        );
        likeListRequest.setSuccessCallback(new DynamicLoveListSender.DynamicLoveSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A new list replaces the old one, so calling this method again does not leave
                    // stale avatars behind.
                    likeAvatarUrls = new ArrayList<>();
                    String dataJSON = JsonHelper.getString2(response, "data");
                    JSONArray array = new JSONArray(dataJSON);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = (JSONObject) array.get(i);
                        String user_info = o.getString("user_info");
                        //判断登录账号的点赞是否已经在点赞列表中，若存在，记录其位置信息
                        if (JsonHelper.getString2(user_info, "user_name").equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                            myCommentIndex = i;
                        }
                        String image = JsonHelper.getString2(user_info, "image");
                        if (!image.isEmpty() && !image.startsWith("http://") && !image.startsWith("https://")) {
                            image = "http://" + image;
                        }
                        likeAvatarUrls.add(image);

                    }
                    // likeDynamic and cancelLike later change this same list object in place and
                    // then call notifyDataSetChanged on likeAdapter.
                    likeAdapter.setImageUrls(likeAvatarUrls);
                    likeList.setAdapter(likeAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        likeListRequest.setErrorCallback(new DynamicLoveListSender.DynamicLoveErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    Log.e(TAG, JsonHelper.getString2(response, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        likeListRequest.startFetch();
    }

    /**
     * 加载详情数据
     */
    private void loadDetail(String dynamic_id) {
        // The dialog is shown before the request starts, and both callbacks close it in their
        // finally blocks.
        loadingDialog.show();
        detailRequest = new DynamicDetailLoader(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamic_id,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php"
        );
        detailRequest.setSuccessListener(new DynamicDetailLoader.SuccessCallback() {//成功加载详情
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject o;
                    //拉取动态基本信息
                    String data = JsonHelper.getString2(response, "data");
                    detailInfo = new DynamicInfo2();
                    detailInfo.id = JsonHelper.getString2(data, "id");
                    detailInfo.userId = JsonHelper.getString2(data, "user_id");
                    detailInfo.content = JsonHelper.getString2(data, "content");
                    detailInfo.title = JsonHelper.getString2(data, "title");
                    detailInfo.blogUrl = JsonHelper.getString2(data, "blog_url");
                    detailInfo.hongbaoId = JsonHelper.getString2(data, "hongbao_id");
                    detailInfo.status = JsonHelper.getString2(data, "status");
                    // A ParseException from this call leaves the try block, so detailInfo is set
                    // back to null and the failure toast is shown.
                    detailInfo.createTime = DateUtil.formatTimeString(JsonHelper.getString2(data, "create_time"));
                    //发表动态用户的信息
                    String user_info = JsonHelper.getString2(data, "user_info");
                    detailInfo.userName = JsonHelper.getString2(user_info, "user_name");
                    detailInfo.nickName = JsonHelper.getString2(user_info, "nick_name");
                    detailInfo.image = JsonHelper.getString2(user_info, "image");
                    if (!detailInfo.image.isEmpty() && !detailInfo.image.startsWith("http://") && !detailInfo.image.startsWith("https://")) {
                        detailInfo.image = "http://" + detailInfo.image;
                    }
                    detailInfo.markName = JsonHelper.getString2(user_info, "mark_name");
                    //分享内容
                    detailInfo.type = JsonHelper.getString2(data, "type");
                    detailInfo.remark = JsonHelper.getString2(data, "remark");
                    //点赞和回复信息
                    detailInfo.loveType = JsonHelper.getString2(data, "love_type");
                    detailInfo.loveCount = JsonHelper.getString2(data, "love_cnt");
                    detailInfo.isLove = JsonHelper.getString2(data, "is_love");
                    detailInfo.reviewCount = JsonHelper.getString2(data, "review_cnt");
                    detailInfo.rewardCount = JsonHelper.getString2(data, "reward_cnt");
                    detailInfo.isHongbao = JsonHelper.getString2(data, "is_hongbao");
                    detailInfo.collectionId = JsonHelper.getString2(data, "collection_id");
                    //多张图片列表
                    ArrayList<String> images = new ArrayList<>();
                    String imgList = JsonHelper.getString2(data, "img_list");
                    // Empty entries are skipped, so images.size() counts only real URLs; that
                    // count decides between the single-image and grid layouts in bindDetailData.
                    JSONArray imgArray = new JSONArray(imgList);
                    for (int i = 0; i < imgArray.length(); i++) {
                        String imageUrl = imgArray.getString(i);
                        if (!imageUrl.isEmpty()) {
                            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                                imageUrl = "http://" + imageUrl;
                            }
                            images.add(imageUrl);
                        }
                    }
                    detailInfo.images = images;

                    //多张图片缩略列表
                    ArrayList<String> smallImages = new ArrayList<>();
                    String smallImgList = JsonHelper.getString2(data, "small_img_list");
                    // Parsed with the same skip-and-prefix rule as img_list, keeping server order,
                    // and stored for the grid adapter.
                    JSONArray smallImgArray = new JSONArray(smallImgList);
                    for (int i = 0; i < smallImgArray.length(); i++) {
                        String imageUrl = smallImgArray.getString(i);
                        if (!imageUrl.isEmpty()) {
                            if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                                imageUrl = "http://" + imageUrl;
                            }
                            smallImages.add(imageUrl);
                        }
                    }
                    detailInfo.smallImages = smallImages;

                    //评论列表
                    ArrayList<CommentInfo> comments = new ArrayList<>();
                    String commentList = JsonHelper.getString2(data, "comment_list");
                    JSONArray commentArray = new JSONArray(commentList);
                    // These fields use org.json getString, which throws JSONException when a key
                    // is missing, so one malformed comment makes the whole detail load fail.
                    for (int i = 0; i < commentArray.length(); i++) {
                        o = (JSONObject) commentArray.get(i);
                        CommentInfo info = new CommentInfo();
                        info.id = o.getString("id");
                        info.dynamicId = o.getString("dynamic_id");
                        info.userId = o.getString("user_id");
                        info.replyUid = o.getString("reply_uid");
                        info.content = o.getString("content");
                        info.type = o.getString("type");
                        info.loveType = o.getString("love_type");
                        info.status = o.getString("status");
                        info.createTime = formatTime(o.getString("create_time"));
                        String userInfo = o.getString("user_info");
                        //评论者的信息
                        info.userName = JsonHelper.getString2(userInfo, "user_name");
                        info.nickName = JsonHelper.getString2(userInfo, "nick_name");
                        info.image = JsonHelper.getString2(userInfo, "image");
                        info.markName = JsonHelper.getString2(userInfo, "mark_name");

                        // A reply_uid of "0" marks a top-level comment, so reply_info is not read
                        // for it; for replies it supplies the replied-to user's image and display
                        // name.
                        if (info.replyUid.equals("0")) {//评论，非回复
                            info.replyImage = "";
                            info.replyShowName = "";
                        } else {
                            //被回复者的信息
                            String replyInfo = o.getString("reply_info");
                            info.replyImage = JsonHelper.getString2(replyInfo, "image");
                            info.replyShowName = JsonHelper.getString2(replyInfo, "show_name");
                        }
                        comments.add(info);
                    }
                    detailInfo.comments = comments;
                    //绑定数据到显示界面
                    bindDetailData();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    // Clearing detailInfo makes the null checks in onClick and bindDetailData
                    // treat the post as not loaded, rather than working with a half-filled object.
                    detailInfo = null;
                    ToastUtils2.showToast(CircleDetailActivity.this, "系统繁忙，请稍后重试");
                } finally {
                    // Runs after both success and failure, so the loading dialog never stays up
                    // after a reply has arrived.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        detailRequest.setErrorListener(new DynamicDetailLoader.ErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    // "noNetwork" and "sendError" are plain marker strings; any other response is
                    // read as JSON, and its "code" picks the toast, with unknown codes shown after
                    // a generic prefix.
                    if (response.equals("noNetwork")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "网络出错啦！");
                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "系统繁忙，请稍后重试");
                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");
                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");
                    } else if (JsonHelper.getString2(response, "code").equals("405")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "用户不存在");
                    } else if (JsonHelper.getString2(response, "code").equals("406")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "群组不存在");
                    } else if (JsonHelper.getString2(response, "code").equals("500")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "暂无数据");
                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");
                    } else {
                        ToastUtils2.showToast(CircleDetailActivity.this, "服务器维护，错误代码" + JsonHelper.getString2(response, "code"));
                    }
                } catch (Exception e) {
                    //出错时只关闭加载框
                } finally {
                    // The error handler's catch is empty, but this finally still closes the dialog
                    // if reading the error response throws.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        detailRequest.request();
    }

    /**
     * 领取红包
     */
    private void sendRedPacket(String hongBaoId, String ip) {
        // Claims the red packet for this post using the given ip. On success it also records a
        // like of type "2" and shows the claimed amount in a dialog.
        RedPocketFetcher fetcher = new RedPocketFetcher(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                hongBaoId,
                ip,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/hongbao.php"
        );
        fetcher.setSuccessListener(new RedPocketFetcher.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A FlagHolder(true) is posted on EventBus before the like request and the
                    // dialog are set up.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(true));
                    // The like request is sent before the amount is parsed, so it goes out even if
                    // reading hongbao_money throws afterwards.
                    likeDynamic("2");
                    String data = JsonHelper.getString2(response, "data");
                    String money = JsonHelper.getString2(data, "hongbao_money");
                    //显示领取的红包金额
                    final Dialog dialog = new Dialog(CircleDetailActivity.this);
                    View view = CircleDetailActivity.this.getLayoutInflater().inflate(R.layout.cicle_detail_redpacket_dialog, null);
                    TextView get_money = (TextView) view.findViewById(R.id.get_redp_dialog_money);
                    get_money.setText(money);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // The transparent window background lets the inflated layout's own shape show;
                    // gravity CENTER places the dialog in the middle of the screen.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(layoutParams);
                    dialog.setContentView(view);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        fetcher.setErrorListener(new RedPocketFetcher.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // A "noNetwork" response is ignored without a toast; the other markers and
                    // codes each map to a message.
                    if (response.equals("noNetwork")) {
                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "系统繁忙，请稍后重试！");
                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");
                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");
                    } else if (JsonHelper.getString2(response, "code").equals("400")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "领红包失败");
                    } else if (JsonHelper.getString2(response, "code").equals("500")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "红包已被抢完");
                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");
                    } else {
                        ToastUtils2.showToast(CircleDetailActivity.this, "服务器维护，错误代码" + JsonHelper.getString2(response, "code"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        fetcher.fetch();
    }

    /**
     * 点赞动态
     *
     * @param loveType 点赞类型，1为普通点赞，2为领取红包
     */
    private void likeDynamic(final String loveType) {
        //发送点赞请求
        CommentSender sender = new CommentSender(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId,
                "1",
                loveType,
                "",
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php"
        );
        // CommentSender takes "1" here as its action value together with a loveType ("1" plain,
        // "2" red packet) and empty text; commentDynamic uses the same sender with "2" and the
        // comment text.
        sender.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    //更新点赞UI
                    likeTv.setCompoundDrawables(null, pressedDrawable, null, null);
                    //更新动态被点赞的对象数值
                    detailInfo.isLove = "1";
                    //更新对象的点赞数量
                    int amount = Integer.parseInt(detailInfo.loveCount);
                    amount += 1;
                    detailInfo.loveCount = String.valueOf(amount);
                    //获取头像Url
                    String url = YjbApplication.getInstance().getSpUtil().getHeadImageUrl();
                    //添加头像进点赞列表
                    if (likeAvatarUrls == null) {
                        likeAvatarUrls = new ArrayList<>();
                        likeAdapter.setImageUrls(likeAvatarUrls);
                        likeList.setAdapter(likeAdapter);
                    }
                    if (url != null) {
                        // The user's avatar goes to the front of the liker strip. A null URL
                        // becomes "", which still holds index 0, so myCommentIndex stays valid.
                        likeAvatarUrls.add(0, url);
                        Logger.info(TAG, url);
                    } else {
                        likeAvatarUrls.add(0, "");
                        Logger.info(TAG, "head image is null");
                    }
                    likeAdapter.notifyDataSetChanged();
                    likeAmountsTv.setText(String.valueOf(amount));
                    // Set to 0 because the user's avatar was just inserted at the front;
                    // cancelLike removes the entry at this index.
                    myCommentIndex = 0;
                    detailInfo.loveType = loveType;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        sender.setErrorListener(new CommentSender.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    if (response.equals("noNetwork")) {

                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "点赞失败，系统繁忙");

                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");

                    } else if (JsonHelper.getString2(response, "code").equals("400")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "失败");

                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");

                    } else if (JsonHelper.getString2(response, "code").equals("405")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "用户不存在");

                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");

                    } else {
                        ToastUtils2.showToast(CircleDetailActivity.this, "服务器出错，错误代码" + JsonHelper.getString2(response, "code"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }
        });
        sender.send();
    }

    /**
     * 发表动态评论
     */
    private void commentDynamic(final String s, final String key) {
        // Sends a new comment on the post. The success handler clears the draft stored under key
        // and inserts a local copy of the comment at the top of the list.
        final CommentSender sender = new CommentSender(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId,       //动态ID
                "2",
                "",
                s,              //评论内容
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php"
        );
        sender.setSuccessListener(new CommentSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    //清空缓存
                    commentTextCache.put(key, "");

                    //评论数据
                    final CommentInfo info = new CommentInfo();
                    String url = YjbApplication.getInstance().getSpUtil().getHeadImageUrl();

                    if (url == null) {
                        url = "";
                    }
                    info.markName = "";
                    info.userName = YjbApplication.getInstance().getSpUtil().getUserId();
                    info.image = url;
                    info.createTime = DateUtil.formatTime(System.currentTimeMillis());
                    info.nickName = YjbApplication.getInstance().getSpUtil().getNickName();
                    info.content = s;
                    info.userId = YjbApplication.getInstance().getSpUtil().getUserIdentifier();
                    // Inserting at index 0 and calling setSelection(0) scrolls the list so the new
                    // comment is visible at the top.
                    detailInfo.comments.add(0,info);
                    // reviewCount is trimmed before parsing, so "12 " becomes 13; the count is not
                    // displayed on this screen and only travels out through postDetailEvent.
                    int amount = Integer.parseInt(detailInfo.reviewCount.trim());
                    amount += 1;
                    detailInfo.reviewCount = String.valueOf(amount);
                    commentAdapter.notifyDataSetChanged();
                    commentList.setSelection(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }
        });
        sender.setErrorListener(new CommentSender.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    if (response.equals("noNetwork")) {

                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "系统繁忙，请稍后重试");

                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");

                    } else if (JsonHelper.getString2(response, "code").equals("400")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "失败");

                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");

                    } else if (JsonHelper.getString2(response, "code").equals("405")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "用户不存在");

                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");

                    } else {
                        ToastUtils2.showToast(CircleDetailActivity.this, "服务器出错，错误代码" + JsonHelper.getString2(response, "code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }
        });
        sender.send();
    }

    /**
     * 回复评论
     */
    private void replyComment(final CommentInfo comment, final String s) {
        // Sends a reply aimed at the comment author's userId. On success it clears the draft under
        // comment.id and shows the reply at the top of the comment list.
        if (comment != null) {
            //回复评论
            ReplySender sender = new ReplySender(
                    YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    dynamicId,
                    comment.userId,
                    s,
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                    "http://server.example/api/dynamic.php"
            );
            sender.setSuccessListener(new ReplySender.SuccessListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        //清空缓存文本
                        commentTextCache.put(comment.id, "");

                        //评论显示数据
                        final CommentInfo info = new CommentInfo();
                        String url = YjbApplication.getInstance().getSpUtil().getHeadImageUrl();

                        if (url == null) {
                            url = "";
                        }
                        info.markName = "";
                        info.userName = YjbApplication.getInstance().getSpUtil().getUserId();
                        info.image = url;
                        info.createTime = DateUtil.formatTime(System.currentTimeMillis());
                        info.nickName = YjbApplication.getInstance().getSpUtil().getNickName();
                        info.content = s;
                        info.userId = YjbApplication.getInstance().getSpUtil().getUserIdentifier();
                        // The replied-to name uses the same markName, nickName, userName order; if
                        // all three are empty, replyShowName is left unset.
                        if (!comment.markName.isEmpty()) {
                            info.replyShowName = comment.markName;
                        } else if (!comment.nickName.isEmpty()) {
                            info.replyShowName = comment.nickName;
                        } else if (!comment.userName.isEmpty()) {
                            info.replyShowName = comment.userName;
                        }

                        detailInfo.comments.add(0,info);

                        // Unlike commentDynamic, the count is parsed without trimming, so "12"
                        // becomes 13.
                        int amount = Integer.parseInt(detailInfo.reviewCount);
                        amount += 1;
                        detailInfo.reviewCount = String.valueOf(amount);
                        commentAdapter.notifyDataSetChanged();
                        commentList.setSelection(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }

                }
            });
            sender.setErrorListener(new ReplySender.ErrorListener() {
                @Override
                public void onError(String response) {
                    try {
                        if (response.equals("noNetwork")) {

                        } else if (response.equals("sendError")) {
                            ToastUtils2.showToast(CircleDetailActivity.this, "评论失败，系统繁忙");

                        } else if (JsonHelper.getString2(response, "code").equals("300")) {
                            ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");

                        } else if (JsonHelper.getString2(response, "code").equals("400")) {
                            ToastUtils2.showToast(CircleDetailActivity.this, "失败");

                        } else if (JsonHelper.getString2(response, "code").equals("404")) {
                            ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");

                        } else if (JsonHelper.getString2(response, "code").equals("405")) {
                            ToastUtils2.showToast(CircleDetailActivity.this, "用户不存在");

                        } else if (JsonHelper.getString2(response, "code").equals("600")) {
                            ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");

                        } else {
                            ToastUtils2.showToast(CircleDetailActivity.this, "服务器出错，错误代码" + JsonHelper.getString2(response, "code"));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }
            });
            sender.send();
        }
    }

    /**
     * 取消点赞
     */
    private void cancelLike(String dynamicId) {
        // Withdraws the user's like. On success it restores the normal icon, sets isLove to "0"
        // and lowers the count, for example "6" becomes "5".
        CancelLikeRequest request = new CancelLikeRequest(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php"
        );
        request.setSuccessListener(new CancelLikeRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    //更新界面UI
                    likeTv.setCompoundDrawables(null, normalDrawable, null, null);

                    //更新动态信息
                    detailInfo.isLove = "0";
                    int amount = Integer.parseInt(detailInfo.loveCount);
                    amount -= 1;
                    detailInfo.loveCount = String.valueOf(amount);
                    likeAmountsTv.setText(String.valueOf(amount));
                    //删除点赞列表中对应登录账号的头像
                    if (myCommentIndex != -1) {
                        likeAvatarUrls.remove(myCommentIndex);
                        likeAdapter.notifyDataSetChanged();
                        myCommentIndex = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        request.setFailListener(new CancelLikeRequest.FailListener() {
            @Override
            public void onFail(String response) {
                try {
                    if (response.equals("noNetwork")) {

                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "取消点赞失败，发送请求失败");

                    } else if (JsonHelper.getString2(response, "code").equals("300")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");

                    } else if (JsonHelper.getString2(response, "code").equals("404")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");

                    } else if (JsonHelper.getString2(response, "code").equals("400")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "取消点赞失败");

                    } else if (JsonHelper.getString2(response, "code").equals("600")) {
                        ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");

                    } else {
                        ToastUtils2.showToast(CircleDetailActivity.this, "服务器出错， 错误代码" + JsonHelper.getString2(response, "code"));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        });
        request.sendRequest();
    }

    /**
     * 删除评论
     *
     * @param comment 要删除的评论
     */
    private void deleteComment(final CommentInfo comment) {
        // Deletes a comment by its id. On success the comment is removed from detailInfo.comments,
        // but only if it is still in the list.
        if (comment != null) {
            //删除评论
            DeleteCommentSender sender = new DeleteCommentSender(
                    YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    dynamicId,
                    comment.id,//删除评论ID
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                    "http://server.example/api/dynamic.php"
            );
            sender.setSuccessListener(new DeleteCommentSender.SuccessListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        //删除成功后，更新动态对象中的评论列表、更新界面和改变评论数
                        if (detailInfo != null
                                && detailInfo.comments != null
                                && detailInfo.comments.size() > 0 && detailInfo.comments.contains(comment)) {

                            detailInfo.comments.remove(comment);
                            commentAdapter.notifyDataSetChanged();
                            //更改评论数
                            if (detailInfo.reviewCount != null && !TextUtils.isEmpty(detailInfo.reviewCount)) {
                                // The count is clamped at zero, so a stored "0" gives -1 and then
                                // 0 rather than a negative value.
                                int amount = Integer.parseInt(detailInfo.reviewCount) - 1;
                                if (amount < 0) {
                                    amount = 0;
                                }
                                detailInfo.reviewCount = String.valueOf(amount);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }
            });
            sender.setErrorListener(new DeleteCommentSender.ErrorListener() {
                @Override
                public void onError(String response) {
                    try {
                        // A null or empty error response gets a generic toast; otherwise the same
                        // marker and code mapping as the other handlers applies.
                        if (response != null && !response.isEmpty()) {
                            if (response.equals("noNetwork")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "网络出错啦！");
                            } else if (response.equals("sendError")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "删除评论失败，系统繁忙");
                            } else if (JsonHelper.getString2(response, "code").equals("300")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");
                            } else if (JsonHelper.getString2(response, "code").equals("404")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");
                            } else if (JsonHelper.getString2(response, "code").equals("405")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "用户不存在");
                            } else if (JsonHelper.getString2(response, "code").equals("406")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "群组不存在");
                            } else if (JsonHelper.getString2(response, "code").equals("600")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");
                            } else {
                                ToastUtils2.showToast(CircleDetailActivity.this, "服务器维护，错误代码" + JsonHelper.getString2(response, "code"));

                            }
                        } else {
                            ToastUtils2.showToast(CircleDetailActivity.this, "系统出错");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }
            });
            sender.send();
        }
    }

    /**
     * 针对整条动态的删除
     */
    private void showDeleteDialog() {
        // Asks for confirmation, then deletes the post by detailInfo.id. delImg only becomes
        // visible inside bindDetailData, after detailInfo has been set.
        DeleteWarningDialog warningDialog = new DeleteWarningDialog(this);
        warningDialog.setSureListener(new DeleteWarningDialog.SureListener() {
            @Override
            public void onSure() {
                DeleteDynamicSender sender = new DeleteDynamicSender(
                        YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                        detailInfo.id,
                        YjbApplication.getInstance().getSpUtil().getUserId(),
                        YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                        "http://server.example/api/dynamic.php"
                );
                sender.setSuccessListener(new DeleteDynamicSender.SuccessListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The event with deleted=true is posted before finish, so the list
                            // screen can drop this post once the screen closes.
                            postDetailEvent(true);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                sender.setErrorListener(new DeleteDynamicSender.ErrorListener() {
                    @Override
                    public void onError(String response) {
                        try {
                            if (response.equals("noNetwork")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "网络出错啦！");

                            } else if (response.equals("sendError")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "系统繁忙，请稍后重试");

                            } else if (JsonHelper.getString2(response, "code").equals("300")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "缺少必要参数");

                            } else if (JsonHelper.getString2(response, "code").equals("404")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "无效的请求");

                            } else if (JsonHelper.getString2(response, "code").equals("405")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "用户不存在");

                            } else if (JsonHelper.getString2(response, "code").equals("406")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "群组不存在");

                            } else if (JsonHelper.getString2(response, "code").equals("600")) {
                                ToastUtils2.showToast(CircleDetailActivity.this, "非法访问");

                            } else {
                                ToastUtils2.showToast(CircleDetailActivity.this, "服务器维护，错误代码" + JsonHelper.getString2(response, "code"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                sender.send();
            }
        });
        warningDialog.show();
    }

    /**
     * Sends an AddFavoritesRequest built from the given post fields plus the stored user
     * credentials; both callbacks are empty, so the outcome is not reported to the user.
     */
    private void reportDynamic(String blog_uid, String blog_uname, String mark_name, String collection_id, String blogUrl, String name, String image) {
        AddFavoritesRequest request = new AddFavoritesRequest(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                blog_uid,
                blog_uname,
                mark_name,
                collection_id,
                blogUrl,
                name,
                image,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php"
        );
        request.setSuccessListener(new AddFavoritesRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {

            }
        });
        request.setFailListener(new AddFavoritesRequest.FailListener() {
            @Override
            public void onFail(String response) {

            }
        });
        request.sendRequest();
    }


    /**
     * Sends a DeleteFavoriteSender request for the given collection id; both callbacks are empty,
     * so success and failure are silent.
     */
    private void collectDynamic(String collectionId) {
        DeleteFavoriteSender sender = new DeleteFavoriteSender(
                collectionId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/collection.php"
        );
        sender.setSuccessListener(new DeleteFavoriteSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {

            }
        });
        sender.setErrorListener(new DeleteFavoriteSender.ErrorListener() {
            @Override
            public void onError(String response) {

            }
        });
        sender.send();
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        // The keyboard is hidden from the focused view's window token. If no view has focus there
        // is no token, so nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // This compares the whole softInputMode with the hidden-state constant; after onCreate
        // sets adjust-nothing the two differ, so the focus check decides.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 构造带有表情的CharSequence
     */
    private SpannableString buildContentSpannable(String content) {
        // Delegates to EmojiManager's shared instance with this activity as context and returns
        // its result unchanged.
        return EmojiManager.getInstance().toSpannable(this, content);
    }

    @Override
    protected void onDestroy() {
        // Both loaders are asked to cancel and their fields cleared, then this activity is
        // unregistered from the default EventBus.
        super.onDestroy();
        if (detailRequest != null) {
            detailRequest.cancel();
            detailRequest = null;
        }
        if (likeListRequest != null) {
            likeListRequest.cancelFetch();
            likeListRequest = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }
}
