/*
 * Passes a byte array straight to the coded output and returns whatever array the coded input
 * reads back, adding no framing of its own.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * 字节流编/解码器
 */
public class ByteArrayCodec implements MmCodec {
    @Override
    public void encode(MmCodedOutput out, Object value) throws IOException {
        // A value that is not a byte array fails this cast.
        out.writeBytes((byte[]) value);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readBytes();
    }
}
