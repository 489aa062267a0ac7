/*
 * A grid cell that shows one emoji image loaded over HTTP and, as a Checkable, marks itself
 * selected. setChecked keeps the checked flag and the marker's visibility in step, and toggle also
 * goes through it.
 */
package com.syvevel.im.module.emotions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class EmotionGridItemView extends RelativeLayout implements Checkable {

    private ImageView imageView = null;
    private ImageView selectIcon = null;
    private boolean checked;

    private Context context;

    /**
     * Inflates the cell layout into this view itself, so the image and marker children must exist
     * in that layout for both lookups to return non-null.
     */
    public EmotionGridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.grid_view_item, this);
        imageView = (ImageView) findViewById(R.id.img_view);
        selectIcon = (ImageView) findViewById(R.id.select);
    }

    public EmotionGridItemView(Context context) {
        this(context, null);
    }

    public EmotionGridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // GONE rather than INVISIBLE, so an unchecked cell reserves no space for the marker.
        selectIcon.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setImgResId(String path) {
        if (imageView != null) {
            Logger.log("sssssssssssssssssss", "http://" + path);
            Glide.with(YjbApplication.getInstance()).load("http://" + path).asBitmap().into(imageView);
        }
    }

}
