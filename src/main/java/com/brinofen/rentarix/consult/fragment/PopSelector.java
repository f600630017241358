/*
 * Panel fragment holding two list views, lv1 and lv2, from the consult_see_doctor_pop layout,
 * which callers reach through getLv1 and getLv2. An optional callback given to the constructor is
 * fired on each onResume, so the caller learns when the lists exist and can be filled.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.widget.ListView;

import com.brinofen.rentarix.R;

/**
 * 弹出的选择面板,包含两个列表
 */
@SuppressLint("ValidFragment")
public class PopSelector extends BaseFragment {
    private OnPopSelectorLoaded onPopSelectorLoaded;
    private ListView mLv1;
    private ListView mLv2;
    public interface OnPopSelectorLoaded {
        public void onLoaded();
    }

    public PopSelector() {
    }

    public PopSelector(OnPopSelectorLoaded onPopSelectorLoaded) {
        this.onPopSelectorLoaded = onPopSelectorLoaded;
    }

    @Override
    protected int getFragment() {
        return R.layout.consult_see_doctor_pop;
    }

    @Override
    protected void initView() {
        super.initView();

        mLv1 = (ListView) findViewById(R.id.lv1);
        mLv2 = (ListView) findViewById(R.id.lv2);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The no-argument constructor leaves the callback null, so resuming then notifies nobody.
        if (onPopSelectorLoaded != null) {
            onPopSelectorLoaded.onLoaded();
        }
    }

    /**
     * Returns null until initView has run.
     */
    public ListView getLv1() {
        return mLv1;
    }

    public ListView getLv2() {
        return mLv2;
    }

}
