/*
 * Round-trips data through GZIP's gzip and zlib method pairs and checks how bad or null input
 * fails. The first byte of each result is checked: 0x1f opens the gzip magic, and 0x78 is the
 * usual zlib header byte.
 */
package com.obletec.game.common.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GZIPTest {

    @Test
    public void gzipAndZlibRoundTrips() throws Exception {
        // 3000 bytes cycling through 0 to 6, so the data compresses well.
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        byte[] gz = GZIP.compress(data);
        assertEquals((byte) 0x1f, gz[0]);
        assertArrayEquals(data, GZIP.uncompress(gz));
        byte[] zlib = GZIP.deflaterCompress(data);
        assertEquals((byte) 0x78, zlib[0]);
        assertArrayEquals(data, GZIP.inflaterUncompress(zlib));

        assertEquals("中文 text", GZIP.uncompressToString(GZIP.compressString("中文 text")));
        // The GBK bytes are stored as they are, so uncompress returns them exactly and
        // uncompressToString needs the same charset to read them back.
        byte[] gbk = GZIP.compressString("中文", "GBK");
        assertArrayEquals("中文".getBytes("GBK"), GZIP.uncompress(gbk));
        assertEquals("中文", GZIP.uncompressToString(gbk, "GBK"));
        assertNull(GZIP.compressString(null));
        assertNull(GZIP.uncompressToString(null));
    }

    @Test
    public void badInput() {
        // Both decoders report non-compressed input as a RuntimeException with the same fixed
        // message.
        try {
            GZIP.uncompress("not gzip".getBytes());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("IO exception uncompressing data", expected.getMessage());
        }
        try {
            GZIP.inflaterUncompress("not zlib".getBytes());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("IO exception uncompressing data", expected.getMessage());
        }
        // Null bytes are rejected with IllegalArgumentException, whereas compressString(null)
        // returns null.
        try {
            GZIP.compress(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            GZIP.inflaterUncompress(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
