/*
 * A number-only input field that shows a contacts icon at its right edge and reports touches on
 * that icon through a callback. Every constructor calls initView, which sizes the icon, puts it in
 * the right compound-drawable slot, installs the touch listener, sets the height from the icon
 * plus padding, and blocks long-press and the copy/paste menu. The callback must be set with
 * setCompoundDrawablesRightClick before the icon can be touched, because the listener calls it
 * with no null check.
 */
package com.brinofen.rentarix.consult.view;

import android.annotation.SuppressLint;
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

/**
 * 
 * @Type AddAssistantJumpMailListEditText
 * @Desc 添加助手的自定义输入框
 */
public class AddAssistantJumpMailListEditText extends EditText {
    public static final String TAG = LogUtil.getLogUtilsTag(AddAssistantJumpMailListEditText.class);
    public AddAssistantJumpMailListEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Field initializers run after super() returns and before this call, so mShowDrawable and
		// mOnTouchListener already exist when initView uses them.
		initView();
	}
    
    public AddAssistantJumpMailListEditText(Context context) {
		super(context);
		initView();
	}
    
    public AddAssistantJumpMailListEditText(Context context,AttributeSet attrs) {
    	super(context,attrs);
    	initView();
    }

	private Drawable mShowDrawable = getResources().getDrawable(R.drawable.img_phone_contacts);
    private CompoundDrawablesRightClick mCompoundDrawablesRightClick;

    public Drawable getShowDrawable() {
        return mShowDrawable;
    }

    public void setShowDrawable(Drawable showDrawable) {
        // Only replaces the field: the icon already placed by initView stays on screen, but the
        // touch hit-test then uses the new drawable's width.
        this.mShowDrawable = showDrawable;
    }

    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	private void initView() {
        // Bounds are needed because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws each drawable at the bounds it already has.
        mShowDrawable.setBounds(0, 0, mShowDrawable.getIntrinsicWidth(), mShowDrawable.getIntrinsicHeight());
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Keeps the existing left, top and bottom drawables and replaces only the right slot
        // (index 2).
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mShowDrawable, getCompoundDrawables()[3]);
        this.setOnTouchListener(mOnTouchListener);
        // Height is the icon height plus five times the OneDPPadding dimension, so the field is
        // always a little taller than the icon.
        setHeight(mShowDrawable.getIntrinsicHeight() + getResources().getDimensionPixelSize(R.dimen.OneDPPadding) * 5);
        setLongClickable(false);//取消长按
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//不使用全屏输入界面
        setTextIsSelectable(false);
        // 禁止复制粘贴等菜单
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
                // Returning false cancels the action mode, so no select/copy/paste toolbar
                // appears.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
	private final OnTouchListener mOnTouchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouch(View v, MotionEvent event) {
            // Fires on ACTION_DOWN and on any other action that is neither UP nor MOVE. A touch
            // counts only when x is greater than width - paddingRight - icon width; for example,
            // with width 600, padding 20 and icon 60, x must exceed 520.
            if (getCompoundDrawables()[2] != null && event.getAction() != MotionEvent.ACTION_UP && event.getAction() !=
                    MotionEvent.ACTION_MOVE) {
                // 只响应右侧图标区域的触摸
                if (event.getX() <= getWidth() - getPaddingRight() - mShowDrawable.getIntrinsicWidth()) {
                    return false;
                }
                mCompoundDrawablesRightClick.onRightClick();
            }
            // Always returns false so EditText still handles the touch itself (focus, cursor,
            // keyboard) even when the icon was hit.
            return false;
        }
    };

    public void setCompoundDrawablesRightClick(CompoundDrawablesRightClick compoundDrawablesRightClick) {
        this.mCompoundDrawablesRightClick = compoundDrawablesRightClick;
    }

    public interface CompoundDrawablesRightClick {
        public void onRightClick();
    }
}
