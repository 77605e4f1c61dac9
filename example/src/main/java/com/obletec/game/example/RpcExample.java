/*
 * Wires a server handler and a client handler in one process. GameService is registered under the
 * prefix "game", so its greet answers "game.greet". PushListener's method takes the full alias
 * "game.pushed", so the server's push reaches it even though its handler is registered under
 * "client". greet sends its push before building its reply, and main waits on the listener's latch
 * after printing the result, so the push is still printed if it arrives second.
 */
package com.obletec.game.example;

import com.obletec.game.engine.core.rpc.base.annotation.Rpc;
import com.obletec.game.engine.core.rpc.base.handler.RpcHandler;
import com.obletec.game.engine.core.rpc.simple.SimpleRpcServer;
import com.obletec.game.engine.core.rpc.simple.SingleSimpleRpcClient;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.rpc.simple.handler.DefaultSimpleRpcClientHandler;
import com.obletec.game.engine.core.rpc.simple.handler.DefaultSimpleRpcServerHandler;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts a SimpleRpcServer on 127.0.0.1, connects a SingleSimpleRpcClient, calls game.greet with the
 * command line's count and name, prints the result and the push the server sends, and shuts down.
 */
public class RpcExample {

	/**
	 * Server-side handler. ctx is the calling client's channel context, and the push is sent back
	 * through it.
	 */
	public static class GameService implements RpcHandler {
		@Rpc
		public String greet(ServerChannelContext ctx, int times, String name) {
			ctx.notify("game.pushed", new Object[] { "welcome, " + name });
			StringBuilder sb = new StringBuilder();
			// With times 2 and name bob, the loop builds "hello bob! hello bob! " and trim drops
			// the trailing space. Zero or a negative count gives an empty string.
			for (int i = 0; i < times; i++) {
				sb.append("hello ").append(name).append("! ");
			}
			return sb.toString().trim();
		}
	}

	public static class PushListener implements RpcHandler {
		/**
		 * Counted down by the first push; main waits on it for up to 5 s.
		 */
		private final CountDownLatch pushed = new CountDownLatch(1);

		@Rpc(fullAlias = "game.pushed")
		public void pushed(ClientChannelContext ctx, String text) {
			System.out.println("push: " + text);
			pushed.countDown();
		}
	}

	public static void main(String[] args) throws Exception {
		// Missing arguments fall back to a count of 1 and the name "player". A count that is not a
		// number throws NumberFormatException.
		int times = args.length > 0 ? Integer.parseInt(args[0]) : 1;
		String name = args.length > 1 ? args[1] : "player";
		int port;
		// Binding port 0 lets the system pick a free port. The socket is closed before the server
		// binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}

		SimpleRpcServer server = new SimpleRpcServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		DefaultSimpleRpcServerHandler serverHandler = new DefaultSimpleRpcServerHandler();
		serverHandler.registerRpcHandler("game", new GameService());
		server.setServerHandler(serverHandler);
		server.start();

		SingleSimpleRpcClient client = new SingleSimpleRpcClient();
		DefaultSimpleRpcClientHandler clientHandler = new DefaultSimpleRpcClientHandler();
		PushListener listener = new PushListener();
		clientHandler.registerRpcHandler("client", listener);
		client.setClientHandler(clientHandler);
		// finally disposes both ends whether the connect, the call or the wait fails.
		try {
			client.singleConnectAwait("127.0.0.1", port);
			System.out.println("result: " + client.syncInvokeRpc("game.greet", new Object[] { times, name }));
			if (!listener.pushed.await(5, TimeUnit.SECONDS)) {
				System.out.println("no push received");
			}
		} finally {
			client.dispose();
			server.dispose();
		}
	}
}
