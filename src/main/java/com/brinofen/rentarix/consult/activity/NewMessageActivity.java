package com.brinofen.rentarix.consult.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.base.AbstractActivity;
import com.brinofen.rentarix.consult.bean.PhoneContact;
import com.brinofen.rentarix.consult.util.ContactUtil;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新消息：从通讯录选一个联系人，是爱呼用户（有 VoIP 账号）时打开与他的聊天
 */
public class NewMessageActivity extends AbstractActivity {

	private List<PhoneContact> mAll = new ArrayList<PhoneContact>();
	private List<PhoneContact> mShown = new ArrayList<PhoneContact>();
	private ContactAdapter mAdapter;

	@Override
	protected int getLayoutID() {
		return R.layout.consult_new_message;
	}

	@Override
	protected void bindView() {
		setActionbar(R.string.h12b_new_message, true, false);
		List<PhoneContact> contacts = ContactUtil.getPhoneContact(this, true);
		if (contacts != null) {
			mAll.addAll(contacts);
		}
		mShown.addAll(mAll);
		ListView listView = (ListView) findViewById(R.id.new_message_list);
		mAdapter = new ContactAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startChat(mShown.get(position));
			}
		});
		((EditText) findViewById(R.id.new_message_search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString().trim());
			}
		});
	}

	private void filter(String key) {
		mShown.clear();
		for (PhoneContact c : mAll) {
			if (TextUtils.isEmpty(key) || (c.getName() != null && c.getName().contains(key))
					|| (c.getNum() != null && c.getNum().contains(key))
					|| (c.getPinyin() != null && c.getPinyin().toLowerCase().contains(key.toLowerCase()))) {
				mShown.add(c);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void startChat(PhoneContact contact) {
		String voip = null;
		try {
			voip = UserSipInfoStorage.getInstance().queryVoipIdByPhone(contact.getNum());
		} catch (Exception e) {
			LogUtil.e(LogUtil.getLogUtilsTag(NewMessageActivity.class), "voip of " + contact.getNum() + " " + e);
		}
		if (TextUtils.isEmpty(voip)) {
			ToastUtil.showMessage(R.string.h12b_not_icall_user);
			return;
		}
		CCPAppManager.doStartChatAction(this, voip, contact.getNum(), contact.getName(), 0, "");
		finish();
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public Object getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewMessageActivity.this).inflate(R.layout.item_phone_contacts,
						parent, false);
				convertView.findViewById(R.id.index).setVisibility(View.GONE);
				convertView.findViewById(R.id.index_divider).setVisibility(View.GONE);
			}
			PhoneContact c = mShown.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(c.getName());
			((TextView) convertView.findViewById(R.id.phone_num)).setText(c.getNum());
			return convertView;
		}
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
