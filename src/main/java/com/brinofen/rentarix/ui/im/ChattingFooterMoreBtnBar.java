/*
 * Bottom bar with a delete button, built by inflating chatting_footer_more_btn_bar into this
 * layout. Callers attach the button's listener in code and enable it from the number of selected
 * messages.
 */
package com.brinofen.rentarix.ui.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brinofen.rentarix.R;

/**
 * 聊天多选时替换输入框的底部操作栏
 */
public class ChattingFooterMoreBtnBar extends LinearLayout {

	/** 删除选中的消息 */
	public static final int BUTTON_DELETE = 1;

	private View mDeleteBtn;

	public ChattingFooterMoreBtnBar(Context context) {
		this(context, null);
	}

	public ChattingFooterMoreBtnBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the inflated views under this LinearLayout, so findViewById on
		// the next line finds the button.
		LayoutInflater.from(context).inflate(R.layout.chatting_footer_more_btn_bar, this, true);
		mDeleteBtn = findViewById(R.id.chatting_more_delete_btn);
	}

	/**
	 * @param button BUTTON_DELETE
	 */
	public void setChattingFooterMoreListener(int button, View.OnClickListener listener) {
		// Any other button code is ignored.
		if (button == BUTTON_DELETE) {
			mDeleteBtn.setOnClickListener(listener);
		}
	}

	/**
	 * 选中条数为 0 时按钮不可用
	 */
	public void setChattingFooterMoreEnabled(int choiceSize) {
		mDeleteBtn.setEnabled(choiceSize > 0);
	}
}
