package com.brinofen.rentarix.ui.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.BaseHolder;
import com.brinofen.rentarix.model.im.BaseChattingRow;
import com.brinofen.rentarix.model.im.ChattingRowType;
import com.brinofen.rentarix.model.im.DescriptionVipTxRow;
import com.brinofen.rentarix.model.im.DyeingTemplateRow;
import com.brinofen.rentarix.model.im.FileRxRow;
import com.brinofen.rentarix.model.im.FileTxRow;
import com.brinofen.rentarix.model.im.IChattingRow;
import com.brinofen.rentarix.model.im.IMessageDetail;
import com.brinofen.rentarix.model.im.ImageRxRow;
import com.brinofen.rentarix.model.im.ImageTxRow;
import com.brinofen.rentarix.model.im.VoIPVideoCallRxRow;
import com.brinofen.rentarix.model.im.VoIPVideoCallTxRow;
import com.brinofen.rentarix.model.im.VoiceRxRow;
import com.brinofen.rentarix.model.im.VoiceTxRow;
import com.brinofen.rentarix.ui.im.holder.SystemViewHolder;
import com.brinofen.rentarix.utils.CCPChattingTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 聊天消息列表：按 ChattingRowType 把每条消息交给对应的行
 */
public class ChattingListAdapter extends BaseAdapter {

	private ChattingUI mContext;
	private LayoutInflater mInflater;
	private List<IMessageDetail> mMessages = new ArrayList<IMessageDetail>();
	/**
	 * One row handler per view type, created on first use and reused for every message of that
	 * type.
	 */
	private HashMap<Integer, IChattingRow> mRowItems = new HashMap<Integer, IChattingRow>();

	/** 正在播放的语音的位置 */
	public int mVoicePosition = -1;

	private View.OnClickListener mOnClickListener;
	private View.OnLongClickListener mOnLongClickListener;

	/** 多选模式 */
	private boolean mChoiceMode = false;
	/**
	 * Keyed by message id, so a message is selected at most once; the linked map keeps selection
	 * order for getChoiceMessages.
	 */
	private LinkedHashMap<Long, IMessageDetail> mChoiceMessages = new LinkedHashMap<Long, IMessageDetail>();

	public ChattingListAdapter(ChattingUI context, String recipients) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mOnClickListener = new ChattingListClickListener(context, recipients);
		mOnLongClickListener = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press does nothing in choice mode or on views not tagged with a
				// ViewHolderTag.
				if (mChoiceMode || !(v.getTag() instanceof ViewHolderTag)) {
					return false;
				}
				// The menu listener is set just before showing, so mContext builds the menu for
				// this view.
				v.setOnCreateContextMenuListener(mContext);
				return v.showContextMenu();
			}
		};
	}

	public void setMessages(List<IMessageDetail> messages) {
		// null becomes an empty list; a given list is kept as is, not copied.
		mMessages = messages == null ? new ArrayList<IMessageDetail>() : messages;
		notifyDataSetChanged();
	}

	public List<IMessageDetail> getMessages() {
		return mMessages;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public View.OnLongClickListener getOnLongClickListener() {
		return mOnLongClickListener;
	}

	public void setVoicePosition(int position) {
		mVoicePosition = position;
	}

	/**
	 * 进入多选模式，先选中 detail
	 */
	public void setChoiceMode(IMessageDetail detail) {
		mChoiceMode = true;
		mChoiceMessages.clear();
		// null enters choice mode with nothing selected.
		if (detail != null) {
			mChoiceMessages.put(detail.getId(), detail);
		}
		notifyDataSetChanged();
	}

	public int getChoiceSize() {
		return mChoiceMessages.size();
	}

	public List<IMessageDetail> getChoiceMessages() {
		// A new list; changing it does not change the selection.
		return new ArrayList<IMessageDetail>(mChoiceMessages.values());
	}

	/**
	 * 退出多选模式，恢复点击
	 */
	public void enableClickListener() {
		mChoiceMode = false;
		mChoiceMessages.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public IMessageDetail getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= mMessages.size()) {
			return null;
		}
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every ChattingRowType ordinal is a possible view type, so the count must be the full
		// enum size.
		return ChattingRowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getRowType(getItem(position)).ordinal();
	}

	/**
	 * 消息类型 × 方向 → 行的类型
	 */
	static ChattingRowType getRowType(IMessageDetail detail) {
		// Direction 1 is received; any other value is treated as sent.
		boolean receive = detail.getDirection() == 1;
		switch (detail.getMessageType()) {
		case 2:
			return receive ? ChattingRowType.FILE_ROW_RECEIVED : ChattingRowType.FILE_ROW_TRANSMIT;
		case 3:
			return receive ? ChattingRowType.VOICE_ROW_RECEIVED : ChattingRowType.VOICE_ROW_TRANSMIT;
		case 4:
			return receive ? ChattingRowType.IMAGE_ROW_RECEIVED : ChattingRowType.IMAGE_ROW_TRANSMIT;
		case 5:
			return ChattingRowType.TIME_ROW;
		case 6:
			return ChattingRowType.SYSTEM_ROW;
		case 7:
			return ChattingRowType.CHATTING_DYEING_TEMPLATE;
		// Types 8, 9 and 10 share the video call rows.
		case 8:
		case 9:
		case 10:
			return receive ? ChattingRowType.VOIP_VIDEO_CALL_ROW_RECEIVED
					: ChattingRowType.VOIP_VIDEO_CALL_ROW_TRANSMIT;
		// Type 12 always uses the sent layout, whatever the direction.
		case 12:
			return ChattingRowType.DESCRIPTION_VIP_ROW_TRANSMIT;
		// Unlisted types, e.g. 1 or 11, show as text.
		default:
			return receive ? ChattingRowType.TEXT_ROW_RECEIVED : ChattingRowType.TEXT_ROW_TRANSMIT;
		}
	}

	private IChattingRow getRow(int viewType) {
		IChattingRow row = mRowItems.get(viewType);
		if (row != null) {
			return row;
		}
		switch (ChattingRowType.values()[viewType]) {
		case FILE_ROW_RECEIVED:
			row = new FileRxRow(viewType);
			break;
		case FILE_ROW_TRANSMIT:
			row = new FileTxRow(viewType);
			break;
		case IMAGE_ROW_RECEIVED:
			row = new ImageRxRow(viewType);
			break;
		case IMAGE_ROW_TRANSMIT:
			row = new ImageTxRow(viewType);
			break;
		case VOICE_ROW_RECEIVED:
			row = new VoiceRxRow(viewType);
			break;
		case VOICE_ROW_TRANSMIT:
			row = new VoiceTxRow(viewType);
			break;
		case VOIP_VIDEO_CALL_ROW_RECEIVED:
			row = new VoIPVideoCallRxRow(viewType);
			break;
		case VOIP_VIDEO_CALL_ROW_TRANSMIT:
			row = new VoIPVideoCallTxRow(viewType);
			break;
		case DESCRIPTION_VIP_ROW_TRANSMIT:
			row = new DescriptionVipTxRow(viewType);
			break;
		case CHATTING_DYEING_TEMPLATE:
			row = new DyeingTemplateRow(viewType);
			break;
		case TEXT_ROW_RECEIVED:
			row = new TextRow(viewType, true);
			break;
		case TEXT_ROW_TRANSMIT:
			row = new TextRow(viewType, false);
			break;
		case TIME_ROW:
			row = new TimeRow(viewType);
			break;
		// SYSTEM_ROW and any other type not listed get the system row.
		default:
			row = new SystemRow(viewType);
			break;
		}
		mRowItems.put(viewType, row);
		return row;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IMessageDetail detail = getItem(position);
		IChattingRow row = getRow(getItemViewType(position));
		View view = row.buildChatView(mInflater, convertView);
		BaseHolder holder = (BaseHolder) view.getTag();
		row.buildChattingBaseData(mContext, holder, detail, position);

		if (holder.checkBox != null) {
			// Clear the old listener first: setChecked on a reused view would otherwise fire the
			// previous message's listener and change its selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			// Time rows (type 5) never get a checkbox.
			if (mChoiceMode && detail.getMessageType() != 5) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(mChoiceMessages.containsKey(detail.getId()));
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							mChoiceMessages.put(detail.getId(), detail);
						} else {
							mChoiceMessages.remove(detail.getId());
						}
						// Lets the activity update the footer on every toggle.
						mContext.onChoiceChanged(getChoiceSize());
					}
				});
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
		}
		if (holder.chattingMaskView != null) {
			// In choice mode the mask covers every row that has one.
			holder.chattingMaskView.setVisibility(mChoiceMode ? View.VISIBLE : View.GONE);
		}
		return view;
	}

	/**
	 * 文本消息行
	 */
	static class TextRow extends BaseChattingRow {
		private boolean mReceive;

		TextRow(int rowType, boolean receive) {
			super(rowType);
			mReceive = receive;
		}

		@Override
		public View buildChatView(LayoutInflater inflater, View convertView) {
			if (convertView == null) {
				convertView = new ChattingItemContainer(inflater,
						mReceive ? R.layout.chatting_item_from : R.layout.chatting_item_to);
				// The holder is built once per new view; reused views keep theirs.
				convertView.setTag(new TextHolder(mRowType).initBaseHolder(convertView, mReceive));
			}
			return convertView;
		}

		@Override
		protected void buildChattingData(Context context, BaseHolder baseHolder,
				IMessageDetail detail, int position) {
			final TextHolder holder = (TextHolder) baseHolder;
			final ChattingUI ui = (ChattingUI) context;
			ChattingListAdapter adapter = ui.getAdapterForce(false);
			holder.contentTv.setText(detail.getMessageBody());
			holder.contentTv.setTag(ViewHolderTag.createTag(detail, 0, position));
			holder.contentTv.setOnLongClickListener(adapter.getOnLongClickListener());
			// 双击全屏显示
			final GestureDetector detector = new GestureDetector(context,
					new GestureDetector.SimpleOnGestureListener() {
						@Override
						public boolean onDoubleTap(MotionEvent e) {
							return ui.getViewPreviewHelper().postPreviewView(holder.contentTv);
						}
					});
			// Returning false lets long press and click still reach the view; the detector only
			// watches for a double tap.
			holder.contentTv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					detector.onTouchEvent(event);
					return false;
				}
			});
			if (!mReceive) {
				getMsgStateResId(position, holder, detail, adapter.getOnClickListener());
				if (holder.sendingView != null) {
					// Progress shows only while send status is 2.
					holder.sendingView.setVisibility(detail.getSendStatus() == 2 ? View.VISIBLE
							: View.GONE);
				}
			}
			// Avatar clicks are allowed only on received rows.
			mChattingAvatarClickable = mReceive;
		}

		@Override
		public boolean onCreateRowContextMenu(ContextMenu menu, View targetView,
				IMessageDetail detail) {
			return false;
		}

		@Override
		public int getChatViewType() {
			return mRowType;
		}

		@Override
		protected boolean displayChattingName(ChattingUI ui) {
			return mReceive;
		}
	}

	static class TextHolder extends BaseHolder {
		TextView contentTv;
		View sendingView;

		TextHolder(int rowType) {
			super(rowType);
		}

		BaseHolder initBaseHolder(View baseView, boolean receive) {
			super.initBaseHolder(baseView);
			chattingTime = (TextView) baseView.findViewById(R.id.chatting_time_tv);
			chattingUser = (TextView) baseView.findViewById(R.id.chatting_user_tv);
			checkBox = (CheckBox) baseView.findViewById(R.id.chatting_checkbox);
			chattingMaskView = baseView.findViewById(R.id.chatting_maskview);
			contentTv = (TextView) baseView.findViewById(R.id.chatting_content_itv);
			clickAreaView = contentTv;
			if (!receive) {
				// Only sent layouts have state and progress views; for received rows these stay
				// null.
				uploadState = (ImageView) baseView.findViewById(R.id.chatting_state_iv);
				sendingView = baseView.findViewById(R.id.uploading_pb);
			}
			return this;
		}
	}

	/**
	 * 时间分隔行
	 */
	static class TimeRow extends BaseChattingRow {

		TimeRow(int rowType) {
			super(rowType);
		}

		@Override
		public View buildChatView(LayoutInflater inflater, View convertView) {
			if (convertView == null) {
				convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_time);
				BaseHolder holder = new BaseHolder(mRowType).initBaseHolder(convertView);
				convertView.setTag(holder);
			}
			return convertView;
		}

		@Override
		public void buildChattingBaseData(Context context, BaseHolder baseHolder,
				IMessageDetail detail, int position) {
			// Skips the inherited base bind; only the time text is set.
			buildChattingData(context, baseHolder, detail, position);
		}

		@Override
		protected void buildChattingData(Context context, BaseHolder baseHolder,
				IMessageDetail detail, int position) {
			TextView time = (TextView) baseHolder.getBaseView().findViewById(R.id.chatting_time_tv);
			time.setText(CCPChattingTime.getChattingItemTime(context, detail.getCreateDate(), false));
		}

		@Override
		public boolean onCreateRowContextMenu(ContextMenu menu, View targetView,
				IMessageDetail detail) {
			return false;
		}

		@Override
		public int getChatViewType() {
			return mRowType;
		}
	}

	/**
	 * 系统提示行（群组通知）
	 */
	static class SystemRow extends BaseChattingRow {

		SystemRow(int rowType) {
			super(rowType);
		}

		@Override
		public View buildChatView(LayoutInflater inflater, View convertView) {
			if (convertView == null) {
				convertView = new ChattingItemContainer(inflater, R.layout.chatting_item_system);
				SystemViewHolder holder = new SystemViewHolder(mRowType);
				holder.initBaseHolder(convertView);
				// The holder keeps the text view so binding does not search for it again.
				holder.mSystemView = (TextView) convertView.findViewById(R.id.chatting_system_tv);
				convertView.setTag(holder);
			}
			return convertView;
		}

		@Override
		public void buildChattingBaseData(Context context, BaseHolder baseHolder,
				IMessageDetail detail, int position) {
			// Skips the inherited base bind; only the body text is set.
			buildChattingData(context, baseHolder, detail, position);
		}

		@Override
		protected void buildChattingData(Context context, BaseHolder baseHolder,
				IMessageDetail detail, int position) {
			((SystemViewHolder) baseHolder).mSystemView.setText(detail.getMessageBody());
		}

		@Override
		public boolean onCreateRowContextMenu(ContextMenu menu, View targetView,
				IMessageDetail detail) {
			return false;
		}

		@Override
		public int getChatViewType() {
			return mRowType;
		}
	}
}
