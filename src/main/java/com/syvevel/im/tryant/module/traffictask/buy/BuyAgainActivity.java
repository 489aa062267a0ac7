/*
 * Shows an existing traffic order received as a serialized OrderDetailInfo under the "detail_info"
 * extra, and lets the user buy it again for a new number of days. onCreate fills the views from
 * that object, then attaches a watcher that recomputes the total as days times dayPrice on every
 * edit. Submit opens a pay-password dialog for the same amount. The password goes with the task id
 * and day count into a renew request; on success the activity returns RESULT_OK, shows the
 * server's "message" and finishes.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ServerConstants;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.model.trafic.buy.OrderDetailInfo;
import com.syvevel.im.tryant.request.TrafficRenewRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils;

public class BuyAgainActivity extends Activity implements View.OnClickListener {

    private ImageView backImage;
    private TextView ipSelText;
    private TextView taskPriceText;
    private EditText placeDaysEdit;
    private TextView pvMulsText, searchWayText, totalPriceText, vipOffPriceText, orderIdText;
    private GridLayout areaLayout;
    private View splitDotView;
    private Button submitButton;
    /**
     * Null when the extra is absent; the views then stay unfilled, and both submit and the watcher
     * do nothing with it.
     */
    private OrderDetailInfo detailInfo; //订单详细信息

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_traffic_buy_again);

        detailInfo = (OrderDetailInfo) getIntent().getSerializableExtra("detail_info");

        // showDetail fills the day field before initDaysWatcher attaches the watcher, so that
        // initial setText keeps the server's totalPrice instead of a recomputed value.
        initViews();
        showDetail();
        initDaysWatcher();
    }


    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_traffic);
        ipSelText = (TextView) findViewById(R.id.ip_sel_tv);
        taskPriceText = (TextView) findViewById(R.id.task_price_tv);
        placeDaysEdit = (EditText) findViewById(R.id.place_days_edt);
        pvMulsText = (TextView) findViewById(R.id.pv_muls_tv);
        areaLayout = (GridLayout) findViewById(R.id.sel_place_area_layout);
        splitDotView = findViewById(R.id.split_dot_view);
        searchWayText = (TextView) findViewById(R.id.search_way_tv);
        totalPriceText = (TextView) findViewById(R.id.total_price_tv);
        vipOffPriceText = (TextView) findViewById(R.id.vip_off_price_tv);
        orderIdText = (TextView) findViewById(R.id.order_id_tv);
        submitButton = (Button) findViewById(R.id.submit_btn);
        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_traffic:
                finish();
                break;
            case R.id.submit_btn:
                // A tap with an empty day field or no order data is ignored, which keeps
                // showPayDialog from parsing an empty string.
                if (detailInfo != null && !placeDaysEdit.getText().toString().isEmpty()) {
                    showPayDialog();
                }
                break;
        }
    }


    //输入数量监听
    private void initDaysWatcher() {
        placeDaysEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the day field blanks the total instead of computing with nothing.
                if (editable.length()==0 || detailInfo == null){//输入为空
                    totalPriceText.setText("");
                    return;
                }

                int _dayMuls=Integer.parseInt(editable.toString());
                float _pv= Float.parseFloat(detailInfo.dayPrice);

                // For example, 3 days at dayPrice "1.5" gives 4.5f, shown as "4.5"; a whole result
                // such as 20f shows as "20.0".
                float totoalGold=_dayMuls*_pv;
                totalPriceText.setText(""+totoalGold);
            }
        });
    }

    //设置控件
    private void showDetail() {

        if (detailInfo == null) {
            return;
        }

        ipSelText.setText(detailInfo.ipPerDay + " IP/天");
        taskPriceText.setText(detailInfo.taskPrice + " 金豆");
        // Moving the cursor to the end lets the user edit the prefilled day count directly.
        placeDaysEdit.setText(detailInfo.placeDays);
        placeDaysEdit.setSelection(detailInfo.placeDays.length());

        // The separator dot shows only when there are areas to list below it.
        if ((detailInfo.areaList == null) || (detailInfo.areaList.size() == 0)) {
            splitDotView.setVisibility(View.GONE);
        } else {
            splitDotView.setVisibility(View.VISIBLE);
            showAreas();
        }

        if ((detailInfo.searchWay==null)||(detailInfo.searchWay.isEmpty())){
            searchWayText.setVisibility(View.GONE);
        }else {
            searchWayText.setText(detailInfo.searchWay);
        }

        totalPriceText.setText(detailInfo.totalPrice);
        // The VIP discount is always displayed as "0".
        vipOffPriceText.setText("0");
        orderIdText.setText(detailInfo.orderId);
    }


    private void showAreas() {
        if ((detailInfo.areaList == null) || (detailInfo.areaList.size() == 0)) {
            return;
        }

        // Items are placed into explicit row and column cells, four per row, in areaList order.
        areaLayout.setColumnCount(4);//每一行4个
        // 12dp is converted to pixels for the current screen density and used as the gap below
        // each item.
        int verSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        int j = -1;
        // Rows run from 0 through size/4 inclusive, and the shared counter j stops placement at
        // the last area. With 5 areas, row 0 takes four and row 1 takes one, then j reaches 5 and
        // the loop ends. With 8 areas, row 2 also runs, but its first step hits j == 8 and adds
        // nothing.
        for (int row = 0; row <= detailInfo.areaList.size() / 4; row++) {//行
            for (int col = 0; col < 4; col++) {
                j++;
                if (j == detailInfo.areaList.size())
                    break;

                TextView _itemView = new TextView(this);
                _itemView.setBackgroundResource(R.drawable.area_sel_bg);
                _itemView.setGravity(Gravity.CENTER);
                _itemView.setText(detailInfo.areaList.get(j).regionName);
                _itemView.setTextSize(16);
                _itemView.setTextColor(Color.parseColor("#ffffff"));

                GridLayout.Spec rowSpec = GridLayout.spec(row);
                // Weight 1.0 on every column shares the grid's width evenly among the four
                // columns.
                GridLayout.Spec colSpec = GridLayout.spec(col, 1.0f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
                params.bottomMargin = verSpace;
                params.setGravity(Gravity.LEFT);

                areaLayout.addView(_itemView, params);
            }
        }
    }


    //弹出支付密码输入框
    private void showPayDialog() {
        // The amount is recomputed the same way as the watcher, so 2 days at "10" makes the dialog
        // show "20.0".
        float _newPv= Float.parseFloat(detailInfo.dayPrice);
        float _payNum = _newPv * Integer.parseInt(placeDaysEdit.getText().toString());

        PayPasswordDialog _payPsw = new PayPasswordDialog(this, Float.toString(_payNum));
        _payPsw.setListener(new PayPasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String pwd) {
                // The day count is read again when the password arrives, so it matches the field
                // at that moment.
                buyAgain(detailInfo.taskId, placeDaysEdit.getText().toString(), pwd);
            }
        });
        // Clearing these flags lets the dialog window take focus and accept keyboard input, and
        // the soft-input mode then keeps the keyboard visible for the password.
        _payPsw.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        _payPsw.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        _payPsw.show();
    }


    //提交修改
    private void buyAgain(String taskId,String editDays,String payPassword) {
        // The user id is passed twice, together with the platform name "Android".
        TrafficRenewRequest _request = new TrafficRenewRequest(YjbApplication.getInstance().getSpUtil().getUserId(), taskId, editDays, payPassword,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "https://traffic.example/api/buy_traff.php");

        _request.setSuccessListener(new TrafficRenewRequest.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The result is set before finish so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    ToastUtils.showToast(BuyAgainActivity.this, JsonHelper.getStringField(json, "message"));
                    finish();
                }catch (Exception ex){
                    Logger.log(ServerConstants.LOG_TAG,ex.toString());
                }
            }
        });

        _request.setErrorListener(new TrafficRenewRequest.ErrorListener() {
            @Override
            public void onError(String json) {
                try {
                    ToastUtils.showToast(BuyAgainActivity.this, JsonHelper.getStringField(json, "message"));
                }catch (Exception ex){
                    Logger.log(ServerConstants.LOG_TAG,ex.toString());
                }
            }
        });

        _request.sendRequest();
    }
}
