package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.FaceFragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.log.Logger;
import com.tools.UrlClickSpan;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.RecordButton;
import com.syvevel.im.Presenter.Im.view.ChatPresenterCallback;
import com.syvevel.im.Presenter.Im.view.ChatPresenterHandler;
import com.syvevel.im.Presenter.Im.view.ChatPresenterView;
import com.syvevel.im.Presenter.Im.view.ChatEventListener;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.CollectEmotionsInfoAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfoSet;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.video.ControllerActivity;
import com.quatenix.share.AlbumActivity4Tryant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ChattingActivity extends FragmentActivity implements Face01.EmojiSelectListener, Face02.EmojiSelectListener, Face03.EmojiSelectListener, Face04.EmojiSelectListener,
   Face05.EmojiSelectListener, Face06.EmojiSelectListener, Face07.EmojiSelectListener, FaceFragment.EmojiSelectListener, View.OnClickListener, AdapterView.OnItemClickListener,  FaceDownloadAdapter.DownloadRefreshListener, RecordButton.RecordListener,
   ChatPresenterView,ChatEventListener, ChatPresenterCallback, ChatPresenterHandler, CollectEmotionsInfoAc.DestroyCallback, ChattingOtherInfoSet.ClearListener, WsNoticeDispatcher.ChatCallback ,ControllerActivity.PictureUpdateListener, AlbumActivity4Tryant.OnFinishListener,EasyPermissions.PermissionCallbacks {

    private static final String TAG ="ChattingActivity";
    private ListView messageList;
    private LinearLayout faceAddLayout;
    private ImageView cameraButton;
    protected boolean isLoading2;
    private ImageView collectTab2;
    private List<ChatMessage> pendingMessages2 = new ArrayList<ChatMessage>();
    private LinearLayout emojiPanel;
    private ImageView faceButton;
    private ImageView moreButton;
    private ImageView defaultTab;
    private ViewPager facePager2;
    private SharePreferenceUtil userInfo;
    private ImageView voiceButton;
    private EditText inputEdit;
    private Button sendButton;
    private FrameLayout faceContainer;
    private FrameLayout defaultFacePanel;
    private FrameLayout albumContainer;
    private ArrayList<String> pathList;

    private ChatMessageAdapter chatAdapter;
    private List<ChatMessage> messages = new ArrayList<>();
    private String friendId;
    private String headImage;
    protected int scrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
    private static final int REQUEST_CODE = 0x1;
    /**
     * Static, so one listener is shared by every instance of this screen.
     */
    public static MessageListener messageListener;
    /**
     * 刷新视图的listener
     */
    public interface ChangeListener {
        void onRefresh();
    }

    /**
     * Reports the newest entry of messages to the static messageListener; nothing happens when no
     * listener is set.
     */
    private void notifyLastMessage(){
        if(this.messages.size()>0){
            if (null != messageListener) {
                ChatMessage lastMessage = this.messages.get(this.messages.size() - 1);
                // Flow messages (start, body or end) never reach the listener, nor do hidden or
                // invisible ones.
                if(!lastMessage.isFlowMessage()&&!lastMessage.isFlowStart()&&!lastMessage.isFlowEnd()){
                    //过滤掉隐藏消息
                    if(!lastMessage.hidden&&!lastMessage.invisible){
                        // Tip, notice, event, status, control, command, silent, internal,
                        // operation, prompt and system messages are not previewable, so they are
                        // reported as removed rather than added.
                        if(lastMessage.isTipMessage()||lastMessage.isNoticeMessage()||lastMessage.isEventMessage()||lastMessage.isStatusMessage()||lastMessage.isControlMessage()||lastMessage.isCommandMessage()||lastMessage.silent||lastMessage.internal||lastMessage.operation
                                ||lastMessage.prompt||lastMessage.isSystemMsg() ){
                            messageListener.onMessageRemoved(lastMessage);
                        }else{
                            messageListener.onMessageAdded(lastMessage);
                        }
                    }

                }
            }
        }else{
            if(null!=messageListener){
                // With no messages left, an empty placeholder message is reported as removed so
                // the listener can clear its last-message preview; the cast to String selects the
                // buildTextMessage overload.
                ChatMessage lastMessage = buildTextMessage("",(String) null);
                messageListener.onMessageRemoved(lastMessage);
            }
        }
    }
    public interface ChatIdListener {
        void onDraftSaved(String friendId);
    }

    public interface UpdateListener {
        void onUpdate();
    }


    /**
     * All click targets route to this activity's onClick; both touch listeners also collapse the
     * emoji panel and reset the face and more icons.
     */
    private void bindListeners() {
        moreButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        faceContainer.setOnClickListener(this);
        defaultFacePanel.setOnClickListener(this);
        albumContainer.setOnClickListener(this);
        defaultTab.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        faceAddLayout.setOnClickListener(this);
        collectTab2.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The send button is enabled exactly when the input holds at least one character.
                if (!TextUtils.isEmpty(inputEdit.getText().toString())){
                    sendButton.setBackgroundResource(R.drawable.chatting_send_pressed);
                    sendButton.setEnabled(true);
                }else {
                    sendButton.setBackgroundResource(R.drawable.chatting_send_normal);
                    sendButton.setEnabled(false);
                    // A draft is dropped only when both the DAO has a record and the in-memory
                    // draft map holds this friend; notifying afterwards makes the preview show the
                    // real last message again instead of the draft.
                    if (YjbApplication.messageDao.hasDraftRecord(friendId)&& YjbApplication.getInstance().mDrafts != null && YjbApplication.getInstance().mDrafts.containsKey(friendId)){
                        YjbApplication.getInstance().mDrafts.remove(friendId);
                        // 草稿已清除，重新通知最后一条消息
                        notifyLastMessage();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch continue, so the EditText still places the cursor
                // and shows the keyboard.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (emojiPanel.isShown()) {
                            emojiPanel.setVisibility(View.GONE);
                            faceButton
                                    .setImageResource(R.drawable.chatting_face_normal);
                            moreButton
                                    .setImageResource(R.drawable.chatting_more_normal);
                        }
                        break;
                }
                return false;
            }
        });
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (emojiPanel.isShown()) {
                            emojiPanel.setVisibility(View.GONE);
                            faceButton
                                    .setImageResource(R.drawable.chatting_face_normal);
                            moreButton
                                    .setImageResource(R.drawable.chatting_more_normal);
                        }
                        // Returning false below keeps list scrolling and item clicks working after
                        // the panels are hidden.
                        hideInputPanels();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 初始化
     */
    private void loadMessages() {
        if (YjbApplication.messageDao==null){
            // The DAO is created lazily per logged-in user id when the application has none yet.
            YjbApplication.messageDao=DataInfoFactory.getMessageDao(getApplicationContext(),userInfo.getUserId());
        }
        // Read and unread state are cleared before the query, so loaded messages already count as
        // read.
        YjbApplication.messageDao.markRead(userInfo.getUserId(),friendId);
        YjbApplication.messageDao.clearUnread(friendId);
        try {
            // Loads one page of up to 50 messages for this friend.
            List<ChatMessage> chatList = YjbApplication.messageDao.queryMessages(userInfo.getUserId(), friendId, 1, 50,false,1);
            if (null != chatList) {
                // An empty or null result leaves the current list and adapter untouched.
                if (chatList.size() > 0) {
                    if (!messages.isEmpty()) {
                        messages.clear();
                    }
                    messages.addAll(chatList);
                    List<ChatMessage> chatMessages = new ArrayList<>();
                    if (messages.size()>0){
                        for (ChatMessage msg : messages) {
                            // Only incoming messages get the friend's avatar; outgoing ones keep
                            // theirs.
                            if (msg.isComing()) {
                                msg.setHeadImg(headImage);
                                chatMessages.add(msg);
                            }else{
                                chatMessages.add(msg);
                            }
                        }
                    }
                    messages.clear();
                    messages.addAll(chatMessages);
                    if (messages.size() > 0) {
                        // Ordering compares date strings as text, so it is chronological only
                        // while all strings share one fixed-width, most-significant-first format.
                        Collections.sort(messages, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByTime((ChatMessage) o1, (ChatMessage) o2);
                            }

                            public int compareByTime(ChatMessage message1,
                                                     ChatMessage message2) {
                                return message1.getDateStr().compareTo(message2.getDateStr());
                            }
                        });

                        // The first load creates the adapter and jumps to the newest message;
                        // later loads only refresh the data without scrolling.
                        if (null == chatAdapter) {
                            chatAdapter = new ChatMessageAdapter(this, messages);
                            messageList.setAdapter(chatAdapter);
                            messageList.setSelection(messages.size() - 1);
                        } else {
                            chatAdapter.setMessages(messages);
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "初始化聊天信息失败" + e.toString());
        }
    }


    /**
     * Replaces web URLSpans in the text view with UrlClickSpan so taps go through the app's own
     * handler.
     */
    private void linkifyUrls(Context context, final TextView textView) {
        try {
            // The movement method is set first, so links stay clickable even when the method
            // returns early below.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = textView.getText();
            // Plain, non-spannable text is left as it is.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable spannableMessage = (Spannable) textView.getText();
                URLSpan[] urlSpans = spannableMessage.getSpans(0, end, URLSpan.class);
                if (urlSpans.length == 0) {
                    return;
                }
                // The builder copies the existing spans, so each UrlClickSpan is added over the
                // same range as its original URLSpan.
                SpannableStringBuilder sp = new SpannableStringBuilder(text);
                for (URLSpan urlSpan : urlSpans) {
                    String url = urlSpan.getURL();
                    // Only all-lowercase or all-uppercase http and https schemes match; other URL
                    // spans get no UrlClickSpan.
                    if (url.contains("http://") || url.contains("https://") || url.contains("HTTP://") || url.contains("HTTPS://")) {
                        UrlClickSpan myURLSpan = new UrlClickSpan(context, url);
                        // INCLUSIVE_EXCLUSIVE extends the span over text inserted at its start but
                        // not at its end.
                        sp.setSpan(myURLSpan, spannableMessage.getSpanStart(urlSpan), spannableMessage.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(sp);
            }
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

}
