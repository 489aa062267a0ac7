package com.syvevel.im.tryant;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.host.Host;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.tryant.request.AgainSortRequest;
import com.syvevel.im.tryant.module.task.PublishTaskActivity;
import com.syvevel.im.tryant.module.task.SearchPublisherActivity;
import com.syvevel.im.tryant.module.task.TaskCheckActivity;
import com.syvevel.im.tryant.module.task.TaskCheckListActivity;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.syvevel.im.tryant.module.task.TaskPassedDetailActivity;
import com.syvevel.im.tryant.module.task.TaskPassedFragment;
import com.syvevel.im.tryant.module.task.TaskTuredFragment;
import com.syvevel.im.tryant.module.task.TaskTurnedDetailActivity;
import com.syvevel.im.tryant.request.FileUploader;
import com.syvevel.im.tryant.request.InvolveListRequest;
import com.syvevel.im.tryant.request.InvolveModifySender;
import com.syvevel.im.tryant.request.MyPublishInfoLoader;
import com.syvevel.im.tryant.request.PendListRequest;
import com.syvevel.im.tryant.request.ReportSubmitSender;
import com.syvevel.im.tryant.request.ReviewLoader;
import com.syvevel.im.tryant.request.SelectListFetcher;
import com.syvevel.im.tryant.request.SetReviewDoneRequest;
import com.syvevel.im.tryant.request.TaskAddSender;
import com.syvevel.im.tryant.request.TaskDeleter;
import com.syvevel.im.tryant.request.TaskDoneSender;
import com.syvevel.im.tryant.request.TaskEditRequest;
import com.syvevel.im.tryant.request.TaskListLoader;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CircleActions;
import com.syvevel.standin.TaskActions;
import com.syvevel.standin.TaskStateActions;
import com.syvevel.im.Presenter.GetSignListPresenter;
import com.syvevel.im.Presenter.Im.AddMyTaskPresenter;
import com.syvevel.im.Presenter.Im.GetAllTaskPresenter;
import com.syvevel.im.Presenter.Im.SetSignPresenter;
import com.syvevel.im.Presenter.Im.view.AddMyTaskView;
import com.syvevel.im.Presenter.Im.view.GetAllTaskView;
import com.syvevel.im.Presenter.Im.view.SetSignView;
import com.syvevel.im.Presenter.view.SignListCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task part's jobs through the app's own request classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    private static final String URL = "http://tasks.example/api/task.php";
    private Backend backend;
    private Host host;
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
    }

    private Backend.Account account(String name, String tel) {
        Backend.Account a = backend.createAccount(name, "pw", "86", tel, name + "@example.org");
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

    /** Publishes a task as PublishTaskActivity sends it; the reply lands in answer. */
    private void publish(Backend.Account a, String title, String num, String price) throws Exception {
        clear();
        JSONArray steps = new JSONArray().put(new JSONObject().put("step_title", "open").put("step_text", "open the app")
                .put("step_image", ""));
        TaskAddSender sender = new TaskAddSender(a.userName, "1", "http://app.example", title, "1", num, price, "", steps,
                a.userName, "Android", URL);
        sender.setSuccessListener(r -> answer[0] = r);
        sender.setErrorListener(r -> answer[1] = r);
        sender.send();
        settle();
    }

    private String hall(Backend.Account a) {
        clear();
        TaskListLoader loader = new TaskListLoader(a.userName, "0", "10", a.userName, "Android", URL);
        loader.setSuccessListener(r -> answer[0] = r);
        loader.setErrorListener(r -> answer[1] = r);
        loader.send();
        settle();
        return answer[0];
    }

    private String submit(Backend.Account taker, String taskId) {
        clear();
        TaskDoneSender sender = new TaskDoneSender(taker.userName, taskId, "done, my user name is " + taker.userName,
                new JSONArray(), taker.userName, "Android", URL);
        sender.setSuccessListener(r -> answer[0] = r);
        sender.setErrorListener(r -> answer[1] = r);
        sender.send();
        settle();
        return answer[0];
    }

    private static JSONObject first(String reply) throws Exception {
        return new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(reply, "data"), "list")).getJSONObject(0);
    }

    /** The hall's item of the task with this id (the stand-in's state is shared by every test in the JVM). */
    private static JSONObject task(String reply, String id) throws Exception {
        JSONArray list = new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(reply, "data"), "list"));
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.getJSONObject(i).getString("id"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("task " + id + " is not in " + reply);
    }

    // Task hall: a published task shows as a row of another user's hall, not yet done by them.
    @Test
    public void hallListsPublishedTasks() throws Exception {
        Backend.Account pub = account("pub1", "13910000001");
        TaskActions.creditGold(backend, pub.userId, 100);
        publish(pub, "Install and open", "5", "4");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        Backend.Account taker = account("tak1", "13910000011");
        JSONObject item = task(hall(taker), id);
        assertEquals("5", item.getString("total_num"));
        assertEquals("0", item.getString("done_status"));
        android.app.Activity home = Robolectric.buildActivity(com.syvevel.im.tryant.module.task.HomeActivity.class).setup().get();
        settle();
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        assertEquals("Install and open", ((TextView) rows.getChildAt(0).findViewById(R.id.task_title_tv)).getText().toString());
    }

    // Publishing: the takers' gold is paid up front and refused when short; a change shows in the detail.
    @Test
    public void publishPaysGoldAndModifyChangesTheDetail() throws Exception {
        Backend.Account pub = account("pub2", "13910000002");
        TaskActions.creditGold(backend, pub.userId, 30);
        publish(pub, "Follow us", "10", "4");
        assertEquals("金币不足", JsonHelper.getStringField(answer[1], "message"));
        publish(pub, "Follow us", "5", "4");
        assertNull(answer[1]);
        assertEquals(10, TaskActions.gold(backend, pub.userId));
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");

        clear();
        TaskEditRequest edit = new TaskEditRequest(pub.userName, id, "Follow us now", "2", "http://app.example",
                new JSONArray(), "", pub.userName, "Android", URL);
        edit.setSuccessListener(r -> answer[0] = r);
        edit.setFailureListener(r -> answer[1] = r);
        edit.send();
        settle();
        clear();
        MyPublishInfoLoader info = new MyPublishInfoLoader(id, pub.userName, "Android", URL);
        info.setSuccessListener(r -> answer[0] = r);
        info.setErrorListener(r -> answer[1] = r);
        info.request();
        settle();
        String data = JsonHelper.getStringField(answer[0], "data");
        assertEquals("Follow us now", JsonHelper.getStringField(data, "title"));
        assertEquals("新用户", JsonHelper.getStringField(data, "need"));
        assertEquals("20", JsonHelper.getStringField(data, "totalgold"));
    }

    // Publishing form: the address field takes its label and hint from the name of the address
    // that the chosen category asks for.
    @Test
    public void publishFormNamesTheAddressTheCategoryAsksFor() {
        account("pubb", "13910000008");
        PublishTaskActivity form = Robolectric.buildActivity(PublishTaskActivity.class).setup().get();
        settle();
        assertEquals("下载网址", ((TextView) form.findViewById(R.id.url_title_tv)).getText().toString());
        assertEquals("请输入下载网址", ((TextView) form.findViewById(R.id.url_edt)).getHint().toString());
    }

    // Doing a task: the proof is pending in the taker's list, and a second proof is refused.
    @Test
    public void doneTaskIsPendingAndCannotBeSentTwice() throws Exception {
        Backend.Account pub = account("pub3", "13910000003");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Register", "2", "5");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        Backend.Account taker = account("tak3", "13910000013");
        submit(taker, id);
        submit(taker, id);
        assertEquals("您已提交过该任务", JsonHelper.getStringField(answer[1], "message"));

        clear();
        InvolveListRequest list = new InvolveListRequest(taker.userName, "0", "10", taker.userName, "Android", URL);
        list.setSuccessCallback(r -> answer[0] = r);
        list.setErrorCallback(r -> answer[1] = r);
        list.send();
        settle();
        JSONObject item = first(answer[0]);
        assertEquals(id, item.getString("publishid"));
        assertEquals("1", item.getString("reviewstatus"));
        assertEquals("1", task(hall(taker), id).getString("done_status"));
    }

    // Review: the pending proof is listed, a pass pays the taker once, and the taker can be reported.
    @Test
    public void passingAProofPaysTheTaker() throws Exception {
        Backend.Account pub = account("pub4", "13910000004");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Share", "2", "5");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        Backend.Account taker = account("tak4", "13910000014");
        submit(taker, id);

        clear();
        PendListRequest pend = new PendListRequest(id, "0", "10", pub.userName, "Android", URL);
        pend.setSuccessListener(r -> answer[0] = r);
        pend.setFailureListener(r -> answer[1] = r);
        pend.send();
        settle();
        String doneId = first(answer[0]).getString("id");
        assertEquals("tak4", first(answer[0]).getString("submit_name"));
        for (int i = 0; i < 2; i++) {
            clear();
            SetReviewDoneRequest review = new SetReviewDoneRequest(pub.userName, doneId, "3", "", pub.userName, "Android", URL);
            review.setSuccessListener(r -> answer[0] = r);
            review.setErrorListener(r -> answer[1] = r);
            review.send();
            settle();
        }
        assertEquals("该任务已审核", JsonHelper.getStringField(answer[1], "message"));
        assertEquals(5, TaskActions.gold(backend, taker.userId));

        clear();
        ReportSubmitSender report = new ReportSubmitSender(pub.userName, doneId, "fake proof", pub.userName, "Android", URL);
        report.setSuccessListener(r -> answer[0] = r);
        report.setFailureListener(r -> answer[1] = r);
        report.sendRequest();
        settle();
        assertNull(answer[1]);
        List<JSONObject> reports = TaskActions.reports(backend);
        assertEquals(doneId, reports.get(reports.size() - 1).getString("target"));
    }

    // Search: a keyword finds its task only; a publisher's name finds his tasks only; sorting by
    // price puts the dearest first.
    @Test
    public void searchByKeywordAndSortByPrice() throws Exception {
        Backend.Account pub = account("pub5", "13910000005");
        TaskActions.creditGold(backend, pub.userId, 100);
        publish(pub, "Cheap download", "1", "2");
        publish(pub, "Dear survey", "1", "9");
        Backend.Account taker = account("tak5", "13910000015");
        TaskActions.creditGold(backend, taker.userId, 10);
        publish(taker, "Other download", "1", "3");

        clear();
        SelectListFetcher search = new SelectListFetcher(taker.userName, "1", "survey", "0", "10", taker.userName, "Android", URL);
        search.setSuccessListener(r -> answer[0] = r);
        search.setErrorListener(r -> answer[1] = r);
        search.send();
        settle();
        JSONArray found = new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "list"));
        assertEquals(1, found.length());
        assertEquals("Dear survey", found.getJSONObject(0).getString("title"));

        clear();
        SelectListFetcher byPublisher = new SelectListFetcher(taker.userName, "2", "pub5", "0", "10", taker.userName, "Android", URL);
        byPublisher.setSuccessListener(r -> answer[0] = r);
        byPublisher.send();
        settle();
        found = new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "list"));
        assertEquals(2, found.length());
        assertEquals("pub5", found.getJSONObject(1).getString("username"));

        clear();
        AgainSortRequest sort = new AgainSortRequest(taker.userName, "2", "1", "0", "10", taker.userName, "Android", URL);
        sort.setSuccessCallback(r -> answer[0] = r);
        sort.setErrorCallback(r -> answer[1] = r);
        sort.send();
        settle();
        assertEquals("9", first(answer[0]).getString("usergold_one"));
    }

    // Doing a task from its page: the taker, who found it by search, reports it and hands in the proof
    // (over TLS).
    @Test
    public void takerReportsAndHandsInFromTheTaskPage() throws Exception {
        Backend.Account pub = backend.createAccount("pub10", "pw", "86", "13910000010", "pub10@example.org");
        TaskActions.creditGold(backend, pub.userId, 100);
        publish(pub, "Press walnuts", "10", "10");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        backend.createAccount("tak10", "pw", "86", "13910000020", "tak10@example.org");
        host.launch();
        for (String line : new String[]{"type username tak10", "type password pw", "click submitButton",
                "click main_tab_moments", "click main_hot_tuhao", "click task_tv", "click search_img",
                "type seach_edt walnuts", "click parent_layout", "click report_btn", "type reason_edt no such app",
                "click submit_btn", "wait 3", "type result_edt pressed, tak10"}) {
            host.perform(line);
        }
        String log = HostBackend.logOf(() -> host.perform("click sub_rs_btn"));
        assertTrue(log.contains("CONNECT api.example:443"));
        List<JSONObject> reports = TaskActions.reports(backend);
        assertEquals(id, reports.get(reports.size() - 1).getString("target"));
        String content = null;
        for (TaskActions.Done done : TaskActions.dones(backend)) {
            if (id.equals(done.taskId)) {
                content = done.content;
            }
        }
        assertEquals("pressed, tak10", content);
    }

    // Opening a task: a publisher search's row opens the task, whose page shows when it was published.
    @Test
    public void taskFromThePublisherSearchShowsItsTime() throws Exception {
        Backend.Account pub = account("pub12", "13910000012");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Timed task", "1", "5");
        account("tak12", "13910000022");
        android.app.Activity search = Robolectric.buildActivity(SearchPublisherActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.seach_edt)).setText("pub12");
        search.findViewById(R.id.search_tv).performClick();
        settle();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.parent_layout).performClick();
        android.app.Activity task = Robolectric.buildActivity(TaskMakeTaskActivity.class, shadowOf(search).getNextStartedActivity())
                .setup().get();
        settle();
        assertEquals("Timed task", ((TextView) task.findViewById(R.id.task_title_tv)).getText().toString());
        assertTrue(((TextView) task.findViewById(R.id.pub_time_tv)).length() > 0);
    }

    // Task state: an app of the hall is added to the user's tasks, and once signed it is in the sign list.
    @Test
    public void signedTaskLeavesMyTasksForTheSignList() throws Exception {
        Backend.Account a = account("sig6", "13910000006");
        TaskStateActions.addApkTask(backend, "Reader", "com.example.reader", "http://apps.example/reader.apk", "1", "");
        clear();
        new GetAllTaskPresenter(new GetAllTaskView() {
            public void onSuccess(String r) { answer[0] = r; }
            public void onAllTaskFailed(String r) { answer[1] = r; }
        }, a.userName, "0", "", a.userName, "Android", "api/task.php").getAllTask();
        settle();
        JSONObject app = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "task_list")).getJSONObject(0);
        String apk = app.getString("apk_name");
        clear();
        new AddMyTaskPresenter(new AddMyTaskView() {
            public void onTaskAdded(String r) { answer[0] = r; }
            public void onAddTaskFailed(String r) { answer[1] = r; }
        }, "card", apk, a.userName, "Android", "api/task.php").addMyTask();
        settle();
        assertNull(answer[1]);
        SetSignView signView = new SetSignView() {
            public void onTaskSigned(String r) { answer[0] = r; }
            public void onSignTaskFailed(String r) { answer[1] = r; }
        };
        clear();
        new SetSignPresenter(signView, "card", apk, a.userName, "Android", "api/sign.php").load();
        settle();
        assertNull(answer[1]);
        new SetSignPresenter(signView, "card", apk, a.userName, "Android", "api/sign.php").load();
        settle();
        assertEquals("已签到过该任务", JsonHelper.getString2(answer[1], "message"));
        clear();
        new GetSignListPresenter(new SignListCallback() {
            public void onSignListLoaded(String r) { answer[0] = r; }
            public void onError(String r) { answer[1] = r; }
        }, "card", a.userName, "Android", "api/sign.php").loadSignList();
        settle();
        JSONObject signed = new JSONArray(JsonHelper.getString2(JsonHelper.getString2(answer[0], "data"), "sign_list")).getJSONObject(0);
        assertEquals(apk, signed.getString("ApkName"));
    }
    private String pending(Backend.Account pub, String taskId, String taker) throws Exception {
        clear();
        PendListRequest pend = new PendListRequest(taskId, "0", "10", pub.userName, "Android", URL);
        pend.setSuccessListener(r -> answer[0] = r);
        pend.send();
        settle();
        if (answer[0] == null) {
            return null;
        }
        JSONArray list = new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "list"));
        for (int i = 0; i < list.length(); i++) {
            if (taker.equals(list.getJSONObject(i).getString("submit_name"))) {
                return list.getJSONObject(i).getString("id");
            }
        }
        return null;
    }

    private void review(Backend.Account pub, String doneId, String status) {
        new SetReviewDoneRequest(pub.userName, doneId, status, "", pub.userName, "Android", URL).send();
        settle();
    }

    /** Shows the review screen's tab and clicks its first row, once the list has loaded; the intent it starts. */
    private Intent openFirstRow(android.app.Activity screen, int tab, Class<? extends Fragment> type) {
        ((ViewPager) screen.findViewById(R.id.viewpager_task)).setCurrentItem(tab);
        ListView list = null;
        for (Fragment f : ((TaskCheckListActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                list = ((PullToRefreshListView) f.getView().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
            }
        }
        for (int i = 0; i < 20 && list.getAdapter() == null; i++) {
            host.perform("wait 0.5");
        }
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.parent_layout).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The taker's name that the detail screen shows once loaded. */
    private String submitter(Class<? extends android.app.Activity> type, Intent detail, String expected) {
        TextView name = Robolectric.buildActivity(type, detail).setup().get().findViewById(R.id.sub_uname_tv);
        for (int i = 0; i < 20 && !expected.contentEquals(name.getText()); i++) {
            host.perform("wait 0.5");
        }
        return name.getText().toString();
    }

    // Review: the review screen's passed and turned-back tabs list their proofs and open their
    // details; a turned-back proof, once modified by its taker, waits for review again.
    @Test
    public void reviewTabsOpenPassedAndTurnedProofs() throws Exception {
        Backend.Account pub = account("pub7", "13910000007");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Rate us", "2", "5");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        Backend.Account good = account("tak7", "13910000017");
        submit(good, id);
        Backend.Account bad = account("tak8", "13910000018");
        submit(bad, id);
        String passed = pending(pub, id, "tak7");
        String turned = pending(pub, id, "tak8");
        review(pub, passed, "3");
        review(pub, turned, "2");
        assertNull(pending(pub, id, "tak8"));

        android.app.Activity screen = Robolectric.buildActivity(TaskCheckListActivity.class,
                new Intent().putExtra("task_id", id)).setup().get();
        Intent detail = openFirstRow(screen, 1, TaskPassedFragment.class);
        assertEquals(TaskPassedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("tak7", submitter(TaskPassedDetailActivity.class, detail, "tak7"));
        detail = openFirstRow(screen, 2, TaskTuredFragment.class);
        assertEquals(TaskTurnedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("tak8", submitter(TaskTurnedDetailActivity.class, detail, "tak8"));

        new InvolveModifySender(bad.userName, turned, "fixed", new JSONArray(), bad.userName, "Android", URL).send();
        settle();
        assertEquals(turned, pending(pub, id, "tak8"));
    }
    // Doing a task with a picture: the picture is uploaded as the result page does, goes with the
    // proof, and the reviewer's detail holds its address.
    @Test
    public void proofPictureReachesTheReviewer() throws Exception {
        Backend.Account pub = account("pub9", "13910000009");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Screenshot", "2", "5");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        Backend.Account taker = account("tak9", "13910000019");
        File shot = File.createTempFile("proof", ".jpg");
        shot.deleteOnExit();
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        clear();
        FileUploader upload = new FileUploader(new ArrayList<>(Collections.singletonList(shot.getPath())),
                YjbApplication.getInstance().getSpUtil().getToken(), "Android", "http://api.example/api/upload_img.php");
        upload.setSuccessListener(r -> answer[0] = r);
        upload.execute2();
        for (int i = 0; i < 20 && answer[0] == null; i++) {
            host.perform("wait 0.5");
        }
        JSONArray images = new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "img_list"));
        new TaskDoneSender(taker.userName, id, "see the picture", images, taker.userName, "Android", URL).send();
        settle();
        clear();
        ReviewLoader review = new ReviewLoader(pending(pub, id, "tak9"), pub.userName, "Android", URL);
        review.setSuccessListener(r -> answer[0] = r);
        review.send();
        settle();
        JSONArray shown = new JSONArray(JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "image"));
        assertEquals(images.getJSONObject(0).getString("img_url"), shown.getJSONObject(0).getString("img_url"));
    }

    // Publishing offline: the VIP terms can't be fetched, and the form still totals the amount
    // and price that the user types.
    @Test
    public void publishFormTotalsWithoutTheVipTerms() {
        account("pub31", "13910000031");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        PublishTaskActivity form = Robolectric.buildActivity(PublishTaskActivity.class).setup().get();
        settle();
        ((TextView) form.findViewById(R.id.amount_edt)).setText("5");
        ((TextView) form.findViewById(R.id.price_edt)).setText("4");
        assertEquals("20", ((TextView) form.findViewById(R.id.total_price_tv)).getText().toString());
    }

    // Review: the proof of a task that its publisher has since deleted doesn't load; the review
    // page then leaves no spinner over itself.
    @Test
    public void reviewOfADeletedTasksProofLeavesNoSpinner() throws Exception {
        Backend.Account pub = account("pub32", "13910000032");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Short lived", "2", "5");
        String id = JsonHelper.getStringField(JsonHelper.getStringField(answer[0], "data"), "id");
        submit(account("tak32", "13910000042"), id);
        String doneId = pending(pub, id, "tak32");
        new TaskDeleter(pub.userName, id, pub.userName, "Android", URL).send();
        settle();
        assertNull(pending(pub, id, "tak32"));

        Robolectric.buildActivity(TaskCheckActivity.class,
                new Intent().putExtra(TaskCheckActivity.EXTRA_CHECK_TASK_ID, doneId)).setup();
        settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    // Sharing a task: a published task's share button in the user's list opens the share screen
    // with the task's title; sharing stores it in moments, and the screen says that it is shared.
    @Test
    public void publishedTaskIsSharedToMoments() throws Exception {
        Backend.Account pub = account("pub33", "13910000033");
        TaskActions.creditGold(backend, pub.userId, 10);
        publish(pub, "Share me", "2", "5");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                com.syvevel.im.tryant.module.task.HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        for (String line : new String[]{"wait 1", "click mypub_llayout", "item tab_layout 1", "wait 3", "click share_img", "wait 1"}) {
            host.perform(line);
        }
        assertEquals("Share me", ((TextView) host.top().findViewById(R.id.task_title_tv)).getText().toString());
        for (String line : new String[]{"type share_reason_edt come and earn", "click share_tv", "wait 3"}) {
            host.perform(line);
        }
        List<CircleActions.Moment> moments = CircleActions.momentsOf(backend, pub.userId);
        assertEquals("come and earn", moments.get(moments.size() - 1).content);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_tv)).getText().toString();
        assertTrue(shown, shown.startsWith("已分享"));
    }
}
