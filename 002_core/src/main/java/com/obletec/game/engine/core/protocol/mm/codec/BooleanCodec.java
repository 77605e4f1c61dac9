/*
 * Maps a boxed Boolean to the MM coded streams and back, leaving the wire format to the output and
 * input objects.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * 布尔值的Codec
 */
public class BooleanCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // The cast and unboxing fail on a non-Boolean or null value before any byte is written.
        out.writeBoolean((Boolean) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readBoolean();
    }
}
