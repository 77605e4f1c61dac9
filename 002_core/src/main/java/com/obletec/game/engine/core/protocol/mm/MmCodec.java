/*
 * Contract for one wire type: encode writes a value to a coded output, and decode reads it back.
 */
package com.obletec.game.engine.core.protocol.mm;

import java.io.IOException;

public interface MmCodec
{
	public void encode(MmCodedOutput output, Object data) throws IOException;
	public Object decode(MmCodedInput input) throws ClassNotFoundException, IOException;
}
