/*
 * A support-library fragment that inflates its layout and fills that layout's recycler_view with a
 * vertically scrolling list. The list's adapter is a BorrowInPaidOffdapter built from the host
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
import com.syvevel.im.module.finance.ui.adapter.BorrowInPaidOffdapter;

/**
 * Function: 流动借入--已还款
 */


public class BorrowInPaidOffFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private BorrowInPaidOffdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_borrow_in_paid_off,container,false);
        // Must follow the inflate, since initRecyclerView looks up the list inside rootView.
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A fresh adapter is made on every onCreateView, so list state does not outlive the
        // fragment's view.
        adapter = new BorrowInPaidOffdapter(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
