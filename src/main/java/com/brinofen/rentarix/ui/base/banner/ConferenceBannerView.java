/*
 * Banner layout that, once inflated from XML, looks up its always-scrolling text child. Callers
 * can then set that child's text and a click listener on the whole banner. Because the child is
 * found in onFinishInflate, a banner built directly in code without that child has no text view,
 * and setting text on it has no effect.
 */
package com.brinofen.rentarix.ui.base.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.ScrollAlwaysTextView;

public class ConferenceBannerView extends LinearLayout {
    private ScrollAlwaysTextView mScrollAlwaysTextView;
    private Context mContext ;
    /**
     * Only ever assigned false, so onFinishInflate always looks up the child.
     */
    private boolean mScroll = false;
    public ConferenceBannerView(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.mContext = context;
    }
    public ConferenceBannerView(Context context) {
        super(context);
        this.mContext = context;
    }
    /**
     * 设置监听
     * @param listener
     */
    public void setOnBannerViewClickListener(View.OnClickListener listener){
        setOnClickListener(listener);
    }
    
    @Override
    protected void onFinishInflate() {
        // super.onFinishInflate runs only inside this branch, after the child lookup.
        if(!mScroll){
            mScrollAlwaysTextView = (ScrollAlwaysTextView) findViewById(R.id.congference_sc_textview);
            super.onFinishInflate();
        }
    }
    
    /**
     * 设置span文字
     * @param spannableString
     */
    public void setBannerViewText (CharSequence spannableString){
        // Before inflation, or when the layout lacks the scrolling child, the text is dropped
        // silently.
        if(mScrollAlwaysTextView != null){
            mScrollAlwaysTextView.setText(spannableString);
        }
    }
    
}
