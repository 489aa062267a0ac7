/*
 * Shows the collected items of the user stored in preferences in a grid, fetched page by page from
 * the collection endpoint through GetCollectionListPresenter, with this activity as its callback
 * view. onCreate requests page 1. Each load-more tap raises page, builds a fresh presenter for
 * that page and disables the button until a reply arrives. onSuccess parses data.collection_list,
 * appends one CollectInfo per entry to collectItems and rebinds the grid to the whole accumulated
 * list. onFailure disables further loading and, for a 500 code on page 1, empties the list;
 * tapping an item copies its fields into extras for CollectDetailAc.
 */
package com.syvevel.im.module.getcollect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.json.JsonHelper;
import com.syvevel.adapter.CollectListAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.Im.GetCollectionListPresenter;
import com.syvevel.im.Presenter.Im.view.GetCollectionListView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CollectInfo;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCollectListAc extends Activity implements GetCollectionListView {

    private static final String TAG = "GetCollectListAc";

    private ImageView backButton;
    private YJBGridView listView;
    private Button loadMoreButton;
    private CollectListAdapter adapter;
    /**
     * Grows across pages and is cleared only by a 500 failure on page 1; each new adapter in
     * onSuccess is handed this same list.
     */
    private List<CollectInfo> collectItems = new ArrayList();
    /**
     * Page number of the latest request: it starts at 1 and is raised before each load-more
     * request, so a failed load leaves it advanced.
     */
    private int page = 1;
    private String selectedType;
    private SharePreferenceUtil prefs;
    /**
     * Presenter for the request in flight: a new one is built per page and the field is set to
     * null once onSuccess or onFailure has run.
     */
    private GetCollectionListPresenter request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so the language change is already in place when the layout
        // is inflated.
        YjbApplication.getInstance().changeAppLanguage();
        this.setContentView(R.layout.get_collection_list);
        prefs = YjbApplication.getInstance().getSpUtil();
        backButton = (ImageView) findViewById(R.id.get_colleciton_list_back);
        listView = (YJBGridView) findViewById(R.id.get_colleciton_listview);
        loadMoreButton = (Button) findViewById(R.id.get_colleciton_loadmore);
        // The first request asks for page 1 with 10 items. The load-more handler asks for later
        // pages with 10 items each.
        request = new GetCollectionListPresenter(this, prefs.getUserIdentifier(), "1", "10", prefs.getUserId(), "Android", "api/collection.php");
        request.fetchData();
        this.setupListeners();
    }

    private void setupListeners() {
        // If a view lookup returned null, the first listener call on it throws; the exception is
        // only logged and every listener after it stays unset.
        try {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.e(TAG, "----------------" + position);
                    // getItemAtPosition returns the adapter's item; the instanceof test skips
                    // anything that is not a CollectInfo, null included.
                    Object obj = listView.getItemAtPosition(position);
                    if (obj instanceof CollectInfo) {
                        CollectInfo info = (CollectInfo) obj;
                        // Each field travels as its own extra under these keys; con_image and
                        // blog_head carry the same image value, because onSuccess stores it in
                        // both.
                        Intent intent = new Intent(GetCollectListAc.this, CollectDetailAc.class);
                        intent.putExtra("image_head", info.getHeadImage());
                        intent.putExtra("nick", info.getNick());
                        intent.putExtra("create_time", info.getCreateTime());
                        intent.putExtra("content", info.getContent());
                        intent.putExtra("blog_url", info.getBlogUrl());
                        intent.putExtra("blog_title", info.getBlogTitle());
                        intent.putExtra("blog_head", info.getBlogHead());
                        intent.putExtra("con_image", info.getContentImage());
                        intent.putExtra("collection_id", info.getCollectionId());
                        intent.putExtra("type_info", info.getType());
                        intent.putExtra("remark", info.getRemark());
                        startActivity(intent);
                    }
                }
            });

            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // page is raised before the presenter is built, so the request asks for the
                    // next page; after page 1, the first tap requests "2" with 10 items.
                    page++;
                    request = new GetCollectionListPresenter(GetCollectListAc.this, prefs.getUserIdentifier(), String.valueOf(page), "10", prefs.getUserId(), "Android", "api/collection.php");
                    request.fetchData();
                    loadMoreButton.setText(getResources().getString(R.string.loading));
                    // Disabling the button blocks a request for yet another page until onSuccess
                    // re-enables it; after onFailure it stays disabled.
                    loadMoreButton.setEnabled(false);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            String message = JsonHelper.getString2(result, "message");
            Log.e(TAG, "showGetCollectionListSuccess message=" + message);
            loadMoreButton.setVisibility(View.VISIBLE);
            // The reply must hold data.collection_list as a JSON array of objects, each read by
            // key, with nested user_info and dynamic_info objects read the same way.
            String data = JsonHelper.getString2(result, "data");
            String collection_list = JsonHelper.getString2(data, "collection_list");
            JSONArray arrayList = new JSONArray(collection_list);
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = (JSONObject) arrayList.get(i);
                String title = JsonHelper.getString2(jsonObject.toString(), "title");
                String id = JsonHelper.getString2(jsonObject.toString(), "id");
                String type = JsonHelper.getString2(jsonObject.toString(), "type");
                String content = JsonHelper.getString2(jsonObject.toString(), "content");
                // URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters; a
                // malformed escape throws and ends the loop in the catch below.
                content = URLDecoder.decode(content, "utf-8");
                String image = JsonHelper.getString2(jsonObject.toString(), "image");
                String blog_url = JsonHelper.getString2(jsonObject.toString(), "blog_url");
                String remark = JsonHelper.getString2(jsonObject.toString(), "remark");
                String create_time = JsonHelper.getString2(jsonObject.toString(), "create_time");
                String user_info = JsonHelper.getString2(jsonObject.toString(), "user_info");
                // The avatar and nickname shown for an item come from its nested user_info, not
                // from the item's own image field.
                String img_head_user = JsonHelper.getString2(user_info, "image");
                String nick_name_user = JsonHelper.getString2(user_info, "show_name");
                String dynamic_info = JsonHelper.getString2(jsonObject.toString(), "dynamic_info");
                JsonHelper.getString2(dynamic_info, "title");
                JsonHelper.getString2(dynamic_info, "content");
                JsonHelper.getString2(dynamic_info, "blog_url");
                JsonHelper.getString2(dynamic_info, "create_time");
                JsonHelper.getString2(dynamic_info, "love_cnt");
                JsonHelper.getString2(dynamic_info, "review_cnt");
                JsonHelper.getString2(dynamic_info, "is_love");
                String img_list_dy = JsonHelper.getString2(dynamic_info, "img_list");
                Log.e(TAG, "remark=" + remark);
                Log.e(TAG, "blog_url=" + blog_url);
                Log.e(TAG, "title=" + title);
                Log.e(TAG, "image=" + image);
                Log.e(TAG, "img_list_dy=" + img_list_dy);

                Log.e(TAG, "type=" + type);
                CollectInfo info = new CollectInfo();
                info.setHeadImage(img_head_user);
                info.setNick(nick_name_user);
                info.setRemark(remark);
                info.setCollectionId(id);

                // create_time is in seconds
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Long.valueOf throws on a missing or non-numeric time; for example "3600" becomes
                // 3,600,000 ms, formatted in the device's default time zone.
                long lcc_time = Long.valueOf(create_time);
                String time = sdf.format(new Date(lcc_time * 1000L));
                info.setCreateTime(time);
                info.setContent(content);
                info.setBlogTitle(title);
                info.setBlogUrl(blog_url);
                info.setContentImage(image);
                info.setBlogHead(image);
                info.setType(type);
                collectItems.add(info);
            }
            // A new adapter over the full list replaces the old one on every reply, so earlier
            // pages stay in place and the new page follows them.
            adapter = new CollectListAdapter(this, collectItems);
            listView.setAdapter(adapter);
            loadMoreButton.setText("加载更多");
            // Re-enabling here is what allows the next load-more tap after a successful page.
            loadMoreButton.setEnabled(true);
            if (request != null) {
                request = null;
            }
        } catch (Exception e) {
            // On any parse error, items added before the failure stay in collectItems, but the
            // grid is not rebound and the button keeps its loading text and disabled state.
            Log.e(TAG, "showGetCollectionListSuccess Exception=" + e.toString());
            if (request != null) {
                request = null;
            }
        }
    }

    @Override
    public void onFailure(String result) {
        try {
            String message = JsonHelper.getString2(result, "message");
            Log.e(TAG, "showGetCollectionListError message=" + message);
            String code = JsonHelper.getString2(result, "code");
            // Only a 500 code on the first page empties the list; a 500 on a later page keeps the
            // items already shown.
            if (code.equals("500") && page == 1) {
                loadMoreButton.setText(getResources().getString(R.string.collect_load_more));
                loadMoreButton.setEnabled(false);

                if (!collectItems.isEmpty()) {
                    collectItems.clear();
                }
                adapter.notifyDataSetChanged();
            }
            // Whatever the code, a failure leaves load-more disabled, so no further page can be
            // requested from this screen.
            loadMoreButton.setText(getResources().getString(R.string.collect_load_more));
            loadMoreButton.setEnabled(false);
            if (request != null) {
                request = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "showGetCollectionListError Exception=" + e.toString());
            if (request != null) {
                request = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the first back-key event finishes the screen; held-key repeats and all other keys
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
