/*
 * Declares the attribute store a context offers: lookups with or without a default, a key
 * snapshot, plain and conditional puts, a bulk merge, and plain or value-matched removal and
 * replacement.
 */
package com.obletec.game.engine.core.rpc.base.context;

import java.util.Map;
import java.util.Set;

public interface IContext {
	
	boolean containsAttribute(Object key);

	Object getAttribute(Object key);

	Object getAttribute(Object key, Object defaultValue);

	Set<Object> getAttributeKeys();
	
	Object putAttribute(Object key, Object value);

	Object putAttributeIfAbsent(Object key, Object value);

	void putAllAttributes(Map<? extends Object, ? extends Object> otherMap);

	Object removeAttribute(Object key);

	boolean removeAttribute(Object key, Object oldValue);

	boolean replaceAttribute(Object key, Object oldValue, Object newValue);

}
