/*
 * Inflates the quotation fragment layout and sizes the status-bar spacer. It then builds a fixed
 * list of twelve QuadInfo rows that cycle through three coin codes, and wires the back button to
 * close the host activity. In onCreateView, setup runs in the order views, then data, then
 * listeners, and adjustStatusBar depends on topBar already being found.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.adapter.QuotationAdapter;
import com.syvevel.im.R;
import com.syvevel.im.bean.QuadInfo;

import java.util.ArrayList;
import java.util.List;

public class QuotationFragment extends Fragment {
    private Context context;
    private View topBar;

    private ListView listView;
    private ImageView backButton;

    private QuotationAdapter adapter;
    private List<QuadInfo> quoteList;


    /**
     * A public no-argument constructor is needed so the framework can re-create the fragment.
     */
    public QuotationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_quotation, container, false);

        initViews(rootView);
        initData();
        initListeners();
        return rootView;
    }

    private void initViews(View rootView){
        topBar = rootView.findViewById(R.id.topView);
        listView = (ListView) rootView.findViewById(R.id.mListView);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        adjustStatusBar();
    }

    private void initData(){
        // The context is taken from the host activity. This works because onCreateView runs while
        // the fragment is attached.
        context = getActivity();
        quoteList = new ArrayList<>();
        // Fixed values: three distinct rows (BTC, BCH, ETH), each repeated four times.
        QuadInfo info1 = new QuadInfo("BTC", "105,702,871,278.00", "6023.36", "6.19");
        QuadInfo info2 = new QuadInfo("BCH", "105,702,871,278.00", "6023.36", "21.19");
        QuadInfo info3 = new QuadInfo("ETH", "105,702,871,278.00", "6023.36", "-0.19");
        QuadInfo info4 = new QuadInfo("BTC", "105,702,871,278.00", "6023.36", "6.19");
        QuadInfo info5 = new QuadInfo("BCH", "105,702,871,278.00", "6023.36", "21.19");
        QuadInfo info6 = new QuadInfo("ETH", "105,702,871,278.00", "6023.36", "-0.19");
        QuadInfo info7 = new QuadInfo("BTC", "105,702,871,278.00", "6023.36", "6.19");
        QuadInfo info8 = new QuadInfo("BCH", "105,702,871,278.00", "6023.36", "21.19");
        QuadInfo info9 = new QuadInfo("ETH", "105,702,871,278.00", "6023.36", "-0.19");
        QuadInfo info10 = new QuadInfo("BTC", "105,702,871,278.00", "6023.36", "6.19");
        QuadInfo info11 = new QuadInfo("BCH", "105,702,871,278.00", "6023.36", "21.19");
        QuadInfo info12 = new QuadInfo("ETH", "105,702,871,278.00", "6023.36", "-0.19");

        quoteList.add(info1);
        quoteList.add(info2);
        quoteList.add(info3);
        quoteList.add(info4);
        quoteList.add(info5);
        quoteList.add(info6);
        quoteList.add(info7);
        quoteList.add(info8);
        quoteList.add(info9);
        quoteList.add(info10);
        quoteList.add(info11);
        quoteList.add(info12);
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * Same spacer logic as the activities, but it goes through the host activity's window and
     * status-bar height, because a fragment has no window of its own.
     */
    private void adjustStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getActivity());

            topBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = topBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusBarHeight;
            topBar.setLayoutParams(params);
        }else{
            topBar.setVisibility(View.GONE);
        }
    }

}
