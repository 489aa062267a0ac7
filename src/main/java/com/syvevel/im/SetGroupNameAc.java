/*
 * Renames a group. The user edits the name, ModifyGroupNamePresenter sends it to the server, and
 * after a success reply the same name is written to the local message store before the screen
 * closes. The group id and current name come from the launching intent. Each confirm tap cancels
 * any earlier presenter and shows a fresh loading dialog. Both reply callbacks close that dialog
 * and drop the presenter reference, and onDestroy cancels a presenter that is still set.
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
import com.syvevel.im.Presenter.Im.ModifyGroupNamePresenter;
import com.syvevel.im.Presenter.Im.view.ModifyGroupNameView;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

public class SetGroupNameAc extends Activity implements ModifyGroupNameView {
    protected LoadingDialog2 loadingDialog;
    protected ModifyGroupNamePresenter presenter;
    private ImageView backView;
    private Button confirmButton;
    private EditText nameEdit;
    private SharePreferenceUtil spUtil;
    private static final String logTag = "SetOtherInfoAc";
    private GroupInfo groupInfo;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including the button listeners, sits inside this try. If a step throws, the
        // exception is only logged and the steps after it do not run.
        try {
            setContentView(R.layout.set_group_name);
            backView = (ImageView) findViewById(R.id.set_group_name_back);
            confirmButton = (Button) findViewById(R.id.set_group_name_btn);
            nameEdit = (EditText) findViewById(R.id.set_group_name_edit);
            spUtil = YjbApplication.getInstance().getSpUtil();
            groupInfo = new GroupInfo();
            Intent intent = getIntent();
            groupId = intent.getStringExtra("recv_id1");
            Logger.log(logTag, "group_id=" + groupId);
            String groupName = intent.getStringExtra("group_name");
            Logger.log(logTag, "group_name=" + groupName);
            // A missing or empty group_name extra leaves the box empty rather than null.
            nameEdit.setText(!TextUtils.isEmpty(intent.getStringExtra("group_name")) ? intent.getStringExtra("group_name") : "");
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is trimmed before both the empty check and the request, so "  " is
                    // rejected and " abc " is sent as "abc".
                    if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                        ToastUtils2.showToast(SetGroupNameAc.this, getResources().getString(R.string.group_names_not_empty));
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            ToastUtils2.showToast(SetGroupNameAc.this, getResources().getString(R.string.network_con_exc));
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // A presenter left from an earlier tap is cancelled before a new one
                            // replaces it.
                            if (presenter != null) {
                                presenter.cancel();
                            }
                            loadingDialog = new LoadingDialog2(SetGroupNameAc.this);
                            loadingDialog.setMessage(getResources().getString(R.string.request_send));
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();
                            presenter = new ModifyGroupNamePresenter(SetGroupNameAc.this,spUtil.getUserIdentifier(),groupId,
                                    nameEdit.getText().toString().trim(),spUtil.getUserId(),"Android",
                                    "api/group.php");
                            presenter.modifyGroupName();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }


    @Override
    public void onModifySuccess(String result) {
        try {
            Logger.log(logTag, "message=" + JsonHelper.getString2(result, "message"));
            // The message store is a static field on the application. It is built here on first
            // use, keyed by the logged-in user's identifier.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication
                        .getInstance()
                        .getSpUtil().getUserIdentifier());
            }
            // The screen returns RESULT_OK and closes only when the local update reports true. If
            // it reports false after a success reply, the screen stays open and only the finally
            // block's dialog dismissal happens.
            if (YjbApplication.messageDao.updateGroupName(
                    groupId, nameEdit.getText().toString().trim())) {
                ToastUtils2.showToast(this, JsonHelper.getString2(result, "message"));
                Intent intent = getIntent();
                // The caller receives the trimmed name under group_name, the same key it passed
                // in.
                intent.putExtra("group_name", nameEdit.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            Logger.log(logTag, "showModifyGroupNameSuccess Exception---------->" + e.toString());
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
    public void onModifyError(String result) {
        try {
            // The literal "sendError" reply maps to the poor-network toast. Any other reply is
            // parsed as JSON, and its "message" field is shown.
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.network_poor));
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(result, "message"));
                Logger.log(logTag, "message=" + JsonHelper.getString2(result, "message"));
            }
        } catch (Exception e) {
            Logger.log(logTag, "showModifyGroupNameError Exception---------->" + e.toString());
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
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (presenter != null) {
            presenter.cancel();
            presenter = null;
        }
    }
}
