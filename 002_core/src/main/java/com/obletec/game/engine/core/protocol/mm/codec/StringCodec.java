/*
 * Writes a String with the coded output's writeUTF and reads it back with readUTF, so both sides
 * share that string encoding.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;

/**
 * String编/解码器
 */
public class StringCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // A non-String value fails the cast before anything is written.
        out.writeUTF((String) obj);
    }

    @Override
    public Object decode(MmCodedInput in) throws IOException {
        return in.readUTF();
    }
}
