/*
 * Inflates the activity_peach layout in an AppCompat activity; it registers no listeners and keeps
 * no state.
 */
package com.syvevel.im.peach.activtiy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.syvevel.im.R;

/**
 * 桃园
 */

public class PeachActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peach);
    }
}
