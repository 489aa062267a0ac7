/*
 * Shows a screen with a group's name, head image, class and intro views. Its finish button sends a
 * fixed message text to a fixed group id and then leaves. The click builds a ChatMessage stamped
 * with the current time and the stored user, then records it in the shared message DAO, contact
 * first and message second. It then hands a JSON payload to SendGroupMsgPresenter, starts a
 * GetDataPresenter load, opens GroupInfo2 and finishes. The create callbacks, onError and
 * onSuccess show their text as a toast, and the other interface methods have empty bodies.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.GetDataPresenter;
import com.syvevel.im.Presenter.Im.SendGroupMsgPresenter;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.GroupDetailView;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.Presenter.Im.view.GroupMemberView;
import com.syvevel.im.Presenter.Im.view.GroupSettingView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.server.WsNoticeDispatcher;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatGroupActivity2 extends Activity implements FriendListCallback, GroupInfoView2, GroupDetailView, GroupMemberView, GroupSettingView, WsNoticeDispatcher.ChatMessageCallback{
    private String tag = "CreatGroupActivity2";
    private ImageView backView, moreHeadView;
    private ImageView headView;
    private Button finishButton;
    private EditText nameEdit;
    private RelativeLayout verifyLayout;
    private TextView classicView;
    private LinearLayout introduceLayout;

    /**
     * Read once in onCreate from the application object; it supplies the nickname and user id for
     * each outgoing message and the key for the message DAO.
     */
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create1);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backView = (ImageView) findViewById(R.id.group_create1_back);
        finishButton = (Button) findViewById(R.id.group_create1_finish);
        headView = (ImageView) findViewById(R.id.group_create1_head);
        nameEdit = (EditText) findViewById(R.id.group_create1_editname);
        classicView = (TextView) findViewById(R.id.group_create1_classic);
        moreHeadView = (ImageView) findViewById(R.id.group_create1_more_head);
        verifyLayout = (RelativeLayout) findViewById(R.id.group_create1_verify);
        introduceLayout = (LinearLayout) findViewById(R.id.group_create1_introduce);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ChatMessage chatMessage = new ChatMessage();//聊天信息
                    // Flagged as sending; the message is written to the local store before
                    // SendGroupMsgPresenter runs.
                    chatMessage.setSending(true);
                    Date data = new Date();
                    chatMessage.setDate(data);
                    // The current time is formatted to this pattern and passed to
                    // TimeUtil.formatShowTime to get the label shown in the chat. If that throws a
                    // parse or number error, only the stack trace is printed and the label is left
                    // unset.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        chatMessage.setShowTimeStr(TimeUtil.formatShowTime(format.format(data)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    chatMessage.setMessage("测试群发接口");
                    chatMessage.setNickname(spUtil.getNick());
                    chatMessage.setUserId(spUtil.getUserId());
                    // Sender and user id are both the logged-in user, since this is an outgoing
                    // message.
                    chatMessage.setFrom(spUtil.getUserId());
                    // The recipient is the same fixed group id that is passed to
                    // SendGroupMsgPresenter below.
                    chatMessage.setTo("10105406721472804412130");
                    // The client-side message id is the current time in milliseconds as text, so a
                    // clock reading of 1234 gives "1234". The same string goes into the JSON
                    // msg_id and the presenter call, so the stored copy and the sent copy share
                    // one id.
                    chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
                    chatMessage.setType(2);
                    chatMessage.setMsgType("1");
                    // The payload copies the message fields. Empty or null image fields are put as
                    // empty strings, so the keys are always present, since org.json's put with a
                    // null value removes the key instead.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("from", chatMessage.getFrom());
                        json.put("to", chatMessage.getTo());
                        json.put("type", chatMessage.getType());
                        json.put("content", chatMessage.getMessage());
                        json.put("image", TextUtils.isEmpty(chatMessage.getImage()) ? "" : chatMessage.getImage());
                        json.put("real_image", TextUtils.isEmpty(chatMessage.getRealImage()) ? "" : chatMessage.getRealImage());
                        json.put("real_image", TextUtils.isEmpty(chatMessage.getRealImage()) ? "" : chatMessage.getRealImage());
                        json.put("msg_type", "1");
                        json.put("msg_id", chatMessage.getMsgIdAlt());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The DAO is a static field shared across screens. It is created lazily for
                    // the current user if no other screen has made it yet.
                    if (YjbApplication.messageDao == null) {
                        YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                    }
                    // The contact entry is updated for this message before the message row itself
                    // is inserted, both under the current user id.
                    YjbApplication.messageDao.updateContact(spUtil.getUserId(), chatMessage);
                    YjbApplication.messageDao.insertMessage(spUtil.getUserId(), chatMessage);
                    // The payload string and the message id are passed to the presenter
                    // separately, and this activity is its view.
                    new SendGroupMsgPresenter(CreatGroupActivity2.this, spUtil.getUserId(), "10105406721472804412130", chatMessage.getMsgIdAlt(), json.toString()).sendGroupMsg();
                    new GetDataPresenter(CreatGroupActivity2.this).load();
                    // GroupInfo2 is started and this screen is finished in the same click, so
                    // pressing back there does not return here.
                    startActivity(new Intent(CreatGroupActivity2.this, GroupInfo2.class));
                finish();
            }
        });
    }

    @Override
    public void onCreateGroupSuccess(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreateGroupError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String warning) {
        Toast.makeText(this, warning, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMessageReceived(String msg) {

    }

    public void onNameChanged(String newName) {

    }

    public void onHeadChanged(String newUri) {

    }

    public void onIntroChanged(String newName) {

    }

    @Override
    public void showMembers(String gid, ArrayList<GroupMember> members) {

    }

    public void onClassicChanged(String newClass) {

    }

    public void onMoreHeadChanged(String newUri) {

    }
}
