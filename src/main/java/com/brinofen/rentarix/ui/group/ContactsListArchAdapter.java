/*
 * An adapter that lays out a group's members followed by optional invite and remove tiles.
 * getCount adds one slot for each enabled flag. getView decides for each position whether it shows
 * a member, the invite tile or the remove tile, and records where the tiles were drawn so
 * isInviteViewItem and isRemoveViewItem can answer later clicks. setMemberList and removeMembers
 * keep mCount equal to the list size. Photo-load callbacks redraw the whole list.
 */
package com.brinofen.rentarix.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.core.tools.ContactPhotoLoader;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.plugin.applet.OnContactArchDataChangeListener;
import com.brinofen.rentarix.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class ContactsListArchAdapter extends BaseAdapter implements ContactPhotoLoader.PhotoLoadCallBack {

	/**
	 * Equals members.size() and is updated only by setMemberList and removeMembers. Positions
	 * below it are members.
	 */
	private int mCount;
	public boolean removable = false;
	public boolean inviteable = false;
	private boolean mEditMode = false;
	
	/**
	 * Stays -1 until getView draws the tile, then holds the last position where the tile was
	 * drawn.
	 */
	private int mIncreaseIndex = -1;
	private int mDecreaseIndex = -1;
	private String mCreater;
	private List<IMMember> members = new ArrayList<IMMember>();
	private OnContactArchDataChangeListener mListener;
	private String mUsername;
	private Context mContext;
	private ContactPhotoLoader mContactPhotoLoader;


	public ContactsListArchAdapter(Context context) {
		mContext = context;
		// Registers this adapter with the shared loader so finished photo loads call
		// onPhotoLoaded.
		mContactPhotoLoader = ContactPhotoLoader.getInstance();
		mContactPhotoLoader.setPhotoLoadCallBack(this);
	}

	public void setArchDataChangeListener(OnContactArchDataChangeListener listener) {
		mListener = listener;
	}

	public void setCreater(String creater) {
		mCreater = creater;
	}

	public void setEditMode(boolean edit) {
		this.mEditMode = edit;
	}


	public void setInvite(boolean inviteable) {
		this.inviteable = inviteable;
	}

	public boolean isRemovable() {
		return removable;
	}

	public boolean isEditMode() {
		return mEditMode;
	}

	public boolean isInviteable() {
		return inviteable;
	}

	public void setRemove(boolean removable) {
		this.removable = removable;
	}

	private void initData() {

	}

	@Override
	public int getCount() {
		// Example: 5 members with both flags on gives 7 slots: positions 0-4 are members, 5 is
		// invite and 6 is remove.
		return mCount + (inviteable ? 1 : 0) + (removable ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Tile positions return null; getView treats a null member as a tile.
		return position < mCount ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMMember member = null;
		int type = 0;
		if (position < mCount) {
			member = (IMMember) getItem(position);
			type = 0;
		} else if (position == mCount && inviteable && !mEditMode) {
			type = 1;
			mIncreaseIndex = position;
		} else if (position == mCount + (inviteable ? 1 : 0) && removable && !mEditMode) {
			type = 2;
			mDecreaseIndex = position;
		}

		View view = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.group_roominfo_contact, null);
		} else {
			view = convertView;
		}

		ViewHolder mViewHolder = null;
		// A freshly inflated view has no tag. createViewHolder stores the holder as the tag, so
		// recycled views reuse the lookups.
		if (view.getTag() == null) {
			mViewHolder = createViewHolder(view);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		if (member != null) {
			final String sip = member.getVoipAccount();
			String userDisplayName = "";
			if (!TextUtils.isEmpty(sip)) {
				userDisplayName = Global.getContactDisplayName(sip);
			} 
			// Falls back to the member's own display name when the contact lookup is empty or only
			// echoes the member's phone number.
			if ((TextUtils.isEmpty(userDisplayName) ||  (!TextUtils.isEmpty(userDisplayName) 
	    			&& !TextUtils.isEmpty(member.getTel())
	    			&& userDisplayName.equals(member.getTel())))) {
				userDisplayName = member.getDisplayName();
			} 
			mViewHolder.roomContactName.setText(userDisplayName);
			if (member.getIsBan() != 0) {
				// The ban marker is shown only when the signed-in account is the group creator.
				if (!Global.clientInfo().getVoipAccount().equals(mCreater)) {
					mViewHolder.roomContactStatus.setVisibility(View.GONE);
				} else {
					mViewHolder.roomContactStatus.setVisibility(View.VISIBLE);
				}
			} else {
				mViewHolder.roomContactStatus.setVisibility(View.GONE);
			}
			final String phone = UserSipInfoStorage.getInstance().getMobilePhoneBySip(sip);
			
			// Resets the background so a recycled add or delete selector does not linger behind
			// the head image.
			mViewHolder.roomImage.setBackgroundResource(R.drawable.ccp_trans);
			CacheManager.inflateHeadByPhone(mViewHolder.roomImage, phone, R.drawable.icon_touxiang_persion_gray, false);
			mViewHolder.roomContactName.setVisibility(View.VISIBLE);
				
		}  else {
			// Tiles hide the name, span, ban marker and delete badge, and show only the add,
			// delete or blank image for their type.
			mViewHolder.roomContactName.setVisibility(View.INVISIBLE);
			mViewHolder.roomContactNameSpan.setVisibility(View.GONE);
			mViewHolder.roomContactStatus.setVisibility(View.GONE);
			mViewHolder.roomInfoDel.setVisibility(View.GONE);
			if (type == 1) {
				mViewHolder.roomImage.setBackgroundResource(R.drawable.big_add_selector);
			} else if (type == 2) {
				mViewHolder.roomImage.setBackgroundResource(R.drawable.big_del_selector);
			} else {
				mViewHolder.roomImage.setBackgroundResource(R.drawable.ccp_trans);
			}
		}

		// The delete badge appears in edit mode on every member except the signed-in user.
		if (mEditMode && member != null && !member.getVoipAccount().equals(Global.clientInfo().getVoipAccount())) {
			mViewHolder.roomInfoDel.setVisibility(View.VISIBLE);
			
			mViewHolder.roomInfoDel.setOnClickListener(null);
		} else {
			
			mViewHolder.roomInfoDel.setOnClickListener(null);
			mViewHolder.roomInfoDel.setVisibility(View.GONE);
		}

		return view;
	}

	public void notifyChanged() {

	}

	public void setMemberList(List<IMMember> list) {
		this.members.clear();
		this.members.addAll(list);
		mCount = this.members.size();
		notifyDataSetChanged();
	}

	/**
	 * Matches members by VoIP account. Matches are collected first and removed afterwards, because
	 * removing while iterating would throw. Accounts not in the list are ignored.
	 */
	public void removeMembers(String... members) {
		ArrayList<IMMember> waitRemove = new ArrayList<IMMember>();
		for (IMMember group : this.members) {
			for (int index = 0; index < members.length; index++) {
				if (group.getVoipAccount().equals(members[index])) {
					waitRemove.add(group);
					break;
				}
			}
		}
		this.members.removeAll(waitRemove);
		mCount = this.members.size();
		notifyDataSetChanged();
	}

	public void setUsername(String username) {
		this.mUsername = username;
	}


	public boolean isNormalViewItem(int position) {

		return false;
	}


	public boolean isInviteViewItem(int position) {
		return position == mIncreaseIndex;
	}


	public boolean isRemoveViewItem(int position) {
		return position == mDecreaseIndex;
	}



	/**
	 * Every position at or past mCount counts as an edit tile, whatever its type.
	 */
	public boolean isEditView(int position) {
		return position >= mCount;
	}




	class ViewHolder {
		
		ImageView roomImage;
		ImageView roomInfoDel;
		TextView roomContactName;
		TextView roomContactNameSpan;
		ImageView roomContactStatus;
	}

	public ViewHolder createViewHolder(View contentView) {
		ViewHolder holder = new ViewHolder();
		holder.roomImage = (ImageView) contentView.findViewById(R.id.roominfo_img);
		holder.roomInfoDel = (ImageView) contentView.findViewById(R.id.room_info_contact_del);
		holder.roomContactName = (TextView) contentView.findViewById(R.id.roominfo_contact_name);
		holder.roomContactNameSpan = (TextView) contentView.findViewById(R.id.roominfo_contact_name_for_span);
		holder.roomContactStatus = (ImageView) contentView.findViewById(R.id.room_info_contact_status);
		holder.roomImage.setScaleType(ImageView.ScaleType.FIT_XY);
		contentView.setTag(holder);
		return holder;
	}


	/**
	 * Any finished photo redraws all rows.
	 */
	@Override
	public void onPhotoLoaded() {
		notifyDataSetChanged();
	}


}
