/*
 * Runs a wallet transfer screen: the user picks a coin from a server-loaded list, chooses a typed
 * or scanned address or a friend as payee, enters an amount, and confirms with a trade password
 * before a transfer request is posted. onCreate binds views, applies optional preset coin extras,
 * starts the coin-list load and then wires listeners. The fields coinId, coinName, addressMode and
 * selectedFriendId carry the current choice into submitTransfer. Scanned QR codes are routed by a
 * JSON type field, either back into this form or out to chat, profile, receive-money, address-copy
 * or web pages. A static listener is told when a transfer succeeds.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.coin.GetPubkey;
import com.syvevel.coin.GetScriptPubKey;
import com.syvevel.coin.TxidTask;
import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.Presenter.TransferRequest;
import com.syvevel.im.Presenter.view.TransferCallback;
import com.syvevel.im.Presenter.view.GetCoinListCallback;
import com.syvevel.im.Presenter.GetCoinListPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.Wallet;
import com.syvevel.im.bean.CoinType;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.mining.extractmonero.CoinAddrCopyAc;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.module.wallet.securedtransaction.PasswordDialog;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.QRScanActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 转账页
 */
public class TransferAccountActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so one listener is shared by every instance of this screen and stays set after the
     * activity closes until setTransferListener replaces it; submitTransfer calls it only on a
     * successful response and only when it is non-null.
     */
    private static TransferListener transferListener; // 转账成功回调
    private View topView;
    private Context context;
    private ImageView backIcon;
    private RelativeLayout coinTypeRow;
    private TextView coinTypeText;
    private ListView coinTypeListView;
    /**
     * Starts empty in setupCoinList and is filled once by loadCoinTypes; the adapter and the row
     * click handler index into this same list, so a list position equals an adapter position.
     */
    private List<CoinType> coinList;
    private CoinTypeAdapter coinTypeAdapter;
    private LinearLayout coinTypeContainer;
    private ImageView arrowIcon;
    private TextView userAddressText;
    private TextView selectFriendText;
    private RelativeLayout userAddressRow;
    private EditText addressInput;
    private ImageView qrCodeIcon;
    private RelativeLayout selectFriendRow;
    private ImageView headImage;
    private TextView userNameText;
    private TextView hintText;
    private EditText accountInput;
    private Button confirmButton;
    private TextView coinNameText;
    /**
     * Shared by loadCoinTypes and submitTransfer; each call replaces the reference, and each
     * request's callbacks dismiss whatever dialog the field holds at that moment.
     */
    private LoadingDialog2 progressDialog;
    private List<Wallet> wallets;
    private GetCoinListPresenter walletListRequest;
    private TransferRequest postTransferRequest;
    private String lastCoinId;
    private String lastAmount;
    private String lastAddress;
    private String lastRemark;
    private int retryCount;
    /**
     * Request codes that onActivityResult switches on; any other code goes to the superclass.
     */
    private static final int REQUEST_SELECT_USER = 1;
    private static final int REQUEST_SCAN = 2;
    private FriendShipPresenter friendCheckRequest;
    /**
     * groupMemberIds, friendIds and groupId are filled by joinGroupChat and read later by its
     * success callback.
     */
    private ArrayList<String> groupMemberIds;
    private String TAG = "TransferAccountActivity";
    private ArrayList<String> friendIds;
    private String groupId;
    /**
     * A different loading dialog class from progressDialog's, used only by lookupUser.
     */
    private com.syvevel.im.utils.LoadingDialog2 loadingDialog;
    /**
     * These presenter references are set when a request starts and nulled in its callbacks once it
     * finishes.
     */
    private SearchGroupPresenter groupCreateRequest;
    private UserInfoPresenter userInfoRequest;
    private UserInfo selectedUserInfo;
    private String pendingText;
    /**
     * Empty means no friend has been picked; onActivityResult sets it from the picker, and the
     * confirm handler refuses friend mode while it is blank.
     */
    private String selectedFriendId = "";
    /**
     * coinId and coinName hold the chosen coin; they come from intent extras, a list tap, a
     * scanned payment code or the first loaded coin, and submitTransfer sends coinName.
     */
    private String coinId = "";
    private String coinName = "";
    private String coinAddress = "";
    /**
     * True sends to the typed address, false to selectedFriendId; the two tab labels in onClick
     * flip it.
     */
    private boolean addressMode = true;
    /**
     * Set by readIntentExtras when any preset extra is non-empty; loadCoinTypes reads it to decide
     * whether to keep the preset coin or default to the first one.
     */
    private boolean presetCoinGiven = false;

    /**
     * 设置转账成功后执行的回调
     * @param listener 回调
     */
    public static void setTransferListener(TransferListener listener) {
        transferListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any language change it makes is in place before the
        // layout's text is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_transfer_account);
        // Order matters: bindViews must run first because readIntentExtras and setListeners touch
        // the views it looks up, and readIntentExtras assigns context before setupCoinList builds
        // the adapter with it.
        bindViews();
        readIntentExtras();
        setListeners();
    }

    private void bindViews() {
        topView = findViewById(R.id.topView);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        coinTypeRow = (RelativeLayout) findViewById(R.id.rl_coin_type);
        coinTypeText = (TextView) findViewById(R.id.tv_coin_type);
        userAddressText = (TextView) findViewById(R.id.tv_user_address);
        selectFriendText = (TextView) findViewById(R.id.tv_select_friend);
        userAddressRow = (RelativeLayout) findViewById(R.id.rl_user_address);
        addressInput = (EditText) findViewById(R.id.et_user_address);
        qrCodeIcon = (ImageView) findViewById(R.id.iv_qr_code);
        selectFriendRow = (RelativeLayout) findViewById(R.id.rl_select_friend);
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        hintText = (TextView) findViewById(R.id.tv_hint);
        accountInput = (EditText) findViewById(R.id.et_account);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        coinTypeListView = (ListView) findViewById(R.id.coin_type_list);
        coinTypeContainer = (LinearLayout) findViewById(R.id.ll_coin_type);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        coinNameText = (TextView) findViewById(R.id.tv_coin_name);
        // Called last because it resizes topView, which must already have been found above.
        adjustStatusBar();
    }

    /**
     * Sets context, prepares the empty coin list, applies the optional coin_address, coin_id and
     * coin_name extras, then starts the coin-list request; each extra counts only when non-null
     * and not the empty string, so a blank extra leaves the defaults in place.
     */
    private void readIntentExtras() {
        context = TransferAccountActivity.this;
        setupCoinList();
        Intent intent=getIntent();
        // A preset address switches the form to the address tab and fills the input; the text
        // watcher is only attached later in setListeners, so the scan icon has to be hidden here
        // by hand.
        if (intent.getStringExtra("coin_address")!=null&&!intent.getStringExtra("coin_address").equals("")){
            coinAddress=intent.getStringExtra("coin_address");
            userAddressRow.setVisibility(View.VISIBLE);
            selectFriendRow.setVisibility(View.GONE);
            userAddressText.setTextColor(Color.parseColor("#FFFFFF"));
            selectFriendText.setTextColor(Color.parseColor("#7FB1EA"));
            qrCodeIcon.setVisibility(View.GONE);
            addressInput.setText(intent.getStringExtra("coin_address"));
            addressMode=true;
            // Any non-empty coin_address, coin_id or coin_name extra forces address mode and sets
            // presetCoinGiven. Together with a coin id or name, this stops loadCoinTypes from
            // overwriting the selection with the first coin.
            presetCoinGiven=true;
        }
        // coin_id and coin_name only set state and labels; unlike coin_address they leave the tab
        // rows as the layout has them.
        if (intent.getStringExtra("coin_id")!=null&&!intent.getStringExtra("coin_id").equals("")){
            coinId=intent.getStringExtra("coin_id");
            addressMode=true;
            presetCoinGiven=true;
        }
        if (intent.getStringExtra("coin_name")!=null&&!intent.getStringExtra("coin_name").equals("")){
            coinName=intent.getStringExtra("coin_name");
            coinTypeText.setText(intent.getStringExtra("coin_name"));
            coinNameText.setText(intent.getStringExtra("coin_name"));
            addressMode=true;
            presetCoinGiven=true;
        }
        // Runs after the extras are read, so the response handler sees coinId, coinName and
        // presetCoinGiven already set.
        loadCoinTypes();
    }

    /**
     * A single click handler, onClick, serves every tappable view and dispatches on the view id.
     */
    private void setListeners() {
        backIcon.setOnClickListener(this);
        coinTypeRow.setOnClickListener(this);
        qrCodeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectFriendRow.setOnClickListener(this);
        userAddressText.setOnClickListener(this);
        selectFriendText.setOnClickListener(this);
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the scan icon once the address holds any non-space character and shows it
                // again when cleared; an input of only spaces counts as empty.
                if (!addressInput.getText().toString().trim().equals("")){
                    qrCodeIcon.setVisibility(View.GONE);
                }else{
                    qrCodeIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the adapter around coinList with index 0 marked selected before any data exists, so
     * the first loaded coin is highlighted by default.
     */
    private void setupCoinList() {
        coinList = new ArrayList<>();
        coinTypeAdapter = new CoinTypeAdapter(context, coinList);
        coinTypeAdapter.setSelectedIndex(0);
        coinTypeListView.setAdapter(coinTypeAdapter);
        coinTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row copies that coin into both labels and into coinId and coinName,
                // moves the highlight, and collapses the dropdown with the arrow pointing down
                // again.
                coinTypeText.setText(coinList.get(position).getCoinName());
                coinNameText.setText(coinList.get(position).getCoinName());
                coinId = coinList.get(position).getId();
                coinName = coinList.get(position).getCoinName();
                coinTypeAdapter.setSelectedIndex(position);
                coinTypeAdapter.notifyDataSetChanged();
                coinTypeContainer.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.white_arrow_down);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Only a blank amount is rejected here; the text is sent as typed and no numeric
                // check is made on this side.
                String amount = accountInput.getText().toString();
                if (amount.trim().equals("")){
                    Toast.makeText(context, "请输入转账金额", Toast.LENGTH_SHORT).show();
                }else {
                    // Address mode sends an empty friend id with the typed address, and friend
                    // mode sends selectedFriendId with an empty address, so only the active tab's
                    // value reaches the request.
                    if (addressMode){
                        String address = addressInput.getText().toString();
                        if (address == null || address.trim().equals("")) {
                            Toast.makeText(context, "请输入转账地址", Toast.LENGTH_SHORT).show();
                        } else {
                            // The trade password is collected in a dialog and the transfer starts
                            // from its callback; the dialog is dismissed right after
                            // submitTransfer has started the request.
                            PasswordDialog dialog=new PasswordDialog(context);
                            dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                                @Override
                                public void onPasswordEntered(String password) {
                                    submitTransfer("",address,amount,password);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }else{
                        if (selectedFriendId==null||selectedFriendId.trim().equals("")){
                            Toast.makeText(context, "请选择转账用户", Toast.LENGTH_SHORT).show();
                        }else{
                            PasswordDialog dialog=new PasswordDialog(context);
                            dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                                @Override
                                public void onPasswordEntered(String password) {
                                    submitTransfer(selectedFriendId,"",amount,password);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
                break;
            // Opens the scanner with the SCAN_CALLBACK action; its result returns under
            // REQUEST_SCAN in onActivityResult, and a failure to start it is only logged.
            case R.id.iv_qr_code:
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, QRScanActivity.class);
                    intent.setAction("SCAN_CALLBACK");
                    startActivityForResult(intent, REQUEST_SCAN);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                break;
            // Toggles the coin dropdown and keeps the arrow icon in step with its visibility.
            case R.id.rl_coin_type:
                if (coinTypeContainer.getVisibility() == View.VISIBLE) {
                    coinTypeContainer.setVisibility(View.GONE);
                    arrowIcon.setImageResource(R.drawable.white_arrow_down);
                } else {
                    coinTypeContainer.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.white_arrow_up);
                }
                break;
            // Switching tabs changes only visibility, label colors and addressMode, so a typed
            // address or picked friend stays in place for when the user switches back.
            case R.id.tv_select_friend:
                selectFriendRow.setVisibility(View.VISIBLE);
                userAddressRow.setVisibility(View.GONE);
                selectFriendText.setTextColor(Color.parseColor("#FFFFFF"));
                userAddressText.setTextColor(Color.parseColor("#7FB1EA"));
                addressMode = false;
                break;
            case R.id.tv_user_address:
                userAddressRow.setVisibility(View.VISIBLE);
                selectFriendRow.setVisibility(View.GONE);
                userAddressText.setTextColor(Color.parseColor("#FFFFFF"));
                selectFriendText.setTextColor(Color.parseColor("#7FB1EA"));
                addressMode = true;
                break;
            // Opens the user picker; its result arrives under REQUEST_SELECT_USER.
            case R.id.rl_select_friend:
                Intent intent = new Intent(context, SelectUserActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_USER);
                break;
        }
    }





/**
 * Implemented by callers that register through setTransferListener to be told of a successful
 * transfer; no transfer data is passed to it.
 */
public interface TransferListener {
    void onTransferSuccess();
}


    /**
     * Makes the status bar translucent so the layout draws beneath it, and sizes topView to the
     * status bar height so the rest of the content starts below it. API level 19 is KITKAT, so the
     * inner check repeats the outer one; on older versions topView is hidden.
     */
    private void adjustStatusBar() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= 19) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                int height = QMUIDisplayHelper.getStatusBarHeight(this);
                topView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = height;
                topView.setLayoutParams(layoutParams);
            }
        } else {
            topView.setVisibility(View.GONE);
        }
    }
    /**
     * Handles a scanned group code: reads group_id and the friend_ids JSON array from the decoded
     * text, then calls the group endpoint for that group as the current user. On success it sends
     * a group-add message for the collected ids and opens the group chat; on error it toasts the
     * message. Both paths drop the presenter reference.
     */
    private void joinGroupChat(String rs) {
        //收集群成员 id，生成群聊会话对象
        groupMemberIds = new ArrayList<String>();
        // The member list holds only the current user's id.
        groupMemberIds.add(YjbApplication.getInstance().getSpUtil().getUserId());
        groupId = JsonHelper.getString2(rs, "group_id");
        friendIds = new ArrayList<String>();
        try {
            // If friend_ids is not a JSON array, the exception is printed and friendIds keeps
            // whatever was added before the failure, possibly nothing.
            JSONArray jsonArray = new JSONArray(JsonHelper.getString2(rs, "friend_ids"));
            for (int i = 0; i < jsonArray.length(); i++) {
                friendIds.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        groupCreateRequest = new SearchGroupPresenter(new GroupCreateCallback2() {
            @Override
            public void onGroupCreateSuccess(String crs) {
                //创建会话成功，跳转到聊天界面
                try {
                    GroupMsgUtils.sendPullGroupAdd(groupMemberIds,
                            friendIds, groupId);
                    // GroupChatActivity is started with no extras.
                    Intent intent = new Intent(context, GroupChatActivity.class);
                    startActivity(intent);

                    if (groupCreateRequest != null) {
                        groupCreateRequest = null;
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (groupCreateRequest != null) {
                        groupCreateRequest = null;
                    }
                }
            }
            @Override
            public void onError(String msg) {
                try {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                    if (groupCreateRequest != null) {
                        groupCreateRequest = null;
                    }
                } catch (Exception e) {
                    if (groupCreateRequest != null) {
                        groupCreateRequest = null;
                    }
                    Logger.log(TAG, e.toString());
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserId(), groupId, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/group.php");
        groupCreateRequest.search();
    }
    /**
     * Handles a scanned personal code: fetches the profile for user_id, passing the scanned
     * message along, behind a cancelable loading dialog. With no network the method does nothing,
     * not even a toast.
     */
    private void lookupUser(final String rs) {
        String user_id = JsonHelper.getString2(rs, "user_id");
        String sting = JsonHelper.getString2(rs, "message");
        //判断网络是否可用
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {

            loadingDialog = new com.syvevel.im.utils.LoadingDialog2(context);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();

            userInfoRequest = new UserInfoPresenter(new UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo user_info) {
                    try {
                        Logger.log(TAG, "showUserInfoSuccess message=" + user_info);
                        selectedUserInfo=user_info;
                        // Scanning one's own code only shows a toast; any other user goes on to
                        // the friendship check.
                        if (YjbApplication.getInstance().getSpUtil().getUserId().equals(user_info.getUserId())) {
                            //查看自己的账号信息，提示
                            ToastUtils2.showToast(context, getResources().getString(R.string.not_add_friend));
                        } else {
                            openFriendOrProfile(user_info);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        // The finally block dismisses the dialog and clears both references
                        // whether the handler finished or threw.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (userInfoRequest != null) {
                            userInfoRequest = null;
                        }
                    }
                }

                @Override
                public void onUserInfoFailed(String msg) {
                    try {

                        // The literal sendError marks a network failure and gets the app's network
                        // message; any other value is read as a JSON body whose message field is
                        // shown.
                        if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) {
                            ToastUtils2.showToast(context, getResources().getString(R.string.network_difference));
                        } else {
                            String errorInfo = JsonHelper.getString2(msg, "message");
                            ToastUtils2.showToast(context, errorInfo);
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (userInfoRequest != null) {
                            userInfoRequest = null;
                        }
                    }
                }
            }, sting, user_id, "1", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/user.php");
            userInfoRequest.loadUserInfo();
        }
    }
    /**
     * Asks the friend endpoint whether the current user and minfo's user are friends and opens a
     * page by the answer. The request uses minfo's id, while the extras read selectedUserInfo,
     * which lookupUser sets to the same object just before calling this.
     */
    private void openFriendOrProfile(final UserInfo minfo) {
        friendCheckRequest = new FriendShipPresenter(new FriendCheckCallback() {
            @Override
            public void onFriendCheckFailed(String msg) {
                // A failed check falls back to the public profile page.
                try {
                    Intent intent = new Intent(context, ShowUserInfoActivity.class);
                    intent.putExtra("info", selectedUserInfo);
                    Logger.log(TAG, "minfo=" + selectedUserInfo.toString());
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (friendCheckRequest != null) {
                        friendCheckRequest = null;
                    }
                }
            }

            @Override
            public void onFriendCheckSuccess(String msg) {
                try {
                    String data = JsonHelper.getString2(msg, "data");
                    String type = JsonHelper.getString2(data, "type");// 0就是不是好友，1就是好友

                    // Only a type of exactly 1 counts as already friends; an empty or any other
                    // value opens the profile page.
                    if (!TextUtils.isEmpty(type)&&type.equals("1")) {//已经是好友
                        ToastUtils2.showToast(context, getResources().getString(R.string.already_friend));
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        intent.putExtra("friend_id", selectedUserInfo.getUserId());
                        intent.putExtra("user_name",selectedUserInfo.getUserName());
                        intent.putExtra("head_img",selectedUserInfo.getHeadImg());
                        // The shown name falls back from remark name to nickname to user name,
                        // then to an empty string; for example with no remark name and nickname N,
                        // N is shown.
                        intent.putExtra("user_name_show",!TextUtils.isEmpty(selectedUserInfo.getRemarkName())?selectedUserInfo.getRemarkName():(!TextUtils.isEmpty(selectedUserInfo.getNickName())?selectedUserInfo.getNickName():(!TextUtils.isEmpty(selectedUserInfo.getUserName())?selectedUserInfo.getUserName():"")));
                        intent.putExtra("friend_nick",selectedUserInfo.getNickName());
                        startActivity(intent);
                    } else {//不是好友
                        Intent intent = new Intent(context, ShowUserInfoActivity.class);
                        intent.putExtra("info", selectedUserInfo);
                        Logger.log(TAG, "minfo==" + String.valueOf(selectedUserInfo));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (friendCheckRequest != null) {
                        friendCheckRequest = null;
                    }
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserId(), minfo.getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/friend.php");
        friendCheckRequest.fetch();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_USER:
                // The picker reports two shapes: RESULT_OK carries a GroupMember under
                // friend_info, and result code 1 carries a UserInfo under user_info. Either one
                // sets selectedFriendId and swaps the hint for the avatar and name; any other
                // result code, such as a cancel, changes nothing.
                if (resultCode == RESULT_OK) {
                    GroupMember friendInfo = data.getParcelableExtra("friend_info");
                    if (friendInfo != null) {
                        selectedFriendId=friendInfo.getFriendId();
                        hintText.setVisibility(View.GONE);
                        headImage.setVisibility(View.VISIBLE);
                        userNameText.setVisibility(View.VISIBLE);
                        // The name falls back from remark name to nickname to user name, then to a
                        // single space so the view is never set to empty text.
                        userNameText.setText(!TextUtils.isEmpty(friendInfo.getRemarkName()) ? friendInfo.getRemarkName() : (!TextUtils.isEmpty(friendInfo.getNickName()) ? friendInfo.getNickName() : (!TextUtils.isEmpty(friendInfo.getUserName()) ? friendInfo.getUserName() : " ")));
                        // The avatar is loaded at 120 by 120 with rounded corners of radius 5, and
                        // the app's default head image shows if the load fails.
                        Glide.with(YjbApplication.getInstance()).load(friendInfo.getHeadImg()).error(R.drawable.head_inage_icon).override(120,120).transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 5)}).into(headImage);
                    }
                } else if (resultCode == 1) {
                    UserInfo userInfo = (UserInfo) data.getSerializableExtra("user_info");
                    if (userInfo != null) {
                        selectedFriendId=userInfo.getUserId();
                        hintText.setVisibility(View.GONE);
                        headImage.setVisibility(View.VISIBLE);
                        userNameText.setVisibility(View.VISIBLE);
                        // This chain skips the remark name and starts at the nickname.
                        userNameText.setText(!TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() : (!TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() : " "));
                        Glide.with(YjbApplication.getInstance()).load(userInfo.getHeadImg()).error(R.drawable.head_inage_icon).override(120,120).transform(new BitmapTransformation[]{new RoundedCornersTransformation(context, 5)}).into(headImage);
                    }
                }
                break;
            case REQUEST_SCAN:
                // The scanner reports a decoded code with result code 1; any other result is
                // ignored.
                if (resultCode == 1) {
                    String rs = data.getStringExtra("result");
                    Logger.log(TAG, "扫描结果回调11" + rs);
                    String returnstr = null;
                    try {
                        // The raw text is URL-decoded as UTF-8 before the JSON lookups; if
                        // decoding throws, returnstr stays null and the failure is only logged.
                        returnstr = URLDecoder.decode(rs,"utf-8");
                        Logger.log(TAG, "扫描结果回调rs=" + returnstr);
                    } catch (Exception e) {
                        Logger.log(TAG, "setScanResultListener Exception=" + e.toString());
                    }
                    String type = JsonHelper.getString2(returnstr, "type");
                    // No type field means the code is treated as a link, and the raw undecoded
                    // text is what the web page receives.
                    if (TextUtils.isEmpty(type)) {//就是一个链接
                        //进入web页面去打开
                        Intent intent = new Intent(context, ShareWebviewAc4Scan.class);
                        intent.putExtra("url", rs);
                        startActivity(intent);
                    } else {
                        // The type checks are separate ifs, but each compares the same single
                        // value, so at most one branch runs. Type 5 fills this form with the
                        // scanned coin and address without changing the tab, so on the friend tab
                        // the address is filled but hidden until the user switches back.
                        if ("5".equals(type)) {//转账
                            coinAddress = JsonHelper.getString2(returnstr, "coin_address");
                            coinName = JsonHelper.getString2(returnstr, "coin_name");

                            coinId = JsonHelper.getString2(returnstr, "coin_id");
                            coinNameText.setText(coinName);
                            coinTypeText.setText(coinName);
                            addressInput.setText(coinAddress);
                            qrCodeIcon.setVisibility(View.GONE);

                            // Highlights the row whose id matches the scanned coin id; if none
                            // matches, the earlier highlight stays while the labels already show
                            // the scanned name.
                            for (int i = 0; i < coinList.size(); i++) {
                                if (coinList.get(i).getId().equals(coinId)) {
                                    coinTypeAdapter.setSelectedIndex(i);
                                    coinTypeAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                        // Type 4 opens the receive-money page with the scanned user name and
                        // recv_id.
                        if ("4".equals(type)) {//转账
                            String user_name = JsonHelper.getString2(returnstr, "user_name");
                            String recv_id = JsonHelper.getString2(returnstr, "recv_id");
                            String money = null;
                            // money is forwarded only when present and non-empty, so
                            // ReceiveMoneyAc gets no money extra at all when the code has none.
                            if (!TextUtils.isEmpty(JsonHelper.getString2(returnstr, "money"))) {
                                money = JsonHelper.getString2(returnstr, "money");
                            }
                            Intent taitanii = new Intent(context, ReceiveMoneyAc.class);
                            taitanii.putExtra("user_name", user_name);
                            taitanii.putExtra("recv_id", recv_id);
                            if (money != null) {
                                taitanii.putExtra("money", money);
                            }
                            startActivity(taitanii);
                        }
                        // Type 3 carries a coin receiving address, which is handed to the copy
                        // page rather than filled into this form.
                        if ("3".equals(type)) {
                            //扫描的数字币的收款账号
                            String addr = JsonHelper.getString2(returnstr, "address");
                            Intent mIntent = new Intent(context, CoinAddrCopyAc.class);
                            mIntent.putExtra("addr", addr);
                            startActivity(mIntent);
                        }
                        // Types 2 and 1 hand the decoded text to the group and user handlers
                        // above.
                        if ("2".equals(type)) {//群聊
                            joinGroupChat(returnstr);

                        }
                        if ("1".equals(type)) {//个人
                            lookupUser(returnstr);

                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    /**
     * Fetches the coin list for the current user's identifier behind a progress dialog, maps each
     * element of the response's data array into a CoinType field by field, and appends them to
     * coinList. It then either keeps a preset coin or defaults to the first one.
     */
    private void loadCoinTypes() {
        progressDialog = LoadingDialog2.showProgress(context, "加载中...", true, null);
        walletListRequest = new GetCoinListPresenter(new GetCoinListCallback() {
            @Override
            public void onSuccess(String rs) {
                try {
                    JSONArray datajo=JsonHelper.getJsonArray(rs,"data");
                    List<CoinType> coinTypes=new ArrayList<>();
                    for (int i=0;i<datajo.length();i++){
                        CoinType coinType=new CoinType();
                        // Each element is turned back into a string so JsonHelper can read its
                        // keys one at a time.
                        String data=datajo.getJSONObject(i).toString();
                        coinType.setId(JsonHelper.getString2(data,"id"));
                        coinType.setCoinName(JsonHelper.getString2(data,"coinname"));
                        coinType.setType(JsonHelper.getString2(data,"type"));
                        coinType.setTitle(JsonHelper.getString2(data,"title"));
                        coinType.setImg(JsonHelper.getString2(data,"img"));
                        coinType.setSort(JsonHelper.getString2(data,"sort"));
                        coinType.setTotal(JsonHelper.getString2(data,"total"));
                        coinType.setBuyFee(JsonHelper.getString2(data,"buy_fee"));
                        coinType.setSellFee(JsonHelper.getString2(data,"sell_fee"));
                        coinType.setInFee(JsonHelper.getString2(data,"in_fee"));
                        coinType.setOutFee(JsonHelper.getString2(data,"out_fee"));
                        coinType.setPrice(JsonHelper.getString2(data,"price"));
                        coinType.setTopPrice(JsonHelper.getString2(data,"top_price"));
                        coinType.setBottomPrice(JsonHelper.getString2(data,"bottom_price"));
                        coinType.setRatio(JsonHelper.getString2(data,"ratio"));
                        coinType.setStatus(JsonHelper.getString2(data,"status"));
                        coinType.setCreateTime(JsonHelper.getString2(data,"create_time"));
                        coinType.setCreateUid(JsonHelper.getString2(data,"create_uid"));
                        coinType.setUpdateTime(JsonHelper.getString2(data,"update_time"));
                        coinType.setServerIp(JsonHelper.getString2(data,"server_ip"));
                        coinType.setServerPost(JsonHelper.getString2(data,"server_post"));
                        coinType.setServerUser(JsonHelper.getString2(data,"server_user"));
                        coinType.setServerPass(JsonHelper.getString2(data,"server_pass"));
                        coinType.setWebsite(JsonHelper.getString2(data,"website"));
                        coinType.setBagUrl(JsonHelper.getString2(data,"bag_url"));
                        coinType.setRemark(JsonHelper.getString2(data,"remark"));
                        coinType.setCoinAddress(JsonHelper.getString2(data,"coin_address"));
                        coinTypes.add(coinType);
                    }
                    // Appends rather than replaces, which works because this method runs once,
                    // from readIntentExtras, on the empty list that setupCoinList made.
                    if (coinList != null) {
                        coinList.addAll(coinTypes);
                        coinTypeAdapter.setCoinTypes(coinList);
                        coinTypeAdapter.notifyDataSetChanged();
                        // The preset is kept only if an extra set presetCoinGiven and at least one
                        // of coinId and coinName is non-empty. For example coin_id 7 alone
                        // highlights the row with id 7, while coin_address alone leaves both
                        // empty, so the first coin is taken. A preset id matching no row keeps the
                        // row 0 highlight while the labels keep what readIntentExtras put there.
                        if (presetCoinGiven && !(coinId.equals("") && coinName.equals(""))){
                            for (int i=0;i<coinList.size();i++){
                                if (coinList.get(i).getId().equals(coinId)){
                                    coinTypeAdapter.setSelectedIndex(i);
                                    coinTypeAdapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            // An empty data array makes get(0) throw; the catch logs it and the
                            // finally block still releases the request and closes the dialog.
                            coinTypeText.setText(coinList.get(0).getCoinName());
                            coinNameText.setText(coinList.get(0).getCoinName());
                            coinId = coinList.get(0).getId();
                            coinName = coinList.get(0).getCoinName();
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Both outcomes release the presenter and dismiss the dialog, so neither the
                    // request nor the spinner outlives its callback.
                    if (walletListRequest != null) {
                        walletListRequest.release();
                        walletListRequest = null;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String rs) {
                try {
                    // The error body is read as JSON and its message field is toasted.
                    Toast.makeText(context, JsonHelper.getString2(rs, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (walletListRequest != null) {
                        walletListRequest.release();
                        walletListRequest = null;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserIdentifier());
        walletListRequest.execute();
    }
    /**
     * Posts a transfer from the current user either to friend_id or to to_address, naming the coin
     * by coinName and sending the amount and trade password, under a progress dialog. The server's
     * message is toasted on both outcomes; only success calls the registered listener.
     */
    private void submitTransfer(String friend_id,String to_address,String amount,String tradePassword) {
        progressDialog = LoadingDialog2.showProgress(context, "提交中...", true, null);
        postTransferRequest = new TransferRequest(new TransferCallback() {
            @Override
            public void onSuccess(String rs) {
                try {
                    Toast.makeText(context, JsonHelper.getString2(rs, "message"), Toast.LENGTH_SHORT).show();
                    if (transferListener != null) {
                        transferListener.onTransferSuccess();
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Each outcome cancels and drops the request object and closes the dialog in
                    // finally, even if the toast or the listener throws.
                    if (postTransferRequest != null) {
                        postTransferRequest.cancel();
                        postTransferRequest = null;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String rs) {
                try {
                    Toast.makeText(context, JsonHelper.getString2(rs, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (postTransferRequest != null) {
                        postTransferRequest.cancel();
                        postTransferRequest = null;
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserId(), friend_id, "", to_address, coinName, amount, tradePassword, "api/wallet.php");
        postTransferRequest.start();
    }
    /**
     * Starts a TxidTask for the given id and only logs its response or error; nothing on screen
     * changes.
     */
    private void requestTxid(String id) {
        TxidTask task = new TxidTask(id);
        task.setSuccessListener(new TxidTask.TxidSuccessListener() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("wxq", "getTxid onSuccess>>>>>" + response);
            }
        });
        task.setErrorListener(new TxidTask.TxidErrorListener() {
            @Override
            public void onError(String error) {
                LogUtils.log("wxq", "getTxid onError>>>>>" + error);
            }
        });
        task.start();
    }
    /**
     * Starts GetScriptPubKey for userKey with an empty second argument and only logs the outcome.
     */
    private void requestScriptPubKey(String userKey) {
        GetScriptPubKey task = new GetScriptPubKey(userKey,"");
        task.setSuccessListener(new GetScriptPubKey.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log("wxq", "getScriptPubKeySuccess>>>>>" + response);
            }
        });
        task.setErrorListener(new GetScriptPubKey.ErrorListener() {
            @Override
            public void onError(String error) {
                LogUtils.log("wxq", "getScriptPubKeyError>>>>>" + error);
            }
        });
        task.start();
    }
    /**
     * Starts GetPubkey with no arguments and only logs its response or error.
     */
    private void requestPubKey() {
        GetPubkey task = new GetPubkey();
        task.setSuccessListener(new GetPubkey.SuccessListener() {
            @Override
            public void onSuccess(String s) {
                LogUtils.log("wxq", "getPubkey onSuccess>>>>>" + s);
            }
        });
        task.setErrorListener(new GetPubkey.ErrorListener() {
            @Override
            public void onError(String s) {
                LogUtils.log("wxq", "getPubkey onError>>>>>" + s);
            }
        });
        task.start();
    }
    /**
     * Delegates straight to requestPubKey.
     */
    private void refreshPubKey() {
        requestPubKey();
    }


}
