/*
 * A settings switch extending CCPSwitchBtn; setSwitchStatus passes its flag to setSwitch.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;

import com.brinofen.rentarix.ui.widget.CCPSwitchBtn;

/**
 * 设置页的开关
 */
public class SwitchView extends CCPSwitchBtn {

	public SwitchView(Context context) {
		super(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSwitchStatus(boolean open) {
		setSwitch(open);
	}
}
