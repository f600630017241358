/*
 * Scrolls a list back to the top, jumping near it first.
 */
package com.brinofen.rentarix.ui.tools;

import android.widget.ListView;

public class ListViewTools {

	public static void requestListViewToTop(ListView mList) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			mList.setSelection(0);
		} else {
			// Jumping to row 10 leaves the smooth scroll at most ten rows to travel.
			if (mList.getFirstVisiblePosition() > 10) {
				mList.setSelection(10);
			}

		}
		mList.smoothScrollToPosition(0);
	}
}
