/*
 * Tests ScriptEngineCore on the JavaScript engine: evaluating text and files, finding sources,
 * compiling with and without a cache, values and services, and failure cases. Each test builds its
 * core through init, which keeps it in a field so the @After method destroys it even when an
 * assertion fails. Files written into a TemporaryFolder serve as a source root, while
 * script/core_test.js is found on the test class path.
 */
package com.obletec.game.engine.core.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.script.Bindings;
import javax.script.CompiledScript;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptEngineCoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The core under test. It stays null until init runs, and the method after each test destroys
	 * it.
	 */
	private ScriptEngineCore core;

	@After
	public void destroy() {
		if (core != null) {
			core.destroy();
		}
	}

	private ScriptEngineCore init(ScriptEngineCore engineCore) {
		core = engineCore;
		core.init();
		return core;
	}

	@Test
	public void evaluatesTextAndFilesAndInvokes() throws Exception {
		File root = folder.newFolder("root");
		Files.write(new File(root, "root.js").toPath(), "var fromRoot = 'root'; fromRoot;".getBytes(StandardCharsets.UTF_8));
		File absolute = folder.newFile("abs.js");
		Files.write(absolute.toPath(), "40 + 2".getBytes(StandardCharsets.UTF_8));
		// The string array lists the root folders that relative names are searched under.
		init(new ScriptEngineCore("JavaScript", new String[] { root.getAbsolutePath() }));

		assertEquals("JavaScript", core.getEngineName());
		assertEquals(3, ((Number) core.evalScriptText("1 + 2")).intValue());
		assertEquals("hello from class path", core.evalScriptFile("script/core_test.js"));
		// A relative name is found under the root folder, while an absolute path is read as given.
		assertEquals("root", core.evalScriptFile("root.js"));
		assertEquals(42, ((Number) core.evalScriptFile(absolute.getAbsolutePath())).intValue());
		// add and calculator were defined by scripts evaluated earlier, so definitions stay in the
		// engine's global scope between calls.
		assertEquals(5, ((Number) core.invokeFunction("add", 2, 3)).intValue());
		Object calculator = core.evalScriptText("calculator");
		assertEquals(8, ((Number) core.invokeMethod(calculator, "twice", 4)).intValue());
		// the core is reachable from scripts
		assertSame(core, core.evalScriptText("this['" + ScriptEngineCore.CORE + "']"));
		assertSame(core, core.getBindings().get(ScriptEngineCore.CORE));

		// A fresh Bindings object scopes x to this one evaluation.
		Bindings bindings = core.createBindings();
		bindings.put("x", 20);
		assertEquals(21, ((Number) core.evalScriptText("x + 1", bindings)).intValue());
		Files.write(new File(root, "args.js").toPath(), "arguments.length + ':' + arguments[0]".getBytes(StandardCharsets.UTF_8));
		// Extra arguments become the script's arguments array, so two arguments with "a" first
		// give "2:a".
		assertEquals("2:a", core.runScriptFile("args.js", "a", "b"));

		// Class path names resolve to a file under test-classes, while root-relative and absolute
		// names resolve to absolute paths. Names that match nothing, or climb above the root with
		// "..", give null.
		assertTrue(core.resolveSourceFileName("script/core_test.js").endsWith("/test-classes/script/core_test.js"));
		assertEquals(new File(root, "root.js").getAbsolutePath(), core.resolveSourceFileName("root.js"));
		assertEquals(absolute.getAbsolutePath(), core.resolveSourceFileName(absolute.getAbsolutePath()));
		assertNull(core.resolveSourceFileName("/no/such/file.js"));
		assertNull(core.resolveSourceFileName("no/such/file.js"));
		assertNull(core.resolveSourceFileName("../above.js"));
		assertTrue(core.loadSource("script/core_test.js").startsWith("var greeting"));
	}

	@Test
	public void compilesWithAndWithoutCache() {
		init(new ScriptEngineCore());
		CompiledScript first = core.compileScriptText("6 * 7");
		// Without the cache, each compile of the same text returns a new CompiledScript.
		assertNotSame(first, core.compileScriptText("6 * 7"));
		assertEquals(42, ((Number) ScriptEngineCore.evalCompiledScript(first)).intValue());

		// With caching on, the same text returns the same object until removeCachedCompiledScript
		// drops it and hands it back; the next compile then makes a new one.
		core.setCompiledScriptCached(true);
		CompiledScript cached = core.compileScriptText("6 * 7");
		assertSame(cached, core.compileScriptText("6 * 7"));
		assertSame(cached, core.removeCachedCompiledScript("6 * 7"));
		assertNotSame(cached, core.compileScriptText("6 * 7"));
		Bindings bindings = core.createBindings();
		bindings.put("y", 2);
		assertEquals(4, ((Number) ScriptEngineCore.evalCompiledScript(core.compileScriptText("y * 2"), bindings)).intValue());
		assertEquals("hello from class path", ScriptEngineCore.evalCompiledScript(core.compileScriptFile("script/core_test.js")));
	}

	@Test
	public void valuesAndServices() {
		init(new ScriptEngineCore());
		core.addValue("a", 1);
		core.addValues(Collections.<String, Object> singletonMap("b", 2));
		// initValue keeps an existing value and stores the default only for a new name. So a stays
		// 1, c becomes 9, and the values then hold a, b and c.
		assertEquals(1, core.initValue("a", 9));
		assertEquals(9, core.initValue("c", 9));
		assertEquals(3, core.getValues().size());
		assertEquals(2, core.getValue("b"));
		core.addService("s", "service");
		core.addServices(Collections.<String, Object> singletonMap("t", "other"));
		assertEquals("service", core.getService("s"));
		assertEquals(2, core.getServices().size());
		// Scripts reach services through the core, which is stored under CORE.
		assertEquals("service", core.evalScriptText("this['" + ScriptEngineCore.CORE + "'].getService('s')"));
		// destroy empties both the values and the services.
		core.destroy();
		assertTrue(core.getValues().isEmpty() && core.getServices().isEmpty());
	}

	@Test
	public void failures() {
		try {
			// An unknown engine name makes init throw IllegalArgumentException. A core that was
			// never inited rejects evaluation with a fixed message.
			new ScriptEngineCore("NoSuchEngine").init();
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			new ScriptEngineCore().evalScriptText("1");
			fail();
		} catch (ScriptEngineRuntimeException expected) {
			assertEquals("script engine is not inited!", expected.getMessage());
		}
		init(new ScriptEngineCore());
		try {
			core.evalScriptFile("no/such/file.js");
			fail();
		} catch (ScriptEngineRuntimeException expected) {
			assertEquals("error load script file no/such/file.js", expected.getMessage());
		}
		try {
			// Syntax errors in eval and compile, and a call to an undefined function, all surface
			// as ScriptEngineRuntimeException.
			core.evalScriptText("var = ;");
			fail();
		} catch (ScriptEngineRuntimeException expected) {
		}
		try {
			core.compileScriptText("function (");
			fail();
		} catch (ScriptEngineRuntimeException expected) {
		}
		try {
			core.invokeFunction("noSuchFunction");
			fail();
		} catch (ScriptEngineRuntimeException expected) {
		}
	}
}
