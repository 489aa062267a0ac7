/*
 * Lists repayments due. onCreate prepares the window and views, then loadDebitList starts a
 * DebitHallTask request. On success the callback shows profit plus money as the balance, turns
 * each entry of data.list into a FinanceRecord added to items, and only then calls setupRecycler
 * to attach the adapter. A tap on a row opens ReimburseDetailAc with that row's detail_id. The
 * task is kept in debitRequest so that onDestroy can cancel it.
 */
package com.syvevel.im.module.finance.ui.activity.myloan.repay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.finance.task.DebitHallTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.finance.bean.FinanceRecord;
import com.syvevel.im.module.finance.ui.adapter.myloan.MyLoanReimburseAdapter;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应还款列表
 */
public class ReimburseAc extends AppCompatActivity {
	private String TAG = ReimburseAc.class.getSimpleName();

	private ImageView returnButton;   // 返回
	private TextView balanceText;
	private RecyclerView recyclerView;

	private SharePreferenceUtil spUtil;
	/**
	 * Held so onDestroy can cancel the request; it is set to null after cancellation.
	 */
	private DebitHallTask debitRequest;

	private MyLoanReimburseAdapter adapter;
	/**
	 * Shared by the success callback, which fills it, and by the adapter and click handler, which
	 * read it by position.
	 */
	private List<FinanceRecord> items = new ArrayList<FinanceRecord>();
	/**
	 * Overwritten for each parsed entry, so after a load it holds the detail_id of the last list
	 * entry; it is only logged on row clicks.
	 */
	private String lastDetailId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 无标题 **/
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** 强制竖屏 **/
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			//请求竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.layout_finance_reimburse);

		/** 设置状态栏透明 **/
		setStatusBarTranslucent(true);

		returnButton = (ImageView) findViewById(R.id.reimburse_return);
		balanceText = (TextView) findViewById(R.id.reimburse_balance);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		spUtil = YjbApplication.getInstance().getSpUtil();

		// Called after the views are looked up, because the success callback writes to balanceText
		// and recyclerView.
		loadDebitList();

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
	/**
	 * 设置状态栏透明
	 */
	private void setStatusBarTranslucent(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


	private void setupRecycler() {
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		// The adapter gets the same items list that loadDebitList filled, so click positions index
		// straight into it.
		adapter = new MyLoanReimburseAdapter(this, items);
		recyclerView.setAdapter(adapter);
		adapter.setListener(new MyLoanReimburseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent reimburseDetail = new Intent(ReimburseAc.this, ReimburseDetailAc.class);
				// text1 carries the entry's detail_id, set in loadDebitList, and is passed under
				// the extra key detail_id.
				reimburseDetail.putExtra("detail_id",items.get(position).getText1());
				startActivity(reimburseDetail);

				Logger.info(TAG, "getDetail_id="+ (items.get(position).getText1()));
				Logger.info(TAG, "getDetail_id=="+ lastDetailId);
			}
		});

	}
	/**
	 * 加载网络数据
	 */
	private void loadDebitList() {

		// Built with the user identifier and user ID from shared preferences, plus fixed arguments
		// and an endpoint path.
		debitRequest = new DebitHallTask(spUtil.getUserIdentifier(), "1", "0", "100", spUtil.getUserId(), "Android", "api/debit.php");
		debitRequest.setSuccessListener(new DebitHallTask.SuccessListener() {
			@Override
			public void onSuccess(String response) {
				Logger.info(TAG, "debitHall onSuccess="+ JsonHelper.getString2(response,"message"));

				String profit = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "profit");   // 钱包收益
				String money = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "money");   // 钱包金额
				String debitList = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "list");   // 借款息单主体

				// Both strings are parsed as floats and summed; for example, profit "1.5" and
				// money "2" give 3.5, shown as "3.5".
				Float moneySum = Float.valueOf(profit) + Float.valueOf(money);

				balanceText.setText(String.valueOf(moneySum));         // 显示总额
				try {
					// 数组 ： 放的是多个object
					JSONArray arr = new JSONArray(debitList);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json_data = (JSONObject) arr.get(i);   // json_data : 代表的是arr下的object

						lastDetailId = JsonHelper.getString2(json_data.toString(), "detail_id");

						String fee = JsonHelper.getString2(json_data.toString(),"fee");   // 手续费
						String amount = JsonHelper.getString2(json_data.toString(), "amt");   // 本金
						String back = JsonHelper.getString2(json_data.toString(),"back_date");   // 回款日期
						String fromWho = JsonHelper.getString2(json_data.toString(),"from_who");   // 平台
						String fromUsername = JsonHelper.getString2(json_data.toString(),"from_username");   // 平台帐户

						// Created for each entry; the yyyy/MM/dd pattern formats in the device's
						// default time zone.
						@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

						FinanceRecord item = new FinanceRecord();

						// text7 is fee plus principal; for example, fee "2" and amt "100" give
						// "102".
						item.setText7(new BigDecimal(fee.trim()).add(new BigDecimal(amount.trim())).toPlainString());   // 钱和
						// back_date is treated as seconds and multiplied by 1000 into the
						// milliseconds SimpleDateFormat expects; for example, 1500 becomes 1500000
						// ms.
						item.setText4(sdf.format(Long.valueOf(back)*1000));
						item.setText1(lastDetailId);
						item.setText2(fee);
						item.setText3(amount);
						item.setText5(fromWho);
						item.setText6(fromUsername);

						items.add(item);

					}

					// Reached only after every entry is added, so the adapter is created with the
					// full list; if parsing throws a JSONException, this line is skipped and no
					// adapter is attached.
					setupRecycler();

				} catch (JSONException e) {
					e.printStackTrace();
					Logger.info(TAG, "onSuccess Exception=" + e.toString());
				}
			}
		});

		debitRequest.setErrorListener(new DebitHallTask.ErrorListener() {
			@Override
			public void onError(String error) {
				// The error string is parsed for its message field; any exception from that is
				// caught and logged.
				try {
					String result = error;
					Logger.info(TAG, "debitHall onError=" + JsonHelper.getString2(result, "message"));
				} catch (Exception e) {
					e.printStackTrace();
					Logger.info(TAG, "onError Exception=" + e.toString());
				}
			}
		});

		debitRequest.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending request and drops the reference; any exception from cancel is logged
		// and not rethrown.
		try {
			if (debitRequest != null) {
				debitRequest.cancel();
				debitRequest = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info(TAG, "onDestroy Exception=" + e.toString());
		}
	}
}
