/*
 * Inflates the contact page for the main pager and keeps a loaded flag that turns true the first
 * time the page becomes visible to the user.
 */
package com.syvevel.im.module.beerchat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.log.Logger;
import com.syvevel.im.R;

public class MainContactFragment  extends Fragment {

    private String TAG = MainContactFragment.class.getSimpleName();

    private boolean loaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser == true) {
            try {
                // The flag is set only once; later visible hints, such as swiping back to this
                // page, find it already true.
                if (loaded == false) {

                    loaded = true;
                }

            } catch (Exception e) {
                Logger.log(TAG, "setUserVisibleHint Exception=" + e.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beerchat_main_contact,
                container, false);

    }
}
