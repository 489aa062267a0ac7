package com.daltatix.four.manage.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltatix.four.manage.money.WebMoney;
import com.daltatix.four.shop.WebShop;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CodeLevelInfo;
import com.syvevel.im.bean.FourFieldInfo;
import com.syvevel.im.bean.TextRecord;
import com.syvevel.im.module.yjq.MainTabHotFragment;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.standin.Backend;
import com.syvevel.standin.FinanceActions;
import com.syvevel.standin.WalletActions;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** YJB deals through the deal screens' own requests and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DealJobsTest {
    private Backend backend;
    private Host host;
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private void settle() {
        host.perform("wait 3");
    }

    private void sell(Backend.Account a, String count, String price) {
        SellYJBRequest sell = new SellYJBRequest(a.userName, a.userId, count, price, a.userName, "Android", "api/trade.php");
        sell.setSuccessCallback(r -> answer[0] = r);
        sell.setFailureCallback(r -> answer[1] = r);
        sell.executeRequest();
        settle();
    }

    // Buy in, then sell part: YJB and money move with the fees, the trade list shows both, and a
    // sale beyond the holding is refused.
    @Test
    public void buyThenSellAndListTrades() throws Exception {
        Backend.Account a = backend.createAccount("fid1", "pw", "86", "13920000001", "fid1@example.org");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        WalletActions.credit(backend, a.userId, "100");

        BuyInYjbRequest buy = new BuyInYjbRequest(a.userName, a.userId, "10", "2.00", "0.01", a.userName, "Android", "api/trade.php");
        buy.setErrorListener(r -> answer[1] = r);
        buy.start();
        settle();
        sell(a, "4", "3.00");
        assertEquals(0, new BigDecimal("6").compareTo(FinanceActions.yjb(backend, a.userId)));
        assertEquals(0, new BigDecimal("91.56").compareTo(WalletActions.wallet(backend, a).money));
        assertEquals("200", JsonHelper.getString2(answer[0], "code"));

        TradeListRequest trades = new TradeListRequest(a.userName, a.userName, "Android", "api/trade.php");
        trades.setSuccessListener(r -> answer[0] = r);
        trades.start();
        settle();
        JSONArray list = new JSONArray(answer[0]);
        assertEquals("5", list.getJSONObject(0).getString("type"));
        assertEquals("4", list.getJSONObject(1).getString("type"));

        sell(a, "100", "3.00");
        assertEquals("YJB不足", JsonHelper.getString2(answer[1], "message"));
    }
    private void waitFor(BigDecimal yjb, Backend.Account a) {
        for (int i = 0; i < 20 && yjb.compareTo(FinanceActions.yjb(backend, a.userId)) != 0; i++) {
            host.perform("wait 0.5");
        }
    }

    // The buy screen: it shows the buy fee, estimates the money for a count and the count for an
    // amount, each in its own view, and buys either way at the screen's price; a count typed
    // meanwhile leaves the amount's estimate, which the amount buy takes, as it was.
    @Test
    public void buyScreenBuysByCountAndByAmount() throws Exception {
        Backend.Account a = backend.createAccount("fid2", "pw", "86", "13920000002", "fid2@example.org");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        WalletActions.credit(backend, a.userId, "100");
        Bundle price = new Bundle();
        price.putString("new_price", "2.00");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BuyInYJB.class).putExtra("new_price", price);
        Activity screen = Robolectric.buildActivity(BuyInYJB.class, open).setup().get();
        settle();
        assertEquals("0.01", ((TextView) screen.findViewById(R.id.tv_rate)).getText().toString());
        TextView estimate = screen.findViewById(R.id.tv_expect_buy_yjb_money_count);
        TextView countEstimate = screen.findViewById(R.id.tv_expect_buy_yjb_count);
        ((EditText) screen.findViewById(R.id.edit_buy_yjb_count)).setText("10");
        assertEquals("20.0", estimate.getText().toString());
        screen.findViewById(R.id.btn_buy_in_yjb).performClick();
        waitFor(new BigDecimal("10"), a);
        assertEquals(0, new BigDecimal("79.80").compareTo(WalletActions.wallet(backend, a).money));

        screen.findViewById(R.id.btn_buy_yjb_change).performClick();
        ((EditText) screen.findViewById(R.id.buy_yjb_money)).setText("10");
        assertEquals("5.0", countEstimate.getText().toString());
        screen.findViewById(R.id.btn_buy_in_yjb).performClick();
        waitFor(new BigDecimal("15"), a);
        assertEquals(0, new BigDecimal("15").compareTo(FinanceActions.yjb(backend, a.userId)));

        screen.findViewById(R.id.btn_buy_yjb_change).performClick();
        ((EditText) screen.findViewById(R.id.edit_buy_yjb_count)).setText("1");
        assertEquals("2.0", estimate.getText().toString());
        screen.findViewById(R.id.btn_buy_yjb_change).performClick();
        screen.findViewById(R.id.btn_buy_in_yjb).performClick();
        waitFor(new BigDecimal("20"), a);
        assertEquals(0, new BigDecimal("20").compareTo(FinanceActions.yjb(backend, a.userId)));
    }

    private Backend.Account signedIn(String name, String tel) {
        Backend.Account a = backend.createAccount(name, "pw", "86", tel, name + "@example.org");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
        return a;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // The main screen's deals tab shows the latest price, the market's buy and sell orders and
    // the user's own trades, newest first (the market is shared by the tests' users).
    @Test
    public void dealsTabListsOrdersAndTrades() throws Exception {
        Backend.Account a = signedIn("fid3", "13920000003");
        WalletActions.credit(backend, a.userId, "100");
        BuyInYjbRequest buy = new BuyInYjbRequest(a.userName, a.userId, "10", "2.00", "0.01", a.userName, "Android", "api/trade.php");
        buy.start();
        settle();
        sell(a, "4", "2.50");

        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.main_tab_deal).performClick();
        settle();
        assertEquals("2", text(main, R.id.price_int));
        assertEquals(".500", text(main, R.id.price_fraction));
        ListView buys = main.findViewById(R.id.listview_manage_deal_buy);
        assertEquals("2.00", ((FourFieldInfo) buys.getAdapter().getItem(0)).getSecond());
        ListView sales = main.findViewById(R.id.listview_manage_deal_sell);
        assertEquals("2.50", ((CodeLevelInfo) sales.getAdapter().getItem(0)).getCode());
        ListView trades = main.findViewById(R.id.listview_manage_deal_submit);
        assertEquals(2, trades.getAdapter().getCount());
        assertEquals("卖出", ((TextRecord) trades.getAdapter().getItem(0)).getStatus());
        assertEquals("买入", ((TextRecord) trades.getAdapter().getItem(1)).getStatus());
    }

    // The main screen's money tab opens the fund details, which load their page.
    @Test
    public void moneyTabOpensTheFundPage() {
        signedIn("fid4", "13920000004");
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.main_tab_money).performClick();
        main.findViewById(R.id.manage_money_fund).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebMoney.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebMoney.class, open).setup().get();
        assertEquals("http://www.shop.example/site/mobile.php",
                shadowOf((WebView) page.findViewById(R.id.web_shop)).getLastLoadedUrl());
    }

    // The moments tab's shop entry opens the shop, which loads its page.
    @Test
    public void shopEntryOpensTheShopPage() {
        signedIn("fid5", "13920000005");
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabHotFragment()).commitNow();
        main.findViewById(R.id.main_hot_shop).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(WebShop.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebShop.class, open).setup().get();
        assertEquals("http://shop.example", shadowOf((WebView) page.findViewById(R.id.web_shop)).getLastLoadedUrl());
    }
}
