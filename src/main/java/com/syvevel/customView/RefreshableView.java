/*
 * Adds pull-to-refresh to a ListView placed as this vertical layout's second child. A header
 * inflated at index 0 is hidden by a negative top margin equal to its height. Touches on the list
 * move that margin, and the state field (PULL, RELEASE, REFRESHING, DONE) decides the header text,
 * the arrow animation and what a release does. Releasing past the threshold runs RefreshTask,
 * which slides the header to margin 0 and calls the listener. The caller then calls
 * saveUpdateTimeAndReset, which stores the time in default SharedPreferences under a per-key entry
 * and slides the header back out of view.
 */
package com.syvevel.customView;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvevel.im.R;

public class RefreshableView extends LinearLayout implements View.OnTouchListener {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    /**
     * Pixels the header margin moves per 10 ms animation step; it is negative because both tasks
     * move the header upward.
     */
    public static final int SCROLL_STEP = -120;
    private SharedPreferences pf;
    private static final String KEY_UPDATED_AT = "updated_at";

    private ProgressBar progressBar;
    private ImageView arrowView;
    private TextView descriptionView;
    private TextView updatedAtView;
    private View headerView;
    private ListView listView;
    private ViewGroup.MarginLayoutParams headerLayoutParams;

    private OnRefreshListener refreshListener;
    private int touchSlop;
    private boolean initialized;
    private boolean ableToPull;
    private float touchStartY;
    private int hiddenMargin;
    /**
     * Part of the preference key; -1 is used until setOnRefreshListener supplies one.
     */
    private int cacheKey = -1;

    private int state = STATE_DONE;
    /**
     * Lets updateHeaderState skip redrawing when the state has not changed since the last touch
     * event.
     */
    private int previousState = state;
    public static final long ONE_MINUTE = 60 * 1000;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long ONE_MONTH = ONE_DAY * 30;
    public static final long ONE_YEAR = ONE_MONTH * 12;

    private long lastUpdateTime;


    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        pf = PreferenceManager.getDefaultSharedPreferences(context);

        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
        arrowView = (ImageView) headerView.findViewById(R.id.arrow);
        descriptionView = (TextView) headerView.findViewById(R.id.description);
        updatedAtView = (TextView) headerView.findViewById(R.id.updated_at);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Runs before any cache key is set, so it reads the entry for key -1.
        updateLastUpdatedText();

        setOrientation(LinearLayout.VERTICAL);
        addView(headerView, 0);

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // The header height is known only after the first layout, so the hidden margin and the
        // list lookup happen once, here. Child 1 must be a ListView, since child 0 is the header
        // added in the constructor.
        if (changed && !initialized) {
            hiddenMargin = -headerView.getHeight();
            headerLayoutParams = (MarginLayoutParams) headerView.getLayoutParams();
            headerLayoutParams.topMargin = hiddenMargin;

            listView = (ListView) getChildAt(1);
            listView.setOnTouchListener(this);

            initialized = true;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        setIsAbleToPull(event);

        if (ableToPull) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();

                    break;

                case MotionEvent.ACTION_MOVE:

                    final float currentY = event.getRawY();
                    // Raw screen coordinates are used, so the distance is not skewed by the list
                    // moving as the header margin grows.
                    final int dy = (int) (currentY - touchStartY);


                    // In effect this needs a downward move of at least the touch slop; smaller or
                    // upward moves return false so the list scrolls normally.
                    if ((dy > 0 || headerLayoutParams.topMargin > hiddenMargin) && dy >= touchSlop) {

                        if (state != STATE_REFRESHING) {

                            // The state comes from the margin before this move is applied, so it
                            // trails by one event. The header follows at half the finger distance:
                            // with a 150 px header, a 400 px pull gives 400/2 - 150 = 50, which is
                            // past 0, so the next move marks RELEASE.
                            if (headerLayoutParams.topMargin > 0) {
                                state = STATE_RELEASE;
                            } else {
                                state = STATE_PULL;
                            }

                            headerLayoutParams.topMargin = (dy / 2) + hiddenMargin;

                            headerView.setLayoutParams(headerLayoutParams);

                        }
                    } else {
                        return false;
                    }

                    break;

                // Any other action, such as up or cancel, ends the gesture: a release past the
                // threshold starts a refresh, otherwise the header slides back.
                default:

                    if (state == STATE_RELEASE) {

                        new RefreshTask().execute();

                    } else if (state == STATE_PULL) {

                        new ResetHeaderTask().execute();
                    }

                    break;
            }


            // While pulling, the list loses its pressed and focus state so the touch does not
            // trigger a row, and the event is consumed.
            if (state == STATE_PULL || state == STATE_RELEASE) {

                updateHeaderState();

                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                previousState = state;

                return true;
            }
        }
        return false;
    }

    /**
     * @param refreshListener
     * @param cacheKey        the key of SharedPreferences used to save the latest updated time.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener, int cacheKey) {
        this.refreshListener = refreshListener;
        this.cacheKey = cacheKey;
    }

    /**
     * Call after the refresh work finishes; it stores the current time under this view's key and
     * hides the header. The time text is redrawn on the next state change, not here.
     */
    public void saveUpdateTimeAndReset() {
        state = STATE_DONE;
        pf.edit().putLong(KEY_UPDATED_AT + cacheKey, System.currentTimeMillis()).commit();
        new ResetHeaderTask().execute();
    }

    public static interface OnRefreshListener {

        public void onRefresh();
    }

    /**
     * Pulling is allowed when the list is empty or scrolled to its very top.
     */
    private void setIsAbleToPull(MotionEvent event) {

        View firstChild = listView.getChildAt(0);

        if (firstChild != null) {
            int firstVisiblePos = listView.getFirstVisiblePosition();

            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {

                if (!ableToPull) {
                    // When pulling first becomes possible mid-gesture, the start point is reset so
                    // the distance counts from the top of the list rather than from the first
                    // touch.
                    touchStartY = event.getRawY();
                }

                ableToPull = true;

            } else {
                // Once the list is scrolled away from the top, the header snaps back out of view.
                if (headerLayoutParams.topMargin != hiddenMargin) {
                    headerLayoutParams.topMargin = hiddenMargin;

                    headerView.setLayoutParams(headerLayoutParams);
                }
                ableToPull = false;
            }

        } else {
            ableToPull = true;
        }

    }

    /**
     * Redraws the text, arrow and progress bar only on a state change, then refreshes the
     * last-updated line.
     */
    private void updateHeaderState() {

        if (previousState != state) {

            if (state == STATE_PULL) {

                descriptionView.setText(getResources().getString(R.string.pull_to_refresh2));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                rotateArrow();

            } else if (state == STATE_RELEASE) {

                descriptionView.setText(getResources().getString(R.string.release_to_refresh2));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                rotateArrow();

            } else if (state == STATE_REFRESHING) {

                descriptionView.setText(getResources().getString(R.string.refreshing2));
                progressBar.setVisibility(View.VISIBLE);
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
            }

            updateLastUpdatedText();
        }
    }

    private void rotateArrow() {

        float pivotX = arrowView.getWidth() / 2f;

        float pivotY = arrowView.getHeight() / 2f;


        float fromDegrees = 0f;

        float toDegrees = 0f;

        // Pulling turns the arrow from 180 to 360 degrees and releasing turns it from 0 to 180;
        // fill-after keeps the final angle between animations.
        if (state == STATE_PULL) {

            fromDegrees = 180f;

            toDegrees = 360f;

        } else if (state == STATE_RELEASE) {

            toDegrees = 180f;

        }

        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX,
                pivotY);

        animation.setDuration(100);

        animation.setFillAfter(true);

        arrowView.startAnimation(animation);
    }

    private void updateLastUpdatedText() {
        String pf_key = KEY_UPDATED_AT + cacheKey;
        // -1 marks a key that was never written.
        lastUpdateTime = pf.getLong(pf_key, -1);
        long intervalSinceLastUpdated = System.currentTimeMillis()
                - (lastUpdateTime);

        String updateTime;

        if (lastUpdateTime == -1) {
            updateTime = getResources().getString(R.string.not_updated_yet2);
        } else if (intervalSinceLastUpdated < 0) {
            updateTime = getResources().getString(R.string.time_error2);
        } else if (intervalSinceLastUpdated < ONE_MINUTE) {
            updateTime = getResources().getString(R.string.updated_just_now2);
        } else if (intervalSinceLastUpdated < ONE_HOUR) {
            updateTime = String.format(getResources().getString(R.string.updated_at2), (intervalSinceLastUpdated / ONE_MINUTE) + "分钟");
        } else if (intervalSinceLastUpdated < ONE_DAY) {
            updateTime = String.format(getResources().getString(R.string.updated_at2), (intervalSinceLastUpdated / ONE_HOUR) + "小时");
        } else if (intervalSinceLastUpdated < ONE_MONTH) {
            updateTime = String.format(getResources().getString(R.string.updated_at2), (intervalSinceLastUpdated / ONE_DAY) + "天");
        } else if (intervalSinceLastUpdated < ONE_YEAR) {
            updateTime = String.format(getResources().getString(R.string.updated_at2), (intervalSinceLastUpdated / ONE_MONTH) + "个月");
        } else {
            updateTime = String.format(getResources().getString(R.string.updated_at2), (intervalSinceLastUpdated / ONE_YEAR) + "年");
        }

        updatedAtView.setText(updateTime);

    }

    private void sleep(int millis) {

        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {

            ex.printStackTrace();
        }
    }


    /**
     * doInBackground runs off the UI thread and only computes margins; publishProgress hands each
     * value to onProgressUpdate on the UI thread, which applies it. The listener's onRefresh is
     * called from the background thread.
     */
    class RefreshTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            int topMargin = headerLayoutParams.topMargin;

            // Steps down by 120 until the next value is not above 0: from 250 it publishes 130 and
            // 10, then sets REFRESHING and publishes 0.
            while ((topMargin = topMargin + SCROLL_STEP) > 0) {

                publishProgress(topMargin);
                sleep(10);
            }

            state = STATE_REFRESHING;

            publishProgress(0);

            if (refreshListener != null) {
                refreshListener.onRefresh();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {

            // Once the state is REFRESHING, this shows the progress bar in place of the arrow.
            updateHeaderState();

            headerLayoutParams.topMargin = topMargin[0];

            headerView.setLayoutParams(headerLayoutParams);
        }

    }

    class ResetHeaderTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {

            int topMargin = headerLayoutParams.topMargin;

            // From margin 0 with a 150 px header, it publishes -120 and stops at -240, and
            // onPostExecute then sets the margin to exactly -150.
            while ((topMargin = topMargin + SCROLL_STEP) > hiddenMargin) {

                publishProgress(topMargin);
                sleep(10);
            }

            return hiddenMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {

            applyHeaderMargin(topMargin);

        }

        @Override
        protected void onPostExecute(Integer topMargin) {

            finishReset(topMargin);


        }

        protected void applyHeaderMargin(Integer... topMargin) {

            headerLayoutParams.topMargin = topMargin[0];

            headerView.setLayoutParams(headerLayoutParams);
        }

        protected void finishReset(Integer topMargin) {

            headerLayoutParams.topMargin = topMargin;

            headerView.setLayoutParams(headerLayoutParams);

            // With the state at DONE, a release without a new pull starts no task.
            state = STATE_DONE;

        }

    }

}
