/*
 * Lets the user pick one or more chat groups and share the link passed in the launching intent
 * with them as a single batch message. Groups come either from the server, through
 * GroupListPresenter calling back showGroupList or showError, or straight from the local message
 * store when there is no network. Each load turns every group's image JSON into a URL list,
 * rebuilds the adapter, replaces allGroups and rebinds the listeners. The selection state is
 * spread over countText, the allSelected, allChecked and partialSelect flags, and the pickedGroups
 * and checkedGroups lists. Sending first extracts the link's preview, then builds one ChatMessage
 * per target and sends them in one request. onMultiMsgSent then matches the server's per-recipient
 * results back to those messages.
 */
package com.syvevel.im.share;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.syvevel.im.Presenter.Im.view.GroupListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享界面群列表
 *
 */
@SuppressWarnings("deprecation")
public class ShareLinkToGroupAc extends Activity implements GroupListView, ChatView, BatchSendCallback, SendMutilMsgView {

    /**
     * Replaced by a new adapter on every load and on every select-all toggle, so that rows are
     * redrawn from each GroupInfo's checked flag.
     */
    private ShareGroupAdapter groupAdapter;
    /**
     * Count used by the first item listener. It is read back from countText before every tap, so
     * the text view, not this field, is the lasting source of the count.
     */
    private int selectedCount = 0;
    private ImageView backButton;
    private LinearLayout sendButton;
    /**
     * Shows the number of checked groups. Both item listeners parse it to restore their counters,
     * so anything written here must stay a plain integer.
     */
    private TextView countText;

    private String logTag = "ShareLinkToGroupAc";
    private ListView groupListView;
    /**
     * Every group tapped through the first item listener, added once whether it ended up checked
     * or not. The send button keeps only those still checked. It stays null until bindListeners
     * runs.
     */
    private List<GroupInfo> pickedGroups = null;
    private LinearLayout checkedLayout;
    private ImageView checkedIcon;
    private TextView checkedText;
    /**
     * Drives the select-all row's icon and label through updateSelectAllState. It is kept in step
     * with allSelected at each place that changes them.
     */
    private boolean allChecked = false;
    /**
     * Groups currently shown in the list. Each load clears it and refills it, so it matches the
     * adapter's data.
     */
    private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();
    /**
     * Source of the current user's id, identifier, nickname and head image for requests and
     * outgoing messages.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Link to share, read from the intent extra "url" when loading starts. It is sent to URL
     * extraction and stored on every message.
     */
    private String shareUrl;
    /**
     * Set once the user taps a row after select-all. The send button then takes its targets from
     * checkedGroups.
     */
    protected boolean partialSelect = false;
    /**
     * Snapshot of allGroups taken on each select-all tap. The second item listener then adds or
     * removes groups from it as they are checked or unchecked.
     */
    private List<GroupInfo> checkedGroups = new ArrayList<GroupInfo>();
    /**
     * 一键分享id集合
     */
    private ArrayList<String> shareTargetIds;
    /**
     * One message per target, built in onExtractUrlSuccess. The batch callbacks update them,
     * matching by recipient id.
     */
    private ArrayList<ChatMessage> shareMessages;
    /**
     * Static, so it outlives this activity until it is replaced through setShareCallback. It is
     * notified only from the single-message callbacks onSendSuccess and onSendError.
     */
    public static ShareCallback shareCallback = null;
    /**
     * Holds the last message built in the share loop. The single-message callbacks act on this one
     * object only.
     */
    private ChatMessage currentMessage;
    private SendMsgPresenter pendingTask;
    private SendMutilMsgPresenter shareTask;
    /**
     * Targets for a partial send. onExtractUrlSuccess reads it whenever allSelected is false, so
     * each send branch that is not select-all must fill it first.
     */
    protected ArrayList<GroupInfo> selectedGroups;
    /**
     * When true, onExtractUrlSuccess shares with every group in allGroups and ignores the picked
     * lists.
     */
    protected boolean allSelected;
    /**
     * Counter for the item listener installed after select-all. Like selectedCount, it is restored
     * from countText on every tap.
     */
    protected Integer selectedTotal;
    /**
     * Link extraction request started by the send button. It is cancelled once the batch send
     * starts or extraction handling fails.
     */
    protected ExtractUrlPresenter messageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Locks the screen to portrait before the layout is inflated.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.share_link_to_group);
        backButton = (ImageView) findViewById(R.id.share_to_group_back);
        sendButton = (LinearLayout) findViewById(R.id.share_to_group_send);
        countText = (TextView) findViewById(R.id.share_to_group_count);
        groupListView = (ListView) findViewById(R.id.share_to_group_listview);

        checkedLayout = (LinearLayout) findViewById(R.id.share_to_group_checked_lin);
        checkedIcon = (ImageView) findViewById(R.id.share_to_group_checked_iv);
        checkedText = (TextView) findViewById(R.id.share_to_group_checked_tv);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Pauses image loading while the list scrolls and while it flings, so group avatars are
        // fetched only when the list settles.
        groupListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareLinkToGroupAc.this.finish();
            }
        });

        // The list's listeners, including the send button's, are attached only once some load
        // finds at least one group.
        loadGroups();

    }

    private void loadGroups() {
        // Resets the displayed count to the starting value of selectedCount, which is 0 on first
        // load.
        try {

            countText.setText(selectedCount + "");
            shareUrl = getIntent().getStringExtra("url");
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {

                // Asynchronous: the server list arrives in showGroupList, and a failure arrives in
                // showError, which falls back to the local store.
                GroupListPresenter gtask = new GroupListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/group.php");
                gtask.fetch();
            } else {
                final List<GroupInfo> result = new ArrayList<GroupInfo>();
                // The message store is shared through the application and created lazily for the
                // current user id. The other callbacks in this class repeat the same check.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }

                AsyncTask<Void, Void, List<GroupInfo>> task = new AsyncTask<Void, Void, List<GroupInfo>>() {
                    @Override
                    protected List<GroupInfo> doInBackground(Void... arg0) {
                        try {

                            Logger.log(logTag, "读本地数据库---群信息");
                            // Runs on the background thread. Any exception, including bad image
                            // JSON, ends the loop and makes this method return null.
                            List<GroupInfo> groups = YjbApplication.messageDao.getAllGroups();

                            for (GroupInfo userInfo : groups) {

                                // Groups whose image field is empty are left out of the list
                                // entirely, not shown without an avatar.
                                if (!TextUtils.isEmpty(userInfo.getImage())) {

                                    List<String> temp = new ArrayList<String>();
                                    // The image field holds a JSON array of URLs. A blank entry is
                                    // replaced by a fixed default head image, so ["a", ""] becomes
                                    // ["a", default] and keeps its length.
                                    JSONArray jsonArray = new JSONArray(userInfo.getImage());

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (TextUtils.isEmpty(jsonArray.getString(i)) || jsonArray.getString(i).equals("")) {
                                            temp.add("http://images.example/data/image/default_head_image.png");

                                        } else {
                                            temp.add(jsonArray.getString(i));
                                        }

                                    }

                                    userInfo.setImgurls(temp);
                                    result.add(userInfo);
                                }
                            }

                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            return null;
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(List<GroupInfo> groups) {

                        // The argument may be null after an error, but showGroups reads the
                        // captured result list instead, as its comment explains.
                        showGroups(groups);

                    }

                    // shows the groups collected so far, even when loading stopped on an error
                    protected void showGroups(List<GroupInfo> groups) {
                        try {
                            if (result != null && result.size() > 0) {
                                // Nothing is shown and no listeners are bound when no group had an
                                // image, so the send button then does nothing.
                                groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc.this, result);

                                groupListView.setAdapter(groupAdapter);
                                // Rebinding also starts a new empty pickedGroups list, so picks
                                // made before a reload are dropped.
                                bindListeners();
                                // Replaced after the adapter is set, because the item listeners
                                // compare counts against allGroups.size().
                                if(!allGroups.isEmpty()){
                                    allGroups.clear();
                                }
                                allGroups.addAll(result);
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());

                        }
                    }

                };

                task.execute();
            }

        } catch (Exception e) {
            Logger.log(logTag, e.toString());

        }
    }

    /**
     * 绑定监听事件
     */
    protected void bindListeners() {
        try {
            // A fresh list on every bind. The three listeners below then share it along with the
            // selection fields.
            pickedGroups = new ArrayList<GroupInfo>();
            groupListView.setOnItemClickListener(new OnItemClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Restores the count from the displayed text, capped at the number of
                        // groups. For example, text "5" with 3 groups gives 3, and text "2" with 3
                        // groups gives 2.
                        selectedCount =  Integer.valueOf(countText.getText().toString().trim()).intValue() > allGroups.size() ?allGroups.size() : Integer.valueOf(countText.getText().toString().trim()).intValue();

                        Object tempOb = groupListView.getItemAtPosition(position);
                        if (tempOb instanceof GroupInfo) {
                            GroupInfo info = (GroupInfo) tempOb;
                            // The row's checkbox image is changed directly for speed. The lasting
                            // state is GroupInfo.isChecked, which a rebuilt adapter reads.
                            ImageView check = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                            if (info.isChecked()) {
                                info.setChecked(false);
                                check.setImageResource(R.drawable.group_build_checkbox_normal);
                                // Decrements only when the count is at least 1, so unchecking
                                // never takes it below zero.
                                if(selectedCount > 1 || selectedCount ==1){
                                    selectedCount--;
                                }

                            } else {
                                info.setChecked(true);
                                check.setImageResource(R.drawable.group_build_checkbox_pressed);
                                selectedCount++;
                            }
                            countText.setText(selectedCount + "");
                            // Checking the last unchecked group switches to select-all mode. With
                            // 3 groups, a count of 2 goes to 3 here, so the send button will share
                            // with all of allGroups.
                            if(allGroups.size() == selectedCount){
                                Logger.log(logTag," select part 2 all select ");
                                allSelected = true;
                                allChecked = true;
                                updateSelectAllState();
                            }
                            // Any count below the total leaves select-all mode, for example when
                            // unchecking one of 3 groups after all were checked one by one.
                            if(allGroups.size() > selectedCount){
                                Logger.log(logTag," all select 2 select part  ");
                                allSelected = false;
                                allChecked = false;
                                updateSelectAllState();
                            }
                            // Recorded whatever the new state is. Duplicates are avoided, and
                            // unchecked groups are filtered out when sending.
                            if (!pickedGroups.contains(info)) {
                                pickedGroups.add(info);
                            }

                        }

                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });

            checkedLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    // checkedGroups is refilled from allGroups on every tap of the select-all row,
                    // whichever way the tap toggles.
                    if (!checkedGroups.isEmpty()) {
                        checkedGroups.clear();
                    }
                    checkedGroups.addAll(allGroups);

                    // Turning select-all off unchecks every group and rebuilds the adapter so that
                    // every row redraws. The count text is reset to 0. The item listener is left
                    // as it is, so one installed by an earlier select-all stays active.
                    if (allChecked) {
                        allChecked = false;
                        for (GroupInfo info : allGroups) {
                            info.setChecked(false);
                        }
                        groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc.this, allGroups);
                        groupListView.setAdapter(groupAdapter);

                        countText.setText("0");
                        allSelected = false;
                        updateSelectAllState();

                    } else {

                        checkedIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;

                        // allChecked is now true, so this shows the pressed icon and the
                        // deselect-all label, replacing the image set two lines above.
                        updateSelectAllState();
                        for (GroupInfo info : allGroups) {
                            info.setChecked(true);
                        }

                        groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc.this, allGroups);

                        groupListView.setAdapter(groupAdapter);

                        // The count text becomes the group total, so the next tap restores
                        // selectedTotal to that total.
                        countText.setText(allGroups.size() + "");
                        allSelected = true;

                        // From here, row taps use this listener instead of the first one. It keeps
                        // checkedGroups in step with each tap, so a partial send after select-all
                        // uses it.
                        groupListView.setOnItemClickListener(new OnItemClickListener() {

                            @SuppressWarnings("deprecation")
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                Object o = groupListView.getItemAtPosition(position);
                                if (o instanceof GroupInfo) {
                                    Logger.log(logTag, "XXXXXXX");
                                    GroupInfo info = (GroupInfo) o;

                                    // The first tap after select-all leaves select-all mode at
                                    // once and drops the tapped group from checkedGroups, because
                                    // every group was checked.
                                    if (allSelected) {
                                        Logger.log(logTag, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        checkedGroups.remove(info);
                                        updateSelectAllState();

                                    }

                                    // Same restore-and-cap of the count as in the first listener.
                                    // With the count text at 4 and 4 groups, this gives 4.
                                    selectedTotal = Integer.valueOf(countText.getText().toString().trim()).intValue() > allGroups.size() ? allGroups.size() : Integer.valueOf(countText.getText().toString().trim()).intValue();


                                    // Marks that the send button should use checkedGroups rather
                                    // than pickedGroups.
                                    if (!partialSelect) {
                                        partialSelect = true;

                                    }
                                    ImageView check = (ImageView) v.findViewById(R.id.group_build_checkbox_normal);
                                    if (info.isChecked()) {
                                        info.setChecked(false);
                                        check.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Never goes below zero. With 4 groups all checked, one
                                        // tap unchecks a group and the count shows 3.
                                        if (selectedTotal > 1 || selectedTotal == 1) {
                                            selectedTotal--;
                                        }
                                        // allSelected is false at this point in every case,
                                        // because the block above clears it. Unchecking therefore
                                        // always removes the group, and checking always adds it
                                        // once.
                                        if (!allSelected) {
                                            checkedGroups.remove(info);
                                        }

                                    } else {
                                        info.setChecked(true);
                                        check.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        selectedTotal++;
                                        if (!allSelected && !checkedGroups.contains(info)) {
                                            checkedGroups.add(info);
                                        }
                                    }
                                    countText.setText(selectedTotal + "");

                                    Logger.log(logTag, "XXXXXXXinfoTmp.size()" + checkedGroups.size());
                                    // Checking every group again returns to select-all mode and
                                    // clears partialSelect. With 4 groups, unchecking one gives 3,
                                    // and checking it again gives 4 and restores the all-groups
                                    // send.
                                    if (allGroups.size() == selectedTotal) {
                                        Logger.log(logTag, " select part 2 all select ");
                                        allSelected = true;
                                        partialSelect = false;
                                        allChecked = true;
                                        updateSelectAllState();
                                    }
                                }
                            }

                        });

                    }

                }
            });
            sendButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The branches are tried in order: select-all, then a partial selection made
                    // after select-all, then groups tapped through the first listener. Each path
                    // starts the same extraction request, and onExtractUrlSuccess continues the
                    // share.
                    if (allSelected) {

                        messageTask = new ExtractUrlPresenter(ShareLinkToGroupAc.this, shareUrl, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                        messageTask.extractUrl();
                    } else if (partialSelect && checkedGroups.size() > 0) {

                        ArrayList<String> groupList = new ArrayList<String>();
                        Logger.log(logTag, "全选转非全选状态下" + checkedGroups.size());
                        selectedGroups = new ArrayList<GroupInfo>();

                        // Only groups still checked and with a non-empty id become targets. If
                        // every chosen group lacks an id, selectedGroups ends up empty and
                        // onExtractUrlSuccess shows a toast instead of sending.
                        for (GroupInfo groupInfo : checkedGroups) {
                            if (groupInfo.isChecked()) {
                                if (!TextUtils.isEmpty(groupInfo.getId())) {

                                    groupList.add(groupInfo.getId());
                                    Logger.log(logTag, "全选转非全选状态下" + groupInfo);
                                    selectedGroups.add(groupInfo);
                                }

                            }
                        }
                        messageTask = new ExtractUrlPresenter(ShareLinkToGroupAc.this, shareUrl, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                        messageTask.extractUrl();

                    } else if (pickedGroups.size() > 0) {

                        selectedGroups = new ArrayList<GroupInfo>();
                        for (GroupInfo info : pickedGroups) {
                            if (info.isChecked()) {
                                if (!TextUtils.isEmpty(info.getId())) {

                                    selectedGroups.add(info);
                                }

                            }
                        }

                        messageTask = new ExtractUrlPresenter(ShareLinkToGroupAc.this, shareUrl, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
                        messageTask.extractUrl();
                    } else {
                        // Reached when nothing was tapped and select-all is off. The toast asks
                        // the user to pick at least one group.
                        Toast.makeText(getApplicationContext(), "请至少选择一个群!", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * 更新全选段的显示内容
     */
    private void updateSelectAllState() {
        // Checked shows the pressed icon with the deselect-all label. Unchecked shows the plain
        // icon with the select-all label.
        if (allChecked) {
            checkedIcon.setImageResource(R.drawable.group_build_checkbox_pressed);

            checkedText.setText("全不选");
        } else {
            checkedIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            checkedText.setText("全选");
        }
    }

    @Override
    public void showGroupList(final ArrayList<GroupInfo> groups) {
        try {

            // A null or empty server list is ignored. No list is shown and the local store is not
            // read.
            if (groups != null && groups.size() > 0) {
                final List<GroupInfo> result = new ArrayList<GroupInfo>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... arg0) {
                        try {
                            // Parses the image JSON the same way as the offline load, filling
                            // blank entries with the default head image. Groups without images are
                            // kept out of the displayed list.
                            for (GroupInfo info : groups) {

                                if (!TextUtils.isEmpty(info.getImage())) {

                                    List<String> temp = new ArrayList<String>();
                                    JSONArray jsonArray = new JSONArray(info.getImage());

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (TextUtils.isEmpty(jsonArray.getString(i)) || jsonArray.getString(i).equals("")) {
                                            temp.add("http://images.example/data/image/default_head_image.png");

                                        } else {
                                            temp.add(jsonArray.getString(i));
                                        }

                                    }

                                    info.setImgurls(temp);
                                    result.add(info);
                                }
                            }
                            // Saves the whole server list, including groups without images. The
                            // list is shown only if the save reports true.
                            return YjbApplication.messageDao.saveGroups(groups);
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean saved) {

                        showResult(saved);

                    }

                    protected void showResult(Boolean saved) {
                        try {
                            // A failed save, or an exception while parsing, returns false, so
                            // nothing is shown even though some groups may already be parsed.
                            if (saved) {
                                if (result != null && result.size() > 0) {
                                    groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc.this, result);
                                    groupListView.setAdapter(groupAdapter);
                                    bindListeners();
                                    if(!allGroups.isEmpty()){
                                        allGroups.clear();
                                    }
                                    allGroups.addAll(result);
                                }

                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());

                        }
                    }

                };

                task.execute();

            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());

        }
    }

    @Override
    public void showError(String ownerId) {
        try {

            // Fallback after the server request fails: the list is rebuilt from the local store.
            final List<GroupInfo> result = new ArrayList<GroupInfo>();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }

            AsyncTask<Void, Void, List<GroupInfo>> task = new AsyncTask<Void, Void, List<GroupInfo>>() {
                @Override
                protected List<GroupInfo> doInBackground(Void... arg0) {
                    try {

                        List<GroupInfo> groups = YjbApplication.messageDao.getAllGroups();

                        for (GroupInfo userInfo : groups) {

                            if (!TextUtils.isEmpty(userInfo.getImage())) {

                                List<String> temp = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(userInfo.getImage());

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Unlike the other two loads, blank image entries are dropped
                                    // here rather than replaced, so ["a", ""] becomes ["a"].
                                    if (!TextUtils.isEmpty(jsonArray.getString(i))) {
                                        temp.add(jsonArray.getString(i));
                                    }

                                }

                                userInfo.setImgurls(temp);
                                result.add(userInfo);
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        // Any exception returns null. The method below then shows nothing, because
                        // it reads its parameter, not the partly filled outer list.
                        return null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<GroupInfo> result) {

                    showGroups(result);

                }

                // The parameter named result shadows the outer list, so only what doInBackground
                // returned is displayed.
                protected void showGroups(List<GroupInfo> result) {
                    try {
                        if (result != null && result.size() > 0) {
                            groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc.this, result);
                            groupListView.setAdapter(groupAdapter);
                            bindListeners();
                            if(!allGroups.isEmpty()){
                                allGroups.clear();
                            }
                            allGroups.addAll(result);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());

                    }
                }

            };

            task.execute();

        } catch (Exception e) {
            Logger.log(logTag, e.toString());

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onExtractUrlSuccess(String data) {

        try {

            // data is a JSON object from link extraction with title, content and image fields.
            Logger.log(logTag, "title=" + JsonHelper.getString(data, "title"));
            Logger.log(logTag, "content=" + JsonHelper.getString(data, "content"));
            Logger.log(logTag, "image=" + JsonHelper.getString(data, "image"));

            String title = JsonHelper.getString(data, "title");
            // An empty content is replaced by a fixed placeholder text, and an empty image by the
            // bundled logo asset. Both the messages and the batch request use these values.
            String content = TextUtils.isEmpty(JsonHelper.getString(data, "content")) ? "[星桥分享]" : JsonHelper.getString(data, "content");
            String image = TextUtils.isEmpty(JsonHelper.getString(data, "image")) ? "assets://logo_icon" : JsonHelper.getString(data, "image");

            shareTargetIds = new ArrayList<String>();
            shareMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> friendInfoTemp = new ArrayList<GroupInfo>();
            // Targets are all groups in select-all mode, otherwise selectedGroups. With no
            // targets, a toast is shown and nothing is sent.
            if (allSelected) {
                friendInfoTemp.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {
                friendInfoTemp.addAll(selectedGroups);
                if(selectedGroups.isEmpty()){
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Builds one message per target with the same content, title, link and image. The
            // recipient's id and title identify each message.
            for (GroupInfo info : friendInfoTemp) {
                shareTargetIds.add(info.getId());
                currentMessage = new ChatMessage();
                currentMessage.setSendShareMsg(true); //发送消息标记
                currentMessage.setMessage(content);
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo(info.getTitle());
                currentMessage.setTouserid(info.getId());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                // setNickname runs twice in this block. The message keeps this later value from
                // getNickName.
                currentMessage.setNickname(spUtil.getNickName());
                currentMessage.setMsgId(spUtil.getUserId());

                currentMessage.setUrlTitle(title);
                currentMessage.setUrlBlog(shareUrl);
                currentMessage.setImage(image);

                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                // The type 2 and message type "7" match the values passed to SendMutilMsgPresenter
                // below.
                currentMessage.setType(2);

                currentMessage.setMsgType("7");
                currentMessage.setReaded(true);
                // A provisional id from the current time. onMultiMsgSent replaces it with the
                // server's message_id when the recipient appears in the response.
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                try {
                    // Formatting and then parsing drops the milliseconds. For example, a time of
                    // 12:00:00.789 becomes 12:00:00.000 in the default time zone.
                    date = format.parse(format.format(System.currentTimeMillis()));

                    currentMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                try {
                    currentMessage.setShowTimeStr(TimeUtil.getTimeFormatText(format.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(logTag,"share  group msg ....");

                shareMessages.add(currentMessage);

            }

            // A single request carries every target id. Its outcome arrives in onMultiMsgSent or
            // onSendMultiMsgFailed.
            shareTask = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), shareTargetIds, 2, content, image, "", "7", title, shareUrl, spUtil.getUserId(), "Android", "api/message.php");
            shareTask.start();
            // The extraction task is released once the batch send has started.
            if(messageTask !=null){
                messageTask.cancel();
                messageTask = null;
            }
        } catch (Exception e) {
            if(messageTask !=null){
                messageTask.cancel();
                messageTask = null;
            }
            Logger.log(logTag, e.toString());
        }

    }

    /**
     * Notified with a message after a single-message send succeeds or fails.
     */
    public interface ShareCallback {
        public void onMessageShared(ChatMessage chatMessage);
    }

    /**
     * Extraction failures are ignored. No message is built, the screen stays open, and the user
     * may press send again.
     */
    @Override
    public void onExtractUrlError(String receiverId) {

    }

    /**
     * 设置消息分享后回调
     *
     * @param shareBack
     */
    public static void setShareCallback(ShareCallback shareBack) {
        // Stored in a static field, so the callback is held until it is replaced.
        shareCallback = shareBack;
    }

    @Override
    public void onSendSuccess(String param) {

        try {

            // Takes the server's message id from the "data" object of the response and stores it
            // on currentMessage.
            currentMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString(JsonHelper.getString(param, "data"), "message_id")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // create_time is in seconds and is multiplied by 1000 for milliseconds. For example,
            // 1,000 becomes 1,000,000 ms. The format-then-parse step keeps whole seconds.
            Date date = format.parse(format.format(Long.parseLong(JsonHelper.getString(JsonHelper.getString(param, "data"), "create_time")) * 1000));
            Logger.log(logTag, "send time------>" + TimeUtil.getTimeFormatText(format.format(date)));
            currentMessage.setDate(date);

            try {
                currentMessage.setShowTimeStr(TimeUtil.getTimeFormatText(format.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            currentMessage.setMsgSendStatus(true);
            currentMessage.setMsgSending(false);

            // Reports the recipient and server message id to the group message helper before the
            // stored copy is updated.
            GroupMsgUtils.sendGroupMessage(currentMessage.getTouserid(), currentMessage.getMsgIdAlt());
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());

            }

            // Only a message already in the local store is updated. Otherwise nothing is written.
            if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), currentMessage)) {
                YjbApplication.messageDao.updateMessage(spUtil.getUserId(), currentMessage);
            }

            if (shareCallback != null) {
                WeakReference<ShareCallback> wr = new WeakReference<ShareCallback>(shareCallback);

                // shareCallback is non-null here, so get() returns that same object and the call
                // goes through.
                ShareCallback wrCallBack = wr.get();

                wrCallBack.onMessageShared(currentMessage);

            }
            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
            Logger.log(logTag, "分享成功1");
            // Sets the application-wide share flag. The batch callbacks also set shareTypes.
            YjbApplication.getInstance().shareType = true;
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }

        }


    }

    /**
     * Only the exact result "sendError" marks currentMessage as failed. Any other result just
     * releases pendingTask.
     */
    @Override
    public void onSendError(String result) {
        try {
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {

                currentMessage.setMsgSendStatus(false);

                currentMessage.setMsgSending(false);
                // The message id is reset to the user id, the same value it was given when built.
                currentMessage.setMsgId(spUtil.getUserId());

                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }

                if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), currentMessage)) {
                    YjbApplication.messageDao.updateMessage(spUtil.getUserId(), currentMessage);
                }
                YjbApplication.getInstance().shareType = true;

                if (shareCallback != null) {
                    WeakReference<ShareCallback> wr = new WeakReference<ShareCallback>(shareCallback);
                    ShareCallback wrCallBack = wr.get();
                    wrCallBack.onMessageShared(currentMessage);
                }

                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                Logger.log(logTag, "消息发送失败显示.........");

            }
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
        }

    }

    @Override
    public void onMultiMsgSent(String param) {

        try {

            // data is a JSON array with one object per recipient, holding message_id, recv_id and
            // create_time. Each object is copied into a LabelledValue as name, value and extra.
            JSONArray jsonArray = new JSONArray(JsonHelper.getString(param, "data"));
            List<LabelledValue> valueList = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelledValue labelledValue = new LabelledValue();
                JSONObject data = (JSONObject) jsonArray.get(i);
                labelledValue.name = JsonHelper.getString(data.toString(), "message_id");//messageId
                labelledValue.value = JsonHelper.getString(data.toString(), "recv_id");//接收者userId
                labelledValue.extra = JsonHelper.getString(data.toString(), "create_time");//发送时间
                valueList.add(labelledValue);
            }
            // Each message takes the first result whose recv_id equals its recipient id. For
            // example, with targets g1 and g2 and a response holding only g2, the g1 message keeps
            // its provisional id and its sending state.
            for (ChatMessage chatMessage : shareMessages) {
                for (LabelledValue valeu : valueList) {
                    if (chatMessage.getTouserid().equals(valeu.value)) {
                        chatMessage.setMsgIdAlt(valeu.name);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // create_time is in seconds. It becomes milliseconds, then a Date cut to
                        // whole seconds.
                        Date date = format.parse(format.format(Long.parseLong(valeu.extra) * 1000));
                        Logger.log(logTag, "send time------>" + TimeUtil.getTimeFormatText(format.format(date)));
                        chatMessage.setDate(date);

                        try {
                            chatMessage.setShowTimeStr(TimeUtil.getTimeFormatText(format.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        chatMessage.setMsgSendStatus(true);
                        chatMessage.setMsgSending(false);

                        GroupMsgUtils.sendGroupMessage(chatMessage.getTouserid(), chatMessage.getMsgIdAlt());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());

                        }

                        if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), chatMessage)) {
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);
                        }

                        break;
                    }
                }
            }

            Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
            Logger.log(logTag, "分享成功2");
            // finish() does not stop this method, so the flags below are still set and the task is
            // still released.
            finish();
            YjbApplication.getInstance().shareType = true;
            YjbApplication.getInstance().shareTypes = true;

            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }

        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }

        }
    }

    @Override
    public void onSendMultiMsgFailed(String result) {

        try {

            // "sendError" marks every message built for this share as failed and updates any
            // copies in the local store. Any other result is treated as JSON, and its "message"
            // field is shown. The screen stays open in both cases.
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                for (ChatMessage chatMessage : shareMessages) {
                    chatMessage.setMsgSendStatus(false);
                    chatMessage.setMsgSending(false);
                    chatMessage.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), chatMessage)) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);
                    }
                }

                YjbApplication.getInstance().shareType = true;
                YjbApplication.getInstance().shareTypes = true;
                Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                Logger.log(logTag, "消息发送失败显示.........");

            } else {
                Toast.makeText(getApplicationContext(), JsonHelper.getString(result, "message"), Toast.LENGTH_SHORT).show();
            }
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        }

    }
}
