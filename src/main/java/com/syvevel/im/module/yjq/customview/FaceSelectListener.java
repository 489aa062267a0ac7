package com.syvevel.im.module.yjq.customview;

import com.syvevel.im.bean.StatusInfo;

/**
 * Told which emoji was picked in a FaceInputDialog (setChatListener).
 */
public interface FaceSelectListener {
    void onFaceSelected(StatusInfo face);
}
