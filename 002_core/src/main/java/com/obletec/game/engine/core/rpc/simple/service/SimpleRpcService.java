/*
 * Scoped server-side handler contract that receives the server channel context, an RpcResult to
 * complete, and the call's arguments.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.RpcResult;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;

public interface SimpleRpcService  extends SimpleRpc {
	
	void onService(ServerChannelContext channelContext, RpcResult rpcResult,Object[] params) throws Exception;

}
