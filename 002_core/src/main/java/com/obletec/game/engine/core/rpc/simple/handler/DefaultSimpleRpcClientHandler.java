/*
 * Client-side dispatcher. Connection and exception events go to the registered event callbacks.
 * Each incoming message is either a reply to an earlier RPC or a server notification. A reply
 * completes the future attached to the message. A notification goes to the listener for its op and
 * scope. Messages that match nothing are logged as warnings and dropped, not thrown.
 */
package com.obletec.game.engine.core.rpc.simple.handler;

import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.service.SimpleRpcListener;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.log4j.Logger;

/**
 * 默认客户端处理器
 * 
 *
 */
public class DefaultSimpleRpcClientHandler extends AbstractSimpleRpcClientHandler implements SimpleRpcClientHandler {
	private static final Logger logger = Logger.getLogger(DefaultSimpleRpcClientHandler.class);

	@Override
	public void onChannelConnected(ClientChannelContext channelContext) throws Exception {
		notifyEvent(RpcEventType.CHANNEL_CONNECTED, channelContext);
	}

	@Override
	public void onChannelDisconnected(ClientChannelContext channelContext) throws Exception {
		notifyEvent(RpcEventType.CHANNEL_DISCONNECTED, channelContext);
	}

	@Override
	public void onExceptionCaught(ClientChannelContext channelContext, Throwable cause) throws Exception {
		notifyEvent(RpcEventType.EXCEPTION_CAUGHT, channelContext, cause);
	}

	@Override
	public void onNotify(ClientChannelContext channelContext, SimpleRpcMessage message) throws Exception {
		SimpleRpcListener rpcListener = null;
		if (message.isRpc()) {
			// A reply with no future has nothing to complete, so it counts as missed.
			if (message.getFuture() == null) {
				onNotifyMissed(channelContext, message);
				return;
			}
		} else {
			// A notification needs a listener whose scope list accepts the message scope.
			rpcListener = this.getRpc(message.getOp(), message.getScope());
			if (rpcListener == null) {
				onNotifyMissed(channelContext, message);
				return;
			}
		}
		// start is set only when debug logging is on. The elapsed time is logged in seconds; for
		// example, 1500 ms logs 1.5s.
		long start = 0;
		if (logger.isDebugEnabled()) {
			start = System.currentTimeMillis();
			logger.debug("[" + channelContext.getClient().getName() + "] simple rpc on notify "
					+ message.getOp() + " and params: "
					+ ReflectionToStringBuilder.toString(message.getParams(), ToStringStyle.SHORT_PREFIX_STYLE));
		}
		try {
			if (message.isRpc()) {
				// The reply value is the first parameter, or null when the array is empty. This
				// mirrors RpcResult, which sends a zero-length array for a null result.
				Object result = message.getParamsLength() > 0 ? message.getParams()[0] : null;
				if (message.isError()) {
					if (result instanceof Throwable) {
						message.getFuture().setFailure((Throwable) result);
					} else {
						// Any other error payload, such as the message string RpcResult sends, is
						// wrapped in an Exception. String.valueOf turns a missing payload into
						// "null".
						message.getFuture().setFailure(new Exception(String.valueOf(result)));
					}
				} else {
					message.getFuture().setSuccess(result);
				}
			} else {
				this.onListener(rpcListener, channelContext, message.getParams());
			}
		} finally {
			if (logger.isDebugEnabled()) {
				logger.debug("[" + channelContext.getClient().getName() + "] simple rpc on notify "
						+ message.getOp() + " end and it takes: " + (System.currentTimeMillis() - start + 0.0) / 1000
						+ "s!");
			}
		}
	}

	/**
	 * An override point that subclasses can use to wrap or reroute listener calls.
	 */
	protected void onListener(SimpleRpcListener rpcListener, ClientChannelContext channelContext, Object[] params) throws Exception {
		rpcListener.onListener(channelContext, params);
	}

	/**
	 * Only logs, so an unmatched message never breaks the channel pipeline.
	 */
	protected void onNotifyMissed(ClientChannelContext channelContext, SimpleRpcMessage message) {
		logger.warn("[" + channelContext.getClient().getName() + "] simple rpc unknown notify "
				+ message.getOp() + " and type: " + message.getType());
	}
}
