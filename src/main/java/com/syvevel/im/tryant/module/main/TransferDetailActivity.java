/*
 * Shows the details of one transfer record whose id arrives as the "record_id" intent extra.
 * onCreate sets up a portrait, title-less window, binds the views and builds the loading dialog,
 * then calls loadDetail only when the id is non-empty. loadDetail shows the loading dialog,
 * registers a success and an error callback on a BillInfoFetcher and sends the request. The
 * success callback reads the nested "data" object and fills the views. The error callback turns
 * sentinel strings or JSON error codes into toasts. Whichever callback runs closes the loading
 * dialog in its finally block.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.BillInfoFetcher;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransferDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag for the exceptions that both fetcher callbacks catch.
     */
    private static final String TAG = "TransferDetailActivity";
    private ImageView backImg;
    private TextView stateTv;
    private TextView goldNumTv;
    private TextView descTitleTv;
    private TextView descriptionTv;
    private LinearLayout accountLayout;
    private TextView accountTv;
    private TextView createTimeTv;

    private String recordId;
    private QMUITipDialog loadingDialog;

    /**
     * Server codes matched with equals() against JSON string fields: TYPE_TRANSFER_OUT against
     * "type", the STATUS_ values against "status" and the DIRECTION_ values against "direction".
     * TYPE_TRANSFER_OUT and STATUS_SUCCESS share "2" but never clash, because each is compared
     * with a different field.
     */
    private static final String TYPE_TRANSFER_OUT="2";
    private static final String STATUS_SUCCESS="2";
    private static final String STATUS_FAILED="3";
    private static final String STATUS_PROCESSING="1";
    private static final String DIRECTION_IN="i";
    private static final String DIRECTION_OUT="o";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is only requested when it differs, so an activity that is already portrait
        // issues no extra request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_transfer_detail);

        // This is null when the caller put no extra, and the guard below handles that case.
        recordId=getIntent().getStringExtra("record_id");

        initViews();
        initDialog();

        // With no id, no request is sent and the views keep their layout defaults.
        if (recordId!=null && !recordId.isEmpty()) {
            loadDetail(recordId);
        }
    }

    private void initViews(){
        backImg=findViewById(R.id.back_img);
        stateTv=findViewById(R.id.state_tv);
        goldNumTv=findViewById(R.id.gold_num_tv);
        descTitleTv=findViewById(R.id.desc_title_tv);
        descriptionTv=findViewById(R.id.description_tv);
        accountLayout=findViewById(R.id.account_layout);
        accountTv=findViewById(R.id.account_tv);
        createTimeTv=findViewById(R.id.create_time_tv);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
    }
    /**
     * The dialog is built once here. loadDetail shows it and the fetcher callbacks close it.
     */
    private void initDialog() {
        loadingDialog=new QMUITipDialog.Builder(this)
                .setTipWord("加载中...")
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }
    /**
     * The stored token fills two of the fetcher's constructor arguments, with the record id
     * between them. The loading dialog is shown before send() so it covers the whole wait, and
     * only the callbacks close it.
     */
    private void loadDetail(String id){
        loadingDialog.show();
        BillInfoFetcher fetcher=new BillInfoFetcher(YjbApplication.getInstance().getSpUtil().getToken(),id,YjbApplication.getInstance().getSpUtil().getToken(),"Android","https://api.example/api/user.php");
        fetcher.setSuccessCallback(new BillInfoFetcher.BillInfoSuccessCallback() {
            @Override
            public void onSuccess(String obj) {
                try {
                    // Every field is read from the nested "data" object. An exception at any point
                    // skips the remaining view updates and is only logged, so views already set
                    // keep their new values.
                    String data= JsonHelper.getStringField(obj,"data");
                    // formatTime returns null when create_time is not a whole number of seconds,
                    // so the time view then gets null text.
                    String createTime=formatTime(JsonHelper.getStringField(data,"create_time"));
                    String direction=JsonHelper.getStringField(data,"direction");
                    String type=JsonHelper.getStringField(data,"type");
                    String goldAmt=JsonHelper.getStringField(data,"gold_amt");
                    String status=JsonHelper.getStringField(data,"status");
                    String descri=JsonHelper.getStringField(data,"descri");
                    String introduct=JsonHelper.getStringField(data,"introduct");

                    // The account row appears only for type "2" and is hidden for every other
                    // type. The nickname is preferred over the user name, and when both are empty
                    // accountTv keeps its previous text.
                    if (TYPE_TRANSFER_OUT.equals(type)){
                        accountLayout.setVisibility(View.VISIBLE);

                        String rcverName=JsonHelper.getStringField(data,"rcver_name");
                        JsonHelper.getStringField(data,"image");
                        String rcverNickename=JsonHelper.getStringField(data,"rcver_nick_name");
                        if (!rcverNickename.isEmpty()){
                            accountTv.setText(rcverNickename);
                        }
                        else if (!rcverName.isEmpty()){
                            accountTv.setText(rcverName);
                        }
                    }
                    else {
                        accountLayout.setVisibility(View.GONE);
                    }
                    // setCompoundDrawables draws nothing for a drawable without bounds, so each
                    // icon is given its intrinsic minimum size first.
                    Drawable successDrawable=getResources().getDrawable(R.drawable.transfer_detail_success);
                    successDrawable.setBounds(0,0,successDrawable.getMinimumWidth(),successDrawable.getMinimumHeight());
                    Drawable failDrawable=getResources().getDrawable(R.drawable.transfer_detail_fail);
                    failDrawable.setBounds(0,0,failDrawable.getMinimumWidth(),failDrawable.getMinimumHeight());

                    // A status of "2", "3" or "1" picks the label and icon. Any other value leaves
                    // stateTv as it was.
                    if (STATUS_SUCCESS.equals(status)){
                        stateTv.setText("交易成功");
                        stateTv.setCompoundDrawables(successDrawable,null,null,null);
                    }
                    else if (STATUS_FAILED.equals(status)){
                        stateTv.setText("交易失败");
                        stateTv.setCompoundDrawables(failDrawable,null,null,null);
                    }
                    else if (STATUS_PROCESSING.equals(status)){
                        stateTv.setText("处理中");
                        stateTv.setCompoundDrawables(failDrawable,null,null,null);
                    }

                    // The sign comes from direction, not from the amount. For gold_amt "50", "i"
                    // shows "+50" and "o" shows "-50". Any other direction leaves goldNumTv
                    // unchanged.
                    if (DIRECTION_IN.equals(direction)){
                        goldNumTv.setText("+"+goldAmt);
                    }
                    else if (DIRECTION_OUT.equals(direction)){
                        goldNumTv.setText("-"+goldAmt);
                    }

                    descTitleTv.setText(descri);
                    descriptionTv.setText(introduct);
                    createTimeTv.setText(createTime);
                }
                catch (Exception e){
                    Logger.log(TAG,e.toString());
                }
                finally {
                    // dismiss is called only while the dialog is showing.
                    if (loadingDialog!=null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                }
            }
        });
        fetcher.setErrorCallback(new BillInfoFetcher.BillInfoErrorCallback() {
            @Override
            public void onError(String error) {
                try {
                    // The error is either one of the sentinels "noNetwork" and "sendError" or a
                    // JSON body with a "code" field. Each code check runs on its own, and a code
                    // outside 300/400/404/600 shows no toast.
                    if ("noNetwork".equals(error)){
                        ToastUtils2.showToast(TransferDetailActivity.this,"网络出错啦！");
                    }
                    else if ("sendError".equals(error)){
                        ToastUtils2.showToast(TransferDetailActivity.this,"发送请求失败，请退出后重试！");
                    }
                    else{
                        if (com.json.JsonHelper.getString2(error,"code").equals("300"))
                            ToastUtils2.showToast(TransferDetailActivity.this,"缺少必要参数");
                        if (JsonHelper.getStringField(error,"code").equals("400"))
                            ToastUtils2.showToast(TransferDetailActivity.this,"获取详情失败");
                        if (JsonHelper.getStringField(error,"code").equals("404"))
                            ToastUtils2.showToast(TransferDetailActivity.this,"无效的请求");
                        if (JsonHelper.getStringField(error,"code").equals("600"))
                            ToastUtils2.showToast(TransferDetailActivity.this,"非法访问");
                    }
                }
                catch (Exception e){
                    Logger.log(TAG,e.toString());
                }
                finally {
                    if (loadingDialog!=null) {
                        if (loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                }
            }
        });
        fetcher.send();
    }

    /**
     * 把服务器返回的时间戳字符串转化为时间
     */
    private String formatTime(String time) {
        // timeStr stays null unless formatting succeeds, and null is what the caller receives on
        // failure.
        String timeStr=null;
        // The pattern has minute precision and formats in the device's default time zone.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            //时间戳单位为秒
            long times=Long.parseLong(time)*1000;
            // For "1500000000", the Date gets 1500000000 × 1000 = 1,500,000,000,000 ms.
            timeStr=format.format(new Date(times));
        }catch (Exception e){
            // This catches a NumberFormatException from Long.parseLong for null, empty or
            // non-numeric input, and the method then returns null.
            e.printStackTrace();
        }
        return timeStr;
    }
}
