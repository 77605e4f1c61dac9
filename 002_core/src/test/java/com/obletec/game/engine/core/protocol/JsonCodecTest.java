/*
 * Checks the JSON coded streams in both byte orders. Every typed write must read back in the same
 * order. An object can come back in three forms: as a requested class, untyped as a JsonObject, or
 * as a generic type through a TypeToken. Writing after close and reading after close both throw
 * IOException, and reading past the end throws EOFException. The compatible streams embed objects
 * as JSON text. GsonFactory exclusion drops @JsonExclude fields according to their tag, and a
 * stream uses the rules of the factory it is given.
 */
package com.obletec.game.engine.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obletec.game.engine.core.protocol.json.GsonFactory;
import com.obletec.game.engine.core.protocol.json.JsonCodedInput;
import com.obletec.game.engine.core.protocol.json.JsonCodedOutput;
import com.obletec.game.engine.core.protocol.json.JsonCompatibleCodedInput;
import com.obletec.game.engine.core.protocol.json.JsonCompatibleCodedOutput;
import com.obletec.game.engine.core.protocol.json.JsonExclude;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JsonCodecTest {

	public static class Item {
		String name;
		int count;
		@JsonExclude
		String secret = "s";
		@JsonExclude("client")
		String serverOnly = "so";
	}

	/**
	 * secret and serverOnly keep their initial values, so they are non-null and appear in the JSON
	 * unless they are excluded.
	 */
	private static Item item() {
		Item item = new Item();
		item.name = "sword";
		item.count = 2;
		return item;
	}

	@Test
	public void typedWritesReadBackInOrder() throws Exception {
		// Each pass writes and reads with the same byte-order flag.
		for (boolean bigEndian : new boolean[] { false, true }) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			JsonCodedOutput out = new JsonCodedOutput(bytes, bigEndian);
			out.writeBoolean(true);
			// 200 does not fit a signed byte, so it reads back as (byte) 200, which is -56.
			out.writeByte(200);
			out.writeShort(-2);
			out.writeChar('c');
			out.writeInt(3);
			// Offset 1 and length 2 write only 8 and 9; the single write(255) that follows adds
			// one more raw byte.
			out.write(new byte[] { 7, 8, 9 }, 1, 2);
			out.write(255);
			out.writeLong(4L);
			out.writeFloat(5.5f);
			out.writeDouble(6.5);
			out.writeUTF("utf");
			out.writeUTF(null);
			// A list that holds a map. It reads back as an Object[], with the map element as a
			// JsonObject.
			out.writeObject(Arrays.asList(1, "a", Collections.singletonMap("k", true)));
			// The same Item is written twice: the first copy is read as Item.class, the second
			// untyped.
			out.writeObject(item());
			out.writeObject(item());
			out.writeObject(Arrays.asList(1, 2));
			out.writeObject(null);
			out.close();
			// Once closed, both typed and raw writes throw IOException.
			try {
				out.writeInt(1);
				fail();
			} catch (IOException expected) {
			}
			try {
				out.write(new byte[1]);
				fail();
			} catch (IOException expected) {
			}

			JsonCodedInput in = new JsonCodedInput(bytes.toByteArray(), bigEndian);
			assertTrue(in.readBoolean());
			assertEquals((byte) 200, in.readByte());
			assertEquals(-2, in.readShort());
			assertEquals('c', in.readChar());
			assertEquals(3, in.readInt());
			byte[] raw = new byte[3];
			// readFully takes 8, 9 and the byte from write(255), which as a signed byte is -1.
			in.readFully(raw);
			assertArrayEquals(new byte[] { 8, 9, -1 }, raw);
			assertEquals(4L, in.readLong());
			assertEquals(5.5f, in.readFloat(), 0f);
			assertEquals(6.5, in.readDouble(), 0.0);
			assertEquals("utf", in.readUTF());
			assertNull(in.readUTF());
			// Untyped reads return JSON arrays as Object[] and numbers as some Number type, hence
			// the intValue comparisons.
			Object[] list = (Object[]) in.readObject();
			assertEquals(1, ((Number) list[0]).intValue());
			assertEquals("a", list[1]);
			assertEquals(true, ((JsonObject) list[2]).get("k").getAsBoolean());
			Item back = in.readObject(Item.class);
			assertEquals("sword", back.name);
			assertEquals(2, back.count);
			assertEquals("sword", ((JsonObject) in.readObject()).get("name").getAsString());
			// The anonymous TypeToken subclass keeps the List<Integer> type argument, so the
			// elements come back as Integer and equal Arrays.asList(1, 2).
			List<Integer> ints = in.readObject(new TypeToken<List<Integer>>() {
			}.getType());
			assertEquals(Arrays.asList(1, 2), ints);
			assertNull(in.readObject());
			// An exhausted stream throws EOFException, which differs from the IOException thrown
			// after close.
			try {
				in.readInt();
				fail();
			} catch (EOFException expected) {
			}
			in.close();
			try {
				in.readInt();
				fail();
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void compatibleStreamsCarryObjectsAsJsonText() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JsonCompatibleCodedOutput out = new JsonCompatibleCodedOutput(bytes);
		out.writeInt(1);
		out.writeObject(item());
		out.writeObject(item());
		out.writeObject(new int[] { 1, 2 });
		// The object appears as a string inside the outer JSON, so its quotes are escaped with
		// backslashes.
		assertTrue(out.toJsonString().contains("\\\"name\\\":\\\"sword\\\""));
		out.finish();

		JsonCompatibleCodedInput in = new JsonCompatibleCodedInput(bytes.toByteArray());
		assertEquals(1, in.readInt());
		assertEquals("sword", in.readObject(Item.class).name);
		assertEquals(2, ((JsonObject) in.readObject()).get("count").getAsInt());
		// The cast selects the Type overload of readObject instead of the Class one, and
		// int[].class then yields an int[].
		assertArrayEquals(new int[] { 1, 2 }, in.readObject((java.lang.reflect.Type) int[].class));
	}

	@Test
	public void exclusionDropsTaggedFields() throws Exception {
		// A factory without exclusion keeps both annotated fields.
		String all = GsonFactory.create().toJson(item());
		assertTrue(all.contains("secret") && all.contains("serverOnly"));
		// Under "server" the bare exclusion applies, but serverOnly's "client" tag does not.
		String forServer = GsonFactory.createWithExclusion("server").toJson(item());
		assertFalse(forServer.contains("secret"));
		assertTrue(forServer.contains("serverOnly"));
		String forClient = GsonFactory.createWithExclusion("client").toJson(item());
		assertFalse(forClient.contains("secret"));
		assertFalse(forClient.contains("serverOnly"));

		// a stream given the factory uses its rules
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JsonCodedOutput out = new JsonCodedOutput(bytes);
		// The stream's serializer is replaced, so writeObject follows the client rules.
		out.setGsonFactory(GsonFactory.createWithExclusion("client"));
		out.writeObject(item());
		assertFalse(out.toJsonString().contains("serverOnly"));
	}
}
