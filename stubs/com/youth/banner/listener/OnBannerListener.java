// Part of the Banner stand-in (see com.youth.banner.Banner).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
