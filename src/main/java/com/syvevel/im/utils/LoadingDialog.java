package com.syvevel.im.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The loading dialog as a fragment, shown with show(getSupportFragmentManager(), tag): it holds
 * a LoadingDialog2 with the message set before or while it shows.
 */
public class LoadingDialog extends DialogFragment {

    private String message;
    private LoadingDialog2 dialog;

    public void setMessage(String message) {
        this.message = message;
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new LoadingDialog2(getActivity());
        if (message != null) {
            dialog.setMessage(message);
        }
        return dialog;
    }
}
