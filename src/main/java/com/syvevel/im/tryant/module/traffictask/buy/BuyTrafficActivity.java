/*
 * Lets the user set up and pay for a traffic task, charged in gold beans, in one of two modes
 * switched by a checkbox. URL mode takes one address plus optional advanced settings (a PV/IP
 * multiple, regions and a search method); keyword mode takes one or more URL-plus-keyword groups.
 * onCreate starts three requests that fill the price tiers, search methods and multipliers, the
 * region list and the user's balance into fields that the rest of the screen reads. Every input
 * change funnels into updateTotalPrice, which recomputes totalPrice from those shared fields.
 * Submitting runs validateInput, a balance check, fillOrderParams, the pay-password dialog and
 * finally submitOrder, and a wrong password reopens the password dialog.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.server.ServerConstants;
import com.syvevel.im.tryant.request.BalanceRequest;
import com.syvevel.im.tryant.request.RatePercentRequest;
import com.syvevel.im.tryant.request.RegionListRequest;
import com.syvevel.im.tryant.request.TrafficAddRequest;
import com.syvevel.im.tryant.adapter.traffic.area.SelectedAreaAdapter;
import com.syvevel.im.utils.DensityUtil;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.dialog.AreaSelectDialog;
import com.syvevel.im.tryant.customview.dialog.IpPriceDialog;
import com.syvevel.im.tryant.customview.dialog.SearchMethodDialog;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.customview.popup.WrongPasswordDialog;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.customview.WarningDialog;
import com.syvevel.im.tryant.model.trafic.buy.AreaInfo;
import com.syvevel.im.tryant.model.trafic.buy.IpPriceInfo;
import com.syvevel.im.tryant.model.trafic.buy.OrderParams;
import com.syvevel.im.tryant.model.trafic.SearchMethodInfo;
import com.syvevel.im.tryant.module.main.MineExMoneyActivity;
import com.syvevel.im.utils.ToastUtils2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyTrafficActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private TextView ipSelectText;
    private TextView taskPriceText;
    private ImageView advSettingImg;
    private LinearLayout advSettingLayout;
    private LinearLayout searchWayLayout;
    private EditText taskUrlEdit;
    private EditText placeDaysEdit;
    private LinearLayout advSettingsLayout;
    private EditText ipNumEdit;
    private TextView pvTipText;
    private TextView placeAreaText;
    private GridLayout placeAreaLayout;
    private GridView areaGridView;
    private View splitDotView;
    private TextView searchWayText;
    private TextView searchWayText1;
    private TextView totalPriceText;
    private TextView vipOffPriceText;
    private Button submitButton;
    private ScrollView scrollView;
    private CheckBox changeCheckBox;
    private TextView searchType1Text;
    private TextView searchType2Text;
    private LinearLayout searchWordLayout;
    private TextView ipCountChoiceText;
    private TextView protocolText;
    private LinearLayout taskTotalPriceLayout;
    private View lineView;
    /**
     * Kept so the checkbox listener can take its first item when the mode switches; it stays null
     * until the IP dialog has been opened once.
     */
    private IpPriceDialog ipSelectDialog;

    private ArrayList<IpPriceInfo> ipPriceList;
    /**
     * Replaced wholesale by the list the area dialog hands back, so the check flags it carries
     * persist between dialog openings.
     */
    private ArrayList<AreaInfo> areaList;
    /**
     * Holds the checked entries of areaList. It is rebuilt on each area confirm and read both for
     * the chips and for regionIds in the order.
     */
    private ArrayList<AreaInfo> selectedAreas;
    private ArrayList<SearchMethodInfo> searchWordList;

    private SearchMethodInfo selectedSearchWord;

    /**
     * True for URL mode and false for keyword mode. Almost every branch in pricing, validation and
     * order filling depends on it.
     */
    private boolean urlMode = true;
    private IpPriceInfo selectedIpPrice;
    /**
     * Index of the chosen IP tier, passed to the dialog as its current row. It starts at -1,
     * meaning no row is chosen, and is reset to -1 on each mode switch.
     */
    private int selectedIpIndex;
    /**
     * Same convention as selectedIpIndex, but for the search-method dialog.
     */
    private int selectedSearchWordIndex;
    private boolean[] areaChecked;

    /**
     * Fraction added to the price per extra PV/IP multiple, parsed from the server's ippv_mul.
     */
    private float ipPvMultiplier;
    /**
     * Last computed price in gold beans. The submit path compares it with balance and shows it in
     * the password dialog, so it must be current before submitting.
     */
    private int totalPrice;
    /**
     * Gold-bean balance from loadBalance. It stays 0 until that request succeeds, so every
     * positive price counts as over balance until then.
     */
    private int balance;

    /**
     * One instance is reused for every submit attempt; fillOrderParams overwrites its fields each
     * time, and a password retry sends it again.
     */
    private OrderParams orderParams;
    private boolean advSettingsExpanded;
    private SelectedAreaAdapter trafficAdapter;

    /**
     * Upper limit for the PV/IP multiple, parsed from ippv_max_mul and used both in the live
     * warning and in validateInput.
     */
    private int maxPvMultiplier;
    /**
     * Factor applied to the URL-mode price when at least one region is selected, parsed from
     * region_mul.
     */
    private float regionMultiplier;
    /**
     * Fraction added when a search method is selected (price times 1 plus this value), parsed from
     * search_mul.
     */
    private float searchMultiplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait if the requested orientation is anything else.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
             setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS only exists from API 19, hence the version check.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_traffic_buy);

        // Both indexes start at -1 so that neither dialog preselects a row before the user picks
        // one.
        selectedIpIndex = -1;
        selectedSearchWordIndex = -1;
        selectedAreas = new ArrayList<>();
        orderParams = new OrderParams();
        // The user id is written into the order once here; later submits only overwrite the other
        // fields.
        orderParams.userInfo = YjbApplication.getInstance().getSpUtil().getUserId();

        initViews();
        
        // The three loads are started before the listeners are attached. Their success handlers
        // fill the lists and multipliers that the click handlers and updateTotalPrice check for.
        loadIpPriceData();
        loadAreaData();
        loadBalance();
        
        initListeners();

        SpannableString xieyi = new SpannableString("点击【立即购买】即代表我已接受《土豪流量管理协议》");
        // Colours the characters from index 16 up to, but not including, 24. That range is the
        // agreement title inside the book-title brackets of this string.
        xieyi.setSpan(new ForegroundColorSpan(Color.parseColor("#0141dc")), 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(xieyi);
        trafficAdapter = new SelectedAreaAdapter(this);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        backButton = (ImageView) findViewById(R.id.back_traffic);
        taskUrlEdit = (EditText) findViewById(R.id.task_url_edt);
        ipSelectText = (TextView) findViewById(R.id.ip_sel_tv);
        taskPriceText = (TextView) findViewById(R.id.task_price_tv);
        placeDaysEdit = (EditText) findViewById(R.id.place_days_edt);
        advSettingImg = (ImageView) findViewById(R.id.adv_setting_img);
        advSettingsLayout = (LinearLayout) findViewById(R.id.adv_settings_layout);
        ipNumEdit = (EditText) findViewById(R.id.ip_num_edt);
        pvTipText = (TextView) findViewById(R.id.pv_tip_tv);
        placeAreaText = (TextView) findViewById(R.id.place_area_tv);
        placeAreaLayout = (GridLayout) findViewById(R.id.sel_place_area_layout);
        areaGridView = (GridView) findViewById(R.id.area_grid_view);
        splitDotView = findViewById(R.id.split_dot_view);
        searchWayText = (TextView) findViewById(R.id.search_way_tv);
        totalPriceText = (TextView) findViewById(R.id.total_price_tv);
        vipOffPriceText = (TextView) findViewById(R.id.vip_off_price_tv);
        submitButton = (Button) findViewById(R.id.submit_btn);
        changeCheckBox = (CheckBox) findViewById(R.id.change_cb);
        searchType1Text = (TextView) findViewById(R.id.search_type1_tv);
        searchType2Text = (TextView) findViewById(R.id.search_type2_tv);
        searchWordLayout = (LinearLayout) findViewById(R.id.search_linear_layout);
        ipCountChoiceText = (TextView) findViewById(R.id.ip_count_choice_tv);
        protocolText = (TextView) findViewById(R.id.protocol_tv);
        taskTotalPriceLayout = (LinearLayout) findViewById(R.id.task_total_price_ll);
        searchWayLayout = (LinearLayout) findViewById(R.id.search_way_ll);
        searchWayText1 = (TextView) findViewById(R.id.search_way_tv1);
        advSettingLayout = (LinearLayout) findViewById(R.id.adv_setting_ll);
        lineView = (View) findViewById(R.id.line_view);

        // setClickable is set explicitly because ImageView and TextView are not clickable by
        // default. All of these clicks are routed to onClick through the view ids.
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        ipSelectText.setClickable(true);
        ipSelectText.setOnClickListener(this);
        advSettingImg.setClickable(true);
        advSettingImg.setOnClickListener(this);
        placeAreaText.setClickable(true);
        placeAreaText.setOnClickListener(this);
        searchWayText.setClickable(true);
        searchWayText.setOnClickListener(this);
        searchWayText1.setClickable(true);
        searchWayText1.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast shown through ToastUtils2 when the screen is destroyed.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_traffic:
                showExitConfirm();
                break;
            case R.id.ip_sel_tv:
                // Each dialog opener silently ignores the tap until its list has loaded with at
                // least one entry.
                if (ipPriceList == null || ipPriceList.size() == 0) {
                    return;
                }
                showIpSelectDialog();
                break;
            case R.id.search_way_tv:
            case R.id.search_way_tv1:
                if (searchWordList == null || searchWordList.size() == 0) {
                    return;
                }
                showSearchWordDialog();
                break;
            case R.id.adv_setting_img:
                toggleAdvSettings();
                break;
            case R.id.place_area_tv:
                if (areaList == null || areaList.size() == 0) {
                    return;
                }
                showAreaDialog();
                break;
            case R.id.submit_btn:
                // validateInput shows its own toast on failure. totalPrice here is the last value
                // updateTotalPrice computed, not a fresh one.
                if (validateInput()) {
                    if (totalPrice > balance) {
                        showInsufficientBalanceDialog();
                    } else {
                        // Order fields are filled only after the balance check passes, right
                        // before the password is asked for.
                        fillOrderParams();
                        showPayPasswordDialog();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts the back key on its down event so that leaving also goes through the
        // confirmation dialog; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initListeners() {
        ipNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The price is recomputed before the limit check, so a value above maxPvMultiplier
                // is still priced and only triggers a warning toast. The hard block is in
                // validateInput.
                updateTotalPrice();
                if(!s.toString().isEmpty()){
                    if(Integer.parseInt(s.toString()) > maxPvMultiplier){
                        ToastUtils2.showToast(BuyTrafficActivity.this, "PV/IP倍数不能超过" + maxPvMultiplier + "倍");
                    }
                }
            }
        });
        placeDaysEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty day count only resets the two labels; totalPrice itself keeps its last
                // value. validateInput rejects empty days before that value is used.
                if (s.toString().isEmpty()) {
                    totalPriceText.setText("0金豆");
                    vipOffPriceText.setText("0");
                } else {
                    updateTotalPrice();
                }
            }
        });
        // Runs on each layout pass and uses isKeyboardHidden to scroll the focused field back to
        // the top when the keyboard closes, or down when it opens. The offsets 200 and 50 are raw
        // pixels, not dp.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardHidden()) {
                    if (ipNumEdit.isFocused()) {
                        scrollView.smoothScrollTo(0, DensityUtil.dip2px(BuyTrafficActivity.this, 0));
                    }
                    if (placeDaysEdit.isFocused()) {
                        scrollView.smoothScrollTo(0, DensityUtil.dip2px(BuyTrafficActivity.this,0));
                    }

                } else {
                    if (ipNumEdit.isFocused()) {
                        scrollView.smoothScrollTo(0, 200);
                    }
                    if (placeDaysEdit.isFocused()) {
                        scrollView.smoothScrollTo(0, 50);
                    }
                }
            }
        });

        // Clears the hint of the focused field and restores the hint 1 otherwise. That matches
        // updateTotalPrice, which treats an empty day count as 1 and an empty multiple as 1, so
        // the hint shows the value that is actually priced.
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (ipNumEdit.isFocused()) {
                    scrollView.smoothScrollTo(0, 200);
                    ipNumEdit.setHint("");
                } else {
                    ipNumEdit.setHint("1");
                }
                if (placeDaysEdit.isFocused()) {
                    placeDaysEdit.setHint("");
                    scrollView.smoothScrollTo(0, 50);
                } else {
                    placeDaysEdit.setHint("1");
                }

            }
        });

        changeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching to keyword mode disables the single URL field, adds the first keyword
                // group and hides the advanced-settings entry. If the settings panel was open it
                // is collapsed as well, because those multipliers only apply in URL mode.
                if (isChecked) {
                    urlMode = false;
                    searchType1Text.setText("搜索关键词");
                    searchType2Text.setText("搜索关键词");
                    changeCheckBox.setText("切换为\n搜索网址");
                    taskUrlEdit.setHint("每增加一组关键词，在原总价基础上增加5%");
                    taskUrlEdit.setText("");
                    taskUrlEdit.setTextSize(12);
                    taskUrlEdit.setEnabled(false);
                    ipCountChoiceText.setText("次数选择");
                    searchWordLayout.addView(createKeywordGroupView());
                    taskTotalPriceLayout.setVisibility(View.VISIBLE);
                    searchWayLayout.setVisibility(View.VISIBLE);
                    advSettingLayout.setVisibility(View.GONE);
                    if (advSettingsExpanded) {
                        advSettingImg.setImageResource(R.drawable.traffic_adv_settings_nor);
                        advSettingsLayout.setVisibility(View.GONE);
                        advSettingsExpanded = false;
                    }
                    lineView.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    searchWayText1.setText("");
                } else {
                    urlMode = true;
                    searchType1Text.setText("搜索网址");
                    searchType2Text.setText("搜索网址");
                    changeCheckBox.setText("切换为搜\n索关键词");
                    taskUrlEdit.setHint("需要被访问的网址");
                    taskUrlEdit.setText("");
                    taskUrlEdit.setTextSize(18);
                    taskUrlEdit.setEnabled(true);
                    ipCountChoiceText.setText("IP选择");
                    // Switching back to URL mode drops every keyword group view, so their text is
                    // lost.
                    searchWordLayout.removeAllViews();
                    taskTotalPriceLayout.setVisibility(View.GONE);
                    searchWayLayout.setVisibility(View.GONE);
                    advSettingLayout.setVisibility(View.VISIBLE);
                    lineView.setBackgroundColor(Color.parseColor("#ffffff"));
                    searchWayText.setText("");
                }
                // The chosen tier is replaced by whatever the dialog reports as its first item,
                // and only once the dialog has been created. Before that, the tier loaded in
                // loadIpPriceData stays.
                if (ipSelectDialog != null) {
                    selectedIpPrice = ipSelectDialog.getFirstItem();
                }

                // The same tier is labelled per IP per day in URL mode and as times per day in
                // keyword mode.
                if (ipPriceList != null && ipPriceList.size() != 0) {
                    if (urlMode) {
                        ipSelectText.setText(selectedIpPrice.ipNum + "IP/天");
                    } else {
                        ipSelectText.setText(selectedIpPrice.ipNum + "次/天");
                    }
                    taskPriceText.setText(selectedIpPrice.goldAmt + "金豆");
                }
                selectedIpIndex = -1;
                // Setting the days to 1 fires the days watcher, which already recomputes the
                // price. The explicit updateTotalPrice call below then prices the final state once
                // more after the search selection is cleared.
                placeDaysEdit.setText("1");
                selectedSearchWord = null;
                selectedSearchWordIndex = -1;
                updateTotalPrice();
            }
        });
    }

    /**
     * Builds one keyword-group row, numbered by how many rows already exist. Before adding, it
     * shows the dotted separator on every existing row so that each row except the new last one
     * gets a divider.
     */
    private View createKeywordGroupView() {
        for (int i = 0; i < searchWordLayout.getChildCount(); i++) {
            searchWordLayout.getChildAt(i).findViewById(R.id.dotted_line_view).setVisibility(View.VISIBLE);
        }
        final View child = View.inflate(this, R.layout.activity_traffic_buy_keyword, null);
        TextView numberText = (TextView) child.findViewById(R.id.number_tv);
        numberText.setText("词组" + (searchWordLayout.getChildCount() + 1));
        child.findViewById(R.id.add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a new row after this one and hides only this row's add button (INVISIBLE
                // keeps its space), so the add button stays on the last row. The price changes
                // because each extra group adds 5%.
                searchWordLayout.addView(createKeywordGroupView());
                v.setVisibility(View.INVISIBLE);
                updateTotalPrice();
            }
        });

        child.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskPublishDialog deleteDialog = new TaskPublishDialog(BuyTrafficActivity.this);
                deleteDialog.setCanceledOnTouchOutside(false);
                deleteDialog.setTitleText("提示");
                deleteDialog.setMessage("确定要删除该词组吗？");
                deleteDialog.setColoredSureButton("确定", "#ff783c", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        // The last remaining group can't be deleted; keyword mode always keeps at
                        // least one row.
                        if (searchWordLayout.getChildCount() == 1) {
                            Toast.makeText(BuyTrafficActivity.this, "至少需要有一个词组", Toast.LENGTH_SHORT).show();
                        } else {
                            // After removal, the rows are renumbered from 1 and the now-last row
                            // gets its add button back and its divider hidden. This restores the
                            // layout that createKeywordGroupView builds up.
                            searchWordLayout.removeView(child);
                            int childCount = searchWordLayout.getChildCount();
                            for (int j = 0; j < childCount; j++) {
                                TextView numberTV = (TextView) searchWordLayout.getChildAt(j).findViewById(R.id.number_tv);
                                numberTV.setText("词组" + (j + 1));
                            }
                            searchWordLayout.getChildAt(childCount - 1).findViewById(R.id.add_tv).setVisibility(View.VISIBLE);
                            searchWordLayout.getChildAt(childCount - 1).findViewById(R.id.dotted_line_view).setVisibility(View.GONE);
                            updateTotalPrice();
                        }
                    }
                });
                deleteDialog.setColoredCancelButton("取消", "#007aff", null);
                deleteDialog.show();
            }
        });
        return child;
    }


    /**
     * 判断软键盘是否隐藏
     */
    private boolean isKeyboardHidden() {
        // Compares the visible window frame with the root view height; the keyboard counts as
        // hidden while the difference is at most a quarter of that height. For example, root 2000,
        // top 50 and bottom 1950 give 0, which is hidden, while bottom 1100 gives 850 > 500, which
        // is shown.
        Rect r = new Rect();
        scrollView.getWindowVisibleDisplayFrame(r);//用于获取当前应用程序的窗口界面的矩形大小
        int rootHeight = scrollView.getRootView().getHeight();
        int heightDiff = rootHeight - r.bottom - r.top;
        boolean isKeyboardHidden = heightDiff <= rootHeight /4;
        return isKeyboardHidden;
    }


    private void showExitConfirm() {
        // Finishing only happens from the confirm button; cancel just closes the dialog.
        TaskPublishDialog warningDialog = new TaskPublishDialog(this);
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.setTitleText("提示");
        warningDialog.setMessage("确定放弃此次流量购买吗？");
        warningDialog.setColoredSureButton("确定", "#ff783c", new TaskPublishDialog.SureCallback() {
            @Override
            public void onSure() {
                finish();
            }
        });
        warningDialog.setColoredCancelButton("取消", "#007aff", null);
        warningDialog.show();
    }

    private void showIpSelectDialog() {
        // A new dialog is built on every tap with the current list, index and mode, and it is kept
        // in ipSelectDialog for the mode-switch handler.
        ipSelectDialog = new IpPriceDialog(this, ipPriceList, selectedIpIndex, urlMode);
        ipSelectDialog.setListener(new IpPriceDialog.IpPriceSelectListener() {
            @Override
            public void onItemSelected(IpPriceInfo ipPriceInfo, int selectedIndex) {
                // Stores both the tier and its index, so the next opening of the dialog highlights
                // this tier.
                selectedIpPrice = ipPriceInfo;
                selectedIpIndex = selectedIndex;
                if (urlMode) {
                    ipSelectText.setText(selectedIpPrice.ipNum + "IP/天");
                } else {
                    ipSelectText.setText(selectedIpPrice.ipNum + "次/天");
                }
                taskPriceText.setText(selectedIpPrice.goldAmt + "金豆");
                updateTotalPrice();
            }
        });
        ipSelectDialog.show();
    }

    private void toggleAdvSettings() {
        // Flips the panel and its icon together, then reprices, because the PV/IP, region and
        // search multipliers only count while the panel is expanded.
        if (!advSettingsExpanded) {
            advSettingImg.setImageResource(R.drawable.traffic_adv_settings_sel);
            advSettingsLayout.setVisibility(View.VISIBLE);
            advSettingsExpanded = true;
        } else {
            advSettingImg.setImageResource(R.drawable.traffic_adv_settings_nor);
            advSettingsLayout.setVisibility(View.GONE);
            advSettingsExpanded = false;
        }
        updateTotalPrice();
    }


    private void showAreaDialog() {
        // The region multiplier reaches the dialog truncated to an int, for example 1.5 becomes 1.
        int mul = (int)regionMultiplier;
        AreaSelectDialog areaDialog = new AreaSelectDialog(this, areaList,mul);

        areaDialog.setConfirmListener(new AreaSelectDialog.AreaConfirmListener() {
            @Override
            public void onConfirm(ArrayList<AreaInfo> list) {
                // The dialog's list replaces areaList, so checked flags carry into the next
                // opening. selectedAreas is then rebuilt from scratch with only the checked
                // entries, in list order.
                areaList = list;
                if(selectedAreas != null && selectedAreas.size() > 0) {
                    selectedAreas.clear();
                }
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).checked) {
                        AreaInfo info = areaList.get(i);
                        selectedAreas.add(info);
                    }
                }
                refreshSelectedAreas();
                updateTotalPrice();
            }
        });
        areaDialog.show();
    }

    private void refreshSelectedAreas() {
        // The separator dot above the chips is shown only when at least one area is selected.
        if (selectedAreas.size() != 0) {
            splitDotView.setVisibility(View.VISIBLE);
        } else {
            splitDotView.setVisibility(View.GONE);
        }
        // The chips are rebuilt from scratch on every change, in a 4-column grid.
        placeAreaLayout.removeAllViews();
        placeAreaLayout.setColumnCount(4);
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int count = -1;
        // Rows run from 0 to size/4 inclusive, and count stops the inner loop once every area is
        // placed. With 5 areas, row 0 gets areas 0 to 3 and row 1 gets area 4. With 4 areas, row 1
        // breaks at once and adds nothing.
        for (int j = 0; j <= (selectedAreas.size() / 4); j++) {
            for (int i = 0; i < 4; i++) {
                count++;
                if(count == selectedAreas.size()) {
                    break;
                }
                TextView textView = new TextView(this);
                textView.setBackgroundResource(R.drawable.area_sel_bg);
                textView.setGravity(Gravity.CENTER);
                textView.setText(selectedAreas.get(count).regionName);
                textView.setTextSize(16);
                textView.setTextColor(Color.parseColor("#ffffff"));
                GridLayout.Spec columnSpec = GridLayout.spec(i);
                GridLayout.Spec rowSpec = GridLayout.spec(j);
                GridLayout.LayoutParams param = new GridLayout.LayoutParams(rowSpec, columnSpec);
                param.bottomMargin = margin;
                param.setGravity(Gravity.LEFT);
                placeAreaLayout.addView(textView, param);
            }
        }
    }


    private void showSearchWordDialog() {
        // The search fraction is passed to the dialog as a whole percentage, for example 0.2
        // becomes 20.
        int searchMul = (int)(searchMultiplier * 100);
        SearchMethodDialog searchDialog = new SearchMethodDialog(this, searchWordList, selectedSearchWordIndex, searchMul);
        searchDialog.setListener(new SearchMethodDialog.SearchMethodListener() {
            @Override
            public void onMethodSelected(SearchMethodInfo info, int selectedIndex) {
                selectedSearchWord = info;
                selectedSearchWordIndex = selectedIndex;
                // The chosen method's text goes to searchWayText in URL mode (the advanced panel)
                // or to searchWayText1 in keyword mode. A null choice clears both labels.
                if (selectedSearchWord != null) {
                    if (urlMode) {
                        searchWayText.setText(selectedSearchWord.searchVal);
                        searchWayText1.setText("");
                    } else {
                        searchWayText.setText("");
                        searchWayText1.setText(selectedSearchWord.searchVal);
                    }

                } else {
                    searchWayText.setText("");
                    searchWayText1.setText("");
                }
                updateTotalPrice();
            }
        });
        searchDialog.show();
    }

    private boolean validateInput() {
        boolean passed = true;
        // A null tier means the price list never loaded or was empty, so the user can't submit at
        // all.
        if (selectedIpPrice == null) {
            ToastUtils2.showToast(this, "价格信息加载失败");
            return false;
        }
        if (!urlMode) {
            // Each keyword group needs both a URL and a keyword. The first empty field stops the
            // check and names its group by its 1-based position.
            int childCount = searchWordLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = searchWordLayout.getChildAt(i);
                EditText urlEdit = (EditText) child.findViewById(R.id.task_url_edt);
                EditText keywordEdit = (EditText) child.findViewById(R.id.keyword_edt);
                if (TextUtils.isEmpty(urlEdit.getText().toString())) {
                    ToastUtils2.showToast(this, "词组" + (i + 1) + "的网址不能为空");
                    return false;
                }
                if (TextUtils.isEmpty(keywordEdit.getText().toString())) {
                    ToastUtils2.showToast(this, "词组" + (i + 1) + "的关键词不能为空");
                    return false;
                }
            }
        } else {
            if (taskUrlEdit.getText().toString().isEmpty()) {
                ToastUtils2.showToast(this, "任务地址不能为空");
                taskUrlEdit.requestFocus();
                scrollView.smoothScrollTo(0, DensityUtil.dip2px(BuyTrafficActivity.this, 0));
                passed = false;
                return passed;
            }
        }

        // The range 1..maxPvMultiplier is enforced only when the advanced panel is open in URL
        // mode and the field is not empty. An empty field is treated as 1 later on.
        if (urlMode && advSettingsExpanded && !ipNumEdit.getText().toString().isEmpty()) {
            int ipNum = Integer.parseInt(ipNumEdit.getText().toString());
            if (ipNum < 1 || ipNum > maxPvMultiplier) {
                ToastUtils2.showToast(this, "PV/IP倍数需在1到" + maxPvMultiplier + "倍之间");
                return false;
            }
        }

        // The day count is checked last in both modes; here the method scrolls to the field and
        // returns false instead of returning early.
        if (placeDaysEdit.getText().toString().isEmpty()) {
            placeDaysEdit.requestFocus();
            ToastUtils2.showToast(this, "需要天数不能为空");
            scrollView.smoothScrollTo(0, 50);
            passed = false;
        }
        return passed;
    }

    private void fillOrderParams() {
        // URL mode fills url and, depending on the panel, the advanced fields. With the panel
        // collapsed, ippv, regionIds and searchId are blanked, so values from an earlier expanded
        // state are not sent.
        if (urlMode) {
            orderParams.url = taskUrlEdit.getText().toString().trim();
            if (advSettingsExpanded) {
                if (ipNumEdit.getText().toString().isEmpty()) {
                    orderParams.ippv = "1";
                } else {
                    orderParams.ippv = ipNumEdit.getText().toString();
                }
                if (selectedAreas.size() == 0) {
                    orderParams.regionIds = null;
                } else {
                    orderParams.regionIds = new int[selectedAreas.size()];
                    for (int i = 0; i < selectedAreas.size(); i++) {
                        // Region ids arrive from the server as strings and are parsed to ints
                        // here.
                        orderParams.regionIds[i] = Integer.parseInt(selectedAreas.get(i).regionId);
                    }
                }
                if (selectedSearchWord == null) {
                    orderParams.searchId = "";
                } else {
                    orderParams.searchId = selectedSearchWord.id;
                }
            } else {
                orderParams.ippv = "";
                orderParams.regionIds = null;
                orderParams.searchId = "";
            }

        } else {
            // Keyword mode rebuilds groups from the current rows in order, one map per row with
            // the keys group_url and group_word. The keyword-mode request in submitOrder takes
            // neither url, regionIds nor ippv.
            orderParams.groups = new ArrayList<>();
            int count = searchWordLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                HashMap<String, String> map = new HashMap<>();
                View child = searchWordLayout.getChildAt(i);
                EditText urlEdit = (EditText) child.findViewById(R.id.task_url_edt);
                EditText keywordEdit = (EditText) child.findViewById(R.id.keyword_edt);
                map.put("group_url", urlEdit.getText().toString());
                map.put("group_word", keywordEdit.getText().toString());
                orderParams.groups.add(map);
            }
            if (selectedSearchWord == null) {
                orderParams.searchId = "";
            } else {
                orderParams.searchId = selectedSearchWord.id;
            }
        }
        orderParams.days = placeDaysEdit.getText().toString().trim();
        // The tier id comes from selectedIpPrice, which validateInput has already checked for
        // null.
        orderParams.iptId = selectedIpPrice.iptId;
    }


    private void showPayPasswordDialog() {
        // The dialog shows totalPrice as the amount. The entered password is stored on the shared
        // orderParams and submitted at once.
        PayPasswordDialog payPasswordDialog = new PayPasswordDialog(this, Integer.toString(totalPrice));
        payPasswordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
            @Override
            public void onPasswordInput(String psw) {
                orderParams.payPass = psw;
                submitOrder(orderParams);
            }
        });
        // Clears the not-focusable flags so the dialog window can take focus and input-method
        // focus, and asks for the soft keyboard to be always visible while it is shown.
        payPasswordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        payPasswordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        payPasswordDialog.show();
    }

    private void updateTotalPrice() {
        // Nothing can be priced until a tier is selected.
        if (selectedIpPrice == null) {
            return;
        }
        float userChoiceRate = 0;
        float multiplier = 0;
        // An empty day count is priced as 1 day, in line with the field's hint.
        int unitPrice = Integer.parseInt(selectedIpPrice.goldAmt);
        int days;
        if (placeDaysEdit.getText().toString().isEmpty()) {
            days = 1;
        } else {
            days = Integer.parseInt(placeDaysEdit.getText().toString());
        }
        if(urlMode) {
            // In URL mode with the panel open, the price is days × unit × (1 + (multiple − 1) ×
            // ipPvMultiplier) × regionMul × (1 + searchMul). For example, 2 days × 10 with a
            // multiple of 3 at 0.5, no regions and no search method gives 2 × 10 × 2 × 1 × 1 = 40;
            // with a search fraction of 0.2 it becomes 48.
            if (advSettingsExpanded) {
                int ipNum1;
                if (ipNumEdit.getText().toString().isEmpty()) {
                    ipNum1 = 0;
                } else {
                    // The multiple is stored minus one, so a multiple of 1 adds nothing, and an
                    // empty field adds nothing either.
                    ipNum1 = Integer.parseInt(ipNumEdit.getText().toString()) - 1;
                }
                float regionMul;
                if (selectedAreas.size() > 0) {
                    regionMul = regionMultiplier;
                } else {
                    regionMul = 1;
                }

                float searchMul ;
                if (selectedSearchWord != null) {
                    // multiplier is 0 until this branch sets it, so without a search method
                    // searchMul is 0 and the factor (searchMul + 1) is 1.
                    searchMul = multiplier = searchMultiplier;
                } else {
                    searchMul = multiplier;
                }

                userChoiceRate =1 + ipNum1 * ipPvMultiplier;
                float allTotal = days * unitPrice * userChoiceRate * regionMul * (searchMul + 1);
                // The float total is rounded half-up to whole gold beans, for example 40.5 becomes
                // 41.
                totalPrice = (int) new BigDecimal(allTotal).setScale(0, RoundingMode.HALF_UP).floatValue();
            } else {
                // With the panel collapsed, no multiplier applies: days × unit price.
                totalPrice = days * unitPrice;
            }
        } else {
            if (selectedSearchWord != null) {
                multiplier = searchMultiplier;
            } else {
                multiplier = 0;
            }
            int childCount = searchWordLayout.getChildCount();
            float total;
            // Each group beyond the first adds 5% to the price. For example, 3 groups give 1 + 2 ×
            // 0.05 = 1.1, so 1 day × 100 with no search method costs 110.
            if (childCount > 1) {
                float groupMul = (childCount - 1) * 0.05F + 1.0F;
                total = days * unitPrice * (multiplier + 1) * groupMul;
            } else {
                total = days * unitPrice * (1 + multiplier);
            }
            totalPrice = (int)new BigDecimal(total).setScale(0, RoundingMode.HALF_UP).floatValue();

        }
        totalPriceText.setText(totalPrice + "金豆");
        vipOffPriceText.setText("优惠：0");

        // Going over the balance only raises a warning here; the submit path makes the blocking
        // check.
        if (totalPrice > balance) {
            ToastUtils2.showToast(this, "超出现有余额：" + balance);
        }
    }

    private void showInsufficientBalanceDialog() {
        WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.setTitleText("您的金豆余额不足");
        warningDialog.setCancelText("取消");
        warningDialog.setSureButton("去兑换", new WarningDialog.SureCallback() {
            @Override
            public void onSure() {
                Intent intent = new Intent(BuyTrafficActivity.this, MineExMoneyActivity.class);
                // The same request code 156 is checked in onActivityResult to know when to reload
                // the balance.
                startActivityForResult(intent, 156);
            }
        });
        warningDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is refreshed only when the exchange screen returns RESULT_OK for this
        // request code.
        if (resultCode == RESULT_OK && requestCode == 156) {
            loadBalance();
        }
    }

    private void loadIpPriceData() {
        RatePercentRequest request = new RatePercentRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/traffic/buy_traff.php");
        request.setSuccessListener(new RatePercentRequest.SuccessListener() {
            @Override
            public void onSuccess(String rlt) {
                try {
                    // The tiers, search methods and all multipliers are parsed from one response
                    // inside one try. An exception at any step stops the rest and leaves the later
                    // fields at their previous values, which are 0 on first load.
                    ipPriceList = new ArrayList<>();
                    String data = JsonHelper.getStringField(rlt, "data");
                    String iptypeList = JsonHelper.getStringField(data, "iptype_list");
                    JSONArray array = new JSONArray(iptypeList);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = (JSONObject)array.get(i);
                        IpPriceInfo info = new IpPriceInfo();
                        info.iptId = jObj.getString("ipt_id");
                        info.ipNum = jObj.getString("ip_num");
                        info.goldAmt = jObj.getString("gold_amt");
                        ipPriceList.add(info);
                    }
                    // The first tier becomes the default selection, and since the days default to
                    // 1, its price is also the starting total.
                    if(ipPriceList.size() > 0) {
                        selectedIpPrice = ipPriceList.get(0);
                        ipSelectText.setText(selectedIpPrice.ipNum + "IP/天");
                        taskPriceText.setText(selectedIpPrice.goldAmt + "金豆");
                        totalPriceText.setText(selectedIpPrice.goldAmt + "金豆");
                        totalPrice = Integer.parseInt(selectedIpPrice.goldAmt);
                    }

                    searchWordList = new ArrayList<>();
                    String searchList = JsonHelper.getStringField(data, "search_list");
                    JSONArray searchArray = new JSONArray(searchList);
                    for (int i = 0; i < searchArray.length(); i++) {
                        JSONObject jObj = (JSONObject)searchArray.get(i);
                        SearchMethodInfo info = new SearchMethodInfo();
                        info.id = jObj.getString("id");
                        info.searchVal = jObj.getString("search_val");
                        searchWordList.add(info);
                    }

                    String ippvMaxMul = JsonHelper.getStringField(data, "ippv_max_mul");
                    maxPvMultiplier = Integer.parseInt(ippvMaxMul);
                    String ippvMul = JsonHelper.getStringField(data, "ippv_mul");
                    ipPvMultiplier= Float.parseFloat(ippvMul);
                    // Shows the PV/IP fraction as a whole percentage, for example 0.1 becomes 10.
                    pvTipText.setText("每增加一倍，在总价格基础上增加" + (int)(ipPvMultiplier * 100) + "%");

                    String regionMul = JsonHelper.getStringField(data, "region_mul");
                    regionMultiplier = Float.parseFloat(regionMul);

                    String searchMul = JsonHelper.getStringField(data, "search_mul");
                    searchMultiplier = Float.parseFloat(searchMul);


                } catch (Exception e) {
                    Logger.error(ServerConstants.TAG, e.toString());
                }
            }
        });
        
        request.setErrorListener(new RatePercentRequest.ErrorListener() {
            @Override
            public void onError(String rlt) {

            }
        });
        request.send();
    }

    private void loadAreaData() {
        RegionListRequest request = new RegionListRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/traffic/buy_traff.php");
        request.setSuccessListener(new RegionListRequest.SuccessCallback() {
            @Override
            public void onSuccess(String rlt) {
                try {
                    areaList = new ArrayList<>();
                    String data = JsonHelper.getStringField(rlt, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray array = new JSONArray(list);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jObj = (JSONObject)array.get(i);
                        AreaInfo info = new AreaInfo();
                        info.regionId = jObj.getString("region_id");
                        info.regionName = jObj.getString("region_name");
                        areaList.add(info);
                    }
                    // Sized to match the loaded area list.
                    areaChecked = new boolean[areaList.size()];
                } catch (Exception e) {
                    Logger.error(ServerConstants.TAG, e.toString());
                }
            }
        });

        request.setErrorListener(new RegionListRequest.ErrorCallback() {
            @Override
            public void onError(String rlt) {

            }
        });
        request.send();
    }

    private void loadBalance() {
        BalanceRequest balanceRequest = new BalanceRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/traffic/user.php");
        balanceRequest.setSuccessListener(new BalanceRequest.BalanceSuccessListener() {
            @Override
            public void onSuccess(String rlt) {
                try {
                    String data = JsonHelper.getStringField(rlt, "data");
                    String gold = JsonHelper.getStringField(data, "totalgold");
                    // The balance is read from data.totalgold; on a parse failure or a failed
                    // request it keeps its previous value.
                    balance = Integer.parseInt(gold);
                } catch (Exception e) {
                    Logger.error(ServerConstants.TAG, e.toString());
                }
            }
        });

        balanceRequest.setFailureListener(new BalanceRequest.BalanceFailureListener() {
            @Override
            public void onFailure(String rlt) {

            }
        });
        balanceRequest.send();
    }

    private void submitOrder(OrderParams orderParams) {
        final TrafficAddRequest trafficAddRequest;
        // The two request forms differ: URL mode sends the url, regions, search id and PV/IP
        // multiple, while keyword mode sends the search id and the keyword groups.
        if (urlMode) {
            trafficAddRequest = new TrafficAddRequest(urlMode, orderParams.userInfo, orderParams.url, orderParams.iptId, orderParams.days, orderParams.regionIds, orderParams.searchId, orderParams.ippv, orderParams.payPass, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/traffic/buy_traff.php");
        } else {
            trafficAddRequest = new TrafficAddRequest(urlMode, orderParams.userInfo, orderParams.iptId, orderParams.days, orderParams.searchId, orderParams.groups, orderParams.payPass, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/traffic/buy_traff.php");
        }

        trafficAddRequest.setSuccessListener(new TrafficAddRequest.SuccessListener() {
            @Override
            public void onSuccess(String rlt) {
                try {
                    // Reports RESULT_OK to the caller, opens the success screen and closes this
                    // one.
                    setResult(RESULT_OK);
                    startActivity(new Intent(BuyTrafficActivity.this, OrderSubmitSuccessActivity.class));
                    finish();
                } catch (Exception e) {
                    Logger.error(ServerConstants.TAG, e.toString());
                }
            }
        });

        trafficAddRequest.setErrorListener(new TrafficAddRequest.ErrorListener() {
            @Override
            public void onError(String rlt) {
                try {
                    String code = JsonHelper.getStringField(rlt, "code");
                    // The error code 302 opens the wrong-password dialog, whose retry reopens the
                    // password dialog and resends the same orderParams with a new password. Any
                    // other error shows the server's message field as a toast.
                    if (code.equals("302")) {
                        WrongPasswordDialog dialog = new WrongPasswordDialog(BuyTrafficActivity.this);
                        dialog.setListener(new WrongPasswordDialog.RetryListener() {
                            @Override
                            public void onRetry() {
                                showPayPasswordDialog();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        String msg = JsonHelper.getStringField(rlt, "message");
                        ToastUtils2.showToast(BuyTrafficActivity.this, msg);
                    }
                } catch (Exception e) {
                    Logger.error(ServerConstants.TAG, e.toString());
                }
            }
        });
        trafficAddRequest.sendRequest();
    }
}
