/*
 * Shows one phone-book contact's details and offers messaging, calling and chat actions for it.
 * Each time the screen resumes, onResume reads the raw contact id from the intent, loads the
 * Contact through ContactsManager and rebuilds one row for each phone number, email and IM
 * address. While the phone rows are built, mainPhone is set to the first number that has a stored
 * SIP account. The click handlers, the photo lookup and the number-choice dialog all use
 * mainPhone. When a contact has more than one number, a dialog lists them and its
 * ItemClickListener runs the chosen action. The overflow menu maps the raw contact to its
 * aggregated contact id, then opens the system editor or deletes every raw contact with a batch of
 * ContactsContract operations.
 */
package com.brinofen.rentarix.ui.contact;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Email;
import com.brinofen.rentarix.model.contact.IM;
import com.brinofen.rentarix.model.contact.Phone;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.plugin.OverflowSubMenuHelper;
import com.brinofen.rentarix.ui.plugin.menu.ActionMenu;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 联系人详细信息页面
 */
public class ContactDetailActivity extends CASActivity implements View.OnClickListener {

    /**
     * Phone, email and IM type labels come from string arrays. Phone and email types are stored
     * 1-based, so type 2 shows phoneTypes[1]. A type of 0 means the contact's custom label is used
     * instead.
     */
    private String[] phoneTypes;
    private String[] emailTypes;
    private String[] imTypes;
    private String unknown;
    private Resources resources;
    private LayoutInflater inflater;
    private LinearLayout contact_details;
    private Contact contact;
    private ImageButton photoBtn;
    /**
     * Read from the "mobileInPhone" extra on every resume. When it is true, getPhoneSimpleLabel
     * skips the JurisdictionManager handling of the number.
     */
    private boolean mMobileInPhone;
    /**
     * The first mobile number, in list order, whose stored contact state has a non-empty SIP
     * account. It is reset to null before each rebuild of the phone rows. The IM, video and dialog
     * code look up the SIP account through this number, and the dialog marks this number as
     * checked.
     */
    private String mainPhone;
    private TextView xMoodTv;
    /**
     * The active-capacity layout, shown only when Global.IsActive is set and some number has a SIP
     * account.
     */
    private View mActiveLayout;
    
    //拨打电话按钮
    private final int KEY_CALL =10000;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayShowHomeEnalbed(false);
        setActionBarTitle(R.string.contact_contactDetail);
        //返回按钮
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                finish();
                return false;
            }
        });
        //扩展功能按钮
        setActionMenuItem(0 , R.string.top_item_desc_more  ,  R.drawable.ccp_title_btn_menu , new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                doOverflowSubMenuAction();
                return true;
            }
        });
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                finish();
                return false;
            }
        });
        resources = getResources();
        inflater = getLayoutInflater();
        contact_details = (LinearLayout) findViewById(R.id.contact_details);
        phoneTypes = resources.getStringArray(R.array.phone_type);
        emailTypes = resources.getStringArray(R.array.email_type);
        imTypes = resources.getStringArray(R.array.im_type);
        unknown = getString(R.string.contact_unknown);
        photoBtn = (ImageButton) findViewById(R.id.editPhotoBtn);
        // All four action buttons share this activity as their click listener, and onClick tells
        // them apart by view id.
        findViewById(R.id.sms_chat).setOnClickListener(this);
        findViewById(R.id.im_chat).setOnClickListener(this);
        findViewById(R.id.net_phone_chat).setOnClickListener(this);
        findViewById(R.id.video_chat).setOnClickListener(this);
        xMoodTv = (TextView) findViewById(R.id.x_mood);
        mActiveLayout  = findViewById(R.id.active_capacity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_contact_detail;
    }

    @Override
    protected void onUpdateUI(Document document) throws Exception {

    }
    
    /**
     * 扩展功能
     */
    private void doOverflowSubMenuAction() {
        OverflowSubMenuHelper mOverflowHelper = new OverflowSubMenuHelper(this);
        mOverflowHelper.setOnActionMenuItemSelectedListener(mActionMenuItemSelectedListener);
        mOverflowHelper.setOnCreateActionMenuListener(mCreateActionMenuListener);
        mOverflowHelper.tryShow();
    }
    
    private final ActionMenu.OnActionMenuItemSelectedListener mActionMenuItemSelectedListener = new ActionMenu.OnActionMenuItemSelectedListener() {
        @Override
        public void OnActionMenuSelected(MenuItem item, int position) {
            doOverflowActionMenuClick(item.getItemId());
        }
    };
    
    private final ActionMenu.OnCreateActionMenuListener mCreateActionMenuListener = new ActionMenu.OnCreateActionMenuListener() {
        @Override
        public void OnCreateActionMenu(ActionMenu actionmenu) {
            actionmenu.add(0 ,  R.string.contact_edit );
            actionmenu.add(1 , R.string.contact_del );
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens in onResume rather than onCreate, so the contact is read again each time
        // the screen returns. This picks up changes made in the contact editor that the overflow
        // menu opens.
        Intent intent = getIntent();
        if(intent != null) {
            mMobileInPhone = intent.getBooleanExtra("mobileInPhone", false);
            // getRawContactId gives -1 when the extra is missing or is not a Long. It calls
            // finish(), but this method still goes on and passes -1 to getContact.
            long  rawContactId = getRawContactId(intent);
            contact = getContact(rawContactId);

            //手机上不存在该联系人
            if(contact == null) {
                ToastUtil.showMessage(R.string.contact_is_not_exist);
                finish();
            } else {
                updataUI(contact);
            }
        }
        
    }
    
    private void updataUI(Contact c) {
        // The name view keeps its previous text when the contact has no display name.
        TextView nameTv = (TextView) findViewById(R.id.contact_nameTv);
        String name = c.getDisplayName();
        if(name != null) {
            nameTv.setText(name);
        }
        handleContactDetails(c);
    }
    
    /**
     * 更新信息
     * @param c
     */
    private void handleContactDetails(Contact c) {
        if(c != null) {
            // The header avatar is loaded by the VoIP number that GenerateUtils picks from the
            // phone list. It may be replaced below by a locally stored photo for mainPhone.
            CacheManager.inflateHeadByPhone(photoBtn , GenerateUtils.getVoipPhone(c.getPhoneList()), R.drawable.default_nor_avatar);
            
        }
        // Old rows are cleared first, because onResume can rebuild the whole view several times in
        // the activity's life.
        contact_details.removeAllViews();
        //简单信息
        LinearLayout simpleContainer = (LinearLayout) inflater.inflate(R.layout.layout_contact_detail_container_simple, null);
        LinearLayout contactContainer = (LinearLayout)simpleContainer.findViewById(R.id.contact_info);
        
        //添加电话
        ArrayList<Phone> phoneList = c.getPhoneList();
        if(phoneList != null && phoneList.size() > 0) {
            // isXFirend makes sure only the first number with a SIP account becomes mainPhone.
            // isGetXMood keeps the first non-blank signature found.
            boolean isXFirend = false;
            boolean isGetXMood = false;
            mainPhone = null;
            simpleContainer.setVisibility(View.VISIBLE);
            for(int i = 0, size = phoneList.size();i < size;i++){
                Phone phone = phoneList.get(i);
                String phoneNum = phone.getPhoneNum();
                String addr = "";
                int type = phone.getType();
                RelativeLayout simpleLabel;
                // Out-of-range types show the "unknown" text. Type 0 uses the custom label. Any
                // other type picks phoneTypes[type - 1], so with a four-entry array, type 4 shows
                // phoneTypes[3] and type 5 shows "unknown".
                if(type >= phoneTypes.length){
                    simpleLabel = getPhoneSimpleLabel(unknown, phoneNum, addr);
                } else if(type != 0 ){
                    simpleLabel = getPhoneSimpleLabel(phoneTypes[type - 1], phoneNum, addr);
                }else{
                    simpleLabel = getPhoneSimpleLabel(phone.getCustomLabel(), phoneNum, addr);
                }
                LinearLayout numTv_layout = (LinearLayout) simpleLabel.findViewById(R.id.dial_layout);
                // Each dial layout is tagged with its list index plus KEY_CALL, so the third
                // number (index 2) is tagged 10002.
                numTv_layout.setTag(i +KEY_CALL);
                contactContainer.addView(simpleLabel);
                // Only numbers that pass CheckUtil.checkMDN are looked up in the local
                // contact-state storage. Other numbers never affect mainPhone, the photo or the
                // signature.
                boolean ismobile = CheckUtil.checkMDN(phoneNum);
                if(ismobile) {
                    ContactState.Entry state = UserSipInfoStorage.getInstance().queryContactState(phoneNum);
                    if(state != null) {
                        if(!TextUtils.isEmpty(state.getSipaccount()) && !isXFirend) {
                            isXFirend = true;
                            mainPhone = phoneNum;
                        } 
                        // loadCCPPhoto reads mainPhone, so it returns a photo only once this entry
                        // or an earlier one has set mainPhone. Before that it returns null and the
                        // avatar is left as it was.
                        Bitmap b = loadCCPPhoto();
                        if(b != null) {
                            photoBtn.setBackgroundDrawable(new BitmapDrawable(b));
                        }
                        if(!isGetXMood && state.getSignature() != null && state.getSignature().trim().length() > 0) {
                            xMoodTv.setText(state.getSignature());
                            isGetXMood = true; 
                        }
                    }
                }
            }
            // The number line and the active layout change only when Global.IsActive is set.
            // Otherwise they keep whatever visibility the layout or an earlier rebuild left them
            // with.
            if(Global.IsActive){
                if(isXFirend){
                    findViewById(R.id.contact_numer).setVisibility(View.INVISIBLE);
                    ((TextView)findViewById(R.id.contact_numer)).setText(mainPhone);
                    mActiveLayout.setVisibility(View.VISIBLE);
                    //手机有注册信息
                    
                }else{
                    mActiveLayout.setVisibility(View.GONE);
                    findViewById(R.id.contact_numer).setVisibility(View.GONE);
                }
            }
            
        }
        //添加邮箱
        ArrayList<Email> emailList = c.getEmailList();
        // The email and IM sections add rows to the same container as the phones, so all contact
        // methods appear in one list under a single title.
        if(emailList != null && emailList.size() > 0) {
            simpleContainer.setVisibility(View.VISIBLE);
            
            for(Email email : emailList){
                RelativeLayout simpleLabel;
                int type = email.getType();
                // Emails use the same 1-based type mapping as phones: out-of-range types show
                // "unknown", 0 uses the custom label, and any other type uses emailTypes[type -
                // 1].
                if(type >= emailTypes.length){
                    simpleLabel = getSimpleLabel(unknown, email.getAddress());
                } else if( type != 0){
                    simpleLabel = getSimpleLabel(emailTypes[type - 1], email.getAddress());
                }else{
                    simpleLabel = getSimpleLabel(email.getCustomLabel(), email.getAddress());
                }
                contactContainer.addView(simpleLabel);
            }
        }
        //添加IM地址
        ArrayList<IM> imList = c.getImAddressesList();
        if(imList != null && imList.size() > 0) {
            simpleContainer.setVisibility(View.VISIBLE);
            for(IM im : imList) {
                RelativeLayout simpleLabel;
                int type = im.getType();
                // Unlike phones and emails, IM types index imTypes directly without subtracting
                // one. A type of -1 falls to the custom label.
                if(type > imTypes.length){
                    simpleLabel = getSimpleLabel(unknown, im.getImCode());
                }else if(type != -1 && type < imTypes.length){
                    simpleLabel = getSimpleLabel(imTypes[type], im.getImCode());
                } else {
                    simpleLabel = getSimpleLabel(im.getCustomLabel(), im.getImCode());
                }
                contactContainer.addView(simpleLabel);
            }
        }
        
        //添加完所有联系方式后，把最后一条的分割线隐藏掉
        int size = contactContainer.getChildCount();
        if(size > 0){
            contactContainer.setVisibility(View.VISIBLE);
            View linev = contactContainer.getChildAt(contactContainer.getChildCount() - 1).findViewById(R.id.contact_detial_dividing_line);
            linev.setVisibility(View.GONE);
            ((View)simpleContainer.findViewById(R.id.contact_type_title)).setVisibility(View.VISIBLE);
        }else{
            contactContainer.setVisibility(View.GONE);
            ((View)simpleContainer.findViewById(R.id.contact_type_title)).setVisibility(View.GONE);
        }
        contact_details.addView(simpleContainer);
    }
    
    /**
     * 获取本地的ccp的头像
     * @return
     */
    private Bitmap loadCCPPhoto(){
        // Returns null without a storage lookup when no mainPhone has been found yet.
        return (TextUtils.isEmpty(mainPhone) ? null :UserSipInfoStorage.getInstance().loadContactStatePhoto(mainPhone));
    }
    
    /**
     * 获取一条电话信息的简单联系方式
     * @param type      联系方式类型
     * @param content   联系方式内容
     * @param addr      地址
     * @return
     */
    private RelativeLayout getPhoneSimpleLabel(String type,String content , String addr){
        RelativeLayout simpleLabel = (RelativeLayout) inflater.inflate(R.layout.layout_contact_detail_label_phone_simple, null);
        TextView typeTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_typeTv);
        // An empty or null type falls back to the default type string, both for the label shown
        // and for the comparison below.
        if(TextUtil.isEmpty(type)){
            type = getString(R.string.contact_default_type);
        }
        typeTv.setText(type);
        TextView contentTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_contentTV);
        contentTv.setText(content);
        TextView addrTv = (TextView)simpleLabel.findViewById(R.id.contact_detail_phone_addr);
        addrTv.setText(addr);
        // 号码权限处理
        if(!TextUtils.isEmpty(type) && type.equals(phoneTypes[1])){
            String voipId = UserSipInfoStorage.getInstance().queryVoipIdByPhone(content);
            if(!mMobileInPhone)
                JurisdictionManager.doJurisdiction(voipId, contentTv, simpleLabel);
        }
        return simpleLabel;
    }
    
    /**
     * 获取一条联系方式的简单结构
     * @param type
     * @param content
     * @return
     */
    private RelativeLayout getSimpleLabel(String type ,String content){
        RelativeLayout simpleLabel = (RelativeLayout) inflater.inflate(R.layout.layout_contact_detail_label_simple, null);
        TextView typeTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_typeTv);
        // Same default-label rule as getPhoneSimpleLabel, but without the address field or the
        // jurisdiction handling.
        if(TextUtil.isEmpty(type)){
            type = getString(R.string.contact_default_type);
        }
        typeTv.setText(type);
        TextView contentTv = (TextView) simpleLabel.findViewById(R.id.contact_detail_contentTV);
        contentTv.setText(content);
        return simpleLabel;
    }
    
    /**
     * 根据rawContactID获取联系人，
     * 如果联系人不存在或者被删除，则finish该页面
     * @param rawContactId
     * @return
     */
    private Contact getContact(long rawContactId){
        // A ContactsException closes the screen without a toast. A null result shows the "not
        // exist" toast and closes it. Either way the caller gets null.
        try {
            Contact userContact = ContactsManager.getInstance().getContract(rawContactId);
            if(userContact != null){
                return userContact;
            }
        } catch (ContactsException e) {
            finish();
            return null;
        }
        
        ToastUtil.showMessage(R.string.contact_is_not_exist);
        finish(); 
        return null;
    }
    
    /**
     * 从intent获取rawContactID
     * @param intent
     * @return
     */
    private long getRawContactId(Intent intent){
        // -1 is the value returned whenever a usable id cannot be read.
        long rawContactId = -1;
        Bundle bundle = intent.getExtras();
        if(bundle == null){
            finish();
            return rawContactId;
        }
        Object cotactObj = bundle.get("rawContactId");
        // 联系人数据不正常，直接finish该页面
        if(cotactObj == null || !(cotactObj instanceof Long)){
            finish();
        }else{
            rawContactId = (Long)cotactObj;
        }
        return rawContactId;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        //发短信联系人
        if(R.id.sms_chat == id){
            sendSms(true);
        } else if(R.id.im_chat == id) {
            //网络聊天
            if(Global.IsActive) {
                // The IM session is looked up by mainPhone's SIP account, even when the user later
                // picks a different number in the dialog.
                ContactState.Entry p = UserSipInfoStorage.getInstance().queryContactState(mainPhone);
                if(p != null) {
                	long seesionId =  SQLiteManager.getInstance().querySessionIdForByContactId(p.getSipaccount());
                    ArrayList<Phone> phoneList = contact.getPhoneList();
                    if(phoneList == null || phoneList.size() == 0){
                        ToastUtil.showMessage(R.string.contact_none_phone_num);
                        return;
                    }
                    int size = phoneList.size();
                    // With more than one number, the dialog's title resource id
                    // (contact_select_phone_num_news) tells ItemClickListener to open an IM chat
                    // for the chosen number.
                    if(size != 1){
                        String[] items  = new String[size];
                        for(int i=0; i<size; i++){
                            items[i] = phoneList.get(i).getPhoneNum();
                        }
                        showMultiMobilePhoneChoice(R.string.contact_select_phone_num_news , items);
                    }else{
                        // With exactly one number, the chat opens straight away with mainPhone and
                        // its SIP account, without asking.
                        CCPAppManager.startIMessageActivity(this, seesionId , p.getSipaccount() , mainPhone , contact.getDisplayName(), "", "");
                    }
                }
            }
            
        } else if(R.id.video_chat == id){
            //视频聊天
            if(Global.IsActive) {
                ContactState.Entry p = UserSipInfoStorage.getInstance().queryContactState(mainPhone);
                if(p != null) {
                    ArrayList<Phone> phoneList = contact.getPhoneList();
                    if(phoneList == null || phoneList.size() == 0){
                        ToastUtil.showMessage(R.string.contact_none_phone_num);
                        return;
                    }
                    int size = phoneList.size();
                    if(size != 1){
                        String[] items  = new String[size];
                        for(int i=0; i<size; i++){
                            items[i] = phoneList.get(i).getPhoneNum();
                        }
                        // The video title resource id makes ItemClickListener start a video call
                        // for the number picked in the dialog.
                        showMultiMobilePhoneChoice(R.string.contact_select_phone_num_video , items);
                    }else{
                        CCPAppManager.getNetPhoneManager(this).startVideoCall(this, mainPhone, p.getSipaccount());
                    }
                }
                
            }
        } else if(R.id.net_phone_chat == id){
            //网络通话
            ArrayList<Phone> phoneList = contact.getPhoneList();
            if(phoneList == null || phoneList.size() == 0){
                ToastUtil.showMessage(R.string.contact_none_phone_num);
                return;
            }
            int size = phoneList.size();
            if(size != 1){
                String[] items  = new String[size];
                for(int i=0; i<size; i++){
                    items[i] = phoneList.get(i).getPhoneNum();
                }
                showMultiMobilePhoneChoice(R.string.contact_select_phone_num_call , items);
            }else{
                CCPAppManager.getNetPhoneManager(this).doNetPhone(phoneList.get(0).getPhoneNum(), true);
            }
        }
    }
    
    /**
     * 显示联系人号码选择弹框
     * @param contentId
     * @param items
     */
    private void showMultiMobilePhoneChoice(int contentId , String[] items){
        CCPAlertBuilder builder = new CCPAlertBuilder(this);
        // The dialog cannot be cancelled by touching outside it. It closes through its cancel
        // button or after an item is clicked.
        builder.setCancleble(false)
        .setTitle(contentId).setNegativeButton(R.string.dialog_cancel_button, null);
        View view = View.inflate(this, R.layout.ccp_alert_switch , null);
        LinearLayout lin = (LinearLayout)view.findViewById(R.id.switcher_container);
        TextView tips = (TextView) view.findViewById(R.id.tips_tv);
        tips.setVisibility(View.GONE);
        // Only the first item equal to mainPhone is checked and brings up the tips text. Once tips
        // is visible, the visibility test stops later duplicates from matching. For example, with
        // items [A, mainPhone, mainPhone], only the second item gets the checked drawable.
        for(String s : items){
            boolean isCheckMobile = false;
            if(!TextUtils.isEmpty(s) && s.equals(mainPhone) && tips.getVisibility() == View.GONE) {
                tips.setText(R.string.setting_netphone_tips);
                tips.setVisibility(View.VISIBLE);
                isCheckMobile = true;
            }
            // Each item gets a new listener that holds the container and the title id. The title
            // id later selects the action.
            setDialogItemView(lin  , s , isCheckMobile ,  new ItemClickListener(lin,contentId));
        }
        builder.setCustomView(view);
        CCPAlertDialog dialog = builder.create();
        // 选项点击后通过容器的tag关闭弹框
        lin.setTag(dialog);
        dialog.show();
    }
    
    /**
     * Handles a click on one number in the choice dialog. The chosen number comes from the item's
     * tag, and the dialog title id passed in decides which action runs.
     */
    private final class ItemClickListener implements android.view.View.OnClickListener{
        private final LinearLayout mSwitchContainer;
        private final int mId; 
        public ItemClickListener(LinearLayout lin  , int id){
            mSwitchContainer = lin;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            // setDialogItemView stores the item text as the tag, so the tag is the phone number
            // string.
            final String mobilePhone = (String) v.getTag();
            // Call and SMS work without Global.IsActive. Video and IM additionally need a stored
            // state for mainPhone, for its SIP account and session, and a stored state for the
            // chosen number.
            if(mId == R.string.contact_select_phone_num_call){
                CCPAppManager.getNetPhoneManager(ContactDetailActivity.this).doNetPhone(mobilePhone, true);
            }else if(mId == R.string.contact_select_phone_num){
                CCPAppManager.startSystemMessage(ContactDetailActivity.this ,mobilePhone);
            }else if(Global.IsActive) {
                ContactState.Entry p = UserSipInfoStorage.getInstance().queryContactState(mainPhone);
                if(p != null) {
                    ContactState.Entry state = UserSipInfoStorage.getInstance().queryContactState(mobilePhone);
                	// The session id and SIP account always come from mainPhone, and only the
                	// number passed on is the chosen one.
                	long seesionId =  SQLiteManager.getInstance().querySessionIdForByContactId(p.getSipaccount());
                    if(mId == R.string.contact_select_phone_num_video){
                       if( state != null) {
                           CCPAppManager.getNetPhoneManager(ContactDetailActivity.this).startVideoCall(ContactDetailActivity.this, mobilePhone, p.getSipaccount());
                       } else {
                           ToastUtil.showMessage(R.string.add_fail_not_ihu);
                       }
                    } else if(mId == R.string.contact_select_phone_num_news) {
                      if(state != null) {
                          CCPAppManager.startIMessageActivity(ContactDetailActivity.this, seesionId , p.getSipaccount() , mobilePhone 
                                  , contact.getDisplayName() , "" , "");
                      } else {
                          ToastUtil.showMessage(R.string.add_fail_not_ihu);
                      }
                    }
                }
            }
            // Dismissing the dialog is posted to the view's queue, so it runs after this click has
            // been handled rather than inside it.
            v.post(new Runnable() {
                @Override
                public void run() {
                    ((Dialog)mSwitchContainer.getTag()).dismiss();
                }
            });
            
        }
        
    }
    /**
     * 初始化一个弹框的按钮
     * @param rootView
     * @param text
     * @param isCheckMobile
     * @param l
     */
    private void setDialogItemView(LinearLayout rootView , CharSequence text , boolean isCheckMobile, View.OnClickListener l) {
        // The text doubles as the tag that ItemClickListener reads back as the chosen phone
        // number.
        TextView textView = (TextView) View.inflate(this, R.layout.radio_btn_item, null);
        textView.setText(text);
        textView.setTag(text);
        rootView.addView(textView);
        textView.setOnClickListener(l);
        // The checked drawable marks mainPhone. Every other item gets the normal round drawable.
        if(isCheckMobile) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.round_selector_checked, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.round_selector_normal, 0);
        }
    }
    
    /**
     * The one-argument form passes isMms as false. Neither flag changes which path the
     * two-argument form takes.
     */
    private void sendSms(boolean isInit){
        sendSms(isInit , false);
    }
    
    private void sendSms(boolean isInit ,boolean isMms){
        ArrayList<Phone> phoneList = contact.getPhoneList();
        if(phoneList == null || phoneList.size() == 0){
            ToastUtil.showMessage(R.string.contact_none_phone_num);
            return;
        }
        int size = phoneList.size();
        // With several numbers, the dialog uses contact_select_phone_num as its title id, which
        // ItemClickListener maps to the system SMS screen. With one number, that screen opens
        // directly.
        if(size != 1){
            String[] items  = new String[size];
            for(int i=0; i<size; i++){
                items[i] = phoneList.get(i).getPhoneNum();
            }
            showMultiMobilePhoneChoice(R.string.contact_select_phone_num , items);
        }else{
            //普通短信
            CCPAppManager.startSystemMessage(this, phoneList.get(0).getPhoneNum());
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references and releases the contact and the type arrays when the activity is
        // destroyed.
        inflater = null;
        contact_details = null;
        if(contact != null){
            contact.released();
            contact = null;
        }
        releaseStringArray(phoneTypes);
        releaseStringArray(emailTypes);
        releaseStringArray(imTypes);
        unknown = null;
        resources = null;
        // The avatar's bitmap is recycled only after it is detached from the button with
        // setImageDrawable(null), so the view no longer draws a recycled bitmap.
        if(photoBtn != null && photoBtn.getDrawable() != null) {
            Bitmap b = ((BitmapDrawable)photoBtn.getDrawable()).getBitmap();
            photoBtn.setImageDrawable(null);
            if(b != null) 
                b.recycle();
        }
    }
    /**
     * positon is the selected item's id. Case 0 (edit) and case 1 (delete) match the first
     * arguments given to actionmenu.add in mCreateActionMenuListener. Nothing happens when the
     * aggregated contact id can't be found (-1).
     */
    private void doOverflowActionMenuClick(int positon) {
        long id = findContactIdFromPhonebookByName(""  + contact.getId());
        if(id >= 0) {
            switch(positon) {
                case 0:
                    CCPAppManager.startEditContacts(this , id);
                    break;
                case 1:
                    showDiaglog(id);
                    break;
           }
        }
    }
    /**
     * Maps a raw contact id, passed as a string, to its aggregated CONTACT_ID. It reads the first
     * ContactsContract.Data row with that RAW_CONTACT_ID. An empty id, a null cursor or no rows
     * give -1.
     */
    private long findContactIdFromPhonebookByName(String rawid) {
        if(TextUtils.isEmpty(rawid)) {
            return -1;
        }
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] {
                ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.PHOTO_ID};
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
                projection,
                ContactsContract.Data.RAW_CONTACT_ID +" = ?",
                new String[] {""+rawid},
                null);
        long id = -1;
        if(cur != null && cur.moveToNext()) {
            // Every Data row of one raw contact carries the same CONTACT_ID, so reading the first
            // row is enough.
            id = cur.getLong(cur.getColumnIndex(ContactsContract.Data.CONTACT_ID));
        }
        if(cur != null) {
            cur.close();
        }
        return id;
    }
    /**
     * Deletion runs only after the user confirms. Cancel does nothing.
     */
    private void showDiaglog(final long contactId) {
        final CCPAlertBuilder ab = new CCPAlertBuilder(this);
        ab.setMessage(getString(com.brinofen.rentarix.R.string.fmt_delcontact_confirm))
        .setPositiveButton(com.brinofen.rentarix.R.string.dialog_ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        delContactByContactID(contactId);
                    }
                });

        ab.setNegativeButton(com.brinofen.rentarix.R.string.dialog_cancel_button, null);
        ab.create().show();
    }
    private void delContactByContactID(long contactid){

        // An id of 0 returns without any query or deletion.
        if(contactid == 0)
            return;
        // A contact id can group several raw contacts, so every Data row for the contact is read
        // to collect their raw contact ids.
        Cursor cursor=getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.RAW_CONTACT_ID},   //Select_calumn
                "contact_id=?",           //Where 
                new String[]{contactid+""}, 
                null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        long Id;
        if(cursor.moveToFirst())
        {
            do{
                Id= cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));//Get raw contact id
                // Each raw contact is deleted by its RawContacts URI, which removes its data rows
                // with it.
                ops.add(ContentProviderOperation
                        .newDelete(
                                ContentUris.withAppendedId(
                                        ContactsContract.RawContacts.CONTENT_URI, Id))//Delete the raw contact
                                        .build());

                try {
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    // A failed batch shows a toast, but the loop goes on and the screen still
                    // broadcasts and closes afterwards.
                    ToastUtil.showMessage("删除联系人失败 ");
                }
            }while(cursor.moveToNext());
            cursor.close();
            // The broadcast tells other parts of the app that a phone-book contact was deleted,
            // and the screen then closes. When the query finds no rows, neither happens and the
            // screen stays open.
            sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_DELETE_CONATCT_FROM_PHONEBOOK")); 
            finish();

        }
    }
}
