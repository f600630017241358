/*
 * Lists the members of one chatroom and lets the user mute, unmute or remove each of them through
 * the device helper, updating the list from the helper's replies. The room number comes from the
 * launching intent; without it the screen closes at once. Replies and member notifications arrive
 * at mHandler, which is given to RLVoiceHelper in onCreate and again in onResume, and the handler
 * updates ChatroomMemberListAdapter. Before sending a request, a button click stores its row in
 * mPosition; when the reply arrives, the handler finds that row and checks the reply's member
 * number against it. Leaving by the back key or the back menu returns isKicked to the caller as an
 * extra with RESULT_OK.
 */
package com.brinofen.rentarix.ui.chatroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.model.chatroom.ChatroomExitMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomJoinMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatroomMemberManager extends CASActivity{
    
    public static final String TAG = LogUtil.getLogUtilsTag(ChatroomMemberManager.class);
    
    private ListView mListView;
    /**
     * 聊天室成员列表的Adapter
     */
    private ChatroomMemberListAdapter mListAdapter;
    
    /**
     * 聊天室号码
     */
    private String mChatroomConf;
    /**
     * Set when a member is removed or when a member join or exit notification arrives; returned to
     * the caller as the "isKicked" extra.
     */
    private boolean isKicked = false;
    


    
    private TextView mEmpty;
    /**
     * Row index of the member targeted by the latest mute or remove click; each click overwrites
     * it, and the handler reads it to find the row a reply refers to.
     */
    private int mPosition;
    
   
    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_members;
    }
    
    /**
     * Description: 只做View相关的更新与刷新
     * @param  msg
     */
    @Override
    protected void onUpdateUI(Document msg) throws Exception {
        
    }
    
    /**
     * Requests the member list again without a progress dialog; the result arrives at mHandler
     * like the first query.
     */
    private void doRefeashChatroomMembers(){
        getDeviceHelper().queryMembersWithChatroom(mChatroomConf);
    }
    
    
    private final Handler mHandler = new Handler() {
    	
		@Override
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// These defaults hold when msg.obj is not a Bundle: reason stays -1, so no success
			// branch runs, and members and crmsg stay null.
			int reason = -1;
			Bundle data = null;
			ArrayList<ChatroomMember> members = null;
			ChatroomMsg crmsg = null;
			if(msg.obj instanceof Bundle) {
				data = (Bundle) msg.obj;
				// Bundle.getInt returns 0 when the key is absent, so a Bundle without a reason
				// counts as success.
				reason = data.getInt("com.ccp.phone.reason");
				if(data.getSerializable("com.ccp.phone.chatroom.members") != null) {
					members = (ArrayList<ChatroomMember>) data.getSerializable("com.ccp.phone.chatroom.members");
				}
				if(data.getSerializable("com.ccp.phone.chatroom.chatroomMsg") != null) {
					crmsg = (ChatroomMsg) data.getSerializable("com.ccp.phone.chatroom.chatroomMsg");
				}
			}
			// Each case closes the progress dialog opened by the matching request, except the
			// member-notification case, which follows no request.
			switch (msg.what) {
			
			    	/**
					 * 获取聊天室成员回调
					 */
					case 8231:
						// A failed query keeps the current rows; the progress dialog is closed
						// either way.
						if(reason == 0 && members != null) {
							mListAdapter.setData(setBaseData(members));
						}
						closeConnectionProgress();
					break;
					
					/**
					 * 提出聊天室
					 */
					case 8239:
						try{
							closeConnectionProgress();
							if (reason == 0) {
								// The removed member's number is compared with the member at
								// mPosition; if they differ, for instance because the list changed
								// in between, the row stays.
								if(data.getString("kick_member")!=null){
									String kickMember = data.getString("kick_member");
									if(mListAdapter != null) {
										NewChatroomMember memberEntry = mListAdapter.getItem(mPosition);
										if(memberEntry != null && kickMember.equals(memberEntry.getNumber())) {
											mListAdapter.remove(memberEntry);
											// Records that the member list changed, so the caller
											// is told on return.
											isKicked = true;
										}
									}
									
								}
							}else{
								ToastUtil.showMessage(getString(R.string.str_member_kicked_out_failed,""+reason));
							}
								
						}catch(Exception e){
							e.printStackTrace();
						}
						
					break;
					/**
					 * 发言权限
					 */
					case 8240:
						try{
							closeConnectionProgress();
							if(mListAdapter!=null){
								// The row comes from mPosition, the index the mute click recorded.
								NewChatroomMember mNewChatroomMember =  mListAdapter.getItem(mPosition);
								ChatroomMsg.ForbidOptions options = mNewChatroomMember.getOptions();
								if (reason == 0) {
									if(data.getString("com.ccp.phone.interphone.speaker")!=null){
										String kickMember = data.getString("com.ccp.phone.interphone.speaker");
										
										// The stored speak flag flips only when the reply names
										// this row's member; for example inSpeak 1 becomes 0, and
										// after the redraw the button shows the revert text.
										if(mNewChatroomMember!= null && kickMember.equals(mNewChatroomMember.getNumber())){
											if(options.inSpeak == 1){
												options.inSpeak = 0;
											}else{
												options.inSpeak = 1;
											}
											mNewChatroomMember.setOptions(options);
										}
										
									}
									// Redraws the rows so the mute button's text follows the
									// changed flag.
									mListAdapter.notifyDataSetChanged();
								}else{
									
									// On failure the flag is left unchanged, so its current value
									// picks the message: 1 shows the first failure text, any other
									// value the second.
									if(options.inSpeak == 1){
										ToastUtil.showMessage(getString(R.string.str_member_forbid_disspeak_failed,""+reason));
									}else{
										ToastUtil.showMessage(getString(R.string.str_member_forbid_speak_failed,""+reason));
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					break;
					/**
					 * 成员加入或退出聊天室的通知
					 */
					case 8230:
						try{
							if (crmsg != null) {
								// Only join and exit notifications reload the list; other room
								// messages are ignored.
								if((crmsg instanceof ChatroomJoinMsg) || (crmsg instanceof ChatroomExitMsg)){
									isKicked = true;
									doRefeashChatroomMembers();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					break;
			}
		}
    }; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.chatroom_conversation_title);
        initUI();
        //这里为了及时处理状态通知,在这里处理事件回调加载远端的reason对应的Handler
        RLVoiceHelper.getInstance().setHandler(mHandler);
        // Runs after the handler is registered, so the reply to the first member query is received
        // here.
        initialize(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        //在onResume加载当前处理事件回调的Handler
        RLVoiceHelper.getInstance().setHandler(mHandler);
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back-key press returns the result; auto-repeated presses fall through to
        // the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            setResultOk();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void setResultOk() {
        // The intent carries only the isKicked extra; finish() follows, so the result is delivered
        // as the screen closes.
        Intent it = new Intent(this, ChatroomUI.class);
        it.putExtra("isKicked", isKicked);
        setResult(RESULT_OK, it);
        finish();
    }
    
    private void initUI() {
        mListView = (ListView) findViewById(R.id.chatroom_conversation_lv);
        mEmpty = (TextView) findViewById(R.id.empty_tip_recommend_bind_tv);
        mListAdapter = new ChatroomMemberListAdapter(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemLongClickListener(null);
        mListView.setEmptyView(mEmpty);
        
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                setResultOk();
                return false;
            }
        });
    }
    
    private void initialize(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The room number is read only when the extra exists; otherwise mChatroomConf stays null
        // and the empty check below closes the screen.
        if (intent.hasExtra("com.ccp.phone.interphone.confNo")){
            Bundle extras = intent.getExtras();
            if(extras != null){
                mChatroomConf = extras.getString("com.ccp.phone.interphone.confNo");
            }
        }
        if(TextUtils.isEmpty(mChatroomConf)){
            finish();
            return;
        }
        // The progress dialog opened here is closed in the handler when the member-list reply
        // arrives.
        if(checkeDeviceHelper()){
            showConnectionProgress(0, getString(R.string.str_dialog_message_default));
            getDeviceHelper().queryMembersWithChatroom(mChatroomConf);
        }
        
    }

    /**
     * 给出聊天室成员基本信息
     * @param mChatroomMember
     * @return
     */
    private List<NewChatroomMember> setBaseData(List<ChatroomMember> mChatroomMember) {
       
        List<NewChatroomMember> chatroomMembers = new ArrayList<NewChatroomMember>();
        
        for (ChatroomMember c : mChatroomMember) {
            // Each member keeps the number and type from the server; a name and phone are added
            // only when local contact state holds a mobile number for that SIP account.
            NewChatroomMember mNewChatroomMember = new NewChatroomMember(c.getNumber(),c.getType());
            ContactState.Entry item = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(c.getNumber());
           
            // Members without a stored mobile get only number, type and options, so getView shows
            // their number.
            if(item == null || TextUtils.isEmpty(item.getMobile())){
                mNewChatroomMember.setOptions(c.getOptions());
                chatroomMembers.add(mNewChatroomMember);
                continue;
            }
            String mPhoneNumber = item.getMobile();
            
            String mDisplayName = Global.getDisplayName(item.getMobile());
            
            // If no display name is found for the mobile, the mobile itself becomes the name,
            // which getView then treats as having no name.
            if (TextUtils.isEmpty(mDisplayName)) {
                mDisplayName = mPhoneNumber;
            }
            mNewChatroomMember.setDisplayName(mDisplayName);
            mNewChatroomMember.setPhoneNumber(mPhoneNumber);
            mNewChatroomMember.setOptions(c.getOptions());
            chatroomMembers.add(mNewChatroomMember);
        }
        return chatroomMembers;
    }
    
    
    
    public void setPhoto(ImageView mImageView, String phone) {
        // Loads the avatar for the phone number, falling back to the default avatar drawable.
        CacheManager.inflateHeadByPhone(mImageView, phone, R.drawable.default_nor_avatar);
    }

    public class ChatroomMemberListAdapter extends ArrayAdapter<NewChatroomMember> {
    
        private final LayoutInflater mInflater;
        
        /**
         * Constructor <code>ChatroomMemberListAdapter</code>
         */
        public ChatroomMemberListAdapter(Context context) {
            super(context, 0);
            mInflater = LayoutInflater.from(context);
        }
        
        /**
         * Replaces all rows; null data leaves the list empty.
         */
        public void setData(List<NewChatroomMember> data) {
            clear();
            if (data != null) {
                for (NewChatroomMember appEntry : data) {
                    add(appEntry);
                }

            }
        }
       
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            // A recycled row without a tag has no holder, so it is inflated fresh, the same as a
            // missing row.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.chatroom_member_item, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mNikeName = (TextView) convertView.findViewById(R.id.chatroom_contact_item_nick_tv);
                mViewHolder.mPermission = (TextView) convertView.findViewById(R.id.chatroom_contact_item_digest_tv);
                mViewHolder.mOperatekick = (Button) convertView.findViewById(R.id.chatroom_contact_kick_ok_btn);
                mViewHolder.mOperateMute = (Button) convertView.findViewById(R.id.chatroom_contact_mute_btn);
                
                mViewHolder.mAvatar = (ImageView) convertView.findViewById(R.id.content);;
                
                
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            
            final NewChatroomMember chatroomMember = getItem(position);
            if (chatroomMember != null) {
                //先判断是否有名片
                String mDisplayName ;
                // A name that is empty or equal to the phone number is not shown, and the member's
                // number is shown instead; for example, a member whose name fell back to the
                // mobile in setBaseData appears under their number.
                if(TextUtils.isEmpty(chatroomMember.getDisplayName()) ||
                   chatroomMember.getDisplayName().equals(chatroomMember.getPhoneNumber())){
                    mDisplayName = chatroomMember.getNumber();
                }else{
                    mDisplayName = chatroomMember.getDisplayName();
                }
                
                mViewHolder.mNikeName.setText(mDisplayName);
                
               setPhoto(mViewHolder.mAvatar, chatroomMember.getPhoneNumber());
                
             // 发言权限
                if(Global.clientInfo().getVoipAccount().equals(chatroomMember.getNumber())){
                    //因为自己不能处理自己,所以隐藏
                    mViewHolder.mOperatekick.setVisibility(View.GONE);
                    // Earlier listeners stay on recycled buttons, but while the buttons are hidden
                    // they cannot be clicked.
                    mViewHolder.mOperateMute.setVisibility(View.GONE);
                }else{
                    // Visibility is set again because a recycled row may have been the user's own
                    // row, with its buttons hidden.
                    mViewHolder.mOperatekick.setVisibility(View.VISIBLE);
                    mViewHolder.mOperateMute.setVisibility(View.VISIBLE);
                    
                    final ClientAuthInfo clientInfo = Global.clientInfo();
                    
                    // 发言权限
                    final ChatroomMsg.ForbidOptions options = chatroomMember.getOptions();
                    
                    // 默认发言状态 
                    if(options.inSpeak == 1) {
                        // A flag of 1 labels the button with the mute text and any other value
                        // with the revert text; a click sends the opposite value.
                        mViewHolder.mOperateMute.setText(R.string.chatroom_permission_mute);
                    } else {
                        mViewHolder.mOperateMute.setText(R.string.chatroom_permission_mute_revert);
                    }
                    
                    //操作
                    
                   final int itemPosition = position;
                    
                    mViewHolder.mOperateMute.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showConnectionProgress(0, getString(R.string.chatroom_permission_mute));
                            if(checkeDeviceHelper()){
                                // The row index is stored only when the helper check passes, so a
                                // failed check leaves the previous index in place.
                                ChatroomMemberManager.this.mPosition = itemPosition;
                                // Sends the opposite of the current flag, so 1 sends 0 and any
                                // other value sends 1. The stored flag changes only when the
                                // handler gets a successful reply.
                                int speakOption= options.inSpeak == 1 ? 0 : 1;
                                getDeviceHelper().setChatroomMemberSpeakOpt(clientInfo.getAppid(), mChatroomConf, chatroomMember.getNumber(), speakOption);
                            }
                        }
                    });
                    //提出
                    mViewHolder.mOperatekick.setText(R.string.chatroom_permission_remove);
                    mViewHolder.mOperatekick.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showConnectionProgress(0, getString(R.string.chatroom_permission_remove));
                                if(checkeDeviceHelper()){
                                    // The row index is stored only when the helper check passes,
                                    // so the handler can match the removal reply to this member.
                                    ChatroomMemberManager.this.mPosition = itemPosition;
                                    // The row is removed later, in the handler, and only when the
                                    // reply names the same member number.
                                    getDeviceHelper().removeMemberFromChatroom(clientInfo.getAppid(), mChatroomConf, chatroomMember.getNumber());
                                }
                            }
                        });
                    
                }
            }
            
            return convertView;
        }
        
        class ViewHolder {
            TextView mNikeName;
            Button mOperateMute;
            Button mOperatekick;
            ImageView mAvatar;
            TextView mPermission;
        }
        
      
    
    }

}
