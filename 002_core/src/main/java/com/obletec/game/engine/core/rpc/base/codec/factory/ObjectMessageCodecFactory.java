package com.obletec.game.engine.core.rpc.base.codec.factory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Java序列化；反序列化时只接受过滤规则列出的类，其余一律拒绝
 */
public class ObjectMessageCodecFactory implements MessageCodecFactory {

	/**
	 * Wrappers, strings, collections, numbers, dates and this engine's classes; a peer's own
	 * classes need a pattern that lists them.
	 */
	public static final String DEFAULT_FILTER_PATTERN = "java.lang.*;java.util.**;java.math.*;java.time.**;com.obletec.game.**;!*";

	/**
	 * Patterns are checked left to right and the first match wins, so the trailing "!*" rejects
	 * any class not listed earlier.
	 */
	private final ObjectInputFilter filter;

	public ObjectMessageCodecFactory() {
		this(DEFAULT_FILTER_PATTERN);
	}

	/**
	 * @param filterPattern the classes to accept, in the pattern form of ObjectInputFilter.Config.createFilter
	 */
	public ObjectMessageCodecFactory(String filterPattern) {
		this.filter = ObjectInputFilter.Config.createFilter(filterPattern);
	}

	@Override
	public ObjectInput newCodedInput(InputStream inputStream)
			throws IOException {
		// The constructor reads the stream header at once, so it blocks until the header arrives
		// and throws on a bad header.
		ObjectInputStream objectInput = new ObjectInputStream(inputStream);
		// Must be set before the first readObject; the stream refuses a filter change once reading
		// has begun.
		objectInput.setObjectInputFilter(filter);
		return objectInput;
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream)
			throws IOException {
		// The constructor writes the stream header at once.
		return new ObjectOutputStream(outputStream);
	}

	@Override
	public boolean reusable() {
		return false;
	}
}
