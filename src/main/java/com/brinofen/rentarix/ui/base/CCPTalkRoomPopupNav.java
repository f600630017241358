/*
 * Shows a tappable navigation bar that can expand into a confirm dialog, plus an optional looping
 * fade on a scene icon. Every constructor inflates the layout into this view and caches the
 * original heights of the nav background and the dialog. initNavAnimation expands the bar: the
 * background takes the dialog's height and grows from the old ratio while the nav content fades
 * out. Cancel restores the bar, and start and stop control the icon's fade loop. Clicks reach
 * OnNavListener.
 */
package com.brinofen.rentarix.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;

public class CCPTalkRoomPopupNav extends LinearLayout implements
        View.OnClickListener {
	private LinearLayout mNavLayout;
	private LinearLayout mDialogLayout;
	private LinearLayout mDialogbtnLayout;
	private View mNavBg;
	private Button mConfirm;
	private Button mCancle;
	private ImageView mTalkSceneIcon;
	private ImageView mTalkSceneAnimation;
	private ScaleAnimation mScaleAnimation;
	private int mNavHeight;
	private int mDialogLayoutHeight;
	private Animation mAnimation;
	
    private AlphaAnimation mFromAlpha ;
    private AlphaAnimation mToAlpha;
    private OnNavListener mNavListener;
    
    
    private int mType;
	
    /**点击导航菜单都布局后执行的回调*/
    public interface OnNavListener {
		/** 点击导航布局时执行的操作 */
		public void onNavClick();

		public void onConfirm();
	}

	private void initTalkRoomPopupNav() {
		this.inflate(getContext(), R.layout.talk_room_popup_nav, this);
		mNavLayout = (LinearLayout) findViewById(R.id.nav_layout);
		mDialogLayout = (LinearLayout) this.findViewById(R.id.dialog_layout);
		mDialogbtnLayout = (LinearLayout) this.findViewById(R.id.dialog_btn_layout);
		mNavBg = findViewById(R.id.nav_bg);
		mTalkSceneIcon = (ImageView) this.findViewById(R.id.talk_scene_icon);
		mTalkSceneAnimation = (ImageView) findViewById(R.id.talk_scene_icon_anim);
		mTalkSceneAnimation.setVisibility(View.GONE);
		mNavLayout.setOnClickListener(this);
		mConfirm = (Button) this.findViewById(R.id.btn_confirm);
		mCancle = (Button) this.findViewById(R.id.btn_cancel);
		mConfirm.setOnClickListener(this);
		mCancle.setOnClickListener(this);
		// Heights are read from the layout params, so the layout must give both views fixed pixel
		// heights. Wrap or match values would produce negative numbers here.
		mNavHeight = mNavBg.getLayoutParams().height;
		mDialogLayoutHeight = mDialogLayout.getLayoutParams().height;
	}
	
	public final void initNavAnimation() {
		if (mScaleAnimation == null) {
			// The y scale runs from the nav-to-dialog ratio up to 1 while x stays unchanged. A
			// 50px bar and a 200px dialog start at 0.25, so the resized background appears to grow
			// from the bar's size. The animation is built once and reused.
			mScaleAnimation = new ScaleAnimation(1, 1, mNavHeight * 1.0f
					/ mDialogLayoutHeight, 1);
			mScaleAnimation.setDuration(300l);
			mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mDialogLayout != null) {
						mDialogLayout.startAnimation(AnimationUtils
								.loadAnimation(getContext(),
										R.anim.fast_faded_in));
						mDialogLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		if (mAnimation == null) {
			mAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.fast_faded_out);
			// Fill-after keeps the nav content faded out once the animation ends, and cancel
			// undoes this through clearAnimation.
			mAnimation.setFillAfter(true);
			mAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the fade, the button layout is hidden and made non-clickable.
					if (mDialogbtnLayout != null) {
						mDialogbtnLayout.setVisibility(View.GONE);
						mDialogbtnLayout.setClickable(false);
					}
				}
			});
		}

		ViewGroup.LayoutParams mNavLayoutParams = mNavBg
				.getLayoutParams();
		// The background is resized to the dialog height before the scale starts, and the dialog
		// is shown with a fade straight away.
		mNavLayoutParams.height = mDialogLayoutHeight;
		mNavBg.setLayoutParams(mNavLayoutParams);
		mNavBg.startAnimation(mScaleAnimation);
		mNavLayout.startAnimation(mAnimation);
		mDialogLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.fast_faded_in));
		mDialogLayout.setVisibility(View.VISIBLE);
	}
    
	public final void setOnNavListener(OnNavListener l){
		mNavListener = l;
	}
    
	public final void setNavType(int type) {
		mType = type;
	}
	
	public final void setNavLayoutBackgroundResource(int resid){
		if(mNavBg != null){
			mNavBg.setBackgroundResource(resid);
		}
	}
	
	public final void setTalkSceneImageResource(int resId){
		if(mTalkSceneIcon != null){
			mTalkSceneIcon.setImageResource(resId);
		}
	}
	
	public final void setTalkSceneAnimationImageResource(int resId){
		if(mTalkSceneAnimation != null){
			// A negative id hides the animated icon instead of setting an image.
			if(resId < 0){
				mTalkSceneAnimation.setVisibility(View.GONE);
			}else{
				mTalkSceneAnimation.setImageResource(resId);
				mTalkSceneAnimation.setVisibility(View.VISIBLE);
			}
			
		}
	}
	
	
	 public final void start(){
	    	// Builds and starts the loop only when none exists, so a second start does nothing
	    	// until stop clears it. The two 1000ms fades restart each other when they end, so the
	    	// icon keeps fading in and out.
	    	if(mFromAlpha == null || mToAlpha == null){
		    	mFromAlpha =  new AlphaAnimation(0, 1);
		    	mFromAlpha.setDuration(1000);
		    	mFromAlpha.setStartOffset(0);
		    	//透明度逐渐变暗
		    	mToAlpha =  new AlphaAnimation(1, 0);
		    	mToAlpha.setDuration(1000);
		    	mToAlpha.setStartOffset(0);
		    	
		    	mFromAlpha.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if(mToAlpha != null){
							mTalkSceneAnimation.startAnimation(mToAlpha);
						}
					}
				});
		    	
		    	mToAlpha.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						if(mFromAlpha != null){
							mTalkSceneAnimation.startAnimation(mFromAlpha);
						}
					}
				});
		    	mTalkSceneAnimation.startAnimation(mFromAlpha);
	    	}
	    }
	 
	 public final void stop(){
		 // Cancels and detaches both fades, clears the icon's animation and nulls the pair, which
		 // lets a later start build a new loop.
		 if(mFromAlpha != null && mToAlpha != null){
			 releaseTalkSceneAnimation(mTalkSceneAnimation, mFromAlpha);
			 releaseTalkSceneAnimation(mTalkSceneAnimation, mToAlpha);
			 mTalkSceneAnimation.clearAnimation();
			 mFromAlpha = null;
			 mToAlpha = null;
		 }
	 }
	 
	 
	 private void releaseTalkSceneAnimation(ImageView talkSceneAnimation,AlphaAnimation alpha){
		 // Animation.cancel is called only on FROYO and later, while older versions just detach
		 // the animation.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			 alpha.cancel();
		 } 
		 talkSceneAnimation.setAnimation(null);
	 }
	
	 public final void setNavContentText(CharSequence text) {
		// Looked up on every call, so the inflated layout must contain this id.
		TextView mNavContent = (TextView) findViewById(R.id.tv_nav_content);
		mNavContent.setText(text);
	}
	
	public final void setDialogContentText(CharSequence text){
		TextView mDialogContent = (TextView) findViewById(R.id.tv_dialog_content);
		mDialogContent.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Confirm goes only to the listener. Cancel restores the original bar height, removes the
		// fill-after fade and hides the dialog. The only other registered view is the nav layout,
		// whose clicks go to onNavClick.
		if (v == mConfirm) {
			if (mNavListener != null) {
				mNavListener.onConfirm();
			}
			return;
		}
		if (v == mCancle) {
			ViewGroup.LayoutParams mNavLayoutParams = mNavBg.getLayoutParams();
			mNavLayoutParams.height = mNavHeight;
			mNavBg.setLayoutParams(mNavLayoutParams);
			mNavLayout.clearAnimation();
			mDialogLayout.setVisibility(View.GONE);
			return;
		}
		if (mNavListener != null) {
			mNavListener.onNavClick();
		}
	}
	

	

	public CCPTalkRoomPopupNav(Context context) {
		super(context);
		initTalkRoomPopupNav();
	}
	
	public CCPTalkRoomPopupNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTalkRoomPopupNav();
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CCPTalkRoomPopupNav(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTalkRoomPopupNav();
	}

}
