/*
 * Moves one boxed Float through the MM coded streams, pairing writeFloat on encode with readFloat
 * on decode.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Float编解码器
 */
public class FloatCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // The cast does not widen or narrow, so a Double argument throws ClassCastException.
        out.writeFloat((Float) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readFloat();
    }
}
