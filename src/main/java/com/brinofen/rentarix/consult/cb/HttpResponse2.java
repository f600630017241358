/*
 * Turns the raw HttpResponse callbacks into one typed onResponse call. onSuccess checks the reply,
 * lets the request address pick a parser and passes the result on with isSuccess true. Transport
 * errors, rejected replies and exceptions while parsing all reach onResponse with isSuccess false,
 * a message and a null result. Subclasses implement only onResponse.
 */
package com.brinofen.rentarix.consult.cb;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brinofen.rentarix.consult.bean.SCRequest;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.consult.util.SCParser;
import com.brinofen.rentarix.consult.util.recommend.entity.Direct;
import com.brinofen.rentarix.consult.util.recommend.entity.Indirect;
import com.brinofen.rentarix.consult.util.recommend.entity.IndirectDetail;

/**
 * 对上面的CB二次封装，使接口更方便
 *
 * @param <T>
 */
public abstract class HttpResponse2<T> implements HttpResponse {

	/**
	 * A reply passes only if it is non-empty and contains SCRequest.RESULT_SUCCESS, and
	 * e.toString() becomes the message. An exception from the subclass's own onResponse(true, ...)
	 * also lands in this catch, causing a second call with false.
	 */
	@Override
	public void onSuccess(SCRequest response) {
		String ret;
		try {
			ret = response.getContent();
			if (TextUtils.isEmpty(ret)) {
				throw new Exception("server connected ok,but returned empty string");
			} else if (!ret.contains(SCRequest.RESULT_SUCCESS)) {
				throw new Exception("server connected ok,but returned 'fail' string" + ret);
			}
			handlerData(ret, response.getAddress());
		} catch (Exception e) {
			onResponse(false, e.toString(), null);
			return;
		}
	}

	@Override
	public void onError(String error) {
		onResponse(false, error, null);
	}

	/**
	 * The address is compared with SCRequest constants, and an unknown address or a null parse
	 * result both end in the 'failed to get instance' exception. SET_ATTENTION, QRCode2SaveSick
	 * and SAVESICK give Boolean true without reading the content.
	 */
	private void handlerData(String ret, String address) throws Exception {
		if (TextUtils.isEmpty(address)) {
			throw new Exception("the url you given is empty");
		}
		Object instance = null;
		if (SCRequest.JUDGE_IS_MY_SICKS.equals(address)) {
			instance = SCParser.checkIsMySicks(ret);
		} else if (SCRequest.IMPORT_SICK.equals(address)) {
			instance = SCParser.importSick(ret);
		} else if (SCRequest.QUERY_DOCTOR_LIST.equals(address)) {
			instance = SCParser.getDoctors(ret);
		} else if (SCRequest.SET_ATTENTION.equals(address)) {
			instance = true;
		} else if (SCRequest.QRCode2SaveSick.equals(address)) {
			instance = true;
		} else if (SCRequest.QUERY_BILLS.equals(address)) {
			instance = SCParser.getCostRecord(ret);
		} else if (SCRequest.SAVESICK.equals(address)) {
			instance = true;
		} else if (SCRequest.QUREY_FIRST_RECOMMEND.equals(address)) {
			Gson g = new Gson();
			Direct data = g.fromJson(ret, Direct.class);
			instance = data;
		} else if (SCRequest.QUREY_SECOND_RECOMMEND.equals(address)) {
			Gson g = new Gson();
			Indirect data = g.fromJson(ret, Indirect.class);
			instance = data;
		} else if (SCRequest.QUREY_SECOND_RECOMMEND_DETAIL.equals(address)) {
			Gson g = new Gson();
			IndirectDetail data = g.fromJson(ret, IndirectDetail.class);
			instance = data;
		} else if (SCRequest.GET_SHOW_PHONE.equals(address)) {
			Gson g = new Gson();
			ShowPhone data = g.fromJson(ret, ShowPhone.class);
			instance = data;
		}
		if (instance == null) {
			throw new Exception("server connected ok,but failed to get instance");
		}
		// The cast is unchecked, so T must match the type this address yields, for example Direct
		// for QUREY_FIRST_RECOMMEND.
		onResponse(true, "success", (T) instance);
	}

	/**
	 * @param isSuccess 是否成功（防止出现异常）
	 * @param errorMsg  如果出现异常，错误信息
	 * @param result    成功获取的数据
	 */
	public abstract void onResponse(boolean isSuccess, String errorMsg, T result);
}
