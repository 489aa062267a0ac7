/*
 * Lets the user change the name shown for one friend and send it to the server. onCreate reads the
 * friend id and two names from the launching intent, fills the edit box, and wires the back and
 * confirm buttons. Each confirm tap replaces the loading dialog and the SetFriendMarkPresenter,
 * and the reply comes back through onSuccess or onFailure. Both callbacks dismiss the dialog and
 * drop the presenter reference. On success the new name goes back to the caller under
 * "user_name_show" with RESULT_OK.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.Im.SetFriendMarkPresenter;
import com.syvevel.im.Presenter.Im.view.SetFriendMarkView;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

public class SetFriendMarkAc extends Activity implements SetFriendMarkView {//设置好友备注

        /**
         * Holds only the request in flight. It is replaced on each confirm tap and set to null by
         * either reply callback.
         */
        protected SetFriendMarkPresenter presenter;
        protected LoadingDialog2 loadingDialog;
        private String logTag = "SetOtherNameAc";
        private ImageView backView;
        private Button confirmButton;
        private EditText nameEdit;
        private SharePreferenceUtil spUtil;

        private String friendId, userName, userNameShow;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.set_friend_mark);
            backView = (ImageView) findViewById(R.id.set_other_name_back);
            confirmButton = (Button) findViewById(R.id.set_other_name_btn);
            nameEdit = (EditText) findViewById(R.id.set_other_name_edit);
            Intent intent = getIntent();
            friendId = intent.getStringExtra("friend_id4");
            Logger.log(logTag, "friend_id5=" + friendId);
            userName = intent.getStringExtra("user_name");
            Logger.log(logTag, "user_name=" + userName);
            userNameShow = intent.getStringExtra("user_name_show");
            Logger.log(logTag, "user_name_show=" + userNameShow);
            // Falls back to the plain user name when the shown name is missing or empty:
            // user_name_show "" with user_name "abc" fills the box with "abc".
            if (!TextUtils.isEmpty(userNameShow)) {
                nameEdit.setText(userNameShow);
            }else {
                nameEdit.setText(userName);
            }
            spUtil=YjbApplication.getInstance().getSpUtil();

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network the tap only shows a toast, and no dialog or request is
                    // created.
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        // A dialog and presenter from an earlier tap may still exist if no reply
                        // has come yet, so both are torn down before their replacements are made.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (presenter != null) {
                            presenter.release();
                        }
                        loadingDialog = new LoadingDialog2(SetFriendMarkAc.this);
                        loadingDialog.setMessage(getResources().getString(R.string.data_sub));
                        // Cancelling the dialog does not touch the presenter, so a reply can still
                        // arrive after it is gone.
                        loadingDialog.setCancelable(true);
                        loadingDialog.show();
                        // The name is sent exactly as typed, with no trimming and no empty check.
                        presenter=new SetFriendMarkPresenter(SetFriendMarkAc.this,spUtil.getUserIdentifier(),
                                friendId,nameEdit.getText().toString(),spUtil.getUserId(),"Android","api/friend.php");
                        Logger.log(logTag, "friend_id5=" + friendId);
                        presenter.load();
                    } else {
                        ToastUtils2.showToast(SetFriendMarkAc.this, getResources().getString(R.string.network_excep));
                    }
                }
            });
        }

        @Override
        public void onSuccess(String registResult) {
            try {
                // The launching intent is reused as the result, so the caller gets back its own
                // extras plus the new user_name_show.
                Intent intent = getIntent();
                intent.putExtra("user_name_show", nameEdit.getText().toString());
                setResult(RESULT_OK, intent);

                ToastUtils2.showToast(this, getResources().getString(R.string.amend_success));
                // setMarkName records whether the last submit worked. It is set to true here and
                // false in onFailure.
                spUtil.setMarkName(true);
                finish();
                Logger.log(logTag, "message=" + JsonHelper.getString2(registResult, "message"));
            } catch (Exception e) {
                Logger.log(logTag, e.toString());
            } finally {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (presenter != null) {
                    presenter = null;
                }
            }


        }

        @Override
        public void onFailure(String registResult) {
            try {
                spUtil.setMarkName(false);
            // A reply of exactly "sendError" is treated as a timeout, and isEmpty keeps equals
            // from running on null. Any other text is read as JSON, and its "message" field is
            // shown.
            if (!TextUtils.isEmpty(registResult) && registResult.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.request_out_time));
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(registResult, "message"));
                Logger.log(logTag, "message=" + JsonHelper.getString2(registResult, "message"));
            }
        } catch (Exception e) {
            Logger.log(logTag, "showModifyGroupNameError Exception=" + e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (presenter != null) {
                presenter = null;
            }
        }

        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Dismissing here keeps the dialog from outliving the screen if it closes while a
            // request is pending.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (presenter != null) {
                // The reply callbacks only drop the presenter. release() is called here, when the
                // screen is destroyed, and before a new tap replaces the presenter.
                presenter.release();
                presenter = null;
            }
        }
    }
