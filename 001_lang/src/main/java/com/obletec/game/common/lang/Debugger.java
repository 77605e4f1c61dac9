/*
 * Wraps a log4j logger named "debugger" with variadic trace and debug calls that join their
 * arguments with single spaces. A stopwatch pairs with it: time records a start under a name in a
 * shared concurrent map, and timeEnd removes that start and logs the elapsed seconds. Each logging
 * method checks the logger level first, so no formatting happens when that level is off.
 */
package com.obletec.game.common.lang;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class Debugger {

    private static final Logger logger = Logger.getLogger("debugger");
    /**
     * Start times in milliseconds, keyed by name; a repeated time call with the same name
     * overwrites the earlier start.
     */
    private static final Map<String, Long> timeMap = new ConcurrentHashMap<>();

    /**
     * Renders each parameter through DataUtils.toPrettyString, unlike debug, which uses plain
     * toString.
     */
    public static void trace(Object... params) {
        if (logger.isTraceEnabled()) {
            List<String> ss = new ArrayList<>();
            for (Object param : params) {
                ss.add(DataUtils.toPrettyString(param));
            }
            logger.debug(StringUtils.join(ss, ' '));
        }
    }

    public static void trace(Throwable t, Object... params) {
        if (logger.isTraceEnabled()) {
            List<String> ss = new ArrayList<>();
            for (Object param : params) {
                ss.add(DataUtils.toPrettyString(param));
            }
            logger.debug(StringUtils.join(ss, ' '), t);
        }
    }

    public static void debug(Object... params) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringUtils.join(params, ' '));
        }
    }

    public static void debug(Throwable t, Object... params) {
        if (logger.isDebugEnabled()) {
            logger.debug(StringUtils.join(params, ' '), t);
        }
    }

    public static void time(String name) {
        if (logger.isDebugEnabled()) {
            timeMap.put(name, System.currentTimeMillis());
            debug("TIME [" + name + "] start");
        }
    }

    /**
     * Logs only when a start exists, e.g. 1500 ms prints "1.5s"; because the entry is removed, a
     * second timeEnd for the same name logs nothing.
     */
    public static void timeEnd(String name) {
        if (logger.isDebugEnabled()) {
            Long start = timeMap.remove(name);
            if (start != null) {
                debug("TIME [" + name + "] takes: " + ((System.currentTimeMillis() - start) / 1000f) + "s");
            }
        }
    }

    public static void main(String[] args) {
        debug("dsfsdf", new Date(), "haha");
        trace("dsfsdf", new Date(), "haha");

        time("test");
        timeEnd("test");
    }

}
