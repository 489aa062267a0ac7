/*
 * Runs one send of a message over a ServerSession on a background AsyncTask, and turns the numeric
 * codes delivered to its Handler into listener callbacks. startTask launches a SendTask whose
 * worker step calls connect. connect creates the session once from the context, handler and
 * message, then starts it; later starts reuse that session. stop sets the volatile stopped flag,
 * cancels the task and stops the session. connect checks the flag before and after start, so a
 * stop that races with it still takes effect.
 */
package com.belvezo.init.newpack;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.session.ServerSession;
import com.syvevel.im.R;
import com.log.Logger;

//Sends a message to the hotspot.
public class HotspotMessenger {
    private static final String TAG = HotspotMessenger.class.getSimpleName();

    private Context context;
    private String message;
    private Handler handler;

    /**
     * The latest SendTask only; each startTask replaces it, so stop cancels just the most recent
     * one.
     */
    private SendTask task;
    /**
     * Written on the worker thread in connect and read by stop on the caller's thread, hence
     * volatile.
     */
    private volatile ServerSession connection;
    private volatile boolean stopped;

    private TextListener textListener;
    private QuitListener quitListener;

    public void setQuitListener(QuitListener quitListener) {
        this.quitListener = quitListener;
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    public HotspotMessenger(Context context, String msg) {
        this.message = msg;
        this.context = context;

        initHandler();
    }

    public void initHandler() {
        // Handler() with no Looper binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, and handleMessage runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes 1, 3, 5, 7 and 9 each report a missing field as a string resource. Code 12
                // goes to the quit listener, code 0 forwards msg.obj as text, and any other code
                // shows the unknown-command string. Unset listeners are skipped.
                switch (msg.what) {
                    case 0:
                        // Code 0 needs a non-null msg.obj, since toString is called on it for both
                        // the log and the listener.
                        Logger.print(TAG, "handler: " + msg.obj.toString());
                        if (null != textListener) {
                            textListener.onMessage(msg.obj.toString());
                        }
                        break;

                    case 1:
                        Logger.print(TAG, "请输入WIFI SSID");
                        if (null != textListener) {
                            textListener.onMessage(context.getResources().getString(R.string.lack_wifi_ssid));
                        }
                        break;

                    case 3:
                        Logger.print(TAG, "请输入WIFI密码");
                        if (null != textListener) {
                            textListener.onMessage(context.getResources().getString(R.string.lack_wifi_pwd));
                        }
                        break;

                    case 5:
                        Logger.print(TAG, "请输入机器编码");
                        if (null != textListener) {
                            textListener.onMessage(context.getResources().getString(R.string.lack_machine_code));
                        }
                        break;

                    case 7:
                        Logger.print(TAG, "请输入APP登陆密码");
                        if (null != textListener) {
                            textListener.onMessage(context.getResources().getString(R.string.lack_app_pwd));
                        }
                        break;

                    case 9:
                        Logger.print(TAG, "请输入交易密码");
                        if (null != textListener) {
                            textListener.onMessage(context.getResources().getString(R.string.lack_trans_pwd));
                        }
                        break;

                    case 12:
                        Logger.print(TAG, "请按确定退出!");
                        if (null != quitListener) {
                            quitListener.onQuit(context.getResources().getString(R.string.sure_quit));
                        }
                        break;

                    default:
                        Logger.print(TAG, "未知命令!");
                        if (null != textListener) {
                            textListener.onMessage(context.getResources().getString(R.string.unknow_command));
                        }
                        break;
                }
            }
        };
    }

    /**
     * Clears stopped first, so a stopped messenger can be started again. A new SendTask is made
     * each time because an AsyncTask can execute only once.
     */
    public void startTask() {
        stopped = false;
        task = new SendTask();
        task.execute();
    }

    public void stop() {
        stopped = true;
        if (null != task) {
            // cancel(true) may interrupt the worker thread running connect; a cancelled task does
            // not reach onPostExecute.
            task.cancel(true);
        }

        if (null != connection) {
            connection.stop();
        }
    }

    private void connect(String msg) {
        if (stopped) {
            return;
        }
        if (null == connection) {
            // Created once with the hotspot host, the handler and the message; later calls only
            // start the existing session again.
            connection = ServerSession.create(context, handler, "192.168.43.1", msg);
        }

        connection.start();
        // Rechecks the flag after start. If stop ran while start was in progress, stop may have
        // seen connection still null, so the session is stopped here instead.
        if (stopped) {
            connection.stop();
        }
    }

    //resend msg...
    Runnable resendRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "resend msg...");
            // Goes through startTask, so stopped is cleared and a fresh SendTask repeats the send.
            startTask();
        }
    };

    class SendTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs connect on the AsyncTask worker thread, keeping the session start off the
            // thread that owns the handler.
            return doConnect(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onConnected(result);
        }

        protected String doConnect(Void... params) {
            connect(message);
            // Always returns an empty string, so onPostExecute carries no status; outcomes reach
            // the listeners only through the handler.
            return "";
        }

        protected void onConnected(String result) {

        }
    }

    public interface TextListener {
        void onMessage(String message);
    }

    public interface QuitListener {
        void onQuit(String message);
    }
}
