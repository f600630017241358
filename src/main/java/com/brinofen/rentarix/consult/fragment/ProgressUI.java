/*
 * Shows a step indicator: initView finds the NavView, and setProgress tells it which step to
 * highlight.
 */
package com.brinofen.rentarix.consult.fragment;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.plugin.NavView;

public class ProgressUI extends BaseFragment {

    private NavView mNavView;

    @Override
    protected int getFragment() {
        return R.layout.consult_progress;
    }

    @Override
    protected void initView() {
        super.initView();

        mNavView = (NavView) findViewById(R.id.nav_progress);
    }

    /**
     * Must follow initView, otherwise mNavView is still null.
     */
    public void setProgress(int progress) {
        mNavView.select(progress);
    }
}
