/*
 * Sets up a Netty 3 client bootstrap whose pipelines come from a ClientChannelPipelineFactory, and
 * opens connections to an rpc server with a bounded number of delayed retries. Most setters only
 * store values on the bootstrap or the pipeline factory; init, run lazily by the first connect,
 * turns them into the socket factory and buffer options. Each connect returns its own future,
 * which is completed with the channel or failed with RpcConnectException. dispose cancels pending
 * retries and closes every channel in the factory's group, after which init, and so connect,
 * throw.
 */
package com.obletec.game.engine.core.rpc.base.support;

import com.obletec.game.engine.core.executor.TimerExecutor;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;
import com.obletec.game.engine.core.rpc.base.exception.RpcConnectException;
import com.obletec.game.engine.core.utils.callback.CallbackFuture;
import com.obletec.game.engine.core.utils.callback.FutureCallback;

import java.net.InetSocketAddress;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.HeapChannelBufferFactory;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public abstract class AbstractRpcClient {
	protected final Logger logger = Logger.getLogger(getClass());

	protected short scope;
	/**
	 * Chooses the byte order of the buffers made for each channel; false, the default, means
	 * little endian. It is read only in init.
	 */
	protected boolean bigEndian = false;
	/**
	 * Handed to the bootstrap as connectTimeoutMillis in init, so a change after init has no
	 * effect.
	 */
	protected long connectTimeout = 10 * 1000L; // 毫秒
	protected long latchTimeout = 20 * 1000L; // 毫秒
	/**
	 * Counts retries, not attempts: with 3, a connect tries at most 4 times before failing.
	 */
	protected int maxRetries = 3; // 连接服务器失败重试次数
	protected long retryTime = 5 * 1000L; // 连接服务器失败重试间隔时间

	protected final ClientBootstrap bootstrap;
	protected final ClientChannelPipelineFactory factory;
	protected final AtomicBoolean disposed = new AtomicBoolean(false);
	/**
	 * Set on the first init and cleared by dispose; disposed stays true once set, so a disposed
	 * client cannot be initialised again.
	 */
	protected final AtomicBoolean inited = new AtomicBoolean(false);
	/**
	 * 连接失败后的重试在此线程等待retryTime，不占用Netty的I/O线程
	 */
	protected final ScheduledExecutorService retryService = Executors.newSingleThreadScheduledExecutor();

	/**
	 * The factory gets a back-reference to this client before anything else is set; the socket
	 * options set here apply to every channel the bootstrap opens.
	 */
	public AbstractRpcClient(ClientChannelPipelineFactory factory) {
		factory.setClient(this);
		this.factory = factory;
		this.bootstrap = new ClientBootstrap();
		this.bootstrap.setOption("reuseAddress", true);
		this.bootstrap.setOption("tcpNoDelay", true);
		this.bootstrap.setOption("sendBufferSize", 65536);
		this.bootstrap.setOption("receiveBufferSize", 65536);
	}

	public String getName() {
		return this.factory.clientName;
	}

	public short getScope() {
		return scope;
	}

	public void setScope(short scope) {
		this.scope = scope;
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	/** 等待连接结果时间,默认10秒 */
	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/** latch等待时间,默认20秒 */
	public void setLatchTimeout(long latchTimeout) {
		this.latchTimeout = latchTimeout;
	}

	/** 连接服务器失败重试次数,默认3次 */
	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	/** 连接服务器失败重试间隔时间,默认5秒 */
	public void setRetryTime(long retryTime) {
		this.retryTime = retryTime;
	}

	public ClientChannelPipelineFactory getFactory() {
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

	public void setQueue(boolean queue) {
		this.factory.setQueue(queue);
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
	 * Options set here before init reach every later connection; init itself overwrites
	 * connectTimeoutMillis and bufferFactory.
	 */
	public void setBootstrapOption(String key, Object value) {
		this.bootstrap.setOption(key, value);
	}

	public Object getBootstrapOption(String key) {
		return this.bootstrap.getOption(key);
	}

	/**
	 * 初始化RPC客户端
	 */
	public synchronized void init() {
		if (disposed.get()) {
			throw new IllegalStateException("[" + factory.clientName + "] rpc client disposed!");
		}
		// init is synchronized, so a concurrent connect waits for the first init to finish; later
		// settings changes are then ignored.
		if (inited.getAndSet(true)) {
			return;
		}
		// One boss and one worker cached thread pool back the I/O;
		// bootstrap.releaseExternalResources in dispose shuts them down.
		this.bootstrap.setFactory(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		this.bootstrap.setOption("connectTimeoutMillis", connectTimeout);
		this.bootstrap.setOption("bufferFactory", HeapChannelBufferFactory.getInstance(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN));
		this.factory.init();
		this.bootstrap.setPipelineFactory(this.factory);
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.clientName + "] rpc client init!");
		}
	}

	/**
	 * 连接
	 * 
	 * @param host
	 * @param port
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	public Channel connectAwait(String host, int port) throws InterruptedException, ExecutionException {
		// Blocks the calling thread until the connect future completes, which after failures can
		// take roughly maxRetries times retryTime plus the connect timeouts.
		return connect(host, port).get();
	}

	/**
	 * 连接
	 * 
	 * @param host
	 * @param port
	 * @return
	 */
	public Future<Channel> connect(String host, int port) {
		return connect(host, port, null);
	}

	/**
	 * 连接
	 * 
	 * @param host
	 * @param port
	 * @param callback
	 * @return
	 */
	public Future<Channel> connect(String host, int port, final FutureCallback<Channel> callback) {
		// Calling init on every connect is harmless because only the first call does the setup;
		// after dispose it throws IllegalStateException instead.
		init();
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.clientName + "] connect to rpc server " + host + "@" + port + "...");
		}
		// The result future wraps the optional callback; it is returned at once while the attempt
		// runs on Netty's threads.
		final CallbackFuture<Channel> channelFuture = new CallbackFuture<Channel>(callback);
		// The counter lives in this call, so each connect gets its own retry budget.
		final AtomicInteger retryCount = new AtomicInteger(0);
		final InetSocketAddress address = new InetSocketAddress(host, port);
		bootstrap.connect(address).addListener(new ChannelFutureListener() {
			public void operationComplete(ChannelFuture future) throws Exception {
				if (!future.isSuccess()) {
					// Trace with maxRetries 3: failures one to three each schedule a retry, and
					// the fourth makes the count 4, which exceeds 3 and fails the future with the
					// last cause.
					if (retryCount.incrementAndGet() > maxRetries) {
						channelFuture.setFailure(new RpcConnectException("[" + factory.clientName
								+ "] connect to rpc server error and reaches max retries!", future.getCause(), future.getChannel()));
					} else {
						logger.error("[" + factory.clientName + "] connect to rpc server error and sleep "
								+ (retryTime / 1000.0f) + "s to retry#" + retryCount.get(), future.getCause());
						// The next attempt starts after retryTime on retryService, not in this Netty I/O
						// thread; 5000 ms prints as 5.0s. It re-adds this same listener so the shared
						// counter and result future carry over to the next attempt.
						final ChannelFutureListener listener = this;
						retryService.schedule(new Runnable() {
							public void run() {
								bootstrap.connect(address).addListener(listener);
							}
						}, retryTime, TimeUnit.MILLISECONDS);
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug("[" + factory.clientName + "] connect to rpc server ok!");
					}
					channelFuture.setSuccess(future.getChannel());
				}
			}
		});
		return channelFuture;
	}

	/**
	 * 销毁RPC客户端
	 */
	public void dispose() {
		// getAndSet lets only the first caller tear down; later calls return at once.
		if (disposed.getAndSet(true)) {
			return;
		}
		inited.set(false);
		// Pending retries are dropped before the socket factory is released.
		retryService.shutdownNow();
		// Closing the group waits for every tracked channel to close before the bootstrap releases
		// its thread pools and the factory is disposed.
		ChannelGroupFuture future = this.factory.allChannels.close();
		future.awaitUninterruptibly();
		this.bootstrap.releaseExternalResources();
		this.factory.dispose();
		if (logger.isDebugEnabled()) {
			logger.debug("[" + factory.clientName + "] rpc client dispose!");
		}
	}

	/**
	 * 通过channelId获取Channel对象
	 * 
	 * @param channelId
	 * @return
	 */
	public Channel getChannel(int channelId) {
		// Looks the id up in the factory's channel group; an unknown id yields null, which close
		// below ignores.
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
