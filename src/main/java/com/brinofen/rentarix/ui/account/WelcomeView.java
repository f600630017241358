/*
 * Abstract frame layout for the welcome page shown when not logged in. Subclasses receive resume,
 * pause and after-display calls, and can be built either in code or from XML.
 */
package com.brinofen.rentarix.ui.account;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 欢迎页面的基类，由LauncherUI在未登录时显示
 */
public abstract class WelcomeView extends FrameLayout {

	public WelcomeView(Context context) {
		super(context);
	}

	public WelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void onResume();

	public abstract void onPause();

	/**
	 * 页面显示后调用
	 */
	public abstract void onInitialized();
}
