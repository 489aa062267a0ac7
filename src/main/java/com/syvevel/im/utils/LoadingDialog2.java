/*
 * Loading dialog with a message line and a frame animation. The constructor inflates the layout
 * and loads the animation. show attaches the animation to the image view and starts it; dismiss
 * stops it and drops it, so the next show loads a fresh one.
 */
package com.syvevel.im.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * 加载对话框
 */
public class LoadingDialog2 extends Dialog {
	/** 访问用户界面的类 */
	private Context context;

	/** 显示信息的文本 */
	private TextView messageView;

	/** 进度动画图片 */
	private ImageView imageView;

	/** 进度条动画管理 */
	private AnimationDrawable animation;

	/**
	 * 方法:LoadingDialog2<br/>
	 * 描述: 加载对话框<br/>
	 * 
	 * @param context
	 *            访问用户界面的类
	 */
	public LoadingDialog2(Context context) {
		// Theme_Dialog with no title and a transparent window background leaves only the inflated
		// layout visible; requestWindowFeature must come before setContentView.
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// 加载用户自定义用户界面
		View view = View.inflate(context, R.layout.dialog_loading, null);
		setContentView(view);

		this.context = context;

		// 获取显示信息的TextView
		messageView = (TextView) view.findViewById(R.id.id_dialog_loading_msg);
		// 进度条动画显示
		imageView = (ImageView) view.findViewById(R.id.loading_img);
		// Loaded here, but attached to the image view only in show.
		animation = (AnimationDrawable) this.context.getResources().getDrawable(R.drawable.ainimation_pb_round);
	}

	/**
	 * 方法:setMessage<br/>
	 * 描述: 加载对话框显示消息<br/>
	 * 
	 * @param message
	 *            消息
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (animation != null) {
			animation.stop();
			animation = null;
		}
	}

	@Override
	public void show() {
		super.show();
		try {
			if (animation == null) {
				// Reloaded after dismiss has cleared it. Errors are printed, and the dialog stays
				// shown without animation.
				animation =  (AnimationDrawable) context.getResources().getDrawable(R.drawable.ainimation_pb_round);
			}
			imageView.setImageDrawable(animation);
			animation.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
