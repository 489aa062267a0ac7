package com.syvevel.daemon.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's process in the foreground so the push connection survives: started by
 * YjbApplication in the main process, it runs as a foreground service with an empty notification
 * and is restarted by the system when killed.
 */
public class GrayService extends Service {
	private static final int GRAY_SERVICE_ID = 1001;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(GRAY_SERVICE_ID, new Notification());
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
