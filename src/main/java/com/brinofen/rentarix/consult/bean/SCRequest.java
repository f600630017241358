/*
 * Holds the endpoint paths, result strings and per-request settings that describe one HTTP call to
 * the consult backend. Static fields are computed once, in declaration order, when the class
 * initializes. Host addresses come from the application instance, and each endpoint is a prefix
 * joined to a method name. Most endpoints are relative paths with no host, while a few upload and
 * QR-code addresses already include one. An instance carries the address, parameters, method,
 * protocol, callback and outcome of a single call, and starts as a POST over HTTPS against
 * SERVER_ADDRESS.
 */
package com.brinofen.rentarix.consult.bean;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.cb.HttpResponse;

import java.util.HashMap;

public class SCRequest {
    /**
     * These three hosts are read from the application object when the class initializes, so that
     * object must already exist by then. Every static below that concatenates one of them copies
     * its value at that moment. Reassigning these non-final fields later changes only later reads
     * of the field itself, not COMMIT_FILE, FILE_SERVER_ADDRESS2 or the attachment URLs built from
     * them.
     */
    public static String WEIXIN_SERVER_ADDRESS = CASApplication.getInstance().getString(R.string.weixin_server_address);
    public static String SERVER_ADDRESS = CASApplication.getInstance().getWebServer();
    public static String FILE_SERVER_ADDRESS = CASApplication.getInstance().getFileServer();

    /**
     * Common path prefix. The three SPECITAL_PATH variants extend it with the api, vipApi and
     * helperApi groups, and SPECITAL_PATH_PAY and FILE_PATH reuse existing prefixes rather than
     * adding new segments.
     */
    public static String API_SERVER = "icallpm/";

    public static String SPECITAL_PATH = "icallpm/api/";
    public static String SPECITAL_PATH2 = "icallpm/vipApi/";
    public static String SPECITAL_PATH3 = "icallpm/helperApi/";
    public static String SPECITAL_PATH_PAY = API_SERVER;

    public static String FILE_PATH = SPECITAL_PATH;

    /**
     * Relative paths carry no host part; for example QUERY_USER resolves to icallpm/api/queryUser.
     */
    public static String DOCTOR_AUTHOR = SPECITAL_PATH + "saveDoctor";
    /**
     * Unlike the paths around them, the two upload addresses are absolute: FILE_SERVER_ADDRESS
     * followed by icallpm/api/ and the method name.
     */
    public static String COMMIT_FILE = FILE_SERVER_ADDRESS + FILE_PATH + "UploadFileAPI";
    public static String COMMIT_HEAD_PHOTO = FILE_SERVER_ADDRESS + FILE_PATH + "UploadPhotoAPI";
    public static String CHECK_VERSION = SPECITAL_PATH + "checkUserVesion";
    public static String SICK_AUTHOR = SPECITAL_PATH + "saveSick";
    public static String PUSH_AUTH_RESULT = SPECITAL_PATH + "pushAuthResult";
    public static String QUERY_USER = SPECITAL_PATH + "queryUser";
    public static String QUERY_OTHER_USER = SPECITAL_PATH + "queryOtherUser";
    public static String QUERY_DOCTOR = SPECITAL_PATH + "queryDoctorList";
    public static String SET_DUTY = SPECITAL_PATH + "updateDoctorOnLine";
    public static String SET_DOCTOR_PRICE = SPECITAL_PATH + "updatUserPrice";
    public static String EDITOR_DOCTOR = SPECITAL_PATH + "updateDoctor";
    public static String EDITOR_SICK = SPECITAL_PATH + "updateSick";
    public static String QUERY_USER_BALANCE = SPECITAL_PATH + "queryUserBalance";
    public static String COMMIT_BILL = SPECITAL_PATH + "updateUserBalance";//上传凭证
    public static String DELETE_PAY_HISTORY = SPECITAL_PATH + "deletePayHistory";
    public static String QUERY_PAY_HISTORY_LIST = SPECITAL_PATH + "queryPayHistoryList";
    public static String COMMIT_CONSULT_REPORT = SPECITAL_PATH + "saveMesHistory";
    public static String UPDATE_SICK_ASSESS = SPECITAL_PATH + "updateScCallBill";
    public static String COMMIT_SICK_ASSESS = SPECITAL_PATH + "saveScCallBill";
    public static String QUERY_BILLS = SPECITAL_PATH + "queryScCallBillList";
    public static String QUERY_HOSPITAL = SPECITAL_PATH + "queryHospitalList";
    public static String QUERY_AREA = SPECITAL_PATH + "queryAreaList";
    public static String QUERY_DEPART = SPECITAL_PATH + "queryDepartList";
    public static String QUERY_DUTY = SPECITAL_PATH + "queryDutyList";
    public static String COMMIT_PAY = SPECITAL_PATH + "savePayHistory";

    /**
     * The only path in this group without the icallpm/ prefix, so it resolves to
     * vipPay/order/getOrder as written.
     */
    public static String GET_PAY_ORDER = "vipPay/order/getOrder";
    public static String QUERY_PRODUCTS = SPECITAL_PATH + "queryProductList";
    public static String GET_SHOW_PHONE = SPECITAL_PATH + "getUserShowPhone";
    public static String GET_DOCTOR_PRICE = SPECITAL_PATH + "queryUserPrice";
    public static String SET_PRICE_ONLINE = SPECITAL_PATH + "updatPriceAndLine";
    public static String QUERY_CONTACTS = SPECITAL_PATH + "queryContacts";

    /****************************付费会员家属版**************************************/
    public static String FILE_SERVER_ADDRESS2 = FILE_SERVER_ADDRESS + SPECITAL_PATH2;

    // 验证号码是否是icall用户
    public static String JUDGE_IS_ICALL_USER = SPECITAL_PATH2 + "checkIcallUsers";
    // 开通家属版用户判断某个用户是否是自己的病人
    public static String JUDGE_IS_MY_SICKS = SPECITAL_PATH2 + "checkIsMySicks";
    // 开通家属版用户批量导入病人（也适用于补充病人信息）
    public static String IMPORT_SICK = SPECITAL_PATH2 + "importSick";
    // 开通家属版请求所有医生列表
    public static String QUERY_DOCTOR_LIST = SPECITAL_PATH2 + "queryDoctorList";
    // 白名单的二维码
    public static String QRCode2SaveSick = SPECITAL_PATH2 + "qRCode2SaveSick";
    // 设置我的关注医生
    public static String SET_ATTENTION = SPECITAL_PATH2 + "updateSickDoctor";
    // 用户手动添加病人
    public static String SAVESICK = SPECITAL_PATH2 + "saveSick";
    // 修改医生病人信息
    public static String EDITOR_DOCTORSICK = SPECITAL_PATH2 + "updateDoctorSick";
    // 获取诊疗档案列表
    public static String QUERYSICKDOCUMENTLIST = SPECITAL_PATH2 + "querySickDocumentList";
    // 获取病例列表
    public static String QUERYDOCTORDOCUMENTLIST = SPECITAL_PATH2 + "queryDoctorDocumentList";
    // 医生或病人删除诊疗档案
    public static String DELETESICKDOCUMENT = SPECITAL_PATH2 + "deleteSickDocument";
    // 医生删除诊疗档案
    public static String DELETEDOCTORDOCUMENT = SPECITAL_PATH2 + "deleteDoctorDocument";
    // 医生向病人提交病例
    public static String SAVEDOCTORDOCUMENT = SPECITAL_PATH2 + "saveDoctorDocument";
    // 医生保存对方提交档案或者病人每次档案
    public static String SAVESICKDOCUMENT = SPECITAL_PATH2 + "saveSickDocument";
    // 复制档案
    public static String COPYSICKDOCUMENT = SPECITAL_PATH2 + "copySickDocument";
    // 根据病人voipid返回病人voipid
    public static String QUERY_USER_BY_VOIP = SPECITAL_PATH2 + "queryUserByVoip";

    // 根据病人voipid返回病人
    public static String QUERY_USER_BY_VOIPID = SPECITAL_PATH2 + "queryUserByVoip1_7";

    public static String QUERY_SICK_LIST = SPECITAL_PATH2 + "querySickList";

    public static String DELETE_SICK = SPECITAL_PATH2 + "deleteSick";
    public static String UPDATE_SICK_IN = SPECITAL_PATH2 + "updateSickIn";
    public static String UPDATE_SICK_OUT = SPECITAL_PATH2 + "updateSickOut";
    /**
     * Suffixes such as 1_5, 1_6 and 1_7 are part of the server method name and must be kept
     * exactly. QUERY_USER_BY_VOIP and QUERY_USER_BY_VOIPID differ only by such a suffix and reach
     * different methods.
     */
    public static String QUERY_PAY_BALANCE = SPECITAL_PATH2 + "queryPayBalance1_5";

    /**
     * Plain text markers and tip strings, kept separate from the RESULT enum that an instance's
     * error field holds.
     */
    public static String RESULT_SUCCESS = "success";
    public static String RESULT_FAIL = "fail";
    public static String RESULT_TIPS_SUCCESS = "提交成功";
    public static String RESULT_TIPS_FAILE = "提交失败";
    public static String DELETE_SICK_DOCUMENT_FILE = SPECITAL_PATH2 + "deleteSickDocumentFile";
    public static String DELETE_DOCTOR_DOCUMENT_FILE = SPECITAL_PATH2 + "deleteDoctorDocumentFile";
    /**
     * Built on FILE_SERVER_ADDRESS2, so these resolve to FILE_SERVER_ADDRESS + icallpm/vipApi/ +
     * the upload method, an absolute address on the file server.
     */
    public static String COMMIT_SICK_ATTACHMENT = FILE_SERVER_ADDRESS2 + "uploadSickDocumentFile";
    public static String COMMIT_DOCTOR_ATTACHMENT = FILE_SERVER_ADDRESS2 + "uploadDoctorDocumentFile";
    public static String QUERY_VIP_PRICE = SPECITAL_PATH2 + "queryVipPrice";
    public static String QUERY_VIP_PRICE_1_6 = SPECITAL_PATH2 + "queryVipPrice1_6";
    // 报告查询用的
    public static String QUERY_PAY_RESULT = SPECITAL_PATH2 + "queryPayBalanceByIdNum";
    public static String QUERY_VIP_RELATIVE = SPECITAL_PATH2 + "queryVipByPhones";


    /**
     * Resolves to icallpm/message/icall/receive. GET_VOIP_BY_WEIXIN sits under the same message
     * branch, while GET_WEIXIN_QRCODE embeds SERVER_ADDRESS, skips the icallpm/ prefix and ends
     * with a slash.
     */
    public static final String PLATFORM_MESSAGE = API_SERVER + "message/icall/receive";

    // 获取微信关注二维码
    public static final String GET_WEIXIN_QRCODE = SERVER_ADDRESS + "message/icall/qrcode/";

    // 获取微信号关联voip号
    public static final String GET_VOIP_BY_WEIXIN = API_SERVER + "message/icall/queryUser";

    // 家属版查询一级推荐人
    public static final String QUREY_FIRST_RECOMMEND = SPECITAL_PATH2 + "queryFirstLvRecommenders1_5";

    // 家属版查询二级推荐人列表
    public static final String QUREY_SECOND_RECOMMEND = SPECITAL_PATH2 + "querySecondLvRecommenders1_5";

    // 家属版查询二级推荐人详情
    public static final String QUREY_SECOND_RECOMMEND_DETAIL = SPECITAL_PATH2 + "querySecondLvRecommendersDetail1_5";

    /**
     * The helperApi endpoints share SPECITAL_PATH3. INVITE_HELPER_1_6 and DoctorInviteHelper both
     * resolve to icallpm/helperApi/inviteHelper1_6.
     */
    public static final String QUERY_MY_DOCTOR_HELPER_LIST = SPECITAL_PATH3 + "queryMyDoctorHelperList1_6";

    public static final String DELETE_MY_HELPER = SPECITAL_PATH3 + "deleteMyHelper1_6";

    public static final String APPLY_HELPER_1_6 = SPECITAL_PATH3 + "applyHelper1_6";

    public static final String QUERY_MY_HELPER_LIST = SPECITAL_PATH3 + "queryMyHelperList1_6";

    public static final String INVITE_HELPER_1_6 = SPECITAL_PATH3 + "inviteHelper1_6";

    public static final String APPLY_VIP_1_6 = SPECITAL_PATH2 + "applyVip1_6";

    public static final String OPEN_OR_CLOSE_VIP_1_7 = SPECITAL_PATH2 + "openOrCloseVip1_7";

    public static final String QUERY_HEALTH_SERVICE_LIST_1_7 = SPECITAL_PATH2 + "queryHealthServiceList1_7";

    public static final String QUERY_HEALTH_SERVICE_1_7 = SPECITAL_PATH2 + "queryHealthService1_7";

    public static final String UPDATE_HEALTH_SERVICE_1_7 = SPECITAL_PATH2 + "updateHealthService1_7";

    public static final String AGREE_OR_REFUSE_VIP = SPECITAL_PATH2 + "agreeOrRefuseVipApply1_6";

    public static final String AGREE_OR_REFUSE_HELPER = SPECITAL_PATH3 + "agreeOrRefuseHelper1_6";

    public static final String GET_ALL_SYSTEM_NOTICE = SPECITAL_PATH2 + "getSystemNotifications1_6";

    // 医生批量邀请病人开通家属版
    public static final String DoctorInviteSick = SPECITAL_PATH2 + "inviteVip1_6";

    // 验证号码是不是普通CALL用户
    public static final String VERIFY_ICALL = SPECITAL_PATH2 + "batchValidateICallers1_6";

    // 医生批量邀请医生助手
    public static final String DoctorInviteHelper = SPECITAL_PATH3 + "inviteHelper1_6";
    /**
     * Target path of this request; it stays null until setAddress is called.
     */
    private String address;
    private String content;
    /**
     * The outcome starts as FAIL and stays so until a caller sets SUCCESS, so a call whose result
     * was never recorded reads as failed.
     */
    private RESULT error = RESULT.FAIL;
    /**
     * Defaults are HTTPS and POST; a request only needs setHttp_protol or setMethod when it
     * departs from them.
     */
    private Protol http_protol = Protol.HTTPS;
    private Method method = Method.POST;
    /**
     * The response callback is null by default, so code that invokes it must set it or check for
     * null first.
     */
    private HttpResponse cb = null;
    /**
     * Each instance gets its own empty map. getParams returns this live map, so callers can add
     * entries directly, and setParams replaces it with the caller's map.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * The host defaults to the SERVER_ADDRESS value captured at class initialization; setServer
     * points a single request at another host, such as the file or WEIXIN server.
     */
    private String server = SERVER_ADDRESS;
    /**
     * Defaults to true; setAddHeader(false) turns the flag off for this request only.
     */
    private boolean addHeader = true;

    public boolean isAddHeader() {
        return addHeader;
    }

    public void setAddHeader(boolean addHeader) {
        this.addHeader = addHeader;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public RESULT getError() {
        return error;
    }

    public void setError(RESULT error_code) {
        this.error = error_code;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Protol getHttp_protol() {
        return http_protol;
    }

    public void setHttp_protol(Protol http_protol) {
        this.http_protol = http_protol;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public HttpResponse getCb() {
        return cb;
    }

    public void setCb(HttpResponse cb) {
        this.cb = cb;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * Two-state outcome stored in the error field.
     */
    public enum RESULT {
        SUCCESS, FAIL
    }

    /**
     * Choices for the protocol and verb fields, each limited to two values.
     */
    public enum Protol {
        HTTP, HTTPS
    }

    public enum Method {
        GET, POST
    }
}
