/*
 * A ScrollView that passes touches in the wheel-menu area near its top on to its child instead of
 * scrolling. The child and the member_wheelMenu_parent view are looked up lazily on the first
 * intercept. Once a gesture starts in that area, the gesture's later events are also passed
 * through.
 */
package com.brinofen.rentarix.consult.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brinofen.rentarix.R;

/**
 * 解决scrollview和WheelMenu滚动滑动焦点冲突问题
 */
public class MemberServiceScrollView extends ScrollView{

	private boolean lastWheelMenuAction=false;
	private View convertView;
	private RelativeLayout mWheelMenuParent;
	private float marginTop=0;
	
	public MemberServiceScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// marginTop extends the menu area below the menu's measured height.
		marginTop=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				getResources().getDimension(R.dimen.margin_5),getResources().getDisplayMetrics());
	}

	public MemberServiceScrollView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public MemberServiceScrollView(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(convertView==null){
			convertView=getChildAt(0);
		}
		if(mWheelMenuParent==null && convertView!=null){
			mWheelMenuParent=(RelativeLayout) convertView.findViewById(R.id.member_wheelMenu_parent);
		}
		// While a menu gesture is active, DOWN and MOVE events keep the flag set. Any other
		// action, such as UP, clears it. The current event is passed through either way.
		if(lastWheelMenuAction){
			if(ev.getAction()==MotionEvent.ACTION_MOVE||ev.getAction()==MotionEvent.ACTION_DOWN){
			}else{
				lastWheelMenuAction=false;
			}
			return false;
		}
		
		// For example, with menu height 300, marginTop 10 and scrollY 0, touches with y below 310
		// go to the menu. The second test, (310 - s) > s, holds only while scrollY is below 155.
		if(mWheelMenuParent!=null
				&&(mWheelMenuParent.getMeasuredHeight()+marginTop-getScrollY())>ev.getY()
				&&(mWheelMenuParent.getMeasuredHeight()+marginTop-getScrollY())>getScrollY()){
			lastWheelMenuAction=true;
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
