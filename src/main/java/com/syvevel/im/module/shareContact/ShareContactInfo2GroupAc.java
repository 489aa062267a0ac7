/*
 * Shows the user's groups so that a friend's contact card can be shared into one or more of them,
 * and sends one message per chosen group. onCreate reads the friend's id, head image, nickname and
 * user name from the intent. It then loads groups from the server through GroupListPresenter, with
 * results arriving in showGroupList or showError, or, when offline, from the local message DAO.
 * Every load path fills allGroups and installs a new ShareGroupAdapter before bindListeners wires
 * the item, select-all and send clicks. The send click picks a source list from the selection
 * flags and calls shareToGroups, which starts SendMutilMsgPresenter. onMultiMsgSent or
 * onSendMultiMsgFailed then updates the built messages, rewrites any rows the DAO already holds,
 * and notifies the weakly held static MessageSentListener.
 */
package com.syvevel.im.module.shareContact;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tools.TimeUtil;
import com.syvevel.adapter.ShareGroupAdapter;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.log.Logger;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the view for two presenters: through ChatView it receives the group list or a load
 * error, and through SendMutilMsgView it receives the result of the multi-group send.
 */
public class ShareContactInfo2GroupAc extends Activity implements ChatView , SendMutilMsgView {

    private String tag = "ShareContactInfo2GroupAc";
    private ImageView backButton;
    private LinearLayout sendButton;
    private TextView countText;
    private ListView listView;
    /**
     * Groups clicked at least once through the first item listener. A group stays here after it is
     * unchecked, so the send click filters this list by isChecked. bindListeners recreates it
     * empty.
     */
    private List<GroupInfo> pickedGroups = null;
    private ShareGroupAdapter adapter;
    private GroupListPresenter presenter;
    /**
     * Every group currently shown. Each completed load clears it and then refills it, and it is
     * the total that the click handlers compare their counts against.
     */
    private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();
    /**
     * Set by the item listener installed after select-all and cleared when the count climbs back
     * to the total. The send click uses it together with a non-empty selectedList.
     */
    protected boolean partialSelect = false;
    /**
     * True when every group counts as chosen. The send click then shares to allGroups without
     * building selectedGroups.
     */
    protected boolean allSelected;
    private SharePreferenceUtil spUtil;
    /**
     * Reset to all groups whenever the select-all control is pressed, then shrunk or grown by
     * clicks in the item listener that select-all installs.
     */
    private List<GroupInfo> selectedList = new ArrayList<GroupInfo>();
    private LinearLayout checkedLayout;
    private ImageView checkedIcon;
    private TextView checkedText;
    /**
     * Drives the select-all control's icon and label through updateSelectAllButton, and decides
     * whether the next press of that control checks every group or clears them all.
     */
    private boolean allChecked = false;
    /**
     * Target group ids, rebuilt by shareToGroups in the same order as messages and handed to the
     * send presenter.
     */
    private ArrayList<String> groupIds;
    /**
     * Running count for the item listener installed after select-all. Like checkedCount, it is
     * read back from countText on every click rather than kept between clicks.
     */
    protected Integer selectedCount;

    private SendMutilMsgPresenter sender;
    /**
     * Built by the send click for the partial and picked cases. shareToGroups reads it whenever
     * allSelected is false.
     */
    protected ArrayList<GroupInfo> selectedGroups;
    private ChatMessage currentMessage;
    /**
     * Running count for the first item listener. It is re-read from countText on each click.
     */
    private int checkedCount = 0;
    /**
     * One message per target group from the latest shareToGroups call. The send callbacks match
     * these against the server reply or mark them all failed.
     */
    private ArrayList<ChatMessage> messages;
    private String friendId;
    private String friendHeadImg;
    private String friendNick;
    private String friendUserName;
    /**
     * Held weakly so this static field does not keep the listener alive. It stays null until
     * setSendListener is called, and get() returns null once the listener has been collected.
     */
    public static WeakReference<MessageSentListener> sendListener;

    /**
     * Replaces any earlier listener. It must be set before a send result arrives for that result
     * to be reported.
     */
    public static void setSendListener(ShareContactInfo2GroupAc.MessageSentListener msgSentListener) {
        sendListener = new WeakReference<ShareContactInfo2GroupAc.MessageSentListener>(msgSentListener);
    }

    /**
     * Locks the screen to portrait, finds the views and starts the group load. The back button
     * only finishes the activity.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.share_contact_info_to_group);
        backButton = (ImageView) findViewById(R.id.recom_to_group_back);
        sendButton = (LinearLayout) findViewById(R.id.recom_to_group_send);
        countText = (TextView) findViewById(R.id.recom_to_group_count);
        listView = (ListView) findViewById(R.id.recom_to_group_listview);
        checkedLayout = (LinearLayout) findViewById(R.id.recom_to_group_checked_lin);
        checkedIcon = (ImageView) findViewById(R.id.recom_to_group_checked_iv);
        checkedText = (TextView) findViewById(R.id.recom_to_group_checked_tv);
        // spUtil must be set before loading, since both the online and offline paths read the user
        // id from it.
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Runs after the views are found because it touches listView and countText.
        loadFriendInfoAndGroups();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * getStringExtra returns null for any extra that is absent, so each friend field may be null.
     * Any exception raised while setting up the load is logged and leaves the list empty.
     */
    private void loadFriendInfoAndGroups() {
        try {
            friendId = getIntent().getStringExtra("friend_id");
            friendHeadImg = getIntent().getStringExtra("friend_head_img");
            friendNick = getIntent().getStringExtra("friend_nick");
            friendUserName = getIntent().getStringExtra("friend_user_name");

            Logger.print(tag,"mFriendId="+friendId);
            Logger.print(tag, "mFriendImg="+friendHeadImg);
            Logger.print(tag, "mFriendNick="+friendNick);
            Logger.print(tag, "mFriendUserName="+friendUserName);
            // The two true flags pause image loading both while the list scrolls and while it
            // flings.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                    .getInstance(), true, true));
            // Starts at 0. The item listeners parse this text back into an integer, so it must
            // only ever hold a plain number.
            countText.setText(checkedCount+"");
            boolean net = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
            // When online, the presenter fetches the list and answers through showGroupList on
            // success or showError on failure.
            if (net) {
                presenter = new GroupListPresenter(ShareContactInfo2GroupAc.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/group.php");
                presenter.fetch();
            } else {
                final List<GroupInfo> groupList = new ArrayList<GroupInfo>();
                // The DAO is shared through a static field and created lazily for the current user
                // id. The same guard is repeated before every DAO use in this class.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                // Reads the database on a background thread. onPostExecute then updates the list
                // on the main thread.
                new AsyncTask<Void, Void, List<GroupInfo>>() {

                    @Override
                    protected List<GroupInfo> doInBackground(Void... params) {
                        return loadLocalGroups(params);
                    }

                    @Override
                    protected void onPostExecute(List<GroupInfo> result) {
                        showGroups(result);
                    }

                    // Keeps only groups whose image field is non-empty. That field is parsed as a
                    // JSON array of URLs, and empty entries are replaced with a fixed default head
                    // image, so the URL list is as long as the array: ["a",""] gives [a, default].
                    // An exception makes this return null.
                    protected List<GroupInfo> loadLocalGroups(Void... params) {
                        try {
                            Logger.print(tag, "读本地数据库---群信息");
                            List<GroupInfo> list = YjbApplication.messageDao.getAllGroups();
                            for (GroupInfo groupInfo : list) {
                                if (!TextUtils.isEmpty(groupInfo.getImage())) {
                                    List<String> imgList = new ArrayList<String>();
                                    JSONArray jsonImages = new JSONArray(groupInfo.getImage());
                                    for (int i = 0; i < jsonImages.length(); i++) {
                                        if (!TextUtils.isEmpty(jsonImages.getString(i)) && !jsonImages.getString(i).equals("")) {
                                            imgList.add(jsonImages.getString(i));
                                        } else {
                                            imgList.add("http://images.example/data/image/default_head_image.png");
                                        }
                                    }
                                    groupInfo.setImgurls(imgList);
                                    groupList.add(groupInfo);
                                }
                            }
                            return groupList;
                        } catch (Exception ex) {
                            Logger.print(tag, ex.toString());
                            return null;
                        }
                    }

                    // Displays the captured groupList rather than its argument, so the groups
                    // added before any exception in loadLocalGroups are still shown.
                    protected void showGroups(List<GroupInfo> result) {
                        try {
                            if (groupList != null && groupList.size() > 0) {
                                adapter = new ShareGroupAdapter(ShareContactInfo2GroupAc.this, groupList);
                                listView.setAdapter(adapter);
                                // bindListeners runs after every adapter swap. It resets
                                // pickedGroups and replaces all three click listeners.
                                bindListeners();
                                // Clearing before addAll keeps allGroups a single copy of the
                                // displayed list rather than an accumulation across loads.
                                if (!allGroups.isEmpty()) {
                                    allGroups.clear();
                                }
                                allGroups.addAll(groupList);
                            }
                        } catch (Exception ex) {
                            Logger.print(tag, ex.toString());
                        }
                    }
                }.execute();
            }
        } catch (Exception ex) {
            Logger.print(tag,ex.toString());
        }
    }

    /**
     * Handles the server's group list. The full list is stored through insertGroups, but only
     * groups with a non-empty image field are displayed, and only when that insert returns true. A
     * null or empty list changes nothing.
     */
    @Override
    public void showGroupList(final ArrayList<GroupInfo> groups) {
        try {
            if (groups != null && groups.size() > 0) {
                // Filled on the background thread with the groups that have images, then read in
                // onPostExecute for display.
                final List<GroupInfo> savedGroups = new ArrayList<GroupInfo>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return saveGroups(params);
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        showSavedGroups(result);
                    }


                    // Uses the same image handling as the offline path: empty JSON entries become
                    // the default head image URL. Any exception, including malformed image JSON,
                    // yields false, so nothing is displayed.
                    protected Boolean saveGroups(Void... params) {
                        try {
                            for (GroupInfo groupInfo : groups) {
                                if (!TextUtils.isEmpty(groupInfo.getImage())) {
                                    List<String> imgList = new ArrayList<String>();
                                    JSONArray jsonImages = new JSONArray(groupInfo.getImage());
                                    for (int i = 0; i < jsonImages.length(); i++) {
                                        if (!TextUtils.isEmpty(jsonImages.getString(i)) && !jsonImages.getString(i).equals("")) {
                                            imgList.add(jsonImages.getString(i));
                                        } else {
                                            imgList.add("http://images.example/data/image/default_head_image.png");
                                        }
                                    }
                                    groupInfo.setImgurls(imgList);
                                    savedGroups.add(groupInfo);
                                }
                            }
                            // Inserts the whole server list, including groups without images that
                            // will not appear in the list.
                            return YjbApplication.messageDao.insertGroups(groups);
                        } catch (Exception ex) {
                            Logger.print(tag, ex.toString());
                            return false;
                        }
                    }

                    // When success is false, the previous list and allGroups stay as they were.
                    protected void showSavedGroups(Boolean success) {
                        try {
                            if (success) {
                                if (savedGroups != null && savedGroups.size() > 0) {
                                    adapter = new ShareGroupAdapter(ShareContactInfo2GroupAc.this, savedGroups);
                                    listView.setAdapter(adapter);
                                    bindListeners();
                                    if (!allGroups.isEmpty()) {
                                        allGroups.clear();
                                    }
                                    allGroups.addAll(savedGroups);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.print(tag,ex.toString());
                        }
                    }

                }.execute();
            }
        } catch (Exception ex) {
            Logger.print(tag,ex.toString());
        }
    }

    /**
     * Fallback when the server fetch fails: loads groups from the local database, as the offline
     * path does.
     */
    @Override
    public void showError(String sql) {
        try {
            final List<GroupInfo> groupList = new ArrayList<GroupInfo>();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            new AsyncTask<Void, Void, List<GroupInfo>>() {

                @Override
                protected List<GroupInfo> doInBackground(Void... params) {
                    return loadLocalGroups(params);
                }

                @Override
                protected void onPostExecute(List<GroupInfo> result) {
                    showGroups(result);
                }

                // Unlike the offline loader, this one drops empty image entries instead of
                // substituting the default, so ["a",""] gives [a]. An exception returns null, and
                // nothing is then shown.
                protected List<GroupInfo> loadLocalGroups(Void... params) {
                    try {
                        List<GroupInfo> list = YjbApplication.messageDao.getAllGroups();
                        for (GroupInfo groupInfo : list) {
                            if (!TextUtils.isEmpty(groupInfo.getImage())) {
                                List<String> imgList = new ArrayList<String>();
                                JSONArray jsonImages = new JSONArray(groupInfo.getImage());
                                for (int i = 0; i < jsonImages.length(); i++) {
                                    if (!TextUtils.isEmpty(jsonImages.getString(i))) {
                                        imgList.add(jsonImages.getString(i));
                                    }
                                }
                                groupInfo.setImgurls(imgList);
                                groupList.add(groupInfo);
                            }
                        }
                        return groupList;
                    } catch (Exception ex) {
                        Logger.print(tag, ex.toString());
                        return null;
                    }
                }

                // Uses its argument, so a null or empty result leaves the list untouched.
                protected void showGroups(List<GroupInfo> groups) {
                    try {
                        if (groups != null && groups.size() > 0) {
                            adapter = new ShareGroupAdapter(ShareContactInfo2GroupAc.this, groups);
                            listView.setAdapter(adapter);
                            bindListeners();
                            if (!allGroups.isEmpty()) {
                                allGroups.clear();
                            }
                            allGroups.addAll(groups);
                        }
                    } catch (Exception ex) {
                        Logger.print(tag,ex.toString());
                    }
                }
            }.execute();
        } catch (Exception ex) {
            Logger.print(tag,ex.toString());
        }
    }

    /**
     * Installs the item, select-all and send listeners. It is called again after each load, so
     * each call replaces the previous listeners and empties pickedGroups.
     */
    protected void bindListeners() {
        try {
            pickedGroups = new ArrayList<GroupInfo>();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id) {
                    try {
                        // The count comes from countText, capped at the number of groups. For
                        // example, a text of "5" with 3 groups gives 3.
                        checkedCount = Integer.valueOf(countText.getText().toString().trim()) > allGroups.size() ? allGroups.size() : Integer.valueOf(countText.getText().toString().trim());
                        Object object = listView.getItemAtPosition(position);
                        if (object instanceof GroupInfo) {
                            GroupInfo info = (GroupInfo) object;
                            ImageView checkBox = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                            if (info.isChecked()) {
                                info.setChecked(false);
                                checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
                                // Decrements only when the count is at least 1, so the count never
                                // goes below zero.
                                if (checkedCount > 1 || checkedCount == 1) {
                                    checkedCount--;
                                }
                            } else {
                                info.setChecked(true);
                                checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                checkedCount++;
                            }
                            countText.setText(checkedCount + "");
                            // Reaching the total switches to the all-selected state. Dropping
                            // below it, checked next, clears that state. Either way the select-all
                            // control is redrawn to match.
                            if (allGroups.size() == checkedCount) {
                                Logger.print(tag, " select part 2 all select ");
                                allSelected = true;
                                allChecked = true;
                                updateSelectAllButton();
                            }
                            if (allGroups.size() > checkedCount) {
                                Logger.print(tag, " all select 2 select part  ");
                                allSelected = false;
                                allChecked = false;
                                updateSelectAllButton();
                            }
                            // Each group is recorded once. Unchecking a group does not remove it;
                            // the send click filters on isChecked instead.
                            if (!pickedGroups.contains(info)) {
                                pickedGroups.add(info);
                            }
                        }
                    } catch (Exception ex) {
                        Logger.print(tag,ex.toString());
                    }
                }
            });
            // Toggles between checking every group and clearing them all. In both cases
            // selectedList is first reset to the full group list.
            checkedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectedList.isEmpty()) {
                        selectedList.clear();
                    }
                    selectedList.addAll(allGroups);
                    // Clearing: every group is unchecked and a new adapter is set so the rows
                    // redraw. The item listener is left as it was.
                    if (allChecked) {
                        allChecked = false;
                        for (GroupInfo info : allGroups) {
                            info.setChecked(false);
                        }
                        adapter = new ShareGroupAdapter(ShareContactInfo2GroupAc.this, allGroups);
                        listView.setAdapter(adapter);
                        countText.setText("0");
                        allSelected = false;
                        updateSelectAllButton();
                    } else {
                        // updateSelectAllButton, a few lines down, sets the pressed icon, because
                        // allChecked is already true by then.
                        checkedIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;
                        updateSelectAllButton();
                        for (GroupInfo info : allGroups) {
                            info.setChecked(true);
                        }
                        adapter = new ShareGroupAdapter(ShareContactInfo2GroupAc.this, allGroups);
                        listView.setAdapter(adapter);
                        countText.setText("" + allGroups.size());
                        allSelected = true;
                        // after select-all, item clicks keep selectedList in step with the checked groups
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object object = listView.getItemAtPosition(position);
                                if (object instanceof GroupInfo) {
                                    Logger.print(tag, "XXXXXXX");

                                    GroupInfo info = (GroupInfo) object;
                                    // The first click after select-all leaves the all-selected
                                    // state. For example, with 3 groups all checked, clicking
                                    // group A removes it from selectedList, sets partialSelect,
                                    // unchecks A and shows 2.
                                    if (allSelected) {
                                        Logger.print(tag, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        selectedList.remove(info);
                                        updateSelectAllButton();
                                    }
                                    // Read back from countText and capped at the group total, as
                                    // the first listener does.
                                    selectedCount = Integer.valueOf(countText.getText().toString().trim()) > allGroups.size() ? allGroups.size() : Integer.valueOf(countText.getText().toString().trim());

                                    if (!partialSelect) {
                                        partialSelect = true;
                                    }

                                    ImageView checkBox = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (info.isChecked()) {
                                        info.setChecked(false);
                                        checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Never decrements below zero.
                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        if (!allSelected) {
                                            selectedList.remove(info);
                                        }
                                    } else {
                                        info.setChecked(true);
                                        checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        selectedCount++;
                                        // The contains check keeps selectedList free of duplicates
                                        // when a group is rechecked.
                                        if (!allSelected && !selectedList.contains(info)) {
                                            selectedList.add(info);
                                        }
                                    }
                                    countText.setText(selectedCount + "");
                                    Logger.print(tag, "XXXXXXXinfoTmp.size()" + selectedList.size());

                                    // When the count climbs back to the total, the state returns
                                    // to all-selected and partialSelect is cleared, so the send
                                    // click again shares to allGroups.
                                    if (allGroups.size() == selectedCount) {
                                        Logger.print(tag, " select part 2 all select ");
                                        allSelected = true;
                                        partialSelect = false;
                                        allChecked = true;
                                        updateSelectAllButton();
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Chooses the targets in priority order: all groups when allSelected; otherwise the
            // checked entries of selectedList when partialSelect holds and that list is non-empty;
            // otherwise the checked entries of pickedGroups. If none of these applies, a toast
            // prompts the user to choose a group.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (allSelected) {
                        shareToGroups(friendId, friendHeadImg, friendNick, friendUserName);
                    } else if (partialSelect && selectedList.size() > 0) {
                        ArrayList<String> groupIds = new ArrayList<String>();
                        Logger.print(tag, "全选转非全选状态下" + selectedList.size());
                        selectedGroups = new ArrayList<GroupInfo>();

                        for (GroupInfo groupInfo : selectedList) {
                            // A group is sent to only if it is still checked and has a non-empty
                            // id.
                            if (groupInfo.isChecked() && !TextUtils.isEmpty(groupInfo.getId())) {
                                groupIds.add(groupInfo.getId());
                                Logger.print(tag, "全选转非全选状态下" + groupInfo);
                                selectedGroups.add(groupInfo);
                            }
                        }
                        shareToGroups(friendId, friendHeadImg, friendNick, friendUserName);
                    } else if (pickedGroups.size() > 0) {
                        selectedGroups = new ArrayList<GroupInfo>();
                        for (GroupInfo groupInfo : pickedGroups) {
                            if (groupInfo.isChecked() && !TextUtils.isEmpty(groupInfo.getId())) {
                                selectedGroups.add(groupInfo);
                            }
                        }
                        shareToGroups(friendId, friendHeadImg, friendNick, friendUserName);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            Logger.print(tag,ex.toString());
        }
    }

    /**
     * Shows the pressed icon with the deselect-all label while allChecked is true, and the normal
     * icon with the select-all label otherwise.
     */
    private void updateSelectAllButton() {
        if (allChecked) {
            checkedIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkedText.setText("全不选");
        } else {
            checkedIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            checkedText.setText("全选");
        }
    }

    /**
     * Builds one outgoing message per target group and starts the multi-send. The send button
     * stays disabled until a result callback or a failure here enables it again.
     */
    private void shareToGroups(String friendId, String friendHeadImg, String friendNick, String friendUserName) {
        try {
            // Disabling the button blocks repeated taps while a send is in flight. Each exit path
            // below enables it again.
            sendButton.setEnabled(false);
            Logger.print(tag,"friend_id="+friendId);
            Logger.print(tag, "headImg="+friendHeadImg);
            Logger.print(tag, "nick_name="+friendNick);
            Logger.print(tag, "user_name="+friendUserName);
            groupIds = new ArrayList<String>();
            messages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> tempSelectedGroups = new ArrayList<GroupInfo>();
            // Takes all groups when allSelected, otherwise the selectedGroups built by the send
            // click. An empty source shows a toast, enables the button again and returns without
            // sending.
            if (allSelected) {
                tempSelectedGroups.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_LONG).show();
                    sendButton.setEnabled(true);
                    return;
                }
            } else {
                tempSelectedGroups.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_group), Toast.LENGTH_LONG).show();
                    sendButton.setEnabled(true);
                    return;
                }
            }
            // Each message targets one group: setTo gets its title and setTouserid gets its id.
            // onMultiMsgSent later matches that id against recv_id.
            for (GroupInfo groupInfo : tempSelectedGroups) {
                groupIds.add(groupInfo.getId());
                currentMessage = new ChatMessage();
                currentMessage.mShareContact2FriendSend = true;
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo(groupInfo.getTitle());
                // The text is a fixed prefix followed by the friend's nickname, or by the user
                // name when the nickname is empty.
                currentMessage.setMessage("你推荐了" + (TextUtils.isEmpty(friendNick) ? friendUserName : friendNick));
                currentMessage.setTouserid(groupInfo.getId());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                // This second setNickname replaces the value set from getNick a few lines above.
                currentMessage.setNickname(spUtil.getNickName());
                currentMessage.setMsgId(spUtil.getUserId());
                // The friend's id, user name, head image and nickname travel in the URL title, URL
                // blog, image and real image fields.
                currentMessage.setUrlTitle(friendId);
                currentMessage.setUrlBlog(friendUserName);
                currentMessage.setImage(friendHeadImg);
                currentMessage.setRealImage(friendNick);
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                // Type 2 and message type "18" are the same values passed to the send presenter
                // below.
                currentMessage.setType(2);
                currentMessage.setMsgType("18");
                currentMessage.setReaded(true);
                // Temporary id from the local clock. onMultiMsgSent replaces it with the server's
                // message_id.
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                // Formatting the current time to whole seconds and parsing it back drops the
                // milliseconds. For example, 12:00:00.750 becomes 12:00:00.000.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(sdf.format(System.currentTimeMillis()));
                    currentMessage.setDate(date);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                try {
                    // Only NumberFormatException is caught here. Any other exception reaches the
                    // outer catch, which enables the button again and sends nothing.
                    currentMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(currentMessage.getDate())));
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                Logger.print(tag, "share  personal msg ...." + currentMessage);
                messages.add(currentMessage);
                Logger.print(tag, "share  personal msg ....mDates.size===" + messages.size());
            }
            // The group ids go in the same order as the messages list. Matching in onMultiMsgSent
            // relies on recv_id rather than on position.
            sender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), groupIds, 2, friendUserName, friendHeadImg, friendNick, "18", friendId, friendUserName, spUtil.getUserId(), "Android", "api/message.php");
            sender.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            sendButton.setEnabled(true);
        }
    }

    /**
     * Parses the server reply's "data" array. Each element's message_id, recv_id and create_time
     * go into a LabelledValue's name, value and extra fields.
     */
    @Override
    public void onMultiMsgSent(String data) {
        try {
            JSONArray jsonArray = new JSONArray(JsonHelper.getString2(data, "data"));
            List<LabelledValue> labelledValues = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelledValue labelledValue = new LabelledValue();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                labelledValue.name = JsonHelper.getString2(jsonObject.toString(), "message_id");
                labelledValue.value = JsonHelper.getString2(jsonObject.toString(), "recv_id");
                labelledValue.extra = JsonHelper.getString2(jsonObject.toString(), "create_time");
                labelledValues.add(labelledValue);
            }
            // Each message takes the first entry whose recv_id equals its group id, and the break
            // stops after that match. A message with no matching entry keeps its local id and
            // stays in the sending state.
            for (ChatMessage msg : messages) {
                for (LabelledValue labelledValue : labelledValues) {
                    if (msg.getTouserid().equals(labelledValue.value)) {
                        msg.setMsgIdAlt(labelledValue.name);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // create_time is in seconds and is multiplied by 1000 into milliseconds.
                        // For example, 90 becomes 90000 ms before it is formatted and parsed to
                        // whole seconds.
                        Date date = sdf.parse(sdf.format(Long.parseLong(labelledValue.extra) * 1000L));
                        Logger.print(tag, "send time------>" + TimeUtil.formatTime(sdf.format(date)));
                        msg.setDate(date);
                        try {
                            msg.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
                        } catch (NumberFormatException e1) {
                            e1.printStackTrace();
                        }
                        msg.setMsgSendStatus(true);
                        msg.setMsgSending(false);
                        msg.mShareContact2FriendSend = true;
                        // Called with the user identifier, the group id and the server message id
                        // that was just assigned.
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), msg.getTouserid(), msg.getMsgIdAlt());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        // Only a row the DAO already holds is rewritten; a message is never
                        // inserted here.
                        if (YjbApplication.messageDao.hasMessage(spUtil.getUserId(), msg)) {
                            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
                        }
                        Logger.print(tag, "share  personal msg ...." + msg);
                        // The listener is told about each matched message. Nothing is reported if
                        // it was never set or has been collected.
                        if (sendListener != null && sendListener.get() != null) {
                            sendListener.get().onMessageUpdated(msg);
                        }
                        break;
                    }
                }
            }
            // The success toast and finish run even if no message matched. A parse exception skips
            // both and keeps the activity open.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
            Logger.print(tag, "分享成功2");
            finish();
        } catch (Exception ex) {
            Logger.print(tag, "send msg error------" + ex.toString());
        } finally {
            // On every outcome the button is enabled again and the send presenter is cancelled and
            // released.
            sendButton.setEnabled(true);
            if (sender != null) {
                sender.cancel();
                sender = null;
            }
        }
    }

    /**
     * "sendError" marks every built message as failed, sets its message id back to the user id,
     * rewrites existing rows and notifies the listener. Any other errorNo is read as JSON, and its
     * "message" field is shown as a toast.
     */
    @Override
    public void onSendMultiMsgFailed(String errorNo) {
        try {
            // The emptiness check keeps a null errorNo away from equals; a null value falls to the
            // else branch.
            if (!TextUtils.isEmpty(errorNo) && errorNo.equals("sendError")) {
                for (ChatMessage msg : messages) {
                    msg.setMsgSendStatus(false);
                    msg.setMsgSending(false);
                    msg.mShareContact2FriendSend = true;
                    msg.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.hasMessage(spUtil.getUserId(), msg)) {
                        YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
                    }
                    if (sendListener != null && sendListener.get() != null) {
                        sendListener.get().onMessageUpdated(msg);
                    }
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_fail), Toast.LENGTH_LONG).show();
                Logger.print(tag, "消息发送失败显示.........");
            } else {
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(errorNo, "message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Logger.print(tag, "send msg error------" + ex.toString());
        } finally {
            // The button and the presenter are reset just as on success, so the user can try the
            // send again.
            sendButton.setEnabled(true);
            if (sender != null) {
                sender.cancel();
                sender = null;
            }
        }
    }

    /**
     * Receives each ChatMessage after its send state changes. It is called for every matched
     * message on success and for every built message on a "sendError" failure.
     */
    public interface MessageSentListener {
        void onMessageUpdated(ChatMessage message);
    }
}
