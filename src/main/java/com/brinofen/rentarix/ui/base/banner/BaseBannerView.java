/*
 * Base for banners that inflate their own layout. The constructor keeps the context only through a
 * weak reference and inflates getLayoutId() if it is positive; getView returns that view, or null
 * when the id is not positive.
 */
package com.brinofen.rentarix.ui.base.banner;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public abstract class BaseBannerView implements BaseBannerViewAdapter{
    
    protected WeakReference<Context> mWeakReference;
    protected View mBannerView;
    
    public BaseBannerView(Context context){
        mWeakReference = new WeakReference<Context>(context);
        // getLayoutId runs inside the superclass constructor before subclass fields are
        // initialized, so implementations must return a constant that does not depend on instance
        // state.
        if(getLayoutId() > 0){
            mBannerView = View.inflate(mWeakReference.get(), getLayoutId(), null);
        }
    }

    /**
     * 返回view
     * @return
     */
    @Override
    public final View getView() {
        return mBannerView;
    }
    
    /**
     * 每个view填充的xml布局id
     * @return
     */
    public abstract int getLayoutId();
}
