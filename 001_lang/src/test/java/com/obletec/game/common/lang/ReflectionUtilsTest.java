/*
 * Tests ReflectionUtils against small nested fixtures: Base and Child for field walking,
 * annotation lookup and bean properties, Holder for generic field types, and Mark as a runtime
 * annotation. classForName's failure path writes to System.err, so that stream is swapped for a
 * discarded one and restored in finally.
 */
package com.obletec.game.common.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ReflectionUtilsTest {

    /**
     * RUNTIME retention keeps Mark visible through reflection; with the default CLASS retention,
     * findAnnotation could not see it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Mark {
        String value();
    }

    /**
     * Declares name with a getter and setter, plus a run method annotated with Mark("base").
     */
    public static class Base {
        protected int shared;
        private String name;

        @Mark("base")
        public void run(int x) {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Hides shared, overrides run without the annotation and adds a long count property.
     */
    public static class Child extends Base {
        protected int shared;
        private long count;

        @Override
        public void run(int x) {
        }

        public long getCount() {
            return count;
        }

        public void setCount(long count) {
            this.count = count;
        }
    }

    /**
     * Each field gives a different generic shape: one class argument, an array argument, two
     * arguments, and a nested parameterized argument.
     */
    public static class Holder {
        public List<String> strings;
        public List<Integer[]> arrays;
        public Map<String, String> map;
        public List<List<String>> nested;
    }

    /**
     * getField finds only public fields, which is why Holder's fields are public.
     */
    private static Type type(String field) throws Exception {
        return Holder.class.getField(field).getGenericType();
    }

    @Test
    public void classesGenericsAndFactories() throws Exception {
        assertSame(Child.class, ReflectionUtils.classForName(Child.class.getName()));
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            assertNull(ReflectionUtils.classForName("no.such.Clazz"));
        } finally {
            System.setErr(err);
        }

        // getGenericClass returns the single type argument when it is a class (an array class
        // included). It gives null for two arguments or a non-parameterized type, and throws
        // IllegalArgumentException when the argument is itself parameterized.
        assertSame(String.class, ReflectionUtils.getGenericClass(type("strings")));
        assertSame(Integer[].class, ReflectionUtils.getGenericClass(type("arrays")));
        assertNull(ReflectionUtils.getGenericClass(type("map")));
        assertNull(ReflectionUtils.getGenericClass(String.class));
        try {
            ReflectionUtils.getGenericClass(type("nested"));
            fail();
        } catch (IllegalArgumentException expected) {
        }

        // Integer has a static valueOf(String), so invoking it on "5" yields 5; Base has none, so
        // the lookup gives null, as getStringConstructor does too.
        Method valueOf = ReflectionUtils.getValueOfStringMethod(Integer.class);
        assertEquals(5, valueOf.invoke(null, "5"));
        assertNull(ReflectionUtils.getValueOfStringMethod(Base.class));
        assertEquals(new StringBuilder("ab").toString(), ReflectionUtils.getStringConstructor(StringBuilder.class).newInstance("ab").toString());
        assertNull(ReflectionUtils.getStringConstructor(Base.class));
    }

    @Test
    public void fieldsAndAnnotations() throws Exception {
        List<String> names = new ArrayList<>();
        // Child declares shared and count, and Base adds only name, giving three names in this
        // order.
        for (Field f : ReflectionUtils.getAllDeclaredFields(Child.class, true)) {
            names.add(f.getName());
        }
        // the child's "shared" hides the base's
        assertEquals(java.util.Arrays.asList("shared", "count", "name"), names);
        // With false, only Child's own two fields are returned.
        assertEquals(2, ReflectionUtils.getAllDeclaredFields(Child.class, false).size());

        // Child's override of run carries no Mark, so the value "base" is found through the method
        // it overrides in Base.
        Mark mark = ReflectionUtils.findAnnotation(Child.class.getMethod("run", int.class), Mark.class);
        assertEquals("base", mark.value());
        assertNull(ReflectionUtils.findAnnotation(Child.class.getMethod("getCount"), Mark.class));
    }

    @Test
    public void convertsPrimitivesAndArrays() {
        // 300 narrowed to a byte gives 300 - 256 = 44; 3.9 becomes 3 by truncation; null gives
        // zero or false for primitive targets.
        assertEquals(44, ((Byte) ReflectionUtils.convertPrimitive(300, byte.class)).intValue());
        assertEquals(3, ReflectionUtils.convertPrimitive(3.9, Integer.class));
        assertEquals(0L, ReflectionUtils.convertPrimitive(null, long.class));
        assertEquals(false, ReflectionUtils.convertPrimitive(null, boolean.class));
        assertEquals(2.0, ReflectionUtils.convertPrimitive(2, double.class));
        assertEquals("s", ReflectionUtils.convertPrimitive("s", String.class));
        try {
            // A String is not parsed into an int here; the cast fails instead.
            ReflectionUtils.convertPrimitive("1", int.class);
            fail();
        } catch (ClassCastException expected) {
        }

        // Conversion is per element: 1L becomes 1 and 2.5 becomes 2. Nested rows become Integer[]
        // arrays.
        assertArrayEquals(new int[] { 1, 2 }, (int[]) ReflectionUtils.convertArray(new Object[] { 1L, 2.5 }, int.class));
        Integer[][] nested = (Integer[][]) ReflectionUtils.convertArray(new int[][] { { 1 }, { 2, 3 } }, Integer[].class);
        assertArrayEquals(new Integer[] { 2, 3 }, nested[1]);
        String[] strings = (String[]) ReflectionUtils.convertArray(new Object[] { "a", "b" }, String.class);
        assertArrayEquals(new String[] { "a", "b" }, strings);
        int[] same = { 1 };
        // An array that already has the target component type comes back as the same instance.
        assertSame(same, ReflectionUtils.convertArray(same, int.class));
        assertNull(ReflectionUtils.convertArray(null, int.class));
        try {
            // An Integer is not turned into a String, so storing it into a String array throws.
            ReflectionUtils.convertArray(new Object[] { 1 }, String.class);
            fail();
        } catch (ArrayStoreException expected) {
        }
    }

    @Test
    public void beanProperties() throws Exception {
        Child child = new Child();
        // Properties resolve through getters and setters, including setName, which Child inherits
        // from Base.
        assertNotNull(ReflectionUtils.getReadMethod(Child.class, "count"));
        assertEquals("setName", ReflectionUtils.getWriteMethod(Child.class, "name").getName());
        assertNull(ReflectionUtils.getReadMethod(Child.class, "missing"));
        assertNull(ReflectionUtils.getWriteMethod(Child.class, "missing"));
        // The text "42" is converted for the long setter, and getProperty returns it boxed, hence
        // 42L.
        ReflectionUtils.setProperty(child, "count", "42");
        ReflectionUtils.setProperty(child, "name", "n");
        assertEquals(42L, ReflectionUtils.getProperty(child, "count"));
        assertEquals("n", ReflectionUtils.getProperty(child, "name"));
        try {
            // A missing property makes getProperty throw NoSuchMethodException, while
            // getReadMethod returns null.
            ReflectionUtils.getProperty(child, "missing");
            fail();
        } catch (NoSuchMethodException expected) {
        }
    }
}
