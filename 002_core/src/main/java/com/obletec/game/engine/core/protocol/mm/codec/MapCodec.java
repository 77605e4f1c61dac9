/*
 * Writes a Map as an int entry count followed by alternating key and value objects, and rebuilds a
 * LinkedHashMap from them on read.
 */
package com.obletec.game.engine.core.protocol.mm.codec;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map编/解码器
 */
public class MapCodec implements MmCodec {

    @Override
    public void encode(MmCodedOutput out, Object obj) throws IOException {
        Map<?, ?> map = (Map<?, ?>) obj;
        out.writeInt(map.size());
        // Key then value, each with its own clsId.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            out.writeObject(entry.getKey());
            out.writeObject(entry.getValue());
        }
    }

    @Override
    public Object decode(MmCodedInput in) throws ClassNotFoundException, IOException {
        int size = in.readInt();
        // A negative size is rejected before the loop; zero yields an empty map.
        if (size < 0)
            throw new IOException("Invalid map size: " + size);
        // LinkedHashMap keeps entries in stream order, which is the encoded map's iteration order.
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < size; i++) {
            // The key is read before the value to match encode. If a key repeats, the later put
            // replaces the value and the map ends up smaller than size.
            Object key = in.readObject();
            map.put(key, in.readObject());
        }
        return map;
    }
}
