package com.syvevel.im.tryant;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.tryant.adapter.cpc.MyPublishCheckFragment;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.model.TakeInInfo;
import com.syvevel.im.tryant.model.trafic.HtMyPublishTaskInfo;
import com.syvevel.im.tryant.model.cpc.CpcPublishItem;
import com.syvevel.im.tryant.model.cpc.CpcTask;
import com.syvevel.im.tryant.model.cpc.CpcTakeInItem;
import com.syvevel.im.tryant.module.cpc.CpcHomeActivity;
import com.syvevel.im.tryant.module.cpc.CpcMakeTaskActivity;
import com.syvevel.im.tryant.module.cpc.CpcModifyTaskActivity;
import com.syvevel.im.tryant.module.cpc.CpcPublishDetailActivity;
import com.syvevel.im.tryant.module.cpc.CpcMyPublishFragment;
import com.syvevel.im.tryant.module.cpc.CpcPublishTaskResActivity;
import com.syvevel.im.tryant.module.cpc.CpcTakeInFragment;
import com.syvevel.im.tryant.module.traffictask.buy.OrderDetailActivity;
import com.syvevel.im.tryant.module.traffictask.hand.HandMakeMoneyActivity;
import com.syvevel.im.tryant.module.traffictask.hand.HtDoneDetailActivity;
import com.syvevel.im.tryant.module.traffictask.hand.TakeinFragmentHt;
import com.syvevel.im.tryant.request.AllListRequest;
import com.syvevel.im.tryant.request.AllSortedListRequest;
import com.syvevel.im.tryant.request.AnswerVerifyRequest;
import com.syvevel.im.tryant.request.CpcClickAddRequest;
import com.syvevel.im.tryant.request.CpcClickEditRequest;
import com.syvevel.im.tryant.request.CpcClickRequest;
import com.syvevel.im.tryant.request.DeleteTaskRequest;
import com.syvevel.im.tryant.request.MyTaskListRequest;
import com.syvevel.im.tryant.request.PublishInfoRequest;
import com.syvevel.im.tryant.request.ReportSender;
import com.syvevel.im.tryant.request.SelectListRequest2;
import com.syvevel.im.tryant.request.SurfEditRequest;
import com.syvevel.im.tryant.request.SurfAddSender;
import com.syvevel.im.tryant.request.TakeinDetailRequest;
import com.syvevel.im.tryant.request.TaskCompleteRequest;
import com.syvevel.im.tryant.request.TaskOrderFetcher;
import com.syvevel.im.tryant.request.TrafficAddRequest;
import com.syvevel.im.tryant.request.TrafficDeleteRequest;
import com.syvevel.im.tryant.request.TrafficRenewRequest;
import com.syvevel.im.tryant.util.ProtocolUtil;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.TaskActions;
import com.syvevel.standin.TryantAdsActions;
import com.syvevel.standin.WalletActions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The click ad, traffic and hand task jobs through the app's own request classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    private static final String CPC = "http://cpc.example/api/cpcclick.php";
    private static final String TRAFFIC = "http://api.example/traffic/buy_traff.php";
    private static final String MANUAL = "http://api.example/api/manual.php";
    private Backend backend;
    private Host host;
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    /** Logs in from AppStart through the login screen. */
    private Backend.Account logIn(String name, String tel) {
        Backend.Account a = backend.createAccount(name, "pw", "86", tel, name + "@example.org");
        host.launch();
        for (String line : new String[]{"type username " + name, "type password pw", "click submitButton"}) {
            host.perform(line);
        }
        return a;
    }

    private Backend.Account account(String name, String tel) {
        return use(backend.createAccount(name, "pw", "86", tel, name + "@example.org"));
    }

    /** Stores the user as logged in, as the login screen does. */
    private Backend.Account use(Backend.Account a) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        sp.setUserIdentifier(a.userId);
        sp.setUserId(a.userName);
        sp.setToken(backend.issueToken(a));
        return a;
    }

    private void settle() {
        host.perform("wait 3");
    }

    private void clear() {
        answer[0] = null;
        answer[1] = null;
    }

    private static JSONObject first(String reply) throws Exception {
        return new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(reply, "data"), "list")).getJSONObject(0);
    }

    /** Publishes a click ad as CpcPublishTaskResActivity sends it; gives its id. */
    private String publishAd(Backend.Account a, String num, String price) throws Exception {
        clear();
        JSONArray steps = new JSONArray().put(new JSONObject().put("step_text", "open the page").put("step_image", ""));
        JSONArray answers = new JSONArray().put(new JSONObject().put("ans_match", "1").put("ans_result", "42")
                .put("ans_request", "the number on the page"));
        CpcClickAddRequest request = new CpcClickAddRequest(steps, answers, a.userName, "Visit us", "http://ad.example",
                "注册", num, price, "", a.userName, "Android", CPC);
        request.setSuccessListener(r -> answer[0] = r);
        request.setErrorListener(r -> answer[1] = r);
        request.send();
        settle();
        return JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "adv_id");
    }

    /** Publishes a hand (visit) task as PublishTaskActivity sends it; gives its id. */
    private String publishSurf(Backend.Account a, String site, String url) throws Exception {
        clear();
        SurfAddSender add = new SurfAddSender(a.userName, site, url, "10", "5", "30", "", a.userName, "Android", MANUAL);
        add.setSuccessListener(r -> answer[0] = r);
        add.sendRequest();
        settle();
        return JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "task_id");
    }

    // Click ads: a published ad shows in the hall, a wrong answer is told apart, the finished click
    // pays the taker and shows in the publisher's list of clicks.
    @Test
    public void clickAdIsPublishedMadeAndPaid() throws Exception {
        Backend.Account pub = account("adpub", "13920000001");
        TaskActions.creditGold(backend, pub.userId, 100);
        publishAd(pub, "10", "5");
        assertNull(answer[1]);
        assertEquals(50, TaskActions.gold(backend, pub.userId));

        Backend.Account taker = account("adtaker", "13920000011");
        clear();
        AllSortedListRequest hall = new AllSortedListRequest(taker.userName, "1", "0", "10", taker.userName, "Android", CPC);
        hall.setSuccessCallback(r -> answer[0] = r);
        hall.setErrorCallback(r -> answer[1] = r);
        hall.send();
        settle();
        JSONObject ad = first(answer[0]);
        assertEquals("Visit us", ad.getString("adv_title"));
        String id = ad.getString("id");

        clear();
        AnswerVerifyRequest check = new AnswerVerifyRequest(id, "41", taker.userName, "Android", CPC);
        check.setSuccessListener(r -> answer[0] = r);
        check.setErrorListener(r -> answer[1] = r);
        check.send();
        settle();
        assertEquals("0", JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "re_val"));

        clear();
        TaskCompleteRequest done = new TaskCompleteRequest(id, "42", taker.userName, taker.userName, "Android", CPC);
        done.setSuccessListener(r -> answer[0] = r);
        done.setErrorListener(r -> answer[1] = r);
        done.send();
        settle();
        assertNull(answer[1]);
        assertEquals(5, TaskActions.gold(backend, taker.userId));

        use(pub);
        clear();
        CpcClickRequest clicks = new CpcClickRequest(id, "0", "10", pub.userName, "Android", CPC);
        clicks.setSuccessListener(r -> answer[0] = r);
        clicks.setErrorListener(r -> answer[1] = r);
        clicks.send();
        settle();
        assertEquals("adtaker", first(answer[0]).getString("submit_name"));
    }

    // Click ads: publishing more than the gold pays for is refused and takes nothing.
    @Test
    public void clickAdBeyondTheGoldIsRefused() throws Exception {
        Backend.Account pub = account("adpoor", "13920000002");
        TaskActions.creditGold(backend, pub.userId, 20);
        publishAd(pub, "10", "5");
        assertEquals("金豆不足", JsonHelper.getStringField(answer[1], "message"));
        assertEquals(20, TaskActions.gold(backend, pub.userId));
    }

    // Click ads, from the task home: the publish screens compare the cost with the balance that
    // the first screen read, and a cost over it shows the balance and sends nothing.
    @Test
    public void clickAdOverTheBalanceShowsTheBalance() throws Exception {
        Backend.Account pub = logIn("adscreen", "13920000003");
        TaskActions.creditGold(backend, pub.userId, 50);
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click cpc_tv", "click add_img",
                "type task_title_edt Visit us", "type task_url_edt http://ad.example", "type task_amount_edt 10",
                "type task_price_edt 10", "type first_descrip_edt open the page", "click next_step_txt",
                "type first_res_edt 42", "type first_req_edt the number on the page", "click submit_btn"}) {
            host.perform(line);
        }
        assertEquals(CpcPublishTaskResActivity.class, host.top().getClass());
        assertEquals("您的金币余额不足\n当前余额：50金币",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString());
        assertEquals(50, TaskActions.gold(backend, pub.userId));
    }

    private void buy(Backend.Account a, String password) {
        clear();
        TrafficAddRequest request = new TrafficAddRequest(true, a.userName, "http://site.example", "1", "3",
                new int[]{1, 3}, "1", "1", password, a.userName, "Android", TRAFFIC);
        request.setSuccessListener(r -> answer[0] = r);
        request.setErrorListener(r -> answer[1] = r);
        request.sendRequest();
        settle();
    }

    // Traffic: an order is paid with the pay password, waits for review, and its cancel gives the gold back.
    @Test
    public void trafficOrderIsBoughtListedAndCancelled() throws Exception {
        Backend.Account buyer = account("buyer", "13920000003");
        TaskActions.creditGold(backend, buyer.userId, 200);
        WalletActions.wallet(backend, buyer).payPassword = ProtocolUtil.md5("123456");
        buy(buyer, "654321");
        assertEquals("支付密码错误", JsonHelper.getStringField(answer[1], "message"));
        buy(buyer, "123456");
        assertNull(answer[1]);
        assertEquals(50, TaskActions.gold(backend, buyer.userId));

        clear();
        MyTaskListRequest list = new MyTaskListRequest(buyer.userName, "1", "0", "10", buyer.userName, "Android", TRAFFIC);
        list.setSuccessListener(r -> answer[0] = r);
        list.setErrorListener(r -> answer[1] = r);
        list.send();
        settle();
        JSONObject order = first(answer[0]);
        assertEquals("http://site.example", order.getString("url"));
        assertEquals("150", order.getString("total_gold"));

        clear();
        TrafficDeleteRequest cancel = new TrafficDeleteRequest(buyer.userName, order.getString("id"), buyer.userName, "Android", TRAFFIC);
        cancel.setSuccessListener(r -> answer[0] = r);
        cancel.setErrorListener(r -> answer[1] = r);
        cancel.send();
        settle();
        assertNull(answer[1]);
        assertEquals(200, TaskActions.gold(backend, buyer.userId));
    }

    // Traffic: an order opens from the buy records (购买流量 → 购买记录 → its row) with its detail and,
    // waiting for review, its cancel button.
    @Test
    public void trafficOrderOpensFromTheBuyRecords() throws Exception {
        Backend.Account buyer = logIn("recbuyer", "13920000008");
        TaskActions.creditGold(backend, buyer.userId, 200);
        WalletActions.wallet(backend, buyer).payPassword = ProtocolUtil.md5("123456");
        buy(buyer, "123456");
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click buy_traffic_tv", "click buy_record_tv", "click parent_layout"}) {
            host.perform(line);
        }
        assertEquals(OrderDetailActivity.class, host.top().getClass());
        assertEquals("http://site.example", ((TextView) host.top().findViewById(R.id.task_url_edt)).getText().toString());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.cancel_order_tv).getVisibility());
        assertEquals(View.GONE, host.top().findViewById(R.id.buy_again_tv).getVisibility());
    }

    // Traffic: an order's detail shows its three keyword groups once, also after its detail has loaded.
    @Test
    public void trafficOrderDetailShowsItsKeywordGroupsOnce() throws Exception {
        Backend.Account buyer = account("kwbuyer", "13920000012");
        TaskActions.creditGold(backend, buyer.userId, 200);
        WalletActions.wallet(backend, buyer).payPassword = ProtocolUtil.md5("123456");
        buy(buyer, "123456");
        host.launch();
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click buy_traffic_tv", "click buy_record_tv", "click parent_layout"}) {
            host.perform(line);
        }
        assertEquals("http://site.example", ((TextView) host.top().findViewById(R.id.task_url_edt)).getText().toString());
        assertEquals(3, ((ViewGroup) host.top().findViewById(R.id.keyword_linear_layout)).getChildCount());
    }

    // Traffic: folding the advanced settings away again brings the total back to the plain price, so
    // an order that the balance covers goes on to the pay password.
    @Test
    public void trafficTotalFollowsTheFoldedAdvancedSettings() throws Exception {
        Backend.Account buyer = logIn("foldbuyer", "13920000013");
        TaskActions.creditGold(backend, buyer.userId, 60);
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click buy_traffic_tv", "click buy_traffic_tv", "type task_url_edt http://site.example",
                "type place_days_edt 1", "click adv_setting_img", "type ip_num_edt 5"}) {
            host.perform(line);
        }
        assertEquals("70金豆", ((TextView) host.top().findViewById(R.id.total_price_tv)).getText().toString());
        host.perform("click adv_setting_img");
        assertEquals("50金豆", ((TextView) host.top().findViewById(R.id.total_price_tv)).getText().toString());
        host.perform("click submit_btn");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PayPasswordDialog);
    }

    // Hand tasks: a published visit task pays its visitor, shows in the visitor's take-in detail and
    // the publisher's done detail, and deleting it gives back the visits not made.
    @Test
    public void handTaskIsPublishedVisitedAndDeleted() throws Exception {
        Backend.Account pub = account("htpub", "13920000004");
        TaskActions.creditGold(backend, pub.userId, 100);
        clear();
        SurfAddSender add = new SurfAddSender(pub.userName, "My site", "http://mine.example", "10", "5", "30", "",
                pub.userName, "Android", MANUAL);
        add.setSuccessListener(r -> answer[0] = r);
        add.setFailureListener(r -> answer[1] = r);
        add.sendRequest();
        settle();
        assertNull(answer[1]);
        String taskId = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "task_id");

        Backend.Account visitor = account("htvisit", "13920000014");
        String visitId = TryantAdsActions.visit(backend, taskId, visitor.userName).getString("id");
        assertEquals(5, TaskActions.gold(backend, visitor.userId));
        clear();
        TakeinDetailRequest detail = new TakeinDetailRequest(visitId, visitor.userName, "Android", MANUAL);
        detail.setSuccessListener(r -> answer[0] = r);
        detail.setErrorListener(r -> answer[1] = r);
        detail.send();
        settle();
        assertEquals("My site", first(answer[0]).getString("sitename"));

        use(pub);
        clear();
        PublishInfoRequest visits = new PublishInfoRequest(taskId, "0", "10", pub.userName, "Android", MANUAL);
        visits.setSuccessCallback(r -> answer[0] = r);
        visits.setFailureCallback(r -> answer[1] = r);
        visits.start();
        settle();
        assertEquals("htvisit", first(answer[0]).getString("username"));

        clear();
        DeleteTaskRequest delete = new DeleteTaskRequest(pub.userName, taskId, pub.userName, "Android", MANUAL);
        delete.setSuccessListener(r -> answer[0] = r);
        delete.setErrorListener(r -> answer[1] = r);
        delete.send();
        settle();
        assertNull(answer[1]);
        assertEquals(95, TaskActions.gold(backend, pub.userId));
    }

    // Hand tasks, from the publish screen: a stay time whose price has two digits (60 s at 10 gold
    // beans a visit) is published at that price and paid in full.
    @Test
    public void handTaskIsPublishedAtTheChosenStayTimesPrice() throws Exception {
        Backend.Account pub = account("htprice", "13920000021");
        TaskActions.creditGold(backend, pub.userId, 300);
        host.launch();
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click hand_traffic_tv", "click add_img", "type task_title_edt My site",
                "type task_url_edt http://mine.example", "type task_amount_edt 20", "click stay_time_layout",
                "item timegold_listview 2", "click submit_btn"}) {
            host.perform(line);
        }
        JSONObject task = TryantAdsActions.tables(backend).get("surf").get(0);
        assertEquals(10, task.getDouble("uprice"), 0);
        assertEquals("60", task.getString("stop_sec"));
        assertEquals(100, TaskActions.gold(backend, pub.userId));
    }
    // Hand tasks, from the hall: pulling the list down on the publisher tab before a publisher is
    // picked sends nothing and leaves no loading dialog over the screen.
    @Test
    public void handHallPulledOnThePublisherTabIsNotLeftLoading() throws Exception {
        account("hthall", "13920000022");
        host.launch();
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click hand_traffic_tv"}) {
            host.perform(line);
        }
        View hall = null;
        for (Fragment f : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.syvevel.im.tryant.module.traffictask.hand.HallFragment) {
                hall = f.getView();
            }
        }
        ((TabLayout) hall.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        // the publisher popup is closed without a pick
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        ((PullToRefreshListView) hall.findViewById(R.id.pull_to_refresh_listview)).setRefreshing();
        settle();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    private void report(Backend.Account from, String taskId) {
        clear();
        ReportSender report = new ReportSender(from.userName, taskId, "", "4", "fake", "", "", from.userName, "Android",
                "http://service.example/api/report.php");
        report.setSuccessListener(r -> answer[0] = r);
        report.setErrorListener(r -> answer[1] = r);
        report.send();
        settle();
    }

    // Click ads: an edited ad is found by its new title and leads the hall's price order; once made,
    // it is in the taker's take-in tab, and it is reported.
    @Test
    public void clickAdIsEditedFoundAndReported() throws Exception {
        Backend.Account pub = account("adedit", "13920000005");
        TaskActions.creditGold(backend, pub.userId, 100);
        String id = publishAd(pub, "2", "9");
        clear();
        CpcClickEditRequest edit = new CpcClickEditRequest(pub.userName, id, "Blue shop", "http://blue.example", "注册",
                new JSONArray(), new JSONArray(), pub.userName, "Android", CPC);
        edit.setErrorListener(r -> answer[1] = r);
        edit.send();
        settle();
        assertNull(answer[1]);

        Backend.Account taker = account("adfind", "13920000015");
        clear();
        SelectListRequest2 search = new SelectListRequest2(taker.userName, "1", "Blue", "0", "10", taker.userName, "Android", CPC);
        search.setSuccessListener(r -> answer[0] = r);
        search.send();
        settle();
        assertEquals(id, first(answer[0]).getString("id"));
        clear();
        TaskOrderFetcher dearest = new TaskOrderFetcher(taker.userName, "1", "1", "0", "10", taker.userName, "Android", CPC);
        dearest.setSuccessListener(r -> answer[0] = r);
        dearest.fetch();
        settle();
        assertEquals("Blue shop", first(answer[0]).getString("adv_title"));
        new TaskCompleteRequest(id, "", taker.userName, taker.userName, "Android", CPC).send();
        settle();

        FragmentActivity home = Robolectric.buildActivity(CpcHomeActivity.class).setup().get();
        home.findViewById(R.id.mypart_layout).performClick();
        assertEquals("Blue shop", firstTaken(home).advTitle);
        report(taker, id);
        assertNull(answer[1]);
    }

    // Click ads: a taker opens an ad from the hall and reports it from its result page.
    @Test
    public void clickAdIsReportedFromItsPage() throws Exception {
        Backend.Account pub = backend.createAccount("adrep", "pw", "86", "13920000009", "adrep@example.org");
        TaskActions.creditGold(backend, pub.userId, 100);
        publishAd(pub, "10", "10");
        logIn("adreporter", "13920000019");
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click cpc_tv", "click parent_layout"}) {
            host.perform(line);
        }
        String opened = host.top().getIntent().getStringExtra(CpcMakeTaskActivity.taskIdExtra);
        int before = TryantAdsActions.reports(backend).size();
        for (String line : new String[]{"click result_ll", "click report_btn", "type reason_edt never loads", "click submit_btn"}) {
            host.perform(line);
        }
        assertEquals(before + 1, TryantAdsActions.reports(backend).size());
        assertEquals(opened, TryantAdsActions.reports(backend).get(before).getString("task_id"));
    }

    /** The first row of the list on the screen's first fragment of the type that shows one. */
    private static Object firstRow(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            ListView list = v == null || !type.isInstance(f) ? null : ((PullToRefreshListView) (v instanceof PullToRefreshListView
                    ? v : v.findViewById(R.id.pull_to_refresh_listview))).getRefreshableView();
            if (list != null && list.getAdapter() != null) {
                return list.getAdapter().getItem(list.getHeaderViewsCount());
            }
        }
        return null;
    }

    /** The first row of the click-ads home's list of the ads the user took, once it has loaded. */
    private CpcTakeInItem firstTaken(FragmentActivity home) {
        ListView list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CpcTakeInFragment) {
                list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
            }
        }
        for (int i = 0; i < 20 && list.getAdapter() == null; i++) {
            host.perform("wait 0.5");
        }
        return (CpcTakeInItem) list.getAdapter().getItem(list.getHeaderViewsCount());
    }

    /** The rows that a screen's my-published tabs (child fragments of its tabs fragment) list, each tab shown once (each asks for its own status when shown). */
    private List<Object> publishedRows(FragmentActivity screen, Class<?> tabsType, Class<?> listType) {
        screen.findViewById(R.id.mypub_layout).performClick();
        settle();
        for (Fragment f : new ArrayList<>(screen.getSupportFragmentManager().getFragments())) {
            TabLayout tabs = tabsType.isInstance(f) ? (TabLayout) f.getView().findViewById(R.id.tab_layout) : null;
            for (int i = 1; tabs != null && i < 3; i++) {
                tabs.getTabAt(i).select();
                settle();
            }
        }
        List<Object> rows = new ArrayList<>();
        List<Fragment> pages = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            pages.addAll(f.getChildFragmentManager().getFragments()); // a tab fragment's own pages
        }
        for (Fragment f : pages) {
            ListView list = listType.isInstance(f) ? ((PullToRefreshListView) f.getView()).getRefreshableView() : null;
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                rows.add(list.getAdapter().getItem(i));
            }
        }
        return rows;
    }

    // Own lists: a published click ad, live in the hall, is on its publisher's click-ad
    // my-published tab 已通过 (status 2), not under 待审核 or 被驳回, and a published hand task only
    // on the hand tasks' my-published list, each not on the other's; a visited hand task is on its
    // visitor's take-in list.
    @Test
    public void clickAdAndVisitedHandTaskAreInTheirOwnLists() throws Exception {
        Backend.Account pub = account("adown", "13920000010");
        TaskActions.creditGold(backend, pub.userId, 200);
        publishAd(pub, "10", "10");
        String taskId = publishSurf(pub, "Own site", "http://own.example");
        List<String> cpcRows = new ArrayList<>(); // each row's title and status
        for (Object row : publishedRows(Robolectric.buildActivity(CpcHomeActivity.class).setup().get(),
                CpcMyPublishFragment.class, MyPublishCheckFragment.class)) {
            if (row instanceof CpcPublishItem) {
                cpcRows.add(((CpcPublishItem) row).title + " " + ((CpcPublishItem) row).type);
            }
        }
        assertEquals(Collections.singletonList("Visit us 2"), cpcRows);
        List<String> handRows = new ArrayList<>();
        for (Object row : publishedRows(Robolectric.buildActivity(HandMakeMoneyActivity.class).setup().get(),
                com.syvevel.im.tryant.module.traffictask.hand.MyPublishFragment.class,
                com.syvevel.im.tryant.adapter.traffic.hand.MyPublishCheckFragment.class)) {
            if (row instanceof HtMyPublishTaskInfo) {
                handRows.add(((HtMyPublishTaskInfo) row).siteName);
            }
        }
        assertEquals(Collections.singletonList("Own site"), handRows);

        TryantAdsActions.visit(backend, taskId, account("htown", "13920000020").userName);
        FragmentActivity hand = Robolectric.buildActivity(HandMakeMoneyActivity.class).setup().get();
        hand.findViewById(R.id.mypart_layout).performClick();
        settle();
        assertEquals("Own site", ((TakeInInfo) firstRow(hand, TakeinFragmentHt.class)).siteName);
    }

    // Click ads: the click-ad home opened on its my-published page, as the home's my-ads entry
    // opens it, builds that page's tabs and lists the publisher's ad.
    @Test
    public void clickAdIsListedWhenMyAdsOpensFirst() throws Exception {
        Backend.Account pub = account("adfirst", "13920000030");
        TaskActions.creditGold(backend, pub.userId, 100);
        publishAd(pub, "10", "5");
        Intent open = new Intent(RuntimeEnvironment.application, CpcHomeActivity.class).putExtra(CpcHomeActivity.setCurrentItemExtra, 1);
        FragmentActivity home = Robolectric.buildActivity(CpcHomeActivity.class, open).setup().get();
        settle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CpcMyPublishFragment) {
                assertEquals(3, ((TabLayout) f.getView().findViewById(R.id.tab_layout)).getTabCount());
            }
        }
        List<Object> rows = publishedRows(home, CpcMyPublishFragment.class, MyPublishCheckFragment.class);
        assertEquals(1, rows.size());
        assertEquals("Visit us", ((CpcPublishItem) rows.get(0)).title);
    }

    // Click ads: the home opened on its third page, the taker's own list, lists the ad he took.
    @Test
    public void clickAdTakenIsListedWhenTakenAdsOpensFirst() throws Exception {
        Backend.Account pub = account("adtakefirst", "13920000032");
        TaskActions.creditGold(backend, pub.userId, 100);
        String id = publishAd(pub, "10", "5");
        String taker = account("adtookfirst", "13920000033").userName;
        new TaskCompleteRequest(id, "42", taker, taker, "Android", CPC).send();
        settle();
        Intent open = new Intent(RuntimeEnvironment.application, CpcHomeActivity.class).putExtra(CpcHomeActivity.setCurrentItemExtra, 2);
        FragmentActivity home = Robolectric.buildActivity(CpcHomeActivity.class, open).setup().get();
        assertEquals("Visit us", firstTaken(home).advTitle);
    }

    /** The phone's gallery as the picker answers: each picture's file path in the data column. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // Click ads: a gallery picture picked for a step while editing an ad stays on the phone when
    // the editor is left without saving.
    @Test
    public void clickAdEditLeftUnsavedKeepsThePickedPicture() throws Exception {
        Backend.Account pub = account("adpic", "13920000031");
        TaskActions.creditGold(backend, pub.userId, 100);
        String id = publishAd(pub, "10", "5");
        Activity detail = Robolectric.buildActivity(CpcPublishDetailActivity.class,
                new Intent().putExtra("task_id", id)).setup().get();
        settle();
        detail.findViewById(R.id.edit_tv).performClick();
        ActivityController<CpcModifyTaskActivity> editor = Robolectric.buildActivity(CpcModifyTaskActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        settle();
        File photo = new File(RuntimeEnvironment.application.getCacheDir(), "beach.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");
        editor.get().findViewById(R.id.first_descrip_img).performClick();
        shadowOf(editor.get()).receiveResult(shadowOf(editor.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/1")));
        editor.get().findViewById(R.id.back_cpc).performClick();
        editor.pause().stop().destroy();
        assertTrue(photo.exists());
    }

    // Traffic: buying an order again adds its days, paid with the pay password, and sends it back to review.
    @Test
    public void trafficOrderIsBoughtAgain() throws Exception {
        Backend.Account buyer = account("rebuyer", "13920000007");
        TaskActions.creditGold(backend, buyer.userId, 300);
        WalletActions.wallet(backend, buyer).payPassword = ProtocolUtil.md5("123456");
        buy(buyer, "123456");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "task_id");
        TryantAdsActions.reviewOrder(backend, id, "2");
        for (String password : new String[]{"111111", "123456"}) {
            clear();
            TrafficRenewRequest renew = new TrafficRenewRequest(buyer.userName, id, "2", password, buyer.userName, "Android", TRAFFIC);
            renew.setSuccessListener(r -> answer[0] = r);
            renew.setErrorListener(r -> answer[1] = r);
            renew.sendRequest();
            settle();
        }
        assertNull(answer[1]);
        assertEquals(50, TaskActions.gold(backend, buyer.userId));
        clear();
        MyTaskListRequest list = new MyTaskListRequest(buyer.userName, "1", "0", "10", buyer.userName, "Android", TRAFFIC);
        list.setSuccessListener(r -> answer[0] = r);
        list.send();
        settle();
        assertEquals("5", first(answer[0]).getString("day_num"));
    }

    // Hand tasks: a published visit task shows in the hand hall; once renamed, the search finds it and
    // it is reported from its row there.
    @Test
    public void handTaskIsInTheHallFoundAfterAnEditAndReported() throws Exception {
        Backend.Account pub = account("htedit", "13920000006");
        TaskActions.creditGold(backend, pub.userId, 100);
        String taskId = publishSurf(pub, "Green site", "http://green.example");

        Backend.Account visitor = account("htfind", "13920000016");
        clear();
        AllListRequest hall = new AllListRequest(visitor.userName, "0", "10", visitor.userName, "Android", MANUAL);
        hall.setSuccessCallback(r -> answer[0] = r);
        hall.send();
        settle();
        assertEquals("Green site", first(answer[0]).getString("sitename"));

        use(pub);
        clear();
        SurfEditRequest edit = new SurfEditRequest(taskId, pub.userName, "Green shop", "http://green.example", pub.userName,
                "Android", MANUAL);
        edit.setErrorListener(r -> answer[1] = r);
        edit.send();
        settle();
        assertNull(answer[1]);
        // the visitor's hand search finds it by the new name, and a long-press on its row reports it
        use(visitor);
        host.launch();
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click hand_traffic_tv", "click search_img", "type seach_edt shop", "press pull_to_refresh_listview 0", "click spam_ads_img",
                "click submit_btn"}) {
            host.perform(line);
        }
        List<JSONObject> reports = TryantAdsActions.reports(backend);
        assertEquals(taskId, reports.get(reports.size() - 1).getString("task_id"));
    }

    // Click ads: an ad's page whose detail comes before the pager has made its pages shows the ad
    // on its step and action pages once they are made.
    @Test
    public void clickAdPageShowsADetailThatCameBeforeItsPages() throws Exception {
        Backend.Account pub = account("adearly", "13920000023");
        TaskActions.creditGold(backend, pub.userId, 100);
        String id = publishAd(pub, "10", "5");
        ActivityController<CpcMakeTaskActivity> page = Robolectric.buildActivity(CpcMakeTaskActivity.class,
                new Intent().putExtra(CpcMakeTaskActivity.taskIdExtra, id)).create();
        settle();
        page.start().resume().visible();
        settle();
        List<String> titles = new ArrayList<>();
        for (Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            TextView title = f.getView() == null ? null : (TextView) f.getView().findViewById(R.id.task_title_tv);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertEquals(List.of("Visit us", "Visit us"), titles);
    }

    // Click ads: keystrokes in the search box that come faster than the replies list each ad found once.
    @Test
    public void clickAdSearchTypedQuicklyListsTheAdOnce() throws Exception {
        Backend.Account pub = logIn("adquick", "13920000024");
        TaskActions.creditGold(backend, pub.userId, 100);
        String id = publishAd(pub, "10", "5");
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click cpc_tv", "click search_img"}) {
            host.perform(line);
        }
        EditText box = host.top().findViewById(R.id.seach_edt);
        box.append("V");
        box.append("i");
        settle();
        ListView list = ((PullToRefreshListView) host.top().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        int ads = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            ads += row instanceof CpcTask && id.equals(((CpcTask) row).taskId) ? 1 : 0;
        }
        assertEquals(1, ads);
    }

    // Traffic: the IP picker lists each package with its IPs and price, and opened again after a
    // pick shows the other packages unselected.
    @Test
    public void trafficIpPickerShowsThePackagesAndThePick() throws Exception {
        logIn("ipbuyer", "13920000025");
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click buy_traffic_tv", "click buy_traffic_tv", "click ip_sel_tv", "item listview 2", "click ip_sel_tv"}) {
            host.perform(line);
        }
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        TextView row = list.getChildAt(1).findViewById(R.id.ip_price_tv);
        assertEquals("500IP/天,   200金豆/天", row.getText().toString());
        assertEquals(Color.parseColor("#333333"), row.getCurrentTextColor());
        assertNotNull(row.getCompoundDrawables()[0]);
    }

    // Hand tasks: a task's visit records opened offline tell the user so.
    @Test
    public void handTaskVisitsOpenedOfflineShowTheError() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.buildActivity(HtDoneDetailActivity.class,
                new Intent().putExtra(HtDoneDetailActivity.EXTRA_TASK_ID, "1")).setup();
        ArrayList<View> tip = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(tip, "网络出错", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, tip.size());
    }

    // Hand tasks: a long-press on a published task's row in its publisher's list deletes it and
    // gives back its gold.
    @Test
    public void handTaskIsDeletedFromItsPublishersList() throws Exception {
        Backend.Account pub = logIn("htdel", "13920000026");
        TaskActions.creditGold(backend, pub.userId, 100);
        publishSurf(pub, "Old site", "http://old.example");
        for (String line : new String[]{"click main_tab_moments", "click main_hot_tuhao", "click traffic_tv",
                "click hand_traffic_tv", "click mypub_layout", "item tab_layout 1", "wait 2", "hold parent_layout 1"}) {
            host.perform(line);
        }
        host.perform("click del_tv");
        assertEquals(100, TaskActions.gold(backend, pub.userId));
    }
}
