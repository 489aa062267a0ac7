/*
 * Full-screen activity that hands photo and video capture to a JCameraView. A recorded video's
 * path goes back to the caller in the launching intent as the "path" extra with RESULT_OK, the
 * same key VideoRecordActivity uses. A photo is saved through FileUtil and only shown in a toast,
 * and quitting finishes without setting a result. The activity's resume and pause are passed on to
 * the camera view.
 */
package com.syvevel.im.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.CheckPermissionsUtil;
import com.cjt2325.cameralibrary.FileUtil;
import com.syvevel.im.R;
import com.log.Logger;

public class VideoRecordAc extends Activity{

    private JCameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_new);
        //去掉状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        new CheckPermissionsUtil(this).requestAllPermission(this);
        cameraView = (JCameraView) findViewById(R.id.cameraview);
        cameraView.setAutoFoucs(true);
        // Videos are saved at the root of external storage.
        cameraView.setSaveVideoPath( Environment.getExternalStorageDirectory().getPath());
        cameraView.setCameraViewListener(new JCameraView.CameraViewListener() {
            @Override
            public void quit() {
                finish();
            }

            @Override
            public void captureSuccess(Bitmap bitmap) {
                FileUtil.saveBitmap(bitmap);
                Toast.makeText(VideoRecordAc.this, "获取到照片Bitmap:" + bitmap.getHeight(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void recordSuccess(String s) {
                Toast.makeText(VideoRecordAc.this, "获取到视频路径:" + s, Toast.LENGTH_SHORT).show();
                Logger.d("视频录制路径--",s);

                // The launching intent is reused as the result, so its existing extras go back
                // too.
                Intent data=getIntent();
                data.putExtra("path", s);
                VideoRecordAc.this.setResult(Activity.RESULT_OK, data);
                finish();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }
}
