/*
 * Shows a screen where the user writes a note and sends a friend request to the id received in the
 * "friend_id" extra. The send tap hands the user identifier, friend id, note and user id to a
 * presenter, which reports back through onAskAddFriendSuccess or onAskAddFriendError. Success, and
 * an error with code "400", both pass the pair to FriendManagerUtils and notify the static
 * callback; any other error only shows the server message. The presenter field works as a busy
 * flag: it is set on send and cleared in the finally block of each outcome method.
 */
package com.syvevel.im.friend;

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

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.ImAskAddFriendPresenter;
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.Presenter.Im.view.AddFriendResultView;
import com.syvevel.im.Presenter.Im.view.AddFriendView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.lang.ref.WeakReference;

public class AddFriendVerify4Contact extends Activity implements AddFriendView, AddFriendResultView {

    /**
     * Cleared in each outcome handler's finally block, so an exception while handling a result
     * still lets the user send again.
     */
    protected ImAskAddFriendPresenter presenter;
    private SharePreferenceUtil spUtil;
    private ImageView backButton;
    private Button sendButton;
    private EditText messageEdit;
    private AskAddFriendReceiver receiver;
    private String friendId;
    private String TAG = "AddFriendVerify4Contact";
    /**
     * Static, so it is shared by every instance of this screen; it is read only on success or code
     * "400" and may be null.
     */
    public static FriendAddedCallback friendAddedCallback;

    public static void setFriendAddedCallback(FriendAddedCallback friendAddedCallback) {
        AddFriendVerify4Contact.friendAddedCallback = friendAddedCallback;

    }

    public interface FriendAddedCallback{
        void onFriendAdded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.add_friend_verify);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backButton = (ImageView) this.findViewById(R.id.add_friend_verify_back);
        sendButton = (Button) this.findViewById(R.id.add_friend_verify_send);
        messageEdit = (EditText) this.findViewById(R.id.add_friend_verify_edit);
        // The hint is the nickname framed by two string resources, and it is also the note that
        // gets sent when the field is left blank.
        messageEdit.setHint(getResources().getString(R.string.i_am) + spUtil.getNickName() + getResources().getString(R.string.add_as_friends));
        friendId = getIntent().getStringExtra("friend_id");

        receiver = new AskAddFriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("902");
        // Highest priority, so for an ordered "902" broadcast this receiver runs before
        // lower-priority ones.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(receiver, filter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty: "   " trims to "" and the trimmed hint is
                // sent instead.
                String postscript = TextUtils.isEmpty(messageEdit.getText().toString().trim()) ? messageEdit.getHint().toString().trim() : messageEdit.getText().toString().trim();
                // A tap builds and starts a new presenter unless a request is still running.
                // Without a network no request starts, so the next tap may try again.
                if (presenter != null) return;
                presenter = new ImAskAddFriendPresenter(AddFriendVerify4Contact.this, spUtil.getUserIdentifier(), friendId, postscript, spUtil.getUserId(), "Android", "api/friend.php");
                presenter.start();
                if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) presenter = null;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onAskAddFriendSuccess(String response) {
        try {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send), Toast.LENGTH_SHORT).show();
            FriendManagerUtils.sendFriendAdd(spUtil.getUserIdentifier(), friendId);

            if (friendAddedCallback != null) {
                // The weak reference is built from the static field, which still holds the
                // callback strongly, so get() returns that same object here.
                WeakReference<FriendAddedCallback> callbackRef = new WeakReference<>(friendAddedCallback);
                FriendAddedCallback callback = callbackRef.get();
                callback.onFriendAdded();
            }
            // The screen closes only when everything above succeeds; if the toast or the callback
            // throws, the catch logs it and the screen stays open.
            finish();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    public void onAskAddFriendError(String response) {
        try {
            // A null response is ignored and the screen stays open with no message, though the
            // finally block still clears the presenter.
            if (response != null) {
                // code 400: treated as already added
                if (!TextUtils.isEmpty(JsonHelper.getString2(response, "code")) &&
                        JsonHelper.getString2(response, "code").equals("400")) {
                    // Records and notifies the same way as the success path, but this path shows
                    // no toast and does not finish the screen.
                    FriendManagerUtils.sendFriendAdd(spUtil.getUserIdentifier(), friendId);
                    if (friendAddedCallback != null) {
                        WeakReference<FriendAddedCallback> callbackRef = new WeakReference<>(friendAddedCallback);
                        FriendAddedCallback callback = callbackRef.get();
                        callback.onFriendAdded();
                    }
                } else {
                    // Any other code, including a missing one, shows the server's "message" field
                    // as a toast.
                    Toast.makeText(AddFriendVerify4Contact.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (presenter != null) {
                presenter = null;
            }
        }

    }


    @Override
    public void onAddFriendSuccess(String response) {
    }


    @Override
    public void onAddFriendError(String response) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null) {
                // Pairs with registerReceiver in onCreate so the receiver does not outlive the
                // activity; an exception from unregistering is logged, not thrown.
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
            if (intent.getAction().equals("902")) {
                Logger.log(TAG, "---------AskAddFriendReceiver----------");

            }
        }
    }
}
