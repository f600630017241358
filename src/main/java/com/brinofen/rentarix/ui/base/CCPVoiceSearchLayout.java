/*
 * A LinearLayout subclass that adds no behaviour; its three constructors only pass their arguments
 * to LinearLayout.
 */
package com.brinofen.rentarix.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CCPVoiceSearchLayout extends LinearLayout
{
    public CCPVoiceSearchLayout(Context context) {
        super(context);
    }
    public CCPVoiceSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CCPVoiceSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
