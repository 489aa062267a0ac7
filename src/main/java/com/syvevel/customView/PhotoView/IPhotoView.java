package com.syvevel.customView.PhotoView;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and tap contract for image views. Its listener types come from PhotoViewAttacher.
 */
public interface IPhotoView {
    public abstract void setAllowParentInterceptOnEdge(boolean allow);

    public abstract void setMinScale(float minScale);

    public abstract float getMinScale();

    public abstract void setMidScale(float midScale);

    public abstract float getMidScale();

    public abstract void setMaxScale(float maxScale);

    public abstract float getMaxScale();

    public abstract void setZoomable(boolean zoomable);
    public abstract float getScale();
    /**
     * Same signature as View.setOnLongClickListener, so a View subclass already satisfies this
     * method.
     */
    public abstract void setOnLongClickListener(
            View.OnLongClickListener listener);

    /**
     * Takes a target scale together with focal coordinates. The scale bounds are set through the
     * min, mid and max setters above.
     */
    public abstract void zoomTo(float scale, float focalX, float focalY);

    public abstract void setOnPhotoTapListener(
            PhotoViewAttacher.OnPhotoTapListener listener);

    public abstract void setOnViewTapListener(
            PhotoViewAttacher.OnViewTapListener listener);

    public abstract ImageView.ScaleType getScaleType();

    public abstract void setScaleType(ImageView.ScaleType mScaleType);
    public void setOnMatrixChangeListener(
            PhotoViewAttacher.OnMatrixChangeListener listener);
    public boolean isZoomable();

    public abstract RectF getDisplayRect();
}
