/*
 * Scans a handler object's public methods, including inherited ones, and passes each method
 * annotated with RpcEvent or Rpc to the abstract add methods, which a subclass implements to store
 * them. A method carrying both annotations is registered twice, once as an event and once as an
 * rpc.
 */
package com.obletec.game.engine.core.rpc.base.handler;

import com.obletec.game.common.lang.ReflectionUtils;
import com.obletec.game.engine.core.rpc.base.annotation.Rpc;
import com.obletec.game.engine.core.rpc.base.annotation.RpcEvent;
import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

public abstract class MethodRpcHandlerSupport {
	/**
	 * 注册Rpc处理方法
	 * 
	 * @param name
	 *            模块名，用于rpc全名调用alias
	 * @param rpcHandler
	 */
	public void registerRpcHandler(String name, RpcHandler rpcHandler) {
		Method[] methods = rpcHandler.getClass().getMethods();
		for (Method method : methods) {
			findRpcEvent(method, rpcHandler);
			findRpc(method, name, rpcHandler);
		}
	}

	protected void findRpcEvent(Method method, RpcHandler rpcHandler) {
		RpcEvent rpcEvent = ReflectionUtils.findAnnotation(method, RpcEvent.class);
		if (rpcEvent != null) {
			addMethodRpcEvent(rpcEvent.value(), method, rpcHandler);
		}
	}

	/**
	 * The alias is fullAlias when that is set. Otherwise it is the module name, a dot, and then
	 * alias or, if alias is empty, the method name: module "player" with method "login" and no
	 * alias gives "player.login".
	 */
	protected void findRpc(Method method, String name, RpcHandler rpcHandler) {
		Rpc rpc = ReflectionUtils.findAnnotation(method, Rpc.class);
		if (rpc != null) {
			String alias;
			if (StringUtils.isNotEmpty(rpc.fullAlias())) {
				alias = rpc.fullAlias();
			} else {
				alias = name + "." + StringUtils.defaultIfEmpty(rpc.alias(), method.getName());
			}
			addMethodRpc(alias, method, rpcHandler, rpc.scope());
		}
	}

	protected abstract void addMethodRpcEvent(RpcEventType rpcEventType, Method method, Object rpcHandler);

	protected abstract void addMethodRpc(String alias, Method method, Object rpcHandler, short[] scope);

}
