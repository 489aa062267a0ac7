/*
 * Shows a camera preview on a SurfaceView and records an MP4 with sound from it, while a
 * one-second timer drives a progress bar. The camera is opened by the surface callback when
 * autoStart is set, or by startRecord otherwise. startCamera unlocks it so that startRecorder can
 * hand it to a MediaRecorder. startRecord creates a temporary file, starts the recorder and
 * schedules the timer; the tick that reaches maxDuration calls stopRecord and then notifies the
 * RecordListener on the timer thread. stopRecord stops and releases the recorder before locking
 * and releasing the camera, and recordFile, timeCount, width and height stay readable afterwards.
 */
package com.syvevel.im.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syvevel.im.R;
import com.syvevel.im.ResourceIds;
import com.syvevel.im.utils.FileUtils;
import com.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnErrorListener so that startRecorder can register this view with each recorder it
 * builds; onError only resets that recorder.
 */
@SuppressLint("NewApi")
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
	private static final String TAG = "MovieRecorderView";
	/**
	 * Set by createRecordFile for each recording and kept after stopping, so callers can read or
	 * delete the finished file through getmRecordFile.
	 */
	private File recordFile = null;
	private MediaRecorder recorder;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	/**
	 * Created anew by every startRecord and cancelled in stopRecorder.
	 */
	private Timer timer;
	/**
	 * Counts timer ticks since the current recording began. The first tick runs at once, so the
	 * count is 1 at the start and n+1 after n seconds.
	 */
	private int timeCount;
	/**
	 * Recording length in timer ticks, taken from the styled attribute at index 1 (12 when
	 * absent), and also the progress bar's maximum.
	 */
	private int maxDuration;
	private RecordListener recordListener;

	/**
	 * Start from the styled attributes but are overwritten by startRecorder with the 720p
	 * profile's frame size, for example 1280 and 720 when the profile reports that size.
	 */
	private int width, height;

	public int getmWidth() {
		return width;
	}

	public void setmWidth(int width) {
		this.width = width;
	}

	public int getmHeight() {
		return height;
	}

	public void setmHeight(int height) {
		this.height = height;
	}

	private ProgressBar progressBar;
	private Camera camera;

	/**
	 * When true, which is the default, the camera follows the surface's lifetime; when false,
	 * startRecord opens it itself.
	 */
	private boolean autoStart;

	@SuppressLint("NewApi")
	public MovieRecorderView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read by index in the styleable array: 0 is autoStart, 1 is maxDuration, 2
		// is width and 3 is height.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.MovieRecorderView, defStyleAttr, 0);
		width = typedArray.getInteger(2, 480);
		height = typedArray.getInteger(3, 320);
		autoStart = typedArray.getBoolean(0, true);
		maxDuration = typedArray.getInteger(1, 12);
		LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Each timer tick advances the bar by one step, so a full bar means maxDuration ticks.
		progressBar.setMax(maxDuration);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceCallback());
		// Push buffers are the surface type that older Android versions require for a camera
		// preview.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		typedArray.recycle();
	}

	public MovieRecorderView(Context context) {
		this(context, null);
	}

	public MovieRecorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Always opens the camera from scratch, releasing any open one first. If Camera.open throws,
	 * the field stays null and the method returns without error. Otherwise the camera is
	 * configured, shown in portrait on the surface and unlocked so MediaRecorder can take it.
	 * setPreviewDisplay may pass an IOException to the caller.
	 */
	@SuppressLint("NewApi")
	public void startCamera() throws IOException {
		if (camera != null) {
			releaseCamera();
		}
		try {
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
		}
		if (camera != null) {
			configureCamera();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			camera.unlock();
		}
	}

	/**
	 * Sets the portrait parameter, then reads the parameters again and turns on continuous-picture
	 * focus only when the device lists that mode as supported. It also restarts the preview, so it
	 * needs an open camera.
	 */
	public void configureCamera() {
		if (camera == null) return;
		Camera.Parameters params = camera.getParameters();
		params.set("orientation", "portrait");
		camera.setParameters(params);
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setDisplayOrientation(90);
		camera.setParameters(parameters);
		camera.cancelAutoFocus();
		camera.startPreview();
	}

	/**
	 * Locks the camera back from MediaRecorder before releasing it, and clears the field so that
	 * startCamera and startRecord know to open a new one.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.lock();
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Creates the video folder under the app directory if needed and makes a uniquely named
	 * recording*.mp4 file there. If creation fails the field keeps its previous value, and when
	 * that value is still null startRecorder refuses to run.
	 */
	private void createRecordFile() {
		File videoRoot = new File(FileUtils.getAppDir()+"/video/");
		if (!videoRoot.exists()) {
			videoRoot.mkdirs();
		}
		try {
			recordFile = File.createTempFile("recording", ".mp4", videoRoot);
			Log.i("TAG", recordFile.getAbsolutePath());
		} catch (IOException e) {
		}
	}

	/**
	 * Builds a fresh MediaRecorder in the order its state machine requires: the camera and sources
	 * come before the output format, the encoders, size and rates come after it, and prepare runs
	 * only once the output file is set.
	 */
	private void startRecorder() throws IOException {
		if (recordFile == null) {
			throw new IOException("Record file could not be created");
		}
		recorder = new MediaRecorder();
		recorder.reset();
		if (camera != null) {
			recorder.setCamera(camera);
		}
		recorder.setOnErrorListener(this);
		recorder.setPreviewDisplay(surfaceHolder.getSurface());  
		
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源  
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 录音源为麦克风  
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 录出来的文件为mp4  
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频编码器  
        
        // Video size, frame rate and bitrate all come from the 720p profile, and width and height
        // are updated to match so callers see the size actually recorded.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        Logger.d(TAG, "profile.videoFrameWidth=="+profile.videoFrameWidth);
        Logger.d(TAG, "profile.videoFrameHeight=="+profile.videoFrameHeight);
        recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        width = profile.videoFrameWidth;
        height = profile.videoFrameHeight;
        Logger.d(TAG, "profile.videoFrameRate="+profile.videoFrameRate);
        Logger.d(TAG, "profile.videoBitRate="+profile.videoBitRate);
        recorder.setVideoFrameRate(profile.videoFrameRate);//帧率
        recorder.setVideoEncodingBitRate(profile.videoBitRate*1);//比特率
        // The 90-degree hint matches the portrait display orientation set on the camera.
        recorder.setOrientationHint(90);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);//视频编码器
        // This cap follows maxDuration, so it is never reached before the last timer tick stops
        // the recording.
        recorder.setMaxDuration(maxDuration * 1000);
        recorder.setOutputFile(recordFile.getAbsolutePath());

		recorder.prepare();
		// A failed start releases the recorder and is reported as an IOException, so startRecord
		// does not start the timer.
		try {
            recorder.start();
        }
        catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            throw new IOException(e);
        }
	}

	/**
	 * 开始录制视频
	 */
	public void startRecord(RecordListener recordListener) {
		// The listener is stored before anything can fail, and createRecordFile runs first so that
		// startRecorder can check its result.
		this.recordListener = recordListener;
		createRecordFile();
		try {
			// With autoStart, the surface callback has normally opened the camera already. It is
			// opened here when autoStart is off or when no camera is open, as after an earlier
			// stopRecord.
			if (!autoStart || camera == null) {
				startCamera();
			}
			startRecorder();
			timeCount = 0;
			timer = new Timer();
			// Runs at once and then every second on the timer's own thread. With maxDuration 12,
			// the twelfth tick comes about 11 seconds in; it stops the recording and calls
			// onRecordFinished on that thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timeCount++;
					progressBar.setProgress(timeCount);
					if (timeCount == maxDuration) {
						stopRecord();
						if (MovieRecorderView.this.recordListener != null)
							MovieRecorderView.this.recordListener.onRecordFinished();
					}
				}
			}, 0, 1000);

		} catch (IOException e) {
			// Failures from opening the camera or starting the recorder end here before the timer
			// is created, so no tick or callback follows.
			e.printStackTrace();
		}
	}

	/**
	 * 停止录制
	 */
	public synchronized void stopRecord() {
		// Synchronized because both the timer thread and the UI thread call it. The recorder must
		// be stopped and released before releaseCamera locks the camera back. A second call finds
		// both fields null and only cancels the timer and resets the bar.
		stopRecorder();
		releaseRecorder();
		releaseCamera();
	}

	/**
	 * Cancels the timer before stopping so no later tick reaches stopRecord, and detaches the
	 * error listener. MediaRecorder.stop throws a RuntimeException when it is called too soon
	 * after start or after a reset; that is caught and only printed, and the object is left for
	 * releaseRecorder.
	 */
	public void stopRecorder() {
		progressBar.setProgress(0);
		if (timer != null) {
			timer.cancel();
		}
		if (recorder != null) {
			recorder.setOnErrorListener(null);
	        try
	        {
	            recorder.stop();
	        }
	        catch (IllegalStateException e)
	        {
	            e.printStackTrace();
	        }
	        catch (RuntimeException e)
	        {
	            e.printStackTrace();
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
			recorder.setPreviewDisplay(null);
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			try {
				recorder.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The field is cleared even when release throws, so later calls skip the recorder.
		recorder = null;
	}

	/**
	 * Returns ticks rather than exact seconds: 1 right after the start, 2 after about one second.
	 */
	public int getTimeCount() {
		return timeCount;
	}

	public File getmRecordFile() {
		return recordFile;
	}

	/**
	 * Resets the failed recorder without clearing the field. A later stopRecord still calls stop,
	 * whose exception is caught, and then release.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		try {
			if (mr != null)
				mr.reset();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only when the timer reaches maxDuration, and on the timer thread rather than the UI
	 * thread.
	 */
	public interface RecordListener {
		public void onRecordFinished();
	}

	/**
	 * Matters only with autoStart: the camera is opened when the preview surface appears and
	 * released when the surface goes.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (autoStart) {
				try {
					startCamera();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (autoStart)
				releaseCamera();
		}
	}
}
