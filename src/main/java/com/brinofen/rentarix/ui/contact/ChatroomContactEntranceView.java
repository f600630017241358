/*
 * Compound view that inflates a layout with two entry rows and wires each to an activity. The chat
 * room row starts GroupActivity and the mobile row starts MobileFriendUI, each with an avatar
 * loaded from assets into the row's mask layout. Touching either row hides the soft keyboard when
 * the host context is a CASActivity. setVisible shows or removes the whole container at once.
 */
package com.brinofen.rentarix.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.platformtools.AvatarStorage;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.ui.base.CCPMaskLayout;
import com.brinofen.rentarix.ui.group.GroupActivity;
import com.brinofen.rentarix.utils.LogUtil;

public class ChatroomContactEntranceView extends RelativeLayout {
	public static final String TAG = LogUtil
			.getLogUtilsTag(ChatroomContactEntranceView.class);
	private Context mContext;
	private View mContainer;
	private View mChatroomEntrance;
	private View mEntranceMobile;
	private TextView mMobileTips;

	/**
	 * Returns false so the click listener still runs; this shared listener is attached only to the
	 * mobile row.
	 */
	private final OnTouchListener mOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mContext instanceof CASActivity) {
				((CASActivity) mContext).hideSoftKeyboard();
			}
			return false;
		}
	};

	/**
	 * Each constructor stores the context first, since init's listeners and avatar loading use
	 * mContext.
	 */
	public ChatroomContactEntranceView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ChatroomContactEntranceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ChatroomContactEntranceView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.chatroom_contact_entrance_view,
				this);
		mContainer = this.findViewById(R.id.container);

		mChatroomEntrance = mContainer
				.findViewById(R.id.chatroom_contact_entrance);
		mChatroomEntrance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, GroupActivity.class);
				mContext.startActivity(intent);
			}
		});
		// The chat room row gets its own anonymous listener with the same keyboard-hiding
		// behavior.
		mChatroomEntrance.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mContext instanceof CASActivity) {
					((CASActivity) mContext).hideSoftKeyboard();
				}
				return false;
			}
		});
		// Looked up inside the chat room row; the mobile row below uses a different avatar id,
		// also scoped to its row.
		CCPMaskLayout archMaskLayout = (CCPMaskLayout) mChatroomEntrance
				.findViewById(R.id.chatroom_contact_entrance_avatar_iv);
		ImageView archImageView = (ImageView) archMaskLayout.getContentView();
		AvatarStorage.getAvatarFromAssets(mContext, archImageView,
				"avatar/default_chatroom.png");
		mEntranceMobile = mContainer
				.findViewById(R.id.biz_contact_entrance_mobile);
		mEntranceMobile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MobileFriendUI.class);
				mContext.startActivity(intent);

			}
		});
		mEntranceMobile.setOnTouchListener(mOnTouchListener);
		CCPMaskLayout empMaskLayout = (CCPMaskLayout) mEntranceMobile
				.findViewById(R.id.biz_contact_entrance_avatar_iv);
		ImageView empImageView = (ImageView) empMaskLayout.getContentView();
		AvatarStorage.getAvatarFromAssets(mContext, empImageView,
				"avatar/default_mobilecontact.png");
		// The tip label is found inside the mobile row's mask layout.
		mMobileTips = (TextView) empMaskLayout.findViewById(R.id.tipcnt_tv);
	}

	public void setVisible(boolean visible) {
		LogUtil.d(ChatroomContactEntranceView.TAG,
				"setVisible visible = " + visible
				);
		 // GONE rather than INVISIBLE, so the hidden container takes no layout space.
		 mContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}
