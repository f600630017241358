/*
 * Forwards one stored chat message to recipients picked on a separate screen. The shared singleton
 * holds the message and listener: startChoice saves them and opens RetransUIComm, and
 * handlerResult later gets the chosen recipients. For each recipient it checks permission, then
 * sends by message type: 1 text, 4 image, 2 file. Before sending, the user data carried by the
 * message is rewritten to the current user's identity.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.plugin.record_clamp.MediaType;
import com.brinofen.rentarix.consult.util.jurisdiction.JurisdictionManager;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.IMessageDetailFactory;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.ToastUtil;
import com.brinofen.rentarix.utils.UserData;

import java.io.File;
import java.util.List;

public class RetransmissionUtil {

	/**
	 * The message being forwarded, set by startChoice and read by handlerResult and the send
	 * methods; null makes handlerResult do nothing.
	 */
	private IMessageDetail mImsg;
	/**
	 * Passing a null listener to startChoice keeps whatever listener an earlier call left here.
	 */
	private OnSendListener mOnSendListener;
	private static RetransmissionUtil instance;

	private RetransmissionUtil() {
	}

	/**
	 * The instance is created on the first call and reused, so state set by one startChoice is
	 * seen by the next handlerResult.
	 */
	public static RetransmissionUtil getInstance() {
		if (instance == null) {
			instance = new RetransmissionUtil();
		}
		return instance;
	}

	public void startChoice(ActionBarActivity act, IMessageDetail msg,
			OnSendListener lis) {
		mImsg = msg;
		if (lis != null) {
			mOnSendListener = lis;
		}
		Intent i = new Intent();
		i.setClass(act, RetransUIComm.class);
		act.startActivity(i);
	}

	/**
	 * When no row matches msgId, mImsg becomes null and later handlerResult calls return without
	 * sending.
	 */
	public void startChoice(ActionBarActivity act, String msgId,
			OnSendListener lis) {
		IMessageDetail msg = SQLiteManager.getInstance()
				.queryIMessageByMsgId(msgId);
		mImsg = msg;
		if (lis != null) {
			mOnSendListener = lis;
		}
		Intent i = new Intent();
		i.setClass(act, RetransUIComm.class);
		act.startActivity(i);
	}

	public void setOnSendFinishedListener(OnSendListener lis) {
		mOnSendListener = lis;
	}

	/**
	 * A recipient with an empty num is skipped; a permission result of 1 only tells the listener
	 * OnBeforeSend(false) and sends nothing. Message types other than 1, 4 and 2 fall through and
	 * nothing is sent.
	 */
	public void handlerResult(AbstractRetransmissionUI.Data data) {
		if (mImsg == null) {
			return;
		}
		if (TextUtils.isEmpty(data.num)) {
			return;
		}
		if (JurisdictionManager.compareJurisdiction(data.num) == 1) {
			// 没有权限，不能转发
			if (mOnSendListener != null) {
				mOnSendListener.OnBeforeSend(false);
			}
		} else {
			// 发送
			if (mImsg.getMessageType() == 1) {
				sendText(data.num, data.phone, data.name);
			} else if (mImsg.getMessageType() == 4) {
				ImgInfo info1 = ImgInfoStorage.getInstance().getImgInfo(
						mImsg.getMessageId());
				String bigImgPath = FileOperation.getFileUrlByFileName(
						FileAccessor.IMESSAGE_IMAGE, info1.getBigImgPath());
				ImgInfo temp = ImgInfoStorage.getInstance().getImgInfo(
						mImsg.getMessageId());
				sendImg(data.num, data.phone, data.name, temp);
			} else if (mImsg.getMessageType() == 2) {
				sendFile(data);
			}
		}
	}

	/**
	 * Each recipient is handled in turn against the same mImsg and listener.
	 */
	public void handlerResult(List<AbstractRetransmissionUI.Data> datas) {
		for (AbstractRetransmissionUI.Data d : datas) {
			handlerResult(d);
		}
	}

	/**
	 * The file size string from the stored message is passed as the isshow argument of doSendFile.
	 */
	private void sendFile(AbstractRetransmissionUI.Data data) {
		String rid = data.num;
		String mobile = data.phone;
		String name = data.name;
		String fileUrl = mImsg.getFileLocalPath();
		String userdata = getUserData(mImsg.getUserData());
		String caption = mImsg.getMessageBody();
		String isshow = mImsg.getFileSize();
		IMessageHelper.doSendFile(fileUrl, rid, mobile, name, userdata, caption,
				isshow, mOnSendListener);
	}

	private void sendText(String rid, String mobile, String name) {
		String content = mImsg.getMessageBody();
		String userData = getUserData(mImsg.getUserData());
		IMessageHelper.doSendText(content, rid, mobile, name, userData,
				mOnSendListener);
	}

	/**
	 * The image is resent from its large copy in the IMESSAGE_IMAGE folder; if that file is gone
	 * the method returns silently, with no listener call. The finish callback fires only after
	 * both database inserts, the image info insert returning an id other than -1.
	 */
	private void sendImg(String rid, String mobile, String name, ImgInfo info) {
		UserData userData = UserData.getInstance();
		String filePath = info.getBigImgPath();
		filePath = FileOperation.getFileUrlByFileName(
				FileAccessor.IMESSAGE_IMAGE, filePath);
		File f = new File(filePath);
		if (!f.exists()) {
			return;
		}
		String fileName = info.getBigImgPath();
		// If the big image name has no image extension, the original message's stored extension is
		// used in the file_name entry instead.
		String ext = VoiceUtil.getExtensionName(fileName);
		if (!MediaType.isImg(ext)) {
			ext = mImsg.getFileExt();
		}
		userData = userData.appendUserData("com.brinofen.rentarix.file_name",
				fileName + "." + ext);
		String userdata = userData.create();
		userdata = getUserData(userdata);
		// Over-long user data stops the send after a toast, before anything reaches the device.
		if (!UserData.checkUserDataLen(userdata)) {
			ToastUtil.showMessage(R.string.filename_toolong);
			return;
		}

		ImgInfo imgInfo = ImgInfoStorage.getInstance().createImgInfo(filePath);
		Device device = RLVoiceHelper.getInstance().getDevice();
		// An empty message id from the device means nothing is stored locally and no callback
		// fires.
		String msgId = device.sendInstanceMessage(rid, null, filePath, userdata);
		if (!TextUtils.isEmpty(msgId)) {
			imgInfo.setMsglocalid(msgId);
			IMessageDetail msg = IMessageDetailFactory.newOutBoxFileIMessage(
					msgId, mobile, rid, name, fileName, filePath, userdata,
					ext);
			// The local path points at a thumbnail keyed by the new message id; the width and
			// height stored below are read from the thumbnail file.
			msg.setFileLocalPath("THUMBNAIL://" + msgId);
			BitmapFactory.Options options = BitmapUtil
					.getBitmapOptions(FileOperation.getFileUrlByFileName(
							FileAccessor.IMESSAGE_IMAGE,
							info.getThumbImgPath()));
			IMessageDetail.ImageOptions imageOptions = new IMessageDetail.ImageOptions(
					options.outWidth, options.outHeight);
			msg.setImageOptions(imageOptions);
			List<Long> ids = SQLiteManager.getInstance().insertIMessage(msg,
					4);
			try {
				msg.setId(ids.get(0).longValue());
			} catch (Exception e) {
			}
			long id = ImgInfoStorage.getInstance().insertImageInfo(imgInfo);
			if (id != -1) {
				userData.removeUserData("com.brinofen.rentarix.file_name");
				if (mOnSendListener != null) {
					mOnSendListener.OnSendFinishedListener(rid);
				}
			}
		}
	}

	/**
	 * Data lacking any of the sip_account, contact_user or user_mobile keys is rebuilt from
	 * scratch by create(). Otherwise those three values are swapped for the current user's VoIP
	 * id, name and phone. String.replace swaps every occurrence of the old value text, not only
	 * the one under its key. With no current consult user the result is "".
	 */
	private String getUserData(String userData) {
		UserData myUserData = UserData.getInstance();
		String result = null;
		if (TextUtils.isEmpty(userData)
				|| !myUserData
						.containsKey(userData, "sip_account")
				|| !myUserData.containsKey(userData,
						"contact_user")
				|| !myUserData
						.containsKey(userData, "user_mobile")) {
			result = create();
		} else {
			ConsultInfo user = Global.consultUserInfo();
			if (user == null) {
				return "";
			}
			String voipId = myUserData.getResultByKey(userData,
					"sip_account");
			String contact = myUserData.getResultByKey(userData,
					"contact_user");
			String phone = myUserData.getResultByKey(userData,
					"user_mobile");
			result = userData.replace(voipId, user.getVoipId());
			result = result.replace(contact, user.getName());
			result = result.replace(phone, Global.getPhoneNum());
		}
		return result;
	}

	/**
	 * The shared UserData is released first, so the built string starts from a fresh set of keys.
	 * Returns "" when there is no current consult user.
	 */
	private String create() {
		String userData = null;
		ConsultInfo user = Global.consultUserInfo();
		if (user == null) {
			return "";
		}

		UserData.getInstance().release();
		userData = UserData.getInstance()
				.appendUserData("sip_account", user.getVoipId())
				.appendUserData("contact_user", user.getName())
				.appendUserData("user_mobile",
						Global.getPhoneNum()).create();
		return userData;
	}

	public interface OnSendListener {

		/**
		 * 发送之前的回调
		 * 
		 * @param flag false 表示没有权限
		 */
		void OnBeforeSend(boolean flag);

		void OnSendFinishedListener(String rid);

	}

}
