/*
 * Draws a circular storage gauge that first plays a scan and then shows how much space is used.
 * While spinning, a 60-degree gradient arc is rotated by count, which an outside ObjectAnimator
 * drives through setMCount. animateProgress runs on a pool thread and raises progress by 45
 * degrees each second. It stores the used percent at 90 and the app ratio at 315, and calls the
 * ProgressListener at 360. onDraw derives the centre number from progress. At 360 it stops
 * spinning permanently and draws a blue arc for used space, with an orange arc for the app's share
 * at its end.
 */
package com.syvevel.im.module.clearcache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

public class ProgressView extends View {
    private static final String TAG = "ProgressView";
    private Paint trackPaint;
    private Paint textPaint;
    private Paint progressPaint;
    /**
     * Set only when progress passes 90 and drawn only once the centre value reads 100; before that
     * it is null.
     */
    private Long totalUsed;
    /**
     * App data as a percent of used space. It is set at step 315 and read only in the 360 branch
     * of onDraw.
     */
    private float usedRatio;
    private ProgressListener progressListener;

    /**
     * Angle in degrees from 45 to 360. The animateProgress worker writes it and onDraw reads it on
     * the main thread, hence volatile. The centre number is progress*100/360, so the initial 45
     * shows 12.
     */
    private volatile int progress = 45;
    /**
     * Cleared once onDraw sees progress 360 and never set back, so the spinner arc does not return
     * for this view instance.
     */
    private boolean spinning = true;
    // measured view size
    private int viewWidth = 0;
    private int viewHeight = 0;
    private Context context;
    /**
     * Upper bound used only when the parent passes AT_MOST, as it does for wrap_content.
     */
    private static final int maxWidthDp = 300;
    private static final int strokeWidthDp = 20,radiusDp = 65;

    /**
     * A four-colour pattern repeated three times, so the sweep gradient has three identical bands
     * around the centre. Only the slice under the 60-degree arc is ever visible.
     */
    private int[] gradientColors = {Color.parseColor("#f0f0f0"),
            Color.parseColor("#27BCF4"),
            Color.parseColor("#27BCF4"),
            Color.parseColor("#f0f0f0"),
            Color.parseColor("#f0f0f0"),
            Color.parseColor("#27BCF4"),
            Color.parseColor("#27BCF4"),
            Color.parseColor("#f0f0f0"),
            Color.parseColor("#f0f0f0"),
            Color.parseColor("#27BCF4"),
            Color.parseColor("#27BCF4"),
            Color.parseColor("#f0f0f0"),};

    /**
     * Spinner step from 0 to 6, written by the animator; each step rotates the arc a further 60
     * degrees.
     */
    private volatile int count=0;

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initPaints();

    }

    /**
     * This getter and setMCount form the mCount property that ObjectAnimator looks up by name, so
     * renaming either one stops the spinner from moving.
     */
    public int getMCount() {
        return count;
    }

    public void setMCount(int count) {
        this.count = count;
        // 改变属性值的时候不能忘记了立即刷新:
        invalidate();
    }

    /**
     * Stores the one listener that animateProgress calls at 360; a later call replaces the earlier
     * one.
     */
    public void setShow(ProgressListener progressListener){
        this.progressListener = progressListener;
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        trackPaint = new Paint();
        textPaint = new Paint();
        progressPaint = new Paint();

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp));
        trackPaint.setColor(Color.parseColor("#BFBFBA"));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions use the same rule, so with wrap_content in each direction the view is at
        // most 300 dp square.
        int w = measureSize(widthMeasureSpec);
        int h = measureSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * 计算View尺寸
     */
    private int measureSize(int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        int resultSize = 0;
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                resultSize = Math.min(specSize, DensityUtil.dpToPx(context, maxWidthDp));
                break;
            case MeasureSpec.EXACTLY:
            // UNSPECIFIED takes the spec size as given, which can be 0.
            case MeasureSpec.UNSPECIFIED:
                resultSize = specSize;
                break;
        }
        return resultSize;
    }

    /**
     * count is the loop bound. Steps run for i = 1 to count-1 and set progress to (i+1)*45, so 8
     * yields 90, 135, ... 360, one per second. Each step ends with postInvalidate, which may be
     * called from this non-UI thread.
     */
    public void animateProgress(final int count, final Long usedTotal, final float usedRatio,final String yjbSize,final String otherSize,final String availableSize) {

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {//开启一个线程池去更新进度
            @Override
            public void run() {
                for (int i = 1; i < count; i++) {
                    SystemClock.sleep(1000);
                    progress = (i + 1) * 45;
                    // The checks need exact matches. With count below 2 the loop never runs, and
                    // with count below 8 progress never reaches 360, so the listener never fires.
                    if (progress==90){
                        totalUsed = usedTotal;
                    }
                    if (progress==315){
                        ProgressView.this.usedRatio = usedRatio;
                    }
                    if (progress == 360) {
                        if (progressListener!=null){
                            // Still on the pool thread here; the listener must move to the main
                            // thread itself.
                            progressListener.onFinished(yjbSize,otherSize,availableSize);
                        }
                    }
                    postInvalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed from the padded content area on every draw, and every shape is centred on it.
        viewWidth = getWidth() - this.getPaddingRight() - this.getPaddingLeft();
        viewHeight = getHeight() - this.getPaddingBottom() - this.getPaddingTop();
        //制作背景圆环
        if (!spinning) {
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp));
            trackPaint.setColor(Color.parseColor("#BFBFBA"));
        }
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, DensityUtil.dpToPx(context, radiusDp), trackPaint);

        if (spinning){
            Shader shader = new SweepGradient(viewWidth / 2, viewHeight / 2, gradientColors, null);
            progressPaint.setShader(shader);
            RectF oval = new RectF(viewWidth / 2 - DensityUtil.dpToPx(context, radiusDp), viewHeight / 2 - DensityUtil.dpToPx(context, radiusDp), viewWidth / 2 + DensityUtil.dpToPx(context, radiusDp), viewHeight / 2 + DensityUtil.dpToPx(context, radiusDp)); // 用于定义的圆弧的形状和大小的界限
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp));
            trackPaint.setColor(Color.parseColor("#BFBFBA"));

            canvas.drawCircle(viewWidth / 2, viewHeight / 2, DensityUtil.dpToPx(context, radiusDp), trackPaint);

            canvas.save();
            // Rotating the canvas, rather than the arc's start angle, turns the gradient along
            // with the arc, so the same band shows at each of the six positions.
            canvas.rotate(count*60,viewWidth/2,viewHeight/2);
            canvas.drawArc(oval, 0, 60, false, progressPaint);
            canvas.restore();

        }


        //绘制字体一
        Rect bounds = new Rect();
        textPaint.setTextSize(DensityUtil.spToPx(context, 18));
        textPaint.reset(); // 重置
        textPaint.setColor(Color.RED);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.spToPx(context, 24));
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        // Integer division: 90 gives 25, 315 gives 87, and only 360 gives exactly 100, the one
        // string that switches to the finished layout.
        String divideValue = progress * 100 / 360 + "";
        // Half the measured height is added to the centre y so the digits sit about centred. The
        // label and % sign below are placed from these bounds, even when totalUsed is drawn
        // instead.
        textPaint.getTextBounds(divideValue, 0, divideValue.length(), bounds);
        if (divideValue.equals("100")) {
            canvas.drawText(String.valueOf(totalUsed), viewWidth / 2, viewHeight / 2 + bounds.height() / 2, textPaint);
        } else {
            canvas.drawText(divideValue, viewWidth / 2, viewHeight / 2 + bounds.height() / 2, textPaint);
        }
        //绘制字体二
        textPaint.reset(); // 重置
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.spToPx(context, 10));
        textPaint.setAntiAlias(true);
        if (divideValue.equals("100")) {

            textPaint.setTextAlign(Paint.Align.RIGHT);
            // The ternary yields 2 in this branch and 5 in the else branch. This finished label is
            // right-aligned to x, while the scanning label stays centre-aligned on it.
            canvas.drawText(getResources().getString(R.string.used), viewWidth / 2 + bounds.width() + (divideValue.equals("100") ? 2 : 5), viewHeight / 2, textPaint);

        } else {

            canvas.drawText(getResources().getString(R.string.scanned), viewWidth / 2 + bounds.width() + (divideValue.equals("100") ? 2 : 5), viewHeight / 2, textPaint);
        }

        //绘制字体三
        textPaint.reset(); // 重置
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(DensityUtil.spToPx(context, 10));
        textPaint.setAntiAlias(true);
        // The % sign sits on the digits' baseline, right-aligned at the same x as the label above
        // it, so the trailing tabs push the visible sign left of that x.
        canvas.drawText("%\t\t", viewWidth / 2 + bounds.width() + (divideValue.equals("100") ? 2 : 5), viewHeight / 2 + bounds.height() / 2, textPaint);


        // Runs on every draw once progress is 360, not only the first, so the final gauge is drawn
        // in full each time.
        if (progress == 360) {
            spinning = false;
            //制作背景圆环
            trackPaint.reset();
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp));
            trackPaint.setColor(Color.parseColor("#BFBFBA"));
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, DensityUtil.dpToPx(context, radiusDp), trackPaint);

            //进度条、
            trackPaint.reset();
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setAntiAlias(true);
            // The blue arc is 2 dp further out and 4 dp wider than the grey ring, and the orange
            // arc 3 dp out and 6 dp wider, so each covers the one beneath it.
            trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp + 4));
            trackPaint.setColor(Color.parseColor("#33A5FF"));
            RectF oval2 = new RectF(viewWidth / 2 - DensityUtil.dpToPx(context, radiusDp + 2), viewHeight / 2 - DensityUtil.dpToPx(context, radiusDp + 2), viewWidth / 2 + DensityUtil.dpToPx(context, radiusDp + 2), viewHeight / 2 + DensityUtil.dpToPx(context, radiusDp + 2)); // 用于定义的圆弧的形状和大小的界限
            // A start of 90 is the 6 o'clock position, and a negative sweep runs
            // counter-clockwise. For totalUsed 75 the sweep is -75*360/100 = -270, in long
            // arithmetic that truncates.
            canvas.drawArc(oval2, 90, -totalUsed*360L/100, false, trackPaint);

            trackPaint.reset();
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setAntiAlias(true);
            trackPaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp + 6));
            trackPaint.setColor(Color.parseColor("#FF8D33"));
            RectF oval3 = new RectF(viewWidth / 2 - DensityUtil.dpToPx(context, radiusDp + 3), viewHeight / 2 - DensityUtil.dpToPx(context, radiusDp + 3), viewWidth / 2 + DensityUtil.dpToPx(context, radiusDp + 3), viewHeight / 2 + DensityUtil.dpToPx(context, radiusDp + 3)); // 用于定义的圆弧的形状和大小的界限
            // i is the angle where the blue arc ends: 90 - 270 = -180 for 75 percent. With
            // usedRatio 4.17 the orange arc starts at -180 + 15 = -165 and sweeps -15, covering
            // the last 15 degrees of the blue arc.
            float i=90-totalUsed*360/100;
            canvas.drawArc(oval3, i+360*usedRatio/100, -360*usedRatio/100, false, trackPaint);
            trackPaint.reset();
        }

    }

    /**
     * Implemented by ClearCacheActivity. The three strings reach it unchanged from
     * animateProgress.
     */
    interface ProgressListener{
        void onFinished(String yjbSize,String otherSize,String availableSize);
    }


}
