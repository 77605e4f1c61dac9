/*
 * Pairs a channel with its SimpleRpcServer, so service code can push messages to clients. notify
 * targets the stored channel. notifyAll ignores that channel and forwards to the server's
 * group-wide send, which returns a ChannelGroupFuture.
 */
package com.obletec.game.engine.core.rpc.simple.context;

import com.obletec.game.engine.core.rpc.base.context.ChannelContext;
import com.obletec.game.engine.core.rpc.simple.SimpleRpcServer;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.group.ChannelGroupFuture;

/**
 * 服务端实现
 * 
 *
 */
public class ServerChannelContext extends ChannelContext {

	private SimpleRpcServer server;

	public ServerChannelContext() {
	}

	public ServerChannelContext(Channel channel, SimpleRpcServer server) {
		this.setChannel(channel);
		this.server = server;
	}

	public SimpleRpcServer getServer() {
		return server;
	}

	public void setServer(SimpleRpcServer server) {
		this.server = server;
	}

	public ChannelFuture notify(String op, Object[] params) {
		return server.notify(this.channel, op, params);
	}

	/**
	 * Does not use this.channel, so it works even when no channel is set, as long as server is
	 * set.
	 */
	public ChannelGroupFuture notifyAll(String op, Object[] params) {
		return server.notifyAll(op, params);
	}
}
