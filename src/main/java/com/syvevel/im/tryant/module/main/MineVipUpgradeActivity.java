/*
 * Runs the VIP upgrade screen. On creation it requests the user's grade, name, avatar, prompt text
 * and recharge types, fills the header and list from the JSON reply, and preselects the first
 * type. Tapping a row restyles the previous row, highlights the new one, and stores that type's id
 * in userInfo.sort and its price in selectedGold. Submit opens a pay-password dialog whose input
 * drives requestVipRecharge with userInfo.sort, and a "302" reply re-shows the same dialog for a
 * retry. The submit button is disabled while a purchase request runs and re-enabled in both of its
 * callbacks.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.main.VipTypeAdapter;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.customview.popup.WrongPasswordDialog;
import com.syvevel.im.tryant.model.home.HomeLink;
import com.syvevel.im.tryant.model.home.HomeMenu;
import com.syvevel.im.tryant.request.RechargeTypeRequest;
import com.syvevel.im.tryant.request.VipRechargeRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.log.Logger;

/**
 * 功能描述：VIP等级
 */
public class MineVipUpgradeActivity extends Activity implements View.OnClickListener {
    private final static String TAG = MineVipUpgradeActivity.class.getSimpleName();
    private ImageView backView;
    private ImageView userImage;
    private TextView userNameView;
    private TextView tipView;
    private TextView advanceView;
    private ListView typeListView;
    private TextView payGoldView;
    private Button submitButton;
    /**
     * Set only by the timeout branches of the two error callbacks, so onPause can cancel it.
     */
    private Toast toast;
    /**
     * Created on each successful load and used as a holder: id is the grade, name the username,
     * icon the avatar URL, url the prompt text, and sort the type id that submit will pay for.
     */
    private HomeMenu userInfo;
    /**
     * Recharge types from the reply; each id comes from "type_id" and each url from "value", the
     * price text.
     */
    private ArrayList<HomeLink> items;
    private VipTypeAdapter adapter;
    /**
     * List position of the tapped row; -1 means nothing has been tapped yet, while the first item
     * still stands as the preselected choice.
     */
    private int selectedPosition;
    /**
     * Price text of the chosen type; submit does nothing while it is null or empty, which lasts
     * until the list has loaded.
     */
    private String selectedGold;
    /**
     * Kept in a field so the wrong-password retry can show the same dialog again with a fresh
     * listener.
     */
    private PayPasswordDialog payDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait unless portrait is already the requested orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 4.4 全透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_mine_upvip);
        initViews();
        initTypeListListeners();
        // Set before loading so that the first tap is handled as leaving the preselected first
        // row.
        this.selectedPosition = -1;
        // Asynchronous: the list, the price and selectedGold stay empty until the success callback
        // runs.
        requestRechargeTypes();
    }

    /**
     * Binds the views of activity_mine_upvip and routes back, advance-text and submit taps to
     * onClick.
     */
    private void initViews() {
        backView = (ImageView) this.findViewById(R.id.back_mine);
        userImage = (ImageView) this.findViewById(R.id.uimg);
        userNameView = (TextView) this.findViewById(R.id.uname_tv);
        tipView = (TextView) this.findViewById(R.id.tip_tv);
        advanceView = (TextView) this.findViewById(R.id.vip_advand_tv);
        typeListView = (ListView) this.findViewById(R.id.vip_type_lv);
        payGoldView = (TextView) this.findViewById(R.id.pay_gold_tv);
        submitButton = (Button) this.findViewById(R.id.submit_btn);

        backView.setClickable(true);
        backView.setOnClickListener(this);
        advanceView.setClickable(true);
        advanceView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消Toast显示
        if (toast != null) {
            toast.cancel();
            ToastUtils2.cancelToast();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_mine:
                finish();
                break;
            case R.id.vip_advand_tv:
                // Opens the VIP advance screen on top of this one, without waiting for a result.
                Intent intent = new Intent(this, MineVipAdavanceActivity.class);
                startActivity(intent);
                break;
            case R.id.submit_btn:
                if (selectedGold != null && !selectedGold.isEmpty()) {
                    payDialog = new PayPasswordDialog(this, selectedGold);
                    payDialog.setListener(new PayPasswordDialog.PasswordInputListener() {

                        @Override
                        public void onPasswordInput(String pass) {
                            // userInfo.sort holds the type id of the last tapped row, or of the
                            // first item if no row was tapped.
                            requestVipRecharge(userInfo.sort, pass);
                            // Stays unclickable until a callback's finally block re-enables it, so
                            // taps cannot start a second purchase meanwhile.
                            submitButton.setClickable(false);
                        }
                    });
                    // Clearing these flags lets the dialog window take focus and the soft
                    // keyboard, and the next call asks for the keyboard to be shown as soon as it
                    // opens.
                    payDialog.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    payDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    payDialog.show();
                }
                break;
        }
    }

    private void initTypeListListeners() {

        // This listener fires only for focus-based selection, not taps, and it tints just the
        // newly selected row.
        typeListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundColor(Color.parseColor("#f4f4f4"));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item at the tapped position, cast to HomeLink.
                HomeLink link = (HomeLink) typeListView.getItemAtPosition(position);
                userInfo.sort = link.id;

                // Before any tap, the preselected row is position 0; a tap elsewhere resets child
                // 0 to the plain colours. getChildAt counts on-screen children, so child 0 is the
                // first row shown.
                if (selectedPosition == -1 && position != 0) {
                    View view1 = typeListView.getChildAt(0);

                    if (view1 != null) {
                        view1.setBackgroundColor(Color.parseColor("#ffffff"));
                        TextView monTextView = (TextView) view1.findViewById(R.id.month_tv);
                        TextView priTextView = (TextView) view1.findViewById(R.id.month_pri_tv);
                        monTextView.setTextColor(Color.parseColor("#666666"));
                        priTextView.setTextColor(Color.parseColor("#666666"));
                    }
                }

                else if (selectedPosition != position) {
                    View view1 = typeListView.getChildAt(selectedPosition
                            - typeListView.getFirstVisiblePosition());

                    if (view1 != null) {
                        view1.setBackgroundColor(Color.parseColor("#ffffff"));
                        TextView monTextView = (TextView) view1.findViewById(R.id.month_tv);
                        TextView priTextView = (TextView) view1.findViewById(R.id.month_pri_tv);
                        monTextView.setTextColor(Color.parseColor("#666666"));
                        priTextView.setTextColor(Color.parseColor("#666666"));
                    }
                }

                // Tapping the same row again skips both branches above and only reapplies the
                // highlight below.
                selectedPosition = position;
                view.setBackgroundColor(Color.parseColor("#f4f4f4"));
                // link.url is the price text, shown with the 金豆 unit suffix and kept as the amount
                // for the pay dialog.
                payGoldView.setText(link.url + "金豆");
                selectedGold = link.url;
                TextView monTextView = (TextView) view.findViewById(R.id.month_tv);
                TextView priTextView = (TextView) view.findViewById(R.id.month_pri_tv);
                monTextView.setTextColor(Color.parseColor("#eabb01"));
                priTextView.setTextColor(Color.parseColor("#eabb01"));

            }

        });

    }

    private void requestRechargeTypes() {

        // Passes the stored user id in both the first and second arguments, plus the platform
        // string and endpoint.
        RechargeTypeRequest request =
                new RechargeTypeRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication
                        .getInstance().getSpUtil().getUserId(), "Android",
                        "https://server.example/api/vip_recharge.php");

        request.setSuccessListener(new RechargeTypeRequest.SuccessListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    // A new list, adapter and holder are built on every success, so earlier values
                    // are replaced rather than merged.
                    items = new ArrayList<HomeLink>();
                    adapter = new VipTypeAdapter(MineVipUpgradeActivity.this);
                    userInfo = new HomeMenu();

                    // data字段可以解析
                    String dataString = JsonHelper.getStringField(response, "data");

                    // 当前等级
                    userInfo.id = JsonHelper.getStringField(dataString, "grade");
                    // 用户名
                    userInfo.name = JsonHelper.getStringField(dataString, "username");
                    // 头像
                    userInfo.icon = JsonHelper.getStringField(dataString, "user_image");
                    if (!TextUtils.isEmpty(userInfo.icon) && !userInfo.icon.startsWith("http://")
                            && !userInfo.icon.startsWith("https://")) {
                        userInfo.icon = "http://" + userInfo.icon;
                    }
                    Logger.log(TAG, userInfo.icon);

                    if (userImage == null)
                        Logger.log(TAG, "mUimg is null");
                    // Glide shows the default profile drawable until the avatar loads.
                    Glide.with(MineVipUpgradeActivity.this).load(userInfo.icon)
                            .placeholder(R.drawable.vip_profile_default)
                            .into(userImage);

                    // 充值描述
                    userInfo.url = JsonHelper.getStringField(dataString, "prompt");

                    userNameView.setText(userInfo.name);
                    tipView.setText(userInfo.url);

                    // A grade of "2" adds the VIP icon to the right of the name. setBounds is
                    // needed because setCompoundDrawables draws the drawable at its own bounds.
                    if (userInfo.id.equals("2")) {
                        Drawable drawable = getResources().getDrawable(R.drawable.vip_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        userNameView.setCompoundDrawables(null, null, drawable, null);
                    }

                    // 缴费列表
                    String payString = JsonHelper.getStringField(dataString, "recharge_type");
                    // "recharge_type" is itself a JSON array string; each element must have
                    // "type_id" and "value", or getString throws.
                    JSONArray jsonArray = new JSONArray(payString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        HomeLink link = new HomeLink();
                        link.id = object.getString("type_id");
                        link.url = object.getString("value");
                        items.add(link);
                    }

                    adapter.setItems(items);
                    typeListView.setAdapter(adapter);
                    // Preselects the first type for the price label, selectedGold and
                    // userInfo.sort. With an empty array get(0) throws, the catch logs it, and
                    // submit stays inert.
                    payGoldView.setText(items.get(0).url + "金豆");
                    selectedGold = items.get(0).url;
                    userInfo.sort = items.get(0).id;

                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });

        request.setErrorListener(new RechargeTypeRequest.ErrorListener() {

            @Override
            public void onError(String error) {
                try {
                    // The literal "sendError" gets a fixed timeout toast; any other error string
                    // is parsed as JSON and its "message" is shown.
                    if (error.equals("sendError")) {
                        toast = Toast.makeText(MineVipUpgradeActivity.this, "网络超时，请重试",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else {
                        ToastUtils2.showToast(MineVipUpgradeActivity.this,
                                JsonHelper.getStringField(error, "message"));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });

        request.send();

    }

    /**
     * Sends the purchase for type id with the entered password to the same endpoint as the type
     * list.
     */
    private void requestVipRecharge(String id, String pass) {

        // Arguments are user id, type id, password, user id again, platform string and endpoint.
        VipRechargeRequest request =
                new VipRechargeRequest(YjbApplication.getInstance().getSpUtil().getUserId(), id, pass,
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                        "https://server.example/api/vip_recharge.php");
        request.setSuccessListener(new VipRechargeRequest.SuccessListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    ToastUtils2.showToast(MineVipUpgradeActivity.this,
                            JsonHelper.getStringField(response, "message"));
                    // On success the server's message is toasted and the screen closes.
                    finish();

                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Re-enabled even when reading the reply fails.
                    submitButton.setClickable(true);
                }
            }
        });

        request.setErrorListener(new VipRechargeRequest.ErrorListener() {

            @Override
            public void onError(String error) {
                try {
                    if (error.equals("sendError")) {
                        toast = Toast.makeText(MineVipUpgradeActivity.this, "网络超时，请重试",
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    else if (JsonHelper.getStringField(error, "code").equals("302")) {
                        WrongPasswordDialog dialog = new WrongPasswordDialog(
                                MineVipUpgradeActivity.this);
                        dialog.setListener(new WrongPasswordDialog.RetryListener() {

                            @Override
                            public void onRetry() {
                                payDialog
                                        .setListener(new PayPasswordDialog.PasswordInputListener() {

                                            @Override
                                            public void onPasswordInput(String pass) {
                                                requestVipRecharge(userInfo.sort, pass);
                                            }
                                        });
                                payDialog.show();
                            }
                        });
                        // The dialog can't be dismissed by touching outside it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    else {
                        ToastUtils2.showToast(MineVipUpgradeActivity.this,
                                JsonHelper.getStringField(error, "message"));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs for every error branch, including the retry dialog case.
                    submitButton.setClickable(true);
                }
            }
        });

        request.send();

    }

}
