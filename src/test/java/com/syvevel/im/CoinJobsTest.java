package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.syvevel.async.ApiRequest;
import com.syvevel.async.BuyAutoVipTask;
import com.syvevel.async.BuyEnergyTask;
import com.syvevel.async.MineInfoTask;
import com.syvevel.coin.TxidTask;
import com.syvevel.im.Presenter.Im.PromoteVipPresenter;
import com.syvevel.im.Presenter.Im.UserAddAdvPresenter;
import com.syvevel.im.Presenter.Im.view.PromoteVipView;
import com.syvevel.im.Presenter.Im.view.PublishAdvView;
import com.syvevel.im.Presenter.MyWalletPresenter;
import com.syvevel.im.Presenter.view.MyWalletCallback;
import com.syvevel.im.bean.CurrencyEntity;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.mining.EnergyPublishAdvAc;
import com.syvevel.im.module.mining.YjcMiningAc;
import com.syvevel.im.module.mining.MoneroMiningMyAc;
import com.syvevel.im.module.mining.extractmonero.ExtractMoneroAc;
import com.syvevel.im.module.openmining.OpenMineSuccessAc;
import com.syvevel.im.module.wallet.digitalwallet.ExportKeyActivity;
import com.syvevel.im.module.wallet.digitalwallet.PrivateKeyActivity;
import com.syvevel.im.module.wallet.digitalwallet.QuotationActivity;
import com.syvevel.im.module.wallet.digitalwallet.ReceiveCoinActivity;
import com.syvevel.im.module.wallet.digitalwallet.TransactionDetailsActivity;
import com.syvevel.im.module.wallet.digitalwallet.TransferAccountActivity;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.net.WithdrawnXmrGoldTask;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CardActions;
import com.syvevel.standin.CoinActions;
import com.syvevel.standin.WalletActions;
import com.syvevel.standin.YjbActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The coins part's jobs through the app's own classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CoinJobsTest {
    private Backend backend;
    private Host host;
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private Backend.Account account(String name, String tel) {
        return backend.createAccount(name, "pw", "86", tel, name + "@example.org");
    }

    /** Stores the logged-in state that LoginActivity stores, with pay password 123456. */
    private void signIn(Backend.Account a) {
        WalletActions.wallet(backend, a).payPassword = Md5Utils.md5("123456");
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
    }

    private void settle() {
        host.perform("wait 3");
    }

    private BigDecimal count(Backend.Account a, String coin) {
        return CoinActions.holder(backend, a).bags.get(coin).count;
    }

    // Digital wallet: the coins the user holds, each valued, and their total.
    @Test
    public void digitalWalletValuesTheCoins() throws Exception {
        Backend.Account a = account("cola1", "13800000101");
        signIn(a);
        CoinActions.deposit(backend, a.userId, "BTC", "0.5");
        CoinActions.deposit(backend, a.userId, "ETH", "2");
        new MyWalletPresenter(new MyWalletCallback() {
            public void onSuccess(String result) { answer[0] = result; }
            public void onError(String error) { answer[1] = error; }
        }, a.userId).loadWallet();
        settle();
        assertNull(answer[1]);
        String data = JsonHelper.getString2(answer[0], "data");
        assertEquals("25500.00", JsonHelper.getString2(data, "all_reckon_money"));
        assertEquals("0.5", JsonHelper.getString2(JsonHelper.getJsonArray(data, "coin").get(0).toString(), "count"));
    }

    // Receive, from the me tab: the coins and addresses that the digital wallet loaded are kept,
    // and the receive screen shows each coin's address with its QR code.
    @Test
    public void receiveShowsEachCoinsAddressAndQrCode() throws Exception {
        Backend.Account a = account("colm1", "13800000110");
        host.launch();
        for (String line : new String[]{"type username colm1", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_set", "click setting_digital_wallet", "back", "click main_bread_wallet", "back",
                "click tv_receiver_account"}) {
            host.perform(line);
        }
        Activity receive = host.top();
        assertEquals(ReceiveCoinActivity.class, receive.getClass());
        assertEquals(CoinActions.holder(backend, a).bags.get("BTC").address,
                ((TextView) receive.findViewById(R.id.tv_address)).getText().toString());
        // the QR code (500 pixels square) in place of the layout's picture
        assertEquals(500, ((BitmapDrawable) ((ImageView) receive.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap().getWidth());
        host.perform("click rl_coin_type");
        host.perform("item coin_type_list 1");
        assertEquals(CoinActions.holder(backend, a).bags.get("ETH").address,
                ((TextView) receive.findViewById(R.id.tv_address)).getText().toString());
    }

    // Transfer to an address, on the transfer screen with its pay password dialog: the coins move
    // to the address's owner with the right pay password; more than the balance and a wrong pay
    // password are refused.
    @Test
    public void coinsGoToAnAddressAndOverdraftIsRefused() throws Exception {
        Backend.Account from = account("colb2", "13800000102");
        Backend.Account to = account("colc2", "13800000112");
        signIn(from);
        CoinActions.deposit(backend, from.userId, "BTC", "1");
        // opened for a coin and an address, as the wallet's send screens open it
        Activity transfer = Robolectric.buildActivity(TransferAccountActivity.class, new Intent().putExtra("coin_name", "BTC")
                .putExtra("coin_address", CoinActions.holder(backend, to).bags.get("BTC").address)).setup().get();
        List<String> toasts = new ArrayList<>();
        for (String[] send : new String[][]{{"0.4", "123456"}, {"5", "123456"}, {"0.1", "654321"}}) {
            ((EditText) transfer.findViewById(R.id.et_account)).setText(send[0]);
            transfer.findViewById(R.id.btn_confirm).performClick();
            ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ppe_pwd)).getChildAt(0)).setText(send[1]);
            settle();
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("转账成功", "余额不足", "支付密码错误"), toasts);
        assertEquals(0, new BigDecimal("0.6").compareTo(count(from, "BTC")));
        assertEquals(0, new BigDecimal("0.4").compareTo(count(to, "BTC")));
    }

    // Transfer to an address given without its coin, as a code that holds only an address opens
    // the screen: the first coin is chosen, and the coins move.
    @Test
    public void transferToAnAddressWithoutCoinChoosesTheFirstCoin() throws Exception {
        Backend.Account from = account("colr2", "13800000142");
        Backend.Account to = account("cols2", "13800000152");
        signIn(from);
        CoinActions.deposit(backend, from.userId, "BTC", "1");
        Activity transfer = Robolectric.buildActivity(TransferAccountActivity.class, new Intent()
                .putExtra("coin_address", CoinActions.holder(backend, to).bags.get("BTC").address)).setup().get();
        settle();
        assertEquals("BTC", ((TextView) transfer.findViewById(R.id.tv_coin_name)).getText().toString());
        ((EditText) transfer.findViewById(R.id.et_account)).setText("0.4");
        transfer.findViewById(R.id.btn_confirm).performClick();
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ppe_pwd)).getChildAt(0)).setText("123456");
        settle();
        assertEquals("转账成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BigDecimal("0.4").compareTo(count(to, "BTC")));
    }

    // Receive, for a user whose wallet has stored no coins yet: the loading dialog closes.
    @Test
    public void receiveWithNoStoredCoinsClosesItsLoadingDialog() throws Exception {
        signIn(account("colu2", "13800000162"));
        Robolectric.buildActivity(ReceiveCoinActivity.class).setup().get();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Transfer from a scanned coin code: the coin network's service gives the wallet's output and
    // takes the transaction, which pays the scanned address and sends the change, less the fee, back.
    @Test
    public void scannedCoinCodeSendsTheCoins() throws Exception {
        Backend.Account from = account("colp6", "13800000131");
        Backend.Account to = account("colq6", "13800000132");
        CoinActions.deposit(backend, from.userId, "BTC", "0.01");
        String code = "{\"type\":\"5\",\"coin_address\":\"" + CoinActions.holder(backend, to).bags.get("BTC").address
                + "\",\"coin_name\":\"BTC\"}";
        host.launch();
        for (String line : new String[]{"type username colp6", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_set", "click setting_digital_wallet", "back", "click main_bread_wallet", "back",
                "click main_tab_chats", "click right_more", "click popup_scan_qr", "scan " + code, "wait 3",
                "type et_account 0.0015", "click btn_confirm", "type ppe_pwd 123456", "wait 3"}) {
            host.perform(line);
        }
        assertEquals("转账成功", host.lastToast);
        assertEquals(0, new BigDecimal("0.0015").compareTo(count(to, "BTC")));
        assertEquals(0, new BigDecimal("0.008").compareTo(count(from, "BTC")));
    }

    // Unspent output: the coin network's output of a wallet holding 25 BTC gives its whole amount.
    @Test
    public void unspentOutputGivesItsWholeAmount() throws Exception {
        Backend.Account a = account("colt7", "13800000127");
        CoinActions.deposit(backend, a.userId, "BTC", "25");
        TxidTask txid = new TxidTask(CoinActions.holder(backend, a).bags.get("BTC").address);
        txid.setSuccessListener(r -> answer[0] = JsonHelper.getString2(r, "amount"));
        txid.start();
        settle();
        assertEquals("25", answer[0]);
    }

    // Transfer screen: a missing amount, then a missing address, is refused before the pay
    // password is asked for.
    @Test
    public void transferAsksForTheAmountAndTheAddressFirst() throws Exception {
        signIn(account("colk9", "13800000109"));
        Activity transfer = Robolectric.buildActivity(TransferAccountActivity.class).setup().get();
        transfer.findViewById(R.id.tv_user_address).performClick();
        transfer.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入转账金额", ShadowToast.getTextOfLatestToast());
        ((EditText) transfer.findViewById(R.id.et_account)).setText("0.1");
        transfer.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入转账地址", ShadowToast.getTextOfLatestToast());
        settle();
    }

    // Keys: the export list opens a coin's key screen, which shows that coin's address.
    @Test
    public void exportKeyShowsTheCoinsAddress() throws Exception {
        Backend.Account a = account("cold3", "13800000103");
        signIn(a);
        Activity export = Robolectric.buildActivity(ExportKeyActivity.class).setup().get();
        settle();
        ListView list = (ListView) export.findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = Shadows.shadowOf(export).getNextStartedActivity();
        Activity key = Robolectric.buildActivity(PrivateKeyActivity.class, next).setup().get();
        assertEquals(CoinActions.holder(backend, a).bags.get("BTC").address,
                ((TextView) key.findViewById(R.id.tv_coin_address)).getText().toString());
    }

    // Transactions: the details screen has an "all" tab and one tab for each coin of the wallet.
    @Test
    public void transactionDetailsHaveATabPerCoin() throws Exception {
        Backend.Account a = account("colj8", "13800000108");
        signIn(a);
        Activity details = Robolectric.buildActivity(TransactionDetailsActivity.class).setup().get();
        TabLayout tabs = (TabLayout) details.findViewById(R.id.tab_layout);
        for (int i = 0; i < 100 && tabs.getTabCount() < 4; i++) {
            host.perform("wait 0.1");
        }
        assertEquals(4, tabs.getTabCount());
        assertEquals("BTC", tabs.getTabAt(1).getText().toString());
    }

    // Quotations: the screen lists BTC at its CNY price, then that price in each currency.
    @Test
    public void quotationsListTheBtcPriceInEachCurrency() throws Exception {
        Activity quotes = Robolectric.buildActivity(QuotationActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) quotes.findViewById(R.id.mListView)).getRefreshableView();
        for (int i = 0; i < 100 && list.getAdapter().getCount() - list.getHeaderViewsCount() < 5; i++) {
            host.perform("wait 0.1");
        }
        CurrencyEntity btc = (CurrencyEntity) list.getAdapter().getItem(list.getHeaderViewsCount());
        CurrencyEntity usd = (CurrencyEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + 2);
        assertEquals("BTC 45000.0", btc.getCode() + " " + btc.getRate());
        assertEquals("USD 6300.0", usd.getCode() + " " + usd.getRate());
    }

    // Mining: mined YJC shows as the day's amount; the Monero account shows what was mined; the
    // VIP mine is paid from the wallet and refused when the money is short.
    @Test
    public void miningShowsWhatWasMinedAndTheVipMineIsPaid() throws Exception {
        Backend.Account a = account("cole4", "13800000104");
        signIn(a);
        CoinActions.mine(backend, a.userId, "3.5");
        CoinActions.mineXmr(backend, a.userId, "0.25");
        WalletActions.credit(backend, a.userId, "40");
        MineInfoTask info = new MineInfoTask(a.userId, a.userName, "Android", "api/user.php");
        info.setSuccessListener((gold, today, energy, taken, list) -> answer[0] = today + "/" + taken + "/" + list.isEmpty());
        info.send();
        ApiRequest xmr = new ApiRequest(a.userId, a.userName, "", "api/coinhive.php");
        xmr.setSuccessListener(result -> answer[1] = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "balance_xmr"));
        xmr.startRequest();
        settle();
        assertEquals("3.50/1/false", answer[0]);
        assertEquals("0.25", answer[1]);
        String[] codes = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            BuyAutoVipTask vip = new BuyAutoVipTask("30", Md5Utils.md5("123456"), a.userId, a.userName, "Android", "api/mgcvip.php");
            vip.setSuccessListener(result -> codes[n] = "200");
            vip.setFailureListener(result -> codes[n] = JsonHelper.getString2(result, "code"));
            vip.send();
            settle();
        }
        assertEquals("200", codes[0]);
        assertEquals("201", codes[1]);
        assertEquals(0, new BigDecimal("10").compareTo(WalletActions.wallet(backend, a).money));
        assertTrue(CoinActions.holder(backend, a).vipTime > System.currentTimeMillis() / 1000);
    }

    // Extracting Monero: my Monero shows the balance, and its extract screen the least amount;
    // only to the bound address and within the mined balance.
    @Test
    public void moneroIsExtractedToTheBoundAddressOnly() throws Exception {
        Backend.Account a = account("coli7", "13800000107");
        signIn(a);
        CoinActions.mineXmr(backend, a.userId, "0.25");
        YjbActions.coins(backend, a).transAddr = "4XMRBOUND";
        Activity mine = Robolectric.buildActivity(MoneroMiningMyAc.class).setup().get();
        settle();
        assertEquals("0.25", ((TextView) mine.findViewById(R.id.mining_menero_my_balance)).getText().toString());
        mine.findViewById(R.id.mining_menero_my_extract).performClick();
        Activity extract = Robolectric.buildActivity(ExtractMoneroAc.class, Shadows.shadowOf(mine).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("最少提取0.01个门罗币", ((TextView) extract.findViewById(R.id.extract_monero_addr_min)).getText().toString());
        String[] results = new String[3];
        String[][] sends = {{"0.1", "4XMROTHER"}, {"0.5", "4XMRBOUND"}, {"0.1", "4XMRBOUND"}};
        for (int i = 0; i < sends.length; i++) {
            final int n = i;
            WithdrawnXmrGoldTask task = new WithdrawnXmrGoldTask(a.userId, sends[i][0], sends[i][1], a.userName, "Android",
                    "api/coinhive.php");
            task.setSuccessListener(result -> results[n] = "200");
            task.setErrorListener(error -> results[n] = JsonHelper.getString2(error, "code"));
            task.send();
            settle();
        }
        assertEquals("400", results[0]);
        assertEquals("203", results[1]);
        assertEquals("200", results[2]);
        assertEquals(0, new BigDecimal("0.1").compareTo(CoinActions.holder(backend, a).xmrWithdrawn));
    }

    // Binding the Monero address by its QR code: the phone and code views show only after a scan,
    // and 去提取 only after the bind.
    @Test
    public void moneroScanBindShowsEachStepInTurn() throws Exception {
        Backend.Account a = account("coln4", "13800000124");
        host.launch();
        for (String line : new String[]{"type username coln4", "type password pw", "click submitButton",
                "click main_tab_moments", "click main_hot_game", "click rl_minint_btc", "click monero_mining_my",
                "click mining_menero_my_extract", "click extract_monero_bind_sub"}) {
            host.perform(line);
        }
        Activity bind = host.top();
        View code = bind.findViewById(R.id.extract_monero_scan_code);
        View go = bind.findViewById(R.id.extract_monero_scan_go);
        assertEquals("false false", code.isShown() + " " + go.isShown());
        host.perform("scan {\"type\":\"3\",\"address\":\"4XMRSCANNED\"}");
        assertEquals("true false", code.isShown() + " " + go.isShown());
        for (String line : new String[]{"click extract_monero_scan_send", "sms 13800000124",
                "type extract_monero_scan_code $SMS", "click extract_monero_scan_sub"}) {
            host.perform(line);
        }
        assertEquals("4XMRSCANNED", YjbActions.coins(backend, a).transAddr);
        assertEquals("false true", code.isShown() + " " + go.isShown());
    }

    // Open mining: an activation code with the phone's SMS code opens mining; a code already used
    // by another user is refused.
    @Test
    public void miningIsOpenedOnceWithAnActivationCode() throws Exception {
        Backend.Account a = account("colg6", "13800000106");
        Backend.Account other = account("colh6", "13800000116");
        String[] results = new String[2];
        Backend.Account[] users = {a, other};
        for (int i = 0; i < 2; i++) {
            final int n = i;
            signIn(users[i]);
            new PromoteVipPresenter(new PromoteVipView() {
                public void onVipPromoted(String result) { results[n] = "open"; }
                public void onPromoteVipFailed(String result) { results[n] = JsonHelper.getString2(result, "message"); }
            }, users[i].userId, "ACT-1", "AAAAA", backend.issueCode("86", users[i].tel), users[i].userName, "Android",
                    "api/card.php").promoteVip();
            settle();
        }
        assertEquals("open", results[0]);
        assertEquals("激活码已被使用", results[1]);
        assertEquals("ACT-1", CoinActions.holder(backend, a).miningCode);
        // the helper's VIP row of the card's holder now opens the success page
        signIn(a);
        CardActions.bind(backend, a.userId, "YJB0106");
        Activity helper = Robolectric.buildActivity(MainTabMyHelper.class).setup().get();
        settle();
        helper.findViewById(R.id.main_tab_helper_vip).performClick();
        assertEquals(OpenMineSuccessAc.class.getName(), Shadows.shadowOf(helper).getNextStartedActivity().getComponent().getClassName());
    }

    // Energy on the YJC mining screen: energy bought from it shows there when the purchase closes.
    @Test
    public void boughtEnergyShowsOnTheMiningScreen() throws Exception {
        Backend.Account a = account("colm8", "13800000118");
        WalletActions.wallet(backend, a).payPassword = Md5Utils.md5("123456");
        WalletActions.credit(backend, a.userId, "10");
        host.launch();
        for (String line : new String[]{"type username colm8", "type password pw", "click submitButton",
                "click main_tab_moments", "click main_hot_game", "click rl_minint_yjc", "click yjc_mining_buy_energy",
                "type energy_num 40", "click btn_pay", "type ppe_pwd 123456"}) {
            host.perform(line);
        }
        assertEquals(YjcMiningAc.class, host.top().getClass());
        assertEquals("40", ((TextView) host.top().findViewById(R.id.yjc_mining_energy)).getText().toString());
    }

    // Energy: bought with the wallet's money at 0.05 each, refused when the money is short; an ad
    // is published and paid.
    @Test
    public void energyIsBoughtAndAnAdIsPublished() throws Exception {
        Backend.Account a = account("colf5", "13800000105");
        signIn(a);
        WalletActions.credit(backend, a.userId, "1.5");
        String[] results = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            BuyEnergyTask buy = new BuyEnergyTask("1", "20", a.userName, a.userName, "Android", "api/property.php");
            buy.setSuccessListener(result -> results[n] = "200");
            buy.setFailureListener(error -> results[n] = JsonHelper.getString2(error, "code"));
            buy.send();
            settle();
        }
        assertEquals("200", results[0]);
        assertEquals("201", results[1]);
        assertEquals(0, new BigDecimal("20").compareTo(YjbActions.coins(backend, a).energy));
        new UserAddAdvPresenter(new PublishAdvView() {
            public void onAdvPublished(String result) { answer[0] = result; }
            public void onPublishAdvFailed(String result) { answer[1] = result; }
        }, a.userName, a.userId, "Android", Md5Utils.md5("123456"), "Ad", "1", "http://ad.example", "1", "10",
                "api/cardadv.php").addAdv();
        settle();
        assertNull(answer[1]);
        assertEquals(0, new BigDecimal("0").compareTo(WalletActions.wallet(backend, a).money));
        assertEquals(1, CoinActions.holder(backend, a).ads.size());
    }

    // Publishing an ad: a quantity typed when the screen's prices could not be loaded (no one is
    // signed in) shows 0.00元.
    @Test
    public void adQuantityTypedWithoutThePricesShowsNoPrice() throws Exception {
        Activity ad = Robolectric.buildActivity(EnergyPublishAdvAc.class).setup().get();
        ((EditText) ad.findViewById(R.id.energy_publish_adv_num)).setText("5");
        assertEquals("0.00元", ((TextView) ad.findViewById(R.id.energy_publish_adv_gold)).getText().toString());
    }

    // Extracting Monero: an amount that is not a number, such as a lone ".", asks for the amount.
    @Test
    public void moneroExtractAsksAgainForAnAmountThatIsNotANumber() throws Exception {
        signIn(account("cols3", "13800000143"));
        Activity extract = Robolectric.buildActivity(ExtractMoneroAc.class).setup().get();
        settle();
        ((EditText) extract.findViewById(R.id.extract_monero_addr_num)).setText(".");
        extract.findViewById(R.id.extract_monero_addr_sub).performClick();
        assertEquals(extract.getString(R.string.enter_coin_num), ShadowToast.getTextOfLatestToast());
    }
}
