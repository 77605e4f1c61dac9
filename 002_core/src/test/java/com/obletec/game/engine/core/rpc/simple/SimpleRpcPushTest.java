/*
 * Checks server-to-client pushes, client-to-server notices, connection events and per-channel
 * contexts. The server reaches a client by channel id, by channel object, by notifying all, or
 * through a ServerChannelContext, and each push is confirmed by waiting for its text in events.
 * The second test checks context lookups and attributes. It also checks that listener and handler
 * exceptions reach the caught events, and that a close from the server raises disconnect events on
 * both ends.
 */
package com.obletec.game.engine.core.rpc.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;

import java.util.concurrent.Callable;

import org.jboss.netty.channel.Channel;
import org.junit.Test;

public class SimpleRpcPushTest extends RpcTestSupport {

	@Test
	public void pushesReachClientListenersAndClientNoticesReachTheServer() throws Exception {
		int port = freePort();
		final SimpleRpcServer server = server(port);
		server.start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		Channel channel = client.connectAwait(HOST, port);
		await(seen("server connected"));
		// The server's end of the accepted connection; its id is what the server-side notify and
		// context lookups take.
		Channel serverSide = accepted(server);

		server.notify(serverSide.getId(), "push", new Object[] { "byId", 1 });
		// The recorded push text joins the two arguments, so "byId" and 1 appear as "push byId1".
		await(seen("push byId1"));
		server.notify(serverSide, "push", new Object[] { "byChannel", 2 });
		await(seen("push byChannel2"));
		server.notifyAll("push", new Object[] { "all", 3 });
		await(seen("push all3"));
		ServerChannelContext serverContext = server.getServerChannelContext(serverSide.getId());
		serverContext.notify("push", new Object[] { "ctx", 4 });
		await(seen("push ctx4"));
		serverContext.notifyAll("push", new Object[] { "ctxAll", 5 });
		await(seen("push ctxAll5"));
		// An unknown channel id makes notify return null rather than throw.
		assertNull(server.notify(-1, "push", null));

		ClientChannelContext clientContext = client.getClientChannelContext(channel);
		assertSame(channel, clientContext.getChannel());
		// The ping goes through the context and the pong through the client. The indexOf check
		// shows the server recorded them in the order they were sent.
		clientContext.notify("game.listen", new Object[] { "ping" });
		client.notify(channel, "game.listen", new Object[] { "pong" });
		await(seen("server listen pong"));
		assertEquals("server listen ping", events.get(events.indexOf("server listen pong") - 1));
		// The short pause gives any echo time to arrive before checking that the client's own
		// game.listen was never called.
		Thread.sleep(100);
		assertFalse(events.contains("client got game.listen"));
	}

	@Test
	public void connectionEventsAndContexts() throws Exception {
		int port = freePort();
		final SimpleRpcServer server = server(port);
		server.start();
		SimpleRpcClient client = client(new SimpleRpcClient());
		final Channel channel = client.connectAwait(HOST, port);
		await(seen("client connected"));
		await(seen("server connected"));

		ServerChannelContext serverContext = server.getServerChannelContext(accepted(server).getId());
		// Each context points back to its owner. An attribute put through one lookup is seen
		// through a later lookup, so lookups share state per channel.
		assertSame(server, serverContext.getServer());
		serverContext.putAttribute("k", "v");
		assertEquals("v", server.getServerChannelContext(accepted(server).getId()).getAttribute("k"));
		ClientChannelContext clientContext = client.getClientChannelContext(channel);
		assertSame(client, clientContext.getClient());
		clientContext.putAttribute("k", 1);
		assertEquals(1, client.getClientChannelContext(channel).getAttribute("k"));
		// An unknown id or a null channel gives a null context.
		assertNull(server.getServerChannelContext(-1));
		assertNull(client.getClientChannelContext(null));

		// a listener that throws, and a handler that throws, reach EXCEPTION_CAUGHT
		server.notify(accepted(server), "push.fail", null);
		await(seen("client caught java.lang.IllegalStateException: listener failed"));
		// A call to a failing handler still returns a future; only the server's caught event is
		// awaited here.
		assertNotNull(client.invokeRpc(channel, "global.fail", null));
		await(seen("server caught java.lang.IllegalStateException: handler failed"));

		// Closing by id on the server drops the client's channel and fires disconnect events on
		// both sides.
		server.close(accepted(server).getId());
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !channel.isConnected();
			}
		});
		await(seen("client disconnected"));
		await(seen("server disconnected"));
	}
}
