/*
 * Builds the chat row for an outgoing VIP description message. buildChatView creates or recycles
 * the item container and its DescriptionVipViewHolder. buildChattingData then tags the VIP block
 * with the message and list position and points its clicks at the chat adapter's listener. The row
 * adds one copy entry to the context menu and reports no chatting name.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.ui.im.ChattingItemContainer;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.ui.im.holder.DescriptionVipViewHolder;

public class DescriptionVipTxRow extends BaseChattingRow {
    private String TAG = "DescriptionCallTxRow";

    public DescriptionVipTxRow(int anInt) {
        super(anInt);
    }

    @Override
    public View buildChatView(LayoutInflater inflater, View convertView) {
        // The view is rebuilt when there is nothing to recycle or when the recycled holder's type
        // differs from mRowType. Reusing a holder of another row type would fail the
        // DescriptionVipViewHolder cast in buildChattingData.
        if (convertView == null || ((BaseHolder) convertView.getTag()).getType() != mRowType) {
            convertView = new ChattingItemContainer(inflater, R.layout.chatting_vip_item_to);
            DescriptionVipViewHolder holder = new DescriptionVipViewHolder(mRowType);
            // The false flag matches what FileTxRow passes for its outgoing layout; FileRxRow
            // passes true for its incoming one.
            convertView.setTag(holder.initBaseHolder(convertView, false));
        }
        return convertView;
    }

    @Override
    public void buildChattingData(final Context context, BaseHolder tag, final IMessageDetail message, final int position) {
        DescriptionVipViewHolder holder = (DescriptionVipViewHolder) tag;
        // The listener comes from the adapter rather than being created per row. The tag is how a
        // click on this block is traced back to its message and position.
        ViewHolderTag viewTag = ViewHolderTag.createTag(message, 8, position);
        holder.ll_vip.setTag(viewTag);
        holder.ll_vip.setOnClickListener(((ChattingUI) context).getAdapterForce(false).getOnClickListener());
        mChattingAvatarClickable = true;
    }

    @Override
    public int getChatViewType() {
        return ChattingRowType.DESCRIPTION_VIP_ROW_TRANSMIT.ordinal();
    }

    @Override
    public boolean onCreateRowContextMenu(ContextMenu menu, View v, IMessageDetail msgInfo) {
        ViewHolderTag tag = (ViewHolderTag) v.getTag();
        // The row's list position is used as the menu group id, which lets the selection be mapped
        // back to the row that opened the menu.
        menu.add(tag.position, 1, 0, R.string.chatting_copy);
        return false;
    }

    @Override
    protected boolean displayChattingName(ChattingUI ui) {
        // This override makes the row report no chatting name for any ChattingUI.
        return false;
    }

}
