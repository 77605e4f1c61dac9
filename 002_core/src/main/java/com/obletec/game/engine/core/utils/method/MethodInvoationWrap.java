package com.obletec.game.engine.core.utils.method;

import com.obletec.game.common.lang.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A named method whose arguments, as the codecs deliver them, are converted to its parameter types
 * before the call.
 */
public class MethodInvoationWrap {

	private final String name;
	private final Method method;
	protected Class<?>[] paramTypes;

	public MethodInvoationWrap(String name, Method method) {
		this.name = name;
		this.method = method;
		this.paramTypes = method.getParameterTypes();
	}

	public int getParamsLength() {
		return paramTypes.length;
	}

	/**
	 * Arrays arrive as Object[] and numbers as any Number type, so each is converted to its
	 * parameter's type; an exception thrown by the method comes out unwrapped.
	 */
	public Object invoke(Object target, Object[] args) throws Exception {
		// Works on a copy, so the caller's array keeps its unconverted values.
		Object[] params = args.clone();
		// Stops at the shorter of the two lengths; a count mismatch is left for Method.invoke to
		// reject.
		for (int i = 0; i < params.length && i < paramTypes.length; i++) {
			if (paramTypes[i].isArray() && params[i] != null && params[i].getClass().isArray()) {
				params[i] = ReflectionUtils.convertArray(params[i], paramTypes[i].getComponentType());
			} else if (paramTypes[i].isPrimitive() || params[i] instanceof Number) {
				params[i] = ReflectionUtils.convertPrimitive(params[i], paramTypes[i]);
			}
		}
		try {
			return method.invoke(target, params);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}
}
