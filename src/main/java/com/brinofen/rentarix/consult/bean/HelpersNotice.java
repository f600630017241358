package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * 通知实体类
 */
public class HelpersNotice implements Serializable {

	/**
	 * The id is fixed at 1L, so changing the fields does not change the serialized version id.
	 */
	private static final long serialVersionUID = 1L;
	private String webPhotoPath;
	/**
	 * 邀请时间
	 */
	private String sendMsgDate;
	/**
	 * 消息
	 */
	private String message;
	/**
	 * 邀请类型
	 */
	private String inviteType;
	/**
	 * 助理Voip名
	 */
	private String helperVoip;

	/**
	 * 医生Voip名
	 */
	private String doctorVoip;
	/**
	 * 助理名称
	 */
	private String helperName;
	/**
	 * 医生名称
	 */
	private String doctorName;

	/**
	 * 添加联系人的id
	 */
	private String contanctId;
	/**
	 * 添加联系人的名称
	 */
	private String contanctName;
	/**
	 * 添加联系人的身份
	 */
	private String contanctIndetify;

	/** 好友表id **/
	private String preHandleId;
	/**
	 * 0 是未读 1 是已读
	 */
	private int isRead;
	/**
	 * 0未处理,1同意,2拒绝
	 */
	private String processStatus;

	/**
	 * Static accessor for the serialization id, not for any notice data.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * @return the webPhotoPath
	 */
	public String getWebPhotoPath() {
		return webPhotoPath;
	}

	/**
	 * @param webPhotoPath
	 *            the webPhotoPath to set
	 */
	public void setWebPhotoPath(String webPhotoPath) {
		this.webPhotoPath = webPhotoPath;
	}

	/**
	 * @return the sendMsgDate
	 */
	public String getSendMsgDate() {
		return sendMsgDate;
	}

	/**
	 * @param sendMsgDate
	 *            the sendMsgDate to set
	 */
	public void setSendMsgDate(String sendMsgDate) {
		this.sendMsgDate = sendMsgDate;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public String getPreHandleId() {
		return preHandleId;
	}

	public void setPreHandleId(String preHandleId) {
		this.preHandleId = preHandleId;
	}

	public String getHelperName() {
		return helperName;
	}

	public void setHelperName(String helperName) {
		this.helperName = helperName;
	}

	public String getHelperVoip() {
		return helperVoip;
	}

	public void setHelperVoip(String helperVoip) {
		this.helperVoip = helperVoip;
	}

	public HelpersNotice() {
	}

	/**
	 * All fourteen arguments are positional and thirteen are Strings. Swapping two of them still
	 * compiles, so callers must follow the field order shown here exactly.
	 */
	public HelpersNotice(String webPhotoPath, String sendMsgDate,
			String message, String inviteType, String helperVoip,
			String doctorVoip, String helperName, String doctorName,
			String contactId, String contactName, String contactIndetify,
			String preHandleId, int isRead, String processStatus) {
		super();
		this.webPhotoPath = webPhotoPath;
		this.sendMsgDate = sendMsgDate;
		this.message = message;
		this.inviteType = inviteType;
		this.helperVoip = helperVoip;
		this.doctorVoip = doctorVoip;
		this.helperName = helperName;
		this.doctorName = doctorName;
		// The contact* parameters are stored into fields spelled contanct*. The getters and
		// setters keep the contanct spelling.
		this.contanctId = contactId;
		this.contanctName = contactName;
		this.contanctIndetify = contactIndetify;
		this.preHandleId = preHandleId;
		this.isRead = isRead;
		this.processStatus = processStatus;
	}

	/**
	 * @return the isRead
	 */
	public int getIsRead() {
		return isRead;
	}

	/**
	 * @param isRead
	 *            the isRead to set
	 */
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * @return the doctorVoip
	 */
	public String getDoctorVoip() {
		return doctorVoip;
	}

	/**
	 * @param doctorVoip
	 *            the doctorVoip to set
	 */
	public void setDoctorVoip(String doctorVoip) {
		this.doctorVoip = doctorVoip;
	}

	/**
	 * @return the doctorName
	 */
	public String getDoctorName() {
		return doctorName;
	}

	/**
	 * @param doctorName
	 *            the doctorName to set
	 */
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	/**
	 * @return the contanctId
	 */
	public String getContanctId() {
		return contanctId;
	}

	/**
	 * @param contanctId
	 *            the contanctId to set
	 */
	public void setContanctId(String contanctId) {
		this.contanctId = contanctId;
	}

	/**
	 * @return the contanctName
	 */
	public String getContanctName() {
		return contanctName;
	}

	/**
	 * @param contanctName
	 *            the contanctName to set
	 */
	public void setContanctName(String contanctName) {
		this.contanctName = contanctName;
	}

	/**
	 * @return the contanctIndetify
	 */
	public String getContanctIndetify() {
		return contanctIndetify;
	}

	/**
	 * @param contanctIndetify
	 *            the contanctIndetify to set
	 */
	public void setContanctIndetify(String contanctIndetify) {
		this.contanctIndetify = contanctIndetify;
	}

	public String getInviteType() {
		return inviteType;
	}

	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}

}
