/*
 * Drives an image pick or capture flow for an Activity. showPhotoDialog stores the Activity, an
 * optional ImageView and a fresh file name, then shows a dialog whose buttons start the gallery
 * picker (request 11) or the camera (request 12, writing into imageDir). Results reach that
 * Activity's onActivityResult, where cropImage (request 13), saveCapturedBitmap,
 * handleGalleryResult or getScaledImagePath are meant to be called. Each of these reads the
 * activity, imageView and imageFileName fields, so showPhotoDialog must run first. Failures are
 * logged through Logger and swallowed, leaving null results.
 */
package com.syvevel.im.tryant.app;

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

public class CameraHelper {
	private static final String TAG = "tryant_YJBAppCamera";

	public AlertDialog.Builder photoDialog = null;
	/**
	 * Shared by every instance through the static field. If the folder is absent, the camera
	 * click, cropImage, saveCapturedBitmap, handleGalleryResult and getScaledImagePath create it
	 * with mkdirs.
	 */
	public static File imageDir = new File(Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "imge");

	private Context context = null;
	private Activity activity = null;
	/**
	 * Set anew by each showPhotoDialog call. The camera output, the crop fallback, the saved
	 * capture, the gallery copy and the scaled file all use this one name, so a second dialog
	 * shown before the first result is handled points them all at a different file.
	 */
	private String imageFileName = "";
	private View view = null;
	private ImageView imageView = null;

	/**
	 * 弹出对话框，选择获取手机照片
	 * 
	 * @param context
	 */
	public void showPhotoDialog(Context context, ImageView imageView) {
		// The Activity cast throws when context is not an Activity; the catch logs it and no
		// dialog appears.
		try {
			this.imageView = imageView;
			this.context = context;
			this.activity = (Activity) context;
			this.imageFileName = createFileName() + ".png";
			buildPhotoDialog();
			photoDialog.show();

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}

	/**
	 * 弹出对话框，选择获取手机照片
	 * 
	 * @param context
	 */
	public void showPhotoDialog(Context context) {
		try {
			this.context = context;
			this.activity = (Activity) context;
			this.imageFileName = createFileName() + ".png";
			buildPhotoDialog();
			photoDialog.show();

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}

	}

	/**
	 * 根据时间戳生成图片文件名
	 * 
	 * @return
	 */
	public String createFileName() {
		// The name is the 14-digit local time stamp, an underscore and the 32 hex digits from
		// generateUuid, so the UUID part separates names made in the same second. On an exception
		// it returns null.
		String key = "";
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			Date date = new Date();
			key = simpleDateFormat.format(date) + "_" + generateUuid();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			key = null;
		}
		return key;
	}

	/**
	 * 随机生成UUID
	 * 
	 * @return
	 */
	public String generateUuid() {
		// UUID.randomUUID gives 36 characters with four dashes; removing them leaves 32 hex
		// digits. On an exception a fixed fallback string is returned instead.
		String uuid = "";
		try {
			uuid = UUID.randomUUID() + "";
			uuid = uuid.replaceAll("-", "");
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
			uuid = "99999999";
		}
		return uuid;
	}

	public View getView() {
		return view;
	}

	/**
	 * 创建选择相册或拍照的对话框
	 */
	private void buildPhotoDialog() {
		try {
			// The listeners read activity and imageFileName when a button is clicked, not when the
			// dialog is built.
			photoDialog = new AlertDialog.Builder(context);
			photoDialog.setTitle("获取头像");
			photoDialog.setNegativeButton("相册",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// Request code 11 marks a gallery pick; the chosen image's URI
								// comes back as the result Intent's data, which cropImage and
								// handleGalleryResult read.
								activity.startActivityForResult(intent, 11);
							} catch (Exception e) {
								Logger.log(TAG, e.toString());
							}
						}
					});
			photoDialog.setPositiveButton("拍照",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if (!imageDir.exists()) {
									imageDir.mkdirs();
								}
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// EXTRA_OUTPUT asks the camera to write the picture into imageDir
								// under imageFileName. Request code 12 marks this path, and
								// cropImage and getScaledImagePath later find the picture by that
								// same name.
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(imageDir,
												imageFileName)));
								activity.startActivityForResult(intent, 12);
							} catch (Exception e) {
								Logger.log(TAG, e.toString());
							}
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * 图片裁剪
	 * 
	 * @param data
	 *            onActivityResult 中携带来剪切数据
	 */
	public void cropImage(Intent data, int CropX, int CropY) {
		// With a gallery result the crop source is the picked URI. When data is null it falls back
		// to the file named by imageFileName, where the camera was told to write.
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			} else {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				uri = Uri.fromFile(new File(imageDir, imageFileName));
			}
			if (null != uri) {
				intent.setDataAndType(uri, "image/*");
				// Requests a crop returned inline as the "data" extra through return-data, which
				// saveCapturedBitmap reads; request code 13 marks it.
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", CropX);
				intent.putExtra("outputY", CropY);
				intent.putExtra("return-data", true);
				activity.startActivityForResult(intent, 13);
			} else {
				// A negative request code means no result is delivered back to the activity.
				activity.startActivityForResult(intent, -1);
			}

		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * 保存用Camera拍的图片
	 * 
	 * @param data
	 *            onActivityResult中携带的数据
	 */
	public String saveCapturedBitmap(Intent data) {
		String path = null;
		try {
			// data must be non-null: a null Intent throws here and the method returns null. The
			// bitmap under "data" is what a crop with return-data sends back.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bitmap = (Bitmap) bundle.getParcelable("data"); // 取得返回的图片
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				BufferedOutputStream bos;
				try {
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					File myCaptureFile = new File(imageDir, imageFileName);
					bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
					// 用jpeg格式、100品质压缩，并将压缩的文件保存到输出流中
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
						Logger.log(TAG, "图片地址----"
								+ myCaptureFile.getAbsolutePath());
						// The path is returned only when compress reports success. Otherwise, or
						// when the bundle held no bitmap, the result stays null.
						path = myCaptureFile.getAbsolutePath();
					}
					bos.close();
				} catch (Exception e) {
					Logger.log(TAG, e.toString());
				}
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return path;
	}

	/**
	 * 得到bitmap
	 */
	public Bitmap loadBitmap(String filePath) {
		// Reads the whole file into memory in 1024-byte chunks and decodes it at full size without
		// sampling. A missing file or undecodable data yields null.
		Bitmap bitmap = null;
		try {
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			File file = new File(filePath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}
				byte[] byteData = baos.toByteArray();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(byteData, 0,
						byteData.length, opt);
				baos.close();
				fis.close();
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return bitmap;
	}

	/**
	 * 保存从Gallery取得的图片，并且设置到ImageView上
	 */
	public void handleGalleryResult(Intent data, int width, int height) {
		try {
			// Decodes the picked image at full size and writes it as a quality-100 JPEG to
			// imageFileName. scaleAndSaveBitmap then rewrites that file downsampled, and the
			// smaller bitmap is shown on imageView.
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					activity.getContentResolver(), data.getData());
			if (bitmap != null) {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				File imageFile = new File(imageDir, imageFileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(imageFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.close();

				bitmap = scaleAndSaveBitmap(imageFile, width, height);
				if (bitmap != null && imageView != null)
					imageView.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
	}

	/**
	 * Downsamples whatever is already stored under imageFileName, such as a camera capture, and
	 * returns its absolute path. The path is returned even when the file is missing or cannot be
	 * decoded, since only the view update depends on the bitmap.
	 */
	public String getScaledImagePath(int width, int height) {
		String path = null;
		try {
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			File file = new File(imageDir, imageFileName);
			Bitmap bitmap = scaleAndSaveBitmap(file, width, height);
			if (bitmap != null && imageView != null)
				imageView.setImageBitmap(bitmap);

			path = file.getAbsolutePath();
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return path;
	}

	private Bitmap scaleAndSaveBitmap(File file, int width, int height) {
		Bitmap result = null;
		try {
			// Caps the target at 320 by 480: a request of 640 by 960 becomes 320 by 480, while 200
			// by 300 passes unchanged. The decoded result then overwrites the source file as a
			// quality-100 JPEG.
			result = decodeScaledBitmap(file, (width > 320 ? 320 : width),
					(height > 480 ? 480 : height));
			if (result != null) {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				result.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.close();
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return result;
	}

	private Bitmap decodeScaledBitmap(File imageFile, int width, int height) {
		Bitmap bitmap = null;
		try {
			if (imageFile.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only reads outWidth and outHeight, without allocating pixels. The
				// second pass decodes with the sample size computed from them. Returns null when
				// the file is absent.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFile.getPath(), options);
				options.inSampleSize = calculateInSampleSize(options, width,
						height);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(imageFile.getPath(), options);
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return bitmap;
	}

	private int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		try {
			// Raw height and width of image
			int height = options.outHeight;
			int width = options.outWidth;

			// Worked example: a 2000 by 3000 image asked for 320 by 480 gives heightRatio
			// round(6.25)=6 and widthRatio round(6.25)=6, so the sample size is 6. A 1000 by 500
			// image asked for 320 by 480 gives ratios 1 and 3, and the smaller 1 wins. Images
			// within both bounds keep 1.
			if (height > reqHeight || width > reqWidth) {

				// Calculate ratios of height and width to requested height and
				// width
				int heightRatio = Math.round((float) height / (float) reqHeight);
				int widthRatio = Math.round((float) width / (float) reqWidth);

				// Choose the smallest ratio as inSampleSize value, this will
				// guarantee
				// a final image with both dimensions larger than or equal to
				// the
				// requested height and width.
				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return inSampleSize;
	}

	public Bitmap loadScaledBitmap(File file, int width, int height) {
		Bitmap bitmap = null;
		try {
			// Works like scaleAndSaveBitmap, but is capped at 480 by 800 and does not write the
			// result back, so the file on disk stays unchanged.
			bitmap = decodeScaledBitmap(file, (width > 480 ? 480 : width),
					(height > 800 ? 800 : height));
			if (bitmap == null)
				return null;
		} catch (Exception e) {
			Logger.log(TAG, e.toString());
		}
		return bitmap;
	}
}
