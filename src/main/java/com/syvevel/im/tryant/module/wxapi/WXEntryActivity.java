/*
 * Handles callbacks from the WeChat SDK for the intent that started this activity. onCreate builds
 * an IWXAPI, registers the app id and hands the launching intent to handleIntent with this
 * activity as the handler. The SDK then calls onReq or onResp, and both of these only log what
 * they receive.
 */
package com.syvevel.im.tryant.module.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    private String logTag = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Must run after wxApi is created and registered, because it parses the intent and calls
        // back into this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i(logTag, "onReq:" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.i(logTag, "onResp:" + baseResp.toString());
        // The code and the text are logged on their own lines so the result code can be read apart
        // from toString output.
        Log.i(logTag, "errCode:" + baseResp.errCode);
        Log.i(logTag, "errStr:" + baseResp.errStr);
    }
}
