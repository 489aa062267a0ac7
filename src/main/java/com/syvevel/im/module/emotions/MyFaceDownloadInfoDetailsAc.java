/*
 * Shows the packs that the server offers and that the local DAO also records, through
 * DownloadedFaceAdapter. On create it registers as FaceDownloadAdapter's start listener and starts
 * a GetEmotionsPresenter. The presenter's onSuccess callback matches the two lists by faceName and
 * fills the grid. onError does nothing, so after a failure the grid stays empty and the presenter
 * reference is kept.
 */
package com.syvevel.im.module.emotions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.adapter.DownloadedFaceAdapter;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.GetEmotionsPresenter;
import com.syvevel.im.Presenter.view.FaceListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.util.ArrayList;

public class MyFaceDownloadInfoDetailsAc extends Activity implements FaceDownloadAdapter.DownloadStartListener, FaceListCallback {

    private static final String TAG = "MyFaceDownloadInfoDetailsAc";
    private YJBGridView faceGridView;
    private DownloadedFaceAdapter adapter;
    private ImageView backButton;
    private ImageView shareButton;
    private GetEmotionsPresenter presenter;
    private TextView titleText;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_download_info_details);
        backButton = (ImageView) findViewById(R.id.face_download_back);
        faceGridView = (YJBGridView) findViewById(R.id.face_download_listview);
        // Registered through a static call on the adapter class, replacing any listener the list
        // screen set in the same way.
        FaceDownloadAdapter.setStartListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFaceDownloadInfoDetailsAc.this.finish();
            }
        });
        // Built with the same arguments as the list screen, so both screens request the same
        // server list.
        presenter = new GetEmotionsPresenter(this, "0", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
        presenter.loadEmotions();
    }

    @Override
    public void onDownloadStart(String name) {
    }

    /**
     * Errors are ignored, and unlike onSuccess this does not drop the presenter reference.
     */
    @Override
    public void onError(String info) {

    }

    @Override
    public void onSuccess(ArrayList<FaceDownloadInfo> list) {
        try {
            // The DAO is a shared static that may not exist yet, so it is created for the current
            // user id before the read.
            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                        YjbApplication.getInstance().getSpUtil().getUserId());
            }
            ArrayList<FaceDownloadInfo> localList = YjbApplication.messageDao.getFaceDownloadInfos();
            ArrayList<FaceDownloadInfo> data = null;
            // keep only the server entries that are also stored locally
            if (localList != null && !localList.isEmpty()) {
                // For example, server A,B,C and local C,A give A,C, in server order and marked
                // downloaded. With no local records, data stays null and the grid is left as it
                // is.
                data = new ArrayList<FaceDownloadInfo>();
                for (FaceDownloadInfo info : list) {
                    if (localList != null && !localList.isEmpty()) {
                        for (FaceDownloadInfo localInfo : localList) {
                            // Duplicate local names add the same server entry more than once. A
                            // null server faceName throws and is only logged below.
                            if (info.faceName.equals(localInfo.faceName)) {
                                info.downloaded = true;
                                data.add(info);
                            }
                        }
                    }
                }
            }
            // Only a non-empty match replaces the adapter.
            if (data != null && data.size() > 0) {
                adapter = new DownloadedFaceAdapter(this, data);
                faceGridView.setAdapter(adapter);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // In finally, so the reference is dropped whether or not the match succeeded.
            if (presenter != null) {
                presenter = null;
            }
        }
    }
}
