/*
 * Adapts a reflected method into a SimpleRpcClientEvent, calling it on a fixed target object and
 * prepending the client channel context when the method declares it as its first parameter.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.utils.method.MethodInvoationWrap;

import java.lang.reflect.Method;

import org.apache.commons.lang.ArrayUtils;

public class MethodSimpleRpcClientEvent extends MethodInvoationWrap implements SimpleRpcClientEvent {

	private Object context;

	private boolean paramContext;

	public MethodSimpleRpcClientEvent(String name, Method method, Object context) {
		super(name, method);
		this.context = context;

		// Checked once here rather than on each call. A first parameter typed as
		// ClientChannelContext or a subtype qualifies; one typed Object does not.
		if (getParamsLength() > 0 && ClientChannelContext.class.isAssignableFrom(paramTypes[0])) {
			paramContext = true;
		} else {
			paramContext = false;
		}
	}

	@Override
	public void onEvent(ClientChannelContext channelContext, Object... params) throws Exception {
		if (paramContext) {
			invoke(context, ArrayUtils.add(params, 0, channelContext));
		} else {
			invoke(context, params);
		}
	}

}
