/*
 * Loads the most recent friends page through a LastFriendListLoader. It hands the resulting list
 * of GroupMember objects, not a raw string, to an optional success listener, or an error string to
 * an optional error listener. Each execute() creates a new loader that is not stored in any field,
 * so it is released only by its own callbacks, which call cancelLoad() after forwarding.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.request.LastFriendListLoader;
import com.syvevel.im.Presenter.Im.action.LastFriendListCommand;
import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;

public class GetLastFriendListPresenter implements LastFriendListCommand {


    private SuccessCallback successListener;
    private ErrorCallback errorListener;

    private String userId;
    private String token;
    private String pageIndex;
    private String pageSize;

    private static final String logTag = "GetLastFriendListimpl";

    public interface SuccessCallback {
        /**
         * Receives the loader's list exactly as passed; the presenter neither copies nor filters
         * it.
         */
        void onSuccess(ArrayList<GroupMember> result);
    }

    public interface ErrorCallback {
        void onError(String error);
    }

    public void setOnSuccessListener(SuccessCallback successListener) {
        this.successListener = successListener;
    }

    public void setOnErrorListener(ErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    public GetLastFriendListPresenter(String userId, String token, String pageIndex, String pageSize) {
        this.userId = userId;
        this.token = token;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public void execute() {

        final LastFriendListLoader loader = new LastFriendListLoader(userId, token, pageIndex, pageSize);
        loader.setListCallback(new LastFriendListLoader.LastFriendResultCallback() {
            @Override
            public void onResult(ArrayList<GroupMember> lastFriends) {
                // Unlike the string-based presenters, nothing is logged on success. Only a
                // listener exception is logged, and the finally block releases the loader on every
                // path.
                try {
                    if (successListener != null) {
                        successListener.onSuccess(lastFriends);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (loader != null) {
                        loader.cancelLoad();
                    }
                }
            }
        });
        loader.setErrorCallback(new LastFriendListLoader.LastFriendErrorCallback() {
            @Override
            public void onError(String error) {
                // The error string is forwarded unchanged, and the loader is released in finally,
                // as on the success path.
                try {
                    if (errorListener != null) {
                        errorListener.onError(error);
                    }
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (loader != null) {
                        loader.cancelLoad();
                    }
                }
            }
        });
        loader.loadLastFriends();

    }
}
