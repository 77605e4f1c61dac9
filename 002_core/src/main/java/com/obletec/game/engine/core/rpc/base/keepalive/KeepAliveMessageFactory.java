package com.obletec.game.engine.core.rpc.base.keepalive;

import org.jboss.netty.channel.Channel;

/**
 * Decides which messages are keep-alive traffic and builds them; a null from a get method means
 * nothing is written.
 */
public interface KeepAliveMessageFactory {
	/**
	 * @param channel
	 * @param message
	 * @return 是否请求消息
	 */
	public boolean isRequest(Channel channel, Object message);

	/**
	 * @param channel
	 * @param message
	 * @return 是否响应消息
	 */
	public boolean isResponse(Channel channel, Object message);

	/**
	 * @param channel
	 * @param message
	 * @return 是否心跳
	 */
	public boolean isHeart(Channel channel, Object message);

	/**
	 * @param channel
	 * @return 请求消息
	 */
	public Object getRequest(Channel channel);

	/**
	 * @param channel
	 * @param request
	 * @return 响应消息
	 */
	public Object getResponse(Channel channel, Object request);

	/**
	 * @param channel
	 * @return 心跳消息
	 */
	public Object getHeart(Channel channel);
}
