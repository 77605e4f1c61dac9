/*
 * Builds the Netty 3 channel pipeline for the client end of the simple RPC link. init turns the
 * inherited settings into handler instances that every pipeline from this factory shares, and
 * dispose releases their timer and thread pools. getPipeline adds those codec fields without
 * checking them, so init must run first. Inbound bytes pass optional inflation, logging, length
 * framing, an optional worker hand-off, command decoding, optional idle detection and then the
 * client IO handler; writes travel that stack in reverse.
 */
package com.obletec.game.engine.core.rpc.simple.pipeline;

import com.obletec.game.engine.core.rpc.base.codec.CommandMessageDecoder;
import com.obletec.game.engine.core.rpc.base.codec.CommandMessageEncoder;
import com.obletec.game.engine.core.rpc.base.codec.factory.FstMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.keepalive.DefaultKeepAliveMessageFactory;
import com.obletec.game.engine.core.rpc.base.keepalive.KeepAliveHandler;
import com.obletec.game.engine.core.rpc.base.support.ClientChannelPipelineFactory;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.handler.SimpleRpcClientHandler;
import com.obletec.game.engine.core.rpc.simple.iohandler.SimpleRpcClientIoHandler;

import java.util.concurrent.Executors;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.compression.ZlibDecoder;
import org.jboss.netty.handler.codec.compression.ZlibEncoder;
import org.jboss.netty.handler.codec.compression.ZlibWrapper;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.execution.ExecutionHandler;
import org.jboss.netty.handler.execution.MemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.execution.OrderedDownstreamThreadPoolExecutor;
import org.jboss.netty.handler.execution.OrderedMemoryAwareThreadPoolExecutor;
import org.jboss.netty.handler.logging.LoggingHandler;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

/**
 * rpc客户端管道工厂类
 * 
 */
public class SimpleRpcClientPipelineFactory extends ClientChannelPipelineFactory {
	/* 日志过滤器 */
	private final LoggingHandler loggingHandler = new LoggingHandler();
	/* 客户端处理器 */
	private SimpleRpcClientHandler clientHandler;


	/* 解包器 */
	private CommandMessageDecoder decoder;
	/* 封包器 */
	private LengthFieldPrepender lengthFieldPrepender;
	/* 封包 */
	private CommandMessageEncoder encoder;

	/* 心跳过滤器 */
	private IdleStateHandler idleStateHandler;
	/* 心跳保活处理器 */
	private KeepAliveHandler keepAliveHandler;

	/* 上行分发处理器 */
	private ExecutionHandler upExecutionHandler;
	/* 下行分发处理器 */
	private ExecutionHandler downExecutionHandler;

	/**
	 * Client defaults are no compression, heartbeat off, ordered dispatch requested and one worker
	 * thread. Change the inherited fields before init, because init reads them only once.
	 */
	public SimpleRpcClientPipelineFactory(String clientName) {
		super(clientName);
		compress = false;
		idleTime = 0;
		order = true;
		poolSize = 1;
		queue = false;
	}

	public SimpleRpcClientHandler getClientHandler() {
		return clientHandler;
	}

	public void setClientHandler(SimpleRpcClientHandler clientHandler) {
		this.clientHandler = clientHandler;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {
		// FST is the fallback codec in both the client and server factories, so the two ends match
		// unless one side configures another.
		if (messageCodecFactory == null) {
			messageCodecFactory = new FstMessageCodecFactory();
		}
		// 指令解码器
		decoder = new CommandMessageDecoder(headerLen);
		decoder.setMessageEncryptFactory(messageEncryptFactory);
		decoder.setMessageCodecFactory(messageCodecFactory);
		decoder.addMessageClass(SimpleRpcMessage.HEADER, SimpleRpcMessage.class);
		// 长度计数器
		lengthFieldPrepender = new LengthFieldPrepender(lengthLen);
		// 指令编码器
		encoder = new CommandMessageEncoder(headerLen);
		encoder.setMessageEncryptFactory(messageEncryptFactory);
		encoder.setMessageCodecFactory(messageCodecFactory);

		// 心跳
		if (idleTime > 0) {
			// Reader idle fires after idleTime seconds and writer idle after half of it, with
			// all-idle off. For example, idleTime 60 gives 60 and 30, while idleTime 1 gives a
			// writer time of 0 by integer division, which disables that check.
			idleStateHandler = new IdleStateHandler(new HashedWheelTimer(), idleTime, idleTime / 2, 0);
			keepAliveHandler = new KeepAliveHandler(new DefaultKeepAliveMessageFactory());
		}

		// 线程池
		if (poolSize > 0) {
			// A single thread already runs events one at a time in submission order, so the
			// per-channel ordered executors are only needed when several threads could reorder a
			// channel's events.
			if (order && poolSize > 1) {
				// 有序线程池
				upExecutionHandler = new ExecutionHandler(new OrderedMemoryAwareThreadPoolExecutor(poolSize, 0, 0), false, true);
				// The boolean flags are handleDownstream then handleUpstream, so the up handler
				// moves only inbound events onto its pool and the down handler moves only outbound
				// ones.
				downExecutionHandler = new ExecutionHandler(new OrderedDownstreamThreadPoolExecutor(poolSize), true, false);
			} else {
				// 无序线程池
				upExecutionHandler = new ExecutionHandler(new MemoryAwareThreadPoolExecutor(poolSize, 0, 0), false, true);
				downExecutionHandler = new ExecutionHandler(Executors.newFixedThreadPool(poolSize), true, false);
			}
		}
	}

	@Override
	public void dispose() {
		if (idleStateHandler != null) {
			idleStateHandler.releaseExternalResources();
		}
		if (upExecutionHandler != null) {
			upExecutionHandler.releaseExternalResources();
		}
		if (downExecutionHandler != null) {
			downExecutionHandler.releaseExternalResources();
		}
	}

	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline p = Channels.pipeline();
		if (compress) {
			// deflater压缩器
			p.addLast("inflater", new ZlibDecoder(ZlibWrapper.ZLIB));
			p.addLast("deflater", new ZlibEncoder(ZlibWrapper.ZLIB));
		}

		p.addLast("logging", loggingHandler);

		// Decoder
		// 数据长度不固定的缓冲解码-->指令解码
		// Encoder
		// 指令编码-->缓冲编码
		p.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(maxFrameSize, 0, lengthLen, 0, lengthLen));
		// Works with the frame decoder above: a length field of lengthLen bytes at offset 0 counts
		// only the body and is stripped on read. For example, lengthLen 4 and a 10-byte body give
		// 14 bytes on the wire and a 10-byte frame upstream.
		p.addLast("frameEncoder", lengthFieldPrepender);

		// Placed after framing, so only whole frames reach the pool; command decoding and the IO
		// handler then run on pool threads rather than the I/O thread.
		if (upExecutionHandler != null) {
			p.addLast("upExecution", upExecutionHandler);
		}
		p.addLast("messageDecoder", decoder);
		p.addLast("messageEncoder", encoder);
		if (downExecutionHandler != null) {
			p.addLast("downExecution", downExecutionHandler);
		}

		// 心跳检测
		if (idleTime > 0) {
			p.addLast("idleStat", idleStateHandler);
			p.addLast("keepAlive", keepAliveHandler);
		}

		// 逻辑处理
		p.addLast("handler", new SimpleRpcClientIoHandler(this));

		return p;
	}

}
