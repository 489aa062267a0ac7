/*
 * Wraps one dynamic-publish request as a command. The constructor stores the user, device, text,
 * image and location values, and the two setters store optional callbacks. execute() builds a
 * DynamicPublisher from those values, attaches a success and an error listener, and starts it.
 * Each listener logs the message, passes it to the matching callback when one is set, and then
 * calls cancelPublish(). The listeners read the callback fields only when a result arrives, so a
 * callback set after execute() but before the result still receives it.
 */
package com.syvevel.im.Presenter.Im.request;

import com.log.Logger;
import com.syvevel.im.Presenter.Im.action.AddDynamicCommand;
import com.syvevel.request.DynamicPublisher;

import java.util.ArrayList;

public class AddDynamic implements AddDynamicCommand {
    private String userInfo, phoneInfo, action, content, dynamicType, remark, location, longitude, latitude, extraInfo;
    private ArrayList<String> imageNames, imagePaths;

    /**
     * fileArray becomes imagePaths, and the address and coordinates are stored as location,
     * latitude and longitude. The lists are kept as passed, not copied, and are read when
     * execute() builds the publisher.
     */
    public AddDynamic(String userInfo, String phoneInfo, String action, ArrayList<String> fileArray, ArrayList<String> imageNames, String content, String dynamicAddress, String dynamicLatitude, String dynamicLongitude, String dynamicType, String dynamicRemark, String extraInfo) {
        this.userInfo = userInfo;
        this.phoneInfo = phoneInfo;
        this.action = action;
        this.imagePaths = fileArray;
        this.imageNames = imageNames;
        this.content = content;
        this.location = dynamicAddress;
        this.latitude = dynamicLatitude;
        this.longitude = dynamicLongitude;
        this.dynamicType = dynamicType;
        this.remark = dynamicRemark;
        this.extraInfo = extraInfo;
    }

    private SuccessCallback successCallback;

    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }

    private ErrorCallback errorCallback;

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    private String TAG = "AddDynamicimpl";

    @Override
    public void execute() {
        // A new publisher is created on every call, so calling execute() twice sends two
        // independent requests with the same values.
        final DynamicPublisher publisher = new DynamicPublisher(userInfo, phoneInfo, action, imagePaths, imageNames, content, location, latitude, longitude, dynamicType, remark, extraInfo);

        publisher.setSuccessListener(new DynamicPublisher.DynamicPublishSuccessListener() {
            @Override
            public void onSuccess(String msg) {
                // If the caller's callback throws, the catch logs the exception and calls
                // cancelPublish() there instead, so the publisher is cancelled on both the normal
                // and the failing path.
                try {
                    Logger.log(TAG, "AddDynamicimpl onSuccess------------》model回调获取数据" + msg);
                    if (successCallback != null)
                        successCallback.onSuccess(msg);
                    publisher.cancelPublish();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (publisher != null) {
                        publisher.cancelPublish();
                    }
                }

            }
        });

        publisher.setErrorListener(new DynamicPublisher.DynamicPublishErrorListener() {
            @Override
            public void onError(String msg) {
                // The error path has the same order: log, forward to errorCallback if it is set,
                // then cancel, with the catch also cancelling.
                try {
                    Logger.log(TAG, "AddDynamicimpl onError------------》model回调获取数据" + msg);
                    if (errorCallback != null) {
                        errorCallback.onError(msg);
                    }
                    publisher.cancelPublish();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    if (publisher != null) {
                        publisher.cancelPublish();
                    }
                }
            }
        });
        // startPublish() is the last step, after both listeners are set, so whichever result the
        // publisher reports goes through the handlers above.
        publisher.startPublish();
    }

    /**
     * The caller implements this; it receives the raw message string that the publisher passed to
     * its listener.
     */
    public interface SuccessCallback {
        public void onSuccess(String msg);
    }

    public interface ErrorCallback {
        public void onError(String msg);
    }
}
