package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DownloadedFaceAdapter extends BaseAdapter {
	protected static final String TAG = "FaceDownloadAdapter3";

	private Context context;
	private ArrayList<FaceDownloadInfo> items;
	/**
	 * Held strongly and statically, so the registered listener stays reachable until it is
	 * replaced.
	 */
	public static DownloadedChangeListener downloadListener;
	/**
	 * Wrapped in a WeakReference, so the caller must keep its own reference or get() returns null.
	 */
	public static WeakReference<DownloadedFaceSelectListener> selectListener;

	public DownloadedFaceAdapter(Context context, ArrayList<FaceDownloadInfo> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public static void setSelectListener(DownloadedFaceSelectListener listener) {
		selectListener = new WeakReference<>(listener);
	}

	public interface DownloadedFaceSelectListener {
		public void onFaceSelected(String url);
	}

	public static void setDownloadListener(DownloadedChangeListener listener) {
		downloadListener = listener;
	}

	public interface DownloadedChangeListener {
		public void onDownloadChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadedFaceViewHolder holder = null;
		if (convertView == null) {
			holder = new DownloadedFaceViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.face_download_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.face_download_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.face_download_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.face_download_content);
			holder.button = (Button) convertView
					.findViewById(R.id.btn_face_download);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.face_download_progress);
			holder.details = (RelativeLayout) convertView
					.findViewById(R.id.details);
			convertView.setTag(holder);
		} else {
			holder = (DownloadedFaceViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(items.get(position).faceName)) {
			// Glide is bound to the application, so loads are not tied to the hosting screen's
			// lifecycle.
			Glide.with(YjbApplication.getInstance())
					.load("http://" + items.get(position).faceName)
					.into(holder.image);
		} else {
			// Clearing cancels any load still aimed at this recycled view before the placeholder
			// background goes in.
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
			holder.image
					.setBackgroundResource(R.drawable.head_inage_icon);
		}
		holder.title.setText(items.get(position).faceUrl);
		// Every row gets the same label, colour, pressed background and disabled state, so no
		// row's button can be clicked.
		holder.button.setText(context.getResources().getString(
				R.string.downloaded));
		holder.button.setTextColor(Color.parseColor("#c4c4c4"));
		holder.button.setBackgroundResource(R.drawable.face_download_pressed);
		holder.button.setEnabled(false);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return convertView;
	}
	private void bindRemoveClick(final int position,
			final DownloadedFaceViewHolder holder) {
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress replaces the button while deleteFace runs inline on the click thread.
				holder.progress.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);

				// The DAO is created lazily for the stored user id and kept in the application's
				// static field for later calls.
				if (YjbApplication.messageDao == null) {
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(
									YjbApplication.getInstance(),
									YjbApplication.getInstance()
											.getSpUtil().getUserId());
				}
				if (YjbApplication.messageDao.deleteFace(items.get(position).faceId)) {
					// Removal uses the position captured when the handler was bound;
					// notifyDataSetChanged then rebinds the rows.
					items.remove(position);
					notifyDataSetChanged();
					holder.progress.setVisibility(View.GONE);
					holder.button.setVisibility(View.VISIBLE);
					if (downloadListener != null) {
						downloadListener.onDownloadChanged();
					}
				}
				
			}
		});
	}
	static class DownloadedFaceViewHolder {
		ImageView image;
		TextView title;
		TextView content;
		Button button;
		ProgressBar progress;
		RelativeLayout details;
	}
}
