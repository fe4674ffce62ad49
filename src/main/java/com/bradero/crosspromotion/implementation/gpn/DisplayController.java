/*
 * Drives an interstitial from the native side. It seeds the HtmlAdView's JavaScript with the
 * screen size and a Hidden state, then starts InterstitialActivity and marks the state Presented.
 * On close it hides the view and posts an InterstitialClosed notification.
 */
package com.bradero.crosspromotion.implementation.gpn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;

import com.bradero.crosspromotion.implementation.ads.interstitial.InterstitialActivity;
import com.bradero.crosspromotion.implementation.gpn.properties.ScreenSizeProperty;
import com.bradero.crosspromotion.implementation.gpn.properties.StateProperty;
import com.bradero.crosspromotion.implementation.utils.DisplayUtils;
import com.bradero.crosspromotion.implementation.utils.observing.NotificationService;

import java.util.ArrayList;

public class DisplayController extends Controller {

    public DisplayController(HtmlAdView view) {
        super(view);
    }

    /**
     * Both properties are built first and passed in one call, so the page receives the screen size
     * and the Hidden state together.
     */
    protected void initializeJavaScriptState() {
        Point p = DisplayUtils.getDisplaySize(this.getContext());

        ArrayList<JavaScriptProperty> defs = new ArrayList<JavaScriptProperty>();
        defs.add(new ScreenSizeProperty(p.x, p.y));
        defs.add(new StateProperty(HtmlAdViewState.Hidden));

        getView().fireChangeEventForProperties(defs);
    }

    public void present(Activity activity) {
        Intent intent = new Intent(activity, InterstitialActivity.class);
        activity.startActivity(intent);
        getView().fireChangeEventForProperty(new StateProperty(HtmlAdViewState.Presented));
    }

    /**
     * Hides the modal view first, then the ad view. Only after that does it notify observers
     * through NotificationService, with this controller as the sender.
     */
    public void close() {
        getView().onModalViewHide();
        getView().hide();
        NotificationService.instance().postNotification("com.bradero.InterstitialClosed", this);
    }

    public void onBackPressed() {
        getView().onBackPressed();
    }
}
