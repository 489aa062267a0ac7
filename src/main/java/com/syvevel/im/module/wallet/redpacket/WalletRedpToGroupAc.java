/*
 * Lets the user pick one group and starts GiveRedPacketActivity with red packet type "2" for that
 * group. onCreate fixes the window to portrait with no title, applies the app language, binds the
 * views and starts loadGroups. loadGroups reads the groups from the shared message DAO in the
 * background, keeps those with an image field, turns that field's JSON array into a list of image
 * addresses, and collects them in groups, which the adapter then shows. Row clicks track the
 * single selected group, and the send handler adds that group's head image and name from the DAO.
 */
package com.syvevel.im.module.wallet.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.adapter.GroupShareAdapter;
import com.syvevel.im.Presenter.Im.redpacket.GiveRedPacketActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WalletRedpToGroupAc extends Activity {
    /**
     * Log tag passed to every Logger call in this activity.
     */
    private String tag = "WalletRedpToGroupAc";
    private ImageView backButton;
    private TextView sendButton;
    private ListView listView;
    private GroupShareAdapter adapter;

    /**
     * Stays null until a row holding a GroupInfo is clicked; the send handler checks it before
     * doing anything.
     */
    protected GroupInfo selectedGroup;
    protected int selectedPosition = -1;
    /**
     * Filled directly by the background task and handed to the adapter, so ListView positions
     * index into it.
     */
    List<GroupInfo> groups = new ArrayList<>();
    private SharePreferenceUtil spUtils;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before any content is set, so it comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (WalletRedpToGroupAc.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            WalletRedpToGroupAc.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //设置语言
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.wallet_redp_togroup);
        backButton = (ImageView) findViewById(R.id.wallet_redp_group_back);
        sendButton = (TextView) findViewById(R.id.wallet_redp_group_send);
        listView = (ListView) findViewById(R.id.wallet_redp_group_listv);

        // Must be assigned before loadGroups, which reads the user id from it when it creates the
        // DAO.
        spUtils = YjbApplication.getInstance().getSpUtil();

        loadGroups();
        setListeners();
    }

    private void setListeners() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    WalletRedpToGroupAc.this.finish();
                }
            });
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (selectedGroup != null) {
                        Logger.log(tag, "选中信息" + "recv_id=" + selectedGroup.getId());
                        // Only the group id goes back to the caller, under RESULT_CANCELED.
                        Intent data = getIntent();
                        data.putExtra("id", selectedGroup.getId());
                        WalletRedpToGroupAc.this.setResult(Activity.RESULT_CANCELED, data);

                        Intent intent = new Intent(WalletRedpToGroupAc.this, GiveRedPacketActivity.class);
                        // Type "2" with group_id marks a group red packet.
                        intent.putExtra("redpkg_type", "2");
                        intent.putExtra("group_id", selectedGroup.getId());

                        // The group's head image and name come from the DAO's map under the keys
                        // "headImg" and "user_name" and are passed to the next screen.
                        Map<String, String> groupInfoMap = YjbApplication.messageDao.getGroupInfoMap(selectedGroup.getId());
                        intent.putExtra("head_img", groupInfoMap.get("headImg"));
                        intent.putExtra("user_name", groupInfoMap.get("user_name"));

                        startActivity(intent);


                        // Finishing here means pressing back in GiveRedPacketActivity skips this
                        // picker.
                        WalletRedpToGroupAc.this.finish();
                    } else {
                        ToastUtils2.showToast(WalletRedpToGroupAc.this, getResources().getString(R.string.choose_a_group));
                    }
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                    // Clears the previous row's flag first, so at most one group is checked at a
                    // time.
                    if (-1 != selectedPosition) {
                        groups.get(selectedPosition).setChecked(false);
                    }
                    Object object = listView.getItemAtPosition(position);
                    if (object instanceof GroupInfo) {
                        GroupInfo friendValue = (GroupInfo) object;
                        friendValue.setChecked(true);
                        selectedGroup = friendValue;
                    }
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, e.toString());
        }

    }

    private void loadGroups() {
        if (YjbApplication.messageDao == null) {
            // Creates the shared static DAO on demand for the current user id, so it is ready
            // before the background task uses it.
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtils.getUserId());
        }
       AsyncTask<Void, Void, List<GroupInfo>> task = new AsyncTask<Void, Void, List<GroupInfo>>() {

            @Override
            protected List<GroupInfo> doInBackground(Void... params) {
                try {
                    Logger.log(tag, "读本地数据库---群信息");
                    List<GroupInfo> groupInfos = YjbApplication.messageDao.getGroups();
                    for(GroupInfo info: groupInfos){
                        // Groups with an empty image field are left out of the list entirely.
                        if (!TextUtils.isEmpty(info.getImage())){
                            List<String> imageUrls = new ArrayList<String>();
                            // The image field is parsed as a JSON array, and malformed text throws
                            // into the catch, which returns null. Groups added to groups before
                            // that point stay in the list.
                            JSONArray imagrUrlsJA = new JSONArray(info.getImage());
                            for(int i = 0; i < imagrUrlsJA.length(); i ++ ){
                                // An empty entry is replaced by a fixed default head image
                                // address, so the list keeps one address per array slot. For
                                // example, ["u1", ""] becomes u1 followed by the default.
                                if(!TextUtils.isEmpty(imagrUrlsJA.getString(i)) && !imagrUrlsJA.getString(i).equals("")){
                                    imageUrls.add(imagrUrlsJA.getString(i));
                                }else{
                                    imageUrls.add("http://images.example/data/image/default_head_image.png");
                                }

                            }
                            //解析image字段
                            info.setImgurls(imageUrls);
                            groups.add(info);
                        }
                    }
                    // Returns the shared groups field itself, not a copy.
                    return groups;
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<GroupInfo> result) {
                try {
                    // Tests groups rather than result, so groups collected before an exception are
                    // still shown even when result is null.
                    if (groups != null && groups.size() > 0) {
                        adapter = new GroupShareAdapter(WalletRedpToGroupAc.this, groups);
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    Logger.log(tag, e.toString());
                }
            }
        };
        task.execute();
    }
}
