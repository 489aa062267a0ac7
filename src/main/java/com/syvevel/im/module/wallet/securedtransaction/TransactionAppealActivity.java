/*
 * Screen where the user files an appeal on a secured-transaction order. The user writes a reason,
 * attaches up to nine photos from the camera or gallery, types the locally drawn image code and
 * then a payment password, and the appeal is sent. imagePaths is the shared photo state: real
 * paths followed by one empty placeholder cell while fewer than nine are held, with imageCount
 * counting the real ones and hasImages recomputed after every change. On submit, photos are
 * compressed and uploaded through MultiImageUploader, and the returned URLs go to submitAppeal;
 * with no photos, submitAppeal runs at once. A broadcast with a fixed action closes the screen.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.AppealSubmitter;
import com.syvevel.im.Presenter.view.AppealSubmitCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.adapter.ShareMomentAdapter;
import com.syvevel.im.module.yjq.customview.ChoosePhotoWayDialog;
import com.syvevel.im.module.yjq.model.listener.TimedListener;
import com.syvevel.im.module.yjq.module.SelectImagesActivity;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.tryant.util.VerifyCodeManager;
import com.syvevel.request.MultiImageUploader;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import compress.image.core.ImageCompressor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, the image-code picture and the submit
 * button, dispatched by view id in onClick.
 */
public class TransactionAppealActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "TransactionAppealActivity";
    private ImageView backView;
    private EditText reasonEdit;
    private YJBGridView imgGridView;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button submitButton;
    private ImageView verifyCodeImage;

    private Context mContext;
    /**
     * Text of the image code currently shown; it is refreshed together with the bitmap and
     * compared with the typed code on submit.
     */
    private String verifyCode;
    /**
     * Grid contents, shared with the adapter: real image paths in order, then an empty-string
     * placeholder that the grid shows as the add cell while fewer than nine images are held.
     * Example: two photos give [a, b, ""].
     */
    private ArrayList<String> imagePaths;
    private ShareMomentAdapter imageAdapter;
    private ChoosePhotoWayDialog imagePickDialog;
    /**
     * Number of real paths in imagePaths, which is also the index of the placeholder slot that the
     * next camera or gallery result overwrites.
     */
    private int imageCount;
    /**
     * Set to the same list object as imagePaths, not a copy, just before it is sent to
     * SelectImagesActivity.
     */
    private ArrayList<String> selectedImages;
    /**
     * True when imagePaths has more than one entry, which under the placeholder rule means at
     * least one real image; decides whether submit compresses and uploads first.
     */
    private boolean hasImages = false;
    private QMUITipDialog loadingDialog;
    /**
     * Paths actually uploaded: the original file, or its compressed copy when the original is
     * large.
     */
    private ArrayList<String> compressedImages;
    /**
     * Full-size URLs parsed from the upload response; these are passed to submitAppeal.
     */
    private ArrayList<String> uploadedImages;
    /**
     * Thumbnail URLs parsed alongside uploadedImages, index for index.
     */
    private ArrayList<String> smallImages;
    /**
     * Order id and status from the launching intent; they stay empty when the extras are empty
     * strings and are passed to AppealSubmitter.
     */
    private String orderId = "";
    private String orderStatus = "";

    //拍照请求码
    private final int REQUEST_TAKE_PHOTO = 1;
    //多图选择请求码
    private final int REQUEST_SELECT_IMAGES = 2;
    // 多图库选择请求码
    private final int REQUEST_PICK_IMAGES = 3;
    /**
     * File the camera app is asked to write into; kept so onActivityResult can find the photo,
     * because the capture result carries no path.
     */
    private File tempPhotoFile;
    //专门用来保存照相的大图的地址
    private String picDirectory;

    /**
     * The running appeal request; both of its callbacks release and clear it.
     */
    private AppealSubmitter appealTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_transaction_appeal);

        // Order matters: initData uses the views found here, and setListeners attaches to the
        // adapter and dialog that initData creates.
        findViews();
        initData();
        setListeners();
    }

    private void findViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        reasonEdit = (EditText) findViewById(R.id.et_reason);
        imgGridView = (YJBGridView) findViewById(R.id.img_grid_view);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verification_code);
        submitButton = (Button) findViewById(R.id.btn_submit);
        verifyCodeImage = (ImageView) findViewById(R.id.iv_verification_code);
    }

    private void initData() {
        mContext = this;
        // The code is read right after the bitmap is drawn, so verifyCode matches the picture just
        // shown.
        verifyCodeImage.setImageBitmap(VerifyCodeManager.getInstance(TransactionAppealActivity.this).createBitmap());
        verifyCode = VerifyCodeManager.getInstance(TransactionAppealActivity.this).getCode();

        Intent intent = getIntent();
        // Only a non-empty extra replaces the empty default.
        if (!intent.getStringExtra("order_id").equals("")) {
            orderId = intent.getStringExtra("order_id");
        }
        if (!intent.getStringExtra("status").equals("")) {
            orderStatus = intent.getStringExtra("status");
        }

        imagePaths = new ArrayList<>();
        // Starts with only the placeholder, so the grid opens with a single add cell.
        imagePaths.add("");
        imageAdapter = new ShareMomentAdapter(this);
        imageAdapter.setPaths(imagePaths);
        imgGridView.setAdapter(imageAdapter);
        imagePickDialog = new ChoosePhotoWayDialog(this);
        initPicDirectory();
        initLoadingDialog();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_filter_action_close_transaction_activity");
        // Registered here and unregistered in onDestroy; any sender of this action closes the
        // screen.
        registerReceiver(closeReceiver, intentFilter);
    }

    private void setListeners() {
        backView.setOnClickListener(this);
        verifyCodeImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        imageAdapter.setOnItemClickListener(new TimedListener() {
            @Override
            public void onStep(Object object, long position) {
                // The empty string marks the add cell, which opens the camera/gallery choice; a
                // real image opens the viewer at that position.
                if (((String) object).isEmpty()) {
                    imagePickDialog.show();
                } else {
                    // selectedImages aliases imagePaths, so removing the trailing placeholder
                    // changes both; the REQUEST_SELECT_IMAGES branch rebuilds the list and its
                    // placeholder on return.
                    selectedImages = imagePaths;
                    if (imagePaths.get(imagePaths.size() - 1).isEmpty()) {
                        imagePaths.remove(imagePaths.size() - 1);
                    }
                    Intent intent = new Intent(mContext, SelectImagesActivity.class);
                    intent.putExtra("image_list", selectedImages);
                    intent.putExtra("position", (int) position);
                    startActivityForResult(intent, REQUEST_SELECT_IMAGES);
                }
            }
        });

        imagePickDialog.setCameraListener(new ChoosePhotoWayDialog.CameraListener() {
            @Override
            public void onCamera() {
                takePhoto(REQUEST_TAKE_PHOTO);
            }
        });

        imagePickDialog.setAlbumListener(new ChoosePhotoWayDialog.AlbumListener() {
            @Override
            public void onAlbum() {
                // maxSelectable caps the gallery pick so the total stays at nine (with three
                // images held, six more can be chosen); the literal request code 3 equals
                // REQUEST_PICK_IMAGES, so the result lands in that branch.
                Matisse.from(TransactionAppealActivity.this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Zhihu)
                        .countable(true)
                        .maxSelectable(9 - imageCount)
                        .imageEngine(new com.zhihu.matisse.engine.impl.GlideEngine()).forResult(3);
            }
        });
    }



    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
    }

    private void takePhoto(int requestCode) {
        Date date = new Date();
        // Names the file after the current time in milliseconds, so each capture gets a new file
        // in picDirectory.
        String fileName = picDirectory+"/"+date.getTime()+".jpeg";

        tempPhotoFile = new File(fileName);
        // A leftover file of the same name is removed and an empty one is created before the
        // camera writes into it; a failed create is only printed.
        if (tempPhotoFile.exists()) {
            tempPhotoFile.delete();
        }
        try {
            tempPhotoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.fromFile(tempPhotoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full-size photo at this path rather than return a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed results change nothing here.
        if (-1 == resultCode) {
            switch (requestCode) {
                case REQUEST_TAKE_PHOTO:
                    String fileName = tempPhotoFile.getAbsolutePath();
                    //最后通知图库更新
                    Intent intentBC = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBC.setData(Uri.fromFile(new File(fileName)));
                    this.sendBroadcast(intentBC);
                    // Overwrites the placeholder slot with the new photo; imageCount is taken
                    // before a new placeholder is added, so it counts only real images. Example:
                    // [""] becomes [p], imageCount 1, then [p, ""].
                    imagePaths.set(imageCount, fileName);
                    imageCount = imagePaths.size();

                    // At nine real images no placeholder is added, so the add cell disappears.
                    if (imagePaths.size() < 9) {
                        imagePaths.add(imagePaths.size(), "");
                    }
                    imageAdapter.notifyDataSetChanged();
                    if (imagePaths.size() > 1) {
                        hasImages = true;
                    } else {
                        hasImages = false;
                    }
                    break;
                case REQUEST_SELECT_IMAGES:
                    // 从多图选择界面返回时
                    Bundle bundle = data.getExtras();
                    // The viewer returns the full remaining list, so imagePaths is cleared and
                    // rebuilt from it rather than edited.
                    ArrayList<String> list = (ArrayList<String>) bundle.get("images_list");
                    if (imagePaths != null) {
                        imagePaths.clear();
                        imageAdapter.notifyDataSetChanged();
                        if (list != null && list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                imagePaths.add(i, list.get(i));
                            }
                        }
                        imageCount = imagePaths.size();
                        // An empty return leaves only the placeholder; otherwise a placeholder is
                        // appended when there are fewer than nine entries and the last one is not
                        // already empty.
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
                    }
                    break;
                case REQUEST_PICK_IMAGES:
                    // A list holding only the placeholder is replaced outright by the picker's
                    // list; because the object changes, it is handed to the adapter again through
                    // setPaths.
                    if (imagePaths != null && imagePaths.size() == 1 && imagePaths.get(0).isEmpty()) {
                        imagePaths = (ArrayList<String>) Matisse.obtainPathResult(data);
                        Logger.log(TAG, "---images count="+imagePaths.size());

                        imageCount = imagePaths.size();
                        if (imagePaths.size() < 9) {
                            imagePaths.add(imagePaths.size(), "");
                        }
                        imageAdapter.setPaths(imagePaths);
                    } else {
                        ArrayList<String> lists = (ArrayList<String>) Matisse.obtainPathResult(data);
                        Logger.log(TAG, "---images count=" + lists.size());
                        // The first pick overwrites the placeholder at imageCount, and the rest
                        // are inserted after it. Example: [p1, ""] with picks a, b gives [p1, a,
                        // b], imageCount 3, then [p1, a, b, ""].
                        for (int i = 0; i < lists.size(); i++) {
                            if (i == 0) {
                                imagePaths.set(imageCount, lists.get(i));
                            } else {
                                imagePaths.add(imageCount+i, lists.get(i));
                            }
                        }
                        imageCount = imagePaths.size()    ;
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
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 初始化专门用来保存照相的大图的地址
     */
    private void initPicDirectory()
    {
        // Uses external storage when mounted, otherwise the app's private files directory; the
        // folder is created if missing so takePhoto can create files in it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            picDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/YJB/pic_video/";
        }
        else
        {
            picDirectory = getApplicationContext().getFilesDir().getPath()+"/YJB/pic_video/";
        }
        File dir = new File(picDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                // Case-insensitive match against the code drawn on the image; on a mismatch,
                // submit stops here and the password dialog never opens.
                if (!verifyCodeEdit.getText().toString().equalsIgnoreCase(verifyCode)) {
                    Toast.makeText(mContext, "验证码错误，重新输入", Toast.LENGTH_SHORT).show();
                    break;
                }
                final PasswordDialog passwordDialog = new PasswordDialog(mContext);
                passwordDialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                    @Override
                    public void onPasswordEntered(String s) {
                        // The loading dialog is dismissed later by the submit callbacks or by the
                        // upload listeners, not in this method.
                        loadingDialog.show();
                        if (hasImages) {
                            // compressImages runs first on this thread, and its output paths are
                            // uploaded; the password is carried through to submitAppeal once the
                            // URLs come back.
                            uploadImages(compressImages(), s);
                        } else {
                            submitAppeal(s, new ArrayList<String>());
                        }
                        passwordDialog.dismiss();
                    }
                });
                passwordDialog.show();
                break;
            case R.id.iv_verification_code:
                // Tapping the image draws a new code and replaces verifyCode, so the previous code
                // no longer matches.
                verifyCodeImage.setImageBitmap(VerifyCodeManager.getInstance(TransactionAppealActivity.this).createBitmap());
                verifyCode = VerifyCodeManager.getInstance(TransactionAppealActivity.this).getCode();
                break;
        }
    }

    private void submitAppeal(String payPassword, ArrayList<String> imgList) {
        // The reason is read when the request is built, so edits made before an upload finishes
        // are included.
        String desc = reasonEdit.getText().toString();
        // Sends the order id, status, password, image URLs and reason to the api/assure.php path.
        appealTask = new AppealSubmitter(new AppealSubmitCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Both outcomes show the response's message field; the finally block always
                    // hides the loading dialog and releases the task, even when parsing fails.
                    String message = JsonHelper.getString2(result, "message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                    if (appealTask != null) {
                        appealTask.release();
                        appealTask = null;
                    }
                }
            }

            @Override
            public void onError(String error) {
                try {
                    String message = JsonHelper.getString2(error, "message");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                    if (appealTask != null) {
                        appealTask.release();
                        appealTask = null;
                    }
                }
            }
        }, orderId, orderStatus, payPassword, imgList, desc, "api/assure.php");
        appealTask.execute();
    }

    /**
     * 功能：上传图片集
     *
     * @param images
     */
    private void uploadImages(ArrayList<String> images, final String payPassword) {
        // Uploads with the saved user token and the platform tag "Android".
        MultiImageUploader multiImageUploader = new MultiImageUploader(images,
                YjbApplication.getInstance().getSpUtil().getToken(), "Android",
                "https://server.example/api/upload_image.php");
        multiImageUploader.setSuccessListener(new MultiImageUploader.MultiUploadSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    uploadedImages = new ArrayList<>();
                    smallImages = new ArrayList<>();
                    // Expects data.img_list as objects holding img_url and data.small_img_list as
                    // plain strings, read at the same index. A parse error or a shorter small list
                    // throws into the catch, which hides the loading dialog and submits nothing.
                    String dataJsonStr = JsonHelper.getString2(result, "data");
                    String imgListJsonStr = JsonHelper.getString2(dataJsonStr, "img_list");
                    String smallImgListJsonStr = JsonHelper.getString2(dataJsonStr, "small_img_list");
                    JSONArray imgListJsonArr = new JSONArray(imgListJsonStr);
                    JSONArray smallImgListJsonArr = new JSONArray(smallImgListJsonStr);
                    for (int i = 0; i < imgListJsonArr.length(); i++) {
                        JSONObject imgJson = (JSONObject) imgListJsonArr.get(i);
                        String imgUrl = imgJson.getString("img_url");
                        String smallImgUrl = (String) smallImgListJsonArr.get(i);
                        uploadedImages.add(imgUrl);
                        smallImages.add(smallImgUrl);
                    }
                    // Only the full-size URLs go on to the appeal.
                    submitAppeal(payPassword, uploadedImages);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        multiImageUploader.setErrorListener(new MultiImageUploader.MultiUploadErrorListener() {
            @Override
            public void onImagesUploadFailed(String result) {
                try {
                    loadingDialog.dismiss();
                    // Tip choice: a generic text for an empty body, otherwise the body's message
                    // field, otherwise the raw body.
                    if (TextUtils.isEmpty(result)) {
                        showTip("系统出错，图片上传失败");
                    } else {
                        String messageStr = JsonHelper.getString2(result, "message");
                        if (!TextUtils.isEmpty(messageStr)) {
                            showTip(messageStr);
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
        multiImageUploader.startUpload();
    }

    private void showTip(String message) {
        // An empty message shows nothing; otherwise a failure tip appears and is closed after 1000
        // ms by a Handler on the calling thread's looper.
        if (!TextUtils.isEmpty(message)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(message)
                    .create();
            tipDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * 功能：压缩图片集
     *
     * @return compresssedImages
     */
    private ArrayList<String> compressImages() {
        compressedImages = new ArrayList<>();
        // Skips the placeholder and any path whose file no longer exists, so the result holds only
        // real files.
        for (String imagePath : imagePaths) {
            if (imagePath.isEmpty()) {
                Log.e(TAG, "图片地址为空");
                continue;
            }
            File imgFile = new File(imagePath);
            if (!imgFile.isFile()) {
                Log.e(TAG, "图片地址----" + imagePath + "文件已经不存在");
                continue;
            }
            // Compression always runs, bounded to 720 x 1280, JPEG at quality 100, written under
            // the PIC folder of FileUtils.getStoragePath().
            final File compressPic = new ImageCompressor.Builder(this)
                    .setMaxWidth(720.0f)
                    .setMaxHeight(1280.0f)
                    .setQuality(100)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setBitmapConfig(Bitmap.Config.ARGB_8888)
                    .setDestinationDirectoryPath(FileUtils.getStoragePath() + "PIC/")
                    .build()
                    .compressToFile(new File(imagePath));

            // The compressed copy replaces the path only when getSizeIn with argument 2 reports
            // more than 600; smaller originals are uploaded as they are, even though a compressed
            // copy was still written. Example: 850 takes the copy, 400 keeps the original.
            Double size = new Double(FileSizeUtils.getSizeIn(imagePath, 2));
            Double maxSize = new Double("600.0");
            if (size.compareTo(maxSize) > 0) {
                Log.e(TAG, "压缩后的原图地址" + compressPic.getAbsolutePath());
                imagePath = compressPic.getAbsolutePath();
            } else {
                Log.e(TAG, "小于600K，不压缩");
            }

            if (!imagePath.isEmpty()) {
                compressedImages.add(imagePath);
            }
        }
        return compressedImages;
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close action finishes the activity; other actions are ignored.
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(closeReceiver);
    }
}
