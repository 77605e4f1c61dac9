/*
 * Encodes a boxed Integer with the coded output's writeInt and decodes it with readInt, returning
 * a boxed Integer.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Integer编/解码器
 */
public class IntegerCodec implements MmCodec {
    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // Only an Integer is accepted: a Long or Short value throws ClassCastException and null
        // throws NullPointerException.
        out.writeInt((Integer) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readInt();
    }
}
