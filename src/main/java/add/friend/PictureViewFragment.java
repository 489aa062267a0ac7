/*
 * Shows the first entry of a list of image paths full-screen, with tap to close and long press to
 * save it or act on a QR code read from it. Remote images are downloaded and saved, while local
 * files are first passed to a QR decoder. A decoded code then routes by its JSON "type" field: it
 * starts a transfer screen, an address screen, a group lookup or a user lookup, or opens it as a
 * web page. The group and user lookups finish asynchronously through the callback methods
 * implemented here, which read fields set when the code was handled. Each callback then drops its
 * presenter reference.
 */
package add.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.PictureAdapter;
import com.syvevel.customView.RecognitionQRDialog;
import com.syvevel.customView.SavePicDialog;
import com.syvevel.im.Presenter.GetUserDataPresenter;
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
import com.syvevel.im.module.mining.extractmonero.CoinAddrCopyAc;
import com.syvevel.im.module.transmoney.ReceiveMoneyAc;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.DecodeFileTask;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the callback target for three presenters: group search (GroupCreateCallback2), user
 * lookup (UserInfoCallback) and friend check (FriendCheckCallback). The user lookup chains into
 * the friend check, so userInfo must be set before either friend callback runs.
 */
public class PictureViewFragment extends Fragment implements FriendCheckCallback, GroupCreateCallback2, UserInfoCallback {
    private GridView gridView;

    /**
     * Starts empty. setImagePaths must supply at least one entry before onCreateView, because
     * get(0) on an empty list throws IndexOutOfBoundsException. Only index 0 is ever read.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    private PhotoView photoView;
    private PhotoViewAttacher photoViewAttacher;
    private Dialog dialog;
    private GetUserDataPresenter presenter;
    private Activity activity;
    private SearchGroupPresenter groupRequest;
    /**
     * Set only by a type "2" QR code. It holds the current user's identifier and is later passed
     * to GroupMsgUtils.sendPullGroupAdd along with friendIds and groupId.
     */
    private ArrayList<String> memberIds;
    private String groupId;
    private ArrayList<String> friendIds;
    /**
     * Created only for a type "1" lookup, and dismissed and cleared by whichever user-info
     * callback fires.
     */
    private LoadingDialog2 progressDialog;
    private UserInfoPresenter userRequest;
    private String userId, message;

    /**
     * Saved by onUserInfoLoaded so the friend-check callbacks can build their intents from it.
     */
    private UserInfo userInfo;
    private FriendShipPresenter friendRequest;
    /**
     * Reused by both save paths. Each bitmap is recycled right after
     * FileUtils.saveBitmapToPicture, so it must not be drawn afterwards.
     */
    private Bitmap bitmap;
    private PictureAdapter adapter;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Runs after groupRequest.search() succeeds. It notifies the group using the memberIds,
     * friendIds and groupId stored by recognizeImage, then opens GroupChatActivity. groupRequest
     * is cleared on both the normal and the exception path.
     */
    @Override
    public void onGroupCreateSuccess(String result) {
        try {
            GroupMsgUtils.sendPullGroupAdd(memberIds, friendIds, groupId);
            startActivity(new Intent(getActivity(), GroupChatActivity.class));
            if (groupRequest != null) {
                groupRequest = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (groupRequest != null) {
                groupRequest = null;
            }
        }
    }

    /**
     * Error callback for the group search. It shows the message as a toast and clears groupRequest
     * whether or not the toast throws.
     */
    @Override
    public void onError(String msg) {
        try {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            if (groupRequest != null) {
                groupRequest = null;
            }
        } catch (Exception e) {
            if (groupRequest != null) {
                groupRequest = null;
            }
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Second step of a type "1" scan. If the scanned user is the current user, only a toast is
     * shown. Otherwise a FriendShipPresenter checks the friendship and its result arrives in
     * onFriendCheckSuccess or onFriendCheckFailed. The finally block always dismisses the loading
     * dialog and drops userRequest.
     */
    @Override
    public void onUserInfoLoaded(UserInfo info) {
        try {
            userInfo = info;
            if (YjbApplication.getInstance().getSpUtil().getUserIdentifier().equals(info.getUserId())) {
                ToastUtils2.showToast(getActivity(), getResources().getString(R.string.not_add_friend));
            } else {
                friendRequest = new FriendShipPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), info.getUserId(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
                friendRequest.fetch();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userRequest != null) {
                userRequest = null;
            }
        }
    }

    /**
     * The literal "sendError" is mapped to the time-out string. Any other value is treated as JSON
     * and its "message" field is shown; an empty value also takes this branch.
     */
    @Override
    public void onUserInfoFailed(String startCheck) {
        try {
            if (!TextUtils.isEmpty(startCheck) && startCheck.equals("sendError")) {
                ToastUtils2.showToast(getActivity(), getResources().getString(R.string.time_out));
            } else {
                ToastUtils2.showToast(getActivity(), JsonHelper.getString2(startCheck, "message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (userRequest != null) {
                userRequest = null;
            }
        }
    }


    @Override
    public void onFriendCheckSuccess(String checkResult) {
        try {
            // The response is nested: the "data" field holds a JSON string whose "type" field is
            // "1" when the two users are already friends.
            String msg = JsonHelper.getString2(checkResult, "data");
            String type = JsonHelper.getString2(msg, "type");

            if (!TextUtils.isEmpty(type) && type.equals("1")) {
                //说明是我的好友
                ToastUtils2.showToast(getActivity(), getResources().getString(R.string.already_friend));
                Intent intent = new Intent(getActivity(), ChattingOtherInfo.class);
                intent.putExtra("friend_id", userInfo.getUserId());
                intent.putExtra("user_name", userInfo.getUserName());
                intent.putExtra("head_img", userInfo.getHeadImg());
                // Picks the first non-empty name: remark name, then nick name, then user name,
                // else "". For example, an empty remark with nick "Sam" gives "Sam".
                intent.putExtra("user_name_show", !TextUtils.isEmpty(userInfo.getRemarkName()) ? userInfo.getRemarkName() : !TextUtils.isEmpty(userInfo.getNickName()) ? userInfo.getNickName() : !TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getUserName() : "");
                intent.putExtra("friend_nick", userInfo.getNickName());
                startActivity(intent);
            } else {
                //说明不是我的好友
                Intent intent = new Intent(getActivity(), ShowUserInfoActivity.class);
                intent.putExtra("info", userInfo);
                Logger.log(TAG, "minfo==" + userInfo);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (friendRequest != null) {
                friendRequest = null;
            }
        }
    }

    /**
     * On a failed friend check the user is treated as not a friend and the profile screen is
     * opened. userInfo.toString() throws if userInfo is null, and the catch only logs that.
     */
    @Override
    public void onFriendCheckFailed(String error) {
        try {
            Intent intent = new Intent(getActivity(), ShowUserInfoActivity.class);
            intent.putExtra("info", userInfo);
            Logger.log(TAG, "minfo=" + userInfo.toString());
            startActivity(intent);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (friendRequest != null) {
                friendRequest = null;
            }
        }
    }

    /**
     * Listener type for the static callback below. The static field is shared by every instance of
     * this fragment, not held per instance.
     */
    public interface ResultListener {
        void onResult(String result);
    }

    public static ResultListener callback;

    public static void setCallback(ResultListener listener) {
        callback = listener;
    }
    private static final String TAG = "PictureViewFragment";

    public PictureViewFragment() {
    }

    /**
     * Replaces the list reference rather than copying it, so changes the caller makes to the list
     * are visible here. It must be called before the view is created.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;

    }

    /**
     * Inflates the viewer and picks a Glide source from the first path's prefix: an http(s) URL
     * loads directly, while a local path becomes a File. Glide first shows a thumbnail at one
     * tenth of the full size over the placeholder drawable.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.log(TAG, "PictureViewFragment===========" + imagePaths);
        View view = inflater.inflate(R.layout.pic_view, container, false);
        photoView = view.findViewById(R.id.head_shower);
        photoViewAttacher = new PhotoViewAttacher(photoView);
        if (imagePaths.get(0).startsWith("http://") || imagePaths.get(0).startsWith("https://")) {
            Glide.with(YjbApplication.getInstance()).load(imagePaths.get(0)).placeholder(R.drawable.main_tab_cicle_account).thumbnail(0.1f).into(photoView);
        } else {
            if (imagePaths.get(0).startsWith("file:")) {
                File file = new File(imagePaths.get(0).substring(6));
                Glide.with(YjbApplication.getInstance()).load(file).placeholder(R.drawable.main_tab_cicle_account).thumbnail(0.1f).into(photoView);
            } else {
                File file = new File(imagePaths.get(0));
                Glide.with(YjbApplication.getInstance()).load(file).placeholder(R.drawable.main_tab_cicle_account).thumbnail(0.1f).into(photoView);
            }
        }

        // A single tap on the photo finishes the hosting activity, which closes the viewer.
        photoViewAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                getActivity().finish();
            }
        });
        /**
         * 长按弹出保存图片或识别二维码的dialog
         */

         photoView.setLongClickable( true);
        // Remote images go straight to a save dialog. Local images are first run through
        // DecodeFileTask: a successful decode passes the QR text with isQrCode true, and a failed
        // decode passes the path with isQrCode false.
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (imagePaths.get(0).startsWith("http://") || imagePaths.get(0).startsWith("https://")) {
                                        final SavePicDialog savePicDialog = new SavePicDialog(getActivity(), imagePaths.get(0));
                                        savePicDialog.setSaveListener(new SavePicDialog.SaveListener() {
                                            @Override
                                            public void onSave(final SavePicDialog dialog, String uRLString) {
                                                // Downloads go under external storage when its state
                                                // is "mounted", and otherwise under the app's
                                                // internal files directory, in both cases inside
                                                // YJB/picrecv.
                                                String rootPath = "";
                                                if (!"mounted".equals(Environment.getExternalStorageState())) {
                                                    rootPath = YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
                                                } else {
                                                    rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB";
                                                }
                                                Logger.log(TAG, "uRLString=" + uRLString);
                                                // The download fetches imagePaths.get(0); the
                                                // uRLString argument is only logged. The file is
                                                // named after the current millisecond count, so a
                                                // time of 12345 gives "12345.png". The toast and
                                                // dismissal run in onResponse or onError.
                                                OkHttpUtils.get()
                                                        .url(imagePaths.get(0))
                                                        .build()
                                                        .execute(new FileCallBack(rootPath + "/picrecv", String.valueOf(System.currentTimeMillis()) + ".png") {
                                                            @Override
                                                            public void onResponse(File response, int id) {
                                                                onFileSaved((File) response, id);

                                                            }

                                                            @Override
                                                            public void inProgress(float progress, long total, int id) {
                                                                super.inProgress(progress, total, id);

                                                            }

                                                            @Override
                                                            public void onError(Call call, Exception e, int id) {
                                                                Toast.makeText(YjbApplication.getInstance(), YjbApplication.getInstance().getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                                                dialog.dismiss();
                                                            }


                                                            // Reports the saved file's absolute path. The
                                                            // application context is used for toasts, so they do
                                                            // not depend on this fragment still being attached.
                                                            public void onFileSaved(File file, int id) {
                                                                Toast.makeText(YjbApplication.getInstance(), YjbApplication.getInstance().getResources().getString(R.string.save_in) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                                                                dialog.dismiss();
                                                            }

                                                        });
                                            }
                                        });
                                        savePicDialog.show();
                                    } else {
                                        if (imagePaths.get(0).startsWith("file:")) {
                                            qrTask = new DecodeFileTask(imagePaths.get(0).substring(6));
                                            qrTask.setSuccessListener(new DecodeFileTask.DecodeSuccessListener() {
                                                @Override
                                                public void onDecodeSuccess(String result) {
                                                    // On success the decoded text becomes the content,
                                                    // and the stripped local path is kept so the QR
                                                    // dialog can still save the image.
                                                    recognizeImage(result, true, imagePaths.get(0).substring(6));
                                                }
                                            });
                                            qrTask.setFailureListener(new DecodeFileTask.DecodeFailureListener() {
                                                @Override
                                                public void onDecodeFailed(String result) {
                                                    // On failure the path itself is passed as the
                                                    // content, with no local path, so recognizeImage
                                                    // shows the plain save dialog.
                                                    recognizeImage(imagePaths.get(0).substring(6), false, null);
                                                }
                                            });
                                            qrTask.execute();
                                        } else {
                                            qrTask = new DecodeFileTask(imagePaths.get(0));
                                            qrTask.setSuccessListener(new DecodeFileTask.DecodeSuccessListener() {
                                                @Override
                                                public void onDecodeSuccess(String result) {
                                                    recognizeImage(result, true, imagePaths.get(0));
                                                }
                                            });
                                            qrTask.setFailureListener(new DecodeFileTask.DecodeFailureListener() {
                                                @Override
                                                public void onDecodeFailed(String result) {
                                                    recognizeImage(imagePaths.get(0), false, null);
                                                }
                                            });
                                            qrTask.execute();
                                        }
                                    }
                                    // Returning false reports the long click as not consumed.
                                    return false;
                                }

                            }
        );
        return view;

    }

    /**
     * Holds the most recent decode task. Each new long press replaces it.
     */
    private DecodeFileTask qrTask;

    // content is the decoded QR text when isQrCode is true, otherwise the image path
    private void recognizeImage(String content, boolean isQrCode, String localPath) {
        try {
            if (!isQrCode) {
                // Strips a remaining "file:" prefix the same six-character way before the path is
                // handed to the save dialog.
                String str = content != null && content.startsWith("file:") ? content.substring(6) : content;
                SavePicDialog savePicDialog = new SavePicDialog(getActivity(), str);
                savePicDialog.setSaveListener(new SavePicDialog.SaveListener() {
                    @Override
                    public void onSave(final SavePicDialog dialog, String uRLString) {
                        // A null path or an undecodable file skips the save, but the dialog is
                        // still dismissed.
                        if (uRLString != null) {
                            bitmap = BitmapFactory.decodeFile(uRLString);
                            if (bitmap != null) {
                                FileUtils.saveBitmapToPicture(bitmap);
                                bitmap.recycle();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                savePicDialog.show();
            } else {
                // The dialog's first action acts on the decoded text, and its second action saves
                // the local image to the pictures folder.
                RecognitionQRDialog qrDialog = new RecognitionQRDialog(getActivity(), content);
                qrDialog.setSavePicListener(new RecognitionQRDialog.OnSavePicListener() {
                    @Override
                    public void onSavePicClick(RecognitionQRDialog dialog, String result) {
                        Logger.log(TAG, "doRecognition -----result=" + result);


                        Logger.log(TAG, "扫描结果回调11" + result);
                        // If URL-decoding throws, for example on a malformed percent escape, the
                        // raw text is used unchanged.
                        String first = null;
                        try {
                            first = URLDecoder.decode(result, "utf-8");
                        } catch (Exception e) {
                            first = result;
                        }
                        // Text with no "type" field is not one of the app's own codes and is
                        // opened as a URL in ShareWebviewAc4Scan. The types are tested with
                        // separate ifs, but a single value can match only one of them.
                        String string = JsonHelper.getString2(first, "type");
                        if (!TextUtils.isEmpty(string)) {
                            //'1':'个人-id',
                            //2:'群-id',
                            //3':转币,
                            //4:'转帐',
                            if ("4".equals(string)) {
                                String name = JsonHelper.getString2(first, "user_name");
                                String recv_id = JsonHelper.getString2(first, "recv_id");
                                String money_txt = null;
                                // The amount is passed on only when the code carries a non-empty
                                // "money" field, so the receiving screen can tell a fixed amount
                                // from an open one.
                                if (!TextUtils.isEmpty(JsonHelper.getString2(first, "money"))) {
                                    money_txt = JsonHelper.getString2(first, "money");
                                }
                                Intent intent2 = new Intent(getActivity(), ReceiveMoneyAc.class);
                                intent2.putExtra("user_name", name);
                                intent2.putExtra("recv_id", recv_id);
                                if (money_txt != null) {
                                    intent2.putExtra("money", money_txt);
                                }
                                startActivity(intent2);
                            }
                            if ("3".equals(string)) {
                                String address = JsonHelper.getString2(first, "address");
                                Intent intent1 = new Intent(getActivity(), CoinAddrCopyAc.class);
                                intent1.putExtra("addr", address);
                                startActivity(intent1);
                            }
                            if ("2".equals(string)) {
                                // The member list starts with the current user's identifier. The
                                // friend ids come from a JSON array inside the "friend_ids" field.
                                memberIds = new ArrayList<>();
                                memberIds.add(YjbApplication.getInstance().getSpUtil().getUserIdentifier());
                                groupId = JsonHelper.getString2(first, "group_id");
                                friendIds = new ArrayList<>();
                                // If "friend_ids" is not a valid JSON array, friendIds keeps
                                // whatever entries were parsed before the failure, and the group
                                // search still runs.
                                try {
                                    JSONArray jsonArray = new JSONArray(JsonHelper.getString2(first, "friend_ids"));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        friendIds.add(jsonArray.getString(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // The result of the search arrives asynchronously in
                                // onGroupCreateSuccess or onError.
                                groupRequest = new SearchGroupPresenter(PictureViewFragment.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), groupId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/group.php");
                                groupRequest.search();

                            }
                            if ("1".equals(string)) {
                                userId = JsonHelper.getString2(first, "user_id");
                                message = JsonHelper.getString2(first, "message");
                                // Without a network connection nothing is requested and no
                                // feedback is shown, although the dialog is still dismissed below.
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    progressDialog = new LoadingDialog2(getActivity());
                                    progressDialog.setMessage(getActivity().getResources().getString(R.string.data_loading));
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                    // The code's "message" and "user_id" fields are passed to the
                                    // lookup, whose result arrives in onUserInfoLoaded or
                                    // onUserInfoFailed.
                                    userRequest = new UserInfoPresenter(PictureViewFragment.this, message, userId, "1", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");
                                    userRequest.loadUserInfo();
                                }
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), ShareWebviewAc4Scan.class);
                            intent.putExtra("url", first);
                            startActivity(intent);
                        }
                        // The dialog is dismissed after any branch, including the cases that only
                        // start an asynchronous request.
                        dialog.dismiss();
                    }
                });
                qrDialog.setSecondListener(new RecognitionQRDialog.OnSavePic2Listener() {
                    @Override
                    public void onSecondClick(RecognitionQRDialog dialog) {
                        // With no local path there is nothing to save, and the dialog simply
                        // closes.
                        if (localPath != null) {
                            bitmap = BitmapFactory.decodeFile(localPath);
                            FileUtils.saveBitmapToPicture(bitmap);
                            bitmap.recycle();
                        }
                        dialog.dismiss();
                    }
                });

                qrDialog.show();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }

    }


    /**
     * Marks the picture viewer as in the foreground on the shared application object while this
     * fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        YjbApplication.getInstance().isPictureActivityForgroud = true;
    }


    /**
     * The flag is cleared in onStop, not onPause, so it stays true while the fragment is paused
     * but still visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        YjbApplication.getInstance().isPictureActivityForgroud = false;

    }
    /**
     * Drops the photo view and its attacher so that this fragment no longer holds them after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (photoViewAttacher != null) {
            photoViewAttacher = null;

        }
        if (photoView != null) {
            photoView = null;

        }
    }
}
