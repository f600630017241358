/*
 * A vertical three-position selector drawn in a fixed-width column: a header image, a rounded
 * track, three gray markers along it, a black line from the header down to the current drag or
 * snap point, and a black marker on the selected position. init computes all geometry once from
 * screen density. Dragging moves the end of the line; on release getIndexByY snaps to the nearest
 * position and reports a changed index through the Switch listener. setIndex places the selection
 * from code, and the first draw with a valid index also reports it once.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.brinofen.rentarix.R;

public class ConsultSwitch extends View {

	/**
	 * getIndexByY and calculateValue are written for exactly three positions, so changing this
	 * count also means changing them; it also sizes mGrayPoints when the object is built.
	 */
	private int MAX_NUM = 3;
	private Bitmap mConsultHeader, mGrayCircle, mBlackCircle;
	private Paint mHeaderP, mGrayCircleP, mBlackCircleP, mLineP, mTrackP;
	private float mLastX, mLastY, mNewX, mNewY, mOriginX, mOriginY;
	private int mWidth, mHeaderW, mHeaderH, mHeight;
	private float mTrackTop, mTrackBottom, mTrackWidth, mGrayCircleDiff;
	private Switch mListener;
	private float mDefaultTrackHeight = 0f;
	/**
	 * Filled by drawGrayCircle during each onDraw, before drawSelected reads it in the same frame.
	 */
	private float[] mGrayPoints = new float[MAX_NUM];
	private int mIndex = -1;
	private boolean isFirst = true;

	public ConsultSwitch(Context context) {
		super(context);
		init();
	}

	public ConsultSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConsultSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is always the fixed mWidth from init, whatever the parent offers.
		setMeasuredDimension(mWidth, heightMeasureSpec);
	}

	public void setIndex(int index) {
		calculateValue(index);
		this.invalidate();
	}

	/**
	 * Index 0 puts the end of the line at the track top; 1 and 2 add one or two marker spacings
	 * plus half the height difference between the gray and black bitmaps. Any index other than 0
	 * or 1 is placed like 2, while mIndex keeps the value as given, and drawSelected draws nothing
	 * when it is out of range.
	 */
	private void calculateValue(int index) {
		mIndex = index;
		mOriginY = mHeaderH;
		if (index == 0) {
			mNewY = mTrackTop;

		} else if (index == 1) {
			mNewY = mTrackTop + mGrayCircleDiff
					+ ((mGrayCircle.getHeight() - mBlackCircle.getHeight()) / 2);

		} else {
			mNewY = mTrackTop + mGrayCircleDiff * 2
					+ ((mGrayCircle.getHeight() - mBlackCircle.getHeight()) / 2);
		}
	}

	private void init() {
		mDefaultTrackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				getContext().getResources().getDisplayMetrics());
		setBackgroundColor(Color.WHITE);// 设置背景颜色
		DisplayMetrics disMetrics = getResources().getDisplayMetrics();
		// 120dp rounded to pixels; at density 3 that is 360.5, truncated to 360.
		mWidth = (int) (120 * disMetrics.density + 0.5); // 宽度使用固定像素，高度是满屏
		mHeight = disMetrics.heightPixels;
		// ---拿到bitmap对象---
		mConsultHeader = BitmapFactory.decodeResource(getResources(), R.drawable.consult_head);
		mGrayCircle = BitmapFactory.decodeResource(getResources(), R.drawable.consult_circle);
		mBlackCircle = BitmapFactory.decodeResource(getResources(), R.drawable.consult_selected);
		// ---Header---
		if (mConsultHeader != null) {
			mHeaderW = mConsultHeader.getWidth();
			mHeaderH = mConsultHeader.getHeight();
		}
		// ---Line---
		mOriginX = mWidth / 2;
		mOriginY = mHeaderH;

		// ---Track Height---
		mTrackTop = mHeaderH / 2 + mDefaultTrackHeight;
		mNewY = mTrackTop;
		mTrackBottom = mTrackTop + (int) (130 * 2 * disMetrics.density + 0.5);
		mTrackWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getContext().getResources().getDisplayMetrics());
		// ---灰色球的间隔---
		mGrayCircleDiff = (mTrackBottom - mTrackTop) / (MAX_NUM - 1); // 灰色球的间距
		// 设置灰色球的间距
		int offset = 10; // 间距
		// Continuing the example: (770 - 250) / 2 = 260, minus 10 gives 250, so markers sit at
		// 250, 500 and 750, with the last one 20 px above the bottom of the track.
		mGrayCircleDiff = (int) (mGrayCircleDiff) - offset;

		// Create Paint for header
		mHeaderP = new Paint();
		mHeaderP.setAntiAlias(true);
		mHeaderP.setColor(Color.BLACK);
		// Create Paint for grayCircle
		mGrayCircleP = new Paint();
		mGrayCircleP.setAntiAlias(true);
		mGrayCircleP.setColor(Color.BLACK);
		// Create Paint for blackCircle
		mBlackCircleP = new Paint();
		mBlackCircleP.setAntiAlias(true);
		mBlackCircleP.setColor(Color.BLACK);
		// Create Paint for Line
		mLineP = new Paint(Paint.DITHER_FLAG);
		mLineP.setAntiAlias(true);// 设置画笔的锯齿效果
		mLineP.setColor(Color.BLACK);
		mLineP.setStyle(Paint.Style.STROKE); // 设置画笔的风格为空心, Fill:实心,
												// Paint.Style.Stroke:空心
		mLineP.setStrokeWidth(8); // 设置画笔的宽度
		mTrackP = new Paint();
		mTrackP.setAntiAlias(true);
		mTrackP.setARGB(0xff, 233, 237, 243);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Order matters: the line is drawn over the gray markers, the black marker goes on top,
		// and drawGrayCircle must run before drawSelected to fill mGrayPoints.
		super.onDraw(canvas);
		this.drawConsultHeader(canvas);
		this.drawTrackBg(canvas);
		this.drawGrayCircle(canvas);
		this.drawLine(canvas);
		this.drawSelected(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			// 当前减上一次
			float previousX = mOriginX;
			float previousY = mOriginY;
			// Clamps the drag to the track: no higher than top plus half a gray marker, and at or
			// past the bottom it is pulled back by a third of the track width (770 - 10 with a 30
			// px track).
			if (y <= mTrackTop + mGrayCircle.getHeight() / 2) {
				y = mTrackTop + mGrayCircle.getHeight() / 2;
			}
			if (y >= mTrackBottom) {
				y = mTrackBottom - mTrackWidth / 3;
			}

			float xDiff = Math.abs(x - previousX);
			float yDiff = Math.abs(y - previousY);
			// Compares against the fixed line origin (the header bottom), not the last touch, so
			// any point on the track passes this check.
			if (yDiff >= 3) {
				mNewX = x;
				mNewY = y;
			}
			break;

		case MotionEvent.ACTION_UP:
			// Uses the raw, unclamped y; getIndexByY also snaps mNewY. mIndex is updated only
			// inside this branch, so without a listener a touch never changes the selection.
			int index = getIndexByY(y);
			if (mListener != null && index != mIndex) {
				mIndex = index;
				mListener.onItemClicked(mIndex);
			}
			break;
		}
		// Redraws on every event and consumes it, so the view keeps getting the MOVE and UP events
		// of the gesture.
		invalidate();
		return true;
	}

	private int getIndexByY(float y) {
		int index;
		// Splits halfway between markers: with top 250 and spacing 250, y ≥ 625 gives 2, y ≥ 375
		// gives 1, and anything lower gives 0.
		if (y >= mTrackTop + mGrayCircleDiff * 3 / 2) {
			index = 2;
			mNewY = mTrackTop + mGrayCircleDiff * 2;
		} else if (y >= mTrackTop + mGrayCircleDiff / 2) {
			index = 1;
			mNewY = mTrackTop + mGrayCircleDiff;
		} else {
			index = 0;
			mNewY = mTrackTop;
		}
		return index;
	}

	// 绘制医生头像
	private void drawConsultHeader(Canvas c) {
		// A recycled bitmap cannot be drawn, so the header is skipped rather than drawn.
		if (mConsultHeader != null && !mConsultHeader.isRecycled()) {
			// 在（x，y）处绘制一张图片
			c.drawBitmap(mConsultHeader, mWidth / 2 - mHeaderW / 2, getPaddingTop() + 10, mHeaderP);
		}
	}

	// 绘制直线
	private void drawLine(Canvas c) {
		c.drawLine(mOriginX, mOriginY, mOriginX, mNewY, mLineP);// 画竖线
	}

	// 绘制轨道背景
	private void drawTrackBg(Canvas c) {
		RectF oval3 = new RectF(mWidth / 2 - mTrackWidth / 2, mTrackTop, mWidth / 2 + mTrackWidth / 2, mTrackBottom);
		c.drawRoundRect(oval3, 20f, 15f, mTrackP);
	}

	// 绘制小灰点
	private void drawGrayCircle(Canvas c) {
		if (mGrayCircle != null) {
			float y = mTrackTop;
			for (int i = 0; i < MAX_NUM; i++) {
				if (i != 0) {
					y = mTrackTop + i * mGrayCircleDiff;
				}
				// Records each marker's top edge; the bitmap is drawn from that y downward, not
				// centred on it.
				mGrayPoints[i] = y;
				// 在（x，y）处绘制一张图片
				c.drawBitmap(mGrayCircle, mWidth / 2 - mGrayCircle.getWidth() / 2, y, mGrayCircleP);
			}
		}
	}

	// 绘制小黑点
	private void drawSelected(Canvas c) {
		if (mBlackCircle == null || mGrayCircle == null) {
			return;
		}
		if (mIndex >= 0 && mGrayPoints.length > mIndex) {
			// Centres the black marker on the selected gray one using half their height
			// difference.
			c.drawBitmap(mBlackCircle, mWidth / 2 - mBlackCircle.getWidth() / 2, mGrayPoints[mIndex]
					+ ((mGrayCircle.getHeight() - mBlackCircle.getHeight()) / 2), mBlackCircleP);
			// Reports the index once on the first successful draw, which covers a selection made
			// by setIndex, since setIndex itself does not notify the listener.
			if (mListener != null && isFirst) {
				isFirst = false;
				mListener.onItemClicked(mIndex);
			}
		}
	}

	public void setOnSwitchPressed(Switch _switch) {
		mListener = _switch;
	}

	public interface Switch {
		public void onItemClicked(int index);
	}
}
