/*
 * Turns a whole decrypted byte array into a MessageLite: the subclass picks the class from the
 * bytes, a new instance is created with its no-argument constructor, and that instance unmarshals
 * the same full array.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import org.jboss.netty.channel.ChannelHandler;

/**
 * MessageLite消息对象解码器
 */
@ChannelHandler.Sharable
public abstract class MessageLiteDecoder extends AbstractMessageDecoder {
    @Override
    protected Object decodeMessage(byte[] bytes) throws Exception {
        Class<? extends MessageLite> messageLiteClass = decodeMessageLiteClass(bytes);
        if (messageLiteClass == null) {
            // A null class from decodeMessageLiteClass ends decoding, and the base decoder wraps
            // this exception in MessageCodecRuntimeException.
            throw new IllegalStateException("MessageLite class not found!");
        }

        MessageLite messageLite = messageLiteClass.newInstance();
        messageLite.unmarshal(bytes);
        return messageLite;
    }

    /**
     * 通过消息字节码返回消息对象的类型
     */
    protected abstract Class<? extends MessageLite> decodeMessageLiteClass(final byte[] bytes);
}
