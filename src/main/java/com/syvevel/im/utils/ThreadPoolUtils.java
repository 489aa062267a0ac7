package com.syvevel.im.utils;

import com.log.Logger;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.unread.AckUnReadMsgCallable;
import com.syvevel.unread.UnReadMsgFetchTask;
import com.syvevel.unread.UnreadMessageFetcher;
import com.syvevel.unread.UnreadMessageTask2;
import com.syvevel.im.bean.ChatMessage;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Description: 线程池工具类
 *
 */
public class ThreadPoolUtils {
	private final static String TAG = "ThreadPoolUtils";

	//核心个数
	private static int cpuCount = Runtime.getRuntime().availableProcessors();
	/**
	 * Clamped to 2..4: 8 CPUs give min(7,4)=4, and 2 CPUs give max(2,1)=2.
	 */
	private static int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));

	//最大工作线程数，2 * cpu 个数 +1
	private static int maximumPoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;

	//线程池中空闲线程的存活时间, 以秒计
	private static int keepAliveSeconds = 30;

	//任务队列
	private static LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

	//线程工厂
	private static ThreadFactory threadFactory = new ThreadFactory() {
		// Atomic because newThread can be called from several submitting threads at once. Names
		// are numbered from 1.
		private final AtomicInteger threadCount = new AtomicInteger(1);
		@Override
		public Thread newThread(Runnable runnable) {
			LogUtils.error(TAG, "****************new thread create***************");
			return new Thread(runnable, "myThreadPool thread:"
					+ threadCount.getAndIncrement());
		}
	};

	//各种方法会使用的都是它
	private static ExecutorService executor =  new ThreadPoolExecutor(
			corePoolSize,
			maximumPoolSize,
			keepAliveSeconds,
			TimeUnit.SECONDS,
			workQueue,
			threadFactory
	);

	private ThreadPoolUtils(){

	}

	/**
	 * Returns the shared pool: shutting it down stops every method of this class from accepting
	 * work.
	 */
	public static ExecutorService getExecutor(){
		return executor;
	}

	/**
	 * do work in thread pool
	 */
	public static void execute(Runnable runnable){
		executor.execute(runnable);
	}

	/**
	 * Blocks the caller until the task finishes and returns null on failure or interruption. Do
	 * not call from a task on this pool: once every core thread waits here, queued tasks never
	 * run.
	 */
	public static ArrayList<ChatMessage> fetchList(UnreadMessageTask2 unreadMsg) {
		ArrayList<ChatMessage> msgList = null;
		try {
			msgList = executor.submit(unreadMsg).get();
		} catch (InterruptedException e) {
			Logger.info(TAG, e.toString());
		} catch (ExecutionException e) {
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return msgList;
	}

	/**
	 * submit task in thread pool, if have no return value. run method use try-catch deal with the exception.
	 * @param runnable runnable object
	 */
	public static void submitQuietly(Runnable runnable){
		// Catches submission errors only. Exceptions inside the runnable stay in the dropped
		// Future, so the runnable must catch its own.
		try{
			executor.submit(runnable);
		}catch (Exception e){
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
	}

	public static String fetchString(AckUnReadMsgCallable ack) {
		String sourceMsg = null;
		try {
			sourceMsg = (String) executor.submit(ack).get();
		} catch (InterruptedException e) {
			Logger.info(TAG, e.toString());
		} catch (ExecutionException e) {
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return sourceMsg;
	}

	public static ArrayList<ChatMessage> fetchRecords(UnReadMsgFetchTask task) {
		ArrayList<ChatMessage> msgList = null;
		try {
			msgList = executor.submit(task).get();
		} catch (InterruptedException e) {
			Logger.info(TAG, e.toString());
		} catch (ExecutionException e) {
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return msgList;
	}

	public static ArrayList<ChatMessage> fetchRecordList(UnreadMessageFetcher ff) {
		ArrayList<ChatMessage> msgList = null;
		try {
			msgList = executor.submit(ff).get();
		} catch (InterruptedException e) {
			Logger.info(TAG, e.toString());
		} catch (ExecutionException e) {
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return msgList;
	}

	public static boolean runForBoolean(Callable<Boolean> callable) {
		boolean boolRet = false;
		try {
			boolRet = executor.submit(callable).get();
		} catch (InterruptedException e) {
			Logger.info(TAG, e.toString());
		} catch (ExecutionException e) {
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return boolRet;
	}

	public static String runForString(Callable<String> callable) {
		String retStr = null;
		try {
			retStr = executor.submit(callable).get();
		} catch (InterruptedException e) {
			Logger.info(TAG, e.toString());
		} catch (ExecutionException e) {
			e.printStackTrace();
			Logger.info(TAG, e.toString());
		}
		return retStr;
	}
}
