/*
 * Lets the user tick friends in a list and send them an audio item, plus an optional text message
 * taken from the launching intent. The friend list comes from the server through
 * GetFriendListPresenter. When there is no network, or the server call fails, it is read from the
 * shared local message DAO on a background task. Every load path applies the same filter, fills
 * allFriends and attaches the list listeners. Pressing send picks recipients from one of three
 * selection states. If the incoming message already carries tagH, the audio messages are built at
 * once; otherwise the file is uploaded first and the messages are built in onUploadSuccess. Batch
 * replies give each pending ChatMessage its server id and time, save it through the DAO and
 * re-enable the send button. Click handlers and callbacks share fields such as allSelected,
 * selectedFriends, shareMessages and sendMessages, so recipients must be settled before any
 * message builder runs.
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
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.Presenter.Im.UploadOneImagePresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.BatchSendCallback;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.LabelledValue;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.share.presenter.SendMutilMsgPresenter;
import com.syvevel.im.share.presenter.SendMutilMsgVariantPresenter;
import com.syvevel.im.share.callback.SendMutilMsgVariantView;
import com.syvevel.im.share.callback.SendMutilMsgView;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.task.video.VideoCompressTask;
import com.json.JsonHelper;
import com.tools.TimeUtil;
import com.log.Logger;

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
 * Screen for picking friends and sharing an audio file with them, optionally with a text message.
 * Share replies arrive in onMultiMsgSent and onSendMultiMsgFailed, text replies in onSuccess and
 * onError.
 */
public class ShareAudio2FriendAc extends Activity implements FriendListCallback, ShareCallback, FriendListView, BatchSendCallback, SendMutilMsgView, SendMutilMsgVariantView {

    /******************************************分享语音**************************************************/
    private ChatMessage shareMessage;
    /**
     * Read from the "filename" and "filesize" intent extras. fileName is appended to a fixed
     * prefix to form the audio message text, and fileSize is copied onto every audio message and
     * into the batch request.
     */
    private String fileName,fileSize;
    /**
     * Read from the "url" extra. It is the single path handed to the uploader and also the value
     * stored as each audio message's image field.
     */
    private String fileUrl;
    /***************************************************************************************************/
    protected ExtractUrlPresenter presenter;
    private UploadOneImagePresenter pendingRequest;
    private String logTag = "ShareAudio2FriendAc";
    protected GroupMember currentFriend;
    /**
     * Can be null after the back key dismisses it in dismissKeyListener. Each send branch
     * therefore checks for null and builds a new dialog with the same settings before showing it.
     */
    private LoadingDialog2 progressDialog;
    /**
     * allSelected routes send and the message builders to allFriends. hasPartialSelection is set
     * by the first item click after select-all, and it makes send read partialSelected until the
     * count climbs back to the full list size.
     */
    protected boolean allSelected, hasPartialSelection;
    /**
     * Counter used only by the item listener installed in select-all mode. Each click reseeds it
     * from the count label, so it follows whatever the label last showed.
     */
    protected Integer selectedCount;
    private ListView listView;
    private GroupBuildAdapter adapter;
    private List<ContactItem> itemList;
    private ContactItem currentItem;
    /**
     * Supplies the signed-in user's ids, nicknames and avatar URL. These are written into every
     * message this screen builds and passed to each presenter.
     */
    private SharePreferenceUtil spUtil;
    private ImageView backButton;
    private LinearLayout sendButton;
    private TextView countText;
    private GetFriendListPresenter friendLoader;
    /**
     * Holds every row clicked through the first item listener, including rows later unticked. The
     * send handler keeps only members whose isChecked is still true. setupListeners replaces it
     * with an empty list each time a friend list is shown.
     */
    private List<GroupMember> checkedFriends = null;//list of all checked item datas
    /**
     * Tick counter for the first item listener. It is reseeded from the count label on each click
     * rather than trusted across clicks.
     */
    private int selectedNum = 0;//user selected num
    /**
     * Drives the select-all button's icon and label through refreshSelectAllButton and chooses
     * which way the select-all toggle goes. Every place that changes it also sets allSelected to
     * the same value, except the toggle-on branch, which sets allSelected a few lines later.
     */
    private boolean isAllSelected = false;
    /**
     * Receives each share message that matched an entry in a batch reply in onMultiMsgSent. It is
     * called just before that message is offered to the DAO.
     */
    public static interface OnMessageSavedListener { void onMessageSaved(ChatMessage message); }
    /**
     * Static, so one listener is shared by all instances of this screen. Being weak, it does not
     * keep the listener alive; once the listener is collected, get() returns null and the
     * notification is skipped.
     */
    private static WeakReference<OnMessageSavedListener> resultListenerRef;
    /**
     * The filtered friends currently shown. Loaders clear and refill this same list object, so the
     * listeners, which read it only when clicked, see the newest contents.
     */
    private List<GroupMember> allFriends = new ArrayList<GroupMember>();
    /**
     * A snapshot of allFriends taken on each select-all toggle. In select-all mode, unticked
     * members are removed from it and re-ticked members are added back without duplicates.
     */
    private List<GroupMember> partialSelected = new ArrayList<GroupMember>();
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private TextView selectAllText;

    private String saveDir;
    /**
     * Recipient identifiers for the share batch, added in the same loop and order as
     * shareMessages.
     */
    private ArrayList<String> friendIds;
    private ArrayList<GroupMember> selectedFriends;
    /**
     * Local copies of the audio or link messages sent in the current share batch. onMultiMsgSent
     * and onSendMultiMsgFailed look them up to set the server ids or mark them failed.
     */
    private ArrayList<ChatMessage> shareMessages;
    private SendMutilMsgPresenter shareSender;
    /**
     * Cancelled and cleared at the end of onSendSuccess and onSendError, whether those succeed or
     * throw.
     */
    private SendMsgPresenter sendTask;
    /**
     * Set by the audio and link builders to the last message of their loop. Its file size is
     * passed to the batch request, and onSendSuccess and onSendError update and save it.
     */
    private ChatMessage currentMessage;
    private ArrayList<String> sentIds;
    /**
     * Text messages from the latest sendTextMessage call. onSuccess and onError match them against
     * the reply or mark them failed.
     */
    private ArrayList<ChatMessage> sendMessages;
    /**
     * Batch sender for the text message. Its reply arrives in onSuccess or onError, which cancel
     * it and clear the field; onDestroy does the same if it is still set.
     */
    private SendMutilMsgVariantPresenter textSender;
    /**
     * Upload presenter created in uploadAudio. onDestroy cancels it if it is still referenced.
     */
    private UploadFilesPresenterWithListeners audioUploader;
    /**
     * Cancelled with interruption allowed in onDestroy when it is not null.
     */
    private VideoCompressTask asyncTask;

    /**
     * Binds the views, fetches the preference helper, prepares a loading dialog that touch and
     * back cannot cancel but the key listener can close, then starts the friend load in
     * initShareData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from sleeping for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.share_link_to_friend);
        listView = (ListView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        sendButton = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);
        spUtil = YjbApplication.getInstance().getSpUtil();
        selectAllLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        selectAllIcon = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        progressDialog = new LoadingDialog2(ShareAudio2FriendAc.this);
        selectAllText = (TextView) findViewById(R.id.share_to_friend_checked_tv);
        // The dialog kept in the field is this second instance. It is the one that gets the
        // non-cancelable setting and the back-key listener below.
        progressDialog = new LoadingDialog2(ShareAudio2FriendAc.this);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(dismissKeyListener);
        initShareData();
    }

    /**
     * On a back key down event, dismisses the loading dialog and drops the reference, so the next
     * send press builds a fresh dialog. Returning false leaves the event unconsumed, so the
     * dialog's own key handling still runs.
     */
    private DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN) {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                    progressDialog=null;
                }
            }
            return false;
        }
    };

    /**
     * Reads the share extras, prepares the list and the save directory, starts the friend load and
     * wires the back button. Any exception is only logged; later steps in the try block are then
     * skipped, for example the back button may be left without a handler.
     */
    private void initShareData() {
        try {
            fileName = getIntent().getStringExtra("filename");
            Logger.log(logTag, "mFileName=" + fileName);
            fileUrl = getIntent().getStringExtra("url");
            Logger.log(logTag, "mFilePath=" + fileUrl);
            fileSize = getIntent().getStringExtra("filesize");
            Logger.log(logTag, "mFileSize=" + fileSize);
            // The incoming message. It may be null; the send handler treats null or an empty tagH
            // as a local file that still has to be uploaded.
            shareMessage = getIntent().getParcelableExtra("msg");
            // Pauses image loading while the list is scrolled and while it is flung, which is what
            // the two true flags select.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            // The label starts at "0". Both item listeners parse this text back to an integer, so
            // it must always hold a plain number.
            countText.setText(""+selectedNum);
            ensureSaveDir();//create save directory
            // With a network the list comes from the server and arrives in onFriendListLoaded or
            // onFriendListError; without one it is read from the local database off the main
            // thread.
            if (NetworkUtils.isNetworkConnected(YjbApplication.getInstance())) {//load friends from server
                // The presenter reports back to this activity, in onFriendListLoaded on success
                // and onFriendListError on failure.
                friendLoader = new GetFriendListPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/friend.php");
                friendLoader.getFriendList();
            } else {//load friends from local db
                // Creates the application-wide DAO for the current user id on first use. The same
                // lazy check appears before every DAO call in this class, because any of these
                // paths may run first.
                if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
                // doInBackground reads the friends on a worker thread, and onPostExecute passes
                // the result to showFriends on the main thread, where touching the list view is
                // allowed.
                new AsyncTask() {
                    protected List<GroupMember> loadMessages(Void... unused) {
                        return YjbApplication.messageDao.loadFriends();
                    }
                    @Override protected Object doInBackground(Object[] objects) {
                        return loadMessages((Void[]) objects);
                    }
                    @Override protected void onPostExecute(Object single_msg) {
                        showFriends((List<GroupMember>) single_msg);
                    }
                    protected void showFriends(List<GroupMember> data){
                        try {
                            List<GroupMember> tmp = new ArrayList<GroupMember>();
                            for(GroupMember g_data:data){
                                // Keeps entries whose type is 0, whose identifier is non-empty and
                                // differs from the signed-in user's identifier. Example: of three
                                // entries with types 0, 1 and 0, where the second type-0 entry
                                // carries the user's own identifier, only the first is kept.
                                if(g_data.getType()==0&&!TextUtils.isEmpty(g_data.getUserIdentifier())&&(!g_data.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier()))) tmp.add(g_data);
                            }
                            // When nothing survives the filter, no adapter is set and
                            // setupListeners is not called, so the list stays empty and the send
                            // button has no click handler.
                            if(tmp.size()>0){
                                adapter = new GroupBuildAdapter(ShareAudio2FriendAc.this, tmp);
                                listView.setAdapter(adapter);
                                // Listeners are attached before allFriends is refilled. This order
                                // is harmless because they read allFriends only when clicked.
                                setupListeners();
                                if(!allFriends.isEmpty()) allFriends.clear();
                                allFriends.addAll(tmp);
                            }
                        } catch (Exception e) {
                            Logger.log(logTag, e.toString());
                        }
                    }
                }.execute(new Void[0]);
            }
            //click listener for back button
            backButton.setOnClickListener(new View.OnClickListener() {
                // Leaves the screen without sending anything.
                @Override public void onClick(View view){ finish(); }
            });
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Builds the save path under the app directory and creates any missing directories. The mkdirs
     * result is not checked, so saveDir is set whether or not the directory exists afterwards.
     */
    private void ensureSaveDir() {
        saveDir = FileUtils.getAppDir() + "/pic_video/";
        File dir;
        if (!(dir = new File(saveDir)).exists()){ dir.mkdirs(); }
    }

    /**
     * Attaches three handlers: the item click that ticks single friends, the send button, and the
     * select-all toggle, which can replace the item handler. Any exception is logged and leaves
     * the remaining handlers unattached.
     */
    private void setupListeners() {
        try{
            checkedFriends = new ArrayList<GroupMember>();
            //select one of the listview
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    Object mObject = listView.getItemAtPosition(arg2);
                    // Reseeds the counter from the label, capped at the list size. Example: the
                    // label shows "5" with 3 friends, so selectedNum becomes 3; a label of "2"
                    // gives 2.
                    if (Integer.valueOf(countText.getText().toString().trim()) > allFriends.size()) {
                        selectedNum = allFriends.size();
                    } else {
                        selectedNum = Integer.valueOf(countText.getText().toString().trim());
                    }
                    if (mObject instanceof GroupMember) {
                        GroupMember infoTmp = (GroupMember) mObject;
                        ImageView view = (ImageView) arg1.findViewById(R.id.group_build_checkbox_normal);
                        // Flips the model flag and redraws only this row's check icon, so the
                        // adapter does not need to be rebuilt.
                        if (infoTmp.isChecked()) {
                            infoTmp.setChecked(false);
                            view.setImageResource(R.drawable.group_build_checkbox_normal);
                            // Decrements only when the count is at least one, which keeps it from
                            // going negative.
                            if (selectedNum > 1 || selectedNum == 1)  selectedNum--;
                        } else {
                            infoTmp.setChecked(true);
                            view.setImageResource(R.drawable.group_build_checkbox_pressed);
                            selectedNum++;
                        }
                        countText.setText("" + selectedNum);
                        // Example with 3 friends: ticking the third gives a count of 3, which
                        // equals the list size, so the screen enters the select-all state. The
                        // next block handles any count below the size.
                        if (allFriends.size() == selectedNum) {
                            Logger.log(logTag, " select part 2 all select ");
                            allSelected = true;
                            isAllSelected = true;
                            refreshSelectAllButton();//change select all button state
                        }
                        if (allFriends.size() > selectedNum) {
                            Logger.log(logTag, " all select 2 select part  ");
                            allSelected = false;
                            isAllSelected = false;
                            refreshSelectAllButton();//change select all button state
                        }
                        // The row is remembered whether it was just ticked or unticked. The
                        // contains check prevents duplicates.
                        if (!checkedFriends.contains(infoTmp)) checkedFriends.add(infoTmp);
                    }
                }
            });
            //send selected friends
            sendButton.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View arg1) {
                // Disabled at the press to block repeat sends. It is re-enabled by
                // showNothingSelected, by the upload error handler, and by the finally blocks of
                // the share batch callbacks.
                sendButton.setBackgroundResource(R.drawable.group_build_onclick_pressed);
                sendButton.setEnabled(false);
                // The branches are checked in this order: full select-all, then a partial
                // selection made after select-all, then single ticks. If none applies, the user is
                // told nothing is selected.
                if (allSelected) {//全选状态
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog2(ShareAudio2FriendAc.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setOnKeyListener(dismissKeyListener);
                    }
                    progressDialog.setMessage("数据提交中,请稍后...");
                    progressDialog.show();
                    // A non-empty tagH means the audio already has a remote address, so
                    // buildAudioMessages sends right away, followed by the optional text.
                    // Otherwise the text goes first and the local file at fileUrl is uploaded; its
                    // messages are built in onUploadSuccess.
                    if (shareMessage != null && !TextUtils.isEmpty(shareMessage.tagH)) {
                        buildAudioMessages();
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) sendTextMessage(getIntent().getStringExtra("content"));
                    } else {
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) sendTextMessage(getIntent().getStringExtra("content"));
                        ArrayList<String> paths = new ArrayList<String>(); paths.add(fileUrl);
                        Logger.log(logTag, "音频文件=" + fileUrl);
                        uploadAudio(paths);
                    }
                } else if (hasPartialSelection && partialSelected.size() > 0) {
                    // Keeps members of partialSelected that are still ticked and have an
                    // identifier. They go into selectedFriends, which the builders read whenever
                    // allSelected is false.
                    ArrayList<String> recvIds = new ArrayList<String>();
                    Logger.log(logTag, "全选转非全选状态下"+partialSelected.size());
                    selectedFriends = new ArrayList<GroupMember>();
                    for (GroupMember g : partialSelected) {
                        if (g.isChecked() && !TextUtils.isEmpty(g.getUserIdentifier())) {
                            recvIds.add(g.getUserIdentifier());
                            Logger.log(logTag, "全选转非全选状态下"+g);
                            selectedFriends.add(g);
                        }
                    }
                    // When every candidate has been unticked, the button is restored and the
                    // method returns before any dialog is shown.
                    if (selectedFriends.isEmpty()) {
                        showNothingSelected();
                        return;
                    }
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog2(ShareAudio2FriendAc.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setOnKeyListener(dismissKeyListener);
                    }
                    progressDialog.setMessage("数据提交中,请稍后...");
                    progressDialog.show();
                    if (shareMessage != null && !TextUtils.isEmpty(shareMessage.tagH)) {
                        buildAudioMessages();
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) sendTextMessage(getIntent().getStringExtra("content"));
                    } else {
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) sendTextMessage(getIntent().getStringExtra("content"));
                        ArrayList<String> paths = new ArrayList<String>(); paths.add(fileUrl);
                        Logger.log(logTag, "音频文件=" + fileUrl);
                        uploadAudio(paths);
                    }
                } else if (checkedFriends.size() > 0) {
                    ArrayList<String> recvIds = new ArrayList<String>();
                    selectedFriends = new ArrayList<GroupMember>();
                    for (GroupMember g : checkedFriends) {
                        if (g.isChecked() && !TextUtils.isEmpty(g.getUserIdentifier())) {
                            recvIds.add(g.getUserIdentifier());
                            selectedFriends.add(g);
                        }
                    }
                    if (selectedFriends.isEmpty()) {
                        showNothingSelected();
                        return;
                    }
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog2(ShareAudio2FriendAc.this);
                        progressDialog.setCancelable(false);
                        progressDialog.setOnKeyListener(dismissKeyListener);
                    }
                    progressDialog.setMessage("数据提交中,请稍后...");
                    progressDialog.show();
                    if (shareMessage != null && !TextUtils.isEmpty(shareMessage.tagH)) {
                        buildAudioMessages();
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) sendTextMessage(getIntent().getStringExtra("content"));
                    } else {
                        if(!TextUtils.isEmpty(getIntent().getStringExtra("content"))) sendTextMessage(getIntent().getStringExtra("content"));
                        ArrayList<String> paths = new ArrayList<String>(); paths.add(fileUrl);
                        Logger.log(logTag, "音频文件=" + fileUrl);
                        uploadAudio(paths);
                    }
                } else {//no friend selected
                    showNothingSelected();
                }
            }});
            //select all checked data
            selectAllLayout.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Every toggle takes a new snapshot of the whole friend list into partialSelected,
                // whichever direction the toggle goes.
                if (!partialSelected.isEmpty()) partialSelected.clear();
                partialSelected.addAll(allFriends);
                // Turning select-all off unticks everyone, rebuilds the adapter so every row
                // redraws unticked, and resets the label to "0". The item listener installed by an
                // earlier toggle-on is left in place.
                if (isAllSelected) {//全选状态，更改listview选中状态
                    //change select state to none select state
                    isAllSelected = false;
                    refreshSelectAllButton();
                    for (GroupMember item : allFriends) item.setChecked(false);
                    adapter = new GroupBuildAdapter(ShareAudio2FriendAc.this, allFriends);
                    listView.setAdapter(adapter);
                    countText.setText("0");
                    allSelected = false;
                } else {//set listview to all select state
                    // Turning select-all on ticks every friend, rebuilds the adapter, shows the
                    // full count, and installs an item listener that tracks changes in
                    // partialSelected.
                    selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
                    isAllSelected = true;
                    Logger.log(logTag, "all select ");
                    refreshSelectAllButton();
                    for (GroupMember item : allFriends) item.setChecked(true);
                    adapter = new GroupBuildAdapter(ShareAudio2FriendAc.this, allFriends);
                    listView.setAdapter(adapter);
                    countText.setText("" + allFriends.size());
                    allSelected = true;
                    //全选到非全选状态实现
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            Object mObject = listView.getItemAtPosition(arg2);
                            if (mObject instanceof GroupMember) {
                                Logger.log(logTag, "XXXXXXX");
                                GroupMember infoTmp = (GroupMember) mObject;
                                // The first click while fully selected leaves select-all mode and
                                // drops the clicked friend from partialSelected. Example: with A,
                                // B, C and D all ticked, clicking B unticks it, leaving
                                // partialSelected as A, C, D and the label at "3".
                                if (allSelected) {
                                    Logger.log(logTag, "all select 2 select part ");
                                    allSelected = false;
                                    isAllSelected = false;
                                    partialSelected.remove(infoTmp);
												/*更改全选按钮的状态*/
                                    refreshSelectAllButton();
                                }
                                // Same cap as in the first listener: the label's value, but no
                                // more than the number of friends.
                                if (Integer.valueOf(countText.getText().toString().trim()) > allFriends.size()) {
                                    selectedCount = allFriends.size();
                                } else {
                                    selectedCount = Integer.valueOf(countText.getText().toString().trim());
                                }
                                // From now on, send reads partialSelected instead of allFriends,
                                // until the count returns to the full size.
                                if (!hasPartialSelection) hasPartialSelection = true;//点击item事件
                                ImageView view = (ImageView) arg1.findViewById(R.id.group_build_checkbox_normal);
                                if (infoTmp.isChecked()) {
                                    infoTmp.setChecked(false);
                                    view.setImageResource(R.drawable.group_build_checkbox_normal);
                                    //选中个数减一
                                    if (selectedCount > 1 || selectedCount == 1) selectedCount--;
                                    //如非全选状态，则移除掉partialSelected中的对象
                                    if (!allSelected) partialSelected.remove(infoTmp);
                                } else {
                                    infoTmp.setChecked(true);
                                    view.setImageResource(R.drawable.group_build_checkbox_pressed);
                                    selectedCount++;
                                    // A re-ticked friend returns to partialSelected, and the
                                    // contains check prevents it from being listed twice.
                                    if (!allSelected && !partialSelected.contains(infoTmp)) partialSelected.add(infoTmp);
                                }
                                countText.setText("" + selectedCount);
                                Logger.log(logTag, "XXXXXXXinfoTmp.size()" + partialSelected.size());
                                // Example: with 4 friends, untick one to reach 3, then tick it
                                // again to reach 4, which equals the size. The screen switches
                                // back to select-all, and send uses allFriends again.
                                if (allFriends.size() == selectedCount) {
                                    Logger.log(logTag, " select part 2 all select ");
                                    allSelected = true;
                                    hasPartialSelection = false;
                                    isAllSelected = true;
                                    refreshSelectAllButton();//切换选择状态
                                }
                            }
                        }
                    });
                }
            }});
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Uploads the given paths through a listener-based presenter. Success hands the returned list
     * to onUploadSuccess. Failure closes the dialog, restores the send button and shows a toast.
     */
    private void uploadAudio(ArrayList<String> paths) {
        audioUploader = new UploadFilesPresenterWithListeners(null, null, paths, spUtil.getUserId(), "Android", "http://files.example/api/file.php");
        audioUploader.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
            @Override
            public void onSuccess(ArrayList<String> path) {
                try {
                    // An empty result list throws here. The exception is caught and logged, so no
                    // audio message is built in that case.
                    Logger.log(logTag, "音频地址------->" + path.get(0));
                    onUploadSuccess(path);
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
            @Override
            public void onError(String msg) {
                onUploadFailed(msg);
                sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
                sendButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
            }

        });
        // Starts the upload; its result arrives later through the listener set above.
        audioUploader.uploadFiles();
    }

    /**
     * Used when the incoming message already has tagH. Builds one audio message of type "23" per
     * recipient, each carrying the shared tagH, then sends all of them in one batch whose reply
     * arrives in onMultiMsgSent or onSendMultiMsgFailed. The recipients are allFriends in
     * select-all state and selectedFriends otherwise.
     */
    private void buildAudioMessages() {
        try {
            friendIds = new ArrayList<String>();
            shareMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> someFriends = new ArrayList<GroupMember>();
            if (allSelected) {
                someFriends.addAll(allFriends);
                // An empty recipient list shows a toast and returns. The finally block below still
                // closes the dialog.
                if (allFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                someFriends.addAll(selectedFriends);
                if (selectedFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            for (GroupMember member : someFriends) {
                friendIds.add(member.getUserIdentifier());
                currentMessage = new ChatMessage();
                currentMessage.isFlagI = true;
                currentMessage.setMessage("[音乐]"+fileName);//语音消息
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                // Display name for the recipient: the remark if present, else the nickname, else
                // the name, else a fixed placeholder. Example: an empty remark and a nickname
                // "Amy" give "Amy".
                currentMessage.setTo((!TextUtils.isEmpty(member.getRemark())) ? member.getRemark() : (!TextUtils.isEmpty(member.getNickName()))
                        ? member.getNickName() : (!TextUtils.isEmpty(member.getName())) ? member.getName() : "示例土豪金不存在");
                currentMessage.setTouserid(member.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                // This second nickname call overwrites the value set from getNick a few lines
                // above, so the stored sender nickname is getNickName.
                currentMessage.setNickname(spUtil.getNickName());
                currentMessage.setMsgId(spUtil.getUserId());
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);//单聊表示
                currentMessage.setMsgType("23");
                currentMessage.setReaded(true);
                currentMessage.setImage(fileUrl);//设置音频文件
                currentMessage.setFileSize(fileSize);
                currentMessage.tagH=shareMessage.tagH;//吧分享语音H私密地址发送给消息接受者
                // A temporary id taken from the current millisecond. onMultiMsgSent replaces it
                // with the server's message_id when a reply entry matches this recipient.
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                // Formatting and then parsing drops the milliseconds. Example: a time ending at
                // 12:00:00.750 becomes exactly 12:00:00.000.
                SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String s0 = f0.format(System.currentTimeMillis());
                try {
                    Date date = f0.parse(s0);
                    currentMessage.setDate(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    // The display string comes from TimeUtil. Parse or number errors are printed,
                    // and the message is still added to the batch list.
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(f0.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                shareMessages.add(currentMessage);
            }
            if(!TextUtils.isEmpty(shareMessage.tagH)){//发送语音H私密地址消息
                StringBuffer sb=new StringBuffer();
                if(!shareMessage.tagH.startsWith("http://") && !shareMessage.tagH.startsWith("https://")){
                    sb.append("http://");
                    sb.append(shareMessage.tagH);
                }else {
                    sb.append(shareMessage.tagH);
                }
                // One request covers every id in friendIds. The file size comes from the last
                // built message, and every message got the same fileSize.
                shareSender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), friendIds, 1,
                        "[音乐]"+fileName, "", sb.toString(),"23", "", currentMessage.getFileSize(),spUtil.getUserId(), "Android", "api/message.php");
                shareSender.start();
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            // Runs on every exit, including the early returns, so the dialog closes while the
            // batch reply may still be pending.
            if(progressDialog!=null) progressDialog.dismiss();
        }
    }

    /**
     * Sends the optional text to the same recipients as the audio, as type "1" messages kept in
     * sendMessages, with the reply arriving in onSuccess or onError. With no recipients it returns
     * quietly and starts no request.
     */
    private void sendTextMessage(String content) {
        try {
            Logger.log(logTag, "*************sendTextMsg==================" + content);
            sentIds = new ArrayList<String>();
            sendMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> someFriends = new ArrayList<GroupMember>();
            if (allSelected) {
                someFriends.addAll(allFriends);
                if (allFriends.isEmpty()) {
                    return;
                }
            } else {
                someFriends.addAll(selectedFriends);
                if (selectedFriends.isEmpty()) {
                    return;
                }
            }
            for (GroupMember member : someFriends) {
                sentIds.add(member.getUserIdentifier());
                // This local variable hides the field of the same name, so building text messages
                // leaves the audio message in the field untouched.
                ChatMessage currentMessage = new ChatMessage();
                currentMessage.setSending(true);
                currentMessage.setMessage(content);
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo((!TextUtils.isEmpty(member.getRemark())) ? member.getRemark() : (!TextUtils.isEmpty(member.getNickName()))
                        ? member.getNickName() : (!TextUtils.isEmpty(member.getName())) ? member.getName() : "示例土豪金不存在");
                currentMessage.setTouserid(member.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                currentMessage.setNickname(spUtil.getNickName());
                currentMessage.setMsgId(spUtil.getUserId());
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);
                currentMessage.setMsgType("1");
                currentMessage.setReaded(true);
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = f.format(System.currentTimeMillis());
                try {
                    Date date = f.parse(str);
                    currentMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(f.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sendMessages.add(currentMessage);
            }
            // One request carries the text for every id in sentIds. The image, link and title
            // slots are empty strings.
            textSender = new SendMutilMsgVariantPresenter(this, spUtil.getUserIdentifier(), sentIds,
                    1, content, "", "", "1", "", "",
                    spUtil.getUserId(), "Android", "api/message.php");
            textSender.start();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    /**
     * Reads only isAllSelected. In select-all state it shows the pressed icon with one label;
     * otherwise it shows the normal icon with the other label.
     */
    private void refreshSelectAllButton() {
        if (isAllSelected) {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_pressed);
            selectAllText.setText("全不选");
        } else {
            selectAllIcon.setImageResource(R.drawable.group_build_checkbox_normal);
            selectAllText.setText("全选");
        }
    }


    /*好友列表回调*/
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> friends) {
        // Server result for the friend list. It applies the same filter and setup as the offline
        // loader, so both sources lead to the same list state.
        try {
            List<GroupMember> tmp = new ArrayList<GroupMember>();
            for(GroupMember data:friends){
                if(data.getType()==0&&!TextUtils.isEmpty(data.getUserIdentifier())&&(!data.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier()))) tmp.add(data);
            }
            if(tmp.size()>0){
                adapter = new GroupBuildAdapter(ShareAudio2FriendAc.this, tmp);
                listView.setAdapter(adapter);
                setupListeners();
                if(!allFriends.isEmpty()) allFriends.clear();
                allFriends.addAll(tmp);
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onFriendListError(String json) {
        // Shows the "message" field of the error JSON, then falls back to the local database in
        // the same way as the offline path in initShareData.
        try {
            Toast.makeText(this, JsonHelper.getString2(json, "message"), Toast.LENGTH_LONG).show();
            if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
            new AsyncTask() {
                protected List<GroupMember> loadMessages(Void... unused) {
                    return YjbApplication.messageDao.loadFriends();
                }
                @Override protected Object doInBackground(Object[] objects) {
                    return loadMessages((Void[]) objects);
                }
                @Override protected void onPostExecute(Object single_msg) {
                    showFriends((List<GroupMember>) single_msg);
                }
                protected void showFriends(List<GroupMember> data){
                    try {
                        List<GroupMember> tmp = new ArrayList<GroupMember>();
                        for(GroupMember g_data:data){
                            if(g_data.getType()==0&&!TextUtils.isEmpty(g_data.getUserIdentifier())&&(!g_data.getUserIdentifier().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier()))) tmp.add(g_data);
                        }
                        if(tmp.size()>0){
                            adapter = new GroupBuildAdapter(ShareAudio2FriendAc.this, tmp);
                            listView.setAdapter(adapter);
                            setupListeners();
                            if(!allFriends.isEmpty()) allFriends.clear();
                            allFriends.addAll(tmp);
                        }
                    } catch (Exception e) {
                        Logger.log(logTag, e.toString());
                    }
                }
            }.execute(new Void[0]);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onCreateGroupError(String msg) {
        // Shows the server's "message" text; nothing else changes.
        try {
            Toast.makeText(this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onCreateGroupSuccess(String resp) {
        try {
            // Shows the reply's message, passes the group_id found inside the reply's data object
            // to GroupMsgUtils.sendGroupDelete, then closes the screen.
            Toast.makeText(this, JsonHelper.getString2(resp, "message"), Toast.LENGTH_LONG).show();
            GroupMsgUtils.sendGroupDelete(JsonHelper.getString2(JsonHelper.getString2(resp, "data"), "group_id"));
            finish();
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onExtractUrlSuccess(String resp) {
        // Builds link-share messages of type "7" from the extracted title, content and image, one
        // per member of selectedFriends whatever the selection state, and sends them in one batch.
        // Afterwards it cancels and clears presenter, both on success and on error.
        try {
            Logger.log(logTag, "title=" + JsonHelper.getString2(resp, "title"));
            Logger.log(logTag, "content=" + JsonHelper.getString2(resp, "content"));
            Logger.log(logTag, "image=" + JsonHelper.getString2(resp, "image"));
            String title = JsonHelper.getString2(resp, "title");
            // An empty content falls back to a fixed label, and an empty image falls back to a
            // bundled asset path.
            String content = !TextUtils.isEmpty(JsonHelper.getString2(resp, "content")) ? JsonHelper.getString2(resp, "content") : "[示例分享]";
            String img = !TextUtils.isEmpty(JsonHelper.getString2(resp, "image")) ? JsonHelper.getString2(resp, "image") : "assets://logo_icon";
            friendIds = new ArrayList<String>();
            shareMessages = new ArrayList<ChatMessage>();
            for (GroupMember member : selectedFriends) {
                friendIds.add(member.getUserIdentifier());
                currentMessage = new ChatMessage();
                currentMessage.setSendShareMsg(true);
                currentMessage.setMessage(content);
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo((!TextUtils.isEmpty(member.getRemark())) ? member.getRemark() : (!TextUtils.isEmpty(member.getNickName()))
                        ? member.getNickName() : (!TextUtils.isEmpty(member.getName())) ? member.getName() : "示例土豪金不存在");
                currentMessage.setTouserid(member.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                currentMessage.setNickname(spUtil.getNickName());
                currentMessage.setMsgId(spUtil.getUserId());
                currentMessage.setUrlTitle(title);
                currentMessage.setImage(img);
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);
                currentMessage.setMsgType("7");
                currentMessage.setReaded(true);
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str = f.format(System.currentTimeMillis());
                try {
                    Date date = f.parse(str);
                    currentMessage.setDate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                try {
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(f.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Logger.log(logTag, "share  personal msg ....");
                shareMessages.add(currentMessage);
            }
            // The batch carries the content text, the image and the title; the link slot is left
            // empty.
            shareSender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), friendIds,
                    1, content, img, "", "7", title, "", spUtil.getUserId(), "Android", "api/message.php");
            shareSender.start();
            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }
        } catch (Exception e) {
            if (presenter != null) {
                presenter.cancel();
                presenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onExtractUrlError(String msg) {
        try {
            // The "sendError" reply is only logged and presenter is kept. Any other reply drops
            // the presenter reference without cancelling it.
            if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) Logger.log(logTag, "获取链接信息请求超时");
            else {
                if (presenter != null) presenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if (presenter != null) presenter = null;
        }
    }

    /*
    * 转发消息回调
    * */
    @Override
    public void onSendSuccess(String resp) {
        // Reply to a single send. It copies data.message_id and data.create_time onto
        // currentMessage, marks it sent, notifies MessageUtils, saves it if the DAO allows it,
        // then cancels and clears sendTask.
        try {
            currentMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(resp, "data"), "message_id")));
            SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is in seconds and is multiplied by 1000 to get milliseconds. Example: 90
            // becomes 90000, which is formatted and then parsed back into a Date.
            String s0 = f0.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(resp, "data"), "create_time")) * 1000);
            Date date = f0.parse(s0);
            Logger.log(logTag, "send time------>" + TimeUtil.formatShowTime(f0.format(date)));
            currentMessage.setDate(date);
            try {
                currentMessage.setShowTimeStr(TimeUtil.formatShowTime(f0.format(date)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentMessage.setMsgSendStatus(true);
            currentMessage.setMsgSending(false);
            MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), currentMessage.getTouserid(), currentMessage.getMsgIdAlt());
            if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
            // The message is saved only when canSaveMessage approves it for this user id.
            if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), currentMessage)) YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage);
            YjbApplication.getInstance().shareType = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
            Logger.log(logTag, "分享成功1");
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        }
    }

    @Override
    public void onSendError(String msg) {
        // Only the "sendError" reply marks currentMessage as failed and saves it. Any other reply
        // just cancels and clears sendTask.
        try {
            if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) {
                currentMessage.setMsgSendStatus(false);
                currentMessage.setMsgSending(false);
                currentMessage.setMsgId(spUtil.getUserId());
                if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
                if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), currentMessage)) YjbApplication.messageDao.saveMessage(spUtil.getUserId(), currentMessage);
                YjbApplication.getInstance().shareType = true;
                Toast.makeText(getApplicationContext(), "转发失败", Toast.LENGTH_LONG).show();
                Logger.log(logTag, "消息发送失败显示.........");
            }
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (sendTask != null) {
                sendTask.cancel();
                sendTask = null;
            }
        }
    }
    /*发送文本消息回调*/
    @Override
    public void onSuccess(String resp) {
        // Reply to the text batch. The data array holds objects with message_id, recv_id and
        // create_time, read into the name, value and extra fields of LabelledValue. Each pending
        // text message takes the first entry whose recv_id equals its recipient. Example: two
        // recipients with one entry in the reply means only one message is updated and saved.
        try {
            JSONArray array = new JSONArray(JsonHelper.getString2(resp, "data"));
            List<LabelledValue> results = new ArrayList<LabelledValue>();
            for (int i = 0; i < array.length(); i++) {
                LabelledValue item = new LabelledValue();
                JSONObject mObject = (JSONObject) array.get(i);
                item.name = JsonHelper.getString2(mObject.toString(), "message_id");
                item.value = JsonHelper.getString2(mObject.toString(), "recv_id");
                item.extra = JsonHelper.getString2(mObject.toString(), "create_time");
                results.add(item);
            }
            for (ChatMessage singleMsg : sendMessages) {
                for (LabelledValue v : results) {
                    if (singleMsg.getTouserid().equals(v.value)) {
                        singleMsg.setMsgIdAlt(v.name);
                        SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String s0 = f0.format(Long.parseLong(v.extra) * 1000);
                        Date date = f0.parse(s0);
                        singleMsg.setDate(date);
                        try {
                            singleMsg.setShowTimeStr(TimeUtil.formatShowTime(f0.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        singleMsg.setMsgSendStatus(true);
                        singleMsg.setMsgSending(false);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), singleMsg.getTouserid(), singleMsg.getMsgIdAlt());
                        if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
                        if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), singleMsg)) YjbApplication.messageDao.saveMessage(spUtil.getUserId(), singleMsg);
                        // Stops at the first matching entry, so a message is updated and saved at
                        // most once.
                        break;
                    }
                }
            }
            YjbApplication.getInstance().shareType = true;
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        }
    }

    @Override
    public void onError(String msg) {
        try {
            // Only the "sendError" reply marks every pending text message as failed and offers it
            // to the DAO. Either way, textSender is cancelled and cleared.
            if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) {
                for (ChatMessage single_msg : sendMessages) {
                    single_msg.setMsgSendStatus(false);
                    single_msg.setMsgSending(false);
                    single_msg.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
                    if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), single_msg))
                        YjbApplication.messageDao.saveMessage(spUtil.getUserId(), single_msg);
                }
                YjbApplication.getInstance().shareType = true;
                Logger.log(logTag, "消息发送失败显示.........");
            }
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (textSender != null) {
                textSender.cancel();
                textSender = null;
            }
        }
    }

    /**
     * Replaces any earlier listener, and is held only weakly.
     */
    public static void setResultListener(OnMessageSavedListener listener) { resultListenerRef = new WeakReference<>(listener);}

    @Override
    public void onMultiMsgSent(String resp) {
        // Reply to the share batch. Works like onSuccess, except there is no break: a message
        // matching two entries is updated, reported and saved twice. Each match first goes to the
        // saved-message listener and then to the DAO. After that, a toast is shown and the screen
        // finishes.
        try {
            JSONArray array = new JSONArray(JsonHelper.getString2(resp, "data"));
            List<LabelledValue> results = new ArrayList<LabelledValue>();
            for (int i = 0; i < array.length(); i++) {
                LabelledValue item = new LabelledValue();
                JSONObject mObject = (JSONObject) array.get(i);
                item.name = JsonHelper.getString2(mObject.toString(), "message_id");
                item.value = JsonHelper.getString2(mObject.toString(), "recv_id");
                item.extra = JsonHelper.getString2(mObject.toString(), "create_time");
                results.add(item);
            }
            for (ChatMessage singleMsg : shareMessages) {
                for (LabelledValue v : results) {
                    if (singleMsg.getTouserid().equals(v.value)) {
                        singleMsg.setMsgIdAlt(v.name);
                        SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String s0 = f0.format(Long.parseLong(v.extra) * 1000);
                        Date date = f0.parse(s0);
                        singleMsg.setDate(date);
                        singleMsg.setReaded(true);
                        try {
                            singleMsg.setShowTimeStr(TimeUtil.formatShowTime(f0.format(date)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        singleMsg.setMsgSendStatus(true);
                        singleMsg.setMsgSending(false);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), singleMsg.getTouserid(), singleMsg.getMsgIdAlt());
                        // The listener is called only while the weak reference still resolves.
                        if (resultListenerRef != null && resultListenerRef.get() != null) resultListenerRef.get().onMessageSaved(singleMsg);
                        if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
                        if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), singleMsg)) YjbApplication.messageDao.saveMessage(spUtil.getUserId(), singleMsg);
                    }
                }
            }
            YjbApplication.getInstance().shareType = true;
            Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_LONG).show();
            Logger.log(logTag, "分享成功2");
            // finish only schedules teardown, so the cancellation below still runs in this call.
            finish();
            if (shareSender != null) {
                shareSender.cancel();
                shareSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (shareSender != null) {
                shareSender.cancel();
                shareSender = null;
            }
        } finally {
            // Runs on success and failure alike, so the send button is enabled again even if
            // parsing threw.
            sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
            sendButton.setEnabled(true);
        }
    }

    @Override
    public void onSendMultiMsgFailed(String msg) {
        // A "sendError" reply marks every share message as failed, saves those the DAO accepts,
        // and shows a failure toast. Any other reply shows the "message" field parsed from it.
        try {
            if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) {
                for (ChatMessage single_msg : shareMessages) {
                    single_msg.setMsgSendStatus(false);
                    single_msg.setMsgSending(false);
                    single_msg.setMsgId(spUtil.getUserId());
                    if (YjbApplication.messageDao == null) YjbApplication.messageDao = (DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId()));
                    if (YjbApplication.messageDao.canSaveMessage(spUtil.getUserId(), single_msg))
                        YjbApplication.messageDao.saveMessage(spUtil.getUserId(), single_msg);
                }
                Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_LONG).show();
                YjbApplication.getInstance().shareType = true;
                Logger.log(logTag, "消息发送失败显示.........");
            } else Toast.makeText(getApplicationContext(), JsonHelper.getString2(msg, "message"), Toast.LENGTH_LONG).show();
            if (shareSender != null) {
                shareSender.cancel();
                shareSender = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, "send msg error------" + e.toString());
            if (shareSender != null) {
                shareSender.cancel();
                shareSender = null;
            }
        } finally {
            sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
            sendButton.setEnabled(true);
        }
    }

    /**
     * Called once the audio file is on the server. Builds one audio message per recipient that
     * carries the returned address, then sends them all in one batch whose reply arrives in
     * onMultiMsgSent or onSendMultiMsgFailed.
     */
    public void onUploadSuccess(ArrayList<String> path) {
        try {
            // The dialog is closed before the messages are built, so it does not stay up while the
            // batch reply is pending.
            if (progressDialog != null) progressDialog.dismiss();
            Logger.log(logTag, "音频地址path------->" + path.get(0));
            friendIds = new ArrayList<String>();
            shareMessages = new ArrayList<ChatMessage>();
            ArrayList<GroupMember> someFriends = new ArrayList<GroupMember>();
            if (allSelected) {
                someFriends.addAll(allFriends);
                if (allFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                someFriends.addAll(selectedFriends);
                if (selectedFriends.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "请至少选中一位好友", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            for (GroupMember member : someFriends) {
                friendIds.add(member.getUserIdentifier());
                currentMessage = new ChatMessage();
                currentMessage.isFlagI = true;
                currentMessage.setMessage("[音乐]"+fileName);//语音消息
                currentMessage.setNickname(spUtil.getNick());
                currentMessage.setUserId(spUtil.getUserId());
                currentMessage.setFrom(spUtil.getUserId());
                currentMessage.setTo((!TextUtils.isEmpty(member.getRemark())) ? member.getRemark() : (!TextUtils.isEmpty(member.getNickName()))
                        ? member.getNickName() : (!TextUtils.isEmpty(member.getName())) ? member.getName() : "示例土豪金不存在");
                currentMessage.setTouserid(member.getUserIdentifier());
                currentMessage.setFrouserid(spUtil.getUserIdentifier());
                currentMessage.setNickname(spUtil.getNickName());
                currentMessage.setMsgId(spUtil.getUserId());
                currentMessage.setHeadImg(spUtil.getHeadImageUrl());
                currentMessage.setType(1);//单聊表示
                currentMessage.setMsgType("23");
                currentMessage.setReaded(true);
                currentMessage.setFileSize(fileSize);
                currentMessage.setImage(fileUrl);//设置音频文件
                currentMessage.tagH="http://"+path.get(0);//吧分享语音H私密地址发送给消息接受者
                currentMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                currentMessage.setMsgSendStatus(true);
                currentMessage.setMsgSending(true);
                SimpleDateFormat f0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String s0 = f0.format(System.currentTimeMillis());
                try {
                    Date date = f0.parse(s0);
                    currentMessage.setDate(date);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                try {
                    currentMessage.setShowTimeStr(TimeUtil.formatShowTime(f0.format(currentMessage.getDate())));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                shareMessages.add(currentMessage);
            }
            shareSender = new SendMutilMsgPresenter(this, spUtil.getUserIdentifier(), friendIds, 1,
                    "[音乐]"+fileName, "", "http://"+path.get(0),"23", "", currentMessage.getFileSize(),spUtil.getUserId(), "Android", "api/message.php");
            shareSender.start();
            if (pendingRequest != null) pendingRequest = null;
        } catch (Exception e) {
            Logger.log(logTag, "showUploadImgSuccess------" + e.toString());
            if (pendingRequest != null) pendingRequest = null;
        }
    }

    /**
     * Only closes the dialog and clears the reference. The caller in uploadAudio restores the send
     * button and shows the failure toast.
     */
    public void onUploadFailed(String msg) {
        if (progressDialog != null) progressDialog.dismiss();
        if (pendingRequest != null) pendingRequest = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and cleared only if it is still showing.
        if (progressDialog != null){
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog=null;
            }
        }
        // Cancels whichever of the share batch, text batch, compress task and upload presenter are
        // still referenced, and clears each reference.
        if (shareSender != null) {
            shareSender.cancel();
            shareSender = null;
        }
        if (textSender != null) {
            textSender.cancel();
            textSender = null;
        }
        if (asyncTask != null) {
            asyncTask.cancel(true);
            asyncTask = null;
        }
        if (audioUploader != null) {
            audioUploader.cancel();
            audioUploader = null;
        }
    }

    /** No friend is ticked: the send button, disabled on the press, comes back and the user is asked to pick one. */
    private void showNothingSelected() {
        sendButton.setBackgroundResource(R.drawable.group_build_onclick_normal);
        sendButton.setEnabled(true);
        Toast.makeText(getApplicationContext(), "请至少选择一位好友!", Toast.LENGTH_LONG).show();
    }
}
