/*
 * An abstract activity that plugs the Amazon implementations into MainActivityBase. The resource
 * wizard is created, initialized with this activity as both the activity and the client, and
 * passed to the subclass's setupResources before it is returned. In-app purchases are handled by
 * AmazonInAppPurchase.
 */
package com.lanmenix.RSEngine.Amazon;

import android.app.Activity;

import com.lanmenix.RSEngine.IInAppPurchase;
import com.lanmenix.RSEngine.IResourceWizard;
import com.lanmenix.RSEngine.MainActivityBase;

public abstract class AmazonMainActivity extends MainActivityBase {
    private static String TAG = AmazonMainActivity.class.getSimpleName();

    private AmazonResourceWizard mAmazonResourceWizard;

    @Override
    public IResourceWizard createResourceWizard(Activity activity) {
        mAmazonResourceWizard = new AmazonResourceWizard();
        mAmazonResourceWizard.init(this, this);
        setupResources(mAmazonResourceWizard);
        return mAmazonResourceWizard;       
    }

    @Override
    public IInAppPurchase createInAppPurchases(Activity activity) {
        return new AmazonInAppPurchase(activity);
    }

    /**
     * Subclasses register their archives and erase paths on the already initialized wizard here.
     */
    public abstract void setupResources(AmazonResourceWizard resourceWizard);
}
