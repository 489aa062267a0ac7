/*
 * Offers three destructive clean-up actions, each behind a confirmation popup. Tapping a card dims
 * the window, fills a bottom popup with that action's texts and wires its confirm label to start a
 * ClearDataTask of type 1, 2 or 3. The task shows a loading dialog and does the deletion off the
 * main thread: the current user's message list or chat records through the shared message DAO, or
 * the app directories and the dynamic-feed tables. It then dismisses the dialog and reports with a
 * Snackbar; types 1 and 2 also post a StateHolder on the default EventBus. However the popup
 * closes, full window opacity is restored.
 */
package com.syvevel.im.module.clearcache;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.state.StateHolder;
import com.syvevel.im.dao.DynamicDbHelper;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.LoadingDialog2;

import org.greenrobot.eventbus.EventBus;

/**
 * A card's click only opens a popup; the confirm label inside it starts the clear, so every action
 * takes two taps.
 */
public class CacheInfosActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CacheInfosActivity";
    private Toolbar toolbar;
    private CardView cardMsgList;
    private CardView cardChatInfo;
    private CardView cardCache;
    private TextView msgListClearView;
    private TextView allChatInfoClearView;
    private TextView allCacheClearView;
    /**
     * Replaced on every card tap. The cancel and confirm listeners dismiss through this field
     * rather than a local, so they act on the most recently created popup.
     */
    private PopupWindow popupWindow;
    /**
     * One loading dialog shared by every ClearDataTask this activity starts; each task shows it
     * before its work and dismisses it afterwards.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Holds only the latest task; an earlier one is no longer referenced once a new confirm
     * replaces it.
     */
    private ClearDataTask clearTask;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        cardMsgList = findViewById(R.id.cv);
        msgListClearView = findViewById(R.id.msg_list_clear);
        cardChatInfo = findViewById(R.id.cv2);
        allChatInfoClearView = findViewById(R.id.all_chat_info_clear);
        allCacheClearView = findViewById(R.id.all_cache_clear);
        toolbar = findViewById(R.id.toolbar);
        cardCache = findViewById(R.id.cv3);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_black);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only these three cards register this activity as their listener, so onClick always
        // receives one of them and exactly one of its branches matches.
        cardMsgList.setOnClickListener(this);
        cardChatInfo.setOnClickListener(this);
        cardCache.setOnClickListener(this);
        progressDialog = new LoadingDialog2(this);
    }

    /**
     * 设置屏幕透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the layout is inflated, so any locale change it makes applies to the
        // strings loaded below.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_clear_cache_info);
        initViews();
    }

    @Override
    public void onClick(final View anchorView) {
        // Dimmed to 0.8 here and set back to 1.0 by DismissAlphaListener, which runs however the
        // popup closes: cancel, confirm, back key or an outside touch.
        setWindowAlpha(0.8f);
        View view = getLayoutInflater().inflate(R.layout.clear_item,null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A non-null background is what lets a focusable PopupWindow close on outside touches and
        // the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new DismissAlphaListener());
        int[] location = new int[2];
        // location[1] becomes the popup's vertical offset in each branch below.
        anchorView.getLocationOnScreen(location);// 取得控件在屏幕中的 x y 坐标。
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView tips = view.findViewById(R.id.tips);
        TextView content = view.findViewById(R.id.content);

        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Each branch sets the popup's title and confirm text, shows it against the window bottom
        // with an offset from the anchor's screen y, and binds confirm to a task type: 1 here, 2
        // for the chat card, 3 for the cache card.
        if (anchorView == cardMsgList) {
            tips.setText(CacheInfosActivity.this.getResources().getString(R.string.clear_msg_list));
            content.setText(getResources().getString(R.string.clear_msg));
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, -location[1]);
            content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.e(TAG, "清空消息列表");
                    // The task is created on confirm, not on the card tap, so cancelling starts
                    // nothing. execute runs onPreExecute synchronously, so the loading dialog is
                    // already up when the popup is dismissed on the next lines.
                    clearTask = new ClearDataTask(anchorView, 1, progressDialog);
                    clearTask.execute();
                    popupWindow.dismiss();
                }
            });
        }

        if (anchorView == cardChatInfo) {
            tips.setText(CacheInfosActivity.this.getResources().getString(R.string.clear_all_msg));
            content.setText(getResources().getString(R.string.empty_all_chat));
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, -location[1]);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.e(TAG, "清空聊天记录");
                    clearTask = new ClearDataTask(anchorView, 2, progressDialog);
                    clearTask.execute();
                    popupWindow.dismiss();
                }
            });
        }

        if (anchorView == cardCache) {
            tips.setText(CacheInfosActivity.this.getResources().getString(R.string.determine_data));
            content.setText(getResources().getString(R.string.determine_data));
            popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, -location[1]);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.e(TAG, "清空缓存");
                    clearTask = new ClearDataTask(anchorView, 3, progressDialog);
                    clearTask.execute();
                    popupWindow.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered on every popup so the dimming applied in onClick is undone on each dismissal.
     */
    class DismissAlphaListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }

    /**
     * 清空数据操作
     */
    class ClearDataTask extends AsyncTask<Void, Void, Void> {
        /**
         * Values outside 1 to 3 match no case in either switch, so such a task only shows and then
         * dismisses the dialog.
         */
        private int clearType; //清空数据类型  1:清空消息列表 2：清空聊天记录 3:清空缓存
        private LoadingDialog2 dialog;
        /**
         * Used only as the Snackbar's anchor; Snackbar walks up from this view to find a parent to
         * attach to.
         */
        private View anchorView;


        public ClearDataTask(View anchorView, int clearType, LoadingDialog2 dialog) {
            this.anchorView = anchorView;
            this.clearType = clearType;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts, so any lazy creation of the
            // DAO for the stored user id finishes before the worker reads
            // YjbApplication.messageDao.
            super.onPreExecute();
            dialog.setMessage("数据清理中，请稍后...");
            dialog.show();
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Types 1 and 2 act only on rows for the current user id. Type 3 is not per user: it
            // empties the app and storage directories and all four dynamic tables.
            switch (clearType) {
                case 1: //清空消息列表
                    YjbApplication.messageDao.clearMessageList(YjbApplication.getInstance().getSpUtil().getUserId());
                    break;
                case 2: //清空聊天记录
                    YjbApplication.messageDao.clearAllChatRecords(YjbApplication.getInstance().getSpUtil().getUserId());
                    break;
                case 3: //清空缓存
                    FileCleaner.clearDirectory(FileUtils.getAppDir());
                    FileCleaner.clearDirectory(FileUtils.getStoragePath());
                    // A fresh helper is opened and closed within this call. DELETE without a WHERE
                    // clause removes every row but keeps each table's schema.
                    DynamicDbHelper heper = new DynamicDbHelper(CacheInfosActivity.this);
                    SQLiteDatabase db = heper.getWritableDatabase();
                    db.execSQL("DELETE FROM hot_dynamic");
                    db.execSQL("DELETE FROM all_dynamic");
                    db.execSQL("DELETE FROM friend_dynamic");
                    db.execSQL("DELETE FROM mine_dynamic");
                    db.close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();

            // Runs on the main thread after the work. Types 1 and 2 post a StateHolder with
            // enabled set so EventBus subscribers for that type can react; type 3 posts nothing.
            switch (clearType) {
                case 1: //清空消息列表
                    Snackbar.make(anchorView, YjbApplication.getInstance().getResources().getString(R.string.msg_cleanup), Snackbar.LENGTH_LONG)
                            .show();
                    StateHolder stateHolder = new StateHolder();
                    stateHolder.enabled = true;
                    EventBus.getDefault().post(stateHolder);
                    break;
                case 2: //清空聊天记录
                    StateHolder stateHolder2 = new StateHolder();
                    stateHolder2.enabled = true;
                    EventBus.getDefault().post(stateHolder2);
                    Snackbar.make(anchorView, YjbApplication.getInstance().getResources().getString(R.string.all_chat_cheaned), Snackbar.LENGTH_LONG)
                            .show();
                    break;
                case 3: //清空缓存
                    // For type 3 both directories are cleared a second time, here on the main
                    // thread, before the Snackbar is shown.
                    FileCleaner.clearDirectory(FileUtils.getAppDir());
                    FileCleaner.clearDirectory(FileUtils.getStoragePath());
                    Snackbar.make(anchorView, YjbApplication.getInstance().getResources().getString(R.string.caching_cleanup), Snackbar.LENGTH_LONG)
                            .show();
                    break;
            }
        }


    }
}
