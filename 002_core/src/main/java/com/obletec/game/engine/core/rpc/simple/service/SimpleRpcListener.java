/*
 * Client-side scoped callback, invoked with the client channel context and an argument array.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;

public interface SimpleRpcListener extends SimpleRpc {

	void onListener(ClientChannelContext channelContext, Object[] params) throws Exception;

}
