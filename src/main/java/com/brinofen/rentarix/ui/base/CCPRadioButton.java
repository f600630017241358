/*
 * A Button that keeps its own checked flag, copies it into the selected state for drawables, and
 * reports each change to an OnCCPRadioButtonListener. setViewText sets the label and applies a
 * fixed text size, colour and centred gravity.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Checkable;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.DensityUtil;

/**
 * 可选中的按钮
 * 
 */
public class CCPRadioButton extends Button implements Checkable {

    private OnCCPRadioButtonListener mRadioButtonListener;
    private boolean isCheckable;
    private boolean isChecked;

    /**
     * This constructor leaves isCheckable false, while the attribute constructors set it to true.
     */
    public CCPRadioButton(Context context) {
        super(context);
    }

    public CCPRadioButton(Context context, AttributeSet attrs) {
        // Passes -1 as the default style to the three-argument constructor.
        this(context, attrs, -1);
    }

    public CCPRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isCheckable = true;
    }


    /**
     * 设置按钮状态监听事件
     * @param l
     */
    public final void setOnCCPRadioButtonListener(OnCCPRadioButtonListener l) {
        this.mRadioButtonListener = l;
    }


    /**
     * 设置选择状态
     * @param checked
     */
    public void setChecked(boolean checked) {
        // Acts only on a real change, so setting the same value twice notifies once. Selection and
        // drawable state are updated before the listener runs, so the listener sees the new look.
        if (isChecked != checked) {
            isChecked = checked;
            setSelected(isChecked);
            refreshDrawableState();
            if (mRadioButtonListener != null) {
                mRadioButtonListener.onCheckChanged(this);
            }
        }
    }

    public final boolean isCheckable() {
        return isCheckable;
    }


    public boolean isChecked() {
        return isChecked;
    }


    public void toggle() {}

    public final void setCheckable(boolean isCheckable) {
        this.isCheckable = isCheckable;
    }


    /**
     * 设置TextView的字段
     * @param text
     */
    public final void setViewText(CharSequence text){
        setText(text);
        setTextColorSize();
    }


    private void setTextColorSize() {
        // The text size in px is the dimension plus dip2px of 2. For example, a 42px dimension
        // plus a 6px result gives 48px.
        int textScaledDensity = DensityUtil.dip2px(getContext(), 2);
        float textSize = getResources().getDimensionPixelSize(
                R.dimen.text_size_14);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textScaledDensity + textSize);
        setTextColor(getResources().getColor(R.color.launcher_tab_text_color));
        setGravity(Gravity.CENTER);
    }

    /**
     * 设置TextView字段
     * @param resid
     */
    public final void setViewText(int resid){
        setText(resid);
        setTextColorSize();
    }


    /**
     * 一个监听按钮状态的接口
     *
     */
    public interface OnCCPRadioButtonListener {

        public void onToggle(CCPRadioButton radioButton);

        public void onCheckChanged(CCPRadioButton radioButton);
    }
}
