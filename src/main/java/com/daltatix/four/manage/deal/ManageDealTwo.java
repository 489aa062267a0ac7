/*
 * A fragment that shows a fixed layout: onCreateView inflates manage_money_deal_fragtwo without
 * attaching it to the container and keeps its root view; it loads no data and sets no listeners.
 */
package com.daltatix.four.manage.deal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;

public class ManageDealTwo  extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manage_money_deal_fragtwo, container, false);
        return rootView;
    }

}
