/*
 * Lets the user send a friend request, with an optional verification message, to the user whose id
 * arrives in the friend_id extra. A tap on send creates an ImAskAddFriendPresenter, and its result
 * comes back through onAskAddFriendSuccess or onAskAddFriendError, which report the new friend to
 * FriendManagerUtils and to the static callback. The presenter field also marks a request in
 * flight, and both result handlers clear it. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvevel.im.Presenter.Im.ImAskAddFriendPresenter;
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.Presenter.Im.view.AddFriendResultView;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.WeakReference;

public class AddFriendVerify4Contact extends Activity implements AddFriendView, AddFriendResultView {

    protected ImAskAddFriendPresenter presenter;
    private String TAG = "AddFriendVerify4Contact";
    private EditText verifyEdit;
    private Button sendButton;
    private ImageView backView;
    private SharePreferenceUtil spUtil;
    private String friendId;
    /**
     * Static, so it is shared by every instance of this screen and stays set until setCallback
     * replaces it; it must be set before a result arrives to be notified.
     */
    public static AddFriendCallback callback;
    private AskAddFriendReceiver receiver;

    public static void setCallback(AddFriendCallback cb) {
        callback = cb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_friend_verify);

        spUtil = YjbApplication.getInstance().getSpUtil();

        backView = (ImageView) findViewById(R.id.add_friend_verify_back);
        sendButton = (Button) findViewById(R.id.add_friend_verify_send);
        verifyEdit = (EditText) findViewById(R.id.add_friend_verify_edit);

        // 是我
        verifyEdit.setHint(getResources().getString(R.string.i_am)
                + spUtil.getNickName() + getResources().getString(R.string.add_as_friends));

        Intent intent = getIntent();
        friendId = intent.getStringExtra("friend_id");

        receiver = new AskAddFriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("902");
        // The priority only orders delivery among receivers of an ordered broadcast for this
        // action; this receiver itself only logs.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, filter);


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or all-space message falls back to the hint, so the request always
                // carries a reason: the i_am string, the user's nickname and the add_as_friends
                // string joined together.
                String reason = TextUtils.isEmpty(verifyEdit.getText().toString().trim()) ?
                        verifyEdit.getHint().toString().trim() : verifyEdit.getText().toString().trim();
                // A tap builds and starts a new presenter unless a request is still running.
                // Without a network no request starts, so the next tap may try again.
                if (presenter != null) return;
                presenter = new ImAskAddFriendPresenter(AddFriendVerify4Contact.this
                        , spUtil.getUserIdentifier(), friendId, reason,
                        spUtil.getUserId(), "Android", "api/friend.php");
                presenter.start();
                if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) presenter = null;

            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Left empty; this screen learns request outcomes only through onAskAddFriendSuccess and
     * onAskAddFriendError.
     */
    @Override
    public void onAddFriendSuccess(String id) {

    }

    @Override
    public void onAddFriendError(String id) {

    }

    @Override
    public void onAskAddFriendSuccess(String friendCode) {
        // Steps run in order: toast, FriendManagerUtils, callback, then close. An exception skips
        // the later steps, including finish, but the finally still clears presenter so send can be
        // tapped again.
        try {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send), Toast.LENGTH_SHORT).show();
            FriendManagerUtils.sendFriendAdd(spUtil.getUserIdentifier(), friendId);//增加朋友
            if (callback != null) {
                WeakReference<AddFriendCallback> wc = new WeakReference<>(callback);
                wc.get().onFriendAdded();
            }
            finish();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (presenter != null) presenter = null;
        }
    }

    @Override
    public void onAskAddFriendError(String responseBody) {
        try {
            if (responseBody != null) {
                // A body whose code field is the string "400" is handled like a success, with
                // FriendManagerUtils and the callback told, but with no toast and without closing.
                // Any other body shows its message field, and a null body only clears presenter.
                if (!TextUtils.isEmpty(
                        JsonHelper.getString(responseBody, "code")) && JsonHelper.getString(responseBody, "code").equals("400")) {
                    FriendManagerUtils.sendFriendAdd(spUtil.getUserIdentifier(), friendId);//增加朋友
                    if (callback != null) {
                        WeakReference<AddFriendCallback> wc = new WeakReference<>(callback);
                        wc.get().onFriendAdded();
                    }

                }
                else {
                    Toast.makeText(this, JsonHelper.getString(responseBody, "message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (presenter != null) presenter = null;
        }
    }

    public interface AddFriendCallback {
        void onFriendAdded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Nulling the field after unregistering stops a second pass from unregistering the
            // same receiver again.
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private class AskAddFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to this action; the handler only writes a log
            // line.
            if (intent.getAction().equals("902")) {
                Logger.log(TAG,"---------AskAddFriendReceiver----------");
            }
        }
    }

}
