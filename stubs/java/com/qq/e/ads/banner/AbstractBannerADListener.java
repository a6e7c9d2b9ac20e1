// Stand-in for the Tencent GDT ad SDK (an ad service), which is not available here: the banner's callbacks.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onADReceiv();

    public abstract void onNoAD(AdError error);

    public void onADClosed() {
    }

    public void onADCloseOverlay() {
    }

    public void onADLeftApplication() {
    }

    public void onADOpenOverlay() {
    }

    public void onADClicked() {
    }

    public void onADExposure() {
    }
}
