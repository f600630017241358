/*
 * Multi-select forward picker over capability contacts, with a letter index bar. Rows built from
 * the loaded Document start unselected. The confirm button on the action bar sends every row the
 * assistant reports as selected to RetransmissionUtil in one call, then broadcasts the end action.
 * The jump entry opens the group picker.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.VoipAccountInfo;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录转发UI
 * 
 */
public class RetransUIContact extends AbstractRetransmissionUI {
	
	@Override
	protected void init() {
		mIsContact = true;
		// The confirm label is set before super.init(), so the shared setup can show it.
		mBarRightTxt = getString(R.string.app_ok);
		super.init();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		setTitle(R.string.retrans_title_contact);
		setJump(R.string.retrans_jump_contact);
		activeLetterBar(true);
		ContactService.getInstance().loadCapabilityContacts(this);
	}

	@Override
	protected void onJumpClick() {
		Intent intent = new Intent();
		intent.setClass(this, RetransUIGroup.class);
		this.startActivity(intent);
	}

	@Override
	protected void onBarRightClick() {
		DialogManager.showDialog(this, null, getString(R.string.retrans_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the conversation and group pickers, the whole selection is forwarded in a
				// single call.
				RetransmissionUtil.getInstance().handlerResult(mAssistant.getSelectedDatas());
				sendBroadcast(new Intent("AbstractRetransmissionUI.retrans.end"));
			}
		}, null);
	}

	@Override
	protected List<Data> convert(Document document) {
		List<Data> tmpData = new ArrayList<Data>();
		
		// Only documents with request key "101024" are converted; any other document gives an
		// empty list.
		if (!"101024".equals(document.getRequestKey()))
			return tmpData;
		ArrayList<VoipAccountInfo> capabilityContacts = (ArrayList<VoipAccountInfo>) document
				.getDataList();
		String mineVoip = Global.getVoip();
		for (VoipAccountInfo o : capabilityContacts) {
			Data d = new Data();
			d.num = o.getVoipaccount();
			// Skips the current user's own account and restricted contacts; names come from the
			// SIP display-name lookup, not from the account record.
			if (mineVoip.equals(d.num))
				continue;
			if (JurisdictionManager.compareJurisdiction(d.num) == 1)
				// 权限限制该好友不可被转发
				continue;
			d.name = Global.getDisplayNameBySip(d.num);
			d.phone = o.getMdn();
			d.photo = o.getPhotourl();
			d.state = false;
			tmpData.add(d);
		}
		return tmpData;
	}
}
