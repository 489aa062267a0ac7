/*
 * Builds the home tab: it inflates the layout, routes taps to task, ad, mining, search and publish
 * screens, and runs a banner carousel and a rotating notice ticker. Remote data loads only from
 * the connectivity receiver registered in onCreateView, and each list is fetched while its field
 * is still null. The ticker is one Runnable that reposts itself on the shared handler every 4000
 * ms; onDestroy and setUserVisibleHint remove or restart it. A start/stop button pair drives a
 * Timer that sends two chat messages per round. Publish screens are opened for a result, and
 * onActivityResult then opens the matching "my published" screen.
 */
package com.syvevel.im.tryant.module.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.ScanPopup;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.MiningActivity;
import com.syvevel.im.module.search.SearchAc;
import com.syvevel.im.peach.activtiy.SendPeachActivity;
import com.syvevel.im.peach.dialog.RealNameDialog;
import com.syvevel.im.tryant.request.MarqueeTaskRequest;
import com.syvevel.im.tryant.request.SlideImageRequest;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.popup.PublishDialog;
import com.syvevel.im.tryant.model.home.HomeRecord;
import com.syvevel.im.tryant.model.task.MakeTaskInfo;
import com.syvevel.im.tryant.module.common.WebViewActivity;
import com.syvevel.im.tryant.module.cpc.CpcHomeActivity;
import com.syvevel.im.tryant.module.cpc.CpcMakeTaskActivity;
import com.syvevel.im.tryant.module.cpc.CpcPublishTaskActivity;
import com.syvevel.im.tryant.module.task.HomeActivity;
import com.syvevel.im.tryant.module.task.TaskMakeTaskActivity;
import com.syvevel.im.tryant.module.traffictask.auto.MyPublishAtActivity;
import com.syvevel.im.tryant.module.traffictask.auto.PublishTaskActivity;
import com.syvevel.im.tryant.module.traffictask.hand.HandMakeMoneyActivity;
import com.syvevel.im.tryant.module.traffictask.main.TrafficHomeActivity;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.newpage.MainActivity2;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页片段
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Log tag used by the request callbacks and the message send error handler.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    private View rootView; // Fragment根视图
    private Banner banner; // 广告轮播条
    private TextView newhandTv; // 新手任务按钮
    private TextView cpcTv; // cpc广告按钮
    private TextView trafficTv; // 流量任务按钮
    private TextView taskTv; // 好友任务按钮
    private TextView gameTv; // 游戏按钮
    private LinearLayout noticeLayout; // 动态布局
    private ImageView noticeImg; // 动态的头像图片
    private TextView noticeText; // 显示动态内容
    private Button publishBtn; // 任务发布按钮
    private RelativeLayout topPriceLayout; // 置顶价
    private RelativeLayout newestCpcLayout; // 最新cpc广告
    private LinearLayout peachLayout;

    /**
     * Null means not loaded yet, or the last parse failed; the receiver reloads only while it is
     * null. An empty but non-null list therefore stops reloading and never starts the ticker.
     */
    private ArrayList<HomeRecord> noticeList; // 自动喊单动态数据
    /**
     * Null until the slide request succeeds; the receiver uses that null check to fetch once, and
     * initBanner falls back to defaultBanners while it is null or empty.
     */
    private ArrayList<String> bannerImages; // 广告图片链接数据
    /**
     * Kept index-aligned with bannerImages, so a banner click position picks the link of the image
     * shown at that position.
     */
    private ArrayList<String> bannerLinks; // 广告超链接地址数据

    /**
     * Single handler instance for the ticker; removeCallbacks only cancels posts made through this
     * same object, so every post and removal must use it.
     */
    private Handler handler = new Handler();
    private Runnable noticeRunnable; // 动态循环显示
    /**
     * Index of the next notice to show; the runnable wraps it to 0 once it reaches the list size.
     */
    private int noticeIndex; // 动态循环索引
    /**
     * Set by the ticker to the entry currently on screen and read by openNoticeTarget when the
     * notice row is tapped.
     */
    private String noticeTaskId; // 动态所属任务id
    private String noticeType; // 动态任务类型
    /**
     * Registered in onCreateView and unregistered and nulled in onDestroyView, so it receives
     * broadcasts only while the view exists.
     */
    private NetworkReceiver receiver; // 网络连接状态接收器
    /**
     * Drawable resource ids shown until remote banner URLs arrive or when the server returns none.
     */
    private ArrayList<Integer> defaultBanners; // 默认广告条数据

    private ImageView rightMore;
    private ImageView mainSearch;
    private Button startBtn;
    private Button stopBtn;
    /**
     * Background timer for the repeating message rounds; null whenever no rounds are scheduled.
     */
    private Timer timer; // 测试消息定时器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.frament_tryant_home, container, false);
        initViews();
        defaultBanners = new ArrayList<>();
        defaultBanners.add(R.drawable.banner1);
        defaultBanners.add(R.drawable.banner3);
        // Runs before any network data, so the first display uses defaultBanners unless
        // bannerImages survived from an earlier view of this fragment.
        initBanner();
        // Restart the ticker from the first entry whenever the view is rebuilt.
        noticeIndex = 0;
        receiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Banners and notices are requested only from this receiver's callbacks, so without this
        // registration the page stays on its defaults.
        getActivity().registerReceiver(receiver, intentFilter);
        return rootView;
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        banner = (Banner) rootView.findViewById(R.id.banner);
        newhandTv = (TextView) rootView.findViewById(R.id.newhand_tv);
        cpcTv = (TextView) rootView.findViewById(R.id.cpc_tv);
        trafficTv = (TextView) rootView.findViewById(R.id.traffic_tv);
        taskTv = (TextView) rootView.findViewById(R.id.task_tv);
        gameTv = (TextView) rootView.findViewById(R.id.game_tv);
        noticeLayout = (LinearLayout) rootView.findViewById(R.id.notice_layout);
        noticeImg = (ImageView) rootView.findViewById(R.id.notice_img);
        noticeText = (TextView) rootView.findViewById(R.id.notice_tv);
        publishBtn = (Button) rootView.findViewById(R.id.publish_btn);
        topPriceLayout = (RelativeLayout) rootView.findViewById(R.id.top_price_layout);
        newestCpcLayout = (RelativeLayout) rootView.findViewById(R.id.newest_cpc_layout);
        peachLayout = (LinearLayout) rootView.findViewById(R.id.ll_peach);
        rightMore= (ImageView) rootView.findViewById(R.id.right_more);
        mainSearch= (ImageView) rootView.findViewById(R.id.main_search);

        newhandTv.setClickable(true);
        newhandTv.setOnClickListener(this);
        cpcTv.setClickable(true);
        cpcTv.setOnClickListener(this);
        trafficTv.setClickable(true);
        trafficTv.setOnClickListener(this);
        taskTv.setClickable(true);
        taskTv.setOnClickListener(this);
        gameTv.setClickable(true);
        gameTv.setOnClickListener(this);
        noticeLayout.setClickable(true);
        noticeLayout.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
        topPriceLayout.setClickable(true);
        topPriceLayout.setOnClickListener(this);
        newestCpcLayout.setClickable(true);
        newestCpcLayout.setOnClickListener(this);
        peachLayout.setOnClickListener(this);
        rightMore.setOnClickListener(this);
        mainSearch.setOnClickListener(this);

        startBtn = (Button) rootView.findViewById(R.id.start_btn);
        stopBtn = (Button) rootView.findViewById(R.id.stop_btn);
        // 每分钟发送一轮测试消息
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel any running timer first so repeated presses never leave two schedules
                // sending in parallel.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Zero initial delay sends the first round at once, then every 60000 ms at a fixed
                // rate.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread; once the fragment is detached
                        // getActivity is null and the round is skipped.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Hop to the UI thread so sendMessage and the counter update always run on
                        // one thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both messages of a round share the current counter as serial
                                // number before it is incremented, e.g. round one sends "0" twice
                                // and the next round sends "1".
                                sendMessage(2, "1746", String.valueOf(counter));
                                sendMessage(1, "297", String.valueOf(counter));
                                counter++;
                            }
                        });
                    }
                }, 0L, 60000L);
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nulling after cancel lets the start button and onDestroyView tell that nothing
                // is scheduled.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        });

    }

    /**
     * Serial number source for the timed rounds; it is never reset, so stopping and restarting
     * continues from the last value.
     */
    int counter = 0;

    /**
     * Builds a multi-send presenter from the stored user identifier and user id, forwarding
     * chatType, destId and serialNum; most other arguments are passed as null or empty.
     */
    private void sendMessage(int chatType, String destId, String serialNum) {
        SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                destId, chatType, serialNum, "", "", "1", "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "api/message.php");
        presenter.send();
        presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
            @Override
            public void onSuccess(String s) {
                // The success body is parsed in two steps: the data field as a JSON string, then
                // message_id inside it, which is passed with the same destId to GroupMsgUtils.
                String data = JsonHelper.getStringField(s, "data");
                String serialId = JsonHelper.getStringField(data, "message_id");
                GroupMsgUtils.sendGroupMessage(destId, serialId);
            }

            @Override
            public void onError(String s) {
                // Errors are only logged; the failed message is not retried and the counter has
                // already moved on.
                try {
                    Log.e(TAG, s);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }

            }
        });
    }

    private void sendTestMessages() {
        for (int i = 0; i < 500; i++) {
            new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    "2453", 2, "17a-   " + String.valueOf(i), "", "", "1", "", "", "",
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php").send();
            new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    "1687", 2, "17b-   " + String.valueOf(i), "", "", "1", "", "", "",
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php").send();
            new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    "2455", 2, "17c-   " + String.valueOf(i), "", "", "1", "", "", "",
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php").send();
            new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    "297", 1, "17d-   " + String.valueOf(i), "", "", "1", "", "", "",
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php").send();
            new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    "1746", 2, "17e-   " + String.valueOf(i), "", "", "1", "", "", "",
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php").send();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.newhand_tv:
                // 跳转到新手任务页面
                startActivity(new Intent(getActivity(), NewHandActivity.class));
                break;
            case R.id.cpc_tv:
                // 跳转到cpc广告页面
                startActivity(new Intent(getActivity(), CpcHomeActivity.class));
                break;
            case R.id.traffic_tv:
                // 跳转到流量任务页面
                startActivity(new Intent(getActivity(), TrafficHomeActivity.class));
                break;
            case R.id.task_tv:
                // 跳转到好友任务页面
                startActivity(new Intent(getActivity(), HomeActivity.class));
                break;
            case R.id.game_tv:
                // 跳转到挖矿页面
                Intent miningIntent = new Intent(getActivity(), MiningActivity.class);
                // user_name is filled from getUserId and user_id from getUserIdentifier; keep this
                // pairing in step with whatever reads these extras.
                miningIntent.putExtra("user_name", YjbApplication.getInstance().getSpUtil().getUserId());
                miningIntent.putExtra("user_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                miningIntent.putExtra("api_token", YjbApplication.getInstance().getSpUtil().getToken());
                startActivity(miningIntent);
                break;
            case R.id.notice_layout:
                // noticeType stays null until the ticker has shown at least one entry, so taps
                // before the first notice are ignored.
                if (noticeType != null && !noticeType.isEmpty()) {
                    openNoticeTarget();
                }
                break;
            case R.id.publish_btn:
                showPublishDialog();
                break;
            case R.id.top_price_layout:
                // Opens the same screen as the friend-task button, with no extra to pick a page.
                Intent topPriceIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(topPriceIntent);
                break;
            case R.id.newest_cpc_layout:
                Intent newestCpcIntent = new Intent(getActivity(), CpcHomeActivity.class);
                startActivity(newestCpcIntent);
                break;
            case R.id.ll_peach:
                // Confirm shows a toast and opens SendPeachActivity; cancelling only closes the
                // dialog.
                RealNameDialog.Builder builder = new RealNameDialog.Builder(getActivity())
                        .setTitle("请实名认证")
                        .setContent("领取此次福利，需要实名制，\n并且年龄需在60岁以上")
                        .setCancelText("取消")
                        .setConfirmText("实名认证")
                        .setShowCancel(true)
                        .setListener(new RealNameDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(View v) {
                                Toast.makeText(getActivity(), "进行实名认证", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SendPeachActivity.class);
                                startActivity(intent);
                            }
                        });
                RealNameDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.right_more:
                // Casts the host to MainActivity2 twice, so this fragment must be hosted by that
                // activity or the tap throws ClassCastException.
                new ScanPopup(getActivity(), (MainActivity2) getActivity(), ((MainActivity2) getActivity()), R.layout.set_add, rightMore, 0, 5).show();
                break;
            case R.id.main_search:
                startActivity(new Intent(getActivity(), SearchAc.class));
                break;
        }
    }

    // 停止动态自动滚播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the ticker keeps reposting itself every 4000 ms and touching views
        // after the fragment is gone.
        if (handler != null && noticeRunnable != null) {
            handler.removeCallbacks(noticeRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop the message rounds with the view so timer tasks do not outlive it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Undo the registration made in onCreateView; nulling the field prevents a second
        // unregister, which Android rejects with IllegalArgumentException.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pending network error toast so it does not linger over the next screen.
        ToastUtils2.cancelToast(); // 移除Toast
    }

    // 监听切换跳转该Fragment，实现动态自动滚播停止处理
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden the ticker is removed; when shown it is removed and reposted with no delay,
        // so exactly one chain runs and the display resumes at once.
        if (!isVisibleToUser && handler != null && noticeRunnable != null) {
            handler.removeCallbacks(noticeRunnable);
        } else if (isVisibleToUser && handler != null && noticeRunnable != null
                && noticeList != null && !noticeList.isEmpty()) {
            handler.removeCallbacks(noticeRunnable);
            handler.postDelayed(noticeRunnable, 0);
        }
    }

    /**
     * 跳转到自动喊单关联的页面
     */
    private void openNoticeTarget() {
        // noticeType must be a decimal integer string or parseInt throws; types 2, 3 and 4
        // navigate and any other value, including 1, does nothing.
        switch (Integer.parseInt(noticeType)) {
            case 2: // 好友任务
                MakeTaskInfo makeTaskInfo = new MakeTaskInfo();
                // noticeTaskId holds the task_id value, which the notice parser stores in
                // HomeRecord.remark.
                makeTaskInfo.taskId = noticeTaskId;
                makeTaskInfo.isMine = false;
                Intent taskIntent = new Intent(getActivity(), TaskMakeTaskActivity.class);
                taskIntent.putExtra("task_info_obj", makeTaskInfo);
                startActivity(taskIntent);
                break;
            case 3: // cpc广告
                Intent cpcIntent = new Intent(getActivity(), CpcMakeTaskActivity.class);
                cpcIntent.putExtra("task_id", noticeTaskId);
                startActivity(cpcIntent);
                break;
            case 4: // 流量任务
                // Traffic notices open the hand make-money screen without passing the task id.
                Intent trafficIntent = new Intent(getActivity(), HandMakeMoneyActivity.class);
                startActivity(trafficIntent);
                break;
        }
    }

    /**
     * 初始化广告轮播条
     */
    private void initBanner() {
        banner.setImageLoader(new GlideImageLoader());
        // 设置图片源
        if (bannerImages == null || bannerImages.size() == 0) {
            banner.setImages(defaultBanners);
        } else {
            banner.setImages(bannerImages);
        }
        // 设置自动轮播
        banner.isAutoPlay(true);
        // 设置轮播间隔时间
        banner.setDelayTime(1500);
        banner.start();
        // 广告条监听事件
        banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                String link = "";
                // Position maps straight into bannerLinks; with 3 loaded images, tapping position
                // 2 opens the third adv_url.
                if (bannerLinks != null && bannerLinks.size() > 0) {
                    link = bannerLinks.get(position);
                }
                // 跳至Webview
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", link);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示发布任务的弹框
     */
    private void showPublishDialog() {
        // Final so the channel listener can dismiss this same dialog.
        final PublishDialog dialog = new PublishDialog(getActivity());
        dialog.setChannelListener(new PublishDialog.ChannelSelectListener() {
            @Override
            public void onChannelSelected(int id) {
                // Channel ids 1 to 4 map to the four publish screens, each with its own request
                // code; other ids only close the dialog.
                switch (id) {
                    case 1: // 跳转到发布cpc广告页面
                        Intent cpcIntent = new Intent(getActivity(), CpcPublishTaskActivity.class);
                        startActivityForResult(cpcIntent, REQUEST_CPC_PUBLISH);
                        break;
                    case 2: // 跳转到发布自动喊单广告页面
                        Intent publishAtIntent = new Intent(getActivity(), PublishTaskActivity.class);
                        startActivityForResult(publishAtIntent, REQUEST_AUTO_PUBLISH);
                        break;
                    case 3: // 跳转到发布手动赚币发布页面
                        Intent publishHandIntent = new Intent(getActivity(), com.syvevel.im.tryant.module.traffictask.hand.PublishTaskActivity.class);
                        startActivityForResult(publishHandIntent, REQUEST_HAND_PUBLISH);
                        break;
                    case 4: // 跳转到发布好友任务页面
                        Intent publishTaskIntent = new Intent(getActivity(), com.syvevel.im.tryant.module.task.PublishTaskActivity.class);
                        startActivityForResult(publishTaskIntent, REQUEST_TASK_PUBLISH);
                        break;
                }
                // Dismissed after every selection, including unmatched ids.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Request codes must stay distinct, since onActivityResult picks the follow-up screen from the
     * code alone.
     */
    private static final int REQUEST_CPC_PUBLISH = 11;
    private static final int REQUEST_TASK_PUBLISH = 12;
    private static final int REQUEST_AUTO_PUBLISH = 13;
    private static final int REQUEST_HAND_PUBLISH = 14;

    /**
     * 发布任务成功返回后，跳转到对应的我的发布页面
     * @param requestCode 发布任务请求码
     * @param resultCode  结果码
     * @param data        Intent数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish leads anywhere; cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CPC_PUBLISH: // 跳转到cpc广告页面
                    Intent cpcIntent = new Intent(getActivity(), CpcHomeActivity.class);
                    cpcIntent.putExtra("set_current_item", 1); // 我的广告页面
                    startActivity(cpcIntent);
                    break;
                case REQUEST_TASK_PUBLISH: // 跳转到好友任务页面
                    Intent taskIntent = new Intent(getActivity(), HomeActivity.class);
                    taskIntent.putExtra("viewpager_item_id", 1); // 发布的任务页面
                    startActivity(taskIntent);
                    break;
                case REQUEST_AUTO_PUBLISH: // 跳转到自动喊单我的发布页面
                    Intent autoIntent = new Intent(getActivity(), MyPublishAtActivity.class);
                    startActivity(autoIntent);
                    break;
                case REQUEST_HAND_PUBLISH: // 跳转到手动赚币我的发布页面
                    Intent handIntent = new Intent(getActivity(), HandMakeMoneyActivity.class);
                    handIntent.putExtra("set_current_item", 1); // "我的发布页面"；
                    startActivity(handIntent);
                    break;
            }
        }
    }

    /**
     * 网络连接状态广播接收器
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses getActivity for the system service; the receiver only gets callbacks between
            // onCreateView and onDestroyView, while the fragment is attached.
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                // Each list is requested only while still null, so repeated connectivity changes
                // do not refetch loaded data.
                if (bannerImages == null) {
                    loadBanners(); // 加载广告轮播条
                }
                if (noticeList == null) {
                    loadNoticeList(); // 加载自动喊单广告滚播条
                }
            } else { // 如果当前获取不到网络状态，并且上述数据都已加载完成，便不再提示
                // The error toast appears only while at least one of the two lists is still
                // missing.
                if (noticeList == null || bannerImages == null) {
                    ToastUtils2.showToast(context, "网络出错啦!");
                }
            }
        }
    }

    /**
     * 加载自动喊单信息滚播条
     */
    private void loadNoticeList() {
        // Notice request carries the stored user id and platform name; its callbacks do the
        // parsing and start the ticker.
        MarqueeTaskRequest marqueeTaskRequest = new MarqueeTaskRequest(YjbApplication.getInstance().
                getSpUtil().getUserId(), "Android", "http://app.example/api/home.php");
        marqueeTaskRequest.setSuccessListener(new MarqueeTaskRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // New list created before parsing; on any exception it is reset to null below
                    // so a later network change retries.
                    noticeList = new ArrayList<>();
                    String data = JsonHelper.getStringField(response, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray jsonArray = new JSONArray(list);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        HomeRecord homeRecord = new HomeRecord();
                        // HomeRecord fields are reused under other names: date holds the image
                        // URL, amount holds create_time and remark holds task_id, and the ticker
                        // reads them that way.
                        homeRecord.id = object.getString("user_id");
                        homeRecord.title = object.getString("title");
                        homeRecord.date = object.getString("image");
                        homeRecord.amount = object.getString("create_time");
                        homeRecord.type = object.getString("type");
                        homeRecord.remark = object.getString("task_id");
                        noticeList.add(homeRecord);
                    }

                    // The runnable shows one entry, advances the index and reposts itself, so it
                    // runs until someone removes it from the handler.
                    noticeRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Wrap-around: with 3 entries the index shows 0, 1, 2, then reaches 3,
                            // equal to the size, and restarts at 0.
                            if (noticeIndex == noticeList.size()) {
                                noticeIndex = 0;
                            }
                            noticeTaskId = noticeList.get(noticeIndex).remark;
                            noticeType = noticeList.get(noticeIndex).type;
                            String title = noticeList.get(noticeIndex).title;
                            String imageUrl = noticeList.get(noticeIndex).date;
                            if (!imageUrl.isEmpty() && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
                                imageUrl = "http://" + imageUrl; // 拼接链接地址
                            }
                            // Placeholder image chosen by notice type; an unknown type keeps 0.
                            int defaultImageId = 0;
                            if (noticeList.get(noticeIndex).type.equals("1")) {
                                defaultImageId = R.drawable.traffic;
                            } else if (noticeList.get(noticeIndex).type.equals("2")) {
                                defaultImageId = R.drawable.task_icon_85;
                            } else if (noticeList.get(noticeIndex).type.equals("3")) {
                                defaultImageId = R.drawable.cpc_icon;
                            } else if (noticeList.get(noticeIndex).type.equals("4")) {
                                defaultImageId = R.drawable.traffic;
                            }
                            // Colours the part between "了" and the last "任": if "了" is at index 3
                            // and the last "任" at index 10, start is 5 and end is 9, so characters
                            // 5 to 8 get the span.
                            int start = title.indexOf("了") + 2;
                            int end = title.lastIndexOf("任") - 1;
                            SpannableString resultStr = new SpannableString(title);
                            // Guards missing markers: without "了" start becomes 1, without "任" end
                            // becomes -2, and then no span is applied.
                            if (start < end) {
                                resultStr.setSpan(new ForegroundColorSpan(Color.parseColor("#ec5023")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // First pair of animators moves text and avatar up by 70 over 250 ms;
                            // the second pair moves them from 70 back to 0 over the same time.
                            float[] values = {0, -70};
                            ObjectAnimator animator1 = ObjectAnimator.ofFloat(noticeText, "translationY", values).setDuration(250);
                            ObjectAnimator animator3 = ObjectAnimator.ofFloat(noticeImg, "translationY", values).setDuration(250);
                            animator3.start();
                            animator1.start();
                            // Text and image are swapped without waiting for the first animations
                            // to end.
                            noticeText.setText(resultStr);
                            ImageLoader.getInstance().displayImage(imageUrl, noticeImg, ImageLoaderHelper.buildCircleOptionsWithPlaceholder
                                    (defaultImageId));
                            float[] values2 = {70, 0};
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(noticeText, "translationY", values2).setDuration(250);
                            ObjectAnimator animator4 = ObjectAnimator.ofFloat(noticeImg, "translationY", values2).setDuration(250);
                            animator4.start();
                            animator2.start();
                            // Advance first so the next run, 4000 ms later, shows the following
                            // entry.
                            noticeIndex++;
                            handler.postDelayed(this, 4000);
                        }
                    };
                    // Start the loop only when there is at least one entry, matching the guard in
                    // setUserVisibleHint.
                    if (!noticeList.isEmpty()) {
                        handler.postDelayed(noticeRunnable, 0);
                    }
                } catch (Exception e) {
                    // Reset to null so the receiver treats notices as not loaded and tries again
                    // on the next connectivity broadcast.
                    noticeList = null;
                    Logger.log(TAG, e.toString());
                }
            }
        });
        marqueeTaskRequest.setErrorListener(new MarqueeTaskRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // The error body is expected to be JSON with a message field; if it is not,
                    // the parse exception text is logged instead.
                    Logger.log(TAG, JsonHelper.getStringField(response, "message"));
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        marqueeTaskRequest.send();
    }

    /**
     * 加载首页广告轮播条
     */
    private void loadBanners() {
        final SlideImageRequest slideImageRequest = new SlideImageRequest(YjbApplication.getInstance().
                getSpUtil().getUserId(), "Android", "http://app.example/api/home.php");
        slideImageRequest.setSuccessListener(new SlideImageRequest.SlideImageSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Response is unwrapped as data then list, each a JSON string, before building
                    // the array.
                    String data = JsonHelper.getStringField(response, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    JSONArray jsonArray = new JSONArray(list);
                    // Both lists are rebuilt together so adv_img and adv_url stay index-aligned.
                    bannerLinks = new ArrayList<>();
                    bannerImages = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String image = jsonObject.getString("adv_img");
                        String url = jsonObject.getString("adv_url");
                        bannerImages.add(image);
                        bannerLinks.add(url);
                    }
                    // Re-run the banner setup so the carousel switches from defaults to the loaded
                    // URLs and the click listener reads the new links.
                    initBanner();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        slideImageRequest.setErrorListener(new SlideImageRequest.SlideImageErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    Logger.log(TAG, JsonHelper.getStringField(response, "message"));
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        slideImageRequest.send();
    }

}
