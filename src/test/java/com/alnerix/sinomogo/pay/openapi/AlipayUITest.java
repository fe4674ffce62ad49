/*
 * Builds the checkout activity from an order intent and passes it a web view whose postUrl only
 * records calls. It then checks that request posts exactly once to the order's url. The posted
 * body's fields must be signed by the configured private key. The key pair is new on every run, so
 * only its own public key can verify the signature.
 */
package com.alnerix.sinomogo.pay.openapi;

import android.content.Intent;
import android.webkit.WebView;

import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.utils.CA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlipayUITest {

    @Test
    public void checkoutPostsTheSignedOrderToItsUrl() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Global.getInstance().getAppConfig().setAppId("app-7");
        Global.getInstance().getAppConfig().setAppPrivateKey(Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        Intent order = new Intent(RuntimeEnvironment.getApplication(), AlipayUI.class)
                .putExtra("url", "https://pay.example.test/alipay").putExtra("price", 6.0).putExtra("title", "Gems");
        AlipayUI checkout = Robolectric.buildActivity(AlipayUI.class, order).setup().get();

        List<String> posts = new ArrayList<>();
        checkout.request(new WebView(checkout) {
            @Override
            public void postUrl(String url, byte[] postData) {
                posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
            }
        });

        assertEquals(1, posts.size());
        // With a limit of 2, the split happens only at the first space, so the body stays whole
        // even if it contains spaces.
        String[] post = posts.get(0).split(" ", 2);
        assertEquals("https://pay.example.test/alipay", post[0]);
        String body = post[1];
        // Everything before the User-Agent field is the signed text. transaction_id may be any run
        // of digits, and the other fields come from the intent and the app config.
        String signed = body.substring(0, body.indexOf("&User-Agent="));
        assertTrue(signed, signed.matches("transaction_id=\\d+&Subject=Gems&Total_fee=6\\.0&AppKey=app-7"));
        // Adding 9 skips the text &signStr= before the Base64 signature is URL-decoded.
        String signature = URLDecoder.decode(body.substring(body.indexOf("&signStr=") + 9), "utf-8");
        Signature check = Signature.getInstance(CA.ALGORITHM);
        check.initVerify(keys.getPublic());
        check.update(signed.getBytes(StandardCharsets.UTF_8));
        assertTrue(check.verify(Base64.getDecoder().decode(signature)));
    }
}
