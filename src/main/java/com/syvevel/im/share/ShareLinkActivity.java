/*
 * Handles a single-item share sent to the app by another app, shows a preview in a transparent
 * portrait dialog, and forwards the shared item to a friend picker or a group picker. onCreate
 * creates the thumbnail directory first and then calls handleShareIntent. That method branches on
 * the MIME type (text, image, video, audio) and fills linkUrl, videoPath, audioPath,
 * smallImagePath and a local result buffer. The two button listeners read those values later, when
 * tapped, to build the "url", "type", "smallurl", "filesize" and "content" extras. A resolved path
 * that lies inside the app's own data directory stops the share and finishes the activity.
 */
package com.syvevel.im.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.utils.FileSizeUtils;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ShareLinkActivity extends Activity {
    private static final String TAG = "ShareLinkActivity";
    /**
     * The code requests this projection only below API 16, where it asks for no WIDTH or HEIGHT
     * columns; in that case queryLatestImagePath reads the dimensions from the file itself.
     */
    private final String[] legacyProjection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN};
    private final String[] mediaProjection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
    private ImageView videoImage;
    private EditText contentInput;
    private ImageView contentImage;
    private LinearLayout noteLayout;
    private Button unusedButton, friendButton, groupButton, unusedButton2;
    /**
     * Non-null only when an image share also carried a text extra containing a link; both
     * listeners use it to choose between "link_share" and "image_share".
     */
    private String linkUrl = null;
    /**
     * The filesystem path from the MediaStore DATA column; the listeners forward it as "url" and
     * also use it for the "filesize" extra.
     */
    private String videoPath;
    private String audioPath;
    /**
     * 文件保存路径
     */
    private String saveDir;
    /**
     * 缩略图保存路径
     */
    private String smallImagePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView adds content, so the window
        // setup stays above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.forward_dialog2);
        friendButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_friend);
        groupButton = (Button) findViewById(R.id.chatting_yjbcard_dialog_group);
        contentImage = (ImageView) findViewById(R.id.image_content);
        contentInput = (EditText) findViewById(R.id.content);
        noteLayout = (LinearLayout) findViewById(R.id.note);
        videoImage = (ImageView) findViewById(R.id.img_video);


        // Must run before handleShareIntent, because the video and audio branches build thumbnail
        // file names by appending to saveDir.
        initSaveDir();
        Intent intent = getIntent();
        String action = intent.getAction();
        Logger.log(TAG, "type="+intent.getType());
        Logger.log(TAG, "action="+action);
        handleShareIntent(intent);


    }

    /**
     * Queries the URI and returns the DATA column (a filesystem path) of the first row. It returns
     * null when the cursor is null or empty, or when any exception is thrown. Width and height are
     * computed but not returned; only the path is.
     */
    private String queryLatestImagePath(Uri uri) {
        Cursor cursor = null;
        try {
            // The date_added descending order picks the newest row when the URI yields several
            // rows; a single-item URI normally yields one.
            cursor = getContentResolver().query(uri, Build.VERSION.SDK_INT < 16 ? legacyProjection : mediaProjection, null, null, "date_added desc");
            if (cursor == null) {
                Logger.log(TAG, "Deviant logic.");
                return null;
            }
            if (!cursor.moveToFirst()) {
                Log.d(TAG, "Cursor no data.");
                return null;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int widthIndex = -1;
            int heightIndex = -1;
            if (Build.VERSION.SDK_INT >= 16) {
                widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            }
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            int width = -1;
            int height = -1;
            // Both dimension columns must exist to read them from the cursor; otherwise
            // getImageSize decodes only the file header.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                Point size = getImageSize(data);
                width = size.x;
                height = size.y;
            }
            Logger.log(TAG, "ScreenShot: path = " + data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every exit, including the two early null returns, so the cursor is
            // always released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates no
     * pixel memory, so this is cheap even for large images.
     */
    private Point getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Point size = new Point(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return size;
    }


    private void handleShareIntent(Intent intent) {
        try {
            String action = intent.getAction();
            final String type = intent.getType();
            // Declared final so the anonymous click listeners can read it after this method
            // returns; it becomes the "url" extra for image, audio and link shares.
            final StringBuffer result = new StringBuffer();
            final StringBuffer output = new StringBuffer();
            // A null action throws here, and the outer catch logs it and finishes the activity.
            if (action.equals(Intent.ACTION_SEND)) {
                if (type != null) {
                    if (type.equals("text/plain")) {
                        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                        // The text is cut from the first lowercase "http". For example, "read this
                        // http..." has 10 characters before "http", so substring starts at index
                        // 10 and only the link part is kept.
                        if (text.contains("http://") || text.contains("https://") || text.contains("HTTP://") || text.contains("HTTPS://")) {
                            Logger.log(TAG, "xxxxxxxxxxxxxxx-----------http=" + intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("http")));
                            result.append(intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("http")));
                        } else {
                            Logger.log(TAG, "xxxxxxxxxxxxxxx本地地址=" + intent.getStringExtra(Intent.EXTRA_TEXT));
                        }
                        // Plain text shares show only the comment input, so the note, image
                        // preview and video marker are hidden.
                        noteLayout.setVisibility(View.GONE);
                        contentImage.setVisibility(View.GONE);
                        videoImage.setVisibility(View.GONE);
                    } else if (type.startsWith("image/")) {
                        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                        if (!TextUtils.isEmpty(text)) {
                            if (text.contains("http://") || text.contains("https://") || text.contains("HTTP://") || text.contains("HTTPS://")) {
                                Logger.log(TAG, "xxxxxx图片分享xxxxxxxxx-----------http=" + intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("http")));
                                linkUrl = intent.getStringExtra(Intent.EXTRA_TEXT).substring(intent.getStringExtra(Intent.EXTRA_TEXT).indexOf("http"));
                            } else {
                                Logger.log(TAG, "xxxxxxx图片分享xxxxxxxx本地地址=" + intent.getStringExtra(Intent.EXTRA_TEXT));
                            }
                        }
                        if (linkUrl == null) {
                            Logger.log(TAG, "图片地址----" + intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
                            String uri = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
                            // MediaStore resolution gives a real file path; it returns null for
                            // URIs the query can't answer, which selects the raw-URI branch below.
                            String path = queryLatestImagePath(Uri.parse(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString()));
                            Logger.log(TAG, "单图分享地址---"+path);
                            Uri streamUri = Uri.parse(uri);
                            String streamScheme = streamUri.getScheme();
                            // Only file: URIs and URIs with no scheme map directly to a filesystem
                            // path; content: URIs are checked through the path resolved above.
                            String streamFile = (streamScheme == null || "file".equalsIgnoreCase(streamScheme)) ? streamUri.getPath() : null;
                            // If either candidate path resolves into the app's data directory,
                            // nothing is forwarded and the dialog closes.
                            if (isInsideAppData(streamFile) || isInsideAppData(path)) {
                                Logger.log(TAG, "分享地址不可用---" + uri);
                                finish();
                                return;
                            }
                            if (path==null){
                                Logger.log(TAG, "一般分享---"+uri);
                                result.append(uri);
                                ImageLoader.getInstance().displayImage(uri, contentImage, ImageLoaderUtils.buildPhotoOptions());
                                noteLayout.setVisibility(View.VISIBLE);
                            }else {
                                noteLayout.setVisibility(View.VISIBLE);
                                Logger.log(TAG, "截图分享地址---"+path);
                                result.append(path);
                                ImageLoader.getInstance().displayImage("file://" + path, contentImage, ImageLoaderUtils.buildPhotoOptions());
                            }

                            contentImage.setVisibility(View.VISIBLE);
                            videoImage.setVisibility(View.GONE);

                        } else {
                            // For a link share the image preview becomes INVISIBLE, which keeps
                            // its layout space, while the note row is collapsed with GONE.
                            result.append(linkUrl);
                            contentImage.setVisibility(View.INVISIBLE);
                            noteLayout.setVisibility(View.GONE);
                        }
                    } else if (type.startsWith("video/")) {
                        Logger.log(TAG, "video地址----" + intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
                        // The returned path is used for the thumbnail, the app-data check, the
                        // "url" extra and the size calculation.
                        videoPath = queryLatestImagePath(Uri.parse(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString()));
                        Logger.log(TAG, "video地址222---" + videoPath);
                        // isInsideAppData returns false for null, so an unresolved video path is
                        // not rejected here.
                        if (isInsideAppData(videoPath)) {
                            Logger.log(TAG, "video地址不可用---" + videoPath);
                            finish();
                            return;
                        }
                        // Builds a MINI_KIND frame thumbnail from the video file; it can come back
                        // null, which the log lines report.
                        Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        Logger.log(TAG, "-----------1");
                        if (mBitmap != null) {
                            Logger.log(TAG, "mBitmap不为空");
                        } else {
                            Logger.log(TAG, "mBitmap为空");
                        }
                        Date date = new Date();
                        // The thumbnail is named after the current time in milliseconds with a
                        // .jpeg suffix, inside saveDir.
                        File file = new File(saveDir + date.getTime() + ".jpeg");
                        BufferedOutputStream bos = null;
                        try {
                            // 压缩后图片的输出流
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // 通过压缩将图片输出到指定的输出流中
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                            // The stream is flushed and closed on success; closeStream in the
                            // finally block covers the case where compress or flush throws first.
                            bos.flush();
                            bos.close();
                            // 保存缩略图的地址
                            Logger.log(TAG, "原图片地址--->" + file.getAbsolutePath());

                            // Set only after the JPEG is written; the listeners forward it as
                            // "smallurl".
                            smallImagePath = file.getAbsolutePath();

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeStream(bos);
                        }
                        // 释放资源
                        if (mBitmap != null) {
                            // Recycling after the write frees the pixel memory; the preview is
                            // loaded again from the saved file.
                            mBitmap.recycle();

                        }
                        noteLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file://"+smallImagePath, contentImage, ImageLoaderUtils.buildPhotoOptions());
                        contentImage.setVisibility(View.VISIBLE);
                        // The video marker overlay is shown on top of the thumbnail preview.
                        videoImage.setVisibility(View.VISIBLE);

                    } else if (type.startsWith("audio/")) {
                        Log.e(TAG, "音频文件");
                        Logger.log(TAG, "音频地址----" + intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
                        // The raw stream URI string, not a resolved path, is kept. Because no
                        // listener branch matches "audio/", it is forwarded as a "link_share" url.
                        audioPath = intent.getParcelableExtra(Intent.EXTRA_STREAM).toString();
                        Logger.log(TAG, "音频地址2---" + audioPath);
                        result.append(audioPath);
                        Bitmap mBitmap = ThumbnailUtils.createVideoThumbnail(audioPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        Logger.log(TAG, "-----------1");
                        if (mBitmap != null) {
                            Logger.log(TAG, "mBitmap不为空");
                        } else {
                            Logger.log(TAG, "mBitmap为空");
                        }
                        Date date = new Date();
                        File file = new File(saveDir + date.getTime() + ".jpeg");
                        BufferedOutputStream bos = null;
                        try {
                            // 压缩后图片的输出流
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            // 通过压缩将图片输出到指定的输出流中
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                            bos.flush();
                            bos.close();
                            // 保存缩略图的地址
                            Logger.log(TAG, "原图片地址--->" + file.getAbsolutePath());

                            smallImagePath = file.getAbsolutePath();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a failed write the partial thumbnail file is deleted.
                            file.delete();
                        } finally {
                            closeStream(bos);
                        }
                        // 释放资源
                        if (mBitmap != null) {
                            mBitmap.recycle();
                        }
                        noteLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("drawable://17301681", contentImage, ImageLoaderUtils.buildPhotoOptions());
                        contentImage.setVisibility(View.VISIBLE);
                        videoImage.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                // 多图分享暂未处理
                if (type != null && type.startsWith("image/")) {
                }
            }

            // Routes to ShareSelectInfoActivity based on the MIME type captured above. Video sends
            // the path, thumbnail and size as type "video". Image sends result as "image_share",
            // or as "link_share" when linkUrl is set. Every other type sends result as
            // "link_share". Each branch finishes this dialog after starting the picker.
            friendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type.startsWith("video/")) {
                        Intent intent = new Intent(ShareLinkActivity.this, ShareSelectInfoActivity.class);
                        intent.putExtra("url", videoPath);
                        intent.putExtra("smallurl", smallImagePath);
                        // The size value from FileSizeUtils is sent as a string.
                        intent.putExtra("filesize",String.valueOf(FileSizeUtils.getSizeIn(videoPath,3)));
                        intent.putExtra("type", "video");
                        // In the video branch, content is added only if it has non-whitespace
                        // text. The image and fallback branches of this listener test the
                        // untrimmed text, so whitespace-only input is forwarded there.
                        if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                            intent.putExtra("content", contentInput.getText().toString());
                        }
                        startActivity(intent);
                        finish();
                    } else if (type.startsWith("image/")) {
                        Intent intent = new Intent(ShareLinkActivity.this, ShareSelectInfoActivity.class);
                        if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                            intent.putExtra("content", contentInput.getText().toString());
                        }
                        // linkUrl was set only when the image share's text contained a link, so
                        // its presence decides the message type.
                        if (linkUrl == null) {
                            intent.putExtra("url", result.toString());
                            intent.putExtra("type", "image_share");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent1 = new Intent(ShareLinkActivity.this, ShareSelectInfoActivity.class);
                            intent1.putExtra("url", result.toString());
                            if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                                intent1.putExtra("content", contentInput.getText().toString());
                            }
                            intent1.putExtra("type", "link_share");
                            startActivity(intent1);
                            finish();
                        }


                    } else {
                        Intent intent = new Intent(ShareLinkActivity.this, ShareSelectInfoActivity.class);
                        intent.putExtra("url", result.toString());
                        if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                            intent.putExtra("content", contentInput.getText().toString());
                        }
                        intent.putExtra("type", "link_share");
                        startActivity(intent);
                        finish();
                    }


                }
            });

            // Mirrors the friend listener but targets ShareSelectGroupInfoActivity. Every branch
            // here trims the input before checking whether to add "content".
            groupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (type.startsWith("video/")) {
                        Intent intent = new Intent(ShareLinkActivity.this, ShareSelectGroupInfoActivity.class);
                        intent.putExtra("url", videoPath);
                        intent.putExtra("smallurl", smallImagePath);
                        // Same size calculation and string conversion as in the friend listener.
                        intent.putExtra("filesize",String.valueOf(FileSizeUtils.getSizeIn(videoPath,3)));
                        if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                            intent.putExtra("content", contentInput.getText().toString());
                        }
                        intent.putExtra("type", "video");
                        startActivity(intent);
                        finish();
                    } else if (type.startsWith("image/")) {
                        Intent intent = new Intent(ShareLinkActivity.this, ShareSelectGroupInfoActivity.class);
                        if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                            intent.putExtra("content", contentInput.getText().toString());
                        }
                        if (linkUrl == null) {
                            intent.putExtra("url", result.toString());
                            intent.putExtra("type", "image_share");
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent1 = new Intent(ShareLinkActivity.this, ShareSelectGroupInfoActivity.class);
                            intent1.putExtra("url", result.toString());
                            if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                                intent1.putExtra("content", contentInput.getText().toString());
                            }
                            intent1.putExtra("type", "link_share");
                            startActivity(intent1);
                            finish();
                        }


                    } else {
                        Intent intent = new Intent(ShareLinkActivity.this, ShareSelectGroupInfoActivity.class);
                        intent.putExtra("url", result.toString());
                        if (!TextUtils.isEmpty(contentInput.getText().toString().trim())) {
                            intent.putExtra("content", contentInput.getText().toString());
                        }
                        intent.putExtra("type", "link_share");
                        startActivity(intent);
                        finish();
                    }




                }
            });


        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            finish();
        }


    }

    /**
     * Ignores a null stream and logs any IOException from close, so it can be called from finally
     * blocks without throwing.
     */
    private void closeStream(BufferedOutputStream bos) {
        if (bos != null) {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both paths are canonicalized, which resolves ".." segments and symbolic links before they
     * are compared. The separator in the prefix test stops sibling names from matching. For
     * example, with dataDir "/a/pkg", "/a/pkg2/f" does not start with "/a/pkg/" and returns false.
     * A null path returns false, and a canonicalization failure returns true, which rejects the
     * share.
     */
    private boolean isInsideAppData(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 初始化路径
     */
    private void initSaveDir() {
        // saveDir ends with "/", so thumbnail file names are appended directly without adding a
        // separator.
        saveDir = FileUtils.getAppDir() + "/pic_video/";

        File iconDir = new File(saveDir);
        // The directory is created, including any missing parents, only when it does not exist
        // yet.
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }
    }

}
