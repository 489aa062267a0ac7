package com.syvevel.im.utils;

import com.log.Logger;
import com.syvevel.unread.AckUnReadMsgCallable;
import com.syvevel.unread.UnReadMsgFetchTask;
import com.syvevel.unread.UnreadMessageFetcher;
import com.syvevel.unread.UnreadMessageTask2;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.server.ServerConstants;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lazily builds one WorkerPool with 2 core and 5 maximum threads, shared by all callers.
 */
public class ThreadPoolHolder {
	private static WorkerPool instance;

	public static WorkerPool getInstance() {
		if (instance == null) {
			synchronized (ThreadPoolHolder.class) {
				if (instance == null) {
					instance = new WorkerPool(2,5);
				}
			}
		}
		return instance;
	}
	
	public static class WorkerPool {
		private ThreadPoolExecutor executor;
		public WorkerPool(int core, int maximumPoolSize) {
			initExecutor(core, maximumPoolSize);
		}
		
		/**初始化线程池*/
		private void initExecutor(int core, int maximumPoolSize) {
			if (executor == null) {
				// The deque is unbounded, so the executor never starts more than core threads.
				// DiscardPolicy only drops tasks submitted after shutdown.
				BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
				ThreadFactory threadFactory = Executors.defaultThreadFactory();
				RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
				//以下配置线程池一些基本参数，包括参数的理解和选择等
				//参数1：core 就是线程池的大小。可以理解为无论是否达到它的上限，都会存在的一些线程
				//参数2：为线程空闲的最大存活时长，至于单位看下个参数
				long keepAliveTime = 0;
				//参数3：存活时长的单位
				TimeUnit unit = TimeUnit.MICROSECONDS;
				//参数4：生成缓冲区，前面的线程使用完了之后，后面的操作需要缓冲操作
				//参数5：ThreadFactory factory 生产线程的工厂
				//参数6：任务个数超过线程池上限之后的操作
				executor = new ThreadPoolExecutor(core, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
			}
		}
		
		/**
		 * 提交任务的方法，但是这里不采用返回线程的结构，适合不管是否任务成功执行的线程
		 */
		public void submitTask(Runnable task) {
			// submit stores any exception from the task in the returned Future, which is dropped
			// here, so failures go unreported.
			if (executor != null) {
				executor.submit(task);
			}
		}
		
		/**
		 * 作用同submit方法，但是无返回值
		 */
		public void executeTask(Runnable task) {
			// Unlike submitTask, an exception from the task reaches the worker thread's
			// uncaught-exception handler.
			if (executor != null) {
				executor.execute(task);
			}
		}
		
		/**
		 * 移除任务
		 */
		public void removeTask(Runnable task) {
			// Only a task still queued can be removed, and only if it was given to executeTask:
			// submitTask queues a wrapper, not the Runnable itself.
			if (executor != null) {
				executor.remove(task);
			}
		}
		
		/**
		 * Blocks the caller until the task finishes and returns null on failure or interruption.
		 * With two core threads, calling this from a task on this pool can stall once both threads
		 * wait.
		 */
		public ArrayList<ChatMessage> fetchList(UnreadMessageTask2 unreadMsg) {
			ArrayList<ChatMessage> msgList = null;
			try {
				msgList = executor.submit(unreadMsg).get();
			} catch (InterruptedException e) {
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			} catch (ExecutionException e) {
				e.printStackTrace();
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			}
			return msgList;
		}
		
		
		public String fetchString(AckUnReadMsgCallable ack) {
			String sourceMsg = null;
			try {
				sourceMsg = (String) executor.submit(ack).get();
			} catch (InterruptedException e) {
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			} catch (ExecutionException e) {
				e.printStackTrace();
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			}
			return sourceMsg;
		}
		
		public ArrayList<ChatMessage> fetchRecords(UnReadMsgFetchTask task) {
			ArrayList<ChatMessage> msgList = null;
			try {
				msgList = executor.submit(task).get();
			} catch (InterruptedException e) {
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			} catch (ExecutionException e) {
				e.printStackTrace();
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			}
			return msgList;
		}
		
		public ArrayList<ChatMessage> fetchRecordList(UnreadMessageFetcher ff) {
			ArrayList<ChatMessage> msgList = null;
			try {
				msgList = executor.submit(ff).get();
			} catch (InterruptedException e) {
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			} catch (ExecutionException e) {
				e.printStackTrace();
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			}
			return msgList;
		}
		
		/**
		 * A failed task also yields false, indistinguishable from a real false answer.
		 */
		public boolean runForBoolean(Callable<Boolean> callable) {
			boolean boolRet = false;
			try {
				boolRet = executor.submit(callable).get();
			} catch (InterruptedException e) {
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			} catch (ExecutionException e) {
				e.printStackTrace();
				Logger.info(ServerConstants.LOG_TAG, e.toString());
			}
			return boolRet;
		}
	}
	
	
}
