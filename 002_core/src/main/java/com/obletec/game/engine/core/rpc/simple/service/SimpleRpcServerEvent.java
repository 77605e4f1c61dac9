/*
 * Callback contract for server-side events, receiving the server channel context and variable
 * arguments.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;

public interface SimpleRpcServerEvent {
	
	void onEvent(ServerChannelContext channelContext, Object... params) throws Exception;
}
