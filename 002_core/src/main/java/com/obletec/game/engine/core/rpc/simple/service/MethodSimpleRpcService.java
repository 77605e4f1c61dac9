/*
 * Wraps a reflected method as a scoped SimpleRpcService. The constructor records once whether the
 * method takes the server channel context and an RpcResult. onService prepends those to the call
 * arguments and, unless the method takes the RpcResult itself, stores the method's return value in
 * it.
 */
package com.obletec.game.engine.core.rpc.simple.service;

import com.obletec.game.engine.core.rpc.simple.context.RpcResult;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.utils.method.MethodInvoationWrap;

import java.lang.reflect.Method;

import org.apache.commons.lang.ArrayUtils;

public class MethodSimpleRpcService extends MethodInvoationWrap implements SimpleRpcService {

	private Object context;
	private short[] scope;

	private boolean paramContext;
	private boolean paramResult;

	public MethodSimpleRpcService(String name, Method method, Object context, short[] scope) {
		super(name, method);
		this.context = context;
		this.scope = scope;

		// RpcResult is recognized only directly after the context, or first when no context is
		// declared; one in any other position is treated as an ordinary argument.
		if (getParamsLength() > 0 && ServerChannelContext.class.isAssignableFrom(paramTypes[0])) {
			paramContext = true;

			if (getParamsLength() > 1 && RpcResult.class.isAssignableFrom(paramTypes[1])) {
				paramResult = true;
			} else {
				paramResult = false;
			}
		} else {
			paramContext = false;

			if (getParamsLength() > 0 && RpcResult.class.isAssignableFrom(paramTypes[0])) {
				paramResult = true;
			} else {
				paramResult = false;
			}
		}
	}

	@Override
	public short[] getScope() {
		return scope;
	}

	@Override
	public void onService(ServerChannelContext channelContext, RpcResult rpcResult, Object[] params) throws Exception {

		Object[] args = params;

		if (paramContext) {
			if (paramResult) {
				// For example, a method (ServerChannelContext, RpcResult, String) with params
				// ["x"] is called with [channelContext, rpcResult, "x"].
				args = ArrayUtils.addAll(new Object[] { channelContext, rpcResult }, args);
			} else {
				args = ArrayUtils.add(args, 0, channelContext);
			}
		} else {
			if (paramResult) {
				args = ArrayUtils.add(args, 0, rpcResult);
			}
		}

		Object result = invoke(context, args);

		// 方法未接收RpcResult时，直接以返回值作为结果
		if (!paramResult) {
			rpcResult.result(result);
		}
	}

}
