/*
 * A portrait-only, untitled screen where the user types a card number and is sent on to
 * SearchCardDetailAc, which receives the trimmed text under the "card_no" extra. A text watcher
 * drives the view state: non-empty text shows the clear icon, the search row and the result list,
 * and empty text hides all three. The search button gets its click listener only once the field
 * first holds text, and a new listener replaces it on each later change. The no-card row opens the
 * same detail page without any check on the text.
 */
package com.syvevel.im.module.search;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;

/**
 * 按卡号搜索的页面
 */
public class SearchCardAc extends Activity {
    /**
     * Log label used when the search click handler catches an exception.
     */
    private String tag = "SearchCardAc";
    private ImageView backButton, clearButton;
    private EditText cardEdit;
    private Button searchButton;
    private LinearLayout searchLayout;
    private LinearLayout noCardLayout;
    private TextView noCardText;
    private ListView resultList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested only when a different orientation is currently requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.search_card);
        backButton = (ImageView)findViewById(R.id.search_card_back);
        cardEdit = (EditText)findViewById(R.id.search_card_edit);
        clearButton = (ImageView)findViewById(R.id.iv_search_card_del);
        searchButton = (Button)findViewById(R.id.btn_search_card);
        searchLayout = (LinearLayout)findViewById(R.id.lin_search_card);
        noCardLayout = (LinearLayout)findViewById(R.id.search_card_no);
        noCardText = (TextView) findViewById(R.id.tv_search_card_no);
        resultList = (ListView)findViewById(R.id.search_card_listv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only text such as "  " counts as non-empty here, so the search row
                // appears; the search click handler trims it and shows a toast instead.
                if(TextUtils.isEmpty(cardEdit.getText().toString())){
                    clearButton.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);
                    // The no-card text mirrors the raw, untrimmed field content.
                    noCardText.setText(cardEdit.getText());
                    // A fresh listener is attached on every non-empty change and replaces the
                    // previous one; it reads the field when clicked, not the text at attach time.
                    searchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // Trimming rejects blank input, which the watcher above let
                                // through.
                                if(TextUtils.isEmpty(cardEdit.getText().toString().trim())){
                                    Toast.makeText(SearchCardAc.this,getResources().getString(R.string.input_content), Toast.LENGTH_LONG).show();
                                }else{
                                    if(!TextUtils.isEmpty(cardEdit.getText().toString().trim())){
                                        Intent intent = new Intent(SearchCardAc.this,SearchCardDetailAc.class);
                                        // The key "card_no" must match the extra that
                                        // SearchCardDetailAc reads in its onCreate.
                                        intent.putExtra("card_no",cardEdit.getText().toString().trim());
                                        startActivity(intent);
                                    }
                                }
                            }catch (Exception e){
                                // Any exception is only logged under the tag; the user sees no
                                // message.
                                Logger.log(tag,e.toString());
                            }
                        }
                    });
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the clear icon, the search
                // row and the result list.
                cardEdit.setText("");
            }
        });
        noCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchCardAc.this,SearchCardDetailAc.class);
                // This path has no emptiness check, so an empty or whitespace-only field sends an
                // empty card_no.
                intent.putExtra("card_no",cardEdit.getText().toString().trim());
                startActivity(intent);
            }
        });
    }
}
