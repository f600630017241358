/*
 * Edits the price and the included services of one membership level. initView reads the ID, LEVEL
 * and doctorVoip arguments, writes the level title and queries the record for that ID. Both HTTP
 * callbacks post codes to mPost, which stops the progress dialog and shows a toast; a successful
 * query fills mVipPrice and builds a grid of checkable services. The action-bar view submits the
 * price with the checked service ids and closes the activity on success. Toggling a row changes
 * the VipContent objects inside mVipPrice, which getServiceID reads back when saving.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipContent;
import com.brinofen.rentarix.consult.bean.VipPrice;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.ColumnsLinearLayoutUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.utils.ToastUtil;

public class SetPriceOnProjectFragment extends BaseFragment{
    private TextView mSetTitle;
    private EditText mSetPrice;
    private RelativeLayout mSetPLRelative;
    private LinearLayout mSetPLLinear;
    private Drawable mOpenDrawable, mNoOpenDrawable;
    
    private VipPrice mVipPrice;
    private String mVipPriceId;
    private String mDoctorVoip;
    private int mVipLevel;
    /**
     * Message codes passed from the HTTP callbacks to mPost.
     */
    private final int WHAT_QUERY_HEALTH_SUCCESS = 0;
    private final int WHAT_QUERY_HEALTH_ERROR = 1;
    private final int WHAT_UPDATE_HEALTH_SUCCESS = 2;
    private final int WHAT_UPDATE_HEALTH_ERROR = 3;
    
    public static final int INDEX = 2;
  
    
    /**
     * Sets the action-bar title before the fragment is attached: LEVEL 4 uses set_price and any
     * other level uses set_price_on_project. bundle must be non-null and the activity must have a
     * support action bar.
     */
    public static SetPriceOnProjectFragment newInstance(ActionBarActivity activity, Bundle bundle) {
        int title;
        if(bundle.getInt("LEVEL") == 4){
            title = R.string.set_price;
        }else{
            title = R.string.set_price_on_project;
        }
        activity.getSupportActionBar().setTitle(title);
        SetPriceOnProjectFragment fragment = new SetPriceOnProjectFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getFragment() {
        return R.layout.fragment_set_price_on_project;
    }

    @Override
    protected void initView() {
        super.initView();
        // Required for onCreateOptionsMenu to be called, which is where the save view is added.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // Without arguments mVipPriceId stays null and mVipLevel stays 0, so setTitle matches no
        // case and the query is sent with a null id.
        if(bundle != null) {
            mVipPriceId = bundle.getString("ID");
            mVipLevel = bundle.getInt("LEVEL");
            mDoctorVoip = bundle.getString("doctorVoip");
        }
        // Order matters: views are looked up before setTitle writes to them, and the query is
        // started last.
        initView(getActivity());
        initEvent();
        setTitle();
        queryHealthService();
    }

    /**
     * Runs from the query-success message; a null result closes the activity because there is no
     * record to edit.
     */
    private void setData(){
        if(mVipPrice == null){
            getActivity().finish();
            return;
        }
        if(mVipPrice.getContentList() != null && mVipPrice.getContentList().size() > 0){
            // Lays out one linearlayout_row_project row per service, with 2 as the column
            // argument. Each row's TextView is tagged with the service's vpsId and shows the icon
            // that matches its checked state.
            new ColumnsLinearLayoutUtil<VipContent>(getActivity(), mSetPLLinear, 2, 
                    LayoutInflater.from(getActivity()), new ColumnsLinearLayoutUtil.ColumnsLinearLayoutHelper() {

                @Override
                public int size() {
                    return mVipPrice.getContentList().size();
                }

                @Override
                public void getView(View convertView, int position) {
                    final VipContent vipContent = mVipPrice.getContentList().get(position);
                    TextView tv = (TextView)convertView.findViewById(R.id.textview);
                    if(position >= mVipPrice.getContentList().size()){
                        tv.setVisibility(View.GONE);
                    }else{
                        tv.setTag(vipContent.getVpsId());
                        tv.setText(vipContent.getServiceName());
                        if(vipContent.getChecked()){
                        	setCheckOpenImg(tv , true);
                        }else{
                        	setCheckOpenImg(tv , false);
                        }
                        tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The click flips the model itself with "yes" or "no", so
                                // getServiceID sees the change without reading the views.
                                if(!vipContent.getChecked()){
                                    vipContent.setIsChecked("yes");
                                    setCheckOpenImg(v , true);
                                }else {
                                    vipContent.setIsChecked("no");
                                    setCheckOpenImg(v, false);
                                }
                            }
                        });
                    }
                }
                @Override
                public int getLayoutId() {
                    return R.layout.linearlayout_row_project;
                }
            });
        }else{
            // With no services, the list area is hidden.
            mSetPLRelative.setVisibility(View.GONE);
        }
        // Prefills the price field with the stored amount.
        mSetPrice.setText(mVipPrice.getMoney());
    }

    /**
     * The icon is drawn to the left of the text. setCompoundDrawables uses each drawable's bounds
     * unchanged, which is why initView sets them.
     */
    private void setCheckOpenImg(View v , boolean check){
    	if(v instanceof TextView){
            TextView tv = (TextView)v;
	    	if(check){
	    		tv.setCompoundDrawables(mOpenDrawable, null, null, null);
	    	}else{
	    		tv.setCompoundDrawables(mNoOpenDrawable, null, null, null);
	    	}
    	}
    }
    
    /**
     * Levels 1 to 3 show the service list; level 4 hides it but keeps its space (INVISIBLE); any
     * other level changes neither the title nor the list.
     */
    private void setTitle(){
        switch (mVipLevel) {
            case 1:
                setTitle(mSetTitle, R.string.mem_level_jewel);
                mSetPLRelative.setVisibility(View.VISIBLE);
                break;
            case 2:
                setTitle(mSetTitle, R.string.mem_level_gold);
                mSetPLRelative.setVisibility(View.VISIBLE);
                break;
            case 3:
                setTitle(mSetTitle, R.string.mem_level_silver);
                mSetPLRelative.setVisibility(View.VISIBLE);
                break;
            case 4:
                setTitle(mSetTitle, R.string.call_text);
                mSetPLRelative.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * set_title is a format string whose placeholder receives the level name.
     */
    private void setTitle(TextView v,int strId){
        v.setText(String.format(getActivity().getString(R.string.set_title), getActivity().getString(strId)));
    }
    
    
    @SuppressLint({ "InflateParams", "InlinedApi" })
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clicks on this inflated view trigger the save.
        View menuView = LayoutInflater.from(getActivity()).inflate(R.layout.actionbar_textview, null);

        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               updateHealthService();
            }
        });

        // Item id 1 with an empty title; the action view provides what is shown.
        MenuItem menuItem = menu.add(Menu.NONE, 1, Menu.NONE, "");
        MenuItemCompat.setActionView(menuItem, menuView);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }


    /**
     * Text that does not parse counts as 0, and the price must lie between 100 and 9999 inclusive.
     * "50" or "abc" shows price_extent, while "150.5" passes. The raw text is sent, not the parsed
     * float.
     */
    private void updateHealthService(){
        String vipPrice = mSetPrice.getText().toString();
        float price;
        try {
            price = Float.parseFloat(vipPrice);
        } catch (NumberFormatException e) {
            price = 0;
        }
        if(TextUtils.isEmpty(vipPrice) || (100 > price) || (price > 9999) ){
            showToast(R.string.price_extent);
            return;
        }
        // A failed or pending query leaves mVipPrice null, so there is no record id to update.
        if(mVipPrice == null){
            showToast(R.string.query_error);
            return;
        }
        String serviceId = getServiceID();
        startProgressDialog();
        HttpsConnect.getInstance().updateHealthService(mVipPrice.getId(), vipPrice, serviceId, new HttpResponse() {
            @Override
            public void onSuccess(SCRequest response) {
                try {
                    String code = SCParser.getCode(response.getContent());
                    // Only the exact code "success" counts. Any other code, or an exception while
                    // reading it, falls through to the error message.
                    if(code.equals("success")){
                        mPost.sendEmptyMessage(WHAT_UPDATE_HEALTH_SUCCESS);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPost.sendEmptyMessage(WHAT_UPDATE_HEALTH_ERROR);
            }

            @Override
            public void onError(String reason) {
                mPost.sendEmptyMessage(WHAT_UPDATE_HEALTH_ERROR);
            }
        });

    }

    /**
     * Joins the vpsIds of checked services with commas and removes the trailing comma. With ids 3
     * and 7 checked the result is "3,7"; with nothing checked, or no list, it is an empty string.
     */
    private String getServiceID(){
        if(mVipPrice.getContentList() == null || mVipPrice.getContentList().size() <= 0){
            return "";
        }
        StringBuffer sb = new StringBuffer("");
        for(VipContent vipContent : mVipPrice.getContentList()){
            if(vipContent.getChecked()){
                sb.append(vipContent.getVpsId() + ",");
            }
        }
        if(sb.length() <= 0){
          return "";
        }
        return sb.substring(0 , sb.length() - 1);
    }

    private void queryHealthService(){
        startProgressDialog();
        HttpsConnect.getInstance().queryHealthService(mVipPriceId, new HttpResponse() {
            @Override
            public void onSuccess(SCRequest response) {
                try {
                    // A parse exception skips this assignment, so mVipPrice keeps its previous
                    // value.
                    mVipPrice = SCParser.queryHealthService(response.getContent());
                    mPost.sendEmptyMessage(WHAT_QUERY_HEALTH_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    mPost.sendEmptyMessage(WHAT_QUERY_HEALTH_ERROR);
                }
            }

            @Override
            public void onError(String reason) {
                mPost.sendEmptyMessage(WHAT_QUERY_HEALTH_ERROR);
            }
        });

    }

    /**
     * Every code first stops the dialog that was started before the request.
     */
    @SuppressLint("HandlerLeak")
    private Handler mPost = new Handler(){
        public void handleMessage(Message msg) {
            stopProgressDialog();
            switch (msg.what) {
                case WHAT_QUERY_HEALTH_SUCCESS:
                    showToast(R.string.query_success);
                    // getActivity is checked because the reply may arrive after the fragment has
                    // been detached.
                    if(getActivity() != null){
                        setData();
                    }
                    break;
                case WHAT_QUERY_HEALTH_ERROR:
                    showToast(R.string.query_error);
                    break;
                case  WHAT_UPDATE_HEALTH_SUCCESS:
                    showToast(R.string.update_success);
                    // A successful save closes the hosting activity.
                    if(getActivity() != null){
                        getActivity().finish();
                    }
                    break;
                case  WHAT_UPDATE_HEALTH_ERROR:
                    showToast(R.string.update_error);
                    break;
            }
        };
    };


    private void showToast(int strId){
        ToastUtil.showMessage(strId , Toast.LENGTH_SHORT);
    }
    private void initEvent() {

    }

    private void initView(Context context) {
        mSetTitle = (TextView)findView(R.id.set_title);
        mSetPrice = (EditText)findView(R.id.set_price);
        mSetPLRelative = (RelativeLayout)findView(R.id.set_project_list_relative);
        mSetPLLinear = (LinearLayout)findView(R.id.set_project_list_linear);
        // The checked and unchecked icons are loaded once and reused by setCheckOpenImg.
        mOpenDrawable = getActivity().getResources().getDrawable(R.drawable.setting_price_on_item_check);
        // 这一步必须要做,否则不会显示.
        mOpenDrawable.setBounds(0, 0, mOpenDrawable.getMinimumWidth(), mOpenDrawable.getMinimumHeight());
        mNoOpenDrawable = getActivity().getResources().getDrawable(R.drawable.setting_price_on_item_no_check);
        // 这一步必须要做,否则不会显示.
        mNoOpenDrawable.setBounds(0, 0, mNoOpenDrawable.getMinimumWidth(), mNoOpenDrawable.getMinimumHeight());
    }
}
