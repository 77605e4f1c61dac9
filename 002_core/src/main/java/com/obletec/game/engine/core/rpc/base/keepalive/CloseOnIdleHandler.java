/*
 * Closes a channel on any idle event, whether reader, writer or all idle; because it is sharable,
 * one instance can serve every pipeline.
 */
package com.obletec.game.engine.core.rpc.base.keepalive;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;

@ChannelHandler.Sharable
public class CloseOnIdleHandler extends IdleStateAwareChannelHandler {
	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
		e.getChannel().close();
	}
}
