/*
 * Shows one of three fragments, RealnameOverseasFragment, RealnameHKMFragment or
 * RealnameTaiwanFragment, in a shared container under a three-tab header. onCreate adds the
 * overseas fragment on first creation only, then highlights the header tab that matches the
 * fragment in the container. Three flags record which tab is highlighted: clicking a highlighted
 * tab only unhighlights it, while clicking any other highlights it, unhighlights the rest and
 * replaces the fragment with a new instance. A highlighted tab is "#ff783d" at 21sp with its
 * underline shown; the others are "#333333" at 16sp with the underline gone.
 */
package com.syvevel.im.module.certification.realname;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * 港澳台认证界面
 */
public class RealnameForeignAcFAc extends FragmentActivity implements View.OnClickListener{
    private ImageView backButton;
    private LinearLayout overseasLayout,hkmLayout,taiwanLayout;
    private TextView overseasText,hkmText,taiwanText;
    private View overseasUnderline,hkmUnderline,taiwanUnderline;

    /**
     * At most one is true; all three can be false after a highlighted tab is clicked again.
     */
    private boolean overseasExpanded,hkmExpanded,taiwanExpanded;

    private String logTag = RealnameForeignAcFAc.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(RealnameForeignAcFAc.this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            RealnameForeignAcFAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_realname_foreign);

        // Must run first, because the header code below reads the text and underline fields it
        // assigns.
        initViews();

        // After recreation the fragment manager restores the shown fragment itself, so adding
        // another here would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.realname_foreign_frame,new RealnameOverseasFragment()).commit();
        }
        // The header marks the tab of the shown fragment (overseas on first creation) as selected
        // by color and underline. Its text size stays as set in the layout until a tab is clicked.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.realname_foreign_frame);
        // commit() only schedules the add, so on first creation the lookup returns null and both
        // conditionals fall through to the overseas views; after recreation they find the restored
        // fragment.
        TextView shownText = shown instanceof RealnameHKMFragment ? hkmText : shown instanceof RealnameTaiwanFragment ? taiwanText : overseasText;
        View shownUnderline = shown instanceof RealnameHKMFragment ? hkmUnderline : shown instanceof RealnameTaiwanFragment ? taiwanUnderline : overseasUnderline;
        shownText.setTextColor(Color.parseColor("#ff783d"));
        shownUnderline.setVisibility(View.VISIBLE);
        // Identity comparison makes exactly one flag true, matching the highlighted tab.
        overseasExpanded = shownText == overseasText;
        hkmExpanded = shownText == hkmText;
        taiwanExpanded = shownText == taiwanText;

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.realname_foreign_return);
        overseasLayout = (LinearLayout) findViewById(R.id.lin_realname_foreign_overseas);
        overseasText = (TextView) findViewById(R.id.tv_realname_foreign_overseas);
        overseasUnderline = findViewById(R.id.view_realname_foreign_overseas);
        hkmLayout = (LinearLayout) findViewById(R.id.lin_realname_foreign_hkm);
        hkmText = (TextView) findViewById(R.id.tv_realname_foreign_hkm);
        hkmUnderline = findViewById(R.id.view_realname_foreign_hkm);
        taiwanLayout = (LinearLayout) findViewById(R.id.lin_realname_foreign_taiwan);
        taiwanText = (TextView) findViewById(R.id.tv_realname_foreign_taiwan);
        taiwanUnderline = findViewById(R.id.view_realname_foreign_taiwan);

        backButton.setOnClickListener(this);
        overseasLayout.setOnClickListener(this);
        hkmLayout.setOnClickListener(this);
        taiwanLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_foreign_return:
                finish();
                break;
            case R.id.lin_realname_foreign_overseas:
                // Clicking the highlighted tab restyles it as unselected but leaves its fragment
                // in the container, so the content stays while no tab is marked.
                if (overseasExpanded) {
                    overseasText.setTextColor(Color.parseColor("#333333"));
                    // setTextSize(float) takes scaled pixels.
                    overseasText.setTextSize(16);
                    overseasUnderline.setVisibility(View.GONE);
                    // This branch runs only when the flag is true, so the toggle always clears it,
                    // leaving every flag false until the next click selects a tab.
                    overseasExpanded = overseasExpanded ? false : true;
                } else {
                    overseasText.setTextColor(Color.parseColor("#ff783d"));
                    overseasText.setTextSize(21);
                    overseasUnderline.setVisibility(View.VISIBLE);

                    hkmText.setTextColor(Color.parseColor("#333333"));
                    hkmText.setTextSize(16);
                    hkmUnderline.setVisibility(View.GONE);

                    taiwanText.setTextColor(Color.parseColor("#333333"));
                    taiwanText.setTextSize(16);
                    taiwanUnderline.setVisibility(View.GONE);
                    // Replace discards the previous fragment and builds a new one, so the selected
                    // form starts fresh; with no back stack entry, Back finishes the activity
                    // instead of returning to the earlier tab.
                    getSupportFragmentManager().beginTransaction().replace(R.id.realname_foreign_frame,new RealnameOverseasFragment()).commit();
                    overseasExpanded = true;
                    hkmExpanded = false;
                    taiwanExpanded = false;
                }
                break;
            case R.id.lin_realname_foreign_hkm:
                // Mirrors the overseas case; only which text, underline and fragment count as
                // selected differs.
                if (hkmExpanded) {
                    hkmText.setTextColor(Color.parseColor("#333333"));
                    hkmText.setTextSize(16);
                    hkmUnderline.setVisibility(View.GONE);
                    hkmExpanded = hkmExpanded ? false : true;
                } else {
                    hkmText.setTextColor(Color.parseColor("#ff783d"));
                    hkmText.setTextSize(21);
                    hkmUnderline.setVisibility(View.VISIBLE);

                    overseasText.setTextColor(Color.parseColor("#333333"));
                    overseasText.setTextSize(16);
                    overseasUnderline.setVisibility(View.GONE);

                    taiwanText.setTextColor(Color.parseColor("#333333"));
                    taiwanText.setTextSize(16);
                    taiwanUnderline.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.realname_foreign_frame,new RealnameHKMFragment()).commit();
                    overseasExpanded = false;
                    hkmExpanded = true;
                    taiwanExpanded = false;
                }
                break;
            case R.id.lin_realname_foreign_taiwan:
                // Mirrors the overseas case, with Taiwan as the selected tab.
                if (taiwanExpanded) {
                    taiwanText.setTextColor(Color.parseColor("#333333"));
                    taiwanText.setTextSize(16);
                    taiwanUnderline.setVisibility(View.GONE);
                    taiwanExpanded = taiwanExpanded ? false : true;
                } else {
                    taiwanText.setTextColor(Color.parseColor("#ff783d"));
                    taiwanText.setTextSize(21);
                    taiwanUnderline.setVisibility(View.VISIBLE);

                    overseasText.setTextColor(Color.parseColor("#333333"));
                    overseasText.setTextSize(16);
                    overseasUnderline.setVisibility(View.GONE);

                    hkmText.setTextColor(Color.parseColor("#333333"));
                    hkmText.setTextSize(16);
                    hkmUnderline.setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.realname_foreign_frame,new RealnameTaiwanFragment()).commit();
                    overseasExpanded = false;
                    hkmExpanded = false;
                    taiwanExpanded = true;
                }

                break;
        }

    }
}
