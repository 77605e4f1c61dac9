/*
 * Decodes byte arrays into CommandMessage objects by reading a header of one, two or four bytes
 * and using it to look up a registered class. The class is instantiated through its public
 * no-argument constructor, its own header is checked against the one read, and it then unmarshals
 * the rest of the stream. Readers come from a MessageCodecFactory, which must be set before the
 * first decode. HeartMessage is registered on construction.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;
import java.util.HashMap;
import java.util.Map;

import org.jboss.netty.channel.ChannelHandler;

/**
 * 基于消息命令的消息解码器
 */
@ChannelHandler.Sharable
public class CommandMessageDecoder extends AbstractMessageDecoder {
    /**
     * Argument list for looking up the no-argument constructor.
     */
    private static final Class<?>[] EMPTY_PARAMS = new Class<?>[0];
    /**
     * 消息命令长度
     */
    protected int headerLen;
    /**
     * 信息的编/解码工厂对象，可选
     */
    protected MessageCodecFactory messageCodecFactory;
    /**
     * 消息命令与消息对象的类映射关系 Map<Integer(命令), Class<? extends
     * CommandMessage>>
     */
    private Map<Integer, Class<? extends CommandMessage>> messageClassMap = new HashMap<Integer, Class<? extends CommandMessage>>();

    /**
     * @param headerLen 消息命令长度
     */
    public CommandMessageDecoder(int headerLen) {
        this.headerLen = headerLen;
        // Only widths 1, 2 and 4 are allowed, matching the three cases in decodeMessage.
        if (headerLen != 1 && headerLen != 2 && headerLen != 4) {
            throw new IllegalStateException("headerLen must be 1 or 2 or 4");
        }
        // Lets heartbeat messages decode without any caller registration.
        addMessageClass(HeartMessage.HEADER, HeartMessage.class);
    }

    /**
     * @param messageCodecFactory the messageCodecFactory to set
     */
    public void setMessageCodecFactory(MessageCodecFactory messageCodecFactory) {
        this.messageCodecFactory = messageCodecFactory;
    }

    /**
     * 消息命令与消息对象的类绑定
     */
    public void addMessageClass(int messageHeader, Class<? extends CommandMessage> messageClass) {
        if (messageClass == null) {
            throw new NullPointerException("messageClass");
        }
        try {
            // Checking for a public no-argument constructor here makes a class that newInstance
            // cannot build fail at registration, not on the first message.
            messageClass.getConstructor(EMPTY_PARAMS);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("The specified class doesn't have a public default constructor.");
        }
        // A later registration for the same header replaces the earlier class.
        messageClassMap.put(messageHeader, messageClass);
    }

    @Override
    protected Object decodeMessage(byte[] bytes) throws Exception {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        // messageCodecFactory has no default, so it must be set before any message arrives.
        ObjectInput input = messageCodecFactory.newCodedInput(inputStream);
        Class<? extends CommandMessage> messageClass;
        CommandMessage commandMessage;
        int header;
        try {
            switch (headerLen) {
                case 1:
                    // A one-byte header is read unsigned, so it ranges from 0 to 255; for example,
                    // byte 0xFF gives header 255, not -1.
                    header = input.readUnsignedByte();
                    break;
                case 2:
                    // Two bytes read unsigned give 0 to 65535.
                    header = input.readUnsignedShort();
                    break;
                default:
                    // Width 4 reads a signed int, so any int header is possible.
                    header = input.readInt();
                    break;
            }
            messageClass = messageClassMap.get(header);
            if (messageClass == null) {
                throw new IllegalStateException("CommandMessage class not found for head: " + header);
            }
            commandMessage = messageClass.newInstance();
            // Catches a class registered under a header it does not report; for example, a class
            // with header 7 registered under 8 fails here.
            if (commandMessage.getHeader() != header) {
                throw new IllegalStateException("deserialize CommandMessage exception! header is: " + header + " but required: " + commandMessage.getHeader());
            }
            // The same input continues after the header, so unmarshal reads only the body.
            commandMessage.unmarshal(input);
            return commandMessage;
        } finally {
            // With a reusable factory only the underlying byte stream is closed and the coded
            // input stays open; otherwise the coded input itself is closed.
            if (messageCodecFactory.reusable()) {
                inputStream.close();
            } else {
                input.close();
            }
        }
    }
}
