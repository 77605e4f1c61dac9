/*
 * Writes a boxed Double to the MM coded output and reads it back as a boxed Double, while the byte
 * layout belongs to the stream classes.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Double编/解码器
 */
public class DoubleCodec implements MmCodec {
    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // Null or a non-Double fails here; for example, passing a Float throws ClassCastException
        // rather than widening.
        out.writeDouble((Double) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readDouble();
    }
}
