/*
 * Shows the account transaction history of the user whose id and token the application has stored,
 * as a paged list that can be narrowed by record type. onCreate asks for page 1 of type "0".
 * loadTrades builds an AccountHistoryRequest whose success listener fills the shared trades list
 * and rebinds a TradeAdapter, and whose error listener steps back the page counter and decides
 * whether "load more" stays visible. tradeType and pageIndex record the type code and page of the
 * list on screen, so the "load more" button asks for the next page of that same type. doFilter
 * opens a bottom dialog in which each button clears the list, requests page 1 of one type code and
 * resets those two fields. Only one request is kept in tradeTask, and it is cancelled when a new
 * one starts or the activity is destroyed.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.TradeAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.TradeRecord;
import com.syvevel.request.AccountHistoryRequest;

import java.util.ArrayList;

/**
 * 账户交易信息
 */
public class TradeDetailsAc extends Activity {
    /**
     * List widget for the records; it receives a new adapter on every successful load rather than
     * keeping one.
     */
    private YJBGridView gridView;
    private ImageView backButton;
    /**
     * Most recent adapter, null until the first successful load, which is why every handler checks
     * it before notifying. Each instance wraps the same trades list, so clearing that list and
     * notifying the old adapter empties the screen.
     */
    private TradeAdapter adapter;
    /**
     * Hidden until a response arrives, disabled with "正在加载..." while a next page is pending, and
     * shown as "加载更多" only after at least 25 rows are on screen.
     */
    private Button loadMoreButton;
    private TextView titleView;
    /**
     * Filter dialog built by doFilter. Each dismiss sets it back to null, so the null checks in
     * the click handlers never dismiss it twice.
     */
    private Dialog dialog;
    private static final String TAG = "TradeDetailsAc";
    /**
     * Type code sent again by "load more". The handlers in doFilter set it to 0, 1, 2, 3, 4, 5, 7,
     * 8, 9, 10, 11, 12 or 20.
     */
    private int tradeType = 0;// 默认为交易记录
    /**
     * One-based number of the last page requested for tradeType. It is raised before a "load more"
     * request and lowered again if that request fails.
     */
    private int pageIndex = 1;
    /**
     * The one request this screen holds. loadTrades replaces it on each call and onDestroy cancels
     * it.
     */
    private AccountHistoryRequest tradeTask;
    /**
     * Rows on screen. A page-1 response replaces them, a later page is appended, and the filter
     * handlers clear them directly before requesting.
     */
    private ArrayList<TradeRecord> trades = new ArrayList<TradeRecord>();



    /**
     * Sets up the window and views, starts the first load, then wires "load more" and back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, calling the setter only when another orientation is
        // requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        // Runs before setContentView, so any change it makes is already in place when the layout
        // is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.trade_details);
        gridView = (YJBGridView) findViewById(R.id.trade_listview);
        backButton = (ImageView) findViewById(R.id.back);
        loadMoreButton = (Button) findViewById(R.id.loadmore);
        // Hidden until the first response decides whether more pages exist.
        loadMoreButton.setVisibility(View.GONE);
        // Type "0", page 1 matches the field defaults tradeType 0 and pageIndex 1, so the first
        // tap on "load more" asks for page 2 of type 0.
        loadTrades("0", pageIndex);

        // 加载更多
        loadMoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.log(TAG, "type================" + tradeType);
                Logger.log(TAG, "count================" + pageIndex);
                // The counter is advanced before the request. If that request fails, the error
                // listener lowers it again, so the next tap retries the same page. Example:
                // pageIndex 1 becomes 2 and page 2 is requested.
                pageIndex++;
                loadTrades(String.valueOf(tradeType), pageIndex);
                // The button stays disabled with this label until one of loadTrades's listeners
                // restores or hides it, so a second tap cannot skip a page while one is pending.
                loadMoreButton.setText("正在加载...");
                loadMoreButton.setEnabled(false);
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen. onDestroy then cancels any pending request.
                finish();
            }
        });
    }


    //筛选交易记录
    public void doFilter(View v) {
        /**
         * 先扎到交易记录的一页  再进行筛选操作
         */
        try{
        // Reloads page 1 of type "0" before the filter dialog is shown, as the note above says.
        // tradeType and pageIndex are reset to match, so "load more" continues from this list.
        loadTrades("0", 1);
        tradeType = 0;
        pageIndex = 1;
        // A fresh layout is inflated on every call, so button highlights from an earlier opening
        // are not carried over.
        View view = getLayoutInflater().inflate(R.layout.condition_dialog, null);
        // Each of these buttons selects one type code in its listener below. Cancel closes the
        // dialog without loading anything.
        final Button allInfo = (Button) view.findViewById(R.id.all_info);

        final Button redpkgInfo = (Button) view.findViewById(R.id.redpkg_info);
        final Button transInfo = (Button) view.findViewById(R.id.trans_info);
        final Button rechargeInfo = (Button) view.findViewById(R.id.recharge_info);
        final Button withdrawInfo = (Button) view.findViewById(R.id.withdraw_info);
        final Button refund = (Button) view.findViewById(R.id.refund);
        final Button cashInfo = (Button) view.findViewById(R.id.cash_info);//现金红包
        final Button getCash = (Button) view.findViewById(R.id.get_cash);//领取现金红包
        final Button buyEnergy = (Button) view.findViewById(R.id.condition_buy_energy);//购买能量
        final Button buyVen = (Button) view.findViewById(R.id.condition_buy_ven);//购买云元
        final Button getOil = (Button) view.findViewById(R.id.condition_get_oil);//领取油气值
        final Button getFee = (Button) view.findViewById(R.id.condition_get_fee);//领取云元
        final Button creditExchange = (Button) view.findViewById(R.id.condition_credit_exchange);//信用兑换
        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        // Makes the cancel label bold through the button's text paint rather than through a
        // typeface.
        cancelButton.getPaint().setFakeBoldText(true);
        // The dialog is shown first. Its window position, width and content are then adjusted on
        // the live window.
        dialog = new Dialog(this);
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A transparent window background leaves only the inflated layout visible. Bottom gravity
        // pins that layout to the screen's lower edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full-width dialog. The change on params takes effect only through the setAttributes call
        // below.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager wm = this.getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        // Applies the width set on params, which was read from the window's current attributes.
        window.setAttributes(params);
        // The content is set after show, so the dialog shows the filter layout once this line
        // runs.
        dialog.setContentView(view);

        // Cancel only closes the dialog. The list and counters keep the type-0, page-1 state set
        // at the top of doFilter.
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        // 红包记录
        redpkgInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the tapped button as selected (but_click_icon, white text) and every other
                // filter button as unselected (but_hlicon, #333333). Each handler below repeats
                // this pattern with its own button selected. The dialog is dismissed in the same
                // tap.
                redpkgInfo.setBackgroundResource(R.drawable.but_click_icon);
                redpkgInfo.setTextColor(Color.parseColor("#ffffff"));
                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                // Hidden until the response for the new type decides whether more pages exist.
                loadMoreButton.setVisibility(View.GONE);
                // Clears the shared list and notifies the adapter built on it, so rows of the
                // previous type disappear while the new request is pending.
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Red packet filter, type code 1. tradeType and pageIndex are set after the call,
                // which changes nothing here: the listeners never read tradeType, and the
                // pageIndex test in the error listener applies only to pages above 1.
                loadTrades("1", 1);
                tradeType = 1;
                pageIndex = 1;
                // Closes the filter once the new load has started. The null check guards against a
                // dismiss already done.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        //全部记录
        allInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "All records" uses type code 0, the same request doFilter issued when it opened.
                allInfo.setBackgroundResource(R.drawable.but_click_icon);
                allInfo.setTextColor(Color.parseColor("#ffffff"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                // Same reset as the other handlers: hide "load more", empty the list on screen,
                // then request page 1.
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Type 0, page 1 again. The fields are reset so that "load more" continues with
                // page 2 of type 0.
                loadTrades("0", 1);
                tradeType = 0;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //转账记录
        transInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Transfer filter, type code 2, with the same highlight, clear, load and dismiss
                // steps.
                transInfo.setBackgroundResource(R.drawable.but_click_icon);
                transInfo.setTextColor(Color.parseColor("#ffffff"));

                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 2 and resets the counters to match.
                loadTrades("2", 1);
                tradeType = 2;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //充值记录
        rechargeInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recharge filter, type code 3.
                rechargeInfo.setBackgroundResource(R.drawable.but_click_icon);
                rechargeInfo.setTextColor(Color.parseColor("#ffffff"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Here pageIndex is set before tradeType, the reverse of the other handlers. The
                // result is the same, since neither listener reads tradeType.
                loadTrades("3", 1);
                pageIndex = 1;
                tradeType = 3;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //提现记录
        withdrawInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Withdrawal filter, type code 4.
                withdrawInfo.setBackgroundResource(R.drawable.but_click_icon);
                withdrawInfo.setTextColor(Color.parseColor("#ffffff"));
                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 4. From now on "load more" asks for pages 2, 3 and so on
                // of type 4.
                loadTrades("4", 1);
                tradeType = 4;
                pageIndex = 1;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //退款记录
        refund.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refund filter, type code 5.
                refund.setBackgroundResource(R.drawable.but_click_icon);
                refund.setTextColor(Color.parseColor("#ffffff"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 5 and resets the counters.
                loadTrades("5", 1);
                tradeType = 5;
                pageIndex = 1;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //现金红包
        cashInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cash red packet filter, type code 9.
                cashInfo.setBackgroundResource(R.drawable.but_click_icon);
                cashInfo.setTextColor(Color.parseColor("#ffffff"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 9.
                loadTrades("9", 1);
                tradeType = 9;
                pageIndex = 1;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //领取现金红包
        getCash.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Filter for claimed cash red packets, type code 8.
                getCash.setBackgroundResource(R.drawable.but_click_icon);
                getCash.setTextColor(Color.parseColor("#ffffff"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 8 and resets the counters.
                loadTrades("8", 1);
                tradeType = 8;
                pageIndex = 1;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });


        //购买能量
        buyEnergy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Energy purchase filter, type code 7.
                buyEnergy.setBackgroundResource(R.drawable.but_click_icon);
                buyEnergy.setTextColor(Color.parseColor("#ffffff"));
                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 7.
                loadTrades("7", 1);
                tradeType = 7;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //购买云元
        buyVen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Filter for purchases of 云元, type code 10.
                buyVen.setBackgroundResource(R.drawable.but_click_icon);
                buyVen.setTextColor(Color.parseColor("#ffffff"));
                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 10 and resets the counters.
                loadTrades("10", 1);
                tradeType = 10;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //领取油气值
        getOil.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Filter for claimed 油气值, type code 11.
                getOil.setBackgroundResource(R.drawable.but_click_icon);
                getOil.setTextColor(Color.parseColor("#ffffff"));
                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 11.
                loadTrades("11", 1);
                tradeType = 11;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });

        //领取云元
        getFee.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Filter for claimed 云元, type code 12.
                getFee.setBackgroundResource(R.drawable.but_click_icon);
                getFee.setTextColor(Color.parseColor("#ffffff"));
                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                creditExchange.setBackgroundResource(R.drawable.but_hlicon);
                creditExchange.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 12 and resets the counters.
                loadTrades("12", 1);
                tradeType = 12;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        //信用兑换
        creditExchange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Credit exchange filter, type code 20.
                creditExchange.setBackgroundResource(R.drawable.but_click_icon);
                creditExchange.setTextColor(Color.parseColor("#ffffff"));
                allInfo.setBackgroundResource(R.drawable.but_hlicon);
                allInfo.setTextColor(Color.parseColor("#333333"));


                redpkgInfo.setBackgroundResource(R.drawable.but_hlicon);
                redpkgInfo.setTextColor(Color.parseColor("#333333"));

                transInfo.setBackgroundResource(R.drawable.but_hlicon);
                transInfo.setTextColor(Color.parseColor("#333333"));

                rechargeInfo.setBackgroundResource(R.drawable.but_hlicon);
                rechargeInfo.setTextColor(Color.parseColor("#333333"));
                withdrawInfo.setBackgroundResource(R.drawable.but_hlicon);
                withdrawInfo.setTextColor(Color.parseColor("#333333"));
                refund.setBackgroundResource(R.drawable.but_hlicon);
                refund.setTextColor(Color.parseColor("#333333"));
                cashInfo.setBackgroundResource(R.drawable.but_hlicon);
                cashInfo.setTextColor(Color.parseColor("#333333"));
                getCash.setBackgroundResource(R.drawable.but_hlicon);
                getCash.setTextColor(Color.parseColor("#333333"));
                buyEnergy.setBackgroundResource(R.drawable.but_hlicon);
                buyEnergy.setTextColor(Color.parseColor("#333333"));
                buyVen.setBackgroundResource(R.drawable.but_hlicon);
                buyVen.setTextColor(Color.parseColor("#333333"));
                getOil.setBackgroundResource(R.drawable.but_hlicon);
                getOil.setTextColor(Color.parseColor("#333333"));
                getFee.setBackgroundResource(R.drawable.but_hlicon);
                getFee.setTextColor(Color.parseColor("#333333"));
                loadMoreButton.setVisibility(View.GONE);
                if (!trades.isEmpty()) {
                    trades.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Requests page 1 of type 20. This is the highest code any handler here sends.
                loadTrades("20", 1);
                tradeType = 20;
                pageIndex = 1;

                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
        }catch (Exception e){
            // Any exception while building the dialog or wiring its buttons is logged by its
            // message only. The page-1 reload started at the top of this method stays in effect.
            Logger.log(TAG,e.toString());
        }
    }
    /**
     * Cancels the pending request and drops the reference as the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tradeTask != null) {
            tradeTask.cancel();
            tradeTask = null;
        }
    }

    /**
     * Requests one page of records of the given type code and installs listeners that update
     * trades, the adapter and the "load more" button. page is one-based; the page size is fixed at
     * 25.
     */
    private void loadTrades(final String type, final int page) {
        try{
        // Cancels any earlier request before the field is overwritten, so switching filters or
        // paging leaves a single request owned by this screen.
        if (tradeTask != null) {
            tradeTask.cancel();
        }
        // Arguments in order: type code, stored user id, page number as text, page size "25",
        // stored token, platform "Android" and the endpoint path. The size of 25 is what the tests
        // against 24 below rely on.
        tradeTask = new AccountHistoryRequest(type, YjbApplication.getInstance().getSpUtil().getUserId(), String.valueOf(page), "25", YjbApplication
                .getInstance().getSpUtil().getToken(), "Android", "api/money.php");
        // Success: merges the received records into trades and rebinds the list.
        tradeTask.setSuccessListener(new AccountHistoryRequest.AccountHistoryListener() {
            @Override
            public void onLoaded(ArrayList<TradeRecord> records) {
                // Page 1 replaces the list and later pages append. Example: page 1 returns 25 rows
                // and page 2 returns 10, leaving 35 rows with "load more" hidden.
                if (page == 1) {
                    trades.clear();
                }
                trades.addAll(records);
                // Shown here, then kept or hidden by the size test below.
                loadMoreButton.setVisibility(View.VISIBLE);
                // A new adapter over the same trades list is created and set on every response.
                // The filter handlers can therefore notify whichever adapter is current after
                // clearing the list.
                adapter = new TradeAdapter(TradeDetailsAc.this, trades);
                gridView.setAdapter(adapter);
                // Scrolls to the last row, so after "load more" the newest appended row is in
                // view.
                gridView.setSelection(trades.size() - 1);
                if (type.equals("0")) {
                    if (page == 1) {

                    }
                } else {

                    if (page == 1) {

                    }
                }

                // The test is on the page just received. The request asks for 25 rows, so a full
                // page gives 25 > 24 and shows "load more". A page of 24 or fewer hides it.
                if (records.size() > 24) {
                    // Restores the label and enabled state that the "load more" tap replaced with
                    // "正在加载..." and disabled.
                    loadMoreButton.setText("加载更多");
                    loadMoreButton.setEnabled(true);
                } else {
                    // A short page is taken as the last one. If the total is an exact multiple of
                    // 25, the last full page still shows the button. The next request then returns
                    // either an empty list, which hides it here, or a "500" error, which hides it
                    // in the error listener.
                    loadMoreButton.setVisibility(View.GONE);
                }
            }
        });
        // Failure: rolls back the page counter and sets the button from the error code and the
        // rows already held.
        tradeTask.setErrorListener(new AccountHistoryRequest.AccountHistoryErrorListener() {
            @Override
            public void onError(String error) {
                // Undoes the increment from the "load more" tap, so the next tap asks for the same
                // page again. The page == pageIndex test skips the rollback when a filter has
                // since reset the counter. Example: pageIndex 3, page 3 fails, pageIndex becomes
                // 2, and the next tap requests page 3 again.
                if (page > 1 && page == pageIndex) {
                    pageIndex--;
                }
                // The error text is read as JSON and its "code" field selects the branch below.
                String code = JsonHelper.getString(error, "code");
                // "500" on page 1 is treated as "no data" and empties the list. On later pages a
                // "500" leaves the rows already shown in place and hides "load more".
                if (code.equals("500")) {
                    if (page == 1) {
                        // Shows a short "暂无数据" toast, then empties whatever the list still held.
                        Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                        loadMoreButton.setVisibility(View.GONE);
                        if (!trades.isEmpty()) {
                            trades.clear();
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A later page with "500" is treated as the end of the data. The rows
                        // already loaded stay.
                        loadMoreButton.setVisibility(View.GONE);
                    }
                } else {
                    // Other errors leave the button available for another try, subject to the row
                    // count check below.
                    loadMoreButton.setVisibility(View.VISIBLE);
                }

                // The VISIBLE set for a non-"500" error lasts only when 25 or more rows are already
                // loaded; otherwise the button ends up GONE.
                if (trades.size() > 24) {
                    // Re-enables the button and restores its label after a failed "load more",
                    // undoing the disabled "正在加载..." state.
                    loadMoreButton.setText("加载更多");
                    loadMoreButton.setEnabled(true);
                } else {
                    // Fewer than 25 rows on screen means no further page is offered, whatever the
                    // error code.
                    loadMoreButton.setVisibility(View.GONE);
                }

            }
        });

        // The request starts only after both listeners are attached.
        tradeTask.load();
        }catch (Exception e){
            // A failure while building or starting the request is logged and swallowed. The button
            // keeps whatever state it had before.
            Logger.log(TAG,e.toString());
        }
    }
}
