/*
 * Exercises request and reply calls between a SimpleRpcServer and a SimpleRpcClient built through
 * the inherited server and client helpers. It covers blocking, future and callback calls, errors
 * sent back to the caller, a write on a closed channel, and the JSON codec. Each test picks a free
 * port, starts a server, connects a client, and asserts on the returned values or on the message
 * of the failure cause. Server-side effects are checked through the server's channel context, or
 * by waiting for a line in the shared events list.
 */
package com.obletec.game.engine.core.rpc.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obletec.game.engine.core.rpc.base.codec.factory.JsonMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.exception.RpcInvokeRuntimeException;
import com.obletec.game.engine.core.utils.callback.DefaultFutureCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.jboss.netty.channel.Channel;
import org.junit.Test;

public class SimpleRpcCallTest extends RpcTestSupport {

	/**
	 * Arguments for game.combine. Every asserted result fits the string followed by the number
	 * plus the array's sum, so "x" with 2+3+4 gives "x9".
	 */
	private static final Object[] COMBINE = { 2, "x", new int[] { 3, 4 } };

	/**
	 * Waits up to 5 s and returns the message of the cause the future failed with. A future that
	 * completes normally makes it throw AssertionError, and one still pending after 5 s lets
	 * TimeoutException escape.
	 */
	private static String failure(Future<?> future) throws Exception {
		try {
			future.get(5, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			return e.getCause().getMessage();
		}
		throw new AssertionError("no failure");
	}

	@Test
	public void callsGetTheirResults() throws Exception {
		int port = freePort();
		SimpleRpcServer server = server(port);
		server.start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		Channel channel = client.connectAwait(HOST, port);

		// The same call through the blocking path and the future path must give the same value.
		assertEquals("x9", client.syncInvokeRpc(channel, "game.combine", COMBINE));
		assertEquals("x9", client.invokeRpc(channel, "game.combine", COMBINE).get(5, TimeUnit.SECONDS));
		// Because 42 boxes to Integer for assertEquals(Object, Object), the reply must come back
		// as an Integer and not some other number type.
		assertEquals(42, client.syncInvokeRpc(channel, "game.twice", new Object[] { 21 }));

		final AtomicReference<String> heard = new AtomicReference<String>();
		final CountDownLatch latch = new CountDownLatch(1);
		// The test waits on the latch rather than the future, so it proves the callback's
		// onSuccess fires. It then checks that the future holds the same value.
		Future<String> future = client.invokeRpc(channel, "game.hello", new Object[] { "bob" }, new DefaultFutureCallback<String>() {
			@Override
			public void onSuccess(String result) {
				heard.set(result);
				latch.countDown();
			}
		});
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals("hi bob", heard.get());
		assertEquals("hi bob", future.get());
		// the method kept the name in its channel's context
		assertEquals("bob", server.getServerChannelContext(accepted(server).getId()).getAttribute("name"));
	}

	@Test
	public void errorsComeBackToTheCaller() throws Exception {
		int port = freePort();
		SimpleRpcServer server = server(port);
		server.start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		Channel channel = client.connectAwait(HOST, port);

		// While detail errors are off, a handler exception reaches the caller as its simple class
		// name and message, with no stack trace.
		assertEquals("IllegalStateException: handler failed", failure(client.invokeRpc(channel, "global.fail", null)));
		// game.scoped is not found under the client's default scope. After setScope(5) the same
		// name resolves, and its reply equals the scope that was set.
		assertTrue(failure(client.invokeRpc(channel, "game.nothing", null)).contains("simple rpc unknown request game.nothing"));
		assertTrue(failure(client.invokeRpc(channel, "game.scoped", null)).contains("unknown request game.scoped"));
		client.setScope((short) 5);
		assertEquals(5, client.syncInvokeRpc(channel, "game.scoped", null));
		// The blocking path turns the same failure into RpcInvokeRuntimeException instead of
		// returning a value.
		try {
			client.syncInvokeRpc(channel, "global.fail", null);
			fail();
		} catch (RpcInvokeRuntimeException expected) {
		}
		// Besides replying with the error, the server also records the handler exception as a
		// caught event.
		await(seen("server caught java.lang.IllegalStateException: handler failed"));

		// With detail errors on, the message starts with the full class name and carries a stack
		// trace that includes the test handler's frame.
		server.setDetailError(true);
		String detail = failure(client.invokeRpc(channel, "global.fail", null));
		assertTrue(detail, detail.startsWith("java.lang.IllegalStateException: handler failed"));
		assertTrue(detail, detail.contains("at com.obletec.game.engine.core.rpc.simple.RpcTestSupport$ServerRpcs.fail"));
	}

	@Test
	public void failedWriteFailsTheCallersFuture() throws Exception {
		int port = freePort();
		server(port).start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		// The 20 s latch timeout, together with the 5 s bound at the end, shows that the blocking
		// call fails because the write failed and not because it waited out the timeout.
		client.setLatchTimeout(20000);
		Channel channel = client.connectAwait(HOST, port);
		// Closing the channel first makes the next write fail.
		channel.close().awaitUninterruptibly();

		Future<Object> future = client.invokeRpc(channel, "game.combine", COMBINE);
		assertTrue(failure(future).contains("simple rpc invoke game.combine exception when write!"));
		long start = System.currentTimeMillis();
		try {
			client.syncInvokeRpc(channel, "game.combine", COMBINE);
			fail();
		} catch (RpcInvokeRuntimeException expected) {
		}
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void jsonCodecCarriesACall() throws Exception {
		int port = freePort();
		SimpleRpcServer server = server(port);
		// Both ends must use the same codec factory, or neither can read the other.
		server.setMessageCodecFactory(new JsonMessageCodecFactory());
		server.start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		client.setMessageCodecFactory(new JsonMessageCodecFactory());
		Channel channel = client.connectAwait(HOST, port);
		assertEquals("x9", client.syncInvokeRpc(channel, "game.combine", COMBINE));
		assertFalse(events.contains("server caught"));
	}
}
