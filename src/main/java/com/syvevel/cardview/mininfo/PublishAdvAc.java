/*
 * Runs the screen for publishing a paid ad. It loads the user's balance, the unit prices for
 * system and custom addresses, and a list of system addresses, then lets the user pick or type an
 * address and enter a quantity, showing a live total. Data flows from fetchData in
 * initPriceWatcher into onMiniInfoSuccess, which fills the price strings and addressItems that the
 * text watcher, the two mode toggles and the address popup read. Whichever of addressEdit and
 * addressText is visible marks the current mode; checkInput, the watcher and onPayPwdChecked all
 * branch on it. Sending runs checkInput, the agreement flag, the pay password dialog and
 * CheckPayPwdPresenter, then onPayPwdChecked starts CardAddAdvPresenter, whose outcome arrives in
 * onAdvPublished or onPublishAdvFailed.
 */
package com.syvevel.cardview.mininfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.cardview.mininfo.adapter.PublishAdvAddressAdapter;
import com.syvevel.cardview.mininfo.model.AddressItem;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.CardAddAdvPresenter;
import com.syvevel.im.Presenter.Im.GetMininfoPresenter;
import com.syvevel.im.Presenter.Im.view.MininfoView;
import com.syvevel.im.Presenter.Im.view.PublishAdvView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 发布广告界面
 */
public class PublishAdvAc extends Activity implements MininfoView,PublishAdvView,CheckPayPwdView {

    private String logTag = "PublishAdvAc";

    private ImageView backView,popupArrow, agreeCheck;
    private EditText titleEdit,addressEdit,numEdit;
    private TextView addressText,moneyText,balanceText,protocolText;
    private Button wrapButton,sendButton;

    /**
     * Starts as true, so the send button works without touching the checkbox; agreeCheck's click
     * handler flips it and swaps the checkbox image to match.
     */
    private boolean agreed = true;//是否同意协议
    /**
     * Flipped only by wrapButton. The popup arrow changes the same two views but never updates
     * this flag, so the two toggles each track their own state.
     */
    private boolean customMode = true;//为true时点击切换至自定义地址
    /**
     * True means the next arrow tap switches to system-address mode and opens the address list.
     * False means it switches back to a typed custom address.
     */
    private boolean popupShown = true;

    private SharePreferenceUtil spUtil;
    private LoadingDialog2 loadingDialog;
    private PublishAdvAddressAdapter addressAdapter;
    private PopupWindow addressPopup;
    private Dialog payPwdDialog;
    /**
     * Appended to by onMiniInfoSuccess and read each time the popup opens. It stays empty until
     * the server reply has been parsed.
     */
    private List<AddressItem> addressItems = new ArrayList<>();
    private KeyboardHelper keyboard;
    private GetMininfoPresenter mininfoPresenter;
    private CardAddAdvPresenter publishPresenter;
    private CheckPayPwdPresenter payPresenter;

    /**
     * Plain password from the dialog, kept until onPayPwdChecked hashes it again for the publish
     * request.
     */
    private String payPwd;
    /**
     * Raw strings from the server reply. They stay null until onMiniInfoSuccess runs, and every
     * price calculation tests for emptiness before parsing them.
     */
    String balance,customPrice,customGold,sysPrice,sysGold,addressList;
    ListView addressListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.card_mininfo_publish_adv);
        // initViews comes first because setListeners needs the views, and initPriceWatcher needs
        // the spUtil it assigns.
        initViews();
        setListeners();
        initPriceWatcher();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.mininfo_publish_adv_back);
        titleEdit = (EditText) findViewById(R.id.mininfo_publish_adv_title);
        addressEdit = (EditText) findViewById(R.id.mininfo_publish_adv_eaddress);
        addressText = (TextView) findViewById(R.id.mininfo_publish_adv_taddress);
        popupArrow = (ImageView) findViewById(R.id.mininfo_publish_adv_popup);
        wrapButton = (Button) findViewById(R.id.mininfo_publish_adv_wrap);
        numEdit = (EditText) findViewById(R.id.mininfo_publish_adv_num);
        moneyText = (TextView) findViewById(R.id.mininfo_publish_adv_money);
        balanceText = (TextView) findViewById(R.id.mininfo_publish_adv_blance);
        agreeCheck = (ImageView) findViewById(R.id.mininfo_publish_adv_check);
        sendButton = (Button) findViewById(R.id.mininfo_publish_adv_send);
        protocolText = (TextView) findViewById(R.id.mininfo_publish_adv);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Gives system mode a non-empty address from the start, so checkInput passes there even if
        // nothing is picked from the list.
        addressText.setText("www.adv-demo.example");
    }

    //发布数量输入值变化监听，随之改变价格和超额提示
    private void initPriceWatcher(){
        // The request reports back through the MininfoView callbacks, onMiniInfoSuccess or
        // onMiniInfoError, with this activity as the view.
        mininfoPresenter = new GetMininfoPresenter(this,spUtil.getUserId(),
                spUtil.getUserIdentifier(),"Android","api/cardadv.php");
        mininfoPresenter.fetchData();
        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Custom mode is recognised by addressEdit being visible. The system-mode block
                // below repeats the same logic with sysPrice.
                if(addressEdit.getVisibility() == View.VISIBLE){//自定义模式
                    if(TextUtils.isEmpty(numEdit.getText().toString())){
                        moneyText.setText("0.00元");
                    }else if(!TextUtils.isEmpty(customPrice) && !TextUtils.isEmpty(balance)){
                        Float price = Float.valueOf(customPrice);//价格
                        Float tNum = Float.valueOf(numEdit.getText().toString());//发布数量
                        // Total is unit price times quantity, shown with two decimals: price "0.5"
                        // and quantity "30" give 15.00.
                        Float tMoney = price * tNum; //总金额

                        String money =   String.format("%.2f",tMoney);
                        moneyText.setText(money+ getResources().getString(R.string.yuan));

                        //超额提示
                        Float tbNum = Float.valueOf(s.toString().trim()); //总数量
                        Float tbMoney = price * tbNum; //总金额
                        // Warns only when the total is strictly greater than the balance. With
                        // balance "10", a total of 15 warns; a total of exactly 10 does not.
                        if(tbMoney.compareTo(Float.valueOf(balance.trim())) > 0){
                            ToastUtils2.showToast(PublishAdvAc.this, getResources().
                                    getString(R.string.excess_balance));
                        }
                    }
                }
                // System-address mode: the same calculation as above, using sysPrice and a literal
                // currency suffix.
                if(addressText.getVisibility() == View.VISIBLE){//系统地址模式
                    if(TextUtils.isEmpty(numEdit.getText().toString())){
                        moneyText.setText("0.00元");
                    }else if(!TextUtils.isEmpty(sysPrice) && !TextUtils.isEmpty(balance)){
                        Float price = Float.valueOf(sysPrice);//价格
                        Float tNum = Float.valueOf(numEdit.getText().toString());//发布数量
                        Float tMoney = price * tNum; //总金额

                        String money =   String.format("%.2f",tMoney);
                        moneyText.setText(money+ "元");

                        //超额提示
                        Float tbNum = Float.valueOf(s.toString().trim()); //总数量
                        Float tbMoney = price * tbNum; //总金额
                        if(tbMoney.compareTo(Float.valueOf(balance.trim())) > 0){
                            ToastUtils2.showToast(PublishAdvAc.this, getResources().
                                    getString(R.string.excess_balance));
                        }
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        popupArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch to system mode: hide the typed address, clear it, show the unit price for
                // system addresses and open the list of addresses to pick from.
                if(popupShown){
                    popupArrow.setImageResource(R.drawable.card_mininfo_up_pressed);
                    addressEdit.setVisibility(View.GONE);
                    addressText.setVisibility(View.VISIBLE);
                    // Clearing the typed address means onPayPwdChecked's fallback to addressEdit
                    // yields an empty string in this mode.
                    addressEdit.setText("");
                    balanceText.setText(getResources().getString(R.string.ava_balance)+balance+
                            getResources().getString(R.string.rmb_credit)+ sysPrice
                            + getResources().getString(R.string.yuan));
                    popupShown = false;
                    View popupView = LayoutInflater.from(PublishAdvAc.this).
                            inflate(R.layout.publish_adv_address_popup,null);

                    addressListView = (ListView) popupView.findViewById(R.id.publish_adv_address_listv);
                    // A new adapter is built on every open from the current addressItems, so the
                    // list is empty if the server data has not loaded yet.
                    addressAdapter = new PublishAdvAddressAdapter(PublishAdvAc.this,addressItems);
                    addressListView.setAdapter(addressAdapter);
                    addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only AddressItem rows are used. Picking one sets it as the system
                            // address, closes the popup and resets the arrow image.
                            Object object = addressListView.getItemAtPosition(position);
                            if(object instanceof AddressItem){
                                AddressItem item = (AddressItem) object;
                                addressText.setText(item.getAddress());
                                addressPopup.dismiss();
                                popupArrow.setImageResource(R.drawable.card_mininfo_down_normal);
                                Logger.log(logTag,"getItem="+item.getAddress());
                            }
                        }
                    });
                    // Focusable popup sized to its content. The background drawable set next lets
                    // touches outside the popup dismiss it.
                    addressPopup = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
                    addressPopup.setFocusable(true);
                    addressPopup.setBackgroundDrawable(new BitmapDrawable());
                    addressPopup.setOutsideTouchable(true);
                    v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // Drops the list below the arrow view, shifted by fixed pixel offsets.
                    addressPopup.showAsDropDown(v,-360,2);
                }else{
                    // Back to custom mode. addressText is cleared, so returning to system mode
                    // later through wrapButton shows an empty address, and checkInput then asks
                    // for one.
                    popupArrow.setImageResource(R.drawable.card_mininfo_down_normal);
                    addressEdit.setVisibility(View.VISIBLE);
                    addressText.setVisibility(View.GONE);
                    addressText.setText("");
                    balanceText.setText(getResources().getString(R.string.ava_balance)+balance+
                            getResources().getString(R.string.rmb_credit)+ customPrice
                            + getResources().getString(R.string.yuan));
                    popupShown = true;
                }
            }
        });
        wrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches modes without clearing either address field. The total is recomputed
                // from the new unit price, but, unlike the text watcher, no excess-balance warning
                // is checked here.
                if(customMode){//切换至自定义地址模式
                    addressText.setVisibility(View.GONE);
                    addressEdit.setVisibility(View.VISIBLE);
                    balanceText.setText(getResources().getString(R.string.ava_balance)+balance+
                            getResources().getString(R.string.rmb_credit)+ customPrice
                            + getResources().getString(R.string.yuan));
                    // If the quantity or price is empty, the previous total text is left
                    // untouched.
                    if(!TextUtils.isEmpty(numEdit.getText().toString()) && !TextUtils.isEmpty(customPrice)){
                        Float tNum = Float.valueOf(numEdit.getText().toString());//发布数量
                        Float price = Float.valueOf(customPrice);//价格
                        Float tMoney = tNum * price; //总金额

                        String money =   String.format("%.2f",tMoney);
                        moneyText.setText(money + getResources().getString(R.string.yuan));
                    }
                    customMode = false;
                }else{//切换至系统地址模式
                    addressText.setVisibility(View.VISIBLE);
                    addressEdit.setVisibility(View.GONE);
                    balanceText.setText(getResources().getString(R.string.ava_balance)+balance+
                            getResources().getString(R.string.rmb_credit)+ sysPrice
                            + getResources().getString(R.string.yuan));
                    if(!TextUtils.isEmpty(numEdit.getText().toString()) && !TextUtils.isEmpty(sysPrice)){
                        Float tNum = Float.valueOf(numEdit.getText().toString());//发布数量
                        Float price = Float.valueOf(sysPrice);//价格
                        Float tMoney = tNum * price; //总金额
                        String money =   String.format("%.2f",tMoney);
                        moneyText.setText(money + getResources().getString(R.string.yuan));
                    }
                    customMode = true;
                }

            }
        });
        agreeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the agreement flag and shows the matching checked or unchecked image.
                if(agreed){
                    agreeCheck.setImageResource(R.drawable.card_mininfo_select_normal);
                    agreed = false;
                }else{
                    agreeCheck.setImageResource(R.drawable.card_mininfo_select_pressed);
                    agreed = true;
                }
            }
        });
        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishAdvAc.this,AdvProtocolWebvAc.class);
                startActivity(intent);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of gates: required inputs first, then the agreement, and only then the pay
                // password dialog.
                if(checkInput()){
                    if(agreed){
                        showPayPwdDialog();
                    }else{
                        Toast.makeText(PublishAdvAc.this, getResources().
                                getString(R.string.agree_adv_agreement), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //检验信息填入完整
    private boolean checkInput(){
        // Only the address field of the visible mode is required. The quantity is checked for
        // emptiness only, not for range or format.
        if(addressEdit.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(addressEdit.getText().toString())){
                Toast.makeText(PublishAdvAc.this, getResources().getString(R.string.input_adv_addr), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if(addressText.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(addressText.getText().toString())){
                Toast.makeText(PublishAdvAc.this, getResources().getString(R.string.input_adv_addr), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if(TextUtils.isEmpty(numEdit.getText().toString())){
            Toast.makeText(PublishAdvAc.this, getResources().getString(R.string.input_adv_num), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a bottom-anchored, full-width dialog with a custom keyboard for entering the pay
     * password. Entering the last digit triggers the server check.
     */
    private void showPayPwdDialog(){
        View view = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        payPwdDialog = new Dialog(this);
        // The dialog is shown before its window attributes are changed. The window's layout values
        // are then overwritten and applied below.
        payPwdDialog.show();
        Window dialogWindow = payPwdDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();               //获取对话框当前的参值
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));//防止对话框里面还有背景
        dialogWindow.setGravity(Gravity.BOTTOM);

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;   //宽度
        lp.height = (int) (getWindowManager().getDefaultDisplay().getHeight()) / 2 ;      //高度
        // Overwrites the half-screen height from the previous line, so the dialog ends up sized to
        // its content.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度

        dialogWindow.setAttributes(lp);
        payPwdDialog.setContentView(view); //添加该视图
        // Attaches the custom keyboard from the dialog layout to the password field, which
        // initStyle below receives.
        keyboard = new KeyboardHelper(this, view, R.id.keyboardview, R.xml.hexkbd);
        PayPwdEditText payPwdEditText = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);  //输入密码框
        TextView forget = (TextView) view.findViewById(R.id.forget_pwd);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);

        payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, (float) 0.33, R.color.color999999,
                R.color.color999999, 20,keyboard);

        cancel.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                payPwdDialog.dismiss();
            }
        });

        //密码输入完成后验证支付密码
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            public void onTextFinish(String text) {
                // The dialog is closed and dropped before the blocking loading dialog appears.
                // Cancel and "forget" remain the only other ways out of it.
                if (payPwdDialog !=null){
                    payPwdDialog.dismiss();
                    payPwdDialog = null;
                }
                loadingDialog=new LoadingDialog2(PublishAdvAc.this);
                loadingDialog.setMessage(getResources().getString(R.string.request_send));
                // Not cancellable, so it stays until a pay-check or publish callback dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The raw password is kept for onPayPwdChecked. Only its MD5 hash is sent in the
                // check request.
                payPwd = text;
                payPresenter = new CheckPayPwdPresenter(PublishAdvAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), EncryptUtils.md5(text),
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                // The result arrives as onPayPwdChecked on success or onFailure otherwise, via
                // CheckPayPwdView.
                payPresenter.checkPayPwd();
            }
        });
        forget.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishAdvAc.this, SetPayPwdActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onPayPwdChecked(String msg) {//支付密码验证成功的回调

        try{
            // System mode sends type "1" and custom mode sends type "2". An empty title falls back
            // to a fixed default. The address is addressText unless that is empty, in which case
            // addressEdit is used.
            if(addressText.getVisibility() == View.VISIBLE){//系统地址模式
                publishPresenter = new CardAddAdvPresenter(PublishAdvAc.this,spUtil.getUserId(),
                        spUtil.getUserIdentifier(),"Android",EncryptUtils.md5(payPwd),
                        TextUtils.isEmpty(titleEdit.getText().toString())?"示例应用":titleEdit.getText().toString(),
                        "1",TextUtils.isEmpty(addressText.getText().toString())?addressEdit.getText().toString():addressText.getText().toString(),
                        "1",numEdit.getText().toString(),"api/cardadv.php");
                // The loading dialog stays up here. onAdvPublished or onPublishAdvFailed closes it
                // once the publish request finishes.
                publishPresenter.cardAddAdv();
                Logger.log(logTag,"-----------系统");

            }

            // Custom-address mode. It is tested separately, so the request depends only on which
            // address view is visible right now.
            if(addressEdit.getVisibility() == View.VISIBLE){//自定义地址模式
                publishPresenter = new CardAddAdvPresenter(PublishAdvAc.this,spUtil.getUserId(),
                        spUtil.getUserIdentifier(),"Android",EncryptUtils.md5(payPwd),
                        TextUtils.isEmpty(titleEdit.getText().toString())?"示例应用":titleEdit.getText().toString(),
                        "2",TextUtils.isEmpty(addressText.getText().toString())? addressEdit.getText().toString():addressText.getText().toString(),
                        "1", numEdit.getText().toString(),"api/cardadv.php");
                publishPresenter.cardAddAdv();
                Logger.log(logTag,"-----------自定义");
            }


        }catch (Exception e){
            // The loading dialog is closed here only when building or starting the request throws.
            // Otherwise it stays up until a publish callback runs.
            if(loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Logger.log(logTag,e.toString());
        }
    }
    @Override
    public void onFailure(String msg) {//支付密码验证失败的回调

        try {
            // A message containing "sendError" means the request itself failed. It gets a timeout
            // toast and skips JSON parsing, but the finally block still runs.
            if(!TextUtils.isEmpty(msg)&&msg.contains("sendError")){

                ToastUtils2.showToast(this,getResources().getString(R.string.request_out_time));
                return;
            }
            // Code "500" opens the screen for setting a pay password.
            if(JsonHelper.getString2(msg,"code").equals("500")){
                Intent intent = new Intent(PublishAdvAc.this, SetPayPwdActivity.class);
                startActivity(intent);
            }

            Logger.log(logTag, "showCheckPayPwdError message=" + JsonHelper.getString2(msg, "message"));
            // For codes "201", "202" and "400", the server's own message is shown to the user.
            // Other codes are only logged.
            if(JsonHelper.getString2(msg,"code").equals("201")||JsonHelper.getString2(msg,"code").equals("202")||JsonHelper.getString2(msg,"code").equals("400")){

                ToastUtils2.showToast(this, JsonHelper.getString2(msg, "message"));
            }
        } catch (Exception e){

            Logger.log(logTag,e.toString());
        }finally {

            // Runs on every path, including the early timeout return, so the blocking dialog never
            // outlives a failed check.
            if(loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog=null;
            }
            if(payPresenter!=null){
                payPresenter = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Dismisses the loading dialog only if it is still showing. The presenter references
            // are cleared both inside this block and again below, so they end up null either way.
            if(loadingDialog!=null){

                if(loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
                if(mininfoPresenter!=null){
                    mininfoPresenter = null;
                }
                if(publishPresenter!=null){
                    publishPresenter = null;
                }
            }
            if(payPresenter!=null){
                // Only the pay-check presenter gets detach before being dropped; the other two are
                // just set to null.
                payPresenter.detach();
                payPresenter = null;
            }
            if(mininfoPresenter!=null){
                mininfoPresenter = null;
            }
            if(publishPresenter!=null){
                publishPresenter = null;
            }

        }catch (Exception e){
            Logger.log(logTag,e.toString());
        }
    }

    @Override
    public void onMiniInfoSuccess(String msg) {
        try {
            Logger.log(logTag,"showGetMininfoSuccess message=" + JsonHelper.getString2(msg,"message"));

            // Expected reply shape: data holds money, diy_info and sys_info (each with price and
            // gold), and list, an array of address strings.
            String data = JsonHelper.getString2(msg,"data");
            balance = JsonHelper.getString2(data,"money");

            String diyInfo = JsonHelper.getString2(data,"diy_info");
            customPrice = JsonHelper.getString2(diyInfo,"price");
            customGold = JsonHelper.getString2(diyInfo,"gold");

            String sysInfo = JsonHelper.getString2(data,"sys_info");
            sysPrice = JsonHelper.getString2(sysInfo,"price");
            sysGold = JsonHelper.getString2(sysInfo,"gold");

            addressList = JsonHelper.getString2(data,"list");
            // Each array element becomes one AddressItem appended to addressItems. A second
            // successful reply would add duplicates, since the list is never cleared.
            JSONArray jsonArray = new JSONArray(addressList);
            for(int i=0;i<jsonArray.length();i++){
                String addr = jsonArray.getString(i);
                Logger.log(logTag,"addr="+addr);
                AddressItem addressItem = new AddressItem();
                addressItem.setAddress(addr);
                addressItems.add(addressItem);
            }

            // The balance line shows the system unit price, the same text the arrow's system
            // branch writes.
            balanceText.setText(getResources().getString(R.string.ava_balance) + balance + (getResources().getString(R.string.rmb_credit)) + sysPrice
                    + getResources().getString(R.string.yuan));
            Logger.log(logTag,"money="+balance);
            Logger.log(logTag,"diy_price="+customPrice);
            Logger.log(logTag,"diy_gold="+customGold);
            Logger.log(logTag,"sys_price="+sysPrice);
            Logger.log(logTag,"sys_gold="+ sysGold);
            Logger.log(logTag,"list="+addressList);
            // Clearing the presenter on both success and failure drops its reference once the
            // one-time fetch is done.
            if(mininfoPresenter!=null){
                mininfoPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(mininfoPresenter!=null){
                mininfoPresenter = null;
            }
        }
    }

    @Override
    public void onMiniInfoError(String message) {
        try {
            // A failed fetch is only logged. Prices stay null, so totals keep showing their
            // previous text.
            Logger.log(logTag,"showGetMininfoError message=" + JsonHelper.getString2(message, "message"));
            if(mininfoPresenter!=null){
                mininfoPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(mininfoPresenter!=null){
                mininfoPresenter = null;
            }
        }
    }

    @Override
    public void onAdvPublished(String str) {
        try{
            Toast.makeText(this,getResources().getString(R.string.purchase_success),Toast.LENGTH_SHORT).show();
            // finish only schedules closing the activity, so the cleanup lines below still run.
            finish();
            if(publishPresenter !=null){
                publishPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(publishPresenter !=null){
                publishPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onPublishAdvFailed(String str) {
        try{
            // The activity stays open after a failed publish, so the user can send again with a
            // new password check.
            Toast.makeText(this,getResources().getString(R.string.purchase_failure),Toast.LENGTH_SHORT).show();
            if(publishPresenter !=null){
                publishPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(publishPresenter !=null){
                publishPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
}
