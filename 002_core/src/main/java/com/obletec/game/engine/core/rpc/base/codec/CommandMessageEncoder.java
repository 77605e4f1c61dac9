/*
 * Serializes CommandMessage objects for AbstractMessageEncoder by writing the header in one, two
 * or four bytes, then the message's own marshalled body, using an ObjectOutput from the
 * MessageCodecFactory. The header width must equal the one CommandMessageDecoder uses, or the peer
 * reads body bytes as header.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;

import org.jboss.netty.channel.ChannelHandler;

/**
 * 编码器
 */
@ChannelHandler.Sharable
public class CommandMessageEncoder extends AbstractMessageEncoder {
    /**
     * 消息命令长度
     */
    protected int headerLen;
    /**
     * 信息的编/解码工厂对象，可选
     */
    protected MessageCodecFactory messageCodecFactory;

    /**
     * @param headerLen 消息命令长度
     */
    public CommandMessageEncoder(int headerLen) {
        this.headerLen = headerLen;
        // Rejecting other widths means the default case in encodeMessage is only reached with
        // width 4.
        if (headerLen != 1 && headerLen != 2 && headerLen != 4) {
            throw new IllegalArgumentException("headerLen must be 1 or 2 or 4");
        }
    }

    /**
     * @param messageCodecFactory the messageCodecFactory to set
     */
    public void setMessageCodecFactory(MessageCodecFactory messageCodecFactory) {
        this.messageCodecFactory = messageCodecFactory;
    }

    @Override
    protected boolean validate(Object msg) {
        return msg instanceof CommandMessage;
    }

    @Override
    protected byte[] encodeMessage(Object msg) throws Exception {
        // 512 is only the initial capacity; the stream grows as needed.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(512);
        ObjectOutput output = messageCodecFactory.newCodedOutput(outputStream);
        try {
            int header = ((CommandMessage) msg).getHeader();
            switch (headerLen) {
                case 1:
                    // writeByte keeps only the low 8 bits, so header 300 is sent as 44; with width
                    // 2, writeShort keeps the low 16 bits.
                    output.writeByte(header);
                    break;
                case 2:
                    output.writeShort(header);
                    break;
                default:
                    output.writeInt(header);
                    break;
            }
            ((CommandMessage) msg).marshal(output);
            // Flushing pushes any bytes buffered by the coded output into the byte stream before
            // toByteArray reads it.
            output.flush();
        } finally {
            // As in the decoder, a reusable factory keeps the coded output open and only the byte
            // stream is closed.
            if (messageCodecFactory.reusable()) {
                outputStream.close();
            } else {
                output.close();
            }
        }
        // Read after the finally block, which works because closing a ByteArrayOutputStream has no
        // effect on its contents.
        return outputStream.toByteArray();
    }
}
