/*
 * Shows one group's details and lets the user act on it. The group id, name and joined flag come
 * from the intent. The group is read from SQLiteManager, and when it is missing or has no owner it
 * is fetched through ContactService; the reply arrives in onUpdateUI keyed by request code, is
 * stored locally, and then drives initGroupLayout. Members fill a grid through the inner adapter,
 * which appends an add-member cell when the current account owns the group; tapping that cell runs
 * a picker and then an invite screen, chained through onActivityResult. Buttons quit or dissolve
 * the group, clear its messages, or apply to join.
 */
package com.brinofen.rentarix.ui.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.CapabilityMembers;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.List;

public class GroupDetailActivity extends CASActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public final static int REQUEST_CODE_CAPABILITY_MEMBER = 1;
    /**
     * Intent extra keys: GROUP_ID, GROUP_NAME and GROUP_JOINED are read in initActivityState, and
     * GROUP_ID is also forwarded to the invite screen.
     */
    public final static String GROUP_ID = "group_id";
    public final static String GROUP_NAME = "group_name";
    public final static String GROUP_JOINED = "group_joined";
    public final static String GROUP_PERMISSION = "group_permission";
    
    private static final int REQUEST_CODE_INVITE_MEMBER = 2;
    private static final int REQUEST_CODE_APPLY_PERMISSION = 3;
    
    private GridView mMembersGView;
    private LinearLayout mApplyLayout;
    private RelativeLayout mGroupLayout;
    private EditText mDeclare;
    private Button mApplay;
    private Button mQuitGroup;
    private Button mClearMessage;
    /**
     * Current group. It is null until it is loaded from the database, and on request 201013 it is
     * replaced by the reply Document itself.
     */
    private IMGroup imGroup;
    private String mGroupId;
    private GroupDetailAdapter mGroupDetailAdapter;
    /**
     * Joined flag from the intent, which overrides whatever joined value the cached or fetched
     * group carries.
     */
    private boolean mJoined;
    
    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        // Each branch matches one ContactService reply by request key, and the rest reach
        // closeConnectionProgress at the end; the group-info branch returns before that when the
        // cast document is non-null.
        if ("201013".equals(doc.getRequestKey())) { // 查询群组信息
            // The reply Document is itself the IMGroup. Its id and joined flag are set from this
            // screen's state before it is saved and laid out.
            imGroup = (IMGroup)doc;
            if (imGroup != null) {
                imGroup.setGroupId(mGroupId);
                imGroup.setJoined(mJoined ? 1 : 0);
                SQLiteManager.getInstance().updateGroupInfo(imGroup);
                // Passing false means a members fetch started from here opens no progress dialog
                // of its own, since the one opened for the group query is still showing.
                initGroupLayout(false);
                return;
            }
        } else if("201014".equals(doc.getRequestKey())) { // 查询群组成员
            List<IMMember> members = (List<IMMember>)doc.getDataList();
            // Members are saved before display, so a later visit can render them from the database
            // in initGroupLayout without a network call.
            SQLiteManager.getInstance().insertIMGroupMembers(members, mGroupId);
            refreshGroupMembersUI(members, false);
        } else if ("201016".equals(doc.getRequestKey())  // 退出群
                || "201017".equals(doc.getRequestKey())) { // 删除群
            // Quitting keeps the group row but marks it not joined, and deleting removes the row.
            // Both drop the group's local messages and return RESULT_OK to the caller.
            if ("201016".equals(doc.getRequestKey())) {
                SQLiteManager.getInstance().updateGroupJoined(mGroupId, 0);
            } else {
                SQLiteManager.getInstance().deleteGroupsByid(mGroupId);
            }
            SQLiteManager.getInstance().deleteIMessage(mGroupId);
            setResult(RESULT_OK);
            finish();
        } else if("201019".equals(doc.getRequestKey())) { // 修改群公告
            // Saves the current text of the notice field, which is the same value the modify
            // request sent.
            imGroup.setDeclared(getDeclareText() == null ? "" : getDeclareText());
            SQLiteManager.getInstance().updateGroupInfo(imGroup);
            ToastUtil.showMessage(R.string.toast_modify_declared);
        }
        closeConnectionProgress();
    }
    
    @Override
    protected void releaseUIUpdated(Document doc) {
        // imGroup 就是查询返回的 Document，不释放
    }

    /**
     * With isAppend false the grid's contents are replaced; the adapter is created and attached
     * only on first use.
     */
    private void refreshGroupMembersUI(List<IMMember> members, boolean isAppend) {
        if (mGroupDetailAdapter == null) {
            mGroupDetailAdapter = new GroupDetailAdapter(this);
            mMembersGView.setAdapter(mGroupDetailAdapter);
        }
        mGroupDetailAdapter.setData(members, isAppend);
    }
    
    @Override
    public void onError(String action , Exception e) {
        super.onError(action, e);
        closeConnectionProgress();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.group_detail;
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
        
        initResourceRefs();
        initialize(savedInstanceState);
    }
    
    private void initResourceRefs() {
        mDeclare = (EditText) findViewById(R.id.group_notice_input);
        mGroupLayout = (RelativeLayout) findViewById(R.id.group_layout);
        mApplyLayout = (LinearLayout) findViewById(R.id.apply_join_ly);
        
        mMembersGView = (GridView) findViewById(R.id.member_list_gd);
        mMembersGView.setOnItemClickListener(this);
        mMembersGView.setBackgroundResource(Color.TRANSPARENT);
        mMembersGView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        registerForContextMenu(mMembersGView);
        
        mApplay = (Button) findViewById(R.id.apply_join);
        mQuitGroup = (Button) findViewById(R.id.quit_group_btn);
        mClearMessage = (Button) findViewById(R.id.clear_msg_btn);
        
        mApplay.setOnClickListener(this);
        mQuitGroup.setOnClickListener(this);
        mClearMessage.setOnClickListener(this);
    }

    private void initialize(Bundle savedInstanceState) {
        initActivityState(savedInstanceState);
    }
    
    private void initActivityState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mGroupId = intent.getStringExtra(GROUP_ID);
        String groupNmae = intent.getStringExtra(GROUP_NAME);
        mJoined = intent.getBooleanExtra(GROUP_JOINED, false);
        
        setDisplayShowHomeEnalbed(false);
        setActionBarTitle(groupNmae);
        
        imGroup = SQLiteManager.getInstance().queryGroupByGroupid(mGroupId);
        // Only a cached group with a non-empty owner counts as complete. Otherwise the group is
        // fetched, and the layout waits for the 201013 reply in onUpdateUI.
        if (imGroup == null || TextUtils.isEmpty(imGroup.getOwner())) {
            showConnectionProgress(0, groupNmae);
            ContactService.getInstance().doQueryGroupWithGroupId(this, mGroupId);
        } else {
            // The intent's joined flag wins over the stored one.
            imGroup.setJoined(mJoined ? 1 : 0);
            initGroupLayout(true);
        }
    }
    
    /**
     * isQueryNet is true from callers that have no progress dialog showing (first load, and an
     * immediate join), so a members fetch started here opens one; from the 201013 reply it is
     * false.
     */
    private void initGroupLayout(boolean isQueryNet) {
        updateQuitView();
        setDeclareText();
        
        // Joined groups show the member grid and actions; a group that is not joined shows only
        // the apply-to-join layout.
        boolean isJoined = imGroup.getJoined() == 1;
        updateGroupCreateType(imGroup.getCreateType());
        updateGroupJoinLayout(isJoined);
        
        if (isJoined) {
            List<IMMember> members = SQLiteManager.getInstance().queryGroupMembersByGroupId(mGroupId);
            // With no cached members, the members are fetched, and the grid is filled when the
            // 201014 reply arrives.
            if (members == null || members.isEmpty()) {
                if (isQueryNet) showConnectionProgress(0, imGroup.getName());
                ContactService.getInstance().doQueryGroupMembersWithGroupId(this, mGroupId);
            } else {
                // Cached members show at once. A refresh is then requested only when connected and
                // either on Wi-Fi or when the stored preference value exceeds 600000 (10*60*1000).
                refreshGroupMembersUI(members, false);
                if(!ProtocolUtil.isConnected()) {
                    return;
                }
                long time = CCPPreferences.getSharedPreferences().getLong(
                        CCPPreferenceSettings.SETTINGS_REFERENCE_GROUP_MEMBERS.getId(), 
                        (Long)CCPPreferenceSettings.SETTINGS_REFERENCE_GROUP_MEMBERS.getDefaultValue());
                if(ProtocolUtil.isWifi() || time > 10 * 60 * 1000) {
                    ContactService.getInstance().doQueryGroupMembersWithGroupId(this, mGroupId);
                }
            }
        }
        
        // Only the owner gets the menu action, which sends the notice field's text as the group's
        // new notice; the 201019 reply then saves it locally.
        if (Global.clientInfo() != null && Global.clientInfo().getVoipAccount().equals(imGroup.getOwner())) {
            setActionMenuItem(0, getString(R.string.right_button_modify_group),new MenuItem.OnMenuItemClickListener() {
                
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    showConnectionProgress(0, getString(R.string.right_button_modify_group));
                    ContactService.getInstance().doModifyGroup(GroupDetailActivity.this, mGroupId, 
                            getDeclareText() == null ? "" : getDeclareText());
                    return false;
                }
            });
        }
    }
    
    private void updateGroupCreateType(int createType) {
        // createType 1 hides the quit/dissolve button, and any other value shows it.
        if (createType == 1) {
            mQuitGroup.setVisibility(View.GONE);
        } else {
            mQuitGroup.setVisibility(View.VISIBLE);
        }
    }
    
    private void setDeclareText() {
        mDeclare.setText(imGroup.getDeclared());
        // Only the owner can edit the notice. The cursor is placed at the end of the text.
        boolean isBool = Global.clientInfo().getVoipAccount().equals(imGroup.getOwner());
        mDeclare.setEnabled(isBool);
        mDeclare.setSelection(mDeclare.getText().length());
    }
    
    private String getDeclareText() {
        return mDeclare.getText().toString();
    }
    
    private void updateQuitView() {
        // The same button dissolves the group for the owner and quits it for everyone else;
        // onClick checks isGroupOwner again to choose the request.
        int resId = isGroupOwner() ? R.string.str_group_dissolution : R.string.str_group_quit;
        mQuitGroup.setText(resId);
        mQuitGroup.setEnabled(true);
        mClearMessage.setEnabled(true);
    }
    
    /**
     * Returns false while no group is loaded.
     */
    private boolean isGroupOwner() {
        if (imGroup != null) {
            return Global.clientInfo().getVoipAccount().equals(imGroup.getOwner());
        }
        return false;
    }
    
    private void updateGroupJoinLayout(boolean joined) {
        if (joined) {
            mGroupLayout.setVisibility(View.VISIBLE);
            mApplyLayout.setVisibility(View.GONE);
        } else {
            mGroupLayout.setVisibility(View.GONE);
            mApplyLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear_msg_btn:
            // After the user confirms, a progress dialog opens and ContactService deletes the
            // messages stored under the group id.
            CCPAlertBuilder clearMessageAletDialog = new CCPAlertBuilder(this);
                clearMessageAletDialog.setMessage(getString(R.string.fmt_delcontactmsg_confirm, imGroup.getName()))
                        .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showConnectionProgress(0, getString(R.string.fmt_delcontactmsg_confirm, imGroup.getName()));
                                ContactService.getInstance().deleteIMessageByContactId(GroupDetailActivity.this, mGroupId);
                            }
                        }).setNegativeButton(R.string.dialog_cancel_button, null);
            clearMessageAletDialog.create().show();
            break;
        case R.id.quit_group_btn:
            // The owner sees the delete wording. doQuitOrDelFromGroup gets !isGroupOwner(), which
            // is true for a member quitting and false for the owner.
            int clickTextRid = isGroupOwner() ? R.string.del_groups : R.string.quit_groups;
            
            String msg =  getString(R.string.fmt_delgroup_confirm, getString(clickTextRid), imGroup.getName());
            
            CCPAlertBuilder quitGroupAletDialog = new CCPAlertBuilder(this);
            quitGroupAletDialog.setMessage(msg).setPositiveButton(clickTextRid, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showConnectionProgress(0, getString(R.string.str_group_quit));
                    ContactService.getInstance().doQuitOrDelFromGroup(GroupDetailActivity.this, mGroupId, !isGroupOwner());
                }
            }).setNegativeButton(R.string.dialog_cancel_button, null);
            quitGroupAletDialog.create().show();
            break;
        case R.id.apply_join:
            // The group's permission is passed along; onActivityResult treats permission 0 as an
            // immediate join and any other value as an application that was sent.
            if(imGroup != null) {
                CCPAppManager.ApplyWithGroupPermissionForResult(this, imGroup.getGroupId(), imGroup.getPermission(), REQUEST_CODE_APPLY_PERMISSION);
            }
            break;
        default:
            break;
        }

    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The owner's grid has one extra last cell (see getCount), so a tap there means add a
        // member; any other tap does nothing.
        if(mGroupDetailAdapter != null && Global.clientInfo().getVoipAccount().equals(imGroup.getOwner()) 
                && position == mGroupDetailAdapter.getCount() - 1) {
            Intent intent = new Intent(this, CapabilityMembers.class);
            intent.putExtra("capability_type", 3);
            startActivityForResult(intent, REQUEST_CODE_CAPABILITY_MEMBER);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // There are two early exits. A missing data Intent ends handling for every request except
        // the apply one, and the apply request ends unless its result is RESULT_OK; its case may
        // therefore run with data null, because it never reads data.
        if(requestCode != REQUEST_CODE_APPLY_PERMISSION && data == null) {
            return;
        } else if(requestCode == REQUEST_CODE_APPLY_PERMISSION && resultCode != RESULT_OK){
            return;
        }
        switch(requestCode) {
        case REQUEST_CODE_CAPABILITY_MEMBER:
            // Picked members are forwarded, with the group id, to GroupInviteMembers, whose result
            // comes back as REQUEST_CODE_INVITE_MEMBER.
            if(data.hasExtra("extra_members")) {
                Bundle bundle = data.getExtras();
                Intent intent = new Intent(this, GroupInviteMembers.class);
                intent.putExtras(bundle);
                intent.putExtra(GROUP_ID, mGroupId);
                startActivityForResult(intent, REQUEST_CODE_INVITE_MEMBER);
            }
            // 继续检查是否需要刷新成员列表
        case REQUEST_CODE_INVITE_MEMBER:
            // Reached both from the invite screen's result and by fall-through from the picker
            // case. An isNeedSure extra of false refetches the member list, while true or no extra
            // leaves the list as it is.
            if(data.hasExtra("isNeedSure")) {
                boolean isSure = data.getBooleanExtra("isNeedSure", false);
                if(!isSure) {
                    showConnectionProgress(0, imGroup.getName());
                    ContactService.getInstance().doQueryGroupMembersWithGroupId(this, mGroupId);
                }
            }
            return;
        case REQUEST_CODE_APPLY_PERMISSION:
            if(!TextUtils.isEmpty(mGroupId) && imGroup != null) {
                // Permission 0 marks the group joined and rebuilds the layout, which then loads
                // the members; any other permission only shows the apply-success toast.
                if(imGroup.getPermission() == 0) {
                    imGroup.setJoined(1);
                    initGroupLayout(true);
                }else {
                    ToastUtil.showMessage(R.string.toast_apply_success);
                }
            }
            break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        imGroup = null;
        mGroupId = null;
        mGroupDetailAdapter = null;
    }

    /**
     * Holds the members in ArrayAdapter order. For the owner, one slot past the last member is the
     * add-member cell, which getView draws itself instead of calling getItem.
     */
    public class GroupDetailAdapter extends ArrayAdapter<IMMember> {
        private final LayoutInflater mInflater;
        
        public GroupDetailAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<IMMember> members, boolean isAppend) {
            // Change notifications are switched off during clear so the grid is not redrawn empty,
            // then switched back on so each add notifies. A null list still clears the grid when
            // not appending.
            if(!isAppend) {
                setNotifyOnChange(false);
                clear();
                setNotifyOnChange(true);
            }
            
            if(members == null) {
                return;
            }
            
            for (IMMember appEntry : members) {
                add(appEntry);
            }
        }
        
        // 群主多出一个添加成员的按钮
        @Override
        public int getCount() {
            // With no members the owner still gets a count of 1, so the grid shows just the add
            // cell.
            return isGroupOwner() ? super.getCount() + 1 : super.getCount();
        }
        
        @Override
        public int getPosition(IMMember item) {
            return super.getPosition(item) + 1;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoiceHolder currentHolder;
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.list_grid_view_item, null);

                currentHolder = new VoiceHolder();
                currentHolder.userName = (TextView) convertView.findViewById(R.id.item_text);
                currentHolder.userIcon = (RoundAngleImageView) convertView.findViewById(R.id.avatar_iv);
                currentHolder.forbidden_speak = (ImageView) convertView.findViewById(R.id.forbidden_to_speak);
            } else {
                currentHolder = (VoiceHolder) convertView.getTag();
            }
            
            // Same last-position test as onItemClick: with 4 members the owner's count is 5, so
            // position 4 draws the add icon and label.
            if (Global.clientInfo().getVoipAccount().equals(imGroup.getOwner()) && getCount() -1 == position) {
                currentHolder.userIcon.setImageResource(R.drawable.add_group_memebers_icon);
                currentHolder.userName.setText(R.string.str_add_number_to_list);
            } else {
                IMMember mImMember = getItem(position);
                if (mImMember != null) {
                    String displayName = "";
                    String fullVoipAccount = mImMember.getVoipAccount();
                    
                    // The name comes from Global.getContactDisplayName for the account. It falls
                    // back to the member's own display name when the account is empty or that
                    // lookup gives an empty result.
                    if (!TextUtils.isEmpty(fullVoipAccount)) {
                        displayName = Global.getContactDisplayName(fullVoipAccount);
                    }
                    
                    if (TextUtils.isEmpty(displayName)) {
                        displayName =  mImMember.getDisplayName();
                    }
                    
                    currentHolder.userName.setText(displayName);
                    
                    // The banned marker is shown only to the owner, and only for members whose ban
                    // flag is non-zero.
                    if (mImMember.getIsBan() != 0) {
                        if (Global.clientInfo().getVoipAccount().equals(imGroup.getOwner())) {
                            currentHolder.forbidden_speak.setVisibility(View.VISIBLE);
                        } else {
                            currentHolder.forbidden_speak.setVisibility(View.GONE);
                        }
                    } else {
                        currentHolder.forbidden_speak.setVisibility(View.GONE);
                    }
                    // The avatar is loaded by the phone number that UserSipInfoStorage maps to the
                    // account, with the default avatar resource passed in.
                    String phoneNum = UserSipInfoStorage.getInstance().getMobilePhoneBySip(fullVoipAccount);
                    CacheManager.inflateHeadByPhone(currentHolder.userIcon, phoneNum, R.drawable.default_nor_avatar);
                }
            }
            return convertView;
        }
        
        class VoiceHolder {
            RoundAngleImageView userIcon;
            TextView userName;
            ImageView forbidden_speak;
        }
    }
}
