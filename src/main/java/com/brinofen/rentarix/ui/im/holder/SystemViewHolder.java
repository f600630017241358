/*
 * Holder with one text view for a system row; its row type goes to the base holder.
 */
package com.brinofen.rentarix.ui.im.holder;

import android.widget.TextView;

import com.brinofen.rentarix.model.BaseHolder;

public class SystemViewHolder extends BaseHolder {
	public TextView  mSystemView;

	public SystemViewHolder(int ROWTYPE) {
		super(ROWTYPE);
	}


}
