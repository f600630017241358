/*
 * Checks the server for a newer client version and records it locally. beginUpdate can show a
 * cancelable progress dialog, then asks ContactService to fetch the version and passes itself as
 * the UICallback. Results are posted to the main looper, so dialog and toast work runs there
 * whichever thread delivers them. When the reply is a ClientAuthInfo for request key 101012 and
 * its version is higher than the installed one, the version fields are written to the stored auth
 * info, the cached copy is reloaded, version_update is set and the callback runs. Progress mode
 * also toasts "newest" or "failed"; silent mode shows nothing.
 */
package com.brinofen.rentarix.ui.plugin.updater;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.ContactService;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.sqlite.SQLiteManager;
import com.brinofen.rentarix.ui.preference.SystemConfigPrefs;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.ToastUtil;

/**
 * 版本检测: 向主服务器查询最新版本 (GetVersion), 有新版本时写入注册信息、
 * 置 version_update, 再通知 CheckVersionUpdate
 */
public class Updater implements UICallback {

	private static final String TAG = LogUtil.getLogUtilsTag(Updater.class);

	private final Context mContext;
	private final boolean mShowProgress;
	private final DialogInterface.OnCancelListener mOnCancelListener;
	/**
	 * Bound to the main looper, so posted runnables can touch dialogs and toasts.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Read when the reply is handled, so it must be set before then to be notified.
	 */
	private CheckVersionUpdate mCallBack;
	/**
	 * Created only in progress mode, and cleared once the reply or error is handled.
	 */
	private ProgressDialog mProgressDialog;

	private Updater(Context context, boolean showProgress, DialogInterface.OnCancelListener listener) {
		mContext = context;
		mShowProgress = showProgress;
		mOnCancelListener = listener;
	}

	/**
	 * 显示进度框检测, 结果提示
	 */
	public static Updater showWithProgress(Context context, DialogInterface.OnCancelListener listener) {
		return new Updater(context, true, listener);
	}

	/**
	 * 后台检测, 不提示
	 */
	public static Updater updaterSilence(Context context) {
		return new Updater(context, false, null);
	}

	public void setCallBack(CheckVersionUpdate callBack) {
		mCallBack = callBack;
	}

	/**
	 * 开始检测
	 * @param type 1 手动检测
	 */
	public void beginUpdate(int type) {
		// Without registration info no request is sent.
		if (Global.clientInfo() == null) {
			LogUtil.w(TAG, "beginUpdate: user is not register.");
			return;
		}
		if (mShowProgress) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getString(R.string.updater_checking));
			mProgressDialog.setCancelable(true);
			// Cancelling only closes the dialog and calls the listener; the request goes on, and
			// its reply is still handled.
			if (mOnCancelListener != null) {
				mProgressDialog.setOnCancelListener(mOnCancelListener);
			}
			mProgressDialog.show();
		}
		ContactService.getInstance().doCheckClientVersion(this);
	}

	@Override
	public void onProcess(Document doc) {
		boolean hasNew = false;
		// Any other document or request key counts as no new version.
		if (doc instanceof ClientAuthInfo && "101012".equals(doc.getRequestKey())) {
			ClientAuthInfo version = (ClientAuthInfo) doc;
			// Compares the server's client version with the installed version from
			// Global.getVersion().
			hasNew = isNewVersion(version.getClientVersion(), Global.getVersion());
			if (hasNew) {
				// Saved before posting, so the stored info is already updated when the callback
				// runs.
				saveNewVersion(version);
			}
		}
		final boolean notify = hasNew;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissProgress();
				if (notify) {
					if (mCallBack != null) {
						mCallBack.onUpdateVersoin();
					}
				} else if (mShowProgress) {
					ToastUtil.showMessage(R.string.updater_newest);
				}
			}
		});
	}

	@Override
	public void onError(String key, final Exception exception) {
		// The key is not checked; every error is handled the same way.
		LogUtil.e(TAG, "check version error " + exception);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				dismissProgress();
				if (mShowProgress) {
					ToastUtil.showMessage(R.string.updater_check_failed);
				}
			}
		});
	}

	/**
	 * 新版本信息写入注册信息, 并标记有新版本
	 */
	private void saveNewVersion(ClientAuthInfo version) {
		ClientAuthInfo info = Global.clientInfo();
		if (info == null) {
			return;
		}
		ContentValues values = new ContentValues();
		// CLIENTVERSION and NEWVERSION both get the server version, which AppUpdaterUI then shows.
		values.put("CLIENTVERSION", version.getClientVersion());
		values.put("NEWVERSION", version.getClientVersion());
		values.put("CLIENTVERDESC", version.getClientVerdesc());
		values.put("CLIENTUPDATETAG", version.getClientUpdateTag());
		values.put("DOWNLOADADDR", version.getDownloadAddr());
		SQLiteManager.getInstance().updateClientAuthInfo(info.getUserid(), values);
		// Replaces the application's cached auth info with a fresh read of the stored row.
		CASApplication.getInstance().setClientAuthInfo(SQLiteManager.getInstance().queryClientAuthInfo());
		// commit() writes synchronously. This flag switches MainSubMenuHelper's settings title to
		// its new variant.
		SystemConfigPrefs.getSystemConfigPrefs().edit().putBoolean("version_update", true).commit();
	}

	/**
	 * 服务器版本是否高于当前版本 (按点分数字比较, 忽略 _r 之后)
	 */
	static boolean isNewVersion(String server, String current) {
		// An empty server version never counts as newer.
		if (TextUtils.isEmpty(server)) {
			return false;
		}
		// An unknown installed version always counts as older.
		if (TextUtils.isEmpty(current)) {
			return true;
		}
		// For example, server "2.10.1_r5" becomes [2, 10, 1] and current "2.9" becomes [2, 9]. At
		// index 1, 10 > 9, so the result is true.
		String[] s = trimVersion(server).split("\\.");
		String[] c = trimVersion(current).split("\\.");
		// Missing parts count as 0, so "2.0" equals "2". Non-numeric parts also parse as 0.
		for (int i = 0; i < Math.max(s.length, c.length); i++) {
			int sv = i < s.length ? parse(s[i]) : 0;
			int cv = i < c.length ? parse(c[i]) : 0;
			if (sv != cv) {
				return sv > cv;
			}
		}
		// All parts are equal, so the server version is not newer.
		return false;
	}

	private static String trimVersion(String version) {
		// Only the first "_r" counts, and everything from it on is dropped; for example, "3.1_r2"
		// gives "3.1".
		int index = version.indexOf("_r");
		return (index != -1 ? version.substring(0, index) : version).trim();
	}

	private static int parse(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			// Any exception from dismiss is swallowed, for example when the dialog's window is no
			// longer attached.
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		// Cleared even when the dialog was not showing, for example after the user cancelled it.
		mProgressDialog = null;
	}

	/**
	 * Progress and connection notices from the service are not used here.
	 */
	@Override
	public void notifyProgress(String requestKey, int progress) {
	}

	@Override
	public void closeConnectionProgress() {
	}

	@Override
	public void showConnectionProgress(int showType, String requestKey) {
	}
}
