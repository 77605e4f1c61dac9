/*
 * Checks that SingletonUtils keeps one instance per class within each SingletonUtils object,
 * separate instances across objects, and one shared default.
 */
package com.obletec.game.common.lang;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

public class SingletonUtilsTest {

    public static class NeedsArg {
        public NeedsArg(String arg) {
        }
    }

    @Test
    public void oneInstancePerClass() {
        SingletonUtils utils = new SingletonUtils();
        ArrayList<?> list = utils.createSingleton(ArrayList.class);
        assertSame(list, utils.createSingleton(ArrayList.class));
        // The cache belongs to each SingletonUtils object, so a new one creates a fresh list.
        assertNotSame(list, new SingletonUtils().createSingleton(ArrayList.class));
        assertSame(SingletonUtils.getDefault(), SingletonUtils.getDefault());
    }

    @Test
    public void classWithoutNoArgConstructorFails() {
        try {
            // NeedsArg's only constructor takes a String, so there is no no-arg constructor to
            // call.
            new SingletonUtils().createSingleton(NeedsArg.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
