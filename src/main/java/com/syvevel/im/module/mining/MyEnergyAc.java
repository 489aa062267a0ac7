/*
 * Shows the user's energy as available, locked and total amounts. onCreate looks up the views and
 * builds an EnergyTransToCardOilPresenter with the stored user identifier and id for
 * api/property.php. It asks the presenter once for data, and the presenter answers through this
 * class's EnergyTransToCardOilView methods. On success the data object's fields fill the three
 * text views. After either callback the presenter reference is dropped, so nothing is fetched
 * again while the activity lives.
 */
package com.syvevel.im.module.mining;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.EnergyTransToCardOilPresenter;
import com.syvevel.im.Presenter.Im.view.EnergyTransToCardOilView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 我的能量
 */
public class MyEnergyAc extends Activity implements EnergyTransToCardOilView {
    /**
     * 返回按钮
     */
    private ImageView backButton;

    //  剩余
    private TextView totalText;

    // 可用
    private TextView usableText;

    // 已锁定
    private TextView lockedText;
    private EnergyTransToCardOilPresenter presenter;

    private SharePreferenceUtil spUtil;

    private String availEnergy;
    private String lockEnergy;
    private String totalEnergy;

    private String tag = "MyEnergyAc";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // 国际化
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.my_energy);
        backButton = (ImageView) findViewById(R.id.my_energy_back);
        usableText = (TextView) findViewById(R.id.my_energy_usable);
        lockedText = (TextView) findViewById(R.id.my_energy_disabled);
        totalText = (TextView) findViewById(R.id.my_energy_surplus);

        // The views are looked up before the request starts, so a callback finds them set even if
        // it arrives immediately.
        spUtil = YjbApplication.getInstance().getSpUtil();

        // 服务器获取能量余额
        presenter = new EnergyTransToCardOilPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/property.php");

        // This is the only request the activity makes; there is no refresh path.
        presenter.energyTransToCardOil();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onEnergyTransToCardOilDone(String response) {
        try {
            Logger.log(tag,"showEnergyTransToCardOilSuccess rs=" + response);
            Logger.log(tag,"showEnergyTransToCardOilSuccess message=" + JsonHelper.getString2(response, "message"));
            // Values are shown as the raw strings from the data object. A missing field or
            // malformed response lands in the catch, and any view not yet set stays unchanged.
            String data = JsonHelper.getString2(response, "data");
            lockEnergy = JsonHelper.getString2(data, "lock_energy");
            availEnergy = JsonHelper.getString2(data, "avail_energy");
            totalEnergy = JsonHelper.getString2(data, "total_energy");

            // 可用能量
            usableText.setText(availEnergy);

            //  已锁定
            lockedText.setText(lockEnergy);

            //  剩余
            totalText.setText(totalEnergy);

            Logger.log(tag, "avail_energy=" + availEnergy);
            Logger.log(tag, "lock_energy=" + lockEnergy);
            Logger.log(tag, "total_energy=" + totalEnergy);



            // 初始化销毁
            if (presenter != null) {
                // Dropping the reference is the only cleanup; no request is cancelled. Both
                // callbacks do this whether or not parsing succeeded.
                presenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 初始化销毁
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    public void onEnergyTransToCardOilFailed(String response) {
        try {
            // A failure only logs the server's message; the views keep whatever they showed
            // before.
            Logger.log(tag,"showEnergyTransToCardOilError message=" + JsonHelper.getString2(response, "message"));
            // 初始化销毁
            if (presenter != null) {
                presenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 初始化销毁
            if (presenter != null) {
                presenter = null;
            }
        }
    }
}
