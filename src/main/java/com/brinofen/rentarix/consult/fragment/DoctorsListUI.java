/*
 * A fragment that shows doctors in a pull-to-refresh list, filtered by either a city or a
 * department group picked from a drop-down condition panel under two tabs. Once the activity
 * exists, it asks HttpsConnect for the area and department lists and starts a refresh. The
 * onSuccess and onError callbacks parse each reply into fields and post a what-code to mHandler,
 * which updates the views. Picking a city clears the department filter, and picking a group clears
 * the city filter, before queryDoctors runs again. The tab state lives in mCurrentIndex and in
 * whether mScrollPanel has a child.
 */
package com.brinofen.rentarix.consult.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.MyDoctorDetail;
import com.brinofen.rentarix.consult.adapter.AdapterDoctors;
import com.brinofen.rentarix.consult.adapter.AreaAdapter;
import com.brinofen.rentarix.consult.adapter.Depart2Adapter;
import com.brinofen.rentarix.consult.adapter.DepartAdapter;
import com.brinofen.rentarix.consult.bean.City;
import com.brinofen.rentarix.consult.bean.DepartGroup;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.Province;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshBase.OnRefreshListener;
import com.brinofen.rentarix.consult.pullrefresh.base.PullToRefreshListView;
import com.brinofen.rentarix.consult.util.SCLog;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DoctorsListUI extends Fragment implements OnClickListener ,HttpResponse, OnItemClickListener {

    /**
     * Holds at most one child, the sliding indicator image; its child count tells doTranslate
     * whether the panel is already open.
     */
    private LinearLayout mScrollPanel 		;
 	private LinearLayout mTabPanel 	  		;
	private LinearLayout mAreaBtn 	  		;
 	private LinearLayout mDepartBtn 	    ;
	private TextView 	 mAreaTabTextView 	;
	private ImageView 	 mAreaTabImageView 	;
	private TextView 	 mDepartTabTextView ;
	private ImageView 	 mDepartTabImageView; 
    private LinearLayout mConditionPanel 	;
	/**
	 * Shows either provinces through mAreaAdapter or department groups through mdepart2Adapter;
	 * mAreaMainClicked reads mCurrentIndex to know which adapter is set.
	 */
	private ListView 	 mAreaLv 			;
	/**
	 * Second column that lists the cities of the chosen province; it is hidden while the
	 * department tab is open.
	 */
	private ListView 	 mDepartLv 	 		;
	private PullToRefreshListView 	mPullPool	 		;
	private ListView 				mDefaultSearchLv 	;
	private AdapterDoctors 			mDoctorAdapter		;	

    public final static int  TAB_SIZE = 2 ;
    /**
     * -99 marks that no tab is open; hideScrollBar writes the same literal, so both must stay
     * equal.
     */
    public final int  INVALID_INDEX = -99;
    public final static int  MAX_COLUM_NUM = 20 ;
    public  CCPProgressDialog mProgressDialog ;
    
    private TextView mEmptyView			;				
    /**
     * Remembers the last text passed to setEmptyViewText so a repeat is skipped.
     */
    private String 	 mEmptyViewLastText = ""; 
    private View 	 mLayout			;
  	/**
  	 * Half the screen width, recomputed on each doTranslate; for example, 1080 px gives 540.
  	 */
  	private int 	 mSlideViewWidth  = 0	;
	private int 	 mCurrentIndex	  = INVALID_INDEX;
    /**
     * Replaced by a new filtered list on each doctor reply; it is not appended to.
     */
    private List<Doctor>	mDoctors	= new ArrayList<Doctor>();
    /**
     * Filled with Province objects by the parser; mDeparts is filled with DepartGroup objects.
     */
    private List<Object>	mAreas	 	= new ArrayList<Object>();
    private List<Object>	mDeparts 	= new ArrayList<Object>();
    private AreaAdapter 	mAreaAdapter;
    private DepartAdapter 	mDepartAdapter;
	private Depart2Adapter 	mdepart2Adapter;
	
	private String  mCityID 	= "";
	private String  mDepartID 	= "";
	private int 	mStartIndex = 0;
	/**
	 * Raised on each pull-down and reset to 1 when a new filter is chosen.
	 */
	private int 	mFreshCount = 1;
    private final static int WHAT_DOCTOR_UPDATE 	= 0;
    private final static int WHAT_AREA_UPDATE 		= 1; 
    private final static int WHAT_DEPART_UPDATE 	= 2; 
    private final static int WHAT_ERROR 			= 3; 

    /**
     * Kept from onAttach so the refresh listener and the handler can load strings.
     */
    private Activity mActivity;
	
    public DoctorsListUI() {}
    
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mActivity = activity;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The view tree is inflated once and reused when the fragment's view is created again, so
		// the widgets and adapters keep their state.
		if (mLayout == null )
		{
			// Must run before initPullRefreshView, which adds mEmptyView to the list's parent.
			initEmptyView();
            mLayout = inflater.inflate(R.layout.fragment_doctor_list_ui, null);
        	
			mScrollPanel = (LinearLayout) mLayout.findViewById(R.id.doctor_list_scroll_tab_root);
			
			mAreaBtn = (LinearLayout) mLayout.findViewById(R.id.doctor_list_area);
			mAreaBtn.setOnClickListener(this);
			
			mDepartBtn = (LinearLayout) mLayout.findViewById(R.id.doctor_list_depart);
			mDepartBtn.setOnClickListener(this);
			
			mAreaTabTextView = (TextView) mLayout.findViewById(R.id.doctor_list_area_textview);
			mAreaTabImageView = (ImageView) mLayout.findViewById(R.id.doctor_list_area_imageview);
			mDepartTabTextView = (TextView) mLayout.findViewById(R.id.doctor_list_depart_textview);
			mDepartTabImageView = (ImageView) mLayout.findViewById(R.id.doctor_list_depart_imageview);
			
			mConditionPanel = (LinearLayout)mLayout.findViewById(R.id.doctor_list_condition_panel);
			
			mAreaLv = (ListView) mLayout.findViewById(R.id.doctor_list_area_part);
			mDepartLv = (ListView) mLayout.findViewById(R.id.doctor_list_depart_part);
			// Needs mLayout to be assigned already, because it looks up the pull view inside it.
			initPullRefreshView();
			
			mAreaAdapter = new AreaAdapter(getActivity());
			mDepartAdapter = new DepartAdapter(getActivity());
			mdepart2Adapter = new Depart2Adapter(getActivity());
			
			mAreaLv.setAdapter(mAreaAdapter);
			mDepartLv.setAdapter(mDepartAdapter);
			
			mAreaLv.setOnItemClickListener(mAreaMainClicked);
			mDepartLv.setOnItemClickListener(mDepartMainClicked);
	  }
	
	// A reused layout can still hang in its old container; it is detached here so the framework
	// can add it again without a parent conflict.
	ViewGroup mViewRoot  = (ViewGroup) mLayout.getParent();
	if(mViewRoot!=null){
  		mViewRoot.removeView(mLayout); 
	}
    return mLayout;
}
	/**
	 * Wires the pull view: its inner ListView gets the doctor adapter and the item click handler,
	 * and pull-down re-runs the current query.
	 */
	public void initPullRefreshView() {
		mPullPool = (PullToRefreshListView) mLayout.findViewById(R.id.doctor_list_search_result);
		mPullPool.setScrollLoadEnabled(true);
		mPullPool.setPullRefreshEnabled(true);
		mDefaultSearchLv = mPullPool.getRefreshableView();
		mDoctorAdapter = new AdapterDoctors(getActivity());
		mDefaultSearchLv.setAdapter(mDoctorAdapter);
		mDefaultSearchLv.setOnItemClickListener(this);
		

		mPullPool.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps the current city and department filters and only reloads, showing the
				// loading text meanwhile.
				mFreshCount ++;
				setEmptyViewText(mActivity.getString(R.string.tab_loading));
				queryDoctors( );
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

		});

		
		setLastUpdateTime();
		mEmptyView.setVisibility(View.VISIBLE);
		((ViewGroup)mDefaultSearchLv.getParent()).addView(mEmptyView);
		mEmptyView.setText(R.string.no_data);
	}
	/**
	 * Stamps the pull view's label with the current time in month-day hour:minute form.
	 */
	private void setLastUpdateTime() {

    	SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String text = mDateFormat.format(new Date(System.currentTimeMillis()));
        mPullPool.setLastUpdatedLabel(text);
	}
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The area and department requests run independently; whichever reply reaches mHandler
        // first dismisses the progress dialog shown below.
        HttpsConnect.getInstance().doGetAreaList(this);
        HttpsConnect.getInstance().doGetDepartList(this);
        mEmptyView.setText(R.string.tab_loading);
        mProgressDialog =CCPProgressDialog.showCCPProgressDialog(getActivity() , getString(R.string.tab_loading));
        // Starts a pull-down refresh on the pull view; 500 is passed as its second argument.
        mPullPool.doPullRefreshing(true,500);
      
    }
	/**
	 * Created only once, filling its parent, so repeated view creation reuses the same label.
	 */
	private void initEmptyView() {
        if(mEmptyView == null){
            mEmptyView= new TextView(getActivity());
            mEmptyView.setGravity(Gravity.CENTER);
            mEmptyView.setTextColor(Color.BLACK);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mEmptyView.setLayoutParams(params);
        }
    }
	/**
	 * Null, empty or repeated text is ignored; calls off the main looper are posted to the UI
	 * thread, because views may only be touched there.
	 */
	private void setEmptyViewText(final String s){
        if (s == null || TextUtils.isEmpty(s) || s.equals(mEmptyViewLastText))
        {
        	return;
        }
        mEmptyViewLastText = s;
        if(Looper.getMainLooper() == Looper.myLooper()) {
            mEmptyView.setText(s);
        }else{
        	getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    mEmptyView.setText(s);
                }
            });
            
        }
	}
	/**
	 * Toggles a tab. Tapping the open tab closes the panel; otherwise the panel opens and the
	 * indicator slides. From closed, tab 0 gives 0→0 and tab 1 gives w→w (placed, no motion); with
	 * the panel open, tab 1 gives 0→w and tab 0 gives w→0.
	 */
	public final void doTranslate(int uiIndex) 	  
	{
		if (mCurrentIndex == uiIndex) 
	 	{
			hideScrollBar();
		}
		 else
		{
	        mConditionPanel.setVisibility(View.VISIBLE);
	       
	        // Integer division, so an odd width drops one pixel.
	        mSlideViewWidth = getResources().getDisplayMetrics().widthPixels / TAB_SIZE;

		     int fromX	=	0 ;
		     int toX	= 	0 ;
		    if (uiIndex	==	0 )
			{
		    	if(mScrollPanel.getChildCount() != 0)
				{  fromX	=	mSlideViewWidth; 	}
				mAreaTabImageView.setBackgroundResource(R.drawable.consult_arrow_up);
				mDepartTabImageView.setBackgroundResource(R.drawable.consult_arrow_down);
				mAreaTabTextView.setTextColor(getResources().getColor(R.color.ccp_green));
				mDepartTabTextView.setTextColor(getResources().getColor(R.color.color_707273));
			} 
			else
			{
				if (mScrollPanel.getChildCount() != 0 )
				{  toX	 = mSlideViewWidth ;   }
				else
				{  	  fromX = mSlideViewWidth    ; toX  = mSlideViewWidth ;     }
				mAreaTabImageView.setBackgroundResource(R.drawable.consult_arrow_down);
				mDepartTabImageView.setBackgroundResource(R.drawable.consult_arrow_up);
				mAreaTabTextView.setTextColor(getResources().getColor(R.color.color_707273));
				mDepartTabTextView.setTextColor(getResources().getColor(R.color.ccp_green));
			}

		    // The indicator is added only after fromX and toX are worked out, since both read the
		    // child count from before the add.
		    if (mScrollPanel.getChildCount() == 0)
		    {
				ImageView mMoveImage  = new ImageView(getActivity());
				mMoveImage.setBackgroundResource(R.drawable.consult_navgation_blueline);
				LayoutParams mpParams = new LayoutParams(mSlideViewWidth, LayoutParams.MATCH_PARENT);
				mScrollPanel.addView(mMoveImage, mpParams);
		    }
	        mCurrentIndex = uiIndex ;
	        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
	        // fillAfter keeps the indicator at toX after the animation, because a
	        // TranslateAnimation does not move the view's layout position.
	        animation.setFillAfter(true);
	        animation.setDuration(300);
	        mScrollPanel.getChildAt(0).startAnimation(animation);
		 }
	 }
	
	/**
	 * The area tab shows provinces and selects the first at once, which fills the city column. The
	 * department tab reuses mAreaLv with the group adapter and hides the city column.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.doctor_list_area :
				doTranslate(0);
				mDepartLv.setVisibility(View.VISIBLE);
				mAreaLv.setAdapter(mAreaAdapter);
				mAreaAdapter.addData(mAreas);
				mAreaAdapter.setSelected(0);
				setAreaMainClickedItem(0);
				break;
			case R.id.doctor_list_depart :
				doTranslate(1);
				mDepartLv.setVisibility(View.GONE);
				mAreaLv.setAdapter(mdepart2Adapter);
				mdepart2Adapter.addData(mDeparts);
				break;
		}
	}
	/**
	 * Dispatches on the request address. Empty content and parser exceptions both become
	 * WHAT_ERROR. An address matching none of the three posts no message.
	 */
	@Override
	public void onSuccess(SCRequest response) 
	{
		
		String data   	 = response.getContent(); 
		if (TextUtil.isEmpty(data)) 
		{
			mHandler.sendEmptyMessage(WHAT_ERROR);
			SCLog.e("DoctorsListUI", " acquire data is null");
			return ;
		}
		
		try
		{
			if(SCRequest.QUERY_DOCTOR.equals(response.getAddress()))
			 {
				 // Null and hidden doctors are dropped before the list reaches the adapter.
				 mDoctors 	= getDoctorForWork(SCParser.getDoctors(data));
				 mHandler.sendEmptyMessage(WHAT_DOCTOR_UPDATE);
			 }
			else if(SCRequest.QUERY_AREA.equals((response.getAddress())))
			{
				mAreas   =   SCParser.getProvinces(data);	 
				mHandler.sendEmptyMessage(WHAT_AREA_UPDATE );
			}
			else if (SCRequest.QUERY_DEPART.equals((response.getAddress())))
			{
				mDeparts =   SCParser.getDepartGroups(data);
				// The prepended group has an empty id; choosing it sets mDepartID to "" after
				// mCityID was also cleared, so the query goes out with no filter.
				mDeparts.add(0, new DepartGroup("", "所有科室"));
				mHandler.sendEmptyMessage(WHAT_DEPART_UPDATE	  );
			}
		}catch(Exception e)
		{
			SCLog.e("DoctorsListUI", e.toString());
			mHandler.sendEmptyMessage(WHAT_ERROR);
		}
	}
	
	/**
	 * Always returns a new list, never null; a null input gives an empty list.
	 */
	private List<Doctor> getDoctorForWork(List<Doctor> doctors) {
	    List<Doctor> list = new ArrayList<Doctor>();
		if (doctors != null) {
			for (Doctor d : doctors) {
				if (d != null && !d.isHide()) {
					list.add(d);
				}
			}
			return list;
		}
		return list;
	}
	/**
	 * Every transport failure goes through the same WHAT_ERROR path as a bad reply.
	 */
	@Override
	public void onError(String reason) 
	{
		SCLog.e("DoctorsListUI", ""+reason);
		mHandler.sendEmptyMessage(WHAT_ERROR);
	}

	
	/**
	 * Opens the detail screen for the tapped doctor, passing the Doctor object as an extra under a
	 * fixed key.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
	{
		Doctor doctor   = (Doctor) mDoctorAdapter.getItem(position);
		Intent intent   = new Intent();
		intent.putExtra("com.brinofen.rentarix.action_consult_doctor_info",doctor);
		intent.setClass(getActivity(), MyDoctorDetail.class);
		startActivity(intent);
	}
	
	/**
	 * With mCurrentIndex 0 the tap selects a province; otherwise it selects a department group.
	 * Exceptions such as a bad position are logged and swallowed.
	 */
	private AdapterView.OnItemClickListener mAreaMainClicked = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mCurrentIndex == 0){
            	mAreaAdapter.setSelected(position);
                try {
                    Object obj = mAreaAdapter.getItem(position);
                    if (obj != null)
                    {
                    	handleItenClicked(obj);
                    }
                } catch (Exception e) {
                    SCLog.e("DoctorsListUI", e.toString());
                }
                
            }
            else {
            	try {
                    Object obj = mdepart2Adapter.getItem(position);
                    if (obj != null)
                    {
                        handleItenClicked(obj);
                    }
                } catch (Exception e) {
                    SCLog.e("DoctorsListUI", e.toString());
                }
				
			}
		}
	};
	
	/**
	 * The city column; a tapped city goes to handleItenClicked, which queries and closes the
	 * panel.
	 */
	private AdapterView.OnItemClickListener mDepartMainClicked = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            mDepartAdapter.setSelected(position);
            try {
                Object obj = mDepartAdapter.getItem(position);
                if (obj != null)
                {
                      handleItenClicked(obj);
                }

            } catch (Exception e) {
                SCLog.e("DoctorsListUI", e.toString());
            }
		}
	};

    /**
     * Repeats the province branch of mAreaMainClicked for a given position. If mAreas is empty,
     * getItem may throw, and the exception is only logged.
     */
    private void setAreaMainClickedItem(int position)
    {
	  	mAreaAdapter.setSelected(position);
        try {
            Object obj = mAreaAdapter.getItem(position);
            if (obj != null)
            {
            	handleItenClicked(obj);
            }
        } catch (Exception e) {
            SCLog.e("DoctorsListUI", e.toString());
        }
		
    }

    /**
     * A province with cities only fills the city column, without a query, and one with no cities
     * does nothing. A city or group resets paging, replaces one filter, clears the other, queries,
     * and closes the panel.
     */
    private void handleItenClicked(Object obj)
    {
		
		if (obj instanceof Province) {
			Province p = (Province) obj;
			if (p.getCitys().size() != 0) {
                mDepartLv.setVisibility(View.VISIBLE);
				mDepartAdapter.setCityData(p.getCitys());
			}
		}
		else if (obj instanceof City) {
			mFreshCount = 1;
			// Shown again here; the next message that reaches mHandler dismisses it.
			if(mProgressDialog != null) mProgressDialog.show();
			City city = (City) obj;
			mCityID 	= city.getId();
			mStartIndex = 0;
			mDepartID	= "";
			queryDoctors();
			hideScrollBar();
		}
		else if (obj instanceof DepartGroup) {
			DepartGroup g = (DepartGroup) obj;
			if(mProgressDialog != null) mProgressDialog.show();
			mFreshCount = 1;

			mDepartID 	= g.getPid();
			mStartIndex = 0;
			mCityID 	= "";
			queryDoctors();
			hideScrollBar();
		}
    	
    }

	/**
	 * TextUtils.isEmpty treats null as empty, so null ids become "" before the request. The start
	 * 0, page size 1000 and empty string are passed unchanged on every call.
	 */
	private void queryDoctors() 
	{
		if (TextUtils.isEmpty(mDepartID))
		{
			mDepartID = "";
		}
		if (TextUtils.isEmpty(mCityID)) 
		{
			mCityID = "";
		}
		mStartIndex = mDoctors.size();
		HttpsConnect.getInstance().doDefaultDoctorsList(0, mCityID, mDepartID, "", 1000, this);
	}
 	/**
 	 * Returns to the closed state. Removing the indicator makes the child count 0, which
 	 * doTranslate reads as closed, and resetting mCurrentIndex means the next tab tap always
 	 * opens.
 	 */
 	private  void  hideScrollBar()
	{
	  	mAreaAdapter.setSelected	(-1);
	    mDepartAdapter.setSelected	(-1);
	    mCurrentIndex = -99;
	    mScrollPanel.removeAllViews();
	    mConditionPanel.setVisibility(View.GONE);
	    mDepartLv.setVisibility(View.INVISIBLE);
	    mDefaultSearchLv.setVisibility(View.VISIBLE);
	    mAreaTabImageView.setBackgroundResource(R.drawable.consult_arrow_down);
	    mDepartTabImageView.setBackgroundResource(R.drawable.consult_arrow_down);
	    mAreaTabTextView.setTextColor(getResources().getColor(R.color.color_707273));
	    mDepartTabTextView.setTextColor(getResources().getColor(R.color.color_707273));
 	}

    /**
     * Created with the no-argument Handler, so messages run on the looper of the thread that built
     * the fragment. Each message first dismisses the progress dialog, whatever its code.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	if (mProgressDialog != null){
        		mProgressDialog.dismiss();
        	}
            switch (msg.what) {
                case WHAT_DOCTOR_UPDATE:
                    // Ends the refresh animation, then hands the list to the adapter and shows the
                    // empty label only when the list has no doctors.
                    mPullPool.onPullDownRefreshComplete();
    				setLastUpdateTime();
                    mDoctorAdapter.addDatas(mDoctors);
                    if(mDoctors.size() == 0 ){  
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText(R.string.no_data);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    break;
                case WHAT_AREA_UPDATE:
                	 if(mAreas.size() ==0)
                     {  SCLog.e("DoctorsListUI", " area or depart is null");  }
                    break;
                case WHAT_DEPART_UPDATE:
					if (mDeparts.size() == 0) {
						SCLog.e("DoctorsListUI", " area or depart is null");
					}
					break;
				case WHAT_ERROR:
					// Both refresh directions are completed so that no loading indicator stays
					// stuck after a failure.
					mPullPool.onPullUpRefreshComplete();
					mPullPool.onPullDownRefreshComplete();
					setLastUpdateTime();
					setEmptyViewText(mActivity.getString(R.string.download_data_error));					
					break;
            }
        }

    };

    /**
     * The dialog reference is cleared, so a later handler message skips the dismiss.
     */
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	 if ( mProgressDialog != null)
         {
    		 mProgressDialog.dismiss();
    		 mProgressDialog = null;
         }
    }
}
