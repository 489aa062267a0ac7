/*
 * Plays one chat video message full screen in portrait, either straight from a local file path or,
 * when the "path" extra is an http or https URL, by first downloading the video and then its
 * thumbnail into the app directory. Each remote download callback writes the new local location
 * into the shared message field and persists it through YjbApplication.messageDao. Only a
 * successful video update starts the thumbnail download, and only a successful thumbnail update
 * starts playback and notifies the static listener. A broadcast receiver watches for two actions
 * carrying a message id; a match with this screen's msg_id cancels downloads tagged with this
 * activity, pauses playback and shows a blocking dialog. Download callbacks check that dialog
 * before playing.
 */
package com.syvevel.im.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Call;

public class ControllerActivity extends Activity {
    private static final String TAG = "ControllerActivity";
    /**
     * Created in onCreate and nulled in onDestroy; the download error callbacks null-check it
     * because they can run after destruction.
     */
    private VideoView videoView;
    /**
     * Replaced with a new controller on each call to playLocalVideo.
     */
    private MediaController mediaController;
    private ImageView thumbView;
    private ProgressBar progressBar;
    /**
     * Id of the message being shown, compared against the id carried by each received broadcast.
     */
    private String msgId;
    private MessageReceiver receiver;
    /**
     * Non-null only after a matching broadcast; the thumbnail callbacks read isShowing() to decide
     * whether to start playback.
     */
    private Dialog revokeDialog;
    /**
     * Parcelable copy taken from the intent; download callbacks mutate and persist this same
     * object, so the video and thumbnail updates build on each other.
     */
    private ChatMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and flags are set before setContentView, since requestWindowFeature is
        // not accepted after content has been added.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_controller);
        videoView = (VideoView) findViewById(R.id.vv_video);
        thumbView = (ImageView) findViewById(R.id.video_img);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("939");
        filter.addAction("940");
        // Highest priority so that, for ordered broadcasts, this receiver runs before
        // lower-priority ones.
        filter.setPriority(Integer.MAX_VALUE);
        // Registered here and unregistered in onDestroy; the two calls must stay paired to avoid
        // leaking the receiver.
        registerReceiver(receiver, filter);//注册消息撤销广播接收器
        msgId = getIntent().getStringExtra("msg_id");
        message = getIntent().getParcelableExtra("msg");
        String pathString = getIntent().getStringExtra("path");
        Logger.log("ControllerActivity", "pathString :" + pathString);
        // Any other string is treated as a filesystem path and played directly.
        if (pathString.startsWith("http://") || pathString.startsWith("https://")) {
            // Both branches use the same pair of values: getImage() as the thumbnail URL and
            // getRealImage() as the video URL. If both flags are true, both downloads start; if
            // neither is, nothing is loaded beyond the layout.
            if (message.isVideoMsgSend()) {
                downloadVideoWithThumbnail(message.getImage(), message.getRealImage());
            }
            if (message.isVideoMsgCome()) {
                playRemoteVideo(message.getImage(), message.getRealImage());
            }
        } else {
            playLocalVideo(pathString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Application-wide flag that is true only while this screen is resumed; onStop and
        // onDestroy both clear it.
        YjbApplication.getInstance().isVideoActivityForgroud = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        YjbApplication.getInstance().isVideoActivityForgroud = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request that was tagged with this activity, so pending video or thumbnail
        // downloads stop delivering results.
        OkHttpUtils.getInstance().cancelTag(this);
        if (videoView != null) {
            videoView = null;
        }
        if (mediaController != null) {
            mediaController = null;
        }
        YjbApplication.getInstance().isVideoActivityForgroud = false;
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        Logger.log(TAG, "onDestroy");
    }

    /**
     * A broadcast without a msg_id makes string null, which throws here and is logged by the
     * receiver's catch. A different id is ignored.
     */
    private void showRevokeDialog(String string) {
        if (string.equals(msgId)) {
            // Cancelling first keeps a later thumbnail callback from starting playback behind the
            // dialog.
            OkHttpUtils.getInstance().cancelTag(this);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            View view = getLayoutInflater().inflate(R.layout.revoke_dialog,
                    null);
            Button button = (Button) view
                    .findViewById(R.id.exit_dialog_yes);
            revokeDialog = new Dialog(ControllerActivity.this);
            Window window = revokeDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            window.setAttributes(lp);
            revokeDialog.setContentView(view);
            // Not cancelable, so the back key cannot dismiss it; the only exit is the button,
            // which also finishes the activity.
            revokeDialog.setCancelable(false);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    revokeDialog.dismiss();
                    ControllerActivity.this.finish();
                }
            });
            revokeDialog.show();
        }
    }

    /**
     * Inner class so it can call showRevokeDialog on the enclosing activity; both handled actions
     * take the same path.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    // A null action would throw on the string switch and be logged by the catch
                    // below; actions outside the two cases fall through without effect.
                    switch (intent.getAction()) {
                        case "939":
                            showRevokeDialog(intent.getStringExtra("msg_id"));
                            break;
                        case "940":
                            showRevokeDialog(intent.getStringExtra("msg_id"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Download chain for received videos: show the thumbnail, fetch the video, persist its local
     * path, then hand off to downloadPictureAndPlay.
     */
    private void playRemoteVideo(final String image, String url) {
        try {
            thumbView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            // thumbnail(0.1f) first shows a copy at a tenth of the resolution while the full image
            // loads.
            Glide.with(this).load(image).thumbnail(0.1f).into(thumbView);
            String path = FileUtils.getAppDir();
            // The file name is the current millisecond time, so a call at 1234567 ms writes
            // 1234567.mp4 under the app directory's videorecv folder. Calls in different
            // milliseconds never reuse a name.
            OkHttpUtils.get().url(url).tag(this).build().execute(new FileCallBack(path + "/videorecv", String.valueOf(System.currentTimeMillis()) + ".mp4") {

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        Logger.log(TAG, "inProgress :" + (int) (100 * progress));
                    } catch (Exception e) {
                        Logger.log(TAG, "onError :" + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.log(TAG, "onError :" + e.getMessage());
                    if (thumbView != null)
                        thumbView.setVisibility(View.VISIBLE);
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (videoView != null)
                        videoView.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        Logger.log(TAG, "onResponse :视频本地地址" + file.getAbsolutePath());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        message.setRealImage(file.getAbsolutePath());
                        if (YjbApplication.messageDao.updateMessage(message)) {
                            Logger.log(TAG, "修改消息的視頻地址為本地地址");
                            downloadPictureAndPlay(image, file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "onResponse :" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Second step of the received-video chain; videoPath is the already downloaded local video
     * file.
     */
    private void downloadPictureAndPlay(String picUrl, final String videoPath) {
        try {
            String path = FileUtils.getAppDir();
            OkHttpUtils.get().url(picUrl).tag(this).build().execute(new FileCallBack(path + "/picrecv", String.valueOf(System.currentTimeMillis()) + ".jpg") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.log(TAG, "onError :" + e.getMessage());
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        Logger.log(TAG, "onResponse :视频缩略图地址" + file.getAbsolutePath());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        // The thumbnail is stored as the "file:/" prefix followed by the absolute
                        // path, unlike the video path, which is stored as a bare absolute path.
                        message.setImage("file:/" + file.getAbsolutePath());
                        if (YjbApplication.messageDao.updateMessage(message)) {
                            Logger.log(TAG, "------------修改消息的视频缩略图地址為本地地址--------");
                            // If the dialog is already up, the message is still updated in
                            // storage, but playback and the listener callback are skipped.
                            if (revokeDialog != null && revokeDialog.isShowing()) {
                                Logger.log(TAG, "提示对话框显示消息已经被撤销");
                            } else {
                                thumbView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                videoView.setVisibility(View.VISIBLE);
                                // The listener is held weakly and is static, so it is called only
                                // if the registered object is still reachable.
                                if (listener != null && listener.get() != null) {
                                    listener.get().onMessageUpdated(message);
                                }
                                playLocalVideo(videoPath);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "onResponse :" + e.getMessage());
                    }
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    try {
                        Logger.log(TAG, "下载视频缩略图 :" + progress);
                    } catch (Exception e) {
                        Logger.log(TAG, "onError :" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Same as playRemoteVideo but used for sent videos; it differs only in chaining to
     * downloadPictureThumbnail, which logs no progress.
     */
    private void downloadVideoWithThumbnail(final String picUrl, String videoLocationUrl) {
        try {
            thumbView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            Glide.with(this).load(picUrl).thumbnail(0.1f).into(thumbView);
            String path = FileUtils.getAppDir();
            // Written to the same videorecv folder with the same millisecond naming as received
            // videos.
            OkHttpUtils.get().url(videoLocationUrl).tag(this).build().execute(new FileCallBack(path + "/videorecv", String.valueOf(System.currentTimeMillis()) + ".mp4") {

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        Logger.log(TAG, "inProgress :" + (int) (100 * progress));
                    } catch (Exception e) {
                        Logger.log(TAG, "onError :" + e.getMessage());
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.log(TAG, "onError :" + e.getMessage());
                    if (thumbView != null)
                        thumbView.setVisibility(View.VISIBLE);
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (videoView != null)
                        videoView.setVisibility(View.GONE);
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        Logger.log(TAG, "onResponse :视频本地地址" + file.getAbsolutePath());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        message.setRealImage(file.getAbsolutePath());
                        if (YjbApplication.messageDao.updateMessage(message)) {
                            Logger.log(TAG, "修改消息的視頻地址為本地地址");
                            // The thumbnail download starts only after the video path has been
                            // persisted, so both updates land on one message object in order.
                            downloadPictureThumbnail(picUrl, file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "onResponse :" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Final step of the sent-video chain; on success it updates the message, notifies the listener
     * and plays videoPath unless the dialog is showing.
     */
    private void downloadPictureThumbnail(String picUrl, final String videoPath) {
        try {
            String path = FileUtils.getAppDir();
            OkHttpUtils.get().url(picUrl).tag(this).build().execute(new FileCallBack(path + "/picrecv", String.valueOf(System.currentTimeMillis()) + ".jpg") {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.log(TAG, "onError :" + e.getMessage());
                }

                @Override
                public void onResponse(File file, int id) {
                    try {
                        Logger.log(TAG, "onResponse :圖片本地地址" + file.getAbsolutePath());
                        if (YjbApplication.messageDao == null) {
                            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                        }
                        // Same file-scheme form as in downloadPictureAndPlay, so both chains leave
                        // the message with identical path formats.
                        message.setImage("file:/" + file.getAbsolutePath());
                        if (YjbApplication.messageDao.updateMessage(message)) {
                            Logger.log(TAG, "修改消息的圖片地址為本地地址");
                            if (revokeDialog != null && revokeDialog.isShowing()) {
                                Logger.log(TAG, "提示对话框显示消息已经被撤销");
                            } else {
                                thumbView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                videoView.setVisibility(View.VISIBLE);
                                if (listener != null && listener.get() != null) {
                                    listener.get().onMessageUpdated(message);
                                }
                                playLocalVideo(videoPath);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, "onResponse :" + e.getMessage());
                    }
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Shared by the local branch of onCreate and both download chains. It switches to the
     * video-only view before checking that the file exists.
     */
    private void playLocalVideo(final String videoPath) {
        try {
            thumbView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            Logger.log(TAG, "heigth : " + dm.heightPixels);
            Logger.log(TAG, "width : " + dm.widthPixels);
            Display display = getWindowManager().getDefaultDisplay();
            Logger.log(TAG, "width-display :" + display.getWidth());
            Logger.log(TAG, "heigth-display :" + display.getHeight());
            // Forces the surface to the full screen pixel size, e.g. 1080 by 1920 on such a
            // display, whatever the video's own aspect ratio.
            videoView.getHolder().setFixedSize(dm.widthPixels, dm.heightPixels);
            final String videoPath1 = getIntent().getStringExtra("path");
            Logger.log(TAG, "videoPath :" + videoPath);
            // Passing false to MediaController hides its fast-forward and rewind buttons.
            mediaController = new MediaController(this, false);
            File videoFile = new File(videoPath);
            // A missing file only produces a toast; the empty video view stays visible.
            if (videoFile.exists()) {
                videoView.setVideoPath(videoFile.getAbsolutePath());
                videoView.setMediaController(mediaController);
                mediaController.setMediaPlayer(videoView);
                videoView.start();
                videoView.requestFocus();
                // At the end the position is reset to the start, so the user can replay from the
                // controller without the video restarting on its own.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        videoView.seekTo(0);
                    }
                });
            } else {
                ToastUtils2.showToast(this, "文件不存在");
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Public and static, so it is shared by every instance of this activity and outlives any
     * single one; it is read by both thumbnail callbacks after a successful update.
     */
    public static WeakReference<PictureUpdateListener> listener;

    /**
     * Each call replaces the previous reference; passing null yields a reference whose get() is
     * null, which the callbacks treat as no listener.
     */
    public static void setListener(PictureUpdateListener listener) {
        ControllerActivity.listener = new WeakReference<>(listener);
    }

    /**
     * Receives the message after both its video and its thumbnail locations have been rewritten to
     * local files and saved.
     */
    public interface PictureUpdateListener {
        void onMessageUpdated(ChatMessage message);
    }

}
