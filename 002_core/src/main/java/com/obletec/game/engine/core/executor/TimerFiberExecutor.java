/*
 * Runs submitted tasks and timer callbacks on one jetlang fiber whose pool is a single-thread
 * executor, so they run one at a time on that thread. Each timer gets an id from a counter, and
 * its Disposable is kept under that id so that clearTimer can cancel it. All changes to the map
 * happen under a lock on the map.
 */
package com.obletec.game.engine.core.executor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jetlang.core.BatchExecutor;
import org.jetlang.core.Disposable;
import org.jetlang.core.EventReader;
import org.jetlang.fibers.Fiber;
import org.jetlang.fibers.PoolFiberFactory;

public class TimerFiberExecutor implements TimerExecutor {

	/**
	 * Ids start at 1 because the counter is incremented before use; clearTimer on an id never
	 * issued does nothing.
	 */
	private final AtomicLong futureIdx = new AtomicLong(0L);
	private final Map<Long, Disposable> disposableMap = new ConcurrentHashMap<Long, Disposable>();

	private final ExecutorService service = Executors.newSingleThreadExecutor();
	private final PoolFiberFactory fiberFactory;
	private final Fiber fiber;
	
	/**
	 * Catches whatever each task throws, so one failing task or callback does not stop the rest of
	 * the batch.
	 */
	private static class BatchExecutorSafeImpl implements BatchExecutor {
		@Override
		public void execute(EventReader toExecute) {
			for (int i = 0; i < toExecute.size(); i++) {
				try {
					toExecute.get(i).run();
				} catch (Throwable e) {
					// just ignore
				}
			}
		}
	}

	public TimerFiberExecutor() {
		this.fiberFactory = new PoolFiberFactory(service);
		this.fiber = fiberFactory.create(new BatchExecutorSafeImpl());
		this.fiber.start();
	}

	@Override
	public void execute(Runnable command) {
		fiber.execute(command);

	}

	@Override
	public long addTimer(TimerListener listener, long initialDelay, long delay, Object... params) {

		final long id = this.futureIdx.incrementAndGet();
		final TimerRunnable command = new TimerRunnable(this, id, listener, params, delay > 0);

		// Scheduling and storing share one lock, so a clearTimer for this id waits until its
		// Disposable is in the map.
		synchronized (this.disposableMap) {
			Disposable disposable;
			// Times are milliseconds: initialDelay 100 with delay 50 runs at 100 ms and then 50 ms
			// after each run ends, while delay 0 runs once at 100 ms.
			if (delay > 0) {
				disposable = this.fiber.scheduleWithFixedDelay(command, initialDelay, delay, TimeUnit.MILLISECONDS);
			} else {
				disposable = this.fiber.schedule(command, initialDelay, TimeUnit.MILLISECONDS);
			}
			
			this.disposableMap.put(id, disposable);
		}
		
		return id;
	}

	@Override
	public long addFixedRateTimer(TimerListener listener, long initialDelay, long period, Object... params) {
		final long id = this.futureIdx.incrementAndGet();
		final TimerRunnable command = new TimerRunnable(this, id, listener, params, period > 0);

		synchronized (this.disposableMap) {
			Disposable disposable;
			if (period > 0) {
				disposable = this.fiber.scheduleAtFixedRate(command, initialDelay, period, TimeUnit.MILLISECONDS);
			} else {
				disposable = this.fiber.schedule(command, initialDelay, TimeUnit.MILLISECONDS);
			}

			this.disposableMap.put(id, disposable);
		}

		return id;
	}

	@Override
	public void clearTimer(final long future) {
		synchronized (this.disposableMap) {
			Disposable disposable = this.disposableMap.remove(future);
			if (disposable != null) {
				disposable.dispose();
			}
		}
	}

	@Override
	public void dispose() {
		this.fiber.dispose();
		this.fiberFactory.dispose();
		this.service.shutdown();
		
		synchronized (this.disposableMap) {
			this.disposableMap.clear();
		}
	}

}
