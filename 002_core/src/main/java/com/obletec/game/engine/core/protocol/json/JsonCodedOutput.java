/*
 * Collects every written value as the next property of one JSON object, named p0, p1, p2 and so
 * on, and writes nothing to the wrapped stream until finish or close. Finish then writes the
 * object's UTF-8 byte length as a four-byte int, little-endian unless bigEndian is set, followed
 * by the bytes; this is the layout JsonCodedInput expects. After finish every write throws, so one
 * instance carries one object.
 */
package com.obletec.game.engine.core.protocol.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.common.io.LittleEndianDataOutputStream;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class JsonCodedOutput extends FilterOutputStream implements ObjectOutput {

	protected GsonFactory factory;
	
	protected JsonObject data;
	protected int index;
	/**
	 * Set by finish; once it is true every write method throws and finish does nothing.
	 */
	private boolean finished = false;

	public JsonCodedOutput(OutputStream outputStream) {
		this(outputStream, false);
	}

	public JsonCodedOutput(OutputStream outputStream, boolean bigEndian) {
		super(bigEndian ? new DataOutputStream(outputStream) : new LittleEndianDataOutputStream(outputStream));
		this.factory = GsonFactory.getDefault();
		this.data = new JsonObject();
		this.index = 0;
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

	private void checkFinished() throws IOException {
		if (finished) {
			throw new IOException("write beyond end of stream");
		}
	}

	/**
	 * Raw bytes are kept one property per byte, like writeByte, and read back by readFully.
	 */
	@Override
	public void write(int b) throws IOException {
		writeByte(b);
	}

	/**
	 * Each byte becomes its own numeric property, so n bytes use n property names; the values stay
	 * signed, so 0xFF is stored as -1.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i = 0; i < len; i++) {
			writeByte(b[off + i]);
		}
	}

	@Override
	public void writeBoolean(boolean v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Override
	public void writeByte(int v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	/**
	 * Primitive writes store the value without its width, so writeShort, writeChar and writeInt
	 * all produce the same plain JSON number.
	 */
	@Override
	public void writeShort(int v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Override
	public void writeChar(int v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Override
	public void writeInt(int v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Override
	public void writeLong(long v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Override
	public void writeFloat(float v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Override
	public void writeDouble(double v) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), v);
	}

	@Deprecated
	@Override
	public void writeBytes(String s) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), s);
	}

	@Override
	public void writeChars(String s) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), s);
	}

	@Override
	public void writeUTF(String s) throws IOException {
		checkFinished();
		data.addProperty(genProperty(), s);
	}

	@Override
	public void writeObject(Object obj) throws IOException {
		checkFinished();
		JsonElement jsonElement = transform(obj);
		data.add(genProperty(), jsonElement);
	}

	/**
	 * Checks run in this order: null becomes JSON null, a JsonElement is kept as is, strings,
	 * booleans and numbers become primitives, collections and Java arrays become JSON arrays, maps
	 * become objects with String.valueOf keys, and anything else goes through the factory's Gson.
	 * For example, a Map from 1 to a List holding "a" becomes {"1":["a"]}.
	 */
	private JsonElement transform(Object obj) {
		if (obj == null) {
			return JsonNull.INSTANCE;
		}
		
		if (obj instanceof JsonElement) {
			return (JsonElement)obj;
		}
		
		if (obj instanceof String) {
			return new JsonPrimitive((String)obj);
		} else if (obj instanceof Boolean) {
			return new JsonPrimitive((Boolean)obj);
		} else if (obj instanceof Number) {
			return new JsonPrimitive((Number)obj);
		} else if (obj instanceof Collection) {
			JsonArray jsonArray = new JsonArray();
			for (Object o : (Collection<?>)obj) {
				jsonArray.add(transform(o));
			}
			return jsonArray;
		} else if (obj instanceof Map) {
			JsonObject jsonObject = new JsonObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>)obj).entrySet()) {
				jsonObject.add(String.valueOf(entry.getKey()), transform(entry.getValue()));
			}
			return jsonObject;
		}

		// Arrays are read through reflection, so primitive arrays such as int[] are handled as
		// well as Object[].
		Class<?> cls = obj.getClass();
		if (cls.isArray()) {
			JsonArray jsonArray = new JsonArray();
			int len = Array.getLength(obj);
			for(int i = 0; i < len; i++) {
				Object o = Array.get(obj, i);
				jsonArray.add(transform(o));
			}
			return jsonArray;
		}
		
		return factory.toJsonTree(obj);
	}

	@Override
	public void close() throws IOException {
		// Finish must come first so the JSON is written before the underlying stream closes, which
		// closes even if finish fails.
		try {
			finish();
		} finally {
			super.close();
		}
	}

	/**
	 * Writes the collected JSON object once, prefixed with its UTF-8 byte length.
	 */
	public void finish() throws IOException {
		// The flag is set before writing, so a failed write is not retried by a later finish or
		// close.
		if (!finished) {
			finished = true;
			byte[] buf = data.toString().getBytes("UTF-8");
			((DataOutput) out).writeInt(buf.length);
			((DataOutput) out).write(buf);
		}
	}

	/**
	 * Returns the JSON built so far, without the length prefix, and works before or after finish.
	 */
	public String toJsonString() {
		return data.toString();
	}

}
