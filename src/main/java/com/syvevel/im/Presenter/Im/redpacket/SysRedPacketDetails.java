/*
 * Shows the details of a system red packet, with a header built from the parcelled ChatMessage in
 * the "msg" extra. After RedPacketInfoPresenter answers, it also shows the counts, the amount the
 * current user got and the list of receivers. onCreate fills the header, shows a loading dialog
 * when the network is up and starts the request; the presenter then calls showReceivers or
 * onLoadFailed, and both close the dialog and drop the presenter. Packets with an ad URL get a
 * clickable ad area that opens ShowAdWebviewAc2. The application flag isRedPkgDetails is true from
 * onResume until onDestroy.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.json.JsonHelper;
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

/**
 * 系统红包的详情页面
 *
 */
public class SysRedPacketDetails extends Activity implements RedPacketDetailsCallback {


    private static final String TAG = "SysRedPacketDetails";
    private ImageView backImageView;
    private TextView senderNameView;
    private TextView messageView;
    private TextView moneyView;
    private TextView receivedCountView;
    private TextView totalCountView;
    private ImageView senderHeadView;
    private TextView tipView;
    private Intent intent;
    private ListView listView;
    private Button walletButton;//我的钱包按钮
    private ChatMessage redPacketMessage;
    /**
     * Pending info request; set to null once a reply arrives, so onDestroy only releases one that
     * is still running.
     */
    private RedPacketInfoPresenter requestTask;
    /**
     * Created only when the network is available, so it can be null in every place it is
     * dismissed.
     */
    private LoadingDialog2 progressDialog;

    private LinearLayout adLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.red_packet_details);
            intent = getIntent();
            backImageView = (ImageView) findViewById(R.id.redpacket_details_back);
            walletButton = (Button) findViewById(R.id.redpacket_details_my);
            messageView = (TextView) findViewById(R.id.redpacket_details_msg);
            moneyView = (TextView) findViewById(R.id.redpacket_details_money);
            receivedCountView = (TextView) findViewById(R.id.redpacket_details_num1);
            totalCountView = (TextView) findViewById(R.id.redpacket_details_num2);
            listView = (ListView) findViewById(R.id.redpacket_details_listv);
            senderHeadView = (ImageView) findViewById(R.id.redpacket_details_head);
            tipView = (TextView) findViewById(R.id.tip);
            senderNameView = (TextView) findViewById(R.id.who_send_name);
            adLayout = (LinearLayout) findViewById(R.id.ad_view);

            listView.setVisibility(View.GONE);
            // Pauses image loading while the list is scrolled or flung, which keeps scrolling
            // through the receivers' avatars smooth.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            // get_red_pkg defaults to true, so only an explicit false shows the failure text;
            // showReceivers sets that text again after filling in the amount.
            if (!getIntent().getBooleanExtra("get_red_pkg", true)) {
                moneyView.setText("红包领取失败");
            }

            redPacketMessage = intent.getParcelableExtra("msg");
            //广告红包
            if (!TextUtils.isEmpty(redPacketMessage.adUrl)) {
                // The ad area opens ShowAdWebviewAc2 with the ad URL and the message image; a
                // non-empty "img" makes that screen show its ad dialog first.
                adLayout.setVisibility(View.VISIBLE);
                adLayout.setClickable(true);

                adLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Logger.log( TAG, "广告红包消息详情----");
                        Intent intent = new Intent(SysRedPacketDetails.this, ShowAdWebviewAc2.class);
                        intent.putExtra(ShowAdWebviewAc2.EXTRA_URL, redPacketMessage.adUrl);
                        intent.putExtra("img", redPacketMessage.getRealImage());

                        startActivity(intent);
                    }
                });

            }


            // Packets from or to user id "6" get the bundled system icon as head image, replacing
            // whatever image the message carried.
            if (redPacketMessage.getFrouserid().equals("6")|| redPacketMessage.getTouserid().equals("6")) {
                redPacketMessage.setHeadImg("assets://system_informs_icon.png");
            }
            ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(redPacketMessage.getHeadImg()) ? redPacketMessage.getHeadImg() : "", senderHeadView, ImageLoaderUtils.buildRoundAvatarOptions());
            // Falls back to the default red packet string when the message's image field is empty.
            messageView.setText(!TextUtils.isEmpty(redPacketMessage.getImage()) ? redPacketMessage.getImage() : getResources().getString(R.string.red_packet));
            senderNameView.setText("赢金宝系统的红包");

            // Without a network the request is still started, but no loading dialog is shown.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                progressDialog = new LoadingDialog2(SysRedPacketDetails.this);
                progressDialog.setMessage("加载中,请稍后...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            //加载红包数据
            requestTask = new RedPacketInfoPresenter(this, redPacketMessage.getMessage(), YjbApplication.getInstance().getSpUtil().getUserId(),
                    YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/hongbao.php");
            // The reply comes back through showReceivers or onLoadFailed.
            requestTask.loadRedPacketInfo();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            // Returning here skips the back and wallet listeners below, so after a setup failure
            // neither button responds.
            return;
        }

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //我的钱包
        walletButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SysRedPacketDetails.this, MyWalletAc1.class));

            }
        });

    }


    /**
     * Fills the header counts and the receiver list from the reply. The setText calls on moneyView
     * run in order and the last one wins: first the fully-taken text, then the current user's
     * amount, then the failure text.
     */
    @Override
    public void showReceivers(Map<String, String> headMap, ArrayList<RedPacketRecord> body) {
        //给头部红包信息数据赋值
        try {

            if (body != null) {

                // Type 1 packets hide both counts; other types show received/total, for example 3
                // records with num "5" show 3 and "/5个".
                if (redPacketMessage.getType() == 1) {
                    receivedCountView.setVisibility(View.GONE);
                } else {
                    receivedCountView.setText(body.size() + "");
                }
            }
            if (!TextUtils.isEmpty(headMap.get("num"))) {
                if (redPacketMessage.getType() == 1) {
                    totalCountView.setVisibility(View.GONE);
                } else {
                    totalCountView.setText("/" + headMap.get("num") + "个");
                }

            }
            // A missing or non-numeric "num" skips the fully-taken check. The finally block still
            // closes the dialog.
            String num = headMap.get("num");
            // For example, num "5" with 5 records marks the packet as fully taken and hides the
            // tip, while 4 records leave the text as it was.
            if (!TextUtils.isEmpty(num) && TextUtils.isDigitsOnly(num) && body.size() == Integer.valueOf(num)) {
                moneyView.setText("红包已经被抢完");
                tipView.setVisibility(View.GONE);
            }
            // The record whose user id matches the logged-in user replaces the text with that
            // amount, for example a money value of 1.5 shows "1.5元". A null body throws either
            // here or in the check above, so the catch logs it and the list is not shown.
            for (RedPacketRecord r : body) {
                if (r.getUserId().equals(YjbApplication.getInstance().getSpUtil().getUserId())) {
                    moneyView.setText(r.getMoney() + "元");
                    break;
                }

            }

            // This check comes after the amount so that a failed grab overrides any amount found
            // in the list.
            if (!getIntent().getBooleanExtra("get_red_pkg", true)) {
                moneyView.setText("红包领取失败");
            }
            //给领取人显示列表添加数据
            RedPacketDetailsAdapter adapter = new RedPacketDetailsAdapter(SysRedPacketDetails.this, body);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.log(TAG, "-------------" + e.toString());
        } finally {
            // Runs after success and after an exception alike, so the dialog always closes and the
            // finished presenter is dropped.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (requestTask != null) {
                requestTask = null;
            }
        }
    }

    @Override
    public void onLoadFailed(String data) {
        try {
            // "sendError" is the timeout marker and gets a generic retry toast; any other reply is
            // shown through its "message" field.
            if (!TextUtils.isEmpty(data) && data.equals("sendError")) {
                ToastUtils2.showToast(SysRedPacketDetails.this, "加载失败,请重试");
            } else {
                ToastUtils2.showToast(SysRedPacketDetails.this, JsonHelper.getString2(data, "message"));
            }

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (requestTask != null) {
                requestTask = null;
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume and cleared only in onDestroy, so the flag stays true while this
        // screen is paused behind another.
        YjbApplication.getInstance().isRedPkgDetails = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YjbApplication.getInstance().isRedPkgDetails = false;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A presenter still set here means no reply arrived; release() is called on it before the
        // reference is dropped.
        if (requestTask != null) {
            requestTask.release();
            requestTask = null;
        }
    }
}
