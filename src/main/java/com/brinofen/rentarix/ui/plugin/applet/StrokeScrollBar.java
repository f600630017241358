/*
 * A vertical index scroll bar with its own floating layout. Its 18 labels are the numbers 3 to 20,
 * each followed by one fixed character. init fills the inherited label array and sets the
 * inherited sizing fields.
 */
package com.brinofen.rentarix.ui.plugin.applet;

import android.content.Context;
import android.util.AttributeSet;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.VerticalScrollBar;

public class StrokeScrollBar extends VerticalScrollBar {

    public StrokeScrollBar(Context context) {
        super(context);
    }
    public StrokeScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    @Override
    protected int getFloatLayoutId() {
        return R.layout.show_head_toast_stroke;
    }
    @Override
    protected void init() {
        letters = new String[18];
        for (int i = 0; i < letters.length; ++i)
        {
            // i runs from 0 to 17, so the first label starts with 3 and the last with 20.
            letters[i] = Integer.toString(i+3)+"\u5283";
        }
        mMultiple = 2f;
        mFloatBoxWidth = 79;
    }
}
