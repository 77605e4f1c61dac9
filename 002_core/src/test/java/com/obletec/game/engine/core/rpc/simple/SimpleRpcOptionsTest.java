/*
 * Checks that keep-alive and each pipeline option still let calls through. The first test runs a
 * server with a 2 s idle time against one client that sets an idle time and one that stays silent.
 * The second test loops over six options. Each pass applies one option to a fresh server and
 * client, sends 20 calls, matches each reply to its request, and disposes both ends and the
 * executor in finally.
 */
package com.obletec.game.engine.core.rpc.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obletec.game.engine.core.executor.TimerFiberExecutor;
import com.obletec.game.engine.core.rpc.CommandMessageCodecTest.XorEncryptFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.channel.Channel;
import org.junit.Test;

public class SimpleRpcOptionsTest extends RpcTestSupport {

	@Test
	public void keepAlivePingsHoldAQuietLinkAndAMuteOneIsClosed() throws Exception {
		int port = freePort();
		SimpleRpcServer server = server(port);
		server.setIdleTime(2);
		server.start();
		SimpleRpcClient pinging = client(new SimpleRpcClient());
		// Only this client sets an idle time. The mute client sets none, so it sends nothing after
		// connecting.
		pinging.setIdleTime(2);
		final Channel kept = pinging.connectAwait(HOST, port);
		SimpleRpcClient mute = client(new SimpleRpcClient());
		final Channel closed = mute.connectAwait(HOST, port);

		// the server closes a peer that sends nothing within its reader idle time of 2 s
		Thread.sleep(3500);
		assertTrue(kept.isConnected());
		assertTrue(!closed.isConnected());
		// The kept link must still carry calls after the idle period.
		assertEquals("x3", pinging.syncInvokeRpc(kept, "game.combine", new Object[] { 3, "x", new int[0] }));
	}

	/**
	 * Indexes that the loop runs through from COMPRESS to BIG_ENDIAN. BIG_ENDIAN is handled by the
	 * switch's default branch.
	 */
	private static final int COMPRESS = 0, ENCRYPT = 1, ORDER_QUEUE = 2, POOL = 3, MAIN_EXECUTOR = 4, BIG_ENDIAN = 5;

	@Test
	public void eachPipelineOptionStillCarriesCalls() throws Exception {
		for (int option = COMPRESS; option <= BIG_ENDIAN; option++) {
			int port = freePort();
			SimpleRpcServer server = server(port);
			SimpleRpcClient client = client(new SimpleRpcClient());
			// A new executor is made on every pass. Only the MAIN_EXECUTOR pass hands it to both
			// ends, but finally disposes it each time.
			TimerFiberExecutor executor = new TimerFiberExecutor();
			switch (option) {
			case COMPRESS:
				server.setCompress(true);
				client.setCompress(true);
				break;
			case ENCRYPT:
				// Both ends get the same encrypt factory so each side can read what the other
				// writes.
				server.setMessageEncryptFactory(new XorEncryptFactory());
				client.setMessageEncryptFactory(new XorEncryptFactory());
				break;
			case ORDER_QUEUE:
				client.setOrder(true);
				client.setQueue(true);
				break;
			case POOL:
				server.setPoolSize(4);
				client.setPoolSize(4);
				// Ordering is off on both ends for the pool pass, so the per-index check below
				// depends on each reply being matched to its own request.
				server.setOrder(false);
				client.setOrder(false);
				break;
			case MAIN_EXECUTOR:
				server.setMainExecutor(executor);
				client.setMainExecutor(executor);
				break;
			default:
				server.setBigEndian(true);
				client.setBigEndian(true);
			}
			try {
				server.start();
				Channel channel = client.connectAwait(HOST, port);
				List<Future<Object>> futures = new ArrayList<Future<Object>>();
				// Twenty calls go out before any reply is read. With i and an empty array the
				// expected result is "n" + i, for example "n7" for i = 7.
				for (int i = 0; i < 20; i++) {
					futures.add(client.invokeRpc(channel, "game.combine", new Object[] { i, "n", new int[0] }));
				}
				// each reply finds the future of its own request
				for (int i = 0; i < 20; i++) {
					assertEquals("option " + option, "n" + i, futures.get(i).get(5, TimeUnit.SECONDS));
				}
				if (option == MAIN_EXECUTOR) {
					// handler calls run on the executor's fiber
					final String[] fiber = new String[1];
					final CountDownLatch ran = new CountDownLatch(1);
					// Records the name of the thread that runs a task on the executor. game.thread
					// must return that same name, showing the server handler ran on that executor.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							fiber[0] = Thread.currentThread().getName();
							ran.countDown();
						}
					});
					assertTrue(ran.await(5, TimeUnit.SECONDS));
					assertEquals(fiber[0], client.syncInvokeRpc(channel, "game.thread", null));
				}
			} finally {
				// Disposing in finally releases the port and threads even when an assertion fails
				// partway through the loop.
				client.dispose();
				server.dispose();
				executor.dispose();
			}
		}
	}
}
