/*
 * Netty decoder that copies each incoming ChannelBuffer into a byte array, optionally decrypts it,
 * and passes it to the subclass's decodeMessage. Any other message type passes through unchanged.
 * Any failure while decrypting or decoding is wrapped in MessageCodecRuntimeException.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;
import com.obletec.game.engine.core.rpc.base.exception.MessageCodecRuntimeException;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

/**
 * 通用消息解码器
 */
public abstract class AbstractMessageDecoder extends OneToOneDecoder {
    /**
     * 消息加密工厂,可有可无
     */
    protected MessageEncryptFactory messageEncryptFactory;

    /**
     * @param messageEncryptFactory the messageEncryptFactory to set
     */
    public void setMessageEncryptFactory(MessageEncryptFactory messageEncryptFactory) {
        // May be left null, in which case the bytes reach decodeMessage exactly as received.
        this.messageEncryptFactory = messageEncryptFactory;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        if (!(msg instanceof ChannelBuffer)) {
            // Objects that are not buffers are passed on, so handlers further up still receive
            // them.
            return msg;
        }
        ChannelBuffer src = (ChannelBuffer) msg;
        byte[] bytes = new byte[src.readableBytes()];
        // getBytes with an explicit index copies the readable bytes without moving the reader
        // index; for example, 10 readable bytes starting at index 4 give a 10-byte array.
        src.getBytes(src.readerIndex(), bytes);
        // 如果有加密工厂，则进行解密
        try {
            if (messageEncryptFactory != null) {
                bytes = messageEncryptFactory.decrypt(bytes);
            }
            // 反序列化消息
            return decodeMessage(bytes);
        } catch (Exception e) {
            // The original exception is kept as the cause.
            throw new MessageCodecRuntimeException("deserialize message object exception!", e);
        }
    }

    /**
     * 将字节码解码为消息对象
     */
    protected abstract Object decodeMessage(final byte[] bytes) throws Exception;
}
