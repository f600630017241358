/*
 * Holds one call-log entry on top of ListItem: date and duration strings, contact id, count,
 * location, SIP account, parameters, ids, and three separate integer codes. Two constant groups
 * apply to different fields. CALL_TYPE, VOIP_TYPE and VOIP_VIDEO_TYPE are values for voip_type,
 * while INCOMING_TYPE to ALL_TYPE describe call direction. The groups overlap numerically, since 1
 * is both VOIP_TYPE and INCOMING_TYPE, so a code must be read against the field it came from.
 */
package com.brinofen.rentarix.model.list;

/**
 * 通话记录
 */
public class CallsListItem extends ListItem {
	/**
	 * These are values for voip_type and are not checked by the setters.
	 */
	public static final int CALL_TYPE = 0;//所有
	public static final int VOIP_TYPE = 1;//语音+音频通话记录
	public static final int VOIP_VIDEO_TYPE = 2;//仅视频通话记录
	
	/**
	 * 来电
	 */
	public static final int INCOMING_TYPE		= 1;
	/**
	 * 去电
	 */
	public static final int OUTGOING_TYPE		= 2;
	/**
	 * 未接
	 */
	public static final int MISSED_TYPE			= 3;
	/**
	 * 所有类型
	 */
	public static final int ALL_TYPE			= 0;
	private static final long serialVersionUID = 7262684037243445601L;
	private String callDate;
	private String duration;
	private long rawContactId;
	/**
	 * num starts at 0, and setNum accepts any value.
	 */
	private int num = 0;
	private String location;
	private String sipaccount;	//直接调用对方sip账号
	private int voip_type = 0;	//通话类型	0：所有  1：voip+pstn(音频)  2：video(视频)
	/**
	 * type is independent of voip_type and callType; each of the three int fields has its own code
	 * set.
	 */
	private int type = 0;//接口来的返回参数0表示voip的记录,1表示fastcall的记录
	private String callParams;
	private String ids;
	private int callType;//回拨类型 ：1移动呼叫回拨  2呼叫转移 3 固定回拨
	
	public CallsListItem(){};
	
	public CallsListItem(long id, String head,String name,String phoneNum, long photoid) {
		super(id, head,name,phoneNum, photoid);
	}		
	public String getCallParams() {
		return callParams;
	}

	public void setCallParams(String callParams) {
		this.callParams = callParams;
	}
	
	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public int getCallType() {
		return callType;
	}

	public void setCallType(int callType) {
		this.callType = callType;
	}

	public String getCallDate() {
		return callDate;
	}

	public void setCallDate(String callDate) {
		this.callDate = callDate;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
	
	@Override
	public void released() {
		// Only callDate, duration and location are cleared after the ListItem release. sipaccount,
		// callParams, ids and the numeric fields keep their values.
		super.released();
		callDate = null;
		duration = null;
		location = null;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 
	 * @return 呼叫类型	0：所有  1：voip+pstn(音频)  2：video(视频)
	 */
	public int getVoip_type() {
		return voip_type;
	}

	/**
	 * 
	 * @param voip_type 呼叫类型	0：所有  1：voip+pstn(音频)  2：video(视频)
	 */
	public void setVoip_type(int voip_type) {
		this.voip_type = voip_type;
	}

	public String getSipaccount() {
		return sipaccount;
	}

	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
}
