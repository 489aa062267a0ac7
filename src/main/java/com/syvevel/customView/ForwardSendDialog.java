/*
 * Previews a chat message being forwarded and offers a friend button and a group button. Each
 * click goes to a caller-registered listener that receives the dialog, so it can read the note
 * text through getContent. The one-argument constructor shows no preview and leaves the note area
 * as the layout sets it. The message constructor shows the note area and picks the preview by
 * message type: shortened text, an image, an image with a video overlay, or an article link.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

public class ForwardSendDialog extends Dialog {
	private static final String logTag = "ForwardSendDialog";
	private String text;
	private Button friendButton, groupButton;
	private EditText contentInput;
	private LinearLayout noteLayout;
	private SharePreferenceUtil prefs;
	private TextView messageText,contentText;
	private ImageView messageImage, videoImage;
	/**
	 * Set only by the two-argument constructor; stays null when the dialog is built from a Context
	 * alone.
	 */
	private ChatMessage message;

	private Context context;
	/**
	 * Both listeners are optional; while either is null, its button click does nothing.
	 */
	OnGroupClickListener groupListener;
	OnFriendClickListener friendListener;

	public interface OnFriendClickListener {
		public void onFriendClick(ForwardSendDialog dialog);
	}

	public void setGroupListener(OnGroupClickListener groupListener) {
		this.groupListener = groupListener;
	}

	public interface OnGroupClickListener {
		public void onGroupClick(ForwardSendDialog dialog);
	}

	public void setFriendListener(OnFriendClickListener friendListener) {
		this.friendListener = friendListener;
	}

	/**
	 * Unlike the other constructor, it never looks up videoImage and does not change the note
	 * area's visibility.
	 */
	public ForwardSendDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		this.context = context;
		try {
			View contentView = View.inflate(context,
					R.layout.forward_dialog, null);
			setContentView(contentView);
			prefs = YjbApplication.getInstance().getSpUtil();
			messageText = (TextView) contentView.findViewById(R.id.text_msg);
			messageImage = (ImageView) contentView.findViewById(R.id.img_msg);
			groupButton = (Button) contentView
					.findViewById(R.id.chatting_yjbcard_dialog_group);
			friendButton = (Button) contentView
					.findViewById(R.id.chatting_yjbcard_dialog_friend);
			groupButton = (Button) contentView
					.findViewById(R.id.chatting_yjbcard_dialog_group);
			noteLayout = (LinearLayout) contentView.findViewById(R.id.note);
			contentText = (TextView) contentView.findViewById(R.id.content);

			bindClicks();
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
	}

	public ForwardSendDialog(Context context, ChatMessage message) {
		super(context, android.R.style.Theme_Dialog);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		this.context = context;
		this.message = message;
		try {
			View contentView = View.inflate(context,
					R.layout.forward_dialog, null);
			setContentView(contentView);
			prefs = YjbApplication.getInstance().getSpUtil();
			messageText = (TextView) contentView.findViewById(R.id.text_msg);
			messageImage = (ImageView) contentView.findViewById(R.id.img_msg);
			videoImage = (ImageView) contentView.findViewById(R.id.img_video);
			groupButton = (Button) contentView
					.findViewById(R.id.chatting_yjbcard_dialog_group);
			friendButton = (Button) contentView
					.findViewById(R.id.chatting_yjbcard_dialog_friend);
			groupButton = (Button) contentView
					.findViewById(R.id.chatting_yjbcard_dialog_group);
			noteLayout = (LinearLayout) contentView.findViewById(R.id.note);
			contentText = (TextView) contentView.findViewById(R.id.content);
			noteLayout.setVisibility(View.VISIBLE);
			// Any exception in this block, for example from a null message, is caught below before
			// bindClicks runs, so the buttons then do nothing.
			switch (Integer.valueOf(message.getMsgType())) {
			// 文本消息
			case 1:
				// Text longer than 25 characters is cut to its first 24 plus "......"; a
				// 30-character text shows characters 0 to 23 and the dots, while a 25-character
				// text is shown whole.
				if (message.getMessage().length() > 25) {
					String result = message.getMessage().substring(0, 24);
					messageText.setText(result + "......");
				} else {
					messageText.setText(message.getMessage());
				}
				messageText.setVisibility(View.VISIBLE);
				break;
			// 图片消息
			case 2:
				messageImage.setVisibility(View.VISIBLE);
				if (message.getImage().startsWith("http://")
						|| message.getImage().startsWith("https://")
						|| message.getImage().startsWith("file:")) {
					ImageLoader.getInstance().displayImage(message.getImage(),
							messageImage,
							ImageLoaderUtils.buildHeadOptions());
				} else {
					ImageLoader.getInstance().displayImage(
							"file:/" + message.getImage(), messageImage,
							ImageLoaderUtils.buildHeadOptions());
				}
				break;
			// 视频消息
			case 4:
				// A video uses the same image-loading rule as a picture, with videoImage shown
				// over it.
				messageImage.setVisibility(View.VISIBLE);
				videoImage.setVisibility(View.VISIBLE);
				if (message.getImage().startsWith("http://")
						|| message.getImage().startsWith("https://")
						|| message.getImage().startsWith("file:")) {
					ImageLoader.getInstance().displayImage(message.getImage(),
							messageImage,
							ImageLoaderUtils.buildHeadOptions());
				} else {
					ImageLoader.getInstance().displayImage(
							"file:/" + message.getImage(), messageImage,
							ImageLoaderUtils.buildHeadOptions());
				}
				break;
			//文章
			case 7:
				// An article shows its link text rather than an image.
				messageText.setText(message.getUrlBlog());
				messageText.setVisibility(View.VISIBLE);
				break;
			// Any other type hides all three previews, leaving only the note area visible.
			default:
				messageText.setVisibility(View.GONE);
				messageImage.setVisibility(View.GONE);
				videoImage.setVisibility(View.GONE);
				break;
			}
			bindClicks();
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
	}

	/**
	 * Returns null instead of an empty string when the content view has no text, so callers must
	 * check for null.
	 */
	public String getContent() {
		if (!TextUtils.isEmpty(contentText.getText().toString())) {
			return contentText.getText().toString();
		} else {
			return null;
		}
	}

	/**
	 * The listener fields are read when a click happens, so setters called after construction
	 * still take effect.
	 */
	private void bindClicks() {
		try {
			friendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friendListener != null) {
						friendListener.onFriendClick(ForwardSendDialog.this);
					}

				}
			});
			groupButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupListener != null) {
						groupListener.onGroupClick(ForwardSendDialog.this);
					}
				}
			});
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
	}

}
