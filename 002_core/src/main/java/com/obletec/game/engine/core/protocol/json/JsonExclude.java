/*
 * Field annotation read by JsonExclusionStrategy; an empty list excludes the field whenever that
 * strategy is used, otherwise only for the named types.
 */
package com.obletec.game.engine.core.protocol.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonExclude {

    String[] value() default {};

}
