/*
 * Shows the full member grid of one group and routes taps on it. onCreate reads the group id and
 * name from the launching intent. When a network is available, it shows a blocking loading dialog
 * and starts a GroupInfoPresenter fetch. The presenter reports back through showMembers or
 * onError, and both close the dialog and drop the presenter. The rendered list ends with action
 * tiles, one for a regular member and two for the group host, and the click listener picks a
 * screen from the tapped position. Returning from any screen launched with request code 1, 2 or 3
 * starts a new fetch that re-renders the grid.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.GroupInfoMemberAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.group.info.GroupInfoLoader;
import com.syvevel.im.Presenter.Im.GroupInfoPresenter;
import com.syvevel.im.Presenter.Im.view.GroupInfoView2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

/**
 * 群信息成员列表
 */
public class GroupInfoMemberAc extends Activity implements GroupInfoView2{

    private String logTag = "GroupInfoMemberAc";
    private GroupInfoLoader memberHelper;
    private String groupId;
    private ImageView backButton;
    private TextView memberCountText;
    private YJBGridView memberGrid;
    /**
     * Filled only in the host branch of buildMemberLists and handed to the member-list screen; for
     * other users it stays empty.
     */
    private ArrayList<GroupMember> memberList;
    /**
     * Friend ids of the member entries only, with the trailing action tiles left out; sent to the
     * add-member screen as friend_ids.
     */
    private ArrayList<String> memberIds;
    /**
     * Non-null from the start of a fetch until showMembers or onError clears it, which is what
     * lets onDestroy tell whether a fetch is still pending.
     */
    private GroupInfoPresenter presenter;
    /**
     * Created only for the first fetch in onCreate, so reloads started from onActivityResult run
     * without a visible dialog.
     */
    private LoadingDialog2 loadingDialog;
    private SharePreferenceUtil spUtil;
    private String groupName;
    /**
     * Set only when the current user's identifier equals the host; otherwise it is null. Tile
     * layout and click handling branch on it.
     */
    private String hostId;
    private ScrollView scrollView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.group_info_member);

        backButton = (ImageView)findViewById(R.id.group_info_member_back);
        memberCountText = (TextView)findViewById(R.id.group_info_member_nums);
        memberGrid = (YJBGridView)findViewById(R.id.group_info_members_gridview);
        scrollView = (ScrollView)findViewById(R.id.group_info_member_scroll);

        spUtil = YjbApplication.getInstance().getSpUtil();

        Intent intent = getIntent();
        // The group id arrives under the recv_id1 extra, not group_id, and it is null if the
        // caller left it out.
        groupId = intent.getStringExtra("recv_id1");
        groupName = intent.getStringExtra("group_name");
        Logger.info(logTag, "group_id=" + groupId);
        Logger.info(logTag, "group_name=" + groupName);

        // Without a network no dialog is shown and no fetch starts, so the grid stays empty until
        // a returning screen triggers a reload.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(GroupInfoMemberAc.this);
            loadingDialog.setMessage("数据加载中,请稍后...");
            // The user cannot dismiss the dialog, so it relies on showMembers, renderMembers or
            // onError to close it from code.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            // The presenter gets the group id, the stored user identifier and user id, a platform
            // tag and an endpoint path, and delivers results back to this activity through
            // GroupInfoView2.
            presenter = new GroupInfoPresenter(GroupInfoMemberAc.this,groupId, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
            presenter.fetch();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void showMembers(String host,ArrayList<GroupMember> infos) {
        // The scroll runs 500 ms later on this thread, so it happens after renderMembers below has
        // set the adapter.
        scrollToBottom(scrollView,scrollView);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        renderMembers(host,infos);
    }
    /**
     * Decides host mode by comparing the stored user identifier with host, shows the member count
     * and binds the grid adapter, then builds the id lists and the click routing. Any exception is
     * only logged, and the finally block still closes the dialog and releases the presenter.
     */
    private void renderMembers(String host,ArrayList<GroupMember> infos){
        try {
            if (YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(host)) {
                hostId = host;
                // The host's list ends with two action tiles and everyone else's with one, so
                // those are subtracted. With 7 entries, the host sees 群成员(5) and a member sees
                // 群成员(6).
                memberCountText.setText("群成员(" + (infos.size() - 2) + ")");

            } else {
                hostId = null;
                memberCountText.setText("群成员(" + (infos.size() - 1) + ")");
            }
            GroupInfoMemberAdapter memberAdapter = new GroupInfoMemberAdapter(GroupInfoMemberAc.this, infos);
            memberGrid.setAdapter(memberAdapter);
            Logger.info(logTag, "infos=" + infos.size());



            // Has to come after hostId is assigned, because the loops and the click listener both
            // branch on that field.
            buildMemberLists(infos);
        }catch (Exception e){
            Logger.info(logTag,e.toString());
        }finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // The fetch has already delivered, so the reference is dropped without cancel(), and
            // onDestroy then has nothing to cancel.
            if (presenter != null){
                presenter = null;
            }
        }
    }

    @Override
    public void onError(String errorMessage) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // A message equal to sendError is shown to no one. Any other text, empty included, is
            // read as JSON and its message field is toasted.
            if (TextUtils.isEmpty(errorMessage) || (!errorMessage.equals("sendError"))) {
                String message = JsonHelper.getString2(errorMessage, "message");
                ToastUtils2.showToast(GroupInfoMemberAc.this, message);
            }
        }catch (Exception e){
            Logger.info(logTag,e.toString());
        }finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (presenter != null){
                presenter = null;
            }
        }
    }

    /**
     * Rebuilds both lists from scratch on every render and installs a fresh click listener on the
     * grid. The listener resolves positions by counting back from the grid's item count, matching
     * the trailing action tiles subtracted in renderMembers.
     */
    private void buildMemberLists(final ArrayList<GroupMember> infos){

        try {
            memberList = new ArrayList<>();
            memberIds = new ArrayList<>();
            if (TextUtils.isEmpty(hostId)) {
                // For a regular member the last entry is the add tile, so 5 entries yield ids from
                // indices 0 to 3.
                for (int i = 0; i < infos.size() - 1; i++) {
                    memberIds.add(infos.get(i).getFriendId());
                }
            } else {
                // For the host the last two entries are action tiles, so 5 entries yield ids and
                // members from indices 0 to 2.
                for (int i = 0; i < infos.size() - 2; i++) {
                    memberIds.add(infos.get(i).getFriendId());
                    GroupMember member = infos.get(i);
                    memberList.add(member);
                }
            }
            memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (TextUtils.isEmpty(hostId)) {
                        // The last tile for a regular member opens the add-member screen under
                        // request code 2, which triggers a reload on return.
                        if (position == (memberGrid.getCount() - 1)) {
                            Intent addIntent = new Intent(GroupInfoMemberAc.this, PullMember2GroupBuildActivity.class);
                            addIntent.putExtra("group_id", groupId);
                            addIntent.putStringArrayListExtra("friend_ids", memberIds);
                            startActivityForResult(addIntent, 2);
                        } else {
                            // Any other position is looked up through the adapter, and a tap on an
                            // item that is not a GroupMember does nothing.
                            Object clickMember = memberGrid.getItemAtPosition(position);
                            if (clickMember instanceof GroupMember) {
                                GroupMember member = (GroupMember) clickMember;
                                // A member whose user name equals the stored user id is the
                                // current user, who gets the personal info screen; anyone else
                                // gets the other-user screen.
                                if (member.getUserName().equals(spUtil.getUserId())) {
                                    Intent intent1 = new Intent(GroupInfoMemberAc.this, ChattingPersonalInfo.class);
                                    intent1.putExtra("friend_id", member.getFriendId());
                                    intent1.putExtra("user_name", member.getUserName());
                                    intent1.putExtra("head_img", member.getHeadImg());
                                    intent1.putExtra("head_img_small", member.getHeadImgSmall());
                                    Logger.info(logTag,"friend_id =" + member.getFriendId());
                                    Logger.info(logTag,"user_name =" + member.getUserName());
                                    Logger.info(logTag,"head_img =" + member.getHeadImg());
                                    Logger.info(logTag,"head_img_small =" + member.getHeadImgSmall());
                                    startActivity(intent1);
                                } else {
                                    Intent intent2 = new Intent(GroupInfoMemberAc.this, ChattingOtherInfo.class);
                                    intent2.putExtra("friend_id", member.getFriendId());
                                    intent2.putExtra("user_name", member.getUserName());
                                    intent2.putExtra("friend_nick", member.getFriendNick());
                                    intent2.putExtra("head_img", member.getHeadImg());
                                    intent2.putExtra("head_img_small", member.getHeadImgSmall());
                                    // Picks the first non-empty value among remark, nickname,
                                    // friend nick and user name. For example, an empty remark and
                                    // a set nickname send the nickname, and when all four are
                                    // empty a single space is sent.
                                    intent2.putExtra("user_name_show",
                                            (!TextUtils.isEmpty(member.getRemark()))?member.getRemark():
                                                    (!TextUtils.isEmpty(member.getNickName()))?member.getNickName():
                                                            (!TextUtils.isEmpty(member.getFriendNick()))?member.getFriendNick():
                                                                    (!TextUtils.isEmpty(member.getUserName()))?member.getUserName():" ");
                                    Logger.info(logTag,"head_img =" + member.getHeadImg());
                                    Logger.info(logTag,"head_img_small =" + member.getHeadImgSmall());
                                    Logger.info(logTag,"friend_id else=" + member.getFriendId());
                                    Logger.info(logTag,"user_name else=" + member.getUserName());
                                    startActivity(intent2);
                                }
                            }
                        }
                    } else {
                        // For the host the second-to-last tile adds members under request code 3
                        // and, unlike the member branch, also passes the group name.
                        if (position == (memberGrid.getCount() - 2)) {
                            //群增加成员
                            Intent addIntent = new Intent(GroupInfoMemberAc.this, PullMember2GroupBuildActivity.class);
                            addIntent.putExtra("group_id", groupId);
                            addIntent.putExtra("group_name", groupName);
                            addIntent.putStringArrayListExtra("friend_ids", memberIds);
                            startActivityForResult(addIntent, 3);
                        } else if (position == (memberGrid.getCount() - 1)) {
                            //群主查看群成员列表
                            Intent removeIntent = new Intent(GroupInfoMemberAc.this, ShowGroupRembersActivity.class);
                            // The last host tile opens the member-list screen with the host-only
                            // member list and hostId, under request code 1.
                            removeIntent.putParcelableArrayListExtra("groupMembers", memberList);
                            removeIntent.putExtra("group_id", groupId);
                            removeIntent.putExtra("host_id", hostId);
                            Logger.info(logTag,"host_id==" + hostId);
                            startActivityForResult(removeIntent, 1);
                        } else {
                            //点击成员
                            Object clickMember = memberGrid.getItemAtPosition(position);
                            if (clickMember instanceof GroupMember) {
                                GroupMember member = (GroupMember) clickMember;
                                if (member.getUserName().equals(spUtil.getUserId())) {
                                    Intent intent1 = new Intent(GroupInfoMemberAc.this, ChattingPersonalInfo.class);
                                    intent1.putExtra("friend_id", member.getFriendId());
                                    intent1.putExtra("user_name", member.getUserName());
                                    intent1.putExtra("head_img", member.getHeadImg());
                                    intent1.putExtra("head_img_small", member.getHeadImgSmall());
                                    Logger.info(logTag,"friend_id =" + member.getFriendId());
                                    Logger.info(logTag,"user_name =" + member.getUserName());
                                    Logger.info(logTag,"head_img =" + member.getHeadImg());
                                    Logger.info(logTag,"head_img_small =" + member.getHeadImgSmall());
                                    startActivity(intent1);
                                } else {
                                    Intent intent2 = new Intent(GroupInfoMemberAc.this, ChattingOtherInfo.class);
                                    intent2.putExtra("friend_id", member.getFriendId());
                                    intent2.putExtra("user_name", member.getUserName());
                                    intent2.putExtra("friend_nick", member.getFriendNick());
                                    intent2.putExtra("head_img", member.getHeadImg());
                                    intent2.putExtra("head_img_small", member.getHeadImgSmall());
                                    intent2.putExtra("user_name_show",
                                            (!TextUtils.isEmpty(member.getRemark()))?member.getRemark():
                                                    (!TextUtils.isEmpty(member.getNickName()))?member.getNickName():
                                                            (!TextUtils.isEmpty(member.getFriendNick()))?member.getFriendNick():
                                                                    (!TextUtils.isEmpty(member.getUserName()))?member.getUserName():" ");
                                    Logger.info(logTag,"head_img =" + member.getHeadImg());
                                    Logger.info(logTag,"head_img_small=" + member.getHeadImgSmall());
                                    Logger.info(logTag,"friend_id else=" + member.getFriendId());
                                    Logger.info(logTag,"user_name else=" + member.getUserName());
                                    startActivity(intent2);
                                }
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            Logger.info(logTag,e.toString());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            default:
                break;
        }
        switch (requestCode) {
            case 1:
                try {
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    }
                    // Each reload assigns a new presenter, whose result comes back through
                    // showMembers or onError like the first fetch.
                    presenter = new GroupInfoPresenter(GroupInfoMemberAc.this,groupId, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
                    presenter.fetch();

                }catch (Exception e){
                    Logger.info(logTag,e.toString());
                }
                break;
            case 2:
                try {
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    }
                    presenter = new GroupInfoPresenter(GroupInfoMemberAc.this,groupId, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
                    presenter.fetch();
                }catch (Exception e){
                    Logger.info(logTag,e.toString());
                    // Breaks only on failure, so a failed reload skips the fall-through into case
                    // 3.
                    break;
                }
                // falls through and reloads once more
            case 3:
                try {
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    }
                    presenter = new GroupInfoPresenter(GroupInfoMemberAc.this,groupId, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
                    presenter.fetch();
                }catch (Exception e){
                    Logger.info(logTag,e.toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (memberHelper != null) {
            memberHelper.cancelTask();
            memberHelper = null;
        }
        if (presenter != null){
            presenter.cancel();
            presenter = null;
        }
    }

    /**
     * Posts a scroll to the bottom 500 ms later through a Handler tied to the calling thread's
     * looper, so the caller must be on a looper thread such as the main thread. scroll and inner
     * only serve as a null guard, and the scroll itself acts on the scrollView field.
     */
    public void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            public void run() {

                if (scroll == null || inner == null) {
                    return;
                }

                scrollView.fullScroll(ScrollView.FOCUS_DOWN);//滑动到底部
                Logger.info(logTag,"---------------scrollView");

            }
        }, 500);

    }
}
