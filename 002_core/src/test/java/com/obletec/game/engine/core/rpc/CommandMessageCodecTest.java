/*
 * Drives the Netty frame codecs through encoder and decoder embedders, with no sockets involved. A
 * request and a heartbeat must survive every message codec factory with header lengths 1, 2 and 4,
 * and the request must also survive with XOR encryption. The decoder must reject an unknown
 * header, a class registered under another class's header, a class lacking a no-argument
 * constructor, and header length 3. It must also reject a frame it cannot decrypt. The object
 * codec refuses classes outside its list. The MessageLite codecs pass other objects through
 * untouched and choose the class from the decrypted bytes.
 */
package com.obletec.game.engine.core.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obletec.game.engine.core.rpc.base.codec.CommandMessageDecoder;
import com.obletec.game.engine.core.rpc.base.codec.CommandMessageEncoder;
import com.obletec.game.engine.core.rpc.base.codec.HeartMessage;
import com.obletec.game.engine.core.rpc.base.codec.MessageLite;
import com.obletec.game.engine.core.rpc.base.codec.MessageLiteDecoder;
import com.obletec.game.engine.core.rpc.base.codec.MessageLiteEncoder;
import com.obletec.game.engine.core.rpc.base.codec.factory.AmfMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.FstMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.JsonCompatibleMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.JsonMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MessageEncryptFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.MmMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.codec.factory.ObjectMessageCodecFactory;
import com.obletec.game.engine.core.rpc.base.exception.MessageCodecRuntimeException;
import com.obletec.game.engine.core.rpc.simple.codec.SimpleRpcMessage;

import java.io.File;
import java.io.InvalidClassException;
import java.nio.charset.StandardCharsets;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.embedder.CodecEmbedderException;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;

public class CommandMessageCodecTest {

	/** XORs every byte, so a frame read without decrypting is garbage. */
	public static class XorEncryptFactory implements MessageEncryptFactory {
		@Override
		public byte[] encrypt(byte[] in) {
			// Cloning leaves the caller's array unchanged.
			byte[] out = in.clone();
			for (int i = 0; i < out.length; i++) {
				out[i] ^= 0x5A;
			}
			return out;
		}

		@Override
		public byte[] decrypt(byte[] in) {
			return encrypt(in);
		}
	}

	/**
	 * Both sides get the same header length, codec factory and encryption; encrypt is null in the
	 * unencrypted cases.
	 */
	private static Object roundTrip(Object message, MessageCodecFactory factory, int headerLen, MessageEncryptFactory encrypt) {
		CommandMessageEncoder encoder = new CommandMessageEncoder(headerLen);
		encoder.setMessageCodecFactory(factory);
		encoder.setMessageEncryptFactory(encrypt);
		CommandMessageDecoder decoder = new CommandMessageDecoder(headerLen);
		decoder.setMessageCodecFactory(factory);
		decoder.setMessageEncryptFactory(encrypt);
		// Only SimpleRpcMessage is registered, yet HeartMessage frames still decode in the test
		// below.
		decoder.addMessageClass(SimpleRpcMessage.HEADER, SimpleRpcMessage.class);
		EncoderEmbedder<ChannelBuffer> out = new EncoderEmbedder<ChannelBuffer>(encoder);
		out.offer(message);
		DecoderEmbedder<Object> in = new DecoderEmbedder<Object>(decoder);
		// The whole frame is offered at once, so the decoder sees it complete.
		in.offer(out.poll());
		return in.poll();
	}

	/**
	 * The params mix a number, a string and an int[] to show how each codec carries arrays.
	 */
	private static SimpleRpcMessage request() {
		SimpleRpcMessage message = new SimpleRpcMessage(SimpleRpcMessage.TYPE_RPC);
		message.setId(7L);
		message.setScope((short) 3);
		message.setOp("bag.use");
		message.setParams(new Object[] { 5, "text", new int[] { 1, 2 } });
		return message;
	}

	private static void assertRequest(Object decoded) {
		SimpleRpcMessage message = (SimpleRpcMessage) decoded;
		assertEquals(7L, message.getId());
		assertTrue(message.isRpc());
		assertEquals(3, message.getScope());
		assertEquals("bag.use", message.getOp());
		Object[] params = message.getParams();
		assertEquals(3, params.length);
		assertEquals(5, ((Number) params[0]).intValue());
		assertEquals("text", params[1]);
		// Some codecs return the int[] as it was and others as an Object[] of numbers, so both
		// forms are accepted.
		Object ints = params[2];
		if (ints instanceof Object[]) {
			Object[] objs = (Object[]) ints;
			assertEquals(1, ((Number) objs[0]).intValue());
			assertEquals(2, ((Number) objs[1]).intValue());
		} else {
			assertArrayEquals(new int[] { 1, 2 }, (int[]) ints);
		}
	}

	@Test
	public void everyCodecFactoryCarriesMessagesWithEveryHeaderLength() {
		MessageCodecFactory[] factories = { new FstMessageCodecFactory(), new JsonMessageCodecFactory(), new JsonCompatibleMessageCodecFactory(),
				new MmMessageCodecFactory(), new ObjectMessageCodecFactory(), new AmfMessageCodecFactory() };
		for (MessageCodecFactory factory : factories) {
			// Header length 3 is covered separately, where both ends reject it.
			for (int headerLen : new int[] { 1, 2, 4 }) {
				String what = factory.getClass().getSimpleName() + "/" + headerLen;
				try {
					assertRequest(roundTrip(request(), factory, headerLen, null));
					assertRequest(roundTrip(request(), factory, headerLen, new XorEncryptFactory()));
					HeartMessage heart = new HeartMessage();
					heart.setType((short) 1);
					heart.setTimestamp(123456789L);
					HeartMessage back = (HeartMessage) roundTrip(heart, factory, headerLen, null);
					assertEquals(1, back.getType());
					assertEquals(123456789L, back.getTimestamp());
				} catch (RuntimeException | AssertionError e) {
					// Rewraps any failure with the factory name and header length, so the failing
					// combination is named.
					throw new AssertionError(what, e);
				}
			}
		}
	}

	/**
	 * Always encodes with the Mm codec and a 2-byte header. Returns the cause found inside the
	 * MessageCodecRuntimeException, and fails if the frame decodes.
	 */
	private static Throwable decodeFailure(CommandMessageDecoder decoder, Object message) {
		CommandMessageEncoder encoder = new CommandMessageEncoder(2);
		encoder.setMessageCodecFactory(new MmMessageCodecFactory());
		EncoderEmbedder<ChannelBuffer> out = new EncoderEmbedder<ChannelBuffer>(encoder);
		out.offer(message);
		try {
			// The embedder wraps a decoder failure in CodecEmbedderException.
			new DecoderEmbedder<Object>(decoder).offer(out.poll());
		} catch (CodecEmbedderException e) {
			assertTrue(e.getCause() instanceof MessageCodecRuntimeException);
			return e.getCause().getCause();
		}
		throw new AssertionError("decoded");
	}

	@Test
	public void decoderChecksHeaders() {
		CommandMessageDecoder decoder = new CommandMessageDecoder(2);
		decoder.setMessageCodecFactory(new MmMessageCodecFactory());
		// The request carries header 1, and no class has been registered for it yet.
		Throwable unknown = decodeFailure(decoder, request());
		assertEquals("CommandMessage class not found for head: 1", unknown.getMessage());

		// a class registered under a header other than its own
		decoder.addMessageClass(1, HeartMessage.class);
		// The message shows that HeartMessage's own header is 0, so registering it under 1 fails
		// on decode.
		Throwable mismatch = decodeFailure(decoder, request());
		assertEquals("deserialize CommandMessage exception! header is: 1 but required: 0", mismatch.getMessage());

		try {
			// Registration rejects a class without a no-argument constructor immediately, rather
			// than at decode time.
			decoder.addMessageClass(2, NoDefaultConstructor.class);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// The decoder and the encoder reject length 3 with different exception types.
			new CommandMessageDecoder(3);
			fail();
		} catch (IllegalStateException expected) {
		}
		try {
			new CommandMessageEncoder(3);
			fail();
		} catch (IllegalArgumentException expected) {
		}

		// a frame encrypted by the peer but read without the key
		CommandMessageEncoder encoder = new CommandMessageEncoder(2);
		encoder.setMessageCodecFactory(new MmMessageCodecFactory());
		encoder.setMessageEncryptFactory(new XorEncryptFactory());
		EncoderEmbedder<ChannelBuffer> out = new EncoderEmbedder<ChannelBuffer>(encoder);
		out.offer(request());
		try {
			// This decoder has no encrypt factory, so the XORed bytes fail to decode.
			new DecoderEmbedder<Object>(decoder).offer(out.poll());
			fail();
		} catch (CodecEmbedderException expected) {
		}
	}

	@Test
	public void objectCodecReadsOnlyListedClasses() {
		SimpleRpcMessage message = request();
		// The encoder accepts a File, but the decoder refuses it.
		message.setParams(new Object[] { new File("a.txt") });
		try {
			roundTrip(message, new ObjectMessageCodecFactory(), 2, null);
			fail();
		} catch (CodecEmbedderException e) {
			// The InvalidClassException sits two causes below the embedder exception.
			assertTrue(e.getCause().getCause() instanceof InvalidClassException);
		}
	}

	/**
	 * A valid message type that lacks a no-argument constructor.
	 */
	public static class NoDefaultConstructor extends HeartMessage {
		public NoDefaultConstructor(int x) {
		}
	}

	/**
	 * marshal prefixes 'T' to the text, and unmarshal skips that byte. "hello" becomes the six
	 * bytes "Thello", and unmarshal reads five bytes from offset 1.
	 */
	public static class TextLite implements MessageLite {
		String text;

		@Override
		public byte[] marshal() {
			return ("T" + text).getBytes(StandardCharsets.UTF_8);
		}

		@Override
		public void unmarshal(byte[] bytes) {
			text = new String(bytes, 1, bytes.length - 1, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void messageLiteCodecs() {
		MessageLiteEncoder encoder = new MessageLiteEncoder();
		encoder.setMessageEncryptFactory(new XorEncryptFactory());
		MessageLiteDecoder decoder = new MessageLiteDecoder() {
			@Override
			protected Class<? extends MessageLite> decodeMessageLiteClass(byte[] bytes) {
				// Sees decrypted bytes, as the 'T' match shows. Returning null marks the class as
				// unknown.
				return bytes[0] == 'T' ? TextLite.class : null;
			}
		};
		decoder.setMessageEncryptFactory(new XorEncryptFactory());
		TextLite lite = new TextLite();
		lite.text = "hello";
		EncoderEmbedder<ChannelBuffer> out = new EncoderEmbedder<ChannelBuffer>(encoder);
		// anything else passes the encoder untouched
		out.offer("plain");
		out.offer(lite);
		// Output comes out in the order it was offered, so "plain" is polled first.
		assertEquals("plain", out.poll());
		DecoderEmbedder<Object> in = new DecoderEmbedder<Object>(decoder);
		in.offer(out.poll());
		assertEquals("hello", ((TextLite) in.poll()).text);

		try {
			// After decryption the first byte is 'X', the class lookup returns null, and decoding
			// fails with the message below.
			in.offer(ChannelBuffers.wrappedBuffer(new XorEncryptFactory().encrypt("Xunknown".getBytes(StandardCharsets.UTF_8))));
			fail();
		} catch (CodecEmbedderException e) {
			assertEquals("MessageLite class not found!", e.getCause().getCause().getMessage());
		}
	}
}
