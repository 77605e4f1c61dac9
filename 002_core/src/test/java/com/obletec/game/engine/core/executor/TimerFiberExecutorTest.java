/*
 * Checks the timer executor from the caller's side. Plain tasks must run in the order they were
 * submitted and all on one thread. One-shot and repeating timers must fire with their own id and
 * params, and a listener that throws must not stop them. After clearTimer and after dispose,
 * nothing more may run. Results are read from counters shared with the executor's thread, so
 * several tests rely on sleeps of a few timer periods rather than on exact counts.
 */
package com.obletec.game.engine.core.executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class TimerFiberExecutorTest {

	private final TimerFiberExecutor executor = new TimerFiberExecutor();

	@After
	public void dispose() {
		// The dispose test has already disposed its executor, so in that test dispose is called
		// twice.
		executor.dispose();
	}

	@Test
	public void tasksRunInOrderOnOneThread() throws Exception {
		// The executor's thread writes these while the test thread reads them, hence the
		// synchronized wrappers.
		final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
		final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());
		// Only the last task counts down; the order check below then proves the other 49 ran
		// before it.
		final CountDownLatch done = new CountDownLatch(1);
		for (int i = 0; i < 50; i++) {
			final int n = i;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					order.add(n);
					threads.add(Thread.currentThread());
					if (n == 49) {
						done.countDown();
					}
				}
			});
		}
		// Fails after five seconds instead of hanging if the tasks never finish.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		for (int i = 0; i < 50; i++) {
			assertEquals(i, order.get(i).intValue());
		}
		// All 50 tasks saw the same thread.
		assertEquals(1, threads.size());
	}

	/** Counts calls and keeps the last id and params. */
	static class Recorder implements TimerListener {
		/**
		 * The timer thread writes these fields and the test thread reads them, so they are atomic
		 * or volatile.
		 */
		final AtomicInteger calls = new AtomicInteger();
		volatile long id;
		volatile Object[] params;
		final boolean fail;

		Recorder(boolean fail) {
			this.fail = fail;
		}

		@Override
		public void onTimer(long timerId, Object[] timerParams) throws Exception {
			id = timerId;
			params = timerParams;
			calls.incrementAndGet();
			// The recorder counts the call before throwing, so a failing listener's firings can
			// still be counted.
			if (fail) {
				throw new Exception("listener failed");
			}
		}
	}

	@Test
	public void oneShotAndRepeatingTimers() throws Exception {
		Recorder once = new Recorder(false);
		Recorder rateOnce = new Recorder(false);
		Recorder repeat = new Recorder(false);
		Recorder rate = new Recorder(true);
		// A period of 0 gives a one-shot timer, and the trailing values reach the listener as its
		// params.
		long onceId = executor.addTimer(once, 10, 0, "a", 1);
		executor.addFixedRateTimer(rateOnce, 10, 0);
		// With a 20 ms period over the 300 ms sleep, about 15 firings are possible, well above the
		// 3 asserted.
		long repeatId = executor.addTimer(repeat, 0, 20, "r");
		// This timer's listener throws on every call.
		long rateId = executor.addFixedRateTimer(rate, 0, 20);
		Thread.sleep(300);
		assertEquals(1, once.calls.get());
		assertEquals(onceId, once.id);
		assertArrayEquals(new Object[] { "a", 1 }, once.params);
		assertEquals(1, rateOnce.calls.get());
		assertTrue(repeat.calls.get() > 3);
		assertEquals(repeatId, repeat.id);
		assertArrayEquals(new Object[] { "r" }, repeat.params);
		// a listener that throws keeps its timer and the others running
		assertTrue(rate.calls.get() > 3);
		assertEquals(rateId, rate.id);

		executor.clearTimer(repeatId);
		executor.clearTimer(rateId);
		// Lets any firing already under way when clearTimer ran finish before the counts are
		// sampled.
		Thread.sleep(60);
		int repeats = repeat.calls.get();
		int rates = rate.calls.get();
		// 100 ms is five periods of 20 ms, so a timer that was still live would have raised its
		// count.
		Thread.sleep(100);
		assertEquals(repeats, repeat.calls.get());
		assertEquals(rates, rate.calls.get());
	}

	@Test
	public void disposeEndsTimersAndTasks() throws Exception {
		Recorder repeat = new Recorder(false);
		// A 10 ms period gives about five firings before dispose.
		executor.addTimer(repeat, 0, 10);
		Thread.sleep(50);
		executor.dispose();
		// Settle time, so a firing in progress at dispose is already counted.
		Thread.sleep(30);
		int calls = repeat.calls.get();
		final AtomicInteger ran = new AtomicInteger();
		// Submitted after dispose; the test expects it never to run.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ran.incrementAndGet();
			}
		});
		// Ten periods of the disposed timer pass with no new calls.
		Thread.sleep(100);
		assertEquals(calls, repeat.calls.get());
		assertEquals(0, ran.get());
	}
}
