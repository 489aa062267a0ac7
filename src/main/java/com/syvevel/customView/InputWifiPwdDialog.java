/*
 * Asks for the password that goes with cardNo and, when the trimmed input is non-empty, sends it
 * with the stored user id and token through an ImAskAddCardPresenter held in request. Each result
 * callback dismisses the dialog, toasts the server's message field and clears request in a finally
 * block. The success path, and a failure whose code field is "400", also call
 * FriendManagerUtils.sendFriendAdd for the current user and cardNo; any other failure only shows
 * the message.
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
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.ImAskAddCardPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.view.AskAddCardView;
import com.log.Logger;

/**
 * Dialog that asks for the password needed to add the card cardNo. The result comes back through
 * AskAddCardView onAddCardAsked/onAskAddCardFailed.
 */
public class InputWifiPwdDialog extends Dialog implements AskAddCardView {
    private static final String TAG = "InputWifiPwdDialog";
    private Context context;
    private EditText pwdEditText;
    private Button cancelButton;
    private Button submitButton;
    private SharePreferenceUtil spUtil;
    private String cardNo;
    /**
     * Assigned on each submit and reset to null in the finally block of either callback.
     */
    protected ImAskAddCardPresenter request;

    public InputWifiPwdDialog(Context context, String cardNo) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        try {
            this.cardNo = cardNo;
            View view = View.inflate(context, R.layout.chatting_yjbcard_dialog, null);
            setContentView(view);
            spUtil = YjbApplication.getInstance().getSpUtil();
            pwdEditText = (EditText) view.findViewById(R.id.chatting_yjbcard_dialog_edit);
            cancelButton = (Button) view.findViewById(R.id.chatting_yjbcard_dialog_cancle);
            submitButton = (Button) view.findViewById(R.id.chatting_yjbcard_dialog_submit);
            // Back key and outside touches won't close it; the cancel button and the two callbacks
            // are this class's only dismiss paths.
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
                        // The empty check uses the trimmed text, so input made only of spaces asks
                        // for input again.
                        if (TextUtils.isEmpty(pwdEditText.getText().toString().trim())) {
                            Toast.makeText(context, context.getResources().getString(R.string.input_wifi_psd), Toast.LENGTH_SHORT).show();
                        } else {
                            // A new presenter replaces the old reference on every tap, so only the
                            // latest request is tracked.
                            request = new ImAskAddCardPresenter(InputWifiPwdDialog.this, spUtil.getUserId(), cardNo, pwdEditText.getText()
                                    .toString().trim(), spUtil.getToken(), "Android", "api/card.php");
                            request.execute();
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
    public void onAddCardAsked(String str) {
        // Dismiss comes first so the dialog closes even if the toast or the friend request throws.
        dismiss();
        try {
            Toast.makeText(context, JsonHelper.getString2(str, "message"), Toast.LENGTH_SHORT).show();
            // Runs only if the toast line above did not throw, since both share one try block.
            FriendManagerUtils.sendFriendAdd(spUtil.getUserId(), cardNo);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (request != null) {
                request = null;
            }
        }

    }

    @Override
    public void onAskAddCardFailed(String str) {
        dismiss();
        try {
            // A null response skips to finally, so the dialog just closes. TextUtils.isEmpty is
            // true for null, so a missing code goes to the else branch; only a code of exactly
            // "400" also sends the friend add, while for example "500" only shows the message.
            if (str != null)
                if (!TextUtils.isEmpty(JsonHelper.getString2(str, "code")) && JsonHelper.getString2(str, "code").equals("400")) {
                    Toast.makeText(context, JsonHelper.getString2(str, "message"), Toast.LENGTH_SHORT).show();
                    FriendManagerUtils.sendFriendAdd(spUtil.getUserId(), cardNo);
                } else {
                    Toast.makeText(context, JsonHelper.getString2(str, "message"), Toast.LENGTH_SHORT).show();
                }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (request != null) {
                request = null;
            }
        }

    }


}
