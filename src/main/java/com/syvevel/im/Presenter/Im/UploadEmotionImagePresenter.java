/*
 * Uploads a list of emotion images and reports the resulting server URLs back to a view. The
 * constructor builds an UploadImage request from the local paths and user fields.
 * uploadEmotionImages executes that request and then attaches success and error callbacks. The
 * success callback parses the reply into a list of img_url strings for the view's onSuccess, and
 * turns any parse failure into onError with the raw response. Both callbacks read the softly held
 * view again on each call.
 */
package com.syvevel.im.Presenter.Im;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.UploadImageCommand;
import com.syvevel.im.Presenter.Im.request.UploadImage;
import com.syvevel.im.Presenter.Im.view.UploadEmotionImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadEmotionImagePresenter {
    private String tag = "UploadEmotionImagePresenter";
    /**
     * Soft references: the view stays reachable here only until memory pressure clears it. After
     * that, callbacks are skipped silently. The request is also held strongly by a field.
     */
    private SoftReference<UploadEmotionImageView> viewRef;
    private SoftReference<UploadImageCommand> requestRef;
    private UploadImage request;

    /**
     * imageUrls holds the inputs handed to UploadImage. The URLs the server returns are collected
     * separately in the success callback.
     */
    public UploadEmotionImagePresenter(UploadEmotionImageView listener, ArrayList<String> imageUrls, String custom_id, String uid, String phone) {
        this.viewRef = new SoftReference(listener);
        this.request = new UploadImage(imageUrls, custom_id, uid, phone);
        this.requestRef = new SoftReference(this.request);
    }

    public void uploadEmotionImages() {
        try {
            // The request field keeps the referent strongly reachable, so this check passes.
            // execute() and both setters then go through the field directly, not through the
            // reference.
            if (this.requestRef != null && this.requestRef.get() != null) {
                this.request.execute();
                this.request.setSuccessCallback(new UploadImage.SuccessCallback() {
                    public void onSuccess(String response) {
                        try {
                            Logger.log(UploadEmotionImagePresenter.this.tag, "onSuccess------------》回调获取数据" + response);
                            // Expected reply shape is {"data":{"img_list":[{"img_url":...},
                            // ...]}}. A missing key or a non-object entry throws, and the catch
                            // below passes the raw response to the view's onError.
                            String json = JsonHelper.getString2(response, "data");
                            JSONArray jsonResult = new JSONArray(JsonHelper.getString2(json, "img_list"));
                            ArrayList<String> imageUrls = new ArrayList();

                            // URLs keep the server's order, so two entries with img_url a and b
                            // give [a, b]. An empty img_list yields an empty list, which is still
                            // passed to onSuccess rather than treated as a failure.
                            for (int i = 0; i < jsonResult.length(); ++i) {
                                JSONObject item = (JSONObject) jsonResult.get(i);
                                Logger.log("imageUrl", item.getString("img_url"));
                                imageUrls.add(item.getString("img_url"));
                            }

                            if (UploadEmotionImagePresenter.this.viewRef != null && UploadEmotionImagePresenter.this.viewRef.get() != null) {
                                UploadEmotionImagePresenter.this.viewRef.get().onSuccess(imageUrls);
                            }
                        } catch (Exception e) {
                            Logger.log(UploadEmotionImagePresenter.this.tag, e.toString());
                            // The view is read once into a local variable so that the null check
                            // and the call use the same object, even if the soft reference is
                            // cleared between them.
                            UploadEmotionImageView view = UploadEmotionImagePresenter.this.viewRef != null ? UploadEmotionImagePresenter.this.viewRef.get() : null;
                            if (view != null) {
                                view.onError(response);
                            }
                        }

                    }
                });
                this.request.setErrorCallback(new UploadImage.ErrorCallback() {
                    public void onError(String response) {
                        try {
                            Logger.log(UploadEmotionImagePresenter.this.tag, "onError------------》回调获取数据" + response);
                            if (UploadEmotionImagePresenter.this.viewRef != null && UploadEmotionImagePresenter.this.viewRef.get() != null) {
                                UploadEmotionImagePresenter.this.viewRef.get().onError(response);
                            }
                        } catch (Exception e) {
                            Logger.log(UploadEmotionImagePresenter.this.tag, e.toString());
                        }

                    }
                });
            }
        } catch (Exception e) {
            Logger.log(this.tag, e.toString());
        }

    }
}
