/*
 * Lists the users who liked one dynamic post, loading them 25 at a time through
 * GetDynamicLoveListPresenter. The presenter reports back through this class's CardIdCallback
 * methods, onSuccess and onError. onCreate requests page 1 for the dynamic_id extra. Each
 * load-more click raises pageNum, builds a fresh presenter for that page and disables the button
 * until a callback arrives. onSuccess turns the "data" array into GenericQuad entries appended to
 * loveUsers, which grows across pages; any error or parse failure marks the list as fully loaded.
 */
package com.syvevel.im.module.ciclefragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.syvevel.adapter.LoveAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.Im.GetDynamicLoveListPresenter;
import com.syvevel.im.Presenter.Im.view.CardIdCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GenericQuad;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CicleDetailLoveAc extends Activity implements CardIdCallback {
    private String TAG = "CicleDetailLoveAc";
    private ImageView backButton;
    private TextView numText;
    private YJBGridView gridView;
    private Button loadMoreButton;
    private String userImage,userName,nickName,markName;
    /**
     * pageNum is the last page requested. It starts at 1 to match the request in onCreate and is
     * not rolled back when a request fails.
     */
    private int pageNum = 1;
    private String dynamicId;
    private String loveCnt;//赞的数量
    private SharePreferenceUtil spUtil;
    private GetDynamicLoveListPresenter requestPresenter;
    private LoveAdapter adapter;
    /**
     * loveUsers accumulates entries from every page. It is cleared only in onError, when page 1
     * comes back with code 500.
     */
    private List<GenericQuad> loveUsers =new ArrayList<>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cicle_detail_love);
        backButton = (ImageView) findViewById(R.id.cicle_detail_love_back);
        numText = (TextView) findViewById(R.id.cicle_detail_love_num);
        gridView = (YJBGridView) findViewById(R.id.cicle_detail_love_listview);
        loadMoreButton = (Button) findViewById(R.id.cicle_detail_love_loadmore);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // The button stays hidden until the first successful response, so no second page can be
        // requested before page 1 arrives.
        loadMoreButton.setVisibility(View.GONE);

        Intent intent = getIntent();
        dynamicId = intent.getStringExtra("dynamic_id");
        Log.e(TAG, "dynamic_id=" + dynamicId);
        loveCnt = intent.getStringExtra("love_cnt");
        Log.e(TAG, "love_cnt=" + loveCnt);
        // The count shown comes from the love_cnt extra, not from the fetched list. A missing
        // extra shows the text "null".
        numText.setText(loveCnt + "人觉得很赞");

        // The page "1" and page size "25" are passed as strings. The load-more request uses the
        // same arguments and changes only the page.
        requestPresenter = new GetDynamicLoveListPresenter(this, spUtil.getUserIdentifier(), dynamicId, "1", "25", spUtil.getUserId(), "Android", "api/dynamic.php");
        requestPresenter.fetchData();


        //点击加载更多的回调
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e(TAG, "count================" + pageNum);
                // pageNum is raised before the request, so the first click asks for page 2. A
                // failed request leaves pageNum advanced.
                pageNum = pageNum + 1;
                requestPresenter = new GetDynamicLoveListPresenter(CicleDetailLoveAc.this, spUtil.getUserIdentifier(), dynamicId, String.valueOf(pageNum), "25", spUtil.getUserId(), "Android", "api/dynamic.php");
                requestPresenter.fetchData();
                loadMoreButton.setText("正在加载...");
                // Disabling the button prevents a second request while one is in flight. It is
                // re-enabled only in onSuccess; the error paths leave it disabled.
                loadMoreButton.setEnabled(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            String message = JsonHelper.getString2(responseBody, "message");
            Log.e(TAG, "showGetDynamicLoveLlistViewSuccess message=" + message);
            loadMoreButton.setVisibility(View.VISIBLE);

            // An empty "[]" parses, adds nothing and re-enables the button with "加载更多". A missing
            // or non-array data value makes the JSONArray constructor throw, and the catch below
            // then shows "已加载全部".
            String content = JsonHelper.getString2(responseBody, "data");
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                //获取图片
                String json1 = json.toString();
                // Each entry's user_info object is re-read as a string and four fields are pulled
                // from it. The shared fields keep only the last entry's values once the loop ends.
                String userInfo = JsonHelper.getString2(json1, "user_info");
                userImage = JsonHelper.getString2(userInfo, "image");
                Log.e(TAG, "love_image=" + userImage);

                //获取用户名
                userName = JsonHelper.getString2(userInfo, "user_name");
                Log.e(TAG, "user_name=" + userName);

                //获取昵称
                nickName = JsonHelper.getString2(userInfo, "nick_name");
                Log.e(TAG, "nick_name=" + nickName);

                //获取markName
                markName = JsonHelper.getString2(userInfo, "mark_name");
                Log.e(TAG, "mark_name=" + markName);

                // Fields are stored in this order: first is the image, second the user name, third
                // the nick name and fourth the mark name.
                GenericQuad quad=new GenericQuad();
                quad.setFirst(userImage);
                quad.setSecond(userName);
                quad.setThird(nickName);
                quad.setFourth(markName);
                loveUsers.add(quad);


            }
            // A new adapter is built over the whole accumulated list on every page. setSelection
            // then jumps to the last item; for example, after two pages of 25 it selects index 49.
            adapter = new LoveAdapter(this, loveUsers);
            gridView.setAdapter(adapter);
            gridView.setSelection(loveUsers.size() - 1);
            loadMoreButton.setText("加载更多");
            loadMoreButton.setEnabled(true);
            // The presenter reference is dropped after each response. The load-more handler always
            // builds a new one, so none is reused.
            if (requestPresenter != null) {
                requestPresenter = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "showGetDynamicLoveLlistViewSuccess parse failed", e);
            loadMoreButton.setText("已加载全部");
            loadMoreButton.setEnabled(false);
            if (requestPresenter != null) {
                requestPresenter = null;
            }

        }
    }

    @Override
    public void onError(String errorMsg) {
        try {
            String message1 = JsonHelper.getString2(errorMsg, "message");
            Log.e(TAG, "showGetDynamicLoveLlistViewError message===" + message1);
            String code = JsonHelper.getString2(errorMsg, "code");
           // On a 500 response for page 1, the list of likers is emptied, so a refresh that
           // returns nothing does not keep showing old rows. On a first load no adapter exists
           // yet, hence the null check. If code is null, equals throws, and the catch below only
           // drops the presenter.
           if (code.equals("500")) {
                if (pageNum == 1) {
                    loadMoreButton.setText("已加载全部");
                    loadMoreButton.setEnabled(false);
                    if (!loveUsers.isEmpty()) {
                        loveUsers.clear();//如果刷新没有数据，则把上次加载的数据清空。

                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // Every error that does not throw ends with the button showing all data loaded,
            // whatever the code was.
            loadMoreButton.setText("已加载全部");
            loadMoreButton.setEnabled(false);
            if (requestPresenter != null) {
                requestPresenter = null;
            }
        } catch (Exception e) {
            if (requestPresenter != null) {
                requestPresenter = null;
            }
        }
    }
}
