/*
 * Shows a share dialog as an untitled, transparent, portrait-only activity. onCreate inflates the
 * layout and stores its friend and group buttons, image, video image, note layout and text field
 * in fields.
 */
package com.syvevel.im.share;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvevel.im.R;

public class ShareItemDialogActivity extends Activity {

    private static final String TAG = "ShareItemDialogActivity" ;
    private ImageView contentImage;                     // 分享的图片内容
    private Button friendButton;                         // 分享给好友按钮
    private Button groupButton;                         // 分享给群按钮
    private LinearLayout noteLayout;
    private EditText contentEdit;                         // 文字分享内容
    private ImageView videoImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 限定其为竖屏
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The transparent window background lets the dialog-style layout sit over the screen
        // beneath it.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.forward_dialog4share_new);

        // These lookups depend on setContentView having run; before it they would return null.
        friendButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_friend);
        groupButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_group);
        contentImage = (ImageView) findViewById(R.id.image_content);
        contentEdit = (EditText) findViewById(R.id.content);
        noteLayout = (LinearLayout) findViewById(R.id.note);
        videoImage = (ImageView) findViewById(R.id.img_video);
    }

}
