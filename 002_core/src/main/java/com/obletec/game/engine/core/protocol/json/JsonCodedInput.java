/*
 * Reads back values that JsonCodedOutput stored as one JSON object whose properties are named p0,
 * p1, p2 in write order. On the first read it takes a four-byte length, little-endian unless
 * bigEndian is set, then reads that many UTF-8 bytes and parses them. Each read method then takes
 * the next property and converts it to the requested type. Reads must match the writes in order
 * and count, and a read past the last property throws EOFException.
 */
package com.obletec.game.engine.core.protocol.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.lang.reflect.Type;

public class JsonCodedInput extends FilterInputStream implements ObjectInput {
	
	protected GsonFactory factory;
	
	protected JsonObject data;
	/**
	 * Number of the next property to read; it is reset to 0 when the object is parsed.
	 */
	protected int index;
	private boolean closed = false;

	public JsonCodedInput(InputStream inputStream) {
		this(inputStream, false);
	}

	public JsonCodedInput(byte[] buf) {
		this(buf, false);
	}

	public JsonCodedInput(byte[] buf, boolean bigEndian) {
		this(new ByteArrayInputStream(buf), bigEndian);
	}
	
	public JsonCodedInput(InputStream inputStream, boolean bigEndian) {
		super(bigEndian ? new DataInputStream(inputStream) : new LittleEndianDataInputStream(inputStream));
		this.factory = GsonFactory.getDefault();
	}

	/**
	 * @param factory the factory to set
	 */
	public void setGsonFactory(GsonFactory factory) {
		assert(factory != null);
		this.factory = factory;
	}

	private String genProperty() {
		return "p" + (index++);
	}

	/**
	 * These raw reads take one property per byte, as JsonCodedOutput's raw writes store them.
	 */
	@Override
	public void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			b[off + i] = readByte();
		}
	}

	/**
	 * Skips n properties rather than n bytes, matching the one-property-per-byte layout; it throws
	 * EOFException instead of returning fewer than n.
	 */
	@Override
	public int skipBytes(int n) throws IOException {
		for (int i = 0; i < n; i++) {
			readJson();
		}
		return n;
	}

	private void checkClosed() throws IOException {
		if (closed) {
			throw new IOException("Stream closed");
		}
	}

	/**
	 * Copies in chunks of at most 8192 bytes so a large stated length is not allocated before the
	 * data arrives; for example, 20000 is read as 8192, 8192 and 3616. A stream that ends early
	 * makes readFully throw EOFException.
	 */
	private byte[] readPrefixedBytes(int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid length: " + len);
		}
		final byte[] chunk = new byte[Math.min(len, 8192)];
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			((DataInput)this.in).readFully(chunk, 0, n);
			bytes.write(chunk, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}
	
	/**
	 * Reads the length-prefixed JSON object on first use, then returns its next "pN" property.
	 */
	private JsonElement readJson() throws IOException {
		checkClosed();
		
		// Only the first read touches the stream and data is never reset, so one instance reads
		// one written object and every read after its end throws EOFException.
		if (this.data == null) {
			int len = ((DataInput)this.in).readInt();
			byte[] bufs = readPrefixedBytes(len);
			// The cast throws ClassCastException if the text is valid JSON but not an object.
			data = (JsonObject) this.factory.parse(new String(bufs, "UTF-8"));
			index = 0;
		}

		JsonElement e = data.get(genProperty());
		if (e == null) {
			throw new EOFException();
		}
		return e;
	}

	@Override
	public boolean readBoolean() throws IOException {
		JsonElement e = readJson();
		// A JSON null reads as false here, as 0 for the numeric reads and as null for the string
		// reads.
		return (e == JsonNull.INSTANCE) ? false : e.getAsBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		JsonElement e = readJson();
		// The value is not masked, so a byte stored as -1 comes back as -1 rather than 255.
		return (e == JsonNull.INSTANCE) ? 0 : e.getAsInt();
	}

	@Override
	public char readChar() throws IOException {
		return (char) readUnsignedShort();
	}

	@Override
	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? 0 : e.getAsInt();
	}

	@Override
	public int readInt() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? 0 : e.getAsInt();
	}

	@Override
	public long readLong() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? 0L : e.getAsLong();
	}

	@Override
	public float readFloat() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? 0F : e.getAsFloat();
	}

	@Override
	public double readDouble() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? 0.0 : e.getAsDouble();
	}

	@Deprecated
	@Override
	public String readLine() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? null : e.getAsString();
	}

	@Override
	public String readUTF() throws IOException {
		JsonElement e = readJson();
		return (e == JsonNull.INSTANCE) ? null : e.getAsString();
	}

	@Override
	public Object readObject() throws ClassNotFoundException, IOException {
		JsonElement e = readJson();
		return transform(e);
	}

	/**
	 * Maps null to null, leaves objects unchanged, turns primitives into a Boolean, Number or
	 * String, and turns arrays into Object[] with each element converted the same way; for example
	 * [1,["a"]] becomes {1, {"a"}}.
	 */
	protected static Object transform(JsonElement e) {
		if (e.isJsonNull()) {
			return null;
		}
		
		if (e.isJsonObject()) {
			return e;
		}
		
		if (e.isJsonPrimitive()) {
			JsonPrimitive prim = (JsonPrimitive) e;
			if (prim.isBoolean()) {
				return prim.getAsBoolean();
			} else if (prim.isNumber()) {
				return prim.getAsNumber();
			} else if (prim.isString()) {
				return prim.getAsString();
			} else {
				throw new IllegalStateException("This is not a JSON Primitive.");
			}
		}
		
		if (e.isJsonArray()) {
			JsonArray arr = (JsonArray) e;
			Object[] obj = new Object[arr.size()];
			for (int i = 0; i < obj.length; i++) {
				obj[i] = transform(arr.get(i));
			}
			return obj;
		}
		
		throw new IllegalStateException("This is not a JSON Object.");
	}

	/**
	 * Binds the next property to the given class through the factory's Gson instead of the generic
	 * mapping of readObject().
	 */
	public <T> T readObject(Class<T> objClazz) throws ClassNotFoundException, IOException {
		JsonElement e = readJson();
		return this.factory.fromJson(e, objClazz);
	}

	public <T> T readObject(Type objType) throws ClassNotFoundException, IOException {
		JsonElement e = readJson();
		return this.factory.fromJson(e, objType);
	}

	@Override
	public void close() throws IOException {
		// Marking closed first makes later reads throw "Stream closed" even if closing the wrapped
		// stream fails.
		this.closed = true;
		super.close();
	}


}
