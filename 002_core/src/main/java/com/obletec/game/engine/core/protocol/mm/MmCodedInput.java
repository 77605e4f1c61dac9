/*
 * Reads values written by MmCodedOutput from a byte array or stream, little-endian unless
 * big-endian is asked for. Primitive reads go to the wrapped DataInput, and readBytes reads a
 * length-prefixed byte array. readObject reads an int class id and lets the codec registered for
 * it decode the rest, which may call back into this stream for nested values.
 */
package com.obletec.game.engine.core.protocol.mm;

import com.google.common.io.LittleEndianDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.util.Arrays;

public class MmCodedInput extends FilterInputStream implements ObjectInput
{
	public MmCodedInput(InputStream inputStream)
	{
		this(inputStream,false);
	}

	public MmCodedInput(byte buf[])
	{
		this(buf,false);
	}

	public MmCodedInput(byte buf[], boolean bigEndian)
	{
		this(new ByteArrayInputStream(buf), bigEndian);
	}

	public MmCodedInput(InputStream inputStream, boolean bigEndian)
	{
		// Both wrappers implement DataInput, which every read method relies on when it casts in;
		// the byte order must match the writer's.
		super(bigEndian?new DataInputStream(inputStream):new LittleEndianDataInputStream(inputStream));
	}
	
	@Override
	public void readFully(byte[] b) throws IOException {
		((DataInput)in).readFully(b);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		((DataInput)in).readFully(b, off, len);
	}

	@Override
	public int skipBytes(int n) throws IOException {
		return ((DataInput)in).skipBytes(n);
	}

	@Override
	public boolean readBoolean() throws IOException {
		return ((DataInput)in).readBoolean();
	}

	@Override
	public byte readByte() throws IOException {
		return ((DataInput)in).readByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		return ((DataInput)in).readUnsignedByte();
	}

	@Override
	public short readShort() throws IOException {
		return ((DataInput)in).readShort();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		return ((DataInput)in).readUnsignedShort();
	}

	@Override
	public char readChar() throws IOException {
		return ((DataInput)in).readChar();
	}

	@Override
	public int readInt() throws IOException {
		return ((DataInput)in).readInt();
	}

	@Override
	public long readLong() throws IOException {
		return ((DataInput)in).readLong();
	}

	@Override
	public float readFloat() throws IOException {
		return ((DataInput)in).readFloat();
	}

	@Override
	public double readDouble() throws IOException {
		return ((DataInput)in).readDouble();
	}

	@Deprecated
	@Override
	public String readLine() throws IOException {
		return ((DataInput)in).readLine();
	}
	
	/**
	 * Format is a 4-byte int length and then that many bytes, as MmCodedOutput.writeBytes(byte[])
	 * writes them; a length of 0 gives an empty array.
	 */
	public byte[] readBytes() throws IOException {
		int len = this.readInt();
		if(len < 0)
			throw new IOException("Invalid byte array length: " + len);
		return this.readBytes(len);
	}

	private byte[] readBytes(int len) throws IOException {
		// Starts at no more than 8192 bytes and doubles only as data arrives, so a large false
		// length ends in EOFException, not a huge allocation. For len 20000 it reads 8192, grows
		// to 16384, reads, then grows to min(20000, 32768) = 20000 and reads the last 3616.
		byte[] buf = new byte[Math.min(len, 8192)];
		int off = 0;
		while(off < len)
		{
			if(off == buf.length)
				buf = Arrays.copyOf(buf, (int)Math.min(len, (long)buf.length * 2));
			int n = buf.length - off;
			this.readFully(buf, off, n);
			off += n;
		}
		return buf;
	}

	@Override
	public String readUTF() throws IOException {
		return ((DataInput)in).readUTF();
	}

	@Override
	public Object readObject() throws ClassNotFoundException, IOException
	{
		int clsId = this.readInt();
		return MmCodecManager.getInstance().getCodecByClsId(clsId).decode(this);
	}
}
