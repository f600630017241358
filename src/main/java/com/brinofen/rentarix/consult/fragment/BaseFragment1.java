/*
 * Builds its whole view in code as one centered TextView showing the "text" string argument.
 */
package com.brinofen.rentarix.consult.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 收支明细的月份页：显示参数"text"
 */
public class BaseFragment1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setGravity(Gravity.CENTER);
		Bundle args = getArguments();
		// getArguments is null when the fragment was created without setArguments; the view is
		// then left blank instead of failing.
		if (args != null) {
			textView.setText(args.getString("text"));
		}
		return textView;
	}
}
