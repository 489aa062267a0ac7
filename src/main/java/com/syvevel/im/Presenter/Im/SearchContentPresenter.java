/*
 * Runs a content search through a request class in the callback.impl package that has the same
 * simple name as this presenter. loadSearchContent starts that request, then attaches a success
 * listener and an error listener that forward the raw response to onSuccess or onError on the
 * view. Exceptions while starting the request are logged with a doWork prefix. Exceptions on the
 * error path are logged with an IError prefix.
 */
package com.syvevel.im.Presenter.Im;

import java.lang.ref.WeakReference;

import com.syvevel.im.Presenter.Im.action.SearchContentCommand;
import com.syvevel.im.Presenter.Im.view.SearchContentView;

import com.json.JsonHelper;
import com.log.Logger;

/**
 * Runs a search and passes the raw response string to SearchContentView. The view is held only
 * through a WeakReference; the request is also kept by a strong reference.
 */
public class SearchContentPresenter {

    /**
     * Weak alias of request. The strong request field keeps it from clearing, so the check in
     * loadSearchContent holds for the presenter's lifetime.
     */
    private WeakReference<SearchContentCommand> task;
    private SearchContentCommand request;
    private WeakReference<SearchContentView> view;
    private static final String tag = "GetSearchContentP";

    /**
     * 构造函数
     */
    public SearchContentPresenter(SearchContentView view, String access_token, String text, String user_id, String capital_type){
        this.view = new WeakReference<>(view);
        // Written fully qualified because the simple name would resolve to this class itself.
        request = new com.syvevel.im.Presenter.callback.impl.SearchContentPresenter(access_token, text, user_id, capital_type);
        task = new WeakReference<SearchContentCommand>(request);
    }

    /**
     * 获取搜索结果
     */
    public void loadSearchContent(){
        try {
            if (task != null && task.get() != null) {
                // Nothing resets task, so a repeat call invokes execute again on the same request
                // object and sets fresh listeners on it.
                task.get().execute();
                ((com.syvevel.im.Presenter.callback.impl.SearchContentPresenter)task.get()).setSuccessListener(new com.syvevel.im.Presenter.callback.impl.SearchContentPresenter.SuccessListener() {
                    @Override
                    public void onSuccess(String taskInfo) {
                        try {
                            // If the view's onSuccess throws, the exception is swallowed with no
                            // log entry.
                            if (view != null && view.get() != null) {
                                view.get().onSuccess(taskInfo);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                ((com.syvevel.im.Presenter.callback.impl.SearchContentPresenter) task.get()).setErrorListener(new com.syvevel.im.Presenter.callback.impl.SearchContentPresenter.ErrorListener() {
                    @Override
                    public void onError(String taskInfo) {
                        try {
                            // The message field is used only in the log line. The view receives
                            // the full response.
                            Logger.d(tag, "onError------------》回调获取数据" + JsonHelper.getString(taskInfo, "message"));
                            if (view != null && view.get() != null) {
                                view.get().onError(taskInfo);
                            }
                        } catch (Exception e) {
                            Logger.d(tag, "IError Exception=" + e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.d(tag, "doWork Exception=" + e.toString());
        }
    }

}
