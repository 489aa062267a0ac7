/*
 * Asks the user for a referrer code and, on submit with non-blank text, sends it through a new
 * AddRefCodePresenter together with the stored account and token and the refCode given at
 * construction. Both callbacks dismiss the dialog first and then toast the server's message field,
 * so the user sees the result after the dialog is gone.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.AddRefCodePresenter;
import com.syvevel.im.Presenter.Im.view.AddRefCodeView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

/**
 * Dialog that asks for a referrer code and sends it with the refCode given at construction. The
 * result comes back through AddRefCodeView.
 */
public class InputRefCodeDialog extends Dialog implements AddRefCodeView {
    private static final String TAG = "InputRefCodeDialog";
    private Context context;
    private EditText codeEditText;
    private Button cancelButton;
    private Button submitButton;
    /**
     * Read once in the constructor; the account and token are fetched from it only at submit time.
     */
    private SharePreferenceUtil spUtil;
    private String refCode;

    /**
     * refcode is stored before inflation, so it is kept even if building the views fails; any such
     * failure is only logged.
     */
    public InputRefCodeDialog(Context context, String refcode) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        try {
            this.refCode = refcode;
            View view = View.inflate(context, R.layout.get_signlist_ref_dialog, null);
            setContentView(view);
            spUtil = YjbApplication.getInstance().getSpUtil();
            codeEditText = (EditText) view.findViewById(R.id.get_signlist_dialog_edit);
            cancelButton = (Button) view.findViewById(R.id.get_signlist_dialog_cancle);
            submitButton = (Button) view.findViewById(R.id.get_signlist_dialog_submit);
            // With cancelling off, the back key and outside touches do nothing, so the cancel
            // button and the two callbacks are this class's only paths to dismiss.
            setCancelable(false);
            initListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void initListeners() {
        try {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // The empty check uses the trimmed text, so input made only of spaces
                        // shows the prompt.
                        if (TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
                            Toast.makeText(context, context.getResources().getString(R.string.input_reffer_code), Toast.LENGTH_SHORT).show();
                        } else {
                            // Both the empty check and the request use the trimmed text, so " AB12
                            // " is sent as "AB12". Each tap with text builds and runs its own
                            // presenter, and no reference to it is kept.
                            AddRefCodePresenter presenter = new AddRefCodePresenter(InputRefCodeDialog.this, spUtil.getAccount(), refCode, codeEditText.getText()
                                    .toString().trim(), spUtil.getToken(), "Android", "api/ref_code.php");
                            presenter.addRefCode();
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    @Override
    public void onRefCodeAdded(String str) {
        // Dismissing before the JSON lookup means the dialog closes even if reading the message
        // field throws.
        dismiss();
        try {
            Toast.makeText(context, JsonHelper.getString2(str, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onFailure(String str) {
        dismiss();
        // A null response only closes the dialog; otherwise the message field is logged and then
        // shown in a toast.
        if (str != null)
            try {
                Logger.log(TAG, "aaaaaaaaaa=" + JsonHelper.getString2(str, "message"));
                Toast.makeText(context, JsonHelper.getString2(str, "message"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                try {
                    Logger.log(TAG, e.toString());
                } catch (Exception e1) {
                    Logger.log(TAG, e1.toString());
                }
            }
    }


}
