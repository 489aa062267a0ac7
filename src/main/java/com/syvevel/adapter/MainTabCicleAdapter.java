/*
 * Renders a feed of CircleShare posts. Each row shows the author's avatar and nickname, the time,
 * the text, praise, comment and reward counts, either a grid of post images or a shared-link card,
 * and a delete button on the signed-in user's own posts. The caller supplies the list through
 * setItems and a single click listener shared by every clickable view in a row. Each of those
 * views carries its row position as an Integer tag so the listener can tell rows apart. Post
 * images are bound through a nested MainTabCicleGridAdapter built fresh on each bind.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.NoScrollGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CircleShare;
import com.syvevel.im.bean.ImageItem3;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MainTabCicleAdapter extends BaseAdapter {
	private String TAG = "MainTabCicleAdapter";
	private Context context;
    /**
     * This is null until setItems is called. getCount, getBean and getView all dereference it, so
     * setItems must run before the adapter is attached to a list.
     */
    private List<CircleShare> items;

	/**
	 * One listener serves the nick, head, praise, comment, share, delete and click views. It
	 * receives the clicked view and reads the row position from that view's tag.
	 */
	private View.OnClickListener clickListener;
	private boolean enabled = true;
	/**
	 * Assigned from the application when a row is inflated, then reused to compare the current
	 * user id with each post's author.
	 */
	private SharePreferenceUtil spUtil;

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}
	public MainTabCicleAdapter(Context context,
							   View.OnClickListener clickListener) {
		this.context = context;
		this.clickListener = clickListener;
	}
	/**
	 * Only replaces the list reference and does not notify observers, so the caller must refresh
	 * the list after swapping data.
	 */
	public void setItems(List<CircleShare> items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	public CircleShare getBean(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			spUtil = YjbApplication.getInstance().getSpUtil();
			// Inflating with the parent and attachToRoot false keeps the row's XML layout params
			// without adding the view to the list itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.main_tab_cicle_item, parent, false);
			holder.imageGrid = (NoScrollGridView) convertView
					.findViewById(R.id.gridView);
            holder.head = (ImageView) convertView
					.findViewById(R.id.main_tab_share_head);
            holder.nick = (TextView) convertView
					.findViewById(R.id.main_tab_share_nick);
            holder.time = (TextView) convertView
					.findViewById(R.id.main_tab_share_time);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.main_tab_share_del);
            holder.content = (TextView) convertView
					.findViewById(R.id.content);
			holder.content1 = (TextView) convertView
					.findViewById(R.id.content1);

            //底部
            holder.praise = (TextView) convertView
					.findViewById(R.id.main_tab_share_praise);
            holder.discuss = (TextView) convertView
					.findViewById(R.id.main_tab_share_discuss);
            holder.reward = (TextView) convertView
					.findViewById(R.id.main_tab_share_reward);
			holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_main_cicle_praise);
			holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_main_cicle_comment);
			holder.rewardIcon = (ImageView) convertView.findViewById(R.id.iv_main_cicle_reward);

			holder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.main_tab_cicle_share);
			holder.shareImage = (ImageView) convertView
					.findViewById(R.id.main_tab_cicle_share_image);
			holder.shareContent = (TextView) convertView
					.findViewById(R.id.main_tab_cicle_share_cont);
			holder.clickText = (TextView) convertView.findViewById(R.id.main_tv_click);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 昵称
		holder.nick.setText(items.get(position).getNickname());
		// 头像
		if (!TextUtils.isEmpty(items.get(position).getHeadUrl())) {
            ImageLoader.getInstance().displayImage(items.get(position).getHeadUrl(), holder.head, ImageLoaderUtils.buildHeadOptions());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.head);
			holder.head.setImageDrawable(null);
			holder.head.setBackgroundResource(R.drawable.head_inage_icon);
		}
		// 说说发布时间
		holder.time.setText(items.get(position).getTime());
		// 说说内容
		holder.content.setText(items.get(position).getContent());
		holder.content1.setText(items.get(position).getContent());
		//底部
		holder.praise.setText(items.get(position).getPraiseCount()); 
		holder.discuss.setText(items.get(position).getCommentCount()); 
		holder.reward.setText(items.get(position).getRewardCount()); 

	    //自己发布的说说显示删除按钮
		if(spUtil.getUserId().equals(items.get(position).getUserId())){
            holder.deleteButton.setVisibility(View.VISIBLE);
        }else{
			holder.deleteButton.setVisibility(View.GONE);
		}

		// content is hidden when the post has no text. content1 receives the same text, but its
		// visibility is not changed here.
		if (!TextUtils.isEmpty(items.get(position).getContent())) {
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);

		}
        //说说图片布局
		getBean(position);
		// Grid visibility, the column count and the grid's pictures follow this post's images.
		List<ImageItem3> images = items.get(position).getImageList();
		if(images != null && images.size() > 0){
			holder.imageGrid.setVisibility(View.VISIBLE);
			// More than one image uses three columns and a single image uses one. For example, two
			// images fill two cells of a single three-column row.
			holder.imageGrid.setNumColumns(images.size() > 1 ? 3 : 1);
			ArrayList<String> paths = new ArrayList<String>();
			for (ImageItem3 image : images) {
				paths.add(image.getImageUrl());
			}
			// A new grid adapter is created on every bind, so a recycled row never keeps the image
			// paths of the post it showed before.
			holder.imageGrid.setAdapter(new MainTabCicleGridAdapter(paths, context));
			holder.imageGrid
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
						}
					});
		}else{
			holder.imageGrid.setVisibility(View.GONE);
		}


		// 分享图片
		if (!TextUtils.isEmpty(items.get(position).getShareLink())) {
					holder.shareLayout.setVisibility(View.VISIBLE);
					holder.imageGrid.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(items.get(position).getShareImage())) {
                        ImageLoader.getInstance().displayImage(items.get(position).getShareImage(), holder.shareImage, ImageLoaderUtils.buildHeadOptions());
					} else {
						ImageLoader.getInstance().cancelDisplayTask(holder.shareImage);
						holder.shareImage.setImageDrawable(null);
						holder.shareImage.setBackgroundResource(R.drawable.main_tab_cicle_image);
					}

					holder.shareContent
							.setText(items.get(position).getShareContent());

				} else {
					holder.shareLayout.setVisibility(View.GONE);
					holder.imageGrid.setVisibility(images != null && images.size() > 0 ? View.VISIBLE : View.GONE);
				}

		//点击事件，tag为当前位置
		holder.nick.setTag(Integer.valueOf(position));
		holder.nick.setOnClickListener(clickListener);

		holder.head.setTag(Integer.valueOf(position));
		holder.head.setOnClickListener(clickListener);

		holder.praiseIcon.setTag(Integer.valueOf(position));
		holder.praiseIcon.setOnClickListener(clickListener);

		holder.commentIcon.setTag(Integer.valueOf(position));
		holder.commentIcon.setOnClickListener(clickListener);

		holder.shareLayout.setTag(Integer.valueOf(position));
		holder.shareLayout.setOnClickListener(clickListener);

		holder.deleteButton.setTag(Integer.valueOf(position));
		holder.deleteButton.setOnClickListener(clickListener);
		holder.clickText.setTag(Integer.valueOf(position));
		holder.clickText.setOnClickListener(clickListener);


		return convertView;
	}

	static class ViewHolder {
		NoScrollGridView imageGrid;
		ImageView head;
        TextView nick;
        TextView time;
		Button deleteButton;
        TextView content;
		TextView content1;
		//底部
        TextView praise;
        TextView discuss;
        TextView reward;
		ImageView praiseIcon;
		ImageView commentIcon;
		ImageView rewardIcon;
		LinearLayout shareLayout;
		ImageView shareImage;
		TextView shareContent;
		TextView clickText;
	}
}
