/*
 * Lets the user give a red packet (a money gift) to one person or to a group. The "redpkg_type"
 * extra picks the mode: "1" is a personal packet and "2" is a group packet. Pressing send first
 * checks the network and validates the input, then asks CheckPayPwdPresenter about the pay
 * password. When the reply has code 501 and the password dialog succeeds, sendRedPacket runs. That
 * step may upload a chosen ad image first, then creates the packet through GiveRedPacketPresenter
 * and posts a chat message through SendMsgPresenter. The send callbacks store that message in
 * messageDao, return it to the caller as "red_pkg" and close the screen. The presenter and dialog
 * fields are set to null in their callbacks, and onDestroy releases any still in flight.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GiveRedPacketPresenter;
import com.syvevel.im.Presenter.Im.GroupInfoPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadImageFilesPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.UploadFilesListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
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
 * 发送红包
 */
public class GiveRedPacketActivity extends Activity implements View.OnClickListener,
		EnvelopCallback, GroupInfoView2, BatchSendCallback,
		UploadFilesListView, CheckPayPwdView {
	private ImageView backImage, advertCheckbox, advertImage, ipImage;
	private TextView moneyText, advertMoneyText, changeText, totalLabel;
	private EditText numEdit, moneyEdit, msgEdit, linkEdit;
	private Button changeButton, myAccountButton, agreementButton, sendButton;
	private LinearLayout advertLayout, linkLayout, ipLayout, changeLayout;
	private RelativeLayout numLayout;
	/**
	 * True while a group packet is in lucky mode, where moneyEdit holds the total to split. False
	 * in normal mode, where moneyEdit holds the amount per packet. onCreate flips it to true
	 * straight away.
	 */
	private boolean isTotalMode = false;
	/**
	 * Whether the advertisement option is on; it decides the ad flag ("2" with ad, "1" without)
	 * sent to the server and whether a link is attached to the chat message.
	 */
	private boolean advertChecked = false;
	/**
	 * IP-packet toggle, sent to the server as "1" or "0"; turning the advertisement off also
	 * clears it.
	 */
	private boolean ipChecked = false;
	private Intent intent;
	private String redpkgType, recvId, groupId, recvUserName, groupUserName,
			logTag = "GiveRedPacketActivity";
	private float amount;
	private SharePreferenceUtil spUtil;
	private GiveRedPacketPresenter sendTask;
	private SendMsgPresenter messageTask;
	private static final int REQUEST_CODE_OTHER = 34;
	private GroupInfoPresenter groupMembersTask;
	/**
	 * Chat message built in onGiveRedPacketSuccess, then completed and stored by onSendSuccess or
	 * onSendError, and finally handed back to the caller in the result intent.
	 */
	private ChatMessage redPacket;
	/**
	 * Fallback link used whenever the advertisement link box is left empty.
	 */
	private String defaultLink = "http://www.redpacket.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output file saved by onSaveInstanceState, so a camera result that
		// arrives after the activity was recreated can still find the file the camera wrote to.
		if (savedInstanceState != null && savedInstanceState.getString("image_file") != null) {
			imageFile = new File(savedInstanceState.getString("image_file"));
		}
		setContentView(R.layout.give_red_packet);

		intent = getIntent();
		redpkgType = intent.getStringExtra("redpkg_type");
		// Only one of the two ids is filled: recvId for a personal packet ("1"), groupId for a
		// group packet ("2"). The later branches read whichever one matches redpkgType.
		if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
			recvId = getIntent().getStringExtra("recv_id");
			recvUserName = getIntent().getStringExtra("user_name");
		}
		if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
			groupId = getIntent().getStringExtra("group_id");
			groupUserName = getIntent().getStringExtra("user_name");
		}

		backImage = (ImageView) this.findViewById(R.id.give_redpacket_back);
		moneyText = (TextView) this.findViewById(R.id.give_redpacket_money);
		advertCheckbox = (ImageView) this
				.findViewById(R.id.give_redpacket_advert_checkbox);
		advertMoneyText = (TextView) this
				.findViewById(R.id.give_redpacket_advert_money);
		numEdit = (EditText) this.findViewById(R.id.give_redpacket_edit_num);
		moneyEdit = (EditText) this
				.findViewById(R.id.give_redpacket_edit_money);
		changeButton = (Button) this
				.findViewById(R.id.give_redpacket_btn_change);
		changeText = (TextView) this.findViewById(R.id.give_redpacket_tv_change);
		msgEdit = (EditText) this.findViewById(R.id.give_redpacket_edit_msg);
		advertImage = (ImageView) this
				.findViewById(R.id.give_redpacket_image_advert);
		advertLayout = (LinearLayout) this
				.findViewById(R.id.give_redpacket_lin_advert);
		linkLayout = (LinearLayout) this
				.findViewById(R.id.give_redpacket_lin_link);
		linkEdit = (EditText) this.findViewById(R.id.give_redpacket_edit_link);
		agreementButton = (Button) this
				.findViewById(R.id.give_redpacket_btn_agreement);
		sendButton = (Button) this.findViewById(R.id.give_redpacket_btn_send);
		myAccountButton = (Button) this
				.findViewById(R.id.give_redpacket_myaccount);
		totalLabel = (TextView) findViewById(R.id.tv_give_redpacket);
		ipLayout = (LinearLayout) findViewById(R.id.ll_give_redpacket_ip);
		ipImage = (ImageView) findViewById(R.id.give_redpacket_ip);
		numLayout = (RelativeLayout) findViewById(R.id.give_redpacket_edit_num_layout);
		changeLayout = (LinearLayout) findViewById(R.id.give_redpacket_tv_change_layout);
		spUtil = YjbApplication.getInstance().getSpUtil();

		backImage.setOnClickListener(this);
		advertCheckbox.setOnClickListener(this);
		ipImage.setOnClickListener(this);
		changeButton.setOnClickListener(this);
		advertImage.setOnClickListener(this);
		agreementButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		myAccountButton.setOnClickListener(this);

		// Must run before any camera or thumbnail step, because both build their file paths from
		// picDir.
		initPicDir();

		// A personal packet has no count and no mode switch, so those rows are hidden. A group
		// packet shows them.
		if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
			Logger.print(logTag, "个人红包");
			numLayout.setVisibility(View.GONE);
			changeLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
			Logger.print(logTag, "群红包");
			numLayout.setVisibility(View.VISIBLE);
			changeLayout.setVisibility(View.VISIBLE);
		}

		// isTotalMode starts false, so this branch always runs. The screen opens in lucky mode,
		// where changeText shows the current mode and changeButton names the mode it would switch
		// to.
		if (!isTotalMode) {
			changeButton.setText("普通红包");
			changeText.setText("手气红包");
			isTotalMode = true;
		} else {
			changeButton.setText("手气红包");
			changeText.setText("普通红包");
		}

		setupInputListeners();

	}

	/**
	 * Wires the two amount watchers and the ad-image pickers. moneyText, the total shown to the
	 * user, is kept in sync here, and validateInput and sendRedPacket later read it back.
	 */
	private void setupInputListeners() {
		try {
			final DecimalFormat df = new DecimalFormat("0.00");
			moneyEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

					Logger.print(logTag, "kkkkkkkkkkkkkkkkkk===" + s.toString());
					// Cuts any input with more than two decimals back to two, e.g. "1.234" becomes
					// "1.23". Calling setText here fires this watcher again with the shortened
					// text.
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							moneyEdit.setText(s);
							moneyEdit.setSelection(s.length());
						}
					}

					// A lone "." becomes "0." and the cursor moves after the dot.
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						moneyEdit.setText(s);
						moneyEdit.setSelection(2);
					}

					// A leading zero may only be followed by a dot. For example "05" is cut back
					// to "0", and the method returns before the total is recomputed.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1) {
						if (!s.toString().substring(1, 2).equals(".")) {
							moneyEdit.setText(s.subSequence(0, 1));
							moneyEdit.setSelection(1);
							return;
						}
					}

					// For a personal packet the total shown is just the typed amount, formatted to
					// two decimals, or "0.00" when the box is empty.
					if (!TextUtils.isEmpty(redpkgType)
							&& redpkgType.equals("1")) {
						if (!TextUtils.isEmpty(s)) {
							moneyText.setText(df
									.format(Double.valueOf(s.toString())));
						} else {
							moneyText.setText("0.00");
						}
					}

					// In group normal mode the typed value is per packet, so the total is amount
					// times count; e.g. 0.50 with count 4 shows "2.00". If either box is empty,
					// the total shows "0.00".
					if (!TextUtils.isEmpty(redpkgType)
							&& redpkgType.equals("2")
							&& !TextUtils.isEmpty(changeText.getText()
									.toString())
							&& changeText.getText().toString().trim()
									.equals("普通红包")) {
						if (!TextUtils.isEmpty(s)
								&& !TextUtils.isEmpty(numEdit.getText()
										.toString().trim())) {
							moneyText.setText(df.format(Double.valueOf(s
									.toString())
									* Double.valueOf(numEdit.getText()
											.toString().trim())));
						} else {
							moneyText.setText("0.00");
						}
					}

					// In lucky mode the typed value is already the total. Personal packets never
					// show this label, so this branch only affects group packets.
					if (!TextUtils.isEmpty(changeText.getText().toString())
							&& changeText.getText().toString().trim()
									.equals("手气红包")) {
						if (!TextUtils.isEmpty(s)) {
							moneyText.setText(df
									.format(Double.valueOf(s.toString())));
						} else {
							moneyText.setText("0.00");
						}
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			numEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					// Repeats the normal-mode multiplication when the count changes, so the shown
					// total follows whichever of the two boxes was edited last.
					if (!TextUtils.isEmpty(redpkgType)
							&& redpkgType.equals("2")
							&& !TextUtils.isEmpty(changeText.getText()
									.toString())
							&& changeText.getText().toString().trim()
									.equals("普通红包")) {
						if (!TextUtils.isEmpty(s)
								&& !TextUtils.isEmpty(moneyEdit.getText()
										.toString().trim())) {
							moneyText.setText(df.format(Double.valueOf(s
									.toString())
									* Double.valueOf(moneyEdit.getText()
											.toString().trim())));
						} else {
							moneyText.setText("0.00");
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// A tap opens the picker dialog. After an image is chosen, onActivityResult turns tap
			// handling off, so from then on only the long press below can replace the image.
			advertImage.setClickable(true);
			advertImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final SoftReference<Context> contextRef = new SoftReference<Context>(
							GiveRedPacketActivity.this);
					final SendPicDialog sendPicDialog = new SendPicDialog(contextRef.get());
					sendPicDialog.setSendListener(new SendPicDialog.OnSendListener() {

						@Override
						public void onSend(SendPicDialog dialog) {
							try {
								openGallery();

								dialog.dismiss();

							} catch (Exception e) {
								Logger.print(logTag, e.toString());
							}

						}
					});

					// The second dialog action takes a photo. imageFile is named from the current
					// millisecond time and passed as EXTRA_OUTPUT, so the camera writes there, and
					// onActivityResult reads the same file back.
					sendPicDialog.setCopyListener(new SendPicDialog.OnCopyListener() {

						@Override
						public void onCopy(SendPicDialog dialog) {
							// 拍照
							try {
								Date date = new Date();
								String path = picDir + "/" + date.getTime()
										+ ".jpeg";
								imageFile = new File(path);

								Uri photoUri = Uri.fromFile(imageFile);
								Intent intentCamera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										photoUri);
								intentCamera
										.putExtra(
												MediaStore.EXTRA_VIDEO_QUALITY,
												10);
								startActivityForResult(intentCamera,
										CAMERA_REQUEST_CODE);
								dialog.dismiss();

							} catch (Exception e) {
								Logger.print(logTag, e.toString());
							}
						}
					});
					sendPicDialog.show();
				}
			});

			advertImage.setLongClickable(true);
			// Same picker as the tap handler. It stays active after the tap is disabled, which
			// lets the user swap the chosen ad image. Returning true consumes the long press so no
			// tap follows it.
			advertImage.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					final SoftReference<Context> contextRef = new SoftReference<Context>(
							GiveRedPacketActivity.this);
					final SendPicDialog sendPicDialog = new SendPicDialog(contextRef.get());
					sendPicDialog.setSendListener(new SendPicDialog.OnSendListener() {

						@Override
						public void onSend(SendPicDialog dialog) {
							try {
								openGallery();

								dialog.dismiss();

							} catch (Exception e) {
								Logger.print(logTag, e.toString());
							}

						}
					});

					sendPicDialog.setCopyListener(new SendPicDialog.OnCopyListener() {

						@Override
						public void onCopy(SendPicDialog dialog) {
							// 拍照
							try {
								Date date = new Date();
								String path = picDir + "/" + date.getTime()
										+ ".jpeg";
								imageFile = new File(path);

								Uri photoUri = Uri.fromFile(imageFile);
								Intent intentCamera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										photoUri);
								intentCamera
										.putExtra(
												MediaStore.EXTRA_VIDEO_QUALITY,
												10);
								startActivityForResult(intentCamera,
										CAMERA_REQUEST_CODE);
								dialog.dismiss();

							} catch (Exception e) {
								Logger.print(logTag, e.toString());
							}
						}
					});
					sendPicDialog.show();
					return true;
				}
			});

		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}

	}

	// 打开系统图库选择图片
	private void openGallery() {
		Intent intent;
		// Below API 19 this uses ACTION_GET_CONTENT for any openable type. From 19 on it uses
		// ACTION_PICK on the external image store. Both results come back under
		// GALLERY_REQUEST_CODE.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}

		startActivityForResult(intent, GALLERY_REQUEST_CODE);
	}

	// 或取存储图片目录地址
	private void initPicDir() {

		// Uses shared external storage when it is mounted and falls back to the app's private
		// files directory otherwise. mkdirs creates the whole missing chain.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {// 判断sd卡是否存在
			picDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/YJB/pic_video/";
		} else {
			picDir = getApplicationContext()
					.getFilesDir().getPath()
					+ "/YJB/pic_video/";

		}

		File picParentFile = new File(picDir);
		if (!picParentFile.exists()) {
			picParentFile.mkdirs();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.give_redpacket_back:
			finish();
			break;
		case R.id.give_redpacket_myaccount:
			startActivity(new Intent(this, MyAccountActivity.class));
			this.finish();
			break;
		case R.id.give_redpacket_advert_checkbox:

			// Turning the advertisement on clears both boxes and shows the ad, link and IP rows.
			// For a group it also forces normal mode, since an ad packet cannot be a lucky packet.
			if (!advertChecked) {

				advertCheckbox
						.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_pressed);
				advertMoneyText.setVisibility(View.VISIBLE);
				advertLayout.setVisibility(View.VISIBLE);
				linkLayout.setVisibility(View.VISIBLE);
				ipLayout.setVisibility(View.VISIBLE);
				numEdit.setText(null);
				moneyEdit.setText(null);

				// The member list comes back through showMembers, which fills numEdit with a count
				// derived from the group size.
				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
					groupMembersTask = new GroupInfoPresenter(this, groupId,
							YjbApplication.getInstance().getSpUtil().getUserId(),
							YjbApplication.getInstance().getSpUtil().getUserName(),
							"Android", "api/group.php");
					groupMembersTask.fetch();
				}
				advertChecked = true;
				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
					changeButton.setText("手气红包");
					changeText.setText("普通红包");
					totalLabel.setText("单个金额");
					isTotalMode = false;
				}
			} else {
				// Turning the advertisement off also resets the IP toggle, clears the boxes and
				// puts a group back into lucky (total) mode.
				ipChecked = false;// 取消广告时一并取消ip红包
				ipImage.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
				numEdit.setEnabled(true);
				numEdit.setText(null);
				moneyEdit.setText(null);

				advertCheckbox
						.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
				advertMoneyText.setVisibility(View.GONE);
				advertLayout.setVisibility(View.GONE);
				linkLayout.setVisibility(View.GONE);
				ipLayout.setVisibility(View.GONE);
				advertChecked = false;
				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
					changeButton.setText("普通红包");
					changeText.setText("手气红包");
					totalLabel.setText("总金额");
					isTotalMode = true;

				}

			}
			break;
		case R.id.give_redpacket_btn_change:

			// The mode cannot be switched while a group packet has the advertisement on; break
			// leaves the switch before any text is cleared.
			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")
					&& advertChecked) {// 勾选红包广告的群红包不能改为手气红包

				Toast.makeText(getApplicationContext(), "广告红包不能改为手气红包",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Each mode switch clears both boxes, because the same typed number means a per-packet
			// amount in one mode and a total in the other.
			if (!isTotalMode) {
				numEdit.setText(null);
				moneyEdit.setText(null);
				changeButton.setText("普通红包");
				changeText.setText("手气红包");
				totalLabel.setText("总金额");
				isTotalMode = true;

			} else {
				numEdit.setText(null);
				moneyEdit.setText(null);
				changeButton.setText("手气红包");
				changeText.setText("普通红包");
				totalLabel.setText("单个金额");
				isTotalMode = false;
			}

			break;
		// iP红包设置
		case R.id.give_redpacket_ip:
			if (!ipChecked) {
				ipImage.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_pressed);
				ipChecked = true;

			} else {
				ipImage.setBackgroundResource(R.drawable.give_redpacket_advert_checkbox_normal);
				ipChecked = false;
			}
			break;
		case R.id.give_redpacket_btn_send:

			// Without a connection only a toast appears. Otherwise startSendFlow validates the
			// input and starts the pay-password check.
			if (!NetworkUtils
					.isNetworkConnected(YjbApplication.getInstance())) {
				Toast.makeText(this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG)
						.show();

			} else {
				startSendFlow();
			}

			break;
		}
	}

	/**
	 * Returns true only when the amount passes the checks for the current mode. Every failure
	 * shows a toast and returns false. Any exception, such as an unparsable count, is logged and
	 * also yields false.
	 */
	private boolean validateInput() {
		boolean flag = false;
		try {
			if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
				Toast.makeText(this, "红包金额不能没有,越多越好!", Toast.LENGTH_SHORT).show();
			} else {
				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
					Logger.print(logTag, "个人红包");
					// The minimum is checked by comparing strings, not numbers. For example "0.00"
					// sorts below "0.01" and is rejected, while "0.05" sorts above it and passes.
					if (!TextUtils.isEmpty(moneyEdit.getText().toString()
							.trim())
							&& moneyEdit.getText().toString().trim()
									.compareToIgnoreCase("0.01") < 0) {
						Toast.makeText(this, "红包金额最低为0.01元", Toast.LENGTH_LONG)
								.show();
						return flag;
					}

					if (advertChecked) {
						Logger.print(logTag, "个人红包红包广告");

					} else {
						Logger.print(logTag, "个人红包无红包广告");
					}

				}

				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
					Logger.print(logTag, "群红包");

					if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {
						Toast.makeText(this, "红包个数不能为空!", Toast.LENGTH_SHORT)
								.show();
						return flag;
					}

					// Each packet must hold at least one cent, so the total in cents must be at
					// least the count. For example, a total of 0.04 with count 5 gives 4 cents,
					// which is below 5, and the toast asks for about 0.05.
					float redMoneyMin = Float.valueOf(numEdit.getText()
							.toString().trim());// 红包个数
					// The total is read from moneyText, not moneyEdit, so in normal mode the check
					// uses the multiplied total.
					if (Math.round(Double.valueOf(moneyText.getText()
							.toString().trim()) * 100) < redMoneyMin) {
						Toast.makeText(
								this,
								"红包金额最低为"
										+ String
												.valueOf((redMoneyMin * (float) 0.01))
										+ "元", Toast.LENGTH_LONG).show();

						return flag;
					}

					if (!TextUtils.isEmpty(changeText.getText().toString())
							&& changeText.getText().toString().trim()
									.equals("普通红包")) {
						if (advertChecked) {
							Logger.print(logTag, "普通群红包红包广告");

						} else {
							Logger.print(logTag, "普通群红包无红包广告");
						}

					}

					if (!TextUtils.isEmpty(changeText.getText().toString())
							&& changeText.getText().toString().trim()
									.equals("手气红包")) {
						if (advertChecked) {
							Logger.print(logTag, "随机群红包红包广告");

						} else {
							Logger.print(logTag, "随机群红包无红包广告");
						}

					}

				}

				// Reached only when no branch returned early. The mode and advertisement branches
				// above only log and never reject.
				flag = true;
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}

		return flag;
	}

	// 发送红包
	private void sendRedPacket() {

		// Repeats the empty and minimum checks from validateInput, because this runs later from
		// the password dialog, after the boxes could have changed.
		try {
			if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
				Toast.makeText(this, "红包金额不能没有,越多越好!", Toast.LENGTH_SHORT).show();
			} else {
				if (!TextUtils.isEmpty(moneyEdit.getText().toString().trim())
						&& moneyEdit.getText().toString().trim()
								.compareToIgnoreCase("0.01") < 0) {
					Toast.makeText(this, "红包金额最低为0.01元", Toast.LENGTH_LONG)
							.show();
					return;
				}

				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
					Logger.print(logTag, "个人红包");

					if (advertChecked) {
						Logger.print(logTag, "个人红包红包广告");

						// If an ad image was chosen, nothing is sent yet. packetType remembers
						// which packet to build, the compressed image is uploaded, and
						// onFileUploaded creates the packet with the returned image URL.
						if (null != picInfo
								&& !TextUtils.isEmpty(picInfo.path)) {// 判断是否选择了个人红包红包广告图片,
																	// 在上传图片成功回调函数中设置红包类型,红包广告类型,链接等参数

							packetType = PERSONAL_RED_PACKET;

							ArrayList<String> imgLocalList = new ArrayList<String>();
							imgLocalList.add(picInfo.path);
							uploadTask = new UploadImageFilesPresenter(null,
									this, imgLocalList, YjbApplication
											.getInstance().getSpUtil().getUserName(),
									"Android", "http://tuhao.redpacket.example/tuhaoapi/upload_img.php");
							uploadTask.uploadImageFiles();
						} else {
							// Personal packet with advertisement but no image: type "1", ad flag
							// "2", and the typed link or defaultLink. The image URL argument is
							// left empty.
							sendTask = new GiveRedPacketPresenter(
									this,
									spUtil.getUserId(),
									recvId,
									moneyEdit.getText().toString()
											.trim(),
									"",
									"1",
									"2",
									TextUtils.isEmpty(linkEdit.getText()
											.toString().trim()) ? defaultLink : linkEdit
											.getText().toString().trim(),
									TextUtils.isEmpty(msgEdit.getText()
											.toString()) ? "福运红包"
											: msgEdit.getText()
													.toString(),
									"", ipChecked ? "1" : "0", spUtil.getUserName(),
									"Android",
									"api/hongbao.php");
							sendTask.start();
						}

					} else {
						Logger.print(logTag, "个人红包无红包广告");

						// Personal packet without advertisement: ad flag "1" and no link.
						sendTask = new GiveRedPacketPresenter(
								this,
								spUtil.getUserId(),
								recvId,
								moneyEdit.getText().toString()
										.trim(),
								"",
								"1",
								"1",
								"",
								TextUtils.isEmpty(msgEdit.getText().toString()) ? "福运红包"
										: msgEdit.getText().toString(),
								"", ipChecked ? "1" : "0", spUtil.getUserName(),
								"Android",
								"api/hongbao.php");
						sendTask.start();
					}

				}

				if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("2")) {
					Logger.print(logTag, "群红包");

					if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {
						Toast.makeText(this, "红包个数不能为空!", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					String totalMoney;
					if (!TextUtils.isEmpty(changeText.getText().toString())
							&& changeText.getText().toString().trim()
									.equals("普通红包")) {
						if (advertChecked) {
							Logger.print(logTag, "普通群红包红包广告");
							// Normal group packets send moneyText, the computed amount times
							// count, as the total, together with the count.
							totalMoney = moneyText.getText().toString().trim();

							if (null != picInfo
									&& !TextUtils.isEmpty(picInfo.path)) {// 判断是否选择了普通群红包红包广告图片,
																			// 在上传图片成功回调函数中设置红包类型,红包广告类型,链接等参数
								packetType = NORMAL_GROUP_RED_PACKET;
								ArrayList<String> imgLocalList = new ArrayList<String>();
								imgLocalList.add(picInfo.path);
								uploadTask = new UploadImageFilesPresenter(
										null, this, imgLocalList,
										YjbApplication.getInstance()
												.getSpUtil().getUserName(), "Android",
										"http://tuhao.redpacket.example/tuhaoapi/upload_img.php");
								uploadTask.uploadImageFiles();
							} else {
								sendTask = new GiveRedPacketPresenter(
										this,
										spUtil.getUserId(),
										groupId,
										totalMoney,
										numEdit.getText().toString()
												.trim(),
										"2",
										"2",
										TextUtils.isEmpty(linkEdit.getText()
												.toString().trim()) ? defaultLink : linkEdit
												.getText().toString().trim(),
										TextUtils.isEmpty(msgEdit.getText()
												.toString()) ? "福运红包"
												: msgEdit.getText().toString(),
										"", ipChecked ? "1" : "0", spUtil.getUserName(),
										"Android",
										"api/hongbao.php");
								sendTask.start();
							}

						} else {
							Logger.print(logTag, "普通群红包无红包广告");
							totalMoney = moneyText.getText().toString().trim();

							// Normal group packet without advertisement: type "2", ad flag "1", no
							// link.
							sendTask = new GiveRedPacketPresenter(
									this,
									spUtil.getUserId(),
									groupId,
									totalMoney,
									numEdit.getText().toString().trim(),
									"2",
									"1",
									"",
									TextUtils.isEmpty(msgEdit.getText()
											.toString()) ? "福运红包" : msgEdit
											.getText().toString(), "",
									ipChecked ? "1" : "0", spUtil.getUserName(),
									"Android",
									"api/hongbao.php");
							sendTask.start();
						}

					}

					if (!TextUtils.isEmpty(changeText.getText().toString())
							&& changeText.getText().toString().trim()
									.equals("手气红包")) {
						if (advertChecked) {
							Logger.print(logTag, "随机群红包红包广告");

							if (null != picInfo
									&& !TextUtils.isEmpty(picInfo.path)) {// 判断是否选择了总金额群红包红包广告图片,
																			// 在上传图片成功回调函数中设置红包类型,红包广告类型,链接等参数
								packetType = RANDOM_GROUP_RED_PACKET;
								ArrayList<String> imgLocalList = new ArrayList<String>();
								imgLocalList.add(picInfo.path);
								uploadTask = new UploadImageFilesPresenter(
										null, this, imgLocalList,
										YjbApplication.getInstance()
												.getSpUtil().getUserName(), "Android",
										"http://tuhao.redpacket.example/tuhaoapi/upload_img.php");
								uploadTask.uploadImageFiles();
							} else {
								// Lucky group packets send moneyEdit directly, because in this
								// mode the typed value is already the total.
								sendTask = new GiveRedPacketPresenter(
										this,
										spUtil.getUserId(),
										groupId,
										moneyEdit.getText().toString()
												.trim(),
										numEdit.getText().toString()
												.trim(),
										"3",
										"2",
										TextUtils.isEmpty(linkEdit.getText()
												.toString().trim()) ? defaultLink : linkEdit
												.getText().toString().trim(),
										TextUtils.isEmpty(msgEdit.getText()
												.toString()) ? "福运红包"
												: msgEdit.getText().toString(),
										"", ipChecked ? "1" : "0", spUtil.getUserName(),
										"Android",
										"api/hongbao.php");
								sendTask.start();
							}
						} else {
							Logger.print(logTag, "随机群红包无红包广告");
							// Lucky group packet without advertisement: type "3", ad flag "1", no
							// link.
							sendTask = new GiveRedPacketPresenter(
									this,
									spUtil.getUserId(),
									groupId,
									moneyEdit.getText().toString()
											.trim(),
									numEdit.getText().toString()
											.trim(),
									"3",
									"1",
									"",
									TextUtils.isEmpty(msgEdit.getText()
											.toString()) ? "福运红包" : msgEdit
											.getText().toString(), "",
									ipChecked ? "1" : "0", spUtil.getUserName(),
									"Android",
									"api/hongbao.php");
							sendTask.start();
						}

					}

				}
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}

	}

	@Override
	public void onGiveRedPacketSuccess(String response) {
		String hongbao_id;
		try {
			// The new packet id and the ad background URL are both read from the "data" object of
			// the server reply. The packet id becomes the message body of the chat message.
			hongbao_id = JsonHelper.getString2(
					JsonHelper.getString2(response, "data"), "hongbao_id");
			String ad_bg_url = JsonHelper.getString2(
					JsonHelper.getString2(response, "data"), "ad_bg_url");

			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
				redPacket = new ChatMessage();
				redPacket.setMessage(hongbao_id);
				redPacket.setMsgType("6");
				redPacket.setType(1);
				redPacket.setImage(TextUtils.isEmpty(msgEdit.getText()
						.toString()) ? "福运红包" : msgEdit.getText()
						.toString());
				// adImageUrl is cleared once used, so a later packet without a new upload does not
				// carry the old image.
				if (!TextUtils.isEmpty(adImageUrl)) {
					redPacket.setRealImage(adImageUrl);
					redPacket.setUrlBlog(ad_bg_url);
					adImageUrl = null;
				}

				redPacket.setNickname(spUtil.getName());
				redPacket.setUserId(spUtil.getUserName());
				redPacket.setFrom(spUtil.getUserName());

				if (!TextUtils.isEmpty(recvUserName)) {
					redPacket.setTo(recvUserName);
				}
				redPacket.setMsgId(spUtil.getUserName());

				redPacket.setNickname(spUtil.getNickname());
				redPacket.setHeadImg(spUtil.getHeadImg());
				redPacket.setTouserid(recvId);
				redPacket.setFrouserid(spUtil.getUserId());
				redPacket.setRedPkgSend(true);
				redPacket.setReaded(true);

				Logger.print(logTag, "flag==true?========================"
						+ advertChecked);
				// The ad link is only attached when the advertisement is on; otherwise it is null
				// here. The message request below gets an empty string in that case instead.
				redPacket.adUrl = advertChecked ? TextUtils.isEmpty(linkEdit
						.getText().toString().trim()) ? defaultLink : linkEdit
						.getText().toString().trim() : null;
				redPacket.setMsgSendStatus(true);
				redPacket.setMsgSending(true);

				// Posts the chat message with type "6" to the receiver. Its outcome arrives in
				// onSendSuccess or onSendError, which finish building redPacket.
				messageTask = new SendMsgPresenter(
						null,
						this,
						null,
						spUtil.getUserId(),
						recvId,
						1,
						hongbao_id,
						TextUtils.isEmpty(msgEdit.getText().toString()) ? "福运红包"
								: msgEdit.getText().toString(),
						redPacket.getRealImage(),
						"6",
						"",
						ad_bg_url,
						advertChecked ? TextUtils.isEmpty(linkEdit.getText()
								.toString().trim()) ? defaultLink : linkEdit
								.getText().toString().trim() : "",
						spUtil.getUserName(), "Android",
						"api/message.php");
				messageTask.send();

			} else {
				redPacket = new ChatMessage();
				redPacket.setMessage(hongbao_id);
				redPacket.setMsgType("6");
				// For a group, the message's recipient fields (setTo and setTouserid) are set to
				// the group id, and the message request below uses chat type 2 instead of 1.
				redPacket.setType(2); // 群红包
				redPacket.setImage(TextUtils.isEmpty(msgEdit.getText()
						.toString()) ? "福运红包" : msgEdit.getText()
						.toString());
				if (!TextUtils.isEmpty(adImageUrl)) {
					redPacket.setRealImage(adImageUrl);
					adImageUrl = null;
					redPacket.setUrlBlog(ad_bg_url);
				}

				redPacket.setNickname(spUtil.getName());
				if (!TextUtils.isEmpty(groupUserName)) {
					redPacket.setUserId(groupUserName);
				}

				redPacket.setUserId(spUtil.getUserName());
				redPacket.setFrom(spUtil.getUserName());
				redPacket.setTo(groupId);
				redPacket.setTouserid(groupId);
				redPacket.setFrouserid(spUtil.getUserId());

				redPacket.setMsgId(spUtil.getUserName());
				redPacket.setNickname(spUtil.getNickname());
				redPacket.setHeadImg(spUtil.getHeadImg());
				redPacket.setRedPkgSend(true);
				redPacket.setReaded(true);
				redPacket.setMsgSendStatus(true);
				redPacket.adUrl = advertChecked ? TextUtils.isEmpty(linkEdit
						.getText().toString().trim()) ? defaultLink : linkEdit
						.getText().toString().trim() : null;

				messageTask = new SendMsgPresenter(
						null,
						this,
						null,
						spUtil.getUserId(),
						groupId,
						2,
						hongbao_id,
						TextUtils.isEmpty(msgEdit.getText().toString()) ? "福运红包"
								: msgEdit.getText().toString(),
						redPacket.getRealImage(),
						"6",
						"",
						ad_bg_url,
						advertChecked ? TextUtils.isEmpty(linkEdit.getText()
								.toString().trim()) ? defaultLink : linkEdit
								.getText().toString().trim() : "",
						spUtil.getUserName(), "Android",
						"api/message.php");

				messageTask.send();

			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			// sendTask is cleared here even when parsing fails; the sending dialog stays open
			// until a message callback closes it.
			if (sendTask != null) {
				sendTask = null;
			}
		}
	}

	@Override
	public void onGiveRedPacketError(String response) {
		try {
			if (sendTask != null) {
				sendTask = null;
			}
			// Shows the server's "message" text as the failure reason. The finally block then
			// closes the sending dialog.
			String msg = JsonHelper.getString2(response, "message");
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			if (sendingDialog != null) {
				sendingDialog.dismiss();
				sendingDialog = null;
			}
			if (sendTask != null) {
				sendTask = null;
			}
		}
	}

	@Override
	public void onSendSuccess(String response) {
		try {
			// Both fields come from the "data" object of the message reply.
			String message_id = String.valueOf(JsonHelper.getString2(
					JsonHelper.getString2(response, "data"), "message_id"));
			String create_time = JsonHelper.getString2(
					JsonHelper.getString2(response, "data"), "create_time");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// create_time is in seconds and is multiplied by 1000 for milliseconds. Formatting and
			// parsing with the same pattern drops anything below whole seconds.
			Date date = simpleDateFormat.parse(simpleDateFormat
					.format(Long.parseLong(create_time) * 1000));

			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
				Logger.print(logTag, "---------personnal red_pkg notice-----");
				redPacket.setMsgIdAlt(message_id);
				redPacket.setDate(date);
				try {
					redPacket.setShowTimeStr(TimeUtil.formatTime(simpleDateFormat.format(date)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				redPacket.setMsgSendStatus(true);
				redPacket.setMsgSending(false);
				redPacket.setReaded(true);

				// For a personal packet, the message id is also passed to
				// MessageUtils.sendMessageType04 with the sender and receiver ids.
				MessageUtils.sendMessageType04(spUtil.getUserId(), recvId,
						message_id);
				// updateMessage runs only when insertMessage returned true; when the insert
				// reports false, the row is left as it is.
				boolean insertSuccess0 = YjbApplication.messageDao.insertMessage(
						spUtil.getUserName(), redPacket);
				if (insertSuccess0) {
					YjbApplication.messageDao
							.updateMessage(spUtil.getUserName(), redPacket);
				}

			} else {
				Logger.print(logTag, "---------group red_pkg notice-----");

				// For a group, the message id goes to GroupMsgUtils.sendGroupMessage before the
				// local copy is stored.
				GroupMsgUtils.sendGroupMessage(groupId, message_id);

				redPacket.setMsgIdAlt(message_id);
				redPacket.setDate(date);
				try {
					redPacket.setShowTimeStr(TimeUtil.formatTime(simpleDateFormat.format(date)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				redPacket.setMsgSendStatus(true);
				redPacket.setMsgSending(false);
				redPacket.setReaded(true);
				boolean insertSuccess0 = YjbApplication.messageDao.insertMessage(
						spUtil.getUserName(), redPacket);
				if (insertSuccess0) {
					YjbApplication.messageDao
							.updateMessage(spUtil.getUserName(), redPacket);
				}

			}

			// Returns the finished message to the calling screen as "red_pkg" and closes this one.
			Intent intent = getIntent();
			intent.putExtra("red_pkg", redPacket);
			this.setResult(RESULT_OK, intent);
			finish();

			Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			if (sendingDialog != null) {
				sendingDialog.dismiss();
				sendingDialog = null;
			}
			if (messageTask != null) {
				messageTask = null;
			}
		}
	}

	@Override
	public void onSendError(String response) {
		try {
			Logger.print(logTag, "---------showError-----" + response);

			// No server id exists on failure, so the current time in milliseconds serves as the
			// message id and the date.
			String message_id = String.valueOf(System.currentTimeMillis());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(simpleDateFormat
					.format(System.currentTimeMillis()));

			if (!TextUtils.isEmpty(redpkgType) && redpkgType.equals("1")) {
				Logger.print(logTag, "---------personnal red_pkg notice-----");

				redPacket.setMsgIdAlt(message_id);
				redPacket.setDate(date);
				try {
					redPacket.setShowTimeStr(TimeUtil.formatTime(simpleDateFormat.format(date)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The message is stored with a failed send status, so the failure is kept locally.
				redPacket.setMsgSendStatus(false);
				redPacket.setMsgSending(false);
				redPacket.setReaded(true);
				boolean insertSuccess0 = YjbApplication.messageDao.insertMessage(
						spUtil.getUserName(), redPacket);
				if (insertSuccess0) {
					YjbApplication.messageDao
							.updateMessage(spUtil.getUserName(), redPacket);
				}

			} else {
				Logger.print(logTag, "---------group red_pkg notice-----");

				redPacket.setMsgIdAlt(message_id);
				redPacket.setDate(date);
				try {
					redPacket.setShowTimeStr(TimeUtil.formatTime(simpleDateFormat.format(date)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				redPacket.setMsgSendStatus(false);
				redPacket.setMsgSending(false);
				redPacket.setReaded(true);
				boolean insertSuccess0 = YjbApplication.messageDao.insertMessage(
						spUtil.getUserName(), redPacket);
				if (insertSuccess0) {
					YjbApplication.messageDao
							.updateMessage(spUtil.getUserName(), redPacket);
				}

			}

			// The failed message is still returned with RESULT_OK, so the caller receives it the
			// same way as a sent one.
			Intent intent = getIntent();
			intent.putExtra("red_pkg", redPacket);
			this.setResult(RESULT_OK, intent);

			finish();
			finish();
			Toast.makeText(this, "发送失败", Toast.LENGTH_LONG).show();

		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			if (sendingDialog != null) {
				sendingDialog.dismiss();
				sendingDialog = null;
			}
			if (messageTask != null) {
				messageTask = null;
			}
		}

	}

	private void startSendFlow() {

		// The loading dialog only appears when the network check passes. The pay-password check is
		// started either way, and its callback closes the dialog.
		if (validateInput()) {
			if (NetworkUtils
					.isNetworkAvailable(YjbApplication.getInstance())) {
				progressDialog = new LoadingDialog2(this);
				progressDialog.setMessage("正在加载,请稍后...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			// The reply arrives in onPayPwdChecked or onFailure. Only onFailure with code 501
			// opens the password dialog that leads to sendRedPacket.
			checkMoneyTask = new CheckPayPwdPresenter(
					this,
					YjbApplication.getInstance().getSpUtil().getUserId(),
					"",
					YjbApplication.getInstance().getSpUtil().getUserName(),
					"Android", "api/money.php");
			checkMoneyTask.checkPayPwd();
		}
	}

	private LoadingDialog2 progressDialog;
	private CheckPayPwdPresenter checkMoneyTask;
	private InputPayPasswordDialog confirmDialog;
	/**
	 * Shown after the password dialog succeeds and closed by whichever later callback ends the
	 * send: a packet error, a message result, or a failed upload.
	 */
	protected LoadingDialog2 sendingDialog;

	@Override
	public void onPayPwdChecked(String response) {
		// This callback only closes the loading dialog and clears the task; it does not start a
		// send.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (checkMoneyTask != null) {
			checkMoneyTask = null;
		}
	}

	@Override
	public void onFailure(String response) {
		try {
			Logger.print(
					logTag,
					"showCheckPayPwdError=" + response
							+ (!TextUtils.isEmpty(response)
									&& response.contains("sendError") ? true
									: false));
			// A reply containing "sendError" is treated as a timeout. return still runs the
			// finally block, so the loading dialog is closed.
			if (!TextUtils.isEmpty(response) && response.contains("sendError")) {
				Toast.makeText(getApplicationContext(), "网络请求超时，请重试",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Code 201 shows a locked-account dialog. Cancel closes it, and the other button opens
			// ForgetPayPwdAc to reset the password.
			if (JsonHelper.getString2(response, "code").equals("201")) {
				LayoutInflater inflater = this.getLayoutInflater();
				View setdialogview = inflater.inflate(
						R.layout.check_pay_pwd_dialog, null);
				TextView text = (TextView) setdialogview
						.findViewById(R.id.tv_check_paypwd_dialog);
				Button btn_cancel = (Button) setdialogview
						.findViewById(R.id.check_paypwd_dialog_edit);
				Button btn_confirm = (Button) setdialogview
						.findViewById(R.id.check_paypwd_dialog_forget);

				text.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；"
						+ "" + "您也可以点击忘记密码按钮，通过重置密码来立即解锁");
				btn_cancel.setText("取消");

				final Dialog cancelDialog = new Dialog(this);
				cancelDialog.show();
				Window window = cancelDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				cancelDialog.setContentView(setdialogview);

				btn_cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						cancelDialog.dismiss();

					}
				});

				btn_confirm.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						startActivity(new Intent(GiveRedPacketActivity.this,
								ForgetPayPwdAc.class));

					}
				});

			}
			
			// Code 202 shows the same dialog layout with a message that the password was wrong too
			// many times.
			if (JsonHelper.getString2(response, "code").equals("202")) {
				LayoutInflater inflater = this.getLayoutInflater();
				View setdialogview = inflater.inflate(
						R.layout.check_pay_pwd_dialog, null);
				TextView text = (TextView) setdialogview
						.findViewById(R.id.tv_check_paypwd_dialog);
				Button btn_cancel = (Button) setdialogview
						.findViewById(R.id.check_paypwd_dialog_edit);
				Button btn_confirm = (Button) setdialogview
						.findViewById(R.id.check_paypwd_dialog_forget);

				text.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；"
						+ "" + "您也可以点击忘记密码按钮，通过重置密码来立即解锁");
				btn_cancel.setText("取消");

				final Dialog cancelDialog = new Dialog(this);
				cancelDialog.show();
				Window window = cancelDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				cancelDialog.setContentView(setdialogview);

				btn_cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						cancelDialog.dismiss();

					}
				});

				btn_confirm.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						startActivity(new Intent(GiveRedPacketActivity.this,
								ForgetPayPwdAc.class));

					}
				});

			}

			// Code 500 opens SetPayPwdActivity.
			if (JsonHelper.getString2(response, "code").equals("500")) {
				startActivity(new Intent(this, SetPayPwdActivity.class));
			}

			// Code 501 shows the password dialog with the total from moneyText plus the currency
			// unit.
			if (JsonHelper.getString2(response, "code").equals("501")) {
				confirmDialog = new InputPayPasswordDialog(
						GiveRedPacketActivity.this, moneyText.getText()
								.toString().trim() + "元");
				confirmDialog
						.setListener(new InputPayPasswordDialog.PaySuccessListener() {
							// When the password is accepted, the sending dialog is shown and the
							// packet flow starts.
							public void onSuccess() {
								confirmDialog.dismiss();
								sendingDialog = new LoadingDialog2(
										GiveRedPacketActivity.this);
								sendingDialog.setMessage("发送中,请稍后...");
								sendingDialog.setCancelable(true);
								sendingDialog.show();
								sendRedPacket();
							}
						});
				confirmDialog.show();

			}

		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			// Every path through this method, including the early timeout return, closes the
			// loading dialog and clears the check task.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (checkMoneyTask != null) {
				checkMoneyTask = null;
			}
		}

	}

	private String picDir;
	/**
	 * Set from the upload reply and read once in onGiveRedPacketSuccess, which then clears it.
	 */
	private String adImageUrl;// 上传红包广告图片后返回的图片地址

	/** 打开系统图库选取照片 **/
	private static final int GALLERY_REQUEST_CODE = 12;
	/** 打开相机获取照片 **/
	private static final int CAMERA_REQUEST_CODE = 100;
	private File imageFile;
	private MediaInfo picInfo;
	private Bitmap bitmap;
	private UploadImageFilesPresenter uploadTask;
	private static final int PERSONAL_RED_PACKET = 1;// 个人红包
	private static final int NORMAL_GROUP_RED_PACKET = 2;// 普通群红包
	private static final int RANDOM_GROUP_RED_PACKET = 3;// 随机群红包
	/**
	 * One of the three packet constants below, set just before an upload. onFileUploaded uses it
	 * to build the matching request.
	 */
	private int packetType;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode != Activity.RESULT_OK) {
				Logger.print(logTag, "ActivityResult resultCode error");
				return;
			}

			// A fresh MediaInfo replaces any earlier pick. A cancelled result returns earlier and
			// keeps the previous choice.
			picInfo = new MediaInfo();

			switch (requestCode) {
			case GALLERY_REQUEST_CODE:
				if (data != null) {

					Uri selectedImage = data.getData();
					this.getContentResolver();
					// Looks up the file path of the picked image through the DATA column and reads
					// it from the first row.
					Cursor cursor = managedQuery(selectedImage,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path1 = cursor.getString(column_index);
					Logger.print(logTag, "本地图片====path=" + path1);
					picInfo.path = path1;

					// The bitmap is loaded with the 480 and 800 arguments, and compressThumbnail
					// writes it out and sets picInfo.path to the compressed file.
					bitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(
							new File(picInfo.path), 480, 800);
					compressThumbnail();
					ImageLoader.getInstance().displayImage(
							"file://" + picInfo.path, advertImage,
							ImageLoaderUtils.buildHeadOptions());
					// Tapping is disabled once an image is chosen, but the long press set up
					// earlier can still replace it.
					advertImage.setClickable(false);// 已选择红包广告图片,不再响应点击

				}

				break;
			case CAMERA_REQUEST_CODE:

				// The camera wrote to imageFile, which was set when the capture was started or
				// restored in onCreate.
				picInfo.path = imageFile.getAbsolutePath();
				Logger.print(logTag, "图片地址=" + picInfo.path);

				bitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(
						new File(picInfo.path), 480, 800);
				compressThumbnail();
				ImageLoader.getInstance().displayImage(
						"file://" + picInfo.path , advertImage,
						ImageLoaderUtils.buildHeadOptions());
				advertImage.setClickable(false);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			Logger.print(logTag, "xxxx" + e.toString());
		}

	}

	// 对选择的图片压缩保存
	private void compressThumbnail() {

		try {
			// mkdir creates only the last level, so this relies on picDir already existing from
			// initPicDir.
			String path = picDir + "/Thumbnail/";
			File dirFile = new File(path);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}

			Date date = new Date();
			File thumbNailFile = new File(path + date.getTime() + ".jpeg");
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(thumbNailFile));
			try {
				// Writes the image as a quality-70 JPEG, named after the current millisecond time.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
			} finally {
				bos.close();
			}

			// Replaces the original path, so the upload in sendRedPacket sends the compressed
			// copy.
			picInfo.path = thumbNailFile.getAbsolutePath();

			Logger.print(logTag, "原图地址--->" + picInfo.path);

			// The bitmap is released once it is written, because only the file path is needed
			// afterwards.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera target path so onCreate can restore it if the activity is recreated
		// while the camera is open.
		if (imageFile != null) {
			outState.putString("image_file", imageFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every presenter still running at teardown; fields already cleared by their
		// callbacks are skipped.
		if (checkMoneyTask != null) {
			checkMoneyTask.detach();
			checkMoneyTask = null;
		}

		if (sendTask != null) {
			sendTask.stop();
			sendTask = null;
		}

		if (groupMembersTask != null) {
			groupMembersTask.cancel();
			groupMembersTask = null;
		}

		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}

		if (messageTask != null) {
			messageTask.cancel();
			messageTask = null;
		}

	}

	@Override
	public void onFileUploaded(String url) {
		try {
			adImageUrl = url;
			Logger.print(logTag, "图片地址-----" + url);
			// Builds the same request as the matching no-image branch in sendRedPacket, but passes
			// the uploaded image URL where those branches pass an empty string.
			switch (packetType) {
			case PERSONAL_RED_PACKET:
				sendTask = new GiveRedPacketPresenter(this, spUtil.getUserId(), recvId,
						moneyEdit.getText().toString().trim(),
						"", "1", "2", TextUtils.isEmpty(linkEdit.getText()
								.toString().trim()) ? defaultLink : linkEdit
								.getText().toString().trim(),
						TextUtils.isEmpty(msgEdit.getText().toString()) ? "福运红包"
								: msgEdit.getText().toString(), url,
						ipChecked ? "1" : "0", spUtil.getUserName(), "Android",
						"api/hongbao.php");
				sendTask.start();
				break;
			// Normal group packets send the computed total from moneyText; lucky ones below send
			// moneyEdit.
			case NORMAL_GROUP_RED_PACKET:
				sendTask = new GiveRedPacketPresenter(this, spUtil.getUserId(), groupId,
						moneyText.getText().toString().trim(), numEdit
								.getText().toString().trim(), "2", "2",
						TextUtils.isEmpty(linkEdit.getText().toString().trim()) ? defaultLink
								: linkEdit.getText().toString().trim(),
						TextUtils.isEmpty(msgEdit.getText().toString()) ? "福运红包"
								: msgEdit.getText().toString(), url,
						ipChecked ? "1" : "0", spUtil.getUserName(), "Android",
						"api/hongbao.php");
				sendTask.start();
				break;
			case RANDOM_GROUP_RED_PACKET:
				sendTask = new GiveRedPacketPresenter(this, spUtil.getUserId(), groupId,
						moneyEdit.getText().toString().trim(), numEdit
								.getText().toString().trim(), "3", "2",
						TextUtils.isEmpty(linkEdit.getText().toString().trim()) ? defaultLink
								: linkEdit.getText().toString().trim(),
						TextUtils.isEmpty(msgEdit.getText().toString()) ? "福运红包"
								: msgEdit.getText().toString(), url,
						ipChecked ? "1" : "0", spUtil.getUserName(), "Android",
						"api/hongbao.php");
				sendTask.start();
				break;
			default:
				break;

			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			if (uploadTask != null) {
				uploadTask = null;
			}
		}

	}

	@Override
	public void onUploadFailed(String response) {
		if (uploadTask != null) {
			uploadTask = null;
		}
		if (sendingDialog != null) {
			sendingDialog.dismiss();
			sendingDialog = null;
		}
		Toast.makeText(this, "图片上传失败,请重试", Toast.LENGTH_LONG).show();
	}

	@Override
	public void showMembers(String group_id, ArrayList<GroupMember> list) {
		try {
			// The count is the member list size minus 2 when the user id equals the group id, and
			// minus 1 otherwise. For example, 10 members give 8 or 9.
			if (YjbApplication.getInstance().getSpUtil().getUserId().equals(group_id)) {
				numEdit.setText(String.valueOf(list.size() - 2));
			} else {
				numEdit.setText(String.valueOf(list.size() - 1));
			}
		} catch (Exception e) {
			Logger.print(logTag, e.toString());
		} finally {
			if (groupMembersTask != null) {
				groupMembersTask = null;
			}
		}
	}

	@Override
	public void onError(String response) {
		// A failed member fetch only clears the task, so the count box stays empty for the user to
		// fill in.
		if (groupMembersTask != null) {
			groupMembersTask = null;
		}
	}

}
