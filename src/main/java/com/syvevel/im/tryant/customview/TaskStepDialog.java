/*
 * Information dialog about publishing tasks, with a close image that dismisses it. The constructor
 * builds the views once. setTaskInfo stores a TaskConfig and immediately writes the exchange rate
 * and VIP discount into their labels. It also restyles the part of the tip text that runs from the
 * last "可" through the last "下". Each setTaskInfo call redoes this from the labels' current text.
 */
package com.syvevel.im.tryant.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.model.task.TaskConfig;

public class TaskStepDialog extends Dialog {
	private static final String TAG = "TaskMakeStepDialog";

	private Context context;
	private TaskConfig taskInfo;
	private RelativeLayout msgLayout;
	private ImageView closeImg;
	private TextView titleTv;
	private TextView exrateTv;
	private TextView vipOffTv;
	private TextView cheapTipTv;
	private TextView taskTipTv;

	public TaskStepDialog(Context context) {
		this(context, android.R.style.Theme_Dialog);
	}

	public TaskStepDialog(Context context, int theme) {
		// Unlike the other dialogs here, the given theme is passed on to Dialog.
		super(context, theme);

		this.context = context;

		// A new instance has no views yet, so initViews runs from the constructor.
		if (vipOffTv == null) {
			initViews();

		}
	}

	private void initViews() {
		// Requested before setContentView in initViews, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// Any failure here, or an unparsable discount in showTaskInfo, is logged and leaves the
		// dialog partly filled.
		try {
			View view = View.inflate(context, R.layout.dialog_task_steppromt,
					null);
			setContentView(view);
			msgLayout = (RelativeLayout) view.findViewById(R.id.msg_layout);

			titleTv = (TextView) view.findViewById(R.id.title_tv);
			exrateTv = (TextView) view.findViewById(R.id.exrate_tv);
			vipOffTv = (TextView) view.findViewById(R.id.vip_off_tv);
			cheapTipTv = (TextView) view.findViewById(R.id.cheap_tip_tv);
			taskTipTv = (TextView) view.findViewById(R.id.task_tip_tv);

			closeImg = (ImageView) view.findViewById(R.id.closes_img);

			closeImg.setClickable(true);
			closeImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.toString());
		}
	}

	private void showTaskInfo() {
		try {
			// With a null config the labels keep the text from the layout.
			if (taskInfo != null) {
				exrateTv.setText("当前汇率：" + taskInfo.rmbChangeGold + "金豆 = 1元人民币");
				// vipPutTask is a decimal string cut down to a whole percent, e.g. "0.5" gives
				// 50%.
				vipOffTv.setText("VIP  用户：发布任务总金额优惠"
						+ (int) (Float.parseFloat(taskInfo.vipPutTask) * 100) + "%");

				// The span runs from the last "可" to just past the last "下". For example, indices
				// 10 and 14 give start 10 and end 15, which styles characters 10 to 14. If either
				// character is absent, the index is -1, setSpan throws, and the catch logs it
				// while leaving the tip unstyled.
				int start = 0;
				int end = 0;
				// The tip text comes from the layout's label; toString drops any earlier spans, so
				// repeated calls re-style the plain text.
				String taskTip = taskTipTv.getText().toString();
				start = taskTip.lastIndexOf("可");
				end = taskTip.lastIndexOf("下") + 1;
				SpannableString ss = new SpannableString(taskTip);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(
						Color.parseColor("#ff783c"));
				UnderlineSpan underlineSpan = new UnderlineSpan();
				// Color and underline share the same range, so the highlighted part is both
				// recolored and underlined.
				ss.setSpan(colorSpan, start, end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				ss.setSpan(underlineSpan, start, end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				taskTipTv.setText(ss);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, e.toString());
		}
	}

	/**
	 * Must be called after construction, which always holds because the views are built in the
	 * constructor; each call overwrites the previous texts.
	 */
	public void setTaskInfo(TaskConfig taskInfo) {
		this.taskInfo = taskInfo;
		showTaskInfo();
	}

}
