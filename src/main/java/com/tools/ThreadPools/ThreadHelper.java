/*
 * Thread helpers built around the AsyncTask type of this package, which accepts a
 * FinishedListener. They cover one-off parallel or serial runs, a delayed start on the main
 * Looper, fixed-rate repetition with java.util.Timer, and two task combinators. SerialExecutor
 * keeps a queue and chains tasks: it listens for each one's finish or cancel, then executes the
 * next, all under the queue's lock. ParallelExecutor starts every added task at once and counts
 * their callbacks down on a CountDownLatch. A background waiter blocks on that latch and then runs
 * one final task or Runnable.
 */
package com.tools.ThreadPools;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** 线程工具类 **/
public class ThreadHelper {

    public static void executeParallel(Runnable runnable){
        // Delegates to static helpers of this package's AsyncTask; android.os.AsyncTask has no
        // such methods.
        AsyncTask.executeParallel(runnable);
    }

    public static void executeSerial(Runnable runnable){
        AsyncTask.executeSerial(runnable);
    }

    /** 新建连续异步任务 **/
    public static SerialExecutor newSerialExecutor(){
        return new SerialExecutor();
    }

    /** 新建并行异步任务 **/
    public static ParallelExecutor newParallelExecutor(){
        return new ParallelExecutor();
    }

    /** 延迟执行 **/
    public static void postDelayed2(final AsyncTask<?, ?, ?> task, long millis, TimeUnit unit){
        // A null unit means millis is already in milliseconds; otherwise it is converted, so (2,
        // SECONDS) becomes 2000.
        if(null != unit)
            millis = unit.toMillis(millis);
        // The delayed execute() is posted on the main Looper whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, millis);
    }

    /** 定时执行 **/
    public static Timer schedulePeriodic(final Runnable runnable, long delay,final long period){
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        // Timer runs the task on its own background thread: first after delay ms, then every
        // period ms. Callers must cancel the returned Timer to stop it.
        timer.scheduleAtFixedRate(task, delay, period);

        return timer;
    }
    
    /** 串行执行器 **/
    public static class SerialExecutor{
        LinkedList<AsyncTask<?, ?, ?>> queue = new LinkedList<AsyncTask<?,?,?>>();

        /**
         * True from execute() until executeNext() finds the queue empty, and changed only under
         * the queue lock.
         */
        private transient boolean started = false;

        public SerialExecutor addTask(AsyncTask<?,?,?> task){
            synchronized (queue) {
                if(null != task) {
                    queue.add(task);
                    // During a run a new task needs its listener now, because execute() attaches
                    // listeners only once, at start.
                    if(started)
                        listen(task);
                }
                return this;
            }
        }

        public void execute() {
            synchronized (queue) {
                // A second execute() during a run is ignored; tasks added meanwhile join the
                // running chain.
                if(started)
                    return;

                started = true;
                // Tasks queued here, and tasks added while the run is in progress, get the listener
                // that advances the chain.
                for (final AsyncTask<?, ?, ?> task : queue){
                    listen(task);
                }
                // Example with queue A, B: A starts here, A's onFinished starts B, and B's
                // onFinished finds the queue empty and resets started, so execute() can be called
                // again.
                executeNext();
            }
        }

        private void listen(final AsyncTask<?, ?, ?> task) {
            task.setFinishedListener(new AsyncTask.FinishedListener(){

                @Override
                public void onFinished() {
                    synchronized (queue) {
                        executeNext();
                    }
                }

                @Override
                public void onCancelled() {
                    synchronized (queue) {
                        queue.remove(task);
                        // 运行中被取消时继续执行下一个
                        if(task.getStatus() == AsyncTask.Status.RUNNING){
                            executeNext();
                        }
                    }
                }
            });
        }

        private void executeNext() {
            AsyncTask<?, ?, ?> task = null;
            if(queue.size()>0)
                task = queue.removeFirst();

            if(null != task){
                task.execute();
            }else
                started = false;
        }

    }
    
    /** 并行执行器 **/
    public static class ParallelExecutor{
        ArrayList<AsyncTask<?, ?, ?>> tasks = new ArrayList<AsyncTask<?, ?, ?>>();

        /**
         * Set by the first executeTask or executeRunnable call and never cleared, so each instance
         * runs once.
         */
        private transient boolean started = false;

        public ParallelExecutor addTask(AsyncTask<?,?,?> task){
            if(null != task)
                tasks.add(task);
            return this;
        }

        public void executeTask(AsyncTask<?,?,?> task){
            // Timeout 0 with a null unit makes the waiter block until every task has finished or
            // been cancelled.
            executeTaskWithTimeout(task, 0, null);
        }

        public void executeTaskWithTimeout(final AsyncTask<?,?,?> task, final long timeout, final TimeUnit unit) {
            // A second start throws instead of running the tasks again.
            if(started)
                throw new RuntimeException("CyclicBarrierExecutor only can start once.");

            started = true;
            // Sized from the tasks added so far, and each task counts down once. With no tasks the
            // count is 0 and the wait ends at once.
            final CountDownLatch latch = new CountDownLatch(tasks.size());
            new SimpleTask(){
                @Override
                protected Object runInBackground() {
                    return awaitLatch();
                }

                protected Boolean awaitLatch() {
                    try {
                        // With a unit, the wait ends after timeout even if tasks are still
                        // running, and an interrupt also ends it. The result is true in every
                        // case, so it does not tell whether all tasks finished.
                        if(null == unit)
                            latch.await();
                        else
                            latch.await(timeout, unit);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Object result) {
                    onFinished((Boolean) result);
                }

                protected void onFinished(Boolean result) {
                    task.execute();
                }
            }.execute();

            // The waiter starts first. A countDown that lands before await() still counts, so no
            // completion is lost.
            startAll(latch);
        }

        public void executeRunnable(final Runnable runnable){
            executeRunnableWithTimeout(runnable, 0, null);
        }

        public void executeRunnableWithTimeout(final Runnable runnable, final long timeout, final TimeUnit unit) {
            if(started)
                throw new RuntimeException("CyclicBarrierExecutor only can start once.");

            started = true;
            final CountDownLatch latch = new CountDownLatch(tasks.size());
            new SimpleTask(){
                @Override
                protected Object runInBackground() {
                    return awaitLatch();
                }

                protected Boolean awaitLatch() {
                    try {
                        if(null == unit)
                            latch.await();
                        else
                            latch.await(timeout, unit);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                @Override
                protected void onPostExecute(Object result) {
                    onFinished((Boolean) result);
                }

                protected void onFinished(Boolean result) {
                    runnable.run();
                }
            }.execute();

            startAll(latch);
        }

        private void startAll(final CountDownLatch latch) {
            for (final AsyncTask<?, ?, ?> task : tasks){
                // Both callbacks count down, so a cancelled task releases the waiter just like a
                // finished one.
                task.setFinishedListener(new AsyncTask.FinishedListener() {

                    @Override
                    public void onFinished() {
                        latch.countDown();
                    }

                    @Override
                    public void onCancelled() {
                        latch.countDown();
                    }
                });
                // Tasks are started in the order they were added, without waiting for one another.
                task.execute();
            }
        }
    }
}
