package com.alnerix.sinomogo.pay.openapi;

import android.webkit.WebView;

import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.pay.b.OrderIdProvider;
import com.alnerix.sinomogo.pay.b.UrlListenerRegistry;
import com.alnerix.sinomogo.pay.b.PayWebActivity;
import com.alnerix.sinomogo.utils.CA;
import com.alnerix.sinomogo.utils.CustomerLog;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public final class AlipayUI extends PayWebActivity {

	@Override
	protected final void listenUrl(String url) {
		
		v_str_resultUrl = url;
		
		UrlListenerRegistry.getInstance().register(url, this);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
	}

	private String v_str_resultUrl;

	private String v_str_url;

	private double v_double_price;

	private String v_str_title;

	@Override
	protected final void ready() {
		
		v_str_url = getIntent().getStringExtra("url");
		
		v_double_price = getIntent().getDoubleExtra("price", 0);
		
		v_str_title = getIntent().getStringExtra("title");
	}
	
	@Override
	protected final void request(WebView webView) {

		String l_str_temp = "";
		
		l_str_temp = "transaction_id=" + OrderIdProvider.getOrderId(this) + "&Subject=" + v_str_title + "&Total_fee=" + v_double_price + "&AppKey=" + Global.getInstance().getAppConfig().getAppId();
		CustomerLog.debug("--l_str_temp:-" + l_str_temp);
		String sign = CA.appSign(l_str_temp, CA.getPrivateKey(Global.getInstance().getAppConfig().getAppPrivateKey()));
		Global.getInstance();
		
		try {

			l_str_temp += "&User-Agent=" + Global.getInstance().getSignMd5() + "&token=" + Global.getInstance().getToken() + "&signStr=" + URLEncoder.encode(sign, "utf-8");
			
			// the order body carries the token and signature, so only the target is logged
			CustomerLog.debug("--alipayorder: " + v_str_url);

			webView.postUrl(v_str_url, EncodingUtils.getBytes(l_str_temp, "BASE64"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
