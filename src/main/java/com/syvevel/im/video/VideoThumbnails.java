/*
 * Builds a Bitmap preview for a video path or URL by driving android.media.MediaMetadataRetriever
 * through reflection. It returns null instead of throwing on any failure.
 */
package com.syvevel.im.video;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.log.Logger;

public class VideoThumbnails {
    @SuppressLint({"NewApi"})
    public static Bitmap createVideoThumbnail(String url) {
        Class<?> clazz = null;
        Object instance = null;
        try {
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getMethod("setDataSource", new Class[]{String.class});
            method.invoke(instance, new Object[]{url});
            Bitmap bitmap;
            byte[] bytes;
            // Above API level 9, the embedded picture (such as cover art) is decoded first. If
            // there is none, or it cannot be decoded, getFrameAtTime() with no arguments supplies
            // a frame. Older versions call captureFrame.
            if(Build.VERSION.SDK_INT > 9) {
                // prefer the embedded picture, fall back to a frame of the video
                bytes = (byte[])((byte[])clazz.getMethod("getEmbeddedPicture", new Class[0]).invoke(instance, new Object[0]));
                if(bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if(bitmap != null) {
                        return bitmap;
                    }
                }
                bitmap = (Bitmap)clazz.getMethod("getFrameAtTime", new Class[0]).invoke(instance, new Object[0]);
                return bitmap;
            } else {
                bitmap = (Bitmap)clazz.getMethod("captureFrame", new Class[0]).invoke(instance, new Object[0]);
                return bitmap;
            }
        } catch (IllegalArgumentException ex) {
            return null;
        } catch (InstantiationException ex) {
            Logger.log("TAG", "createVideoThumbnail" + ex);
            return null;
        } catch (InvocationTargetException ex) {
            Logger.log("TAG", "createVideoThumbnail" + ex);
            return null;
        } catch (ClassNotFoundException ex) {
            Logger.log("TAG", "createVideoThumbnail" + ex);
            return null;
        } catch (NoSuchMethodException ex) {
            Logger.log("TAG", "createVideoThumbnail" + ex);
            return null;
        } catch (IllegalAccessException ex) {
            Logger.log("TAG", "createVideoThumbnail" + ex);
            return null;
        } catch (RuntimeException ex) {
            return null;
        } finally {
            // The retriever is released whether or not a bitmap was returned; clazz is always set
            // when instance is. Errors from release are swallowed, so they cannot replace the
            // value already being returned.
            if (instance != null) {
                try {
                    Method releaseMethod = clazz.getMethod("release", new Class[0]);
                    releaseMethod.invoke(instance, new Object[0]);
                } catch (Exception ignored) {
                    ;
                }
            }

        }
    }
}
