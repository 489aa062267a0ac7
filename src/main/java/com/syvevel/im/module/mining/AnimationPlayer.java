/*
 * Shows a sequence of drawable resources as an ImageView's background by chaining postDelayed
 * calls: each posted Runnable shows one frame and then posts the next. Each constructor picks one
 * of four loops. The delay is either one value for all frames or a per-frame array. The run either
 * follows a repeat flag that may end it, or inserts a fixed pause before every restart. The
 * listener is read inside each Runnable, so setCallback only has to happen before the first delay
 * elapses.
 */
package com.syvevel.im.module.mining;

import android.widget.ImageView;

public class AnimationPlayer {
    // 图片控件
    private ImageView imageView;
    // 资源数组
    private int[] frames, durations;
    // 序列帧播放时间间隔
    private int frameDuration;
    private PlaybackCallback listener;
    private boolean repeat;
    /**
     * Index of the final frame, frames.length - 1. For an empty array it is -1, so the first
     * Runnable throws on frames[0] before any frame is shown.
     */
    private int lastIndex;

    /**
     * Set true by the fixed-pause loops just before they reschedule frame 0, and read while that
     * post's delay is computed; each Runnable clears it when it runs.
     */
    private boolean finished;
    // 固定帧时间
    private int fixedDuration;

    public AnimationPlayer(ImageView imageView, int[] frames, int frameDuration, boolean repeat) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameDuration = frameDuration;

        lastIndex = frames.length - 1;
        this.repeat = repeat;
        scheduleUniformLoop(0);
    }

    public AnimationPlayer(ImageView imageView, int[] frames, int[] durations, boolean repeat) {
        this.imageView = imageView;
        this.frames = frames;
        this.durations = durations;

        lastIndex = frames.length - 1;
        this.repeat = repeat;
        scheduleDurationLoop(0);

    }

    /**
     * An int fourth argument selects the fixed-pause loop: frames advance every frameDuration ms
     * and restart after fixedDuration ms, with no end.
     */
    public AnimationPlayer(ImageView imageView, int[] frames, int frameDuration, int fixedDuration) {
        this.imageView = imageView;
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.fixedDuration = fixedDuration;

        lastIndex = frames.length - 1;
        scheduleOnce(0);
    }

    /**
     * durations needs at least as many entries as frames. durations[0] is read during this
     * constructor, so an empty durations array throws here.
     */
    public AnimationPlayer(ImageView imageView, int[] frames, int[] durations, int fixedDuration) {
        this.imageView = imageView;
        this.frames = frames;
        this.durations = durations;
        this.fixedDuration = fixedDuration;

        lastIndex = frames.length - 1;
        scheduleFixedFrame(0);

    }

    /**
     * The delay is computed when this method is called, not when the Runnable runs. With durations
     * {100, 200} and fixedDuration 1000: frame 0 after 100 ms, frame 1 after 200 ms, then finished
     * is true so frame 0 comes after 1000 ms, then 200 ms, and so on. A fixedDuration of 0 or less
     * keeps durations[0].
     */
    private void scheduleFixedFrame(final int index) {
        imageView.postDelayed(new Runnable() {
            public void run() {
                finished = false;
                if(index == 0 && listener != null)
                    listener.onSequenceStart();

                imageView.setBackgroundResource(frames[index]);

                if (index == lastIndex) {
                    if(listener != null)
                        listener.onSequenceEnd();

                    finished = true;
                    scheduleFixedFrame(0);
                }else
                    scheduleFixedFrame(index + 1);

            }
        }, (finished && fixedDuration > 0)? fixedDuration: durations[index]);
    }

    private void scheduleOnce(final int index) {
        imageView.postDelayed(new Runnable() {
            public void run() {
                finished = false;
                if(index == 0 && listener != null)
                    listener.onSequenceStart();

                imageView.setBackgroundResource(frames[index]);

                if (index == lastIndex) {
                    if(listener != null)
                        listener.onSequenceEnd();

                    finished = true;
                    scheduleOnce(0);
                }else
                    scheduleOnce(index + 1);
            }
        }, (finished && fixedDuration > 0)? fixedDuration: frameDuration);
    }

    private void scheduleDurationLoop(final int index) {
        imageView.postDelayed(new Runnable() {
            public void run() {
                if(index == 0 && listener != null)
                    listener.onSequenceStart();

                imageView.setBackgroundResource(frames[index]);

                // On the last frame this either restarts at 0 and reports onSequenceEnd, or stops
                // rescheduling and reports onSequenceStop; the non-repeating path never fires
                // onSequenceEnd.
                if (index == lastIndex) {
                    if(repeat) {
                        if(listener != null)
                            listener.onSequenceEnd();

                        scheduleDurationLoop(0);
                    }else if(listener != null) {
                        listener.onSequenceStop();
                    }
                }else {
                    scheduleDurationLoop(index + 1);
                }
            }
        }, durations[index]);

    }

    private void scheduleUniformLoop(final int index) {
        imageView.postDelayed(new Runnable() {
            public void run() {
                if(index == 0 && listener != null)
                    listener.onSequenceStart();

                imageView.setBackgroundResource(frames[index]);

                if (index == lastIndex) {
                    if(repeat) {
                        if(listener != null)
                            listener.onSequenceEnd();
                        scheduleUniformLoop(0);
                    }else if(listener != null) {
                        listener.onSequenceStop();
                    }
                }else
                    scheduleUniformLoop(index + 1);
            }
        }, frameDuration);

    }

    public void setCallback(PlaybackCallback listener) {
        this.listener = listener;
    }

    public interface PlaybackCallback {
        public void onSequenceStart();
        public void onSequenceStop();
        public void onSequenceEnd();
    }

}
