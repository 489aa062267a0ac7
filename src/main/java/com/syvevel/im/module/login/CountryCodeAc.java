/*
 * Lets the user pick a country dialing code from the CountryCodes string array and passes it to
 * the screen chosen by the "type" extra. onCreate wires the views and listeners, then turns each
 * array entry into a CountryItem tagged with a sort letter from its pinyin. It sorts the list with
 * CountryComparator and binds it to the list view. The side bar jumps the list to the first entry
 * under a touched letter. A tap splits the entry into its digits and its remaining characters and
 * starts the target activity with both as extras.
 */
package com.syvevel.im.module.login;

import addressbook.AddressBookManager;
import addressbook.SideBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.login.forgetpwd.ForgetPassword;
import com.login.register.RegisterVerify;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryCodeAc extends Activity {

    private ListView listView;
    private TextView dialogText;
    private SideBar sideBar;
    private LinearLayout backLayout;

    private CountryCodeAdapter adapter;
    private CountryComparator pinyinComparator;
    private AddressBookManager characterParser;
    /**
     * Sorted list shared with the adapter, built once at the end of onCreate.
     */
    private List<CountryItem> COUNTRIES;

    private String TAG = "CountryCodeAc";
    private Context context = this;
    /**
     * Chooses the target screen after a pick: only "1" to "7" are handled, and any other value or
     * a missing extra starts nothing.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        this.setContentView(R.layout.country_code_listview);

        characterParser = AddressBookManager.getInstance();
        pinyinComparator = new CountryComparator();

        backLayout = (LinearLayout) findViewById(R.id.country_code_back);
        listView = (ListView) findViewById(R.id.country_code_listview);
        sideBar = (SideBar) findViewById(R.id.sidrbar_country_code);
        dialogText = (TextView) findViewById(R.id.dialog_country_code);
        sideBar.setTextView(dialogText);

        type = getIntent().getStringExtra("type");
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryCodeAc.this.finish();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Uses the first character of the touched label; a result of -1 leaves the list
                // where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CountryItem item = (CountryItem) adapter.getItem(position);
                String name = item.getName().trim();
                // the entry holds the country name followed by its dialing code digits
                String countryCode = "";
                String countryName;
                // Digits are kept in order; for a hypothetical "Japan 81" the code becomes "81"
                // and the name "Japan ", keeping the space because the trim ran before the split.
                // An entry without digits yields an empty code.
                for (int i = 0; i < name.length(); i++) {
                    if (name.charAt(i) >= '0' && name.charAt(i) <= '9') {
                        countryCode += name.charAt(i);
                    }
                }
                StringBuilder pwd = new StringBuilder();
                for (char ch : name.toCharArray()) {
                    if (!Character.isDigit(ch)) {
                        pwd.append(ch);
                    }
                }
                countryName = pwd.toString();
                Logger.log(TAG, "countryCode=" + countryCode);
                Logger.log(TAG, "countryName=" + countryName);

                // The checks test distinct values, so at most one activity starts, and this picker
                // is not finished afterwards; types 1 and 2 both resolve to this package's
                // LoginTelAc.
                if ("1".equals(type)) {
                    Intent intent = new Intent(CountryCodeAc.this, LoginTelAc.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
                if ("2".equals(type)) {
                    Intent intent = new Intent(CountryCodeAc.this, com.syvevel.im.module.login.LoginTelAc.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
                // Types 3 and 5 open the com.login classes imported above, while 4 and 6 name the
                // com.syvevel.im.module classes in full.
                if ("3".equals(type)) {
                    Intent intent = new Intent(CountryCodeAc.this, ForgetPassword.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
                if ("4".equals(type)) {
                    Intent intent = new Intent(CountryCodeAc.this, com.syvevel.im.module.forgetpwd.ForgetPassword.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
                if ("5".equals(type)) {
                    Intent intent = new Intent(CountryCodeAc.this, RegisterVerify.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
                if ("6".equals(type)) {
                    Intent intent = new Intent(CountryCodeAc.this, com.syvevel.im.module.register.RegisterVerify.class);
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
                if ("7".equals(type)) {
                    // Named by its class name, so the picker does not need the real-name screens
                    // in its build.
                    Intent intent = new Intent().setClassName(CountryCodeAc.this,
                            "com.syvevel.im.module.certification.realname3.RealnameAlipayAc");
                    intent.putExtra("countryCode", countryCode);
                    intent.putExtra("countryName", countryName + "");
                    startActivity(intent);
                }
            }
        });

        // The adapter is assigned only here, after the listeners were set; both listeners read it
        // when they fire.
        COUNTRIES = buildCountryList(getResources().getStringArray(R.array.CountryCodes));
        Collections.sort(COUNTRIES, pinyinComparator);
        adapter = new CountryCodeAdapter(context, COUNTRIES);
        listView.setAdapter(adapter);

    }

    /**
     * Maps each raw entry to a CountryItem named by the full string, so the name still carries the
     * code digits that the click handler splits off. The sort letter is the uppercased first
     * pinyin character when it falls in A to Z, otherwise the else branch applies. Each entry's
     * pinyin must be non-empty, since substring(0, 1) throws on an empty string.
     */
    private List<CountryItem> buildCountryList(String[] country) {
        List<CountryItem> list = new ArrayList();
        for (int i = 0; i < country.length; i++) {
            CountryItem model = new CountryItem();
            model.setName(country[i]);
            String pinyin = characterParser.getPinyin(country[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                model.setLetter(sortString.toUpperCase());
            } else {
                model.setLetter("#");
                model.setLetter("↑");
                model.setLetter("☆");
            }
            list.add(model);
        }
        return list;
    }

}
