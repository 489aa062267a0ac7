/*
 * Lets the user act on one wallet address picked by the caller, which passes the address list in
 * the "data" extra and the chosen address in "selectInfo". The list is shown through
 * WalletAddrAdapter. Copy puts the selected address on the clipboard and returns result 2, the QR
 * code image returns result 3, and Done just closes the screen; copy and QR code both return the
 * address. Edit opens a rename dialog that sends a ModifyMgcAddrRequest, and on success returns
 * result 1 with the address and new label. Each result goes back on the launching Intent, and
 * exceptions from clicks and callbacks are logged and not thrown on.
 */
package com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.a.WalletAddrAdapter;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.mgc.request.AddAddrRequest;
import com.syvevel.mgc.request.AddrListRequest;
import com.syvevel.mgc.request.ModifyMgcAddrRequest;

import java.util.ArrayList;

public class MyYjbWalletAddrOperateAc extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "MyYjbWalletAddrDetails";
    private ListView listView;
    private ImageView shareView;
    private ImageView qrcodeView;
    private TextView doneButton;
    private ImageView copyButton;
    private ImageView editButton;
    private ImageView logoView;
    private int selectedIndex = -1;
    private WalletAddr selectedAddress;
    /**
     * Set to 1, 2 or 3 by the rename, copy and QR code paths, the same values they pass to
     * setResult.
     */
    private int resultCode = -1;
    /**
     * The rename dialog; both request callbacks dismiss it and set it to null.
     */
    private Dialog dialog;
    /**
     * The rename request in flight. The callbacks null it when they finish, so if onDestroy finds
     * it still set, no callback has run and the request is cancelled.
     */
    private ModifyMgcAddrRequest editRequest;
    /**
     * 刷新布局
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * 地址列表适配器
     */
    private WalletAddrAdapter adapter;
    /**
     * A non-cancelable loading dialog shown while the rename request runs; both callbacks dismiss
     * it and clear it.
     */
    private LoadingDialog2 progressDialog;
    private ArrayList<WalletAddr> addresses;
    private AddAddrRequest addrInfoTask;
    private LoadingDialog2 busyDialog;
    private AddrListRequest appConfig;

    /**
     * Must run after setContentView, because findViewById searches the content view. The four
     * clickable views all report to this Activity's onClick, which tells them apart by id.
     */
    private void initViews() {
        doneButton = (TextView) findViewById(R.id.done);
        editButton = (ImageView) findViewById(R.id.edit);
        copyButton = (ImageView) findViewById(R.id.copy);
        qrcodeView = (ImageView) findViewById(R.id.qrcode_img);
        listView = (ListView) findViewById(R.id.yjb_addr_infos);

        doneButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        qrcodeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_wallet_my_addrs_operate);
        initViews();
        // Runs after initViews because it sets the adapter on listView.
        loadAddresses();
    }

    /**
     * WalletAddr objects arrive as Parcelable extras. If reading them or building the adapter
     * throws, the error is logged and the list is left without an adapter.
     */
    private void loadAddresses() {
        try {
            getIntent().getParcelableArrayListExtra("data");
            selectedAddress = getIntent().getParcelableExtra("selectInfo");
            addresses = getIntent().getParcelableArrayListExtra("data");
            adapter = new WalletAddrAdapter(this, addresses);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            Logger.log(LOG_TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This list is the one the adapter holds, so clearing it also empties what the adapter
        // sees.
        if (addresses != null) {
            if (!addresses.isEmpty()) {
                addresses.clear();
            }
            addresses = null;
        }

        if (selectedAddress != null) {
            selectedAddress = null;
        }

        // The request is cancelled only while it is still set, meaning neither callback has
        // cleared it yet.
        if (editRequest != null) {
            editRequest.cancelRequest();
            editRequest = null;
        }
    }


    /**
     * The QR code and copy cases reuse the launching Intent, add the "address" extra and call
     * setResult before finish so the caller gets the result. If selectedAddress is null, the
     * NullPointerException is caught and logged, and the Activity stays open.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.qrcode_img:
                    Intent intent0 = getIntent();
                    intent0.putExtra("address", selectedAddress.address);
                    setResult(3, intent0);
                    performAction(3);
                    finish();
                    break;
                // Done finishes without setResult, so the caller gets the default canceled result.
                case R.id.done:
                    getIntent();
                    finish();
                    break;
                case R.id.edit:
                    performAction(1);
                    break;
                case R.id.copy:
                    Intent intent1 = getIntent();
                    intent1.putExtra("address", selectedAddress.address);
                    setResult(2, intent1);
                    performAction(2);
                    finish();
                    break;

            }
        } catch (Exception e) {
            Logger.log(LOG_TAG, e.toString());
        }
    }

    /**
     * Code 1 opens the rename dialog, 2 copies the address to the clipboard, and 3 only records
     * the result code; any other value does nothing.
     */
    private void performAction(int actionCode) {
        switch (actionCode) {
            case 1:
                try {
                    showEditDialog();
                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                }
                break;
            case 2:
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(selectedAddress.address);
                    resultCode = 2;
                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                }
                break;
            case 3:
                try {
                    resultCode = 3;
                } catch (Exception e) {
                    Logger.log(LOG_TAG, e.toString());
                }
                break;
        }
    }

    /**
     * Builds and shows the rename dialog. Needs selectedAddress to be non-null, with an address of
     * at least 17 characters for the two-line split.
     */
    private void showEditDialog() {
        View view = getLayoutInflater().inflate(R.layout.yjb_edit_addr, null);
        final EditText editText0 = (EditText) view.findViewById(R.id.modify_addr_name);
        final TextView idView = (TextView) view.findViewById(R.id.yjb_addr);
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        Button sureButton = (Button) view.findViewById(R.id.sure);
        dialog = new Dialog(this);
        String d = selectedAddress.address.substring(0,17)+"\n"+selectedAddress.address.substring(17);
        idView.setText(d);
        // The hint shows the current label, or a prompt about the 15-character limit when there is
        // none.
        if (TextUtils.isEmpty(selectedAddress.label)) {
            editText0.setHint("请输入命名（15字以内）");
        } else {
            editText0.setHint(selectedAddress.label);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        editText0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only warns with a toast on each change while the text is over 15 characters;
                // typing is not blocked, and the limit is enforced when the user confirms.
                if (!TextUtils.isEmpty(s)) {
                    if (s.toString().length() > 15) {
                        ToastUtils2.showToast(MyYjbWalletAddrOperateAc.this, "名字超过规定长度,请重新输入");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length is checked after trimming, so "  abc  " counts as 3 characters and is
                // accepted, while 16 characters are rejected and the dialog stays open.
                if (!TextUtils.isEmpty(editText0.getText().toString().trim()) && editText0.getText().toString().trim().length() > 15) {
                    ToastUtils2.showToast(MyYjbWalletAddrOperateAc.this, "命名长度超过指定长度,请重新输入");
                    return;
                }
                // With no network, only a toast is shown and the dialog stays open for another
                // try.
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    progressDialog = new LoadingDialog2(MyYjbWalletAddrOperateAc.this);
                    progressDialog.setMessage("加载中,请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Sends the address, the trimmed new label, the user's token and id, the
                    // platform "Android" and the endpoint path.
                    editRequest = new ModifyMgcAddrRequest(selectedAddress.address, editText0.getText().toString().trim(),
                            YjbApplication.getInstance().getSpUtil().getUserToken(),
                            YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/coin.php");
                    // On success the Activity returns result 1 with the address and new label. The
                    // finally block always dismisses both dialogs and clears editRequest, so
                    // onDestroy does not cancel a request that has finished.
                    editRequest.setSuccessCallback(new ModifyMgcAddrRequest.ModifyMgcAddrSuccessCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                ToastUtils2.showToast(MyYjbWalletAddrOperateAc.this, "修改成功");
                                resultCode = 1;
                                Intent temp = getIntent();
                                temp.putExtra("address", selectedAddress.address);
                                temp.putExtra("label", editText0.getText().toString().trim());
                                setResult(1, temp);
                                finish();
                            } catch (Exception e) {
                                Logger.log(LOG_TAG, e.toString());

                            } finally {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    dialog = null;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                if (editRequest != null) {
                                    editRequest = null;
                                }
                            }
                        }
                    });

                    // The code "sendError" gets a generic retry toast. Any other value is read as
                    // JSON, and its "message" field is shown; the cleanup in finally matches the
                    // success path.
                    editRequest.setErrorCallback(new ModifyMgcAddrRequest.ModifyMgcAddrErrorCallback() {
                        @Override
                        public void onError(String errorCode) {
                            try {
                                if (!TextUtils.isEmpty(errorCode) && errorCode.equals("sendError")) {
                                    ToastUtils2.showToast(MyYjbWalletAddrOperateAc.this, "发送失败,请重试");
                                } else {
                                    ToastUtils2.showToast(MyYjbWalletAddrOperateAc.this, JsonHelper.getString2(errorCode,"message"));
                                }
                            } catch (Exception e) {
                                Logger.log(LOG_TAG, e.toString());
                            } finally {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    dialog = null;
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                                if (editRequest != null) {
                                    editRequest = null;
                                }
                            }
                        }
                    });

                    // Starts the request only after both callbacks are registered, so the result
                    // reaches a handler.
                    editRequest.startRequest();

                } else {
                    ToastUtils2.showToast(MyYjbWalletAddrOperateAc.this, "网络异常，无法连接服务器");
                }
            }
        });

        // The dialog window gets a transparent background and is centered; its final size is full
        // width by wrap-content height.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getWidth();

        layoutParams.height = wm.getDefaultDisplay().getHeight() / 2;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);
        // The content view is set before show so the dialog appears with its layout in place.
        dialog.setContentView(view);
        dialog.show();
    }
}
