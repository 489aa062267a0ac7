/*
 * Shows one red packet's details: sender, message, the amount the current user received and the
 * list of claim records. onCreate fills the header from the launching intent and its ChatMessage,
 * then asks RedPacketInfoPresenter for the records. showReceivers or onLoadFailed updates the
 * screen and clears the dialog and task. The app-wide isRedPkgDetails flag is true from onResume
 * until onDestroy, and leaving through the back button or back key sets redPkgType to true.
 * Messages with an ad URL also get a tappable banner that opens ShowAdWebviewAc2.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.syvevel.adapter.RedPacketDetailsAdapter;
import com.syvevel.im.Presenter.Im.RedPacketInfoPresenter;
import com.syvevel.im.Presenter.Im.view.RedPacketDetailsCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.module.wallet.MyWalletAc1;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Map;

public class RedPacketDetails extends Activity implements RedPacketDetailsCallback {

    private ImageView ivBack;
    private ImageView ivHead;
    private Button btnMyWallet;
    private TextView tvMessage;
    private TextView tvMoney;
    private TextView tvCount;
    private TextView tvTotal;
    private ListView listView;
    private TextView tvSender;//谁的红包
    private Intent intent;
    private LinearLayout adLayout;

    private static final String TAG = "RedPacketDetails";
    /**
     * ChatMessage from the msg extra; the ad click handler and showReceivers both read it.
     */
    private ChatMessage message;
    /**
     * Pending info request; set to null once a callback arrives, so onDestroy releases only a
     * request that never answered.
     */
    private RedPacketInfoPresenter task;
    /**
     * Created only when the network is available, so every use checks it for null.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait unless it already is.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        try {
            setContentView(R.layout.red_packet_details);
            intent = getIntent();

            ivBack = (ImageView) findViewById(R.id.redpacket_details_back);
            btnMyWallet = (Button) findViewById(R.id.redpacket_details_my);
            tvMessage = (TextView) findViewById(R.id.redpacket_details_msg);
            tvMoney = (TextView) findViewById(R.id.redpacket_details_money);
            tvCount = (TextView) findViewById(R.id.redpacket_details_num1);
            tvTotal = (TextView) findViewById(R.id.redpacket_details_num2);
            listView = (ListView) findViewById(R.id.redpacket_details_listv);
            //避免滑动卡顿
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            ivHead = (ImageView) findViewById(R.id.redpacket_details_head);
            tvSender = (TextView) findViewById(R.id.who_send_name);
            adLayout = (LinearLayout) findViewById(R.id.ad_view);
            // Without a money extra the text is a bare "0" with no unit; otherwise the unit is
            // appended, so "1.5" shows as "1.5元".
            tvMoney.setText(TextUtils.isEmpty(intent.getStringExtra("money")) ? "0" : intent.getStringExtra("money") + "元");
            // get_red_pkg defaults to true, so only an explicit false replaces the amount with the
            // failure text.
            if (!getIntent().getBooleanExtra("get_red_pkg", true)) {
                tvMoney.setText("红包领取失败");
            }
            // Every later step reads message, so a missing msg extra ends setup in the catch
            // below.
            message = intent.getParcelableExtra("msg");

            // Only messages with an adUrl show the banner; a click passes that URL and the real
            // image to ShowAdWebviewAc2.
            if (!TextUtils.isEmpty(message.adUrl)) {
                adLayout.setVisibility(View.VISIBLE);
                adLayout.setClickable(true);

                adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log(TAG, "广告红包消息详情----");
                        //广告红包逻辑
                        Intent intent = new Intent(RedPacketDetails.this, ShowAdWebviewAc2.class);
                        intent.putExtra("url", message.adUrl);
                        intent.putExtra("img", message.getRealImage());
                        startActivity(intent);
                    }
                });
            }


            Logger.log(TAG, "红包消息详情----" + message);


            ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(message.getHeadImg()) ? message.getHeadImg() : "", ivHead, ImageLoaderUtils.buildRoundAvatarOptions());
            tvMessage.setText(!TextUtils.isEmpty(message.getImage()) ? message.getImage() : getResources().getString(R.string.red_packet));
            // The sender label falls back from friend remark to senderName, then nickname, then
            // message id, followed by 的红包.
            tvSender.setText((!TextUtils.isEmpty(message.getFriendMark()) ? message.getFriendMark() : (!TextUtils.isEmpty(message.senderName) ? message.senderName : (TextUtils.isEmpty(message.getNickname()) ? message.getMsgId() : message.getNickname()))) + "的红包");
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {

                // The dialog is cancelable and shown only when the network is available; the
                // request below is sent either way, and its callback closes the dialog if one
                // exists.
                loadingDialog = new LoadingDialog2(this);
                loadingDialog.setMessage("加载中,请稍后...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
            // Passes message.getMessage() with the user's identifier and user id to the
            // api/hongbao.php request; this activity is the RedPacketDetailsCallback listener.
            task = new RedPacketInfoPresenter(this, message.getMessage(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/hongbao.php");
            task.loadRedPacketInfo();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            // Returning here means the back and wallet buttons get no listeners when setup fails.
            return;
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Sets the same app-wide flag as onBackPressed, so both ways of leaving act alike.
                YjbApplication.getInstance().redPkgType = true;
            }
        });

        btnMyWallet.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                startActivity(new Intent(RedPacketDetails.this, MyWalletAc1.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        YjbApplication.getInstance().redPkgType = true;
    }

    @Override
    public void showReceivers(Map<String, String> info,
                                  final ArrayList<RedPacketRecord> list) {
        try {
            if (list != null) {
                if (message.getType() == 1) {
                    tvCount.setVisibility(View.GONE);
                } else {
                    // Claimed count; with 3 records and num "5" the screen shows "3" and "/5".
                    tvCount.setText(list.size() + "");
                }
                if (message.getType() == 2) {
                    // For type 2, the number of records equal to "num" means all were claimed.
                    // "num" is parsed here before the emptiness check below; a missing or
                    // non-numeric value skips this text and the rest still runs.
                    try {
                        if (list.size() == Integer.valueOf(info.get("num"))) {
                            tvMoney.setText("红包已经被抢完");
                        }
                    } catch (NumberFormatException e) {
                        Logger.log(TAG, e.toString());
                    }
                }

            }

            // num from the info map fills the total, while type 1 hides both the count and the
            // total.
            if (!TextUtils.isEmpty(info.get("num"))) {
                if (message.getType() == 1) {
                    tvTotal.setVisibility(View.GONE);
                } else {
                    tvTotal.setText("/" + info.get("num"));
                }

            }
            //如果领到红包了显示该红包金额
            for (RedPacketRecord redPacketRecord : list) {
                // Matches records by receiver id against the user identifier, not the user id; the
                // first match replaces the intent amount with its own.
                if (redPacketRecord.getReceiverId().equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                    tvMoney.setText(redPacketRecord.getMoney() + "元");
                    break;
                }
            }
            // Checked again last, so an explicit failed claim overrides any amount set above.
            if (!getIntent().getBooleanExtra("get_red_pkg", true)) {
                tvMoney.setText("红包领取失败");
            }

            RedPacketDetailsAdapter adapter = new RedPacketDetailsAdapter(this, list);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            Logger.log(TAG, "-------------" + e.toString());
        } finally {
            // Runs on success and on any exception, so the dialog closes and the task reference is
            // dropped without calling release.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (task != null) {
                task = null;
            }
        }
    }

    @Override
    public void onLoadFailed(String info) {
        try {
            if (!TextUtils.isEmpty(info)) {
                // "sendError" marks a failed send rather than a JSON reply, so a generic retry
                // toast is shown and parsing is skipped; the finally block still runs.
                if (info.equals("sendError")) {
                    ToastUtils2.showToast(this, "加载失败,请重试");
                    return;
                }
            }
            // Any other info is parsed as JSON and its message field is toasted.
            String json = JsonHelper.getString2(info, "message");

            ToastUtils2.showToast(this, json);

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (task != null) {
                task = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and cleared only in onDestroy, not in onPause, so it stays true
        // while this screen is paused.
        YjbApplication.getInstance().isRedPkgDetails = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YjbApplication.getInstance().isRedPkgDetails = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (task != null) {
            // A task still set here means no callback arrived, so it is released before the
            // activity goes away.
            task.release();
            task = null;
        }

    }
}
