/*
 * Shows a popup with create-group, add-contact and scan-QR actions, and routes scanned QR text to
 * the screen it describes. show() inflates the layout, binds one listener to the three buttons and
 * displays the PayPasswordDialog, and each click closes it before acting. Scanning launches
 * QRScanActivity and registers a listener that URL-decodes the result and dispatches on its JSON
 * "type" field to a user, group, coin-address, payment-request or transfer handler; any other text
 * opens as a web page. User lookups report back through the UserInfoCallback given to the
 * constructor, and group searches go through the GroupCreateCallback2.
 */
package com.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.group.GroupBuildActivity4New;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendContantAc;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.mining.extractmonero.CoinAddrCopyAc;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.module.wallet.digitalwallet.TransferAccountActivity2;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.qr.QRScanActivity;
import com.syvevel.im.utils.NetworkUtils;
import com.json.JsonHelper;
import com.log.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ScanPopup {

    private static final String TAG = ScanPopup.class.getSimpleName();

    private Context context;
    private UserInfoCallback imPresenter;
    // Held here because UserInfoPresenter keeps its view only weakly.
    private UserInfoCallback userInfoCallback;
    private GroupCreateCallback2 groupPresenter;
    private int layoutId;
    private PayPasswordDialog popupWindow;
    private View anchorView;
    private int xOffset;
    private int yOffset;

    private SharePreferenceUtil spUtil;

    /**
     * Only stores its arguments; nothing is inflated or shown until show() is called.
     */
    public ScanPopup(Context context, UserInfoCallback callback, GroupCreateCallback2 groupCreateCallback2, int layoutId, View anchorView, int xOffset, int yOffset) {
        this.context = context;
        spUtil = YjbApplication.getInstance().getSpUtil();

        this.imPresenter = callback;
        this.groupPresenter = groupCreateCallback2;
        this.layoutId = layoutId;
        this.anchorView = anchorView;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public void show() {
        View view;

        view = LayoutInflater.from(this.context).inflate(this.layoutId, null);
        this.bindClickListeners(view);
        // As in the click path, popupWindow is null until this assignment, which is why onClick
        // checks it before dismissing.
        this.popupWindow = new PayPasswordDialog.BinderPoolStub(this.context).setView(view).create().showAt(this.anchorView, this.xOffset, this.yOffset);
    }

    private void bindClickListeners(View view) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismissPopup();
                }

                switch (v.getId()) {
                    case R.id.popup_create_group:
                        context.startActivity(new Intent(context, GroupBuildActivity4New.class));
                        break;
                    case R.id.popup_add_contacts:
                        context.startActivity(new Intent(context, AddFriendContantAc.class));
                        break;
                    case R.id.popup_scan_qr:
                        // The popup is already dismissed at this point, so the scanner opens with
                        // no popup left behind it.
                        startScan();
                        break;
                    default:
                        break;
                }
            }
        };
        view.findViewById(R.id.popup_create_group).setOnClickListener(onClickListener);
        view.findViewById(R.id.popup_add_contacts).setOnClickListener(onClickListener);
        view.findViewById(R.id.popup_scan_qr).setOnClickListener(onClickListener);
    }


    private void startScan() {
        Intent intent = new Intent();
        intent.setClass(context, QRScanActivity.class);
        context.startActivity(intent);
        // The listener is handed to a static setter on QRScanActivity right after the launch;
        // because startActivity returns before the new activity runs, it is in place before any
        // scan result can be delivered.
        QRScanActivity.setScanListener(new QRScanActivity.ScanResultListener() {
            @Override
            public void onScanResult(String result) {
                Logger.log(TAG, "扫描结果回调11" + result);
                String rs = null;
                try {
                    // A decoding failure falls back to the raw scanned text, which is then routed
                    // like any other scan.
                    rs = URLDecoder.decode(result, "utf-8");
                    Logger.log(TAG, "扫描结果回调rs=" + rs);
                } catch (Exception e) {
                    rs = result;
                }
                // An empty result, decoded or raw, ends the handling without opening any screen.
                if (TextUtils.isEmpty(rs)) {
                    return;
                } else {
                    //钢镚自定义格式判断
                    String type = JsonHelper.getString2(rs, "type");
                    // Example: a scanned text {"type":"3","address":"abc"} decodes unchanged,
                    // matches "3" and opens CoinAddrCopyAc with addr "abc".
                    switch (type) {
                        case "1":
                            userQr(rs);
                            break;
                        case "2":
                            groupQr(rs);
                            break;
                        case "3":
                            coinQr(rs);
                            break;
                        case "4":
                            receiveMoney(rs);
                            break;
                        case "5":
                            //转帐到其他币
                            String coin_address = JsonHelper.getString2(rs, "coin_address");
                            String coin_name = JsonHelper.getString2(rs, "coin_name");
                            Intent intent_coin1 = new Intent(context, TransferAccountActivity2.class);
                            intent_coin1.putExtra("coin_address", coin_address);
                            intent_coin1.putExtra("coin_name", coin_name);
                            context.startActivity(intent_coin1);

                            break;
                        default:
                            Intent intent_none = new Intent(context, ShareWebviewAc4Scan.class);
                            // The web view gets the raw scanned text, not the decoded rs used for
                            // the type lookup.
                            intent_none.putExtra("url", result);
                            context.startActivity(intent_none);
                            break;
                    }
                }
            }

            //收款帐号
            private void receiveMoney(String result) {
                String user_name = JsonHelper.getString2(result, "user_name");
                String recv_id = JsonHelper.getString2(result, "recv_id");
                String money = null;
                // money is set only when the field is non-empty, and the extra is added only then,
                // so a request without an amount reaches ReceiveMoneyAc with no money extra at
                // all.
                if (!TextUtils.isEmpty(JsonHelper.getString2(result, "money"))) {
                    money = JsonHelper.getString2(result, "money");
                }
                Intent intent = new Intent(context, ReceiveMoneyAc.class);
                intent.putExtra("user_name", user_name);
                intent.putExtra("recv_id", recv_id);
                if (!TextUtils.isEmpty(money)) {
                    intent.putExtra("money", money);
                }
                context.startActivity(intent);
            }

            private void coinQr(String result) {
                // The value of the "address" field goes to CoinAddrCopyAc under the key addr.
                String addr = JsonHelper.getString2(result, "address");
                Intent intent = new Intent(context, CoinAddrCopyAc.class);
                intent.putExtra("addr", addr);
                context.startActivity(intent);
            }

            private void groupQr(String result) {
                List<String> list = new ArrayList<>();
                list.add(spUtil.getUserIdentifier());
                String group_id = JsonHelper.getString2(result, "group_id");
                List<String> friend_ids = new ArrayList<>();
                try {
                    // A missing or malformed friend_ids array is caught and printed here and does
                    // not stop the group search below.
                    JSONArray array = new JSONArray(JsonHelper.getString2(result, "friend_ids"));
                    for (int i = 0; i < array.length(); i++) {
                        friend_ids.add(array.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The search runs with the signed-in user's identifier and id plus the scanned
                // group_id, and it is handed groupPresenter, the GroupCreateCallback2 passed to
                // the constructor, as its callback.
                new SearchGroupPresenter(groupPresenter,
                        YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                        group_id,
                        YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "api/group.php").search();
            }

            private void userQr(String result) {
                String user_id = JsonHelper.getString2(result, "user_id");
                // The "message" field of the scanned text is read as the group id for the user
                // lookup.
                String group_id = JsonHelper.getString2(result, "message");
                // Without a network the scan is dropped silently: no loading dialog, no request
                // and no callback to imPresenter.
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    final LoadingDialog2 loadingDialog2 = new LoadingDialog2(context);
                    loadingDialog2.setMessage(context.getResources().getString(R.string.data_loading));
                    // Cancelable so the user can back out while the user info loads; the result
                    // closes it and is then delivered to imPresenter.
                    loadingDialog2.setCancelable(true);
                    loadingDialog2.show();
                    // Each user scan replaces this field with a new wrapper that first closes its
                    // own loading dialog and then passes the success or failure to imPresenter
                    // unchanged.
                    userInfoCallback = new UserInfoCallback() {
                        @Override
                        public void onUserInfoLoaded(UserInfo userInfo) {
                            loadingDialog2.dismiss();
                            imPresenter.onUserInfoLoaded(userInfo);
                        }

                        @Override
                        public void onUserInfoFailed(String error_steam) {
                            loadingDialog2.dismiss();
                            imPresenter.onUserInfoFailed(error_steam);
                        }
                    };
                    // The arguments are the wrapper, the group id taken from "message", the
                    // scanned user_id, the fixed "1", the signed-in user's id, and the platform
                    // and endpoint strings.
                    new UserInfoPresenter(userInfoCallback, group_id, user_id, "1",
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            "Android", "api/user.php").loadUserInfo();
                }
            }

        });
    }


}
