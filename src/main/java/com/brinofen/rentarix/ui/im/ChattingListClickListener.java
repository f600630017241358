/*
 * Handles taps on chat list items, picking an action from the integer type code in each view's
 * ViewHolderTag. The actions are opening a downloaded image, previewing a file, playing voice
 * messages, answering a chatroom invitation, showing resend tips, making call requests and opening
 * links. Voice playback chains: when a clip that was unread finishes, the code scans the static
 * ChattingUI.iMessageVoiceList after it for the next unread voice message and plays that one. The
 * isUnread, isGoOn and clickPosition fields carry state from one call to the next. Read status is
 * written both to the database and to the in-memory message before the adapter is refreshed.
 */
package com.brinofen.rentarix.ui.im;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.ImageMsgInfoEntry;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.im.utils.IMAttachMentManager;
import com.brinofen.rentarix.ui.im.utils.RetransmissionUtil;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.MediaPlayTools;
import com.brinofen.rentarix.utils.UserData;
import com.rentarix.common.UriUtils;

import java.io.File;

public class ChattingListClickListener implements View.OnClickListener {
	private ChattingUI mContext;
	/**
	 * Set by playVoiceList when the clip it starts was unread; the completion callback only looks
	 * for a next clip when this is true.
	 */
	private boolean isUnread = false;
	/**
	 * Set when the completion scan finds another unread voice message; reset at the start of each
	 * playVoiceList call.
	 */
	private boolean isGoOn = false;
	/**
	 * Index of the item being handled; onClick sets it from the tag, and the completion scan
	 * overwrites it with the next unread voice index.
	 */
	private int clickPosition = 0;

	public ChattingListClickListener(final ChattingUI context, String username) {
		mContext = context;
	}

	@Override
	public void onClick(View v) {
		// The tag holds the message, its list position and the type code that selects the branch
		// below.
		ViewHolderTag tag = (ViewHolderTag) v.getTag();
		IMessageDetail imessageDetail = tag.detail;
		clickPosition = tag.position;
		switch (tag.type) {
		// Type 3 opens the image viewer only when bIsCommunicationImgOK finds both stored paths
		// non-empty and the thumbnail file on disk.
		case 3:
			if (null != imessageDetail) {
				ImgInfo imgInfo = ImgInfoStorage.getInstance().getImgInfo(
						imessageDetail.getMessageId());
				boolean isOk = bIsCommunicationImgOK(imessageDetail, imgInfo);
				if (isOk) {
					// The big image URL goes first and the thumbnail URL is passed twice, with
					// fixed "0" strings in two of the other slots.
					ImageMsgInfoEntry imageInfoEntry = new ImageMsgInfoEntry(
							imessageDetail.getMessageId(),
							FileOperation.getFileUrlByFileName(
									FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getBigImgPath()),
							FileOperation.getFileUrlByFileName(
									FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getThumbImgPath()), "0", null, "0",
							FileOperation.getFileUrlByFileName(
									FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getThumbImgPath()));
					CCPAppManager.startChattingImageViewAction(mContext,
							imageInfoEntry);
				}
			}
			break;
		// Type 1 opens the file preview unless the attachment manager reports state 6 for this
		// message, registering the activity as the send-finished listener first.
		case 1:
			if (IMAttachMentManager.getInstance().obtainAttachState(
					tag.detail.getMessageId()) != 6) {
				RetransmissionUtil.getInstance().setOnSendFinishedListener(
						mContext);
				CCPAppManager.doStartFilePreviewAct(mContext, tag.detail);
			}
			break;
		// Type 2 plays the voice message and may chain on to later unread ones.
		case 2:
			playVoiceList(imessageDetail, tag, clickPosition);
			break;
		// Type 5 marks the message read. If the user data has a conference number and message type
		// "1", it also asks whether to join that chatroom.
		case 5:
			if (imessageDetail != null) {
				String data = imessageDetail.getUserData();
				String confNo = UserData.getInstance().getResultByKey(data,
						"com.ccp.phone.interphone.confNo");
				if (imessageDetail.getReadStatus() != 1) {
					SQLiteManager.getInstance().setIMessageRead(
							imessageDetail.getMessageId());
					imessageDetail
							.setReadStatus(1);
				}
				String msgType = UserData.getInstance().getResultByKey(data,
						"com.brinofen.rentarix.message_type");
				if (!TextUtils.isEmpty(confNo)) {
					if ("1".equals(msgType)) {
						String sender = UserData.getInstance().getResultByKey(data,
								"contact_user");
						// Falls back to the raw sender value when no display name is found.
						String contact = Global.getDisplayName(sender);
						if (TextUtils.isEmpty(contact)) {
							contact = sender;
						}
						CCPAlertBuilder builder = new CCPAlertBuilder(mContext);
						builder.setMessage(mContext.getString(
								R.string.str_dialog_join_chatroom, contact))
								.setPositiveButton(R.string.dialog_ok_button,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 加入会话组
												CCPAppManager
														.doJoinChatroomAction(
																mContext, confNo);
											}
										}).setNegativeButton(
										R.string.dialog_cancel_button, null);
						CCPAlertDialog alert = builder.create();
						alert.show();
					}
				}
				// Refreshed whether or not a dialog was shown, so the row redraws with its new
				// read status.
				ChattingListAdapter adapter = mContext.getAdapterForce(false);
				adapter.notifyDataSetChanged();
			}
			break;
		// Type 4 hands resend handling to the activity and returns at once.
		case 4:
			mContext.doResendMsgRetryTips(imessageDetail, tag.position);
			return;
		// Type 6 uses tag.voipcall to choose a video call request over a voice call; nothing
		// happens without a panel listener.
		case 6:
			if (mContext.getOnChattingPanelClickListener() != null) {
				if (tag.voipcall) {
					mContext.getOnChattingPanelClickListener().OnVideoCallReuqest();
				} else {
					mContext.getOnChattingPanelClickListener().OnVoIPCallRequest();
				}
			}
			break;
		// Type 9 opens the "url" from the user data map. "isAuth" and "isToken" count as true only
		// when the value equals "1" ignoring case: "1" gives true, "yes" gives false.
		case 9:
			if (null == imessageDetail
					|| !imessageDetail.getUserDataMap().containsKey("url")) {
				return;
			}
			try {
				String url = (String) imessageDetail.getUserDataMap().get("url");
				String title = null;
				boolean isAuth = false;
				boolean isToken = false;
				if (imessageDetail.getUserDataMap().containsKey("title")) {
					title = (String) imessageDetail.getUserDataMap().get(
							"title");
				}
				if (imessageDetail.getUserDataMap().containsKey("isAuth")) {
					isAuth = ((String) imessageDetail.getUserDataMap().get(
							"isAuth")).equalsIgnoreCase("1") ? true : false;
				}
				if (imessageDetail.getUserDataMap().containsKey("isToken")) {
					isToken = ((String) imessageDetail.getUserDataMap().get(
							"isToken")).equalsIgnoreCase("1") ? true : false;
				}
				UriUtils.openUrl(mContext, url, title, isAuth, isToken);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	private void playVoiceList(IMessageDetail imsgDetail, final ViewHolderTag holder, final int position) {
		// Reset on every call so that finishing an already-read clip never chains from flags left
		// by an earlier one.
		isUnread = false;
		isGoOn = false;
		if (imsgDetail != null) {
			if (imsgDetail.getReadStatus() != 1) {
				SQLiteManager.getInstance().setIMessageRead(imsgDetail.getMessageId());
				imsgDetail
						.setReadStatus(1);
				isUnread = true;
			}
			final MediaPlayTools mpt = MediaPlayTools.getInstance();
			final ChattingListAdapter adapter = mContext.getAdapterForce(false);
			// Stopping first lets a new tap cut off the clip that is playing.
			if (mpt.isPlaying()) {
				mpt.stop();
			}
			mpt.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
				@Override
				public void OnVoicePlayCompletion() {
					// Chaining needs an unread clip that is not the last entry. Finishing position
					// 2 of 5 scans indexes 3 and 4 for type 3 with read status 2 or 0.
					if (isUnread == true && position != ChattingUI.iMessageVoiceList.size()-1) {
						Log.i("ChattingListClickListener", position+"");
						Log.i("ChattingListClickListener", ChattingUI.iMessageVoiceList.size()+"");
						// 查找下一条未读语音
						for (int i=position+1; i<ChattingUI.iMessageVoiceList.size(); i++) {
							if (ChattingUI.iMessageVoiceList.get(i).getMessageType() == 3
									&& (ChattingUI.iMessageVoiceList.get(i).getReadStatus() == 2 
									|| ChattingUI.iMessageVoiceList.get(i).getReadStatus() == 0 )) {
								clickPosition = i;
								isGoOn = true;
								Log.i("ChattingListClickListener", "继续播放");
								break;
							}
						}
						if (isGoOn) {
							// The recursive call marks the found message read and plays it, so its
							// own completion scans further on.
							playVoiceList(ChattingUI.iMessageVoiceList.get(clickPosition), holder, clickPosition);
						} else {
							// No unread voice message remains, so the highlighted voice row is
							// cleared.
							adapter.mVoicePosition = -1;
							adapter.notifyDataSetChanged();
						}
					} else {
						adapter.mVoicePosition = -1;
						adapter.notifyDataSetChanged();
					}
				}
			});
			String fileUrl = imsgDetail.getFileLocalPath();
			// The "settings_voice_play_mode" preference, false by default, selects speaker output.
			boolean useSpeaker = CCPPreferences.getSharedPreferences()
					.getBoolean(
							"settings_voice_play_mode",
							false);
			mpt.playVoice(fileUrl, useSpeaker);
			// From onClick and from the chain, clickPosition equals the position argument, so the
			// row being played is highlighted.
			adapter.setVoicePosition(clickPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 影像文件是否下载完成
	 * 
	 * @param data
	 * @return
	 */
	private boolean bIsCommunicationImgOK(final IMessageDetail data,
			final ImgInfo imgInfo) {
		// Returns true only when both objects are non-null, both stored paths are non-empty and
		// the file resolved from the thumbnail path exists.
		if (null != imgInfo && null != data) {
			if (TextUtils.isEmpty(imgInfo.getBigImgPath())
					|| TextUtils.isEmpty(imgInfo.getThumbImgPath())) {
				return false;
			}
			final String bigImage = FileOperation.getFileUrlByFileName(
					FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath());
			if (TextUtils.isEmpty(bigImage)) {
				return false;
			}
			File file = new File(FileOperation.getFileUrlByFileName(
					FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath()));
			return file.exists();
		}
		return false;
	}
}
