/*
 * Pairs writeLong and readLong on the MM coded streams to carry one boxed Long value.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Long编/解码器
 */
public class LongCodec implements MmCodec {
    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // An Integer argument is not widened; the cast throws ClassCastException, so callers must
        // box the value as Long.
        out.writeLong((Long) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readLong();
    }
}
