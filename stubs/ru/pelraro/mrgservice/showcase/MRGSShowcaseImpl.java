package ru.pelraro.mrgservice.showcase;

import android.os.Handler;
import android.os.Looper;

import ru.pelraro.mrgservice.showcase.internal.data.RollerAds;

/**
 * Stand-in for the MRGService SDK's showcase service, which loads the ad server's campaigns.
 * The ad server can't be reached here: a load reports a loading error ("no network") unless a
 * test gave the service an answer with {@link #setContent}. Results reach the delegate on the
 * main thread.
 */
public class MRGSShowcaseImpl extends MRGSShowcase {

    public interface LoadDelegate {
        void onAdvertisingLoaded(RollerAds rollerAds);

        void onAdvertisingLoadingError();
    }

    private LoadDelegate loadDelegate;
    private RollerAds content;

    public synchronized void setLoadDelegate(LoadDelegate delegate) {
        loadDelegate = delegate;
    }

    /** Sets what the ad server answers; null means it can't be reached. */
    public synchronized void setContent(RollerAds rollerAds) {
        content = rollerAds;
    }

    public synchronized void loadContent(boolean force) {
        final RollerAds answer = content;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoadDelegate delegate;
                synchronized (MRGSShowcaseImpl.this) {
                    delegate = loadDelegate;
                }
                if (delegate == null) {
                    return;
                }
                if (answer != null) {
                    delegate.onAdvertisingLoaded(answer);
                } else {
                    delegate.onAdvertisingLoadingError();
                }
            }
        });
    }

    public boolean isDebugModeEnabled() {
        return false;
    }
}
