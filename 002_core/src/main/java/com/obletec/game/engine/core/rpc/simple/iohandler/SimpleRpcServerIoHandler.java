/*
 * Netty 3 upstream handler for the server side of the simple RPC link. It counts and registers
 * channels in the pipeline factory's shared counter and channel group, creates a
 * ServerChannelContext when a channel opens, and forwards lifecycle events and inbound requests to
 * the factory's server handler, using the main executor if one is set. Each SimpleRpcMessage
 * request gets a prefilled response with the same id, type and op plus the server's scope. That
 * response is wrapped in an RpcResult and passed with the request to onRequest. Unlike the client
 * handler, it keeps no pending futures.
 */
package com.obletec.game.engine.core.rpc.simple.iohandler;

import com.obletec.game.engine.core.rpc.base.exception.RpcServerException;
import com.obletec.game.engine.core.rpc.simple.SimpleRpcServer;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.RpcResult;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.rpc.simple.pipeline.SimpleRpcServerPipelineFactory;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class SimpleRpcServerIoHandler extends SimpleChannelUpstreamHandler
{
    private final static Logger logger = Logger.getLogger(SimpleRpcServerIoHandler.class);
    
    private final SimpleRpcServerPipelineFactory factory;
    /**
     * Set in channelOpen and passed to every server-handler callback; it is null until the channel
     * opens.
     */
    private ServerChannelContext channelContext;
    
    public SimpleRpcServerIoHandler(SimpleRpcServerPipelineFactory factory)
    {
        this.factory = factory;
    }

    public ServerChannelContext getChannelContext()
    {
        return channelContext;
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        // Paired with the decrement in channelClosed, so curConns counts the open channels of
        // every handler that shares this factory.
        int c = factory.curConns.incrementAndGet();
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.serverName + "] open channel: " + e.getChannel().getId() + " and now con: " + c);
        }
        factory.allChannels.add(e.getChannel());
        
        channelContext = new ServerChannelContext(e.getChannel(),(SimpleRpcServer)factory.getServer());
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.serverName + "] connect channel: " + e.getChannel().getId());
        }

        // On the executor path, exceptions are fed back into the pipeline with
        // fireExceptionCaughtLater so they reach exceptionCaught. Without an executor, they
        // propagate to Netty directly.
        if (factory.getMainExecutor() != null)
        {
            factory.getMainExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        factory.getServerHandler().onChannelConnected(channelContext);
                    }
                    catch (Throwable t)
                    {
                        Channels.fireExceptionCaughtLater(e.getChannel(), t);
                    }
                }
            });
        }
        else
        {
            factory.getServerHandler().onChannelConnected(channelContext);
        }
    }

    @Override
    public void channelDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.serverName + "] disconnect channel: " + e.getChannel().getId());
        }

        if (factory.getMainExecutor() != null)
        {
            factory.getMainExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        factory.getServerHandler().onChannelDisconnected(channelContext);
                    }
                    catch (Throwable t)
                    {
                        Channels.fireExceptionCaughtLater(e.getChannel(), t);
                    }
                }
            });
        }
        else
        {
            factory.getServerHandler().onChannelDisconnected(channelContext);
        }
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        int c = factory.curConns.decrementAndGet();
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.serverName + "] close channel: " + e.getChannel().getId() + " and now con: " + c);
        }

        // Removal mirrors the add in channelOpen, so the shared group holds only channels that are
        // still open.
        factory.allChannels.remove(e.getChannel());
    }
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, final ExceptionEvent e) throws Exception
    {
        // Logged before the hand-off, so the error is recorded even if the handler callback later
        // fails.
        logger.error("[" + factory.serverName + "] catch exception for channel: " + e.getChannel().getId(), e.getCause());

        if (factory.getMainExecutor() != null)
        {
            factory.getMainExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        handleException(e.getChannel(), e.getCause());
                    }
                    catch (Exception e)
                    {
                        logger.warn("An exception was thrown by an exception handler.", e);
                    }
                }
            });
        }
        else
        {
            handleException(e.getChannel(), e.getCause());
        }
    }

    private void handleException(Channel channel, Throwable cause) throws Exception
    {
        factory.getServerHandler().onExceptionCaught(channelContext, cause);
    }
    
    @Override
    public void messageReceived(ChannelHandlerContext ctx, final MessageEvent e) throws Exception
    {
        // Other message types are dropped and not passed further upstream.
        if (!(e.getMessage() instanceof SimpleRpcMessage))
        {
            return;
        }

        // The cast is done inside the task, after the instanceof check above, so it cannot fail.
        if (factory.getMainExecutor() != null)
        {
            factory.getMainExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        handleSimpleRpcMessage(e.getChannel(), (SimpleRpcMessage) e.getMessage());
                    }
                    catch (Throwable t)
                    {
                        Channels.fireExceptionCaughtLater(e.getChannel(), t);
                    }
                }
            });
        }
        else
        {
            handleSimpleRpcMessage(e.getChannel(), (SimpleRpcMessage) e.getMessage());
        }
    }

    private void handleSimpleRpcMessage(Channel channel, SimpleRpcMessage request) throws Exception
    {
        // The response copies the request id, which a client matching by id uses to find the
        // waiting future. In ordered mode, the client instead pairs replies by arrival order.
        SimpleRpcMessage response = new SimpleRpcMessage();
        response.setId(request.getId());
        response.setType(request.getType());
        response.setScope(factory.getServer().getScope());
        response.setOp(request.getOp());
        
        // The handler receives the factory, channel and prefilled response bundled together with
        // the request.
        RpcResult rpcResult = new RpcResult(factory, channel, response);
        
        try
        {
            factory.getServerHandler().onRequest(channelContext, request, rpcResult);
        }
        catch (Exception e)
        {
            // error(e) is recorded on the result before the throw, since nothing after the throw
            // runs. The wrapped RpcServerException then reaches exceptionCaught, either directly
            // or through fireExceptionCaughtLater on the executor path.
            rpcResult.error(e);
            
            throw new RpcServerException("[" + factory.serverName + "] simple rpc on request " + request.getOp() + " catch exception!", e, request);
        }
    }
}
