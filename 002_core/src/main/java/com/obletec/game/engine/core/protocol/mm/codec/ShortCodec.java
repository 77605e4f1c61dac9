/*
 * Carries a boxed Short through the MM coded streams, using writeShort on encode and readShort on
 * decode.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Short编/解码器
 */
public class ShortCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // An Integer argument is not narrowed; the cast throws ClassCastException, and null throws
        // NullPointerException.
        out.writeShort((Short) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readShort();
    }
}
