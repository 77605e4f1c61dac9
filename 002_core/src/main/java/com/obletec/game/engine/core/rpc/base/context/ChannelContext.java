/*
 * Adds a Netty channel to the attribute context; write and close pass straight to that channel.
 */
package com.obletec.game.engine.core.rpc.base.context;

import org.jboss.netty.channel.Channel;

public class ChannelContext extends Context {

	protected Channel channel;

	public Channel getChannel() {
		return this.channel;
	}

	public void setChannel(Channel channel) {
		// Checked only when assertions are on; if the channel was never set, write and close throw
		// NullPointerException.
		assert (channel != null);
		this.channel = channel;
	}

	public void write(Object message) {
		channel.write(message);
	}

	public void close() {
		channel.close();
	}
}
