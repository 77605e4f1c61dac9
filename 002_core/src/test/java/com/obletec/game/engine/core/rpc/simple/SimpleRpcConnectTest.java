/*
 * Tests how the client connects. It covers retries against a port with no listener, a pending
 * retry that must not delay another connect, and a second server failing to bind a port that is in
 * use. It also covers a SingleSimpleRpcClient that loses its server and reconnects on its own once
 * a new server starts on the same port. After dispose, connect on the client and start on the
 * server both throw IllegalStateException.
 */
package com.obletec.game.engine.core.rpc.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obletec.game.engine.core.rpc.base.exception.RpcConnectException;
import com.obletec.game.engine.core.rpc.base.exception.RpcInvokeRuntimeException;
import com.obletec.game.engine.core.rpc.base.exception.RpcServerException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class SimpleRpcConnectTest extends RpcTestSupport {

	@Test
	public void connectingWhereNothingListensFailsAfterRetries() throws Exception {
		SimpleRpcClient client = client(new SimpleRpcClient());
		// Once the retries run out, connectAwait reports the failure as an ExecutionException that
		// wraps RpcConnectException.
		client.setMaxRetries(2);
		long start = System.currentTimeMillis();
		try {
			client.connectAwait(HOST, freePort());
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof RpcConnectException);
			assertTrue(e.getCause().getMessage().contains("reaches max retries"));
		}
		// two retries, each after retryTime
		assertTrue(System.currentTimeMillis() - start >= 100);
	}

	@Test
	public void aWaitingRetryDoesNotHoldUpAnotherConnect() throws Exception {
		SimpleRpcServer server = server(freePort());
		server.start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		client.setMaxRetries(1);
		// This connect goes to a closed port and sleeps 3 s before its single retry. The later
		// connect to the real server must still finish within 1.5 s, so that wait must not hold up
		// other connects.
		client.setRetryTime(3000);
		client.connect(HOST, freePort());
		// Gives the first connect time to fail and enter its retry wait.
		Thread.sleep(300);
		long start = System.currentTimeMillis();
		client.connectAwait(HOST, server.getPort());
		assertTrue(System.currentTimeMillis() - start < 1500);
	}

	@Test
	public void singleClientReconnectsToANewServer() throws Exception {
		int port = freePort();
		SimpleRpcServer first = server(port);
		first.start();
		SimpleRpcServer second = server(port);
		try {
			// The first server already holds the port, so start throws RpcServerException and
			// leaves the second server not running.
			second.start();
			fail();
		} catch (RpcServerException expected) {
		}
		assertFalse(second.isRunning());
		final SingleSimpleRpcClient client = client(new SingleSimpleRpcClient());
		client.setAutoReconnect(true);
		// Once the link drops, reconnect attempts are made every 100 ms.
		client.setAutoReconnectRetryTime(100);
		try {
			// Before singleConnectAwait the single client has no channel, so a call fails with a
			// message containing "not connect".
			client.syncInvokeRpc("game.combine", new Object[] { 1, "a", new int[0] });
			fail();
		} catch (RpcInvokeRuntimeException expected) {
			assertTrue(expected.getMessage().contains("not connect"));
		}
		client.singleConnectAwait(HOST, port);
		assertEquals("a1", client.syncInvokeRpc("game.combine", new Object[] { 1, "a", new int[0] }));
		assertEquals("hi x", client.invokeRpc("game.hello", new Object[] { "x" }).get());
		assertTrue(client.getClientChannelContext().getChannel().isConnected());

		// Disposing the server drops the link, and the await polls until the client notices.
		first.dispose();
		assertFalse(first.isRunning());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !client.isConnected();
			}
		});
		try {
			// notify on a disconnected single client throws instead of dropping the message
			// silently.
			client.notify("game.listen", new Object[] { "lost" });
			fail();
		} catch (RpcInvokeRuntimeException expected) {
		}
		// A fresh server on the same port lets auto reconnect restore the link, after which calls
		// and notices work again.
		server(port).start();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return client.isConnected();
			}
		});
		assertEquals("b2", client.syncInvokeRpc("game.combine", new Object[] { 2, "b", new int[0] }));
		client.notify("game.listen", new Object[] { "back" });
		await(seen("server listen back"));

		// A disposed client refuses connect, and the disposed first server refuses start, both
		// with IllegalStateException.
		client.dispose();
		try {
			client.connect(HOST, port);
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			first.start();
			fail();
		} catch (IllegalStateException expected) {
		}
	}
}
