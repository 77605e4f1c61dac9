/*
 * Writes a Collection as an int count followed by each element through writeObject, and reads it
 * back by reading that many objects into an ArrayList.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List/Collection编/解码器
 */
public class ListCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        Collection<?> collection = (Collection<?>) obj;
        // decode relies on this count to know how many elements follow; there is no end marker.
        out.writeInt(collection.size());
        for (Object element : collection) {
            out.writeObject(element);
        }
    }

    @Override
    public Object decode(MmCodedInput in) throws ClassNotFoundException, IOException {
        // Any collection comes back as a List, in iteration order.
        int size = in.readInt();
        // A negative count is rejected before anything is allocated; zero yields an empty list.
        if (size < 0)
            throw new IOException("Invalid list size: " + size);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < size; i++) {
            list.add(in.readObject());
        }
        return list;
    }
}
