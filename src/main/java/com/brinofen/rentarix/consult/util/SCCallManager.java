/*
 * Turns a doctor or patient picked in the consult screens into actions. It opens a chat session,
 * starts voice or video calls, sends evaluation and VIP-invitation instant messages, records
 * invitation notices in the local database, and sends text messages through the device or a REST
 * template-SMS endpoint. Calls start in checkConsultVoipAndVideoState, which checks the target
 * against the current user from Global.consultUserInfo, then pass through makeStatisticsCall or
 * makePatientCall to doCall, which opens the outgoing-call screen. The two instant-message senders
 * share mUserData. Voice calls and instant messages need the voice Device from RLVoiceHelper;
 * without it those methods do nothing.
 */
package com.brinofen.rentarix.consult.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.token.Base64;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.activity.ConsultCallOut;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.HelpersNotice;
import com.brinofen.rentarix.consult.bean.Patient;
import com.brinofen.rentarix.consult.bean.ResponseCode;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.VipNotices;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.http.HttpsConnect;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.UserData;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCCallManager {
    private static final String TAG = "SCCallManager";

    /**
     * The application instance, taken when the singleton is built; it is used to start the chat
     * screen, so no Activity has to be kept.
     */
    private Context context = CASApplication.getInstance();

    /**
     * Created by the first getInstance call and then kept for the life of the process.
     */
    private static SCCallManager instance = null;

    /**
     * Prefix that marks an evaluation message; the four evaluation values follow it, joined by
     * commas.
     */
    public static final String HEAD = "@评价";
    /**
     * Sent alone as the whole text of a VIP invitation message.
     */
    public static final String VIPHEAD = "@vip邀请";

    public static final int NETTYPE_WIFI = 1;
    public static final int NETTYPE_CMWAP = 2;
    public static final int NETTYPE_CMNET = 3;

    public static SCCallManager getInstance() {
        if (instance == null) {
            instance = new SCCallManager();
        }
        return instance;
    }

    private SCCallManager() {

    }

    /**
     * Reads the resource through the application's resources, so it works from the singleton
     * without an Activity.
     */
    public String getString(int resId) {
        return CASApplication.getInstance().getResources().getString(resId);
    }

    // 所有的上传行为统计 @{
    public void doStatisticsWork(String phoneOther, String statisticsType) {
        try {
            // The report needs both the logged-in client info (for the user id) and the other
            // party's phone. If either is missing, the code only logs, and any exception is
            // printed, not thrown.
            if (Global.clientInfo() != null && !TextUtils.isEmpty(phoneOther)) {
                HttpsConnect.getInstance().doCallOrMsgStatistics(Global.clientInfo().getUserid(),
                        phoneOther, "message", null);
            } else {
                Log.e(TAG, "sendConsultMessage:doCallOrMsgStatistics fail, params are null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // }@

    // 消息页面（sip）
    public void sendConsultMessage(Doctor doctorinfo) {
        String sip_account = doctorinfo.getVoipid();// sip 账号
        String phone_mobile = doctorinfo.getPhone();// 真实手机号
        String account_name = doctorinfo.getName();// 用户名称
        String isOnline = doctorinfo.getOnline();
        doctorinfo.getUnitPrice();
        // The contact's voip account is mapped to its stored chat session id. The chat screen then
        // opens with that id plus the account, phone, name and online flag, so a known
        // conversation resumes.
        long sessionId = SQLiteManager.getInstance().querySessionIdForByContactId(sip_account);
        // 通过sessionid 进入聊天界面
        CCPAppManager.startIMessageActivity(context, sessionId, sip_account, phone_mobile,
                account_name, "isdoctor_paints", isOnline);
    }

    /**
     * Same route as the Doctor overload, for callers that only hold the raw account fields.
     */
    public void sendConsultMessage(String sip_account, String phone_mobile, String account_name,
            String isOnline) {
        // sip账号， 手机号
        long sessionId = SQLiteManager.getInstance().querySessionIdForByContactId(sip_account);
        // 通过sessionid 进入聊天界面
        CCPAppManager.startIMessageActivity(context, sessionId, sip_account, phone_mobile,
                account_name, "isdoctor_paints", isOnline);
    }

    /**
     * 
     * @Title: addConsultAssess
     * @Description 添加会话结束后的评价
     * @param sip_account 对方sip账号
     * @param phone_mobile 对方手机号
     * @param account_name 对方名称
     * @param consultTime 通话时间
     * @param consultCost 通话的费用
     * @param consultLevel 服务评价等级
     * @param consultAdvice 通话建议
     */
    public void addConsultAssess(String sip_account, String phone_mobile, String account_name,
            String consultTime, String consultCost, String consultLevel, String consultAdvice) {

        // Nothing is sent when no voice Device exists. Any exception inside, including a null
        // consult or client info, is caught and dropped, so callers get no sign of failure.
        if (checkeDeviceHelper()) {
            try {
                // Each appendUserData call returns the shared UserData builder. After the three
                // calls it holds the own name, the relation tag and the own user id. create() is
                // called twice below, so the sent message and the stored record carry the same
                // extra data.
                mUserData = UserData.getInstance().appendUserData("contact_user",
                        Global.consultUserInfo().getName());
                mUserData = UserData.getInstance().appendUserData("is_doctor_paitent",
                        "医患");
                // The message text is HEAD plus time, cost, level and advice joined by commas. For
                // example, time 12, cost 3, level 5 and advice ok give "@评价12,3,5,ok".
                mUserData = UserData.getInstance().appendUserData("user_mobile",
                        Global.clientInfo().getUserid());

                // 调用接口发消息
                String messageid = getDeviceHelper().sendInstanceMessage(sip_account,
                        HEAD + consultTime + "," + consultCost + "," + consultLevel + ","
                                + consultAdvice, null, mUserData.create());

                // 发出去消息。插入到数据库
                IMessageDetail detail = IMessageDetailFactory.newOutBoxTextEnvalateIMessage(
                        messageid, phone_mobile, sip_account, account_name, HEAD + consultTime
                                + "," + consultCost + "," + consultLevel + "," + consultAdvice,
                        mUserData.create());

                // An empty id means the Device did not return a message id. The detail is then
                // marked with send status 0, is not inserted, and mUserData is not released.
                if (TextUtils.isEmpty(messageid)) {
                    detail.setSendStatus(0);
                } else {
                    // The record is stored with type 4. The first id in the returned list is taken
                    // as the new row id and written back to the detail.
                    List<Long> list = SQLiteManager.getInstance().insertIMessage(detail, 4);
                    detail.setId(list.get(0));
                    if (mUserData != null) {
                        mUserData.release();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shared by addConsultAssess and sendVipMessage. Each send rebuilds it and releases it only
     * after a message was stored.
     */
    private UserData mUserData;

    /**
     * Callers check this for null before using it; see checkeDeviceHelper.
     */
    protected Device getDeviceHelper() {
        return RLVoiceHelper.getInstance().getDevice();
    }

    /**
     * 检查通话设备是否可用
     * 
     * @return
     */
    protected boolean checkeDeviceHelper() {
        // True only when RLVoiceHelper currently holds a Device.
        return getDeviceHelper() != null;
    }

    // 跳转通话的统一入口 @{

    /**
     * 
     * @Title: checkConsultVoipAndVideoState
     * @Description 查询决定跳转到哪个网络页面（语音和视频通话）
     * @param context 上下文
     * @param params 当前的患者或者是医生实体
     * @param checkType 0 :call（语音通话） ；1 : video（视频通话）
     * @return boolean 返回类型
     */
    public boolean checkConsultVoipAndVideoState(Context context, Object params, int checkType,
            boolean isShowToast) {
        // flag becomes true only when the target passes the null, self and role checks and
        // checkType is 0 or 1. It reports eligibility only. The call is placed only when
        // isShowToast is true, and even then the target's own checks may stop it.
        boolean flag = false;
        String errorMessage = "";
        // A null target returns false with no exception.
        if (params == null) {
            errorMessage = "检测问诊通话和视频能力传入的数据参数为空";
        } else {
            ConsultInfo consultInfo = Global.consultUserInfo();
            if (consultInfo == null) {
                errorMessage = "检测问诊通话和视频能力时，获取用户数据失败";
            } else {
                // A doctor may be called by any user other than themselves.
                if (params instanceof Doctor) {
                    Doctor doc = (Doctor) params;
                    // 自己不能呼叫自己
                    if (consultInfo.getVoipId().equals(doc.getVoipid())) {
                        errorMessage = "自己不能呼叫自己";
                    } else {
                        String name = doc.getName();
                        String sip_account = doc.getVoipid();
                        String online_state = doc.getOnline();
                        String author_state = doc.getAuthentication_state();
                        String photo_url = doc.getPhoto();
                        String real_mobile = doc.getPhone();
                        switch (checkType) {
                            // Voice to a doctor goes through makeStatisticsCall. That method
                            // reports statistics first and then calls only a VIP or in-hospital
                            // doctor.
                            case 0:
                                flag = true;
                                if (isShowToast) {
                                    makeStatisticsCall(doc);
                                }
                                break;
                            // Video to a doctor is checked in this order: authenticated, then
                            // online state "Diagnosis", then a non-empty VIP level or hospital
                            // state "in" (any case). For example, an authenticated, diagnosing
                            // doctor with no VIP level and hospital state "IN" gets a video call
                            // in room voipid+"@chatroom". Failing only the last check shows the
                            // consult_no_author toast.
                            case 1:
                                flag = true;
                                // 可以呼叫
                                if (isShowToast) {
                                    if (!"Authentication".equals(author_state)) {
                                        errorMessage = getString(R.string.doctor_author_state_authentication);
                                    } else if (!"Diagnosis".equals(online_state)) {
                                        errorMessage = getString(R.string.doctor_online_state_offline);
                                    } else if (!TextUtils.isEmpty(doc.getVip_level())
                                            || "in".equalsIgnoreCase(doc.getHospital_state())) {
                                        // 调用视频
                                        CCPAppManager
                                                .getNetPhoneManager(context)
                                                .startVideoCall(context, real_mobile, sip_account,
                                                        sip_account + "@chatroom");
                                    } else {
                                        ToastUtil.showMessage(R.string.consult_no_author);
                                    }
                                }
                                break;
                            // Any checkType other than 0 or 1 throws instead of returning false.
                            default:
                                throw new RuntimeException(
                                        "checkConsultVoipAndVideoState:params type  is not 0/1");
                        }
                    }
                } else if (params instanceof Patient) {
                    Patient patient = (Patient) params;
                    if (consultInfo.getVoipId().equals(patient.getVoipid())) {
                        errorMessage = "自己不能呼叫自己";
                    } else if (!consultInfo.isDoctor()) {
                        errorMessage = "您当前的身份不是医生，无法呼叫患者";
                    } else {
                        String name = patient.getName();
                        String sip_account = patient.getVoipid();
                        String photo_url = patient.getPhoto();
                        String real_mobile = patient.getPhone();
                        switch (checkType) {
                            // Voice to a patient skips statistics and the VIP and hospital check
                            // and goes straight to makePatientCall.
                            case 0:
                                flag = true;
                                if (isShowToast) {
                                    getInstance().makePatientCall(name, sip_account, real_mobile,
                                            photo_url);
                                }
                                break;
                            case 1:
                                // Video to a patient has no authentication or online check; only
                                // the caller's doctor role was checked above.
                                flag = true;
                                // 可以呼叫
                                if (isShowToast) {
                                    // 调用视频
                                    CCPAppManager.getNetPhoneManager(context).startVideoCall(
                                            context, real_mobile, sip_account,
                                            sip_account + "@chatroom");
                                }
                                break;
                            default:
                                throw new RuntimeException(
                                        "checkConsultVoipAndVideoState:params type  is not 0/1");
                        }
                    }
                } else {
                    throw new RuntimeException(
                            "checkConsultVoipAndVideoState:params obj  is not doctor/patient");
                }
            }
        }

        TextUtils.isEmpty(errorMessage);

        return flag;
    }

    public void makeStatisticsCall(Doctor doc) {
        // Statistics are reported even when the doctor is not called. A doctor with an empty VIP
        // level and a hospital state other than "in" is skipped with no message.
        if (doc != null) {
            // 在请求服务器的时候对用户数据上传统计 {@
            doStatisticsWork(doc.getPhone(), "mobile");
            // }@
            if (!TextUtils.isEmpty(doc.getVip_level())
                    || "in".equalsIgnoreCase(doc.getHospital_state())) {
                makeDoctorCall(doc.getName(), doc.getVoipid(), doc.getPhone(), doc.getOnline(),
                        doc.getAuthentication_state(), doc.getPhoto(), doc.getUnitPrice());
            }
        }
    }

    public void makeDoctorCall(String name, String sip_account, String real_mobile,
            String online_state, String author_state, String photo_url, String minute_price) {
        // No Device means no call and no message.
        Device device = RLVoiceHelper.getInstance().getDevice();
        if (device != null) {
            // 1. 是否可以呼叫
            if (!RLVoiceHelper.getInstance().isCanCall()) {
                ToastUtil.showMessage(R.string.consult_calling);
            } else {
                // 2. 是否通过认证
                if (!"Authentication".equals(author_state)) {
                    ToastUtil.showMessage(R.string.doctor_author_state_authentication);
                }
                // 3. 是否在线
                else if (!"Diagnosis".equals(online_state)) {
                    ToastUtil.showMessage(R.string.doctor_online_state_offline);
                }
                else {
                    // 调用通用呼叫界面
                    device.setSelfName(Global.consultUserInfo().getName());
                    // The own display name is set on the Device before dialing, so the callee sees
                    // it.
                    doCall(photo_url, real_mobile, sip_account, name, minute_price);
                }
            }
        }
    }

    public void makePatientCall(String name, String sip_account, String real_mobile, String photo_url) {
        // Unlike makeDoctorCall, this method does not check the callee's authentication or online
        // state.
        Device device = RLVoiceHelper.getInstance().getDevice();
        String errorMessage = "";
        if (device != null) {
            // 1. 是否可以呼叫
            if (!RLVoiceHelper.getInstance().isCanCall()) {
                errorMessage = getString(R.string.consult_calling);
                ToastUtil.showMessage(errorMessage);
            } else {
                // An empty voip account logs an error and stops with no toast.
                if (TextUtils.isEmpty(sip_account)) {
                    Log.e(TAG, "makePatientCall fail, voip is null");
                } else {
                    ConsultInfo self = Global.consultUserInfo();
                    if (self == null) {
                        // A missing consult user throws rather than dialing without a display
                        // name.
                        throw new RuntimeException("get consult info fail");
                    }
                    // The display name is own name, "/" and own unit price; for example, name A
                    // and price 2 give "A/2". A null name becomes "null" through String.valueOf.
                    device.setSelfName(new StringBuilder(String.valueOf(Global.consultUserInfo().getName()))
                            .append('/').append(self.getUnitPrice()).toString());

                    String minute_price = "";
                    // The per-minute price goes to the call screen only when the caller is a
                    // doctor; otherwise it is an empty string.
                    if (self.isDoctor()) {
                        minute_price = self.getUnitPrice();
                    }
                    doCall(photo_url, real_mobile, sip_account, name, minute_price);
                }
            }
        }
    }

    private void doCall(String portraitURL, String phone_mobile, String sip_account,
            String sip_name, String minute_price) {
        // The call screen is started from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The extras carry portrait, phone, voip account, name, the
        // "voip_talk" mode and the unit price.
        Intent newintent = new Intent(CASApplication.getInstance(), ConsultCallOut.class);
        newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra("key_url", portraitURL);
        newintent.putExtra("phoneNumber", phone_mobile);
        newintent.putExtra("sip_account", sip_account);
        newintent.putExtra("sip_name", sip_name);
        newintent.putExtra("dial_mode", "voip_talk");
        newintent.putExtra("doctor_unit_price", minute_price);
        CASApplication.getInstance().startActivity(newintent);
    }

    // }@

    // vip相关的逻辑 @{
    /**
     * 邀请vip
     * 
     */
    public void sendVipMessage(final String sip_account, String phone_mobile, String account_name) {
        // Follows the same steps as addConsultAssess. The relation tag is "Vip医患", the text is
        // VIPHEAD alone, and the stored record is built as a VIP message.
        if (checkeDeviceHelper()) {
            try {
                mUserData = UserData.getInstance().appendUserData("contact_user",
                        Global.consultUserInfo().getName());
                mUserData = UserData.getInstance().appendUserData("is_doctor_paitent",
                        "Vip医患");
                mUserData = UserData.getInstance().appendUserData("user_mobile",
                        Global.clientInfo().getUserid());
                // 调用接口发消息
                String messageid = getDeviceHelper().sendInstanceMessage(sip_account, VIPHEAD,
                        null, mUserData.create());

                // 发出去消息。插入到数据库
                IMessageDetail detail = IMessageDetailFactory.newOutBoxTextVipIMessage(messageid,
                        phone_mobile, sip_account, account_name, VIPHEAD, mUserData.create());

                if (TextUtils.isEmpty(messageid)) {
                    detail.setSendStatus(0);
                } else {
                    List<Long> list = SQLiteManager.getInstance().insertIMessage(detail, 4);
                    detail.setId(list.get(0));
                    if (mUserData != null) {
                        mUserData.release();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    // 向服务器发送会员请求

    public void sendVipInvite(final String doctor_voip, final String user_voip) {
        // The request runs through HttpsConnect with a callback, so this method returns before any
        // result. Only the onError toast reports failure to the user.
        try {
			// 当前的医生帮内部针对患者发起你邀请，请求形式
			HttpsConnect.getInstance().DoctorInviteSick(doctor_voip, user_voip,
					new HttpResponse() {
						@Override
						public void onSuccess(SCRequest response) {
							// The success toast shows as soon as the server answers, before the
							// response code is checked.
							ToastUtil.showMessage("邀请成功");
							// 解析发送邀请返回的数据数据（获取预处理的订单ID）
							try {
								String content = response.getContent();
								ResponseCode mResponseCode = SCParser
										.getResponseCode(content);
								if (mResponseCode != null) {
									String code = mResponseCode.getCode();
									// A local notice is written only for code "success". It
									// records that this user invited the patient ("sick",
									// relationship "invite", status "new", already read), keyed by
									// the server's pre-handle order id and update time.
									if ("success".equals(code)) {
										// 保存新的服务号，和本地新插入 @{
										VipNotices mSysMessageVip = new VipNotices();
										mSysMessageVip
												.setContanctId(user_voip);
										mSysMessageVip
												.setContanctIndetify("sick");
										mSysMessageVip.setProcessStatus("new");
										mSysMessageVip
												.setPreHandleOrderId(mResponseCode
														.getPreHandleOrderId());
										mSysMessageVip.setIsRead(1);
										mSysMessageVip.setRelationShip("invite");
										mSysMessageVip.setVipMsgContent("您已邀请TA成为您的会员");
										mSysMessageVip.setUpdateTime(mResponseCode.getUpdateTime());
										DeptEmploSQlManager.getInstance()
												.insertVipMessage(
														mSysMessageVip);
										// }@
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(String errMsg) {
							// Only a toast is shown; nothing is stored on error.
							ToastUtil.showMessage("邀请失败");
						}
					});
		} catch (Exception e) {

		}
    }
    // }@

    // 邀请好友成为助理

    public void insertInviteHelper(String reles,String preHandleId,String contanctId){
        // Stores an invitation notice for a helper right away, with no server call. reles becomes
        // the send date, and contanctId serves as both the id and the display name.
        HelpersNotice mHelpersNotice = new HelpersNotice();
        mHelpersNotice.setContanctIndetify("helper");
        mHelpersNotice.setProcessStatus("new");
        mHelpersNotice.setIsRead(1);
        mHelpersNotice.setInviteType("invite");
        mHelpersNotice.setMessage("您已邀请TA成为您的助理");
        mHelpersNotice.setSendMsgDate(reles);
        mHelpersNotice.setPreHandleId(preHandleId);
        mHelpersNotice.setContanctId(contanctId);
        mHelpersNotice.setContanctName(contanctId);
        DeptEmploSQlManager.getInstance()
        .insertHelperMessage(
                mHelpersNotice);
    }

    public void sentRequestMsg(Context context, String phoneMobile, String fullMessage,
            boolean isDirectSend) {
        // With isDirectSend the message is sent silently through SmsManager. Otherwise the system
        // SMS app opens with the number and body filled in, for the user to send.
        if (isDirectSend) {
            String sentSms = "SENT_SMS_ACTION";
            String deliveredSms = "DELIVERED_SMS_ACTION";
            // An invalid number, as judged by CheckUtil.checkMDN, or an empty message sends
            // nothing and gives no feedback.
            if (CheckUtil.checkMDN(phoneMobile) && !TextUtils.isEmpty(fullMessage)) {
                SmsManager smsmanager = SmsManager.getDefault();
                PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                        sentSms), 0);
                PendingIntent deliveredIntent = PendingIntent.getActivity(context, 0, new Intent(
                        deliveredSms), 0);
                // Logs the result code delivered with the SENT_SMS_ACTION broadcast that
                // sentIntent fires after each part is sent.
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                Log.i("sendSmsRet", "Activity.RESULT_OK");
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                Log.i("sendSmsRet", "SmsManager.RESULT_ERROR_GENERIC_FAILURE");
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                Log.i("sendSmsRet", "SmsManager.RESULT_ERROR_RADIO_OFF");
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                Log.i("sendSmsRet", "SmsManager.RESULT_ERROR_NULL_PDU");
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                Log.i("sendSmsRet", "SmsManager.RESULT_ERROR_NO_SERVICE");
                                break;
                        }
                    }
                }, new IntentFilter(sentSms));

                context.registerReceiver(new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        switch (getResultCode()) {
                            case Activity.RESULT_OK:
                                Log.i("sendSmsRet", "RESULT_OK");
                                break;
                            case Activity.RESULT_CANCELED:
                                Log.i("sendSmsRet", "Activity.RESULT_OK");
                                break;
                        }
                    }
                }, new IntentFilter(deliveredSms));
                // Texts over 70 characters are split by divideMessage, and each non-empty part is
                // sent with both intents. Shorter texts go in one send with no delivery intent.
                if (fullMessage.length() > 70) {
                    List<String> msgs = smsmanager.divideMessage(fullMessage);
                    for (String msg : msgs) {
                        if (!TextUtils.isEmpty(msg)) {
                            smsmanager.sendTextMessage(phoneMobile, null, msg, sentIntent,
                                    deliveredIntent);
                        }
                    }
                } else {
                    smsmanager.sendTextMessage(phoneMobile, null, fullMessage, sentIntent, null);
                }
            }
        } else {
            // The smsto URI gives the recipient, and the sms_body extra fills in the text.
            Uri uri = Uri.parse("smsto://" + phoneMobile);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
            sendIntent.putExtra("sms_body", fullMessage);
            context.startActivity(sendIntent);
        }
    }

    /**
     * The number of each constant is sent as the templateId of doSendSMS: NORMAL 0, SICK 1, DOCTOR
     * 2.
     */
    public enum SMS_TEMPLATE {
        NORMAL(0), SICK(1), DOCTOR(2);
        private int number = 0;

        SMS_TEMPLATE(int number) {
            this.number = number;
        }

        public int get() {
            return number;
        }
    }

    public void doSendSMS(String to, String datas, SMS_TEMPLATE templateId) {

        try {
            // One timestamp feeds both the sig query value and the Authorization header, so the
            // two match for the same request.
            long time = System.currentTimeMillis();
            // 短信应用id、主账号和账号token
            final String APPID = "YOUR_APP_ID";
            final String MAIN_COUNT = "YOUR_ACCOUNT_SID";
            final String MAIN_TOKEN = "YOUR_AUTH_TOKEN";
            // The URL is https, the client's REST host, a versioned Accounts path, the account,
            // then /SMS/TemplateSMS?sig=. The sig is the MD5 of account, token and formatted
            // timestamp joined together. Global.clientInfo() must be non-null, since only JSON and
            // IO exceptions are caught.
            StringBuilder urlBuilder = new StringBuilder("https://" + Global.clientInfo().getRestHost() + "/2013-12-26/Accounts/");
            urlBuilder.append(MAIN_COUNT).append("/SMS/TemplateSMS");
            urlBuilder.append("?sig=");
            urlBuilder.append(TextUtil.MD5(new StringBuilder(MAIN_COUNT).append(MAIN_TOKEN)
                    .append(VoiceUtil.formatTimestamp(time)).toString()));

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("to", to);
            jsonObject.put("appId", APPID);
            // The template id is sent as a string such as "2" for DOCTOR.
            jsonObject.put("templateId", templateId.get() + "");
            JSONArray jsonArray = new JSONArray();
            // The single datas string is wrapped in a one-element JSON array.
            jsonArray.put(datas);
            jsonObject.put("datas", jsonArray);

            HttpsURLConnection httpsConn = (HttpsURLConnection) NBSInstrumentation
                    .openConnection((new URL(urlBuilder.toString())).openConnection());

            httpsConn.setRequestMethod("POST");
            httpsConn.setDoInput(true);
            httpsConn.setDoOutput(true);
            httpsConn.setRequestProperty("Accept", "application/json");
            // Authorization is the Base64 of "account:timestamp".
            httpsConn.setRequestProperty(
                    "Authorization",
                    Base64.encode(new StringBuilder(MAIN_COUNT).append(":")
                            .append(VoiceUtil.formatTimestamp(time)).toString().getBytes())
            );
            // The Host header is the host part of the same URL, as cut out by getHost.
            httpsConn.setRequestProperty("Host", getHost(urlBuilder.toString()));
            httpsConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // The length is taken from the same default-charset bytes that are written to the body
            // below.
            httpsConn.setRequestProperty("Content-Length",
                    String.valueOf(jsonObject.toString().getBytes().length));

            // 15 seconds to connect and 5 seconds to read.
            httpsConn.setConnectTimeout(15 * 1000);
            httpsConn.setReadTimeout(5 * 1000);
            OutputStream out = httpsConn.getOutputStream();
            if (jsonObject.toString() != null)
                out.write(jsonObject.toString().getBytes());

            // A non-null error stream means the server answered with an error. Either body is read
            // as UTF-8 into datas.
            InputStream errSr = httpsConn.getErrorStream();
            if (errSr == null) {
                datas = getStreamAsString(httpsConn.getInputStream(), "utf-8");
            } else {
                datas = getStreamAsString(errSr, "utf-8");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getHost(String url) {
        int idex = url.indexOf("//");
        String host = url.substring(idex + 2);
        idex = host.indexOf("/");
        if (idex > 0) {
            host = host.substring(0, idex);
        }
        return host;
    }

    /**
     * Reads the whole stream in 256-char chunks until read returns -1. The finally block closes
     * the stream even when reading throws.
     */
    private String getStreamAsString(InputStream stream, String charset) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
            StringWriter writer = new StringWriter();
            char[] chars = new char[256];
            int count = 0;
            while ((count = reader.read(chars)) > 0) {
                writer.write(chars, 0, count);
            }
            return writer.toString();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }
}
