/*
 * Turns an ImageView into a pan-and-pinch viewer by driving its image matrix from touch events. On
 * a first finger down the listener snapshots the matrix and touch point and enters DRAG. When a
 * second finger lands far enough away it records the midpoint and enters ZOOM. Each move rebuilds
 * the matrix from that snapshot plus a translation or scale, so changes are measured from the
 * gesture's start rather than added up per event. After every event limitZoom() bounds the scale
 * and centerImage() keeps the image centred or edge-aligned against the screen size. Both
 * constructors run init().
 */
package com.syvevel.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
    /**
     * matrix is the transform shown on screen; savedMatrix holds its value when the current
     * gesture began.
     */
    Matrix matrix = new Matrix();
    /**
     * A zoom that passes this scale is reverted to the snapshot taken at gesture start.
     */
    static final float MAX_SCALE = 15.0F;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private DisplayMetrics displayMetrics;
    private Bitmap bitmap = null;
    int mode = NONE;
    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    PointF mid = new PointF();
    /**
     * Finger distance when the pinch began; move events divide the new distance by it.
     */
    float oldDist = 1f;
    float minScale = 1.0f;
    public ZoomImageView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public void init() {
        displayMetrics = getContext().getResources().getDisplayMetrics();
        // The bitmap is assigned only here, from whatever drawable the view holds at construction,
        // so centring later uses that bitmap's size.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if(bitmapDrawable != null){
            bitmap = bitmapDrawable.getBitmap();
        }
        // MATRIX scale type is what makes setImageMatrix take effect.
        setScaleType(ScaleType.MATRIX);
        setImageBitmap(bitmap);
        if(bitmap != null){
            centerImage(true, true);
        }
        setImageMatrix(matrix);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match for any finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        // Two fingers 10 px apart or closer stay in the current mode instead of
                        // starting a zoom.
                        if (spacing(event) > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // The offset is from the down point, e.g. a down at (100,200) and a
                            // move to (130,180) shifts the snapshot by (30,-20).
                            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // The ratio is applied about the finger midpoint, e.g. 300 px now
                                // over 200 px at start scales the snapshot by 1.5.
                                float scale = (newDist / oldDist);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers ends the gesture; moves are ignored until the
                        // next first-finger down.
                        mode = NONE;
                        break;
                }

                // Runs after every event type, including down and up, so bounds and centring are
                // applied continuously.
                limitZoom();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    protected void centerImage(boolean horizontal, boolean vertical) {

        float deltaX = 0, deltaY = 0;
        Matrix m = new Matrix();
        m.set(matrix);
        // Mapping the bitmap's bounds through the current matrix gives the image's on-screen
        // rectangle.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        float height = rect.height();
        float width = rect.width();

        if (vertical) {
            // Simple case: the scaled image is smaller than the screen, so center
            // it
            int screenHeigth = displayMetrics.heightPixels;
            // A shorter image is centred, e.g. a screen 1920 px high, an image 1000 px high and a
            // top of 100 give deltaY = (1920-1000)/2-100 = 360. A taller one has its top pulled up
            // to 0 or its bottom pulled down to the screen edge.
            if (height < screenHeigth) {
                deltaY = (screenHeigth - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < screenHeigth) {
                deltaY = screenHeigth - rect.bottom;
            }
        }

        if (horizontal) {
            int screenWidth =  displayMetrics.widthPixels;
            // Same rule along the width: narrower images are centred, wider ones have a left gap
            // or right gap closed.
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;
            }
        }

        // The shift is post-applied, so it is in screen pixels after any scaling.
        matrix.postTranslate(deltaX, deltaY);
    }

    private void limitZoom() {
        // Only the X scale is checked; gestures scale both axes by the same factor.
        float[] p = new float[9];
        matrix.getValues(p);
        if (mode == ZOOM) {
            // setScale replaces the whole matrix with a pure scale, dropping any translation; the
            // centring below then repositions the image.
            if (p[Matrix.MSCALE_X] < minScale) {
                // 最小的缩小倍数
                matrix.setScale(minScale, minScale);
            }
            if (p[Matrix.MSCALE_X] > MAX_SCALE) {
                matrix.set(savedMatrix);
            }
        }
        // centerImage() reads the bitmap's size, so it is skipped when no bitmap was captured.
        if (bitmap != null) {
            centerImage(true,true);
        }
    }

    private float spacing(MotionEvent event) {
        // Uses the first two pointers; it is called only from pointer-down and zoom-mode moves,
        // where at least two are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        // The midpoint is the average of the first two pointers and becomes the fixed point of the
        // pinch scale.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
