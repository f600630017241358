/*
 * Shows the messaging tab: a list of chat conversations loaded through ContactService, which calls
 * back into onUpdateUI with request key 101023 and the raw session list. deviceMessage splits that
 * list into two groups: inquiry conversations, whose userdata contains "医患" and which collapse
 * into one shared row, and common ones, with the VIP and helper notices pinned first.
 * filterUserSettings then moves conversations marked sticky in the stored user settings to just
 * below those notices. Broadcasts, onResume and sticky-top changes all reload through this same
 * path. A long press builds a context menu whose choice lands in OnActionMenuSelected, and
 * ConversationAdapter binds each row by contact type.
 */
package com.brinofen.rentarix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.ConsultMesListActivity;
import com.brinofen.rentarix.consult.activity.SysMessageAssitantListActivity;
import com.brinofen.rentarix.consult.activity.SysMessageVipListActivity;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.plugin.RoundAngleImageView;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.tools.ContactPhotoLoader;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.model.im.UserSetting;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSettingInfoStorage;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.base.CCPPullToRefreshListView;
import com.brinofen.rentarix.ui.base.banner.NetWarnBannerView;
import com.brinofen.rentarix.ui.chatroom.ChatroomConversation;
import com.brinofen.rentarix.ui.plugin.CCPSubMenuHelper;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.ui.tools.ChattingConversationHelper;
import com.brinofen.rentarix.ui.tools.ListViewTools;
import com.brinofen.rentarix.utils.CCPNotificationManager;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.UserData;
import com.brinofen.rentarix.utils.plugin.ResourceHelper;
import com.rentarix.enterprise.EnterpriseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunicationUI extends TabFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ActionMenu.OnActionMenuItemSelectedListener, ContactPhotoLoader.PhotoLoadCallBack {

    /**
     * Holds the ordered rows; every list position passed in by the ListView must be reduced by the
     * header count before it indexes this adapter.
     */
    private ConversationAdapter mAdapter;
    /**
     * Carries the network warning banner as its only header view, so raw click positions are
     * offset by one while that banner exists.
     */
    private ListView mListView;
    private NetWarnBannerView mNetWarnBannerView;

    private CCPSubMenuHelper mSubMenuHelper;

    /**
     * Conversation picked from the context menu; kept until a delete result arrives in onUpdateUI,
     * which removes it from the adapter and clears it.
     */
    private IMConversation mImConversation;

    /**
     * Per-contact settings keyed by contact id, reloaded in onResume and patched in
     * refreshUsetSettingStickyTop; filterUserSettings reads the stickyTop flag from it.
     */
    private HashMap<String, UserSetting> mUserSettings;
    /**
     * Final display order handed to the adapter, rebuilt from Commonsessions on every load.
     */
    private ArrayList<IMConversation> sessions;
    /**
     * Common conversations with the VIP and helper notices at the head, plus one inquiry row at
     * the end when any exist.
     */
    private List<IMConversation> Commonsessions = new ArrayList<IMConversation>();
    /**
     * Static and public, so it outlives this fragment and is readable from elsewhere; it is
     * refilled on every load and holds every inquiry conversation, of which only the first is
     * shown.
     */
    public static List<IMConversation> Inqurysessions = new ArrayList<IMConversation>();

    @Override
    protected int getLayoutId() {
        return R.layout.tab_communication;
    }

    @Override
	public boolean onContextItemSelected(MenuItem item) {
		
		return super.onContextItemSelected(item);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs again when the view is recreated, so the old adapter and banner header are detached
        // first; otherwise the banner header would be added a second time.
        super.onActivityCreated(savedInstanceState);
        CCPAppManager.getSystemMsg();
        if(mListView != null) {
            mListView.setAdapter(null);
            if (mNetWarnBannerView != null && mNetWarnBannerView.getView() != null) {
                mListView.removeHeaderView(mNetWarnBannerView.getView());
            }
        }
        // Helper that shows the long-press context menu and routes the chosen item back to
        // OnActionMenuSelected on this fragment.
        mSubMenuHelper = new CCPSubMenuHelper(getActivity());
        CCPPullToRefreshListView mPullRefreshListView = (CCPPullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setListView(getActivity(), R.layout.main_chatting);
        mListView = mPullRefreshListView.getRefreshableView();
        View mCallEmptyView  = findViewById(R.id.empty_conversation_tv);
        mListView.setEmptyView(mCallEmptyView);
        // Drawing and scrolling caches are turned off for the conversation list.
        mListView.setDrawingCacheEnabled(false);
        mListView.setScrollingCacheEnabled(false);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(mViewItemLongClickListener);
        // Header is added before setAdapter, the order older ListView versions require for header
        // views.
        mNetWarnBannerView = new NetWarnBannerView(getActivity());
        if (mNetWarnBannerView != null && mNetWarnBannerView.getView() != null) {
            mListView.addHeaderView(mNetWarnBannerView.getView());
        }
        mAdapter = new ConversationAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Each action listed here is dispatched to handleReceiver; any action removed from this
        // list stops that refresh path.
        registerReceiver(new String[]{
                "com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE"
                ,"com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE"
                ,"com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE"
                ,"com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS"
                ,"com.brinofen.rentarix.intent.CASIntent.INTENT_REMOVE_FROM_GROUP"
                ,"com.brinofen.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP"
                ,"com.brinofen.rentarix.intent.CASIntent.INTENT_CONNECT_CCP"
                ,"com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_SENDER_DATA"
        });
        // Starts the first load; the result comes back asynchronously through onUpdateUI.
        ContactService.getInstance().loadIMessageSessions(this);
    }

    private final AdapterView.OnItemLongClickListener mViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long-pressing the banner header is consumed without showing a menu.
            if(position < mListView.getHeaderViewsCount()) {
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "on long click header view");
                return true;
            }
            final int headerViewsCount = mListView.getHeaderViewsCount();
            int _position = position - headerViewsCount;
            // Position is converted to an adapter index by subtracting headers, e.g. raw position
            // 3 with one banner header reads item 2.
            IMConversation conversation = mAdapter.getItem(_position);
            // Conversations carrying a non-empty tag get no menu.
            if(!TextUtils.isEmpty(conversation.getTag())) {
                LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "null user at position = "+position);
                return true;
            }
            // The VIP and helper notices are pinned rows and get no context menu at all.
            if(conversation.getContactId().endsWith("system_help_notice") || conversation.getContactId().endsWith("system_vip_notice")) {
            	return true;
            }
            // Registers the menu with this fragment as both the menu builder and the item-selected
            // listener.
            mSubMenuHelper.registerForContextMenu(view, position, id, CommunicationUI.this, CommunicationUI.this);
            return true;
        }
    };

    private final View.OnClickListener mBannerViewClickLinstener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stored conference capabilities decide the action: none does nothing, one joins its
            // room directly, several open a picker dialog.
            List<Interphone> capabilitys = DeptEmploSQlManager.getInstance().queryCapability();
            if(capabilitys == null || capabilitys.isEmpty()) {
                return;
            }
            if(capabilitys.size() == 1) {
                Interphone interphone = capabilitys.get(0);
                if(interphone != null && !TextUtil.isEmpty(interphone.getConferenceNo())) {
                    CCPAppManager.doJoinTalkRoom(getActivity(), interphone.getConferenceNo());
                } else {
                    // A single entry without a conference number is treated as stale and the
                    // stored capabilities are wiped.
                    DeptEmploSQlManager.getInstance().clearCapability();
                }
            } else {
                showMultiterm();
            }
        }
    };

    @Override
    protected void onUpdateUI(Document document) throws Exception {
        // Key 101023 carries the loaded session list; it is regrouped and sorted before the
        // adapter sees it.
        if("101023".equals(document.getRequestKey())) {
        	ArrayList<IMConversation> tempSessions = (ArrayList<IMConversation>) document.getDataList();
               filterUserSettings(tempSessions);
               // setData already notifies per add; the extra notify also covers an empty result.
               mAdapter.setData(sessions);
               mAdapter.notifyDataSetChanged();
        } else if("201018".equals(document.getRequestKey()) || "201039".equals(document.getRequestKey())) {
            // For keys 201018 and 201039 the conversation remembered by the context menu is
            // dropped from the adapter, then the progress dialog closes and the tab's unread tip
            // is refreshed.
            if (mImConversation != null) {
                mAdapter.remove(mImConversation);
                mImConversation = null;
            }
            closeConnectionProgress();
            updateLauncherUITabView();
        }
    }

    /**
     * Builds sessions from the grouped list: notices stay at the front, and each sticky
     * conversation is inserted at index topPosition, just after the notices. Since every sticky
     * one goes to the same index, later ones land before earlier ones: with [vip, help, A*, B, C*]
     * and topPosition 2 the result is [vip, help, C, A, B].
     */
    private void filterUserSettings(ArrayList<IMConversation> tempSessions) {

        if (sessions == null) {
            sessions = new ArrayList<IMConversation>();
        }
        sessions.clear();
        int topPosition = 0;
        // Must run first, since it refills Commonsessions that both the count and the loop below
        // read.
        deviceMessage(tempSessions);
        // Counts the VIP and helper notices; deviceMessage always places them at the head, so this
        // equals the index just past them.
        topPosition = getSpecialMessageSize();
        for (IMConversation conversation : Commonsessions) {
            if (mUserSettings != null
                    && mUserSettings.containsKey(conversation.getContactId())
                    && mUserSettings.get(conversation.getContactId()).stickyTop) {
                // Sets the conversation's own flag too, so the row reports its sticky state to the
                // context menu.
                conversation.setStickyTop(true);
                sessions.add(topPosition, conversation);
            } else {
                sessions.add(conversation);
            }
        }
    }

    /**
     * Counts conversations whose contact id equals one of the two notice ids exactly, giving 0, 1
     * or 2 in practice.
     */
    private int getSpecialMessageSize() {
        int size = 0;
        if (Commonsessions != null) {
            for (IMConversation conversation : Commonsessions) {
                if("system_vip_notice".equals(conversation.getContactId()) || "system_help_notice".equals(conversation.getContactId())) {
                    size++;
                }
            }
        }
        return size;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is refreshed on every resume because connection state may have changed while
        // the tab was hidden.
        bakBannerView();
        // Settings are reloaded before loading sessions because filterUserSettings reads them; a
        // null result becomes an empty map so the lookups below need no null check.
        mUserSettings = UserSettingInfoStorage.getInstance().getAllUserSetting();
        if (mUserSettings == null) {
            mUserSettings = new HashMap<String, UserSetting>();
        }
        ContactService.getInstance().loadIMessageSessions(this);
    }

    @Override
    public void onClick(View v) {

    }

    private void bakBannerView() {

        boolean clientOnline = CCPAppManager.isClientOnline();
        mNetWarnBannerView.hideWarnBannerView();
        // Online state keeps the banner hidden; offline shows it in mode 1.
        if (clientOnline) {
            mNetWarnBannerView.hideWarnBannerView();
        } else {
            mNetWarnBannerView.updateBannerView(1);
        }
    }

    /**
     * Splits the loaded sessions into groups. Inquiry ones go to Inqurysessions. The VIP notice is
     * inserted at index 0, and the helper notice at index 1 if VIP was already seen, else at 0.
     * For input [X, help, vip] the steps give [X], then [help, X], then [vip, help, X], so the
     * notices lead in either input order.
     */
    private void deviceMessage(ArrayList<IMConversation> deviceSessions) {
        boolean hasVip = false;
        Inqurysessions.clear();
        Commonsessions.clear();
            for (IMConversation conversation : deviceSessions) {
                // Userdata is checked before contact ids, so an inquiry conversation never reaches
                // the notice or common branches.
                if(conversation.getUserdata() != null&&conversation.getUserdata().contains("医患")){
                    Inqurysessions.add(conversation);
                }else if("system_vip_notice".equals(conversation.getContactId())) {
                    hasVip = true;
                    conversation.setStickyTop(true);
                    Commonsessions.add(0,conversation);
                } else if("system_help_notice".equals(conversation.getContactId())) {
                    conversation.setStickyTop(true);
                    if(hasVip) {
                        Commonsessions.add(1,conversation);
                    }else {
                        Commonsessions.add(0,conversation);
                    }
                }else{
                    Commonsessions.add(conversation);
                }
            }
            // Only the first inquiry conversation is added, as the single shared row that stands
            // for the whole group.
            if(Inqurysessions.size()>0){
                Commonsessions.add(Inqurysessions.get(0));
            }
            // Broadcast after every rebuild of Inqurysessions, whether or not it changed.
            Intent intent =new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE_REQUIRY");
            CCPAppManager.getContext().sendBroadcast(intent);

    }

    /**
     * Lists each stored conference number as a tappable row; choosing one joins that room and
     * dismisses the dialog.
     */
    private void showMultiterm() {
    	CCPAlertBuilder alertBuilder = new CCPAlertBuilder(getActivity());
    	alertBuilder.setCancleble(true)
    		.setNegativeButton(R.string.dialog_cancel_button,null);
        final View customView = View.inflate(getActivity(), R.layout.ccp_alert_switch, null);
    	customView.findViewById(R.id.tips_tv).setVisibility(View.GONE);
    	final LinearLayout switchContainer = (LinearLayout) customView.findViewById(R.id.switcher_container);
    	
    	List<Interphone> capabilitys = DeptEmploSQlManager.getInstance().queryCapability();
    	for(final Interphone text : capabilitys){
    		setDialogItemView(switchContainer, text.getConferenceNo(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	 // The conference number comes from the captured Interphone of this row, not
                	 // from the view's tag.
                	 CCPAppManager.doJoinTalkRoom(getActivity(), text.getConferenceNo());
                    // The dialog is created after these listeners, so it is read from the
                    // container's tag; the dismiss is posted to run after the click finishes
                    // dispatching.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            ((Dialog)switchContainer.getTag()).dismiss();
                        }
                    });
                }
            });
    	}
    	alertBuilder.setCustomView(customView);
        final CCPAlertDialog create = alertBuilder.create();
        // Tag must be set before any row can be tapped, which show() below guarantees.
        switchContainer.setTag(create);
        create.show();
    }
    
    private void setDialogItemView(LinearLayout rootView, CharSequence text, View.OnClickListener l) {
        // Each row inflates the radio item layout; compound drawables are cleared so only the
        // conference number text shows.
        TextView textView = (TextView) View.inflate(getActivity(),R.layout.radio_btn_item, null);
        textView.setText(text);
        textView.setTag(text);
        rootView.addView(textView);
        textView.setCompoundDrawables(null, null, null, null);
        textView.setOnClickListener(l);
    }
    
    private void updateLauncherUITabView() {
        // The unread tip only exists when the host activity is LauncherUI; in any other host this
        // does nothing.
        if(getActivity() instanceof LauncherUI) {
            ((LauncherUI)getActivity()).updateLauncherUITabViewUnreadTips();
        }
    }

    @Override
    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        if(intent == null || intent.getAction() == null) {
            return;
        }
        // Message arrival, contact init and group removal all trigger a full reload of the session
        // list.
        if(intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE")
                || intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS")
                || intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.INTENT_REMOVE_FROM_GROUP")
                || intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_HELPER_RECIVE")
                || intent.getAction().equals("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_VIP_RECIVE")) {
            ContactService.getInstance().loadIMessageSessions(this);
        }   else if ("com.brinofen.rentarix.intent.CASIntent.INTENT_DISCONNECT_CCP".equals(intent.getAction()) ||"com.brinofen.rentarix.intent.CASIntent.INTENT_CONNECT_CCP".equals(intent.getAction())) {
            // Connect and disconnect events only refresh the warning banner.
            bakBannerView();
        }  else if ("com.brinofen.rentarix.intent.CASIntent.INTENT_UPDATE_SENDER_DATA".equals(intent.getAction())) {
            // Sender data updates only redraw rows from the existing data, without reloading
            // sessions.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListView != null) {
            final int headerViewsCount = mListView.getHeaderViewsCount();
            if(position < headerViewsCount) {
                return;
            }
            int _position = position - headerViewsCount;
            IMConversation conversation = (IMConversation) mAdapter.getItem(_position);
            if (conversation == null) {
                LogUtil.e(LogUtil.getLogUtilsTag(getClass()), "null user at position = "+_position);
                return;
            }
            if(conversation.getUnreadCount() > 0) {
                // Notification 35 is cancelled only when the opened conversation has unread
                // messages.
                CCPNotificationManager.getInstance().cancleCCPNotification(getActivity(), 35);
            }
            LogUtil.e(LogUtil.getLogUtilsTag(CommunicationUI.class), "null user at position = "+_position);
            // Contact id checks run in this order and the first match wins, so a contact id
            // matching several tests opens the first matching screen.
            if(conversation.getContactId().contains("system_cas@yuntongxun.com")) {
            	CCPAppManager.doSystemNoticeAction(getActivity());
            } else if(conversation.getContactId().startsWith("1800000000")) {
            	CCPAppManager.doViewSubEnterprse(getActivity(), 0);
            } else if(conversation.getContactId().endsWith("@conference.com")) {
            	getActivity().startActivity(new Intent(getActivity(),ChatroomConversation.class));
            } else if(conversation.getContactId().endsWith("system_help_notice")) {
                getActivity().startActivity(new Intent(getActivity(),SysMessageAssitantListActivity.class));
            } else if(conversation.getContactId().endsWith("system_vip_notice")) {
                getActivity().startActivity(new Intent(getActivity(),SysMessageVipListActivity.class));
            } else if(conversation.getContactId().equals(GenerateUtils.getEnterpriseAdmin())
                    && ("2".equals(Global.clientInfo().getCompanyInvite()) || "1".equals(Global.clientInfo().getCompanyInvite()))) {
            	ContactService.getInstance().doSetIMessageTextThreadRead(this, conversation.getThreadId(), conversation.getContactId());
            	CCPAppManager.doViewEnterprise(getActivity());
            } else {
                // The shared inquiry row opens the consult list rather than a chat with the single
                // contact it represents.
                if(!TextUtils.isEmpty(conversation.getUserdata()) && conversation.getUserdata().contains("医患")){
                    getActivity().startActivity(new Intent(getActivity(),ConsultMesListActivity.class));
                }else {
                    CCPAppManager.doStartChatAction(getActivity(), conversation.getContactId(), conversation.getMobileNum(), conversation.getUserName(), conversation.getUnreadCount(),"");
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo menuInfoIn = null;
        try {
            // Cast failures are caught because menuInfo may not come from an AdapterView.
            menuInfoIn = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (final ClassCastException e) {
            Log.e("bad menuInfoIn--->", e.getMessage());
            return;
        }
        final int headerViewsCount = mListView.getHeaderViewsCount();
        if(menuInfoIn.position < headerViewsCount) {
            return;
        }
        int _position = menuInfoIn.position - headerViewsCount;
        IMConversation item = (IMConversation)mAdapter.getItem(_position);
        if (item != null) {
            // Notices get fixed string titles; every other row is titled by user name.
            if("system_help_notice".equals(item.getContactId())) {
                menu.setHeaderTitle(R.string.assistant_notice);
            }else if("system_vip_notice".equals(item.getContactId())) {
                menu.setHeaderTitle(R.string.vip_notice);
            }else {
                menu.setHeaderTitle(item.getUserName());
            }
            // Add-contact is offered only for a one-to-one, non-system contact whose user name
            // passes the number check and is not already a cached contact.
            if(!TextUtil.isGroupContact(item.getContactId())
                    && !TextUtil.isSystem(item.getContactId())
                    && CheckUtil.checkMDN(item.getUserName())
                    && Global.getCacheContact(item.getUserName()) == null) {
                // The raw list position, headers included, is used as the menu group id.
                menu.add(menuInfoIn.position, R.id.item_add_contact, 0, R.string.menu_item_add_contact);
            }
            if(!item.getContactId().startsWith("system_help_notice") && !item.getContactId().startsWith("system_vip_notice")) {
                menu.add(menuInfoIn.position, R.id.item_del_record, 0, R.string.main_delete);
            }
            if (item.isStickyTop()) {
                // The sticky toggle items reuse string resource ids as item ids, matching the case
                // labels in OnActionMenuSelected.
                menu.add(menuInfoIn.position, R.string.main_conversation_longclick_unplacedtop, 0, R.string.main_conversation_longclick_unplacedtop);
            } else {
                menu.add(menuInfoIn.position, R.string.main_conversation_longclick_placedtop, 0, R.string.main_conversation_longclick_placedtop);
            }

            // Exactly one of mark-read or mark-unread is offered, depending on whether the row
            // currently has unread messages.
            if(item.getUnreadCount() > 0) {
                menu.add(menuInfoIn.position, R.id.longclick_markRead, 0, R.string.main_conversation_longclick_markRead);
            } else {
                menu.add(menuInfoIn.position, R.id.longclick_setUnRead, 0, R.string.main_conversation_longclick_setUnRead);
            }
        }
    }
    
    @Override
    public void OnActionMenuSelected(MenuItem menu, int position) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menu.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("bad menuInfoIn--->", e.getMessage());
            return;
        }
        final int headerViewsCount = mListView.getHeaderViewsCount();
        if(menuInfo.position < headerViewsCount) {
            return;
        }
        int _position = menuInfo.position - headerViewsCount;
        IMConversation item = (IMConversation)mAdapter.getItem(_position);
        if(item != null) {
            // Stored for every action, but only the delete path reads it back.
            mImConversation = item;
            switch (menu.getItemId()) {
                //添加联系人
                case R.id.item_add_contact :
                    CCPAppManager.doInsertContactAction(getActivity(), item.getUserName());
                    break;
                //删除记录
                case R.id.item_del_record :
                    // Shows the progress dialog that onUpdateUI closes when the delete result
                    // returns.
                    showConnectionProgress(0, "清空IM消息");
                    // Deleting the shared inquiry row deletes every inquiry conversation in
                    // Inqurysessions, one request per contact id.
                    if(item.getUserdata() != null&&item.getUserdata().contains("医患")){
                        for(int i = 0;i<Inqurysessions.size();i++){
                            ContactService.getInstance().deleteIMessageByContactId(this, Inqurysessions.get(i).getContactId());
                        }
                    } else if(item.getContactId().startsWith("system_cas@yuntongxun.com")) {
                		ContactService.getInstance().deleteSYSIMessageByContactId(this, item.getContactId());
                	} else if(item.getContactId().startsWith("system_help_notice")) {
                        ToastUtil.showMessage("该消息不能删除");
                    } else if(item.getContactId().startsWith("system_vip_notice")) {
                        ToastUtil.showMessage("该消息不能删除");
                    } else {
                    	ContactService.getInstance().deleteIMessageByContactId(this, item.getContactId());
                    }
                    break;
                    //置顶会话
                case R.string.main_conversation_longclick_placedtop :
                	refreshUsetSettingStickyTop(true, item.getContactId(), _position);
                    ToastUtil.showMessage(R.string.main_conversation_placedtop_tips);
                    break;
                    //取消置顶
                case R.string.main_conversation_longclick_unplacedtop :
                    ToastUtil.showMessage(R.string.main_conversation_unplacedtop_tips);
                	refreshUsetSettingStickyTop(false, item.getContactId(), _position);
                    break;
                case R.id.longclick_setUnRead :
                    // The count returned by the storage call becomes the row's new unread count,
                    // so the badge shows what storage recorded.
                    int unReadCount = SQLiteManager.getInstance().setIMSessionUnread(item.getContactId());
                    item.setUnreadCount(unReadCount);
                    mAdapter.notifyDataSetChanged();
                    updateLauncherUITabView();
                    break;
                case R.id.longclick_markRead :
                    // Marks read in storage, zeroes the in-memory count, then redraws and updates
                    // the tab tip without a reload.
                    SQLiteManager.getInstance().setIMessageTextThreadRead(item.getContactId());
                    item.setUnreadCount(0);
                    mAdapter.notifyDataSetChanged();
                    updateLauncherUITabView();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onReleaseTabUI() {
    	
    }
    
	/**
	 * Despite the parameter name, callers pass the contact id, which is also the key of
	 * mUserSettings. A setting with a null username means none is stored, so a new one is
	 * inserted; otherwise the stored one is updated.
	 */
	private void refreshUsetSettingStickyTop(boolean isStickyTop, String userName, int position) {
		UserSetting userSetting = UserSettingInfoStorage.getInstance().getUserSetting(userName);
		if (userSetting.username != null) {
			userSetting.stickyTop = isStickyTop;
			UserSettingInfoStorage.getInstance().updateUserSettingInfo(userSetting);
		} else {
			userSetting = UserSettingInfoStorage.getInstance().getNewUserSetting();
			userSetting.username = userName;
			userSetting.stickyTop = isStickyTop;
			UserSettingInfoStorage.getInstance().insertUserSettingInfo(userSetting);
		}
		// The in-memory map is patched before reloading so the new order is applied without
		// waiting for onResume.
		mUserSettings.put(userName, userSetting);
		ContactService.getInstance().loadIMessageSessions(this);
	}
    
    @Override
    public void onPhotoLoaded() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 
     *    This class is used for loadding conversaton and other
     */

    public static class ConversationAdapter extends ArrayAdapter<IMConversation> {
    	
        /**
         * Row adapter over IMConversation; getView picks title, avatar, badge and snippet by the
         * conversation's userdata and contact id.
         */
        private static final String TAG = "ConversationAdapter";
        Bitmap mHeadImgBitm;
        private final LayoutInflater mInflater;
        private ColorStateList[] colorStateLists;

        public ConversationAdapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            colorStateLists = new ColorStateList[] {
                    ResourceHelper.getColorStateList(context, R.color.normal_text_color), 
                    ResourceHelper.getColorStateList(context, R.color.normal_text_color)
            };
        }

        /**
         * Clearing is done with notify suppressed; notify is then re-enabled, so each add triggers
         * its own refresh. A null list leaves the adapter empty and notifies once explicitly so
         * the empty view appears.
         */
        public void setData(List<IMConversation> data) {
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (data != null) {
                for (IMConversation appEntry : data) {
                    add(appEntry);
                }
            } else {
                notifyDataSetChanged();
            }
        }



        @Override
        public long getItemId(int position) {
            // Row id is the conversation's stored id, not its list position.
            return getItem(position).getId();
        }

        ViewHolder mViewHolder = null;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every value set for one row type is reset below before
            // binding; skipping a reset would leak text or icons from the previous row.
            View v = null;
            ViewHolder mViewHolder;
            if(convertView == null) {
                v = mInflater.inflate(R.layout.conversation_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.user_avatar = (RoundAngleImageView) v.findViewById(R.id.avatar_iv);
                mViewHolder.nickname_tv = (TextView) v.findViewById(R.id.nickname_tv);
                mViewHolder.tipcnt_tv = (TextView) v.findViewById(R.id.tipcnt_tv);
                mViewHolder.tipcnt_tv_s = (TextView) v.findViewById(R.id.tipcnt_tv_s);
                mViewHolder.update_time_tv = (TextView) v.findViewById(R.id.update_time_tv);
                mViewHolder.last_msg_from = (TextView) v.findViewById(R.id.last_msg_from);
                mViewHolder.last_msg_tv = (TextView) v.findViewById(R.id.last_msg_tv);
                mViewHolder.image_input_text = (ImageView) v.findViewById(R.id.image_input_text);
                mViewHolder.conversation_item_bg = (LinearLayout) v.findViewById(R.id.conversation_item_bg);
                mViewHolder.image_inquiry = (ImageView) v.findViewById(R.id.image_inquiry);
                mViewHolder.iv_line = v.findViewById(R.id.iv_line);
                v.setTag(mViewHolder);
            } else {
                v = convertView;
                mViewHolder = (ViewHolder) v.getTag();
            }
            // Name color, sender prefix, background, inquiry icon and divider are reset for each
            // row before the type-specific branches.
            mViewHolder.nickname_tv.setTextColor(ResourceHelper.getColor(getContext(), R.color.normal_text_color));
        	mViewHolder.last_msg_from.setText("");
        	IMConversation conversation = getItem(position);
            if(conversation != null) {
            mViewHolder.conversation_item_bg.setBackgroundResource(R.color.color_ffffff);
            mViewHolder.image_inquiry.setVisibility(View.INVISIBLE);
                mViewHolder.iv_line.setBackgroundResource(R.drawable.paitent_not_line);
                //检测是否有userdata字段,控制UI显示
                String userdata = conversation.getUserdata();
                // The inquiry row always shows the fixed title "爱心义诊", with the last sender's name
                // as a prefix when present.
                if (userdata != null && userdata.contains("医患")) {
                    mViewHolder.nickname_tv.setText("爱心义诊");
                    mViewHolder.last_msg_from.setText(TextUtils.isEmpty(conversation.getUserName()) ? "" : (conversation.getUserName() + ":"));
                } else {
                    mViewHolder.nickname_tv.setText(conversation.getUserName());
                }
                // The trim removes surrounding whitespace from the formatted date.
                mViewHolder.update_time_tv.setText(DateUtil.getDateString(conversation.getDate(), 0).trim());
                if(!TextUtils.isEmpty(conversation.getMobileNum())) { //NOTE 手机号码
                    // Inquiry rows use a fixed avatar and the small badge that only shows presence
                    // of unread messages; other rows with a phone number load the avatar by number
                    // and show the numeric badge.
                    if (userdata != null && userdata.contains("医患")) {
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.love_message);
                        mViewHolder.tipcnt_tv.setVisibility(View.GONE);
                        mViewHolder.tipcnt_tv_s.setVisibility(conversation.getUnreadCount() == 0 ? View.GONE : View.VISIBLE);
                    } else {
                        CacheManager.inflateHeadByPhone(mViewHolder.user_avatar, conversation.getMobileNum(),R.drawable.default_nor_avatar);
                        mViewHolder.tipcnt_tv_s.setVisibility(View.GONE);
                        mViewHolder.tipcnt_tv.setText(new StringBuilder().append(conversation.getUnreadCount()).toString());
                        mViewHolder.tipcnt_tv.setVisibility(conversation.getUnreadCount() == 0 ? View.GONE : View.VISIBLE);
                    }
                   
                } else { //NOTE 非手机号码
                    if(conversation.getContactId().startsWith("system_cas@yuntongxun.com")) {
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.touxiang_notice);
                    } else if(EnterpriseUtils.isEnterpriseAccount(conversation.getContactId()))  {
                        ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(conversation.getContactId());
                        if(entry != null) {
                            if(!TextUtils.isEmpty(entry.getDisplayName())) {
                                mViewHolder.nickname_tv.setText(entry.getDisplayName());
                            }
                            if(!TextUtils.isEmpty(entry.getPhotoUrl())) {
                            	CacheManager.inflateHead(entry.getPhotoUrl(), mViewHolder.user_avatar, R.drawable.touxiang_enterprise);
                            }
                        }
                        if(entry == null || TextUtils.isEmpty(entry.getPhotoUrl())) {
                            mViewHolder.user_avatar.setBackgroundResource(R.drawable.touxiang_enterprise);
                        }
                    } else if(TextUtil.isGroupContact(conversation.getContactId())) {
                        mViewHolder.last_msg_from.setText(TextUtils.isEmpty(conversation.getSender_name()) ? "" : (conversation.getSender_name() + ":"));
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.touxiang_group);
                        final String name = conversation.getUserName();
                        // Group names starting with "g" are replaced by the contact_user value
                        // read from userdata, when that value is non-empty.
                        if(!TextUtils.isEmpty(name) && name.startsWith("g")) {
                        	String groupName =UserData.getInstance().getResultByKey(userdata, "contact_user");
                        	if(!TextUtils.isEmpty(groupName)) {
                        		mViewHolder.nickname_tv.setText(groupName);
                        	}
                        }
                    } else if(conversation.getContactId().endsWith("@conference.com")) {
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.default_conference);
                    } else if(conversation.getContactId().endsWith("system_help_notice")) {
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.default_helper);
                        mViewHolder.nickname_tv.setText(R.string.assistant_notice);
                    } else if(conversation.getContactId().endsWith("system_vip_notice")) {
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.default_vip);
                        mViewHolder.nickname_tv.setText(R.string.vip_notice);
                    } else {
                        mViewHolder.user_avatar.setBackgroundResource(R.drawable.icon_touxiang_persion_gray);
                    }
                    // Rows without a phone number always use the numeric badge, hidden when the
                    // count is 0.
                    mViewHolder.tipcnt_tv_s.setVisibility(View.GONE);
                    mViewHolder.tipcnt_tv.setText(new StringBuilder().append(conversation.getUnreadCount()).toString());
                    mViewHolder.tipcnt_tv.setVisibility(conversation.getUnreadCount() == 0 ? View.GONE : View.VISIBLE);
                }
                // Snippet text is built at the row's current text size, and its leading drawable
                // is set separately on the same view.
                mViewHolder.last_msg_tv.setText(ChattingConversationHelper.getChattingSnippent(getContext(), conversation, (int)mViewHolder.last_msg_tv.getTextSize()));
                mViewHolder.last_msg_tv.setCompoundDrawables(ChattingConversationHelper.getChattingSnippentCompoundDrawables(getContext(), conversation),null,null,null);
                //草稿箱
                mViewHolder.image_input_text.setVisibility(conversation.getBoxType() == 3 ? View.VISIBLE : View.GONE);
            }
            
            return v;
        }

        class ViewHolder {
            RoundAngleImageView user_avatar;//头像
            TextView nickname_tv;//名字
            TextView update_time_tv;//时间
            TextView last_msg_from;//发件人
            TextView last_msg_tv;//消息
            ImageView image_input_text;//草稿箱
            LinearLayout conversation_item_bg;//背景
            TextView tipcnt_tv_s;//消息数量
            TextView tipcnt_tv;//消息数量
            ImageView image_inquiry;//询问图片
            View iv_line;//线
        }
        
        private Handler mHandler = new CommunicationUIConversationAdapterClosure(this);
    }
    
	/**
	 * These lifecycle overrides only log each stage after calling through to the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onAttach");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onCreate");
	}
	
	@Override
	public void onStart() {
		super.onStart();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onStop");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
        LogUtil.d(getLogUtilsTag(CommunicationUI.class), "onDetach");
	}
	
	@Override
	protected void onTabFragmentClick() {
        // Tapping the already selected tab scrolls the conversation list back to the top, if the
        // list has been created.
        LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "request to top");
        if(mListView != null) {
            ListViewTools.requestListViewToTop(mListView);
        }
	}
}
