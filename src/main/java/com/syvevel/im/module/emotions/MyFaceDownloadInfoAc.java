/*
 * Shows the emoji packs that the server offers and that the local DAO also records, and links to
 * two other screens. On create it registers itself as FaceDownloadAdapter's start listener and
 * asks a GetEmotionsPresenter for the server list. The presenter answers through FaceListCallback,
 * where onSuccess matches the server list against local records by faceName and fills the grid.
 * Both callbacks drop the presenter reference when they finish.
 */
package com.syvevel.im.module.emotions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.FaceDownloadAdapter;
import com.syvevel.adapter.FaceDownloadAdapter2;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.GetEmotionsPresenter;
import com.syvevel.im.Presenter.view.FaceListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.util.ArrayList;
import java.util.List;

public class MyFaceDownloadInfoAc extends Activity implements FaceDownloadAdapter.DownloadStartListener, FaceListCallback {

    private static final String TAG = "MyFaceDownloadInfoAc";
    private YJBGridView faceGridView;
    private FaceDownloadAdapter2 adapter;
    private ImageView backButton;
    private ImageView shareButton;
    private List<FaceDownloadInfo> downloadList;
    private GetEmotionsPresenter presenter;
    private TextView titleText;
    private RelativeLayout addEmotionLayout;
    private RelativeLayout collectEmotionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_download_info);
        backButton = (ImageView) findViewById(R.id.face_download_back);
        faceGridView = (YJBGridView) findViewById(R.id.face_download_listview);
        addEmotionLayout = (RelativeLayout) findViewById(R.id.my_add_emotion);
        collectEmotionLayout = (RelativeLayout) findViewById(R.id.my_add_emotion2);
        // Registered through a static call on the adapter class before any fetch starts;
        // onDownloadStart itself does nothing here.
        FaceDownloadAdapter.setStartListener(this);

        // This activity is the callback. The "0" and "" arguments and the literals are passed
        // through as given, along with the stored user id.
        presenter = new GetEmotionsPresenter(this, "0", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
        presenter.loadEmotions();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFaceDownloadInfoAc.this.finish();
            }
        });

        addEmotionLayout.setClickable(true);
        addEmotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CollectEmotionsInfoAc with an empty intent.
                Intent sIntent = new Intent(MyFaceDownloadInfoAc.this, CollectEmotionsInfoAc.class);
                startActivity(sIntent);
            }
        });

        collectEmotionLayout.setClickable(true);
        collectEmotionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen, which repeats the same fetch and match but uses a
                // different adapter.
                Intent sIntent = new Intent(MyFaceDownloadInfoAc.this, MyFaceDownloadInfoDetailsAc.class);
                startActivity(sIntent);
            }
        });
    }

    @Override
    public void onDownloadStart(String name) {
    }

    @Override
    public void onError(String info) {
        try {
            // Logs the "message" field of the error text. If that parse throws, the exception is
            // logged instead.
            Logger.log(TAG, JsonHelper.getString2(info, "message"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // In finally, so the reference is dropped whether or not the parse succeeded.
            if (presenter != null) {
                presenter = null;
            }
        }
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
                // With no local records, data stays null and the grid keeps whatever it showed
                // before. For example, server A,B,C and local B,C give B,C, both marked
                // downloaded, in server order.
                data = new ArrayList<FaceDownloadInfo>();
                for (FaceDownloadInfo info : list) {
                    for (FaceDownloadInfo localInfo : localList) {
                        // A server entry is added once for each local record with the same name,
                        // so duplicate local names repeat it. A null server faceName throws here
                        // and is only logged below.
                        if (info.faceName.equals(localInfo.faceName)) {
                            info.downloaded = true;
                            data.add(info);
                        }
                    }
                }
            }
            // An empty match does not replace the adapter, so an earlier list stays visible.
            if (data != null && data.size() > 0) {
                adapter = new FaceDownloadAdapter2(this, data);
                faceGridView.setAdapter(adapter);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // In finally, so the reference is dropped after both success and failure.
            if (presenter != null) {
                presenter = null;
            }
        }
    }

}
