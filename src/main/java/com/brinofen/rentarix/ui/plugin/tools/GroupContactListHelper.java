/*
 * Manages the member grid of a group's preference screen. A ContactsListArchAdapter holds the
 * IMMember list, and refreshPreference lays it out as ContactListExpandPreference rows of four,
 * inserted at the position of a bound preference key. addPreference must run first to bind the
 * screen and key; until then, refreshes do nothing. A click on a member opens enterprise or local
 * contact details, or removes the member while in edit mode. Clicks on the invite and remove cells
 * start the member picker or enter edit mode, and any other cell leaves edit mode.
 */
package com.brinofen.rentarix.ui.plugin.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CapabilityMembers;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.base.preference.IPreferenceScreen;
import com.brinofen.rentarix.ui.base.preference.Preference;
import com.brinofen.rentarix.ui.contact.ContactDetailActivity;
import com.brinofen.rentarix.ui.group.ContactsListArchAdapter;
import com.brinofen.rentarix.ui.group.GroupInfoUI;
import com.brinofen.rentarix.ui.plugin.applet.ContactListCustomPreference;
import com.brinofen.rentarix.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.rentarix.ui.plugin.applet.ExpandViewBuilder;
import com.brinofen.rentarix.ui.plugin.applet.OnContactArchDataChangeListener;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupContactListHelper {
    public static final String TAG = LogUtil.getLogUtilsTag(GroupContactListHelper.class);
    /**
     * Holds every preference this helper inserted, keyed by preference key, so each refresh can
     * remove them before adding new rows.
     */
    private HashMap<String,Preference> mExpandPreference = new HashMap<String,Preference>();
    private ContactsListArchAdapter mAdapter;
    private static String PREFERENCE_KEY_PREFIX = "pref_contact_list_row_";
    /**
     * Only read by setChatUser. The adapter holds the live edit mode, which click handling changes
     * directly.
     */
    private boolean mEditMode = false;
    private String mPreferenceKey;
    private IPreferenceScreen mIPreferenceScreen;
    private Context mContext;
    /**
     * Removing your own account only shows a tip dialog. Any other member is removed through
     * GroupInfoUI, and only when the context is a GroupInfoUI; otherwise nothing happens.
     */
    protected void doRemoveMemberFromGroup(IMMember imMember) {

        if (imMember != null) {
            if (Global.clientInfo().getVoipAccount().equals(imMember.getVoipAccount())) {
                DialogManager.showDialog(mContext, mContext.getString(R.string.app_tip), mContext.getString(R.string.room_delete_self_tip), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                
            } else {
                if(this.mContext instanceof GroupInfoUI) {
                    ((GroupInfoUI) mContext).doRemoveMember(imMember.getVoipAccount());
                }
                
            }
        }

    }

    public GroupContactListHelper(Context context) {
        mContext = context;
        mAdapter = new ContactsListArchAdapter(context);
        mAdapter.setArchDataChangeListener(mArchDataChangeListener);
        // Lookup order for a member is its contact state by VoIP account, then an enterprise
        // employee by that contact's mobile, then a cached local contact. In edit mode with
        // removal allowed, either match removes the member instead of opening details.
        onItemClickListener = new ExpandViewBuilder.OnExpandItemClickListener() {

            @Override
            public void OnExpandItemClick(int index) {
                LogUtil.d(TAG, "OnExpandItemClick " + index);
                if (mAdapter != null) {
                    IMMember imMember = (IMMember) mAdapter.getItem(index);
                    if (imMember != null) {
                        // A member with no stored contact state only shows a toast; no removal or
                        // edit-cell handling follows.
                        ContactState.Entry contact = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(imMember.getVoipAccount());
                        if (contact == null) {
                            ToastUtil.showMessage(R.string.contact_is_not_exist);
                            return;
                        }
                        Employee employee = DeptEmploSQlManager.getInstance().queryEmployeeName(contact.getMobile());
                        if (employee != null) {
                            if (mAdapter.isRemovable() && mAdapter.isEditMode()) {
                                doRemoveMemberFromGroup(imMember);
                                return;
                            }
                            // Details are not opened when the employee's mobile equals the current
                            // user id.
                            if (!employee.getMobileNum().equals(Global.clientInfo().getUserid())) {
                                // 如果成员是本人 则不要打开联系人详情
                                CCPAppManager.doViewEnterpriseContactDetail(mContext, employee.getId());
                            }
                            return;
                        }

                        if (Global.getCacheContact(contact.getMobile()) != null) {
                            if (mAdapter.isRemovable() && mAdapter.isEditMode()) {
                                doRemoveMemberFromGroup(imMember);
                                return;
                            }
                            long rawId = Global.getCacheContact(contact.getMobile()).getId();
                            Intent contactIntent = new Intent(mContext, ContactDetailActivity.class);
                            contactIntent.putExtra("rawContactId", rawId);
                            mContext.startActivity(contactIntent);
                            return;
                        }
                    }
                    
                    // Reached when getItem returns null, or when a member matched neither an
                    // employee nor a cached contact.
                    if (mAdapter.isEditView(index) && !mAdapter.isEditMode()) {
                        if (mAdapter.isInviteViewItem(index)) {
                            LogUtil.d(TAG, "OnExpandItemClick invite member ");
                            // The group id is read from item 0, which must be an IMMember. Result
                            // request code 2 and capability_type 3 are what the calling activity
                            // receives back.
                            IMMember member = (IMMember) mAdapter.getItem(0);
                            String mGroupId = member.getBelong();
                            Intent intent = new Intent(mContext, CapabilityMembers.class);
                            intent.putExtra("capability_type", 3);
                            intent.putExtra("group_id", mGroupId);
                            ((CASActivity) mContext).startActivityForResult(intent, 2);
                        }
                        else if (mAdapter.isRemoveViewItem(index)) {
                            LogUtil.d(TAG, "OnExpandItemClick remove member ");
                            mAdapter.setEditMode(true);
                            refreshPreference();
                        }
                    }
                    else {
                        // A click on any other cell, or any edit-cell click while editing, turns
                        // edit mode off and rebuilds the rows.
                        mAdapter.setEditMode(false);
                        refreshPreference();
                    }
                }
            }
        };
        // A long press is consumed by returning true and is only logged.
        onItemLongClickListener = new ExpandViewBuilder.OnExpandItemLongClickListener() {

            @Override
            public boolean OnExpandItemLongClick(int index) {
                LogUtil.d(TAG, "onItemLongClick " + index);
                return true;
            }
        };
    }

    
    /**
     * Pushes the room name and the stored edit mode into the adapter, notifies it, then rebuilds
     * the preference rows.
     */
    private void setChatUser(String username) {
        mAdapter.setUsername(username);
        mAdapter.setEditMode(mEditMode);
        mAdapter.notifyChanged();
        refreshPreference();

    }
    private ExpandViewBuilder.OnExpandItemClickListener onItemClickListener;
    private ExpandViewBuilder.OnExpandItemLongClickListener onItemLongClickListener;

    /**
     * Non-negative rows map to numbered keys, for example 2 gives "pref_contact_list_row_2". -1
     * gives the header key, -2 the footer key, and any other negative value gives "unkown".
     */
    private static String getPreferenceKey(int row) {
        return row >= 0 ? PREFERENCE_KEY_PREFIX + row
                : (row == -1 ? PREFERENCE_KEY_PREFIX + "header"
                        : (row == -2 ? PREFERENCE_KEY_PREFIX + "footer" : PREFERENCE_KEY_PREFIX + "unkown"));
    }

    /**
     * Both arguments must be non-null, otherwise nothing is bound and later refreshes stay no-ops.
     */
    public void addPreference(IPreferenceScreen iPreferenceScreen, String mContactListKey) {
        if (iPreferenceScreen != null && mContactListKey != null) {
            mIPreferenceScreen = iPreferenceScreen;
            mPreferenceKey = mContactListKey;
            iPreferenceScreen.syncPreferenceGroup(mContactListKey, true);
        }
    }

    public void refreshPreference() {
        if (mIPreferenceScreen != null && mPreferenceKey != null) {

            // Old rows are removed before new ones are inserted, so repeated refreshes do not
            // stack duplicate rows.
            for (String key : mExpandPreference.keySet()) {
                mIPreferenceScreen.removePreference(key);
            }
            mExpandPreference.clear();

            int index = 0;
            // Rows are inserted starting at the current position of the bound key.
            int maxIndex = mIPreferenceScreen.indexOf(mPreferenceKey);
            // 每一行显示四个成员
            for (int row = 0; row < mAdapter.getCount(); row += 4) {
                ContactListExpandPreference prefer = new ContactListExpandPreference(mContext, 1);
                prefer.setKey(getPreferenceKey(index));
                ExpandViewBuilder expandview = prefer.getTelescopicBuilder();
                expandview.setRow(mAdapter, index);
                expandview.resetEachRowChildCount();
                expandview.setOnExpandItemClickListener(onItemClickListener);
                expandview.setOnExpandItemLongClickListener(onItemLongClickListener);
                mIPreferenceScreen.addItemFromInflater(prefer, maxIndex + index);
                mExpandPreference.put(prefer.getKey(), prefer);
                index++;
            }
        }
    }
    
    /**
     * The header is stored in mExpandPreference, so the next refreshPreference removes it together
     * with the member rows.
     */
    private void buildCustomPreferenceHeader(int index){
        ContactListCustomPreference pref = new ContactListCustomPreference(mContext);
        pref.setKey(getPreferenceKey(-1));
        pref.setBackgroundResource(R.drawable.comm_list_item_selector);
        pref.setOnClickListener(null);
        pref.setCustomView(null);
        mIPreferenceScreen.addItemFromInflater(pref, index);
        mExpandPreference.put(pref.getKey(), pref);
    }

    /**
     * A null list becomes empty, and setChatUser then refreshes the rows.
     */
    public void setChattingMembers(String chatRoomName, List<IMMember> imms) {
        if (imms == null) {
            imms = new ArrayList<IMMember>();
        }
        mAdapter.setMemberList(imms);
        setChatUser(chatRoomName);
    }
    /**
     * An empty or null varargs does nothing. Removal updates only the adapter and does not rebuild
     * the preference rows.
     */
    public void removeMember(String chatRoomName, String ... members){
        if(members == null || members.length == 0){
            return ;
        }
        mAdapter.removeMembers(members);
    }
    
    public void setInviteable(boolean flag){
        if(mAdapter != null){
            mAdapter.setInvite(flag);
        }
    }
    public void setRemoveable(boolean flag){
        if(mAdapter != null){
            mAdapter.setRemove(flag);
        }
    }
    public ContactsListArchAdapter getContactsListArchAdapter() {
        return mAdapter;
    }
    /**
     * Unlike setChattingMembers, this only replaces the adapter data and does not refresh the
     * rows.
     */
    public void setMemberList(ArrayList<IMMember> value) {
        if (value == null) {
            value = new ArrayList<IMMember>();
        }
        mAdapter.setMemberList(value);
    }

    /**
     * Registered with the adapter in the constructor. The empty body means adapter data changes do
     * not trigger refreshPreference by themselves.
     */
    private final OnContactArchDataChangeListener mArchDataChangeListener = new OnContactArchDataChangeListener() {
        @Override
        public void OnContactArchDataChanged() {
        }
    };

}
