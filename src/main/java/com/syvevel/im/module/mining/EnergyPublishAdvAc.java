/*
 * Runs a screen for buying advertisement slots priced per energy unit, paid either in money (元) or
 * in gold beans (金豆), for either a system address picked from a dropdown list or a typed custom
 * address. Which address widget is visible acts as the address mode, and isMoney/isGold hold the
 * pay type. Both feed the live price shown under the quantity field, the balance line and the
 * publish request. onCreate binds views and listeners, then fetches balances, unit prices and the
 * address list, which arrive in onMiniInfoSuccess. Publishing follows a fixed chain: input checks,
 * agreement check, pay password dialog, password check (onPayPwdChecked or onFailure), then the
 * publish request (onAdvPublished or onPublishAdvFailed). A loading dialog stays up from password
 * entry until one of those callbacks or an exception in onPayPwdChecked removes it.
 */
package com.syvevel.im.module.mining;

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

import com.syvevel.cardview.mininfo.AdvProtocolWebvAc;
import com.syvevel.cardview.mininfo.adapter.PublishAdvAddressAdapter;
import com.syvevel.cardview.mininfo.model.AddressItem;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetMininfoPresenter;
import com.syvevel.im.Presenter.Im.UserAddAdvPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.PublishAdvView;
import com.syvevel.im.Presenter.Im.view.MininfoView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.json.JsonHelper;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EnergyPublishAdvAc extends Activity implements MininfoView,PublishAdvView,CheckPayPwdView {

    /**
     * Log tag passed to Logger in every catch block and debug log of this screen.
     */
    private String tag = "EnergyPublishAdvAc";

    private SharePreferenceUtil spUtil;
    /*
     * 导航
     */
    private ImageView back;
    /*
     * 广告标题
     */
    private EditText title;
    /*
     * 广告网址输入框
     */
    private EditText addressEdit;
    /*
     * 广告网址
     */
    private TextView addressText;
    /*
     * 自定义好下拉地址选择框
     */
    private PopupWindow popup;
    /*
     * 网址选择按钮
     */
    private ImageView arrow;
    /*
     * 在自定义网址和系统网址之间转换
     */
    private Button wrap;
    /*
     * 为true时点击显示下拉框，否则隐藏
     */
    private boolean arrowClick = true;
    /**
     * Rebuilt each time the dropdown opens, always over the shared list_address.
     */
    private PublishAdvAddressAdapter adapter;
    ListView listView;
    /*
     * 金额
     */
    private TextView money;
    /*
     * 金豆
     */
    private TextView gold;
    /*
     * 1金额，2金豆
     */
    private boolean isMoney = true;
    /**
     * Starts false with isMoney true, so money is the initial pay type; either flag can be turned
     * off by tapping its own option again, leaving both false, which validateInput rejects.
     */
    private boolean isGold = false;
    /*
     * 开通数量
     */
    private EditText num;
    /*
     * 计算开通的价格
     */
    private TextView do_money;
    /*
     * 显示支付方式的名称
     */
    private TextView tag_do_gold;
    /*
     * 显示可用余额及能量单价
     */
    private TextView my_enegy;
    /*
     * 同意协议勾选框
     */
    private ImageView agree;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the checkbox.
     */
    private boolean isAgree = true;
    /*
     * 广告协议说明
     */
    private TextView adv;
    /*
     * 发布广告
     */
    private Button send;
    /*
     * 为true时点击转换按钮显示自定义网址输入框，否则显示系统网址
     */
    private boolean isSelf_define_flag = true;
    /**
     * Filled only by onMiniInfoSuccess, one AddressItem per string in the server list; it stays
     * empty until that callback runs, so an early dropdown shows no rows.
     */
    private List<AddressItem> list_address = new ArrayList<AddressItem>();
    /**
     * These six price and balance strings stay null until onMiniInfoSuccess sets them; the
     * quantity watcher checks for null before parsing, and the balance line may show "null" if a
     * handler runs earlier.
     */
    String balance_money;
    String balance_gold;
    String diy_price;
    String diy_gold;
    String sys_price;
    String sys_gold;
    String jsArray;
    private GetMininfoPresenter miniInfoPresenter;
    private LoadingDialog2 loadingDialog;
    private CheckPayPwdPresenter presenter;
    private UserAddAdvPresenter userAddAdvPresenter;
    private Dialog  dialog_setting_pay_pwd;
    private KeyboardHelper keyboardHelper;
    /**
     * Raw password from the last dialog entry, kept so onPayPwdChecked can send its MD5 hash again
     * with the publish request.
     */
    private String pay_pwd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait before the layout is set, so the layout is only inflated in
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Called before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.energy_publish_adv);
        // Order matters: initViews must fill the view fields before initViewsEvent and initData
        // attach listeners to them; initData also starts the network fetch.
        initViews();
        initViewsEvent();
        initData();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.energy_publish_adv_back);
        title = (EditText) findViewById(R.id.energy_publish_adv_title);
        addressEdit = (EditText) findViewById(R.id.energy_publish_adv_eaddress);
        addressText = (TextView) findViewById(R.id.energy_publish_adv_taddress);
        arrow = (ImageView) findViewById(R.id.energy_publish_adv_popup);
        wrap = (Button) findViewById(R.id.energy_publish_adv_wrap);
        money = (TextView) findViewById(R.id.energy_pay_type_money);
        gold = (TextView) findViewById(R.id.energy_pay_type_gold);
        num = (EditText) findViewById(R.id.energy_publish_adv_num);
        do_money = (TextView) findViewById(R.id.energy_publish_adv_gold);
        tag_do_gold = (TextView) findViewById(R.id.energy_publish_adv_buy_money);
        my_enegy = (TextView) findViewById(R.id.energy_publish_adv_blance);
        agree = (ImageView) findViewById(R.id.energy_publish_adv_check);
        send = (Button) findViewById(R.id.energy_publish_adv_send);
        adv = (TextView) findViewById(R.id.energy_publish_adv);
        spUtil = YjbApplication.getInstance().getSpUtil();
        addressText.setText("www.adv-sample.example");
    }

    private void initData() {
        // Fetch results come back through onMiniInfoSuccess or onMiniInfoError, both of which drop
        // this presenter reference.
        miniInfoPresenter =  new GetMininfoPresenter(this, spUtil.getUserId(), spUtil.getUserIdentifier(), "Android", "api/cardadv.php");
        miniInfoPresenter.fetchData();

        /**
         * 当输入框中的内容发生改变时候计算开通的价格
         */
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Picks the unit price from the pay type and from whichever address widget is
                // visible (custom uses diy_*, system uses sys_*). Example: money, custom address,
                // diy_price "0.5", quantity "12": 12 × 0.5 = 6.0, shown as "6.00元"; with
                // balance_money "5", 6.0 > 5 shows the over-balance toast. Cost equal to the
                // balance gives no toast.
                if (isMoney) {
                    tag_do_gold.setText("金额");
                    // The two visibility checks are independent ifs; normally only one widget is
                    // visible, so only one branch writes do_money.
                    if (addressEdit.getVisibility()==View.VISIBLE){
                        if (TextUtils.isEmpty(num.getText().toString()) || diy_price == null || balance_money == null){
                            do_money.setText("0.00元");
                        }else {
                            Float price = Float.valueOf(diy_price);
                            float result = Float.valueOf(num.getText().toString()) * price;
                            String str = String.format("%.2f", result);
                            do_money.setText(str + "元");
                            // Recomputes the same product from the trimmed text only for the
                            // balance comparison; the displayed figure comes from result.
                            float blance = Float.valueOf(s.toString().trim()) * price;
                            if (Float.compare(blance, Float.valueOf(balance_money.trim())) > 0) {
                                ToastUtils2.showToast(EnergyPublishAdvAc.this, "超过可用余额！");
                            }
                        }

                    }
                    if (addressText.getVisibility()==View.VISIBLE){
                        if (TextUtils.isEmpty(num.getText().toString()) || sys_price == null || balance_money == null){
                            do_money.setText("0.00元");
                        }else {
                            Float price = Float.valueOf(sys_price);
                            float result = Float.valueOf(num.getText().toString()) * price;
                            String str = String.format("%.2f", result);
                            do_money.setText(str + "元");
                            float blance = Float.valueOf(s.toString().trim()) * price;
                            if (Float.compare(blance, Float.valueOf(balance_money.trim())) > 0) {
                                ToastUtils2.showToast(EnergyPublishAdvAc.this, "超过可用余额！");
                            }
                        }

                    }

                }
                // Gold amounts are shown with the float's default text rather than two decimals:
                // quantity 3 at gold price "10" shows "30.0个", while the wrap handler formats the
                // same case as "30.00个".
                if (isGold) {
                    tag_do_gold.setText("金豆");
                    if (addressEdit.getVisibility()==View.VISIBLE){
                        if (TextUtils.isEmpty(num.getText().toString()) || diy_gold == null || balance_gold == null){
                            do_money.setText("0个");
                        }else {
                            Float price = Float.valueOf(diy_gold);
                            float result = Float.valueOf(s.toString().trim()) * price;
                            do_money.setText(result + "个");
                            float blance = Float.valueOf(s.toString().trim()) * price;
                            if (Float.compare(blance, Float.valueOf(balance_gold.trim())) > 0) {
                                ToastUtils2.showToast(EnergyPublishAdvAc.this, "超过可用金豆！");
                            }
                        }

                    }
                    if (addressText.getVisibility()==View.VISIBLE){
                        if (TextUtils.isEmpty(num.getText().toString()) || sys_gold == null || balance_gold == null){
                            do_money.setText("0个");
                        }else {
                            Float price = Float.valueOf(sys_gold);
                            float result = Float.valueOf(s.toString().trim()) * price;
                            do_money.setText(result + "个");
                            float blance = Float.valueOf(s.toString().trim()) * price;
                            if (Float.compare(blance, Float.valueOf(balance_gold.trim())) > 0) {
                                ToastUtils2.showToast(EnergyPublishAdvAc.this, "超过可用金豆！");
                            }
                        }

                    }

                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initViewsEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         *点击显示网址下拉框
         */
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true arrowClick means the dropdown is closed: switch to system-address mode,
                // wipe the custom text, show the system unit price and open the list. Otherwise
                // return to custom-address mode and wipe the system address.
                if (arrowClick){
                    arrow.setImageResource(R.drawable.card_mininfo_up_pressed);
                    addressEdit.setVisibility(View.GONE);
                    addressText.setVisibility(View.VISIBLE);
                    addressEdit.setText("");
                    if (isMoney){
                        my_enegy.setText("当前可用金额" + balance_money + "元， 1能量=" + sys_price + "元");
                    }
                    if (isGold){
                        my_enegy.setText("当前可用金豆" + balance_gold + "个， 1能量=" + sys_gold + "金豆");
                    }
                    // Stays false after a row is picked or the popup is dismissed by an outside
                    // touch, so the next arrow tap goes to the else branch and switches back to
                    // custom mode instead of reopening the list.
                    arrowClick = false;
                    // Builds a new popup and adapter on every open, so rows added to list_address
                    // since the last open appear.
                    View view = LayoutInflater.from(EnergyPublishAdvAc.this).inflate(R.layout.publish_adv_address_popup, null);
                    listView = (ListView) view.findViewById(R.id.publish_adv_address_listv);
                    adapter = new PublishAdvAddressAdapter(EnergyPublishAdvAc.this,list_address);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Copies the tapped row's address into the system-address text, closes
                            // the list and restores the down-arrow icon.
                            Object itemAtPosition = listView.getItemAtPosition(position);
                            if (itemAtPosition instanceof AddressItem) {
                                AddressItem person = (AddressItem) itemAtPosition;
                                addressText.setText(person.getAddress());
                                popup.dismiss();
                                arrow.setImageResource(R.drawable.card_mininfo_down_normal);
                            }
                        }
                    });
                    // Focusable with a background drawable and outside touch enabled, so tapping
                    // outside the popup dismisses it.
                    popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popup.setFocusable(true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setOutsideTouchable(true);
                    arrow.measure(0,0);
                    // Anchored under the tapped arrow, shifted 350 px left and 4 px down.
                    popup.showAsDropDown(v,-350,4);
                }else {
                    arrow.setImageResource(R.drawable.card_mininfo_down_normal);
                    addressEdit.setVisibility(View.VISIBLE);
                    addressText.setVisibility(View.GONE);
                    addressText.setText("");
                    if (isMoney){
                        my_enegy.setText("当前可用金额" + balance_money + "元， 1能量=" + diy_price + "元");
                    }
                    if (isGold){
                        my_enegy.setText("当前可用金豆" + balance_gold + "个， 1能量=" + diy_gold + "金豆");
                    }
                    arrowClick = true;
                }
            }
        });
        /**
         * 以下这段代码用于系统和自定义网址之间转换
         */
        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between custom and system address modes, then rebuilds the balance line
                // and the cost figure with that mode's unit price. Unlike the arrow handler, it
                // leaves both address texts as they are and recomputes the cost directly, because
                // changing visibility does not fire the quantity watcher.
                if (isSelf_define_flag){
                    addressText.setVisibility(View.GONE);
                    addressEdit.setVisibility(View.VISIBLE);
                    if (isMoney){
                        my_enegy.setText("当前可用金额" + balance_money + "元， 1能量=" + diy_price + "元");
                        // The cost is only rewritten when a quantity is entered and that mode's
                        // price has loaded; otherwise the previous figure stays.
                        if (!TextUtils.isEmpty(num.getText().toString()) && diy_price != null){
                            Float number = Float.valueOf(num.getText().toString());
                            Float price = Float.valueOf(diy_price);
                            float result = number * price;
                            String str = String.format("%.2f", result);
                            do_money.setText(str + "元");
                        }
                    }
                    if (isGold){
                        my_enegy.setText("当前可用金豆" + balance_gold + "个， 1能量=" + diy_gold + "金豆");
                        if (!TextUtils.isEmpty(num.getText().toString()) && diy_gold != null){
                            Float number = Float.valueOf(num.getText().toString());
                            Float price = Float.valueOf(diy_gold);
                            float result = number * price;
                            String str = String.format("%.2f", result);
                            do_money.setText(str + "个");
                        }
                    }
                    isSelf_define_flag=false;
                }else {
                    addressText.setVisibility(View.VISIBLE);
                    addressEdit.setVisibility(View.GONE);
                    if (isMoney) {
                        my_enegy.setText("当前可用金额" + balance_money + "元， 1能量=" + sys_price + "元");
                        if (!TextUtils.isEmpty(num.getText().toString()) && sys_price != null) {
                            Float number = Float.valueOf(num.getText().toString());
                            Float price = Float.valueOf(sys_price);
                            float result = number * price;
                            String str = String.format("%.2f", result);
                            do_money.setText(str + "元");
                        }
                    }
                    if (isGold){
                        my_enegy.setText("当前可用金豆" + balance_gold + "个， 1能量=" + sys_gold + "金豆");
                        if (!TextUtils.isEmpty(num.getText().toString()) && sys_gold != null){
                            Float number = Float.valueOf(num.getText().toString());
                            Float price = Float.valueOf(sys_gold);
                            float result = number * price;
                            String str = String.format("%.2f", result);
                            do_money.setText(str + "个");
                        }
                    }
                    isSelf_define_flag=true;
                }
            }
        });
        /**
         * 点击金额
         */
        money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected money option only deselects it. Selecting it clears
                // gold, resets quantity and cost, and swaps the two icons.
                if (isMoney){
                    isMoney=false;
                    setPayTypeIcon(money, R.drawable.buy_choose_hl_icon);
                }else {
                    isMoney =true;
                    isGold = false;
                    tag_do_gold.setText("金额");
                    // Clearing the quantity fires the watcher while isMoney is already true, which
                    // writes "0.00元"; the next line then blanks the cost, so this order leaves
                    // do_money empty.
                    num.setText(null);
                    do_money.setText(null);
                    setPayTypeIcon(gold, R.drawable.buy_choose_hl_icon);
                    setPayTypeIcon(money, R.drawable.buy_choose_click_icon);
                    if (!TextUtils.isEmpty(balance_money)){
                        // Uses the unit price that matches the visible address widget, so the
                        // balance line stays consistent with the current mode.
                        my_enegy.setText("当前可用金额" + balance_money + "元， 1能量=" + (addressEdit.getVisibility()==View.VISIBLE ? diy_price : sys_price) + "元");
                    }else {
                        my_enegy.setText(null);
                    }

                }
            }
        });
        /**
         * 点击金豆
         */
        gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the money handler: tapping the selected gold option deselects it, and
                // selecting it clears the money flag, the quantity and the cost before showing the
                // gold balance line.
                if (isGold){
                    isGold=false;
                    setPayTypeIcon(gold, R.drawable.buy_choose_hl_icon);
                }else {
                    isGold = true;
                    isMoney = false;
                    num.setText(null);
                    do_money.setText(null);
                    tag_do_gold.setText("金豆");
                    setPayTypeIcon(money, R.drawable.buy_choose_hl_icon);
                    setPayTypeIcon(gold, R.drawable.buy_choose_click_icon);
                    if (!TextUtils.isEmpty(balance_gold)){
                        my_enegy.setText("当前可用金豆" + balance_gold + "个， 1能量=" + (addressEdit.getVisibility()==View.VISIBLE ? diy_gold : sys_gold) + "金豆");
                    }else {
                        my_enegy.setText(null);
                    }
                }
            }
        });
        /**
         * 是否同意协议
         */
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the checkbox image and the flag that the send button checks before opening
                // the password dialog.
                if (isAgree){
                    agree.setImageResource(R.drawable.card_mininfo_select_normal);
                    isAgree = false;
                }else {
                    agree.setImageResource(R.drawable.card_mininfo_select_pressed);
                    isAgree = true;
                }
            }
        });
        /*
         * 广告协议说明
         */
        adv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnergyPublishAdvAc.this, AdvProtocolWebvAc.class));
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input checks run before the agreement check, so a missing field is reported even
                // when the agreement is unticked.
                if (validateInput()){
                    if (isAgree){
                        showPayPwdDialog();
                    }else {
                        Toast.makeText(EnergyPublishAdvAc.this, "请同意广告发布协议", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if a request is still pending, detaches the password-check
        // presenter and drops the other presenter references; failures here are only logged.
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
                if (miniInfoPresenter != null) {
                    miniInfoPresenter = null;
                }
                if (userAddAdvPresenter != null) {
                    userAddAdvPresenter = null;
                }
            }
            if (presenter != null) {
                presenter.detach();
                presenter = null;
            }
            if (miniInfoPresenter != null) {
                miniInfoPresenter = null;
            }
            if (userAddAdvPresenter != null) {
                userAddAdvPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /*
     * 设置选中支付方式的图标
     * @param view
     * @param resId
     */
    private void setPayTypeIcon(TextView view, int resId) {
        try {
            // Puts the drawable to the left of the text at its own size, with 15 px between icon
            // and text; the handlers use the _hl_ drawable for the unselected option and the
            // _click_ drawable for the selected one.
            view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
            view.setCompoundDrawablePadding(15);
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Checks in a fixed order and toasts only the first problem. A custom address is required only
     * while its input is visible; the system address and the title are not checked, because
     * onPayPwdChecked fills in a default title.
     */
    private boolean validateInput() {
        boolean flag = false;
        if (addressEdit.getVisibility()==View.VISIBLE&&TextUtils.isEmpty(addressEdit.getText().toString())) {
            Toast.makeText(this, "请输入广告网址", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(num.getText().toString())) {
            Toast.makeText(this, "请输入广告数量", Toast.LENGTH_SHORT).show();
        } else if (!isMoney && !isGold) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
        }  else {
            flag = true;
        }
        return flag;
    }
    /**
     * Builds a new bottom-aligned, full-width password dialog on every send tap. The dialog is
     * shown before its window attributes and content are set, and keyboardHelper binds the
     * layout's keyboard view to the PayPwdEditText.
     */
    private void showPayPwdDialog() {
        View dialog_setting_pay_pwd_view = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        dialog_setting_pay_pwd = new Dialog(this);
        dialog_setting_pay_pwd.show();
        Window dialog_window = dialog_setting_pay_pwd.getWindow();
        WindowManager.LayoutParams params_accredit_money = dialog_window.getAttributes();
        dialog_window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_window.setGravity(Gravity.BOTTOM);
        params_accredit_money.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight() / 2;
        params_accredit_money.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog_window.setAttributes(params_accredit_money);
        dialog_setting_pay_pwd.setContentView(dialog_setting_pay_pwd_view);
        keyboardHelper = new KeyboardHelper(this, dialog_setting_pay_pwd_view, R.id.keyboardview, R.xml.hexkbd);
        PayPwdEditText tv_pwd = (PayPwdEditText) dialog_setting_pay_pwd_view.findViewById(R.id.ppe_pwd);
        TextView tv_forget_pwd = (TextView) dialog_setting_pay_pwd_view.findViewById(R.id.forget_pwd);
        ImageView iv_cancel = (ImageView) dialog_setting_pay_pwd_view.findViewById(R.id.cancel);
        tv_pwd.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20, keyboardHelper);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_setting_pay_pwd.dismiss();
            }
        });
        // Runs once the password field reports it is complete: closes the dialog, blocks the
        // screen with a non-cancelable loading dialog and sends the MD5 of the entry for checking.
        // The result arrives in onPayPwdChecked or onFailure.
        tv_pwd.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                //发送请求
                if (dialog_setting_pay_pwd != null) {
                    dialog_setting_pay_pwd.dismiss();
                    dialog_setting_pay_pwd = null;
                }
                loadingDialog = new LoadingDialog2(EnergyPublishAdvAc.this);
                loadingDialog.setMessage("请求发送中,请稍后...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Kept so the publish request in onPayPwdChecked can hash and send the same
                // password again.
                pay_pwd = str;
                presenter = new CheckPayPwdPresenter(EnergyPublishAdvAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), EncryptUtils.md5(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                presenter.checkPayPwd();
            }
        });
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EnergyPublishAdvAc.this, SetPayPwdActivity.class));
            }
        });
    }
    /*
     * 验证支付密码成功回调方法
     * @param message
     */
    @Override
    public void onPayPwdChecked(String message) {
        try {
            // In system mode the address falls back to the custom input's text if no list entry
            // was chosen; the arrow handler wipes that input when entering system mode.
            if (addressText.getVisibility()==View.VISIBLE){
                userAddAdvPresenter = new UserAddAdvPresenter(EnergyPublishAdvAc.this,spUtil.getUserId(),spUtil.getUserIdentifier(),"Android",EncryptUtils.md5(pay_pwd)
                        ,!TextUtils.isEmpty(title.getText().toString()) ? title.getText().toString() : "云帆","1",!TextUtils.isEmpty(addressText.getText().toString()) ? addressText.getText().toString() : addressEdit.getText().toString()
                        , isMoney?"1":(isGold?"2":"1"),num.getText().toString(),"api/cardadv.php");
                userAddAdvPresenter.addAdv();
                Logger.log(tag,"-----------系统");
            }
            if (addressEdit.getVisibility()==View.VISIBLE){
                userAddAdvPresenter = new UserAddAdvPresenter(EnergyPublishAdvAc.this,spUtil.getUserId(),spUtil.getUserIdentifier(),"Android",EncryptUtils.md5(pay_pwd)
                        ,!TextUtils.isEmpty(title.getText().toString()) ? title.getText().toString() : "云帆","2",addressEdit.getText().toString()
                        ,isMoney?"1":(isGold?"2":"1"),num.getText().toString(),"api/cardadv.php");
                userAddAdvPresenter.addAdv();
                Logger.log(tag,"-----------自定义");
            }
        }catch (Exception e){
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Logger.log(tag, e.toString());
        }
    }
    /*
   * 验证支付密码失败回调方法
   * @param message
   */
    @Override
    public void onFailure(String message) {

        try {
            if (!TextUtils.isEmpty(message)&&message.contains("sendError")){
                ToastUtils2.showToast(this, "网络请求超时，请重试");
            }else {
                if (JsonHelper.getString2(message, "code").equals("500")) {
                    startActivity(new Intent(EnergyPublishAdvAc.this, SetPayPwdActivity.class));
                }
                Logger.log(tag, "showCheckPayPwdError message=" + JsonHelper.getString2(message, "message"));
                if (JsonHelper.getString2(message, "code").equals("201") || JsonHelper.getString2(message, "code").equals("202")
                        || JsonHelper.getString2(message, "code").equals("400")) {
                    ToastUtils2.showToast(this, JsonHelper.getString2(message, "message"));
                }
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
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
    public void onMiniInfoSuccess(String message) {
        try {
            Logger.log(tag, "showGetMininfoSuccess message=" + JsonHelper.getString2(message, "message"));
            String info = JsonHelper.getString2(message, "data");
            balance_money = JsonHelper.getString2(info, "money");
            balance_gold = JsonHelper.getString2(info, "gold");
            String diy_info = JsonHelper.getString2(info, "diy_info");
            diy_price = JsonHelper.getString2(diy_info, "price");
            diy_gold = JsonHelper.getString2(diy_info, "gold");
            String sys_info = JsonHelper.getString2(info, "sys_info");
            sys_price = JsonHelper.getString2(sys_info, "price");
            sys_gold = JsonHelper.getString2(sys_info, "gold");
            jsArray = JsonHelper.getString2(info, "list");
            JSONArray jsonArray = new JSONArray(jsArray);
            for (int i=0;i<jsonArray.length();i++){
                String json = jsonArray.getString(i);
                Logger.log(tag,"addr="+json);
                AddressItem address = new AddressItem();
                address.setAddress(json);
                list_address.add(address);
            }
            // Shows the system unit price whatever address mode is visible; the mode handlers
            // switch to the matching price on their next tap.
            if (isMoney){
                my_enegy.setText("当前可用金额" + balance_money + "元， 1能量=" + sys_price + "元");
            }
            if (isGold){
                my_enegy.setText("当前可用金豆" + balance_gold + "个， 1能量=" + sys_gold + "金豆");
            }
            Logger.log(tag, "money=" + balance_money);
            Logger.log(tag, "diy_price=" + diy_price);
            Logger.log(tag, "diy_gold=" + diy_gold);
            Logger.log(tag, "sys_price=" + sys_price);
            Logger.log(tag, "sys_gold=" + sys_gold);
            Logger.log(tag, "list=" + jsArray);
            // The presenter reference is dropped on both success and failure, so the fetch runs
            // once per screen creation.
            if (miniInfoPresenter != null) {
                miniInfoPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (miniInfoPresenter != null) {
                miniInfoPresenter = null;
            }
        }
    }

    @Override
    public void onMiniInfoError(String message) {
        try {
            Logger.log(tag, "showGetMininfoError message=" + JsonHelper.getString2(message, "message"));
            if (miniInfoPresenter != null) {
                miniInfoPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (miniInfoPresenter != null) {
                miniInfoPresenter = null;
            }
        }
    }
    /*
     * 开通广告成功后回调
     * @param msg
     */
    @Override
    public void onAdvPublished(String msg) {
        // Shows the success toast and closes the screen. finish() does not stop this method, so
        // the cleanup below still runs and closes the loading dialog.
        try {
            Toast.makeText(EnergyPublishAdvAc.this, "购买成功", Toast.LENGTH_SHORT).show();
            finish();
            if (userAddAdvPresenter != null) {
                userAddAdvPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if (userAddAdvPresenter != null) {
                userAddAdvPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
    /*
     * 开通广告失败后回调
     * @param msg
     */
    @Override
    public void onPublishAdvFailed(String msg) {
        // Keeps the screen open after the failure toast and closes the loading dialog, so the user
        // can change input and send again.
        try {
            Toast.makeText(EnergyPublishAdvAc.this, "购买失败", Toast.LENGTH_SHORT).show();
            if (userAddAdvPresenter != null) {
                userAddAdvPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if (userAddAdvPresenter != null) {
                userAddAdvPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }
}
