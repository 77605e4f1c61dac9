/*
 * Unchecked connection error that keeps the Netty channel involved, which can be read back through
 * getChannel.
 */
package com.obletec.game.engine.core.rpc.base.exception;

import org.jboss.netty.channel.Channel;

/**
 * 
 * RPC连接异常
 * 
 * 
 */
public class RpcConnectException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so the channel is dropped when the exception is serialized and reads back as
	 * null.
	 */
	private transient Channel channel;

	public RpcConnectException(String message, Channel channel) {
		super(message);
		this.channel = channel;
	}

	public RpcConnectException(String message, Throwable cause, Channel channel) {
		super(message, cause);
		this.channel = channel;
	}

	public Channel getChannel() {
		return channel;
	}

}
