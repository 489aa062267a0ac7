package com.syvevel.im.module.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.syvevel.finance.payout.AccountDetailRequest;
import com.syvevel.finance.payout.AlipayCashRequest;
import com.syvevel.finance.task.DebitHallTask;
import com.syvevel.finance.task.DebitRepayTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.finance.model.AccountDetailInfo;
import com.syvevel.im.module.finance.ui.activity.debit.DebitHomeActivity;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceAccountAc;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceCashAc;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceRecWebviewAc;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceRechargeAc;
import com.syvevel.im.module.search.SearchAc;
import com.syvevel.im.module.wallet.MyWalletAc1;
import com.syvevel.im.module.yjbteam.YJBTeamAc;
import com.syvevel.im.module.yjq.MainTabHotFragment;
import com.syvevel.im.module.yjbteam.YJBTeamDetailAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.FinanceActions;
import com.syvevel.standin.WalletActions;
import com.syvevel.standin.YjbActions;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The finance part's jobs through the app's own classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {
    private Backend backend;
    private Host host;
    private final String[] answer = new String[2];
    private final ArrayList<AccountDetailInfo> records = new ArrayList<>();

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

    /** The wallet's second grid item (理财) opens the finance account. */
    private Activity openAccount() {
        Activity wallet = Robolectric.buildActivity(MyWalletAc1.class).setup().get();
        ((GridView) wallet.findViewById(R.id.wallet_gridView)).performItemClick(null, 1, 1);
        Intent open = shadowOf(wallet).getNextStartedActivity();
        assertEquals(FinanceAccountAc.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FinanceAccountAc.class, open).setup().get();
        settle();
        return screen;
    }

    // Borrow and lend: the hot tab's finance entry opens the debit home; the loan is listed for
    // repayment; a wrong pay password is refused; the right one moves principal and interest from
    // the borrower to the lender.
    @Test
    public void loanIsListedAndRepaid() throws Exception {
        Backend.Account borrower = account("fib1", "13910000001");
        Backend.Account lender = account("fil1", "13910000011");
        signIn(borrower);
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabHotFragment()).commitNow();
        main.findViewById(R.id.main_hot_finance).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(DebitHomeActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(DebitHomeActivity.class, home).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WalletActions.credit(backend, borrower.userId, "100");
        WalletActions.wallet(backend, borrower).payPassword = Md5Utils.md5("123456");
        FinanceActions.Loan loan = FinanceActions.lend(backend, borrower.userId, lender.userId, "50", "36.5", 10, true);

        DebitHallTask hall = new DebitHallTask(borrower.userName, "1", "0", "100", borrower.userName, "Android", "api/debit.php");
        hall.setSuccessListener(r -> answer[0] = r);
        hall.execute();
        settle();
        JSONArray list = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "list"));
        assertEquals(loan.id, list.getJSONObject(0).getString("detail_id"));
        assertEquals("50.00", list.getJSONObject(0).getString("amt"));

        for (String pwd : new String[]{Md5Utils.md5("654321"), Md5Utils.md5("123456")}) {
            DebitRepayTask repay = new DebitRepayTask(borrower.userName, loan.id, pwd, backend.issueToken(borrower), "Android", "api/loan.php");
            repay.setSuccessListener(r -> answer[0] = r);
            repay.setErrorListener(r -> answer[1] = r);
            repay.execute();
            settle();
        }
        assertEquals("支付密码错误", JsonHelper.getString2(answer[1], "message"));
        assertEquals("0.50", JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "fee"));
        assertEquals(0, new BigDecimal("49.50").compareTo(WalletActions.wallet(backend, borrower).money));
        assertEquals(0, new BigDecimal("50.50").compareTo(WalletActions.wallet(backend, lender).money));
        assertEquals(2, loan.status);
    }

    // Finance account: the wallet's finance item opens the account screen, which shows the
    // balance; a cash-out lowers it and the record list shows the recharge (in) and the cash-out
    // (out). A later cash-out to Alipay from the account's cash screen whose fee the balance can't
    // cover pays out the capped amount that the user confirms.
    @Test
    public void accountShowsBalanceCashAndRecords() throws Exception {
        Backend.Account a = account("fia2", "13910000002");
        signIn(a);
        WalletActions.credit(backend, a.userId, "20");
        Activity screen = openAccount();
        assertEquals("20.00", ((TextView) screen.findViewById(R.id.finance_account_money)).getText().toString());

        AlipayCashRequest cash = new AlipayCashRequest(a.userName, a.userName, "5", "", "2", a.userName, "Android", "api/money.php");
        cash.setSuccessListener(r -> answer[0] = r);
        cash.setErrorListener(r -> answer[1] = r);
        cash.send();
        settle();
        assertEquals(0, new BigDecimal("15").compareTo(WalletActions.wallet(backend, a).money));
        assertEquals("200", JsonHelper.getString2(answer[0], "code"));
        assertNull(answer[1]);

        AccountDetailRequest detail = new AccountDetailRequest(a.userId, a.userName, "0", "25", a.userName, "Android", "api/unionpay.php");
        detail.setListListener(records::addAll);
        detail.send();
        settle();
        assertEquals(2, records.size());
        assertEquals("2", records.get(0).getType());
        assertEquals("1", records.get(1).getType());

        WalletActions.Wallet w = WalletActions.wallet(backend, a);
        w.alipay = "13812345678";
        w.alipayName = "Fia";
        w.payPassword = Md5Utils.md5("123456");
        YjbActions.review(backend, a.userName, "3", "");
        Activity account = openAccount();
        account.findViewById(R.id.finance_account_cash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.finance_recharge_sub).performClick();
        settle();
        Activity cashScreen = host.top();
        assertEquals(FinanceCashAc.class, cashScreen.getClass());
        ((EditText) cashScreen.findViewById(R.id.edit_finance_cash_money)).setText("14");
        cashScreen.findViewById(R.id.finance_cash_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.account_cash_dialog_submit).performClick();
        settle();
        ViewGroup password = ShadowDialog.getLatestDialog().findViewById(R.id.finance_cash_ppe_pwd);
        ((EditText) password.getChildAt(0)).setText("123456");
        settle();
        assertEquals(0, new BigDecimal("2").compareTo(w.money));
    }

    // Recharge: the account's recharge choice opens the recharge screen for Alipay, whose amount
    // asks the backend for the user's pay page, which opens in the recharge web view.
    @Test
    public void rechargeOpensThePayPage() throws Exception {
        Backend.Account a = account("fir4", "13910000004");
        signIn(a);
        Activity screen = openAccount();
        screen.findViewById(R.id.finance_account_recharge).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.rl_finance_recharge_alipay).performClick();
        choice.findViewById(R.id.finance_recharge_sub).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("type"));
        Activity recharge = Robolectric.buildActivity(FinanceRechargeAc.class, next).setup().get();
        ((EditText) recharge.findViewById(R.id.edit_finance_rec_money)).setText("30");
        recharge.findViewById(R.id.finance_rec_submit).performClick();
        Intent page = null;
        for (int i = 0; i < 40 && page == null; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(recharge).getNextStartedActivity();
        }
        assertEquals(FinanceRecWebviewAc.class.getName(), page.getComponent().getClassName());
        assertEquals("http://pay.example/unpaid?user=" + a.userId, page.getStringExtra("url"));
    }

    // YJB team: a team notice (from user 6) in the chat store is found by the search screen; its
    // record opens the team's notice screen, whose detail button opens the team's page.
    @Test
    public void teamDetailOpensFromTheNoticeScreen() throws Exception {
        Backend.Account a = account("fit3", "13910000003");
        signIn(a);
        ChatMessage notice = new ChatMessage();
        notice.setMsgIdAlt("team-1");
        notice.setMessage("YJB team notice");
        notice.setComing(true);
        notice.setFrouserid("6");
        notice.setTouserid(a.userName);
        notice.setType(1);
        notice.setMsgType("1");
        notice.setDate(new Date());
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), a.userName).saveMessage(a.userName, notice);
        Activity search = Robolectric.buildActivity(SearchAc.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit_con)).setText("team notice");
        settle();
        ((ListView) search.findViewById(R.id.lv_chat_record)).performItemClick(null, 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(YJBTeamAc.class.getName(), open.getComponent().getClassName());
        Activity team = Robolectric.buildActivity(YJBTeamAc.class, open).setup().get();
        team.findViewById(R.id.yjb_team_detail).performClick();
        assertEquals(YJBTeamDetailAc.class.getName(),
                shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }
}
