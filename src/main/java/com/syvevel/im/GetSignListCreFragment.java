/*
 * Displays one image fetched for a task. On creation it asks CreditPresenter about the app named
 * in the "apkName" extra, and the reply decides what is shown. A success reply with an image path
 * hides the account layout and downloads the image on a background AsyncTask. An error with code
 * "500" shows the account layout instead. The downloaded bitmap is kept in a field so onDestroy
 * can recycle it.
 */
package com.syvevel.im;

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

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.Presenter.CreditPresenter;
import com.syvevel.im.Presenter.view.CreditCallback;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSignListCreFragment extends Fragment implements CreditCallback{
    private String logTag = "GetSignListCreFragment";
    private SharePreferenceUtil spUtil;
    private View rootView;
    private String taskName,apkName,path;
    private CreditPresenter requester;
    private PhotoView photoView;
    /**
     * Holds the image currently shown so onDestroy can recycle it; it stays null until a download
     * succeeds.
     */
    private Bitmap bitmap=null;
    private LinearLayout accountLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.get_signlist_credit, container, false);
        spUtil = YjbApplication.getInstance().getSpUtil();
        photoView = (PhotoView)rootView.findViewById(R.id.get_signlist_credit);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.get_signlist_credit_account);
        Intent intent = getActivity().getIntent();
        taskName = intent.getStringExtra("taskName");
        apkName = intent.getStringExtra("apkName");
        Logger.log(logTag,"apkName==="+apkName);
        Logger.log(logTag,"taskName="+taskName);
        // Requests with type "cre"; the reply comes back to onSuccess or onError.
        requester = new CreditPresenter(this, spUtil.getPairName(),apkName,"cre",spUtil.getUserId(),"Android", "api/image.php");
        requester.execute();
        return rootView;
    }

    @Override
    public void onSuccess(String result) {
        try {
            Logger.log(result, "showCreditSuccess message=" + JsonHelper.getString2(result, "message"));
            String arr = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "img_list");
            JSONArray jsonArray = new JSONArray(arr);
            // Each entry overwrites path, so only the last entry's path is used: a list with paths
            // a then b loads b. An empty list leaves path unchanged.
            for (int i = 0; i < jsonArray.length(); i++) {
                path = JsonHelper.getString2(((JSONObject) jsonArray.get(i)).toString(), "path");
                Logger.log(logTag, "path=" + path);
            }
                // With no path there is no download, and the account layout keeps its current
                // visibility.
                if(!TextUtils.isEmpty(path)){
                    accountLayout.setVisibility(View.GONE);
                    // The download URL is the fixed host followed directly by path.
                    new BitmapLoadTask().execute(new String[]{"http://img.example" + path});
                }
                // requester is cleared on both the success path and the exception path, so this
                // fragment no longer refers to a finished request.
                if (requester != null)
                    requester = null;
            } catch(Exception e){
                if (requester != null)
                    requester = null;
            }
    }

    @Override
    public void onError(String result) {
        try{
            Logger.log(result,"showCreditError message="+JsonHelper.getString2(result,"message"));
            String code = JsonHelper.getString2(result,"code");
            // Only code "500" reveals the account layout; other errors are only logged.
            if(("500").equals(code)){
                accountLayout.setVisibility(View.VISIBLE);
            }
            if(requester!=null)
                requester = null;
        }catch (Exception e){
            if(requester!=null)
                requester = null;
        }
    }

    class BitmapLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a background thread; params carries the single URL.
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            Bitmap loaded = (Bitmap) o;
            // If the fragment is no longer attached, no view will show the bitmap, so it is freed
            // here instead of being stored.
            if (getActivity() == null) {
                if (loaded != null) {
                    loaded.recycle();
                }
                return;
            }
            GetSignListCreFragment.this.bitmap = loaded;
            showBitmap(loaded);
        }



        /**
         * An exception or any non-200 reply returns null. onPostExecute keeps a decoded image in
         * the bitmap field so onDestroy can recycle it.
         */
        protected Bitmap loadBitmap(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(params[0]);
            Bitmap bitmap = null;
            try{
                HttpResponse response = httpClient.execute(request);
                if (response.getStatusLine().getStatusCode() == 200) {
                    byte[] b = EntityUtils.toByteArray(response.getEntity());
                    bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                }
            }catch (Exception e){
                return bitmap;
            }finally {
                // Shutting down the connection manager in finally releases the client's
                // connections on every path, including the early return from the catch.
                httpClient.getConnectionManager().shutdown();
            }
            return bitmap;
        }

        protected void showBitmap(Bitmap result) {
            super.onPostExecute(result);

            // Runs on the main thread from onPostExecute, so setting the view is allowed here; a
            // null result clears the image.
            photoView.setImageBitmap(result);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // recycle frees the pixel memory, and the field is nulled so a later call does not
            // recycle the same bitmap twice.
            if(bitmap!=null){
                Logger.log(logTag,"清理位图");
                bitmap.recycle();
                bitmap = null;
            }
        }catch (Exception e){
            Logger.log(logTag,e.toString());

        }
    }


}
