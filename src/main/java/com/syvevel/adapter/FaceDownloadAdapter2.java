/*
 * Lists face packs with a per-row button whose look depends on the downloaded flag and whose click
 * deletes that face through the message DAO. getView binds the preview, title and save path,
 * styles the button, and rebinds the click handler with the current position each time. After a
 * successful delete the item leaves the list, the list is refreshed and a weakly held change
 * listener is told.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import java.util.List;

public class FaceDownloadAdapter2 extends BaseAdapter {
	protected static final String TAG = "FaceDownloadAdapter2";

	private Context context;
	private List<FaceDownloadInfo> items;
	/**
	 * Both listeners are static WeakReferences shared by all instances; the registering caller
	 * must hold its own strong reference, or callbacks stop once it is collected.
	 */
	public static WeakReference<DownloadChangeListener> downloadListener;
	public static WeakReference<FaceSelectListener> selectListener;

	public FaceDownloadAdapter2(Context context, List<FaceDownloadInfo> items) {
		super();
		this.context = context;
		this.items = items;
	}

	public static void setSelectListener(FaceSelectListener listener) {
		selectListener = new WeakReference<>(listener);
	}

	public interface FaceSelectListener {
		public void onFaceSelected(String url);
	}

	public static void setDownloadListener(DownloadChangeListener listener) {
		downloadListener = new WeakReference<>(listener);
	}

	public interface DownloadChangeListener {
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
		FaceDownloadViewHolder holder = null;
		if (convertView == null) {
			holder = new FaceDownloadViewHolder();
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
			// The layout's own background is saved once at inflation, so rows that are not
			// downloaded can restore it after a recycled downloaded row swapped it.
			holder.buttonBackground = holder.button.getBackground();
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.face_download_progress);
			holder.details = (RelativeLayout) convertView
					.findViewById(R.id.details);
			convertView.setTag(holder);
		} else {
			holder = (FaceDownloadViewHolder) convertView.getTag();
		}
		if (!TextUtils.isEmpty(items.get(position).faceName)) {
			Glide.with(YjbApplication.getInstance())
					.load("http://" + items.get(position).faceName)
					.into(holder.image);
		} else {
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
			holder.image
					.setBackgroundResource(R.drawable.head_inage_icon);
		}
		holder.title.setText(items.get(position).faceUrl);
		// Downloaded rows show the remove label on the pressed background; others get the saved
		// background back, another text colour and the download label; both stay enabled.
		if (items.get(position).downloaded) {
			holder.button.setText(context.getResources().getString(
					R.string.remove));
			holder.button.setTextColor(Color.parseColor("#c4c4c4"));
			holder.button.setBackgroundResource(R.drawable.face_download_pressed);
			holder.button.setEnabled(true);
		} else {
			holder.button.setEnabled(true);
			holder.button.setBackgroundDrawable(holder.buttonBackground);
			holder.button.setTextColor(Color.parseColor("#ff783c"));
			holder.button.setText(context.getResources().getString(
					R.string.download));
		}
		holder.content.setText(items.get(position).savePath);
		// Rebinding on every bind replaces the handler a recycled view held, so it acts on this
		// row's position.
		bindRemoveClick(position, holder);
		return convertView;
	}
	private void bindRemoveClick(final int position,
			final FaceDownloadViewHolder holder) {
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same handler runs whatever the label; it swaps the button for the progress
				// bar while deleteFace runs inline.
				holder.progress.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.GONE);

				// The DAO is built on first use from the application and the stored user id, then
				// cached in a static field.
				if (YjbApplication.messageDao == null) {
					YjbApplication.messageDao = DataInfoFactory
							.getMessageDao(
									YjbApplication.getInstance(),
									YjbApplication.getInstance()
											.getSpUtil().getUserId());
				}
				if (YjbApplication.messageDao.deleteFace(items.get(position).faceId)) {
					// Removing by the captured position relies on the handler being rebound in
					// each getView; the refresh then rebinds every visible row with new positions.
					items.remove(position);
					notifyDataSetChanged();
					holder.progress.setVisibility(View.GONE);
					holder.button.setVisibility(View.VISIBLE);
					if (downloadListener != null && downloadListener.get() != null) {
						downloadListener.get().onDownloadChanged();
					}
				} else {
					// On a failed delete the item stays and the button returns, so the user can
					// try again.
					holder.progress.setVisibility(View.GONE);
					holder.button.setVisibility(View.VISIBLE);
				}
				
			}
		});
	}
	static class FaceDownloadViewHolder {
		ImageView image;
		TextView title;
		TextView content;
		Button button;
		Drawable buttonBackground;
		ProgressBar progress;
		RelativeLayout details;
	}
}
