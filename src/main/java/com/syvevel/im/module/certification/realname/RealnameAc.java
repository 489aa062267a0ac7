/*
 * Collects a real name and ID number for real-name verification and submits them with three ID
 * photos as a three-step chain. Entry state comes from intent extras: the typed values, a statue
 * flag and the photo paths; the upload row hands the current text on to RealnameIDCardAc. Submit
 * uploads the photos through UploadFilesPresenter, whose reply reaches uploadView; upload success
 * starts SetAuthTask, whose success in onSuccess starts GetAuthInfoPresenter, and onAuthInfoLoaded
 * routes to a result screen by status. Each step dismisses the loading dialog and clears its own
 * task field, and a failure ends the chain with a toast or a log line.
 */
package com.syvevel.im.module.certification.realname;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.SetAuthTask;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.view.SetAuthCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * Serves as click listener for its four views and as the callback target for both SetAuthTask and
 * GetAuthInfoPresenter, which are each given this.
 */
public class RealnameAc extends Activity implements View.OnClickListener, SetAuthCallback, GetAuthInfoCallback {
    /** Upload replies go to the upload handlers, apart from the auth replies that share onError. */
    private final UploadView uploadView = new UploadView() {
        @Override
        public void onSuccess(ArrayList<String> imgPath_r) {
            showUploadVideoFileSuccess(imgPath_r);
        }

        @Override
        public void onError(String error) {
            showUploadVideoFileError(error);
        }
    };

    private ImageView backButton;
    private EditText nameInput;
    private EditText idNumberInput;
    private RelativeLayout uploadLayout;
    private TextView uploadLabel;
    private Button submitButton;
    /**
     * Read from the statue extra; only the value "1" marks the upload label as done and lets
     * submit proceed.
     */
    private String statue;
    private String imageFacePath;
    private String imageBackPath;
    /**
     * Local paths of the three photos, from intent extras; all three must be non-empty to submit,
     * and they are uploaded in the order imageTakePath, imageFacePath, imageBackPath.
     */
    private String imageTakePath;
    private SharePreferenceUtil spUtil;
    private UploadFilesPresenter uploadTask;
    private SetAuthTask setAuthTask;
    private GetAuthInfoPresenter getAuthTask;
    private LinearLayout addLayout;
    private LoadingDialog2 loadingDialog;
    private String logTag = RealnameAc.class.getSimpleName();
    private String intentRealName;
    private String intentIdNo;
    private String authStatus;
    private String authMsg;
    /**
     * Values from the status reply, forwarded to the result screens.
     */
    private String fetchedRealName;
    private String fetchedIdNo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(RealnameAc.this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            RealnameAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_realname_ac);

        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.realname_idcard_return);
        nameInput = (EditText) findViewById(R.id.realname_idcard_name);
        idNumberInput = (EditText) findViewById(R.id.realname_idcard_number);
        uploadLayout = (RelativeLayout) findViewById(R.id.rl_realname_idcard_upload);
        uploadLabel = (TextView) findViewById(R.id.realname_idcard_upload);
        submitButton = (Button) findViewById(R.id.realname_idcard_sub);
        addLayout = (LinearLayout) findViewById(R.id.realname_idcard_add);

        spUtil = YjbApplication.getInstance().getSpUtil();

        loadingDialog = new LoadingDialog2(this);



        // Every extra may be absent, giving null; setText(null) on the inputs leaves them empty.
        Intent intent = getIntent();
        statue = intent.getStringExtra("statue");
        imageTakePath = intent.getStringExtra("imageTake");
        imageFacePath = intent.getStringExtra("imageFacePath");
        imageBackPath = intent.getStringExtra("imageBackPath");
        intentRealName = intent.getStringExtra("real_name");
        intentIdNo = intent.getStringExtra("id_no");
        // Any statue other than "1", including none, clears the label.
        if (!TextUtils.isEmpty(statue) && "1".equals(statue)) {
            uploadLabel.setText(getResources().getString(R.string.uploaded));
        } else {
            uploadLabel.setText("");
        }
        nameInput.setText(intentRealName);
        idNumberInput.setText(intentIdNo);

        backButton.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_idcard_return:
                finish();
                break;
            case R.id.rl_realname_idcard_upload:
                // Sets the application-wide flag, then passes the name and number as currently
                // typed, which may differ from the ones this screen was started with.
                YjbApplication.isFromRealNameEditInfo = true;
                Intent in0 = new Intent(RealnameAc.this,RealnameIDCardAc.class);
                in0.putExtra("real_name",nameInput.getText().toString());
                in0.putExtra("id_no",idNumberInput.getText().toString());
                startActivity(in0);
                break;
            case R.id.realname_idcard_sub:
                //提交认证，先上传图片
                if (!TextUtils.isEmpty(nameInput.getText().toString())
                        && !TextUtils.isEmpty(idNumberInput.getText().toString())
                        && "1".equals(statue)
                        && !TextUtils.isEmpty(imageTakePath)
                        && !TextUtils.isEmpty(imageFacePath)
                        && !TextUtils.isEmpty(imageBackPath)
                        ){
                    //上传图片文件
                    submitButton.setBackgroundResource(R.drawable.realname_orange_onclick);
                    // The order matters: showUploadVideoFileSuccess maps the results by index, 0
                    // for imageTakePath, 1 for imageFacePath and 2 for imageBackPath.
                    ArrayList<String> imageFilePath = new ArrayList<>();
                    imageFilePath.add(imageTakePath);
                    imageFilePath.add(imageFacePath);
                    imageFilePath.add(imageBackPath);
                    loadingDialog.setMessage(getResources().getString(R.string.data_sub));
                    // Not cancelable, so the user cannot dismiss it mid-request; each reply
                    // handler dismisses it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // Replies go to uploadView rather than to this activity's own onError.
                    uploadTask = new UploadFilesPresenter(uploadView,null,imageFilePath,
                            YjbApplication.getInstance().getSpUtil().getUserId(),"Android", "https://files.example/api/file.php");
                    uploadTask.uploadFiles();
                }
                // When any check above fails, the click ends here with no message to the user.
                break;
            case R.id.realname_idcard_add:
                //导航到港澳台认证页面
                Intent in0foreign = new Intent(RealnameAc.this,RealnameForeignAcFAc.class);
                startActivity(in0foreign);
                break;
        }
    }

    
    public void showUploadVideoFileSuccess(ArrayList<String> resultList) {

        try {
            loadingDialog.dismiss();
            Logger.log(logTag,JsonHelper.getString2(resultList.toString(),"message"));
            setAuthTask = new SetAuthTask(this,spUtil.getUserIdentifier(),idNumberInput.getText().toString(),
                    nameInput.getText().toString(),"http://" + resultList.get(1),"http://" + resultList.get(2),
                    "http://" + resultList.get(0),spUtil.getUserId(),"Android","api/user.php");
            setAuthTask.execute();
            // Clearing the field drops the finished upload presenter; the error path does the
            // same.
            if (uploadTask != null) {
                uploadTask = null;
            }

        } catch (Exception e) {
            Logger.log(logTag,"showUploadVideoFileSuccess Exception=" + e.toString());
            if (uploadTask != null) {
                uploadTask = null;
            }
        }
    }

    
    public void showUploadVideoFileError(String message) {
        try {
            loadingDialog.dismiss();
            String msg = JsonHelper.getString2(message,"message");
            Logger.log(logTag,msg);
            // Falls back to the request_fail string when the reply yields an empty or null
            // message.
            Toast.makeText(this, TextUtils.isEmpty(msg) ? getResources().getString(R.string.request_fail) : msg, Toast.LENGTH_SHORT).show();
            if (uploadTask != null) {
                uploadTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"showUploadVideoFileError Exception=" + e.toString());
            if (uploadTask != null) {
                uploadTask = null;
            }
        }
    }

    //设置认证信息
    @Override
    public void onSuccess(String message) {
        // Dismissed outside the try so the dialog closes even if building the next request throws.
        loadingDialog.dismiss();
        try {
            Logger.log(logTag,"showSetAuthInfoSuccess message=" + JsonHelper.getString2(message,"message"));
            // Second step done; the status lookup replies through onAuthInfoLoaded or
            // onAuthInfoFailed.
            getAuthTask = new GetAuthInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/user.php");
            getAuthTask.execute();
            if (setAuthTask != null) {
                setAuthTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"showSetAuthInfoSuccess Exception=" + e.toString());
            if (setAuthTask != null) {
                setAuthTask = null;
            }
        }
    }

    /**
     * Handles a failed set-auth request: shows the reply's message field as a toast and ends the
     * chain without a status lookup.
     */
    @Override
    public void onError(String message) {
        try {
            loadingDialog.dismiss();
            Toast.makeText(RealnameAc.this,JsonHelper.getString2(message,"message"), Toast.LENGTH_SHORT).show();
            if (setAuthTask != null) {
                setAuthTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"showSetAuthInfoError Exception=" + e.toString());
            if (setAuthTask != null) {
                setAuthTask = null;
            }
        }
    }

    /**
     * Reads status, auth_msg, id_no and real_name from the data object of the reply and routes on
     * status only when id_no is non-empty. "2" opens RealnameUnderReviewAc and "3" opens
     * RealnamePassAc, both with the ID and name and after storing lic type "1"; "4" opens
     * RealnameNotPassAc with auth_msg. Each route finishes this screen, and because the values are
     * distinct at most one fires. Any other status, or an empty id_no, keeps the user here with no
     * message.
     */
    @Override
    public void onAuthInfoLoaded(String message) {
        try {
            loadingDialog.dismiss();
            Logger.log(logTag,"showGetAuthInfoSuccess message="+JsonHelper.getString2(message,"message"));
            authStatus = JsonHelper.getString2(JsonHelper.getString2(message,"data"),"status");
            authMsg = JsonHelper.getString2(JsonHelper.getString2(message,"data"),"auth_msg");
            fetchedIdNo = JsonHelper.getString2(JsonHelper.getString2(message,"data"),"id_no");
            fetchedRealName = JsonHelper.getString2(JsonHelper.getString2(message,"data"),"real_name");
            Logger.log(logTag,"status1=" +authStatus);
            Logger.log(logTag,"auth_msg=" +authMsg);

            if (!TextUtils.isEmpty(fetchedIdNo)) {
                if ("2".equals(authStatus)) {
                    Intent intent0 = new Intent(RealnameAc.this,RealnameUnderReviewAc.class);
                    spUtil.setLicType("1");
                    intent0.putExtra("id_no",fetchedIdNo);
                    intent0.putExtra("real_name",fetchedRealName);
                    startActivity(intent0);
                    finish();
                }
                if ("3".equals(authStatus)) {
                    Intent in1 = new Intent(RealnameAc.this,RealnamePassAc.class);
                    spUtil.setLicType("1");
                    in1.putExtra("id_no",fetchedIdNo);
                    in1.putExtra("real_name",fetchedRealName);
                    startActivity(in1);
                    finish();
                }
                if ("4".equals(authStatus)) {
                    Intent in1 = new Intent(RealnameAc.this,RealnameNotPassAc.class);
                    in1.putExtra("auth_msg",authMsg);
                    startActivity(in1);
                    finish();
                }
            }

            if (getAuthTask != null) {
                getAuthTask = null;
            }
        } catch (Exception e) {
            Logger.log(logTag,"showGetAuthInfoSuccess Exception=" + e.toString());
            if (getAuthTask != null) {
                getAuthTask = null;
            }
        }
    }

    /**
     * Shows the reply's message field as a toast and leaves the form in place, so submit can be
     * pressed again.
     */
    @Override
    public void onAuthInfoFailed(String message) {
        try {
            loadingDialog.dismiss();

            Toast.makeText(RealnameAc.this, JsonHelper.getString2(message,"message"), Toast.LENGTH_SHORT).show();
            if (getAuthTask != null) {
                getAuthTask = null;
            }

        } catch (Exception e) {
            Logger.log(logTag,"showGetAuthInfoError Exception=" + e.toString());
            if (getAuthTask != null) {
                getAuthTask = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //释放资源：将任务置为null.
        if (uploadTask != null) {
            uploadTask = null;
        }

        if (setAuthTask != null) {
            setAuthTask = null;
        }

        if (getAuthTask != null) {
            getAuthTask = null;
        }
    }
}
