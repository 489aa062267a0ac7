/*
 * Shows a task's details: publisher icon and name, a VIP badge, reward, relative publish time,
 * title, URL, answer requirement, and a numbered list of steps with optional images. Tapping a
 * step image opens it in ShowImageDialog. The task arrives through setTaskInfo. It is drawn at
 * once if the views exist, and is redrawn in onResume after the step list is cleared.
 */
package com.syvevel.im.tryant.module.cpc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.cpc.MakeTaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 接单赚钱
 * 任务详细步骤
 */
public class CpcMakeTaskStepFragment extends Fragment implements View.OnClickListener {

    /**
     * Non-null once onCreateView has run. setTaskInfo uses this to tell whether the views can be
     * filled yet.
     */
    private View rootView;
    private ImageView avatarImage;
    private TextView userNameText;
    private TextView timeText;
    private ImageView vipImage;
    private TextView vipGoldText;
    private TextView titleText;
    private LinearLayout stepLayout;
    private TextView answerRequirementText;
    private TextView taskUrlText;


    /**
     * Held so that onResume can draw it again when the fragment comes back.
     */
    private MakeTaskInfo taskInfo;

    public CpcMakeTaskStepFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cpc_maketask_step, container, false);
        initViews();

        return rootView;
    }

    private void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.pub_uimg);
        userNameText = (TextView) rootView.findViewById(R.id.pub_uname_tv);
        timeText = (TextView) rootView.findViewById(R.id.pub_time_tv);
        vipImage = (ImageView) rootView.findViewById(R.id.vip_img);
        vipGoldText = (TextView) rootView.findViewById(R.id.vip_gold_num);
        titleText = (TextView) rootView.findViewById(R.id.task_title_tv);
        stepLayout = (LinearLayout) rootView.findViewById(R.id.step_ll);
        answerRequirementText = (TextView) rootView.findViewById(R.id.ans_req_tv);
        taskUrlText=(TextView)rootView.findViewById(R.id.task_url_tv);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Draws at once where the views from initViews exist; before the pager has made them it only
     * keeps the task, which onResume draws.
     */
    public void setTaskInfo(MakeTaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        if (rootView != null) showTaskInfo();
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showTaskInfo only appends step views, so without this clear each resume would add a
        // second copy of every step.
        if (stepLayout != null) stepLayout.removeAllViews();
        showTaskInfo();
    }

    private void showTaskInfo() {
        // With no task, nothing is drawn and the views keep their layout content.
        if (taskInfo != null) {
            Glide.with(getActivity()).load("http://" + taskInfo.advIcon).placeholder(R.drawable.cpc_icon).
                    into(avatarImage);

            userNameText.setText(taskInfo.publisher);
            // The badge is only made visible here. Other grades never hide it.
            if (taskInfo.grade.equals("2")) {
                vipImage.setVisibility(View.VISIBLE);
            }

            vipGoldText.setText(taskInfo.goldReward);
            timeText.setText(formatTime(taskInfo.createTime));
            titleText.setText(taskInfo.advTitle);


            taskUrlText.setText(taskInfo.advUrl);
            answerRequirementText.setText(taskInfo.ansRequest);

            ArrayList<String> stepList = taskInfo.stepDescriptions;
            ArrayList<String> stepImageList = taskInfo.stepImages;
            int negativeMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, getResources().getDisplayMetrics());
            // Base spacing of 5dp in pixels. Step text gets 15dp of bottom padding and step images
            // get a 20dp bottom margin.
            int imageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            // stepImages is indexed with the same i, so it needs at least as many entries as
            // stepDescriptions. An empty entry means the step has no image.
            for (int i = 0; i < stepList.size(); i++) {
                TextView stepView = new TextView(getActivity());
                stepView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                stepView.setTextSize(16f);
                stepView.setTextColor(Color.parseColor("#333333"));
                stepView.setPadding(0, 0, 0, imageMargin * 3);
                // Steps are numbered from 1, for example "1.Open the page".
                stepView.setText((i + 1) + "." + stepList.get(i));
                stepLayout.addView(stepView);

                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.setMargins(0, 0, 0, imageMargin * 4);

                if (!stepImageList.get(i).isEmpty()) {
                    ImageView image = new ImageView(getActivity());
                    image.setLayoutParams(imageParams);

                    // Images are held between 130dp and 150dp tall. adjustViewBounds lets
                    // maxHeight cap the view, and FIT_XY stretches the bitmap to fill the bounds.
                    int imageMaxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
                    int imageMinHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());

                    image.setAdjustViewBounds(true);
                    image.setMaxHeight(imageMaxHeight);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setMinimumHeight(imageMinHeight);
                    image.setMinimumWidth(imageMinHeight);
                    if (stepImageList.get(i).isEmpty()) {
                        Glide.with(this).load(R.drawable.add_icon).into(image);
                    } else {
                        ImageLoader.getInstance().displayImage("http://" + stepImageList.get(i), image, ImageLoaderHelper.buildPlaceholderOptions());

                    }


                    // Copied into a final local so the click listener opens the image for this
                    // step and not a later one.
                    final String imageUrl = "http://" + stepImageList.get(i);
                    image.setClickable(true);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                          new ShowImageDialog(getActivity(),imageUrl).show();

                        }
                    });

                    stepLayout.addView(image);
                }
            }
        }
    }

    //格式化时间戳
    private String formatTime(String time) {
        // Returns null when the time cannot be parsed, and the time text is then set to null.
        String dateString = null;
        try {
            Date date;
            // Treats the value as seconds, converts it to milliseconds and adds 5000 ms. For
            // example, "1000" gives 1,005,000 ms. A non-numeric or null string throws and is
            // caught below.
            long timestamp = (long) (5000 + Long.parseLong(time) * 1000);
            date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateString = sdf.format(date);
            // The date is formatted in the default time zone, and that string is handed to
            // TimeFormatter for a relative display.
            dateString = TimeFormatter.formatRelativeTime(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            dateString = null;
        }

        return dateString;
    }
}
