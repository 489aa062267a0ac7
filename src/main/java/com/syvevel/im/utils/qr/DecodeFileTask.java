/*
 * Runs the decoding as an AsyncTask so the file read and image scan stay off the main thread. The
 * result comes back through onPostExecute into handleResult. Non-empty text goes to the success
 * listener, and anything else sends the original path to the failure listener. Listeners are
 * optional and should be set before the task finishes.
 */
package com.syvevel.im.utils.qr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.server.ServerConstants;

/**
 * @Description :解析二维码文件
 */
public class DecodeFileTask extends AsyncTask<Void, Void, String> {

    private String filePath;
    private DecodeSuccessListener successListener;
    private DecodeFailureListener failureListener;

    @Override
    protected String doInBackground(Void... params) {
        return decodeQRCode(params);
    }

    @Override
    protected void onPostExecute(final String s) {
        handleResult(s);
    }

    public void setSuccessListener(DecodeSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(DecodeFailureListener failureListener) {

        this.failureListener = failureListener;
    }

    /**
     * The same path is used both to load the image and to report a failure.
     */
    public DecodeFileTask(String filePath) {
        Logger.log(ServerConstants.LOG_TAG, "***********PATH***********" + filePath);
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Exceptions are logged under their own tag and produce a null result. The bitmap is always
     * recycled, since nothing outside this method keeps it.
     */
    protected String decodeQRCode(Void... params) {
        String zResult = null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
            zResult = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(bitmap);
        } catch (Exception e) {
            Logger.log("QRCodeDecoderAsynckTask", e.toString());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return zResult;
    }

    /**
     * Empty or null text is treated as failure, so callers get exactly one callback per completed
     * run when both listeners are set.
     */
    protected void handleResult(String s) {
        super.onPostExecute(s);
        Logger.log(ServerConstants.LOG_TAG, "s====" + s);
        if (!TextUtils.isEmpty(s)) {
            if (successListener != null) {
                successListener.onDecodeSuccess(s);
            }
        } else {
            if (failureListener != null) {
                failureListener.onDecodeFailed(filePath);
            }
        }
    }

    /**
     * A cancelled task skips onPostExecute, so no listener is notified.
     */
    public void cancelDecoding() {
        cancel(true);
    }

    /**
     * Receives the decoded text on the main thread.
     */
    public interface DecodeSuccessListener {
        public void onDecodeSuccess(String result);
    }

    /**
     * Receives the path given to the constructor.
     */
    public interface DecodeFailureListener {
        public void onDecodeFailed(String filepath);
    }

}
