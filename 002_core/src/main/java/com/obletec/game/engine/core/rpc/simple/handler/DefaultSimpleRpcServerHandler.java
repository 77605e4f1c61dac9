/*
 * Server-side dispatcher. It finds the service registered for the request's op and scope, then
 * passes it the parameters together with the RpcResult used to reply. Lifecycle events go to the
 * registered callbacks. An unknown op or an unaccepted scope goes to onRequestMissed, which throws
 * IllegalArgumentException by default. The client side only logs in that case.
 */
package com.obletec.game.engine.core.rpc.simple.handler;

import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.RpcResult;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.rpc.simple.service.SimpleRpcService;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

/**
 * 默认服务端处理器
 * 
 *
 */
public class DefaultSimpleRpcServerHandler extends AbstractSimpleRpcServerHandler implements SimpleRpcServerHandler {
	private static final Logger logger = Logger.getLogger(DefaultSimpleRpcServerHandler.class);

	@Override
	public void onChannelConnected(ServerChannelContext channelContext) throws Exception {
		notifyEvent(RpcEventType.CHANNEL_CONNECTED, channelContext);
	}

	@Override
	public void onChannelDisconnected(ServerChannelContext channelContext) throws Exception {
		notifyEvent(RpcEventType.CHANNEL_DISCONNECTED, channelContext);
	}

	@Override
	public void onExceptionCaught(ServerChannelContext channelContext, Throwable cause) throws Exception {
		notifyEvent(RpcEventType.EXCEPTION_CAUGHT, channelContext, cause);
	}

	@Override
	public void onRequest(ServerChannelContext channelContext, SimpleRpcMessage request, RpcResult rpcResult) throws Exception {
		SimpleRpcService rpcService = this.getRpc(request.getOp(), request.getScope());
		if (rpcService == null) {
			// The default onRequestMissed throws, so this return is reached only when a subclass
			// overrides it without throwing. The rpcResult is passed so an override can send an
			// error reply.
			onRequestMissed(channelContext, request, rpcResult);
			return;
		}
		long start = 0;
		if (logger.isDebugEnabled()) {
			start = System.currentTimeMillis();
			logger.debug("[" + channelContext.getServer().getName() + "] simple rpc on request "
					+ request.getOp() + " and params: "
					+ ReflectionToStringBuilder.toString(request.getParams(), ToStringStyle.SHORT_PREFIX_STYLE));
		}
		try {
			// The reply is sent only when the service calls result or error on rpcResult, possibly
			// later. The logged time covers this call alone.
			this.onService(rpcService, channelContext, rpcResult, request.getParams());
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("[" + channelContext.getServer().getName() + "] simple rpc on request "
						+ request.getOp() + " end and it takes: " + (System.currentTimeMillis() - start + 0.0) / 1000
						+ "s!");
			}
		}
	}

	/**
	 * An override point around each service call. Exceptions propagate to onRequest's caller.
	 */
	protected void onService(SimpleRpcService rpcService, ServerChannelContext channelContext, RpcResult rpcResult, Object[] params)
			throws Exception {
		rpcService.onService(channelContext, rpcResult, params);
	}

	/**
	 * The message includes the op and type so the log shows which unknown request was rejected.
	 */
	protected void onRequestMissed(ServerChannelContext channelContext, SimpleRpcMessage request, RpcResult rpcResult) {
		throw new IllegalArgumentException("[" + channelContext.getServer().getName()
				+ "] simple rpc unknown request " + request.getOp() + " and type:" + request.getType());
	}
}
