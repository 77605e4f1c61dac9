/*
 * Makes a new MmCodedInput or MmCodedOutput around each given stream, with no shared state or
 * setup, and reports them as not reusable.
 */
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
		return new MmCodedInput(inputStream);
	}

	@Override
	public ObjectOutput newCodedOutput(OutputStream outputStream) {
		return new MmCodedOutput(outputStream);
	}

	@Override
	public boolean reusable() {
		return false;
	}
}
