/*
 * Builds the task-release screen, locked to portrait, with a back button and two grids of fixed
 * labels: seven task kinds and two options for who performs the task. Each grid keeps its own
 * single selection inside its click listener. The listener holds the last tapped position in a
 * one-element array and moves the highlight from that cell to the new one. No other code in this
 * class reads the chosen positions.
 */
package com.syvevel.im.module.tryant.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布任务
 */

public class ReleaseTaskActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests portrait only when the current request differs, so a repeated request is
        // skipped.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_newtryant_releasetask);
        initBackButton();
        initTaskTypeGrid();
        initClickTypeGrid();

    }

    private void initBackButton() {
        backImage = (ImageView) findViewById(R.id.back_img);
        backImage.setClickable(true);
        backImage.setOnClickListener(this);
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation goes through the normal back path and reports the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            default:
                break;
        }
    }

    private void initTaskTypeGrid() {
        final GridView taskTypeGrid = (GridView) findViewById(R.id.task_type);
        List<String> taskNames = new ArrayList<>();
        taskNames.add("自动任务");
        taskNames.add("点击任务");
        taskNames.add("注册任务");
        taskNames.add("试玩任务");
        taskNames.add("投票任务");
        taskNames.add("关注任务");
        taskNames.add("其他任务");
        // ArrayAdapter with a single layout id needs that layout to be a TextView. That is what
        // lets the click handler cast grid cells to TextView.
        ArrayAdapter<String> taskTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.item_newtryant_tasktype,
                taskNames);
        taskTypeGrid.setAdapter(taskTypeAdapter);
        // A final one-element array lets the anonymous listener update the selected position. A
        // value of -1 means nothing is selected yet, so the first tap has no old cell to restore.
        final int[] positionHolder = new int[1];
        positionHolder[0] = -1;
        taskTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping cell 2 then cell 5 turns cell 2 back to grey text on the plain
                // background, then paints cell 5 white on the selected background and stores 5.
                // Tapping the selected cell again resets and re-highlights it, so it stays
                // selected.
                if (positionHolder[0] != -1) {
                    ((TextView) taskTypeGrid.getChildAt(positionHolder[0])).setTextColor(Color.parseColor("#808080"));
                    taskTypeGrid.getChildAt(positionHolder[0]).setBackgroundResource(R.drawable.shape_newtryant_tasktype_itembg);
                }
                view.setBackgroundResource(R.drawable.shape_newtryant_tasktype_itembg_selected);
                ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
                positionHolder[0] = position;
            }
        });
    }

    private void initClickTypeGrid() {
        final GridView clickTypeGrid = (GridView) findViewById(R.id.click_type);
        List<String> taskNames = new ArrayList<>();
        taskNames.add("让用户做");
        taskNames.add("让平台做");
        ArrayAdapter<String> taskTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.item_newtryant_tasktype,
                taskNames);
        clickTypeGrid.setAdapter(taskTypeAdapter);
        final int[] positionHolder = new int[1];
        positionHolder[0] = -1;
        // Same single-selection logic as the task-type grid, kept separately for these two
        // choices.
        clickTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (positionHolder[0] != -1) {
                    ((TextView) clickTypeGrid.getChildAt(positionHolder[0])).setTextColor(Color.parseColor("#808080"));
                    clickTypeGrid.getChildAt(positionHolder[0]).setBackgroundResource(R.drawable.shape_newtryant_tasktype_itembg);
                }
                view.setBackgroundResource(R.drawable.shape_newtryant_tasktype_itembg_selected);
                ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
                positionHolder[0] = position;
            }
        });

    }
}
