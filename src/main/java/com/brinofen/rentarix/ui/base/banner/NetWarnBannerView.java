/*
 * Network warning banner built on the net_warn_item layout that BaseBannerView inflates. The
 * constructor binds the child views once and reads the LargePadding dimension.
 * updateBannerView(type) then configures the banner and shows it for type 1, a server-failure
 * message, and hides it for any other type. clearWarnBannerViewBackground strips the background
 * and icons. updateBannerView and clearWarnBannerViewBackground use the bound fields without null
 * checks, so they require that the layout was inflated and bound; hideWarnBannerView checks for
 * null first.
 */
package com.brinofen.rentarix.ui.base.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.LogUtil;

public class NetWarnBannerView extends BaseBannerView {

    private View mNetWarnView;
    private TextView mNetWarnDetail;
    private TextView mNetWarnDetailTips;
    private TextView mNetWarnHintTips;
    private TextView mNetWarnButton;
    private ProgressBar mNetWarnProg;
    private ImageView mNetWarnIcon;
    private ImageView mNetWarnCloseIcon;
    private ImageView mNetWarnForwardIcon;
    private ImageView mNetWarnSilentIcon;
    private int padding;

    /**
     * Guards against binding the views twice.
     */
    private boolean mInitNetWarnBannerView = false;

    public NetWarnBannerView(Context context) {
        super(context);
        initNetWarnBannerView();
    }

    /**
     * 初始化
     */
    private void initNetWarnBannerView() {
        // If the base class inflated nothing, the fields stay null and the padding stays 0.
        if (!mInitNetWarnBannerView && getView() != null) {
            View netwarnView = getView();
            mNetWarnView = netwarnView.findViewById(R.id.nwview);
            mNetWarnDetail = (TextView) netwarnView.findViewById(R.id.nw_detail);
            mNetWarnDetailTips = (TextView) netwarnView.findViewById(R.id.nw_detail_tip);
            mNetWarnHintTips = (TextView) netwarnView.findViewById(R.id.nw_hint_tip);
            mNetWarnButton = (TextView) netwarnView.findViewById(R.id.nw_btn);
            mNetWarnProg = (ProgressBar) netwarnView.findViewById(R.id.nw_prog);
            mNetWarnIcon = (ImageView) netwarnView.findViewById(R.id.nw_icon);
            mNetWarnCloseIcon = (ImageView) netwarnView.findViewById(R.id.close_icon);
            mNetWarnForwardIcon = (ImageView) netwarnView.findViewById(R.id.forward_icon);
            mNetWarnSilentIcon = (ImageView) netwarnView.findViewById(R.id.silent_icon);
            // The close icon is made visible at bind time; its image is cleared later by
            // updateBannerView and clearWarnBannerViewBackground.
            mNetWarnCloseIcon.setVisibility(View.VISIBLE);
            mInitNetWarnBannerView = true;

            // The weak reference is read during construction, while the caller still holds the
            // context.
            padding = mWeakReference.get().getResources()
                    .getDimensionPixelSize(R.dimen.LargePadding);
        }
    }

    /**
     * 隐藏横幅
     */
    public void hideWarnBannerView() {
        if (mNetWarnView != null) {
            mNetWarnView.setVisibility(View.GONE);
        }
    }

    /**
     * 清除横幅背景
     */
    public void clearWarnBannerViewBackground() {
        // A resource id of 0 removes the background, and setImageResource(0) removes each icon's
        // image.
        mNetWarnView.setBackgroundResource(0);

        mNetWarnIcon.setImageResource(0);
        mNetWarnForwardIcon.setImageResource(0);
        mNetWarnSilentIcon.setImageResource(0);

        mNetWarnCloseIcon.setImageDrawable(null);

    }

    public void updateBannerView(int type) {
        int visibility ;

        View bannerView = mNetWarnView;
        // Applies the LargePadding horizontal inset with no vertical padding on every update,
        // whatever the type.
        bannerView.setPadding(padding, 0, padding, 0);
        // Type 1 fills the server-failure text, shows only the icon and makes the banner VISIBLE;
        // any other value, such as 0 or 2, sets it GONE and leaves the child views as they were.
        switch (type) {
            case 1: {
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "setShowTips type " + type);

                mNetWarnDetail.setText(R.string.net_warn_server_failed);
                mNetWarnDetailTips.setVisibility(View.GONE);
                mNetWarnButton.setVisibility(View.GONE);
                mNetWarnProg.setVisibility(View.GONE);
                mNetWarnIcon.setVisibility(View.VISIBLE);
                // The close icon's image is cleared while the banner itself stays visible.
                mNetWarnCloseIcon.setImageDrawable(null);
                visibility = (View.VISIBLE);

            }
            break;
            default:
                visibility = (View.GONE);
        }


        bannerView.setVisibility(visibility);
    }


    
    @Override
    public int getLayoutId() {
        return R.layout.net_warn_item;
    }
    
    /**
     * Builds an intent carrying the no-network title, the detail document URL as rawUrl and
     * showShare set to false, and hands it to CCPAppManager.startActivity with the ".webview" and
     * ".ui.tools.WebViewUI" names; each weak-reference read assumes the context is still alive.
     */
    private final View.OnClickListener mNoNetworkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.putExtra("title", (mWeakReference.get().getString(R.string.net_warn_no_network)));
            it.putExtra("rawUrl", mWeakReference.get().getString(R.string.net_warn_detail_doc));
            it.putExtra("showShare", false);
            CCPAppManager.startActivity(mWeakReference.get(),
                    ".webview", ".ui.tools.WebViewUI", it);
        }
    };
    
    
}
