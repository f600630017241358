/*
 * Screen that lists the contacts to invite and sends the invitation to a group. onCreate reads the
 * group id and the comma-separated member accounts, finishes at once if either is missing, and
 * shows their names. The invite button disables itself, shows progress and asks ContactService to
 * invite, with the confirm flag taken from the checkbox. The reply arrives in onUpdateUI, which
 * returns isNeedSure and finishes, while onError re-enables the button so the user can retry.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CapabilityMembers;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

/**
 * 邀请选中的联系人（extra_members，逗号分隔的 VoIP 账号）加入群组 group_id；
 * 返回 isNeedSure：是否要对方确认（不需确认时成员已加入，调用方刷新成员）
 */
public class GroupInviteMembers extends CASActivity implements View.OnClickListener {

	private String mGroupId;
	private String[] mMembers;
	private CheckBox mNeedSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.group_invite_members_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});

		Intent intent = getIntent();
		mGroupId = intent.getStringExtra("group_id");
		String members = intent.getStringExtra(CapabilityMembers.EXTRA_MEMBERS);
		if (TextUtils.isEmpty(mGroupId) || TextUtils.isEmpty(members)) {
			LogUtil.e(LogUtil.getLogUtilsTag(GroupInviteMembers.class), "no group or no members to invite");
			finish();
			return;
		}
		// split drops trailing empty strings but keeps inner ones, so "a,,b" gives three entries
		// with an empty middle one.
		mMembers = members.split(",");

		StringBuilder names = new StringBuilder();
		for (String sip : mMembers) {
			if (names.length() > 0) {
				names.append("、");
			}
			// Accounts without a contact name are shown as the raw account, and all entries are
			// joined with "、".
			String name = Global.getContactDisplayName(sip);
			names.append(TextUtils.isEmpty(name) ? sip : name);
		}
		((TextView) findViewById(R.id.invite_members_tv)).setText(names.toString());
		mNeedSure = (CheckBox) findViewById(R.id.invite_need_sure_cb);
		((Button) findViewById(R.id.invite_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.invite_btn) {
			// The button stays disabled until the request fails, so repeated taps do not send the
			// invitation twice.
			v.setEnabled(false);
			showConnectionProgress(0, getString(R.string.group_invite_members_progress));
			// confirm: 0 需要对方确认，1 直接加入
			ContactService.getInstance().doInviteMembersJoinGroup(this, mGroupId, mMembers,
					mNeedSure.isChecked() ? 0 : 1);
		}
	}

	@Override
	public void onError(String key, Exception error) {
		super.onError(key, error);
		closeConnectionProgress();
		// The button is re-enabled through runOnUiThread, so this callback works from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.invite_btn).setEnabled(true);
			}
		});
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		closeConnectionProgress();
		// Only the reply whose request key is "201020" closes the screen; needSure is read from
		// the checkbox again at this point, not from the moment of sending.
		if ("201020".equals(doc.getRequestKey())) {
			boolean needSure = mNeedSure.isChecked();
			if (!needSure) {
				// 群聊里提示新成员加入
				CurrentGroup.getInstance().doSendGroupTipsInviteDel(this, mMembers, false);
			}
			Intent intent = new Intent();
			intent.putExtra("isNeedSure", needSure);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_invite_members;
	}
}
