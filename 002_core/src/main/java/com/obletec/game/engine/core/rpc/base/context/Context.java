/*
 * Keeps per-context attributes in a concurrent map. Single reads go to the map directly, while
 * every write runs inside a lock on the map itself. The conditional put, remove and replace also
 * run under that lock, so no other writer gets in between their read and their write.
 */
package com.obletec.game.engine.core.rpc.base.context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Context implements IContext {

	/**
	 * Transient, so Java serialization leaves it out; ConcurrentHashMap rejects null keys and
	 * values with NullPointerException.
	 */
	protected transient Map<Object, Object> attributeMap = new ConcurrentHashMap<Object, Object>();

	@Override
	public boolean containsAttribute(Object key) {
		return attributeMap.containsKey(key);
	}

	@Override
	public Object getAttribute(Object key) {
		return attributeMap.get(key);
	}

	@Override
	public Object getAttribute(Object key, Object defaultValue) {
		Object value = attributeMap.get(key);
		// Since the map holds no nulls, a null here means the key is absent, so the default is
		// returned.
		if (value == null) {
			return defaultValue;
		} else {
			return value;
		}
	}

	@Override
	public Set<Object> getAttributeKeys() {
		// Copies the keys, giving the caller a snapshot that later puts and removes do not change.
		synchronized (attributeMap) {
			return new HashSet<Object>(attributeMap.keySet());
		}
	}

	@Override
	public Object putAttribute(Object key, Object value) {
		synchronized (attributeMap) {
			return attributeMap.put(key, value);
		}
	}

	@Override
	public Object putAttributeIfAbsent(Object key, Object value) {
		synchronized (attributeMap) {
			Object oldValue = attributeMap.get(key);
			if (oldValue == null) {
				oldValue = value;
				attributeMap.put(key, oldValue);
			}
			return oldValue;
		}
	}

	@Override
	public void putAllAttributes(Map<? extends Object, ? extends Object> toMerge) {
		synchronized (attributeMap) {
			attributeMap.putAll(toMerge);
		}
	}

	@Override
	public Object removeAttribute(Object key) {
		synchronized (attributeMap) {
			return attributeMap.remove(key);
		}
	}

	@Override
	public boolean removeAttribute(Object key, Object value) {
		synchronized (attributeMap) {
			Object oldValue = attributeMap.get(key);
			// A null expected value matches only an absent key, and in that case removing it
			// changes nothing. Otherwise equals decides: for example, a stored 5 with an expected
			// 5 is removed and the call returns true.
			if (oldValue == null && value == null || oldValue != null
					&& oldValue.equals(value)) {
				attributeMap.remove(key);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public boolean replaceAttribute(Object key, Object oldValue, Object newValue) {
		synchronized (attributeMap) {
			Object actualOldValue = attributeMap.get(key);
			// Same match rule as the conditional remove, so a null oldValue acts like
			// put-if-absent and stores newValue only when the key is missing.
			if (actualOldValue == null && oldValue == null || actualOldValue != null
					&& actualOldValue.equals(oldValue)) {
				attributeMap.put(key, newValue);
				return true;
			} else {
				return false;
			}
		}
	}
}
