package com.syvevel.im.module.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.finance.ui.activity.debit.AddBorrowMoneyActivity;
import com.syvevel.im.module.finance.ui.activity.debit.AddLendActivity;
import com.syvevel.im.module.finance.ui.activity.debit.AddLendTimeActivity;
import com.syvevel.im.module.finance.ui.activity.debit.BorrowInActivity;
import com.syvevel.im.module.finance.ui.activity.debit.BorrowInInterestActivity;
import com.syvevel.im.module.finance.ui.activity.debit.BorrowOutActivity;
import com.syvevel.im.module.finance.ui.activity.debit.BorrowOutInterestActivity;
import com.syvevel.im.module.finance.ui.activity.debit.DebitHomeActivity;
import com.syvevel.im.module.finance.ui.activity.debit.MyDebitActivity;
import com.syvevel.im.module.finance.ui.activity.debit.RepaymentActivity;
import com.syvevel.im.module.finance.ui.activity.myloan.repay.ReimburseAc;
import com.syvevel.im.module.finance.ui.activity.myloan.repay.ReimburseDetailAc;
import com.syvevel.im.module.finance.ui.activity.myloan.repay.RepayAc;
import com.syvevel.im.module.finance.ui.activity.myloan.repay.RepaySuccessAc;
import com.syvevel.im.module.finance.ui.activity.myloan.repay.ToRepayAc;
import com.syvevel.im.module.yjq.MainTabHotFragment;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.FinanceActions;
import com.syvevel.standin.WalletActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Borrow and lend: the debit screens and the loan repayment screens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DebitJobsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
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

    /** Runs the main looper until the condition holds (the app's requests answer meanwhile). */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the screen did not get there");
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Clicks the view and opens the screen that the click started, which must be of the given type. */
    private <T extends Activity> T click(Activity screen, View view, Class<T> expected) {
        view.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(Activity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    /** Types the password into the pay password dialog's field. */
    private static void typePayPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup field = dialog.findViewById(R.id.ppe_pwd);
        ((EditText) field.getChildAt(0)).setText(password);
    }

    // The hot tab's finance entry opens the debit home; its two tabs select one at a time; its
    // buttons open the lend and borrow forms.
    @Test
    public void debitHomeSwitchesTabsAndOpensTheForms() throws Exception {
        signIn(account("deh1", "13920000001"));
        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainTabHotFragment()).commitNow();
        DebitHomeActivity home = click(main, main.findViewById(R.id.main_hot_finance), DebitHomeActivity.class);

        home.findViewById(R.id.lin_lending).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_lending).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.v_borrow_money).getVisibility());
        assertEquals(Color.parseColor("#FF2D68E6"), ((TextView) home.findViewById(R.id.lending)).getCurrentTextColor());
        home.findViewById(R.id.lin_borrow_money).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.v_lending).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_borrow_money).getVisibility());
        assertEquals(Color.parseColor("#333333"), ((TextView) home.findViewById(R.id.lending)).getCurrentTextColor());

        click(home, home.findViewById(R.id.add_lend), AddLendActivity.class);
        click(home, home.findViewById(R.id.add_borrow_money), AddBorrowMoneyActivity.class);
    }

    // Adding a lend: the repayment date picked shows in the form and the picker opens on it again;
    // the period entry opens the period screen.
    @Test
    public void addLendPicksTheRepaymentDateAndOpensThePeriod() throws Exception {
        DebitHomeActivity home = Robolectric.buildActivity(DebitHomeActivity.class).setup().get();
        AddLendActivity form = click(home, home.findViewById(R.id.add_lend), AddLendActivity.class);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

        form.findViewById(R.id.refund_last_time).performClick();
        DatePicker picker = findDatePicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        picker.updateDate(year, Calendar.FEBRUARY, 3);
        ((ViewGroup) ((ViewGroup) picker.getParent()).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(year + "年2月3日", text(form, R.id.refund_last_time));

        form.findViewById(R.id.refund_last_time).performClick();
        picker = findDatePicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(year, picker.getYear());
        assertEquals(Calendar.FEBRUARY, picker.getMonth());
        assertEquals(3, picker.getDayOfMonth());

        click(form, form.findViewById(R.id.refund_life_num), AddLendTimeActivity.class);
    }

    private static DatePicker findDatePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = findDatePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Repaying: the list of loans to repay opens the loan's page, which shows it unpaid; the pay
    // password, once checked, pays principal and interest to the lender and shows the receipt,
    // whose button returns to the list.
    @Test
    public void loanIsRepaidThroughItsPage() throws Exception {
        Backend.Account borrower = account("der1", "13920000002");
        Backend.Account lender = account("del1", "13920000012");
        signIn(borrower);
        WalletActions.credit(backend, borrower.userId, "100");
        WalletActions.wallet(backend, borrower).payPassword = Md5Utils.md5("123456");
        FinanceActions.Loan loan = FinanceActions.lend(backend, borrower.userId, lender.userId, "50", "36.5", 10, true);

        RepayAc list = Robolectric.buildActivity(RepayAc.class).setup().get();
        await(() -> ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertEquals("50.5", ((TextView) row(list, 0).findViewById(R.id.my_loan_repay_money)).getText().toString());
        ToRepayAc page = click(list, row(list, 0).findViewById(R.id.btn_my_loan_repay), ToRepayAc.class);
        await(() -> text(page, R.id.tv_to_repay_statue).equals("未还款"));
        assertEquals("50.00元", text(page, R.id.tv_to_repay_principal));
        assertEquals("0.50元", text(page, R.id.tv_to_repay_interest));
        assertEquals("我发布的借款", text(page, R.id.tv_to_repay_my));

        page.findViewById(R.id.btn_repay).performClick();
        typePayPassword("123456");
        await(() -> loan.status == 2);
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        RepaySuccessAc receipt = Robolectric.buildActivity(RepaySuccessAc.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("50.5元", text(receipt, R.id.repay_success_money));
        assertEquals("0.50元", text(receipt, R.id.repay_success_interest));
        assertEquals(0, new BigDecimal("49.50").compareTo(WalletActions.wallet(backend, borrower).money));
        assertEquals(0, new BigDecimal("50.50").compareTo(WalletActions.wallet(backend, lender).money));
        click(receipt, receipt.findViewById(R.id.repay_success_sub), RepayAc.class);
        assertTrue(receipt.isFinishing());
    }

    // Refusals on a loan that the lender published: a wrong pay password pays nothing; a balance
    // short of principal and interest is refused with the backend's message and closes the sending
    // dialog; the loan stays unpaid.
    @Test
    public void repayIsRefusedOnWrongPasswordOrShortBalance() throws Exception {
        Backend.Account borrower = account("der2", "13920000003");
        Backend.Account lender = account("del2", "13920000013");
        signIn(borrower);
        WalletActions.credit(backend, borrower.userId, "50.20");
        WalletActions.wallet(backend, borrower).payPassword = Md5Utils.md5("123456");
        FinanceActions.Loan loan = FinanceActions.lend(backend, borrower.userId, lender.userId, "50", "36.5", 10, false);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ToRepayAc.class).putExtra("detail_id", loan.id);
        ToRepayAc page = Robolectric.buildActivity(ToRepayAc.class, open).setup().get();
        await(() -> text(page, R.id.tv_to_repay_my).equals(lender.userName + "发布的借款"));

        page.findViewById(R.id.btn_repay).performClick();
        typePayPassword("654321");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();

        page.findViewById(R.id.btn_repay).performClick();
        typePayPassword("123456");
        await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(1, loan.status);
        assertEquals(0, new BigDecimal("50.20").compareTo(WalletActions.wallet(backend, borrower).money));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // What is owed: the repay list's balance is the wallet money plus the interest due to the user;
    // its reimburse list opens a loan's detail.
    @Test
    public void reimburseListOpensTheLoanDetail() throws Exception {
        Backend.Account user = account("dei1", "13920000004");
        Backend.Account other = account("deo1", "13920000014");
        signIn(user);
        WalletActions.credit(backend, user.userId, "10");
        FinanceActions.Loan lent = FinanceActions.lend(backend, other.userId, user.userId, "100", "36.5", 20, false);

        RepayAc list = Robolectric.buildActivity(RepayAc.class).setup().get();
        await(() -> text(list, R.id.my_loan_repay_balance).equals("12.0"));
        ReimburseAc reimburse = click(list, list.findViewById(R.id.my_loan_repay_reimburse), ReimburseAc.class);
        await(() -> ((RecyclerView) reimburse.findViewById(R.id.recycler_view)).getAdapter() != null);
        assertEquals("12.0", text(reimburse, R.id.reimburse_balance));
        ReimburseDetailAc detail = click(reimburse, row(reimburse, 0), ReimburseDetailAc.class);
        await(() -> text(detail, R.id.reimburse_detail_statue).equals("未还款"));
        assertEquals(lent.id, text(detail, R.id.reimburse_detail_transace_code));
        assertEquals("100.00元", text(detail, R.id.reimburse_detail_principal));
        assertEquals("2.00元", text(detail, R.id.reimburse_detail_interest));
    }

    // Borrowed and lent money: my debit opens the borrowed and lent lists, each with its interest
    // screen; a borrowed loan's row opens the repayment.
    @Test
    public void myDebitOpensBorrowedAndLentWithTheirInterest() throws Exception {
        MyDebitActivity mine = Robolectric.buildActivity(MyDebitActivity.class).setup().get();
        BorrowInActivity in = click(mine, mine.findViewById(R.id.borrow_in_layout), BorrowInActivity.class);
        click(in, in.findViewById(R.id.more_info), BorrowInInterestActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View borrowed = row(in, 0);
        borrowed.findViewById(R.id.repayment_tv).performClick();
        assertEquals(RepaymentActivity.class.getName(),
                shadowOf(in).getNextStartedActivity().getComponent().getClassName());

        BorrowOutActivity out = click(mine, mine.findViewById(R.id.borrow_out_layout), BorrowOutActivity.class);
        assertEquals("借出", text(out, R.id.title));
        BorrowOutInterestActivity interest = click(out, out.findViewById(R.id.more_info), BorrowOutInterestActivity.class);
        assertEquals("借出利息", text(interest, R.id.title));
    }
}
