/*
 * Whichever of setSuccess, setFailure or cancel first sets done under the object's lock wins, and
 * later calls return false. The winner runs the callback outside the lock and releases the latch
 * in a finally block, so get callers wake even if the callback throws. get then reads the outcome
 * under the lock.
 */
package com.obletec.game.engine.core.utils.callback;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * A Future completed once by setSuccess, setFailure or cancel; the callback, if any, hears of it
 * before the waiters wake.
 */
public class CallbackFuture<T> implements Future<T> {
	private static final Logger logger = Logger.getLogger(CallbackFuture.class);

	private final FutureCallback<T> callback;
	/**
	 * A count of one, released only by the call that won completion.
	 */
	private final CountDownLatch latch = new CountDownLatch(1);

	private boolean done;
	private boolean cancelled;
	private T result;
	private Throwable cause;

	public CallbackFuture(FutureCallback<T> callback) {
		this.callback = callback;
	}

	@SuppressWarnings("unchecked")
	public boolean setSuccess(Object result) {
		// This check-and-set under the lock is what lets only the first completion call win.
		synchronized (this) {
			if (done) {
				return false;
			}
			done = true;
			this.result = (T) result;
		}
		// The callback runs outside the lock, so a slow callback does not hold the monitor that
		// isDone and isCancelled need.
		try {
			if (callback != null) {
				callback.onSuccess(this.result);
			}
		} catch (Throwable t) {
			// Callback exceptions are logged, not rethrown; the call still returns true.
			logger.warn("An exception was thrown by a future callback.", t);
		} finally {
			latch.countDown();
		}
		return true;
	}

	public boolean setFailure(Throwable cause) {
		synchronized (this) {
			if (done) {
				return false;
			}
			done = true;
			this.cause = cause;
		}
		notifyException(cause);
		return true;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (done) {
				return false;
			}
			done = true;
			cancelled = true;
		}
		// The callback receives a new CancellationException; the mayInterruptIfRunning flag is not
		// used.
		notifyException(new CancellationException());
		return true;
	}

	private void notifyException(Throwable t) {
		try {
			if (callback != null) {
				callback.onException(t);
			}
		} catch (Throwable e) {
			logger.warn("An exception was thrown by a future callback.", e);
		} finally {
			latch.countDown();
		}
	}

	@Override
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	@Override
	public synchronized boolean isDone() {
		return done;
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		latch.await();
		return getResult();
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// On timeout the state is left unchanged, so a later get can still succeed.
		if (!latch.await(timeout, unit)) {
			throw new TimeoutException();
		}
		return getResult();
	}

	/**
	 * Cancellation is checked first, then a stored cause is wrapped in ExecutionException;
	 * otherwise the result is returned, which may be null.
	 */
	private synchronized T getResult() throws ExecutionException {
		if (cancelled) {
			throw new CancellationException();
		}
		if (cause != null) {
			throw new ExecutionException(cause);
		}
		return result;
	}
}
