/*
 * Lets service code answer one request exactly once. The first call to result or error fills in
 * the prepared response message and writes it to the channel. Every later call returns at once. If
 * the response is not of RPC type, the flag is still set but nothing is written. An error payload
 * is turned into a string before it is sent.
 */
package com.obletec.game.engine.core.rpc.simple.context;

import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.pipeline.SimpleRpcServerPipelineFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;

/**
 * 回调结果
 * 
 *
 */
public class RpcResult {
	private static final Logger logger = Logger.getLogger(RpcResult.class);
	private final SimpleRpcServerPipelineFactory factory;
	private final Channel channel;
	private final SimpleRpcMessage response;
	/**
	 * getAndSet(true) lets only the first result or error call proceed, even when several threads
	 * race.
	 */
	private final AtomicBoolean ret = new AtomicBoolean(false);

	public RpcResult(SimpleRpcServerPipelineFactory factory, Channel channel, SimpleRpcMessage response) {
		this.factory = factory;
		this.channel = channel;
		this.response = response;
	}

	public void result() {
		this.result(null);
	}

	public void result(Object result) {
		if (ret.getAndSet(true)) {
			return;
		}
		if (response.isRpc()) {
			if (logger.isDebugEnabled()) {
				logger.debug("[" + this.factory.serverName + "] simple rpc result: "
						+ ReflectionToStringBuilder.toString(result, ToStringStyle.SHORT_PREFIX_STYLE));
			}
			if (result != null) {
				// A null result is sent as a zero-length array. The client reads params[0] only
				// when the length is above 0, so it receives null.
				response.setParams(new Object[] { result });
			} else {
				response.setParams(new Object[0]);
			}
			channel.write(response);
		}
	}

	public void error() {
		this.error(null);
	}

	public void error(Object result) {
		if (ret.getAndSet(true)) {
			return;
		}
		if (response.isRpc()) {
			response.setError(true);
			String msg = null;
			if (result instanceof Throwable) {
				// When the factory's detail-error setting is on, the full stack trace is sent.
				// When it is off, only the exception message is sent.
				if (factory.isDetailError()) {
					msg = ExceptionUtils.getStackTrace((Throwable) result);
				} else {
					msg = ExceptionUtils.getMessage((Throwable) result);
				}
			} else if (result != null) {
				// An error object that is not a Throwable is sent as its toString(). A null error
				// object is sent as an empty array.
				msg = result.toString();
			}
			if (logger.isDebugEnabled()) {
				logger.debug("[" + this.factory.serverName + "] simple rpc error: "
						+ ReflectionToStringBuilder.toString(msg, ToStringStyle.SHORT_PREFIX_STYLE));
			}
			if (msg != null) {
				response.setParams(new Object[] { msg });
			} else {
				response.setParams(new Object[0]);
			}
			channel.write(response);
		}
	}
}
