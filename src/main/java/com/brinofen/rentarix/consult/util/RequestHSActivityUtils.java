/*
 * Static helpers that open PatientHSActivity or DoctorHSActivity with the extras each path sets;
 * the given context starts the activity directly, with no FLAG_ACTIVITY_NEW_TASK added.
 */
package com.brinofen.rentarix.consult.util;

import android.content.Context;
import android.content.Intent;

import com.brinofen.rentarix.consult.activity.DoctorHSActivity;
import com.brinofen.rentarix.consult.activity.PatientHSActivity;
import com.brinofen.rentarix.consult.bean.Doctor;

/** 
 * 请求 医患交流或者票根门诊的Activity 的统一入口。 
 * 主要用户统一设置Activity所需要传入的参数。
 *
 */
public class RequestHSActivityUtils {

	/**
	 * 医生接收预约之后去向PatientHS界面	 
	 * @param ctx 
	 * @param preOrderId 预约ID
	 * @param voipId 患者VoipId
	 */
	public static void setDToPOnPatientHSActivity(Context ctx,String preOrderId,String voipId){
		// Builds a Doctor that holds only the patient's voip id and the order id, passed under
		// "doctor" with VipFlag "doctor_patient".
		Intent intent = new Intent();
		Doctor d = new Doctor();
		d.setVoipid(voipId);
		d.setPreHandleOrderId(preOrderId);
		intent.putExtra("doctor", d);
		intent.putExtra("VipFlag", "doctor_patient");
		intent.setClass(ctx, PatientHSActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * 患者发起普通票根预约跳转到 患者方的 PatientHS
	 * @param context
	 * @param mDoctor
	 */
	public static void setToPOnPatientHSActivity(Context context,Doctor mDoctor){
		
		Intent inviteIntent = new Intent(context, PatientHSActivity.class);
		// VipFlag "patient" marks the patient-side entry into the same activity that the
		// doctor-side path opens with "doctor_patient".
		inviteIntent.putExtra("VipFlag", "patient");
		inviteIntent.putExtra("doctor", mDoctor);
		context.startActivity(inviteIntent);
		
	}
	
	/**
	 * 医生发起普通的票根，收到预约之后跳转到 医生方的 DoctorHS页面
	 * @param context
	 * @param doctorVoip
	 */
	public static void setToDoctorHSActivity(Context context,String doctorVoip){
		Intent inviteIntent = new Intent(context,DoctorHSActivity.class);
		// Sets DoctorHSActivity's FRAGMENT_INDEX extra to 0 and passes the doctor's voip id
		// alongside it.
		inviteIntent.putExtra(DoctorHSActivity.FRAGMENT_INDEX, 0);
		inviteIntent.putExtra("doctorVoip",doctorVoip);
		context.startActivity(inviteIntent);
	}
}
