package com.brinofen.rentarix.core;

import android.telephony.SmsManager;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.model.CCPParameters;
import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.net.Connection;
import com.brinofen.rentarix.core.net.HandlerException;
import com.brinofen.rentarix.core.net.ProtocolHandler;
import com.brinofen.rentarix.core.parser.ParserManager;
import com.brinofen.rentarix.core.tools.ServerException;
import com.brinofen.rentarix.core.tools.SplitPackException;
import com.brinofen.rentarix.core.tools.SplitPacket;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.backup.DownloadPacket;
import com.brinofen.rentarix.model.backup.OptsLog;
import com.brinofen.rentarix.model.backup.UploadPacket;
import com.brinofen.rentarix.model.contact.Contact;
import com.brinofen.rentarix.model.contact.Group;
import com.brinofen.rentarix.model.contact.GroupMemberShip;
import com.brinofen.rentarix.sqlite.ContactBackupStorage;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ProtocolUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Inner handle of contacts operations.
 *
 * @ClassName: ContactsHandler
 */
public abstract class ContactsHandler {

	public static final String TAG = ContactsHandler.class.getName();

	/** Default show progress */
	public static final boolean SHOW_PROGRESS = true;

	/** Backup default end no */
	public static final int END_NO = 32767;

	/** Send sms register code prompt error */
	public static final String SMS_REG_ERROR_CODE = "1010";

	/**
	 * These strings are stored in backup log records as the result field.
	 */
	public static final String RESULT_SUCCESS = "成功";

	public static final String RESULT_FAILED = "失败";

	public static final String RESULT_CANCEL = "取消";

	/**
	 * The current attempt number for doRetryNetwork. It is shared by all requests made through
	 * this instance.
	 */
	int trytimes = 1;

	/**
	 * Reload contacts data to cache.
	 */
	protected final void reloadContacts() {
		ContactsCache.getInstance().reload();
	}

	/**
	 * Send android broadcast message to application.
	 *
	 * @param action
	 *            Intent.setAction
	 */
	protected final void sendBroadcast(String action) {
		CASApplication.getInstance().sendBroadcast(action);
	}

	/**
	 * If the network connection exception, then try again until the the like
	 * resource definition of trytimes.
	 *
	 * @param res
	 *            Get resource
	 * @param isRepeated
	 *            Whether to retry on network errors
	 * @return Document if no errors
	 * @throws HandlerException
	 *             If the request fails
	 * @throws ServerException
	 *             If server error
	 */
	private Document doRetryNetwork(Resource res, boolean isRepeated)
			throws HandlerException, ServerException {
		Document doc = null;
		try {
			doc = handleNetwork(res);
			String code = doc.getRespCode();
			if (doc != null && !code.equals("000000")) {
				LogUtil.w("Server return error code [" + code
						+ "], don't retry it.");
				// This is thrown outside the HandlerException catch, so an error code from the
				// server is never retried. Only "000000" counts as success.
				throw new ServerException(doc.getRespDesc(), code);
			}
		} catch (HandlerException e) {
			e.printStackTrace();
			// A handler message prefixed "@:" becomes a ServerException, which is reported to the
			// caller and not retried.
			if (e.getMessage().startsWith("@:")) {
				throw new ServerException("该帐号已在其他手机激活，如需在本机使用，请重新激活！");
			}

			if (res.isCancelled()) {
				throw new HandlerException("user cancelled, then back immediately."
						+ e.getMessage());
			}

			// trytimes counts attempts, starting at 1, so the total number of attempts equals
			// res.getTrytimes(). For example, a limit of 3 allows the first try plus two retries.
			// Each retry is a recursive call.
			if (isRepeated && trytimes < res.getTrytimes()) {
				trytimes++;
				LogUtil.w("Network error, Coming in again send: " + trytimes);
				return doRetryNetwork(res, isRepeated);
			} else {
				throw new HandlerException(!isRepeated ? "no set retry."
						+ e.getMessage() : "try " + trytimes
						+ " times, network maybe disconnect." + e.getMessage());
			}
		} finally {
			// The counter is an instance field, so every exit resets it to 1. Without this, the
			// next request on this handler would start with the retries already used up.
			trytimes = 1;
		}

		return doc;
	}

	/**
	 * Handle the only one network request, do not retry
	 *
	 * @param res
	 *            Resource
	 * @return Document with response xml data to parser, throw {@link HandlerException} .
	 * @throws HandlerException
	 *             If an error occurred during retry network request.
	 * @throws ServerException
	 *             Message Server return exception
	 */
	protected final Document handleOnceNetwork(Resource res)
			throws HandlerException, ServerException {
		return handleOnceNetwork(res, !SHOW_PROGRESS);
	}

	/**
	 * Handle the only one network request, do not retry
	 * 
	 * @param res
	 *            Resource
	 * @param showProgress
	 *            If show progress
	 * @return Document packaged data to return, throw {@link HandlerException} .
	 * @throws HandlerException
	 *             If an error occurred during retry network request.
	 * @throws ServerException
	 *             Message Server return exception
	 */
	protected final Document handleOnceNetwork(Resource res,
			boolean showProgress) throws HandlerException, ServerException {
		UICallback callback = res.getUICallback();
		try {
			if (showProgress && callback != null) {
				callback.showConnectionProgress(res.getProgressStyle(),
						res.getName());
			}

			// Short pause before sending the request.
			try {
				Thread.sleep(350);
			} catch (InterruptedException e) {
			}
			// SHOW_PROGRESS is passed here as the retry flag, so false means a network failure is
			// thrown after one attempt.
			return doRetryNetwork(res, !SHOW_PROGRESS);
		} finally {
			// The progress is closed in finally, so it is also closed when the request throws.
			if (showProgress && callback != null) {
				callback.closeConnectionProgress();
			}
		}
	}

	/**
	 * Handle multiple network requests, retry.
	 * 
	 * @param res
	 *            Resource
	 * @return Document packaged data to return, throw {@link HandlerException} .
	 * @throws HandlerException
	 *             If an error occurred during retry network request.
	 * @throws ServerException
	 *             Message Server return exception
	 */
	protected final Document handleMoreNetwork(Resource res)
			throws HandlerException, ServerException {
		return handleMoreNetwork(res, !SHOW_PROGRESS);
	}

	/**
	 * Handle multiple network requests, retry.
	 *
	 * @param res
	 *            Resource
	 * @param showProgress
	 *            If show progress
	 * @return Document packaged data to return, throw {@link HandlerException} .
	 * @throws HandlerException
	 *             If an error occurred during retry network request.
	 * @throws ServerException
	 *             Message Server return exception
	 */
	protected final Document handleMoreNetwork(Resource res,
			boolean showProgress) throws HandlerException, ServerException {
		UICallback callback = res.getUICallback();
		try {
			if (showProgress && callback != null) {
				callback.showConnectionProgress(res.getProgressStyle(),
						res.getName());
			}

			// Short pause before sending the request.
			try {
				Thread.sleep(350);
			} catch (InterruptedException e) {
			}
			// Passing SHOW_PROGRESS (true) as the retry flag lets network failures repeat up to
			// res.getTrytimes() attempts.
			return doRetryNetwork(res, SHOW_PROGRESS);
		} finally {
			if (showProgress && callback != null) {
				callback.closeConnectionProgress();
			}
		}
	}

	/**
	 * Upload all contacts early preparatory work.<br>
	 * 
	 * 1. Collect all contacts information<br>
	 * 2. Prepare to backup package<br>
	 * 3. Packaging XML format<br>
	 *
	 * @param res
	 *            Resource
	 * @return Document holding the packet list, or null if splitting failed.
	 * @param callback
	 *            Callback
	 */
	protected final Document handleUploadContactsAllPrepare(Resource res,
			UICallback callback) {
		Document doc = null;
		LinkedList<UploadPacket> list = null;

		try {
			/*
			 * 1. Collect all contacts information 
			 * 2. Prepare to backup package 
			 * 3. Packaging XML format 
			 */
			list = SplitPacket.getSingleSplitPacket(res);

			/* If external storage exists, the backup data is also written to
			 * a local file */
			if (FileAccessor.isExistExternalStore()) {
				File file = new File(new File(FileAccessor.CONTACT_BAKUP),
						"backup_" + Global.clientInfo().getUserid() + ".xml");
				try {
					if (file.exists()) {
						file.deleteOnExit();
					}
					FileOutputStream ff = new FileOutputStream(file);
					for (UploadPacket obj : list) {
						ff.write(obj.getXml().getBytes());
					}
					ff.flush();
					ff.close();
				} catch (Exception e) {
					// Error is not handled
				}
			}

			doc = new Document();
			doc.setObject(list);
		} catch (SplitPackException e) {
			LogUtil.e(TAG + " " + e.toString());
			res.setState(ITask.OVER);
			if (callback != null) {
				callback.onError(res.getRequestKey(), e);
			}
		} finally {
			try {
				// The progress dialog is closed after a 200 ms pause on both the success and the
				// failure path.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
			}
			if (callback != null) {
				callback.closeConnectionProgress();
			}
		}

		return doc;
	}

	/**
	 * Upload all contacts.
	 * 
	 * @param res
	 *            Resource
	 * @return Document holding the operation log, or null on failure.
	 * @param callback
	 *            Callback
	 */
	@SuppressWarnings("unchecked")
	protected final Document handleUploadContactsAll(Resource res,
			UICallback callback) {
		Document doc = null;

		// The packets are expected under "Upload-Body" as a LinkedList, the type produced by
		// handleUploadContactsAllPrepare.
		LinkedList<UploadPacket> list = (LinkedList<UploadPacket>) res
				.getParams("Upload-Body");

		try {
			int startno = 0;
			int endno = 0;
			int allnum = 0;
			OptsLog optslog = null;

			if (!res.isCancelled() && list != null) {
				notifyProgress(callback, "正在备份联系人...", -1, -1);
				startno = 0;
				endno = 0;
				allnum = list.size();

				/** The current backup of all the content */
				StringBuffer all = new StringBuffer();
				// Every packet is joined into one body, so the whole backup goes out as a single
				// request with key "201030".
				for (int i = 0; i < allnum; i++) {
					if (res.isCancelled()) {
						break;
					}

					UploadPacket obj = list.get(i);
					all.append(obj.getXml());
				}

				/** Build the upload request for the whole backup. */
				Resource req = buildUploadResource(all.toString(),
						res.getResourceType(), "201030");
				try {
					handleUploadPacket(req);
				} catch (HandlerException e) {
					LogUtil.e(TAG + " " + e.toString());
					res.setState(ITask.OVER);
					if (callback != null) {
						callback.closeConnectionProgress();
					}
					if (callback != null) {
						callback.onError(res.getRequestKey(), e);
					}
					return null;
				} finally {
					req.released();
				}

				if (res.isCancelled()) {
					// Log records of type 10 are written for every upload outcome in this class.
					optslog = saveContactsOptsLog(10,
							RESULT_CANCEL, startno, 0, 0);
					doc = new Document();
					doc.setObject(optslog);
					return doc; // return here&immediately
				}

				if (startno >= endno) {
					cacheContactsAndGroups();
					optslog = saveContactsOptsLog(10,
							RESULT_SUCCESS, endno, 0, 0);
					doc = new Document();
					doc.setObject(optslog);
				}
			} else {
				LogUtil.w("there are " + allnum
						+ "pack, it had cancelled.");
				optslog = saveContactsOptsLog(10,
						RESULT_CANCEL, 0, 0, 0);
				doc = new Document();
				doc.setObject(optslog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			saveContactsOptsLog(10, RESULT_FAILED, 0, 0, 0);
			if (callback != null) {
				callback.onError(res.getRequestKey(), e);
			}
			return null;
		} finally {
			// The list is a LinkedList, so this binds to the LinkedList overload, which clears it.
			releaseArrayList(list);
		}

		return doc;
	}

	/**
	 * Download all contacts.
	 *
	 * @param res
	 *            Resource
	 * @return Document holding the operation log, or null.
	 * @throws ServerException
	 *             Message Server return exception
	 * @param callback
	 *            Callback
	 */
	@SuppressWarnings("unchecked")
	protected final Document handleDownloadContactsAll(Resource res,
			UICallback callback) throws ServerException {
		Document doc = null;
		boolean updateGroup = true;
		boolean updateContact = true;
		boolean isCloudChagned = false;

		int onceDownloadNums = 0; // Number of contacts downloaded so far.
		int startno = 1;
		int endno = 0;

		int allnum = 0;
		HashMap<String, String> groupMap = new HashMap<String, String>();

		try {
			boolean isRun = true;

			// Pages come from the server. Each reply gives startno, endno and allnum, and the next
			// request asks for endno + 1. With allnum 250 and a page of 1..100, the next start is
			// 101, and the loop stops once endno reaches 250.
			while (isRun) {
				if (res.isCancelled()) {
					break;
				}

				Resource req = buildDownloadResource(startno,
						res.getResourceType(), "201032");
				Document received = null;
				try {
					received = handleDownloadPacket(req);
				} catch (HandlerException e) {
					e.printStackTrace();
					res.setState(ITask.OVER);
					saveContactsOptsLog(12, RESULT_FAILED, 0, 0, 0);
					if (callback != null) {
						callback.closeConnectionProgress();
					}
					if (callback != null) {
						callback.onError(res.getRequestKey(), e);
					}
					return null;
				} finally {
					req.released();
				}

				// A null reply is logged and recorded the same way as a user cancel.
				if (res.isCancelled() || received == null) {
					LogUtil.w("it had cancelled. [" + allnum + "].");
					OptsLog optslog = saveContactsOptsLog(12, RESULT_CANCEL,
							0, 0, 0);
					doc = new Document();
					doc.setObject(optslog);
					return doc; // return here & immediately
				}

				DownloadPacket dp = (DownloadPacket) received;
				allnum = dp.getAllnum(); 
				startno = dp.getStartno();
				endno = dp.getEndno();
				List<Group> glst = null;
				List<Contact> clst = null;

				try {
					glst = (ArrayList<Group>) dp.getObject();
					clst = (ArrayList<Contact>) dp.getDataList();

					// Batch add Group
					if (glst != null) {
						// Local groups and their cloud-id mappings are wiped only when the first
						// page arrives, and only once per download. A failed wipe is only printed,
						// and adding still goes on.
						if (updateGroup && startno == 1) {
							try {
								ContactsManager.getInstance().deleteAllGroup();
								ContactBackupStorage.getInstance().deleteAllCGIDMapping();
							} catch (ContactsException e) {
								e.printStackTrace();
							}
							// Guaranteed only on one iteration of the call logic
							updateGroup = false;
						}

						for (Group group : glst) {
							if (group == null) {
								continue;
							}

							String cgid = null;
							cgid = group.getCgid();

							if (cgid != null) {
								if (ContactBackupStorage.getInstance()
										.isExistGroupByCGID(cgid) == false) {
									long groupid = ContactsManager.getInstance()
											.addGroup(group.getTitle());
									ContactBackupStorage.getInstance()
											.addCGIDMapping(groupid + "", cgid);
									// groupMap maps a cloud group id to the new local group id. It
									// lives across pages, so memberships on later pages are
									// rewritten only if their group arrived on the same page or an
									// earlier one.
									groupMap.put(cgid, groupid + "");
								} else {
									LogUtil.w("Increment download group cgid repeat, skip.");
								}
							} else {
								LogUtil.e("Increment download errors, cgid is null.");
							}
						}
					}

					// Batch add Contact
					// On the first page, delete all before adding
					if (clst != null) {
						// Local contacts are deleted only on the first page, so later pages are
						// added on top of the earlier ones.
						if (updateContact && startno == 1) {
							try {
								ContactsManager.getInstance().deleteAllContacts();
							} catch (ContactsException e) {
								e.printStackTrace();
							}
							// Guaranteed only on one iteration of the call logic
							updateContact = false;
						}

						onceDownloadNums += clst.size();
						// Correct multiple groups id
						for (Contact con : clst) {
							ArrayList<GroupMemberShip> memberList = con
									.getGroupMemberShipList();

							if (memberList != null) {
								for (GroupMemberShip ship : memberList) {
									String cgid = ship.getGroupId();
									String idx = groupMap.get(cgid);

									// Memberships whose group id is not in groupMap keep the id
									// sent by the server.
									if (idx != null) {
										ship.setGroupId(idx);
									}
								}
							}
							// Here mixed the batch insert, only need to rely on
							// getGroupId to resolve group membership issue.
						}
						ContactsManager.getInstance().addBatchContacts(clst);
					}

					// Nothing stored in the cloud: stop and report it.
					if (allnum == 0) {
						isCloudChagned = true;
						break;
					}
				} catch (ContactsException e) {
					LogUtil.e(e.toString());
					// Contact storage errors are rethrown as ServerException. Any other failure is
					// logged as a failed download and returns null.
					throw new ServerException("通讯录读写错误");
				} catch (Exception e) {
					LogUtil.e(e.toString());
					if ((startno - 1) < 0) {
						endno = 0;
					} else {
						endno = startno - 1;
					}
					res.setState(ITask.OVER);
					saveContactsOptsLog(12, RESULT_FAILED, 0, 0, 0);
					if (callback != null) {
						callback.onError(res.getRequestKey(), e);
					}
					return null;
				} finally {
					received.released();
					releaseArrayList(glst);
					releaseArrayList(clst);
				}

				if (endno >= allnum) {
					// All data have been downloaded
					cacheContactsAndGroups();

					OptsLog optslog = saveContactsOptsLog(12, RESULT_SUCCESS,
							allnum, 0, 0);
					doc = new Document();
					doc.setObject(optslog);
					// Reload contacts data
					reloadContacts();
					isRun = false;
				} else {
					isRun = true;
					// The next start is capped at allnum, so it never goes past the total the
					// server reported.
					if ((endno + 1) > allnum) {
						// endno might exceed the total contact total
						startno = allnum;
					} else {
						startno = endno + 1;
					}
				}
			}

			// No data in the cloud, return immediately.
			if (isCloudChagned && allnum == 0) {
				OptsLog optslog = saveContactsOptsLog(13, RESULT_SUCCESS, 0, 0,
						0);
				doc = new Document();
				doc.setObject(optslog);
				return doc;
			}

			if (res.isCancelled()) {
				OptsLog optslog = saveContactsOptsLog(12, RESULT_CANCEL, allnum,
						0, 0);
				doc = new Document();
				doc.setObject(optslog);
			}
		} catch (IOException e) {
			LogUtil.e(e.getMessage());
			saveContactsOptsLog(12, RESULT_FAILED, 0, 0, 0);
		} finally {
			if (groupMap != null) {
				groupMap.clear();
			}
		}

		return doc;
	}
	
	private boolean checkXML(byte[] handle){
		// Reads the first 10 bytes, so the array must hold at least 10 bytes or the String
		// constructor throws. Content counts as XML only when it starts with "<".
		String str = new String(handle, 0, 10);
		if (!TextUtils.isEmpty(str) && str.startsWith("<")) {
			return true;
		}
		return false;
	}

	/**
	 * Upload contacts log record save.
	 *
	 * @param optsType
	 *            Operation type
	 * @param result
	 *            Operation result
	 * @param addsize
	 *            Added number of
	 * @param updatesize
	 *            Number of updated
	 * @param delsize
	 *            Delete number
	 * @return OptsLog log record entity
	 * @see OptsLog
	 */
	private OptsLog saveContactsOptsLog(int optsType, String result,
			int addsize, int updatesize, int delsize) {
		// System.currentTimeMillis() is read twice, so the stored record and the returned OptsLog
		// may differ by a few milliseconds.
		ContactBackupStorage.getInstance().saveBackupLogRecord(optsType, result,
				addsize, updatesize, delsize, System.currentTimeMillis());
		return new OptsLog(optsType, result, addsize, updatesize, delsize,
				System.currentTimeMillis());
	}

	/**
	 * Static data cache.
	 *
	 * @throws IOException
	 */
	private void cacheContactsAndGroups() throws IOException {
		List<Group> groups = null; // Group list
		List<Contact> contacts = null; // Contact list
		// If reading fails, groups or contacts stay null and the digest is still rebuilt from
		// whatever was read.
		try {
			groups = ContactsManager.getInstance().getGroupList();
			contacts = ContactsManager.getInstance().getContactsList(false);
		} catch (ContactsException e) {
			LogUtil.e(e.toString());
		}

		/** Rebuild the contact message digest. */
		FileAccessor.buildContactMessageDigest(groups, contacts);
	}

	/**
	 * Download packet
	 *
	 * @param res
	 *            parameter
	 * @return Document document
	 * @throws HandlerException exception
	 * @throws ServerException
	 *             Message Server return exception
	 */
	private final Document handleDownloadPacket(Resource res)
			throws HandlerException, ServerException {
		// Downloads use the same path as uploads, with retry on network errors.
		return handleUploadPacket(res);
	}

	/**
	 * Upload packets
	 *
	 * @param res
	 *            parameter
	 * @return Document document
	 * @throws HandlerException exception
	 * @throws ServerException
	 *             Message Server return exception
	 */
	private Document handleUploadPacket(Resource res) throws HandlerException,
			ServerException {
		return doRetryNetwork(res, SHOW_PROGRESS);
	}

	/**
	 * Network process adapter, according to the different protocol request, get
	 * callback data.
	 * 
	 * @param res
	 *            res
	 * @return Document document
	 * @see Connection
	 * @see ProtocolHandler
	 */
	private final Document handleNetwork(Resource res) throws HandlerException {
		ProtocolHandler protocol = Connection.getProtocolHandler(res
				.getRequestProtocol());
		return protocol.handle(res);
	}

	/**
	 * Obtain data from the given url through protocol handler 1.
	 *
	 * @param url
	 *            url
	 * @param listener
	 *            ReadDataListener
	 * @return byte byte
	 * @throws HandlerException exception
	 */
	@SuppressWarnings("unused")
	private final byte[] handleNetwork(String url, ReadDataListener listener)
			throws HandlerException {
		ProtocolHandler protocol = Connection
				.getProtocolHandler(1);
		return protocol.handle(url, null);
	}

	/**
	 * Notifies the progress.
	 *
	 * @param callback
	 *            UICallback
	 * @param message
	 *            To display the text
	 * @param current
	 *            Current condition
	 * @param total
	 *            Total
	 */
	protected final void notifyProgress(UICallback callback, String message,
			int current, int total) {
		if (callback != null) {
			LogUtil.i("Index:" + current + ", Count:" + total);
			if (current > -1 && total > -1) {
				// A total of 0 reports 100 percent. For example, current 3 and total 8 gives 300 /
				// 8 = 37 by integer division, and the result is capped at 100.
				int value = total == 0 ? 100 : (current * 100 / total);
				callback.notifyProgress(message, value > 100 ? 100 : value);
			} else {
				// A negative current or total sends -1 to the callback.
				callback.notifyProgress(message, -1);
			}
			try {
				// Pauses 150 ms after each update. This sleep, like the others in this class,
				// swallows the interrupt and clears the thread's interrupted status.
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Create resources contact.
	 *
	 * @param body
	 * @param resourceType
	 * @param requestKey
	 * @return a {@link Resource} object.
	 */
	protected final Resource buildUploadResource(String body, int resourceType,
			String requestKey) {
		Resource rs = new Resource();
		rs.setUrl(getUrlWithRequestKey(requestKey));
		// The body is encoded with the platform default charset.
		rs.setRequestProperties("Request-Body", body.getBytes());
		rs.setParser(ParserManager.getInstance().getAdapterParser(resourceType));
		rs.setRequestKey(requestKey);
		return rs;
	}

	/**
	 * Create download resources.
	 * 
	 * @param startno
	 *            Starting serial number
	 * @param resourceType
	 *            Resource type
	 * @param requestKey
	 *            Request the public key
	 * @return a {@link Resource} object.
	 */
	private Resource buildDownloadResource(int startno, int resourceType,
			String requestKey) {
		Resource rs = new Resource();
		String url = getUrlWithRequestKey(requestKey);
		rs.setUrl(url);

		// Encapsulate parameters
		CCPParameters parameters = new CCPParameters();
		parameters.add("useragent", Global.getUser_Agent());
		parameters.add("network", ProtocolUtil.getNetworkName());
		parameters.add("reqtime", DateUtil.getDefaultFormat());
		String body = ProtocolUtil.buildJSONPacketBody(parameters);

		rs.setRequestBody(body);
		rs.setParser(ParserManager.getInstance().getAdapterParser(resourceType));
		rs.setRequestKey(requestKey);

		return rs;
	}

	/**
	 * Get a column of way according to the request, from the current
	 * environment, return the corresponding request address.
	 * 
	 * @param requestKey
	 *            public key
	 * @return Url
	 */
	protected final String getUrlWithRequestKey(String requestKey) {
		String userid = Global.clientInfo().getUserid();
		// "201030" maps to the backup path and "201032" to the download path. Any other key gives
		// an empty URL.
		if ("201030".equals(requestKey)) {
			return Global.getRequestUrl("/BackupContacts", userid);
		} else if (requestKey.equals("201032")) {
			return Global.getRequestUrl("/DownloadContacts", userid);
		} else {
			return "";
		}
	}

	/**
	 * Release the memory of the ArrayList object.
	 * 
	 * @param target
	 *            Release the object
	 */
	protected final void releaseArrayList(List<?> target) {
		// The overload with a List parameter casts to ArrayList, so it accepts only ArrayList or
		// null. LinkedList arguments bind to the overload below because it is more specific.
		TextUtil.releaseArrayList((ArrayList<?>) target);
	}

	/**
	 * Release the memory of the ArrayList object.
	 * 
	 * @param target
	 *            Release the object
	 */
	protected final void releaseArrayList(LinkedList<?> target) {
		if (target != null) {
			target.clear();
		}
	}

	protected final void doSendSMS(String destAddr, String code)
			throws HandlerException {
		// Null or empty number or text is rejected before SmsManager is touched.
		if (destAddr == null || destAddr.length() == 0 || code == null
				|| code.length() == 0) {
			throw new HandlerException("target mobile or target code is null.");
		}
		try {
			SmsManager manager = SmsManager.getDefault();
			// No sent or delivery intents are passed, so reaching the next line means the message
			// was handed to the platform, not delivered.
			manager.sendTextMessage(destAddr, null, code, null, null);
			LogUtil.i("[ContactsHandler - doSendSMS] To " + destAddr + " send finish.");
		} catch (Exception e) {
			e.printStackTrace();
			// Any platform failure is wrapped so callers handle only HandlerException.
			throw new HandlerException(e);
		}
	}
}
