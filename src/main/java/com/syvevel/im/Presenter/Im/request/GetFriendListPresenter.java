/*
 * Loads one page of the friend list through a FriendListTask and relays the reply string to
 * optional success or error listeners. start() stores the running task in the request field so
 * stop() can cancel it. Each callback clears that field only when it still holds its own task, so
 * an older reply never drops a newer task. The page index and size are passed through as strings
 * without checks.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.friend.FriendListTask;
import com.syvevel.im.Presenter.Im.action.GetFriendListCommand;

public class GetFriendListPresenter implements GetFriendListCommand {

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;

    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    /**
     * Null when idle. Set by start(), and cleared by stop() or by the reply of the task it still
     * points to.
     */
    private FriendListTask request;

    private String logTag = "GetFriendListimpl";

    public interface SuccessCallback {
        void onSuccess(String result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public GetFriendListPresenter(String userId, String token, String pageIndex, String pageSize) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }


    @Override
    public void start() {
        // The local copy lets the callbacks compare against the task they belong to. For example,
        // after start() is called twice, task A's reply sees request == B and leaves B for stop().
        final FriendListTask task = new FriendListTask(userId, token, pageIndex, pageSize);
        request = task;
        request.setOnSuccessListener(new FriendListTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {

                // Callbacks never cancel the task; they only forward the result and clear the
                // field.
                try {
                    if (successListener != null) {
                        successListener.onSuccess(result);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    // Clearing the reference after either outcome turns a later stop() into a
                    // no-op, unless a newer start() has already replaced it.
                    if (request == task)
                        request = null;
                }
            }
        });
        request.setOnErrorListener(new FriendListTask.ErrorListener() {
            @Override
            public void onError(String error) {

                try {
                    if (errorListener != null) {
                        errorListener.onError(error);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (request == task)
                        request = null;
                }
            }
        });
        request.execute();
    }

    @Override
    public void stop() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}
