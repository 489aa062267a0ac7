/*
 * Shows a title-less dialog with a single save-picture option. The constructor stores the picture
 * path, inflates the layout and wires the option's click. A click passes the dialog and the stored
 * path to an optional SaveListener. The dialog does not close itself, so the listener decides
 * whether to dismiss it. Setup and click exceptions are logged with android.util.Log and
 * swallowed.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class SavePicDialog extends Dialog{
    private TextView savePicText;
    private Context context;
    private final static String TAG = "MsgProcessDialog";
    private SharePreferenceUtil spUtil;
    SaveListener saveListener;
    /**
     * Fixed at construction and handed unchanged to onSave; null is passed through as-is.
     */
    private String picPath;
    DismissListener dismissListener;
    public void setSaveListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }
    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public SavePicDialog(Context context, String picPath) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // The title feature is removed before content is set, the order Android requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            View view = View.inflate(context, R.layout.save_pic_dialog, null);
            setContentView(view);

            this.context = context;
            savePicText = (TextView) view.findViewById(R.id.save_pic);
            spUtil = YjbApplication.getInstance().getSpUtil();
            this.picPath = picPath;
            setClickListener();
        } catch (Exception e) {
            Log.e(TAG, e.toString());

        }

    }

    private void setClickListener() {
        try {
            savePicText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (saveListener != null) {
                            // Nothing happens when no listener is set; the listener gets the
                            // dialog so it can dismiss it.
                            saveListener.onSave(SavePicDialog.this, picPath);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public interface SaveListener {
        void onSave(SavePicDialog dialog,String picPath);
    }
    public interface DismissListener {
        void onDismiss(SavePicDialog dialog);
    }
}
