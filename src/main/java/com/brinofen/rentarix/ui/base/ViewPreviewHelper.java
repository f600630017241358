/*
 * Shows the text of a tapped chat message in a full-screen popup. The popup and its views are
 * inflated on the first qualifying call to postPreviewView and then reused, so each later call
 * only refills the text and shows it again if it is not already on screen. A tap on the popup
 * background or on the text dismisses it. A link movement method with a touch listener gives links
 * in the shown text a pressed highlight: a colored background span on press, and a white span on
 * release or cancel.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.ui.im.utils.ExpandLinkMovementMethod;

/**
 * Shows the text of a chat item in a full screen popup.
 */
public class ViewPreviewHelper implements CCPDoubleClickPreviewListener {
	private ScrollView mScrollViewContainer;
	
	private ChattingUI mActivity;
	private TextView mFullScreenText;
	private TextView mFullScreenTextSpan;

	private CCPPopupWindow mPopupWindow;
	
	private View.OnTouchListener mOnTouchListener;
	
	private boolean mShowing = false;
	
	/**
	 * Attached to the popup's root view, so a tap anywhere outside the text closes the preview; it
	 * does nothing if the popup was never created or is already hidden.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mPopupWindow != null && mPopupWindow.isShowing()) {
				mShowing = false;
				mPopupWindow.dismiss();
			}
		}
	};	
	/**
	 * Attached to the full-screen text, so tapping the text itself also closes the preview.
	 */
	private final View.OnClickListener mOnFullTextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    if (mPopupWindow != null && mPopupWindow.isShowing()) {
		        mPopupWindow.dismiss();
		    }
		}
	};

    private final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {

        }
    };
	
	private class InnerTouchListener implements View.OnTouchListener{

		/**
		 * Returning false leaves the event unconsumed, so the ScrollView still handles its own
		 * scrolling.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			return false;
		}
	}
	
	public ViewPreviewHelper(ChattingUI ccpChattingUI) {
		this.mActivity = ccpChattingUI;
	}
	
	@Override
	public boolean postPreviewView(View v) {
		// Views without a ViewHolderTag return false, so the caller can handle the double-click in
		// some other way.
		if(v.getTag() instanceof ViewHolderTag) {
			ViewHolderTag tag = (ViewHolderTag) v.getTag();
			// Only type 0 items that are TextViews are previewed; for example, a tagged ImageView
			// or a tag of type 1 returns false.
			if(tag.type != 0 || !(v instanceof TextView)) {
				return false;
			}
			
			if(mActivity == null) {
				return false;
			}
			ChattingUI parent = mActivity;
			
			// Lazy one-time setup; the field references stay bound to this inflated layout for the
			// life of the helper.
			if(mPopupWindow == null) {
				View window = View.inflate(parent, R.layout.chatting_item_full_screen, null);
				mScrollViewContainer = (ScrollView) window.findViewById(R.id.full_screen_scroll_container);
				mFullScreenText = (TextView) window.findViewById(R.id.full_screen_text);
				mFullScreenTextSpan = (TextView) window.findViewById(R.id.full_screen_text_span);
				
				mOnTouchListener = new InnerTouchListener();
				mScrollViewContainer.setOnTouchListener(mOnTouchListener);
				
				window.setOnClickListener(mOnClickListener);
				
				// Created full-screen and non-focusable; focus is enabled only after showing,
				// below.
				mPopupWindow = new CCPPopupWindow(window, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		        mPopupWindow.setAnimationStyle(R.style.CCPChattingItemFullScreenAnimStyle);
		        
		        mPopupWindow.update();
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
				mPopupWindow.setOnDismissListener(mOnDismissListener);
			}
			
			// If the popup is already showing, nothing is refreshed, but the call still returns
			// true because the view was a valid preview target.
			if(mPopupWindow != null && !mPopupWindow.isShowing()) {
				// Resets the scroll position so a previous long message's offset does not carry
				// over.
				mScrollViewContainer.scrollTo(0, 0);
				
				CharSequence text = ((TextView) v).getText();
				// Spanned text is flattened to a plain string and run through the hidden span
				// TextView, so the preview shows whatever that view returns rather than the
				// original spans.
				if(text instanceof SpannableString) {
					String sc = text.toString();
					mFullScreenTextSpan.setText(sc);
					text = mFullScreenTextSpan.getText();
				}
				
				parent.hideSoftKeyboard();
				mFullScreenText.setText(text);
				// Centered over the root of the tapped view's window, which it fully covers
				// because of the MATCH_PARENT size.
				mPopupWindow.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
				// Focus, touch and outside-touch changes to a showing PopupWindow take effect on
				// the update() call at the end of this block.
				mPopupWindow.setFocusable(true);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
				mPopupWindow.setOutsideTouchable(true);
				
				// The expand-link listener is registered again on every show, so presses on links
				// in the preview get the highlight handling.
				ExpandLinkMovementMethod m = ExpandLinkMovementMethod.getInstance_2();
				m.setOnExpandLinkTouchListener(mExpandLinkTouchEventListener);
				mFullScreenText.setMovementMethod(m);
				mFullScreenText.setFocusable(false);
				mFullScreenText.setOnClickListener(mOnFullTextClickListener);
				mPopupWindow.update();
			}
			return true;
		}
		return false;
	}

    /**
     * Highlights a pressed link by layering background spans over its range; new spans are added
     * on each event rather than earlier ones being removed.
     */
    private ExpandLinkMovementMethod.OnExpandLinkTouchEventListener mExpandLinkTouchEventListener =
            new ExpandLinkMovementMethod.OnExpandLinkTouchEventListener() {
        // Remembers the last pressed link, because a CANCEL event is handled using this stored
        // span rather than the link argument.
        private ClickableSpan mClickableSpan;
        @Override
        public void dispatchExpandLinkTouchEvent(MotionEvent event, Spannable buffer, ClickableSpan link) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (link != null) {
                    final Context ctx = CCPAppManager.getContext();
                    if (ctx != null) {
                        // Without a context or resources the highlight is skipped, but the link is
                        // still remembered for the later reset.
                        if (ctx.getResources() != null) {
                            buffer.setSpan(new BackgroundColorSpan(ctx.getResources().
                            		getColor(R.color.link_on_pressed_color)),
                                    buffer.getSpanStart(link),
                                    buffer.getSpanEnd(link),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    mClickableSpan = link;
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mClickableSpan != null) {
                    buffer.setSpan(new BackgroundColorSpan(Color.WHITE),
                            buffer.getSpanStart(mClickableSpan),
                            buffer.getSpanEnd(mClickableSpan),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
            	// An UP event with no link under it leaves any highlight unchanged.
            	if(link == null) {
            		return;
            	}
                buffer.setSpan(new BackgroundColorSpan(Color.WHITE),
                        buffer.getSpanStart(link),
                        buffer.getSpanEnd(link),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View view=(View)msg.obj;
            view.getScrollY();
            super.handleMessage(msg);
        }
    };
}
