/*
 * Single-select forward picker over the user's groups; it is the end of the picker chain and has
 * no jump entry. convert turns each group in a "201012" document into an unselected row that
 * carries the group's name, its id and its count as text. Confirming a tap forwards that group and
 * broadcasts the end action.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.ui.base.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表转发UI
 * 
 */
public class RetransUIGroup extends AbstractRetransmissionUI {
	
	@Override
	protected void init() {
		mIsGroup = true;
		super.init();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		setTitle(R.string.retrans_title_group);
		ContactService.getInstance().doLoadGroups(this, 1);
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
		
		if (!"201012".equals(document.getRequestKey()))
			return tmpData;
		List<IMGroup> mGroups = (List<IMGroup>) document
				.getDataList();
		// Unlike the other pickers, no entry is filtered out here.
		for (IMGroup o : mGroups) {
			Data d = new Data();
			d.name = o.getName();
			d.num = o.getGroupId();
			d.count = String.valueOf(o.getCount());
			d.state = false;
			tmpData.add(d);
		}
		return tmpData;
	}
}
