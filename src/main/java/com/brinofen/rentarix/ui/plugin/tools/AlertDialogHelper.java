/*
 * Builds radio-style TextView rows from string resource ids. appendItemView inflates
 * radio_btn_item, sets the text, optionally sets the size, adds the row to a container if one is
 * given and attaches the click listener. show prepares a non-cancelable builder with a title and a
 * cancel button, and inflates the switch layout with its tips text hidden.
 */
package com.brinofen.rentarix.ui.plugin.tools;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;

public class AlertDialogHelper {
    
    public static void show(Context ctx, int[] items){
        CCPAlertBuilder builder = new CCPAlertBuilder(ctx);
        builder.setCancleble(false)
               .setTitle(R.string.contact_select_phone_num)
               .setNegativeButton(R.string.dialog_cancel_button, null);
        View view = View.inflate(ctx, R.layout.ccp_alert_switch, null);
        view.findViewById(R.id.tips_tv).setVisibility(View.GONE);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.switcher_container);
        for(int item : items){
        }
    }
    
    /**
     * Passes a null container and the -1 size sentinel, so the caller places the row itself and
     * the layout's text size is kept.
     */
    public static TextView createTextViewItem(Context context, int text, View.OnClickListener l){
        return appendItemView(context, null, text, -1f, l);
    }
    
    private static TextView appendItemView(Context context, LinearLayout rootView, int text, float size, View.OnClickListener l){
        TextView tv = (TextView) View.inflate(context, R.layout.radio_btn_item, null);
        tv.setText(text);
        // A size of -1 means keep the inflated size. Any other value is applied and also stored as
        // a Float tag on the view.
        if(size != -1){
            tv.setTextSize(size);
            tv.setTag(Float.valueOf(size));
        }
        if(rootView!=null){
            rootView.addView(tv);
        }
        tv.setOnClickListener(l);
        return tv;
    }
}
