package com.syvevel.im;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evvirel.update.VersionInfo;
import com.login.login.LoginActivity;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.newpage.MainActivity2;
import com.syvevel.standin.Backend;
import com.syvevel.standin.VersionActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    /** Opens a screen as the "me" tab's settings entry does (that tab needs screens of other parts). */
    private void openOnTop(Class<?> screen) {
        host.top().startActivity(new Intent(host.top(), screen));
        host.perform("wait 0.1");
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

    // Register: the SMS code that the backend issued for the phone lets the account be made.
    @Test
    public void registerWithSmsCodeCreatesTheAccount() {
        host.launch();
        run("click login_sign_up", "type edit_register_code_tel 13800000002", "click btn_register_code_send",
                "sms 13800000002", "type edit_register_code $SMS", "click btn_register_code_next",
                "type register_hu_username bob2", "type register_hu_email b@example.org",
                "type register_hu_passwd secret2", "type register_hu_repwd secret2", "click register_hu_submit");
        assertNotNull(backend.findByName("bob2"));
        assertEquals("secret2", backend.findByName("bob2").password);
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

    // The main screen shows the recent chats that AppStart hands it under "lastfirendinfos".
    @Test
    public void mainScreenShowsTheRecentChatsFromAppStart() {
        GroupMember chat = new GroupMember();
        chat.setUserId("10042");
        chat.setUserName("dave4");
        chat.setChatType("1");
        ArrayList<GroupMember> chats = new ArrayList<>();
        chats.add(chat);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("lastfirendinfos", chats);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
                new Intent().putExtra("lastfirendinfos", bundle)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.main_home_list);
        assertEquals("dave4", list.getAdapter().getItem(0));
    }

    // Settings: logging out leads back to login, and the next launch asks for login again.
    @Test
    public void logoutLeadsToLoginOnTheNextLaunch() {
        backend.createAccount("erin5", "secret5", "86", "13800000005", "e@example.org");
        host.launch();
        run("type username erin5", "type password secret5", "click submitButton");
        openOnTop(MainTabSettings.class);
        run("click my_setting_exit", "click exit_dialog_yes");
        assertEquals(LoginActivity.class, host.top().getClass());
        Host next = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
        next.launch();
        assertEquals(LoginActivity.class, next.top().getClass());
    }

    // Version check: once a newer version is released, About > version asks the backend and offers
    // the update.
    @Test
    public void versionCheckOffersTheNewerVersion() {
        backend.createAccount("fred6", "secret6", "86", "13800000006", "f@example.org");
        host.launch();
        run("type username fred6", "type password secret6", "click submitButton");
        VersionActions.release(backend, VersionInfo.getVersionCode(host.top()) + 1, "2.0", "fixes", "12M");
        openOnTop(MainTabSettings.class);
        run("click my_setting_about", "click rl_setting_about_version");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("V1.2.0", ((TextView) dialog.findViewById(R.id.update_dialog_vercode)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.update_now));
    }
}
