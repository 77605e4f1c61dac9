package com.obletec.game.engine.core.rpc.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 远程方法注解
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Rpc {
    /**
     * RPC方法别名
     */
    String alias() default "";

    /**
     * RPC方法完整别名
     */
    String fullAlias() default "";

    /**
     * 服务类型，该值用于指定远程方法所属的类型
     */
    short[] scope() default {};
}
