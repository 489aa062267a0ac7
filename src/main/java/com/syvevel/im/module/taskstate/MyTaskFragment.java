/*
 * Shows the signed-in user's own task list on a page that reports visibility through
 * setUserVisibleHint. The list is fetched through a presenter when the page first becomes visible,
 * or when TaskHallFragment reports a sign change. Rows parsed from the JSON reply are appended to
 * taskList, which backs a MyTaskAdapter. A long press opens a dialog whose two buttons delete or
 * sign the pressed task, each through its own presenter. The TaskListView, SetSignView and
 * DelTaskView callbacks switch between the empty layout and the list, update the count label and
 * drop the presenter. selectedTask and dialog are shared between the long-press handler and these
 * callbacks, so each dialog callback expects a long press to have run first.
 */
package com.syvevel.im.module.taskstate;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.MyTaskAdapter;
import com.syvevel.im.Presenter.Im.DelTaskPresenter;
import com.syvevel.im.Presenter.Im.MyTaskListPresenter;
import com.syvevel.im.Presenter.Im.SetSignPresenter;
import com.syvevel.im.Presenter.Im.view.DelTaskView;
import com.syvevel.im.Presenter.Im.view.SetSignView;
import com.syvevel.im.Presenter.Im.view.TaskListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.TaskBean;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTaskFragment extends Fragment implements TaskListView, SetSignView, DelTaskView, TaskHallFragment.SignChangeListener {
    private String TAG = MyTaskFragment.class.getSimpleName();

    private View rootView;
    private ListView taskListView;
    private LinearLayout emptyLayout;
    private LinearLayout taskNumLayout;
    private Dialog dialog;
    private TextView signNumView;
    /**
     * Backing list for the adapter. onTaskListLoaded appends to it without clearing, so it is
     * cleared only on a parse failure or in onSignChanged before a reload.
     */
    private List<TaskBean> taskList = new ArrayList<>();
    private MyTaskAdapter taskAdapter;
    /**
     * Set to the list size after each successful load and decremented once per successful delete;
     * the count label is built from it.
     */
    private int taskCount = 0;
    /**
     * Gates fetching in setUserVisibleHint. It is cleared after a reply is received and set again
     * after a parse failure, or when a sign change arrives while the list is empty.
     */
    private boolean needLoad = true;
    /**
     * Scratch holders overwritten for each JSON row in onTaskListLoaded.
     */
    private String taskId, taskName, taskStatus, apkName;
    private SharePreferenceUtil spUtil;
    private MyTaskListPresenter taskListPresenter;//任务列表获取presenter
    private DelTaskPresenter deletePresenter;//任务列表删除presenter
    private SetSignPresenter signPresenter;//添加任务presenter
    /**
     * Set by the long-press handler and read by the delete and sign buttons and by onTaskDeleted
     * to know which row to remove.
     */
    private TaskBean selectedTask;
    /**
     * Static, so one listener is shared by every instance of this fragment; setListener replaces
     * it and onTaskSigned notifies it.
     */
    private static OnTaskChangedListener listener;

    public interface OnTaskChangedListener {
        public void onTaskChanged();
    }

    public static void setListener(OnTaskChangedListener listener) {
        MyTaskFragment.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is handed back to the fragment
        // framework, which attaches it itself.
        rootView = inflater.inflate(R.layout.get_task_my, container, false);
        // Views must be looked up before initListeners, which registers on taskListView.
        initViews();
        initListeners();
        return rootView;
    }


    private void initViews() {
        taskListView = (ListView) rootView.findViewById(R.id.get_task_my);
        signNumView = (TextView) rootView.findViewById(R.id.get_sign_my_num);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.get_task_my_account);
        taskNumLayout = (LinearLayout) rootView.findViewById(R.id.get_task_my_num);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Registers this fragment with TaskHallFragment so that onSignChanged runs when a task is
        // signed there.
        TaskHallFragment.setSignListener(new WeakReference<>(this).get());
    }

    private void initListeners() {
        taskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
                final View dialog_view = inflater.inflate(R.layout.get_task_my_del_dialog, null);
                Button del = (Button) dialog_view.findViewById(R.id.get_task_my_del);
                Button sign = (Button) dialog_view.findViewById(R.id.get_task_my_sign);
                // A new dialog is built on every long press and stored in the field, so the result
                // callbacks dismiss the most recent one.
                dialog = new Dialog(getActivity());
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                // A transparent background lets the inflated layout supply the dialog's visible
                // shape.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(p);
                dialog.setContentView(dialog_view);
                // If the row is not a TaskBean, selectedTask keeps whatever value the previous
                // long press left.
                Object object = taskListView.getItemAtPosition(i);
                if (object instanceof TaskBean) {
                    selectedTask = (TaskBean) object;
                    Logger.log(TAG, "task_id==" + selectedTask.getId());
                }
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new presenter is made per click; its result arrives in onTaskDeleted
                        // or onDeleteTaskFailed.
                        deletePresenter = new DelTaskPresenter(MyTaskFragment.this, selectedTask.getId(), spUtil.getToken(), "Android", "api/task.php");
                        deletePresenter.deleteTask();
                    }
                });

                sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Signing is keyed by user id and the task's apk name rather than its id;
                        // the result arrives in onTaskSigned or onSignTaskFailed.
                        signPresenter = new SetSignPresenter(MyTaskFragment.this, spUtil.getUserId(), selectedTask.getApkName(), spUtil.getToken(), "Android", "api/sign.php");
                        signPresenter.load();
                    }
                });
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Fetches only while needLoad is set, so swiping back to a page that already loaded
            // does not refetch.
            if (needLoad) {
                Logger.log(TAG, "----------if");
                taskListPresenter = new MyTaskListPresenter(MyTaskFragment.this, YjbApplication.getInstance().getSpUtil().getUserId(), "0", "", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/task.php");
                taskListPresenter.loadTaskList();
            }
        } else {
            // Hiding the page cancels any toast still showing from it.
            ToastUtils2.cancelToast();
            Logger.log(TAG, "----------else");
        }
    }

    @Override
    public void onTaskListLoaded(String message) {
        try {
            Logger.log(TAG, "showGetMyTaskListSuccess message=" + JsonHelper.getString2(message, "message"));
            // Cleared before parsing; if parsing throws, the catch sets it back so the next
            // visibility retries.
            if (needLoad) {
                needLoad = false;
            }
            // The list layout is made visible before the JSON is parsed; a parse failure in the
            // catch below shows the empty layout again.
            emptyLayout.setVisibility(View.GONE);
            taskListView.setVisibility(View.VISIBLE);
            taskNumLayout.setVisibility(View.VISIBLE);
            // The rows sit two levels down: the message's data object holds a task_list string
            // that is parsed as a JSON array.
            String dataStr = JsonHelper.getString2(message, "data");
            String task_list = JsonHelper.getString2(dataStr, "task_list");
            JSONArray array = new JSONArray(task_list);
            // Each element must be a JSONObject or the cast throws into the catch. For example,
            // three rows loaded into an empty list give a size of 3 and a label of co_addition,
            // then 3, then tasks.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                taskId = JsonHelper.getString2(object.toString(), "ID");
                taskName = JsonHelper.getString2(object.toString(), "task_name");
                apkName = JsonHelper.getString2(object.toString(), "ApkName");
                taskStatus = JsonHelper.getString2(object.toString(), "status");
                TaskBean tempTask = new TaskBean();
                tempTask.setTaskName(taskName);
                tempTask.setId(taskId);
                tempTask.setApkName(apkName);
                taskList.add(tempTask);
            }
            taskCount = taskList.size();
            signNumView.setText(getResources().getString(R.string.co_addition) + taskCount + getResources().getString(R.string.tasks));
            // A fresh adapter is attached on each successful load rather than notifying the old
            // one.
            taskAdapter = new MyTaskAdapter(getActivity(), taskList);
            taskListView.setAdapter(taskAdapter);
            //清空task presenter
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showGetMyTaskListSuccess Exception=" + e.toString());
            // Any failure in parsing or updating views lands here. The list is emptied and the
            // empty layout is shown so that no partial rows stay visible.
            needLoad = true;
            taskList.clear();
            // Null checks keep this path from throwing again if the views were never looked up.
            if (emptyLayout != null) {
                if (taskAdapter != null) {
                    taskAdapter.notifyDataSetChanged();
                }
                emptyLayout.setVisibility(View.VISIBLE);
                taskListView.setVisibility(View.GONE);
                taskNumLayout.setVisibility(View.GONE);
            }
            //清空task presenter
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        }
    }

    @Override
    public void onTaskListFailed(String message) {
        try {
            Logger.log(TAG, "showGetMyTaskListError message=" + JsonHelper.getString2(message, "message"));
            // The server's message is shown as a toast and the empty layout replaces the list.
            emptyLayout.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
            taskNumLayout.setVisibility(View.GONE);
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            //清空task presenter
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        } catch (Exception e) {
            //清空task presenter
            if (taskListPresenter != null) {
                taskListPresenter = null;
            }
        }
    }

    @Override
    public void onTaskSigned(String message) {
        try {
            Logger.log(TAG, "showSetSignViewSuccess message=" + JsonHelper.getString2(message, "message"));
            ToastUtils2.showToast(getActivity(), getResources().getString(R.string.add_success));
            //共接口
            if (listener != null) {
                ((OnTaskChangedListener) new WeakReference<>(listener).get()).onTaskChanged();
            }
            // The dialog is dismissed only after the toast and the listener call succeed; if
            // either throws, the catch leaves the dialog open.
            dialog.dismiss();
            //清空task presenter
            if (signPresenter != null) {
                signPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showSetSignViewSuccess Exception=" + e.toString());
            //清空task presenter
            if (signPresenter != null) {
                signPresenter = null;
            }
        }
    }

    @Override
    public void onSignTaskFailed(String message) {
        try {
            // Dismissal follows the toast here, so a failure while reading the message leaves the
            // dialog open.
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            dialog.dismiss();
            //清空task presenter
            if (signPresenter != null) {
                signPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, "showSetSignViewError Exception=" + e.toString());
            //清空task presenter
            if (signPresenter != null) {
                signPresenter = null;
            }
        }
    }

    @Override
    public void onTaskDeleted(String message) {
        try {
            // The dialog is closed first, so it disappears even if a later step throws.
            dialog.dismiss();
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            // List.remove(Object) drops the first element equal to selectedTask, and the adapter
            // is then told to redraw.
            taskList.remove(selectedTask);
            taskAdapter.notifyDataSetChanged();
            // For example, with 3 tasks shown, one delete makes the count 2. When the last row is
            // removed, the empty layout replaces the list.
            taskCount--;
            signNumView.setText(getResources().getString(R.string.co_addition) + taskCount + getResources().getString(R.string.tasks));
            if (taskList.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                taskListView.setVisibility(View.GONE);
                taskNumLayout.setVisibility(View.GONE);
            }
            //清空task presenter
            if (deletePresenter != null) {
                deletePresenter = null;
            }
        } catch (Exception e) {
            //清空task presenter
            if (deletePresenter != null) {
                deletePresenter = null;
            }
        }
    }

    @Override
    public void onDeleteTaskFailed(String message) {
        try {
            // Closes the dialog before showing the server's message, leaving the list untouched.
            dialog.dismiss();
            ToastUtils2.showToast(getActivity(), JsonHelper.getString2(message, "message"));
            //清空task presenter
            if (deletePresenter != null) {
                deletePresenter = null;
            }
        } catch (Exception e) {
            //清空task presenter
            if (deletePresenter != null) {
                deletePresenter = null;
            }
        }
    }

    @Override
    public void onSignChanged() {
        Logger.log(TAG, "----------onAddRegiser");
        // A reload happens at once only when rows are already shown; otherwise the list is
        // fetched the next time the page becomes visible. Clearing first is needed because
        // showTaskList appends to taskList.
        if (!taskList.isEmpty()) {
            taskList.clear();
            taskListPresenter = new MyTaskListPresenter(MyTaskFragment.this, YjbApplication.getInstance().getSpUtil().getUserId(), "0", "", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/task.php");
            taskListPresenter.loadTaskList();
        } else {
            // With nothing shown, the fetch is deferred until setUserVisibleHint(true) sees
            // needLoad.
            needLoad = true;
        }
    }

}
