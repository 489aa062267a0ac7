/*
 * Lets the user pick chat groups and share an audio item to them, with an optional text sent
 * alongside. Groups come from the server through GroupListPresenter (answered by showGroupList or
 * showError) or, when offline, from the local message database, and each load replaces allGroups
 * and re-wires the list, select-all and send listeners. The send handler picks targets from one of
 * three selection modes, then either reuses the source message's audio address or uploads the
 * local file first. Both paths build one ChatMessage per group and start a batch presenter, whose
 * replies (onMultiMsgSent / onSendMultiMsgFailed for audio, onSuccess / onError for text) stamp
 * server ids and times and store the messages. The finishAfterText flag and the messageSender
 * field make the screen close only after both batches have answered.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.log.Logger;
import com.tools.TimeUtil;
import com.syvevel.adapter.ShareGroupAdapter;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.view.ChatView;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.Im.GroupListPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.task.video.VideoCompressTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself as the view or callback to every presenter it creates, so the
 * interface methods below are where server replies land, always after the matching start, fetch or
 * upload call made here.
 */
public class ShareAudio2GroupAc extends Activity implements ShareCallback, ChatView, BatchSendCallback, UploadView, SendMutilMsgView, SendMutilMsgVariantView {
    private String TAG = "ShareAudio2GroupAc";
    private ImageView backView;
    private LinearLayout sendButton;
    private TextView countText;
    private ListView groupListView;
    private SharePreferenceUtil spUtil;
    private ShareGroupAdapter groupAdapter;
    private LoadingDialog2 progressDialog;
    private VideoCompressTask uploadTask;
    /**
     * Read from the intent extras "filename" and "filesize"; fileName forms the displayed content
     * of each audio message, and fileSize is copied into every message and into the batch request.
     */
    private String fileName, fileSize;
    /**
     * Count used by the plain item listener; it is re-read from countText on every click, so
     * countText is the real source and this field only carries the value within one click.
     */
    private int checkedCount = 0;
    /**
     * Created afresh in setupListeners; it gains each group on its first click and never loses it,
     * so the send handler must filter it by isChecked.
     */
    private List<GroupInfo> selectedList = null;
    /**
     * The groups currently shown, replaced as a whole on each load; select-all, the counters and
     * the all-selected send path all read it.
     */
    private List<GroupInfo> allGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is visible, which covers the upload and
        // the batch sends started from here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.share_link_to_group);
        backView = (ImageView) findViewById(R.id.share_to_group_back);
        sendButton = (LinearLayout) findViewById(R.id.share_to_group_send);
        countText = (TextView) findViewById(R.id.share_to_group_count);
        groupListView = (ListView) findViewById(R.id.share_to_group_listview);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // These select-all views must be found before initData, because setupListeners, run after
        // a load, attaches the select-all click handler to checkAllLayout.
        checkAllLayout = (LinearLayout) findViewById(R.id.share_to_group_checked_lin);
        checkAllIcon = (ImageView) findViewById(R.id.share_to_group_checked_iv);
        checkAllText = (TextView) findViewById(R.id.share_to_group_checked_tv);

        // With both flags true, image loading pauses while the list scrolls and while it flings,
        // and resumes when it stops.
        groupListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        progressDialog = new LoadingDialog2(this);
        // The dialog cannot be cancelled by the user; only the key listener, the send callbacks
        // and onDestroy close it.
        progressDialog.setCancelable(false);
        // On back the key listener dismisses the dialog and sets progressDialog to null, which is
        // why the send handler recreates the dialog when it finds null.
        progressDialog.setOnKeyListener(dialogKeyListener);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    /**
     * Reads the file name, local path, size and optional source message from the intent. Groups
     * then load from the server when online, answered by showGroupList or showError;
     * otherwise they load from the local database in the background.
     */
    private void initData() {
        try {
            // countText starts at "0"; the item listeners parse this text back into a number, so
            // it must always hold plain digits.
            countText.setText(checkedCount + "");
            fileName = getIntent().getStringExtra("filename");
            Logger.log(TAG, "mFileName=" + fileName);
            fileUrl = getIntent().getStringExtra("url");
            Logger.log(TAG, "mFilePath=" + fileUrl);
            fileSize = getIntent().getStringExtra("filesize");
            Logger.log(TAG, "mFileSize=" + fileSize);
            // When this source message has a non-empty audioAddr, sending forwards that address
            // and skips the upload of fileUrl.
            sharedMessage = getIntent().getParcelableExtra("msg");
            // 创建文件夹
            createPicDir();
            // 加载群信息
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                GroupListPresenter presenter = new GroupListPresenter(this, spUtil.getToken(),
                        spUtil.getUserId(), "Android", "api/group.php");
                presenter.fetch();
            } else {
                // Declared final so the background task can fill it; onPostExecute reads this
                // captured list rather than the value doInBackground returns, so groups added
                // before an exception are still shown.
                final List<GroupInfo> groups = new ArrayList<GroupInfo>();
                // The DAO is kept in a static field of the application and created lazily for the
                // current user id; every method here that reads or writes messages repeats this
                // null check first.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            spUtil.getUserId());
                }
                new AsyncTask<Void, Void, List<GroupInfo>>() {
                    @Override
                    protected List<GroupInfo> doInBackground(Void... params) {
                        try {
                            Logger.log(TAG, "读本地数据库---群信息");
                            List<GroupInfo> result = YjbApplication.messageDao.getGroupList();
                            // Only groups with a non-empty image JSON array are kept. Each entry
                            // becomes one image URL, with empty entries replaced by a default head
                            // image address; for example '["a",""]' yields the list [a, default].
                            for (GroupInfo group : result) {
                                if (!TextUtils.isEmpty(group.getImage())) {
                                    List<String> imgurls = new ArrayList<String>();
                                    JSONArray jsImgs = new JSONArray(group.getImage());
                                    for (int i = 0; i < jsImgs.length(); i++) {
                                        if (TextUtils.isEmpty(jsImgs.getString(i))
                                                || jsImgs.getString(i).equals("")) {
                                            imgurls.add("http://files.example/data/image/default_head_image.png");
                                        } else {
                                            imgurls.add(jsImgs.getString(i));
                                        }
                                    }
                                    group.setImgurls(imgurls);
                                    groups.add(group);
                                }
                            }

                            return groups;

                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                            // Returning null does not stop the list being shown, because
                            // onPostExecute tests the captured groups list.
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(List<GroupInfo> result) {
                        try {
                            // With no usable groups nothing is shown and setupListeners is not
                            // called, so the send button gets no click handler and tapping it does
                            // nothing.
                            if (groups != null && groups.size() > 0) {
                                groupAdapter = new ShareGroupAdapter(ShareAudio2GroupAc.this, groups);
                                groupListView.setAdapter(groupAdapter);
                                // setupListeners must run after the adapter is set; it also resets
                                // selectedList, so any earlier selection from a previous load is
                                // dropped.
                                setupListeners();
                                // 全选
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
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Builds the pic_video folder path under the app directory and creates it with any missing
     * parents; the result of mkdirs is not checked.
     */
    private void createPicDir() {
        picVideoDir = FileUtils.getAppDir() + "/pic_video/";
        File destDir = new File(picVideoDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }

    /**
     * Called after every successful load. It installs the plain item listener, a select-all
     * handler that may swap in a second item listener tracking selectedGroupsSnapshot, and the
     * send handler that reads whichever mode those listeners left behind. Exceptions while wiring
     * are printed and logged, not thrown.
     */
    protected void setupListeners() {
        try {
            selectedList = new ArrayList<>();
            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The count is re-read from countText and capped at the number of groups;
                        // for example text "7" with 5 groups gives 5. A non-numeric text throws
                        // and the click is ignored by the catch.
                        checkedCount = Integer.valueOf(countText.getText().toString().trim()) > allGroups.size() ? allGroups.size() : Integer.valueOf(countText.getText().toString().trim());
                        Object mInfo = groupListView.getItemAtPosition(position);
                        if (mInfo instanceof GroupInfo) {
                            final GroupInfo info = (GroupInfo) mInfo;
                            // The row's checkbox image is flipped directly, so the row changes at
                            // once without refreshing the adapter; the GroupInfo checked flag is
                            // what the send handler reads.
                            ImageView checkBoxView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                            if (info.isChecked()) {
                                info.setChecked(false);
                                checkBoxView.setImageResource(R.drawable.group_build_checkbox_normal);
                                // Decrements only from 1 or more, so the count never drops below
                                // zero.
                                if (checkedCount > 1 || checkedCount == 1) {
                                    checkedCount--;
                                }
                            } else {
                                info.setChecked(true);
                                checkBoxView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                checkedCount++;
                            }
                            countText.setText(checkedCount + "");
                            // The select-all state follows the count: with 3 groups, going from 2
                            // to 3 checked turns on both allSelected and allChecked, which makes
                            // the send handler target allGroups.
                            if (allGroups.size() == checkedCount) {
                                Logger.log(TAG, " select part 2 all select ");
                                allSelected = true;
                                allChecked = true;
                                updateCheckAllState();
                            }
                            // Any count below the total leaves all mode, so the send handler falls
                            // through to the selectedList branch.
                            if (allGroups.size() > checkedCount) {
                                Logger.log(TAG, " all select 2 select part  ");
                                allSelected = false;
                                allChecked = false;
                                updateCheckAllState();
                            }
                            // A group joins selectedList on its first click and stays even when
                            // unchecked later; contains prevents duplicates.
                            if (!selectedList.contains(info)) {
                                selectedList.add(info);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    }

                }
            });

            // 全选
            checkAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The snapshot is refilled with every group on each tap, whether the tap
                    // checks or clears all of them.
                    if (!selectedGroupsSnapshot.isEmpty()) {
                        selectedGroupsSnapshot.clear();
                    }
                    selectedGroupsSnapshot.addAll(allGroups);
                    // Tapping while all are checked clears every flag and sets a new adapter so
                    // each row redraws unchecked; the item listener installed last is kept as it
                    // is.
                    if (allChecked) {
                        allChecked = false;
                        for (GroupInfo info : allGroups) {
                            info.setChecked(false);
                        }
                        // A new adapter is needed because only the clicked rows were flipped by
                        // hand; rebuilding redraws all rows from the checked flags.
                        groupAdapter = new ShareGroupAdapter(ShareAudio2GroupAc.this, allGroups);
                        groupListView.setAdapter(groupAdapter);
                        countText.setText("0");
                        allSelected = false;
                        updateCheckAllState();
                    } else {
                        checkAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        // allChecked is set before updateCheckAllState, which reads it to choose
                        // the pressed icon and the clear-all label.
                        allChecked = true;
                        updateCheckAllState();
                        for (GroupInfo info : allGroups) {
                            info.setChecked(true);
                        }
                        groupAdapter = new ShareGroupAdapter(ShareAudio2GroupAc.this, allGroups);
                        groupListView.setAdapter(groupAdapter);
                        countText.setText(allGroups.size() + "");
                        allSelected = true;
                        // From here on item clicks go to this listener instead of the plain one,
                        // so selectedList stops changing and later selections are tracked in
                        // selectedGroupsSnapshot and hasPartialSelection.
                        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object mInfo = groupListView.getItemAtPosition(position);
                                if (mInfo instanceof GroupInfo) {
                                    Logger.log(TAG, "XXXXXXX");
                                    final GroupInfo info = (GroupInfo) mInfo;
                                    // The first click after select-all leaves all mode and removes
                                    // the clicked group from the snapshot, since that click always
                                    // unchecks it.
                                    if (allSelected) {
                                        Logger.log(TAG, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        selectedGroupsSnapshot.remove(info);
                                        updateCheckAllState();
                                    }

                                    // Same capped re-read of countText as the plain listener, kept
                                    // in the boxed selectedCount field.
                                    selectedCount = Integer.valueOf(countText.getText().toString().trim()) > allGroups.size() ? allGroups.size() : Integer.valueOf(countText.getText().toString().trim());
                                    // Marks the partial mode, which makes the send handler use the
                                    // snapshot branch once allSelected is false.
                                    if (!hasPartialSelection) {
                                        hasPartialSelection = true;
                                    }

                                    ImageView checkBoxView = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (info.isChecked()) {
                                        info.setChecked(false);
                                        checkBoxView.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Decrements only from 1 or more, so the count never goes
                                        // negative.
                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        // allSelected is already false here, so the unchecked
                                        // group leaves the snapshot; a second remove after the one
                                        // above is harmless because the list then no longer holds
                                        // it.
                                        if (!allSelected) {
                                            selectedGroupsSnapshot.remove(info);
                                        }
                                    } else {
                                        info.setChecked(true);
                                        checkBoxView.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        selectedCount++;
                                        // A re-checked group returns to the snapshot once;
                                        // contains prevents duplicates.
                                        if (!allSelected && !selectedGroupsSnapshot.contains(info)) {
                                            selectedGroupsSnapshot.add(info);
                                        }
                                    }
                                    countText.setText(selectedCount + "");
                                    Logger.log(TAG, "XXXXXXXinfoTmp.size()" + selectedGroupsSnapshot.size());
                                    // Reaching the full count again switches back to all mode and
                                    // clears the partial flag, so the send handler goes back to
                                    // targeting allGroups.
                                    if (allGroups.size() == selectedCount) {
                                        Logger.log(TAG, " select part 2 all select ");
                                        allSelected = true;
                                        hasPartialSelection = false;
                                        allChecked = true;
                                        updateCheckAllState();
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // 发送
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button looks pressed and is disabled to block a second send; the batch
                    // callbacks, the upload error path and the empty-selection paths enable it
                    // again.
                    sendButton.setBackgroundResource(R.drawable.group_build_onclick_pressed);
                    sendButton.setEnabled(false);
                    // Targets are chosen by mode: all selected uses allGroups inside the send
                    // helpers; partial mode builds checkedGroups from the snapshot; otherwise
                    // checkedGroups comes from selectedList.
                    if (allSelected) {
                        // 全选
                        DisplayMetrics dm2 = getResources().getDisplayMetrics();
                        // progressDialog is null after a back key press on the dialog, so a fresh
                        // one is built with the same settings before showing.
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog2(ShareAudio2GroupAc.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setOnKeyListener(dialogKeyListener);
                        }
                        progressDialog.setMessage("数据提交中,请稍后...");
                        progressDialog.show();
                        // A source message with an audio address is forwarded as is; otherwise the
                        // local file is uploaded first and the audio batch starts from the upload
                        // listener.
                        if (sharedMessage != null && !TextUtils.isEmpty(sharedMessage.audioAddr)) {
                            // The audio batch is started before the text batch, and both read the
                            // same selection state, so both go to the same groups.
                            forwardAudioToGroups();
                            if (!TextUtils.isEmpty(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"))) {
                                sendTextToGroups(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"));
                            }
                        } else {
                            // Without a source address the text batch starts first and the upload
                            // starts after it, so the text can be answered before the audio is
                            // even sent.
                            if (!TextUtils.isEmpty(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"))) {
                                sendTextToGroups(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"));
                            }
                            ArrayList<String> fileUrls = new ArrayList<>();
                            fileUrls.add(fileUrl);
                            uploadAudio(fileUrls);
                        }
                    } else if (hasPartialSelection && selectedGroupsSnapshot.size() > 0) {
                        ArrayList<String> urlList = new ArrayList<>();
                        Logger.log(TAG, "全选转非全选状态下" + selectedGroupsSnapshot.size());
                        // checkedGroups keeps only snapshot groups that are still checked and have
                        // a non-empty id; a snapshot of 4 with 2 checked gives 2 targets.
                        checkedGroups = new ArrayList<GroupInfo>();
                        for (GroupInfo info : selectedGroupsSnapshot) {
                            if (info.isChecked() && !TextUtils.isEmpty(info.getId())) {
                                urlList.add(info.getId());
                                Logger.log(TAG, "全选转非全选状态下" + info);
                                checkedGroups.add(info);
                            }
                        }
                        DisplayMetrics dm2 = getResources().getDisplayMetrics();
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog2(ShareAudio2GroupAc.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setOnKeyListener(dialogKeyListener);
                        }
                        progressDialog.setMessage("数据提交中,请稍后...");
                        progressDialog.show();
                        if (sharedMessage != null && !TextUtils.isEmpty(sharedMessage.audioAddr)) {
                            forwardAudioToGroups();
                            if (!TextUtils.isEmpty(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"))) {
                                sendTextToGroups(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"));
                            }
                        } else {
                            if (!TextUtils.isEmpty(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"))) {
                                sendTextToGroups(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"));
                            }
                            ArrayList<String> fileUrls = new ArrayList<>();
                            fileUrls.add(fileUrl);
                            uploadAudio(fileUrls);
                        }
                    } else {
                        // Plain mode: groups clicked at least once and still checked; unchecked or
                        // id-less groups are skipped here, not removed from selectedList.
                        if (selectedList.size() > 0) {
                            ArrayList<String> fileUrls = new ArrayList<>();
                            checkedGroups = new ArrayList<GroupInfo>();
                            for (GroupInfo info : selectedList) {
                                if (info.isChecked() && !TextUtils.isEmpty(info.getId())) {
                                    checkedGroups.add(info);
                                }
                            }
                            DisplayMetrics dm2 = getResources().getDisplayMetrics();
                            if (progressDialog == null) {
                                progressDialog = new LoadingDialog2(ShareAudio2GroupAc.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setOnKeyListener(dialogKeyListener);
                            }
                            progressDialog.setMessage("数据提交中,请稍后...");
                            progressDialog.show();
                            if (sharedMessage != null && !TextUtils.isEmpty(sharedMessage.audioAddr)) {
                                forwardAudioToGroups();
                                if (!TextUtils.isEmpty(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"))) {
                                    sendTextToGroups(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"));
                                }
                            } else {
                                if (!TextUtils.isEmpty(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"))) {
                                    sendTextToGroups(ShareAudio2GroupAc.this.getIntent().getStringExtra("content"));
                                }
                                // The upload list holds a single entry, the local path from the
                                // intent's "url" extra.
                                fileUrls.add(fileUrl);
                                uploadAudio(fileUrls);
                            }
                        } else {
                            // Nothing was ever clicked, so the button is restored at once and no
                            // dialog is shown.
                            sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
                            sendButton.setEnabled(true);
                            Toast.makeText(getApplicationContext(), "请至少选择一个群!", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Uploads the given local files and, on success, hands the returned paths to
     * sendAudioToGroups, which reads only the first one. fileUploader is cleared in both outcomes,
     * so onDestroy only cancels an upload that is still running.
     */
    private void uploadAudio(ArrayList<String> fileUrls) {
        fileUploader = new UploadFilesPresenterWithListeners(null, null, fileUrls, spUtil.getUserId(), "Android",
                "http://files.example/api/file.php");
        fileUploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
            @Override
            public void onSuccess(ArrayList<String> paths) {
                try {
                    Logger.log(TAG, "音频地址path------->" + paths.get(0));
                    sendAudioToGroups(paths);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (fileUploader != null) {
                        fileUploader = null;
                    }
                }
            }

            @Override
            public void onError(String error) {
                // On failure no message is built; the dialog closes and the button comes back.
                if (fileUploader != null) {
                    fileUploader = null;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
                sendButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
            }
        });
        fileUploader.uploadFiles();
    }

    @Override
    public void showGroupList(final ArrayList<GroupInfo> groups) {
        // 更新本地数据库
        try {
            if (groups != null && groups.size() > 0) {
                final List<GroupInfo> info = new ArrayList<GroupInfo>();
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            spUtil.getUserId());
                }
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean result;
                        try {
                            for (GroupInfo group : groups) {
                                // Only groups with a non-empty image array are shown, with empty
                                // entries replaced by the default head image address, the same
                                // rule as the offline load.
                                if (!TextUtils.isEmpty(group.getImage())) {
                                    List<String> imgurls = new ArrayList<String>();
                                    JSONArray jsImgs = new JSONArray(group.getImage());
                                    for (int i = 0; i < jsImgs.length(); i++) {
                                        if (TextUtils.isEmpty(jsImgs.getString(i))
                                                || jsImgs.getString(i).equals("")) {
                                            imgurls.add("http://files.example/data/image/default_head_image.png");
                                        } else {
                                            imgurls.add(jsImgs.getString(i));
                                        }
                                    }
                                    group.setImgurls(imgurls);
                                    info.add(group);
                                }
                            }

                            // The full server list is saved, including groups without images,
                            // while only the filtered list is displayed.
                            result = YjbApplication.messageDao.saveGroupList(groups);

                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                            result = false;
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        try {
                            // Display depends on the save: if saveGroupList returns false or
                            // throws, the list is not shown even though the server returned
                            // groups.
                            if (result && info != null && info.size() > 0) {
                                groupAdapter = new ShareGroupAdapter(ShareAudio2GroupAc.this, info);
                                groupListView.setAdapter(groupAdapter);
                                setupListeners();
                                // 全选
                                if (!allGroups.isEmpty()) {
                                    allGroups.clear();
                                }
                                allGroups.addAll(info);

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
    public void showError(String jsonString) {
        try {
            final List<GroupInfo> groups = new ArrayList<GroupInfo>();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        spUtil.getUserId());
            }
            new AsyncTask<Void, Void, List<GroupInfo>>() {
                @Override
                protected List<GroupInfo> doInBackground(Void... params) {
                    try {
                        List<GroupInfo> result = YjbApplication.messageDao.getGroupList();
                        for (GroupInfo group : result) {
                            if (!TextUtils.isEmpty(group.getImage())) {
                                List<String> imgurls = new ArrayList<String>();
                                JSONArray jsImgs = new JSONArray(group.getImage());
                                for (int i = 0; i < jsImgs.length(); i++) {
                                    // Unlike the other loaders, empty image entries are skipped
                                    // instead of replaced, so '["a",""]' yields just [a].
                                    if (!TextUtils.isEmpty(jsImgs.getString(i))) {
                                        imgurls.add(jsImgs.getString(i));
                                    }
                                }
                                group.setImgurls(imgurls);
                                groups.add(group);
                            }
                        }

                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                        return null;
                    }
                    return groups;
                }

                @Override
                protected void onPostExecute(List<GroupInfo> result) {
                    try {
                        // This loader tests the returned list, so a database exception, which
                        // returns null, leaves the list empty and wires no listeners.
                        if (result != null && result.size() > 0) {
                            groupAdapter = new ShareGroupAdapter(ShareAudio2GroupAc.this, result);
                            groupListView.setAdapter(groupAdapter);
                            setupListeners();
                            // 全选
                            if (!allGroups.isEmpty()) {
                                allGroups.clear();
                            }
                            allGroups.addAll(result);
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
    public void onExtractUrlSuccess(String jsonString) {
        try {
            Logger.log(TAG, "title=" + JsonHelper.getString(jsonString, "title"));
            Logger.log(TAG, "content=" + JsonHelper.getString(jsonString, "content"));
            Logger.log(TAG, "image=" + JsonHelper.getString(jsonString, "image"));
            String title = JsonHelper.getString(jsonString, "title");
            String content = !TextUtils.isEmpty(JsonHelper.getString(jsonString, "content")) ? JsonHelper
                    .getString(jsonString, "content") : "[星云分享]";
            String sharedImg = !TextUtils.isEmpty(JsonHelper.getString(jsonString, "image")) ? JsonHelper
                    .getString(jsonString, "image") : "assets://logo_icon";
            groupTargetIds = new ArrayList<String>();
            groupMessages = new ArrayList<ChatMessage>();
            for (GroupInfo group : checkedGroups) {
                groupTargetIds.add(group.getId());
                // currentMessage is overwritten on each pass and ends as the last group's message;
                // groupMessages keeps all of them in target order.
                currentMessage = new ChatMessage();
                currentMessage.setLinkMsg(true);
                currentMessage.setContent(content);
                currentMessage.setSenderName(spUtil.getNickname());
                currentMessage.setSenderId(spUtil.getUserId());
                currentMessage.setOwnerId(spUtil.getUserId());
                currentMessage.setGroupName(group.getTitle());
                currentMessage.setGroupId(group.getId());
                currentMessage.setToken(spUtil.getToken());
                // This second setSenderName call replaces the nickname set above, so the stored
                // sender name is the user name.
                currentMessage.setSenderName(spUtil.getUserName());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setTitle(title);
                currentMessage.setFilePath(sharedImg);
                currentMessage.setSenderHead(spUtil.getHeadUrl());
                currentMessage.setChatType(2);
                currentMessage.setContentType("7");
                currentMessage.setSelf(true);
                // This is a provisional id; onMultiMsgSent replaces it with the server
                // message_id.
                currentMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                currentMessage.setSuccess(true);
                currentMessage.setSending(true);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = null;
                try {
                    // Formatting then parsing drops the milliseconds, so a clock value of
                    // 12:00:00.789 becomes 12:00:00.000; a parse failure leaves the date unset.
                    curDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                    currentMessage.setDate(curDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    // The display time is derived from the formatted date; if the date was not
                    // set, getDate returns null and the format call throws an exception that these
                    // catches do not cover, so the outer catch ends the method.
                    currentMessage.setTime(TimeUtil.formatTime(formatter.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(TAG, "share  group msg ....");
                groupMessages.add(currentMessage);
            }

            shareSender = new SendMutilMsgPresenter(this, spUtil.getToken(), groupTargetIds, 2, content, sharedImg,
                    "", "7", title, "", spUtil.getUserId(), "Android", "api/message.php");
            shareSender.start();

            // The extract presenter is cancelled and dropped both after a normal start and after a
            // failure.
            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }
        } catch (Exception e) {
            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onExtractUrlError(String s) {

    }

    /**
     * Dismisses the dialog only when it is showing, then cancels and clears every pending
     * presenter, the upload and the compress task, so no further work is requested for this closed
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (shareSender != null) {
            shareSender.cancel();
            shareSender = null;
        }
        if (messageSender != null) {
            messageSender.cancel();
            messageSender = null;
        }
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        if (fileUploader != null) {
            fileUploader.cancel();
            fileUploader = null;
        }
    }

    @Override
    public void onSendSuccess(String jsonString) {
        try {
            currentMessage.setMessageId(String.valueOf(JsonHelper.getString(JsonHelper.getString(jsonString, "data"),
                    "message_id")));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = formatter.parse(formatter.format(Long.parseLong(JsonHelper.getString(
                    JsonHelper.getString(jsonString, "data"), "create_time")) * 1000));
            Logger.log(TAG, "send time------>" + TimeUtil.formatTime(formatter.format(curDate)));
            currentMessage.setDate(curDate);
            try {
                currentMessage.setTime(TimeUtil.formatTime(formatter.format(curDate)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentMessage.setSuccess(true);
            currentMessage.setSending(false);
            // The receiver id and the final server id are passed on only after the message is
            // marked as sent.
            GroupMsgUtils.sendGroupMessage(currentMessage.getReceiverId(), currentMessage.getMessageId());
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        spUtil.getUserId());
            }

            // The recent-conversation entry is updated only when the message itself was saved.
            if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage)) {
                YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), currentMessage);
            }
            YjbApplication.getInstance().shareType = true;
            Toast.makeText(ShareAudio2GroupAc.this.getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
            Logger.log(TAG, "分享成功1");
            if (sendPresenter != null) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (sendPresenter != null) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }

    }

    @Override
    public void onSendError(String jsonString) {
        try {
            // Only the exact text "sendError" marks the message as failed and stores it; any other
            // error text just cancels the presenter.
            if (!TextUtils.isEmpty(jsonString) && jsonString.equals("sendError")) {
                currentMessage.setSuccess(false);
                currentMessage.setSending(false);
                currentMessage.setUserId(spUtil.getUserId());

                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                            spUtil.getUserId());
                }

                if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage)) {
                    YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), currentMessage);
                }

                YjbApplication.getInstance().shareType = true;
                Toast.makeText(ShareAudio2GroupAc.this.getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
                Logger.log(TAG, "消息发送失败显示.........");
            }
            if (sendPresenter != null) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (sendPresenter != null) {
                sendPresenter.cancel();
                sendPresenter = null;
            }
        }
    }

    @Override
    public void onSuccess(ArrayList<String> filePaths) {
    }

    public void onUploadError(String filePath) {
    }

    /**
     * Stores the listener through a weak reference in a static field, so it is shared by every
     * instance and dropped once nothing else holds it; a later call replaces it.
     */
    public static void setCallback(MessageSentListener callback) {
        instanceRef = new WeakReference<>(callback);
    }

    /**
     * Notified from onMultiMsgSent once for each audio or link message that matched a reply entry,
     * before that message is stored.
     */
    public interface MessageSentListener {
        void onMessageSent(ChatMessage message);
    }

    @Override
    public void onMultiMsgSent(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(JsonHelper.getString(jsonString, "data"));
            List<LabelledValue> lists = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelledValue message = new LabelledValue();
                JSONObject jObject = (JSONObject) jsonArray.get(i);
                message.messageId = (JsonHelper.getString(jObject.toString(), "message_id"));
                message.recvId = (JsonHelper.getString(jObject.toString(), "recv_id"));
                message.createTime = (JsonHelper.getString(jObject.toString(), "create_time"));
                lists.add(message);
            }

            for (ChatMessage message : groupMessages) {
                // There is no break, so if two entries share a recv_id the message is updated,
                // notified and saved once per entry, ending with the last entry's values.
                for (LabelledValue msg : lists) {
                    if (message.getReceiverId().equals(msg.recvId)) {
                        message.setMessageId(msg.messageId);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // create_time is in seconds; multiplying by 1000 gives milliseconds, and
                        // the format-then-parse drops any sub-second part.
                        Date curDate = formatter.parse(formatter.format(Long.parseLong(msg.createTime) * 1000));
                        Logger.log(TAG, "send time------>" + TimeUtil.formatTime(formatter.format(curDate)));
                        message.setDate(curDate);
                        try {
                            message.setTime(TimeUtil.formatTime(formatter.format(curDate)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        message.setSuccess(true);
                        message.setSending(false);
                        GroupMsgUtils.sendGroupMessage(message.getReceiverId(), message.getMessageId());
                        if (instanceRef != null && instanceRef.get() != null) {
                            instanceRef.get().onMessageSent(message);
                        }
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                    spUtil.getUserId());
                        }

                        // The message is stored under the current user id, and the recent list is
                        // updated only if that save succeeds.
                        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message)) {
                            YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), message);
                        }
                    }
                }
            }

            YjbApplication.getInstance().shareType = true;
            Toast.makeText(ShareAudio2GroupAc.this.getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
            Logger.log(TAG, "分享成功2");
            // finish() only schedules the close, and waits for a pending text batch reply. The
            // finally block still runs and re-enables the button and closes the dialog.
            if (messageSender == null) {
                finish();
            } else {
                finishAfterText = true;
            }
        } catch (Exception e) {

            Logger.log(TAG, "send msg error------" + e.toString());

        } finally {
            // This block runs on success and on parse failure alike, so the button is always
            // restored and the dialog always closed once the audio batch answers.
            sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
            sendButton.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (shareSender != null) {
                shareSender.cancel();
                shareSender = null;
            }
        }

    }

    @Override
    public void onSendMultiMsgFailed(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString) && jsonString.equals("sendError")) {
                for (ChatMessage message : groupMessages) {
                    message.setSuccess(false);
                    message.setSending(false);
                    message.setUserId(spUtil.getUserId());

                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                spUtil.getUserId());
                    }

                    if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message)) {
                        YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), message);
                    }
                }

                YjbApplication.getInstance().shareType = true;
                Toast.makeText(ShareAudio2GroupAc.this.getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
                Logger.log(TAG, "消息发送失败显示.........");
            } else {
                Toast.makeText(ShareAudio2GroupAc.this.getApplicationContext(),
                        JsonHelper.getString(jsonString, "message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
        } finally {
            sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
            sendButton.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (shareSender != null) {
                shareSender.cancel();
                shareSender = null;
            }
        }
    }

    // 分享音频
    public void sendAudioToGroups(ArrayList<String> paths) {
        try {
            Logger.log(TAG, "地址path------->" + paths.get(0));
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            groupTargetIds = new ArrayList<String>();
            groupMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> lists = new ArrayList<>();
            // allSelected chooses allGroups; otherwise checkedGroups, which the send handler built
            // just before the upload.
            if (allSelected) {
                lists.addAll(allGroups);
                // In all mode an empty list returns without re-enabling the send button, while the
                // other branch restores it.
                if (allGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                lists.addAll(checkedGroups);
                if (checkedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_LONG).show();
                    sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
                    sendButton.setEnabled(true);
                    return;
                }
            }
            for (GroupInfo groupInfo : lists) {
                groupTargetIds.add(groupInfo.getId());
                currentMessage = new ChatMessage();
                currentMessage.isMusicMsgSend = true;
                currentMessage.setContent("[音乐]" + fileName);
                currentMessage.setSenderName(spUtil.getNickname());
                currentMessage.setSenderId(spUtil.getUserId());
                currentMessage.setOwnerId(spUtil.getUserId());
                currentMessage.setGroupName(groupInfo.getTitle());
                currentMessage.setGroupId(groupInfo.getId());
                currentMessage.setToken(spUtil.getToken());
                currentMessage.setSenderName(spUtil.getUserName());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setSenderHead(spUtil.getHeadUrl());
                currentMessage.setChatType(2);
                currentMessage.setContentType("23");
                currentMessage.setSelf(true);
                currentMessage.setFilePath(fileUrl);
                currentMessage.setFileSize(fileSize);
                currentMessage.audioAddr = "http://" + paths.get(0);
                // This is a provisional id taken from the clock, and messages built in the same
                // millisecond share it. onMultiMsgSent replaces it with the server
                // message_id for every matched receiver.
                currentMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                currentMessage.setSuccess(true);
                currentMessage.setSending(true);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = null;
                try {
                    curDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                    currentMessage.setDate(curDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    currentMessage.setTime(TimeUtil.formatTime(formatter.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                groupMessages.add(currentMessage);
            }
            // The request carries the same content, address, type "23" and file size as the stored
            // messages, addressed to groupTargetIds in the same order as groupMessages.
            shareSender = new SendMutilMsgPresenter(this, spUtil.getToken(), groupTargetIds, 2, "[音乐]" + fileName,
                    "", "http://" + paths.get(0), "23", "", fileSize, spUtil.getUserId(), "Android", "api/message.php");
            shareSender.start();
        } catch (Exception e) {
            Logger.log(TAG, "showUploadImgSuccess------" + e.toString());
        }
    }

    /**
     * Same as sendAudioToGroups, but it reuses sharedMessage.audioAddr, so nothing is uploaded.
     * sharedMessage must be non-null.
     */
    private void forwardAudioToGroups() {
        // Fields are rebuilt from scratch, so a reply to an earlier batch would be matched against
        // this batch's messages.
        try {
            groupTargetIds = new ArrayList<String>();
            groupMessages = new ArrayList<>();
            ArrayList<GroupInfo> lists = new ArrayList<>();
            if (allSelected) {
                lists.addAll(allGroups);
                // In all mode an empty list returns without re-enabling the button; the finally
                // block still closes the dialog.
                if (allGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                lists.addAll(checkedGroups);
                if (checkedGroups.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一个群", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
                    sendButton.setEnabled(true);
                    return;
                }
            }
            for (GroupInfo groupInfo : lists) {
                groupTargetIds.add(groupInfo.getId());
                currentMessage = new ChatMessage();
                currentMessage.isMusicMsgSend = true;
                currentMessage.setContent("[音乐]" + fileName);
                currentMessage.setSenderName(spUtil.getNickname());
                currentMessage.setSenderId(spUtil.getUserId());
                currentMessage.setOwnerId(spUtil.getUserId());
                currentMessage.setGroupName(groupInfo.getTitle());
                currentMessage.setGroupId(groupInfo.getId());
                currentMessage.setToken(spUtil.getToken());
                currentMessage.setSenderName(spUtil.getUserName());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setSenderHead(spUtil.getHeadUrl());
                currentMessage.setChatType(2);
                currentMessage.setContentType("23");
                currentMessage.setSelf(true);
                currentMessage.setFilePath(fileUrl);
                currentMessage.setFileSize(fileSize);
                // The stored messages keep the source address exactly as it was; only the copy
                // sent to the server gets a scheme added below.
                currentMessage.audioAddr = sharedMessage.audioAddr;
                currentMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                currentMessage.setSuccess(true);
                currentMessage.setSending(true);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = null;
                try {
                    curDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                    currentMessage.setDate(curDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    currentMessage.setTime(TimeUtil.formatTime(formatter.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                groupMessages.add(currentMessage);
            }
            if (!TextUtils.isEmpty(sharedMessage.audioAddr)) {
                StringBuffer sb = new StringBuffer();
                if (!sharedMessage.audioAddr.startsWith("http://") && !sharedMessage.audioAddr.startsWith("https://")) {
                    sb.append("http://");
                    sb.append(sharedMessage.audioAddr);
                } else {
                    sb.append(sharedMessage.audioAddr);
                }
                shareSender = new SendMutilMsgPresenter(this, spUtil.getToken(), groupTargetIds, 2, "[音乐]" + fileName,
                        "", sb.toString(), "23", "", currentMessage.getFileSize(), spUtil.getUserId(), "Android", "api/message.php");
                shareSender.start();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The dialog closes as soon as the batch is started, before any reply, and also after
            // an early return or exception.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Sends the intent's text, content type 1, to the same target groups through the variant
     * presenter, whose replies arrive in onSuccess and
     * onError. An empty target list returns without a toast.
     */
    private void sendTextToGroups(String content) {
        // Text messages go to contentTargetIds and contentMessages, separate from the audio batch
        // fields, so the two replies can be matched independently.
        try {
            contentTargetIds = new ArrayList<String>();
            contentMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupInfo> lists = new ArrayList<>();
            // When the target list is empty the method returns before messageSender is set, so the
            // audio reply will then close the screen without waiting for text.
            if (allSelected) {
                lists.addAll(allGroups);
                if (allGroups.isEmpty()) {
                    return;
                }
            } else {
                lists.addAll(checkedGroups);
                if (checkedGroups.isEmpty()) {
                    return;
                }
            }
            for (GroupInfo groupInfo : lists) {
                contentTargetIds.add(groupInfo.getId());
                // Each text message is a local variable, so currentMessage keeps pointing at the
                // last audio message.
                ChatMessage textMessage = new ChatMessage();
                textMessage.setTextMsg(true);
                textMessage.setContent(content);
                textMessage.setSenderName(spUtil.getNickname());
                textMessage.setSenderId(spUtil.getUserId());
                textMessage.setOwnerId(spUtil.getUserId());
                textMessage.setGroupName(groupInfo.getTitle());
                textMessage.setGroupId(groupInfo.getId());
                textMessage.setToken(spUtil.getToken());
                textMessage.setSenderName(spUtil.getUserName());
                textMessage.setUserId(spUtil.getUserId());
                textMessage.setSenderHead(spUtil.getHeadUrl());
                textMessage.setChatType(2);
                textMessage.setContentType("1");
                textMessage.setSelf(true);
                // This is a provisional id; onSuccess replaces it with the
                // server message_id.
                textMessage.setMessageId(String.valueOf(System.currentTimeMillis()));
                textMessage.setSuccess(true);
                textMessage.setSending(true);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = null;
                try {
                    curDate = formatter.parse(formatter.format(System.currentTimeMillis()));
                    textMessage.setDate(curDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    textMessage.setTime(TimeUtil.formatTime(formatter.format(textMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                contentMessages.add(textMessage);
            }
            // messageSender stays non-null until onSuccess or onError clears it; onMultiMsgSent
            // reads that to decide whether to close now or set finishAfterText.
            messageSender = new SendMutilMsgVariantPresenter(this, spUtil.getToken(), contentTargetIds, 2, content,
                    "", "", "1", "", "", spUtil.getUserId(), "Android", "api/message.php");
            messageSender.start();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Any failure, such as a null dialog, is swallowed, so callers need not check the dialog
     * first.
     */
    public void dismissLoading(String jsonString) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Only mirrors allChecked into the icon and the label; callers must set allChecked before
     * calling, and allSelected is not touched.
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
     * Reply to the text batch. It updates and stores the text messages, and closes the screen if
     * the audio batch already finished; the dialog and the send button are left to the audio
     * batch callbacks.
     */
    @Override
    public void onSuccess(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(JsonHelper.getString(jsonString, "data"));
            List<LabelledValue> lists = new ArrayList<LabelledValue>();
            for (int i = 0; i < jsonArray.length(); i++) {
                LabelledValue message = new LabelledValue();
                JSONObject jObject = (JSONObject) jsonArray.get(i);
                message.messageId = (JsonHelper.getString(jObject.toString(), "message_id"));
                message.recvId = (JsonHelper.getString(jObject.toString(), "recv_id"));
                message.createTime = (JsonHelper.getString(jObject.toString(), "create_time"));
                lists.add(message);
            }

            // Matching is by receiver id, as for the audio batch, but here each message takes only
            // the first matching entry.
            for (ChatMessage message : contentMessages) {
                for (LabelledValue msg : lists) {
                    if (message.getReceiverId().equals(msg.recvId)) {
                        message.setMessageId(msg.messageId);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = formatter.parse(formatter.format(Long.parseLong(msg.createTime) * 1000));
                        Logger.log(TAG, "send time------>" + TimeUtil.formatTime(formatter.format(curDate)));
                        message.setDate(curDate);
                        try {
                            message.setTime(TimeUtil.formatTime(formatter.format(curDate)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        message.setSuccess(true);
                        message.setSending(false);
                        GroupMsgUtils.sendGroupMessage(message.getReceiverId(), message.getMessageId());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                    spUtil.getUserId());
                        }

                        if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message)) {
                            YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), message);
                        }
                        // Stops at the first match, so each text message is updated and saved at
                        // most once.
                        break;
                    }
                }
            }

            YjbApplication.getInstance().shareType = true;
        } catch (Exception e) {

            Logger.log(TAG, "send msg error------" + e.toString());

        } finally {
            // Clearing messageSender tells onMultiMsgSent that no text reply is still pending.
            if (messageSender != null) {
                messageSender.cancel();
                messageSender = null;
            }
            // Closes the screen only when the audio batch already succeeded and asked to wait for
            // this reply; otherwise the audio callbacks decide.
            if (finishAfterText) {
                finish();
            }
        }
    }

    @Override
    public void onError(String jsonString) {
        try {
            if (!TextUtils.isEmpty(jsonString) && jsonString.equals("sendError")) {
                for (ChatMessage message : contentMessages) {
                    message.setSuccess(false);
                    message.setSending(false);
                    message.setUserId(spUtil.getUserId());

                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                spUtil.getUserId());
                    }

                    if (YjbApplication.messageDao.saveMessage(spUtil.getUserId(), message)) {
                        YjbApplication.messageDao.updateRecentMessage(spUtil.getUserId(), message);
                    }
                }
                YjbApplication.getInstance().shareType = true;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
        } finally {
            if (messageSender != null) {
                messageSender.cancel();
                messageSender = null;
            }
            if (finishAfterText) {
                finish();
            }
        }
    }

    private String picVideoDir;
    /**
     * Static, so one listener is shared across all instances of this screen and outlives each of
     * them.
     */
    private static WeakReference<MessageSentListener> instanceRef;
    /**
     * The last message built by any audio, link or single-send path; onSendSuccess and onSendError
     * update only this one.
     */
    private ChatMessage currentMessage;
    /**
     * Rebuilt for each audio or link batch; groupTargetIds and groupMessages are filled in the
     * same loop, so index i in one matches index i in the other.
     */
    private ArrayList<String> groupTargetIds;
    private ArrayList<ChatMessage> groupMessages;
    /**
     * The text batch equivalents, filled together in sendTextToGroups in the same order.
     */
    private ArrayList<String> contentTargetIds;
    private ArrayList<ChatMessage> contentMessages;
    private SendMsgPresenter sendPresenter;
    private ChatMessage sharedMessage;
    /**
     * Local path from the "url" extra; it is uploaded when there is no source address, and stored
     * as each audio message's file path either way.
     */
    private String fileUrl;
    /**
     * The audio or link batch in flight; its callbacks and onDestroy cancel and clear it.
     */
    private SendMutilMsgPresenter shareSender;
    /**
     * Non-null only while a text batch is waiting for its reply.
     */
    private SendMutilMsgVariantPresenter messageSender;

    private UploadFilesPresenterWithListeners fileUploader;

    // 全选
    protected boolean allSelected;
    /**
     * Built by the send handler in partial and plain modes and read by the send helpers when
     * allSelected is false; it stays null until the first such send.
     */
    protected ArrayList<GroupInfo> checkedGroups;

    protected ExtractUrlPresenter presenter;
    protected String unusedTitle;
    protected String unusedPath;
    private TextView checkAllText;
    /**
     * Boxed and null until the snapshot listener first assigns it from countText, which happens
     * before any use.
     */
    protected Integer selectedCount;
    /**
     * Set by the snapshot listener on its first click and cleared when the count reaches the total
     * again; the send handler uses it only when allSelected is false.
     */
    protected boolean hasPartialSelection = false;
    private ImageView checkAllIcon;
    private LinearLayout checkAllLayout;
    /**
     * The groups the snapshot listener tracks: all groups after a select-all tap, minus those
     * unchecked since, plus those re-checked.
     */
    private List<GroupInfo> selectedGroupsSnapshot = new ArrayList<>();
    /**
     * Drives the select-all toggle and its icon and label, while allSelected drives the send
     * targets; the listeners set both together.
     */
    private boolean allChecked = false;
    /**
     * Set by onMultiMsgSent when a text batch is still pending, so the text callbacks close the
     * screen once it answers.
     */
    private boolean finishAfterText = false;
    /**
     * On back key down, dismisses the dialog and drops the reference; returning false leaves the
     * key event unconsumed, and the send handler recreates the dialog on the next send.
     */
    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            return false;
        }
    };
}
