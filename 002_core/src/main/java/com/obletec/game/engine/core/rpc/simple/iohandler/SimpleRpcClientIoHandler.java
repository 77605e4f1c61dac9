/*
 * Netty 3 upstream handler for the client side of the simple RPC link. It counts and registers
 * channels in the pipeline factory's shared counter and channel group, creates a
 * ClientChannelContext when a channel opens, and forwards connect, disconnect, exception and
 * inbound-message events to the factory's client handler. Those callbacks run on the factory's
 * main executor when one is set, or otherwise on the Netty I/O thread. offerCallbackFuture stores
 * a request's future so that messageReceived can take it back and attach it to the matching RPC
 * reply. When the channel closes, any futures still waiting are cancelled.
 */
package com.obletec.game.engine.core.rpc.simple.iohandler;

import com.obletec.game.engine.core.rpc.base.exception.RpcClientException;
import com.obletec.game.engine.core.rpc.simple.SimpleRpcClient;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.pipeline.SimpleRpcClientPipelineFactory;
import com.obletec.game.engine.core.utils.callback.CallbackFuture;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class SimpleRpcClientIoHandler extends SimpleChannelUpstreamHandler
{
    private final static Logger logger = Logger.getLogger(SimpleRpcClientIoHandler.class);
    
    /**
     * Used only in ordered mode (factory.isOrderQueue()); this FIFO queue pairs replies with
     * futures strictly by arrival order, so the first future offered is the first one polled.
     */
    private final ConcurrentLinkedQueue<CallbackFuture<?>> futureQueue = new ConcurrentLinkedQueue<CallbackFuture<?>>();
    /**
     * Used only when ordered mode is off; futures are keyed by message id, and a second put with
     * the same id replaces the earlier entry.
     */
    private final ConcurrentHashMap<Long, CallbackFuture<?>> futureMap = new ConcurrentHashMap<Long, CallbackFuture<?>>();
    
    private final SimpleRpcClientPipelineFactory factory;
    /**
     * Set in channelOpen and passed to every client-handler callback; it is null until the channel
     * opens.
     */
    private ClientChannelContext channelContext;
    
    public SimpleRpcClientIoHandler(SimpleRpcClientPipelineFactory factory)
    {
        this.factory = factory;
    }

    public ClientChannelContext getChannelContext()
    {
        return channelContext;
    }

    /**
     * The store is chosen by the same isOrderQueue flag that messageReceived and channelClosed
     * check, so all three always use the same store. Example: in ordered mode, if ids 5 then 7 are
     * offered, the first RPC reply gets 5's future whatever id it carries.
     */
    public void offerCallbackFuture(SimpleRpcMessage simpleRpcMessage)
    {
        if (factory.isOrderQueue())
        {
            futureQueue.offer(simpleRpcMessage.getFuture());
        }
        else
        {
            futureMap.put(simpleRpcMessage.getId(), simpleRpcMessage.getFuture());
        }
    }

    @Override
    public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        // Incremented here and decremented in channelClosed, so curConns counts the open channels
        // of every handler that shares this factory.
        int c = factory.curConns.incrementAndGet();
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.clientName + "] open channel: " + e.getChannel().getId() + " and now con: " + c);
        }
        factory.allChannels.add(e.getChannel());
        
        // 打开连接就有一个上下文
        channelContext = new ClientChannelContext(e.getChannel(),(SimpleRpcClient)factory.getClient());
    }

    @Override
    public void channelConnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.clientName + "] connect channel: " + e.getChannel().getId());
        }
        
        // On the executor path, an exception cannot reach Netty through the call stack, so
        // fireExceptionCaughtLater puts it back into the pipeline, where exceptionCaught handles
        // it. Without an executor, the exception propagates straight out of this method.
        if (factory.getMainExecutor() != null)
        {
            factory.getMainExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // 在连接成功了以后，处理器同样的会获得一个上下文，当连接成功了以后就立即回调。
                        factory.getClientHandler().onChannelConnected(channelContext);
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
            factory.getClientHandler().onChannelConnected(channelContext);
        }
    }

    @Override
    public void channelDisconnected(final ChannelHandlerContext ctx, final ChannelStateEvent e) throws Exception
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.clientName + "] disconnect channel: " + e.getChannel().getId());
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
                        factory.getClientHandler().onChannelDisconnected(channelContext);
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
            factory.getClientHandler().onChannelDisconnected(channelContext);
        }
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
    {
        int c = factory.curConns.decrementAndGet();       
        if (logger.isDebugEnabled())
        {
            logger.debug("[" + factory.clientName + "] close channel: " + e.getChannel().getId() + " and now con: " + c);
        }

        factory.allChannels.remove(e.getChannel());
        
        // A closed channel can deliver no more replies, so every future still waiting is cancelled
        // and the store is emptied.
        if (factory.isOrderQueue())
        {
            for (CallbackFuture<?> future : futureQueue)
            {
                future.cancel(false);
            }
            
            futureQueue.clear();
        }
        else
        {
            for (CallbackFuture<?> future : futureMap.values())
            {
                future.cancel(false);
            }
            
            futureMap.clear();
        }
    }
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, final ExceptionEvent e) throws Exception
    {
        // Logged on the I/O thread before any hand-off, so the error is recorded even if the
        // handler callback fails.
        logger.error("[" + factory.clientName + "] catch exception for channel: " + e.getChannel().getId(), e.getCause());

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
        factory.getClientHandler().onExceptionCaught(channelContext, cause);
    }
    
    @Override
    public void messageReceived(ChannelHandlerContext ctx, final MessageEvent e) throws Exception
    {
        // Messages of any other type are dropped and not passed further upstream.
        if (!(e.getMessage() instanceof SimpleRpcMessage))
        {
            return;
        }
        
        final SimpleRpcMessage message = (SimpleRpcMessage) e.getMessage();
        
        // The future is looked up on the I/O thread before the executor hand-off, so in ordered
        // mode the pairing follows arrival order even if executor tasks run out of order. A reply
        // with no match, such as an empty queue or an id missing from the map, gets a null future.
        if (message.isRpc())
        {
            CallbackFuture<?> future;
            
            if (factory.isOrderQueue())
            {
                future = futureQueue.poll();
            }
            else
            {
                future = futureMap.remove(message.getId());
            }
            
            message.setFuture(future);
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
                        handleSimpleRpcMessage(e.getChannel(), message);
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
            handleSimpleRpcMessage(e.getChannel(), message);
        }
    }

    private void handleSimpleRpcMessage(Channel channel, SimpleRpcMessage message) throws Exception
    {
        try
        {
            factory.getClientHandler().onNotify(channelContext, message);
        }
        catch (Exception e)
        {
            // Wraps handler failures with the message and its op. On the executor path the
            // exception comes back through exceptionCaught; otherwise it goes straight to Netty.
            throw new RpcClientException("[" + factory.clientName + "] simple rpc on notify " + message.getOp() + " catch exception!", e, message);
        }
    }
    
}
