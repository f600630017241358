/*
 * Base fragment that places a subclass layout under an optional title bar inside a shared root
 * view, and moves network results onto one Handler. Results arrive through onProcess or onError,
 * which wrap them in Messages tagged with a what code. handleMessage then either passes a
 * successful Document to the subclass's onUpdateUI or shows an error toast, and releases the
 * Document afterwards. Subclasses register broadcast actions through registerReceiver, which adds
 * two fixed actions to theirs. A service-destroyed broadcast restarts HSCoreService.
 */
package com.brinofen.rentarix.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brinofen.rentarix.R;
import com.brinofen.rentarix.core.UICallback;
import com.brinofen.rentarix.core.contact.ContactsException;
import com.brinofen.rentarix.core.net.HandlerException;
import com.brinofen.rentarix.core.tools.ServerException;
import com.brinofen.rentarix.model.Document;
import com.brinofen.rentarix.service.HSCoreService;
import com.brinofen.rentarix.ui.base.CCPImageButton;
import com.brinofen.rentarix.ui.base.CCPTitleViewBase;
import com.brinofen.rentarix.utils.DensityUtil;
import com.brinofen.rentarix.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment基类控件，该基类维护了更新界面的功能和部分生命周期
 */

@SuppressLint("NewApi")
public abstract class CASFragment extends Fragment implements
		UICallback {

	/**
	 * Holds the subclass layout; stays null when getLayoutId returns -1.
	 */
	private ViewGroup mContentView;

	/**
	 * The root is inflated once and reused on later onCreateView calls, so the view tree and its
	 * state survive view recreation.
	 */
	private View mLayoutListenerView;

	private CCPTitleViewBase mTitleViewBase;

	private LinearLayout mCCProotView;

	/**
	 * finish reads this to choose between finishing the activity and popping the back stack.
	 */
	private boolean isFinish = false;

	private InternalReceiver internalReceiver;

	/**
	 * 布局的唯一ID
	 */
	protected abstract int getLayoutId();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (mLayoutListenerView == null) {
			mLayoutListenerView = inflater.inflate(R.layout.ccp_fragment, null);
			mCCProotView = (LinearLayout) mLayoutListenerView
					.findViewById(R.id.ccp_root_view);

			// The title is sized MATCH_PARENT wide (-1) and 50 units high, converted by
			// DensityUtil.
			if (getTitleLayoutId() != -1) {
				mCCProotView.addView(inflater.inflate(getTitleLayoutId(), null), -1,
						DensityUtil.getMetricsDensity(getActivity(), 50.0F));
			}

			if (getLayoutId() != -1) {
				mContentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
				mCCProotView.addView(mContentView, -1, -1);
			}
			mTitleViewBase = new CCPTitleViewBase(mLayoutListenerView);
			// The title starts hidden; a subclass calls setTitleVisibility to show it.
			setTitleVisibility(View.GONE);
		}
		// A reused root may still be attached to the old container, and Android throws if a view
		// that has a parent is added again, so it is detached first.
		ViewGroup mViewRoot = (ViewGroup) mLayoutListenerView.getParent();
		if(mViewRoot != null) {
			mViewRoot.removeView(mLayoutListenerView);	
		}
		
		return mLayoutListenerView;
	}

	/**
	 * A null array registers nothing, not even the two fixed actions.
	 */
	protected final void registerReceiver(String[] actionArray) {
		if (actionArray != null) {
			IntentFilter intentfilter = new IntentFilter();
			for (String action : actionArray) {
				intentfilter.addAction(action);
			}
			intentfilter
					.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
			intentfilter
					.addAction("com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE");
			// One receiver instance is reused, so unRegisterReceiver and onDetach remove the same
			// object.
			if (internalReceiver == null) {
				internalReceiver = new InternalReceiver();
			}
			getActivity().registerReceiver(internalReceiver, intentfilter);
		}
	}

	protected final void unRegisterReceiver() {
		if (internalReceiver != null) {
			getActivity().unregisterReceiver(internalReceiver);
		}
	}

	/**
	 * This default only reacts to the service-destroyed action, restarting the service with no
	 * action set.
	 */
	protected void handleReceiver(Context context, Intent intent) {
		if (intent != null
				&& "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY"
						.equals(intent.getAction())) {
			startService("");
		}
	}

	protected final void startService(String action) {

		Intent service = new Intent(getActivity().getApplicationContext(), HSCoreService.class);
		// A null or empty action leaves the intent without an action.
		if (action != null && !action.equals("")) {
			service.setAction(action);
		}
		getActivity().startService(service);
	}
	
	public int getTitleLayoutId() {
		return R.layout.ccp_title;
	}

	@Deprecated
	public final void setTitleText(CharSequence text) {
		if (mTitleViewBase != null) {
			mTitleViewBase.setCCPTitleViewText(text);
		}
	}
	
	@Deprecated
	public final void setRightTitleText(CharSequence text) {
		if (mTitleViewBase != null) {
			mTitleViewBase.setCCPRightTitleViewText(text);
		}
	}

	/**
	 * This searches getView(), so it only works after onCreateView has returned.
	 */
	public final View findViewById(int paramInt) {
		return getView().findViewById(paramInt);
	}

	/**
	 * These title helpers use mTitleViewBase directly, so they need onCreateView to have run
	 * first.
	 */
	@Deprecated
	public final CCPImageButton setTitleRBImageResource(int resId, View.OnClickListener l) {
		return mTitleViewBase.setCCPActionImageButton(resId, l);
	}

	@Deprecated
	public final CCPImageButton setTitleBackImage(int resId, View.OnClickListener l) {
		return mTitleViewBase.setCCPBackImageButton(resId, l);
	}

	@Deprecated
	public final void setTitleMuteVisiable(int visibility) {
		mTitleViewBase.setTitleMuteVisiable(visibility);
	}

	@Deprecated
	public final void setTitleVisibility(int visibility) {
		mTitleViewBase.getCCPTitleLinearLayout().setVisibility(visibility);
	}

	/**
	 * The what code comes from the exception type. A ServerException with the message "x" becomes
	 * what 4175 with obj "x", and the handler shows "x" as the toast text.
	 */
	public void onError(String requestKey, Exception ex) {
		Message message = Message.obtain();
		message.obj = ex;
		if (ex instanceof HandlerException) {
			message.what = 4171;
		} else if (ex instanceof ContactsException) {
			message.what = 4173;
		} else if (ex instanceof ServerException) {
			message.obj = ex.getMessage();
			message.what = 4175;
		} else {
			message.what = 4172;
		}
		handler.sendMessage(message);
	}

	/**
	 * Only a back key-down is consumed; every other event returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return false;
	}

	public final void finish() {
		if (getActivity() != null) {
			if (isFinish) {
				getActivity().finish();
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered or is already removed, so the error is swallowed.
		try {
			getActivity().unregisterReceiver(internalReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * The handler runs the result on the looper it was created on, so onUpdateUI does not run on
	 * the caller's thread.
	 */
	@Override
	public final void onProcess(Document document) {
		Message message = Message.obtain();
		message.obj = document;
		message.what = 256;
		handler.sendMessage(message);
	}

	@Override
	public void showConnectionProgress(int progressStyle, String taskName) {

	}

	@Override
	public void closeConnectionProgress() {
	}

	@Override
	public void notifyProgress(String msg, int progress) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics records every subclass under the same page name.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	protected abstract void onUpdateUI(Document document) throws Exception;

	public Handler getHandler() {
		return handler;
	}

	/**
	 * This accepts null because handleMessage calls it in a finally block even when the Document
	 * was null.
	 */
	protected void releaseUIUpdated(Document document) {
		if (document != null) {
			document.released();
		}
	}

	protected String getLogUtilsTag(Class<? extends CASFragment> clazz) {
		// For a subclass named Foo this returns "CASTelephone.Foo".
		return "CASTelephone." + clazz.getSimpleName();
	}

	private class InternalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Forced deactivation broadcasts are ignored here
			if (intent != null
					&& intent.getAction().equals(
							"com.brinofen.rentarix.intent.CASIntent.ACTION_FORCE_DEACTIVE")) {
			} else {
				// Every other action, including the service-destroyed one, goes to the overridable
				// handleReceiver.
				handleReceiver(context, intent);
			}
		}
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment.
	 */
	protected final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			try {

				String errorText = "";
				if (msg.what == 256) {
					Document document = null;
					try {
						document = (Document) msg.obj;
						if (document == null) {
							return;
						}
						// Only respCode "000000" reaches onUpdateUI. Any other code shows respDesc
						// as a toast, or shows nothing when respDesc is empty.
						if (!document.getRespCode().equals("000000")) {
							if (document.getRespDesc() != null
									&& document.getRespDesc().length() != 0) {
								errorText = document.getRespDesc();
							}
						} else {
							onUpdateUI(document);
						}
					} catch (Exception e) {
						// A failed cast or an exception from onUpdateUI becomes the generic
						// server-error toast.
						e.printStackTrace();
						errorText = "无法连接服务器，请稍后重试!";
					} finally {
						releaseUIUpdated(document);
					}
				} else if (msg.what == 4171) {
					errorText = "无法连接到服务器，请检查你的网络或稍后重试";
				} else if (msg.what == 4172
						|| msg.what == 4173) {
					errorText = "无法连接服务器，请稍后重试!";
				} else if (msg.what == 4175) {
					// Both 4175 and 4174 carry their toast text in obj. onError never produces
					// 4174, so it has to come from code that posts through getHandler.
					errorText = (String) msg.obj;
				} else if (msg.what == 4174) {
					errorText = (String) msg.obj;
				}

				// An empty errorText (success, or no description) shows no toast, and nothing is
				// shown once the fragment is detached.
				if (!TextUtils.isEmpty(errorText) && getActivity() != null) {
					Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				// Any failure, including a non-String obj for codes 4174 and 4175, is only logged.
				LogUtil.e(e.getMessage());
			}
		}
	};
}
