/*
 * Callback contract a client pipeline uses to report connection changes, exceptions, and each
 * incoming message, whether an RPC reply or a server notification.
 */
package com.obletec.game.engine.core.rpc.simple.handler;

import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;

/**
 * 客户端处理器
 * 
 *
 */
public interface SimpleRpcClientHandler {
	void onChannelConnected(ClientChannelContext channelContext) throws Exception;

	void onChannelDisconnected(ClientChannelContext channelContext) throws Exception;

	void onExceptionCaught(ClientChannelContext channelContext, Throwable cause) throws Exception;

	/**
	 * Receives both RPC replies and notifications; isRpc tells them apart.
	 */
	void onNotify(ClientChannelContext channelContext, SimpleRpcMessage message) throws Exception;
}
