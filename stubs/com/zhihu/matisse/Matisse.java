// Stand-in for Matisse (com.zhihu.android:matisse, not served by Maven Central; its later builds
// need AndroidX): picks images through the platform's document picker and gives back their
// uris and file paths.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final WeakReference<Activity> context;
    private final WeakReference<Fragment> fragment;
    /** Set by from(): the resolver that turns picked uris into paths. */
    private static Context appContext;

    private Matisse(Activity activity, Fragment fragment) {
        this.context = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
        if (activity != null) {
            appContext = activity.getApplicationContext();
        }
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity, null);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment.getActivity(), fragment);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** The file paths of the picked items; an item with no file behind it is left out. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        Context app = appContext;
        for (Uri uri : obtainResult(data)) {
            String path = null;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else if (app != null) {
                try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                    if (c != null && c.moveToFirst()) {
                        path = c.getString(0);
                    }
                } catch (RuntimeException e) {
                    path = null;
                }
            }
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return context.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }
}
