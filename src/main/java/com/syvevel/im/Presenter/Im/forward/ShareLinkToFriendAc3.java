/*
 * Lets the user pick friends from a list and sends each of them a shared item from the intent: a
 * web link or a local image file given in the "url" extra, plus optional text from the "content"
 * extra. The friend list comes from the server or, offline or on a server error, from the local
 * message store, and is filtered to other users. Three selection modes (select-all, select-all
 * then individual taps, and individual taps) decide the recipients when confirm is pressed. A
 * local file is rescaled, uploaded, then sent; a link is sent directly as an image. Batch replies
 * are matched to the pending ChatMessage lists by receiver id, saved through messageDao and passed
 * to the registered MessageListener.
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

import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.ForwardCallback;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.log.Logger;
import com.tools.TimeUtil;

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
 * 分享webView 图片到多个人
 */
public class ShareLinkToFriendAc3 extends Activity implements FriendListCallback, ShareCallback, FriendListView, BatchSendCallback, ForwardCallback, SendMutilMsgView, SendMutilMsgVariantView {
/**
 * Log tag passed to every Logger.log call in this activity.
 */
private String TAG = "ShareLinkToFriendAc3";

    private ListView friendListView;

    /**
     * Rebuilt from scratch whenever the list loads or select-all is toggled, so rows redraw from
     * each member's checked flag.
     */
    private GroupBuildAdapter friendAdapter;
    private ImageView backButton;
    private LinearLayout confirmLayout;

    private SharePreferenceUtil spUtil;
    private List<ContactItem> contactItems;
    // 全选按钮
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private TextView selectAllText;

    /**
     * Friends tapped through the first item listener; a friend is added on the first tap and never
     * removed on uncheck, so the confirm handler keeps only entries whose isChecked is true.
     */
    private List<GroupMember> selectedList = null;//分享链接存储 点中好友
    private ArrayList<GroupMember> partialFriendsList;//选中好友

    /**
     * Working count for the first item listener; it is re-read from countText on every tap, so the
     * text on screen is the real source of the count.
     */
    private int selectedCount = 0;
    /**
     * Drives only the select-all icon and label drawn by updateSelectAllView; allSelected is the
     * flag the send logic reads.
     */
    private boolean allChecked = false;
    private TextView countText;
    private LoadingDialog2 loadingDialog;
    private ContactItem contactItem;
    /**
     * The filtered list currently shown; cleared and refilled on each load, and it holds the same
     * objects as the adapter, so setChecked on these members shows in the list once the adapter
     * redraws.
     */
    private List<GroupMember> allFriends = new ArrayList<GroupMember>();

    /**
     * Set by the item listener that select-all installs; together with a non-empty partialFriends
     * it sends confirm into the second branch.
     */
    protected boolean partialSelected = false;
    /**
     * Seeded with every friend on each select-all click, then shrunk when a friend is unchecked
     * and grown when one is rechecked.
     */
    private List<GroupMember> partialFriends = new ArrayList<GroupMember>();
    protected GroupMember currentFriend;
    /**
     * True while every friend counts as checked; the confirm handler tests it first, and
     * sendImages, sendTextMessage and onImageUploaded then read recipients from allFriends instead
     * of selectedFriends.
     */
    protected boolean allSelected;
    /**
     * Count used by the item listener that select-all installs, re-read from countText on each tap
     * like selectedCount.
     */
    protected Integer checkedCount;
    /**
     * Sends the friend list request; the reply comes back to onFriendListLoaded or
     * onFriendListError.
     */
    private GetFriendListPresenter friendListRequest;

    private String originalImagePath;
    /**
     * Directory for re-encoded images, set by createPicDir; it ends in a slash so a file name can
     * be appended directly.
     */
    private String picVideoDir;
    /**
     * Absolute path of the quality-50 thumbnail; it is the second entry of the upload list and the
     * local preview in onImageUploaded.
     */
    private String thumbnailPath;
    /**
     * Active upload; its result arrives in onImageUploaded or onImageUploadFailed, and both drop
     * this reference.
     */
    private UploadOneImagePresenter imageUploader;

    /**
     * Link-info request; the onExtractUrl callbacks cancel or drop it once they have a result.
     */
    protected ExtractUrlPresenter linkRequest;
    /**
     * The "url" extra; a value starting with one of the four checked http prefixes is sent as a
     * link, anything else is read as a local image file.
     */
    private String url;
    /**
     * Recipients chosen from partialFriends or selectedList when confirm is pressed, keeping only
     * checked members with an identifier; read whenever allSelected is false.
     */
    private ArrayList<GroupMember> selectedFriends;
    /**
     * The last ChatMessage built by a send loop; onSendSuccess and onSendError update only this
     * one message.
     */
    private ChatMessage currentMessage;
    /**
     * Single-send presenter; onSendSuccess and onSendError cancel it and drop the reference.
     */
    private SendMsgPresenter pendingSend;
    /**
     * Batch presenter for image and share messages; its reply is matched against imageMessages and
     * it is cancelled afterwards.
     */
    private SendMutilMsgPresenter messageSender;
    /**
     * Batch presenter for the text message; its reply is handled in onSuccess or onError against
     * textMessages.
     */
    private SendMutilMsgVariantPresenter textSender;
    
    /**
     * Held weakly so this static field does not keep the listener alive after its owner is gone.
     * It is told about each message the server confirms in onSuccess and onMultiMsgSent.
     */
    private static WeakReference<MessageListener> messageListener = null;
    
    /**
     * Replaces any earlier listener; the field is static, so the last registration applies to
     * every instance of this activity.
     */
    public static void setMessageListener(MessageListener listener) {
        messageListener = new WeakReference<MessageListener>(listener);
    }
    
    /**
     * Called once for each pending message that a batch reply confirms, after its server id and
     * time are set and before it is saved.
     */
    public interface MessageListener {
        void onMessageUpdated(ChatMessage message);
    }
    
    /**
     * Receiver identifiers sent with the image or share batch, in the same order as imageMessages.
     */
    private ArrayList<String> imageReceiverIds;
    /**
     * Receiver identifiers sent with the text batch, in the same order as textMessages.
     */
    private ArrayList<String> textReceiverIds;
    /**
     * Local copies of the image or share messages, one per recipient, kept until the batch reply
     * gives each its server id and time.
     */
    private ArrayList<ChatMessage> imageMessages;
    /**
     * Local copies of the text messages, one per recipient, matched against the text batch reply
     * by receiver id.
     */
    private ArrayList<ChatMessage> textMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before loadFriends because it writes to countText and friendListView
        // straight away.
        setContentView(R.layout.share_link_to_friend);

        friendListView = (ListView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        confirmLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);
        // Shared preferences of the signed-in user; the user id, identifier, nickname and avatar
        // for outgoing messages all come from here.
        spUtil = YjbApplication.getInstance().getSpUtil();

        selectAllLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        selectAllIcon = (ImageView) findViewById(R.id.share_to_friend_checked_iv);

        loadingDialog = new LoadingDialog2(this);
        selectAllText = (TextView) findViewById(R.id.share_to_friend_checked_tv);
        loadingDialog = new LoadingDialog2(this);


        // Starts the list load; selection and confirm listeners are only attached once a non-empty
        // list arrives.
        loadFriends();
    }

    /**
     * 加载好友
     */
    private void loadFriends() {
        // Any exception during setup is logged and the activity stays open in whatever state it
        // reached.
        try {


            url = getIntent().getStringExtra("url");//取得分享链接
            Logger.log(TAG, "mUrl=" + url);
            // Pauses image loading while the list scrolls and while it flings, the two true
            // arguments.
            friendListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));//设置滑动事件
            // The count starts at 0, and the tap handlers later parse this text back as the
            // current count.
            countText.setText("" + selectedCount);//选中的计数  --> 显示位置

            // The output directory must exist before the confirm handler writes re-encoded JPEGs
            // into it.
            createPicDir();//创建图片文件夹

            // Online, the list comes from the server through onFriendListLoaded. Offline, cached
            // contacts are read from the message store.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                // Passes this activity as the callback; the list is delivered later on
                // onFriendListLoaded or onFriendListError.
                friendListRequest = new GetFriendListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                friendListRequest.getFriendList();
            } else {
                // The shared message store is created on first need with the current user id;
                // every handler below repeats this check before using it.
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }

                // Contacts are read on a background thread; onPostExecute runs on the main thread,
                // where it may touch the views.
                new AsyncTask<Void, Void, List<GroupMember>>() {

                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        return YjbApplication.messageDao.getContacts();
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> contactInfos) {
                        try {


                            // Keeps members of type 0 with a non-empty identifier that is not the
                            // signed-in user's. Example: a type-0 contact "a", a type-1 contact, a
                            // type-0 contact with an empty identifier and the user's own entry
                            // leave only "a".
                            List<GroupMember> mGroupMembers = new ArrayList<>();
                            for (GroupMember groupMember : contactInfos) {
                                if (groupMember.getMemberType() == 0 && !TextUtils.isEmpty(groupMember.getUserIdentifier()) && !groupMember.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                    mGroupMembers.add(groupMember);
                                }
                            }

                            // With no member left, no adapter or listeners are set and allFriends
                            // keeps its old content, so confirm has no click handler.
                            if (mGroupMembers.size() > 0) {
                                friendAdapter = new GroupBuildAdapter(ShareLinkToFriendAc3.this, mGroupMembers);

                                friendListView.setAdapter(friendAdapter);
                                setupListeners();

                                // allFriends is refilled from the same list the adapter shows, so
                                // both hold the same member objects.
                                if (!allFriends.isEmpty()) {
                                    allFriends.clear();
                                }
                                allFriends.addAll(mGroupMembers);
                            }
                        } catch (Exception ex) {
                            Logger.log(TAG, ex.toString());
                        }
                    }
                }.execute();
            }

            // Back closes the screen without sending anything.
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception ex) {
            Logger.log(TAG, ex.toString());
        }
    }

    /**
     * 创建文件路径
     */
    private void createPicDir() {
        // Builds the directory under the app directory returned by FileUtils.getAppDir.
        picVideoDir = FileUtils.getAppDir() + "/pic_video/";
        File dir = new File(picVideoDir);
        // mkdirs also creates missing parent directories; its result is not checked, so a failure
        // shows up only when a file write throws.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 设置监听
     */
    private void setupListeners() {

        try {

            // A fresh list on every load, so taps from a previous list are dropped.
            selectedList = new ArrayList<GroupMember>();
            // First item listener; it stays in place until select-all is pressed, which replaces
            // it for the rest of this list.
            friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Object item = friendListView.getItemAtPosition(i);
                    // The count is parsed from countText and capped at the number of friends.
                    // Example: text "7" with 5 friends gives 5, text "3" gives 3.
                    selectedCount = Integer.valueOf(countText.getText()
                            .toString().trim()) > allFriends.size() ? allFriends.size() : Integer.valueOf(countText
                            .getText().toString().trim());
                    if (item instanceof GroupMember) {
                        GroupMember f = (GroupMember) item;
                        // The row's checkbox image is changed directly because the adapter is not
                        // told about the change.
                        ImageView checkbox = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);

                        if (f.isChecked()) {
                            f.setChecked(false);
                            checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
                            // Decrements only from 1 or more, so the count never goes below zero.
                            if (selectedCount > 1 || selectedCount == 1) {
                                selectedCount--;
                            }

                        } else {
                            f.setChecked(true);
                            checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                            selectedCount++;
                        }

                        countText.setText("" + selectedCount);

                        // Reaching the full count switches to all-selected, so confirm takes the
                        // first branch and the senders use allFriends.
                        if (allFriends.size() == selectedCount) {
                            Logger.log(TAG, " select part 2 all select ");
                            allSelected = true;
                            allChecked = true;

                            updateSelectAllView();
                        }

                        // Any count below the total clears the all-selected state and resets the
                        // select-all icon.
                        if (allFriends.size() > selectedCount) {
                            Logger.log(TAG, " all select 2 select part  ");
                            allSelected = false;
                            allChecked = false;
                            updateSelectAllView();
                        }

                        // contains stops duplicates when the same friend is tapped again.
                        if (!selectedList.contains(f)) {
                            selectedList.add(f);
                        }
                    }
                }
            });


            // Confirm tests allSelected first, then partialSelected with a non-empty
            // partialFriends, then a non-empty selectedList, and otherwise shows a toast; every
            // branch shows the loading dialog before it sends.
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //全选中情况下
                    if (allSelected) {
                        getResources().getDisplayMetrics();
                        // The dialog is recreated if it is missing, so show never runs on null.
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(ShareLinkToFriendAc3.this);
                        }

                        loadingDialog.setMessage("数据提交中,请稍后...");
                        loadingDialog.show();

                        if (!url.startsWith("http://") && !url.startsWith("https://")
                                && !url.startsWith("HTTP://") && !url.startsWith("HTTPs://")) {
                            // The optional text goes out first, before the image upload starts.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextMessage(getIntent().getStringExtra("content"));
                            }


                            // Loads the file at url through the application's
                            // _YJBAppCamera.loadScaledBitmap with 480 and 800, then
                            // ThumbnailUtils.extractThumbnail crops and scales it to 320 by 480.
                            Bitmap mBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap
                                    (new File(url), 480, 800);
                            Bitmap mThumBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 320, 480);

                            Logger.log(TAG, "-----------1");

                            if (mBitmap != null) {
                                Logger.log(TAG, "mBitmap不为空");
                            } else {
                                Logger.log(TAG, "mBitmap为空");
                            }

                            //原图
                            Date date = new Date();
                            // File names are the current time in milliseconds plus ".jpeg", inside
                            // picVideoDir.
                            File fileOrigin = new File(picVideoDir + date.getTime() + ".jpeg");
                            BufferedOutputStream bos = null;
                            try {
                                bos = new BufferedOutputStream(new FileOutputStream
                                        (fileOrigin));
                                // The full image is written at JPEG quality 100; the thumbnail
                                // below uses 50.
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                                Logger.log(TAG, "原图片地址--->" + fileOrigin.getAbsolutePath());
                                originalImagePath = fileOrigin.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // closeQuietly also covers the case where compress throws before
                                // the explicit close is reached.
                                closeQuietly(bos);
                            }

                            //缩略图
                            Date date2 = new Date();
                            File fileThumb = new File(picVideoDir + date2.getTime() + ".jpeg");
                            BufferedOutputStream bosThumb = null;
                            try {
                                bosThumb = new BufferedOutputStream(new FileOutputStream
                                        (fileThumb));
                                mThumBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bosThumb);
                                bosThumb.flush();
                                bosThumb.close();
                                Logger.log(TAG, "缩略图地址--->" + fileThumb.getAbsolutePath());
                                thumbnailPath = fileThumb.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(bosThumb);
                            }

                            // The bitmaps are no longer needed once written, so they are recycled
                            // to release their pixel memory.
                            if (mBitmap != null)
                                mBitmap.recycle();
                            if (mThumBitmap != null)
                                mThumBitmap.recycle();



                            // Upload order matters: index 0 is the source file at url, not the
                            // re-encoded copy in originalImagePath, and index 1 is the thumbnail;
                            // onImageUploaded reads the results by these indexes.
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(url);
                            paths.add(thumbnailPath);
                            Logger.log(TAG, "原图地址=" + originalImagePath);
                            Logger.log(TAG, "缩略图地址=" + thumbnailPath);
                            // The loading dialog stays up until onImageUploaded or
                            // onImageUploadFailed dismisses it.
                            imageUploader = new UploadOneImagePresenter(ShareLinkToFriendAc3.this, paths, spUtil.getUserId(), "Android", "http://upload.example/api/upload_image.php");
                            imageUploader.uploadOneImage();
                        } else {

                            // Link path: sendImages sends url as an image message and closes the
                            // dialog in its finally block, then the optional text follows.
                            sendImages();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextMessage(getIntent().getStringExtra("content"));
                            }
                        }

                    } else if (partialSelected && partialFriends.size() > 0) {
                        ArrayList<String> idList = new ArrayList<String>();
                        Logger.log(TAG, "全选转非全选状态下" + partialFriends.size());
                        // Recipients are rebuilt from partialFriends, keeping checked members with
                        // an identifier; since allSelected is false here, the senders read this
                        // list.
                        selectedFriends = new ArrayList<GroupMember>();
                        for (GroupMember info : partialFriends) {
                            if (info.isChecked() && !TextUtils.isEmpty(info.getUserIdentifier())) {
                                idList.add(info.getUserIdentifier());

                                Logger.log(TAG, "全选转非全选状态下" + info);
                                selectedFriends.add(info);
                            }
                        }


                        getResources().getDisplayMetrics();
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(ShareLinkToFriendAc3.this);
                        }
                        loadingDialog.setMessage("数据提交中,请稍后...");
                        loadingDialog.show();


                        // Same split between local file and link as the all-selected branch; only
                        // the recipient source differs.
                        if (!url.startsWith("http://") && !url.startsWith("https://")
                                && !url.startsWith("HTTP://") && !url.startsWith("HTTPs://")) {
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextMessage(getIntent().getStringExtra("content"));
                            }

                            // Same scaling, thumbnail and two JPEG writes as the all-selected
                            // branch, with the same sizes and qualities.
                            Bitmap mBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap
                                    (new File(url), 480, 800);
                            Bitmap mThumBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 320, 480);


                            //原图
                            Date date = new Date();
                            File fileOrigin = new File(picVideoDir + date.getTime() + ".jpeg");
                            BufferedOutputStream bos = null;
                            try {
                                bos = new BufferedOutputStream(new FileOutputStream
                                        (fileOrigin));
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                                Logger.log(TAG, "原图片地址--->" + fileOrigin.getAbsolutePath());
                                originalImagePath = fileOrigin.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(bos);
                            }

                            //缩略图
                            Date date2 = new Date();
                            File fileThumb = new File(picVideoDir + date2.getTime() + ".jpeg");
                            BufferedOutputStream bosThumb = null;
                            try {
                                bosThumb = new BufferedOutputStream(new FileOutputStream
                                        (fileThumb));
                                mThumBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bosThumb);
                                bosThumb.flush();
                                bosThumb.close();
                                Logger.log(TAG, "缩略图地址--->" + fileThumb.getAbsolutePath());
                                thumbnailPath = fileThumb.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(bosThumb);
                            }

                            if (mBitmap != null)
                                mBitmap.recycle();
                            if (mThumBitmap != null)
                                mThumBitmap.recycle();





                            // Same upload order as before: source file at index 0, thumbnail at
                            // index 1.
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(url);
                            paths.add(thumbnailPath);
                            imageUploader = new UploadOneImagePresenter(ShareLinkToFriendAc3.this, paths, spUtil.getUserId(), "Android", "http://upload.example/api/upload_image.php");
                            imageUploader.uploadOneImage();
                        } else {

                            // Link path for these recipients; the dialog is closed in the finally
                            // block of sendImages.
                            sendImages();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextMessage(getIntent().getStringExtra("content"));
                            }
                        }
                    } else if (selectedList.size() > 0) {
                        ArrayList<String> idList = new ArrayList<String>();
                        // Keeps only entries still checked; if all were unchecked the list is
                        // empty, so sendImages and onImageUploaded show a toast and
                        // sendTextMessage returns without one.
                        selectedFriends = new ArrayList<GroupMember>();
                        for (GroupMember info : selectedList) {
                            if (info.isChecked() && !TextUtils.isEmpty(info.getUserIdentifier())) {
                                idList.add(info.getUserIdentifier());
                                selectedFriends.add(info);
                            }
                        }


                        getResources().getDisplayMetrics();
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(ShareLinkToFriendAc3.this);
                        }
                        loadingDialog.setMessage("数据提交中,请稍后...");
                        loadingDialog.show();

                        // Same local-file and link handling as the two branches above.
                        if (!url.startsWith("http://") && !url.startsWith("https://")
                                && !url.startsWith("HTTP://") && !url.startsWith("HTTPs://")) {
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextMessage(getIntent().getStringExtra("content"));
                            }

                            // Same scaling and thumbnail steps as in the other two branches.
                            Bitmap mBitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap
                                    (new File(url), 480, 800);
                            Bitmap mThumBitmap = ThumbnailUtils.extractThumbnail(mBitmap, 320, 480);


                            //原图
                            Date date = new Date();
                            File fileOrigin = new File(picVideoDir + date.getTime() + ".jpeg");
                            BufferedOutputStream bos = null;
                            try {
                                bos = new BufferedOutputStream(new FileOutputStream
                                        (fileOrigin));
                                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                bos.flush();
                                bos.close();
                                Logger.log(TAG, "原图片地址--->" + fileOrigin.getAbsolutePath());
                                originalImagePath = fileOrigin.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(bos);
                            }

                            //缩略图
                            Date date2 = new Date();
                            File fileThumb = new File(picVideoDir + date2.getTime() + ".jpeg");
                            BufferedOutputStream bosThumb = null;
                            try {
                                bosThumb = new BufferedOutputStream(new FileOutputStream
                                        (fileThumb));
                                mThumBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bosThumb);
                                bosThumb.flush();
                                bosThumb.close();
                                Logger.log(TAG, "缩略图地址--->" + fileThumb.getAbsolutePath());
                                thumbnailPath = fileThumb.getAbsolutePath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeQuietly(bosThumb);
                            }

                            if (mBitmap != null)
                                mBitmap.recycle();
                            if (mThumBitmap != null)
                                mThumBitmap.recycle();




                            // Source file at index 0 and thumbnail at index 1, the order
                            // onImageUploaded expects.
                            ArrayList<String> paths = new ArrayList<>();
                            paths.add(url);
                            paths.add(thumbnailPath);
                            imageUploader = new UploadOneImagePresenter(ShareLinkToFriendAc3.this, paths, spUtil.getUserId(), "Android", "http://upload.example/api/upload_image.php");
                            imageUploader.uploadOneImage();
                        } else {
                            // Link path, with the text following the image as in the other
                            // branches.
                            sendImages();
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("content"))) {
                                sendTextMessage(getIntent().getStringExtra("content"));
                            }
                        }
                    } else {
                        // Shown when no branch applies, for example when nothing has been tapped.
                        Toast.makeText(getApplicationContext(), "请至少选择一位好友!", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Toggles select-all; partialFriends is reset to the full list on every click, before
            // the current state is checked.
            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!partialFriends.isEmpty()) {
                        partialFriends.clear();
                    }
                    partialFriends.addAll(allFriends);

                    // Clearing: every member is unchecked and the count shows 0. The item listener
                    // is not put back here, so the one installed by select-all stays active.
                    if (allChecked) {
                        allChecked = false;
                        updateSelectAllView();


                        for (GroupMember info : allFriends) {
                            info.setChecked(false);
                        }

                        // A new adapter makes every row redraw from the changed checked flags.
                        friendAdapter = new GroupBuildAdapter(ShareLinkToFriendAc3.this, allFriends);
                        friendListView.setAdapter(friendAdapter);
                        countText.setText("0");

                        allSelected = false;
                    } else {

                        selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                        allChecked = true;
                        Logger.log(TAG, "all select ");
                        updateSelectAllView();


                        // Checking: every member is marked and the count shows the full size, so
                        // confirm takes the first branch.
                        for (GroupMember info : allFriends) {
                            info.setChecked(true);
                        }

                        friendAdapter = new GroupBuildAdapter(ShareLinkToFriendAc3.this, allFriends);
                        friendListView.setAdapter(friendAdapter);
                        countText.setText("" + allFriends.size());

                        allSelected = true;

                        // Replaces the first item listener until the next list load; taps now keep
                        // partialFriends and partialSelected up to date.
                        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Object item = friendListView.getItemAtPosition(i);
                                if (item instanceof GroupMember) {
                                    Logger.log(TAG, "XXXXXXX");
                                    GroupMember f = (GroupMember) item;
                                    // The first tap after select-all leaves that state and removes
                                    // the tapped friend from partialFriends before its checkbox is
                                    // toggled.
                                    if (allSelected) {
                                        Logger.log(TAG, "all select 2 select part ");
                                        allSelected = false;
                                        allChecked = false;
                                        partialFriends.remove(f);
                                        updateSelectAllView();
                                    }

                                    // Parsed from countText and capped at the friend count, like
                                    // the first listener.
                                    checkedCount = Integer.valueOf(countText
                                            .getText().toString().trim()) > allFriends.size() ? allFriends.size() : Integer.valueOf(countText.getText().toString().trim());
                                    // From the first tap on, confirm can use the partialFriends
                                    // branch.
                                    if (!partialSelected) {
                                        partialSelected = true;
                                    }

                                    ImageView checkbox = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);

                                    if (f.isChecked()) {
                                        f.setChecked(false);
                                        checkbox.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Never goes below zero.
                                        if (checkedCount > 1 || checkedCount == 1) {
                                            checkedCount--;
                                        }
                                        // An unchecked friend leaves partialFriends so it is not
                                        // sent to.
                                        if (!allSelected) {
                                            partialFriends.remove(f);
                                        }

                                    } else {
                                        f.setChecked(true);
                                        checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        checkedCount++;
                                        // A rechecked friend is added back once.
                                        if (!allSelected && !partialFriends.contains(f)) {
                                            partialFriends.add(f);
                                        }
                                    }
                                    countText.setText("" + checkedCount);
                                    Logger.log(TAG, "XXXXXXXinfoTmp.size()" + partialFriends.size());
                                    // Reaching the full count restores all-selected and clears
                                    // partialSelected. Example: 3 friends, select all, tap B
                                    // (count 2, partialFriends A and C), tap B again (count 3) and
                                    // the first confirm branch applies again.
                                    if (allFriends.size() == checkedCount) {
                                        Logger.log(TAG, " select part 2 all select ");
                                        allSelected = true;
                                        partialSelected = false;
                                        allChecked = true;
                                        updateSelectAllView();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            Logger.log(TAG, ex.toString());
        }
    }

    /**
     * 发送图片类型的消息
     */
    private void sendImages() {
        // Builds one local image message per recipient and sends them all as one batch request;
        // the finally block closes the loading dialog on every exit, including the early returns
        // for an empty list.
        try {
            imageReceiverIds = new ArrayList<String>();
            imageMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> list = new ArrayList<GroupMember>();
            // All-selected sends to every loaded friend; otherwise the recipients come from
            // selectedFriends built by the confirm handler.
            if (allSelected) {
                list.addAll(allFriends);
                if (allFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                list.addAll(selectedFriends);
                if (selectedFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            for (GroupMember f : list) {
                imageReceiverIds.add(f.getUserIdentifier());

                // currentMessage is overwritten each time through the loop, so afterwards it
                // refers to the last recipient's message.
                currentMessage = new ChatMessage();
                currentMessage.setPicMsgSend(true);
                currentMessage.setMessage("[图片]");
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                // Display name falls back from remark to nickname to user name, then to a fixed
                // string. Example: empty remark and nickname "Li" give "Li".
                currentMessage.setTo(!TextUtils.isEmpty(f.getRemark()) ? f.getRemark() : !TextUtils.isEmpty(f.getNickname()) ? f.getNickname() : !TextUtils.isEmpty(f.getUserName()) ? f.getUserName() : "示例土豪金不存在");
                currentMessage.setTouserid(f.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                // Overwrites the nickname set a few lines above, so getAppUserName is the value
                // kept.
                currentMessage.setNickname(spUtil.getAppUserName());
                currentMessage.setMsgId(spUtil.getUserId());
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);
                // Code "2" is the same message type passed to the batch presenter below; text uses
                // "1" and shares "7".
                currentMessage.setMsgType("2");
                currentMessage.setReaded(true);
                // The thumbnail comes from the "smallurl" extra, and the full image is url itself.
                currentMessage.setImage(getIntent().getStringExtra("smallurl"));
                currentMessage.setRealImage(url);
                // A temporary id from the current milliseconds; onMultiMsgSent replaces it with
                // the server's message_id.
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // Formatting then parsing drops the milliseconds. Example: 12:00:05.789
                    // becomes 12:00:05.000.
                    Date date = format.parse(format.format(System.currentTimeMillis()));
                    currentMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    // Builds the display time from the same second-precision text.
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(format.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                imageMessages.add(currentMessage);
            }

            // The reply to this batch is handled in onMultiMsgSent or onSendMultiMsgFailed, matched
            // against imageMessages.
            messageSender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), imageReceiverIds, 1, "[图片]", getIntent().getStringExtra("smallurl"), url, "2", "", "", spUtil.getUserId(), "Android", "api/message.php");//多人图片消息的发送
            messageSender.start();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }


    /**
     * The parameter receives the "content" extra text, not a link; an empty recipient list returns
     * without a toast, and this method never closes the loading dialog.
     */
    private void sendTextMessage(String url) {
        try {
            Logger.log(TAG, "*************sendTextMsg==================" + url);
            textReceiverIds = new ArrayList<String>();
            textMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> list = new ArrayList<GroupMember>();
            // Same recipient choice as sendImages.
            if (allSelected) {
                list.addAll(allFriends);
                if (allFriends.isEmpty()) {
                    return;
                }
            } else {
                list.addAll(selectedFriends);
                if (selectedFriends.isEmpty()) {
                    return;
                }
            }

            for (GroupMember f : list) {
                textReceiverIds.add(f.getUserIdentifier());

                // Text message with code "1" and no image fields; the reply is matched by receiver
                // id in onSuccess.
                ChatMessage msg = new ChatMessage();
                msg.setSending(true);
                msg.setMessage(url);
                msg.setNickname(spUtil.getNick());
                msg.setUserId(spUtil.getUserId());
                msg.setFrom(spUtil.getUserId());
                msg.setTo(!TextUtils.isEmpty(f.getRemark()) ? f.getRemark() : !TextUtils.isEmpty(f.getNickname()) ? f.getNickname() : !TextUtils.isEmpty(f.getUserName()) ? f.getUserName() : "示例土豪金不存在");
                msg.setTouserid(f.getUserIdentifier());
                msg.setFrouserid(spUtil.getUserIdentifier());
                msg.setNickname(spUtil.getAppUserName());
                msg.setMsgId(spUtil.getUserId());
                msg.setHeadImg(spUtil.getHeadImageUrl());
                msg.setType(1);
                msg.setMsgType("1");
                msg.setReaded(true);
                // Temporary id, replaced by the server's message_id in onSuccess.
                msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                msg.setMsgSendStatus(true);
                msg.setMsgSending(true);
                // Same second-precision time as the image messages.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(format.format(System.currentTimeMillis()));
                    msg.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    msg.setShowTimeStr(TimeUtil.formatShowTime(format.format(msg.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                textMessages.add(msg);
            }

            // The reply goes to onSuccess or onError, which handle textMessages and textSender.
            textSender = new SendMutilMsgVariantPresenter(this, spUtil.getUserIdentifier(), textReceiverIds, 1, url, "", "", "1", "", "", spUtil.getUserId(), "Android", "api/message.php");
            textSender.start();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    /**
     * All checked shows the pressed icon and the "全不选" label; otherwise the normal icon and "全选".
     */
    private void updateSelectAllView() {
        if (allChecked) {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            selectAllText.setText("全不选");
        } else {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            selectAllText.setText("全选");
        }
    }

    /**
     * Does nothing for null and only prints a close failure, so it can run in a finally block
     * after an explicit close.
     */
    private void closeQuietly(BufferedOutputStream bos) {
        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Server reply: same member filter and setup as the offline path in loadFriends.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> groupMembers) {
        try {
            List<GroupMember> mGroupMembers = new ArrayList<>();
            for (GroupMember groupMember : groupMembers) {
                // Type 0, non-empty identifier and not the signed-in user, exactly as in the
                // offline filter.
                if (groupMember.getMemberType() == 0 && !TextUtils.isEmpty(groupMember.getUserIdentifier()) && !groupMember.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                    mGroupMembers.add(groupMember);
                }
            }

            if (mGroupMembers.size() > 0) {
                friendAdapter = new GroupBuildAdapter(ShareLinkToFriendAc3.this, mGroupMembers);

                friendListView.setAdapter(friendAdapter);
                // Listeners are attached only once a non-empty list is shown, so selectedList
                // starts empty for each new list.
                setupListeners();

                if (!allFriends.isEmpty()) {
                    allFriends.clear();
                }
                allFriends.addAll(mGroupMembers);
            }
        } catch (Exception ex) {
            Logger.log(TAG, ex.toString());
        }
    }

    /**
     * Shows the server's "message" field, then falls back to the contacts stored locally, as the
     * offline path does.
     */
    @Override
    public void onFriendListError(String result) {
        try {
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_LONG).show();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }

            // Background read of local contacts; the list is filled on the main thread in
            // onPostExecute.
            new AsyncTask<Void, Void, List<GroupMember>>() {

                @Override
                protected List<GroupMember> doInBackground(Void... params) {
                    return YjbApplication.messageDao.getContacts();
                }

                @Override
                protected void onPostExecute(List<GroupMember> contactInfos) {
                    try {


                        List<GroupMember> mGroupMembers = new ArrayList<>();
                        for (GroupMember groupMember : contactInfos) {
                            // Same member filter as the other two load paths.
                            if (groupMember.getMemberType() == 0 && !TextUtils.isEmpty(groupMember.getUserIdentifier()) && !groupMember.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                                mGroupMembers.add(groupMember);
                            }
                        }

                        if (mGroupMembers.size() > 0) {
                            friendAdapter = new GroupBuildAdapter(ShareLinkToFriendAc3.this, mGroupMembers);

                            friendListView.setAdapter(friendAdapter);
                            setupListeners();

                            if (!allFriends.isEmpty()) {
                                allFriends.clear();
                            }
                            allFriends.addAll(mGroupMembers);
                        }
                    } catch (Exception ex) {
                        Logger.log(TAG, ex.toString());
                    }
                }
            }.execute();
        } catch (Exception ex) {
            Logger.log(TAG, ex.toString());
        }
    }

    /**
     * Reads group_id from the nested "data" object, passes it to GroupMsgUtils.sendGroupDelete and
     * closes the screen.
     */
    @Override
    public void onCreateGroupSuccess(String result) {
        try {
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_LONG).show();
            // getString2 is applied twice: first to take the "data" JSON, then to read group_id
            // from it.
            String groupId = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "group_id");
            GroupMsgUtils.sendGroupDelete(groupId);
            finish();
        } catch (Exception ex) {
            Logger.log(TAG, ex.toString());
        }
    }

    /**
     * Only shows the "message" field of the reply.
     */
    @Override
    public void onCreateGroupError(String msg) {
        try {
            Toast.makeText(this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Builds a type "7" share message from the link's title, content and image for each friend in
     * selectedFriends, even when allSelected is true, and sends them as one batch.
     */
    @Override
    public void onExtractUrlSuccess(String result) {

        try {
            Logger.log(TAG, "title=" + JsonHelper.getString2(result, "title"));
            Logger.log(TAG, "content=" + JsonHelper.getString2(result, "content"));
            Logger.log(TAG, "image=" + JsonHelper.getString2(result, "image"));
            String title = JsonHelper.getString2(result, "title");
            String content = !TextUtils.isEmpty(JsonHelper.getString2(result, "content")) ? JsonHelper.getString2(result, "content") : "[示例分享]";
            String blogImg = !TextUtils.isEmpty(JsonHelper.getString2(result, "image")) ? JsonHelper.getString2(result, "image") : "assets://logo_icon";

            imageReceiverIds = new ArrayList<String>();
            imageMessages = new ArrayList<ChatMessage>();
            for (GroupMember f : selectedFriends) {
                imageReceiverIds.add(f.getUserIdentifier());

                // Each loop pass replaces currentMessage, so afterwards it holds the last
                // recipient's share message.
                currentMessage = new ChatMessage();
                currentMessage.setSendShareMsg(true);
                currentMessage.setMessage(content);
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo(!TextUtils.isEmpty(f.getRemark()) ? f.getRemark() : !TextUtils.isEmpty(f.getNickname()) ? f.getNickname() : !TextUtils.isEmpty(f.getUserName()) ? f.getUserName() : "示例土豪金不存在");
                currentMessage.setTouserid(f.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                currentMessage.setNickname(spUtil.getAppUserName());
                currentMessage.setMsgId(spUtil.getUserId());
                // Title, link and image fill the share card fields of the message.
                currentMessage.setUrlTitle(title);
                currentMessage.setUrlBlog(url);
                currentMessage.setImage(blogImg);
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);
                currentMessage.setMsgType("7");
                currentMessage.setReaded(true);
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                // Local time cut to whole seconds until the reply gives the server time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(format.format(System.currentTimeMillis()));
                    currentMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(format.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(TAG, "share  personal msg ....");
                imageMessages.add(currentMessage);
            }

            // This goes through the same presenter as images, so the reply also lands in
            // onMultiMsgSent or onSendMultiMsgFailed.
            messageSender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), imageReceiverIds, 1, content, blogImg, "", "7", title, url, spUtil.getUserId(), "Android", "api/message.php");
            messageSender.start();


            // The link request is done once the batch is started, so it is cancelled and dropped.
            if (linkRequest != null) {
                linkRequest.cancel();
                linkRequest = null;
            }
        } catch (Exception e) {
            if (linkRequest != null) {
                linkRequest.cancel();
                linkRequest = null;
            }
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * "sendError" is logged as a timeout and the request is kept; any other message drops the
     * reference without cancelling it.
     */
    @Override
    public void onExtractUrlError(String message) {

        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                Logger.log(TAG, "获取链接信息请求超时");
            } else {
                if (linkRequest != null) {
                    linkRequest = null;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (linkRequest != null) {
                linkRequest = null;
            }
        }
    }

    /**
     * Updates only currentMessage with the server's data.message_id and data.create_time, notifies
     * the receiver with sendMessageType04, saves the message if the store allows it, and sets
     * shareType.
     */
    @Override
    public void onSendSuccess(String message) {
        try {
            String msgid = JsonHelper.getString2(JsonHelper.getString2(message, "data"), "message_id");
            currentMessage.setMsgIdAlt(String.valueOf(msgid));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is in seconds and is multiplied by 1000 to milliseconds. Example: 90
            // becomes 90000 ms, then the value is cut to whole seconds.
            Date date = format.parse(format.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(message, "data"), "create_time")) * 1000));
            Logger.log(TAG, "send time------>" + TimeUtil.formatShowTime(format.format(date)));
            currentMessage.setDate(date);
            try {
                currentMessage.setShowTimeStr(TimeUtil.formatShowTime(format.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentMessage.setMsgSendStatus(true);
            currentMessage.setMsgSending(false);
            // Sends the sender, receiver and new server id through MessageUtils.sendMessageType04.
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), currentMessage.getTouserid(), currentMessage.getMsgIdAlt());
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            // canSaveMessage decides whether the message is stored at all.
            if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), currentMessage)) {
                YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage);
            }
            YjbApplication.getInstance().shareType = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
            Logger.log(TAG, "分享成功1");
            // The request is finished, so it is cancelled and dropped on both the success and the
            // exception path.
            if (pendingSend != null) {
                pendingSend.cancel();
                pendingSend = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (pendingSend != null) {
                pendingSend.cancel();
                pendingSend = null;
            }
        }
    }

    /**
     * Only "sendError" marks currentMessage as failed, saves it and shows the failure toast; any
     * other message just releases the request.
     */
    @Override
    public void onSendError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                currentMessage.setMsgSendStatus(false);
                currentMessage.setMsgSending(false);
                currentMessage.setMsgId(spUtil.getUserId());
                if (YjbApplication.messageDao == null) {
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), currentMessage)) {
                    YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage);
                }
                YjbApplication.getInstance().shareType = true;
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_LONG).show();
                Logger.log(TAG, "消息发送失败显示.........");
            }

            if (pendingSend != null) {
                pendingSend.cancel();
                pendingSend = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (pendingSend != null) {
                pendingSend.cancel();
                pendingSend = null;
            }
        }
    }

    /**
     * 获取消息发送时间
     */
    @Override
    public void onSuccess(String result) {
        try {

            JSONArray array = new JSONArray(JsonHelper.getString2(result, "data"));
            List<LabelledValue> infoList = new ArrayList<LabelledValue>();
            for (int i = 0; i < array.length(); i++) {
                LabelledValue entity = new LabelledValue();
                // Each element is turned back into a string so getString2 can read its fields.
                JSONObject obj = (JSONObject) array.get(i);
                entity.name = JsonHelper.getString2(obj.toString(), "message_id");
                entity.value = JsonHelper.getString2(obj.toString(), "recv_id");
                entity.extra = JsonHelper.getString2(obj.toString(), "create_time");

                infoList.add(entity);
            }

            // Each text message takes the first reply entry whose recv_id equals its receiver;
            // messages without a match keep their temporary id and are not saved.
            for (ChatMessage msg : textMessages) {
                for (LabelledValue entity : infoList) {
                    if (msg.getTouserid().equals(entity.value)) {
                        msg.setMsgIdAlt(entity.name);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // Seconds to milliseconds, then cut to whole seconds as elsewhere.
                        Date date = format.parse(format.format(Long.parseLong(entity.extra) * 1000));
                        msg.setDate(date);
                        try {
                            msg.setShowTimeStr(TimeUtil.formatShowTime(format.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        msg.setMsgSendStatus(true);
                        msg.setMsgSending(false);
                        // Notify the receiver, then the registered listener, then store the
                        // message, in that order.
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), msg.getTouserid(), msg.getMsgIdAlt());
                        // The listener is called only if one was registered and has not been
                        // collected.
                        if (messageListener != null && messageListener.get() != null) {
                            messageListener.get().onMessageUpdated(msg);
                        }

                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), msg)) {
                            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg);
                        }
                        break;
                    }
                }
            }
            // Not reached if an entry throws part way, so the remaining messages are skipped and
            // shareType is left unset.
            YjbApplication.getInstance().shareType = true;
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        }
    }

    /**
     * "sendError" marks every text message as failed and saves each one; any other message only
     * releases textSender.
     */
    @Override
    public void onError(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                for (ChatMessage msg : textMessages) {
                    msg.setMsgSendStatus(false);
                    msg.setMsgSending(false);
                    msg.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), msg)) {
                        YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg);
                    }
                }

                YjbApplication.getInstance().shareType = true;
                Logger.log(TAG, "消息发送失败显示.........");
            }

            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        }
    }

    /**
     * Same matching as onSuccess, but for imageMessages; on success it shows a toast and closes
     * the screen.
     */
    @Override
    public void onMultiMsgSent(String result) {
        try {
            JSONArray array = new JSONArray(JsonHelper.getString2(result, "data"));
            List<LabelledValue> infoList = new ArrayList<LabelledValue>();
            for (int i = 0; i < array.length(); i++) {
                LabelledValue entity = new LabelledValue();
                JSONObject obj = (JSONObject) array.get(i);
                entity.name = JsonHelper.getString2(obj.toString(), "message_id");
                entity.value = JsonHelper.getString2(obj.toString(), "recv_id");
                entity.extra = JsonHelper.getString2(obj.toString(), "create_time");

                infoList.add(entity);
            }

            // The first reply entry whose recv_id matches a message's receiver gives it a server
            // id and time; unmatched messages are left as they are.
            for (ChatMessage msg : imageMessages) {
                for (LabelledValue entity : infoList) {
                    if (msg.getTouserid().equals(entity.value)) {
                        msg.setMsgIdAlt(entity.name);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = format.parse(format.format(Long.parseLong(entity.extra) * 1000));
                        msg.setDate(date);
                        try {
                            msg.setShowTimeStr(TimeUtil.formatShowTime(format.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        msg.setMsgSendStatus(true);
                        msg.setMsgSending(false);
                        // Receiver notification, then the listener, then storage, as for text
                        // messages.
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), msg.getTouserid(), msg.getMsgIdAlt());
                        if (messageListener != null && messageListener.get() != null) {
                            messageListener.get().onMessageUpdated(msg);
                        }

                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                        }
                        if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), msg)) {
                            YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg);
                        }
                        break;
                    }
                }
            }
            YjbApplication.getInstance().shareType = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
            Logger.log(TAG, "分享成功2");
            // finish only schedules the close, so the presenter below is still cancelled.
            finish();
            if (messageSender != null) {
                messageSender.cancel();
                messageSender = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (messageSender != null) {
                messageSender.cancel();
                messageSender = null;
            }
        }
    }

    /**
     * "sendError" marks every pending image or share message as failed and saves it; any other
     * reply shows its "message" field instead.
     */
    @Override
    public void onSendMultiMsgFailed(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                for (ChatMessage msg : imageMessages) {
                    msg.setMsgSendStatus(false);
                    msg.setMsgSending(false);
                    msg.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), msg)) {
                        YjbApplication.messageDao.saveMessage(spUtil.getUserId(), msg);
                    }
                }
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
                YjbApplication.getInstance().shareType = true;
                Logger.log(TAG, "消息发送失败显示.........");
            } else {
                Toast.makeText(getApplicationContext(), JsonHelper.getString2(message, "message"), Toast.LENGTH_LONG).show();
            }
            if (messageSender != null) {
                messageSender.cancel();
                messageSender = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "send msg error------" + e.toString());
            if (messageSender != null) {
                messageSender.cancel();
                messageSender = null;
            }
        }
    }

    /**
     * Receives the uploaded paths in the order they were sent, full image at 0 and thumbnail at 1,
     * builds one message per recipient and sends the batch.
     */
    @Override
    public void onImageUploaded(ArrayList<String> path) {
        try {
            // Closes the dialog first, so it is gone even when the list is empty or a later step
            // throws.
            loadingDialog.dismiss();
            Logger.log(TAG, "原始图片地址path------->" + path.get(0));
            Logger.log(TAG, "缩略图图片地址path------->" + path.get(1));

            imageReceiverIds = new ArrayList<String>();
            imageMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> list = new ArrayList<GroupMember>();
            // Same recipient choice as sendImages, with a toast and early return on an empty list.
            if (allSelected) {
                list.addAll(allFriends);
                if (allFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                list.addAll(selectedFriends);
                if (selectedFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            for (GroupMember f : list) {
                imageReceiverIds.add(f.getUserIdentifier());

                currentMessage = new ChatMessage();
                currentMessage.setPicMsgSend(true);
                currentMessage.setMessage("[图片]");
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo(!TextUtils.isEmpty(f.getRemark()) ? f.getRemark() : !TextUtils.isEmpty(f.getNickname()) ? f.getNickname() : !TextUtils.isEmpty(f.getUserName()) ? f.getUserName() : "示例土豪金不存在");
                currentMessage.setTouserid(f.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                currentMessage.setNickname(spUtil.getAppUserName());
                currentMessage.setMsgId(spUtil.getUserId());
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);
                currentMessage.setMsgType("2");
                currentMessage.setReaded(true);
                currentMessage.setImage("file://" + thumbnailPath);
                currentMessage.setRealImage("file://" + originalImagePath);
                // Temporary id replaced by the server id in onMultiMsgSent.
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(format.format(System.currentTimeMillis()));
                    currentMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(format.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                imageMessages.add(currentMessage);
            }

            // Index 1 is the thumbnail and index 0 the full image, in the order the upload list
            // was built. The reply comes back to onMultiMsgSent or onSendMultiMsgFailed.
            messageSender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), imageReceiverIds, 1, "[图片]", "http://" + path.get(1), "http://" + path.get(0), "2", "", "", spUtil.getUserId(), "Android", "api/message.php");//多人图片消息的发送
            messageSender.start();

            // The upload is finished, so its reference is dropped whether or not sending throws.
            if (imageUploader != null) {
                imageUploader = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showUploadImgSuccess------" + e.toString());
            if (imageUploader != null) {
                imageUploader = null;
            }
        }
    }

    /**
     * Closes the dialog and drops the upload reference; no toast is shown, no message is saved and
     * the screen stays open.
     */
    @Override
    public void onImageUploadFailed(String message) {
        loadingDialog.dismiss();
        if (imageUploader != null) {
            imageUploader = null;
        }
    }
}
