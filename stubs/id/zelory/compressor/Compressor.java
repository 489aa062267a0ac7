// Stand-in for Compressor 1.x (id.zelory:compressor; only 2.x and 3.x are served, without the
// Builder this app calls): scales an image down to fit the maximum size and writes it with the
// given format and quality into the destination directory, using android.graphics.
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Compressor {
    private float maxWidth = 612.0f;
    private float maxHeight = 816.0f;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String destinationDirectoryPath;

    private Compressor(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
    }

    public static Compressor getDefault(Context context) {
        return new Compressor(context);
    }

    /** Writes the compressed copy under the source file's name; null when the image can't be read. */
    public File compressToFile(File file) {
        Bitmap bitmap = compressToBitmap(file);
        if (bitmap == null) {
            return null;
        }
        File dir = new File(destinationDirectoryPath);
        if (!dir.exists()) dir.mkdirs();
        File out = new File(dir, file.getName());
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(compressFormat, quality, fos);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        return out;
    }

    public Bitmap compressToBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int w = options.outWidth, h = options.outHeight;
        if (w <= 0 || h <= 0) {
            return null;
        }
        float scale = Math.min(1f, Math.min(maxWidth / w, maxHeight / h));
        int sample = 1;
        while (w / (sample * 2) >= w * scale && h / (sample * 2) >= h * scale) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = bitmapConfig;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return null;
        }
        int tw = Math.max(1, Math.round(w * scale)), th = Math.max(1, Math.round(h * scale));
        Matrix matrix = new Matrix();
        matrix.postScale(tw / (float) decoded.getWidth(), th / (float) decoded.getHeight());
        matrix.postRotate(rotation(file));
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) decoded.recycle();
        return result;
    }

    private static int rotation(File file) {
        try {
            int o = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private final Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }

        public Builder setMaxWidth(float maxWidth) {
            compressor.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            compressor.maxHeight = maxHeight;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat format) {
            compressor.compressFormat = format;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config config) {
            compressor.bitmapConfig = config;
            return this;
        }

        public Builder setQuality(int quality) {
            compressor.quality = quality;
            return this;
        }

        public Builder setDestinationDirectoryPath(String path) {
            compressor.destinationDirectoryPath = path;
            return this;
        }

        public Compressor build() {
            return compressor;
        }
    }
}
