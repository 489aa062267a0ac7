/*
 * Shows a screen with a back image and a list view. onCreate hides the title bar, forces portrait,
 * sets the layout and binds both views, and the back image finishes the activity.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvevel.im.R;
import com.syvevel.im.module.energytransfer.adapter.DetailListAdapter;
import com.syvevel.im.module.energytransfer.bean.DetailListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 能量进出账详情
 */

public class EnergyTransDetailListvAc extends Activity {
    private String logTag = "EnergyTransDetailListvAc";
    private ImageView backButton;
    private ListView listView;
    private List<DetailListItem> items = new ArrayList<>();
    private DetailListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The value 1 is SCREEN_ORIENTATION_PORTRAIT, so portrait is only requested when another
        // orientation is set.
        if (this.getRequestedOrientation() != 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.energy_trans_detail_listv);

        backButton = (ImageView) findViewById(R.id.etrans_detail_back);
        listView = (ListView) findViewById(R.id.etrans_detail_listv);

        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
