/*
 * Runs the photo step of real-name verification, where the user fills three slots (1 hand-held ID
 * card, 2 front, 3 back) from the camera or the gallery and crops each image before it is shown.
 * Tapping a slot stores the slot number in photoIndex and in SharePreferenceUtil, then opens a
 * bottom popup whose buttons start request 0. Its result starts the system crop as request 1,
 * whose result marks the slot selected and stores the crop path on YjbApplication. onResume and
 * submit read back those application-wide paths and the select flags, and submit forwards the
 * three paths with the name and ID number to RealnameAc.
 */
package com.syvevel.im.module.certification.realname;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.quatenix.share.ImageItem;
import com.quatenix.share.SelectedImages;

import java.io.File;

/**
 * 实名认证
 */
public class RealnameIDCardAc extends Activity implements View.OnClickListener {

    /**
     * takeView, faceView and backView show slots 1, 2 and 3; takeView's measured size also sets
     * the decode target for every slot in decodeSampledBitmap.
     */
    private ImageView returnView, takeView, faceView, backView;
    private Button submitButton;
    private View rootView;
    private String tag = RealnameIDCardAc.class.getSimpleName();
    /**
     * Slot 1 to 3 of the last tapped view; it stays -1 until a tap, because it is not saved with
     * the instance state.
     */
    private int photoIndex = -1;
    /**
     * Ends in a slash, so photo and crop file names are appended directly, e.g. picDir +
     * "CUT2.png".
     */
    private String picDir;
    /**
     * Camera output PHOTOn.png for slot n; null when a camera result reaches a fresh instance,
     * which is the signal to defer the crop.
     */
    private String photoPath;
    private String cropPath;
    private SharePreferenceUtil spUtil;
    /**
     * Set by request 0 when photoPath is null, so the next onResume starts the crop instead.
     */
    private boolean needCrop = false;
    /**
     * Tells request 0 whether to crop the camera file or the gallery Uri, which is why it is saved
     * and restored across recreation.
     */
    private boolean fromCamera = true;
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;
    /**
     * Taken from the starting Intent and only passed on by submit.
     */
    private String realName, idNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // rootView is kept as the anchor that showAtLocation needs for the popup.
        rootView = getLayoutInflater().inflate(R.layout.layout_realname_idcard, null);
        setContentView(rootView);

        initViews();
        // Only fromCamera is restored; photoPath and photoIndex start fresh, which the crop code
        // works around through preferences.
        if (savedInstanceState != null) {
            fromCamera = savedInstanceState.getBoolean("fromCamera", true);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromCamera", fromCamera);
    }

    private void initViews() {
        returnView = (ImageView) findViewById(R.id.realname_china_return);
        takeView = (ImageView) findViewById(R.id.realname_china_take);
        faceView = (ImageView) findViewById(R.id.realname_china_face);
        backView = (ImageView) findViewById(R.id.realname_china_back);
        submitButton = (Button) findViewById(R.id.realname_china_sub);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // The flag is cleared at once, so only that one entry empties the three select flags and
        // stored paths and the slots start blank.
        if (YjbApplication.isFromRealNameEditInfo) {
            YjbApplication.isFromRealNameEditInfo = false;
            spUtil.setSelect1(false);
            spUtil.setSelect2(false);
            spUtil.setSelect3(false);
            YjbApplication.getInstance().imageTake = null;
            YjbApplication.getInstance().imageFacePath = null;
            YjbApplication.getInstance().imageBackPath = null;
        }

        Intent intent = getIntent();
        realName = intent.getStringExtra("real_name");
        idNo = intent.getStringExtra("id_no");

        // Both must run before any tap, since onClick shows popupWindow and the camera button
        // builds paths from picDir.
        initPopupWindow();
        initPicDir();

        returnView.setOnClickListener(this);
        takeView.setOnClickListener(this);
        faceView.setOnClickListener(this);
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.realname_china_return:
                finish();
                break;
            case R.id.realname_china_take://手持身份证
                // Preferences keep the slot through a recreation, so onActivityResult and onResume
                // read it from there, not from photoIndex.
                photoIndex = 1;
                spUtil.setUserSelect(1);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.realname_china_face://身份证正面
                photoIndex = 2;
                spUtil.setUserSelect(2);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.realname_china_back://身份证反面
                photoIndex = 3;
                spUtil.setUserSelect(3);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.realname_china_sub:
                submit();
                break;
            default:
                break;
        }

    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(this);
        View indexView = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) indexView.findViewById(R.id.ll_popup);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(indexView);
        final RelativeLayout parent = (RelativeLayout) indexView.findViewById(R.id.parent);
        Button bt1 = (Button) indexView
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) indexView
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) indexView
                .findViewById(R.id.item_popupwindows_cancel);
        bt1.setText(getResources().getString(R.string.take_photo));
        bt2.setText(getResources().getString(R.string.album));
        // parent is the popup's outer layout; tapping it outside the button panel dismisses the
        // popup and stops the slide-in animation.
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        //拍照
        bt1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCamera = true;
                // For example, photoIndex 2 gives picDir + "PHOTO2.png"; the camera writes its
                // full-size image there through EXTRA_OUTPUT, so the result Intent's data is not
                // read.
                photoPath = picDir + "PHOTO" + photoIndex + ".png";
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
                // Camera and gallery share request code 0, and fromCamera tells them apart when
                // the result arrives.
                startActivityForResult(getImageByCamera, 0);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        //选择照片
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fromCamera = false;
                // The picked image comes back as a Uri in the result's data and is cropped
                // straight from that Uri.
                Intent getImage = new Intent(Intent.ACTION_PICK);
                getImage.setType("image/*");
                startActivityForResult(getImage, 0);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a camera result came with photoPath null; both paths are rebuilt from
        // the saved slot, e.g. slot 3 gives PHOTO3.png and CUT3.png.
        if (needCrop) {
            needCrop = false;
            photoPath = picDir + "PHOTO" + spUtil.getUserSelect() + ".png";
            cropPath = picDir + "CUT" + spUtil.getUserSelect() + ".png";
			/* 裁剪 */
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
            startActivityForResult(intent, 1);
            // The layout was inflated anew, so each other slot already marked selected is redrawn
            // from its CUTn.png and its path put back on YjbApplication; the tapped slot is
            // skipped because its crop is still pending.
            if (spUtil.getUserSelect() != 1) {
                if (spUtil.isSelect1()) {
                    Bitmap bitmap = decodeSampledBitmap(picDir + "CUT1" + ".png");
                    YjbApplication.getInstance().imageTake = picDir + "CUT1" + ".png";
                    takeView.setImageBitmap(bitmap);
                }
            }
            if (spUtil.getUserSelect() != 2) {
                if (spUtil.isSelect2()) {
                    Bitmap bitmap = decodeSampledBitmap(picDir + "CUT2" + ".png");
                    YjbApplication.getInstance().imageFacePath = picDir + "CUT2" + ".png";
                    faceView.setImageBitmap(bitmap);
                }
            }
            if (spUtil.getUserSelect() != 3) {
                if (spUtil.isSelect3()) {
                    Bitmap bitmap = decodeSampledBitmap(picDir + "CUT3" + ".png");
                    YjbApplication.getInstance().imageBackPath = picDir + "CUT3" + ".png";
                    backView.setImageBitmap(bitmap);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals Activity.RESULT_OK; a cancelled camera, picker or crop leaves every field and
        // view unchanged.
        if (resultCode == -1)
            switch (requestCode) {
                case 0:
                    // Crops always go to CUTn.png for the tapped slot, so retaking a slot
                    // overwrites its earlier crop. The slot is read from spUtil, which request 1
                    // reads too, since photoIndex is -1 in a recreated activity.
                    cropPath = picDir + "CUT" + spUtil.getUserSelect() + ".png";
					/* 裁剪 */
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    if (fromCamera) {
                        if (photoPath == null) {//拍照路径为空时在onResume()中裁剪
                            needCrop = true;
                            break;
                        }
                        // The crop reads the file the camera wrote to photoPath.
                        intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
                    } else {
                        Uri uri = data.getData();
                        intent.setDataAndType(uri, "image/*");
                    }
                    intent.putExtra("scale", true);
                    // With return-data false and EXTRA_OUTPUT set, the crop writes its image to
                    // cropPath and does not return a bitmap inside the Intent.
                    intent.putExtra("return-data", false);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                    // Slot from preferences, e.g. 2 gives CUT2.png, which sets select2,
                    // imageFacePath and faceView; any other value decodes but changes nothing.
                    photoIndex = spUtil.getUserSelect();
                    cropPath = picDir + "CUT" + photoIndex + ".png";
                    Bitmap bitmap = decodeSampledBitmap(cropPath);
                    // The slot is marked selected only once its crop has come back.
                    if (photoIndex == 1) {
                        spUtil.setSelect1(true);
                        YjbApplication.getInstance().imageTake = cropPath;
                        takeView.setImageBitmap(bitmap);

                    } else if (photoIndex == 2) {
                        spUtil.setSelect2(true);
                        YjbApplication.getInstance().imageFacePath = cropPath;
                        faceView.setImageBitmap(bitmap);

                    } else if (photoIndex == 3) {
                        spUtil.setSelect3(true);
                        YjbApplication.getInstance().imageBackPath = cropPath;
                        backView.setImageBitmap(bitmap);

                    }
                    break;
                default:
                    break;
            }
    }

    /**
     * 按指定的大小读取图片
     */
    public Bitmap decodeSampledBitmap(String path) {
        Bitmap bm = null;
        // 先获取原大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds true this pass only fills outWidth and outHeight and returns no
        // bitmap.
        options.inJustDecodeBounds = true;//直接读取大小信息
        BitmapFactory.decodeFile(path, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // measure(0, 0) passes UNSPECIFIED for both sides, so takeView reports its own wanted size
        // from its layout parameters and content.
        takeView.measure(0, 0);
        int ivWidth = takeView.getMeasuredWidth();
        int ivHeight = takeView.getMeasuredHeight();

        Logger.log(tag, "imageWidth=" + imageWidth + "imageHeight=" + imageHeight
                + "ivWidth=" + ivWidth + "ivHeight=" + ivHeight);
        // Worked case: a 3000x2000 image into a 300x200 view gives 10 and 10, so scale 10;
        // 1000x4000 into 300x300 gives 3 and 13, so 13. Integer division rounds down, so a
        // 500-wide image for a 300-wide view gives 1 and loads at full size.
        int scale = 1;
        if (imageWidth > ivWidth || imageHeight > ivHeight) {
            int widthScale = imageWidth / ivWidth;
            int heightScale = imageHeight / ivHeight;
            if (widthScale >= heightScale && widthScale > 1) {
                scale = widthScale;
            } else if (widthScale < heightScale && heightScale > 1) {
                scale = heightScale;
            } else {
                scale = 1;
            }
        }
        // The decoder rounds inSampleSize down to a power of two, so 10 decodes at one eighth of
        // each side.
        options.inSampleSize = scale;
        Logger.log(tag, "scale:" + scale);
        options.inJustDecodeBounds = false;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that null is
        // passed on to setImageBitmap.
        bm = BitmapFactory.decodeFile(path, options);
        return bm;
    }

    private void initPicDir() {
        String sdStatus = Environment.getExternalStorageState();
        // With external storage mounted the app's external files directory is used, otherwise its
        // internal files directory; both get the same YJB/pic_video/ subpath.
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            picDir = getExternalFilesDir(null)
                    .getAbsolutePath() + "/YJB/pic_video/";
        } else {
            picDir = this.getApplicationContext().getFilesDir()
                    .getPath()
                    + "/YJB/pic_video/";
        }
        File pic_video_path = new File(picDir);
        if (!pic_video_path.exists()) {
            pic_video_path.mkdirs();
        }
    }

    private void submit() {
        try {
            // Items go into SelectedImages.imageItems in slot order: hand-held, front, back.
            ImageItem imageItem = new ImageItem();
            imageItem.setImagePath(YjbApplication.getInstance().imageTake);
            SelectedImages.imageItems.add(imageItem);
            ImageItem imageItem1 = new ImageItem();
            imageItem1.setImagePath(YjbApplication.getInstance().imageFacePath);
            SelectedImages.imageItems.add(imageItem1);
            ImageItem imageItem2 = new ImageItem();
            imageItem2.setImagePath(YjbApplication.getInstance().imageBackPath);
            SelectedImages.imageItems.add(imageItem2);
            Logger.log(tag, "Bimp.tempSelectBitmap.get(i).imagePath="
                    + SelectedImages.imageItems.size());
            Logger.log(tag, "持卡="
                    + YjbApplication.getInstance().imageTake);
            Logger.log(tag, "正面="
                    + YjbApplication.getInstance().imageFacePath);
            Logger.log(tag, "反面="
                    + YjbApplication.getInstance().imageBackPath);
            // Checked in slot order, so only the first empty path is reported, and nothing is
            // started until all three are set.
            if (TextUtils.isEmpty(YjbApplication.getInstance().imageTake)) {
                Toast.makeText(this, getResources().getString(R.string.take_photo_id), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(YjbApplication.getInstance().imageFacePath)) {
                Toast.makeText(this, getResources().getString(R.string.face_photo), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(YjbApplication.getInstance().imageBackPath)) {
                Toast.makeText(this, getResources().getString(R.string.back_photo), Toast.LENGTH_SHORT).show();
                return;
            }
            submitButton.setBackgroundResource(R.drawable.realname_orange_onclick);
            Intent intent = new Intent(this, RealnameAc.class);
            intent.putExtra("imageTake", YjbApplication.getInstance().imageTake);
            intent.putExtra("imageFacePath", YjbApplication.getInstance().imageFacePath);
            intent.putExtra("imageBackPath", YjbApplication.getInstance().imageBackPath);
            // The "statue" extra is always "1" from this screen, beside the three paths and the
            // two caller values.
            intent.putExtra("statue", "1");
            intent.putExtra("real_name", realName);
            intent.putExtra("id_no", idNo);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "btnSub Exception=" + e.toString());
        }
    }
}
