/*
 * Round-trips values through the Mm coded streams in both byte orders and records the form each
 * value comes back in. A Calendar returns as a Date and an int[] as an Object[], while byte[]
 * stays byte[] even when nested. Unregistered classes fail on write, and malformed streams fail on
 * read. A codec registered by the caller through MmCodecManager is used, even for a value inside a
 * map. Registrations go to the manager's shared instance, so they stay in place for later tests in
 * the same JVM.
 */
package com.obletec.game.engine.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.obletec.game.engine.core.protocol.mm.MmCodec;
import com.obletec.game.engine.core.protocol.mm.MmCodecManager;
import com.obletec.game.engine.core.protocol.mm.MmCodedInput;
import com.obletec.game.engine.core.protocol.mm.MmCodedOutput;
import com.obletec.game.engine.core.protocol.mm.MmMessage;
import com.obletec.game.engine.core.utils.CoreUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.w3c.dom.Document;

public class MmCodecTest {

	/**
	 * Carries only its name through marshal and unmarshal; valuesComeBackInBothByteOrders
	 * registers it under 101.
	 */
	public static class Player implements MmMessage {
		String name;

		@Override
		public byte[] marshal() {
			return name.getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public void unmarshal(byte[] data) {
			name = new String(data, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Writes all the values into one stream, then reads the same number back in order. Each
	 * value's encoding must therefore consume exactly its own bytes, or every later value is
	 * misread.
	 */
	private static Object[] roundTrip(boolean bigEndian, Object... values) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MmCodedOutput out = new MmCodedOutput(bytes, bigEndian);
		for (Object value : values) {
			out.writeObject(value);
		}
		out.flush();
		MmCodedInput in = new MmCodedInput(bytes.toByteArray(), bigEndian);
		Object[] back = new Object[values.length];
		for (int i = 0; i < back.length; i++) {
			back[i] = in.readObject();
		}
		return back;
	}

	@Test
	public void valuesComeBackInBothByteOrders() throws Exception {
		// Registers on the shared instance, so the registration persists beyond this test.
		MmCodecManager.getInstance().registerMmMessage(101, Player.class);
		Player player = new Player();
		player.name = "p1";
		Calendar calendar = Calendar.getInstance();
		// Expected back as new Date(1000L), not as a Calendar.
		calendar.setTimeInMillis(1000L);
		Document xml = CoreUtils.stringToDocument("<a x=\"1\"><b>t</b></a>");
		Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		map.put("k", Arrays.asList(1, "v"));
		// The Long key and the null value must both survive. Map equality ignores order, so the
		// type of map returned does not matter.
		map.put(2L, null);

		for (boolean bigEndian : new boolean[] { false, true }) {
			Object[] back = roundTrip(bigEndian, null, true, (byte) 1, (short) 2, 3, 4L, 5.5f, 6.5, 'c', "str", new Date(99L), calendar, xml,
					new Object[] { 1, "a", null }, new int[] { 7, 8 }, Arrays.asList("x", 9), map, new byte[] { 1, 2, 3 }, player,
					new Object[] { new Object[] { new byte[] { 4 } } });
			assertNull(back[0]);
			// subList(1, 12) covers indices 1 to 11, which end with the Calendar at index 11
			// compared as a Date.
			assertEquals(Arrays.asList(true, (byte) 1, (short) 2, 3, 4L, 5.5f, 6.5, 'c', "str", new Date(99L), new Date(1000L)),
					Arrays.asList(back).subList(1, 12));
			Document doc = (Document) back[12];
			assertEquals("1", doc.getDocumentElement().getAttribute("x"));
			assertEquals("t", doc.getDocumentElement().getTextContent());
			// A null element inside an Object[] is kept.
			assertArrayEquals(new Object[] { 1, "a", null }, (Object[]) back[13]);
			// The int[] comes back as an Object[] of boxed values.
			assertArrayEquals(new Object[] { 7, 8 }, (Object[]) back[14]);
			assertEquals(Arrays.asList("x", 9), (List<?>) back[15]);
			assertEquals(map, back[16]);
			assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) back[17]);
			assertEquals("p1", ((Player) back[18]).name);
			// A byte[] two Object[] levels deep is still returned as a byte[].
			assertArrayEquals(new byte[] { 4 }, (byte[]) ((Object[]) ((Object[]) back[19])[0])[0]);
		}

		// the byte order shows on the wire
		ByteArrayOutputStream little = new ByteArrayOutputStream();
		// The one-argument constructor writes little-endian, and in the big-endian form each
		// four-byte group is reversed.
		new MmCodedOutput(little).writeObject(1);
		assertArrayEquals(new byte[] { 4, 0, 0, 0, 1, 0, 0, 0 }, little.toByteArray());
		ByteArrayOutputStream big = new ByteArrayOutputStream();
		new MmCodedOutput(big, true).writeObject(1);
		assertArrayEquals(new byte[] { 0, 0, 0, 4, 0, 0, 0, 1 }, big.toByteArray());
	}

	@Test
	public void unknownClassesAndBadStreamsFail() throws Exception {
		try {
			// A class with no codec is rejected on write with IllegalArgumentException.
			new MmCodedOutput(new ByteArrayOutputStream()).writeObject(new StringBuilder());
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// An anonymous Player subclass is rejected too.
			new MmCodedOutput(new ByteArrayOutputStream()).writeObject(new Player() {
			});
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// An unrecognised leading word fails with IllegalArgumentException, whereas the
			// truncated streams below fail with IOException.
			new MmCodedInput(new byte[] { 99, 0, 0, 0 }).readObject();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// an array that claims more elements than the stream holds
			new MmCodedInput(new byte[] { 13, 0, 0, 0, 5, 0, 0, 0 }).readObject();
			fail();
		} catch (IOException expected) {
		}
		// A second malformed stream that must also fail with IOException.
		try {
			new MmCodedInput(new byte[] { 16, 0, 0, 0, -1, -1, -1, -1 }).readObject();
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void callersOwnCodecIsUsed() throws Exception {
		// Both sides handle the two longs in the same order. Java evaluates constructor arguments
		// left to right, so the first readLong supplies the most significant bits.
		MmCodecManager.getInstance().registerMmCodec(102, UUID.class, new MmCodec() {
			@Override
			public void encode(MmCodedOutput output, Object data) throws IOException {
				output.writeLong(((UUID) data).getMostSignificantBits());
				output.writeLong(((UUID) data).getLeastSignificantBits());
			}

			@Override
			public Object decode(MmCodedInput input) throws IOException {
				return new UUID(input.readLong(), input.readLong());
			}
		});
		UUID id = UUID.randomUUID();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		// The UUID sits inside a HashMap, so map values are dispatched through the registered
		// codec.
		assertEquals(map, roundTrip(false, map)[0]);
	}
}
