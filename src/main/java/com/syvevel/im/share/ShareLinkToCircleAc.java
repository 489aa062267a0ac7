/*
 * Lets the user post a shared link to their circle feed. onCreate reads the "url" extra and asks
 * ExtractUrlPresenter for the page details, and the reply comes back to onExtractUrlSuccess or
 * onExtractUrlError. On success the title, short content and preview image are shown and the send
 * button is wired. Pressing it shows a blocking loading dialog and submits through
 * AddDynamicPresenter, whose result comes back to onSuccess or onFailure. The send button gets its
 * click handler only after extraction succeeds.
 */
package com.syvevel.im.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.AddDynamicView;
import com.syvevel.im.Presenter.Im.AddDynamicPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ShareLinkToCircleAc extends Activity implements ShareCallback, AddDynamicView{
	private String TAG = "ShareLinkToCircleAc";
	private Button cancelButton;
	private Button sendButton;
	private EditText shareEdit;
	private ImageView iconView;
	private TextView titleView;
	private TextView contentView;
	private LoadingDialog2 loadingDialog;
	private SharePreferenceUtil spUtil;
	private AddDynamicPresenter dynamicSender;
	private ExtractUrlPresenter urlPresenter;
	private String linkTitle;
	/**
	 * Holds the preview image; each extraction success appends one entry, and the list is passed
	 * twice to AddDynamicPresenter.
	 */
	private ArrayList<String> imageUrls = new ArrayList<>();
	/**
	 * The link taken from the "url" extra; it is sent again with the post.
	 */
	private String shareUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_link_to_circle);
		cancelButton = (Button) findViewById(R.id.share_link_to_circle_cancle);
		sendButton = (Button) findViewById(R.id.share_link_to_circle_send);
		shareEdit = (EditText) findViewById(R.id.share_link_to_circle_edit);
		iconView = (ImageView) findViewById(R.id.share_link_to_circle_icon);
		titleView = (TextView) findViewById(R.id.share_link_to_circle_title);
		contentView = (TextView) findViewById(R.id.share_link_to_circle_content);
		loadingDialog = new LoadingDialog2(this);
		spUtil = YjbApplication.getInstance().getSpUtil();
		Intent intent = getIntent();
		shareUrl = intent.getStringExtra("url");
		Logger.log(TAG, "mUrl=" + shareUrl);
		// This activity is passed in as the callback target, so the results arrive in the
		// onExtractUrl methods below.
		urlPresenter = new ExtractUrlPresenter(this, shareUrl, spUtil.getUserId(), "Android", "api/message.php");
		urlPresenter.extractUrl();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Dismisses the loading dialog and shows the server's message. Parse errors are ignored.
	 */
	@Override
	public void onFailure(String response) {
		loadingDialog.dismiss();
		try {
			Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

		}
	}

	@Override
	public void onSuccess(String response) {
		// If reading the message throws, finish is skipped and the screen stays open after the
		// dialog closes.
		try {
			loadingDialog.dismiss();
			Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {

		}
	}

	@Override
	public void onExtractUrlSuccess(String response) {
		// An exception while parsing stops the body part way, which can leave the preview half
		// filled and the send button unwired.
		try {
			linkTitle = JsonHelper.getString2(response, "title");
			String content = "";
			if (!TextUtils.isEmpty(JsonHelper.getString2(response, "content"))) {
				content = JsonHelper.getString2(response, "content");
			}else {
				content = "[云帆分享]";
			}
			// This bundled logo is the fallback preview when the reply has no image.
			String  image = "assets://logo_icon";
			if (!TextUtils.isEmpty(JsonHelper.getString2(response, "image"))) {
				
				image = JsonHelper.getString2(response, "image");
			}
			Logger.log(TAG, "image="+image);
			imageUrls.add(image);
			String printTitle = "";
			if (!TextUtils.isEmpty(linkTitle)) {
				// Titles under 15 characters are kept as they are; longer ones become their first
				// 11 characters plus "...", so a 20-character title shows as 14 characters.
				if (linkTitle.length() < 15) {
					printTitle = linkTitle;
				}else {
					printTitle = linkTitle.substring(0, 11)+"...";
				}
			}
			titleView.setText(printTitle);
			if (!TextUtils.isEmpty(content)) {
				// Content of 16 or more characters is cut to 15, so a 15-character text is kept
				// whole.
				if (content.length() >= 16) {
					content = content.substring(0, 15);
				}
			}
			contentView.setText(content);
			ImageLoader.getInstance().displayImage(image, iconView, ImageLoaderUtils.buildPhotoOptions());
			sendButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadingDialog.setMessage("正在加载，请稍后。。。");
					// Not cancelable, so the dialog stays up until onSuccess or onFailure
					// dismisses it.
					loadingDialog.setCancelable(false);
					loadingDialog.show();
					// A new presenter is made on each click; it gets the typed note, the extracted
					// title, the image list twice, the link and a fixed "1" argument.
					dynamicSender = new AddDynamicPresenter(ShareLinkToCircleAc.this, spUtil.getUserIdentifier(), linkTitle, shareEdit.getText().toString(), imageUrls, imageUrls, shareUrl ,"","1","",spUtil.getUserId(),"Android","api/dynamic.php");
					dynamicSender.addDynamic();
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void onExtractUrlError(String response) {
		try {
			// Extraction failure is only logged; the screen stays open with an empty preview and
			// an unwired send button.
			Logger.log(TAG, "showExtraUrlError message="+JsonHelper.getString2(response, "message"));
		} catch (Exception e) {

		}
	}
}
