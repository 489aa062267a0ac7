/*
 * Uploads a set of local files and reports the result to up to two weakly held views, each
 * optional: a general upload view and a file-list view. The constructor builds an UploadFile
 * request, and uploadFiles starts it and then attaches success and error callbacks. On success,
 * the reply's file_url values go to the upload view as a list, and the first one goes to the list
 * view. On a transport error or a parse failure, both views receive the raw response, and every
 * exception inside a callback is caught and logged.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadFilesCommand;
import com.syvevel.im.Presenter.Im.request.UploadFile;
import com.syvevel.im.Presenter.Im.view.UploadFilesListView;
import com.syvevel.im.Presenter.Im.view.UploadView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadFilesPresenter {
    private String tag = "UploadFilesPresenter";
    private WeakReference<UploadView> viewRef;
    private WeakReference<UploadFilesListView> listRef;
    private WeakReference<UploadFilesCommand> requestRef;
    private UploadFile request;

    public UploadFilesPresenter(UploadView showView, UploadFilesListView listView, ArrayList<String> filePaths, String upload_type, String customid, String uid) {
        // A null view leaves its reference field null. Every callback checks the field for null
        // before calling get(), so either view can be omitted.
        if (showView != null) {
            this.viewRef = new WeakReference(showView);
        }

        if (listView != null) {
            this.listRef = new WeakReference(listView);
        }

        this.request = new UploadFile(filePaths, upload_type, customid, uid);
        // The request field pins this object, so requestRef.get() in uploadFiles returns it for as
        // long as the presenter is reachable.
        this.requestRef = new WeakReference(this.request);
    }

    public void uploadFiles() {
        try {
            // UploadFilesCommand requests are begun with start(), not execute().
            if (this.requestRef != null && this.requestRef.get() != null) {
                ((UploadFilesCommand) this.requestRef.get()).start();
                ((UploadFile) this.requestRef.get()).setSuccessCallback(new UploadFile.SuccessCallback() {
                    public void onSuccess(String response) {
                        try {
                            Logger.log(UploadFilesPresenter.this.tag, "onSuccess------------》回调获取数据" + response);
                            // Expected reply is {"data":{"file_list":[{"file_url":...}, ...]}}. On
                            // a parse error both views receive the raw response as an error.
                            String json = JsonHelper.getString2(response, "data");
                            JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "file_list"));
                            ArrayList<String> fileUrls = new ArrayList();

                            // Each entry must be a JSON object with a string file_url. A missing
                            // key makes getString throw, and because the loop finishes before any
                            // view is called, neither view then receives a success call.
                            for (int i = 0; i < jsonResult.length(); ++i) {
                                JSONObject item = (JSONObject) jsonResult.get(i);
                                Logger.log("file_url", item.getString("file_url"));
                                fileUrls.add(item.getString("file_url"));
                            }

                            // The upload view is called first. If its onSuccess throws, the catch
                            // below also sends it onError, and the list view gets onUploadFailed
                            // instead of onFileUploaded.
                            if (UploadFilesPresenter.this.viewRef != null && UploadFilesPresenter.this.viewRef.get() != null) {
                                UploadFilesPresenter.this.viewRef.get().onSuccess(fileUrls);
                            }

                            // With an empty file_list the list view is told the upload failed.
                            if (UploadFilesPresenter.this.listRef != null && UploadFilesPresenter.this.listRef.get() != null) {
                                if (fileUrls.isEmpty()) {
                                    UploadFilesPresenter.this.listRef.get().onUploadFailed(response);
                                } else {
                                    // Only the first URL reaches the list view. With file_list [a,
                                    // b], the upload view gets [a, b] and the list view gets a.
                                    UploadFilesPresenter.this.listRef.get().onFileUploaded((String) fileUrls.get(0));
                                }
                            }
                        } catch (Exception e) {
                            Logger.log(UploadFilesPresenter.this.tag, e.toString());
                            if (UploadFilesPresenter.this.viewRef != null && UploadFilesPresenter.this.viewRef.get() != null) {
                                UploadFilesPresenter.this.viewRef.get().onError(response);
                            }

                            if (UploadFilesPresenter.this.listRef != null && UploadFilesPresenter.this.listRef.get() != null) {
                                UploadFilesPresenter.this.listRef.get().onUploadFailed(response);
                            }
                        }

                    }
                });
                ((UploadFile) this.requestRef.get()).setErrorCallback(new UploadFile.ErrorCallback() {
                    // Unlike the success path, nothing is logged before forwarding, and both views
                    // get the same raw response string.
                    public void onError(String response) {
                        try {
                            if (UploadFilesPresenter.this.viewRef != null && UploadFilesPresenter.this.viewRef.get() != null) {
                                UploadFilesPresenter.this.viewRef.get().onError(response);
                            }

                            if (UploadFilesPresenter.this.listRef != null && UploadFilesPresenter.this.listRef.get() != null) {
                                UploadFilesPresenter.this.listRef.get().onUploadFailed(response);
                            }
                        } catch (Exception e) {
                            Logger.log(UploadFilesPresenter.this.tag, e.toString());
                        }

                    }
                });
            }
        } catch (Exception e) {
            Logger.log(this.tag, e.toString());
        }

    }
}
