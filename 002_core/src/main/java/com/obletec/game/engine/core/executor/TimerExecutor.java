package com.obletec.game.engine.core.executor;

import java.util.concurrent.Executor;

public interface TimerExecutor extends Executor {

	/**
	 * Schedules a timer and returns an id for clearTimer; a non-positive delay means it fires only
	 * once.
	 */
	long addTimer(TimerListener listener, long initialDelay, long delay, Object... params);

	long addFixedRateTimer(TimerListener listener, long initialDelay, long period, Object... params);

	void clearTimer(long future);

	void dispose();

}
