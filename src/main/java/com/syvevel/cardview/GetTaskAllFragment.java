/*
 * Shows the full task list, fetched from the server through GetAllTaskPresenter or rebuilt from
 * JSON cached in SharePreferenceUtil when there is no network or the fetch fails with a code other
 * than 500. onSuccess and loadCachedTasks both parse "task_list" into taskList and a parallel
 * taskPaths list, and the long-press handler reads taskPaths by list position. A tap asks for
 * confirmation, then opens ChattingYjbCardAc with the task id. A long press offers to download the
 * APK, open the registration URL in GetTaskAllWebviewAc, add the task or sign it. DownloadApkTask
 * reports progress through progressHandler, which shows the install dialog when the download ends;
 * the WebSocketService2 callback set in onCreateView refetches the list and is cleared in
 * onDestroyView.
 */
package com.syvevel.cardview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.TaskAllAdapter;
import com.syvevel.im.Presenter.Im.AddMyTaskPresenter;
import com.syvevel.im.Presenter.Im.SetSignPresenter;
import com.syvevel.im.Presenter.Im.GetAllTaskPresenter;
import com.syvevel.im.Presenter.Im.view.SetSignView;
import com.syvevel.im.Presenter.Im.view.AddMyTaskView;
import com.syvevel.im.Presenter.Im.view.GetAllTaskView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.AddressInfo;
import com.syvevel.im.server.WebSocketService2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTaskAllFragment extends Fragment implements SetSignView , AddMyTaskView, GetAllTaskView, WebSocketService2.CardTaskCallback{
	
	private SharePreferenceUtil spHelper;
	private TextView taskCountText;
	private LinearLayout taskNumLayout,emptyLayout;
	private ListView taskListView;
	private TaskAllAdapter taskAdapter;
	private View rootView;
	/**
	 * These per-task fields are shared by the parsing loops (which leave them holding the last
	 * item) and the click handlers; the download, install, web and presenter calls read whatever
	 * the most recent click or parse stored here.
	 */
	private String taskName,apkName,taskId;
	private String taskPath,isApk,regUrl;
	private String logTag = "GetTaskAllFragment";
    private Button downloadButton,addButton,signButton,openWebButton;
    private Dialog actionDialog;
    private List<AddressInfo> taskList = new ArrayList<AddressInfo>();
    private AddMyTaskPresenter addTaskPresenter;
    private GetAllTaskPresenter taskListPresenter;
    private SetSignPresenter signPresenter;
    private String downloadUrl;
    private ProgressDialog downloadDialog;
    /**
     * Percent from 0 to 100, written by the download thread and read by progressHandler when it
     * updates the bar.
     */
    private int downloadProgress;
    /**
     * Set by the progress dialog's cancel button and checked by the download loop after each
     * buffer is written.
     */
    private boolean downloadCancelled;
    private ProgressBar downloadProgressBar;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_SHOW_INSTALL = 2;
    private LoadingDialog2 loadingDialog;
    /**
     * Index-aligned with taskList: both are cleared and refilled together, so position N in the
     * list view maps to taskPaths.get(N).
     */
    private ArrayList<String> taskPaths = new ArrayList<String>();
 
    // 实例化Handler
    private Handler progressHandler = new Handler() {
        // The Handler binds to the looper of the thread that builds the fragment, so these updates
        // run there rather than on the download thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                // 根据当前进度更新ProgressBar
                downloadProgressBar.setProgress(downloadProgress);
                break;
            // Sent once, when the input stream reports no more data.
            case MSG_SHOW_INSTALL:
                showInstallDialog();
            default:
                break;
            }
        }
    };
    /**
     * Makes the cache load in setUserVisibleHint run only the first time the fragment becomes
     * visible.
     */
    private boolean lazyLoaded = false;

    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser) {  
         super.setUserVisibleHint(isVisibleToUser);  
         // Exceptions are only logged, and they leave lazyLoaded false, so a later visible call
         // tries the load again.
         if (isVisibleToUser) {  
         //fragment可见  
         try {
        	 if(!lazyLoaded){
        		 //说明还没有被复制则执行懒加载
        		 Logger.log(logTag, "***********setUserVisibleHint*********isLazyLoading ="+lazyLoaded);
        		 // loadCachedTasks dismisses and clears this dialog once it has parsed a non-empty
        		 // cache; with an empty cache it stays up until the user cancels it.
        		 loadingDialog = new LoadingDialog2(getActivity());
     			 loadingDialog.setMessage(getResources().getString(R.string.data_loading));
     			 loadingDialog.setCancelable(true);
     			 loadingDialog.show();
        		 loadCachedTasks();
        		 lazyLoaded = true;
        	 }
        	
         } catch (Exception e) {
        	 Logger.log(logTag, e.toString());
         }
      }  
}  

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	rootView = inflater.inflate(R.layout.get_task_all, container, false);
    	
    	taskListView = (ListView) rootView.findViewById(R.id.get_task_all);
    	taskCountText = (TextView) rootView.findViewById(R.id.get_sign_all_num);
    	taskNumLayout = (LinearLayout) rootView.findViewById(R.id.lin_task_all_num);
    	emptyLayout = (LinearLayout) rootView.findViewById(R.id.get_sign_all_account);
    	spHelper = YjbApplication.getInstance().getSpUtil();
		// With a network the list is fetched and the answer arrives in onSuccess or
		// onAllTaskFailed; without one the cached JSON is shown at once.
		if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
			taskListPresenter = new GetAllTaskPresenter(this, spHelper.getUserId(),"0","",spHelper.getUserId(),"Android","api/task.php");
			taskListPresenter.getAllTask();
		} else {
			loadCachedTasks();
		}
    	// Lets the WebSocket service ask for a refetch through onCardTask; onDestroyView removes
    	// this registration.
    	WebSocketService2.setCardTaskCallback(this);
    	
    	taskListView.setOnItemClickListener(new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			
    			
        		Object object = taskListView.getItemAtPosition(position);
				// Only AddressInfo rows open the dialog; any other item is ignored.
				if(object instanceof AddressInfo){
					AddressInfo addressInfo = (AddressInfo) object;
					taskName = addressInfo.getTaskName();
					taskId = addressInfo.getTaskId();
				
					View actionView = getActivity().getLayoutInflater().inflate(R.layout.send_taskid_dialog, null);
		 			Button cancleButton = (Button) actionView.findViewById(R.id.send_taskid_cancle);
		 			Button okButton = (Button) actionView.findViewById(R.id.send_taskid_sub);
		 			TextView warnText = (TextView) actionView.findViewById(R.id.send_taskid_text);
		 			// Each tap builds a new dialog and stores it in actionDialog, replacing the
		 			// reference to any earlier one.
		 			actionDialog = new Dialog(getActivity());
		 			actionDialog.show();
		 			Window window = actionDialog.getWindow();
		 			WindowManager.LayoutParams layoutParams = window.getAttributes();
		 			// A transparent ColorDrawable(0) removes the default dialog frame, so only the
		 			// inflated layout shows.
		 			window.setBackgroundDrawable(new ColorDrawable(0));
		 			window.setGravity(Gravity.CENTER);
		 			window.setAttributes(layoutParams);
		 			actionDialog.setContentView(actionView);
		 			warnText.setText(getResources().getString(R.string.start_task)+taskName+"】，task="+taskId+getResources().getString(R.string.task_now));
		 			cancleButton.setOnClickListener(new android.view.View.OnClickListener() {
		 				
		 				@Override
		 				public void onClick(View v) {
		 					actionDialog.dismiss();
		 				}
		 			});
		 			
		 			okButton.setOnClickListener(new android.view.View.OnClickListener() {
		 				
		 				@Override
		 				public void onClick(View v) {
		 					Intent intent = new Intent(getActivity(),ChattingYjbCardAc.class);
		 					intent.putExtra("task_id", taskId);
		 					startActivity(intent);
		 					// The hosting activity is finished after the chat screen is started,
		 					// so back navigation does not return to this list.
		 					getActivity().finish();
		 					actionDialog.dismiss();
		 				}
		 			});
				}
    		}
		});
    	
    	taskListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Builds a fresh action dialog on every long press, and rebinds all four button
				// fields and their listeners to it.
				View actionView = getActivity().getLayoutInflater().inflate(
						R.layout.get_task_hall_dialog, null);
				downloadButton = (Button) actionView.findViewById(R.id.get_task_hall_download);
				addButton = (Button) actionView.findViewById(R.id.get_task_hall_add);
				signButton = (Button) actionView.findViewById(R.id.get_task_hall_sign);
				openWebButton = (Button) actionView.findViewById(R.id.get_task_hall_openweb);
				
				actionDialog = new Dialog(getActivity());
				actionDialog.show();
				Window window = actionDialog.getWindow();
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(layoutParams);
				actionDialog.setContentView(actionView);
				
				Object object = taskListView.getItemAtPosition(position);
				// If the item is not an AddressInfo, the fields keep the values of the previous
				// click or of the last parsed task.
				if(object instanceof AddressInfo){
					AddressInfo addressInfo = (AddressInfo) object;
					taskPath = addressInfo.getPath();
					isApk = addressInfo.getIsApk();
					regUrl = addressInfo.getRegUrl();
					taskName = addressInfo.getTaskName();
					apkName = addressInfo.getApkName();
				}
				
				// Reads the path by position instead of from the item, which depends on taskPaths
				// having been filled in the same order as the adapter's list.
				downloadUrl = taskPaths.get(position);
				Logger.log(logTag, "下载"+taskPaths.get(position));
				// "1" shows only download, "0" only the web button, "2" both; any other value
				// leaves the layout's default visibility.
				if("1".equals(isApk)){
					downloadButton.setVisibility(View.VISIBLE);
					openWebButton.setVisibility(View.GONE);
				}else if("0".equals(isApk)){
					openWebButton.setVisibility(View.VISIBLE);
					downloadButton.setVisibility(View.GONE);
				}else if("2".equals(isApk)){
					downloadButton.setVisibility(View.VISIBLE);
					openWebButton.setVisibility(View.VISIBLE);
				}
				
				downloadButton.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionDialog.dismiss();

						// Reset, so that a cancel from an earlier download does not stop this one
						// at its first check.
						downloadCancelled = false;
						final LayoutInflater inflater = getActivity().getLayoutInflater();
						View NJ_download_progress = inflater.from(getActivity()).inflate(R.layout.download_push_dialog_progress, null);
						downloadProgressBar = (ProgressBar) NJ_download_progress.findViewById(R.id.push_download_progress);
						Button cancel = (Button) NJ_download_progress.findViewById(R.id.push_download_cancle);
						
						downloadDialog = new ProgressDialog(getActivity());
						// The dialog cannot be dismissed by back or outside touches, only by the
						// cancel button or by the download task; its maximum of 100 matches the
						// percent in downloadProgress.
						downloadDialog.setCancelable(false);
						downloadDialog.setMax(100);
						downloadDialog.show();
						downloadDialog.setContentView(NJ_download_progress);
						cancel.setOnClickListener(new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								downloadDialog.dismiss();
								// The loop sees this flag only after writing its current buffer,
								// so at most one more chunk is saved.
								downloadCancelled = true;
							}
						});
						DownloadApkTask downloadTask = new DownloadApkTask();
						downloadTask.execute();
					}
				});
				
				openWebButton.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						actionDialog.dismiss();
						Intent intent = new Intent(getActivity(),GetTaskAllWebviewAc.class);
						intent.putExtra("task_name", taskName);
						intent.putExtra("url", regUrl);
						startActivity(intent);
					}
				});
				
				addButton.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The outcome arrives in onTaskAdded or onAddTaskFailed, which both toast
						// the server message and dismiss actionDialog.
						addTaskPresenter = new AddMyTaskPresenter(GetTaskAllFragment.this, spHelper.getPairName(),apkName,spHelper.getUserId(),"Android","api/task.php");
						addTaskPresenter.addMyTask();
					}
				});
				
				signButton.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
						
						// The outcome arrives in onTaskSigned or onSignTaskFailed, which toast the
						// server message and dismiss actionDialog.
						signPresenter = new SetSignPresenter(GetTaskAllFragment.this, spHelper.getPairName(), apkName, spHelper.getUserId(), "Android","api/sign.php");
						signPresenter.load();
					}
				});
				
				// Returning true consumes the long press, so the item click dialog does not also
				// open.
				return true;
			}
		});
    	
    	
    	return rootView;
    }
    
    private void showInstallDialog(){
    	
    	View actionView = getActivity().getLayoutInflater().inflate(
				R.layout.update_dialog_install, null);
    	Button installLaterButton = (Button) actionView.findViewById(R.id.update_install_later);
    	Button installNowButton = (Button) actionView.findViewById(R.id.update_install_now);
    	// This local dialog hides the actionDialog field, so the presenter callbacks that dismiss
    	// the field never close the install prompt.
    	final Dialog actionDialog = new Dialog(getActivity());
		actionDialog.show();
		Window window = actionDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.CENTER);
		window.setAttributes(layoutParams);
		actionDialog.setContentView(actionView);
		
		installLaterButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
			}
		});
		
		installNowButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionDialog.dismiss();
				// An ACTION_VIEW intent with the package-archive MIME type hands the saved file to
				// the system installer.
				Intent it = new Intent(Intent.ACTION_VIEW);  
                String path = Environment.getExternalStorageDirectory()+"/YJB/task_apk/"+apkName; 
                Logger.log(logTag, "path="+Environment.getExternalStorageDirectory()+"/YJB/task_apk/"+apkName);
                File apkFile = new File(path);
                try {
                    // The same containment check as the download: if apkName resolves outside
                    // task_apk, or canonical paths cannot be read, nothing is launched.
                    if (!isInsideDir(new File(Environment.getExternalStorageDirectory()+"/YJB/task_apk/"), apkFile)) {
                        return;
                    }
                } catch (IOException e) {
                    return;
                }
                it.setDataAndType(Uri.fromFile(apkFile),   
                "application/vnd.android.package-archive");  
                // NEW_TASK lets the installer start as a separate task.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                startActivity(it);
			}
		});
    	
    }

	/**
	 * Fills the list from a server reply shaped as data.task_list, a JSON array. Any exception
	 * returns before the adapter is set, so the views are made visible but keep their earlier
	 * rows. The presenter reference is dropped on both paths.
	 */
	@Override
	public void onSuccess(String message) {
		try {
			Logger.log(logTag, "showGetAllTaskSuccess message"+JsonHelper.getString2(message, "message"));
			String data = JsonHelper.getString2(message, "data");
			Logger.log(logTag, "data=="+data);
			emptyLayout.setVisibility(View.GONE);
			taskListView.setVisibility(View.VISIBLE);
			taskNumLayout.setVisibility(View.VISIBLE);
			// "data" is read a second time here and the array is taken from it, while the unparsed
			// data string is what gets cached later.
			String taskAList = JsonHelper.getString2(JsonHelper.getString2(message, "data"), "task_list");
			Logger.log(logTag, "task_list="+taskAList);
			JSONArray jsonArray = new JSONArray(taskAList);
			taskList.clear();
			taskPaths.clear();
			int item = 0;
			while(item < jsonArray.length()){
				// An array element that is not an object throws ClassCastException, which the
				// outer catch handles like any other parse error.
				JSONObject jsonObject = (JSONObject) jsonArray.get(item);
				taskId = JsonHelper.getString2(jsonObject.toString(), "task_id");
				Logger.log(logTag, "task_id="+taskId);
				taskName = JsonHelper.getString2(jsonObject.toString(), "task_name");
				Logger.log(logTag, "task_name="+taskName);
				apkName = JsonHelper.getString2(jsonObject.toString(), "apk_name");
				Logger.log(logTag, "apk_name="+apkName);
				taskPath = JsonHelper.getString2(jsonObject.toString(), "path");
				Logger.log(logTag, "path="+taskPath);
				isApk = JsonHelper.getString2(jsonObject.toString(), "is_apk");
				Logger.log(logTag, "is_apk="+isApk);
				regUrl = JsonHelper.getString2(jsonObject.toString(), "reg_url");
				Logger.log(logTag, "reg_url="+regUrl);
				taskPaths.add(taskPath);
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.setTaskName(taskName);
				addressInfo.setApkName(apkName);
				addressInfo.setIsApk(isApk);
				addressInfo.setRegUrl(regUrl);
				addressInfo.setTaskId(taskId);
				taskList.add(addressInfo);
				item++;
			}
			
			// The whole data object is cached, not just the array, because loadCachedTasks
			// extracts "task_list" from it again; the cache is written only after every element
			// has parsed.
			spHelper.setTaskAJson(data);
			
			taskCountText.setText(getResources().getString(R.string.share_have)+taskList.size()+getResources().getString(R.string.tasks));
			
			if(taskListPresenter!=null){
    			taskListPresenter = null;
    		}
		} catch (Exception e) {
			if(taskListPresenter!=null){
    			taskListPresenter = null;
    		}
			return;
		}
		
		// A new adapter is attached after each successful fetch rather than the old one being
		// refreshed.
		taskAdapter = new TaskAllAdapter(getActivity(), taskList);
    	taskListView.setAdapter(taskAdapter);
	}

	@Override
	public void onAllTaskFailed(String message) {
		try {
			Logger.log(logTag, "showGetAllTaskError message"+JsonHelper.getString2(message, "message"));
			String code = JsonHelper.getString2(message, "code");
			// Code "500" is shown as an empty state; every other failure code falls back to the
			// cached list.
			if("500".equals(code)){
				emptyLayout.setVisibility(View.VISIBLE);
				taskListView.setVisibility(View.GONE);
				taskNumLayout.setVisibility(View.GONE);
			}else{
				loadCachedTasks();
			}
			
			if(taskListPresenter!=null){
				taskListPresenter = null;
			}
		} catch (Exception e) {
			if(taskListPresenter!=null){
    			taskListPresenter = null;
    		}
		}
	}

	@Override
	public void onTaskAdded(String message) {
		try {
			Toast.makeText(getActivity(), JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
			actionDialog.dismiss();
			if(addTaskPresenter!=null){
				addTaskPresenter = null;
			}
		} catch (Exception e) {
			if(addTaskPresenter!=null){
    			addTaskPresenter = null;
    		}
		}
		
	}

	@Override
	public void onAddTaskFailed(String message) {
		try {
			Toast.makeText(getActivity(), JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
			actionDialog.dismiss();
			if(addTaskPresenter!=null){
				addTaskPresenter = null;
			}
		} catch (Exception e) {
			if(addTaskPresenter!=null){
    			addTaskPresenter = null;
    		}
		}
	}
	
	@Override
	public void onCardTask(){
		// Fetches the list again with the same arguments as onCreateView, whenever the WebSocket
		// service calls this.
		taskListPresenter = new GetAllTaskPresenter(this, spHelper.getUserId(),"0","",spHelper.getUserId(),"Android","api/task.php");
		taskListPresenter.getAllTask();
	}
	
	/**
	 * Downloads the APK from downloadUrl into YJB/task_apk on external storage under apkName, and
	 * returns true when the block finishes (including when storage is not mounted or the user
	 * cancels) and false on any exception.
	 */
	class DownloadApkTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
	            // When storage is not mounted nothing is downloaded, yet the task still dismisses
	            // the dialog and returns true.
	            if (Environment.getExternalStorageState().equals(  
	                    Environment.MEDIA_MOUNTED)){
	            	
	            	String sdpath = Environment.getExternalStorageDirectory() + "/";
	            	String mSavePath = sdpath + "YJB/task_apk/";
	                Logger.log(logTag, "sdpath="+sdpath.toString());
	                Logger.log(logTag, "mSavePath="+mSavePath);
	                URL url = new URL("http://"+downloadUrl);
	                Logger.log("downloadApkThread", "url=="+url.toString());
	                conn = (HttpURLConnection)url.openConnection();  
	                // Asking for identity encoding keeps the body uncompressed, so
	                // getContentLength matches the bytes read; it is -1 when the server sends no
	                // length.
	                conn.setRequestProperty("Accept-Encoding", "identity");  
	                conn.connect();  
	                //获取文件大小  
	                int length = conn.getContentLength();  

	                Logger.log(logTag, "获取文件大小="+length);
	                //创建输入流  
	                is = conn.getInputStream();  
	
	                File file = new File(mSavePath);  
	                //判断文件目录是否存在  
	                if (!file.exists()) {  
	                    file.mkdirs();  
	                }  
	                File ApkFile = new File(mSavePath,apkName);  
	                // Rejects an apkName such as "../x.apk" that would resolve outside the save
	                // folder; the thrown IOException reaches the catch, which dismisses the dialog
	                // and returns false.
	                if (!isInsideDir(file, ApkFile)) {
	                    is.close();
	                    throw new IOException("Invalid file name: " + apkName);
	                }
	                Logger.log(logTag, mSavePath+apkName);
	                fos = new FileOutputStream(ApkFile);  
	
	                int count = 0;  
	                byte buf[] = new byte[1024];  
	                //写入到文件中  
	                do{  
	                    int numread = is.read(buf);  
	                    // Only positive reads add to count. With count 512 of length 2048 the
	                    // progress is (512/2048)*100 = 25; an unknown length keeps it at 0.
	                    if (numread > 0) count += numread;  
	                    //計算進度條位置  
	                    downloadProgress = length > 0 ? (int) (((float)count / length) * 100) : 0; 
	                    
	                    // 更新进度
	                    progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
	                 
	                    // At end of stream read returns -1, so the install prompt is requested and
	                    // the loop breaks before writing.
	                    if (numread <= 0) {
	                    	// 下载完成
	                    	progressHandler.sendEmptyMessage(MSG_SHOW_INSTALL);
	                        Logger.log(logTag, "下载完成");
	                        break;  
	                    }  
	                    //写入文件  
	                    fos.write(buf, 0, numread);  
	                }while (!downloadCancelled);//點擊取消就停止下載.  
	                
	                // The streams are closed here and again in finally; closeQuietly absorbs any
	                // second-close error.
	                fos.close();  
	                is.close();  
	            }
	        } catch (Exception e) { 
	        	e.printStackTrace();
	        	// Dismisses the progress dialog on failure too, so the modal dialog does not stay
	        	// up after an error.
	        	downloadDialog.dismiss();
	        	return false;
	        } finally {
	        	closeQuietly(fos);
	        	closeQuietly(is);
	        	if (conn != null) {
	        		conn.disconnect();
	        	}
	        }
			 //取消下载对话框显示 
            downloadDialog.dismiss(); 
            // A cancelled download also ends here with true, leaving the partly written file in
            // place.
            return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleDownloadResult(result);
		}
		
		/**
		 * The failure toast is shown only while the fragment is attached to an activity.
		 */
		protected void handleDownloadResult(Boolean result){
			if(result){
				Logger.log(logTag, "主人，已经下载完了！");
			}else if(getActivity()!=null){
				Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
	 * such as "/sd/YJB/task_apkX/a.apk" from matching the base "/sd/YJB/task_apk/".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Null-tolerant close that ignores IOException, for use in finally blocks.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
	
	@Override
	public void onDestroyView() {
		// Clears the static callback only if it still points at this instance, so one registered
		// by a newer fragment is left in place.
		if (WebSocketService2.cardTaskCallback == this) {
			WebSocketService2.setCardTaskCallback(null);
		}
		super.onDestroyView();
	}

	/**
	 * Rebuilds the list from the cached data JSON. An empty cache changes nothing, neither the
	 * views nor the loading dialog.
	 */
	private void loadCachedTasks(){
		String taskAList = spHelper.getTaskAJson();
		if(!TextUtils.isEmpty(taskAList)){
			emptyLayout.setVisibility(View.GONE);
			taskListView.setVisibility(View.VISIBLE);
			taskNumLayout.setVisibility(View.VISIBLE);
			// The cache holds the whole data object, so the task array is pulled out of it here.
			taskAList = JsonHelper.getString2(taskAList, "task_list");
			Logger.log(logTag, "task_list=============="+taskAList);
			taskList.clear();
			taskPaths.clear();
			try {
				JSONArray jsonArray = new JSONArray(taskAList);
				
				int item = 0;
				while(item < jsonArray.length()){
					JSONObject jsonObject = (JSONObject) jsonArray.get(item);
					taskId = JsonHelper.getString2(jsonObject.toString(), "task_id");
					Logger.log(logTag, "task_id=="+taskId);
					taskName = JsonHelper.getString2(jsonObject.toString(), "task_name");
					Logger.log(logTag, "task_name=="+taskName);
					apkName = JsonHelper.getString2(jsonObject.toString(), "apk_name");
					Logger.log(logTag, "apk_name=="+apkName);
					taskPath = JsonHelper.getString2(jsonObject.toString(), "path");
					Logger.log(logTag, "path=="+taskPath);
					isApk = JsonHelper.getString2(jsonObject.toString(), "is_apk");
					Logger.log(logTag, "is_apk=="+isApk);
					regUrl = JsonHelper.getString2(jsonObject.toString(), "reg_url");
					Logger.log(logTag, "reg_url="+regUrl);
					taskPaths.add(taskPath);
					AddressInfo addressInfo = new AddressInfo();
					addressInfo.setTaskName(taskName);
					addressInfo.setApkName(apkName);
					addressInfo.setIsApk(isApk);
					addressInfo.setRegUrl(regUrl);
					addressInfo.setTaskId(taskId);
					taskList.add(addressInfo);
					item++;
				}
				taskAdapter = new TaskAllAdapter(getActivity(), taskList);
		    	taskListView.setAdapter(taskAdapter);
		    	taskAdapter.notifyDataSetChanged();
				
				taskCountText.setText(getResources().getString(R.string.share_have)+taskList.size()+getResources().getString(R.string.tasks));
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(logTag, "JSONException="+e.toString());
				if(loadingDialog!=null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			// Both branches above already cleared the dialog, so this check only matters if
			// neither of them ran.
			if(loadingDialog!=null){
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	@Override
	public void onTaskSigned(String message) {
		// 认证返回
		try {
			Toast.makeText(getActivity(), JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
			// Closes the long-press dialog that held the sign button; the same happens on failure.
			actionDialog.dismiss();
			if(signPresenter!=null){
				signPresenter = null;
			}
		} catch (Exception e) {
			Logger.log(logTag, "showSetSignViewSuccess Exception="+e.toString());
			if(signPresenter!=null){
				signPresenter = null;
			}
		}
		
	}

	@Override
	public void onSignTaskFailed(String message) {
		//解除认证
		try {
			Toast.makeText(getActivity(), JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
			actionDialog.dismiss();
			if(signPresenter!=null){
				signPresenter = null;
			}
		} catch (Exception e) {
			Logger.log(logTag, "showSetSignViewError Exception="+e.toString());
			if(signPresenter!=null){
				signPresenter = null;
			}
		}
	}
	
}
