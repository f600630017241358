/*
 * A form for creating a group from a name and a notice. The done menu item and the create button
 * both go through checkValidityParams, which requires both fields to be filled before
 * doCreateGroupAction stores them on a prefilled IMGroup, shows progress and calls
 * ContactService.doCreateGroup. The reply carries the new group id. onUpdateUI completes the group
 * record, saves it and the signed-in user as its only member to SQLite, then opens ChattingUI for
 * the group and finishes.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.CCPClearEditText;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;

public class CreateGroupActivity extends CASActivity implements View.OnClickListener,
		TextView.OnEditorActionListener, View.OnKeyListener {
	/**
	 * Group type values; doCreateGroupAction sends GROUP_PUBLIC as the type.
	 */
	public static final int GROUP_PUBLIC = 0;			// 非认证群	公群
	
	public static final int GROUP_AUTHENTICATION = 1;	// 认证群	
	
	public static final int GROUP_PRIVATE = 2;			// 私群
	
	private static final int DEFAULT_TYPE = 0;
	
	/**
	 * Stored on the local record and sent to the server, so both sides agree.
	 */
	private static final int DEFAULT_PERMISSION = 1;
	
	/**
	 * The starting value shown in the notice counter.
	 */
	private static final int NOTICE_MAX_LENGTH = 100;
	
	private IMGroup group;
	
	private CCPClearEditText mGroupTitle;
	
	private CCPClearEditText mGroupNotices; 
	
	private Button mCreateGroup;
	
	private TextView mGroupNoticeCount;
	
	
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Only the create reply is handled; its object is expected to be the new group id as a
		// String.
		if (!"2010211".equals(doc.getRequestKey())) {
			return;
		}
		
		String groupId = (String) doc.getObject();
		
		// onDestroy nulls group. In that case a rebuilt one holds only the initGroups defaults,
		// without the entered name and notice.
		if (this.group == null) {
			initGroups();
		}
		group.setGroupId(groupId);
		group.setCreatedDate(System.currentTimeMillis());
		// Count 1 and joined 1 match the single member row that setGroupMembers writes for the
		// creator.
		group.setCount(1);
		group.setJoined(1);
		SQLiteManager.getInstance().insertIMGroupInfo(group);
		setGroupMembers(groupId);
		closeConnectionProgress();
		
		
		Intent intent = new Intent(CreateGroupActivity.this, ChattingUI.class);
		intent.putExtra("thread_id", 0l);
		intent.putExtra("recipients", group.getGroupId());
		intent.putExtra("contact_user", group.getName());
		startActivity(intent);
		finish();
	}
	
	/**
	 * 设置当前群的群成员 ， 包含 自己
	 * @param groupId
	 */
	private void setGroupMembers(String groupId) {
		// Builds the creator's member row from the stored contact state. It relies on the lookup
		// returning an entry for the current account.
		IMMember member = new IMMember();
		ContactState.Entry contact = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(Global.clientInfo().getVoipAccount());
		member.setVoipAccount(contact.getSipaccount());
		member.setDisplayName(Global.getDisplayNameBySip(contact.getSipaccount()));
		member.setTel(contact.getMobile());
		member.setBelong(groupId);
		SQLiteManager.getInstance().insertIMGroupMember(member);
	}
	
	
	private final TextWatcher mGroupNameTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (checkNoticeEmpty() && checkNameEmpty()) {
				
				setAllActionBarMenuItemEnabled(true);
			} else {
				setAllActionBarMenuItemEnabled(false);
			}
			
		}
	};

	private final TextWatcher mGroupNoticeTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mGroupNoticeCount.setText((NOTICE_MAX_LENGTH - s.length()) + "");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (checkNoticeEmpty() && checkNameEmpty()) {
				setAllActionBarMenuItemEnabled(true);
			} else {
				setAllActionBarMenuItemEnabled(false);
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDisplayShowHomeEnalbed(false);
		setActionBarTitle(R.string.app_title_create_new_group);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});
		
		setActionMenuItem(0, R.string.top_item_desc_more, R.drawable.abc_ic_cab_done_holo_dark, new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				checkValidityParams();
				return true;
			}
		});
		
		initResourceRefs();
		initGroups();
	}

	private void initResourceRefs() {
		mGroupTitle = (CCPClearEditText) findViewById(R.id.group_name);
		mGroupNotices = (CCPClearEditText) findViewById(R.id.group_notice);
		mCreateGroup = (Button) findViewById(R.id.create);
		
		mGroupNoticeCount = (TextView) findViewById(R.id.group_notice_count);
		mGroupNoticeCount.setText(NOTICE_MAX_LENGTH + "");
		
		// The button stays wired to onClick but is hidden, so the done menu item is the visible
		// trigger.
		mCreateGroup.setVisibility(View.GONE);
		mGroupNotices.setTypeface(Typeface.DEFAULT);
		
		mGroupNotices.setOnEditorActionListener(this);
		mGroupNotices.setOnKeyListener(this);
		mCreateGroup.setOnClickListener(this);
		
	}
	
	/**
	 * Returns true when the notice has text, despite the name.
	 */
	private boolean checkNoticeEmpty() {
		return mGroupNotices != null && mGroupNotices.getText().toString().length() > 0; 
	}
	
	private boolean checkNameEmpty() {
		return mGroupTitle != null && mGroupTitle.getText().toString().length() > 0;
	}
	
	/**
	 * Fills the defaults; name and notice are added later in doCreateGroupAction.
	 */
	private void initGroups() {
		group = new IMGroup();
		group.setPermission(DEFAULT_PERMISSION);
		group.setOwner(Global.clientInfo().getVoipAccount());
		group.setType(DEFAULT_TYPE);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		group = null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.new_group;
	}
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returns false so the default editor action still runs after the keyboard is hidden.
		hideSoftKeyboard();
		return false;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			
		} 
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.create) {
			hideSoftKeyboard();
			checkValidityParams();
		}
		
	}
	
	private void checkValidityParams() {
		String groupTitle = mGroupTitle.getText().toString();
		String notice = mGroupNotices.getText().toString();
		
		// Either field empty stops creation with a toast.
		if (TextUtils.isEmpty(groupTitle) || TextUtils.isEmpty(notice)) {
			ToastUtil.showMessage(R.string.create_public_group_fail);
		} else {
			doCreateGroupAction(groupTitle, notice);
		}
	}
	
	

	/**
	 * Rechecks the name and substitutes a default notice. Through checkValidityParams an empty
	 * notice never arrives, so the default applies only to direct callers.
	 */
	public void doCreateGroupAction(final String name, String notice) {
		String _name = name;
		String _notice = notice;
		if (TextUtils.isEmpty(_name)) {
			ToastUtil.showMessage(R.string.toast_group_name_empty);
		} else {
			if (TextUtils.isEmpty(_notice)) {
				_notice = getString(R.string.group_notice_default);
			}
			group.setName(name);
			group.setDeclared(_notice);
			
			showConnectionProgress(0, getString(R.string.app_title_create_new_group));
			// The reply arrives later in onUpdateUI, which closes this progress.
			ContactService.getInstance().doCreateGroup(CreateGroupActivity.this, name, GROUP_PUBLIC, _notice, DEFAULT_PERMISSION);
		}
		
	}

}
