/*
 * Activity that lists the user's wallet addresses in a pull-to-refresh list, fetching them with
 * AddrListRequest and creating new ones through a dialog that sends AddAddrRequest. Tapping a row
 * marks it and opens MyYjbWalletAddrOperateAc with the whole list. The result code that screen
 * returns decides what happens next: reload the list with the returned address marked, show a copy
 * toast, or show the address as a QR code. The addrList field is shared by the adapter, the
 * intents and both request callbacks. Each request and dialog field is nulled by its callbacks, so
 * onDestroy cancels or dismisses only what is still pending.
 */
package com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.a.WalletAddrAdapter;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean.MyYjbWalletAddrOperateAc;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean.WalletAddr;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.mgc.request.AddAddrRequest;
import com.syvevel.mgc.request.AddrListRequest;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * @Description   钱包地址 详情类
 */
public class MyYjbWalletAddrDetailsAc extends Activity implements View.OnClickListener{

    /**
     * Passed to startActivityForResult when the operate screen is opened, but onActivityResult
     * branches on resultCode and never checks this value.
     */
    private static final int REQUEST_CODE = 1;
    private ImageView backBtn;
    private ImageView addBtn;
    private SwipeRefreshLayout refreshLayout;
    private ListView addrListView;
    /**
     * Backing list for the adapter and the list sent to the operate screen. Each successful load
     * clears and refills it, and each successful add appends to it. onDestroy sets it to null.
     */
    private ArrayList<WalletAddr> addrList = new ArrayList<>();
    /**
     * Holds the list request only while it is in flight. Both of its callbacks set it to null, so
     * onDestroy cancels a request only if no answer has arrived.
     */
    private AddrListRequest addrRequest;
    private WalletAddrAdapter addrAdapter;
    private static final String LOG_TAG = "MyYjbWalletAddrDetails";
    private  LoadingDialog2 loadingDialog;
    /**
     * Shared by the add-address dialog and the QR dialog. Whichever was created last is the one
     * that onDestroy dismisses.
     */
    private Dialog dialog;
    private AddAddrRequest addAddrRequest;
    private LoadingDialog2 addLoadingDialog;
    private WalletAddr selectedAddr;
    /**
     * Adapter position of the row marked by the last tap, or -1 before any tap. The click handler
     * uses it to unmark that row before marking the new one.
     */
    private int selectedPos = -1;
    /**
     * Kept so that onDestroy can recycle the most recently generated QR bitmap.
     */
    private Bitmap qrBitmap;



    /**
     * Looks up views in the layout set by onCreate, so it must run after setContentView. The back
     * and add buttons are routed to this activity's onClick.
     */
    private void initViews(){
        backBtn = (ImageView) findViewById(R.id.addr_back);
        addBtn = (ImageView)  findViewById(R.id.add_addr);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.refreshable_view);
        addrListView = (ListView) findViewById(R.id.yjb_addr_infos);
        addBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_wallet_my_addrs);
        initViews();
        // The first load passes isRefresh false because the refresh spinner was never started.
        // Null address and label mean no row is marked.
        loadAddresses(false,null,null);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.transparent);
        // The spinner is started by the user's swipe. With no network it is stopped here at once.
        // Otherwise loadAddresses(true, …) stops it in its success or error callback, because
        // loadAddresses does not stop it on its own network check.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
                            loadAddresses(true,null,null);
                        }else{
                            refreshLayout.setRefreshing(false);
                        }

                    }

                });
            }
        });
        setItemClickListener();
    }

    private void setItemClickListener(){
        try{
            addrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                   // Clears the mark on the row chosen by the previous tap, so a tap leaves only
                   // the newly tapped row marked.
                   if(-1 != selectedPos){
                       addrList.get(selectedPos).selected = false;
                   }
                    // The item is read back through the adapter. If it is not a WalletAddr,
                    // selectedAddr keeps its earlier value and that value is what gets sent.
                    Object item = addrListView.getItemAtPosition(position);
                    if(item instanceof  WalletAddr){
                        selectedAddr = (WalletAddr) item;
                        selectedAddr.selected = true;
                    }
                    // Redraws the list so the moved mark is visible before the operate screen
                    // covers it.
                    addrAdapter.notifyDataSetChanged();
                    selectedPos = position;
                    Intent intent  = new Intent(MyYjbWalletAddrDetailsAc.this,MyYjbWalletAddrOperateAc.class);
                    // Sends the full list and the chosen entry as parcelable extras. Outcomes come
                    // back only through the result code and result extras handled in
                    // onActivityResult.
                    intent.putParcelableArrayListExtra("data",addrList);
                    intent.putExtra("selectInfo",selectedAddr);
                    startActivityForResult(intent,REQUEST_CODE);
                }
            });
        }catch (Exception e){
            Logger.log(LOG_TAG,e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 reloads the list, marks the returned address and applies the returned
        // label. Code 2 shows the copy toast. Code 3 shows the returned address as a QR code. Any
        // other code, including RESULT_CANCELED (0) and RESULT_OK (-1), does nothing. If data is
        // null, the getStringExtra call throws, and the catch logs it.
        switch (resultCode){
            case 1:
                try{
                    String address = data.getStringExtra("address");
                    String label = data.getStringExtra("label");
                    // isRefresh is false here because this reload is not driven by the swipe
                    // spinner.
                    loadAddresses(false,address,label);
                    return;
                }catch (Exception e){
                    Logger.log(LOG_TAG,e.toString());
                }
                break;
            case 2:
                try {
                    String address = data.getStringExtra("address");
                    showCopyToast();
                    return;
                }catch (Exception e){
                    Logger.log(LOG_TAG,e.toString());
                }
                break;
            case 3:
                try {
                    String address = data.getStringExtra("address");
                    showQrCode(address);
                    return;
                }catch (Exception e){
                    Logger.log(LOG_TAG,e.toString());
                }
                break;

        }
    }

    /**
     * isRefresh tells the callbacks whether to stop the swipe spinner. address and label, when
     * non-null, are applied to the matching entry in the fresh result. Without a network only a
     * toast is shown, and no request or dialog is created.
     */
    private void loadAddresses(final boolean isRefresh,final String  address,final String label){
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            // A new loading dialog is built on every call and can be cancelled by the user. A
            // second load started before the first finishes overwrites this field and addrRequest.
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            // The request carries the stored user identifier and user id, the platform string and
            // the endpoint path.
            addrRequest = new AddrListRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/coin.php");
            addrRequest.setSuccessListener(new AddrListRequest.AddrListListener() {
                @Override
                public void onSuccess(ArrayList<WalletAddr> addrs) {
                    try{
                        if(null != addrList && !addrList.isEmpty()){
                            addrList.clear();
                        }
                        // Marks every entry whose address equals the returned one, and overrides
                        // its label locally when a label was returned. For example, if the result
                        // holds address A with label "Home", the A entry gets selected = true and
                        // label "Home" before display. An entry with a null address throws here.
                        // The catch logs it, and the list stays cleared.
                        if(address != null){
                            for (int i= 0,count = addrs.size();i<count;i++){
                                if(addrs.get(i).address.equals(address)){
                                    addrs.get(i).selected = true;
                                    if(null != label){
                                        addrs.get(i).label = label;
                                    }
                                }
                            }
                        }
                        // Refills the same list instance that the operate screen and the add
                        // callback rely on.
                        addrList.addAll(addrs);
                        // A new adapter is built on every load, so addrAdapter stays null until
                        // the first successful load or add.
                        addrAdapter = new WalletAddrAdapter(MyYjbWalletAddrDetailsAc.this,addrList);
                        addrListView.setAdapter(addrAdapter);
                    }catch (Exception e){
                        Logger.log(LOG_TAG,e.toString());
                    }finally {
                        if(null != loadingDialog){
                            if(loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            loadingDialog = null;
                        }
                        if(null != addrRequest){
                            addrRequest = null;
                        }
                        if(isRefresh){
                            refreshLayout.setRefreshing(false);
                        }

                    }
                }
            });
            addrRequest.setErrorListener(new AddrListRequest.ErrorListener() {
                @Override
                public void onError(String message) {
                   try{
                       // The literal "sendError" marks a send failure and shows the timeout text.
                       // Any other message is parsed as JSON, and its "message" field is shown.
                       // The early return still runs the finally block.
                       if(!TextUtils.isEmpty(message) && message.equals("sendError")){
                           ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,MyYjbWalletAddrDetailsAc.this.getResources().getString(R.string.request_out_time));
                           return;
                       }
                       String errorMsg = JsonHelper.getString2(message,"message");
                       ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,errorMsg);
                   }catch (Exception e){
                       Logger.log(LOG_TAG,e.toString());
                   }finally {
                       if(null != loadingDialog){
                           if(loadingDialog.isShowing()){
                               loadingDialog.dismiss();
                           }
                           loadingDialog = null;
                       }
                       if(null != addrRequest){
                           addrRequest = null;
                       }
                       if(isRefresh){
                           refreshLayout.setRefreshing(false);
                       }

                   }
                }
            });
            // Sent only after both listeners are attached, so neither outcome can arrive
            // unhandled.
            addrRequest.send();
        }else{
            ToastUtils2.showToast(this,getResources().getString(R.string.network_exception));
        }
    }

    /**
     * Dismisses the dialogs and cancels the requests that are still pending, then empties and
     * drops the list. The QR bitmap is recycled last, after the dialog that may be showing it has
     * been dismissed, because a recycled bitmap can no longer be drawn.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != dialog){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
            dialog = null;
        }
        if(null != addrRequest){
            addrRequest.cancel();
            addrRequest = null;
        }
        if(null != addLoadingDialog){
            if(addLoadingDialog.isShowing()){
                addLoadingDialog.dismiss();
            }
            addLoadingDialog = null;
        }
        if(null != addAddrRequest){
            addAddrRequest.cancel();
            addAddrRequest = null;
        }
        if(null != loadingDialog){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        if(null != addrList){
            if(!addrList.isEmpty()){
                addrList.clear();
            }
            addrList = null;
        }
        if(null != qrBitmap){
            qrBitmap.recycle();
            qrBitmap = null;
        }

    }

    /**
     * The back button closes the screen, and the add button opens the new-address dialog.
     * Exceptions are logged rather than crashing the activity.
     */
    @Override
    public void onClick(View view) {
       try{
           switch (view.getId()){
               case R.id.addr_back:
                   finish();
                   break;
               case R.id.add_addr:
                   showAddAddressDialog();
                   break;
           }
       }catch (Exception e){
           Logger.log(LOG_TAG,e.toString());
       }
    }

    /**
     * Builds the add dialog from its own layout. The name is optional and is limited to 15
     * characters once trimmed. The request starts only when the dialog's add button is pressed.
     */
    private void showAddAddressDialog(){
        try{
            LayoutInflater inflater = getLayoutInflater();
            View ll = inflater.inflate(R.layout.yjb_add_addr,null);
            final EditText nameEdit = (EditText) ll.findViewById(R.id.add_addr_name);
            Button cancleBtn = (Button) ll.findViewById(R.id.cancel);
            Button addBtn = (Button) ll.findViewById(R.id.add);
            dialog = new Dialog(this);
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Only warns with a toast once the text passes 15 characters. Input is not blocked;
            // the limit is enforced when add is pressed.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if(!TextUtils.isEmpty(charSequence) && charSequence.toString().length() > 15){
                        ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,MyYjbWalletAddrDetailsAc.this.getResources().getString(R.string.name_specified_len));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or blank name is allowed and sent as an empty string. A trimmed
                    // name longer than 15 characters is rejected before any request. For example,
                    // "  savings  " trims to "savings" (7 characters) and passes.
                    if(!TextUtils.isEmpty(nameEdit.getText().toString().trim())){
                        if(nameEdit.getText().toString().trim().length() > 15){
                            ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,MyYjbWalletAddrDetailsAc.this.getResources().getString(R.string.name_length_more));
                            return;
                        }

                    }
                    if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
                        addLoadingDialog = new LoadingDialog2(MyYjbWalletAddrDetailsAc.this);
                        addLoadingDialog.setMessage(MyYjbWalletAddrDetailsAc.this.getResources().getString(R.string.in_load));
                        // Cannot be cancelled by the user, so it stays up until one of the request
                        // callbacks dismisses it.
                        addLoadingDialog.setCancelable(false);
                        addLoadingDialog.show();
                        addAddrRequest = new AddAddrRequest(nameEdit.getText().toString().trim(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/coin.php");
                        addAddrRequest.setSuccessListener(new AddAddrRequest.SuccessListener() {
                            @Override
                            public void onSuccess(String data) {
                                try{
                                    WalletAddr walletAddr = new WalletAddr();
                                    // The response's "data" field is parsed again as JSON to read
                                    // "address". The time is the current time in epoch seconds.
                                    // The label is null when the trimmed name is empty.
                                    walletAddr.address = JsonHelper.getString2(JsonHelper.getString2(data,"data"),"address");
                                    walletAddr.time = String.valueOf(System.currentTimeMillis()/1000);
                                    walletAddr.label = !TextUtils.isEmpty(nameEdit.getText().toString().trim())?nameEdit.getText().toString().trim():null;
                                    // The new entry is appended locally instead of reloading from
                                    // the server. An adapter is built here if none exists yet.
                                    addrList.add(walletAddr);
                                    // The new entry is shown by appending it locally rather than
                                    // by reloading from the server. If no load has yet succeeded,
                                    // the adapter does not exist, so it is built here before the
                                    // refresh.
                                    if(null == addrAdapter){
                                        addrAdapter = new WalletAddrAdapter(MyYjbWalletAddrDetailsAc.this,addrList);
                                        addrListView.setAdapter(addrAdapter);
                                    }
                                    addrAdapter.notifyDataSetChanged();
                                }catch (Exception e){
                                    Logger.log(LOG_TAG,e.toString());
                                }finally {
                                    // The add dialog and loading dialog close on both success and
                                    // failure, so after an error the user must reopen the dialog
                                    // to try again.
                                    if(null != dialog){
                                        if(dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                        dialog = null;
                                    }
                                    if(null != addLoadingDialog){
                                        addLoadingDialog.dismiss();
                                        addLoadingDialog = null;
                                    }
                                    if(null != addAddrRequest){
                                        addAddrRequest = null;
                                    }

                                }
                            }
                        });
                        addAddrRequest.setErrorListener(new AddAddrRequest.ErrorListener() {
                            @Override
                            public void onError(String data) {
                               try{
                                   // Uses the same error rule as the list request: "sendError"
                                   // shows the timeout text, and anything else is parsed as JSON
                                   // for its "message" field.
                                   if(!TextUtils.isEmpty(data) && data.equals("sendError")){
                                       ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,MyYjbWalletAddrDetailsAc.this.getResources().getString(R.string.request_out_time));
                                       return;
                                   }
                                   String errorMsg = JsonHelper.getString2(data,"message");
                                   ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,errorMsg);
                               }catch (Exception e){
                                   Logger.log(LOG_TAG,e.toString());
                               }finally {
                                   if(null != dialog){
                                       if(dialog.isShowing()){
                                           dialog.dismiss();
                                       }
                                       dialog = null;
                                   }
                                   if(null != addLoadingDialog){
                                       addLoadingDialog.dismiss();
                                       addLoadingDialog = null;
                                   }
                                   if(null != addAddrRequest){
                                       addAddrRequest = null;
                                   }
                               }

                            }
                        });
                        addAddrRequest.send();
                    }else{
                        ToastUtils2.showToast(MyYjbWalletAddrDetailsAc.this,getResources().getString(R.string.network_exception));
                    }
                }
            });

            // Gives the dialog window a transparent background so only the inflated layout is
            // visible. The window is centered, fills the width and wraps its content height.
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
            WindowManager windowManager = getWindowManager();
            Display diplay =windowManager.getDefaultDisplay();
            int width = diplay.getWidth();
            int height = diplay.getHeight();
            lp .height = height/2;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            // The content is set before show so that the window attributes and the view apply
            // together.
            dialog.setContentView(ll);
            dialog.show();
        }catch (Exception e){
            Logger.log(LOG_TAG,e.toString());
        }

    }

    /**
     * Renders the given text as a 420 by 420 QR bitmap, using FileUtils.createQrCode, inside a
     * dialog with the same window settings as the add dialog. The bitmap and dialog are stored in
     * the shared fields that onDestroy releases.
     */
    private void showQrCode(String content){
          try{
              LayoutInflater inflater = getLayoutInflater();
              View ll = inflater.inflate(R.layout.yjb_show_qr_addr,null);
              ImageView imageView = (ImageView) ll.findViewById(R.id.addr_qr);
              dialog =  new Dialog(this);
               qrBitmap = FileUtils.createQrCode(content,420,420);
              imageView.setImageBitmap(qrBitmap);
              Window dialogWindow = dialog.getWindow();
              WindowManager.LayoutParams  lp = dialogWindow.getAttributes();
              dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
              dialogWindow.setGravity(Gravity.CENTER);
              lp.width =  WindowManager.LayoutParams.MATCH_PARENT;
              WindowManager windowManager = getWindowManager();
              Display diplay =windowManager.getDefaultDisplay();
              int width = diplay.getWidth();
              int height = diplay.getHeight();
              lp .height = height/2;
              lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
              dialogWindow.setAttributes(lp);
              dialog.setContentView(ll);
              dialog.show();
          }catch (Exception e){
              Logger.log(LOG_TAG,e.toString());
          }
    }

    /**
     * Shows a confirmation using a custom-view toast. The address itself is not used here.
     */
    private void showCopyToast(){
        try{
            LayoutInflater inflater = getLayoutInflater();
            View ll = inflater.inflate(R.layout.yjb_show_copy_addr,null);
            // The alpha of 100 out of 255 makes the toast background partly see-through.
            ll.getBackground().setAlpha(100);
            TextView tips = (TextView) ll.findViewById(R.id.copy_tips);
             tips.setText(getResources().getString(R.string.yjc_addr_copy));
              //显示自定义View Toast
              Toast toast = new Toast(YjbApplication.getInstance());
              toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
              toast.setDuration(Toast.LENGTH_SHORT);
              toast.setView(ll);
              toast.show();
        }catch (Exception e){
            Logger.log(LOG_TAG,e.toString());
        }
    }


}
