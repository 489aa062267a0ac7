/*
 * Lists the face sets offered by the server and marks the ones already stored on the device.
 * onCreate registers this activity as the static listener of both download adapters and starts a
 * GetEmotionsPresenter request; the presenter answers through onSuccess or onError, after which
 * its reference is dropped. When FaceDownloadAdapter2 reports a download change, onDownloadChanged
 * issues the same request again, so the list is rebuilt with fresh downloaded flags.
 */
package com.syvevel.im.module.emotions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.adapter.FaceDownloadAdapter2;
import com.syvevel.im.Presenter.GetEmotionsPresenter;
import com.syvevel.im.Presenter.view.FaceListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChattingFaceDownloadAc extends Activity implements FaceDownloadAdapter.DownloadStartListener, FaceDownloadAdapter2.DownloadChangeListener, FaceListCallback {
    private static final String TAG = "ChattingFaceDownloadAc";
    private ListView faceListView;
    private ImageView backButton, settingsButton;
    private FaceDownloadAdapter faceAdapter;
    private List<FaceDownloadInfo> faceInfos;
    private GetEmotionsPresenter presenter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_download);
        backButton = (ImageView) findViewById(R.id.face_download_back);
        faceListView = (ListView) findViewById(R.id.face_download_listview);
        settingsButton = (ImageView) findViewById(R.id.face_download_set);
        emptyText = (TextView)findViewById(R.id.empty_tv);
        // The weak reference is dereferenced at once, so each adapter receives this activity
        // itself as its listener.
        FaceDownloadAdapter.setStartListener(new WeakReference<FaceDownloadAdapter.DownloadStartListener>(this).get());
        FaceDownloadAdapter2.setDownloadListener(new WeakReference<FaceDownloadAdapter2.DownloadChangeListener>(this).get());
        presenter = new GetEmotionsPresenter(this,"0","",YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/emoji.php");
        presenter.loadEmotions();
        bindClickListeners();
        // This listener replaces the back handler set in bindClickListeners; both only finish the
        // activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChattingFaceDownloadAc.this.finish();
            }
        });
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent settingIntent = new Intent(ChattingFaceDownloadAc.this, MyFaceDownloadInfoAc.class);
                startActivity(settingIntent);
            }
        });

    }

    /**
     * Logs the "message" field of the error text parsed as JSON, or the parse exception when that
     * fails; the presenter reference is cleared either way.
     */
    @Override
    public void onError(String message) {
        try {
            Logger.log(TAG,JsonHelper.getString2(message,"message"));
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }finally {
            if(presenter != null){
                presenter = null;
            }
        }
    }

    /**
     * Merges the server list with the downloads saved in the message database, matching entries by
     * faceName.
     */
    @Override
    public void onSuccess(ArrayList<FaceDownloadInfo> list) {
        try{
            // The DAO is created lazily from the current user id when nothing has opened it yet.
            if(YjbApplication.messageDao == null){
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), YjbApplication.getInstance().getSpUtil().getUserId());
            }
            ArrayList<FaceDownloadInfo> infos = YjbApplication.messageDao.getFaceDownloads();
            ArrayList<FaceDownloadInfo> infosTmp;
            if(infos != null && !infos.isEmpty()) {
                infosTmp = new ArrayList<FaceDownloadInfo>();
                // Mark faces that are already stored locally as downloaded
                for (FaceDownloadInfo f : list) {
                    if (infos != null && !infos.isEmpty()) {
                        for (FaceDownloadInfo fIn : infos) {
                            // A match sets downloaded on the server object itself, so the adapter
                            // sees the flag without a separate lookup.
                            if (f.faceName.equals(fIn.faceName)) {
                                f.downloaded = true;
                                infosTmp.add(f);
                            }
                        }
                    }
                    // Faces with no local match are still added, keeping the server order;
                    // contains relies on FaceDownloadInfo's equals.
                    if (!infosTmp.contains(f)) {
                        infosTmp.add(f);
                    }
                }
            }else {
                // With no local downloads the server list is shown as received, every downloaded
                // flag left unchanged.
                infosTmp = new ArrayList<FaceDownloadInfo>();
                infosTmp.addAll(list);
            }
            Logger.log(TAG,"infosTmp========="+infosTmp.size());
            // The adapter is only replaced when there is something to show, so an empty response
            // leaves the current list on screen.
            if(infosTmp != null && infosTmp.size()>0){
                faceAdapter = new FaceDownloadAdapter(ChattingFaceDownloadAc.this,infosTmp);
                faceListView.setAdapter(faceAdapter);
            }

        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }finally {
            if(presenter != null){
                presenter = null;
            }
        }
    }

    @Override
    public void onDownloadStart(String url) {
    }

    /**
     * A new presenter is built because the previous one was cleared in onSuccess or onError.
     */
    @Override
    public void onDownloadChanged() {
        presenter = new GetEmotionsPresenter(this,"0","",YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/emoji.php");
        presenter.loadEmotions();
    }
}
