/*
 * Builds the "my" tab: a profile header with avatar, nickname and VIP line, a gold bean balance,
 * and a grid of entries that open other screens. requestData runs from onResume and on the first
 * visible hint, and fires three independent requests: GetUserDataPresenter answers through
 * onUserDataLoaded/onUserDataFailed, UserInfoRequest fills userInfo and the VIP line, and
 * GoldMoneyRequest fills walletInfo and the balance text. Each success handler writes its values
 * to SharePreferenceUtil, and onCreateView reads those cached values back when the device is
 * offline. onClick also falls back to them when the in-memory profile fields are empty. The
 * real-name entry shows a loading dialog, runs GetAuthInfoPresenter, and chooses the next screen
 * from the returned status.
 */
package com.syvevel.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.module.certification.realname3.RealnameAc;
import com.syvevel.im.module.certification.realname3.RealnameAlipayDetailAc;
import com.syvevel.im.module.friend.friendinfoset.ChattingPersonalInfo;
import com.syvevel.im.module.getcollect.GetCollectListAc;
import com.syvevel.im.module.wallet.MyWalletAc1;
import com.syvevel.im.module.wallet.digitalwallet.DigitalWalletActivity;
import com.syvevel.im.module.wallet.digitalwallet.ReceiveCoinActivity;
import com.syvevel.im.module.wallet.digitalwallet.TransferAccountActivity;
import com.syvevel.im.module.wallet.digitalwallet.WalletToolActivity;
import com.syvevel.im.module.wallet.yjbwallet.YjbWalletAc;
import com.syvevel.im.tryant.model.home.HomeTag;
import com.syvevel.im.tryant.model.home.UserInfo;
import com.syvevel.im.tryant.module.main.HelpCenterActivity;
import com.syvevel.im.tryant.module.main.MinePupliActivity;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.tryant.module.main.MineWalletActivity;
import com.syvevel.im.tryant.request.GoldMoneyRequest;
import com.syvevel.im.tryant.request.UserInfoRequest;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

/**
 * Registers itself as the click listener for every entry and as the callback target of both
 * presenters, so all results come back through the override methods below.
 */
public class MainTabMy extends Fragment implements View.OnClickListener, GetAuthInfoCallback, GetUserDataCallback {
    private ImageView headView;
    private TextView nickText;
    private TextView vipText;
    private TextView collectText;
    private TextView walletText;
    private TextView walletToolText;
    private TextView transferText;
    private TextView receiverText;
    private TextView realNameText;
    private TextView yjcText;
    private TextView shopText;
    private TextView gameText;
    private TextView settingText;
    private TextView goldBeanBalanceText;
    private LinearLayout goldBeanLayout;
    private TextView inviteText;
    private TextView mySetText;
    private TextView breadWalletText;
    /**
     * Created on each real-name tap. It is cleared by the failure paths and by the fall-through
     * status path, but stays set after a recognised status.
     */
    private GetAuthInfoPresenter realNamePresenter;
    /**
     * Holds the gold balance from loadWalletBalance in its id field. It stays null until the first
     * successful response, which is why updateBalanceText checks it.
     */
    private HomeTag walletInfo;

    private TextView vipUpgradeText;
    private TextView pupilText;
    private TextView helpCenterText;

    /**
     * The auth fields from here to createTime are filled by onAuthInfoLoaded and forwarded as
     * intent extras to the real-name detail screen.
     */
    private String authStatus;
    private String authMsg;
    private String realName;
    private String idNo;
    private String createTime;
    /**
     * Shown on each real-name tap and dismissed only in the finally blocks of the auth callbacks.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Assigned in onCreateView, so onClick and the user-data callback depend on the view having
     * been created first.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Filled by onUserDataLoaded. Until then these profile fields are null, and onClick falls back
     * to the cached preference values.
     */
    private String userName;
    private String nickName;
    private String headImg;
    private String headImgSmall;
    private String sexStr;
    private String ageStr;
    private String address;
    private String summary;

    /**
     * Replaced on every requestData call and set back to null by both user-data callbacks once a
     * result arrives.
     */
    private GetUserDataPresenter getUserDataPresenter;
    /**
     * Set only by a successful loadVipInfo response. If the gold bean entry is tapped earlier, the
     * extra it passes is null.
     */
    private UserInfo userInfo;
    private String logTag = "MainTabMy";
    /**
     * Makes sure only the first visible hint triggers a request. Later refreshes come from
     * onResume.
     */
    private boolean userDataLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.log(logTag, "setUserVisibleHint isVisibleToUser=" + isVisibleToUser);

        if (isVisibleToUser) {
            try {
                if (!userDataLoaded) {
                    Logger.log(logTag, "setUserVisibleHint isVisibleToUser =" + userDataLoaded);
                    requestData();
                    userDataLoaded = true;
                }
            } catch (Exception e) {
                Logger.log(logTag, "setUserVisibleHint Exception=" + e.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init view

        YjbApplication.getInstance().changeAppLanguage();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_tab_my, container, false);
        headView = (ImageView) view.findViewById(R.id.main_my_head);
        nickText = (TextView) view.findViewById(R.id.main_my_nick);
        vipText = (TextView) view.findViewById(R.id.main_my_username);
        collectText = (TextView) view.findViewById(R.id.main_my_collect);
        walletText = (TextView) view.findViewById(R.id.main_my_wallet);
        transferText = (TextView) view.findViewById(R.id.tv_transfer_account);
        receiverText = (TextView) view.findViewById(R.id.tv_receiver_account);
        realNameText = (TextView) view.findViewById(R.id.tv_real_name);
        walletToolText = (TextView) view.findViewById(R.id.tv_wallet_tool);
        yjcText = (TextView) view.findViewById(R.id.main_my_yjc);
        shopText = (TextView) view.findViewById(R.id.main_my_shop);
        gameText = (TextView) view.findViewById(R.id.main_my_game);
        inviteText = (TextView) view.findViewById(R.id.main_my_invite);
        mySetText = (TextView) view.findViewById(R.id.main_my_set);
        breadWalletText = (TextView) view.findViewById(R.id.main_bread_wallet);

        vipUpgradeText = (TextView) view.findViewById(R.id.tv_vip);
        pupilText = (TextView) view.findViewById(R.id.tv_my_pupil);
        helpCenterText = (TextView) view.findViewById(R.id.tv_help_center);

        settingText = (TextView) view.findViewById(R.id.tv_setting);
        goldBeanBalanceText = (TextView) view.findViewById(R.id.tv_gold_bean_balance);
        goldBeanLayout = (LinearLayout) view.findViewById(R.id.ll_my_gold_bean);
        // Taken before the offline branch below, which reads the cached profile from it.
        spUtil = YjbApplication.getInstance().getSpUtil();

        // init event
        headView.setOnClickListener(this);
        collectText.setOnClickListener(this);
        walletText.setOnClickListener(this);
        transferText.setOnClickListener(this);
        receiverText.setOnClickListener(this);
        realNameText.setOnClickListener(this);
        walletToolText.setOnClickListener(this);

        yjcText.setOnClickListener(this);
        shopText.setOnClickListener(this);
        gameText.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        mySetText.setOnClickListener(this);
        breadWalletText.setOnClickListener(this);

        vipUpgradeText.setOnClickListener(this);
        pupilText.setOnClickListener(this);
        helpCenterText.setOnClickListener(this);

        settingText.setOnClickListener(this);
        vipText.setOnClickListener(this);
        // Every listener is this fragment, so one switch on the view id in onClick decides what
        // each tap does.
        goldBeanLayout.setOnClickListener(this);

        // 显示用户信息
        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            String nickNameStr = spUtil.getNickName();

            // An empty cached nickname leaves both the nickname and VIP views with the visibility
            // set in the layout.
            if (!TextUtils.isEmpty(nickNameStr)) {
                nickText.setVisibility(View.VISIBLE);
                nickText.setText(spUtil.getNickName());
                // Sets the nickname size explicitly to 17sp in this offline branch.
                nickText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                vipText.setVisibility(View.VISIBLE);
                Logger.log(logTag, "getNickName=" + spUtil.getNickName());
            }

            // If the cached URL is empty or fails to load, the main_tab_head drawable passed in
            // the display options is shown instead.
            ImageLoader.getInstance().displayImage(spUtil.getHeadImgSmall(), headView, ImageLoaderHelper.getDisplayOptions(R.drawable.main_tab_head));
        }
        return view;
    }

    /**
     * Sends nothing while the application's isCheckLoginDialogForgroud flag is set. Otherwise it
     * starts three requests whose callbacks can arrive in any order.
     */
    private void requestData() {
        if (YjbApplication.getInstance().isCheckLoginDialogForgroud) {
            Logger.log(logTag, "登录设备控制对话框在前台显示，不触发接口");
        } else {
            // send request
            getUserDataPresenter = new GetUserDataPresenter(MainTabMy.this,
                    YjbApplication.getInstance().getSpUtil().getUserName(),
                    YjbApplication.getInstance().getSpUtil().getToken(), "", YjbApplication.getInstance().getSpUtil().getUserName().trim(), "Android", "api/user.php");
            // The presenter gets the stored user name and token, and reports back to this fragment
            // through onUserDataLoaded or onUserDataFailed.
            getUserDataPresenter.loadUserData();
            // loadVipInfo and loadWalletBalance both write the total gold preference under the
            // same user key, so whichever response arrives last sets the stored value.
            loadVipInfo();
            loadWalletBalance();
        }
    }

    @Override
    public void onUserDataLoaded(String result) {
        try {
            Logger.log(logTag, "showGetUserDataSuccess message=" + JsonHelper.getString(result, "message"));

            userName = JsonHelper.getString(JsonHelper.getString(result, "data"), "user_name");
            userName = JsonHelper.getString(JsonHelper.getString(result, "data"), "user_name");
            nickName = JsonHelper.getString(JsonHelper.getString(result, "data"), "nick_name");
            nickName = JsonHelper.getString(JsonHelper.getString(result, "data"), "nick_name");
            String inviteCode = JsonHelper.getString(JsonHelper.getString(result, "data"), "invite_code");
            Logger.log(logTag, "invite_code=" + inviteCode);
            headImg = JsonHelper.getString(JsonHelper.getString(result, "data"), "image");
            Logger.log(logTag, "image=" + headImg);
            headImgSmall = JsonHelper.getString(JsonHelper.getString(result, "data"), "small_image");
            Logger.log(logTag, "headImgSmall=" + headImgSmall);

            ageStr = JsonHelper.getString(JsonHelper.getString(result, "data"), "age");
            Logger.log(logTag, "ageStr=" + ageStr);
            address = JsonHelper.getString(JsonHelper.getString(result, "data"), "address");
            Logger.log(logTag, "address=" + address);
            summary = JsonHelper.getString(JsonHelper.getString(result, "data"), "summary");
            Logger.log(logTag, "summary=" + summary);
            sexStr = JsonHelper.getString(JsonHelper.getString(result, "data"), "sex");
            Logger.log(logTag, "sexStr=" + sexStr);

            // The avatar source is picked in order: small image, then full image, then the bundled
            // default. For example, an empty small_image with a non-empty image loads the
            // full-size picture.
            if (!TextUtils.isEmpty(headImgSmall)) {
                ImageLoader.getInstance().displayImage(headImgSmall, headView, ImageLoaderHelper.getDisplayOptions(R.drawable.main_tab_head));
            } else if (!TextUtils.isEmpty(headImg)) {
                ImageLoader.getInstance().displayImage(headImg, headView, ImageLoaderHelper.getDisplayOptions(R.drawable.main_tab_head));
            } else {
                headView.setImageResource(R.drawable.main_tab_head);
            }

            // These writes are what the offline branch of onCreateView and the fallbacks in
            // onClick read later.
            spUtil.setHeadImg(headImg);
            spUtil.setHeadImgSmall(headImgSmall);
            spUtil.setNickName(nickName);
            spUtil.setInviteCode(inviteCode);

            spUtil.setAge(ageStr);
            spUtil.setAddress(address);
            spUtil.setSummary(summary);
            spUtil.setSex(sexStr);

            // Drops the finished presenter so the next requestData starts with a fresh one.
            if (getUserDataPresenter != null) {
                getUserDataPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if (getUserDataPresenter != null) {
                getUserDataPresenter = null;
            }
        }
    }

    @Override
    public void onUserDataFailed(String error) {
        try {
            Logger.log(logTag, "showGetUserDataError=" + JsonHelper.getString(error, "message"));
            if (getUserDataPresenter != null) {
                getUserDataPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if (getUserDataPresenter != null) {
                getUserDataPresenter = null;
            }
        }
    }


    @Override
    public void onResume() {
        // Refreshes all three requests every time the fragment resumes, including returns from the
        // screens opened by onClick.
        super.onResume();
        requestData();
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id registered in onCreateView. Ids that are not listed fall to
        // the empty default.
        switch (v.getId()) {
            case R.id.main_my_head:
                Intent intent = new Intent(getActivity(), ChattingPersonalInfo.class);
                // Each extra prefers the value from the latest user-data response and uses the
                // cached preference when that value is empty. For example, if the server returned
                // an empty summary, the summary saved earlier is sent.
                intent.putExtra("user_name", !TextUtils.isEmpty(userName) ? userName : spUtil.getUserName());
                intent.putExtra("nick_name", !TextUtils.isEmpty(nickName) ? nickName : spUtil.getNickName());
                intent.putExtra("image", !TextUtils.isEmpty(headImg) ? headImg : spUtil.getHeadImg());
                intent.putExtra("headImgSmall", !TextUtils.isEmpty(headImgSmall) ? headImgSmall : spUtil.getHeadImgSmall());
                intent.putExtra("ageStr", !TextUtils.isEmpty(ageStr) ? ageStr : spUtil.getAge());
                intent.putExtra("address", !TextUtils.isEmpty(address) ? address : spUtil.getAddress());
                intent.putExtra("summary", !TextUtils.isEmpty(summary) ? summary : spUtil.getSummary());
                intent.putExtra("sexStr", !TextUtils.isEmpty(sexStr) ? sexStr : spUtil.getSex());
                startActivity(intent);
                break;
            // This id belongs to the VIP status line (vipText), so tapping it opens the same
            // upgrade screen as the tv_vip entry.
            case R.id.main_my_username:
                startActivity(new Intent(getActivity(), MineVipUpgradeActivity.class));
                break;
            // 设置
            case R.id.tv_setting:
                startActivity(new Intent(getActivity(), MainTabSettings.class));
                break;
            case R.id.ll_my_gold_bean:
                // 跳转到余额与金豆页面
                Intent walletIntent = new Intent(getActivity(), MineWalletActivity.class);
                // userInfo is null here until loadVipInfo has succeeded at least once since the
                // fragment was created.
                walletIntent.putExtra("total_gold_rmb", userInfo);
                startActivity(walletIntent);
                break;
            case R.id.main_my_collect:
                startActivity(new Intent(getActivity(), GetCollectListAc.class));
                break;
            case R.id.main_my_wallet:
                startActivity(new Intent(getActivity(), MyWalletAc1.class));
                break;
            case R.id.main_bread_wallet:
                // The settings' digital wallet switch picks the wallet this entry opens.
                startActivity(new Intent(getActivity(), spUtil.isToDigitalWallet() ? DigitalWalletActivity.class : YjbWalletAc.class));
                break;
            case R.id.tv_vip:
                startActivity(new Intent(getActivity(), MineVipUpgradeActivity.class));
                break;
            case R.id.main_my_yjc:
                startActivity(new Intent(getActivity(), MainTabMyHelper.class));
                break;
            case R.id.tv_wallet_tool:
                startActivity(new Intent(getActivity(), WalletToolActivity.class));
                break;
            case R.id.tv_transfer_account:
                // 跳转到转账页面
                Intent transferIntent = new Intent(getActivity(), TransferAccountActivity.class);
                transferIntent.putExtra("tag", "1");
                startActivity(transferIntent);
                break;
            case R.id.tv_receiver_account:
                // 跳转到收款页面
                startActivity(new Intent(getActivity(), ReceiveCoinActivity.class));
                break;
            case R.id.tv_real_name:
                // The dialog stays up until onAuthInfoLoaded or onAuthInfoFailed dismisses
                // it in their finally blocks.
                loadingDialog = LoadingDialog2.showProgress(getActivity(), "加载中...", true, null);
                // The presenter is built with the stored token and user name, and execute delivers
                // the result to onAuthInfoLoaded or onAuthInfoFailed.
                realNamePresenter = new GetAuthInfoPresenter(MainTabMy.this,
                        spUtil.getToken(), spUtil.getUserName(), "Android", "api/user.php");
                realNamePresenter.execute();
                break;

            case R.id.main_my_invite:
                startActivity(new Intent(getActivity(), MyInviteCodeAc.class));
                break;

            case R.id.tv_my_pupil:
                // 跳转到我的徒弟
                startActivity(new Intent(getActivity(), MinePupliActivity.class));
                break;
            // Opens the same settings screen as the tv_setting case.
            case R.id.main_my_set:
                startActivity(new Intent(getActivity(), MainTabSettings.class));
                break;

            case R.id.tv_help_center:
                // 跳转到帮助中心
                startActivity(new Intent(getActivity(), HelpCenterActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onAuthInfoLoaded(String result) {
        try {
            Logger.log(logTag, "showGetAuthInfoSuccess message=" + JsonHelper.getString(result, "message"));
            // For example, data with status "4" sends status, auth_msg, real_name and id_no to the
            // detail screen.
            authStatus = JsonHelper.getString(JsonHelper.getString(result, "data"), "status");
            authMsg = JsonHelper.getString(JsonHelper.getString(result, "data"), "auth_msg");
            idNo = JsonHelper.getString(JsonHelper.getString(result, "data"), "id_no");
            realName = JsonHelper.getString(JsonHelper.getString(result, "data"), "real_name");
            createTime = JsonHelper.getString(JsonHelper.getString(result, "data"), "create_time");

            // known statuses return early and keep the presenter reference
            if ("1".equals(authStatus)) {
                startActivity(new Intent(getActivity(), RealnameAc.class));
                return;
            } else if ("2".equals(authStatus)) {
                Intent intent = new Intent(getActivity(), RealnameAlipayDetailAc.class);
                intent.putExtra("status", "2");
                intent.putExtra("create_time", createTime);
                intent.putExtra("real_name", realName);
                intent.putExtra("id_no", idNo);
                startActivity(intent);
                return;
            } else if ("3".equals(authStatus)) {
                Intent intent = new Intent(getActivity(), RealnameAlipayDetailAc.class);
                intent.putExtra("status", "3");
                intent.putExtra("real_name", realName);
                intent.putExtra("id_no", idNo);
                startActivity(intent);
                return;
            } else if ("4".equals(authStatus)) {
                Intent intent = new Intent(getActivity(), RealnameAlipayDetailAc.class);
                intent.putExtra("status", "4");
                intent.putExtra("auth_msg", authMsg);
                intent.putExtra("real_name", realName);
                intent.putExtra("id_no", idNo);
                startActivity(intent);
                return;
            } else {
                // The catch-all branch also covers a missing or empty status, and it is the only
                // success branch that reaches the presenter reset below.
                startActivity(new Intent(getActivity(), RealnameAc.class));
            }

            if (realNamePresenter != null) {
                realNamePresenter = null;
            }

            return;
        } catch (Exception e) {

            if (realNamePresenter != null) {
                realNamePresenter = null;
            }
        } finally {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onAuthInfoFailed(String error) {
        try {
            Toast.makeText(getActivity(), JsonHelper.getString(error, "message"), Toast.LENGTH_SHORT).show();

            if (realNamePresenter != null) {
                realNamePresenter = null;
            }
        } catch (Exception e) {

            if (realNamePresenter != null) {
                realNamePresenter = null;
            }
        } finally {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }


    }

    private void loadVipInfo() {
        // Passes the stored user name twice, together with the platform and the endpoint. Both
        // listeners cancel the request in their finally blocks, whatever the outcome.
        UserInfoRequest userInfoRequest = new UserInfoRequest(
                YjbApplication.getInstance().getSpUtil().getUserName(),
                YjbApplication.getInstance().getSpUtil().getUserName(),
                "Android",
                "http://app.example/appapi/user.php"
        );

        userInfoRequest.setSuccessListener(new UserInfoRequest.UserInfoSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonHelper.getString(result, "data");
                    // userInfo is replaced before its fields are read, so an exception partway
                    // through parsing leaves a partly filled object in place.
                    userInfo = new UserInfo();
                    userInfo.id = JsonHelper.getString(data, "id");
                    userInfo.grade = JsonHelper.getString(data, "grade");
                    userInfo.dayNum = JsonHelper.getString(data, "day_num");
                    userInfo.userName = JsonHelper.getString(data, "username");
                    userInfo.nickName = JsonHelper.getString(data, "nick_name");
                    userInfo.userImage = JsonHelper.getString(data, "user_image");
                    userInfo.totalGold = JsonHelper.getString(data, "totalgold");
                    userInfo.money = JsonHelper.getString(data, "money");

                    if (!userInfo.userImage.isEmpty() && !userInfo.userImage.startsWith("http://") && !userInfo.userImage.startsWith("https://")) {
                        userInfo.userImage = "http://" + userInfo.userImage;
                    }
                    // The nickname is preferred, then the user name. If both are empty, the
                    // current nickname text stays.
                    if (!userInfo.nickName.isEmpty() ) {
                        nickText.setText(userInfo.nickName);
                    } else if (!userInfo.userName.isEmpty() ) {
                        nickText.setText(userInfo.userName);
                    }
                    vipText.setVisibility(View.VISIBLE);
                    // With grade "2" and day_num "30", the line shows the remaining-days text with
                    // 30. Any other grade shows the not-activated text.
                    if (userInfo.grade.equals("2")) {
                        vipText.setText("VIP状态：" + "还剩 " + userInfo.dayNum + "天");
                    } else {
                        vipText.setText("VIP状态：" + "未激活 >");
                    }

                    // Runs only after the labels are updated. If anything above throws, the catch
                    // skips this save.
                    saveUserInfoToPrefs();
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    userInfoRequest.cancel();
                }
            }
        });

        userInfoRequest.setErrorListener(new UserInfoRequest.UserInfoErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // Shows the message field from the error response. If that read throws, the
                    // exception is only logged.
                    ToastUtils2.showToast(getActivity(), JsonHelper.getString(error, "message"));
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    userInfoRequest.cancel();
                }
            }
        });
        userInfoRequest.send();
    }

    /**
     * 保存数据到 SharedPreferences
     */
    private void saveUserInfoToPrefs() {
        if (userInfo != null) {
            String userId = YjbApplication.getInstance().getSpUtil().getUserName();
            YjbApplication.getInstance().getSpUtil().setMoneyFor(userId, userInfo.money);
            YjbApplication.getInstance().getSpUtil().setTotalGold(userId, userInfo.totalGold);
            YjbApplication.getInstance().getSpUtil().setDayNum(userId, userInfo.dayNum);
        }
    }

    private void loadWalletBalance() {
        // The request is built with the same user name, platform and endpoint arguments as
        // loadVipInfo. Unlike that request, neither listener here cancels it.
        GoldMoneyRequest goldMoneyRequest = new GoldMoneyRequest(
                YjbApplication.getInstance().getSpUtil().getUserName(),
                YjbApplication.getInstance().getSpUtil().getUserName(),
                "Android",
                "http://app.example/appapi/user.php"
        );
        goldMoneyRequest.setSuccessListener(new GoldMoneyRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    walletInfo = new HomeTag();
                    String data = JsonHelper.getString(result, "data");
                    // The gold value is stored in the HomeTag id field, which updateBalanceText
                    // reads.
                    walletInfo.id = JsonHelper.getString(data, "gold");
                    updateBalanceText();

                    // walletInfo was assigned a few lines above, so the balance is written to
                    // preferences right after the label is updated.
                    if (null != walletInfo) {
                        String userId = YjbApplication.getInstance().getSpUtil().getUserName();
                        YjbApplication.getInstance().getSpUtil().setTotalGold(userId, walletInfo.id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, e.toString());
                }

            }
        });
        goldMoneyRequest.setErrorListener(new GoldMoneyRequest.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // Two plain strings, "noNetwork" and "sendError", are checked first. Anything
                    // else is parsed as JSON and its code chosen: 300, 404, 500 and 600 each show
                    // their own toast, and other codes show nothing. A non-JSON error that matches
                    // neither string ends up in the catch and is only logged.
                    if (error.equals("noNetwork")) {
                        ToastUtils2.showToast(getActivity(), "网络失败");
                    } else if (error.equals("sendError")) {
                        ToastUtils2.showToast(getActivity(), "请求数据失败");
                    } else {
                        if (JsonHelper.getString(error, "code").equals("300")) {
                            ToastUtils2.showToast(getActivity(), "缺少必要参数");
                        }
                        if (JsonHelper.getString(error, "code").equals("404")) {
                            ToastUtils2.showToast(getActivity(), "无效的请求");
                        }
                        if (JsonHelper.getString(error, "code").equals("500")) {
                            ToastUtils2.showToast(getActivity(), "获取钱包余额失败");
                        }
                        if (JsonHelper.getString(error, "code").equals("600")) {
                            ToastUtils2.showToast(getActivity(), "非法访问");
                        }
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                }
            }
        });
        goldMoneyRequest.send();
    }

    private void updateBalanceText() {
        // Does nothing until a wallet response has created walletInfo. Otherwise it puts the gold
        // value between the fixed prefix and suffix text.
        if (null != walletInfo) {
            goldBeanBalanceText.setText("当前剩余" + walletInfo.id + "金豆");
        }
    }
}
