/*
 * Reads objects that JsonCompatibleCodedOutput stored as a one-element array holding their JSON
 * text, and parses that text back before converting it; primitive reads are inherited unchanged.
 */
package com.obletec.game.engine.core.protocol.json;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class JsonCompatibleCodedInput extends JsonCodedInput {

	public JsonCompatibleCodedInput(InputStream inputStream) {
		super(inputStream);
	}

	public JsonCompatibleCodedInput(byte[] buf) {
		super(buf);
	}

	public JsonCompatibleCodedInput(byte[] buf, boolean bigEndian) {
		super(buf, bigEndian);
	}

	public JsonCompatibleCodedInput(InputStream inputStream, boolean bigEndian) {
		super(inputStream, bigEndian);
	}

	@Override
	public Object readObject() throws ClassNotFoundException, IOException {
		// The stored property must be an array whose first element is a string; otherwise a cast
		// throws ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
		final Object[] objs = (Object[]) super.readObject();
		final JsonElement e = this.factory.parse((String)objs[0]);
		return transform(e);
	}

	@Override
	public <T> T readObject(Class<T> objClazz) throws ClassNotFoundException, IOException {
		final Object[] objs = (Object[]) super.readObject();
		// Binding straight from the text skips the generic mapping in transform.
		return this.factory.fromJson((String)objs[0], objClazz);
	}

	@Override
	public <T> T readObject(Type objType) throws ClassNotFoundException, IOException {
		final Object[] objs = (Object[]) super.readObject();
		return this.factory.fromJson((String)objs[0], objType);
	}

}
