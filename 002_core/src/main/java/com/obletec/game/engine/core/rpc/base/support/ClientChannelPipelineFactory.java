/*
 * Collects the framing, compression, ordering and executor settings that a client-side Netty
 * pipeline factory works with, plus the client, codec and encryption factories it is wired to, and
 * leaves building the pipeline and the init and dispose steps to subclasses. The constructor fixes
 * the client name and creates a per-instance connection counter and channel group. Every other
 * member is a plain field behind a getter and setter. Setters store values as given with no range
 * checks, so a zero idleTime or a negative poolSize is kept unchanged.
 */
package com.obletec.game.engine.core.rpc.base.support;

import com.obletec.game.engine.core.executor.TimerExecutor;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;

public abstract class ClientChannelPipelineFactory implements ChannelPipelineFactory {
	public final String clientName;
	/**
	 * Starts at zero, and nothing in this class increments or decrements it.
	 */
	public final AtomicInteger curConns;
	public final ChannelGroup allChannels;
	
	/**
	 * The default limit is 1073741824 bytes, which is 2^30, one GiB.
	 */
	protected int maxFrameSize = 1073741824;
	protected int lengthLen = 4;
	protected int headerLen = 2;
	
	protected boolean compress;
	protected int idleTime;
	protected boolean order;
	protected int poolSize;
	protected boolean queue;
	
	protected AbstractRpcClient client;
	protected TimerExecutor mainExecutor;
	
	protected MessageEncryptFactory messageEncryptFactory;
	protected MessageCodecFactory messageCodecFactory;
	
	public ClientChannelPipelineFactory(String clientName) {
		this.clientName = clientName;
		this.curConns = new AtomicInteger(0);
		// Created once per factory, so every channel later added to it can be written to or closed
		// as one group.
		this.allChannels = new DefaultChannelGroup(clientName);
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

	public boolean isQueue() {
		return queue;
	}

	public void setQueue(boolean queue) {
		this.queue = queue;
	}

	/**
	 * Yields true only when order and queue are both set; order=true with queue=false gives false.
	 */
	public boolean isOrderQueue() {
		if (order && queue)
			return true;
		else
			return false;
	}

	public AbstractRpcClient getClient() {
		return client;
	}

	public void setClient(AbstractRpcClient client) {
		this.client = client;
	}

	public TimerExecutor getMainExecutor() {
		return mainExecutor;
	}

	public void setMainExecutor(TimerExecutor mainExecutor) {
		this.mainExecutor = mainExecutor;
	}

	public MessageEncryptFactory getMessageEncryptFactory() {
		return messageEncryptFactory;
	}

	public void setMessageEncryptFactory(MessageEncryptFactory messageEncryptFactory) {
		this.messageEncryptFactory = messageEncryptFactory;
	}

	public MessageCodecFactory getMessageCodecFactory() {
		return messageCodecFactory;
	}

	public void setMessageCodecFactory(MessageCodecFactory messageCodecFactory) {
		this.messageCodecFactory = messageCodecFactory;
	}
	
}
