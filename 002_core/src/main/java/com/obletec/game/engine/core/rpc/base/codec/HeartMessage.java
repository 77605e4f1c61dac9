/*
 * Heartbeat command message with command number HEADER 0, carrying a short type and a long
 * timestamp. marshal and unmarshal write and read them in the same order, type then timestamp,
 * taking 2 and then 8 bytes under ObjectOutput's rules.
 */
package com.obletec.game.engine.core.rpc.base.codec;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 心跳消息，消息命令为0
 */
public class HeartMessage extends AbstractCommandMessage {
    public static final int HEADER = 0x00;

    /**
     * 0 请求，1 响应，2 心跳
     */
    private short type;
    private long timestamp;

    public HeartMessage() {
        super(HEADER);
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void marshal(ObjectOutput output) throws Exception {
        // unmarshal must read the fields in this same order, or the fields will be misread.
        output.writeShort(this.type);
        output.writeLong(this.timestamp);
    }

    @Override
    public void unmarshal(ObjectInput input) throws Exception {
        this.type = input.readShort();
        this.timestamp = input.readLong();
    }
}
