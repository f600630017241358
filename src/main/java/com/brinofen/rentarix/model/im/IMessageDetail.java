/*
 * Represents one chat message: its routing, status codes, body, timestamps and attachment details,
 * on top of Document. userData is a JSON string that is parsed into userDataMap only on the first
 * call to getUserDataMap. setUserData throws away the cached map so the next call parses again.
 * The map is transient, so it is not serialized and gets rebuilt on demand after deserialization.
 * released() nulls every reference field, including the cache and the image options.
 */
package com.brinofen.rentarix.model.im;

import android.text.TextUtils;

import com.brinofen.rentarix.model.Document;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一条IM消息（im_message 表）
 * <p>
 * messageType：1 文本，2 文件，3 语音，4 图片，5 时间，6 群组提示，8 语音通话，9 视频通话，10 会议邀请，11 评价，12 Vip<br>
 * direction（BOX_TYPE）：1 收件箱，3 草稿箱，4 发件箱<br>
 * readStatus：1 已读；sendStatus：0 发送失败，1 成功，2 发送中
 */
public class IMessageDetail extends Document {

	private static final long serialVersionUID = 4120736183591482603L;

	private long id;
	private String messageId;
	private long threadId;
	private int messageType;
	private int direction;
	private int readStatus;
	private int sendStatus;
	private String mobileNum;
	private String contactId;
	private String contactUser;
	private String sender_name;// 群组消息的发送人
	private String messageBody;
	private long createDate;
	private long receiveDate;
	private String userData;
	private String fileUrl;
	private String fileLocalPath;
	private String fileExt;
	private int duration;// 语音时长
	private int attachState;// 附件状态
	private String fileSize;
	private ImageOptions imageOptions;
	/**
	 * Cache of the parsed userData, where null means not yet parsed. Because it is transient, a
	 * deserialized copy starts without it and parses again when asked.
	 */
	private transient Map<String, String> userDataMap;

	public IMessageDetail() {
		super();
	}

	/**
	 * sender_name, attachState, fileSize and imageOptions keep their default values here and must
	 * be set separately.
	 */
	public IMessageDetail(long id, String messageId, long threadId, int messageType, int direction,
			int readStatus, int sendStatus, String mobileNum, String contactId, String contactUser,
			String messageBody, long createDate, long receiveDate, String userData, String fileUrl,
			String fileLocalPath, String fileExt, int duration) {
		super();
		this.id = id;
		this.messageId = messageId;
		this.threadId = threadId;
		this.messageType = messageType;
		this.direction = direction;
		this.readStatus = readStatus;
		this.sendStatus = sendStatus;
		this.mobileNum = mobileNum;
		this.contactId = contactId;
		this.contactUser = contactUser;
		this.messageBody = messageBody;
		this.createDate = createDate;
		this.receiveDate = receiveDate;
		this.userData = userData;
		this.fileUrl = fileUrl;
		this.fileLocalPath = fileLocalPath;
		this.fileExt = fileExt;
		this.duration = duration;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactUser() {
		return contactUser;
	}

	public void setContactUser(String contactUser) {
		this.contactUser = contactUser;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getReceiveDate() {
		return receiveDate;
	}

	public void setReceiveDate(long receiveDate) {
		this.receiveDate = receiveDate;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
		// Clearing the cache here keeps getUserDataMap in step with userData; without this line,
		// the keys from the old string would still be returned.
		userDataMap = null;
	}

	/**
	 * 用户自定义数据（JSON对象）中的键值
	 * @return 解析不了时为空表
	 */
	public Map<String, String> getUserDataMap() {
		// Once built, the map is reused until setUserData or released clears the field, even when
		// the map ended up empty.
		if (userDataMap == null) {
			userDataMap = new HashMap<String, String>();
			// Null or empty userData gives an empty map without any parsing.
			if (!TextUtils.isEmpty(userData)) {
				try {
					JSONObject json = new JSONObject(userData);
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Keys holding JSON null are skipped rather than stored as text. Other
						// values are stored as strings, so {"a":1,"b":null} becomes {a=1}.
						if (!json.isNull(key)) {
							userDataMap.put(key, json.getString(key));
						}
					}
				} catch (JSONException e) {
					// A parse error throws away any keys read so far, so invalid JSON gives an
					// empty map, and that empty map stays cached.
					userDataMap.clear();
				}
			}
		}
		// The cached map itself is returned, so any changes the caller makes stay visible until
		// the cache is cleared.
		return userDataMap;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getFileExt() {
		return fileExt;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getAttachState() {
		return attachState;
	}

	public void setAttachState(int attachState) {
		this.attachState = attachState;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public ImageOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(ImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	@Override
	public void released() {
		// Numeric fields such as id, threadId and the status codes keep their values after
		// release.
		super.released();
		messageId = null;
		mobileNum = null;
		contactId = null;
		contactUser = null;
		sender_name = null;
		messageBody = null;
		userData = null;
		userDataMap = null;
		fileUrl = null;
		fileLocalPath = null;
		fileExt = null;
		fileSize = null;
		imageOptions = null;
	}

	/**
	 * 图片消息的宽高
	 */
	public static class ImageOptions implements Serializable {

		private static final long serialVersionUID = -3581826095702911630L;

		/**
		 * Width and height are public fields holding the given pixel size. The class is
		 * Serializable so it can be serialized along with the message that holds it.
		 */
		public int width;
		public int height;

		public ImageOptions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

}
