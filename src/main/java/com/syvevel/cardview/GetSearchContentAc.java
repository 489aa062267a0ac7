package com.syvevel.cardview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.SearchContentPresenter;
import com.syvevel.im.Presenter.Im.view.SearchContentView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 搜索内容: the answer to a keyword that was sent in the card chat ("keyword" extra).
 */
public class GetSearchContentAc extends Activity implements SearchContentView {
    private static final String TAG = "GetSearchContentAc";
    private TextView contentView;
    private SearchContentPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.get_search_content);
        ImageView backButton = (ImageView) findViewById(R.id.get_search_content_back);
        TextView keywordView = (TextView) findViewById(R.id.get_search_content_keyword);
        contentView = (TextView) findViewById(R.id.get_search_content_text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String keyword = getIntent().getStringExtra("keyword");
        keywordView.setText(keyword);
        SharePreferenceUtil spUtil = YjbApplication.getInstance().getSpUtil();
        presenter = new SearchContentPresenter(this, keyword, spUtil.getUserIdentifier(), spUtil.getPhoneInfo(), "api/search.php");
        presenter.loadSearchContent();
    }

    @Override
    public void onSuccess(String jsonStr) {
        contentView.setText(JsonHelper.getString2(jsonStr, "data"));
        presenter = null;
    }

    @Override
    public void onError(String jsonStr) {
        Logger.log(TAG, "get_search_content error=" + jsonStr);
        contentView.setText(JsonHelper.getString2(jsonStr, "message"));
        presenter = null;
    }
}
