package com.syvevel.im.tryant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Picture check code: createBitmap draws a new random four-character code with noise lines, and
 * getCode returns the code last drawn, for comparing with what the user typed.
 */
public class VerifyCodeManager {
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static VerifyCodeManager instance;

    private final float density;
    private final Random random = new Random();
    private String code = "";

    private VerifyCodeManager(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static synchronized VerifyCodeManager getInstance(Context context) {
        if (instance == null) {
            instance = new VerifyCodeManager(context.getApplicationContext());
        }
        return instance;
    }

    public Bitmap createBitmap() {
        int width = (int) (100 * density);
        int height = (int) (40 * density);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        int step = width / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2f, height * 0.7f, paint);
        }
        paint.setStrokeWidth(density);
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return code;
    }
}
