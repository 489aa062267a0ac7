/*
 * Image pager that downloads every URL from the "arrayList" intent extra, each on its own thread,
 * and shows them only once all have reported. Each loader thread posts a what=0 message carrying
 * the decoded bitmap, or null on failure, to handler. handler wraps each bitmap in an ImageView.
 * When the message count equals the URL count, it installs a ViewPagerAdapter over the collected
 * views and builds the dots. Views are added in arrival order, not URL order. A what=1 message
 * moves the pager to the page in msg.obj.
 */
package com.syvevel.im.module.ciclefragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvevel.im.ViewPagerAdapter;
import com.syvevel.im.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PicViewPagerAc extends Activity {
    private ViewPager viewPager;
    private ImageView[] dots;
    private String TAG = "PicViewPagerAc";
    /**
     * loadedCount counts messages, successful or not. It is changed only inside handleMessage,
     * which runs on the main thread, so the threads never touch it directly.
     */
    int loadedCount = 0;
    private ArrayList<String> imageUrls=new ArrayList<>();

    private List<ImageView> loadedViews = new ArrayList<ImageView>();

    /**
     * A Handler built with no Looper argument binds to the thread that creates it. The activity is
     * created on the main thread, so handleMessage runs where views may be created.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadedCount++;//每从服务器端加载一张图片，就将此变量加1
                    // bm can be null after a failed download or an undecodable stream; the
                    // ImageView then shows nothing.
                    Bitmap bm = (Bitmap) msg.obj;
                    ImageView imageView = new ImageView(PicViewPagerAc.this);
                    imageView.setImageBitmap(bm);
                    loadedViews.add(imageView);
                    // Reached only when every URL produced a message. A thread that throws sends
                    // one with no bitmap.
                    if (loadedCount == imageUrls.size()) { // 当每张图片都加载好时，即loadedCount=imageUrls.size()
                        // The adapter gets a copy of loadedViews, so later additions to the list
                        // don't change the pages.
                        viewPager.setAdapter(new ViewPagerAdapter(new ArrayList<View>(loadedViews)));
                        // 初始化各个点，使第一个点处于选中状态
                        initDots();
                    }
                    break;
                case 1:
                    // msg.obj must carry an Integer page index here.
                    int currViewPagerItem = (Integer) msg.obj;
                    viewPager.setCurrentItem(currViewPagerItem);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_viewpager);
        viewPager = (ViewPager) findViewById(R.id.pic_viewPager);

        //接受从外面传进来的图片集合
        Intent intent  = getIntent();
        // getStringArrayListExtra returns null when the extra is absent; in that case size() below
        // throws.
        imageUrls = intent.getStringArrayListExtra("arrayList");

        // Every download starts at once, one thread per URL, so they can finish in any order.
        for (int i = 0; i < imageUrls.size(); i++) {

            loadImage(imageUrls.get(i));
            Log.e(TAG, "imageUrl[i]====" + imageUrls.get(i));
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // 遍历数组让当前Item对应的ImageView的状态为选中，其他为未选中状态
                int currentItem = arg0 % imageUrls.size();
                for (int i = 0; i < dots.length; i++) {
                    if (i == currentItem) {

                        // The selected page's dot gets dot_normal and all others get dot_pressed2,
                        // matching initDots, which marks the first dot this way.
                        dots[i].setBackgroundResource(R.drawable.dot_normal);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.dot_pressed2);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * 根据图片路径加载图片
     * @param url
     */
    private void loadImage(final String url) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                try {
                    URL imageUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) imageUrl.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    // Only a connect timeout of 10 seconds is set. No read timeout is set, so a
                    // slow body can keep the thread waiting.
                    httpURLConnection.setConnectTimeout(10000);
                    inputStream = httpURLConnection.getInputStream();
                    //解析服务器端获取的图片
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    Message msg = new Message();
                    msg.what = 0;//传递消息
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure still sends a what=0 message with a null bitmap, so loadedCount
                    // can still reach the URL count.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = null;
                    handler.sendMessage(msg);
                } finally {
                    // The stream is closed and the connection disconnected on both paths. Errors
                    // while closing are ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 初始化点
     */
    protected void initDots() {
        // dots为imageView数组
        dots = new ImageView[imageUrls.size()];

        // 遍历dots实例化imageView对象，并设置背景图
        for (int i = 0; i < imageUrls.size(); i++) {
            // There is one dot per URL, each with 5 px padding. The first dot is marked selected
            // to match page 0.
            dots[i] = new ImageView(this);
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.dot_normal);
            } else {
                dots[i].setBackgroundResource(R.drawable.dot_pressed2);
            }
            dots[i].setPadding(5, 5, 5, 5);
            dots[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }
    }
}
