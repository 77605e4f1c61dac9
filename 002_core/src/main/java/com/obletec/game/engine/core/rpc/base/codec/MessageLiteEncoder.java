/*
 * Encodes any MessageLite by returning its own marshal output, leaving encryption and buffer
 * creation to AbstractMessageEncoder; other objects pass through unchanged.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import org.jboss.netty.channel.ChannelHandler;

/**
 * MessageLite消息编码器
 */
@ChannelHandler.Sharable
public class MessageLiteEncoder extends AbstractMessageEncoder {
    @Override
    protected boolean validate(Object msg) {
        return msg instanceof MessageLite;
    }

    @Override
    protected byte[] encodeMessage(Object msg) throws Exception {
        return ((MessageLite) msg).marshal();
    }
}
