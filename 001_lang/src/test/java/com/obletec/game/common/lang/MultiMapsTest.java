/*
 * Exercises MultimappedMap, which maps a key to an inner map, and MultivaluedMap, which maps a key
 * to a collection. It covers the live totalValues views and the inner container class passed to
 * each constructor. size counts outer keys, while totalSize counts values across all inner
 * containers.
 */
package com.obletec.game.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class MultiMapsTest {

    @Test
    public void multimappedMapKeepsInnerMaps() {
        MultimappedMap<String, Integer, String> map = new MultimappedMap<>(TreeMap.class);
        assertNull(map.add("a", 1, "a1"));
        // Like Map.put, add returns the previous value for the key pair: null the first time, then
        // "a1".
        assertEquals("a1", map.add("a", 1, "a1b"));
        map.add("a", 2, "a2");
        map.add("b", 1, "b1");
        assertTrue(map.get("a") instanceof TreeMap);
        assertEquals("a2", map.get("a", 2));
        assertTrue(map.containsKey("a", 2));
        assertTrue(map.containsValue("b", "b1"));
        assertEquals(2, map.size());
        assertEquals(3, map.totalSize());

        Collection<String> values = map.totalValues();
        assertEquals(3, values.size());
        assertEquals(new HashSet<>(Arrays.asList("a1b", "a2", "b1")), new HashSet<>(values));
        // the view is live, and removing the last value of a key drops the key
        map.add("c", 1, "c1");
        assertEquals(4, values.size());
        for (Iterator<String> it = values.iterator(); it.hasNext();) {
            if (it.next().startsWith("b")) {
                it.remove();
            }
        }
        assertFalse(map.containsKey("b"));

        assertEquals("a2", map.remove_2("a", 2));
        assertNull(map.remove_2("x", 2));
        // Removing c's only inner entry drops key c, whereas clear("a") keeps a with an empty
        // inner map.
        assertEquals("c1", map.remove_2("c", 1));
        assertFalse(map.containsKey("c"));
        // Adding an empty inner map creates no key.
        map.addAll("d", new TreeMap<Integer, String>());
        assertFalse(map.containsKey("d"));
        map.clear("a");
        assertTrue(map.isEmpty("a"));
        assertTrue(map.containsKey("a"));
    }

    @Test
    public void multivaluedMapKeepsCollections() {
        MultivaluedMap<String, Integer> map = new MultivaluedMap<>();
        // The default container keeps duplicates, so a holds 1 twice and totalSize is 2 + 3 = 5.
        assertTrue(map.add("a", 1));
        map.add("a", 1);
        map.addAll("b", Arrays.asList(2, 3, 4));
        // An empty addAll returns false and leaves no key behind.
        assertFalse(map.addAll("c", new ArrayList<Integer>()));
        assertFalse(map.containsKey("c"));
        assertEquals(2, map.size());
        assertEquals(5, map.totalSize());
        assertTrue(map.contains("b", 3));
        assertEquals(5, map.totalValues().size());

        // Each remove takes one copy of the value; after the second, key a is dropped and a third
        // remove returns false.
        assertTrue(map.remove("a", 1));
        assertTrue(map.remove("a", 1));
        assertFalse(map.containsKey("a"));
        assertFalse(map.remove("a", 1));

        List<Integer> seen = new ArrayList<>();
        // Removing every value through the iterator empties the map; the order 2, 3, 4 matches b's
        // insertion order.
        for (Iterator<Integer> it = map.totalValues().iterator(); it.hasNext();) {
            seen.add(it.next());
            it.remove();
        }
        assertEquals(Arrays.asList(2, 3, 4), seen);
        assertTrue(map.isEmpty());

        // With HashSet as the container, a duplicate add returns false and is not counted.
        MultivaluedMap<String, Integer> set = new MultivaluedMap<>(HashSet.class);
        set.add("s", 1);
        assertFalse(set.add("s", 1));
        assertEquals(1, set.totalSize());
        set.clear("s");
        assertTrue(set.isEmpty("s"));
        assertTrue(set.containsKey("s"));
    }

    @Test
    public void innerContainerClassWithoutNoArgConstructorFails() {
        try {
            // Collection and Map are interfaces and cannot be instantiated, and the test expects
            // IllegalArgumentException by the first add.
            new MultivaluedMap<String, Integer>(Collection.class).add("a", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new MultimappedMap<String, Integer, Integer>(Map.class).add("a", 1, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
