/*
 * Shows the user's profile tab. Name and avatar are filled from locally stored values first, then
 * refreshed by a UserInfoRequest when the fragment becomes visible while needsRefresh is still
 * set. Tapping the avatar or any row opens the matching activity. A successful load fills
 * userInfo, updates the views, writes money, gold and day count back through getSpUtil, and clears
 * needsRefresh so later visibility changes do not fetch again; a failed load leaves the flag set
 * so the next visible moment retries.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.UserInfoRequest;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.home.UserInfo;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MineFragment.class.getSimpleName();

    private View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView vipCountdownView;
    private TextView walletView;
    private TextView vipUpView;
    private TextView inviteView;
    private TextView pupilView;
    private TextView helpView;

    /**
     * Set to false only at the end of a fully successful load.
     */
    private boolean needsRefresh = true;
    /**
     * Null until the first successful load; the wallet click passes it as the "total_gold_rmb"
     * extra either way.
     */
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_mine_home, container, false);
        bindViews();
        bindLocalProfile();
        return rootView;
    }

    private void bindViews() {
        avatarView = (ImageView) rootView.findViewById(R.id.user_img);
        nameView = (TextView) rootView.findViewById(R.id.uname_tv);
        vipCountdownView = (TextView) rootView.findViewById(R.id.vip_countdown_tv);
        walletView = (TextView) rootView.findViewById(R.id.wallet_tv);
        vipUpView = (TextView) rootView.findViewById(R.id.vipup_tv);
        inviteView = (TextView) rootView.findViewById(R.id.invite_tv);
        pupilView = (TextView) rootView.findViewById(R.id.my_pupil_tv);
        helpView = (TextView) rootView.findViewById(R.id.help_tv);

        walletView.setClickable(true);
        walletView.setOnClickListener(this);
        vipUpView.setClickable(true);
        vipUpView.setOnClickListener(this);
        inviteView.setClickable(true);
        inviteView.setOnClickListener(this);
        pupilView.setClickable(true);
        pupilView.setOnClickListener(this);
        helpView.setClickable(true);
        helpView.setOnClickListener(this);

        vipCountdownView.setClickable(true);
        vipCountdownView.setOnClickListener(this);
        avatarView.setClickable(true);
        avatarView.setOnClickListener(this);
    }

    /**
     * The nickname wins over the user name; if both are empty, the text from the layout is kept.
     */
    private void bindLocalProfile() {
        // load user info from SharePreference
        if(!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getNickName()))
            nameView.setText(YjbApplication.getInstance().getSpUtil().getNickName());
        else if(!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getUserName()))
            nameView.setText(YjbApplication.getInstance().getSpUtil().getUserName());

        ImageLoader.getInstance().displayImage(YjbApplication.getInstance().getSpUtil().getUserImage(), avatarView, ImageLoaderHelper.buildCircleOptionsWithPlaceholder(R.drawable.my_profile_default));
        // The VIP badge stays hidden until the server reports a grade.
        vipCountdownView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_img:     // 头像
                Intent iu = new Intent(getActivity(), MineDetailInfoActivity.class);
                startActivity(iu);
                break;

            // Opens the same screen as the VIP level row below.
            case R.id.vip_countdown_tv:     // vip 倒计时
                Intent ip = new Intent(getActivity(), MineVipUpgradeActivity.class);
                startActivity(ip);
                break;

            case R.id.wallet_tv:     // 钱包
                Intent il = new Intent(getActivity(), MineWalletActivity.class);
                il.putExtra("total_gold_rmb", userInfo);
                startActivity(il);
                break;

            case R.id.vipup_tv:     // vip等级图标
                Intent iv = new Intent(getActivity(), MineVipUpgradeActivity.class);
                startActivity(iv);
                break;

            case R.id.invite_tv:     // 邀请
                Intent ii = new Intent(getActivity(), InviteActivity.class);
                startActivity(ii);
                break;

            case R.id.my_pupil_tv:     // 门生
                Intent im = new Intent(getActivity(), MinePupliActivity.class);
                startActivity(im);
                break;

            case R.id.help_tv:     // 帮助
                Intent ih = new Intent(getActivity(), HelpCenterActivity.class);
                startActivity(ih);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //在fragment可见的时候加载网络数据
        if (isVisibleToUser) {
            if (needsRefresh) {
                loadUserInfo();
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    private void loadUserInfo() {
        // The stored user name fills two of the request's arguments.
        final UserInfoRequest userInfoRequest = new UserInfoRequest(YjbApplication.getInstance().getSpUtil().getUserName(), YjbApplication.getInstance().getSpUtil().getUserName(),
                "Android", "https://api.server.example/api/user.php");
        userInfoRequest.setSuccessListener(new UserInfoRequest.UserInfoSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String sub = JsonHelper.getStringField(result, "data");
                    userInfo = new UserInfo();
                    userInfo.id = JsonHelper.getStringField(sub, "id");
                    userInfo.grade = JsonHelper.getStringField(sub, "grade");
                    userInfo.dayNum = JsonHelper.getStringField(sub, "day_num");
                    userInfo.userName = JsonHelper.getStringField(sub, "username");
                    userInfo.nickName = JsonHelper.getStringField(sub, "nick_name");
                    userInfo.userImage = JsonHelper.getStringField(sub, "user_image");
                    userInfo.totalGold = JsonHelper.getStringField(sub, "totalgold");
                    userInfo.money = JsonHelper.getStringField(sub, "money");

                    if(!userInfo.userImage.isEmpty() && !userInfo.userImage.startsWith("http://") && !userInfo.userImage.startsWith("https://"))
                        userInfo.userImage = "http://" + userInfo.userImage;
                    if(!userInfo.nickName.isEmpty())
                        nameView.setText(userInfo.nickName);
                    else if(!userInfo.userName.isEmpty())
                        nameView.setText(userInfo.userName);
                    vipCountdownView.setVisibility(View.VISIBLE);
                    // Grade "2" shows the remaining days on the countdown background; every other
                    // grade shows the expired background with an open-VIP label.
                    if(userInfo.grade.equals("2")) {
                        vipCountdownView.setText("还剩 " + userInfo.dayNum + "天");
                        vipCountdownView.setBackgroundResource(R.drawable.vip_countdown);
                    } else {
                        vipCountdownView.setBackgroundResource(R.drawable.vip_expired);
                        vipCountdownView.setText("开通Vip");
                    }
                    ImageLoader.getInstance().displayImage(userInfo.userImage, avatarView, ImageLoaderHelper.buildCircleOptionsWithPlaceholder(R.drawable.my_profile_default));

                    // Caching comes before clearing the flag, so an exception earlier in this
                    // block is only logged and leaves needsRefresh true.
                    cacheUserInfo();
                    needsRefresh = false;
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }finally {
                    // The request is cancelled after its callback has run, whether or not parsing
                    // succeeded.
                    userInfoRequest.cancel();
                }

            }
        });

        userInfoRequest.setErrorListener(new UserInfoRequest.UserInfoErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // The error is read as JSON, and its message field is shown as a toast; a
                    // parse failure is only logged.
                    String msg = JsonHelper.getStringField(error, "message");
                    ToastUtils2.showToast(getActivity(), msg);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }finally {
                    userInfoRequest.cancel();
                }
            }
        });
        userInfoRequest.send();
    }

    /**
     * Stores money, total gold and day count under the current user name; it does nothing before
     * the first successful load.
     */
    private void cacheUserInfo() {
        if(userInfo == null)
            return;
        String userName = YjbApplication.getInstance().getSpUtil().getUserName();
        YjbApplication.getInstance().getSpUtil().setMoneyFor(userName, userInfo.money);
        YjbApplication.getInstance().getSpUtil().setTotalGold(userName, userInfo.totalGold);
        YjbApplication.getInstance().getSpUtil().setDayNum(userName, userInfo.dayNum);
    }
}
