package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.ImAskAddFriendPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.AddFriendResultView;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.Presenter.Im.recent.FriendManagerUtils;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.QRScanActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry screen for adding contacts. It offers search, the next contact step and QR scanning. It
 * also receives the callbacks of the presenters started for a scanned code, and each callback
 * drops its presenter reference once it has run.
 */
public class AddFriendContantAc extends Activity implements AddFriendResultView,FriendCheckCallback,GroupCreateCallback2,UserInfoCallback {
    private String TAG = AddFriendContantAc.class.getSimpleName();
    private ImageView backButton;
    private LinearLayout searchLayout;
    private LinearLayout methodLayout;
    private LinearLayout scanLayout;
    private ArrayList<String> ids;
    private String groupId;
    private ArrayList<String> gids;
    private SearchGroupPresenter request;
    private ImAskAddFriendPresenter singleLoader;
    private FriendShipPresenter mlRequest;
    private UserInfo minfo;
    private String user_id;
    private String message;
    private LoadingDialog2 loading;
    private UserInfoPresenter minfoRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is forced here; the check skips the call when the screen is already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.add_friend_contant);
        backButton = (ImageView) findViewById(R.id.add_friend_contant_back);
        searchLayout = (LinearLayout) findViewById(R.id.add_friend_contant_search);
        methodLayout = (LinearLayout) findViewById(R.id.add_friend_contant);
        scanLayout = (LinearLayout) findViewById(R.id.add_friend_contant_scan);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddFriendContantAc.this.finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendContantAc.this,SearchFriendActivity.class);
                startActivity(intent);
            }
        });
        methodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendContantAc.this, AddFriendContantAc1.class);
                startActivity(intent);
            }
        });
        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent open = new Intent();
                    open.setClass(AddFriendContantAc.this, QRScanActivity.class);
                    startActivity(open);
                    // The listener is set through QRScanActivity's static setter right after the
                    // scan screen starts. It runs against this activity and writes this activity's
                    // fields.
                    QRScanActivity.setScanListener(new QRScanActivity.ScanResultListener() {
                        @Override
                        public void onScanResult(String result) {
                            Logger.print(TAG, "扫描结果回调" + result);
                            String json = null;
                            try {
                                // If decoding throws, the raw result is parsed or passed on below.
                                json = URLDecoder.decode(result, "utf-8");
                            } catch (Exception e) {
                                json = result;
                            }
                            // Only a non-empty "type" marks a code from this app: "2" is a group
                            // code and "1" a personal code. Any other non-empty type does nothing.
                            // A result without a type is treated as an external link and opened in
                            // the web view.
                            String type = JsonHelper.getString2(json, "type");
                            if (!TextUtils.isEmpty(type)) {
                                if ("2".equals(type)) {//群二维码==扫描回来确认是群的二维码
                                    //扫描群的二维码，走加入群聊的流程
                                    ids = new ArrayList<String>();
                                    // ids holds only the current user. onGroupCreated sends it
                                    // together with the scanned members.
                                    ids.add(YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                                    //扫描进来的群号
                                    groupId = JsonHelper.getString2(json, "group_id");
                                    //扫描进来的群成员
                                    gids = new ArrayList<String>();

                                    try {
                                        // friend_ids must be a JSON array of member ids. If it is
                                        // missing or malformed the error is only printed and gids
                                        // stays empty, but the group request still goes out.
                                        JSONArray jsonArray = new JSONArray(JsonHelper.getString2(json, "friend_ids"));
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            String memberid = jsonArray.getString(i);
                                            gids.add(memberid);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    /**请求服务器，创建自己的数据*/
                                    request = new SearchGroupPresenter(AddFriendContantAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), groupId,
                                            YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
                                    // The answer arrives in onGroupCreated or showToast, and both
                                    // rely on ids, gids and groupId stored above.
                                    request.search();
                                    JSONObject o = new JSONObject();
                                }

                                if ("1".equals(type)) {//目前是多个人二维码==扫描回来确认是个人的二维码
                                    // user_id is kept in a field because onRequestSuccess and
                                    // onRequestFailed read it later.
                                    user_id = JsonHelper.getString2(json, "user_id");
                                    message = JsonHelper.getString2(json, "message");
                                    /**
                                     * 先判断是否是我的好友
                                     * 若是我的好友进入好友信息界面
                                     * 若不是好友进入非好友信息界面
                                     */
                                    //判断网络
                                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        loading = new LoadingDialog2(AddFriendContantAc.this);
                                        loading.setMessage(getResources().getString(R.string.data_sub));
                                        // The dialog is released in onUserFound, onUserInfoError
                                        // or onDestroy, whichever comes first.
                                        loading.setCancelable(true);
                                        loading.show();
                                        minfoRequest = new UserInfoPresenter(AddFriendContantAc.this, message, user_id, "1",
                                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");
                                        minfoRequest.loadUserInfo();
                                    }
                                }
                            } else {
                                //跳转到非官方的界面
                                Intent intent = new Intent(AddFriendContantAc.this, ShareWebviewAc4Scan.class);
                                // The decoded text, or the raw result if decoding failed, is
                                // handed over as the "url" extra.
                                intent.putExtra("url", json);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.print(TAG, e.toString());
                }
            }
        });
    }

    /**
     * 最后开始创建群
     *
     * @param result
     */
    @Override
    public void onGroupCreateSuccess(String result) {
        try {
            // Sends the pull-add message for the current user plus the scanned members, then opens
            // the group chat without extras.
            GroupMsgUtils.sendPullGroupAdd(ids, gids, groupId);
            startActivity(new Intent(AddFriendContantAc.this, GroupChatActivity.class));
            if (request != null)
                request = null;
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
            if (request != null)
                request = null;
        }
    }

    /**
     * This is also the failure path of the group search, so it drops that request too.
     */
    @Override
    public void onError(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            if (request != null)
                request = null;
        } catch (Exception e) {
            if (request != null)
                request = null;
            Logger.print(TAG, e.toString());
        }
    }

    @Override
    public void onAskAddFriendSuccess(String result) {
        try {
            FriendManagerUtils.sendFriendAdd(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), user_id);
            if (singleLoader != null)
                singleLoader = null;
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
            if (singleLoader != null)
                singleLoader = null;
        }
    }

    @Override
    public void onAskAddFriendError(String result) {
        // A null result is ignored. Code "400" is handled like success and records the add for
        // user_id, and any other code shows the server's "message".
        if (result != null) {
            try {
                if (!TextUtils.isEmpty(JsonHelper.getString2(result, "code")) && JsonHelper.getString2(result, "code").equals("400")) {
                    FriendManagerUtils.sendFriendAdd(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), user_id);
                } else {
                    Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                }
                if (singleLoader != null)
                    singleLoader = null;
            } catch (Exception e) {
                Logger.print(TAG, e.toString());
                if (singleLoader != null)
                    singleLoader = null;
            }
        }

    }

    /**
     * 得到user对象
     *
     * @param user 返回的user对象
     */
    @Override
    public void onUserInfoLoaded(UserInfo user) {
        try {
            minfo = user;
            //先判断用户信息是否得到了本人的信息，如果得到了直接跳转到自己的个人信息
            if (YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(user.getUserId())) {
                ToastUtils2.showToast(this, getResources().getString(R.string.not_add_friend));
                startActivity(new Intent(this, ChattingPersonalInfo.class));
            } else {
                // The answer comes to onFriendChecked or onUserInfoLoaded, and both read minfo set
                // above.
                mlRequest = new FriendShipPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), user.getUserId(),
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
                mlRequest.fetch();
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            if (loading != null) {
                loading.dismiss();
                loading = null;
            }
            if (minfoRequest != null) {
                minfoRequest = null;
            }
        }
    }

    /**
     * 获取用户信息失败
     *
     * @param result 错误信息
     */
    @Override
    public void onUserInfoFailed(String result) {
        try {
            // "sendError" means the request never got through and shows a network message.
            // Anything else is read as JSON for its "message".
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {
                ToastUtils2.showToast(this, getResources().getString(R.string.network_difference));
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(result, "message"));
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            if (loading != null) {
                loading.dismiss();
                loading = null;
            }
            if (minfoRequest != null) {
                minfoRequest = null;
            }
        }
    }

    /**
     * 返回请求到的当前帐号好友的用户信息
     *
     * @param result
     */
    @Override
    public void onFriendCheckSuccess(String result) {
        try {
            // "type" sits inside the "data" object. Only "1" means already a friend; any other
            // value, missing included, leads to the non-friend screen.
            String data = JsonHelper.getString2(result, "data");
            String type = JsonHelper.getString2(data, "type");
            //首先判断type是否为null本地做保护,再进行判断
            if (!TextUtils.isEmpty(type) && type.equals("1")) {
                ToastUtils2.showToast(AddFriendContantAc.this, getResources().getString(R.string.already_friend));
                //加入是好友的情况
                Intent intent = new Intent(AddFriendContantAc.this, ChattingOtherInfo.class);
                intent.putExtra("friend_id", minfo.getUserId());
                intent.putExtra("user_name", minfo.getUserName());
                intent.putExtra("head_img", minfo.getHeadImage());

                // Name shown falls back from remark to nick to user name, then to "". Example:
                // remark "", nick "Ann", name "ann01" gives "Ann".
                String user_name_show = !TextUtils.isEmpty(minfo.getRemark()) ? minfo.getRemark()
                        : !TextUtils.isEmpty(minfo.getNick()) ? minfo.getNick() :
                        !TextUtils.isEmpty(minfo.getUserName()) ? minfo.getUserName() : "";
                intent.putExtra("user_name_show", user_name_show);
                intent.putExtra("friend_nick", minfo.getNick());
                startActivity(intent);
                // Finishing means back from the profile skips this screen.
                finish();
            } else {
                //不是好友的情况==跳转到非好友信息界面
                Intent intent = new Intent(AddFriendContantAc.this, ShowUserInfoActivity.class);
                intent.putExtra("info", minfo);
                Logger.print(TAG, "minfo==" + minfo);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            if (mlRequest != null) {
                mlRequest = null;
            }
        }
    }

    /**
     * 跳转到非好友信息界面
     *
     * @param result
     */
    @Override
    public void onFriendCheckFailed(String result) {
        //未添加该好友之前
        try {
            // Same outcome as the non-friend branch of onFriendChecked; it depends on minfo set in
            // onUserFound.
            Intent intent = new Intent(AddFriendContantAc.this, ShowUserInfoActivity.class);
            intent.putExtra("info", minfo);
            Logger.print(TAG, "minfo=" + minfo.toString());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.print(TAG, e.toString());
        } finally {
            if (mlRequest != null) {
                mlRequest = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and cancels the pending user info and friendship presenters.
        super.onDestroy();
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
        if (minfoRequest != null) {
            minfoRequest.cancel();
            minfoRequest = null;
        }
        if (mlRequest != null) {
            mlRequest.cancel();
            mlRequest = null;
        }
    }
}
