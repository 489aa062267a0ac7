/*
 * A dialer screen: digits come from an on-screen keypad grid, from a tapped call-log row or from a
 * picked contact, and the call button hands the number to the system dialer through a tel: intent.
 * The soft keyboard is suppressed for the number field, so the grid is the input while the cursor
 * still works. The call log is read once in onCreate into callLogs, which backs both the
 * SimpleAdapter and the row-click lookup, so both use the same positions. The lin_del and lin1
 * panels are swapped by the key1 and keyb buttons and by touches on the list.
 */
package com.syvevel.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.tools.NoScrollGridView;
import com.syvevel.adapter.FreeTelGridAdapter;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHomeYJBCallAc extends Activity implements View.OnClickListener {
	private ImageView back;
	private LinearLayout lin_del;
	private EditText number_put;
	private ImageView del;
	private LinearLayout adbook;
	private ImageView tel;
	private ImageView keyb;
	private LinearLayout lin1;
	private ImageView key1;
	private NoScrollGridView freegridview;
	private TextView freeTextView;
	private ListView lv;
	private SimpleAdapter sa;
	private String str;
	private String selectedNumber;
	private FreeTelGridAdapter freeTelGridAdapter;
	private StringBuffer stringBuffer1;
	private List<Map<String, String>> callLogs ;
	// 联系人
	public  static final int PICK_CONTACT_REQUEST = 0;
	// 存联系人
	String contactName;
	String contactNumber;
	private String logTag = "MainHomeCallAc";
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					String obj = (String) msg.obj;
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.main_home_yjb_call);
		back = (ImageView) findViewById(R.id.main_home_yjb_call_back);
		lin_del = (LinearLayout) findViewById(R.id.lin_main_home_yjb_call);
		number_put = (EditText) findViewById(R.id.main_home_yjb_call_edit);
		del = (ImageView) findViewById(R.id.main_home_yjb_call_del);
		freegridview = (NoScrollGridView) findViewById(R.id.main_home_yjb_call_gridview);
		adbook = (LinearLayout) findViewById(R.id.main_home_yjb_call_adbook);
		tel = (ImageView) findViewById(R.id.main_home_yjb_call_tel);
		keyb = (ImageView) findViewById(R.id.main_home_yjb_call_keyb);
		lin1 = (LinearLayout) findViewById(R.id.lin_main_home_yjb_call1);
		key1 = (ImageView) findViewById(R.id.iv_main_home_yjb_key1);
		lv = (ListView) findViewById(R.id.main_home_yjb_call_listview);
		freeTelGridAdapter = new FreeTelGridAdapter(this);
		freegridview.setAdapter(freeTelGridAdapter);
		stringBuffer1 = new StringBuffer();
		callLogs = queryCallLogs();
		sa = new SimpleAdapter(this, callLogs, R.layout.yjb_helper_call_item,
				new String[]{"name", "number", "date","duration","type"},
				new int[]{R.id.call_name, R.id.call_num, R.id.call_time,R.id.call_addre,R.id.call_type});
		lv.setAdapter(sa);

		//软键盘显示，下方键盘不显示问题;
		disableSoftKeyboard(number_put);
		back.setOnClickListener(this);
		keyb.setOnClickListener(this);
		key1.setOnClickListener(this);
		del.setOnClickListener(this);
		tel.setOnClickListener(this);
		//拨号盘gridview按钮单击事件
		freegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//获取点击的那个view
				View cur = freegridview.getChildAt(position);
				freeTextView = (TextView)cur.findViewById(R.id.freetel_gridview_one);
				int index = number_put.getSelectionStart();
				Editable edit = number_put.getText();
				edit.insert(index,freeTextView.getText().toString());
			}
		});
	//点击通话记录，填入号码
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// callLogs is the same list the adapter shows, so the clicked position picks the
				// matching row.
				selectedNumber = (String) callLogs.get(position).get("number");
				lin_del.setVisibility(View.VISIBLE);
				number_put.setText(selectedNumber);
			}
		});
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any down, move or up on the list shows lin1 and hides lin_del; returning false
				// lets the list still scroll and deliver item clicks.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						lin_del.setVisibility(View.GONE);
						lin1.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
						lin_del.setVisibility(View.GONE);
						lin1.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						lin_del.setVisibility(View.GONE);
						lin1.setVisibility(View.VISIBLE);
						break;
				}
				return false;
			}
		});
		adbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked contact comes back through onActivityResult.
				Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(i, PICK_CONTACT_REQUEST);
			}
		});
	}

	//软键盘中的按钮点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_home_yjb_call_back:
				this.finish();
				break;
			case R.id.iv_main_home_yjb_key1:
				lin_del.setVisibility(View.VISIBLE);
				lin1.setVisibility(View.GONE);
				break;
			case R.id.main_home_yjb_call_del:
				// Backspace at the cursor: for "1234" with the cursor at 2 it deletes the range 1
				// to 2, leaving "134". At position 0 there is nothing before the cursor, so
				// nothing happens.
				int index = number_put.getSelectionStart();
				Editable edit = number_put.getText();
				if(index!=0)
				edit.delete(index-1,index);
				break;
			case R.id.main_home_yjb_call_adbook:
				Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(i, PICK_CONTACT_REQUEST);
				break;
			case R.id.main_home_yjb_call_tel:
				 // An empty field only shows a toast; any non-empty text is passed on to dial.
				 if(!TextUtils.isEmpty(number_put.getText().toString())) {
					 dial();

					 Logger.log(logTag, "号码=" + number_put.getText().toString());
				 }else{
					 Logger.log(logTag,"stringBuffer1 为空！");
					 Toast.makeText(this,getResources().getString(R.string.number_not_empty), Toast.LENGTH_SHORT).show();
				 }
				break;
			case R.id.main_home_yjb_call_keyb:
				lin_del.setVisibility(View.GONE);
				lin1.setVisibility(View.VISIBLE);
				break;
		}
	}
	//禁止EditText弹出软件盘，光标依然正常显示。
	@SuppressLint("NewApi")
	public void disableSoftKeyboard(EditText mEdit){
		// Hides the keyboard for the whole window, then stops the field itself from opening it on
		// focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		int currentapiVersion = Build.VERSION.SDK_INT;
		String methodName= null;
		// API 16 and up use setShowSoftInputOnFocus and API 14 to 15 use setSoftInputShownOnFocus.
		// Either is looked up by reflection and called with false, so the cursor still shows and
		// moves.
		if(currentapiVersion >= 16){
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		}else if(currentapiVersion >= 14){
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}
		// Below API 14, and when the reflective call fails, TYPE_NULL keeps the keyboard away
		// instead.
		if( methodName == null){
			// 4.0以下
			mEdit.setInputType(InputType.TYPE_NULL);
		}else{
			Method setShowSoftInputOnFocus ;
			try {
				setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(mEdit, false);
			} catch (Exception e) {
				mEdit.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads every call-log entry in the provider's default sort order and turns each into a map
	 * with name, number and date. The type switch has only a default branch, so every call type is
	 * listed.
	 */
	private List<Map<String,String>> queryCallLogs(){
		ContentResolver cr =getContentResolver();
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{
						CallLog.Calls.CACHED_NAME,    //姓名
						CallLog.Calls.NUMBER,            //号码
						CallLog.Calls.DATE,              // 拨打时间
						CallLog.Calls.DURATION,         //通话时长
						CallLog.Calls.TYPE,              //呼入／呼出(2)／未接
				},                           //要查询的列
				null,                                //查询条件
				null,                                //查询条件的参数(null)
				CallLog.Calls.DEFAULT_SORT_ORDER);// 排序（升序或降序）
		List<Map<String,String>> list=new ArrayList<Map<String, String>>();
		Map<String, String> map = null;
		while(cursor.moveToNext()){
			//姓名
			String name=cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			//号码
			String number=cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			//通话时间
			long calldate=cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
			Date d=new Date(calldate);
			// Month-day and 24-hour time with no year, in the device's default time zone.
			SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm");
			String dateFormat = sdf.format(d);
			//通话时长
			int duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
			//呼入呼出未接
			int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
			switch (type) {
				default:
					map = new HashMap<String, String>();
					// Numbers with no cached contact name show the non_contact string instead of
					// an empty name.
					if(name == null) {
						name = getResources().getString(R.string.non_contact);
					}
					map.put("name",name);
					map.put("number",number);
					map.put("date", dateFormat);
					list.add(map);
					break;
			}
		}
		// Closed here because this cursor, unlike the one in onActivityResult, is not managed by
		// the activity.
		cursor.close();
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every RESULT_OK reply is read as a picked contact: the returned URI is queried for the
		// contact's display name and id.
		if (resultCode == RESULT_OK) {
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// 查询该联系人的电话号码
			Cursor phone = reContentResolverol
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
			// Each phone number of the contact overwrites the field in turn, so with several
			// numbers the last row returned remains; a contact with none leaves the field as it
			// was.
			while (phone.moveToNext()) {
				contactNumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				number_put.setText(contactNumber);
			}
			phone.close();

		}
	}

	private void dial() {
		// ACTION_VIEW with a tel: URI opens the system dialer with the number filled in, rather
		// than placing the call directly.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number_put.getText().toString()));
		startActivity(intent);
	}

}
