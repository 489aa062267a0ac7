/*
 * Polls on a background thread for a Wi-Fi network with a given SSID and reports the outcome
 * through optional callbacks. start() sets the shared volatile state and running flags and
 * launches the polling thread, which loops while running is true. The thread stops itself by
 * setting STATE_STOPPED; the next pass of the loop then clears running. Both callbacks run on the
 * polling thread, not on the caller's thread.
 */
package com.belvezo.init;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.log.Logger;
import com.nettool.WifiTool;

import java.util.List;

public class HotspotChecker {

	private static final String TAG = "CheckWifiHotAP";
	public static final int STATE_IDLE = 0;
	public static final int STATE_STOPPED = 1;
	public static final int STATE_CHECKING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_RESUMED = 4;
	public static final int STATE_ERROR = 5;
	public static final int MAX_TIMEOUT_SECONDS = 600;
	public static final int MAX_RETRIES = 10;
	private volatile boolean running;
	private volatile int state;
	private Context context;
	private List<ScanResult> scanResults;
	private WifiTool wifiProbe;
	private String hotspotSsid;
	private TimeoutCallback timeoutCallback;
	private SuccessCallback successCallback;

	public interface TimeoutCallback {
		void onTimeout(String message);
	}

	public interface SuccessCallback {
		void onSuccess(String message);
	}

	public HotspotChecker(Context context, String ssid) {
		this.hotspotSsid = "";
		this.running = false;
		this.state = STATE_IDLE;// 0
		this.context = context;
		this.hotspotSsid = ssid;

		Logger.debug(TAG, "检查是否存在WIFI热点:" + hotspotSsid);
	}

	public void setSuccessCallback(SuccessCallback callback) {
		this.successCallback = callback;
	}

	public void setTimeoutCallback(TimeoutCallback callback) {
		this.timeoutCallback = callback;
	}

	public void start() {
		state = STATE_CHECKING;
		running = true;
		// A finished Thread cannot be started twice, so it is wrapped as a Runnable in a new
		// Thread. The countdown fields live on the old object, so a restart continues from their
		// current values instead of 3000 and 3.
		if(!checkThread.isAlive()) {
			if(checkThread.getState() != Thread.State.NEW)
				checkThread = new Thread(checkThread);
			checkThread.start();
		}
	}

	public void stop() {
		// The loop only ends after its current pass, which includes any probe and the 100 ms
		// sleep.
		running = false;
	}

	Thread checkThread = new Thread() {
		int checkIntervalMs = 3000;
		int remainingRetries = 3;
		@Override
		public void run() {
			while(running) {
				// Only STOPPED and CHECKING have cases here; any other state value matches no
				// case, so the pass just sleeps.
				switch(state) {
				case STATE_STOPPED:
					running = false;
					break;
				// 正在检查WIFI热点
				case STATE_CHECKING:
					Logger.debug(TAG, "检查是否存在WIFI热点"+hotspotSsid);
					// Each pass ends with a 100 ms sleep, so counting 3000 passes down to zero
					// takes at least 300 s. When it reaches zero, the window restarts and one of
					// three retries is used.
					if(checkIntervalMs > 0)
						checkIntervalMs --;
					// 五分钟超时
					if(checkIntervalMs == 0) {
						Logger.debug(TAG, "5分超时");
						checkIntervalMs = 3000;
						if(remainingRetries > 0)
							remainingRetries --;
						if(remainingRetries == 0) {
							Logger.debug(TAG, "5分超时共3次");
							if(timeoutCallback != null)
								timeoutCallback.onTimeout("timeout");
							state = STATE_STOPPED;
							// This break leaves only the switch; the loop ends on the next pass,
							// when STATE_STOPPED clears running.
							break;
						}
					}
					// 初始化WIFI
					wifiProbe = new WifiTool(context);
					boolean result = wifiProbe.isHotspotFound(hotspotSsid);
					if(result) {
						if(successCallback != null)
							successCallback.onSuccess("success");
						state = STATE_STOPPED;
					}
					break;
				}
				sleepFor(100);
			}
		}
     
	}; 

	protected void sleepFor(int ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException ex) {
			ex.printStackTrace();
		}
	}

}
