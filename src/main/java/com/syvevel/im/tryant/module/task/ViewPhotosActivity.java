/*
 * Full-screen pager over image paths passed in the intent. It opens at the given position and
 * shows a one-based "current/total" counter. mCurPosition follows the selected page and is the
 * index removed when a deletion is confirmed, after which the adapter is rebuilt over the
 * shortened list. Leaving by the back icon or system back posts the possibly edited list on the
 * default EventBus, while deleting the only image posts a new empty list. Tapping an image toggles
 * the header bar.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.yjq.adapter.ChooseImagesAdapter;
import com.syvevel.im.module.yjq.customview.HackyViewPager;
import com.syvevel.im.module.yjq.customview.DeletePhotoDialog;

import java.util.ArrayList;

public class ViewPhotosActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "SelectImagesActivity";
    private ViewPager viewPager;
    private ChooseImagesAdapter adapter;
    private ArrayList<String> imagePaths;
    private DeletePhotoDialog deleteDialog;

    private ImageView backView;
    private ImageView deleteView;
    private TextView countView;
    private RelativeLayout headLayout;
    /**
     * Whether the header is shown; each image tap flips it.
     */
    private boolean barsVisible = true;

    /**
     * Index of the page on screen. It is set from the start position and by onPageSelected, and
     * deletion removes the path at this index.
     */
    private int mCurPosition = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int position = this.getRequestedOrientation();
        if(position != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The full-screen flag hides the status bar. requestWindowFeature above must come before
        // setContentView.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_task_view_photos);

        initViews();
        // The extras must hold "image_list" and an Integer "position"; a missing position fails
        // when it is unboxed below.
        imagePaths = getIntent().getExtras().getStringArrayList("image_list");
        if(imagePaths != null && imagePaths.size()>0){
            countView.setText("1/"+imagePaths.size());
        }
        deleteDialog = new DeletePhotoDialog(this);
        adapter = new ChooseImagesAdapter(imagePaths, this);

        int position1 = (Integer) getIntent().getExtras().get("position");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position1);
        mCurPosition = position1;
        // For example, position 2 of 5 images shows "3/5", because the counter is one-based.
        countView.setText((position1+1)+"/"+imagePaths.size());

        setListeners();
    }

    private void initViews(){
        backView = (ImageView)findViewById(R.id.back_image);
        countView = (TextView)findViewById(R.id.count_tv);
        deleteView = (ImageView)findViewById(R.id.del_img);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        headLayout = (RelativeLayout)findViewById(R.id.head_layout);

        backView.setClickable(true);
        backView.setOnClickListener(this);

        deleteView.setClickable(true);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.back_image:
                org.greenrobot.eventbus.EventBus.getDefault().post(imagePaths);
                finish();
                break;
            case R.id.del_img:
                deleteDialog.show();
                break;
        }
    }

    private void setListeners(){
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                countView.setText((position + 1) + "/" + imagePaths.size());
                mCurPosition = position;
                Log.e(TAG, "addOnPageChangeListener  mCurPosition:  "+mCurPosition);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        adapter.setOnImageClickListener(new ChooseImagesAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                if (barsVisible == true) {
                    barsVisible = false;
                    headLayout.setVisibility(View.GONE);
                } else {
                    barsVisible = true;
                    headLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        deleteDialog.setDeleteListener(new DeletePhotoDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                // Deleting the only image posts a new empty list instead of the emptied one, then
                // closes.
                if (imagePaths.size() == 1) {
                    ArrayList<String> temList = new ArrayList<String>();
                    org.greenrobot.eventbus.EventBus.getDefault().post(temList);
                    finish();
                } else {
                    // This removes the path on screen from the same list that is posted on exit,
                    // so receivers see the deletion.
                    imagePaths.remove(mCurPosition);
                    // A new adapter is set rather than notifying the old one, so the pager
                    // rebuilds its pages.
                    adapter = new ChooseImagesAdapter(imagePaths, ViewPhotosActivity.this);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(mCurPosition);

                    // After deleting the last item, mCurPosition equals the new size. For example,
                    // with 4 images and index 3 deleted, the size is 3 and the counter shows
                    // "3/3"; deleting index 1 shows "2/3".
                    if (mCurPosition == imagePaths.size()){
                        countView.setText(imagePaths.size()+"/"+imagePaths.size());
                    } else {
                        countView.setText((mCurPosition + 1) + "/" + imagePaths.size());
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        org.greenrobot.eventbus.EventBus.getDefault().post(imagePaths);
        finish();
    }
}
