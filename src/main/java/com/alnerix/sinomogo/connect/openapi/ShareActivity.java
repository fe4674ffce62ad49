/*
 * Shows a full-screen authorization web page for the share service and, once authorization
 * succeeds, can post a share. onCreate builds the layout in code, configures the WebView, decides
 * from the intent extras whether a share follows, installs the auth callback and then loads a
 * signed authorization URL. The chrome client watches console messages that start with MAGIC and
 * swaps the page for an error text when the page reports a parameter error. The close button and a
 * successful auth both finish the activity.
 */
package com.alnerix.sinomogo.connect.openapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnerix.sinomogo.connect.common.ErrorMessages;
import com.alnerix.sinomogo.connect.common.ErrorReporter;
import com.alnerix.sinomogo.connect.common.SqlOpenHelper;
import com.alnerix.sinomogo.connect.share.AuthCallback;
import com.alnerix.sinomogo.connect.share.ShareFactory;
import com.alnerix.sinomogo.connect.share.ShareService2;
import com.alnerix.sinomogo.connect.widget.LoadingView;
import com.alnerix.sinomogo.oauth.Global;
import com.alnerix.sinomogo.utils.CA;
import com.alnerix.sinomogo.utils.CustomerLog;
import com.alnerix.sinomogo.utils.DisplayUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 该类是用于显示授权的窗口
 * 
 */

public class ShareActivity extends Activity {
	/** 显示分享页面的WebView */
    WebView webView;
	/** 如果为true表示运行分享，为false表示只运行授权 */
	boolean isShare;
	/** 用于调用到分享的各个接口 */
	ShareService2 shareService;
	/** 用于操作sqlite数据库 */
	SqlOpenHelper db;

	/**
	 * Progress indicator stacked above the WebView in the content frame; it is hidden together
	 * with the WebView when a parameter error is reported.
	 */
	LoadingView loadingView;

	/**
	 * The share service is fetched once per activity instance, before onCreate, so the callback
	 * installed in onCreate is set on this same service object.
	 */
	public ShareActivity() {
		shareService = ShareFactory.getInstance().getShareService();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        db = new SqlOpenHelper(this);

		// initView must run first because it creates webView and calls requestWindowFeature, which
		// has to happen before the content view is set.
		initView();
        setWebChromeClient();
		webView.setWebViewClient(new ShareWebViewClient(this));
		
		webView.getSettings().setLoadWithOverviewMode(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 弹出窗口需要这个
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(true);
		// 打开网页插件
		settings.setPluginsEnabled(true);
		// 对于HTML5中的localStorage等API必须设置此项
		settings.setDomStorageEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();

		final String text = getIntent().getStringExtra("text");
		final String picPath = getIntent().getStringExtra("picPath");

		// Either extra alone is enough to mark this as a share; only when both are absent does the
		// activity run authorization alone.
		if (text == null && picPath == null) {
			isShare = false;
		} else {
			isShare = true;
		}

		// The callback captures text and picPath, which is why they are final; on success the
		// activity is finished before the share call is made with those values.
		shareService.setAuthCallback(new AuthCallback() {

			@Override
			public void authSuccess(Object obj) {
				CustomerLog.debug("ShareAc-auth:"+obj.toString());
				finish();
				if (shareService.getAuthCallback() != null) {
					shareService.getAuthCallback().authSuccess(obj);
				}
				if (isShare) {
					shareService.share(text, picPath);
				}
			}

			@Override
			public void authFail(Object obj) {
				if (shareService.getAuthCallback() != null) {
					shareService.getAuthCallback().authFail(obj);
				}
			}

		});

        String url = shareService.getAuthUrl();
        CustomerLog.debug("--quest-" + url);
        String urlStart = url.substring(0, url.indexOf("?") + 1);
        String query = url.substring(url.indexOf("?") + 1);
        // The signature covers the query plus the User-Agent value from Global, signed with the
        // app private key from the app config; the token and the signature are appended afterwards
        // and are not part of the signed text.
        String signedData = query + "&User-Agent=" + Global.getInstance().getSignMd5();
        String signature = CA.appSign(signedData, CA.getPrivateKey(Global.getInstance().getAppConfig().getAppPrivateKey()));
        // A missing stored token yields an empty string, so the token parameter is still sent,
        // just with no value.
        String token = this.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
		try {
			// The signature is URL-encoded so characters such as + or / in it survive as a query
			// value. UTF-8 is a charset every Java platform must support, so the catch below is
			// not expected to run.
			url = signedData + "&token=" + token + "&signStr=" + URLEncoder.encode(signature, "utf-8");
            CustomerLog.debug("--postData-:"+urlStart+signedData );
			webView.loadUrl(urlStart + url);
		} catch (UnsupportedEncodingException ex) {
		   ex.printStackTrace();
		}

	}

    /**
     * 初始化布局  代码写死
     */
    private void initView(){
        // Has to be called before setContentView at the end of this method, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // The header is a fixed 50 dp high; the content below gets weight 1 and so fills the rest
        // of the screen.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));

        // 页面标题布局
        RelativeLayout header = new RelativeLayout(this);
        header.setBackgroundDrawable(ErrorReporter.getInstance().getBackground("titlebg"));
        header.setPadding(DisplayUtil.dip2px(this, 7), DisplayUtil.dip2px(this, 7),
                DisplayUtil.dip2px(this, 7), DisplayUtil.dip2px(this, 7));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 32),
                DisplayUtil.dip2px(this, 32));
        // The close button is 32 dp square at the right edge; the 174 by 25 dp logo is centered in
        // the header.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        header.addView(getCloseBtn(), closeParams);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 174),
                DisplayUtil.dip2px(this, 25));
        logoParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        header.addView(getActionBarTitle(), logoParams);
        container.addView(header, headerParams);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // 内容布局
        FrameLayout content = new FrameLayout(this);
        // FrameLayout stacks children in the order they are added, so the error text and then the
        // loading view draw above the WebView.
        content.setBackgroundColor(Color.WHITE);
        container.addView(content, contentParams);

        // 显示分享WebView
        webView = new WebView(this);
        //将webview的值写入到父布局中
        content.addView(webView, contentParams);

        // 错误提示
        content.addView(getTextView(), contentParams);

        // 加载过程中显示进度条
        loadingView = new LoadingView(this);
        // Wrap-content with center gravity keeps the loading indicator in the middle of the frame
        // instead of stretched over it.
        FrameLayout.LayoutParams  loadingParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(loadingParams);
        content.addView(loadingView);

        //将布局显示在屏幕上
        super.setContentView(container);
    }

    /**
     * 设置WebChromeClient
     */
    private void setWebChromeClient(){
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                boolean handled = false;
                // Only messages starting with the five-character marker MAGIC are treated as page
                // results; substring(5) drops exactly that marker.
                if (consoleMessage.message().startsWith("MAGIC")) {

                    String html = consoleMessage.message().substring(5);// 剔除最前面开始符

                    CustomerLog.debug("-->ShareAc-result:" + html);
                    // 根据页面内容，有不同的处理。这里就不次要介绍
                    if (html.contains("parameter error") ) {
                        webView.setVisibility(View.GONE);
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);

                        // Looks up the error TextView by the same numeric id that getTextView
                        // assigns to it.
                        TextView tv = ShareActivity.this
                                .findViewById(2131165477);
                        tv.setVisibility(View.VISIBLE);

                        // Loads the error message table before the paramerror text is looked up.
                        ErrorMessages.initialize();
                        tv.setText(ErrorMessages.getMessage("paramerror", ShareActivity.this));
                    }

                    // Marker messages are reported as consumed whether or not they contained an
                    // error; any other message returns false and goes to the default console
                    // handling.
                    handled = true;
                }
                return handled;
            }
        });
    }

	StateListDrawable createBtnSelector() {
		StateListDrawable drawable = new StateListDrawable();
		try {
			// An empty state set matches every state, so the close drawable is used whether or not
			// the button is pressed or focused. If loading the drawable throws, the trace is
			// printed and an empty selector is returned.
			drawable.addState(new int[] {},
					ErrorReporter.getInstance().getDrawable("btn_close"));
		} catch (Exception ex) {
            ex.printStackTrace();
		}
		return drawable;
	}

	/**
	 * 标题栏中的图标
	 */
	ImageView getActionBarTitle() {
		ImageView logo = new ImageView(this);
		logo.setImageDrawable(ErrorReporter.getInstance()
				.getDrawable("logo"));
		return logo;
	}

	/**
	 * 标题栏中的关闭按钮
	 */
	Button getCloseBtn() {
		Button closeButton = new Button(this);
		closeButton.setBackgroundDrawable(createBtnSelector());
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Closing only finishes the activity; no auth callback is invoked.
				finish();
			}
		});
		return closeButton;
	}

	/**
	 * 加载网页错误时提示的文字
	 */
	TextView getTextView() {
		TextView errorText = new TextView(this);
		errorText.setId(2131165477);
		errorText.setGravity(Gravity.CENTER);
		errorText.setTextColor(Color.BLACK);
		// sp2px converts the 8 sp size to pixels, so the size is handed to setTextSize in raw
		// pixel units.
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(this, 8));
		// Hidden until the console handler reveals it on a parameter error.
		errorText.setVisibility(View.GONE);
		return errorText;
	}

}
