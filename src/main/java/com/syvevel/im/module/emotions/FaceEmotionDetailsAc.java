/*
 * Shows one emoji pack's title, description and image grid, all taken from intent extras, and lets
 * the user download the pack. On create a presenter fetches the pack's image URLs and fills the
 * grid. The download button runs the same fetch again. On success it stores those URLs and the
 * pack record from the "obj" extra through the shared message DAO. The "isload" extra decides
 * whether the button starts disabled as already downloaded or clickable.
 */
package com.syvevel.im.module.emotions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.adapter.FaceCollectUrlAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.Presenter.GetEmotionUrlsPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.FaceDownloadInfo;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.util.ArrayList;

public class FaceEmotionDetailsAc extends Activity {
    private TextView titileView;
    private TextView decView;
    private YJBGridView gridView;
    private Button downloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.face_details);
        titileView = (TextView) findViewById(R.id.emotion_info_titile);
        decView = (TextView) findViewById(R.id.dec);
        downloadButton = (Button) findViewById(R.id.download);
        gridView = (YJBGridView) findViewById(R.id.gv_emotions_details);
        String decInfo = getIntent().getStringExtra("dec");
        decView.setText(decInfo);
        String title = getIntent().getStringExtra("title");
        titileView.setText(title);
        // Defaults to false when the extra is absent, so the pack is then treated as not yet
        // downloaded.
        boolean isLoaded = getIntent().getBooleanExtra("isload", false);
        if (isLoaded) {
            downloadButton.setText(getResources().getString(R.string.downloaded));
            downloadButton.setEnabled(false);
        } else {
            downloadButton.setText(getResources().getString(R.string.download));
            downloadButton.setBackgroundResource(R.drawable.but_click_icon);
            downloadButton.setClickable(true);
        }
        // The "id" extra names the pack whose URLs are fetched, along with the stored user id; the
        // remaining arguments are passed through as given.
        GetEmotionUrlsPresenter presenter = new GetEmotionUrlsPresenter(null, getIntent().getStringExtra("id"), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
        presenter.setListener(new GetEmotionUrlsPresenter.EmotionUrlsListener() {
            @Override
            public void onSuccess(ArrayList<String> data) {
                gridView.setAdapter(new FaceCollectUrlAdapter(FaceEmotionDetailsAc.this, data));
            }

            // A failed load leaves the grid empty and tells the user nothing.
            @Override
            public void onError(String info) {
            }
        });
        presenter.execute();

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A second presenter with the same arguments. Its URL list is what gets saved,
                    // not the one already shown in the grid.
                    GetEmotionUrlsPresenter presenter = new GetEmotionUrlsPresenter(null, getIntent().getStringExtra("id"), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/emoji.php");
                    presenter.setListener(new GetEmotionUrlsPresenter.EmotionUrlsListener() {

                        @Override
                        public void onSuccess(ArrayList<String> data) {
                            // Disabling right after a successful fetch means further taps cannot
                            // start another save of this pack.
                            downloadButton.setText(getResources().getString(R.string.downloaded));
                            downloadButton.setEnabled(false);
                            // The DAO is a shared static that may not exist yet, so it is created
                            // for the current user id before any save.
                            if (YjbApplication.messageDao == null) {
                                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(),
                                        YjbApplication.getInstance().getSpUtil().getUserId());
                            }
                            // The URLs are stored under the pack id. The pack's own record from
                            // the "obj" extra is then stored as a one-element list.
                            YjbApplication.messageDao.saveEmotionUrls(data, getIntent().getStringExtra("id"));
                            ArrayList<FaceDownloadInfo> info = new ArrayList<FaceDownloadInfo>();
                            info.add((FaceDownloadInfo) getIntent().getSerializableExtra("obj"));
                            YjbApplication.messageDao.saveFaceDownloadInfos(info);
                        }

                        @Override
                        public void onError(String info) {
                            Toast.makeText(YjbApplication.getInstance(), getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                    presenter.execute();

                } catch (Exception e) {
                    // Only exceptions thrown while building or starting the request reach here.
                    // Failures reported through onError show a toast instead.
                    Logger.log("", e.toString());
                }
            }
        });
    }

    /**
     * Has the public (View) signature that a layout onClick attribute requires; it closes the
     * screen.
     */
    public void doback(View view) {
        finish();
    }
}
