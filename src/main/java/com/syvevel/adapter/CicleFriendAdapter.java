/*
 * Binds a list of AltFormBean records to feed rows, inflating a row only when none can be recycled
 * and keeping its views in a ViewHolder stored as the row's tag. getView fills the head image,
 * name, collapsible text, time, one of three media forms (a single image, an image grid, or a card
 * made of blogHead and blogContent), counts, the like and red-packet icons, and the delete icon.
 * Long presses open a small dialog whose buttons copy text, save an image through OkHttpUtils, or
 * build an AddCollectionPresenter kept in the shared presenter field. onSuccess and onError toast
 * the reply's message and clear that field. Plain clicks on tagged views all go to onClick, which
 * passes them to the CicleItemClickListener.
 */
package com.syvevel.adapter;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.UrlClickSpan;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.Im.AddCollectionPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.bean.AltFormBean;
import com.syvevel.im.module.ciclefragment.PicViewPagerAc;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import okhttp3.Call;

/**
 * Adapter for the friend-circle feed list.
 */
public class CicleFriendAdapter extends BaseAdapter implements OnClickListener,AddCollectionView{

	private String logTag = "CicleFriendAdapter";
	/**
	 * Held by reference from the constructor and read directly by getCount and getView, so a
	 * caller that changes the list must call notifyDataSetChanged for rows to follow.
	 */
	private List<AltFormBean> dataList;
	/**
	 * Replaced by a new grid adapter each time a multi-image row is bound; each grid keeps its own
	 * adapter, and this field points only at the last one.
	 */
	private MainTabCicleGridAdapter picAdapter;
	private CicleItemClickListener listener;
	private Context context;
	/**
	 * Assigned only when a row is inflated; the delete-icon check in getView reads it, so a row
	 * must have been inflated before any recycled row is bound.
	 */
	private SharePreferenceUtil spUtil;
	private AddCollectionPresenter presenter;

	/**
	 * The context is used for inflation, resources, dialogs, toasts and starting the picture
	 * viewer.
	 */
	public CicleFriendAdapter(Context context, List<AltFormBean> list,CicleItemClickListener listener) {
		this.context = context;
		dataList = list;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return getInfo(position);
	}

	/**
	 * Typed access to the same item getItem returns; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public AltFormBean getInfo(int position) {
		return (AltFormBean) dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order and shift when items are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Kept final so listeners created below keep this row's bean even after the view is
		// recycled for another item.
		final AltFormBean info = (AltFormBean) dataList.get(position);
		final ViewHolder holder;
		// Inflates and looks up views only when there is no view to recycle; otherwise the holder
		// from the tag supplies the cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			spUtil = YjbApplication.getInstance().getSpUtil();
			convertView = LayoutInflater.from(context).inflate(R.layout.cicle_friend_item, null);

			holder.head = (ImageView) convertView.findViewById(R.id.cicle_friend_head);
			holder.username = (TextView) convertView.findViewById(R.id.cicle_friend_username);
			holder.time = (TextView) convertView.findViewById(R.id.cicle_friend_time);
			holder.content = (TextView) convertView.findViewById(R.id.cicle_friend_content);
			holder.conImage = (ImageView) convertView.findViewById(R.id.cicle_friend_con_image);
			holder.gridView = (GridView) convertView.findViewById(R.id.cicle_friend_gridview);
			holder.blogLayout = (LinearLayout) convertView.findViewById(R.id.cicle_friend_blog);
			holder.blogHead = (ImageView) convertView.findViewById(R.id.cicle_friend_blog_head);
			holder.blogContent = (TextView) convertView.findViewById(R.id.cicle_friend_blog_content);
			holder.forwardLayout = (LinearLayout) convertView.findViewById(R.id.cicle_friend_forward);
			holder.reviewLayout = (LinearLayout) convertView.findViewById(R.id.cicle_friend_review);
			holder.loveLayout = (LinearLayout) convertView.findViewById(R.id.cicle_friend_love);
			holder.reviewNum = (TextView) convertView.findViewById(R.id.cicle_friend_review_num);
			holder.loveCount = (TextView) convertView.findViewById(R.id.cicle_friend_love_cnt);
			holder.del = (ImageView) convertView.findViewById(R.id.cicle_friend_del);
			holder.content1 = (TextView) convertView.findViewById(R.id.cicle_friend_content1);
			holder.loveIcon = (ImageView) convertView.findViewById(R.id.cicle_friend_love_iv);
			holder.loveRedPacket = (ImageView) convertView.findViewById(R.id.cicle_friend_love_redp);
			holder.infoLayout = (LinearLayout) convertView.findViewById((R.id.lin_cicle_friend_info));
			holder.linLayout = (LinearLayout) convertView.findViewById(R.id.lin_cicle_friend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getText1 goes to the head view. When it is empty, cancelDisplayTask stops any load still
		// running for a recycled row, so that load cannot paint over the placeholder, and the old
		// drawable is cleared.
		if(!TextUtils.isEmpty(this.dataList.get(position).getText1())){

			ImageLoader.getInstance().displayImage(this.dataList.get(position).getText1(),holder.head, ImageLoaderUtils.buildHeadOptions());
		}else {
			ImageLoader.getInstance().cancelDisplayTask(holder.head);
			holder.head.setImageDrawable(null);
			holder.head.setBackgroundResource(R.drawable.head_inage_icon);
		}



		// The name falls back in order: getText5 if not empty, else getText6 if not empty, else
		// getText4.
		holder.username.setText(((!TextUtils.isEmpty(dataList.get(position).getText5())) ?dataList.get(position).getText5() : !TextUtils.isEmpty(dataList.get(position).getText6()) ? dataList.get(position).getText6(): dataList.get(position).getText4()));

		if (!TextUtils.isEmpty(this.dataList.get(position).getText8())) {
			final TextView contentView =  holder.content;
			 final TextView  fullTextView = holder.content1;

			// Lines, ellipsize and the toggle label are reset on every bind because a recycled row
			// may still be expanded from the item it showed before.
			holder.content.setVisibility(View.VISIBLE);
			contentView.setMaxLines(Integer.MAX_VALUE);
			contentView.setEllipsize(TextUtils.TruncateAt.END);
			fullTextView.setText(context.getResources().getString(R.string.full_text));
			fullTextView.setVisibility(View.GONE);
			holder.content.setText(this.dataList.get(position).getText8());
			// collapse long text to four lines once the line count is known
			contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The listener removes itself first, so the check runs once per bind; the line
					// count is only known after layout, which is why it waits until just before
					// drawing.
					contentView.getViewTreeObserver().removeOnPreDrawListener(this);
					final int lines = contentView.getLineCount();
					// Example: text that wraps to 6 lines gives lines > 4 while the label still
					// reads full_text (reset above), so the view is cut to 4 lines with an
					// ellipsis and the toggle is shown. Counts of 1 to 4 fix the height at that
					// count and hide the toggle, and a count of 0 matches no branch.
					if(lines>4&&fullTextView.getText().equals(context.getResources().getString(R.string.full_text))){
						contentView.setLines(4);
						fullTextView.setVisibility(View.VISIBLE);
					} else if(lines == 1){
						contentView.setLines(1);
						fullTextView.setVisibility(View.GONE);
					}else if(lines == 2){
						contentView.setLines(2);
						fullTextView.setVisibility(View.GONE);
					}else if(lines == 3){
						contentView.setLines(3);
						fullTextView.setVisibility(View.GONE);
					}else if(lines == 4){
						contentView.setLines(4);
						fullTextView.setVisibility(View.GONE);
					}
					// Returning true lets this frame draw.
					return true;
				}
			});

			fullTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle's label holds the state: full_text means collapsed, so a tap
					// restores the whole text, drops the ellipsis and switches the label to stop.
					// Any other label collapses the text back to 4 lines with an ellipsis.
					if(fullTextView.getText().equals(context.getResources().getString(R.string.full_text))) {
						contentView.setText(dataList.get(position).getText8());
						contentView.setEllipsize(null);
						fullTextView.setText(context.getResources().getString(R.string.stop));
						contentView.setSingleLine(false);
					} else {
						contentView.setLines(4);
						contentView.setEllipsize(TextUtils.TruncateAt.END);
						fullTextView.setText(context.getResources().getString(R.string.full_text));

					}
				}
			});

		} else {
			// With no text, both the text view and the toggle are hidden, so a recycled row shows
			// no stale text.
			holder.content.setVisibility(View.GONE);
			holder.content1.setVisibility(View.GONE);
		}




		holder.username.setText(((!TextUtils.isEmpty(dataList.get(position).getText5())) ?dataList.get(position).getText5() : !TextUtils.isEmpty(dataList.get(position).getText6()) ? dataList.get(position).getText6(): dataList.get(position).getText4()));
		if(!TextUtils.isEmpty(this.dataList.get(position).getText1())){

			ImageLoader.getInstance().displayImage(this.dataList.get(position).getText1(),holder.head, ImageLoaderUtils.buildHeadOptions());
		}else {
			holder.head.setBackgroundResource(R.drawable.head_inage_icon);
		}

		if (!TextUtils.isEmpty(this.dataList.get(position).getText8())) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(this.dataList.get(position).getText8());
		} else {
			holder.content.setVisibility(View.GONE);
		}
		holder.time.setText(this.dataList.get(position).getText7());

		// Hidden first because rows are recycled; only the card branches below show it again.
		holder.blogLayout.setVisibility(View.GONE);
		// Images come from getList2 when it is not null, else from getList1. Size picks the form:
		// 1 gives a card or a single image, more than 1 gives the grid, and 0 hides both image
		// views.
		if(info.getList2()!=null){
			if (info.getList2().size() == 1) {
				// A single image with non-empty getText10 is shown as the card, with getText12 as
				// its text, or the collect_share string when getText12 is empty.
				if(!TextUtils.isEmpty(info.getText10())){
					holder.gridView.setVisibility(View.GONE);
					holder.conImage.setVisibility(View.GONE);
					holder.blogLayout.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(info.getText12())){
						holder.blogContent.setText(info.getText12());
					}else {
						holder.blogContent.setText(context.getResources().getString(R.string.collect_share));
					}

					if(info.getList2().get(0).startsWith("http://http://")){
						String sub = info.getList2().get(0).substring(7);
						Log.e(logTag, "sub=" + sub);
						ImageLoader.getInstance().displayImage(sub, holder.blogHead,ImageLoaderUtils.buildAccountOptions());
					}else {
						ImageLoader.getInstance().displayImage(info.getList2().get(0), holder.blogHead,ImageLoaderUtils.buildAccountOptions());
					}

				} else if(info.getText22().equals("2")) {
					holder.blogLayout.setVisibility(View.VISIBLE);
					holder.gridView.setVisibility(View.GONE);
					holder.conImage.setVisibility(View.GONE);
					if(!TextUtils.isEmpty(info.getText12())){
						holder.blogContent.setText(info.getText12());
					}else {
						holder.blogContent.setText(context.getResources().getString(R.string.task_share));
					}


					if (info.getList2().get(0).equals("http://")) {
						holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
					} else if(info.getList2().get(0).startsWith("http://http://")){
						String sub = info.getList2().get(0).substring(7);
						Log.e(logTag, "sub getSmall_image=" + sub);
						if (sub.equals("http://")) {
							holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
						}else {
							ImageLoader.getInstance().displayImage(sub, holder.blogHead,ImageLoaderUtils.buildAccountOptions());
						}

					}else{
						ImageLoader.getInstance().displayImage(info.getList2().get(0), holder.blogHead,ImageLoaderUtils.buildAccountOptions());
						Log.e(logTag, "else====" + info.getList2().get(0));
					}


				}else {
					holder.gridView.setVisibility(View.GONE);
					holder.conImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(info.getList2().get(0), holder.conImage,ImageLoaderUtils.buildAccountOptions());
				}

			} else if(info.getList2().size() > 1){
				holder.gridView.setVisibility(View.VISIBLE);
				holder.conImage.setVisibility(View.GONE);
				// A new adapter is set on every bind so the grid shows this item's URLs rather
				// than those of the recycled row.
				picAdapter = new MainTabCicleGridAdapter(info.getList2(), context);
				holder.gridView.setAdapter(picAdapter);
				holder.gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(context, PicViewPagerAc.class);
						// Any cell opens PicViewPagerAc with a whole list: getList1 when present,
						// else getList2.
						intent.putExtra("arrayList", (info.getList1() != null) ? info.getList1() : info.getList2());
						context.startActivity(intent);
					}
				});
			} else {
				holder.gridView.setVisibility(View.GONE);
				holder.conImage.setVisibility(View.GONE);
			}
		}else if(info.getList2()==null&&info.getList1()!=null){
			if(info.getList1().size()==1){
				if(!TextUtils.isEmpty(info.getText10())){
					holder.gridView.setVisibility(View.GONE);
					holder.conImage.setVisibility(View.GONE);
					holder.blogLayout.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(info.getText12())){
						holder.blogContent.setText(info.getText12());
					}else {
						holder.blogContent.setText(context.getResources().getString(R.string.collect_share));
					}
					if(info.getList1().get(0).startsWith("http://http://")){
						String sub = info.getList1().get(0).substring(7);
						ImageLoader.getInstance().displayImage(sub, holder.blogHead,ImageLoaderUtils.buildAccountOptions());
					}else {
						ImageLoader.getInstance().displayImage(info.getList1().get(0), holder.blogHead,ImageLoaderUtils.buildAccountOptions());
					}

				}else if(info.getText22().equals("2")) {
					holder.gridView.setVisibility(View.GONE);
					holder.conImage.setVisibility(View.GONE);
					holder.blogLayout.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(info.getText12())){
						holder.blogContent.setText(info.getText12());
					}else {
						holder.blogContent.setText(context.getResources().getString(R.string.task_share));
					}

					if (info.getList1().get(0).equals("http://")) {
						holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
					} else if(info.getList1().get(0).startsWith("http://http://")){
						String sub = info.getList1().get(0).substring(7);
						Log.e(logTag, "sub=" + sub);
						if (sub.equals("http://")) {
							holder.blogHead.setImageResource(R.drawable.task_def_icon_55);
						}else {
							ImageLoader.getInstance().displayImage(sub, holder.blogHead,ImageLoaderUtils.buildAccountOptions());
						}
					}else{
						Log.e(logTag, "info.getImage().get(0)3=" + info.getList1().get(0));
						ImageLoader.getInstance().displayImage(info.getList1().get(0), holder.blogHead,ImageLoaderUtils.buildAccountOptions());
					}

				}else {
					holder.gridView.setVisibility(View.GONE);
					holder.conImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(info.getList1().get(0), holder.conImage, ImageLoaderUtils.buildAccountOptions());
				}

			} else if(info.getList1().size() > 1){
				holder.gridView.setVisibility(View.VISIBLE);
				holder.conImage.setVisibility(View.GONE);
				picAdapter = new MainTabCicleGridAdapter(info.getList1(), context);
				holder.gridView.setAdapter(picAdapter);
				holder.gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(context,PicViewPagerAc.class);
						intent.putExtra("arrayList", info.getList1());
						context.startActivity(intent);
					}
				});
			} else {
				holder.gridView.setVisibility(View.GONE);
				holder.conImage.setVisibility(View.GONE);
			}
		}else {
			holder.gridView.setVisibility(View.GONE);
			holder.conImage.setVisibility(View.GONE);
		}
		// The delete icon shows only when the stored user identifier equals the item's getText3.
		if(spUtil.getUserIdentifier().equals(dataList.get(position).getText3())){
			holder.del.setVisibility(View.VISIBLE);
		}else {
			holder.del.setVisibility(View.GONE);
		}
		holder.reviewNum.setText(dataList.get(position).getText13());
		holder.loveCount.setText(dataList.get(position).getText14());
		if(spUtil.getUserIdentifier().equals(dataList.get(position).getText3())){
			holder.del.setVisibility(View.VISIBLE);
		}else {
			holder.del.setVisibility(View.GONE);
		}

		// A getText15 of "0" or "1" picks the normal or the pressed praise icon.
		if("0".equals(dataList.get(position).getText15())){
			holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_normal);
		}

		if("1".equals(dataList.get(position).getText15())){
			holder.loveIcon.setImageResource(R.drawable.main_tab_share_praise_pressed);
		}
		// The red-packet icon shows only when getText17 is "1": with getText15 "0" it uses
		// cicle_redp_pressed, with "1" it uses cicle_redp_normal, and every other case hides it.
		if("1".equals(dataList.get(position).getText17())&&"0".equals(dataList.get(position).getText15())){
			holder.loveRedPacket.setVisibility(View.VISIBLE);
			holder.loveRedPacket.setImageResource(R.drawable.cicle_redp_pressed);
		} else if("1".equals(dataList.get(position).getText17())&&"1".equals(dataList.get(position).getText15())) {
			holder.loveRedPacket.setVisibility(View.VISIBLE);
			holder.loveRedPacket.setImageResource(R.drawable.cicle_redp_normal);
		} else {
			holder.loveRedPacket.setVisibility(View.GONE);
		}



		// A long press on the text opens collect_dialog with save hidden, leaving copy and
		// collect.
		holder.content.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
				Button cpy = (Button) view.findViewById(R.id.cicle_copy);
				Button colt = (Button) view.findViewById(R.id.cicle_collect);
				Button save = (Button) view.findViewById(R.id.cicle_save);
				save.setVisibility(View.GONE);
				final Dialog dialog = new Dialog(context);
				dialog.show();
				// The window is read after show(); a ColorDrawable of 0 makes the background
				// transparent, so only the inflated layout shows, centered on screen.
				android.view.Window window = dialog.getWindow();
				WindowManager.LayoutParams p = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(p);
				dialog.setContentView(view);
				cpy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies getText8, the text the row shows, to the clipboard.
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(info.getText8());
						Toast.makeText(context, context.getResources().getString(R.string.copy_to), Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				});
				colt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The presenter field holds the pending request until onSuccess or
						// onError clears it. A second collect before that replaces it.
						presenter = new AddCollectionPresenter(CicleFriendAdapter.this, spUtil.getUserIdentifier(), "1", info.getText3(), "", info.getText8(), "", "", "", spUtil.getUserId(), "Android","api/collection.php");
						presenter.addCollection();
						dialog.dismiss();

					}
				});
				return true;
			}
		});

		// The card's dialog hides copy and save, leaving only collect.
		holder.blogLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
				Button cpy = (Button) view.findViewById(R.id.cicle_copy);
				Button colt = (Button) view.findViewById(R.id.cicle_collect);
				Button save = (Button) view.findViewById(R.id.cicle_save);
				cpy.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
				final Dialog dialog = new Dialog(context);
				dialog.show();
				android.view.Window window = dialog.getWindow();
				WindowManager.LayoutParams p = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(p);
				dialog.setContentView(view);
				colt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A getText22 of "", "0" or "1" sends "4" with getText10, and "2" sends
						// "6" with getText21; any other value sends nothing and leaves the dialog
						// open. The image argument is getList2's first entry when getList2 exists
						// and that entry is not empty, else getList1's first entry.
						if (info.getText22().equals("") || info.getText22().equals("0") || info.getText22().equals("1")) {
							presenter = new AddCollectionPresenter(CicleFriendAdapter.this, spUtil.getUserIdentifier(), "4", info.getText3(), info.getText12(), "", (info.getList2() != null && !TextUtils.isEmpty(info.getList2().get(0))) ? info.getList2().get(0) : info.getList1().get(0), info.getText10(), "", spUtil.getUserId(), "Android","api/collection.php");
							presenter.addCollection();
							dialog.dismiss();
						} else if (info.getText22().equals("2")) {
							presenter = new AddCollectionPresenter( CicleFriendAdapter.this,spUtil.getUserIdentifier(), "6", info.getText3(), info.getText12(), "", (info.getList2() != null && !TextUtils.isEmpty(info.getList2().get(0))) ? info.getList2().get(0) : info.getList1().get(0), "", info.getText21(), spUtil.getUserId(), "Android","api/collection.php");
							presenter.addCollection();
							dialog.dismiss();
						}
					}
				});
				return true;
			}
		});

		// The single image's dialog hides copy, leaving collect and save; both pick the image the
		// same way as the card.
		holder.conImage.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
				Button cpy = (Button) view.findViewById(R.id.cicle_copy);
				Button colt = (Button) view.findViewById(R.id.cicle_collect);
				Button save = (Button) view.findViewById(R.id.cicle_save);
				cpy.setVisibility(View.GONE);
				final Dialog dialog = new Dialog(context);
				dialog.show();
				android.view.Window window = dialog.getWindow();
				WindowManager.LayoutParams p = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(p);
				dialog.setContentView(view);
				colt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						presenter = new AddCollectionPresenter(CicleFriendAdapter.this, spUtil.getUserIdentifier(), "2", info.getText3(), "", "",(info.getList2() != null && !TextUtils.isEmpty(info.getList2().get(0)))?info.getList2().get(0):info.getList1().get(0), "", "", spUtil.getUserId(), "Android","api/collection.php");
						presenter.addCollection();
						dialog.dismiss();
					}
				});
				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves into YJB/cicle under external storage when it is mounted, else
						// under the app's files directory; the file name is the current time in
						// milliseconds plus .png.
						String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB" : YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
						OkHttpUtils
								.get()
								.url((info.getList2() != null && !TextUtils.isEmpty(info.getList2().get(0))) ? info.getList2().get(0) : info.getList1().get(0))
								.build()
								.execute(new FileCallBack(path + "/cicle", String.valueOf(System.currentTimeMillis()) + ".png") {
									@Override
									public void onResponse(File response, int id) {
										File file = (File) response;
										showSavedFile(file, id);
									}

									@Override
									public void inProgress(float progress, long total,int id) {
										super.inProgress(progress, total, id);
									}

									@Override
									public void onError(Call call, Exception e, int id) {
										// A failed download only shows the save_fail toast.
										Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
									}

									public void showSavedFile(File file,int id) {
										Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_in) + file.getAbsolutePath() + context.getResources().getString(R.string.folder), Toast.LENGTH_SHORT).show();
									}

								});
						// The dialog closes right away; the download carries on and reports
						// through the callback.
						dialog.dismiss();

					}
				});
				return true;
			}
		});
		// Captured for the listeners below so they read items from this row's grid.
		final GridView gridView = holder.gridView;
		holder.gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {

				View view2 = LayoutInflater.from(context).inflate(R.layout.collect_dialog, null);
				Button cpy = (Button) view2.findViewById(R.id.cicle_copy);
				Button colt = (Button) view2.findViewById(R.id.cicle_collect);
				Button save = (Button) view2.findViewById(R.id.cicle_save);
				cpy.setVisibility(View.GONE);
				final Dialog dialog = new Dialog(context);
				dialog.show();
				android.view.Window window = dialog.getWindow();
				WindowManager.LayoutParams p = window.getAttributes();
				window.setBackgroundDrawable(new ColorDrawable(0));
				window.setGravity(Gravity.CENTER);
				window.setAttributes(p);
				dialog.setContentView(view2);
				colt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						Log.e(logTag, "getItemAtPosition=" + gridView.getItemAtPosition(position));
						// Collects the pressed cell's item with the same arguments used for a
						// single image.
						presenter = new AddCollectionPresenter(CicleFriendAdapter.this, spUtil.getUserIdentifier(), "2", info.getText3(), "", "", gridView.getItemAtPosition(position).toString(), "", "", spUtil.getUserId(), "Android","api/collection.php");
						presenter.addCollection();
						dialog.dismiss();

					}
				});
				// Uses the same save folder and naming as the single-image save, but downloads the
				// pressed cell's item.
				save.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String path = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/YJB" : YjbApplication.getInstance().getFilesDir().getPath() + "/YJB";
						OkHttpUtils
								.get()
								.url(gridView.getItemAtPosition(position).toString())
								.build()
								.execute(new FileCallBack(path + "/cicle", String.valueOf(System.currentTimeMillis()) + ".png") {
									@Override
									public void onResponse(File response, int id) {
										File file = (File) response;
										showSavedFile(file, id);
									}

									@Override
									public void inProgress(float progress, long total,int id) {
										super.inProgress(progress, total, id);
									}

									@Override
									public void onError(Call call, Exception e, int id) {
										Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
									}

									public void showSavedFile(File file,int id) {
										Toast.makeText(YjbApplication.getInstance(), context.getResources().getString(R.string.save_in) + file.getAbsolutePath() + context.getResources().getString(R.string.folder), Toast.LENGTH_SHORT).show();
									}

								});
						dialog.dismiss();

					}
				});

				return true;
			}
		});

		// Every clickable view gets this adapter as its listener and the row position as its tag.
		// Both are set on each bind because recycled views keep the previous row's tag.
		holder.reviewLayout.setOnClickListener(this);
		holder.reviewLayout.setTag(position);
		holder.loveIcon.setOnClickListener(this);
		holder.loveIcon.setTag(position);
		holder.conImage.setOnClickListener(this);
		holder.conImage.setTag(position);
		holder.loveLayout.setOnClickListener(this);
		holder.loveLayout.setTag(position);
		holder.blogLayout.setOnClickListener(this);
		holder.blogLayout.setTag(position);
		holder.head.setOnClickListener(this);
		holder.head.setTag(position);
		holder.infoLayout.setOnClickListener(this);
		holder.infoLayout.setTag(position);
		holder.content.setOnClickListener(this);
		holder.content.setTag(position);
		holder.del.setOnClickListener(this);
		holder.del.setTag(position);
		holder.forwardLayout.setOnClickListener(this);
		holder.forwardLayout.setTag(position);
		holder.linLayout.setOnClickListener(this);
		holder.linLayout.setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every plain click goes to the listener with the view itself; the row comes from that
		// view's tag.
		listener.onItemClicked(v);
	}


	/**
	 * Holds the row's views after one round of findViewById calls; it is stored as the row's tag
	 * and reused whenever the row is recycled.
	 */
	static class ViewHolder {
		ImageView head;
		TextView username;
		TextView time;
		TextView content;
		ImageView conImage;
		GridView gridView;
		LinearLayout blogLayout;
		ImageView blogHead;
		TextView blogContent;
		LinearLayout forwardLayout;
		LinearLayout reviewLayout;
		LinearLayout loveLayout;
		TextView reviewNum;
		TextView loveCount;
		ImageView loveIcon;
		ImageView del;
		TextView content1;
		ImageView loveRedPacket;
		LinearLayout infoLayout;
		LinearLayout linLayout;
	}


	/**
	 * One callback for every tagged view in a row; implementers tell clicks apart by the view
	 * passed in.
	 */
	public interface CicleItemClickListener {
		public void onItemClicked(View view);
	}



	// replaces http(s) URL spans of the text with clickable spans
	private void linkifyUrls(TextView holder) {

		try {
			// LinkMovementMethod lets clickable spans receive taps; any exception below is
			// swallowed and the text stays as it was.
			holder.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = holder.getText();
			// Only Spannable text can hold URLSpans, so any other text is left untouched.
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) holder.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				if (urls.length == 0) {
					return;
				}
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				for (URLSpan urlSpan : urls) {
					String url = urlSpan.getURL();
					if (url.contains("http://") || url.contains("https://") || url.contains("HTTP://") || url.contains("HTTPS://")) {
						UrlClickSpan clickSpan = new UrlClickSpan(context, url);
						style.setSpan(clickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}

				}
				// Setting the builder replaces the text so the new spans take effect.
				holder.setText(style);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onSuccess(String t) {
		try {
			// The reply is read for its message field and shown as a toast; if parsing or the
			// toast throws, the catch still clears presenter.
			String message = JsonHelper.getString2(t, "message");
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			if(presenter!=null){
				presenter = null;
			}
		}catch (Exception e){
			if(presenter!=null){
				presenter = null;
			}
		}
	}

	@Override
	public void onError(String error) {
		try {
			// Handles the error string the same way onSuccess handles a reply.
			String message = JsonHelper.getString2(error, "message");
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			if(presenter!=null){
				presenter = null;
			}
		}catch (Exception e){
			if(presenter!=null){
				presenter = null;
			}
		}
	}
}
