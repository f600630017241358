/*
 * Extends the shared web page screen with a refresh action that reloads the current page. It also
 * makes the home button step back through page history before falling back to the parent's
 * handling.
 */
package com.brinofen.rentarix.ui.plugin.webview.ui.tools;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.brinofen.rentarix.R;

/**
 * @Description UI-网页【工具】
 */
public class DoctorWebUI extends WebViewUI {

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setActionMenuItem(Menu.NONE, R.string.actionbar_refresh_menu, R.drawable.actionbar_refresh_bt, new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem it) {
	            	// The view is null once the parent's quit path has destroyed it, so the reload
	            	// is skipped then.
	            	if(mWebView != null) {
	            		mWebView.reload();
	            	}
	                return true;
	            }
	        });
	    }
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 boolean ret = false;
	        switch (item.getItemId()) {
	            case android.R.id.home:
	            	// Consumes the home press only when there is a previous page. Otherwise the
	            	// case falls into default so the parent decides.
	            	if(mWebView != null && mWebView.canGoBack()) {
	            		mWebView.goBack();
	            		ret = true;
	            		break;
	            	}
	            	// no page history: fall through to the default handling
	            default:
	            	ret = super.onOptionsItemSelected(item);
	                break;
	        }
	        return ret;
	 	}
	 
}
