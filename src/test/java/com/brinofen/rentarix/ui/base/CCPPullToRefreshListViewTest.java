/*
 * Checks the pull-to-refresh list against hand-built touch sequences. A short drag released early
 * leaves it idle. A long drag switches the header label to the release text and, on lift, fires
 * the refresh listener and shows the refreshing text until onRefreshComplete resets it. The helper
 * drag sends a down and a first move through onInterceptTouchEvent, the way a parent first sees a
 * gesture, and only the final move through onTouchEvent; release sends the lift.
 */
package com.brinofen.rentarix.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CCPPullToRefreshListViewTest {

	/**
	 * A one-element array so the anonymous listener can set a flag the test method reads; it stays
	 * false until onRefresh runs.
	 */
	private final boolean[] refreshed = new boolean[1];

	private void drag(CCPPullToRefreshListView view, float toY) {
		// The down and the move from y 0 to 50 go to the intercept handler so the view can take
		// the gesture; the move to toY then reaches onTouchEvent directly.
		view.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, toY, 0));
	}

	private void release(CCPPullToRefreshListView view, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void refreshesOnlyWhenPulledBeyondTheHeaderAndReleased() {
		Context context = RuntimeEnvironment.getApplication();
		CCPPullToRefreshListView view = new CCPPullToRefreshListView(context);
		view.setRefreshableView(new ListView(context), true);
		view.setOnRefreshListener(new CCPPullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshed[0] = true;
			}
		});
		TextView label = (TextView) view.findViewById(CCPPullToRefreshBase.LOAD_ID).findViewById(R.id.pull_to_refresh_text);

		// A drag ending at y 40 is too short: released there, no refresh fires and the label keeps
		// the pull text.
		drag(view, 40);
		release(view, 40);
		assertFalse(refreshed[0]);
		assertEquals(context.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());

		// A drag to y 400 passes the threshold, so the label already shows the release text before
		// the finger lifts.
		drag(view, 400);
		assertEquals(context.getString(R.string.pull_to_refresh_release_label), label.getText().toString());
		release(view, 400);
		assertTrue(refreshed[0]);
		assertTrue(view.isRefreshing());
		assertEquals(context.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());

		view.onRefreshComplete();
		assertFalse(view.isRefreshing());
		assertEquals(context.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
	}

}
