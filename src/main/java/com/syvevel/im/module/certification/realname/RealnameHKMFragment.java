/*
 * Collects a name, an ID number and cropped photos of both sides of a document, uploads the photos
 * and submits everything for real-name verification. Tapping a photo tile sets the side (4 for the
 * front, 5 for the back) and opens a camera-or-album popup. Two activity results then chain:
 * request 0 receives the picture and launches the system crop, and request 1 decodes the crop and
 * stores its path in application-wide fields. Submit uploads both crop paths through
 * UploadFilesPresenter. Its success feeds the returned addresses to SetAuthTask, whose success
 * runs GetAuthInfoPresenter, whose result picks the status screen that replaces the host activity.
 * Each presenter field is nulled in its reply handlers, including their catch branches, and again
 * in onDestroy.
 */
package com.syvevel.im.module.certification.realname;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.SetAuthTask;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.view.SetAuthCallback;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.LoadingDialog2;
import com.quatenix.share.ImageItem;
import com.quatenix.share.BitmapLoader;

import java.io.File;
import java.util.ArrayList;

public class RealnameHKMFragment extends Fragment implements View.OnClickListener,SetAuthCallback,GetAuthInfoCallback {
    /** Upload replies go to the upload handlers, apart from the auth replies that share onError. */
    private final UploadView uploadView = new UploadView() {
        @Override
        public void onSuccess(ArrayList<String> imgPath_r) {
            // onUploadSuccess reads index 0 and index 1 in the same order in which submit listed
            // the front and back paths.
            onUploadSuccess(imgPath_r);
        }

        @Override
        public void onError(String error) {
            onUploadError(error);
        }
    };


    private View rootView;
    private EditText nameInput, numberInput;
    private ImageView faceImage, backImage;
    private Button submitButton;
    private String tag = RealnameHKMFragment.class.getSimpleName();
    private LinearLayout popupLayout;
    private PopupWindow popupWindow;
    private SharePreferenceUtil userPrefs;
    /**
     * Stays -1 until a tile is tapped; onClick sets 4 for the front tile and 5 for the back tile,
     * and the value becomes part of file names, e.g. PHOTO4.png and CUT4.png.
     */
    private int photoType = -1;
    /**
     * Set by initPicDir and always ends in a slash, so file names are appended to it directly.
     */
    private String picDir;
    private String photoPath;
    private String cropPath;
    /**
     * Set when a camera result arrives while photoPath is null; onResume then rebuilds the paths
     * from preferences and launches the crop itself.
     */
    private boolean pendingCrop = false;
    /**
     * Chooses the crop source in onActivityResult: the file at photoPath when true, the Uri
     * returned by the picker when false.
     */
    private boolean fromCamera = true;
    private LoadingDialog2 loadingDialog;
    private UploadFilesPresenter uploadTask;
    private SetAuthTask setAuthTask;
    private GetAuthInfoPresenter getAuthTask;
    /**
     * These four fields are filled from the reply's data object in onAuthInfoLoaded and drive the
     * choice of status screen.
     */
    private String authStatus;
    private String authMsg;
    private String idNo;
    private String realName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_realname_hkm,container,false);
        nameInput = (EditText) rootView.findViewById(R.id.realname_hkm_name);
        numberInput = (EditText) rootView.findViewById(R.id.realname_hkm_number);
        faceImage = (ImageView) rootView.findViewById(R.id.realname_hkm_face);
        backImage = (ImageView) rootView.findViewById(R.id.realname_hkm_back);
        submitButton = (Button) rootView.findViewById(R.id.realname_hkm_sub);
        userPrefs = YjbApplication.getInstance().getSpUtil();

        loadingDialog = new LoadingDialog2(getActivity());

        faceImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        initPopupWindow();
        // Must run before any photo is taken, since every photo and crop path starts with picDir.
        initPicDir();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_hkm_face:
                photoType = 4;
                // The side is also written to preferences; onActivityResult and onResume read it
                // back through userPrefs.getUserSelectSecond rather than from photoType.
                userPrefs.setUserSelect1(4);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.realname_hkm_back:
                photoType = 5;
                userPrefs.setUserSelect1(5);
                popupLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.realname_hkm_sub:
                // Submit runs only when both the name and the number are non-empty; otherwise the
                // tap does nothing.
                if(!TextUtils.isEmpty(nameInput.getText().toString())&&!TextUtils.isEmpty(numberInput.getText().toString())) {
                    submit();
                }
                break;
        }
    }

    private void initPopupWindow(){
        popupWindow = new PopupWindow(getActivity());
        View views = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        popupLayout = (LinearLayout) views.findViewById(R.id.ll_popup);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focusable and outside-touchable, so touches
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(views);
        RelativeLayout parent = (RelativeLayout) views.findViewById(R.id.parent);
        Button bt1 = (Button) views
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) views
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) views
                .findViewById(R.id.item_popupwindows_cancel);
        bt1.setText(getResources().getString(R.string.take_photo));
        bt2.setText(getResources().getString(R.string.album));

        // Tapping the popup's root layout closes it the same way the cancel button does.
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fromCamera = true;
                // Camera output goes to a fixed file per side, e.g. picDir + "PHOTO5.png" for the
                // back, so a retake overwrites the earlier shot.
                photoPath = picDir + "PHOTO" +photoType + ".png";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(photoPath);
                Uri imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
                // Camera and album both use request code 0; fromCamera tells onActivityResult
                // which one answered.
                startActivityForResult(intent, 0);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fromCamera = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");//相片类型
                startActivityForResult(intent, 0);
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishes a crop that onActivityResult deferred. Both paths come from the side stored in
        // preferences, because this branch exists for the case where photoPath was null in memory.
        if(pendingCrop) {
            pendingCrop = false;
            photoPath = picDir + "PHOTO" + userPrefs.getUserSelectSecond() + ".png";
            cropPath = picDir + "CUT" + userPrefs.getUserSelectSecond() + ".png";
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
            startActivityForResult(intent, 1);

            // Redraws the other side's earlier crop. If the side being cropped is not the front
            // and the front was marked done, CUT4.png is decoded and set again as the front path.
            // The next block does the same for the back with CUT5.png.
            if(userPrefs.getUserSelectSecond()!=4 && userPrefs.isSelect4() ) {
                Bitmap bitmap = decodeSampledBitmap(picDir+"CUT4.png");
                YjbApplication.getInstance().imageFacePathOver = picDir+"CUT4.png";
                faceImage.setImageBitmap(bitmap);
            }

            if(userPrefs.getUserSelectSecond()!=5 && userPrefs.isSelect5() ) {
                Bitmap bitmap = decodeSampledBitmap(picDir+"CUT5.png");
                YjbApplication.getInstance().imageBackPathOver = picDir+"CUT5.png";
                backImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // A cancelled or failed pick or crop returns here, leaving the tiles and the stored paths
        // as they were.
        if (resultCode != activity.RESULT_OK) {
            return;
        }
        Intent intent;
        Bitmap bitmap;
        switch (requestCode) {
            case 0:
                // Marks the side as having a picture; onResume checks these flags to decide which
                // tiles to redraw.
                if(userPrefs.getUserSelectSecond()==4){
                    userPrefs.setSelect4(true);
                }else if(userPrefs.getUserSelectSecond()==5){
                    userPrefs.setSelect5(true);
                }
                // The crop target follows the side, e.g. photoType 5 gives picDir + "CUT5.png".
                cropPath = picDir+"CUT"+photoType+".png";
                intent = new Intent("com.android.camera.action.CROP");
                if (fromCamera) {
                    if (photoPath == null) {
                        // The crop cannot be built without the camera file path, so it is
                        // postponed to onResume, which rebuilds the path from preferences.
                        pendingCrop = true;
                        return;
                    }
                    intent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
                } else {
                    // An album pick is handed to the crop as the Uri the picker returned, with no
                    // copy made first.
                    intent.setDataAndType(data.getData(), "image/*");
                }
                intent.putExtra("scale", true);
                intent.putExtra("return-data", false);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
                // With return-data false, the crop writes its image to cropPath and reports back
                // under request 1 instead of returning a bitmap.
                startActivityForResult(intent, 1);
                break;
            case 1:
                // The side is re-read from preferences. The crop then goes to the front tile (4)
                // or the back tile (5), and its path is what submit later uploads.
                photoType = userPrefs.getUserSelectSecond();
                bitmap = decodeSampledBitmap(cropPath);
                if(photoType==4) {
                    YjbApplication.getInstance().imageFacePathOver = cropPath;
                    faceImage.setImageBitmap(bitmap);
                }else if(photoType==5) {
                    YjbApplication.getInstance().imageBackPathOver = cropPath;
                    backImage.setImageBitmap(bitmap);
                }
                break;
        }
    }

    /**
     * Decodes twice: first only the bounds, then the full image with inSampleSize set to the
     * larger whole-number ratio of image size to view size. The faceImage size, measured with
     * unspecified specs, is used as the target for both tiles.
     */
    public Bitmap decodeSampledBitmap(String pathName) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        faceImage.measure(0, 0);
        int ivWidth = faceImage.getMeasuredWidth();
        int ivHeight = faceImage.getMeasuredHeight();
        Logger.log(tag, "imageWidth=" + imageWidth + "imageHeight=" + imageHeight +
                "ivWidth=" + ivWidth + "ivHeight=" +ivHeight );
        int scale = 1;
        // Example: a 1280x720 image for a 400x300 view gives widthScale 3 and heightScale 2, so
        // scale is 3. A 600x900 image gives 1 and 3, so scale is 3. A 500x350 image gives 1 and 1,
        // so scale stays 1.
        if (imageWidth > ivWidth || imageHeight > ivHeight) {
            int widthScale = imageWidth / ivWidth;
            int heightScale = imageHeight / ivHeight;
            if (widthScale >= heightScale && widthScale > 1) {
                // sampleSize=3表示长度缩小为原来的1/3，1280*720缩小为430*240左右
                scale = widthScale;
            } else if (widthScale < heightScale && heightScale > 1) {
                scale = heightScale;
            }
        }
        options.inSampleSize = scale;
        Logger.log(tag, "scale=" + scale);
        // The same options object is reused, so the second decode must switch back to a real
        // decode for inSampleSize to take effect.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    private void initPicDir(){
        String path ;
        // The external app files directory is used when storage is mounted; otherwise the internal
        // files directory is used, each with the same /YJB/pic_video/ suffix.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            path = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/YJB/pic_video/";
        } else {
            path = getActivity().getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
        }
        File file = new File(path);
        //判断是否存在这个文件夹，如果没有，则创建一个
        if(!file.exists()){
            file.mkdirs();
        }
        picDir = path;
    }

    private void submit(){
        try {
            // BitmapLoader.imageItems is a shared static list, and each call appends both current
            // paths to it without clearing it first.
            ImageItem takePhoto = new ImageItem();
            takePhoto.setImagePath(YjbApplication.getInstance().imageFacePathOver);
            BitmapLoader.imageItems.add(takePhoto);

            ImageItem takePhoto2 = new ImageItem();
            takePhoto2.setImagePath(YjbApplication.getInstance().imageBackPathOver);
            BitmapLoader.imageItems.add(takePhoto2);

            Logger.log(tag, "Bimp.tempSelectBitmap.get(i).imagePath=" + BitmapLoader.imageItems.size());

            Logger.log(tag, "正面=" + YjbApplication.getInstance().imageFacePathOver);
            Logger.log(tag, "反面=" + YjbApplication.getInstance().imageBackPathOver);

            // The upload starts only when both the front and back paths are non-empty; otherwise
            // submit ends after the list additions, with no message shown.
            if(!TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver)&&
                    !TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)&&
                    !TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver)&&
                    !TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)){

                submitButton.setBackgroundResource(R.drawable.realname_orange_onclick);

                ArrayList<String> pathList = new ArrayList<>();
                pathList.add(YjbApplication.getInstance().imageFacePathOver);
                pathList.add(YjbApplication.getInstance().imageBackPathOver);

                loadingDialog.setMessage(getResources().getString(R.string.data_sub));
                // Because the dialog cannot be cancelled, it stays until one of the reply handlers
                // dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The upload reply arrives through uploadView, which forwards it to
                // onUploadSuccess or onUploadError. The file list is front first, then back.
                uploadTask = new UploadFilesPresenter(uploadView,
                        null,
                        pathList,
                        userPrefs.getUserId(),
                        "Android",
                        "https://upload.example/api/file.php"
                );
                uploadTask.uploadFiles();
            }

        }catch (Exception e){
            e.printStackTrace();
            Logger.log(tag, "btnSub Exception="+e.toString());
        }
    }

    
    public void onUploadSuccess(ArrayList<String> arrayList) {
        try {
            loadingDialog.dismiss();
            // The message is looked up in the list's string form and is used only for logging.
            String message = JsonHelper.getString2(arrayList.toString(),"message");

            Logger.log(tag, message);

            setAuthTask = new SetAuthTask(
                    this,
                    userPrefs.getUserIdentifier(),
                    numberInput.getText().toString(),
                    nameInput.getText().toString(),
                    "",
                    "http://"+arrayList.get(0),
                    "http://"+arrayList.get(1),
                    userPrefs.getUserId(),
                    "Android",
                    "api/user.php"
            );
            setAuthTask.execute();
            // The upload is done, so its presenter reference is dropped once the auth submission
            // has been started.
            if(uploadTask != null)
            uploadTask = null;
        }catch (Exception e){
            Logger.log(tag, "showUploadVideoFileSuccess Exception="+e.toString());
            if(uploadTask != null)
            uploadTask = null;
        }
    }

    
    public void onUploadError(String msg) {
        try {
            loadingDialog.dismiss();
            String message = JsonHelper.getString2(msg,"message");
            Logger.log(tag, message);
            // Falls back to the generic request_fail text when the reply carries no message.
            Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getResources().getString(R.string.request_fail) : message, Toast.LENGTH_SHORT).show();
            if(uploadTask != null)
                uploadTask = null;
        }catch (Exception e){
            Logger.log(tag, "showUploadVideoFileError Exception="+e.toString());
            if(uploadTask != null)
            uploadTask = null;
        }

    }

    @Override
    public void onSuccess(String json) {
        // The dialog is dismissed before the status query, so that query runs without the loading
        // dialog on screen.
        loadingDialog.dismiss();
        try {
            Logger.log(tag, "showSetAuthInfoSuccess message=" + JsonHelper.getString2(json, "message"));

            // After a successful submission, the current verification status is fetched to decide
            // which screen follows.
            getAuthTask = new GetAuthInfoPresenter(
                    this,
                    userPrefs.getUserIdentifier(),
                    userPrefs.getUserId(),
                    "Android",
                    "api/user.php"
            );
            getAuthTask.execute();

            if(setAuthTask != null)
                setAuthTask = null;
        }catch (Exception e){
            Logger.log(tag, "showSetAuthInfoSuccess Exception="+e.toString());
            if(setAuthTask != null)
                setAuthTask = null;
        }
    }

    @Override
    public void onError(String json) {
        try {
            loadingDialog.dismiss();
            // Shows the reply's message field directly; unlike onUploadError, there is no fallback
            // text.
            Toast.makeText(getActivity(), JsonHelper.getString2(json, "message"), Toast.LENGTH_SHORT).show();
            if(setAuthTask != null)
                setAuthTask = null;
        }catch (Exception e){
            Logger.log(tag, "showSetAuthInfoError Exception="+e.toString());
            if(setAuthTask != null)
                setAuthTask = null;
        }
    }

    @Override
    public void onAuthInfoLoaded(String json) {
        try {
            loadingDialog.dismiss();
            Logger.log(tag, "showGetAuthInfoSuccess message="+JsonHelper.getString2(json, "message"));
            // Each field is read by extracting the "data" string from json again and then looking
            // up the key inside it.
            authStatus = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "status");
            authMsg =  JsonHelper.getString2(JsonHelper.getString2(json, "data"), "auth_msg");
            idNo =  JsonHelper.getString2(JsonHelper.getString2(json, "data"), "id_no");
            realName =  JsonHelper.getString2(JsonHelper.getString2(json, "data"), "real_name");
            Logger.log(tag, "status1="+authStatus);
            Logger.log(tag, "auth_msg=" + authMsg);

            // Navigation happens only with a non-empty id_no. Status 2 opens the under-review
            // screen and 3 opens the passed screen; both set lic type "3" and pass id_no and
            // real_name. Status 4 opens the not-passed screen with auth_msg. Any other status
            // leaves the form in place.
            if(!TextUtils.isEmpty(idNo)) {
                if("2".equals(authStatus)) {//实名认证待审核界面
                    Intent intent = new Intent(getActivity(), RealnameUnderReviewAc.class);
                    userPrefs.setLicType("3");
                    intent.putExtra("id_no", idNo);
                    intent.putExtra("real_name",realName);
                    startActivity(intent);
                    // Finishing the host removes the form from the back stack, so Back does not
                    // return to it after a status screen opens.
                    getActivity().finish();
                }
                if("3".equals(authStatus)) {//实名认证通过界面
                    Intent intent = new Intent(getActivity(), RealnamePassAc.class);
                    userPrefs.setLicType("3");
                    intent.putExtra("id_no", idNo);
                    intent.putExtra("real_name",realName);
                    startActivity(intent);
                    getActivity().finish();
                }
                if("4".equals(authStatus)) {//实名认证未通过界面
                    Intent intent = new Intent(getActivity(), RealnameNotPassAc.class);
                    intent.putExtra("auth_msg", authMsg);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
            if(getAuthTask != null)
                getAuthTask = null;
        }catch (Exception e){
            Logger.log(tag, "showGetAuthInfoSuccess Exception="+e.toString());
            if(getAuthTask != null)
                getAuthTask = null;
        }
    }

    @Override
    public void onAuthInfoFailed(String json) {
        try {
            loadingDialog.dismiss();
            // A status-query failure leaves the user on the form with the server's message and no
            // navigation.
            Toast.makeText(getActivity(), JsonHelper.getString2(json, "message"), Toast.LENGTH_SHORT).show();
            if(getAuthTask != null)
                getAuthTask = null;
        }catch (Exception e){
            Logger.log(tag, "showGetAuthInfoError Exception="+e.toString());
            if(getAuthTask != null)
                getAuthTask = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all three presenter references, whatever state their requests are in.
        if(uploadTask != null)
            uploadTask = null;
        if(setAuthTask != null)
            setAuthTask = null;
        if(getAuthTask != null)
            getAuthTask = null;
    }
}
