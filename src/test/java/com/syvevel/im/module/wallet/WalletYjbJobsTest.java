package com.syvevel.im.module.wallet;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.certification.realname.RealnameAc;
import com.syvevel.im.module.certification.realname.RealnameUnderReviewAc;
import com.syvevel.im.module.certification.realname3.RealnameAlipayDetailAc;
import com.syvevel.im.module.energytransfer.EnergyTransHistoryAc;
import com.syvevel.im.module.wallet.creditsexchange.CreditsExchangeAc;
import com.syvevel.im.module.wallet.extractyjc.ExtractYjcAccBindAc;
import com.syvevel.im.module.wallet.extractyjc.ExtractYjcAccBindSuccAc;
import com.syvevel.im.module.wallet.yjbwallet.YjbWalletAc;
import com.syvevel.im.peach.activtiy.SendPeachActivity;
import com.syvevel.standin.Backend;
import com.syvevel.standin.YjbActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The YJB wallet part's jobs, each run after logging in from AppStart, through the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletYjbJobsTest {

    private Backend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private void run(String... lines) {
        for (String line : lines) {
            host.perform(line);
        }
    }

    private Backend.Account login(String name, String tel) {
        if (backend.findByName(name) == null) {
            backend.createAccount(name, "secret", "86", tel, name + "@example.org");
        }
        host.launch();
        run("type username " + name, "type password secret", "click submitButton");
        return backend.findByName(name);
    }

    /** Opens a screen as its entry in the wallet does (the wallet tab needs screens of other parts). */
    private void openOnTop(Class<?> screen) {
        host.top().startActivity(new Intent(host.top(), screen));
        host.perform("wait 0.1");
    }

    private String text(String id) {
        int res = host.top().getResources().getIdentifier(id, "id", host.top().getPackageName());
        return ((TextView) host.top().findViewById(res)).getText().toString();
    }

    // YJB wallet: the balance shown is the user's YJC held by the backend.
    @Test
    public void walletShowsTheYjcBalance() {
        Backend.Account ann = login("yjbann", "13900000101");
        YjbActions.coins(backend, ann).gold = new BigDecimal("12.5");
        openOnTop(YjbWalletAc.class);
        assertEquals("12.50", text("balance"));
    }

    // YJC extraction: the address is bound only with the code sent to the account's phone.
    @Test
    public void extractAddressIsBoundWithTheSmsCodeOnly() {
        Backend.Account bob = login("yjbbob", "13900000102");
        openOnTop(ExtractYjcAccBindAc.class);
        run("type extract_monero_accbind_addr YJCADDR0001", "type extract_monero_accbind_code 000000",
                "click extract_monero_accbind_sub");
        assertEquals("验证码错误", host.lastToast);
        assertEquals("", YjbActions.coins(backend, bob).transAddr);

        run("click extract_monero_accbind_send", "wait 0.5", "sms 13900000102",
                "type extract_monero_accbind_code $SMS", "click extract_monero_accbind_sub");
        assertEquals("YJCADDR0001", YjbActions.coins(backend, bob).transAddr);
        assertEquals(ExtractYjcAccBindSuccAc.class, host.top().getClass());
    }

    // Credits exchange: an 11-digit mall phone number is looked up to the mall's user name.
    @Test
    public void creditsExchangeFindsTheMallUserOfAPhone() {
        login("mallcat", "13900000103");
        login("yjbcat", "13900000104");
        openOnTop(CreditsExchangeAc.class);
        run("type credits_exchange_tel 13900000103");
        assertEquals("用户名：mallcat", text("credits_exchange_username"));
    }

    // Energy: the history lists what the user's energy went through, newest first.
    @Test
    public void energyHistoryListsTheRecords() throws Exception {
        login("yjbdan", "13900000105");
        YjbActions.addEnergy(backend, "yjbdan", "5");
        openOnTop(EnergyTransHistoryAc.class);
        int id = host.top().getResources().getIdentifier("energy_trans_history_listv", "id", host.top().getPackageName());
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(id);
        assertEquals(1, list.getAdapter().getCount());
    }

    // Peach: the total to send is the amount a person times the number of people.
    @Test
    public void sendPeachTotalsAmountTimesPeople() {
        login("yjbeve", "13900000106");
        openOnTop(SendPeachActivity.class);
        run("type et_num 5", "type et_people_num 3");
        assertEquals("15 亚特币", text("tv_total"));
    }

    // Real name: the form's details, once its images are uploaded, wait for review; a refusal then
    // shows its reason from the "me" tab.
    @Test
    public void realNameGoesUnderReviewThenShowsTheRefusal() {
        Backend.Account fay = login("yjbfay", "13900000107");
        openOnTop(RealnameAc.class);
        run("type realname_idcard_name Fay", "type realname_idcard_number 110101199001011234");
        // The files server's answer to the form's upload (take, face, back), which the form hands on.
        ((RealnameAc) host.top()).showUploadVideoFileSuccess(
                new ArrayList<>(Arrays.asList("f/0.jpg", "f/1.jpg", "f/2.jpg")));
        host.perform("wait 0.5");
        assertEquals("2", YjbActions.coins(backend, fay).authStatus);
        assertEquals(RealnameUnderReviewAc.class, host.top().getClass());
        assertEquals("110101199001011234", text("realname_under_review_licnum"));

        YjbActions.review(backend, "yjbfay", "4", "照片不清晰");
        run("back", "click main_tab_me", "click tv_real_name");
        assertEquals(RealnameAlipayDetailAc.class, host.top().getClass());
        assertEquals("照片不清晰", text("realname_alipay_detail_reason"));
    }
}
