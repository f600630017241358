/*
 * Forward-target picker that lists recent one-to-one conversations. init loads the sessions, and
 * convert filters the returned Document into unselected rows. Tapping a row asks for confirmation,
 * hands that single row to RetransmissionUtil and broadcasts the end action. The jump entry moves
 * on to the contact picker.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话列表转发UI
 * 
 */
public class RetransUIComm extends AbstractRetransmissionUI {
	
	@Override
	protected void init() {
		// The flag is assigned before super.init(), so it is already in place when the shared
		// setup runs.
		mIsComm = true;
		super.init();
		overridePendingTransition(R.anim.abc_slide_in_bottom,
				R.anim.slide_left_out);
		mActionBar.setTitle(R.string.retrans_title_comm);
		setJump(R.string.retrans_jump_comm);
		ContactService.getInstance().loadIMessageSessions(this);
	}

	@Override
	protected void onJumpClick() {
		Intent intent = new Intent();
		intent.setClass(this, RetransUIContact.class);
		this.startActivity(intent);
	}

	@Override
	protected void onItemClick(final Data data) {
		DialogManager.showDialog(this, null, getString(R.string.retrans_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RetransmissionUtil.getInstance().handlerResult(data);
				sendBroadcast(new Intent("AbstractRetransmissionUI.retrans.end"));
			}
		}, null);
	}

	@Override
	protected List<Data> convert(Document document) {
		List<Data> tmpData = new ArrayList<Data>();

		// A document with any other request key yields an empty list.
		if (!"101023".equals(document.getRequestKey()))
			return tmpData;
		ArrayList<IMConversation> tmp = (ArrayList<IMConversation>) document
				.getDataList();
		for (IMConversation o : tmp) {
			String contactId = o.getContactId();
			// Skips the two system notice threads, group conversations and contacts for which
			// compareJurisdiction returns 1.
			if ("system_vip_notice".equals(contactId)
					|| "system_help_notice".equals(contactId))
				continue;
			if(TextUtil.isGroupContact(contactId))
				continue;
			Data d = new Data();
			d.name = o.getUserName();
			d.num = o.getContactId();
			if (JurisdictionManager.compareJurisdiction(d.num) == 1)
				// 权限限制该好友不可被转发
				continue;
			d.phone = o.getMobileNum();
			d.photo = getUrl(o);
			d.state = false;
			tmpData.add(d);
		}
		return tmpData;
	}

	/**
	 * Returns the other party's photo: the "to" photo from the conversation user data, or the
	 * "from" photo when the "to" photo matches the current user's own.
	 */
	private String getUrl(IMConversation conversation) {
		UserData userData = UserData.getInstance();
		String mine = Global.consultUserInfo().getPhoto();
		String side = userData.getResultByKey(conversation.getUserdata(),
				"photo_url_to");
		if (side.equals(mine))
			side = userData.getResultByKey(conversation.getUserdata(),
					"photo_url_from");
		return side;
	}
}
