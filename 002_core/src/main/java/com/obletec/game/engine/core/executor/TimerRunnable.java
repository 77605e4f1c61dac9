package com.obletec.game.engine.core.executor;

/**
 * The task TimerFiberExecutor schedules for one timer: it calls the listener with the timer's id
 * and params; a one-shot timer stays registered until cleared or disposed.
 */
public class TimerRunnable implements Runnable {

	private final TimerExecutor executor;
	private final long id;
	private final TimerListener listener;
	private final Object[] params;
	private final boolean repeat;

	public TimerRunnable(TimerExecutor executor, long id, TimerListener listener, Object[] params, boolean repeat) {
		this.executor = executor;
		this.id = id;
		this.listener = listener;
		this.params = params;
		this.repeat = repeat;
	}

	@Override
	public void run() {
		try {
			listener.onTimer(id, params);
		} catch (RuntimeException e) {
			// Unchecked exceptions pass through unwrapped so their type is kept. Only checked ones
			// are wrapped with the timer id.
			throw e;
		} catch (Exception e) {
			// the fiber's batch executor swallows it, so later timers still run
			throw new RuntimeException("timer " + id + " failed", e);
		}
	}

}
