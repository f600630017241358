/*
 * Shows a sent image message in the chat list and mirrors ImageRxRow, but with the outgoing
 * layout, a holder flag of false and an arrow flag of false. After binding the thumbnail,
 * listeners and aspect-ratio minimum size, it passes the row to the base class's send-state
 * handling. It also turns off the sender name, and its Context must be a ChattingUI.
 */
package com.brinofen.rentarix.model.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.consult.util.ImageUtil;
import com.brinofen.rentarix.core.platformtools.BitmapUtil;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.sqlite.ImgInfoStorage;
import com.brinofen.rentarix.ui.im.ChattingItemContainer;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.ui.im.holder.ImageRowViewHolder;

public class ImageTxRow extends BaseChattingRow {
	
	public ImageTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.IMAGE_ROW_TRANSMIT.ordinal();
	}
	
	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail info) {
		return false;
	}
	
	@Override
	public View buildChatView(LayoutInflater inflater, View view) {
		// Only null triggers inflation; a recycled view's holder type is not checked here.
		if(view == null ){
			view = new ChattingItemContainer(inflater, R.layout.chatting_item_to_picture);
			view.setTag(new ImageRowViewHolder(mRowType).initBaseHolder(view, false));
		}
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void buildChattingData(Context context, BaseHolder tag, IMessageDetail iMessage, int position) {
		ImageRowViewHolder holder = (ImageRowViewHolder) tag;
		if(iMessage != null){
			// The message and position go into the tag that the shared listeners read back on a
			// tap.
			ViewHolderTag viewTag = ViewHolderTag.createTag(iMessage, 3,  position);
			View.OnClickListener onClickListener = ((ChattingUI)context).getAdapterForce(false).getOnClickListener();
			View.OnLongClickListener onLongClickListener = ((ChattingUI)context).getAdapterForce(false).getOnLongClickListener();
			
			Bitmap content = ImgInfoStorage.getInstance().getThumbBitmap(iMessage.getFileLocalPath(),2.0f);
			// Passes false where ImageRxRow passes true, so the two rows get different arrow
			// bitmaps from the same thumbnail.
			holder.chattingContentIv.setImageBitmap(ImageUtil.getBmpWithArrow(content, false));
			holder.chattingContentIv.setTag(viewTag);
			holder.chattingContentIv.setOnClickListener(onClickListener);
			holder.chattingContentIv.setOnLongClickListener(onLongClickListener);
			
			if(iMessage.getImageOptions() != null && (iMessage.getImageOptions().height != 0)){
				int smallImageWidth = BitmapUtil.getImageMinWidth(context);
				holder.chattingContentIv.setMinimumWidth(smallImageWidth);
				// For example, min width 200 with options 450 high and 300 wide gives 200*450/300
				// = 300; tall images get a taller minimum and wide images a shorter one.
				holder.chattingContentIv.setMinimumHeight(smallImageWidth * iMessage.getImageOptions().height / iMessage.getImageOptions().width);
			}
			
			// Hands the position, holder, message and click listener to the base row's
			// getMsgStateResId, which the received image row does not call.
			this.getMsgStateResId(position, holder, iMessage, onClickListener);
		}
	}
	
	/**
	 * Returns false for every ChattingUI, whatever that screen's state.
	 */
	@Override
	protected boolean displayChattingName(ChattingUI ui) {
		return false;
	}

}
