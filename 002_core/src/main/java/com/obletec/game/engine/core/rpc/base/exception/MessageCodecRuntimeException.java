/*
 * Unchecked exception for message encoding and decoding failures, with the four standard
 * constructors for a message, a cause, both, or neither.
 */
package com.obletec.game.engine.core.rpc.base.exception;

/**
 * 消息编解码运行时异常
 * 
 *
 */
public class MessageCodecRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MessageCodecRuntimeException() {
		super();
	}

	public MessageCodecRuntimeException(String message) {
		super(message);
	}

	public MessageCodecRuntimeException(Throwable cause) {
		super(cause);
	}

	public MessageCodecRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
