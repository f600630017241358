/*
 * Lays out ten ElementView children in three staggered rows of 3, 4 and 3 across the screen width,
 * and reports which child a tap lands on. setDatas must run before the first real measure, because
 * measureEdge, called from it, computes the cell sizes and mHeight that onMeasure, onLayout and
 * the hit test all read. The first setDatas creates the ten children, and later calls with ten
 * children present only swap their PersonInfo. onTouchEvent finds the child under the finger using
 * the same row offsets as onLayout and passes it to the OnElementViewClick listener on release.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinofen.rentarix.consult.util.recommend.entity.ElementParams;

import java.util.List;

public class RecommendContentView extends ViewGroup{
	/**
	 * Row sizes: children 0-2 go in the first row, 3-6 in the second and 7-9 in the third,
	 * matching the index ranges in the layout and hit-test loops.
	 */
	final int FIRSTROW = 3;
	final int SECONDROW = 4;
	final int THIRTROW = 3;
	int mWidth;
	int mHeight;
	int mElementWidth;
	int mElementHeight;
	int mElementEdge;
	/**
	 * These are dp values, and they are turned into pixels through px() wherever they are used.
	 */
	int mPaddingLeftRight = 8;
	int mGap = 5;
	/**
	 * Vertical gap between rows in dp, mGap·sin60°, so 5 dp gives about 4.33 dp.
	 */
	float mGapHeight;
	private OnElementViewClick mOnElementViewClick;
	public RecommendContentView(Context context) {
		super(context);
	}

	public RecommendContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecommendContentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void inflateViews(List<PersonInfo> datas){
		int total = 0;
		if(datas != null){
			total = datas.size();
		}
		measureEdge();
		// Indices 1, 4, 6, 7 and 9 appear in this string, so those children get the DEEP color and
		// the rest get SHALLOW.
		String target = "14679";
		for(int i = 0; i < 10;++i){
			ElementParams p = new ElementParams();
			p.edge = mElementEdge;
			if(target.contains(String.valueOf(i))){
				p.color = ElementParams.DEEP;
			}else{
				p.color = ElementParams.SHALLOW;
			}
			// List entries past the tenth are ignored, and cells without an entry keep null data.
			if(i < total){
				p.data = datas.get(i);
			}
			
			// Reuse path: once all ten children exist only the data changes, and the color and
			// edge set at creation are kept.
			if(getChildCount() == 10){
				ElementView ev = (ElementView)getChildAt(i);
				ev.setPersonInfo(p.data);
			}else{
				ElementView ev = new ElementView(getContext(), p);
				ev.index = i;
				addView(ev);
			}
		}
	}

	public void setDatas(List<PersonInfo> datas){
		inflateViews(datas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ElementView ev = onTouchWhichChild(event.getX(), event.getY());
		// Touches outside every cell fall back to default View handling.
		if(ev == null){
			return super.onTouchEvent(event);
		}
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN over a cell makes this view receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			// The click fires on ACTION_UP over any cell, which need not be the cell where the
			// press started.
			if(mOnElementViewClick != null){
				mOnElementViewClick.onElementViewClick(this,ev);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	private void measureEdge(){
		// Worked example at 1080 px wide and 3 px per dp: mWidth = 1080 - 48 = 1032, and with
		// px(15) = 45 the cell width is (1032 - 45) / 4 = 246.
		mWidth = DensityUtil.getScreenWidth(getContext())- DensityUtil.dip2px(getContext(), mPaddingLeftRight * 2);
		mElementWidth = (mWidth - px(mGap * 3)) / 4;
		// The integer division happens before the double conversion, so 987 / 8 gives 123. Then
		// mElementEdge = 123 / sin60° ≈ 142, which makes half a cell width equal to edge·sin60°.
		double halfWidth = (mWidth- px(mGap * 3))/8;
		mElementEdge = (int)(halfWidth/Math.sin(Math.toRadians(60)));
		mGapHeight = (float)(mGap * Math.sin(Math.toRadians(60)));
		// Rows start at 0, 1.5·edge + gap and 3·edge + 2·gap, and each row is 2·edge tall, so the
		// bottom row ends at 5·edge + 2 gaps. With edge 142 that is 710 px plus two row gaps.
		mHeight = mElementEdge * 4 + px(mGapHeight * 2) + mElementEdge;
		mElementHeight = mElementEdge * 2;
	}
	
	/**
	 * Walks the ten cells row by row, shifts the touch point by that cell's top-left offset, and
	 * returns the first child whose contains() accepts the local point, or null if none does.
	 */
	private ElementView onTouchWhichChild(float x, float y){
		for(int i = 0; i < 10; ++i){
			float left = 0;
			float top = 0;
			float offx = 0;
			float offy = 0;
			ElementView ev = null;
			if(i < FIRSTROW){
				// Rows one and three are shifted right by half a cell plus half a gap, so their
				// cells sit between the cells of the four-cell middle row.
				left = mElementWidth / 2 + px(mGap) / 2;
				offx = left + (mElementWidth + px(mGap))*i;
				ev = (ElementView) getChildAt(i);
				if (ev.contains(x - offx, y - offy)) {
					return ev;
				}
				continue;
			}
			if((i < FIRSTROW + SECONDROW) && (i > FIRSTROW - 1)){
				left = 0;
				top = 1.5f * mElementEdge + px(mGapHeight);
				offx = left + (i - FIRSTROW)*(mElementWidth + px(mGap));
				offy = top;
				ev = (ElementView) getChildAt(i);
				if (ev.contains(x - offx, y - offy)) {
					return ev;
				}
				continue;
			}
			if((i < FIRSTROW + SECONDROW + THIRTROW) && (i > (FIRSTROW + SECONDROW -1))){
				left = mElementWidth / 2 + px(mGap) / 2;
				top = mElementHeight + mElementEdge + 2* px(mGapHeight);
				offx = left + (i - (FIRSTROW + SECONDROW))*(mElementWidth + px(mGap));
				offy = top;
				ev = (ElementView)this.getChildAt(i);
				if(ev.contains(x - offx,y - offy)){
					return ev;
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Width is always the full screen width and height is mHeight, whatever the parent's specs
		// allow; mHeight stays 0 until setDatas has run.
		int measureWidth = DensityUtil.getScreenWidth(getContext());
		int measureHeight = mHeight;
		// Children are measured with this view's own specs, and the row layouts place them at
		// their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutFirstRow();
		layoutSecondRow();
		layoutThirdRow();
	}
	
	private void layoutFirstRow(){
		   // There is nothing to place before setDatas has created the children.
		   if (getChildCount() == 0)
	            return;
	        
	        // The side padding is added on top of the half-cell stagger, and each following cell
	        // moves right by one cell width plus a gap.
	        int startX = mElementWidth / 2 + px(mGap) /2 + px(mPaddingLeftRight);
	        
	        int curX = startX;
	        int curY = 0;
	        
	        for (int i = 0; i < 3; ++i) {
	            View child = getChildAt(i);
	            // A GONE child is skipped before curX advances, so the next child moves into its
	            // slot.
	            if (child.getVisibility() == View.GONE)
	                continue;
	            
	            int childLeft = curX;
	            int childTop = curY;
	            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
	            curX += px(mGap) + mElementWidth;
	        }
	}
	private void layoutSecondRow(){
	   if (getChildCount() == 0)
           return;
       
       int startX = px(mPaddingLeftRight);
       // The second row starts 1.5 edges plus one row gap down, so it overlaps the 2-edge-tall
       // first row.
       int startY = (int) (mElementEdge * 1.5f + px(mGapHeight));
       
       int curX = startX;
       int curY = startY;

       for (int i = 3; i < 7; ++i) {
           View child = getChildAt(i);
           if (child.getVisibility() == View.GONE)
               continue;
           
           int childLeft = curX;
           int childTop = curY;
           child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
           curX += px(mGap) + mElementWidth;
       }
	}
	private void layoutThirdRow(){
		 if (getChildCount() == 0)
	            return;
	        
	        int startX = mElementWidth / 2 + px(mGap) /2 + px(mPaddingLeftRight);
	        // Third row top is 2·edge + edge + 2 gaps, which is another 1.5 edges plus a gap below
	        // the second row.
	        int startY = (int) (mElementHeight + mElementEdge + 2* px(mGapHeight));
	        
	        int curX = startX;
	        int curY = startY;
	        
	        for (int i = 7; i < 10; ++i) {
	            View child = getChildAt(i);
	            if (child.getVisibility() == View.GONE)
	                continue;
	            
	            int childLeft = curX;
	            int childTop = curY;
	            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
	            curX += px(mGap) + mElementWidth;
	        }
	}
	@Override
	public boolean shouldDelayChildPressedState() {
		//实现按钮即时按压效果
		return false;
	}

	/**
	 * dp转px
	 */
	private int px(float dp){
		return DensityUtil.dip2px(getContext(), dp);
	}
	
	public interface OnElementViewClick{
		void onElementViewClick(RecommendContentView contentView,ElementView ev);
	}
	
	public void setOnElementViewClick(OnElementViewClick listener){
		mOnElementViewClick = listener;
	}
	/**
	 * Starts the AnimUtil alpha animation on every current child, and does nothing before setDatas
	 * has created them.
	 */
	public void playAnim(){
		for(int i =0; i < getChildCount(); ++i){
			View v = getChildAt(i);
			AnimUtil.startAnimAlpha(v);
		}
	}
}
