/*
 * Hosts the digital wallet as a three-page ViewPager of wallet, quotation and order fragments,
 * with a bottom bar of three tabs kept in sync with it. Tapping a tab sets the pager's page, and
 * the pager's page-change listener calls updateTabs to recolor the bar, so both paths end in the
 * same update. A "tag" extra of "1" opens the screen on the quotation page. The back key returns
 * to MainActivity2 when this screen is the root of its task.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;
import com.syvevel.newpage.MainActivity2;

import java.util.ArrayList;

public class DigitalWalletActivity extends FragmentActivity implements View.OnClickListener{
    private Context context;
    private ViewPager pager;
    private LinearLayout walletTab,quotationTab,assureTab;
    private ImageView walletIcon,quotationIcon,assureIcon;
    private TextView walletText,quotationText,assureText;
    private DigitalWalletFragment walletFragment;
    private QuotationFragment quotationFragment;
    private AssureOrderFragment assureOrderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_digital_wallet);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.viewpager);
        walletTab = (LinearLayout) findViewById(R.id.ll_wallet);
        quotationTab = (LinearLayout) findViewById(R.id.ll_quotation);
        assureTab = (LinearLayout) findViewById(R.id.ll_assure);
        walletIcon = (ImageView) findViewById(R.id.iv_wallet);
        quotationIcon = (ImageView) findViewById(R.id.iv_quotation);
        assureIcon = (ImageView) findViewById(R.id.iv_assure);
        walletText = (TextView) findViewById(R.id.tv_wallet);
        quotationText = (TextView) findViewById(R.id.tv_quotation);
        assureText = (TextView) findViewById(R.id.tv_assure);
    }

    private void initData(){
        context=this;
        initFragments();
        Intent intent=getIntent();
        // initData runs before initListeners, so the page listener is not yet attached when this
        // jump happens. That is why updateTabs has to be called by hand here.
        if (intent.getStringExtra("tag")!=null&&intent.getStringExtra("tag").equals("1")){
            pager.setCurrentItem(1);
            updateTabs(1);
        }
    }

    private void initListeners() {
        walletTab.setOnClickListener(this);
        quotationTab.setOnClickListener(this);
        assureTab.setOnClickListener(this);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragments(){
        walletFragment = new DigitalWalletFragment();
        quotationFragment = new QuotationFragment();
        assureOrderFragment = new AssureOrderFragment();

        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(walletFragment);
        fragmentList.add(quotationFragment);
        fragmentList.add(assureOrderFragment);

        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs does not
        // rebuild the wallet or order views.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    /**
     * First resets all three tabs to the off icon and grey text, then lights only the one at
     * position. A position outside 0 to 2 leaves every tab off.
     */
    private void updateTabs(int position){
        walletIcon.setImageResource(R.drawable.bar_qb_off);
        walletText.setTextColor(Color.parseColor("#999999"));
        quotationIcon.setImageResource(R.drawable.bar_hq_off);
        quotationText.setTextColor(Color.parseColor("#999999"));
        assureIcon.setImageResource(R.drawable.bar_dbjy_off);
        assureText.setTextColor(Color.parseColor("#999999"));

        switch (position){
            case 0:
                walletIcon.setImageResource(R.drawable.bar_qb_on);
                walletText.setTextColor(Color.parseColor("#31adee"));
                break;
            case 1:
                quotationIcon.setImageResource(R.drawable.bar_hq_on);
                quotationText.setTextColor(Color.parseColor("#31adee"));
                break;
            case 2:
                assureIcon.setImageResource(R.drawable.bar_dbjy_on);
                assureText.setTextColor(Color.parseColor("#31adee"));
                break;
        }
    }

    /**
     * A tab only moves the pager; highlighting is left to onPageSelected, so it is not set here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_wallet:
                pager.setCurrentItem(0);
                break;
            case R.id.ll_quotation:
                pager.setCurrentItem(1);
                break;
            case R.id.ll_assure:
                pager.setCurrentItem(2);
                break;
        }
    }

    //物理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When nothing sits below this screen in its task, finishing alone would leave the
            // app, so the main screen is started first.
            if (isTaskRoot()) {
                Intent intent = new Intent(context, MainActivity2.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            // Returning true consumes the back press, so the default handling does not finish the
            // activity a second time.
            return true;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
