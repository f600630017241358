/*
 * Processes a Resource task on the calling thread and reports the outcome to the resource and its
 * UICallback. handleResource sets the task to RUNNING and branches on the resource type. Type 0
 * and the types sent to the private helpers get a Document through the inherited
 * handleOnceNetwork. Type 1 does local database, file and preference work chosen by the request
 * key and wraps the result in a Document. The network branch, the local branch and the private
 * helpers release the resource in finally blocks, and a returned Document goes to
 * notifyHandlerFinish before the state becomes OVER and onProcess runs.
 */
package com.brinofen.rentarix.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.consult.util.CharactorParse;
import com.brinofen.rentarix.consult.util.ContactComparator;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.core.io.FileAccessor;
import com.brinofen.rentarix.core.net.HandlerException;
import com.brinofen.rentarix.core.platformtools.FileOperation;
import com.brinofen.rentarix.core.tools.ServerException;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.VoipAccountInfo;
import com.brinofen.rentarix.model.enterprise.Department;
import com.brinofen.rentarix.model.enterprise.Employee;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.im.IMConversation;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.ImgInfo;
import com.brinofen.rentarix.model.list.CallsListItem;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.model.list.SimpleContactHighLight;
import com.brinofen.rentarix.model.list.comparator.CallLogComparator;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.group.GroupComparator;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.preference.CCPPreferenceSettings;
import com.brinofen.rentarix.ui.preference.CCPPreferences;
import com.brinofen.rentarix.utils.CheckUtil;
import com.brinofen.rentarix.utils.EmoticonUtil;
import com.brinofen.rentarix.utils.GenerateUtils;
import com.brinofen.rentarix.utils.ImageUtil;
import com.brinofen.rentarix.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the public resource process class.
 * 
 */
public class ResourceHandler extends ContactsHandler{
    public static final String TAG = ResourceHandler.class.getName();
    public static final int END_NO = 0x7fff;
    /**
     * Holds the single instance handed out by getInstance; it is set on the first call and reused
     * afterwards.
     */
    static private ResourceHandler instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private ResourceHandler() {
    };

    /**
     * Returns the shared handler, creating it on the first call.
     */
    static public ResourceHandler getInstance() {
        if (instance == null)
            instance = new ResourceHandler();

        return instance;
    }


    /**
     * resource handling and notify ui update.
     * 
     * @param resource
     * @throws HandlerException
     */
    public void handleResource(Resource resource) throws ServerException, HandlerException {

        // A null resource is rejected before anything else, so the branches below can call its
        // methods freely. The exception is thrown directly because there is no resource to read a
        // callback from.
        if (resource == null )
            throw new NullPointerException("handle resource is null.");
        
        // The state is set to RUNNING before any branch, and to OVER on the reported error paths
        // and at the end.
        resource.setState(ITask.RUNNING);
        Document document = null;
        
        // The callback may be null; every use below is guarded, so a resource without a listener
        // still runs and reports to no one.
        UICallback callback = resource.getUICallback();
        // network resource
        if (resource.getResourceType() == 0) { // NETWORK
            // Type 0 is a plain network request with the second flag true. On HandlerException the
            // task ends and is reported, and the return skips notifyHandlerFinish and onProcess.
            // The finally block still releases the resource and closes any progress display.
            try {
                document = handleOnceNetwork(resource, true);
            } catch (HandlerException e) {
                e.printStackTrace();
                resource.setState(ITask.OVER);

                if (callback != null)
                    callback.onError(resource.getRequestKey(), e);
                return;
            } finally {
                if (resource != null) {
                    resource.released();
                }
                
                if(callback != null){
                    callback.closeConnectionProgress();
                }
            }
        }else if(resource.getResourceType() == 1){
            // Type 1 is local work chosen by request key. Any exception from the branch below,
            // including parse and cast failures, is caught at the end and reported through
            // onError.
            try {
                // Both search keys share the setup: they read the keyword and the contacts list
                // from the resource and differ only in which ContactsManager search runs.
                if("101025".equals(resource.getRequestKey()) || "101027".equals(resource.getRequestKey())){
                    String keyword = resource.getRequestProperties("keyword");
                    List<SimpleContact> addressBooks = (List<SimpleContact>) resource.getParams("contacts");
                    // Without a contacts list the method returns early. The finally block releases
                    // the resource, but the state stays RUNNING and neither onError nor onProcess
                    // is called.
                    if(null == addressBooks){
                        return ;
                    }
                    
                    List<SimpleContact> list;
                    document = new Document();
                    if("101025".equals(resource.getRequestKey())){
                        // The highlight list passed to contactsSearch is also attached as the
                        // document object, so the receiver gets the search list and the highlight
                        // list in one document.
                        ArrayList<SimpleContactHighLight> smhlList = (ArrayList<SimpleContactHighLight>) resource.getParams("schlList");
                        list = ContactsManager.getInstance().contactsSearch(addressBooks, keyword,smhlList);
                        document.setRequestKey("101025");
                        document.setObject(smhlList);
                    }else{
                        list = ContactsManager.getInstance().dialSearch(addressBooks, keyword);
                        document.setRequestKey("101027");
                    }
                    document.setDataList(list);
                }else if("101018".equals(resource.getRequestKey())){
                    
                    // Call logs are loaded with the arguments 0 and true and sorted with
                    // CallLogComparator. A null list is left unsorted and stored as the data list
                    // as it is.
                    List<CallsListItem> callsList = SQLiteManager.getInstance().getVoipCallsLog(0, true);
                    if(callsList != null){
                        Collections.sort(callsList, new CallLogComparator());
                    }
                    
                    document = new Document();
                    document.setDataList(callsList);
                    
                }else if(resource.getRequestKey() == "101019"){
                    
                    List<CallsListItem> callsItemList = SQLiteManager.getInstance().getVoipCallDetailsList(0, true);
                    if(callsItemList != null){
                        Collections.sort(callsItemList, new CallLogComparator());
                    }
                    
                    if(callsItemList != null) {
                        // The cast needs the returned list to be an ArrayList; any other List type
                        // throws ClassCastException, which the outer catch reports through
                        // onError.
                        ContactsManager.getInstance().quertCallNameLocation((ArrayList<CallsListItem>) callsItemList);                
                    }
                    document = new Document();
                    document.setDataList(callsItemList);
                    
                }else if(resource.getRequestKey() == "606060"){
                    // The ids property goes unchanged to the query by id, and the result is sorted
                    // the same way as the other call lists.
                    String id = resource.getRequestProperties("ids");
                    
                    List<CallsListItem> callsItemList = SQLiteManager.getInstance().getVoipCallDetailsListById(id);
                    if(callsItemList != null){
                        Collections.sort(callsItemList, new CallLogComparator());
                    }
                    
                    document = new Document();
                    document.setDataList(callsItemList);
                    
                }else if(resource.getRequestKey() == "101020"){
                    // Only initializes emoji data; the empty document still reaches
                    // notifyHandlerFinish and onProcess to signal completion.
                    EmoticonUtil.initEmoji();
                    document = new Document();
                }else if(resource.getRequestKey() == "101021"){
                    document = new Document();
                    // A missing or non-numeric thread_id makes Long.parseLong throw
                    // NumberFormatException, which the outer catch handles.
                    long threadId = Long.parseLong(resource.getRequestProperties("thread_id"));
                    
                    // Paths of deletable files are read before deleteThread runs, so the lookup
                    // still sees the thread's records. The files are removed after the database
                    // delete, and only when the list is non-empty.
                    ArrayList<String> mCanDelFilePathlist = SQLiteManager.getInstance().queryCanDeleteFileByThreadId(threadId);
                    
                    int result = SQLiteManager.getInstance().deleteThread(threadId);
                    
                    if(mCanDelFilePathlist != null && !mCanDelFilePathlist.isEmpty()){
                        GenerateUtils.delFiles(mCanDelFilePathlist);
                    }

                    // The value returned by deleteThread is stored as the document object.
                    document.setObject(result);
                }else if(resource.getRequestKey() == "201034"){
                    document = new Document();
                    // The messages come from the resource params; a null list makes the loop
                    // throw, which the outer catch reports.
                    List<IMessageDetail> msgList = (List<IMessageDetail>) resource.getParams("com.brinofen.rentarix.msgs"); 
                    ArrayList<String> mCanDelFilePathlist = new ArrayList<String>();
                    for(IMessageDetail tmp : msgList){
                        // Messages of type 1 and messages without a local file path add no files.
                        if(!(tmp.getMessageType() == 1) && !TextUtils.isEmpty(tmp.getFileLocalPath())){
                            // Paths with the thumbnail prefix are resolved through the ImgInfo
                            // stored for the message id. Both the big image path and the thumbnail
                            // path are queued, but only when the thumbnail file exists under the
                            // IMESSAGE_IMAGE folder. Other paths are queued as they are.
                            if(tmp.getFileLocalPath().startsWith("THUMBNAIL://")){
                                ImgInfo imgInfo = ImgInfoStorage.getInstance().getImgInfo(tmp.getMessageId());
                                if(!TextUtils.isEmpty(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath())) && new File(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,imgInfo.getThumbImgPath())).exists()){
                                    mCanDelFilePathlist.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,imgInfo.getBigImgPath()));
                                    mCanDelFilePathlist.add(FileOperation.getFileUrlByFileName(FileAccessor.IMESSAGE_IMAGE,imgInfo.getThumbImgPath()));
                                } 
                            }else{
                                mCanDelFilePathlist.add(tmp.getFileLocalPath());
                            }
                        }
                    }
                    int ret = SQLiteManager.getInstance().deleteMulitMsgs(msgList);
                    // Files are deleted only when deleteMulitMsgs reports more than zero rows, so
                    // a delete that removes nothing leaves the files in place.
                    if(ret > 0 && !mCanDelFilePathlist.isEmpty()){
                        GenerateUtils.delFiles(mCanDelFilePathlist);
                    }
                    // The input list is handed back as the data list.
                    document.setDataList(msgList);
                }else if(resource.getRequestKey() == "201027"){
                	document = new Document();
                	// Clears the message store, deletes the IM files, and only then calls
                	// initIMessageFolder.
                	SQLiteManager.getInstance().clearCCPMessageBox();
                	GenerateUtils.delIMessageFiles();
                	FileAccessor.initIMessageFolder();
                } else if (resource.getRequestKey() == "101022") {//初次进入刷新
    				document = new Document();
    				long threadId = Long.parseLong(resource.getRequestProperties("thread_id"));
    				String receivetime = resource.getRequestProperties("receive_time");
    				// Passes 40 and receive_time with the thread id to queryIMessageList; the list
    				// it returns becomes the data list.
    				ArrayList<IMessageDetail> mResult = SQLiteManager.getInstance().queryIMessageList(threadId,40,receivetime);
    				document = new Document();
    				document.setDataList(mResult);
    			}else if(resource.getRequestKey() == "101034"){
                    document = new Document();
                    long threadId = Long.parseLong(resource.getRequestProperties("thread_id"));
                    String receivetime = resource.getRequestProperties("receive_time");
                    // Unlike the 101022 branch there is no count argument; the query takes only
                    // the thread id and receive_time.
                    ArrayList<IMessageDetail> mResult = SQLiteManager.getInstance().queryIMessageListAfter(threadId,receivetime);
                    document = new Document();
                    document.setDataList(mResult);
    			}else if(resource.getRequestKey() == "101023"){
                	// Passes 2000 and the current time in milliseconds, converted to a string, to
                	// querySessionForPage.
                	ArrayList<IMConversation> mResult = SQLiteManager.getInstance().querySessionForPage(2000, System.currentTimeMillis()+"");
                	document = new Document();
                    document.setDataList(mResult);
                }else if(resource.getRequestKey() == "101032"){
                	document = new Document();
                	long threadId = Long.parseLong(resource.getRequestProperties("thread_id"));
                	String recipients = resource.getRequestProperties("recipients");
                	// Three marks run in order: thread read, voice messages special, then session
                	// read for the recipients. A broadcast with the INTENT_IM_RECIVE action then
                	// goes out through the application context. The document carries no data.
                	SQLiteManager.getInstance().setIMessageNomalThreadRead(threadId);
                	SQLiteManager.getInstance().setVoiceIMessageSpecial(threadId);
                	SQLiteManager.getInstance().setIMSessionRead(recipients);
                	
                	Intent mUpdateIntent = new Intent("com.brinofen.rentarix.intent.CASIntent.INTENT_IM_RECIVE");
    				CCPAppManager.getContext().sendBroadcast(mUpdateIntent);
                }else if (resource.getRequestKey() == "101033") {// query all
    																  // unread
    				document = new Document();
    				// The unread count is turned into a String by concatenation, so 7 becomes "7",
    				// and is stored as the document object.
    				String unreadCount = SQLiteManager.getInstance().qureyAllSessionUnreadCount() + "";
    				document.setObject(unreadCount);
    			}else if(resource.getRequestKey() == "101024"){
                	List<VoipAccountInfo> mResult = UserSipInfoStorage.getInstance().getCapabilityContact();
                	document = new Document();
                    document.setDataList(mResult);
                }else if(resource.getRequestKey() == "201012"){
                    String joinedStr = resource.getRequestProperties("joined");
                    
                    // joined is parsed as an int; a null or non-numeric value throws
                    // NumberFormatException to the outer catch.
                    List<IMGroup> groups = SQLiteManager.getInstance().queryGroups(Integer.parseInt(joinedStr));
                    for(IMGroup group : groups){
                        // Each group's lowercase name spelling is set as its pinyin before the
                        // sort, so GroupComparator sees the value for every group.
                        group.setPinyin(CharactorParse.getSpell(group.getName()).toLowerCase());
                    }
                    Collections.sort(groups, new GroupComparator());

                    document = new Document();
                    document.setDataList(groups);
                }else if(resource.getRequestKey() == "201018"){
                    document = new Document();
                    String groupID = resource.getRequestProperties("group_id");
                    // The deletable files for the contact id are listed before its messages are
                    // deleted, and they are removed only when that list is non-empty. The group id
                    // is returned as the document object.
                    ArrayList<String> mCanDelFilePathlist = SQLiteManager.getInstance().queryCanDeleteFileByContactId(groupID);
                    SQLiteManager.getInstance().deleteIMessageByContactId(groupID);
                    if(mCanDelFilePathlist != null && !mCanDelFilePathlist.isEmpty()){
                        GenerateUtils.delFiles(mCanDelFilePathlist);
                    }
                    document.setObject(groupID);
                }else if(resource.getRequestKey() == "201039"){
                    document = new Document();
                    String groupID = resource.getRequestProperties("group_id");
                    // Deletes all notice messages and the thread of a fixed system contact. The
                    // group_id read above is only echoed back as the document object.
                    DeptEmploSQlManager.getInstance().deleteAllNoticeMessage();
                    SQLiteManager.getInstance().deleteIMThreadByContactId("system_cas@yuntongxun.com");
                    document.setObject(groupID);
                }else if(resource.getRequestKey() == "201024"){
                    document = new Document();
                    // The start time brackets the compression, so the log line shows its cost: a
                    // start of 1000 and an end of 1250 log 250 ms.
                    long currentTime = System.currentTimeMillis();
                    String src = resource.getRequestProperties("src");
                    String dest = resource.getRequestProperties("dest");
                    // The Bitmap produced by compressing src into dest becomes the document
                    // object.
                    Bitmap path = ImageUtil.zipChattingImage(src, dest);
                    document.setObject(path);
                    
                    LogUtil.d(LogUtil.getLogUtilsTag(ChattingUI.class), "onActivityResult: zip total mills :"+ (System.currentTimeMillis() - currentTime));
                }else if(resource.getRequestKey() == "201021"){
                    document = new Document();
                    
                    String hierarchy = resource.getRequestProperties("hierarchy");
                    // hierarchy must parse as an int; the departments returned for that value form
                    // the data list.
                    List<Department> list = DeptEmploSQlManager.getInstance().queryDepartments(Integer.parseInt(hierarchy));
                    document.setDataList(list);
                }else if(resource.getRequestKey() == "201022"){
                    document = new Document();
                    List<Employee> employees = DeptEmploSQlManager.getInstance().queryEnterpriseContacts();
                    // Contacts pass through fillContactData before ContactComparator sorts them,
                    // and the sorted list is the data list.
                    List<Employee> tempEmployee = CharactorParse.fillContactData(employees);
                    Collections.sort(tempEmployee, new ContactComparator());
                    document.setDataList(tempEmployee);
                }else if(resource.getRequestKey() == "201025"){
                    document = new Document();
                    String pageNum = resource.getRequestProperties("pageNum"); 
                    String deptId = resource.getRequestProperties("deptId"); 
                    // deptId is parsed as an int to select employees, which are filled and sorted
                    // like the full contact list.
                    List<Employee> tempEmployee = CharactorParse.fillContactData(DeptEmploSQlManager.getInstance().queryEnterpriseContactsByDeptId(Integer.parseInt(deptId)));
                    Collections.sort(tempEmployee, new ContactComparator());
                    
                    document.setDataList(tempEmployee);
                }else if(resource.getRequestKey() == "201026"){
                    document = new Document();
                    try {
                        // Waits one second before the logout switch; an interrupt ends the wait
                        // early and is ignored.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    CCPAppManager.doSwitchLogout(CCPAppManager.getContext());
                }else if(resource.getRequestKey() == "201028"){
                    document = new Document();
                    String imgPath = resource.getRequestProperties("compress_image_path");
                    // Builds image info from the compressed image path and returns it as the
                    // document object.
                    ImgInfo imgInfo = ImgInfoStorage.getInstance().createImgInfo(imgPath);
                    document.setObject(imgInfo);
                }else if (resource.getRequestKey().equals("201033")) {
                    document = new Document();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    // ret starts true and becomes false only when a non-empty stored value equals
                    // GenerateUtils.cryptosPass of the given input, and the document object is
                    // !ret. An empty stored setting therefore gives false, and a match gives true.
                    String str = resource.getRequestProperties("validate_contactsync");
                    boolean ret = true;
                    SharedPreferences mSharedPreferences = CCPPreferences.getSharedPreferences();
                    String mPass = mSharedPreferences.getString(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getId(), (String) CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getDefaultValue());
                    if(!TextUtils.isEmpty(mPass)){
                        if(mPass.equals(GenerateUtils.cryptosPass(str))){
                            ret = false;
                        }
                    }
                    document.setObject(!ret);
                }else if(resource.getRequestKey().equals("201037")){
                    document = new Document();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    // After a 500 ms pause, as in the 201033 branch, the phone number is formatted
                    // and then checked with checkMDN and true. The result of the check is the
                    // document object.
                    String username = CheckUtil.formatMobileNumber(resource.getRequestProperties("phone_number"));
                    document.setObject(CheckUtil.checkMDN(username, true));
                }
            } catch (Exception e) {
                // Reports any failure of the local branch: the task ends as OVER and onError gets
                // the request key. The return skips notifyHandlerFinish and onProcess, while
                // finally still releases the resource.
                e.printStackTrace();
                resource.setState(ITask.OVER);

                if (callback != null)
                    callback.onError(resource.getRequestKey(), e);
                return;
            }finally{
                resource.released();
            }
        }else if(resource.getResourceType() == 4){
            // Types 4 to 9 go to the private helpers below, which report their own failures and
            // return null.
            document = handleAccountLogout(resource,callback);
        }else if(resource.getResourceType() == 5){
            document = handleAuthReg(resource,callback);
        }else if(resource.getResourceType() == 6){
            document = handleGetVoipAccount(resource,callback);
        }else if(resource.getResourceType() == 7 || resource.getResourceType() == 8 || resource.getResourceType() == 9){
            document = handleGroupsTask(resource, callback);
        }else if(resource.getResourceType() == 11){
            document = handleUploadContactsAllPrepare(resource,callback);
        }else if(resource.getResourceType() == 10){
            document = handleUploadContactsAll(resource,callback);
        }else if(resource.getResourceType() == 12){
            document = handleDownloadContactsAll(resource,callback);
        }

        // Only a non-null document is passed to notifyHandlerFinish; an unrecognized resource type
        // leaves it null.
        if (document != null) {
            resource.notifyHandlerFinish(document);
        }

        resource.setState(ITask.OVER);
        
        // onProcess runs even with a null document. So after a helper has already called onError,
        // or for an unrecognized type, the callback also gets onProcess(null).
        if (callback != null)
            callback.onProcess(document);
    }
    
    /**
     * Group tasks of types 7, 8 and 9 call handleOnceNetwork with the flag false. HandlerException
     * and any other Exception are both reported through onError with the task set to OVER, and
     * null is returned. The finally block releases the resource and closes progress in every case.
     */
    private Document handleGroupsTask(Resource resource, UICallback callback) throws ServerException {
        Document dmc = null;
        try {
            dmc = handleOnceNetwork(resource, false);
        } catch (HandlerException e) {
            e.printStackTrace();
            resource.setState(ITask.OVER);
            if (callback != null)
                callback.onError(resource.getRequestKey(), e);
        } catch (Exception se) {
            se.printStackTrace();
            resource.setState(ITask.OVER);
            if (callback != null)
                callback.onError(resource.getRequestKey(), se);
        } finally {
            if (resource != null) {
                resource.released();
            }
            
            if(callback != null){
                callback.closeConnectionProgress();
            }
        }
        return dmc;
    }

    /**
     * Shows progress with mode 2 and the resource name, then logs out on the client only if
     * handleOnceNetwork returned without throwing. A HandlerException or android SQLException ends
     * the task, is reported through onError and yields null. The finally block releases the
     * resource and closes progress.
     */
    private Document handleAccountLogout(Resource resource, UICallback callback) throws ServerException {
        Document dmc = null;
        if(callback != null){
            callback.showConnectionProgress(2,resource.getName());
        }
        
        try {
            dmc = handleOnceNetwork(resource);
            
            // Runs after the server call, so a failed request skips clientAccountLogout.
            CASApplication.getInstance().clientAccountLogout();
            
        } catch (HandlerException e) {
            e.printStackTrace();
            resource.setState(ITask.OVER);

            if (callback != null)
                callback.onError(resource.getRequestKey(), e);
            return null;
        }catch(SQLException sqe){
            sqe.printStackTrace();
            resource.setState(ITask.OVER);

            if (callback != null)
                callback.onError(resource.getRequestKey(), sqe);
            return null;
        } finally {
            if (resource != null) {
                resource.released();
            }
            
            if(callback != null){
                callback.closeConnectionProgress();
            }
        }
        
        return dmc;
    }

    /**
     * Runs the request with the flag true and shows no progress first, though finally still closes
     * progress. On HandlerException the task ends and onError is called; dmc stays null and is
     * returned.
     */
    private Document handleAuthReg(Resource resource, UICallback callback) throws ServerException {
        
        Document dmc = null;
        try {
            dmc = handleOnceNetwork(resource, true);
        } catch (HandlerException e) {
            e.printStackTrace();
            resource.setState(ITask.OVER);

            if (callback != null)
                callback.onError(resource.getRequestKey(), e);
        }finally{
            if (resource != null) {
                resource.released();
            }
            
            if(callback != null){
                callback.closeConnectionProgress();
            }
        }
        
        return dmc;
    }
    
    /**
     * Shows progress, fetches the account, and on success stores it and starts the VoIP helper.
     * HandlerException is reported through onError, and both caught exceptions end the task and
     * return null. The finally block releases the resource and closes progress.
     */
    private Document handleGetVoipAccount(Resource resource, UICallback callback) throws ServerException {
        Document dmc = null;
        
        if(callback != null){
            callback.showConnectionProgress(2,resource.getName());
        }
        
        try {
            dmc = handleOnceNetwork(resource);
            // Only a response whose code equals SUCCESS_CODE ("000000") is saved, and the document
            // is then cast to VoipAccountInfo.
            if(dmc != null && dmc.getRespCode().equals(UICallback.SUCCESS_CODE)){
                VoipAccountInfo vInfo = (VoipAccountInfo) dmc;
                // The user id is set from the MDN before saving, and initVoipHelper runs only
                // after the account is stored.
                vInfo.setUserid(vInfo.getMdn());
                UserSipInfoStorage.getInstance().saveVoipAccount(vInfo);
                
                CASApplication.getInstance().initVoipHelper();
            }
        } catch (HandlerException e) {
            e.printStackTrace();
            resource.setState(ITask.OVER);

            if (callback != null)
                callback.onError(resource.getRequestKey(), e);
            return null;
        } catch (SQLException e) {
            e.printStackTrace();
            resource.setState(ITask.OVER);
            return null;
        }finally{
            if (resource != null) {
                resource.released();
            }
            
            if(callback != null){
                callback.closeConnectionProgress();
            }
        }
        
        return dmc;
    }
}
