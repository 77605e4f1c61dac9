/*
 * Changes only how objects are written: each becomes its Gson JSON text wrapped in a one-element
 * array, which JsonCompatibleCodedInput unwraps.
 */
package com.obletec.game.engine.core.protocol.json;

import java.io.IOException;
import java.io.OutputStream;

public class JsonCompatibleCodedOutput extends JsonCodedOutput {

	public JsonCompatibleCodedOutput(OutputStream outputStream, boolean bigEndian) {
		super(outputStream, bigEndian);
	}

	public JsonCompatibleCodedOutput(OutputStream outputStream) {
		super(outputStream);
	}

	/**
	 * Writes the object as a one-element array holding its JSON string.
	 */
	@Override
	public void writeObject(Object obj) throws IOException {
		final String s = factory.toJson(obj);
		super.writeObject(new Object[] { s });
	}

}
