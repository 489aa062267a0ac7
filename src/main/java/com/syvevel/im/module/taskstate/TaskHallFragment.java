/*
 * Shows a list of tasks fetched from the server and lets the user act on each one. The first time
 * the fragment becomes visible, it asks GetAllTaskPresenter for the list. The presenter calls back
 * onSuccess or onAllTaskFailed, which turn the JSON into AddressInfo rows in taskList and store
 * each row's path in taskPaths, kept in the same order by position. A tap opens a confirm dialog
 * that leads to ChattingYjbCardAc. A long press opens an action dialog for downloading the APK,
 * opening a web page, adding the task or signing it. Downloads run in DownloadApkTask, which posts
 * to progressHandler so the main thread updates the progress bar and shows the install dialog.
 * Fields such as taskName, taskId and apkName are scratch state that the parsing loop and every
 * click handler overwrite, so each action uses whatever was stored last.
 */
package com.syvevel.im.module.taskstate;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.TaskAllAdapter;
import com.syvevel.cardview.ChattingYjbCardAc;
import com.syvevel.cardview.GetTaskAllWebviewAc;
import com.syvevel.im.Presenter.Im.AddMyTaskPresenter;
import com.syvevel.im.Presenter.Im.GetAllTaskPresenter;
import com.syvevel.im.Presenter.Im.SetSignPresenter;
import com.syvevel.im.Presenter.Im.view.AddMyTaskView;
import com.syvevel.im.Presenter.Im.view.GetAllTaskView;
import com.syvevel.im.Presenter.Im.view.SetSignView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.AddressInfo;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskHallFragment extends Fragment implements SetSignView, AddMyTaskView,GetAllTaskView
{

    /**
     * Message codes for progressHandler: the download thread sends them and the main thread
     * handles them.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_SHOW_INSTALL_DIALOG = 2;
    private String TAG = TaskHallFragment.class.getSimpleName();
    private View rootView;
    private ListView taskListView;
    private TextView taskCountText;
    private LinearLayout taskCountLayout, errorLayout;
    /**
     * Rows given to the adapter; the AddressInfo fields are reused as province = task name, city =
     * apk name, street = is_apk flag, zipCode = reg url, address = task id.
     */
    private List<AddressInfo> taskList = new ArrayList<AddressInfo>();
    private TaskAllAdapter taskAdapter;
    private GetAllTaskPresenter taskListPresenter;
    private AddMyTaskPresenter taskJoinPresenter;
    /**
     * Holds whichever tap or long-press dialog was created most recently; the presenter callbacks
     * dismiss this same instance.
     */
    private Dialog dialog;
    /**
     * Scratch values for the row being acted on; the parsing loop and the click handlers overwrite
     * them.
     */
    private String taskName, taskId, apkType, regUrl, apkName, taskPath, selectedPath;
    private SharePreferenceUtil spUtil;
    //标记是否为首次加载
    private boolean firstLoad = true;
    private SetSignPresenter signPresenter;
    /**
     * Indexed like taskList: entry i is the "path" of row i, and the long-press handler reads it
     * by list position.
     */
    private ArrayList<String> taskPaths = new ArrayList<String>();
    private ProgressBar progressBar;
    private ProgressDialog downloadDialog;
    /**
     * Written by the download thread for each chunk and read on the main thread when
     * MSG_UPDATE_PROGRESS is handled.
     */
    private int downloadProgress;
    /**
     * Set by the cancel button on the main thread; the download loop polls it after each chunk it
     * writes.
     */
    private boolean cancelDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.get_task_all, container, false);
        // Views must be looked up before initListeners, because the listeners attach to
        // taskListView.
        initViews();
        initListeners();
        return rootView;
    }

    private void initViews() {
        taskListView = (ListView) rootView.findViewById(R.id.get_task_all);
        taskCountText = (TextView) rootView.findViewById(R.id.get_sign_all_num);
        taskCountLayout = (LinearLayout) rootView.findViewById(R.id.lin_task_all_num);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.get_sign_all_account);
        spUtil = YjbApplication.getInstance().getSpUtil();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstLoad) {
                // The response arrives in onSuccess or onAllTaskFailed, which set this field back
                // to null.
                taskListPresenter = new GetAllTaskPresenter(this,
                        YjbApplication.getInstance().getSpUtil().getUserId(),
                        "0", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/task.php");
                taskListPresenter.getAllTask();
            }
        } else {
            ToastUtils2.cancelToast();
        }
    }

    private void initListeners() {
        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof check skips any item that is not an AddressInfo, including null.
                Object object = taskListView.getItemAtPosition(position);
                if (object instanceof AddressInfo) {
                    AddressInfo addressInfo = (AddressInfo) object;
                    taskName = addressInfo.getProvince();
                    taskId = addressInfo.getAddress();
                    final LayoutInflater factory = getActivity().getLayoutInflater();//提示框
                    final View dialog_view = factory.inflate(R.layout.send_taskid_dialog, null);//提示框
                    final Button send_taskid_cancle = (Button) dialog_view.findViewById(R.id.send_taskid_cancle);
                    final Button send_taskid_sub = (Button) dialog_view.findViewById(R.id.send_taskid_sub);
                    final TextView send_taskid_text = (TextView) dialog_view.findViewById(R.id.send_taskid_text);
                    // The dialog is shown before its window is styled and its content set; the
                    // transparent background lets the inflated layout's own shape show.
                    dialog = new Dialog(getActivity());
                    dialog.show();
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogWindow.setGravity(Gravity.CENTER);
                    dialogWindow.setAttributes(p);
                    dialog.setContentView(dialog_view);
                    // The message puts the task name in brackets, followed by "task=" and the id,
                    // between two string resources.
                    send_taskid_text.setText(getResources().getString(R.string.start_task) + "【" + taskName + "】，" + "task=" + taskId + getResources().getString(R.string.task_now));
                    send_taskid_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    send_taskid_sub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the chat screen for this task id and finishes the host
                            // activity; the shared dialog is dismissed afterward.
                            Intent intent = new Intent(getActivity(), ChattingYjbCardAc.class);
                            intent.putExtra("task_id", taskId);
                            startActivity(intent);
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        taskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final LayoutInflater factory = getActivity().getLayoutInflater();//提示框
                final View dialog_view = factory.inflate(R.layout.get_task_hall_dialog, null);//提示框
                final Button push_download_yes = (Button) dialog_view.findViewById(R.id.get_task_hall_download);
                final Button get_task_hall_add = (Button) dialog_view.findViewById(R.id.get_task_hall_add);
                final Button get_task_hall_sign = (Button) dialog_view.findViewById(R.id.get_task_hall_sign);
                final Button get_task_hall_openweb = (Button) dialog_view.findViewById(R.id.get_task_hall_openweb);
                // Builds the long-press action dialog first, then fills the scratch fields from
                // the pressed row.
                dialog = new Dialog(getActivity());
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(p);
                dialog.setContentView(dialog_view);

                Object object = taskListView.getItemAtPosition(position);
                if (object instanceof AddressInfo) {
                    AddressInfo addressInfo = (AddressInfo) object;
                    taskPath = addressInfo.getDistrict();
                    apkType = addressInfo.getStreet();
                    regUrl = addressInfo.getZipCode();
                    taskName = addressInfo.getProvince();
                    apkName = addressInfo.getCity();
                }
               // Reads the download path by the same position; this depends on taskPaths and
               // taskList having been appended together in onSuccess.
               selectedPath=taskPaths.get(position);
                Logger.log(TAG,"下载"+taskPaths.get(position));
                // is_apk "1" shows only download, "0" shows only the web page, and "2" shows both;
                // any other value leaves the buttons as the layout defines them.
                if ("1".equals(apkType)) {
                    push_download_yes.setVisibility(View.VISIBLE);
                    get_task_hall_openweb.setVisibility(View.GONE);
                } else if ("0".equals(apkType)) {
                    get_task_hall_openweb.setVisibility(View.VISIBLE);
                    push_download_yes.setVisibility(View.GONE);
                } else if ("2".equals(apkType)) {
                    push_download_yes.setVisibility(View.VISIBLE);
                    get_task_hall_openweb.setVisibility(View.VISIBLE);
                }
                push_download_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Clears the flag so that a cancel from an earlier download does not stop
                        // this one in its first loop pass.
                        cancelDownload=false;
                        getActivity().getLayoutInflater();
                        View dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.download_push_dialog_progress, null);
                        // progressBar points into the custom layout that replaces the
                        // ProgressDialog content, and that bar is the one the handler updates.
                        progressBar = (ProgressBar) dialog_view.findViewById(R.id.push_download_progress);
                        final Button but_cancle = (Button) dialog_view.findViewById(R.id.push_download_cancle);

                        downloadDialog=new ProgressDialog(getActivity());
                        // Not cancelable by back or an outside touch, so only the custom cancel
                        // button closes it while the download runs.
                        downloadDialog.setCancelable(false);
                        downloadDialog.setMax(100);
                        downloadDialog.show();
                        downloadDialog.setContentView(dialog_view);
                        but_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loop checks the flag only after writing a chunk, so at most
                                // one more 1024-byte read happens before it stops.
                                downloadDialog.dismiss();
                                cancelDownload = true;
                            }
                        });
                        // Runs downloadApk on the AsyncTask background thread and sends the result
                        // to onPostExecute on the main thread.
                        new DownloadApkTask().execute();
                    }
                });
                get_task_hall_openweb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), GetTaskAllWebviewAc.class);
                        intent.putExtra("task_name", taskName);
                        intent.putExtra("url", regUrl);
                        startActivity(intent);
                    }
                });
                get_task_hall_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends pair name, apk name and user id to "api/task.php"; the result
                        // comes back through onTaskAdded or onAddTaskFailed.
                        taskJoinPresenter = new AddMyTaskPresenter(TaskHallFragment.this,
                                spUtil.getPairName(), apkName, spUtil.getUserId(),
                                "Android", "api/task.php");
                        taskJoinPresenter.addMyTask();
                    }
                });

                get_task_hall_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same arguments as the add action but sent to "api/sign.php"; the result
                        // comes back through onTaskSigned or onSignTaskFailed.
                        signPresenter = new SetSignPresenter(TaskHallFragment.this,
                                spUtil.getPairName(), apkName, spUtil.getUserId(),
                                "Android", "api/sign.php");
                        signPresenter.load();

                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        });
    }

    //创建回调监听器
    public static SignChangeListener signListener;
    /**
     * Static, so one listener is shared by every instance of this fragment; it is notified from
     * onTaskAdded.
     */
    public static void setSignListener(SignChangeListener listener) {
        TaskHallFragment.signListener = listener;
    }
    /**
     * 定义一个接口,添加任务成功后回调
     */
    public interface SignChangeListener {
        /**
         * Called after the server confirms a task was added.
         */
        void onSignChanged();
    }

    /**
     * Offers to install the file just downloaded, using the same external-storage path that
     * downloadApk wrote to.
     */
    private void showInstallDialog() {
        final LayoutInflater factory = getActivity().getLayoutInflater();//提示框
        final View dialog_view = factory.inflate(R.layout.update_dialog_install, null);//提示框
        Button update_install_later = (Button) dialog_view.findViewById(R.id.update_install_later);
        Button update_install_now = (Button) dialog_view.findViewById(R.id.update_install_now);
        final Dialog dialog = new Dialog(getActivity());
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(p);
        dialog.setContentView(dialog_view);
        update_install_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        update_install_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_VIEW with the APK MIME type hands the file to the system package
                // installer; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Logger.log(TAG, "path=" + Environment.getExternalStorageDirectory() + "/YJB/task_apk/" + apkName);
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/YJB/task_apk/" + apkName)),
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Inner (non-static) class, so it reads and writes the fragment's fields such as selectedPath,
     * apkName, cancelDownload and downloadDialog.
     */
    class DownloadApkTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return downloadApk();
        }

        protected Boolean downloadApk() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Only writes when external storage is mounted; otherwise the block is skipped.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory() + "/";
                    String mSavePath = sdPath + "YJB/task_apk/";
                    Logger.log(TAG, "sdpath=" + sdPath.toString());
                    Logger.log(TAG, "mSavePath=" + mSavePath);
                        URL url = new URL("http://" + selectedPath);
                    Logger.log("downloadApkThread", "url==" + url.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    // Asks for an uncompressed body so the Content-Length matches the bytes
                    // actually read, which the percentage needs.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    conn.connect();
                    // getContentLength returns -1 when the server gives no length, and then
                    // progress stays at 0.
                    int length = conn.getContentLength();
                    Logger.log(TAG, "获取文件大小=" + length);
                    is = conn.getInputStream();

                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Saved as apkName inside the save folder; showInstallDialog builds the same
                    // path to find it.
                    File apkFile = new File(mSavePath, apkName);
                    Logger.log(TAG, mSavePath + apkName);
                    fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        if (numread > 0) count += numread;
                        // The float cast avoids integer division. For example, count 500,000 of
                        // length 2,000,000 gives 0.25 × 100 = 25; with int division it would
                        // always be 0 until the end.
                        downloadProgress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                        //更新进度
                        progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        // read returns -1 at end of stream. The install message is queued after
                        // the last progress message, so the install dialog follows the final bar
                        // update.
                        if (numread <= 0) {
                            //下载完成通知安装
                            progressHandler.sendEmptyMessage(MSG_SHOW_INSTALL_DIALOG);
                            Logger.log(TAG, "下载完成");
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelDownload);//点击取消就停止下载.

                    fos.close();
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadDialog.dismiss();
                return false;
            } finally {
                // finally runs on every path; closeQuietly ignores IOException, so a failed close
                // does not stop the other resources from being released.
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            downloadDialog.dismiss();
            return true;
        }

        /**
         * Closes a stream and ignores both a null stream and an IOException from close.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }

        /**
         * Success is only logged. Failure shows a toast, but only while the fragment is still
         * attached, that is, while getActivity is not null.
         */
        protected void onDownloadResult(Boolean result) {
            if (result)
                Logger.log(TAG, "主人，已经下载完了！");
            else if (getActivity() != null)
                ToastUtils2.showToast(getActivity(), "下载失败");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground returns.
            onDownloadResult(result);
        }

    }

    /**
     * Uses the looper of the thread that constructs the fragment. This is how the download thread
     * gets UI updates run there.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    progressBar.setProgress(downloadProgress);
                    break;
                case MSG_SHOW_INSTALL_DIALOG:
                    showInstallDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String message) {
        try {
            Logger.log(TAG, "showGetAllTaskSuccess message1=" + JsonHelper.getString2(message, "message"));
            // Once this is cleared, later visibility changes do not fetch the list again.
            if (firstLoad) {
                firstLoad = false;
            }
            errorLayout.setVisibility(View.GONE);
            taskListView.setVisibility(View.VISIBLE);
            taskCountLayout.setVisibility(View.VISIBLE);
            String message1 = JsonHelper.getString2(message, "data");
            String message2 = JsonHelper.getString2(message1, "task_list");
            JSONArray array = new JSONArray(message2);

            // Each pass overwrites the shared scratch fields, so after the loop they hold the last
            // task's values.
            for (int i = 0; i < array.length(); i++) {
                JSONObject msgObj = (JSONObject) array.get(i);

                taskId = JsonHelper.getString2(msgObj.toString(), "task_id");
                taskName = JsonHelper.getString2(msgObj.toString(), "task_name");
                apkName = JsonHelper.getString2(msgObj.toString(), "apk_name");
                taskPath = JsonHelper.getString2(msgObj.toString(), "path");
                apkType = JsonHelper.getString2(msgObj.toString(), "is_apk");
                regUrl = JsonHelper.getString2(msgObj.toString(), "reg_url");
                // Appended in the same pass as taskList.add, so index i matches in both lists.
                taskPaths.add(taskPath);

                Logger.log(TAG, "reg_url=" + regUrl);
                AddressInfo task = new AddressInfo();
                task.setProvince(taskName);
                task.setCity(apkName);
                task.setStreet(apkType);
                task.setZipCode(regUrl);
                task.setAddress(taskId);
                taskList.add(task);
            }
            // The count text is a string resource, then the number of rows, then another string
            // resource.
            taskCountText.setText(getResources().getString(R.string.share_have) + taskList.size() + getResources().getString(R.string.tasks));
            // A new adapter is built on every success over the same taskList.
            taskAdapter = new TaskAllAdapter(getActivity(), taskList);
            taskListView.setAdapter(taskAdapter);

            if (taskListPresenter != null) {
                // The presenter is dropped once its response has been handled, whether parsing
                // succeeded or failed.
                taskListPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showGetAllTaskSuccess Exception=" + e.toString());
            errorLayout.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
            taskCountLayout.setVisibility(View.GONE);
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        }
    }

    @Override
    public void onAllTaskFailed(String message) {
        try {
            Logger.log(TAG, "showGetAllTaskError message" + JsonHelper.getString2(message, "message"));
            errorLayout.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
            taskCountLayout.setVisibility(View.GONE);
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        } catch (Exception e) {
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        }
    }

    @Override
    public void onTaskAdded(String message) {
        try {
            Logger.log(TAG, "showSetSignViewSuccess message=" + JsonHelper.getString2(message, "message"));
            ToastUtils2.showToast(getActivity(), getResources().getString(R.string.add_success));
            if (signListener != null) {
                // The static field still holds a strong reference, so get() returns the listener
                // here.
                WeakReference<SignChangeListener>signChangeListenerWeakReference=new WeakReference<SignChangeListener>(signListener);
                signChangeListenerWeakReference.get().onSignChanged();
            }
            dialog.dismiss();
            if (taskJoinPresenter != null) {
                taskJoinPresenter = null;
            }
        } catch (Exception e) {
            if (taskJoinPresenter != null) {
                taskJoinPresenter = null;
            }
        }
    }

    @Override
    public void onAddTaskFailed(String message) {
        try {
            ToastUtils2.showToast(getActivity(),JsonHelper.getString2(message, "message"));
            dialog.dismiss();
            if (taskJoinPresenter != null) {
                taskJoinPresenter = null;
            }
        } catch (Exception e) {
            if (taskJoinPresenter != null) {
                taskJoinPresenter = null;
            }
        }
    }

    @Override
    public void onTaskSigned(String message) {
        try {
            Logger.log(TAG, "showSetSignViewSuccess message=" + JsonHelper.getString2(message, "message"));
            ToastUtils2.showToast(getActivity(), getResources().getString(R.string.add_success));
            dialog.dismiss();
            if (signPresenter != null) {
                signPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showSetSignViewSuccess Exception=" + e.toString());
            if (signPresenter != null) {
                signPresenter = null;
            }
        }
    }

    @Override
    public void onSignTaskFailed(String message) {
        try {
            ToastUtils2.showToast(getActivity(),JsonHelper.getString2(message, "message"));
            dialog.dismiss();
            if (signPresenter != null) {
                signPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showSetSignViewError Exception=" + e.toString());
            if (signPresenter != null) {
                signPresenter = null;
            }
        }
    }
}
