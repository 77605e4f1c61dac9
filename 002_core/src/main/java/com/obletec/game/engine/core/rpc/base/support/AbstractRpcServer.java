/*
 * Configures a Netty 3 server bootstrap whose child pipelines come from a
 * ServerChannelPipelineFactory and binds it to a host and port. Setters store options on the
 * bootstrap or pass them to the pipeline factory; start reads bigEndian, host and port, creates
 * the socket factory and binds once. The bound listening channel joins the factory's channel
 * group, so dispose closes it along with the rest of that group before releasing the thread pools.
 */
package com.obletec.game.engine.core.rpc.base.support;

import com.obletec.game.engine.core.executor.TimerExecutor;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;
import com.obletec.game.engine.core.rpc.base.exception.RpcServerException;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public abstract class AbstractRpcServer {
	protected final Logger logger = Logger.getLogger(getClass());

	protected short scope;

	/**
	 * A blank or null host makes start bind the wildcard address, so the server listens on all
	 * local interfaces.
	 */
	protected String host;
	protected int port;
	protected boolean bigEndian = false;

	protected final ServerBootstrap bootstrap;
	protected final ServerChannelPipelineFactory factory;
	protected final AtomicBoolean disposed = new AtomicBoolean(false);
	protected final AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * Options with the child. prefix apply to each accepted connection; reuseAddress without it
	 * applies to the listening socket.
	 */
	public AbstractRpcServer(ServerChannelPipelineFactory factory) {
		factory.setServer(this);
		this.factory = factory;
		this.bootstrap = new ServerBootstrap();
		this.bootstrap.setOption("reuseAddress", true);
		this.bootstrap.setOption("child.reuseAddress", true);
		this.bootstrap.setOption("child.tcpNoDelay", true);
		this.bootstrap.setOption("child.sendBufferSize", 65536);
		this.bootstrap.setOption("child.receiveBufferSize", 65536);
	}

	public String getName() {
		return factory.serverName;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public short getScope() {
		return scope;
	}

	public void setScope(short scope) {
		this.scope = scope;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public ServerChannelPipelineFactory getFactory() {
		return this.factory;
	}

	public void setMaxFrameSize(int maxFrameSize) {
		this.factory.setMaxFrameSize(maxFrameSize);
	}

	public void setLengthLen(int lengthLen) {
		this.factory.setLengthLen(lengthLen);
	}

	public void setHeaderLen(int headerLen) {
		this.factory.setHeaderLen(headerLen);
	}

	public void setCompress(boolean compress) {
		this.factory.setCompress(compress);
	}

	public void setIdleTime(int idleTime) {
		this.factory.setIdleTime(idleTime);
	}

	public void setOrder(boolean order) {
		this.factory.setOrder(order);
	}

	public void setPoolSize(int poolSize) {
		this.factory.setPoolSize(poolSize);
	}

	public void setDetailError(boolean detailError) {
		this.factory.setDetailError(detailError);
	}

	public void setMainExecutor(TimerExecutor mainExecutor) {
		this.factory.setMainExecutor(mainExecutor);
	}

	public void setMessageEncryptFactory(MessageEncryptFactory messageEncryptFactory) {
		this.factory.setMessageEncryptFactory(messageEncryptFactory);
	}

	public void setMessageCodecFactory(MessageCodecFactory messageCodecFactory) {
		this.factory.setMessageCodecFactory(messageCodecFactory);
	}

	/**
	 * Keys need the child. prefix to reach accepted connections; start overwrites
	 * child.bufferFactory.
	 */
	public void setBootstrapOption(String key, Object value) {
		this.bootstrap.setOption(key, value);
	}

	public Object getBootstrapOption(String key) {
		return this.bootstrap.getOption(key);
	}

	/**
	 * 启动RPC服务
	 */
	public void start() {
		// Unlike the client's init, start is not synchronized; the atomic flag alone keeps
		// concurrent callers from setting up twice.
		if (disposed.get()) {
			throw new IllegalStateException("[" + factory.serverName + "] rpc server disposed!");
		}
		// getAndSet makes start run once; a failed bind below clears running and throws.
		if (running.getAndSet(true)) {
			return;
		}
		this.bootstrap.setFactory(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		// Chooses little-endian buffers for accepted connections unless bigEndian is set, so
		// bigEndian must be set before start.
		this.bootstrap.setOption("child.bufferFactory", HeapChannelBufferFactory.getInstance(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN));
		this.factory.init();
		this.bootstrap.setPipelineFactory(this.factory);
		InetSocketAddress address = null;
		try {
			if (StringUtils.isNotBlank(host)) {
				address = new InetSocketAddress(host, port);
			} else {
				address = new InetSocketAddress(port);
			}
			// bind blocks until the socket is bound and throws if binding fails, for example when
			// the port is taken; the catch turns that into RpcServerException carrying the
			// address.
			this.factory.allChannels.add(this.bootstrap.bind(address));
		} catch (Exception e) {
			String message = "[" + factory.serverName + "] rpc server start error!";
			logger.error(message, e);
			running.set(false);
			throw new RpcServerException(message, e, address);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.serverName + "] rpc server start@" + address);
		}
	}

	/**
	 * 销毁RPC服务
	 */
	public void dispose() {
		// Only the first call tears down. running is cleared so isRunning reports false
		// afterwards, and disposed keeps start from running again.
		if (disposed.getAndSet(true)) {
			return;
		}
		running.set(false);
		// Waits until every channel in the group, the listener included, has closed before the
		// boss and worker pools are released.
		ChannelGroupFuture future = this.factory.allChannels.close();
		future.awaitUninterruptibly();
		this.bootstrap.releaseExternalResources();
		this.factory.dispose();
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.serverName + "] rpc server dispose!");
		}
	}

	/**
	 * 是否已启动
	 * 
	 * @return
	 */
	public boolean isRunning() {
		// True from a successful start until dispose; a failed bind resets it to false.
		return running.get();
	}

	/**
	 * 通过channelId获取Channel对象
	 * 
	 * @param channelId
	 * @return
	 */
	public Channel getChannel(int channelId) {
		// An id not in the group yields null, which close ignores.
		return this.factory.allChannels.find(channelId);
	}

	/**
	 * 通过channelId关闭channel
	 * 
	 * @param channelId
	 */
	public void close(int channelId) {
		Channel channel = getChannel(channelId);
		if (channel != null) {
			channel.close();
		}
	}
}
