/*
 * Holds the views of one menu row inflated from view_enterprise_menu and fills them from a
 * JSONObject. The icon, text and arrow are looked up inside the menu_template box.
 */
package com.brinofen.rentarix.consult.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;

import org.json.JSONObject;

public class LinearMenuItemView {
    public static class HolderView {
	public LinearLayout contentBox;
	public ImageView iconView;
	public TextView textView;
	public ImageView rightArrow;
	public View baseView;
	public View line;

	public static HolderView getInstance(LayoutInflater inflater,
		ViewGroup viewGroup) {
	    // Because the parent is non-null, inflate attaches the row to it and returns the parent,
	    // so the lookups in the constructor search the whole parent.
	    View view = inflater.inflate(R.layout.view_enterprise_menu, viewGroup);
	    return new HolderView(view);
	}

	public HolderView(View view) {
	    baseView = view;
	    contentBox = (LinearLayout) view.findViewById(R.id.menu_template);
	    iconView = (ImageView) contentBox.findViewById(R.id.menu_icon);
	    rightArrow = (ImageView) contentBox.findViewById(R.id.menu_arrow);
	    textView = (TextView) contentBox.findViewById(R.id.menu_text);
	    line = view.findViewById(R.id.menu_line);
	}

	/**
	 * The label also becomes the content description of the icon and the arrow. Null views are
	 * skipped.
	 */
	public void setText(String text) {
	    if (textView != null)
		textView.setText(text);
	    if (iconView != null)
		iconView.setContentDescription(text);
	    if (rightArrow != null)
		rightArrow.setContentDescription(text);
	}

	public void setIconUrl(String iconUrl) {
	    if (iconView != null) {
		CacheManager.inflateImageToBackground(iconUrl, iconView, R.drawable.doctor_recommend);
	    }
	}

	public void setData(JSONObject obj) {
	    try {

		// A missing icon passes null to setIconUrl. The text comes from the first key present out
		// of name, title and text. If none is present, the text keeps its current value.
		if (obj.has("icon")) {
		    setIconUrl(obj.getString("icon"));
		} else {
		    setIconUrl(null);
		}
		if (obj.has("name")) {
		    setText(obj.getString("name"));
		} else if (obj.has("title")) {
		    setText(obj.getString("title"));
		} else if (obj.has("text")) {
		    setText(obj.getString("text"));
		}
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	    // The tag is set to obj even when reading the JSON threw an exception.
	    contentBox.setTag(obj);
	}
    }
}
