/*
 * Sends calls and one-way notifications over Netty channels, numbering each outgoing message from
 * one counter. invokeRpc builds an RPC message carrying a CallbackFuture and writes it. On a
 * successful write it hands the message to the channel's SimpleRpcClientIoHandler, and the caller
 * gets the future straight away. syncInvokeRpc wraps invokeRpc and blocks on that future. notify
 * writes a message with no future and returns only the write's ChannelFuture. Both the handler and
 * the channel context are reached through the pipeline entry named "handler".
 */
package com.obletec.game.engine.core.rpc.simple;

import com.obletec.game.engine.core.rpc.base.exception.RpcInvokeRuntimeException;
import com.obletec.game.engine.core.rpc.base.support.AbstractRpcClient;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.handler.SimpleRpcClientHandler;
import com.obletec.game.engine.core.rpc.simple.iohandler.SimpleRpcClientIoHandler;
import com.obletec.game.engine.core.rpc.simple.pipeline.SimpleRpcClientPipelineFactory;
import com.obletec.game.engine.core.utils.callback.CallbackFuture;
import com.obletec.game.engine.core.utils.callback.FutureCallback;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandler;

public class SimpleRpcClient extends AbstractRpcClient {
	/**
	 * Calls and notifications share this counter, so ids are unique across both kinds within one
	 * client; the first message gets id 1 because incrementAndGet runs before the value is used.
	 */
	private final AtomicLong msgIdx = new AtomicLong(0L);
	
	public SimpleRpcClient() {
		this("SimpleRpcClient");
	}
	
	public SimpleRpcClient(String clientName) {
		super(new SimpleRpcClientPipelineFactory(clientName));
	}
	
	/**
	 * The cast relies on factory being the SimpleRpcClientPipelineFactory built in the
	 * constructor.
	 */
	public void setClientHandler(SimpleRpcClientHandler clientHandler) {
		((SimpleRpcClientPipelineFactory)this.factory).setClientHandler(clientHandler);
	}
	
	public SimpleRpcClientHandler getClientHandler() {
		return ((SimpleRpcClientPipelineFactory)this.factory).getClientHandler();
	}
	
	public ClientChannelContext getClientChannelContext(Channel channel) {
		// A null channel, a pipeline with no entry named "handler", or a handler of another type
		// all lead to null.
		ChannelHandler handler = channel == null ? null : channel.getPipeline().get("handler");
		
		if (handler != null && handler instanceof SimpleRpcClientIoHandler) {
			return ((SimpleRpcClientIoHandler)handler).getChannelContext();
		} else {
			return null;
		}
	}
	
	public <T> Future<T> invokeRpc(final Channel channel, final String op, Object[] params, FutureCallback<T> callback) {
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.clientName + "] simple rpc invoke "
					+ op + " and params: "
					+ ReflectionToStringBuilder.toString(params, ToStringStyle.SHORT_PREFIX_STYLE));
		}
		
		// Made before the write so that the same future can be returned now and completed later,
		// either by the reply or by a failed write.
		final CallbackFuture<T> callbackFuture = new CallbackFuture<T>(callback);
		final SimpleRpcMessage simpleRpcMessage = new SimpleRpcMessage();
		simpleRpcMessage.setId(msgIdx.incrementAndGet());
		simpleRpcMessage.setType(SimpleRpcMessage.TYPE_RPC);
		simpleRpcMessage.setScope(getScope());
		simpleRpcMessage.setOp(op);
		simpleRpcMessage.setParams(params);
		simpleRpcMessage.setFuture(callbackFuture);
		
		// If the write has already finished, Netty runs the listener right away, so the handler is
		// offered the message however fast the write completes.
		channel.write(simpleRpcMessage).addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				if (future.isSuccess()) {
					// the io handler keeps the message to complete its future when the reply arrives
					ChannelHandler handler = future.getChannel().getPipeline().get("handler");
					
					if (handler != null && handler instanceof SimpleRpcClientIoHandler) {
						((SimpleRpcClientIoHandler)handler).offerCallbackFuture(simpleRpcMessage);
					}
				} else {
					// the failed write fails the CallbackFuture returned to the caller
					callbackFuture.setFailure(new RpcInvokeRuntimeException("[" + factory.clientName 
							+ "] simple rpc invoke " + op + " exception when write!", future.getCause()));
				}
			}
		});
		
		// Returned before the write finishes, so the caller may see it complete at any later
		// point.
		return callbackFuture;
	}
	
	public Future<Object> invokeRpc(Channel channel, String op, Object[] params) {
		return this.invokeRpc(channel, op, params, null);
	}
	
	public Object syncInvokeRpc(Channel channel, String op, Object[] params) {
		long start = 0L;
		
		if (logger.isDebugEnabled()) {
			start = System.currentTimeMillis();
			logger.debug("[" + factory.clientName + "] simple rpc sync invoke " + op + " start...");
		}
		
		Future<Object> future = this.invokeRpc(channel, op, params);
		Object result = null;
		
		try {
			// Waits at most latchTimeout milliseconds; a timeout, an interrupt or a failed call is
			// each wrapped in RpcInvokeRuntimeException.
			result = future.get(this.latchTimeout, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw new RpcInvokeRuntimeException("[" + factory.clientName + "] simple rpc sync invoke " 
					+ op + " exception when get value!", e);
		}  finally {
			// Adding 0.0 makes the division floating point, so 1500 ms is logged as 1.5s rather
			// than 1s.
			if (logger.isDebugEnabled()) {
				logger.debug("[" + factory.clientName + "] simple rpc sync invoke "
						+ op + " end and result: "
						+ ReflectionToStringBuilder.toString(result, ToStringStyle.SHORT_PREFIX_STYLE)
						+ " and it takes: " + ((System.currentTimeMillis() - start) + 0.0) / 1000
						+ "s!");
			}
		}
		
		return result;
	}
	
	public ChannelFuture notify(Channel channel, String op, Object[] params) {
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.clientName + "] simple rpc notify "
					+ op + " and params: "
					+ ReflectionToStringBuilder.toString(params, ToStringStyle.SHORT_PREFIX_STYLE));
		}
		
		SimpleRpcMessage simpleRpcMessage = new SimpleRpcMessage();
		simpleRpcMessage.setId(msgIdx.incrementAndGet());
		simpleRpcMessage.setType(SimpleRpcMessage.TYPE_NOTIFY);
		simpleRpcMessage.setScope(getScope());
		simpleRpcMessage.setOp(op);
		simpleRpcMessage.setParams(params);
		
		// Notifications carry no future, so a failed write shows up only in this ChannelFuture.
		return channel.write(simpleRpcMessage);
	}
}
