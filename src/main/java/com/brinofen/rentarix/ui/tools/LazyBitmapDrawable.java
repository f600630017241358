/*
 * Draws a contact photo that is looked up lazily by a tag. The drawable starts with a cached gray
 * placeholder, and each draw asks ContactPhotoLoader for the photo. If the photo is missing, the
 * first draw requests a load and the default avatar is drawn meanwhile. When the loader reports
 * onPhotoLoaded, an invalidate is posted to the main looper so the next draw picks the photo up.
 * setMobile switches the tag, clears the load flag and forces that redraw.
 */
package com.brinofen.rentarix.ui.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinofen.rentarix.core.tools.ContactPhotoLoader;
import com.brinofen.rentarix.ui.plugin.ui.IScrollStateChangeListener;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

public class LazyBitmapDrawable extends BitmapDrawable implements ContactPhotoLoader.PhotoLoadCallBack, IScrollStateChangeListener {
    public static final String TAG = LogUtil.getLogUtilsTag(LazyBitmapDrawable.class);
    protected final static Paint mPaint = new Paint();
    /**
     * A main-looper handler, so invalidateSelf runs on the UI thread whichever thread the loader
     * calls back on.
     */
    protected final static Handler mHandler;
    private Paint _paint = new Paint();

    static {
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mHandler = new Handler(Looper.getMainLooper());
    }

    private boolean reLoad = false;
    /**
     * Makes sure a load is requested only once per tag; both draw and downImageUrl set it, and
     * setMobile clears it.
     */
    private boolean hasLoading = false;

    private String tag;
    private String url;

    private boolean mScrolling = false;

    public LazyBitmapDrawable(String file, String url) {
        super(Global.getCacheBitmap("icon_touxiang_persion_gray"));
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        _paint.setAntiAlias(true);

        loader = ContactPhotoLoader.getInstance();
        loader.setPhotoLoadCallBack(this);
        this.tag = file;
        this.url = url;

    }

    public void startInvalidateSelf() {
    	// Only invalidates when no scroll has been reported.
    	if(!mScrolling) {
    		mScrolling = false ;
    		invalidateSelf() ;
        }
    }

    ContactPhotoLoader loader = null;

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
            Bitmap bitmap = loader.getPhoto(this.tag);

            if (bitmap == null && !hasLoading) {
                loader.load(this.tag);
                hasLoading = true;

                bitmap = loader.getDefaultAvatar();

                LogUtil.d(TAG, "get image form cache null , then reload");
            }

            if (bitmap == null) {
            	LogUtil.d(TAG, "load bitmap default ");
                bitmap = loader.getDefaultAvatar();
            }

            // Trims about one thirtieth from each edge. For a 150×150 bitmap, 150/15/2 is 5, so
            // the source rect is (5,5,145,145), scaled into the drawable's bounds.
            int left = bitmap.getWidth() / 15 / 2;
            int top = bitmap.getHeight() / 15 / 2;

            final Rect bounds = getBounds();

            Rect rect = new Rect(top, left, bitmap.getWidth() - top,
                    (bitmap.getHeight() - left));

            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, rect, bounds, mPaint);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, " onDraw() Canvas: trying to use a recycled bitmap");
        }

    }

    public void setMobile(String tag) {
        if (TextUtils.isEmpty(tag) || tag.equals(this.tag))
            return;
        this.tag = tag;
        hasLoading = false;
        onPhotoLoaded();
    }

    /**
     * A single reused runnable, so repeated loads post the same redraw.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            invalidateSelf();
        }
    };

    @Override
    public void onPhotoLoaded() {
        mHandler.post(mRunnable);

    }

    @Override
    public void onScrollStateChanged(boolean isScroll) {
        if (isScroll)
        	mScrolling = true;
    }


    /**
     * Uses the tag argument, not the field, and fetches from url only when it is non-empty, yet
     * sets hasLoading either way.
     */
    public void downImageUrl(String tag, String url) {
        Bitmap bitmap = loader.getPhoto(tag);

        if (bitmap == null && !hasLoading) {
            if (!TextUtils.isEmpty(url)) {
                loader.load2(tag, url);
            }
            hasLoading = true;
            bitmap = loader.getDefaultAvatar();
        }

        if (bitmap == null) {
            loader.getDefaultAvatar();
        }

    }

  
}
