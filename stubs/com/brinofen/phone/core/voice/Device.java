// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): the device, and the switch inside the
// process that stands for the cloud. Each device registers under its own VoIP account; instant messages, calls
// and chatrooms go between the devices of this process, and every callback comes on the SDK thread, a little
// later, as from the network. The replacement server running in this process on the device's ccp_key_port is
// the cloud's other half: it keeps the groups (a message to a group reaches its other members), sends the group
// notices and keeps the files sent in messages (the receiver gets their https URL). A second client registering
// an account kicks the first off. Nothing is drawn or heard: there is no media engine here.
package com.brinofen.phone.core.voice;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.brinofen.phone.core.voice.listener.OnChatroomListener;
import com.brinofen.phone.core.voice.listener.OnIMListener;
import com.brinofen.phone.core.voice.listener.OnInterphoneListener;
import com.brinofen.phone.core.voice.listener.OnVoIPListener;
import com.brinofen.phone.core.voice.model.CloopenReason;
import com.brinofen.phone.core.voice.model.DownloadInfo;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomDismissMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomExitMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomJoinMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMember;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMemberForbidOpt;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomMsg;
import com.brinofen.phone.core.voice.model.chatroom.ChatroomRemoveMemberMsg;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.util.Log4Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import server.RentarixServer;

public class Device {

	/** Extras of the incoming-call intent: call id, caller's VoIP account, caller's self name, CallType. */
	public static final String CALLID = "com.ccp.phone.callid";
	public static final String CALLER = "com.ccp.phone.caller";
	public static final String CALLER_NAME = "com.ccp.phone.callername";
	public static final String CALLTYPE = "com.ccp.phone.calltype";

	public enum CallType {
		VOICE, VIDEO
	}

	public enum State {
		ONLINE, OFFLINE
	}

	public enum Rotate {
		Rotate_Auto
	}

	private static final String TAG = "SDK_DEVICE";

	/** Result codes of this stand-in; the app deletes a received message whose file is gone (170016/170017). */
	private static final int FILE_NOT_FOUND = 170016;
	private static final int FILE_COPY_FAILED = 170017;
	private static final int ROOM_NOT_EXIST = DeviceListener.Reason.CONFERENCE_NOT_EXIST.getStatus();
	private static final int ROOM_WRONG_PASSWORD = 111704;
	private static final int ROOM_NOT_CREATOR = 111705;
	private static final int ROOM_NO_SUCH_MEMBER = 111706;

	/** How long a request takes to answer, as over the network. */
	private static final long LATENCY_MS = 100;

	private static final ScheduledExecutorService sThread = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ccp-sdk");
					t.setDaemon(true);
					return t;
				}
			});

	// the switch: registered devices by VoIP account, calls by id, chatrooms by number (guarded by Device.class)
	private static final HashMap<String, Device> sDevices = new HashMap<String, Device>();
	private static final HashMap<String, Call> sCalls = new HashMap<String, Call>();
	private static final HashMap<String, Room> sRooms = new HashMap<String, Room>();
	private static final AtomicLong sRoomNo = new AtomicLong(System.currentTimeMillis() / 1000);

	private static class Call {
		final CallType type;
		final Device caller;
		final Device callee;
		boolean answered;

		Call(CallType type, Device caller, Device callee) {
			this.type = type;
			this.caller = caller;
			this.callee = callee;
		}

		Device other(Device one) {
			return one == caller ? callee : caller;
		}
	}

	private static class Room {
		final String roomNo;
		final String creator;
		final String password;
		final boolean autoClose;
		final LinkedHashMap<String, ChatroomMember> members = new LinkedHashMap<String, ChatroomMember>();

		Room(String roomNo, String creator, String password, boolean autoClose) {
			this.roomNo = roomNo;
			this.creator = creator;
			this.password = password;
			this.autoClose = autoClose;
		}
	}

	private final Context context;
	private final DeviceListener listener;
	private final String account;
	/** the cloud's address (ccp_key_ip:ccp_key_port) and port, -1 when none is given */
	private final String cloudHost;
	private final int cloudPort;
	private boolean online;
	private volatile String selfName;
	private volatile PendingIntent incomingIntent;
	private volatile OnVoIPListener voipListener;
	private volatile OnIMListener imListener;
	private volatile OnChatroomListener chatroomListener;
	private volatile OnInterphoneListener interphoneListener;
	private String currentCall;
	private String roomNo;
	private boolean mute;
	private boolean loudsSpeaker;

	/** The cloud's group notices, handed on as received messages. */
	private final Consumer<Object> inbox = new Consumer<Object>() {
		@Override
		public void accept(final Object notice) {
			post(new Runnable() {
				@Override
				public void run() {
					OnIMListener l = imListener;
					if (l != null) {
						l.onReceiveInstanceMessage((InstanceMsg) notice);
					}
				}
			});
		}
	};

	/**
	 * Registers under params' ccp_key_sid and signs in to the cloud at ccp_key_ip/ccp_key_port. A device registered
	 * before under the account is released; the same client (listener) registering again replaces it quietly,
	 * another client kicks it off (onDisconnect KICKEDOFF).
	 */
	Device(Context context, DeviceListener listener, Map<String, String> params) {
		this.context = context;
		this.listener = listener;
		this.account = params.get("ccp_key_sid");
		if (TextUtils.isEmpty(account)) {
			throw new IllegalArgumentException("ccp_key_sid (the VoIP account) is empty");
		}
		cloudHost = params.get("ccp_key_ip") + ":" + params.get("ccp_key_port");
		int port = -1;
		try {
			port = Integer.parseInt(params.get("ccp_key_port"));
		} catch (NumberFormatException e) {
			Log4Util.d(TAG, "no cloud address: " + e);
		}
		cloudPort = port;
		final Device old;
		synchronized (Device.class) {
			old = sDevices.put(account, this);
			online = true;
		}
		if (old != null) {
			old.release();
			if (old.listener != listener) {
				post(new Runnable() {
					@Override
					public void run() {
						old.listener.onDisconnect(DeviceListener.Reason.KICKEDOFF);
					}
				});
			}
		}
		RentarixServer cloud = cloud();
		if (cloud != null) {
			cloud.connect(account, inbox);
		}
		post(new Runnable() {
			@Override
			public void run() {
				Device.this.listener.onConnected();
			}
		});
	}

	static void post(final Runnable r) {
		sThread.schedule(new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					Log4Util.e(TAG, "callback failed: " + t);
					t.printStackTrace();
				}
			}
		}, LATENCY_MS, TimeUnit.MILLISECONDS);
	}

	static void releaseAll() {
		ArrayList<Device> all;
		synchronized (Device.class) {
			all = new ArrayList<Device>(sDevices.values());
		}
		for (Device d : all) {
			d.release();
		}
	}

	private static synchronized Device find(String account) {
		return sDevices.get(account);
	}

	/** The replacement server started in this process on the cloud's port, or null. */
	private RentarixServer cloud() {
		return cloudPort < 0 ? null : RentarixServer.at(cloudPort);
	}

	/** One cloud in the process here: nothing to point the device at. */
	public static void setPrivateCloud(String companyId, String restIp, boolean nativeCheck) {
		Log4Util.d(TAG, "[setPrivateCloud] " + companyId + " " + restIp);
	}

	/** Leaves its chatroom, ends its call and unregisters. */
	public void release() {
		exitChatroom();
		String call = getCurrentCall();
		if (call != null) {
			releaseCall(call);
		}
		synchronized (Device.class) {
			if (sDevices.get(account) == this) {
				sDevices.remove(account);
			}
			online = false;
		}
		RentarixServer cloud = cloud();
		if (cloud != null) {
			cloud.disconnect(account, inbox);
		}
	}

	public State isOnline() {
		synchronized (Device.class) {
			return online ? State.ONLINE : State.OFFLINE;
		}
	}

	public void setIncomingIntent(PendingIntent intent) {
		incomingIntent = intent;
	}

	/** Calls and messages go by VoIP account here; the number is only logged. */
	public void setSelfPhoneNumber(String number) {
		Log4Util.d(TAG, "[setSelfPhoneNumber] " + account + " " + number);
	}

	/** The name the callee's incoming-call intent carries (CALLER_NAME). */
	public void setSelfName(String name) {
		selfName = name;
	}

	public void setOnVoIPListener(OnVoIPListener l) {
		voipListener = l;
	}

	public void setOnIMListener(OnIMListener l) {
		imListener = l;
	}

	public void setOnChatroomListener(OnChatroomListener l) {
		chatroomListener = l;
	}

	public void setOnInterphoneListener(OnInterphoneListener l) {
		interphoneListener = l;
	}

	// ---- instant messages ----

	/**
	 * Sends a text (filePath null) or a file, to an account or a group (id "g…"); a file is first put on the cloud's
	 * file store. Answers onSendInstanceMessage and hands the message to the receivers' devices in the process: the
	 * account's, or those of the group's other members. Returns the new message id, or null when off line.
	 */
	public String sendInstanceMessage(final String to, final String text, final String filePath,
			final String userData) {
		if (isOnline() != State.ONLINE || TextUtils.isEmpty(to)) {
			return null;
		}
		final String msgId = UUID.randomUUID().toString();
		final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		post(new Runnable() {
			@Override
			public void run() {
				String url = filePath == null ? null : keepFile(filePath);
				int code = filePath == null ? 0 : !new File(filePath).isFile() ? FILE_NOT_FOUND
						: url == null ? FILE_COPY_FAILED : 0;
				OnIMListener l = imListener;
				if (l != null) {
					l.onSendInstanceMessage(new CloopenReason(code),
							newMessage(msgId, date, to, text, filePath, url, userData));
				}
				for (Device receiver : code == 0 ? receivers(to) : new ArrayList<Device>()) {
					OnIMListener r = receiver.imListener;
					if (r != null) {
						r.onReceiveInstanceMessage(newMessage(msgId, date, to, text, filePath, url, userData));
					}
				}
			}
		});
		return msgId;
	}

	/** The devices a message reaches: the account's, or those of the group's other members (the cloud's list). */
	private List<Device> receivers(String to) {
		List<String> accounts = new ArrayList<String>();
		RentarixServer cloud = cloud();
		if (!to.startsWith("g")) {
			accounts.add(to);
		} else if (cloud != null) {
			accounts.addAll(cloud.members(to));
			accounts.remove(account);
		}
		List<Device> list = new ArrayList<Device>();
		for (String a : accounts) {
			Device d = find(a);
			if (d != null) {
				list.add(d);
			}
		}
		return list;
	}

	/** Puts the file on the cloud's file store: its https URL there, or null (no cloud, or unreadable). */
	private String keepFile(String filePath) {
		RentarixServer cloud = cloud();
		File file = new File(filePath);
		if (cloud == null || !file.isFile()) {
			return null;
		}
		try {
			return "https://" + cloudHost + cloud.keepFile(file.getName(), Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			Log4Util.e(TAG, "[keepFile] " + e);
			return null;
		}
	}

	private InstanceMsg newMessage(String msgId, String date, String to, String text, String filePath,
			String url, String userData) {
		if (filePath == null) {
			IMTextMsg msg = new IMTextMsg(msgId, date, account, to, text, "0");
			msg.setUserData(userData);
			return msg;
		}
		File file = new File(filePath);
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1);
		return new IMAttachedMsg(msgId, date, account, to, url, ext, file.length(), userData);
	}

	/** Downloads each file from its URL (the cloud's file store) to the asked path, then answers onDownloadAttached. */
	public void downloadAttached(final ArrayList<DownloadInfo> infos) {
		post(new Runnable() {
			@Override
			public void run() {
				for (DownloadInfo info : infos) {
					int code = 0;
					try (InputStream in = new URL(info.getUrl()).openStream()) {
						Files.copy(in, new File(info.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (FileNotFoundException e) {
						code = FILE_NOT_FOUND;
					} catch (IOException e) {
						Log4Util.e(TAG, "[downloadAttached] " + e);
						code = FILE_COPY_FAILED;
					}
					OnIMListener l = imListener;
					if (l != null) {
						l.onDownloadAttached(new CloopenReason(code), info.getPath());
					}
				}
			}
		});
	}

	/** Acknowledges received messages. */
	public void confirmIntanceMessage(String[] msgIds) {
		post(new Runnable() {
			@Override
			public void run() {
				OnIMListener l = imListener;
				if (l != null) {
					l.onConfirmIntanceMessage(new CloopenReason(0));
				}
			}
		});
	}

	// ---- calls ----

	public String getCurrentCall() {
		synchronized (Device.class) {
			return currentCall;
		}
	}

	/**
	 * Calls a VoIP account: proceeding, then alerting and the callee device's incoming-call intent, or
	 * onMakeCallFailed (NOTFOUND, BUSY, CALLERSAMECALLED). Returns the call id, or null when off line or
	 * already in a call.
	 */
	public String makeCall(final CallType type, String called) {
		final String callId = UUID.randomUUID().toString();
		final Device callee;
		final DeviceListener.Reason failure;
		synchronized (Device.class) {
			if (!online || currentCall != null) {
				return null;
			}
			callee = sDevices.get(called);
			if (account.equals(called)) {
				failure = DeviceListener.Reason.CALLERSAMECALLED;
			} else if (callee == null) {
				failure = DeviceListener.Reason.NOTFOUND;
			} else if (callee.currentCall != null) {
				failure = DeviceListener.Reason.BUSY;
			} else {
				failure = null;
				sCalls.put(callId, new Call(type, this, callee));
				currentCall = callId;
				callee.currentCall = callId;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				OnVoIPListener l = voipListener;
				if (l != null) {
					l.onCallProceeding(callId);
				}
				if (failure != null) {
					if (l != null) {
						l.onMakeCallFailed(callId, failure);
					}
					return;
				}
				synchronized (Device.class) {
					if (!sCalls.containsKey(callId)) {
						return;
					}
				}
				callee.ring(callId, Device.this, type);
				if (l != null) {
					l.onCallAlerting(callId);
				}
			}
		});
		return callId;
	}

	private void ring(String callId, Device caller, CallType type) {
		PendingIntent intent = incomingIntent;
		if (intent == null) {
			return;
		}
		Intent extras = new Intent();
		extras.putExtra(CALLID, callId);
		extras.putExtra(CALLER, caller.account);
		extras.putExtra(CALLER_NAME, caller.selfName);
		extras.putExtra(CALLTYPE, type);
		try {
			intent.send(context, 0, extras);
		} catch (PendingIntent.CanceledException e) {
			Log4Util.e(TAG, "[ring] incoming intent canceled: " + e);
		}
	}

	/** The callee answers: both sides hear onCallAnswered. */
	public void acceptCall(final String callId) {
		final Call call;
		synchronized (Device.class) {
			call = sCalls.get(callId);
			if (call == null || call.callee != this || call.answered) {
				return;
			}
			call.answered = true;
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (Device d : new Device[] { call.caller, call.callee }) {
					OnVoIPListener l = d.voipListener;
					if (l != null) {
						l.onCallAnswered(callId);
					}
				}
			}
		});
	}

	/**
	 * Either side hangs up: both hear onCallReleased, except a callee refusing an unanswered call, which the
	 * caller hears as onMakeCallFailed(DECLINED).
	 */
	public void releaseCall(final String callId) {
		final Call call;
		synchronized (Device.class) {
			call = sCalls.get(callId);
			if (call == null || (call.caller != this && call.callee != this)) {
				return;
			}
			sCalls.remove(callId);
			call.caller.currentCall = null;
			call.callee.currentCall = null;
		}
		final boolean declined = !call.answered && call.callee == this;
		post(new Runnable() {
			@Override
			public void run() {
				OnVoIPListener l = call.caller.voipListener;
				if (l != null) {
					if (declined) {
						l.onMakeCallFailed(callId, DeviceListener.Reason.DECLINED);
					} else {
						l.onCallReleased(callId);
					}
				}
				l = call.callee.voipListener;
				if (l != null) {
					l.onCallReleased(callId);
				}
			}
		});
	}

	/** The digit reaches the other side of the call. */
	public void sendDTMF(final String callId, final char dtmf) {
		final Device other;
		synchronized (Device.class) {
			Call call = sCalls.get(callId);
			if (call == null) {
				return;
			}
			other = call.other(this);
		}
		post(new Runnable() {
			@Override
			public void run() {
				OnVoIPListener l = other.voipListener;
				if (l != null) {
					l.onDtmfReceived(callId, dtmf);
				}
			}
		});
	}

	/**
	 * Asks the cloud to call src and dest by phone and join them; answers onCallback (0: accepted). No phone
	 * network is in the process, so nothing rings.
	 */
	public void makeCallback(final String src, final String dest, String srcShow, String destShow) {
		final int code = TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)
				? DeviceListener.Reason.NOTFOUND.getStatus() : 0;
		post(new Runnable() {
			@Override
			public void run() {
				OnVoIPListener l = voipListener;
				if (l != null) {
					l.onCallback(code, src, dest);
				}
			}
		});
	}

	public synchronized void setMute(boolean on) {
		mute = on;
	}

	public synchronized boolean getMuteStatus() {
		return mute;
	}

	public synchronized void enableLoudsSpeaker(boolean on) {
		loudsSpeaker = on;
	}

	public synchronized boolean getLoudsSpeakerStatus() {
		return loudsSpeaker;
	}

	// ---- video ----

	/** The phone's cameras: index is the camera id, caps its preview sizes. */
	public CameraInfo[] getCameraInfo() {
		int count = Camera.getNumberOfCameras();
		CameraInfo[] infos = new CameraInfo[count];
		for (int i = 0; i < count; i++) {
			infos[i] = new CameraInfo();
			infos[i].index = i;
			infos[i].caps = new CameraInfo.CameraCapability[0];
			Camera camera = null;
			try {
				camera = Camera.open(i);
				List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
				if (sizes != null) {
					infos[i].caps = new CameraInfo.CameraCapability[sizes.size()];
					for (int j = 0; j < sizes.size(); j++) {
						infos[i].caps[j] = new CameraInfo.CameraCapability();
						infos[i].caps[j].width = sizes.get(j).width;
						infos[i].caps[j].height = sizes.get(j).height;
					}
				}
			} catch (RuntimeException e) {
				Log4Util.e(TAG, "[getCameraInfo] camera " + i + ": " + e);
			} finally {
				if (camera != null) {
					camera.release();
				}
			}
		}
		return infos;
	}

	/** No video engine here: nothing is drawn on the views. */
	public void setVideoView(SurfaceView remoteView, SurfaceView localView) {
	}

	/** No video engine here: no camera is captured. */
	public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force) {
	}

	// ---- chatrooms ----

	/**
	 * Makes a room with a new number, the caller its creator and first member; answers onChatroomState. Name,
	 * size, keywords, voice mode and auto-delete matter only to a room list and to audio, which are not here;
	 * an auto-close room closes when its last member leaves.
	 */
	public void startChatroom(String appId, String roomName, int square, String keywords, String pwd,
			boolean autoClose, int voiceMod, boolean autoDelete) {
		exitChatroom();
		final String no = String.valueOf(sRoomNo.incrementAndGet());
		synchronized (Device.class) {
			Room room = new Room(no, account, pwd, autoClose);
			room.members.put(account, new ChatroomMember(account, "1"));
			sRooms.put(no, room);
			roomNo = no;
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onChatroomState(new CloopenReason(0), no);
			}
		});
	}

	/** Joins a room (its password if it has one); answers onChatroomState, the others hear a join notice. */
	public void joinChatroom(final String no, String pwd) {
		exitChatroom();
		final int code;
		ArrayList<Device> others = null;
		synchronized (Device.class) {
			Room room = sRooms.get(no);
			if (room == null) {
				code = ROOM_NOT_EXIST;
			} else if (!TextUtils.isEmpty(room.password) && !room.password.equals(pwd)) {
				code = ROOM_WRONG_PASSWORD;
			} else {
				code = 0;
				others = devicesIn(room);
				room.members.put(account, new ChatroomMember(account, account.equals(room.creator) ? "1" : "0"));
				roomNo = no;
			}
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onChatroomState(new CloopenReason(code), no);
			}
		});
		if (others != null) {
			notifyMembers(others, new ChatroomJoinMsg(no, new String[] { account }));
		}
	}

	/** Leaves the device's room; the others hear an exit notice. */
	public void exitChatroom() {
		String no;
		ArrayList<Device> others = null;
		synchronized (Device.class) {
			no = roomNo;
			roomNo = null;
			Room room = no == null ? null : sRooms.get(no);
			if (room == null) {
				return;
			}
			room.members.remove(account);
			if (room.members.isEmpty() && room.autoClose) {
				sRooms.remove(no);
			} else {
				others = devicesIn(room);
			}
		}
		if (others != null) {
			notifyMembers(others, new ChatroomExitMsg(no, new String[] { account }));
		}
	}

	/** Answers onChatroomMembers with the room's members, or CONFERENCE_NOT_EXIST's code. */
	public void queryMembersWithChatroom(String no) {
		final int code;
		final ArrayList<ChatroomMember> list;
		synchronized (Device.class) {
			Room room = sRooms.get(no);
			if (room == null) {
				code = ROOM_NOT_EXIST;
				list = null;
			} else {
				code = 0;
				list = new ArrayList<ChatroomMember>();
				for (ChatroomMember m : room.members.values()) {
					list.add(copy(m));
				}
			}
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onChatroomMembers(new CloopenReason(code), list);
			}
		});
	}

	/** The creator closes the room: answers onChatroomDismiss, the members hear a dismiss notice. */
	public void dismissChatroom(String appId, final String no) {
		final int code;
		ArrayList<Device> members = null;
		synchronized (Device.class) {
			Room room = sRooms.get(no);
			code = checkCreator(room, null);
			if (code == 0) {
				members = devicesIn(room);
				sRooms.remove(no);
				roomNo = no.equals(roomNo) ? null : roomNo;
				for (Device d : members) {
					d.roomNo = null;
				}
			}
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onChatroomDismiss(new CloopenReason(code), no);
			}
		});
		if (members != null) {
			members.remove(this);
			notifyMembers(members, new ChatroomDismissMsg(no));
		}
	}

	/** Brings the numbers into the room; answers onChatroomInviteMembers, the members hear a join notice. */
	public void inviteMembersJoinChatroom(String[] numbers, final String no, String appId) {
		final int code;
		ArrayList<Device> members = null;
		ArrayList<String> joined = new ArrayList<String>();
		synchronized (Device.class) {
			Room room = sRooms.get(no);
			if (room == null) {
				code = ROOM_NOT_EXIST;
			} else {
				code = 0;
				members = devicesIn(room);
				for (String number : numbers) {
					if (!room.members.containsKey(number)) {
						room.members.put(number, new ChatroomMember(number, "0"));
						joined.add(number);
					}
				}
			}
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onChatroomInviteMembers(new CloopenReason(code), no);
			}
		});
		if (members != null && !joined.isEmpty()) {
			notifyMembers(members, new ChatroomJoinMsg(no, joined.toArray(new String[joined.size()])));
		}
	}

	/** The creator removes a member: answers onChatroomRemoveMember, the members and he hear a removal notice. */
	public void removeMemberFromChatroom(String appId, String no, final String member) {
		final int code;
		ArrayList<Device> members = null;
		synchronized (Device.class) {
			Room room = sRooms.get(no);
			code = checkCreator(room, member);
			if (code == 0) {
				members = devicesIn(room);
				room.members.remove(member);
				Device removed = sDevices.get(member);
				if (removed != null && no.equals(removed.roomNo)) {
					removed.roomNo = null;
				}
			}
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onChatroomRemoveMember(new CloopenReason(code), member);
			}
		});
		if (members != null) {
			notifyMembers(members, new ChatroomRemoveMemberMsg(no, member));
		}
	}

	/** The creator sets a member's speak right (1 speak, 0 silenced): answers onSetMemberSpeakOpt, the members hear it. */
	public void setChatroomMemberSpeakOpt(String appId, String no, final String member, int opt) {
		final int code;
		ArrayList<Device> members = null;
		ChatroomMsg.ForbidOptions options = new ChatroomMsg.ForbidOptions();
		synchronized (Device.class) {
			Room room = sRooms.get(no);
			code = checkCreator(room, member);
			if (code == 0) {
				members = devicesIn(room);
				room.members.get(member).getOptions().inSpeak = opt;
				options.inSpeak = opt;
			}
		}
		answerChatroom(new Runnable() {
			@Override
			public void run() {
				chatroomListener.onSetMemberSpeakOpt(new CloopenReason(code), member);
			}
		});
		if (members != null) {
			notifyMembers(members, new ChatroomMemberForbidOpt(no, member, options));
		}
	}

	/** 0 when the room exists, this device created it and the member (if any) is in it. */
	private int checkCreator(Room room, String member) {
		if (room == null) {
			return ROOM_NOT_EXIST;
		}
		if (!account.equals(room.creator)) {
			return ROOM_NOT_CREATOR;
		}
		if (member != null && !room.members.containsKey(member)) {
			return ROOM_NO_SUCH_MEMBER;
		}
		return 0;
	}

	/** The devices of the room's members that are in the process (caller holds Device.class). */
	private static ArrayList<Device> devicesIn(Room room) {
		ArrayList<Device> list = new ArrayList<Device>();
		for (String number : room.members.keySet()) {
			Device d = sDevices.get(number);
			if (d != null && room.roomNo.equals(d.roomNo)) {
				list.add(d);
			}
		}
		return list;
	}

	private static ChatroomMember copy(ChatroomMember m) {
		ChatroomMember c = new ChatroomMember(m.getNumber(), m.getType());
		c.getOptions().inSpeak = m.getOptions().inSpeak;
		return c;
	}

	private void answerChatroom(final Runnable answer) {
		post(new Runnable() {
			@Override
			public void run() {
				if (chatroomListener != null) {
					answer.run();
				}
			}
		});
	}

	private static void notifyMembers(final List<Device> members, final ChatroomMsg msg) {
		post(new Runnable() {
			@Override
			public void run() {
				for (Device d : members) {
					OnChatroomListener l = d.chatroomListener;
					if (l != null) {
						l.onReceiveChatroomMsg(msg);
					}
				}
			}
		});
	}
}
