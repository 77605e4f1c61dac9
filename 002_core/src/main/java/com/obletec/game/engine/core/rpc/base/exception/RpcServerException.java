/*
 * Unchecked server-side RPC error that carries an arbitrary attachment object with its message and
 * optional cause.
 */
package com.obletec.game.engine.core.rpc.base.exception;

/**
 * 
 * RPC服务端运行异常
 * 
 */
public class RpcServerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so serializing the exception drops the attachment, which then reads back as null.
	 */
	private transient Object attachment;

	public RpcServerException(String message, Object attachment) {
		super(message);
		this.attachment = attachment;
	}

	public RpcServerException(String message, Throwable cause, Object attachment) {
		super(message, cause);
		this.attachment = attachment;
	}

	public Object getAttachment() {
		return attachment;
	}

}
