/*
 * Shows the date on which the user's VIP mining expires. On create it locks portrait mode and
 * sends a PriceTask to api/mgcvip.php. When the response arrives, it reads data.viptime as whole
 * seconds, formats it as a yyyy-MM-dd date, and writes that into the text view. A failed request
 * or a non-numeric viptime is only logged, so the text keeps whatever the layout set.
 */
package com.syvevel.im.module.mining.vipmine;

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
import com.syvevel.async.PriceTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VipMineDueTimeAc extends Activity {
    private String TAG = VipMineDueTimeAc.class.getSimpleName();
    private ImageView backButton;
    private TextView timeText;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait mode is requested only when it is not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.vip_mine_due_time);

        backButton = (ImageView)findViewById(R.id.vip_mine_deutime_back);
        timeText = (TextView)findViewById(R.id.vip_mine_deu_time);

        spUtil = YjbApplication.getInstance().getSpUtil();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is the same request the open screen uses to fetch the price; this screen reads only
        // viptime from its data object.
        PriceTask task = new PriceTask(spUtil.getUserIdentifier(),spUtil.getUserId(),"Android","api/mgcvip.php");
        task.setSuccessListener(new PriceTask.OnSuccessListener() {
            @Override
            public void onSuccess(String rs) {
                Logger.log(TAG,"onSuccess rs=="+rs);
                // The response is parsed in two steps: first the data object, then its viptime
                // field.
                String result = JsonHelper.getString2(rs,"data");
                String time = JsonHelper.getString2(result,"viptime");
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                int hehe;
                try {
                    // The value must fit in an int. Non-numeric text, including a null viptime,
                    // returns early without touching the label.
                    hehe = Integer.parseInt(time);
                } catch (NumberFormatException e) {
                    Logger.log(TAG,"viptime not numeric: "+time);
                    return;
                }
                // The 1000l literal is a long, so the multiplication is done in long arithmetic.
                // For example, 1700000000 × 1000 gives 1700000000000 without int overflow.
                Long test = hehe*1000l;
                String dateStr = dateFormat.format(new Date(test));
                timeText.setText("您的到期时间为"+dateStr);
            }
        });
        task.setFailureListener(new PriceTask.OnFailureListener() {
            @Override
            public void onFailure(String rs) {
                // Failures are only logged; no message is shown to the user.
                Logger.log(TAG,"onError rs=="+rs);
            }
        });
        task.send();
    }
}
