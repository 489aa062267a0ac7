/*
 * Shows the current user's released tasks as a vertical list. The fragment's whole view is one
 * RecyclerView, and its layout manager and adapter are attached once the host activity exists.
 */
package com.syvevel.im.module.tryant.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;
import com.syvevel.im.module.tryant.adapter.MyReleaseAdapter;

/**
 * 我   发布的任务
 */

public class MyReleaseFragments extends Fragment {
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView for this cast to work. attachToRoot is false
        // because the fragment manager adds the returned view to the container itself.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.layout_recyclerview, container, false);
        return recyclerView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new MyReleaseAdapter(getActivity()));
    }
}
