/*
 * Lets the user pick chat groups and send one shared text or link to all of them in a single batch
 * request. The group list comes from the server through GroupListPresenter (showGroupList saves it
 * to the local database and then displays it), or from the database when offline or when the fetch
 * fails (showError). setupListeners wires the row clicks, the select-all toggle and the send
 * button; row selection is tracked in the check flags on each GroupInfo, in the count label text,
 * and in clickedGroups, checkedGroups or selectedGroups. Sending a text goes straight to
 * sendContentToGroups, while a link first passes through ExtractUrlPresenter and
 * onExtractUrlSuccess. Both paths build one local ChatMessage per target group into sentMessages
 * before SendMutilMsgPresenter sends the batch, and onMultiMsgSent or onSendMultiMsgFailed then
 * updates those messages in the database.
 */
package com.syvevel.im.module.getcollect;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tools.TimeUtil;
import com.syvevel.adapter.ShareGroupAdapter;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectSendToGroupAc extends Activity implements ShareCallback, ChatView, BatchSendCallback,SendMutilMsgView{

    private ImageView backButton;
    private LinearLayout sendButton;
    private TextView countText;
    private ListView listView;

    /**
     * Log tag shared by every callback and background task here.
     */
    private String TAG = "CollectSendToGroupAc";

    /**
     * Only cancelled and cleared, in the single-send callbacks onSendSuccess and onSendError.
     */
    private SendMsgPresenter sendPresenter;
    /**
     * Reassigned for every group inside the build loops, so after a send it refers to the message
     * built for the last target group; onSendSuccess and onSendError work on this one message.
     */
    private ChatMessage chatMessage;
    private SharePreferenceUtil spUtil;

    /**
     * Checked-row counter for the first click mode; it is re-read from countText on every click
     * rather than trusted between clicks.
     */
    private int count = 0;
    private ShareGroupAdapter adapter;
    private String url;
    private String content;
    /**
     * Every group clicked at least once in the first click mode, whether it ended checked or not;
     * the send button keeps only those still checked.
     */
    private List<GroupInfo> clickedGroups = null;
    /**
     * Target groups when not everything is selected; rebuilt on each send click from clickedGroups
     * or checkedGroups and read by both message builders.
     */
    protected ArrayList<GroupInfo> selectedGroups;
    /**
     * Filled in the same order as sentMessages, one id per target group, and passed to the batch
     * presenter.
     */
    private ArrayList<String> groupIds;
    private ArrayList<ChatMessage> sentMessages;
    protected ExtractUrlPresenter extractPresenter;
    private String blogTitle;
    private String blogHead;
    private String conImage;
    /**
     * When true, the send path targets the whole groupList instead of selectedGroups.
     */
    protected boolean allSelected;
    /**
     * Checked-row counter for the second click mode, installed after select-all is pressed.
     */
    protected Integer checkedCount;
    private LinearLayout checkAllLayout;
    private ImageView checkAllIcon;
    private TextView checkAllText;
    /**
     * Drives the select-all icon and label through updateCheckAllState; the select-all click
     * handler also reads it to decide whether to clear or fill.
     */
    private boolean allChecked=false;
    /**
     * The groups currently shown. Each load replaces its contents, and it holds the same GroupInfo
     * objects as the adapter, so check flags set here show in the rows.
     */
    private List<GroupInfo> groupList = new ArrayList<>();
    /**
     * Set by the first row click after select-all, and cleared again when every row is checked.
     */
    protected boolean partialSelect = false;
    /**
     * Reset to a copy of groupList on every select-all toggle, then shrinks and grows as rows are
     * clicked in the second click mode.
     */
    private List<GroupInfo> checkedGroups = new ArrayList<>();
    private SendMutilMsgPresenter sendMutilPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_link_to_group);
        backButton = (ImageView)findViewById(R.id.share_to_group_back);
        sendButton = (LinearLayout)findViewById(R.id.share_to_group_send);
        countText = (TextView)findViewById(R.id.share_to_group_count);
        listView = (ListView)findViewById(R.id.share_to_group_listview);

        checkAllLayout = (LinearLayout)findViewById(R.id.share_to_group_checked_lin);
        checkAllIcon = (ImageView)findViewById(R.id.share_to_group_checked_iv);
        checkAllText = (TextView)findViewById(R.id.share_to_group_checked_tv);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Universal Image Loader pauses image loading while the list scrolls and while it flings,
        // which keeps group head images from loading during fast scrolling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after all views are bound, because it writes countText and may set the list
        // adapter.
        initData();

    }


    private void initData()
    {
        try {
            // The label starts at "0"; both row-click handlers parse this text as their counter,
            // so it must always hold a plain number.
            countText.setText("" + count);
            // Missing extras come back as null. The send button checks content first, then url,
            // then con_image.
            url = getIntent().getStringExtra("url");
            content = getIntent().getStringExtra("content");
            blogTitle = getIntent().getStringExtra("blog_title");
            blogHead = getIntent().getStringExtra("blog_head");
            conImage = getIntent().getStringExtra("con_image");
            Log.e(TAG, "mUrl=" + url);
            Log.e(TAG, "mContent=" + content);
            Log.e(TAG, "blog_title=" + blogTitle);
            Log.e(TAG, "blog_head=" + blogHead);
            Log.e(TAG, "con_image=" + conImage);
            // Online, the fetch result arrives later in showGroupList or showError; offline, the
            // database is read directly below.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                GroupListPresenter groupListPresenter = new GroupListPresenter(this, spUtil.getToken(), spUtil.getUserId(), "Android", "api/group.php");
                groupListPresenter.fetch();
            } else {
                // offline: read the groups from the local database
                final List<GroupInfo> loaded = new ArrayList<>();
                // Creates the shared message DAO for the current user the first time any path here
                // needs it.
                if (null == YjbApplication.messageDao)
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                // The database read runs off the main thread, and the adapter is set in
                // onPostExecute on the main thread.
                new AsyncTask<Void, Void, List<GroupInfo>>() {
                    @Override
                    protected List<GroupInfo> doInBackground(Void... params) {
                        try {
                            Log.e(TAG, "读本地数据库---群信息");
                            List<GroupInfo> groups = YjbApplication.messageDao.getGroupList();
                            for (GroupInfo group : groups) {
                                // Groups whose head image JSON is empty are skipped and never
                                // shown in the list.
                                if (!TextUtils.isEmpty(group.getHeadImageJson())) {
                                    List<String> memberUrls = new ArrayList<>();
                                    JSONArray urlArray = new JSONArray(group.getHeadImageJson());
                                    for (int j = 0; j < urlArray.length(); j++) {
                                        // A blank entry is swapped for the default head image, so
                                        // the URL list always has one entry per JSON array slot.
                                        if (!TextUtils.isEmpty(urlArray.getString(j)) && !urlArray.getString(j).equals(""))
                                            memberUrls.add(urlArray.getString(j));
                                        else
                                            memberUrls.add("http://cdn.example/data/image/default_head_image.png");
                                    }
                                    group.setHeadImageUrls(memberUrls);
                                    loaded.add(group);
                                }
                            }
                            return loaded;
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        // On an exception the result is null, but onPostExecute reads the captured
                        // loaded list, so groups parsed before the failure are still shown.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<GroupInfo> groups) {
                        try {
                            // Tests the captured list rather than the groups parameter, which is
                            // the same list on success.
                            if (null != loaded && loaded.size() > 0) {
                                adapter = new ShareGroupAdapter(CollectSendToGroupAc.this, loaded);
                                listView.setAdapter(adapter);
                                // Must run after the adapter is set; it also starts a fresh
                                // clickedGroups and restores the first-mode row listener.
                                setupListeners();
                                // Replaces rather than appends, so reloading never duplicates
                                // groups.
                                if (!groupList.isEmpty()) groupList.clear();
                                groupList.addAll(loaded);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }.execute();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }

    }




    protected void setupListeners() {
        try {
            // A new load discards clicks made on the previous list.
            clickedGroups = new ArrayList<>();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Takes the counter from the label, capped at the list size. For example,
                        // label "5" with 3 groups gives count 3.
                        count = (Integer.valueOf(countText.getText().toString().trim()) > groupList.size() ? groupList.size() : Integer.valueOf(countText.getText().toString().trim()));
                        Object object = listView.getItemAtPosition(position);
                        if (object instanceof GroupInfo) {
                            GroupInfo info = (GroupInfo) object;
                            ImageView checkImageView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                            if (info.isChecked()) {
                                info.setChecked(false);
                                checkImageView.setImageResource(R.drawable.group_build_checkbox_normal);
                                // Decrements only from 1 or more, so the counter never drops below
                                // 0.
                                if (count > 1 || count == 1) {
                                    --count;
                                }
                            } else {
                                info.setChecked(true);
                                checkImageView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                ++count;
                            }
                            countText.setText("" + count);
                            // Example: with 3 groups and 2 checked, checking the third makes count
                            // 3, which equals the size, so the select-all control switches to its
                            // checked state.
                            if (groupList.size() == count) {
                                Log.e(TAG, " select part 2 all select ");
                                allSelected = true;
                                allChecked=true;
                                updateCheckAllState();
                            }
                            // Any count below the list size puts the select-all control back to
                            // unchecked and clears allSelected.
                            if (groupList.size() > count) {
                                Log.e(TAG, " all select 2 select part  ");
                                allSelected = false;
                                allChecked=false;
                                updateCheckAllState();
                            }
                            // Each group is recorded once; unchecking does not remove it, because
                            // the send path filters by isChecked.
                            if(!clickedGroups.contains(info)) clickedGroups.add(info);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            });

            // The select-all control toggles between clearing every row and checking every row.
            checkAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches start checkedGroups again from the full list, so earlier
                    // partial picks are dropped.
                    if(!checkedGroups.isEmpty()) checkedGroups.clear();
                    checkedGroups.addAll(groupList);
                    // Already all checked, so this press clears every row.
                    if (allChecked) {
                        allChecked = false;
                        for (GroupInfo info : groupList) {
                            info.setChecked(false);
                        }
                        // Re-creating the adapter redraws every row, so the checkbox images match
                        // the flags just changed.
                        adapter = new ShareGroupAdapter(CollectSendToGroupAc.this, groupList);
                        listView.setAdapter(adapter);
                        // Only the label is reset; the row-click handlers read the counter back
                        // from this text.
                        countText.setText("0");
                        allSelected = false;
                        updateCheckAllState();
                    } else {
                        // The icon set here is overwritten at once by updateCheckAllState, because
                        // allChecked is already true.
                        checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;
                        updateCheckAllState();
                        for (GroupInfo info : groupList) {
                            info.setChecked(true);
                        }
                        adapter = new ShareGroupAdapter(CollectSendToGroupAc.this, groupList);
                        listView.setAdapter(adapter);
                        countText.setText("" + groupList.size());
                        allSelected = true;
                        // Swaps in the second-mode row listener, which tracks checkedGroups. It
                        // stays in place after a later clear-all until setupListeners runs again
                        // on a reload.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object object = listView.getItemAtPosition(position);
                                if (object instanceof GroupInfo) {
                                    Log.e(TAG, "XXXXXXX");
                                    GroupInfo info = (GroupInfo) object;
                                    // The first row click after select-all leaves the all-selected
                                    // state and drops this group from checkedGroups.
                                    if (allSelected) {
                                        Log.e(TAG, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked=false;

                                        checkedGroups.remove(info);

                                        updateCheckAllState();
                                    }
                                    // Same label-based counter as the first mode, capped at the
                                    // list size.
                                    checkedCount = (Integer.valueOf(countText.getText().toString().trim()) > groupList.size() ? groupList.size() : Integer.valueOf(countText.getText().toString().trim()));
                                    if (!partialSelect) partialSelect = true;
                                    ImageView checkImageView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (info.isChecked()) {
                                        info.setChecked(false);
                                        checkImageView.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Floors the counter at 0, as in the first mode.
                                        if (checkedCount > 1 || checkedCount == 1) {
                                            --checkedCount;
                                        }
                                        // Unchecked groups leave checkedGroups so that they are
                                        // not sent to.
                                        if(!allSelected) checkedGroups.remove(info);

                                    } else {
                                        info.setChecked(true);
                                        checkImageView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        ++checkedCount;
                                        // Re-checked groups are added back, without duplicates.
                                        if(!allSelected && !checkedGroups.contains(info)) checkedGroups.add(info);
                                    }
                                    countText.setText("" + checkedCount);
                                    Log.e(TAG,"XXXXXXXinfoTmp.size()"+checkedGroups.size());
                                    // Example: 4 groups, select all, uncheck one (3), re-check it
                                    // (4). The counter equals the size again, so the state returns
                                    // to all-selected and partialSelect is cleared.
                                    if (groupList.size() == checkedCount) {
                                        Log.e(TAG, " select part 2 all select ");
                                        allSelected = true;
                                        partialSelect = false;
                                        allChecked=true;
                                        updateCheckAllState();
                                    }
                                }
                            }
                        });
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Targets are chosen by priority: the whole list when allSelected is true,
                    // then the checked subset of checkedGroups after select-all, then the checked
                    // subset of clickedGroups, and otherwise a prompt to choose a group.
                    if (allSelected) {
                        // Text content is sent at once. A url needs a server round trip first, and
                        // its messages are built in onExtractUrlSuccess.
                        if (!TextUtils.isEmpty(content)) sendContentToGroups();
                        else if (!TextUtils.isEmpty(url)) {
                            // The extraction result comes back in onExtractUrlSuccess or
                            // onExtractUrlError.
                            extractPresenter = new ExtractUrlPresenter(CollectSendToGroupAc.this, url, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                            extractPresenter.extractUrl();
                        } else if (!TextUtils.isEmpty(conImage) && TextUtils.isEmpty(url))
                            Toast.makeText(CollectSendToGroupAc.this, "正在开发中...", Toast.LENGTH_LONG).show();
                    }
                    else if (partialSelect && checkedGroups.size() > 0) {
                        // Everything built here comes from checkedGroups, filtered by the current
                        // check flag.
                        ArrayList<String> stringList = new ArrayList<>();
                        Log.e(TAG, "全选转非全选状态下" + checkedGroups.size());
                        selectedGroups = new ArrayList<>();
                        for (GroupInfo info : checkedGroups) {
                            // Only checked groups with a non-empty id become targets; if none
                            // remain, the builders show the choose-group prompt.
                            if (info.isChecked() && !TextUtils.isEmpty(info.getGroupId())) {
                                stringList.add(info.getGroupId());
                                Log.e(TAG,"全选转非全选状态下"+info);
                                selectedGroups.add(info);
                            }
                        }
                        if (!TextUtils.isEmpty(content)) sendContentToGroups();
                        else if (!TextUtils.isEmpty(url)) {
                            extractPresenter = new ExtractUrlPresenter(CollectSendToGroupAc.this, url, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                            extractPresenter.extractUrl();
                        } else if (!TextUtils.isEmpty(conImage) && TextUtils.isEmpty(url))
                            Toast.makeText(CollectSendToGroupAc.this, "正在开发中...", Toast.LENGTH_LONG).show();
                    } else if (clickedGroups.size() > 0) {
                        // clickedGroups may hold unchecked groups, so the same check-flag and id
                        // filter applies here.
                        selectedGroups = new ArrayList<>();
                        for (GroupInfo info : clickedGroups) {
                            if (info.isChecked() && !TextUtils.isEmpty(info.getGroupId())) {
                                selectedGroups.add(info);

                            }
                        }
                        if (!TextUtils.isEmpty(content)) sendContentToGroups();
                        else if (!TextUtils.isEmpty(url)) {
                            extractPresenter = new ExtractUrlPresenter(CollectSendToGroupAc.this, url, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                            extractPresenter.extractUrl();
                        } else if (!TextUtils.isEmpty(conImage) && TextUtils.isEmpty(url))
                            Toast.makeText(CollectSendToGroupAc.this, "正在开发中...", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }
    }


    /**
     * Syncs only the select-all icon and label with allChecked; allSelected is managed separately
     * by the callers.
     */
    private void updateCheckAllState() {
        if (allChecked) {
            checkAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkAllText.setText("全不选");
        } else {
            checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            checkAllText.setText("全选");
        }
    }

    /**
     * Network success callback from GroupListPresenter. It builds head URL lists, saves the full
     * list to the database in the background, and shows the list only if the save succeeds.
     */
    @Override
    public void showGroupList(ArrayList<GroupInfo> groups) {
        try {
            if (groups != null && groups.size() > 0) {
                final List<GroupInfo> loaded = new ArrayList<>();
                if (null == YjbApplication.messageDao)
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            // Fills loaded only with groups that have head image JSON, the same
                            // rule as the offline path.
                            for (GroupInfo info : groups) {
                                if (!TextUtils.isEmpty(info.getHeadImageJson())) {
                                    List<String> memberUrls = new ArrayList<>();
                                    JSONArray urlArray = new JSONArray(info.getHeadImageJson());
                                    for (int j = 0; j < urlArray.length(); j++) {
                                        if (!TextUtils.isEmpty(urlArray.getString(j)) && !urlArray.getString(j).equals(""))
                                            memberUrls.add(urlArray.getString(j));
                                        else
                                            memberUrls.add("http://cdn.example/data/image/default_head_image.png");
                                    }
                                    info.setHeadImageUrls(memberUrls);
                                    loaded.add(info);
                                }
                            }
                            // The whole server list is saved, including groups without head image
                            // JSON that are not shown.
                            return YjbApplication.messageDao.saveGroupList(groups);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        try {
                            // If saveGroupList reports false, or an exception returns false, the
                            // list stays empty even though the server returned groups.
                            if (result && null != loaded && loaded.size() > 0) {
                                adapter = new ShareGroupAdapter(CollectSendToGroupAc.this, loaded);
                                listView.setAdapter(adapter);
                                setupListeners();
                                if (!groupList.isEmpty()) groupList.clear();
                                groupList.addAll(loaded);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }.execute();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }

    }

    /**
     * Fetch failure callback. It falls back to the groups stored in the local database, with the
     * same head-image filtering as the offline path.
     */
    @Override
    public void showError(String response) {
        try {
            final List<GroupInfo> loaded = new ArrayList<>();
            if (null == YjbApplication.messageDao) YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            new AsyncTask<Void,Void,List<GroupInfo>>(){
                @Override
                protected List<GroupInfo> doInBackground(Void... params) {
                    try {
                        List<GroupInfo> groups = YjbApplication.messageDao.getGroupList();
                        for(GroupInfo group:groups)
                        {
                            if(!TextUtils.isEmpty(group.getHeadImageJson()))
                            {
                                List<String> memberUrls = new ArrayList<>();
                                JSONArray urlArray = new JSONArray(group.getHeadImageJson());
                                for(int j = 0;j<urlArray.length();j++)
                                {
                                    // Unlike the other two loaders, blank URLs are dropped here
                                    // instead of replaced, so a group's URL list can be shorter
                                    // than its JSON array.
                                    if(!TextUtils.isEmpty(urlArray.getString(j)))
                                    memberUrls.add(urlArray.getString(j));
                                }
                                group.setHeadImageUrls(memberUrls);
                                loaded.add(group);
                            }
                        }
                        return loaded;
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<GroupInfo> groups) {
                    try {
                        // Uses the task result, so an exception, which returns null, shows nothing
                        // at all.
                        if (null != groups&&groups.size()>0) {
                            adapter = new ShareGroupAdapter(CollectSendToGroupAc.this, groups);
                            listView.setAdapter(adapter);
                            setupListeners();
                            if(!groupList.isEmpty()) groupList.clear();
                            groupList.addAll(groups);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,e.toString());
                    }
                }
            }.execute();
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }

    }

    /**
     * Builds one link message per target group from the page data returned for url, then starts
     * the batch send.
     */
    @Override
    public void onExtractUrlSuccess(String response) {
        if(!TextUtils.isEmpty(url))
        {
            try {
                Log.e(TAG,"title="+JsonHelper.getString2(response,"title"));
                Log.e(TAG,"content="+JsonHelper.getString2(response,"content"));
                Log.e(TAG,"image="+JsonHelper.getString2(response,"image"));
                String cTitle = JsonHelper.getString2(response,"title");
                // Falls back to the collect_share string in square brackets when the page has no
                // content text.
                String cContent = (!TextUtils.isEmpty(JsonHelper.getString2(response, "content")) ? JsonHelper.getString2(response, "content"):"["+getResources().getString(R.string.collect_share)+"]");
                // Falls back to a bundled asset image URI when the page has no image.
                String cImage = (!TextUtils.isEmpty(JsonHelper.getString2(response, "image")) ? JsonHelper.getString2(response, "image"):"assets://logo_icon");
                groupIds = new ArrayList<>();
                sentMessages = new ArrayList<>();
                ArrayList<GroupInfo> tempList = new ArrayList<>();
                // Uses the same target rule as sendContentToGroups: the whole groupList when
                // allSelected is true, otherwise the selectedGroups built on the send click.
                if(allSelected)
                {
                    tempList.addAll(groupList);
                    if(groupList.isEmpty())
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else {
                    tempList.addAll(selectedGroups);
                    if (selectedGroups.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Each target gets its own message object with identical content; only the
                // receiver name and id differ.
                for (GroupInfo info : tempList) {
                    groupIds.add(info.getGroupId());
                    chatMessage = new ChatMessage();
                    chatMessage.setLinkMessage(true);
                    chatMessage.setContent(cContent);
                    chatMessage.setSenderName(spUtil.getUserName());
                    chatMessage.setSenderId(spUtil.getUserId());
                    chatMessage.setFromId(spUtil.getUserId());
                    chatMessage.setReceiverName(info.getGroupName());
                    chatMessage.setReceiverId(info.getGroupId());
                    chatMessage.setToken(spUtil.getToken());
                    // This later setSenderName call overwrites the user name set above, so the
                    // stored sender name is the nickname.
                    chatMessage.setSenderName(spUtil.getNickName());
                    chatMessage.setOwnerId(spUtil.getUserId());
                    chatMessage.setTitle(cTitle);
                    chatMessage.setUrl(url);
                    chatMessage.setImage(cImage);
                    chatMessage.setSenderHead(spUtil.getHeadImage());
                    // Chat type 2 and message type "7" are also passed to the batch presenter
                    // below, so the local copies carry the same values as the request.
                    chatMessage.setChatType(2);
                    chatMessage.setMessageType("7");
                    chatMessage.setFromMe(true);
                    // This is a local placeholder id, replaced by the server's message_id in
                    // onMultiMsgSent. Messages built in the same millisecond share this value until
                    // then.
                    chatMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                    chatMessage.setSendSuccess(true);
                    chatMessage.setSending(true);
                    // Formatting and then parsing drops the milliseconds. For example,
                    // 12:00:00.789 becomes 12:00:00.000, matching the whole-second server times
                    // applied later.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(sdf.format(System.currentTimeMillis()));
                        chatMessage.setDate(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The numeric time is derived from the already truncated date; on failure
                        // the message keeps no time and is still added.
                        chatMessage.setTime(TimeUtil.toTimestamp(sdf.format(chatMessage.getDate())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG,"share  group msg ....");
                    sentMessages.add(chatMessage);
                }
                // A single request covers every id in groupIds, with the same content, image,
                // title and url the messages carry. The result arrives in onMultiMsgSent or
                // onSendMultiMsgFailed.
                sendMutilPresenter = new SendMutilMsgPresenter(this,spUtil.getToken(),groupIds,2,cContent,cImage,"","7",cTitle,url,spUtil.getUserId(), "Android","api/message.php");
                sendMutilPresenter.start();
                // The extraction presenter is released once its result has been used.
                if(null != extractPresenter)
                {
                    extractPresenter.cancel();
                    extractPresenter = null;
                }
            }
            catch (Exception e)
            {
                // The presenter is released on failure too, so a later send click starts a new
                // extraction.
                if(null != extractPresenter)
                {
                    extractPresenter.cancel();
                    extractPresenter = null;
                }
                Log.e(TAG,e.toString());
            }
        }
    }


    /**
     * Text counterpart of onExtractUrlSuccess. It uses the same target choice and prompt, but
     * builds text messages of type "1" carrying content, with no title, url or image.
     */
    private void sendContentToGroups() {
        try {
            groupIds = new ArrayList<>();
            sentMessages = new ArrayList<>();
            ArrayList<GroupInfo> tempList = new ArrayList<>();
            if (allSelected) {
                tempList.addAll(groupList);
                if (groupList.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                tempList.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            for (GroupInfo info : tempList) {
                groupIds.add(info.getGroupId());
                chatMessage = new ChatMessage();
                chatMessage.setTextMessage(true);
                chatMessage.setContent(content);
                chatMessage.setSenderName(spUtil.getUserName());
                chatMessage.setSenderId(spUtil.getUserId());
                chatMessage.setFromId(spUtil.getUserId());
                chatMessage.setReceiverName(info.getGroupName());
                chatMessage.setReceiverId(info.getGroupId());
                chatMessage.setToken(spUtil.getToken());
                chatMessage.setSenderName(spUtil.getNickName());
                chatMessage.setOwnerId(spUtil.getUserId());
                chatMessage.setSenderHead(spUtil.getHeadImage());
                chatMessage.setChatType(2);
                chatMessage.setMessageType("1");
                chatMessage.setFromMe(true);
                // Placeholder id from the clock, as in the link path; onMultiMsgSent swaps in the
                // server's message_id.
                chatMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                chatMessage.setSendSuccess(true);
                chatMessage.setSending(true);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(sdf.format(System.currentTimeMillis()));
                    chatMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    chatMessage.setTime(TimeUtil.toTimestamp(sdf.format(chatMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "share  group msg ....");
                sentMessages.add(chatMessage);
            }
            // The empty strings fill the image and link slots, which a text message does not use.
            sendMutilPresenter = new SendMutilMsgPresenter(this,spUtil.getToken(),groupIds,2,content,"","","1","","",spUtil.getUserId(), "Android","api/message.php");
            sendMutilPresenter.start();
        }
        catch (Exception e)
        {
            Log.e(TAG,e.toString());
        }
    }

    @Override
    public void onExtractUrlError(String response) {

    }

    /**
     * Single-message success path. It reads message_id and create_time from the nested data object
     * and applies them to chatMessage only.
     */
    @Override
    public void onSendSuccess(String response) {
        try {
            String primary_id = JsonHelper.getString2(response, "data");
            // data is itself a JSON string, so message_id is read from it in a second pass.
            String mMsgId = JsonHelper.getString2(primary_id, "message_id");
            chatMessage.setMessageId(String.valueOf(mMsgId));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String create_time = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "create_time");
            // create_time is in seconds. For example, "60" becomes 60000 milliseconds before
            // formatting.
            long sCreateTime = Long.parseLong(create_time) * 1000;
            Date date = sdf.parse(sdf.format(sCreateTime));
            Log.e(TAG, "send time------>" + TimeUtil.toTimestamp(sdf.format(date)));
            chatMessage.setDate(date);
            try {
                chatMessage.setTime(TimeUtil.toTimestamp(sdf.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            chatMessage.setSendSuccess(true);
            chatMessage.setSending(false);
            GroupMsgUtils.sendGroupMessage(chatMessage.getReceiverId(), chatMessage.getContent());
            //添加到数据库
            if (null == YjbApplication.messageDao)
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            // The database row is updated only if it already exists; nothing is inserted here.
            boolean isExits = YjbApplication.messageDao.messageExists(spUtil.getUserId(), chatMessage);
            if (isExits) YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            Log.e(TAG,"转发成功1");
            // finish only schedules the close, so the presenter cleanup below still runs.
            finish();
            if (null != sendPresenter) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"send msg error------"+e.toString());
            if (null != sendPresenter) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
    }

    /**
     * Acts only on the exact response "sendError": it marks chatMessage failed and updates its row
     * if present. Any other response only releases the presenter.
     */
    @Override
    public void onSendError(String response) {
        try {
            if (!TextUtils.isEmpty(response) && response.equals("sendError")) {
                chatMessage.setSendSuccess(false);
                chatMessage.setSending(false);
                chatMessage.setOwnerId(spUtil.getUserId());
                if (null == YjbApplication.messageDao)
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                boolean isExits = YjbApplication.messageDao.messageExists(spUtil.getUserId(), chatMessage);
                if (isExits) YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward = true;
                Log.e(TAG,"消息发送失败显示.........");
            }
            if (null != sendPresenter) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"send msg error------"+e.toString());
            if (null != sendPresenter) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
    }

    /**
     * Parses the batch response, an array of objects with message_id, recv_id and create_time,
     * into LabelledValue entries (name, value, extra) and applies each to the local message sent
     * to the same group.
     */
    @Override
    public void onMultiMsgSent(String response) {
        try {
            String data =JsonHelper.getString2(response,"data");
            JSONArray dataArray = new JSONArray(data);
            List<LabelledValue> valueList = new ArrayList<>();
            for(int j = 0;j<dataArray.length();j++)
            {
                LabelledValue value = new LabelledValue();
                JSONObject object = (JSONObject)dataArray.get(j);
                value.name = JsonHelper.getString2(object.toString(),"message_id");
                value.value = JsonHelper.getString2(object.toString(),"recv_id");
                value.extra = JsonHelper.getString2(object.toString(),"create_time");
                valueList.add(value);
            }
            // Messages are matched by receiver id, so the response order does not matter. A
            // message with no matching entry keeps its placeholder id and its sending flag.
            for(ChatMessage msg:sentMessages)
            {
                for(LabelledValue value:valueList)
                {
                    if(msg.getReceiverId().equals(value.value))
                    {
                        // Replaces the clock-based placeholder id with the server id.
                        msg.setMessageId(value.name);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String create_time = value.extra;
                        // Converts seconds to milliseconds, as in onSendSuccess.
                        long sCreateTime = Long.parseLong(create_time) * 1000;
                        Date date = sdf.parse(sdf.format(sCreateTime));
                        Log.e(TAG, "send time------>" + TimeUtil.toTimestamp(sdf.format(date)));
                        msg.setDate(date);
                        try {
                            msg.setTime(TimeUtil.toTimestamp(sdf.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        msg.setSendSuccess(true);
                        msg.setSending(false);
                        GroupMsgUtils.sendGroupMessage(msg.getReceiverId(), msg.getContent());
                        //添加到数据库
                        if (null == YjbApplication.messageDao)
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        boolean isExits = YjbApplication.messageDao.messageExists(spUtil.getUserId(), msg);
                        // As in the single path, only rows that already exist are updated.
                        if (isExits) YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);

                        // Stops at the first entry for this receiver, so a duplicate recv_id in
                        // the response is ignored.
                        break;
                    }
                }
            }
            // Success is reported and the screen closes once every message has been processed; an
            // exception in any message skips this and only releases the presenter.
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            Log.e(TAG, "转发成功2");
            finish();
            if (null != sendMutilPresenter) {
                sendMutilPresenter.cancel();
                sendMutilPresenter = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"send msg error------"+e.toString());
            if (null != sendMutilPresenter) {
                sendMutilPresenter.cancel();
                sendMutilPresenter = null;
            }
        }
    }

    /**
     * On the exact response "sendError" every built message is marked failed and its existing row
     * updated; any other response is shown to the user through its message field.
     */
    @Override
    public void onSendMultiMsgFailed(String response) {
        try {
            if (!TextUtils.isEmpty(response) && response.equals("sendError")) {
                for (ChatMessage msg : sentMessages) {
                    msg.setSendSuccess(false);
                    msg.setSending(false);
                    msg.setOwnerId(spUtil.getUserId());
                    if (null == YjbApplication.messageDao)
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    boolean isExits = YjbApplication.messageDao.messageExists(spUtil.getUserId(), msg);
                    if (isExits) YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward = true;
                Log.e(TAG, "消息发送失败显示.........");
            }
            else Toast.makeText(getApplicationContext(),JsonHelper.getString2(response,"message"), Toast.LENGTH_SHORT).show();
            // The batch presenter is released whichever branch ran.
            if (null != sendMutilPresenter) {
                sendMutilPresenter.cancel();
                sendMutilPresenter = null;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"send msg error------"+e.toString());
            if (null != sendMutilPresenter) {
                sendMutilPresenter.cancel();
                sendMutilPresenter= null;
            }
        }
    }
}
