/*
 * Lets the user pick friends and send them a collected item (a link, plain text or an uploaded
 * image) in one batch request. At start it reads the share data from the launching Intent. With a
 * network connection the friend list comes from GetFriendListPresenter through onFriendListLoaded;
 * offline, or when that request fails, it is read from the local message store on a background
 * thread. Every load path keeps type-0 entries other than the current user and refills
 * friendMessages. Selection lives in each item's selected flag plus allSelected, allChecked,
 * partialSelect, checkedList and selectedSnapshotList. The send button picks the recipient source
 * from those flags; links go through ExtractUrlPresenter to onExtractUrlSuccess and text through
 * shareTextToFriends, both building one local ChatMessage per recipient before starting
 * SendMutilMsgPresenter, whose callbacks write server ids and times back into the stored messages.
 */
package com.syvevel.im.module.getcollect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.json.JsonHelper;
import com.tools.TimeUtil;
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ForwardCallback;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.ShareLinkToFriendAc;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.LoadingDialog2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏内容好友列表
 */
public class CollectSendToFriendAc extends Activity implements FriendListCallback,
        ShareCallback, FriendListView, BatchSendCallback, ForwardCallback,
        SendMutilMsgView {

    private static final String TAG = "CollectSendToFriendAc";

    /**
     * Decides how the select-all control is drawn (through updateSelectAllUi) and which way the
     * select-all click toggles; it is usually set together with allSelected, but only this flag is
     * read by the select-all click.
     */
    private boolean allChecked = false;
    /**
     * Friends currently listed; each successful load clears and refills this same list object
     * instead of replacing it, so adapters built from it in the select-all handler see the same
     * entries.
     */
    private List<GroupMember> friendMessages = new ArrayList<GroupMember>();
    /**
     * Batch send presenter, started by onExtractUrlSuccess, shareTextToFriends or onImageUploaded,
     * then cancelled and cleared in onMultiMsgSent or onSendMultiMsgFailed.
     */
    private SendMutilMsgPresenter shareTask;
    /**
     * Recipient user ids for the batch request, rebuilt from scratch on every send.
     */
    private ArrayList<String> friendIds;
    /**
     * Shown while an image is compressed and uploaded; dismissed in onImageUploaded and
     * onImageUploadFailed.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Select-all control: the clickable row, its checkbox icon and its label, all redrawn by
     * updateSelectAllUi.
     */
    private LinearLayout checkedLayout;
    private ImageView checkedImage;
    private TextView checkedText;

    private ListView friendListView;
    private GroupBuildAdapter friendAdapter;
    private ImageView backButton;
    private SharePreferenceUtil spUtil;
    /**
     * Only created when a network connection is available at start.
     */
    private GetFriendListPresenter friendTask;
    /**
     * URL extraction presenter; cancelled and cleared once onExtractUrlSuccess has started the
     * batch send.
     */
    protected ExtractUrlPresenter sendTask;
    /**
     * Cancelled and cleared by the single-message callbacks onSendSuccess and onSendError when it
     * is set.
     */
    private SendMsgPresenter forwardTask;
    /**
     * When true, the send handler and every message builder address all of friendMessages rather
     * than selectedMessages.
     */
    protected boolean allSelected;
    /**
     * Becomes true on the first row tap after select-all; the send handler then takes recipients
     * from selectedSnapshotList.
     */
    protected boolean partialSelect = false;
    /**
     * Share inputs from the Intent; a non-empty mUrl chooses the link path, con_image is a local
     * file path, and mContent is the text for the plain-text path.
     */
    private String mUrl, mContent, blog_title, blog_head, con_image;
    /**
     * Folder for compressed images; it ends with a slash so a file name can be appended directly.
     */
    private String picDir;
    private UploadOneImagePresenter uploadTask;
    private String originalImagePath;
    private String thumbImagePath;
    private LinearLayout sendLayout;
    private List<ContactItem> friendList;
    private ContactItem currentFriend;
    /**
     * Rows tapped in normal mode, whether they were then selected or unselected; the send handler
     * keeps only entries whose selected flag is set. setupListeners replaces it with a new empty
     * list on each call.
     */
    private List<GroupMember> checkedList = null;//已选好友
    /**
     * Recipients for a send that is not select-all; filled by the send button handler and read by
     * onExtractUrlSuccess, shareTextToFriends and onImageUploaded.
     */
    private ArrayList<GroupMember> selectedMessages;
    /**
     * Local copies of the outgoing message, one per recipient; onMultiMsgSent matches them to the
     * server's reply by recipient id.
     */
    private ArrayList<ChatMessage> personalMessages;
    private String blog_summary;
    private String blog_footnote;
    /**
     * Last message built in a recipient loop; the single-message callbacks update only this one
     * object.
     */
    private ChatMessage sendingMessage;
    protected GroupMember currentMessage;
    /**
     * Running count used by the row listener installed after select-all; it is re-read from
     * countText on each tap.
     */
    protected Integer selectedCount;
    /**
     * Running count used by the normal row listener; it is re-read from countText on each tap so
     * that counts set by the select-all handler carry over.
     */
    private int checkedCount = 0;//已选人数
    private TextView countText;
    /**
     * Copy of friendMessages taken on each select-all click, then trimmed or extended as rows are
     * toggled in partial mode.
     */
    private List<GroupMember> selectedSnapshotList = new ArrayList<GroupMember>();//已选集合创建的临时集合快照

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_link_to_friend);
        friendListView = (ListView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        sendLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);
        // Supplies the user id, identifier, nicknames and head image that every request and every
        // local message uses.
        spUtil = YjbApplication.getInstance().getSpUtil();
        loadingDialog = new LoadingDialog2(CollectSendToFriendAc.this);
        checkedLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        checkedImage = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        checkedText = (TextView) findViewById(R.id.share_to_friend_checked_tv);

        // Runs after the views are bound because it sets listeners and text on friendListView,
        // countText and backButton.
        loadShareData();
    }

    private void loadShareData() {
        try {
            // Missing extras come back as null; later checks use TextUtils.isEmpty, so null and an
            // empty string take the same branch.
            Intent intent = getIntent();
            mUrl = intent.getStringExtra("url");
            mContent = intent.getStringExtra("content");
            blog_title = intent.getStringExtra("blog_title");
            blog_head = intent.getStringExtra("blog_head");
            con_image = intent.getStringExtra("con_image");

            Log.e(TAG, "mUrl=" + mUrl);
            Log.e(TAG, "mContent=" + mContent);
            Log.e(TAG, "blog_title=" + blog_title);
            Log.e(TAG, "blog_head=" + blog_head);
            Log.e(TAG, "con_image=" + con_image);

            // 为好友列表添加滚动监听器，滚动时暂停加载图片。
            friendListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            //显示已选中的人数
            countText.setText(checkedCount + "");

            //创建分享图片缓存文件夹
            prepareImageDir();

            // With a network connection, the friend list comes from the server through
            // onFriendListLoaded. Without one, it is read from the local message store.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                //获取会话联系人列表
                friendTask = new GetFriendListPresenter(CollectSendToFriendAc.this,
                        spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                // The result arrives asynchronously in onFriendListLoaded, or in onFriendListError
                // on failure.
                friendTask.getFriendList();
            } else {
                // The background task reads YjbApplication.messageDao, so it is created here first
                // if no earlier code has set it.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                // The store is read off the main thread in doInBackground, and the list is bound
                // in onPostExecute on the UI thread where views may be touched.
                new AsyncTask<Void, Void, List<GroupMember>>() {

                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        return loadMessages(params);
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> data) {
                        showMessages(data);
                    }

                    // Returns every stored entry; the filtering happens in showMessages.
                    protected List<GroupMember> loadMessages(Void... params) {
                        List<GroupMember> messages = YjbApplication.messageDao.getAll();
                        return messages;
                    }

                    // Keeps type-0 entries whose user id differs from the current user's
                    // identifier. If nothing is left, no adapter is bound and setupListeners is
                    // not called, so rows, send button and select-all get no click listeners.
                    protected void showMessages(List<GroupMember> messages) {
                        try {
                            List<GroupMember> temp = new ArrayList<GroupMember>();
                            for (GroupMember item : messages) {
                                if (item.getType() == 0) {
                                    // Compares with getUserIdentifier, not getUserId, to drop the
                                    // user's own entry; an entry with a null user id throws here,
                                    // and the catch below only logs it.
                                    if (!item.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                        temp.add(item);
                                    }
                                }
                            }
                            if (temp.size() > 0) {
                                friendAdapter = new GroupBuildAdapter(CollectSendToFriendAc.this, temp);
                                friendListView.setAdapter(friendAdapter);
                                // Listeners only read friendMessages when clicked, so filling the
                                // list just after this call is fine.
                                setupListeners();
                                // Clearing and refilling keeps the same list object that the
                                // select-all handler builds adapters from.
                                if (!friendMessages.isEmpty()) {
                                    friendMessages.clear();
                                }
                                friendMessages.addAll(temp);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }

                    }
                }.execute();
            }

            // Closes the screen without sending anything.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
            // Any failure while reading the Intent or starting the load is only logged; the screen
            // stays open.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Uses a folder on external storage when it is mounted, otherwise the same sub-path under the
     * app's private files folder, and creates any missing folders.
     */
    private void prepareImageDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "YJB/pic_video/"; // 获得缓存的图片地址
        } else {
            picDir = getApplicationContext().getFilesDir().getPath() + "/" + "YJB/pic_video/";
        }
        File dir = new File(picDir);
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the later file
            // writes in compressAndUploadImage throw and are caught there.
            dir.mkdirs();
        }
    }

    /**
     * Installs the row, send and select-all handlers; it runs after every list bind and starts
     * each time with an empty checkedList.
     */
    private void setupListeners() {
        try {
            checkedList = new ArrayList<GroupMember>();
            friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Syncs the counter with the displayed text, capped at the list size: text "5"
                    // with 3 friends gives 3, text "2" gives 2.
                    checkedCount = Integer.valueOf(countText.getText().toString().trim()) > friendMessages.size() ? friendMessages.size() : Integer.valueOf(countText.getText().toString().trim());
                    Object obj = friendListView.getItemAtPosition(position);
                    if (obj instanceof GroupMember) {
                        GroupMember item = (GroupMember) obj;
                        // The checkbox inside the tapped row is updated directly so the change
                        // shows without rebinding the adapter.
                        ImageView checkedIv = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                        if (item.isSelected()) {
                            item.setSelected(false);
                            checkedIv.setImageResource(R.drawable.group_build_checkbox_normal);
                            // Decrements only when the count is at least 1, which keeps it from
                            // going below zero.
                            if (checkedCount > 1 || checkedCount == 1) {
                                checkedCount--;
                            }
                        } else {
                            item.setSelected(true);
                            checkedIv.setImageResource(R.drawable.group_build_checkbox_pressed);
                            checkedCount++;
                        }
                        // Shows the new count; the select-all checks below rely on this same
                        // value.
                        countText.setText(checkedCount + "");
                        //若选中人数为总人数，则全选按钮选中
                        if (friendMessages.size() == checkedCount) {
                            Log.e(TAG, " select part 2 all select ");
                            allSelected = true;
                            allChecked = true;
                            updateSelectAllUi();
                        }
                        // Any count below the total leaves select-all mode, so the send handler
                        // falls through to the partial or checkedList branches.
                        if (friendMessages.size() > checkedCount) {
                            Log.e(TAG, " all select 2 select part  ");
                            allSelected = false;
                            allChecked = false;
                            updateSelectAllUi();
                        }
                        // Each row is recorded once, even when it is being unselected; the send
                        // handler skips rows whose flag is off.
                        if (!checkedList.contains(item)) {
                            checkedList.add(item);
                        }
                    }
                }
            });
            // Recipient source, in order: all of friendMessages when allSelected; the selected
            // entries of selectedSnapshotList in partial mode; otherwise the selected entries of
            // checkedList. In each case a URL is sent through extraction, an image without URL
            // only shows a notice, and anything else goes as text.
            sendLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //需判断是否全选，如果全选，则发送给所有人
                    if (allSelected) {
                        // The send itself happens later, in onExtractUrlSuccess, once the URL
                        // details come back.
                        if (!TextUtils.isEmpty(mUrl)) {
                            //先调用提取url接口，然后调用发送接口
                            sendTask = new ExtractUrlPresenter(
                                    CollectSendToFriendAc.this,
                                    mUrl,
                                    YjbApplication.getInstance().getSpUtil()
                                            .getUserId(), "Android",
                                    "api/message.php");
                            sendTask.extractUrl();
                        } else if (!TextUtils.isEmpty(con_image)
                                && TextUtils.isEmpty(mUrl)) {
                            // An image without a URL only shows a notice; nothing is sent.
                            Toast.makeText(CollectSendToFriendAc.this, "正在开发中...", Toast.LENGTH_LONG).show();
                        } else {
                            //文字消息时发送普通文本
                            shareTextToFriends();
                        }
                    } else if (partialSelect && selectedSnapshotList.size() > 0) {//全选转非全选情况下
                        List<String> selectedFriendIds = new ArrayList<String>();
                        Log.e(TAG, "全选转非全选状态下" + selectedSnapshotList.size());
                        // Read by onExtractUrlSuccess and shareTextToFriends, which use it
                        // whenever allSelected is false.
                        selectedMessages = new ArrayList<GroupMember>();
                        for (GroupMember messageItem : selectedSnapshotList) {
                            // Unselected entries and entries without a user id are left out of the
                            // recipients.
                            if (messageItem.isSelected() && !TextUtils.isEmpty(messageItem.getUserId())) {
                                selectedFriendIds.add(messageItem.getUserId());
                                Log.e(TAG, "全选转非全选状态下" + messageItem);
                                selectedMessages.add(messageItem);
                            }
                        }
                        if (!TextUtils.isEmpty(mUrl)) {
                            sendTask = new ExtractUrlPresenter(
                                    CollectSendToFriendAc.this,
                                    mUrl,
                                    YjbApplication.getInstance().getSpUtil()
                                            .getUserId(), "Android",
                                    "api/message.php");
                            sendTask.extractUrl();
                        } else if (!TextUtils.isEmpty(con_image)
                                && TextUtils.isEmpty(mUrl)) {
                            Toast.makeText(CollectSendToFriendAc.this, "正在开发中...", Toast.LENGTH_LONG).show();
                        } else {
                            //文字消息时发送普通文本
                            shareTextToFriends();
                        }
                    } else if (checkedList.size() > 0) {
                        // Plain selection mode: recipients come from the rows tapped through the
                        // normal row listener.
                        List<String> selectedFriendIds = new ArrayList<String>();
                        selectedMessages = new ArrayList<GroupMember>();
                        for (GroupMember messageItem : checkedList) {
                            if (messageItem.isSelected() && !TextUtils.isEmpty(messageItem.getUserId())) {
                                selectedFriendIds.add(messageItem.getUserId());
                                selectedMessages.add(messageItem);
                            }
                        }
                        if (!TextUtils.isEmpty(mUrl)) {
                            sendTask = new ExtractUrlPresenter(
                                    CollectSendToFriendAc.this,
                                    mUrl,
                                    YjbApplication.getInstance().getSpUtil()
                                            .getUserId(), "Android",
                                    "api/message.php");
                            sendTask.extractUrl();
                        } else if (!TextUtils.isEmpty(con_image)
                                && TextUtils.isEmpty(mUrl)) {
                            Toast.makeText(CollectSendToFriendAc.this, "正在开发中...", Toast.LENGTH_LONG).show();
                        } else {
                            //文字消息时发送普通文本
                            shareTextToFriends();
                        }
                    } else {
                        // No recipients: shows the choose-friend prompt and sends nothing.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_LONG).show();
                    }

                }
            });
            // Toggles select-all. The snapshot is retaken from friendMessages on every click, so
            // partial selection always starts from the full list.
            checkedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //先判断之前是否有已选快照，如果有，则先清除
                    if (!selectedSnapshotList.isEmpty()) {
                        selectedSnapshotList.clear();
                    }
                    //立即把已选的快照创建为临时变量
                    selectedSnapshotList.addAll(friendMessages);
                    // Turning select-all off clears every flag, rebuilds the adapter so all
                    // checkboxes redraw empty, and resets the count to 0. Any row listener
                    // installed by an earlier select-all stays in place.
                    if (allChecked) {//全选置为非全选
                        allChecked = false;
                        updateSelectAllUi();
                        for (GroupMember item : friendMessages) {
                            item.setSelected(false);
                        }
                        // A new adapter over the same friendMessages list is the way the
                        // checkboxes are redrawn from the changed flags.
                        friendAdapter = new GroupBuildAdapter(CollectSendToFriendAc.this, friendMessages);
                        friendListView.setAdapter(friendAdapter);
                        countText.setText("0");
                        allSelected = false;
                    } else {
                        checkedImage
                                .setImageResource(R.drawable.group_build_checkbox_normal);
                        //非全选置为全选
                        allChecked = true;
                        Log.e(TAG, "all select ");
                        updateSelectAllUi();
                        for (GroupMember item : friendMessages) {
                            item.setSelected(true);
                        }
                        friendAdapter = new GroupBuildAdapter(CollectSendToFriendAc.this, friendMessages);
                        friendListView.setAdapter(friendAdapter);
                        countText.setText(friendMessages.size() + "");
                        allSelected = true;
                        // Replaces the normal row listener with one that tracks selectedCount and
                        // selectedSnapshotList; it stays until setupListeners runs again after a
                        // list reload.
                        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object obj = friendListView.getItemAtPosition(position);
                                if (obj instanceof GroupMember) {
                                    Log.e(TAG, "XXXXXXX");
                                    GroupMember item = (GroupMember) obj;
                                    // The first tap after select-all leaves select-all mode; the
                                    // tapped entry is removed from the snapshot, and the branch
                                    // below decides whether it is added back.
                                    if (allSelected) {
                                        Log.e(TAG, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        selectedSnapshotList.remove(item);
                                        updateSelectAllUi();
                                    }
                                    // Re-reads the count from countText, capped at the list size
                                    // in the same way as the normal listener.
                                    selectedCount = Integer.valueOf(countText.getText().toString().trim()) > friendMessages.size() ? friendMessages.size() : Integer.valueOf(countText.getText().toString().trim());
                                    // From now on the send handler takes recipients from the
                                    // snapshot.
                                    if (!partialSelect) {
                                        partialSelect = true;
                                    }
                                    ImageView checkedIv = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (item.isSelected()) {
                                        item.setSelected(false);
                                        checkedIv.setImageResource(R.drawable.group_build_checkbox_normal);
                                        //临时变量与临时集合递减
                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        //若全选变为部分选，遍历已选集合时，移除未选中的对象
                                        if (!allSelected) {
                                            selectedSnapshotList.remove(item);
                                        }
                                    } else {
                                        item.setSelected(true);
                                        checkedIv.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        //临时变量与临时集合递增
                                        selectedCount++;
                                        //若全选变为部分选，遍历已选集合时，添加选中的对象到集合中
                                        if (!allSelected && !selectedSnapshotList.contains(item)) {
                                            selectedSnapshotList.add(item);
                                        }
                                    }
                                    countText.setText(selectedCount + "");
                                    Log.e(TAG, "XXXXXXXinfoTmp.size()" + selectedSnapshotList.size());
                                    // Back at the total, the mode returns to select-all: with 4
                                    // friends, select-all, unselect one (3, partial mode),
                                    // reselect it (4) and the next send addresses all of
                                    // friendMessages again.
                                    if (friendMessages.size() == selectedCount) {
                                        Log.e(TAG, " select part 2 all select ");
                                        allSelected = true;
                                        partialSelect = false;
                                        allChecked = true;
                                        updateSelectAllUi();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Shows the pressed icon and the no_choice label while allChecked is set, otherwise the normal
     * icon and the select label.
     */
    private void updateSelectAllUi() {
        if (allChecked) {
            checkedImage
                    .setImageResource(R.drawable.group_build_checkbox_pressed);
            checkedText.setText(getResources().getString(R.string.no_choice));
        } else {
            checkedImage
                    .setImageResource(R.drawable.group_build_checkbox_normal);
            checkedText.setText(getResources().getString(R.string.select));
        }
    }

    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> messages) {
        try {
            List<GroupMember> friendInfo = new ArrayList<GroupMember>();
            List<GroupMember> temp = new ArrayList<GroupMember>();
            for (GroupMember item : messages) {
                if (item.getType() == 0) {
                    temp.add(item);
                }
            }
            for (GroupMember item : temp) {//不等自己
                // A null user id throws here; the catch below logs it and nothing is bound.
                if (!item.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                    friendInfo.add(item);
                }
            }
            if (friendInfo.size() > 0) {
                // Binding a new adapter and reinstalling listeners also resets checkedList to a
                // new empty list.
                friendAdapter = new GroupBuildAdapter(this, friendInfo);
                friendListView.setAdapter(friendAdapter);
                setupListeners();
                if (!friendMessages.isEmpty()) {
                    friendMessages.clear();
                }
                friendMessages.addAll(friendInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onFriendListError(String jsonObject) {
        try {
            Toast.makeText(CollectSendToFriendAc.this, JsonHelper.getString2(jsonObject, "message"), Toast.LENGTH_LONG).show();
            //更新会话
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            new AsyncTask<Void, Void, List<GroupMember>>() {

                @Override
                protected List<GroupMember> doInBackground(Void... params) {
                    return loadMessages(params);
                }

                @Override
                protected void onPostExecute(List<GroupMember> data) {
                    showMessages(data);
                }

                protected List<GroupMember> loadMessages(Void... params) {
                    List<GroupMember> messages = YjbApplication.messageDao.getAll();
                    return messages;
                }

                protected void showMessages(List<GroupMember> messages) {
                    try {
                        List<GroupMember> temp = new ArrayList<GroupMember>();
                        for (GroupMember item : messages) {
                            if (item.getType() == 0) {
                                if (!item.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                    temp.add(item);
                                }
                            }
                        }
                        if (temp.size() > 0) {
                            friendAdapter = new GroupBuildAdapter(CollectSendToFriendAc.this, temp);
                            friendListView.setAdapter(friendAdapter);
                            setupListeners();
                            if (!friendMessages.isEmpty()) {
                                friendMessages.clear();
                            }
                            friendMessages.addAll(temp);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }

                }
            }.execute();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 发送成功到群
     */
    @Override
    public void onCreateGroupSuccess(String jsonContent) {
        try {
            Toast.makeText(CollectSendToFriendAc.this, JsonHelper.getString2(jsonContent, "message"), Toast.LENGTH_LONG).show();
            String groupJson = JsonHelper.getString2(jsonContent, "data");
            String groupId = JsonHelper.getString2(groupJson, "group_id");
            GroupMsgUtils
                    .sendGroupDelete(groupId);
            finish();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 显示消息
     */
    @Override
    public void onCreateGroupError(String message) {
        try {
            Toast.makeText(CollectSendToFriendAc.this, JsonHelper.getString2(message, "message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * 自己构造好url
     */
    @Override
    public void onExtractUrlSuccess(String jsonObject) {
        if (!TextUtils.isEmpty(mUrl)) {
            try {

                Log.e(TAG,
                        "title=" + JsonHelper.getString2(jsonObject, "title"));
                Log.e(TAG,
                        "content="
                                + JsonHelper.getString2(jsonObject, "content"));
                Log.e(TAG,
                        "image=" + JsonHelper.getString2(jsonObject, "image"));
                String title = JsonHelper.getString2(jsonObject, "title");
                // 内容-1.如果url文章中的概要为空，则使用固定的分享文字。2.如果有，赋值为已有的内容
                String content = "";
                // An empty summary falls back to the collect_share label in brackets, for example
                // "[" + label + "]".
                if (!TextUtils.isEmpty(JsonHelper.getString2(jsonObject,
                        "content"))) {
                    // 有内容
                    content = JsonHelper.getString2(jsonObject, "content");
                } else {
                    // 无内容
                    content = "[" + getResources().getString(R.string.collect_share) + "]";
                }

                // 图片-1.如果获取文章中的图片url为空，则使用默认图标。2.如果文章中有图片，则用文章中的图片。
                String image = "";
                if (!TextUtils.isEmpty(JsonHelper.getString2(jsonObject,
                        "image"))) {
                    // 有图片
                    image = JsonHelper.getString2(jsonObject, "image");
                } else {
                    // 无图片
                    image = "assets://logo_icon";
                }
                friendIds = new ArrayList<String>();
                personalMessages = new ArrayList<ChatMessage>();
                ArrayList<GroupMember> selected = new ArrayList<GroupMember>();
                // Recipients are the whole list in select-all mode, otherwise selectedMessages; an
                // empty choice shows the prompt and returns before any request is made.
                if (allSelected) {
                    selected.addAll(friendMessages);
                    if (friendMessages.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    selected.addAll(selectedMessages);
                    if (selectedMessages.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                //添加到个人
                for (GroupMember member : selected) {
                    // 组合接口请求参数
                    friendIds.add(member.getUserId());

                    // 组装本地消息
                    sendingMessage = new ChatMessage();
                    sendingMessage.setSendShareMsg(true);
                    sendingMessage.setMessage(content);
                    sendingMessage
                            .setNickname(spUtil.getNick());
                    sendingMessage.setUserId(spUtil
                            .getUserId());
                    sendingMessage.setFrom(spUtil
                            .getUserId());
                    // The display name falls back from remark name to nickname to user name, and
                    // to fixed text when all three are empty.
                    sendingMessage
                            .setTo(!TextUtils.isEmpty(member
                                    .getRemarkName()) ? member.getRemarkName()
                                    : (!TextUtils.isEmpty(member
                                    .getNickName()) ? member.getNickName()
                                    : (!TextUtils
                                    .isEmpty(member.getUserName()) ? member
                                    .getUserName()
                                    : "示例应用土豪金不存在")));
                    sendingMessage.setTouserid(member.getUserId());
                    sendingMessage.setFrouserid(spUtil.getUserIdentifier());
                    // This second call overrides the nickname set a few lines above, so
                    // getNickName is the value that is kept.
                    sendingMessage.setNickname(spUtil.getNickName());
                    sendingMessage
                            .setMsgId(spUtil.getUserId());
                    sendingMessage.setUrlTitle(title);
                    sendingMessage.setUrlBlog(mUrl);
                    sendingMessage.setImage(image);
                    sendingMessage
                            .setHeadImg(spUtil
                                    .getHeadImageUrl());
                    sendingMessage.setType(1);
                    sendingMessage.setMsgType("7");
                    sendingMessage.setReaded(true);
                    // The temporary local id is the current time in milliseconds. onMultiMsgSent
                    // replaces it with the server's message_id. Messages built in the same
                    // millisecond get the same temporary id.
                    sendingMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                    sendingMessage.setMsgSendStatus(true);
                    sendingMessage.setMsgSending(true);

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date msgDate;
                    try {
                        // Formatting and parsing again drops the milliseconds: a time of
                        // 12:00:05.789 is stored as 12:00:05.000.
                        msgDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                        sendingMessage.setDate(msgDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    //设置聊天界面上显示的时间，hh:mm:ss
                    try {
                        // The display time comes from TimeUtil.formatTime on the formatted date
                        // string; if the parse above failed the date may be unset, and this step
                        // fails and is only logged.
                        sendingMessage.setShowTimeStr(TimeUtil
                                .formatTime(formatter.format(sendingMessage.getDate())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "share  personal msg ....");
                    personalMessages.add(sendingMessage);
                }

                // 分享链接到好友
                shareTask = new SendMutilMsgPresenter(
                        CollectSendToFriendAc.this,
                        spUtil.getUserIdentifier(), friendIds, 1,
                        content, image, "", "7",
                        title, mUrl, spUtil.getUserId(), "Android",
                        "api/message.php");
                shareTask.start();
                // Once the batch send has started, the extraction presenter is cancelled and
                // released.
                if (sendTask != null) {
                    sendTask.cancel();
                    sendTask = null;
                }
            } catch (Exception e) {
                if (sendTask != null) {
                    sendTask.cancel();
                    sendTask = null;
                }
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * url链接获取超时
     */
    @Override
    public void onExtractUrlError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                // 网络异常
                Log.e(TAG, "获取链接信息请求超时");
            } else {
                if (sendTask != null) {
                    sendTask = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            if (sendTask != null) {
                sendTask = null;
            }
        }
    }

    /**
     * 图片，视频压缩后上传
     */
    private void compressAndUploadImage() {
        // The returned metrics are not used.
        getResources().getDisplayMetrics();
        loadingDialog.setMessage(getResources().getString(R.string.data_sub));
        loadingDialog.show();
        // Loads the image scaled to fit 480 by 800, then takes a 320 by 480 centre-cropped
        // thumbnail from it.
        Bitmap mBitmap = YjbApplication
                .getInstance()._YJBAppCamera
                .loadScaledBitmap(
                        new File(con_image),
                        480, 800);
        Bitmap mBitmap2 = ThumbnailUtils.extractThumbnail(
                mBitmap, 320,
                480);
        Log.e(TAG, "-----------1");
        Log.e(TAG, "-----------con_image=" + con_image);
        if (mBitmap != null) {
            Log.e(TAG, "mBitmap不为空");

        } else {
            Log.e(TAG, "mBitmap为空");
        }
        // 保存原图
        Date d = new Date();
        // Files are named by the current time in milliseconds inside picDir.
        File originalImageFile = new File(picDir + d.getTime()
                + ".jpeg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(originalImageFile));
            try {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            Log.e(TAG, "原图片地址--->"
                    + originalImageFile.getAbsolutePath());
            // Set only after a successful write; on failure the previous value, null at first,
            // stays.
            originalImagePath = originalImageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 保存缩略图
        Date d2 = new Date();
        File thumbImageFile = new File(picDir + d2.getTime()
                + ".jpeg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(thumbImageFile));
            try {
                mBitmap2.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            Log.e(TAG, "缩略图地址--->"
                    + thumbImageFile.getAbsolutePath());
            thumbImagePath = thumbImageFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both bitmaps are recycled after both files are written, since neither is used again.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (mBitmap2 != null) {
            mBitmap2.recycle();
        }

        // Order matters: onImageUploaded reads index 0 as the original and index 1 as the
        // thumbnail.
        ArrayList<String> filePaths = new ArrayList<String>();
        filePaths.add(originalImagePath);
        filePaths.add(thumbImagePath);// 添加缩略图
        Log.e(TAG, "原图地址=" + originalImagePath);
        Log.e(TAG, "缩略图地址=" + thumbImagePath);
        uploadTask = new UploadOneImagePresenter(
                CollectSendToFriendAc.this, filePaths,
                spUtil.getUserId(), "Android",
                "http://upload.example/api/upload_image.php");
        // The loading dialog stays open until onImageUploaded or onImageUploadFailed dismisses it.
        uploadTask.uploadOneImage();
    }

    /**
     * 文字消息
     */
    private void shareTextToFriends() {
        // Builds one local message per recipient and sends the text in one batch request, choosing
        // recipients the same way as onExtractUrlSuccess.
        try {
            friendIds = new ArrayList<String>();
            personalMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> selected = new ArrayList<GroupMember>();
            if (allSelected) {
                selected.addAll(friendMessages);
                if (friendMessages.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                selected.addAll(selectedMessages);
                if (selectedMessages.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            //添加到个人
            for (GroupMember member : selected) {
                // 组合接口请求参数
                friendIds.add(member.getUserId());
                // 组装本地消息
                sendingMessage = new ChatMessage();
                // The local copy also carries the URL, title and image from the Intent, while the
                // request below sends the text only.
                sendingMessage.setSending(true);
                sendingMessage.setMessage(mContent);
                sendingMessage.setUrlBlog(mUrl);
                sendingMessage.setUrlTitle(blog_title);
                sendingMessage.setImage(con_image);
                sendingMessage
                        .setNickname(spUtil.getNick());
                sendingMessage.setUserId(spUtil
                        .getUserId());
                sendingMessage.setFrom(spUtil
                        .getUserId());
                sendingMessage
                        .setTo(!TextUtils.isEmpty(member
                                .getRemarkName()) ? member.getRemarkName()
                                : (!TextUtils.isEmpty(member
                                .getNickName()) ? member.getNickName()
                                : (!TextUtils
                                .isEmpty(member.getUserName()) ? member
                                .getUserName()
                                : getResources().getString(R.string.yjb_tyrant))));
                sendingMessage.setTouserid(member.getUserId());
                sendingMessage.setFrouserid(spUtil.getUserIdentifier());
                sendingMessage.setNickname(spUtil.getNickName());
                sendingMessage
                        .setMsgId(spUtil.getUserId());
                sendingMessage
                        .setHeadImg(spUtil
                                .getHeadImageUrl());
                sendingMessage.setType(1);
                // Message type "1" is set only when there is text; otherwise the type stays at the
                // ChatMessage default.
                if (!TextUtils.isEmpty(mContent)) {
                    sendingMessage.setMsgType("1");
                }
                sendingMessage.setReaded(true);
                sendingMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                sendingMessage.setMsgSendStatus(true);
                sendingMessage.setMsgSending(true);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date msgDate;
                try {
                    msgDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                    sendingMessage.setDate(msgDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //设置聊天界面上显示的时间，hh:mm:ss
                try {
                    sendingMessage.setShowTimeStr(TimeUtil
                            .formatTime(formatter.format(sendingMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Log.e(TAG, "share  personal msg ....");
                personalMessages.add(sendingMessage);
            }

            // 分享到好友
            if (!TextUtils.isEmpty(mContent)) {
                // 文字
                shareTask = new SendMutilMsgPresenter(this,
                        spUtil.getUserIdentifier(), friendIds,
                        1, mContent, "", "", "1", "", "",
                        spUtil.getUserId(),
                        "Android", "api/message.php");
                Log.e(TAG, "=============文字");
                Log.e(TAG, "-----------mContent" + mContent);
            }
            // The presenter is created only when mContent is non-empty; otherwise start runs on
            // whatever shareTask already holds.
            shareTask.start();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Callback type with one method that receives a ChatMessage.
     */
    public interface ForwardCallback {
        public void onForwardMessage(ChatMessage message);
    }

    /**
     * Provide a listener to broadcast the message result
     */
    public static void setForwardListener(ShareLinkToFriendAc.ShareResultListener listener) {
        forwardListener = listener;
    }

    /**
     * Shared by all instances of this activity; a null value skips the notification.
     */
    public static ShareLinkToFriendAc.ShareResultListener forwardListener;

    /**
     * 转发文本协议个人回调
     */
    @Override
    public void onSendSuccess(String jsonContent) {
        try {
            sendingMessage
                    .setMsgIdAlt(String.valueOf(JsonHelper.getString2(
                            JsonHelper.getString2(jsonContent, "data"),
                            "message_id")));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date tDate = format
                    .parse(format.format(Long.parseLong(JsonHelper.getString2(
                            JsonHelper.getString2(jsonContent, "data"),
                            "create_time")) * 1000l));

            Log.e(TAG,
                    "send time------>"
                            + TimeUtil.formatTime(format.format(tDate)));

            sendingMessage.setDate(tDate);
            //设置聊天界面上显示的时间，hh:mm:ss
            try {
                sendingMessage.setShowTimeStr(TimeUtil
                        .formatTime(format.format(tDate)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            sendingMessage.setMsgSendStatus(true);
            sendingMessage.setMsgSending(false);

            // send message receipt
            MessageUtils.sendMessageType04(
                    spUtil.getUserIdentifier(),
                    sendingMessage.getTouserid(),
                    sendingMessage.getMsgIdAlt());

            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory
                        .getMessageDao(
                                YjbApplication.getInstance(),
                                spUtil.getUserId());
            }

            // Only an existing stored message is updated; nothing is inserted here.
            if (YjbApplication.messageDao.exists(spUtil.getUserId(), sendingMessage)) {
                YjbApplication.messageDao.update(
                        spUtil.getUserId(), sendingMessage);
            }
            if (forwardListener != null) {
                // The weak reference wraps the static field, which still holds the listener
                // strongly, so get returns it.
                WeakReference<ShareLinkToFriendAc.ShareResultListener> listener = new WeakReference<ShareLinkToFriendAc.ShareResultListener>(
                        forwardListener);
                listener.get().onMessageShared(sendingMessage);
            }
            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
            Log.e(TAG, "发送成功1");
            // finish only schedules closing, so the presenter cleanup below still runs.
            finish();
            if (forwardTask != null) {
                forwardTask.cancel();
                forwardTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "send msg error------" + e.toString());
            if (forwardTask != null) {
                forwardTask.cancel();
                forwardTask = null;
            }
        }

    }

    @Override
    public void onSendError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                // 网络异常
                sendingMessage.setMsgSendStatus(false);
                sendingMessage.setMsgSending(false);
                // The message id is reset to the user's id, as when the message was built.
                sendingMessage
                        .setMsgId(spUtil.getUserId());

                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory
                            .getMessageDao(
                                    YjbApplication.getInstance(),
                                    spUtil.getUserId());
                }
                if (YjbApplication.messageDao.exists(spUtil.getUserId(), sendingMessage)) {
                    YjbApplication.messageDao.update(
                            spUtil.getUserId(),
                            sendingMessage);
                }
                if (forwardListener != null) {
                    WeakReference<ShareLinkToFriendAc.ShareResultListener> listener = new WeakReference<ShareLinkToFriendAc.ShareResultListener>(
                            forwardListener);
                    listener.get().onMessageShared(sendingMessage);

                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_fail), Toast.LENGTH_LONG).show();
                YjbApplication.getInstance().forward = true;
                Log.e(TAG, "消息发送失败显示.........");

            }
            if (forwardTask != null) {
                forwardTask.cancel();
                forwardTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "send msg error------" + e.toString());
            if (forwardTask != null) {
                forwardTask.cancel();
                forwardTask = null;
            }
        }
    }

    /**
     * 文本转发批量发送
     */
    @Override
    public void onMultiMsgSent(String message) {
        // Parses data as an array of {message_id, recv_id, create_time} and, for each local
        // message, copies the server id and time from the first entry whose recv_id equals its
        // recipient id.
        try {
            // 需要返回该消息最新的id,再更新本地数据库
            // 批量转发成功
            JSONArray jsonForwardIds = new JSONArray(
                    JsonHelper.getString2(message, "data"));
            List<LabelledValue> res = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonForwardIds.length(); i++) {
                LabelledValue labelledValue = new LabelledValue();
                JSONObject msgObj = (JSONObject) jsonForwardIds.get(i);
                labelledValue.name = JsonHelper.getString2(msgObj.toString(), "message_id");
                labelledValue.value = JsonHelper.getString2(msgObj.toString(), "recv_id");
                // create_time is kept as a string in extra and converted to milliseconds below.
                labelledValue.extra = JsonHelper.getString2(msgObj.toString(), "create_time");
                res.add(labelledValue);
            }

            for (ChatMessage item : personalMessages) {
                //如果发送成功，则采用后台返回的数据
                for (LabelledValue labelledValue : res) {
                    // A recipient with no matching entry keeps its temporary id and stays in the
                    // sending state.
                    if (item.getTouserid().equals(labelledValue.value)) {
                        item.setMsgIdAlt(labelledValue.name);

                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        //后端传来的是秒
                        Date tDate = format
                                .parse(format.format(Long.parseLong(labelledValue.extra) * 1000l));

                        Log.e(TAG,
                                "send time------>"
                                        + TimeUtil.formatTime(format
                                        .format(tDate)));

                        item.setDate(tDate);
                        //设置聊天界面上显示的时间，hh:mm:ss
                        try {
                            item.setShowTimeStr(TimeUtil
                                    .formatTime(format.format(tDate)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        item.setMsgSendStatus(true);
                        item.setMsgSending(false);
                        // send message receipt
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), item.getTouserid(), item.getMsgIdAlt());

                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        if (YjbApplication.messageDao.exists(spUtil.getUserId(), item)) {
                            YjbApplication.messageDao.update(spUtil.getUserId(), item);
                        }
                        // Stops at the first matching entry, so each local message takes at most
                        // one server reply.
                        break;
                    }
                }
            }

            YjbApplication.getInstance().forward = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();
            Log.e(TAG, "转发成功2");
            // Closes once all matches are processed; the cleanup after it still runs.
            finish();
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }

        } catch (Exception e) {
            // A parse failure is only logged; the screen stays open and the messages keep their
            // sending state.
            Log.e(TAG, "send msg error------" + e.toString());
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        }

    }

    @Override
    public void onSendMultiMsgFailed(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                // 网络异常
                for (ChatMessage item : personalMessages) {
                    item.setMsgSendStatus(false);
                    item.setMsgSending(false);
                    item
                            .setMsgId(spUtil.getUserId());

                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory
                                .getMessageDao(
                                        YjbApplication.getInstance(),
                                        spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.exists(spUtil.getUserId(), item)) {
                        YjbApplication.messageDao.update(
                                spUtil.getUserId(),
                                item);
                    }
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.forwarding_failure), Toast.LENGTH_LONG).show();
                YjbApplication.getInstance().forward = true;
                Log.e(TAG, "消息发送失败显示.........");

            } else {
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(message, "message"), Toast.LENGTH_LONG).show();
            }
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "send msg error------" + e.toString());
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        }
    }

    /**
     * 上传成功进行消息发送
     */
    @Override
    public void onImageUploaded(ArrayList<String> imgPaths) {
        try {
            loadingDialog.dismiss();
            // Index 0 is the original and index 1 the thumbnail, matching the order given in
            // compressAndUploadImage.
            Log.e(TAG, "原始图片地址path------->" + imgPaths.get(0));
            Log.e(TAG, "缩略图图片地址path------->" + imgPaths.get(1));
            // 组合接口请求参数
            friendIds = new ArrayList<String>();
            personalMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> selected = new ArrayList<GroupMember>();
            if (allSelected) {
                selected.addAll(friendMessages);
                if (friendMessages.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                selected.addAll(selectedMessages);
                if (selectedMessages.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_friend), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            //添加到个人
            for (GroupMember member : selected) {
                friendIds.add(member.getUserId());
                // 组装本地消息
                sendingMessage = new ChatMessage();
                sendingMessage.setPicOrVideoSend(true);
                sendingMessage.setMessage("[图片]");
                sendingMessage
                        .setNickname(spUtil.getNick());
                sendingMessage.setUserId(spUtil
                        .getUserId());
                sendingMessage.setFrom(spUtil
                        .getUserId());
                sendingMessage
                        .setTo(!TextUtils.isEmpty(member
                                .getRemarkName()) ? member.getRemarkName()
                                : (!TextUtils.isEmpty(member
                                .getNickName()) ? member.getNickName()
                                : (!TextUtils
                                .isEmpty(member.getUserName()) ? member
                                .getUserName()
                                : "示例应用土豪金不存在")));
                sendingMessage.setTouserid(member.getUserId());
                sendingMessage.setFrouserid(spUtil.getUserIdentifier());
                sendingMessage.setNickname(spUtil.getNickName());
                sendingMessage
                        .setMsgId(spUtil.getUserId());
                sendingMessage
                        .setHeadImg(spUtil
                                .getHeadImageUrl());
                sendingMessage.setType(1);
                sendingMessage.setMsgType("2");
                sendingMessage.setReaded(true);
                // Local messages show the files saved on this device, not the uploaded copies.
                sendingMessage.setImage("file://" + thumbImagePath);
                sendingMessage.setRealImage("file://" + originalImagePath);
                sendingMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                sendingMessage.setMsgSendStatus(true);
                sendingMessage.setMsgSending(true);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date msgDate;
                try {
                    msgDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                    sendingMessage.setDate(msgDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //设置聊天界面上显示的时间，hh:mm:ss
                try {
                    sendingMessage.setShowTimeStr(TimeUtil
                            .formatTime(formatter.format(sendingMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                personalMessages.add(sendingMessage);
            }
            // 分享图片到好友
            shareTask = new SendMutilMsgPresenter(
                    this,
                    spUtil.getUserIdentifier(),
                    friendIds,
                    1,
                    getResources().getString(R.string.picture),
                    "http://" + imgPaths.get(1),
                    "http://" + imgPaths.get(0), "2", "", "", spUtil.getUserId(),
                    "Android", "api/message.php");
            shareTask.start();
            // The upload presenter is only dropped, not cancelled.
            if (uploadTask != null) {
                uploadTask = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "showUploadImgSuccess------" + e.toString());
            if (uploadTask != null) {
                uploadTask = null;
            }
        }
    }

    @Override
    public void onImageUploadFailed(String message) {
        // Closes the loading dialog and releases the presenter; no message is shown and nothing is
        // sent.
        loadingDialog.dismiss();
        if (uploadTask != null) {
            uploadTask = null;
        }
    }

}
