package com.syvevel.im.module.wallet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.certification.realname.RealnameAc;
import com.syvevel.im.module.certification.realname.RealnameUnderReviewAc;
import com.syvevel.im.module.certification.realname3.RealnameAlipayAc;
import com.syvevel.im.module.certification.realname3.RealnameAlipayDetailAc;
import com.syvevel.im.module.energytransfer.EnergyTransHistoryAc;
import com.syvevel.im.module.energytransfer.EnergyTransferSuccessAc;
import com.syvevel.im.module.energytransfer.EnergyTransferToFriendAc;
import com.syvevel.im.module.mining.MyEnergyAc;
import com.syvevel.im.module.wallet.creditsexchange.CreditsExchangeAc;
import com.syvevel.im.module.wallet.extractyjc.ExtractYjcAccBindAc;
import com.syvevel.im.module.wallet.extractyjc.ExtractYjcAccBindSuccAc;
import com.syvevel.im.module.wallet.extractyjc.ExtractYjcDetailAc;
import com.syvevel.im.module.wallet.claim.ClaimToFriendAc;
import com.syvevel.im.module.wallet.digitalwallet.DigitalWalletActivity;
import com.syvevel.im.module.wallet.yjbwallet.BlockBrowserWebViewAc;
import com.syvevel.im.module.wallet.yjbwallet.YJBCoinDetailAc;
import com.syvevel.im.module.wallet.yjbwallet.YJCTradeDetailsAc;
import com.syvevel.im.module.wallet.yjbwallet.YjbChargeDoneDetailsAc;
import com.syvevel.im.module.wallet.yjbwallet.YjbTransDoneDetailsAc;
import com.syvevel.im.module.wallet.yjbwallet.YjbWalletAc;
import com.syvevel.im.module.wallet.yjbwallet.YjcChargeAc;
import com.syvevel.im.module.wallet.yjbwallet.YjcWalletTransAc;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.MyYjbWalletAddrDetailsAc;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean.MyYjbWalletAddrOperateAc;
import com.syvevel.im.peach.activtiy.BlockChainCheckActivity;
import com.syvevel.im.peach.activtiy.SendPeachActivity;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.standin.Backend;
import com.syvevel.standin.WalletActions;
import com.syvevel.standin.YjbActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.crypto.Md5Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** Types the pay password into the dialog on top, then waits for the screen it leads to. */
    private void payPassword(String field, String pwd, Class<?> next) {
        int id = host.top().getResources().getIdentifier(field, "id", host.top().getPackageName());
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(id)).getChildAt(0)).setText(pwd);
        for (int i = 0; i < 50 && host.top().getClass() != next; i++) {
            host.perform("wait 0.2");
        }
        assertEquals(next, host.top().getClass());
    }

    private AdapterView<?> list(String id) {
        int res = host.top().getResources().getIdentifier(id, "id", host.top().getPackageName());
        return (AdapterView<?>) host.top().findViewById(res);
    }

    private String text(String id) {
        int res = host.top().getResources().getIdentifier(id, "id", host.top().getPackageName());
        return ((TextView) host.top().findViewById(res)).getText().toString();
    }

    // YJB wallet, from the "me" tab: the balance shown is the user's YJC held by the backend;
    // once the settings switch to the digital wallet, the same entry opens that one.
    @Test
    public void walletShowsTheYjcBalance() {
        Backend.Account ann = login("yjbann", "13900000101");
        YjbActions.coins(backend, ann).gold = new BigDecimal("12.5");
        run("click main_tab_me", "click main_bread_wallet");
        assertEquals(YjbWalletAc.class, host.top().getClass());
        assertEquals("12.50", text("balance"));

        run("back", "click main_my_set", "click setting_digital_wallet", "back", "click main_bread_wallet");
        assertEquals(DigitalWalletActivity.class, host.top().getClass());
    }

    // YJB wallet addresses: the receiving address is the backend's; its details list the user's
    // addresses, and one added there with a name is the backend's too.
    @Test
    public void walletAddressesAreListedAndOneIsAdded() throws Exception {
        Backend.Account abe = login("yjbabe", "13900000115");
        run("click main_tab_me", "click main_bread_wallet", "click get_yjb_coin_addr");
        assertEquals(YjbActions.coins(backend, abe).addrs.get(0).getString("address"), text("wallet_addr"));

        run("click addr_info");
        assertEquals(MyYjbWalletAddrDetailsAc.class, host.top().getClass());
        assertEquals(1, list("yjb_addr_infos").getAdapter().getCount());
        assertEquals(1, list("yjb_addr_infos").getChildCount());
        run("click add_addr", "type add_addr_name savings", "click add");
        assertEquals(2, YjbActions.coins(backend, abe).addrs.size());
        assertEquals("savings", YjbActions.coins(backend, abe).addrs.get(1).getString("label"));
        assertEquals(2, list("yjb_addr_infos").getAdapter().getCount());
    }

    // YJB wallet addresses: an address renamed on its own screen takes the new name at the
    // backend, and the list shows that name.
    @Test
    public void walletAddressIsRenamed() throws Exception {
        Backend.Account sue = login("yjbsue", "13900000124");
        YjbActions.coins(backend, sue).addrs.add(new JSONObject().put("address", "YJCSUE00000000000000000000001")
                .put("label", "").put("create_time", String.valueOf(System.currentTimeMillis() / 1000)));
        openOnTop(MyYjbWalletAddrDetailsAc.class);
        run("item yjb_addr_infos 0");
        assertEquals(MyYjbWalletAddrOperateAc.class, host.top().getClass());
        run("click edit", "type modify_addr_name travel", "click sure", "wait 0.5");
        assertEquals("travel", YjbActions.coins(backend, sue).addrs.get(0).getString("label"));
        assertEquals(MyYjbWalletAddrDetailsAc.class, host.top().getClass());
        assertEquals("travel", ((TextView) list("yjb_addr_infos").getChildAt(0).findViewById(R.id.addr_name)).getText().toString());
    }

    // Block browser, from the YJB wallet: the screen loads the block browser's page.
    @Test
    public void blockBrowserLoadsItsPage() {
        login("yjbbea", "13900000128");
        run("click main_tab_me", "click main_bread_wallet", "click yjc_block_browser");
        assertEquals(BlockBrowserWebViewAc.class, host.top().getClass());
        assertEquals("http://manage.example/Home/Blockchain/index",
                shadowOf((WebView) host.top().findViewById(R.id.block_browser_webview)).getLastLoadedUrl());
    }

    // YJB wallet details: the day's YJC come in show on the details (not an earlier day's), and
    // their trade details list that day's record.
    @Test
    public void walletDetailsShowTheDaysTrades() throws Exception {
        Backend.Account ada = login("yjbada", "13900000116");
        YjbActions.Coins coins = YjbActions.coins(backend, ada);
        coins.gold = new BigDecimal("4");
        coins.goldRecords.add(new JSONObject().put("type", "3").put("direction", "i").put("amount", "4.00")
                .put("status", "2").put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        coins.goldRecords.add(new JSONObject().put("type", "1").put("direction", "i").put("amount", "9.00")
                .put("status", "2").put("time", String.valueOf(System.currentTimeMillis() / 1000 - 3 * 86400)));
        run("click main_tab_me", "click main_bread_wallet", "click wallet_more");
        assertEquals(YJBCoinDetailAc.class, host.top().getClass());
        assertEquals("+4.00", text("yjb_coin_detail_into"));

        run("click rl_yjb_coin_into");
        assertEquals(YJCTradeDetailsAc.class, host.top().getClass());
        ListView trades = (ListView) list("trade");
        assertEquals(1, trades.getCount() - trades.getFooterViewsCount());
    }

    // YJC trade details: when the records fill exactly one page, "load more" finds no more; the
    // page shown stays and "load more" goes.
    @Test
    public void tradeDetailsKeepAFullPageWhenNoMoreCome() throws Exception {
        Backend.Account rex = login("yjbrex", "13900000123");
        for (int i = 0; i < 25; i++) {
            YjbActions.coins(backend, rex).goldRecords.add(new JSONObject().put("type", "3").put("direction", "i")
                    .put("amount", "1.00").put("status", "2").put("time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        host.top().startActivity(new Intent(host.top(), YJCTradeDetailsAc.class).putExtra("type", "3"));
        run("wait 0.5");
        ListView trades = (ListView) list("trade");
        assertEquals(25, trades.getCount() - trades.getFooterViewsCount());
        run("click loadmore", "wait 0.5");
        assertEquals(25, trades.getCount() - trades.getFooterViewsCount());
        int more = host.top().getResources().getIdentifier("loadmore", "id", host.top().getPackageName());
        assertTrue(host.top().findViewById(more).getVisibility() != View.VISIBLE);
    }

    // YJC extraction: the address is bound only with the code sent to the account's phone.
    @Test
    public void extractAddressIsBoundWithTheSmsCodeThenUsed() {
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

        // Then YJC is extracted to it: over 2000 is refused on the form, 3 leave the balance.
        YjbActions.coins(backend, bob).gold = new BigDecimal("10");
        run("click extract_coin_accbind_succ_go", "type extract_coin_addr_num 2001", "click extract_coin_addr_sub");
        assertEquals("最大可提2000个赢金币", host.lastToast);
        run("type extract_coin_addr_num 3", "click extract_coin_addr_sub");
        assertEquals(ExtractYjcDetailAc.class, host.top().getClass());
        assertEquals(0, new BigDecimal("7").compareTo(YjbActions.coins(backend, bob).gold));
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

    // Energy: "load more" adds the second page of the history below the first.
    @Test
    public void energyHistoryLoadsTheSecondPage() throws Exception {
        login("yjbdon", "13900000121");
        for (int i = 0; i < 26; i++) {
            YjbActions.addEnergy(backend, "yjbdon", "1");
        }
        openOnTop(EnergyTransHistoryAc.class);
        run("click energy_trans_history_loadmore", "wait 0.5");
        assertEquals(26, list("energy_trans_history_listv").getAdapter().getCount());
    }

    // My energy: the energy the user holds shows as available and in all, none locked.
    @Test
    public void myEnergyShowsTheUsersEnergy() throws Exception {
        login("yjbdee", "13900000119");
        YjbActions.addEnergy(backend, "yjbdee", "5");
        openOnTop(MyEnergyAc.class);
        assertEquals(Arrays.asList("5.00", "0.00", "5.00"),
                Arrays.asList(text("my_energy_usable"), text("my_energy_disabled"), text("my_energy_surplus")));
    }

    // Peach, from the club's home after the real-name notice: the total to send is the amount a
    // person times the number of people.
    @Test
    public void sendPeachTotalsAmountTimesPeople() {
        login("yjbeve", "13900000106");
        run("click main_tab_moments", "click main_hot_tuhao", "click ll_peach", "click tv_confirm");
        assertEquals(SendPeachActivity.class, host.top().getClass());
        run("type et_num 5", "type et_people_num 3");
        assertEquals("15 亚特币", text("tv_total"));
    }

    // Send peach: a total past the int range is shown whole, and text that is no number counts as 0.
    @Test
    public void sendPeachTotalsLargeCountsAndSkipsText() {
        login("yjbevan", "13900000122");
        run("click main_tab_moments", "click main_hot_tuhao", "click ll_peach", "click tv_confirm");
        run("type et_num 100000", "type et_people_num 100000");
        assertEquals("10000000000 亚特币", text("tv_total"));
        run("type et_num abc");
        assertEquals("0 亚特币", text("tv_total"));
    }

    // Block-chain check: opened from the moments tab, and left with its back button.
    @Test
    public void blockChainCheckOpensFromTheMomentsTab() {
        login("yjbeli", "13900000117");
        run("click main_tab_moments", "click tv_block_chain_checking");
        assertEquals(BlockChainCheckActivity.class, host.top().getClass());
        run("click iv_back");
        assertEquals(MainActivity2.class, host.top().getClass());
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

    // Real name abroad, from the form's link: a tap on the tab already shown keeps what was typed
    // into its form.
    @Test
    public void realNameAbroadKeepsItsFormOnATapOfItsTab() {
        login("yjbabroad", "13900000129");
        openOnTop(RealnameAc.class);
        run("click realname_idcard_add", "type realname_overseas_name Fay", "click lin_realname_foreign_overseas");
        assertEquals("Fay", text("realname_overseas_name"));
    }

    // Real name by Alipay: the account and name, handed in with the code sent to the phone once
    // the picture is uploaded, wait for review, and the form goes on to the under-review details.
    @Test
    public void alipayRealNameGoesUnderReview() {
        Backend.Account ida = login("yjbida", "13900000120");
        openOnTop(RealnameAlipayAc.class);
        run("type realname_alipay_name Ida", "type realname_alipay_account ida@alipay.example",
                "type realname_alipay_tel 13900000120", "click realname_alipay_getver", "wait 0.5", "sms 13900000120",
                "type realname_alipay_verify $SMS");
        // The files server's answer to the form's upload of the picture, which the form hands on.
        ((RealnameAlipayAc) host.top()).onUploadSuccess(new ArrayList<>(Collections.singletonList("f/0.jpg")));
        host.perform("wait 0.5");
        assertEquals("2", YjbActions.coins(backend, ida).authStatus);
        assertEquals(RealnameAlipayDetailAc.class, host.top().getClass());
        assertEquals("ida@alipay.example", text("realname_alipay_detail_account"));
        assertTrue(text("realname_alipay_detail_time").matches(".*\\d{4}-\\d\\d-\\d\\d"));
    }

    // Real name: once the review passes, the "me" tab shows the details as certified, with no
    // way to apply again.
    @Test
    public void realNamePassedReviewShowsCertified() {
        Backend.Account gil = login("yjbgil", "13900000118");
        YjbActions.coins(backend, gil).realName = "Gil";
        YjbActions.coins(backend, gil).idNo = "110101199001011234";
        YjbActions.review(backend, "yjbgil", "3", "");
        run("click main_tab_me", "click tv_real_name");
        assertEquals(RealnameAlipayDetailAc.class, host.top().getClass());
        assertEquals(host.top().getString(R.string.realname_verified), text("realname_alipay_detail_state"));
        assertEquals("110101199001011234", text("realname_alipay_detail_account"));
        int again = host.top().getResources().getIdentifier("rl_again", "id", host.top().getPackageName());
        assertTrue(host.top().findViewById(again).getVisibility() != View.VISIBLE);
    }

    // YJC transfer: once the pay password checks out, the amount goes to the user named.
    @Test
    public void yjcGoesToTheUserNamedAfterThePayPassword() throws Exception {
        Backend.Account hal = backend.createAccount("yjbhal", "secret", "86", "13900000109", "yjbhal@example.org");
        YjbActions.coins(backend, hal).addrs.add(new JSONObject().put("address", "YJCHAL0001"));
        Backend.Account gus = login("yjbgus", "13900000108");
        YjbActions.coins(backend, gus).gold = new BigDecimal("10");
        WalletActions.wallet(backend, gus).payPassword = Md5Utils.md5("123456");
        openOnTop(YjcWalletTransAc.class);
        run("type wallet_addr YJCHAL0001", "type yjc_num 4", "click yjc_trans");
        payPassword("ppe_pwd", "123456", YjbTransDoneDetailsAc.class);
        assertEquals(0, new BigDecimal("6").compareTo(YjbActions.coins(backend, gus).gold));
        assertEquals(0, new BigDecimal("4").compareTo(YjbActions.coins(backend, hal).gold));
    }

    // YJC transfer: a wallet address scanned after a friend was picked is where the YJC go.
    @Test
    public void yjcGoesToTheAddressScannedAfterAFriendWasPicked() throws Exception {
        Backend.Account ole = backend.createAccount("yjbole", "secret", "86", "13900000125", "yjbole@example.org");
        YjbActions.coins(backend, ole).addrs.add(new JSONObject().put("address", "YJCOLE0001"));
        Backend.Account pia = backend.createAccount("yjbpia", "secret", "86", "13900000126", "yjbpia@example.org");
        Backend.Account nia = login("yjbnia", "13900000199");
        YjbActions.coins(backend, nia).gold = new BigDecimal("10");
        WalletActions.wallet(backend, nia).payPassword = Md5Utils.md5("123456");
        YjbApplication.messageDao = null;
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), "yjbnia").switchUser("yjbnia");
        GroupMember friend = new GroupMember();
        friend.setUserId(pia.userId);
        friend.setUserName(pia.userName);
        friend.setNickName(pia.nickName);
        YjbApplication.messageDao.saveFriends(Collections.singletonList(friend));
        openOnTop(YjcWalletTransAc.class);
        run("click contact", "wait 0.5", "item contact 0", "click sumit");
        assertEquals("yjbpia", text("wallet_addr"));
        run("click scan", "scan {\"type\":\"3\",\"address\":\"YJCOLE0001\"}");
        assertEquals("YJCOLE0001", text("wallet_addr"));
        run("type yjc_num 4", "click yjc_trans");
        payPassword("ppe_pwd", "123456", YjbTransDoneDetailsAc.class);
        assertEquals(0, new BigDecimal("4").compareTo(YjbActions.coins(backend, ole).gold));
        assertEquals(0, BigDecimal.ZERO.compareTo(YjbActions.coins(backend, pia).gold));
    }

    // YJC charge: bought with the wallet's change at the rate the backend gives, after the pay
    // password; the price shows as the number is typed.
    @Test
    public void yjcIsBoughtWithTheChange() throws Exception {
        Backend.Account kay = login("yjbkay", "13900000112");
        WalletActions.credit(backend, kay.userId, "10");
        WalletActions.wallet(backend, kay).payPassword = Md5Utils.md5("123456");
        openOnTop(YjcChargeAc.class);
        run("type yjc_num 3");
        String price = text("buy_yjc_money");
        run("click yjc_pay", "click sure");
        payPassword("ppe_pwd", "123456", YjbChargeDoneDetailsAc.class);
        assertEquals(0, new BigDecimal("3").compareTo(YjbActions.coins(backend, kay).gold));
        assertEquals(0, new BigDecimal("10").subtract(new BigDecimal(price))
                .compareTo(WalletActions.wallet(backend, kay).money));
    }

    // YJC charge: the change that can pay shows to the cent, however large it is.
    @Test
    public void yjcChargeShowsALargeChangeToTheCent() throws Exception {
        Backend.Account kim = login("yjbkim", "13900000127");
        WalletActions.credit(backend, kim.userId, "12345678.9");
        openOnTop(YjcChargeAc.class);
        for (int i = 0; i < 50 && !text("money_rmb").contains("元"); i++) {
            host.perform("wait 0.1");
        }
        assertEquals("当前可用零钱12345678.90元", text("money_rmb"));
    }

    // Energy: given to a friend (as the friend list hands the friend on) after the pay password.
    @Test
    public void energyGoesToAFriendAfterThePayPassword() throws Exception {
        Backend.Account lea = backend.createAccount("yjblea", "secret", "86", "13900000113", "yjblea@example.org");
        Backend.Account max = login("yjbmax", "13900000114");
        YjbActions.addEnergy(backend, "yjbmax", "9");
        WalletActions.wallet(backend, max).payPassword = Md5Utils.md5("123456");
        host.top().startActivity(new Intent(host.top(), EnergyTransferToFriendAc.class)
                .putExtra("show_name", "yjblea").putExtra("show_head", "").putExtra("rece_id", lea.userId));
        run("wait 0.1", "type entrans_to_friend_num 4", "click entrans_to_friend_sub");
        payPassword("energy_trans_pay_edit", "123456", EnergyTransferSuccessAc.class);
        assertEquals(0, new BigDecimal("5").compareTo(YjbActions.coins(backend, max).energy));
        assertEquals(0, new BigDecimal("4").compareTo(YjbActions.coins(backend, lea).energy));
    }

    // Claim: from the account screen, the amount and reason asked of a chosen friend reach that
    // friend as a claim message, readable as the receiving app reads it.
    @Test
    public void claimReachesTheChosenFriend() throws Exception {
        Backend.Account ivy = backend.createAccount("yjbivy", "secret", "86", "13900000110", "yjbivy@example.org");
        login("yjbjon", "13900000111");
        YjbApplication.messageDao = null;
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), "yjbjon").switchUser("yjbjon");
        GroupMember friend = new GroupMember();
        friend.setUserId(ivy.userId);
        friend.setUserName(ivy.userName);
        friend.setNickName(ivy.nickName);
        YjbApplication.messageDao.saveFriends(Collections.singletonList(friend));
        run("click main_tab_me", "click main_my_wallet", "click rl_change", "click btn_my_account_claim",
                "type claim_num 8", "type claim_reason lunch", "click claim_sub");
        assertEquals(ClaimToFriendAc.class, host.top().getClass());
        int id = host.top().getResources().getIdentifier("wallet_redp_friend_listv", "id", host.top().getPackageName());
        ListView list = (ListView) host.top().findViewById(id);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        run("click wallet_redp_friend_send", "click aliam_send");
        String got = "";
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            host.perform("wait 0.2");
            got = backend.takeOffline(ivy.userId).toString();
        }
        JSONObject claim = new JSONArray(got).getJSONObject(0);
        assertEquals("25", claim.getString("msg_type"));
        assertEquals("lunch", EnCodeOrDecodeUtils.deCode(claim.getString("content")));
    }
}
