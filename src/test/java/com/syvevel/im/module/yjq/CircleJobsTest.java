package com.syvevel.im.module.yjq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltatix.four.shop.WebShop;
import com.syvevel.adapter.MainTabCicleAdapter;
import com.syvevel.im.bean.CircleShare;
import com.syvevel.im.bean.ImageItem3;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.host.Host;
import com.syvevel.im.module.ciclefragment.CicleDetailLoveAc;
import com.syvevel.im.module.ciclefragment.CicleNewTypeAdapter;
import com.syvevel.im.module.ciclefragment.data.CircleItem;
import com.syvevel.im.module.ciclefragment.data.CircleListUtil;
import com.syvevel.im.host.HostBackend;
import com.syvevel.im.module.beerchat.BeerChatMainActivity;
import com.syvevel.im.module.yjq.module.CircleAllFragment;
import com.syvevel.im.module.yjq.module.CircleDetailActivity;
import com.syvevel.im.module.yjq.module.CircleFriendFragment;
import com.syvevel.im.module.yjq.module.CircleHotFragment;
import com.syvevel.im.module.yjq.module.CircleMyFragment;
import com.syvevel.im.module.yjq.module.MainYjqFragment;
import com.syvevel.im.module.yjq.module.ReportActivity;
import com.syvevel.im.module.yjq.adapter.FriendCursorAdapter;
import com.syvevel.im.module.yjq.module.UserDynamicInfoActivity;
import com.syvevel.im.module.yjq.module.ShareMomentActivity;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.standin.Backend;
import com.syvevel.standin.CircleActions;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle part's jobs through the app's own classes and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {
    private Backend backend;
    private Host host;

    @Before
    public void setUp() throws Exception {
        backend = HostBackend.start().getBackend();
        host = new Host(new PrintStream(OutputStream.nullOutputStream()), backend);
        host.bindServices();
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

    /** Publishes a moment with text as ShareMomentActivity does. */
    private CircleActions.Moment publish(Backend.Account a, String text) {
        signIn(a);
        Activity share = Robolectric.buildActivity(ShareMomentActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.share_edt)).setText(text);
        share.findViewById(R.id.send_btn).performClick();
        settle();
        List<CircleActions.Moment> mine = CircleActions.momentsOf(backend, a.userId);
        return mine.get(mine.size() - 1);
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // A list's rows as its adapter makes them (a list lays out no rows off a real screen).
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (shows(adapter.getView(i, null, (ViewGroup) view), text)) {
                    return true;
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Publish: the moments screen's publish button opens the share screen, whose text is sent and
    // stored as the user's moment.
    @Test
    public void momentWithTextIsPublished() throws Exception {
        Backend.Account a = account("cip1", "13920000001");
        signIn(a);
        MainYjqFragment main = Robolectric.buildActivity(MainYjqFragment.class).setup().get();
        main.findViewById(R.id.yjq_publish).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareMomentActivity.class.getName(), next.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(ShareMomentActivity.class, next).setup().get();
        ((EditText) share.findViewById(R.id.share_edt)).setText("hello circle");
        share.findViewById(R.id.send_btn).performClick();
        settle();
        List<CircleActions.Moment> mine = CircleActions.momentsOf(backend, a.userId);
        assertEquals(1, mine.size());
        assertEquals("hello circle", mine.get(0).content);
    }

    /** Opens the share screen with text and a picture chosen from the album, and sends it. */
    private void publishWithPicture(String text) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "album1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity share = Robolectric.buildActivity(ShareMomentActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.share_edt)).setText(text);
        GridView grid = share.findViewById(R.id.share_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.parent_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sel_album_tv).performClick();
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        share.findViewById(R.id.send_btn).performClick();
    }

    // Publish with pictures: the empty picture cell offers the album; the picture chosen there is
    // uploaded and the moment stored with its address. An upload that the server refuses (no such
    // user) publishes nothing and shows the server's message.
    @Test
    public void momentWithAlbumPictureIsPublished() throws Exception {
        Backend.Account a = account("cip6", "13920000006");
        signIn(a);
        publishWithPicture("with a picture");
        List<CircleActions.Moment> mine = CircleActions.momentsOf(backend, a.userId);
        for (int i = 0; i < 30 && mine.isEmpty(); i++) {
            host.perform("wait 0.5");
            mine = CircleActions.momentsOf(backend, a.userId);
        }
        assertEquals("with a picture", mine.get(0).content);
        assertEquals(1, mine.get(0).imgList.length());
        // kept without its scheme, which the feeds put in front
        assertTrue(CircleActions.image(backend, "http://" + mine.get(0).imgList.getString(0)).length > 0);

        YjbApplication.getInstance().getSpUtil().setToken("tk-unknown");
        publishWithPicture("refused");
        boolean refused = false;
        for (int i = 0; i < 30 && !refused; i++) {
            host.perform("wait 0.5");
            Dialog tip = ShadowDialog.getLatestDialog();
            refused = tip != null && shows(tip.getWindow().getDecorView(), "用户不存在");
        }
        assertTrue(refused);
        assertEquals(1, CircleActions.momentsOf(backend, a.userId).size());
    }

    private static View page(MainYjqFragment main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getName());
    }

    // Feeds: what users publish shows in the hot and the all feed, the friends' feed shows a friend's moment
    // and not a stranger's, and my feed shows only my own; each loaded through CircleService's
    // binder and the feed's content provider as its tab is chosen; the hot feed is asked for over TLS.
    @Test
    public void feedsShowPublishedMoments() throws Exception {
        Backend.Account a = account("cia2", "13920000002");
        Backend.Account b = account("cib2", "13920000012");
        Backend.Account c = account("cic2", "13920000022");
        CircleActions.befriend(backend, a.userId, b.userId);
        publish(a, "moment of a");
        publish(c, "moment of c");
        publish(b, "moment of b");
        signIn(b);
        MainYjqFragment[] opened = new MainYjqFragment[1];
        String log = HostBackend.logOf(() -> {
            opened[0] = Robolectric.buildActivity(MainYjqFragment.class).setup().get();
            for (int tab : new int[]{R.id.yjq_tab_all, R.id.yjq_tab_friend, R.id.yjq_tab_my}) {
                opened[0].findViewById(tab).performClick();
                settle();
            }
        });
        MainYjqFragment main = opened[0];
        assertTrue(log.contains("CONNECT service.example:443"));
        assertTrue(shows(page(main, CircleHotFragment.class), "moment of c"));
        View all = page(main, CircleAllFragment.class);
        assertTrue(shows(all, "moment of a") && shows(all, "moment of c") && shows(all, "moment of b"));
        View friends = page(main, CircleFriendFragment.class);
        assertTrue(shows(friends, "moment of a") && shows(friends, "moment of b"));
        assertFalse(shows(friends, "moment of c"));
        View mine = page(main, CircleMyFragment.class);
        assertTrue(shows(mine, "moment of b"));
        assertFalse(shows(mine, "moment of a"));
    }

    // Share a link: the shop's more menu shares its page to moments; the moment keeps the page's
    // title and address, and the hot feed shows it as a shared link.
    @Test
    public void linkSharedFromTheShopShowsInTheFeed() throws Exception {
        Backend.Account a = account("cis1", "13920000031");
        signIn(a);
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), WebShop.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.perform("wait 0.5");
        host.perform("click iv_shop_more");
        host.perform("click lin_share_circle");
        settle();
        host.perform("type share_link_to_circle_edit look at this shop");
        host.perform("click share_link_to_circle_send");
        settle();
        List<CircleActions.Moment> mine = CircleActions.momentsOf(backend, a.userId);
        assertEquals(1, mine.size());
        assertEquals("look at this shop", mine.get(0).content);
        assertEquals("shop.example", mine.get(0).title);
        assertEquals("http://shop.example", mine.get(0).blogUrl);
        MainYjqFragment main = Robolectric.buildActivity(MainYjqFragment.class).setup().get();
        settle();
        assertTrue(shows(page(main, CircleHotFragment.class), "shop.example"));
    }

    private Activity detail(Backend.Account viewer, CircleActions.Moment m) {
        signIn(viewer);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetailActivity.class)
                .putExtra("dynamic_id", m.id).putExtra("dynamic_type", m.type);
        Activity screen = Robolectric.buildActivity(CircleDetailActivity.class, open).setup().get();
        settle();
        return screen;
    }

    // Detail: the moment shows; a like and a comment from another user are stored and shown, the
    // comment with its time as the moments show times.
    @Test
    public void detailTakesALikeAndAComment() throws Exception {
        Backend.Account a = account("cda3", "13920000003");
        Backend.Account b = account("cdb3", "13920000013");
        CircleActions.Moment m = publish(a, "moment to like");
        Activity screen = detail(b, m);
        assertTrue(shows(screen.getWindow().getDecorView(), "moment to like"));
        screen.findViewById(R.id.like_tv).performClick();
        settle();
        assertEquals("1", m.loves.get(b.userId));
        assertEquals("1", ((TextView) screen.findViewById(R.id.like_amounts_tv)).getText().toString());
        screen.findViewById(R.id.comment_tv).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content_edt)).setText("nice one");
        input.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals(1, m.comments.size());
        assertEquals("nice one", m.comments.get(0).getString("content"));
        assertEquals(b.userId, m.comments.get(0).getString("user_id"));
        assertTrue(shows(screen.getWindow().getDecorView(), "nice one"));
        ListView comments = screen.findViewById(R.id.comment_listview);
        String time = ((TextView) comments.getAdapter().getView(0, null, comments).findViewById(R.id.time_tv)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    // Detail: a comment of spaces alone is not sent, and the input stays open.
    @Test
    public void blankCommentIsNotSent() throws Exception {
        Backend.Account a = account("cda9", "13920000009");
        Backend.Account b = account("cdb9", "13920000019");
        CircleActions.Moment m = publish(a, "moment to comment");
        Activity screen = detail(b, m);
        screen.findViewById(R.id.comment_tv).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content_edt)).setText("   ");
        input.findViewById(R.id.send_btn).performClick();
        settle();
        assertEquals(0, m.comments.size());
        assertTrue(input.isShowing());
    }

    // Detail: a moment's pictures show in its grid and one opens in the picture pager at its place;
    // the like count opens the list of those who liked it.
    @Test
    public void detailShowsPicturesAndLikers() throws Exception {
        Backend.Account a = account("cva7", "13920000007");
        Backend.Account b = account("cvb7", "13920000017");
        CircleActions.Moment m = publish(a, "moment with pictures");
        m.imgList = new JSONArray().put("img.example/p1.jpg").put("img.example/p2.jpg");
        m.smallImgList = m.imgList;
        Activity screen = detail(b, m);
        GridView grid = screen.findViewById(R.id.images_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.parent_layout).performClick();
        ViewPager pager = ShadowDialog.getLatestDialog().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.like_tv).performClick();
        settle();
        screen.findViewById(R.id.like_amounts_tv).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CicleDetailLoveAc.class.getName(), next.getComponent().getClassName());
        Activity likers = Robolectric.buildActivity(CicleDetailLoveAc.class, next).setup().get();
        settle();
        assertTrue(shows(likers.getWindow().getDecorView(), "1人觉得很赞"));
        assertTrue(shows(likers.getWindow().getDecorView(), "cvb7"));
    }

    // A user's moments: the page of a user lists the moments that user published.
    @Test
    public void userPageListsTheUsersMoments() throws Exception {
        Backend.Account a = account("cua4", "13920000004");
        Backend.Account b = account("cub4", "13920000014");
        publish(a, "first of a");
        publish(a, "second of a");
        publish(b, "moment of b");
        signIn(b);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDynamicInfoActivity.class)
                .putExtra("user_id", a.userId).putExtra("user_name", a.userName);
        Activity screen = Robolectric.buildActivity(UserDynamicInfoActivity.class, open).setup().get();
        settle();
        View root = screen.getWindow().getDecorView();
        assertTrue(shows(root, "first of a") && shows(root, "second of a"));
        assertFalse(shows(root, "moment of b"));
        assertTrue(shows(root, "cua4的资料"));
    }

    // A user's moments: the picture of a moment that has a thumbnail but no full-size picture is
    // long-pressed and collected; the menu closes and the page stays.
    @Test
    public void pictureWithoutFullSizeIsCollectedFromTheUserPage() throws Exception {
        Backend.Account a = account("cua8", "13920000008");
        CircleActions.Moment m = publish(a, "thumbnail only");
        m.smallImgList = new JSONArray().put("img.example/t1.jpg");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDynamicInfoActivity.class)
                .putExtra("user_id", a.userId).putExtra("user_name", a.userName);
        Activity screen = Robolectric.buildActivity(UserDynamicInfoActivity.class, open).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        View picture = null;
        for (int i = 0; i < list.getAdapter().getCount() && picture == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.content_img) != null && row.findViewById(R.id.content_img).getVisibility() == View.VISIBLE) {
                picture = row.findViewById(R.id.content_img);
            }
        }
        picture.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.favorite_tv).performClick();
        assertFalse(menu.isShowing());
        assertFalse(screen.isFinishing());
    }

    // The friends' cursor feed: a row whose binding fails (a post stored without its picture list)
    // no longer shows the post that its recycled view held before.
    @Test
    public void friendCursorRowThatFailsToBindHidesThePreviousPost() throws Exception {
        signIn(account("cfc1", "13920000043"));
        String[] columns = {"_id", "infoId", "user_id", "type", "title", "content", "blog_url", "hongbao_id", "status", "remark",
                "create_time", "img_list", "small_img_list", "user_name", "nick_name", "mark_name", "image", "love_cnt",
                "review_cnt", "reward_cnt", "is_love", "love_type", "is_hongbao"};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{1, "1", "10001", "1", "", "first post", "", "0", "1", "", 1797669418L, "", "", "cfc1", "", "", "", 0, "0", "0", "0", "0", "0"});
        cursor.addRow(new Object[]{2, "2", "10001", "1", "", "second post", "", "0", "1", "", 1797669419L, null, "", "cfc1", "", "", "", 0, "0", "0", "0", "0", "0"});
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FriendCursorAdapter adapter = new FriendCursorAdapter(screen, cursor, false);
        View row = adapter.getView(0, null, new ListView(screen));
        assertTrue(shows(row, "first post"));
        adapter.getView(1, row, new ListView(screen));
        assertFalse(shows(row, "first post"));
    }

    // A user's moments: a user who published nothing gets the page's end line.
    @Test
    public void userPageOfAUserWithoutMomentsShowsItsEnd() throws Exception {
        Backend.Account a = account("cue8", "13920000010");
        Backend.Account b = account("cuf8", "13920000020");
        signIn(b);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDynamicInfoActivity.class)
                .putExtra("user_id", a.userId).putExtra("user_name", a.userName);
        Activity screen = Robolectric.buildActivity(UserDynamicInfoActivity.class, open).setup().get();
        settle();
        assertTrue(shows(screen.getWindow().getDecorView(), "没有更多了"));
    }

    // A user's moments: a like counts on the moment it was given to, even when another moment is
    // tapped before the server answers.
    @Test
    public void likeOnTheUserPageStaysOnItsMoment() throws Exception {
        Backend.Account a = account("cug9", "13920000011");
        Backend.Account b = account("cuh9", "13920000021");
        CircleActions.Moment first = publish(a, "first of a");
        CircleActions.Moment second = publish(a, "second of a");
        signIn(b);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserDynamicInfoActivity.class)
                .putExtra("user_id", a.userId).putExtra("user_name", a.userName);
        Activity screen = Robolectric.buildActivity(UserDynamicInfoActivity.class, open).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
        Adapter rows = list.getAdapter();
        assertTrue(shows(rows.getView(0, null, list), "second of a"));
        rows.getView(0, null, list).findViewById(R.id.likes_layout).performClick();
        rows.getView(1, null, list).findViewById(R.id.parent_layout).performClick();
        settle();
        assertEquals("1", second.loves.get(b.userId));
        assertEquals(null, first.loves.get(b.userId));
        assertEquals("1", ((TextView) rows.getView(0, null, list).findViewById(R.id.likes_tv)).getText().toString());
        assertEquals("", ((TextView) rows.getView(1, null, list).findViewById(R.id.likes_tv)).getText().toString());
    }

    // The main circle feed: a post's grid shows its own pictures, and a post without any shows none.
    @Test
    public void mainCircleFeedShowsEachPostsOwnPictures() throws Exception {
        signIn(account("cmp1", "13920000042"));
        CircleShare withPicture = new CircleShare();
        ImageItem3 picture = new ImageItem3();
        picture.setImageUrl("http://img.example/p1.jpg");
        withPicture.getImageList().add(picture);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MainTabCicleAdapter adapter = new MainTabCicleAdapter(screen, null);
        adapter.setItems(java.util.Arrays.asList(withPicture, new CircleShare()));
        GridView grid = adapter.getView(0, null, new ListView(screen)).findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("http://img.example/p1.jpg", grid.getAdapter().getItem(0));
        assertEquals(View.GONE, adapter.getView(1, null, new ListView(screen)).findViewById(R.id.gridView).getVisibility());
    }

    // Report: the detail's report entry opens the report screen, whose chosen reason (the last one
    // tapped, as its label reads) and text are sent.
    @Test
    public void momentIsReportedFromItsDetail() throws Exception {
        Backend.Account a = account("cra5", "13920000005");
        Backend.Account b = account("crb5", "13920000015");
        CircleActions.Moment m = publish(a, "moment to report");
        Activity screen = detail(b, m);
        screen.findViewById(R.id.report_tv).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        report.findViewById(R.id.fake_msg_tv).performClick();
        report.findViewById(R.id.person_attack_msg_tv).performClick();
        ((EditText) report.findViewById(R.id.msg_edt)).setText("not true");
        report.findViewById(R.id.submit_tv).performClick();
        settle();
        assertEquals(1, m.reports.size());
        assertEquals(b.userId, m.reports.get(0).getString("user_id"));
        assertEquals("人身攻击", m.reports.get(0).getString("reason"));
        assertEquals("not true", m.reports.get(0).getString("detail_reason"));
    }
    // The new-type feed: a shared link without pictures, as the server lists it, shows its link card.
    @Test
    public void sharedLinkWithoutPicturesShowsInTheNewTypeFeed() throws Exception {
        signIn(account("cnl1", "13920000041"));
        List<CircleItem> items = CircleListUtil.parseItems("[{\"id\":\"1\",\"user_id\":\"10001\",\"type\":\"1\","
                + "\"title\":\"shop.example\",\"content\":\"look\",\"blog_url\":\"http://shop.example\",\"hongbao_id\":\"0\","
                + "\"create_time\":\"1797669418\",\"img_list\":[],\"small_img_list\":[],\"love_cnt\":\"0\",\"review_cnt\":\"0\","
                + "\"is_love\":\"0\",\"is_hongbao\":\"0\",\"user_info\":{\"user_name\":\"cnl1\",\"image\":\"\"}}]");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CicleNewTypeAdapter adapter = new CicleNewTypeAdapter(screen, items, null);
        View row = adapter.getView(0, null, new ListView(screen));
        assertTrue(shows(row, "shop.example"));
    }

    // Beer chat: its tabs turn its pager to their page and underline only the chosen tab.
    @Test
    public void beerChatTabsTurnThePages() throws Exception {
        Activity beer = Robolectric.buildActivity(BeerChatMainActivity.class).setup().get();
        ViewPager pager = beer.findViewById(R.id.main_viewpager);
        beer.findViewById(R.id.lin_discover).performClick();
        assertEquals(2, pager.getCurrentItem());
        beer.findViewById(R.id.lin_contact).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, beer.findViewById(R.id.nav_contact_view).getVisibility());
        assertEquals(View.GONE, beer.findViewById(R.id.nav_discover_view).getVisibility());
        assertEquals(View.GONE, beer.findViewById(R.id.nav_chat_view).getVisibility());
    }
}
