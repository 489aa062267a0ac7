/*
 * Collects three identity photos (card-holding, front and back), crops each with the system crop
 * activity, uploads them and submits a real-name authentication request. Tapping a slot stores its
 * number (1 to 3) in photoType and in spUtil, then opens a camera/album popup; the chosen image
 * comes back as request 0, goes to the cropper, and returns as request 1, when the cropped file
 * path is stored on YjbApplication and shown in the slot. Commit uploads the three paths through
 * UploadFilesPresenter, whose success starts SetAuthTask, whose success starts
 * GetAuthInfoPresenter, whose reply opens a dialog that routes on the returned status. Slot flags
 * live in spUtil, so a crop can be restarted from onResume when photoPath has been lost.
 */
package com.syvevel.im.module.certification;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.SetAuthTask;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.view.SetAuthCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.quatenix.share.BitmapLoader;
import com.quatenix.share.ImageItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is passed as `this` to SetAuthTask and GetAuthInfoPresenter, so their replies
 * arrive in onSuccess/onError and onAuthInfoLoaded/onAuthInfoFailed below.
 */
public class RealNamePhoto extends Activity implements SetAuthCallback, GetAuthInfoCallback {
    /** Upload replies go to the upload handlers, apart from the auth replies that share onError. */
    private final UploadView uploadView = new UploadView() {
        @Override
        public void onSuccess(ArrayList<String> imgPath_r) {
            onUploadSuccess(imgPath_r);
        }

        @Override
        public void onError(String error) {
            onUploadFailure(error);
        }
    };

    private static String TAG = "MainTabRealNameThree";
    private ImageView backButton;
    private ImageView takeIdcardView;
    private ImageView idcardFaceView;
    private ImageView idcardBackView;
    /**
     * Holds the current slot (userSelect), the per-slot "has photo" flags and the identity data;
     * onResume and onActivityResult read the slot from here rather than from photoType.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Source image for the save*Thumbnail methods, which recycle it and reset it to null after
     * displaying it.
     */
    private Bitmap bitmap;
    /**
     * Created empty in onCreate; the save*Thumbnail methods act only while its type is 0, and they
     * store the files they write in firstPath, secondPath and thirdPath.
     */
    private MediaInfo authInfo;
    private Button commitButton;
    /**
     * Created on each valid commit and dismissed by the upload, auth and auth-info callbacks;
     * those callbacks only arrive after a commit has created it.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Content of the popup; the slot handlers start its slide-in animation, and every dismiss path
     * in initPopupWindow clears it.
     */
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;

    // 缩略图是否已缩放
    private boolean scaled = false;
    //本界面的父类根视图
    private View rootView;
    //拍摄了哪一张照片，取值为1、2、3
    private int photoType = -1;
    //拍照上传加入下面这四个标志自动裁剪过程需要
    private String authStatus, authMsg, idNo, photoDir, realName, idCard;
    /**
     * Set by onActivityResult when a camera result arrives with no photoPath; onResume consumes it
     * and starts the crop itself.
     */
    private boolean pendingCrop = false;
    /**
     * Picks the crop source in onActivityResult: the file at photoPath when true, the returned
     * content Uri when false.
     */
    private boolean fromCamera = true;
    /**
     * photoPath is PHOTO<n>.png and cutPath is CUT<n>.png under photoDir, n being the slot; slot 2
     * gives PHOTO2.png and CUT2.png. onResume reloads the CUT names.
     */
    private String cutPath, photoPath;
    private static final String realNameDir = Environment.getExternalStorageDirectory() + "/YJB/real_name";
    /**
     * Result dialog built in onAuthInfoLoaded; its button handler dismisses it before finishing
     * the activity.
     */
    private Dialog dialog;
    private Button dialogButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if content has
        // already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The inflated root is kept because the popup is anchored to it with showAtLocation.
        rootView = getLayoutInflater().inflate(R.layout.main_tab_realname_three, null);
        setContentView(rootView);

        backButton = (ImageView) findViewById(R.id.main_tab_realname_three_back);
        takeIdcardView = (ImageView) findViewById(R.id.main_tab_realname_take_idcard);
        idcardFaceView = (ImageView) findViewById(R.id.main_tab_realname_idcard_face);
        idcardBackView = (ImageView) findViewById(R.id.main_tab_realname_idcard_back);
        commitButton = (Button) findViewById(R.id.main_tab_realname_commit);

        spUtil = YjbApplication.getInstance().getSpUtil();
        // 如果从拍照上传点击修改回来，重置用户拍照标志位
        if (YjbApplication.isFromRealNameEditInfo) {
            // Returning from the edit screen clears all three slot flags and stored paths, so
            // commit asks for every photo again and onResume reloads no old CUT files.
            YjbApplication.isFromRealNameEditInfo = false;
            spUtil.setSelect1(false);
            spUtil.setSelect2(false);
            spUtil.setSelect3(false);
            // 重置拍照上传
            YjbApplication.getInstance().imageTake = null;
            YjbApplication.getInstance().imageFacePath = null;
            YjbApplication.getInstance().imageBackPath = null;

        }
        authInfo = new MediaInfo();

        // Must run before any slot listener can fire, since the listeners use popupLayout and
        // popupWindow.
        initPopupWindow();

        Intent intent = getIntent();
        // The identity number and name come from the caller's extras, and onUploadSuccess passes
        // them unchanged to SetAuthTask.
        idCard = intent.getStringExtra("idfication");
        Logger.log(TAG, "idfication=" + idCard);
        realName = intent.getStringExtra("real_name");
        Logger.log(TAG, "real_name=" + realName);
        spUtil.setRealName(realName);
        spUtil.setIdNo(idCard);

        // Sets photoDir, onto which every PHOTO and CUT path is concatenated, so it must run
        // before any photo is taken.
        ensurePhotoDir();


        /**
         * 返回
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back by starting the edit screen anew and finishing this one, instead of
                // returning to an existing instance.
                Intent intent = new Intent(RealNamePhoto.this, RealNameEditInfo.class);
                RealNamePhoto.this.startActivity(intent);
                RealNamePhoto.this.finish();
            }
        });

        /**
         * 拍照上传
         */
        takeIdcardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photoType and the stored userSelect are set to the same slot number; later steps
                // read whichever copy is still valid, so they must agree.
                photoType = 1;
                spUtil.setUserSelect(1);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(RealNamePhoto.this,
                        R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });
        idcardFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the first slot, for slot 2.
                photoType = 2;
                spUtil.setUserSelect(2);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(RealNamePhoto.this,
                        R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });

        idcardBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow again, for slot 3.
                photoType = 3;
                spUtil.setUserSelect(3);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(RealNamePhoto.this,
                        R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        });

        /**
         * 提交修改信息
         */
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception in this handler is swallowed, so a failure here shows no message
                // and starts no upload.
                try {
                    ImageItem takePho = new ImageItem();
                    takePho.setImagePath(YjbApplication.getInstance().imageTake);
                    // Each click appends three more items to the shared BitmapLoader.imageItems
                    // list, before validation and whether or not an upload follows; the list built
                    // below is the one uploaded.
                    BitmapLoader.imageItems.add(takePho);
                    ImageItem facePho = new ImageItem();
                    facePho.setImagePath(YjbApplication.getInstance().imageFacePath);
                    BitmapLoader.imageItems.add(facePho);
                    ImageItem backPho = new ImageItem();
                    backPho.setImagePath(YjbApplication.getInstance().imageBackPath);
                    BitmapLoader.imageItems.add(backPho);
                    Logger.log(TAG, "Bimp.tempSelectBitmap.get(i).imagePath=" + BitmapLoader.imageItems.size());

                    // Filled in the fixed order card-holding, front, back; onUploadSuccess maps
                    // the returned indices 0 to 2 by this order.
                    ArrayList<String> imageItems = new ArrayList<String>();

                    Logger.log(TAG, "持卡=" + YjbApplication.getInstance().imageTake);
                    Logger.log(TAG, "正面=" + YjbApplication.getInstance().imageFacePath);
                    Logger.log(TAG, "反面=" + YjbApplication.getInstance().imageBackPath);

                    // Checks run in slot order and only the first missing photo is reported; with
                    // only the back photo set, the toast asks for the card-holding photo.
                    if (TextUtils.isEmpty(YjbApplication.getInstance().imageTake)) {
                        Toast.makeText(RealNamePhoto.this, getResources().getString(R.string.take_photo_id),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(YjbApplication.getInstance().imageFacePath)) {
                        Toast.makeText(RealNamePhoto.this, getResources().getString(R.string.face_photo),
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(YjbApplication.getInstance().imageBackPath)) {
                        Toast.makeText(RealNamePhoto.this, getResources().getString(R.string.back_photo),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        imageItems.add(YjbApplication.getInstance().imageTake);
                        imageItems.add(YjbApplication.getInstance().imageFacePath);
                        imageItems.add(YjbApplication.getInstance().imageBackPath);

                        loadingDialog = new LoadingDialog2(RealNamePhoto.this);
                        loadingDialog.setMessage("数据提交中,请稍后...");
                        // Not cancelable, so the user cannot dismiss it during the upload; only
                        // the callbacks dismiss it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();

                        // Replies come back through uploadView, not through the activity's own
                        // onSuccess/onError.
                        new UploadFilesPresenter(uploadView, null, imageItems, spUtil.getUserId(), "Android", "https://files.example/api/file.php").uploadFiles();
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * 从裁剪回来,从新选回的图像更新到界面上去
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so a pendingCrop set there is picked up here on
        // the same return.
        if (pendingCrop) {
            pendingCrop = false;
            // Paths are rebuilt from the stored userSelect because photoType is -1 on a newly
            // created instance; slot 3 gives PHOTO3.png and CUT3.png.
            photoPath = photoDir + "PHOTO" + spUtil.getUserSelect() + ".png";
            cutPath = photoDir + "CUT" + spUtil.getUserSelect() + ".png";
            // Same crop settings as onActivityResult, so the result again arrives as request 1.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPath)));

            startActivityForResult(intent, 1);
            // startActivityForResult returns at once, so this runs before the crop ends: it
            // reloads the other two slots from their CUT files, which a new instance would show
            // empty, and skips the slot being cropped because its CUT file is about to be
            // replaced.
            if (spUtil.getUserSelect() != 1 && spUtil.isSelect1() == true) {
                Bitmap photo = decodeSampledBitmap(photoDir + "CUT1.png");
                YjbApplication.getInstance().imageTake = photoDir + "CUT1.png";
                takeIdcardView.setImageBitmap(photo);

            }
            if (spUtil.getUserSelect() != 2 && spUtil.isSelect2() == true) {
                Bitmap photo = decodeSampledBitmap(photoDir + "CUT2.png");
                YjbApplication.getInstance().imageFacePath = photoDir + "CUT2.png";
                idcardFaceView.setImageBitmap(photo);

            }
            if (spUtil.getUserSelect() != 3 && spUtil.isSelect3() == true) {
                Bitmap photo = decodeSampledBitmap(photoDir + "CUT3.png");
                YjbApplication.getInstance().imageBackPath = photoDir + "CUT3.png";
                idcardBackView.setImageBitmap(photo);

            }
        }
    }

    /**
     * 初始化PopupWindow：
     * 内容是拍照和从图库获取
     */
    private void initPopupWindow() {
        // The popup fills the width at the bottom of rootView; being focusable and
        // outside-touchable with a non-null background lets it close on outside taps and Back.
        popupWindow = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        camera.setText(getResources().getString(R.string.take_photo));
        photo.setText(getResources().getString(R.string.album));
        // Tapping the popup's parent layout closes it, just as cancel does.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name uses the photoType set by the slot click that opened the popup;
                // slot 1 writes PHOTO1.png, which the crop then reads.
                fromCamera = true;
                photoPath = photoDir + "PHOTO" + photoType + ".png";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the camera writes the full image to photoPath, which is why
                // the crop step reads that file instead of the result Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
                startActivityForResult(intent, 0);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album picks share request code 0; fromCamera=false makes onActivityResult crop
                // the returned Uri instead of photoPath.
                fromCamera = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 0);

                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    /**
     * 处理从相机获取的图片到裁剪之间的回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the slot as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 0 is the capture or pick; request 1 is the crop.
                case 0:
                    // The slot's "has photo" flag is set as soon as a source image arrives, before
                    // cropping, and onResume uses it to reload that slot's CUT file.
                    if (spUtil.getUserSelect() == 1) {
                        spUtil.setSelect1(true);
                    } else if (spUtil.getUserSelect() == 2) {
                        spUtil.setSelect2(true);
                    } else if (spUtil.getUserSelect() == 3) {
                        spUtil.setSelect3(true);
                    }
                    // cutPath uses photoType while the flag above uses the stored userSelect; the
                    // slot handlers set both to the same number.
                    cutPath = photoDir + "CUT" + photoType + ".png";
                    // 裁剪
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    if (fromCamera == true) {
                        // 拍照路径丢失时，推迟到onResume中再裁剪
                        if (photoPath == null) {
                            // photoPath is null when this instance never ran the camera button
                            // handler, as on an instance created anew while the camera was open;
                            // onResume then rebuilds both paths from userSelect and replaces the
                            // cutPath computed above.
                            pendingCrop = true;
                            break;
                        }
                        intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
                    } else {
                        // For album picks, data is the ACTION_PICK result and its content Uri is
                        // cropped directly.
                        intent.setDataAndType(data.getData(), "image/*");
                    }
                    intent.putExtra("scale", true); // 是否保留比例
                    intent.putExtra("return-data", false); // 是否直接返回bitmap
                    intent.putExtra("noFaceDetection", true); // 是否取消人脸识别
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    // The crop writes to cutPath, e.g. CUT2.png for slot 2, which request 1 then
                    // decodes.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPath)));
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                    // The slot is read from the stored userSelect, so the right view is updated
                    // even on an instance where photoType was reset.
                    photoType = spUtil.getUserSelect();
                    // If cutPath holds no readable image the decode returns null and the view is
                    // cleared, but the path is still stored.
                    Bitmap photo = decodeSampledBitmap(cutPath); // 裁剪后的图片文件路径
                    if (photoType == 1) {
                        YjbApplication.getInstance().imageTake = cutPath;
                        takeIdcardView.setImageBitmap(photo);
                    } else if (photoType == 2) {
                        YjbApplication.getInstance().imageFacePath = cutPath;
                        idcardFaceView.setImageBitmap(photo);
                    } else if (photoType == 3) {
                        YjbApplication.getInstance().imageBackPath = cutPath;
                        idcardBackView.setImageBitmap(photo);
                    }
                    break;
            }
        }
    }


    /**
     * 对裁剪后的图片压缩，达到比较好的效果
     * @param path
     */
    public Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the width and height into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        int scale = 1;
        // measure(0, 0) uses unspecified specs, so this is the first slot's content size, used as
        // the target for all three slots; both values must be non-zero because they are divisors
        // below.
        takeIdcardView.measure(0, 0);
        int ivWidth = takeIdcardView.getMeasuredWidth();
        int ivHeight = takeIdcardView.getMeasuredHeight();
        Log.e(TAG, "imageWidth" + imageWidth + "   imageHeight" + imageHeight + "   ivWidth" +
                ivWidth + "  ivHeight" + ivHeight);
        // The larger integer ratio is used only when it exceeds 1. For a 1200x900 image into
        // 400x200: widthScale 3, heightScale 4, scale 4. For 500x150 into 400x200: ratios 1 and 0,
        // so scale stays 1.
        if (imageWidth > ivWidth || imageHeight > ivHeight) {
            int widthScale = imageWidth / ivWidth;
            int heightScale = imageHeight / ivHeight;
            if (widthScale >= heightScale && widthScale > 1) {
                scale = widthScale;
            } else if (widthScale < heightScale && heightScale > 1) {
                scale = heightScale;
            }
        }

        // BitmapFactory rounds inSampleSize down to a power of two, so scale 3 decodes at 1/2 per
        // side and scale 10 at 1/8.
        options.inSampleSize = scale;
        Log.e(TAG, "scale:" + scale);
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels with the same options and returns null for a missing or
        // undecodable file; the bounds pass then leaves outWidth at -1, so scale stayed 1.
        Bitmap test = BitmapFactory.decodeFile(path, options);

        return test;
    }

    /**
     * 保存拍照图片的缩略图
     */
    private void saveTakeThumbnail() {
        // Writes the bitmap field to a new file in photoDir named by the current time in
        // milliseconds, records that path in authInfo.firstPath, then shows a copy no wider than
        // the screen in the first slot; any exception is only logged.
        try {
            Bitmap bm = null;
            // mkdir creates just the last level; ensurePhotoDir has already created photoDir and
            // its parents with mkdirs.
            File file = new File(photoDir);
            if (!file.exists()) {
                file.mkdir();
            }

            if (authInfo.type == 0) {
                // 缩略图绝对路径
                Date date = new Date();
                File thumbnailPath = new File(photoDir + date.getTime() + ".png");

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumbnailPath));
                try {
                    // JPEG data at quality 100 goes into a file ending in .png; the finally block
                    // closes the stream even if compress throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }

                Logger.log(TAG, "原图片地址--->" + thumbnailPath.getAbsolutePath());
                authInfo.firstPath = thumbnailPath.getAbsolutePath();

                // 压缩缩略图大小(如果超过屏幕大小，需要压缩)
                DisplayMetrics displayMetrics = new DisplayMetrics();
                RealNamePhoto.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Scale is bitmap width over screen width: 2160 px on a 1080 px screen gives 2.0,
                // so the copy is 1080 px wide with its height halved. At or below screen width,
                // scale is at most 1 and the original bitmap is shown.
                float scale = bitmap.getWidth() / (float) displayMetrics.widthPixels;
                if (scale > 1) {
                    bm = scaleBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale);
                    bitmap.recycle();
                    // scaled tells the display step which bitmap to show, and is reset there so
                    // the next call starts from false.
                    scaled = true;
                }

                takeIdcardView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                takeIdcardView.setPadding(2, 0, 0, 5);
                if (scaled) {
                    takeIdcardView.setImageBitmap(bm);
                    scaled = false;
                } else {
                    takeIdcardView.setImageBitmap(bitmap);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "保存缩略图异常--->" + e.toString());
        }
    }

    /**
     * 保存拍照图片的缩略图
     */
    private void saveFaceThumbnail() {
        // Same steps as saveTakeThumbnail, storing the path in authInfo.secondPath and showing the
        // result in the front slot.
        try {
            Bitmap bm = null;
            File file = new File(photoDir);
            if (!file.exists()) {
                file.mkdir();
            }

            if (authInfo.type == 0) {
                // 缩略图绝对路径
                Date date = new Date();
                File thumbnailPath = new File(photoDir + date.getTime() + ".png");

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumbnailPath));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }

                Logger.log(TAG, "原图片地址--->" + thumbnailPath.getAbsolutePath());
                authInfo.secondPath = thumbnailPath.getAbsolutePath();

                // 压缩缩略图大小(如果超过屏幕大小，需要压缩)
                DisplayMetrics displayMetrics = new DisplayMetrics();
                RealNamePhoto.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                // Same width-to-screen ratio; a 1620 px bitmap on a 1080 px screen gives 1.5, so
                // the copy is 1080 px wide.
                float scale = bitmap.getWidth() / (float) displayMetrics.widthPixels;
                if (scale > 1) {
                    bm = scaleBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale);
                    bitmap.recycle();
                    scaled = true;
                }

                idcardFaceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                idcardFaceView.setPadding(2, 0, 0, 5);
                if (scaled) {
                    idcardFaceView.setImageBitmap(bm);
                    scaled = false;
                } else {
                    idcardFaceView.setImageBitmap(bitmap);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "保存缩略图异常--->" + e.toString());
        }
    }


    /**
     * 保存拍照图片的缩略图
     */
    private void saveBackThumbnail() {
        // Same steps again, storing the path in authInfo.thirdPath and showing the result in the
        // back slot.
        try {
            Bitmap bm = null;
            File file = new File(photoDir);
            if (!file.exists()) {
                file.mkdir();
            }

            if (authInfo.type == 0) {
                // 缩略图绝对路径
                Date date = new Date();
                File thumbnailPath = new File(photoDir + date.getTime() + ".png");

                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(thumbnailPath));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }

                Logger.log(TAG, "原图片地址--->" + thumbnailPath.getAbsolutePath());
                authInfo.thirdPath = thumbnailPath.getAbsolutePath();

                // 压缩缩略图大小(如果超过屏幕大小，需要压缩)
                DisplayMetrics displayMetrics = new DisplayMetrics();
                RealNamePhoto.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                float scale = bitmap.getWidth() / (float) displayMetrics.widthPixels;
                if (scale > 1) {
                    bm = scaleBitmap(bitmap, bitmap.getWidth() / scale, bitmap.getHeight() / scale);
                    bitmap.recycle();
                    scaled = true;
                }

                idcardBackView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                idcardBackView.setPadding(2, 0, 0, 5);
                if (scaled) {
                    idcardBackView.setImageBitmap(bm);
                    scaled = false;
                } else {
                    idcardBackView.setImageBitmap(bitmap);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "保存缩略图异常--->" + e.toString());
        }
    }

    //存储图片的路径
    private void ensurePhotoDir() {
        // Uses the app's external files directory when storage is mounted, else internal files.
        // Either way photoDir ends in "/", which callers rely on when they append names such as
        // CUT1.png.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            photoDir = getExternalFilesDir(null).getAbsolutePath() + "/YJB/pic_video/";
        } else {
            photoDir = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File dir = new File(photoDir);
        if (!dir.exists()) {
            // mkdirs also creates missing parents; its result is not checked.
            dir.mkdirs();
        }
    }

    /**
     * 图片缩放
     *
     * @param bmp    原图片bitMap
     * @param zWidth 需要缩放到的宽
     * @param zHigh  需要缩放到的高
     * @return
     */
    public Bitmap scaleBitmap(Bitmap bmp, float zWidth, float zHigh) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // Turns target sizes into per-axis factors; 2160x1440 to 1080x720 gives 0.5 and 0.5. The
        // axes scale independently, so unequal factors change the aspect ratio, and filter=true
        // smooths the result.
        float scaleW = zWidth / (float) bmpWidth;
        float scaleH = zHigh / (float) bmpHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth,
                bmpHeight, matrix, true);
        return resizedBitmap;
    }

    /**
     * 授权
     * @param result
     */
    @Override
    public void onSuccess(String result) {
        // Success reply of SetAuthTask; the loading dialog is dismissed here, outside the try,
        // even though the next request starts at once.
        loadingDialog.dismiss();
        try{
            Logger.log(TAG, "showSetAuthInfoSuccess message=" + JsonHelper.getString2(result, "message"));
            // With this activity as callback, the status reply arrives in onAuthInfoLoaded or
            // onAuthInfoFailed.
            new GetAuthInfoPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(),
                    "Android", "api/user.php").execute();
        }catch(Exception e){
        }
    }

    @Override
    public void onError(String result) {
        try{
            // Toasts the message field of the failure JSON; any exception here is swallowed.
            loadingDialog.dismiss();
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
        }catch(Exception e){
        }
    }

    @Override
    public void onAuthInfoLoaded(String result) {
        try{
            loadingDialog.dismiss();
            Logger.log(TAG, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(result, "message"));

            // status, auth_msg and id_no come from the nested data object and are kept in fields
            // because the dialog button reads them later.
            authStatus = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "status");
            Logger.log(TAG, "status=" + authStatus);
            authMsg = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "auth_msg");
            Logger.log(TAG, "auth_msg=" + authMsg);
            idNo = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "id_no");

            // The button acts only when id_no is non-empty and status is "2", "3" or "4", opening
            // RealnameReviewingAc, RealnamePassedAc or RealnameRerunAc and finishing; any other
            // status leaves the dialog open.
            View v = getLayoutInflater().inflate(R.layout.realname_dialog, null);
            dialogButton = (Button) v.findViewById(R.id.realname_dialog_sub);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 证件号不为空，弹出审核中等界面
                    if (!TextUtils.isEmpty(idNo)) {
                        if ("2".equals(authStatus)) {
                            Intent intent = new Intent(RealNamePhoto.this, RealnameReviewingAc.class);
                            startActivity(intent);
                            dialog.dismiss();
                            RealNamePhoto.this.finish();
                        }

                        if ("3".equals(authStatus)) {
                            Intent intent = new Intent(RealNamePhoto.this, RealnamePassedAc.class);
                            startActivity(intent);
                            dialog.dismiss();
                            RealNamePhoto.this.finish();
                        }

                        if ("4".equals(authStatus)) {
                            Intent intent = new Intent(RealNamePhoto.this, RealnameRerunAc.class);
                            // Only RealnameRerunAc receives the server's auth_msg.
                            intent.putExtra("auth_msg", authMsg);
                            startActivity(intent);
                            dialog.dismiss();
                            RealNamePhoto.this.finish();
                        }
                    }
                }
            });

            // show is called before setContentView and the window changes; the window gets a
            // transparent background and is centred.
            dialog = new Dialog(RealNamePhoto.this);
            dialog.show();

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            dialog.setContentView(v);

        }catch(Exception e){
            // Any failure while parsing the reply or building the dialog is logged and reported
            // with a generic toast.
            Logger.log(TAG, "showGetAuthInfo error--->" + e.toString());
            Toast.makeText(this, "获取认证信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthInfoFailed(String result) {
        try{
            // Same handling as onError: dismiss the dialog and toast the reply's message field.
            loadingDialog.dismiss();
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();

        }catch(Exception e){
        }
    }

    
    public void onUploadSuccess(ArrayList<String> imgs) {
        try{
            // Upload reply forwarded by uploadView; the dialog is dismissed before SetAuthTask
            // starts, so that request runs with no dialog on screen.
            loadingDialog.dismiss();

            Logger.log(TAG, JsonHelper.getString2(imgs.toString(), "message"));
            new SetAuthTask(RealNamePhoto.this, spUtil.getUserIdentifier(), idCard, realName, "http://" + imgs.get(1), "http://" + imgs.get(2), "http://"+imgs.get(0), spUtil.getUserId(),
                    "Android", "api/user.php").execute();
        }catch(Exception e){
            Logger.log(TAG, "upload success handling error--->" + e.toString());
            Toast.makeText(this, "提交失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    
    public void onUploadFailure(String failureMsg) {
        try{
            loadingDialog.dismiss();
            String message = JsonHelper.getString2(failureMsg, "message");
            Logger.log(TAG, message);
            // A missing or empty message field falls back to the request_fail string.
            Toast.makeText(this, TextUtils.isEmpty(message) ? getResources().getString(R.string.request_fail) : message, Toast.LENGTH_SHORT).show();

        }catch(Exception e){
        }
    }
}
