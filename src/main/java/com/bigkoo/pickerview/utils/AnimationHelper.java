package com.bigkoo.pickerview.utils;

/** The animations with which a picker view comes in and goes out: it fades, whatever its gravity. */
public class AnimationHelper {

    private AnimationHelper() {
    }

    public static int getAnimationId(int gravity, boolean isInAnimation) {
        return isInAnimation ? android.R.anim.fade_in : android.R.anim.fade_out;
    }
}
