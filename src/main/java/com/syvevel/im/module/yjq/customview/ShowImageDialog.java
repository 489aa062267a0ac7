/*
 * Shows an image from a URL and, after a long press, offers to save it or act on a QR code found
 * in it. Glide keeps the loaded bitmap in qrBitmap; a long press decodes it on a worker thread
 * into qrResult and posts back to show the decode option. Tapping that option URL-decodes qrResult
 * and dispatches on its JSON "type". "4" opens ReceiveMoneyAc, "3" opens YjcWalletTransAc, "2"
 * starts a group search answered by onGroupCreateSuccess or onError, and "1" loads a user and then
 * checks friendship through the other callbacks. With no type, the text opens as a web page.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.json.JsonHelper;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowImageDialog extends Dialog implements FriendCheckCallback, GroupCreateCallback2, UserInfoCallback {

    private static final String TAG = ShowImageDialog.class.getSimpleName();
    private Context context;
    private ImageView imageView;
    /**
     * This Handler is created during construction, so it is bound to the constructing thread's
     * looper. The runnable posted from the decoding thread therefore updates views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The decoding thread writes this after a long press, and the decode click reads it. It is
     * null until a decode has run, and it stays null when no code was found.
     */
    private String qrResult;
    private LinearLayout saveLayout;
    private TextView decodeTextView,saveTextView,cancelTextView;
    /**
     * This is filled only once Glide reports the image ready. A long press before then passes
     * whatever it held to the decoder, which is null at first.
     */
    private Bitmap qrBitmap;
    private FriendShipPresenter friendAddRequest;
    private LoadingDialog2 loadingDialog;
    /**
     * The type "2" branch sets this up. onGroupCreateSuccess reads it later, together with
     * friendIds and groupId.
     */
    private ArrayList<String> memberIds;
    private ArrayList<String> friendIds;
    private SearchGroupPresenter groupCreateRequest;
    private String message;
    private String userId;
    private UserInfoPresenter addFriendRequest;
    private String groupId;
    /**
     * Kept from onUserInfoLoaded so both friend-check callbacks can open a screen for that user.
     */
    private UserInfo userInfo;

    public ShowImageDialog(Context context, String shareUrl) {
        super(context,android.R.style.Theme_Dialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A black background, zero decor padding and MATCH_PARENT width and height make the dialog
        // cover the screen, with the image centered.
        Window window =getWindow();
        window.setBackgroundDrawableResource(android.R.color.black);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        try {
            final View dialogView = View.inflate(context, R.layout.dialog_yjq_show_image, null);
            setContentView(dialogView);
            imageView = (ImageView) dialogView.findViewById(R.id.show_img);
            saveLayout = (LinearLayout) dialogView.findViewById(R.id.save_layout);
            decodeTextView = (TextView) dialogView.findViewById(R.id.decode_QRCode);
            saveTextView = (TextView) dialogView.findViewById(R.id.save_tv);
            cancelTextView = (TextView) dialogView.findViewById(R.id.cancel_tv);

            if (!shareUrl.startsWith("http://") && !shareUrl.startsWith("https://")) {
                shareUrl = "http://" + shareUrl;
            }
            ImageLoader.getInstance().displayImage(shareUrl, imageView, ImageLoaderUtils.buildAccountOptions());
            final String finalShareUrl = shareUrl;
            // Glide loads the same URL a second time as a Bitmap, so the pixels are at hand for QR
            // decoding. Its request into imageView also shows the placeholder while loading.
            Glide.with(context)
                    .load(shareUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            e.printStackTrace();
                            LogUtils.log(TAG,e.toString());
                            // Returning false in both callbacks lets Glide finish the request
                            // normally, so the listener only watches the result.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            LogUtils.log(TAG,"onResourceReady: "+model);
                            qrBitmap = resource;
                            return false;
                        }
                    })
                    .placeholder(R.drawable.main_tab_cicle_account)
                    .into(imageView);

            decodeTextView.setClickable(true);
            decodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The save/decode menu closes first, whichever branch follows.
                    saveLayout.setVisibility(View.GONE);
                    LogUtils.log(TAG,"二维码扫描结果: "+qrResult);
                    String decodeResult = qrResult;
                    try {

                        // If decoding throws, decodeResult keeps the undecoded qrResult.
                        decodeResult =URLDecoder.decode(qrResult, "utf-8");
                        LogUtils.log(TAG,"转码后: "+decodeResult);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // A missing or empty type falls to the else branch, which opens the raw,
                    // undecoded qrResult in the web page screen.
                    String type = JsonHelper.getString(decodeResult, "type");
                    LogUtils.log(TAG,"type = "+type);
                    if (!TextUtils.isEmpty(type)) {
                        // The type checks are separate ifs, but one type value can match at most
                        // one of them. A type other than "1" to "4" does nothing.
                        if ("4".equals(type)) {
                            Log.e(TAG, "转账");
                            String username = JsonHelper.getString(decodeResult, "user_name");
                            String recvId = JsonHelper.getString(decodeResult, "recv_id");
                            String  rmb = null;
                            // The money extra is added only when the code carries a non-empty
                            // amount.
                            if (!TextUtils.isEmpty(JsonHelper.getString(decodeResult, "money"))) {
                                rmb = JsonHelper.getString(decodeResult, "money");
                            }

                            Intent intent = new Intent(ShowImageDialog.this.context, ReceiveMoneyAc.class);
                            intent.putExtra("user_name", username);
                            intent.putExtra("recv_id", recvId);
                            if (rmb != null) {
                                intent.putExtra("money", rmb);
                            }
                            ShowImageDialog.this.context.startActivity(intent);
                        }

                        if ("3".equals(type)) {
                            LogUtils.log(TAG,"转币");
                            String addr = JsonHelper.getString(decodeResult, "address");

                            Intent intent = new Intent(context, YjcWalletTransAc.class);
                            intent.putExtra("addr", addr);
                            context.startActivity(intent);
                        }

                        if ("2".equals(type)) {
                            LogUtils.log(TAG,"加群");
                            // The member list holds only the current user's id. friend_ids is
                            // parsed from the code; if it is not a JSON array, the list stays
                            // empty and the search still runs.
                            memberIds = new ArrayList<String>();
                            memberIds.add(YjbApplication.getInstance().getSpUtil().getUserId());
                            groupId = JsonHelper.getString(decodeResult, "group_id");
                            friendIds = new ArrayList<String>();
                            try {
                                JSONArray fidsArr = new JSONArray(JsonHelper.getString(decodeResult, "friend_ids"));
                                for (int i = 0; i < fidsArr.length(); i++) {
                                    String fid = fidsArr.getString(i);
                                    friendIds.add(fid);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The presenter reports back to this dialog, through
                            // onGroupCreateSuccess or onError.
                            groupCreateRequest = new SearchGroupPresenter(ShowImageDialog.this,
                                    YjbApplication.getInstance().getSpUtil().getUserId(),
                                    groupId,
                                    YjbApplication.getInstance().getSpUtil().getToken(),
                                    "Android",
                                    "api/group.php"

                            );
                            groupCreateRequest.search();
                        }
                        if ("1".equals(type)) {
                            LogUtils.log(TAG,"加好友");
                            userId = JsonHelper.getString(decodeResult, "user_id");
                            message = JsonHelper.getString(decodeResult, "message");
                            // With no network, this branch does nothing and shows no message.
                            // Otherwise a cancelable loading dialog stays up until
                            // onUserInfoLoaded or onUserInfoFailed closes it.
                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                loadingDialog = new LoadingDialog2(context);
                                loadingDialog.setMessage("数据加载中,请稍后...");
                                loadingDialog.setCancelable(true);
                                loadingDialog.show();
                                addFriendRequest = new UserInfoPresenter(ShowImageDialog.this,
                                        message,
                                        userId,
                                        "1",
                                        YjbApplication.getInstance().getSpUtil().getToken(),
                                        "Android",
                                        "api/user.php"
                                );
                                addFriendRequest.loadUserInfo();


                            }
                        }
                    } else {
                        LogUtils.log(TAG,"跳转到网页");
                        Intent intent = new Intent(context, ShareWebviewAc4Scan.class);
                        intent.putExtra("url", qrResult);
                        context.startActivity(intent);
                    }

                }
            });

            // 点击取消该窗口
            imageView.setClickable(true);
            // A short tap on the image closes the dialog.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.log(TAG,"on click------");
                    dismiss();
                }
            });


            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Decoding runs off the UI thread. The result comes back through handler, so
                    // the visibility changes happen on the dialog's thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            qrResult = QRCodeDecoder.syncDecodeQRCode(qrBitmap);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // A null result means no QR code was found, so the decode
                                    // option and its divider are hidden.
                                    if (qrResult != null) {
                                        Log.e(TAG, "二维码扫描结果: " + qrResult);
                                        decodeTextView.setVisibility(View.VISIBLE);
                                        dialogView.findViewById(R.id.line_view).setVisibility(View.VISIBLE);
                                    } else {
                                        decodeTextView.setVisibility(View.GONE);
                                        dialogView.findViewById(R.id.line_view).setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                    }.start();
                    // The menu appears right away, before decoding finishes. The decode entry
                    // appears later, and only if a code was found.
                    saveLayout.setVisibility(View.VISIBLE);

                    return true;
                }
            });

            saveTextView.setClickable(true);
            saveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtils.downloadPicture(finalShareUrl);
                    saveLayout.setVisibility(View.GONE);

                }
            });

            cancelTextView.setClickable(true);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveLayout.setVisibility(View.GONE);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG,e.toString());
        }
    }

    /**
     * Called after the type "2" search succeeds. It sends the group-add message with the member
     * list, friend list and group id stored by that branch, then opens the group chat screen. The
     * presenter reference is dropped whether or not these steps throw.
     */
    @Override
    public void onGroupCreateSuccess(String response) {
        try {
            GroupMsgUtils.sendPullGroupAdd(memberIds, friendIds, groupId);
            context.startActivity(new Intent(context, GroupChatActivity.class));

            if (groupCreateRequest != null) {
                groupCreateRequest = null;
            }
        } catch (Exception e) {

            if (groupCreateRequest != null) {
                groupCreateRequest = null;
            }

            LogUtils.log(TAG,e.toString());
        }

    }

    /**
     * Shows the response text as a toast and releases only the group presenter reference.
     */
    @Override
    public void onError(String response) {
        try {
            Toast.makeText(context, response, Toast.LENGTH_SHORT).show();

            if (groupCreateRequest != null) {
                groupCreateRequest = null;
            }
        } catch (Exception e) {
            if (groupCreateRequest != null) {
                groupCreateRequest = null;
            }
            LogUtils.log(TAG,e.toString());
        }

    }

    /**
     * Keeps the loaded user for the friend-check callbacks and starts that check, unless the id
     * matches the current user, in which case a toast shows instead. The finally block always
     * closes the loading dialog and drops the user-info presenter.
     */
    @Override
    public void onUserInfoLoaded(UserInfo minfo) {

        try {
            userInfo = minfo;
            if (YjbApplication.getInstance().getSpUtil().getUserId().equals(minfo.getUserId())) {
                ToastUtils2.showToast(context, "不能添加自己为好友");
            } else {
                friendAddRequest = new FriendShipPresenter(
                        ShowImageDialog.this,
                        YjbApplication.getInstance().getSpUtil().getUserId(),
                        minfo.getUserId(),
                        YjbApplication.getInstance().getSpUtil().getToken(),
                        "Android",
                        "api/friend.php"
                );
                friendAddRequest.fetch();
            }
        } catch (Exception e) {
            LogUtils.log(TAG,e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (addFriendRequest != null) {
                addFriendRequest = null;
            }
        }
    }

    @Override
    public void onUserInfoFailed(String json) {
        try {

            // The literal "sendError" gets a fixed network message. Any other text is read as
            // JSON, and its "message" field is shown.
            if (!TextUtils.isEmpty(json) && json.equals("sendError")) {
                ToastUtils2.showToast(context, "网络差,发送失败");
            } else {
                ToastUtils2.showToast(context, JsonHelper.getString(json, "message"));
            }

        } catch (Exception e) {
            LogUtils.log(TAG,e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (addFriendRequest != null) {
                addFriendRequest = null;
            }
        }
    }

    @Override
    public void onFriendCheckSuccess(String json) {

        try {
            // The relationship type sits inside the response's "data" object. Only "1" leads to
            // the existing-friend screen; anything else, empty included, opens the profile.
            String data = JsonHelper.getString(json, "data");
            String type = JsonHelper.getString(data, "type");
            if (TextUtils.isEmpty(type) || !type.equals("1")) {
                Intent intent = new Intent(context, ShowUserInfoActivity.class);
                intent.putExtra("info", userInfo);
                LogUtils.log(TAG,"minfo==" + userInfo);
                context.startActivity(intent);
            } else {
                ToastUtils2.showToast(context, "你们已经是好友关系");
                Intent intent;
                intent = new Intent(context, ChattingOtherInfo.class);
                intent.putExtra("friend_id", userInfo.getUserId());
                intent.putExtra("user_name", userInfo.getUserName());
                intent.putExtra("head_img", userInfo.getHeadImg());
                // The display name falls back from remark to nickname to user name to "". With an
                // empty remark and the nickname "nick", the extra is "nick".
                intent.putExtra("user_name_show", TextUtils.isEmpty(userInfo.getRemark()) ? (TextUtils.isEmpty(userInfo.getNickName()) ? (TextUtils.isEmpty(userInfo.getUserName()) ? "" :
                        userInfo.getUserName()) : userInfo.getNickName()) : userInfo.getRemark());
                intent.putExtra("friend_nick", userInfo.getNickName());
                context.startActivity(intent);
            }


        } catch (Exception e) {
            LogUtils.log(TAG,e.toString());
        } finally {
            if (friendAddRequest != null) {
                friendAddRequest = null;
            }
        }

    }

    /**
     * When the check fails, the user's profile screen opens anyway, the same as for a non-friend.
     */
    @Override
    public void onFriendCheckFailed(String response) {
        try {
            Intent intent = new Intent(context, ShowUserInfoActivity.class);
            intent.putExtra("info", userInfo);
            LogUtils.log(TAG,"minfo=" + userInfo.toString());
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.log(TAG,e.toString());
        } finally {
            if (friendAddRequest != null) {
                friendAddRequest = null;
            }
        }


    }
}
