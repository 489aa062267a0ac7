/*
 * Lets the user tick friends in a list and forward a video to them, plus an optional text from the
 * "content" extra, each as one batch request. The friend list comes from GetFriendListPresenter
 * when a network is available. Otherwise, or after that request fails, it comes from
 * YjbApplication.messageDao; both routes filter the rows, bind a GroupBuildAdapter and call
 * setupClickListeners. On send, a video with remote addresses goes straight to shareVideoMessages;
 * otherwise the file at videoUrl is compressed when over a size threshold, uploaded by
 * uploadVideoFiles, and showUploadSuccess builds the batch. Batch result callbacks match server
 * ids to the locally built ChatMessage lists by receiver id and update stored copies.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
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
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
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
 * Serves as the callback target for the presenters constructed with this as their first argument,
 * and the result handlers depend on shared fields. onMultiMsgSent and onSendMultiMsgFailed walk
 * messageList, filled by shareVideoMessages, showUploadSuccess or onExtractUrlSuccess. onSuccess
 * and onError walk sentMessages, filled by sendTextMessages. Each builder replaces its list with a
 * new one before filling it, so a result callback works on the list from the latest build.
 */
public class ShareVideo2FriendAc
  extends Activity
  implements FriendListCallback, ShareCallback, FriendListView, BatchSendCallback, SendMutilMsgView, SendMutilMsgVariantView
{
  /**
   * True when the whole loaded list counts as ticked, set by the select-all toggle or when the
   * tick count reaches allVideos.size(). The send handler tests it first, and the message builders
   * then address every row of allVideos instead of selectedItems.
   */
  protected boolean allSelected;
  protected GroupMember currentItem;
  /**
   * Tick count kept by the item listener that select-all installs; it is re-read from countText
   * and clamped on each click, then written back there.
   */
  protected Integer selectedCount;
  private UploadOneImagePresenter uploadTask;
  private List<ContactItem> contactList;
  private ContactItem currentContact;
  /**
   * Set to null when dialogKeyListener closes it, which is why each send branch builds a new
   * LoadingDialog2 when this is null.
   */
  private LoadingDialog2 progressDialog;
  private GroupBuildAdapter adapter;
  private GetFriendListPresenter shareRequest;
  private String logTag = "ShareVideo2FriendAc";
  /**
   * Rows clicked through the first item listener, recreated empty by setupClickListeners. A row is
   * added the first time it is clicked, ticked or not, and is not removed on untick, so the send
   * handler re-checks isSelected.
   */
  private List<GroupMember> selectedVideos = null;
  private ListView listView;
  private TextView countText;
  private ImageView backButton;
  private LinearLayout sendButton;

  /**
   * Receiver user ids, one per message built, handed to SendMutilMsgPresenter for the video or
   * link batch.
   */
  private ArrayList<String> pathList;
  /**
   * Ticked rows with a non-empty user id, gathered by the send handler from checkedItems or
   * selectedVideos. shareVideoMessages, sendTextMessages and showUploadSuccess use it when
   * allSelected is false, and onExtractUrlSuccess uses it regardless.
   */
  private ArrayList<GroupMember> selectedItems;
  /**
   * ChatMessages built for the current video or link batch; onMultiMsgSent fills in server ids and
   * times on them, and onSendMultiMsgFailed marks them failed.
   */
  private ArrayList<ChatMessage> messageList;
  /**
   * Last ChatMessage built by a builder loop; its file size is passed to the batch presenter, and
   * onSendSuccess and onSendError update this one message.
   */
  private ChatMessage currentMessage;
  protected ExtractUrlPresenter presenter;
  private SharePreferenceUtil spUtil;
  private String tempPath;
  private String tempName;
  /**
   * The "url" extra: either a remote address, which skips the upload, or a file path that is
   * sized, possibly compressed and uploaded.
   */
  private String videoUrl;
  /**
   * Tick count kept by the first item listener and mirrored in countText.
   */
  private int selectedNum = 0;
  private LinearLayout selectAllLayout;
  private ImageView selectAllIcon;
  private TextView selectAllText;
  /**
   * Drives the select-all icon and label through updateSelectAllState and decides which way the
   * select-all toggle goes next; the item listeners keep it in step with allSelected.
   */
  private boolean isAllSelected = false;
  /**
   * Filtered friend rows currently bound to the list. They are refilled in place after each load
   * that yields rows, and used for select-all and for the all-selected recipient list.
   */
  private List<GroupMember> allVideos = new ArrayList();

  /**
   * Set by createPicDir to the pic_video folder under the app directory.
   */
  private String picDir;
  /**
   * The "msg" extra; when it carries both mVideoAddr and mVideoThumbnail, the send path skips the
   * upload and forwards those addresses.
   */
  private ChatMessage shareMessage;
  private UploadFilesPresenterWithListeners fileUploader;

  /**
   * Set by the post-select-all item listener once the user changes a tick after select-all, and
   * cleared when the count climbs back to the full list. Together with a non-empty checkedItems,
   * it routes the send through the checkedItems branch.
   */
  protected boolean partialSelect = false;
  /**
   * Copy of allVideos taken at each select-all click, then pruned when a row is unticked and
   * extended when it is ticked again after select-all.
   */
  private List<GroupMember> checkedItems = new ArrayList();

  private SendMsgPresenter sendTask;
  /**
   * Receiver ids for the text batch built by sendTextMessages.
   */
  private ArrayList<String> receiverIds;
  /**
   * Text ChatMessages from sendTextMessages; onSuccess and onError update them.
   */
  private ArrayList<ChatMessage> sentMessages;
  /**
   * Video or link batch request; released after its result arrives and cancelled in onDestroy if
   * still held.
   */
  private SendMutilMsgPresenter shareTask;
  /**
   * Text batch request, released the same way after its reply and in onDestroy.
   */
  private SendMutilMsgVariantPresenter messageSender;
  /**
   * Compression task for files over the size threshold; cancelled in onDestroy.
   */
  private VideoCompressTask videoCompressor;
  /**
   * Static, so one listener registration serves all instances of this activity; the WeakReference
   * does not keep the listener from being garbage collected.
   */
  private static WeakReference<MessageUpdateListener> messageUpdateListenerRef;
  /**
   * The "smallurl" extra: thumbnail address or local path, sent alongside the video.
   */
  private String thumbUrl;

  /**
   * Receives each video ChatMessage after onMultiMsgSent has set its server id and time, before
   * the stored copy is updated.
   */
  public static abstract interface MessageUpdateListener
  {
    public abstract void onMessageUpdate(ChatMessage message);
  }

  /**
   * Finds the views, prepares the loading dialog and then calls initData, which must run after the
   * lookups because it uses listView and countText.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Passing 128 as both value and mask sets that one window flag bit and leaves the other flags
    // as they were.
    getWindow().setFlags(128, 128);

    setContentView(R.layout.share_link_to_friend);

    this.listView = ((ListView)findViewById(R.id.group_build_listview));
    this.backButton = ((ImageView)findViewById(R.id.group_build_back));
    this.sendButton = ((LinearLayout)findViewById(R.id.group_build_onclick));
    this.countText = ((TextView)findViewById(R.id.count));
    // Preferences helper that supplies the user id, identifier, nicknames and head image used in
    // the messages built here.
    this.spUtil = YjbApplication.getInstance().getSpUtil();

    this.selectAllLayout = ((LinearLayout)findViewById(R.id.share_to_friend_checked_lin));
    this.selectAllIcon = ((ImageView)findViewById(R.id.share_to_friend_checked_iv));
    this.progressDialog = new LoadingDialog2(this);
    this.selectAllText = ((TextView)findViewById(R.id.share_to_friend_checked_tv));

    // This second LoadingDialog2 replaces the one made above. Being non-cancelable, it does not
    // close on the default back or outside-touch dismissal, which leaves dialogKeyListener to
    // close it.
    this.progressDialog = new LoadingDialog2(this);
    this.progressDialog.setCancelable(false);
    this.progressDialog.setOnKeyListener(this.dialogKeyListener);

    initData();
  }

  /**
   * Closes the loading dialog on the key-down of key code 4 and nulls the field, so the next send
   * builds a fresh dialog. It returns false, so the key event is not consumed.
   */
  private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener()
  {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
      if ((keyCode == 4) && (event.getAction() == 0)) {
        if (ShareVideo2FriendAc.this.progressDialog != null) {
          ShareVideo2FriendAc.this.progressDialog.dismiss();
          ShareVideo2FriendAc.this.progressDialog = null;
        }

      }

      return false;
    }
  };

  /**
   * Reads the "url", "smallurl" and "msg" extras, then loads friends over the network when
   * available or from the local message database otherwise, and wires the back button. Any
   * exception is logged and ends the method.
   */
  private void initData()
  {
    try
    {
      this.videoUrl = getIntent().getStringExtra("url");
      Logger.print(this.logTag, "mUrl=" + this.videoUrl);
      this.thumbUrl = getIntent().getStringExtra("smallurl");
      Logger.print(this.logTag, "smallurl=" + this.thumbUrl);

      this.shareMessage = ((ChatMessage)getIntent().getParcelableExtra("msg"));
      this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
      // countText starts at the current selectedNum, 0 here; the item listeners parse this text
      // back into a count, so it has to stay a plain integer string.
      this.countText.setText("" + this.selectedNum);

      createPicDir();
      if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
        this.shareRequest = new GetFriendListPresenter(this, this.spUtil.getUserIdentifier(), this.spUtil.getUserId(), "Android", "api/friend.php");

        this.shareRequest.getFriendList();
      } else {
        // The DAO lives in a static field of YjbApplication and is created for the current user id
        // on first need; the other database paths in this class repeat the same check.
        if (YjbApplication.messageDao == null) YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());

        // offline: load friends from the local database
        new AsyncTask<Void, Void, List<GroupMember>>() {
          // The database read runs in doInBackground, off the UI thread, and the result is bound
          // in onPostExecute on the UI thread.
          @Override
          protected List<GroupMember> doInBackground(Void... params) {
            return YjbApplication.messageDao.getAllMessages();
          }

          @Override
          protected void onPostExecute(List<GroupMember> messages) {
            try {
              List<GroupMember> filteredList = new ArrayList();
              for (GroupMember message : messages) {
                // Keeps rows whose state is 0 and whose user id differs from the current user's
                // identifier. For example, rows (A, state 0), (B, state 1) and (own id, state 0)
                // leave only A.
                if ((message.getState() == 0) && (!message.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())))
                {
                  filteredList.add(message);
                }
              }
              // An empty result leaves any earlier adapter and allVideos in place.
              if (filteredList.size() > 0) {
                ShareVideo2FriendAc.this.adapter = new GroupBuildAdapter(ShareVideo2FriendAc.this, filteredList);
                ShareVideo2FriendAc.this.listView.setAdapter(ShareVideo2FriendAc.this.adapter);
                // Listeners are wired before allVideos is refilled; this order works because they
                // read allVideos only when a click happens.
                ShareVideo2FriendAc.this.setupClickListeners();
                
                // Refilled in place so a second load replaces rows rather than appending them.
                if (!ShareVideo2FriendAc.this.allVideos.isEmpty()) ShareVideo2FriendAc.this.allVideos.clear();
                ShareVideo2FriendAc.this.allVideos.addAll(filteredList);
              }
            }
            catch (Exception e) {
              Logger.print(ShareVideo2FriendAc.this.logTag, e.toString());
            }
          }
        }
        .execute(new Void[0]);
      }

      this.backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ShareVideo2FriendAc.this.finish();
        }
      });
    }
    catch (Exception e) {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Builds the pic_video folder path under FileUtils.getAppDir() with a trailing slash, and
   * creates it, parents included, when absent.
   */
  private void createPicDir() {
    String appDir = FileUtils.getAppDir();
    this.picDir = (appDir + "/" + "pic_video" + "/");
    File dir = new File(this.picDir);
    if (!dir.exists()) dir.mkdirs();
  }

  /**
   * Wires three handlers: a row-click listener that toggles ticks and keeps selectedNum, the send
   * button, and the select-all toggle, which can swap in a second row-click listener. It is called
   * after each load that yields rows, so selectedVideos starts empty again each time.
   */
  private void setupClickListeners() {
    try {
      this.selectedVideos = new ArrayList();

      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          Object obj = ShareVideo2FriendAc.this.listView.getItemAtPosition(position);

          // Reads the displayed count and clamps it to the list size; with countText "7" and five
          // rows, selectedNum becomes 5. The text is re-read here because the select-all toggle
          // writes countText without touching selectedNum.
          ShareVideo2FriendAc.this.selectedNum = (Integer.valueOf(ShareVideo2FriendAc.this.countText.getText().toString().trim()).intValue() > ShareVideo2FriendAc.this.allVideos.size() ? ShareVideo2FriendAc.this.allVideos.size() : Integer.valueOf(ShareVideo2FriendAc.this.countText.getText().toString().trim()).intValue());
          if ((obj instanceof GroupMember)) {
            GroupMember info = (GroupMember)obj;
            // Only the clicked row's checkbox image changes; the adapter is not rebuilt.
            ImageView imageView = (ImageView)view.findViewById(R.id.group_build_checkbox_normal);

            if (info.isSelected()) {
              info.setSelected(false);
              imageView.setImageResource(R.drawable.group_build_checkbox_normal);
              // Equivalent to selectedNum >= 1, so unticking never takes the count below 0.
              if ((ShareVideo2FriendAc.this.selectedNum > 1) || (ShareVideo2FriendAc.this.selectedNum == 1)) ShareVideo2FriendAc.this.selectedNum -= 1;
            }
            else {
              info.setSelected(true);
              imageView.setImageResource(R.drawable.group_build_checkbox_pressed);
              ShareVideo2FriendAc.this.selectedNum += 1;
            }
            ShareVideo2FriendAc.this.countText.setText("" + ShareVideo2FriendAc.this.selectedNum);
            // With three rows, ticking the third (count 2 to 3) turns both all-selected flags on;
            // unticking one (3 to 2) turns them off through the next check.
            if (ShareVideo2FriendAc.this.allVideos.size() == ShareVideo2FriendAc.this.selectedNum) {
              Logger.print(ShareVideo2FriendAc.this.logTag, " select part 2 all select ");
              ShareVideo2FriendAc.this.allSelected = true;
              ShareVideo2FriendAc.this.isAllSelected = true;
              ShareVideo2FriendAc.this.updateSelectAllState();
            }
            if (ShareVideo2FriendAc.this.allVideos.size() > ShareVideo2FriendAc.this.selectedNum) {
              Logger.print(ShareVideo2FriendAc.this.logTag, " all select 2 select part  ");
              ShareVideo2FriendAc.this.allSelected = false;
              ShareVideo2FriendAc.this.isAllSelected = false;
              ShareVideo2FriendAc.this.updateSelectAllState();
            }
            if (!ShareVideo2FriendAc.this.selectedVideos.contains(info)) ShareVideo2FriendAc.this.selectedVideos.add(info);
          }
        }
      });
      // Tries the branches in order: allSelected, then partialSelect with a non-empty
      // checkedItems, then a non-empty selectedVideos; anything else counts as nothing selected.
      this.sendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button stays disabled until onMultiMsgSent or onSendMultiMsgFailed re-enables it in
          // their finally blocks, the upload error handler does, or an empty selection below does. This blocks a second
          // send while one is running.
          ShareVideo2FriendAc.this.sendButton.setBackgroundResource(R.drawable.group_build_onclick_pressed);
          ShareVideo2FriendAc.this.sendButton.setEnabled(false);
          if (ShareVideo2FriendAc.this.allSelected) {
            ShareVideo2FriendAc.this.getResources().getDisplayMetrics();
   
            // dialogKeyListener may have nulled the dialog, so a new one is built here.
            if (ShareVideo2FriendAc.this.progressDialog == null) {
              ShareVideo2FriendAc.this.progressDialog = new LoadingDialog2(ShareVideo2FriendAc.this);
              ShareVideo2FriendAc.this.progressDialog.setCancelable(false);
              ShareVideo2FriendAc.this.progressDialog.setOnKeyListener(ShareVideo2FriendAc.this.dialogKeyListener);
            }
            ShareVideo2FriendAc.this.progressDialog.setMessage("数据提交中,请稍后...");
            ShareVideo2FriendAc.this.progressDialog.show();

            if (((ShareVideo2FriendAc.this.shareMessage != null) && (!TextUtils.isEmpty(ShareVideo2FriendAc.this.shareMessage.mVideoAddr)) && (!TextUtils.isEmpty(ShareVideo2FriendAc.this.shareMessage.mVideoThumbnail))) || (((ShareVideo2FriendAc.this.videoUrl.startsWith("http://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("https://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("HTTP://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("HTTPs://"))) && ((ShareVideo2FriendAc.this.thumbUrl.startsWith("http://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("https://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("HTTP://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("HTTPs://")))))
            {
              // The video batch is started before the text batch, each through its own presenter.
              ShareVideo2FriendAc.this.shareVideoMessages();

              if (!TextUtils.isEmpty(ShareVideo2FriendAc.this.getIntent().getStringExtra("content")))
                ShareVideo2FriendAc.this.sendTextMessages(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"));
            }
            else {
              // In the upload branch the text batch starts before the upload, so the text can
              // reach friends ahead of the video.
              if (!TextUtils.isEmpty(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"))) {
                ShareVideo2FriendAc.this.sendTextMessages(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"));
              }
              // Index 0 holds the video and index 1 the thumbnail; uploadVideoFiles and
              // showUploadSuccess read them in that order.
              final ArrayList pathTmp = new ArrayList();
              pathTmp.add(ShareVideo2FriendAc.this.videoUrl);
              pathTmp.add(ShareVideo2FriendAc.this.thumbUrl);
              Logger.print(ShareVideo2FriendAc.this.logTag, "视频=" + ShareVideo2FriendAc.this.videoUrl);
              Logger.print(ShareVideo2FriendAc.this.logTag, "缩略图地址=" + ShareVideo2FriendAc.this.thumbUrl);
              // The size FileSizeUtils reports for unit 3 is compared with 2.5 through
              // Double.compareTo. Only a strictly larger value is compressed, so exactly 2.5
              // uploads as is.
              if (new Double(FileSizeUtils.getSizeIn(ShareVideo2FriendAc.this.videoUrl, 3)).compareTo(new Double("2.5")) > 0) {
                Logger.print(ShareVideo2FriendAc.this.logTag, "视频大于2.5M需要压缩");
                ShareVideo2FriendAc.this.videoCompressor = new VideoCompressTask(ShareVideo2FriendAc.this, ShareVideo2FriendAc.this.videoUrl);

                // On success the compressed output replaces the video path, while the thumbnail
                // stays the original.
                ShareVideo2FriendAc.this.videoCompressor.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                  @Override
                  public void onSuccess(String resultPath) {
                    ArrayList path = new ArrayList();
                    path.add(0, resultPath);
                    path.add(1, ShareVideo2FriendAc.this.thumbUrl);
                    ShareVideo2FriendAc.this.uploadVideoFiles(path);
                  }
                });
                // If compression fails, the original files are uploaded instead, so a send still
                // goes out.
                ShareVideo2FriendAc.this.videoCompressor.setFailureListener(new VideoCompressTask.FailureCallback() {
                  @Override
                  public void onFailure(String resultPath) {
                    ShareVideo2FriendAc.this.uploadVideoFiles(pathTmp);
                  }
                });
                ShareVideo2FriendAc.this.videoCompressor.execute(new Void[0]);
              } else {
            	Logger.print(ShareVideo2FriendAc.this.logTag, "视频小于2.5M 不 需要压缩");
                ShareVideo2FriendAc.this.uploadVideoFiles(pathTmp);
              }
            }
          }
          else if ((ShareVideo2FriendAc.this.partialSelect) && (ShareVideo2FriendAc.this.checkedItems.size() > 0)) {
            ArrayList imgUrl = new ArrayList();

            Logger.print(ShareVideo2FriendAc.this.logTag, "全选转非全选状态下" + ShareVideo2FriendAc.this.checkedItems.size());
            ShareVideo2FriendAc.this.selectedItems = new ArrayList();
            for (GroupMember info : ShareVideo2FriendAc.this.checkedItems) {
              if ((info.isSelected()) && (!TextUtils.isEmpty(info.getUserId()))) {
                imgUrl.add(info.getUserId());
                Logger.print(ShareVideo2FriendAc.this.logTag, "全选转非全选状态下" + info);
                ShareVideo2FriendAc.this.selectedItems.add(info);
              }
            }
            // Returning here skips the dialog; showNothingSelected re-enables the button that was
            // disabled above.
            if (ShareVideo2FriendAc.this.selectedItems.isEmpty()) {
              ShareVideo2FriendAc.this.showNothingSelected();
              return;
            }

            ShareVideo2FriendAc.this.getResources().getDisplayMetrics();
         
            if (ShareVideo2FriendAc.this.progressDialog == null) {
              ShareVideo2FriendAc.this.progressDialog = new LoadingDialog2(ShareVideo2FriendAc.this);
              ShareVideo2FriendAc.this.progressDialog.setCancelable(false);
              ShareVideo2FriendAc.this.progressDialog.setOnKeyListener(ShareVideo2FriendAc.this.dialogKeyListener);
            }
            ShareVideo2FriendAc.this.progressDialog.setMessage("数据提交中,请稍后...");
            ShareVideo2FriendAc.this.progressDialog.show();

            // Same remote-versus-upload test as in the all-selected branch.
            if (((ShareVideo2FriendAc.this.shareMessage != null) && (!TextUtils.isEmpty(ShareVideo2FriendAc.this.shareMessage.mVideoAddr)) && (!TextUtils.isEmpty(ShareVideo2FriendAc.this.shareMessage.mVideoThumbnail))) || (((ShareVideo2FriendAc.this.videoUrl.startsWith("http://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("https://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("HTTP://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("HTTPs://"))) && ((ShareVideo2FriendAc.this.thumbUrl.startsWith("http://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("https://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("HTTP://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("HTTPs://")))))
            {
              ShareVideo2FriendAc.this.shareVideoMessages();

              if (!TextUtils.isEmpty(ShareVideo2FriendAc.this.getIntent().getStringExtra("content")))
                ShareVideo2FriendAc.this.sendTextMessages(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"));
            }
            else {
              if (!TextUtils.isEmpty(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"))) {
                ShareVideo2FriendAc.this.sendTextMessages(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"));
              }
              Logger.print(ShareVideo2FriendAc.this.logTag, "文件路径---mUrl" + ShareVideo2FriendAc.this.videoUrl);
              final ArrayList pathTmp = new ArrayList();

              pathTmp.add(0, ShareVideo2FriendAc.this.videoUrl);
              pathTmp.add(1, ShareVideo2FriendAc.this.thumbUrl);
              Logger.print(ShareVideo2FriendAc.this.logTag, "视频=" + ShareVideo2FriendAc.this.videoUrl);
              Logger.print(ShareVideo2FriendAc.this.logTag, "缩略图地址=" + ShareVideo2FriendAc.this.thumbUrl);
              if (new Double(FileSizeUtils.getSizeIn(ShareVideo2FriendAc.this.videoUrl, 3)).compareTo(new Double("2.5")) > 0) {
                Logger.print(ShareVideo2FriendAc.this.logTag, "视频大于2.5M需要压缩");
                ShareVideo2FriendAc.this.videoCompressor = new VideoCompressTask(ShareVideo2FriendAc.this, ShareVideo2FriendAc.this.videoUrl);

                ShareVideo2FriendAc.this.videoCompressor.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                  @Override
                  public void onSuccess(String resultPath) {
                    ArrayList path = new ArrayList();
                    path.add(0, resultPath);
                    path.add(1, ShareVideo2FriendAc.this.thumbUrl);
                    ShareVideo2FriendAc.this.uploadVideoFiles(path);
                  }
                });
                ShareVideo2FriendAc.this.videoCompressor.setFailureListener(new VideoCompressTask.FailureCallback() {
                  @Override
                  public void onFailure(String resultPath) {
                    ShareVideo2FriendAc.this.uploadVideoFiles(pathTmp);
                  }
                });
                ShareVideo2FriendAc.this.videoCompressor.execute(new Void[0]);
              } else {
                Logger.print(ShareVideo2FriendAc.this.logTag, "视频小于2.5M 不 需要压缩");
                ShareVideo2FriendAc.this.uploadVideoFiles(pathTmp);
              }
            }
          }
          else if (ShareVideo2FriendAc.this.selectedVideos.size() > 0) {
            ArrayList imgUrl = new ArrayList();

            ShareVideo2FriendAc.this.selectedItems = new ArrayList();

            for (GroupMember info : ShareVideo2FriendAc.this.selectedVideos) {
              if ((info.isSelected()) && (!TextUtils.isEmpty(info.getUserId()))) {
                imgUrl.add(info.getUserId());
                ShareVideo2FriendAc.this.selectedItems.add(info);
              }
            }
            if (ShareVideo2FriendAc.this.selectedItems.isEmpty()) {
              ShareVideo2FriendAc.this.showNothingSelected();
              return;
            }

            ShareVideo2FriendAc.this.getResources().getDisplayMetrics();
          
            if (ShareVideo2FriendAc.this.progressDialog == null) {
              ShareVideo2FriendAc.this.progressDialog = new LoadingDialog2(ShareVideo2FriendAc.this);
              ShareVideo2FriendAc.this.progressDialog.setCancelable(false);
              ShareVideo2FriendAc.this.progressDialog.setOnKeyListener(ShareVideo2FriendAc.this.dialogKeyListener);
            }
            ShareVideo2FriendAc.this.progressDialog.setMessage("数据提交中,请稍后...");
            ShareVideo2FriendAc.this.progressDialog.show();

            if (((ShareVideo2FriendAc.this.shareMessage != null) && (!TextUtils.isEmpty(ShareVideo2FriendAc.this.shareMessage.mVideoAddr)) && (!TextUtils.isEmpty(ShareVideo2FriendAc.this.shareMessage.mVideoThumbnail))) || (((ShareVideo2FriendAc.this.videoUrl.startsWith("http://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("https://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("HTTP://")) || (ShareVideo2FriendAc.this.videoUrl.startsWith("HTTPs://"))) && ((ShareVideo2FriendAc.this.thumbUrl.startsWith("http://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("https://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("HTTP://")) || (ShareVideo2FriendAc.this.thumbUrl.startsWith("HTTPs://")))))
            {
              ShareVideo2FriendAc.this.shareVideoMessages();

              if (!TextUtils.isEmpty(ShareVideo2FriendAc.this.getIntent().getStringExtra("content")))
                ShareVideo2FriendAc.this.sendTextMessages(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"));
            }
            else {
              if (!TextUtils.isEmpty(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"))) {
                ShareVideo2FriendAc.this.sendTextMessages(ShareVideo2FriendAc.this.getIntent().getStringExtra("content"));
              }
              final ArrayList pathTmp = new ArrayList();
              pathTmp.add(ShareVideo2FriendAc.this.videoUrl);
              pathTmp.add(ShareVideo2FriendAc.this.thumbUrl);
              Logger.print(ShareVideo2FriendAc.this.logTag, "视频=" + ShareVideo2FriendAc.this.videoUrl);
              Logger.print(ShareVideo2FriendAc.this.logTag, "缩略图地址=" + ShareVideo2FriendAc.this.thumbUrl);
              if (new Double(FileSizeUtils.getSizeIn(ShareVideo2FriendAc.this.videoUrl, 3)).compareTo(new Double("2.5")) > 0) {
                Logger.print(ShareVideo2FriendAc.this.logTag, "视频大于2.5M需要压缩");
                ShareVideo2FriendAc.this.videoCompressor = new VideoCompressTask(ShareVideo2FriendAc.this, ShareVideo2FriendAc.this.videoUrl);

                ShareVideo2FriendAc.this.videoCompressor.setSuccessListener(new VideoCompressTask.SuccessCallback() {
                  @Override
                  public void onSuccess(String resultPath) {
                    ArrayList path = new ArrayList();
                    path.add(0, resultPath);
                    path.add(1, ShareVideo2FriendAc.this.thumbUrl);
                    ShareVideo2FriendAc.this.uploadVideoFiles(path);
                  }
                });
                ShareVideo2FriendAc.this.videoCompressor.setFailureListener(new VideoCompressTask.FailureCallback() {
                  @Override
                  public void onFailure(String resultPath) {
                    ShareVideo2FriendAc.this.uploadVideoFiles(pathTmp);
                  }
                });
                ShareVideo2FriendAc.this.videoCompressor.execute(new Void[0]);
              } else {
                Logger.print(ShareVideo2FriendAc.this.logTag, "视频小于2.5M 不 需要压缩");
                ShareVideo2FriendAc.this.uploadVideoFiles(pathTmp);
              }
            }
          } else {
            ShareVideo2FriendAc.this.showNothingSelected();
          }
        }
      });
      // Toggles between all and none. It first copies allVideos into checkedItems, then unticks or
      // ticks every row. It rebuilds the adapter so rows redraw from their isSelected flags, and
      // writes the new count into countText.
      this.selectAllLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!ShareVideo2FriendAc.this.checkedItems.isEmpty()) ShareVideo2FriendAc.this.checkedItems.clear();
          ShareVideo2FriendAc.this.checkedItems.addAll(ShareVideo2FriendAc.this.allVideos);
          if (ShareVideo2FriendAc.this.isAllSelected)
          {
            ShareVideo2FriendAc.this.isAllSelected = false;
            ShareVideo2FriendAc.this.updateSelectAllState();
            for (GroupMember info : ShareVideo2FriendAc.this.allVideos) {
              info.setSelected(false);
            }
            ShareVideo2FriendAc.this.adapter = new GroupBuildAdapter(ShareVideo2FriendAc.this, ShareVideo2FriendAc.this.allVideos);
            ShareVideo2FriendAc.this.listView.setAdapter(ShareVideo2FriendAc.this.adapter);
            // Only countText is reset; selectedNum catches up on the next click, which re-reads
            // the text.
            ShareVideo2FriendAc.this.countText.setText("0");
            ShareVideo2FriendAc.this.allSelected = false;
          } else {
            ShareVideo2FriendAc.this.selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            ShareVideo2FriendAc.this.isAllSelected = true;
            Logger.print(ShareVideo2FriendAc.this.logTag, "all select ");
            ShareVideo2FriendAc.this.updateSelectAllState();
            for (GroupMember info : ShareVideo2FriendAc.this.allVideos) {
              info.setSelected(true);
            }
            ShareVideo2FriendAc.this.adapter = new GroupBuildAdapter(ShareVideo2FriendAc.this, ShareVideo2FriendAc.this.allVideos);
            ShareVideo2FriendAc.this.listView.setAdapter(ShareVideo2FriendAc.this.adapter);
            ShareVideo2FriendAc.this.countText.setText("" + ShareVideo2FriendAc.this.allVideos.size());
            ShareVideo2FriendAc.this.allSelected = true;

            // Replaces the first row listener from here on, until a reload runs
            // setupClickListeners again. It also maintains checkedItems and partialSelect, so a
            // send after changes uses the checkedItems branch.
            ShareVideo2FriendAc.this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = ShareVideo2FriendAc.this.listView.getItemAtPosition(position);
                if ((obj instanceof GroupMember)) {
                  Logger.print(ShareVideo2FriendAc.this.logTag, "XXXXXXX");
                  GroupMember info = (GroupMember)obj;
                  // The first click after select-all clears both all-selected flags and removes
                  // the row from checkedItems before the normal toggle below runs. With three rows
                  // all ticked, clicking B gives a count of 3 to 2, checkedItems [A, C] and
                  // partialSelect true.
                  if (ShareVideo2FriendAc.this.allSelected) {
                    Logger.print(ShareVideo2FriendAc.this.logTag, "all select 2 select part ");
                    ShareVideo2FriendAc.this.allSelected = false;
                    ShareVideo2FriendAc.this.isAllSelected = false;
                    ShareVideo2FriendAc.this.checkedItems.remove(info);

                    ShareVideo2FriendAc.this.updateSelectAllState();
                    }
                  // Same count read and clamp as the first listener, kept in selectedCount.
                  ShareVideo2FriendAc.this.selectedCount = (Integer.valueOf(ShareVideo2FriendAc.this.countText.getText().toString().trim()).intValue() > ShareVideo2FriendAc.this.allVideos.size() ? ShareVideo2FriendAc.this.allVideos.size() : Integer.valueOf(ShareVideo2FriendAc.this.countText.getText().toString().trim()).intValue());
                  if (!ShareVideo2FriendAc.this.partialSelect) ShareVideo2FriendAc.this.partialSelect = true;
                  ImageView imageView = (ImageView)view.findViewById(R.id.group_build_checkbox_normal);
                  if (info.isSelected()) {
                    info.setSelected(false);
                    imageView.setImageResource(R.drawable.group_build_checkbox_normal);
                    if ((ShareVideo2FriendAc.this.selectedCount.intValue() > 1) || (ShareVideo2FriendAc.this.selectedCount.intValue() == 1)) ShareVideo2FriendAc.this.selectedCount = Integer.valueOf(ShareVideo2FriendAc.this.selectedCount.intValue() - 1);
                    if (!ShareVideo2FriendAc.this.allSelected) ShareVideo2FriendAc.this.checkedItems.remove(info); 
                  } else {
                    info.setSelected(true);
                    imageView.setImageResource(R.drawable.group_build_checkbox_pressed);
                    ShareVideo2FriendAc.this.selectedCount = Integer.valueOf(ShareVideo2FriendAc.this.selectedCount.intValue() + 1);
                    // A re-tick adds the row back to checkedItems once, so ticking B again in that
                    // example restores [A, C, B]. The count then reaches 3, and the block below
                    // switches back to all-selected.
                    if ((!ShareVideo2FriendAc.this.allSelected) && (!ShareVideo2FriendAc.this.checkedItems.contains(info))) {
                      ShareVideo2FriendAc.this.checkedItems.add(info);
                    }
                  }
                  ShareVideo2FriendAc.this.countText.setText("" + ShareVideo2FriendAc.this.selectedCount);
                  Logger.print(ShareVideo2FriendAc.this.logTag, "XXXXXXXinfoTmp.size()" + ShareVideo2FriendAc.this.checkedItems.size());
                  // Reaching the full count restores all-selected and clears partialSelect, so the
                  // send handler takes its first branch.
                  if (ShareVideo2FriendAc.this.allVideos.size() == ShareVideo2FriendAc.this.selectedCount.intValue()) {
                    Logger.print(ShareVideo2FriendAc.this.logTag, " select part 2 all select ");
                    ShareVideo2FriendAc.this.allSelected = true;

                    ShareVideo2FriendAc.this.partialSelect = false;
                    ShareVideo2FriendAc.this.isAllSelected = true;
                    ShareVideo2FriendAc.this.updateSelectAllState();
                  }
                }
              }
            });
          }
        }
      });
    }
    catch (Exception e) {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Uploads the two files in path order. On success it passes the returned list, index 0 video and
   * index 1 thumbnail, to showUploadSuccess. On failure it closes the dialog, re-enables the send
   * button and tells the user.
   */
  private void uploadVideoFiles(ArrayList<String> pathList) {
    this.fileUploader = new UploadFilesPresenterWithListeners(null, null, pathList, this.spUtil.getUserId(), "Android", "http://files.example/api/file.php");

    this.fileUploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
      @Override
      public void onSuccess(ArrayList<String> path) {
        try {
          // A returned list shorter than two entries throws here, is caught and logged, and
          // showUploadSuccess is not called.
          Logger.print(ShareVideo2FriendAc.this.logTag, "原始视频地址path------->" + (String)path.get(0));
          Logger.print(ShareVideo2FriendAc.this.logTag, "视频缩略图地址path------->" + (String)path.get(1));
          ShareVideo2FriendAc.this.showUploadSuccess(path);
        } catch (Exception e) {
          Logger.print(ShareVideo2FriendAc.this.logTag, e.toString());
        }
      }
      @Override
      public void onError(String errorMsg) {
        if (ShareVideo2FriendAc.this.progressDialog != null) {
          ShareVideo2FriendAc.this.progressDialog.dismiss();
        }
        ShareVideo2FriendAc.this.sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
        ShareVideo2FriendAc.this.sendButton.setEnabled(true);
        Toast.makeText(ShareVideo2FriendAc.this.getApplicationContext(), "发送失败", 1).show();
      }
    });
    this.fileUploader.uploadFiles();
  }

  /**
   * Builds one video ChatMessage per recipient into messageList for the later result callbacks,
   * then starts a single SendMutilMsgPresenter request for all receiver ids. The finally block
   * dismisses the progress dialog on every exit, including the empty-recipient returns.
   */
  private void shareVideoMessages()
  {
    try {
      this.pathList = new ArrayList();
      this.messageList = new ArrayList();

      ArrayList<GroupMember> list = new ArrayList();

      // Recipients are allVideos when allSelected is set, otherwise selectedItems; an empty list
      // stops with a toast.
      if (this.allSelected) {
        list.addAll(this.allVideos);
        if (this.allVideos.isEmpty()) {
          Toast.makeText(getApplicationContext(), "请至少选中一位好友", 0).show();
          return;
        }
      } else {
        list.addAll(this.selectedItems);
        if (this.selectedItems.isEmpty()) {
          Toast.makeText(getApplicationContext(), "请至少选中一位好友", 0).show(); return;
        }
      }
      for (GroupMember user : list) {
        this.pathList.add(user.getUserId());

        this.currentMessage = new ChatMessage();
        this.currentMessage.setVideoMsgSend(true);
        this.currentMessage.setMessage("[视频]");
        this.currentMessage.setNickname(this.spUtil.getNick());
        this.currentMessage.setUserId(this.spUtil.getUserId());
        this.currentMessage.setFrom(this.spUtil.getUserId());
        String to = "";
        // The visible recipient name is the first non-empty of display name, nickname and user
        // name, with a fixed placeholder when all three are empty.
        to = !TextUtils.isEmpty(user.getDisplayName()) ? user.getDisplayName() : !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : "星河土豪金不存在";

        this.currentMessage.setTo(to);
        this.currentMessage.setTouserid(user.getUserId());
        this.currentMessage.setFrouserid(this.spUtil.getUserIdentifier());
        this.currentMessage.setNickname(this.spUtil.getNickName());
        this.currentMessage.setMsgId(this.spUtil.getUserId());
        this.currentMessage.setHeadImg(this.spUtil.getHeadImageUrl());
        this.currentMessage.setType(1);
        this.currentMessage.setMsgType("4");
        this.currentMessage.setReaded(true);

        if ((TextUtils.isEmpty(getIntent().getStringExtra("smallurl"))) || (!getIntent().getStringExtra("smallurl").startsWith("/storage"))) {
          this.currentMessage.setImage(getIntent().getStringExtra("smallurl"));
        } else {
          this.currentMessage.setImage("file:/" + getIntent().getStringExtra("smallurl"));

        }
        this.currentMessage.setRealImage(this.videoUrl);
        this.currentMessage.setFileSize(getIntent().getStringExtra("filesize"));
        // When shareMessage is present, its addresses take priority over the intent values.
        this.currentMessage.mVideoAddr = this.shareMessage != null ? this.shareMessage.mVideoAddr : this.videoUrl;
        this.currentMessage.mVideoThumbnail = this.shareMessage != null ? this.shareMessage.mVideoThumbnail : this.thumbUrl;
        // A provisional id from the current milliseconds; onMultiMsgSent replaces it with the
        // server's message_id.
        this.currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        this.currentMessage.setMsgSendStatus(true);
        this.currentMessage.setMsgSending(true);

        // Formatting and parsing with a seconds pattern drops the milliseconds, so a time of
        // 12:00:00.789 is stored as 12:00:00.000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
          Date date = null;
          date = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));
          this.currentMessage.setDate(date);
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        try
        {
          // The display string comes from that truncated date through TimeUtil.formatTime; parse
          // and number errors only print a trace.
          this.currentMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(this.currentMessage.getDate())));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        this.messageList.add(this.currentMessage);
      }

      // Without forwarded addresses, the intent's smallurl and videoUrl go to the server as given.
      // The file size argument comes from currentMessage, the last message built, which carries
      // the same filesize extra as the rest.
      if ((this.shareMessage == null) || (TextUtils.isEmpty(this.shareMessage.mVideoAddr)) || (TextUtils.isEmpty(this.shareMessage.mVideoThumbnail)))
      {
    	    this.shareTask = new SendMutilMsgPresenter(this, this.spUtil.getUserIdentifier(), this.pathList, 1, "[视频]", getIntent().getStringExtra("smallurl"), this.videoUrl, "4", "", this.currentMessage.getFileSize(), this.spUtil.getUserId(), "Android", "api/message.php");

        this.shareTask.start();
      }
      else {
        StringBuffer mVideoAddr = new StringBuffer();
        if ((!this.shareMessage.mVideoAddr.startsWith("http://")) && (!this.shareMessage.mVideoAddr.startsWith("https://")))
        {
          mVideoAddr.append("http://");
          mVideoAddr.append(this.shareMessage.mVideoAddr); } else {
          mVideoAddr.append(this.shareMessage.mVideoAddr);
        }
        StringBuffer mVideoThumbnail = new StringBuffer();
        if ((!this.shareMessage.mVideoThumbnail.startsWith("http://")) && (!this.shareMessage.mVideoThumbnail.startsWith("https://")))
        {
          mVideoThumbnail.append("http://");
          mVideoThumbnail.append(this.shareMessage.mVideoThumbnail); } else {
          mVideoThumbnail.append(this.shareMessage.mVideoThumbnail);
        }

        this.shareTask = new SendMutilMsgPresenter(this, this.spUtil.getUserIdentifier(), this.pathList, 1, "[视频]", mVideoThumbnail.toString(), mVideoAddr.toString(), "4", "", this.currentMessage.getFileSize(), this.spUtil.getUserId(), "Android", "api/message.php");

        this.shareTask.start();
      }
    }
    catch (Exception e)
    {
      Logger.print(this.logTag, e.toString());
    } finally {
      if (this.progressDialog != null) {
        this.progressDialog.dismiss();
      }
    }
  }

  /**
   * Builds one text ChatMessage per recipient into sentMessages and starts a single
   * SendMutilMsgVariantPresenter request of type "1" for all receiver ids. Recipients follow the
   * same rule as the video batch, but an empty list returns without a toast.
   */
  private void sendTextMessages(String message) {
    try {
      Logger.print(this.logTag, "*************sendTextMsg==================" + message);

      this.receiverIds = new ArrayList();
      this.sentMessages = new ArrayList();

      ArrayList<GroupMember> list = new ArrayList();

      if (this.allSelected) {
        list.addAll(this.allVideos);
        if (this.allVideos.isEmpty()) {
          return;
        }
      }
      else {
        list.addAll(this.selectedItems);
        if (this.selectedItems.isEmpty()) {
          return;
        }
      }
      for (GroupMember user : list) {

        this.receiverIds.add(user.getUserId());

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setSending(true);

        chatMessage.setMessage(message);

        chatMessage.setNickname(this.spUtil.getNick());
        chatMessage.setUserId(this.spUtil.getUserId());
        chatMessage.setFrom(this.spUtil.getUserId());
        String to = "";
        to = !TextUtils.isEmpty(user.getDisplayName()) ? user.getDisplayName() : !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : "星河土豪金不存在";

        chatMessage.setTo(to);
        chatMessage.setTouserid(user.getUserId());
        chatMessage.setFrouserid(this.spUtil.getUserIdentifier());
        chatMessage.setNickname(this.spUtil.getNickName());
        chatMessage.setMsgId(this.spUtil.getUserId());
        chatMessage.setHeadImg(this.spUtil.getHeadImageUrl());
        chatMessage.setType(1);
        chatMessage.setMsgType("1");
        chatMessage.setReaded(true);

        // Uses the same provisional id and seconds-truncated timestamp as the video messages;
        // onSuccess later replaces both from the server reply.
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
          Date date = null;
          date = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));
          chatMessage.setDate(date);
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        try
        {
          chatMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(chatMessage.getDate())));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        this.sentMessages.add(chatMessage);
      }

      this.messageSender = new SendMutilMsgVariantPresenter(this, this.spUtil.getUserIdentifier(), this.receiverIds, 1, message, "", "", "1", "", "", this.spUtil.getUserId(), "Android", "api/message.php");

      this.messageSender.start();
    }
    catch (Exception e)
    {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Reflects only isAllSelected, so callers set that flag before calling.
   */
  private void updateSelectAllState() {
    if (this.isAllSelected) {
      this.selectAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
      this.selectAllText.setText("全不选");
    } else {
      this.selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
      this.selectAllText.setText("全选");
    }
  }

  /**
   * Applies the same filtering and binding as the offline database path to the server's list.
   */
  @Override
  public void onFriendListLoaded(ArrayList<GroupMember> users)
  {
    try {
      List<GroupMember> filteredList = new ArrayList();
      for (GroupMember user : users) {
        if ((user.getState() == 0) && (!user.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())))
        {
          filteredList.add(user);
        }
      }

      if (filteredList.size() > 0) {
        this.adapter = new GroupBuildAdapter(this, filteredList);
        this.listView.setAdapter(this.adapter);
        setupClickListeners();
        
        if (!this.allVideos.isEmpty()) this.allVideos.clear();
        this.allVideos.addAll(filteredList);
      }
    }
    catch (Exception e) {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Shows the "message" field of the error reply, then falls back to the local database with the
   * same filter and binding as the offline path.
   */
  @Override
  public void onFriendListError(String url)
  {
    try {
      Toast.makeText(this, JsonHelper.getString(url, "message"), 1).show();
      if (YjbApplication.messageDao == null) YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());

      // fall back to the friends stored in the local database
      new AsyncTask<Void, Void, List<GroupMember>>()
      {
        @Override
        protected List<GroupMember> doInBackground(Void... params) {
          return YjbApplication.messageDao.getAllMessages();
        }

        @Override
        protected void onPostExecute(List<GroupMember> messages) {
          try {
            List<GroupMember> filteredList = new ArrayList();
            for (GroupMember message : messages) {
              if ((message.getState() == 0) && (!message.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())))
              {
                filteredList.add(message);
              }
            }
            if (filteredList.size() > 0) {
              ShareVideo2FriendAc.this.adapter = new GroupBuildAdapter(ShareVideo2FriendAc.this, filteredList);
              ShareVideo2FriendAc.this.listView.setAdapter(ShareVideo2FriendAc.this.adapter);
              ShareVideo2FriendAc.this.setupClickListeners();
              
              if (!ShareVideo2FriendAc.this.allVideos.isEmpty()) ShareVideo2FriendAc.this.allVideos.clear();
              ShareVideo2FriendAc.this.allVideos.addAll(filteredList);
            }
          }
          catch (Exception e) {
            Logger.print(ShareVideo2FriendAc.this.logTag, e.toString());
          }
        }
      }
      .execute(new Void[0]);
    }
    catch (Exception e) {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Shows the reply's message, passes data.group_id to GroupMsgUtils.sendGroupDelete and closes
   * the activity.
   */
  @Override
  public void onCreateGroupSuccess(String data)
  {
    try
    {
      Toast.makeText(this, JsonHelper.getString(data, "message"), 1).show();

      String json = JsonHelper.getString(data, "data");
      String gid = JsonHelper.getString(json, "group_id");
      GroupMsgUtils.sendGroupDelete(gid);

      finish();
    }
    catch (Exception e) {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Shows the message field of the error reply.
   */
  @Override
  public void onCreateGroupError(String url)
  {
    try {
      Toast.makeText(this, JsonHelper.getString(url, "message"), 1).show();
    }
    catch (Exception e) {
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * Builds link-share messages of type "7" from the extracted title, content and image, and sends
   * them as one batch to selectedItems, whatever allSelected says. Empty content falls back to a
   * fixed label and an empty image to the bundled logo_icon asset. The extractor is cancelled and
   * released afterwards, or on error.
   */
  @Override
  public void onExtractUrlSuccess(String json)
  {
    try {
      Logger.print(this.logTag, "title=" + JsonHelper.getString(json, "title"));
      Logger.print(this.logTag, "content=" + JsonHelper.getString(json, "content"));
      Logger.print(this.logTag, "image=" + JsonHelper.getString(json, "image"));

      String blog_cat = JsonHelper.getString(json, "title");
      String content = "";
      if (!TextUtils.isEmpty(JsonHelper.getString(json, "content")))
        content = JsonHelper.getString(json, "content");
      else
        content = "[星河分享]";
      String image = "";
      if (!TextUtils.isEmpty(JsonHelper.getString(json, "image")))
        image = JsonHelper.getString(json, "image");
      else {
        image = "assets://logo_icon";
      }
      this.pathList = new ArrayList();
      this.messageList = new ArrayList();

      for (GroupMember user : this.selectedItems) {
        this.pathList.add(user.getUserId());

        this.currentMessage = new ChatMessage();
        this.currentMessage.setSendShareMsg(true);

        this.currentMessage.setMessage(content);
        this.currentMessage.setNickname(this.spUtil.getNick());
        this.currentMessage.setUserId(this.spUtil.getUserId());
        this.currentMessage.setFrom(this.spUtil.getUserId());
        String to = "";
        to = !TextUtils.isEmpty(user.getDisplayName()) ? user.getDisplayName() : !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : "星河土豪金不存在";

        this.currentMessage.setTo(to);
        this.currentMessage.setTouserid(user.getUserId());
        this.currentMessage.setFrouserid(this.spUtil.getUserIdentifier());
        this.currentMessage.setNickname(this.spUtil.getNickName());
        this.currentMessage.setMsgId(this.spUtil.getUserId());
        this.currentMessage.setUrlTitle(blog_cat);
        // The "url" extra is sent as the shared link.
        this.currentMessage.setUrlBlog(this.videoUrl);
        this.currentMessage.setImage(image);
        this.currentMessage.setHeadImg(this.spUtil.getHeadImageUrl());
        this.currentMessage.setType(1);
        this.currentMessage.setMsgType("7");
        this.currentMessage.setReaded(true);

        this.currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        this.currentMessage.setMsgSendStatus(true);
        this.currentMessage.setMsgSending(true);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
          Date date = null;
          date = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));
          this.currentMessage.setDate(date);
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        try
        {
          this.currentMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(this.currentMessage.getDate())));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        catch (ParseException e) {
          e.printStackTrace();
        }

        Logger.print(this.logTag, "share  personal msg ....");
    

        this.messageList.add(this.currentMessage);
      }

      // The argument order differs from the video call: content, image, an empty string, type "7",
      // the title and the link.
      this.shareTask = new SendMutilMsgPresenter(this, this.spUtil.getUserIdentifier(), this.pathList, 1, content, image, "", "7", blog_cat, this.videoUrl, this.spUtil.getUserId(), "Android", "api/message.php");

      this.shareTask.start();
      if (this.presenter != null) {
        this.presenter.cancel();
        this.presenter = null;
      }
    }
    catch (Exception e)
    {
      if (this.presenter != null) {
        this.presenter.cancel();
        this.presenter = null;
      }
      Logger.print(this.logTag, e.toString());
    }
  }

  /**
   * A "sendError" only logs the timeout and keeps presenter; any other error, or an exception,
   * drops the reference without cancelling it.
   */
  @Override
  public void onExtractUrlError(String errorMsg)
  {
    try {
      if ((!TextUtils.isEmpty(errorMsg)) && (errorMsg.equals("sendError"))) {
        Logger.print(this.logTag, "获取链接信息请求超时");
      }
      else
        this.presenter = null;
    }
    catch (Exception e)
    {
      Logger.print(this.logTag, e.toString());
      this.presenter = null;
    }
  }

  /**
   * Updates the single currentMessage from the reply's data object: its message_id and its
   * create_time in seconds, multiplied by 1000, so "90" becomes 90000 ms. The message is then
   * marked sent, its stored copy updated, and sendTask released.
   */
  @Override
  public void onSendSuccess(String json)
  {
    try {
      this.currentMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString(JsonHelper.getString(json, "data"), "message_id")));
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date date = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(JsonHelper.getString(JsonHelper.getString(json, "data"), "create_time")) * 1000L)));
      Logger.print(this.logTag, "send time------>" + TimeUtil.formatTime(sdf.format(date)));

      this.currentMessage.setDate(date);
      try
      {
        this.currentMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      catch (ParseException e) {
        e.printStackTrace();
      }

      this.currentMessage.setMsgSendStatus(true);
      this.currentMessage.setMsgSending(false);

      MessageUtils.sendMessageType04(this.spUtil.getUserIdentifier(), this.currentMessage.getTouserid(), this.currentMessage.getWaitMsgId());
      if (YjbApplication.messageDao == null) {
        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());
      }
      // Only a message the database already holds is updated; nothing is inserted here.
      if (YjbApplication.messageDao.hasMessage(this.spUtil.getUserId(), this.currentMessage)) {
        YjbApplication.messageDao.updateMessage(this.spUtil.getUserId(), this.currentMessage);
      }

      // Sets the application-wide shareType flag, as the other send-result handlers here do.
      YjbApplication.getInstance().shareType = true;
      Toast.makeText(getApplicationContext(), "发送成功", 1).show();
      Logger.print(this.logTag, "分享成功1");
      if (this.sendTask != null) {
        this.sendTask.cancel();
        this.sendTask = null;
      }
    } catch (Exception e) {
      Logger.print(this.logTag, "send msg error------" + e.toString());

      if (this.sendTask != null) {
        this.sendTask.cancel();
        this.sendTask = null;
      }
    }
  }

  /**
   * Only a "sendError" marks currentMessage failed and updates its stored copy; any other message
   * just releases sendTask.
   */
  @Override
  public void onSendError(String errorMsg)
  {
    try
    {
      if ((!TextUtils.isEmpty(errorMsg)) && (errorMsg.equals("sendError"))) {
        this.currentMessage.setMsgSendStatus(false);
        this.currentMessage.setMsgSending(false);
        this.currentMessage.setMsgId(this.spUtil.getUserId());

        if (YjbApplication.messageDao == null) {
          YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());
        }
        if (YjbApplication.messageDao.hasMessage(this.spUtil.getUserId(), this.currentMessage)) {
          YjbApplication.messageDao.updateMessage(this.spUtil.getUserId(), this.currentMessage);
        }

        YjbApplication.getInstance().shareType = true;
        Toast.makeText(getApplicationContext(), "转发失败", 1).show();
        Logger.print(this.logTag, "消息发送失败显示.........");
      }
      if (this.sendTask != null) {
        this.sendTask.cancel();
        this.sendTask = null;
      }
    } catch (Exception e) {
      Logger.print(this.logTag, "send msg error------" + e.toString());

      if (this.sendTask != null) {
        this.sendTask.cancel();
        this.sendTask = null;
      }
    }
  }

  /**
   * Handles the text batch reply. The data array's message_id, recv_id and create_time entries are
   * collected, then each sent message takes the first entry whose recv_id equals its receiver. For
   * example, messages to u1 and u2 with the reply ordered u2, u1 still each get their own id. A
   * message with no matching entry keeps its provisional id and sending state.
   */
  @Override
  public void onSuccess(String json)
  {
    try
    {
      // The data field has to hold a JSON array; anything else throws, is caught below, and leaves
      // the messages as built.
      JSONArray jArray = new JSONArray(JsonHelper.getString(json, "data"));

      LabelledValue message = null;
      List<LabelledValue> info = new ArrayList();

      for (int i = 0; i < jArray.length(); i++) {
        message = new LabelledValue();
        JSONObject obj = (JSONObject)jArray.get(i);

        message.messageId = JsonHelper.getString(obj.toString(), "message_id");
        message.recvId = JsonHelper.getString(obj.toString(), "recv_id");
        message.createTime = JsonHelper.getString(obj.toString(), "create_time");

        info.add(message);
      }
      for (ChatMessage chat : this.sentMessages) {
        for (LabelledValue value : info) {
          if (chat.getTouserid().equals(value.recvId)) {
            chat.setMsgIdAlt(value.messageId);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Long.parseLong throws on a non-numeric create_time, which ends the whole loop in the
            // catch below.
            Date date = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(value.createTime) * 1000L)));

            chat.setDate(date);
            try
            {
              chat.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            catch (ParseException e) {
              e.printStackTrace();
            }
            chat.setMsgSendStatus(true);
            chat.setMsgSending(false);

            MessageUtils.sendMessageType04(this.spUtil.getUserIdentifier(), chat.getTouserid(), chat.getWaitMsgId());

            if (YjbApplication.messageDao == null) {
              YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());
            }
            if (YjbApplication.messageDao.hasMessage(this.spUtil.getUserId(), chat)) {
              YjbApplication.messageDao.updateMessage(this.spUtil.getUserId(), chat);
            }

            // Stops at the first match, so a duplicate recv_id later in the reply is ignored.
            break;
          }
        }
      }
      YjbApplication.getInstance().shareType = true;
      if (this.messageSender != null) {
        this.messageSender.cancel();
        this.messageSender = null;
      }
    } catch (Exception e) {
      Logger.print(this.logTag, "send msg error------" + e.toString());

      if (this.messageSender != null) {
        this.messageSender.cancel();
        this.messageSender = null;
      }
    }
  }

  /**
   * For "sendError", every text message is marked failed and its stored copy updated; other errors
   * only release messageSender.
   */
  @Override
  public void onError(String errorMsg)
  {
    try
    {
      if ((!TextUtils.isEmpty(errorMsg)) && (errorMsg.equals("sendError"))) {
        for (ChatMessage chat : this.sentMessages) {
          chat.setMsgSendStatus(false);
          chat.setMsgSending(false);
          chat.setMsgId(this.spUtil.getUserId());

          if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());
          }
          if (YjbApplication.messageDao.hasMessage(this.spUtil.getUserId(), chat)) {
            YjbApplication.messageDao.updateMessage(this.spUtil.getUserId(), chat);
          }
        }

        YjbApplication.getInstance().shareType = true;
        Logger.print(this.logTag, "消息发送失败显示.........");
      }
      if (this.messageSender != null) {
        this.messageSender.cancel();
        this.messageSender = null;
      }
    } catch (Exception e) {
      Logger.print(this.logTag, "send msg error------" + e.toString());

      if (this.messageSender != null) {
        this.messageSender.cancel();
        this.messageSender = null;
      }
    }
  }

  /**
   * Replaces any earlier listener for all instances. Only a weak reference is kept, so the caller
   * must hold the listener itself, or it may be collected before onMultiMsgSent calls it.
   */
  public static void setMessageUpdateListener(MessageUpdateListener listener) {
    messageUpdateListenerRef = new WeakReference<MessageUpdateListener>(listener);
  }

  /**
   * Handles the video or link batch reply like onSuccess, but without a break after a match, so if
   * two entries share a recv_id the later one's id and time remain. Each matched message also goes
   * to the registered MessageUpdateListener. The finally block re-enables the send button on every
   * outcome.
   */
  @Override
  public void onMultiMsgSent(String json)
  {
    try
    {
      JSONArray jArray = new JSONArray(JsonHelper.getString(json, "data"));

      LabelledValue message = null;
      List<LabelledValue> info = new ArrayList();

      for (int i = 0; i < jArray.length(); i++) {
        message = new LabelledValue();
        JSONObject obj = (JSONObject)jArray.get(i);

        message.messageId = JsonHelper.getString(obj.toString(), "message_id");
        message.recvId = JsonHelper.getString(obj.toString(), "recv_id");
        message.createTime = JsonHelper.getString(obj.toString(), "create_time");

        info.add(message);
      }

      for (ChatMessage chat : this.messageList) {
        for (LabelledValue value : info) {
          if (chat.getTouserid().equals(value.recvId)) {
            chat.setMsgIdAlt(value.messageId);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(sdf.format(Long.valueOf(Long.parseLong(value.createTime) * 1000L)));

            chat.setDate(date);
            chat.setReaded(true);
            try {
              chat.setShowTimeStr(TimeUtil.formatTime(sdf.format(date)));
            } catch (NumberFormatException e) {
              e.printStackTrace();
            }
            catch (ParseException e) {
              e.printStackTrace();
            }
            chat.setMsgSendStatus(true);
            chat.setMsgSending(false);

            MessageUtils.sendMessageType04(this.spUtil.getUserIdentifier(), chat.getTouserid(), chat.getWaitMsgId());

            // Checked on each match because the referent can be collected at any time.
            if ((messageUpdateListenerRef != null) && (messageUpdateListenerRef.get() != null)) {
              messageUpdateListenerRef.get().onMessageUpdate(chat);
            }

            if (YjbApplication.messageDao == null) {
              YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());
            }
            if (YjbApplication.messageDao.hasMessage(this.spUtil.getUserId(), chat)) {
              YjbApplication.messageDao.updateMessage(this.spUtil.getUserId(), chat);
            }
          }
        }
      }
      YjbApplication.getInstance().shareType = true;
      Toast.makeText(getApplicationContext(), "发送成功", 1).show();
      Logger.print(this.logTag, "分享成功2");
      // finish only requests the close; the lines after it still run in this call.
      finish();
      if (this.shareTask != null) {
        this.shareTask.cancel();
        this.shareTask = null;
      }
    } catch (Exception e) {
      Logger.print(this.logTag, "send msg error------" + e.toString());

      if (this.shareTask != null) {
        this.shareTask.cancel();
        this.shareTask = null;
      }
    } finally {
      this.sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
      this.sendButton.setEnabled(true);
    }
  }

  /**
   * A "sendError" marks every batch message failed and updates the stored copies; any other value
   * is read as JSON and its message field shown. Either way the presenter is released and the send
   * button re-enabled.
   */
  @Override
  public void onSendMultiMsgFailed(String errorMsg)
  {
    try
    {
      if ((!TextUtils.isEmpty(errorMsg)) && (errorMsg.equals("sendError"))) {
        for (ChatMessage chat : this.messageList) {
          chat.setMsgSendStatus(false);
          chat.setMsgSending(false);
          chat.setMsgId(this.spUtil.getUserId());

          if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), this.spUtil.getUserId());
          }
          if (YjbApplication.messageDao.hasMessage(this.spUtil.getUserId(), chat)) {
            YjbApplication.messageDao.updateMessage(this.spUtil.getUserId(), chat);
          }
        }

        Toast.makeText(getApplicationContext(), "发送失败", 1).show();
        YjbApplication.getInstance().shareType = true;
        Logger.print(this.logTag, "消息发送失败显示.........");
      }
      else {
        Toast.makeText(getApplicationContext(), JsonHelper.getString(errorMsg, "message"), 1).show();
      }
      if (this.shareTask != null) {
        this.shareTask.cancel();
        this.shareTask = null;
      }
    } catch (Exception e) {
      Logger.print(this.logTag, "send msg error------" + e.toString());

      if (this.shareTask != null) {
        this.shareTask.cancel();
        this.shareTask = null;
      }
    } finally {
      this.sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
      this.sendButton.setEnabled(true);
    }
  }

  /**
   * Runs after a successful upload with the server paths, index 0 video and index 1 thumbnail. It
   * closes the dialog, builds one video message per recipient that shows the local files through
   * file:/ paths while carrying the uploaded addresses, and starts one batch.
   */
  public void showUploadSuccess(ArrayList<String> path) {
    try {
      if (this.progressDialog != null) this.progressDialog.dismiss();

      Logger.print(this.logTag, "原始视频地址path------->" + (String)path.get(0));
      Logger.print(this.logTag, "缩略图图片地址path------->" + (String)path.get(1));

      this.pathList = new ArrayList();
      this.messageList = new ArrayList();

      ArrayList<GroupMember> list = new ArrayList();

      if (this.allSelected) {
        list.addAll(this.allVideos);
        if (this.allVideos.isEmpty()) {
          Toast.makeText(getApplicationContext(), "请至少选中一位好友", 1).show(); return;
        }
      }
      else {
        list.addAll(this.selectedItems);
        if (this.selectedItems.isEmpty()) {
          Toast.makeText(getApplicationContext(), "请至少选中一位好友", 1).show(); return;
        }
      }
      for (GroupMember user : list) {
        this.pathList.add(user.getUserId());

        this.currentMessage = new ChatMessage();
        this.currentMessage.setVideoMsgSend(true);
        this.currentMessage.setMessage("[视频]");
        this.currentMessage.setNickname(this.spUtil.getNick());
        this.currentMessage.setUserId(this.spUtil.getUserId());
        this.currentMessage.setFrom(this.spUtil.getUserId());
        String to = "";
        to = !TextUtils.isEmpty(user.getDisplayName()) ? user.getDisplayName() : !TextUtils.isEmpty(user.getNickName()) ? user.getNickName() : !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : "星河土豪金不存在";

        this.currentMessage.setTo(to);
        this.currentMessage.setTouserid(user.getUserId());
        this.currentMessage.setFrouserid(this.spUtil.getUserIdentifier());
        this.currentMessage.setNickname(this.spUtil.getNickName());
        this.currentMessage.setMsgId(this.spUtil.getUserId());
        this.currentMessage.setHeadImg(this.spUtil.getHeadImageUrl());
        this.currentMessage.setType(1);
        this.currentMessage.setMsgType("4");
        this.currentMessage.setReaded(true);
        // The size is measured on the original videoUrl, also when a compressed copy was uploaded.
        this.currentMessage.setFileSize(String.valueOf(FileSizeUtils.getSizeIn(this.videoUrl, 3)));
        String localPath = "file:/" + this.thumbUrl;
        this.currentMessage.setImage(localPath);

        this.currentMessage.setRealImage("file:/" + this.videoUrl);
        this.currentMessage.mVideoAddr = ((String)path.get(0));
        this.currentMessage.mVideoThumbnail = ((String)path.get(1));
        this.currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        this.currentMessage.setMsgSendStatus(true);
        this.currentMessage.setMsgSending(true);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
          Date date = null;
          date = sdf.parse(sdf.format(Long.valueOf(System.currentTimeMillis())));
          this.currentMessage.setDate(date);
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        try
        {
          this.currentMessage.setShowTimeStr(TimeUtil.formatTime(sdf.format(this.currentMessage.getDate())));
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
        this.messageList.add(this.currentMessage);
      }

      this.shareTask = new SendMutilMsgPresenter(this, this.spUtil.getUserIdentifier(), this.pathList, 1, "[视频]", "http://" + (String)path.get(1), "http://" + (String)path.get(0), "4", "", this.currentMessage.getFileSize(), this.spUtil.getUserId(), "Android", "api/message.php");

      this.shareTask.start();
      if (this.uploadTask != null) this.uploadTask = null; 
    }
    catch (Exception e) {
      Logger.print(this.logTag, "showUploadImgSuccess------" + e.toString());

      if (this.uploadTask != null) this.uploadTask = null; 
    }
  }

  /**
   * Closes the dialog and drops the uploadTask reference.
   */
  public void onUploadFailed(String message)
  {
    this.progressDialog.dismiss();

    if (this.uploadTask != null) {
      this.uploadTask = null;
    }
  }

  /**
   * Closes the dialog if it is still showing, then cancels and releases the batch, text,
   * compression and upload tasks still held.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.progressDialog != null) {
      if (this.progressDialog.isShowing()) {
        this.progressDialog.dismiss();
        this.progressDialog = null;
      }
    }

    if (this.shareTask != null) {
      this.shareTask.cancel();
      this.shareTask = null;
    }

    if (this.messageSender != null) {
      this.messageSender.cancel();
      this.messageSender = null;
    }

    if (this.videoCompressor != null) {
      this.videoCompressor.cancel(true);
      this.videoCompressor = null;
    }

    if (this.fileUploader != null) {
      this.fileUploader.cancel();
      this.fileUploader = null;
    }
  }

  /** No friend is ticked: the send button, disabled on the press, comes back and the user is asked to pick one. */
  private void showNothingSelected() {
    this.sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
    this.sendButton.setEnabled(true);
    Toast.makeText(getApplicationContext(), "请至少选择一位好友!", 1).show();
  }
}
