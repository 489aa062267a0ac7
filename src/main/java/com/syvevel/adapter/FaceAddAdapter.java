/*
 * Shows a list of FaceAddItem pictures, loading each item's url into a reused row through the
 * shared ImageLoader. A row is inflated from face_add_item only when none is offered for reuse. A
 * recycled row keeps its holder in the view's tag, so getView only rebinds the picture.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.FaceAddItem;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class FaceAddAdapter extends BaseAdapter {
    private List<FaceAddItem> faces;
    private Context context;

    /**
     * The list is held by reference, and getCount reads its size on each call, so changes show
     * after notifyDataSetChanged.
     */
    public FaceAddAdapter(Context context, List<FaceAddItem> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaceAddViewHolder holder;
        // A recycled row already carries its holder as its tag, so only a new row pays for
        // inflation and the findViewById lookups.
        if (convertView != null) {
            holder = (FaceAddViewHolder)convertView.getTag();
        }else {
            holder = new FaceAddViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.face_add_item,null);
            holder.picture = (ImageView)convertView.findViewById(R.id.face_add_pic);
            holder.checkbox = (ImageView)convertView.findViewById(R.id.face_add_checkbox);
            convertView.setTag(holder);
        }
        // With an empty url any pending load is cancelled and the picture is cleared, so a recycled
        // cell doesn't keep the image it last showed.
        String url = faces.get(position).getUrl();
        // ImageLoader ties each load to its ImageView, so a later display call for the same
        // recycled view replaces the load still pending for the row it showed before.
        if (!TextUtils.isEmpty(url))
            ImageLoader.getInstance().displayImage(faces.get(position).getUrl(),holder.picture, ImageLoaderUtils.buildHeadOptions());
        else {
            ImageLoader.getInstance().cancelDisplayTask(holder.picture);
            holder.picture.setImageDrawable(null);
        }
        return convertView;
    }

    static class FaceAddViewHolder{
        ImageView picture;
        ImageView checkbox;
    }
}
