package com.tools;

import android.view.View;

/** Told when a swipe row starts sliding, or comes to rest open or closed. */
public interface OnSlideListener {
    int SLIDE_STATUS_OFF = 0;
    int SLIDE_STATUS_START_SCROLL = 1;
    int SLIDE_STATUS_ON = 2;

    void onSlide(View view, int slideStatus);
}
