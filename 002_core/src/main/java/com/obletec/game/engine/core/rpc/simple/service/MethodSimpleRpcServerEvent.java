/*
 * Adapts a reflected method into a SimpleRpcServerEvent, calling it on a fixed target and passing
 * the server channel context first only when the method's first parameter accepts it.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.utils.method.MethodInvoationWrap;

import java.lang.reflect.Method;

import org.apache.commons.lang.ArrayUtils;

public class MethodSimpleRpcServerEvent extends MethodInvoationWrap implements SimpleRpcServerEvent {

	private Object context;

	private boolean paramContext;

	public MethodSimpleRpcServerEvent(String name, Method method, Object context) {
		super(name, method);
		this.context = context;

		// Only an exact ServerChannelContext or a subtype in the first position counts; otherwise
		// params are passed unchanged.
		if (getParamsLength() > 0 && ServerChannelContext.class.isAssignableFrom(paramTypes[0])) {
			paramContext = true;
		} else {
			paramContext = false;
		}
	}

	@Override
	public void onEvent(ServerChannelContext channelContext, Object... params) throws Exception {
		if (paramContext) {
			invoke(context, ArrayUtils.add(params, 0, channelContext));
		} else {
			invoke(context, params);
		}
	}

}
