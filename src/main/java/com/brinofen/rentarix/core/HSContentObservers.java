/*
 * Watches the system contacts data and call-log providers and debounces their change notices
 * through a handler. Each change removes any pending message of its kind and posts a new one a
 * second later, so a burst of changes is handled once. A contacts change collects mobile numbers
 * and asks the contact service to verify them; a call-log message is received but does no work.
 * initContentObserver must be called to register the observers.
 */
package com.brinofen.rentarix.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.brinofen.rentarix.utils.CheckUtil;

public class HSContentObservers {

	private static final int CONTACTS_CHANGED = 300;
	private static final int CALLLOG_CHANGED = 301;
	private Context context;

	private static HSContentObservers instance;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the singleton.
	 */
	private Handler observerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CONTACTS_CHANGED:
				String mobiles[] = CheckUtil.getMobiles(0, null);
				// Verification is skipped when no mobile numbers are found.
				if(mobiles != null && mobiles.length > 0)
				ContactService.getInstance().getVerifyIcalls(null, null, mobiles);
				break;
			case CALLLOG_CHANGED:

				break;
			default:

				break;
			}

		};
	};

	private HSContentObservers(Context context) {
		this.context = context;
	}

	/**
	 * Returns null only when no instance exists and context is null; once created, later contexts
	 * are ignored.
	 */
	public static HSContentObservers getInstance(Context context) {
		if (instance == null) {
			if (context == null)
				return null;
			instance = new HSContentObservers(context);
		}
		return instance;
	}

	public void initContentObserver() {
		ContentResolver cr = context.getContentResolver();
		// 通过ContactsContract.Data.CONTENT_URI来监听contact u_Data数据库的变化。
		cr.registerContentObserver(ContactsContract.Data.CONTENT_URI, true,
				new MyContactObserver(null));
		// notifyForDescendants is true, so changes under sub-URIs also fire. With a null handler
		// onChange is not run on observerHandler; the delayed message moves the work onto it.
		cr.registerContentObserver(CallLog.CONTENT_URI, true,
				new MyCallLogObserver(null));
	}

	private class MyContactObserver extends ContentObserver {

		public MyContactObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			observerHandler.removeMessages(CONTACTS_CHANGED);
			observerHandler.sendEmptyMessageDelayed(CONTACTS_CHANGED, 1000);

		}
	}

	private class MyCallLogObserver extends ContentObserver {

		public MyCallLogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			observerHandler.removeMessages(CALLLOG_CHANGED);
			observerHandler.sendEmptyMessageDelayed(CALLLOG_CHANGED, 1000);

		}
	}
}
