/*
 * Lets an Activity get an avatar image from the gallery or the camera, then crop or downscale it,
 * save it as a file under one shared external-storage directory, and show it in an ImageView if
 * one was given. A show method stores the context, the activity and a new file name, then builds
 * and shows a two-button dialog. The buttons start activities with request codes 11 (gallery) and
 * 12 (camera), and startCrop uses 13. The host activity must pass its results to startCrop,
 * saveCroppedBitmap, handleGalleryResult or processCapturedImage, which all use the same fileName,
 * so a show method has to be called first. Failures are caught and logged, and the methods return
 * null instead of throwing.
 */
package com.syvevel.im.tryant.util;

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

public class AvatarPicker {
	private static final String logTag = "YJBAppCamera";

	/**
	 * Every method that writes or reads here calls mkdirs first when the directory is missing, so
	 * no code needs to create it ahead of time.
	 */
	public static File imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "imge");
	private Context context = null;
	private Activity activity = null;

	public AlertDialog.Builder dialogBuilder = null;

	/**
	 * Set again on each show call. The camera output, the crop fallback source and every saved
	 * result use this one name, so calling show again before the results arrive sends them to a
	 * new file.
	 */
	private String fileName = "";
	private ImageView imageView = null;
	private View view = null;

	public void showDialogWithImageView(Context mContext, ImageView mImageView) {
		try {

			imageView = mImageView;

			context = mContext;
			// If the context is not an Activity, this cast throws ClassCastException. The catch
			// below logs it and no dialog appears.
			activity = (Activity) context;

			// The name is made before the dialog exists because the camera button reads this field
			// when it is clicked.
			fileName = generateFileName() + ".png";
			createDialog();
			dialogBuilder.show();
		} catch (Exception e) {
			Logger.log(logTag, e.toString());
		}
	}

	public void showDialog(Context mContext) {
		try {

			// imageView is not cleared here, so an ImageView passed to an earlier
			// showDialogWithImageView call still receives results.
			context = mContext;
			activity = (Activity) context;

			fileName = generateFileName() + ".png";
			createDialog();
			dialogBuilder.show();
		} catch (Exception e) {
			Logger.log(logTag, e.toString());
		}
	}

	public String generateFileName() {
		String fileName = null;

		try {
			Date date = new Date();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

			// Gives a 14-digit timestamp, an underscore, then the UUID without hyphens. If this
			// throws, null is returned and callers end up with the file name "null.png".
			fileName = simpleDateFormat.format(date) + "_" + generateUuid();
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return fileName;
	}

	public String generateUuid() {
		String uuid = null;
		try {
			uuid = UUID.randomUUID() + "";
			// Removing the four hyphens leaves 32 hex characters.
			uuid = uuid.replaceAll("-", "");
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
			uuid = "99999999";
		}
		return uuid;
	}

	public View getView() {
		return view;
	}

	/**
	 * Any exception here is dropped silently. The caller's show() then fails on a null or partly
	 * built builder, and that failure is caught and logged there.
	 */
	private void createDialog() {
		try {
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle("获取头像");
			dialogBuilder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The picker returns the chosen image's content URI in the result intent
						// under request code 11, and handleGalleryResult reads it from there.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						activity.startActivityForResult(intent,
								11);

					} catch (Exception ex) {
						Logger.log(logTag, ex.toString());
					}
				}
			});

			dialogBuilder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (!imageDir.exists()) {
							imageDir.mkdirs();
						}

						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full-size photo to imageDir/fileName. That is why
						// processCapturedImage and startCrop with null data look for the photo in
						// that file and not in the result intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, fileName)));
						activity.startActivityForResult(intent, 12);
					} catch (Exception ex) {
						Logger.log(logTag, ex.toString());
					}
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * When data is null, the source is the camera file. The crop is square (aspect 1:1) with the
	 * requested output size, and return-data makes the cropped bitmap come back in the "data"
	 * extra that saveCroppedBitmap reads.
	 */
	public void startCrop(Intent data, int outputWidth, int outputHeight) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
			} else {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				uri = Uri.fromFile(new File(imageDir, fileName)); // from file
			}

			if (uri != null) {
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", outputWidth);
				intent.putExtra("outputY", outputHeight);
				intent.putExtra("return-data", true);
				activity.startActivityForResult(intent, 13);
			} else {
				activity.startActivityForResult(intent, -1);
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
	}

	/**
	 * Returns the saved file's absolute path only if compress reports success. A missing bundle or
	 * any exception gives null.
	 */
	public String saveCroppedBitmap(Intent croppedIntent) {
		String filePath = null;
		try {
			Bundle croppedBundle = croppedIntent.getExtras();
			if (croppedBundle != null) {
				Bitmap bitmap = croppedBundle.getParcelable("data");
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
				try {
					if (!imageDir.exists()) {
						imageDir.mkdirs();
					}
					File file = new File(imageDir, fileName);

					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					boolean saved;
					try {
						// JPEG at quality 100. The finally block closes the stream even if
						// compress throws.
						saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					} finally {
						bos.close();
					}
					if (saved == true) {
						Logger.log(logTag, "图片地址----" + file.getAbsolutePath());
						filePath = file.getAbsolutePath();
					}
				} catch (Exception ex) {
					Logger.log(logTag, ex.toString());
				}
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return filePath;
	}

	/**
	 * Reads the whole file into a byte array and decodes it at full resolution. A missing or
	 * undecodable file gives null.
	 */
	public Bitmap loadBitmapFromPath(String filePath) {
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
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				byte[] data = baos.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				baos.close();
				fis.close();
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}

		return bitmap;
	}

	public void handleGalleryResult(Intent data, int width, int height) {
		try {
			// A null data intent throws here, and the outer catch logs it.
			Uri originalUri = data.getData();
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), originalUri);
			if (bitmap != null) {
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				File file = new File(imageDir, fileName);
				// The full-size picked image is written first so that scaleAndSave can decode it
				// from disk with subsampling and then overwrite it.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} finally {
					bos.close();
				}

				bitmap = scaleAndSave(file, width, height);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
	}

	/**
	 * The path is returned even if scaling fails, so it may point to an unscaled or missing file.
	 */
	public String processCapturedImage(int width, int height) {
		String filePath = null;
		try {
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			File file = new File(imageDir, fileName);

			Bitmap bitmap = scaleAndSave(file, width, height);
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}

			filePath = file.getAbsolutePath();
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return filePath;
	}

	//仅仅用图片缩放压缩
	private Bitmap scaleAndSave(File file, int width, int height) {
		Bitmap bitmap = null;
		try {
			// Caps the request at 320x480. For example, a request of 640x960 becomes 320x480, and
			// one of 200x300 is left unchanged.
			width = width > 320 ? 320 : width;
			height = height > 480 ? 480 : height;

			bitmap = decodeScaled(file, width, height);

			if (bitmap != null) {
				// Overwrites the source file with the smaller decoded bitmap.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				} finally {
					bos.close();
				}
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return bitmap;
	}

	private Bitmap decodeScaled(File file, int width, int height) {
		Bitmap bitmap = null;
		try {
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This first pass fills only outWidth and outHeight and loads no pixels. The
				// second decode uses the computed sample size.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				options.inSampleSize = calculateSampleSize(options, width, height);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return bitmap;
	}

	private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		try {
			final int width = options.outWidth;
			final int height = options.outHeight;
			// Images no larger than the request keep sample size 1. Taking the smaller of the two
			// rounded ratios keeps both sides at least roughly as large as requested. For example,
			// a 3000x4000 image with a 320x480 request gives round(9.375)=9 and round(8.33)=8, so
			// 8 is used.
			if (width > reqWidth || height > reqHeight) {
				final int halfWidth = Math.round((float) width / (float) reqWidth);
				final int halfHeight = Math.round((float) height / (float) reqHeight);
				sampleSize = halfWidth < halfHeight ? halfWidth : halfHeight;
			}
		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return sampleSize;
	}

	/**
	 * Same decoding as scaleAndSave but with a larger 480x800 cap, and nothing is written back to
	 * the file.
	 */
	public Bitmap loadSampledBitmap(File file, int width, int height) {
		Bitmap bitmap = null;
		try {
			width = width > 480 ? 480 : width;
			height = height > 800 ? 800 : height;

			bitmap = decodeScaled(file, width, height);

			if (bitmap == null) {
				bitmap = null;
			}

		} catch (Exception ex) {
			Logger.log(logTag, ex.toString());
		}
		return bitmap;
	}
}
