/*
 * Lets the user pick friends to add to an existing group, then sends the request and records a
 * local invite notice. loadData reads the current member ids and the group id from the Intent. It
 * fills the list from the network presenter, or from the local DAO when offline, dropping friends
 * who are already members. setListeners then wires row taps, the select-all toggle and the confirm
 * button, which share the checked flags on the GroupMember objects and the count shown in
 * countText. Confirm builds selectedIds and selectedNames and calls PullFriend2GroupPresenter; its
 * success callback notifies the group, saves the tip message, sets result 2 and finishes.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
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
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.syvevel.im.utils.NetworkUtils;
import com.tools.TimeUtil;
import com.syvevel.adapter.GroupBuildAdapter;
import com.syvevel.im.Presenter.Im.view.FriendListCallback;
import com.syvevel.im.Presenter.Im.view.FriendListView;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback;
import com.syvevel.im.Presenter.Im.GetFriendListPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.SendMsgPresenter;
import com.syvevel.im.Presenter.Im.PullFriend2GroupPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ContactItem;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.newpage.MainActivity2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组选择好友 界面
 */
public class PullMember2GroupBuildActivity extends Activity implements FriendListCallback,FriendListView, GroupCreateCallback {
    private static String LOG_TAG = "PullMember2GroupBuildActivity";
    private ListView listView;
    private ImageView backButton;
    private LinearLayout confirmLayout;
    /**
     * Rows tapped through the first item listener, each added once. Unchecking a row leaves it in
     * the list, so confirm keeps only entries whose isChecked is true.
     */
    private List<GroupMember> checkedFriends = null;
    /**
     * Running count for the first item listener, mirrored in countText. Each tap re-reads it from
     * that label and caps it at the size of allFriends.
     */
    private int checkedCount = 0;
    private TextView countText;
    private GetFriendListPresenter friendRequest;
    private ArrayList<GroupMember> selectedFriends;
    private SharePreferenceUtil spUtil;
    // 已在群内的好友
    private ArrayList<String> existingMemberIds = new ArrayList<>();
    private GroupBuildAdapter adapter;
    /**
     * Taken from the "group_id" extra; sent with the pull request and used as the recipient of the
     * invite tip.
     */
    private String groupId;
    // 选择的好友Id
    private ArrayList<String> selectedIds;
    private LinearLayout selectAllLayout;
    private ImageView selectAllCheck;
    private TextView selectAllText;
    /**
     * Drives only the select-all icon and label through updateSelectAllState; allSelected is the
     * flag that picks the confirm branch.
     */
    private boolean selectAll = false;
    /**
     * The filtered friends on screen. It holds the same GroupMember objects as the adapter, so
     * setChecked on either one shows in both.
     */
    private List<GroupMember> allFriends = new ArrayList<>();
    protected boolean allSelected;
    /**
     * Created only on the select-all confirm path, and only when the network is up; the pull
     * callbacks dismiss it and clear it.
     */
    protected LoadingDialog2 progressDialog;
    /**
     * Set by a row tap made after select-all. It sends confirm to partialSelection and is cleared
     * again once the count climbs back to the full list.
     */
    protected boolean selectingPartially = false;
    /**
     * Refilled with every friend on each tap of the select-all area; later taps remove unchecked
     * members and add re-checked ones.
     */
    private List<GroupMember> partialSelection = new ArrayList<>();
    /**
     * Count kept by the item listener installed after select-all, read from and written back to
     * countText like checkedCount.
     */
    protected Integer selectedCount;
    protected PullFriend2GroupPresenter groupRequest;
    private List<ContactItem> contactInfos;
    /**
     * Display names of the chosen friends, cleared and rebuilt on each confirm and later joined
     * into the invite tip text.
     */
    private ArrayList<String> selectedNames = new ArrayList<String>();
    private SuspensionDecoration suspensionDecoration;
    public static String[] indexLetters = {"A","B","C","D","E","F"
            ,"G","H","I","J","K","L","M","N","O","P"
            ,"Q","R","S","T","U","V","W","X","Y","Z","#"};
    private TextView headerText;
    private IndexBar indexBar;
    private ContactItem currentContact;
   private SendMsgPresenter groupPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_build);
        listView = (ListView) findViewById(R.id.group_build_listview);
        backButton = (ImageView) findViewById(R.id.group_build_back);
        confirmLayout = (LinearLayout) findViewById(R.id.group_build_onclick);
        countText = (TextView) findViewById(R.id.count);
        spUtil = YjbApplication.getInstance()
                .getSpUtil();


        //全选
        selectAllLayout = (LinearLayout) findViewById(R.id.share_to_friend_checked_lin);
        selectAllCheck = (ImageView) findViewById(R.id.share_to_friend_checked_iv);
        selectAllText = (TextView)findViewById(R.id.share_to_friend_checked_tv);
        loadData();
    }

    /**
     * Any exception during setup is logged and swallowed, so the screen may stay empty instead of
     * closing.
     */
    private void loadData() {
        try {
            existingMemberIds = getIntent().getStringArrayListExtra("friend_ids");
            groupId = getIntent().getStringExtra("group_id");
            // countText starts at "0"; both item listeners parse this label as an integer, so it
            // must always hold a plain number.
            countText.setText(checkedCount + "");
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                //如果有网络，则发送网络请求，否则在本地拉取好友
                friendRequest = new GetFriendListPresenter(this,spUtil.getUserIdentifier(), spUtil.getUserId(),"Android","api/friend.php");
                friendRequest.getFriendList();
            }else {
                // Opens the shared DAO lazily for the current user before the background read uses
                // it.
                if(YjbApplication.messageDao == null) {
                    // 打开数据库
                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
                }
                    // The DAO read runs in doInBackground; onPostExecute then runs on the UI
                    // thread to attach the adapter.
                    new AsyncTask<Void,Void,List<GroupMember>>(){
                    @Override
                    protected List<GroupMember> doInBackground(Void... params) {
                        List<GroupMember> infos = null;
                        GroupMember info;
                        try {
                            List<GroupMember> infoTmp = YjbApplication.messageDao.getFriends();
                            infos = new ArrayList<>();
                            // Each friend is checked against every existing member id. For
                            // example, friends u1, u2 and u3 with members [u2] leave u1 and u3.
                            // Unlike the network path, this filter does not check getType.
                            for (int i=0;i<infoTmp.size();i++){
                                info = infoTmp.get(i);
                                //从通讯录中好友中过滤掉群成员
                                Logger.log(LOG_TAG,"通讯录好友id="+info.getUserId());
                                boolean flag = false;
                                for (String friendId : existingMemberIds) {
                                    Logger.log(LOG_TAG,"群成员id="+friendId);
                                    if (friendId.equals(info.getUserId())) {
                                        flag = true;
                                        break;
                                    }
                                }
                                if (flag == false) {
                                    infos.add(info);
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(LOG_TAG,"doInBackground Exception=" + e.toString());
                            // On any failure the task returns null instead of a partial list.
                            infos = null;
                        }
                        return infos;
                    }

                    @Override
                    protected void onPostExecute(List<GroupMember> groupUserInfos) {
                        try {
                            // The adapter is attached before setListeners, and allFriends is
                            // refilled afterwards. The listeners only read allFriends when they
                            // fire, so it is ready by then.
                            adapter = new GroupBuildAdapter(PullMember2GroupBuildActivity.this, groupUserInfos);
                            listView.setAdapter(adapter);
                            //设置监听事件
                            setListeners();
                            if (!allFriends.isEmpty()) allFriends.clear();
                            allFriends.addAll(groupUserInfos);
                        } catch (Exception e) {
                            Logger.log(LOG_TAG,"onPostExecute Exception=" + e.toString());
                        }
                    }
                }.execute();
            }
            // Back opens MainActivity2 and finishes, rather than just returning to the previous
            // screen.
            backButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PullMember2GroupBuildActivity.this, MainActivity2.class);
                    startActivity(intent);
                    finish();

                }
            });
        }catch (Exception e){
            Logger.log(LOG_TAG,"init() Exception=" + e.toString());
        }
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        try {
            // A new list is made on every setListeners call, so earlier taps are forgotten once
            // the friend list reloads.
            checkedFriends = new ArrayList<>();


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Logger.log(LOG_TAG, "111111111111");
                    // The current count is read from the label and capped at the number of
                    // friends. For example, a label of "5" with 3 friends gives 3.
                    checkedCount = Integer.valueOf(countText.getText().toString().trim()) > allFriends.size() ?
                            allFriends.size() : Integer.valueOf(countText.getText().toString().trim());
                    Object o = listView.getItemAtPosition(position);
                    if (o instanceof GroupMember) {
                        GroupMember info = (GroupMember) o;
                        // Only the tapped row's icon is redrawn; the adapter is not notified, and
                        // the flag on the member object keeps the state.
                        ImageView itemCheck = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                        if (info.isChecked()) {
                            info.setChecked(false);
                            itemCheck.setImageResource(R.drawable.group_build_checkbox_normal);
                            // Decrements only from 1 or more, so the count never goes below zero.
                            if (checkedCount > 1 || checkedCount == 1) {
                                checkedCount--;
                            }
                        } else {
                            info.setChecked(true);
                            itemCheck.setImageResource(R.drawable.group_build_checkbox_pressed);
                            checkedCount++;
                        }
                        countText.setText(checkedCount + "");
                        // With 3 friends, checking the third row raises the count to 3 and turns
                        // select-all on; any count below the total turns it off.
                        if (allFriends.size() == checkedCount) {
                            Logger.log(LOG_TAG, " 没有全选的状态下---由不全选变成全选" + checkedCount);
                            allSelected = true;
                            selectAll = true;
                            updateSelectAllState();
                        }
                        if (allFriends.size() > checkedCount) {
                            Logger.log(LOG_TAG, " 没有全选的状态下---由全选变成不全选或变成全选过程中" + checkedCount);
                            allSelected = false;
                            selectAll = false;
                            updateSelectAllState();
                        }

                        if (!checkedFriends.contains(info))
                            checkedFriends.add(info);
                    }
                }
            });


            // Confirm picks its source in this order: all friends if allSelected is set, then
            // partialSelection if selectingPartially is set, otherwise checkedFriends.
            confirmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (allSelected) {
                        Logger.log(LOG_TAG,"全选拉人建群");

                        if (allFriends.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                        } else {
                            // The loading dialog appears only when online, but the request below
                            // is sent either way.
                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                progressDialog = new LoadingDialog2(PullMember2GroupBuildActivity.this);
                                progressDialog.setMessage("请求发送中,请稍后...");
                                progressDialog.setCancelable(true);
                                progressDialog.show();
                            }
                            selectedIds = new ArrayList<>();
                            selectedFriends = new ArrayList<>();
                            if (!selectedNames.isEmpty()) selectedNames.clear();
                            for (GroupMember info : allFriends) {
                                // Rows without a user id are skipped, so they add neither an id
                                // nor a name.
                                if (info.isChecked() && !TextUtils.isEmpty(info.getUserId())) {
                                    selectedIds.add(info.getUserId());
                                    selectedFriends.add(info);
                                    // The display name prefers the remark name, then the nickname,
                                    // then the user name, and falls back to "".
                                    selectedNames.add(!TextUtils.isEmpty(info.getRemarkName()) ? info.getRemarkName() : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info.getUserName() : "");
                                }
                            }
                           // This activity is the callback; the result arrives in
                           // showGetPullFriendSuccess or showGetPullFriendError.
                           groupRequest = new PullFriend2GroupPresenter(PullMember2GroupBuildActivity.this,spUtil.getUserIdentifier(), groupId,selectedIds, spUtil.getUserId(),"Android","api/group.php");
                            groupRequest.pullFriendToGroup();

                        }
                    } else {
                        if (selectingPartially) {
                            Logger.log(LOG_TAG, "全选转部分选择建群");
                            if (partialSelection.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (0 < partialSelection.size()) {

                                selectedIds = new ArrayList<>();
                                Logger.log(LOG_TAG, "全选转非全选状态下" + partialSelection.size());
                                selectedFriends = new ArrayList<>();
                                if (!selectedNames.isEmpty()) selectedNames.clear();
                                for (GroupMember info : partialSelection) {
                                    if (info.isChecked() && !TextUtils.isEmpty(info.getUserId())) {
                                        selectedIds.add(info.getUserId());
                                        Logger.log(LOG_TAG, "全选转非全选状态下" + info);
                                        selectedFriends.add(info);
                                        selectedNames.add(!TextUtils.isEmpty(info.getRemarkName()) ? info.getRemarkName() : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info.getUserName() : "");
                                    }
                                }
                                // partialSelection can be non-empty while every entry is unchecked
                                // or lacks an id, so the list is checked again before sending.
                                if (selectedIds.isEmpty()) {
                                    Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                groupRequest = new PullFriend2GroupPresenter(PullMember2GroupBuildActivity.this, spUtil.getUserIdentifier(), groupId, selectedIds, spUtil.getUserId(), "Android", "api/group.php");
                                groupRequest.pullFriendToGroup();
                                // Returning here keeps the checkedFriends branch below from also
                                // sending a request.
                                return;
                            }
                        }

                        // In this branch rows are filtered only by isChecked, without the empty-id
                        // check, and selectedFriends is left empty.
                        selectedIds = new ArrayList<String>();
                        selectedFriends = new ArrayList<GroupMember>();
                        if (!selectedNames.isEmpty()) selectedNames.clear();
                        for (GroupMember info : checkedFriends) {
                            if (info.isChecked()) {
                                selectedIds.add(info.getUserId());
                                selectedNames.add(!TextUtils.isEmpty(info.getRemarkName()) ? info.getRemarkName() : !TextUtils.isEmpty(info.getNickName()) ? info.getNickName() : !TextUtils.isEmpty(info.getUserName()) ? info.getUserName() : "");
                            }
                        }
                        if (selectedIds.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "请选中建群的好友", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        groupRequest = new PullFriend2GroupPresenter(PullMember2GroupBuildActivity.this, spUtil.getUserIdentifier(), groupId, selectedIds, spUtil.getUserId(), "Android", "api/group.php");
                        groupRequest.pullFriendToGroup();
                    }
                }
            });

            selectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // partialSelection is reset to the whole list on every tap, whether select-all
                    // is being turned on or off.
                    if (!partialSelection.isEmpty())
                        partialSelection.clear();
                    partialSelection.addAll(allFriends);
                    if (selectAll) {
                        selectAll = false;
                        updateSelectAllState();
                        for (GroupMember info : allFriends) {
                            info.setChecked(false);
                        }
                        // A new adapter is built so that every row view is redrawn from the
                        // updated checked flags.
                        adapter = new GroupBuildAdapter(PullMember2GroupBuildActivity.this, allFriends);
                        listView.setAdapter(adapter);
                        countText.setText(0 + "");
                        allSelected = false;

                    } else {
                        selectAllCheck.setImageResource(R.drawable.group_build_checkbox_normal);
                        selectAll = true;

                        Logger.log(LOG_TAG, "all select ");

                        updateSelectAllState();
                        for (GroupMember info : allFriends) {
                            info.setChecked(true);
                        }
                        adapter = new GroupBuildAdapter(PullMember2GroupBuildActivity.this, allFriends);
                        listView.setAdapter(adapter);
                        countText.setText(allFriends.size() + "");
                        allSelected = true;
                        // Replaces the first item listener. From here on, taps update
                        // selectedCount and partialSelection instead of checkedCount and
                        // checkedFriends. It stays in place after select-all is turned off,
                        // because that branch does not restore the earlier listener.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Object o = listView.getItemAtPosition(position);
                                if (o instanceof GroupMember) {
                                    Logger.log(LOG_TAG, "XXXXXXX");
                                    GroupMember info = (GroupMember) o;
                                    // The first tap after select-all leaves all-selected mode and
                                    // removes the tapped friend from partialSelection.
                                    if (allSelected) {
                                        Logger.log(LOG_TAG, "all select 2 select part ");
                                        allSelected = false;
                                        selectAll = false;
                                        partialSelection.remove(info);
                                        updateSelectAllState();
                                    }

                                    // Same cap as in the first listener: the label's value,
                                    // limited to the size of allFriends.
                                    selectedCount = Integer.valueOf(countText.getText().toString().trim()) > allFriends.size() ?
                                            allFriends.size() : Integer.valueOf(countText.getText().toString().trim());

                                    if (!selectingPartially) {
                                        selectingPartially = true;
                                    }
                                    ImageView itemCheck = (ImageView) view.findViewById(R.id.group_build_checkbox_normal);
                                    if (info.isChecked()) {
                                        info.setChecked(false);

                                        itemCheck.setImageResource(R.drawable.group_build_checkbox_normal);
                                        // Only decremented from 1 or more, so the count stays
                                        // non-negative.
                                        if (selectedCount > 1 || selectedCount == 1) {
                                            selectedCount--;
                                        }
                                        if (!allSelected)
                                            partialSelection.remove(info);

                                    } else {
                                        info.setChecked(true);
                                        itemCheck.setImageResource(R.drawable.group_build_checkbox_pressed);
                                        selectedCount++;
                                        // Adds a re-checked friend back only once, so
                                        // partialSelection never holds duplicates.
                                        if (!allSelected && !partialSelection.contains(info))
                                            partialSelection.add(info);

                                    }
                                    countText.setText(selectedCount + "");

                                    Logger.log(LOG_TAG, "XXXXXXXinfoTmp.size()" + partialSelection.size());

                                    // With 4 friends all selected, one tap drops the count to 3
                                    // and leaves 3 in partialSelection. A second tap on the same
                                    // row brings it back to 4, which restores all-selected mode,
                                    // so confirm uses allFriends again.
                                    if (allFriends.size() == selectedCount) {
                                        Logger.log(LOG_TAG, " select part 2 all select ");

                                        allSelected = true;
                                        selectingPartially = false;

                                        selectAll = true;
                                        updateSelectAllState();
                                    }

                                }
                            }
                        });
                    }
                }
            });

        }catch (Exception e){
            Logger.log(LOG_TAG,"setListener() Exception=" + e.toString());
        }
    }

    /**
     * Only mirrors selectAll: the pressed icon with the "全不选" label when it is set, the normal
     * icon with "全选" when it is not.
     */
    private void updateSelectAllState() {
        if (selectAll) {
            selectAllCheck.setImageResource(R.drawable.group_build_checkbox_pressed);
            selectAllText.setText("全不选");
        } else {
            selectAllCheck.setImageResource(R.drawable.group_build_checkbox_normal);
            selectAllText.setText("全选");
        }
    }

    /**
     * Network callback. It applies the same member filter as the offline path and also keeps only
     * friends whose getType() is 0, then attaches the adapter and listeners.
     */
    @Override
    public void onFriendListLoaded(ArrayList<GroupMember> friendList) {
        try {
            Logger.log(LOG_TAG,"-----------showSuccess----------------");


            List<GroupMember> infos =  new ArrayList<GroupMember>();
            //从通讯录中好友中过滤掉群成员
            for (GroupMember info : friendList) {
                Logger.log(LOG_TAG,"通讯录好友id="+info.getUserId());
                boolean flag = false;
                for (String friendId : existingMemberIds) {
                    Logger.log(LOG_TAG,"群成员id="+friendId);
                    if (friendId.equals(info.getUserId())) {
                        flag = true;
                        break;
                    }
                }
                if (flag == false && info.getType()==0) {
                    infos.add(info);
                }
            }

            adapter = new GroupBuildAdapter(PullMember2GroupBuildActivity.this, infos);
            listView.setAdapter(adapter);
            //设置监听事件
            setListeners();
            if (!allFriends.isEmpty()) allFriends.clear();
            allFriends.addAll(infos);
        } catch (Exception e) {
            Logger.log(LOG_TAG,"showFriendListSuccess Exception=" + e.toString());
        }

    }

    /**
     * Shows the "message" field read from the error string.
     */
    @Override
    public void onFriendListError(String error) {
        try {
            Toast.makeText(this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            Logger.log(LOG_TAG,"showFriendListError Exception=" + e.toString());
        }
    }

    /**
     * Toasts the response's "message" field, then reads group_id from the nested "data" field. It
     * passes that id to GroupMsgUtils.sendGroupDelete and opens GroupChatActivity.
     */
    @Override
    public void onCreateGroupSuccess(String group) {
        try {
            Toast.makeText(this, JsonHelper.getString2(group, "message"), Toast.LENGTH_SHORT).show();
            String groupExtraInfo = JsonHelper.getString2(group, "data");
            // This local groupId shadows the field and comes from the response, not from the
            // Intent.
            String groupId = JsonHelper.getString2(groupExtraInfo, "group_id");
            GroupMsgUtils.sendGroupDelete(groupId);
            Intent intent = new Intent(this, GroupChatActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.log(LOG_TAG, "showCreateGroupSuccess Exception=" + e.toString());
        }
    }




    /**
     * A static hook, set through setListener2, that receives each invite tip once it has been
     * saved.
     */
    public static GroupTipListener listener;

    public interface GroupTipListener{
        void onTipCreated(ChatMessage info);
    }

    public static void setListener2(GroupTipListener listener2) {
        listener = listener2;
    }


    /**
     * Builds a local ChatMessage announcing the invite. It saves the message to both the message
     * store and the recent list under the current user, then passes it to the static listener.
     */
    private void sendInviteTip(String groupId, String groupName,String groupImg, ArrayList<String> selectedNames) {
        try {
        if(YjbApplication.messageDao == null) {
            // 打开数据库
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
        }

        final ChatMessage info = new ChatMessage();
            info.isGetBuildGroupTipsSend = true;
        //邀请进群的文字 选择的好友名字
            StringBuffer sb=new StringBuffer();
            // Every name is followed by "、", including the last one, so ["A","B"] gives "A、B、".
            for(String name:selectedNames){
               sb.append(name);
               sb.append("、");
            }
        info.setMessage("你邀请“"+sb.toString()+"”加入群聊");
        info.setUserId(spUtil.getUserId());
        info.setFrom(spUtil.getUserId());
        info.setTo(groupId);
        info.setTouserid(groupId);
            info.setFrouserid(spUtil.getUserIdentifier());

        info.setMsgType("1");
        info.setType(2);
        info.setGroupHeadImg(groupImg);
        info.setTitle(groupName);
        info.setReaded(true);
        // The current time in milliseconds serves as the alternate message id.
        info.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // Formatting and then parsing drops the milliseconds, so 12:00:05.789 becomes
                // 12:00:05.000.
                info.setDate(dateFormat.parse(dateFormat.format(System.currentTimeMillis())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                info.setShowTimeStr(TimeUtil.formatShowTime(dateFormat.format(info.getDate())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            YjbApplication.messageDao.saveMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);
            YjbApplication.messageDao.saveRecentMessage(YjbApplication.getInstance().getSpUtil().getUserId(), info);

        if (listener != null) {
            Logger.log(LOG_TAG,"66666666666666666666666666666666");
            // get() is called right after the reference is made, while the static field still
            // holds the listener, so it is non-null here.
            WeakReference<GroupTipListener> reflistener = new WeakReference<>(listener);
            reflistener.get().onTipCreated(info);
        }
        } catch (Exception e) {
            Logger.log(LOG_TAG, "getBuidldTip Exception=" + e.toString());
        }

    }

    /**
     * Shows the "message" field read from the error string.
     */
    @Override
    public void onCreateGroupError(String error) {
        try {
            Toast.makeText(this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(LOG_TAG, "showCreateGroupError Exception=" + e.toString());
        }
    }

    /**
     * Order of steps: notify the group of the new ids alongside the existing ones, save the tip
     * using the "group_name" extra and an empty image, set result 2 for the caller, then finish.
     * The finally block dismisses the dialog and drops the presenter even if a step throws.
     */
    @Override
    public void showGetPullFriendSuccess(String result) {
        try {
            // 群组添加好友成功后的操作
            GroupMsgUtils.sendPullGroupAdd(selectedIds, existingMemberIds, groupId);
           sendInviteTip(groupId,getIntent().getStringExtra("group_name"),"",selectedNames);
                    setResult(2);
                    finish();

        } catch (Exception e) {
            Logger.log(LOG_TAG,"showGetPullFriendSuccess Exception=" + e.toString());
        }finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (groupRequest != null)
                groupRequest = null;
        }
    }
    /**
     * On failure the dialog is closed, a toast is shown, and the activity finishes without setting
     * a result.
     */
    @Override
    public void showGetPullFriendError(String group) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ToastUtils2.showToast(this, "邀请进群失败");
        if (groupRequest != null)
            groupRequest = null;
        finish();
    }


    /**
     * Cancels a pull request that is still pending, so its callback does not reach this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(groupRequest != null){
            groupRequest.cancel();
            groupRequest=null;
        }
    }

}
