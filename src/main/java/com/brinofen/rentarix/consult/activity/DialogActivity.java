package com.brinofen.rentarix.consult.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.dialog.CCPAlertBuilder;
import com.brinofen.rentarix.dialog.CCPAlertDialog;
import com.brinofen.rentarix.ui.LauncherUI;

/**
 * 帐号在其他设备登录（被踢下线）的提示，由KickOffReceiver启动。
 * 注销已由RLVoiceHelper完成(CCPAppManager.doSwitchLogout)，确认后回到未登录的启动页面。
 */
public class DialogActivity extends Activity {

	private CCPAlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCPAlertBuilder builder = new CCPAlertBuilder(this);
		builder.setCancleble(false)
				.setTitle(R.string.kickoff_title)
				.setMessage(R.string.kickoff_message)
				.setPositiveButton(R.string.kickoff_relogin, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(DialogActivity.this, LauncherUI.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
				});
		mDialog = builder.create();
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
		super.onDestroy();
	}
}
