package com.obletec.game.engine.core.rpc.base.handler;

/**
 * 标记接口，实现类中带有@Rpc/@RpcEvent注解的方法会被注册为rpc处理方法
 */
public interface RpcHandler {

}
