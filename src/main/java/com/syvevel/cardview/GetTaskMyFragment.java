/*
 * Shows the user's task list in a ListView, filled either from a server response delivered through
 * MyTaskListPresenter or from JSON cached in SharePreferenceUtil. The cached JSON is used when
 * there is no network, and also when the server fails with a code other than "500". A successful
 * server load stores its "data" object, and loadLocalTaskList later rebuilds the same rows from
 * that object's "task_list" array. Long-pressing a row opens a dialog whose two buttons send a
 * delete or a sign request for that row. The presenters answer through the TaskListView,
 * DelTaskView and SetSignView callbacks, and a WebSocketService2 card-task push triggers a fresh
 * server load.
 */
package com.syvevel.cardview;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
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
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTaskMyFragment extends Fragment implements com.syvevel.im.Presenter.Im.view.TaskListView, SetSignView, DelTaskView, WebSocketService2.CardTaskCallback{

	private View rootView;
	
	private LinearLayout emptyLayout;
	private LinearLayout numLayout;
	private ListView listView;
	private TextView signNumText;
	
	/**
	 * Same list instance the adapter was built with, so clearing and refilling it here changes
	 * what the adapter shows once setAdapter or notifyDataSetChanged runs.
	 */
	private List<TaskBean> taskList;
	private MyTaskAdapter taskAdapter;
	private MyTaskListPresenter taskListPresenter;

	private SharePreferenceUtil spUtil;
	/**
	 * Scratch fields for the parse loops: each row overwrites them, so after a load they hold the
	 * last row's values.
	 */
	private String taskName;// 任务名
	private String status;// 任务状态
	private String apkName;
	
	/**
	 * Dialog from the most recent long press; the delete and sign callbacks dismiss it.
	 */
	private Dialog dialog;
	private String TAG = "GetTaskMyFragment";
	private Button deleteButton;
	private Button signButton;
	/**
	 * Row picked by the last long press. The delete request and onTaskDeleted both use it, and
	 * remove() finds the row by equals().
	 */
	private TaskBean selectedTask;
	private DelTaskPresenter deletePresenter;
	private SetSignPresenter signPresenter;
	private String taskId;//任务id
	/**
	 * Number shown in signNumText. Loads set it from the list size, and each successful delete
	 * decrements it.
	 */
	private int taskCount = 0;
	/**
	 * Created only in setUserVisibleHint. Every path that dismisses it also nulls it, so later
	 * callbacks skip the dismiss.
	 */
	private LoadingDialog2 loadingDialog;
	/**
	 * 标记，是否以及载入
	 */
	private boolean lazyLoading=false;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 相当于Fragment的onResume
		if (isVisibleToUser) {
			try {
				// Only the first visible pass shows the loading dialog and reads the cache; later
				// visibility changes do nothing.
				if (!lazyLoading) {
					Logger.debug(TAG,"***********setUserVisibleHint*********isLazyLoading ="+lazyLoading);
					loadingDialog = new LoadingDialog2(getActivity());
					loadingDialog.setMessage(getResources().getString(R.string.data_loading));
					loadingDialog.setCancelable(true);
					loadingDialog.show();
					loadLocalTaskList();
					// Set only after loadLocalTaskList returns, so an exception thrown before this
					// line leaves the flag false and the next visible pass tries again.
					lazyLoading = true;
				}
			} catch (Exception e) {
				Logger.debug(TAG, e.toString());
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.get_task_my, container, false);
		listView = (ListView) rootView.findViewById(R.id.get_task_my);
		signNumText = (TextView) rootView.findViewById(R.id.get_sign_my_num);
		emptyLayout = (LinearLayout) rootView
				.findViewById(R.id.get_task_my_account);
		numLayout =(LinearLayout) rootView.findViewById(R.id.get_task_my_num);
		spUtil  = YjbApplication.getInstance().getSpUtil();
		taskList = new ArrayList<TaskBean>();
		taskAdapter = new MyTaskAdapter(getActivity(), taskList);
		// Online, the list comes from the server and arrives in onTaskListLoaded or
		// onTaskListFailed. Offline, it is rebuilt at once from the cache.
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
			taskListPresenter = new MyTaskListPresenter(GetTaskMyFragment.this, spUtil.getPairName(), "0", "", spUtil.getUserId(), "Android",
					"api/task.php");
			taskListPresenter.loadTaskList();
		}else{
			Logger.debug(TAG, "------------------");
			loadLocalTaskList();
		}
		// Makes onCardTask run when WebSocketService2 reports a card task, so the list reloads
		// from the server.
		WebSocketService2.setCardTaskCallback(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// A new dialog and new buttons are built on every long press, replacing the
				// previous references.
				View inflate = getActivity().getLayoutInflater().inflate(
						R.layout.get_task_my_del_dialog, null);
				deleteButton = (Button) inflate
						.findViewById(R.id.get_task_my_del);
				signButton = (Button) inflate.findViewById(R.id.get_task_my_sign);
				dialog = new Dialog(getActivity());
				dialog.show();
				// 获取对话框的Window
				Window window = dialog.getWindow();
				// 获取Window对应的WindowManager.LayoutParams
				WindowManager.LayoutParams wlp = window.getAttributes();
				// 给Window设置背景Drawable
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(wlp);
				dialog.setContentView(inflate);
				// If the item is not a TaskBean, selectedTask keeps the row from the previous long
				// press.
				Object obj = listView.getItemAtPosition(position);
				if(obj instanceof TaskBean){
					selectedTask = (TaskBean) obj;
					Logger.debug(TAG, "task_id=="+selectedTask.getId());
				}
				
				deleteButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						// selectedTask is read when the button is clicked, not when the listener
						// is created.
						deletePresenter = new DelTaskPresenter(GetTaskMyFragment.this, selectedTask.getId(), spUtil.getUserId(), "Android",
								"api/task.php");
						deletePresenter.deleteTask();
					}
				});
				signButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						signPresenter = new SetSignPresenter(GetTaskMyFragment.this, spUtil.getPairName(), selectedTask.getApkName(), spUtil.getUserId(), "Android",
								"api/sign.php");
						signPresenter.load();
					}
					
				});

				// Returning true marks the long press as handled.
				return true;
			}
		});
		return rootView;
	}

	@Override
	public void onTaskListLoaded(String response) {
		try {
			Logger.debug(TAG, "showGetMyTaskListSuccess message="+JsonHelper.getString2(response, "message"));
			// The whole "data" object is saved to the cache at the end of the loop. Because that
			// save comes after parsing, a response that fails to parse never overwrites the cached
			// list.
			String taskListDate = JsonHelper.getString2(response, "data");
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
			// The rows sit one level down, at data.task_list. For example, a data object whose
			// task_list holds three objects yields three TaskBeans and a count of 3.
			String jsArray2 = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "task_list");
			JSONArray array = new JSONArray(jsArray2);
			// Cleared before refilling, so a reload replaces the rows instead of appending to
			// them.
			taskList.clear();
			for(int i=0; i<array.length();i++){
				// A task_list element that is not a JSON object makes this cast throw, which sends
				// control to the catch block and shows the empty layout.
				JSONObject object = (JSONObject)array.get(i);
				taskId = JsonHelper.getString2(object.toString(), "ID");
				Logger.debug(TAG, "task_id="+taskId);
				taskName = JsonHelper.getString2(object.toString(), "task_name");
				Logger.debug(TAG, "task_name="+taskName);
				apkName = JsonHelper.getString2(object.toString(), "ApkName");
				Logger.debug(TAG, "apk_name="+apkName);
				status = JsonHelper.getString2(object.toString(), "status");
				Logger.debug(TAG, "status="+status);
				TaskBean task = new TaskBean();
				task.setTaskName(taskName);
				task.setId(taskId);
				task.setApkName(apkName);
				taskList.add(task);
			}
			spUtil.setTaskMJson(taskListDate);
			
			// Taken from the whole list, which holds only the rows parsed above.
			taskCount = taskList.size();
			signNumText.setText(getResources().getString(R.string.co_addition)+(taskCount)+getResources().getString(R.string.tasks));
			if (taskListPresenter != null) {
				taskListPresenter = null;
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			// On any parse failure the empty layout is shown, the presenter and loading dialog are
			// dropped, and the return skips setting the adapter.
			Logger.debug(TAG, "onTaskListLoaded Exception="+e.toString());
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			numLayout.setVisibility(View.GONE);
			if (taskListPresenter != null) {
				taskListPresenter = null;
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			return;
		}
		// Reached only when parsing succeeds. The adapter is attached here, after the list has
		// been filled.
		listView.setAdapter(taskAdapter);
	}

	@Override
	public void onTaskListFailed(String response) {
		try {
			Logger.debug(TAG, "showGetMyTaskListError message="+JsonHelper.getString2(response, "message"));
			String code = JsonHelper.getString2(response, "code");
			// Only code "500" shows the empty layout. Any other code, including none, falls back
			// to the cached list.
			if("500".equals(code)){
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				numLayout.setVisibility(View.GONE);
			}else{
				loadLocalTaskList();
			}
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
	public void onTaskDeleted(String response) {
		try {
			dialog.dismiss();
			Toast.makeText(getActivity(), JsonHelper.getString2(response, "message"),
					Toast.LENGTH_SHORT).show();
			// The row leaves the shared list, and notifyDataSetChanged redraws it. For example, a
			// count of 3 becomes 2 on the next line.
			taskList.remove(selectedTask);
			taskAdapter.notifyDataSetChanged();
			taskCount--;
			signNumText.setText(getResources().getString(R.string.co_addition)+taskCount+getResources().getString(R.string.tasks));
			// When the last row is deleted, the empty layout replaces the list and the counter.
			if(taskList.size()==0){
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				numLayout.setVisibility(View.GONE);
			}
			if (deletePresenter != null) {
				deletePresenter = null;
			}
		} catch (Exception e) {
			if (deletePresenter != null) {
				deletePresenter = null;
			}
		}
	}

	@Override
	public void onDeleteTaskFailed(String response)
	{
		try {
			// On a failed delete, the dialog is closed and the server message is shown; the list
			// and the count stay unchanged.
			dialog.dismiss();
			Toast.makeText(getActivity(), JsonHelper.getString2(response, "message"),
					Toast.LENGTH_SHORT).show();
			if (deletePresenter != null) {
				deletePresenter = null;
			}
		} catch (Exception e) {
			if (deletePresenter != null) {
				deletePresenter = null;
			}
		}
	}	
	
	@Override
	public void onCardTask() {
		// Reloads straight from the server without the network check that onCreateView does; the
		// result goes to onTaskListLoaded or onTaskListFailed.
		taskListPresenter = new MyTaskListPresenter(this, spUtil.getPairName(), "0", "", spUtil.getUserId(), "Android",
				"api/task.php");
		taskListPresenter.loadTaskList();
	}

	@Override
	public void onTaskSigned(String response) {
		try {
			// Signing does not change the list; only the message is shown and the dialog closed.
			Toast.makeText(getActivity(), JsonHelper.getString2(response, "message"),
					Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			if (signPresenter != null) {
				signPresenter = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "showSetSignViewSuccess Exception="+e.toString());
			if (signPresenter != null) {
				signPresenter = null;
			}
		}
	}

	@Override
	public void onSignTaskFailed(String response) {
		try {
			Toast.makeText(getActivity(), JsonHelper.getString2(response, "message"),
					Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			if (signPresenter != null) {
				signPresenter = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "showSetSignViewError Exception="+e.toString());
			if (signPresenter != null) {
				signPresenter = null;
			}
		}
	}
	
	private void loadLocalTaskList(){
        // This local variable hides the field of the same name, which is why the field is written
        // as this.taskList below.
        String taskList = spUtil.getTaskMJson();
        // With an empty cache, only the loading dialog is closed and the views keep their current
        // visibility.
        if(!TextUtils.isEmpty(taskList)) {
            emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
            // The cache holds the saved "data" object, so task_list is read here at its top level.
            String jsArray = JsonHelper.getString2(taskList, "task_list");
            try {
                JSONArray array = new JSONArray(jsArray);
				this.taskList.clear();
				for(int i=0; i<array.length();i++){
					JSONObject object = (JSONObject)array.get(i);
					taskId = JsonHelper.getString2(object.toString(), "ID");
					Logger.debug(TAG, "task_id="+taskId);
					taskName = JsonHelper.getString2(object.toString(), "task_name");
					Logger.debug(TAG, "task_name="+taskName);
					apkName = JsonHelper.getString2(object.toString(), "ApkName");
					Logger.debug(TAG, "apk_name="+apkName);
					status = JsonHelper.getString2(object.toString(), "status");
					Logger.debug(TAG, "status="+status);
					TaskBean task = new TaskBean();
					task.setTaskName(taskName);
					task.setId(taskId);
					task.setApkName(apkName);
					this.taskList.add(task);
				}
				listView.setAdapter(taskAdapter);
				taskAdapter.notifyDataSetChanged();
				taskCount = this.taskList.size();
				// array.length() equals the list size here, because every element either becomes
				// one row or throws before this line is reached.
				signNumText.setText(getResources().getString(R.string.share_have)+array.length()+getResources().getString(R.string.tasks));
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
            } catch (Exception e) {
                e.printStackTrace();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
            }
        } else if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Clears the static callback only if it still points to this fragment, so a callback
		// registered by another screen is left in place.
		if (WebSocketService2.cardTaskCallback == this) {
			WebSocketService2.setCardTaskCallback(null);
		}
		super.onDestroyView();
	}
		
}
