/*
 * Callback contract a server pipeline uses to report connection changes, exceptions, and each
 * incoming request along with its RpcResult.
 */
package com.obletec.game.engine.core.rpc.simple.handler;

import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.RpcResult;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;

/**
 * 服务端处理器
 * 
 *
 */
public interface SimpleRpcServerHandler {
	void onChannelConnected(ServerChannelContext channelContext) throws Exception;

	void onChannelDisconnected(ServerChannelContext channelContext) throws Exception;

	void onExceptionCaught(ServerChannelContext channelContext, Throwable cause) throws Exception;

	/**
	 * Replying is done through rpcResult, which the implementation may call after this method
	 * returns.
	 */
	void onRequest(ServerChannelContext channelContext, SimpleRpcMessage request, RpcResult rpcResult) throws Exception;
}
