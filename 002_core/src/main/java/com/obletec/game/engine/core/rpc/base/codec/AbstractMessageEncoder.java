/*
 * Netty encoder that turns messages accepted by validate into bytes via encodeMessage, encrypts
 * them when a MessageEncryptFactory is set, and puts the result in a channel buffer. Messages that
 * validate rejects are passed on unchanged. Failures while serializing or encrypting are rethrown
 * as MessageCodecRuntimeException.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;
import com.obletec.game.engine.core.rpc.base.exception.MessageCodecRuntimeException;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

/**
 * 消息编码器抽象对象。其中已加入了加密解密的逻辑，可有可无.
 */
public abstract class AbstractMessageEncoder extends OneToOneEncoder {
    /**
     * 消息加密工厂,可有可无
     */
    protected MessageEncryptFactory messageEncryptFactory;

    /**
     * @param messageEncryptFactory the messageEncryptFactory to set
     */
    public void setMessageEncryptFactory(MessageEncryptFactory messageEncryptFactory) {
        // Null leaves the serialized bytes unencrypted.
        this.messageEncryptFactory = messageEncryptFactory;
    }

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        if (!validate(msg)) {
            // Returning the message unchanged lets another encoder or the transport handle it.
            return msg;
        }

        // 序列化消息
        byte[] bytes;
        try {
            bytes = encodeMessage(msg);

            // 如果有加密工厂，则进行加密
            if (messageEncryptFactory != null) {
                // Encryption runs after serialization, so the receiving side must decrypt before
                // decoding, as AbstractMessageDecoder does.
                bytes = messageEncryptFactory.encrypt(bytes);
            }
        } catch (Exception e) {
            throw new MessageCodecRuntimeException("serialize message exception!", e);
        }
        // The buffer comes from the channel's configured factory and covers the whole array; for
        // 20 bytes that is offset 0 and length 20.
        return channel.getConfig().getBufferFactory().getBuffer(bytes, 0, bytes.length);
    }

    /**
     * 判断消息是否由本编码器处理
     */
    protected abstract boolean validate(Object msg);

    /**
     * 将消息对象编码为字节码
     */
    protected abstract byte[] encodeMessage(Object msg) throws Exception;
}
