/*
 * Runs background tasks on one shared pool of five threads and maps each ITask to its Future while
 * it waits or runs. addTask wraps each task so that it removes its own entry when it finishes,
 * even if it throws. cancelTask matches entries by name, calls the task's own cancel and cancels
 * the Future without interrupting. All map access is synchronized on the map.
 */
package com.brinofen.rentarix.core.pool;

import com.brinofen.rentarix.core.ITask;
import com.brinofen.rentarix.utils.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * <p>Description: 后台任务线程池，按任务名可取消排队或执行中的任务</p>
 */
public class ThreadPoolManager {

	public static final String TAG = "ThreadPoolManager";
	private static final int POOL_SIZE = 5;

	private static ThreadPoolManager instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE);
	/** Tasks waiting or running */
	private final HashMap<ITask, Future<?>> tasks = new HashMap<ITask, Future<?>>();

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(final ITask task) {
		if (task == null) {
			return;
		}
		synchronized (tasks) {
			// The lock is held across submit and put, so a task that finishes at once still blocks
			// in complete until its entry exists.
			tasks.put(task, executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						complete(task);
					}
				}
			}));
		}
	}

	/**
	 * Runnables sent here are not in the map, so cancelTask cannot reach them.
	 */
	public void executeTask(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * Cancel the tasks of this name: a waiting task won't run, a running one is told to stop.
	 */
	public void cancelTask(String name) {
		if (name == null) {
			return;
		}
		synchronized (tasks) {
			Iterator<Map.Entry<ITask, Future<?>>> iterator = tasks.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<ITask, Future<?>> entry = iterator.next();
				if (name.equals(entry.getKey().getName())) {
					entry.getKey().cancel();
					// cancel(false) keeps a waiting task from starting but does not interrupt a
					// running one, which is why the task's own cancel is called too.
					entry.getValue().cancel(false);
					iterator.remove();
					LogUtil.d(TAG, "cancel task " + name);
				}
			}
		}
	}

	public void complete(ITask task) {
		synchronized (tasks) {
			tasks.remove(task);
		}
	}
}
