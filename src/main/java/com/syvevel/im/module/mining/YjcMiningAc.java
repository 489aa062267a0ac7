package com.syvevel.im.module.mining;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.async.MineInfoTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.adapter.MiningInfoAdapter;
import com.syvevel.im.module.mining.model.MiningRecord;
import com.syvevel.im.module.mining.vipmine.VipMineOpenAc;

import java.util.ArrayList;

/**
 * YJC mining: the user's YJC, today's mined amount and count, energy, and the latest mining list
 * (get_mine_info); opens the user's energy, the energy purchase, publishing an ad and the VIP mine.
 */
public class YjcMiningAc extends Activity implements View.OnClickListener {
    private TextView goldText;
    private TextView todayText;
    private TextView energyText;
    private TextView countText;
    private ListView mineList;
    private MineInfoTask mineInfoTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yjc_mining);
        goldText = (TextView) findViewById(R.id.yjc_mining_gold);
        todayText = (TextView) findViewById(R.id.yjc_mining_today);
        energyText = (TextView) findViewById(R.id.yjc_mining_energy);
        countText = (TextView) findViewById(R.id.yjc_mining_count);
        mineList = (ListView) findViewById(R.id.yjc_mining_list);
        findViewById(R.id.yjc_mining_back).setOnClickListener(this);
        findViewById(R.id.yjc_mining_my_energy).setOnClickListener(this);
        findViewById(R.id.yjc_mining_buy_energy).setOnClickListener(this);
        findViewById(R.id.yjc_mining_publish_adv).setOnClickListener(this);
        findViewById(R.id.yjc_mining_vip).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMineInfo();
    }

    private void loadMineInfo() {
        mineInfoTask = new MineInfoTask(YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/user.php");
        mineInfoTask.setSuccessListener(new MineInfoTask.OnMineInfoListener() {
            @Override
            public void onMineInfo(String gold, String todayCount, String energy, String takenCount,
                                   ArrayList<MiningRecord> list) {
                goldText.setText(gold);
                todayText.setText(todayCount);
                energyText.setText(energy);
                countText.setText(takenCount);
                mineList.setAdapter(new MiningInfoAdapter(YjcMiningAc.this,
                        list == null ? new ArrayList<MiningRecord>() : list));
            }
        });
        mineInfoTask.setFailureListener(new MineInfoTask.OnFailureListener() {
            @Override
            public void onFailure(String errorCode) {
                String message = JsonHelper.getString2(errorCode, "message");
                Toast.makeText(YjcMiningAc.this, message == null || message.isEmpty() ? errorCode : message,
                        Toast.LENGTH_SHORT).show();
            }
        });
        mineInfoTask.send();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yjc_mining_back:
                finish();
                break;
            case R.id.yjc_mining_my_energy:
                startActivity(new Intent(this, MyEnergyAc.class));
                break;
            case R.id.yjc_mining_buy_energy:
                startActivity(new Intent(this, BuyEnergyAc.class));
                break;
            case R.id.yjc_mining_publish_adv:
                startActivity(new Intent(this, EnergyPublishAdvAc.class));
                break;
            case R.id.yjc_mining_vip:
                startActivity(new Intent(this, VipMineOpenAc.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mineInfoTask != null) {
            mineInfoTask.cancel();
            mineInfoTask = null;
        }
        super.onDestroy();
    }
}
