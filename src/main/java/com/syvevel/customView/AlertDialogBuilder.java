/*
 * Builds a reusable alert dialog from one inflated layout that has a title, a message, an edit
 * field, a custom content area and up to two buttons. create() inflates the views, hides every
 * optional part and sizes the background, so it must run before any setter, setCancelable or
 * show(), all of which use the fields it assigns. Each setter records in a has* flag that its part
 * is wanted, fills in text and returns this for chaining. show() calls refreshViews(), which uses
 * those flags to reveal only the chosen parts and pick button backgrounds, and then shows the
 * dialog.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;

public class AlertDialogBuilder {

	private Context context;
	private Dialog dialog;
	private LinearLayout bgLayout;  //背景框
	private Display display;
	private TextView titleText;  //标题
	private TextView messageText;  //内容
	private EditText editText;
	private LinearLayout contentGroup;
	private ImageView bottomMarginImage;  //底部留白
	private Button negativeButton;  //分割左边按钮
	private Button positiveButton;  //分割右边按钮
	private ImageView dividerImage; //按钮之间的分割线
	/**
	 * These flags only record which setters ran; refreshViews() turns them into visibility, so
	 * setting a flag without calling show() changes nothing on screen.
	 */
	private boolean hasTitle = false;  
	private boolean hasMessage = false;
	private boolean hasEdit = false;
	private boolean hasContent = false;
	private boolean hasPositive = false;
	private boolean hasNegative = false;

	/**
	 * Caches the default display so create() can size the dialog to the screen width.
	 */
	public AlertDialogBuilder(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	@SuppressWarnings("deprecation")
	public AlertDialogBuilder create() {
		View view = LayoutInflater.from(context).inflate(R.layout.realname_city_dialog, null);

		bgLayout = (LinearLayout)view.findViewById(R.id.realname_city_lLayout_bg);

		titleText = (TextView)view.findViewById(R.id.realname_city_txt_title);
		// Every optional part starts GONE so that parts never set stay hidden; refreshViews()
		// reveals only the flagged ones.
		titleText.setVisibility(View.GONE);

		messageText = (TextView)view.findViewById(R.id.realname_city_txt_msg);
		messageText.setVisibility(View.GONE);

		editText = (EditText)view.findViewById(R.id.realname_city_edittxt_result);
		editText.setVisibility(View.GONE);

		contentGroup = (LinearLayout)view.findViewById(R.id.realname_city_dialog_Group);
		contentGroup.setVisibility(View.GONE);

		// Unlike its neighbours this spacer is left visible; refreshViews() hides it only when
		// custom content is added.
		bottomMarginImage = (ImageView)view.findViewById(R.id.realname_city_dialog_marBottom);

		negativeButton = (Button)view.findViewById(R.id.realname_city_btn_neg);
		negativeButton.setVisibility(View.GONE);

		positiveButton = (Button)view.findViewById(R.id.realname_city_btn_pos);
		positiveButton.setVisibility(View.GONE);

		dividerImage = (ImageView)view.findViewById(R.id.realname_city_img_line);
		dividerImage.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// Width is 85% of the display width with height wrapping content, e.g. a 1080 px wide
		// screen gives a 918 px wide background.
		bgLayout.setLayoutParams(new FrameLayout.LayoutParams(//根据屏幕大小来定义布局大小
				(int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public AlertDialogBuilder setTitle(String title) {
		hasTitle = true;
		// An empty title falls back to a string resource; null fails equals and goes to the else
		// branch unchanged.
		if ("".equals(title)) {
			titleText.setText(context.getResources().getString(R.string.title_tv));
		} else {
			titleText.setText(title);
		}
		return this;
	}

	public AlertDialogBuilder setEditText(String text) {
		hasEdit = true;
		// Empty input sets only the hint, so the field stays blank and getEditText() returns
		// whatever the user types.
		if ("".equals(text)) {
			editText.setHint(context.getResources().getString(R.string.content_tv));
		} else {
			editText.setText(text);
		}
		return this;
	}

	/**
	 * Reads the field's current contents; it works after create() whether or not the field was
	 * made visible.
	 */
	public String getEditText(){
		return editText.getText().toString();
	}

	public AlertDialogBuilder setMessage(String msg) {
		hasMessage = true;
		if ("".equals(msg)) {
			messageText.setText(context.getResources().getString(R.string.content_tv));
		} else {
			messageText.setText(msg);
		}
		return this;
	}

	@SuppressWarnings("deprecation")
	public AlertDialogBuilder addContentView(View contentView) {
		// A null view clears the flag again so the content group stays hidden. Each non-null call
		// adds another child, filling the group in both directions.
		hasContent = true;
		if (contentView == null) {
			hasContent = false;
		} else {
			contentGroup.addView(contentView,
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		}
		return this;
	}

	/**
	 * Relies on the dialog made in create(); calling this first has no dialog to act on.
	 */
	public AlertDialogBuilder setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	@SuppressWarnings("deprecation")
	public AlertDialogBuilder setPositiveButton(String text,
			final View.OnClickListener listener) {
		hasPositive = true;
		if ("".equals(text)) {
			positiveButton.setText(context.getResources().getString(R.string.submit_btn));
		} else {
			positiveButton.setText(text);
		}
		// The caller's listener runs first and the dialog is dismissed after it, so every click on
		// this button closes the dialog.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	@SuppressWarnings("deprecation")
	public AlertDialogBuilder setNegativeButton(String text,
			final View.OnClickListener listener) {
		hasNegative = true;
		if ("".equals(text)) {
			negativeButton.setText(context.getResources().getString(R.string.cancel_at));
		} else {
			negativeButton.setText(text);
		}

		// Same wrapping as the positive button: the caller's callback runs, then the dialog is
		// dismissed.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}
	@SuppressWarnings("deprecation")
	private void refreshViews() {
		// With neither title nor message set, a default prompt is shown as the title so the dialog
		// never appears without text.
		if (!hasTitle && !hasMessage) {   //标题和内容都为空的情况
			titleText.setText(context.getResources().getString(R.string.task_exit_promt));
			titleText.setVisibility(View.VISIBLE);
		}
		if (hasTitle) {
			//标题
			titleText.setVisibility(View.VISIBLE);
		}
		if (hasEdit) {
			//编辑文字
			editText.setVisibility(View.VISIBLE);
		}
		if (hasMessage) {
			//内容
			messageText.setVisibility(View.VISIBLE);
		}
		if (hasContent) {
			//填充内容
			contentGroup.setVisibility(View.VISIBLE);
			// Custom content takes the place of the bottom spacer.
			bottomMarginImage.setVisibility(View.GONE);
		}

		// If no button was set, the positive button is shown alone with default text and a
		// single-button background, and its click only dismisses the dialog.
		if (!hasPositive && !hasNegative) {
			//两个按钮都为空的情况
			positiveButton.setText(context.getResources().getString(R.string.task_exit_sure));

			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		//两个按钮都有的情况
		if (hasPositive && hasNegative) {
			// With both buttons set, positive takes the right-hand background, negative the left,
			// and the divider is shown between them.
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);  //右按钮确定

			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);  //左按钮取消
            
			dividerImage.setVisibility(View.VISIBLE);
		}
		//单个按钮确定的情况
		if (hasPositive && !hasNegative) {
			// A lone button, either positive or negative, gets the single-button background used
			// for the no-button default.
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		//单个按钮取消的情况
		if (!hasPositive && hasNegative) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}

	/**
	 * refreshViews() must run before showing so that visibility reflects every setter called since
	 * create().
	 */
	public void show() {
		refreshViews();
		dialog.show();
	}

}
