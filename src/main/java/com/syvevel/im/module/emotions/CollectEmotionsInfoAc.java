/*
 * Shows the user's collected emoticons as a grid of entries stored in the message database, ending
 * in an add tile that opens the system image picker. A picked image is resolved to a file path, or
 * copied into the save directory when no path is available, loaded into a bitmap and, unless it is
 * a GIF, recompressed as JPEG into a Thumbnail folder. That file is uploaded, its returned URL is
 * registered as a user emoji, the emoji list is fetched and the grid is reloaded.
 * initSaveDirectory must run first because saveDirectory is used by both the copy and the
 * compression steps.
 */
package com.syvevel.im.module.emotions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import com.log.Logger;
import com.syvevel.adapter.CollectEmotionAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.Im.UploadFilesPresenterWithListeners;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.UserEmoji;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.request.AddUserEmojiListRequest;
import com.syvevel.request.EmojiListFetcher;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class CollectEmotionsInfoAc extends Activity {
    private static final String TAG = "CollectEmotionsInfoAc";
    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    private static final int REQUEST_PICK_IMAGE = 0x0c;
    private YJBGridView emotionGrid;
    private CollectEmotionAdapter emotionAdapter;
    /**
     * Bitmap held between onActivityResult and saveAndUploadImage, then recycled and cleared.
     */
    private Bitmap bitmap;
    private String saveDirectory;
    /**
     * Starts as the picked image's path and is replaced by the compressed JPEG's path before
     * upload.
     */
    private String imagePath;
    /**
     * Static so another screen can register before this activity exists; the weak reference lets
     * that screen be collected without unregistering.
     */
    public static WeakReference<DestroyCallback> listener;

    public static void setDestroyCallback(DestroyCallback destroyCallback) {
        listener = new WeakReference<DestroyCallback>(destroyCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_emotion_infos);
        emotionGrid = (YJBGridView) findViewById(R.id.gv_emotions);
        // Directory setup comes first so a pick started from the grid already has a place to copy
        // and compress into.
        initSaveDirectory();
        loadEmotions();
    }

    /**
     * Rebuilds the adapter from scratch each time; it runs from onCreate, onResume and after a
     * successful upload, so on first start the grid is loaded twice.
     */
    private void loadEmotions() {
        try {
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            final ArrayList<String> emotions = YjbApplication.messageDao.loadAll();
            // The last grid item is the "add" button image
            emotions.add("app-server.example/api/uploads/1488597397.png");
            emotionAdapter = new CollectEmotionAdapter(this, emotions);
            emotionGrid.setAdapter(emotionAdapter);
            emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the appended add tile, always at index size - 1, reacts to clicks; taps
                    // on stored emoticons do nothing here.
                    if (emotions != null && (emotions.size() - 1) == position) {
                        pickImage();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, "initDatas" + e.toString());
        }
    }

    private void pickImage() {
        Intent intent;
        // Before API 19 any openable content is requested; from 19 on the picker is limited to
        // images in MediaStore's external collection.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled or failed picks are logged and ignored.
            if (resultCode != RESULT_OK) {
                Logger.log(TAG, "ActivityResult resultCode error");
                return;
            }

            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (null != data) {
                        Uri originalUri = data.getData();
                        ContentResolver resolver = getContentResolver();
                        // Asks the provider for the DATA column, the file path behind the content
                        // URI; a provider without that column or without a row leaves imagePath
                        // null.
                        Cursor cursor = managedQuery(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        imagePath = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (columnIndex >= 0) {
                                imagePath = cursor.getString(columnIndex);
                            }
                        }
                        // Without a real path the content is streamed into saveDirectory so the
                        // rest of the flow can work on a file.
                        if (imagePath == null) {
                            imagePath = copyToSaveDirectory(resolver, originalUri);
                        }
                        Logger.log(TAG, "本地图片====imagePath=" + imagePath);
                        // Loads the picture with loadScaledBitmap and the 480 and 800 limits
                        // before it is saved and uploaded.
                        bitmap = YjbApplication.getInstance()._YJBAppCamera.loadScaledBitmap(new File(imagePath), 480, 800);
                        saveAndUploadImage();
                    }
                    break;
            }

        } catch (Exception o) {
            Logger.log(TAG, "xxxx" + o.toString());
        }

    }

    /**
     * Copies a content URI into saveDirectory under a millisecond timestamp name, choosing .gif
     * only when the resolver reports image/gif and .jpg for every other type.
     */
    private String copyToSaveDirectory(ContentResolver resolver, Uri uri) throws IOException {
        String ext = "image/gif".equals(resolver.getType(uri)) ? ".gif" : ".jpg";
        File file = new File(saveDirectory, new Date().getTime() + ext);
        InputStream in = resolver.openInputStream(uri);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Reads 8 KB chunks until read returns -1; both streams are closed in finally even
            // when the copy fails.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }

    private void saveAndUploadImage() {
        try {
            // Compressed copies go into a Thumbnail subfolder created with mkdir, which needs
            // saveDirectory to exist already.
            String savePath = saveDirectory + "/Thumbnail/";
            File thumbnail = new File(savePath);
            if (!thumbnail.exists()) {
                thumbnail.mkdir();
            }
            // GIFs are uploaded as-is, other images are recompressed as JPEG
            if (!imagePath.substring(imagePath.lastIndexOf("/") + 1).contains(".gif")
                    && !imagePath.substring(imagePath.lastIndexOf("/") + 1).contains(".GIF")) {
                // Only names containing ".gif" or ".GIF" skip this step; a mixed-case extension
                // such as ".Gif" is compressed.
                Date date = new Date();
                // The new name puts a timestamp before the original file name, so photo.png
                // becomes <millis>photo.png although it now holds JPEG data.
                File path = new File(savePath + date.getTime() + imagePath.substring(imagePath.lastIndexOf("/") + 1));
                FileOutputStream out = null;
                out = new FileOutputStream(path);
                BufferedOutputStream bos = new BufferedOutputStream(out);
                boolean saved = false;
                try {
                    // JPEG at quality 70; if compress or flush throws, saved stays false and the
                    // partial file is deleted before the exception reaches the outer catch.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                    bos.flush();
                    saved = true;
                } finally {
                    bos.close();
                    if (!saved) {
                        path.delete();
                    }
                }
                Logger.log(TAG, "压缩后图地址--->" + path.getAbsolutePath());
                imagePath = path.getAbsolutePath();
            } else {
                Logger.log(TAG, "gif不压缩");
            }
            // The bitmap is recycled on both the JPEG and the GIF path once the file to upload is
            // settled.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            ArrayList<String> imagesP = new ArrayList<String>();
            imagesP.add(imagePath);
            // The upload takes a one-element list; only the first returned URL is used below.
            UploadFilesPresenterWithListeners presenterWithListeners = new UploadFilesPresenterWithListeners(null, null, imagesP, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://app-server.example/api/file.php");
            presenterWithListeners.setResultListener(new UploadFilesPresenterWithListeners.UploadFilesResultListener() {
                @Override
                public void onSuccess(ArrayList<String> photoUrls) {
                    Logger.log(TAG, "文件路径----" + photoUrls.get(0));
                    AddUserEmojiListRequest request = new AddUserEmojiListRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "http://" + photoUrls.get(0), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                    request.setSuccessCallback(new AddUserEmojiListRequest.AddUserEmojiListSuccessCallback() {
                        @Override
                        public void onSuccess(String id) {
                            ToastUtils2.showToast(CollectEmotionsInfoAc.this, "添加成功");
                            // After registration the emoji list is fetched again, and the grid is
                            // reloaded only when that fetch reports back.
                            final EmojiListFetcher fetcher = new EmojiListFetcher(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                            fetcher.setEmojiListListener(new EmojiListFetcher.EmojiListListener() {
                                @Override
                                public void onEmojiList(ArrayList<UserEmoji> emojiList) {
                                    loadEmotions();
                                }
                            });
                            fetcher.fetch();
                        }
                    });
                    request.setErrorCallback(new AddUserEmojiListRequest.AddUserEmojiListErrorCallback() {
                        @Override
                        public void onError(String message) {
                            ToastUtils2.showToast(CollectEmotionsInfoAc.this, getResources().getString(R.string.add_failure));
                        }
                    });
                    request.sendRequest();
                }

                @Override
                public void onError(String error) {
                    ToastUtils2.showToast(CollectEmotionsInfoAc.this, getResources().getString(R.string.add_failure));
                }
            });
            presenterWithListeners.uploadFiles();

        } catch (Exception o) {
            // Any failure while compressing or starting the upload ends here with the same failure
            // toast as a rejected request.
            Logger.log(TAG, "saveFile" + o.toString());
            ToastUtils2.showToast(CollectEmotionsInfoAc.this, getResources().getString(R.string.add_failure));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Notifies the registered screen that this one is closing, if that screen is still alive.
        if (listener != null && listener.get() != null) {
            listener.get().release();
        }
    }


    private void initSaveDirectory() {
        // External storage is used when mounted, otherwise the app's private files directory, both
        // under YJB/pic_video/.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/YJB" + "/" + "pic_video"
                    + "/";
        } else {
            saveDirectory = getApplicationContext()
                    .getFilesDir().getPath() + "/YJB/" + "pic_video" + "/";
        }
        File saveFileDir = new File(saveDirectory);
        if (!saveFileDir.exists()) {
            saveFileDir.mkdirs();

        }
    }

    /**
     * Takes a View so it can serve as a layout click handler; it opens
     * ImageEmotionMutilSelectActivity.
     */
    public void doEdit(View v) {
        try {
            Intent intent = new Intent(CollectEmotionsInfoAc.this, ImageEmotionMutilSelectActivity.class);
            CollectEmotionsInfoAc.this.startActivity(intent);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    public void onBack(View v) {
        finish();
    }

    /**
     * Implemented by whoever calls setDestroyCallback; release runs from onDestroy.
     */
    public interface DestroyCallback {
        void release();
    }

    @Override
    protected void onResume() {
        // Reloading on resume shows any database changes made while this screen was in the
        // background.
        super.onResume();
        loadEmotions();
    }
}
