/*
 * Lists the user's loans awaiting repayment together with a balance figure. onCreate binds the
 * views and calls loadRepayList, which sends a DebitHallTask to "api/debit.php". On success the
 * listener adds the profit and money fields into the balance, turns each element of the data.list
 * array into a FinanceRecord appended to repayItems, and then attaches a MyLoanRepayAdapter over
 * that list to the RecyclerView. Errors are only logged. The reimburse text opens ReimburseAc, and
 * onDestroy cancels the pending request.
 */
package com.syvevel.im.module.finance.ui.activity.myloan.repay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.finance.task.DebitHallTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.finance.bean.FinanceRecord;
import com.syvevel.im.module.finance.ui.adapter.myloan.MyLoanRepayAdapter;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayAc extends AppCompatActivity {
    private String logTag = RepayAc.class.getSimpleName();

    private TextView repayReimburseText;
    private TextView balanceText;

    private ImageView returnButton;

    private RecyclerView recyclerView;

    private SharePreferenceUtil spUtil;

    private MyLoanRepayAdapter adapter;
    private DebitHallTask debitRequest;

    /**
     * Backing list for the adapter; it is filled only in the success callback, which appends to
     * it.
     */
    private List<FinanceRecord> repayItems = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.layout_finance_repay);

        returnButton = (ImageView) findViewById(R.id.my_loan_return);
        repayReimburseText = (TextView) findViewById(R.id.my_loan_repay_reimburse);
        balanceText = (TextView) findViewById(R.id.my_loan_repay_balance);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Must be set before loadRepayList, which reads the user identifier and user id from it.
        spUtil = YjbApplication.getInstance().getSpUtil();

        setTranslucentStatus(true);

        loadRepayList();

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        repayReimburseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RepayAc.this, ReimburseAc.class));
            }
        });
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void loadRepayList() {

        debitRequest = new DebitHallTask(spUtil.getUserIdentifier(), "1", "0", "100", spUtil.getUserId(), "Android", "api/debit.php");

        debitRequest.setSuccessListener(new DebitHallTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                Logger.log(logTag, "debitHall onSuccess=" + JsonHelper.getString2(result, "message"));

                String profit = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "profit");
                String money = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "money");
                String list = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "list");

                // Both fields are parsed as floats and added, then shown with String.valueOf; for
                // example, profit "12.5" and money "100" give "112.5". Each must parse as a float
                // for the balance to be shown.
                balanceText.setText(String.valueOf(Float.valueOf(profit) + Float.valueOf(money)));

                JSONArray repayJsonArray;
                try {
                    repayJsonArray = new JSONArray(list);
                    for (int i = 0; i < repayJsonArray.length(); i++) {
                        JSONObject loansJson = (JSONObject) repayJsonArray.get(i);
                        // Each element is turned back into a string so JsonHelper can read its
                        // fields by key.
                        String detail_id = JsonHelper.getString2(loansJson.toString(), "detail_id");
                        String fee = JsonHelper.getString2(loansJson.toString(), "fee");
                        String loanAmt = JsonHelper.getString2(loansJson.toString(), "amt");
                        String back_date = JsonHelper.getString2(loansJson.toString(), "back_date");
                        String from_who = JsonHelper.getString2(loansJson.toString(), "from_who");
                        String from_username = JsonHelper.getString2(loansJson.toString(), "from_username");

                        SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd");

                        FinanceRecord item = new FinanceRecord();
                        // text7 holds the total due, fee plus amount added as floats: fee "5" and
                        // amt "100" give "105.0".
                        item.setText7(String.valueOf(Float.valueOf(fee) + Float.valueOf(loanAmt)));
                        // back_date is in Unix seconds, so it is scaled to milliseconds before
                        // being formatted as yyyy/MM/dd.
                        item.setText4(dfs.format(Long.valueOf(back_date) * 1000l));
                        // The numbered text slots hold, in order: 1 detail id, 2 fee, 3 amount, 4
                        // repay date, 5 from_who, 6 from_username, 7 total.
                        item.setText1(detail_id);
                        item.setText2(fee);
                        item.setText3(loanAmt);
                        item.setText5(from_who);
                        item.setText6(from_username);

                        repayItems.add(item);
                    }

                    // The adapter is created only after the loop, so the list is complete when it
                    // is attached; if the array fails to parse, no adapter is attached at all.
                    adapter = new MyLoanRepayAdapter(RepayAc.this, repayItems);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.log(logTag, "onSuccess Exception=" + e.toString());
                }
            }
        });

        debitRequest.setErrorListener(new DebitHallTask.ErrorListener() {
            @Override
            public void onError(String result) {

                try {
                    Logger.log(logTag, "debitHall onError=" + JsonHelper.getString2(result, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "onError Exception=" + e.toString());
                }
            }
        });

        debitRequest.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the task if it is still held and drops the reference; any exception is logged.
        try {
            if (debitRequest != null) {
                debitRequest.cancel();
                debitRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "onDestroy Exception=" + e.toString());
        }

    }
}
