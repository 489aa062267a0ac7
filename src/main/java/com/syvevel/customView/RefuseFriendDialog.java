package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;
import com.log.Logger;

/**
 * Single-action dialog. The refuse button only forwards to the listener and never dismisses the
 * dialog itself.
 */
public class RefuseFriendDialog extends Dialog {
    private static final String TAG = "RefuseFriendDialog";
    private TextView refuseButton;
    private Context context;
    OnRefuseListener refuseListener;

    public OnRefuseListener getRefuseListener() {
        return refuseListener;
    }

    public void setRefuseListener(OnRefuseListener refuseListener) {
        this.refuseListener = refuseListener;
    }

    public RefuseFriendDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        try {
            // Must precede setContentView. A setup failure is only logged and may leave
            // refuseButton null.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View view = View.inflate(context, R.layout.refuse_dialog, null);
            setContentView(view);
            this.context = context;
            refuseButton = (TextView) view.findViewById(R.id.sharelink_delete);
            setupClickListener();
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }

    private void setupClickListener() {
        // This method has no try of its own, so an exception here lands in the constructor's
        // catch.
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               try {
                   // A null listener makes the click a no-op. Exceptions from the listener are
                   // logged, not rethrown.
                   if (refuseListener != null) {
                       refuseListener.onRefuse(RefuseFriendDialog.this);
                   }
               } catch (Exception e) {
                   Logger.error(TAG,e.toString());
               }
            }
        });
    }

    public interface OnRefuseListener {
        void onRefuse(RefuseFriendDialog dialog);
    }
}
