/*
 * Builds rows for a list of collected items: each row shows the collector's avatar, name and time,
 * then optional text that can be folded to four lines, then at most one kind of picture. The
 * picture is chosen in order: a blog card when a blog id exists, the same card for type "6",
 * otherwise a single image, and the grid view is hidden in every branch. Child views are looked up
 * once per inflated row and cached in a holder in the view tag, so each bind must reset every view
 * an earlier row may have changed.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.CollectInfo;
import com.syvevel.im.utils.EmojiManager;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {
	private String TAG = "GetCollectListAdapter";

	private Context context;
	private List<CollectInfo> items;
	private MainTabCicleGridAdapter collectHelper;

	public CollectListAdapter(Context context, List<CollectInfo> items) {
		super();
		this.context = context;
		this.items = items;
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
		final CollectInfo info = items.get(position);
		CollectViewHolder holder = null;
		// Only a brand-new row pays for inflation and the lookups; recycled rows get the cached
		// holder back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.get_collection_list_item,
					null);
			holder = new CollectViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.collect_head);
			holder.username = (TextView) convertView
					.findViewById(R.id.collect_username);
			holder.time = (TextView) convertView.findViewById(R.id.collect_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.collect_content);
			holder.shortContent = (TextView) convertView
					.findViewById(R.id.collect_content1);
			holder.contentImage = (ImageView) convertView
					.findViewById(R.id.collect_con_image);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.collect_gridview);
			holder.blogLayout = (LinearLayout) convertView
					.findViewById(R.id.collect_blog);
			holder.blogHead = (ImageView) convertView
					.findViewById(R.id.collect_blog_head);
			holder.blogTitle = (TextView) convertView
					.findViewById(R.id.collect_blog_title);
			holder.headLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_collect_head);
			convertView.setTag(holder);
		} else {
			holder = (CollectViewHolder) convertView.getTag();
		}
		//收藏人用户名
			holder.username
					.setText(info.getUserName());
		//收藏人头像
		if (!TextUtils.isEmpty(info.getHeadUrl())) {
			ImageLoader.getInstance().displayImage(items.get(position).getHeadUrl(),
					holder.avatar,
					ImageLoaderUtils.buildHeadOptions());
		} else {
			// Clearing the drawable first keeps a recycled row from showing the previous user's
			// avatar over the default background.
			holder.avatar.setImageDrawable(null);
			holder.avatar.setBackgroundResource(R.drawable.head_inage_icon);
		}
		//收藏时间
		holder.time.setText(info.getCollectTime());
		//收藏文本内容
		if (!TextUtils.isEmpty(info.getContent())) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(buildSpannable(info.getContent()));
			
			final TextView contentView = holder.content;
			final TextView shortContentView = holder.shortContent;
			// The line count is only known after layout, so a one-shot pre-draw listener reads it
			// just before the text is drawn.
			contentView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// Removing itself first keeps it from running again on every later
							// frame.
							contentView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							// For example, 7 lines while the toggle reads full_text clamp the view
							// to 4 lines and show the toggle; 2 lines set exactly 2 and hide it.
							// Exactly 4 lines, or more than 4 while the toggle reads stop, changes
							// nothing.
							int lines = contentView.getLineCount();
							// 显示行数是4行还是1行
							if (lines > 4
									&& shortContentView.getText().equals(
											context.getResources().getString(
													R.string.full_text))) {
								contentView.setLines(4);
								shortContentView.setVisibility(View.VISIBLE);
							} else if (lines == 1) {
								contentView.setLines(1);
								shortContentView.setVisibility(View.GONE);
							} else if (lines == 2) {
								contentView.setLines(2);
								shortContentView.setVisibility(View.GONE);
							} else if (lines == 3) {
								contentView.setLines(3);
								shortContentView.setVisibility(View.GONE);
							}
							// Returning true lets this frame draw as planned.
							return true;
						}
					});
			// The toggle flips between the full text and a four-line clamp, using its own label as
			// the state.
			shortContentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shortContentView
							.getText()
							.equals(context.getResources().getString(
									R.string.full_text))) {
						// Re-setting the text, dropping the ellipsis and leaving single-line mode
						// let the view grow to its full height.
						contentView.setText(buildSpannable(info.getContent()));
						contentView.setEllipsize(null);
						shortContentView.setText(context.getResources()
								.getString(R.string.stop));
						contentView.setSingleLine(false);
					} else {
						// Collapsing clamps back to four lines with an end ellipsis and restores
						// the full_text label that the pre-draw check looks for.
						contentView.setLines(4);
						contentView.setEllipsize(TextUtils.TruncateAt.END);
						shortContentView.setText(context.getResources()
								.getString(R.string.full_text));
					}
				}
			});
		} else {
			// Rows without text hide the content view; the toggle view is not touched here.
			holder.content.setVisibility(View.GONE);
		}
		//收藏图片内容
		if (!TextUtils.isEmpty(info.getImageUrl())) {
			// 博客
			if (!TextUtils.isEmpty(info.getBlogId())) {
				// The blog id is checked before the type, so an item with both still gets the blog
				// default title.
				holder.gridView.setVisibility(View.GONE);
				holder.contentImage.setVisibility(View.GONE);
				holder.blogLayout.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(info.getTitle())){
					holder.blogTitle.setText(info.getTitle());
				} else{
					holder.blogTitle.setText(context.getResources().getString(R.string.collect_share));
				}
				if (info.getImageUrl().startsWith("http://http://")){
					String str = info.getImageUrl().substring(7);
					ImageLoader.getInstance().displayImage(str,
							holder.blogHead,
							ImageLoaderUtils.buildAccountOptions());
				} else {
					ImageLoader.getInstance().displayImage(info.getImageUrl(),
							holder.blogHead,
							ImageLoaderUtils.buildAccountOptions());
				}
			// 任务
			} else if (info.getType().equals("6")) {
				// Type "6" items reuse the blog card with their own default title text.
				holder.gridView.setVisibility(View.GONE);
				holder.contentImage.setVisibility(View.GONE);
				holder.blogLayout.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(info.getTitle())){
					holder.blogTitle.setText(info.getTitle());
				} else{
					holder.blogTitle.setText(context.getResources().getString(R.string.task_share));
				}
				if(info.getImageUrl().equals("http://")){
					holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
				} else if (info.getImageUrl().startsWith("http://http://")){
					String str = info.getImageUrl().substring(7);
					ImageLoader.getInstance().displayImage(str,
							holder.blogHead,
							ImageLoaderUtils.buildAccountOptions());
				} else {
					ImageLoader.getInstance().displayImage(info.getImageUrl(),
							holder.blogHead,
							ImageLoaderUtils.buildAccountOptions());
				}
			} else {
				// Any other item with an image URL shows one standalone image, with the same
				// doubled-prefix trim.
				holder.gridView.setVisibility(View.GONE);
				holder.contentImage.setVisibility(View.VISIBLE);
				holder.blogLayout.setVisibility(View.GONE);
				if (info.getImageUrl().startsWith("http://http://")){
					String str = info.getImageUrl().substring(7);
					ImageLoader.getInstance().displayImage(str,
							holder.contentImage,
							ImageLoaderUtils.buildAccountOptions());
				} else {
					ImageLoader.getInstance().displayImage(info.getImageUrl(),
							holder.contentImage,
							ImageLoaderUtils.buildAccountOptions());
				}
			}
		} else {
			// With no image URL, the grid, the single image and the blog card are hidden.
			holder.gridView.setVisibility(View.GONE);
			holder.contentImage.setVisibility(View.GONE);
			holder.blogLayout.setVisibility(View.GONE);
		}
		// These run for every row whatever the branch, keeping the grid from taking touches or
		// showing a pressed state.
		holder.gridView.setClickable(false);
		holder.gridView.setPressed(false);
		holder.gridView.setEnabled(false);
		return convertView;
	}

	/**
	 * Delegates to the shared EmojiManager; both the first bind and the expand click use it, so
	 * both show the same spans.
	 */
	private SpannableString buildSpannable(String content) {
		return EmojiManager.getInstance().toSpannable(context, content);
	}

	/**
	 * Each field is filled once at inflation and reused across every rebind of the row.
	 */
	static class CollectViewHolder {
		ImageView avatar;
		TextView username;
		TextView time;
		TextView content;
		TextView shortContent;
		ImageView contentImage;// 仅有一张图片情况
		GridView gridView;
		LinearLayout blogLayout;//博客布局
		ImageView blogHead;//博客头像
		TextView blogTitle;//博客标题
		RelativeLayout headLayout;
	}
}
