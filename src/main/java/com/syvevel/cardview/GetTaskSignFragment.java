/*
 * Shows the user's sign list, filled from GetSignListPresenter when online or from JSON cached by
 * setTaskSJson. The cached JSON is used when offline and on server errors other than "500".
 * Tapping a row opens GetSignListPicFragmentActivity with that row's task and apk names. When that
 * activity reports back through onBack, the list is reloaded from the server. Long-pressing a row
 * opens a dialog whose unbind button sends a DeleteSignPresenter request, answered by onSuccess or
 * onDeleteSignFailed. WebSocketService2 card-task pushes also trigger a server reload, and
 * onDestroyView releases that registration.
 */
package com.syvevel.cardview;

import android.app.Dialog;
import android.content.Intent;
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
import com.syvevel.adapter.SignListAdapter;
import com.syvevel.im.GetSignListPicFragmentActivity;
import com.syvevel.im.Presenter.DeleteSignPresenter;
import com.syvevel.im.Presenter.GetSignListPresenter;
import com.syvevel.im.Presenter.view.DeleteSignCallback;
import com.syvevel.im.Presenter.view.SignListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.OptionItem;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTaskSignFragment extends Fragment implements GetSignListPicFragmentActivity.BackCallback, DeleteSignCallback, SignListCallback, WebSocketService2.CardTaskCallback {

	private View rootView;
	
	private LinearLayout emptyLayout;
	private LinearLayout numLayout;
	private ListView listView;//任务列表
	private TextView signNumText;

	/**
	 * Same list instance the adapter was built with, so the adapter sees changes made here once it
	 * is notified or reattached.
	 */
	private List<OptionItem> signList;//签收列表
	private SignListAdapter signAdapter;//签收列表适配器
	private GetSignListPresenter signListPresenter;
	private SharePreferenceUtil spUtil;
	
	private String taskName;// 任务名
	private String status;// 任务状态
	private String apkName;
	private Dialog dialog;
	private String TAG = "GetTaskAllFragment";
	private Button unbindButton;//解绑
	private DeleteSignPresenter unbindPresenter;//解绑
	/**
	 * Set when the unbind button is clicked; onSuccess removes this exact row.
	 */
	private OptionItem selectedSign;//选中的签收
	private String signId;//绑定id
	/**
	 * Each parsed row appends its task name and then its apk name, so the list grows by two
	 * entries per row on every load.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Names of the last tapped row, passed as extras to the picture activity.
	 */
	private String selectedTaskName;
	private String selectedApkName;
	/**
	 * Number shown in signNumText. Loads set it from the list size, and each successful unbind
	 * decrements it.
	 */
	private int signCount = 0;
	/**
	 * Scratch holder, reassigned to a new OptionItem for each parsed row.
	 */
	private OptionItem tempSign;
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
				if(!lazyLoading){
					Logger.debug(TAG,"***********setUserVisibleHint*********isLazyLoading ="+lazyLoading);
					loadingDialog = new LoadingDialog2(getActivity());
					loadingDialog.setMessage(getResources().getString(R.string.data_loading));
					loadingDialog.setCancelable(true);
					loadingDialog.show();
					loadLocalSignList();
					// loadLocalSignList never closes the loading dialog itself, so it is closed
					// here, right after the synchronous local load.
					loadingDialog.dismiss();
					lazyLoading=true;
				}
			} catch (Exception e) {
				// Closes the dialog if an exception escapes. lazyLoading stays false, so the next
				// visible pass tries again.
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				Logger.debug(TAG,e.toString());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.get_task_sign, container, false);
		listView =(ListView) rootView.findViewById(R.id.get_task_sign);
		emptyLayout = (LinearLayout) rootView
				.findViewById(R.id.get_task_sign_account);
		signNumText = (TextView) rootView.findViewById(R.id.get_sign_task_num);
		numLayout = (LinearLayout) rootView.findViewById(R.id.get_task_sign_num);
		signList = new ArrayList<OptionItem>();
		signAdapter = new SignListAdapter(getActivity(), signList);
		spUtil  = YjbApplication.getInstance().getSpUtil();
		if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
			signListPresenter = new GetSignListPresenter(GetTaskSignFragment.this, spUtil.getPairName(), spUtil.getUserId(), "Android",
					"api/sign.php");
			signListPresenter.loadSignList();
		}else{
			loadLocalSignList();
		}
		WebSocketService2.setCardTaskCallback(this);
		// Registers this fragment so the picture activity can call onBack.
		GetSignListPicFragmentActivity.setCallback(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If the item is not an OptionItem, the names from the previous tap are sent, and
				// the activity still opens.
				Object obj = listView.getItemAtPosition(position);
				if(obj instanceof OptionItem){
					OptionItem sign = (OptionItem) obj;
					selectedTaskName = sign.getTaskName();
					selectedApkName = sign.getApkName();
					Logger.debug(TAG, "taskName="+selectedTaskName);
					Logger.debug(TAG, "apkName="+selectedApkName);
				}
				Intent intent = new Intent(getActivity(), GetSignListPicFragmentActivity.class);
				intent.putExtra("taskName", selectedTaskName);
				intent.putExtra("apkName", selectedApkName);
			    startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id)
			{
				// A new dialog and button are built on each long press.
				View inflate = getActivity().getLayoutInflater().inflate(
						R.layout.get_task_sign_del_dialog, null);
				unbindButton= (Button) inflate
						.findViewById(R.id.get_task_sign_unbind);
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
				
				unbindButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v){
						// The row is looked up from the captured position when the button is
						// clicked. A non-OptionItem row sends no request.
						Object obj = listView.getItemAtPosition(position);
						if(obj instanceof OptionItem){
							selectedSign = (OptionItem) obj;
							Logger.debug(TAG, "sign_id="+selectedSign.getSignId());
							unbindPresenter = new DeleteSignPresenter(GetTaskSignFragment.this, selectedSign.getSignId(), spUtil.getNick(), "Android",
									"api/sign.php");
							unbindPresenter.execute();
						}
					}
				});

				return true;
			}
		});
		return rootView;
	}

	/**
	 * Parses a successful sign-list response and fills signList with one OptionItem per entry.
	 */
	@Override
	public void onSignListLoaded(String message) {
		try {
			Logger.debug(TAG, "showGetSignListSuccess message"+JsonHelper.getString2(message, "message"));
			emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
			// The whole "data" object is cached only after every row parses, so a response that
			// fails to parse keeps the previous cache.
			String signListDate = JsonHelper.getString2(message, "data");
			// Rows are read from data.sign_list. For example, four objects there yield four
			// OptionItems and a count of 4.
			String jsArray = JsonHelper.getString2(JsonHelper.getString2(message, "data"), "sign_list");
			Logger.debug(TAG, "sign_list="+jsArray);
			JSONArray array = new JSONArray(jsArray);
			// Cleared before refilling, so a reload replaces the rows instead of appending to
			// them.
			signList.clear();
			for(int i=0; i<array.length();i++){
				JSONObject object = (JSONObject)array.get(i);
				taskName = JsonHelper.getString2(object.toString(), "task_name");
				Logger.debug(TAG, "task_name="+taskName);
				apkName = JsonHelper.getString2(object.toString(), "ApkName");
				Logger.debug(TAG, "ApkName="+apkName);
				nameList.add(taskName);
				nameList.add(apkName);
				status = JsonHelper.getString2(object.toString(), "status");
				Logger.debug(TAG, "status="+status);
				signId = JsonHelper.getString2(object.toString(), "ID");
				Logger.debug(TAG, "signID="+signId);
				tempSign = new OptionItem();
				tempSign.setTaskName(taskName);
				tempSign.setApkName(apkName);
				tempSign.setSignId(signId);
				tempSign.setStatus(status);
				signList.add(tempSign);
			}
			spUtil.setTaskSJson(signListDate);
			// Counts every row in signList.
			signCount = signList.size();
			signNumText.setText(getResources().getString(R.string.co_completion)+(signCount)+getResources().getString(R.string.tasks));//任务总数
			Logger.debug(TAG, "完成任务总数="+signList.size());
			if(signListPresenter != null){
				signListPresenter = null;
			}
		} catch (Exception e) {
			// On a parse failure, the list and count views keep the visibility set above, and the
			// adapter is not attached.
			if(signListPresenter != null){
				signListPresenter = null;
			}
			return;
		}
		listView.setAdapter(signAdapter);
	}

	@Override
	public void onError(String message)
	{
		try
		{
			Logger.debug(TAG,"showGetSignListError message"+JsonHelper.getString2(message, "message"));
			String code = JsonHelper.getString2(message, "code");
			// Only code "500" shows the empty layout. Any other code falls back to the cached sign
			// list.
			if("500".equals(code)){
			emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				numLayout.setVisibility(View.GONE);
			}else{
				loadLocalSignList();
			}
			if(signListPresenter != null){
				signListPresenter = null;
			}
		} catch (Exception e)
		{
			if(signListPresenter != null){
				signListPresenter = null;
			}
		}
		
	}

	@Override
	public void onSuccess(String message) {
		try
		{
			Toast.makeText(getActivity(), JsonHelper.getString2(message, "message"),
					Toast.LENGTH_LONG).show();
			// Removes the unbound row. For example, a count of 5 becomes 4, and when no rows
			// remain the empty layout is shown.
			signList.remove(selectedSign);
			dialog.dismiss();
			signAdapter.notifyDataSetChanged();
			signCount--;
			signNumText.setText(getResources().getString(R.string.co_completion)+signCount+getResources().getString(R.string.tasks));
			if(signList.size()==0){
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				numLayout.setVisibility(View.GONE);
			}
			if(unbindPresenter != null){
				unbindPresenter = null;
			}
		} catch (Exception e)
		{
			if(unbindPresenter != null){
				unbindPresenter = null;
			}
		}
	}

	@Override
	public void onDeleteSignFailed(String message)
	{
		try
		{
			// Only the server message is shown; the list, the count and the dialog are left as
			// they are.
			Toast.makeText(getActivity(), JsonHelper.getString2(message, "message"),
					Toast.LENGTH_LONG).show();
			if(unbindPresenter != null){
				unbindPresenter = null;
			}
		} catch (Exception e)
		{
			if(unbindPresenter != null){
				unbindPresenter = null;
			}
		}
	}
	
	@Override
	public void onBack()
	{
		// Starts a server reload and attaches a new adapter over the same list, so the old rows
		// show until onSignListLoaded replaces them.
		signListPresenter = new GetSignListPresenter(GetTaskSignFragment.this, spUtil.getPairName(), spUtil.getUserId(), "Android",
				"api/sign.php");
		signListPresenter.loadSignList();
		signAdapter = new SignListAdapter(getActivity(), signList);
		listView.setAdapter(signAdapter);
	}
	
	@Override
	public void onCardTask() {
		// Reloads from the server on a push, with no network check; the result arrives in
		// onSignListLoaded or onError.
		signListPresenter = new GetSignListPresenter(GetTaskSignFragment.this, spUtil.getPairName(), spUtil.getUserId(), "Android",
				"api/sign.php");
		signListPresenter.loadSignList();
	}

	@Override
	public void onDestroyView() {
		// Clears the static callback only when it still points to this fragment.
		if (WebSocketService2.cardTaskCallback == this) {
			WebSocketService2.setCardTaskCallback(null);
		}
		super.onDestroyView();
	}

	private void loadLocalSignList(){
		// This local variable hides the field, so the list field is written as this.signList
		// below.
		String signList = spUtil.getTaskSJson();
		// With an empty cache, nothing changes and no rows are shown.
		if(!TextUtils.isEmpty(signList)) {
            emptyLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			numLayout.setVisibility(View.VISIBLE);
            // The cache holds the saved "data" object, so sign_list is read at its top level.
            String jsArray = JsonHelper.getString2(signList, "sign_list");
            try {
                JSONArray array = new JSONArray(jsArray);
				this.signList.clear();
				for(int i=0; i<array.length();i++){
					JSONObject object = (JSONObject)array.get(i);
					taskName = JsonHelper.getString2(object.toString(), "task_name");
					Logger.debug(TAG, "task_name="+taskName);
					apkName = JsonHelper.getString2(object.toString(), "ApkName");
					Logger.debug(TAG, "ApkName="+apkName);
					nameList.add(taskName);
					nameList.add(apkName);
					status = JsonHelper.getString2(object.toString(), "status");
					Logger.debug(TAG, "status="+status);
					signId = JsonHelper.getString2(object.toString(), "ID");
					Logger.debug(TAG, "signID="+signId);
					tempSign = new OptionItem();
					tempSign.setTaskName(taskName);
					tempSign.setApkName(apkName);
					tempSign.setSignId(signId);
					tempSign.setStatus(status);
					this.signList.add(tempSign);
				}
				signCount = this.signList.size();
				listView.setAdapter(signAdapter);
				signAdapter.notifyDataSetChanged();
				// array.length() equals signCount here, since every element either becomes one row
				// or throws first.
				signNumText.setText(getResources().getString(R.string.share_have)+array.length()+getResources().getString(R.string.tasks));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
}
