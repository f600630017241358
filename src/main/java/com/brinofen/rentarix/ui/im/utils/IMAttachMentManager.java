/*
 * Tracks the transfer state of IM file attachments and turns it into display text. One lazily
 * created shared instance holds two pieces of state: the ids with a download in flight and a
 * progress listener per message id. downloadAttachment fills the first and reads the second, and
 * its callback clears both for that id, stores DOWNLOADED or FAILED_DOWNLOAD and then fires the
 * send-finished listener. obtainAttachState reads that state back and setState maps the code to
 * text, while the remaining methods broadcast incoming files and format sizes and names.
 */
package com.brinofen.rentarix.ui.im.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;
import com.brinofen.rentarix.consult.util.file_transfered.TransferUtil;
import com.brinofen.rentarix.core.tools.IMessageHelper;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.CCPNotificationManager;
import com.brinofen.rentarix.utils.CCPVibrateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.TextUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMAttachMentManager {
	public static final int UNDOWNLOAD = 0;
	public static final int DOWNLOADED = 1;
	public static final int FAILED_DOWNLOAD = 2;
	public static final int DOWNLOADING = 3;
	public static final int SENDED = 4;
	public static final int UNSENDED = 5;
	public static final int DELETED = 6;
	private static IMAttachMentManager instance;
	/**
	 * Progress listener per message id. A null value marks an id released by unregistable, which
	 * lets registProgresser install a new listener for it.
	 */
	private HashMap<String, ProgressListener> mProgresser = new HashMap<String, ProgressListener>();
	/**
	 * Ids being downloaded; it is checked before the database, so a running download reports
	 * DOWNLOADING and is not started twice.
	 */
	private List<String> mDonwing = new ArrayList<String>();
	private RetransmissionUtil.OnSendListener mOnSendFinishedListener;

	private IMAttachMentManager() {
		super();
	}

	public static IMAttachMentManager getInstance() {
		if (instance == null) {
			instance = new IMAttachMentManager();
		}
		return instance;
	}

	/**
	 * Resolves the state in this order: in-flight download, then the stored record (no record
	 * gives -1), then send status for outgoing messages, then whether the local file exists. A
	 * missing file overrides everything: outgoing messages become DELETED and incoming ones
	 * UNDOWNLOAD, and that value is written back to the database.
	 */
	public int obtainAttachState(String msgId) {
		if (mDonwing.contains(msgId))
			return DOWNLOADING;
		IMessageDetail detail = SQLiteManager.getInstance().queryIMessageByMsgId(msgId);
		if (detail == null)
			return -1;
		// This changes only the in-memory record, so SENDED or UNSENDED is returned but not
		// stored.
		checkSendState(detail);
		File file = new File(detail.getFileLocalPath());
		if (!file.exists()) {
			int state = detail.getAttachState();
			// direction 4: sent by this side
			state = detail.getDirection() == 4 ? DELETED
					: UNDOWNLOAD;
			SQLiteManager.getInstance().updateAttachState(msgId, state);
			detail.setAttachState(state);
		}
		return detail.getAttachState();
	}

	/**
	 * For outgoing messages (direction 4), send status 0 maps to UNSENDED and 1 to SENDED; any
	 * other status keeps the stored state.
	 */
	private void checkSendState(IMessageDetail detail) {
		if (detail.getDirection() != 4)
			return;
		if (detail.getSendStatus() == 0)
			detail.setAttachState(UNSENDED);
		else if (detail.getSendStatus() == 1)
			detail.setAttachState(SENDED);
	}

	/**
	 * An existing non-null listener is kept, so a second registration for the same id is ignored
	 * until the first is released or its download ends.
	 */
	public void registProgresser(String msgId, ProgressListener listener) {
		if (!mProgresser.containsKey(msgId)) {
			mProgresser.put(msgId, listener);
		} else {
			if (mProgresser.get(msgId) == null) {
				mProgresser.remove(msgId);
				mProgresser.put(msgId, listener);
			}
		}
	}

	/**
	 * The id stays mapped to null rather than absent, so progress callbacks find no listener and
	 * stop forwarding.
	 */
	public void unregistable(String msgId) {
		mProgresser.remove(msgId);
		mProgresser.put(msgId, null);
	}

	public void downloadAttachment(final String msgId) {
		if (mDonwing.contains(msgId))
			return;
		mDonwing.add(msgId);
		IMessageDetail m = SQLiteManager.getInstance().queryIMessageByMsgId(
				msgId);
		if (m == null) {
			mProgresser.get(msgId).onRespone(false, "msg is null", null);
			return;
		}
		String downUrl = m.getFileUrl();
		final String filePath = m.getFileLocalPath();
		// Progress is forwarded to whichever listener is registered at that moment, so a screen
		// can re-register while the download runs.
		TransferUtil.downloadFile(downUrl, filePath, new ProgressListener() {

			@Override
			public void transferred(long percent) {
				ProgressListener lis = mProgresser.get(msgId);
				if (lis != null)
					lis.transferred(percent);
			}

			@Override
			public void onRespone(boolean isOk, String responseContent, Exception e) {
				// The id leaves the in-flight list before the state is stored, so later
				// obtainAttachState calls fall through to the database and the file check.
				if (mDonwing.contains(msgId))
					mDonwing.remove(msgId);
				if (isOk) {
					SQLiteManager.getInstance().updateAttachState(msgId,
							DOWNLOADED);
				} else {
					SQLiteManager.getInstance().updateAttachState(msgId,
							FAILED_DOWNLOAD);
				}
				// The listener is removed before it is called, so each registration gets at most
				// one result; the send-finished listener then runs on success and failure alike,
				// with null.
				ProgressListener lis = mProgresser.get(msgId);

				if(lis!=null)
				{
					mProgresser.remove(msgId);
					lis.onRespone(isOk, responseContent, e);
				}
				if(mOnSendFinishedListener!=null)
				{
					mOnSendFinishedListener.OnSendFinishedListener(null);
				}

			}
		});

	}

	public void notifyReceiveFile(IMessageDetail newReceiveIMessage) {
		Context context = CCPAppManager.getContext();
		// The status is set and the intent broadcast before any notification decision, so open
		// screens refresh even when the user only feels a vibration.
		SQLiteManager.getInstance().setIMessageSendStatus(
				newReceiveIMessage.getMessageId(),
				1,
				newReceiveIMessage.getDuration());
		if (newReceiveIMessage.getThreadId() <= 0) {
			long threadId = SQLiteManager.getInstance().querySessionIdForByContactId(
					newReceiveIMessage.getContactId());
			newReceiveIMessage.setThreadId(threadId);
		}
		Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
		intent.putExtra("thread_id", newReceiveIMessage.getThreadId());
		intent.putExtra("recipients", newReceiveIMessage.getContactId());
		intent.putExtra("msg_id", newReceiveIMessage.getMessageId());
		context.sendBroadcast(intent);

		if (!IMessageHelper.checkNeedNotification(newReceiveIMessage.getContactId())) {
			CCPVibrateUtil.getInstace().doVibrate();
			return;
		}
		// A single contact with no stored name shows its contact id. A group message resolves the
		// sender's mobile number to a name, falling back to the number, and with no number the
		// group id stays.
		String contactDisplayName = newReceiveIMessage.getContactId();
		if (!TextUtil.isGroupContact(newReceiveIMessage.getContactId())) {
			contactDisplayName = Global.getContactDisplayName(newReceiveIMessage
					.getContactId());
			if (TextUtils.isEmpty(contactDisplayName))
				contactDisplayName = newReceiveIMessage.getContactId();
		}
		else
		{
			if(!TextUtils.isEmpty(newReceiveIMessage.getMobileNum()))
			{
				contactDisplayName = Global.getDisplayName(newReceiveIMessage.getMobileNum());
				if(TextUtils.isEmpty(contactDisplayName))
					contactDisplayName = newReceiveIMessage.getMobileNum();
			}
		}
		if (Global.getNewMessageNotifyFlags()) {
			CCPNotificationManager.getInstance().forceCancelNotification();
			CCPNotificationManager.getInstance()
					.showCustomNewMessageNotification(context,
							newReceiveIMessage.getMessageBody(),
							contactDisplayName, newReceiveIMessage
									.getMessageType());
		}
	}

	/**
	 * Input whose string form is not a whole number is returned unchanged. Each tier overrides the
	 * one before it, so the largest unit with a quotient of at least 1 wins: 500 gives "500b", and
	 * 1572864 divided by 1024² gives "1.5M".
	 */
	public String getFileSize(Object _size) {
		String len = String.valueOf(_size);
		try {
			long size = Long.parseLong(len);
			String unit = "b";
			String about = String.valueOf(size);
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			int x = 1024;
			if (size / x >= 1) {
				unit = "K";
				about = decimalFormat.format(size / x);
			}
			if (size / Math.pow(x, 2) >= 1) {
				unit = "M";
				about = decimalFormat.format(size / Math.pow(x, 2));
			}
			if (size / Math.pow(x, 3) >= 1) {
				unit = "G";
				about = decimalFormat.format(size / Math.pow(x, 3));
			}
			if (size / Math.pow(x, 4) >= 1) {
				unit = "T";
				about = decimalFormat.format(size / Math.pow(x, 4));
			}
			if (size / Math.pow(x, 5) >= 1) {
				unit = "P";
				about = decimalFormat.format(size / Math.pow(x, 5));
			}
			len = about + unit;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * Titles longer than 16 characters keep their first and last 6 characters with "..." between
	 * them, so a 20-character name shows as 15 characters.
	 */
	public void setFileName(TextView tv, String title) {
		if (TextUtils.isEmpty(title))
			tv.setText(R.string.file_unknow);
		else {
			String name = title;
			int keepLength = 6;
			if (title.length() > 16) {
				name  = title.substring(0,keepLength)+"..."+
						title.substring(title.length()-keepLength,title.length());
			}
			tv.setText(name);
		}
	}

	/**
	 * Codes outside 0–6, such as the -1 from obtainAttachState, leave the text as it was.
	 */
	public void setState(TextView tv, int state) {
		switch (state) {
		case IMAttachMentManager.UNDOWNLOAD:
			tv.setText(R.string.file_undownload);
			break;
		case IMAttachMentManager.DOWNLOADED:
			tv.setText(R.string.file_downloaded);
			break;
		case IMAttachMentManager.FAILED_DOWNLOAD:
			tv.setText(R.string.file_failed_download);
			break;
		case IMAttachMentManager.DOWNLOADING:
			tv.setText(R.string.file_downloading);
			break;
		case IMAttachMentManager.SENDED:
			tv.setText(R.string.file_sended);
			break;
		case IMAttachMentManager.UNSENDED:
			tv.setText(R.string.file_unsended);
			break;
		case IMAttachMentManager.DELETED:
			tv.setText(R.string.file_deleted);
			break;
		default:
			break;
		}
	}

	public void setOnSendFinishedListener(RetransmissionUtil.OnSendListener lis) {
		this.mOnSendFinishedListener = lis;
	}

}
