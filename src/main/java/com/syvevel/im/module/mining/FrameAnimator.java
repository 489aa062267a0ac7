/*
 * Plays a list of frames, each a resource id plus a duration, on one ImageView through a single
 * shared instance. start posts a PlayLoop on the Handler. Each tick advances frameIndex
 * cyclically, starts an AsyncTask that decodes the resource off the main thread and sets it on the
 * view, then reposts itself after that frame's duration. stop only clears running; the loop
 * notices on its next tick, clears active and fires onStopped. The loop also ends when the
 * soft-referenced view is gone or not shown.
 */
package com.syvevel.im.module.mining;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 图片序列帧动画播放
 */
public class FrameAnimator {
    private static FrameAnimator instance;

    private ArrayList<Frame> frames;
    private SoftReference<ImageView> viewRef;
    private Handler handler;

    private boolean running;
    private boolean active;
    private int frameIndex;

    private OnStopListener onStopListener;
    private OnFrameChangedListener onFrameListener;

    private Bitmap reusableBitmap;

    /**
     * Reuses the one instance: a different view only replaces the reference, keeping the frame
     * list, the Handler and the playback state.
     */
    public static FrameAnimator getInstance(ImageView view){
        if(instance == null)
            instance = new FrameAnimator(view);
        else if(instance.viewRef.get() != view)
            instance.viewRef = new SoftReference<ImageView>(view);
        instance.reusableBitmap = null;
        return instance;
    }

    /**
     * 构造
     * @param view
     */
    private FrameAnimator(ImageView view){
        setView(view);
    }

    /** 设置
     * @param view 显示图片的UI控件
     */
    public void setView(ImageView view){
        frames = new ArrayList<Frame>();
        //ImageView对象作为软引用
        viewRef = new SoftReference<ImageView>(view);
        // new Handler() binds to the Looper of the calling thread, which is where PlayLoop and all
        // its reposts run.
        handler = new Handler();
        //消除播放中的
        if(active)
            stop();
        running = false;
        active = false;
        // Starts at -1 so that the first nextFrame call lands on index 0.
        frameIndex = -1;
    }

    /**
     *插入图帧
     */
    public void insertFrame(int index,int resId,int durationMs){
        frames.add(index, new Frame(resId,durationMs));
    }

    /**
     *添加图帧
     */
    public void addFrame(int resId,int durationMs){
        frames.add( new Frame(resId,durationMs));
    }
    /**
     *添加组图帧
     */
    public void addFrames(int[] resIds,int durationMs){
        for(int resId : resIds) {

            frames.add(new Frame(resId,durationMs));

        }
    }
    /**
     *去掉一个图帧
     */
    public void removeFrame(int index){
        frames.remove(index);
    }
    /**
     *清除所有图帧
     */
    public void clearFrames(){
        frames.clear();
    }

    /**
     *修改图帧
     */
    public void setFrame(int index,int resId,int durationMs){
        frames.set(index, new Frame(resId,durationMs));
    }

    /**
     *取下一帧，到末尾后回到第一帧
     */
    private Frame nextFrame(){
        // With three frames, frameIndex goes -1 to 0, 1, 2, then wraps to 0. If frames were
        // removed and the index is past the end, it also wraps to 0. An empty list makes get(0)
        // throw.
        frameIndex++;
        if(frameIndex>=frames.size())
            frameIndex = 0;

        Frame nFrame = frames.get(frameIndex);
        return nFrame;
    }

    /**
     *图片事件停止接口
     */
    public void setOnStopListener(OnStopListener onStopListener){
        this.onStopListener = onStopListener;
    }

    /**
     *图片事件改变监听
     */
    public void setOnFrameListener(OnFrameChangedListener onFrameListener){
        this.onFrameListener = onFrameListener;
    }

    /**
     * 启动序列帧循环播放
     */
    public synchronized void start(){
        // active records that a loop is already posted, so start never posts a second one. If stop
        // was called but the loop has not ticked yet, active is still true, and the existing loop
        // simply continues because running is true again.
        running = true;
        if(!active)
            handler.post(new PlayLoop());
    }

    /**
     * 停止播放
     */
    public synchronized void stop(){
        running = false;
    }

    /**
     * 在后台线程解码图帧资源，完成后显示到控件上
     */
    private class FrameDecodeTask extends AsyncTask<Integer, Void, Drawable>{
        private ImageView target;

        /**
         *构造函数
         */
        public FrameDecodeTask(ImageView target){
            this.target = target;
        }

        @SuppressLint("NewApi")
        protected Drawable decodeFrame(Integer... params) {
            Drawable drawable;
            // Below API 11 the drawable comes straight from Resources. Otherwise the resource is
            // decoded as a mutable Bitmap, which is also stored in reusableBitmap.
            if (Build.VERSION.SDK_INT < 11) {
                drawable = target.getContext().getResources().getDrawable(params[0]);

            }else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable=true;
                reusableBitmap = BitmapFactory.decodeResource(target.getContext().getResources(), params[0],options);
                drawable = new BitmapDrawable(target.getContext().getResources(), reusableBitmap);
            }

            return drawable;
        }

        @Override
        @SuppressLint("NewApi")
        protected Drawable doInBackground(Integer... params) {
            return decodeFrame(params);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);

            if(result != null) {
                target.setImageDrawable(result);
            }

            // Reports frameIndex as it is when decoding finishes. If decoding took longer than the
            // frame's duration, the index may already be ahead of the frame just shown.
            if(onFrameListener != null)
                onFrameListener.onFrameChanged(frameIndex);
        }
    }
    /**
     *序列帧播放循环
     */
    private class PlayLoop implements Runnable{

        public void run() {
            ImageView view = viewRef.get();
            if(running && view != null && view.isShown()){
                active = true;
                Frame frameToShow = nextFrame();
                FrameDecodeTask decodeTask = new FrameDecodeTask(view);
                decodeTask.execute(frameToShow.getResId());
                // The next tick is timed from when decoding was started, not from when the image
                // appears.
                handler.postDelayed(this, frameToShow.getDuration());
            }else{
                active = false;
                if(onStopListener != null)
                    onStopListener.onStopped();
            }

        }
    }

    /**
     *播放图片图帧
     */
    private class Frame{
        private int resId,duration;

        Frame(int resId,int duration){
            this.resId = resId;
            this.duration = duration;
        }

        public int getResId(){
            return resId;
        }

        public int getDuration(){
            return duration;
        }
    }

    /**
     *停止事件
     */
    public interface OnStopListener{
        public void onStopped();
    }
    /**
     *图片改变事件
     */
    public interface OnFrameChangedListener{
        public void onFrameChanged(int index);
    }
}
