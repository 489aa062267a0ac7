package com.syvevel.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.syvevel.im.voice.Recorder;

/**
 * Hold to talk: recording runs while the button is pressed. Released, a recording of at least one
 * second goes to the listener as (seconds, file path); a shorter one, or a press dragged off the
 * button, is thrown away.
 */
public class RecordButton extends Button {

    public interface RecordListener {
        void sendVoice(String seconds, String filePath);
    }

    private static final long MIN_MILLIS = 1000;

    private Recorder recorder;
    private RecordListener listener;
    private long startTime;
    private boolean recording;

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAudioRecord(Recorder recorder) {
        this.recorder = recorder;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recorder != null) {
                    recorder.init();
                    recorder.startRecording();
                    startTime = System.currentTimeMillis();
                    recording = true;
                    setPressed(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                finish(event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight());
                return true;
            case MotionEvent.ACTION_CANCEL:
                finish(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void finish(boolean send) {
        setPressed(false);
        if (!recording) {
            return;
        }
        recording = false;
        recorder.stopRecording();
        long millis = System.currentTimeMillis() - startTime;
        if (send && millis >= MIN_MILLIS && listener != null) {
            listener.sendVoice(String.valueOf(millis / 1000), recorder.getFilePath());
        } else {
            recorder.deleteFile();
        }
    }
}
