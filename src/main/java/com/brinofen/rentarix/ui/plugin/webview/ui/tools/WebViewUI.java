/*
 * Shows a web page or an HTML string passed in by intent, inside a WebView built in code. onCreate
 * configures the view from the zoom and useJs extras and tries a reflective window-manager swap,
 * then calls initView once on every path. initView sets the title and back action and, if asked,
 * appends account credentials to the address on a worker thread. It then hands the result to
 * openUrl on the UI thread. openUrl picks between a plain load, a load with signed request
 * headers, and rendering the text as HTML markup.
 */
package com.brinofen.rentarix.ui.plugin.webview.ui.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.rentarix.enterprise.EnterpriseConfig;
import com.rentarix.util.RequestUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description UI-网页【工具】
 */
public class WebViewUI extends CASActivity {

    /**
     * Intent extra keys. EXTRA_RAWURL takes precedence over the intent's data URI in getRawUrl.
     */
    public static final String EXTRA_RAWURL = "rawUrl";
    public static final String EXTRA_TITLE = "title";
    /**
     * Protected so subclasses can reload or navigate it. It is set to null once forceQuit destroys
     * it.
     */
    protected WebView mWebView;
    /**
     * Address being opened. initView fills it, and the token thread may rewrite it before openUrl
     * reads it.
     */
    private String mRawUrl;
    private Handler mHandler;

    @Override
    protected void onUpdateUI(Document data) throws Exception {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayShowHomeEnalbed(false);
        mHandler = new Handler();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getWindow().setFlags(16777216, 16777216);
        }
        mWebView = new WebView(this);
        this.getIntent().getBooleanExtra("usePlugin", true);
        boolean zoom = this.getIntent().getBooleanExtra("zoom", true);// 是否可以缩放，默认true
        boolean useJs = this.getIntent().getBooleanExtra("useJs", true);// 是否使用js，默认true
        mWebView.getSettings().setJavaScriptEnabled(useJs);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(zoom);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Every link followed from the page is loaded in this same view. Returning true stops the
        // system from handing the address elsewhere.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        });
        setContentView(mWebView);

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            // Walks the private fields from WebView to mWebViewCore to mBrowserFrame to the static
            // sConfigCallback. If any field is absent, the exception is printed and execution
            // still reaches initView below.
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // With no callback object there is nothing to patch. So initView runs here, and the
            // early return keeps it from running a second time.
            if (null == configCallback) {
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()),"tryBindService" );
                initView();
            	return;
            }

            // Points the callback's window manager at the one taken from the application context
            // instead of this activity.
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        mRawUrl = getRawUrl();
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()),"initView , rawUrl = " + mRawUrl);

        String title = this.getIntent().getStringExtra(EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = mRawUrl;
        }
        setActionBarTitle(title);

        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                forceQuit();
                return true;
            }
        });
        
        // Both flags are string extras and count as set only when exactly "1".
        final boolean isAuth = "1".equals(this.getIntent().getStringExtra("isAuth"));
        if("1".equals(this.getIntent().getStringExtra("isToken"))) {
        	try {
        		// The token lookup runs off the UI thread. The finally block posts openUrl back to
        		// the UI thread, so the page is opened even when the lookup throws or returns
        		// null.
        		new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// 添加token==========
							JSONObject localJSONObject = EnterpriseConfig.getInstance()
									.getTokenInfo();
							if (localJSONObject != null) {
								if (mRawUrl.indexOf("?") >= 0) {
									mRawUrl = new StringBuilder(
											String.valueOf(mRawUrl))
											.append("&").toString();
								} else {
									mRawUrl = new StringBuilder(
											String.valueOf(mRawUrl))
											.append("?").toString();
								}
								// token userName
								if (localJSONObject.has("user")) {
									mRawUrl = new StringBuilder(
											String.valueOf(mRawUrl))
											.append("user=").append(
													localJSONObject
															.getString("user"))
											.append("&").toString();
								}
								// token token key
								if (localJSONObject.has("word")) {
									mRawUrl = new StringBuilder(String
											.valueOf(mRawUrl)).append(
											"word=").append(
											localJSONObject.getString("word"))
											.toString();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									openUrl(mRawUrl, isAuth);
								}
							});
						}
					}
				}).start();
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        } else {
        	openUrl(mRawUrl, isAuth);
        }
    }
    
    private void openUrl(String rawUrl, boolean isAuth) {
        // The scheme test reads mRawUrl. Anything not starting with http: or https: is rendered as
        // HTML markup itself.
        if ((mRawUrl.startsWith("http:")) || (mRawUrl.startsWith("https:"))) {
        	if(isAuth) {
        		// One timestamp feeds all three headers, so Authorization, Sig and Date are
        		// computed from the same instant.
        		long date = System.currentTimeMillis();
        		Map<String,  String> header = new HashMap<String, String>();
        		header.put("Authorization", RequestUtil.getAuthorization(date));
        		header.put("Sig", RequestUtil.getSig(date));
        		header.put("Date", DateUtil.toGMTString(date));
        		mWebView.loadUrl(mRawUrl, header);
        	} else {
                mWebView.loadUrl(mRawUrl);
        	}
        } else {
            mWebView.loadData(mRawUrl, "text/html", "utf-8");
        }
    }

    protected String getRawUrl() {
        String url = this.getIntent().getStringExtra(EXTRA_RAWURL);

        // Falls back to the intent's data URI, then to an empty string, so the result is never
        // null.
        if (TextUtils.isEmpty(url)) {
            Uri uri = this.getIntent().getData();
            if (uri == null) {
                url = "";
            } else {
                url = uri.toString();
            }
        }
        return url;
    }

    /**
     * Tears the view down, finishes the activity and then kills the whole process. The back menu
     * item calls this, so leaving the page ends the process, not just the screen.
     */
    private void forceQuit() {
        try {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "forceQuit, e = " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
	protected int getLayoutId() {
		return R.layout.ccp_webview;
	}
}
