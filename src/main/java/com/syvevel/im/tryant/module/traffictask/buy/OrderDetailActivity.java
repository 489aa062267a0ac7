/*
 * Shows one traffic-task order. onCreate reads a summary OrderNumInfo from the launching intent
 * and uses its status to decide which action buttons appear. It then asks the server for the full
 * record, and loadDetail's success callback parses the reply into orderDetailInfo before handing
 * it to fillOrderData, which fills the text fields, rebuilds the keyword groups and lays out the
 * region grid. Each action leads to its own request: editing the task URL goes through toggleEdit
 * to submitUrlEdit, and cancelling goes through a confirmation dialog to cancelOrder. Buying again
 * starts BuyAgainActivity, and its OK result makes the screen reload the detail.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.TrafficDeleteRequest;
import com.syvevel.im.tryant.request.TrafficEditRequest;
import com.syvevel.im.tryant.request.TrafficInfoRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.trafic.OrderNumInfo;
import com.syvevel.im.tryant.model.trafic.buy.AreaInfo;
import com.syvevel.im.tryant.model.trafic.buy.OrderDetailInfo;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.server.ServerConstants;
import com.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：订单详情页
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
    //获取ActivityIntent的key
    public static final String ORDER_NUM_INFO_KEY = "order_num_info_obj";
    //EditText
    private EditText urlEdit; //任务网址
    //布局
    private LinearLayout keywordLayout; //关键词layout
    private LinearLayout searchLayout; //搜索方式layout
    private LinearLayout pvLayout; //同IP访问layout
    /**
     * Cleared and refilled by fillAreaGrid on every load; stays empty when the order has no
     * regions.
     */
    private GridLayout areaLayout; //定向地区layout
    //ImageView
    private ImageView backImage; //返回
    //TextView
    private TextView editTv; //编辑
    private TextView areaTv; //定向地区
    private TextView doneDaysTv; //已完成/总天数
    private TextView totalPriceTv; //总价
    private TextView offPriceTv; //优惠金额
    private TextView orderNumTv; //订单号
    private TextView payTimeTv; //支付时间
    private TextView searchMethodTv; //搜索方式
    private TextView pvAmtsTv; //同IP访问
    private TextView ipRulesTv; //IP 频次
    private TextView taskPriceTv; //IP 单价
    private TextView buyAgainTv; //再次购买
    private TextView cancelOrderTv; //取消订单
    //数据
    private OrderNumInfo orderNumInfo; //订单简略信息
    /**
     * Null until the first loadDetail reply is parsed; each reload replaces it with a new object,
     * and showCancelDialog checks it before cancelling.
     */
    private OrderDetailInfo orderDetailInfo; //订单详细信息
    //View
    private View advSplitView;
    //Flag
    private boolean editing; //编辑标识

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // setContentView comes after requestWindowFeature, because Android rejects window feature
        // requests once content has been set.
        setContentView(R.layout.activity_traffic_order_detail);
        // The caller must put a serializable OrderNumInfo under ORDER_NUM_INFO_KEY; its id is used
        // to load and edit the order, and its status is read by initViews and addKeywordViews, so
        // it is read first.
        orderNumInfo = (OrderNumInfo)getIntent().getExtras().getSerializable(ORDER_NUM_INFO_KEY);
        // The keyword groups are built here once and built again by fillOrderData after each load;
        // each build replaces the earlier set.
        initViews();
        //向服务器请求订单详情信息
        loadDetail(orderNumInfo.id);
        //显示关键词
        addKeywordViews();
    }

    /**
     * Binds every view and picks the visible actions by status: "done" shows buy-again and hides
     * edit, "undone" shows cancel and hides edit. Without an orderNumInfo the layout's own
     * visibility is kept.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_traffic);
        urlEdit = (EditText) findViewById(R.id.task_url_edt);
        editTv = (TextView) findViewById(R.id.edit_tv);
        ipRulesTv = (TextView) findViewById(R.id.ip_rules_tv);
        taskPriceTv = (TextView) findViewById(R.id.task_price_tv);
        doneDaysTv = (TextView) findViewById(R.id.done_days_tv);
        buyAgainTv = (TextView) findViewById(R.id.buy_again_tv);
        totalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        offPriceTv = (TextView) findViewById(R.id.off_price_tv);
        orderNumTv = (TextView) findViewById(R.id.order_num_tv);
        cancelOrderTv = (TextView) findViewById(R.id.cancel_order_tv);
        payTimeTv = (TextView) findViewById(R.id.pay_time_tv);
        advSplitView = (View) findViewById(R.id.adv_split_view);
        pvAmtsTv = (TextView) findViewById(R.id.pv_amts_tv);
        pvLayout = (LinearLayout) findViewById(R.id.pv_layout);
        searchMethodTv = (TextView) findViewById(R.id.search_method_tv);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        areaLayout = (GridLayout) findViewById(R.id.area_layout);
        areaTv = (TextView) findViewById(R.id.area_tv);
        keywordLayout = (LinearLayout) findViewById(R.id.keyword_linear_layout);
        //根据订单状态确定部分Tv是否显示
        if(orderNumInfo != null) {
            if (orderNumInfo.status.equals("done")){ //再次购买
                buyAgainTv.setVisibility(View.VISIBLE);
                editTv.setVisibility(View.GONE);
            }
            else if (orderNumInfo.status.equals("undone")){//取消订单
                cancelOrderTv.setVisibility(View.VISIBLE);
                editTv.setVisibility(View.GONE);
            }
            else { //取消订单和编辑
                // Any other status, for example "uncheck" or "reject", shows cancel and keeps edit
                // visible, so the URL can be changed.
                cancelOrderTv.setVisibility(View.VISIBLE);
            }
        }
        // All four controls report to onClick, which tells them apart by view id; setClickable
        // makes the image and text views take taps whatever the layout says.
        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        editTv.setClickable(true);
        editTv.setOnClickListener(this);
        buyAgainTv.setClickable(true);
        buyAgainTv.setOnClickListener(this);
        cancelOrderTv.setClickable(true);
        cancelOrderTv.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any toast still showing through ToastUtils2, so it doesn't stay on screen after
        // this page is left.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.edit_tv: //编辑
                toggleEdit();
                break;
            case R.id.back_traffic: //返回
                this.finish();
                break;
            case R.id.buy_again_tv: //再次购买
                intent = new Intent(this,BuyAgainActivity.class);
                // The detail object is passed as last parsed, or null if no reply has arrived yet.
                intent.putExtra("detail_info",orderDetailInfo);
                // Request code 25 is never checked in onActivityResult; only the result code
                // matters there.
                startActivityForResult(intent,25);
                break;
            case R.id.cancel_order_tv: //取消订单
                showCancelDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A RESULT_OK from any started activity refetches the detail by the same summary id, which
        // replaces orderDetailInfo and refills every view.
        if(resultCode == RESULT_OK){
            loadDetail(orderNumInfo.id);
        }
    }

    /**
     * A two-state switch driven by editing. The first tap unlocks urlEdit and relabels the button
     * 保存. The second tap sends the URL and locks the field again, but only if the URL is
     * non-empty; an empty URL shows a toast and leaves the field in editing mode so it can be
     * corrected.
     */
    private void toggleEdit(){
        if(editing){
            if(urlEdit.getText().toString().isEmpty()){
                ToastUtils2.showToast(this,"网址不能为空");
            }
            else{
                //提交网址修改
                editing = false;
                // The field is locked and the label reset right after the request is sent, before
                // any reply; a failed save only shows the server message, and the typed text stays
                // in the field.
                submitUrlEdit(orderNumInfo.id,urlEdit.getText().toString());
                editTv.setText("编辑");
                urlEdit.setFocusable(false);
                urlEdit.setFocusableInTouchMode(false);
            }
        }
        else{
            editing = true;
            urlEdit.setFocusable(true);
            urlEdit.setFocusableInTouchMode(true);
            urlEdit.requestFocus();
            // Puts the cursor after the last character so typing extends the current URL.
            urlEdit.setSelection(urlEdit.getText().toString().length());
            editTv.setText("保存");
        }
    }

    private void showCancelDialog(){
        final TaskPublishDialog dialog = new TaskPublishDialog(this);
        dialog.setTitleVisible(false);
        dialog.setColoredMessage("#000000",
                    "确定取消订单吗？\n" +
                    "订单取消后不能恢复！");
        dialog.setColoredSureButton("确定", "#ff783c", new TaskPublishDialog.SureCallback() {
            @Override
            public void onSure() {
                // Cancelling uses the detail record's id, so confirming before the detail has
                // loaded does nothing.
                if(orderDetailInfo != null){
                    cancelOrder(orderDetailInfo.id);
                }
            }
        });
        dialog.setColoredCancelButton("取消", "#007aff", null);
        dialog.show();
    }

    /**
     * Writes the parsed detail into the views and does nothing while orderDetailInfo is null. The
     * discount row is always written as 0 金豆, whatever the reply holds.
     */
    private void fillOrderData(){
        if(orderDetailInfo != null){
            //填充网址
            urlEdit.setText(orderDetailInfo.url);
            //填充IP频次
            ipRulesTv.setText(orderDetailInfo.ipNum + " IP/天");
            //填充任务金额
            taskPriceTv.setText(orderDetailInfo.goldOne + " 金豆");
            //填充完成天数
            String dayStr = orderDetailInfo.compNum + "/" + orderDetailInfo.dayNum + " 天";
            SpannableString doneDaysText = new SpannableString(dayStr);
            // Example: compNum "3" and dayNum "10" give "3/10 天". gapPos is 1, so only "3", the
            // completed count, is coloured orange; the span ends before the slash.
            int gapPos = dayStr.indexOf("/");
            doneDaysText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff783c")),
                    0, gapPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            doneDaysTv.setText(doneDaysText);
            //填充总价
            totalPriceTv.setText(orderDetailInfo.totalGold + " 金豆");
            //填充优惠金额
            offPriceTv.setText("0" + " 金豆");
            //填充订单号
            orderNumTv.setText(orderDetailInfo.orderId);
            //填充支付时间
            payTimeTv.setText(formatTime(orderDetailInfo.createTime));
            //填充同IP访问
            if(!orderDetailInfo.ippv.isEmpty()){
                // The IP-pv and search rows are only ever made visible here, never hidden, so a
                // reload with an empty value keeps a row that an earlier load showed.
                pvLayout.setVisibility(View.VISIBLE);
            }
            pvAmtsTv.setText(orderDetailInfo.ippv);
            //填充搜索方式
            if(!orderDetailInfo.searchVal.isEmpty()){
                searchLayout.setVisibility(View.VISIBLE);
            }
            searchMethodTv.setText(orderDetailInfo.searchVal);
            //填充关键词title
            addKeywordViews();
            //填充定向地区
            fillAreaGrid();

        }
    }


    /**
     * 功能：动态添加关键词组和需求layout
     */
    private void addKeywordViews(){
        // This always inflates exactly three keyword groups, labelled 词组1 to 词组3, and puts them
        // into keywordLayout in place of any earlier ones.
        keywordLayout.removeAllViews();
        for(int i = 0;i < 3;i++){
            View keywordView = View.inflate(this,R.layout.order_detail_keyword,null);
            final CheckBox editCb = (CheckBox) keywordView.findViewById(R.id.edit_cb);
            TextView numberTv = (TextView) keywordView.findViewById(R.id.number_tv);
            // Labels count from 1 while i starts at 0.
            numberTv.setText("词组" + (i + 1));
            final EditText taskUrlEdt = (EditText) keywordView.findViewById(R.id.task_url_edt);
            taskUrlEdt.setText("www.baidu.com" + i);
            final EditText keywordEdt = (EditText) keywordView.findViewById(R.id.keyword_edt);
            keywordEdt.setText("关键词：" + i );
            if(orderNumInfo != null){
                // Only "uncheck" and "reject" orders get an edit checkbox. Checking it relabels it
                // 保存 and unlocks both fields; unchecking relabels it 编辑 and locks them again.
                // Nothing in these groups is sent to the server.
                if(orderNumInfo.status.equals("uncheck") ||
                        orderNumInfo.status.equals("reject")){
                    editCb.setVisibility(View.VISIBLE);
                    editCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if(isChecked){
                                editCb.setText("保存");
                                taskUrlEdt.setFocusable(true);
                                taskUrlEdt.setFocusableInTouchMode(true);
                                // Only the URL field takes focus; the keyword field is merely made
                                // focusable.
                                taskUrlEdt.requestFocus();
                                taskUrlEdt.setSelection(taskUrlEdt.getText().toString().length());
                                keywordEdt.setFocusable(true);
                                keywordEdt.setFocusableInTouchMode(true);
                            }
                            else{
                                editCb.setText("编辑");
                                taskUrlEdt.setFocusable(false);
                                taskUrlEdt.setFocusableInTouchMode(false);
                                keywordEdt.setFocusable(false);
                                keywordEdt.setFocusableInTouchMode(false);
                            }
                        }
                    });
                }
                else{
                    editCb.setVisibility(View.GONE);
                }
            }
            keywordLayout.addView(keywordView);
        }
    }

    /**
     * 功能：动态填充定向地区
     */
    private void fillAreaGrid(){
        // Cleared first, so a reload doesn't stack a second copy of the regions.
        areaLayout.removeAllViews();
        // Reads orderDetailInfo without a null check; fillOrderData, its only caller, has already
        // checked it.
        if(orderDetailInfo.areaList != null && orderDetailInfo.areaList.size() != 0){
            areaTv.setVisibility(View.VISIBLE);
            //GridLayout每行4列
            areaLayout.setColumnCount(4);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // 12dp converted to pixels for this screen's density, used as each cell's bottom
            // margin.
            float px = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12.0f,
                    metrics
            );
            // i is the row and k the running index into areaList; k starts at -1 so its first
            // increment gives 0. The outer bound, size/4, allows one row more than the full rows,
            // and the labelled break ends both loops once k reaches the size, so no empty row is
            // added. With 6 regions the bound is 1: row 0 takes indexes 0-3, row 1 takes 4-5, then
            // k hits 6. With 8 regions row 2 is entered but stops at once.
            mainloop:for(int i = 0,k = -1; i <= (orderDetailInfo.areaList.size() / 4);i++){
                for(int j = 0 ;j < 4;j++){
                    k++;
                    if(k == orderDetailInfo.areaList.size()){
                        break mainloop;
                    }
                    else{
                        //行数，列数，行宽
                        TextView areaTextView = new TextView(this);
                        // Each cell is a new TextView with white, centred 16sp text (setTextSize
                        // with no unit uses sp) on the area_sel_bg drawable.
                        areaTextView.setBackgroundResource(R.drawable.area_sel_bg);
                        areaTextView.setGravity(Gravity.CENTER);
                        areaTextView.setText(orderDetailInfo.areaList.get(k).regionName);
                        areaTextView.setTextSize(16.0f);
                        areaTextView.setTextColor(Color.parseColor("#ffffff"));
                        GridLayout.Spec rowSpec = GridLayout.spec(i); //指定行
                        // A column weight of 1 splits the row width evenly among the four columns.
                        GridLayout.Spec columnSpec = GridLayout.spec(j, 1.0f);
                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                        layoutParams.bottomMargin = (int)px;
                        layoutParams.setGravity(Gravity.LEFT);
                        areaLayout.addView(areaTextView, layoutParams);
                    }
                }
            }
        }
    }



    /**
     * 功能：格式化时间
     *
     */
    private String formatTime(String stamp) {
        // Stays null if stamp isn't a number; the exception is only printed, and a TextView given
        // null shows an empty field.
        String formatTime = null;
        try {
            //将时间戳转换为时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // stamp is read as seconds and 5 is added before scaling to milliseconds: "1000"
            // becomes 1005000 ms.
            Date date = new Date((Long.parseLong(stamp)+5) * 1000);
            // The date is formatted in the device's time zone as a yyyy-MM-dd HH:mm:ss string, and
            // TimeFormatter's result on that string is returned.
            formatTime = TimeFormatter.formatRelativeTime(sdf.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTime;
    }

    /**
     * 功能：请求服务器订单详情信息
     *
     */
    private void loadDetail(String orderId){
        TrafficInfoRequest request = new TrafficInfoRequest(orderId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://traffic.example/api/buy_traff.php");
        request.setSuccessListener(new TrafficInfoRequest.SuccessCallback() {
            @Override
            public void onSuccess(String jsonStr) {
                try {
                    // The reply's data field is taken as a string and every field is read from it.
                    // If any step throws, for example on a non-numeric region id or a malformed
                    // region_val, fillOrderData is skipped and only a log entry is written. By
                    // then orderDetailInfo has already been replaced with a partly filled object.
                    String dataObject = JsonHelper.getStringField(jsonStr, "data");
                    orderDetailInfo = new OrderDetailInfo();
                    //填充数据
                    orderDetailInfo.id =  JsonHelper.getStringField(dataObject, "id");
                    orderDetailInfo.orderId =  JsonHelper.getStringField(dataObject, "order_id");
                    orderDetailInfo.url =  JsonHelper.getStringField(dataObject, "url");
                    orderDetailInfo.ipt =  JsonHelper.getStringField(dataObject, "ipt");
                    orderDetailInfo.ipNum = JsonHelper.getStringField(dataObject, "ip_num");
                    orderDetailInfo.goldOne =  JsonHelper.getStringField(dataObject, "gold_one");
                    orderDetailInfo.totalGold =  JsonHelper.getStringField(dataObject, "total_gold");
                    orderDetailInfo.dayNum = JsonHelper.getStringField(dataObject, "day_num");
                    orderDetailInfo.compNum = JsonHelper.getStringField(dataObject, "comp_num");
                    orderDetailInfo.ippv =  JsonHelper.getStringField(dataObject, "ippv");
                    orderDetailInfo.createTime =  JsonHelper.getStringField(dataObject, "create_time");
                    orderDetailInfo.status =  JsonHelper.getStringField(dataObject, "status");
                    orderDetailInfo.searchMode =  JsonHelper.getStringField(dataObject, "search_mode");
                    orderDetailInfo.renewGoldAmt = JsonHelper.getStringField(dataObject, "renew_gold_amt");
                    //search_sel object
                    String searchSelObj =  JsonHelper.getStringField(dataObject, "search_sel");
                    // search_sel is optional; when it is empty, searchSelId and searchVal are not
                    // assigned.
                    if(!searchSelObj.isEmpty()){
                        orderDetailInfo.searchSelId =  JsonHelper.getStringField(searchSelObj, "id");
                        orderDetailInfo.searchVal =  JsonHelper.getStringField(searchSelObj, "search_val");
                    }
                    //定向地区id
                    String ridStr = JsonHelper.getStringField(dataObject, "region_id");
                    if(!ridStr.isEmpty()){
                        // Example: "3,15,22" becomes {3, 15, 22}; a space or an empty item makes
                        // parseInt throw.
                        String[] ridStrs = ridStr.split(",");
                        orderDetailInfo.regionIds = new int[ridStrs.length];
                        for(int i = 0 ;i < ridStrs.length;i++){
                            orderDetailInfo.regionIds[i] = Integer.parseInt(ridStrs[i]);
                        }
                    }
                    //地区名称
                    String regionVal = JsonHelper.getStringField(dataObject, "region_val");
                    if(!regionVal.isEmpty()){
                        // region_val must be a JSON array of objects that each have region_id and
                        // region_name; their names feed fillAreaGrid. An empty string leaves
                        // areaList unassigned, so the grid gets no cells.
                        JSONArray jsonArray = new JSONArray(regionVal);
                        orderDetailInfo.areaList = new ArrayList<>();
                        for(int i = 0;i <jsonArray.length();i++){
                            JSONObject itemObject = (JSONObject) jsonArray.get(i);
                            AreaInfo areaInfo = new AreaInfo();
                            areaInfo.regionId = itemObject.getString("region_id");
                            areaInfo.regionName = itemObject.getString("region_name");
                            orderDetailInfo.areaList.add(areaInfo);
                        }
                    }
                    // Views are filled only after every field has parsed, so a reply that fails
                    // part way never reaches the views.
                    fillOrderData();
                } catch (Exception ex) {
                    //解析服务器返回字符串时发生错误
                    Logger.error(ServerConstants.LOG_TAG, ex.toString());
                }
            }
        });
        request.setErrorListener(new TrafficInfoRequest.ErrorCallback() {
            @Override
            public void onError(String jsonStr) {
                try {
                    // The server's message field is shown as a toast; if the body has no readable
                    // message, only a log entry is written.
                    String message = JsonHelper.getStringField(jsonStr, "message");
                    ToastUtils2.showToast(OrderDetailActivity.this, message);
                } catch (Exception ex) {
                    //解析服务器返回字符串时发生错误
                    Logger.error(ServerConstants.LOG_TAG, ex.toString());
                }
            }
        });
        request.send();
    }

    /**
     * 功能：取消订单请求
     */
    private void cancelOrder(String orderId){
        TrafficDeleteRequest request = new TrafficDeleteRequest(YjbApplication.getInstance().getSpUtil().getUserId(), orderId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://traffic.example/api/buy_traff.php");
        request.setSuccessListener(new TrafficDeleteRequest.SuccessCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // RESULT_OK is set before finishing so the screen that opened this one can see
                    // the order was cancelled. The success screen opens and this one closes, so
                    // going back skips the cancelled order. The reply body isn't read.
                    setResult(RESULT_OK);
                    //跳到删除成功界面
                    Intent intent = new Intent(OrderDetailActivity.this,
                            OrderCancelSuccessActivity.class);
                    startActivity(intent);
                    OrderDetailActivity.this.finish();
                } catch (Exception ex) {
                    Logger.error(ServerConstants.LOG_TAG, ex.toString());
                }
            }
        });
        request.setErrorListener(new TrafficDeleteRequest.ErrorCallback() {
            @Override
            public void onError(String jsonStr) {
                try {
                    String message = JsonHelper.getStringField(jsonStr, "message");
                    ToastUtils2.showToast(OrderDetailActivity.this, message);
                } catch (Exception ex) {
                    //解析服务器返回字符串时发生错误
                    Logger.error(ServerConstants.LOG_TAG, ex.toString());
                }
            }
        });
        request.send();
    }

    /**
     * 功能：修改订单网址请求
     */
    private void submitUrlEdit(String orderId,String url){
        TrafficEditRequest request = new TrafficEditRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                orderId,
                url,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://traffic.example/api/buy_traff.php"
        );
        request.setSuccessListener(new TrafficEditRequest.SuccessCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Only the server's message is shown; nothing is reloaded, so urlEdit keeps
                    // the text that was typed.
                    String msg = JsonHelper.getStringField(s,"message");
                    ToastUtils2.showToast(OrderDetailActivity.this,msg);
                } catch (Exception ex) {
                    //解析服务器返回字符串时发生错误
                    Logger.error(ServerConstants.LOG_TAG, ex.toString());
                }
            }
        });
        request.setErrorListener(new TrafficEditRequest.ErrorCallback() {
            @Override
            public void onError(String jsonStr) {
                try {
                    String message = JsonHelper.getStringField(jsonStr, "message");
                    ToastUtils2.showToast(OrderDetailActivity.this, message);
                } catch (Exception ex) {
                    //解析服务器返回字符串时发生错误
                    Logger.error(ServerConstants.LOG_TAG, ex.toString());
                }
            }
        });
        request.send();
    }

}
