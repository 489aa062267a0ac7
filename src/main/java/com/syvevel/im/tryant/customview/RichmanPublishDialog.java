/*
 * Confirmation dialog with cancel and confirm buttons over a fixed prompt asking whether to delete
 * the task. It uses the same layout as RichmanTrafficDeleteDialog. The back key and outside
 * touches cannot close it, and neither button dismisses on its own. Each button hands the dialog
 * to its registered listener, which decides what happens; with no listener set, a tap does
 * nothing.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class RichmanPublishDialog extends Dialog {
    private static final String TAG = "RichmanCPCPublishDialog";

    private Context context;
    private TextView contentTv;
    private Button cancelBtn;
    private Button sureBtn;

    private SharePreferenceUtil spUtil;

    /**
     * The fields are read when a button is tapped, so listeners set at any time before the tap
     * take effect.
     */
    public SureListener sureListener;
    public CancelListener cancelListener;

    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public RichmanPublishDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        // Must precede setContentView, or Android throws once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        this.context = context;

        try {
            View view = View.inflate(context, R.layout.richman_traffic_delete_dialog,
                    null);
            setContentView(view);

            spUtil = YjbApplication.getInstance().getSpUtil();

            contentTv = (TextView) view.findViewById(R.id.richman_traffic_content);
            cancelBtn = (Button)view.findViewById(R.id.richman_traffic_cancel);
            sureBtn = (Button)view.findViewById(R.id.richman_traffic_sure);

            contentTv.setText("确定要删除该项任务吗？");
            // With cancelable off, neither the back key nor an outside touch closes the dialog, so
            // only listener code can end it.
            setCancelable(false);

            // Called after the three views are looked up. Since this is inside the same try, a
            // failed inflate or lookup skips binding entirely.
            bindListeners();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void bindListeners(){
        try{
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing listener makes the tap a no-op rather than dismissing.
                    if (cancelListener != null) {
                        cancelListener.onCancel(RichmanPublishDialog.this);
                    }
                }
            });

            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sureListener != null) {
                        sureListener.onSure(RichmanPublishDialog.this);
                    }
                }
            });
        }catch (Exception e){
            Logger.error(TAG, e.toString());
        }
    }


    /**
     * The dialog is passed in so the caller can dismiss it or read its state from inside the
     * callback.
     */
    public interface SureListener {
        void onSure(RichmanPublishDialog dialog);
    }

    public interface CancelListener {
        void onCancel(RichmanPublishDialog dialog);
    }
}
