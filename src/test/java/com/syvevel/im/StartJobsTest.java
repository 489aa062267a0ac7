package com.syvevel.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evvirel.update.Upgrade;
import com.evvirel.update.VersionInfo;
import com.login.login.LoginActivity;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.newpage.MainContactFragment2;
import com.syvevel.standin.Backend;
import com.syvevel.standin.VersionActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start part's jobs, each run from AppStart through the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private Backend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    /** Makes the account, launches the app and logs in with user name and password. */
    private void logIn(String name, String tel) {
        backend.createAccount(name, "secret", "86", tel, name + "@example.org");
        host.launch();
        run("type username " + name, "type password secret", "click submitButton");
    }

    /** Polls until the condition holds (up to ~10 s). */
    private void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            host.perform("wait 0.2");
        }
    }

    private void run(String... lines) {
        for (String line : lines) {
            host.perform(line);
        }
    }

    // Launch: no stored user id leads to the login screen.
    @Test
    public void launchWithoutStoredUserOpensLogin() {
        host.launch();
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    // Log in: a wrong password shows the server's message and stays; the right one stores the
    // user and opens the main screen.
    @Test
    public void loginShowsServerMessageThenOpensMainScreen() {
        backend.createAccount("alice1", "secret1", "86", "13800000001", "a@example.org");
        host.launch();
        run("type username alice1", "type password wrong", "click submitButton");
        assertEquals("密码错误", host.lastToast);
        assertEquals(LoginActivity.class, host.top().getClass());
        run("type password secret1", "click submitButton");
        assertEquals(MainActivity2.class, host.top().getClass());
        assertEquals("alice1", YjbApplication.getInstance().getSpUtil().getUserId());
    }

    // The log-in check: once the network brings the push channel up, the timed open_app check
    // that TokenCheckTask sends with the user's token is answered 200 (the stand-in's log).
    @Test
    public void timedLoginCheckIsAnsweredForTheValidToken() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            logIn("otto1", "13800000061");
            run("network");
            waitFor(() -> log.toString().contains("\"action\":\"open_app\""));
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString().contains("{\"action\":\"open_app\",\"return\":{\"code\":\"200\""));
    }

    // Register: the SMS code that the backend issued for the phone lets the account be made.
    @Test
    public void registerWithSmsCodeCreatesTheAccount() {
        host.launch();
        run("click login_sign_up", "type edit_register_code_tel 13800000002", "click btn_register_code_send",
                "sms 13800000002", "type edit_register_code $SMS", "click btn_register_code_next",
                "type register_hu_username bob2", "type register_hu_email b@example.org",
                "type register_hu_passwd secret2", "type register_hu_repwd secret2", "click register_hu_submit");
        assertEquals("secret2", backend.findByName("bob2").password);
        assertEquals(com.syvevel.im.module.login.LoginActivity.class, host.top().getClass());
    }

    // Log in by phone (the login twin's LoginTel* screens): a wrong password shows the server's
    // message; the SMS code sent for the shown phone (zone 86) logs in.
    @Test
    public void phoneLoginWithSmsCodeOpensMainScreen() {
        backend.createAccount("hana8", "secret8", "86", "13800000008", "h@example.org");
        // The message database is a static helper still open on the earlier tests' file: give it
        // hana8's tables, as a fresh install's first open does.
        YjbApplication.getInstance().getSpUtil().setUserId("hana8");
        DataInfoFactory.getMessageDao(YjbApplication.getInstance(), "hana8").switchUser("hana8");
        YjbApplication.getInstance().getSpUtil().setUserId("");
        host.launch();
        run("click btn_login_tel", "type edit_login_tel 13800000008", "click btn_login_next",
                "type edit_login_telpwd_pwd wrong", "click btn_login_telpwd_sub");
        assertEquals("密码错误", host.lastToast);
        run("click btn_login_telpwd_ver", "click btn_login_telver_verify", "click login_tel_verify_dialog_sub",
                "sms 13800000008", "type edit_login_telver_pwd $SMS", "click btn_login_telver_sub");
        assertEquals(MainActivity2.class, host.top().getClass());
        assertEquals("hana8", YjbApplication.getInstance().getSpUtil().getUserName());
    }

    // Reset a forgotten password: code, check, new password.
    @Test
    public void resetPasswordWithSmsCodeSetsTheNewPassword() {
        backend.createAccount("carol3", "old3", "86", "13800000003", "c@example.org");
        host.launch();
        run("click login_forget", "type edit_forget_psd_tel 13800000003", "click btn_forget_psd_send",
                "sms 13800000003", "type edit_forget_psd_code $SMS", "click btn_forget_psd_next",
                "type edit_forget_resetpass new3", "type edit_forget_resetpass_ok new3", "click btn_set_resetpass_submit");
        assertEquals("new3", backend.findByName("carol3").password);
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    // Forgotten password, five phones in turn: each send of a code frees its pool thread, so the
    // fifth phone still gets its code.
    @Test
    public void forgetPasswordSendsCodesToFivePhonesInTurn() {
        host.launch();
        for (int i = 1; i <= 5; i++) {
            backend.createAccount("kim7" + i, "secret", "86", "1380000007" + i, "k" + i + "@example.org");
            run("click login_forget", "type edit_forget_psd_tel 1380000007" + i, "click btn_forget_psd_send", "back");
        }
        assertNotNull(backend.lastCode("13800000075"));
    }

    // Settings: logging out leads back to login, and the next launch asks for login again.
    @Test
    public void logoutLeadsToLoginOnTheNextLaunch() {
        logIn("erin5", "13800000005");
        run("click main_tab_me", "click tv_setting", "click my_setting_exit", "click exit_dialog_yes");
        assertEquals(LoginActivity.class, host.top().getClass());
        Host next = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
        next.launch();
        assertEquals(LoginActivity.class, next.top().getClass());
    }

    // Rotation: the main screen comes back with one chats tab, whose pager still holds the
    // pages it shows.
    @Test
    public void rotatedMainScreenKeepsOneChatsTab() {
        logIn("ivan9", "13800000009");
        ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup().recreate();
        MainContactFragment2 chats = null;
        int copies = 0;
        for (Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof MainContactFragment2) {
                chats = (MainContactFragment2) tab;
                copies++;
            }
        }
        assertEquals(1, copies);
        ViewPager pager = chats.getView().findViewById(R.id.mViewPager);
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).isAdded());
    }

    // Version check: About > version shows the backend's message while no version is released;
    // once a newer one is, it offers the update.
    @Test
    public void versionCheckOffersTheNewerVersion() {
        logIn("fred6", "13800000006");
        run("click main_tab_me", "click tv_setting", "click my_setting_about", "click rl_setting_about_version");
        assertEquals("暂无数据", host.lastToast);
        VersionActions.release(backend, VersionInfo.getVersionCode(host.top()) + 1, "2.0", "fixes", "12M");
        run("click rl_setting_about_version");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("V1.2.0", ((TextView) dialog.findViewById(R.id.update_dialog_vercode)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.update_now));
    }

    // Settings: notices keep quiet mode, the language choice is stored, and Storage > manage >
    // clear cache empties the app's folder.
    @Test
    public void settingsKeepChoicesAndClearTheCache() throws Exception {
        logIn("gina7", "13800000007");
        run("click main_tab_me", "click tv_setting", "click my_setting_notice", "click setting_notice_quiet", "back",
                "click my_setting_language", "click language_english", "click my_setting_done",
                "click my_setting_language", "click my_setting_done"); // Done alone keeps English
        assertTrue(YjbApplication.getInstance().getSpUtil().isQuietMode());
        assertEquals("1", YjbApplication.getInstance().getSpUtil().getLanguageType());
        File cached = new File(FileUtils.getAppDir(), "cached.tmp");
        assertTrue(cached.getParentFile().mkdirs() | cached.createNewFile());
        host.perform("click my_setting_memory");
        waitFor(() -> host.top().findViewById(R.id.manager_space_btn).isEnabled());
        run("click manager_space_btn", "click cv3");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.content).performClick();
        host.perform("wait 0.5"); // and until the clearing task is through
        assertFalse(cached.exists());
    }

    // Upgrade (the check against the shipped version.xml): its newer version is offered, and the
    // download that "update" starts ends when the backend serves no such file.
    @Test
    public void upgradeOffersTheVersionOfVersionXml() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Upgrade upgrade = Robolectric.buildActivity(Upgrade.class).setup().get();
        upgrade.findViewById(R.id.btnUpdate).performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.update_progress));
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            host.perform("wait 0.1");
        }
        assertFalse(progress.isShowing());
    }
}
