package com.obletec.game.common.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class DataUtilsTest {

    @Test
    public void typedValuesFromMapsAndText() {
        Map<String, Object> model = new HashMap<>();
        model.put("i", "42 ");
        model.put("d", 3.9);
        model.put("b", "TRUE");
        model.put("n", null);
        assertEquals(Integer.valueOf(42), DataUtils.getMapInteger(model, "i"));
        assertEquals(Integer.valueOf(3), DataUtils.getMapInteger(model, "d"));
        assertEquals(Long.valueOf(3), DataUtils.getMapLong(model, "d"));
        assertEquals(Byte.valueOf((byte) 44), DataUtils.toByte(300));
        assertEquals(Short.valueOf((short) 42), DataUtils.getMapShort(model, "i"));
        assertEquals(3.9f, DataUtils.getMapFloat(model, "d"), 0.0001f);
        assertEquals(42.0, DataUtils.getMapDouble(model, "i"), 0.0);
        assertTrue(DataUtils.getMapBoolean(model, "b"));
        assertEquals("3.9", DataUtils.getMapString(model, "d"));
        assertEquals("dv", DataUtils.getMapString(model, "n", "dv"));
        assertNull(DataUtils.getMapInteger(model, "missing"));
        assertEquals(Integer.valueOf(7), DataUtils.getMapInteger(model, "missing", 7));
        assertEquals("x", DataUtils.getMapData(model, "n", (Object) "x"));

        Map<String, Integer> counts = new HashMap<>();
        DataUtils.incrMapData(counts, "a", 2);
        DataUtils.incrMapData(counts, "a", 3);
        assertEquals(Integer.valueOf(5), counts.get("a"));
        Map<String, Long> longs = new HashMap<>();
        DataUtils.incrMapData(longs, "a", 2L);
        assertEquals(Long.valueOf(2L), longs.get("a"));

        assertEquals(12, DataUtils.safeParseInteger(" 12 "));
        assertEquals(12L, DataUtils.safeParseLong("12"));
        assertEquals((short) 12, DataUtils.safeParseShort("12"));
        assertEquals((byte) 12, DataUtils.safeParseByte("12"));
        assertEquals(1.5f, DataUtils.safeParseFloat("1.5"), 0f);
        assertEquals(1.5, DataUtils.safeParseDouble("1.5"), 0.0);
        assertTrue(DataUtils.safeParseBoolean("true"));
        assertArrayEquals(new int[] { 1, 2 }, DataUtils.parseIntegers(new String[] { "1", " 2" }));
        assertArrayEquals(new long[] { 1, 2 }, DataUtils.parseLongs(new String[] { "1", "2" }));
        assertArrayEquals(new double[] { 1.5 }, DataUtils.parseDoubles(new String[] { "1.5" }), 0.0);
        assertArrayEquals(new float[] { 1.5f }, DataUtils.parseFloats(new String[] { "1.5" }), 0f);
        assertArrayEquals(new short[] { 3 }, DataUtils.parseShorts(new String[] { "3" }));
        assertArrayEquals(new byte[] { 3 }, DataUtils.parseBytes(new String[] { "3" }));
        assertTrue(Arrays.equals(new boolean[] { true, false }, DataUtils.parseBooleans(new String[] { "true", "no" })));
        assertNull(DataUtils.parseIntegers(null));
    }

    @Test
    public void badOrBlankTextGivesDefaultsOrThrows() {
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            assertEquals(0, DataUtils.safeParseInteger("abc"));
            assertEquals(9, DataUtils.safeParseInteger("abc", 9));
            assertEquals(9, DataUtils.safeParseInteger("  ", 9));
            assertEquals(9L, DataUtils.safeParseLong(null, 9L));
            assertEquals((byte) 1, DataUtils.safeParseByte("300", (byte) 1));
            assertEquals(2.5, DataUtils.safeParseDouble("x", 2.5), 0.0);
            assertTrue(DataUtils.safeParseBoolean("", true));
        } finally {
            System.setErr(err);
        }
        assertFalse(DataUtils.toBoolean("yes"));
        try {
            DataUtils.toInteger("3.9");
            fail();
        } catch (NumberFormatException expected) {
        }
        try {
            DataUtils.parseIntegers(new String[] { "1", null });
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void datesAndDurations() {
        long t = DataUtils.parseTimeFromText("2020-01-15 10:20:30", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2020-01-15 10:20:30", DataUtils.formatDate(t, "yyyy-MM-dd HH:mm:ss"));
        assertEquals(t, DataUtils.parseDateFromText("2020-01-15 10:20:30", "yyyy-MM-dd HH:mm:ss").getTime());
        assertTrue(DataUtils.formatLongDate(t).startsWith("Wed, 15 Jan 2020 10:20:30"));
        // GMT in winter and in summer alike
        assertEquals("Wed, 15 Jan 2020 00:00:00 +0000", DataUtils.formatLongGMTDate(1579046400000L));
        assertEquals("00:00", DataUtils.formatGMTDate(1594771200000L, "HH:mm"));

        assertEquals("02:17", DataUtils.formatSeconds(137));
        assertEquals("62:17", DataUtils.formatSeconds(3737, "mm:ss"));
        assertEquals("01:02 17", DataUtils.formatSeconds(3737, "HH:mm ss"));
        assertNull(DataUtils.formatSeconds(5, null));

        assertNull(DataUtils.parseDateFromText(" ", "yyyy"));
        assertEquals(0L, DataUtils.parseTimeFromText(null, "yyyy"));
        try {
            DataUtils.parseDateFromText("not a date", "yyyy-MM-dd");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void textHelpers() throws Exception {
        assertTrue(DataUtils.isUnifiedChinese("我門"));
        assertFalse(DataUtils.isUnifiedChinese("我門a"));
        assertFalse(DataUtils.isUnifiedChinese("\ufa29"));
        assertTrue(DataUtils.isUnifiedChinese(""));
        assertTrue(DataUtils.isUnifiedChinese('門'));
        assertTrue(DataUtils.isCJKChinese("き門ㄅ\ufa29"));
        assertFalse(DataUtils.isCJKChinese("門a"));
        assertTrue(DataUtils.isCJKPunctuation('。'));
        assertTrue(DataUtils.isCJKPunctuation('“'));
        assertFalse(DataUtils.isCJKPunctuation('3'));

        assertEquals("ａｂ１！\u3000", DataUtils.toSBC("ab1! "));
        assertEquals("ab1! ", DataUtils.toDBC("ａｂ１！\u3000"));
        assertEquals("a\tb\nc", DataUtils.escapeXmlUnsuportedChars("a\u0001\tb\u000b\n\u001fc"));

        String wrong = new String("中文".getBytes("UTF-8"), "ISO-8859-1");
        assertEquals("中文", DataUtils.encodeString(wrong, "UTF-8"));
        assertEquals("中文", DataUtils.encodeString(wrong, "ISO-8859-1", "UTF-8"));

        Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("k", Arrays.asList(1, "a"));
        map.put("arr", new int[] { 1, 2 });
        assertEquals("LinkedHashMap[size=2, value={k=ArrayList[size=2, value={1, a}], arr=int[][size=2, value={1, 2}]}]",
                DataUtils.toPrettyString(map));
        assertEquals("DataUtilsTest.Point[x=1,y=2]", DataUtils.toPrettyString(new Point()));

        String trace = DataUtils.getStackTrace(new IllegalStateException("boom"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(trace.contains("textHelpers"));
    }

    static class Point {
        int x = 1;
        int y = 2;
    }

    @Test
    public void classPathResourcesAndUrls() throws Exception {
        URL url = DataUtils.getResourceFromClassLoader("log4j.properties");
        assertTrue(url.toString().endsWith("log4j.properties"));
        File file = DataUtils.loadFileFromClassLoader("log4j.properties");
        assertTrue(file.isFile());
        try (InputStream in = DataUtils.loadResourceAsStreamFromClassLoader("log4j.properties")) {
            assertTrue(IOUtils.toString(in, "UTF-8").contains("debugger"));
        }
        assertTrue(DataUtils.loadResourceFromClassLoader("log4j.properties").getContentLength() > 0);
        assertNull(DataUtils.getResourceFromClassLoader("no/such/file.txt"));
        assertNull(DataUtils.loadFileFromClassLoader("no/such/file.txt"));
        assertNull(DataUtils.loadResourceAsStreamFromClassLoader("no/such/file.txt"));

        assertEquals("http://example.invalid/a", DataUtils.createURL("http://example.invalid/a").toString());
        URL local = DataUtils.createURL("some/dir");
        assertEquals("file", local.getProtocol());
        assertEquals(new File("some/dir").getAbsolutePath(), new File(local.toURI()).getAbsolutePath());
        assertNull(DataUtils.createURL(null));
        assertEquals(2, DataUtils.createURLs(new String[] { "a", "b" }).length);
        assertNull(DataUtils.createURLs(null));
        assertEquals(new File("x").toURI().toURL().getFile(), DataUtils.getFilePath(new File("x")));
        assertNull(DataUtils.getFilePath(null));
        assertTrue(DataUtils.getDefaultClasspath().startsWith("file:"));
    }

    @Test
    public void mainPrintsItsDemo() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            DataUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        assertTrue(printed.contains("62:17"));
        assertTrue(printed.contains("ａｂｃ１２３！"));
    }
}
