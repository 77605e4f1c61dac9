/*
 * Server-side registry with two maps: lifecycle callbacks by event type, and request services by
 * operation name. The base class's method-based hooks wrap a Method, its target object and its
 * allowed scopes in service objects and store them here. Subclasses fire callbacks with
 * notifyEvent and resolve requests with getRpc. The maps are unsynchronized HashMaps.
 */
package com.obletec.game.engine.core.rpc.simple.handler;

import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;
import com.obletec.game.engine.core.rpc.base.handler.MethodRpcHandlerSupport;
import com.obletec.game.engine.core.rpc.simple.context.ServerChannelContext;
import com.obletec.game.engine.core.rpc.simple.service.MethodSimpleRpcServerEvent;
import com.obletec.game.engine.core.rpc.simple.service.MethodSimpleRpcService;
import com.obletec.game.engine.core.rpc.simple.service.SimpleRpcServerEvent;
import com.obletec.game.engine.core.rpc.simple.service.SimpleRpcService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public abstract class AbstractSimpleRpcServerHandler extends MethodRpcHandlerSupport {

	protected final Map<RpcEventType, List<SimpleRpcServerEvent>> rpcEventMap = new HashMap<RpcEventType, List<SimpleRpcServerEvent>>();

	protected final Map<String, SimpleRpcService> rpcServiceMap = new HashMap<String, SimpleRpcService>();

	public void addRpcEvent(RpcEventType type, SimpleRpcServerEvent rpcEvent) {
		List<SimpleRpcServerEvent> rpcEventList = rpcEventMap.get(type);
		if (rpcEventList == null) {
			rpcEventList = new ArrayList<SimpleRpcServerEvent>();
			rpcEventMap.put(type, rpcEventList);
		}
		// Duplicates, judged by equals, are skipped, and the list keeps insertion order.
		if (!rpcEventList.contains(rpcEvent)) {
			rpcEventList.add(rpcEvent);
		}
	}

	@Override
	protected void addMethodRpcEvent(RpcEventType type, Method method, Object context) {
		addRpcEvent(type, new MethodSimpleRpcServerEvent(type.toString(), method, context));
	}

	protected void notifyEvent(RpcEventType type, ServerChannelContext channelContext, Object... params) throws Exception {
		List<SimpleRpcServerEvent> rpcEventList = rpcEventMap.get(type);
		if (rpcEventList != null) {
			// A callback that throws stops the loop, so later callbacks for this event are not
			// called.
			for (SimpleRpcServerEvent rpcEvent : rpcEventList) {
				rpcEvent.onEvent(channelContext, params);
			}
		}
	}

	public void addRpc(String opName, SimpleRpcService simpleRpcService) {
		// put overwrites, so the last service registered for an op wins.
		rpcServiceMap.put(opName, simpleRpcService);
	}

	@Override
	protected void addMethodRpc(String opName, Method method, Object context, short[] scope) {
		addRpc(opName, new MethodSimpleRpcService(opName, method, context, scope));
	}

	protected SimpleRpcService getRpc(String opName, short scope) {
		SimpleRpcService simpleRpcService = rpcServiceMap.get(opName);
		// No scope restriction means the service answers every scope. With scopes {0} and a
		// request scope of 1, this returns null and the request is treated as unknown.
		if (simpleRpcService != null && !ArrayUtils.isEmpty(simpleRpcService.getScope())) {
			if (!ArrayUtils.contains(simpleRpcService.getScope(), scope)) {
				return null;
			}
		}
		return simpleRpcService;
	}
}
