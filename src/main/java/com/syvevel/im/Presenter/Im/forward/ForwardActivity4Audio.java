/*
 * Shows a portrait, untitled, dialog-style screen for forwarding an audio chat message. onCreate
 * binds the views, prepares a pic_video directory and reads the ChatMessage from the "msg" extra.
 * setupViews then fills in the name and size labels and wires the two buttons. Each button puts
 * the same extras (label text, image url, size, audio address, the message itself and an optional
 * note) into an intent for a friend or group picker, then closes this screen. getPathFromUri
 * separately resolves a media-store content Uri to the file path held in its DATA column.
 */
package com.syvevel.im.Presenter.Im.forward;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.FileUtils;

import java.io.File;

public class ForwardActivity4Audio extends Activity {
    private static final String TAG = "ForwardActivity4Audio";
    private Button friendButton;
    private Button groupButton;
    private EditText messageEdit;
    private TextView audioNameView;
    private TextView audioSizeView;
    private String filePath;
    private String title;
    private String url;
    private ChatMessage message;
    private LinearLayout noteLayout;
    private String picDir;
    private String caption;

    /**
     * Projection for getPathFromUri; only the DATA column is read from the result, and it is
     * looked up by name rather than by the index noted beside each entry.
     */
    private final String[] audioColumns = new String[] { "_id", // 0
            MediaStore.Audio.Media.TITLE, // 1
            MediaStore.Audio.Media.ALBUM, // 2
            MediaStore.Audio.Media.DISPLAY_NAME, // 3
            MediaStore.Audio.Media.ARTIST, // 4
            MediaStore.Audio.Media.DURATION, // 5
            MediaStore.Audio.Media.SIZE, // 6
            MediaStore.Audio.Media.DATA // 7
    };

    private final String[] imageColumns = new String[] { MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT };

    private String pendingPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.forward_dialog4audio2);
        friendButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_friend);
        groupButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_group);
        audioNameView = (TextView) findViewById(R.id.audio_name);
        messageEdit = (EditText) findViewById(R.id.content);
        noteLayout = (LinearLayout) findViewById(R.id.note);
        audioSizeView = (TextView) findViewById(R.id.audio_size);
        ensurePicDir();
        Intent intent = getIntent();
        // Null if the launcher sent no "msg" extra; setupViews then throws inside its try, and the
        // buttons are left without listeners.
        message = (ChatMessage) intent.getParcelableExtra("msg");
        setupViews(intent);

    }

    /**
     * Returns the path from the first row's DATA column, or null when the query gives no cursor,
     * gives an empty cursor or throws; the finally block closes the cursor in each of these cases.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = this.getContentResolver().query(uri, audioColumns, null, null, null);
            if (cursor == null) {
                Logger.log(TAG, "Deviant logic.");
                return null;
            }
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "Cursor no data.");
                return null;
            }
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return null;
    }

    private void setupViews(Intent intent) {
        try {
            // A null or empty image becomes "", so the "url" extra is never null.
            if (!TextUtils.isEmpty(message.getImage())) {
                url = message.getImage();
            } else {
                url = "";
            }
            // Drops the first eight characters of the message text. A text shorter than eight
            // characters throws here, the catch below logs it, and neither button gets a listener.
            audioNameView.setText("文件名：" + message.getMessage().substring(8));
            audioSizeView.setText("文件大小：" + message.getFileSize() + "M");
            Logger.log(TAG, "音频地址2---" + url);
            friendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    Intent intent = new Intent(ForwardActivity4Audio.this,ForwardSelectFriendInfoActivity4Audio.class);
                    // Read back from the label, so the extra keeps the label prefix: a label
                    // showing 文件名：a.mp3 is sent as that whole string.
                    intent.putExtra("filename", audioNameView.getText().toString().trim());
                    intent.putExtra("url", url);
                    intent.putExtra("filesize", message.getFileSize());
                    intent.putExtra("realAudioPath", message.audioAddr);
                    intent.putExtra("msg", message);
                    // The note is attached only when it holds non-blank text, and it is then sent
                    // untrimmed.
                    if (!TextUtils.isEmpty(messageEdit.getText().toString().trim())) {
                        intent.putExtra("content", messageEdit.getText().toString());
                    }
                    startActivity(intent);

                    // Finishing after starting the picker takes this screen off the back stack, so
                    // pressing Back in the picker does not return here.
                    ForwardActivity4Audio.this.finish();
                }
            });
            groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same extras as the friend button, sent to the group picker instead.
                    Intent intent = new Intent(ForwardActivity4Audio.this,ForwardSelectGroupInfoActivity4Audio.class);
                    intent.putExtra("filename", audioNameView.getText().toString().trim());
                    intent.putExtra("url", url);
                    intent.putExtra("filesize", message.getFileSize());
                    intent.putExtra("msg", message);
                    intent.putExtra("realAudioPath", message.audioAddr);
                    if (!TextUtils.isEmpty(messageEdit.getText().toString().trim())) {
                        intent.putExtra("content", messageEdit.getText().toString());
                    }
                    startActivity(intent);
                    ForwardActivity4Audio.this.finish();
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void ensurePicDir() {
        // Creates the pic_video folder under the app directory when it is absent; onCreate calls
        // this before reading the intent.
        picDir = FileUtils.getAppDir() + "/pic_video/";
        File dir = new File(picDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
