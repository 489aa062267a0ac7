package com.syvevel.im.tryant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.tryant.module.main.GoldLineActivity;
import com.syvevel.im.tryant.module.common.WebViewActivity;
import com.syvevel.im.tryant.module.forgetpwd.ForgetPwdActivity;
import com.syvevel.im.tryant.module.main.MineExMoneyActivity;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.tryant.module.main.MineWalletActivity;
import com.syvevel.im.tryant.module.main.WithDrawActivity;
import com.syvevel.im.tryant.module.main.WithdrawSuccessActivity;
import com.syvevel.im.tryant.module.main.TryantHomeActivity;
import com.syvevel.im.tryant.module.phoneregist.PhoneRegistActivity;
import com.syvevel.im.tryant.module.register.RegistActivity;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.tryant.request.ExpandInfoRequest;
import com.syvevel.im.tryant.request.ExpandRankRequest;
import com.syvevel.im.tryant.request.ExpandRewardRequest;
import com.syvevel.im.tryant.request.GetUserAwardRequest;
import com.syvevel.im.tryant.request.LoginRequest;
import com.syvevel.im.tryant.request.NoviceTaskRequest;
import com.syvevel.im.tryant.request.RechargeGoldRequest;
import com.syvevel.im.tryant.request.RechargeSender;
import com.syvevel.im.tryant.request.RegisterRequest;
import com.syvevel.im.tryant.request.ResetPasswordSender;
import com.syvevel.im.tryant.request.SetUserMasterRequest;
import com.syvevel.im.tryant.request.TransferUserRequest;
import com.syvevel.im.tryant.request.UserInfoRequest;
import com.syvevel.im.tryant.request.UsernameSender;
import com.syvevel.im.tryant.request.VerifyCodeRequest;
import com.syvevel.im.tryant.request.VerifyCodeSender;
import com.syvevel.im.tryant.request.VipRechargeRequest;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.TaskActions;
import com.syvevel.standin.TryantMainActions;
import com.syvevel.standin.WalletActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The task app's account, invitation, wallet and VIP jobs through its request classes and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TryantMainJobsTest {
    private static final String URL = "http://service.example/api/user.php";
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

    private void clear() {
        answer[0] = null;
        answer[1] = null;
    }

    private static String data(String reply, String key) {
        return JsonHelper.getStringField(JsonHelper.getStringField(reply, "data"), key);
    }

    private Backend.Account account(String name, String tel, String payPassword) {
        Backend.Account a = backend.createAccount(name, "pw", "86", tel, name + "@example.org");
        WalletActions.wallet(backend, a).payPassword = ProtocolUtil.md5(payPassword);
        return a;
    }

    private void register(String name, String phone, String referCode) {
        clear();
        RegisterRequest r = new RegisterRequest(name, "secret1", name + "@example.org", phone, referCode, "Android",
                "phone_info", URL);
        r.setSuccessCallback(v -> answer[0] = v);
        r.setErrorCallback(v -> answer[1] = v);
        r.send();
        settle();
    }

    private void login(String name, String password) {
        clear();
        LoginRequest r = new LoginRequest(name, password, "admin", "Android", URL);
        r.setSuccessCallback(v -> answer[0] = v);
        r.setFailureCallback(v -> answer[1] = v);
        r.start();
        settle();
    }

    /** Launches the app, logs in from the login screen and carries out the steps. */
    private void logInAndGo(String name, String password, String... steps) {
        host.launch();
        host.perform("type username " + name);
        host.perform("type password " + password);
        host.perform("click submitButton");
        for (String step : steps) {
            host.perform(step);
        }
    }

    // Home: after log in, the moments tab's club entry opens the task home; its mine tab shows the user.
    // (The mine tab's profile refresh posts to an https address, which the stand-in does not serve yet.)
    @Test
    public void momentsTabOpensTheTaskHomeAndItsMineTab() {
        backend.createAccount("home1", "secret1", "86", "13920000041", "home1@example.org");
        logInAndGo("home1", "secret1", "click main_tab_moments", "click main_hot_tuhao");
        assertEquals(TryantHomeActivity.class, host.top().getClass());
        host.perform("click mine_tv");
        assertEquals("home1", ((TextView) host.top().findViewById(R.id.uname_tv)).getText().toString());
    }

    // VIP upgrade from the me tab: the screen lists the plans with their prices and picks the first.
    @Test
    public void vipUpgradeListsThePlansWithTheirPrices() {
        account("vipup1", "13920000042", "123456");
        logInAndGo("vipup1", "pw", "click main_tab_me", "click tv_vip");
        assertEquals(MineVipUpgradeActivity.class, host.top().getClass());
        ListView plans = host.top().findViewById(R.id.vip_type_lv);
        assertEquals(4, plans.getAdapter().getCount());
        View year = plans.getAdapter().getView(3, null, plans);
        assertEquals("年度会员", ((TextView) year.findViewById(R.id.type_name_tv)).getText().toString());
        assertEquals("28800金豆", ((TextView) year.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("3000金豆", ((TextView) host.top().findViewById(R.id.pay_gold_tv)).getText().toString());
    }

    // Help center from the me tab: the help page opens under its own title.
    @Test
    public void helpCenterOpensTheHelpPage() {
        account("help1", "13920000043", "123456");
        logInAndGo("help1", "pw", "click main_tab_me", "click tv_help_center");
        assertEquals(WebViewActivity.class, host.top().getClass());
        assertEquals("帮助中心", ((TextView) host.top().findViewById(R.id.title_tv)).getText().toString());
    }

    // Phone register, register, log in, find the name by phone and reset the password.
    @Test
    public void registerLogInAndResetPassword() {
        VerifyCodeSender code = new VerifyCodeSender("13920000101", "", "Android", URL);
        code.send();
        settle();
        clear();
        VerifyCodeRequest check = new VerifyCodeRequest("13920000101", backend.lastCode("86", "13920000101"), "", "Android", URL);
        check.setSuccessCallback(v -> answer[0] = v);
        check.setFailureCallback(v -> answer[1] = v);
        check.send();
        settle();
        assertNull(answer[1]);

        register("ant1", "13920000101", "");
        assertNull(answer[1]);
        register("ant1", "13920000102", "");
        assertEquals("301", JsonHelper.getStringField(answer[1], "code"));
        login("ant1", "secret1");
        assertEquals("ant1", data(answer[0], "username"));

        clear();
        UsernameSender byPhone = new UsernameSender("13920000101", "Android", "admin", URL);
        byPhone.setSuccessListener(v -> answer[0] = v);
        byPhone.start();
        settle();
        assertEquals("ant1", data(answer[0], "UserName"));

        ResetPasswordSender reset = new ResetPasswordSender("ant1", "secret2", "Android", "admin", URL);
        reset.sendRequest();
        settle();
        login("ant1", "secret1");
        assertEquals("密码错误", JsonHelper.getStringField(answer[1], "message"));
        login("ant1", "secret2");
        assertNull(answer[1]);
    }

    // Register screen: the name, email and password typed after the phone step make the account,
    // sent over TLS.
    @Test
    public void registerScreenMakesTheAccountOverTls() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class)
                .putExtra(PhoneRegistActivity.EXTRA_PHONE, "13920000103");
        Activity screen = Robolectric.buildActivity(RegistActivity.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.uname_edt)).setText("ant3");
        ((EditText) screen.findViewById(R.id.email_edit)).setText("ant3@example.org");
        ((EditText) screen.findViewById(R.id.pwd_edit)).setText("secret3");
        ((EditText) screen.findViewById(R.id.confirm_pwd_edit)).setText("secret3");
        String log = HostBackend.logOf(() -> {
            screen.findViewById(R.id.submit_btn).performClick();
            settle();
        });
        assertTrue(log.contains("CONNECT service.example:443"));
        assertEquals("secret3", backend.findByName("ant3").password);
    }

    // Invitations: a referral code and a chosen master make pupils of one and two levels.
    @Test
    public void invitationsCountPupilsOfTwoLevels() {
        register("master1", "13920000111", "");
        register("pupil1", "13920000112", "master1");
        register("grand1", "13920000113", "pupil1");
        clear();
        SetUserMasterRequest again = new SetUserMasterRequest("grand1", "master1", "admin", "Android", URL);
        again.setErrorListener(v -> answer[1] = v);
        again.send();
        settle();
        assertEquals("301", JsonHelper.getStringField(answer[1], "code"));

        clear();
        ExpandInfoRequest info = new ExpandInfoRequest("master1", "admin", "Android", URL);
        info.setSuccessListener(v -> answer[0] = v);
        info.send();
        settle();
        assertEquals("1", data(answer[0], "onelevel"));
        assertEquals("1", data(answer[0], "twolevel"));
        assertEquals("master1", data(answer[0], "invite_code"));
    }

    // Wallet: money buys gold, gold goes to another user with the pay password, and shows in the bill.
    @Test
    public void topUpTransferAndBill() throws Exception {
        Backend.Account a = account("wal1", "13920000021", "123456");
        Backend.Account b = account("wal2", "13920000022", "654321");
        WalletActions.wallet(backend, a).money = new BigDecimal("5");
        clear();
        // more than the money: refused with the code that the top-up screen reads as a short balance
        RechargeGoldRequest tooMuch = new RechargeGoldRequest("wal1", "600", "123456", "admin", "Android", URL);
        tooMuch.setErrorListener(v -> answer[1] = v);
        tooMuch.send();
        settle();
        assertEquals("405", JsonHelper.getStringField(answer[1], "code"));
        clear();
        RechargeGoldRequest topUp = new RechargeGoldRequest("wal1", "300", "123456", "admin", "Android", URL);
        topUp.setSuccessListener(v -> answer[0] = v);
        topUp.setErrorListener(v -> answer[1] = v);
        topUp.send();
        settle();
        assertNull(answer[1]);
        assertEquals(300, TaskActions.gold(backend, a.userId));

        clear();
        TransferUserRequest wrong = new TransferUserRequest("wal1", "wal2", "100", "000000", "admin", "Android", URL);
        wrong.setErrorListener(v -> answer[1] = v);
        wrong.send();
        settle();
        assertEquals("支付密码错误", JsonHelper.getStringField(answer[1], "message"));
        TransferUserRequest transfer = new TransferUserRequest("wal1", "wal2", "100", "123456", "admin", "Android", URL);
        transfer.send();
        settle();
        assertEquals(200, TaskActions.gold(backend, a.userId));
        assertEquals(100, TaskActions.gold(backend, b.userId));

        // the receiver's gold bill lists the transfer under its month
        com.syvevel.im.YjbApplication.getInstance().getSpUtil().setUserId("wal2");
        android.app.Activity bill = org.robolectric.Robolectric.buildActivity(com.syvevel.im.tryant.module.main.MineExRecordActivity.class).setup().get();
        settle();
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) bill.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("100金豆", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.money_tv)).getText().toString().replace("+", ""));
    }

    // VIP and new hands: VIP is bought with gold, its new-hand reward is paid once with the master's share; energy too.
    @Test
    public void vipUpgradeNewHandRewardAndEnergy() throws Exception {
        Backend.Account m = account("vipm", "13920000031", "123456");
        Backend.Account a = account("vip1", "13920000032", "123456");
        SetUserMasterRequest master = new SetUserMasterRequest("vip1", "vipm", "admin", "Android", URL);
        master.send();
        settle();
        TaskActions.creditGold(backend, a.userId, 3100);
        VipRechargeRequest vip = new VipRechargeRequest("vip1", "1", "123456", "admin", "Android", URL);
        vip.send();
        settle();
        assertEquals(100, TaskActions.gold(backend, a.userId));
        clear();
        UserInfoRequest info = new UserInfoRequest("vip1", "admin", "Android", URL);
        info.setSuccessListener(v -> answer[0] = v);
        info.send();
        settle();
        assertEquals("2", data(answer[0], "grade"));
        assertEquals("30", data(answer[0], "day_num"));

        clear();
        NoviceTaskRequest tasks = new NoviceTaskRequest("vip1", "admin", "Android", URL);
        tasks.setSuccessListener(v -> answer[0] = v);
        tasks.sendRequest();
        settle();
        assertEquals("3", new JSONArray(data(answer[0], "list")).getJSONObject(1).getString("status"));
        for (int i = 0; i < 2; i++) {
            clear();
            GetUserAwardRequest award = new GetUserAwardRequest("vip1", "2", "admin", "Android", URL);
            award.setSuccessListener(v -> answer[0] = v);
            award.setErrorListener(v -> answer[1] = v);
            award.send();
            settle();
        }
        assertEquals("300", JsonHelper.getStringField(answer[1], "code"));
        assertEquals(300, TaskActions.gold(backend, a.userId));
        assertEquals(20, TaskActions.gold(backend, m.userId));
        clear();
        ExpandRewardRequest reward = new ExpandRewardRequest("vipm", "admin", "Android", URL);
        reward.setSuccessListener(v -> answer[0] = v);
        reward.send();
        settle();
        assertEquals("20", new JSONArray(data(answer[0], "onelevel")).getJSONObject(0).getString("all"));

        clear();
        RechargeSender tooMuch = new RechargeSender(a.userId, "50", "123456", a.userName, "Android", URL);
        tooMuch.setErrorListener(v -> answer[1] = v);
        tooMuch.send();
        settle();
        assertEquals("405", JsonHelper.getStringField(answer[1], "code"));
        RechargeSender energy = new RechargeSender(a.userId, "5", "123456", a.userName, "Android", URL);
        energy.send();
        settle();
        assertEquals(5, TryantMainActions.energy(backend, a.userId));
        assertEquals(250, TaskActions.gold(backend, a.userId));
    }
    // Wallet: the mine tab's wallet shows the gold; its withdrawal lists the platform's lines and
    // the users who buy gold; a line's withdraw screen refuses more gold than the balance, and a
    // withdrawal within it goes through the line, which gets the gold.
    @Test
    public void walletShowsTheGoldAndWithdrawGoesThroughALine() throws Exception {
        Backend.Account a = account("wdr1", "13920000051", "123456");
        Backend.Account line = account("wdrline", "13920000052", "123456");
        TryantMainActions.addLine(backend, line.userId);
        TaskActions.creditGold(backend, a.userId, 500);
        logInAndGo("wdr1", "pw", "click main_tab_moments", "click main_hot_tuhao", "click mine_tv", "click wallet_tv");
        assertEquals(MineWalletActivity.class, host.top().getClass());
        TextView balance = host.top().findViewById(R.id.balance_gold_tv);
        for (int i = 0; i < 20 && !"500".contentEquals(balance.getText()); i++) {
            host.perform("wait 0.5");
        }
        assertEquals("500", balance.getText().toString());

        host.perform("click withdraw_gold_tv");
        assertEquals(GoldLineActivity.class, host.top().getClass());
        ListView lines = host.top().findViewById(R.id.list_view);
        for (int i = 0; i < 20 && (lines.getAdapter() == null || lines.getAdapter().getCount() < 4); i++) {
            host.perform("wait 0.5");
        }
        assertEquals(4, lines.getAdapter().getCount());
        assertEquals("平台线路一", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.user_name_tv)).getText().toString());
        lines.getAdapter().getView(3, null, lines).findViewById(R.id.go_tv).performClick();
        settle();
        assertEquals(WithDrawActivity.class, host.top().getClass());
        withdraw("800");
        assertEquals(WithDrawActivity.class, host.top().getClass());
        assertEquals(500, TaskActions.gold(backend, a.userId));
        withdraw("200");
        assertEquals(WithdrawSuccessActivity.class, host.top().getClass());
        assertEquals(300, TaskActions.gold(backend, a.userId));
        assertEquals(200, TaskActions.gold(backend, line.userId));
    }

    // Exchange: money turns into gold on the exchange screen (1 yuan is 100 gold), sent over TLS.
    @Test
    public void exchangeScreenTurnsMoneyIntoGoldOverTls() {
        Backend.Account a = account("exg1", "13920000053", "123456");
        WalletActions.wallet(backend, a).money = new BigDecimal("5");
        logInAndGo("exg1", "pw");
        host.top().startActivity(new Intent(host.top(), MineExMoneyActivity.class));
        settle();
        host.perform("type examts_edt 200");
        String log = HostBackend.logOf(() -> {
            host.perform("click submit_btn");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        });
        assertTrue(log.contains("CONNECT server.example:443"));
        assertEquals(200, TaskActions.gold(backend, a.userId));
    }

    /** Types the amount on the withdraw screen, submits and gives the pay password in its dialog. */
    private void withdraw(String gold) {
        host.perform("type num_edt " + gold);
        host.perform("click submit_btn");
        ((EditText) ((PayPwdEditText) ShadowDialog.getLatestDialog().findViewById(R.id.ppe_pwd)).getChildAt(0)).setText("123456");
        settle();
    }

    // Gold bill: a top-up lists as +N and an energy purchase as -N, and each one's detail reads
    // 交易成功 with its amount.
    @Test
    public void goldBillListsTopUpInAndEnergyOutAsDone() {
        Backend.Account a = account("bill7", "13920000071", "123456");
        WalletActions.wallet(backend, a).money = new BigDecimal("15");
        logInAndGo("bill7", "pw", "click main_tab_moments", "click main_hot_tuhao", "click mine_tv", "click wallet_tv",
                "click topup_tv", "type num_other_edt 1500", "click submit_btn", "type ppe_pwd 123456", "back",
                "click buy_energy_tv", "type energy_num_edt 5", "click submit_btn", "type ppe_pwd 123456", "back",
                "click exrecord_tv");
        ListView rows = ((PullToRefreshListView) host.top().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        String[] amounts = {"-50", "+1500"};
        for (int i = 0; i < amounts.length; i++) {
            View row = rows.getAdapter().getView(i + 1, null, rows);
            assertEquals(amounts[i] + "金豆", ((TextView) row.findViewById(R.id.money_tv)).getText().toString());
            host.perform("item pull_to_refresh_listview " + (i + 1) + " parent_layout");
            assertEquals("交易成功", ((TextView) host.top().findViewById(R.id.state_tv)).getText().toString());
            assertEquals(amounts[i], ((TextView) host.top().findViewById(R.id.gold_num_tv)).getText().toString());
            host.perform("back");
        }
    }

    // Top-up: a custom amount whose pay dialog is cancelled, then changed, charges the changed amount.
    @Test
    public void topUpChargesTheCustomAmountTypedLast() {
        Backend.Account a = account("top8", "13920000081", "123456");
        WalletActions.wallet(backend, a).money = new BigDecimal("15");
        logInAndGo("top8", "pw", "click main_tab_moments", "click main_hot_tuhao", "click mine_tv", "click wallet_tv",
                "click topup_tv", "type num_other_edt 1500", "click submit_btn", "back",
                "type num_other_edt 700", "click submit_btn", "type ppe_pwd 123456");
        assertEquals(700, TaskActions.gold(backend, a.userId));
        assertEquals(0, new BigDecimal("8").compareTo(WalletActions.wallet(backend, a).money));
    }

    // Invitation: the rule texts show the reward amounts that the server sends, not the defaults.
    @Test
    public void inviteRulesShowTheServerRewards() {
        account("inv9", "13920000091", "123456");
        logInAndGo("inv9", "pw", "click main_tab_moments", "click main_hot_tuhao", "click mine_tv", "click invite_tv");
        settle();
        String rule = ((TextView) host.top().findViewById(R.id.reward_rule1_tv)).getText().toString();
        assertTrue(rule, rule.contains("奖励0"));
    }

    // Invitation ranking (the whole list, as InviteRankActivity asks): the most pupils of both levels come first.
    @Test
    public void inviteRankPutsTheMostPupilsFirst() throws Exception {
        account("rankm", "13920000061", "1");
        String[] pupils = {"rankp1", "rankp2", "rankp3", "rankp4"};
        for (int i = 0; i < pupils.length; i++) {
            account(pupils[i], "1392000006" + (i + 2), "1");
            new SetUserMasterRequest(pupils[i], i < 3 ? "rankm" : "rankp1", "admin", "Android", URL).send();
            settle();
        }
        clear();
        ExpandRankRequest rank = new ExpandRankRequest("rankm", "-1", "", "admin", "Android", URL);
        rank.setSuccessListener(v -> answer[0] = v);
        rank.send();
        settle();
        JSONObject top = new JSONArray(data(answer[0], "list")).getJSONObject(0);
        assertEquals("rankm", top.getString("username"));
        assertEquals("4", top.getString("invite_count"));
    }

    // Forgotten password: a code is asked for, and next with a wrong code stops the countdown; the
    // get-code label is back and can be tapped, so a new code can be asked for.
    @Test
    public void forgetPasswordLetsANewCodeBeAskedForAfterNext() {
        backend.createAccount("fgt1", "secret1", "86", "13920000121", "fgt1@example.org");
        Activity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        TextView getCode = screen.findViewById(R.id.get_vercode_tv);
        ((EditText) screen.findViewById(R.id.phone_edt)).setText("13920000121");
        getCode.performClick();
        settle();
        ((EditText) screen.findViewById(R.id.verti_edt)).setText("000000");
        screen.findViewById(R.id.next_btn).performClick();
        settle();
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }
}
