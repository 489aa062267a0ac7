/*
 * Full-screen pager that previews the image paths passed in the "image_list" extra, starting at
 * the "position" extra, and lets the user delete images from that list. curPosition tracks the
 * page shown and is the index the delete confirmation removes; headVisible mirrors the header's
 * visibility, which a tap on an image toggles. Leaving through the back image or the back key
 * returns the remaining list under "images_list" with RESULT_OK, and deleting the only image
 * returns an empty list.
 */
package com.syvevel.im.module.yjq.module;

import android.app.Activity;
import android.content.Intent;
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
import com.syvevel.im.module.yjq.customview.DeletePhotoDialog;
import com.syvevel.im.module.yjq.customview.HackyViewPager;

import java.util.ArrayList;

public class SelectImagesActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SelectImagesActivity";
    private RelativeLayout headLayout;
    private ImageView backImage;
    private TextView countTv;
    private ImageView delImg;
    private DeletePhotoDialog deleteDialog;
    private boolean headVisible = true;
    /**
     * Index of the page shown; set from the start position and updated on each page selection.
     */
    private int curPosition = 0;
    private ViewPager viewPager;

    private ChooseImagesAdapter adapter;
    private ArrayList<String> imageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_yjq_choose_images);
        initViews();
        // Requires the intent extras bundle; imageList must be non-null, because its size is read
        // without a check further down.
        imageList = getIntent().getExtras().getStringArrayList("image_list");
        if (imageList != null && imageList.size() > 0) {
            countTv.setText("1/"+imageList.size());
        }
        deleteDialog = new DeletePhotoDialog(this);
        adapter = new ChooseImagesAdapter(imageList, this);
        // The "position" extra must be present as an Integer, since it is cast and unboxed.
        int position = (Integer) getIntent().getExtras().get("position");
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        curPosition = position;
        // The counter is one-based: starting at position 2 of 5 images shows "3/5".
        countTv.setText((position+1)+"/"+imageList.size());
        initListeners();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_image);
        countTv = (TextView) findViewById(R.id.count_tv);
        delImg = (ImageView)findViewById(R.id.del_img);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        delImg.setClickable(true);
        delImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                //点返回键，要把剩余的路径切换到上一个界面
                Intent intent = new Intent();
                intent.putExtra("images_list", imageList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.del_img:
                deleteDialog.show();
                break;
        }
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //设置当前页和总的页数
                countTv.setText((position + 1 )+ "/" + (imageList.size()));
                curPosition = position;
                Log.e(TAG, "addOnPageChangeListener  mCurPosition:  "+ curPosition);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Kept in a final local so the delete handler can attach the same listener to each rebuilt
        // adapter.
        final ChooseImagesAdapter.OnImageClickListener imageClickListener = new ChooseImagesAdapter.OnImageClickListener() {
            @Override
            public void onImageClick() {
                if (headVisible) {
                    headVisible = false;
                    headLayout.setVisibility(View.GONE);
                } else {
                    headVisible = true;
                    headLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        adapter.setOnImageClickListener(imageClickListener);

        deleteDialog.setDeleteListener(new DeletePhotoDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                // Deleting the only remaining image returns an empty list and closes the screen
                // instead of leaving an empty pager.
                if (imageList.size() == 1) {
                    ArrayList<String> list = new ArrayList<>();
                    Intent intent = new Intent();
                    intent.putExtra("images_list", list);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    imageList.remove(curPosition);
                    // A fresh adapter is built over the shortened list and the click listener is
                    // attached again, because the listener belongs to the adapter instance.
                    adapter = new ChooseImagesAdapter(imageList, SelectImagesActivity.this);
                    adapter.setOnImageClickListener(imageClickListener);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(curPosition);
                    // When the removed image was the last page, curPosition now equals the size,
                    // so the counter shows size/size: deleting index 2 of 3 images shows "2/2",
                    // while deleting index 0 of 3 shows "1/2".
                    if (curPosition == imageList.size()) {
                        countTv.setText(imageList.size() + "/" + imageList.size());
                    } else {
                        countTv.setText((curPosition+1)+"/"+imageList.size());
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        //点返回键，要把剩余的路径切换到上一个界面
        Intent intent = new Intent();
        intent.putExtra("images_list", imageList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
