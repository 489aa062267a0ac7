/*
 * Shows one saved collection item and lets the user open, copy, forward or delete it. onCreate
 * fills the views from intent extras and picks a layout: a link card, a task card or a full-width
 * image. onCollectionLoaded can later rebuild the same views from a server JSON response and
 * replace several click listeners. A touch listener, a long-click listener and showCopyPopup share
 * consumeClick and the recorded touch coordinates to place a copy menu under the finger. The More
 * menu can start a delete request; the presenter fields are set when a request starts and cleared
 * in the callbacks that report its result.
 */
package com.syvevel.im.module.getcollect;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.adapter.MainTabCicleGridAdapter;
import com.syvevel.im.HeadImageShowerAc;
import com.syvevel.im.Presenter.Im.DelCollectionPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetCollectionPresenter;
import com.syvevel.im.Presenter.Im.view.DelCollectionView;
import com.syvevel.im.Presenter.Im.view.GetCollectionView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.share.ShareWebviewAc;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * Acts as its own click listener for the header and content views, and receives presenter results
 * through the overridden callback methods below.
 */
public class CollectDetailAc extends Activity implements View.OnClickListener, ShareCallback, DelCollectionView, GetCollectionView {

    private ImageView backButton;
    private ImageView moreButton;
    private ImageView headImage;
    private TextView nickText;
    private TextView timeText;
    private TextView contentText;
    private ImageView smallImage;
    private ImageView bigImage;
    private ImageView videoImage;
    private GridView gridView;
    private LinearLayout blogLayout;
    private ImageView blogHead;
    private TextView blogTitleText;

    /**
     * Holds the More menu popup. Handlers created inside onClick and inside onCollectionLoaded
     * read this field when they are clicked, so it must be assigned before the popup is shown, as
     * both menu builders do.
     */
    private PopupWindow popupWindow;
    /**
     * Set to false on ACTION_DOWN and to true by a long click; the touch listener returns it on
     * ACTION_UP, so the release that ends a long press is consumed instead of acting as a tap.
     */
    private boolean consumeClick = true;
    /**
     * Screen coordinates of the latest ACTION_DOWN on the content text, used as the top-left
     * corner of the copy popup.
     */
    private float touchRawX, touchRawY;

    /**
     * Each presenter field is cleared by its own callbacks, in both the normal path and the catch
     * block.
     */
    private GetCollectionPresenter collectionViewPresenter;
    private DelCollectionPresenter deletePresenter;
    private ExtractUrlPresenter extraUrlPresenter;
    private SharePreferenceUtil spUtil;

    private String imageUrl;
    /**
     * These fields keep the intent extras for the life of the screen; getStringExtra yields null
     * for a missing key, and the TextUtils.isEmpty checks treat null as empty.
     */
    private String dynamicId;
    private String headUrl;
    private String nick;
    private String createTime;
    private String content;
    private String blogUrl;
    private String blogTitle;
    private String blogHeadUrl;
    private String conImage;
    private String collectionId;
    private String typeInfo;
    private String remark;

    /**
     * Log tag shared by every Log.e call in this class.
     */
    private String tag = "CollectDetailAc";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the framework throws, so
        // this call stays ahead of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait and only asks for the change when another orientation is
        // requested.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so any language change it makes is already applied when the
        // layout is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.collect_detail);

        backButton = (ImageView)findViewById(R.id.collect_detail_back);
        moreButton = (ImageView)findViewById(R.id.collect_detail_more);
        headImage = (ImageView)findViewById(R.id.collect_detail_head);
        nickText = (TextView)findViewById(R.id.collect_detail_nick);
        timeText = (TextView)findViewById(R.id.collect_detail_time);
        contentText = (TextView)findViewById(R.id.collect_detail_content);
        smallImage = (ImageView)findViewById(R.id.collect_detail_con_image_small);
        bigImage = (ImageView)findViewById(R.id.collect_detail_con_image_big);
        videoImage = (ImageView)findViewById(R.id.collect_detail_video);
        gridView = (GridView)findViewById(R.id.collect_detail_gridview);
        blogLayout = (LinearLayout)findViewById(R.id.collect_detail_blog);
        blogHead = (ImageView)findViewById(R.id.collect_detail_blog_head);
        blogTitleText = (TextView)findViewById(R.id.collect_detail_blog_title);

        // Shared preferences helper; only its user id is read, when a delete request is built.
        spUtil = YjbApplication.getInstance().getSpUtil();

        Intent intent = getIntent();
        dynamicId = intent.getStringExtra("dynamic_id");
        headUrl = intent.getStringExtra("image_head");
        nick = intent.getStringExtra("nick");
        createTime = intent.getStringExtra("create_time");
        content = intent.getStringExtra("content");
        blogUrl = intent.getStringExtra("blog_url");
        blogTitle = intent.getStringExtra("blog_title");
        blogHeadUrl = intent.getStringExtra("blog_head");
        conImage = intent.getStringExtra("con_image");
        collectionId = intent.getStringExtra("collection_id");
        typeInfo = intent.getStringExtra("type_info");
        remark = intent.getStringExtra("remark");

        // Dumps every incoming extra at error level so the values can be read in logcat.
        Log.e(tag,"collection_id="+collectionId);
        Log.e(tag,"con_image="+conImage);
        Log.e(tag,"content="+content);
        Log.e(tag,"blog_headS="+blogHeadUrl);
        Log.e(tag,"blog_titleS="+blogTitle);
        Log.e(tag,"image_head="+headUrl);
        Log.e(tag,"dynamic_id="+dynamicId);
        Log.e(tag,"blog_url="+blogUrl);
        Log.e(tag,"type_info="+typeInfo);
        Log.e(tag,"remark="+remark);
        // The head image comes from the intent first; onCollectionLoaded may load a different one
        // later.
        ImageLoader.getInstance().displayImage(headUrl,headImage, ImageLoaderUtils.buildHeadOptions());
        nickText.setText(nick);
        timeText.setText(createTime);
        if (!TextUtils.isEmpty(content)){
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(content);
        }else {
            contentText.setVisibility(View.GONE);
        }
        // Layout choice from the extras: an image with a link shows the link card; an image
        // without a link shows the task card for type "6" or bigImage otherwise; no image hides
        // bigImage and leaves the card at its layout default.
        if (!TextUtils.isEmpty(conImage)){
            // Link card case; a missing title falls back to a string resource.
            if (!TextUtils.isEmpty(blogUrl)){
                blogLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(blogTitle)){
                    blogTitleText.setText(blogTitle);
                }else {
                    blogTitleText.setText(getResources().getString(R.string.collect_share));
                }

                if (conImage.startsWith("http://http://")){
                    String str = conImage.substring(7);
                    ImageLoader.getInstance().displayImage(str,blogHead,ImageLoaderUtils.buildAccountOptions());
                }else {
                    ImageLoader.getInstance().displayImage(conImage,blogHead,ImageLoaderUtils.buildAccountOptions());
                }
            }else {
                // This branch has an image but no blog URL. Type "6" reuses the blog card as a
                // task card; every other type, or none, shows the image full width in bigImage.
                if ("6".equals(typeInfo)){
                    blogLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(blogTitle)){
                        blogTitleText.setText(blogTitle);
                    }else {
                        blogTitleText.setText(getResources().getString(R.string.task_share));
                    }

                    if (conImage.equals("http://")){
                        blogHead.setImageResource(R.drawable.task_def_icon_55);
                    }else if (conImage.startsWith("http://http://")){
                        String str = conImage.substring(7);
                        ImageLoader.getInstance().displayImage(str,blogHead,ImageLoaderUtils.buildAccountOptions());
                    }else {
                        ImageLoader.getInstance().displayImage(conImage,blogHead,ImageLoaderUtils.buildAccountOptions());
                    }
                }else {
                    // Full-width image case; tapping bigImage opens the viewer with conImage as
                    // received, through onClick.
                    bigImage.setVisibility(View.VISIBLE);
                    if (conImage.startsWith("http://http://")){
                        String str = conImage.substring(7);
                        ImageLoader.getInstance().displayImage(str,bigImage,ImageLoaderUtils.buildAccountOptions());
                    }else {
                        ImageLoader.getInstance().displayImage(conImage,bigImage,ImageLoaderUtils.buildAccountOptions());
                    }
                }
            }
        }else {
            // No image at all; blogLayout keeps whatever visibility the layout gives it.
            bigImage.setVisibility(View.GONE);
        }

        //长按复制内容
        contentText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the position on every event; recordTouchPosition only keeps ACTION_DOWN
                // values.
                recordTouchPosition(event);
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // After a long press consumeClick is true, so the ACTION_UP is consumed; after
                    // a plain tap it is false and the event passes on.
                    return consumeClick;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    consumeClick = false;
                }
                // Returning false for ACTION_DOWN and the other events lets the TextView keep its
                // own handling, which long-press detection depends on.
                return false;
            }

        });
        // Setting consumeClick before showing the popup makes the touch listener swallow the
        // ACTION_UP that ends this same long press.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                consumeClick = true;
                showCopyPopup(v, -1);
                return true;
            }
        });

        backButton.setOnClickListener(this);
        blogLayout.setOnClickListener(this);
        bigImage.setOnClickListener(this);
        headImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    /**
     * Highlights the pressed view grey, then shows a small menu with only the copy item visible at
     * the last ACTION_DOWN point; the grey is reset to white when copy is chosen.
     */
    private void showCopyPopup(final View v, final int index) {
        v.setBackgroundColor(Color.parseColor("#e5e5e5"));
        View view = LayoutInflater.from(this).inflate(R.layout.popup_yjq_favaries, null);
        // Sized to its content; the popup is not focusable, so the activity keeps key focus while
        // it is open.
        final PopupWindow copyPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // close it; the drawable is fully transparent, so nothing is drawn behind the menu.
        copyPopup.setBackgroundDrawable(new ColorDrawable(0));
        copyPopup.setOutsideTouchable(true);
        // TOP|LEFT gravity with raw screen coordinates puts the popup's top-left corner where the
        // finger first touched.
        copyPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, (int) touchRawX, (int) touchRawY);
        // The copy and favourite items share one layout; this menu shows copy only.
        view.findViewById(R.id.copy_tv).setVisibility(View.VISIBLE);
        view.findViewById(R.id.favorite_tv).setVisibility(View.GONE);

        view.findViewById(R.id.copy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mV) {
                // copy the text to the clipboard
                ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies the text the view currently shows, trimmed. It reads from the view,
                // not the content field, so after onCollectionLoaded it copies the server text.
                String content = ((TextView) v).getText().toString().trim();
                // Puts the trimmed text on the system clipboard and then confirms with a short
                // toast.
                cbm.setText(content);
                Toast.makeText(CollectDetailAc.this, getResources().getString(R.string.copy_to), Toast.LENGTH_SHORT).show();
                // Removes the grey highlight added when the popup opened, then closes the popup.
                v.setBackgroundColor(Color.parseColor("#ffffff"));
                copyPopup.dismiss();
            }
        });

    }

    /**
     * Only ACTION_DOWN is kept; a long press fires while the finger is still down, so these values
     * are still the press point when showCopyPopup reads them.
     */
    private void recordTouchPosition(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                break;
        }
    }
    @Override
    public void onClick(View v) {

        // These handlers serve the views wired at the end of onCreate. onCollectionLoaded replaces
        // the listeners for blogLayout, headImage and moreButton with its own.
        switch (v.getId()){
            //返回
            case R.id.collect_detail_back:
                // Closes this screen and returns to whatever started it.
                finish();
                break;
            //更多
            case R.id.collect_detail_more:
                // Builds a new More menu on every press, each with fresh item handlers.
                View moreView = LayoutInflater.from(this).inflate(R.layout.collect_detail_popu, null);
                // Dims the whole window to 80% alpha; PopupDismissListener sets it back to 1
                // whenever the popup closes, however it closes.
                setWindowAlpha(0.8f);
                LinearLayout friendLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_friend);
                LinearLayout groupLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_group);
                LinearLayout delLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_del);
                LinearLayout tipLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_tip);

                friendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards the intent-derived fields, not the server values, to the
                        // send-to-friend screen, then closes the menu.
                        Intent intent = new Intent(CollectDetailAc.this,CollectSendToFriendAc.class);
                        intent.putExtra("content",content);
                        intent.putExtra("url",blogUrl);
                        intent.putExtra("blog_title",blogTitle);
                        intent.putExtra("blog_head",blogHeadUrl);
                        intent.putExtra("con_image",conImage);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                groupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same fields as the friend path, sent to the group screen.
                        Intent intent = new Intent(CollectDetailAc.this,CollectSendToGroupAc.class);
                        intent.putExtra("content",content);
                        intent.putExtra("url",blogUrl);
                        intent.putExtra("blog_title",blogTitle);
                        intent.putExtra("blog_head",blogHeadUrl);
                        intent.putExtra("con_image",conImage);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                delLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before the request so the window alpha is restored first.
                        popupWindow.dismiss();
                        // Builds the delete request from collectionId, the stored user id, a
                        // platform string and an endpoint path; onSuccess shows the server
                        // message, opens GetCollectListAc and finishes this screen, and onFailure
                        // shows the message and stays.
                        deletePresenter = new DelCollectionPresenter(CollectDetailAc.this,collectionId,spUtil.getUserId(),"Android","api/collection.php");
                        deletePresenter.deleteCollection();
                    }
                });
                // This item only closes the menu.
                tipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                // The focusable constructor lets the popup take key events, so back closes it; the
                // background drawable lets an outside touch close it.
                popupWindow = new PopupWindow(moreView,  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                //设置消失监听
                popupWindow.setOnDismissListener(new PopupDismissListener());
                // Anchors the menu just below the button that was pressed.
                popupWindow.showAsDropDown(v);
                break;
            case R.id.collect_detail_head:
                // Opens the viewer with the head URL from the intent.
                Intent intent = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                intent.putExtra("imageUrl",headUrl);
                startActivity(intent);
                break;
            // Opens the viewer with conImage exactly as it came in the intent.
            case R.id.collect_detail_con_image_big:
                Intent intent_big = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                intent_big.putExtra("imageUrl",conImage);
                startActivity(intent_big);
                break;
            case R.id.collect_detail_blog:
                // Type "6" treats remark as a task id and opens the task screen; any other type
                // opens blogUrl in the web view.
                if ("6".equals(typeInfo)){
                    Intent intent_b = new Intent(CollectDetailAc.this, TaskMakeTaskActivity.class);
                    intent_b.putExtra("task_id",remark);
                    startActivity(intent_b);
                }else {
                    Intent intent_b = new Intent(CollectDetailAc.this,ShareWebviewAc.class);
                    intent_b.putExtra("url",blogUrl);
                    startActivity(intent_b);
                }
                break;
        }
    }

    /**
     * 设置屏幕的背景透明度
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Non-static inner class, so it calls the enclosing activity's setWindowAlpha.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener{

        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }
    /**
     * Rebuilds the screen from a JSON response whose data object holds title, content, blog_url,
     * create_time, img_list and user_info. The image count picks the layout: one image shows the
     * link card when blog_url is set, smallImage when only content is set, or bigImage when both
     * are empty; more than one fills the grid; zero changes no image view. Any exception, such as
     * img_list not being array text or create_time not being a number, ends the method early, and
     * the steps after the failing one do not run.
     */
    @Override
    public void onCollectionLoaded(String s) {
        try {
            String message = JsonHelper.getString2(s,"message");
            Log.e(tag,"showGetCollectionViewSuccess message="+message);
            // Each field re-reads the data object from the full response by key; a missing key
            // gives whatever getString2 returns for it.
            String titleS = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"title");
            String contentS = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"content");
            String urlS = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"blog_url");
            String createTimeS = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"create_time");
            String imageS = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"img_list");
            String userInfo = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"user_info");
            String userImage = JsonHelper.getString2(userInfo,"image");
            String showName = JsonHelper.getString2(userInfo,"show_name");

            ArrayList<String> allImages = new ArrayList<String>();

            // Throws if imageS is not JSON array text, which skips everything below.
            JSONArray array = new JSONArray(imageS);
            for (int i = 0; i < array.length(); i++){
                imageUrl = (String)array.get(i);
                if(imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
                    allImages.add(imageUrl);
                }else {
                    allImages.add("http://"+imageUrl);
                }
            }


            // With one element, imageUrl is that element.
            if (array.length() == 1){

                // Link card case: the other image views and the grid are hidden, and the single
                // image goes to the card icon.
                if (!TextUtils.isEmpty(urlS)){
                    blogLayout.setVisibility(View.VISIBLE);
                    smallImage.setVisibility(View.GONE);
                    bigImage.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(titleS)){
                        blogTitleText.setText(titleS);
                    }else {
                        blogTitleText.setText("示例应用分享");
                    }
                    if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
                        ImageLoader.getInstance().displayImage(imageUrl,blogHead, ImageLoaderUtils.buildAccountOptions());
                    }else {
                        ImageLoader.getInstance().displayImage("http://"+imageUrl,blogHead, ImageLoaderUtils.buildAccountOptions());
                    }
                }else {
                    // Content without a link shows the small image beside the text.
                    if (TextUtils.isEmpty(urlS) && !TextUtils.isEmpty(contentS)){
                        blogLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        bigImage.setVisibility(View.GONE);
                        smallImage.setVisibility(View.VISIBLE);
                        // Re-reads element 0, which with one element is the value the loop left in
                        // imageUrl.
                        imageUrl = (String)array.get(0);
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
                            ImageLoader.getInstance().displayImage(imageUrl,smallImage, ImageLoaderUtils.buildAccountOptions());
                        }else {
                            ImageLoader.getInstance().displayImage("http://"+imageUrl,smallImage, ImageLoaderUtils.buildAccountOptions());
                        }
                        // The click reads the imageUrl field when the tap happens, not a copy
                        // taken now, so a later onCollectionLoaded changes which image opens.
                        smallImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
                                    Intent intent = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                                    intent.putExtra("imageUrl",imageUrl);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                                    intent.putExtra("imageUrl","http://"+imageUrl);
                                    startActivity(intent);
                                }
                            }
                        });

                    }else if (TextUtils.isEmpty(urlS) && TextUtils.isEmpty(contentS)){
                        blogLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.GONE);
                        smallImage.setVisibility(View.GONE);
                        bigImage.setVisibility(View.VISIBLE);
                        imageUrl = (String)array.get(0);
                        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
                            ImageLoader.getInstance().displayImage(imageUrl,bigImage, ImageLoaderUtils.buildAccountOptions());
                        }else {
                            ImageLoader.getInstance().displayImage("http://"+imageUrl,bigImage, ImageLoaderUtils.buildAccountOptions());
                        }
                        // Replaces the bigImage handler set in onCreate, so taps now open the
                        // server image instead of conImage.
                        bigImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")){
                                    Intent intent = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                                    intent.putExtra("imageUrl",imageUrl);
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                                    intent.putExtra("imageUrl","http://"+imageUrl);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }

            }
            // Several images go to the grid, which gets the prefixed list.
            if (array.length() > 1){
                gridView.setVisibility(View.VISIBLE);
                smallImage.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
                blogLayout.setVisibility(View.GONE);
                MainTabCicleGridAdapter adapter = new MainTabCicleGridAdapter(allImages,this);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
            }

            // A missing user image sets the view background; any image already loaded from the
            // intent's head URL is still drawn on top of it.
            if (!TextUtils.isEmpty(userImage)){
                ImageLoader.getInstance().displayImage(userImage,headImage, ImageLoaderUtils.buildHeadOptions());
            }else {
                headImage.setBackgroundResource(R.drawable.head_inage_icon);
            }
            // Name and content now come from the server response instead of the intent.
            nickText.setText(showName);
            if (!TextUtils.isEmpty(contentS)){
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(contentS);
            }else {
                contentText.setVisibility(View.GONE);
            }
            // Uses the device's default locale and time zone.
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // create_time is in seconds and Date takes milliseconds, so 90 becomes 90000. A value
            // that is not numeric throws here, the time is not set and none of the listeners below
            // are replaced.
            long lcc_time = Long.valueOf(createTimeS);
            String time = sdr.format(new Date(lcc_time * 1000L));
            timeText.setText(time);

            // Final copies for the listeners below; this local blogUrl hides the field, so the
            // card opens the server URL even for type "6".
            final String blogUrl = urlS;
            final String userImageS = userImage;

            // Replaces the onCreate handler, which sent type "6" to the task screen.
            blogLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CollectDetailAc.this,ShareWebviewAc.class);
                    intent.putExtra("url",blogUrl);
                    startActivity(intent);
                }
            });
            // Opens the viewer with the server user image instead of the intent's head URL.
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CollectDetailAc.this,HeadImageShowerAc.class);
                    intent.putExtra("imageUrl",userImageS);
                    startActivity(intent);
                }
            });

            // Replaces the onCreate More menu. In this version the friend, group and tip items
            // only close the menu, and delete sends the same request as before.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View moreView = LayoutInflater.from(CollectDetailAc.this).inflate(R.layout.collect_detail_popu, null);
                    setWindowAlpha(0.8f);
                    LinearLayout friendLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_friend);
                    LinearLayout groupLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_group);
                    LinearLayout delLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_del);
                    LinearLayout tipLayout = (LinearLayout)moreView.findViewById(R.id.lin_collect_tip);

                    friendLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    groupLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });
                    delLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            deletePresenter = new DelCollectionPresenter(CollectDetailAc.this,collectionId,spUtil.getUserId(),"Android","api/collection.php");
                            deletePresenter.deleteCollection();
                        }
                    });
                    tipLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    popupWindow = new PopupWindow(moreView,  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setTouchable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    //设置消失监听
                    popupWindow.setOnDismissListener(new PopupDismissListener());
                    popupWindow.showAsDropDown(v);
                }
            });


            // Drops the presenter reference once its response has been handled; the catch block
            // below does the same on failure.
            if (collectionViewPresenter != null){
                collectionViewPresenter = null;
            }

        }catch (Exception e){
            Log.e(tag,"showGetCollectionViewSuccess Exception="+e.toString());
            if (collectionViewPresenter != null){
                collectionViewPresenter = null;
            }
        }
    }

    @Override
    public void onCollectionFailed(String s) {
        try {
            String messageS = JsonHelper.getString2(s,"message");
            Log.e(tag,"showGetCollectionViewError message="+messageS);
            if (collectionViewPresenter != null){
                collectionViewPresenter = null;
            }
        }catch (Exception e){
            Log.e(tag,"showGetCollectionViewError Exception="+e.toString());
            if (collectionViewPresenter != null){
                collectionViewPresenter = null;
            }
        }
    }



    @Override
    public void onExtractUrlSuccess(String data) {

        try{
            String titleUrl = JsonHelper.getString2(data,"title");
            String contentUrl = "";
            if(!TextUtils.isEmpty(JsonHelper.getString2(data,"content"))){
                 contentUrl = JsonHelper.getString2(data,"content");

            }else {
                contentUrl = "["+getResources().getString(R.string.collect_share)+"]";
            }

            String imageUrl = "";
            if (!TextUtils.isEmpty(JsonHelper.getString2(data,"image"))){
                imageUrl = JsonHelper.getString2(data,"image");
            }else {
                imageUrl = "assets://logo_icon";
            }
            Log.e(tag,"image="+imageUrl);
            String titleT = titleUrl;
            if (!TextUtils.isEmpty(titleT)){
                // Titles of 15 or more characters are cut to 11 plus "...", so a 20-character
                // title shows as 14 characters; a 14-character title is kept whole.
                if (titleT.length() >= 15){
                    titleT = titleT.substring(0,11)+"...";
                }
            }else {
                titleT = "";
            }

            blogTitleText.setText(titleT);
            // The local imageUrl hides the field, so this method leaves the field unchanged.
            ImageLoader.getInstance().displayImage(imageUrl,blogHead,ImageLoaderUtils.buildPhotoOptions());
            if (extraUrlPresenter != null){
                extraUrlPresenter = null;
            }

        }catch(Exception e){

            if (extraUrlPresenter != null){
                extraUrlPresenter = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String error) {

        try{
            String message = JsonHelper.getString2(error,"message");
            Log.e(tag,"showExtraUrlError message="+message);
            if (extraUrlPresenter != null){
                extraUrlPresenter = null;
            }
        }catch(Exception e){
            if (extraUrlPresenter != null){
                extraUrlPresenter = null;
            }
        }
    }

    @Override
    public void onSuccess(String result) {

        try{
            String message = JsonHelper.getString2(result,"message");
            Toast.makeText(CollectDetailAc.this,message,Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CollectDetailAc.this,GetCollectListAc.class);
            startActivity(intent);
            finish();
            // finish does not stop this method, so the reference is still cleared after it.
            if (deletePresenter != null){
                deletePresenter = null;
            }
        }catch(Exception e){
            if (deletePresenter != null){
                deletePresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String error) {

        try{
            String message = JsonHelper.getString2(error,"message");
            Toast.makeText(CollectDetailAc.this,message,Toast.LENGTH_SHORT).show();
            if (deletePresenter != null){
                deletePresenter = null;
            }
        }catch(Exception e){
            if (deletePresenter != null){
                deletePresenter = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
