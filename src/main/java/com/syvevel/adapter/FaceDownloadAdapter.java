/*
 * Lists downloadable emotion packs, with a row per pack showing a Glide-loaded image, two text
 * lines and a download button styled by the pack's downloaded flag. Tapping the row opens
 * FaceEmotionDetailsAc with the pack's fields as extras. Tapping the button asks
 * GetEmotionUrlsPresenter for the pack's emotion URLs, saves them and the pack through
 * YjbApplication.messageDao, and marks the pack downloaded. downloadingIds is shared between the
 * click callbacks and getView, so a pack in flight keeps its progress bar when rows are recycled.
 * Two static weak listeners hear when a download starts and after a successful one is stored.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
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
import com.syvevel.im.Presenter.GetEmotionUrlsPresenter;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.module.emotions.FaceEmotionDetailsAc;
import com.syvevel.im.utils.ToastUtils2;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaceDownloadAdapter extends BaseAdapter {
	private List<FaceDownloadInfo> downloads;
	private Context context;
	/**
	 * Holds the faceId of each pack whose request is in flight. An id is added on click and
	 * removed in both callbacks, and being a set, a repeated id is stored once.
	 */
	private final Set<String> downloadingIds = new HashSet<>();
	protected static final String TAG = "FaceDownloadAdapter";
	/**
	 * Static, so one listener serves every adapter instance, and setting a new one replaces it for
	 * all of them. The weak reference does not keep the listener alive; once it is collected,
	 * get() returns null and notifications are skipped.
	 */
	public static WeakReference<DownloadRefreshListener> refreshListener;
	public static WeakReference<DownloadStartListener> startListener;
	public static void setRefreshListener(DownloadRefreshListener refreshListener1){
		refreshListener = new WeakReference<DownloadRefreshListener>(refreshListener1);
	}

	public FaceDownloadAdapter(Context context, List<FaceDownloadInfo> downloads) {
		this.context = context;
		this.downloads = downloads;
	}

	public static void setStartListener(DownloadStartListener startListener1){
		startListener = new WeakReference<DownloadStartListener>(startListener1);
	}

	@Override
	public int getCount() {
		return downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return downloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class FaceDownloadViewHolder {
		ImageView image;
		TextView title;
		TextView content;
		Button downloadButton;
		ProgressBar progressBar;
		RelativeLayout detailsLayout;
		/**
		 * Read at inflation, before any state is applied, so the not-downloaded branch can restore
		 * the original background on a recycled button that was given the downloaded drawable.
		 */
		Drawable defaultBackground;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FaceDownloadViewHolder holder;
		if(convertView != null) {
			holder = (FaceDownloadViewHolder) convertView.getTag();
		}else {
			holder = new FaceDownloadViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.face_download_item,null);
			holder.image = (ImageView)convertView.findViewById(R.id.face_download_image);
			holder.title = (TextView)convertView.findViewById(R.id.face_download_title);
			holder.content = (TextView)convertView.findViewById(R.id.face_download_content);
			holder.downloadButton = (Button)convertView.findViewById(R.id.btn_face_download);
			holder.defaultBackground = holder.downloadButton.getBackground();
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.face_download_progress);
			holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.details);
			convertView.setTag(holder);
		}


		if (!TextUtils.isEmpty(downloads.get(position).faceName))
			Glide.with(YjbApplication.getInstance()).load("http://"+downloads.get(position).faceName).asBitmap().into(holder.image);
		else {
			Glide.clear(holder.image);
			holder.image.setImageDrawable(null);
			holder.image.setBackgroundResource(R.drawable.head_inage_icon);
		}
		holder.title.setText(downloads.get(position).faceUrl);
		// Each branch sets text, colour, background and enabled state, so a recycled button never
		// keeps the previous row's look.
		if (downloads.get(position).downloaded) {
			holder.downloadButton.setText(context.getResources().getString(R.string.downloaded));
			holder.downloadButton.setTextColor(Color.parseColor("#c4c4c4"));
			holder.downloadButton.setBackgroundResource(R.drawable.face_download_pressed);
			holder.downloadButton.setEnabled(false);
		}else {
			holder.downloadButton.setEnabled(true);
			holder.downloadButton.setTextColor(Color.parseColor("#ff783c"));
			holder.downloadButton.setBackgroundDrawable(holder.defaultBackground);
			holder.downloadButton.setText(context.getResources().getString(R.string.download));
		}
		// Checked after the downloaded branch, so a pack in flight shows the progress bar even
		// though its button was just restyled.
		boolean downloading = downloadingIds.contains(downloads.get(position).faceId);
		holder.progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
		holder.downloadButton.setVisibility(downloading ? View.GONE : View.VISIBLE);
		holder.content.setText(downloads.get(position).savePath);
		holder.detailsLayout.setClickable(true);
		// Listeners are rebound on every getView because a recycled row may now show a different
		// position.
		holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception while building the intent or starting the activity is only logged.
				// This includes the ClassCastException thrown if FaceDownloadInfo is not
				// Serializable.
				try {
					Log.e(TAG, "表情详情查看");
					Intent intent = new Intent(context,FaceEmotionDetailsAc.class);
					intent.putExtra("id", downloads.get(position).faceId);
					intent.putExtra("dec",downloads.get(position).savePath);
					intent.putExtra("title",downloads.get(position).faceUrl);
					intent.putExtra("isload",downloads.get(position).downloaded);
					intent.putExtra("obj",(Serializable) downloads.get(position));
					context.startActivity(intent);

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
		bindDownloadClick(position, holder);

		return convertView;
	}

	/**
	 * On click: tell the start listener, swap the button for the progress bar, and request the
	 * pack's emotion URLs. The callbacks write to the captured holder, and notifyDataSetChanged then
	 * redraws every visible row from the flags.
	 */
	private void bindDownloadClick(final int position, final FaceDownloadViewHolder holder){
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (startListener != null && startListener.get() != null){
					startListener.get().onDownloadStart(downloads.get(position).faceId);
				}
				// The id is recorded before the request, so a redraw while the request runs keeps
				// the progress bar for this pack.
				downloadingIds.add(downloads.get(position).faceId);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.GONE);
				// The presenter gets the pack's faceId, the stored user id, the platform string
				// and the endpoint path, and execute below starts it.
				GetEmotionUrlsPresenter presenter = new GetEmotionUrlsPresenter(null, downloads.get(position).faceId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
				presenter.setListener(new GetEmotionUrlsPresenter.EmotionUrlsListener() {
					@Override
					public void onSuccess(ArrayList<String> contentList) {
						holder.progressBar.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadButton.setBackgroundResource(R.drawable.face_download_pressed);
						holder.downloadButton.setText(context.getResources().getString(R.string.downloaded));
						holder.downloadButton.setTextColor(Color.parseColor("#c4c4c4"));
						holder.downloadButton.setEnabled(false);
						// If the static DAO field is still null, the DAO is created here for the
						// current user id before the emotions are stored.
						if (YjbApplication.messageDao == null) {
							YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
						}

						YjbApplication.messageDao.insertEmotions(contentList, downloads.get(position).faceId);
						ArrayList<FaceDownloadInfo> infos = new ArrayList<>();
						// The downloaded flag and the removal from downloadingIds come before
						// notifyDataSetChanged, so the redraw shows this row as downloaded rather
						// than in progress.
						downloads.get(position).downloaded = true;
						downloadingIds.remove(downloads.get(position).faceId);
						notifyDataSetChanged();
						// The updated record is saved as a one-item list, and the refresh listener
						// is told only after that save call returns.
						infos.add(downloads.get(position));
						YjbApplication.messageDao.insertFaceDownloadInfos(infos);

						if (refreshListener != null && refreshListener.get() != null){
							refreshListener.get().onDataChanged();
						}
					}

					@Override
					public void onError(String info) {
						holder.progressBar.setVisibility(View.GONE);
						holder.downloadButton.setVisibility(View.VISIBLE);
						holder.downloadButton.setEnabled(true);
						holder.downloadButton.setText(context.getResources().getString(R.string.download));
						ToastUtils2.showToast(YjbApplication.getInstance(),context.getResources().getString(R.string.download_failed));
						// Removing the id and redrawing lets getView restore the button from the
						// unchanged downloaded flag.
						downloadingIds.remove(downloads.get(position).faceId);
						notifyDataSetChanged();

					}
				});
				presenter.execute();
			}
		});
	}

	/**
	 * Notified after a successful download has been stored.
	 */
	public interface DownloadRefreshListener{
		void onDataChanged();
	}

	/**
	 * Receives the faceId of the pack whose download button was tapped, before the request starts.
	 */
	public interface DownloadStartListener{
		void onDownloadStart(String id);
	}
}
