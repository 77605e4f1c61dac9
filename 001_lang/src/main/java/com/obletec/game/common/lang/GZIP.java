package com.obletec.game.common.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.IOUtils;

/**
 * Static helpers converting between raw bytes and GZIP or raw zlib (Deflater) streams;
 * IOExceptions are rethrown unchecked.
 */
public class GZIP
{
  /**
   * Compress a byte array into another byte array using the GZIP format.
   * 
   * @param source The source byte array
   * @return The compressed byte array
   */
  public static byte[] compress(byte[] source)
  {
    // A null source is rejected outright, while the String variants below return null for null
    // input.
    if (source == null)
    {
      throw new IllegalArgumentException("Can't compress null source");
    }

    ByteArrayOutputStream baos = null;
    GZIPOutputStream gzos = null;
    try
    {
      // The 512-byte size is only the initial buffer capacity; the stream grows as needed for
      // larger output.
      baos = new ByteArrayOutputStream(512);
      gzos = new GZIPOutputStream(baos);
      gzos.write(source);
      // finish() writes the remaining deflated data and the GZIP trailer into baos without closing
      // it; reading baos before this would yield a truncated stream.
      gzos.finish();
      return baos.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("IO exception compressing data", ioe);
    }
    finally
    {
      // Close failures are ignored because the result has already been copied out of baos.
      IOUtils.closeQuietly(baos);
      IOUtils.closeQuietly(gzos);
    }
  }

  /**
   * Uncompress a GZIP format byte array.
   * 
   * @param source The GZIP format byte array
   * @return The uncompressed byte array
   */
  public static byte[] uncompress(byte[] source)
  {
    if (source == null)
    {
      throw new IllegalArgumentException("Can't uncompress null source");
    }

    ByteArrayInputStream bais = null;
    GZIPInputStream gzis = null;
    ByteArrayOutputStream baos = null;
    try
    {
      bais = new ByteArrayInputStream(source);
      // The GZIPInputStream constructor reads the header immediately, so an input without a valid
      // GZIP header fails here.
      gzis = new GZIPInputStream(bais);
      baos = new ByteArrayOutputStream(512);
      byte[] buf = new byte[512];
      int num = -1;
      // Reads until end of stream; a truncated or non-GZIP source surfaces as an IOException
      // wrapped in a RuntimeException.
      while ((num = gzis.read(buf, 0, buf.length)) != -1)
      {
        baos.write(buf, 0, num);
      }
      baos.flush();

      return baos.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("IO exception uncompressing data", ioe);
    }
    finally
    {
      IOUtils.closeQuietly(bais);
      IOUtils.closeQuietly(gzis);
      IOUtils.closeQuietly(baos);
    }
  }

  /**
   * Compress the content of String using the GZIP format.
   * 
   * @param content The String content
   * @return The GZIP format byte array
   */
  public static byte[] compressString(String content)
  {
    // A null charset means UTF-8 is used.
    return compressString(content, null);
  }

  /**
   * Compress the content of String using the GZIP format.
   * 
   * @param content The String content
   * @param charset The Charset to use
   * @return The GZIP format byte array
   */
  public static byte[] compressString(String content, String charset)
  {
    if (content == null)
    {
      return null;
    }
    // The charset is resolved by name; an unknown name fails at run time rather than at compile
    // time.
    if (charset != null)
    {
      return compress(StringUtils.getBytesUnchecked(content, charset));
    }
    return compress(StringUtils.getBytesUtf8(content));
  }

  /**
   * Uncompress a GZIP format byte array to a String.
   * 
   * @param source The GZIP format byte array
   * @return The uncompressed String
   */
  public static String uncompressToString(byte[] source)
  {
    return uncompressToString(source, null);
  }

  /**
   * Uncompress a GZIP format byte array to a String.
   * 
   * @param source The GZIP format byte array
   * @param charset The Charset to use
   * @return The uncompressed String
   */
  public static String uncompressToString(byte[] source, String charset)
  {
    // Null input gives null, unlike uncompress, which throws on null.
    if (source == null)
    {
      return null;
    }
    // The bytes must decode with the same charset used to compress them, or the text will be
    // garbled.
    byte[] dst = uncompress(source);
    if (charset != null)
    {
      return StringUtils.newString(dst, charset);
    }
    return StringUtils.newStringUtf8(dst);
  }

  /**
   * Compress a byte array into another byte array using the Deflater format.
   * 
   * @param source The source byte array
   * @return The compressed byte array
   */
  public static byte[] deflaterCompress(byte[] source)
  {
    if (source == null)
    {
      throw new IllegalArgumentException("Can't compress null source");
    }

    ByteArrayOutputStream baos = null;
    DeflaterOutputStream dos = null;
    try
    {
      baos = new ByteArrayOutputStream(512);
      // Produces zlib-wrapped deflate data without a GZIP header, so only inflaterUncompress can
      // read it, not uncompress.
      dos = new DeflaterOutputStream(baos);
      dos.write(source);
      dos.finish();
      return baos.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("IO exception compressing data", ioe);
    }
    finally
    {
      IOUtils.closeQuietly(baos);
      IOUtils.closeQuietly(dos);
    }
  }

  /**
   * Uncompress a Deflater format byte array.
   * 
   * @param source The Deflater format byte array
   * @return The uncompressed byte array
   */
  public static byte[] inflaterUncompress(byte[] source)
  {
    if (source == null)
    {
      throw new IllegalArgumentException("Can't uncompress null source");
    }

    ByteArrayInputStream bais = null;
    InflaterInputStream iis = null;
    ByteArrayOutputStream baos = null;
    try
    {
      bais = new ByteArrayInputStream(source);
      iis = new InflaterInputStream(bais);
      baos = new ByteArrayOutputStream(512);
      byte[] buf = new byte[512];
      int num = -1;
      // The same copy loop as uncompress, but reading the zlib format written by deflaterCompress.
      while ((num = iis.read(buf, 0, buf.length)) != -1)
      {
        baos.write(buf, 0, num);
      }
      baos.flush();

      return baos.toByteArray();
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("IO exception uncompressing data", ioe);
    }
    finally
    {
      IOUtils.closeQuietly(bais);
      IOUtils.closeQuietly(iis);
      IOUtils.closeQuietly(baos);
    }
  }
}
