/*
 * Keeps one shared list of simple contacts, loaded off the UI thread by an AsyncTask that fetches
 * the contact list and fills in each contact's state from SIP info storage. When a load finishes,
 * the new list replaces the old one under the cache lock, a broadcast announces it, and the
 * previous list is released. load and reload cancel the running task first, so the task field
 * refers to the newest load. loadContactsState queues a pool task that refreshes states on the
 * cached list, or does a full reload when nothing is cached yet.
 */
package com.brinofen.rentarix.core;

import android.content.Intent;
import android.os.AsyncTask;

import com.brinofen.rentarix.CASApplication;
import com.brinofen.rentarix.core.contact.ContactsManager;
import com.brinofen.rentarix.core.pool.ThreadPoolManager;
import com.brinofen.rentarix.core.structure.ArrayLists;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.sqlite.UserSipInfoStorage;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

public class ContactsCache {
	/**
	 * Null until the first load completes; replaced only in onPostExecute, under the cache lock.
	 */
	private ArrayLists<SimpleContact> contacts;
	private LoadingTask asyncTask;
	private static ContactsCache instance;

	private ContactsCache() {
	}

	/**
	 * Creates the instance lazily on first call.
	 */
	public static ContactsCache getInstance() {
		if (instance == null) {
			instance = new ContactsCache();
		}
		return instance;
	}

	/**
	 * Cancelling the older task first means its onPostExecute never runs, so a slow old load
	 * cannot overwrite a newer list. Errors while starting are printed and swallowed.
	 */
	public synchronized void load() {
		try {
			if (asyncTask != null) {
				stop();
			}
			asyncTask = new LoadingTask();
			asyncTask.execute();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void reload() {
		try {
			stop();
			load();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels with interrupt; the field is cleared only if the task was not already cancelled.
	 */
	public void stop() {
		try {
			if (asyncTask != null && !asyncTask.isCancelled()) {
				asyncTask.cancel(true);
				asyncTask = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class LoadingTask extends AsyncTask<Intent, Void, Long> {

		ArrayLists<SimpleContact> contactList = null;

		public LoadingTask() {
		}

		@Override
		protected Long doInBackground(Intent... args) {
			try {
				LogUtil.d("contatsCache:开始加载联系人");
				contactList = ContactsManager.getInstance().getContractList(
						false);
				UserSipInfoStorage.getInstance().queryAllContactState(
						contactList);
			} catch (Exception ce) {
				ce.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			if (contactList != null) {
				synchronized (ContactsCache.this) {
				// 释放上次存储数据
				ArrayLists<SimpleContact> oldContacts = contacts;
				// 更新最新池
				contacts = contactList;
				Intent intent = new Intent(
						"com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS");
				CASApplication.getInstance().sendBroadcast(intent);

				// Release happens after the swap, so the cache field never points at a released
				// list.
				TextUtil.releaseDocumentList(oldContacts);
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (contactList != null) {
				TextUtil.releaseDocumentList(contactList);
			}
		}
	}

	/**
	 * Synchronized so callers see a finished swap; returns null before the first load.
	 */
	public synchronized ArrayLists<SimpleContact> getContacts() {
		return contacts;
	}

	private ITask loadContactsStateRunnable = new ITask() {

		private int runState;

		public void run() {
			runState = RUNNING;
			try {
				// With no list yet, a full reload runs, and its own completion broadcasts again.
				if (contacts == null) {
					ContactsCache.getInstance().reload();
				} else {
					// Holding the cache lock stops a swap from replacing the list mid-query.
					synchronized (ContactsCache.this) {
						UserSipInfoStorage.getInstance().queryAllContactState(
								contacts);
					}
				}
			} catch (Exception ce) {
				ce.printStackTrace();
			} finally {
				// Sent in finally, so listeners are told even when the refresh failed.
				CASApplication.getInstance().sendBroadcast(
						"com.brinofen.rentarix.intent.CASIntent.ACCOUT_INIT_CONTACTS");
				runState = OVER;
			}
		}

		public int getState() {
			return runState;
		}

		@Override
		public String getName() {
			return "@Service loadContactsState";
		}

		@Override
		public void released() {
		}

		@Override
		public void cancel() {
		}
	};

	/**
	 * Each call queues the same runnable instance.
	 */
	public void loadContactsState() {
		ThreadPoolManager.getInstance().addTask(loadContactsStateRunnable);
	}

}
