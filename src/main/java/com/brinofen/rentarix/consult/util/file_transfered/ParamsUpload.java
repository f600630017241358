package com.brinofen.rentarix.consult.util.file_transfered;

import java.io.File;

/**
 * 病历附件上传参数（文件服务器，multipart）
 */
public class ParamsUpload {

	/** 是否医生的病历 */
	public final boolean isDoctor;
	/** 上传地址 */
	public String url;
	/** 患者手机号（表单 phone） */
	public String sickPhone;
	/** 医生手机号（表单 doctorPhone，医生的病历） */
	public String doctorPhone;
	/** 病历id */
	public String documentId;
	/** 附件 */
	public File file;
	/** 视频缩略图（png） */
	public byte[] fileImg;

	/**
	 * Only isDoctor is fixed at construction. It decides whether doctorPhone is sent.
	 */
	public ParamsUpload(boolean isDoctor) {
		this.isDoctor = isDoctor;
	}
}
