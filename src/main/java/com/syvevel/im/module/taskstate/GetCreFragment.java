/*
 * Fetches and shows one image for the task passed to the hosting activity. On view creation it
 * reads apkName from the activity's intent and runs a CreditPresenter request of type cre.
 * onSuccess takes a path from data.img_list, hides the placeholder layout and starts
 * CreditImageTask. That task downloads the image with HttpClient on a background thread and hands
 * the Bitmap to the PhotoView on the UI thread. The decoded Bitmap is also kept in a field so that
 * onDestroy can recycle it.
 */
package com.syvevel.im.module.taskstate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.Presenter.CreditPresenter;
import com.syvevel.im.Presenter.view.CreditCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCreFragment extends Fragment implements CreditCallback {
    private View rootView;
    private PhotoView photoView;
    private SharePreferenceUtil spUtil;
    private CreditPresenter presenter;
    private String TAG = "GetCreFragment";
    private String taskName, apkName;
    /**
     * Path taken from img_list; null until a response supplies one.
     */
    private String imagePath;
    /**
     * Written by the background download and recycled in onDestroy.
     */
    private Bitmap bitmap = null;
    private LinearLayout accountLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.get_signlist_credit, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.get_signlist_credit);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.get_signlist_credit_account);
        spUtil = YjbApplication.getInstance().getSpUtil();
        Intent intent = getActivity().getIntent();
        taskName = intent.getStringExtra("taskName");
        apkName = intent.getStringExtra("apkName");
        // The request is sent each time the view is created. It uses the stored pair name and user
        // ID together with the apk name from the intent.
        presenter = new CreditPresenter(this, spUtil.getPairName(), apkName, "cre", spUtil.getUserId(), "Android", "api/image.php");
        presenter.execute();
        return rootView;
    }

    @Override
    public void onSuccess(String message) {
        try {
            Logger.log(message, "showCreditSuccess message=" + JsonHelper.getString2(message, "message"));
            String data = JsonHelper.getString2(message, "data");
            String imgList = JsonHelper.getString2(data, "img_list");
            JSONArray signArray = new JSONArray(imgList);
            //获取图片地址
            for (int i = 0; i < signArray.length(); i++) {
                JSONObject mapObject = (JSONObject) signArray.get(i);
                imagePath = JsonHelper.getString2(mapObject.toString(), "path");
                Logger.log(TAG, "path=" + imagePath);
            }
            if(!TextUtils.isEmpty(imagePath)){
                accountLayout.setVisibility(View.GONE);
            }
            //开线程获取图片数据
            CreditImageTask task = new CreditImageTask();
            // The URL is the fixed host prefix followed directly by the path, with no separator
            // added between them.
            String url = "http://media.example" + imagePath;
            // With an empty or null path nothing is downloaded, and the placeholder layout keeps
            // its current visibility.
            if (!TextUtils.isEmpty(imagePath))
                task.execute(new String[]{url});
            if (presenter != null)
                presenter = null;
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (presenter != null)
                presenter = null;
        }
    }

    @Override
    public void onError(String message) {
        try {
            Logger.log(message, "showCreditError message=" + JsonHelper.getString2(message, "message"));
            String code = JsonHelper.getString2(message, "code");
            // Only error code 500 reveals the placeholder layout; any other code leaves the view
            // as it is.
            if ("500".equals(code)) {
                accountLayout.setVisibility(View.VISIBLE);
            }
            if (presenter != null)
                presenter = null;
        } catch (Exception e) {
            if (presenter != null)
                presenter = null;
        }
    }

    //异步加载图片
    class CreditImageTask extends AsyncTask {
        /**
         * execute received a String[] directly, so params is that array and the cast holds; the
         * URL is params[0].
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the UI thread. The result may be null after a failed download.
            showBitmap((Bitmap) o);
        }

        /**
         * Decodes the body only for status 200 and stores the result in the fragment's bitmap
         * field before returning it. A thrown exception returns null. The connection manager is
         * shut down in every case, so each download uses its own client.
         */
        protected Bitmap loadBitmap(String... params) {
            Bitmap b = null;
            // 根据图片地址构建http get请求
            HttpGet httpGet = new HttpGet(params[0]);
            // 获取一个HttpClient对象
            HttpClient httpClient = new DefaultHttpClient();
            try {
                // 发送请求，并得到response对象
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // 当相应状态码为200时，执行下列代码.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    byte[] data = EntityUtils.toByteArray(httpEntity);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                return bitmap;
            } catch (Exception e) {
                Logger.log(TAG, e.toString());
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
            return b;
        }

        protected void showBitmap(Bitmap bm) {
            super.onPostExecute(bm);
            photoView.setImageBitmap(bm);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (bitmap != null) {
                Logger.log(TAG, "清理位图");
                bitmap.recycle();
                bitmap = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }
}
