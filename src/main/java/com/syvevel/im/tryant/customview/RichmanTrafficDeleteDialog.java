/*
 * Task-deletion confirmation dialog with a fixed prompt and cancel and confirm buttons. The back
 * key and outside touches are disabled, and neither button closes the dialog itself. Each tap
 * looks up the current listener and passes it this dialog, so listeners registered after
 * construction still apply. A null listener leaves the tap without effect.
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

public class RichmanTrafficDeleteDialog extends Dialog {
    private static final String TAG = "tryant_" + RichmanTrafficDeleteDialog.class.getSimpleName();

    private Context context;
    private TextView contentTv;
    private Button cancelBtn;
    private Button sureBtn;

    private SharePreferenceUtil spUtil;

    public SureListener sureListener;
    /**
     * Public and also settable through the setters; the click handlers read whichever value is
     * present at tap time.
     */
    public CancelListener cancelListener;

    public void setSureListener(SureListener sureListener) {
        this.sureListener = sureListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public RichmanTrafficDeleteDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        // Has to come before setContentView; Android rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        this.context = context;

        try {
            View view = View.inflate(context, R.layout.richman_traffic_delete_dialog,
                    null);
            setContentView(view);

            // The preferences helper is fetched from the application singleton, which must already
            // exist when this dialog is built.
            spUtil = YjbApplication.getInstance().getSpUtil();

            contentTv = (TextView) view.findViewById(R.id.richman_traffic_content);
            cancelBtn = (Button)view.findViewById(R.id.richman_traffic_cancel);
            sureBtn = (Button)view.findViewById(R.id.richman_traffic_sure);

            contentTv.setText("确定要删除该项任务吗？");
            // Turning cancelable off blocks both back-key and outside-touch dismissal, so the
            // dialog stays up until a listener closes it.
            setCancelable(false);

            // Runs only if inflation and view lookup succeeded, since an earlier exception jumps
            // straight to the catch.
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
                    // No dismiss happens here, so a listener that wants the dialog gone must call
                    // dismiss on the dialog it receives.
                    if (cancelListener != null) {
                        cancelListener.onCancel(RichmanTrafficDeleteDialog.this);
                    }
                }
            });

            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sureListener != null) {
                        sureListener.onSure(RichmanTrafficDeleteDialog.this);
                    }
                }
            });
        }catch (Exception e){
            Logger.error(TAG, e.toString());
        }
    }


    /**
     * Receives the dialog itself so the handler can dismiss it after acting on the confirmation.
     */
    public interface SureListener {
        void onSure(RichmanTrafficDeleteDialog dialog);
    }

    public interface CancelListener {
        void onCancel(RichmanTrafficDeleteDialog dialog);
    }
}
