/*
 * Keeps the registry that maps numeric class ids to codecs and Java classes to ids.
 * MmCodedOutput.writeObject uses it to tag a value with an id, and MmCodedInput.readObject uses it
 * to find the codec for a tag it reads. The single shared instance is built on first use and
 * filled with ids 0 to 16 for the predefined codecs. More codecs and message classes can be added
 * later through the register methods, and message classes have their own pair of id maps.
 */
package com.obletec.game.engine.core.protocol.mm;

import com.obletec.game.engine.core.protocol.mm.codec.ArrayCodec;
import com.obletec.game.engine.core.protocol.mm.codec.BooleanCodec;
import com.obletec.game.engine.core.protocol.mm.codec.ByteArrayCodec;
import com.obletec.game.engine.core.protocol.mm.codec.ByteCodec;
import com.obletec.game.engine.core.protocol.mm.codec.CharCodec;
import com.obletec.game.engine.core.protocol.mm.codec.DateCodec;
import com.obletec.game.engine.core.protocol.mm.codec.DoubleCodec;
import com.obletec.game.engine.core.protocol.mm.codec.FloatCodec;
import com.obletec.game.engine.core.protocol.mm.codec.IntegerCodec;
import com.obletec.game.engine.core.protocol.mm.codec.ListCodec;
import com.obletec.game.engine.core.protocol.mm.codec.LongCodec;
import com.obletec.game.engine.core.protocol.mm.codec.MapCodec;
import com.obletec.game.engine.core.protocol.mm.codec.MmMessageCodec;
import com.obletec.game.engine.core.protocol.mm.codec.NullCodec;
import com.obletec.game.engine.core.protocol.mm.codec.ShortCodec;
import com.obletec.game.engine.core.protocol.mm.codec.StringCodec;
import com.obletec.game.engine.core.protocol.mm.codec.XmlCodec;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ClassUtils;

public class MmCodecManager
{
	private static MmCodecManager codecManager;
	
	private final Map<Integer, MmCodec> clsIdMmCodecMap = new HashMap<Integer, MmCodec>();
	/**
	 * Class to id, only for types chosen by exact class; ids 10 to 16 have no entry here because
	 * writeObject picks them by instanceof and array checks.
	 */
	private final Map<Class<?>, Integer> clazzClsIdMap = new HashMap<Class<?>, Integer>();
	
	private final Map<Integer, Class<? extends MmMessage>> clsIdMmMessageMap = new HashMap<Integer, Class<? extends MmMessage>>();
	private final Map<Class<? extends MmMessage>, Integer> mmMessageClsIdMap = new HashMap<Class<? extends MmMessage>, Integer>();
	
	/**
	 * Builds the registry on the first call and returns that same object afterwards, so codecs
	 * registered through it are the ones both coded streams use.
	 */
	public static MmCodecManager getInstance()
	{
		if(codecManager == null)
			codecManager = new MmCodecManager();
		return codecManager;
	}
	
	private MmCodecManager()
	{
		this.initPredefinedCodec();
	}
	
	private void initPredefinedCodec()
	{
		clsIdMmCodecMap.put(0, new NullCodec());
		clsIdMmCodecMap.put(1, new BooleanCodec());
		clsIdMmCodecMap.put(2, new ByteCodec());
		clsIdMmCodecMap.put(3, new ShortCodec());
		clsIdMmCodecMap.put(4, new IntegerCodec());
		clsIdMmCodecMap.put(5, new LongCodec());
		clsIdMmCodecMap.put(6, new FloatCodec());
		clsIdMmCodecMap.put(7, new DoubleCodec());
		clsIdMmCodecMap.put(8, new CharCodec());
		clsIdMmCodecMap.put(9, new StringCodec());
		clsIdMmCodecMap.put(10, new MmMessageCodec());
		clsIdMmCodecMap.put(11, new DateCodec());
		clsIdMmCodecMap.put(12, new XmlCodec());
		clsIdMmCodecMap.put(13, new ArrayCodec());
		clsIdMmCodecMap.put(14, new ListCodec());
		clsIdMmCodecMap.put(15, new MapCodec());
		clsIdMmCodecMap.put(16, new ByteArrayCodec());

		// Each primitive class and its wrapper share an id; writeObject passes an object's runtime
		// class, which for a boxed value is the wrapper.
		clazzClsIdMap.put(void.class, 0);
		clazzClsIdMap.put(Void.class, 0);
		
		clazzClsIdMap.put(boolean.class, 1);
		clazzClsIdMap.put(Boolean.class, 1);

		clazzClsIdMap.put(byte.class, 2);
		clazzClsIdMap.put(Byte.class, 2);
		
		clazzClsIdMap.put(short.class, 3);
		clazzClsIdMap.put(Short.class, 3);
		
		clazzClsIdMap.put(int.class, 4);
		clazzClsIdMap.put(Integer.class, 4);
		
		clazzClsIdMap.put(long.class, 5);
		clazzClsIdMap.put(Long.class, 5);
		
		clazzClsIdMap.put(float.class, 6);
		clazzClsIdMap.put(Float.class, 6);
		
		clazzClsIdMap.put(double.class, 7);
		clazzClsIdMap.put(Double.class, 7);
		
		clazzClsIdMap.put(char.class, 8);
		clazzClsIdMap.put(Character.class, 8);
		
		clazzClsIdMap.put(String.class, 9);
	}
	
	/**
	 * Exact lookup with no superclass or interface search, so a subclass of a registered class
	 * throws IllegalArgumentException.
	 */
	public int getClsId(Class<?> clazz)
	{
		Integer clsId = clazzClsIdMap.get(clazz);
		if(clsId == null)
			throw new IllegalArgumentException("ClsId not found for class: " + clazz.getName());
		return clsId;
	}
	
	public MmCodec getCodecByClsId(int clsId)
	{
		MmCodec mmCodec = clsIdMmCodecMap.get(clsId);
		if(mmCodec == null)
			throw new IllegalArgumentException("MmCodec not found for clsId: " + clsId);
		return mmCodec;
	}
	
	/**
	 * Replaces any codec already at clsId, predefined ones included; with a null clazz the codec
	 * is reachable only by id.
	 */
	public void registerMmCodec(int clsId, Class<?> clazz, MmCodec mmCodec)
	{
		clsIdMmCodecMap.put(clsId, mmCodec);
		if(clazz != null)
		{
			clazzClsIdMap.put(clazz, clsId);
			// wrapperToPrimitive returns null for non-wrappers; for Integer.class it gives
			// int.class, so both end up mapped to clsId.
			Class<?> primitiveClazz = ClassUtils.wrapperToPrimitive(clazz);
			if(primitiveClazz != null)
				clazzClsIdMap.put(primitiveClazz, clsId);
		}
	}
	
	public int getMmMessageClsId(Class<? extends MmMessage> clazz)
	{
		Integer clsId = mmMessageClsIdMap.get(clazz);
		if(clsId == null)
			throw new IllegalArgumentException("ClsId not found for MmMessage Class: " + clazz.getName());
		return clsId;
	}
	
	public Class<? extends MmMessage> getMmMessageClassByClsId(int clsId)
	{
		Class<? extends MmMessage> clazz = clsIdMmMessageMap.get(clsId);
		if(clazz == null)
			throw new IllegalArgumentException("MmMessage Class not found for clsId: " + clsId);
		return clazz;
	}
	
	/**
	 * Writes both maps; registering an existing id or class again replaces that entry in the
	 * matching map.
	 */
	public void registerMmMessage(int clsId, Class<? extends MmMessage> clazz)
	{
		clsIdMmMessageMap.put(clsId, clazz);
		mmMessageClsIdMap.put(clazz, clsId);
	}
}
