/*
 * Drives picking or capturing one image from an Activity. show opens a two-button dialog that
 * launches either the gallery picker (request code 11) or the camera (12). The host Activity's
 * result handling then calls cropImage (which requests 13), saveCapturedBitmap, handlePickedImage
 * or compressAndGetPath. All these steps share the instance's fileName, created anew by each show
 * call, so the camera output, the saved crop and the downscaled copy land in one file under the
 * static imageDir; show must run first or fileName is still empty. Downscaling reads image bounds
 * first, then decodes with an inSampleSize chosen from the requested size.
 */
package com.syvevel.im.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import com.log.Logger;

/**
 * 
 * 图片处理类：保存图片，压缩图片，选择图片，给图片加工
 * 
 */
public class ImageCaptureHelper {

	private static final String TAG="YJBAppCamera";

    /**
     * Static and computed at class load from the external storage root, so every instance shares
     * one "imge" folder. Methods create it on demand with mkdirs.
     */
    public static File imageDir=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "imge");

	private Context context=null;
	private Activity activity=null;
	public AlertDialog.Builder dialogBuilder=null;
	/**
	 * One value per show call, so the camera target and later saves and rewrites all refer to the
	 * same file.
	 */
	private String fileName="";
	/**
	 * Optional preview target. show(Context) does not reset it, so a view set by an earlier show
	 * call keeps receiving bitmaps.
	 */
	private ImageView imageView=null;
	private View view=null;



	public void show(Context context,ImageView imageView ){

		try {

			this.imageView=imageView;

			this.context=context;

			// context must be an Activity; otherwise the cast throws ClassCastException, which is
			// logged and no dialog appears.
			this.activity=(Activity)context;

			 this.fileName=createFileName()+".png";

			buildDialog();
			dialogBuilder.show();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	public void show(Context context){



		try {

			this.context=context;

			this.activity=(Activity)context;

			 this.fileName=createFileName()+".png";

			buildDialog();
			dialogBuilder.show();

		} catch (Exception e) {

			Logger.log(TAG, e.toString());
		}
	}

	public String createFileName(){
		String fileName=null;
		try {

			Date date=new Date();

			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");

			// Gives 14 digits of local time, an underscore and 32 hex characters, so names sort by
			// creation time and two calls in the same second still differ. Returns null if
			// formatting throws.
			fileName=dateFormat.format(date)+"_"+generateUuid();

		} catch (Exception e) {

			Logger.log(TAG, e.toString());
		}

		return fileName;
	}

	public String generateUuid(){

		String uuid=null;

		try {

			// A UUID's string form has 36 characters including four hyphens; removing them leaves
			// 32 hex digits.
			uuid=(UUID.randomUUID()+"" ).replaceAll("-", "");

		} catch (Exception e) {

			Logger.log(TAG, e.toString());
			uuid="99999999";
		}

		return uuid;
	}


	public View getView() {
		return view;
	}

	private void buildDialog(){

		try {

			dialogBuilder=new AlertDialog.Builder(context);

			dialogBuilder.setTitle("获取头像");
			// The negative button is the gallery choice. Request code 11 is what the Activity's
			// onActivityResult must match, and the picked image's Uri arrives in the result data.
			dialogBuilder.setNegativeButton("相册", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {

						// 从相册获取图片
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						activity.startActivityForResult(intent, 11);
					} catch (Exception e) {

						Logger.log(TAG, e.toString());

					}

				}
			});


			dialogBuilder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {

						// 拍照

						if (!imageDir.exists()) {

							imageDir.mkdirs();  
						}

						Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write the full image to imageDir/fileName.
						// In that case the result Intent may carry no data, which is why cropImage
						// treats a null Intent as a camera result.
						getImageByCamera.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, fileName)));
						// 拍照后保存
						activity.startActivityForResult(getImageByCamera, 12);

					} catch (Exception e) {

						Logger.log(TAG, e.toString());

					}

				}
			});

		} catch (Exception e) {

		}
	}




	// 裁剪图片
	public void cropImage(Intent data,int cutX,int cutY) {
		try { 
			// 裁剪图片意图
			Intent cropIntent = new Intent("com.android.camera.action.CROP");   
			Uri imageUri;
			// A non-null Intent is taken as the gallery result and supplies the Uri. Null means
			// the camera path, where the photo was written to imageDir/fileName.
			if(data!=null){
				imageUri=data.getData();
			}else{

				if (!imageDir.exists()) {

					imageDir.mkdirs();  
				}

				imageUri= Uri.fromFile(new File(imageDir, fileName)); 

			} 

			if (imageUri != null) {
				cropIntent.setDataAndType(imageUri, "image/*"); 
				// Aspect 1:1 plus outputX and outputY size the crop to cutX×cutY, for example 200
				// by 200. return-data true asks the crop activity to put the cropped Bitmap in the
				// "data" extra, which saveCapturedBitmap reads after request code 13.
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", cutX);
				cropIntent.putExtra("outputY", cutY);
				cropIntent.putExtra("return-data", true);
				activity.startActivityForResult(cropIntent, 13);

			} else {

				// A negative request code launches without expecting a result, so onActivityResult
				// is not called for this case.
				activity.startActivityForResult(cropIntent, -1);
			}
		} catch (Exception e) {

			Logger.log(TAG, e.toString());

		}
	}

	// 裁剪的图片保存到本地
	public String saveCapturedBitmap(Intent intent) {

		String path=null;

		try {

			Bundle extras=intent.getExtras();


			if(extras!=null){

				// The cropped Bitmap travels inside the Intent extras. If it is absent, bitmap is
				// null, compress throws below, the exception is caught, and the method returns
				// null.
				Bitmap bitmap=extras.getParcelable("data");

				if(imageView!=null){
					imageView.setImageBitmap(bitmap);
				}

				try {
					if (!imageDir.exists()) {

						imageDir.mkdirs();  
					} 
					  
					// Overwrites the camera original under the same name. The bytes are JPEG
					// regardless of the .png suffix in fileName.
					File bitmapFile = new File(imageDir, fileName);  

					BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(new FileOutputStream( bitmapFile));

					boolean saved;
					try {
						saved=bitmap.compress( Bitmap.CompressFormat.JPEG, 100,bufferedOutputStream);
					} finally {
						bufferedOutputStream.close();
					}

					// The absolute path is returned only when compress reports success; every
					// other path falls through to the null held in path.
					if(saved){
						Logger.log(TAG, "图片地址----"+bitmapFile.getAbsolutePath());
						return bitmapFile.getAbsolutePath();

					}

				} catch (Exception e) {

					Logger.log(TAG, e.toString());
				}

			}



		} catch (Exception e) {

			Logger.log(TAG, e.toString());

		}

		return path;

	}

	public Bitmap loadBitmap(String bitmapUrl){

		Bitmap bitmap=null;

		try {
			if (!imageDir.exists()) {

				imageDir.mkdirs();  
			}

			// bitmapUrl is treated as a local file path. A missing file returns null without any
			// read.
			File bitmapFile = new File(bitmapUrl);

			if(bitmapFile.exists()){


				FileInputStream fileInputStream=new FileInputStream(bitmapFile);
				ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();

				byte[] data=new byte[1024];

				int len=0;

				// Copies the file into memory 1024 bytes at a time, then decodes the whole image
				// at full size, because inJustDecodeBounds is false and no sample size is set.
				while ((len=fileInputStream.read(data))!=-1) {
					byteArrayOutputStream.write(data, 0, len);
				}

				byte[] imageByte=byteArrayOutputStream.toByteArray();

				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inJustDecodeBounds=false;

				bitmap=BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length,opts);
				byteArrayOutputStream.close();
				fileInputStream.close();
			}



		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

		return bitmap;
	}

	//添加界面选择图片的处理
	/**
	 * 在界面选择图片并且转化为bitmap
	 * @param data
	 * @param widthPixels
	 * @param minHeight
	 */
	public void handlePickedImage(Intent data,int widthPixels, int minHeight) {

		try {

			// data must carry the gallery Uri; a null Intent throws here and is only logged. The
			// full image is first saved to imageDir/fileName so that compressFile can decode it
			// from a file with sampling, and compressFile then replaces that file with the smaller
			// version.
			Uri imageuri =data.getData();
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageuri);
			if (bitmap != null) {

				if (!imageDir.exists()) {

					imageDir.mkdirs();
				}
				File bitmapFile = new File(imageDir, fileName);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(bitmapFile));

				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,bufferedOutputStream);
				} finally {
					bufferedOutputStream.close();
				}

				//对选中的图片进行缩放
				Bitmap pickedBitmap=compressFile(bitmapFile,widthPixels, minHeight);
				if(pickedBitmap != null && imageView!=null) {
					imageView.setImageBitmap(pickedBitmap);
				}
			}
		} catch(Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * 压缩图片并且获取缩放后的图片地址
	 * @param widthPixels
	 * @param minHeight
	 * @return 返回缩放后的图片地址
	 */
	public String compressAndGetPath(int widthPixels, int minHeight) {

		String  resultPath=null;
		try {
			if (!imageDir.exists()) {

				imageDir.mkdirs();
			}
			File bitmapFile = new File(imageDir, fileName);
			// Meant for after a camera capture, when the photo already sits at imageDir/fileName.
			// The path is returned even if compressFile found no file or failed, so the return
			// value alone does not show success.
			Bitmap pickedBitmap=compressFile(bitmapFile,widthPixels, minHeight);
			if(pickedBitmap != null && imageView!=null) {
				imageView.setImageBitmap(pickedBitmap);
			}
			resultPath=bitmapFile.getAbsolutePath();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

		return resultPath;
	}

	/***
	 * 压缩图片
	 * @param bitmapFile
	 * @param widthPixels
	 * @param minHeight
	 * @return 返回缩放后的bitmap
	 */
	private Bitmap compressFile(File bitmapFile,int widthPixels, int minHeight) {

		Bitmap bitmap=null;

		try {
			// 目标尺寸最大为320x480
			int reqWidth,reqHeight;
		    // The requested size is capped at 320 wide and 480 high; widthPixels 1080 and
		    // minHeight 400 give 320×400.
		    reqWidth=widthPixels;
		    reqHeight = minHeight;
		    if(widthPixels > 320){ reqWidth=320; }
		    if(minHeight > 480){ reqHeight=480; }

			bitmap=decodeSampledBitmap(bitmapFile,reqWidth, reqHeight);  
			if(bitmap!=null){
				// Writes the downscaled bitmap back over its own source, so the file on disk ends
				// at the sampled size.
				BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(new FileOutputStream(bitmapFile));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,bufferedOutputStream);
				} finally {
					bufferedOutputStream.close();
				}

			}

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return bitmap;
	}

	private Bitmap decodeSampledBitmap(File bitmapFile,int reqWidth, int reqHeight) {   

		Bitmap bitmap=null;
		try {

			if(bitmapFile.exists()){
				// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小  
				BitmapFactory.Options options = new BitmapFactory.Options();  
				// The first pass decodes no pixels and only fills outWidth and outHeight for
				// calculateInSampleSize. For an unreadable file those are -1, which yields a
				// sample size of 1, and the second decode returns null.
				options.inJustDecodeBounds = true;  

				BitmapFactory.decodeFile(bitmapFile.getPath(), options);  
				// 调用上面定义的方法计算inSampleSize值  
				options.inSampleSize = calculateInSampleSize(options, reqWidth,  reqHeight);  
				// 使用获取到的inSampleSize值再次解析图片  
				options.inJustDecodeBounds = false;  
				bitmap=BitmapFactory.decodeFile(bitmapFile.getPath(), options);
			}


		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

		return bitmap;

	}  

	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {  
		//源图片的高度和宽度
		int inSampleSize=1;
		try {
			int height = options.outHeight;  
			int width = options.outWidth;  

			// Example: an image 3000 wide and 4000 high with a 320×480 request gives heightRatio
			// round(8.33)=8 and widthRatio round(9.38)=9. The smaller value, 8, decodes the image
			// to 375×500. The decoder rounds a value that is not a power of two down to one, so 9
			// would act as 8. An image already within the request keeps 1 and decodes at full
			// size.
			if (height > reqHeight || width > reqWidth) {  
				// 计算出实际宽高和目标宽高的比率  
				final int heightRatio = Math.round((float) height / (float) reqHeight);  
				final int widthRatio = Math.round((float) width / (float) reqWidth);  
				// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高  
				// 一定都会大于等于目标的宽和高。  
				inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return inSampleSize;  
	}

	public Bitmap loadScaledBitmap(File file,int widthPixels, int minHeight){

		Bitmap bitmap=null;

		try {

			// 目标尺寸最大为720x1280
			int reqWidth,reqHeight;
			reqWidth=widthPixels;
			reqHeight = minHeight;
			// Caps at 720×1280 and, unlike compressFile, leaves the file unchanged.
			if(widthPixels > 720){ reqWidth=720; }
			if(minHeight > 1280){ reqHeight=1280; }


			bitmap=decodeSampledBitmap(file,reqWidth, reqHeight);

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return bitmap;
	}

	/**
	 * Same steps and caps as loadScaledBitmap.
	 */
	public Bitmap loadScaledBitmapAlt(File file,int widthPixels, int minHeight){
		Bitmap bitmap=null;
		try {

			// 目标尺寸最大为720x1280
			int reqWidth,reqHeight;
			reqWidth=widthPixels;
			reqHeight = minHeight;
			if(widthPixels > 720){ reqWidth=720; }
			if(minHeight > 1280){ reqHeight=1280; }

			bitmap=decodeSampledBitmap(file,reqWidth, reqHeight);

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return bitmap;
	}


}
