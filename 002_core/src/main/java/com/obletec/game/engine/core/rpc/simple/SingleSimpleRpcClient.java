/*
 * Wraps SimpleRpcClient around one remembered channel so that calls need no channel argument. The
 * first singleConnect or singleConnectAwait starts a connection, and its success callback stores
 * the channel. With autoReconnect on, a close of that channel or a failed attempt queues a delayed
 * retry on a single-thread executor, which calls doConnect again. Every call and notify checks
 * isConnected first and throws RpcInvokeRuntimeException when the channel is missing or closed.
 * dispose stops the retry executor before the base cleanup.
 */
package com.obletec.game.engine.core.rpc.simple;

import com.obletec.game.engine.core.rpc.base.exception.RpcInvokeRuntimeException;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.utils.callback.DefaultFutureCallback;
import com.obletec.game.engine.core.utils.callback.FutureCallback;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.util.internal.ExecutorUtil;

public class SingleSimpleRpcClient extends SimpleRpcClient {
	/**
	 * A single thread, so queued reconnect attempts sleep and connect one after another.
	 */
	private final ExecutorService reconnectService = Executors.newSingleThreadExecutor();
	
	private volatile Future<Channel> connectFuture;
	private volatile Channel channel;
	
	private boolean autoReconnect = false;
	/**
	 * Milliseconds; the default 5000 is logged as 5.0s.
	 */
	private long autoReconnectRetryTime = 5000L;
	
	public SingleSimpleRpcClient() {
		super("SingleSimpleRpcClient");
	}
	
	public SingleSimpleRpcClient(String clientName) {
		super(clientName);
	}
	
	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public void setAutoReconnectRetryTime(long autoReconnectRetryTime) {
		this.autoReconnectRetryTime = autoReconnectRetryTime;
	}

	public void singleConnectAwait(String host, int port) throws InterruptedException, ExecutionException {
		// Blocks until the first connection attempt finishes; a failed attempt surfaces here as an
		// ExecutionException.
		this.singleConnectInner(host, port).get();
	}
	
	public void singleConnect(String host, int port) {
		this.singleConnectInner(host, port);
	}
	
	// only the first call starts a connection; later calls reuse its future
	private Future<Channel> singleConnectInner(String host, int port) {
		if (this.connectFuture == null) {
			// Retries started by reconnect call doConnect directly, so connectFuture keeps the
			// first attempt's future.
			this.connectFuture = this.doConnect(host, port);
		}
		
		return this.connectFuture;
	}
	
	private Future<Channel> doConnect(final String host, final int port) {
		return this.connect(host, port, new DefaultFutureCallback<Channel>() {
			@Override
			public void onSuccess(Channel result) throws Exception {
				channel = result;
				
				// autoReconnect is read when the connection succeeds, so turning it on later adds
				// no listener to a channel that is already open.
				if (autoReconnect) {
					// reconnect whenever the connected channel gets closed
					channel.getCloseFuture().addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							reconnect(host, port);
						}
					});
				}
			}
			
			@Override
			public void onException(Throwable cause) throws Exception {
				logger.error(cause);
				
				// A failed attempt schedules another one, so with autoReconnect on, retries go on
				// every autoReconnectRetryTime ms until one succeeds.
				if (autoReconnect) {
					reconnect(host, port);
				}
			}
		});
	}
	
	private void reconnect(final String host, final int port) {
		reconnectService.execute(new Runnable() {
			@Override
			public void run() {
				logger.warn("[" + factory.clientName + "] single simple rpc connection sleep "
						+ (autoReconnectRetryTime / 1000.0f) + "s to reconnect...");
				
				try {
					Thread.sleep(autoReconnectRetryTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				
				doConnect(host, port);
			}
		});
	}
	
	@Override
    public void dispose() {
		try {
			// The finally block still runs super.dispose if terminating the executor throws.
			ExecutorUtil.terminate(reconnectService);
		} finally {
			super.dispose();
		}
    }

	public boolean isConnected() {
		// False before the first success and after the stored channel closes, until a reconnect
		// stores a new one.
		if (channel != null && channel.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	public ClientChannelContext getClientChannelContext() {
		return this.getClientChannelContext(channel);
	}

	public <T> Future<T> invokeRpc(String op, Object[] params, FutureCallback<T> callback) {
		if (!this.isConnected()) {
			throw new RpcInvokeRuntimeException("[" + factory.clientName + "] single simple rpc invoke exception for not connect!");
		}
		
		return super.invokeRpc(channel, op, params, callback);
	}

	public Future<Object> invokeRpc(String op, Object[] params) {
		if (!this.isConnected()) {
			throw new RpcInvokeRuntimeException("[" + factory.clientName + "] single simple rpc invoke exception for not connect!");
		}
		
		return super.invokeRpc(channel, op, params);
	}

	public Object syncInvokeRpc(String op, Object[] params) {
		if (!this.isConnected()) {
			throw new RpcInvokeRuntimeException("[" + factory.clientName + "] single simple rpc sync invoke exception for not connect!");
		}
		
		return super.syncInvokeRpc(channel, op, params);
	}

	public void notify(String op, Object[] params) {
		if (!this.isConnected()) {
			throw new RpcInvokeRuntimeException("[" + factory.clientName + "] single simple rpc notify exception for not connect!");
		}
		
		// The write's ChannelFuture is dropped, so write failures are not reported to the caller.
		super.notify(channel, op, params);
	}

}
