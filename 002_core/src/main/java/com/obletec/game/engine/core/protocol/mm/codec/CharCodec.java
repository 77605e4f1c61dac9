/*
 * Carries one boxed Character through the MM coded streams, relying on the stream's writeChar and
 * readChar to agree on width.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * Char编/解码器
 */
public class CharCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // A null or non-Character value fails at the cast before the stream is touched.
        out.writeChar((Character) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readChar();
    }
}
