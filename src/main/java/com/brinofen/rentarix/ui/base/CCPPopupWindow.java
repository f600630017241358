/*
 * Wraps a PopupWindow's content in a private FrameLayout container, so the background, back-key
 * handling, outside-touch dismissal and touch interceptor all live on that container instead of in
 * the base class. Every constructor clears the base class's own background. setBackgroundDrawable
 * then creates the container, or wraps the current content in one. Once a container exists,
 * setContentView swaps the child inside it so the background survives. The container's key and
 * touch handlers call back into the outer dismiss, which logs and swallows any exception.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * PopupWindow继承android.widget.PopupWindow。
 * PopupWindow contentView的高度按原定义支持设置，但外面套一个FrameLayout的PopupViewContainer。
 * 用户所有真实的背景drawable都是设置给了PopupWindow.setBackgroundDrawble, 这里被截获后，自动设置给PopupViewContainer。最终生效
 * 
 */
public class CCPPopupWindow extends PopupWindow {
	/**
	 * Used only when setBackgroundDrawable must build a container before any content exists; the
	 * View-based constructors leave it null, so CCPAppManager.getContext() is used instead.
	 */
	private Context mContext;
	/**
	 * Only the container's dispatchTouchEvent reads this, so it takes effect only while the
	 * content is wrapped.
	 */
	private View.OnTouchListener mTouchInterceptor;

	public CCPPopupWindow(Context context) {
		super();
		mContext = context;
		// Clearing the base class's background keeps the real drawable on the container; every
		// constructor does this.
		super.setBackgroundDrawable(null);
	}

	public CCPPopupWindow(View contentView) {
		super(contentView);
		super.setBackgroundDrawable(null);
	}

	public CCPPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		super.setBackgroundDrawable(null);
	}

	@SuppressWarnings("deprecation")
	public CCPPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, true);
		super.setBackgroundDrawable(null);
	}

	@Override
	public void dismiss() {
		// Exceptions from the base dismiss are logged and dropped, so callers such as the
		// container's back-key and outside-touch handlers never see them.
		try {
			super.dismiss();
		} catch (Exception e) {
			LogUtil.d(LogUtil.getLogUtilsTag(this.getClass()),
					"dismiss exception, e = " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public Drawable getBackground() {
		View contentView = getContentView();
		if (contentView == null) {
			return null;
		} else {
			// A background is reported only when the content is the container; plain content
			// yields null.
			if (!(contentView instanceof CCPPopupViewContainer)) {
				return null;
			}
			return contentView.getBackground();
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		View contentView = getContentView();
		if (contentView == null) {
			// With no content and a null background nothing is created; otherwise an empty
			// container carrying the drawable becomes the content, and a later setContentView
			// places the real view inside it.
			if (background != null) {
				Context tContext = mContext == null ? CCPAppManager
						.getContext() : mContext;
				CCPPopupViewContainer tContentView = new CCPPopupViewContainer(
						tContext);
				tContentView.setBackgroundDrawable(background);
				super.setContentView(tContentView);
			}

		} else {
			Context tContext = contentView.getContext();
			if (contentView instanceof CCPPopupViewContainer) {
				contentView.setBackgroundDrawable(background);
			} else {
				// Existing content moves into a new container with width MATCH_PARENT and height
				// WRAP_CONTENT only if its params asked for that; a fixed 200px height becomes
				// MATCH_PARENT.
				ViewGroup.LayoutParams originLayoutParams = contentView
						.getLayoutParams();

				int aHeight = (originLayoutParams != null && originLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? ViewGroup.LayoutParams.WRAP_CONTENT
						: ViewGroup.LayoutParams.MATCH_PARENT;
				CCPPopupViewContainer tContentViewContainer = new CCPPopupViewContainer(
						tContext);
				FrameLayout.LayoutParams tFrameLayoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, aHeight);

				tContentViewContainer.setBackgroundDrawable(background);
				tContentViewContainer.addView(contentView, tFrameLayoutParams);
				super.setContentView(tContentViewContainer);
				super.setBackgroundDrawable(background);
			}
		}
	}

	@Override
	public void setContentView(View contentView) {
		View superContentView = getContentView();
		if (superContentView == null) {
			super.setContentView(contentView);
		} else {
			if (!(superContentView instanceof CCPPopupViewContainer)) {
				super.setContentView(contentView);
			} else {
				CCPPopupViewContainer tContentViewContainer = (CCPPopupViewContainer) superContentView;
				// Clearing first keeps the container at one child, which sendAccessibilityEvent
				// relies on; a null view leaves the empty container set as content, keeping its
				// background.
				tContentViewContainer.removeAllViews();

				if (contentView == null) {
					super.setContentView(tContentViewContainer);
				} else {
					ViewGroup.LayoutParams originLayoutParams = contentView
							.getLayoutParams();
					int aHeight = (originLayoutParams != null && originLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) ? ViewGroup.LayoutParams.WRAP_CONTENT
							: ViewGroup.LayoutParams.MATCH_PARENT;

					FrameLayout.LayoutParams tFrameLayoutParams = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, aHeight);
					tContentViewContainer.addView(contentView,
							tFrameLayoutParams);
					super.setContentView(tContentViewContainer);
				}
			}
		}
	}

	@Override
	public void setTouchInterceptor(View.OnTouchListener l) {
		// Not passed to the base class; the container consults it first, and a true result stops
		// the event there.
		mTouchInterceptor = l;
	}

	/**
	 * Non-static, so its handlers can call the outer dismiss and read mTouchInterceptor.
	 */
	private class CCPPopupViewContainer extends FrameLayout {
		private static final String TAG = "CCPPopupWindow.PopupViewContainer";

		public CCPPopupViewContainer(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// If the key event is a back event, consume it
			boolean flag = true;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (getKeyDispatcherState() == null) {
					return super.dispatchKeyEvent(event);
				}

				// Back dismisses only on the UP of a tracked, uncancelled press whose first
				// unrepeated DOWN was consumed here; other back events fall through to the default
				// dispatch.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null) {
						state.startTracking(event, this);
					}
					return flag;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null && state.isTracking(event)
							&& !event.isCanceled()) {
						dismiss();
						return flag;
					}
				}

				return super.dispatchKeyEvent(event);

			} else {
				return super.dispatchKeyEvent(event);
			}
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (mTouchInterceptor != null) {
				if (mTouchInterceptor.onTouch(this, ev)) {
					return true;
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		protected int[] onCreateDrawableState(int extraSpace) {
			return super.onCreateDrawableState(extraSpace);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// A DOWN outside the bounds or an ACTION_OUTSIDE event dismisses; with width 300, both
			// x = -5 and x = 300 count as outside.
			if ((event.getAction() == MotionEvent.ACTION_DOWN)
					&& ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
				CCPPopupWindow.this.dismiss();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				CCPPopupWindow.this.dismiss();
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		}

		@Override
		public void sendAccessibilityEvent(int eventType) {
			// Sends the event to the single wrapped child as well as to the container.
			if (getChildCount() == 1) {
				getChildAt(0).sendAccessibilityEvent(eventType);
			}
			super.sendAccessibilityEvent(eventType);
		}
	}
}
