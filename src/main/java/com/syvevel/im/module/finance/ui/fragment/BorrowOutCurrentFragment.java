/*
 * A support-library fragment that inflates its layout and fills that layout's recycler_view with a
 * vertically scrolling list. The list's adapter is a BorrowOutCurrentAdapter built from the host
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
import com.syvevel.im.module.finance.ui.adapter.BorrowOutCurrentAdapter;

/**
 * Function: 流动借出--待回款
 */


public class BorrowOutCurrentFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private BorrowOutCurrentAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout resource as BorrowInCurrentFragment, so that layout must keep
        // its recycler_view id for both fragments.
        rootView = inflater.inflate(R.layout.fragment_borrow_in_current,container,false);
        initRecyclerView();
        return rootView;
    }

    private void initRecyclerView() {
        // The cast and lookup depend on rootView having just been inflated in onCreateView.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new BorrowOutCurrentAdapter(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
