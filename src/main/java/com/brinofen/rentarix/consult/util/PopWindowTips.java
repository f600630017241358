/*
 * Shows a text in a fixed 100×100 pixel, non-focusable popup with a translucent dark background,
 * dropped below the given anchor view; the TextView takes the anchor's context, not mContext.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopWindowTips {
    private Context mContext;
    public PopWindowTips(){
    	
    }
    
    public PopWindowTips(Context context){
    	mContext = context;
    }
    
    public void showTips(View view, String tips){

    	TextView t = new TextView(view.getContext());
        t.setText(tips);
       PopupWindow popupWindows= new PopupWindow(t,100,100,false);
       popupWindows.setBackgroundDrawable(new ColorDrawable(0xB0000000));
       popupWindows.showAsDropDown(view);
    }
}
