/*
 * Callback that receives a timer id and its params, and may throw any Exception.
 */
package com.obletec.game.engine.core.executor;

public interface TimerListener {

	void onTimer(long timer_id, Object[] params) throws Exception;
	
}
