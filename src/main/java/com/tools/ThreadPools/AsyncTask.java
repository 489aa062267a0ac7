package com.tools.ThreadPools;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The app's own background task: onPreExecute on the caller's thread, doInBackground on a pool
 * thread, then onPostExecute (or onCancelled once cancel was called) on the main thread, after
 * which the finished listener that ThreadHelper's executors chain on is told.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /** Told on the main thread once the task has ended, either way. */
    public interface FinishedListener {
        void onFinished();

        void onCancelled();
    }

    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static Handler mainHandler;

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    private FinishedListener finishedListener;
    private FutureTask<Result> worker;

    /** Runs the runnable on the shared pool, beside others. */
    public static void executeParallel(Runnable runnable) {
        PARALLEL.execute(runnable);
    }

    /** Runs the runnable on the one serial thread, after those handed in before it. */
    public static void executeSerial(Runnable runnable) {
        SERIAL.execute(runnable);
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public void setFinishedListener(FinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... given) {
        final Params[] params = typed(given);
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed.");
        }
        status = Status.RUNNING;
        onPreExecute();
        worker = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return cancelled ? null : doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    if (!isCancelled()) {
                        result = get();
                    }
                } catch (Exception e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } finally {
                    postFinish(result);
                }
            }
        };
        PARALLEL.execute(worker);
        return this;
    }

    /**
     * The parameters as the array type that this task's doInBackground declares: a call through
     * AsyncTask<?, ?, ?> (as ThreadHelper's executors make) hands in an Object[].
     */
    @SuppressWarnings("unchecked")
    private Params[] typed(Params[] params) {
        for (Class<?> c = getClass(); c != null && c != AsyncTask.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals("doInBackground") && !method.isBridge()
                        && types.length == 1 && types[0].isArray()) {
                    if (params == null || types[0].isInstance(params)) {
                        return params;
                    }
                    Object[] typed = (Object[]) Array.newInstance(types[0].getComponentType(), params.length);
                    System.arraycopy(params, 0, typed, 0, params.length);
                    return (Params[]) typed;
                }
            }
        }
        return params;
    }

    /** Marks the task cancelled; with mayInterruptIfRunning its worker thread is interrupted. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return worker == null || worker.cancel(mayInterruptIfRunning);
    }

    private void postFinish(final Result result) {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(result);
            }
        });
    }

    private void finish(Result result) {
        if (cancelled) {
            onCancelled();
            if (finishedListener != null) {
                finishedListener.onCancelled();
            }
        } else {
            onPostExecute(result);
            if (finishedListener != null) {
                finishedListener.onFinished();
            }
        }
        status = Status.FINISHED;
    }
}
