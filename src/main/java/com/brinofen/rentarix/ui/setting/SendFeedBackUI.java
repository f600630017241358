/*
 * Sends the user's feedback text through ContactService and closes once the matching response
 * reaches onUpdateUI. Empty input is rejected with a toast before any request is made.
 */
package com.brinofen.rentarix.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.ui.CASActivity;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 意见反馈
 */
public class SendFeedBackUI extends CASActivity implements View.OnClickListener {

	private EditText mContentEt;

	@Override
	protected int getLayoutId() {
		return R.layout.send_feedback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.feedback_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return true;
			}
		});
		mContentEt = (EditText) findViewById(R.id.feedback_content_et);
		Button sendBtn = (Button) findViewById(R.id.feedback_send_btn);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = mContentEt.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty and nothing is sent.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showMessage(R.string.feedback_empty);
			return;
		}
		hideSoftKeyboard();
		// The screen stays open after this call; only the response handled in onUpdateUI closes
		// it.
		ContactService.getInstance().doFeedback(this, content);
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Only a document with this request key shows the success toast and closes the screen; any
		// other document is ignored.
		if ("201035".equals(doc.getRequestKey())) {
			ToastUtil.showMessage(R.string.feedback_success);
			finish();
		}
	}
}
