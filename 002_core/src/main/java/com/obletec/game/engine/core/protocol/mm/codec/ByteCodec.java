/*
 * Encodes a single boxed Byte through the MM coded output and decodes it back as a boxed Byte from
 * the matching input.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Byte编解码器
 */
public class ByteCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // Unboxing means a null value throws NullPointerException instead of writing anything.
        out.writeByte((Byte) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readByte();
    }
}
