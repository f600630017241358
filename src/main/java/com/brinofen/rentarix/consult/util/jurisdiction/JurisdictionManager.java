/*
 * Static helpers for contact roles. They build and run the masking, blacklist and manager-view
 * handler chain, collect hidden department ids, and compare the manager status of two voip ids to
 * pick a tip text or a role code. amIManager and isItManager back both needTips and getManaTips,
 * while compareJurisdiction works from the signed-in voip id and backs JHandlerManag. Role data
 * come from the ConsultSQLManager and DeptEmploSQlManager singletons and the Global client info.
 */
package com.brinofen.rentarix.consult.util.jurisdiction;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.utils.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 联系人角色权限管理类
 * 
 */
public class JurisdictionManager {
	public static final String BLACK_USER = "black_user";

	/**
	 * 处理鉴权  关联电话号码 黑名单隐藏
	 * @param otherVoipId
	 * @param call_phoneNum
	 * @param button75
	 */
	public static void doJurisdiction(String otherVoipId,TextView call_phoneNum,View button75){
		// The chain runs masking, then blacklist, then the manager check; the last two share
		// button75, so when it is non-null the manager step sets its final visibility.
		JurisdictionHandler hd=new JHandlerDefault(call_phoneNum);
		JurisdictionHandler hBlack=new JHandlerBlacklist(button75);
		JurisdictionHandler hManag=new JHandlerManag(button75);
		hd.setNextRoleHandler(hBlack);
		hBlack.setNextRoleHandler(hManag);
		hd.doSomethingByRole(otherVoipId);
	}
	
	/**
	 * 过滤隐藏部门
	 * @param mList
	 */
	public static void doFillterDeparts(List<Department> mList){
		
	}

	/**
	 * 获取所有的隐藏部门id
	 * @return
	 */
	public static String getHiddenDepartId(){
		// ret keeps the first-seen order and drops duplicates by scanning the list, so the cost
		// grows with the square of the id count.
		List<String> ret=new ArrayList<String>();
		List<String> listDeptId= ConsultSQLManager.getInstance().getAllHiddenId();
		if(listDeptId!=null&&listDeptId.size()>0){
			for (String str : listDeptId) {
				if(!ret.contains(str)){
					ret.add(str);
				}
			}
		} 
		// Keeps querying with the previous batch of ids until a query returns nothing, merging
		// each batch; for example [a], then [b,c], then [] yields a,b,c.
		List<String> tmp=ConsultSQLManager.getInstance().getAllHiddenId(listDeptId);
		while(tmp!=null&&tmp.size()>0){
			for (String str : tmp) {
				if(!ret.contains(str)){
					ret.add(str);
				}
			}
			tmp=ConsultSQLManager.getInstance().getAllHiddenId(tmp);
		}
		StringBuilder sb=new StringBuilder();
		for (String str : ret) {
			sb.append(str+",");
		}
		// Drops the trailing comma, so [a,b] builds "a,b," and returns "a,b"; with no ids the
		// result is an empty string.
		if(sb.length()>1){
			sb.setLength(sb.length()-1);
		}
		return sb.toString();
	}
	
	/**
	 * 判断是否 需要提示管理者的状态
	 * @param receVoipId		经销商端voipID
	 * @param sendVoipId		企业方端voipID
	 */
	public static IMessageDetail needTips(String sendVoipId,String receVoipId,String sessionId){
		IMessageDetail temp=null;
		try {
			// Returns null when either id is empty or neither side alone is a manager; otherwise
			// it stores a tip message and returns it.
			if(!TextUtils.isEmpty(sendVoipId) && !TextUtils.isEmpty(receVoipId)){
			Context context=CASApplication.getInstance().getApplicationContext();
			String msgBody="";
			if(amIManager(sendVoipId, receVoipId)){
				msgBody=context.getString(R.string.tips_i_am_manager);
			}else if(isItManager(sendVoipId, receVoipId)){
				msgBody=context.getString(R.string.tips_it_is_manager);
			}else{
				return null;
			}
			// The tip is built as an outgoing text message with a fresh random UUID, receVoipId as
			// recipient and the given session.
			temp= IMessageDetailFactory.newOutBoxTextIMessage(UUID.randomUUID().toString(), null, receVoipId, sessionId,msgBody,"");
			temp.setMessageType(6);
			// The stored row id is taken from the first element returned by insertIMessage.
			temp.setId(SQLiteManager.getInstance().insertIMessage(temp, 4).get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an empty list from insertIMessage, is printed and turned
			// into a null return.
			return null;
		}
		
		return temp;
	}
	
	/**
	 * 判断是否 我是管理者
	 * @param receVoipId		经销商端voipID
	 * @param sendVoipId		企业方端voipID
	 */
	public static boolean amIManager(String sendVoipId,String receVoipId){
		ConsultSQLManager sqlMana=ConsultSQLManager.getInstance();
		// True only when the sender is a manager and the receiver is not.
		return sqlMana.isManageVoip(sendVoipId) && !sqlMana.isManageVoip(receVoipId);
	}
	
	/**
	 * 判断是否 对方是管理者
	 * @param receVoipId		经销商端voipID
	 * @param sendVoipId		企业方端voipID
	 * @return
	 */
	public static boolean isItManager(String sendVoipId,String receVoipId){
		ConsultSQLManager sqlMana=ConsultSQLManager.getInstance();
		// Mirror of amIManager; when both or neither are managers, both return false and callers
		// give no tip.
		return !sqlMana.isManageVoip(sendVoipId) && sqlMana.isManageVoip(receVoipId);
	}

    /**
     * 获取管理者状态提示
     * @param receVoipId
     * @param sendVoipId
     * @return
     */
    public static  String getManaTips(String sendVoipId,String receVoipId){
        String temp="";
        ClientAuthInfo c= Global.clientInfo();
        // Returns an empty string without client info, when the company invite is "0", or when the
        // receiver is not an employee; the sender's employee status is not looked up here.
        if(c==null|| "0".equals(c.getCompanyInvite()) ){
            return temp;
        }else if(!DeptEmploSQlManager.getInstance().isInEmployee(receVoipId)){
            return  temp;
        }
        Context context= CASApplication.getInstance().getApplicationContext();
        if (amIManager(sendVoipId,receVoipId)){
            temp=context.getString(R.string.tips_i_am_manager);
        }else if(isItManager(sendVoipId,receVoipId)){
            temp=context.getString(R.string.tips_it_is_manager);
        }
        return  temp;
    }

    /**
     * 判断权限  -1是默认(非企业用户或双方不都是员工)  0是双方都不是管理者  1是对方是管理者   2是两个都是管理者   3是我是管理者
     * @return
     */
    public static int compareJurisdiction(String friendVoipId){
        // Stays -1 without client info, with invite "0", with no signed-in voip id, or when either
        // side is not an employee.
        int temp=-1;
        ClientAuthInfo c= Global.clientInfo();
        if(c==null|| "0".equals(c.getCompanyInvite()) ){
            return temp;
        }
        String mvoipid = Global.getVoip();
        if(TextUtils.isEmpty(mvoipid)||!DeptEmploSQlManager.getInstance().isInEmployee(mvoipid)){
            return temp;
        }else if(!DeptEmploSQlManager.getInstance().isInEmployee(friendVoipId)){
            return  temp;
        }
        boolean meIsManager= ConsultSQLManager.getInstance().isManageVoip(Global.getVoip());
        boolean friendIsManager=ConsultSQLManager.getInstance().isManageVoip(friendVoipId);
		if(meIsManager && !friendIsManager){
			temp=3;
		}else if(meIsManager && friendIsManager){
            temp=2;
        }else if(!meIsManager && !friendIsManager){
            temp=0;
        }else{
            temp=1;
        }
        return  temp;
    }
}
