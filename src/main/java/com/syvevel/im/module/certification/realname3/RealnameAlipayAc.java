/*
 * Collects a real name, account, phone number, SMS code and one cropped photo, then submits them
 * in two stages: the photo is uploaded, and the returned file address joins the typed fields in a
 * verification request. Tapping the photo opens a camera/gallery popup; the picked image returns
 * under request code 0 and goes to a crop activity under code 1. The crop is shown in photoView
 * and stored as YjbApplication.imageRealnamePath for submit to read. A successful request triggers
 * an auth-status query whose reply opens a screen chosen by status, while photoDir, photoPath,
 * cropPath, photoType and userPrefs selection values carry state across these round trips.
 */
package com.syvevel.im.module.certification.realname3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.auth.AliAuthInfoTask;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.login.CountryCodeAc;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.quatenix.share.BitmapLoader;
import com.quatenix.share.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Serves as the click listener for every control registered in initViews and as the callback for
 * verification-code and auth-status replies.
 */
public class RealnameAlipayAc extends Activity implements View.OnClickListener, GetAuthInfoCallback, GetVerifyCodeCallback {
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

	private String tag = RealnameAlipayAc.class.getSimpleName();
	private View rootView;
	private ImageView backView;
	private ImageView photoView;
	private EditText nameEdit;
	private EditText accountEdit;
	private TextView zoneNumView;
	private EditText telEdit;
	private EditText verifyEdit;
	private Button getCodeButton;
	private Button submitButton;
	private SharePreferenceUtil userPrefs;
	private GetVerifyCodePresenter verifyCodePresenter;
	private GetAuthInfoPresenter authInfoPresenter;
	private AliAuthInfoTask aliAuthRequest;
	private UploadFilesPresenter uploadPresenter;
	private LoadingDialog2 loadingDialog;
	/**
	 * Counts down 60 seconds in one-second ticks to lock the get-code button; it is started only
	 * through message 17 and cancelled in onDestroy.
	 */
	private VerifyCodeTimer countDownTimer = new VerifyCodeTimer(60000, 1000);
	/**
	 * This Handler is created during field initialization on the main thread, so it is bound to
	 * the main looper. Message 17, sent from the code-request worker thread, therefore starts the
	 * timer on the main thread, where the timer's callbacks change the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 接收消息并且去更新UI线程上的控件内容
			if (msg.what == 17) {
				countDownTimer.start();
			}
		}
	};
	private String countryCode;
	private String authStatus;
	private String idNo;
	private String realName;
	private String authMsg;
	private String createTime;
	private LinearLayout popupLayout;
	private PopupWindow popupWindow;
	/**
	 * Stays -1 until the photo view is tapped, which sets it to 6. The value is spliced into file
	 * names, so 6 gives PHOTO6.png and CUT6.png under photoDir.
	 */
	private int photoType = -1;
	private String photoDir;
	/**
	 * Set when a camera result arrives while photoPath is null; onResume then rebuilds both paths
	 * from the stored selection value and starts the crop itself.
	 */
	private boolean pendingCrop = false;
	/**
	 * Picks the crop source in onActivityResult: true crops the file at photoPath, false crops the
	 * Uri returned by the gallery picker.
	 */
	private boolean useCamera = true;
	private String photoPath;
	private String cropPath;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// rootView is kept because the photo popup is anchored to it in showAtLocation.
		rootView = getLayoutInflater().inflate(R.layout.realname_alipay, null);
		setContentView(rootView);
		initViews();
		initPopupWindow();
		// Must run before any photo is taken, since the camera and crop paths are built by
		// appending file names to photoDir.
		initPhotoDir();
	}
	
	
	private void initViews() {
		backView = (ImageView) findViewById(R.id.realname_alipay_return);
		photoView = (ImageView) findViewById(R.id.realname_photo);
		nameEdit = (EditText) findViewById(R.id.realname_alipay_name);
		accountEdit = (EditText) findViewById(R.id.realname_alipay_account);
		zoneNumView = (TextView) findViewById(R.id.realname_alipay_zonenum);
		telEdit = (EditText) findViewById(R.id.realname_alipay_tel);
		verifyEdit = (EditText) findViewById(R.id.realname_alipay_verify);
		getCodeButton = (Button) findViewById(R.id.realname_alipay_getver);
		submitButton = (Button) findViewById(R.id.realname_alipay_sub);
		userPrefs = YjbApplication.getInstance().getSpUtil();
		loadingDialog = new LoadingDialog2(this);
		// The country code arrives only as an extra on this activity's launch intent. Without it
		// the prefix shows +86, and both the code request and the verification request send "86".
		countryCode = getIntent().getStringExtra("countryCode");
		if (!TextUtils.isEmpty(countryCode)) {
			zoneNumView.setText("+" + countryCode);
		} else {
			zoneNumView.setText("+86");
		}
		
		backView.setOnClickListener(this);
		photoView.setOnClickListener(this);
		zoneNumView.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Each field gets its own InputChangeWatcher, and each watcher re-checks all four fields,
		// so an edit in any of them updates the submit button.
		nameEdit.addTextChangedListener(new InputChangeWatcher());
		accountEdit.addTextChangedListener(new InputChangeWatcher());
		telEdit.addTextChangedListener(new InputChangeWatcher());
		verifyEdit.addTextChangedListener(new InputChangeWatcher());
		// This second watcher on the phone field only recolours the get-code button; whether that
		// button is clickable is left to VerifyCodeTimer.
		telEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				if (TextUtils.isEmpty(telEdit.getText().toString())) {
					getCodeButton.setBackgroundResource(R.drawable.btn_verify_gray);
				} else {
					getCodeButton.setBackgroundResource(R.drawable.forget_psd_second_pressed);
				}
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
			
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.realname_alipay_return:
				finish();
				break;
			case R.id.realname_photo:
				// The selection 6 is kept both in photoType and in userPrefs; the stored copy is
				// what onResume and the crop result read back.
				photoType = 6;
				userPrefs.setUserSelectSecond(6);
				popupLayout.startAnimation(AnimationUtils.loadAnimation(RealnameAlipayAc.this, R.anim.activity_translate_in));
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.realname_alipay_zonenum:
				// Opens the country-code picker; this screen reads a code only from its own launch
				// intent's countryCode extra.
				Intent intent=new Intent(this,CountryCodeAc.class);
				intent.putExtra("type","7");
				startActivity(intent);
				break;
			case R.id.realname_alipay_getver:
				if (TextUtils.isEmpty(telEdit.getText().toString())) {
					
				} else {
					// The worker prepares a Looper before creating the presenter and then loops.
					// Looper.loop() does not return until that looper quits, so the thread stays
					// alive after the request is sent. Message 17 goes to the main-thread handler
					// first, so the countdown starts as the request is made. Exceptions are only
					// logged.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								handler.sendEmptyMessage(17);
								// The country code is sent as "86" when none was passed in, and
								// otherwise with a leading plus, for example "+44";
								// onUploadSuccess sends it without the plus.
								verifyCodePresenter = new GetVerifyCodePresenter(RealnameAlipayAc.this, TextUtils.isEmpty(countryCode) ? "86" : "+" + countryCode
										, telEdit.getText().toString(), "0", userPrefs.getUserId(), "Android", "api/verify_code.php");
								verifyCodePresenter.loadVerifyCode();
								Looper.loop();
							} catch (Exception e) {
								Logger.log(tag, "Thread Exception=" + e.toString());
							}
						}
					});
					thread.start();
				}
				break;
			case R.id.realname_alipay_sub:
				if (TextUtils.isEmpty(nameEdit.getText().toString())) {
				
				}
				if (TextUtils.isEmpty(accountEdit.getText().toString())) {
				
				}
				if (TextUtils.isEmpty(telEdit.getText().toString())) {
				
				}
				// Submission goes ahead once the verification code has text. The button itself is
				// enabled only when all four fields have text, as InputChangeWatcher sets.
				if (!TextUtils.isEmpty(verifyEdit.getText().toString())) {
					submitRealname();
				}
				break;
		}
	}
	
	
	/**
	 * Builds the bottom sheet for choosing camera, gallery or cancel; each choice dismisses it and
	 * clears the slide animation.
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow(RealnameAlipayAc.this);
		View view = RealnameAlipayAc.this.getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, with outside touches enabled, tapping outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		bt1.setText(RealnameAlipayAc.this.getResources().getString(R.string.take_photo));
		bt2.setText(RealnameAlipayAc.this.getResources().getString(R.string.album));
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		//打开相机拍照
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useCamera = true;
				// The capture path is built from photoType, for example photoDir + "PHOTO6.png".
				// Passing it as EXTRA_OUTPUT makes the camera write the full image to that file
				// instead of returning it in the result.
				photoPath = photoDir + "PHOTO" + photoType + ".png";
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
				getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
				// Camera and gallery both use request code 0, so onActivityResult handles them in
				// one case and tells them apart by useCamera.
				startActivityForResult(getImageByCamera, 0);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		//打开相册选择图片
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useCamera = false;
				// The picker's result intent carries the chosen image's Uri, which becomes the
				// crop source.
				Intent getImage = new Intent(Intent.ACTION_PICK);
				getImage.setType("image/*");
				startActivityForResult(getImage, 0);
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
		//取消选择
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupLayout.clearAnimation();
			}
		});
	}
	
	
	/**
	 * Completes a deferred crop: a camera result that arrived with photoPath null sets
	 * pendingCrop, and the crop is launched here instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//拍照后的图片截图
		if (pendingCrop) {
			// Cleared before launching, because onResume runs again when the crop activity returns
			// and would otherwise start another crop.
			pendingCrop = false;
			// Both paths come from the stored selection value; for example, 6 gives PHOTO6.png as
			// input and CUT6.png as output.
			photoPath = photoDir + "PHOTO" + userPrefs.getUserSelect1() + ".png";
			cropPath = photoDir + "CUT" + userPrefs.getUserSelect1() + ".png";
			Intent getCrop = new Intent("com.android.camera.action.CROP");
			getCrop.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
			getCrop.putExtra("scale", true);
			getCrop.putExtra("return-data", false);//设为false可以保存图片
			getCrop.putExtra("noFaceDetection", true);
			getCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			getCrop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
			startActivityForResult(getCrop, 1);
			
			// When the stored selection is not 6 but the select6 flag is set, the earlier CUT6.png
			// is decoded, shown again and recorded as the application's image path.
			if (userPrefs.getUserSelect1() != 6 && userPrefs.isSelect6()) {
				Bitmap bmpSelf = decodeSampledBitmap(photoDir + "CUT6.png");
				YjbApplication.getInstance().imageRealnamePath = photoDir + "CUT6.png";
				photoView.setImageBitmap(bmpSelf);
			}
		}
	}
	
	//拍照或选图后进行裁剪，并显示裁剪后的图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// -1 is Activity.RESULT_OK; cancelled picks and crops are ignored, which leaves any
		// earlier photo in place.
		if (resultCode == -1) {
			Intent startCrop;
			Bitmap bmp;
			switch (requestCode) {
				case 0:
					//拍照或者选择图片后进行裁剪
					if (userPrefs.getUserSelect1() == 6) {
						// Records that selection 6 has had an image picked, which onResume checks.
						userPrefs.setSelect6(true);
					}
					// The crop output path is set from photoType, for example CUT6.png, even when
					// the crop is deferred below.
					cropPath = photoDir + "CUT" + photoType + ".png";
					startCrop = new Intent("com.android.camera.action.CROP");
					if (useCamera) {
						if (photoPath == null) {
							// With no capture path the crop cannot start now, so the break leaves
							// it to onResume.
							pendingCrop = true;
							break;
						}
						startCrop.setDataAndType(Uri.fromFile(new File(photoPath)), "image/*");
						
					} else {
						startCrop.setDataAndType(intent.getData(), "image/*");
					}
					
					startCrop.putExtra("scale", true);
					startCrop.putExtra("return-data", false);//设为false可以保存图片
					startCrop.putExtra("noFaceDetection", true);
					startCrop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					startCrop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPath)));
					startActivityForResult(startCrop, 1);
					break;
				// The crop result takes photoType from the stored selection rather than from the
				// field. Only 6 updates photoView and imageRealnamePath; other values decode the
				// file and discard it.
				case 1:
					//把图片装在内存中
					photoType = userPrefs.getUserSelect1();
					bmp = decodeSampledBitmap(cropPath);
					switch (photoType) {
						case 6:
							YjbApplication.getInstance().imageRealnamePath = cropPath;
							photoView.setImageBitmap(bmp);
							break;
					}
					break;
			}
		}
	}
	
	/**
	 * 根据ImageView适当的压缩的图片
	 */
	public Bitmap decodeSampledBitmap(String pathName) {
		// Decodes the image reduced to roughly the photo view's size. A first pass with
		// inJustDecodeBounds reads only the dimensions, and the view is measured with unspecified
		// constraints. The larger whole-number ratio then becomes inSampleSize for the real
		// decode, and BitmapFactory returns null if the file cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);
		
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		photoView.measure(0, 0);
		int ivWidth = photoView.getMeasuredWidth();
		int ivHeight = photoView.getMeasuredHeight();
		Logger.log(tag, "imageWidth=" + imageWidth + "imageHeight=" + imageHeight +
				"ivWidth=" + ivWidth + "ivHeight=" + ivHeight);
		int scale = 1;
		
		// For example, a 3000x2000 image and a 300x300 view give widthScale 10 and heightScale 6,
		// so scale is 10; the decoder rounds inSampleSize down to a power of two, 8, giving
		// 375x250. A 400x350 image gives ratios 1 and 1, so scale stays 1.
		if (imageWidth > ivWidth || imageHeight > ivHeight) {
			int widthScale = imageWidth / ivWidth;
			int heightScale = imageHeight / ivHeight;
			
			if (widthScale >= heightScale && widthScale > 1) {
				//按宽度比缩放
				scale = widthScale;
			} else if (widthScale < heightScale && heightScale > 1) {
				//按高度比缩放
				scale = heightScale;
			}
		}
		
		options.inSampleSize = scale;
		Logger.log(tag, "scale:" + scale);
		
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	
	private void initPhotoDir() {
		//存放拍照或者选择的图片的地址
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalFilesDir(null) is app-specific storage on mounted external media;
			// otherwise the internal files directory is used. Both paths end with a slash because
			// callers append file names directly.
			photoDir = getExternalFilesDir(null).getAbsolutePath() + "/YJB/pic_video/";
		} else {
			photoDir = getApplicationContext().getFilesDir().getPath() + "/YJB/pic_video/";
		}
		File mkPhoto = new File(photoDir);
		if (!mkPhoto.exists()) {
			mkPhoto.mkdirs();
		}
	}
	
	/**
	 * 提交实名信息
	 */
	private void submitRealname() {
		// Requires a non-empty imageRealnamePath, which the crop result sets; without one a toast
		// asks for a photo. Otherwise the single path is uploaded behind a non-cancellable loading
		// dialog, which onUploadSuccess or onUploadError dismisses.
		try {
			ImageItem takePhoto = new ImageItem();
			takePhoto.setImagePath(YjbApplication.getInstance().imageRealnamePath);
			// Each submit adds one entry to the static BitmapLoader.imageItems list before the
			// path check, so an entry is added even when no photo has been chosen.
			BitmapLoader.imageItems.add(takePhoto);
			Logger.log(tag, "Bimp.tempSelectBitmap.get(i).imagePath=" + BitmapLoader.imageItems.size());
			Logger.log(tag, "正面=" + YjbApplication.getInstance().imageRealnamePath);
			
			if (TextUtils.isEmpty(YjbApplication.getInstance().imageRealnamePath)) {
				Toast.makeText(RealnameAlipayAc.this, RealnameAlipayAc.this.getResources().getString(R.string.upload_id_photo), Toast.LENGTH_SHORT).show();
			} else {
				if (!TextUtils.isEmpty(YjbApplication.getInstance().imageRealnamePath)) {
					ArrayList<String> pathList = new ArrayList<>();
					pathList.add(YjbApplication.getInstance().imageRealnamePath);
					loadingDialog.setMessage(RealnameAlipayAc.this.getResources().getString(R.string.data_sub));
					loadingDialog.setCancelable(false);
					loadingDialog.show();
					uploadPresenter = new UploadFilesPresenter(uploadView, null, pathList, userPrefs.getUserId(), "Android", "https://upload.example/api/file.php");
					uploadPresenter.uploadFiles();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(tag, "btnSub Exception=" + e.toString());
		}
	}
	
	/**
	 * Shows the reply's message field as a toast; a reply whose message cannot be read is ignored.
	 */
	@Override
	public void onSuccess(String response) {
		try {
			Toast.makeText(RealnameAlipayAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Same as onSuccess: the message field is shown as a toast, and a parse failure is ignored.
	 */
	@Override
	public void onError(String response) {
		try {
			Toast.makeText(RealnameAlipayAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Reads status, auth_msg, id_no, real_name and create_time from the reply's data object, then
	 * opens a screen by status. "2", "3" and "4" open RealnameAlipayDetailAc with different
	 * extras, and "1" or any other value opens RealnameAc. For example, "4" adds auth_msg to the
	 * name and id number, while only "2" passes create_time.
	 */
	@Override
	public void onAuthInfoLoaded(String response) {
		try {
			Logger.log(tag, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(response, "message"));
			authStatus = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "status");
			authMsg = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "auth_msg");
			idNo = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "id_no");
			realName = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "real_name");
			createTime = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "create_time");
			
			Intent intent;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// create_time is read as seconds and multiplied by 1000 into milliseconds. A missing
			// or non-numeric value throws here, before any screen is opened, and the catch only
			// drops the presenter reference.
			String date = dateFormat.format(Long.valueOf(createTime) * 1000);
			if ("1".equals(authStatus)) {
				startActivity(new Intent(RealnameAlipayAc.this, RealnameAc.class));
			} else if ("2".equals(authStatus)) {
				intent = new Intent(RealnameAlipayAc.this, RealnameAlipayDetailAc.class);
				intent.putExtra("status", "2");
				intent.putExtra("create_time", createTime);
				intent.putExtra("real_name", realName);
				intent.putExtra("id_no", idNo);
				startActivity(intent);
			} else if ("3".equals(authStatus)) {
				intent = new Intent(RealnameAlipayAc.this, RealnameAlipayDetailAc.class);
				intent.putExtra("status", "3");
				intent.putExtra("real_name", realName);
				intent.putExtra("id_no", idNo);
				startActivity(intent);
			} else if ("4".equals(authStatus)) {
				intent = new Intent(RealnameAlipayAc.this, RealnameAlipayDetailAc.class);
				intent.putExtra("status", "4");
				intent.putExtra("auth_msg", authMsg);
				intent.putExtra("real_name", realName);
				intent.putExtra("id_no", idNo);
				startActivity(intent);
			} else {
				startActivity(new Intent(RealnameAlipayAc.this, RealnameAc.class));
				if (authInfoPresenter != null) {
					authInfoPresenter = null;
				}
			}
		} catch (Exception e) {
			if (authInfoPresenter != null) {
				authInfoPresenter = null;
			}
		}
	}
	
	@Override
	public void onAuthInfoFailed(String response) {
		try {
			if (authInfoPresenter != null) {
				authInfoPresenter = null;
			}
		} catch (Exception e) {
			if (authInfoPresenter != null) {
				authInfoPresenter = null;
			}
		}
	}
	
	
	public void onUploadSuccess(ArrayList<String> response) {
		try {
			loadingDialog.dismiss();
			Logger.log(tag, "showUploadVideoFileSuccess message=" + JsonHelper.getString2(response.toString(), "message"));
			aliAuthRequest = new AliAuthInfoTask(userPrefs.getUserIdentifier(), accountEdit.getText().toString(), nameEdit.getText().toString(),
					"http://" + response.get(0), TextUtils.isEmpty(countryCode) ? "86" : countryCode, telEdit.getText().toString(),
					verifyEdit.getText().toString(), userPrefs.getUserId(), "Android", "api/user.php");
			aliAuthRequest.setSuccessListener(new AliAuthInfoTask.SuccessListener() {
				@Override
				public void onSuccess(String response) {
					try {
						Toast.makeText(RealnameAlipayAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
						// After a successful submit, the current auth status is fetched. Its
						// result arrives in onAuthInfoLoaded or onAuthInfoFailed.
						authInfoPresenter = new GetAuthInfoPresenter(RealnameAlipayAc.this, userPrefs.getUserIdentifier(), userPrefs.getUserId()
								, "Android", "api/user.php");
						authInfoPresenter.execute();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log(tag, "setAliAuthInfo onSuccess Exception=" + e.toString());
					}
				}
			});
			// A rejected verification request shows the server's message as a toast and logs it.
			aliAuthRequest.setErrorListener(new AliAuthInfoTask.ErrorListener() {
				@Override
				public void onError(String response) {
					try {
						Toast.makeText(RealnameAlipayAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
						Logger.log(tag, "setAliAuthInfo onError message=" + JsonHelper.getString2(response, "message"));
					} catch (Exception e) {
						e.printStackTrace();
						Logger.log(tag, "setAliAuthInfo onError Exception=" + e.toString());
					}
				}
			});
			aliAuthRequest.execute();
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
		} catch (Exception e) {
			Logger.log(tag, "showUploadVideoFileSuccess Exception=" + e.toString());
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
		}
	}
	
	
	/**
	 * On upload failure the dialog is dismissed and the message is only logged; no toast is shown.
	 */
	public void onUploadError(String response) {
		try {
			loadingDialog.dismiss();
			Logger.log(tag, "showUploadVideoFileError message=" + JsonHelper.getString2(response, "message"));
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
		} catch (Exception e) {
			Logger.log(tag, "showUploadVideoFileError Exception=" + e.toString());
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (verifyCodePresenter != null) {
				verifyCodePresenter = null;
			}
			if (authInfoPresenter != null) {
				authInfoPresenter = null;
			}
			if (aliAuthRequest != null) {
				aliAuthRequest = null;
			}
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
			if (loadingDialog != null) {
				loadingDialog = null;
			}
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (verifyCodePresenter != null) {
				verifyCodePresenter = null;
			}
			if (authInfoPresenter != null) {
				authInfoPresenter = null;
			}
			if (aliAuthRequest != null) {
				aliAuthRequest = null;
			}
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
			if (loadingDialog != null) {
				loadingDialog = null;
			}
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		}
		
	}
	
	/**
	 * Enables submit only when name, account, phone and code all have text; clearing any one of
	 * them greys the button and disables it again.
	 */
	class InputChangeWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		
		}
		
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			boolean hasName = nameEdit.getText().length() > 0;
			boolean hasAccount = accountEdit.getText().length() > 0;
			boolean hasTel = telEdit.getText().length() > 0;
			boolean hasVerifyCode = verifyEdit.getText().length() > 0;
			
			if (hasName & hasAccount & hasTel & hasVerifyCode) {
				submitButton.setBackgroundResource(R.drawable.onclick_blue);
				submitButton.setEnabled(true);
			} else {
				submitButton.setBackgroundResource(R.drawable.finance_cash_pressed);
				submitButton.setEnabled(false);
			}
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
		
		}
	}
	
	/**
	 * Built as 60000 ms with 1000 ms ticks, so the button counts about 59 seconds down to 1 before
	 * onFinish restores it.
	 */
	class VerifyCodeTimer extends CountDownTimer {
		
		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		/**
		 * Restores white text, the resend label, clickability and the active background.
		 */
		@Override
		public void onFinish() {
			getCodeButton.setTextColor(Color.parseColor("#ffffff"));
			getCodeButton.setText(getResources().getString(R.string.resend));
			getCodeButton.setClickable(true);
			getCodeButton.setBackgroundResource(R.drawable.forget_psd_second_pressed);
			
		}
		
		/**
		 * The seconds left use integer division, so 59950 ms shows 59 followed by the after_second
		 * text; every tick makes the button non-clickable again.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setTextColor(Color.parseColor("#ffffff"));
			getCodeButton.setClickable(false);
			getCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.after_second));
			getCodeButton.setBackgroundResource(R.drawable.btn_verify_gray);
			
		}
		
	}
}
