/*
 * Requests a list of emotion URLs and reports them as a list of strings to a listener set through
 * setListener. execute() sends the request, then attaches two listeners. The success listener
 * reads the url_list array under data and collects each element's url field. The error listener
 * logs the message field and passes the error on. The view given to the constructor is kept only
 * weakly, and results go to the listener field.
 */
package com.syvevel.im.Presenter;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.callback.GetEmotionUrlsCommand;
import com.syvevel.im.Presenter.view.StringListCallback;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetEmotionUrlsPresenter {
    /**
     * Public and also set by setListener; while it is null, results are parsed and errors logged,
     * but nothing is delivered.
     */
    public EmotionUrlsListener listener;
    private static final String TAG = "GetEmotionUrlsPresenter";
    private WeakReference<GetEmotionUrlsCommand> requestRef;
    private GetEmotionUrlsCommand request;
    private WeakReference<StringListCallback> viewRef;

    /**
     * Can be called before or after execute(); the callbacks read this field when they fire.
     */
    public void setListener(EmotionUrlsListener listener) {
        this.listener = listener;
    }

    public GetEmotionUrlsPresenter(StringListCallback view, String url, String url1, String order, String month) {
        viewRef = new WeakReference<StringListCallback>(view);

        // The request is held strongly so it stays alive; the view is held weakly.
        this.request = new com.syvevel.im.Presenter.request.GetEmotionUrlsPresenter(url, url1, order, month);
        this.requestRef = new WeakReference<GetEmotionUrlsCommand>(this.request);
    }

    public void execute() {
        try {
            // The request field keeps the request alive, so it is always sent.
            if (requestRef != null && requestRef.get() != null){
                requestRef.get().execute();

                ((com.syvevel.im.Presenter.request.GetEmotionUrlsPresenter) requestRef.get()).setSuccessListener(new com.syvevel.im.Presenter.request.GetEmotionUrlsPresenter.GetEmotionUrlsSuccessListener() {
                    @Override
                    public void onSuccess(String jsondata) {
                        boolean parsed = false;
                        try {
                            // Reads data, then url_list inside it, and parses that as a JSON
                            // array; for a url_list of [{"url":"a"},{"url":"b"}] the list becomes
                            // [a, b].
                            JSONArray jsonArray = new JSONArray(JsonHelper.getValue(JsonHelper.getValue(jsondata, "data"), "url_list"));
                            ArrayList<String> list = new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++){
                                // An element that is not an object, or that lacks "url", throws.
                                // The whole list is then lost, and the listener gets onError.
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                String url = object.getString("url");
                                list.add(url);
                            }
                            // Set before calling the listener, so an exception thrown by
                            // listener.onSuccess is only logged and is not turned into an onError
                            // call.
                            parsed = true;
                            if (listener != null){
                                listener.onSuccess(list);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                            // On a parse failure the listener gets the original success JSON, not
                            // an error message.
                            if (!parsed && listener != null){
                                listener.onError(jsondata);
                            }
                        }
                    }

                });
                ((com.syvevel.im.Presenter.request.GetEmotionUrlsPresenter) requestRef.get()).setErrorListener(new com.syvevel.im.Presenter.request.GetEmotionUrlsPresenter.GetEmotionUrlsErrorListener() {
                    @Override
                    public void onError(String error) {
                        try {
                            // If the message lookup throws, the catch logs it and listener.onError
                            // is not called.
                            Logger.log(TAG, "onError------------》回调获取数据" + JsonHelper.getValue(error, "message"));
                            if (listener != null){
                                listener.onError(error);
                            }
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Receives parsed results: onSuccess gets the URLs in array order, and onError gets either the
     * raw error or success JSON that could not be parsed.
     */
    public interface EmotionUrlsListener{
        void onSuccess(ArrayList<String> list);
        void onError(String error);
    }
}
