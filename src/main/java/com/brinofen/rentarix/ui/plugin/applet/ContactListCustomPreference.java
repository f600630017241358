/*
 * A preference row that shows a caller-supplied view in place of its layout's content. When bound,
 * it also applies an optional click listener and background. Its touch listener lets touches
 * through only when a click listener exists.
 */
package com.brinofen.rentarix.ui.plugin.applet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.base.preference.Preference;

public class ContactListCustomPreference extends Preference
{
    private View mCustomView;
    /**
     * -1 means no background. onBindView applies the value only when it is non-negative.
     */
    private int mBackground = -1;
    private View.OnClickListener mOnClickListener;

    public ContactListCustomPreference(Context context)
    {
        super(context);
        setLayoutResource(R.layout.ccp_preference_contact_list_custom);
    }

    public ContactListCustomPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutResource(R.layout.ccp_preference_contact_list_custom);
    }

    public ContactListCustomPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.ccp_preference_contact_list_custom);
    }

    public void setBackgroundResource(int res)
    {
        mBackground = res;
    }
    public void setCustomView(View customView)
    {
        // Null is ignored, so once a custom view is set it cannot be cleared here.
        if(customView != null)
            mCustomView = customView;
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        mOnClickListener = listener;
    }


    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        ViewGroup customContainer = (ViewGroup)view;
        if(mCustomView != null)
        {
            customContainer.removeAllViews();
            // A view can have only one parent, so it is detached first. removeAllViews also strips
            // that old parent of its other children.
            if(mCustomView.getParent() != null)
            {
                ViewGroup parent = (ViewGroup) mCustomView.getParent();
                parent.removeAllViews();
            }
            customContainer.addView(mCustomView);

            if(mOnClickListener != null)
            {
                customContainer.setOnClickListener(mOnClickListener);
            }
            if(mBackground >= 0)
            {
                view.setBackgroundResource(mBackground);
            }
            // The click listener, background and touch listener are set only inside this branch,
            // so none of them apply without a custom view.
            view.setOnTouchListener(onTouchListener);
        }
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch, so with no click listener the row ignores
            // presses. With a listener, false lets the click through.
            return mOnClickListener == null;
        }
    };

}
