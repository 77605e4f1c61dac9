/*
 * Callback contract for client-side events, receiving the client channel context and variable
 * arguments.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;

public interface SimpleRpcClientEvent {
	
	void onEvent(ClientChannelContext channelContext, Object... params) throws Exception;
}
