/*
 * Base class for RPC tests. It configures servers and clients on the loopback address with handler
 * objects that append what they see to a shared events list. ServerRpcs is registered under "game"
 * and ClientRpcs under "client". The client handler also logs each notification's op before
 * default handling. await and seen let a test poll that list. Everything made through server or
 * client is disposed in reverse order after each test.
 */
package com.obletec.game.engine.core.rpc.simple;

import com.obletec.game.engine.core.rpc.base.annotation.Rpc;
import com.obletec.game.engine.core.rpc.base.annotation.RpcEvent;
import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;
import com.obletec.game.engine.core.rpc.base.handler.RpcHandler;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.context.RpcResult;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.rpc.simple.handler.DefaultSimpleRpcClientHandler;
import com.obletec.game.engine.core.rpc.simple.handler.DefaultSimpleRpcServerHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.jboss.netty.channel.Channel;

import org.junit.After;

/**
 * Starts servers and clients on 127.0.0.1 with the handlers below, and disposes them after each test.
 */
public abstract class RpcTestSupport {
	/**
	 * The loopback address, so tests never leave the machine.
	 */
	protected static final String HOST = "127.0.0.1";

	/** What the handlers saw, in order. */
	protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Only server and client add to this list, and disposeAll ends its entries in reverse order of
	 * creation.
	 */
	private final List<Object> started = new ArrayList<Object>();

	/**
	 * A non-static inner class, so its methods can append to the enclosing test's events.
	 */
	public class ServerRpcs implements RpcHandler {
		@Rpc
		public String combine(int n, String s, int[] values) {
			int sum = n;
			for (int v : values) {
				sum += v;
			}
			return s + sum;
		}

		@Rpc(alias = "hello")
		public void greet(ServerChannelContext ctx, RpcResult result, String name) {
			ctx.putAttribute("name", name);
			result.result("hi " + name);
		}

		@Rpc
		public void twice(RpcResult result, int n) {
			result.result(n * 2);
		}

		@Rpc(fullAlias = "global.fail")
		public int fail() {
			throw new IllegalStateException("handler failed");
		}

		@Rpc(scope = { 5 })
		public int scoped() {
			return 5;
		}

		@Rpc
		public String thread() {
			return Thread.currentThread().getName();
		}

		@Rpc
		public void listen(ServerChannelContext ctx, String text) {
			events.add("server listen " + text);
		}

		@RpcEvent(RpcEventType.CHANNEL_CONNECTED)
		public void connected(ServerChannelContext ctx) {
			events.add("server connected");
		}

		@RpcEvent(RpcEventType.CHANNEL_DISCONNECTED)
		public void disconnected(ServerChannelContext ctx) {
			events.add("server disconnected");
		}

		@RpcEvent(RpcEventType.EXCEPTION_CAUGHT)
		public void caught(ServerChannelContext ctx, Throwable cause) {
			// Records the inner cause, not the throwable itself; without one the event reads
			// "server caught null".
			events.add("server caught " + cause.getCause());
		}
	}

	public class ClientRpcs implements RpcHandler {
		@Rpc(fullAlias = "push")
		public void push(ClientChannelContext ctx, String text, int n) {
			events.add("push " + text + n);
		}

		@Rpc(fullAlias = "push.fail")
		public void pushFail() {
			throw new IllegalStateException("listener failed");
		}

		@RpcEvent(RpcEventType.CHANNEL_CONNECTED)
		public void connected(ClientChannelContext ctx) {
			events.add("client connected");
		}

		@RpcEvent(RpcEventType.CHANNEL_DISCONNECTED)
		public void disconnected(ClientChannelContext ctx) {
			events.add("client disconnected");
		}

		@RpcEvent(RpcEventType.EXCEPTION_CAUGHT)
		public void caught(ClientChannelContext ctx, Throwable cause) {
			events.add("client caught " + cause.getCause());
		}
	}

	protected static int freePort() throws IOException {
		// Port 0 lets the system choose a free port. The socket closes before returning, so a
		// server can then bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The server side's channel of the one connected client. */
	protected static Channel accepted(SimpleRpcServer server) {
		// allChannels also holds the listening channel, which has no parent; an accepted channel
		// has the listening channel as parent. With one client connected, the first such channel
		// is that client's, and without one the method returns null.
		for (Channel c : server.getFactory().allChannels) {
			if (c.getParent() != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Only configures the server and records it for disposal; the test starts it.
	 */
	protected SimpleRpcServer server(int port) {
		SimpleRpcServer server = new SimpleRpcServer();
		server.setHost(HOST);
		server.setPort(port);
		DefaultSimpleRpcServerHandler handler = new DefaultSimpleRpcServerHandler();
		handler.registerRpcHandler("game", new ServerRpcs());
		server.setServerHandler(handler);
		started.add(server);
		return server;
	}

	protected <T extends SimpleRpcClient> T client(T client) {
		DefaultSimpleRpcClientHandler handler = new DefaultSimpleRpcClientHandler() {
			@Override
			public void onNotify(ClientChannelContext channelContext, SimpleRpcMessage message) throws Exception {
				events.add("client got " + message.getOp());
				// Calls super after logging, so the registered ClientRpcs still run.
				super.onNotify(channelContext, message);
			}
		};
		handler.registerRpcHandler("client", new ClientRpcs());
		client.setClientHandler(handler);
		client.setLatchTimeout(5000);
		client.setRetryTime(50);
		started.add(client);
		return client;
	}

	/** Waits up to 5 seconds for the condition. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// Checks the condition before the deadline, then every 10 ms; an exception thrown by the
		// condition propagates.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Paired with await, as in await(seen("server connected")).
	 */
	protected Callable<Boolean> seen(final String event) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return events.contains(event);
			}
		};
	}

	@After
	public void disposeAll() {
		// The latest object created is disposed first.
		Collections.reverse(started);
		for (Object o : started) {
			// Whatever is not a server is cast to a client, since only those two kinds are added.
			if (o instanceof SimpleRpcServer) {
				((SimpleRpcServer) o).dispose();
			} else {
				((SimpleRpcClient) o).dispose();
			}
		}
	}
}
