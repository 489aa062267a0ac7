package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.GetAssureOrderDetailPresenter;
import com.syvevel.im.Presenter.callback.impl.RefuseOrderPresenter;
import com.syvevel.im.Presenter.callback.impl.TransactionPresenter;
import com.syvevel.im.Presenter.view.GetAssureOrderDetailCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * One secured transaction, opened with its "order_id" from the transaction list and from the
 * trade messages of a chat: loads it (get_assure_order_detail) and lets the user finish it (the
 * buyer confirms and pays the frozen amount to the seller after ApplyUnfreezeDialog and the pay
 * password), refuse it, or appeal against it (TransactionAppealActivity).
 */
public class TransactionDetailActivity extends Activity implements View.OnClickListener, GetAssureOrderDetailCallback {
    private SharePreferenceUtil spUtil;
    private String orderId;
    private String status = "";
    private String amount = "";
    private String buyerId = "";
    private String sellerId = "";
    private String groupId = "";
    private String groupName = "";
    private TextView statusText;
    private TextView moneyText;
    private TextView buyerText;
    private TextView sellerText;
    private TextView remarkText;
    private GetAssureOrderDetailPresenter detailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        spUtil = YjbApplication.getInstance().getSpUtil();
        orderId = getIntent().getStringExtra("order_id");
        statusText = (TextView) findViewById(R.id.tv_status);
        moneyText = (TextView) findViewById(R.id.tv_money);
        buyerText = (TextView) findViewById(R.id.tv_buyer);
        sellerText = (TextView) findViewById(R.id.tv_seller);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_refuse)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_appeal)).setOnClickListener(this);
        loadDetail();
    }

    private void loadDetail() {
        detailPresenter = new GetAssureOrderDetailPresenter(this, spUtil.getUserId(), spUtil.getToken(), orderId);
        detailPresenter.execute();
    }

    @Override
    public void onSuccess(String result) {
        String data = JsonHelper.getString2(result, "data");
        status = JsonHelper.getString2(data, "status");
        amount = JsonHelper.getString2(data, "money");
        buyerId = JsonHelper.getString2(data, "rcver_uid");
        sellerId = JsonHelper.getString2(data, "owner_uid");
        groupId = JsonHelper.getString2(data, "groupid");
        groupName = JsonHelper.getString2(data, "group_name");
        statusText.setText(statusWord(status));
        moneyText.setText(amount);
        buyerText.setText(JsonHelper.getString2(data, "rcver_nick_name"));
        sellerText.setText(JsonHelper.getString2(data, "owner_nick_name"));
        remarkText.setText(JsonHelper.getString2(data, "remark"));
        detailPresenter = null;
    }

    /** The order's state worded as the chat's order banner words it (ChattingActivity2). */
    private static String statusWord(String status) {
        switch (status) {
            case "0":
                return "订单等待确认";
            case "1":
                return "双方正在进保交易";
            case "2":
                return "担保交易已结束";
            case "3":
                return "担保交易已取消";
            case "4":
                return "卖家申请解冻";
            case "-1":
                return "订单已删除";
            default:
                return status;
        }
    }

    @Override
    public void onError(String errorMsg) {
        showMessage(errorMsg);
        detailPresenter = null;
    }

    private void showMessage(String reply) {
        String message = "sendError".equals(reply) ? "请求失败，请重试" : JsonHelper.getString2(reply, "message");
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                final ApplyUnfreezeDialog unfreezeDialog = new ApplyUnfreezeDialog(this);
                unfreezeDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unfreezeDialog.dismiss();
                        askPassword();
                    }
                });
                unfreezeDialog.show();
                break;
            case R.id.btn_refuse:
                refuse();
                break;
            case R.id.btn_appeal:
                Intent intent = new Intent(this, TransactionAppealActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("status", status);
                startActivity(intent);
                break;
        }
    }

    private void askPassword() {
        final PasswordDialog passwordDialog = new PasswordDialog(this);
        passwordDialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                passwordDialog.dismiss();
                confirm(password);
            }
        });
        passwordDialog.show();
    }

    private void confirm(String password) {
        TransactionPresenter presenter = new TransactionPresenter(spUtil.getUserId(), orderId, amount, "", password, "");
        presenter.setSuccessListener(new TransactionPresenter.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent(TransactionDetailActivity.this, TransactionSuccessActivity.class);
                intent.putExtra("group_name", groupName);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
                finish();
            }
        });
        presenter.setErrorListener(new TransactionPresenter.ErrorListener() {
            @Override
            public void onError(String result) {
                showMessage(result);
            }
        });
        presenter.start();
    }

    private void refuse() {
        RefuseOrderPresenter presenter = new RefuseOrderPresenter(orderId, "", "", buyerId, sellerId, amount);
        presenter.setSuccessListener(new RefuseOrderPresenter.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                showMessage(result);
                loadDetail();
            }
        });
        presenter.setErrorListener(new RefuseOrderPresenter.ErrorListener() {
            @Override
            public void onError(String result) {
                showMessage(result);
            }
        });
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailPresenter != null) {
            detailPresenter.release();
            detailPresenter = null;
        }
    }
}
