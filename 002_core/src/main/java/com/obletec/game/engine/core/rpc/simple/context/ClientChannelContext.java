/*
 * Binds one Netty channel to a SimpleRpcClient, so handler code can send messages back over that
 * channel. Each method forwards to the client and passes the stored channel. The no-argument
 * constructor leaves client unset, so call setClient before any invoke or notify, or those calls
 * throw NullPointerException.
 */
package com.obletec.game.engine.core.rpc.simple.context;

import com.obletec.game.engine.core.rpc.base.context.ChannelContext;
import com.obletec.game.engine.core.rpc.simple.SimpleRpcClient;
import com.obletec.game.engine.core.utils.callback.FutureCallback;

import java.util.concurrent.Future;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

/**
 * 客户端实现
 * 
 *
 */
public class ClientChannelContext extends ChannelContext {

	private SimpleRpcClient client;

	public ClientChannelContext() {
	}

	public ClientChannelContext(Channel channel, SimpleRpcClient client) {
		this.setChannel(channel);
		this.client = client;
	}

	public SimpleRpcClient getClient() {
		return client;
	}

	public void setClient(SimpleRpcClient client) {
		this.client = client;
	}

	/**
	 * The callback variant returns a Future typed to the callback. The plain variant below returns
	 * Future<Object>.
	 */
	public <T> Future<T> invokeRpc(String op, Object[] params, FutureCallback<T> callback) {
		return client.invokeRpc(this.channel, op, params, callback);
	}

	public Future<Object> invokeRpc(String op, Object[] params) {
		return client.invokeRpc(this.channel, op, params);
	}

	/**
	 * Returns the Netty channel write future and not a result value.
	 */
	public ChannelFuture notify(String op, Object[] params) {
		return client.notify(this.channel, op, params);
	}
}
