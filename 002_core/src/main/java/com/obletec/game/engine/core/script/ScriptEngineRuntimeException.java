/*
 * Unchecked exception that the script engine classes throw in place of checked script, I/O and
 * invocation errors, and when an engine or executor is used before init.
 */
package com.obletec.game.engine.core.script;

public class ScriptEngineRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ScriptEngineRuntimeException() {
		super();
	}

	public ScriptEngineRuntimeException(String message) {
		super(message);
	}

	public ScriptEngineRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptEngineRuntimeException(Throwable cause) {
		super(cause);
	}
}
