/*
 * Builds a borderless dialog that shows the recipient, an audio item's name and size, and an
 * optional editable note, then reports the user's choice through two callbacks. The constructor
 * inflates the layout, binds the views, fills them and finally attaches click handlers.
 * setSendListener and setCancelListener may be called any time before a click, because each
 * handler reads its listener field only when clicked. Neither handler dismisses the dialog; the
 * listener is handed the dialog so it can act on it.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class AudioShareDialog extends Dialog {
    private final static String TAG = "ShowShareItemDialog4Audio";
    /**
     * Read at click time, so while this is null the confirm button does nothing.
     */
    OnConfirmListener sendListener;
    OnCancelListener cancelListener;
    private Button sureButton, cancelButton;
    private LinearLayout noteLayout;
    private Context context;

    public interface OnConfirmListener {
        void onConfirm(AudioShareDialog dialog, String retMsg);
    }

    public interface OnCancelListener {
        void onCancel(AudioShareDialog dialog);
    }

    public void setSendListener(OnConfirmListener sendListener) {
        this.sendListener = sendListener;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private TextView titleText;
    private TextView audioNameText;
    private TextView audioSizeText;
    private EditText contentEdit;
    private SharePreferenceUtil spUtil;

    /**
     * Must run after setContentView, because each lookup searches the inflated layout; called
     * earlier, every field would be left null.
     */
    private void bindViews() {
        titleText = (TextView) this.findViewById(R.id.chatting_yjbcard_dialog_edit);
        audioNameText = (TextView) this.findViewById(R.id.audio_name);
        audioSizeText = (TextView) this.findViewById(R.id.audio_size);
        noteLayout = (LinearLayout) this.findViewById(R.id.note);
        contentEdit = (EditText) this.findViewById(R.id.content);
        sureButton = (Button) this.findViewById(R.id.chatting_yjbcard_dialog_sure);
        cancelButton = (Button) this.findViewById(R.id.chatting_yjbcard_dialog_cancel);
    }

    public AudioShareDialog(Context context, String target, String audioName, String audioSize, String comment) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // Window features have to be requested before setContentView adds content, so this
            // call comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible around the content.
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            setContentView(View.inflate(context, R.layout.forward_dialog4audio_dialog, null));
            this.context = context;
            bindViews();
            titleText.setText("发送给：" + target);
            audioNameText.setText(audioName);
            // Builds the size line as label, value and a literal "M"; for audioSize "2.5" the text
            // ends in "2.5M". The caller must supply the number already in that unit.
            audioSizeText.setText(context.getResources().getString(R.string.file_size) + audioSize + "M");
            spUtil = YjbApplication.getInstance().getSpUtil();
            // A null or empty comment hides the note row entirely; otherwise the row is shown with
            // the comment prefilled for editing.
            if (!TextUtils.isEmpty(comment)) {
                contentEdit.setText(comment);
                noteLayout.setVisibility(View.VISIBLE);
            } else {
                noteLayout.setVisibility(View.GONE);
            }
            bindListeners();
        } catch (Exception e) {
            // Any failure while building is logged and swallowed, so the dialog object still
            // exists but later steps, including listener binding, may not have run.
            Logger.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        try {
            sureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (AudioShareDialog.this.sendListener != null) {
                            // An empty note is passed as null; anything else is trimmed, so a note
                            // of only spaces arrives as an empty string rather than null.
                            AudioShareDialog.this.sendListener.onConfirm(AudioShareDialog.this,
                                    TextUtils.isEmpty(AudioShareDialog.this.contentEdit.getText()) ? null : AudioShareDialog.this.contentEdit.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                        e.printStackTrace();
                    }
                }

            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel only notifies the listener; the dialog stays open unless the
                        // listener closes it.
                        if (AudioShareDialog.this.cancelListener != null) {
                            AudioShareDialog.this.cancelListener.onCancel(AudioShareDialog.this);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, e.toString());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
            e.printStackTrace();
        }
    }

}
