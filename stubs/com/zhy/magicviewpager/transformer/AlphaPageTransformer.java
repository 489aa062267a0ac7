// Stand-in for MagicViewPager's fade transformer (com.zhy:magic-viewpager, not served by Maven
// Central): pages fade to minAlpha as they move one page away from the centre.
package com.zhy.magicviewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class AlphaPageTransformer implements ViewPager.PageTransformer {
    private static final float DEFAULT_MIN_ALPHA = 0.5f;
    private final float minAlpha;

    public AlphaPageTransformer() {
        this(DEFAULT_MIN_ALPHA);
    }

    public AlphaPageTransformer(float minAlpha) {
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(minAlpha);
        } else {
            view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
        }
    }
}
