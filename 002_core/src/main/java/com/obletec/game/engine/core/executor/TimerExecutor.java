package com.obletec.game.engine.core.executor;

import java.util.concurrent.Executor;

public interface TimerExecutor extends Executor {

	/**
	 * Schedules a timer and returns an id for clearTimer; a non-positive spanTimes means it fires
	 * only once.
	 */
	long addTimer(TimerListener msgHandler, long delay, long spanTimes, Object... params);

	long addFixedRateTimer(TimerListener msgHandler, long delay, long period, Object... params);

	void clearTimer(long future);

	void dispose();

}
