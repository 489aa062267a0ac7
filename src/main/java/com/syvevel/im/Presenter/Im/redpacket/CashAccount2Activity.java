/*
 * Inflates the cash_account2 layout and binds the back image, the amount and account tip texts,
 * the code input, the free and remaining count texts and the progress image; no view is filled
 * from data.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

public class CashAccount2Activity extends Activity {
	private ImageView backButton; //返回上一页
	private TextView moneyText, alpayText;	//code tips and alpay account tips
	private EditText moneyEdit; //输入code number
	private TextView freeText, needText; //免费体现次数和还需提现次数
	private ImageView procedureImage; //提现进度条
	
	private String logTag = "CashAccountAc2";
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.cash_account2);
		// Views are looked up only after setContentView, because before the layout is set each
		// findViewById call would return null.
		backButton = (ImageView) findViewById(R.id.cash_account2_back);
		moneyText = (TextView) findViewById(R.id.cash_account2_money);
		alpayText = (TextView) findViewById(R.id.cash_account2_alpay);
		moneyEdit = (EditText) findViewById(R.id.cash_account2_editmon);
		freeText = (TextView) findViewById(R.id.cash_procedure_free);
		needText = (TextView) findViewById(R.id.cash_procedure_need);
		procedureImage = (ImageView) findViewById(R.id.cash_procedure_image);

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	
}
