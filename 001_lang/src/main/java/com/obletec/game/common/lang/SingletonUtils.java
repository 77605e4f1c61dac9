/*
 * Caches one instance per class, built with its no-argument constructor on first request;
 * getDefault returns a shared cache.
 */
package com.obletec.game.common.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SingletonUtils
{
  private static final SingletonUtils DEFAULT = new SingletonUtils();

  private final Map<Class<?>, Object> singletonMap = new ConcurrentHashMap<>();

  public static SingletonUtils getDefault()
  {
    return DEFAULT;
  }

  public <T> T createSingleton(Class<T> clazz)
  {
    // Locking makes lookup and creation atomic, so this cache constructs each class at most once;
    // a failed construction stores nothing, and the next call retries.
    synchronized (this.singletonMap) {
      Object obj = this.singletonMap.get(clazz);
      if (obj == null) {
        try {
          obj = clazz.newInstance();
        } catch (Exception e) {
          throw new IllegalArgumentException("Can not instance singleton class: " + clazz, e);
        }
        this.singletonMap.put(clazz, obj);
      }
      return (T) obj;
    }
  }
}
