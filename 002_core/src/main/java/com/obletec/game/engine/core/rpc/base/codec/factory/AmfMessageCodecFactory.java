/*
 * Builds AMF3 readers and writers over the given streams. Each call makes a new object, and all of
 * them share the one serialization context that was fetched when this factory was created.
 */
package com.obletec.game.engine.core.rpc.base.codec.factory;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf3Input;
import flex.messaging.io.amf.Amf3Output;

import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

public class AmfMessageCodecFactory implements MessageCodecFactory {
	
	/**
	 * Fetched once at construction and passed to every Amf3Input and Amf3Output this instance
	 * makes.
	 */
	private final SerializationContext sc = SerializationContext
			.getSerializationContext();

	@Override
	public ObjectInput newCodedInput(InputStream inputStream) {
		Amf3Input amf3Input = new Amf3Input(sc);
		amf3Input.setInputStream(inputStream);
		return amf3Input;
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream) {
		Amf3Output amf3Output = new Amf3Output(sc);
		amf3Output.setOutputStream(outputStream);
		return amf3Output;
	}
	
	@Override
	public boolean reusable() {
		return false;
	}

}
