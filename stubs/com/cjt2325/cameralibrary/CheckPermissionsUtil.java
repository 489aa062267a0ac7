// Part of the CameraLibrary stand-in (see JCameraView): asks for the camera, microphone and
// storage permissions that recording needs.
package com.cjt2325.cameralibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class CheckPermissionsUtil {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Context context;

    public CheckPermissionsUtil(Context context) {
        this.context = context;
    }

    public void requestAllPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String p : PERMISSIONS) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
