package compress.image.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picture to fit within a maximum width and height (keeping its proportions) and writes
 * it in the given format and quality into a destination folder, under the source file's name.
 * Made through its Builder: new ImageCompressor.Builder(context).setMaxWidth(720f)...build().
 */
public class ImageCompressor {

    private final float maxWidth;
    private final float maxHeight;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;
    private final Bitmap.Config bitmapConfig;
    private final String destinationDirectoryPath;

    private ImageCompressor(Builder builder) {
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        quality = builder.quality;
        compressFormat = builder.compressFormat;
        bitmapConfig = builder.bitmapConfig;
        destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    /** Writes the shrunk copy of file and returns it; fails with IllegalStateException. */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalStateException("not a picture: " + file);
        }
        float scale = Math.min(1f, Math.min(maxWidth / options.outWidth, maxHeight / options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = bitmapConfig;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            throw new IllegalStateException("can't read the picture " + file);
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);

        File directory = new File(destinationDirectoryPath);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("can't make " + directory);
        }
        File out = new File(directory, file.getName());
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!scaled.compress(compressFormat, quality, stream)) {
                throw new IllegalStateException("can't write " + out);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + out, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
        return out;
    }

    public static class Builder {
        private float maxWidth = 612.0f;
        private float maxHeight = 816.0f;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public ImageCompressor build() {
            return new ImageCompressor(this);
        }
    }
}
