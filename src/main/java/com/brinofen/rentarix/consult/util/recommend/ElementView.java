/*
 * Draws one pointy-topped hexagon whose whole size comes from the edge length given at
 * construction. setEdge derives the height, width, top-point height, text size and plus-bar
 * length, and onMeasure, getPath, contains and every draw method read those fields. onDraw picks
 * one of three looks. A floating copy gets only a fill and a white outline. An empty slot (no
 * PersonInfo) gets a dashed outline with a plus sign. A filled slot adds the name and the money.
 * The text paint is shared by the name and the money, so each of them sets the color it needs
 * before drawing.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.recommend.entity.ElementParams;

@SuppressLint("InlinedApi")
public class ElementView extends View {

	private int mColor;
	private int mAlpha;
	private int mPlusColor = Color.parseColor("#7F93A8D6");
	private float mTxtSize;
	private float mHeight;
	private float mWidth;
	private float mEdge;
	private float mArrowHeight;
	private float mPlusEdge;
	/**
	 * Thickness of each plus bar; mRadian is its corner radius. drawPlus lowers both to 4 on short
	 * screens, and the change stays in these fields for later draws.
	 */
	private float mPlusWidth = 10;
	private float mRadian = 8;
	private Paint mTxtPaint;
	private PersonInfo mData;
	private boolean mIsFloating = false;
	private Polygon mPolygon;
	public int index = -1;

	/**
	 * These three constructors never call setEdge, so every size stays zero and the view measures
	 * 1 by 0.
	 */
	public ElementView(Context context) {
		super(context);
	}

	public ElementView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ElementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor sets the geometry. params.edge is taken as pixels, since isDp is
	 * false.
	 */
	public ElementView(Context context, ElementParams params) {
		super(context);

		mColor = params.color;
		mData = params.data;
		mIsFloating = params.isFloting;
		setEdge(params.edge, false);
	}

	/*
	 * 宽高比1：1.15
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The incoming specs are ignored. The +1 makes up for truncating the fractional width, so
		// edge 100 measures 174 by 200.
		setMeasuredDimension((int) mWidth + 1, (int) mHeight);
	}

	private void setEdge(int edge, boolean isDp) {
		// When isDp is true, edge is converted with DensityUtil.dip2px before use.
		if (isDp)
			mEdge = DensityUtil.dip2px(getContext(), edge);
		else
			mEdge = edge;

		// Worked with edge 100: height 200, top point 50 tall, width 2·sin60°·100 ≈ 173.2, plus
		// bar ≈ 69.3 long, text size ≈ 31.1 px.
		mHeight = mEdge * 2;
		mArrowHeight = mEdge / 2;
		mWidth = (float) (Math.sin(Math.toRadians(60)) * mEdge * 2);
		mPlusEdge = mWidth * 0.4f;
		mTxtSize = mHeight * 0.1555f;
		mTxtPaint = new Paint();
		mTxtPaint.setColor(Color.WHITE);
		mTxtPaint.setTextSize(mTxtSize);
		mTxtPaint.setTypeface(Typeface.create("简体", Typeface.NORMAL));
	}

	public void reInvalidate() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The floating copy is outline and fill only, so mData is never read here.
		if (mIsFloating) {
			drawBg(canvas);
			drawEdge(canvas);
			return;
		}

		if (mData == null) {
			drawEmpty(canvas);
		} else {
			drawBg(canvas);
			drawEdge(canvas);
			drawName(canvas);
			drawMoney(canvas);
		}
	}

	private void drawBg(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(mColor);
		canvas.drawPath(getPath(), paint);
	}

	private void drawEdge(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.5f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		canvas.drawPath(getPath(), paint);
	}

	private void drawName(Canvas canvas) {
		if (mData == null || TextUtils.isEmpty(mData.getName()))
			return;

		String name = mData.getName();
		// MyPersonInfo.getName already cuts names to four characters, so for that implementation
		// this branch never triggers.
		if (name.length() > 4) {
			name = name.substring(0, 3) + "...";
		}
		// drawMoney leaves the shared paint yellow, so white is set again on every call.
		mTxtPaint.setColor(Color.WHITE);
		float txtWidth = mTxtPaint.measureText(name);
		Rect bounds = new Rect();
		mTxtPaint.getTextBounds(name, 0, name.length(), bounds);
		// bounds.top is negative above the baseline, so this is the glyph height above the
		// baseline minus any descender depth below it.
		float txtHeight = Math.abs(bounds.top) - Math.abs(bounds.bottom);
		Paint.FontMetrics fm = mTxtPaint.getFontMetrics();
		float deltaAscentTop = (fm.ascent - fm.top) + 5;// 文字的空隙?
		float x = (mWidth - txtWidth) / 2;
		// y is the baseline: below the top point by the text height, the ascent-to-top gap and 5
		// px.
		float y = mArrowHeight + txtHeight + deltaAscentTop;

		canvas.drawText(name, x, y, mTxtPaint);
	}

	private void drawMoney(Canvas canvas) {
		if (mData == null || TextUtils.isEmpty(mData.getMoney(2, null)))
			return;

		String money = mData.getMoney(2, null);
		// getMoney(2, null) returns a two-decimal string, so "1234" becomes "1234.00" (7 chars,
		// kept) while "12345" becomes "12345.00" (8 chars) and shows as "9999+".
		if (money.length() > 7) {
			money = "9999+";
		}
		BitmapDrawable rmbDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_recommend_rmb_white);
		float rmbWidth = rmbDrawable.getIntrinsicWidth();
		float rmbHeight = rmbDrawable.getIntrinsicHeight();
		mTxtPaint.setColor(Color.parseColor("#FFFFC03A"));
		mTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		float txtWidth = mTxtPaint.measureText(money);
		Rect bounds = new Rect();
		mTxtPaint.getTextBounds(money, 0, money.length(), bounds);
		float txtHeight = Math.abs(bounds.top) - Math.abs(bounds.bottom);
		float part = 10;
		// Centers the icon, a 10 px gap and the text as one block across the width.
		float x = (mWidth - txtWidth - rmbWidth - part) / 2;
		Paint.FontMetrics fm = mTxtPaint.getFontMetrics();
		float deltaAscentTop = (fm.ascent - fm.top) + 5;// 文字的空隙?
		float y = mArrowHeight + mEdge - txtHeight;

		// The bitmap's top is placed one icon height above the text baseline, so its bottom lines
		// up with the text.
		canvas.drawBitmap(rmbDrawable.getBitmap(), x, (y - rmbHeight) + deltaAscentTop, new Paint());
		canvas.drawText(money, x + rmbWidth + part, y + deltaAscentTop, mTxtPaint);

		// Only the typeface is restored; the color stays yellow until drawName resets it.
		mTxtPaint.setTypeface(Typeface.DEFAULT);
	}

	private void drawEmpty(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		/*
		 * 虚线
		 */
		int _i = 20;
		// Dash and gap length is 20 px, or 8 px on screens under 1000 px tall. The array repeats
		// dash/gap twice, and 8 is the phase offset.
		if (DensityUtil.getScreenHeight(getContext()) < 1000) {// 如果是低分辨率
			_i = 8;
		}
		PathEffect effects = new DashPathEffect(new float[] { _i, _i, _i, _i }, 8);
		paint.setPathEffect(effects);

		paint.setStrokeWidth(1.5f);
		canvas.drawPath(getPath(), paint);

		drawPlus(canvas);
	}

	private void drawPlus(Canvas canvas) {

		float centerX = mWidth / 2;
		float centerY = mHeight / 2;
		float x, y;
		// Horizontal bar: mPlusEdge long and mPlusWidth thick, centered in the view.
		x = (mWidth - mPlusEdge) / 2;
		y = (mHeight - mPlusWidth) / 2;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mPlusColor);
		paint.setAntiAlias(true);
		// The threshold here is 1300 px, not the 1000 px used for the dashes.
		if (DensityUtil.getScreenHeight(getContext()) < 1300) {// 如果是低分辨率
			mRadian = 4;
			mPlusWidth = 4;
		}

		RectF plus = new RectF(x, y, x + mPlusEdge, y + mPlusWidth);
		canvas.drawRoundRect(plus, mRadian, mRadian, paint);

		// Vertical bar: the same bar rotated, centered on centerX.
		x = centerX - mPlusWidth / 2;
		y = (mHeight - mPlusEdge) / 2;
		plus = new RectF(x, y, x + mPlusWidth, y + mPlusEdge);
		canvas.drawRoundRect(plus, mRadian, mRadian, paint);
	}

	private Path getPath() {

		// Six vertices run from the upper-left shoulder down and around. With edge 100 they are
		// (0,50), (0,150), (86.6,200), (173.2,150), (173.2,50) and (86.6,0).
		Path path = new Path();
		path.moveTo(0, 0 + mArrowHeight);
		path.lineTo(0, 0 + mArrowHeight + mEdge);
		path.lineTo(0 + mWidth / 2, 0 + mHeight);
		path.lineTo(0 + mWidth, 0 + mArrowHeight + mEdge);
		path.lineTo(0 + mWidth, 0 + mArrowHeight);
		path.lineTo(0 + mWidth / 2, 0);
		path.close();

		return path;
	}

	public boolean contains(float x, float y) {
		// The polygon is built on the first call from the same vertices as getPath and then
		// reused, so hit tests match the drawn outline. x and y are in view-local coordinates.
		if (mPolygon == null) {
			Polygon.Builder builder = Polygon.Builder();
			builder.addVertex(new Point(0, 0 + mArrowHeight));
			builder.addVertex(new Point(0, 0 + mArrowHeight + mEdge));
			builder.addVertex(new Point(0 + mWidth / 2, 0 + mHeight));
			builder.addVertex(new Point(0 + mWidth, 0 + mArrowHeight + mEdge));
			builder.addVertex(new Point(0 + mWidth, 0 + mArrowHeight));
			builder.addVertex(new Point(0 + mWidth / 2, 0));
			mPolygon = builder.build();
		}
		Point point = new Point(x, y);
		return mPolygon.contains(point);
	}

	public float getW() {
		return mWidth;
	}

	public float getH() {
		return mHeight;
	}

	public float getEdge() {
		return mEdge;
	}

	public int getColor() {
		return mColor;
	}

	public PersonInfo getPersonInfo() {
		return mData;
	}

	public void setPersonInfo(PersonInfo info) {
		mData = info;
	}
}
