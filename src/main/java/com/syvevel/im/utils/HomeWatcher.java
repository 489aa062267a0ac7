/*
 * Turns the system's close-system-dialogs broadcast into Home and recent-apps callbacks. The
 * constructor builds one receiver and a filter for that single action. startWatch registers the
 * receiver on the given context and stopWatch unregisters it, so the two calls are used as a pair
 * on the same instance. Each broadcast's reason extra is logged and matched against fixed strings
 * before the optional listener is called.
 */
package com.syvevel.im.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/*
 * 监测Home键
 */
public class HomeWatcher {
	static final String TAG = "HomeWatcher";
	private Context context;
	private IntentFilter filter;
	private HomeListener listener;
	/**
	 * Created once in the constructor and never reassigned, so the null checks in startWatch and
	 * stopWatch always pass.
	 */
	private HomeKeyReceiver receiver;

	public HomeWatcher(Context context) {
		this.context = context;
		receiver = new HomeKeyReceiver();
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setListener(HomeListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		final String reasonKey = "reason";
		final String globalActionsValue = "globalactions";
		final String recentAppsValue = "recentapps";
		final String homeKeyValue = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonKey);
				if (reason != null) {
					LogUtils.infoTagged(TAG, "action:" + action + ",reason:" + reason);
					if (listener != null) {
						// Only the homekey and recentapps reasons reach the listener. A
						// globalactions or any other reason is logged and dropped, and a null
						// listener means nothing is called.
						if (reason.equals(homeKeyValue)) {
							listener.onHomePressed();
						} else if (reason.equals(recentAppsValue)) {
							listener.onRecentAppsPressed();
						}
					}
				}
			}
		}
	}

	public interface HomeListener {
		public void onHomePressed();
		public void onRecentAppsPressed();
	}
}
