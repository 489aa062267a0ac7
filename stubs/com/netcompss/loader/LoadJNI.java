// Stand-in for ffmpeg4android's native loader (its libloader-jni and ffmpeg libraries are native
// code that is not rebuilt): run always fails, so callers take their not-compressed path.
package com.netcompss.loader;

import android.content.Context;

public final class LoadJNI {

    public void run(String[] args, String workFolder, Context ctx) {
        run(args, workFolder, ctx, true);
    }

    public void run(String[] args, String workFolder, Context ctx, boolean isValidate) {
        throw new UnsupportedOperationException("ffmpeg is not available in this build");
    }
}
