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
    WebView v_webview_share;
	/** 如果为true表示运行分享，为false表示只运行授权 */
	boolean v_bool_isShare;
	/** 用于调用到分享的各个接口 */
	ShareService2 v_ishareIns_share;
	/** 用于操作sqlite数据库 */
	SqlOpenHelper v_sqlopenh_db;

	LoadingView v_view_pb;

	public ShareActivity() {
		v_ishareIns_share = ShareFactory.getInstance().getShareService();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        v_sqlopenh_db = new SqlOpenHelper(this);

		initView();
        setWebChromeClient();
		v_webview_share.setWebViewClient(new ShareActivity$ShareWebViewClient(this));
		
		v_webview_share.getSettings().setLoadWithOverviewMode(true);
		WebSettings webIns_setting = v_webview_share.getSettings();
		webIns_setting.setJavaScriptEnabled(true);
		// 弹出窗口需要这个
		webIns_setting.setJavaScriptCanOpenWindowsAutomatically(true);
		webIns_setting.setBuiltInZoomControls(true);
		// 打开网页插件
		webIns_setting.setPluginsEnabled(true);
		// 对于HTML5中的localStorage等API必须设置此项
		webIns_setting.setDomStorageEnabled(true);

		v_webview_share.getSettings().setLoadWithOverviewMode(true);
		v_webview_share.getSettings().setUseWideViewPort(true);
		v_webview_share.requestFocus();
		v_webview_share.requestFocusFromTouch();

		final String text = getIntent().getStringExtra("text");
		final String picPath = getIntent().getStringExtra("picPath");

		if (text == null && picPath == null) {
			v_bool_isShare = false;
		} else {
			v_bool_isShare = true;
		}

		v_ishareIns_share.setAuthCallback(new AuthCallback() {

			@Override
			public void authSuccess(Object obj) {
				CustomerLog.debug("ShareAc-auth:"+obj.toString());
				finish();
				if (v_ishareIns_share.getAuthCallback() != null) {
					v_ishareIns_share.getAuthCallback().authSuccess(obj);
				}
				if (v_bool_isShare) {
					v_ishareIns_share.share(text, picPath);
				}
			}

			@Override
			public void authFail(Object obj) {
				if (v_ishareIns_share.getAuthCallback() != null) {
					v_ishareIns_share.getAuthCallback().authFail(obj);
				}
			}

		});

        String v_str_url    = v_ishareIns_share.getAuthUrl();
        CustomerLog.debug("--quest-" + v_str_url);
        String v_str_q_str  = v_str_url.substring(0, v_str_url.indexOf("?") + 1);
        String v_str_body   = v_str_url.substring(v_str_url.indexOf("?") + 1, v_str_url.length());
        String v_str_sign   = v_str_body + "&User-Agent=" + Global.getInstance().getSignMd5();
        String v_str_sign2  = CA.appSign(v_str_sign, CA.getPrivateKey(Global.getInstance().getAppConfig().getAppPrivateKey()));
        String v_str_toke   = this.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "");
		try {
			v_str_url       =  v_str_sign + "&token=" + v_str_toke + "&signStr=" + URLEncoder.encode(v_str_sign2, "utf-8");
            CustomerLog.debug("--postData-:"+v_str_q_str+v_str_sign );
			v_webview_share.loadUrl(v_str_q_str + v_str_url);
		} catch (UnsupportedEncodingException ex) {
		   ex.printStackTrace();
		}

	}

    /**
     * 初始化布局  代码写死
     */
    private void initView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout v_linear_container = new LinearLayout(this);
        v_linear_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        v_linear_container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams v_linearLayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));

        // 页面标题布局
        RelativeLayout v_relative_header = new RelativeLayout(this);
        v_relative_header.setBackgroundDrawable(ErrorReporter.getInstance().getBackground("titlebg"));
        v_relative_header.setPadding(DisplayUtil.dip2px(this, 7), DisplayUtil.dip2px(this, 7),
                DisplayUtil.dip2px(this, 7), DisplayUtil.dip2px(this, 7));
        RelativeLayout.LayoutParams v_relative_params = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 32),
                DisplayUtil.dip2px(this, 32));
        v_relative_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        v_relative_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        v_relative_header.addView(getCloseBtn(), v_relative_params);
        RelativeLayout.LayoutParams v_relative_params2 = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 174),
                DisplayUtil.dip2px(this, 25));
        v_relative_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        v_relative_params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        v_relative_header.addView(getActionBarTitle(), v_relative_params2);
        v_linear_container.addView(v_relative_header, v_linearLayout_params);
        LinearLayout.LayoutParams v_linearLayout_params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        // 内容布局
        FrameLayout v_frame_content = new FrameLayout(this);
        v_frame_content.setBackgroundColor(Color.WHITE);
        v_linear_container.addView(v_frame_content, v_linearLayout_params2);

        // 显示分享WebView
        v_webview_share = new WebView(this);
        //将webview的值写入到父布局中
        v_frame_content.addView(v_webview_share, v_linearLayout_params2);

        // 错误提示
        v_frame_content.addView(getTextView(), v_linearLayout_params2);

        // 加载过程中显示进度条
        v_view_pb = new LoadingView(this);
        FrameLayout.LayoutParams  v_linerlayout_params4 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v_linerlayout_params4.gravity = Gravity.CENTER;
        v_view_pb.setLayoutParams(v_linerlayout_params4);
        v_frame_content.addView(v_view_pb);

        //将布局显示在屏幕上
        super.setContentView(v_linear_container);
    }

    /**
     * 设置WebChromeClient
     */
    private void setWebChromeClient(){
        v_webview_share.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                boolean v_bool_consoleM_msg = false;
                if (consoleMessage.message().startsWith("MAGIC")) {

                    String html = consoleMessage.message().substring(5);// 剔除最前面开始符

                    CustomerLog.debug("-->ShareAc-result:" + html);
                    // 根据页面内容，有不同的处理。这里就不次要介绍
                    if (html.contains("parameter error") ) {
                        v_webview_share.setVisibility(View.GONE);
                        if (v_view_pb != null)
                            v_view_pb.setVisibility(View.GONE);

                        TextView tv = (TextView) ShareActivity.this
                                .findViewById(2131165477);
                        tv.setVisibility(View.VISIBLE);

                        ErrorMessages.initialize();
                        tv.setText(ErrorMessages.getMessage("paramerror", ShareActivity.this));
                    }

                    v_bool_consoleM_msg = true;
                }
                return v_bool_consoleM_msg;
            }
        });
    }

	StateListDrawable createBtnSelector() {
		StateListDrawable v_statelistdrawable_drawable = new StateListDrawable();
		try {
			v_statelistdrawable_drawable.addState(new int[] {},
					ErrorReporter.getInstance().getDrawable("btn_close"));
		} catch (Exception ex) {
            ex.printStackTrace();
		}
		return v_statelistdrawable_drawable;
	}

	/**
	 * 标题栏中的图标
	 */
	ImageView getActionBarTitle() {
		ImageView v_imageview_title = new ImageView(this);
		v_imageview_title.setImageDrawable(ErrorReporter.getInstance()
				.getDrawable("logo"));
		return v_imageview_title;
	}

	/**
	 * 标题栏中的关闭按钮
	 */
	Button getCloseBtn() {
		Button v_button_close = new Button(this);
		v_button_close.setBackgroundDrawable(createBtnSelector());
		v_button_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		return v_button_close;
	}

	/**
	 * 加载网页错误时提示的文字
	 */
	TextView getTextView() {
		TextView v_tv_error = new TextView(this);
		v_tv_error.setId(2131165477);
		v_tv_error.setGravity(Gravity.CENTER);
		v_tv_error.setTextColor(Color.BLACK);
		v_tv_error.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.sp2px(this, 8));
		v_tv_error.setVisibility(View.GONE);
		return v_tv_error;
	}

}
