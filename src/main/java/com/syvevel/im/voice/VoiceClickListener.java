/*
 * Handles taps on voice-message bubbles in a chat, playing received or sent clips through
 * AudioPlayer and animating the bubble icon. Two application-wide fields, isVoicePlay and
 * voiceMsgId, keep playback to one clip at a time: a tap on the playing message stops it, and a
 * tap on another message shows a toast and does nothing. Received clips are marked read and saved
 * through the message DAO. When their path is a web URL they are downloaded first, saved with the
 * local path, and then played. Completion, a stopping tap and download failures clear both fields
 * so the next tap can start playback.
 */
package com.syvevel.im.voice;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.MessageDao;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import com.log.Logger;
import okhttp3.Call;

public class VoiceClickListener implements View.OnClickListener
{
  private ChatMessage message;
  private ImageView imageView;
  /**
   * Root for downloaded clips, which are saved under its voicerecv subdirectory.
   */
  private String voiceDir=  FileUtils.getAppDir();
  private static final String TAG="VoiceClickListener";



  public VoiceClickListener(ChatMessage message,   ImageView paramImageView)
  {
    this.message = message;
      // imageView stays null when null is passed, and the received branch hides it.
      if(paramImageView!=null){
          imageView= paramImageView;
      }
  }

  public void onClick(View v) {
      switch (v.getId()) {
          case R.id.recorder_length_receive://收到语言背景
                  Logger.log(TAG, "接收语音的播放");
                  final ImageView button=(ImageView)v.findViewById(R.id.chat_from_voice);
                  // The background is set first so that getBackground returns the animation to
                  // start or stop. The cast requires voicefromplay, and play in the sent branch,
                  // to be animation drawables.
                  button.setBackgroundResource(R.drawable.voicefromplay);
                  AnimationDrawable frameAnimation=(AnimationDrawable) button.getBackground();
                  if (YjbApplication.getInstance().isVoicePlay) {
                      // A different message is playing when voiceMsgId is set and differs from
                      // this message's id. An empty voiceMsgId while isVoicePlay is true falls
                      // through to the stop branch.
                      if (!TextUtils.isEmpty(YjbApplication.getInstance().voiceMsgId)
                              && !YjbApplication.getInstance().voiceMsgId.equals(message.getMsgIdAlt())) {
                          button.setBackgroundResource(R.drawable.r_anim3);
                          Toast.makeText(YjbApplication.getInstance(), "语音播放中,请稍后...", Toast.LENGTH_SHORT).show();
                          return;
                      } else {
                          Logger.log(TAG,"同一条语音消息。暂停播放");
                          frameAnimation.stop();
                          button.setBackgroundResource(R.drawable.r_anim3);
                          // Pausing and then releasing frees the shared player, so the next play
                          // creates a new one.
                          AudioPlayer.pause();
                          AudioPlayer.release();
                          YjbApplication.getInstance().isVoicePlay = false;
                          YjbApplication.getInstance().voiceMsgId = null;
                          return;
                      }

                  }else{
                      YjbApplication.getInstance().isVoicePlay = true;
                      YjbApplication.getInstance().voiceMsgId = message.getMsgIdAlt();
                      // Hides the view passed to the constructor once the clip is opened,
                      // alongside marking the message read.
                      imageView.setVisibility(View.GONE);
                      message.setReaded(true);
                      message.setVoiceRead(true);
                      frameAnimation.start();
                      // Makes sure a DAO exists, creating it through DataInfoFactory with the
                      // account id if none is cached.
                      MessageDao messageDao =YjbApplication.messageDao;
                      if(messageDao==null){
                          YjbApplication.messageDao= DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getAccountId());
                      }
                      // Saves the message with the read flags just set, before playback starts.
                      YjbApplication.messageDao.insertChatMessage(message);
                      // Only all-lowercase or all-uppercase http and https prefixes count as
                      // remote. Anything else is passed to AudioPlayer as a local path.
                      if(message.getRealImage().startsWith("http://")||message.getRealImage().startsWith("https://")
                              ||message.getRealImage().startsWith("HTTP://")||message.getRealImage().startsWith("HTTPS://")){
                          // downloadVoice starts playback itself after the file arrives, so
                          // nothing is played here.
                          downloadVoice(message, button);

                      }else{
                          Logger.log(TAG,"接收语音播放地址===="+message.getRealImage());
                          AudioPlayer.play(message.getRealImage(), new MediaPlayer.OnCompletionListener() {
                              @Override
                              public void onCompletion(MediaPlayer mp) {
                                  // On completion, shows the finished icon and clears the shared
                                  // state.
                                  button.setBackgroundResource(R.drawable.r_anim4);
                                  AudioPlayer.release();
                                  YjbApplication.getInstance().isVoicePlay = false;
                                  YjbApplication.getInstance().voiceMsgId = null;
                              }
                          });
                      }
                  }
              break;
          case R.id.recorder_length_send:
              // Sent clips are not marked read or downloaded; the stored path is played directly.
              Logger.log(TAG,"发送语音的播放");
              final ImageView imgView0=(ImageView)v.findViewById(R.id.chat_send_img_video1);
              imgView0.setBackgroundResource(R.drawable.play);
              final AnimationDrawable frameAnimation0=(AnimationDrawable) imgView0.getBackground();
              if (YjbApplication.getInstance().isVoicePlay) {
                  if (!TextUtils.isEmpty(YjbApplication.getInstance().voiceMsgId) && !YjbApplication.getInstance().voiceMsgId.equals(message.getMsgIdAlt())) {
                      imgView0.setBackgroundResource(R.drawable.v_anim3);
                      Toast.makeText(YjbApplication.getInstance(), "语音播放中,请稍后...", Toast.LENGTH_SHORT).show();
                      return;
                  } else {
                      Logger.log(TAG,"同一条语音消息。暂停播放");
                      frameAnimation0.stop();
                      imgView0.setBackgroundResource(R.drawable.v_anim3);
                      AudioPlayer.pause();
                      AudioPlayer.release();
                      YjbApplication.getInstance().isVoicePlay = false;
                      YjbApplication.getInstance().voiceMsgId = null;
                      return;
                  }

              }else{
                  YjbApplication.getInstance().isVoicePlay = true;
                  YjbApplication.getInstance().voiceMsgId = message.getMsgIdAlt();
                  frameAnimation0.start();
                  Logger.log(TAG,"语音播放地址===="+message.getRealImage());
                  AudioPlayer.play(message.getRealImage(), new MediaPlayer.OnCompletionListener() {
                      @Override
                      public void onCompletion(MediaPlayer mp) {
                          // Restores the sent icon and clears the shared state so another clip can
                          // play.
                          imgView0.setBackgroundResource(R.drawable.send);
                          AudioPlayer.release();
                          YjbApplication.getInstance().isVoicePlay = false;
                          YjbApplication.getInstance().voiceMsgId = null;
                      }
                  });
              }
              break;

      }

  }

    /**
     * 下载语音
     * @param message
     */
    private void downloadVoice(final ChatMessage message, final ImageView imageView) {
        try {
            OkHttpUtils.get().url(message.getRealImage()).
                    build().
                    execute(new FileCallBack(voiceDir+"/voicerecv", String.valueOf(System.currentTimeMillis())+".amr") {
                        @Override
                        public void onResponse(File o, int id) {
                            handleResponse((File) o, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failure restores the idle icon and clears the shared state, so a
                            // later tap can retry the download.
                            Logger.log(TAG,"onError :" + e.getMessage());
                            imageView.setBackgroundResource(R.drawable.r_anim3);
                            YjbApplication.getInstance().isVoicePlay = false;
                            YjbApplication.getInstance().voiceMsgId = null;
                        }
                        public void handleResponse(File response, int id) {
                            Logger.log(TAG,"onResponse :"+"语音本地地址"+ response.getAbsolutePath());
                            // The same message object now holds a local path, so the next tap
                            // through this listener takes the local branch without downloading
                            // again.
                            message.setRealImage(response.getAbsolutePath());
                            if( YjbApplication.messageDao==null){
                                YjbApplication.messageDao= DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getAccountId());
                            }
                          // Plays only if the save succeeds; otherwise it resets the icon and the
                          // shared state without playing.
                          if(  YjbApplication.messageDao.insertChatMessage(message)){
                              Logger.log(TAG,"修改消息的音频地址為本地地址");
                              AudioPlayer.play(message.getRealImage(), new MediaPlayer.OnCompletionListener() {
                                  @Override
                                  public void onCompletion(MediaPlayer mp) {
                                      imageView.setBackgroundResource(R.drawable.r_anim4);
                                      AudioPlayer.release();
                                      YjbApplication.getInstance().isVoicePlay = false;
                                      YjbApplication.getInstance().voiceMsgId = null;
                                  }
                              });
                          } else {
                              imageView.setBackgroundResource(R.drawable.r_anim3);
                              YjbApplication.getInstance().isVoicePlay = false;
                              YjbApplication.getInstance().voiceMsgId = null;
                          }

                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request reset the icon and state
            // the same way onError does.
            Logger.log(TAG,"download error :" + e.getMessage());
            imageView.setBackgroundResource(R.drawable.r_anim3);
            YjbApplication.getInstance().isVoicePlay = false;
            YjbApplication.getInstance().voiceMsgId = null;
        }

    }

}
