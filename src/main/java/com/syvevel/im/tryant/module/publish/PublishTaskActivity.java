/*
 * Shows the publish-task layout full screen: the title bar is removed and, on API 19 and later,
 * the status bar is made translucent.
 */
package com.syvevel.im.tryant.module.publish;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.syvevel.im.R;

public class PublishTaskActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, otherwise Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            Window w = getWindow();
            // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the check; the layout then draws
            // behind the status bar.
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        setContentView(R.layout.activity_publishtask);
    }

}
