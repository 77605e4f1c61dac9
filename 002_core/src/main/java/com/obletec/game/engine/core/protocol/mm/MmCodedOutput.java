/*
 * Writes primitives, length-prefixed byte arrays and tagged objects in the format MmCodedInput
 * reads, little-endian unless big-endian is asked for. writeObject picks a class id for the value
 * and writes it as an int. It then hands the value to the codec registered under that id in
 * MmCodecManager.
 */
package com.obletec.game.engine.core.protocol.mm;

import com.google.common.io.LittleEndianDataOutputStream;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;

public class MmCodedOutput extends FilterOutputStream implements ObjectOutput
{
	public MmCodedOutput(OutputStream outputStream)
	{
		this(outputStream,false);
	}

	public MmCodedOutput(OutputStream outputStream, boolean bigEndian)
	{
		// Both wrappers implement DataOutput, which the write methods cast out to.
		super(bigEndian?new DataOutputStream(outputStream):new LittleEndianDataOutputStream(outputStream));
	}
	
	@Override
	public void writeBoolean(boolean v) throws IOException {
		((DataOutput)out).writeBoolean(v);
	}

	@Override
	public void writeByte(int v) throws IOException {
		((DataOutput)out).writeByte(v);
	}

	@Override
	public void writeShort(int v) throws IOException {
		((DataOutput)out).writeShort(v);
	}

	@Override
	public void writeChar(int v) throws IOException {
		((DataOutput)out).writeChar(v);
	}

	@Override
	public void writeInt(int v) throws IOException {
		((DataOutput)out).writeInt(v);
	}

	@Override
	public void writeLong(long v) throws IOException {
		((DataOutput)out).writeLong(v);
	}

	@Override
	public void writeFloat(float v) throws IOException {
		((DataOutput)out).writeFloat(v);
	}

	@Override
	public void writeDouble(double v) throws IOException {
		((DataOutput)out).writeDouble(v);
	}

	@Deprecated
	@Override
	public void writeBytes(String s) throws IOException {
		((DataOutput)out).writeBytes(s);
	}
	
	/**
	 * The int length goes first so readBytes knows how many bytes follow.
	 */
	public void writeBytes(byte[] v) throws IOException {
		this.writeInt(v.length);
		this.write(v);
	}

	@Override
	public void writeChars(String s) throws IOException {
		((DataOutput)out).writeChars(s);
	}

	@Override
	public void writeUTF(String s) throws IOException {
		((DataOutput)out).writeUTF(s);
	}

	@Override
	public void writeObject(Object obj) throws IOException
	{
		int clsId = 0;
		// Checks run in order, so a value that is both an MmMessage and a Map or Collection is
		// encoded as a message, id 10; Calendar and Date share id 11.
		if(obj == null){}
		else if(obj instanceof MmMessage)
			clsId = 10;
		else if (obj instanceof Document)
			clsId = 12;
		else if (obj instanceof Calendar
				|| obj instanceof Date)
			clsId = 11;
		else if(obj instanceof Map<?, ?>)
			clsId = 15;
		else if (obj instanceof Collection<?>)
			clsId = 14;
		else
		{
			Class<?> cls = obj.getClass();
			if(cls.isArray())
			{
				// Only byte[] gets id 16; every other array, primitive ones such as int[]
				// included, uses id 13.
				Class<?> compType = cls.getComponentType();
				// byte array
				if(byte.class.equals(compType))
					clsId = 16;
				else
					clsId = 13;
			}
			else
				clsId = MmCodecManager.getInstance().getClsId(cls);
		}
		// The id precedes the payload so readObject can choose the codec before reading it.
		this.writeInt(clsId);
		MmCodecManager.getInstance().getCodecByClsId(clsId).encode(this, obj);
	}

}
