/*
 * Messages that turn themselves into a byte array and fill themselves back in from one.
 */
package com.obletec.game.engine.core.protocol.mm;

public interface MmMessage
{
	public byte[] marshal();

	public void unmarshal(byte[] data);
}
