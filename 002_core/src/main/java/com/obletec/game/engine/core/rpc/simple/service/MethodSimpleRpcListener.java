/*
 * Wraps a reflected method as a scoped SimpleRpcListener, invoking it on a fixed target and
 * prepending the client channel context when the method's first parameter accepts one.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.utils.method.MethodInvoationWrap;

import java.lang.reflect.Method;

import org.apache.commons.lang.ArrayUtils;

public class MethodSimpleRpcListener extends MethodInvoationWrap implements SimpleRpcListener {

	private Object context;
	/**
	 * getScope returns this same array reference, not a copy.
	 */
	private short[] scope;

	private boolean paramContext;

	public MethodSimpleRpcListener(String name, Method method, Object context, short[] scope) {
		super(name, method);
		this.context = context;
		this.scope = scope;

		if (getParamsLength() > 0 && ClientChannelContext.class.isAssignableFrom(paramTypes[0])) {
			paramContext = true;
		} else {
			paramContext = false;
		}
	}

	@Override
	public short[] getScope() {
		return scope;
	}

	@Override
	public void onListener(ClientChannelContext channelContext, Object[] params) throws Exception {
		if (paramContext) {
			// For example, params [7] for a method (ClientChannelContext, int) become
			// [channelContext, 7]. ArrayUtils.add builds a new array and leaves params untouched.
			invoke(context, ArrayUtils.add(params, 0, channelContext));
		} else {
			invoke(context, params);
		}
	}
}
