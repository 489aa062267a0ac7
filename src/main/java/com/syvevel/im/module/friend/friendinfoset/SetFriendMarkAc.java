/*
 * Lets the user set a remark name for one friend. The friend id, user name and current remark come
 * from the launching Intent. The edit box starts with the remark, or with the user name when the
 * remark is empty. Save checks the network, shows a dialog and sends the text through
 * SetFriendMarkPresenter. onSuccess returns the new name to the caller with RESULT_OK, while
 * onFailure shows a message and stays open. Both callbacks close the dialog and drop the
 * presenter, and onDestroy also releases a presenter that is still held.
 */
package com.syvevel.im.module.friend.friendinfoset;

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
import com.syvevel.im.Presenter.Im.view.SetFriendMarkView;
import com.syvevel.im.Presenter.Im.SetFriendMarkPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;

/**
 * Function:好友备注
 * Description: 给好友设置备注的界面
 */
public class SetFriendMarkAc extends Activity implements SetFriendMarkView{

    private String LOG_TAG = "SetOtherNameAc";

    private ImageView backImage;//返回键
    private Button saveButton;//保存键
    private EditText nameEdit;
    private SharePreferenceUtil spUtil;
    protected LoadingDialog2 loadingDialog;
    /**
     * Read from the Intent extras "friend_id4", "user_name" and "user_name_show".
     */
    private String friendId,userName,userNameShow;
    protected SetFriendMarkPresenter remarkPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_friend_mark);
        backImage = (ImageView) this.findViewById(R.id.set_other_name_back);
        saveButton = (Button) this.findViewById(R.id.set_other_name_btn);
        nameEdit = (EditText) this.findViewById(R.id.set_other_name_edit);

        Intent intent = getIntent();
        friendId=intent.getStringExtra("friend_id4");
        Logger.log(LOG_TAG, "friend_id5=" + friendId);
        userName=intent.getStringExtra("user_name");
        Logger.log(LOG_TAG, "user_name=" + userName);
        userNameShow=intent.getStringExtra("user_name_show");
        Logger.log(LOG_TAG, "user_name_show=" + userNameShow);

        // The current remark is preferred; an empty remark falls back to the plain user name.
        if (!TextUtils.isEmpty(userNameShow)) {
            nameEdit.setText(userNameShow);
        }else{
            nameEdit.setText(userName);
        }
        spUtil = YjbApplication.getInstance().getSpUtil();
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetFriendMarkAc.this.finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network no dialog or request is created, only a toast is shown.
                boolean isOpenNetWork = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
                if(isOpenNetWork) {
                    loadingDialog = new LoadingDialog2(SetFriendMarkAc.this);
                    loadingDialog.setMessage(SetFriendMarkAc.this.getResources().getString(R.string.data_sub));
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    // The remark text is sent untrimmed; the reply arrives at onSuccess or
                    // onFailure.
                    remarkPresenter = new SetFriendMarkPresenter(SetFriendMarkAc.this,spUtil.getUserIdentifier(),
                            friendId,nameEdit.getText().toString()
                            , spUtil.getUserId(), "Android", "api/friend.php");
                    Logger.log(LOG_TAG, "friend_id5==" + friendId);
                    remarkPresenter.load();
                }else{
                    ToastUtils2.showToast(SetFriendMarkAc.this, SetFriendMarkAc.this.getResources().getString(R.string.network_excep));
                }
            }
        });

    }

    @Override
    public void onSuccess(String request) {
        try {
            // The launching Intent is reused as the result, so its original extras come back with
            // an updated "user_name_show".
            Intent intent=getIntent();
            intent.putExtra("user_name_show", nameEdit.getText().toString());
            setResult(RESULT_OK, intent);
            ToastUtils2.showToast(this, getResources().getString(R.string.amend_success));
            // The mark-name preference flag is set true here and false in onFailure.
            spUtil.setMarkName(true);
            finish();
            Logger.log(LOG_TAG,"message=" + JsonHelper.getString2(request,"message"));
        } catch (Exception e) {
            Logger.log(LOG_TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (remarkPresenter != null) {
                remarkPresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String request) {
        try{
            spUtil.setMarkName(false);
            // The literal "sendError" shows the timeout message; any other reply shows its parsed
            // "message".
            if (!TextUtils.isEmpty(request) && request.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.request_out_time));
            }else {
                ToastUtils2.showToast(this, JsonHelper.getString2(request, "message"));
                Logger.log(LOG_TAG, "message=" + JsonHelper.getString2(request, "message"));
            }
        }catch (Exception e){
            Logger.log(LOG_TAG, "showModifyGroupNameError Exception=" + e.toString());
        }finally {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if(remarkPresenter!=null) {
                remarkPresenter = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (remarkPresenter != null) {
            remarkPresenter.release();
            remarkPresenter = null;
        }
    }
}
