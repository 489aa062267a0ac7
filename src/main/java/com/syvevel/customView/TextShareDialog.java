/*
 * Builds a borderless share or forward dialog for text as well as image and video items, showing
 * the recipient, content chosen by shareType and an optional note. The constructor inflates the
 * layout, binds the views including a message label, fills them according to the type and then
 * attaches click handlers. The friend button returns the trimmed note through OnSendListener, and
 * the group button passes only the dialog to OnGroupSelectListener. Listeners are read at click
 * time, and neither handler dismisses the dialog.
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
public class TextShareDialog extends Dialog {
    private final static String TAG = "ShowShareItemDialog4Text";
    private Button friendButton, groupButton;
    private ImageView imageView, videoImage;
    private TextView messageText;
    private EditText contentEdit;
    private LinearLayout noteLayout;
    private Context context;
    OnGroupSelectListener groupListener;
    OnSendListener sendListener;
    private TextView titleText;
    private SharePreferenceUtil spUtil;

    public interface OnSendListener {
        void onSend(TextShareDialog dialog, String retMsg);
    }

    public interface OnGroupSelectListener {
        void onGroupSelect(TextShareDialog dialog);
    }

    public void setSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setGroupListener(OnGroupSelectListener groupListener) {
        this.groupListener = groupListener;
    }

    public TextShareDialog(Context context, int shareType, boolean hasNote, String contentTxt, String name, String comment) {
        super(context, android.R.style.Theme_Dialog);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            setContentView(View.inflate(context, R.layout.forward_dialog4share_new4text, null));
            this.context = context;
            friendButton = (Button) this.findViewById(R.id.chatting_yjbcard_dialog_friend);
            groupButton = (Button) this.findViewById(R.id.chatting_yjbcard_dialog_group);
            imageView = (ImageView) this.findViewById(R.id.image_content);
            contentEdit = (EditText) this.findViewById(R.id.content);
            noteLayout = (LinearLayout) this.findViewById(R.id.note);
            videoImage = (ImageView) this.findViewById(R.id.img_video);
            titleText = (TextView) this.findViewById(R.id.chatting_yjbcard_dialog_edit);
            // The message label is filled only by type 5, to show the shared text where it cannot
            // be edited.
            messageText = (TextView) findViewById(R.id.msg);
            titleText.setText("发送给：" + name);
            spUtil = YjbApplication.getInstance().getSpUtil();
            if (shareType == 1) {
                videoImage.setVisibility(View.GONE);
                if (contentTxt.startsWith("http://") || contentTxt.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(contentTxt, imageView, ImageLoaderUtils.buildPhotoOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + contentTxt, imageView, ImageLoaderUtils.buildPhotoOptions());
                }
                if (!TextUtils.isEmpty(comment)) {
                    contentEdit.setText(comment);
                }
            }
            if (shareType == 2) {
                // Type 2 differs from type 1 only in showing the video overlay image.
                videoImage.setVisibility(View.VISIBLE);
                if (contentTxt.startsWith("http://") || contentTxt.startsWith("https://")) {
                    ImageLoader.getInstance().displayImage(contentTxt, imageView, ImageLoaderUtils.buildPhotoOptions());
                } else {
                    ImageLoader.getInstance().displayImage("file://" + contentTxt, imageView, ImageLoaderUtils.buildPhotoOptions());
                }
                if (!TextUtils.isEmpty(comment)) {
                    contentEdit.setText(comment);
                }
            }
            // Type 3 puts the shared text itself into the editable note field, so the user can
            // change it and the friend button sends the edited text; comment is not used in this
            // case.
            if (shareType == 3) {
                videoImage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                contentEdit.setText(contentTxt);
            }
            // Type 5 shows the text in the fixed label and keeps the note field for the separate
            // comment. Type 4 and any other value match no branch and leave the layout's defaults.
            if (shareType == 5) {
                videoImage.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                messageText.setText(contentTxt);
                if (!TextUtils.isEmpty(comment)) {
                    contentEdit.setText(comment);
                }
            }
            // With hasNote false the row is hidden, but its field keeps any text set above, and
            // that text is still returned on send; for type 3 it is the shared text.
            if (!hasNote) {
                noteLayout.setVisibility(View.GONE);
            }
            bindListeners();
        } catch (Exception e) {
            // Errors such as a null contentTxt for type 1 or 2 are logged here and end setup
            // early, so the listeners may never be bound.
            Logger.error(TAG, e.toString());
        }
    }

    private void bindListeners() {
        try {
            friendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (TextShareDialog.this.sendListener != null) {
                            // An empty note becomes null; otherwise the text is trimmed, so a note
                            // of only spaces arrives as an empty string.
                            TextShareDialog.this.sendListener.onSend(TextShareDialog.this,
                                    TextUtils.isEmpty(TextShareDialog.this.contentEdit.getText()) ? null : TextShareDialog.this.contentEdit.getText().toString().trim());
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
                        if (TextShareDialog.this.groupListener != null) {
                            TextShareDialog.this.groupListener.onGroupSelect(TextShareDialog.this);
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
