/*
 * Uploads the crash log named by CrashHandler, then reports where it landed. onHandleIntent runs
 * on the IntentService worker thread and hands the file to FileUploader. On success, the listener
 * reads the uploaded file's URL from the reply and sends it with UploadLogRequest. Both requests
 * use the user id and token from the application's shared preference util.
 */
package com.syvevel.im.server;

import android.app.IntentService;
import android.content.Intent;

import com.obnotix.CrashHandler;
import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.YjbApplication;
import com.syvevel.request.UploadLogRequest;
import com.syvevel.im.tryant.request.FileUploader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadLogService extends IntentService {
	private static final String tag = "UploadLogService";
	private static final boolean debugLog = false;


	public UploadLogService(String name) {
		super(name);
	}

	/**
	 * Android creates manifest-declared services through a public no-argument constructor, so this
	 * one supplies the worker thread name.
	 */
	public UploadLogService() {
		super("UploadLogService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ArrayList<String> files = new ArrayList<String>();
			if (CrashHandler.getInstance().getCrashLogPath() != null){
				files.add(CrashHandler.getInstance().getCrashLogPath());
			}
			// The list holds at most the one crash log path, so when it is empty nothing is
			// uploaded or reported.
			if (!files.isEmpty()){
				FileUploader fileUploader = new FileUploader(files, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "https://files.example/api/file.php");
				fileUploader.setSuccessListener(new FileUploader.SuccessListener() {
					@Override
					public void onSuccess(String result) {
						try {
							//请求上传日志
							String data = JsonHelper.getString2(result, "data");
							String file_list = JsonHelper.getString2(data, "file_list");
							JSONArray files = new JSONArray(file_list);
							// Only the first entry is read, matching the single file sent.
							JSONObject file = files.getJSONObject(0);
							String file_url = file.getString("file_url");
							Logger.log(tag, "上传的日志地址----" + file_url);
							// Passes the user identifier, user id, the uploaded URL, then the user
							// id and token again, with the relative path "api/log.php".
							UploadLogRequest uploadLogRequest = new UploadLogRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(),file_url,YjbApplication.getInstance().getSpUtil().getUserId(),YjbApplication.getInstance().getSpUtil().getToken(),"api/log.php");
							uploadLogRequest.setSuccessCallback(new UploadLogRequest.UploadLogSuccessCallback() {
								@Override
								public void onSuccess(String msg) {
								}
							});
							uploadLogRequest.setErrorCallback(new UploadLogRequest.UploadLogErrorCallback() {
								@Override
								public void onError(String msg) {
								}
							});
							uploadLogRequest.sendRequest();
						} catch (Exception e) {
							Logger.log(tag, e.toString());
						}
					}
				});
				fileUploader.setFailureListener(new FileUploader.FailureListener() {
					@Override
					public void onFailure(String msg) {
					}
				});
				// Called after both listeners are set, so the success path above is already
				// attached when the upload runs.
				fileUploader.execute2();
			}
		}catch (Exception e){
			// Failures are only logged; the intent finishes without retrying.
			Logger.log(tag, e.toString());
		}

	}

}
