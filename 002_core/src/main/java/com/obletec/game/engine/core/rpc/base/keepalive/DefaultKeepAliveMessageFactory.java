/*
 * Builds and recognises HeartMessage keep-alive messages by their type field: 0 is a request, 1 a
 * response and 2 a heart. Each built message is a new object stamped with the current time in
 * milliseconds.
 */
package com.obletec.game.engine.core.rpc.base.keepalive;

import com.obletec.game.engine.core.rpc.base.codec.HeartMessage;

import org.jboss.netty.channel.Channel;

public class DefaultKeepAliveMessageFactory implements KeepAliveMessageFactory {
	/**
	 * Anything that is not a HeartMessage, null included, is never a request, response or heart.
	 */
	public boolean isRequest(Channel channel, Object message) {
		if (message instanceof HeartMessage && ((HeartMessage) message).getType() == 0) {
			return true;
		}
		return false;
	}

	public boolean isResponse(Channel channel, Object message) {
		if (message instanceof HeartMessage && ((HeartMessage) message).getType() == 1) {
			return true;
		}
		return false;
	}

	public boolean isHeart(Channel channel, Object message) {
		if (message instanceof HeartMessage && ((HeartMessage) message).getType() == 2) {
			return true;
		}
		return false;
	}

	public Object getRequest(Channel channel) {
		HeartMessage message = new HeartMessage();
		message.setType((short) 0);
		message.setTimestamp(System.currentTimeMillis());
		return message;
	}

	/**
	 * The request argument is not read; the response carries only its own type and timestamp.
	 */
	public Object getResponse(Channel channel, Object request) {
		HeartMessage message = new HeartMessage();
		message.setType((short) 1);
		message.setTimestamp(System.currentTimeMillis());
		return message;
	}

	@Override
	public Object getHeart(Channel channel) {
		HeartMessage message = new HeartMessage();
		message.setType((short) 2);
		message.setTimestamp(System.currentTimeMillis());
		return message;
	}
}
