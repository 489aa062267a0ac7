package com.syvevel.im.module.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.json.JsonHelper;
import com.syvevel.finance.payout.AccountDetailRequest;
import com.syvevel.finance.payout.AlipayCashRequest;
import com.syvevel.finance.task.DebitHallTask;
import com.syvevel.finance.task.DebitRepayTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.finance.model.AccountDetailInfo;
import com.syvevel.im.module.finance.ui.activity.debit.DebitHomeActivity;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceAccountAc;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceRecWebviewAc;
import com.syvevel.im.module.finance.ui.activity.wallet.FinanceRechargeAc;
import com.syvevel.im.module.yjbteam.YJBTeamAc;
import com.syvevel.im.module.yjq.MainTabHotFragment;
import com.syvevel.im.module.yjbteam.YJBTeamDetailAc;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.FinanceActions;
import com.syvevel.standin.WalletActions;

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

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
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
        assertEquals("50.50", list.getJSONObject(0).getString("amt"));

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

    // Finance account: the account screen shows the balance; a cash-out lowers it and the record
    // list shows the recharge (in) and the cash-out (out).
    @Test
    public void accountShowsBalanceCashAndRecords() throws Exception {
        Backend.Account a = account("fia2", "13910000002");
        signIn(a);
        WalletActions.credit(backend, a.userId, "20");
        Activity screen = Robolectric.buildActivity(FinanceAccountAc.class).setup().get();
        settle();
        assertEquals("20.00", ((TextView) screen.findViewById(R.id.finance_account_money)).getText().toString());

        AlipayCashRequest cash = new AlipayCashRequest(a.userName, a.userName, "5", "", "2", a.userName, "Android", "api/money.php");
        cash.setErrorListener(r -> answer[1] = r);
        cash.send();
        settle();
        assertEquals(0, new BigDecimal("15").compareTo(WalletActions.wallet(backend, a).money));

        AccountDetailRequest detail = new AccountDetailRequest(a.userId, a.userName, "0", "25", a.userName, "Android", "api/unionpay.php");
        detail.setListListener(records::addAll);
        detail.send();
        settle();
        assertEquals(2, records.size());
        assertEquals("2", records.get(0).getType());
        assertEquals("1", records.get(1).getType());
    }

    // Recharge: the account's recharge choice opens the recharge screen for Alipay, whose amount
    // asks the backend for the user's pay page, which opens in the recharge web view.
    @Test
    public void rechargeOpensThePayPage() throws Exception {
        Backend.Account a = account("fir4", "13910000004");
        signIn(a);
        Activity screen = Robolectric.buildActivity(FinanceAccountAc.class).setup().get();
        settle();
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

    // YJB team: the detail button of the team's notice screen opens the team's page.
    @Test
    public void teamDetailOpensFromTheNoticeScreen() throws Exception {
        signIn(account("fit3", "13910000003"));
        Activity team = Robolectric.buildActivity(YJBTeamAc.class).setup().get();
        team.findViewById(R.id.yjb_team_detail).performClick();
        assertEquals(YJBTeamDetailAc.class.getName(),
                shadowOf(team).getNextStartedActivity().getComponent().getClassName());
    }
}
