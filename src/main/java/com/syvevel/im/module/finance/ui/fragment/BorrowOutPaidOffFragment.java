/*
 * A support-library fragment that inflates its layout and fills that layout's recycler_view with a
 * vertically scrolling list. The list's adapter is a BorrowOutPaidOffAdapter built from the host
 * activity.
 */
package com.syvevel.im.module.finance.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.adapter.BorrowOutPaidOffAdapter;

/**
 * Function: 流动借出--已还款
 */


public class BorrowOutPaidOffFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private BorrowOutPaidOffAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout resource as BorrowInPaidOffFragment, so that layout must keep
        // its recycler_view id for both fragments.
        rootView = inflater.inflate(R.layout.fragment_borrow_in_paid_off,container,false);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        // The cast and lookup depend on rootView having just been inflated in onCreateView.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new BorrowOutPaidOffAdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
