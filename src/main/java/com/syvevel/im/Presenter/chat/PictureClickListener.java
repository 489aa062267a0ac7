/*
 * Handles taps on a chat image bubble. When the message's real-image address is still a remote
 * http/https URL, it downloads the full image into a "picrecv" folder under the storage path and
 * shows a red percentage while it loads. It then saves the local path into the message row,
 * downloads the thumbnail from getImage() the same way and opens Image4ViewActivity. When the
 * address is already local, the viewer opens at once. Each step starts only after the previous
 * download succeeds and messageDao.updateMessage returns true. All callbacks share the message
 * field and the lazily created static YjbApplication.messageDao.
 */
package com.syvevel.im.Presenter.chat;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.Image4ViewActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * The callbacks mutate the stored message. After one successful download, a later click on the
 * same listener finds a "file:/" address, skips the http branch and opens the viewer directly.
 */
public class PictureClickListener implements View.OnClickListener {
    private ChatMessage message;
    private ImageView loadingView;
    private ImageView thumbnailView;
    /**
     * progressText is handed to the download methods as their TextView parameter named
     * thumbnailView, which shadows the field of the same name inside those methods.
     */
    private TextView progressText;
    private static final String TAG = "PictureClickListener";
    /**
     * The argument order (message, thumbnailView, progressText, loadingView) differs from the
     * field order, so callers must pass the two ImageViews in exactly this position.
     */
    public PictureClickListener(ChatMessage message,ImageView thumbnailView,TextView progressText,ImageView loadingView) {
        this.message = message;
        this.thumbnailView = thumbnailView;
        this.loadingView = loadingView;
        this.progressText = progressText;
    }

    @Override
    public void onClick(View v) {
        // Any exception in the click, for example a NullPointerException if getRealImage() returns
        // null, is only logged and the tap has no visible effect.
        try {

            // The view id decides the direction. Received bubbles later pass the sender id to the
            // viewer, and sent bubbles pass the recipient id.
            switch (v.getId()) {
                case R.id.chat_from_img_video:
                    Logger.log(TAG, "接收图片提示");

                    if (message.getRealImage().startsWith("http://") || message.getRealImage().startsWith("https://")
                            ||
                            message.getRealImage().startsWith("HTTP://") || message.getRealImage().startsWith("HTTPS://"))
                    {
                        //先下载进度图片
                        downloadPngWithProgress(message.getRealImage(), progressText, loadingView);
                    }
                    else
                    {
                        // The Intent is built on the application context, not an Activity, which
                        // is why FLAG_ACTIVITY_NEW_TASK is added before startActivity; Android
                        // rejects such a start without it.
                        Intent intent = new Intent(YjbApplication.getInstance(), Image4ViewActivity.class);
                        intent.putExtra("id", message.getFrouserid());
                        intent.putExtra("cur_img", message.getRealImage());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YjbApplication.getInstance().startActivity(intent);

                    }

                    break;

                case R.id.chat_send_img_video:
                    Logger.log(TAG, "发送图片提示");

                    // Same remote test as the received case. Sent images follow the same download
                    // chain but leave loadingView untouched.
                    if (message.getRealImage().startsWith("http://") || message.getRealImage().startsWith("https://")
                            ||
                            message.getRealImage().startsWith("HTTP://") || message.getRealImage().startsWith("HTTPS://"))
                    {
                        //先下载原图，修改状态后再进行预览
                        downloadPngKeepImage(message.getRealImage(), progressText, loadingView);
                    }
                    else
                    {
                        Intent intent = new Intent(YjbApplication.getInstance(), Image4ViewActivity.class);
                        intent.putExtra("id", message.getTouserid());
                        intent.putExtra("cur_img", message.getRealImage());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YjbApplication.getInstance().startActivity(intent);
                    }

                    break;

            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    // Downloads the original image with a progress percentage, then fetches the thumbnail and opens the viewer
    private void downloadPngWithProgress(final String url, final TextView thumbnailView, final ImageView imageView) {

        // This try covers only building and enqueuing the request. Each callback has its own try,
        // because failures there occur later, outside this call.
        try {
            String mSDCardPath = FileUtils.getStoragePath();
            // The file name is the current millisecond count plus ".png", for example
            // 123456789.png, whatever format the server actually returns.
            final String FILE_NAME = System.currentTimeMillis() + ".png";
            final String FILE_PATH = mSDCardPath + "/" + "picrecv";
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(FILE_PATH, FILE_NAME) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // On failure the loading icon comes back and the percentage is hidden.
                            // The message keeps its remote URL, so the next tap starts the
                            // download again.
                            Logger.log(TAG, "onError :" + e.getMessage());
                            imageView.setVisibility(View.VISIBLE);
                            thumbnailView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(File file, int i) {
                            try {

                                    // The original image is on disk now, so both the loading icon
                                    // and the percentage text are removed.
                                    imageView.setVisibility(View.GONE);
                                    thumbnailView.setVisibility(View.GONE);
                                Logger.log(TAG, "onResponse :圖片本地地址" + file.getAbsolutePath());
                                // The static DAO is created on first use for the user id from
                                // getSpUtil(). Every callback in this class checks it the same way
                                // before updating.
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }

                                //设置消息图片地址为本地地址
                                message.setRealImage("file:/" + file.getAbsolutePath());
                                // The thumbnail download starts only if the row update reports
                                // success. Otherwise the in-memory message already points to the
                                // local file, but no viewer opens.
                                if (YjbApplication.messageDao.updateMessage(message)) {
                                    Logger.log(TAG, "修改消息的圖片地址為本地地址");
                                    // The second download reads its URL from getImage(), which is
                                    // still the remote thumbnail address at this point.
                                    downloadJpgAndOpen(message.getImage());
                                }

                            } catch (Exception e) {
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // progress is truncated to a whole percent, so 0.457 shows "45%". A
                            // value of 1.0 shows "100%".
                            super.inProgress(progress, total, id);
                                try {
                                    // Colour, size and bold are set again on every progress tick.
                                    // Without that, the text view could keep whatever style it had
                                    // from earlier bubble content.
                                    imageView.setVisibility(View.GONE);
                                    thumbnailView.setVisibility(View.VISIBLE);
                                    thumbnailView.setTextColor(Color.RED);
                                    thumbnailView.setTextSize(15);

                                    TextPaint textPaint = thumbnailView.getPaint();
                                    textPaint.setFakeBoldText(true);

                                    thumbnailView.setText(String.valueOf((int) (progress * 100)) + "%");

                                    Logger.log(TAG, "inProgress :" + String.valueOf((int) (progress * 100)));
                                } catch (Exception e) {
                                    Logger.log(TAG, "onError :" + e.getMessage());
                                }
                        }
                    });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    // Downloads the thumbnail, stores its local path and opens the image viewer
    private void downloadJpgAndOpen(final String url) {

        // Same storage folder as the original image, but with a ".jpg" name built from a new
        // millisecond count.
        try {
            String mSDCardPath = FileUtils.getStoragePath();
            final String FILE_NAME = System.currentTimeMillis() + ".jpg";
            final String FILE_PATH = mSDCardPath + "/" + "picrecv";
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(FILE_PATH, FILE_NAME) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // A thumbnail failure is only logged. The original image path has
                            // already been saved, but the viewer does not open until the user taps
                            // again.
                            Logger.log(TAG, "onError :" + e.getMessage());
                        }

                        @Override
                        public void onResponse(File file, int i) {
                            try {

                                Logger.log(TAG, "onResponse :圖片本地地址" + file.getAbsolutePath());
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }

                                //设置消息图片地址为本地地址
                                message.setImage("file:/" + file.getAbsolutePath());
                                // The viewer opens only after the thumbnail path is stored. By
                                // then cur_img carries the local original set in
                                // downloadPngWithProgress, not a URL.
                                if (YjbApplication.messageDao.updateMessage(message)) {
                                    Logger.log(TAG, "修改消息的圖片地址為本地地址");
                                    Intent intent = new Intent(YjbApplication.getInstance(), Image4ViewActivity.class);
                                    // Received images identify the viewer by the sender's id.
                                    intent.putExtra("id", message.getFrouserid());
                                    intent.putExtra("cur_img", message.getRealImage());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    YjbApplication.getInstance().startActivity(intent);
                                }

                            } catch (Exception e) {
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // No progress is shown for the thumbnail; the percentage text was
                            // already hidden when the original finished.
                            super.inProgress(progress, total, id);

                        }
                    });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    // Downloads the original image of a sent message with a progress percentage, then fetches the thumbnail and opens the viewer
    private void downloadPngKeepImage(final String url, final TextView thumbnailView, final ImageView imageView) {

        // Same chain as downloadPngWithProgress, except the ImageView parameter is never touched,
        // so only the percentage text changes for sent images.
        try {
            String mSDCardPath = FileUtils.getStoragePath();
            final String FILE_NAME = System.currentTimeMillis() + ".png";
            final String FILE_PATH = mSDCardPath + "/" + "picrecv";
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(FILE_PATH, FILE_NAME) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // On failure only the percentage is hidden, and the unchanged remote
                            // URL lets a later tap retry.
                            Logger.log(TAG, "onError :" + e.getMessage());
                            thumbnailView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(File file, int i) {
                            try {

                                    thumbnailView.setVisibility(View.GONE);
                                Logger.log(TAG, "onResponse :圖片本地地址" + file.getAbsolutePath());
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }

                                //设置消息图片地址为本地地址
                                message.setRealImage("file:/" + file.getAbsolutePath());
                                if (YjbApplication.messageDao.updateMessage(message)) {
                                    Logger.log(TAG, "修改消息的圖片地址為本地地址");
                                    // Chains to the sent-side thumbnail download, which differs
                                    // from downloadJpgAndOpen only in the id passed to the viewer.
                                    downloadJpgOpenAfter(message.getImage());
                                }

                            } catch (Exception e) {
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                                try {
                                    // Same per-tick styling as in the received flow, applied to
                                    // the progress text passed in as thumbnailView.
                                    thumbnailView.setVisibility(View.VISIBLE);
                                    thumbnailView.setTextColor(Color.RED);
                                    thumbnailView.setTextSize(15);
                                    TextPaint textPaint = thumbnailView.getPaint();
                                    textPaint.setFakeBoldText(true);

                                    thumbnailView.setText(String.valueOf((int) (progress * 100)) + "%");

                                    Logger.log(TAG, "inProgress :" + String.valueOf((int) (progress * 100)));
                                } catch (Exception e) {
                                    Logger.log(TAG, "onError :" + e.getMessage());
                                }
                        }
                    });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    // Downloads the thumbnail, stores its local path and opens the image viewer
    private void downloadJpgOpenAfter(final String url) {

        // Request setup is wrapped separately from the callbacks, as in the other three download
        // methods.
        try {
            String mSDCardPath = FileUtils.getStoragePath();
            final String FILE_NAME = System.currentTimeMillis() + ".jpg";
            final String FILE_PATH = mSDCardPath + "/" + "picrecv";
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new FileCallBack(FILE_PATH, FILE_NAME) {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Errors are only logged, leaving the message with a local original
                            // and a remote thumbnail.
                            Logger.log(TAG, "onError :" + e.getMessage());
                        }

                        @Override
                        public void onResponse(File file, int i) {
                            try {

                                Logger.log(TAG, "onResponse :圖片本地地址" + file.getAbsolutePath());
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }

                                //设置消息图片地址为本地地址
                                message.setImage("file:/" + file.getAbsolutePath());
                                // The viewer opens only when the thumbnail path update succeeds.
                                if (YjbApplication.messageDao.updateMessage(message)) {
                                    Logger.log(TAG, "修改消息的圖片地址為本地地址");
                                    Intent intent = new Intent(YjbApplication.getInstance(), Image4ViewActivity.class);
                                    // Sent images identify the viewer by the recipient's id,
                                    // matching the direct-open branch for sent bubbles in onClick.
                                    intent.putExtra("id", message.getTouserid());
                                    intent.putExtra("cur_img", message.getRealImage());
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    YjbApplication.getInstance().startActivity(intent);
                                }

                            } catch (Exception e) {
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // Thumbnail progress is deliberately not displayed, so this override
                            // only forwards to the base class.
                            super.inProgress(progress, total, id);

                        }
                    });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

}
