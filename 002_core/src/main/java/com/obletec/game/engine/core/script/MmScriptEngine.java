/*
 * Runs a JavaScript entry script and drives the script-side process object it returns by sending
 * named events to that object's dispatch method. A TimerExecutor must be set through
 * setBossExecutor before init. init adds a cached worker thread pool if none exists, then builds
 * the engine. exec initialises and runs mm.js with the main file put first among the arguments.
 * Ids from addTimer are recorded so that destroy can cancel any timers still registered before it
 * ends the worker pool and tears down the engine.
 */
package com.obletec.game.engine.core.script;

import com.obletec.game.engine.core.executor.TimerExecutor;
import com.obletec.game.engine.core.executor.TimerListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.ArrayUtils;
import org.jboss.netty.util.internal.ExecutorUtil;

public class MmScriptEngine extends ScriptEngineCore {
	/**
	 * Ids of timers made by addTimer and not yet cleared. clearTimers iterates this synchronized
	 * set while holding the set's own lock, which iteration over such a set requires.
	 */
	private final Set<Long> timerSet = Collections
			.synchronizedSet(new HashSet<Long>());

	protected volatile TimerExecutor bossExecutor;

	protected volatile ExecutorService workerExecutor;

	public MmScriptEngine() {
		super();
	}

	public MmScriptEngine(String[] urls) {
		super("JavaScript", urls);
	}

	public void setBossExecutor(TimerExecutor bossExecutor) {
		this.bossExecutor = bossExecutor;
	}

	protected TimerExecutor getBossExecutor() {
		if (bossExecutor == null) {
			throw new ScriptEngineRuntimeException(
					"script engine boss executor is not inited!");
		}

		return bossExecutor;
	}

	protected ExecutorService getWorkerExecutor() {
		if (workerExecutor == null) {
			throw new ScriptEngineRuntimeException(
					"script engine work executor is not inited!");
		}

		return workerExecutor;
	}

	@Override
	public synchronized void init() {
		// The assert only runs when assertions are enabled. Without it, a missing boss executor
		// first shows up as an exception from getBossExecutor.
		assert bossExecutor != null;
		if (workerExecutor == null) {
			workerExecutor = Executors.newCachedThreadPool();
		}
		super.init();
	}

	@Override
	public synchronized void destroy() {
		clearTimers();
		if (workerExecutor != null) {
			ExecutorUtil.terminate(workerExecutor);
			workerExecutor = null;
		}
		super.destroy();
	}

	public Object exec(String mainFile, String... args) {
		init();
		// For example, exec("main.js", "a") passes ["main.js", "a"] to mm.js. Repeated calls reuse
		// the engine, because init only builds what is still null.
		String[] innerArgs = (String[]) ArrayUtils.add(args, 0, mainFile);
		return runScriptFile("script/js/mm.js", innerArgs);
	}

	public void destroy(Object process) {
		// The exit event goes out first. The finally block tears down the engine and executors
		// even when the script's dispatch throws.
		try {
			dispatch(process, "exit");
		} finally {
			destroy();
		}
	}

	public void reload(Object process, String fileName) {
		dispatch(process, "reload", fileName);
	}

	public void dispatch(Object process, String eventName, Object... args) {
		// Calls process.dispatch(eventName, args...) in the script. For example, reload(p, "a.js")
		// becomes p.dispatch("reload", "a.js"). Script failures arrive as
		// ScriptEngineRuntimeException.
		Object[] innerArgs = ArrayUtils.add(args, 0, eventName);
		invokeMethod(process, "dispatch", innerArgs);
	}

	@Deprecated
	public void asyncTick(final Runnable command) {
		getWorkerExecutor().execute(command);
	}

	@Deprecated
	public void nextTick(final Runnable command) {
		getBossExecutor().execute(command);
	}

	@Deprecated
	public long addTimer(final Runnable command, long initialDelay, long delay) {
		// Wraps the Runnable as a TimerListener that ignores the timer id and params. The returned
		// id is recorded so destroy can cancel the timer.
		long id = getBossExecutor().addTimer(new TimerListener() {

			@Override
			public void onTimer(long id, Object[] params) throws Exception {
				command.run();
			}
		}, initialDelay, delay);
		timerSet.add(id);
		return id;
	}

	@Deprecated
	public void clearTimer(long id) {
		getBossExecutor().clearTimer(id);
		timerSet.remove(id);
	}

	private void clearTimers() {
		// Reads the volatile field once so the null check and the loop use the same executor. The
		// ids are forgotten even when no executor is set.
		TimerExecutor executor = bossExecutor;
		synchronized (timerSet) {
			if (executor != null) {
				for (Long id : timerSet) {
					executor.clearTimer(id);
				}
			}
			timerSet.clear();
		}
	}
}
