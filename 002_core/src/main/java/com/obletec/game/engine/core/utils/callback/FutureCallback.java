/*
 * A completed future reports either its result or its failure cause; either hook may throw.
 */
package com.obletec.game.engine.core.utils.callback;

/**
 * CallbackFuture完成时的回调
 */
public interface FutureCallback<T> {

	void onSuccess(T result) throws Exception;

	void onException(Throwable cause) throws Exception;

}
