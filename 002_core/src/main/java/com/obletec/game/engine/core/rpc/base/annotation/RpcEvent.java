package com.obletec.game.engine.core.rpc.base.annotation;

import com.obletec.game.engine.core.rpc.base.constant.RpcEventType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程方法事件注解
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RpcEvent {
    /**
     * 事件类型
     */
    RpcEventType value();
}
