/*
 * Loads a list through TaskListLoader using pageNum, pageSize, uid, token, digest and url, and
 * hands the string reply to the success or error listener. execute creates a loader, sets a
 * success listener and a failure listener, then calls fetch. Each callback relays the reply and
 * then calls cancelFetch. Paging values are passed as strings unchanged, so, for example, pageNum
 * "2" with pageSize "10" reaches the loader exactly as given.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.GetAllTask;
import com.syvevel.request.TaskListLoader;

public class GetAllTaskImpl implements GetAllTask {
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String TAG = "GetAllTaskimpl";

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }


    /**
     * The argument order here is pageNum, pageSize, uid, whereas GetHotDynamicListImpl takes
     * pageNum, uid, pageSize.
     */
    public GetAllTaskImpl(String pageNum, String pageSize, String uid, String token, String digest, String url) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.uid = uid;
        this.token = token;
        this.digest = digest;
        this.url = url;
    }
    private String pageNum;
    private String pageSize;
    private String uid;
    private String token;
    private String digest;
    private String url;

    @Override
    public void execute() {
        final TaskListLoader taskListLoader=new TaskListLoader(pageNum,pageSize,uid,token,digest,url);

        taskListLoader.setSuccessListener(new TaskListLoader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,  "GetAllTaskimpl onSuccess------------》model回调获取数据" + result);
                    if (successListener != null) {
                        successListener.onResult(result);
                    }
                    // cancelFetch runs after the listener so the loader is stopped once its answer
                    // has been delivered.
                    taskListLoader.cancelFetch();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (taskListLoader != null) {
                        taskListLoader.cancelFetch();
                    }
                }
            }
        });

        taskListLoader.setFailureListener(new TaskListLoader.FailureListener() {
            @Override
            public void onFailure(String result) {
                try {
                    Logger.log(TAG,  "GetAllTaskimpl onError------------》model回调获取数据" + result);
                    // A null errorListener leaves a failure visible only in the log.
                    if (errorListener != null) {
                        errorListener.onResult(result);
                    }
                    taskListLoader.cancelFetch();
                } catch (Exception e) {
                    // A throwing listener lands here; the error is logged and cancelFetch is
                    // called from the catch instead.
                    Logger.log(TAG, e.toString());
                    if (taskListLoader != null) {
                        taskListLoader.cancelFetch();
                    }
                }
            }
        });
        taskListLoader.fetch();

    }



    public interface SuccessListener {
        void onResult(String result);
    }

    public interface ErrorListener {
        void onResult(String result);
    }
}
