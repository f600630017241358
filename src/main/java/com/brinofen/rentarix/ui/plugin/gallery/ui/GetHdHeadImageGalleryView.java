/*
 * Adds no behaviour of its own to CCPGestureGallery. Each of its three constructors passes its
 * arguments straight to the matching superclass constructor, so all gesture and display handling
 * comes from that class.
 */
package com.brinofen.rentarix.ui.plugin.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.brinofen.rentarix.ui.tools.CCPGestureGallery;

/**
 * 高清大图查看控件
 */
public class GetHdHeadImageGalleryView extends CCPGestureGallery {

    public GetHdHeadImageGalleryView(Context context) {
        super(context);
    }

    public GetHdHeadImageGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetHdHeadImageGalleryView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

}
