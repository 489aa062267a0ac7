/*
 * Common base for the finance screens: onCreate hides the title bar, forces portrait, turns on a
 * translucent status bar, then calls the subclass hooks setupView and setupData in that order.
 * Subclasses set their layout inside setupView.
 */
package com.syvevel.im.module.finance.ui.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base activity with default init mtd
 */

public abstract class BaseActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setTranslucentStatus(true);

        // setupView is where subclasses call setContentView, so it has to stay after
        // requestWindowFeature above; Android rejects a window feature requested once content is
        // set.
        setupView(savedInstanceState);
        setupData();
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and leaves the other window flags untouched;
            // the else branch masks just that bit off.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 实现对View的一些简单设定
     *
     * @param savedInstanceState
     */
    protected abstract void setupView(Bundle savedInstanceState);

    /**
     * 实现对Data的处理
     */
    protected abstract void setupData();

}
