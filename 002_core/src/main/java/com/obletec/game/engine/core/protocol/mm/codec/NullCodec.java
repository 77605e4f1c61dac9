/*
 * Represents null on the wire with no bytes at all: encode writes nothing and decode returns null
 * without reading the input.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Null编/解码器
 */
public class NullCodec implements MmCodec {
    @Override
    public void encode(MmCodedOutput out, Object cause) throws IOException {

    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return null;
    }
}
