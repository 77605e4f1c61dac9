/*
 * Unchecked client-side RPC error that carries an arbitrary attachment object alongside its
 * message and optional cause.
 */
package com.obletec.game.engine.core.rpc.base.exception;

/**
 * 
 * RPC客户端运行异常
 * 
 * 
 */
public class RpcClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a serialized copy of the exception arrives with a null attachment.
	 */
	private transient Object attachment;

	public RpcClientException(String message, Object attachment) {
		super(message);
		this.attachment = attachment;
	}

	public RpcClientException(String message, Throwable cause, Object attachment) {
		super(message, cause);
		this.attachment = attachment;
	}

	public Object getAttachment() {
		return attachment;
	}

}
