/*
 * Lists consult conversations from the shared CommunicationUI.Inqurysessions. Each resume and each
 * ACTION_REQUIRY broadcast copy that list into mSessions. The adapter and click handler read only
 * that copy, so rows and taps use the same snapshot. A tap opens chat with the contact's id,
 * number, name and unread count, marked "isdoctor_paints".
 */
package com.brinofen.rentarix.consult.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CommunicationUI;
import com.brinofen.rentarix.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 医患会话列表（会话列表中 userdata 含“医患”的会话，CommunicationUI.Inqurysessions）
 */
public class ConsultMesListActivity extends AbstractActivity {

	/**
	 * Registered in bindView and unregistered in onDestroy, so it refreshes the list even while
	 * the screen is paused.
	 */
	private static final String ACTION_REQUIRY = "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE_REQUIRY";

	/**
	 * The snapshot that positions index into; the shared list is never modified here.
	 */
	private List<IMConversation> mSessions = new ArrayList<IMConversation>();
	private SessionAdapter mAdapter;
	private TextView mEmpty;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected int getLayoutID() {
		return R.layout.consult_mes_list;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_consult_mes, true, false);
		mEmpty = (TextView) findViewById(R.id.consult_mes_empty);
		ListView listView = (ListView) findViewById(R.id.consult_mes_list);
		mAdapter = new SessionAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the snapshot from the last refresh.
				IMConversation c = mSessions.get(position);
				CCPAppManager.doStartChatAction(ConsultMesListActivity.this, c.getContactId(), c.getMobileNum(),
						c.getUserName(), c.getUnreadCount(), "isdoctor_paints");
			}
		});
		registerReceiver(mReceiver, new IntentFilter(ACTION_REQUIRY));
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		// Contents are copied, not the reference, and the empty label shows when the copy has zero
		// entries.
		mSessions.clear();
		mSessions.addAll(CommunicationUI.Inqurysessions);
		mAdapter.notifyDataSetChanged();
		mEmpty.setVisibility(mSessions.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class SessionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mSessions.size();
		}

		@Override
		public Object getItem(int position) {
			return mSessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever a refresh reorders the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field below is overwritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(ConsultMesListActivity.this).inflate(R.layout.item_consult_mes,
						parent, false);
			}
			IMConversation c = mSessions.get(position);
			// An empty user name falls back to the mobile number, and unread messages are
			// appended, e.g. "Doc (3)".
			String name = TextUtils.isEmpty(c.getUserName()) ? c.getMobileNum() : c.getUserName();
			if (c.getUnreadCount() > 0) {
				name = name + " (" + c.getUnreadCount() + ")";
			}
			((TextView) convertView.findViewById(R.id.consult_mes_name)).setText(name);
			((TextView) convertView.findViewById(R.id.consult_mes_snippet)).setText(c.getSnippet());
			((TextView) convertView.findViewById(R.id.consult_mes_time)).setText(DateUtil.getDateString(c.getDate(), 3));
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// 未注册
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
