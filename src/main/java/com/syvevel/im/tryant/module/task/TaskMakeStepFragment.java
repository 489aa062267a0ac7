/*
 * Shows a task's details: the icon, publisher, relative publish time, a reward chosen by grade,
 * the title, the requirement text, and a numbered list of steps with up to three tappable images
 * each. setTaskInfo can run before or after the view exists: onCreateView always calls bindData,
 * and setTaskInfo calls it only once initViews has set specTv. bindData builds every step row in
 * code and appends it to stepLayout.
 */
package com.syvevel.im.tryant.module.task;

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
import com.syvevel.im.R;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.task.TaskMakeInfo;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TaskMakeStepFragment extends Fragment {

    /*UI references*/
    private View rootView;
    private ImageView iconImg;
    private TextView publisherTv;
    private TextView timeTv;
    private TextView rewardTv;
    private TextView titleTv;
    /**
     * Holds the step rows that bindData creates in code; the layout holds no step views of its
     * own.
     */
    private LinearLayout stepLayout;
    /**
     * Shows the requirement text, and setTaskInfo also uses it to tell whether initViews has run.
     */
    private TextView specTv;

    /*Paras*/
    private TaskMakeInfo taskInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_make_step, container, false);
        initViews();

        bindData();

        return rootView;
    }

    private void initViews() {
        iconImg = (ImageView) rootView.findViewById(R.id.task_icon_img);
        publisherTv = (TextView) rootView.findViewById(R.id.pub_uname_tv);
        timeTv = (TextView) rootView.findViewById(R.id.pub_time_tv);
        rewardTv = (TextView) rootView.findViewById(R.id.reward_tv);
        titleTv = (TextView) rootView.findViewById(R.id.task_title_tv);
        stepLayout = (LinearLayout) rootView.findViewById(R.id.step_layout);
        specTv = (TextView) rootView.findViewById(R.id.spec_need_tv);
    }

    /**
     * The empty body skips the superclass handling and does nothing when visibility changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    /*Public*/
    public void setTaskInfo(TaskMakeInfo taskInfo) {
        this.taskInfo = taskInfo;

        // A null specTv means the view is not built yet, so binding waits for onCreateView.
        if (specTv != null) {
            bindData();
        }
    }

    private void bindData() {
        if (taskInfo != null) {
            Glide.with(getActivity()).load("http://" + taskInfo.taskIcon).placeholder(R.drawable.task_icon_85).into(iconImg);
            publisherTv.setText("\u53d1\u5e03\u8005\uff1a" + taskInfo.userName);
            timeTv.setText(formatTime(taskInfo.createTime));
            // A grade of "2" shows vipGoldOne, any other shows userGoldOne; grade must be non-null
            // because equals is called on it.
            if (taskInfo.grade.equals("2")) {
                rewardTv.setText(taskInfo.vipGoldOne);
            } else {
                rewardTv.setText(taskInfo.userGoldOne);
            }
            titleTv.setText(taskInfo.title);
            specTv.setText(taskInfo.need);

            // Turns dp into pixels for this screen: at a density of 2.0, 15dp becomes 30px, and
            // the int cast drops any fraction.
            int padding15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            int padding10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            // stepTitles sets the step count; stepDescs needs at least as many entries, and
            // stepImages needs three entries per step.
            for (int i = 0; i < taskInfo.stepTitles.size(); i++) {
                LinearLayout item = new LinearLayout(getActivity());
                item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                item.setOrientation(LinearLayout.VERTICAL);
                TextView tvTitle = new TextView(getActivity());
                tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tvTitle.setPadding(0, padding15, 0, 0);
                // Steps are numbered from 1, so the first title reads "1. " followed by the title.
                tvTitle.setText((i + 1) + ". " + taskInfo.stepTitles.get(i));
                tvTitle.setTextSize(16);
                tvTitle.setTextColor(Color.parseColor("#333333"));
                item.addView(tvTitle);
                LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Indents each description 20dp from the left (twice padding10) and 15dp below its
                // title.
                params01.setMargins(padding10 * 2, padding15, 0, 0);

                TextView tvContent = new TextView(getActivity());
                tvContent.setLayoutParams(params01);
                tvContent.setText(taskInfo.stepDescs.get(i));
                tvContent.setTextSize(16);
                tvContent.setTextColor(Color.parseColor("#333333"));
                item.addView(tvContent);

                LinearLayout.LayoutParams params02 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // This one params object is shared by all of the step's images and gives each 15dp
                // of space above and below.
                params02.setMargins(0, padding15, 0, padding15);
                // each step has three image slots
                for (int j = 0; j < 3; j++) {
                    // The flat index equals i*3+j, so the second step's third slot (i=1, j=2) is
                    // 5; an empty string leaves that slot out.
                    int position = (i + 1) * 3 - 3 + j;
                    if (!taskInfo.stepImages.get(position).isEmpty()) {
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setLayoutParams(params02);
                        // The view id is the slot index, so each image in the whole list has its
                        // own id.
                        imageView.setId(position);
                        if (taskInfo.stepImages.get(position).startsWith("http://")) {
                            Glide.with(this).load(taskInfo.stepImages.get(position)).into(imageView);
                        } else {
                            Glide.with(this).load("http://" + taskInfo.stepImages.get(position)).into(imageView);
                        }
                        // The final copy is captured by the click listener, which passes the
                        // stored path, without an added prefix, to ShowImageDialog.
                        final String imageUrl = taskInfo.stepImages.get(position);
                        imageView.setClickable(true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new ShowImageDialog(getActivity(), imageUrl).show();
                            }
                        });
                        item.addView(imageView);
                    }
                }

                stepLayout.addView(item);
            }
        }

    }

    /*private*/
    private String formatTime(String time){
        // Returns null when time is null or not a number, because the exception is only printed.
        String format = null;
        try{
            SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Treats time as seconds, turns it into milliseconds and adds 5000 ms, so "100"
            // becomes 105000.
            long timestt=Long.parseLong(time)*1000 + 5000;
            long time2=timestt;
            // Formats in the device's default time zone; the resulting text is then turned into
            // relative wording by TimeFormatter.
            String d=fmt.format(new java.util.Date(time2));

            format = TimeFormatter.formatRelativeTime(d);

        }catch (Exception e){
            e.printStackTrace();
        }

        return format;
    }
}
