/*
 * Pushes one-way notifications from the server to connected clients. A notification can go to a
 * channel looked up by id, to a given channel, or to every channel in the factory's channel group.
 * Each send builds a TYPE_NOTIFY message with the server's scope and a fresh id from this server's
 * counter. Channel contexts are read from the pipeline entry named "handler" when that entry is a
 * SimpleRpcServerIoHandler.
 */
package com.obletec.game.engine.core.rpc.simple;

import com.obletec.game.engine.core.rpc.base.support.AbstractRpcServer;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.rpc.simple.handler.SimpleRpcServerHandler;
import com.obletec.game.engine.core.rpc.simple.iohandler.SimpleRpcServerIoHandler;
import com.obletec.game.engine.core.rpc.simple.pipeline.SimpleRpcServerPipelineFactory;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.group.ChannelGroupFuture;

public class SimpleRpcServer extends AbstractRpcServer {
	/**
	 * Separate from any client's counter, so ids start at 1 for each server instance.
	 */
	private final AtomicLong msgIdx = new AtomicLong(0L);
	
	public SimpleRpcServer() {
		this("SimpleRpcServer");
	}
	
	public SimpleRpcServer(String serverName) {
		super(new SimpleRpcServerPipelineFactory(serverName));
		// Assigned after the superclass constructor runs, so 9998 replaces any port set there
		// until a caller changes it.
		this.port = 9998;
	}
	
	public void setServerHandler(SimpleRpcServerHandler serverHandler) {
		((SimpleRpcServerPipelineFactory)this.factory).setServerHandler(serverHandler);
	}
	
	public SimpleRpcServerHandler getServerHandler() {
		return ((SimpleRpcServerPipelineFactory)this.factory).getServerHandler();
	}
	
	/**
	 * Returns null for an unknown id, for a pipeline without "handler", or for a handler of
	 * another type.
	 */
	public ServerChannelContext getServerChannelContext(int channelId) {
		Channel channel = this.getChannel(channelId);
		ChannelHandler handler = null;
		
		if (channel == null) {
			return null;
		} else if ((handler = channel.getPipeline().get("handler")) == null) {
			return null;
		}
		
		if (handler instanceof SimpleRpcServerIoHandler) {
			return ((SimpleRpcServerIoHandler)handler).getChannelContext();
		} else {
			return null;
		}
	}
	
	public ChannelFuture notify(int channelId, String op, Object[] params) {
		Channel channel = this.getChannel(channelId);
		
		// An unknown id yields null rather than a failed future, so callers must check the result
		// before adding listeners.
		if (channel != null) {
			return this.notify(channel, op, params);
		} else {
			return null;
		}
	}
	
	public ChannelFuture notify(Channel channel, String op, Object[] params) {
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.serverName + "] simple rpc notify "
					+ op + " and params: "
					+ ReflectionToStringBuilder.toString(params, ToStringStyle.SHORT_PREFIX_STYLE));
		}
		
		SimpleRpcMessage simpleRpcMessage = new SimpleRpcMessage();
		simpleRpcMessage.setId(msgIdx.incrementAndGet());
		simpleRpcMessage.setType(SimpleRpcMessage.TYPE_NOTIFY);
		simpleRpcMessage.setScope(getScope());
		simpleRpcMessage.setOp(op);
		simpleRpcMessage.setParams(params);
		
		return channel.write(simpleRpcMessage);
	}
	
	public ChannelGroupFuture notifyAll(String op, Object[] params) {
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.serverName + "] simple rpc notify all "
					+ op + " and params: "
					+ ReflectionToStringBuilder.toString(params, ToStringStyle.SHORT_PREFIX_STYLE));
		}
		
		SimpleRpcMessage simpleRpcMessage = new SimpleRpcMessage();
		simpleRpcMessage.setId(msgIdx.incrementAndGet());
		simpleRpcMessage.setType(SimpleRpcMessage.TYPE_NOTIFY);
		simpleRpcMessage.setScope(getScope());
		simpleRpcMessage.setOp(op);
		simpleRpcMessage.setParams(params);
		
		// One message object, with a single id, is written to every channel in the group, and the
		// returned group future tracks each channel's write.
		return factory.allChannels.write(simpleRpcMessage);
	}
}
