/*
 * Extends link movement handling so that a registered listener receives every touch event,
 * together with the clickable span under the finger or null, before the default link behaviour
 * runs. getInstance_2 hands out one shared instance, so a listener set on it applies to every text
 * view that uses that instance.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 链接点击处理，同时把触摸事件和触到的链接交给监听者（用于按下时高亮链接）
 */
public class ExpandLinkMovementMethod extends LinkMovementMethod {

	private static ExpandLinkMovementMethod sInstance;

	private OnExpandLinkTouchEventListener mListener;

	public static ExpandLinkMovementMethod getInstance_2() {
		if (sInstance == null) {
			sInstance = new ExpandLinkMovementMethod();
		}
		return sInstance;
	}

	public void setOnExpandLinkTouchListener(OnExpandLinkTouchEventListener l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (mListener != null) {
			mListener.dispatchExpandLinkTouchEvent(event, buffer, findLink(widget, buffer, event));
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	private ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
		// Converts view coordinates to layout coordinates by removing padding and adding scroll.
		// For example, a touch at x=50 with 10 left padding and no scroll gives x=40.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		// The layout is null until the text view has been laid out, so no link can be found then.
		if (layout == null) {
			return null;
		}
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		// A zero-length range at the offset returns the clickable spans covering that character;
		// when several overlap, the first one returned is used.
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}

	public interface OnExpandLinkTouchEventListener {
		void dispatchExpandLinkTouchEvent(MotionEvent event, Spannable buffer, ClickableSpan link);
	}
}
