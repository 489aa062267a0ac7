/*
 * Lets the user send coin from a locally stored wallet to a typed or scanned address, and routes
 * other scanned QR payloads to user, group, payment and web screens. A CursorLoader reads the
 * wallet rows, applyCoinCursor picks the active coin, and requestTransactionInfo then
 * fetchScriptPubKey fill in the one unspent output that a transfer spends. Confirm asks for a
 * password, then requestSignedTransaction builds inputs, outputs and an RSA-encrypted key from a
 * fetched public key, and sendTransaction submits them and stores a TransactionInfo record. The
 * submit progress dialog is a shared field that the callbacks of this chain dismiss and clear.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.coin.GetPubkey;
import com.syvevel.coin.GetScriptPubKey;
import com.syvevel.coin.TransferCoinQueryTask;
import com.syvevel.coin.TxidTask;
import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.Presenter.GetCoinListPresenter;
import com.syvevel.im.Presenter.TransferRequest;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GroupMember;
import com.syvevel.im.bean.TransactionInfo;
import com.syvevel.im.bean.Wallet;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.dao.im.MessageDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.ciclefragment.CircleBean.StringUtil;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.mining.extractmonero.CoinAddrCopyAc;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.module.wallet.securedtransaction.PasswordDialog;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.RsaUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.QRScanActivity;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.log.Logger;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own loader callback for the wallet cursor and as the single click listener for
 * every view registered in setListeners.
 */
public class TransferAccountActivity2 extends Activity implements LoaderManager.LoaderCallbacks, View.OnClickListener{
    /**
     * Log tag passed to every Logger.print call in this activity.
     */
    private String TAG = "TransferAccountActivity2";
    private View topView;
    private ImageView backButton;
    private RelativeLayout coinTypeLayout;
    private TextView coinTypeText;
    private TextView userAddressTab;
    private TextView selectFriendTab;
    private RelativeLayout userAddressLayout;
    private EditText userAddressEdit;
    private ImageView qrCodeButton;
    private RelativeLayout selectFriendLayout;
    private ImageView headImage;
    private TextView userName;
    private TextView hintText;
    private EditText amountEdit;
    private Button confirmButton;
    private Context context;
    private ListView coinTypeList;
    private CoinKindAdapter coinTypeAdapter;
    private List<Wallet> coinList;
    private LinearLayout coinTypeContainer;
    private ImageView arrowImage;
    /**
     * Transfer-record store; built lazily in sendTransaction from the session token the first time
     * a send reply arrives.
     */
    private MessageDao coinDao;
    /**
     * Filled only by onActivityResult from the friend picker; the friend branch of confirm refuses
     * to go on while it is blank.
     */
    private String selectedFriendId = "";
    /**
     * Coin name preset by intent or scan; applyCoinCursor selects the wallet row whose name
     * matches it, otherwise the first row.
     */
    private String coinName = "";
    /**
     * Overwritten from the address field right before the outputs are built, so at send time it
     * holds what the user last typed.
     */
    private String recipientAddress = "";  // 收币方地址
    
    private String groupId;
    private ArrayList<String> memberIds;
    private ArrayList<String> friendIds;
    /**
     * Presenter references are held only until their callback runs, then set to null.
     */
    private SearchGroupPresenter groupRequest;
    private com.syvevel.im.utils.LoadingDialog2 loadingDialog;
    private UserInfoPresenter userInfoRequest;
    private FriendShipPresenter friendCheckRequest;
    private UserInfo targetUser;

    private static final int REQUEST_SELECT_FRIEND = 1;
    private static final int REQUEST_SCAN = 2;
    /**
     * Picks the confirm branch: true for the address form, false for the friend form; the two tabs
     * toggle it.
     */
    private boolean useAddressInput = true;
    private boolean hasPresetCoin = false;
    private com.syvevel.customView.LoadingDialog2 pendingDialog;
    private com.syvevel.customView.LoadingDialog2 submitDialog;
    /**
     * The single unspent output a transfer spends, filled by requestTransactionInfo; choosing a
     * coin from the list clears txId so confirm waits for the new values.
     */
    private String txId;
    private int voutIndex;
    private double utxoAmount;
    /**
     * Fixed fee subtracted from the spent output when computing change, and recorded as the
     * service charge of a stored send.
     */
    private double fee = 0.0005;
    /**
     * Filled asynchronously by fetchScriptPubKey; confirm refuses while it or txId is empty.
     */
    private String scriptPubKey;
    private String coinAddress;
    /**
     * Private key of the selected wallet row; it leaves this class only after RSA encryption with
     * the fetched public key.
     */
    private String privateKey;
    /**
     * Parsed from the amount field in requestSignedTransaction and reused when the send record is
     * stored.
     */
    private double transferAmount;

    private GetCoinListPresenter messagePresenter;
    private TransferRequest groupPresenter;

    /**
     * Static, so it outlives any one instance of this activity; a caller sets it before launching
     * the screen and it fires after a successful send is stored.
     */
    private static OnTransferSuccessListener callback;
    
    public static void setCallback(OnTransferSuccessListener cb) {
        callback = cb;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved app language before inflating, so the layout's strings come out in
        // that language.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_transfer_account);
        
        // Order matters: initData uses the views found here, and the text watcher is attached only
        // after preset intent values have filled the address field.
        initViews();
        initData();
        setListeners();
    }
    
    private void initViews() {
        topView = findViewById(R.id.topView);
        backButton = (ImageView) findViewById(R.id.iv_back);
        coinTypeLayout = (RelativeLayout) findViewById(R.id.rl_coin_type);
        coinTypeText = (TextView) findViewById(R.id.tv_coin_type);
        userAddressTab = (TextView) findViewById(R.id.tv_user_address);
        selectFriendTab = (TextView) findViewById(R.id.tv_select_friend);
        userAddressLayout = (RelativeLayout) findViewById(R.id.rl_user_address);
        userAddressEdit = (EditText) findViewById(R.id.et_user_address);
        qrCodeButton = (ImageView) findViewById(R.id.iv_qr_code);
        selectFriendLayout = (RelativeLayout) findViewById(R.id.rl_select_friend);
        headImage = (ImageView) findViewById(R.id.iv_head_img);
        userName = (TextView) findViewById(R.id.tv_user_name);
        hintText = (TextView) findViewById(R.id.tv_hint);
        amountEdit = (EditText) findViewById(R.id.et_account);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        coinTypeList = (ListView) findViewById(R.id.coin_type_list);
        coinTypeContainer = (LinearLayout) findViewById(R.id.ll_coin_type);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);
        coinNameText = (TextView) findViewById(R.id.tv_coin_name);
        
        // 调整状态栏
        adjustStatusBar();
    }
    
    private void initData() {
        context = this;
        // The adapter is built on this empty list before the loader starts, because
        // applyCoinCursor later pushes rows into that same adapter.
        coinList = new ArrayList<>();
        
        // 初始化币种列表
        initCoinList();
        
        // 加载币种数据
        getLoaderManager().initLoader(1, null, this);
        
        // 处理传递过来的参数
        Intent intent = getIntent();
        // A preset address forces the address tab and hides the QR button; the text watcher is not
        // attached yet, so the button is hidden directly here.
        if (intent.getStringExtra("coin_address") != null && !intent.getStringExtra("coin_address").equals("")) {
            recipientAddress = intent.getStringExtra("coin_address");  // 保存收币方地址
            
            userAddressLayout.setVisibility(View.VISIBLE);
            selectFriendLayout.setVisibility(View.GONE);
            userAddressTab.setTextColor(Color.parseColor("#FFFFFF"));
            selectFriendTab.setTextColor(Color.parseColor("#7FB1EA"));
            qrCodeButton.setVisibility(View.GONE);
            userAddressEdit.setText(intent.getStringExtra("coin_address")); // 地址填充
            useAddressInput = true;
            hasPresetCoin = true;
        }
        // A preset coin name is shown at once; applyCoinCursor later uses it to pick the matching
        // wallet row and start loading its unspent output.
        if (intent.getStringExtra("coin_name") != null && !intent.getStringExtra("coin_name").equals("")) {
            coinName = intent.getStringExtra("coin_name");
            coinTypeText.setText(intent.getStringExtra("coin_name"));  // 币种名称显示
            coinNameText.setText(intent.getStringExtra("coin_name")); // 转账金额输入框上面币种名称显示
            useAddressInput = true;
            hasPresetCoin = true;
        }
    }
    
    private void setListeners() {
        backButton.setOnClickListener(this);
        coinTypeLayout.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectFriendLayout.setOnClickListener(this);
        userAddressTab.setOnClickListener(this);
        selectFriendTab.setOnClickListener(this);
        userAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The QR button is offered only while the address field is blank after trimming,
                // e.g. "  " shows it and "abc" hides it.
                if(!userAddressEdit.getText().toString().trim().equals("")){
                    qrCodeButton.setVisibility(View.GONE);
                }else {
                    qrCodeButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initCoinList() {
        coinTypeAdapter = new CoinKindAdapter(context, coinList);
        // Starts on index 0, matching the first-row default that applyCoinCursor falls back to.
        coinTypeAdapter.setSelectedIndex(0);
        coinTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a coin swaps in its address and key and clears txId and scriptPubKey,
                // so confirm is refused until requestTransactionInfo and fetchScriptPubKey refill
                // them for the new coin.
                coinTypeText.setText(coinList.get(position).getName());
                coinNameText.setText(coinList.get(position).getName());
                coinAddress = coinList.get(position).getAddress();
                privateKey = coinList.get(position).getPrivateKey();
                txId = null;
                scriptPubKey = null;
                requestTransactionInfo();
                coinTypeAdapter.setSelectedIndex(position);
                coinTypeAdapter.notifyDataSetChanged();
                coinTypeContainer.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.white_arrow_down);
            }
        });
        coinTypeList.setAdapter(coinTypeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
                
            // Tapping the coin row toggles the dropdown and flips the arrow icon to match its
            // state.
            case R.id.rl_coin_type:
                // 切换币种选择列表
                if (coinTypeContainer.getVisibility() == View.VISIBLE) {
                    coinTypeContainer.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.white_arrow_down);
                } else {
                    coinTypeContainer.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.white_arrow_up);
                }
                break;
                
            case R.id.tv_user_address:
                // 切换到用户地址输入
                userAddressLayout.setVisibility(View.VISIBLE);
                selectFriendLayout.setVisibility(View.GONE);
                // The active tab is drawn white and the other one in the second color; the same
                // pair is used in initData.
                userAddressTab.setTextColor(Color.parseColor("#FFFFFF"));
                selectFriendTab.setTextColor(Color.parseColor("#7FB1EA"));
                useAddressInput = true;
                break;
                
            case R.id.tv_select_friend:
                // 切换到选择好友
                selectFriendLayout.setVisibility(View.VISIBLE);
                userAddressLayout.setVisibility(View.GONE);
                selectFriendTab.setTextColor(Color.parseColor("#FFFFFF"));
                userAddressTab.setTextColor(Color.parseColor("#7FB1EA"));
                useAddressInput = false;
                break;
                
            case R.id.iv_qr_code:
                try {
                    // The scanner's answer comes back through onActivityResult under REQUEST_SCAN.
                    Intent intent = new Intent();
                    intent.setClass(context,QRScanActivity.class);
                    intent.setAction("SCAN_CALLBACK");
                    startActivityForResult(intent, REQUEST_SCAN);
                } catch (Exception e) {
                    Logger.print(TAG,e.toString());
                }
                break;
                
            // Checks run in order: amount first, then the input of the current mode; each failure
            // shows a toast and stops before any dialog opens.
            case R.id.btn_confirm:
                // 确认转账
                if(amountEdit.getText().toString().trim().equals("")){
                    Toast.makeText(context, "请输入转账金额", Toast.LENGTH_SHORT).show();
                }else {
                    // 如果使用地址输入方式
                    if (useAddressInput) {
                        String address = userAddressEdit.getText().toString();
                        if (address == null || address.trim().equals("")) {
                            Toast.makeText(context, "请输入转账地址", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both values arrive from the asynchronous chain started on coin
                        // selection; until both are present no transfer can be built.
                        if (TextUtils.isEmpty(txId) || TextUtils.isEmpty(scriptPubKey)) {
                            Toast.makeText(context, "交易信息未就绪，请稍后重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // 显示密码输入对话框
                        PasswordDialog passwordDialog = new PasswordDialog(context);
                        passwordDialog.setPasswordListener(new PasswordDialog.OnPasswordListener() {
                            @Override
                            public void onPasswordEntered(String password) {
                                // 显示提交中对话框
                                submitDialog = com.syvevel.customView.LoadingDialog2.showProgress(context, "提交中...",false,null);
                                
                                // submitDialog, shown just before, stays in a field so whichever
                                // callback of requestSignedTransaction or sendTransaction ends the
                                // attempt can dismiss it.
                                requestSignedTransaction();

                                passwordDialog.dismiss();
                            }
                        });
                        passwordDialog.show();
                        
                    } else {
                        // 使用好友方式
                        if (selectedFriendId == null || selectedFriendId.trim().equals("")) {
                            Toast.makeText(context, "请选择转账用户", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 显示密码输入对话框
                        PasswordDialog passwordDialog = new PasswordDialog(context);
                        passwordDialog.setPasswordListener(new PasswordDialog.OnPasswordListener() {
                            @Override
                            public void onPasswordEntered(String password) {
                                passwordDialog.dismiss();
                            }
                        });
                        passwordDialog.show();
                        
                    }
                }
                break;
                
            case R.id.rl_select_friend:
                // 选择好友
                Intent intent = new Intent(context, SelectUserActivity.class);
                // The picker answers under REQUEST_SELECT_FRIEND, either with RESULT_OK and a
                // GroupMember or with resultCode 1 and a UserInfo.
                startActivityForResult(intent, REQUEST_SELECT_FRIEND);
                break;
        }
    }
    
    /**
     * On KitKat and later the status bar turns translucent and topView is sized to the status bar
     * height, so the content below starts under the bar instead of behind it; older versions hide
     * topView.
     */
    private void adjustStatusBar() {
        // 调整状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(this);
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = statusBarHeight;
            topView.setLayoutParams(layoutParams);
        } else {
            topView.setVisibility(View.GONE);
        }
    }

    private void joinGroupChat(String content) {
        //群组添加发送消息
        memberIds = new ArrayList<>();
        // The member list starts with only the current user; friend_ids is a JSON array string
        // inside the scanned payload, and if parsing fails friendIds keeps whatever entries were
        // added before the failure.
        memberIds.add(YjbApplication.getInstance().getSpUtil().getUserId());
        groupId = JsonHelper.getString2(content, "group_id");
        String friendId = JsonHelper.getString2(content, "friend_ids");
        friendIds = new ArrayList<String>();
        JSONArray jsongr = null;
        try {
            jsongr = new JSONArray(friendId );
            for (int i = 0; i < jsongr.length(); i++) {
                friendIds.add(jsongr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Looks up the scanned group on api/group.php; on success it sends the pull-into-group
        // message for the current user and the listed friends, then opens the group chat. Both
        // callbacks drop the presenter reference.
        groupRequest = new SearchGroupPresenter(new GroupCreateCallback2() {
            @Override
            public void onGroupCreateSuccess(String message) {
                try {
                    GroupMsgUtils.sendPullGroupAdd(memberIds, friendIds, groupId);
                    startActivity(new Intent(context, GroupChatActivity.class));
                    if (groupRequest != null)
                        groupRequest = null;
                } catch (Exception e) {
                    Logger.print(TAG,e.toString());
                    if (groupRequest != null)
                        groupRequest = null;
                }
            }
            @Override
            public void onError(String message) {
                try {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    if (groupRequest != null)
                        groupRequest = null;
                } catch (Exception e) {
                    if (groupRequest != null)
                        groupRequest = null;
                    Logger.print(TAG,e.toString());
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserId(), groupId,
                YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/group.php");
        groupRequest.search();
    }

    private void handleUserScan(String content) {
        // Handles a scanned user code by fetching that user's profile with the scanned user_id and
        // message; without network nothing happens and no dialog appears.
        String user_id = JsonHelper.getString2(content, "user_id");
        String random_str = JsonHelper.getString2(content, "message");
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new com.syvevel.im.utils.LoadingDialog2(context);
            loadingDialog.setMessage(context.getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();

            userInfoRequest = new UserInfoPresenter(new UserInfoCallback() {
                @Override
                public void onUserInfoLoaded(UserInfo message) {
                    try {
                        Logger.print(TAG, "showUserInfoSuccess message=" + message);
                        targetUser = message;
                        // Scanning one's own code shows a toast instead of opening a profile or
                        // checking friendship.
                        if(YjbApplication.getInstance().getSpUtil().getUserId().equals(targetUser.getUserId())){
                            ToastUtils2.showToast(context, context.getResources().getString(R.string.not_add_friend));
                        }else{
                            checkFriendAndOpen(message);
                        }
                    } catch (Exception e) {
                        Logger.print(TAG,e.toString());
                    }finally {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if(userInfoRequest!=null){
                            userInfoRequest=null;
                        }
                    }
                }

                @Override
                public void onUserInfoFailed(String message) {
                    try {
                        // "sendError" means no reply came back, so a network toast replaces the
                        // server text; the return still runs the finally block that closes the
                        // loading dialog.
                        if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                            ToastUtils2.showToast(context, context.getResources().getString(R.string.network_difference));
                            return;
                        }
                        // Any other failure text is a JSON body whose message field is shown.
                        ToastUtils2.showToast(context, JsonHelper.getString2(message, "message"));
                    } catch (Exception e) {
                        Logger.print(TAG,e.toString());
                    }finally {
                        if(loadingDialog!=null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if(userInfoRequest!=null){
                            userInfoRequest=null;
                        }
                    }
                }
            }, random_str, user_id, "1",
                    YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/user.php");
            userInfoRequest.loadUserInfo();
        }
    }

    private void checkFriendAndOpen(UserInfo message) {
        // Asks api/friend.php whether the scanned user is already a friend; data.type "1" opens
        // the chat info screen, while any other type or a failed request opens the profile screen.
        friendCheckRequest = new FriendShipPresenter(new FriendCheckCallback() {
            @Override
            public void onFriendCheckSuccess(String message) {
                try {
                    String strData = JsonHelper.getString2(message, "data");
                    String isfriendtype = JsonHelper.getString2(strData, "type");
                    if (!TextUtils.isEmpty(isfriendtype) && isfriendtype.equals("1")) {
                        ToastUtils2.showToast(context, context.getResources().getString(R.string.already_friend));
                        Intent intent = new Intent(context, ChattingOtherInfo.class);
                        intent.putExtra("friend_id", targetUser.getUserId());
                        intent.putExtra("user_name", targetUser.getUserName());
                        intent.putExtra("head_img", targetUser.getHeadImg());
                        // The shown name falls back from remark to nickname to user name, then to
                        // empty; e.g. no remark and nickname "abc" gives "abc".
                        intent.putExtra("user_name_show", !TextUtils.isEmpty(targetUser.getRemarkName()) ? targetUser.getRemarkName()
                                : !TextUtils.isEmpty(targetUser.getNickName()) ? targetUser.getNickName() : !TextUtils.isEmpty(targetUser.getUserName()) ? targetUser.getUserName() : "");
                        intent.putExtra("friend_nick", targetUser.getNickName());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ShowUserInfoActivity.class);
                        intent.putExtra("info", targetUser);
                        Logger.print(TAG, "minfo==" + String.valueOf(targetUser));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.print(TAG,e.toString());
                } finally {
                    if (friendCheckRequest != null)
                        friendCheckRequest = null;
                }
            }

            @Override
            public void onFriendCheckFailed(String errorMessage) {
                try {
                    Intent intent = new Intent(context, ShowUserInfoActivity.class);
                    intent.putExtra("info", targetUser);
                    Logger.print(TAG, "minfo=" + targetUser.toString());
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.print(TAG,e.toString());
                } finally {
                    if (friendCheckRequest != null)
                        friendCheckRequest = null;
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserId(), message.getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/friend.php");
        friendCheckRequest.fetch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Friend picker and QR scanner replies are handled here; any other request code goes to
        // the superclass.
        switch (requestCode) {
            case REQUEST_SELECT_FRIEND:
                // RESULT_OK carries a GroupMember parcelable and resultCode 1 carries a
                // serializable UserInfo; both set selectedFriendId and replace the hint with
                // avatar and name.
                if (resultCode == RESULT_OK) {
                    // 处理选择好友的结果
                    GroupMember selectedFriend = data.getParcelableExtra("friend_info");
                    if (selectedFriend != null) {
                        // 保存选中的好友信息
                        selectedFriendId = selectedFriend.getFriendId();
                        
                        // 更新好友信息显示
                        hintText.setVisibility(View.GONE);
                        headImage.setVisibility(View.VISIBLE);
                        userName.setVisibility(View.VISIBLE);
                        
                        // 设置用户名
                        String displayName = !TextUtils.isEmpty(selectedFriend.getRemarkName()) ? selectedFriend.getRemarkName()
                                : !TextUtils.isEmpty(selectedFriend.getNickName()) ? selectedFriend.getNickName()
                                : !TextUtils.isEmpty(selectedFriend.getUserName()) ? selectedFriend.getUserName() : " ";
                        // The name falls back from remark to nickname to user name, then to a
                        // single space.
                        userName.setText(displayName);
                        
                        // 加载头像
                        Glide.with(YjbApplication.getInstance())
                            .load(selectedFriend.getHeadImg())
                            .error(R.drawable.head_inage_icon)
                            .override(120, 120)
                            .transform(new RoundedCornersTransformation(context, 5))
                            .into(headImage);
                    }
                } else if (resultCode == 1) {
                    // 处理选择好友
                    UserInfo userInfo = (UserInfo) data.getSerializableExtra("user_info");
                    // UserInfo here has no remark step, so the chain is nickname, user name, then
                    // a space; the avatar is loaded at 120 by 120 with rounded corners and an
                    // error fallback icon.
                    if (userInfo != null) {
                        // 保存选中的好友信息
                        selectedFriendId = userInfo.getUserId();
                        
                        // 更新好友信息显示
                        hintText.setVisibility(View.GONE);
                        headImage.setVisibility(View.VISIBLE);
                        userName.setVisibility(View.VISIBLE);
                        
                        // 设置用户名
                        String displayName = !TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName()
                                : !TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() : " ";
                        userName.setText(displayName);
                        
                        // 加载头像
                        Glide.with(YjbApplication.getInstance())
                            .load(userInfo.getHeadImg())
                            .error(R.drawable.head_inage_icon)
                            .override(120, 120)
                            .transform(new RoundedCornersTransformation(context, 5))
                            .into(headImage);
                    }
                }
                break;

            case REQUEST_SCAN:
                // The scanner answers with resultCode 1; the raw result is URL-decoded as UTF-8
                // and read as JSON carrying a type field.
                if (resultCode == 1) {
                    String result = data.getStringExtra("result");
                    Logger.print(TAG, "扫描结果回调11" + result);
                    String rs = null;
                    try {
                        rs = URLDecoder.decode(result, "utf-8");
                        Logger.print(TAG, "扫描结果回调rs=" + rs);
                    } catch (Exception e) {
                        Logger.print(TAG, "setScanResultListener Exception=" + e.toString());
                    }
                    // A non-empty type routes to one handler: 5 address, 4 receive money, 3
                    // address copy, 2 group, 1 user; an empty type opens the raw, undecoded result
                    // as a URL in the web view.
                    String scanType = JsonHelper.getString2(rs, "type");
                    if (!TextUtils.isEmpty(scanType)) {
                        if ("5".equals(scanType)) { //地址
                            recipientAddress = JsonHelper.getString2(rs, "coin_address");
                            coinName = JsonHelper.getString2(rs, "coin_name");
                            coinTypeText.setText(coinName);
                            // Selecting the matching wallet row through the list's own click
                            // listener reloads address, key and unspent output for that coin; with
                            // no match the previous coin's data stays in place while the label
                            // shows the scanned name.
                            for (int i = 0; i < coinList.size(); i++) {
                                if (TextUtils.equals(coinList.get(i).getName(), coinName)) {
                                    coinTypeList.getOnItemClickListener().onItemClick(coinTypeList, null, i, i);
                                    break;
                                }
                            }
                            // This setText fires the text watcher, which would also hide the QR
                            // button for a non-blank address.
                            userAddressEdit.setText(recipientAddress);
                            qrCodeButton.setVisibility(View.GONE);
                        }if ("4".equals(scanType)) {
                            String userName1 = JsonHelper.getString2(rs, "user_name");
                            String recvId = JsonHelper.getString2(rs, "recv_id");
                            // money is forwarded only when the payload holds a non-empty value.
                            String money = null;
                            if (!TextUtils.isEmpty(JsonHelper.getString2(rs, "money"))) {
                                money = JsonHelper.getString2(rs, "money");
                            }
                            //收款页
                            Intent i = new Intent(context, ReceiveMoneyAc.class);
                            i.putExtra("user_name", userName1);
                            i.putExtra("recv_id", recvId);
                            if (money != null)
                                i.putExtra("money", money);
                            startActivity(i);
                        }
                        if ("3".equals(scanType)) {
                            String coinAddr = JsonHelper.getString2(rs, "address");
                            //地址复制
                            Intent i = new Intent(context, CoinAddrCopyAc.class);
                            i.putExtra("addr", coinAddr);//二维码地址
                            startActivity(i);
                        }
                        if ("2".equals(scanType)) {
                            //群组
                            joinGroupChat(rs);
                        }
                        if ("1".equals(scanType)) {
                            //用户
                            handleUserScan(rs);
                        }
                    } else {
                        Intent intent = new Intent(context, ShareWebviewAc4Scan.class);
                        intent.putExtra("url", result);
                        startActivity(intent);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    /**
     * First step of the prepare chain: TxidTask looks up an unspent output for coinAddress, its
     * txid, vout and amount are stored, and fetchScriptPubKey runs with that txid. Errors only
     * toast and leave the fields unchanged.
     */
    private void requestTransactionInfo(){
        TxidTask txidTask = new TxidTask(coinAddress);
        txidTask.setSuccessListener(new TxidTask.TxidSuccessListener() {
            @Override
            public void onSuccess(String success) {
                txId = JsonHelper.getString2(success,"txid");
                voutIndex = Integer.parseInt(JsonHelper.getString2(success,"vout"));
                utxoAmount = Double.parseDouble(JsonHelper.getString2(success,"amount"));
                fetchScriptPubKey(txId,coinAddress);
            }
        });
        txidTask.setErrorListener(new TxidTask.TxidErrorListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(context,"获取交易信息失败，请重新选择币种",Toast.LENGTH_SHORT).show();
            }
        });
        txidTask.start();
    }
    /**
     * Second step: stores the returned script, after which confirm may proceed. On error only a
     * toast appears and scriptPubKey keeps its previous value.
     */
    private void fetchScriptPubKey(String txHash,String accountId){
        GetScriptPubKey getScriptPubKey = new GetScriptPubKey(txHash,accountId);
        getScriptPubKey.setSuccessListener(new GetScriptPubKey.SuccessListener() {
            @Override
            public void onSuccess(String success) {
                scriptPubKey = success;
            }
        });

        getScriptPubKey.setErrorListener(new GetScriptPubKey.ErrorListener() {
            @Override
            public void onError(String error) {
                Toast.makeText(context,"获取scriptPubKey失败，请重试",Toast.LENGTH_SHORT).show();
            }
        });

        getScriptPubKey.start();
    }

    /**
     * Fetches the server's RSA public key, then builds and submits the transfer parameters from
     * it; every exit closes the submit dialog or hands off to sendTransaction.
     */
    private void requestSignedTransaction() {
        GetPubkey getPubkey = new GetPubkey();
        getPubkey.setSuccessListener(new GetPubkey.SuccessListener() {
            public void onSuccess(String success) {
                try{
                    String r = JsonHelper.getString2(success,"GetPubkey");
                    // Real newlines become literal backslash-n pairs so the key can sit inside the
                    // quoted parameter string; pem keeps this escaped form with header and footer.
                    r= r.replace("\n","\\n");
                    // 转义后的完整公钥作为请求参数的最后一项
                    String pem = r;
                    // 处理 PEM 格式公钥
                    // 步骤 1: 移除 "-----BEGIN RSA PUBLIC KEY-----" 和 "-----END RSA PUBLIC KEY-----"
                    r = r.replace("-----BEGIN RSA PUBLIC KEY-----\\n", "");
                    // Header and footer are matched in their escaped form; the remaining body is
                    // turned back to real newlines only when it is parsed below.
                    r = r.replace("\\n-----END RSA PUBLIC KEY-----", "");
                    // 步骤 2: 去除首尾空白
                    r = r.trim();
                    // 创建 UTXO 对象
                    JSONArray utxosArray = new JSONArray();
                    // One input: the stored output identified by txid, vout and scriptPubKey.
                    JSONObject utxoObject = new JSONObject();
                    utxoObject.put("txid", txId);
                    utxoObject.put("vout", voutIndex);
                    utxoObject.put("scriptPubKey", scriptPubKey);
                    utxosArray.put(utxoObject);
                    // 创建输出对象
                    JSONObject outputsObject = new JSONObject();
                    transferAmount = Double.parseDouble(amountEdit.getText().toString());
                    // BigDecimal keeps the subtraction exact; e.g. utxoAmount 1.0, amount 0.3 and
                    // fee 0.0005 give change 0.6995. A non-numeric amount throws in parseDouble
                    // and lands in the catch below.
                    double change = BigDecimal.valueOf(utxoAmount).subtract(BigDecimal.valueOf(transferAmount)).subtract(BigDecimal.valueOf(fee)).doubleValue();
                    // Negative change means the output cannot cover amount plus fee, so the send
                    // stops with a balance toast and the dialog closes.
                    if (change < 0) {
                        Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
                        if(submitDialog!=null&&submitDialog.isShowing()){
                            submitDialog.dismiss();
                            submitDialog = null;
                        }
                        return;
                    }
                    recipientAddress = userAddressEdit.getText().toString();
                    // Two outputs: the typed address receives the amount and the sender's own
                    // address receives the change.
                    outputsObject.put(recipientAddress, Double.parseDouble(amountEdit.getText().toString()));
                    outputsObject.put(coinAddress, change);
                    // The private key is wrapped as a one-element JSON array, RSA-encrypted with
                    // the server key, passed through StringUtil.replaceAllBlank, and the
                    // ciphertext wrapped again the same way.
                    String prikey = "[\"" + privateKey + "\"]";
                    PublicKey pubKey = RsaUtils.parsePublicKey(r.replace("\\n","\n"));
                    String encodedData = RsaUtils.encryptByPublicKey(prikey.getBytes(), pubKey);
                    prikey = "[\"" + StringUtil.replaceAllBlank(encodedData) + "\"]";
                    // param is a JSON-style array of four strings: inputs, outputs and the key
                    // array, each with its inner quotes escaped, followed by the escaped PEM.
                    String param = "[\"" + utxosArray.toString().replace("\"","\\\"") + "\",\"" + outputsObject.toString().replace("\"","\\\"") + "\",\"" + prikey.replace("\"","\\\"") + "\",\"" + pem + "\"]";
                    sendTransaction(param);
                }catch (Exception e){
                    // Any failure while building, including a bad amount or key parse, shows a
                    // failure toast and closes the submit dialog.
                    Logger.print(TAG,e.toString());
                    Toast.makeText(context, "转账失败，请检查转账金额后重试", Toast.LENGTH_SHORT).show();
                    if(submitDialog!=null&&submitDialog.isShowing()){
                        submitDialog.dismiss();
                        submitDialog = null;
                    }
                }
            }
        });

        getPubkey.setErrorListener(new GetPubkey.ErrorListener() {
            @Override
            public void onError(String error) {
                // On key fetch failure the dialog is closed without a toast.
                if(submitDialog!=null&&submitDialog.isShowing()){
                    submitDialog.dismiss();
                    submitDialog = null;
                }
            }
        });

        getPubkey.start();
    }
    /**
     * Submits the prepared parameters; a reply whose SendTx array is non-empty counts as sent, and
     * its first txid is stored as a send record with the fixed fee and the current time to the
     * minute.
     */
    private void sendTransaction(String param){
        TransferCoinQueryTask transferCoinQueryTask = new TransferCoinQueryTask(param);
        transferCoinQueryTask.setSuccessListener(new TransferCoinQueryTask.TransferCoinQuerySuccessListener() {
            @Override
            public void onSuccess(String success) {
                try{
                    JSONArray sendTxJsonArray = JsonHelper.getJsonArray(success,"SendTx");

                    if(sendTxJsonArray != null && sendTxJsonArray.length() > 0){
                        JSONObject transactionData = sendTxJsonArray.getJSONObject(0);

                        String txid = transactionData.getString("txid");
                        TransactionInfo transactionInfo = new TransactionInfo();
                        transactionInfo.setSendCoin(true);
                        transactionInfo.setTxid(txid);
                        transactionInfo.setSendAddress(coinAddress);
                        transactionInfo.setReceiveAddress(recipientAddress);
                        transactionInfo.setTransferAmount(String.valueOf(transferAmount));
                        transactionInfo.setServiceCharge(String.valueOf(fee));
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        transactionInfo.setTradingTime(format.format(date));
                        if(coinDao == null){
                            coinDao = DataInfoFactory.getMessageDao(getApplicationContext(),YjbApplication.getInstance().getSpUtil().getToken());
                        }
                        // The success toast and the static callback fire only if the record was
                        // stored.
                        if(coinDao.insertMessage(transactionInfo)){
                            Toast.makeText(context,"转账成功",Toast.LENGTH_SHORT).show();
                            if(callback != null){
                                callback.onTransferSuccess();
                            }
                        }
                    }
                }catch (Exception e){
                    Logger.print(TAG,e.toString());
                }finally {
                    // Runs on every success reply, whether or not SendTx held a transaction, so
                    // the dialog never stays open after a reply.
                    if(submitDialog!=null&&submitDialog.isShowing()){
                        submitDialog.dismiss();
                        submitDialog = null;
                    }
                }
            }
        });
        transferCoinQueryTask.setErrorListener(new TransferCoinQueryTask.TransferCoinQueryErrorListener() {
            @Override
            public void onError(String error) {
                if(submitDialog!=null&&submitDialog.isShowing()){
                    submitDialog.dismiss();
                    submitDialog = null;
                }
            }
        });
        transferCoinQueryTask.start();
    }
    /**
     * Implemented by whatever registers through setCallback; called once per stored send.
     */
    public interface OnTransferSuccessListener {
        void onTransferSuccess();
    }


    /**
     * Coin label above the amount field, found in initViews and kept in step with coinTypeText.
     */
    private TextView coinNameText;


    /**
     * Must equal the id passed to initLoader in initData, or onCreateLoader returns null and no
     * wallet rows load.
     */
    private final int loaderId = 1;
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if(id == loaderId){
            // No projection or selection, so every stored coin row is loaded with all its columns.
            return new CursorLoader(context, DynamicContract.CoinListColumns.CONTENT_URI, null, null, null,null);
        }else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Raw LoaderCallbacks types make this cast of the data to Cursor necessary.
        applyCoinCursor(loader, (Cursor) data);
    }

    /**
     * Rebuilds the wallet list on each cursor delivery, picks the row whose name equals coinName
     * (the first row if none match) and starts requestTransactionInfo for it; an empty cursor
     * leaves the adapter and selection untouched.
     */
    public void applyCoinCursor(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case loaderId:
                coinList = readCoinList(c);
                if(coinList != null && coinList.size() > 0){
                    //更新UI
                    int selected = 0;
                    for (int i = 0; i < coinList.size(); i++) {
                        if (TextUtils.equals(coinList.get(i).getName(), coinName)) {
                            selected = i;
                            break;
                        }
                    }
                    coinTypeAdapter.setCoinKinds(coinList);
                    coinTypeAdapter.setSelectedIndex(selected);
                    coinTypeAdapter.notifyDataSetChanged();
                    coinTypeText.setText(coinList.get(selected).getName());
                    coinNameText.setText(coinList.get(selected).getName());
                    coinAddress = coinList.get(selected).getAddress();
                    privateKey = coinList.get(selected).getPrivateKey();
                    requestTransactionInfo();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the loader on exit stops further cursor deliveries to this finished activity.
        getLoaderManager().destroyLoader(loaderId);
    }

    /**
     * Reads name, private key, public key and address from each row; a null cursor gives an empty
     * list, and a failure mid-way is logged and returns the rows read so far.
     */
    private List<Wallet> readCoinList(Cursor c) {
        List<Wallet> coinInfos = new ArrayList<>();
        if(c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        Wallet coinInfo = new Wallet();
                        coinInfo.setName(c.getString(c.getColumnIndex("coin_name")));
                        coinInfo.setPrivateKey(c.getString(c.getColumnIndex("coin_private_key")));
                        coinInfo.setPublicKey(c.getString(c.getColumnIndex("coin_public_key")));
                        coinInfo.setAddress(c.getString(c.getColumnIndex("coin_address")));
                        coinInfos.add(coinInfo);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                Logger.print(TAG, e.toString());
            }
        }
        return coinInfos;
    }
}
