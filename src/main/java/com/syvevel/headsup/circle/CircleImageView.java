/*
 * Draws the view's image as an anti-aliased circle filled by a BitmapShader, with an optional
 * stroked ring around it, inside the padded area. Every image setter turns the new content into
 * mBitmap and calls updateShader. updateShader rebuilds the shader, both radii and the center-crop
 * matrix from the current view size, padding and border width, and onSizeChanged and
 * setBorderWidth run it again. onDraw only paints the two circles from that cached state and never
 * calls the ImageView drawing. updateShader can be reached before init() has run, so it sets
 * mSetupPending and init() replays it.
 */
package com.syvevel.headsup.circle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.syvevel.im.ResourceIds;
import com.log.Logger;

public class CircleImageView extends ImageView {
    private static final int DEFAULT_PADDING = 2;
    private static final int DEFAULT_BORDER_WIDTH = 2;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private final RectF mDrawableBounds = new RectF();
    /**
     * Padded area shrunk by the border width on every side; the image circle and the shader matrix
     * are fitted to this rectangle.
     */
    private final RectF mImageBounds = new RectF();
    private int mBitmapWidth;
    private int mBitmapHeight;

    private final Matrix mShaderMatrix = new Matrix();
    private final Paint mImagePaint = new Paint();
    private final Paint mBorderPaint = new Paint();

    private int mBorderWidth = DEFAULT_BORDER_WIDTH;

    private ColorStateList mBorderColors;
    private int mBorderColor;

    private Bitmap mBitmap;
    private BitmapShader mShader;
    /**
     * Half the shorter side of mImageBounds, while mBorderRadius is half the shorter padded side
     * minus half the border width.
     */
    private float mDrawableRadius;
    private float mBorderRadius;

    private ColorFilter mColorFilter;

    /**
     * Neither flag has an initializer, so a value set while the superclass constructor runs is not
     * reset afterwards, and init() can read it.
     */
    private boolean mReady;
    private boolean mSetupPending;

    /**
     * Padding is copied once in the three-argument constructor and is not read again here; with
     * the one-argument constructor all four stay 0.
     */
    private int mPaddingTop;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingBottom;

    public CircleImageView(Context context) {
        super(context);
        init();
    }
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.styleable.CircleImageView, defStyle, 0);
        // Index 0 of the styleable array is read as the border width in pixels (default 2) and
        // index 1 as a color state list.
        mBorderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        mBorderColors = a.getColorStateList(1);
        if (mBorderColors != null) {
            // The color is picked for the current drawable state, or -1 when no state matches;
            // with no list the border is white.
            mBorderColor = mBorderColors.getColorForState(getDrawableState(),-1);
        } else {
            mBorderColor = Color.WHITE;
        }

        a.recycle();

        mPaddingTop   = this.getPaddingTop();
        mPaddingLeft  = this.getPaddingLeft();
        mPaddingRight = this.getPaddingRight();
        mPaddingBottom= this.getPaddingBottom();

        init();
    }

    private void init() {
        // Calls super directly because the override below only validates and never forwards.
        super.setScaleType(SCALE_TYPE);
        mReady = true;

        // Replays an updateShader request made earlier, such as one from an image set while the
        // superclass constructor ran.
        if (mSetupPending) {
            updateShader();
            mSetupPending = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but does nothing since it is already set; any other type throws.
        if(scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn, not even the border.
        if(getDrawable() == null) {
            return;
        }

        // The center uses integer division of the padded size, so a 101 px wide view with no
        // padding gives x = 50. The shader on mImagePaint fills the circle.
        canvas.drawCircle(mPaddingLeft+(this.getWidth()-mPaddingRight-mPaddingLeft)/2, mPaddingTop+(this.getHeight()-mPaddingTop-mPaddingBottom)/2, mDrawableRadius, mImagePaint);

        // For a 100 px square with border 2, mBorderRadius is 49 and the stroke spans 48 to 50,
        // while mDrawableRadius is 48 and meets its inner edge.
        if (mBorderWidth != 0) {
            mBorderPaint.setColor(mBorderColor);
            canvas.drawCircle(mPaddingLeft+(this.getWidth()-mPaddingRight-mPaddingLeft)/2, mPaddingTop+(this.getHeight()-mPaddingTop-mPaddingBottom)/2, mBorderRadius, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { 
    	 boolean ret = false;
         // Border feedback needs a color state list and a clickable view; either way the event
         // goes to super and its result is returned.
         if (mBorderColors != null && isClickable()) {
        	 switch (event.getAction()) {
        	     case MotionEvent.ACTION_UP:
        	     case MotionEvent.ACTION_CANCEL:
        	    	 // Release or cancel restores the list's default color; every other action
        	    	 // takes the color for the current drawable state.
        	    	 mBorderColor = mBorderColors.getDefaultColor();
        	    	 break;
        	     default:
     	    	     mBorderColor = mBorderColors.getColorForState(getDrawableState(),-1);
              	 break;
   	        }
         	invalidate();
         	ret = super.onTouchEvent(event);
        } else {
        	ret = super.onTouchEvent(event);
        }
        return ret; 
    } 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds, radii and matrix all depend on width and height, so they are rebuilt on each
        // size change.
        updateShader();
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        // onDraw sets the paint color from mBorderColor anyway; the early return only skips a
        // redundant invalidate.
        if (borderColor == mBorderColor) {
            return;
        }
        mBorderColor = borderColor;
        mBorderPaint.setColor(mBorderColor);
        invalidate();
    }
   
    public int getBorderWidth() {
        return mBorderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == mBorderWidth) {
            return;
        }

        mBorderWidth = borderWidth;
        // Width feeds both radii, the image bounds and the matrix offset, so a full rebuild is
        // needed, not just an invalidate.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = getBitmapFromDrawable(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The superclass first resolves the resource or URI into a drawable, which is then
        // converted here.
        mBitmap = getBitmapFromDrawable(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        mBitmap = getBitmapFromDrawable(getDrawable());
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference; the filter goes only to mImagePaint, the paint that draws the
        // image.
        if (cf == mColorFilter) {
            return;
        }

        mColorFilter = cf;
        mImagePaint.setColorFilter(mColorFilter);
        invalidate();
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // Bitmap drawables are used as they are, without making a copy.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A solid color only needs a 2x2 bitmap, since the CLAMP shader stretches its edge
                // pixels over the whole circle.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                // A drawable without a positive intrinsic size yields null, which updateShader
                // treats as nothing to rebuild.
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    return null;
                }
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The drawable is drawn inset by the captured padding inside the new bitmap.
            drawable.setBounds(mPaddingLeft, mPaddingTop, canvas.getWidth() - mPaddingRight, canvas.getHeight()-mPaddingBottom);
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    private void updateShader() {
        // Before init() the request is only recorded, because the bounds and paints may not exist
        // yet.
        if(!mReady) {
            mSetupPending = true;
            return;
        }

        if(mBitmap == null) {
            return;
        }
                                                                    
        // CLAMP repeats edge pixels wherever the scaled bitmap does not cover the circle.
        mShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mImagePaint.setAntiAlias(true);
        mImagePaint.setShader(mShader);
        
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();
        
        mDrawableBounds.set(mPaddingLeft, mPaddingTop, this.getWidth()-mPaddingRight, this.getHeight()-mPaddingBottom);
        // Subtracting the border width keeps the whole stroke inside the padded area, since the
        // stroke is centered on this radius.
        mBorderRadius = Math.min((mDrawableBounds.height() - mBorderWidth) / 2.0f, (mDrawableBounds.width() - mBorderWidth) / 2.0f);
                              
        mImageBounds.set(mBorderWidth+mPaddingLeft, mBorderWidth+mPaddingTop, this.getWidth()-mPaddingRight-mBorderWidth, this.getHeight()-mPaddingBottom-mBorderWidth);  
        // The shorter side sets the radius, so a non-square view gets a circle centered in it.
        mDrawableRadius = Math.min(mImageBounds.height() / 2.0f,mImageBounds.width() / 2.0f); 
        Logger.log("mDrawableRadius",""+mDrawableRadius);                         

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Scales the bitmap to fill the image bounds and centers it.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx;
        float dy;

        // Resets to identity so this call's scale and translation do not compound with the
        // previous ones.
        mShaderMatrix.set(null);          

        // Cross-multiplied aspect test, true when the bitmap is relatively wider than the bounds:
        // it is scaled to the height and its sides are cropped. For a 200x100 bitmap in 96x96
        // bounds, 19200 > 9600, scale 0.96, scaled width 192, dx = -48.
        if (mBitmapWidth * mImageBounds.height() > mImageBounds.width() * mBitmapHeight) {
            scale = mImageBounds.height() / (float) mBitmapHeight;
            dx = (mImageBounds.width() - mBitmapWidth * scale) * 0.5f; 
            dy = 0;
        } else {
            scale = mImageBounds.width() / (float) mBitmapWidth;
            dx = 0;
            dy = (mImageBounds.height() - mBitmapHeight * scale) * 0.5f;
        }

        mShaderMatrix.setScale(scale, scale);
        // Adding 0.5 and casting truncates toward zero, so dx -48 becomes -47; padding plus border
        // width then moves the image into the inner bounds.
        mShaderMatrix.postTranslate((int)(dx+0.5f) + mPaddingLeft + mBorderWidth, (int)(dy+0.5f) + mPaddingTop + mBorderWidth);
        // The shader is already set on mImagePaint, so replacing its matrix is enough for the next
        // draw.
        mShader.setLocalMatrix(mShaderMatrix); 
    }
}
