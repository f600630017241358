/*
 * Frame view showing one count line, resolving its child views lazily on the first measure and
 * rebinding the text on every measure pass. In contacts mode it formats mCount; after
 * setChatroomCountType it reads the user's interphones from the database and shows a split total.
 * The stored visibility flag is reapplied after each bind, and the line is only visible when the
 * flag is on and the count is above zero.
 */
package com.brinofen.rentarix.ui.contact;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.model.conference.Interphone;
import com.brinofen.rentarix.sqlite.DeptEmploSQlManager;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.List;

public class ContactCountView extends FrameLayout {
	
	private View mCountFlayout;
	private TextView mCountView;
	/**
	 * Besides the text, this count decides visibility: zero always hides the line.
	 */
	private int mCount = 0;
	private boolean mVisible = true;
	/**
	 * Defaults to contacts; only setChatroomCountType changes it, and nothing switches it back.
	 */
	private int mType = COUNT_CONTACTS;
	public static final int COUNT_CONTACTS = 0x1;
	public static final int COUNT_CHATROOM = 0x2;

	public ContactCountView(Context context) {
		super(context);
		init();
	}

	public ContactCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.contact_count_view, this);
		
	}
	public void setChatroomCountType(){
		mType=COUNT_CHATROOM;
	}
	
	private void bindView() {
		Resources resources = this.getContext().getResources();
		// Example: 5 interphones, 2 of type 1, gives plural chosen by 5 with arguments 3 and 2.
		if (mType!=COUNT_CONTACTS) {
			int count=0;
			// The lookup key is the user id with "@conference.com" appended.
			List<Interphone> interphones=DeptEmploSQlManager.getInstance().getInterphones(Global.clientInfo().getUserid()+"@conference.com");
			mCount=interphones.size();
			for (Interphone interphone : interphones) {
				if(interphone.getType()==1)
				  count+=1;
			}
			
			mCountView.setText(resources.getQuantityString(R.plurals.address_chatroom_contact_count,
					mCount, mCount-count,count));
		} else {
			LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "contact count " + mCount);
			mCountView.setText(resources.getQuantityString(R.plurals.address_contact_count,
					mCount, mCount));
		}
		// Reapplied because the count may have changed during this bind.
		setVisible(mVisible);
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		// Before the first measure the views are null, so only the flag is recorded.
		if (mCountFlayout != null) {
			if (mVisible && mCount > 0) {
				mCountFlayout.setVisibility(View.VISIBLE);
			} else {
				mCountFlayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onMeasure");
		// Views are found once here, on the first measure, after the layout was inflated in init.
		if (mCountFlayout == null) {
			mCountFlayout = findViewById(R.id.contact_count_view_fl);
			mCountView = (TextView) findViewById(R.id.contact_count_tv);
		}
		// Runs on every measure, so chatroom mode queries the database each time the view is
		// measured.
		bindView();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
