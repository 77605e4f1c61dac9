package com.obletec.game.engine.core.rpc.base.codec.factory;

import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;

import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;

public class MmMessageCodecFactory implements MessageCodecFactory {

	@Override
	public ObjectInput newCodedInput(InputStream inputStream) {
		ObjectInput objectInput = new MmCodedInput(inputStream);
		return objectInput;
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream) {
		ObjectOutput objectOutput = new MmCodedOutput(outputStream);
		return objectOutput;
	}

	@Override
	public boolean reusable() {
		return false;
	}
}
