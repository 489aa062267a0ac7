/*
 * Turns a tap on a chat video bubble into a launch of ControllerActivity, passing the playback
 * path, the getMsgIdAlt value and the message itself. For received videos the path prefers a local
 * file recorded in localMessage over the message's own address. For sent videos a leading "file:"
 * marker is stripped. The download helpers form a chain: fetch the video into the app directory's
 * videorecv folder, point the message at the local file and persist it, then fetch the thumbnail
 * into picrecv, persist again and only then open the player. These steps share the message and
 * localMessage fields.
 */
package com.syvevel.im.video;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import com.log.Logger;
import okhttp3.Call;

public class VideoClickListener implements View.OnClickListener {
    private ChatMessage message;
    private ImageView thumbView;
    private TextView textView;
    private ImageView imageView;
    private TextView hintView;
    /**
     * A blank ChatMessage that only holds the local path of a video downloaded by this listener,
     * so a later tap can play the file instead of the remote address.
     */
    private ChatMessage localMessage;
    private static final String TAG="VideoClickListener";

    /**
     * hintView is stored only when non-null; otherwise the field keeps its default null.
     */
    public VideoClickListener(ChatMessage message, ImageView thumbView,TextView textView,ImageView imageView,TextView hintView){
        this.message=message;
        this.thumbView=thumbView;
        this.imageView=imageView;
        this.textView=textView;
        this.localMessage=new ChatMessage();
        if(hintView!=null){
            this.hintView=hintView;
        }
    }

    @Override
    public void onClick(View view) {
        // Any exception, such as a null realImage reaching contains(), is logged and the tap does
        // nothing further.
        try {
            // Only these two view ids are handled; a tap on any other view falls through the
            // switch with no effect.
            switch (view.getId()){
                case R.id.chat_from_img_video:
                    Logger.log(TAG, "接收视频播放");
                    // Only the received case makes the thumbnail view visible before launching.
                    thumbView.setVisibility(View.VISIBLE);
                    if(message.getRealImage().contains("http://")||message.getRealImage().contains("https://")||message.getRealImage().contains("HTTP://")||message.getRealImage().contains("HTTPS://")){
                        //网络视频，传递 msg_id
                        Intent intent = new Intent(YjbApplication.getInstance(), ControllerActivity.class);
                        // If a download in this listener has stored, say,
                        // "/storage/videorecv/1.mp4" in localMessage, that file is played; while
                        // localMessage's realImage is empty, the message's own address is sent
                        // instead.
                        intent.putExtra("path", TextUtils.isEmpty(localMessage.getRealImage())?message.getRealImage():localMessage.getRealImage());
                        intent.putExtra("msg_id", message.getMsgIdAlt());
                        intent.putExtra("msg",message);
                        // The activity is started from the application context rather than from an
                        // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK or the start fails.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YjbApplication.getInstance().startActivity(intent);
                    }else{
                        //播放本地视频
                        Intent intent = new Intent(YjbApplication.getInstance(), ControllerActivity.class);
                        intent.putExtra("path", TextUtils.isEmpty(localMessage.getRealImage())?message.getRealImage():localMessage.getRealImage());
                        intent.putExtra("msg_id", message.getMsgIdAlt());
                        intent.putExtra("msg",message);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YjbApplication.getInstance().startActivity(intent);
                    }
                    break;
                case R.id.chat_send_img_video:
                    Logger.log(TAG, "发送视频的播放");
                    if(message.getRealImage().contains("http://")||message.getRealImage().contains("https://")||message.getRealImage().contains("HTTP://")||message.getRealImage().contains("HTTPS://")){
                        //网络视频，传递 msg_id
                        Intent intent = new Intent(YjbApplication.getInstance(), ControllerActivity.class);
                        intent.putExtra("path", message.getRealImage().startsWith("file:")?message.getRealImage().substring(6):message.getRealImage());
                        intent.putExtra("msg_id", message.getMsgIdAlt());
                        intent.putExtra("msg",message);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YjbApplication.getInstance().startActivity(intent);
                    }else{
                        //播放本地视频
                        Intent intent = new Intent(YjbApplication.getInstance(), ControllerActivity.class);
                        intent.putExtra("path",message.getRealImage().startsWith("file:")?message.getRealImage().substring(6):message.getRealImage());
                        intent.putExtra("msg_id", message.getMsgIdAlt());
                        intent.putExtra("msg",message);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        YjbApplication.getInstance().startActivity(intent);
                    }
                    break;
            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }
    /**
     * Downloads the video from realImage, not from videoUrl, into videorecv under a name built
     * from the current time in milliseconds. videoUrl is only carried on to downloadThumbnail once
     * the file is saved and the message row is updated.
     */
    private void downloadVideo(final String videoUrl, final String realImage,final TextView textView,final ImageView imageView) {
        try{
            final String recvPath = FileUtils.getAppDir();
            String videoName=System.currentTimeMillis()+".mp4";
            OkHttpUtils.get()
                    .url(realImage)
                    .build()
                    .execute(new FileCallBack(recvPath + "/videorecv", videoName)
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.log(TAG, "onError :" + e.getMessage());
                            // On failure the image view comes back and the progress text is
                            // hidden; the message is left pointing at its remote address.
                            imageView.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.GONE);
                        }

                        @Override
                        public void inProgress(float progress, long total, int id)
                        {
                            super.inProgress(progress, total, id);
                            try{
                                imageView.setVisibility(View.GONE);
                                textView.setVisibility(View.VISIBLE);
                                textView.setTextColor(Color.RED);
                                textView.setTextSize(15);
                                textView.getPaint().setFakeBoldText(true);
                                // progress is a fraction, so 0.456 gives 45.6, the int cast
                                // truncates it to 45, and the label reads "45%".
                                textView.setText((int) (100 * progress)+"%");
                                Logger.log(TAG, "inProgress :" + (int) (100 * progress));
                            }catch (Exception e){
                                Logger.log(TAG, "onError :" + e.getMessage());
                            }
                        }
                        @Override
                        public void onResponse(File file, int id)
                        {
                            try{
                                imageView.setVisibility(View.GONE);
                                textView.setVisibility(View.GONE);
                                hintView.setVisibility(View.GONE);
                                Logger.log(TAG, "onResponse :视频本地地址" + file.getAbsolutePath());
                                // messageDao is a shared static built lazily for the current user
                                // id, so whichever callback needs it first creates it.
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }
                                // Both objects get the local path: the message so the stored row
                                // points at the file, and localMessage so the next tap plays the
                                // file instead of the URL.
                                message.setRealImage(file.getAbsolutePath());
                                localMessage.setRealImage(file.getAbsolutePath());
                                // The thumbnail step, and so the player launch, runs only when
                                // updateMessage returns true. A false return ends the chain with
                                // the video file already on disk.
                                if(YjbApplication.messageDao.updateMessage(message)){
                                    Logger.log(TAG, "修改消息的視頻地址為本地地址");
                                    downloadThumbnail(videoUrl, file.getAbsolutePath());
                                }
                            }catch (Exception e){
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }
                    });
        }catch (Exception e){
            Logger.log("VideoClickListener",e.toString());
        }
    }

    /**
     * Fetches videoUrl into picrecv as a millisecond-named .jpg and records it as the message's
     * image. After persisting, it opens the player on realImage, which here is the local video
     * path handed over by downloadVideo.
     */
    private void downloadThumbnail(String videoUrl, final String realImage) {
        try{
            final String recvPath = FileUtils.getAppDir();
            String thumbName=System.currentTimeMillis()+".jpg";
            OkHttpUtils.get()
                    .url(videoUrl)
                    .build()
                    .execute(new FileCallBack(recvPath + "/picrecv", thumbName)
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A thumbnail failure is only logged, so the player is not opened for
                            // this download.
                            Logger.log(TAG, "onError :" + e.getMessage());
                        }

                        @Override
                        public void inProgress(float progress, long total, int id)
                        {
                            super.inProgress(progress, total, id);
                            try{
                                Logger.log(TAG, "下载视频缩略图 :" + progress);
                            }catch (Exception e){
                                Logger.log(TAG, "onError :" + e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(File file, int id)
                        {
                            try{
                                Logger.log(TAG, "onResponse :视频缩略图地址" + file.getAbsolutePath());
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }
                                message.setImage("file:/" + file.getAbsolutePath());
                                if(YjbApplication.messageDao.updateMessage(message)){
                                    Logger.log(TAG, "------------修改消息的视频缩略图地址為本地地址--------");
                                    // Unlike onClick, this launch sends only path and msg_id, with
                                    // no "msg" extra.
                                    Intent intent = new Intent(YjbApplication.getInstance(), ControllerActivity.class);
                                    intent.putExtra("path", realImage);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("msg_id", message.getMsgIdAlt());
                                    YjbApplication.getInstance().startActivity(intent);
                                }
                            }catch (Exception e){
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }

                        }
                    });
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Follows the same chain as downloadVideo for sent messages, except that only textView shows
     * progress and is hidden again. It never touches imageView or hintView. On success it
     * continues into downloadSentThumbnail.
     */
    private void downloadSentVideo(final String videoUrl,final String realImage, final TextView textView, final ImageView imageView) {
        try{
            final String recvPath = FileUtils.getAppDir();
            String videoName=System.currentTimeMillis()+".mp4";
            OkHttpUtils.get()
                    .url(realImage)
                    .build()
                    .execute(new FileCallBack(recvPath + "/videorecv", videoName)
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.log(TAG, "onError :" + e.getMessage());
                            // A failure only hides the progress text; the message keeps its
                            // original address.
                            textView.setVisibility(View.GONE);
                        }

                        @Override
                        public void inProgress(float progress, long total, int id)
                        {
                            super.inProgress(progress, total, id);
                            try{
                                textView.setVisibility(View.VISIBLE);
                                textView.setTextColor(Color.RED);
                                textView.setTextSize(15);
                                textView.getPaint().setFakeBoldText(true);
                                textView.setText((int) (100 * progress)+"%");
                                Logger.log(TAG, "inProgress :" + (int) (100 * progress));
                            }catch (Exception e){
                                Logger.log(TAG, "onError :" + e.getMessage());
                            }
                        }
                        @Override
                        public void onResponse(File file, int id)
                        {
                            try{
                                textView.setVisibility(View.GONE);
                                Logger.log(TAG, "onResponse :视频本地地址" + file.getAbsolutePath());
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }
                                // The same double update as the received path: the row gets the
                                // file path and localMessage remembers it for later taps.
                                message.setRealImage(file.getAbsolutePath());
                                localMessage.setRealImage(file.getAbsolutePath());
                                if(YjbApplication.messageDao.updateMessage(message)){
                                    Logger.log(TAG, "修改消息的視頻地址為本地地址");
                                    downloadSentThumbnail(videoUrl, file.getAbsolutePath());
                                }
                            }catch (Exception e){
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }
                    });
        }catch (Exception e){
            Logger.log("VideoClickListener",e.toString());
        }
    }

    /**
     * Mirrors downloadThumbnail without progress logging. After a successful update it stores the
     * "file:/"-prefixed thumbnail and launches the player with the local video path and msg_id.
     */
    private void downloadSentThumbnail(String videoUrl, final String realImage) {
        try{
            final String recvPath = FileUtils.getAppDir();
            String thumbName=System.currentTimeMillis()+".jpg";
            OkHttpUtils.get()
                    .url(videoUrl)
                    .build()
                    .execute(new FileCallBack(recvPath + "/picrecv", thumbName)
                    {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.log(TAG, "onError :" + e.getMessage());
                        }

                        @Override
                        public void inProgress(float progress, long total, int id)
                        {
                            super.inProgress(progress, total, id);
                        }

                        @Override
                        public void onResponse(File file, int id)
                        {
                            try{
                                Logger.log(TAG, "onResponse :圖片本地地址" + file.getAbsolutePath());
                                if (YjbApplication.messageDao == null) {
                                    YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
                                }
                                message.setImage("file:/" + file.getAbsolutePath());
                                if(YjbApplication.messageDao.updateMessage(message)){
                                    Logger.log(TAG, "修改消息的圖片地址為本地地址");
                                    Intent intent = new Intent(YjbApplication.getInstance(), ControllerActivity.class);
                                    intent.putExtra("path", realImage);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("msg_id", message.getMsgIdAlt());
                                    YjbApplication.getInstance().startActivity(intent);
                                }
                            }catch (Exception e){
                                Logger.log(TAG, "onResponse :" + e.getMessage());
                            }
                        }
                    });
        }catch (Exception e){
            Logger.log(TAG, e.toString());
        }
    }
}
