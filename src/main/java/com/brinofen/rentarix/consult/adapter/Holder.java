/*
 * Package-private view holder pairing one icon ImageView with one TextView for a list row.
 */
package com.brinofen.rentarix.consult.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holder{
		ImageView icon;
		TextView txt;
	}
