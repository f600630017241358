/*
 * Builds the chat row for an outgoing file message. It mirrors the incoming file row: inflate or
 * recycle the outgoing layout, show the file name, formatted size and attachment state, then tag
 * the content area for the adapter's click and long-click listeners. In addition, it passes the
 * position, holder, message and click listener to the inherited getMsgStateResId, and it reports
 * no chatting name. The nested FileTxViewHolder gives cached lazy lookups of the mask, description
 * text, state icon and upload progress bar.
 */
package com.brinofen.rentarix.model.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.ui.base.CCPMaskLayout;
import com.brinofen.rentarix.ui.base.im.CCPTextView;
import com.brinofen.rentarix.ui.im.ChattingItemContainer;
import com.brinofen.rentarix.ui.im.ChattingUI;
import com.brinofen.rentarix.ui.im.ViewHolderTag;
import com.brinofen.rentarix.ui.im.holder.FileRowViewHolder;
import com.brinofen.rentarix.ui.im.utils.IMAttachMentManager;

public class FileTxRow extends BaseChattingRow {

	public FileTxRow(int anInt) {
		super(anInt);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Reuse depends only on the recycled view having a tag; the holder type is not compared
		// with mRowType.
		if (convertView == null || convertView.getTag() == null) {
			convertView = new ChattingItemContainer(inflater,
					R.layout.chatting_item_file_to);
			FileRowViewHolder txViewHolder = new FileRowViewHolder(mRowType);
			convertView.setTag(txViewHolder.initBaseHolder(convertView, false));
		}

		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder tag,
			IMessageDetail message, int position) {
		FileRowViewHolder holder = (FileRowViewHolder) tag;
		// 为控件赋值
		if (message != null) {
			final IMessageDetail info = message;
			// 为控件赋值
			IMAttachMentManager.getInstance().setFileName(holder.contentTv,
					info.getMessageBody());
			final String fileSize = info.getFileSize();
			// A null, empty or literal "null" size is formatted as the empty string, exactly as in
			// the incoming row.
			if (TextUtils.isEmpty(fileSize) || "null".equals(fileSize)) {
				holder.mFileSize.setText(IMAttachMentManager.getInstance()
						.getFileSize(""));
			} else {
				holder.mFileSize.setText(IMAttachMentManager.getInstance()
						.getFileSize(fileSize));
			}
			info.getAttachState();
			// The attachment state is looked up by message id in IMAttachMentManager on each bind.
			final int state = IMAttachMentManager.getInstance()
					.obtainAttachState(info.getMessageId());
			IMAttachMentManager.getInstance().setState(holder.mAttachState,
					state);
			// The inherited helper receives the same adapter click listener that the content area
			// gets below, along with the position, holder and message.
			getMsgStateResId(position, holder, message, ((ChattingUI) context)
					.getAdapterForce(false).getOnClickListener());

			ViewHolderTag viewTag = ViewHolderTag.createTag(message,
					1, position);
			// The tag carries the message and position, so the adapter's shared listeners can
			// identify which file was tapped or long-pressed.
			holder.mContent.setTag(viewTag);
			holder.mContent.setOnClickListener(((ChattingUI) context)
					.getAdapterForce(false).getOnClickListener());
			holder.mContent.setOnLongClickListener(((ChattingUI) context)
					.getAdapterForce(false).getOnLongClickListener());
		}
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View v,
			IMessageDetail msgInfo) {
		// No menu items are added for this row.
		return false;
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.FILE_ROW_TRANSMIT.ordinal();
	}

	/**
	 * Every getter finds its child in the base view on first use and caches it; there are no
	 * setters.
	 */
	public static class FileTxViewHolder extends BaseHolder {

		public FileTxViewHolder(View baseView) {
			super(baseView);
		}

		private ProgressBar uploadingPb;
		private ImageView imageViewState;
		private CCPMaskLayout maskLayout;
		private CCPTextView descTextView;

		public CCPMaskLayout getMaskLayout() {
			if (maskLayout == null) {
				maskLayout = (CCPMaskLayout) getBaseView().findViewById(
						R.id.chatting_avatar_mask);
			}
			return maskLayout;
		}

		public CCPTextView getDescTextView() {
			if (descTextView == null) {
				descTextView = (CCPTextView) getBaseView().findViewById(
						R.id.chatting_content_itv);
			}
			return descTextView;
		}

		public ImageView getImageViewState() {
			if (imageViewState == null) {
				imageViewState = (ImageView) getBaseView().findViewById(
						R.id.chatting_state_iv);
			}
			return imageViewState;
		}

		public ProgressBar getUploadingPb() {
			if (uploadingPb == null) {
				uploadingPb = (ProgressBar) getBaseView().findViewById(
						R.id.uploading_pb);
			}
			return uploadingPb;
		}

	}

	@Override
	protected boolean displayChattingName(ChattingUI ui) {
		// This override makes the row report no chatting name for any ChattingUI.
		return false;
	}
}
