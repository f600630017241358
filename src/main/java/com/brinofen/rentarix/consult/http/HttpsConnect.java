/*
 * Builds requests for a consultation backend and sends them through one shared instance. Most
 * public methods fill a HashMap of string parameters and pass it, with an endpoint constant and a
 * callback, to request(). request() wraps these in an SCRequest and hands it to connect().
 * connect() is the single dispatch point: offline, it reports the error to the request's callback
 * at once on the caller's thread; online, it queues a thread-pool task that sends the request
 * through HttpsClient by POST or GET. A few methods chain extra work: user lookups also refresh
 * the stored display-number settings, and the contacts fetch rewrites the local database and then
 * broadcasts an intent.
 */
package com.brinofen.rentarix.consult.http;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.consult.bean.BEnterprise;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Doctor;
import com.brinofen.rentarix.consult.bean.MedicalRecord;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.cb.HttpResponse;
import com.brinofen.rentarix.consult.cb.HttpResponse2;
import com.brinofen.rentarix.consult.util.NetUtil;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.calc.HandlerEnterpriseContacts;
import com.brinofen.rentarix.core.ITask;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.pay.util.Key;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.EnterpriseFragment;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no per-request state; each call builds a fresh SCRequest, so concurrent callers share only
 * the singleton itself.
 */
public class HttpsConnect {
	
	/**
	 * Log tag for the address line that connect() writes for each request it queues.
	 */
	private String TAG="HttpsConnect";

	/**
	 * Created lazily on the first getInstance() call and kept for the life of the process.
	 */
	private static HttpsConnect instance = null;
	
	private HttpsConnect() {
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create
	 * an instance.
	 */
	public static synchronized HttpsConnect getInstance() {
		if (instance == null) {
			instance = new HttpsConnect();
		}
		return instance;
	}

	/**
	 * Expects a non-null request with its address set. Offline, the request is dropped without
	 * retry, and its callback, if any, gets NetUtil.NOTCONNECT on the calling thread. Online, the
	 * method returns as soon as the task is queued, and any result reaches the callback later
	 * through HttpsClient.
	 */
	public void connect(SCRequest request) {
		// The network check runs on the caller's thread before any queuing, so an offline call
		// never touches the thread pool.
		if (!NetUtil.getInstance().isNetworkAvailable()) {
			ToastUtil.showMessage(NetUtil.NOTCONNECT);
			HttpResponse response = request.getCb();
			if (response != null) {
				response.onError(NetUtil.NOTCONNECT);
			}
		} else {
			
			// Logged before queuing, so an address appears here even if sending it later fails.
			Log.d(TAG, "connect https request,address  ="+request.getAddress());
			
			// All of the work is in run(); the other ITask methods return fixed values (state 0,
			// name null) or do nothing.
			ThreadPoolManager.getInstance().addTask(new ITask() {

				@Override
				public void run() {
					// Only an explicit POST method goes to post(); any other method value is sent
					// with get().
					if (SCRequest.Method.POST == request.getMethod()) {
						HttpsClient.getInstance().post(request);
					} else {
						HttpsClient.getInstance().get(request);
					}
				}

				@Override
				public void released() {
				}

				@Override
				public int getState() {
					return 0;
				}

				@Override
				public String getName() {
					return null;
				}

				@Override
				public void cancel() {
				}
			});
		}
	}
	

	/**
	 * 会诊医生列表
	 * 
	 * @param pageIndex
	 *            页码
	 * @param cityID
	 *            城市ID ，""全部
	 * @param departID
	 *            科室ID ，""全部
	 * @param params
	 *            名字或医院名称查询条件
	 * @param pagetNum
	 *            每页记录数
	 * @param cb
	 */
	@SuppressWarnings("deprecation")
	public void doDefaultDoctorsList(int pageIndex, String cityID,
			String departID, String params,int pagetNum, HttpResponse cb) {

			// Any exception while the request is built, for example from Global.clientInfo(), is
			// caught and dropped; in that case cb is never called.
			try {
			String phone = Global.clientInfo().getUserid();
			SCRequest request = new SCRequest();
			request.setCb(cb);
			request.setAddress(SCRequest.QUERY_DOCTOR);
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("sickPhone", phone + "");
			// pageIndex counts from zero and start/end are record offsets; with pageIndex 2 and
			// pagetNum 10 this sends start=20 and end=30, while page 0 gives 0 and 10.
			param.put("start", pageIndex*pagetNum + "");
			param.put("end", (pageIndex + 1)*pagetNum + "");
			param.put("cityid", cityID);
			param.put("departid", departID);
			param.put("param", params);
			request.setParams(param);
			// Built by hand instead of through request(), so setAddHeader is never called and the
			// header flag stays at whatever SCRequest holds by default.
			HttpsConnect.getInstance().connect(request);
		} catch (Exception e) {
		}
	}

	/**
	 * 更新地区列表数据
	 * 
	 * @param cb
	 */
	public void doGetAreaList(HttpResponse cb) {
		// Sends no parameters at all, unlike reqArea(), which can add a queryTimeStamp to the same
		// endpoint.
		SCRequest request = new SCRequest();
		request.setCb(cb);
		request.setAddress(SCRequest.QUERY_AREA);
		HttpsConnect.getInstance().connect(request);
	}

	/**
	 * 更新科室列表
	 * 
	 * @param cb
	 */
	public void doGetDepartList(HttpResponse cb) {
		SCRequest request = new SCRequest();
		request.setCb(cb);
		request.setAddress(SCRequest.QUERY_DEPART);
		HttpsConnect.getInstance().connect(request);

	}

	/**
	 * 生成计费信息
	 * 
	 * @param isFirst
	 *            是否是第一次通话
	 * @param cb
	 */
	public void doCharge(String phone, String other, String isFirst,
			HttpResponse cb) {
		// Like doDefaultDoctorsList, this sets up the SCRequest directly and leaves the header
		// flag untouched.
		SCRequest request = new SCRequest();
		request.setCb(cb);
		request.setAddress(SCRequest.COMMIT_BILL);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("is_first", isFirst);
		params.put("sick_phone", phone);
		params.put("doctor_phone", other);
		request.setParams(params);
		HttpsConnect.getInstance().connect(request);

	}
	
	/**
	 * 保存医生的个人信息  通过isEditer判断是更新还是新建
	 * @param cb
	 * @param param
	 */
	public void reqSaveDoctor(boolean isEditer,HashMap<String, String> param, HttpResponse cb) {
		// isEditer picks the endpoint: true sends param to EDITOR_DOCTOR, false to DOCTOR_AUTHOR;
		// the map itself is passed on unchanged.
		if(isEditer){
			request(SCRequest.EDITOR_DOCTOR, param,cb);
		}else{
			request(SCRequest.DOCTOR_AUTHOR, param,cb);
		}
	}
	
	/**
	 * 通过手机号码获取用户信息
	 * @param phone
	 * 			手机号码
	 * @param cb
	 */
	public void reqUser(String phone, HttpResponse cb) {
		// Type 1 makes the private reqUser send the value under the "phone" key.
		reqUser(phone, cb, 1);
	}
	
	/**
	 * 通过voipId获取用户信息
	 * @param voipId
	 * @param cb
	 */
	public void reqUserByVoipId(String voipId, HttpResponse cb) {
		// Type 2 makes the private reqUser send the value under the "voipId" key.
		reqUser(voipId, cb, 2);
	}
	
	/**
	 * 获取他人的资料（类似个人名片）
	 * @param phone
	 * @param otherPhone
	 * @param cb
	 */
	public void reqOtherUser(String phone, String otherPhone, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		param.put("otherPhone", otherPhone);
		request(SCRequest.QUERY_OTHER_USER, param, cb);
	}
	
	/**
	 * type picks the parameter key: 1 uses "phone", 2 uses "voipId". Any other value leaves the
	 * map empty, and the request is still sent.
	 */
	private void reqUser(String connectData, HttpResponse cb,int type) {
		HashMap<String, String> param = new HashMap<String, String>();
		if(type==1){
			param.put("phone", connectData);
		}else if(type==2){
			param.put("voipId",connectData);
		}
		request(SCRequest.QUERY_USER, param,cb);
		// Starts a second, independent request for the current user's own voip, whichever user was
		// looked up. Both requests are asynchronous, so their callbacks may run in either order.
		reqUpdateNumDisplay(Global.getVoip());
	}
	
	public void reqUserWithJuris(String phone, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("phone", phone);
		// The same QUERY_USER endpoint as reqUser(), plus a fixed updateTime of "0".
		param.put("updateTime", "0");
		request(SCRequest.QUERY_USER, param,cb);
		reqUpdateNumDisplay(Global.getVoip());
	}
	
	
	/**
	 * 设置当前在线状态
	 * 
	 * @param state
	 *            在线状态
	 * @param cb
	 */
	public void reqSetOnlineState(String state, String phone, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// With a null phone, neither phone nor state is added, and the request still goes out with
		// an empty map.
		if(phone != null){
			param.put("phone", phone);
			param.put("online", state);
		}
		request(SCRequest.SET_DUTY, param,cb);
	}
	
	/**
	 * 设置单位价格
	 */
	public void reqSetUintPrice(String price, String phone, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Same pattern: a null phone means an empty map, so the price is not sent either.
		if(phone != null){
			param.put("phone", phone);
			param.put("price", price);
		}
		request(SCRequest.SET_DOCTOR_PRICE, param,cb);
	}
	
	/**
	 * 查询单位价格
	 */
	public void reqQueryUintPrice(String phone, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// A null phone sends QUERY with no parameters.
		if(phone != null){
			param.put("phone", phone);
		}
		request(SCRequest.GET_DOCTOR_PRICE, param,cb);
	}
	
	/**
	 * 设置上班状态与价格
	 */
	public void reqSetUpOs(String phone, String price, String state, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// All three values are added only when phone is non-null; otherwise the request is sent
		// empty.
		if(phone != null){
			param.put("phone", phone);
			param.put("online", state);
			param.put("price", price);
		}
		request(SCRequest.SET_PRICE_ONLINE, param,cb);
	}
	
	/**
	 * 查询账单
	 */
	public void reqQueryCallBills(String phone, boolean isDoctor, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Unlike the sibling setters, a null phone here sends nothing and cb is never called.
		// isDoctor only chooses which key carries the phone.
		if(phone != null){
			if (isDoctor) {
				param.put("doctorPhone", phone);
			}else {
				param.put("sickPhone", phone);
			}
			request(SCRequest.QUERY_BILLS, param,cb);
		}
	}
	
	/**
	 * 查询医院列表
	 * 
	 * */
	public void reqHospitalList(String ts, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// TextUtils.isEmpty treats null and "" alike, so both leave the timestamp out of the
		// request.
		if(!TextUtils.isEmpty(ts)){
			param.put("queryTimeStamp", ts);
		}
		request(SCRequest.QUERY_HOSPITAL, param,cb);
	}
	
	/**
	 * 查询区域列表
	 * */
	public void reqArea(String ts, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Same rule as reqHospitalList: the timestamp is sent only when non-empty.
		if(!TextUtils.isEmpty(ts)){
			param.put("queryTimeStamp", ts);
		}
		request(SCRequest.QUERY_AREA, param,cb);
	}
	
	/**
	 * 查询科目列表
	 * */
	public void reqDepartList(String ts, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Same rule: an empty or null timestamp is left out.
		if(!TextUtils.isEmpty(ts)){
			param.put("queryTimeStamp", ts);
		}
		request(SCRequest.QUERY_DEPART, param,cb);
	}
	
	/**
	 * 查询职务列表
	 * */
	public void reqDutyList(String ts, HttpResponse cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Same rule: an empty or null timestamp is left out.
		if(!TextUtils.isEmpty(ts)){
			param.put("queryTimeStamp", ts);
		}
		request(SCRequest.QUERY_DUTY, param,cb);
	}
	
	/**
	 * 查询患者医生列表
	 */
	public void reqQueryDoctorList(String phone, HttpResponse2<List<Doctor>> cb) {
		// The typed HttpResponse2 callback is passed to request(), which takes an HttpResponse, so
		// it goes through the same dispatch path as the untyped callbacks.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sickPhone", phone);
		request(SCRequest.QUERY_DOCTOR_LIST, params,cb);
	}
	
	/**
	 * 扫描二维码保存医生与患者的关系
	 */
	public void reqQRCode2SaveSick(String type, String doctorPhone, String sickPhone
			, String sickName, HttpResponse2<Boolean> cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("doctorPhone", doctorPhone);
		params.put("sickPhone", sickPhone);
		params.put("sickName", sickName);
		request(SCRequest.QRCode2SaveSick, params,cb);
	}
		
	/**
	 * Same endpoint family as reqQRCode2SaveSick, but the name travels under "name", not
	 * "sickName", and no type is sent.
	 */
	public void saveSickbyMes(String doctorPhone, String sickPhone
			, String sickName, HttpResponse2<Boolean> cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctorPhone", doctorPhone);
		params.put("sickPhone", sickPhone);
		params.put("name", sickName);
		request(SCRequest.SAVESICK, params,cb);
	}
	
	/**
	 * 设置患者是否被注意
	 * @param doctorPhone	医生手机号码
	 * @param sickPhone 	患者手机号码
	 * @param isAttention 	true:设置被关注,false:设置不关注
	 */
	public void reqUpdateSickDoctor(String doctorPhone, String sickPhone
			, boolean isAttention, HttpResponse2<Boolean> cb ) {
		// The boolean becomes the text "yes" for true and "no" for false, because the parameter
		// map holds only strings.
		String connection = "no";
		if (isAttention) {
			connection = "yes";
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("connection", connection);
		params.put("doctorPhone", doctorPhone);
		params.put("sickPhone", sickPhone);
		request(SCRequest.SET_ATTENTION, params, cb);
	}
	
	/**
	 * 在CA传入System的userJsonStr之后;
	 * 云服务即可判断该示例用户是否是系统的用户
	 * @param userJsonStr
	 */
	public void reqCheckIcallUsers(String userJsonStr, HttpResponse2<String> cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userJsonStr", userJsonStr);
		request(SCRequest.JUDGE_IS_ICALL_USER, params, cb);
	}
	
	/**
	 * 判断这些用户是否是当前医生的患者
	 * @param userJsonStr
	 */
	public void reqCheckIsMySicks(String userJsonStr, HttpResponse2<String> cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userJsonStr", userJsonStr);
		// The doctor phone is not a parameter here; it is read from Global at call time, so it
		// reflects whoever is signed in when the call is made.
		params.put("doctorPhone",Global.getPhoneNum());
		request(SCRequest.JUDGE_IS_MY_SICKS, params, cb);
	}
	
	/**
	 * 在CA传入userJson之后;
	 * 云服务即可导入这些用户
	 * @param userJsonStr
	 */
	public void reqImportSick(String userJsonStr, HttpResponse2<String> cb) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The value is sent under "paramJsonStr", even though the argument is named userJsonStr.
		params.put("paramJsonStr", userJsonStr);
		request(SCRequest.IMPORT_SICK, params, cb);
	}
	
	/**
	 * 查询患者病历列表
	 * @param sickPhone 患者手机号码
	 * 
	 * */
	public void querySickDocumentList(String sickPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sickPhone", sickPhone);
		request(SCRequest.QUERYSICKDOCUMENTLIST, params,cb);
	}
	
	/**
	 * 查询医生病历列表
	 * @param sickPhone 患者手机号码
	 * @param doctorPhone 医生手机号码
	 * 
	 * */
	public void queryDoctorDocumentList(String sickPhone, String doctorPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sickPhone", sickPhone);
		params.put("doctorPhone", doctorPhone);
		request(SCRequest.QUERYDOCTORDOCUMENTLIST, params,cb);
	}
	
	/**
	 * 根据voipid 获取联系人电话号码
	 * @param voipid
	 * 
	 * **/
	public void queryUserByVoip(String voipid,String phone,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voipid", voipid);
		params.put("phone", phone);
		request(SCRequest.QUERY_USER_BY_VOIP,params,cb);
	}
	
	public void queryUserByVoip1_7(String myVoip,String otherVoip,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("myVoip", myVoip);
		params.put("otherVoip", otherVoip);
		request(SCRequest.QUERY_USER_BY_VOIPID,params,cb);
	}
	
	/**
	 * 删除患者病历
	 * @param documentId
	 * */
	public void deleteSickDocument(String documentId, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("documentId", documentId);
		request(SCRequest.DELETESICKDOCUMENT, params,cb);
	}
	
	/**
	 * 删除医生病历
	 * @param documentId
	 * */
	public void deleteDoctorDocument(String documentId, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("documentId", documentId);
		request(SCRequest.DELETEDOCTORDOCUMENT, params,cb);
	}
	
	/**
	 * 复制患者病历
	 * @param sickDocument 患者病历
	 * @param doctorPhone 医生手机号码
	 * 
	 * */
	public void copySickDocument(MedicalRecord sickDocument, String doctorPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		// sickDocument must be non-null; only its document id is sent, not its content.
		params.put("documentId", sickDocument.getDocumentID());
		params.put("doctorPhone", doctorPhone);
		request(SCRequest.COPYSICKDOCUMENT, params,cb);
	}

	public void reqVerifyIcall(String jsonPhoneStr, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jsonPhoneStr", jsonPhoneStr);
		request(SCRequest.VERIFY_ICALL, params,cb);
	}
	/**
	 * 医生保存病历
	 * @param documentId 病历id
	 * @param name 病历名称
	 * @param content 病历内容
	 * @param sickPhone 患者手机号码
	 * @param doctorPhone 医生手机号码
	 * 
	 * */
	public void saveDoctorDocument(String documentId, String name, String content,String sickPhone, String doctorPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("documentId", documentId);
		params.put("name", name);
		params.put("content", content);
		params.put("sickPhone",sickPhone);
		params.put("doctorPhone",doctorPhone);
		request(SCRequest.SAVEDOCTORDOCUMENT, params,cb);
	}
	/**
	 * 患者保存病历
	 * @param documentId 病历id
	 * @param name 病历名称
	 * @param content 病历内容
	 * @param sickPhone 患者手机号码
	 * 
	 * */
	public void saveSickDocument(String documentId, String name, String content,String sickPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("documentId", documentId);
		params.put("name", name);
		params.put("content", content);
		params.put("sickPhone",sickPhone);
		request(SCRequest.SAVESICKDOCUMENT, params,cb);
	}
	
	/**
	 * 更新本地联系人列表信息
	 * @param context 联系人页面上下文
	 * @param phone 联系人id
	 */
	public void updateConsultInfo(final Activity context, final String phone) {
		// Looks up the user by phone, which also sets off the display-number refresh inside
		// reqUser. On success the response is parsed and written to SQLite, and any parse or
		// database exception is printed rather than passed on. On error nothing happens. The
		// context argument is not used by this code.
		reqUser(phone, new HttpResponse() {

			@Override
			public void onSuccess(SCRequest request)throws Exception {
				try {
					ConsultInfo consultInfo = SCParser.getResUser(request.getContent());
					SQLiteManager.getInstance().updateConsultUserInfo(phone, consultInfo);	
					LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class),"update consult user data success");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
	/**
	 * 查询医生管理的患者列表
	 * @param doctorPhone 当前医生的手机号
	 * */
	public void querySickList(String doctorPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		// An empty or null doctorPhone is left out, and the request is still sent.
		if(!TextUtils.isEmpty(doctorPhone)){
			params.put("doctorPhone", doctorPhone);
		}
		request(SCRequest.QUERY_SICK_LIST, params,cb);
	}
	/**
	 * 删除当前医生的患者信息
	 * @param doctorPhone 医生手机号码
	 * @param sickPhone 被删除患者的手机号码
	 * 
	 * */
	public void deleteSick(String doctorPhone, String sickPhone, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		// Each phone is added only when non-empty, so one or both keys may be missing from the
		// request that is sent.
		if(!TextUtils.isEmpty(doctorPhone)){
			params.put("doctorPhone", doctorPhone);
		}
		if(!TextUtils.isEmpty(sickPhone)){
			params.put("sickPhone", sickPhone);
		}
		request(SCRequest.DELETE_SICK, params,cb);
	}
	
	/**
	 * 将患者加入黑名单中
	 * @param doctorPhone 当前操作的医生手机号码
	 * @param sickPhone 要加入黑名单患者手机号码
	 * 
	 * */
	public void updateSickIn(String doctorPhone, String sickPhone, HttpResponse cb){
		// Both phones must be non-empty, or nothing is sent and cb is never called. The pair is
		// wrapped as {"userForIn":[{"doctorPhone":..., "sickPhone":...}]} and sent as one JSON
		// string in the jsonParam field.
		if(!TextUtils.isEmpty(doctorPhone)&&!TextUtils.isEmpty(sickPhone)){
			JsonArray jsonArray = new JsonArray();
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("doctorPhone", doctorPhone);
			jsonObj.addProperty("sickPhone", sickPhone);
			jsonArray.add(jsonObj);
			JsonObject jsonparam = new JsonObject();
			jsonparam.add("userForIn", jsonArray);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonParam", jsonparam.toString());
			request(SCRequest.UPDATE_SICK_IN, params,cb);
		}
	}
	
	/**
	 * 将患者从黑名单中拿出
	 * @param doctorPhone 当前操作的医生手机号码
	 * @param sickPhone 被拿出黑名单的患者手机号码
	 * 
	 * */
	public void updateSickOut(String doctorPhone, String sickPhone, HttpResponse cb){
		// Same guard and JSON layout as updateSickIn, except that the array is keyed "userForOut"
		// and the endpoint is UPDATE_SICK_OUT.
		if(!TextUtils.isEmpty(doctorPhone)&&!TextUtils.isEmpty(sickPhone)){
			JsonArray jsonArray = new JsonArray();
			JsonObject jsonObj = new JsonObject();
			jsonObj.addProperty("doctorPhone", doctorPhone);
			jsonObj.addProperty("sickPhone", sickPhone);
			jsonArray.add(jsonObj);
			JsonObject jsonparam = new JsonObject();
			jsonparam.add("userForOut", jsonArray);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("jsonParam", jsonparam.toString());
			request(SCRequest.UPDATE_SICK_OUT, params,cb);
		}
	}
	public void queryPayBalance(String month, String phone,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("month", month);
		params.put("phone", phone);
		request(SCRequest.QUERY_PAY_BALANCE, params,cb);
	}

	/**
	 * Type 1 sends data as refereerPhone to the first-level endpoint, 2 as straighterPhone to the
	 * second-level one, and 3 as recommendersPhone to the second-level detail endpoint. Only these
	 * three values choose a key and address.
	 */
	public void reqGetRecommend(int iRecommendType, String data,
			HttpResponse2 cb) {
		HashMap<String, String> param = new HashMap<String, String>();
		String key = "";
		String address = "";
		if(iRecommendType == 1){
			key = "refereerPhone";
			address = SCRequest.QUREY_FIRST_RECOMMEND;
		}else if(iRecommendType == 2){
			key = "straighterPhone";
			address = SCRequest.QUREY_SECOND_RECOMMEND;
		}else if(iRecommendType == 3){
			key = "recommendersPhone";
			address = SCRequest.QUREY_SECOND_RECOMMEND_DETAIL;
		}
		param.put(key, data);
		request(address,param,cb);
	}
	
	public void queryDoctors(String voipid , HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("myVoip", voipid);
		request(SCRequest.QUERY_MY_DOCTOR_HELPER_LIST, params,cb);
	}
	
	public void deleteAgentDoctor(String preHandleId , HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("preHandleId", preHandleId);
		request(SCRequest.DELETE_MY_HELPER, params,cb);
	}
	
	public void applyDoctorAssistant(String doctorVoip , String helperVoip ,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctorVoip", doctorVoip);
		params.put("helperVoip", helperVoip);
		request(SCRequest.APPLY_HELPER_1_6, params,cb);		
	}
	
	public void queryMyHelperList(String doctorVoip , HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("myVoip", doctorVoip);
		request(SCRequest.QUERY_MY_HELPER_LIST, params,cb);
	}
	
	public void inviteHelper(String perHandleId , String doctorVoip, String helperPhone , HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("preHandleId", perHandleId);
		params.put("doctorVoip", doctorVoip);
		params.put("helperPhone", helperPhone);
		request(SCRequest.INVITE_HELPER_1_6, params,cb);
	}

	/**
	 * Sends the doctor id under "doctorVoip", whatever the argument is called.
	 */
	public void applyVip(String doctorVip , String sickVoip, String vipPriceId, String month  , HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctorVoip", doctorVip);
		params.put("sickVoip", sickVoip);
		params.put("vipPriceId", vipPriceId);
		params.put("month", month);
		request(SCRequest.APPLY_VIP_1_6, params,cb);
	}
	
	public void updateHealthService(String vipPriceId , String vipPrice, String serviceIds, HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("vipPriceId", vipPriceId);
		params.put("vipPrice", vipPrice);
		params.put("serviceIds", serviceIds);
		request(SCRequest.UPDATE_HEALTH_SERVICE_1_7, params,cb);
	}
	
	public void openOrCloseVip(String vipPriceId,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("vipPriceId", vipPriceId);
		request(SCRequest.OPEN_OR_CLOSE_VIP_1_7, params,cb);
	}
	
	public void queryHealthServiceList(String doctorVoip,String sickVoip,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctorVoip", doctorVoip);
		params.put("sickVoip", sickVoip);
		request(SCRequest.QUERY_HEALTH_SERVICE_LIST_1_7, params,cb);
	}
	
	public void queryHealthService(String vipPriceId,HttpResponse cb){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("vipPriceId", vipPriceId);
		request(SCRequest.QUERY_HEALTH_SERVICE_1_7, params,cb);
	}
	
	
	
	/**
	 * Default entry point: always asks for the header by passing isAddHeader true.
	 */
	public void request(final String address, final HashMap<String, String> params,
			HttpResponse cb) {
		this.request(address, params, true, cb);
	}
	/**
	 * params and cb may each be null; a null one is simply not set on the request. The request is
	 * then handed to the shared instance's connect(), which may report an offline error at once.
	 */
	public void request(final String address, final HashMap<String, String> params,
			boolean isAddHeader,HttpResponse cb) {		
		SCRequest request = new SCRequest();
		request.setAddress(address);
		request.setAddHeader(isAddHeader);
		if (params != null) {
			request.setParams(params);
		}
		if (cb != null) {
			request.setCb(cb);
		}
		HttpsConnect.getInstance().connect(request);
	}
	
	/**
	 * address is used as given and sent with no parameters, through plain HTTP GET.
	 */
	public void reqWeiName(String address, HttpResponse cb) {		
		requestHttpGet(address, null, cb);
	}
	
	
	/**
	 * 查询显示号码
	 * **/
	public void reqShowPhone(String voipId,HttpResponse cb){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("voipId", voipId);
		request(SCRequest.GET_SHOW_PHONE, map, cb);
	}
	
	/**
	 * 更新本地的显示号码
	 * **/
	public void reqUpdateNumDisplay(String voipId){
		// Does nothing for an empty voipId. On success with data, it stores the new ShowPhone
		// values, reinitialises Global, then recomputes the selected number from what was just
		// stored. Storing must come first so the lookups below read the new data. Errors and empty
		// results are ignored.
		if(!TextUtils.isEmpty(voipId)){
			reqShowPhone(voipId, new HttpResponse2<ShowPhone>() {
				@Override
				public void onResponse(boolean isSuccess, String error, ShowPhone data) {
				   if(isSuccess&&data!= null){
			    		ConsultSQLManager.getInstance().updateNumDisplay(data);
						Global.initNumDisplay();
						// Two-step lookup: the first query returns the name of the selected entry,
						// and the second reads the number stored under that name. That number
						// becomes the static selected value and is saved back as
						// "selectedPhoneNum".
						String key = ConsultSQLManager.getInstance().queryNumDisplay("selectedPhoneNumName");
						ShowPhone.setSELECTED_NUM_V(ConsultSQLManager.getInstance().queryNumDisplay(key));
						ConsultSQLManager.getInstance().updateNumDisplay("selectedPhoneNum", ShowPhone.getSELECTED_NUM_V());
			    	}
				}
			});
		}
	}
	
	
	/**
	 * Unlike request(), this sets the HTTP protocol and the GET method explicitly and never sets
	 * the header flag.
	 */
	public void requestHttpGet(String address, HashMap<String, String> params,
			HttpResponse cb) {
		SCRequest request = new SCRequest();
		request.setHttp_protol(SCRequest.Protol.HTTP);
		request.setMethod(SCRequest.Method.GET);
		request.setAddress(address);
		if (params != null) {
			request.setParams(params);
		}
		if (cb != null) {
			request.setCb(cb);
		}
		HttpsConnect.getInstance().connect(request);
	}
	
	/*************************************************************私人订制************************************************/
	/**
	 * 同意或拒绝vip
	 * */
	public void agreeOrRefuseVip(String behavior,String preHandleId,HttpResponse cb){
		HashMap<String, String> parames = new HashMap<String, String>();
		// This endpoint takes the order id under "preHandleOrderId"; agreeOrRefuseAssitant uses
		// "preHandleId" instead.
		parames.put("preHandleOrderId", preHandleId);
		parames.put("behavior", behavior);
		request(SCRequest.AGREE_OR_REFUSE_VIP, parames, cb);
	}
	/**
	 * 同意或拒绝助手
	 * */
	public void agreeOrRefuseAssitant(String behavior,String preHandleId,HttpResponse cb){
		HashMap<String, String> parames = new HashMap<String, String>();
		parames.put("preHandleId", preHandleId);
		parames.put("behavior", behavior);
		request(SCRequest.AGREE_OR_REFUSE_HELPER, parames, cb);
	}
	
	/**************************************************************系统通知***********************************************/
	/**
	 * 查询所有的系统通知
	 * 
	 * @param voip
	 * @param cb
	 */
	public void getAllSystemNotice(String timeStamp, String voip, HttpResponse cb) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("timeStamp", timeStamp);
		map.put("voip", voip);
		request(SCRequest.GET_ALL_SYSTEM_NOTICE, map, cb);
	}
	
	/**
	 * 医生通过电话号码邀请患者
	 * */
	public void DoctorInviteSick(String doctorVoip,String sickVoip,HttpResponse cb){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("doctorVoip", doctorVoip);
		map.put("sickVoip", sickVoip);
		request(SCRequest.DoctorInviteSick, map, cb);
	}
	
	/**
	 * 医生通过电话号码邀请助手
	 * */
	public void DoctorInviteHelper(String doctorVoip,String sickPhone,String helpVoip,HttpResponse cb){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("doctorVoip", doctorVoip);
		map.put("helperPhone", sickPhone);
		// The id is the fixed digit prefix followed by sickPhone, so the same phone always gives
		// the same id. Only the phone and doctorVoip reach the request.
		map.put("preHandleId", "123456789123456789123"+sickPhone);
		request(SCRequest.DoctorInviteHelper, map, cb);
	}
	
	/**
	 * 图文统计
	 * **/
	public void doCallOrMsgStatistics(String phone, String otherPhone,
			String type, HttpResponse cb) {
		SCRequest request = new SCRequest();
		request.setAddress(SCRequest.COMMIT_CONSULT_REPORT);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("otherPhone", otherPhone);
		params.put("type", type);
		// The request actually sent is the one built by request() with the header flag true.
		request(SCRequest.COMMIT_CONSULT_REPORT, params, cb);
	}
	
	public void reqContacts(String phone,HttpResponse cb){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("voip", phone);
		request(SCRequest.QUERY_CONTACTS, map, cb);
	}
	/**
	 * 抓取联系人并更新数据库
	 * */
	public void reqContactsWithUpdate(){
		// The voip is read once and captured for the callback. An empty voip sends nothing and
		// broadcasts nothing.
		final String voip = Global.getVoip();
		if(!TextUtils.isEmpty(voip)){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("voip", voip);
			request(SCRequest.QUERY_CONTACTS, map, new HttpResponse() {
				
				@Override
				public void onSuccess(SCRequest request)throws Exception {
						 // A non-null parse result is written to the database. Parse or database
						 // exceptions are rethrown out of onSuccess, but the finally block still
						 // broadcasts the enterprise-init intent first.
						 try {
							 BEnterprise InterprisesBEnterprise = SCParser.parserContacts(request.getContent());
							if(null!=InterprisesBEnterprise){
							new HandlerEnterpriseContacts(InterprisesBEnterprise).updateDb();
							}
						} catch (Exception e) {
							throw e;
						}finally{
							Intent interprise = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT");
								CASApplication.getInstance().sendBroadcast(interprise);
						}
				}
				@Override
				public void onError(String errorMsg) {	
					
					// The error path sends the same broadcast, so listeners get it whichever of
					// the two callbacks runs.
					Intent interprise = new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_ENTERPRISE_INIT");
					CASApplication.getInstance().sendBroadcast(interprise);
					
				}
			});
		}	
	}
	
	/**
	 * 根据订单id，隐射产品id查询支付相关参数
	 * @param productID 产品id
	 * @param phone 	医生手机号码
	 * @param month		订购月份
	 * @param preHandleId 订单id
	 */
	public void reqGetTn(String productID, String phone, String month, String preHandleId, HttpResponse cb) {
		// Sent without the header (isAddHeader false) to an address made of the payment path
		// prefix plus the order endpoint. date is the current time in milliseconds, so each call
		// carries a different value.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("date", System.currentTimeMillis() + "");
		params.put("pay_platforms", "NEWUPOMP");
		params.put("product_id", productID);
		params.put("preHandleOrderId", preHandleId);// 订单id
		params.put("app_version", Key.getAppVersion());
		params.put("os_platforms", "Android");
		// The address string is the two constants joined directly, with nothing added between
		// them.
		request(SCRequest.SPECITAL_PATH_PAY+SCRequest.GET_PAY_ORDER, params, false, cb);
	}
	
	
}
