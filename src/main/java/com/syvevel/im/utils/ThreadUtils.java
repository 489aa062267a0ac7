/*
 * Static holder for one shared int count, plus a sleep helper that skips negative delays and
 * restores the thread's interrupt flag when interrupted.
 */
package com.syvevel.im.utils;

public class ThreadUtils {
	private static int count = 0;
	public static void setCount(int itemCount) {
		ThreadUtils.count = itemCount;
	}
	public static int getCount() {
		return ThreadUtils.count;		
	}
	public static void sleep(long millis) {
		if (millis >=0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restoring the flag lets callers further up the stack still see the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}
}
