/*
 * Shows the invite ranking list. onCreate shows a loading dialog, binds the views, creates the
 * list and adapter, then calls loadRank once. loadRank sends an ExpandRankRequest whose success
 * callback turns the "list" array under "data" into HomeDetail items, hands them to
 * InviteRankAdapter and attaches it to the ListView. Both callbacks close the dialog in finally.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.ExpandRankRequest;
import com.syvevel.im.tryant.adapter.main.InviteRankAdapter;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.model.home.HomeDetail;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRankActivity extends Activity implements View.OnClickListener {

    private final static String logTag = InviteRankActivity.class.getSimpleName();

    private ImageView backButton;

    private ListView listView;

    private InviteRankAdapter rankAdapter;

    /**
     * Appended to by each successful loadRank response; nothing here clears it.
     */
    private ArrayList<HomeDetail> rankItems;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置屏幕方向为竖屏
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_invite_rank);
        loadingDialog = new LoadingDialog2(InviteRankActivity.this);
        // Shown before the request is sent so that both response callbacks can dismiss it.
        loadingDialog.show();
        initViews();
        rankItems = new ArrayList<>();
        rankAdapter = new InviteRankAdapter(this);
        // The two arguments go unchanged to the request as firstRow and listRows.
        loadRank("-1","");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        listView = (ListView) findViewById(R.id.listview);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_mine:
                finish();
                break;
        }
    }

    private void loadRank(String firstRow,String listRows){
        // The stored user id is passed twice, in the first and fourth constructor positions.
        ExpandRankRequest expandRankRequest = new ExpandRankRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                firstRow,
                listRows,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://api.example/api/expand.php");
        expandRankRequest.setSuccessListener(new ExpandRankRequest.SuccessListener() {
            @Override
            public void onSuccess(String info) {
                try {
                    String data = JsonHelper.getStringField(info,"data");
                    String list = JsonHelper.getStringField(data,"list");
                    // getString throws JSONException on a missing field. The catch logs it, items
                    // parsed before that stay in rankItems, and the adapter is never attached.
                    JSONArray listArray =  new JSONArray(list);
                    for (int i = 0;i < listArray.length();i++){
                        JSONObject itemObject = (JSONObject) listArray.get(i);
                        HomeDetail homeDetail = new HomeDetail();
                        // Rank data is stored in generic HomeDetail fields: username→title,
                        // invite_count→content, sumgold→imageUrl, count_one→time,
                        // count_two→author. Whatever reads rankItems has to use this mapping.
                        homeDetail.title = itemObject.getString("username");
                        homeDetail.content = itemObject.getString("invite_count");
                        homeDetail.imageUrl = itemObject.getString("sumgold");
                        // The id is the item's position in the response, as text.
                        homeDetail.id = String.valueOf(i);
                        homeDetail.time = itemObject.getString("count_one");
                        homeDetail.author = itemObject.getString("count_two");
                        rankItems.add(homeDetail);
                    }
                    // The adapter is attached only after the whole array parsed, so a partial
                    // parse leaves the list empty.
                    rankAdapter.setRecords(rankItems);
                    listView.setAdapter(rankAdapter);
                }catch (Exception e){
                    Logger.log(logTag,e.toString());
                }finally {
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }

            }
        });
        expandRankRequest.setErrorListener(new ExpandRankRequest.ErrorListener() {
            @Override
            public void onError(String errorInfo) {
                try {
                    // "noNetwork" and "sendError" are fixed strings that get their own messages.
                    // The return still runs finally, so the dialog closes. Any other value is read
                    // as JSON and its "message" is toasted.
                    if(errorInfo.equals("noNetwork")){
                        ToastUtils2.showToast(InviteRankActivity.this,"网络出错啦！");
                        return;
                    }
                    if(errorInfo.equals("sendError")){
                        ToastUtils2.showToast(InviteRankActivity.this,"发送请求失败，请检查网络连接");
                        return;
                    }
                    String message = JsonHelper.getStringField(errorInfo,"message");
                    ToastUtils2.showToast(InviteRankActivity.this,message);
                }catch (Exception ex){
                    Logger.log(logTag,ex.toString());
                }finally {
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        expandRankRequest.send();
    }

}
