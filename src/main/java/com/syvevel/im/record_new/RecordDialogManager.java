/*
 * Shows the voice-recording dialog and switches its icon, volume image and hint text between the
 * recording, cancel and too-short states. showDialog builds a new dialog and binds its views. Each
 * state method and updateVoiceLevel does nothing unless that dialog is showing, and dismissDialog
 * drops the dialog so they stay no-ops until the next showDialog.
 */
package com.syvevel.im.record_new;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class RecordDialogManager {

    private Dialog dialog;
    private Context context;
    private ImageView icon;
    private ImageView voiceLevel;
    private TextView label;

    public RecordDialogManager(Context ctx) {
        context = ctx;
    }

    /**
     * 对话框默认显示录音状态
     */
    public void showDialog() {
        // Each call inflates a new layout and rebinds icon, voiceLevel and label to it.
        dialog = new Dialog(context, R.style.AudioDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_recorder, null);
        dialog.setContentView(view);

        icon = (ImageView) view.findViewById(R.id.id_recorder_dialog_icon);
        voiceLevel = (ImageView) view.findViewById(R.id.id_recorder_dialog_voice);
        label = (TextView) view.findViewById(R.id.id_recorder_dialog_label);

        dialog.show();
    }

    /**
     * 录音状态
     */
    public void showRecordingHint() {
        // Returns early when showDialog was never called or the dialog was dismissed, since the
        // views would be unbound or belong to a dialog that is gone.
        if (dialog == null || !dialog.isShowing())
            return;

        icon.setVisibility(View.VISIBLE);
        voiceLevel.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);

        icon.setImageResource(R.drawable.recorder);
        label.setText("手指上滑，取消发送");
    }

    /**
     * 取消录音状态
     */
    public void showCancelHint() {
        if (dialog == null || !dialog.isShowing())
            return;

        icon.setVisibility(View.VISIBLE);
        voiceLevel.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);

        icon.setImageResource(R.drawable.cancel);
        label.setText("松开手指，取消发送");
    }

    /**
     * 提示录音过短
     */
    public void showTooShortHint() {
        if (dialog == null || !dialog.isShowing())
            return;

        icon.setVisibility(View.VISIBLE);
        voiceLevel.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);

        icon.setImageResource(R.drawable.voice_to_short);
        label.setText("录音时间过短");
    }

    /**
     * 销毁对话框
     */
    public void dismissDialog() {
        // Clearing the reference makes the hint methods return early until showDialog runs again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 更新对话框录音状态的音量
     *
     * @param level 音量级数
     */
    public void updateVoiceLevel(int level) {
        if (dialog == null || !dialog.isShowing())
            return;

        icon.setVisibility(View.VISIBLE);
        voiceLevel.setVisibility(View.VISIBLE);
        label.setVisibility(View.VISIBLE);

        // Looks up a drawable named v plus the level, so level 4 gives v4; getIdentifier returns 0
        // when no drawable has that name.
        int resId = context.getResources().getIdentifier("v" + level,
                "drawable", context.getPackageName());
        voiceLevel.setImageResource(resId);
    }
}
