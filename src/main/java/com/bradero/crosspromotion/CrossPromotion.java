/*
 * Keeps one shared CrossPromotion instance that starts as a CrossPromotionNull object, is replaced
 * by a CrossPromotionImpl in initialize and is reset to a fresh CrossPromotionNull in destroy.
 * Callers reach it through instance() and check isInitialized(), which relies on each subclass's
 * isNull() answer. Subclasses provide interstitial presentation, request control, app id and base
 * URL handling.
 */
package com.bradero.crosspromotion;

import android.app.Activity;
import android.content.Context;

import com.bradero.crosspromotion.implementation.CrossPromotionImpl;
import com.bradero.crosspromotion.implementation.CrossPromotionNull;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdView;
import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialAdViewListener;
import com.bradero.crosspromotion.implementation.utils.Debug;
import com.bradero.crosspromotion.implementation.utils.Log;

import java.util.Map;

public abstract class CrossPromotion
{ 
    /**
     *          Initializations
     *******************************************************************************************************************/

    private static CrossPromotion instance = new CrossPromotionNull();

    public static void initialize(final Context context, final String appId)
    {
        // Both arguments are checked before the field is touched, so a rejected call leaves the
        // current instance in place.
        if (context == null)
        {
            throw new NullPointerException("context is null");
        }

        if (appId == null)
        {
            throw new NullPointerException("appId is null");
        }

        // The assertion records that initialize expects no real instance installed yet, but the
        // assignment below replaces whatever is there either way.
        Debug.assertion(instance.isNull());

        instance = new CrossPromotionImpl(context, appId);

        Log.i("Initialized with app id: %s", appId);
    }

    public static void destroy()
    {
        Debug.assertNotNull(instance, "instance");

        // Returns early when no real instance is installed, so repeated destroy calls skip the
        // teardown.
        if (instance == null || instance.isNull())
        {
            return;
        }

        try
        {
            instance.destroyInstance();
            // The reset happens only after destroyInstance returns; if it throws, the exception is
            // logged and the old instance stays installed, so isInitialized still reports true.
            instance = new CrossPromotionNull();

            Log.i("Destroyed");
        }
        catch (Exception ex)
        {
            Log.logException(ex, "Error while destroying instance");
        }
    }

    /**
     * Default teardown hook run by destroy; it does nothing unless a subclass overrides it.
     */
    protected void destroyInstance()
    {
    }

    /**
     *          Methods
     *******************************************************************************************************************/

    public InterstitialAdView.InterstitialResult present(final Activity activity)
    {
        // Passes null as extraData, so implementations of the two-argument present must accept a
        // null map.
        return present(activity, null);
    }

    public abstract InterstitialAdView.InterstitialResult present(final Activity activity, final Map<String, Object> extraData);

    public abstract void startRequestingInterstitials(final InterstitialAdViewListener listener);

    public abstract void stopRequestingInterstitials();

    /**
     *          Setters/Getters
     *******************************************************************************************************************/

    public static CrossPromotion instance()
    {
        return instance;
    }

    public static boolean isInitialized()
    {
        if (instance == null || instance.isNull())
        {
            return false;
        }

        return true;
    }

    protected abstract boolean isNull();

    protected abstract String getAppId();

    protected abstract void setAppId(String appId);

    protected abstract String baseURL();

    protected abstract void setBaseURL(String baseURL);

    protected abstract InterstitialAdView getInterstitialAdView();
}
