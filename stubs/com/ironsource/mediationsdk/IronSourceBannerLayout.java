// Stand-in for the IronSource ad SDK (ad service, not rebuilt): an empty banner view.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener listener;
    boolean destroyed;

    public IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    /**
     * Only stores the listener and never calls it, unlike the SDK banner, which reports load
     * results to it.
     */
    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
