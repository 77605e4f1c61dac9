package com.obletec.game.engine.core.rpc.base.codec.factory;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class ObjectMessageCodecFactory implements MessageCodecFactory {

	@Override
	public ObjectInput newCodedInput(InputStream inputStream)
			throws IOException {
		ObjectInput objectInput = new ObjectInputStream(inputStream);
		return objectInput;
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream)
			throws IOException {
		ObjectOutput objectOutput = new ObjectOutputStream(outputStream);
		return objectOutput;
	}

	@Override
	public boolean reusable() {
		return false;
	}
}
