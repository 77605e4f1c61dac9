package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * 数组编/解码器
 */
public class ArrayCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        // Any array, primitive ones too; each element is written with its own clsId.
        int len = Array.getLength(obj);
        // The count goes first so decode knows how many objects to read.
        out.writeInt(len);
        for (int i = 0; i < len; i++) {
            out.writeObject(Array.get(obj, i));
        }
    }

    @Override
    public Object decode(MmCodedInput in) throws ClassNotFoundException, IOException {
        // Always yields an Object[], whatever the array type that was encoded.
        int len = in.readInt();
        // A negative length would make the array allocation throw, so it is reported as an
        // IOException instead.
        if (len < 0)
            throw new IOException("Invalid array length: " + len);
        Object[] array = new Object[len];
        for (int i = 0; i < len; i++) {
            array[i] = in.readObject();
        }
        return array;
    }
}
