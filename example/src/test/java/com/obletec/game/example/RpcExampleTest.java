/*
 * Runs RpcExample.main with count 2 and name bob while System.out points at a buffer, and restores
 * the real stream in finally. It then checks that both the result line and the push line were
 * printed.
 */
package com.obletec.game.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RpcExampleTest {

	@Test
	public void printsTheResultAndThePush() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			RpcExample.main(new String[] { "2", "bob" });
		} finally {
			System.setOut(out);
		}
		String printed = buf.toString();
		assertTrue(printed, printed.contains("result: hello bob! hello bob!"));
		assertTrue(printed, printed.contains("push: welcome, bob"));
	}
}
