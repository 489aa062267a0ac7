package com.quatenix.share;

import android.content.Context;

/**
 * Looks up the album picker's resources by name.
 */
public class ResourceHelper {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static int getDrawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
