/*
 * Lets the user pick one or more groups from a list and shares the intent's "url" with them as an
 * image message, plus the intent's "content" as a separate text message when it is not empty. The
 * group list comes from the server through GroupListPresenter and is saved to the local database;
 * it is read from that database instead when there is no network or the fetch reports an error.
 * Selection is tracked three ways, which the send click checks in order: allSelected with
 * allGroups, partialSelect with tempGroups, then checkedGroups. A url with an http or https prefix
 * is sent as it is; any other value is treated as a local file, which is re-encoded into a full
 * JPEG and a thumbnail, uploaded, and sent from onImageUploaded. Batch replies are matched to the
 * pending messages by group id, stored through the shared messageDao, and passed to the weakly
 * held static listener.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.Presenter.Im.view.ForwardCallback;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 将链接、图片或文字分享到一个或多个群。
 */

public class ShareLinkToGroupAc3 extends Activity implements ShareCallback, ChatView, BatchSendCallback, ForwardCallback, SendMutilMsgView, SendMutilMsgVariantView {
    /**
     * Select-all row. Its container toggles select-all, and updateSelectAllButton redraws its
     * image and label.
     */
    private LinearLayout checkedLayout;
    private ImageView checkedImage;
    private TextView checkedText;
    /**
     * Tag for this screen's log lines.
     */
    private String logTag = "ShareLinkToGroupAc";
    private ListView groupListView;
    /**
     * Shows how many groups are checked. The item-click handlers read their starting count back
     * from this text, so the text also serves as state.
     */
    private TextView countText;
    private ImageView backButton;
    private LinearLayout sendLayout;
    /**
     * Source of the account, user id, user name, nickname and head image written into the outgoing
     * messages.
     */
    private SharePreferenceUtil prefUtils;
    /**
     * Recreated when a list loads and on each select-all click, after the checked flags have been
     * changed.
     */
    private ShareGroupAdapter groupAdapter;
    /**
     * Count used by the first item-click mode. It is read again from countText on every click
     * rather than carried over between clicks.
     */
    private int checkedCount = 0;
    /**
     * Every group clicked in the first item-click mode, added once and kept even if it is
     * unchecked later. The send click keeps only the entries whose isChecked is true. Each call to
     * setupListeners starts a new list.
     */
    private List<GroupInfo> checkedGroups = null;
    /**
     * Drives the look of the select-all button and the direction of the next select-all click:
     * true clears every check, false sets every check.
     */
    private boolean allChecked = false;
    /**
     * The groups currently shown. The same list object is cleared and refilled on each load, so it
     * mirrors the list the adapter was given.
     */
    private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();
    /**
     * When true, the send path targets every group in allGroups and does not read selectedGroups
     * or tempGroups.
     */
    protected boolean allSelected;
    /**
     * Set on the first item click after select-all has checked everything. Cleared again when the
     * count climbs back to the full list size.
     */
    protected boolean partialSelect = false;
    /**
     * Copy of allGroups taken on each select-all click, then shrunk or grown by clicks in the
     * second item-click mode. The send click turns its checked entries into selectedGroups.
     */
    private List<GroupInfo> tempGroups = new ArrayList<GroupInfo>();
    /**
     * Count used by the second item-click mode, capped the same way as checkedCount.
     */
    protected Integer selectedCount;
    /**
     * Absolute path of the full-size JPEG written for a local image. It becomes the message's real
     * image once the upload succeeds.
     */
    protected String imagePath;
    /**
     * Absolute path of the thumbnail JPEG. It is uploaded together with the source file and used
     * as the message's local image.
     */
    protected String thumbPath;
    /**
     * Released by onExtractUrlSuccess once the link batch has started, and also when that method
     * throws.
     */
    protected ExtractUrlPresenter shareSession;
    /**
     * Shown by the send click and dismissed by the result callbacks.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Set when a local image is uploaded, and dropped once onImageUploaded has run.
     */
    protected UploadOneImagePresenter uploadTask;
    /**
     * Directory for the re-encoded JPEGs. It ends with a slash, so a file name can be appended
     * directly.
     */
    private String picDir;
    /**
     * Value of the intent's "url" extra. Its prefix decides between sending a remote image
     * directly and uploading a local file.
     */
    private String url;
    /**
     * Targets when allSelected is false. The send click builds it from tempGroups or
     * checkedGroups, keeping only checked groups with a non-empty id.
     */
    protected ArrayList<GroupInfo> selectedGroups;
    /**
     * Group ids for the image or link batch, in the same order as sentMessages.
     */
    private ArrayList<String> textIds;
    /**
     * Text messages that onSuccess and onError update and store. They are kept apart from
     * sentMessages, so a text batch and an image batch can be pending at the same time.
     */
    private ArrayList<ChatMessage> textMessages;
    /**
     * Group ids for the text batch.
     */
    private ArrayList<String> sentIds;
    /**
     * Image or link messages that onMultiMsgSent and onSendMultiMsgFailed update and store.
     */
    private ArrayList<ChatMessage> sentMessages;
    /**
     * The message most recently built by a loop. After a loop over several groups it holds only
     * the last one, and onSendSuccess and onSendError update only that one.
     */
    private ChatMessage currentMessage;
    /**
     * Batch sender for image and link messages. It is cancelled and cleared when onMultiMsgSent or
     * onSendMultiMsgFailed finishes.
     */
    private SendMutilMsgPresenter shareTask;
    /**
     * Cancelled and cleared by onSendSuccess and onSendError.
     */
    private SendMsgPresenter msgSender;
    /**
     * Held weakly, so registering a listener does not keep it reachable; once it is collected,
     * notifications stop. Because the field is static, one registration serves every instance of
     * this screen.
     */
    private static WeakReference<MessageSentListener> listener;
    /**
     * Batch sender for the text message. It is cancelled and cleared when onSuccess or onError
     * finishes.
     */
    private SendMutilMsgVariantPresenter textShareTask;

    /**
     * Binds the views, then calls initData last, because initData writes to countText and the list
     * view, which must already be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_link_to_group);
        backButton = (ImageView) findViewById(R.id.share_to_group_back);
        sendLayout = (LinearLayout) findViewById(R.id.share_to_group_send);
        countText = (TextView) findViewById(R.id.share_to_group_count);
        groupListView = (ListView) findViewById(R.id.share_to_group_listview);
        prefUtils = YjbApplication.getInstance().getSpUtil();
        checkedLayout = (LinearLayout) findViewById(R.id.share_to_group_checked_lin);
        checkedImage = (ImageView) findViewById(R.id.share_to_group_checked_iv);
        checkedText = (TextView) findViewById(R.id.share_to_group_checked_tv);
        // Pauses image loading while the list scrolls and while it flings, so row images load once
        // the list settles.
        groupListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
        loadingDialog = new LoadingDialog2(this);
        // The back button closes the screen without sending anything.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    /**
     * With a network, the list comes from the server and arrives in showGroupList or
     * showError. Without one, it is read from the local database straight away.
     */
    private void initData() {
        try {
            // The count label starts at checkedCount, which is 0 on a new screen.
            countText.setText(checkedCount + "");
            // Read once here. The send click and the message builders use this field from then on.
            url = getIntent().getStringExtra("url");
            Logger.log(logTag, "mUrl=" + url);
            // "smallurl" is only logged here. sendImageToGroups reads it from the intent again as
            // the remote thumbnail.
            Logger.log(logTag, "smallurl=" + getIntent().getStringExtra("smallurl"));
            // 创建pic文件夹
            createPicDir();
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                // The presenter gets this screen, the user id, the account, a platform label and a
                // relative API path.
                GroupListPresenter groupListPresenter = new GroupListPresenter(this,
                        prefUtils.getUserId(), prefUtils.getAccount(), "Android", "api/group.php");
                groupListPresenter.fetch();
            } else {
                // 读本地数据库
                final List<GroupInfo> localGroups = new ArrayList<GroupInfo>();
                // The DAO is a shared static. It is created for the current account only if
                // nothing has created it earlier.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtils.getAccount());
                }
                new AsyncTask<Void, Void, List<GroupInfo>>() {

                    @Override
                    protected List<GroupInfo> doInBackground(Void... params) {
                        // 读取数据
                        try {
                            Logger.log(logTag, "读本地数据库---群信息");
                            // Only groups with a non-empty image field are kept; a group without
                            // one is left out of the list entirely.
                            for (GroupInfo groupInfo : YjbApplication.messageDao.getGroupList()) {
                                if (!TextUtils.isEmpty(groupInfo.getImage())) {
                                    List<String> urlList = new ArrayList<String>();
                                    // The image field holds a JSON array of URLs. Each blank entry
                                    // is replaced with a fixed default head-image URL, so every
                                    // slot keeps a URL: for example ["a", ""] becomes ["a",
                                    // default].
                                    JSONArray imgJsonArray = new JSONArray(groupInfo.getImage());
                                    for (int i = 0; i < imgJsonArray.length(); i++) {
                                        if (!TextUtils.isEmpty(imgJsonArray.getString(i)) && !imgJsonArray.getString(i).equals("")) {
                                            urlList.add(imgJsonArray.getString(i));
                                        } else {
                                            urlList.add("http://share.example/yjb_data/image/default_head_image.png");
                                        }
                                    }
                                    groupInfo.setImgurls(urlList);
                                    localGroups.add(groupInfo);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                            // On a parse error the task returns null. onPostExecute checks
                            // localGroups rather than result, so groups added before the error are
                            // still shown.
                            return null;
                        }
                        return localGroups;
                    }

                    @Override
                    protected void onPostExecute(List<GroupInfo> result) {
                        try {
                            // With no groups, no adapter is installed and setupListeners is not
                            // called from here.
                            if (localGroups != null && localGroups.size() > 0) {
                                groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc3.this, localGroups);
                                groupListView.setAdapter(groupAdapter);
                                // Listeners are installed before allGroups is refilled. They read
                                // allGroups only when clicked, so they see the new contents.
                                setupListeners();
                                if (!allGroups.isEmpty()) {
                                    // Cleared and refilled, so allGroups holds exactly the groups
                                    // the adapter was given.
                                    allGroups.clear();
                                }
                                allGroups.addAll(localGroups);
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }

                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Builds picDir under the app directory and creates it along with any missing parents. The
     * result of mkdirs is not checked, so a failure shows up only when a JPEG is written.
     */
    private void createPicDir() {
        picDir = FileUtils.getAppDir() + "/pic_video/";
        File dirFile = new File(picDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
    }

    /**
     * Installs the first item-click mode, the select-all toggle and the send click. It runs after
     * each list load, which resets checkedGroups but leaves the other selection fields as they
     * were.
     */
    protected void setupListeners() {
        try {
            checkedGroups = new ArrayList<GroupInfo>();
            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The starting count is read back from countText and capped at the list
                        // size: with 3 groups, the text "5" gives 3 and the text "2" gives 2.
                        checkedCount = Integer.valueOf(countText.getText().toString().trim()) > allGroups
                                .size() ? allGroups.size() : Integer.valueOf(countText
                                .getText().toString().trim());
                        Object object = groupListView.getItemAtPosition(position);
                        if (object instanceof GroupInfo) {
                            GroupInfo groupInfo = (GroupInfo) object;
                            // Only the clicked row's checkbox image changes; this mode does not
                            // rebuild the adapter.
                            ImageView checkBox = (ImageView) view
                                    .findViewById(R.id.group_build_checkbox_normal);
                            if (groupInfo.isChecked()) {
                                groupInfo.setChecked(false);
                                checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
                                // The count is decremented only when it is at least 1, so it
                                // cannot go below 0.
                                if (checkedCount > 1 || checkedCount == 1) {
                                    checkedCount--;
                                }
                            } else {
                                groupInfo.setChecked(true);
                                checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                checkedCount++;
                            }
                            countText.setText(checkedCount + "");
                            // Reaching the list size puts the button in its all state. For 3
                            // groups and a count of 3, allSelected and allChecked become true, and
                            // the send click then targets every group.
                            if (allGroups.size() == checkedCount) {
                                Logger.log(logTag, " select part 2 all select ");
                                allSelected = true;
                                allChecked = true;
                                updateSelectAllButton();
                            }
                            // Below the list size, both flags are cleared, so the send click falls
                            // through to its later branches.
                            if (allGroups.size() > checkedCount) {
                                Logger.log(logTag, " all select 2 select part  ");
                                allSelected = false;
                                allChecked = false;
                                updateSelectAllButton();
                            }
                            // Added on the first click only. A later uncheck leaves the group here
                            // with isChecked false, which the send click filters out.
                            if (!checkedGroups.contains(groupInfo)) {
                                checkedGroups.add(groupInfo);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            });
            // Toggles between all checked and none checked, and rebuilds the adapter each time
            // after changing every group's flag.
            checkedLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cleared before the copy, so repeated select-all clicks do not duplicate
                    // entries.
                    if (!tempGroups.isEmpty()) {
                        tempGroups.clear();
                    }
                    tempGroups.addAll(allGroups);
                    // All checked to none: the count text becomes "0" and allSelected becomes
                    // false. The second item-click mode, if it was installed, stays in place.
                    if (allChecked) {
                        allChecked = false;
                        for (GroupInfo groupInfo : allGroups) {
                            groupInfo.setChecked(false);
                        }
                        groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc3.this, allGroups);
                        groupListView.setAdapter(groupAdapter);
                        countText.setText("0");
                        allSelected = false;
                        updateSelectAllButton();
                    } else {
                        // Some or none to all: the count text becomes the list size, and the
                        // item-click listener is replaced by the second mode, which tracks
                        // tempGroups.
                        checkedImage.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;
                        updateSelectAllButton();
                        for (GroupInfo groupInfo : allGroups) {
                            groupInfo.setChecked(true);
                        }
                        groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc3.this, allGroups);
                        groupListView.setAdapter(groupAdapter);
                        countText.setText("" + allGroups.size());
                        allSelected = true;
                        // Second mode. It works like the first, but also keeps tempGroups in step
                        // with the checked rows and sets partialSelect, so the send click can use
                        // tempGroups.
                        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Object object = groupListView.getItemAtPosition(position);
                                if (object instanceof GroupInfo) {
                                    Logger.log(logTag, "XXXXXXX");
                                    GroupInfo groupInfo = (GroupInfo) object;
                                    // The first click after everything was selected leaves all
                                    // mode. The clicked group is removed from tempGroups here and
                                    // added back below if the click checks it.
                                    if (allSelected) {
                                        Logger.log(logTag, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        tempGroups.remove(groupInfo);
                                        updateSelectAllButton();
                                    }
                                    // Same cap as in the first mode: the text "4" with 3 groups
                                    // gives 3.
                                    selectedCount = Integer.valueOf(countText.getText()
                                            .toString().trim()) > allGroups.size() ? allGroups
                                            .size() : Integer.valueOf(countText
                                            .getText().toString().trim());
                                    if (!partialSelect) {
                                        partialSelect = true;
                                    }
                                    ImageView checkBox = (ImageView) view
                                            .findViewById(R.id.group_build_checkbox_normal);
                                    if (groupInfo.isChecked()) {
                                        groupInfo.setChecked(false);
                                        checkBox.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // The count cannot go below 0, as in the first mode.
                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        if (!allSelected) {
                                            tempGroups.remove(groupInfo);
                                        }
                                    } else {
                                        groupInfo.setChecked(true);
                                        checkBox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        selectedCount++;
                                        // The contains check keeps tempGroups free of duplicates
                                        // when a group is checked again.
                                        if (!allSelected && !tempGroups.contains(groupInfo)) {
                                            tempGroups.add(groupInfo);
                                        }
                                    }
                                    countText.setText(selectedCount + "");
                                    Logger.log(logTag,
                                            "XXXXXXXinfoTmp.size()"
                                                    + tempGroups.size());
                                    // Checking the last unchecked group returns to all mode. For 3
                                    // groups, the third check sets allSelected and allChecked and
                                    // clears partialSelect.
                                    if (allGroups.size() == selectedCount) {
                                        Logger.log(logTag, " select part 2 all select ");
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
            // Picks targets in this order: every group when allSelected; the checked entries of
            // tempGroups when partialSelect is set and tempGroups is not empty; otherwise the
            // checked entries of checkedGroups. If none applies, a toast asks for at least one
            // group. The three branches then send in the same way.
            sendLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // selectedGroups is not rebuilt in this branch. The send methods read
                    // allGroups because allSelected is true.
                    if (allSelected) {
                        getResources().getDisplayMetrics();
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(
                                    ShareLinkToGroupAc3.this);
                        }
                        // The dialog shows a please-wait message while the data is submitted.
                        loadingDialog.setMessage("数据提交中,请稍后...");
                        loadingDialog.show();
                        // Only these four exact prefixes count as remote. Any other value, such as
                        // a file path, takes the local branch.
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://") || url.startsWith("HTTPs://")) {
                            // The remote image batch starts before the text batch, and each uses
                            // its own presenter and lists.
                            sendImageToGroups();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextToGroups(getIntent().getStringExtra("content"));
                            }
                        } else {
                            // For a local file the text batch starts first, because the image can
                            // be sent only after its upload completes.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextToGroups(getIntent().getStringExtra("content"));
                            }
                            // 图片
                            Bitmap originalBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(
                                    new File(url), 480, 800);
                            Bitmap extractThumbnail;
                            extractThumbnail = ThumbnailUtils.extractThumbnail(
                                    originalBitmap, 320, 480);
                            Date date = new Date();
                            // The file name is the current time in milliseconds under picDir.
                            File pic = new File(picDir + date.getTime() + ".jpeg");
                            try {
                                // The full image is written at quality 100 and the thumbnail at
                                // 50. A write failure is only printed, which leaves imagePath or
                                // thumbPath at its previous value.
                                writeJpeg(originalBitmap, 100, pic);
                                Logger.log(logTag, "原图片地址--->"
                                        + pic.getAbsolutePath());
                                imagePath = pic.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Date date2 = new Date();
                            File smallPic = new File(picDir + date2.getTime() + ".jpeg");
                            try {
                                writeJpeg(extractThumbnail, 50, smallPic);
                                Logger.log(logTag, "缩略图地址--->"
                                        + smallPic.getAbsolutePath());
                                thumbPath = smallPic.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Both bitmaps are recycled only after both files are written, because
                            // the thumbnail was cut from the original.
                            if (originalBitmap != null) {
                                originalBitmap.recycle();
                            }
                            if (extractThumbnail != null) {
                                extractThumbnail.recycle();
                            }
                            // The upload list holds the source file path first and the thumbnail
                            // second. onImageUploaded logs index 0 as the original and index 1 as
                            // the thumbnail.
                            ArrayList<String> pList = new ArrayList<>();
                            pList.add(url);
                            pList.add(thumbPath);
                            uploadTask = new UploadOneImagePresenter(
                                    ShareLinkToGroupAc3.this, pList, prefUtils.getAccount(),
                                    "Android", "http://share.example/api/upload_image.php");
                            // On success, the image messages are built and sent in
                            // onImageUploaded. onImageUploadFailed only dismisses the dialog.
                            uploadTask.uploadOneImage();
                        }
                    } else if (partialSelect && tempGroups.size() > 0) {
                        ArrayList<String> groupIds = new ArrayList<String>();
                        Logger.log(logTag,
                                "全选转非全选状态下" + tempGroups.size());
                        selectedGroups = new ArrayList<GroupInfo>();
                        for (GroupInfo groupInfo : tempGroups) {
                            if (groupInfo.isChecked() && !TextUtils.isEmpty(groupInfo.getId())) {
                                groupIds.add(groupInfo.getId());
                                Logger.log(logTag,
                                        "全选转非全选状态下" + groupInfo.toString());
                                selectedGroups.add(groupInfo);
                            }
                        }
                        getResources().getDisplayMetrics();
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(
                                    ShareLinkToGroupAc3.this);
                        }
                        loadingDialog.setMessage("数据提交中,请稍后...");
                        loadingDialog.show();
                        // From here the steps match the all-selected branch, with selectedGroups
                        // as the targets.
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://") || url.startsWith("HTTPs://")) {
                            sendImageToGroups();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextToGroups(getIntent().getStringExtra("content"));
                            }
                        } else {
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextToGroups(getIntent().getStringExtra("content"));
                            }
                            // 图片
                            Bitmap originalBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(
                                    new File(url), 480, 800);
                            Bitmap extractThumbnail;
                            extractThumbnail = ThumbnailUtils.extractThumbnail(
                                    originalBitmap, 320, 480);
                            Date date = new Date();
                            File pic = new File(picDir + date.getTime() + ".png");
                            try {
                                writeJpeg(originalBitmap, 100, pic);
                                Logger.log(logTag, "原图片地址--->"
                                        + pic.getAbsolutePath());
                                imagePath = pic.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Date date2 = new Date();
                            File smallPic = new File(picDir + date2.getTime() + ".png");
                            try {
                                writeJpeg(extractThumbnail, 50, smallPic);
                                Logger.log(logTag, "缩略图地址--->"
                                        + smallPic.getAbsolutePath());
                                thumbPath = smallPic.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (originalBitmap != null) {
                                originalBitmap.recycle();
                            }
                            if (extractThumbnail != null) {
                                extractThumbnail.recycle();
                            }
                            ArrayList<String> pList = new ArrayList<>();
                            pList.add(url);
                            pList.add(thumbPath);
                            uploadTask = new UploadOneImagePresenter(
                                    ShareLinkToGroupAc3.this, pList, prefUtils.getAccount(),
                                    "Android", "http://share.example/api/upload_image.php");
                            uploadTask.uploadOneImage();
                        }
                    } else if (checkedGroups.size() > 0) {
                        selectedGroups = new ArrayList<GroupInfo>();
                        for (GroupInfo groupInfo : checkedGroups) {
                            if (groupInfo.isChecked() && !TextUtils.isEmpty(groupInfo.getId())) {
                                selectedGroups.add(groupInfo);
                            }
                        }
                        getResources().getDisplayMetrics();
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(
                                    ShareLinkToGroupAc3.this);
                        }
                        loadingDialog.setMessage("数据提交中,请稍后...");
                        loadingDialog.show();
                        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTP://") || url.startsWith("HTTPs://")) {
                            sendImageToGroups();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextToGroups(getIntent().getStringExtra("content"));
                            }
                        } else {
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextToGroups(getIntent().getStringExtra("content"));
                            }
                            // 图片
                            Bitmap originalBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(
                                    new File(url), 480, 800);
                            Bitmap extractThumbnail;
                            extractThumbnail = ThumbnailUtils.extractThumbnail(
                                    originalBitmap, 320, 480);
                            Date date = new Date();
                            File pic = new File(picDir + date.getTime() + ".jpeg");
                            try {
                                writeJpeg(originalBitmap, 100, pic);
                                Logger.log(logTag, "原图片地址--->"
                                        + pic.getAbsolutePath());
                                imagePath = pic.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Date date2 = new Date();
                            File smallPic = new File(picDir + date2.getTime() + ".png");
                            try {
                                writeJpeg(extractThumbnail, 50, smallPic);
                                Logger.log(logTag, "缩略图地址--->"
                                        + smallPic.getAbsolutePath());
                                thumbPath = smallPic.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (originalBitmap != null) {
                                originalBitmap.recycle();
                            }
                            if (extractThumbnail != null) {
                                extractThumbnail.recycle();
                            }
                            ArrayList<String> pList = new ArrayList<>();
                            pList.add(url);
                            pList.add(thumbPath);
                            uploadTask = new UploadOneImagePresenter(
                                    ShareLinkToGroupAc3.this, pList, prefUtils.getAccount(),
                                    "Android", "http://share.example/api/upload_image.php");
                            uploadTask.uploadOneImage();
                        }
                    } else {
                        // No branch applied, so nothing is sent and no dialog is shown.
                        Toast.makeText(getApplicationContext(), "请至少选择一个群!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Handles the server's list. On a background thread the image URLs are prepared and the full
     * list is saved to the database; the list is then shown on the main thread.
     */
    @Override
    public void showGroupList(final ArrayList<GroupInfo> groups) {
        try {
            // A null or empty list from the server leaves the screen as it is; the database is not
            // read.
            if (groups != null && groups.size() > 0) {
                final List<GroupInfo> localGroups = new ArrayList<GroupInfo>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtils.getAccount());
                }
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // 插入数据
                        try {
                            // Same image handling as in initData: groups without an image field
                            // are left out of the shown list, and blank URLs get the default
                            // image.
                            for (GroupInfo groupInfo : groups) {
                                if (!TextUtils.isEmpty(groupInfo.getImage())) {
                                    List<String> urlList = new ArrayList<String>();
                                    JSONArray imgJsonArray = new JSONArray(groupInfo.getImage());
                                    for (int i = 0; i < imgJsonArray.length(); i++) {
                                        if (!TextUtils.isEmpty(imgJsonArray.getString(i)) && !imgJsonArray.getString(i).equals("")) {
                                            urlList.add(imgJsonArray.getString(i));
                                        } else {
                                            urlList.add("http://share.example/yjb_data/image/default_head_image.png");
                                        }
                                    }
                                    groupInfo.setImgurls(urlList);
                                    localGroups.add(groupInfo);
                                }
                            }
                            // The whole server list is saved, including groups left out of
                            // localGroups. The list is shown only if the save returns true.
                            boolean insertOk = YjbApplication.messageDao.saveGroupList(groups);
                            return insertOk;
                        } catch (Exception e) {
                            // Any exception, whether in parsing or in saving, makes the task
                            // return false, and nothing is shown.
                            Logger.log(logTag, e.toString());
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        try {
                            if (result) {
                                if (localGroups != null && localGroups.size() > 0) {
                                    groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc3.this, localGroups);
                                    groupListView.setAdapter(groupAdapter);
                                    setupListeners();
                                    if (!allGroups.isEmpty()) {
                                        allGroups.clear();
                                    }
                                    allGroups.addAll(localGroups);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }

                    }
                }.execute();
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Falls back to the local database when the server fetch fails. errorMsg is not shown to the
     * user.
     */
    @Override
    public void showError(String errorMsg) {
        try {
            final List<GroupInfo> localGroups = new ArrayList<GroupInfo>();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), prefUtils.getAccount());
            }
            new AsyncTask<Void, Void, List<GroupInfo>>() {

                @Override
                protected List<GroupInfo> doInBackground(Void... params) {
                    try {
                        for (GroupInfo group : YjbApplication.messageDao.getGroupList()) {
                            if (!TextUtils.isEmpty(group.getImage())) {
                                List<String> urlList = new ArrayList<String>();
                                JSONArray imgJsonArray = new JSONArray(group.getImage());
                                for (int i = 0; i < imgJsonArray.length(); i++) {
                                    // Unlike the other two loaders, blank entries are skipped
                                    // rather than replaced, so a group can end up with fewer URLs
                                    // than its array had slots.
                                    if (!TextUtils.isEmpty(imgJsonArray.getString(i))) {
                                        urlList.add(imgJsonArray.getString(i));
                                    }
                                }
                                group.setImgurls(urlList);
                                localGroups.add(group);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                        // A null result makes onPostExecute show nothing, because here result is
                        // checked rather than localGroups.
                        return null;
                    }
                    return localGroups;
                }

                @Override
                protected void onPostExecute(List<GroupInfo> result) {
                    try {
                        if (result != null && result.size() > 0) {
                            groupAdapter = new ShareGroupAdapter(ShareLinkToGroupAc3.this, result);
                            groupListView.setAdapter(groupAdapter);
                            setupListeners();
                            if (!allGroups.isEmpty()) {
                                allGroups.clear();
                            }
                            allGroups.addAll(result);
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

    /**
     * Builds one link message for each group in selectedGroups from the extracted title, content
     * and image, then sends them all in a single batch.
     */
    @Override
    public void onExtractUrlSuccess(String shareUrlJson) {
        try {
            Logger.log(logTag, "title=" + JsonHelper.getValue(shareUrlJson, "title"));
            Logger.log(logTag, "content=" + JsonHelper.getValue(shareUrlJson, "content"));
            Logger.log(logTag, "image=" + JsonHelper.getValue(shareUrlJson, "image"));
            final String title = JsonHelper.getValue(shareUrlJson, "title");
            final String content = !TextUtils.isEmpty(JsonHelper.getValue(shareUrlJson, "content")) ? JsonHelper.getValue(shareUrlJson, "content") : "[示例分享]";
            final String image = !TextUtils.isEmpty(JsonHelper.getValue(shareUrlJson, "image")) ? JsonHelper.getValue(shareUrlJson, "image") : "assets://logo_icon";
            textIds = new ArrayList<String>();
            sentMessages = new ArrayList<ChatMessage>();
            // Only selectedGroups is read here, whatever allSelected holds.
            for (GroupInfo g : selectedGroups) {
                textIds.add(g.getId());
                currentMessage = new ChatMessage();
                currentMessage.setSendShareMsg(true);
                currentMessage.setMessage(content);
                currentMessage.setNickname(prefUtils.getUserName());
                currentMessage.setUserId(prefUtils.getAccount());
                currentMessage.setFrom(prefUtils.getAccount());
                // 显示群名
                currentMessage.setTo(g.getTitle());
                currentMessage.setTouserid(g.getId());
                currentMessage.setFrouserid(prefUtils.getUserId());
                currentMessage.setNickname(prefUtils.getNickname());
                // The message id is set to the account. The server id goes into msgIdAlt when the
                // batch reply arrives.
                currentMessage.setMsgId(prefUtils.getAccount());
                currentMessage.setUrlTitle(title);
                currentMessage.setUrlBlog(url);
                currentMessage.setImage(image);
                currentMessage.setHeadImg(prefUtils.getHeadImg());
                // Type 2 is used for every group message built in this class. The message type is
                // "7" for links, "2" for images and "1" for text.
                currentMessage.setType(2);
                currentMessage.setMsgType("7");
                currentMessage.setReaded(true);
                // A temporary id taken from the current time. onMultiMsgSent replaces it with the
                // server's message_id.
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                // Formatting and then parsing drops the milliseconds: a time of 10:00:00.789
                // becomes 10:00:00.000, the same whole-second precision as the server's
                // create_time.
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date sendDate = format1.parse(format1.format(System.currentTimeMillis()));
                    currentMessage.setDate(sendDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    // TimeUtil turns the full timestamp into the short display string. If it
                    // fails, the display string stays unset but the message is still added.
                    String shortShowTimeStr = TimeUtil.formatShowTime(format1.format(currentMessage.getDate()));
                    currentMessage.setShowTimeStr(shortShowTimeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(logTag, "share  group msg ....");
                sentMessages.add(currentMessage);
            }
            // One request carries every group id, with the user id, type 2, the content, the
            // image, an empty field, message type "7", the title and the url.
            shareTask = new SendMutilMsgPresenter(ShareLinkToGroupAc3.this, prefUtils.getUserId(), textIds, 2,
                    content, image, "", "7", title, url, prefUtils.getAccount(), "Android",
                    "api/message.php");
            shareTask.start();
            // The extraction presenter is released once the batch has started, and also in the
            // catch below.
            if (shareSession != null) {
                shareSession.cancel();
                shareSession = null;
            }
        } catch (Exception e) {
            if (shareSession != null) {
                shareSession.cancel();
                shareSession = null;
            }
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Extraction errors are ignored: no message is shown and no batch is sent.
     */
    @Override
    public void onExtractUrlError(String errorMsg) {

    }

    /**
     * Applies a single-send reply to currentMessage, the last message built. It takes the server
     * id and send time, marks the message sent, and stores it.
     */
    @Override
    public void onSendSuccess(String msgResult) {
        try {
            // The reply's "data" object supplies message_id, which is stored as msgIdAlt.
            currentMessage.setMsgIdAlt(String.valueOf(JsonHelper.getValue(JsonHelper.getValue(msgResult, "data"), "message_id")));
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // create_time is in seconds, so multiplying by 1000 gives milliseconds (90 becomes
            // 90000). The result is formatted and parsed back into a Date.
            Date sendDate = format.parse(format
                    .format(Long
                            .parseLong(JsonHelper.getValue(JsonHelper.getValue(msgResult, "data"), "create_time")) * 1000));
            String shortShowTimeStr = null;
            Logger.log(logTag, "send time------>"
                    + TimeUtil.formatShowTime(format
                    .format(sendDate)));
            currentMessage.setDate(sendDate);
            try {
                shortShowTimeStr = TimeUtil.formatShowTime(format
                        .format(sendDate));
                currentMessage.setShowTimeStr(shortShowTimeStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentMessage.setMsgSendStatus(true);
            currentMessage.setMsgSending(false);
            // GroupMsgUtils receives the group id and the server message id.
            GroupMsgUtils.sendGroupMessage(currentMessage.getTouserid(),
                    currentMessage.getMsgIdAlt());
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                        YjbApplication.getInstance(), prefUtils.getAccount());
            }
            // The recent-message entry is updated only when saving the message returns true.
            if (YjbApplication.messageDao.saveMessage(prefUtils.getAccount(),
                    currentMessage)) {
                YjbApplication.messageDao.updateRecentMessage(prefUtils.getAccount(),
                        currentMessage);
            }
            // Sets the application-wide shareType flag, as the other result handlers here also do.
            YjbApplication.getInstance()
                    .shareType = true;
            Toast.makeText(getApplicationContext(), "发送成功",
                    Toast.LENGTH_LONG).show();
            Logger.log(logTag, "分享成功1");
            // The single sender is released after success, and also in the catch below.
            if (msgSender != null) {
                msgSender.cancel();
                msgSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------"
                    + e.toString());
            if (msgSender != null) {
                msgSender.cancel();
                msgSender = null;
            }
        }
    }

    /**
     * Only the exact string "sendError" marks currentMessage as failed and stores it with a
     * failure toast. Any other error just releases the sender.
     */
    @Override
    public void onSendError(String errorMsg) {
        try {
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("sendError")) {
                currentMessage.setMsgSendStatus(false);
                currentMessage.setMsgSending(false);
                // msgId is set to the account again before storing, as in the batch failure
                // handlers.
                currentMessage.setMsgId(prefUtils.getAccount());
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                            YjbApplication.getInstance(), prefUtils.getAccount());
                }
                if (YjbApplication.messageDao.saveMessage(prefUtils.getAccount(),
                        currentMessage)) {
                    YjbApplication.messageDao.updateRecentMessage(prefUtils.getAccount(),
                            currentMessage);
                }
                YjbApplication.getInstance()
                        .shareType = true;
                Toast.makeText(getApplicationContext(), "发送失败",
                        Toast.LENGTH_LONG).show();
                Logger.log(logTag, "消息发送失败显示.........");
            }
            if (msgSender != null) {
                msgSender.cancel();
                msgSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------"
                    + e.toString());
            if (msgSender != null) {
                msgSender.cancel();
                msgSender = null;
            }
        }
    }

    /**
     * Receives each message that a batch handler confirms, after its server id and time have been
     * applied.
     */
    public interface MessageSentListener {

        public void onMessageSent(ChatMessage msg);
    }

    /**
     * Replaces any earlier listener. The reference is weak, so the caller must keep the listener
     * reachable to keep receiving calls.
     */
    public static void setListener(MessageSentListener messageListener) {
        listener = new WeakReference<MessageSentListener>(messageListener);
    }

    /**
     * Handles the image or link batch reply. Its "data" is an array of objects carrying
     * message_id, recv_id and create_time.
     */
    @Override
    public void onMultiMsgSent(String shareMsgResult) {
        try {
            JSONArray idsJsonArray = new JSONArray(JsonHelper.getValue(shareMsgResult, "data"));
            List<LabelledValue> ids = new ArrayList<LabelledValue>();
            // Each entry becomes a LabelledValue: name is message_id, value is recv_id, and extra
            // is create_time.
            for (int i = 0; i < idsJsonArray.length(); i++) {
                LabelledValue idValue = new LabelledValue();
                // An element that is not a JSON object makes this cast throw. The catch then skips
                // the matching, the toast and finish, but the finally block still runs.
                JSONObject ids1 = (JSONObject) idsJsonArray.get(i);
                idValue.name = JsonHelper.getValue(ids1.toString(), "message_id");
                idValue.value = JsonHelper.getValue(ids1.toString(), "recv_id");
                idValue.extra = JsonHelper.getValue(ids1.toString(), "create_time");
                ids.add(idValue);
            }
            // Each pending message is paired with the first entry whose recv_id equals its group
            // id. A message with no matching entry is not updated, not stored and not passed to
            // the listener.
            for (ChatMessage chatMsg : sentMessages) {
                for (LabelledValue value : ids) {
                    if (chatMsg.getTouserid().equals(value.value)) {
                        chatMsg.setMsgIdAlt(value.name);
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        // Seconds to milliseconds, as in onSendSuccess: 90 becomes 90000.
                        Date sendDate = format
                                .parse(format.format(Long.parseLong(value.extra) * 1000));
                        String shortShowTimeStr = null;
                        Logger.log(logTag, "send time------>"
                                + TimeUtil.formatShowTime(format
                                .format(sendDate)));
                        chatMsg.setDate(sendDate);
                        try {
                            shortShowTimeStr = TimeUtil.formatShowTime(format
                                    .format(sendDate));
                            chatMsg.setShowTimeStr(shortShowTimeStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        chatMsg.setMsgSendStatus(true);
                        chatMsg.setMsgSending(false);
                        GroupMsgUtils.sendGroupMessage(chatMsg.getTouserid(),
                                chatMsg.getMsgIdAlt());
                        // The listener is called only when one is registered and has not been
                        // collected.
                        if (listener != null && listener.get() != null) {
                            listener.get().onMessageSent(chatMsg);
                        }
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                                    YjbApplication.getInstance(), prefUtils.getAccount());
                        }
                        if (YjbApplication.messageDao.saveMessage(prefUtils.getAccount(),
                                chatMsg)) {
                            YjbApplication.messageDao.updateRecentMessage(prefUtils.getAccount(),
                                    chatMsg);
                        }
                        // Stops at the first match, so a message is stored only once even if a
                        // recv_id repeats.
                        break;
                    }
                }
            }
            YjbApplication.getInstance()
                    .shareType = true;
            Toast.makeText(getApplicationContext(), "发送成功",
                    Toast.LENGTH_LONG).show();
            Logger.log(logTag, "分享成功2");
            // The screen closes after the reply is handled. The finally block below dismisses the
            // dialog and releases shareTask whether or not parsing threw.
            finish();
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------"
                    + e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        }
    }

    /**
     * With "sendError", every pending image or link message is stored as failed. Otherwise the
     * "message" field of errorMsg, read as JSON, is shown. The screen stays open in both cases.
     */
    @Override
    public void onSendMultiMsgFailed(String errorMsg) {
        try {
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("sendError")) {
                for (ChatMessage chatMsg : sentMessages) {
                    chatMsg.setMsgSendStatus(false);
                    chatMsg.setMsgSending(false);
                    // msgId is reset to the account before storing.
                    chatMsg.setMsgId(prefUtils.getAccount());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                                YjbApplication.getInstance(), prefUtils.getAccount());
                    }
                    if (YjbApplication.messageDao.saveMessage(prefUtils.getAccount(),
                            chatMsg)) {
                        YjbApplication.messageDao.updateRecentMessage(prefUtils.getAccount(),
                                chatMsg);
                    }
                }
                YjbApplication.getInstance()
                        .shareType = true;
                Toast.makeText(getApplicationContext(), "发送失败",
                        Toast.LENGTH_LONG).show();
                Logger.log(logTag, "消息发送失败显示.........");
            } else {
                // errorMsg is treated as a JSON string here, and its "message" value becomes the
                // toast text.
                Toast.makeText(getApplicationContext(),
                        JsonHelper.getValue(errorMsg, "message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------"
                    + e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (shareTask != null) {
                shareTask.cancel();
                shareTask = null;
            }
        }
    }

    @Override
    public void onImageUploaded(ArrayList<String> msgResultList) {
        try {
            Logger.log(logTag, "原始图片地址path------->" + msgResultList.get(0));
            Logger.log(logTag, "缩略图图片地址path------->" + msgResultList.get(1));
            // The dialog is dismissed before the batch starts, so no dialog is shown while the
            // batch runs.
            loadingDialog.dismiss();
            textIds = new ArrayList<String>();
            sentMessages = new ArrayList<ChatMessage>();
            // This local list hides the field of the same name; the field itself is not changed.
            ArrayList<GroupInfo> checkedGroups = new ArrayList<GroupInfo>();
            // Targets follow the same rule as in sendImageToGroups: every group when allSelected,
            // otherwise selectedGroups. An empty target list shows a toast and returns without
            // sending.
            if (allSelected) {
                checkedGroups.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "请至少选中一个群", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            } else {
                checkedGroups.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "请至少选中一个群", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
            }
            for (GroupInfo g : checkedGroups) {
                textIds.add(g.getId());
                currentMessage = new ChatMessage();
                currentMessage.setPicMsgSend(true);
                currentMessage.setMessage("[图片]");
                currentMessage.setNickname(prefUtils.getUserName());
                currentMessage.setUserId(prefUtils.getAccount());
                currentMessage.setFrom(prefUtils.getAccount());
                // 显示群名
                currentMessage.setTo(g.getTitle());
                currentMessage.setTouserid(g.getId());
                currentMessage.setFrouserid(prefUtils.getUserId());
                currentMessage.setNickname(prefUtils.getNickname());
                currentMessage.setMsgId(prefUtils.getAccount());
                currentMessage.setHeadImg(prefUtils.getHeadImg());
                currentMessage.setType(2);
                currentMessage.setMsgType("2");
                currentMessage.setReaded(true);
                // The stored copy of each message points at the files written in picDir, so it can
                // be displayed without downloading.
                currentMessage.setImage("file://" + thumbPath);
                currentMessage.setRealImage("file://" + imagePath);
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat format1 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    Date sendDate = format1.parse(format1.format(System.currentTimeMillis()));
                    currentMessage.setDate(sendDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    String shortShowTimeStr = TimeUtil.formatShowTime(format1
                            .format(currentMessage.getDate()));
                    currentMessage.setShowTimeStr(shortShowTimeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sentMessages.add(currentMessage);
            }
            shareTask = new SendMutilMsgPresenter(this, prefUtils.getUserId(),
                    textIds, 2, "[图片]", "http://" + msgResultList.get(1), "http://" + msgResultList.get(0), "2", "",
                    "", prefUtils.getAccount(), "Android",
                    "api/message.php");
            shareTask.start();
            // The upload presenter is dropped here and in the catch; it is not cancelled.
            if (uploadTask != null) {
                uploadTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,
                    "showUploadImgSuccess------" + e.toString());
            if (uploadTask != null) {
                uploadTask = null;
            }
        }
    }


    /**
     * Builds and sends image messages for a remote url without uploading anything. The intent's
     * "smallurl" is the thumbnail and url is the full image.
     */
    private void sendImageToGroups() {
        try {
            textIds = new ArrayList<String>();
            sentMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> checkedGroups = new ArrayList<GroupInfo>();
            // Every group when allSelected, otherwise selectedGroups. An empty target list shows a
            // short toast and returns before any message is built.
            if (allSelected) {
                checkedGroups.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "请至少选中一个群", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            } else {
                checkedGroups.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "请至少选中一个群", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            for (GroupInfo g : checkedGroups) {
                textIds.add(g.getId());
                currentMessage = new ChatMessage();
                currentMessage.setPicMsgSend(true);
                currentMessage.setMessage("[图片]");
                currentMessage.setNickname(prefUtils.getUserName());
                currentMessage.setUserId(prefUtils.getAccount());
                currentMessage.setFrom(prefUtils.getAccount());
                // 显示群名
                currentMessage.setTo(g.getTitle());
                currentMessage.setTouserid(g.getId());
                currentMessage.setFrouserid(prefUtils.getUserId());
                currentMessage.setNickname(prefUtils.getNickname());
                currentMessage.setMsgId(prefUtils.getAccount());
                currentMessage.setHeadImg(prefUtils.getHeadImg());
                currentMessage.setType(2);
                currentMessage.setMsgType("2");
                currentMessage.setReaded(true);
                currentMessage.setImage(getIntent().getStringExtra("smallurl"));
                currentMessage.setRealImage(url);
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat format1 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    Date sendDate = format1.parse(format1.format(System.currentTimeMillis()));
                    currentMessage.setDate(sendDate);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    String shortShowTimeStr = TimeUtil.formatShowTime(format1
                            .format(currentMessage.getDate()));
                    currentMessage.setShowTimeStr(shortShowTimeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sentMessages.add(currentMessage);
            }
            // The arguments match the batch in onImageUploaded, with the remote thumbnail and
            // original URLs in place of the uploaded paths.
            shareTask = new SendMutilMsgPresenter(this, prefUtils.getUserId(),
                    textIds, 2, "[图片]", getIntent().getStringExtra("smallurl"), url, "2", "",
                    "", prefUtils.getAccount(), "Android",
                    "api/message.php");
            shareTask.start();
        } catch (Exception e) {
            Logger.log(logTag,
                    e.toString());
        } finally {
            // The dialog is dismissed as soon as the batch has started, and also after an early
            // return or an exception.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * Sends the given text as a plain message to the same targets as the image. It uses its own
     * lists and presenter, so it can run alongside the image batch.
     */
    private void sendTextToGroups(String msgContent) {
        try {
            sentIds = new ArrayList<String>();
            textMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> checkedGroups = new ArrayList<GroupInfo>();
            // Same target rule as the image senders, but an empty target list returns without a
            // toast; the image senders show that toast.
            if (allSelected) {
                checkedGroups.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    return;
                }
            } else {
                checkedGroups.addAll(selectedGroups);
                if (selectedGroups.isEmpty()) {
                    return;
                }
            }
            for (GroupInfo groupInfo : checkedGroups) {
                sentIds.add(groupInfo.getId());
                ChatMessage msg = new ChatMessage();
                msg.setSending(true);
                msg.setMessage(msgContent);
                msg.setNickname(prefUtils.getUserName());
                msg.setUserId(prefUtils.getAccount());
                msg.setFrom(prefUtils.getAccount());
                msg.setTo(groupInfo.getTitle());
                msg.setTouserid(groupInfo.getId());
                msg.setFrouserid(prefUtils.getUserId());
                msg.setNickname(prefUtils.getNickname());
                msg.setMsgId(prefUtils.getAccount());
                msg.setHeadImg(prefUtils.getHeadImg());
                msg.setType(2);
                // Message type "1". The batch below also passes "1", with the image and title
                // fields empty.
                msg.setMsgType("1");
                msg.setReaded(true);
                // A temporary millisecond id, replaced by the server's message_id in onSuccess.
                msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                msg.setMsgSendStatus(true);
                msg.setMsgSending(true);
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    msg.setDate(format1.parse(format1.format(System.currentTimeMillis())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    String shortShowTimeStr = TimeUtil.formatShowTime(format1.format(msg.getDate()));
                    msg.setShowTimeStr(shortShowTimeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                textMessages.add(msg);
            }
            // One request carries every target group id together with the text.
            textShareTask = new SendMutilMsgVariantPresenter(ShareLinkToGroupAc3.this, prefUtils.getUserId(),
                    sentIds, 2,
                    msgContent, "", "", "1", "", "", prefUtils.getAccount(), "Android",
                    "api/message.php");
            textShareTask.start();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }

    }

    /**
     * Only dismisses the dialog. No toast is shown, no messages are built, and uploadTask stays
     * set. Any exception from dismiss is ignored.
     */
    @Override
    public void onImageUploadFailed(String uploadError) {
        try{
            loadingDialog.dismiss();
        }catch(Exception e){

        }
    }

    /**
     * Reads only allChecked: true shows the pressed image and a deselect-all label, false shows
     * the normal image and a select-all label. Callers set allChecked before calling it.
     */
    private void updateSelectAllButton() {
        if (allChecked) {
            checkedImage.setImageResource(R.drawable.group_build_checkbox_pressed);
            checkedText.setText("全不选");
        } else {
            checkedImage.setImageResource(R.drawable.group_build_checkbox_normal);
            checkedText.setText("全选");
        }
    }

    /**
     * Applies the same matching as onMultiMsgSent to the text messages. It shows no toast, and
     * the screen stays open.
     */
    @Override
    public void onSuccess(String shareMsgResult) {
        try {
            // The reply has the same array of message_id, recv_id and create_time entries as the
            // image batch reply.
            JSONArray idsJsonArray = new JSONArray(JsonHelper.getValue(shareMsgResult, "data"));
            List<LabelledValue> ids = new ArrayList<LabelledValue>();
            for (int i = 0; i < idsJsonArray.length(); i++) {
                LabelledValue idValue = new LabelledValue();
                JSONObject ids1 = (JSONObject) idsJsonArray.get(i);
                idValue.name = JsonHelper.getValue(ids1.toString(), "message_id");
                idValue.value = JsonHelper.getValue(ids1.toString(), "recv_id");
                idValue.extra = JsonHelper.getValue(ids1.toString(), "create_time");
                ids.add(idValue);
            }
            // A text message with no matching recv_id is not stored and is not passed to the
            // listener.
            for (ChatMessage chatMsg : textMessages) {
                for (LabelledValue value : ids) {
                    if (chatMsg.getTouserid().equals(value.value)) {
                        chatMsg.setMsgIdAlt(value.name);
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        Date sendDate = format
                                .parse(format.format(Long.parseLong(value.extra) * 1000));
                        String shortShowTimeStr = null;
                        Logger.log(logTag, "send time------>"
                                + TimeUtil.formatShowTime(format
                                .format(sendDate)));
                        chatMsg.setDate(sendDate);
                        try {
                            shortShowTimeStr = TimeUtil.formatShowTime(format
                                    .format(sendDate));
                            chatMsg.setShowTimeStr(shortShowTimeStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        chatMsg.setMsgSendStatus(true);
                        chatMsg.setMsgSending(false);
                        GroupMsgUtils.sendGroupMessage(chatMsg.getTouserid(),
                                chatMsg.getMsgIdAlt());
                        if (listener != null && listener.get() != null) {
                            listener.get().onMessageSent(chatMsg);
                        }
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                                    YjbApplication.getInstance(), prefUtils.getAccount());
                        }
                        if (YjbApplication.messageDao.saveMessage(prefUtils.getAccount(),
                                chatMsg)) {
                            YjbApplication.messageDao.updateRecentMessage(prefUtils.getAccount(),
                                    chatMsg);
                        }
                        break;
                    }
                }
            }
            YjbApplication.getInstance()
                    .shareType = true;
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------"
                    + e.toString());
        } finally {
            // The text sender is released in finally, whether or not parsing threw.
            if (textShareTask != null) {
                textShareTask.cancel();
                textShareTask = null;
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        try {
            // With "sendError", every pending text message is stored as failed. Other errors are
            // dropped without a toast.
            if (!TextUtils.isEmpty(errorMsg) && errorMsg.equals("sendError")) {
                for (ChatMessage chatMsg : textMessages) {
                    chatMsg.setMsgSendStatus(false);
                    chatMsg.setMsgSending(false);
                    chatMsg.setMsgId(prefUtils.getAccount());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(
                                YjbApplication.getInstance(), prefUtils.getAccount());
                    }
                    if (YjbApplication.messageDao.saveMessage(prefUtils.getAccount(),
                            chatMsg)) {
                        YjbApplication.messageDao.updateRecentMessage(prefUtils.getAccount(),
                                chatMsg);
                    }
                }
                YjbApplication.getInstance()
                        .shareType = true;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------"
                    + e.toString());
        } finally {
            if (textShareTask != null) {
                textShareTask.cancel();
                textShareTask = null;
            }
        }
    }

    /** Writes the bitmap to the file as a JPEG; the stream is closed even when compress throws. */
    private static void writeJpeg(Bitmap bitmap, int quality, File file) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            // Quality follows the 0 to 100 scale of Bitmap.compress. The send click passes 100 for
            // the full image and 50 for the thumbnail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }
}
