/*
 * File and image helpers built on one storage layout. getStoragePath picks a "YJB" folder on
 * external storage when it is mounted and in the app's internal files directory otherwise, and the
 * download and picture-save methods build their targets under it. Bitmaps are written as JPEG at
 * quality 100, and results appear as toasts through ToastUtils2 or as returned paths. createQrCode
 * turns text into a black-and-white Bitmap. The saving, download and QR methods catch their own
 * exceptions and report failure through a log, a toast or a null return.
 */
package com.syvevel.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syvevel.im.YjbApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.log.Logger;
import okhttp3.Call;

/**
 *
 * 文件的工具类
 *
 */
public class FileUtils {

    private static final String TAG="YJBFileUtils";

    //保存bitmap
    public static void saveBitmapToDir(Bitmap bitmap,String path,String fileName){

        try {

            Logger.log(TAG, "保存图片");
            // path must name an existing directory, because nothing here creates it; a missing one
            // ends in FileNotFoundException, which is only printed and shows no toast.
            File file=new File(path,fileName);
            if(file.exists()){
                file.delete();
            }
            FileOutputStream out;
            try{
                //通过io流的方式来压缩保存图片
                out = new FileOutputStream(file);
                // The stream is closed in finally even when compress throws, so the file handle is
                // released on both paths.
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
                Logger.log(TAG, "已经保存");
                // Reached only when no exception occurred above, so the toast confirms a completed
                // write.
                ToastUtils2.showToast(YjbApplication.getInstance(), "文件保存在" + path + "目录下");
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {

            Logger.log(TAG, e.toString());

        }

    }





    /**
     * 创建二维码的方法
     * @param str 内容
     * @param width 图片的宽度
     * @param height 图片的高度
     * @return 二维码图片，失败时为null
     */
    public static Bitmap createQrCode(String str,int width,int height)
    {
        QRCodeWriter writer=new QRCodeWriter();

        // UTF-8 lets non-ASCII text be encoded. Level H is ZXing's highest error correction,
        // recovering about 30% damaged codewords at the cost of a denser code.
        Map<EncodeHintType,Object> hints=new HashMap<EncodeHintType,Object>();

        //内容所使用编码
        hints.put(EncodeHintType.CHARACTER_SET,"utf-8");

        Bitmap bitmap=null;

        try {

            hints.put(EncodeHintType.ERROR_CORRECTION,  ErrorCorrectionLevel.H);

            // QRCodeWriter throws on empty text or negative sizes; the catch then leaves bitmap
            // null, which is what the caller receives.
            BitMatrix matrix=writer.encode(
                    str,//内容
                    BarcodeFormat.QR_CODE,//编码类型，
                    width,//生产图片的宽度
                    height,//生产图片的高度
                    hints);//设置的一些参数

            int[] pixels=new int[width*height];

            // Row-major layout: cell (column c, row r) goes to index r*width+c, so width 200, row
            // 2, column 5 gives 405. A set module becomes 0, which is black because RGB_565 keeps
            // no alpha, and a clear one becomes -1, which is 0xFFFFFFFF, white.
            for (int r=0;r<height;++r){
                for(int c=0;c<width;++c){
                    if(matrix.get(c,r)){
                        pixels[r*width+c]=0;
                    }else{
                        pixels[r*width+c]=-1;
                    }
                }
            }
            // Stride equals width because each row in pixels is exactly width entries long.
            bitmap=Bitmap.createBitmap(pixels,0,width,width,height,Bitmap.Config.RGB_565);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }



    /**
     * 获取当前环境可用的存储路径
     * @return
     */
    public static String getStoragePath(){

        String path=null;

        // Both branches end in "/YJB/" with a trailing slash, so callers append names directly.
        // The directory is not created here.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/YJB/";
        }else{
            path= YjbApplication.getInstance().getFilesDir().getPath()+"/YJB/";
        }

        return path;
    }


    /**
     * 下载并保存图片
     * @param url
     */
    public static void downloadPicture(String url){
        try {

            // The request runs asynchronously. This try covers only building and enqueuing it,
            // while network and write failures arrive later in onError.
            OkHttpUtils.get().url(url).build().execute(
                    new FileCallBack(getStoragePath()+"/picrecv",System.currentTimeMillis()+".png") {
                        @Override
                        public void onResponse(File response, int id) {
                            showDownloadSuccess(response,id);
                        }
                        @Override
                        public void inProgress(float progress,long total, int id){
                            super.inProgress(progress,total,id);
                        }
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            ToastUtils2.showToast(YjbApplication.getInstance(), "下载失败,请重试");
                        }
                        public void showDownloadSuccess(File response, int id){
                            ToastUtils2.showToast(YjbApplication.getInstance(), "下载成功,保存在" + response.getAbsolutePath());
                        }
                    }
            );
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }

    }



    //压缩图片到指定路径
    //返回完整的路径
    public static  String compressAndSave(String source,String dirPath,String fileName){

        String targetPath=null;

        Bitmap bitmap=null;

        try {

            Logger.log(TAG, "保存图片");
            File file=new File(dirPath,fileName);
            if(file.exists()){
                file.delete();
            }
            // decodeFile returns null for a missing or undecodable source, and compress then
            // throws NullPointerException, which is caught so the method returns null. The target
            // was already deleted above, so a failed call still removes an existing file.
            bitmap= BitmapFactory.decodeFile(source);
            //通过io流的方式来压缩保存图片
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            Logger.log(TAG, "文件已经保存" + "已经保存");
            targetPath=file.getAbsolutePath();

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }finally {
            // Recycling in finally frees the decoded pixels on success and failure alike; the
            // bitmap never leaves this method.
            if(bitmap!=null){
                bitmap.recycle();
            }
        }


        return targetPath;


    }


    /**
     * Unlike getStoragePath, this is always internal storage and has no trailing slash.
     */
    public static String getAppDir(){

        return YjbApplication.getInstance().getFilesDir()+"/YJB";

    }

    /**
     * getDatabasePath only resolves the location; the file need not exist yet.
     */
    public static String getDbPath(){

        return  YjbApplication.getInstance().getDatabasePath("YJBIM.db").getPath();
    }


    /**
     * 保存图片到手机
     * @param bitmap
     */
    public static void saveBitmapToPicture(Bitmap bitmap){

        try {
            // mkdir creates only the last level, so the YJB folder from getStoragePath must
            // already exist. Otherwise opening the stream fails and the failure toast is shown.
            String path=getStoragePath()+"Picture/";

            File dir = new File(path);

            if (!dir.exists()) {

                dir.mkdir(); //创建目录
            }

            Date date=new Date();

            // Millisecond timestamps keep successive saves in separate files unless two land in
            // the same millisecond.
            File file = new File(path+"YJB_"+date.getTime()+".jpeg");

            BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(new FileOutputStream(file));

            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,bufferedOutputStream);

                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }

            if(bitmap!=null){


                // The caller's bitmap is recycled after a successful save, so it must not be drawn
                // or reused afterwards. When writing throws, this is skipped and the bitmap stays
                // intact.
                bitmap.recycle();
            }


            ToastUtils2.showToast(YjbApplication.getInstance(), "文件保存在" + path + "目录下");

        } catch (Exception e) {
            Logger.log(TAG, e.toString());

            ToastUtils2.showToast(YjbApplication.getInstance(), "文件保存失败");

        }

    }





	
	
}
