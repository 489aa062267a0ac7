/*
 * Collects a holder's name, ID number and front and back photos, then submits them in three
 * chained network steps. Tapping a photo slot records the side (4 front, 5 back) and opens a
 * camera/gallery popup. The picked image goes through the system crop into CUT<side>.png, which is
 * decoded at reduced size into that slot, and its path is stored on the application object. Submit
 * uploads both crops; the upload reply feeds the hosted paths into the auth task, and that task's
 * success queries the auth status, whose reply opens one of three result screens. Fields and
 * preferences carry the chosen side between these asynchronous steps.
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
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.SetAuthTask;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.view.SetAuthCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.quatenix.share.ImageItem;
import com.quatenix.share.SelectedImages;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the submit and status callbacks itself, so onSuccess/onError serve the auth-submit
 * task and onAuthInfoLoaded/onAuthInfoFailed serve the status query.
 */
public class RealnameOverseasFragment extends Fragment implements View.OnClickListener,SetAuthCallback,GetAuthInfoCallback {
    /** Upload replies go to the upload handlers, apart from the auth replies that share onError. */
    private final UploadView uploadView = new UploadView() {
        @Override
        public void onSuccess(ArrayList<String> imgPath_r) {
            onImageUploadSuccess(imgPath_r);
        }

        @Override
        public void onError(String error) {
            onImageUploadError(error);
        }
    };

    private View mView;
    private EditText ed_name,ed_number;
    private ImageView img_face,img_back;
    private Button btn_submit;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Request code for the camera or gallery pick; its result starts the crop.
     */
    private final int PHOTO = 0;
    /**
     * Request code for the crop; its result puts the cropped image into the chosen slot.
     */
    private final int PHOTO_CUT= 1;  //相册或者相机拍照所有操作返回
    /**
     * path_pic_video is the image directory and ends in a slash. pohotoPath is the camera output
     * and cutPath the crop output, both named by side, e.g. PHOTO4.png and CUT4.png for the front.
     */
    private String path_pic_video,pohotoPath,cutPath;
    private PopupWindow mPopupWindow;
    private LinearLayout mLinearLayout;
    /**
     * Shown from submit until an upload, auth or status reply dismisses it, and not cancelable by
     * the user meanwhile.
     */
    private LoadingDialog2 loadingDialog2;
    private UploadFilesPresenter mUploadFilesPresenter;// 上传身份证照片
    private SetAuthTask mSetAuthTask;//提交认证资料
    private GetAuthInfoPresenter mGetAuthInfoPresenter;//获取提交认证资料的状态
    /**
     * Values parsed from the data object of the status reply.
     */
    private String status1,auth_msg,id_no1,real_name1;
    //TAG标识
    private String TAG = RealnameOverseasFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_realname_overseas,container,false);
        ed_name = (EditText)mView.findViewById(R.id.realname_overseas_name);
        ed_number = (EditText)mView.findViewById(R.id.realname_overseas_number);
        img_face = (ImageView)mView.findViewById(R.id.realname_overseas_face);
        img_back = (ImageView)mView.findViewById(R.id.realname_overseas_back);
        btn_submit = (Button)mView.findViewById(R.id.realname_overseas_sub);
        sharePreferenceUtil = YjbApplication.getInstance().getSpUtil();
        loadingDialog2 = new LoadingDialog2(getActivity());
        img_face.setOnClickListener(this);
        img_back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        initPopupWindow();
        // Sets path_pic_video, which the camera button and both result handlers build file names
        // from.
        initImageDir();
        // Restores the picker source and crop path so that a crop result arriving after the
        // fragment is recreated still finds its file. pohotoPath is not saved, and the PHOTO
        // handler checks for that case.
        if (savedInstanceState != null) {
            // With no saved value the source defaults to the camera.
            fromCamera = savedInstanceState.getBoolean("fromCamera", true);
            cutPath = savedInstanceState.getString("cutPath");
        }
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromCamera", fromCamera);
        outState.putString("cutPath", cutPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Front slot: side code 4 goes into the field, which names the camera file, and into
            // preferences, which the result handlers read back.
            case R.id.realname_overseas_face:
                current_select = 4;
                sharePreferenceUtil.setUserSelect1(4);//提交认证资料为正面
                mLinearLayout.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.activity_translate_in));
                mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            // Back slot, handled like the front with side code 5.
            case R.id.realname_overseas_back:
                current_select = 5;
                sharePreferenceUtil.setUserSelect1(5);//提交认证资料为反面
                mLinearLayout.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), R.anim.activity_translate_in));
                mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.realname_overseas_sub:
                // Submits only when both name and number are non-empty; otherwise the tap does
                // nothing and shows no message.
                if(!TextUtils.isEmpty(ed_name.getText().toString())){
                    if(!TextUtils.isEmpty(ed_number.getText().toString())){
                        submitRealname();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建弹出窗口
     */
    private void initPopupWindow() {
        mPopupWindow = new PopupWindow(getActivity());
        View popupWindow_view = getActivity().getLayoutInflater().inflate(
                R.layout.item_popupwindows, null);
        mLinearLayout = (LinearLayout) popupWindow_view.findViewById(R.id.ll_popup);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup, or the back key, dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(popupWindow_view);

        RelativeLayout parent = (RelativeLayout) popupWindow_view
                .findViewById(R.id.parent);
        Button bt1 = (Button) popupWindow_view
                .findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) popupWindow_view
                .findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) popupWindow_view
                .findViewById(R.id.item_popupwindows_cancel);
        bt1.setText(getResources().getString(R.string.take_photo));
        bt2.setText(getResources().getString(R.string.album));
        // Tapping the parent layout closes the popup and clears the slide-in animation started in
        // onClick.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mPopupWindow.dismiss();
                mLinearLayout.clearAnimation();
            }
        });
        bt1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                fromCamera = true;
                // The camera writes the full image to the EXTRA_OUTPUT file, e.g. PHOTO5.png for
                // the back, so the result intent does not need to carry the image.
                pohotoPath = path_pic_video + "PHOTO" + current_select + ".png";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pohotoPath)));
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
                startActivityForResult(intent, PHOTO);
                mPopupWindow.dismiss();
                mLinearLayout.clearAnimation();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Gallery pick: the chosen image's content URI comes back in the result intent,
                // and the PHOTO handler passes it to the crop.
                fromCamera = false;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO);
                mPopupWindow.dismiss();
                mLinearLayout.clearAnimation();
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mPopupWindow.dismiss();
                mLinearLayout.clearAnimation();

            }
        });
    }

    /**
     * Set when a camera result arrives with pohotoPath null, as after the fragment was recreated
     * while the camera ran; onResume then starts the crop.
     */
    private boolean cutPending = false;// 一个标志，表示下一次Resume时需要进行裁剪操作

    @Override
    public void onResume() {
        super.onResume();

        if (cutPending) {
            cutPending = false;
            // Both paths are rebuilt from the side read back from preferences, because
            // current_select and pohotoPath are not kept across recreation.
            pohotoPath = path_pic_video + "PHOTO" + sharePreferenceUtil.getUserSelectSecond() + ".png";
            cutPath = path_pic_video + "CUT" + sharePreferenceUtil.getUserSelectSecond() + ".png";
            // Same crop request as in onActivityResult: scale to fit, write a JPEG-format file to
            // cutPath, and return no bitmap in the intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(pohotoPath)), "image/*");
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());// 输出图片格式
            intent.putExtra("output", Uri.fromFile(new File(cutPath)));
            startActivityForResult(intent, PHOTO_CUT);

            /**
             * 1.判断正面是否已经选择
             * 2.判断反面是否已经选择
             */

            if (sharePreferenceUtil.getUserSelectSecond() != 4) {
                // For a side other than the one being cropped, an earlier crop (flagged by the
                // PHOTO handler) is reloaded from disk into its view, and its path is put back on
                // the application object, so a recreated screen shows both images again.
                if (sharePreferenceUtil.isSelect4()) {
                    Bitmap bitmap = decodeSampledBitmap(path_pic_video + "CUT4.png");
                    YjbApplication.getInstance().imageFacePathOver= path_pic_video + "CUT4.png";
                    img_face.setImageBitmap(bitmap);
                }
            }
            if (sharePreferenceUtil.getUserSelectSecond() != 5) {
                // The back's CUT5.png is restored in the same way whenever the back is not the
                // side being cropped.
                if (sharePreferenceUtil.isSelect5()) {
                    Bitmap bitmap = decodeSampledBitmap(path_pic_video + "CUT5.png");
                    YjbApplication.getInstance().imageBackPathOver=path_pic_video + "CUT5.png";
                    img_back.setImageBitmap(bitmap);
                }
            }
        }

    }

    /**
     * Records which source the last pick used, so the PHOTO result knows whether to crop
     * pohotoPath or the intent's URI. It is saved in onSaveInstanceState for that reason.
     */
    private boolean fromCamera = true;// 是否从照相机中加载


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled or failed pick and crop results are ignored, and the slot keeps its previous
        // image.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                // 相册或者相机拍照获得图片
                case PHOTO:
                    // Flags the side read from preferences as having a picture; onResume uses
                    // these flags to restore images.
                    if (sharePreferenceUtil.getUserSelectSecond() ==4){
                        sharePreferenceUtil.setSelect4(true);
                    }else if (sharePreferenceUtil.getUserSelectSecond() ==5){
                        sharePreferenceUtil.setSelect5(true);
                    }
                    // The crop output name uses the side held in the field, e.g. CUT4.png for the
                    // front.
                    cutPath = path_pic_video + "CUT" + current_select + ".png";
                    Intent it = new Intent("com.android.camera.action.CROP");
                    if (fromCamera) {// 如果是从照相机加载
                        // pohotoPath is null when the fragment was recreated while the camera was
                        // open. In that case the crop is deferred to onResume instead of being
                        // started here.
                        if (pohotoPath != null) {
                            it.setDataAndType(Uri.fromFile(new File(pohotoPath)), "image/*");
                        } else {
                            cutPending = true;

                            return;
                        }
                    } else {
                        // Gallery result: the picked content URI is cropped directly.
                        it.setDataAndType(data.getData(), "image/*");
                    }
                    it.putExtra("scale", true);
                    it.putExtra("return-data", false);
                    it.putExtra("noFaceDetection", true);
                    it.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    // The crop writes to cutPath and returns no bitmap data; the PHOTO_CUT case
                    // later decodes that file.
                    it.putExtra("output", Uri.fromFile(new File(cutPath)));
                    startActivityForResult(it, PHOTO_CUT);
                    break;
                case PHOTO_CUT:
                    // The side is read from preferences, so the crop lands in the right slot even
                    // if current_select was reset. A side other than 4 or 5 updates neither view.
                    current_select = sharePreferenceUtil.getUserSelectSecond();
                    Bitmap bmp = decodeSampledBitmap(cutPath);
                    if (current_select == 4) {
                        YjbApplication.getInstance().imageFacePathOver = cutPath;
                        img_face.setImageBitmap(bmp);
                    } else if (current_select == 5) {
                        YjbApplication.getInstance().imageBackPathOver = cutPath;
                        img_back.setImageBitmap(bmp);
                    }



                    break;

                default:
                    break;
            }
        }
    }

    // 定义当前选择了第几张相片
    private int current_select = -1;

    /**
     * 提升获取图片的速度
     * 对要加载的到内存中的Bitmap进行一定比例的缩放，因为在大多数情况下,没有必要直接将一个大尺寸(分辨率比较高)的图片直接显示到
     * 一个比较小的ImageView上, 通过适当的一定比例尺的缩放，能够缩小占用的内存空间，达到避免OOM的发生的效果。
     *
     * @param path
     * @return
     */
    public Bitmap decodeSampledBitmap(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth/outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        final int imageWidth = options.outWidth;
        final int imageHeight = options.outHeight;
        img_face.measure(0, 0);// 注意一定要执行这句，否则无法获取到显示了图片的ImageView宽度和高度
        // Both slots are sized by img_face's measured size, not by the view the bitmap goes into.
        final int ivWidth = img_face.getMeasuredWidth();
        final int ivHeight = img_face.getMeasuredHeight();
        Logger.d(TAG,"imageWidth="+imageWidth+"imageHeight="+imageHeight+"ivWidth="+ivWidth+"ivHeight="+ivHeight);

        // Scale is the whole-number ratio on the side that overshoots more. A 3000x2000 image into
        // a 300x250 view gives widthScale 10 and heightScale 8, so scale is 10. A 320x240 image
        // gives 1 and 0, so scale stays 1.
        int scale = 1;

        if (imageWidth > ivWidth || imageHeight > ivHeight) {
            int widthScale = imageWidth / ivWidth;
            int heightScale = imageHeight / ivHeight;
            if (widthScale >= heightScale && widthScale > 1) {
                scale = widthScale;
            } else if (widthScale < heightScale && heightScale > 1) {
                scale = heightScale;
            }
        }

        // BitmapFactory rounds inSampleSize down to a power of two, so a scale of 10 decodes at
        // 1/8 of each dimension.
        options.inSampleSize = scale;
        Logger.d(TAG,"scale="+scale);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the reduced size; decodeFile returns null if the
        // file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }
    //初始化图片存储的目录
    private void initImageDir() {
        // Uses app-specific external storage when it is mounted, otherwise the internal files
        // directory. Either way the path ends in a slash so file names can be appended.
        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            path_pic_video = getActivity().getExternalFilesDir(null)
                    .getAbsolutePath() + "/YJB/pic_video/";

        } else {
            path_pic_video = getActivity().getApplicationContext().getFilesDir()
                    .getPath() + "/YJB/pic_video/";

        }
        File file = new File(path_pic_video);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    //提交认证信息
    private void submitRealname(){
        // Each call appends two ImageItem entries to the shared SelectedImages list before the
        // paths are checked.
        try {
            ImageItem j1 = new ImageItem();
            j1.setImagePath(YjbApplication.getInstance().imageFacePathOver);
            SelectedImages.imageItems.add(j1);

            ImageItem j2 = new ImageItem();
            j2.setImagePath(YjbApplication.getInstance().imageBackPathOver);
            SelectedImages.imageItems.add(j2);

            Logger.d(TAG,"Bimp.tempSelectBitmap.get(i).imagePath="+SelectedImages.imageItems.size());
            Logger.d(TAG,"正面="+YjbApplication.getInstance().imageFacePathOver);
            Logger.d(TAG,"反面="+YjbApplication.getInstance().imageBackPathOver);
            // Uploads only when both crop paths are set; if either slot is empty, the call returns
            // without a message.
            if (!TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver)) {
                if (!TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)) {
                    if (!TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver)) {
                        if (!TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)) {
                            btn_submit.setBackgroundResource(R.drawable.realname_orange_onclick);
                            // The order is front then back, and onImageUploadSuccess reads the
                            // results by index 0 and 1.
                            ArrayList<String> imageList = new ArrayList<String>();
                            imageList.add(YjbApplication.getInstance().imageFacePathOver);
                            imageList.add(YjbApplication.getInstance().imageBackPathOver);
                            loadingDialog2.setMessage(getResources().getString(R.string.data_sub));
                            // The user cannot dismiss the dialog; the upload callbacks close it.
                            loadingDialog2.setCancelable(false);
                            loadingDialog2.show();
                            mUploadFilesPresenter = new UploadFilesPresenter(uploadView, null, imageList,
                                    sharePreferenceUtil.getUserId(), "Android", "https://files.example/api/file.php");
                            mUploadFilesPresenter.uploadFiles();
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            Logger.d(TAG,"btnSub Exception="+ex.toString());
        }
    }

    
    public void onImageUploadSuccess(ArrayList<String> array) {
        try {
            loadingDialog2.dismiss();
            Logger.d(TAG,JsonHelper.getString2(array.toString(),"message"));
            mSetAuthTask = new SetAuthTask(this, sharePreferenceUtil.getUserIdentifier(), ed_number.getText().toString(),
                    ed_name.getText().toString(), "", "http://"+array.get(0), "http://"+array.get(1),
                    sharePreferenceUtil.getUserId(),"Android","api/user.php");                            mSetAuthTask.execute();
            // The presenter reference is dropped on both success and failure once its reply is
            // handled.
            if (mUploadFilesPresenter!=null){
                mUploadFilesPresenter =null;
            }
        } catch (Exception ex) {
            Logger.d(TAG,"showUploadVideoFileSuccess Exception="+ex.toString());
            if (mUploadFilesPresenter!=null){
                mUploadFilesPresenter =null;
            }
        }

    }

    
    public void onImageUploadError(String error) {
        try {
            // Upload failure closes the dialog and shows a toast; the form stays filled, so submit
            // can be tapped again.
            loadingDialog2.dismiss();
            String message = JsonHelper.getString2(error,"message");
            Logger.d(TAG,message);
            // A network error comes as plain text with no message field.
            Toast.makeText(getActivity(),TextUtils.isEmpty(message) ? getResources().getString(R.string.request_fail) : message,0).show();
            if (mUploadFilesPresenter!=null){
                mUploadFilesPresenter =null;
            }
        } catch (Exception ex) {
            Logger.d(TAG,"showUploadVideoFileError Exception="+ex.toString());
            if (mUploadFilesPresenter!=null){
                mUploadFilesPresenter =null;
            }
        }

    }

    @Override
    public void onSuccess(String result) {
        // The dialog is closed here and is not shown again during the status query.
        loadingDialog2.dismiss();
        try{
            Logger.d(TAG,"showSetAuthInfoSuccess message="+ JsonHelper.getString2(result,"message"));
            // Once the auth data is saved, its status is queried; onAuthInfoLoaded or
            // onAuthInfoFailed handles the reply.
            mGetAuthInfoPresenter = new GetAuthInfoPresenter(this,sharePreferenceUtil.getUserIdentifier(),
                    sharePreferenceUtil.getUserId(),"Android","api/user.php");
            mGetAuthInfoPresenter.execute();
            if (mSetAuthTask!=null){
                mSetAuthTask =null;
            }
        }catch (Exception ex){
            Logger.d(TAG,"showSetAuthInfoSuccess Exception="+ex.toString());
            if (mSetAuthTask!=null){
                mSetAuthTask =null;
            }
        }

    }

    @Override
    public void onError(String error) {
        try{
            loadingDialog2.dismiss();
            // Shows the reply's message field in a short toast.
            Toast.makeText(getActivity(),JsonHelper.getString2(error,"message"),0).show();
            if (mSetAuthTask!=null){
                mSetAuthTask =null;
            }
        }catch (Exception ex){
            Logger.d(TAG,"showSetAuthInfoError Exception="+ex.toString());
            if (mSetAuthTask!=null){
                mSetAuthTask =null;
            }
        }

    }

    @Override
    public void onAuthInfoLoaded(String result) {
        try {
            loadingDialog2.dismiss();
            Logger.d(TAG,"showGetAuthInfoSuccess message="+JsonHelper.getString2(result,"message"));
            // Each value is read from the data object nested inside the reply.
            status1=JsonHelper.getString2(JsonHelper.getString2(result,"data"),"status");
            auth_msg=JsonHelper.getString2(JsonHelper.getString2(result,"data"),"auth_msg");
            id_no1=JsonHelper.getString2(JsonHelper.getString2(result,"data"),"id_no");
            real_name1=JsonHelper.getString2(JsonHelper.getString2(result,"data"),"real_name");
            Logger.d(TAG,"status1="+status1);
            Logger.d(TAG,"auth_msg="+auth_msg);
            Logger.d(TAG,"id_no1="+id_no1);
            Logger.d(TAG,"real_name1="+real_name1);
            // A new screen opens only when an id number came back. Status 2 opens the under-review
            // screen, 3 the passed screen, and 4 the rejected screen with auth_msg; any other
            // status leaves this form open.
            if (!TextUtils.isEmpty(id_no1)){
                if ("2".equals(status1)){
                    Intent intent = new Intent(getActivity(), RealnameUnderReviewAc.class);
                    // License type 2 is stored for the next screen; RealnamePassAc labels type 2
                    // as a passport number.
                    sharePreferenceUtil.setLicType("2");
                    intent.putExtra("id_no",id_no1);
                    intent.putExtra("real_name",real_name1);
                    startActivity(intent);
                    // Finishing the host activity means the back key does not return to this form.
                    getActivity().finish();
                }
                if ("3".equals(status1)){
                    Intent intent = new Intent(getActivity(), RealnamePassAc.class);
                    sharePreferenceUtil.setLicType("2");
                    intent.putExtra("id_no",id_no1);
                    intent.putExtra("real_name",real_name1);
                    startActivity(intent);
                    getActivity().finish();
                }
                if ("4".equals(status1)){
                    Intent intent = new Intent(getActivity(), RealnameNotPassAc.class);
                    intent.putExtra("auth_msg",auth_msg);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
            if (mGetAuthInfoPresenter!=null){
                mGetAuthInfoPresenter =null;
            }
        }catch (Exception ex){
            Logger.d(TAG,"showGetAuthInfoSuccess Exception="+ex.toString());
            if (mGetAuthInfoPresenter!=null){
                mGetAuthInfoPresenter =null;
            }
        }


    }

    @Override
    public void onAuthInfoFailed(String error) {
        try {
            loadingDialog2.dismiss();
            Toast.makeText(getActivity(),JsonHelper.getString2(error,"message"),0).show();
            if (mGetAuthInfoPresenter!=null){
                mGetAuthInfoPresenter =null;
            }
        } catch (Exception e) {
            Logger.d(TAG,"showGetAuthInfoError Exception="+e.toString());
            if (mGetAuthInfoPresenter!=null){
                mGetAuthInfoPresenter =null;
            }
        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the references to the upload, submit and status objects when the fragment is
        // destroyed.
        if (mUploadFilesPresenter!=null){
            mUploadFilesPresenter =null;
        }
        if (mSetAuthTask!=null){
            mSetAuthTask =null;
        }
        if (mGetAuthInfoPresenter!=null){
            mGetAuthInfoPresenter =null;
        }
    }
}
