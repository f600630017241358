/*
 * Base for a letter index bar: it draws letters top to bottom and, while touched, shows the letter
 * under the finger in a popup and reports it to OnLettersTouchListener. init() runs before the
 * popup is built, so a subclass can set letters, mFloatBoxWidth and mMultiple there before they
 * are read. onDraw sets mTextSize, which touch handling later divides by.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.utils.DensityUtil;

/**
 * Android垂直滚动提示条
 *
 */
public abstract class VerticalScrollBar extends View {
	protected String[] letters = null;
	protected int mFloatBoxWidth;
	private OnLettersTouchListener mLetterListener;
	private int mIndex;
	private Paint mPaint = null;
	private TextView mTextView = null;
	private CASPopupWindow mPopupWindow;
	private float mTextSize;
	private float mLetterY;
    protected float mMultiple;
	public VerticalScrollBar(Context context) {
		super(context);
		InitializeCanvas(context);
	}

	public VerticalScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		InitializeCanvas(context);
	}

	private void InitializeCanvas(Context context) {
		init();
		setFocusable(true);
		setFocusableInTouchMode(true);
		// The popup uses the converted mFloatBoxWidth for both its width and its height.
		View floatLayout = inflate(context, getFloatLayoutId(), null);
		int width = DensityUtil.getDisplayMetrics(context, mFloatBoxWidth);
		mPopupWindow = new CASPopupWindow(floatLayout, width, width);
		mTextView = (TextView) floatLayout.findViewById(R.id.show_head_toast_text);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF858C94);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	protected abstract void init();

	protected abstract int getFloatLayoutId();

	public void setOnLettersTouchListener(OnLettersTouchListener l) {
		mLetterListener = l;
	}
	
	public void releaseLetterTouchListener() {
	    mLetterListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// Each row is mTextSize × mMultiple tall, so the rows exactly fill the height; for
		// example, height 600 with 26 letters and multiple 1.5 gives a text size of about 15.4 and
		// a row step of about 23.1.
		mTextSize = height / ((letters.length * mMultiple));
		mPaint.setTextSize(mTextSize);
		for (int i = 0; i < letters.length; i++) {
			canvas.drawText(letters[i], width / 2f, mTextSize + i * mTextSize * mMultiple, mPaint);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 按下或移动时显示并回调当前触摸的字母
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

			mLetterY = event.getY();
			if (mLetterY < 0) {
			    mLetterY = 0;
			}
			if (mLetterY > getMeasuredHeight()) {
			    mLetterY = getMeasuredHeight();
			}
			// Y is clamped to the view and divided by the row step. Y equal to the full height
			// would give one past the end, so 600 / 23.1 = 26 is capped to 25.
			int _index = (int)(mLetterY / (mTextSize * mMultiple));
			if (_index >= letters.length) {
			    _index = letters.length -1;
			}
			mIndex = _index;
			
			if (mIndex != -1) {
				mTextView.setText(letters[mIndex]);
			} else {
				mTextView.setText(R.string.scroll_bar_search);
			}
			// Shown on every down and move event and dismissed on up or cancel.
			mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
			
			if (mLetterListener != null) {
				if (mIndex != -1) {
					mLetterListener.onLetter(letters[mIndex]);
				} else {
					mLetterListener.onLetter(getContext().getString(R.string.scroll_bar_search));
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mPopupWindow.dismiss();
		}
		invalidate();
		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}

    public interface OnLettersTouchListener {
		public void onLetter(String letter);
	}

}
