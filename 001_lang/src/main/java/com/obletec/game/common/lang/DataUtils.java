/*
 * Static helpers that turn loosely typed values, mostly map entries and strings, into Java types
 * with an optional caller default, plus date, duration, character-class, width-conversion,
 * classpath and URL utilities. The getMap* readers look up a key and pass the raw value to the
 * matching to* converter. That converter returns the default only for a null value; otherwise it
 * narrows a Number or parses the trimmed text. The safeParse* family instead swallows parse errors
 * and returns the default, while the parse* array methods throw. The class has no fields, and each
 * SimpleDateFormat is created inside the call that uses it.
 */
package com.obletec.game.common.lang;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class DataUtils {

    /**
     * Returns the mapped value, or the first varargs default when the key is absent or maps to
     * null; with no default given the result is null, and defaults beyond the first are ignored.
     */
    public static <V> V getMapData(Map<?, V> model, Object key, V... dv) {
        V value = model.get(key);
        if (value != null) {
            return value;
        }
        return ArrayUtils.isEmpty(dv) ? null : dv[0];
    }

    /**
     * Adds v to the counter under key, storing v itself when the key is absent or maps to null;
     * e.g. {a=3} with v=2 becomes {a=5}. The sum uses int arithmetic and wraps on overflow.
     */
    public static <K> void incrMapData(Map<K, Integer> model, K key, int v) {
        Integer value = model.get(key);
        if (value != null) {
            model.put(key, value + v);
        } else {
            model.put(key, v);
        }
    }

    /**
     * Long counterpart of the int overload, with the same absent-key rule and wrap-around on long
     * overflow.
     */
    public static <K> void incrMapData(Map<K, Long> model, K key, long v) {
        Long value = model.get(key);
        if (value != null) {
            model.put(key, value + v);
        } else {
            model.put(key, v);
        }
    }

    /**
     * Each typed getter reads the raw entry and delegates to the matching to* converter, so the
     * default applies only when the entry is null or missing, and unparseable text still throws.
     */
    public static String getMapString(Map<?, ?> model, Object key, String... dv) {
        Object v = model.get(key);
        return toString(v, dv);
    }

    public static Boolean getMapBoolean(Map<?, ?> model, Object key, Boolean... dv) {
        Object v = model.get(key);
        return toBoolean(v, dv);
    }

    public static Byte getMapByte(Map<?, ?> model, Object key, Byte... dv) {
        Object v = model.get(key);
        return toByte(v, dv);
    }

    public static Short getMapShort(Map<?, ?> model, Object key, Short... dv) {
        Object v = model.get(key);
        return toShort(v, dv);
    }

    public static Integer getMapInteger(Map<?, ?> model, Object key, Integer... dv) {
        Object v = model.get(key);
        return toInteger(v, dv);
    }

    public static Long getMapLong(Map<?, ?> model, Object key, Long... dv) {
        Object v = model.get(key);
        return toLong(v, dv);
    }

    public static Float getMapFloat(Map<?, ?> model, Object key, Float... dv) {
        Object v = model.get(key);
        return toFloat(v, dv);
    }

    public static Double getMapDouble(Map<?, ?> model, Object key, Double... dv) {
        Object v = model.get(key);
        return toDouble(v, dv);
    }

    /**
     * Non-String values become text through string concatenation, so the Number 5 becomes "5"; the
     * default is used only for null.
     */
    public static String toString(Object v, String... dv) {
        String d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof String) {
                return (String) v;
            }
            return v + "";
        }
        return d;
    }

    /**
     * Trimmed text other than "true" in any letter case yields false rather than an error, so
     * "yes" becomes false; the default is used only for null.
     */
    public static Boolean toBoolean(Object v, Boolean... dv) {
        Boolean d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Boolean) {
                return (Boolean) v;
            }
            return new Boolean((v + "").trim());
        }
        return d;
    }

    /**
     * Numbers are narrowed with byteValue, so 300 becomes 44 (300 - 256); anything else is parsed
     * from its trimmed text and throws NumberFormatException if it is not a decimal byte.
     */
    public static Byte toByte(Object v, Byte... dv) {
        Byte d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Number) {
                return ((Number) v).byteValue();
            }
            return new Byte((v + "").trim());
        }
        return d;
    }

    public static Short toShort(Object v, Short... dv) {
        Short d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Number) {
                return ((Number) v).shortValue();
            }
            return new Short((v + "").trim());
        }
        return d;
    }

    /**
     * Number inputs are truncated, e.g. Double 3.9 gives 3; strings such as " 42 " are trimmed and
     * parsed to 42, while "4.2" throws NumberFormatException. The short, long, float and double
     * converters follow the same pattern.
     */
    public static Integer toInteger(Object v, Integer... dv) {
        Integer d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            return new Integer((v + "").trim());
        }
        return d;
    }

    public static Long toLong(Object v, Long... dv) {
        Long d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            return new Long((v + "").trim());
        }
        return d;
    }

    public static Float toFloat(Object v, Float... dv) {
        Float d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Number) {
                return ((Number) v).floatValue();
            }
            return new Float((v + "").trim());
        }
        return d;
    }

    public static Double toDouble(Object v, Double... dv) {
        Double d = ArrayUtils.isEmpty(dv) ? null : dv[0];
        if (v != null) {
            if (v instanceof Number) {
                return ((Number) v).doubleValue();
            }
            return new Double((v + "").trim());
        }
        return d;
    }

    /**
     * Blank or null text returns the default (false when none is given); any other text is true
     * only if its trimmed form equals "true" ignoring case.
     */
    public static boolean safeParseBoolean(String s, boolean... dv) {
        boolean d = ArrayUtils.isEmpty(dv) ? false : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Boolean.parseBoolean(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static byte safeParseByte(String s, byte... dv) {
        byte d = ArrayUtils.isEmpty(dv) ? (byte) 0 : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Byte.parseByte(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static short safeParseShort(String s, short... dv) {
        short d = ArrayUtils.isEmpty(dv) ? (short) 0 : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Short.parseShort(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Bad input does not throw: blank text gives the default (0 when none is given), and text such
     * as "12x" prints its stack trace to stderr and also gives the default, while " 12 " parses to
     * 12. The other safeParse methods follow the same rule for their types.
     */
    public static int safeParseInteger(String s, int... dv) {
        int d = ArrayUtils.isEmpty(dv) ? 0 : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Integer.parseInt(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static long safeParseLong(String s, long... dv) {
        long d = ArrayUtils.isEmpty(dv) ? 0 : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Long.parseLong(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static float safeParseFloat(String s, float... dv) {
        float d = ArrayUtils.isEmpty(dv) ? 0 : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Float.parseFloat(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    public static double safeParseDouble(String s, double... dv) {
        double d = ArrayUtils.isEmpty(dv) ? 0 : dv[0];
        try {
            return StringUtils.isNotBlank(s) ? Double.parseDouble(s.trim()) : d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Each element becomes true only if its trimmed text equals "true" ignoring case; other text
     * gives false rather than an error.
     */
    public static boolean[] parseBooleans(String[] ss) {
        if (ss == null) {
            return null;
        }
        boolean[] r = new boolean[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Boolean.parseBoolean(ss[i].trim());
        }
        return r;
    }

    /**
     * As in each array parser, a null array gives null but a null element throws
     * NullPointerException at trim; unlike safeParse*, a malformed element such as "x" throws
     * NumberFormatException and no partial array is returned.
     */
    public static byte[] parseBytes(String[] ss) {
        if (ss == null) {
            return null;
        }
        byte[] r = new byte[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Byte.parseByte(ss[i].trim());
        }
        return r;
    }

    public static short[] parseShorts(String[] ss) {
        if (ss == null) {
            return null;
        }
        short[] r = new short[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Short.parseShort(ss[i].trim());
        }
        return r;
    }

    public static int[] parseIntegers(String[] ss) {
        if (ss == null) {
            return null;
        }
        int[] r = new int[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Integer.parseInt(ss[i].trim());
        }
        return r;
    }

    public static long[] parseLongs(String[] ss) {
        if (ss == null) {
            return null;
        }
        long[] r = new long[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Long.parseLong(ss[i].trim());
        }
        return r;
    }

    public static float[] parseFloats(String[] ss) {
        if (ss == null) {
            return null;
        }
        float[] r = new float[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Float.parseFloat(ss[i].trim());
        }
        return r;
    }

    public static double[] parseDoubles(String[] ss) {
        if (ss == null) {
            return null;
        }
        double[] r = new double[ss.length];
        for (int i = 0; i < ss.length; i++) {
            r[i] = Double.parseDouble(ss[i].trim());
        }
        return r;
    }

    /**
     * Encodes s to bytes with orignEncoding and decodes those same bytes with encoding; an
     * unsupported charset name makes the commons-codec helpers throw IllegalStateException.
     */
    public static String encodeString(String s, String orignEncoding, String encoding) {
        byte[] buf = org.apache.commons.codec.binary.StringUtils.getBytesUnchecked(s, orignEncoding);
        return org.apache.commons.codec.binary.StringUtils.newString(buf, encoding);
    }

    /**
     * ISO-8859-1 maps each char from 0 to 255 to a single byte, so this recovers the raw bytes of
     * text that was decoded as Latin-1 and reinterprets them in the target encoding; chars above
     * 255 do not survive the first step.
     */
    public static String encodeString(String s, String encoding) {
        return encodeString(s, "ISO-8859-1", encoding);
    }

    /**
     * 排除 0-0x8，0xb，0xc，0xe-0x1F 这些字符
     *
     * @return 去掉这些字符后的字符串
     */
    public static String escapeXmlUnsuportedChars(String content) {
        // Tab (9), line feed (10) and carriage return (13) are kept. Content must not be null,
        // since its length is read directly. Stepping by char index keeps both halves of a
        // surrogate pair, because codePointAt on either half is above 31.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            int code = content.codePointAt(i);
            if ((code >= 0 && code <= 8) || (code >= 11 && code <= 12) || (code >= 14 && code <= 31)) {
                continue;
            }
            sb.append(content.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Because a fresh formatter is built per call, no formatter state is shared between threads;
     * ENGLISH fixes the day and month names regardless of the platform locale, and the time zone
     * is the JVM default.
     */
    public static String formatDate(long date, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Renders milliseconds as weekday, day, month name, year, time and numeric zone offset in the
     * JVM default zone.
     */
    public static String formatLongDate(long date) {
        return formatDate(date, "EEE, d MMM yyyy HH:mm:ss Z");
    }

    /**
     * Same as formatDate, except that the formatter's zone comes from the "UK" zone ID instead of
     * the JVM default.
     */
    public static String formatGMTDate(long date, String format) {
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UK"));
        return dateFormat.format(date);
    }

    public static String formatLongGMTDate(long date) {
        return formatGMTDate(date, "EEE, d MMM yyyy HH:mm:ss Z");
    }

    /**
     * Fills every HH, mm and ss token with a zero-padded number. With HH present, minutes and
     * seconds are the remainder within the hour; without it, mm holds all whole minutes. For 3737
     * seconds, "HH:mm ss" gives "01:02 17" and "mm:ss" gives "62:17". Padding is only a minimum
     * width, so 6000 seconds as "mm:ss" gives "100:00". Other text is left as is.
     */
    public static String formatSeconds(int seconds, String format) {
        if (format == null) {
            return null;
        }
        boolean haveHour = false;
        if (StringUtils.contains(format, "HH")) {
            haveHour = true;
            format = StringUtils.replace(format, "HH", String.format(Locale.ENGLISH, "%1$02d", seconds / 3600));
        }
        if (StringUtils.contains(format, "mm")) {
            format = StringUtils.replace(format, "mm", String.format(Locale.ENGLISH, "%1$02d",
                    haveHour ? (seconds % 3600) / 60 : seconds / 60));
        }
        if (StringUtils.contains(format, "ss")) {
            format = StringUtils.replace(format, "ss", String.format(Locale.ENGLISH, "%1$02d",
                    haveHour ? (seconds % 3600) % 60 : seconds % 60));
        }
        return format;
    }

    public static String formatSeconds(int seconds) {
        return formatSeconds(seconds, "mm:ss");
    }

    /**
     * Blank text yields 0 instead of a time, and unparseable text throws IllegalArgumentException
     * from parseDateFromText.
     */
    public static long parseTimeFromText(String text, String format) {
        Date date = parseDateFromText(text, format);
        return date != null ? date.getTime() : 0;
    }

    /**
     * Blank or null text returns null, and text the pattern cannot read throws
     * IllegalArgumentException naming that text. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over rather than fail.
     */
    public static Date parseDateFromText(String text, String format) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("parse date from text exception for " + text);
        }
    }

    /**
     * Prints the full trace, including causes, into an in-memory writer and returns it as one
     * string; t must not be null.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        pw.close();
        return sw.toString();
    }

    /**
     * Scalars use their own toString. Collections, maps and arrays become "SimpleName[size=n,
     * value={...}]" with each element rendered recursively, e.g. an int array of 1 and 2 gives
     * "int[][size=2, value={1, 2}]". Any other object falls back to a reflective field listing in
     * short-prefix style.
     */
    public static String toPrettyString(Object obj) {
        if (obj instanceof Number || obj instanceof Boolean || obj instanceof CharSequence
                || obj instanceof Character || obj instanceof String) {
            return obj.toString();
        }
        if (obj instanceof Collection) {
            StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName());
            int i = 0;
            int size = ((Collection<?>) obj).size();
            sb.append("[size=").append(size).append(", value={");
            for (Object o : ((Collection<?>) obj)) {
                sb.append(toPrettyString(o));
                // The pre-increment counts the element just written, so a separator follows every
                // element except the last.
                if (++i < size) {
                    sb.append(", ");
                }
            }
            sb.append("}]");
            return sb.toString();
        }
        if (obj instanceof Map) {
            StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName());
            int i = 0;
            int size = ((Map<?, ?>) obj).size();
            sb.append("[size=").append(size).append(", value={");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                sb.append(toPrettyString(entry.getKey())).append("=").append(toPrettyString(entry.getValue()));
                if (++i < size) {
                    sb.append(", ");
                }
            }
            sb.append("}]");
            return sb.toString();
        }
        // Primitive arrays are handled too, because java.lang.reflect.Array reads and boxes each
        // element.
        if (obj != null && obj.getClass().isArray()) {
            StringBuilder sb = new StringBuilder(obj.getClass().getSimpleName());
            int size = Array.getLength(obj);
            sb.append("[size=").append(size).append(", value={");
            for (int i = 0; i < size; i++) {
                sb.append(toPrettyString(Array.get(obj, i)));
                if (i < size - 1) {
                    sb.append(", ");
                }
            }
            sb.append("}]");
            return sb.toString();
        }
        return ReflectionToStringBuilder.toString(obj, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Every UTF-16 unit must lie in U+4E00..U+9FFF; null or empty counts as true, and "我門a" is
     * false because of 'a'.
     */
    public static boolean isUnifiedChinese(String s) {
        if (StringUtils.isEmpty(s)) {
            return true;
        }
        return s.matches("[\\u4E00-\\u9FFF]*");
    }

    public static boolean isUnifiedChinese(char c) {
        if (c >= 0x4e00 && c <= 0x9fff) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty is true; otherwise each char must pass the block test, which also accepts
     * Hiragana, Katakana and Bopomofo, so kana strings pass as well.
     */
    public static boolean isCJKChinese(String s) {
        if (StringUtils.isEmpty(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isCJKChinese(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks only at the Unicode block of one UTF-16 char; a char outside the ten listed blocks
     * returns false.
     */
    public static boolean isCJKChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                && ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                && ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                && ub != Character.UnicodeBlock.CJK_COMPATIBILITY
                && ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                && ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                && ub != Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT
                && ub != Character.UnicodeBlock.HIRAGANA
                && ub != Character.UnicodeBlock.KATAKANA
                && ub != Character.UnicodeBlock.BOPOMOFO) {
            return false;
        }
        return true;
    }

    /**
     * Accepts four blocks. The halfwidth and fullwidth block also holds full-width letters and
     * digits, so those pass as well, while ASCII 'f' and '3' do not.
     */
    public static boolean isCJKPunctuation(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub != Character.UnicodeBlock.GENERAL_PUNCTUATION
                && ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                && ub != Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                && ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return false;
        }
        return true;
    }

    /**
     * Converts through a file URI, so the result is the URL path component, percent-encoded where
     * needed (a space becomes %20); null input or a conversion failure gives null.
     */
    public static String getFilePath(File file) {
        try {
            return file == null ? null : file.toURI().toURL().getFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the empty resource name through ReflectionUtils.getDefaultClassLoader and returns
     * the URL text of a classpath root; a null lookup result makes toString throw.
     */
    public static String getDefaultClasspath() {
        return ReflectionUtils.getDefaultClassLoader().getResource("").toString();
    }

    public static URL getResourceFromClassLoader(String path) {
        return ReflectionUtils.getDefaultClassLoader().getResource(path);
    }

    /**
     * A missing resource gives null. new File(URI) accepts only file: URIs, so a resource packed
     * in a jar throws IllegalArgumentException, and a malformed URL is rethrown as IOException.
     */
    public static File loadFileFromClassLoader(String path) throws IOException {
        URL url = getResourceFromClassLoader(path);
        try {
            return url != null ? new File(url.toURI()) : null;
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * The caller owns the returned stream and must close it; null means the resource was not
     * found.
     */
    public static InputStream loadResourceAsStreamFromClassLoader(String path) throws IOException {
        URL url = getResourceFromClassLoader(path);
        return url != null ? url.openStream() : null;
    }

    /**
     * openConnection does not connect yet, so no I/O happens until the caller uses the connection.
     */
    public static URLConnection loadResourceFromClassLoader(String path) throws IOException {
        URL url = getResourceFromClassLoader(path);
        return url != null ? url.openConnection() : null;
    }

    public static URL createURL(String path) throws IOException {
        if (path == null) {
            return null;
        }
        if (path.indexOf("://") != -1) {
            return new URL(path);
        }
        return new File(path).toURI().toURL();
    }

    /**
     * Keeps index order; null entries yield null slots, and the first bad path aborts the whole
     * call with its exception.
     */
    public static URL[] createURLs(String[] paths) throws IOException {
        if (paths == null) {
            return null;
        }
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            urls[i] = createURL(paths[i]);
        }
        return urls;
    }

    /**
     * 半角转全角
     *
     * @param input String.
     * @return 全角字符串.
     */
    public static String toSBC(String input) {
        // A space becomes the ideographic space 12288, and printable ASCII 33..126 is shifted by
        // 65248 into the full-width block, e.g. '!' (33) becomes 65281; other chars are kept. Null
        // or empty input is returned unchanged.
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = 12288;
            } else if (c[i] > 32 && c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * 全角转半角
     *
     * @param input String.
     * @return 半角字符串
     */
    public static String toDBC(String input) {
        // Inverse of toSBC: 12288 becomes a space and 65281..65374 shift down by 65248, e.g. 65281
        // returns to '!' (33).
        if (StringUtils.isEmpty(input)) {
            return input;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = ' ';
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static void main(String[] args) {
        System.out.println(getDefaultClasspath());
        System.out.println(formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        System.out.println(formatLongDate(System.currentTimeMillis()));
        System.out.println(formatLongGMTDate(System.currentTimeMillis()));

        System.out.println(formatSeconds(137, "mm:ss"));
        System.out.println(formatSeconds(137, "HH:mm ss"));
        System.out.println(formatSeconds(3737, "mm:ss"));
        System.out.println(formatSeconds(3737, "HH:mm ss"));

        System.out.println(isUnifiedChinese("\u722b"));
        System.out.println(isUnifiedChinese("我門"));
        System.out.println(isUnifiedChinese("我門\ufa29"));
        System.out.println(isUnifiedChinese("我門a"));

        System.out.println(isCJKChinese('\u3120'));
        System.out.println(isCJKChinese('き'));
        System.out.println(isCJKChinese('め'));
        System.out.println(isCJKChinese('門'));
        System.out.println(isCJKChinese('\u7f52'));
        System.out.println(isCJKChinese('\ufa29'));
        System.out.println(isCJKChinese('は'));
        System.out.println(isCJKChinese('ナ'));
        System.out.println(isCJKChinese('ㄅ'));

        System.out.println(isCJKPunctuation('。'));
        System.out.println(isCJKPunctuation('；'));
        System.out.println(isCJKPunctuation('，'));
        System.out.println(isCJKPunctuation('“'));
        System.out.println(isCJKPunctuation('【'));
        System.out.println(isCJKPunctuation('〖'));
        System.out.println(isCJKPunctuation('︼'));
        System.out.println(isCJKPunctuation('｜'));

        System.out.println(isCJKPunctuation('f'));
        System.out.println(isCJKPunctuation('3'));

        System.out.println(toSBC("abc123! ()+,:;?"));
        System.out.println(toDBC("abc123! ()+,:;?"));
    }

}
