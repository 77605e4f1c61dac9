/*
 * Checks that Debugger's static calls reach the log4j logger named "debugger" by attaching an
 * appender that stores every LoggingEvent in a list. attach and detach run around each test,
 * saving and restoring the logger's level, so the setLevel calls in one test do not leak into the
 * next. The assertions then read the captured events' rendered message, level and throwable.
 */
package com.obletec.game.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DebuggerTest {

    /**
     * Debugger is expected to write to this logger name; events sent to any other logger would not
     * reach the appender.
     */
    private final Logger logger = Logger.getLogger("debugger");
    private final List<LoggingEvent> events = new ArrayList<>();
    /**
     * With requiresLayout returning false, log4j accepts the appender without a layout;
     * getRenderedMessage still gives the formatted text.
     */
    private final AppenderSkeleton appender = new AppenderSkeleton() {
        @Override
        protected void append(LoggingEvent event) {
            events.add(event);
        }

        @Override
        public boolean requiresLayout() {
            return false;
        }

        @Override
        public void close() {
        }
    };
    /**
     * Saved in attach; it can be null when the level is inherited, and setLevel(null) then
     * restores that inheritance.
     */
    private Level level;

    @Before
    public void attach() {
        level = logger.getLevel();
        // The logger is shared by the whole JVM, so the appender is removed in detach to keep
        // appenders from piling up across tests.
        logger.addAppender(appender);
    }

    @After
    public void detach() {
        logger.removeAppender(appender);
        logger.setLevel(level);
    }

    @Test
    public void debugAndTimersOnTheDebuggerLogger() {
        Debugger.debug("a", 1, "b");
        Debugger.time("t");
        Debugger.timeEnd("t");
        // The count of 3 is debug, time and the first timeEnd, so this second timeEnd for the same
        // name adds no event.
        Debugger.timeEnd("t");
        // trace is off at the configured DEBUG level
        Debugger.trace("hidden");
        assertEquals(3, events.size());
        assertEquals("a 1 b", events.get(0).getRenderedMessage());
        assertEquals("TIME [t] start", events.get(1).getRenderedMessage());
        // The duration is digits and dots followed by "s".
        assertTrue(events.get(2).getRenderedMessage().matches("TIME \\[t\\] takes: [0-9.]+s"));
    }

    @Test
    public void traceWritesAtDebugLevelOnlyWhenTraceIsOn() {
        logger.setLevel(Level.TRACE);
        Exception cause = new Exception("x");
        Debugger.trace(cause, "list", java.util.Arrays.asList(1, 2));
        assertEquals(1, events.size());
        assertEquals(Level.DEBUG, events.get(0).getLevel());
        // The list is rendered in the same form DataUtils.toPrettyString gives collections.
        assertEquals("list ArrayList[size=2, value={1, 2}]", events.get(0).getRenderedMessage());
        assertEquals(cause, events.get(0).getThrowableInformation().getThrowable());

        // At INFO neither debug nor time logs, and timeEnd for t2 adds nothing even after DEBUG is
        // restored, so the count stays 1.
        logger.setLevel(Level.INFO);
        Debugger.debug("off");
        Debugger.time("t2");
        logger.setLevel(Level.DEBUG);
        Debugger.timeEnd("t2");
        assertEquals(1, events.size());
    }

    @Test
    public void mainPrintsItsDemoLines() {
        // The demo writes three events; only the first message's start and end are checked.
        Debugger.main(new String[0]);
        assertEquals(3, events.size());
        assertTrue(events.get(0).getRenderedMessage().startsWith("dsfsdf "));
        assertTrue(events.get(0).getRenderedMessage().endsWith(" haha"));
    }
}
