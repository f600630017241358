/*
 * Lists the stored system notices, lets the user accept or refuse pending ones, and refreshes the
 * list after server replies. onCreate sets up the action bar, binds the views, loads the list
 * through initialize and registers for new-message broadcasts. The Accept and Refuse buttons call
 * OperationGroupSystemMsg, which records currentMessageId and operationType and sends a request
 * through ContactService. onUpdateUI later reads those same two fields to store the result, may
 * chain a group query, then reloads the list. Because only one pair of fields exists, just one
 * pending operation is tracked at a time.
 */
package com.brinofen.rentarix.ui.im;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.group.IMGroup;
import com.brinofen.rentarix.model.im.IMSystemMessage;
import com.brinofen.rentarix.sqlite.ConsultSQLManager;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.utils.DateUtil;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgActivity extends CASActivity implements AdapterView.OnItemClickListener
{
    private ListView mSystemMsgListView;

    private TextView mNoticeTips;

    private SystemMsgAdapter mSystemAdapter;

    /**
     * Id of the notice whose accept or refuse request is in flight. It stays 0 until the first
     * button press, so onUpdateUI's greater-than-zero check skips the status update before any
     * operation.
     */
    private long currentMessageId;

    @Override
    protected int getLayoutId()
    {
        return R.layout.system_notice;
    }

    /**
     * Must run before initialize, because initialize calls setAdapter on mSystemMsgListView;
     * onCreate keeps that order. The empty view appears whenever the adapter is null or has no
     * rows.
     */
    private void InitResource()
    {
        mNoticeTips = (TextView) findViewById(R.id.notice_tips);
        mSystemMsgListView = (ListView) findViewById(R.id.systemmsg_list_content);
        mSystemMsgListView.setOnItemClickListener(this);
        LinearLayout childView = (LinearLayout) findViewById(R.id.system_list_empty);
        mSystemMsgListView.setEmptyView(childView);
    }

    /**
     * Builds a new adapter on every call rather than updating the old one, so reloads after
     * clearing or after a server reply always show what the database holds. A null query result
     * clears the adapter so the empty view shows. After the list is built, every stored notice is
     * given status 1. Any exception is printed and swallowed, which leaves the previous adapter on
     * screen.
     */
    private void initialize()
    {
        try
        {
            ArrayList<IMSystemMessage> mSystemMessage = DeptEmploSQlManager.getInstance().queryNoticeMessages();
            if (null != mSystemMessage)
            {
                mSystemAdapter = new SystemMsgAdapter(getApplicationContext(), mSystemMessage);
                mSystemMsgListView.setAdapter(mSystemAdapter);
            }
            else
            {
                mSystemMsgListView.setAdapter(null);
            }
            DeptEmploSQlManager.getInstance().queryNoticeMessageUnreadNum();
            DeptEmploSQlManager.getInstance().updateAllNoticeMessageStatus(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.str_system_message_group_notice);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                finish();
                return false;
            }
        });
        // Deletes every stored notice and the conversation thread of the fixed system contact,
        // then reloads so the empty view appears. If a delete throws SQLException, initialize is
        // skipped and the old list stays.
        setActionMenuItem(Menu.NONE, R.string.clear_system_notice, R.drawable.navigation_bar_delet,
                new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem arg0)
                    {
                        try
                        {
                            DeptEmploSQlManager.getInstance().deleteAllNoticeMessage();
                            SQLiteManager.getInstance().deleteIMThreadByContactId("system_cas@yuntongxun.com");
                            initialize();
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
        InitResource();
        initialize();
        // A new system message broadcast reaches onReceiveBroadcast, which reloads the list.
        registerReceiver(new String[] { "com.brinofen.rentarix.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE" });
    }

    /**
     * ListView positions count header views, so the header count is subtracted to get the adapter
     * index. For example, with one header, position 1 maps to item 0. Taps on headers, and on
     * notices with an empty belongTo, are ignored. The group detail screen receives true as its
     * last argument only when the notice state is 3.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtil.d(LogUtil.getLogUtilsTag(SystemMsgActivity.class), "onItemClick id " + id + " ,position " + position);
        if (null != mSystemMsgListView)
        {
            int headerViewsCount = mSystemMsgListView.getHeaderViewsCount();
            if (position >= headerViewsCount)
            {
                int _position = position - headerViewsCount;
                IMSystemMessage imSystemMessage = mSystemAdapter.getItem(_position);
                if(null == imSystemMessage || TextUtils.isEmpty(imSystemMessage.getBelongTo())  )
                {
                    return ;
                }
                CCPAppManager.doViewForGroupDetail(this, imSystemMessage.getBelongTo(), null,
                        imSystemMessage.getState() == 3);
            }

        }
    }

    /**
     * Any of these three actions reloads the list from the database.
     */
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent)
    {
        super.onReceiveBroadcast(context, intent);
        if ("com.brinofen.rentarix.intent.CASIntent.INTENT_RECEIVE_SYSTEM_MESSAGE".equals(intent.getAction())
                || "com.brinofen.rentarix.intent.CASIntent.INTENT_REMOVE_FROM_GROUP".equals(intent.getAction())
                || "com.brinofen.rentarix.intent.CASIntent.INTENT_JOIN_GROUP_SUCCESS".equals(intent.getAction()))
        {
            initialize();
        }
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout.
     */
    class SystemMsgAdapter extends ArrayAdapter<IMSystemMessage>
    {
        LayoutInflater mInflater;

        public SystemMsgAdapter(Context context, List<IMSystemMessage> imGroups)
        {
            super(context, 0, imGroups);
            mInflater = getLayoutInflater();
        }

        /**
         * Reuses convertView only when it carries a tag; otherwise a new row is inflated and a new
         * holder is filled from it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            SystemMsgHolder holder;
            if ((null == convertView) || (null == convertView.getTag()))
            {
                convertView = mInflater.inflate(R.layout.list_item_system_msg, null);
                holder = new SystemMsgHolder();

                holder.msgType = (TextView) convertView.findViewById(R.id.msg_type);
                holder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
                holder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
                holder.sysMsgFrom = (TextView) convertView.findViewById(R.id.sysMsg_from);
                holder.resultShow = (TextView) convertView.findViewById(R.id.result_show);
                holder.resultSummary = (TextView) convertView.findViewById(R.id.result_summary);

                holder.acceptBtn = (Button) convertView.findViewById(R.id.accept_btn);
                holder.refuseBtn = (Button) convertView.findViewById(R.id.Refuse_btn);

                holder.operationLy = (LinearLayout) convertView.findViewById(R.id.operation_ly);
            }
            else
            {
                holder = (SystemMsgHolder) convertView.getTag();
            }
            final IMSystemMessage imSystemMessage = getItem(position);
            if (null == imSystemMessage)
            {
                return convertView;
            }
            // Type 401 gets the apply label and 403 the invite label. Types 402, 404, 405 and 407
            // get the group notice label. Any other type leaves the label text unchanged.
            if (imSystemMessage.getMessageType() == 401)
            {
                holder.msgType.setText(R.string.str_system_message_type_apply);
            }
            else if (imSystemMessage.getMessageType() == 403)
            {
                holder.msgType.setText(R.string.str_system_message_type_invite);
            }
            else if (imSystemMessage.getMessageType() == 404 || imSystemMessage.getMessageType() == 402
                    || imSystemMessage.getMessageType() == 407 || imSystemMessage.getMessageType() == 405)
            {
                holder.msgType.setText(R.string.str_system_message_group_notice);
            }
            // Prefers the display name resolved from the sender's sip id and falls back to the raw
            // who value.
            String displayName = Global.getDisplayNameBySip(imSystemMessage.getWho());
            holder.nickname.setText(TextUtils.isEmpty(displayName) ? imSystemMessage.getWho() : displayName);
            
            holder.msgTime.setText(DateUtil.getDateString(imSystemMessage.getCurDate(),3).trim());
            holder.resultSummary.setText(imSystemMessage.getVerifyMsg());
            // Resolves the group name in three steps: the contact display name, then the name
            // stored on the conversation thread, then the raw belongTo id.
            String tmp = Global.getContactDisplayName(imSystemMessage.getBelongTo());
            if(TextUtils.isEmpty(tmp))
            {
                tmp=ConsultSQLManager.getInstance().getNameFromImThread(imSystemMessage.getBelongTo());
            }
            if(TextUtils.isEmpty(tmp))
            {
                tmp=imSystemMessage.getBelongTo();
            }
            holder.sysMsgFrom.setText(getString(R.string.str_system_come_from, tmp));
            // State 1 shows the Accept/Refuse buttons and hides the result text. State 4 shows the
            // refused text and state 3 the passed text. Any other state hides both the buttons and
            // the result.
            if (imSystemMessage.getState() == 1)
            {
                holder.operationLy.setVisibility(View.VISIBLE);
                holder.resultShow.setVisibility(View.GONE);
            }
            else
            {
                holder.operationLy.setVisibility(View.GONE);
                holder.resultShow.setVisibility(View.VISIBLE);
                if (imSystemMessage.getState() == 4)
                {
                    holder.resultShow.setText(R.string.str_system_message_operation_result_refuse);
                }
                else if (imSystemMessage.getState() == 3)
                {
                    holder.resultShow.setText(R.string.str_system_message_operation_result_through);
                }else{
                    holder.resultShow.setVisibility(View.GONE);
                }
            }
            // Listeners are set again on every bind because rows are reused; each closure captures
            // the notice for this position.
            holder.acceptBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    OperationGroupSystemMsg(3, imSystemMessage);
                }
            });
            holder.refuseBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    OperationGroupSystemMsg(4, imSystemMessage);
                }
            });
            return convertView;
        }

        /**
         * isAccept is 3 for accept and 4 for refuse, and it maps to confirm 0 or 1. For example, a
         * refuse gives isAccept 4 and confirm 1. Type 401 sends a join verification with the group
         * and applicant. Type 403 answers an invite with the group only. Both shared fields are
         * written under the class lock before the request is sent.
         */
        protected void OperationGroupSystemMsg(int isAccept, IMSystemMessage imSystemMessage)
        {
            showConnectionProgress(0, getString(R.string.str_dialog_message_default));
            synchronized (SystemMsgActivity.class)
            {
                currentMessageId = imSystemMessage.getId();
                operationType = isAccept;
                int confirm = isAccept == 3 ? 0 : 1;
                if (imSystemMessage.getMessageType() == 401)
                {
                    ContactService.getInstance().doVerifyJoinGroup(SystemMsgActivity.this,
                            imSystemMessage.getBelongTo(), imSystemMessage.getWho(), confirm);
                }
                else if (imSystemMessage.getMessageType() == 403)
                {
                    ContactService.getInstance().doAnswerInviteGroup(SystemMsgActivity.this,
                            imSystemMessage.getBelongTo(), confirm);
                }
            }

        }

        /**
         * Caches a row's views so getView avoids repeated findViewById calls when a tagged row is
         * reused.
         */
        class SystemMsgHolder
        {
            TextView msgType;

            TextView nickname;

            TextView msgTime;

            TextView sysMsgFrom;

            TextView resultShow;

            TextView resultSummary;

            Button acceptBtn;

            Button refuseBtn;

            LinearLayout operationLy;
        }
    }

    /**
     * For keys 201025 and 201024, broadcasts a group list update and, once an operation has been
     * recorded, stores status 3 for accept or 4 otherwise. For 201025 with a group id found, it
     * also queries that group and returns early. That skips the reload and keeps the progress
     * dialog up until the 201013 reply. Only SQLException is caught; other exceptions leave the
     * method before the reload.
     */
    @Override
    protected void onUpdateUI(Document doc) throws Exception
    {
        try
        {
            String id = doc.getRequestKey();
            if ("201025".equals(id) || "201024".equals(id))
            {
                sendBroadcast(new Intent("com.brinofen.rentarix.intent.CASIntent.ACTION_UPDATE_GROUPLIST"));
                if (currentMessageId > 0)
                {
                    DeptEmploSQlManager.getInstance().updateNoticeMessageOperationStatus(currentMessageId,
                            operationType == 3 ? 3 : 4);
                    if ("201025".equals(id))
                    {
                        String gtoup_id = DeptEmploSQlManager.getInstance().queryGtroupId(currentMessageId);
                        if (!TextUtils.isEmpty(gtoup_id))
                        {
                            ContactService.getInstance().doQueryGroupWithGroupId(SystemMsgActivity.this, gtoup_id);
                            return;
                        }
                    }
                }
            }
            else if ("201013".equals(id))
            {
                // Under key 201013 the Document is cast to IMGroup, so this branch depends on that
                // reply type.
                IMGroup group = (IMGroup) doc;
                if (null != group)
                {
                    // operationType still holds the choice from the operation that started the
                    // chain: accept gives joined 1, and anything else gives 0.
                    int isjoined = operationType == 3 ? 1 : 0;
                    group.setJoined(isjoined);
                    List<IMGroup> imGroups = new ArrayList<IMGroup>();
                    imGroups.add(group);
                    SQLiteManager.getInstance().updateIMGroupAllInfos(imGroups, isjoined);
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        initialize();
        closeConnectionProgress();
    }

    /**
     * -1 until the first button press, then 3 for accept or 4 for refuse. onUpdateUI treats every
     * value other than 3 as refuse.
     */
    int operationType = -1;

    /**
     * Only the progress dialog is closed; currentMessageId and operationType keep their values and
     * the list is not reloaded.
     */
    @Override
    public void onError(String requestId, Exception error)
    {
        super.onError(requestId, error);
        closeConnectionProgress();
    }

}
