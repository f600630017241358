/*
 * Shows the user's conference rooms in a list, read from the local database each time the screen
 * resumes, and joins a room when its row is tapped. onCreate builds the list, its empty-state text
 * and a non-selectable count footer, and onResume loads the rows into ConferenceListAdapter. While
 * loading, the adapter records one row index in talkroomIndex. When drawing, it writes a section
 * heading above row 0 and above that recorded row. A tap passes the room number to CCPAppManager,
 * choosing the chatroom join or the talk-room join by the room's type, and lastJoinTime limits how
 * often a join can start.
 */
package com.brinofen.rentarix.ui.chatroom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.CCPAppManager;
import com.brinofen.rentarix.ui.base.CCPMaskLayout;
import com.brinofen.rentarix.ui.contact.ContactCountView;
import com.brinofen.rentarix.utils.Global;

import java.util.List;

public class ChatroomConversation extends CASActivity {
    private ConferenceListAdapter mListAdapter;
    private ListView mChatroomLV;
    private ContactCountView mContactCountView;
    private TextView mEmpty;
    
    /**
     * Time in milliseconds of the last join started from a tap; 0 lets the first tap always pass
     * the three-second check below.
     */
    long lastJoinTime = 0L;
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            Interphone party = mListAdapter.getItem(position);
            if (party != null && !TextUtils.isEmpty(party.getConferenceNo())) {
                // Taps within three seconds of the previous join are ignored. For example, a join
                // at 10000 ms and a tap at 12500 ms differ by 2500, which is not more than 3000,
                // so nothing happens; a gap of exactly 3000 is ignored too.
                if (System.currentTimeMillis() - lastJoinTime > 3000) {
                    
                    // Type 1 joins as a chatroom and passes the user's VoIP account; every other
                    // type goes to the talk-room join.
                    if(party.getType() == 1){
                        // 聊天室
                        CCPAppManager.doJoinChatroomAction(ChatroomConversation.this, party.getConferenceNo(), Global.clientInfo().getVoipAccount());
                    }else{
                        // 实时对讲
                        CCPAppManager.doJoinTalkRoom(ChatroomConversation.this, party.getConferenceNo());
                    }
                    // The timestamp moves only after a join was started, so ignored taps and rows
                    // without a room number do not restart the three-second window.
                    lastJoinTime = System.currentTimeMillis();
                }
            }
        }
    };

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chatroom_address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.app_panel_videoference);
        initViewUI();
    }

    private void initViewUI() {
        mChatroomLV = (ListView) findViewById(R.id.address_contactlist);
        mChatroomLV.setAdapter(null);
        mEmpty = (TextView) findViewById(R.id.empty_voicesearch_tip_tv);
        mEmpty.setVisibility(View.GONE);
        mEmpty.setText(R.string.address_empty_chatroom_tip);
        // The list shows this view whenever the adapter has no rows; until then it stays hidden.
        mChatroomLV.setEmptyView(mEmpty);
        mListAdapter = new ConferenceListAdapter(this);
        mChatroomLV.setOnScrollListener(null);
        mContactCountView = new ContactCountView(this);
        // The footer is added with isSelectable false, so taps on it never reach the item click
        // listener as a room row.
        mChatroomLV.addFooterView(mContactCountView, null, false);

        mChatroomLV.setAdapter(mListAdapter);
        mChatroomLV.setOnItemClickListener(mItemClickListener);

        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                // finish() has already closed the screen; returning false leaves the menu item
                // unconsumed.
                return false;
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rows are looked up again on every resume, under the user id followed by
        // "@conference.com", so rooms changed elsewhere appear when the user comes back.
        List<Interphone> chatroomList = DeptEmploSQlManager.getInstance().getInterphones(Global.clientInfo().getUserid() + "@conference.com");
        mContactCountView.setChatroomCountType();
        mListAdapter.setData(chatroomList);
        // Besides the automatic empty view, the tip is made multi-line with side padding and shown
        // explicitly when no rooms were found.
        if(mListAdapter.getCount() == 0) {
            mEmpty.setSingleLine(false);
            mEmpty.setPadding(40, 0, 40, 0);
            mEmpty.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 聊天列表
     */
    public static class ConferenceListAdapter extends ArrayAdapter<Interphone> {
        /**
         * Index of the row that gets the talk-room heading; setData writes it and getView reads
         * it.
         */
        public int talkroomIndex = 0;
        /**
         * Constructor <code>ConferenceListAdapter</code>
         */
        public ConferenceListAdapter(Context context) {
            super(context, 0);
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setData(List<Interphone> data) {
            // Clearing first makes each call replace the rows rather than append to them; null
            // data leaves the list empty.
            clear();
            if (data != null) {
                int position = 0;
                for (Interphone appEntry : data) {
                    add(appEntry);
                    // Records a position only while talkroomIndex is still 0, so a type-0 entry at
                    // index 0 does not end the search. For example, types [1, 1, 0, 0] give index
                    // 2, and the second type-0 row gets no heading.
                    if(appEntry.getType() == 0 && talkroomIndex == 0) {
                        talkroomIndex = position;
                    }
                    position++;
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder mViewHolder;
            // A recycled row without a tag has no holder, so it is inflated fresh, the same as a
            // missing row.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.chatroom_address_item,
                        parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.catalog = (TextView) convertView
                        .findViewById(R.id.contactitem_catalog);
                mViewHolder.maskLayout = (CCPMaskLayout) convertView
                        .findViewById(R.id.contactitem_avatar);
                mViewHolder.nikeName = (TextView) convertView
                        .findViewById(R.id.contactitem_nick);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            
            Interphone entry = getItem(position);

            if (entry != null) {
                mViewHolder.nikeName.setText(entry.getUserData());
                // Row 0 gets the room heading and the row at talkroomIndex gets the talk-room
                // heading. Every other row hides the heading, because a recycled row may still
                // show one from its earlier position.
                if (position == 0) {
                    mViewHolder.catalog.setVisibility(View.VISIBLE);
                    mViewHolder.catalog.setText(R.string.room_head_name);
                } else if(position == talkroomIndex) {
                    mViewHolder.catalog.setVisibility(View.VISIBLE);
                    mViewHolder.catalog.setText(R.string.talkroom_head_name);
                } else {
                    mViewHolder.catalog.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        static class ViewHolder {
            
            CCPMaskLayout maskLayout;
            TextView nikeName;
            TextView catalog;
        }

        public Context mContext;
        public LayoutInflater mInflater;
    }
}
