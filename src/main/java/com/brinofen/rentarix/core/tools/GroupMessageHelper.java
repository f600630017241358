/*
 * Turns incoming group system messages into stored notices, status notifications and app
 * broadcasts. Each handler stores the message through insertNoticeMessage with its own type code
 * and keeps the returned row id. Invite, join, apply and quit notices are broadcast only once the
 * group is stored locally with a name. Otherwise checkGroupExist records the row id in values and
 * requests the group details through ContactService with this object as the UICallback. Only one
 * request runs at a time: processHandler and handlerGroupid track it, and blockingQueue holds the
 * group ids waiting their turn. onProcess stores the answer, sends the deferred broadcast and
 * starts the next request, while onError drops the current request and moves on.
 */
package com.brinofen.rentarix.core.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.model.im.IMDismissGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMInviterMsg;
import com.brinofen.phone.core.voice.model.im.IMJoinGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMProposerMsg;
import com.brinofen.phone.core.voice.model.im.IMQuitGroupMsg;
import com.brinofen.phone.core.voice.model.im.IMRemoveMemeberMsg;
import com.brinofen.phone.core.voice.model.im.IMReplyJoinGroupMsg;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.RLVoiceHelper;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.CCPNotificationManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 类描述：单例，处理群组邀请、申请、入群、退群、移除成员及解散等系统通知。
 * 
 */
public class GroupMessageHelper implements UICallback {

	/**
	 * Public and static, so any code can read or replace the shared instance.
	 */
	public static GroupMessageHelper mInstance;
	
	/**
	 * Creates the instance on the first call only; later calls return the same object.
	 */
	public static GroupMessageHelper getInstance(){
		if(mInstance==null)
		    mInstance = new GroupMessageHelper();
		
		return mInstance;
	}

	/**
	 * Maps a notice row id to the group id whose details are still pending. onProcess searches it
	 * by group id to find which notice to broadcast.
	 */
	public static Map<Long, String> values = new HashMap<Long, String>();

	/**
	 * Group id of the detail request in flight; onProcess copies it onto the returned IMGroup
	 * before saving it.
	 */
	private String handlerGroupid = null;
	
	/**
	 * Group ids waiting for a detail request while another one is in flight; onProcess and onError
	 * take from it in FIFO order.
	 */
	public BlockingQueue<String> blockingQueue = new LinkedBlockingQueue<String>();

	/**
	 * [邀请通知]
	 * 
	 * @param context
	 * @param imInviterMsg
	 */
	public void handlerIMInviterMsg(Context context,IMInviterMsg imInviterMsg) {
		LogUtil.d(
				LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[handlerIMInviterMsg] Receive invitation to join the group ,that amdin "
						+ imInviterMsg.getAdmin()
						+ " , and group id :"
						+ imInviterMsg.getGroupId());
		// The returned row id is the key for the verification text that doBroadcase reads back.
		long inertUri = DeptEmploSQlManager.getInstance().insertNoticeMessage(
				imInviterMsg,
				403);
		// Broadcasts at once only for a known, named group; otherwise the broadcast is deferred
		// until onProcess receives the details.
		boolean flag = checkGroupExist(inertUri, imInviterMsg.getGroupId());
		if (flag) {
		    doBroadcase(context, inertUri,imInviterMsg.getGroupId());
        }
	}

    /**
     * Order matters: the notification and the group-id broadcast go first, then the group-list
     * refresh and the IM-receive broadcasts.
     */
    private void doBroadcase(Context context, long inertUri,
            String groupId) {
        String pushContent = queryGroupVerifyMsg(inertUri);
		sendReceiveGroupMessageBroadcase(context,pushContent,groupId); 
        context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST")); 
        context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE"));
    }

    /**
     * 查询通知记录的验证消息，失败时返回空串
     * 
     * @param inertUri
     * @return
     */
    private String queryGroupVerifyMsg(long inertUri) {
        String pushContent = "";
		try {
			pushContent = DeptEmploSQlManager.getInstance()
					.queryNoticeVerifyMsg(inertUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return pushContent;
    }
    
    private void sendReceiveGroupMessageBroadcase(Context context, String pushContent, String groupId) {
	    // A null action makes the four-argument overload use the default system-message action.
	    sendReceiveGroupMessageBroadcase(context, pushContent, groupId, null);
	}

    private void sendReceiveGroupMessageBroadcase(Context context, String pushContent, String groupId, String action) {
		// Callers reach this only after checkGroupExist found the group, or after onProcess has
		// just written it, and imGroup.getName() relies on that row being present.
		IMGroup imGroup = SQLiteManager.getInstance().queryGroupByGroupid(groupId);
		boolean flag = Global.getNewMessageNotifyFlags();
		
		// The notification is shown only when the new-message setting is on; the broadcast below
		// is sent either way.
		if (flag) {
			CCPNotificationManager.getInstance().forceCancelNotification();//取消通知
			CCPNotificationManager.getInstance()
				.showCustomNewMessageNotification(
					context,
					pushContent,
					imGroup.getName(),
					6);
		}
		Intent intent = new Intent();
		// TextUtils.isEmpty treats both null and "" as "use the default action".
		if(TextUtils.isEmpty(action)) {
			intent.setAction("com.brinofen.rentarix.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE");//接收群组信息广播
		}else {
			intent.setAction(action);//接收群组信息广播
		}
		
		intent.putExtra("group_id", groupId);
		context.sendBroadcast(intent);
    }

	/**
	 * [入群]
	 * 
	 * @param context
	 * @param imJoinMsg
	 */
	public void handlerIMJoinGroupMsg(Context context,IMJoinGroupMsg imJoinMsg) {
		LogUtil.d(
				LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[onReceiveInstanceMessage] Receive join message that Joiner "
						+ imJoinMsg.getProposer()
						+ " , and group id :"
						+ imJoinMsg.getGroupId());
		long inertUri = DeptEmploSQlManager
				.getInstance()
				.insertNoticeMessage(
						imJoinMsg,
						407);
		// Same deferral rule as the invite notice: broadcast now only if the group is known by
		// name.
		boolean flag = checkGroupExist(inertUri,imJoinMsg.getGroupId());
        if (flag) {
            doBroadcase(context, inertUri,imJoinMsg.getGroupId());
        }
	}

	/**
	 * [申请通知]
	 * 
	 * @param context
	 * @param imProposerMsg
	 */
	public void handlerIMProposerMsg(Context context,
			IMProposerMsg imProposerMsg) {
		LogUtil.d(
				LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[handlerIMProposerMsg] Receive proposer message that Proposer "
						+ imProposerMsg.getProposer() + " , and group id :"
						+ imProposerMsg.getGroupId());
		long inertUri = DeptEmploSQlManager.getInstance().insertNoticeMessage(
				imProposerMsg,
				401);
		boolean flag = checkGroupExist(inertUri,imProposerMsg.getGroupId());
        if (flag) {
            doBroadcase(context, inertUri,imProposerMsg.getGroupId());
        }
	}

	/**
	 * [移除群组成员]
	 * 
	 * @param context
	 * @param imRemoveMemeberMsg
	 */
	public void handlerIMRemoveMemeberMsg(Context context,
			IMRemoveMemeberMsg imRemoveMemeberMsg) {
		LogUtil.d(
				LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[handlerIMRemoveMemeberMsg] Received system information that remove from group  id "
						+ imRemoveMemeberMsg.getGroupId());
		// Unlike the other member notices, this one skips checkGroupExist and broadcasts directly,
		// so the returned row id is not kept.
		DeptEmploSQlManager.getInstance().insertNoticeMessage(
				imRemoveMemeberMsg, 404);
		
		// 接收到踢出消息之后，更改群组状态
		boolean groupState = SQLiteManager.getInstance().isExistsGroupId(imRemoveMemeberMsg.getGroupId());
		// The joined flag is set to 0 only for a group already stored; an unknown group is not
		// inserted.
		if(groupState){
		    SQLiteManager.getInstance().updateGroupJoined(imRemoveMemeberMsg.getGroupId(), 0);
		}
		Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_REMOVE_FROM_GROUP");
		intent.putExtra("group_id", imRemoveMemeberMsg.getGroupId());
		context.sendBroadcast(intent);
        context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST")); 

	}

	/**
	 * [邀请反馈]
	 * 
	 * @param context
	 * @param imReplyJoinGroupMsg
	 */
	public void handlerIMReplyJoinGroupMsg(Context context,	IMReplyJoinGroupMsg imReplyJoinGroupMsg) {
		LogUtil.d(
		        LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[handlerIMReplyJoinGroupMsg] Received system information that reject or accept from group  id "
						+ imReplyJoinGroupMsg.getGroupId());

		long insertUri = DeptEmploSQlManager.getInstance()
                .insertNoticeMessage(
                        imReplyJoinGroupMsg,
                        402);
		// Despite its name, pushContent holds the group name, which goes in the same argument
		// position as the group name in sendReceiveGroupMessageBroadcase.
		String pushContent = SQLiteManager.getInstance().queryGroupName(
				imReplyJoinGroupMsg.getGroupId());

		String verificationMessage = queryGroupVerifyMsg(insertUri);

		boolean flag = Global.getNewMessageNotifyFlags();
		
		if (flag) {
            CCPNotificationManager.getInstance().forceCancelNotification();//取消通知
            CCPNotificationManager.getInstance()
                .showCustomNewMessageNotification(
                    context,
                    verificationMessage,
                    pushContent,
                    6);
        }
		// A confirm value of "0" marks the group as joined (1) and sends the join-success
		// broadcast with the group id. Any other value, including null, sends the system-message
		// broadcast with no group id.
		if ("0".equals(imReplyJoinGroupMsg.getConfirm())) {
			Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS");//接收群组信息广播
	        intent.putExtra("group_id", imReplyJoinGroupMsg.getGroupId());
	        //入群成功
	        SQLiteManager.getInstance().updateGroupJoined(imReplyJoinGroupMsg.getGroupId(), 1);
	        context.sendBroadcast(intent);
		}else {
            Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE");//接收群组信息广播
            context.sendBroadcast(intent);
		}
		// The group-list refresh is sent for both outcomes.
		context.sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST")); 
	}

	/*
	 * [解散群组]
	 */
	public void handlerIMDismissGroupMsg(Context context,IMDismissGroupMsg imDismissGroupMsg) {
		LogUtil.d(
		        LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[handlerIMDismissGroupMsg] Received system information that group manager dismiss this group  id "
						+ imDismissGroupMsg.getGroupId());

		long insertUri = DeptEmploSQlManager.getInstance()
                .insertNoticeMessage(
                        imDismissGroupMsg,
                        406);
		// The group row is deleted only if it exists; the notice is stored regardless.
		boolean groupState = SQLiteManager.getInstance().isExistsGroupId(imDismissGroupMsg.getGroupId());
		if(groupState){
		    SQLiteManager.getInstance().deleteGroupsByid(imDismissGroupMsg.getGroupId());
		}
		String pushContent = SQLiteManager.getInstance().queryGroupName(
				imDismissGroupMsg.getGroupId());
		// An empty or null name falls back to fixed text used as the notification title.
		if(TextUtils.isEmpty(pushContent)) {
			pushContent = "群组被解散";
		}
		// Removes stored messages whose contact id is this group id.
		SQLiteManager.getInstance().deleteIMessageByContactId(imDismissGroupMsg.getGroupId());
		String message = queryGroupVerifyMsg(insertUri);
		
		boolean flag = Global.getNewMessageNotifyFlags();

        if (flag) {
            CCPNotificationManager.getInstance().forceCancelNotification();//取消通知
            CCPNotificationManager.getInstance()
                .showCustomNewMessageNotification(
                    context,
                    message,
                    pushContent,
                    6);
        }
        // Reuses the removal broadcast with the group id; no group-list refresh is sent here.
        Intent intent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_REMOVE_FROM_GROUP");
        intent.putExtra("group_id", imDismissGroupMsg.getGroupId());
        context.sendBroadcast(intent);
	}

	/**
	 * [退出群]<br>
	 * 
	 * @param context
	 * @param imQuitGroupMsg
	 */
	public void handlerIMQuitGroupMsg(Context context,IMQuitGroupMsg imQuitGroupMsg) {
		LogUtil.d(
		        LogUtil.getLogUtilsTag(RLVoiceHelper.class),
				"[handlerIMQuitGroupMsg] Received system information that Members quit from a group id "
						+ imQuitGroupMsg.getGroupId());
		long insertUri2 = DeptEmploSQlManager.getInstance()
						.insertNoticeMessage(
								imQuitGroupMsg,
								405);
        // Same deferral rule as the invite, join and apply notices.
        boolean flag = checkGroupExist(insertUri2, imQuitGroupMsg.getGroupId());
        if (flag) {
            doBroadcase(context, insertUri2,imQuitGroupMsg.getGroupId());
        }
        
	}
	
	// 群组信息不全时记录通知并排队查询群组详情，返回群组是否已存在
	boolean checkGroupExist(long groupId, String groupid){
	    
	    boolean flag = false;
	    IMGroup imGroup = SQLiteManager.getInstance().queryGroupByGroupid(groupid);//查找群组名称
        if (imGroup == null
                || TextUtils.isEmpty(imGroup.getName())) {
            flag = false;
            values.put(groupId, groupid);
            if (!processHandler) {
                doQueryGroupDetail(groupid);
            }else{
                try {
                    blockingQueue.put(groupid);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }else {
            flag = true;
        }
        return flag;
	}

    /**
     * True from doQueryGroupDetail until onProcess or onError clears it; while true, new lookups
     * go to blockingQueue instead of starting a request.
     */
    private boolean processHandler = false;
    
    private void doQueryGroupDetail(String groupid) {
        // The flags are set before the request is sent, so a notice arriving meanwhile is queued
        // rather than starting a second request.
        processHandler = true;
		handlerGroupid = groupid;
		ContactService.getInstance().doQueryGroupWithGroupId(this, groupid);
	}

	/**
	 * The progress callbacks do nothing; only onProcess and onError move the detail-request queue
	 * forward.
	 */
	@Override
	public void showConnectionProgress(int progressDialog, String message) {

	}

	@Override
	public void closeConnectionProgress() {
	}

	@Override
	public void notifyProgress(String message, int nProgress) {

	}

	@Override
	public void onProcess(Document doc) {
		// Only responses carrying request key "201013" are treated as group details; anything else
		// is ignored.
		if (doc != null && "201013".equals(doc.getRequestKey())) {
    		IMGroup myGroup = (IMGroup) doc;
    		if (myGroup != null) {
                // The group id is taken from handlerGroupid, the id of the request in flight.
                myGroup.setGroupId(handlerGroupid);
                // Updates an existing row or inserts a new one, so that checkGroupExist finds the
                // group on later notices.
                if (SQLiteManager.getInstance().isExistsGroupId(myGroup.getGroupId())) {
                    SQLiteManager.getInstance().updateGroupInfo(myGroup);
                } else {
                	SQLiteManager.getInstance().insertIMGroupInfo(myGroup);
                }
                // -1 stays as the key when no pending notice matches. Example: values {15->"g1",
                // 16->"g2"} and a g2 response give nKey 16, so notice 16 is removed and broadcast.
                // With several notices for one group, only the first one found by HashMap
                // iteration is handled per response.
                long nKey = -1;
                for (Map.Entry<Long, String> entry: values.entrySet()) {
                	if (entry.getValue().equals(myGroup.getGroupId())) {
                		nKey = entry.getKey();
                		break;
                	}
                }
                values.remove(nKey);
                doBroadcase(CCPAppManager.getContext(), nKey, myGroup.getGroupId());
                // The in-flight state is cleared before the next request is started, because
                // doQueryGroupDetail sets it again.
                handlerGroupid = null;
                processHandler = false;
                if(!blockingQueue.isEmpty()){
                    try {
                        // take() runs only after the isEmpty check, so it does not wait when this
                        // thread is the only one taking from the queue.
                        doQueryGroupDetail(blockingQueue.take());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

	/**
	 * The failed group's entry stays in values and its notice is never broadcast; the next queued
	 * group is requested.
	 */
	@Override
	public void onError(String requestKey, Exception e) {
		handlerGroupid = null;
		processHandler = false;
		if (!blockingQueue.isEmpty()) {
			// The isEmpty check above guarantees poll returns a group id rather than null.
			doQueryGroupDetail(blockingQueue.poll());
		}
	}
	
 }
