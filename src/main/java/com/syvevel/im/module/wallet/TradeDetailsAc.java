/*
 * Shows the trade_details layout and nothing more; it loads no data, and onDestroy only calls the
 * superclass.
 */
package com.syvevel.im.module.wallet;

import android.app.Activity;
import android.os.Bundle;

import com.syvevel.im.R;

public class TradeDetailsAc extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_details);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
