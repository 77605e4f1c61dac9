/*
 * Runs MmScriptEngine processes from script files on a shared TimerFiberExecutor. The synchronized
 * log list is registered as the service "log", so scripts record what ran. One test checks exec,
 * reload and destroy through the log entries, and checks that the engine rejects evaluation after
 * destroy. The other checks that script timers keep firing until destroy and then stop.
 */
package com.obletec.game.engine.core.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obletec.game.engine.core.executor.TimerFiberExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class MmScriptEngineTest {

	private final TimerFiberExecutor boss = new TimerFiberExecutor();
	/**
	 * Synchronized because script timers append on the executor's thread while the test reads the
	 * list.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	@After
	public void dispose() {
		// The boss executor is disposed after every test so that its timers do not outlive it.
		boss.dispose();
	}

	private MmScriptEngine engine() {
		MmScriptEngine engine = new MmScriptEngine();
		engine.setBossExecutor(boss);
		engine.addService("log", log);
		return engine;
	}

	@Test
	public void execReloadAndDestroyAProcess() {
		MmScriptEngine engine = engine();
		Object process = engine.exec("script/mm_main.js", "a", "b");
		assertEquals(Arrays.asList("main:a,b"), log);

		engine.reload(process, "script/mm_reload.js");
		assertEquals(Arrays.asList("main:a,b", "reloaded", "reload:script/mm_reload.js"), log);

		engine.destroy(process);
		assertEquals("exit", log.get(3));
		try {
			// Once the process is destroyed, evaluating even a trivial script throws
			// ScriptEngineRuntimeException.
			engine.evalScriptText("1");
			fail();
		} catch (ScriptEngineRuntimeException expected) {
		}
	}

	@Test
	public void scriptTimersRunOnTheBossExecutorUntilDestroy() throws Exception {
		MmScriptEngine engine = engine();
		Object process = engine.exec("script/mm_timers.js");
		Thread.sleep(200);
		assertTrue(log.contains("nextTick"));
		assertTrue(log.contains("asyncTick"));
		assertTrue(Collections.frequency(log, "timer") > 3);
		assertTrue(!log.contains("cleared"));

		engine.destroy(process);
		// The 50 ms wait lets an already queued tick finish. The count taken afterwards must be
		// unchanged 100 ms later.
		Thread.sleep(50);
		int timers = Collections.frequency(log, "timer");
		Thread.sleep(100);
		assertEquals(timers, Collections.frequency(log, "timer"));
	}
}
