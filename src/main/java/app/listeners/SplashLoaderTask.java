/*
 * Runnable that makes the Splash screen's loading indicator visible. It looks up R.id.avi first in
 * the splash's shared view cache and falls back to findViewById only on a miss, storing a non-null
 * result so later lookups skip the search.
 */
package app.listeners;

import android.view.View;

import eldetor.gana.cgsong.R;
import eldetor.gana.cgsong.Splash;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.Map;

public final class SplashLoaderTask implements Runnable {
    public final Splash splash;

    public SplashLoaderTask(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        Map<Integer, View> viewCache = this.splash.viewCache;
        View view = viewCache.get(R.id.avi);
        if (view == null) {
            view = this.splash.findViewById(R.id.avi);
            if (view != null) {
                viewCache.put(R.id.avi, view);
            }
        }
        ((AVLoadingIndicatorView) view).show();
    }

}
