/*
 * A password EditText whose right-hand compound drawable works as a show/hide toggle. Construction
 * sizes the two eye icons, applies the masked state through setVisiblePasswordEditTextDrawables,
 * fixes the view height from the icon height and installs a touch listener. A touch on the icon
 * area flips mShowPass and calls the same method again, which swaps the input type and the right
 * icon. Long-click, the selection action mode and all context-menu actions are kept from running
 * their default behaviour.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.LogUtil;

public class CCPVisiblePasswordEditText  extends EditText {
    public static final String TAG = LogUtil.getLogUtilsTag(CCPVisiblePasswordEditText.class);

    /**
     * Field initializers run after the EditText constructor returns and before each constructor
     * calls initView, so both icons are loaded by the time initView sets their bounds.
     */
    final Drawable mShowPassNormal = getResources().getDrawable(R.drawable.login_showpassword_icon);
    final Drawable mShowPassActive = getResources().getDrawable(R.drawable.login_showpassword_icon_activa);

    public CCPVisiblePasswordEditText(Context context) {
        super(context);
        initView();
    }

    public CCPVisiblePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CCPVisiblePasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Starts false, so the first call from initView shows the text masked with the normal icon.
     */
    private boolean mShowPass = false;
    /**
     * 显示密码显示
     */
    public void setVisiblePasswordEditTextDrawables(){
        // The selection is saved here and restored at the end because changing the input type can
        // move the cursor, which would jump while the user is typing.
        int start = getSelectionStart();
        int stop = getSelectionEnd();
        if(mShowPass) {
            // Plain text class with no password variation, so characters are shown.
            setInputType(InputType.TYPE_CLASS_TEXT);
            // Index 2 of getCompoundDrawables is the right drawable, so the left, top and bottom
            // drawables are kept and only the right icon is swapped. setCompoundDrawables draws
            // with the bounds the drawable already has, which initView sets first.
            setCompoundDrawables( getCompoundDrawables()[0], getCompoundDrawables()[1], mShowPassActive, getCompoundDrawables()[3]);
        }else{
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mShowPassNormal, getCompoundDrawables()[3]);
        }
        setSelection(start,stop);
    }

    private void initView() {
        // Bounds must be set before setVisiblePasswordEditTextDrawables runs, because
        // setCompoundDrawables does not size the drawables and an icon with empty bounds would not
        // be visible.
        mShowPassNormal.setBounds(0,0,mShowPassNormal.getIntrinsicWidth(),mShowPassNormal.getIntrinsicHeight());
        mShowPassActive.setBounds(0,0,mShowPassActive.getIntrinsicWidth(),mShowPassActive.getIntrinsicHeight());
        LogUtil.d(TAG,"closeEye width " + mShowPassNormal.getIntrinsicWidth() + " height " + mShowPassNormal.getIntrinsicHeight() );
        setVisiblePasswordEditTextDrawables();

        // Height is the icon height plus five OneDPPadding units; for example a 48px icon with a
        // 3px unit gives 48 + 15 = 63px.
        setHeight(mShowPassNormal.getIntrinsicHeight() + (5 * getResources().getDimensionPixelSize(R.dimen.OneDPPadding)));
        setOnTouchListener(mOnTouchListener);
        // With long-click off, no selectable text and an action-mode callback that refuses to
        // create a mode, selection menus cannot open on this field.
        setLongClickable(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setTextIsSelectable(false);
        // Suppress the text selection action mode
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    private final OnTouchListener mOnTouchListener = new OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // With no right drawable there is nothing to tap, so the touch is passed on untouched.
            if(getCompoundDrawables()[2] == null) {
                return false;
            }

            // Only actions other than up and move reach the toggle, so a single tap flips
            // visibility once instead of once on down and again on up.
            if(event.getAction() == MotionEvent.ACTION_UP ||  event.getAction() == MotionEvent.ACTION_MOVE){
                return false;
            }

            // Touch on the right drawable toggles password visibility
            if(event.getX() > getWidth() - getPaddingRight() - mShowPassNormal.getIntrinsicWidth()){
                // The hit zone is the icon's width measured in from the right padding edge; for a
                // 600px view with 20px right padding and a 48px icon, any x above 532 toggles.
                mShowPass = !mShowPass;
                setVisiblePasswordEditTextDrawables();
            }
            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            return false;
        }
    };

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Super is never called, so no menu id gets the default cut, copy or paste handling; paste
        // reports false and every other id reports true as handled.
        switch (id) {
            case android.R.id.paste:
                LogUtil.i(TAG, "paste");
                return false;
            case android.R.id.cut:
                LogUtil.i(TAG, "cut");
                break;
            case android.R.id.copy:
                LogUtil.i(TAG, "copy");
                break;
            default:
                break;
        }
        return true;
    }

}
