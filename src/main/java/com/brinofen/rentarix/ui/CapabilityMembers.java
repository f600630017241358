/*
 * Shows a searchable, checkable list of contacts and turns the checked ones into a comma-separated
 * account string. Depending on the type, that string starts a talk room, opens a chat-room choice
 * dialog, or goes back to the caller as a member list. Contacts arrive through onUpdateUI and are
 * copied into mVoipAccountInfos with display names and spellings, then sorted and handed to the
 * adapter, which drops accounts already in the group named by the intent. The static positions
 * list holds indexes into mVoipAccountInfos, not into the adapter, so item clicks, checkbox
 * binding and the confirm step all map through that list. onCreate must run initResourceRefs
 * before handleIntent, because the title step writes to the search box and the confirm button.
 */
package com.brinofen.rentarix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.consult.util.ContactComparator2;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.VoipAccountInfo;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.plugin.ActionMenuItem;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Capability members.选择联系人以创建多方电话会议、聊天室或操作群组成员。
 *
 */
public class CapabilityMembers extends CASActivity implements OnItemClickListener,OnClickListener{
	
	/**
	 * Intent extra key read in handleIntent; when it is absent the screen behaves as
	 * CAPABILITY_TYPE_TALK_ROOM.
	 */
	public static final String CAPABILITY_TYPE = "capability_type";
	
	/**
	 * Values of CAPABILITY_TYPE; each one picks the title in handleTitle and the confirm action in
	 * doCapabilityIntentAction.
	 */
	public static final int CAPABILITY_TYPE_TALK_ROOM = 1;
	public static final int CAPABILITY_TYPE_CHAT_ROOM = 2;
	public static final int CAPABILITY_TYPE_CHAT_GROUP = 3;
	public static final int SIGLE_CHOICE = 5;
	public static final int MULTIPLE_CHOICE = 6;
	/**
	 * Result extra that carries the comma-separated accounts when the type is
	 * CAPABILITY_TYPE_CHAT_GROUP.
	 */
	public static final String EXTRA_MEMBERS = "extra_members";
	
	private int mCapabilityType;
	/**
	 * Full sorted contact list; positions index into it, so it is replaced only through
	 * recordData, which remaps the selection.
	 */
	private List<VoipAccountInfo> mVoipAccountInfos = new ArrayList<VoipAccountInfo>();
	/**
	 * Static, so it outlives one instance; onDestroy clears and nulls it, and onCreate recreates
	 * it. Its order is click order until recordData rebuilds it in sorted order.
	 */
	public static ArrayList<Integer> positions = new ArrayList<Integer>();
	private CapabilityContactApapter mCapabilityContactApapter;
	private ListView mListView;
	private static EditText et_search;
	private static Drawable mIconSearchDefault , mIconSearchClear ;	
	/**
	 * True while the search box shows no clear icon; afterTextChanged swaps the icons only when
	 * this flips.
	 */
	private static boolean isnull = true;
	public String mGroup;
	private Button mConfim;
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Only this request key is handled; other documents leave the list as it is.
		if(doc.getRequestKey() == "101024") {
			ArrayList<VoipAccountInfo> dataList = (ArrayList<VoipAccountInfo>) doc.getDataList();
			if(dataList != null && dataList.size() > 0) {
				findViewById(R.id.loading_tips_area).setVisibility(View.GONE);
				
			} else {
				//通讯录为空时同步数据
				ContactService.getInstance().loadCapabilityContacts(CapabilityMembers.this);
			}
			
			// The selection is remapped before the adapter sees the list, because setData removes
			// group members from dataList itself.
			recordData(dataList);
			
			mCapabilityContactApapter.setData(dataList);
			mCapabilityContactApapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the selection across reloads by account rather than by index. Example: positions is
	 * [2] and index 2 holds account "a"; after the new list is sorted, "a" lands at 0, so
	 * positions becomes [0]; accounts missing from the new list drop out.
	 */
	private void recordData(List<VoipAccountInfo> datas) {
		List<String> selected = new ArrayList<String>();
		for(Integer index : positions) {
			if(index < mVoipAccountInfos.size()) {
				selected.add(mVoipAccountInfos.get(index).getVoipaccount());
			}
		}
		// Elements are copied one by one, so later removals by the adapter from datas do not
		// shrink this list.
		mVoipAccountInfos.clear();
		if(datas != null) {
			for(VoipAccountInfo o : datas) {
				mVoipAccountInfos.add(o);
			}
		}
		
		for(VoipAccountInfo p : mVoipAccountInfos) {
			String name = Global.getDisplayName(p.getMdn());
			p.setDisplayName(name);
			// Entries without a display name keep whatever pinyin they already had.
			if(name !=null){
				String pinyin = CharactorParse.getSpell(name);
				p.setPinyin(pinyin);	
			}			
		}
		Collections.sort(mVoipAccountInfos, new ContactComparator2());
		positions.clear();
		for(int i = 0; i < mVoipAccountInfos.size(); i++) {
			if(selected.contains(mVoipAccountInfos.get(i).getVoipaccount())) {
				positions.add(i);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		
		// An earlier instance's onDestroy may have nulled the shared list, so it is rebuilt here
		// before handleTitle reads its size.
		if(positions == null) {
			positions = new ArrayList<Integer>();
		}
		
		// Must come before handleIntent, which may write to mConfim and et_search through
		// handleTitle.
		initResourceRefs();
		
		handleIntent(getIntent());
		
		// Results come back through onUpdateUI.
		ContactService.getInstance().loadCapabilityContacts(CapabilityMembers.this);
		mCapabilityContactApapter = new CapabilityContactApapter(this);
		mListView.setAdapter(mCapabilityContactApapter);
		
		// Only the chat-room type starts with the action bar items enabled; the others wait for
		// onItemClick to enable them once something is checked.
		if(mCapabilityType != CAPABILITY_TYPE_CHAT_ROOM) {
			setAllActionBarMenuItemEnabled(false);
		} else {
			setAllActionBarMenuItemEnabled(true);
		}
		String[] str = new String[] { "com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS" };
		// Contact sync broadcasts trigger a reload in onReceiveBroadcast.
		registerReceiver(str);
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		//同步联系人数据
		if ("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS".equals(intent.getAction())) {
			ContactService.getInstance().loadCapabilityContacts(
					CapabilityMembers.this);
		}
	}
	
	/**
	 * 按搜索关键字（拼音）过滤联系人列表
	 */
	public void filterContactData(String content) {
		List<VoipAccountInfo> tmp = new ArrayList<VoipAccountInfo>();
		tmp.clear();
		// An empty query shows every contact; otherwise the query is first turned into its
		// spelling, so typed characters match entries by pinyin.
		if(TextUtils.isEmpty(content)) {
			for(VoipAccountInfo o : mVoipAccountInfos) {
				tmp.add(o);
			}
		} else {
			
			String result = CharactorParse.getSpell(content);
			for(VoipAccountInfo o : mVoipAccountInfos) {
				if(ContactComparator2.contains(o, result)) {
					tmp.add(o);
				}				
			}
		}
		
		// Sorting this copy leaves mVoipAccountInfos, and the indexes in positions, untouched.
		Collections.sort(tmp, new ContactComparator2());
		mCapabilityContactApapter.setData(tmp);
		mCapabilityContactApapter.notifyDataSetChanged();
	}
	
	private void initResourceRefs() {	
		et_search = ((EditText) findViewById(R.id.search_name2));	
		Resources rs = getResources();
		mIconSearchDefault = rs.getDrawable(R.drawable.search);
		mIconSearchClear = rs.getDrawable(R.drawable.txt_search_clear);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterContactData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					// Icons change only on the transition between empty and non-empty text, not on
					// every keystroke.
					if(isnull==false){
						et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, null, null);
						isnull = true;
					}
				} else if(isnull) {
					isnull = false;
					et_search.setCompoundDrawablesWithIntrinsicBounds(mIconSearchDefault, null, mIconSearchClear, null);
					et_search.setPadding(10, 0, 18, 0);
				}
			}
		});

		et_search.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean eat = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int curX = (int) event.getX();
					// The rightmost 38 pixels count as the clear icon; a tap there while text is
					// present empties the box.
					if (curX > v.getWidth() - 38) {
						if (!TextUtils.isEmpty(et_search.getText())) {
							et_search.setText("");
							// The input type is set to TYPE_NULL while the event is forwarded and
							// then restored, so the forwarded tap is processed while the field
							// reports no text input type; returning true consumes the original
							// event.
							int cacheInputType = et_search.getInputType();
							et_search.setInputType(InputType.TYPE_NULL);
							et_search.onTouchEvent(event);
							et_search.setInputType(cacheInputType);
							eat = true;
						}
					}
					break;
				}
				return eat ;
			}
		});		
		
		mListView = (ListView) this.findViewById(R.id.address_contactlist);
		mListView.setOnItemClickListener(this);
		mConfim = (Button) this.findViewById(R.id.id_confirm);
		mConfim.setOnClickListener(this);
	}
	
	private void handleIntent(Intent intent) {
		// A missing type defaults to talk room.
		mCapabilityType = intent.getIntExtra(CAPABILITY_TYPE, CAPABILITY_TYPE_TALK_ROOM);
		mGroup = intent.getStringExtra("group_id");
		// Title and button text are set only when a group id is supplied.
		if(!TextUtils.isEmpty(mGroup)){
		handleTitle(mCapabilityType);
		}
	}

	private void handleTitle(int capabilityType) {
	 setDisplayShowHomeEnalbed(false);
		switch (capabilityType) {
		case CAPABILITY_TYPE_TALK_ROOM:
			setActionBarTitle(R.string.apptitle_do_talkroom);
			mConfim.setText(R.string.str_begin_to_talkroom);
			break;
		case CAPABILITY_TYPE_CHAT_ROOM:
			setActionBarTitle(R.string.apptitle_do_chatroom);
			mConfim.setText(R.string.str_begin_to_chatroom);
			break;
		// Any other type, including CAPABILITY_TYPE_CHAT_GROUP, gets a generic title and a visible
		// search box, and the confirm button keeps its layout text.
		default:
			setActionBarTitle(R.string.select_contacts);
			et_search.setVisibility(View.VISIBLE);
			break;
		}
		// The label is radar_ok_count filled with the OK text and the current count; for example,
		// 3 checked contacts give the OK text with 3.
		setActionButtonText(getString(R.string.radar_ok_count, getCapabilityStart(mCapabilityType),positions.size()));
	}
	
	private void setActionButtonText(String buttonText) {
		// Replaces menu item 0 each time, so calling this after every click updates the count
		// shown.
		setActionMenuItem(0, buttonText, new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// More than 100 checked contacts show a notice and nothing runs; otherwise the
				// confirm button's onClick performs the action.
				if(positions.size()>100){
					ToastUtil.showMessage(R.string.invite_to_party);
				return false;
				}else{
				mConfim.performClick();
				return true;
				}
			}
		},ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VoipAccountInfo voipAccountInfo = mCapabilityContactApapter.getItem(position);
		if(voipAccountInfo!=null){
			// The signed-in user's own entry cannot be toggled.
			if(Global.clientInfo().getUserid().equals(voipAccountInfo.getUserid())){
			return;	
			}
		}
		// The adapter holds a filtered list in a different order, so the item is mapped back by
		// indexOf; -1, which a null item also gives, ignores the click.
		int index = mVoipAccountInfos.indexOf(voipAccountInfo);
		if(index < 0) {
			return;
		}
		if (positions.contains(index)) {
			// The Integer cast makes remove drop the value rather than the element at that index;
			// for example, with positions [5, 1] and index 1, this leaves [5].
			positions.remove((Integer) index);
		} else {
			positions.add(index);
		}
		mCapabilityContactApapter.notifyDataSetChanged();
		getCapabilityTips(mCapabilityType);
		// 刷新操作按钮
		setActionButtonText(getString(R.string.radar_ok_count, getCapabilityStart(mCapabilityType),positions.size()));
		
		// Action items stay enabled only while at least one contact is checked.
		setAllActionBarMenuItemEnabled(positions.size() > 0);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_confirm) {
			StringBuffer mCapabilityBuffer = new StringBuffer();
            // Builds "a,b," in positions order, then strips the last comma to get "a,b"; with
            // nothing checked the string stays empty.
            for (Integer position : positions) {
                VoipAccountInfo voipAccountInfo = mVoipAccountInfos.get(position);
                if(voipAccountInfo != null)
                    mCapabilityBuffer.append(voipAccountInfo.getVoipaccount()).append(",");
            }
            String capabilityStr = mCapabilityBuffer.toString();
            if(mCapabilityBuffer.length() > 0) {
	            capabilityStr = mCapabilityBuffer.substring(0, mCapabilityBuffer.length() - 1);
			}
            //此处判断是否执行以后操作
            boolean finish = doCapabilityIntentAction(capabilityStr);
            // Talk room and group types close here; the chat-room type closes from its dialog
            // instead.
            if(finish) {
            	finish();
            }
		}
	}
	
	
	/**
	 * Returns whether the screen should close right away; a type outside the three known ones does
	 * nothing and still returns true.
	 */
	private boolean doCapabilityIntentAction(String voipAccountStr) {
		boolean finish = true;
		switch (mCapabilityType) {
		case CAPABILITY_TYPE_TALK_ROOM:
			CCPAppManager.doCreateTalkRoom(CapabilityMembers.this, voipAccountStr);
			break;
		case CAPABILITY_TYPE_CHAT_ROOM:
			finish = false;
			showMultiMobilePhoneChoice(voipAccountStr);
			break;
		case CAPABILITY_TYPE_CHAT_GROUP:
			doOperateMembers(voipAccountStr);
			break;
		}
		return finish;
	}
	
	private void showMultiMobilePhoneChoice(final String voipAccounts) {
		CCPAlertBuilder mCCPAlertBuilder = new CCPAlertBuilder(this);
		// Not cancelable, so the dialog can only be left through its cancel button or one of the
		// two options.
		mCCPAlertBuilder.setCancleble(false)
		.setTitle(R.string.setting_chatroom_tips)
		.setNegativeButton(R.string.dialog_cancel_button,null);
		
		View ll = View.inflate(this, R.layout.ccp_alert_switch, null);
		final LinearLayout container = (LinearLayout) ll.findViewById(R.id.switcher_container);
		
		TextView tip = (TextView) ll.findViewById(R.id.tips_tv);
		tip.setText(R.string.setting_chatroom_tips_0);
		tip.setVisibility(View.VISIBLE);
		setDialogItemView(container,getString(R.string.setting_chatroom_tips_1), true, voipAccounts);
		setDialogItemView(container,getString(R.string.setting_chatroom_tips_2), false, voipAccounts);
		mCCPAlertBuilder.setCustomView(ll);
		CCPAlertDialog dialog = mCCPAlertBuilder.create();
		// The dialog is stored on the container so each option's listener, created before the
		// dialog exists, can find and dismiss it.
		container.setTag(dialog);
		dialog.show();
	}
	
	private void setDialogItemView(final LinearLayout rootView ,CharSequence text ,boolean on ,final String voipAccounts) {
		
		// Each option's tag is 1 for the first, pre-checked option and 0 for the other; the tag
		// decides which chatroom call runs.
		TextView item = (TextView) View.inflate(this, R.layout.radio_btn_item, null);
		item.setText(text);
		item.setTag(on ? 1 : 0);
		rootView.addView(item);
		final String sendings = voipAccounts;
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer customer = (Integer) v.getTag();
				if(customer == 0) {
					CCPAppManager.doCreateChatroomAction(CapabilityMembers.this, sendings, null, false);
				} else {
					CCPAppManager.doCreateDefaultChatroomAction(CapabilityMembers.this,  sendings);
				}
		
				// Dismissal is posted to run after the click handling returns, while the activity
				// itself finishes at once.
				v.post(new Runnable() {
					@Override
					public void run() {
						Dialog dialog = (Dialog)rootView.getTag();
						dialog.dismiss();
					}
				});
				CapabilityMembers.this.finish();
			}
		});
		
		if(on) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_checked, 0);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.round_selector_normal, 0);
		}
	}

	private void doOperateMembers(String voipAccountStr) {
		// Writes onto the launching intent and returns it as RESULT_OK; the caller receives it
		// when finish runs.
		Intent intent = getIntent();
		intent.putExtra(EXTRA_MEMBERS, voipAccountStr);
		setResult(RESULT_OK, intent);
	}

	private String getCapabilityTips(int capabilityType) {
		return  getString(getCapabilityTipsResid(capabilityType));
	}
	
	private int getCapabilityTipsResid(int capabilityType) {
		// Types other than talk room and chat room fall back to default_empty.
		int resId = R.string.default_empty;
		switch (capabilityType) {
		case CAPABILITY_TYPE_TALK_ROOM:
			resId = R.string.talkroom_voice;
			break;
		case CAPABILITY_TYPE_CHAT_ROOM:
			resId = R.string.chatroom_voice;
			break;
		}
		return resId;
	}
	
	private String getCapabilityStart(int capabilityType) {
		return getString(getCapabilityStartResid(capabilityType));
	}
	
	private int getCapabilityStartResid(int capabilityType) {
		// Every type gets the same OK label; the argument is ignored.
		int resId = R.string.dialog_ok_button;
		return resId;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.capability_members;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared static selection keeps the next instance from starting with stale
		// checks.
		if(positions != null) {
			positions.clear();
			positions = null;
		}
		if(mCapabilityContactApapter != null) {
			mCapabilityContactApapter = null;
		}
	}
	
	/**
	 * Shows a filtered copy of the contacts; each row's checkbox state is read from positions
	 * through mVoipAccountInfos.
	 */
	public class CapabilityContactApapter extends ArrayAdapter<VoipAccountInfo> {
        private final LayoutInflater mInflater;
        private List<VoipAccountInfo> mFillData = new ArrayList<VoipAccountInfo>();
        public CapabilityContactApapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Clears the list, removes current group members from data (which changes the caller's
         * list), then adds the rest.
         */
        public void setData(List<VoipAccountInfo> data) {
            clear();
            mFillData.clear();
            if (data != null) {
            	fillter(data);
                for (VoipAccountInfo appEntry : data) {
                    add(appEntry);
                    // The hint shows the count after filtering; with an empty list the hint is not
                    // updated.
                    et_search.setHint(getResources().getString(R.string.enterprise_all_contact_search_hint,""+data.size()));
                }
            }
        }
        
        // 从列表中移除已在群组中的成员
        private void fillter(List<VoipAccountInfo> data){
        	// A null member list removes nothing. Matches by voip account are collected first and
        	// removed in a second loop, because removing inside a for-each over data would throw.
        	List<IMMember> membersAll = SQLiteManager.getInstance().queryGroupMembersByGroupId(mGroup);
        	if(data==null||membersAll==null) return;
        	List<String> voipAccounts = new ArrayList<String>();
        	List<VoipAccountInfo> delAccount = new ArrayList<VoipAccountInfo>();
        	for(IMMember d : membersAll){
        		voipAccounts.add(d.getVoipAccount());
        	}
        	for(VoipAccountInfo voipid :data){
        		if(voipAccounts.contains(voipid.getVoipaccount())){
        			delAccount.add(voipid);
        		}
        	}
        	for(VoipAccountInfo voipid :delAccount){
        		data.remove(voipid);
        	}
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            final ViewHolder mViewHolder;
            // Recycled rows reuse their ViewHolder; rows without a tag are inflated fresh.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                mViewHolder = (ViewHolder) view.getTag();
            } else {
                view = mInflater.inflate(R.layout.capability_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mUserPhoto = (ImageView) view.findViewById(R.id.avatar_iv);
                mViewHolder.mCallName = (TextView) view.findViewById(R.id.nickname_tv);
                mViewHolder.mMobileNumber = (TextView) view.findViewById(R.id.mobile_number);
                mViewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.contactitem_select_cb);
                view.setTag(mViewHolder);
            }
            final VoipAccountInfo voipCall = getItem(position);
            if (voipCall != null) {
                String mobile = voipCall.getMdn();
                String name = Global.getDisplayName(mobile);
                // With no display name, the name slot shows the number and the second line is
                // hidden but keeps its space.
                mViewHolder.mCallName.setText(TextUtils.isEmpty(name) ? mobile : name);
                mViewHolder.mMobileNumber.setText(voipCall.getMdn());
                mViewHolder.mMobileNumber.setVisibility(TextUtils.isEmpty(name) ? View.INVISIBLE : View.VISIBLE);
                
                // The own entry is detected by comparing the user id to the number; its checkbox
                // is disabled and always unchecked.
                boolean isMobil = Global.clientInfo().getUserid().equals(mobile);
                mViewHolder.mCheckBox.setEnabled(!isMobil);
                
                mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
                // Checked state is set on every bind because recycled rows still carry the
                // previous row's state.
                if(mViewHolder.mCheckBox.isEnabled()) {
                	mViewHolder.mCheckBox.setChecked(positions.contains(mVoipAccountInfos.indexOf(voipCall))? true : false);
	            } else { 
					mViewHolder.mCheckBox.setChecked(false);
				}
                CacheManager.inflateHeadByPhone(mViewHolder.mUserPhoto, mobile, R.drawable.default_nor_avatar);
                JurisdictionManager.doJurisdiction(voipCall.getVoipaccount(), mViewHolder.mMobileNumber , null);
            }
            return view;
        }
        
        
        /**
         * Caches a row's child views so getView avoids repeated lookups.
         */
        class ViewHolder {
            ImageView mUserPhoto;
            TextView mCallName;
            TextView mMobileNumber;
            CheckBox mCheckBox;
        }

    }

}
