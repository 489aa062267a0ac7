/*
 * Fragment for the money-management screen whose fund entry opens WebMoney, an in-app web page.
 */
package com.daltatix.four.manage.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;

/**
 * 理财界面
 */
public class ManageMoneyFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.manage_money_fragment, container,false);
        // 基金详情信息
        rootView.findViewById(R.id.manage_money_fund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WebMoney.class));
            }
        });

        return rootView;
    }

}
