/*
 * Shows the details of one enterprise employee and offers SMS, IM, network call and video actions
 * for that person. onCreate sets up the action bar, wires the four action buttons, then reads a
 * Long "rawContactId" extra and loads the Employee from DeptEmploSQlManager. If no employee is
 * found, a toast is shown and the activity finishes; otherwise the name, avatar and one detail row
 * per non-empty field are filled in. The click handlers read the employee stored in queryEmployee,
 * so they depend on handleIntent having loaded it first. onDestroy releases the employee and
 * recycles the avatar bitmap.
 */
package com.brinofen.rentarix.ui.enterprise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cache.CacheManager;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * @ClassName: EnterpriseContactDetailActivity
 * @Description: 企业联系人详细信息页面
 */
public class EnterpriseContactDetailActivity extends CASActivity implements
        View.OnClickListener {

    // 主内容
    private LinearLayout mContactDetailLayout;
    // 头像按钮
    private ImageButton photoBtn;

    // 联系人数据模型类
    private Employee queryEmployee;

    /**
     * Left empty: this page builds its content from the local database in onCreate, not from a
     * Document reply.
     */
    @Override
    protected void onUpdateUI(Document document) throws Exception {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置actionbar顶部导航栏
        setActionBarTitle(R.string.contact_enterprise_contactDetail);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });

        // Views must be looked up before handleIntent, because updataUI writes into photoBtn and
        // mContactDetailLayout.
        initResourceRefs();
        handleIntent(getIntent());
        setDisplayShowHomeEnalbed(false);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_contact_detail;
    }

    /**
     * 初始化资源
     * side effect: 设置页面各个按钮 资源
     */
    private void initResourceRefs() {
        mContactDetailLayout = (LinearLayout) findViewById(R.id.contact_details); // 主内容

        findViewById(R.id.sms_chat).setOnClickListener(this); // 点击发短信按钮
        // 点击发IM按钮
        findViewById(R.id.im_chat).setOnClickListener(this);
        // 点击网络电话按钮
        findViewById(R.id.net_phone_chat).setOnClickListener(this);
        // 点击视频按钮
        findViewById(R.id.video_chat).setOnClickListener(this);

        // 头像按钮
        photoBtn = (ImageButton) findViewById(R.id.editPhotoBtn);
    }

    /**
     * 读取Intent传进来的数据
     * 
     * @param intent
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // If the extra is missing or not a Long, getRawContactId calls finish() but still
            // returns -1, and the lookup below still runs with that id.
            long rawContactId = getRawContactId(intent);

            queryEmployee = DeptEmploSQlManager.getInstance().queryEmployee(
                    rawContactId);

            // A missing employee ends the page here, so updataUI and the detail rows are only
            // built for a loaded record.
            if (queryEmployee == null) {
                ToastUtil.showMessage(R.string.contact_is_not_exist);
                finish();
            } else {
                updataUI(queryEmployee);
            }
        }

    }

    /**
     * Only a boxed Long under "rawContactId" is accepted, so an Integer or String extra is treated
     * like a missing one. finish() does not stop this method; it still returns -1 in those cases.
     */
    private long getRawContactId(Intent intent) {
        long rawContactId = -1;
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
        } else {
            Object idObject = bundle.get("rawContactId");
            if (idObject != null && idObject instanceof Long) {
                rawContactId = (Long) idObject;
            } else {
                finish();
            }
        }

        return rawContactId;
    }

    private void updataUI(Employee employee) {
        TextView nameTv = (TextView) findViewById(R.id.contact_nameTv);
        String name = employee.getDisplayName();
        if (name != null) {
            nameTv.setText(name);
        }

        // The avatar is looked up by mobile number, with default_nor_avatar as the fallback image.
        CacheManager.inflateHeadByPhone(photoBtn, employee.getMobileNum(), R.drawable.default_nor_avatar);
        handleContactDetails(employee);
    }

    private void handleContactDetails(Employee contact) {

        // Clearing first keeps repeated calls from stacking a second set of detail rows.
        mContactDetailLayout.removeAllViews();

        // 主布局
        LinearLayout mainContainer = (LinearLayout) getLayoutInflater()
                .inflate(
                        R.layout.layout_contact_detail_container_simple, null);
        // 垂直布局
        LinearLayout ll = (LinearLayout) mainContainer
                .findViewById(R.id.contact_info);

        // 界面信息：移动电话（电话，网络电话（呼叫），VoIP ID）
        if (!TextUtils.isEmpty(contact.getMobileNum())) {
            // Only the mobile row uses the phone layout, and it also receives the VoIP account for
            // the JurisdictionManager check.
            RelativeLayout simpleLabel = getPhoneSimpleLabel(
                    "\u79fb\u52a8\u7535\u8bdd",
                    contact.getMobileNum(), contact.getVoipaccount());
            ll.addView(simpleLabel);
        }

        // 界面信息：职位
        if (!TextUtils.isEmpty(contact.getWorkPosition())) {
            RelativeLayout simpleLabel = getSimpleLabel(
                    "\u804c\u4f4d",
                    contact.getWorkPosition());
            ll.addView(simpleLabel);
        }

        // 界面信息：邮箱
        if (!TextUtils.isEmpty(contact.getEmail())) {
            RelativeLayout simpleLabel = getSimpleLabel(
                    "\u5de5\u4f5c\u90ae\u7bb1",
                    contact.getEmail());
            ll.addView(simpleLabel);
        }

        // 界面信息：分机号
        if (!TextUtils.isEmpty(contact.getExtNumber())) {
            RelativeLayout simpleLabel = getSimpleLabel(
                    "\u5206\u673a\u53f7",
                    contact.getExtNumber());
            ll.addView(simpleLabel);
        }

        // The value from getQq is shown under the plain title "IM".
        if (!TextUtils.isEmpty(contact.getQq())) {
            RelativeLayout simpleLabel = getSimpleLabel(
                    "IM",
                    contact.getQq());
            ll.addView(simpleLabel);
        }

        // 隐藏最后一条详细信息下的一条分隔线
        if (ll.getChildCount() > 0) {
            ll.setVisibility(View.VISIBLE);
            // 找到垂直布局中最后一个界面信息下的分隔线，将其隐藏
            View lastSimpleLabel = ll.getChildAt(ll.getChildCount() - 1);
            lastSimpleLabel.findViewById(R.id.contact_detial_dividing_line)
                    .setVisibility(View.GONE);

            mainContainer.findViewById(R.id.contact_type_title).setVisibility(
                    View.VISIBLE);
        } else {
            // With no non-empty fields, both the row container and its section title are hidden.
            ll.setVisibility(View.GONE);
            mainContainer.findViewById(R.id.contact_type_title).setVisibility(
                    View.GONE);
        }

        // 将界面信息添加进主布局
        mContactDetailLayout.addView(mainContainer);
    }

    /**
     * @Title: getSimpleLabel
     * @Description: 生成界面信息模块，该方法适用于除移动电话以外的类型
     * @param type
     *            界面模块标题名称
     * @param content
     *            界面模块需要展示给用户的内容（纯内容，不含操作按钮）
     * @return
     */
    private RelativeLayout getSimpleLabel(String type, String content) {
        // 界面信息模块
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.layout_contact_detail_label_simple, null);

        // 界面信息模块标题
        TextView typeTV = (TextView) rl.findViewById(R.id.contact_detail_typeTv);
        // Falls back to the contact_default_type string when the title is empty. The callers here
        // all pass non-empty literal titles.
        typeTV.setText(TextUtil.isEmpty(type) ? getString(R.string.contact_default_type)
                : type);

        // 界面信息模块详细信息
        TextView contentTV = (TextView) rl
                .findViewById(R.id.contact_detail_contentTV);
        contentTV.setText(content);

        return rl;
    }

    private RelativeLayout getPhoneSimpleLabel(String type, String content, String netphone) {
        // 界面信息模块
        RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.layout_contact_detail_label_phone_simple, null);

        // 界面信息模块标题
        TextView typeTV = (TextView) rl.findViewById(R.id.contact_detail_typeTv);
        typeTV.setText(TextUtil.isEmpty(type) ? getString(R.string.contact_default_type)
                : type);

        // 界面信息模块详细信息
        TextView contentTV = (TextView) rl
                .findViewById(R.id.contact_detail_contentTV);
        contentTV.setText(content);

        // The third argument is looked up on the activity, not on the inflated row, so it refers
        // to the page-level ll_vs view.
        JurisdictionManager.doJurisdiction(netphone, contentTV
                , findViewById(R.id.ll_vs));

        // 界面信息模块归属地信息
        TextView tv_phoneaddress = (TextView) rl.findViewById(R.id.contact_detail_phone_addr);
        String address = "";

        tv_phoneaddress.setText(address);


        return rl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mContactDetailLayout = null;
        if (queryEmployee != null) {
            queryEmployee.released();
            queryEmployee = null;
        }

        // The cast assumes the avatar set by CacheManager is a BitmapDrawable. The drawable is
        // detached before recycle() so the button never draws a recycled bitmap.
        if (photoBtn != null && photoBtn.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) photoBtn.getDrawable()).getBitmap();
            photoBtn.setImageDrawable(null);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // Runs after the employee and the bitmap references are dropped, so they can be collected.
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发短信
            case R.id.sms_chat:
                CCPAppManager.startSystemMessage(this, queryEmployee.getMobileNum());
                break;
            // 拨打网络电话
            case R.id.net_phone_chat:
                CCPAppManager.getNetPhoneManager(this).doNetPhone(
                        queryEmployee.getMobileNum(), true);
                break;
            // 发IM消息或视频通话
            case R.id.im_chat:
            case R.id.video_chat:
                // Only IM and video are gated by Global.IsActive; when it is false the click is
                // ignored without feedback. SMS and network calls are not gated.
                if (!Global.IsActive) {
                    return;
                }
                String netId = queryEmployee.getVoipaccount();
                String number = queryEmployee.getMobileNum();
                String nickName = queryEmployee.getDisplayName();
                // The session is looked up by the VoIP account, not by the mobile number, and is
                // passed on to the IM screen.
                long sessionId = SQLiteManager.getInstance().querySessionIdForByContactId(netId);
                // Both button ids share this block, so the id is checked again to pick IM or
                // video.
                if (R.id.im_chat == v.getId()) {
                    CCPAppManager.startIMessageActivity(this, sessionId, netId, number, nickName, "", "");
                } else if (R.id.video_chat == v.getId()) {
                    CCPAppManager.getNetPhoneManager(this).startVideoCall(this, number, netId);
                }
                break;

            default:
                break;
        }
    }

}
