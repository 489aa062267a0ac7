/*
 * Builds a borderless share or forward dialog that shows the recipient name, a preview chosen by
 * shareType and an optional note, then reports which of two buttons was pressed. The constructor
 * inflates the layout, binds views, fills the preview and note, and then attaches click handlers
 * that read the listener fields at click time. The friend button hands the trimmed note to
 * OnSendListener; the group button only passes the dialog to OnGroupSelectListener. Neither
 * handler dismisses the dialog.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 分享/或转发的弹出框
 */
public class ShareItemDialog extends Dialog {
    private final static String TAG = "ShowShareItemDialog";
    private Button friendButton, groupButton;
    private ImageView imageView, videoImage;
    private EditText contentEdit;
    private LinearLayout noteLayout;
    private Context context;
    /**
     * Both listeners are optional; while one is null its button does nothing.
     */
    OnGroupSelectListener groupListener;
    OnSendListener sendListener;
    private TextView titleText;
    private SharePreferenceUtil spUtil;

    public interface OnSendListener {
        void onSend(ShareItemDialog dialog, String retMsg);
    }

    public interface OnGroupSelectListener {
        void onGroupSelect(ShareItemDialog dialog);
    }

    public void setSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setGroupListener(OnGroupSelectListener groupListener) {
        this.groupListener = groupListener;
    }

    public ShareItemDialog(Context context, int shareType, boolean hasNote, String imageUrl, String name, String comment) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // Features must be requested before setContentView, hence this order.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            setContentView(View.inflate(context, R.layout.forward_dialog4share_new, null));
            this.context = context;
            friendButton = (Button) this.findViewById(R.id.chatting_yjbcard_dialog_friend);
            groupButton = (Button) this.findViewById(R.id.chatting_yjbcard_dialog_group);
            imageView = (ImageView) this.findViewById(R.id.image_content);
            contentEdit = (EditText) this.findViewById(R.id.content);
            noteLayout = (LinearLayout) this.findViewById(R.id.note);
            videoImage = (ImageView) this.findViewById(R.id.img_video);
            titleText = (TextView) this.findViewById(R.id.chatting_yjbcard_dialog_edit);
            // The title is the localized send_to label followed directly by the name, with no
            // separator added.
            titleText.setText(this.context.getResources().getString(R.string.send_to) + name);
            spUtil = YjbApplication.getInstance().getSpUtil();
            // Type 1 shows a still image, type 2 shows the same image with the img_video overlay
            // visible, and type 3 shows no preview at all; any other value matches no branch and
            // leaves the layout's default visibility.
            if (shareType == 1) {
                videoImage.setVisibility(View.GONE);
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderUtils.buildPhotoOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + imageUrl, imageView, ImageLoaderUtils.buildPhotoOptions());
                }
                if (!TextUtils.isEmpty(comment)) {
                    contentEdit.setText(comment);
                }
            }
            if (shareType == 2) {
                videoImage.setVisibility(View.VISIBLE);
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderUtils.buildPhotoOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + imageUrl, imageView, ImageLoaderUtils.buildPhotoOptions());
                }
                if (!TextUtils.isEmpty(comment)) {
                    contentEdit.setText(comment);
                }
            }
            if (shareType == 3) {
                videoImage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(comment)) {
                    contentEdit.setText(comment);
                }
            }
            // Hiding the note row does not clear it: a comment set above stays in the field and is
            // still sent by the friend button.
            if (!hasNote) {
                noteLayout.setVisibility(View.GONE);
            }
            bindListeners();
        } catch (Exception e) {
            // Setup errors are only logged, so the dialog can still be shown half built.
            Logger.error(TAG, e.toString());
        }
    }

    private void bindListeners() {
        try {
            friendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (ShareItemDialog.this.sendListener != null) {
                            // An empty note becomes null; otherwise the text is trimmed, so "  hi
                            // " arrives as "hi" and "   " arrives as an empty string.
                            ShareItemDialog.this.sendListener.onSend(ShareItemDialog.this,
                                    TextUtils.isEmpty(ShareItemDialog.this.contentEdit.getText()) ? null : ShareItemDialog.this.contentEdit.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                }

            });

            groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ShareItemDialog.this.groupListener != null) {
                            ShareItemDialog.this.groupListener.onGroupSelect(ShareItemDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

}
