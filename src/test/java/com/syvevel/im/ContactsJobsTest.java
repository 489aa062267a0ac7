package com.syvevel.im;

import android.content.Intent;
import android.widget.ListView;

import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.friend.reqaddfriend.AddFriendContantAc;
import com.syvevel.im.module.friend.reqaddfriend.SearchFriendActivity;
import com.syvevel.im.module.relevance.GetBankListAc;
import com.syvevel.im.module.relevance.SetCardBankAc;
import com.syvevel.standin.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

/** The contacts part's jobs, run through the stand-in backend after logging in from AppStart. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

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

    private void loginAndOpen(String name, String password, Class<?> screen) {
        host.launch();
        run("type username " + name, "type password " + password, "click submitButton");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), screen)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run("wait 0.2");
    }

    // Find a friend: the add-friend screen leads to the search; an unknown name shows the
    // server's message and stays, the user's own name opens the own profile.
    @Test
    public void searchShowsServerMessageForUnknownUserAndOwnProfileForSelf() {
        backend.createAccount("fred21", "secret21", "86", "13800000021", "f@example.org");
        loginAndOpen("fred21", "secret21", AddFriendContantAc.class);
        run("click add_friend_contant_search");
        assertEquals(SearchFriendActivity.class, host.top().getClass());
        run("type edit_main_contact_search nobody99", "click btn_main_contact_search");
        assertEquals("用户不存在", host.lastToast);
        assertEquals(SearchFriendActivity.class, host.top().getClass());
        run("type edit_main_contact_search fred21", "click btn_main_contact_search");
        assertEquals(ChattingPersonalInfo.class, host.top().getClass());
    }

    // Pickers: the bank card form opens the bank list, which shows the banks that the server
    // lists; picking one closes the list and keeps the pick for the form.
    @Test
    public void bankPickerListsServerBanksAndKeepsThePickedOne() {
        backend.createAccount("gina22", "secret22", "86", "13800000022", "g@example.org");
        loginAndOpen("gina22", "secret22", SetCardBankAc.class);
        run("click rl_set_card_bank_type");
        assertEquals(GetBankListAc.class, host.top().getClass());
        ListView banks = (ListView) host.top().findViewById(R.id.add_bank_card_listview);
        assertEquals(4, banks.getAdapter().getCount());
        banks.performItemClick(banks, 1, 1);
        run("wait 0.2");
        assertEquals(SetCardBankAc.class, host.top().getClass());
        assertEquals("中国建设银行", YjbApplication.getInstance().bank_name1);
    }
}
