/*
 * Lets the user pick one or more groups and forward a link, plus an optional note, to each of them
 * as a group chat message. The group list is filled from the local message DAO when offline or in
 * showError, or from showGroupList, the view method that takes a fetched list and saves it first;
 * each path builds head-image lists, sets the adapter, calls bindListeners and refills allGroups.
 * Selection state is spread over count, allSelected, allChecked, selectMode, selectedInAll and
 * checkedGroups, and the send button turns it into selectedGroups. One batch request per content
 * kind is then sent, and the callbacks match server replies to local messages by group id, save
 * them and close the screen.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tools.TimeUtil;
import com.syvevel.adapter.ShareGroupAdapter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享链接消息到群
 */
public class ForwardMsg2GroupAc extends Activity implements ShareCallback, ChatView, BatchSendCallback, SendMutilMsgView, SendMutilMsgVariantView {

    private ImageView backButton; //返回按钮
    private LinearLayout sendButton; //发送按钮
    private TextView countText; //显示数量
    private ListView groupListView;//群组列表
    private SharePreferenceUtil spUtil;
    private ShareGroupAdapter groupAdapter;

    /**
     * One local message per target group for the link batch, built by buildAndSendMessages and
     * matched to server replies by group id in onMultiMsgSent, or all marked failed in
     * onSendMultiMsgFailed.
     */
    private ArrayList<ChatMessage> messages;
    /**
     * Holds only the message for the last group built in the loop; onSendSuccess and onSendError
     * read and update this single object.
     */
    private ChatMessage currentMessage;
    /**
     * Group ids sent in one batch request with the link; their order is the same as the order of
     * messages.
     */
    private ArrayList<String> targetIds;
    /**
     * Per-group note messages, updated by onError and onSuccess the same way messages is updated
     * by the link callbacks.
     */
    private ArrayList<ChatMessage> noteMessages;
    private ArrayList<String> noteTargetIds;

    /**
     * Null when the intent extra is missing or empty; the send handler reads the extra from the
     * intent again instead of this field.
     */
    private String note;
    private SendMsgPresenter sendTask;
    /**
     * Batch sender for the link; cancelled and cleared in both link callbacks, on success and on
     * failure.
     */
    private SendMutilMsgPresenter messageSendTask;
    /**
     * Batch sender for the note text, started after the link batch when a note is present.
     */
    private SendMutilMsgVariantPresenter noteShareTask;

    private String TAG = "ShareLinkToGroupAc";

    /**
     * Groups chosen when not everything is selected; set only by the send button handler, so
     * buildAndSendMessages depends on that handler having run first.
     */
    protected ArrayList<GroupInfo> selectedGroups;
    /**
     * Decides what the send button does: true sends to every group in allGroups, false uses
     * selectedGroups.
     */
    protected boolean allSelected;
    /**
     * Running count for the listener installed by select-all; it is reread from countText on each
     * tap, so the label is the source of truth.
     */
    protected Integer selectedCount;
    /**
     * Count for the first item listener, also reread from countText on each tap and capped at
     * allGroups.size().
     */
    private int count = 0;
    /**
     * Link text taken from the intent in loadGroups and used as the content of every link message.
     */
    private String url;
    /**
     * Groups tapped through the first item listener; entries are added but never removed, so the
     * send handler keeps only those still checked.
     */
    private List<GroupInfo> checkedGroups = null;
    protected ExtractUrlPresenter groupPresenter;
    private LinearLayout checkAllLayout;
    private ImageView checkAllIcon;
    private TextView checkAllText;

    /**
     * Drives the select-all icon and caption and which branch the select-all click takes;
     * allSelected drives sending, and both are usually set together.
     */
    private boolean allChecked = false;

    /*------------------全选添加参数---------------------*/

    private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();
    /**
     * Becomes true after the first tap once select-all has installed its own item listener, and
     * false again when every group is checked; the send handler uses it to pick selectedInAll.
     */
    protected boolean selectMode = false;
    /**
     * Checked groups under the select-all listener; each select-all click reloads it with every
     * group, and later taps remove or add single entries.
     */
    private List<GroupInfo> selectedInAll = new ArrayList<GroupInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_link_to_group);
        backButton = (ImageView) findViewById(R.id.share_to_group_back);
        sendButton = (LinearLayout) findViewById(R.id.share_to_group_send);
        countText = (TextView) findViewById(R.id.share_to_group_count);
        groupListView = (ListView) findViewById(R.id.share_to_group_listview);
        checkAllLayout = (LinearLayout) findViewById(R.id.share_to_group_checked_lin);
        checkAllIcon = (ImageView) findViewById(R.id.share_to_group_checked_iv);
        checkAllText = (TextView) findViewById(R.id.share_to_group_checked_tv);
        // Empty and missing extras both become null here.
        note = TextUtils.isEmpty(getIntent().getStringExtra("note")) ? null : getIntent().getStringExtra("note");

        spUtil = YjbApplication.getInstance().getSpUtil();
        // Image loading is paused both while the list is scrolled and while it is flung, so row
        // images load only when scrolling stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        groupListView.setOnScrollListener(listener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list and all its listeners are set up asynchronously from here; until a load
        // finishes, bindListeners has not run and the send button has no handler.
        loadGroups();
    }

    /**
     * 加载群
     */
    private void loadGroups() {
        try {

            // The selected-count label starts at zero; the item listeners later parse this text
            // back into a number.
            countText.setText("" + count);
            url = getIntent().getStringExtra("url");

            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                // This activity is passed as the view, so the list is built later in showGroupList
                // or showError and not in this method.
                new GroupListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/group.php").fetch();
            } else {//本地数据库
                // Filled on the background thread and read on the UI thread after the task ends;
                // it is final so the anonymous task can capture it.
                final List<GroupInfo> groups = new ArrayList<GroupInfo>();
                // The DAO is shared through a static field and created on first need for the
                // current user id; the same lazy setup is repeated before each DAO use in this
                // class.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                new AsyncTask<Void, Void, List<GroupInfo>>() {

                    @Override
                    protected List<GroupInfo> doInBackground(Void... voids) {
                        return runInBackground(voids);
                    }

                    @Override
                    protected void onPostExecute(List<GroupInfo> groupInfos) {
                        onGroupsLoaded(groupInfos);
                    }

                    protected List<GroupInfo> runInBackground(Void... voids) {
                        try {
                            Logger.log(TAG, "读本地数据库---群信息");
                            List<GroupInfo> groupInfoLst = YjbApplication.messageDao.queryGroups();
                            // Only groups that have head-image JSON are added, so a group with an
                            // empty head-image string never appears in this list.
                            for (GroupInfo g : groupInfoLst) {
                                if (!TextUtils.isEmpty(g.getHeadImages())) {
                                    List<String> headers = new ArrayList<String>();

                                    JSONArray header = new JSONArray(g.getHeadImages());
                                    for (int k = 0; k < header.length(); k++) {
                                        // An empty entry is replaced with a fixed default
                                        // head-image address, so the list keeps one image per JSON
                                        // array entry; an array of three with one empty string
                                        // yields two real URLs and one default.
                                        if (!TextUtils.isEmpty(header.getString(k)) && !header.getString(k).equals("")) {
                                            headers.add(header.getString(k));
                                        } else {
                                            headers.add("http://cdn.example/data/image/default_head_image.png");
                                        }
                                    }
                                    g.setHeadImageList(headers);
                                    groups.add(g);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                            // Returning null does not hide groups already added before the
                            // failure, since onGroupsLoaded reads the outer list and not this
                            // result.
                            return null;
                        }
                        return groups;
                    }

                    // 使用外部已填充的列表，而不是后台任务的返回值
                    protected void onGroupsLoaded(List<GroupInfo> result) {
                        try {
                            if (groups != null && groups.size() > 0) {
                                groupAdapter = new ShareGroupAdapter(ForwardMsg2GroupAc.this, groups);
                                groupListView.setAdapter(groupAdapter);
                                // Listeners are bound only after an adapter with at least one
                                // group is set; with an empty result the list stays empty and the
                                // send button has no handler.
                                bindListeners();
                                    /*---------全选----------*/
                                if (!allGroups.isEmpty()) {
                                    // allGroups is cleared and refilled so the total used by the
                                    // select-all logic matches the rows just shown.
                                    allGroups.clear();
                                }
                                allGroups.addAll(groups);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Wires the row taps, the select-all toggle and the send button; it runs again after every
     * list load, which replaces each listener and resets checkedGroups.
     */
    protected void bindListeners() {
        try {
            checkedGroups = new ArrayList<GroupInfo>();
            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // The count is parsed from the label and capped at the number of groups: a
                        // label of 3 with 5 groups gives 3, and a label of 7 with 5 groups gives
                        // 5.
                        count = (Integer.valueOf((countText.getText().toString()).trim()) > allGroups.size()) ? allGroups.size() : Integer.valueOf((countText.getText().toString()).trim());

                        Object item = groupListView.getItemAtPosition(i);
                        if (item instanceof GroupInfo) {
                            GroupInfo info = (GroupInfo) item;
                            // The row's checkbox image is changed directly here, on top of setting
                            // the checked flag that the adapter uses when rows are rebuilt.
                            ImageView imageView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                            if (info.isChecked()) {
                                info.setChecked(false);
                                imageView.setImageResource(R.drawable.group_build_checkbox_normal);
                                // The count never drops below zero; a tap that unchecks a row
                                // while the count is 0 leaves it at 0.
                                if (count > 1 || count == 1) {
                                    count--;
                                }
                            } else {
                                info.setChecked(true);
                                imageView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                count++;
                            }
                            countText.setText("" + count);

                            // With 5 groups and 4 checked, checking one more gives count 5, which
                            // equals the size, so both flags become true and the select-all
                            // control turns on.
                            if (allGroups.size() == count) {
                                Logger.log(TAG, " select part 2 all select ");
                                allSelected = true;
                                allChecked = true;
                                refreshCheckAllView();
                            }

                            // Any count below the total turns select-all off; a count equal to the
                            // total is handled above, so exactly one of these two blocks runs.
                            if (allGroups.size() > count) {
                                Logger.log(TAG, " all select 2 select part  ");
                                allSelected = false;
                                allChecked = false;
                                refreshCheckAllView();
                            }

                            // Unchecked groups stay in this list; the send handler keeps only
                            // entries whose isChecked is still true.
                            if (!checkedGroups.contains(info)) {
                                checkedGroups.add(info);
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            });
            checkAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click reloads selectedInAll with all groups, in both directions,
                    // before the branch below runs.
                    if (!selectedInAll.isEmpty()) {
                        selectedInAll.clear();
                    }
                    selectedInAll.addAll(allGroups);
                    // Turning select-all off unchecks every group and rebuilds the adapter so all
                    // rows redraw empty; the item listener set by the other branch stays in place.
                    if (allChecked) {
                        allChecked = false;
                        for (GroupInfo g : allGroups) {
                            g.setChecked(false);
                        }
                        // A new adapter is set instead of refreshing the old one, so rows are
                        // recreated from the updated checked flags.
                        groupAdapter = new ShareGroupAdapter(ForwardMsg2GroupAc.this, allGroups);
                        groupListView.setAdapter(groupAdapter);
                        countText.setText("0");
                        allSelected = false;
                        refreshCheckAllView();
                    } else {
                        // refreshCheckAllView runs right after and, since allChecked is now true,
                        // replaces this image with the pressed icon.
                        checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;
                        refreshCheckAllView();
                        for (GroupInfo g : allGroups) {
                            g.setChecked(true);
                        }
                        groupAdapter = new ShareGroupAdapter(ForwardMsg2GroupAc.this, allGroups);
                        groupListView.setAdapter(groupAdapter);
                        countText.setText("" + allGroups.size());
                        allSelected = true;

                        // This listener replaces the one from bindListeners and stays in place
                        // until bindListeners runs again; it tracks picks in selectedInAll, which
                        // starts holding every group.
                        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object item = groupListView.getItemAtPosition(position);
                                if (item instanceof GroupInfo) {
                                    Logger.log(TAG, "XXXXXXX");
                                    GroupInfo info = (GroupInfo) item;
                                    // The first tap after select-all leaves all-selected mode and
                                    // drops the tapped group from selectedInAll; with 5 groups
                                    // this leaves 4 entries.
                                    if (allSelected) {
                                        Logger.log(TAG, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        selectedInAll.remove(info);
                                        refreshCheckAllView();
                                    }
                                    // Same parsing and cap as the first listener, but stored in
                                    // selectedCount; a label of 5 with 5 groups gives 5, and
                                    // unchecking one makes it 4.
                                    selectedCount = (Integer.valueOf((countText.getText().toString()).trim()) > allGroups.size()) ? allGroups.size() : Integer.valueOf((countText.getText().toString()).trim());

                                    if (!selectMode) {
                                        selectMode = true;
                                    }
                                    ImageView imageView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (info.isChecked()) {
                                        info.setChecked(false);
                                        imageView.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Keeps the count at zero or above, matching the first
                                        // listener.
                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        // allSelected is already false at this point after any tap
                                        // on a checked row, so the tapped group is removed from
                                        // selectedInAll.
                                        if (!allSelected) {
                                            selectedInAll.remove(info);
                                        }
                                    } else {
                                        info.setChecked(true);
                                        imageView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        selectedCount++;
                                        // A newly checked group is added only once; contains
                                        // guards against duplicates when a row is tapped off and
                                        // on again.
                                        if (!allSelected && !selectedInAll.contains(info)) {
                                            selectedInAll.add(info);
                                        }
                                    }
                                    countText.setText("" + selectedCount);
                                    Logger.log(TAG, "XXXXXXXinfoTmp.size()" + selectedInAll.size());
                                    // When every group is checked again, selectMode is cleared and
                                    // the send handler takes its all-selected branch.
                                    if (allGroups.size() == selectedCount) {
                                        Logger.log(TAG, " select part 2 all select ");
                                        allSelected = true;
                                        selectMode = false;
                                        allChecked = true;
                                        refreshCheckAllView();//刷新全选按钮状态
                                    }
                                }
                            }
                        });
                    }
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each branch sends the link batch first and then the note batch, and the note
                    // is sent only when the intent extra is not empty; both requests run at the
                    // same time.
                    if (allSelected) { //全选
                        buildAndSendMessages();
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("note"))) {
                            buildAndSendNoteMessages(getIntent().getStringExtra("note"));
                        }
                    } else {
                        // Used after select-all was turned on and then changed by row taps; only
                        // groups still checked and with a non-empty id are kept in selectedGroups.
                        if (selectMode && selectedInAll.size() > 0) {
                            List<String> ids = new ArrayList<String>();
                            Logger.log(TAG, "全选转非全选状态下" + selectedInAll.size());
                            selectedGroups = new ArrayList<GroupInfo>();
                            for (GroupInfo group : selectedInAll) {
                                if (group.isChecked() && !TextUtils.isEmpty(group.getGroupId())) {
                                    ids.add(group.getGroupId());
                                    Logger.log(TAG, "全选转非全选状态下" + group);
                                    selectedGroups.add(group);
                                }
                            }
                            buildAndSendMessages();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("note"))) {
                                buildAndSendNoteMessages(getIntent().getStringExtra("note"));
                            }
                        } else if (checkedGroups.size() > 0) {
                            selectedGroups = new ArrayList<GroupInfo>();
                            for (GroupInfo group : checkedGroups) {
                                if (group.isChecked() && !TextUtils.isEmpty(group.getGroupId())) {
                                    selectedGroups.add(group);
                                }
                            }
                            buildAndSendMessages();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("note"))) {
                                buildAndSendNoteMessages(getIntent().getStringExtra("note"));
                            }
                        } else {
                            // No group is checked, so nothing is sent and the screen stays open.
                            Toast.makeText(getApplicationContext(), "请至少选择一个群!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Sets the icon and caption from allChecked: when it is true the caption offers "select none"
     * (全不选), and otherwise "select all" (全选).
     */
    private void refreshCheckAllView() {
        if (allChecked) {
            checkAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkAllText.setText("全不选");
        } else {
            checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            checkAllText.setText("全选");
        }
    }

    @Override
    public void showGroupList(final ArrayList<GroupInfo> groups) {
        try {
            if (groups != null && groups.size() > 0) {
                // Collects only the groups with head-image JSON; saveGroups still receives the
                // full input list, including groups without head images.
                final List<GroupInfo> saved = new ArrayList<GroupInfo>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return runInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        onSaveFinished(aBoolean);
                    }

                    protected Boolean runInBackground(Void... voids) {
                        try {
                            boolean result;
                            for (GroupInfo g : groups) {
                                if (!TextUtils.isEmpty(g.getHeadImages())) {
                                    List<String> headers = new ArrayList<String>();

                                    JSONArray header = new JSONArray(g.getHeadImages());
                                    for (int k = 0; k < header.length(); k++) {
                                        // Same replacement rule as the offline path: an empty
                                        // entry becomes the default head-image address.
                                        if (!TextUtils.isEmpty(header.getString(k)) && !header.getString(k).equals("")) {
                                            headers.add(header.getString(k));
                                        } else {
                                            headers.add("http://cdn.example/data/image/default_head_image.png");
                                        }
                                    }
                                    g.setHeadImageList(headers);
                                    saved.add(g);
                                }
                            }
                            result = YjbApplication.messageDao.saveGroups(groups);

                            return result;
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                            return false;
                        }
                    }

                    protected void onSaveFinished(Boolean aBoolean) {
                        try {
                            // A failed save, including one that throws, leaves the list unchanged,
                            // even though the fetched groups were valid.
                            if (aBoolean && saved != null && saved.size() > 0) {
                                groupAdapter = new ShareGroupAdapter(ForwardMsg2GroupAc.this, saved);
                                groupListView.setAdapter(groupAdapter);
                                bindListeners();
                      /*---------全选----------*/
                                if (!allGroups.isEmpty()) {
                                    allGroups.clear();
                                }
                                allGroups.addAll(saved);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void showError(String str) {
        try {
            final List<GroupInfo> groups = new ArrayList<GroupInfo>();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            new AsyncTask<Void, Void, List<GroupInfo>>() {
                @Override
                protected List<GroupInfo> doInBackground(Void... params) {
                    return runInBackground(params);
                }

                @Override
                protected void onPostExecute(List<GroupInfo> groupInfos) {
                    onGroupsLoaded(groupInfos);
                }

                protected List<GroupInfo> runInBackground(Void... voids) {
                    // Unlike the other two loaders, this one skips empty head-image entries
                    // instead of using the default address, so the image list can be shorter than
                    // the JSON array.
                    try {
                        List<GroupInfo> groupInfoLst = YjbApplication.messageDao.queryGroups();
                        for (GroupInfo g : groupInfoLst) {
                            if (!TextUtils.isEmpty(g.getHeadImages())) {
                                List<String> headers = new ArrayList<String>();

                                JSONArray header = new JSONArray(g.getHeadImages());
                                for (int k = 0; k < header.length(); k++) {
                                    if (!TextUtils.isEmpty(header.getString(k))) {
                                        headers.add(header.getString(k));

                                    }
                                }
                                g.setHeadImageList(headers);
                                groups.add(g);
                            }

                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        // As in loadGroups, the null result is not what gets displayed: the
                        // lambda's parameter shadows the outer list only in onGroupsLoaded below,
                        // where null or empty input shows nothing.
                        return null;
                    }
                    return groups;
                }

                // The parameter shares its name with the outer list, so here groups is the task's
                // return value, and a null result from a failure leaves the list unchanged.
                protected void onGroupsLoaded(List<GroupInfo> groups) {
                    try {
                        if (groups != null && groups.size() > 0) {
                            groupAdapter = new ShareGroupAdapter(ForwardMsg2GroupAc.this, groups);
                            groupListView.setAdapter(groupAdapter);
                            bindListeners();
                      /*---------全选----------*/
                            if (!allGroups.isEmpty()) {
                                allGroups.clear();
                            }
                            allGroups.addAll(groups);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }
                }
            }.execute();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onExtractUrlError(String message) {

    }

    @Override
    public void onExtractUrlSuccess(String msg) {
        // Starts the link batch from this callback too; when allSelected is false it still needs
        // selectedGroups to have been set by the send handler.
        buildAndSendMessages();
    }

    /**
     * Builds one pending local message per target group, then sends one request carrying every
     * group id with the link as content. When allSelected is false, selectedGroups must already be
     * set; if it is null, addAll throws and the outer catch only logs it.
     */
    private void buildAndSendMessages() {
        try {
            targetIds = new ArrayList<String>();
            messages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
            // Groups are copied before the empty check, so an empty selection shows a toast and
            // sends nothing, leaving the activity open.
            if (allSelected) {
                groups.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    Toast.makeText(ForwardMsg2GroupAc.this.getApplicationContext(), "请至少选中一个群", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                groups.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            for (GroupInfo w : groups) {
                targetIds.add(w.getGroupId());
                // currentMessage is replaced on every pass. After the loop it holds the message
                // for the last group, and that is the one onSendSuccess and
                // onSendError update.
                currentMessage = new ChatMessage();
                currentMessage.setFromSelf(true);
                currentMessage.setContent(url);
                // The later setSenderName call overrides this one, so the saved sender name is the
                // display name.
                currentMessage.setSenderName(spUtil.getUserName());
                currentMessage.setFromUserId(spUtil.getUserId());
                currentMessage.setOwnerId(spUtil.getUserId());
                currentMessage.setGroupName(w.getGroupName());
                currentMessage.setGroupId(w.getGroupId());
                currentMessage.setUserIdentifier(spUtil.getUserIdentifier());
                currentMessage.setSenderName(spUtil.getDisplayName());
                currentMessage.setSenderId(spUtil.getUserId());
                currentMessage.setSenderAvatar(spUtil.getAvatarUrl());
                currentMessage.setChatType(2);
                currentMessage.setMessageType("1");
                currentMessage.setGroupChat(true);
                // The current time in milliseconds is a temporary id that the success callbacks
                // replace with the server message_id; messages built in the same millisecond share
                // it until then.
                currentMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                // Marked sent and still sending, so the message counts as in flight until a
                // callback sets sending to false.
                currentMessage.setSent(true);
                currentMessage.setSending(true);
                // Formatting and parsing back drops the milliseconds: a time 1234 ms past a whole
                // second becomes that whole second, so the send date has second precision.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String dates = df.format(System.currentTimeMillis());
                Date date = null;
                try {
                    date = df.parse(dates);
                    currentMessage.setSendDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    // The display send time comes from the same whole-second date; a parse failure
                    // only prints the stack trace and leaves the send time unset.
                    currentMessage.setSendTime(TimeUtil.convertTime(df.format(currentMessage.getSendDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(TAG, "share  group msg ....");
                messages.add(currentMessage);
            }
            // A single request covers all groups in targetIds; the reply is matched to messages by
            // group id in onMultiMsgSent.
            messageSendTask = new SendMutilMsgPresenter(ForwardMsg2GroupAc.this, spUtil.getUserIdentifier(), targetIds, 2, url, "", "", "1", "", "", spUtil.getUserId(), "Android", "api/message.php");
            messageSendTask.start();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onSendSuccess(String t) {
        try {
            currentMessage.setMessageId(String.valueOf(JsonHelper.getString(JsonHelper.getString(t, "data"), "message_id")));
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is read as seconds and multiplied by 1000 to get milliseconds, so 90
            // becomes 90000 ms; the format and parse round-trip keeps whole seconds.
            Date date = df.parse(df.format(Long.parseLong(JsonHelper.getString(JsonHelper.getString(t, "data"), "create_time")) * 1000));
            Logger.log(TAG, "send time------>" + TimeUtil.convertTime(df.format(date)));
            currentMessage.setSendDate(date);

            try {
                currentMessage.setSendTime(TimeUtil.convertTime(df.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentMessage.setSent(true);
            currentMessage.setSending(false);
            GroupMsgUtils.sendGroupMessage(currentMessage.getGroupId(), currentMessage.getContent());

            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            // The conversation entry is updated only when the message row was saved.
            if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage)) {
                YjbApplication.messageDao.updateConversation(spUtil.getUserId(), currentMessage);
            }
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Logger.log(TAG, "转发成功1");
            // finish does not return early, so the cancel below still runs.
            finish();
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        }
    }

    @Override
    public void onSendError(String t) {
        try {
            // Only the exact reply "sendError" marks the message failed and saves it; any other
            // text just falls through to the cleanup.
            if (!TextUtils.isEmpty(t) && t.equals("sendError")) {
                currentMessage.setSent(false);
                currentMessage.setSending(false);
                // The sender id is set again before saving, so the failed message carries the
                // current user id.
                currentMessage.setSenderId(spUtil.getUserId());
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage)) {
                    YjbApplication.messageDao.updateConversation(spUtil.getUserId(), currentMessage);
                }
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward = true;
                Logger.log(TAG, "消息发送失败显示.........");

            }
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        }
    }

    @Override
    public void onMultiMsgSent(String t) {
        try {
            JSONArray jsonArray = new JSONArray(JsonHelper.getString(t, "data"));
            List<LabelledValue> items = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelledValue item = new LabelledValue();
                // Each array item must be a JSON object; any other element makes the cast throw,
                // which skips the rest and does not close the screen.
                JSONObject js = (JSONObject) jsonArray.get(i);
                item.messageId = (JsonHelper.getString(js.toString(), "message_id"));
                item.recvId = (JsonHelper.getString(js.toString(), "recv_id")); //接收方的id
                item.createTime = (JsonHelper.getString(js.toString(), "create_time"));
                items.add(item);
            }
            for (ChatMessage m : messages) {
                for (LabelledValue message : items) {
                    // Each local message takes only the first reply with a matching group id
                    // because of the break below; a message with no matching reply stays marked as
                    // sending and is not saved here.
                    if (m.getGroupId().equals(message.recvId)) {
                        m.setMessageId(message.messageId);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Same seconds-to-milliseconds step as onSendSuccess: a create_time of 90
                        // becomes 90000 ms and is cut to whole seconds.
                        Date date = df.parse(df.format(Long.parseLong(message.createTime) * 1000));
                        Logger.log(TAG, "send time------>" + TimeUtil.convertTime(df.format(date)));
                        m.setSendDate(date);
                        try {
                            m.setSendTime(TimeUtil.convertTime(df.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        m.setSent(true);
                        m.setSending(false);
                        GroupMsgUtils.sendGroupMessage(m.getGroupId(), m.getContent());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }

                        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), m)) {
                            YjbApplication.messageDao.updateConversation(spUtil.getUserId(), m);
                        }
                        break;
                    }
                }

            }
            // Reached only if every matched message was processed without an exception; messages
            // saved before an exception stay saved even though no success toast is shown.
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Logger.log(TAG, "转发成功2");
            finish();
            if (messageSendTask != null) {
                messageSendTask.cancel();
                messageSendTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (messageSendTask != null) {
                messageSendTask.cancel();
                messageSendTask = null;
            }
        }
    }

    @Override
    public void onSendMultiMsgFailed(String t) {
        try {
            if (!TextUtils.isEmpty(t) && t.equals("sendError")) {
                for (ChatMessage m : messages) {
                    m.setSent(false);
                    m.setSending(false);
                    m.setSenderId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), m)) {
                        YjbApplication.messageDao.updateConversation(spUtil.getUserId(), m);
                    }
                }
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_SHORT).show();
                YjbApplication.getInstance().forward = true;
                Logger.log(TAG, "消息发送失败显示.........");
            } else {
                // Nothing is saved in this branch, and the screen stays open.
                Toast.makeText(ForwardMsg2GroupAc.this.getApplicationContext(), JsonHelper.getString(t, "message"), Toast.LENGTH_SHORT).show();
            }
            // The batch task is cancelled and cleared on every path, including the catch block
            // below.
            if (messageSendTask != null) {
                messageSendTask.cancel();
                messageSendTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (messageSendTask != null) {
                messageSendTask.cancel();
                messageSendTask = null;
            }
        }
    }

    /*------------描述消息-----------------*/
    private void buildAndSendNoteMessages(String noteStr) {
        try {
            noteTargetIds = new ArrayList<String>();
            noteMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
            if (allSelected) {
                groups.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    return;
                }
            } else {
                groups.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    return;
                }
            }
            for (GroupInfo g : groups) {
                noteTargetIds.add(g.getGroupId());
                ChatMessage noteMessage = new ChatMessage();
                noteMessage.setFromSelf(true);
                noteMessage.setContent(noteStr);
                noteMessage.setSenderName(spUtil.getUserName());
                noteMessage.setFromUserId(spUtil.getUserId());
                noteMessage.setOwnerId(spUtil.getUserId());
                noteMessage.setGroupName(g.getGroupName());
                noteMessage.setGroupId(g.getGroupId());
                noteMessage.setUserIdentifier(spUtil.getUserIdentifier());
                noteMessage.setSenderName(spUtil.getDisplayName());
                noteMessage.setSenderId(spUtil.getUserId());
                noteMessage.setSenderAvatar(spUtil.getAvatarUrl());
                noteMessage.setChatType(2);
                noteMessage.setMessageType("1");
                noteMessage.setGroupChat(true);
                // The temporary time-based id is replaced by the server id in onError when a reply
                // matches this group.
                noteMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                noteMessage.setSent(true);
                noteMessage.setSending(true);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                String dates = df.format(System.currentTimeMillis());
                try {
                    noteMessage.setSendDate(df.parse(dates));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    noteMessage.setSendTime(TimeUtil.convertTime(df.format(noteMessage.getSendDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                noteMessages.add(noteMessage);
            }
            // The note goes out in its own batch request carrying the note text and the same group
            // ids.
            noteShareTask = new SendMutilMsgVariantPresenter(ForwardMsg2GroupAc.this, spUtil.getUserIdentifier(), noteTargetIds, 2, noteStr, "", "", "1", "", "", spUtil.getUserId(), "Android", "api/message.php");
            noteShareTask.start();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onError(String t) {
        try {
            JSONArray jsonArray = new JSONArray(JsonHelper.getString(t, "data"));
            List<LabelledValue> items = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelledValue item = new LabelledValue();
                JSONObject js = (JSONObject) jsonArray.get(i);
                item.messageId = (JsonHelper.getString(js.toString(), "message_id"));
                item.recvId = (JsonHelper.getString(js.toString(), "recv_id")); //接收方的id
                item.createTime = (JsonHelper.getString(js.toString(), "create_time"));
                items.add(item);
            }
            for (ChatMessage m : noteMessages) {
                for (LabelledValue message : items) {
                    if (m.getGroupId().equals(message.recvId)) {
                        m.setMessageId(message.messageId);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // create_time in seconds times 1000 gives milliseconds, so 90 becomes
                        // 90000 ms, and the round-trip keeps whole seconds.
                        Date date = df.parse(df.format(Long.parseLong(message.createTime) * 1000));
                        Logger.log(TAG, "send time------>" + TimeUtil.convertTime(df.format(date)));
                        m.setSendDate(date);
                        try {
                            m.setSendTime(TimeUtil.convertTime(df.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        m.setSent(true);
                        m.setSending(false);
                        GroupMsgUtils.sendGroupMessage(m.getGroupId(), m.getContent());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }

                        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), m)) {
                            YjbApplication.messageDao.updateConversation(spUtil.getUserId(), m);
                        }
                        break;
                    }
                }

            }
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
            Logger.log(TAG, "转发成功2");
            // Both this method and onMultiMsgSent call finish; whichever finishes first closes the
            // screen.
            finish();
            if (noteShareTask != null) {
                noteShareTask.cancel();
                noteShareTask = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (noteShareTask != null) {
                noteShareTask.cancel();
                noteShareTask = null;
            }
        }
    }

    @Override
    public void onSuccess(String t) {
        try {
            if (!TextUtils.isEmpty(t) && t.equals("sendError")) {
                for (ChatMessage m : noteMessages) {
                    m.setSent(false);
                    m.setSending(false);
                    m.setSenderId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), m)) {
                        YjbApplication.messageDao.updateConversation(spUtil.getUserId(), m);
                    }
                }
                YjbApplication.getInstance().shareType = true;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
        } finally {
            // Done in finally, so the note task is cancelled and cleared whether or not the
            // failure handling threw.
            if (noteShareTask != null) {
                noteShareTask.cancel();
                noteShareTask = null;
            }
        }
    }

}
