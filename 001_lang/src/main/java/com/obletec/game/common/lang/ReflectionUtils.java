package com.obletec.game.common.lang;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.BeanUtilsBean2;

/**
 * Reflection utilities.
 */
public class ReflectionUtils
{
    private static BeanUtilsBean beanUtilsBean;

    /**
     * Return the Class for the given class name, using the default ClassLoader.
     * <p/>
     * If not found, the stack trace is printed and <code>null</code> is returned.
     *
     * @param name the name of the Class
     * @return the Class
     * @see java.lang.Class#getName()
     */
    public static Class<?> classForName(String name)
    {
        try
        {
            // The class is initialised on load; on failure the stack trace is printed and null is
            // returned instead of an exception.
            return Class.forName(name, true, getDefaultClassLoader());
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Get the default ClassLoader (only including <code>null</code> if even the system<br>
     * ClassLoader isn't accessible). Call this method if you intend to use the<br>
     * default ClassLoader in a scenario where you absolutely need a non-null<br>
     * ClassLoader reference: for example, for class path resource loading<br>
     * (but not necessarily for <code>Class.forName</code>, which accepts a<br>
     * <code>null</code> ClassLoader reference as well).<br>
     *
     * @return the default ClassLoader
     * @see java.lang.Thread#getContextClassLoader()
     */
    public static ClassLoader getDefaultClassLoader()
    {
        ClassLoader cl = null;
        try
        {
            // getContextClassLoader can throw a SecurityException; any failure falls back to this
            // class's loader.
            cl = Thread.currentThread().getContextClassLoader();
        }
        catch (Throwable e)
        {
            // Cannot access thread context ClassLoader

        }
        if (cl == null)
        {
            // No thread context ClassLoader - use ClassLoader of ReflectionUtils.

            cl = ReflectionUtils.class.getClassLoader();
        }
        return cl;
    }

    /**
     * Returns the generic class of a parameterized type with exactly one type argument.<br>
     * <p/>
     * e.g. A<String> -> String, A<Integer> -> Integer<br>
     * e.g. A<Integer[]> -> Integer[]<br>
     * <p/>
     * If the type is not parameterized or has more than one type argument, <code>null</code> is returned.<br>
     *
     * @param parameterizedType the Generic type
     * @return the Class for the generic type, otherwise is null
     * @throws IllegalArgumentException when the generic type is unsupport
     */
    public static Class<?> getGenericClass(Type parameterizedType)
        throws IllegalArgumentException
    {
        if (!(parameterizedType instanceof ParameterizedType))
        {
            return null;
        }

        ParameterizedType type = (ParameterizedType) parameterizedType;
        Type[] genericTypes = type.getActualTypeArguments();
        // Types with zero type arguments, or with two or more such as Map<K,V>, yield null.
        if (genericTypes.length != 1)
        {
            return null;
        }

        Type genericType = genericTypes[0];

        if (genericType instanceof Class)
        {
            return (Class<?>) genericType;
        }
        else if (genericType instanceof GenericArrayType)
        {
            GenericArrayType arrayType = (GenericArrayType) genericType;
            Type t = arrayType.getGenericComponentType();
            if (t instanceof Class)
            {
                Class<?> c = (Class<?>) t;
                try
                {
                    // A zero-length array of the component is built to get its array class, for
                    // example Integer to Integer[].
                    Object o = Array.newInstance(c, 0);
                    return o.getClass();
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException(e);
                }
            }
            else
            {
                // Type variables and nested generics, such as List<T>[], are not supported.
                throw new IllegalArgumentException("Generic type, " + genericType + ", not support for parameter " + parameterizedType);
            }
        }
        else
        {
            throw new IllegalArgumentException("Generic type, " + genericType + ", not support for parameter " + parameterizedType);
        }
    }

    /**
     * Finds a static Method of the specified class, return <code>null</code> if not exists by the specified class.
     * <p/>
     * Use the name "valueOf" and one parameter whose type is String
     *
     * @param c
     * @param <T>
     * @return T.valueOf method
     */
    public static <T> Method getValueOfStringMethod(Class<T> c)
    {
        try
        {
            // not use the getMethod, only search in the required class.

            Method m = c.getDeclaredMethod("valueOf", String.class);
            return Modifier.isStatic(m.getModifiers()) ? m : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Finds the public constructor of the specified class taking a single java.lang.String parameter,<br>
     * return <code>null</code> if there no such constructor for the specified class<br>
     *
     * @param c
     * @param <T>
     * @return
     */
    public static <T> Constructor<T> getStringConstructor(Class<T> c)
    {
        try
        {
            return c.getConstructor(String.class);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Get all declared fields of the specified class.
     * <p/>
     * If the recursion argument is true, then return the fields from the class and its super class, but not contains <br>
     * the super class(java.lang.Object) and the field in the super class(java.lang.Object). If the super class has <br>
     * a field of the same name of its sub class, then only return the one of its sub class.
     * <p/>
     *
     * @param c         the specified class
     * @param recursion indicates whether contains the field of its super class.
     * @return a collection of the fields
     */
    public static List<Field> getAllDeclaredFields(Class<?> c, boolean recursion)
    {
        List<Field> fieldList = new ArrayList<Field>();

        if (!recursion)
        {
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields)
            {
                fieldList.add(field);
            }
            return fieldList;
        }

        // Records names already seen so a subclass field hides a superclass field of the same
        // name; the subclass is visited first.
        Set<String> nameSet = new HashSet<String>();
        // do not get the fields of super class from java.lang.Object

        while (!Object.class.equals(c) && c != null)
        {
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields)
            {
                if (nameSet.add(field.getName()))
                {
                    fieldList.add(field);
                }
            }
            c = c.getSuperclass();
        }
        return fieldList;
    }

    /**
     * Find a single {@link Annotation} of $annotationType$ from the supplied {@link Method},<br>
     * traversing the super classes if not found on the supplied Method itself.<br>
     * <p/>
     * Only annotations with {@link java.lang.annotation.RetentionPolicy#RUNTIME} retention can be found.<br>
     * <p/>
     *
     * @param <A>            the annotationType generic type
     * @param method         the Method to search on
     * @param annotationType the Class object corresponding to the annotation type
     * @return the annotation found, or <code>null</code> if none found
     */
    public static <A extends Annotation> A findAnnotation(Method method, Class<A> annotationType)
    {
        A annotation = method.getAnnotation(annotationType);
        Class<?> cl = method.getDeclaringClass();
        // Climbs only the superclass chain; annotations on interface methods are never found.
        while (annotation == null)
        {
            cl = cl.getSuperclass();
            if (cl == null || cl == Object.class)
            {
                break;
            }
            try
            {
                // Only an exact match on name and parameter types counts; a missing method just
                // moves the search up a level.
                Method equivalentMethod = cl.getDeclaredMethod(method.getName(), method.getParameterTypes());
                annotation = equivalentMethod.getAnnotation(annotationType);
            }
            catch (NoSuchMethodException ex)
            {
                // Skip this cl class - allows to look on super classes
            }
        }
        return annotation;
    }

    /**
     * Convert the value to the primitive (boxed) value of the given class.<br>
     * A <code>null</code> value yields the primitive default, and a {@link Number} value <br>
     * may lose precision when converted to a narrower type.<br>
     * If the class is not a primitive or primitive wrapper type, the value is returned unchanged.<br>
     *
     * @param v     the value to convert
     * @param clazz the primitive Class object
     * @return an primitive type value
     */
    public static Object convertPrimitive(Object v, Class<?> clazz)
    {
        if (boolean.class.equals(clazz) || Boolean.class.equals(clazz))
        {
            // Non-Boolean values throw ClassCastException; numbers are not converted to boolean.
            return (v == null) ? false : ((Boolean) v).booleanValue();
        }
        else if (char.class.equals(clazz) || Character.class.equals(clazz))
        {
            return (v == null) ? (char) 0 : ((Character) v).charValue();
        }
        else if (byte.class.equals(clazz) || Byte.class.equals(clazz))
        {
            // Narrowing can wrap around; for example, 300 becomes byte 44.
            return (v == null) ? (byte) 0 : ((Number) v).byteValue();
        }
        else if (short.class.equals(clazz) || Short.class.equals(clazz))
        {
            return (v == null) ? (short) 0 : ((Number) v).shortValue();
        }
        else if (int.class.equals(clazz) || Integer.class.equals(clazz))
        {
            return (v == null) ? 0 : ((Number) v).intValue();
        }
        else if (long.class.equals(clazz) || Long.class.equals(clazz))
        {
            return (v == null) ? 0L : ((Number) v).longValue();
        }
        else if (float.class.equals(clazz) || Float.class.equals(clazz))
        {
            return (v == null) ? 0.0f : ((Number) v).floatValue();
        }
        else if (double.class.equals(clazz) || Double.class.equals(clazz))
        {
            return (v == null) ? 0.0 : ((Number) v).doubleValue();
        }
        return v;
    }

    /**
     * Copy the elements of the $array$ but convert them if is an array type or primitive|Number type. <br>
     * otherwise copy the elements directly.
     *
     * @param array     a Object array or an array like the [[I(int), [[java.lang.Integer; argument
     * @param compType  the component class type of the new array
     * @return a new Array
     */
    public static Object convertArray(Object array, Class<?> compType)
    {
        if (array == null)
        {
            return null;
        }
        // If the component type already matches, the same array is returned, not a copy.
        if (compType.equals(array.getClass().getComponentType()))
        {
            return array;
        }
        int len = Array.getLength(array);
        Object objs = Array.newInstance(compType, len);
        if (compType.isArray())
        {
            for (int i = 0; i < len; i++)
            {
                Object obj = Array.get(array, i);
                // Nested arrays are converted one level at a time, for example int[][] to
                // Integer[][].
                Array.set(objs, i, convertArray(obj, compType.getComponentType()));
            }
        }
        else if (compType.isPrimitive() || Number.class.isAssignableFrom(compType))
        {
            for (int i = 0; i < len; i++)
            {
                Object obj = Array.get(array, i);
                Array.set(objs, i, convertPrimitive(obj, compType));
            }
        }
        else
        {
            // arraycopy throws ArrayStoreException if the elements do not fit compType.
            System.arraycopy(array, 0, objs, 0, len);
        }
        return objs;
    }

    public static synchronized BeanUtilsBean getBeanUtilsInstance()
    {
        // Synchronized, so no caller sees the instance before its converters are registered.
        if (beanUtilsBean == null)
        {
            beanUtilsBean = new BeanUtilsBean2();
            // Registers converters that throw on bad input, use no default values, and give arrays
            // a default size of 0.
            beanUtilsBean.getConvertUtils().register(false, false, 0);
        }
        return beanUtilsBean;
    }

    public static Method getReadMethod(Class<?> clazz, String propName)
    {
        PropertyDescriptor[] descriptors = getBeanUtilsInstance().getPropertyUtils().getPropertyDescriptors(clazz);
        if (descriptors != null)
        {
            for (int i = 0; i < descriptors.length; i++)
            {
                // Returns the first descriptor whose name matches; an unknown propName gives null.
                if (propName.equals(descriptors[i].getName()))
                {
                    return getBeanUtilsInstance().getPropertyUtils().getReadMethod(descriptors[i]);
                }
            }
            return null;
        }
        return null;
    }

    public static Method getWriteMethod(Class<?> clazz, String propName)
    {
        PropertyDescriptor[] descriptors = getBeanUtilsInstance().getPropertyUtils().getPropertyDescriptors(clazz);
        if (descriptors != null)
        {
            for (int i = 0; i < descriptors.length; i++)
            {
                if (propName.equals(descriptors[i].getName()))
                {
                    return getBeanUtilsInstance().getPropertyUtils().getWriteMethod(descriptors[i]);
                }
            }
            return null;
        }
        return null;
    }

    public static Object getProperty(Object obj, String propName)
        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
    {
        return getBeanUtilsInstance().getPropertyUtils().getProperty(obj, propName);
    }

    public static void setProperty(Object obj, String propName, Object propValue)
        throws IllegalAccessException, InvocationTargetException
    {
        // Goes through BeanUtils conversion, so a String value can be converted to the property's
        // type.
        getBeanUtilsInstance().setProperty(obj, propName, propValue);
    }
}
