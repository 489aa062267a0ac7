/*
 * Shows the user's referral code for one app task, lets the user add or delete it, and shows an
 * image fetched for it. On view creation it reads taskName and apkName from the host activity's
 * intent. It then starts a CreditPresenter for an image list and a RefCodePresenter for the
 * current code, passing itself as the callback target. An image path from the list feeds an
 * AsyncTask that downloads and decodes the picture into photoView, while code responses fill
 * codeEdit. Each code callback reports the edit text to the static RefCodeListener, and every
 * callback drops its presenter reference once it has handled the answer.
 */
package com.syvevel.im.module.taskstate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.Presenter.CreditPresenter;
import com.syvevel.im.Presenter.DelRefCodePresenter;
import com.syvevel.im.Presenter.Im.AddRefCodePresenter;
import com.syvevel.im.Presenter.Im.RefCodePresenter;
import com.syvevel.im.Presenter.Im.view.CreditResultListener;
import com.syvevel.im.Presenter.Im.view.AddRefCodeView;
import com.syvevel.im.Presenter.view.CreditCallback;
import com.syvevel.im.Presenter.view.DelRefCodeCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import com.json.JsonHelper;
import com.log.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the callback interfaces for every presenter it creates. The callbacks can be grouped
 * by the field they clear: onSuccess and onError clear picPresenter, showGetRefCode* clear
 * refPresenter, onRefCodeAdded and onFailure clear codePresenter, and onRefCodeDeleted and
 * onDelRefCodeFailed clear deletePresenter.
 */
public class GetRefFragment extends Fragment implements CreditResultListener, AddRefCodeView, DelRefCodeCallback,CreditCallback {

    private String TAG = "GetRefFragment";

    private View rootView;
    private Button editButton;
    private Button delButton;
    private PhotoView photoView;
    private LinearLayout accountLayout;
    private ImageView picView;
    private TextView tipView;
    private EditText codeEdit;
    private Dialog dialog;

    private SharePreferenceUtil spUtil;

    private String taskName;
    private String apkName;
    private String imagePath;

    private CreditPresenter picPresenter;
    private RefCodePresenter refPresenter;
    private AddRefCodePresenter codePresenter;
    private DelRefCodePresenter deletePresenter;

    /**
     * Holds a bitmap so it can be recycled. The download task's onPostExecute and onRefCodeDeleted
     * write it, and onRefCodeDeleted and onDestroy recycle it. It is set back to null after each
     * recycle, so the next check skips it.
     */
    private Bitmap bitmap = null;

    //回调接口
    public interface RefCodeListener {
        void onRefCodeChanged(String refCode);
    }

    /**
     * Static, so one listener is shared by every instance of this fragment. The last one passed to
     * setListener receives codes from all instances, and it stays set after a fragment is
     * destroyed.
     */
    private static RefCodeListener listener;

    public static void setListener(RefCodeListener listener) {
        GetRefFragment.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls below must stay in this order. initPresenters uses spUtil and apkName, which
        // initViews assigns, and setListeners uses the buttons and EditText that initViews looks
        // up.
        rootView = inflater.inflate(R.layout.get_signlist_reffer, container, false);
        //初始化控件
        initViews();
        //初始化控制器
        initPresenters();
        //设置事件监听
        setListeners();

        return rootView;
    }

    private void initViews() {
        photoView = (PhotoView) rootView.findViewById(R.id.get_signlist_reffer);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.get_signlist_reffer_acco);
        picView = (ImageView) rootView.findViewById(R.id.get_signlist_reffer_acpic);
        tipView = (TextView) rootView.findViewById(R.id.get_signlist_reffer_tip);
        codeEdit = (EditText) rootView.findViewById(R.id.tv_get_signlist_ref);
        editButton = (Button) rootView.findViewById(R.id.get_signlist_reffer_editbtn);
        delButton = (Button) rootView.findViewById(R.id.get_signlist_del_ref);
        // The pair name and user id from this shared-preference helper go into every request this
        // fragment makes.
        spUtil = YjbApplication.getInstance().getSpUtil();

        // The values come from the host activity's intent, not from fragment arguments. If the
        // activity was started without an "apkName" extra, a null apkName is passed to every
        // presenter.
        Intent intent = getActivity().getIntent();
        taskName = intent.getStringExtra("taskName");
        apkName = intent.getStringExtra("apkName");

    }

    private void initPresenters() {
        //提交的任务图片初始化
        picPresenter = new CreditPresenter(this, spUtil.getPairName(), apkName,
                "ref", spUtil.getUserId(), "Android", "api/image.php");
        // The image-list answer is handled by onSuccess or onError, which both clear picPresenter
        // afterwards.
        picPresenter.execute();

        //推广码初始化
        refPresenter = new RefCodePresenter(this, spUtil.getPairName(), apkName,
                spUtil.getUserId(), "Android", "api/ref_code.php");
        // The code lookup is answered through showGetRefCodeSuccess or showGetRefCodeError, which
        // fill or keep codeEdit and forward its text to the listener.
        refPresenter.loadRefCode();
    }

    private void setListeners() {
        //添加或者修改推广码
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty checks only for zero length, so text of a single space is sent
                // as a code. Each non-empty submit builds a new AddRefCodePresenter, replacing any
                // earlier reference held in codePresenter.
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.enter_extension), Toast.LENGTH_SHORT).show();

                } else {
                    codePresenter = new AddRefCodePresenter(GetRefFragment.this,spUtil.getPairName(), apkName,
                            codeEdit.getText().toString(), spUtil.getUserId(), "Android", "api/ref_code.php");
                    codePresenter.addRefCode();

                }
            }
        });

        //删除推广码
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and stored in the dialog field. The delete
                // callbacks dismiss whichever dialog was created last.
                View view = getActivity().getLayoutInflater().inflate(R.layout.del_ref_code_dialog, null);
                Button subBtn = (Button) view.findViewById(R.id.del_ref_code_sub);
                Button cancleBtn = (Button) view.findViewById(R.id.del_ref_code_cancle);
                dialog = new Dialog(getActivity());
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                // A ColorDrawable of 0 makes the window background fully transparent, so only the
                // inflated layout's own background is drawn.
                window.setBackgroundDrawable(new ColorDrawable(0));
                //设置显示位置
                window.setGravity(Gravity.CENTER);
                window.setAttributes(wl);
                dialog.setContentView(view);

                //取消删除
                cancleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //确认去哪后删除
                subBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is not dismissed here. It stays open until onRefCodeDeleted
                        // or onDelRefCodeFailed calls dismiss.
                        deletePresenter = new DelRefCodePresenter(GetRefFragment.this, spUtil.getPairName(), apkName,
                                spUtil.getUserId(), "Android", "api/ref_code.php");
                        deletePresenter.execute();
                    }
                });

            }
        });

    }

    //隐藏键盘事件
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the window's soft input mode is not already STATE_HIDDEN
        // and some view holds focus. The focused view's window token is needed to address the
        // input method.
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recycle is wrapped in try so that a failure is only logged and does not interrupt
        // the fragment's teardown.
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

    @Override
    public void onSuccess(String result) {
        try {
            Logger.log(result, "showCreditSuccess message=" + JsonHelper.getString2(result, "message"));
            String dataStr = JsonHelper.getString2(result, "data");
            // Reads data.img_list, which JSONArray must be able to parse as an array; anything
            // else throws into the catch block below.
            String imgList = JsonHelper.getString2(dataStr, "img_list");
            JSONArray jsonArray = new JSONArray(imgList);
            // Only the last path survives the loop, because each entry overwrites imagePath. For
            // example, entries with paths /a.png and /b.png leave /b.png. A non-empty path is
            // appended to a fixed base address and handed to ImageDownloadTask.
            for (int i = 0; i < jsonArray.length(); i++) {
                String picStr = ((JSONObject) jsonArray.get(i)).toString();
                imagePath = JsonHelper.getString2(picStr, "path");
                Logger.log(TAG, "path=" + imagePath);
            }
            // 加载图片
            if (!TextUtils.isEmpty(imagePath))
                new ImageDownloadTask().execute("http://image-server.example" + imagePath);

            // An empty list or an empty path leaves imagePath empty, so no download starts and the
            // account block is hidden.
            if (TextUtils.isEmpty(imagePath)) {
                accountLayout.setVisibility(View.GONE);
            }
            if (picPresenter != null) {
                picPresenter = null;
            }
        } catch (Exception e) {
            // A parse failure shows the account block with the placeholder picture instead of
            // hiding it.
            Logger.log(TAG, e.toString());
            accountLayout.setVisibility(View.VISIBLE);
            picView.setImageResource(R.drawable.get_signlist_pic_placeholder);
            if (picPresenter != null) {
                picPresenter = null;
            }
        }
    }

    @Override
    public void onError(String result) {
        try {
            Logger.log(result, "showCreditError message=" + JsonHelper.getString2(result, "message"));
            // Only code values "302" and "500" change the view, each with its own picture and tip.
            // Any other code leaves the layout as it was, but the presenter is still cleared.
            if ("302".equals(JsonHelper.getString2(result, "code"))) {

                accountLayout.setVisibility(View.VISIBLE);
                picView.setImageResource(R.drawable.get_signlist_pic_no);
                tipView.setText(getResources().getString(R.string.not_code_pic));
            }

            if ("500".equals(JsonHelper.getString2(result, "code"))) {

                accountLayout.setVisibility(View.VISIBLE);
                picView.setImageResource(R.drawable.get_signlist_pic_placeholder);
                tipView.setText(getResources().getString(R.string.no_related));

            }

            if (picPresenter != null) {
                picPresenter = null;
            }
        } catch (Exception e) {
            // An exception here skips any remaining view updates and only clears the presenter.
            if (picPresenter != null) {
                picPresenter = null;
            }
        }
    }

    @Override
    public void showGetRefCodeSuccess(String result) {
        try {
            Logger.log(TAG, "showGetRefCodeSuccess message=" + JsonHelper.getString2(result, "message"));
            String dataStr = JsonHelper.getString2(result, "data");
            // The code is read from data.ref_code and shown in the editable field, so the user
            // edits the same value the server returned.
            String refCode = JsonHelper.getString2(dataStr, "ref_code");
            codeEdit.setText(refCode);

            //回调方法，将获取到的推广码传回Activity
            if (listener != null) {
                // The listener receives the field's text rather than refCode directly, so the
                // activity always holds what the field shows.
                listener.onRefCodeChanged(codeEdit.getText().toString());
            }

            if (refPresenter != null) {
                refPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (refPresenter != null) {
                refPresenter = null;
            }
        }
    }

    @Override
    public void showGetRefCodeError(String result) {
        try {
            Logger.log(TAG, "showGetRefCodeSuccess message=" + JsonHelper.getString2(result, "message"));

            //回调方法，将获取到的推广码传回Activity
            if (listener != null) {
                // Even on error the activity is told the current field text, which may be an empty
                // string, so its stored code stays in step with the field.
                listener.onRefCodeChanged(codeEdit.getText().toString());
            }
            if (refPresenter != null) {
                refPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (refPresenter != null) {
                refPresenter = null;
            }
        }
    }

    @Override
    public void onRefCodeAdded(String result) {
        try {
            Toast.makeText(getActivity(),JsonHelper.getString2(result,"message"),Toast.LENGTH_LONG).show();
            // The keyboard is hidden only after a successful add; onFailure leaves it open for
            // another attempt.
            hideKeyboard();
            codeEdit.setText(codeEdit.getText().toString());

            //回调方法，将获取到的推广码传回Activity
            if (listener != null) {
                // Forwards the code just submitted, which is still in the field, so the activity
                // can use it for marking.
                listener.onRefCodeChanged(codeEdit.getText().toString());
            }

            if (codePresenter != null){
                codePresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (codePresenter != null){
                codePresenter = null;
            }

        }
    }

    @Override
    public void onFailure(String result) {
        try {
            Toast.makeText(getActivity(),JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();

            //回调方法，将获取到的推广码传回Activity
            if (listener != null) {
                // The rejected text is still in the field, so this forwards the code the server
                // refused.
                listener.onRefCodeChanged(codeEdit.getText().toString());
            }

            if (codePresenter != null){
                codePresenter = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (codePresenter != null){
                codePresenter = null;
            }
        }

    }

    @Override
    public void onRefCodeDeleted(String result) {
        try {
            Toast.makeText(getActivity(),JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            // Clearing the field before notifying means the listener receives an empty string,
            // which GetTaskPicFac treats as having no code.
            codeEdit.setText("");
            // The bitmap is taken before the view is cleared. A missing or non-bitmap drawable
            // leaves nothing to recycle.
            bitmap = photoView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)photoView.getDrawable()).getBitmap() : null;
            photoView.setImageDrawable(null);
            photoView.setVisibility(View.GONE);
            // The picture area is hidden and the account block shown in its place.
            accountLayout.setVisibility(View.VISIBLE);

            //回调方法，将获取到的推广码传回Activity
            if (listener != null) {
                listener.onRefCodeChanged(codeEdit.getText().toString());
            }

            // The isRecycled check keeps a bitmap from being recycled twice. Nulling the field
            // afterwards makes onDestroy skip it.
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
                bitmap = null;
            }
            if (deletePresenter != null){
                deletePresenter = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (deletePresenter != null){
                deletePresenter = null;
            }
        }

    }

    @Override
    public void onDelRefCodeFailed(String result) {
        try {
            Toast.makeText(getActivity(),JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();
            // On failure the dialog closes but the code and picture stay as they were.
            dialog.dismiss();
            //回调方法，将获取到的推广码传回Activity
            if (listener != null) {
                listener.onRefCodeChanged(codeEdit.getText().toString());
            }
            if (deletePresenter != null){
                deletePresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (deletePresenter != null){
                deletePresenter = null;
            }
        }
    }

    // 下载推广码图片并显示
    class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread. Only params[0], the full image address, is used.
            return downloadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread after the download. It stores the result even when it is
            // null, and setting a null bitmap leaves photoView empty.
            bitmap = result;
            setBitmap(result);
        }

        /**
         * Any exception returns null. A non-200 status returns null. decodeByteArray yields null
         * for bytes that are not an image. onPostExecute stores the result in the bitmap field.
         */
        protected Bitmap downloadBitmap(String... params) {

            // initilize the default HTTP client object
            final HttpClient client = new DefaultHttpClient();

            // form the http request
            final HttpGet getRequest = new HttpGet(params[0]);

            // Stays null unless the status is 200, so any other status falls through to the final
            // return with null.
            Bitmap decoded = null;

            try {

                // get the response from the server
                HttpResponse response = client.execute(getRequest);

                // get the status code from the response
                int statusCode = response.getStatusLine().getStatusCode();

                // check for response status
                if (statusCode == HttpStatus.SC_OK) {
                    // get the content of the request
                    byte[] imgBytes = EntityUtils.toByteArray(response.getEntity());

                    // decode the content bytes to bitmap
                    decoded = BitmapFactory.decodeByteArray(imgBytes, 0,
                            imgBytes.length);
                }

            } catch (Exception e) {
                Logger.log(TAG, e.toString());
                return null;
            } finally {
                // Runs on success, on a non-200 status and on an exception, so the client created
                // for this one call always releases its connections.
                client.getConnectionManager().shutdown();
            }

            return decoded;

        }

        /**
         * Calls the base onPostExecute and then shows the bitmap; it is reached only from
         * onPostExecute above.
         */
        protected void setBitmap(Bitmap b) {
            super.onPostExecute(b);
            photoView.setImageBitmap(b);
        }
    }
}
