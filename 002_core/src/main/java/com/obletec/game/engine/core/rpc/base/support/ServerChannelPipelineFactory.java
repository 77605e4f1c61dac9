/*
 * Keeps the framing, compression, ordering, idle and pool settings for a server-side Netty
 * pipeline factory, along with an error-detail flag and references to the owning server, main
 * executor, codec and encryption factories. Subclasses build the pipeline and implement init and
 * dispose. The constructor fixes the server name and creates a connection counter and a channel
 * group for this instance. SimpleRpcServer.notifyAll writes to that group, so only channels added
 * to it receive broadcasts. Setters store values without checks.
 */
package com.obletec.game.engine.core.rpc.base.support;

import com.obletec.game.engine.core.executor.TimerExecutor;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;

public abstract class ServerChannelPipelineFactory implements ChannelPipelineFactory {
	public final String serverName;
	/**
	 * Starts at zero, and nothing in this class changes it.
	 */
	public final AtomicInteger curConns;
	public final ChannelGroup allChannels;
	
	/**
	 * The default frame limit is 1073741824 bytes, that is 2^30.
	 */
	protected int maxFrameSize = 1073741824;
	protected int lengthLen = 4;
	protected int headerLen = 2;
	
	protected boolean compress;
	protected int idleTime;
	protected boolean order;
	protected int poolSize;
	
	/**
	 * Off by default, and only the getter and setter here touch it.
	 */
	protected boolean detailError = false;
	
	protected AbstractRpcServer server;
	protected TimerExecutor mainExecutor;
	
	protected MessageEncryptFactory messageEncryptFactory;
	protected MessageCodecFactory messageCodecFactory;
	
	public ServerChannelPipelineFactory(String serverName) {
		this.serverName = serverName;
		this.curConns = new AtomicInteger(0);
		// Created empty, one group per factory; channels reach it only when other code adds them.
		this.allChannels = new DefaultChannelGroup(serverName);
	}

	public abstract void init();
	
	public abstract void dispose();
	
	public int getMaxFrameSize() {
		return maxFrameSize;
	}

	public void setMaxFrameSize(int maxFrameSize) {
		this.maxFrameSize = maxFrameSize;
	}

	public int getLengthLen() {
		return lengthLen;
	}

	public void setLengthLen(int lengthLen) {
		this.lengthLen = lengthLen;
	}

	public int getHeaderLen() {
		return headerLen;
	}

	public void setHeaderLen(int headerLen) {
		this.headerLen = headerLen;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	public int getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(int idleTime) {
		this.idleTime = idleTime;
	}

	public boolean isOrder() {
		return order;
	}

	public void setOrder(boolean order) {
		this.order = order;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	public boolean isDetailError() {
		return detailError;
	}
	
	public void setDetailError(boolean detailError) {
		this.detailError = detailError;
	}

	public AbstractRpcServer getServer() {
		return server;
	}

	public void setServer(AbstractRpcServer server) {
		this.server = server;
	}

	public TimerExecutor getMainExecutor() {
		return mainExecutor;
	}

	public void setMainExecutor(TimerExecutor mainExecutor) {
		this.mainExecutor = mainExecutor;
	}

	public void setMessageEncryptFactory(MessageEncryptFactory messageEncryptFactory) {
		this.messageEncryptFactory = messageEncryptFactory;
	}

	public MessageEncryptFactory getMessageEncryptFactory() {
		return messageEncryptFactory;
	}

	public void setMessageCodecFactory(MessageCodecFactory messageCodecFactory) {
		this.messageCodecFactory = messageCodecFactory;
	}

	public MessageCodecFactory getMessageCodecFactory() {
		return messageCodecFactory;
	}
	
}
