/*
 * Screen for composing and paying out a red packet, either to one user (redpkg_type "1") or to a
 * group (redpkg_type "2"), with an optional advert image, link and IP flag. Pressing send checks
 * the network, then checkAndSend validates input and asks CheckPayPwdPresenter about the pay
 * password; a code 501 reply in onFailure opens the password dialog, whose success calls
 * submitRedPacket. submitRedPacket either uploads the advert image first (uploadType records the
 * branch, onFileUploaded resumes it) or starts GiveRedPacketPresenter directly.
 * onGiveRedPacketSuccess builds the shared redPacket message and sends a chat notice through
 * SendMsgPresenter. onSendSuccess or onSendError then updates the stored message, returns it to
 * the caller, notifies resultListener and finishes.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.TimeUtil;
import com.syvevel.customView.InputPayPasswordDialog;
import com.syvevel.customView.SendPicDialog;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GiveRedPacketPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadImageFilesPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.UploadFilesListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.MediaInfo;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the callback target for every presenter it creates: pay-password check, packet creation,
 * chat notice and image upload, so each network step resumes in one of the overridden methods
 * below.
 */
public class GiveSysRedPacketActivity extends Activity implements View.OnClickListener,EnvelopCallback,BatchSendCallback,UploadFilesListView,CheckPayPwdView{
	private static final String TAG = "GiveSysRedPacket";
	private ImageView backView;
	/**
	 * Displayed total; group normal mode sends this text as the total and the password dialog
	 * shows it with the currency suffix.
	 */
	private TextView moneyText;//总金额
	private ImageView advertCheckbox;//广告红包
	private static final int MESSAGE_MAX_LENGTH = 34;
	/**
	 * Request code matched in onActivityResult for a picked gallery image.
	 */
	private static final int REQUEST_GALLERY = 12;
	private TextView advertMoneyText;//广告红包
	private EditText numEdit;//个数
	private EditText moneyEdit;//金额
	private Button changeButton;
	private TextView changeTypeText;
	private TextView totalLabelText;
	private EditText msgEdit;//恭喜发财，大吉大利
	private ImageView advertImage;//广告图片
	private LinearLayout advertLayout;//广告图片布局
	private LinearLayout linkLayout;
	private LinearLayout changeLayout;
	private RelativeLayout editNumLayout;
	/**
	 * Built in onGiveRedPacketSuccess and completed in onSendSuccess or onSendError, which
	 * dereference it, so those two only work after a successful create call.
	 */
	private ChatMessage redPacket;
	/**
	 * Request code for the camera capture that writes into cameraFile.
	 */
	private static final int REQUEST_CAMERA = 100;
	/** 拍照 */
	private File cameraFile;

	/**
	 * For advert packets an empty link falls back to DEFAULT_LINK_URL in every request and in the
	 * message's adUrl.
	 */
	private EditText linkEdit;

	private Button agreementButton;
	private Button sendButton;
	/**
	 * Toggled by the advert checkbox; picks the second type code ("2" with advert, "1" without)
	 * passed to GiveRedPacketPresenter and whether adUrl is filled.
	 */
	private boolean advertChecked = false;

	/**
	 * Read only in onCreate to choose the first labels; later the current mode is decided by
	 * comparing changeTypeText's text, not this flag.
	 */
	private boolean isNormalMode = false;
	private String DEFAULT_LINK_URL = "http://www.adlink.example";
	private ImageView ipCheckbox;//ip限制
	/**
	 * Sent to the server as "1" when checked and "0" otherwise.
	 */
	private boolean ipChecked = false;
	private LinearLayout ipLayout;
	/**
	 * Pay-password dialog created only for a code 501 reply in onFailure.
	 */
	private InputPayPasswordDialog confirmDialog;
	private String groupUserName;
	private Intent intent;
	/**判断是群红包还是个人红包*/
	private String redpkgType;
	private String recvId;
	private String groupId;
	private String recvName;
	private SharePreferenceUtil spUtil;
	protected LoadingDialog2 progressDialog;
	/**
	 * Packet-creation request; cleared when its callback runs and stopped in onDestroy if still
	 * held.
	 */
	private GiveRedPacketPresenter sendTask;
	/**
	 * Chat notice sent after the packet exists; cleared in the send callbacks and cancelled in
	 * onDestroy.
	 */
	private SendMsgPresenter noticeTask;
	/**
	 * Directory for camera photos and the Thumbnail subfolder used by compressPhoto; set by
	 * initPhotoDir in onCreate.
	 */
	private String picDir;
	/**
	 * Holds the scaled photo only between loading and compressPhoto, which recycles it and sets it
	 * to null.
	 */
	private Bitmap photoBitmap;
	//图片信息路径，缩略图路径
	private MediaInfo  picInfo;
	private UploadImageFilesPresenter uploadPresenter;
	/**
	 * Records which submit branch started the upload (1 personal advert, 2 group normal advert, 3
	 * group luck advert) so onFileUploaded rebuilds the matching request.
	 */
	private int uploadType;
	/**
	 * Set by onFileUploaded and consumed by onGiveRedPacketSuccess, which clears it so a later
	 * packet does not carry the same image.
	 */
	private String uploadedImageUrl;
	/**
	 * Shown while the pay password is checked; progressDialog is the separate dialog shown while
	 * the packet is being sent.
	 */
	private LoadingDialog2 loadingDialog;
	private CheckPayPwdPresenter moneyTask;
	private Button myAccountButton;
    /**
     * Static, so a listener set before the activity starts is notified by whichever instance
     * finishes a send.
     */
    public static ResultListener resultListener;

	/**
	 * Called once a send attempt ends, from both onSendSuccess and onSendError, just before
	 * finish.
	 */
	public interface ResultListener{
		void onSendFinished();
	}

	private float amount;


    /**
     * Reads the packet target from the intent, binds views, shows the count and mode rows only for
     * group packets, and installs the input listeners.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file path written by onSaveInstanceState, so a result
		// arriving after the activity was recreated still finds the photo.
		if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
			cameraFile = new File(savedInstanceState.getString("camera_file"));
		}
		setContentView(R.layout.give_red_packet);
        intent = getIntent();
		redpkgType = intent.getStringExtra("redpkg_type");
		if (!TextUtils.isEmpty(redpkgType)){
			if (redpkgType.equals("1")){
				recvId = getIntent().getStringExtra("recv_id");
				recvName = getIntent().getStringExtra("user_name");
			}
		}
		if (!TextUtils.isEmpty(redpkgType)){
			if (redpkgType.equals("2")){
				groupId = getIntent().getStringExtra("group_id");
				groupUserName = getIntent().getStringExtra("user_name");
			}
		}



		// All views come from give_red_packet; the click handler is this activity except for
		// advertImage, whose listener setupListeners replaces.
		backView = (ImageView) findViewById(R.id.give_redpacket_back);
		moneyText = (TextView) findViewById(R.id.give_redpacket_money);
		advertCheckbox = (ImageView) findViewById(R.id.give_redpacket_advert_checkbox);
		advertMoneyText = (TextView) findViewById(R.id.give_redpacket_advert_money);
		numEdit = (EditText) findViewById(R.id.give_redpacket_edit_num);
		moneyEdit = (EditText) findViewById(R.id.give_redpacket_edit_money);
		changeButton = (Button) findViewById(R.id.give_redpacket_btn_change);
		changeTypeText = (TextView) findViewById(R.id.give_redpacket_tv_change);
		msgEdit = (EditText) findViewById(R.id.give_redpacket_edit_msg);
		advertImage = (ImageView) findViewById(R.id.give_redpacket_image_advert);
		advertLayout = (LinearLayout) findViewById(R.id.give_redpacket_lin_advert);
		linkLayout = (LinearLayout) findViewById(R.id.give_redpacket_lin_link);
		linkEdit = (EditText) findViewById(R.id.give_redpacket_edit_link);
		agreementButton = (Button) findViewById(R.id.give_redpacket_btn_agreement);
		sendButton = (Button) findViewById(R.id.give_redpacket_btn_send);
		myAccountButton = (Button) findViewById(R.id.give_redpacket_myaccount);
		totalLabelText = (TextView) findViewById(R.id.tv_give_redpacket);
		ipLayout = (LinearLayout) findViewById(R.id.ll_give_redpacket_ip);
		ipCheckbox = (ImageView) findViewById(R.id.give_redpacket_ip);
		editNumLayout = (RelativeLayout) findViewById(R.id.give_redpacket_edit_num_layout);
		changeLayout = (LinearLayout) findViewById(R.id.give_redpacket_tv_change_layout);
		spUtil = YjbApplication.getInstance().getSpUtil();
		backView.setOnClickListener(this);
		advertCheckbox.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		advertImage.setOnClickListener(this);
		agreementButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		myAccountButton.setOnClickListener(this);
		ipCheckbox.setOnClickListener(this);
		// picDir must exist before the camera or compressPhoto write into it.
		initPhotoDir();
		// A personal packet has one recipient, so the count field and the normal/luck switch are
		// hidden.
		if (!TextUtils.isEmpty(redpkgType)){
			if (redpkgType.equals("1")){
				Logger.log(TAG,"个人红包");
				editNumLayout.setVisibility(View.GONE);
				changeLayout.setVisibility(View.GONE);
			}
		}
		if (!TextUtils.isEmpty(redpkgType)){
			if (redpkgType.equals("2")){
				Logger.log(TAG, "群红包");
				editNumLayout.setVisibility(View.VISIBLE);
				changeLayout.setVisibility(View.VISIBLE);
			}
		}
		// changeTypeText shows the active mode and changeButton the mode a press switches to; with
		// the flag false the screen starts in luck mode.
		if (!isNormalMode){
			changeButton.setText("普通红包");
			changeTypeText.setText("手气红包");
		}else {
			changeButton.setText("手气红包");
			changeTypeText.setText("普通红包");
		}
		setupListeners();
	}
	
	
	/**
	 * Keeps the displayed total in step with the amount and count fields and wires the advert
	 * image to a gallery-or-camera chooser; any exception while registering is only logged.
	 */
	private void setupListeners(){
		try {
		// Formats totals with two decimals, e.g. 3.5 becomes "3.50".
		final DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数
			moneyEdit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Logger.log(TAG,"kkkkkkkkkkkkkkkkkk==="+s.toString());
					// Cuts input to two decimals, e.g. "12.345" becomes "12.34"; setText fires
					// this watcher again with the shortened text.
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
							        s.toString().indexOf(".") + 3);
                            moneyEdit.setText(s);
							moneyEdit.setSelection(s.length());
						}
					}
					// A lone "." becomes "0." with the cursor after the dot.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						moneyEdit.setText(s);
						moneyEdit.setSelection(2);
					}

					// A leading zero not followed by a dot is cut back to "0", e.g. "05" becomes
					// "0"; the early return skips the total update for this pass.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							moneyEdit.setText(s.subSequence(0, 1));
							moneyEdit.setSelection(1);
							return;
						}
					}

					// Personal packet: the total equals the typed amount, or "0.00" when the field
					// is empty.
					if (!TextUtils.isEmpty(redpkgType)){
						if (redpkgType.equals("1")){
							if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals("")){
								moneyText.setText(df.format(Double.valueOf(s.toString())));
							}else {
								moneyText.setText("0.00");
							}
						}
					}

					// Group normal mode: the field is a per-packet amount, so total = amount ×
					// count, e.g. 2.5 × 4 shows "10.00".
					if (!TextUtils.isEmpty(redpkgType)){
						if(redpkgType.equals("2") && !TextUtils.isEmpty(changeTypeText.getText().toString()) && changeTypeText.getText().toString().trim().equals("普通红包")){
							if ((!TextUtils.isEmpty(s)) && (!TextUtils.isEmpty(numEdit.getText().toString().trim()))){
								moneyText.setText(df.format(Double.valueOf(s.toString()) * Double.valueOf(numEdit.getText().toString().trim())));
                            }else {
                                moneyText.setText("0.00");
                            }
						}
					}
					// Luck mode checks only the label, not the packet type, so the total is the
					// typed amount for both personal and group screens.
					if (!TextUtils.isEmpty(changeTypeText.getText().toString())){
						if(changeTypeText.getText().toString().trim().equals("手气红包")){
							if ((!TextUtils.isEmpty(s))){
								moneyText.setText(df.format(Double.valueOf(s.toString())));
                            }else {
                                moneyText.setText("0.00");
                            }
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				public void afterTextChanged(Editable s) {
				}

			});
			// Recomputes the group normal-mode total when the count changes, using the same amount
			// × count rule as the amount watcher.
			numEdit.addTextChangedListener(new TextWatcher() {  
		           
		        @Override  
		        public void onTextChanged(CharSequence s, int start, int before,  
		                int count) {  
				        if (!TextUtils.isEmpty(redpkgType)){
							if(redpkgType.equals("2") && !TextUtils.isEmpty(changeTypeText.getText().toString()) && changeTypeText.getText().toString().trim().equals("普通红包")){
								if ((!TextUtils.isEmpty(s)) && (!TextUtils.isEmpty(moneyEdit.getText().toString().trim()))){
                                    moneyText.setText(df.format(Double.valueOf(s.toString()) * Double.valueOf(moneyEdit.getText().toString().trim())));
                                }else {
                                    moneyText.setText("0.00");
                                }
							}
						}

		        }  
		          
		        @Override  
		        public void beforeTextChanged(CharSequence s, int start, int count,  
		                int after) {  

		        }  
		          
		        @Override  
		        public void afterTextChanged(Editable s) {
		        	
		        }  
		    }); 
			// Replaces the activity listener set in onCreate; the dialog's send option opens the
			// gallery and its copy option starts the camera.
			advertImage.setClickable(true);
			advertImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// get() is called right after the reference is made while the activity is
					// still strongly held, so the dialog receives the activity.
					SoftReference<Context> contextReference = new SoftReference<Context>(GiveSysRedPacketActivity.this);
					SendPicDialog sendPicDialog = new SendPicDialog(contextReference.get());
					sendPicDialog.setSendListener(new SendPicDialog.OnSendListener() {
						@Override
						public void onSend(SendPicDialog dialog) {
							try {
									openGallery();
									dialog.dismiss();
							} catch (Exception e) {
								Logger.log(TAG, e.toString());
							}
							}
					});
					sendPicDialog.setCopyListener(new SendPicDialog.OnCopyListener() {
						@Override
						public void onCopy(SendPicDialog  dialog) {
							//调用系统相机
							try {
								Date date = new Date();
								// The file name is the current time in milliseconds, so each
								// capture gets its own file under picDir.
								String cameraImgPath = picDir + "/" + date.getTime() + ".png";
								cameraFile = new File(cameraImgPath);
								Uri cameraUri = Uri.fromFile(cameraFile);

								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 设置拍照时保存图片的位置
								intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
								// 设置拍照时图片的质量
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
								// 启动拍照
								startActivityForResult(intent, REQUEST_CAMERA);
								dialog.dismiss();
							} catch (Exception e) {
								Logger.log(TAG, e.toString());
							}
						}
					});
					sendPicDialog.show();
				}


			});
			// Long press opens the same chooser and still works after a picked image makes the
			// view non-clickable, so it is the way to replace an image; returning true consumes
			// the press.
			advertImage.setLongClickable(true);
			advertImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					SoftReference<Context> contextReference = new SoftReference<Context>(GiveSysRedPacketActivity.this);
					SendPicDialog sendPicDialog = new SendPicDialog(contextReference.get());
					sendPicDialog.setSendListener(new SendPicDialog.OnSendListener() {
						@Override
						public void onSend(SendPicDialog dialog) {
							try {
								openGallery();
								dialog.dismiss();
							} catch (Exception e) {
								Logger.log(TAG, e.toString());
							}
						}
					});
					sendPicDialog.setCopyListener(new SendPicDialog.OnCopyListener() {
						@Override
						public void onCopy(SendPicDialog  dialog) {
							//调用系统相机
							try {
								Date date = new Date();
								String cameraImgPath = picDir + "/" + date.getTime() + ".png";
								cameraFile = new File(cameraImgPath);
								Uri cameraUri = Uri.fromFile(cameraFile);

								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 设置拍照时保存图片的位置
								intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
								// 设置拍照时图片的质量
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 10);
								// 启动拍照
								startActivityForResult(intent, REQUEST_CAMERA);
								dialog.dismiss();
							} catch (Exception e) {
								Logger.log(TAG, e.toString());
							}
						}
					});
					sendPicDialog.show();
					return true;
				}
			});
		}catch (Exception e){
			Logger.log(TAG,e.toString());
		}
	}

	//打开相册
	private void openGallery() {
		Intent openAlbumIntent;

		// Below API 19 any openable content is requested; from 19 on the picker lists images from
		// external storage; both answer with REQUEST_GALLERY.
		if (Build.VERSION.SDK_INT < 19) {
			  openAlbumIntent = new Intent(
					Intent.ACTION_GET_CONTENT);
			openAlbumIntent.setType("*/*");
			openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
		} else {
			  openAlbumIntent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(openAlbumIntent,
				REQUEST_GALLERY);

	}

	//初始化图片保存路径
	private void initPhotoDir() {
		// Uses external storage when mounted, otherwise the app's internal files directory; mkdirs
		// also creates the missing parent folders.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			picDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/XG/pic_video/";
		}else{
			picDir = getApplicationContext().getFilesDir().getPath() + "/XG/pic_video/";
		}
		File picDirFile = new File(picDir);
		if(!picDirFile.exists()){
			picDirFile.mkdirs();
		}
	}
	
	
	/**
	 * Handles back, account, advert toggle, mode switch, IP toggle and send; advert image clicks
	 * go to the listener from setupListeners instead.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.give_redpacket_back:
			finish();
			break;
			case R.id.give_redpacket_myaccount:
                Intent intent = new Intent(GiveSysRedPacketActivity.this,MyAccountActivity.class);
				startActivity(intent);
				break;
		case R.id.give_redpacket_advert_checkbox:
			// Turning advert on shows the advert views and clears both inputs, which makes the
			// watchers reset the total to "0.00".
			if (!advertChecked){
				advertCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_pressed);
				advertMoneyText.setVisibility(View.VISIBLE);
				advertLayout.setVisibility(View.VISIBLE);
				ipLayout.setVisibility(View.VISIBLE);
				linkLayout.setVisibility(View.VISIBLE);
				numEdit.setText(null);
				moneyEdit.setText(null);
				advertChecked = true;
				// Advert group packets are forced into normal mode, so the amount field becomes a
				// per-packet amount.
				if (!TextUtils.isEmpty(redpkgType)){
					if (redpkgType.equals("2")){
						changeButton.setText("手气红包");
						changeTypeText.setText("普通红包");
						totalLabelText.setText("单个金额");
						isNormalMode = false;
					}
				}


			}else {
				// Turning advert off also clears the IP flag, and group packets go back to luck
				// mode with a total-amount label.
				numEdit.setEnabled(true);
				numEdit.setText(null);
				moneyEdit.setText(null);
				ipChecked = false;
				ipCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
				advertCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
				advertMoneyText.setVisibility(View.GONE);
				advertLayout.setVisibility(View.GONE);
				linkLayout.setVisibility(View.GONE);
				ipLayout.setVisibility(View.GONE);
				advertChecked = false;
				if (!TextUtils.isEmpty(redpkgType)){
					if (redpkgType.equals("2")){
						changeButton.setText("普通红包");
						changeTypeText.setText("手气红包");
						totalLabelText.setText("总金额");
						isNormalMode = true;
					}
				}
			}
			break;

		case R.id.give_redpacket_btn_change:
			// Advert group packets stay in normal mode; the switch only shows a message.
			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2") && advertChecked){
				Toast.makeText(getApplicationContext(),"广告红包不能改为手气红包",Toast.LENGTH_SHORT).show();
			}else if (!"手气红包".equals(changeTypeText.getText().toString().trim())){
				numEdit.setText(null);
				moneyEdit.setText(null);
				changeButton.setText("普通红包");
				changeTypeText.setText("手气红包");
				totalLabelText.setText("总金额");
				isNormalMode = true;
			}else {
				numEdit.setText(null);
				moneyEdit.setText(null);
				changeButton.setText("手气红包");
				changeTypeText.setText("普通红包");
				totalLabelText.setText("单个金额");
				isNormalMode = false;
			}
			break;
		case R.id.give_redpacket_ip:
			if (!ipChecked){
				ipCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_pressed);
				ipChecked = true;
			}else {
				ipCheckbox.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
				ipChecked = false;
			}
			break;
		case R.id.give_redpacket_btn_send:
			// Sending is refused without a network; checkAndSend checks again before showing its
			// loading dialog.
			boolean isConnected = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
			if (!isConnected) {
				Toast.makeText(GiveSysRedPacketActivity.this,
						"网络连接异常,请检查网络设置",
						Toast.LENGTH_SHORT).show();
				return;
			}
			checkAndSend();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Returns false after showing a message at the first rule that fails; a parse error, such as
	 * an amount Float cannot read, is logged and also returns false.
	 */
	private boolean validateInput() {
		try{
			if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())){
				Toast.makeText(GiveSysRedPacketActivity.this,
                        "红包金额不能没有,越多越好!", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (!TextUtils.isEmpty(redpkgType)) {
				if (redpkgType.equals("1")) {
					Logger.log(TAG,"个人红包");
					if (!TextUtils.isEmpty(moneyEdit.getText().toString().trim())){
						// Compares the trimmed text as a string against "0.01", not a parsed
						// number.
						if (moneyEdit.getText().toString().trim().compareToIgnoreCase("0.01") < 0){
							Toast.makeText(GiveSysRedPacketActivity.this,
									"红包金额最低为0.01元", Toast.LENGTH_SHORT).show();
							return false;
						}
					}
					if (advertChecked){
						Logger.log(TAG,"个人红包红包广告");
					}else {
						Logger.log(TAG,"个人红包无红包广告");
					}
				}
			}
			if (!TextUtils.isEmpty(redpkgType)) {
				if (redpkgType.equals("2")) {
					Logger.log(TAG,"群红包");
					if (TextUtils.isEmpty(numEdit.getText().toString().trim())){
						Toast.makeText(GiveSysRedPacketActivity.this,
								"红包个数不能为空!", Toast.LENGTH_SHORT).show();
						return false;
					}

					// Only the luck-mode group label is "总金额", so only a luck group total is held
					// to 50, e.g. "30" parses to 30.0 and is rejected.
					if ("总金额".equals(totalLabelText.getText().toString())){
						float num = Float.valueOf(moneyEdit.getText().toString().trim());
						Logger.log(TAG,"num =" + num);
						if (num < 50){
							Toast.makeText(GiveSysRedPacketActivity.this,
									"总金额不能低于50元", Toast.LENGTH_SHORT).show();
							Log.e(TAG,"-------------------------1");
							return false;
						}
					}
					// The remaining branches only log which kind of group packet is being sent.
					if (!TextUtils.isEmpty(changeTypeText.getText().toString())){
						if(changeTypeText.getText().toString().trim().equals("普通红包")){
							if (advertChecked){
								Logger.log(TAG,"普通群红包红包广告");
							}else {
								Logger.log(TAG,"普通群红包无红包广告");
							}
						}
					}
					if (!TextUtils.isEmpty(changeTypeText.getText().toString())){
						if(changeTypeText.getText().toString().trim().equals("手气红包")){
							if (advertChecked){
								Logger.log(TAG,"随机群红包红包广告");
							}else {
								Logger.log(TAG,"随机群红包无红包广告");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			return false;
		}
		return true;
		
	}

	/**
	 * 组装数据，提交服务器创建红包
	 */
	private void submitRedPacket(){
		// Reached from the password dialog, so the amount is checked again before any request is
		// built.
		try {
			if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())){
				Toast.makeText(GiveSysRedPacketActivity.this, "红包金额不能没有,越多越好!",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!TextUtils.isEmpty(moneyEdit.getText().toString().trim())){
				if (moneyEdit.getText().toString().trim().compareToIgnoreCase("0.01") < 0){
					Toast.makeText(GiveSysRedPacketActivity.this, "红包金额最低为0.01元",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (!TextUtils.isEmpty(redpkgType)){
				if (redpkgType.equals("1")){
					Logger.log(TAG,"个人红包");
					if (advertChecked) {//个人广告红包
						Logger.log(TAG,"个人红包红包广告");
                        // With an image the upload runs first; onFileUploaded finishes this case
                        // as uploadType 1 and adds the image URL.
                        if (picInfo != null && !TextUtils.isEmpty(picInfo.path)){//带有图片
							uploadType = 1;
							ArrayList<String> picAndVideoPathList = new ArrayList<>();
							picAndVideoPathList.add(picInfo.path);
                        uploadPresenter = new UploadImageFilesPresenter(null,this,picAndVideoPathList, YjbApplication.getInstance().getSpUtil().getAccount(),"Android","http://upload.example/api/upload_img.php");
							uploadPresenter.uploadImageFiles();
                        }else {
                            // Advert request without an image: second type code "2", link or
                            // default link, empty image argument; the default greeting differs
                            // from the one used after an upload.
                            sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(), recvId, moneyEdit.getText().toString().trim(), "", "1","2", TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(), TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString(), "", ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
                            sendTask.start();
                        }

					}else {//个人非广告红包
						Logger.log(TAG,"个人红包无红包广告");
                        // Non-advert personal request: second type code "1" and an empty link.
                        sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(), recvId, moneyEdit.getText().toString().trim(), "", "1","1","", TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString(), "", ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
                        sendTask.start();
					}
				}
			}

			if (!TextUtils.isEmpty(redpkgType)){
				if (redpkgType.equals("2")){
					Logger.log(TAG,"群红包");
					// Count is checked again because this method can run without validateInput in
					// between.
					if (TextUtils.isEmpty(numEdit.getText().toString().trim())){
						Toast.makeText(GiveSysRedPacketActivity.this,
                                "红包个数不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}

					if (!TextUtils.isEmpty(changeTypeText.getText().toString())){
						if(changeTypeText.getText().toString().trim().equals("普通红包")){
							if (advertChecked){//普通广告红包
								Logger.log(TAG,"普通群红包红包广告");
								// Sends the displayed total rather than the typed per-packet
								// amount, e.g. 2 per packet × 5 packets sends "10.00".
								String totalAmount = moneyText.getText().toString().trim();
								// Image upload for a normal group advert packet, resumed in
								// onFileUploaded as uploadType 2.
								if (picInfo != null && !TextUtils.isEmpty(picInfo.path)){//带有图片
									uploadType = 2;
									ArrayList<String> picAndVideoPathList = new ArrayList<>();
									picAndVideoPathList.add(picInfo.path);
								uploadPresenter = new UploadImageFilesPresenter(null,this,picAndVideoPathList, YjbApplication.getInstance().getSpUtil().getAccount(),"Android", "http://upload.example/api/upload_img.php");
									uploadPresenter.uploadImageFiles();
							}else {
								sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(),groupId, totalAmount, numEdit.getText().toString().trim(), "2","2",  TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(), TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "恭喜发财,大吉大利" : msgEdit.getText().toString(),"", ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
									sendTask.start();
								}
							} else {//普通非广告红包
								Logger.log(TAG,"普通群红包无红包广告");
								String totalAmount = moneyText.getText().toString().trim();
								sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(),groupId, totalAmount, numEdit.getText().toString().trim(), "2","1", "", TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString(), "", ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
								sendTask.start();
							}
						}
					}
					// Luck mode sends the typed amount as the total together with the count and
					// first type code "3".
					if (!TextUtils.isEmpty(changeTypeText.getText().toString())){
						if(changeTypeText.getText().toString().trim().equals("手气红包")){
							if (advertChecked){
								Logger.log(TAG,"随机群红包红包广告");
								// Image upload for a luck group advert packet, resumed in
								// onFileUploaded as uploadType 3.
								if (picInfo != null && !TextUtils.isEmpty(picInfo.path)){//带有图片
									uploadType = 3;
									ArrayList<String> picAndVideoPathList = new ArrayList<>();
									picAndVideoPathList.add(picInfo.path);
								uploadPresenter = new UploadImageFilesPresenter(null,this,picAndVideoPathList, YjbApplication.getInstance().getSpUtil().getAccount(),"Android", "http://upload.example/api/upload_img.php");
									uploadPresenter.uploadImageFiles();
							}else {
								sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(),groupId, moneyEdit.getText().toString().trim(), numEdit.getText().toString().trim(), "3","2",  TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(), TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString(),"", ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
									sendTask.start();
								}
							} else {
								Logger.log(TAG,"随机群红包无红包广告");
								sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(),groupId, moneyEdit.getText().toString().trim(), numEdit.getText().toString().trim(), "3","1", "", TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString(), "", ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
								sendTask.start();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());

		}
	}

	/**
	 * 已经获取到了红包id，现在创建消息提交服务器
	 * @param result
	 */
	@Override
	public void onGiveRedPacketSuccess(String result) {
		// Takes data.hongbao_id and data.ad_bg_url from the reply, builds redPacket as a type "6"
		// chat message and sends it through SendMsgPresenter, whose reply arrives in onSendSuccess
		// or onSendError.
		try {
			if (progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			final String msg_id = JsonHelper
					.getString2(JsonHelper.getString2(result, "data"), "hongbao_id");
			String showUrl = JsonHelper.getString2(JsonHelper.getString2(result, "data"),"ad_bg_url");

			// The greeting text goes into the image field; realImage and urlBlog are set only when
			// an advert image was uploaded.
			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")){
					redPacket = new ChatMessage();
					redPacket.setMessage(msg_id);
					redPacket.setMsgType("6");
					redPacket.setType(1);
					redPacket.setImage(TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString());
					if (!TextUtils.isEmpty(uploadedImageUrl)){
						redPacket.setRealImage(uploadedImageUrl);//上传后的广告图地址
						uploadedImageUrl = null;
						redPacket.setUrlBlog(showUrl);//广告图url
					}

					redPacket.setNickname(spUtil
							.getNickname());
					redPacket.setUserId(spUtil.getAccount());
					redPacket.setFrom(spUtil
							.getAccount());
					if (!TextUtils.isEmpty(recvName)) {
						redPacket.setTo(recvName);
					}
					// Nickname is set twice; the display name set here is the value kept.
					redPacket.setMsgId(spUtil.getAccount());
					redPacket.setNickname(spUtil.getDisplayName());
					redPacket.setHeadImg(spUtil.getHeadImg());
					redPacket.setTouserid(recvId);
					redPacket.setFrouserid(spUtil.getUserId());
					redPacket.setFromSelf(true);
					redPacket.setReaded(true);
					Logger.log(TAG, "flag==true?========================" + advertChecked);
					// adUrl is filled only for advert packets, falling back to DEFAULT_LINK_URL
					// when the link field is empty.
					redPacket.adUrl = advertChecked == true ? TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim() : null;
					redPacket.setSendSuccess(true);
					// Marked as sending until onSendSuccess or onSendError clears the flag.
					redPacket.setMsgSending(true);

					// Notice to the single recipient (target kind 1) carrying the packet id,
					// greeting, uploaded image, ad background URL and link.
					noticeTask = new SendMsgPresenter(null,this,null,spUtil.getUserId(),recvId, 1, msg_id,TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString()
							,redPacket.getRealImage(),"6","",showUrl,advertChecked ? TextUtils.isEmpty(linkEdit.getText().toString().trim())== true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(): "",spUtil.getAccount(),"Android", "api/message.php");
					noticeTask.send();

				}else{
					// Group variant: message type 2 and the group id used as both target and
					// recipient id.
					redPacket = new ChatMessage();
					redPacket.setMessage(msg_id);
					redPacket.setMsgType("6");
					redPacket.setType(2);
					redPacket.setImage(TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString());
					if (!TextUtils.isEmpty(uploadedImageUrl)){
						redPacket.setRealImage(uploadedImageUrl);//上传后的广告图地址
						uploadedImageUrl = null;
						redPacket.setUrlBlog(showUrl);//广告图url
					}

					redPacket.setNickname(spUtil.getNickname());
					if (!TextUtils.isEmpty(groupUserName)) {
						redPacket.setUserId(groupUserName);
					}
					redPacket.setUserId(spUtil.getAccount());
					redPacket.setFrom(spUtil
							.getAccount());
					redPacket.setTo(groupId);
					redPacket.setTouserid(groupId);
					redPacket.setFrouserid(spUtil.getUserId());
					redPacket.setMsgId(spUtil.getAccount());
					redPacket.setNickname(spUtil.getDisplayName());
					redPacket.setHeadImg(spUtil.getHeadImg());
					redPacket.setFromSelf(true);
					redPacket.setReaded(true);
					redPacket.setSendSuccess(true);
					redPacket.adUrl = advertChecked == true ? TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim() : null;

					// Notice to the group (target kind 2) with the same payload as the personal
					// branch.
					noticeTask = new SendMsgPresenter(null,this,null,spUtil.getUserId(), groupId, 2, msg_id,TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString()
							,redPacket.getRealImage(),"6","",showUrl,advertChecked ? TextUtils.isEmpty(linkEdit.getText().toString().trim())== true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(): "",spUtil.getAccount(),"Android", "api/message.php");
					noticeTask.send();
				}
		} catch (Exception e) {

			Logger.log(TAG, e.toString());
		}finally {
			// The finally block drops the create request even when building the message throws.
			if (sendTask != null){
				sendTask = null;
			}
		}
	}

	@Override
	public void onGiveRedPacketError(String result) {
		// Shows the reply's "message" field as a long message; the finally block repeats the
		// cleanup so it also happens if parsing throws.
		try {

			if (progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (sendTask != null){
				sendTask = null;
			}
			final String code = JsonHelper.getString2(result, "message");
			Toast.makeText(GiveSysRedPacketActivity.this, code, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		} finally {
			if (progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (sendTask != null){
				sendTask = null;
			}
		}
	}

	@Override
	public void onSendSuccess(String result) {
		// create_time is in seconds and is multiplied by 1000 for milliseconds, e.g. 1 becomes
		// 1000; formatting and parsing it back yields a Date at second precision.
		try {
			if (progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			final String message_id = String.valueOf(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "message_id"));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateformat = simpleDateFormat.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(result, "data"),"create_time")) * 1000L);
			Date parseDate = simpleDateFormat.parse(dateformat);
			// Personal branch: records the server message id and time, notifies the receiver
			// through MessageUtils and updates the stored copy only if one already exists.
			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")){
					Logger.log(TAG,"---------personnal red_pkg notice-----");
					redPacket.setMsgIdAlt(message_id);
					redPacket.setDate(parseDate);
					try {

						redPacket.setShowTimeStr(TimeUtil.formatShowTime(simpleDateFormat.
								format(parseDate)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
                    redPacket.setSendSuccess(true);
                    redPacket.setMsgSending(false);
                    redPacket.setReaded(true);
                    MessageUtils.sendMessageType04(spUtil.getUserId(), recvId, message_id);

                    if (YjbApplication.messageDao.exists(spUtil.getAccount(), redPacket)) {
                        YjbApplication.messageDao.update(spUtil.getAccount(), redPacket);
                    }
                    } else {
                    // Group branch: notifies the group first, then replaces the sender name, id
                    // and icon with a fixed team name and a bundled asset icon.
                    Logger.log(TAG,"---------group red_pkg notice-----");
                    GroupMsgUtils.sendGroupMessage(groupId, message_id);
					redPacket.setMsgIdAlt(message_id);
					redPacket.setDate(parseDate);
					try {

						redPacket.setShowTimeStr(TimeUtil.formatShowTime(simpleDateFormat.
								format(parseDate)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
                    redPacket.setSendSuccess(true);
                    redPacket.setMsgSending(false);
					redPacket.setMsgId("星光团队");
					redPacket.setType(2);
					redPacket.setTo("星光团队");
					redPacket.setNickname("星光团队");
					redPacket.setHeadImg("assets://system_informs_icon.png");
                    redPacket.setReaded(true);
                    if (YjbApplication.messageDao.exists(spUtil.getAccount(), redPacket)) {
                        YjbApplication.messageDao.update(spUtil.getAccount(), redPacket);
                    }
            }
			// The finished message goes back to the caller as the "red_pkg" extra with RESULT_OK,
			// and resultListener is told before the activity closes.
			Intent intent = getIntent();
			intent.putExtra("red_pkg", redPacket);
			setResult(RESULT_OK, intent);
            if (resultListener != null){
                GiveSysRedPacketActivity.this.resultListener.onSendFinished();
            }
			finish();
			Toast.makeText(GiveSysRedPacketActivity.this, "已发送", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}finally {
	if (progressDialog != null ) {
		progressDialog.dismiss();
		progressDialog = null;
	}
			if (noticeTask != null) {
				noticeTask = null;
			}
		}
	}

    /**
     * Stores the listener statically, so it lasts beyond this activity instance.
     */
    public static void setResultListener(ResultListener listener) {
        GiveSysRedPacketActivity.resultListener = listener;
    }

	@Override
	public void onSendError(String error) {
		// Mirrors onSendSuccess but uses the local time as message id and date, marks the message
		// unsent and skips the receiver notification; the caller still gets RESULT_OK with the
		// message.
		try {
			Logger.log(TAG, "---------showError-----" + error);
			String message_id = String.valueOf(System.currentTimeMillis());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateformat = simpleDateFormat.format(System.currentTimeMillis());
			Date parseDate = simpleDateFormat.parse(dateformat);
			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")){
					Logger.log(TAG,"---------personnal red_pkg notice-----");
					redPacket.setMsgIdAlt(message_id);
					redPacket.setDate(parseDate);
					try {

						redPacket.setShowTimeStr(TimeUtil.formatShowTime(simpleDateFormat.
								format(parseDate)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					redPacket.setSendSuccess(false);
					redPacket.setMsgSending(false);
					redPacket.setReaded(true);
					if (YjbApplication.messageDao.exists(spUtil.getAccount(), redPacket)) {
						YjbApplication.messageDao.update(spUtil.getAccount(), redPacket);
					}

				}else {
					Logger.log(TAG,"---------group red_pkg notice-----");
					redPacket.setMsgIdAlt(message_id);
					redPacket.setDate(parseDate);
					try {

						redPacket.setShowTimeStr(TimeUtil.formatShowTime(simpleDateFormat.
								format(parseDate)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					redPacket.setSendSuccess(false);
					redPacket.setMsgSending(false);
					redPacket.setReaded(true);
					redPacket.setMsgId("星光团队");
					redPacket.setType(2);
					redPacket.setTo("星光团队");
					redPacket.setNickname("星光团队");
					redPacket.setHeadImg("assets://system_informs_icon.png");
					if (YjbApplication.messageDao.exists(spUtil.getAccount(), redPacket)) {
						YjbApplication.messageDao.update(spUtil.getAccount(), redPacket);
					}
			}
			Intent intent = getIntent();
			intent.putExtra("red_pkg", redPacket);
			setResult(RESULT_OK, intent);
            if (resultListener != null){
                GiveSysRedPacketActivity.this.resultListener.onSendFinished();
            }
			finish();
			Toast.makeText(GiveSysRedPacketActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}finally {
			if (progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (noticeTask != null) {
				noticeTask = null;
			}
		}
	}

	private void checkAndSend(){
		// Validates, shows a cancelable loading dialog only when online, then asks
		// CheckPayPwdPresenter, whose reply comes back in onPayPwdChecked or onFailure.
		boolean flag = this.validateInput();
		if(flag){
			boolean net = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
			if(net){
				loadingDialog = new LoadingDialog2(this);
				loadingDialog.setMessage("正在加载,请稍后...");
				loadingDialog.setCancelable(true);
				loadingDialog.show();
			}	
			moneyTask = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), "",YjbApplication.getInstance().getSpUtil().getAccount(), "Android", "api/money.php");
			moneyTask.checkPayPwd();
		}
	}

	@Override
	public void onPayPwdChecked(String result) {
		// Only dismisses the loading dialog and releases the request; sending starts only from the
		// 501 branch of onFailure.
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (moneyTask != null ) {
			moneyTask = null;
		}
	}

	@Override
	public void onFailure(String error) {
		// An error containing "sendError" shows a timeout message and returns; otherwise the JSON
		// code chooses the next step, and the finally block releases the dialog and request in
		// every case.
		try {

			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}



			Logger.log(TAG, "sssssssssssss" + error + (TextUtils.isEmpty(error)||!error.contains("sendError")?"false":"true" ));
			if ((!TextUtils.isEmpty(error))){
				if (error.contains("sendError")){
					Toast.makeText(getApplicationContext(),"网络请求超时，请重试",Toast.LENGTH_SHORT).show();
					return;
				}
			}
			String	code = JsonHelper.getString2(error, "code");
			// Code 500 opens SetPayPwdActivity.
			if (code.equals("500")){
				startActivity(new Intent(GiveSysRedPacketActivity.this,SetPayPwdActivity.class));
			}

			// Code 501 asks for the pay password, showing the displayed total plus the currency
			// suffix.
			if (code.equals("501")) {
				confirmDialog = new InputPayPasswordDialog(GiveSysRedPacketActivity.this,moneyText.getText().toString().trim()+"元");
				confirmDialog.setListener(new InputPayPasswordDialog.PaySuccessListener() {
					@Override
					public void onSuccess() {
						confirmDialog.dismiss();
						// The sending dialog cannot be cancelled; the create, send or
						// upload-failure callbacks dismiss it.
						progressDialog = new LoadingDialog2(GiveSysRedPacketActivity.this);
						progressDialog.setMessage("发送中,请稍后...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						submitRedPacket();
					}
				});
				confirmDialog.show();
			}

			
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}finally {
			if(loadingDialog != null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}


			if (moneyTask != null ) {
				moneyTask = null;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result returns before picInfo is replaced, so an earlier chosen
		// image is kept.
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if (resultCode != RESULT_OK) {
				Logger.log(TAG, "ActivityResult resultCode error");
				return;
			}

			picInfo = new MediaInfo();
			switch (requestCode) {
			case REQUEST_CAMERA:
				// cameraFile is the file handed to the camera, restored from saved state if the
				// activity was recreated.
				picInfo.path = cameraFile.getAbsolutePath();
				Logger.log(TAG,"图片地址="+picInfo.path);
				// Loads a scaled bitmap with 480 and 800 as limits, compresses it into the
				// thumbnail folder, previews it and stops further clicks on the image.
				photoBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(new File(picInfo.path), 480, 800);//压缩图片
				compressPhoto();//本地存储图片
				ImageLoader.getInstance().displayImage("file://"+picInfo.path,advertImage, ImageLoaderUtils.buildHeadOptions());
				advertImage.setClickable(false);
				break;
			case REQUEST_GALLERY:
					if (data != null){
						// 查询所选图片的本地路径
						Uri selectImg = data.getData();
						// Reads the file path of the picked image from the DATA column of the
						// first row the content URI returns.
						getContentResolver();
						Cursor cursor = managedQuery(selectImg, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(columnIndex);
						Logger.log(TAG,"本地图片====path="+path);
						picInfo.path = path;
					photoBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(new File(picInfo.path), 480, 800);//压缩图片
					compressPhoto();
						ImageLoader.getInstance().displayImage("file://"+picInfo.path,advertImage, ImageLoaderUtils.buildHeadOptions());
						advertImage.setClickable(false);
					}
				break;
			default:
				break;
			}
		}catch (Exception e){
			Logger.log(TAG,"xxxx"+e.toString());
		}

	}
	/**
	 * 压缩
	 */
	private void compressPhoto() {
		// Writes photoBitmap as JPEG at quality 70 into picDir/Thumbnail/ named by the current
		// time, then points picInfo.path at that file so the smaller copy is uploaded.
		BufferedOutputStream bos = null;
		try{
			File dir = new File(picDir + "/Thumbnail/");
			if (!dir.exists()) {
				// mkdir is enough here because initPhotoDir already created picDir.
				dir.mkdir();
			}
			Date date = new Date();
			File file = new File(picDir + "/Thumbnail/" + date.getTime() + ".png");
			bos = new BufferedOutputStream(new FileOutputStream(file));
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			bos.flush();
			bos.close();

			 picInfo.path = file.getAbsolutePath();
			Logger.log(TAG,"原图地址--->"+picInfo.path);
			if (photoBitmap != null) {
				photoBitmap.recycle();
				photoBitmap = null;
			}
		}catch (Exception e){
			Logger.log(TAG,e.toString());
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception ignored) {
				}
			}
		}

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pending camera file path so onCreate can restore it if the activity is
		// recreated while the camera is open.
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops, detaches or cancels each presenter still held, and drops the references.
		super.onDestroy();


		if (moneyTask != null){
			moneyTask.detach();
			moneyTask = null;
		}
		if (sendTask != null){
			sendTask.stop();
			sendTask = null;
		}

		if (uploadPresenter != null) {
			uploadPresenter.cancel();
			uploadPresenter = null;
		}

		if (noticeTask != null) {
			noticeTask.cancel();
			noticeTask = null;
		}
	}

	@Override
	public void onFileUploaded(String url) {

		// Keeps the URL for onGiveRedPacketSuccess, then builds the same create request as the
		// submit branch recorded in uploadType, now with the image URL.
		try {
			uploadedImageUrl = url;
			Logger.log(TAG, "图片地址-----" + url);

			switch (uploadType) {
			case 1:
					sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(), recvId, moneyEdit.getText().toString().trim(), "", "1","2", TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(), TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "恭喜发财,大吉大利" : msgEdit.getText().toString(), url, ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
					sendTask.start();
				break;
			case 2:
						// Like the direct group normal path, case 2 sends the displayed total,
						// i.e. per-packet amount × count.
						sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(),groupId, moneyText.getText().toString().trim(), numEdit.getText().toString().trim(), "2","2",  TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(), TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "星光红包" : msgEdit.getText().toString(), url, ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
						sendTask.start();
				break;
			case 3:
					sendTask = new GiveRedPacketPresenter(this,spUtil.getUserId(),groupId, moneyEdit.getText().toString().trim(), numEdit.getText().toString().trim(), "3","2",  TextUtils.isEmpty(linkEdit.getText().toString().trim()) == true ? DEFAULT_LINK_URL : linkEdit.getText().toString().trim(), TextUtils.isEmpty(msgEdit.getText().toString()) == true ? "恭喜发财,大吉大利" : msgEdit.getText().toString(), url, ipChecked == true ? "1" : "0",spUtil.getAccount(),"Android","api/hongbao.php");
					sendTask.start();
				break;
			default:
				break;
			}

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}finally {
			// The upload presenter is released whether or not the create request could be built.
			if (uploadPresenter != null) {
				uploadPresenter = null;
			}
		}
	}

	@Override
	public void onUploadFailed(String error) {
		// Releases the presenter and closes the sending dialog; no packet is created after a
		// failed upload.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Toast.makeText(GiveSysRedPacketActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
		if (uploadPresenter != null) {
			uploadPresenter = null;
		}
	}

}
