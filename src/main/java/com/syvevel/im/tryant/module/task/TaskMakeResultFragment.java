/*
 * Shows a form where the user writes a result for a task, can attach one image from the gallery,
 * and submits it to the server, either as a new submission or as an edit of an earlier one.
 * setTaskInfo picks the mode: edit mode fetches the earlier result through loadTaskDone, and new
 * mode turns the submit button on or off. Tapping the image starts pickImage, and onActivityResult
 * stores the chosen file path in imagePath and shows it. On submit, an empty imagePath sends the
 * text at once; otherwise the image is shrunk, written by saveThumbnail, sent by uploadImages, and
 * only that upload's success callback calls submitTask or editTask. In new mode setTaskInfo
 * touches submitBtn directly, so it must run after onCreateView.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.ModifyInfoLoader;
import com.syvevel.im.tryant.request.InvolveModifySender;
import com.syvevel.im.tryant.request.TaskDoneSender;
import com.syvevel.im.tryant.request.FileUploader;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.task.ReportInfo;
import com.syvevel.im.tryant.model.task.TaskMakeInfo;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.tryant.module.task.CompleteTaskActivity;
import com.syvevel.im.tryant.module.task.TaskReportActivity;
import com.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务结果说明
 */
public class TaskMakeResultFragment extends Fragment implements View.OnClickListener{

    /*UI references*/
    private View rootView;
    /**
     * Holds the result text; it is prefilled from taskInfo.doneContent in onCreateView or when
     * loadTaskDone returns.
     */
    private EditText contentEdit;
    /**
     * Acts as the image picker button and also shows the chosen image.
     */
    private ImageView resultImg;
    private Button submitBtn;
    private Button reportBtn;

    private static final String TAG = TaskMakeResultFragment.class.getSimpleName();
    /**
     * Base folder ending in "/YJB/pic_video/", set by initPicDir during onCreateView;
     * saveThumbnail writes into a "Thumbnail" subfolder under it.
     */
    private String picDir;
    //相册
    private static final int REQUEST_PICK_IMAGE = 12;
    /**
     * Holds the shrunk bitmap only between the submit click and saveThumbnail, which recycles it
     * and sets it back to null.
     */
    private Bitmap thumbnailBitmap;
    /**
     * First the gallery file path from onActivityResult, then replaced by saveThumbnail with the
     * thumbnail path; null or empty means submit without an image.
     */
    private String imagePath;
    /**
     * The last thumbnail file written; it is deleted before a new one is written and after a
     * submit or edit succeeds.
     */
    private File captureFile;
    /*传入参数*/
    private TaskMakeInfo taskInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_task_make_result,container,false);

        initViews();

        // Runs here rather than in a constructor because the internal-storage fallback needs
        // getActivity().
        initPicDir();

        // Covers the case where loadTaskDone finished before the view existed; setSelection puts
        // the cursor after the last character.
        if (taskInfo != null && taskInfo.doneContent != null) {
            contentEdit.setText(taskInfo.doneContent);
            contentEdit.setSelection(taskInfo.doneContent.length());
        }

        return rootView;
    }

    private void initViews() {
        contentEdit = (EditText) rootView.findViewById(R.id.result_edt);
        resultImg = (ImageView) rootView.findViewById(R.id.result_img);
        submitBtn = (Button) rootView.findViewById(R.id.sub_rs_btn);
        reportBtn = (Button) rootView.findViewById(R.id.report_btn);

        submitBtn.setOnClickListener(this);
        reportBtn.setOnClickListener(this);
        // Makes the image view respond to taps so it can work as the picker button.
        resultImg.setClickable(true);
        resultImg.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cancels any pending toast when the fragment stops being visible, so an old message does
        // not show over another page.
        if (!isVisibleToUser){
            ToastUtils2.cancelToast();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.report_btn:
                if (taskInfo != null) {
                    // Passes only the task id and title to TaskReportActivity under the key
                    // "report_info_obj"; the tap does nothing while taskInfo is null.
                    ReportInfo report = new ReportInfo();
                    report.taskId = taskInfo.taskId;
                    report.taskTitle = taskInfo.title;
                    Intent intent = new Intent(getActivity(), TaskReportActivity.class);
                    intent.putExtra("report_info_obj", report);
                    startActivity(intent);
                }
                break;
            case R.id.result_img:
                pickImage();
                break;
            case R.id.sub_rs_btn:

                // Without taskInfo there is no id to submit, so the click only shows an error
                // toast.
                if (taskInfo == null) {
                    ToastUtils2.showToast(getActivity(), "\u9875\u9762\u51fa\u9519\uff0c\u8bf7\u9000\u51fa\u540e\u91cd\u65b0\u6253\u5f00!");
                    return;
                }

                // With no image, the request still carries an image array holding one object,
                // [{"img_url":""}].
                if (imagePath == null || imagePath.isEmpty()) {
                    JSONObject imgObj = new JSONObject();
                    JSONArray imgArrayForSubmit = new JSONArray();
                    try {
                        imgObj.put("img_url", "");
                        imgArrayForSubmit.put(imgObj);
                        // isModify decides the request: edit mode sends doneId to editTask, and
                        // new mode sends taskId to submitTask.
                        if (taskInfo.isModify) {
                            editTask(taskInfo.doneId, contentEdit.getText().toString(), imgArrayForSubmit);
                        } else {
                            submitTask(taskInfo.taskId, contentEdit.getText().toString(), imgArrayForSubmit);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Returns so that the upload path below runs only when an image was picked.
                    return;
                }
                // Asks the app camera helper for a sampled bitmap of the picked file, bounded by
                // 480 and 800.
                thumbnailBitmap = YjbApplication.getInstance()._TryantAppCamera.loadSampledBitmap(new File(imagePath), 480, 800);
                // On success saveThumbnail has replaced imagePath with the thumbnail path, so the
                // smaller file is uploaded, not the original.
                if (saveThumbnail()){
                    ArrayList<String> imgPathArray = new ArrayList<>();
                    imgPathArray.add(imagePath);

                    // The submission itself happens only in the upload success callback.
                    uploadImages(imgPathArray);
                }
                break;
        }
    }


    /*Public*/
    public void setTaskInfo(TaskMakeInfo taskInfo) {
        this.taskInfo = taskInfo;

        // Edit mode fills the form from the server asynchronously and leaves the button's state
        // unchanged.
        if (this.taskInfo.isModify) {
            loadTaskDone(taskInfo.doneId);
        } else {
            // A doneStatus of "1" disables the submit button; both branches set the same white
            // text colour.
            if ("1".equals(taskInfo.doneStatus)) {
                submitBtn.setTextColor(Color.parseColor("#ffffff"));
                submitBtn.setEnabled(false);
            } else {
                submitBtn.setTextColor(Color.parseColor("#ffffff"));
                submitBtn.setEnabled(true);
            }
        }
    }
    /**
     * 初始化图片目录
     */
    private void initPicDir() {
        // Uses external storage when it is mounted, otherwise the app's internal files folder;
        // mkdirs also creates any missing parent folders.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB/pic_video/";
        } else {
            picDir = getActivity().getFilesDir().getPath() + "/YJB/pic_video/";
        }

        File file = new File(picDir);
        if(!file.exists())
            file.mkdirs();
    }

    private void pickImage() {
        Intent intent = null;
        // Below API 19 it opens a generic picker for any openable file; from 19 on it picks
        // straight from MediaStore images. Both results are resolved through the DATA column in
        // onActivityResult.
        if (Build.VERSION.SDK_INT < 19) {//4.4以下版本
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);

    }

    /**
     * Writes thumbnailBitmap as a JPEG at quality 70 into a file named after the current
     * milliseconds with a ".png" extension, then points imagePath at it. Any exception, including
     * a null bitmap, deletes the partial file, shows a toast and returns false, so the caller
     * skips the upload.
     */
    private boolean saveThumbnail(){
        try {
            String thumbMediaPath = picDir + "/Thumbnail/";
            File f = new File(thumbMediaPath);
            if (!f.exists()) {
                // mkdir makes only the last folder level, so it relies on initPicDir having
                // already created picDir.
                f.mkdir();
            }

            Date date = new Date();
            // Deletes the earlier thumbnail so that repeated submits keep at most one file from
            // this fragment.
            if (captureFile != null && captureFile.exists()){
                captureFile.delete();
            }
            captureFile = new File(thumbMediaPath + date.getTime() + ".png");
            BufferedOutputStream bostream = new BufferedOutputStream(new FileOutputStream(captureFile));
            try {
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bostream);
                bostream.flush();
            } finally {
                bostream.close();
            }
            imagePath = captureFile.getAbsolutePath();
            Logger.log(TAG, "\u539f\u56fe\u5730\u5740--->" + imagePath);
            if (thumbnailBitmap != null) {
                // Frees the bitmap's pixel memory once it is on disk, because the upload only
                // needs the file path.
                thumbnailBitmap.recycle();
                thumbnailBitmap = null;
            }
            return true;
        }catch (Exception e){
            Logger.log(TAG,e.toString());
            if (captureFile != null) {
                captureFile.delete();
            }
            ToastUtils2.showToast(getActivity(), "\u56fe\u7247\u5904\u7406\u5931\u8d25");
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        try {
            // A cancelled or failed pick leaves imagePath and the shown image unchanged.
            if (resultCode != Activity.RESULT_OK) {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }

            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        Uri uri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Resolves the content URI to a file path through the MediaStore DATA
                        // column. If that column is missing, getColumnIndexOrThrow throws and the
                        // outer catch shows an error toast.
                        Cursor actualimagecursor = getActivity().managedQuery(uri, proj, null, null, null);

                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // Reads only the first row of the query result.
                        actualimagecursor.moveToFirst();
                        String img_path = actualimagecursor.getString(actual_image_column_index);
                        Logger.log(TAG, "\u672c\u5730\u56fe\u7247====path=" + img_path);
                        imagePath = img_path;
                        Glide.with(YjbApplication.getInstance()).load("file://" + imagePath).into(resultImg);
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            Logger.log(TAG,"xxxx" + e.toString());
            ToastUtils2.showToast(getActivity(), "\u56fe\u7247\u9009\u62e9\u5f02\u5e38");
        }
    }

    private void uploadImages(ArrayList<String> imgs) {
        // Uploads the files with the saved token and the platform name "Android"; execute2 starts
        // the request, and its two listeners carry on the flow.
        FileUploader fu = new FileUploader(imgs
                , YjbApplication.getInstance().getSpUtil().getToken()
                , "Android"
                , "https://api.example/api/upload_img.php");
        fu.setSuccessListener(new FileUploader.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    // Reads data, then img_list, from the response and parses the list as a JSON
                    // array.
                    String data = JsonHelper.getStringField(json, "data");
                    String img_list = JsonHelper.getStringField(data, "img_list");
                    JSONArray jsonArray = new JSONArray(img_list);
                    String strArray = null;
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each pass overwrites strArray, so only the last img_url survives; for
                        // [{"img_url":"a"},{"img_url":"b"}] it is "b".
                        strArray = (String) ((JSONObject) jsonArray.get(i)).get("img_url");
                    }
                    // strArray stays null when img_list is empty, and the user then sees an upload
                    // error toast.
                    if (strArray != null) {
                        JSONObject imgObj = new JSONObject();
                        imgObj.put("img_url", strArray);
                        JSONArray imgArrayForSubmit = new JSONArray();
                        imgArrayForSubmit.put(imgObj);

                        if (taskInfo.isModify) {
                            // Edit mode sends the server's whole img_list array and trimmed text.
                            // New mode sends the rebuilt one-item array and the text as typed.
                            editTask(taskInfo.doneId, contentEdit.getText().toString().trim(), jsonArray);
                        } else {
                            submitTask(taskInfo.taskId, contentEdit.getText().toString(), imgArrayForSubmit);
                        }

                    } else {
                        ToastUtils2.showToast(getActivity(), "\u56fe\u7247\u4e0a\u4f20\u51fa\u9519!");
                    }
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }

            }
        });
        fu.setFailureListener(new FileUploader.FailureListener() {
            @Override
            public void onFailure(String errorMsg) {
                try {
                    // Shows the "message" field of the failure body; if parsing fails, the error
                    // is only logged and no toast appears.
                    String data = JsonHelper.getStringField(errorMsg, "message");
                    ToastUtils2.showToast(getActivity(), data);
                }catch (Exception ex){
                    Logger.log(TAG, ex.toString());
                }
            }
        });
        fu.execute2();

    }

    private void submitTask(String taskid, String content, JSONArray img) {
        // Sends the new result to the task endpoint, passing the saved token twice along with the
        // task id, text and image array.
        TaskDoneSender taskDoneSender = new TaskDoneSender(YjbApplication.getInstance().getSpUtil().getToken(), taskid, content, img,
                YjbApplication.getInstance().getSpUtil().getToken(), "Android",
                "https://api.example/api/task.php");

        taskDoneSender.setSuccessListener(new TaskDoneSender.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    String dataStr = JsonHelper.getStringField(data, "data");
                    // Builds the reward line from data.gold_one and data.status: gold_one "5" and
                    // status "ok" give "+ 5 ", a unit label, then " (ok)".
                    String goldOne = JsonHelper.getStringField(dataStr, "gold_one");
                    String status = JsonHelper.getStringField(dataStr, "status");
                    String goldMsg = "+ " + goldOne + " \u91d1\u8c46  (" + status + ")";
                    Intent completeTaskIntent = new Intent(getActivity(), CompleteTaskActivity.class);
                    completeTaskIntent.putExtra("gold_msg", goldMsg);
                    startActivity(completeTaskIntent);

                    // Deletes the uploaded thumbnail only after the server has accepted the
                    // submission.
                    if (captureFile != null && captureFile.exists()) {
                        Logger.log(TAG, "myCaptureFile delete");
                        captureFile.delete();
                    }
                    // Closes the host activity after starting CompleteTaskActivity, so going back
                    // does not return to this form.
                    getActivity().finish();
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }

        });

        taskDoneSender.setErrorListener(new TaskDoneSender.ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                try {
                    String data = JsonHelper.getStringField(errorMsg, "message");
                    ToastUtils2.showToast(getActivity(), data);
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }
        });

        taskDoneSender.send();
    }

    private void editTask(String doneId, String content, JSONArray img) {
        // Follows the same pattern as submitTask, but identifies the earlier result by doneId
        // instead of the task id.
        InvolveModifySender involveModifySender = new InvolveModifySender(
                YjbApplication.getInstance().getSpUtil().getToken(),
                doneId,
                content,
                img,
                YjbApplication.getInstance().getSpUtil().getToken(),
                "Android",
                "https://api.example/api/task.php");
        involveModifySender.setSuccessListener(new InvolveModifySender.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Confirms with a short toast, then deletes the thumbnail and closes the host
                    // activity.
                    Toast.makeText(getActivity(), "\u4efb\u52a1\u4fee\u6539\u5b8c\u6210", Toast.LENGTH_SHORT).show();
                    if (captureFile != null && captureFile.exists()) {
                        Logger.log(TAG, "myCaptureFile delete");
                        captureFile.delete();
                    }
                    getActivity().finish();
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }

        });

        involveModifySender.setErrorListener(new InvolveModifySender.ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                try {
                    String data = JsonHelper.getStringField(errorMsg, "message");
                    ToastUtils2.showToast(getActivity(), data);
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }
        });

        involveModifySender.send();
    }

    private void loadTaskDone(String doneId) {
        // Fetches the earlier result by doneId and writes doneContent, doneId and doneImageUrl
        // back into the shared taskInfo.
        ModifyInfoLoader loader = new ModifyInfoLoader(
                doneId,
                YjbApplication.getInstance().getSpUtil().getToken(),
                "Android",
                "https://api.example/api/task.php");
        loader.setSuccessListener(new ModifyInfoLoader.SuccessListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    String data = JsonHelper.getStringField(json, "data");
                    taskInfo.doneContent = JsonHelper.getStringField(data, "done_content");
                    taskInfo.doneId = JsonHelper.getStringField(data, "doneid");
                    JSONArray jsonArray = new JSONArray(JsonHelper.getStringField(data, "done_image"));
                    // Shows the number of stored images as a toast.
                    ToastUtils2.showToast(getActivity(), jsonArray.length() + "");
                    JSONObject jsonObject = null;
                    //for循环遍历
                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObject = (JSONObject) jsonArray.get(i);
                        // Each pass overwrites doneImageUrl, so only the last entry of done_image
                        // is kept.
                        taskInfo.doneImageUrl = jsonObject.getString("img_url");
                    }

                    // contentEdit is null when the response arrives before onCreateView; the
                    // prefill in onCreateView then uses the doneContent stored above.
                    if (contentEdit != null) {
                        contentEdit.setText(taskInfo.doneContent);
                        contentEdit.setSelection(taskInfo.doneContent.length());
                    }
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }

        });

        loader.setErrorListener(new ModifyInfoLoader.ErrorListener() {
            @Override
            public void onError(String errorMsg) {
                try {
                    String data = JsonHelper.getStringField(errorMsg, "message");
                    ToastUtils2.showToast(getActivity(), data);
                } catch (Exception ex) {
                    Logger.log(TAG, ex.toString());
                }
            }
        });

        loader.send();
    }
}
