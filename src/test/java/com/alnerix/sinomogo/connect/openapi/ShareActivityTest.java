/*
 * Drives the share service's sign-in screen under Robolectric. A caller starts authorization, the
 * next started activity is built as the screen, and the tests act on its web view through shadows.
 * The first test checks three things: the loaded address carries a query signed with a fresh RSA
 * key, a parameter error read back through the console replaces the page, and the close button
 * ends the screen. The second test checks that reaching the success address ends the screen,
 * passes the token to the caller and records one share.
 */
package com.alnerix.sinomogo.connect.openapi;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alnerix.sinomogo.connect.share.AuthCallback;
import com.alnerix.sinomogo.connect.share.ShareService2;
import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.utils.CA;
import com.lanmenix.FarmUp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Before
    public void engine() {
        System.loadLibrary("RSEngineShared"); // the engine, loaded by the game's start (share results reach it)
    }

    /**
     * Collects the caller's callback outcomes for the current test, one string each, in the order
     * they arrive.
     */
    private final List<String> caller = new ArrayList<>();

    /** A caller asks the sina service for sign-in; the SDK opens the sign-in screen. */
    private ShareActivity signIn(ShareService2 sina, String text) {
        Application app = RuntimeEnvironment.getApplication();
        sina.authorize(app, text, null, new AuthCallback() {
            public void authSuccess(Object obj) { caller.add("success " + obj); }
            public void authFail(Object obj) { caller.add("fail " + obj); }
        });
        // Builds the screen from the intent that authorize started on the application. setup runs
        // it through create, start and resume.
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The screen's own layout: header (close button, logo), then the page (web view, error text, spinner). */
    private static ViewGroup part(ShareActivity screen, int index) {
        // Path to the part: the content root, its first child, then the child at index, where 0 is
        // the header and 1 is the page.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static WebView webView(ShareActivity screen) {
        return (WebView) part(screen, 1).getChildAt(0);
    }

    @Test
    public void signInScreenLoadsTheSignedAuthUrlShowsParameterErrorsAndCloses() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Global.getInstance().getAppConfig().setAppPrivateKey(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        ShareService2 sina = new ShareService2("sina");
        ShareActivity screen = signIn(sina, null);
        WebView web = webView(screen);
        ShadowWebView shadow = shadowOf(web);

        String auth = sina.getAuthUrl();
        // The signed text is the auth query followed by the User-Agent field. For an auth address
        // a?x=1 it is x=1&User-Agent= plus the value of getSignMd5.
        String signed = auth.substring(auth.indexOf('?') + 1) + "&User-Agent=" + Global.getInstance().getSignMd5();
        String loaded = shadow.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(auth.substring(0, auth.indexOf('?') + 1) + signed + "&token=&signStr="));
        Signature check = Signature.getInstance(CA.ALGORITHM);
        check.initVerify(keys.getPublic());
        check.update(signed.getBytes(StandardCharsets.UTF_8));
        // Adding 9 skips the text &signStr= itself. What follows is URL-decoded, then
        // Base64-decoded, and must verify against the public half of the key.
        assertTrue(check.verify(Base64.getDecoder().decode(URLDecoder.decode(loaded.substring(loaded.indexOf("&signStr=") + 9), "utf-8"))));

        // the page's text comes back through the console; a parameter error replaces the page with its text
        shadow.getWebViewClient().onPageFinished(web, auth);
        // Finishing the page makes the screen load a javascript: address starting with
        // console.log('MAGIC'. The MAGIC prefix is what the console handler looks for in the
        // message fed in next.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:console.log('MAGIC'"));
        shadow.getWebChromeClient().onConsoleMessage(new ConsoleMessage("MAGIC<body>parameter error</body>", "", 1, ConsoleMessage.MessageLevel.LOG));
        TextView error = screen.findViewById(2131165477);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.sinomogo_paramerror), error.getText().toString());

        Button close = (Button) part(screen, 0).getChildAt(0);
        assertFalse(screen.isFinishing());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void successfulSignInWithShareTextSharesAndCloses() {
        ShareService2 sina = new ShareService2("sina");
        ShareActivity screen = signIn(sina, "My farm");
        WebView web = webView(screen);
        // Only the page start is fed in. The token tok-1 comes from the access_token parameter,
        // and the recorded share holds the text given to signIn with null as its second element.
        shadowOf(web).getWebViewClient().onPageStarted(web, sina.getSuccessUrl() + "?access_token=tok-1", null);

        assertTrue(screen.isFinishing());
        assertEquals(List.of("success tok-1"), caller);
        assertEquals(1, sina.shares.size());
        assertArrayEquals(new String[] { "My farm", null }, sina.shares.get(0));
    }
}
