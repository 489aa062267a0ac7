/*
 * Builds the home screen's hot tab: a grid of buttons that each open another screen, plus a QR
 * scan entry that acts on the scanned content. onCreateView binds every button to this fragment,
 * and onClick dispatches on the view id. A scan result is URL-decoded and read as JSON, and its
 * type field selects one of four actions: a money-transfer screen, a coin address screen, a group
 * join or a user lookup. Content without a type opens as a web page. The group join and the user
 * lookup run through presenters built with this fragment as their callback. Fields filled during
 * the scan carry state into those callbacks, and each callback clears its presenter reference when
 * it finishes.
 */
package com.syvevel.im.module.yjq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltatix.four.shop.WebShop;
import com.syvevel.im.module.finance.ui.activity.debit.DebitHomeActivity;
import com.syvevel.im.utils.NetworkUtils;
import com.tools.ScanPopup;
import com.syvevel.im.HomeInfoMsgAc;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.mining.MiningActivity;
import com.syvevel.im.module.mining.extractmonero.CoinAddrCopyAc;
import com.syvevel.im.module.search.SearchAc;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.module.wallet.digitalwallet.KerbTransactionActivity;
import com.syvevel.im.module.wallet.digitalwallet.QuotationActivity;
import com.syvevel.im.module.wallet.digitalwallet.WebActivity;
import com.syvevel.im.module.yjq.module.MainYjqFragment;
import com.syvevel.im.peach.activtiy.BlockChainCheckActivity;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.tryant.module.main.TryantHomeActivity;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.QRScanActivity;
import com.syvevel.newpage.MainActivity2;

import java.net.URLDecoder;
import java.util.ArrayList;

import com.json.JsonHelper;
import com.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 主页热门tab名录瓶
 */
public class MainTabHotFragment extends Fragment implements View.OnClickListener, FriendCheckCallback, GroupCreateCallback2, UserInfoCallback {
    /**
     * Bound in onCreateView; each view's id is a case in onClick.
     */
    private TextView yjqText, scanText, searchText, inforText, quotationText, overCounterTradeText, thirdApp1Text, thirdApp2Text
            , financeText, tuhaoText, shopText, gameText, blockChainCheckText;
    private String logTag = MainTabHotFragment.class.getSimpleName();
    private SearchGroupPresenter groupPresenter;
    /**
     * chatUserIds, groupId and friendIds are filled by a type "2" scan and read later in
     * onGroupCreateSuccess. A second scan before that callback replaces what the first one collected.
     */
    private ArrayList<String> chatUserIds;//聊天室中的用户id
    private String groupId;//聊天室
    private ArrayList<String> friendIds;//需要拉的群信
    /**
     * The message field of a type "1" scan, passed to the user-info presenter.
     */
    private String scannedMessage;
    private String scannedUserId;//扫描二维码获得的id
    /**
     * Set when a type "1" scan starts a lookup, and cleared by onUserInfoLoaded, onUserInfoFailed
     * or onDestroy.
     */
    private UserInfoPresenter userPresenter;
    /**
     * Created anew for each type "1" scan and shown while the user lookup runs.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Set in onUserInfoLoaded when the scanned user is not the current user; cleared by both
     * friendship callbacks and by onDestroy.
     */
    private FriendShipPresenter friendPresenter;
    private UserInfo userInfo;


    private ImageView rightMoreImage, searchImage;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log(logTag, "setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // Only the first visible hint flips the flag; later ones just log the line above.
                if (!visibleHintShown) {
                    Logger.log(logTag, "setUserVisibleHint isVisibleToUser =" + visibleHintShown);
                    visibleHintShown = true;
                }
            } catch (Exception e) {
                Logger.log(logTag, "setUserVisibleHint Exception=" + e.toString());
            }
        }
    }

    /**
     * Starts false and becomes true the first time the fragment is reported visible; nothing shown
     * here sets it back to false.
     */
    private boolean visibleHintShown = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //切换当前语言
        YjbApplication.getInstance().changeAppLanguage();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_tab_hot, container, false);
        yjqText = (TextView) view.findViewById(R.id.main_hot_yjq);
        scanText = (TextView) view.findViewById(R.id.main_hot_scan);
        searchText = (TextView) view.findViewById(R.id.main_hot_search);
        inforText = (TextView) view.findViewById(R.id.main_hot_infor);
        quotationText = (TextView) view.findViewById(R.id.main_quotation);
        overCounterTradeText = (TextView) view.findViewById(R.id.tv_over_counter_trade);
        thirdApp1Text = (TextView) view.findViewById(R.id.tv_third_app_1);
        thirdApp2Text = (TextView) view.findViewById(R.id.tv_third_app_2);
        financeText = (TextView) view.findViewById(R.id.main_hot_finance);
        tuhaoText = (TextView) view.findViewById(R.id.main_hot_tuhao);
        shopText = (TextView) view.findViewById(R.id.main_hot_shop);
        gameText = (TextView) view.findViewById(R.id.main_hot_game);
        blockChainCheckText = (TextView) view.findViewById(R.id.tv_block_chain_checking);
        rightMoreImage = (ImageView) view.findViewById(R.id.right_more);
        searchImage = (ImageView) view.findViewById(R.id.main_search);

        yjqText.setOnClickListener(this);
        scanText.setOnClickListener(this);
        searchText.setOnClickListener(this);
        inforText.setOnClickListener(this);
        quotationText.setOnClickListener(this);
        overCounterTradeText.setOnClickListener(this);
        thirdApp1Text.setOnClickListener(this);
        thirdApp2Text.setOnClickListener(this);
        financeText.setOnClickListener(this);
        tuhaoText.setOnClickListener(this);
        shopText.setOnClickListener(this);
        gameText.setOnClickListener(this);
        blockChainCheckText.setOnClickListener(this);
        rightMoreImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Both main_search and main_hot_search open the same search screen.
        switch (v.getId()) {
            case R.id.main_hot_yjq://名录瓶
                startActivity(new Intent(getActivity(), MainYjqFragment.class));
                break;
            case R.id.right_more://右上角加好友
                // The host activity is cast to MainActivity2 twice, so this fragment must sit in
                // that activity or the cast throws ClassCastException.
                new ScanPopup(getActivity(), (MainActivity2) getActivity(), (MainActivity2) getActivity(), R.layout.set_add, rightMoreImage, 0, 5).show();

                break;
            case R.id.main_search://搜索
                startActivity(new Intent(getActivity(), SearchAc.class));
                break;
            case R.id.main_hot_scan://扫一扫
                try {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QRScanActivity.class);
                    startActivity(intent);
                    // startActivity only queues the launch, so this listener is in place before
                    // the scan screen can deliver a result.
                    QRScanActivity.setScanListener(new QRScanActivity.ScanResultListener() {
                        @Override
                        public void onScanResult(String result) {
                            Logger.log(logTag, "扫描结果回调11" + result);
                            String rs = null;
                            try {
                                // Decoding as UTF-8 turns percent escapes back into characters,
                                // for example %22 into a quote, so an encoded JSON object becomes
                                // readable. If decoding throws, the error is only logged and rs
                                // stays null.
                                rs = URLDecoder.decode(result, "utf-8");
                                Logger.log(logTag, "扫描结果回调rs=" + rs);
                            } catch (Exception e) {
                                Logger.log(logTag, "setScanResultListener Exception=" + e.toString());
                            }
                            String type = JsonHelper.getString2(rs, "type");
                            // An empty or missing type sends the content to the web view below. A
                            // non-empty type that matches none of "1" to "4" does nothing.
                            if (!TextUtils.isEmpty(type)) {
                                // The four checks are separate ifs, but type holds a single value,
                                // so at most one branch runs.
                                if ("4".equals(type)) {
                                    //type = "4" 表示转账请求
                                    String rUserName = JsonHelper.getString2(rs, "user_name");
                                    String rRecvId = JsonHelper.getString2(rs, "recv_id");
                                    String rMoney = null;
                                    // The money extra is added only when the field is non-empty,
                                    // so it is absent, not empty, when the code carries no amount.
                                    if (!TextUtils.isEmpty(JsonHelper.getString2(rs, "money"))) {
                                        rMoney = JsonHelper.getString2(rs, "money");
                                    }
                                    Intent intent = new Intent(getActivity(), ReceiveMoneyAc.class);
                                    intent.putExtra("user_name", rUserName);
                                    intent.putExtra("recv_id", rRecvId);//转账对象id
                                    if (rMoney != null) {
                                        intent.putExtra("money", rMoney);
                                    }
                                    startActivity(intent);
                                }
                                if ("3".equals(type)) {
                                    //type = 3  表示虚拟币地址
                                    String addr = JsonHelper.getString2(rs, "address");
                                    Intent intent = new Intent(getActivity(), CoinAddrCopyAc.class);
                                    intent.putExtra("addr", addr);
                                    startActivity(intent);
                                }
                                if ("2".equals(type)) {//加群
                                    //创建聊天室的用户id
                                    chatUserIds = new ArrayList<String>();
                                    // The current user's id goes first. With friend_ids ["a","b"],
                                    // chatUserIds ends as [self] and friendIds as [a, b].
                                    chatUserIds.add(YjbApplication.getInstance().getSpUtil().getUserId());
                                    groupId = JsonHelper.getString2(rs, "group_id");
                                    friendIds = new ArrayList<String>();
                                    try {
                                        // friend_ids is read as a string and parsed as a JSON
                                        // array. On a JSONException, friendIds keeps whatever
                                        // entries were added before the failure, possibly none,
                                        // and the group search still runs.
                                        JSONArray jsonArray = new JSONArray(JsonHelper.getString2(rs, "friend_ids"));
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            //聊天室的人id
                                            friendIds.add(jsonArray.getString(i));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // The presenter gets this fragment as its callback, together
                                    // with the current user, the scanned group id, the user name,
                                    // a platform label and an endpoint path. onGroupCreateSuccess
                                    // later uses the lists built above.
                                    groupPresenter = new SearchGroupPresenter(MainTabHotFragment.this, YjbApplication.getInstance().getSpUtil().getUserId(), groupId, YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/group.php");
                                    groupPresenter.search();

                                }
                                if ("1".equals(type)) {
                                    scannedUserId = JsonHelper.getString2(rs, "user_id");
                                    scannedMessage = JsonHelper.getString2(rs, "message");
                                    // Without a network connection, nothing is shown and no lookup
                                    // starts, though the scanned id and message stay stored.
                                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        progressDialog = new LoadingDialog2(getActivity());
                                        progressDialog.setMessage(getResources().getString(R.string.data_loading));
                                        // The dialog is cancelable; it is dismissed in the finally
                                        // block of onUserInfoLoaded or onUserInfoFailed.
                                        progressDialog.setCancelable(true);
                                        progressDialog.show();
                                        // The result of this lookup reaches onUserInfoLoaded or
                                        // onUserInfoFailed, each of which dismisses the dialog and
                                        // clears this presenter.
                                        userPresenter = new UserInfoPresenter(MainTabHotFragment.this, scannedMessage, scannedUserId, "1", YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/user.php");
                                        userPresenter.loadUserInfo();
                                    }
                                }

                            } else {//这是一个普通的URL
                                Intent intent = new Intent(getActivity(), ShareWebviewAc4Scan.class);
                                // The raw result is passed here, not rs, so the URL reaches the
                                // web screen without URL-decoding, which would turn a '+' into a
                                // space.
                                intent.putExtra("url", result);
                                startActivity(intent);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
                break;
            case R.id.main_hot_search://搜索
                startActivity(new Intent(getActivity(), SearchAc.class));
                break;
            case R.id.main_hot_infor: {//资讯
                Intent intent = new Intent(getActivity(), HomeInfoMsgAc.class);
                intent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserId());
                startActivity(intent);
            }
            break;

            case R.id.main_quotation: {//报价
                startActivity(new Intent(getActivity(), QuotationActivity.class));
            }
            break;
            //场外交易
            case R.id.tv_over_counter_trade: {
                startActivity(new Intent(getActivity(), KerbTransactionActivity.class));
            }
            break;
            //土豪俱乐部
            case R.id.main_hot_tuhao: {
                startActivity(new Intent(getActivity(), TryantHomeActivity.class));
            }
            break;
            case R.id.main_hot_finance: {//金融
                startActivity(new Intent(getActivity(), DebitHomeActivity.class));
            }
            break;
            case R.id.main_hot_shop: {//商家
                Intent intent = new Intent(getActivity(), WebShop.class);
                intent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserId());
                intent.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserName());
                startActivity(intent);
            }
            break;
            case R.id.main_hot_game: {//游戏
                Intent intent = new Intent(getActivity(), MiningActivity.class);
                intent.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserName());
                intent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserId());
                intent.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getApiToken());
                startActivity(intent);
            }
            break;
            case R.id.tv_third_app_1:
            { Intent intent = new Intent(getActivity(), WebActivity.class);
                // Both third-party entries reuse WebActivity and differ only in their fixed url
                // and title extras.
                intent.putExtra("url", "https://m.btc.com/");
                intent.putExtra("title", "BTC交易加速");
                startActivity(intent);
            }
                break;
            case R.id.tv_third_app_2:
            {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://coinmarketcap.com/");
                intent.putExtra("title", "CoinMarketcap");
                startActivity(intent);
            }
                break;
            case R.id.tv_block_chain_checking:
            {
                startActivity(new Intent(getActivity(), BlockChainCheckActivity.class));
            }
                break;

        }
    }

    @Override
    public void onGroupCreateSuccess(String content) {
        try {
            // Uses chatUserIds, friendIds and groupId as the last type "2" scan left them, then
            // opens the group chat screen with no extras.
            GroupMsgUtils.sendPullGroupAdd(chatUserIds, friendIds, groupId);
            startActivity(new Intent(getActivity(), GroupChatActivity.class));
            // The presenter reference is dropped on both the success path and the exception path.
            if (groupPresenter != null) {
                groupPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if (groupPresenter != null) {
                groupPresenter = null;
            }
        }

    }

    @Override
    public void onError(String message) {
        try {
            // Shows the message as a short toast. If this throws, the exception is logged, and the
            // group presenter is dropped either way.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            if (groupPresenter != null) {
                groupPresenter = null;
            }
        } catch (Exception e) {
            if (groupPresenter != null) {
                groupPresenter = null;
            }
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        try {
            Logger.log(logTag, "showUserInfoSuccess message=" + userInfo);
            // This is kept for onFriendCheckSuccess and onFriendCheckFailed, which run after the
            // friendship check and read it without a null check.
            this.userInfo = userInfo;
            // A scan of the user's own code stops here with a toast. Any other user goes on to a
            // friendship check, whose result reaches onFriendCheckSuccess or onFriendCheckFailed.
            if (YjbApplication.getInstance().getSpUtil().getUserId().equals(userInfo.getUserId())) {
                ToastUtils2.showToast(getActivity(), getResources().getString(R.string.not_add_friend));
            } else {
                friendPresenter = new FriendShipPresenter(MainTabHotFragment.this, YjbApplication.getInstance().getSpUtil().getUserId(), userInfo.getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/friend.php");
                friendPresenter.fetch();
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            // Runs whether the code above succeeded or threw, so the loading dialog is closed
            // after either outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userPresenter != null) {
                userPresenter = null;
            }
        }

    }

    @Override
    public void onUserInfoFailed(String error) {
        try {
            // "sendError" marks a failure to reach the server and gets the network toast. Any
            // other error string is read as a JSON body, and its message field is shown.
            if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
                ToastUtils2.showToast(getActivity(), getResources().getString(R.string.network_difference));
            } else {
                String message = JsonHelper.getString2(error, "message");
                ToastUtils2.showToast(getActivity(), message);
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userPresenter != null) {
                userPresenter = null;
            }

        }

    }

    @Override
    public void onFriendCheckSuccess(String json) {
        try {
            // The reply nests the relation under data. Type "1" means the users are already
            // friends; anything else, including a missing type, opens the profile screen.
            String data = JsonHelper.getString2(json, "data");
            String type = JsonHelper.getString2(data, "type");
            if (!TextUtils.isEmpty(type) && type.equals("1")) {
                ToastUtils2.showToast(getActivity(), getResources().getString(R.string.already_friend));
                Intent intent = new Intent(getActivity(), ChattingOtherInfo.class);
                intent.putExtra("friend_id", userInfo.getUserId());
                intent.putExtra("user_name", userInfo.getUserName());
                intent.putExtra("head_img", userInfo.getHeadImg());
                // Picks the first non-empty value of remark, nickname and user name, or an empty
                // string if all are empty. With an empty remark, nickname "Ann" and user name
                // "u1", it yields "Ann".
                String userNameShow = TextUtils.isEmpty(userInfo.getRemark()) ? (TextUtils.isEmpty(userInfo.getNickname()) ? (TextUtils.isEmpty(userInfo.getUserName()) ? "" : userInfo.getUserName()) : userInfo.getNickname()) : userInfo.getRemark();
                intent.putExtra("user_name_show", userNameShow);
                intent.putExtra("friend_nick", userInfo.getNickname());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ShowUserInfoActivity.class);
                // The UserInfo stored by onUserInfoLoaded is passed whole as the info extra.
                intent.putExtra("info", userInfo);
                Logger.log(logTag, "minfo==" + userInfo);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendPresenter != null) {
                friendPresenter = null;
            }
        }

    }

    @Override
    public void onFriendCheckFailed(String content) {
        try {
            // A failed friendship check still opens the profile screen, the same one used when the
            // user is not yet a friend.
            Intent intent = new Intent(getActivity(), ShowUserInfoActivity.class);
            intent.putExtra("info", userInfo);
            Logger.log(logTag, "minfo=" + userInfo.toString());
            startActivity(intent);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (friendPresenter != null) {
                friendPresenter = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses a loading dialog left showing by a lookup that has not called back, then
            // drops every presenter reference.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (groupPresenter != null) {
                groupPresenter = null;
            }
            if (userPresenter != null) {
                userPresenter = null;

            }
            if (friendPresenter != null) {
                friendPresenter = null;

            }
        } catch (Exception e) {
            Logger.log(logTag, "onDestroy Exception=" + e.toString());
        }
    }
}
