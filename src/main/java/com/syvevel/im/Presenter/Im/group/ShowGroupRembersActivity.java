/*
 * Lets the group owner pick members from a list and remove them from a group chat, then records a
 * local tip message about the removal. Members come from the launching intent's "groupMembers"
 * extra. When that is null or empty and the network is up, a GetGroupInfoPresenter fetches them
 * and answers through showMembers or onError. Row taps toggle a member's checked state and keep
 * selectedMembers and selectedIds in step, and the owner's row is ignored. The confirm button
 * hands selectedIds to a DelGroupMemberPresenter, whose success callback closes the screen, stores
 * the tip message and passes it to the static callback.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.syvevel.adapter.GroupBuildAdapter2;
import com.syvevel.im.Presenter.Im.GetGroupInfoPresenter;
import com.syvevel.im.Presenter.Im.DelGroupMemberPresenter;
import com.syvevel.im.Presenter.Im.view.DelGroupMemberView;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowGroupRembersActivity extends Activity implements DelGroupMemberView,GroupInfoView2 {
    /**
     * Created on each confirm with a non-empty selection, cleared when either delete callback
     * arrives and released in onDestroy if still held.
     */
    protected DelGroupMemberPresenter removeTask;
    private String                    tag                              = "ShowGroupRembersActivity";
    private ListView                  memberListView;
    private ArrayList<GroupMember>    memberItems;
    private GroupBuildAdapter2        memberAdapter;
    private ImageView                 backButton;
    private Button                    confirmButton;
    private TextView                  memberCountText;
    private SharePreferenceUtil       spUtil;
    /**
     * Rebuilt empty by every bindListeners call; holds the member objects whose display names go
     * into the removal tip text.
     */
    private List<GroupMember>         selectedMembers                  = null;
    private int                       selectedCount                    = 0;                                                           //计数选中的好友数
    private List<GroupMember>         pendingMembers                   = new ArrayList<GroupMember>();
    private List<ContactItem>         groupInfoList;
    // 分享标记位是否被选中对象
    private LinearLayout              shareCheckedLayout;
    private ImageView                 shareCheckedImage;
    private TextView                  shareCheckedText;
    private GetGroupInfoPresenter     loadTask;
    private LoadingDialog2            loadingDialog;
    /**
     * Replaced in onCreate by the intent's parcelable list, so it becomes null when the extra is
     * absent, which loadMembers treats like an empty list.
     */
    private List<GroupMember>         groupMembers                     = new ArrayList<GroupMember>();
    /**
     * User ids sent to the delete presenter; rows add and remove ids together with selectedMembers
     * so both lists describe the same members.
     */
    private ArrayList<String>         selectedIds                      = new ArrayList<String>();
    private ContactItem               groupInfo;
    /**
     * Rows whose user id equals this value cannot be selected; it starts as the "host_id" extra
     * and is replaced by the host id from a network load.
     */
    private String                    ownerId;
    /**
     * Being static, a callback set through setMessageCallback outlives any single activity
     * instance and is used by whichever instance next completes a removal.
     */
    public static GroupMessageCallback messageCallback;                                                                                   // 群聊消息回调

    public interface GroupMessageCallback {
        void onMessageSent(ChatMessage message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.show_group_info);
        memberListView = (ListView)findViewById(R.id.group_build_listview);
        backButton = (ImageView)findViewById(R.id.group_build_back);
        confirmButton = (Button)findViewById(R.id.group_build_onclick);
        memberCountText = (TextView)findViewById(R.id.group_mem_info);
        spUtil = YjbApplication.getInstance().getSpUtil();

        shareCheckedLayout = (LinearLayout)this.findViewById(R.id.share_to_friend_checked_lin);
        shareCheckedImage = (ImageView)this.findViewById(R.id.share_to_friend_checked_iv);
        shareCheckedText = (TextView)this.findViewById(R.id.share_to_friend_checked_tv);
        groupMembers = getIntent().getParcelableArrayListExtra("groupMembers");
        ownerId = getIntent().getStringExtra("host_id");
        loadMembers();
    }

    /**
     * 加载群成员
     */
    private void loadMembers() {
        try {
            // Members passed in the intent are shown directly with no network call; the label
            // shows the list size, e.g. five members give "聊天群成员(5)".
            if (groupMembers != null && groupMembers.size() > 0) {
                // Image loading pauses while the list is scrolled or flung, so row images do not
                // load mid-scroll.
                memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
                memberCountText.setText("聊天群成员(" + groupMembers.size() + ")");
                    memberAdapter = new GroupBuildAdapter2(this, groupMembers,getIntent().getStringExtra("host_id"));
                    memberListView.setAdapter(memberAdapter);
                    bindListeners();
                Logger.log(tag, "host_id=====" + getIntent().getStringExtra("host_id"));
            } else {
                // 通过网络加载群聊信息
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    // The dialog cannot be cancelled by the user, so it stays until showMembers or
                    // onError dismisses it or the activity is destroyed.
                    loadingDialog = new LoadingDialog2(this);
                    loadingDialog.setMessage("数据加载中,请稍后...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                   // The request carries the "group_id" extra plus the current user's identifier
                   // and user id.
                   loadTask = new GetGroupInfoPresenter(this, getIntent().getStringExtra("group_id"), YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/group.php");
                    loadTask.getGroupInfo();
                }
            }
            // The back button is wired on every path, including when no members were passed and no
            // network was available, in which case it is the only working control.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * 监听
     */
    private void bindListeners() {
        try {
            selectedMembers = new ArrayList<GroupMember>();                   // 选中了的好友
            memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object mem = memberListView.getItemAtPosition(position);
                    Logger.log(tag, "---host_id="+getIntent().getStringExtra("host_id"));
                    if (mem instanceof GroupMember) {
                        GroupMember member = (GroupMember)mem;
                        // Taps on the row whose user id equals the owner id change nothing,
                        // so that member can never be selected.
                        if (member.getUserId().equals(ownerId)) {
                            Logger.log(tag, "我是群主");
                        } else {
                            // The checkbox image is swapped on the tapped row's view, while the
                            // checked flag on the member object records the state.
                            ImageView checkbox = (ImageView)view.findViewById(R.id.group_build_checkbox_normal);
                            if (member.isChecked()) {
                                member.setChecked(false);
                                checkbox.setImageResource(R.drawable.group_build_checkbox_normal);                                              //更改选择颜色
                                // Decrements only from one or more, so the counter never goes
                                // below zero.
                                if (selectedCount > 1 || selectedCount == 1) {
                                    selectedCount--;
                                }
                                // The contains checks keep each member at most once in
                                // selectedMembers and keep the id list matching it.
                                if (selectedMembers.contains(member)) {
                                    selectedMembers.remove(member);
                                    Logger.log(tag, "删除----------------------------------" + member.getUserId());
                                    selectedIds.remove(member.getUserId());
                                }
                            } else {
                                member.setChecked(true);
                                checkbox.setImageResource(R.drawable.group_build_checkbox_pressed);
                                selectedCount++;
                                if (!selectedMembers.contains(member)) {
                                    selectedMembers.add(member);
                                    Logger.log(tag, "添加----------------------------------" + member.getUserId());
                                    selectedIds.add(member.getUserId());
                                }
                            }
                        }
                    }
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection shows a toast instead of contacting the server.
                    if (selectedIds.size() == 0) {
                        Toast.makeText(getApplicationContext(), "请选中要删除群成员", Toast.LENGTH_SHORT).show();
                    } else {
                        // Sends the current user's identifier and id, the group id and the
                        // selected user ids.
                        removeTask = new DelGroupMemberPresenter(ShowGroupRembersActivity.this, spUtil.getUserIdentifier(), getIntent().getStringExtra("group_id"), selectedIds, spUtil.getUserId(),"Android","api/group.php");
                        removeTask.delGroupMember();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    @Override
    public void onDelGroupMemberSuccess(String json) {
        try {
            // Shows the "message" field of the server reply.
            Toast.makeText(getApplicationContext(), JsonHelper.getString2(json, "message"), Toast.LENGTH_SHORT).show();
            // finish only schedules the close, so sendRemoveMessage still runs next with
            // selectedMembers as chosen.
            finish();
            sendRemoveMessage(getIntent().getStringExtra("group_id"));
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        } finally {
            // Dropping the reference lets a later confirm build a fresh presenter and leaves
            // onDestroy nothing to release.
            if (removeTask != null) {
                removeTask = null;
            }
        }


    }

    @Override
    public void onDelGroupMemberFailure(String json) {
        if (removeTask != null) {
            removeTask = null;
        }
    }

    public static void setMessageCallback(GroupMessageCallback callback) {
        messageCallback = callback;
    }

    /**
     * 发送删除群成员消息
     *
     * @param group_id
     *            群聊id
     */
    private void sendRemoveMessage(String group_id) {
        try {
            // Creates the shared message store for the current user only if nothing has set it
            // yet.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            ChatMessage message = new ChatMessage();
            message.isGetBuildGroupTipsSend = true;
            // 拼接发送的语句
            StringBuffer sb = new StringBuffer();
            // Each name is the member's remark, else nickname, else user name, else empty, and
            // every name is followed by "、", the last one included; e.g. remarks "A" and "B" yield
            // "你将“A、B、”移出了群聊".
            for (GroupMember member : selectedMembers) {
                String nickname = "";
                if (!TextUtils.isEmpty(member.getRemark())) {
                    nickname = member.getRemark();
                } else if (!TextUtils.isEmpty(member.getNickName())) {
                    nickname = member.getNickName();
                } else if (!TextUtils.isEmpty(member.getUserName())) {
                    nickname = member.getUserName();
                }
                sb.append(nickname);
                sb.append("、");
            }
            message.setMessage("你将“" + sb.toString() + "”移出了群聊");
            // The current user is the sender and the group id is the target on both the to and
            // touserid fields.
            message.setUserId(spUtil.getUserId());
            message.setFrom(spUtil.getUserId());
            message.setTo(group_id);
            message.setTouserid(group_id);
            message.setFrouserid(spUtil.getUserIdentifier());
            message.setMsgType("1");
            message.setType(2);
            message.setReaded(true);
            // The current time in milliseconds serves as the alternate message id.
            message.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date;
                // Formatting then parsing drops the milliseconds, so the stored date is the
                // current time cut to whole seconds; e.g. 12:00:05.987 becomes 12:00:05.
                date = sdf.parse(sdf.format((System.currentTimeMillis())));
                message.setDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                // The display time is built from the same second-precision string; if that fails
                // the message is still stored without it.
                message.setShowTimeStr(TimeUtil.formatShowTime(sdf.format(message.getDate())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The tip is saved through both addMessage and addRecentMessage, keyed by the current
            // user id.
            YjbApplication.messageDao.addMessage(YjbApplication.getInstance().getSpUtil().getUserId(), message);
            YjbApplication.messageDao.addRecentMessage(YjbApplication.getInstance().getSpUtil().getUserId(), message);

            // 通过回调通知消息发送
            if (messageCallback != null) {
                Logger.log(tag,"66666666666666666666666666666666");
                // The weak reference is made from the static field, which still holds the callback
                // strongly, so get returns it here.
                WeakReference<GroupMessageCallback> ref = new WeakReference<>(messageCallback);
                ref.get().onMessageSent(message);
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }


    @Override
    public void showMembers(String hostId, ArrayList<GroupMember> list) {
        memberListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // A null or empty list only dismisses the dialog; no rows or listeners are set up then.
        if (list != null && list.size() > 0) {
            // The host id from the server replaces the intent value, so the owner's row stays
            // unselectable.
            ownerId = hostId;
            memberAdapter = new GroupBuildAdapter2(ShowGroupRembersActivity.this, list,hostId);
            memberListView.setAdapter(memberAdapter);
            memberCountText.setText("聊天群成员(" + list.size() + ")");
            // Binding happens only after rows exist, and each call starts a fresh selectedMembers
            // list.
            bindListeners();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    public void onError(String json) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // A reply of exactly "sendError" stays silent; any other reply shows its "message"
            // field.
            if(! TextUtils.isEmpty(json)&&json.equals("sendError")){
                // 请求发送失败时不提示
            }else {
                ToastUtils2.showToast(this, JsonHelper.getString2(json, "message"));
            }

        } catch (Exception e) {
            Logger.log(tag, e.toString());
        } finally {
            // Repeats the dismiss and drops the load presenter so both happen even if reading the
            // reply throws.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (loadTask != null) {
                loadTask = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delete presenter is still held here only when no delete callback has arrived yet.
        if (removeTask != null) {
            removeTask.release();
            removeTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
    }
}
