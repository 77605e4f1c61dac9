/*
 * Client-side registry with two maps: lifecycle callbacks grouped by event type, and notification
 * listeners keyed by operation name. The base class's method-based hooks wrap a Method and its
 * target object in listener objects and store them through addRpcEvent and addRpc. Subclasses fire
 * callbacks with notifyEvent and look up listeners with getRpc. Both maps are plain HashMaps, and
 * this class does no locking of its own.
 */
package com.obletec.game.engine.core.rpc.simple.handler;

import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;
import com.obletec.game.engine.core.rpc.base.handler.MethodRpcHandlerSupport;
import com.obletec.game.engine.core.rpc.simple.context.ClientChannelContext;
import com.obletec.game.engine.core.rpc.simple.service.MethodSimpleRpcClientEvent;
import com.obletec.game.engine.core.rpc.simple.service.MethodSimpleRpcListener;
import com.obletec.game.engine.core.rpc.simple.service.SimpleRpcClientEvent;
import com.obletec.game.engine.core.rpc.simple.service.SimpleRpcListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public abstract class AbstractSimpleRpcClientHandler extends MethodRpcHandlerSupport {

	protected final Map<RpcEventType, List<SimpleRpcClientEvent>> rpcEventMap = new HashMap<RpcEventType, List<SimpleRpcClientEvent>>();

	protected final Map<String, SimpleRpcListener> rpcListenerMap = new HashMap<String, SimpleRpcListener>();

	public void addRpcEvent(RpcEventType type, SimpleRpcClientEvent rpcEvent) {
		List<SimpleRpcClientEvent> rpcEventList = rpcEventMap.get(type);
		if (rpcEventList == null) {
			rpcEventList = new ArrayList<SimpleRpcClientEvent>();
			rpcEventMap.put(type, rpcEventList);
		}
		// A callback that is equal to one already listed is skipped, so adding it twice still
		// fires it once. Callbacks fire in the order they were added.
		if (!rpcEventList.contains(rpcEvent)) {
			rpcEventList.add(rpcEvent);
		}
	}

	@Override
	protected void addMethodRpcEvent(RpcEventType type, Method method, Object context) {
		addRpcEvent(type, new MethodSimpleRpcClientEvent(type.toString(), method, context));
	}

	protected void notifyEvent(RpcEventType type, ClientChannelContext channelContext, Object... params) throws Exception {
		List<SimpleRpcClientEvent> rpcEventList = rpcEventMap.get(type);
		if (rpcEventList != null) {
			// Callbacks run in order. An exception from one callback stops the rest and reaches
			// the caller.
			for (SimpleRpcClientEvent rpcEvent : rpcEventList) {
				rpcEvent.onEvent(channelContext, params);
			}
		}
	}

	public void addRpc(String opName, SimpleRpcListener simpleRpcListener) {
		// Registering a second listener under the same op replaces the first one.
		rpcListenerMap.put(opName, simpleRpcListener);
	}

	@Override
	protected void addMethodRpc(String opName, Method method, Object context, short[] scope) {
		addRpc(opName, new MethodSimpleRpcListener(opName, method, context, scope));
	}

	protected SimpleRpcListener getRpc(String opName, short scope) {
		SimpleRpcListener simpleRpcListener = rpcListenerMap.get(opName);
		// A null or empty scope array accepts every scope. Otherwise the message scope must be in
		// the array. For example, a listener with scopes {1, 2} and a message with scope 3 returns
		// null, which callers treat like an unknown op.
		if (simpleRpcListener != null && !ArrayUtils.isEmpty(simpleRpcListener.getScope())) {
			if (!ArrayUtils.contains(simpleRpcListener.getScope(), scope)) {
				return null;
			}
		}
		return simpleRpcListener;
	}
}
