/*
 * Lets the signed-in user edit their profile: head picture, nickname, gender, age, signature and
 * address. onCreate fills the fields from stored preferences, then asks GetUserDataPresenter for
 * the server copy, and onUserDataLoaded overwrites the fields with it. Tapping the head image
 * starts the app camera helper, and its activity results end, on code 13, in a saved cropped file
 * plus a compressed thumbnail. On finish, if both local files are present they are uploaded first
 * and onSuccess sends the profile update with the returned paths; otherwise the update is sent at
 * once. onSubmitSuccess opens ChattingPersonalInfo and closes this screen.
 */
package com.syvevel.im.module.friend.friendinfoset;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import compress.image.core.ImageCompressor;

import com.bumptech.glide.Glide;
import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.view.UploadView;
import com.syvevel.im.Presenter.Im.UploadFilesPresenter;
import com.syvevel.im.Presenter.UserInfoUpdatePresenter;
import com.syvevel.im.Presenter.view.SubmitCallback;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.quatenix.share.ImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Description: 修改个人资料界面
 */
public class PersonalDataEdit extends Activity implements View.OnClickListener,UploadView,SubmitCallback,GetUserDataCallback{

    private static String LOG_TAG = "PersonalDataEdit";

    private ImageView backImage;//返回键
    private Button finishButton;//完成按钮
    private ImageView headImage;//头像
    private EditText nickEdit;//昵称
    private TextView maleText;//男性
    private TextView femaleText;//女性
    private ImageView maleRadio;//男性单选框
    private ImageView femaleRadio;//女性单选框
    /**
     * 1 means male and 2 female; it stays 0 until a radio is tapped or the server sex is loaded.
     * Every submit maps 1 to "m" and any other value, including 0, to "f".
     */
    private int gender;//性别
    private EditText signatureEdit;//个性签名
    private RelativeLayout ageLayout;//年龄
    private EditText ageEdit;
    private RelativeLayout addressLayout;//地址
    private TextView addressText;
    private SharePreferenceUtil spUtil;
    private Context context = this;

    /**
     * Filled from the server "image" field in onUserDataLoaded. When no new photo is uploaded, it
     * is sent as both the full and the thumbnail head URL, and an empty value is replaced by the
     * bundled asset default.
     */
    private String headImageUrl;//获取的头像
    private ImageItem pickedImage;

    private GetUserDataPresenter userInfoPresenter;//获取用户信息的Presenter
    private UserInfoUpdatePresenter userInfoUpdatePresenter;//更新用户Presenter
    private UploadFilesPresenter headUploadPresenter;
    private LoadingDialog2 loadingDialog;

    private ArrayList<String> pendingFiles = new ArrayList<>();
    private String thumbnailPath = null;//裁剪后压缩的头像
    private String localHeadPath = null;//本地头像

    /**
     * The first upload result entry, saved to preferences without a scheme prefix.
     */
    private String uploadedHeadUrl;//存放上传头像返回的全图的原图地址

    private static int MAX_IMAGE_WIDTH = 600;
    private static int MAX_IMAGE_HEIGHT = 600;
    private static final int REQUEST_ALBUM = 160;
    private static final int REQUEST_CAMERA = 162;


    /**
     * Values from the last server load; age is the fallback sent when the age field is left empty.
     */
    private String proName,cityName,regionName,address,nickName,sex,age,summary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay ahead of the layout inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        if(this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so the layout is inflated after the application's language
        // change.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.personal_data_edit);
        spUtil = YjbApplication.getInstance().getSpUtil();

        backImage = (ImageView) this.findViewById(R.id.personal_data_edit_back);
        finishButton = (Button) this.findViewById(R.id.personal_data_editfinish);
        headImage = (ImageView) this.findViewById(R.id.personal_data_edit_head);
        nickEdit = (EditText) this.findViewById(R.id.personal_data_edit_nick);

        maleText = (TextView) this.findViewById(R.id.tv_male);
        femaleText = (TextView) this.findViewById(R.id.tv_female);
        maleRadio = (ImageView) this.findViewById(R.id.radioMale);
        femaleRadio = (ImageView) this.findViewById(R.id.radioFemale);
        signatureEdit = (EditText) this.findViewById(R.id.personal_data_edit_signature);

        ageLayout = (RelativeLayout) this.findViewById(R.id.rl_personal_data_age);
        ageEdit = (EditText) this.findViewById(R.id.personal_data_age);
        addressLayout = (RelativeLayout) this.findViewById(R.id.rl_personal_data_address);
        addressText = (TextView) this.findViewById(R.id.personal_data_address);

        // These application-level names take priority over the server address when
        // onUserDataLoaded fills the address text.
        proName = YjbApplication.getInstance().province_name2;
        cityName= YjbApplication.getInstance().city_name2;
        regionName= YjbApplication.getInstance().region_name2;

        Logger.log(LOG_TAG, "proName=" + proName);
        Logger.log(LOG_TAG, "cityName=" + cityName);
        Logger.log(LOG_TAG, "regionName=" + regionName);
        // Starts the asynchronous profile fetch; the reply comes back through onUserDataLoaded or
        // onUserDataFailed.
        userInfoPresenter = new GetUserDataPresenter(this,spUtil.getUserId().trim(),spUtil.getUserIdentifier(),"",spUtil.getUserId().trim(),"Android","api/user.php");
        userInfoPresenter.loadUserData();


        // Shows the thumbnail path stored in preferences and falls back to the default head
        // drawable if loading fails; a non-empty server image later replaces it.
        Glide.with(this)
                .load(new File(spUtil.getHeadThumbImageUrl()))
                .error(R.drawable.head_inage_icon)
                .into(headImage);

        // Preference values fill the fields while the server fetch is pending; onUserDataLoaded
        // overwrites them.
        nickEdit.setText(spUtil.getNickName());
        ageEdit.setText(spUtil.getAge());
        Log.e(LOG_TAG, "getPerAddress=" + address);
        signatureEdit.setText(spUtil.getSummary());
         // Only the radio images toggle gender; the male and female text labels get no listener
         // here.
         maleRadio.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 maleRadio.setImageResource(R.drawable.cash_radiobtn_pressed);
                 femaleRadio.setImageResource(R.drawable.cash_radiobtn_normal);
                 gender = 1;//男
             }
         });
         femaleRadio.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 femaleRadio.setImageResource(R.drawable.cash_radiobtn_pressed);
                 maleRadio.setImageResource(R.drawable.cash_radiobtn_normal);
                 gender = 2;//女
             }
         });
        // These four views are routed to onClick below; ageLayout gets no listener.
        backImage.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        addressLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.personal_data_edit_back:
                finish();
                break;
            case R.id.personal_data_editfinish:
                try {
                    // Each press creates a new dialog. It is closed by the upload callbacks or by
                    // the submit callbacks.
                    loadingDialog = new LoadingDialog2(this);
                    loadingDialog.setMessage(getResources().getString(R.string.data_sub));
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    // Example: after a crop, localHeadPath is the cropped file and thumbnailPath
                    // is under PIC/thumb/, so both files are uploaded. Without a new crop both are
                    // null and the profile is submitted directly.
                    if(localHeadPath!=null&&thumbnailPath!=null&&!localHeadPath.startsWith("http://")&&!thumbnailPath.startsWith("http://")){
                        // onSuccess reads result entry 0 as the full image and entry 1 as the
                        // thumbnail, matching this insertion order.
                        ArrayList<String> filePath = new ArrayList<>();
                        filePath.add(localHeadPath);
                        filePath.add(thumbnailPath);
                        Logger.log(LOG_TAG, "filePath==" + localHeadPath);
                        headUploadPresenter = new UploadFilesPresenter(this,null,filePath,spUtil.getUserId(),"Android","http://files.example/api/file.php");
                        headUploadPresenter.uploadFiles();
                        Logger.log(LOG_TAG, "-----------------1");
                        // The profile update is deferred to onSuccess, which needs the uploaded
                        // paths; the dialog stays shown meanwhile.
                        return;
                    }
                    // Taken when either the stored http head URL or the stored thumbnail path is
                    // null; the request it builds has the same fields as the one after it.
                    if(spUtil.getHeadImageUrl4Http()==null||spUtil.getHeadThumbImageUrl()==null){
                        Logger.log(LOG_TAG, "-----------------2");
                        // The nickname is sent untrimmed. Age is the trimmed field value, or the
                        // last loaded age if the field is empty. The address text goes out once
                        // trimmed and twice untrimmed. Replies reach onSubmitSuccess or
                        // onSubmitError.
                        userInfoUpdatePresenter = new UserInfoUpdatePresenter(this
                                ,spUtil.getUserIdentifier(),nickEdit.getText().toString()
                                ,(!TextUtils.isEmpty(ageEdit.getText().toString().trim()))?ageEdit.getText().toString().trim():age, gender==1?"m":"f",
                                (!TextUtils.isEmpty(headImageUrl))?headImageUrl:"assets://head_inage_icon.png",
                                (!TextUtils.isEmpty(headImageUrl))?headImageUrl:"assets://head_inage_icon.png"
                                ,signatureEdit.getText().toString().trim(),addressText.getText().toString().trim(),addressText.getText().toString(),addressText.getText().toString(),spUtil.getUserId(),"Android","api/user.php");
                        userInfoUpdatePresenter.updateUserInfo();
                        return;
                    }
                    Logger.log(LOG_TAG, "-----------------3");
                    userInfoUpdatePresenter = new UserInfoUpdatePresenter(this
                            , spUtil.getUserIdentifier(), nickEdit.getText().toString()
                            , (!TextUtils.isEmpty(ageEdit.getText().toString().trim())) ? ageEdit.getText().toString().trim() : age, gender == 1 ? "m" : "f",
                            (!TextUtils.isEmpty(headImageUrl)) ? headImageUrl : "assets://head_inage_icon.png",
                            (!TextUtils.isEmpty(headImageUrl)) ? headImageUrl : "assets://head_inage_icon.png"
                            , signatureEdit.getText().toString().trim(), addressText.getText().toString().trim(), addressText.getText().toString(), addressText.getText().toString(), spUtil.getUserId(), "Android", "api/user.php");
                    userInfoUpdatePresenter.updateUserInfo();
                }catch (Exception e){
                    Logger.log(LOG_TAG, "Exception------->" + e.toString());
                }

                break;
            case R.id.personal_data_edit_head:
                // The camera helper gets this activity and the head view; its picture and crop
                // steps return through onActivityResult.
                YjbApplication.getInstance()._YJBAppCamera.show(this, headImage);
                break;
            case R.id.rl_personal_data_address:
                // Started without a result request, so nothing is read back from the province list
                // here.
                startActivity(new Intent(this, GetProvinceListPersonalAc.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result other than RESULT_OK is dispatched to -1; otherwise requestCode is used. Codes 11 and 12 both start a
            // 350x350 crop: 11 passes the returned data, 12 passes null.
            switch (resultCode != RESULT_OK ? -1 : requestCode)
            {
                // Reached for every cancelled or failed result, whatever the request code.
                case -1:
                    try
                    {
                        Toast.makeText(PersonalDataEdit.this, getResources().getString(R.string.cut_photos_ex),
                                Toast.LENGTH_SHORT).show();
                    }catch (final Exception ex)
                    {
                        Logger.log(LOG_TAG, "onActivityResult EX " + ex);
                    }
                    break;
                case 11:
                    try {
                        YjbApplication.getInstance()._YJBAppCamera.cropImage(data, 350, 350);
                    } catch (Exception ex) {
                        Logger.log(LOG_TAG, "onActivityResult EX " + ex);
                    }
                    break;
                case 12:
                    try {
                        YjbApplication.getInstance()._YJBAppCamera.cropImage(null, 350, 350);
                    } catch (Exception ex) {
                        Logger.log(LOG_TAG, "onActivityResult EX " + ex);
                    }
                    break;
                case 13://图片裁剪完成
                    try {
                        // The saved crop path is stored both as the local head URL and as the head
                        // URL in preferences, and it enables the upload branch in onClick.
                        localHeadPath = YjbApplication.getInstance()._YJBAppCamera.saveCapturedBitmap(data);
                        Logger.log(LOG_TAG, "裁剪完成后的图片地址" + localHeadPath);
                        spUtil.setLocalHeadImageUrl(localHeadPath);
                        spUtil.setHeadImageUrl(localHeadPath);
                        // Compresses the crop into the thumb folder, bounded to 320x480, as JPEG
                        // at quality 40 with RGB_565 pixels.
                        ImageCompressor.Builder cb = new ImageCompressor.Builder(this);
                        thumbnailPath = cb.setMaxWidth(320.0f).setMaxHeight(480.0f).setQuality(40).setCompressFormat(Bitmap.CompressFormat.JPEG).setBitmapConfig(Bitmap.Config.RGB_565).setDestinationDirectoryPath(FileUtils.getAppDir() + "/PIC/thumb/").build().compressToFile(new File(localHeadPath)).getAbsolutePath();
                        Logger.log(LOG_TAG, "裁剪完成压缩后的图片地址" + thumbnailPath);
                        // Persisting the thumbnail path lets onCreate show this picture the next
                        // time the screen opens.
                        spUtil.setHeadThumbImageUrl(thumbnailPath);
                        Glide.with(this)
                                .load(new File(spUtil.getHeadThumbImageUrl()))
                                .error(R.drawable.head_inage_icon)
                                .into(headImage);
                    } catch (Exception ex) {
                        // If saving succeeds but compression throws, thumbnailPath keeps its old
                        // value. On a first crop it stays null, so onClick skips the upload.
                        Logger.log(LOG_TAG, "onActivityResult EX " + ex);
                    }
                    break;
                default:
                    break;
            }
    }

    @Override
    public void onSubmitSuccess(String request) {
        try {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
            }
            Logger.log(LOG_TAG, "showSetUserDataSuccess------------->" + JsonHelper.getString2(request, "message"));
            Toast.makeText(this, JsonHelper.getString2(request, "message"), Toast.LENGTH_SHORT).show();
            spUtil.setSexChecked(true);
            startActivity(new Intent(this,ChattingPersonalInfo.class));
            finish();
            // The presenter reference is dropped on both the success path and the exception path.
            if(userInfoUpdatePresenter!=null) {
                userInfoUpdatePresenter = null;
            }
        }catch(Exception e){
            Logger.log(LOG_TAG,e.toString());
            if(userInfoUpdatePresenter!=null) {
                userInfoUpdatePresenter = null;
            }
        }
    }

    @Override
    public void onSubmitError(String request) {
        try {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
            }
            Logger.log(LOG_TAG, "showSetUserDataError---------->" + JsonHelper.getString2(request, "message"));
            Toast.makeText(this, JsonHelper.getString2(request, "message"), Toast.LENGTH_SHORT).show();
            if(userInfoUpdatePresenter!=null) {
                userInfoUpdatePresenter = null;
            }
        }catch(Exception e){
            Logger.log(LOG_TAG, e.toString());
            if(userInfoUpdatePresenter!=null) {
                userInfoUpdatePresenter = null;
            }
        }
    }

    @Override
    public void onUserDataLoaded(String request) {
        try {
            Logger.log(LOG_TAG, "showGetUserDataSuccess message="+JsonHelper.getString2(request, "message"));
            sex = JsonHelper.getString2(JsonHelper.getString2(request, "data"),"sex");
            Logger.log(LOG_TAG, "sex="+sex);
            if(!TextUtils.isEmpty(sex)&& "f".equals(sex)){
                femaleRadio.setImageResource(R.drawable.cash_radiobtn_pressed);
                maleRadio.setImageResource(R.drawable.cash_radiobtn_normal);
                gender = 2;
            }else if (!TextUtils.isEmpty(sex)&&"m".equals(sex)){
                maleRadio.setImageResource(R.drawable.cash_radiobtn_pressed);
                femaleRadio.setImageResource(R.drawable.cash_radiobtn_normal);
                gender = 1;
            }
            nickName = JsonHelper.getString2(JsonHelper.getString2(request, "data"),"nick_name");
            nickEdit.setText(nickName);

            age = JsonHelper.getString2(JsonHelper.getString2(request, "data"),"age");
            ageEdit.setText(age);
            address = JsonHelper.getString2(JsonHelper.getString2(request, "data"),"address");
             Logger.log(LOG_TAG, "address=" + address);
             Logger.log(LOG_TAG, "proName=" + proName);
            // Example: application names "A", "B", "C" show as "A B C". When the province name is
            // empty, the server address is shown instead.
            if (!TextUtils.isEmpty(proName)) {
                addressText.setText(proName + " " + cityName + " " + regionName);
            }else{
                addressText.setText(address);
            }


           summary = JsonHelper.getString2(JsonHelper.getString2(request, "data"),"summary");
           signatureEdit.setText(summary);
            // Kept for onClick's direct update path.
            headImageUrl = JsonHelper.getString2(JsonHelper.getString2(request, "data"),"image");
            Logger.log(LOG_TAG, "headImage="+headImageUrl);
            if (!TextUtils.isEmpty(headImageUrl)) {
                ImageLoader.getInstance().displayImage(headImageUrl, headImage, ImageLoaderUtils.buildPhotoOptions());
            }else{
                headImage.setImageResource(R.drawable.head_inage_icon);
            }
        }catch(Exception e){
        }
    }

    @Override
    public void onUserDataFailed(String request) {
        try {
            Logger.log(LOG_TAG, "showGetUserDataError message="+JsonHelper.getString2(request, "message"));
        }catch(Exception e){
        }
    }

    @Override
    public void onSuccess(ArrayList<String> infos) {
        try {
            Logger.log(LOG_TAG, JsonHelper.getString2(infos.toString(), "message"));
            Logger.log(LOG_TAG, "infos.get(0)==" + infos.get(0));
            uploadedHeadUrl = infos.get(0);
            spUtil.setUploadImageUrl(uploadedHeadUrl);
            spUtil.setHeadImageUrl4Http("http://" + infos.get(0));
            spUtil.setHeadImageUrlThumb4Http("http://" + infos.get(1));
            userInfoUpdatePresenter = new UserInfoUpdatePresenter(this
                    , spUtil.getUserIdentifier(), nickEdit.getText().toString()
                    , (!TextUtils.isEmpty(ageEdit.getText().toString().trim())) ? ageEdit.getText().toString().trim() : age, gender == 1 ? "m" : "f",
                    "http://" + infos.get(0),
                    "http://" + infos.get(1)
                    , signatureEdit.getText().toString().trim(), addressText.getText().toString().trim(), addressText.getText().toString(), addressText.getText().toString(), spUtil.getUserId(), "Android", "api/user.php");
            // The update reply goes to onSubmitSuccess or onSubmitError.
            userInfoUpdatePresenter.updateUserInfo();
            Logger.log(LOG_TAG, "-----------------4");

            if (headUploadPresenter != null) {
                headUploadPresenter = null;
            }
        }catch (Exception e){
            if(headUploadPresenter!=null) {
                headUploadPresenter = null;
            }
        }finally {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

    }

    @Override
    public void onError(String info) {
       try{
          loadingDialog.dismiss();
          Logger.log(LOG_TAG, JsonHelper.getString2(info,"message"));
           Logger.log(LOG_TAG, "-----------------5");
        if(headUploadPresenter!=null) {
            headUploadPresenter = null;
        }
       }catch (Exception e){
           if(headUploadPresenter!=null) {
               headUploadPresenter = null;
           }
       }finally {
           if(loadingDialog!=null) {
               loadingDialog.dismiss();
               loadingDialog = null;
           }
       }
    }
}
