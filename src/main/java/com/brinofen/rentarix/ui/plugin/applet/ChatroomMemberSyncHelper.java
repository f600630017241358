/*
 * Fetches a group's details and member list through the contact service, saves them to the local
 * SQLite store, and reports the stored members to a listener. It also removes members both
 * remotely and locally. The one shared instance is its own UICallback, so each request overwrites
 * mSyncId, mListener and, for deletes, the context and member array, and onProcess reads them when
 * a response arrives. A sync chains three steps: a group query, then a member query, then a
 * handler message whose callback reads the members back before calling the listener.
 */
package com.brinofen.rentarix.ui.plugin.applet;

import android.content.Context;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.core.tools.CoreHandler;
import com.brinofen.rentarix.dialog.CCPProgressDialog;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.group.IMMember;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.DialogManager;
import com.brinofen.rentarix.ui.group.CurrentGroup;

import java.util.List;

public class ChatroomMemberSyncHelper implements UICallback
{
    /**
     * Created lazily by getIHelper with no locking, and then shared by every caller.
     */
    public static ChatroomMemberSyncHelper mIHelper;

    private String mSyncId;
    private OnChatroomMemberRefreshListener mListener;
    private CCPProgressDialog dialog;

    public interface OnChatroomMemberRefreshListener
    {
        public void OnChatroomMemberRefresh(String id, List<IMMember> iMembers);

        public void OnChatroomRemoveMember(String id, String... member);
    }

    public static ChatroomMemberSyncHelper getIHelper()
    {
        if (mIHelper == null)
            mIHelper = new ChatroomMemberSyncHelper();
        return mIHelper;
    }

    private ChatroomMemberSyncHelper()
    {
    }

    public void doSyncChatroomMember(String id, OnChatroomMemberRefreshListener listener)
    {
        mListener = listener;
        mSyncId = id;
        ContactService.getInstance().doQueryGroupWithGroupId(this, id);
    }

    private Context mContext;
    private String[] members;

    /**
     * Only opens the dialog and sends the request. Local deletion, listener notification and
     * dismissal wait for a matching response in onProcess, and onError only dismisses the dialog.
     */
    public void doDeleteChatroomMember(Context context, String id, OnChatroomMemberRefreshListener listener,
                                       String... member)
    {
        mContext = context;
        mListener = listener;
        mSyncId = id;
        members = member;
        dialog = DialogManager.showProgressDialog(context, CCPAppManager.getContext().getString(R.string.settings_loading), true, null);
        ContactService.getInstance().doDeleteGroupMember(this, id, member);
    }

    @Override
    public void showConnectionProgress(int requestId, String requestKey)
    {

    }

    @Override
    public void closeConnectionProgress()
    {

    }

    @Override
    public void notifyProgress(String msg, int progress)
    {

    }

    /**
     * Clears mSyncId so onProcess drops every later response. The listener and the dialog are left
     * as they are.
     */
    public void cancle()
    {
        mSyncId = null;
    }

    public void doQueryChatroomMembers(String id, OnChatroomMemberRefreshListener l)
    {
        mListener = l;
        mSyncId = id;
        ContactService.getInstance().doQueryGroupMembersWithGroupId(this, id);
    }

    @Override
    public void onProcess(Document doc)
    {
        // A null id means the request was cancelled or never started, so nothing is stored or
        // reported.
        if (mSyncId != null)
        {
            if (doc.getRequestKey().equals("201013"))
            {
                IMGroup group = (IMGroup)doc;
                // The stored row is keyed by the id saved at request time.
                group.setGroupId(mSyncId);
                SQLiteManager.getInstance().updateGroupInfo(group);
                doQueryChatroomMembers(mSyncId, mListener);
            }
            else if ("201014".equals(doc.getRequestKey()))
            {
                List<IMMember> iMembers = (List<IMMember>)doc.getDataList();
                SQLiteManager.getInstance().insertIMGroupMembers(iMembers, mSyncId);
                // Queues a message on mCoreHandler, which wraps handlerCallbck, so the listener is
                // reached from that handler and not from this callback.
                mCoreHandler.sendEmptyMessageDelayed(0L);
            }
            else if ("201038".equals(doc.getRequestKey()))
            {
                SQLiteManager.getInstance().deleteMemberFromGroup(mSyncId, members);
                // members is the array passed to doDeleteChatroomMember. Listener, dialog and tip
                // message are all handled inside the posted runnable.
                mCoreHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mListener != null)
                        {
                            mListener.OnChatroomRemoveMember(mSyncId, members);
                        }
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        if (mContext != null)
                        {
                            CurrentGroup.getInstance().doSendGroupTipsInviteDel(mContext, members, true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onError(String key, Exception e)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    /**
     * Reads members from SQLite rather than from the response list, so the listener sees what the
     * database holds for mSyncId.
     */
    private final CoreHandler.HandlerCallbck handlerCallbck = new CoreHandler.HandlerCallbck()
    {
        @Override
        public boolean dispatchMessage()
        {
            if (mListener != null)
            {
                List<IMMember> iMembers = SQLiteManager.getInstance().queryGroupMembersByGroupId(mSyncId);
                mListener.OnChatroomMemberRefresh(mSyncId, iMembers);
            }
            return false;
        }
    };

    private CoreHandler mCoreHandler = new CoreHandler(handlerCallbck, true);
}
