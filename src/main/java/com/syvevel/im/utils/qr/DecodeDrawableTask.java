/*
 * Decodes a QR code from a fixed bundled drawable on a background thread. It reports the text to a
 * success listener, or to a failure listener when nothing is decoded. doInBackground runs
 * decodeQRCode off the main thread, and onPostExecute passes the result to handleResult on the
 * main thread. Either listener may stay null, in which case that outcome is dropped.
 */
package com.syvevel.im.utils.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.log.Logger;
import com.syvevel.im.R;

public class DecodeDrawableTask extends AsyncTask<Void,Void,String> {

    private static final String TAG = "QRCodeDecoderAsynckTask4Drawable";
    private Context context;
    /**
     * Never read by decoding; it is only handed to the failure listener.
     */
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

    /**
     * Supplies the resources holding the drawable. filePath stays null here, so a failure reports
     * null.
     */
    public DecodeDrawableTask(Context context) {
        this.context = context;
    }

    public void setSuccessListener(DecodeSuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setFailureListener(DecodeFailureListener failureListener) {

        this.failureListener = failureListener;
    }




    /**
     * Logs and keeps the path that is later passed to the failure listener.
     */
    public DecodeDrawableTask(String filePath) {
        Logger.log(TAG, "***********PATH***********" + filePath);
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Any exception while loading or decoding is logged and leaves the result null. The bitmap is
     * recycled in finally because it is used only inside this method.
     */
    protected String decodeQRCode(Void... params) {
        String zResult = null;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.yjb_group);
            zResult = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(bitmap);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return zResult;
    }

    /**
     * Null and empty text both count as failure. For example, an image holding no QR code yields
     * null and goes to onDecodeFailed.
     */
    protected void handleResult(String s) {
        super.onPostExecute(s);
        Logger.log(TAG, "s====" + s);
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
     * cancel(true) may interrupt the background thread. A cancelled AsyncTask calls onCancelled
     * instead of onPostExecute, so neither listener fires.
     */
    public void cancelDecoding() {
        cancel(true);
    }



    /**
     * Called on the main thread with the non-empty decoded text.
     */
    public interface DecodeSuccessListener {
        public void onDecodeSuccess(String result);
    }

    /**
     * Receives the stored path, not the cause of the failure.
     */
    public interface DecodeFailureListener {
        public void onDecodeFailed(String filepath);
    }
}
