/*
 * Contract for banner components that expose their content as a single View.
 */
package com.brinofen.rentarix.ui.base.banner;

import android.view.View;

public interface BaseBannerViewAdapter {
    
    /**
     * 返回view
     * @return
     */
    public View getView();
}
