/*
 * Specialises the pull-to-refresh base for a ListView inflated from a layout resource.
 */
package com.brinofen.rentarix.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * 基于ListView的下拉刷新控件
 */
public class CCPPullToRefreshListView extends
        CCPPullToRefreshBase<ListView> {

    public CCPPullToRefreshListView(Context context) {
        super(context);
    }

    public CCPPullToRefreshListView(Context context, int mode) {
        super(context, mode);
    }

    public CCPPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setListView(Context context, int layoutid){
    	// With no flag, no header is added.
    	setListView(context, layoutid,false);
    }
    
    public void setListView(Context context, int layoutid,boolean isShow){
        LayoutInflater LayoutIn = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a ListView because it is cast directly. isShow decides whether
        // the refresh header is built and whether touches are blocked during a refresh.
        ListView listView = (ListView) LayoutIn.inflate(layoutid, null);
        setRefreshableView(listView,isShow);
    }
}
