package com.syvevel.im;

/**
 * The attribute arrays of the app's own views, read with obtainStyledAttributes by index:
 * CircleImageView (0 border width, 1 border color) and MovieRecorderView (0 autoStart,
 * 1 maxDuration, 2 width, 3 height).
 */
public final class ResourceIds {
    public static final class styleable {
        public static final int[] CircleImageView = R.styleable.CircleImageView;
    }

    public static final class Styleable {
        public static final int[] MovieRecorderView = R.styleable.MovieRecorderView;
    }
}
