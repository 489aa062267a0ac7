package com.syvevel.im;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevel.im.Presenter.GetAssureListPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.CreateTransactionGroupPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayCashPresenter;
import com.syvevel.im.Presenter.Im.GiveRedPacketPresenter;
import com.syvevel.im.Presenter.Im.RedPacketInfoPresenter;
import com.syvevel.im.Presenter.Im.RedPacketPresenter;
import com.syvevel.im.Presenter.Im.redpacket.GetUnionpayUrlActivity;
import com.syvevel.im.Presenter.Im.redpacket.WebviewAlpayActivity;
import com.syvevel.im.Presenter.Im.redpacket.WebviewUninActivity;
import com.syvevel.im.Presenter.Im.view.CashAccountView;
import com.syvevel.im.Presenter.Im.view.RedPacketView;
import com.syvevel.im.Presenter.Im.SetPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.AssureCallback;
import com.syvevel.im.Presenter.Im.view.EnvelopCallback;
import com.syvevel.im.Presenter.Im.view.RedPacketDetailsCallback;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.bean.TradeRecord;
import com.syvevel.im.Presenter.Im.view.SetPayPwdView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.callback.impl.TransactionPresenter;
import com.syvevel.im.Presenter.view.GetAssureListCallback;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.module.transmoney.TransMoneySendDone4QrDetailAc;
import com.syvevel.im.module.wallet.MyWalletAc1;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardAc;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardInfoAc;
import com.syvevel.im.module.wallet.redpacket.WalletRedpAc;
import com.syvevel.im.module.wallet.securedtransaction.TransactionAppealActivity;
import com.syvevel.im.tryant.util.VerifyCodeManager;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.syvevel.paypal.UserPaypalSubmitter;
import com.syvevel.standin.Backend;
import com.syvevel.standin.WalletActions;
import com.syvevel.transfer.TransferMoneySender;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The wallet part's jobs through the app's own classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private Backend backend;
    private Host host;
    private final String[] answer = new String[2];
    private boolean launched;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private Backend.Account account(String name, String tel) {
        return backend.createAccount(name, "pw", "86", tel, name + "@example.org");
    }

    /** Stores the logged-in state that LoginActivity stores. */
    private void signIn(Backend.Account a) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
    }

    private void settle() {
        host.perform("wait 3");
    }

    /** Launches AppStart and plays the script lines. */
    private void play(String... lines) {
        if (!launched) {
            host.launch();
            launched = true;
        }
        for (String line : lines) {
            host.perform(line);
        }
    }

    /** The signed-in user's red-packet records, as the wallet's red-packet screen lists them. */
    private AdapterView<?> redPacketRecords() {
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), WalletRedpAc.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 0.5");
        host.perform("click wallet_redp_info");
        settle();
        return host.top().findViewById(R.id.wallet_redp_detail_listview);
    }

    private BigDecimal money(Backend.Account a) {
        return WalletActions.wallet(backend, a).money;
    }

    // My wallet: the wallet screen reached from the "me" tab shows the balance the backend holds.
    @Test
    public void walletScreenShowsTheBalance() throws Exception {
        Backend.Account a = account("walt1", "13900000001");
        WalletActions.credit(backend, a.userId, "12.5");
        host.launch();
        host.perform("type username walt1");
        host.perform("type password pw");
        host.perform("click submitButton");
        host.perform("click main_tab_me");
        host.perform("click main_my_wallet");
        assertEquals(MyWalletAc1.class, host.top().getClass());
        assertEquals("￥12.50", ((TextView) host.top().findViewById(R.id.wallet_change_text)).getText().toString());
    }

    // Bank card, from the wallet: with no card bound its screen shows the add row with its word,
    // and no unbind button.
    @Test
    public void bankScreenWithoutACardShowsOnlyTheAddRow() throws Exception {
        account("bia11", "13900000011");
        play("type username bia11", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_wallet", "click lin_bank_card");
        assertEquals(AddBankCardAc.class, host.top().getClass());
        ViewGroup add = host.top().findViewById(R.id.lin_add_bank);
        assertEquals("添加银行卡", ((TextView) add.getChildAt(0)).getText().toString());
        assertFalse(host.top().findViewById(R.id.wallet_bank_unbind).isShown());
    }

    // Bank card, from the wallet: a card removed elsewhere while the screen is open is gone when
    // the screen comes back, and the add row shows again.
    @Test
    public void bankScreenDropsACardRemovedElsewhere() throws Exception {
        Backend.Account a = account("bib12", "13900000032");
        WalletActions.wallet(backend, a).card = new JSONObject().put("bank_id", "1").put("bank_name", "中国工商银行")
                .put("bank_logo", "").put("bank_no", "6222020200001234");
        play("type username bib12", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_wallet", "click lin_bank_card");
        assertTrue(host.top().findViewById(R.id.wallet_bank_unbind).isShown());
        WalletActions.wallet(backend, a).card = null;
        host.top().startActivity(new Intent(host.top(), MyWalletAc1.class));
        play("wait 0.5", "back");
        settle();
        assertEquals(AddBankCardAc.class, host.top().getClass());
        assertFalse(host.top().findViewById(R.id.wallet_bank_unbind).isShown());
        assertTrue(host.top().findViewById(R.id.lin_add_bank).isShown());
    }

    // Bank card form: the card is bound with the bank picked on the bank list screen.
    @Test
    public void bankCardIsBoundWithTheBankPickedFromTheList() throws Exception {
        Backend.Account a = account("bic13", "13900000033");
        signIn(a);
        YjbApplication.getInstance().province_name = "广东省";
        YjbApplication.getInstance().city_name = "深圳市";
        YjbApplication.getInstance().region_name = "南山区";
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), AddBankCardInfoAc.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 0.5");
        host.perform("type cash_unin_account_editbank 6222020200001234");
        host.perform("click rl_cash_unin_account_bank");
        settle();
        host.perform("item add_bank_card_listview 1");
        host.perform("type cash_unin_account_branch 南山支行");
        host.perform("click cash_unin_account_sub");
        settle();
        assertEquals("2", WalletActions.wallet(backend, a).card.optString("bank_id"));
    }

    // Pay password: set, then the check answers right (200), none given (501) and wrong (400).
    @Test
    public void payPasswordIsSetThenChecked() throws Exception {
        Backend.Account a = account("pat2", "13900000002");
        signIn(a);
        new SetPayPwdPresenter(new SetPayPwdView() {
            public void onSuccess(String result) { answer[0] = result; }
            public void onFailure(String error) { answer[1] = error; }
        }, a.userId, "123456", a.userName, "Android", "api/money.php").load();
        settle();
        assertNull(answer[1]);
        String[] codes = new String[3];
        String[] sent = {Md5Utils.md5("123456"), "", Md5Utils.md5("654321")};
        for (int i = 0; i < 3; i++) {
            final int n = i;
            CheckPayPwdView view = new CheckPayPwdView() {
                public void onPayPwdChecked(String result) { codes[n] = "200"; }
                public void onFailure(String error) { codes[n] = JsonHelper.getString2(error, "code"); }
            };
            new CheckPayPwdPresenter(view, a.userName, sent[i], backend.issueToken(a), "Android", "api/money.php")
                    .checkPayPwd();
            settle();
        }
        assertEquals("200", codes[0]);
        assertEquals("501", codes[1]);
        assertEquals("400", codes[2]);
    }

    // Transfer: the amount moves from sender to receiver; more than the balance is refused.
    @Test
    public void transferMovesMoneyAndRefusesOverdraft() throws Exception {
        Backend.Account from = account("tom3", "13900000003");
        Backend.Account to = account("tia3", "13900000013");
        signIn(from);
        WalletActions.credit(backend, from.userId, "10");
        for (String amount : new String[]{"4", "7"}) {
            TransferMoneySender sender = new TransferMoneySender(from.userId, to.userId, amount, "note", "",
                    from.userName, "Android", "api/money.php");
            sender.setSuccessListener(result -> answer[0] = result);
            sender.setFailListener(result -> answer[1] = result);
            sender.send();
            settle();
        }
        assertEquals(0, new BigDecimal("6").compareTo(money(from)));
        assertEquals(0, new BigDecimal("4").compareTo(money(to)));
        assertEquals("余额不足", JsonHelper.getString2(answer[1], "message"));
    }

    // Accounts: a PayPal account bound through UserPaypalSubmitter is what the backend holds.
    @Test
    public void paypalAccountIsBound() throws Exception {
        Backend.Account a = account("pam4", "13900000004");
        signIn(a);
        UserPaypalSubmitter submitter = new UserPaypalSubmitter(a.userId, "pam4@paypal.example", a.userName,
                "Android", "api/money.php");
        submitter.send();
        settle();
        assertEquals("pam4@paypal.example", WalletActions.wallet(backend, a).paypal);
    }

    // Secured transaction: the buyer starts and pays it (frozen), it lists as unfinished, and on
    // the buyer's confirmation the seller receives the amount.
    @Test
    public void securedTransactionFreezesThenPaysTheSeller() throws Exception {
        Backend.Account buyer = account("bea5", "13900000005");
        Backend.Account seller = account("sam5", "13900000015");
        WalletActions.credit(backend, buyer.userId, "50");
        WalletActions.wallet(backend, buyer).payPassword = Md5Utils.md5("123456");
        signIn(buyer);
        String pwd = Md5Utils.md5("123456");
        AssureCallback view = new AssureCallback() {
            public void onCreateTransactionGroupSuccess(String s) { answer[0] = s; }
            public void onCreateTransactionGroupError(String s) { answer[1] = s; }
        };
        new CreateTransactionGroupPresenter(view, buyer.userId, buyer.userId, seller.userId, "20", pwd, buyer.userName, "", "", "api/assure.php")
                .createTransactionGroup();
        settle();
        String orderId = JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "assure_order");
        assertEquals(0, new BigDecimal("30").compareTo(money(buyer)));
        final String[] listed = new String[1];
        GetAssureListCallback list = new GetAssureListCallback() {
            public void onSuccess(String result) { listed[0] = result; }
            public void onError(String errorMsg) { listed[0] = errorMsg; }
        };
        new GetAssureListPresenter(list, "1", "1", "api/assure.php").execute();
        settle();
        assertEquals(orderId, JsonHelper.getString2(JsonHelper.getJsonArray(listed[0], "data").get(0), "id"));
        TransactionPresenter confirm = new TransactionPresenter(buyer.userName, orderId, "20", "", pwd, "");
        confirm.start();
        settle();
        assertEquals(0, new BigDecimal("20").compareTo(money(seller)));
        assertEquals(2, WalletActions.order(backend, orderId).status);
    }

    /**
     * The buyer, with 50 paid in and the pay password 123456, logs in and opens a secured trade of 20
     * with the seller; the reply lands in answer.
     */
    private void openTrade(Backend.Account buyer, Backend.Account seller) throws Exception {
        WalletActions.credit(backend, buyer.userId, "50");
        WalletActions.wallet(backend, buyer).payPassword = Md5Utils.md5("123456");
        play("type username " + buyer.userName, "type password pw", "click submitButton");
        new CreateTransactionGroupPresenter(new AssureCallback() {
            public void onCreateTransactionGroupSuccess(String s) { answer[0] = s; }
            public void onCreateTransactionGroupError(String s) { answer[1] = s; }
        }, buyer.userId, buyer.userId, seller.userId, "20", Md5Utils.md5("123456"), buyer.userName, "", "",
                "api/assure.php").createTransactionGroup();
        for (int i = 0; i < 50 && answer[0] == null && answer[1] == null; i++) {
            play("wait 0.2");
        }
        settle();
    }

    // Secured-trade records (我的账户 → 交易记录): the buyer's paid order lists as with the seller,
    // and its detail words its state as the chat words it.
    @Test
    public void securedTradeRecordsListTheOrderAndWordItsState() throws Exception {
        Backend.Account buyer = account("bur21", "13900000021");
        Backend.Account seller = account("sul21", "13900000031");
        openTrade(buyer, seller);
        play("click main_tab_me", "click main_my_wallet", "click rl_change", "click btn_transactions_list");
        assertEquals("与sul21的担保交易", ((TextView) host.top().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("未完成", ((TextView) host.top().findViewById(R.id.tv_status)).getText().toString());
        play("click btn_order_detail");
        assertEquals("双方正在进保交易", ((TextView) host.top().findViewById(R.id.tv_status)).getText().toString());
    }

    // Secured transaction appeal: a paid order's appeal needs the screen's captcha, then the pay
    // password, and puts the order under appeal.
    @Test
    public void securedTransactionIsAppealed() throws Exception {
        Backend.Account buyer = account("apa10", "13900000010");
        Backend.Account seller = account("aps10", "13900000020");
        openTrade(buyer, seller);
        String orderId = JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "assure_order");
        host.top().startActivity(new Intent(host.top(), TransactionAppealActivity.class)
                .putExtra("order_id", orderId).putExtra("status", "1"));
        play("wait 0.1", "type et_reason not delivered", "type et_verification_code ????", "click btn_submit");
        assertEquals("验证码错误，重新输入", host.lastToast);
        play("type et_verification_code " + VerifyCodeManager.getInstance(host.top()).getCode(), "click btn_submit");
        View pwd = ShadowDialog.getLatestDialog().findViewById(R.id.ppe_pwd);
        ((EditText) ((ViewGroup) pwd).getChildAt(0)).setText("123456");
        for (int i = 0; i < 50 && WalletActions.order(backend, orderId).status != 4; i++) {
            play("wait 0.2");
        }
        assertEquals(4, WalletActions.order(backend, orderId).status);
        assertEquals("not delivered", WalletActions.order(backend, orderId).appeal);
    }

    // Red packets: a packet given to a friend leaves the sender's balance and its details show
    // its count and total.
    @Test
    public void redPacketIsGivenAndItsDetailsShow() throws Exception {
        Backend.Account from = account("rae6", "13900000006");
        Backend.Account to = account("rob6", "13900000016");
        WalletActions.credit(backend, from.userId, "10");
        signIn(from);
        EnvelopCallback view = new EnvelopCallback() {
            public void onGiveRedPacketSuccess(String s) { answer[0] = s; }
            public void onGiveRedPacketError(String s) { answer[1] = s; }
        };
        new GiveRedPacketPresenter(view, from.userName, to.userId, "3", "", "1", "1", "", "wish", "", "0",
                from.userName, "Android", "api/hongbao.php").start();
        settle();
        String packetId = JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "hongbao_id");
        assertEquals(0, new BigDecimal("7").compareTo(money(from)));
        assertEquals("wish", WalletActions.packet(backend, packetId).greeting);
        final Map<?, ?>[] shown = new Map<?, ?>[1];
        RedPacketDetailsCallback details = new RedPacketDetailsCallback() {
            public void showReceivers(Map<String, String> map, ArrayList<RedPacketRecord> list) { shown[0] = map; }
            public void onLoadFailed(String str) { answer[1] = str; }
        };
        new RedPacketInfoPresenter(details, packetId, from.userId, from.userName, "Android", "api/hongbao.php")
                .loadRedPacketInfo();
        settle();
        assertEquals("1", shown[0].get("num"));
        assertEquals("3.00", shown[0].get("money"));
        // The sender's red-packet records list the packet, not the money credited before it.
        AdapterView<?> records = redPacketRecords();
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("1", ((TradeRecord) records.getAdapter().getItem(0)).type);
        // The friend opens it once (RedPacketGetDialog's call); a second open is refused.
        signIn(to);
        RedPacketView opener = new RedPacketView() {
            public void onRedPacketSuccess(String s) { answer[0] = s; }
            public void onRedPacketError(String s) { answer[1] = s; }
        };
        for (int i = 0; i < 2; i++) {
            new RedPacketPresenter(opener, packetId, backend.issueToken(to), to.userName, "Android", "api/hongbao.php")
                    .loadRedPacket();
            settle();
        }
        assertEquals(0, new BigDecimal("3").compareTo(money(to)));
        assertEquals("你已领取过该红包", JsonHelper.getString2(answer[1], "message"));
    }

    // Red-packet records: a large packet given and one received show their whole amounts, to the cent.
    @Test
    public void redPacketRecordsShowLargeAmountsToTheCent() throws Exception {
        Backend.Account a = account("ral12", "13900000012");
        for (String direction : new String[]{"i", "o"}) {
            WalletActions.wallet(backend, a).records.add(new JSONObject().put("id", direction).put("type", "1")
                    .put("direction", direction).put("money", "1234567.89").put("status", "2").put("fail_reason", "")
                    .put("pay_type", "").put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        signIn(a);
        AdapterView<?> records = redPacketRecords();
        assertEquals("-1234567.89", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.money)).getText().toString());
        assertEquals("+1234567.89", ((TextView) records.getAdapter().getView(1, null, records).findViewById(R.id.money)).getText().toString());
    }

    // Recharge: the account screen's Alipay channel shows what the balance will be and opens the
    // pay page; the page stays unpaid, so the balance is unchanged.
    @Test
    public void rechargeOpensTheUnpaidPayPage() throws Exception {
        Backend.Account a = account("ria7", "13900000007");
        WalletActions.credit(backend, a.userId, "12.5");
        play("type username ria7", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_wallet", "click rl_change", "click btn_my_account_recharge", "click rv_cash_alpay",
                "click btn_cash_sub", "type edit_account_recharge_money 5");
        assertEquals("当前账户余额12.50元，充值金额为5.00元，实际账户余额为17.50元",
                ((TextView) host.top().findViewById(R.id.info)).getText().toString());
        host.perform("click btn_account_recharge");
        assertEquals(WebviewAlpayActivity.class, host.top().getClass());
        assertEquals(0, new BigDecimal("12.5").compareTo(money(a)));
    }

    // Recharge on a device whose locale writes decimals with a comma: typing the amount still
    // shows it, and the pay page opens.
    @Test
    public void rechargeWorksInACommaLocale() throws Exception {
        Backend.Account a = account("rib14", "13900000014");
        WalletActions.credit(backend, a.userId, "12.5");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            play("type username rib14", "type password pw", "click submitButton", "click main_tab_me",
                    "click main_my_wallet", "click rl_change", "click btn_my_account_recharge", "click rv_cash_alpay",
                    "click btn_cash_sub", "type edit_account_recharge_money 5");
            assertTrue(((TextView) host.top().findViewById(R.id.info)).getText().toString().contains("充值金额为5.00元"));
            host.perform("click btn_account_recharge");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(WebviewAlpayActivity.class, host.top().getClass());
    }

    // Recharge by UnionPay: the other channel of the dialog; an empty amount is refused there.
    @Test
    public void rechargeByUnionPayRefusesAnEmptyAmount() throws Exception {
        account("rue8", "13900000018");
        play("type username rue8", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_wallet", "click rl_change", "click btn_my_account_recharge", "click rv_cash_unin",
                "click btn_cash_sub", "click btn_get_unionpay_url_recharge");
        assertEquals(GetUnionpayUrlActivity.class, host.top().getClass());
        assertEquals("充值金额不能为空!", host.lastToast);
        play("type get_unionpay_url_recharge_money 5", "click btn_get_unionpay_url_recharge");
        assertEquals(WebviewUninActivity.class, host.top().getClass());
    }

    // Cash-out: CashAccountAc1's withdrawal takes the amount from the balance; one beyond it
    // reaches the error callback.
    @Test
    public void cashOutTakesTheAmountAndReportsOverdraft() throws Exception {
        Backend.Account a = account("cid8", "13900000008");
        signIn(a);
        WalletActions.credit(backend, a.userId, "10");
        CashAccountView view = new CashAccountView() {
            public void showWithdrawSuccess(String s) { answer[0] = s; }
            public void showWithdrawError(String s) { answer[1] = s; }
        };
        for (int i = 0; i < 2; i++) {
            new GetAlipayCashPresenter(view, a.userName, "6", "5", "1", "cid8@alipay.example", "Cid", a.userName,
                    "Android", "api/money.php").getAlipayCash();
            settle();
        }
        assertEquals(0, new BigDecimal("4").compareTo(money(a)));
        assertEquals("余额不足", JsonHelper.getString2(answer[1], "message"));
    }

    // Invite code: the "me" tab's invite entry shows the user's code and the register link with it.
    @Test
    public void inviteCodeShowsTheUsersCodeAndLink() throws Exception {
        account("ivan9", "13900000009");
        play("type username ivan9", "type password pw", "click submitButton", "click main_tab_me",
                "click main_my_invite");
        assertEquals(MyInviteCodeAc.class, host.top().getClass());
        assertEquals("ivan9", ((TextView) host.top().findViewById(R.id.tv_my_invite_code)).getText().toString());
        assertEquals("http://web.app.example/register/index.php?invite_code=ivan9",
                ((TextView) host.top().findViewById(R.id.tv_my_invite_link)).getText().toString());
    }

    // Paying a scanned receive code (what ScanPopup hands on): past the pay password, an amount
    // beyond the balance shows the server's refusal; within it, the payee receives it.
    @Test
    public void scannedCodeIsPaidAfterARefusal() throws Exception {
        Backend.Account payer = account("qia9", "13900000019");
        Backend.Account payee = account("qib9", "13900000029");
        WalletActions.wallet(backend, payer).payPassword = Md5Utils.md5("123456");
        WalletActions.credit(backend, payer.userId, "4");
        play("type username qia9", "type password pw", "click submitButton");
        host.top().startActivity(new Intent(host.top(), ReceiveMoneyAc.class).putExtra("user_name", "qib9")
                .putExtra("recv_id", payee.userId).putExtra("money", "5"));
        play("wait 0.1");
        for (int i = 0; i < 2; i++) {
            play("click trans_btn");
            View pwd = ShadowDialog.getLatestDialog().findViewById(R.id.ppe_pwd);
            ((EditText) ((ViewGroup) pwd).getChildAt(0)).setText("123456");
            play("wait 0.5");
            if (i == 0) {
                assertEquals("余额不足", host.lastToast);
                WalletActions.credit(backend, payer.userId, "2");
            }
        }
        assertEquals(TransMoneySendDone4QrDetailAc.class, host.top().getClass());
        assertEquals(0, new BigDecimal("5").compareTo(money(payee)));
    }
}
