/*
 * Records enterprise invitation data and enterprise audit status for the current user through a
 * lazily created shared instance. updateEnterpriseUserAgent reads the invite type, company name
 * and company id from a JSON string through UserData. For invite type "3" it also asks
 * ContactService for the audit status, with this object as callback, and starts enterprise
 * initialisation. It then writes the three values to the current user's auth row, reloads that row
 * into the application and sends a broadcast. onProcess takes the audit status reply, stores it
 * and reloads the auth info in the same way.
 */
package com.brinofen.rentarix.ui.plugin.chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.UserData;

public class EnterpriseHelper implements UICallback {
	
	/**
	 * Created on the first getInstance call and then reused; the private constructor leaves
	 * getInstance as the only way to get one.
	 */
	public static EnterpriseHelper mInstance;
	public static EnterpriseHelper getInstance() {
		if(mInstance == null ) {
			mInstance = new EnterpriseHelper();
		}
		return mInstance;
	}
	
	private EnterpriseHelper() {
	}
	
	public void updateEnterpriseUserAgent(Context context, String jsonString) {
		// A null or empty string does nothing at all: no database write, no reload and no
		// broadcast.
		if(!TextUtils.isEmpty(jsonString)) {
			String type = UserData.getInstance().getResultByKey(jsonString, "invite_type");
			String coname = UserData.getInstance().getResultByKey(jsonString, "company_name");
			String coid = UserData.getInstance().getResultByKey(jsonString, "company_id");
			// Only type "3" starts the status request and enterprise init, but the company fields
			// and type are written to the database for every type.
			if("3".equals(type)) {
				//type=3时获取企业审核状态
				ContactService.getInstance().doGetComStatus(this);
				CCPAppManager.startEnterpriseInit(context);
			}
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("COMPANYID", coid);
			contentvalues.put("COMPANYNAME", coname);
			contentvalues.put("COMPANYINVITE", type);
			SQLiteManager.getInstance().updateClientAuthInfo(
					Global.clientInfo().getUserid(), contentvalues);
			// 刷新内存中的用户信息
			ClientAuthInfo userInfo = SQLiteManager.getInstance()
					.queryClientAuthInfo();
			// The reload comes before the broadcast, so receivers that read the application's auth
			// info see the values just written.
			CASApplication.getInstance().setClientAuthInfo(userInfo);
			context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_ENTERPRISE_INVITE"));
		}
	}
	@Override
	public void notifyProgress(String title, int value) {
		
	}

	@Override
	public void showConnectionProgress(int level, String message) {
		
	}

	@Override
	public void closeConnectionProgress() {
		
	}

	@Override
	public void onError(String requestId, Exception exception) {

	}

	@Override
	public void onProcess(Document doc) {
		// The instanceof check ignores a document under this key unless it is an
		// EnterpriseAuditStatus, and after the update the auth info is reloaded so memory matches
		// the database.
		if("201029".equals(doc.getRequestKey())) { 
            //获取企业的审核状态
        	if(doc instanceof EnterpriseAuditStatus) {
                SQLiteManager.getInstance().doUpdateEnterpriseAuditStatus((EnterpriseAuditStatus)doc);
            	ClientAuthInfo userInfo = SQLiteManager.getInstance().queryClientAuthInfo();
                CASApplication.getInstance().setClientAuthInfo(userInfo);
            }
        }
		
	}

}
