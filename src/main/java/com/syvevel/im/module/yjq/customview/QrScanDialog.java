/*
 * A full-screen dialog that pages through a list of image paths with one indicator dot per image.
 * On long press it decodes a QR code from the current image on a background thread and shows a
 * save/decode panel. Tapping the decoded row URL-decodes the text and branches on its JSON "type":
 * 4 and 3 open ReceiveMoneyAc or YjcWalletTransAc, 2 starts a group search, 1 loads a user's info,
 * and text with no type is opened as a URL in ShareWebviewAc4Scan. The dialog is the callback
 * target of its presenters, so fields set when a request starts (groupId, memberIds, friendIds,
 * loadingDialog, userInfo) are read when the callback fires. For type 1 the chain is loadUserInfo,
 * then onUserInfoLoaded, then fetch, then one of the friend-check callbacks.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.syvevel.im.Presenter.Im.FriendShipPresenter;
import com.syvevel.im.Presenter.Im.SearchGroupPresenter;
import com.syvevel.im.Presenter.Im.UserInfoPresenter;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.view.FriendCheckCallback;
import com.syvevel.im.Presenter.Im.view.GroupCreateCallback2;
import com.syvevel.im.Presenter.Im.view.UserInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.module.friend.reqaddfriend.ShowUserInfoActivity;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.module.wallet.yjbwallet.YjcWalletTransAc;
import com.syvevel.im.module.yjq.adapter.ViewPagerAdapter;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.NetworkUtils;
import com.json.JsonHelper;
import com.log.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QrScanDialog extends Dialog
        implements FriendCheckCallback, GroupCreateCallback2, UserInfoCallback {

    private static final String TAG = QrScanDialog.class.getSimpleName();
    /**
     * Page index last reported by onPageSelected; it picks which image is decoded on long press
     * and which is saved.
     */
    private int currentPosition;
    /**
     * Bound to the looper of the thread that builds the dialog; the decode result is posted here
     * because it changes views, so the dialog must be constructed on the UI thread.
     */
    private Handler handler = new Handler();
    private LinearLayout indicateLayout, saveLayout;
    /**
     * Index of the dot currently drawn white; starts at the constructor index and is moved by
     * onPageScrolled.
     */
    private int currentIndex;
    private Context context;
    private ArrayList<String> imageList;  //传入的图片地址
    /**
     * Same list object as imageList; the adapter and the dot count read it.
     */
    private ArrayList<String> imagePaths;
    private TextView decodeResultView;
    private View lineView;
    private TextView saveView, cancelView;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Written by the decode thread and read on the UI thread; null means no QR code was found in
     * the current image.
     */
    private String scanResult;
    private SearchGroupPresenter groupRequest;
    private FriendShipPresenter userInfoRequest;
    /**
     * Both are filled when a type 2 result is tapped and read later in onGroupCreateSuccess.
     */
    private ArrayList<String> memberIds, friendIds;
    private String groupId, requestMessage, targetUserId;
    private UserInfoPresenter friendRequest;
    /**
     * Shown only for type 1 requests; both user-info callbacks dismiss it and set it to null.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Kept from onUserInfoLoaded so the friend-check callbacks can build their intents from it.
     */
    private UserInfo userInfo;

    public QrScanDialog(Context context, ArrayList<String> imagePaths, int index) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        this.imagePaths = imagePaths;
        this.currentIndex = index;
        imageList = imagePaths;
        currentPosition = index;
        // Views are built in the constructor, so they exist before show() is called.
        setupViews(currentIndex);
    }

    private void setupViews(int startIndex) {

        // Must run before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.black);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();  //获取对话框当前的参数值
        // MATCH_PARENT on both axes plus zero decor padding makes the dialog fill the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        // Any failure while inflating or wiring views is printed and logged; the dialog stays with
        // whatever was set up before the failure.
        try {
            View view = View.inflate(context, R.layout.dialog_view_pager, null);
            setContentView(view);
            indicateLayout = (LinearLayout) view.findViewById(R.id.indicate_layout);
            HackyViewPager viewPager = (HackyViewPager) findViewById(R.id.view_pager);
            saveLayout = (LinearLayout) view.findViewById(R.id.save_layout);
            decodeResultView = (TextView) view.findViewById(R.id.decode_QRCode);
            lineView = view.findViewById(R.id.line_view);
            saveView = (TextView) view.findViewById(R.id.save_tv);
            cancelView = (TextView) view.findViewById(R.id.cancel_tv);
            // Needs indicateLayout, found just above; all dots start transparent until
            // onPageScrolled colours one.
            addIndicatorDots();
            pagerAdapter = new ViewPagerAdapter(imagePaths, context);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(startIndex);
            pagerAdapter.setOnPageClickListener(new ViewPagerAdapter.OnPageClickListener() {
                @Override
                public void onPageClick() {
                    dismiss();
                }
            });
            pagerAdapter.setOnPageLongClickListener(new ViewPagerAdapter.OnPageLongClickListener() {
                @Override
                public void onPageLongClick() {

                    // QR decoding is kept off the UI thread; the bitmap comes from the adapter's
                    // cache, keyed by the current path.
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            Bitmap bitmap = pagerAdapter.getCachedBitmap(imageList.get(currentPosition));
                            scanResult = QRCodeDecoder.syncDecodeQRCode(bitmap);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (scanResult != null) {
                                        Log.e(TAG, "二维码扫描结果: " + scanResult);
                                        decodeResultView.setVisibility(View.VISIBLE);
                                        lineView.setVisibility(View.VISIBLE);
                                    } else {
                                        decodeResultView.setVisibility(View.GONE);
                                        lineView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }.start();

                    // The panel is shown at once, before decoding ends; the decode row appears
                    // later only if a result was found.
                    saveLayout.setVisibility(View.VISIBLE);
                }
            });

            decodeResultView.setClickable(true);
            decodeResultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLayout.setVisibility(View.GONE);
                    Logger.logMessage(TAG, "二维码扫描结果: " + scanResult);
                    // If URL decoding throws, the raw scan text is used as it is.
                    String result = scanResult;
                    try {
                        // Turns %XX sequences into characters and '+' into spaces, so URL-encoded
                        // JSON can be read by getString2.
                        result = URLDecoder.decode(scanResult, "utf-8");
                        Logger.logMessage(TAG, "转码后: " + result);
                    } catch (Exception e) {

                    }
                    // Example: {"type":"3","address":"abc"} gives type "3" and opens the wallet
                    // screen with addr "abc"; text that is not JSON or has no type takes the web
                    // page branch.
                    String type = JsonHelper.getString2(result, "type");
                    Logger.logMessage(TAG, "type = " + type);
                    if (!TextUtils.isEmpty(type)) {  //trans:type 1 加好友，2加群，3转币，4转账

                        // These are separate ifs, but type holds one value, so at most one branch
                        // runs.
                        if ("4".equals(type)) {
                            Logger.logMessage(TAG, "转账");
                            String user_name = JsonHelper.getString2(result, "user_name");
                            String recv_id = JsonHelper.getString2(result, "recv_id");
                            String money = null;
                            // The money extra is added only when the field is non-empty, so the
                            // receiving screen sees no money key otherwise.
                            if (!TextUtils.isEmpty(JsonHelper.getString2(result, "money"))) {
                                money = JsonHelper.getString2(result, "money");
                            }
                            Intent trans_money = new Intent(context, ReceiveMoneyAc.class);
                            trans_money.putExtra("user_name", user_name);
                            trans_money.putExtra("recv_id", recv_id);
                            if (money != null) {
                                trans_money.putExtra("money", money);
                            }
                            context.startActivity(trans_money);

                        }
                        if ("3".equals(type)) {
                            Logger.logMessage(TAG, "转币");
                            String address = JsonHelper.getString2(result, "address");
                            Intent trans_coin = new Intent(context, YjcWalletTransAc.class);
                            trans_coin.putExtra("addr", address);
                            context.startActivity(trans_coin);

                        }
                        if ("2".equals(type)) {
                            Logger.logMessage(TAG, "加群");
                            // The member list holds only the current user's id; friend_ids from
                            // the code fill the other list.
                            memberIds = new ArrayList<>();
                            memberIds.add(YjbApplication.getInstance().getSpUtil().getUserId());
                            groupId = JsonHelper.getString2(result, "group_id");
                            friendIds = new ArrayList<>();
                            try {
                                // friend_ids must be a JSON array string; on a parse error the ids
                                // added before the error remain and the search still runs.
                                JSONArray array = new JSONArray(JsonHelper.getString2(result, "friend_ids"));
                                for (int i = 0; i < array.length(); ++i) {
                                    friendIds.add(array.getString(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The presenter reports back through onGroupCreateSuccess or onError
                            // on this dialog.
                            groupRequest = new SearchGroupPresenter(QrScanDialog.this,
                                    YjbApplication.getInstance().getSpUtil().getUserId(), groupId,
                                    YjbApplication.getInstance().getSpUtil().getToken(), "Android",
                                    "api/group.php");
                            groupRequest.search();
                        }
                        if ("1".equals(type)) {
                            Logger.logMessage(TAG, "加好友");
                            targetUserId = JsonHelper.getString2(result, "user_id");
                            requestMessage = JsonHelper.getString2(result, "message");
                            // With no network, nothing happens and no message is shown.
                            if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
                                loadingDialog = new LoadingDialog2(context);
                                loadingDialog.setMessage("数据加载中,请稍后...");
                                loadingDialog.setCancelable(true);
                                loadingDialog.show();
                                // Results come back through onUserInfoLoaded or onUserInfoFailed,
                                // which also close the loading dialog.
                                friendRequest = new UserInfoPresenter(QrScanDialog.this, requestMessage,
                                        targetUserId, "1",
                                        YjbApplication.getInstance().getSpUtil().getToken(),
                                        "Android", "api/user.php");
                                friendRequest.loadUserInfo();
                            }
                        }
                    } else {
                        Logger.logMessage(TAG, "跳转到网页");
                        Intent toWebPage = new Intent(context, ShareWebviewAc4Scan.class);
                        // The raw scan text, not the URL-decoded one, is passed as the url.
                        toWebPage.putExtra("url", scanResult);
                        context.startActivity(toWebPage);
                    }
                }
            });
            saveView.setClickable(true);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the image of the page last selected, not the page under the dot.
                    FileUtils.downloadPicture(imageList.get(currentPosition));
                    saveLayout.setVisibility(View.GONE);
                }
            });
            cancelView.setClickable(true);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLayout.setVisibility(View.GONE);
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                    // Called repeatedly during a drag with i as the leftmost visible page; the old
                    // dot turns transparent and dot i turns white. Example: moving from page 0 to
                    // 1, currentIndex becomes 1 once i reaches 1.
                    View newDot = indicateLayout.getChildAt(i);   //滑动后的索引对应的点
                    final View oldDot = indicateLayout.getChildAt(currentIndex);  //当前索引对应的点
                    if (newDot != null && oldDot != null) {
                        ImageView img1 = (ImageView) newDot;
                        ImageView img2 = (ImageView) oldDot;
                        img2.setImageResource(R.drawable.circle_transparent);
                        img1.setImageResource(R.drawable.circle_white);
                        currentIndex = i;
                    }
                    // Any scroll hides the panel and the decode row, so a long-press menu never
                    // stays over a different image.
                    saveLayout.setVisibility(View.GONE);
                    decodeResultView.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                }

                @Override
                public void onPageSelected(int i) {
                    // Kept apart from currentIndex: this one drives decoding and saving, the other
                    // drives the dots.
                    currentPosition = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logMessage(TAG, e.toString());
        }


    }

    private void addIndicatorDots() {

        // Converts 5dp to pixels; at a density of 2.0 each dot gets 10px margin on both sides.
        int d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());


        for (int i = 0; i < imagePaths.size(); i++) {     // 每张图片动态创建一个指示点ImageView
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.circle_transparent);
            indicateLayout.addView(imageView);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1);
            layoutParams.setMargins(d, 0, d, 0);
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onGroupCreateSuccess(String result) {
        try {
            GroupMsgUtils.sendPullGroupAdd(memberIds, friendIds, groupId);
            context.startActivity(new Intent(context, GroupChatActivity.class));
            if (groupRequest != null) {
                groupRequest = null;
            }
        } catch (Exception e) {
            if (groupRequest != null) {
                groupRequest = null;
            }
            Logger.logMessage(TAG, e.toString());
        }

    }

    @Override
    public void onError(String result) {
        try {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            if (groupRequest != null) {
                groupRequest = null;
            }
        } catch (Exception e) {
            if (groupRequest != null) {
                groupRequest = null;
            }
            Logger.logMessage(TAG, e.toString());
        }


    }

    @Override
    public void onUserInfoLoaded(UserInfo info) {
        try {
            userInfo = info;
            if (YjbApplication.getInstance().getSpUtil().getUserId().equals(info.getUserId())) {
                ToastUtils2.showToast(context, "不能添加自己为好友");
            } else {

                userInfoRequest = new FriendShipPresenter(QrScanDialog.this,
                        YjbApplication.getInstance().getSpUtil().getUserId(), info.getUserId(),
                        YjbApplication.getInstance().getSpUtil().getToken(), "Android",
                        "api/friend.php");
                // Answers arrive in onFriendCheckSuccess or onFriendCheckFailed, which read the
                // userInfo stored above.
                userInfoRequest.fetch();
            }

        } catch (Exception e) {
            Logger.logMessage(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (friendRequest != null) {
                friendRequest = null;
            }
        }
    }

    @Override
    public void onUserInfoFailed(String result) {
        try {
            if (!TextUtils.isEmpty(result) && result.equals("sendError")) {  //发送失败
                ToastUtils2.showToast(context, "网络差,发送失败");
            } else {
                String message = JsonHelper.getString2(result, "message");
                ToastUtils2.showToast(context, message);
            }
        } catch (Exception e) {
            Logger.logMessage(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (friendRequest != null) {
                friendRequest = null;
            }
        }
    }

    @Override
    public void onFriendCheckSuccess(String result) {
        try {
            //如果是好友关系,data中的type为1
            String data = JsonHelper.getString2(result, "data");
            // type is read from the nested JSON held in the "data" field of the response.
            String type = JsonHelper.getString2(data, "type");
            if (!TextUtils.isEmpty(type) && type.equals("1")) {
                ToastUtils2.showToast(context, "你们已经是好友关系");
                Intent intentOtherInfo = new Intent(context, ChattingOtherInfo.class);
                intentOtherInfo.putExtra("friend_id", userInfo.getUserId());
                intentOtherInfo.putExtra("user_name", userInfo.getUserName());//登录名
                intentOtherInfo.putExtra("head_img", userInfo.getHeadImg());
                //判断显示哪一个名字
                String showName = !TextUtils.isEmpty(userInfo.getRemarkName()) ? userInfo.getRemarkName() : (!TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() : (!TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() : ""));
                // Example: empty remark and nickname "Bo" give "Bo"; if remark, nickname and user
                // name are all empty the shown name is "".
                intentOtherInfo.putExtra("user_name_show", showName);
                intentOtherInfo.putExtra("friend_nick", userInfo.getNickName());
                context.startActivity(intentOtherInfo);
            } else {
                Intent intent = new Intent(context, ShowUserInfoActivity.class);
                // When not already friends the UserInfo object itself is passed, so it must be
                // Serializable or Parcelable for this putExtra overload.
                intent.putExtra("info", userInfo);
                Logger.logMessage(TAG, "minfo==" + userInfo);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            Logger.logMessage(TAG, e.toString());
        } finally {
            if (userInfoRequest != null) {
                userInfoRequest = null;
            }
        }
    }

    @Override
    public void onFriendCheckFailed(String result) {
        try {
            // A failed friendship check is treated like "not friends" and opens the same profile
            // screen.
            Intent intent = new Intent(context, ShowUserInfoActivity.class);
            intent.putExtra("info", userInfo);
            Logger.logMessage(TAG, "minfo=" + userInfo.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logMessage(TAG, e.toString());
        } finally {
            if (userInfoRequest != null) {
                userInfoRequest = null;
            }
        }
    }
}
