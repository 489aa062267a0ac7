/*
 * Builds a compose screen for a post with text, up to nine images and an optional red packet with
 * an advert link. The selected images live in the static list BitmapLoader.imageItems, which the
 * grid adapter reads directly. Camera shots are written to external storage by SaveImageTask and
 * then appended to that list. Send uploads every image path first, and the upload callback either
 * publishes the post at once or sends a red packet whose success publishes the post with the
 * returned id. The flags redPacketHidden, advertNoLink and ipAdvertEnabled are set by the check
 * icons and read later in those callbacks, so their values at callback time decide what is sent.
 */
package com.quatenix.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.Im.AddDynamicPresenter;
import com.syvevel.im.Presenter.Im.GiveRedPacketPresenter;
import com.syvevel.im.Presenter.Im.UploadImagesPresenter;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenterWithListener;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.syvevel.im.Presenter.Im.view.AddDynamicView;
import com.syvevel.im.Presenter.Im.view.UploadImagesView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子发布页面，包括文字和图片的选择和发布，添加红包及广告功能
 */
public class YjbShare extends Activity implements EnvelopCallback, UploadImagesView,
        AddDynamicView {
    private Button cancelButton, sendButton; //取消发布按钮，发送按钮
    private EditText contentEdit, redPacketCountEdit, redPacketAmountEdit, advertLinkEdit;//发布内容文字框, 红包数量输入框, 金额输入框, 广告链接输入框
    private YJBGridView photoGrid;//九宫格显示已选择和相机拍摄图片的网格视图
    private ImageGridAdapter gridAdapter;//自定义网格视图适配器
    private ImageView redPacketCheck, advertCheck, advertIpCheck;//添加红包按钮，添加广告标志, 广告点击计数
    private LinearLayout redPacketLayout, advertLayout, advertLinkLayout, advertIpLayout;//红包数量和金额输入框容器, 广告及链接输入框容器
    private TextView tipText;//提示信息显示文本区
    /**
     * Filled from the server's img_list in onImagesUploaded, or set to an empty list in
     * onUploadImagesFailed. It is read again in onGiveRedPacketSuccess, so it must be assigned
     * before the red packet request starts.
     */
    private ArrayList<String> uploadedUrls;//已上传图片的服务器地址列表
    private UploadOneImagePresenterWithListener presenter;
    /**
     * Read when Send is pressed to decide whether the count and amount fields are checked. Read
     * again in both upload callbacks to choose between publishing directly and sending a red
     * packet first.
     */
    private boolean redPacketHidden = true;//true代表红包输入框隐藏，false代表红包输入框显示
    /**
     * When false, the red packet request carries the extra "2" value and a link taken from
     * advertLinkEdit, or defaultLink if that field is blank.
     */
    private boolean advertNoLink = true;//广告添加按钮, true代表不添加链接，false代表添加链接
    /**
     * Sent in the red packet request as "1" when true and "0" when false.
     */
    private boolean ipAdvertEnabled = false;//广告点击模式按钮是否选中
    /**
     * Rebuilt from BitmapLoader.imageItems on every Send, in grid order, and handed to
     * UploadImagesPresenter.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private String logTag = "YjbShare";//Log记录所属类名
    private UploadImagesPresenter imageUploader;
    private AddDynamicPresenter dynamicPublisher;
    private GiveRedPacketPresenter redPacketSender;
    private SharePreferenceUtil preferences;
    /**
     * Parsed from data.hongbao_id of the red packet response and passed into the dynamic request.
     */
    private String hongbaoId;            //发表红包返回的ID
    private String currentImagePath;//存放原图图片地址
    /**
     * A new dialog is created on each Send and dismissed by whichever upload callback runs.
     */
    private LoadingDialog2 progressDialog;
    private Button dialogCancelButton;//提示对话框取消按钮
    private Button dialogExitButton;//提示对话框退出按钮
    /**
     * Shared by the cancel button and the back key. Each of them inflates a fresh layout and
     * overwrites this field and the two dialog button fields.
     */
    private Dialog exitDialog;
    /**
     * Substituted only when the advert link option is on and the link field is empty after trim().
     */
    private String defaultLink = "http://www.share.example";//如果用户没有填入链接时使用的默认链接地址
    /**
     * 弹出的窗口对象
     */
    private PopupWindow popupWindow;
    /**
     * 弹出窗口的布局
     */
    private LinearLayout popupLayout;

    /**
     * 页面根布局
     */
    private View rootView;
    private float imageSize;
    private String pendingText;
    /**
     * Created and given its bitmap in SaveImageTask.saveBitmap on the worker thread. It receives
     * its file path and joins the image list in onSaved on the UI thread.
     */
    private ImageItem capturedImage;
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    /**
     * Passed with the camera intent and matched in onActivityResult to recognise the camera's
     * reply.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Finds all views, builds the popup and the grid, and attaches every click listener. Nothing
     * is sent until the user presses Send.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws, so this line must stay above the inflate below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //去掉标题栏
        // The orientation is only requested when it is not already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Kept in a field because popupWindow.showAtLocation needs a view from this window to
        // anchor to.
        rootView = getLayoutInflater().inflate(R.layout.activity_selectimg, null);
        setContentView(rootView);
        cancelButton = (Button) findViewById(R.id.cicle_add_cancle);//取消发布按钮
        sendButton = (Button) findViewById(R.id.cicle_add_send);//发送按钮
        contentEdit = (EditText) findViewById(R.id.cicle_add_content);//发布内容文字框
        photoGrid = (YJBGridView) findViewById(R.id.cicle_add_gridview);//九宫格显示已选择和相机拍摄图片的网格视图
        redPacketCheck = (ImageView) findViewById(R.id.cicle_add_check);//添加红包按钮
        redPacketLayout = (LinearLayout) findViewById(R.id.cicle_add_redp);//发送红包填写层
        redPacketCountEdit = (EditText) findViewById(R.id.cicle_add_num);//红包数量输入框
        redPacketAmountEdit = (EditText) findViewById(R.id.cicle_add_money);//金额输入框
        advertCheck = (ImageView) findViewById(R.id.cicle_add_advert_check);//添加广告标志
        advertLinkLayout = (LinearLayout) findViewById(R.id.lin_advert_link);//广告链接地址输入层
        advertLayout = (LinearLayout) findViewById(R.id.lin_cicle_add_advert);//添加广告布局区（包括添加链接标志及链接地址填写区）
        advertLinkEdit = (EditText) findViewById(R.id.cicle_add_advert_link);//广告链接地址输入框
        advertIpLayout = (LinearLayout) findViewById(R.id.lin_cicle_add_ip);//广告点击计数方式
        advertIpCheck = (ImageView) findViewById(R.id.cicle_add_advert_ip);//广告点击方式按钮
        tipText = (TextView) findViewById(R.id.cicle_add_tip);//提示信息显示文本区
        // Supplies the user id and identifier that every upload, red packet and dynamic request
        // below includes.
        preferences = YjbApplication.getInstance().getSpUtil();
        // Must run before the grid listener below can be triggered, since that listener uses
        // popupWindow and popupLayout.
        setupPopupWindow();//初始化上传图片弹出窗口

        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置网格视图获取焦点框透明色
        gridAdapter = new ImageGridAdapter(YjbShare.this);//网格视图适配器
        // Starts a background thread that brings BitmapLoader.imageCount up to the list size and
        // posts redraw messages to the adapter's handler.
        gridAdapter.refresh();
        photoGrid.setAdapter(gridAdapter);

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // Positions start at 0, so with n images the add tile sits at position n. For
                // example, with 3 images, positions 0 to 2 open the gallery and position 3 opens
                // the popup. With 9 images getCount returns 9, so there is no position 9 and no
                // add tile.
                if (position == BitmapLoader.imageItems.size()) {//判断是不是最后一个图片，最后一个图片为加号图片，点击添加图片
                    popupLayout.startAnimation(AnimationUtils.loadAnimation(YjbShare.this, R.anim.activity_translate_in));//弹出上传图片对话框
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);//弹出上传图片对话框
                    hideSoftInput();
                } else {
                    // The tapped index is passed as "ID" together with a fixed "position" extra.
                    Intent it = new Intent(YjbShare.this, GalleryActivity4Tryant.class);
                    it.putExtra("position", "1");
                    it.putExtra("ID", position);
                    startActivity(it);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {//发送按钮点击事件

            @Override
            public void onClick(View v) {
                try {
                    // Both branches upload the same way. This branch only adds the rule that the
                    // count and amount fields must be non-empty, and only emptiness is tested, so
                    // the typed text is passed on as a string.
                    if (redPacketHidden == false) {//有红包
                        Log.e(logTag, "---------- true visible");
                        if (TextUtils.isEmpty(redPacketCountEdit.getText().toString())) {
                            Toast.makeText(YjbShare.this, getResources().getString(R.string.input_redp_num), Toast.LENGTH_SHORT).show();//请输入红包数量
                        } else if (TextUtils.isEmpty(redPacketAmountEdit.getText().toString())) {
                            Toast.makeText(YjbShare.this, getResources().getString(R.string.input_money), Toast.LENGTH_SHORT).show();//请输入红包金额
                        } else {//红包数量和金额输入框不能为空
                            // The dialog stays up until the upload callback, onImagesUploaded or
                            // onUploadImagesFailed, dismisses it.
                            progressDialog = new LoadingDialog2(YjbShare.this);
                            progressDialog.setMessage(getResources().getString(R.string.data_sub));//数据提交中...
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            Log.e("图像数目 = ", gridAdapter.getCount() + "");
                            /**
                             * 读取原图图像路径发给服务器保存
                             */
                            imagePaths = new ArrayList<>();
                            // The path list is taken straight from the shared image list. With no
                            // images the list is empty and upload() is still called, so the
                            // callbacks decide what happens next.
                            for (int i = 0; i < BitmapLoader.imageItems.size(); i++) {//循环获取图片路径
                                currentImagePath = BitmapLoader.imageItems.get(i).imagePath;
                                Log.e(logTag, "第" + i + "张原图图像的地址=" + currentImagePath);
                                imagePaths.add(currentImagePath);
                            }
                            // The upload outcome comes back through onImagesUploaded or
                            // onUploadImagesFailed on this activity.
                            imageUploader = new UploadImagesPresenter(YjbShare.this, imagePaths, preferences.getUserId(), "Android",
                                    "http://upload.share.example/api/upload_image.php");
                            // Returns before the upload finishes. The dialog stays shown and
                            // publishing continues in the callbacks.
                            imageUploader.upload();
                        }
                    } else {//没有添加红包, 隐藏
                        // No red packet, so no field checks, only the same dialog and upload as
                        // the branch above.
                        Log.e(logTag, "----------false gone");
                        progressDialog = new LoadingDialog2(YjbShare.this);
                        progressDialog.setMessage(getResources().getString(R.string.data_sub));//数据提交中...
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        Log.e("图像数目 = ", gridAdapter.getCount() + "");
                        /**
                         * 读取原图图像路径发给服务器保存
                         */
                        imagePaths = new ArrayList<>();
                        for (int i = 0; i < BitmapLoader.imageItems.size(); i++) {//循环获取图片路径
                            currentImagePath = BitmapLoader.imageItems.get(i).imagePath;
                            Log.e(logTag, "第" + i + "张图像的地址=" + currentImagePath);
                            imagePaths.add(currentImagePath);
                        }
                        imageUploader = new UploadImagesPresenter(YjbShare.this, imagePaths, preferences.getUserId(), "Android",
                                "http://upload.share.example/api/upload_image.php");
                        imageUploader.upload();
                    }

                } catch (Exception e) {
                    // Any exception is only printed. No toast is shown and the flow stops here.
                    e.printStackTrace();
                }
            }
        });

        redPacketCheck.setOnClickListener(new View.OnClickListener() {//添加红包图标点击切换

            @Override
            public void onClick(View v) {//点击添加红包按钮
                // Showing the red packet area also shows the advert area and the tip, so the
                // advert options can only be reached while a red packet is being added.
                if (redPacketHidden == true) {//红包隐藏，点击后显示
                    redPacketLayout.setVisibility(View.VISIBLE);
                    advertLayout.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.VISIBLE);
                    redPacketCheck.setImageResource(R.drawable.check_pressed);
                    redPacketHidden = false;
                } else {//红包显示时，点击后隐藏
                    redPacketLayout.setVisibility(View.GONE);
                    advertLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.GONE);
                    redPacketCheck.setImageResource(R.drawable.check_normal);
                    redPacketHidden = true;
                    // Clearing count, amount and link here means a hidden red packet leaves no
                    // values behind. advertNoLink, ipAdvertEnabled and their check images keep
                    // their state.
                    redPacketCountEdit.setText("");//隐藏后则将输入内容清空
                    redPacketAmountEdit.setText("");
                    advertLinkEdit.setText("");
                }
            }
        });

        advertCheck.setOnClickListener(new View.OnClickListener() {//添加广告图标监听事件

            @Override
            public void onClick(View v) {//点击事件

                // Turning the link option on shows the link field and the click-mode row and hides
                // the tip. Turning it off reverses this and clears the link text.
                if (advertNoLink == true) {
                    advertLinkLayout.setVisibility(View.VISIBLE);//广告链接地址输入框出现
                    tipText.setVisibility(View.GONE);//提示隐藏
                    advertIpLayout.setVisibility(View.VISIBLE);//广告点击模式出现
                    tipText.setVisibility(View.GONE);//提示隐藏
                    advertCheck.setImageResource(R.drawable.check_pressed);//广告点击按钮变成点亮状态
                    advertNoLink = false;
                } else {
                    advertLinkLayout.setVisibility(View.GONE);//广告链接地址输入框消失
                    tipText.setVisibility(View.VISIBLE);//提示出现
                    advertIpLayout.setVisibility(View.GONE);//广告点击模式消失
                    tipText.setVisibility(View.VISIBLE);//提示出现
                    advertCheck.setImageResource(R.drawable.check_normal);//广告点击按钮恢复未选中状态
                    advertNoLink = true;
                    // ipAdvertEnabled is not reset here and keeps its last value.
                    advertLinkEdit.setText("");//隐藏后则将输入内容清空
                }
            }
        });

        advertIpCheck.setOnClickListener(new View.OnClickListener() {//广告点击触发模式切换

            @Override
            public void onClick(View v) { //点击事件
                // Plain toggle. The value only matters when a red packet request is built.
                if (ipAdvertEnabled == false) {
                    advertIpCheck.setImageResource(R.drawable.check_pressed);//广告点击模式点亮
                    ipAdvertEnabled = true;
                } else {//ipAdvertEnabled == true
                    advertIpCheck.setImageResource(R.drawable.check_normal);//广告点击模式取消点亮
                    ipAdvertEnabled = false;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {//取消发布对话框

            @Override
            public void onClick(View v) {
                // The confirmation layout is inflated anew on every tap, and the dialog fields are
                // overwritten each time.
                View view = getLayoutInflater().inflate(R.layout.yjb_cicle_share_dialog, null);//在代码块中添加布局文件
                dialogCancelButton = (Button) view.findViewById(R.id.yjb_share_dialog_cancle);
                dialogExitButton = (Button) view.findViewById(R.id.yjb_share_dialog_exit);
                exitDialog = new Dialog(YjbShare.this);
                // The dialog is shown before its window is adjusted and before the content view is
                // set. getWindow() is read after show(), and the custom layout then replaces the
                // default content.
                exitDialog.show();
                Window dialogWindow = exitDialog.getWindow();//exitDialog的Window对象
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));//给Window设置透明背景
                dialogWindow.setGravity(Gravity.CENTER);//显示对话框位于Window中间
                dialogWindow.setAttributes(lp);
                exitDialog.setContentView(view);//View为对话框要显示的布局文件对应的View

                dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                    }
                });
                dialogExitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The image list is static and outlives this activity, so it is emptied
                        // here so that the next visit to the page starts with no selection.
                        BitmapLoader.imageItems.clear();//退出时清除选中图片
                        exitDialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 初始化"上传图片"弹出窗口
     */
    public void setupPopupWindow() {
        // Builds the bottom menu once. It is shown later from the grid's add tile.
        popupWindow = new PopupWindow(this);
        View bottomMenuView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = ((LinearLayout) bottomMenuView.findViewById(R.id.ll_popup));//上传图片弹出窗口区域
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setFocusable and setOutsideTouchable lets a tap
        // outside, or the back key, dismiss the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(bottomMenuView);
        // This is the popup's backdrop layout, and tapping it closes the menu the same way as the
        // cancel button.
        RelativeLayout parent = (RelativeLayout) bottomMenuView.findViewById(R.id.parent);
        Button button_camera = (Button) bottomMenuView
                .findViewById(R.id.item_popupwindows_camera);
        Button button_Photo = (Button) bottomMenuView
                .findViewById(R.id.item_popupwindows_Photo);
        Button button_cancel = (Button) bottomMenuView
                .findViewById(R.id.item_popupwindows_cancel);
        //上传图片弹出窗口的背景点击事件
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        //弹出窗口的相机点击事件
        button_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT the camera returns only a small thumbnail bitmap in the
                // "data" extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        //弹出窗口的相册点击事件
        button_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the album screen and then finishes this page. BitmapLoader.imageItems is
                // not cleared on this route, so the current selection carries over.
                Intent intent = new Intent(YjbShare.this, AlbumActivity4Tryant.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
                YjbShare.this.finish();
            }
        });
        //弹出窗口的取消点击事件
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    /**
     * 隐藏虚拟键盘
     */
    public void hideSoftInput() {
        // Hides the keyboard only when the window's soft input mode is not already STATE_HIDDEN
        // and some view holds focus, because the window token comes from the focused view.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Handles only the camera request. The result is ignored when the list already holds 9 images
     * or when the user did not return RESULT_OK.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (BitmapLoader.imageItems.size() < 9) {
                    if (resultCode == RESULT_OK) {
                        // The thumbnail is taken from the extras key "data" that the camera intent
                        // fills.
                        Bundle extras = data.getExtras();
                        Bitmap imageBitmap = (Bitmap) extras.get("data");
                        // The byte count is only logged, and the bitmap is saved in either case.
                        if (imageBitmap.getByteCount() > 0) {
                            Log.e(logTag, "拍照的照片大小 = " + imageBitmap.getByteCount());
                        } else {
                            Log.e(logTag, "未获取到相机拍照数据！");
                        }

                        // An AsyncTask instance can execute only once, so each camera result gets
                        // a new task.
                        SaveImageTask imageTask = new SaveImageTask();
                        imageTask.execute(new Bitmap[]{imageBitmap});
                    }
                }
                break;
        }
    }


    /**
     * 返回键弹出退出确认对话框
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed and opens the same exit dialog as the cancel button.
        // Other keys, and back events with a repeat count, go to the default handling.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            result = true;
            View view = getLayoutInflater().inflate(R.layout.yjb_cicle_share_dialog, null);
            dialogCancelButton = (Button) view.findViewById(R.id.yjb_share_dialog_cancle);
            dialogExitButton = (Button) view.findViewById(R.id.yjb_share_dialog_exit);
            exitDialog = new Dialog(YjbShare.this);
            exitDialog.show();
            Window dialogWindow = exitDialog.getWindow();//exitDialog的Window对象
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));//给Window设置透明背景
            dialogWindow.setGravity(Gravity.CENTER);//显示对话框位于Window中间
            dialogWindow.setAttributes(lp);
            exitDialog.setContentView(view);//View为对话框要显示的布局文件对应的View
            dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            dialogExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the cancel button, the static selection is emptied before finishing.
                    BitmapLoader.imageItems.clear();
                    exitDialog.dismiss();
                    finish();
                }
            });
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 图片保存任务类
     */
    class SaveImageTask extends AsyncTask {

        String storageDir;
        String fileName;

        public SaveImageTask() {
            super();
            // The name is fixed when the task is built. For example, at a millisecond count of
            // 12345 the file becomes storageDir + "/YJB12345.JPEG".
            storageDir = Environment.getExternalStorageDirectory().getPath();
            fileName = "/YJB" + String.valueOf(System.currentTimeMillis());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveBitmap((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onSaved((Boolean) o);
        }

        /**
         * 保存图片方法
         */
        protected Boolean saveBitmap(Bitmap... media) {
            // Runs on the worker thread and replaces capturedImage. Its path is set later in
            // onSaved.
            capturedImage = new ImageItem();//声明一个ImageItem对象
            capturedImage.setBitmap(media[0]);
            try {
                File file = new File(storageDir, fileName + ".JPEG");
                // Any file already at that name is deleted before a new stream is opened on it.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // JPEG at quality 70. The finally block closes the stream even if compress
                    // throws, and any exception makes the method return false.
                    media[0].compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.flush();
                } finally {
                    out.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Called on the UI thread, so it may change the list the grid reads and notify the
         * adapter.
         */
        protected void onSaved(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                Log.e(logTag, "相机路径 = " + storageDir + fileName + ".JPEG");
                // The path is set only on success, then the item is appended, so a failed save
                // adds nothing to the grid.
                capturedImage.setImagePath(storageDir + fileName + ".JPEG");
                Log.e(logTag, "获取到的相机照片地址=" + capturedImage.getImagePath());
                BitmapLoader.imageItems.add(capturedImage);//将上传图片添加到图片选择列表中
                if (gridAdapter != null && photoGrid != null) {
                    gridAdapter.notifyDataSetChanged();//手动更新图片选择gridview
                }
            } else {
                Log.e(logTag, "获取相机路径失败！");
            }
        }
    }

    /**
     * GridView的适配器
     */
    public class ImageGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;        //视图容器
        private boolean selectionMode;            //选择模式
        private int selectedPosition = -1;        //选择的位置

        /**
         * Constructed on the main thread in onCreate, so the handler runs there. A message with
         * what 1 refreshes the activity's gridAdapter.
         */
        Handler refreshHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        gridAdapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public boolean getSelectionMode() {
            return selectionMode;
        }

        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
        }

        public void refresh() {
            startRefreshThread();
        }

        @Override
        public int getCount() {
            // For example, 0 images give 1 cell (the add tile), 8 images give 9 cells, and 9
            // images give 9 cells with no add tile.
            return BitmapLoader.imageItems.size() == 9 ? 9 : (BitmapLoader.imageItems.size() + 1);//如果添加的图片达到9个则返回值为9, 否则显示图片数加上加号那个图片
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses row views through ViewHolder stored in the tag, so findViewById runs only for
         * newly inflated rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**判断是否为最后一个图片，最后一个为加号，点击弹出popwindow供用户选择从相册选择图片或者从相机拍照*/
            if (position == BitmapLoader.imageItems.size()) {
                // The add tile's bitmap is decoded from resources each time this cell is drawn.
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.yjbshare_photo));
                if (position == 9) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {
                holder.imageView.setImageBitmap(BitmapLoader.imageItems.get(position).getBitmap());//显示已选择的图片
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;//自定义变量, ImageView对象
        }

        /**
         * Raises the static imageCount one step at a time until it equals the list size, posting a
         * redraw message for each step and one more at the end. For example, imageCount 2 and 5
         * images give 3 steps and 4 messages.
         */
        public void startRefreshThread() {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (BitmapLoader.imageCount
                            != BitmapLoader.imageItems.size()) {
                        BitmapLoader.imageCount++;
                        Message msg = new Message();
                        msg.what = 1;
                        refreshHandler.sendMessage(msg);
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    refreshHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Dismisses the dialog, then reads data.img_list as an array of objects and collects each
     * img_url. The same URL list is passed twice to the dynamic request.
     */
    @Override
    public void onImagesUploaded(String content) {
        try {
            Log.e(logTag, "showUploadImagesViewSuccess message=" + JsonHelper.getString2(content, "message"));
            progressDialog.dismiss();
            JSONArray fileList = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(content, "data"),
                    "img_list"));
            String imgListJarr = fileList.toString();
            uploadedUrls = new ArrayList<>();
            for (int i = 0; i < fileList.length(); i++) {
                String img_url = JsonHelper.getString2(((JSONObject) fileList.get(i)).toString(), "img_url");
                Log.e(logTag, "showUploadImagesViewSuccess img_url=" + img_url);
                uploadedUrls.add(img_url);
            }

            // With no red packet the post is published at once and carries no red packet id.
            if (redPacketHidden == true) {//不发布红包，直接调用动态分享接口
                Log.e(logTag, "upload_img success----------false gone");
                dynamicPublisher = new AddDynamicPresenter(YjbShare.this, preferences.getUserIdentifier(), "",
                        contentEdit.getText().toString(), uploadedUrls, uploadedUrls, "", "", "1",
                        "", preferences.getUserId(), "Android", "api/dynamic.php");
                dynamicPublisher.addDynamic();
            } else {
                Log.e(logTag, "upload_img success---------- true visible");
                // Amount and count go as typed. The advert value and link are empty when
                // advertNoLink is true. Otherwise the trimmed link is sent, so a field holding
                // only spaces becomes empty and defaultLink is used.
                redPacketSender = new GiveRedPacketPresenter(YjbShare.this, preferences.getUserIdentifier(),
                        "6", redPacketAmountEdit.getText().toString(),
                        redPacketCountEdit.getText().toString(), "3",
                        advertNoLink ? "" : "2", advertNoLink ? "" : (TextUtils.isEmpty(advertLinkEdit.getText().toString().trim()) ? defaultLink : advertLinkEdit.getText().toString().trim()), "", "",
                        ipAdvertEnabled ? "1" : "0", preferences.getUserId(), "Android", "api/hongbao.php");
                redPacketSender.start();
            }
            // The uploader reference is dropped whether parsing succeeded or threw.
            if (imageUploader != null) imageUploader = null;
        } catch (Exception e) {
            if (imageUploader != null) imageUploader = null;
        }
    }

    /**
     * A failed upload does not stop publishing. The post or red packet goes out with an empty URL
     * list, and the same flags choose the request.
     */
    @Override
    public void onUploadImagesFailed(String content) {
        try {
            Log.e(logTag, "showUploadImagesViewError message=" + JsonHelper.getString2(content, "message"));
            uploadedUrls = new ArrayList<>();
            if (redPacketHidden == true) {//不发布红包，直接调用动态分享接口
                Log.e(logTag, "upload_img error----------false gone");
                dynamicPublisher = new AddDynamicPresenter(YjbShare.this, preferences.getUserIdentifier(), "",
                        contentEdit.getText().toString(), uploadedUrls, uploadedUrls, "", "", "1",
                        "", preferences.getUserId(), "Android", "api/dynamic.php");
                dynamicPublisher.addDynamic();
            } else {
                Log.e(logTag, "upload_img error---------- true visible");
                // Same request as in onImagesUploaded, split into two calls on the link option.
                // With the link off, all four advert-related values are empty.
                if (advertNoLink == true) { //不添加广告链接
                    redPacketSender = new GiveRedPacketPresenter(YjbShare.this, preferences.getUserIdentifier(),
                            "6", redPacketAmountEdit.getText().toString(),
                            redPacketCountEdit.getText().toString(), "3",
                            "", "", "", "",
                            ipAdvertEnabled ? "1" : "0", preferences.getUserId(), "Android", "api/hongbao.php");
                    redPacketSender.start();
                } else {//添加广告链接，未填写时使用默认链接
                    redPacketSender = new GiveRedPacketPresenter(YjbShare.this, preferences.getUserIdentifier(),
                            "6", redPacketAmountEdit.getText().toString().trim(),
                            redPacketCountEdit.getText().toString(), "3",
                            "2", TextUtils.isEmpty(advertLinkEdit.getText().toString().trim()) ? defaultLink : advertLinkEdit.getText().toString().trim(), "",
                            "", ipAdvertEnabled ? "1" : "0", preferences.getUserId(), "Android", "api/hongbao.php");
                    redPacketSender.start();
                }
            }
            // Here the dialog is dismissed only after the next request has started. If an earlier
            // line throws, this line is skipped.
            progressDialog.dismiss();
            if (imageUploader != null) imageUploader = null;
        } catch (Exception e) {
            if (imageUploader != null) imageUploader = null;
        }
    }

    @Override
    public void onGiveRedPacketSuccess(String content) {
        try {
            // uploadedUrls was already filled by onImagesUploaded or onUploadImagesFailed before
            // the red packet request began, so the dynamic reuses those URLs with the new
            // hongbao_id.
            hongbaoId = JsonHelper.getString2(JsonHelper.getString2(content, "data"), "hongbao_id");
            // The dynamic request below is the only step that follows a successful red packet. It
            // runs with the text as it is now, not as it was when Send was pressed.
            Log.e(logTag, "hongbao_id=" + hongbaoId);
            dynamicPublisher = new AddDynamicPresenter(YjbShare.this, preferences.getUserIdentifier(), "",
                    contentEdit.getText().toString(), uploadedUrls, uploadedUrls, "", hongbaoId, "1",
                    "", preferences.getUserId(), "Android", "api/dynamic.php");
            dynamicPublisher.addDynamic();
            if (redPacketSender != null) redPacketSender = null;
        } catch (Exception e) {
            if (redPacketSender != null) redPacketSender = null;
        }
    }

    @Override
    public void onGiveRedPacketError(String content) {
        try {
            // Only logs. No post is published and the page stays open with its selection.
            Log.e(logTag, "红包发送失败！");
            if (redPacketSender != null) redPacketSender = null;
        } catch (Exception e) {
            if (redPacketSender != null) redPacketSender = null;
        }
    }

    @Override
    public void onSuccess(String content) {
        // Clears the static selection only when it holds items, then finishes the page.
        try {
            // A published post shows the server message, drops the selected images and closes the
            // page.
            Toast.makeText(this, JsonHelper.getString2(content, "message"), Toast.LENGTH_SHORT).show();
            if (BitmapLoader.imageItems.size() > 0) BitmapLoader.imageItems.clear();
            finish();
            // finish() only schedules teardown, so dropping the reference afterwards still runs.
            if (dynamicPublisher != null) dynamicPublisher = null;
        } catch (Exception e) {
            if (dynamicPublisher != null) dynamicPublisher = null;
        }
    }

    @Override
    public void onFailure(String content) {
        try {
            // A failed post only shows the message. The page stays open and the selection is kept.
            Toast.makeText(this, JsonHelper.getString2(content, "message"), Toast.LENGTH_SHORT).show();
            // The publisher reference is dropped in both branches, so the next Send builds a new
            // one.
            if (dynamicPublisher != null) dynamicPublisher = null;
        } catch (Exception e) {
            if (dynamicPublisher != null) dynamicPublisher = null;
        }
    }
}
