/*
 * Shows one task for the user to carry out: icon, publisher, time, reward and title, then either a
 * follow target or a button that opens the task link. Below these comes one generated block per
 * step, each with text that can be copied. The data arrives through setTaskMakeInfo, which may be
 * called before or after the views exist. renderTaskInfo runs from onCreateView and also from the
 * setter once the views are bound. Toasts are cancelled when the fragment is reported as no longer
 * visible.
 */
package com.syvevel.im.tryant.module.task;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.tryant.model.task.TaskMakeInfo;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskMakeActionFragment extends Fragment
    implements View.OnClickListener {
  private View rootView;

  private ImageView taskIconImage;
  private TextView pubUserNameText;
  private TextView pubTimeText;
  private TextView rewardText;
  private TextView taskTitleText;
  private LinearLayout followLayout;
  private TextView followText;
  private TextView noUrlText;
  private Button openUrlButton;
  private LinearLayout stepLayout;

  /**
   * Null until setTaskMakeInfo is called; while it is null, renderTaskInfo draws nothing and the
   * open button shows an error toast.
   */
  private TaskMakeInfo taskMakeInfo;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_task_make_action, container,
        false);
    this.initViews();
    this.renderTaskInfo();
    return rootView;
  }

  private void initViews() {
    taskIconImage = (ImageView)rootView.findViewById(R.id.task_icon_img);
    pubUserNameText = (TextView)rootView.findViewById(R.id.pub_uname_tv);
    pubTimeText = (TextView)rootView.findViewById(R.id.pub_time_tv);
    rewardText = (TextView)rootView.findViewById(R.id.reward_tv);
    taskTitleText = (TextView)rootView.findViewById(R.id.task_title_tv);
    followLayout = (LinearLayout)rootView.findViewById(R.id.follow_layout);
    followText = (TextView)rootView.findViewById(R.id.follow_tv);
    noUrlText = (TextView)rootView.findViewById(R.id.no_url_tv);
    openUrlButton = (Button)rootView.findViewById(R.id.open_url_btn);
    stepLayout = (LinearLayout)rootView.findViewById(R.id.step_layout);
    openUrlButton.setOnClickListener(this);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (!isVisibleToUser) {
      ToastUtils2.cancelToast();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.open_url_btn:
        if (taskMakeInfo == null) {
          ToastUtils2.showToast(this.getActivity(),
              "页面加载出错，请重新打开页面！");
        } else {
          // An implicit view intent for the task's url; it is started only if an installed
          // activity can handle it, and otherwise the tap does nothing.
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(taskMakeInfo.url));
          if (intent.resolveActivity(
              this.getActivity().getPackageManager()) != null) {
            startActivity(intent);
          }
        }
        break;
    }
  }

  /**
   * openUrlButton is bound in initViews, so it doubles as the check that the views exist. Before
   * that the info is only stored, and onCreateView renders it.
   */
  public void setTaskMakeInfo(TaskMakeInfo info) {
    this.taskMakeInfo = info;
    if (openUrlButton != null) {
      this.renderTaskInfo();
    }
  }

  private void renderTaskInfo() {
    if (this.taskMakeInfo != null) {
      // doneStatus "1" greys out and disables the open button; any other value keeps it white and
      // enabled.
      if (taskMakeInfo.doneStatus.equals("1")) {
        openUrlButton.setTextColor(Color.parseColor("#999999"));
        openUrlButton.setEnabled(false);
      } else {
        openUrlButton.setTextColor(Color.parseColor("#ffffff"));
        openUrlButton.setEnabled(true);
      }
      Glide.with(this.getActivity())
              .load("http://" + taskMakeInfo.taskIcon)
              .placeholder(R.drawable.task_icon_85)
              .into(taskIconImage);
      pubUserNameText.setText(taskMakeInfo.userName);
      pubTimeText.setText(formatTime(taskMakeInfo.createTime));
      // Grade "2" shows vipGoldOne as the reward, and any other grade shows userGoldOne.
      if (taskMakeInfo.grade.equals("2")) {
        rewardText.setText(taskMakeInfo.vipGoldOne);
      } else {
        rewardText.setText(taskMakeInfo.userGoldOne);
      }
      taskTitleText.setText(taskMakeInfo.title);
      // A task class containing 关注 (follow) shows url as plain text and hides the open button.
      // Otherwise an empty url greys the button, makes it unclickable and shows the no-link
      // notice.
      if (taskMakeInfo.taskClass.contains("关注")) {
        // 显示关注内容
        followLayout.setVisibility(View.VISIBLE);
        followText.setText(taskMakeInfo.url);
        openUrlButton.setVisibility(View.GONE);
      } else {
        // 显示浏览内容
        if (taskMakeInfo.url.isEmpty()) {
          openUrlButton.setBackgroundResource(R.drawable.btn_bg_gray);
          openUrlButton.setClickable(false);
          openUrlButton.setTextColor(Color.parseColor("#999999"));
          noUrlText.setVisibility(View.VISIBLE);
        } else {
          openUrlButton.setBackgroundResource(R.drawable.submit_seletor);
          openUrlButton.setClickable(true);
        }
      }
      // 动态添加步骤布局
      int padding10 = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
      int padding15 = (int) TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
      int padding25 = (int) TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
              getResources().getDisplayMetrics());
      int padding35 = (int) TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
              getResources().getDisplayMetrics());
      // stepDescs drives the loop and stepTitles is read at the same index, so stepTitles needs at
      // least as many entries. Each step becomes a vertical block appended to stepLayout. The
      // block holds a header row "步骤N" (step N, counting from 1) with the step description, then a
      // tappable box holding the step title, then a grey hint.
      for (int i = 0; i < taskMakeInfo.stepDescs.size(); i++) {
        LinearLayout rootLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rootParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout headLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams headParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headLayout.setLayoutParams(headParams);
        headLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView numberText = new TextView(getActivity());
        numberText
            .setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        numberText.setText("步骤" + (i + 1));
        numberText.setTextSize(16);
        numberText.setTextColor(Color.parseColor("#333333"));
        headLayout.addView(numberText);

        TextView descriptionText = new TextView(getActivity());
        descriptionText
            .setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        descriptionText.setPadding(padding15, 0, 0, 0);
        descriptionText.setText(taskMakeInfo.stepDescs.get(i));
        descriptionText.setTextSize(16);
        descriptionText.setTextColor(Color.parseColor("#333333"));
        headLayout.addView(descriptionText);

        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts twice the 10 dp unit, 20 dp, between the header row and the copy box.
        copyParams.setMargins(0, padding10 * 2, 0, 0);
        TextView copyTextView = new TextView(getActivity());
        copyTextView.setLayoutParams(copyParams);
        copyTextView.setBackgroundResource(R.drawable.shape_bg_step_layout);
        copyTextView.setPadding(padding10, padding10, padding10, padding10);
        copyTextView.setText(taskMakeInfo.stepTitles.get(i));
        copyTextView.setTextSize(17);
        copyTextView.setTextColor(Color.parseColor("#ff783c"));
        if (copyTextView.getLineCount() > 1) {
          copyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
          copyTextView.setGravity(Gravity.CENTER);
        }

        // Captured for each iteration, so each box copies its own step's title to the clipboard
        // and confirms with a toast.
        final String copyText = taskMakeInfo.stepTitles.get(i);
        copyTextView.setClickable(true);
        copyTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ClipboardManager cm =
                (ClipboardManager)getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            cm.setText(copyText);
            ToastUtils2.showToast(getActivity(), "复制成功");
          }
        });

        TextView tipText = new TextView(getActivity());
        tipText.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        // The bottom padding of four times 10 dp separates this step block from the next one.
        tipText.setPadding(0, padding10, 0, padding10 * 4);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText("上框内容可点击复制");
        tipText.setTextSize(14);
        tipText.setTextColor(Color.parseColor("#999999"));

        rootLayout.addView(headLayout);
        rootLayout.addView(copyTextView);
        rootLayout.addView(tipText);
        stepLayout.addView(rootLayout);
      }
    }
  }

  /**
   * Converts a Unix-seconds string to milliseconds, formats it as yyyy-MM-dd HH:mm:ss, and passes
   * that to TimeFormatter for relative text; no offset is added here. For "1600000000" the Date is
   * at 1600000000000 ms. A non-numeric value is caught, and null is returned.
   */
  private String formatTime(String createTime) {
    String finalString = null;
    try {
      SimpleDateFormat formatter = new SimpleDateFormat(
          "yyyy-MM-dd HH:mm:ss");
      Date date = new Date(Long.parseLong(createTime) * 1000);
      String timeStr = formatter.format(date);
      finalString = TimeFormatter.formatRelativeTime(timeStr);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return finalString;
  }
}
