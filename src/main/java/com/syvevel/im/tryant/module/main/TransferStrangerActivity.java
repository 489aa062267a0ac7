/*
 * Looks up another user by a typed key and opens a transfer screen for the user it finds. A
 * TextWatcher keeps hasInput matched to the search box and toggles the clear button. Tapping
 * search while hasInput is true hides old results, shows the loading dialog and calls searchUser.
 * searchUser's result callback builds a TransferInfo and shows the user card, or on any exception
 * clears transferInfo and shows an error text. Its error callback shows the server message.
 * Tapping the card blocks a transfer to the current user's own id and otherwise opens
 * TransferToSomeoneActivity. A RESULT_OK coming back closes this screen with RESULT_OK.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.tryant.customview.MessageDialog;
import com.syvevel.im.tryant.model.home.TransferInfo;
import com.json.JsonHelper;
import com.syvevel.request.UserInfoLoader;

public class TransferStrangerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TransferStrangerActivity";
    private ImageView backImg;
    private EditText searchEdt;
    private ImageView clearTextImg;
    private TextView searchTv;
    private ConstraintLayout userLayout;
    private ImageView headImg;
    private TextView usernameTv;
    private TextView notFindTv;

    /**
     * The result callback sets this and the card click reads it. It is null before any search and
     * after a failed parse. The fields map as name=user_name, label=nick_name, code=image,
     * desc=user_id and title=mark_name.
     */
    private TransferInfo transferInfo;
    /**
     * This is true while the search box holds any text, spaces included. The TextWatcher updates
     * it on every change.
     */
    private boolean hasInput;
    private QMUITipDialog loadingDialog;
    /**
     * The message and the confirm callback are set once in initDialogs. The card click only calls
     * show() on this instance.
     */
    private MessageDialog selfTransferDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_stranger);

        initViews();
        addSearchWatcher();
        initDialogs();
    }
    private void initViews(){
        backImg=findViewById(R.id.back_img);
        searchEdt=findViewById(R.id.search_edt);
        clearTextImg=findViewById(R.id.clear_text_img);
        searchTv=findViewById(R.id.search_tv);
        userLayout=findViewById(R.id.user_layout);
        headImg=findViewById(R.id.head_img);
        usernameTv=findViewById(R.id.username_tv);
        notFindTv=findViewById(R.id.not_find_tv);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        clearTextImg.setClickable(true);
        clearTextImg.setOnClickListener(this);
        searchTv.setClickable(true);
        searchTv.setOnClickListener(this);
        userLayout.setClickable(true);
        userLayout.setOnClickListener(this);
    }
    private void initDialogs(){
        loadingDialog=new QMUITipDialog.Builder(this)
                .setTipWord("加载中...")
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .create();

        selfTransferDialog=new MessageDialog(this);
        selfTransferDialog.showMessage("不能给自己转豆", "确定", new MessageDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                selfTransferDialog.dismiss();
            }
        });
    }
    /**
     * Null or empty content shows nothing. Otherwise a fail-icon tip appears and is dismissed 2000
     * ms later by a Handler on the calling thread's looper.
     */
    private void showTip(String content){
        if (!TextUtils.isEmpty(content)){
            final QMUITipDialog tipDialog=new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(content)
                    .create();
            tipDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            },2000);
        }
    }
    /**
     * A one-button dialog whose only action closes it.
     */
    private void showMessageDialog(String content){
        new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(content)
                .addAction("确定 ", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.clear_text_img:
                // Clearing the text fires the TextWatcher, which sets hasInput to false and hides
                // the clear button.
                searchEdt.setText("");
                break;
            case R.id.search_tv:
                // hasInput checks the untrimmed text, so input made only of spaces still searches,
                // and searchUser then receives an empty key.
                if (hasInput){
                    // The previous card and error text are hidden first, so stale results do not
                    // stay visible during the new lookup.
                    userLayout.setVisibility(View.GONE);
                    notFindTv.setVisibility(View.GONE);
                    loadingDialog.show();
                    searchUser(searchEdt.getText().toString().trim());
                }
                break;
            case R.id.user_layout:
                // The card is visible only after a successful parse, and the user_id check in
                // searchUser makes desc non-empty then. When desc matches the stored user id, the
                // self-transfer dialog appears and no activity starts.
                if (transferInfo.desc.equals(YjbApplication.getInstance().getSpUtil().getUserId())){
                    selfTransferDialog.show();
                    return;
                }
                Intent intent=new Intent(TransferStrangerActivity.this,TransferToSomeoneActivity.class);
                intent.putExtra("trans_info",transferInfo);
                // onActivityResult ignores this request code and acts on resultCode alone.
                startActivityForResult(intent,51);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from any started activity is passed up and this screen closes. Other result
        // codes leave it open.
        switch(resultCode){
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * 根据是否有输入切换删除按钮
     */
    private void updateClearButton(){
        if (hasInput){
            clearTextImg.setVisibility(View.VISIBLE);
        }
        else {
            clearTextImg.setVisibility(View.GONE);
        }
    }
    /**
     * 添加文本变化监听
     */
    private void addSearchWatcher(){
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hasInput is recomputed from the full text on every change, and the clear button
                // follows it.
                if (TextUtils.isEmpty(s.toString())){
                    hasInput=false;
                    updateClearButton();
                }
                else{
                    hasInput=true;
                    updateClearButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void searchUser(String key){
        // The current user's id and token come from the shared preference helper, and the typed
        // key goes first.
        UserInfoLoader loader = new UserInfoLoader(key, YjbApplication.getInstance().getSpUtil().getUserId(), "1", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/user.php");
        loader.setResultCallback(new UserInfoLoader.UserInfoResultCallback() {
            @Override
            public void onResult(String data) {
                try {
                    // Anything thrown here hides the card and shows the error text. The loading
                    // dialog closes in finally either way.
                    data=JsonHelper.getStringField(data,"data");
                    userLayout.setVisibility(View.VISIBLE);
                    notFindTv.setVisibility(View.GONE);
                    // A fresh TransferInfo replaces the old one before any field is read. If a
                    // later step throws, the catch sets it to null.
                    transferInfo=new TransferInfo();
                    transferInfo.name= JsonHelper.getStringField(data,"user_name");
                    transferInfo.label= JsonHelper.getStringField(data,"nick_name");
                    transferInfo.code= JsonHelper.getStringField(data,"image");
                    transferInfo.desc= JsonHelper.getStringField(data,"user_id");
                    // An empty user_id is forced into the catch path. That path hides the card,
                    // which keeps a card with no id from being tapped.
                    if (TextUtils.isEmpty(transferInfo.desc)){
                        throw new IllegalStateException("user_id missing");
                    }
                    transferInfo.title=JsonHelper.getStringField(data,"mark_name");
                    userLayout.setVisibility(View.VISIBLE);
                    String imgUrl=transferInfo.code;
                    if (!TextUtils.isEmpty(imgUrl)) {
                        if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                            imgUrl = "http://" + imgUrl;
                        }
                    }
                    // Glide is bound to the application context, so this load is not tied to the
                    // activity's lifecycle.
                    Glide.with(YjbApplication.getInstance()).load(imgUrl).
                            placeholder(R.drawable.head_def_transfer_icon).
                            transform(new RoundedCornersTransformation(TransferStrangerActivity.this,3)).
                            into(headImg);
                    // The display name prefers mark_name, then nick_name, then user_name. If all
                    // three are empty, usernameTv keeps its previous text.
                    if (!TextUtils.isEmpty(transferInfo.title)){
                        usernameTv.setText(transferInfo.title);
                    }
                    else if (!TextUtils.isEmpty(transferInfo.label)){
                        usernameTv.setText(transferInfo.label);
                    }
                    else if (!TextUtils.isEmpty(transferInfo.name)){
                        usernameTv.setText(transferInfo.name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    // Clearing transferInfo and hiding the card together means a stale user can
                    // never be tapped after a failed lookup.
                    transferInfo=null;
                    userLayout.setVisibility(View.GONE);
                    notFindTv.setVisibility(View.VISIBLE);
                    notFindTv.setText("获取信息错误");
                } finally {
                    // Runs on both the success and the exception path, so the loading dialog
                    // always closes once a result arrives.
                    loadingDialog.dismiss();
                }
            }
        });
        loader.setErrorCallback(new UserInfoLoader.UserInfoErrorCallback() {
            @Override
            public void onError(String error) {
                try {
                    userLayout.setVisibility(View.GONE);
                    // The error is read as JSON with a "message" field, with a generic text as
                    // fallback. If that read throws, notFindTv stays hidden because the earlier
                    // search hid it, and nothing is shown.
                    String message=JsonHelper.getStringField(error,"message");
                    notFindTv.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(message))
                        notFindTv.setText(message);
                    else {
                        notFindTv.setText("获取信息错误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                }
            }
        });
        // Both callbacks are registered before the load starts.
        loader.startLoad();
    }
}
