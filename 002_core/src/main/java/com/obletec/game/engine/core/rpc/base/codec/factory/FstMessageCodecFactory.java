/*
 * Hands out FST object streams over the given byte streams. All of them come from one default FST
 * configuration that every instance of this class shares.
 */
package com.obletec.game.engine.core.rpc.base.codec.factory;

import de.ruedigermoeller.serialization.FSTConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 * FST
 */
public class FstMessageCodecFactory implements MessageCodecFactory {

	/**
	 * Static, so every factory instance draws its streams from this same configuration.
	 */
	private static FSTConfiguration conf = FSTConfiguration
			.createDefaultConfiguration();

	@Override
	public ObjectInput newCodedInput(InputStream inputStream)
			throws IOException {
		return conf.getObjectInput(inputStream);
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream)
			throws IOException {
		return conf.getObjectOutput(outputStream);
	}

	@Override
	public boolean reusable() {
		return true;
	}

}
