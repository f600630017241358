/*
 * Drives the recommendation screen: it installs the recommend1 layout into the given Activity,
 * starts ElementViewFloatingService, and shows a person's data in a header and a ViewPager of
 * cells. A cell tap goes through mOnElementViewClick. An empty cell opens the share panel, a
 * pop-show cell fetches detail counts into a dialog, and any other cell fetches that person's
 * second-level list and switches the header to level 2. changeTop records which header is shown in
 * mLevel (mTop1 for level 1, mTop2 for level 2), and inflateTopDel fills that header's texts 450
 * ms later.
 */
package com.brinofen.rentarix.consult.util.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cb.HttpResponse2;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.consult.util.recommend.entity.Indirect;
import com.brinofen.rentarix.consult.util.recommend.entity.IndirectDetail;
import com.brinofen.rentarix.consult.util.recommend.entity.IndirectPerson;
import com.brinofen.rentarix.consult.util.recommend.entity.Params;
import com.brinofen.rentarix.consult.view.CustomProgressDialog;
import com.brinofen.rentarix.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

public class RecommendUtil {
	private Activity mAct;
	private PersonInfo mData;
	/**
	 * Holds -1 before the first changeTop, then 0, 1 or 2 for the header currently shown.
	 */
	private int mLevel = -1;
	private ViewPager mViewPager;
	private ViewGroup mTop;
	private ViewGroup mTop1;
	private ViewGroup mTop2;
	private View backView;
	private MyPagerAdapger mAdapter;
	/**
	 * Runs on release over a cell. It first collects the cell's screen position, the header's
	 * centre, the size ratios, color, edge and status-bar height into Params, then decides what
	 * the tap does.
	 */
	private RecommendContentView.OnElementViewClick mOnElementViewClick = new RecommendContentView.OnElementViewClick() {
		@Override
		public void onElementViewClick(RecommendContentView contentView,
				ElementView ev) {
			Log.e("->->", String.valueOf(ev.index));
			int[] locationFrom = new int[2];
			int[] locationTo = new int[2];
			
			mTop.getLocationOnScreen(locationTo);
			
			Rect rect = new Rect();
			// The local visible rect's right and bottom are taken as the visible width and height,
			// first of the header and then of the tapped cell.
			mTop.getLocalVisibleRect(rect);
			int topw = rect.right;
			int toph = rect.bottom;
			
			ev.getLocalVisibleRect(rect);
			
			// Writes shared static ratios into AnimUtil as header size divided by cell size; for
			// example, a 1000×400 header over a 250×284 cell gives PER_WIDTH 4.0 and PER_HEIGHT
			// about 1.41.
			AnimUtil.PER_HEIGHT = toph * 1.0f / rect.bottom;
			AnimUtil.PER_WIDTH = topw * 1.0f / rect.right;
			
			ev.getLocationOnScreen(locationFrom);
			
			View rootView = ev.getRootView();
			Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);
			// The top of the window's visible display frame is used as the status bar height.
			int statusBarHeight = r.top;
			
			// One pixel is added to the truncated edge length.
			int edge = (int)ev.getEdge() + 1;
			int color = ev.getColor();
			
			float evw = ev.getW();
			float evh = ev.getH();
			
			// Moves the target from the header's top-left so that a cell of size evw×evh lands
			// centred in it; a 1000 px header and a 250 px cell add 375 px.
			locationTo[0] += (topw - evw)/2;
			locationTo[1] += (toph - evh)/2;
			
			Params p = new Params();
			p.setFromX(locationFrom[0]);
			p.setFromY(locationFrom[1]);
			p.setToX(locationTo[0]);
			p.setToY(locationTo[1]);
			p.setColor(color);
			p.setEdge(edge);
			p.setStatusHeight(statusBarHeight);
			
			final PersonInfo data = ev.getPersonInfo();
			// A cell with no PersonInfo is empty, and tapping it opens sharing instead.
			if(data == null){
				shareContent();
			}else{
				if(data.isPopShow()){
					showData(data);
				}else{
					displayData(data,p);
				}
			}
		}
	
		
	};
	public RecommendUtil(Activity act){
		mAct = act;
		// Replaces the Activity's content view, so every findViewById below resolves within
		// recommend1.
		mAct.setContentView(R.layout.recommend1);
		initViews();
	}
	
	private void initViews(){
		Intent intent = new Intent();
		intent.setClass(mAct, ElementViewFloatingService.class);
		mAct.startService(intent);
		
		mTop = findViewById(R.id.rec_top);
		mTop1 = findViewById(R.id.top1);
		mTop2 = findViewById(R.id.top2);
		backView = findViewById(R.id.tv_back);
		backView.setVisibility(View.GONE);
		// Back always returns to level 1 with the data stored by setDatas, then fades the pager in
		// on the reloaded adapter.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTop(1);
				inflateTopDel(mData, 1);
				mAdapter.setData(mData);
				AnimUtil.startAnimAlpha(mViewPager, mAdapter);
			}
		});
		mViewPager = findViewById(R.id.viewpager);
		mAdapter = new MyPagerAdapger();
		mAdapter.setOnElementViewClick(mOnElementViewClick);
		mViewPager.setAdapter(mAdapter);
		
		findViewById(R.id.tv_txt_recommend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareContent();
			}
		});
	}
	
	/**
	 * Stores data as mData, which the back button returns to. It shows mTop2 if it was hidden,
	 * requests the level-1 header and loads the pager.
	 */
	public void setDatas(PersonInfo data){
		mData = data;
		if(mTop2.getVisibility() == View.GONE){
			mTop2.setVisibility(View.VISIBLE);
		}
		changeTop(1);
		inflateTopDel(data,1);
		mAdapter.setData(mData);
	}
	/**
	 * Fetches request type 2 for the tapped person's phone; an empty phone number makes the tap do
	 * nothing.
	 */
	private void displayData(final PersonInfo data,final Params p){
		String phone = data.getPhoneNum();
		if(!TextUtils.isEmpty(phone)){
			final Dialog dialog = CustomProgressDialog.createDialog(mAct, false);
			dialog.show();
			HttpsConnect.getInstance().reqGetRecommend(2,phone, new HttpResponse2<Indirect>() {
				@Override
				public void onResponse(boolean isOk,String ret,Indirect t) {
					// A failed request only shows a toast, and processing still continues if a
					// result object came back.
					if(!isOk){
						ToastUtil.showMessage(R.string.consult_request_net_error1);
					}
					if(t == null){
						dialog.dismiss();
						return;
					}
					// The cast requires the tapped PersonInfo to be a MyPersonInfo; the reply's
					// three level counts are written onto it as strings.
					MyPersonInfo mp = (MyPersonInfo) data;
					mp.setDiamondsNum(String.valueOf(t.getSlv1VipNum()));
					mp.setGoldNum(String.valueOf(t.getSlv2VipNum()));
					mp.setSilverNum(String.valueOf(t.getSlv3VipNum()));
					List<IndirectPerson> tmp = t.getSecondLvlList();
					if(tmp != null){
						List<PersonInfo> tmpdatas = new ArrayList<PersonInfo>();
						for(IndirectPerson ip : tmp){
							MyPersonInfo mip = new MyPersonInfo();
							mip.setName(ip.getSecondLvlName());
							mip.setMoney(ip.getSecondMoney());
							mip.setPhoneNum(ip.getSecondLvlPhone());
							// Entries built here are marked pop-show, so tapping one of them later
							// goes to showData instead of fetching another level.
							mip.setPopShow(true);
							tmpdatas.add(mip);
						}
						mp.setRecommend(tmpdatas);
					}
					
					// When the reply has no second-level list, the person's earlier recommend list
					// is kept.
					displayIndirectData(data,p);
					dialog.dismiss();
				}
			});
		}
	}
	
	private void displayIndirectData(final PersonInfo data,final Params p){
		// The broadcast and every view change run on the UI thread through runOnUiThread,
		// whichever thread delivered the reply.
		mAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Sends the Params collected at tap time under this action name and extra key.
				Intent intent = new Intent("ElementViewFloatingService.STARTELEMENTVIEWANIM");
				intent.putExtra("ElementViewFloatingService.PARAMS", p);
				mAct.sendBroadcast(intent);
				
				changeTop(2);
				inflateTopDel(data,2);
				mAdapter.setData(data);
				AnimUtil.startAnimAlpha(mViewPager, mAdapter);
			}
		});
	}
	
	private void showData(final PersonInfo data){
		String phone = data.getPhoneNum();
		if(!TextUtils.isEmpty(phone)){
			final Dialog dialog = CustomProgressDialog.createDialog(mAct, false);
			dialog.show();
			// Request type 3 returns level counts only, and they overwrite the person's counts
			// before the dialog shows them.
			HttpsConnect.getInstance().reqGetRecommend(3,phone, new HttpResponse2<IndirectDetail>() {
				@Override
				public void onResponse(boolean isOk,String ret,IndirectDetail t) {
					if(!isOk){
						ToastUtil.showMessage(R.string.consult_request_net_error1);
					}
					if(t == null){
						dialog.dismiss();
						return;
					}
					MyPersonInfo mp = (MyPersonInfo) data;
					mp.setDiamondsNum(String.valueOf(t.getLv1VipNum()));
					mp.setGoldNum(String.valueOf(t.getLv2VipNum()));
					mp.setSilverNum(String.valueOf(t.getLv3VipNum()));
					
					showIndirectDetail(mp);
					dialog.dismiss();
				}
			});
		}
	}
	private void showIndirectDetail(final PersonInfo data){
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Builds a new top5 view and a new dialog on each call, using the loading_dialog
				// style and the dialogWindowAnim animations.
				View v = mAct.getLayoutInflater().inflate(R.layout.top5, null);
				TextView tvDiamonds = (TextView) v.findViewById(R.id.tv_diamonds);
				TextView tvGold = (TextView) v.findViewById(R.id.tv_gold);
				TextView tvSilver = (TextView) v.findViewById(R.id.tv_silver);
				
				TextView tvName = (TextView) v.findViewById(R.id.tv_name);
				TextView tvMoney = (TextView) v.findViewById(R.id.tv_money);
				tvDiamonds.setText(data.getDiamondsNum());
				tvGold.setText(data.getGoldNum());
				tvSilver.setText(data.getSilverNum());
				tvName.setText(data.getName());
				tvMoney.setText(data.getMoney(1,tvMoney));
				Dialog dialog = new Dialog(mAct,R.style.loading_dialog);
				dialog.setContentView(v);
				dialog.getWindow().setWindowAnimations(
						R.style.dialogWindowAnim);
				dialog.show();
			}
		});
	}
	
	private void inflateTopDel(final PersonInfo data,final int level){
		// The Handler takes the Looper of the calling thread, so callers must be on a Looper
		// thread. The 450 ms delay means the texts change after changeTop has started its
		// animation.
		Handler  han = new Handler();
		han.postDelayed(new Runnable() {
			@Override
			public void run() {
				inflateTop(data, level);
			}
		}, 450);
	}
	private void changeTop(int level){
		// The first call only plays the initial animations on both headers and sets mLevel to 0,
		// whatever level was asked for, so the back button stays hidden.
		if(mLevel == -1){
			AnimUtil.startAllChildAnim(mTop2, 1,0,0);
			AnimUtil.startAllChildAnim(mTop1,1,0,1);
			mLevel = 0;
			return;
		}
		// Asking for the header already shown replays its animation and leaves the state
		// unchanged.
		if(mLevel == level){
			if(level == 1){
				AnimUtil.startAnimTopView(mTop1);
			}else if(level == 2){
				AnimUtil.startAnimTopView(mTop2);
			}
			return;
		}
		// Switching levels animates from one header to the other, and the back button shows only
		// on level 2; for example 0 → 2 shows it and 2 → 1 hides it.
		if(level == 2){
			backView.setVisibility(View.VISIBLE);
			AnimUtil.startAnimTopView(mTop1, mTop2);
			mLevel = 2;
		}else if(level == 1){
			backView.setVisibility(View.GONE);
			AnimUtil.startAnimTopView(mTop2,mTop1);
			mLevel = 1;
			
		}
	}
	private void inflateTop(PersonInfo data, int level) {
		// A null person is shown as an empty MyPersonInfo. The level must be 1 or 2, because only
		// those branches set tvName and tvMoney.
		if(data == null){
			data = new MyPersonInfo();
		}
		TextView tvName = null;
		TextView tvMoney = null;
		if(level == 2){
			// Counts and name are looked up under mTop, but money is looked up under the header
			// for the level, since the id tv_money is searched for in each header separately.
			TextView tvDiamonds = (TextView) mTop.findViewById(R.id.tv_diamonds);
			TextView tvGold = (TextView) mTop.findViewById(R.id.tv_gold);
			TextView tvSilver = (TextView) mTop.findViewById(R.id.tv_silver);
			tvName = (TextView) mTop.findViewById(R.id.tv_name2);
			tvMoney = (TextView) mTop2.findViewById(R.id.tv_money);
			
			tvDiamonds.setText(data.getDiamondsNum());
			tvGold.setText(data.getGoldNum());
			tvSilver.setText(data.getSilverNum());
		}else if(level == 1){
			TextView tvDirectly = (TextView) mTop.findViewById(R.id.tv_num);
			TextView tvRecommend = (TextView) mTop.findViewById(R.id.tv_num1);
			tvName = (TextView) mTop.findViewById(R.id.tv_name1);
			tvMoney = (TextView) mTop1.findViewById(R.id.tv_money);
			
			tvDirectly.setText(data.getDirectPersonNum() + "人");
			tvRecommend.setText(data.getIndirectPersonNum()+ "人");
		}
		
		tvName.setText(data.getName());
		tvMoney.setText(data.getMoney(1,tvMoney));
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findViewById(int id){
		return (T) mAct.findViewById(id);
	}
	
	private void shareContent(){
		// Configures the share controller from scratch on every call, then opens the share panel.
		// It sets the SSO handlers, the four platforms in panel order, the text content, the link,
		// the WeChat handlers and the SMS content.
		UMSocialService mShareController = UMServiceFactory.getUMSocialService("com.umeng.share");
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		mShareController.getConfig().setSsoHandler(new SinaSsoHandler());
		mShareController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		SHARE_MEDIA[] ml = new SHARE_MEDIA[4];
		ml[0] = SHARE_MEDIA.WEIXIN_CIRCLE;
		ml[1] = SHARE_MEDIA.WEIXIN;
		ml[2] = SHARE_MEDIA.SINA;
		ml[3] = SHARE_MEDIA.SMS;
		mShareController.getConfig().setPlatforms(ml);
		String shareContent = mAct.getString(R.string.share_doctor_recommend_content);
		mShareController.setShareContent(shareContent);
		// The link from share_link_url is registered under the RENREN media key.
		mShareController.setAppWebSite(SHARE_MEDIA.RENREN, mAct.getString(R.string.share_link_url));
		
		//weixin
		UMWXHandler wxHandler = new UMWXHandler(mAct,mAct.getString(R.string.share_weixin_appId),mAct.getString(R.string.share_weixin_appKey));
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mAct,mAct.getString(R.string.share_weixin_appId),mAct.getString(R.string.share_weixin_appKey));
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 短信平台
		SmsShareContent smsShareContent = new SmsShareContent();
		smsShareContent.setShareContent(mAct.getString(R.string.share_sms_content));
		mShareController.setShareMedia(smsShareContent);

		mShareController.openShare(mAct, false);
	}
	
	
}
