/*
 * Shows a screen where a spinner lists a fixed set of report URLs on the application's web server,
 * and the WebView below it loads whichever entry is picked. onCreate binds the two views and
 * configures the WebView, then attaches an adapter and a selection listener over the same data
 * array, so a spinner position maps directly to a URL index.
 */
package com.brinofen.rentarix.consult.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;

public class WebActivity extends Activity {
	private Spinner mSpinner;  
	private WebView mWebView;  
	/**
	 * Built when the activity object is constructed, before onCreate, by prefixing each relative
	 * path with the application's web server base. The array serves both as the spinner labels and
	 * as the URLs that get loaded.
	 */
	private String[] data = {  
			CASApplication.getInstance().getWebServer() + "Demo/linkbo.jsp?docid=77044&acttype=opn&chan=chan&user=administrator&pass=YOUR_PASSWORD",
			CASApplication.getInstance().getWebServer() + "Demo/linkbo.jsp?docid=77097&acttype=opn&chan=chan&user=administrator&pass=YOUR_PASSWORD",
			CASApplication.getInstance().getWebServer() + "Demo/linkbo.jsp?docid=77056&acttype=opn&chan=chan&user=administrator&pass=YOUR_PASSWORD",
			CASApplication.getInstance().getWebServer() + "Demo/linkbo.jsp?docid=77077&acttype=opn&chan=chan&user=administrator&pass=YOUR_PASSWORD",
			CASApplication.getInstance().getWebServer() + "Demo/linkbo.jsp?docid=77207&acttype=opn&chan=chan&user=administrator&pass=YOUR_PASSWORD",
			CASApplication.getInstance().getWebServer() + "Demo/linkbo.jsp?docid=77196&acttype=opn&chan=chan&user=administrator&pass=YOUR_PASSWORD"};  
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_webview);  
		this.mSpinner = (Spinner) findViewById(R.id.spinner);  
		this.mWebView = (WebView) findViewById(R.id.webview);  

		// Runs before the spinner listener is attached, so JavaScript, the plugin setting and both
		// clients are in place before the first page load.
		configWebview();
		retriveData();

		mSpinner.setAdapter(getAdapter());  
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
			@Override  
			public void onItemSelected(AdapterView<?> parent, View view,  
					int position, long id) {  
				// position indexes data directly because the adapter was built from the same
				// array; for example, picking the third entry loads data[2].
				mWebView.loadUrl(data[position]);  
			}  

			@Override  
			public void onNothingSelected(AdapterView<?> parent) {  

			}  
		});  
	}  

	private ArrayAdapter<String> getAdapter() {  
		ArrayAdapter<String> adpater = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, data);  
		return adpater;  
	}

	private void configWebview() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			public boolean onJsTimeout() {
				return super.onJsTimeout();
			};
		});

		mWebView.setWebViewClient(new WebViewClient(){
			// Loads every followed link in this same WebView and returns true, which keeps
			// navigation inside the activity instead of handing the link to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			};
		});
	}

	private void retriveData() {
		getIntent().getStringExtra("data");
	}
}
