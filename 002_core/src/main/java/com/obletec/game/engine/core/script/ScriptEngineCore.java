/*
 * Lazily creates the named script engine in init and requires it to support both function
 * invocation and compilation. The wrapper then publishes itself in the engine scope under CORE, so
 * scripts can reach the shared value and service maps. Script sources are found as absolute file
 * paths or through a class loader built from the constructor's URLs or directories, and are read
 * as UTF-8 before being evaluated or compiled. Checked script and I/O errors are rethrown as
 * ScriptEngineRuntimeException. destroy empties the maps, the compile cache and the engine
 * bindings, so a later init builds a fresh engine.
 */
package com.obletec.game.engine.core.script;

import com.obletec.game.common.lang.ReflectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

/**
 * Script engine wrapper
 * 
 * scriptEngine.put(ScriptEngineCore.CORE, scriptEngineCore);
 * 
 * Wraps a javax.script engine with a class loader for script sources, shared value and service
 * maps, and an optional compiled-script cache.
 */
public class ScriptEngineCore {
	private static final Logger logger = Logger
			.getLogger(ScriptEngineCore.class);

	public static final String CORE = "script.engine.core";

	/**
	 * One manager is shared by every instance. Engines it creates share its global-scope bindings,
	 * so the Rhino shims loaded into that scope reach later engines from the same manager.
	 */
	private static final ScriptEngineManager mgr = new ScriptEngineManager();

	private final String engineName;

	/**
	 * Fixed in the constructor. It resolves every relative script path in loadSourceAsStream and
	 * resolveSourceFileName.
	 */
	private final ClassLoader classLoader;

	private final Map<String, Object> globalValues = new ConcurrentHashMap<String, Object>();

	private final Map<String, Object> globalServices = new ConcurrentHashMap<String, Object>();

	/**
	 * Keyed by the full script text, not the file name. The same text compiled under two file
	 * names therefore shares one entry and keeps the first compilation.
	 */
	private final Map<String, CompiledScript> compiledScriptMap = new ConcurrentHashMap<String, CompiledScript>();

	protected volatile ScriptEngine scriptEngine;

	private boolean compiledScriptCached;

	public ScriptEngineCore() {
		this(null);
	}

	public ScriptEngineCore(String engineName) {
		this(engineName, null);
	}

	public ScriptEngineCore(String engineName, String[] urls) {
		// A null engine name falls back to "JavaScript".
		this.engineName = StringUtils.defaultString(engineName, "JavaScript");
		try {
			// Without urls the default class loader is used as is. Otherwise a URLClassLoader is
			// built with that loader as parent, which by standard delegation is searched first.
			classLoader = urls != null ? new URLClassLoader(createRoots(urls),
					ReflectionUtils.getDefaultClassLoader())
					: ReflectionUtils.getDefaultClassLoader();
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"script engine classloader create error for urls: "
							+ StringUtils.join(urls, ", "), e);
		}
	}

	/**
	 * Entries containing "://" are parsed as URLs, and anything else is treated as a local path.
	 * For example, "scripts" becomes the file URL of that directory. A malformed URL throws an
	 * IOException, which the constructor rethrows as IllegalArgumentException.
	 */
	private static URL[] createRoots(String[] urls) throws IOException {
		if (urls == null)
			return null;

		final URL[] roots = new URL[urls.length];
		for (int i = 0; i < roots.length; i++) {
			if (urls[i].indexOf("://") != -1) {
				roots[i] = new URL(urls[i]);
			} else {
				roots[i] = new File(urls[i]).toURI().toURL();
			}
		}
		return roots;
	}

	public String getEngineName() {
		return engineName;
	}

	protected ScriptEngine getScriptEngine() {
		if (scriptEngine == null) {
			throw new ScriptEngineRuntimeException(
					"script engine is not inited!");
		}

		return scriptEngine;
	}

	public boolean isCompiledScriptCached() {
		return compiledScriptCached;
	}

	public void setCompiledScriptCached(boolean compiledScriptCached) {
		this.compiledScriptCached = compiledScriptCached;
	}

	/**
	 * Synchronized and repeatable: only a call made while no engine exists does any work. Each
	 * check throws before the CORE binding is set, but the rejected engine stays in the field.
	 */
	public synchronized void init() {
		if (scriptEngine == null) {
			scriptEngine = mgr.getEngineByName(engineName);
			if (scriptEngine == null) {
				throw new IllegalArgumentException(
						"script engine can not find for name: " + engineName);
			}
			if (!(scriptEngine instanceof Invocable)) {
				throw new IllegalArgumentException(
						"script engine is not invocable for name: "
								+ engineName);
			}
			if (!(scriptEngine instanceof Compilable)) {
				throw new IllegalArgumentException(
						"script engine is not compilable for name: "
								+ engineName);
			}
			// Only for Rhino: ES5 shims and json2 load into the global scope when the JVM is older
			// than 1.7 (which is what 170 means in this commons-lang API). _extend.js and
			// byte_array.js load on every Java version.
			if ("Mozilla Rhino".equalsIgnoreCase(scriptEngine.getFactory()
					.getEngineName())) {
				final Bindings globalBindings = scriptEngine
						.getBindings(ScriptContext.GLOBAL_SCOPE);
				if (!SystemUtils.isJavaVersionAtLeast(170)) {
					evalScriptFile("script/js/thirdpart/es5-shim.js",
							globalBindings);
					evalScriptFile("script/js/thirdpart/es5-sham.js",
							globalBindings);
					evalScriptFile("script/js/thirdpart/json2.js",
							globalBindings);
				}
				evalScriptFile("script/js/_extend.js", globalBindings);
				evalScriptFile("script/js/thirdpart/byte_array.js",
						globalBindings);
			}
			// Set after the setup scripts run. Every later evaluation in the engine scope can read
			// this wrapper under the CORE name.
			scriptEngine.getBindings(ScriptContext.ENGINE_SCOPE).put(CORE, this);
		}
	}

	/**
	 * The maps are cleared even if init never ran. Dropping the engine makes getScriptEngine throw
	 * until init runs again.
	 */
	public synchronized void destroy() {
		globalValues.clear();
		globalServices.clear();
		compiledScriptMap.clear();
		if (scriptEngine != null) {
			scriptEngine.getBindings(ScriptContext.ENGINE_SCOPE).clear();
			scriptEngine = null;
		}
	}

	public void addValue(String key, Object value) {
		globalValues.put(key, value);
	}

	public void addValues(Map<String, Object> values) {
		globalValues.putAll(values);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it are seen by every caller.
	 */
	public Map<String, Object> getValues() {
		return globalValues;
	}

	public Object getValue(String key) {
		return globalValues.get(key);
	}

	/**
	 * The check and the insert hold the map's monitor, so concurrent initValue calls for one key
	 * agree on a single value. For example, initValue("k", a) returns a, and a later
	 * initValue("k", b) still returns a. ConcurrentHashMap rejects a null value with
	 * NullPointerException.
	 */
	public Object initValue(String key, Object value) {
		synchronized (globalValues) {
			Object oldValue = globalValues.get(key);
			if (oldValue == null) {
				globalValues.put(key, value);
				return value;
			} else {
				return oldValue;
			}
		}
	}

	public void addService(String key, Object service) {
		globalServices.put(key, service);
	}

	public void addServices(Map<String, Object> services) {
		globalServices.putAll(services);
	}

	public Map<String, Object> getServices() {
		return globalServices;
	}

	public Object getService(String key) {
		return globalServices.get(key);
	}

	public ScriptEngineFactory getScriptEngineFactory() {
		return getScriptEngine().getFactory();
	}

	public Bindings createBindings() {
		return getScriptEngine().createBindings();
	}

	public Bindings getBindings() {
		return getScriptEngine().getBindings(ScriptContext.ENGINE_SCOPE);
	}

	public Object runScriptFile(String scriptFile, String... args) {
		ScriptEngine scriptEngine = getScriptEngine();
		// The arguments go under both "arguments" and the standard ARGV key in the engine scope,
		// and they stay there after the script finishes.
		scriptEngine.put("arguments", args);
		scriptEngine.put(ScriptEngine.ARGV, args);
		return evalScriptFile(scriptFile);
	}

	public Object evalScriptText(String scriptText) {
		return evalScriptText(scriptText, null, null);
	}

	public Object evalScriptText(String scriptText, String fileName) {
		return evalScriptText(scriptText, null, fileName);
	}

	public Object evalScriptText(String scriptText, Bindings bindings) {
		return evalScriptText(scriptText, bindings, null);
	}

	public Object evalScriptText(String scriptText, Bindings bindings,
			String fileName) {
		try {
			ScriptEngine scriptEngine = getScriptEngine();
			// Stores fileName, which may be null, under the standard file-name key before every
			// evaluation, so engine error messages name the source.
			scriptEngine.put("javax.script.filename", fileName);
			return bindings != null ? scriptEngine
					.eval(scriptText, bindings) : scriptEngine
					.eval(scriptText);
		} catch (ScriptException se) {
			// Only the message is carried over, not the ScriptException itself.
			throw new ScriptEngineRuntimeException(se.getMessage());
		}
	}

	public Object evalScriptFile(String scriptFile) {
		return evalScriptFile(scriptFile, null);
	}

	public Object evalScriptFile(String scriptFile, Bindings bindings) {
		final String scriptText;
		try {
			scriptText = loadSource(scriptFile);
		} catch (IOException e) {
			throw new ScriptEngineRuntimeException(
					"error load script file " + scriptFile, e);
		}
		// The script path is passed on as the file name, so errors from a file name that file.
		return evalScriptText(scriptText, bindings, scriptFile);
	}

	public Object invokeFunction(String name, Object... args) {
		return invokeFunction(getScriptEngine(), name, args);
	}

	public Object invokeMethod(Object thiz, String name, Object... args) {
		return invokeMethod(getScriptEngine(), thiz, name, args);
	}

	public static Object invokeFunction(ScriptEngine scriptEngine, String name,
			Object... args) {
		try {
			// The cast holds for engines built by init, which rejects non-Invocable engines. Any
			// failure, including a missing function, is wrapped.
			return ((Invocable) scriptEngine).invokeFunction(name, args);
		} catch (Exception e) {
			throw new ScriptEngineRuntimeException("error invoke function "
					+ name, e);
		}
	}

	public static Object invokeMethod(ScriptEngine scriptEngine, Object thiz,
			String name, Object... args) {
		try {
			return ((Invocable) scriptEngine).invokeMethod(thiz, name, args);
		} catch (Exception e) {
			throw new ScriptEngineRuntimeException("error invoke object "
					+ thiz + " method " + name, e);
		}
	}

	public CompiledScript compileScriptText(String scriptText) {
		return compileScriptText(scriptText, null);
	}

	/**
	 * A cache hit returns before getScriptEngine is checked, so cached scripts are served even
	 * while no engine is set. For example, compiling the same text twice with caching on compiles
	 * once.
	 */
	public CompiledScript compileScriptText(String scriptText, String fileName) {
		if (compiledScriptCached) {
			CompiledScript compiledScript = compiledScriptMap.get(scriptText);
			if (compiledScript != null) {
				return compiledScript;
			}
		}

		ScriptEngine scriptEngine = getScriptEngine();
		try {
			scriptEngine.put("javax.script.filename", fileName);
			CompiledScript compiledScript = ((Compilable) scriptEngine)
					.compile(scriptText);
			// Only stored when caching is on at the moment of compiling. Turning caching off later
			// leaves existing entries in the map.
			if (compiledScriptCached)
				compiledScriptMap.put(scriptText, compiledScript);
			return compiledScript;
		} catch (ScriptException se) {
			throw new ScriptEngineRuntimeException(se);
		}
	}

	public CompiledScript compileScriptFile(String scriptFile) {
		final String scriptText;
		try {
			scriptText = loadSource(scriptFile);
		} catch (IOException e) {
			throw new ScriptEngineRuntimeException(
					"error load script file " + scriptFile, e);
		}
		return compileScriptText(scriptText, scriptFile);
	}

	/**
	 * The key is the script text, matching how compileScriptText stores entries.
	 */
	public CompiledScript removeCachedCompiledScript(String scriptText) {
		return compiledScriptMap.remove(scriptText);
	}

	public void clearCachedCompiledScript() {
		compiledScriptMap.clear();
	}

	public static Object evalCompiledScript(CompiledScript compiledScript) {
		return evalCompiledScript(compiledScript, null);
	}

	/**
	 * Runs on the engine that compiled the script, so it can be static. Any exception, including
	 * unchecked ones, is wrapped.
	 */
	public static Object evalCompiledScript(CompiledScript compiledScript,
			Bindings bindings) {
		try {
			return bindings != null ? compiledScript.eval(bindings)
					: compiledScript.eval();
		} catch (Exception e) {
			throw new ScriptEngineRuntimeException(
					"error eval compiled script!", e);
		}
	}

	public String resolveSourceFileName(String path) {
		// Normalizes to '/' separators. normalize returns null for a path that climbs above its
		// root with "..", and that null is passed straight back.
		path = FilenameUtils.normalize(path, true);
		if (path == null)
			return null;
		if (path.startsWith("/")) {
			// absolute path, so it must be a real file.
			File file = new File(path);
			if (file.exists()) {
				return path;
			} else {
				return null;
			}
		}
		// A relative path is looked up through the constructor's class loader, so it resolves to
		// whichever root provides it first.
		URL url = classLoader.getResource(path);
		if (url == null)
			return null;

		// try resolve to classloader file name
		path = url.getFile();
		if (path.startsWith("file:")) {
			if (path.contains("!/")) { // inner(jar or zip) file
				return StringUtils.substringAfterLast(path, "!/");
			} else { // real file
				return StringUtils.substringAfter(path, "file:");
			}
		} else {
			return path;
		}
	}

	public InputStream loadSourceAsStream(String path) throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("load script file: " + path);
		}

		// Unlike resolveSourceFileName, the path is not normalized here. A missing absolute file
		// throws FileNotFoundException from FileInputStream, and the caller owns the returned
		// stream.
		if (path.startsWith("/")) {
			// absolute path, so it must be a real file.
			return new FileInputStream(path);
		}

		URL url = classLoader.getResource(path);
		if (url == null)
			throw new FileNotFoundException(path + " (No such file or directory)");

		return url.openStream();
	}

	public String loadSource(String path) throws IOException {
		InputStream input = null;
		try {
			input = loadSourceAsStream(path);
			// Decodes as UTF-8. closeQuietly runs even when reading fails and also accepts the
			// null left when opening failed.
			return IOUtils.toString(input, "UTF-8");
		} finally {
			IOUtils.closeQuietly(input);
		}
	}
}
