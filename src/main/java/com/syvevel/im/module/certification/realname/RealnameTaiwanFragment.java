/*
 * Collects a name, a document number and cropped front and back photos, uploads the photos,
 * submits the auth data, then routes to a status screen. Tapping a photo slot sets imageType to 4
 * (front) or 5 (back), stores it through spUtil and opens a popup whose camera and album buttons
 * both start request code 0. onActivityResult turns that result into a crop request with code 1,
 * whose output is decoded, previewed and its path kept on YjbApplication. Submit chains three
 * async steps through callbacks: UploadFilesPresenter, then SetAuthTask from onUploadSuccess, then
 * GetAuthInfoPresenter from onSuccess, whose reply picks the next activity. If the camera returns
 * with photoPath unset, pendingCrop defers the crop to onResume, which rebuilds the paths from the
 * slot kept in preferences.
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
import android.view.ViewGroup.LayoutParams;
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

public class RealnameTaiwanFragment extends Fragment implements View.OnClickListener,SetAuthCallback,GetAuthInfoCallback{
	/** Upload replies go to the upload handlers, apart from the auth replies that share onError. */
	private final UploadView uploadView = new UploadView() {
		@Override
		public void onSuccess(ArrayList<String> imgPath_r) {
			onUploadSuccess(imgPath_r);
		}

		@Override
		public void onError(String error) {
			onUploadError(error);
		}
	};


	private String tag = RealnameTaiwanFragment.class.getSimpleName();
	private View rootView;
	private EditText nameEdit;
	private EditText numberEdit;
	private ImageView faceImage;
	private ImageView backImage;
	private Button submitButton;

	private String photoPath;
	private SharePreferenceUtil spUtil;
	/**
	 * Photo slot being captured: -1 until a slot is tapped, then 4 for the front or 5 for the
	 * back. It is part of every PHOTO/CUT file name, e.g. PHOTO4.png.
	 */
	private int imageType = -1;
	private PopupWindow popupWindow;
	private LinearLayout popupLayout;
	/**
	 * Storage folder ending in a slash, so file names are appended directly. initPicDir sets it
	 * before any capture.
	 */
	private String picDir;
	/**
	 * Crop destination. It must still hold the path given to the crop request when request code 1
	 * returns, because the result is read from this file.
	 */
	private String cutPath;
	/**
	 * Set when a camera result arrives with photoPath null. onResume then starts the crop itself
	 * from the slot kept in preferences.
	 */
	private boolean pendingCrop = false;
	/**
	 * Tells onActivityResult whether request code 0 came from the camera (read the file at
	 * photoPath) or from the album (read the returned Uri).
	 */
	private boolean fromCamera = true;
	private LoadingDialog2 loadingDialog;
	private UploadFilesPresenter uploadTask;
	private SetAuthTask setAuthTask;
	private GetAuthInfoPresenter getAuthTask;
	/**
	 * Filled from the auth-info reply in onAuthInfoLoaded and passed on as extras to the status
	 * screens.
	 */
	private String authStatus;
	private String authMsg;
	private String idNo;
	private String realName;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.layout_realname_taiwan,container,false);
		nameEdit = (EditText)rootView.findViewById(R.id.realname_taiwan_name);
		numberEdit = (EditText)rootView.findViewById(R.id.realname_taiwan_number);
		faceImage = (ImageView)rootView.findViewById(R.id.realname_taiwan_face);
		backImage = (ImageView)rootView.findViewById(R.id.realname_taiwan_back);
		submitButton = (Button)rootView.findViewById(R.id.realname_taiwan_sub);
		spUtil = YjbApplication.getInstance().getSpUtil();
		loadingDialog = new LoadingDialog2(getActivity());
		faceImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// The popup and picDir must exist before any click reaches onClick or the camera button,
		// which use popupLayout and picDir.
		initPopupWindow();
		initPicDir();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.realname_taiwan_face://正面
				// The slot is also written to preferences because code that runs after the camera
				// or crop returns reads it from spUtil rather than from this field.
				imageType = 4;
				spUtil.setUserSelect1(imageType);
				popupLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.activity_translate_in));
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.realname_taiwan_back://反面
				imageType = 5;
				spUtil.setUserSelect1(imageType);
				popupLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.activity_translate_in));
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.realname_taiwan_sub:
				// Submitting with either text field empty does nothing and shows no message.
				if (TextUtils.isEmpty(nameEdit.getText().toString()) || TextUtils.isEmpty(numberEdit.getText().toString())){
					return;
				}
				submitRealname();
				break;
		}
	}

	/**
	 * 初始化点击照片功能
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);

		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// A background is set so that outside touches can dismiss the popup on older platform
		// versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		bt1.setText(getResources().getString(R.string.take_photo));
		bt2.setText(getResources().getString(R.string.album));
		// Tapping the popup's outer layout closes it the same way Cancel does.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});

		//点击照相回调
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromCamera = true;
				// E.g. for the back slot the camera writes its full-size image to picDir +
				// "PHOTO5.png" through EXTRA_OUTPUT, so the result intent carries no image data.
				photoPath = picDir + "PHOTO" + imageType + ".png";
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");// 照相机
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
				// Camera and album share request code 0. fromCamera, set just above, is what tells
				// their results apart.
				startActivityForResult(intent, 0);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});

		//点击相册回调
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromCamera = false;
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, 0);// 相册
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});

		//点击取消处理函数
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only after onActivityResult found photoPath null, so the file names are rebuilt
		// from the stored slot. E.g. slot 4 gives PHOTO4.png, cropped into CUT4.png.
		if (pendingCrop){
			pendingCrop = false;
			photoPath = picDir + "PHOTO" + spUtil.getUserSelectSecond() + ".png";
			cutPath = picDir + "CUT" + spUtil.getUserSelectSecond() + ".png";
			Intent cutIntent = new Intent("com.android.camera.action.CROP");// crop为剪裁所以要有剪裁这个动作
			cutIntent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");// type是剪裁源文件的格式
			cutIntent.putExtra("scale", true);
			cutIntent.putExtra("return-data",false);
			cutIntent.putExtra("noFaceDetection", true);
			cutIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 保存后的数据类型
			cutIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPath)));
			startActivityForResult(cutIntent, 1);

			// If its select flag was set in case 0, the other side's earlier crop is shown again,
			// so both previews are present after the deferred crop. The current side is shown when
			// request code 1 returns.
			if (spUtil.getUserSelectSecond() != 4 && spUtil.isSelect4()){
				Bitmap bitmap = decodeSampledBitmap(picDir + "CUT4.png");
				YjbApplication.getInstance().imageFacePathOver = picDir + "CUT4.png";
				faceImage.setImageBitmap(bitmap);
			}
			if (spUtil.getUserSelectSecond() != 5 && spUtil.isSelect5()){
				Bitmap bitmap = decodeSampledBitmap(picDir + "CUT5.png");
				YjbApplication.getInstance().imageBackPathOver = picDir + "CUT5.png";
				backImage.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 处理拍照/相册返回和裁剪结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Cancelled camera, album or crop results are dropped, leaving the previous preview and
		// paths untouched.
		if (resultCode != activity.RESULT_OK) return;
		switch (requestCode) {
			case 0: //获取图片或照片返回的数据
				// Marks that this slot has a picture. onResume uses these flags to restore the
				// other side's preview.
				if (spUtil.getUserSelectSecond() == 4 ){
					spUtil.setSelect4(true);
				}else if (spUtil.getUserSelectSecond() == 5){
					spUtil.setSelect5(true);
				}

				// E.g. imageType 5 gives picDir + "CUT5.png". The same path is read back when the
				// crop returns.
				cutPath = picDir + "CUT" + imageType + ".png";
				Intent cutIntent = new Intent("com.android.camera.action.CROP");// crop为剪裁所以要有剪裁这个动作
				if (fromCamera){
					if (photoPath != null) {
						cutIntent.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
					}else {
						// Defers the crop to onResume, which rebuilds both paths from the stored
						// slot.
						pendingCrop = true;
						return;
					}
				}else {
					// The album returns the chosen image as a Uri in data, and that Uri is cropped
					// directly.
					cutIntent.setDataAndType(data.getData(), "image/*");
				}

				cutIntent.putExtra("scale", true);
				// With return-data false, the crop app writes its result to EXTRA_OUTPUT (cutPath)
				// instead of returning a bitmap in the intent.
				cutIntent.putExtra("return-data",false);
				cutIntent.putExtra("noFaceDetection", true);
				cutIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 保存后的数据类型
				cutIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cutPath)));
				startActivityForResult(cutIntent, 1);
				break;

			case 1: //裁剪成功
				// The slot is re-read from preferences and decides which preview and which
				// YjbApplication path receive the crop. A value other than 4 or 5 decodes the file
				// but shows nothing.
				imageType = spUtil.getUserSelectSecond();
				Bitmap image = decodeSampledBitmap(cutPath);
				if (imageType == 4){
					// submitRealname later reads these two paths to build the upload list.
					YjbApplication.getInstance().imageFacePathOver = cutPath;
					faceImage.setImageBitmap(image);
				}else if (imageType == 5){
					YjbApplication.getInstance().imageBackPathOver = cutPath;
					backImage.setImageBitmap(image);
				}
				break;
		}
	}

	/**
	 * Decodes a file in two passes. The first reads only its size; the second decodes with an
	 * inSampleSize equal to the larger whole-number ratio of image size to faceImage's measured
	 * size. E.g. a 2000x1500 image and a 500x300 view give ratios 4 and 5, so scale is 5, while a
	 * 400x300 image fits and keeps scale 1. The back preview is also sized against faceImage.
	 */
	public Bitmap decodeSampledBitmap(String pathName) {
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		// Measuring with 0 specs (UNSPECIFIED) yields a size even before the view has been laid
		// out.
		faceImage.measure(0,0);
		int ivWidth = faceImage.getMeasuredWidth();
		int ivHeight = faceImage.getMeasuredHeight();
		Logger.log(tag,"imageWidth=" + imageWidth + "imageHeight=" + imageHeight
				+ "ivWidth=" + ivWidth + "ivHeight=" + ivHeight);
		if (imageWidth > ivWidth || imageHeight > ivHeight) {
			final int widthRatio = imageWidth / ivWidth;
			final int heightRatio = imageHeight / ivHeight;

			if (widthRatio >= heightRatio && widthRatio > 1) {
				scale = widthRatio;
			} else if (widthRatio < heightRatio && heightRatio > 1) {
				scale = heightRatio;
			}
		}

		// The decoder may round this down to a power of two, so a scale of 5 decodes at one
		// quarter of each side.
		options.inSampleSize = scale;
		Logger.log(tag,"scale=" + scale);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 *  初始化图片目录
     */
	private void initPicDir() {
		String state = Environment.getExternalStorageState();//判断是否有SD卡
		// Uses the app's external files folder when storage is mounted, otherwise internal files.
		// Either way the path ends in /YJB/pic_video/.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			picDir = getActivity().getExternalFilesDir(null).getAbsolutePath() + "/YJB/pic_video/";
		} else {
			picDir = getActivity().getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
		}
		File file = new File(picDir);
		if (!file.exists()) {
			// mkdirs also creates missing parent folders; its result is not checked.
			file.mkdirs();//递归创建目录
		}
	}

	/**
	 * 提交认证信息
	 */
	private void submitRealname(){
		// Both cropped paths come from YjbApplication, so a side that was never cropped leaves an
		// empty path and the method returns before any upload. Any exception is only logged.
		try {
				ImageItem imageItem = new ImageItem();
				imageItem.setImagePath(YjbApplication.getInstance().imageFacePathOver);
				SelectedImages.imageItems.add(imageItem);
				ImageItem imageItem1 = new ImageItem();
				imageItem1.setImagePath(YjbApplication.getInstance().imageBackPathOver);
				SelectedImages.imageItems.add(imageItem1);
				Logger.log(tag,"Bimp.tempSelectBitmap.get(i).imagePath=" + SelectedImages.imageItems.size());
				Logger.log(tag,"正面=" + YjbApplication.getInstance().imageFacePathOver);
				Logger.log(tag,"反面=" + YjbApplication.getInstance().imageBackPathOver);
				if (TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver) || TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)){//照片
					return;
				}
				if (TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver) || TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)){
					return;
				}
				if (TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver) || TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)){
					return;
				}
				if (TextUtils.isEmpty(YjbApplication.getInstance().imageFacePathOver) || TextUtils.isEmpty(YjbApplication.getInstance().imageBackPathOver)){
					return;
				}
				submitButton.setBackgroundResource(R.drawable.realname_orange_onclick);
                // Order matters: onUploadSuccess treats index 0 as the front and index 1 as the
                // back.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(YjbApplication.getInstance().imageFacePathOver);
                arrayList.add(YjbApplication.getInstance().imageBackPathOver);
				loadingDialog.setMessage(getResources().getString(R.string.data_sub));
				// The user cannot dismiss the dialog, so it stays up until an upload or auth
				// callback dismisses it.
				loadingDialog.setCancelable(false);
				loadingDialog.show();
				uploadTask = new UploadFilesPresenter(uploadView, null,arrayList,spUtil.getUserId(), "Android","https://upload.example/api/file.php");
				uploadTask.uploadFiles();
		}catch (Exception e){
			e.printStackTrace();
			Logger.log(tag,"btnSub Exception=" + e.toString());
		}
	}

	
	public void onUploadSuccess(ArrayList<String> imageList) {
		try {
			loadingDialog.dismiss();
			Logger.log(tag, JsonHelper.getString2(imageList.toString(), "message"));
			setAuthTask = new SetAuthTask(this,spUtil.getUserIdentifier(),numberEdit.getText().toString(),nameEdit.getText().toString(),"","http://" + imageList.get(0),"http://" + imageList.get(1),spUtil.getUserId(),"Android","api/user.php");
			setAuthTask.execute();
			// The presenter reference is dropped once its reply has been handled, on success or
			// after an exception.
			if (uploadTask != null){
				uploadTask = null;
			}
		}catch (Exception e){
			Logger.log(tag,"showUploadVideoFileSuccess Exception=" + e.toString());
			if (uploadTask != null){
				uploadTask = null;
			}
		}
	}

	
	public void onUploadError(String message) {
		try {
			loadingDialog.dismiss();
			String msg = JsonHelper.getString2(message,"message");
			Logger.log(tag,msg);
			// Falls back to the generic request_fail text when the reply has no message.
			Toast.makeText(getActivity(),TextUtils.isEmpty(msg) ? getResources().getString(R.string.request_fail) : msg,Toast.LENGTH_SHORT).show();
			if (uploadTask != null){
				uploadTask = null;
			}
		}catch (Exception e){
			Logger.log(tag,"showUploadVideoFileError Exception=" + e.toString());
			if (uploadTask != null){
				uploadTask = null;
			}
		}
	}

	@Override
	public void onSuccess(String s) {
		loadingDialog.dismiss();
		try {
			Logger.log(tag, "showSetAuthInfoSuccess message=" + JsonHelper.getString2(s, "message"));
			getAuthTask = new GetAuthInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/user.php");
			getAuthTask.execute();
			if (setAuthTask != null){
				setAuthTask = null;
			}
		}catch (Exception e){
			Logger.log(tag,"showSetAuthInfoSuccess Exception=" + e.toString());
			if (setAuthTask != null){
				setAuthTask = null;
			}
		}
	}

	@Override
	public void onError(String s) {
		try {
			loadingDialog.dismiss();
			Toast.makeText(getActivity(),JsonHelper.getString2(s,"message"),Toast.LENGTH_SHORT).show();
			if (setAuthTask != null){
				setAuthTask = null;
			}
		}catch (Exception e){
			Logger.log(tag,"showSetAuthInfoError Exception=" + e.toString());
			if (setAuthTask != null){
				setAuthTask = null;
			}
		}
	}

	@Override
	public void onAuthInfoLoaded(String s) {
		try {
			loadingDialog.dismiss();
			Logger.log(tag, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(s, "message"));
			authStatus = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"status");
			authMsg = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"auth_msg");
			idNo = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"id_no");
			realName = JsonHelper.getString2(JsonHelper.getString2(s,"data"),"real_name");
			Logger.log(tag,"status1=" + authStatus);
			Logger.log(tag,"auth_msg=" + authMsg);
			if (!TextUtils.isEmpty(idNo)) {
				//2：审核中
				//3：审核通过
				//4: 审核失败，请重新提交认证材料。
				if ("2".equals(authStatus)){
					Intent intent = new Intent(getActivity(),RealnameUnderReviewAc.class);
					// Lic type 3 makes RealnameUnderReviewAc label the number as a pass number.
					spUtil.setLicType("3");
					intent.putExtra("id_no",idNo);
					intent.putExtra("real_name",realName);
					startActivity(intent);
					// The host activity is finished so that going back does not return to the
					// form.
					getActivity().finish();
				}
				if ("3".equals(authStatus)){
					Intent intent = new Intent(getActivity(),RealnamePassAc.class);
					spUtil.setLicType("3");
					intent.putExtra("id_no",idNo);
					intent.putExtra("real_name",realName);
					startActivity(intent);
					getActivity().finish();
				}
				if ("4".equals(authStatus)){
					Intent intent = new Intent(getActivity(),RealnameNotPassAc.class);
					intent.putExtra("auth_msg",authMsg);
					startActivity(intent);
					getActivity().finish();
				}
			}
			if (getAuthTask != null){
				getAuthTask = null;
			}
		}catch (Exception e){
			Logger.log(tag,"showGetAuthInfoSuccess Exception=" + e.toString());
			if (getAuthTask != null){
				getAuthTask = null;
			}
		}
	}

	@Override
	public void onAuthInfoFailed(String s) {
		try {
			loadingDialog.dismiss();
			Toast.makeText(getActivity(),JsonHelper.getString2(s,"message"),Toast.LENGTH_SHORT).show();
			if (getAuthTask != null){
				getAuthTask = null;
			}
		}catch (Exception e){
			Logger.log(tag,"showGetAuthInfoError Exception=" + e.toString());
			if (getAuthTask != null){
				getAuthTask = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only drops references; nothing here cancels a running request.
		if (uploadTask != null){
			uploadTask = null;
		}
		if (setAuthTask != null){
			setAuthTask = null;
		}
		if (getAuthTask != null){
			getAuthTask = null;
		}
	}
}
