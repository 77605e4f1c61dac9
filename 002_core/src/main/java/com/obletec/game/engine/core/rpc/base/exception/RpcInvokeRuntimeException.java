/*
 * Unchecked exception for remote call failures, with the four standard constructors for a message,
 * a cause, both, or neither.
 */
package com.obletec.game.engine.core.rpc.base.exception;

/**
 * 远程调用运行异常
 * 
 *
 */
public class RpcInvokeRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RpcInvokeRuntimeException() {
		super();
	}

	public RpcInvokeRuntimeException(String message) {
		super(message);
	}

	public RpcInvokeRuntimeException(Throwable cause) {
		super(cause);
	}

	public RpcInvokeRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
