/*
 * Builds a buy/sell order page inside the digital wallet pager. A radio group picks the side,
 * which recolors the two options and relabels the amount field, and the order button opens
 * MyAccountActivity. onCreateView inflates the layout, binds the views, takes the host activity as
 * context, adjusts the status bar, and only then attaches listeners. That order means the context
 * is set before any click can use it.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;

public class AssureOrderFragment extends Fragment {
    private Context context;
    private View topView;
    private RadioGroup typeGroup;
    private RadioButton buyButton;
    private RadioButton sellButton;
    private Button orderButton;
    private TextView amountLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View savedView = inflater.inflate(R.layout.fragment_assure_order, container, false);
        bindViews(savedView);
        initContext();
        setListeners();
        return savedView;
    }

    private void bindViews(View view) {
        topView = view.findViewById(R.id.topView);
        typeGroup = (RadioGroup) view.findViewById(R.id.mRadioGroup);
        buyButton = (RadioButton) view.findViewById(R.id.rb_buy);
        sellButton = (RadioButton) view.findViewById(R.id.rb_sell);
        orderButton = (Button) view.findViewById(R.id.btn_assure_order);
        amountLabel = (TextView) view.findViewById(R.id.tv_amount);
    }

    private void initContext(){
        // This runs during onCreateView, after the fragment is attached, so getActivity returns
        // the host here.
        context = getActivity();
        // This changes the host activity's window, so the translucent status bar applies to the
        // whole activity, not just this page.
        adjustStatusBar();
    }

    private void setListeners(){
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The checked option gets the first color and the other option gets the second.
                // Ids other than the two buttons are ignored and leave the label unchanged.
                switch (checkedId){
                    case R.id.rb_buy:
                        buyButton.setTextColor(Color.parseColor("#4a90e2"));
                        sellButton.setTextColor(Color.parseColor("#C6D8ED"));
                        amountLabel.setText("买入数量");
                        break;
                    case R.id.rb_sell:
                        buyButton.setTextColor(Color.parseColor("#C6D8ED"));
                        sellButton.setTextColor(Color.parseColor("#4a90e2"));
                        amountLabel.setText("卖出数量");
                        break;
                }
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order button opens MyAccountActivity without passing the chosen side or
                // amount.
                Intent intent = new Intent(context, MyAccountActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * This uses the same spacer logic as the activities: on KitKat and later topView takes the
     * status bar's height, and otherwise it is hidden.
     */
    private void adjustStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int barHeight = QMUIDisplayHelper.getStatusBarHeight(getActivity());
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = barHeight;
            topView.setLayoutParams(layoutParams);
        } else {
            topView.setVisibility(View.GONE);
        }
    }
}
