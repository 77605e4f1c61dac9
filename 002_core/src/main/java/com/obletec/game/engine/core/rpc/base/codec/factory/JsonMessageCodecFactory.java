/*
 * Wraps streams in JSON coded input and output objects, making a new one per call. If
 * setExcludeTypes has been called, its Gson factory is handed to each new stream; otherwise the
 * streams keep their own default setup.
 */
package com.obletec.game.engine.core.rpc.base.codec.factory;

import com.obletec.game.engine.core.protocol.json.GsonFactory;
import com.obletec.game.engine.core.protocol.json.JsonCodedInput;
import com.obletec.game.engine.core.protocol.json.JsonCodedOutput;

import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 * 
 * 基于Gson的JSON消息编解码器工厂
 * 
 *
 */
public class JsonMessageCodecFactory implements MessageCodecFactory {

	private GsonFactory factory;

	@Override
	public ObjectInput newCodedInput(InputStream inputStream) {
		JsonCodedInput input = new JsonCodedInput(inputStream);
		if (factory != null) {
			input.setGsonFactory(factory);
		}
		return input;
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream) {
		JsonCodedOutput output = new JsonCodedOutput(outputStream);
		if (factory != null) {
			output.setGsonFactory(factory);
		}
		return output;
	}

	@Override
	public boolean reusable() {
		return false;
	}

	/**
	 * Each call replaces the previous Gson factory, and only streams created afterwards use the
	 * new one.
	 */
	public void setExcludeTypes(String[] excludeTypes) {
		this.factory = GsonFactory.createWithExclusion(excludeTypes);
	}
}
