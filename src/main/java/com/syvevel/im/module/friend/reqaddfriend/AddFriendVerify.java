package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.Im.ImAskAddFriendPresenter;
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.Presenter.Im.view.AddFriendResultView;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;

/**
 * Sends a friend request with a verification message to the "friend_id" from the Intent. A
 * success, or a failure with code "400", records the add and notifies the registered
 * VerifyCallback.
 */
public class AddFriendVerify extends Activity implements AddFriendView,AddFriendResultView {
    private String TAG = AddFriendVerify.class.getSimpleName();
    private ImageView backButton;
    private Button sendButton;
    private EditText verifyEdit;
    private SharePreferenceUtil spUtil;
    private String friendId;

    protected ImAskAddFriendPresenter friendRequest;
    protected LoadingDialog2 progressDialog;

    /**
     * Held weakly so this static field does not keep the caller alive; once the caller is
     * collected, the notification is skipped.
     */
    public static WeakReference<VerifyCallback> callbackRef;

    public interface VerifyCallback {
        void onVerifySent();
    }

    /**
     * Registers the callback run after a request is sent or answered with "400". A later call
     * replaces the earlier one.
     */
    public static void setErrorListener(VerifyCallback listener) {
        callbackRef = new WeakReference<VerifyCallback>(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.add_friend_verify);

        spUtil = YjbApplication.getInstance().getSpUtil();

        backButton=(ImageView)findViewById(R.id.add_friend_verify_back);
        sendButton=(Button)findViewById(R.id.add_friend_verify_send);
        verifyEdit=(EditText)findViewById(R.id.add_friend_verify_edit);
        // The hint is a default message built from the user's nickname, and it is sent when the
        // field is left blank.
        verifyEdit.setHint(getResources().getString(R.string.i_am) + spUtil.getNickName() + getResources().getString(R.string.add_as_friends));
        //获取传入的friend_id
        friendId = getIntent().getStringExtra("friend_id");

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input falls back to the hint; either way the text is
                // trimmed.
                String message =
                        TextUtils.isEmpty(verifyEdit.getText().toString().trim())
                                ? verifyEdit.getHint().toString().trim()
                                : verifyEdit.getText().toString().trim();

                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    progressDialog = new LoadingDialog2(AddFriendVerify.this);
                    progressDialog.setMessage(getResources().getString(R.string.data_sub));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    friendRequest=new ImAskAddFriendPresenter(AddFriendVerify.this, spUtil.getUserIdentifier(), friendId, message,
                            spUtil.getUserId(), "Android", "api/friend.php");
                    friendRequest.start();
                }else{
                    ToastUtils2.showToast(AddFriendVerify.this,getResources().getString(R.string.network_excep));
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendVerify.this.finish();
            }
        });
    }


    /**
     * Only releases the dialog and presenter; the user sees no message.
     */
    @Override
    public void onAddFriendError(String requestError) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (friendRequest != null) {
            friendRequest = null;
        }
    }

    @Override
    public void onAddFriendSuccess(String canceled) {

    }



    @Override
    public void onAskAddFriendSuccess(String result) {
        try {
            ToastUtils2.showToast(AddFriendVerify.this,getResources().getString(R.string.send));
            FriendManagerUtils.sendFriendAdd(spUtil.getUserIdentifier(), friendId);
            //返回上个界面更新相对应的内容
            if(callbackRef != null && callbackRef.get() != null) {

                callbackRef.get().onVerifySent();
            }
            // The screen closes only after a real success, and the callback runs before it closes.
            this.finish();
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (friendRequest != null) {
                friendRequest = null;
            }
        }
    }

    @Override
    public void onAskAddFriendError(String result) {
        if (result != null) {
            try {
                // "400" records the add and notifies like a success, but the screen stays open.
                // Any other code shows the server's "message".
                if (!TextUtils.isEmpty(JsonHelper.getString2(result, "code")) && JsonHelper.getString2(result, "code").equals("400")) {
                    FriendManagerUtils.sendFriendAdd(spUtil.getUserIdentifier(), friendId);
                    //返回上个界面更新相对应的内容
                    if(callbackRef != null && callbackRef.get() != null) {

                        callbackRef.get().onVerifySent();
                    }
                } else {
                    Toast.makeText(this,JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Logger.print(TAG, e.toString());
            } finally {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (friendRequest != null) {
                    friendRequest = null;
                }
            }
        }else {
            // A null result only releases the dialog and presenter.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (friendRequest != null) {
                friendRequest = null;
            }
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog and stops a pending request. Failures here are only logged.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (friendRequest != null) {
                friendRequest.stop();
                friendRequest = null;
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        }
    }
}
