package com.syvevel.im.module.mining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.async.BitcoinUrlTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

/**
 * Monero mining: loads the miner page whose address the server gives (get_bitcoin_url) and opens
 * the user's Monero account (MoneroMiningMyAc).
 */
public class MoneroMiningAc extends Activity implements View.OnClickListener {
    private WebView minerView;
    private BitcoinUrlTask urlTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_monero_mining);
        minerView = (WebView) findViewById(R.id.monero_mining_web);
        findViewById(R.id.monero_mining_back).setOnClickListener(this);
        findViewById(R.id.monero_mining_my).setOnClickListener(this);
        loadMinerUrl();
    }

    private void loadMinerUrl() {
        urlTask = new BitcoinUrlTask(YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/coinhive.php");
        urlTask.setSuccessListener(new BitcoinUrlTask.OnSuccessListener() {
            @Override
            public void onSuccess(String returnString) {
                String url = JsonHelper.getString2(JsonHelper.getString2(returnString, "data"), "url");
                if (url != null && !url.isEmpty()) {
                    minerView.loadUrl(url);
                }
            }
        });
        urlTask.setFailureListener(new BitcoinUrlTask.OnFailureListener() {
            @Override
            public void onFailure(String errorCode) {
                String message = JsonHelper.getString2(errorCode, "message");
                Toast.makeText(MoneroMiningAc.this, message == null || message.isEmpty() ? errorCode : message,
                        Toast.LENGTH_SHORT).show();
            }
        });
        urlTask.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monero_mining_back:
                finish();
                break;
            case R.id.monero_mining_my:
                startActivity(new Intent(this, MoneroMiningMyAc.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (urlTask != null) {
            urlTask.cancel();
            urlTask = null;
        }
        minerView.destroy();
        super.onDestroy();
    }
}
