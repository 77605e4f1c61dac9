/*
 * Wraps streams in JSON-compatible coded input and output objects, making a new one per call. An
 * optional Gson factory, set through setExcludeTypes, is passed to each new stream. Without it,
 * the streams keep whatever Gson setup they have by default.
 */
package com.obletec.game.engine.core.rpc.base.codec.factory;

import com.obletec.game.engine.core.protocol.json.GsonFactory;
import com.obletec.game.engine.core.protocol.json.JsonCompatibleCodedInput;
import com.obletec.game.engine.core.protocol.json.JsonCompatibleCodedOutput;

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
public class JsonCompatibleMessageCodecFactory implements MessageCodecFactory {

	/**
	 * Stays null until setExcludeTypes runs, and streams made before that call never get it.
	 */
	private GsonFactory factory;

	@Override
	public ObjectInput newCodedInput(InputStream inputStream) {
		JsonCompatibleCodedInput input = new JsonCompatibleCodedInput(
				inputStream);
		if (factory != null) {
			input.setGsonFactory(factory);
		}
		return input;
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream) {
		JsonCompatibleCodedOutput output = new JsonCompatibleCodedOutput(
				outputStream);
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
	 * Each call replaces the previous factory, and only streams created afterwards pick up the new
	 * exclusions.
	 */
	public void setExcludeTypes(String[] excludeTypes) {
		this.factory = GsonFactory.createWithExclusion(excludeTypes);
	}
}
