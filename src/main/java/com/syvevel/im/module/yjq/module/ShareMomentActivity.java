/*
 * Screen for composing and publishing a moment: free text, up to nine images from the camera or a
 * Matisse album picker, and an optional red pocket that can carry an ad link and an ad-IP flag.
 * Text watchers and click handlers flip shared boolean flags, and updateSendButton turns those
 * flags into canSend and the send button's background. Sending goes from onSendClick, through an
 * optional pay-password dialog, to compressImages, then uploadImages, then postMoment; without
 * images the upload step is skipped. imagePaths is the grid's backing list and keeps an
 * empty-string placeholder tile after the real paths while fewer than nine are chosen. A
 * successful post is announced on EventBus before the screen closes.
 */
package com.syvevel.im.module.yjq.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.json.JsonHelper;
import com.syvevel.request.MultiImageUploader;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.adapter.ShareMomentAdapter;
import com.syvevel.im.module.yjq.request.DynamicSender;
import com.syvevel.im.module.yjq.customview.ChoosePhotoWayDialog;
import com.syvevel.im.module.yjq.customview.PayPasswordDialog;
import com.syvevel.im.module.yjq.model.MomentModel;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.util.BooleanHolder;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareMomentActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Backing list of the image grid: real file paths, followed by an empty-string placeholder
     * tile whenever there are fewer than nine; clicking that placeholder opens the photo source
     * dialog.
     */
    private ArrayList<String> imagePaths;   //选择的图片地址，包括文件夹中的图片
    private ShareMomentAdapter imageAdapter;
    /**
     * Set to the same list object as imagePaths, not a copy, before opening the image browser.
     */
    private ArrayList<String> selectedImagePaths;   //选择的图片地址，单个文件夹的图片
    /**
     * Index where the next picked image is written, which overwrites the placeholder slot; it also
     * limits how many more images the album picker may return.
     */
    private int imageCount;     //已选择图片数
    private Toolbar mToolbar;
    private YJBGridView imageGridView;
    /**
     * Folder for camera shots; it ends with a slash and is created by initPicDir.
     */
    private String picDir;
    /**
     * File the camera app is told to write to; onActivityResult reads its path back when the
     * camera returns.
     */
    private File photoFile;

    private ChoosePhotoWayDialog imageSourceDialog;

    /**
     * Rebuilt on every send by compressImages and handed to the uploader.
     */
    private ArrayList<String> compressedPaths;  //压缩后的图片地址

    /**
     * Check-mark icons swapped onto the option labels; they get bounds in initContent because
     * setCompoundDrawables draws nothing without bounds.
     */
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    private Button sendButton;
    private EditText contentEdit;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog successDialog;

    private PayPasswordDialog moneyInputDialog;

    private LinearLayout redPocketLayout;       //添加红包布局

    private LinearLayout adsUrlLayout;      //广告链接布局
    private EditText adsUrlEdit;        //填写广告链接
    private EditText redNumEdit;        //红包个数
    private EditText totalMoneyEdit;    //总金额

    private TextView redTipTv;      //红包说明
    private TextView addRedPocketTv;        //是否添加红包
    private TextView addAdsTv;      //是否添加广告
    private TextView addAdsIpTv;    //是否添加广告IP

    /**
     * Full-size and small image URLs parsed from the upload response, at matching indexes, and
     * passed to postMoment.
     */
    private ArrayList<String> uploadedUrls;     //上传后返回的图片url列表

    private ArrayList<String> uploadedSmallUrls;    //上传后的压缩后的图片url列表

    /**
     * Option flags; clearing the red pocket also clears the ad and ad-IP flags, since those
     * options live inside the red pocket layout.
     */
    private boolean mIsAddRedPocket = false;      //是否已添加红包
    private boolean mIsAddAds = false;      //是否已添加广告
    private boolean mIsAdsIp = false;       //是否已添加广告IP
    private boolean hasImages = false;      //是否有图片
    /**
     * Only updateSendButton changes this flag, and onSendClick does nothing while it is false.
     */
    private boolean canSend = false;        //是否可以发送，默认为否

    private boolean hasContent = false;     //是否有内容
    /**
     * True when the red pocket is off or the amount field holds a non-zero number; false for empty
     * or zero input.
     */
    private boolean isMoneyValid = true;     //输入金额是否为零
    /**
     * Same rule as isMoneyValid, for the red pocket count field.
     */
    private boolean isNumValid = true;     //输入红包个数是否为零

    /**
     * Request codes that onActivityResult uses to tell camera, image browser and album picker
     * results apart.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_IMAGE_LIST = 2;
    private final int REQUEST_MATISSE = 3;

    /**
     * Ad link sent when ads are enabled but the URL field is left empty.
     */
    private static final String DEFAULT_URL = "http://site.example";   //默认链接
    private static final String TAG = ShareMomentActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_yjq_share_moment);

        // Order matters: views exist only after setContentView, initContent needs the grid view
        // from initViews, and setListeners needs the adapter and dialog that initContent creates.
        initToolbar();
        initTipDialogs();
        initViews();
        initPicDir();
        initContent();
        setListeners();
    }

    private void initViews() {
        sendButton = (Button) findViewById(R.id.send_btn);
        contentEdit = (EditText) findViewById(R.id.share_edt);
        imageGridView = (YJBGridView) findViewById(R.id.share_gridview);
        addRedPocketTv = (TextView) findViewById(R.id.add_red_tv);
        redPocketLayout = (LinearLayout) findViewById(R.id.red_pocket_layout);
        addAdsTv = (TextView) findViewById(R.id.add_ads_tv);
        redNumEdit = (EditText) findViewById(R.id.red_num_edt);
        totalMoneyEdit = (EditText) findViewById(R.id.total_money_edt);
        adsUrlLayout = (LinearLayout) findViewById(R.id.ads_url_layout);
        adsUrlEdit = (EditText) findViewById(R.id.ads_url_edt);
        addAdsIpTv = (TextView) findViewById(R.id.add_ads_ip_tv);
        redTipTv = (TextView) findViewById(R.id.red_tip_tv);

        // Every clickable label routes to this activity's onClick, which switches on the view id.
        sendButton.setOnClickListener(this);
        addRedPocketTv.setClickable(true);
        addRedPocketTv.setOnClickListener(this);
        addAdsTv.setClickable(true);
        addAdsTv.setOnClickListener(this);
        redTipTv.setClickable(true);
        redTipTv.setOnClickListener(this);
        addAdsIpTv.setClickable(true);
        addAdsIpTv.setOnClickListener(this);

    }

    private void initContent() {
        //初始化drawable
        checkedDrawable = getResources().getDrawable(R.drawable.check_pressed);
        // Bounds at the intrinsic minimum size so the icons show when set with
        // setCompoundDrawables.
        checkedDrawable.setBounds(0, 0, checkedDrawable.getMinimumWidth(), checkedDrawable.getMinimumHeight());
        uncheckedDrawable = getResources().getDrawable(R.drawable.check_normal);
        uncheckedDrawable.setBounds(0, 0, uncheckedDrawable.getMinimumWidth(), uncheckedDrawable.getMinimumHeight());
        //初始化图片布局
        imagePaths = new ArrayList<>();
        //默认第一张图片空的，点击图片进行选择
        imagePaths.add("");
        // The grid starts with only the placeholder tile, so the first tap opens the image source
        // dialog.
        imageAdapter = new ShareMomentAdapter(this);
        imageAdapter.setPaths(imagePaths);
        imageGridView.setAdapter(imageAdapter);

        imageSourceDialog = new ChoosePhotoWayDialog(ShareMomentActivity.this);
        // Tapping outside will not dismiss the source dialog; the user has to pick camera, album
        // or cancel inside it.
        imageSourceDialog.setCanceledOnTouchOutside(false);
    }

    private void initToolbar(){
        //为Toolbar设置功能
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // Shows the up arrow; taps arrive in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);    //设置不显示app name
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Asks before leaving when text or images exist. With only the red pocket on, it asks if
        // either field holds a non-zero value; with both red pocket fields empty, both validity
        // flags are false and the screen closes at once.
        if (hasContent || hasImages) {
            showExitConfirmDialog();
        } else {
            if (mIsAddRedPocket && (isNumValid || isMoneyValid)) {
                Log.e(TAG, "mIsAddRedPocket=" + mIsAddRedPocket);
                showExitConfirmDialog();
            } else {
                finish();
            }
        }
        return true;
    }

    /**
     * 对应物理按键的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key on its own press with the same exit rules as the toolbar up arrow.
        if (keyCode == 4) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (hasContent || hasImages) {
                    showExitConfirmDialog();
                } else {
                    if (mIsAddRedPocket && (isNumValid || isMoneyValid)) {
                        showExitConfirmDialog();
                    } else {
                        finish();
                    }
                }
            }
            // Back key events are consumed, including the release, so the system never finishes
            // the activity itself.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two-button dialog: cancel only closes the dialog, exit closes it and finishes the activity.
     */
    private void showExitConfirmDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setMessage("退出此次编辑？")
                .addAction(0, "取消", 1, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "退出", 2, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * 初始化弹窗，包括正在加载、发布成功以及红包支付弹窗
     */
    private void initTipDialogs() {
        // Dialogs are built once and reused; loadingDialog stays up for the whole upload and post
        // chain and every outcome dismisses it.
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        successDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord("发布成功")
                .create();
        // The amount shown in the pay dialog is set just before each show in onSendClick.
        moneyInputDialog = new PayPasswordDialog(this, "");
    }

    private void showTip(String tip) {
        // Empty messages show nothing; otherwise a failure tip appears and a Handler removes it
        // after one second.
        if (!TextUtils.isEmpty(tip)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(tip)
                    .create();
            tipDialog.show();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1000);
        }
    }

    private void initPicDir() {
        // Uses the external storage root when mounted, else the app's internal files folder, both
        // with the same relative subfolder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/" + "pic_video" + "/";
        } else {
            //非SD卡时，使用内部目录
            picDir = getApplicationContext().getFilesDir().getPath() + "/YJB/" + "pic_video" + "/";
        }
        File mPicDir = new File(picDir);
        // Creates missing parent folders too, so the camera target file can be created later.
        if (!mPicDir.exists()) {
            mPicDir.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here, such as the red pocket tip text, fall through and do nothing here.
        switch (v.getId()) {
            //发送按钮
            case R.id.send_btn:
                onSendClick();
                break;
            //点击添加红包文字
            case R.id.add_red_tv:
                toggleRedPocket();
                break;
            //点击添加广告文字
            case R.id.add_ads_tv:
                toggleAds();
                break;
            //点击添加广告到IP文字
            case R.id.add_ads_ip_tv:
                toggleAdsIp();
                break;
        }
    }

    private void onSendClick() {
        // Taps are ignored until updateSendButton has enabled sending.
        if (canSend) {
            if (mIsAddRedPocket) {
                // With a red pocket, the post waits for the pay password; the listener then runs
                // the same send chain with that password.
                moneyInputDialog.setAmount(totalMoneyEdit.getText().toString().trim());
                moneyInputDialog.setListener(new PayPasswordDialog.OnPayPwdFinishListener() {
                    @Override
                    public void onPasswordFinish(final String passWord) {
                        loadingDialog.show();
                        // Without images no upload happens and postMoment gets empty URL lists.
                        if (!hasImages) {
                            postMoment(contentEdit.getText().toString(), new ArrayList<String>(), new ArrayList<String> (), buildMomentModel(passWord));
                        } else {
                            uploadImages(compressImages(), passWord);
                        }
                    }
                });
                // Clearing these flags and forcing the soft input visible lets the keyboard open
                // for the password dialog.
                moneyInputDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                moneyInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                moneyInputDialog.show();
            } else {
                loadingDialog.show();
                if (!hasImages) {
                    postMoment(contentEdit.getText().toString(), new ArrayList<String>(), new ArrayList<String> (), null);
                } else {
                    uploadImages(compressImages(), null);
                }
            }
        }
    }
    /**
     * 点击添加红包文字，切换红包布局的显示与隐藏
     */
    private void toggleRedPocket() {
        // Turning the red pocket off also resets both ad options and hides the ad URL layout, and
        // sets both validity flags back to true so the send rules and exit checks ignore the red
        // pocket fields.
        if (mIsAddRedPocket) {
            mIsAddRedPocket = false;
            mIsAddAds = false;
            mIsAdsIp = false;
            isMoneyValid = true;
            isNumValid = true;
            redPocketLayout.setVisibility(LinearLayout.GONE);
            addRedPocketTv.setCompoundDrawables(null, null, uncheckedDrawable, null);
            addAdsTv.setCompoundDrawables(uncheckedDrawable, null, null, null);
            addAdsIpTv.setCompoundDrawables(uncheckedDrawable, null, null, null);
            adsUrlLayout.setVisibility(LinearLayout.GONE);
            redTipTv.setVisibility(TextView.VISIBLE);
        } else {
            // Turning it on marks an empty field invalid; a field with text keeps whatever
            // validity flag it already had.
            mIsAddRedPocket = true;
            if (totalMoneyEdit.getText().toString().isEmpty()) {
                isMoneyValid = false;
            }
            if (redNumEdit.getText().toString().isEmpty()) {
                isNumValid = false;
            }
            redPocketLayout.setVisibility(LinearLayout.VISIBLE);
            addRedPocketTv.setCompoundDrawables(null, null, checkedDrawable, null);
        }
        // Only the red pocket toggle changes the send state; the ad toggles do not affect canSend.
        updateSendButton();
    }

    /**
     * 点击添加广告文字，切换广告页面的显示与隐藏
     */
    private void toggleAds() {
        // Turning ads off also turns ad-IP off, and shows the red pocket tip again in place of the
        // URL field.
        if (mIsAddAds) {      //已经选择添加广告
            mIsAddAds = false;
            mIsAdsIp = false;
            adsUrlLayout.setVisibility(LinearLayout.GONE);
            redTipTv.setVisibility(TextView.VISIBLE);
            addAdsTv.setCompoundDrawables(uncheckedDrawable, null, null, null);
            addAdsIpTv.setCompoundDrawables(uncheckedDrawable, null, null, null);
        } else {        //未选择添加广告
            mIsAddAds = true;
            adsUrlLayout.setVisibility(LinearLayout.VISIBLE);
            redTipTv.setVisibility(TextView.GONE);
            addAdsTv.setCompoundDrawables(checkedDrawable, null, null, null);
        }
    }

    /**
     * 点击添加广告到IP，切换是否添加广告IP
     */
    private void toggleAdsIp() {
        if (mIsAdsIp) {     //已经添加广告到IP
            mIsAdsIp = false;
            addAdsIpTv.setCompoundDrawables(uncheckedDrawable, null, null, null);
        } else {
            mIsAdsIp = true;
            addAdsIpTv.setCompoundDrawables(checkedDrawable, null, null, null);
        }
    }

    /**
     * 动态更新send按钮的状态，如果有内容或图片才可点击
     */
    private void updateSendButton() {
        // canSend becomes true when there is text or an image and, if the red pocket is on, both
        // amount and count are valid. Example: red pocket on, text typed, amount empty gives
        // false. The background only changes when canSend flips.
        if (mIsAddRedPocket) {
            if (isMoneyValid && isNumValid) {
                if (hasContent || hasImages) {
                    if (!canSend) {
                        sendButton.setBackgroundResource(R.drawable.selector_yjq_send);
                        canSend = true;
                    }
                } else {
                    if (canSend) {
                        sendButton.setBackgroundColor(Color.parseColor("#eeeeee"));
                        canSend = false;
                    }
                }
            } else {
                if (canSend) {
                    sendButton.setBackgroundColor(Color.parseColor("#eeeeee"));
                    canSend = false;
                }
            }
        } else if (hasContent || hasImages) {
            if (!canSend) {
                sendButton.setBackgroundResource(R.drawable.selector_yjq_send);
                canSend = true;
            }
        } else {
            if (canSend) {
                sendButton.setBackgroundColor(Color.parseColor("#eeeeee"));
                canSend = false;
            }
        }
    }

    private MomentModel buildMomentModel(String passWord) {
        // Returns null when the red pocket is off; postMoment gets that null for a plain post.
        MomentModel redPocket = null;
        if (mIsAddRedPocket) {
            redPocket = new MomentModel();
            // Field values are copied from the inputs at send time, trimmed.
            redPocket.type = "6"; //红包
            redPocket.totalMoney = totalMoneyEdit.getText().toString().trim();
            redPocket.redNum = redNumEdit.getText().toString().trim();
            redPocket.adType = "3";
            if (mIsAddAds) {
                redPocket.adMode = "2";  //有广告
                if (adsUrlEdit.getText().toString().isEmpty()) {   //如果链接为空，使用默认链接
                    redPocket.adUrl = DEFAULT_URL;
                } else {
                    redPocket.adUrl = adsUrlEdit.getText().toString().trim();   //不为空则使用填写的url
                }
            } else {
                redPocket.adMode = "1";  //无广告
                redPocket.adUrl = "";
            }
            redPocket.adImages = "";
            redPocket.city = "";
            // The ad-IP flag is sent as "1" or "0" even when ads are off, because turning ads off
            // also clears it.
            if (mIsAdsIp) {
                redPocket.adsIp = "1";  //广告IP
            } else {
                redPocket.adsIp = "0";  //非广告ip
            }
            // The password comes from the pay dialog callback and is stored on the model.
            redPocket.payPassword = passWord;
        }
        return redPocket;
    }

    private void setListeners() {
        /**
         * 选择图片原图可放大，以及再次拍照
         */
        imageAdapter.setOnItemClickListener(new TimedListener() {
            @Override
            public void onStep(Object arg0, long arg1) {
                // The adapter passes the clicked path and its position: an empty path is the
                // placeholder tile and opens the source dialog; a real path opens the image
                // browser at that position.
                if (((String) arg0).isEmpty()) {
                    imageSourceDialog.show();
                } else {
                    selectedImagePaths = imagePaths;
                    // The trailing placeholder is taken off before the list goes to the browser;
                    // since the list is shared with the grid, it comes back when the browser's
                    // result rebuilds imagePaths.
                    if (selectedImagePaths.get(selectedImagePaths.size() - 1).isEmpty()) {
                        selectedImagePaths.remove(selectedImagePaths.size() - 1);
                    }
                    Intent intent = new Intent(ShareMomentActivity.this, SelectImagesActivity.class);
                    intent.putExtra("image_list", selectedImagePaths);
                    intent.putExtra("position", (int) arg1);
                    startActivityForResult(intent, REQUEST_IMAGE_LIST);
                }
            }
        });

        /**
         * 拍照
         */
        imageSourceDialog.setCameraListener(new ChoosePhotoWayDialog.CameraListener() {
            @Override
            public void onCamera() {
                // The camera writes into the file that openCamera creates.
                ShareMomentActivity.this.openCamera(REQUEST_CAMERA);
            }
        });

        /**
         * 选择相册图片
         */
        imageSourceDialog.setAlbumListener(new ChoosePhotoWayDialog.AlbumListener() {
            @Override
            public void onAlbum() {
                // The limit of nine minus imageCount keeps the grid at nine images; for example,
                // with 4 chosen the picker allows 5 more.
                Matisse.from(ShareMomentActivity.this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Zhihu)
                        .countable(true)
                        .maxSelectable(9 - imageCount)
                        .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine())
                        .forResult(REQUEST_MATISSE);
            }
        });

        /**
         * 监听红包个数，如果为零则控制按钮不可用
         */
        redNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is checked first so Integer.parseInt never gets an empty string; a
                // count of 0 is also invalid.
                if (s.toString().isEmpty()) {       //避免为空时，转化int出错
                    isNumValid = false;
                } else {
                    isNumValid = true;
                    if (Integer.parseInt(s.toString()) == 0) {
                        isNumValid = false;
                    }
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 监听红包金额，如果为零则控制按钮不可用
         */
        totalMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank input marks the amount invalid and returns early; the clean-up steps below
                // only run on non-blank text.
                if (s.toString().trim().isEmpty()) {
                    isMoneyValid = false;
                    updateSendButton();
                } else {
                    //删除多余输入的字（不会显示出来）
                    if (s.toString().contains(".")
                                    && s.length()-1-s.toString().indexOf(".")>2){
                        // Cuts extra decimals to two places. Example: "12.345" has 3 digits after
                        // the dot at index 2, so it becomes "12.34". setText fires this watcher
                        // again for the new text.
                        s = s.toString().subSequence(0,s.toString().indexOf(".")+3);
                        totalMoneyEdit.setText(s);
                        totalMoneyEdit.setSelection(s.length());
                    }
                    //如果"."在起始位置,则起始位置自动补0
                    if(s.toString().trim().substring(0).equals(".")){
                        // A lone "." becomes "0.", with the cursor after the dot.
                        s = "0"+s;
                        totalMoneyEdit.setText(s);
                        totalMoneyEdit.setSelection(2);
                    }

                    //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                    if(s.toString().startsWith("0")
                            &&s.toString().trim().length()>1){
                        // A leading zero must be followed by a dot: "05" is reset to "0" and this
                        // call returns, leaving validity to the nested call started by setText.
                        if(!s.toString().substring(1,2).equals(".")){
                            totalMoneyEdit.setText(s.subSequence(0,1));
                            totalMoneyEdit.setSelection(1);
                            return;
                        }
                    }
                    // Any value that parses to zero is invalid, for example "0", "0." or "0.00".
                    isMoneyValid = true;
                    if (Float.parseFloat(s.toString()) == 0) {
                        isMoneyValid = false;
                    }
                    updateSendButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 监听内容输入，动态更新按钮状态
         */
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text at all, whitespace included, counts as content.
                if (s.toString().isEmpty()) {
                    hasContent = false;
                } else {
                    hasContent = true;
                }
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 打开相机
     */
    private void openCamera(int requestCode){
        Date date = new Date();
        // A millisecond timestamp names the file; an existing file of that name is deleted so the
        // camera writes a fresh one.
        String picPath = picDir + "/" + date.getTime() + ".jpeg";
        photoFile = new File(picPath);
        if (photoFile.exists()) {
            photoFile.delete();
        }
        try {
            // An IOException here is only printed; the camera intent is still started.
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.fromFile(photoFile);
        Log.e(TAG, uri.toString());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //打开相机
        // A file Uri as EXTRA_OUTPUT makes the camera app write the full image to photoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//指定路径
        startActivityForResult(intent, requestCode);
    }

    /**
     * REQUEST_CAMERA：拍照返回；
     * REQUEST_IMAGE_LIST：从图片浏览页返回，更新已选图片及已选数量；
     * REQUEST_MATISSE：从相册选择多张图片返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave all state unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CAMERA:// 拍照
                    // The shot is broadcast to the media scanner, then written into the
                    // placeholder slot. Example: ["a", ""] with imageCount 1 becomes ["a", "new"],
                    // imageCount 2, then a new placeholder gives three tiles; at nine images no
                    // placeholder is added.
                    String tmpPath = photoFile.getAbsolutePath();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = new File(tmpPath);
                    Uri contentUri = Uri.fromFile(f);
                    intent.setData(contentUri);
                    ShareMomentActivity.this.sendBroadcast(intent);
                    //直接将imagePaths[imageCount]的图片地址设为新拍的图片地址
                    imagePaths.set(imageCount, tmpPath);
                    imageCount = imagePaths.size();
                    if (imagePaths.size() < 9) {
                        imagePaths.add(imagePaths.size(),"");   //图片位置加一个空图标
                    }
                    imageAdapter.notifyDataSetChanged();
                    // hasImages is true when the list has more than one entry, so the lone
                    // placeholder counts as no images.
                    if (imagePaths.size() > 1) {
                        hasImages = true;
                    } else {
                        hasImages = false;
                    }
                    updateSendButton();
                    break;

                case REQUEST_IMAGE_LIST:     // 选择图片
                    // The image browser returns the remaining images under "images_list"; the grid
                    // is rebuilt from that list.
                    Bundle bundle = data.getExtras();
                    ArrayList<String> selectedImages = (ArrayList<String>) bundle.get("images_list");
                    if (imagePaths != null) {
                        imagePaths.clear();
                    } else {
                        break;
                    }
                    imageAdapter.notifyDataSetChanged();
                    // A null or empty result leaves the grid empty; the next step then puts back
                    // the lone placeholder.
                    if (selectedImages != null && selectedImages.size() != 0) {
                        for (int i = 0; i < selectedImages.size(); i++) {
                            imagePaths.add(i, selectedImages.get(i));
                        }
                    }
                    imageCount = imagePaths.size();
                    // A placeholder is added only when the list is empty, or has fewer than nine
                    // entries and does not already end with one.
                    if (imagePaths.size() == 0) {
                        imagePaths.add(imagePaths.size(), "");
                    } else if (imagePaths.size() < 9 && !imagePaths.get(imagePaths.size() - 1).isEmpty()) {
                        imagePaths.add(imagePaths.size(), "");
                    }
                    imageAdapter.notifyDataSetChanged();
                    if (imagePaths.size() > 1) {
                        hasImages = true;
                    } else {
                        hasImages = false;
                    }
                    updateSendButton();
                    break;

                case REQUEST_MATISSE:
                    // If only the placeholder is shown, the picker's list replaces imagePaths, so
                    // setPaths must give the adapter the new list object.
                    if (imagePaths != null && imagePaths.size() == 1 && imagePaths.get(0).isEmpty()) {
                        imagePaths = (ArrayList<String>) Matisse.obtainPathResult(data);
                        Logger.log(TAG, "---images count=" + imagePaths.size());
                        imageCount = imagePaths.size();
                        if (imagePaths.size() < 9) {
                            imagePaths.add(imagePaths.size(), "");
                        }
                        imageAdapter.setPaths(imagePaths);
                    } else {
                        // Otherwise the first picked image overwrites the placeholder and the rest
                        // follow it. Example: ["a","b",""], imageCount 2, picks x and y give
                        // ["a","b","x","y"], then a placeholder is added at index 4.
                        ArrayList<String> images = (ArrayList<String>) Matisse.obtainPathResult(data);
                        Logger.log(TAG, "---images count=" + images.size());
                        for (int i = 0; i < images.size(); i++) {
                            if (i == 0) {
                                imagePaths.set(imageCount, images.get(i));
                            } else {
                                imagePaths.add(imageCount + i, images.get(i));
                            }
                        }
                        imageCount = imagePaths.size();
                        if (imageCount < 9) {
                            imagePaths.add(imageCount, "");
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                    if (imagePaths.size() > 1) {
                        hasImages = true;
                    } else {
                        hasImages = false;
                    }
                    updateSendButton();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 图片压缩
     */
    private ArrayList<String> compressImages() {
        // Empty placeholders and paths whose file no longer exists are skipped, so the result can
        // be shorter than the grid.
        compressedPaths = new ArrayList<>();
        for (String imagePath : imagePaths) {
            if (imagePath.isEmpty()) {
                Log.e(TAG, "图片地址为空");
                continue;
            } else if (!new File(imagePath).isFile()) {
                Log.e(TAG, "图片地址----" + imagePath + "文件已经不存在");
                continue;
            } else {
                //使用压缩库压缩图片
                File tmp = new id.zelory.compressor.Compressor.Builder(this)
                        .setMaxWidth(720.0F)  //最大宽度
                        .setMaxHeight(1280.0F)
                        .setQuality(100)      //压缩质量
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)   //压缩格式
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)     //位图配置
                        .setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/")
                        .build()
                        .compressToFile(new File(imagePath));
                //判断图片大小
                double imageSize = FileSizeUtils.getSizeIn(imagePath, 2);
                // Every existing image is compressed to at most 720x1280 JPEG, but the compressed
                // copy is used only when the original's measured size is above 600; otherwise the
                // original path is uploaded.
                if (new Double(imageSize).compareTo(new Double("600.0")) > 0) {
                    Log.e(TAG, "压缩后的原图地址" + tmp.getAbsolutePath());
                    imagePath = tmp.getAbsolutePath();
                } else {
                    Log.e(TAG, "小于600K，不压缩");
                }
                //图片压缩完成后，将地址放入压缩地址列表
                if (!imagePath.isEmpty()) {
                    compressedPaths.add(imagePath);
                }
            }
        }
        return compressedPaths;
    }

    /**
     * 将图片上传到服务器
     */
    private void uploadImages(ArrayList<String> imagePaths, final String passWord) {
        // The imagePaths parameter here is the compressed list and hides the field of the same
        // name.
        MultiImageUploader mMultiImageUploader = new MultiImageUploader(
                imagePaths,
                YjbApplication.getInstance().getSpUtil().getToken(),
                "Android",
                "http://api.site.example/api/upload_image.php"
        );
        mMultiImageUploader.setSuccessListener(new MultiImageUploader.MultiUploadSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    uploadedUrls = new ArrayList<>();
                    uploadedSmallUrls = new ArrayList<>();
                    // The response data holds "img_list", an array of objects with "img_url", and
                    // "small_img_list", an array of strings, read in parallel by index.
                    String data = JsonHelper.getString(result, "data");
                    String images = JsonHelper.getString(data, "img_list");
                    String smallImages = JsonHelper.getString(data, "small_img_list");

                    JSONArray imagesArray = new JSONArray(images);
                    JSONArray smallImagesArray = new JSONArray(smallImages);
                    for (int i = 0; i < imagesArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) imagesArray.get(i);
                        String imageUrl = jsonObject.getString("img_url");
                        // If the small list is shorter, this get throws, which lands in the catch
                        // and shows the upload failure tip.
                        String smallImageUrl = (String) smallImagesArray.get(i);
                        uploadedUrls.add(imageUrl);
                        uploadedSmallUrls.add(smallImageUrl);
                    }
                    // Small URLs go in as the images list and full URLs as the second list.
                    if (mIsAddRedPocket) {
                        postMoment(contentEdit.getText().toString(), uploadedSmallUrls, uploadedUrls, buildMomentModel(passWord));
                    } else {
                        postMoment(contentEdit.getText().toString(), uploadedSmallUrls, uploadedUrls, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                    showTip("系统出错，图片上传失败");
                }
            }
        });

        mMultiImageUploader.setErrorListener(new MultiImageUploader.MultiUploadErrorListener() {
            @Override
            public void onImagesUploadFailed(String result) {
                try {
                    loadingDialog.dismiss();
                    // Error text is shown in order of preference: a fixed message when empty, the
                    // response's "message" field, or the raw response.
                    if (TextUtils.isEmpty(result)) {
                        showTip("系统出错，图片上传失败");
                    } else {
                        String message = JsonHelper.getString(result, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showTip(message);
                        } else {
                            showTip(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        mMultiImageUploader.startUpload();
    }

    /**
     * 发送内容到服务器
     */
    private void postMoment(String content, ArrayList<String> images, ArrayList<String> fdImages, MomentModel redPocketModel) {
        // The post carries the current user id, token and name from the app's stored preferences.
        DynamicSender mSender = new DynamicSender(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "",
                content,
                images,
                fdImages,
                "",
                "1",
                "",
                redPocketModel,
                YjbApplication.getInstance().getSpUtil().getToken(),
                YjbApplication.getInstance().getSpUtil().getUserName(),
                "http://api.site.example/api/dynamic.php"
        );
        mSender.setSuccessListener(new DynamicSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    loadingDialog.dismiss();
                    successDialog.show();
                    // Other screens can listen for this BooleanHolder(true) event to react to a
                    // new post.
                    EventBus.getDefault().post(new BooleanHolder(true)); //发布成功
                    // The success tip stays up for 500 ms before the screen closes.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            successDialog.dismiss();
                            finish();
                        }
                    },500);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        mSender.setErrorListener(new DynamicSender.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    loadingDialog.dismiss();
                    // The plain-text markers "no_network" and "send_error" map to fixed tips; any
                    // other error is read as JSON for its "message" field, falling back to the raw
                    // text.
                    if (TextUtils.isEmpty(result)) {
                        showTip("系统出错");
                    } else if ("no_network".equals(result)) {        //没有网络！
                        showTip("网络出错");
                    } else if ("send_error".equals(result)) {       //请求失败
                        showTip("请求失败");
                    } else {
                        String message = JsonHelper.getString(result, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showTip(message);
                        } else {
                            showTip(result);
                        }
                    }
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // The listeners are set before send, so both outcomes are handled.
        mSender.send();
    }
}
