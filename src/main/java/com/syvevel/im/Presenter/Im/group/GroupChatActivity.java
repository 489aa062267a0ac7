/*
 * Lists the user's groups and opens the chat for a tapped group. With a network it fetches from
 * the server through GroupListPresenter, which reports back through showGroupList or showError.
 * Without a network, and after showError, it instead reads groups from the local message DAO on a
 * background AsyncTask. Each path turns a group's JSON image array into a list of image URLs and
 * keeps only groups that have an image field. It then installs a new GroupChatListAdapter on the
 * UI thread. Item and pull-to-refresh listeners are attached only after an adapter is set, and a
 * successful server fetch is also saved locally.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.GroupChatListAdapter;
import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.Presenter.Im.action.GroupSettings;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupChatActivity extends Activity implements ChatView {

    private GroupSettings groupSettings;
    private GroupListPresenter groupListTask;
    private GroupChatListAdapter adapter;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView backView;

    /**
     * Set to true just before the first server fetch in onCreate, which checks it first.
     */
    private boolean requesting = false;
    private SharePreferenceUtil spUtil;
    /**
     * Taken from the application object when the activity is constructed; used to clear a group's
     * notification when its chat is opened.
     */
    private NotificationManager notificationManager = YjbApplication.getInstance().getNotificationManager();

    private List<GroupInfo> groupList;

    private String logTag = "GroupChatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
        // Portrait is set only when another orientation is currently requested.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//禁止横屏
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.group_chat_list);
        backView = (ImageView) findViewById(R.id.group_chat_back);
        listView = (ListView) findViewById(R.id.group_chat_listview);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Universal Image Loader pauses image loading while the list is scrolled or flung and
        // resumes when it stops.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        // These are the colours of the pull-to-refresh spinner.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.transparent);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //判断是否有网络连
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            if (!requesting) {
                requesting = true;
                // Results come back through showGroupList or showError, and both of them stop the
                // refresh spinner.
                groupListTask = new GroupListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android",
                        "api/group.php");
                groupListTask.fetch();
            }
        } else {
            try {
                // Filled on the worker thread and read in onPostExecute. AsyncTask runs
                // onPostExecute after doInBackground returns, so no other synchronization is used.
                final List<GroupInfo> dataList = new ArrayList<>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            spUtil.getUserId());
                }
                new AsyncTask<Void, Void, List<GroupInfo>>() {
                    protected List<GroupInfo> doInBackground(Void... params) {
                        try {
                            Logger.log(logTag, "读本地数据库---群信息");
                            // The local query runs in doInBackground, off the UI thread.
                            List<GroupInfo> localContacts = YjbApplication.messageDao.getGroups();
                            for (GroupInfo group : localContacts) {
                                // Groups with an empty image field are left out of the list
                                // altogether.
                                if (!TextUtils.isEmpty(group.getImage())) {
                                    List<String> imgurls = new ArrayList<>();
                                    // The image field holds a JSON array of URLs, one output entry
                                    // per element. For example, ["a.png",""] yields [a.png,
                                    // default head image URL]. A malformed array throws, the catch
                                    // returns null, and the whole list is dropped, not just that
                                    // group.
                                    JSONArray imgArray = new JSONArray(group.getImage());
                                    for (int i = 0; i < imgArray.length(); i++) {
                                        if (TextUtils.isEmpty(imgArray.getString(i)) || imgArray.getString(i)
                                                .equals("")) {
                                            imgurls.add("http://cdn.example/data/image/default_head_image" +
                                                    ".png");
                                        } else {
                                            imgurls.add(imgArray.getString(i));
                                        }
                                    }
                                    group.setImgurls(imgurls);
                                    dataList.add(group);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            return null;
                        }
                        return dataList;
                    }

                    // Runs on the UI thread. A null result (failure) or an empty one leaves the
                    // list without an adapter and without the item and refresh listeners.
                    protected void onPostExecute(List<GroupInfo> result) {
                        try {
                            if (result != null && result.size() > 0) {
                                // dataList is the same object as result here.
                                adapter = new GroupChatListAdapter(GroupChatActivity.this, dataList);
                                listView.setAdapter(adapter);
                                // Listeners are set each time an adapter is installed; setting
                                // them again replaces the earlier ones on the same views.
                                setListeners();
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }
                    }
                }.execute();
            } catch (Exception e) {
                Logger.log(logTag, e.toString());
            }
        }
    }

    /**
     * Attaches the item click that opens a group chat and the pull-to-refresh handler. Any
     * exception while attaching them is only logged.
     */
    private void setListeners() {
        try {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The item comes from the current adapter, and items that are not
                        // GroupInfo are ignored.
                        Object obj = listView.getItemAtPosition(position);
                        if (obj instanceof GroupInfo) {
                            GroupInfo group = (GroupInfo) obj;
                            // A chat can be opened before any fetch has created the DAO, so it is
                            // made lazily here too.
                            if (YjbApplication.messageDao == null) {
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication
                                        .getInstance(), spUtil.getUserId());
                            }
                            Intent intent = new Intent(GroupChatActivity.this, ChattingActivity2.class);
                            intent.putExtra("recv_id", group.getId());
                            Logger.log(logTag, "group_id=" + group.getId());
                            // The name and head image passed to the chat screen come from the
                            // local DAO's basic-info map for the group id, under the keys
                            // "headImg" and "user_name". A missing key gives a null extra.
                            Map<String, String> userBasicMap = YjbApplication.messageDao.getUserBasicInfo(group.getId());
                            Logger.log(logTag, "group_imgs=" + userBasicMap.get("headImg"));
                            Logger.log(logTag, "user_name=" + userBasicMap.get("user_name"));
                            intent.putExtra("head_img", userBasicMap.get("headImg"));
                            intent.putExtra("user_name", userBasicMap.get("user_name"));
                            startActivity(intent);
                            // The group's notification is keyed by its id parsed as an int, so the
                            // id must fit an Integer. A parse failure is caught and logged below,
                            // after the chat has already been started.
                            notificationManager.cancel(Integer.valueOf(group.getId()));
                            // Finishing here means leaving the chat does not return to this list.
                            finish();
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // Network is checked with the activity context and then again with the
                        // application context. If either check fails the spinner is stopped here,
                        // because no presenter callback will come to stop it.
                        if (NetworkUtils.isNetworkAvailable(GroupChatActivity.this)) {
                            try {
                                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                    // Each refresh creates a new presenter, and the callbacks
                                    // clear the reference when they finish.
                                    groupListTask = new GroupListPresenter(GroupChatActivity.this,
                                            spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/group" +
                                            ".php");
                                    groupListTask.fetch();
                                } else {
                                    refreshLayout.setRefreshing(false);
                                }
                            } catch (Exception e) {
                                Logger.log(logTag, e.toString());
                            }
                        } else {
                            refreshLayout.setRefreshing(false);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }

                }

            });

        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Server success callback. It stops the spinner, builds image URLs on a worker thread the same
     * way as onCreate, and saves all fetched groups to the local store. The adapter is replaced
     * only when saveGroups returns true, so a parse error or a failed save keeps the current list.
     * A null or empty list changes nothing but the spinner.
     */
    @Override
    public void showGroupList(ArrayList<GroupInfo> groups) {
        refreshLayout.setRefreshing(false);
        try {
            if (groups != null && groups.size() > 0) {
                final List<GroupInfo> dataList = new ArrayList<GroupInfo>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            spUtil.getUserId());
                }
                // Copied into a final local so the anonymous AsyncTask can read it.
                final ArrayList<GroupInfo> lists = groups;
                new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean doInBackground(Void... params) {
                        Boolean flag = false;
                        try {
                            for (GroupInfo group : lists) {
                                if (!TextUtils.isEmpty(group.getImage())) {
                                    List<String> imgurls = new ArrayList<String>();
                                    JSONArray imgArray = new JSONArray(group.getImage());
                                    for (int i = 0; i < imgArray.length(); i++) {
                                        if (TextUtils.isEmpty(imgArray.getString(i)) || imgArray.getString(i)
                                                .equals("")) {
                                            imgurls.add("http://cdn.example/data/image/default_head_image" +
                                                    ".png");
                                        } else {
                                            imgurls.add(imgArray.getString(i));
                                        }
                                    }
                                    group.setImgurls(imgurls);
                                    dataList.add(group);
                                }
                            }
                            // This saves lists, not dataList, so groups skipped for having no
                            // image are still stored.
                            flag = YjbApplication.messageDao.saveGroups(lists);
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }
                        // Stays false if parsing or saving threw before the assignment.
                        return flag;
                    }

                    protected void onPostExecute(Boolean result) {
                        try {
                            // The result is never null, because flag starts as false rather than
                            // null.
                            if (result) {
                                adapter = new GroupChatListAdapter(GroupChatActivity.this, dataList);
                                listView.setAdapter(adapter);
                                setListeners();
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            // In every case, once the callback has run the finished presenter is no longer
            // referenced.
            if (groupListTask != null) {
                groupListTask = null;
            }
        }
    }

    /**
     * Server failure callback. It stops the spinner and falls back to the groups stored locally,
     * with the same background read and adapter setup as the offline path in onCreate. The error
     * text itself is not shown to the user.
     */
    @Override
    public void showError(String error) {
        refreshLayout.setRefreshing(false);
        try {
            final List<GroupInfo> dataList = new ArrayList<GroupInfo>();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        spUtil.getUserId());
            }
            new AsyncTask<Void, Void, List<GroupInfo>>() {
                protected List<GroupInfo> doInBackground(Void... params) {
                    try {
                        List<GroupInfo> localContacts = YjbApplication.messageDao.getGroups();
                        for (GroupInfo group : localContacts) {
                            if (!TextUtils.isEmpty(group.getImage())) {
                                List<String> imgurls = new ArrayList<String>();
                                JSONArray imgArray = new JSONArray(group.getImage());
                                for (int i = 0; i < imgArray.length(); i++) {
                                    // Only empty entries get the default head image here, so ["",
                                    // "b.png"] becomes [default, b.png].
                                    if (TextUtils.isEmpty(imgArray.getString(i))) {
                                        imgurls.add("http://cdn.example/data/image/default_head_image" +
                                                ".png");
                                    } else {
                                        imgurls.add(imgArray.getString(i));
                                    }
                                }
                                group.setImgurls(imgurls);
                                dataList.add(group);
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        return null;
                    }
                    return dataList;
                }


                protected void onPostExecute(List<GroupInfo> result) {
                    try {
                        if (result != null && result.size() > 0) {
                            adapter = new GroupChatListAdapter(GroupChatActivity.this, dataList);
                            listView.setAdapter(adapter);
                            setListeners();
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            }.execute();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            // The presenter reference is dropped here as well, even though the fetch failed.
            if (groupListTask != null) {
                groupListTask = null;
            }
        }
    }
}
