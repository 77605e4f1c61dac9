/*
 * Answers keep-alive requests with responses and hides requests and responses from later handlers,
 * while every other message goes upstream. On idle events it closes a channel that has not read in
 * time and pings one that has not written. The factory decides which messages count and builds
 * them.
 */
package com.obletec.game.engine.core.rpc.base.keepalive;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

@ChannelHandler.Sharable
public class KeepAliveHandler extends IdleStateAwareChannelHandler {
	protected final KeepAliveMessageFactory messageFactory;

	public KeepAliveHandler(KeepAliveMessageFactory messageFactory) {
		this.messageFactory = messageFactory;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		Object message = e.getMessage();
		try {
			if (messageFactory.isRequest(e.getChannel(), message)) {
				Object pongMessage = messageFactory.getResponse(e.getChannel(), message);
				if (pongMessage != null) {
					e.getChannel().write(pongMessage);
				}
			}
		} finally {
			// The finally still forwards ordinary messages if writing the response throws. A type
			// 2 heart is neither request nor response, so it is passed on.
			if (!isKeepAliveMessage(e.getChannel(), message)) {
				ctx.sendUpstream(e);
			}
		}
	}

	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
		if (e.getState() == IdleState.READER_IDLE) {
			e.getChannel().close();
		} else if (e.getState() == IdleState.WRITER_IDLE) {
			Object pingMessage = messageFactory.getRequest(e.getChannel());
			if (pingMessage != null) {
				e.getChannel().write(pingMessage);
			}
		}
	}

	private boolean isKeepAliveMessage(Channel channel, Object message) {
		if (messageFactory.isRequest(channel, message) || messageFactory.isResponse(channel, message)) {
			return true;
		}
		return false;
	}
}
