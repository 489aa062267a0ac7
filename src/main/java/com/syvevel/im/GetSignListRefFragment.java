/*
 * Shows an image and an editable code for one task, keyed by the apkName extra of the host
 * activity's intent, and lets the user save or delete that code. onCreateView starts two presenter
 * requests, one for the image list and one for the stored code, and the save and delete buttons
 * start their own requests against the same endpoint path. Results come back through the four
 * listener interfaces. Each callback updates the views, passes the edit field's text to the
 * SignStateListener when one is set, and drops its presenter reference. The downloaded image's
 * bitmap is kept in a field so that a delete or onDestroy can recycle it.
 */
package com.syvevel.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.json.JsonHelper;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.Presenter.CreditPresenter;
import com.syvevel.im.Presenter.DelRefCodePresenter;
import com.syvevel.im.Presenter.Im.AddRefCodePresenter;
import com.syvevel.im.Presenter.Im.RefCodePresenter;
import com.syvevel.im.Presenter.Im.view.CreditResultListener;
import com.syvevel.im.Presenter.Im.view.AddRefCodeView;
import com.syvevel.im.Presenter.view.CreditCallback;
import com.syvevel.im.Presenter.view.DelRefCodeCallback;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSignListRefFragment extends Fragment implements CreditResultListener, AddRefCodeView, DelRefCodeCallback,CreditCallback{
    private String logTag = "GetSignListRefFragment";
    private View rootView;//缓存Fragment view
    private PhotoView photoView;//展示图片
    private String taskName;//任务名称
    private String apkName;
    private LinearLayout tipLayout;//刷新布局
    private Button editButton,delButton,dialogSubmitButton,dialogCancelButton;//确定按钮,删除按钮
    private EditText refCodeEdit;//狄拍代码
    private AddRefCodePresenter addRefPresenter;//添加狄拍代码业务
    private DelRefCodePresenter delRefPresenter;//删除狄拍代码业务
    private SharePreferenceUtil spUtil;
    private CreditPresenter imagePresenter;//获取图片
    private RefCodePresenter refCodePresenter;
    private String imagePath,refCode;
    private TextView tipText;//刷新布局提示语
    private ImageView picView;//刷新布局图标
    private Dialog dialog = null;
    /**
     * Must be set before the presenter callbacks arrive to receive their updates; every callback
     * checks it for null and skips the notification otherwise.
     */
    public SignStateListener signStateListener;
    /**
     * Written by ImageDownloadTask on the main thread and recycled in onSuccess5 and onDestroy.
     */
    private Bitmap bitmap = null;//定义一个位图，用于图片的管理

    public void setSignStateListener(SignStateListener listener) {
        this.signStateListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookups below depend on the ids in this layout, and the inflated tree is kept in
        // rootView and returned at the end.
        rootView = inflater.inflate(R.layout.get_signlist_reffer, container, false);
        spUtil = YjbApplication.getInstance().getSpUtil();
        photoView = (PhotoView) rootView.findViewById(R.id.get_signlist_reffer);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.get_signlist_reffer_acco);
        picView = (ImageView) rootView.findViewById(R.id.get_signlist_reffer_acpic);
        tipText = (TextView) rootView.findViewById(R.id.get_signlist_reffer_tip);
        refCodeEdit = (EditText) rootView.findViewById(R.id.tv_get_signlist_ref);
        editButton = (Button) rootView.findViewById(R.id.get_signlist_reffer_editbtn);
        delButton = (Button) rootView.findViewById(R.id.get_signlist_del_ref);



        // Both values come from the hosting activity's intent, so they are null when it was
        // started without these extras; apkName is passed to every presenter below.
        Intent taskIntent = getActivity().getIntent();
        taskName = taskIntent.getStringExtra("taskName");
        apkName = taskIntent.getStringExtra("apkName");
        Logger.log(logTag,"apkName===" + apkName);
        Logger.log(logTag,"taskName=" + taskName);

        // The image request and the code request start together and can finish in either order:
        // the image result arrives in onSuccess or onError, the code result in
        // showGetRefCodeSuccess or showGetRefCodeError.
        imagePresenter = new CreditPresenter(this,spUtil.getPairName(),apkName,"ref",spUtil.getUserId(),"Android","api/image.php");
        imagePresenter.execute();

        refCodePresenter = new RefCodePresenter(this,spUtil.getPairName(),apkName,spUtil.getUserId(),"Android","api/ref_code.php");
        refCodePresenter.loadRefCode();

        editButton.setOnClickListener(new View.OnClickListener() {  //提交编辑框中的狄拍代码
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast; otherwise each click builds a new presenter,
                // replacing any earlier reference, and the result comes back in onRefCodeAdded or
                // onFailure.
                if(TextUtils.isEmpty(refCodeEdit.getText().toString())){
                    Toast.makeText(getActivity(), getResources().getString(R.string.input_reffer_code), Toast.LENGTH_SHORT).show();
                }else{

                    addRefPresenter = new AddRefCodePresenter(GetSignListRefFragment.this,spUtil.getPairName(),apkName,refCodeEdit.getText().toString(),spUtil.getUserId(),"Android","api/ref_code.php");
                    addRefPresenter.addRefCode();
                }
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() {  //删除狄拍代码
            @Override
            public void onClick(View v) {
                // Each click inflates a fresh layout and creates a new Dialog stored in the dialog
                // field, so the delete callbacks dismiss the most recently opened one.
                View outerView = getActivity().getLayoutInflater().inflate(R.layout.del_ref_code_dialog, null);
                dialogSubmitButton = (Button)outerView.findViewById(R.id.del_ref_code_sub);
                dialogCancelButton = (Button)outerView.findViewById(R.id.del_ref_code_cancle);
                dialog = new Dialog(getActivity());
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams params = dialogWindow.getAttributes();
                Drawable d = new ColorDrawable(0);//设置背景透明
                dialogWindow.setBackgroundDrawable(d);
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(params);
                dialog.setContentView(outerView); //指定dialog的关联视图

                dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming starts the delete request; the dialog stays open until
                        // onRefCodeDeleted or onDelRefCodeFailed dismisses it.
                        delRefPresenter = new DelRefCodePresenter(GetSignListRefFragment.this,spUtil.getPairName(),apkName,spUtil.getUserId(),"Android","api/ref_code.php");
                        delRefPresenter.execute();
                    }
                });
            }
        });
        return rootView;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when softInputMode is not 2 and some view has focus; the
        // focus check keeps getWindowToken from being called on null.
        if (getActivity().getWindow().getAttributes().softInputMode != 2 &&
                getActivity().getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus()
                    .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Recycling releases the pixel memory of the last stored bitmap, and nulling the field
            // stops a later check from reaching it again; any exception is only logged.
            if (bitmap != null) {
                Logger.log(logTag, "清理位图");
                bitmap.recycle();//回收图片所占的内存
                bitmap = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        }
    }

    @Override
    public void onSuccess(String message) {
        try{
            Logger.log(message,"showCreditSuccess message=" + JsonHelper.getString2(message,"message"));
            // Reads data, then its img_list value, as a JSON array of objects with a path field; a
            // value new JSONArray cannot parse throws into the catch, which only logs.
            String data = JsonHelper.getString2(message,"data");
            String images = JsonHelper.getString2(data,"img_list");
            JSONArray jsonArray = new JSONArray(images);
            // Each pass overwrites imagePath, so only the last entry counts: [{path "/a"}, {path
            // "/b"}] leaves "/b". With an empty array imagePath keeps its earlier value, null on
            // first load.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                imagePath = JsonHelper.getString2(jsonObject.toString(),"path");
                Logger.log(logTag,"path=" + imagePath);
            }

            // The tip layout is hidden only when a path was found; otherwise its visibility is
            // left unchanged.
            if(!TextUtils.isEmpty(imagePath)){
                tipLayout.setVisibility(View.GONE);
                //加载接口返回的图片
                new ImageDownloadTask().execute(new String[]{"http://img.example"+imagePath});
            }

            // The reference is dropped on both the normal and the exception path, so no image
            // presenter is kept once its result arrives.
            if(null != imagePresenter){
                imagePresenter = null;
            }
        }catch (Exception e){
            Logger.log(logTag, "onSuccess Exception=" + e.toString());
            if(null != imagePresenter){
                imagePresenter = null;
            }

        }
    }

    @Override
    public void onError(String message) {
        try{
            // Only code values "302" and "500" change the tip layout, each with its own icon and
            // text; any other code or a parse failure leaves the views unchanged.
            Logger.log(message,"showCreditError message=" + JsonHelper.getString2(message,"message"));

            if("302".equals(JsonHelper.getString2(message,"code"))){
                tipLayout.setVisibility(View.VISIBLE);
                picView.setImageResource(R.drawable.get_signlist_pic_no);
                tipText.setText(getResources().getString(R.string.not_code_pic));
            }
            if("500".equals(JsonHelper.getString2(message,"code"))){
                tipLayout.setVisibility(View.VISIBLE);
                picView.setImageResource(R.drawable.get_signlist_pic_placeholder);
                tipText.setText(getResources().getString(R.string.no_related));
            }


            if(null != imagePresenter){
                imagePresenter = null;
            }
        }catch (Exception e){
            if(null != imagePresenter){
                imagePresenter = null;
            }

        }
    }




    @Override
    public void onRefCodeAdded(String message) {
        try {
            // An exception at any step here skips the listener notification; the catch still drops
            // the presenter reference.
            Toast.makeText(getActivity(),JsonHelper.getString2(message,"message"),Toast.LENGTH_LONG).show();
            hideKeyboard();
            refCodeEdit.setText(refCodeEdit.getText().toString());
            if (signStateListener != null) {
                signStateListener.onRefCodeChanged(refCodeEdit.getText().toString());
            }
            Logger.log(logTag,"edit_ref.getText().toString()=" + refCodeEdit.getText().toString());
            if(null != addRefPresenter){
                addRefPresenter = null;
            }
        }catch (Exception e){
            Logger.log(logTag,"showAddRefCodeSuccess Exception=" + e.toString());
            if(null != addRefPresenter){
                addRefPresenter = null;
            }

        }
    }

    @Override
    public void onFailure(String message) {
        try {
            // A failed save leaves the field as typed, so the listener receives the text the user
            // entered.
            Toast.makeText(getActivity(),JsonHelper.getString2(message,"message"),Toast.LENGTH_SHORT).show();

            if (signStateListener != null) {
                signStateListener.onRefCodeChanged(refCodeEdit.getText().toString());
            }
            if(null != addRefPresenter){
                addRefPresenter = null;
            }
        }catch (Exception e){
            Logger.log(logTag,"showAddRefCodeError Exception1=" + e.toString());
            if(null != addRefPresenter){
                addRefPresenter = null;
            }

        }
    }

    @Override
    public void onRefCodeDeleted(String message) {
        try {
            Toast.makeText(getActivity(),JsonHelper.getString2(message,"message"),Toast.LENGTH_SHORT).show();
            // dialog is non-null here because the delete presenter is only created from a dialog
            // button, after the dialog field is set.
            dialog.dismiss();
            // Clearing the field first makes the listener below receive an empty string.
            refCodeEdit.setText("");

            // A missing or non-bitmap drawable leaves nothing to recycle.
            Drawable shown = photoView.getDrawable();
            // Taking the bitmap from the view rather than from the field means whatever is
            // currently displayed is the one recycled below.
            bitmap = shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap() : null;
            // The view drops the drawable before the recycle below, so it never draws a bitmap
            // whose memory has been released.
            photoView.setImageDrawable(null);
            photoView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            if (signStateListener != null) {
                signStateListener.onRefCodeChanged(refCodeEdit.getText().toString());
            }


            // The isRecycled check avoids a second recycle, and the null field leaves onDestroy
            // nothing more to do for this image.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();//回收图片所占的内存
                bitmap = null;
            }


            if(null != delRefPresenter){
                delRefPresenter = null;
            }

        }catch (Exception e){
            if(null != delRefPresenter){
                delRefPresenter = null;
            }

        }
    }

    @Override
    public void onDelRefCodeFailed(String message) {
        try {
            Toast.makeText(getActivity(),JsonHelper.getString2(message, "message"),Toast.LENGTH_SHORT).show();
            // The edit text is kept, so the listener is told the code that is still shown.
            dialog.dismiss();
            if (signStateListener != null) {
                signStateListener.onRefCodeChanged(refCodeEdit.getText().toString());
            }

            if(null != delRefPresenter){
                delRefPresenter = null;
            }

        }catch (Exception e){
            if(null != delRefPresenter){
                delRefPresenter = null;
            }

        }
    }

    @Override
    public void showGetRefCodeSuccess(String msg) {
        try{
            String data = JsonHelper.getString2(msg,"data");
            // The loaded code replaces whatever is in the field, and the listener is given that
            // new text.
            refCode = JsonHelper.getString2(data,"ref_code");
            refCodeEdit.setText(refCode);
            if (signStateListener != null) {
                signStateListener.onRefCodeChanged(refCodeEdit.getText().toString());
            }
            if(null != refCodePresenter){
                refCodePresenter  = null;
            }

        }catch (Exception e){
            Logger.log(logTag, "showGetRefCodeSuccess Exception=" + e.toString());
            if(null != refCodePresenter){
                refCodePresenter  = null;
            }

        }
    }

    @Override
    public void showGetRefCodeError(String msg) {
        try{
            Logger.log(logTag, "showGetRefCodeError message=" + JsonHelper.getString2(msg, "message"));
            Logger.log(logTag, "----------WWWWWWWWWWW--------null != mSignStateListener"+(null != signStateListener));
            // A load failure leaves the field unchanged and still reports its current text to the
            // listener.
            if (signStateListener != null) {
                signStateListener.onRefCodeChanged(refCodeEdit.getText().toString());
            }

            if(null != refCodePresenter){
                refCodePresenter  = null;
            }

        }catch (Exception e){
            Logger.log(logTag, "showGetRefCodeError Exception=" + e.toString());
            if(null != refCodePresenter){
                refCodePresenter  = null;
            }

        }
    }

    /**
     * Receives the edit field's text after each load, save or delete result, on success and on
     * failure alike.
     */
    public interface SignStateListener {
        void onRefCodeChanged(String refCode);
    }

    /**
     * Raw AsyncTask: execute is given a String[], which as the Object varargs array arrives
     * unchanged as params, so the cast in doInBackground holds.
     */
    class ImageDownloadTask extends AsyncTask {

        @Override
        protected Bitmap doInBackground(Object[] params) {
            return downloadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            Bitmap downloaded = (Bitmap) o;
            // If the fragment was detached during the download, the new bitmap is recycled at once
            // instead of being stored or shown.
            if (getActivity() == null) {
                if (downloaded != null) {
                    downloaded.recycle();
                }
                return;
            }
            // Stored before display so that a later delete or onDestroy can recycle it.
            GetSignListRefFragment.this.bitmap = downloaded;
            showBitmap(downloaded);
        }
          protected void showBitmap(Bitmap bitmap){
              // The base AsyncTask onPostExecute has an empty body, so only the next line changes
              // the view.
              super.onPostExecute(bitmap);
              photoView.setImageBitmap(bitmap);
      }
        /**
         * 加载图片，结果由onPostExecute保存在外部的位图字段中
         */
        protected Bitmap downloadBitmap(String... params) {
            String picUrl = params[0];
            // A new client is made per download, and the finally block shuts its connection
            // manager down on every path, including the early return from the catch.
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(picUrl);
            Bitmap result = null;
            HttpResponse response;

            try {
                response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int data = statusLine.getStatusCode();
                // For any status other than 200 the method returns null.
                if (data == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    byte[] bytes = EntityUtils.toByteArray(entity);

                    //调用函数将字节数组转化为bitmap类型
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (Exception e) {
                // Network or read errors end here with null, after the finally block runs.
                return result;
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Returns the local value; onPostExecute stores it in the shared field.
            return result;
        }
    }

}
