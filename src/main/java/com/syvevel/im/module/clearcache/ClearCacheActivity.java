/*
 * Shows how device storage divides between this app, other data and free space. On creation a ring
 * view starts an endlessly repeating spinner animation while a CacheSizeTask reads storage figures
 * off the main thread and hands them to ProgressView.animateProgress. The view steps its own
 * progress and, at the end, calls onFinished here from a worker thread, which is why that update
 * is posted to the main thread. Until then the manage button stays grey and disabled; afterwards
 * it opens CacheInfosActivity. onDestroy stops the animator and cancels the task.
 */
package com.syvevel.im.module.clearcache;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * Registers itself as the ring's ProgressListener, which is how it learns that the ring's step
 * sequence has ended.
 */
public class ClearCacheActivity extends AppCompatActivity implements View.OnClickListener, ProgressView.ProgressListener {
    private static final String TAG = "ClearCacheActivity";
    private ProgressView progressView;
    private Toolbar toolbar;
    private TextView yjbSizeView;
    private TextView otherSizeView;
    private TextView availableSizeView;
    private Button manageButton;
    private String yjbSizeText;
    private String otherSizeText;
    private String availableSizeText;
    private LinearLayout sizeInfoLayout;
    private LinearLayout spaceInfoLayout;
    private ObjectAnimator animator;
    private CacheSizeTask cacheTask;
    private String totalSizeText;

    private void initViews() {
        progressView = findViewById(R.id.test_view);
        yjbSizeView = findViewById(R.id.yjb_size);
        otherSizeView = findViewById(R.id.other_size);
        availableSizeView = findViewById(R.id.available_size);
        manageButton = findViewById(R.id.manager_space_btn);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_black);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        manageButton.setOnClickListener(this);
        // Grey and disabled until onFinished swaps in the normal selector, so the clean-up screen
        // cannot be opened while the scan is still shown.
        manageButton.setBackgroundResource(R.color.gray);
        manageButton.setEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_clear_cache);
        initViews();
        // Must be set before animateProgress runs, because the view reports completion only
        // through the listener registered here.
        progressView.setShow(this);
        // ObjectAnimator resolves the name mCount to the view's setMCount and getMCount. Stepping
        // 0 to 6 over 800 ms turns the 60-degree arc through a full circle, since 6 x 60 = 360
        // lands on the same position as 0.
        animator = ObjectAnimator.ofInt(progressView, "mCount", 0, 6);
        // A repeat count of -1 is ValueAnimator.INFINITE, so the spinner keeps going until
        // onFinished or onDestroy cancels it.
        animator.setDuration(800).setRepeatCount(-1);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        cacheTask = new CacheSizeTask(progressView);
        cacheTask.execute();
    }

    @Override
    public void onFinished(final String yjbSize, final String otherSize, final String availableSize) {
        // The view calls this from its pool thread, so every view change happens inside
        // runOnUiThread. Nulling animator lets onDestroy skip a second cancel.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
                manageButton.setBackgroundResource(R.drawable.submit_seletor);
                manageButton.setEnabled(true);
                yjbSizeView.setText(yjbSize);
                otherSizeView.setText(otherSize);
                availableSizeView.setText(availableSize);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == manageButton) {
            startActivity(new Intent(ClearCacheActivity.this, CacheInfosActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (cacheTask != null) {
            // If cancellation lands before onPostExecute, AsyncTask calls onCancelled instead, and
            // the ring's step sequence never starts.
            cacheTask.cancel(true);
            cacheTask = null;
        }
    }

    /**
     * Static, so it keeps no reference to the activity, only to the ring view it feeds.
     */
    static class CacheSizeTask extends AsyncTask<Void,Void,Void> {
        private Long usedPercent = 0L;
        private float usedRatio;
        private String yjbSize;
        private String otherSize;
        private String availableSize;
        private ProgressView progressView;


        public CacheSizeTask(ProgressView progressView) {
            this.progressView = progressView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }



        @Override
        protected Void doInBackground(Void... params) {
            // Integer percent of storage in use. With 64 GB total and 16 GB available:
            // (64-16)*100/64 = 75. Long division truncates, so 74.9 becomes 74.
            usedPercent= (StorageSpaceUtils.getTotalStorage()-StorageSpaceUtils.getAvailableStorage())*100L/StorageSpaceUtils.getTotalStorage();

            // Float percent of the used space, not of total space, taken by app data. With 2 GB of
            // app data and 48 GB used: 200/48 gives about 4.17.
            usedRatio = Float.valueOf(StorageSpaceUtils.getAppDataSize()*100L)/Float.valueOf(StorageSpaceUtils.getTotalStorage()-StorageSpaceUtils.getAvailableStorage());


            yjbSize = StorageSpaceUtils.getCacheSizeText();
            otherSize = StorageSpaceUtils.getOtherSpaceText();
            availableSize = StorageSpaceUtils.getAvailableSpaceText();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Passing 8 makes the view run seven one-second steps, so the result appears about
            // seven seconds after the figures are ready.
            progressView.animateProgress(8,usedPercent,usedRatio,yjbSize,otherSize,availableSize);
        }
    }
}
