/*
 * Occupies the shared ThreadPoolManager with five tasks that block on one latch, queues two more
 * behind them, cancels one of those by name and then opens the latch. The test relies on the first
 * five filling the pool. The cancelled task must get its cancel() call and never run, while the
 * other queued task still starts.
 */
package com.brinofen.rentarix.core.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.rentarix.core.ITask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThreadPoolManagerTest {

	/**
	 * Records whether run() or cancel() was reached. The flags are volatile because a pool thread
	 * writes them and the test thread reads them; started signals that run() has begun.
	 */
	private static class Task implements ITask {
		final String name;
		final CountDownLatch release;
		final CountDownLatch started = new CountDownLatch(1);
		volatile boolean ran;
		volatile boolean cancelled;

		Task(String name, CountDownLatch release) {
			this.name = name;
			this.release = release;
		}

		@Override
		public void run() {
			ran = true;
			started.countDown();
			try {
				// The wait is bounded, so a pool thread is freed after five seconds even if
				// release is never counted down.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getState() {
			return 0;
		}

		@Override
		public void released() {
		}

		@Override
		public void cancel() {
			cancelled = true;
		}
	}

	@Test
	public void cancelledTaskIsToldAndAWaitingOneNeverRuns() throws Exception {
		ThreadPoolManager pool = ThreadPoolManager.getInstance();
		CountDownLatch release = new CountDownLatch(1);
		Task[] busy = new Task[5];
		for (int i = 0; i < busy.length; i++) {
			busy[i] = new Task("Task_busy", release);
			pool.addTask(busy[i]);
		}
		for (Task task : busy) {
			// Every busy task must be running on a worker before the next two are added, or one of
			// those could take a free worker.
			assertTrue(task.started.await(5, TimeUnit.SECONDS));
		}
		Task waiting = new Task("Task_201015", release);
		Task other = new Task("Task_201013", release);
		pool.addTask(waiting);
		pool.addTask(other);

		// The cancel comes while the latch is still closed, so the named task is still queued when
		// it is cancelled.
		pool.cancelTask("Task_201015");
		release.countDown();

		assertTrue(other.started.await(5, TimeUnit.SECONDS));
		assertTrue(waiting.cancelled);
		assertFalse(waiting.ran);
		assertFalse(other.cancelled);
	}
}
