package com.syvevel.im.module.friend.reqaddfriend;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.log.Logger;
import com.tools.PhoneUtil;
import com.syvevel.adapter.AddFriendContactAdapter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.AddFriendContantInfo;
import com.syvevel.request.ConnectsListLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device contacts returned by ConnectsListLoader. Numbers are read from the phone and
 * the SIM, sent with the current user, and the server's answer fills the list.
 */
public class AddFriendContantAc2 extends Activity {
    private String TAG = AddFriendContantAc2.class.getSimpleName();
    private ImageView backButton;
    private RelativeLayout searchLayout;
    private ListView contactListView;
    private List<AddFriendContantInfo> friendsInfoLists;
    private AddFriendContactAdapter friendsListAdapter;
    private ListView spareListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_contant2);
        backButton = (ImageView) findViewById(R.id.add_friend_contant2_back);
        searchLayout = (RelativeLayout) findViewById(R.id.add_friend_contant2_search);
        contactListView = (ListView) findViewById(R.id.add_friend_contant2_listivew);
        friendsInfoLists = new ArrayList<AddFriendContantInfo>();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddFriendContantAc2.this, AddFriendContantAc1.class);
                startActivity(intent);
                AddFriendContantAc2.this.finish();
            }
        });

        /**
         * 获取手机本地通讯录的联系人
         */
        ConnectsListLoader loader = new ConnectsListLoader(loadPhoneNumbers(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/friend.php");
        loader.setSuccessListener(new ConnectsListLoader.ConnectsListSuccessListener() {
            @Override
            public void onSuccess(ArrayList<AddFriendContantInfo> info) {
                try {
                    friendsListAdapter = new AddFriendContactAdapter(AddFriendContantAc2.this, info);
                    contactListView.setAdapter(friendsListAdapter);
                } catch (Exception e) {
                    Logger.print(TAG, e.toString());
                }
            }
        });
        // Errors are ignored and the list stays empty.
        loader.setErrorListener(new ConnectsListLoader.ConnectsListErrorListener() {
            @Override
            public void onError(String list) {

            }
        });
        loader.startRequest();
    }

    /**
     * The *_INDEX constants below follow this column order, so reordering means updating them.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//联系人名字
            ContactsContract.CommonDataKinds.Phone.NUMBER,//联系人号码
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,//联系人头像ID
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
    };
    private static final int DISPLAY_NAME_INDEX = 0;
    private static final int PHONE_INDEX = 1;

    private static final int PHOTO_ID_INDEX = 2;
    private static final int CONTACT_ID_INDEX = 3;

    /**
     * 加载新的通讯录联系人的号码数据
     *
     * @return 联系人列表
     */
    private ArrayList<String> loadPhoneNumbers() {
        Cursor phonecursor = null;
        Cursor simcursor = null;
        try {
            //声明一个数组用于存放手机号
            final ArrayList<String> phones = new ArrayList<String>();
            // Run query 得到通讯录的联系人以及号码
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            ContentResolver cr = getApplicationContext().getContentResolver();
            //得到查找后的数据集
            phonecursor = cr.query(uri, PROJECTION, null, null, null);
            if (null != phonecursor) {
                while (phonecursor.moveToNext()) {
                    String firstNumber = phonecursor.getString(PHONE_INDEX);
                    if (!TextUtils.isEmpty(firstNumber)) {
                        // Only digits are kept, so "+1 (555) 010-2233" becomes "15550102233"
                        // before PhoneUtil.isValidPhone checks it.
                        StringBuffer sb = new StringBuffer();
                        for (int t = 0; t < firstNumber.length(); t++) {
                            char c = firstNumber.charAt(t);
                            if (Character.isDigit(c)) {
                                sb.append(c);
                            }
                        }
                        if (PhoneUtil.isValidPhone(sb.toString())) {
                            // Numbers are not de-duplicated; the same number on phone and SIM is
                            // sent twice.
                            phones.add(sb.toString());
                        }
                    }
                }
            }
            // Run query获取SIM卡联系人
            Uri uriSim = Uri.parse("content://icc/adn"); // SIM卡的地址
            // Same projection and same cleanup as the phone query; a null cursor is skipped.
            simcursor = cr.query(uriSim, PROJECTION, null, null, null);
            if (null != simcursor) {
                while (simcursor.moveToNext()) {
                    // 取得联系人号码
                    String firstNumber = simcursor.getString(PHONE_INDEX);
                    if (!TextUtils.isEmpty(firstNumber)) {
                        StringBuffer sb = new StringBuffer();
                        for (int t = 0; t < firstNumber.length(); t++) {
                            char c = firstNumber.charAt(t);
                            if (Character.isDigit(c)) {
                                sb.append(c);
                            }
                        }
                        if (PhoneUtil.isValidPhone(sb.toString())) {
                            phones.add(sb.toString());
                        }
                    }
                }
            }
            return phones;
        } catch (Exception e) {
            Logger.print(TAG, "获取通讯录异常" + e.toString());
            // Numbers already collected are dropped and null is returned.
            return null;
        } finally {
            // Both cursors are closed on every path, including the exception path.
            if (phonecursor != null)
                phonecursor.close();
            if (simcursor != null)
                simcursor.close();
        }
    }
}
