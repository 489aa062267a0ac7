/*
 * Screen for selling a count of coins at a unit price supplied by the launching intent. On
 * creation it starts two requests at once. The fee request fills the rate label from
 * data.sale_fee. The account request fills countView with the available count from data.mkgd. As
 * the user types a count, the total is shown as count times price. Both buttons check the typed
 * count against countView with exceedsMax, then send a SellYJBRequest and toast the message field
 * of its reply.
 */
package com.daltatix.four.manage.deal;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class SellYJB extends Activity implements View.OnClickListener {
	
	private String TAG = "SellYJB";

	private ImageView sellBackView;
	private TextView countView;
	private EditText countInput;
	private Button sellButton,changeButton;
	private TextView moneySumView;
	/**
	 * The price is kept as the string from the intent. It is parsed with Float.valueOf for each
	 * total and sent unchanged with every sell request.
	 */
	private String price;
	private SharePreferenceUtil spUtil;
	private TextView rateView;

	/** Called when the activity is first created. */ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_yjb);
		initViews();
	}
	
	private void initViews() { 
		sellBackView = (ImageView) this.findViewById(R.id.sell_yjb_back);
		sellButton = (Button) this.findViewById(R.id.btn_sell_yjb);
		
		changeButton = (Button) this.findViewById(R.id.btn_sell_yjb_change);
		
		countInput = (EditText)this.findViewById(R.id.edit_sell_yjb_count);
		countView = (TextView) this.findViewById(R.id.sell_yjb_count);
		moneySumView = (TextView) this.findViewById(R.id.tv_money_sum);
		rateView = (TextView)this.findViewById(R.id.rate);
		sellButton.setOnClickListener(this);
		
		changeButton.setOnClickListener(this);
		sellBackView.setOnClickListener(this);
		
		
		spUtil = YjbApplication.getInstance().getSpUtil();
		// The launching intent must carry a bundle extra named new_price that holds a new_price
		// string, or this line throws.
		price = this.getIntent().getBundleExtra("new_price").getString("new_price");
		
		Logger.debug(TAG, "new_price="+ price);
		//获取今日费率
	
		final FeeInfoRequest feeRequest = new FeeInfoRequest(spUtil.getUserId(),"Android","api/trade.php");
		feeRequest.setSuccessListener(new FeeInfoRequest.SuccessCallback() {
			
			@Override
			public void onSuccess(String message) {
				// A null payload leaves the rate label untouched. A parse failure shows 无 instead.
				if (message != null) {
					try {
						String data = JsonHelper.getString2(message,"data");
						String rate = JsonHelper.getString2(data,"sale_fee");
						rateView.setText(rate);
						feeRequest.cancel();
					} catch (Exception e) {
						rateView.setText("无");
						if(feeRequest!=null){
							feeRequest.cancel();
						}
					}
				}
			}
		});
		feeRequest.setErrorListener(new FeeInfoRequest.ErrorCallback() {
			
			@Override
			public void onError(String message) {
				// The error payload is the return object, and its message field is toasted. The
				// rate label shows 无 whether or not that parse succeeds.
				try {
					rateView.setText("无");
					String data = JsonHelper.getString2(message,"message");
					Toast.makeText(SellYJB.this,data, Toast.LENGTH_SHORT).show();
					feeRequest.cancel();
				} catch (Exception e) {
					rateView.setText("无");
					if(feeRequest!=null){
						feeRequest.cancel();
					}
				}
				
			}
		});
		feeRequest.start();
		
		
		
	//获取赢金币数量
		final AccountInfoRequest accountRequest = new AccountInfoRequest(spUtil.getUserIdentifier(), spUtil.getUserId(), "Android",
				"api/user.php");
		// The account request fills token with the user identifier, uid with the user id, appId
		// with "Android" and deviceId with "api/user.php". On success, data.mkgd goes into
		// countView, which both buttons then use as the upper limit.
		accountRequest.setSuccessListener(new AccountInfoRequest.SuccessCallback() {

			@Override
			public void onSuccess(String message) {
				if (message != null) {
					try {
						String data = JsonHelper.getString2(message,"data");
						String mkgd = JsonHelper.getString2(data,"mkgd");
						countView.setText(mkgd);
						accountRequest.cancel();
					} catch (Exception e) {
						if(accountRequest!=null){
							accountRequest.cancel();
						}
					}
				}
			}
		});
		accountRequest.setErrorListener(new AccountInfoRequest.ErrorCallback() {

			@Override
			public void onError(String message) {
				// An account failure only toasts the return object's message. countView keeps
				// whatever text it already had.
				try {
						String data = JsonHelper.getString2(message,"message");
						Toast.makeText(SellYJB.this,data, Toast.LENGTH_SHORT).show();
						accountRequest.cancel();
					} catch (Exception e) {
						if(accountRequest!=null){
							accountRequest.cancel();
						}
					}

			}

		});
		accountRequest.start();
		
		
		// Keeps moneySumView in step with the typed count. A blank entry shows 0.0; otherwise the
		// count is multiplied by price. For example, 3 at a price of 2.5 shows 7.5.
		countInput.addTextChangedListener(new TextWatcher() {

		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {

		        }

		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		        }

		        @Override
		        public void afterTextChanged(Editable s) {

		        		// Any parse failure, such as input "1.2.3" or an unparsable price, is
		        		// swallowed and the previous total stays on screen.
		        		try{
			                if (TextUtils.isEmpty(countInput.getText().toString().trim())) {
			                	moneySumView.setText("0.0");
			                } else {
			                    Float money = Float.valueOf(countInput.getText().toString().trim());
			                    float price1 = Float.valueOf(price);
			                    float result = money * price1;
			                    moneySumView.setText(String.valueOf(result));
			                }
		        	}catch(Exception e){
		        		
		        	}
		        }
		    });
		
	}

	// Compares counts numerically; falls back to text comparison for non-numeric values
	private boolean exceedsMax(String input, String max) {
		// For example, "10" against "9" is true numerically, though as text "10" sorts before "9".
		// The fallback compares "abc" against "9" by character code, so that case is true.
		try {
			return Double.parseDouble(input.trim()) > Double.parseDouble(max.trim());
		} catch (NumberFormatException e) {
			return input.compareTo(max) > 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sell_yjb_back:
			SellYJB.this.finish();
			break;
		case R.id.btn_sell_yjb_change:		//一键变卖
			//countView为空时，没有赢金币可以卖出
			if(TextUtils.isEmpty(countView.getText().toString())){
				Toast.makeText(SellYJB.this, "没有赢金币可以卖出", Toast.LENGTH_SHORT).show();
			}else if(!TextUtils.isEmpty(countInput.getText().toString()) && !TextUtils.isEmpty(countView.getText().toString()) &&exceedsMax(countInput.getText().toString(), countView.getText().toString())){
				Toast.makeText(SellYJB.this, "卖出赢金币数量超出最大值", Toast.LENGTH_SHORT).show();
			}else{
					// The one-tap path sells everything. The available count is copied into the
					// input, which also fires the text watcher. The total is then recomputed here
					// before the request is built.
					countInput.setText(countView.getText().toString());
					Float money = Float.valueOf(countInput.getText().toString().trim());
		            float price1 = Float.valueOf(price);
		            float result = money * price1;
		            moneySumView.setText(String.valueOf(result));
		            // Arguments are passed in this order: user id, user identifier, the count
		            // text, the price string, the user id again, "Android" and "api/trade.php".
		            final SellYJBRequest request = new SellYJBRequest(spUtil.getUserId(), spUtil.getUserIdentifier(),
							countInput.getText().toString(), price,spUtil.getUserId(),"Android", "api/trade.php");	
					request.setSuccessCallback(new SellYJBRequest.SellSuccessCallback(){

						@Override
						public void onSuccess(String result) {
							// Both callbacks toast the reply's message field when the reply is
							// non-empty and then cancel the request. If parsing throws, the catch
							// still cancels.
							try{
								if(!TextUtils.isEmpty(result)){
									Toast.makeText(SellYJB.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
								}
								request.cancelRequest();
							}catch(Exception e){
								if(request != null){
									request.cancelRequest();
								}
							}
							
						}
						
					});
					request.setFailureCallback(new SellYJBRequest.SellFailureCallback(){

						@Override
						public void onFailure(String result) {
							try{
								if(!TextUtils.isEmpty(result)){
									Toast.makeText(SellYJB.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
								}
								request.cancelRequest();
							}catch(Exception e){
								if(request != null){
									request.cancelRequest();
								}
							}
						}
						
					});
					request.executeRequest();
			}
			break;
		case R.id.btn_sell_yjb:
			// The typed count must be non-empty and must not exceed countView. When countView is
			// empty, the limit check is skipped and the request is sent anyway.
			if(TextUtils.isEmpty(countInput.getText().toString())){
				Toast.makeText(this, "卖出赢金币数量不能为空", Toast.LENGTH_SHORT).show();
			}else if(!TextUtils.isEmpty(countInput.getText().toString()) && !TextUtils.isEmpty(countView.getText().toString()) &&exceedsMax(countInput.getText().toString(), countView.getText().toString())){
				Toast.makeText(SellYJB.this, "卖出赢金币数量超出最大值", Toast.LENGTH_SHORT).show();
			}else{
				final SellYJBRequest request = new SellYJBRequest(spUtil.getUserId(), spUtil.getUserIdentifier(),
						countInput.getText().toString(), price,spUtil.getUserId(),"Android", "api/trade.php");
				request.setSuccessCallback(new SellYJBRequest.SellSuccessCallback(){

					@Override
					public void onSuccess(String result) {
						try{
							if(!TextUtils.isEmpty(result)){
								Toast.makeText(SellYJB.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
							}
							request.cancelRequest();
						}catch(Exception e){
							if(request != null){
								request.cancelRequest();
							}
						}
						
					}
					
				});
				request.setFailureCallback(new SellYJBRequest.SellFailureCallback(){

					@Override
					public void onFailure(String result) {
						try{
							if(!TextUtils.isEmpty(result)){
								Toast.makeText(SellYJB.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
							}
							request.cancelRequest();
						}catch(Exception e){
							if(request != null){
								request.cancelRequest();
							}
						}
					}
					
				});
				request.executeRequest();
			}
			break;
		}
	}
}
