/*
 * Both callback hooks are empty and declare Exception, so an overriding subclass may throw from
 * either.
 */
package com.obletec.game.engine.core.utils.callback;

/**
 * 空实现，子类按需覆盖
 */
public class DefaultFutureCallback<T> implements FutureCallback<T> {

	@Override
	public void onSuccess(T result) throws Exception {
	}

	@Override
	public void onException(Throwable cause) throws Exception {
	}

}
