/*
 * Stores values under a pair of keys: an outer HashMap maps each key to an inner map of subkey to
 * value, and the Map methods expose that outer map itself. Inner maps are made on demand by
 * createMap from the class given to the constructor. The pair-key methods reach them through
 * get(key). remove_2 and the values iterator drop a key once its inner map empties, and
 * totalValues gives a live view over every inner value.
 */
package com.obletec.game.common.lang;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.iterators.IteratorChain;

public class MultimappedMap<K, SK, V>
  implements Map<K, Map<SK, V>>, Cloneable
{
  private final Map<K, Map<SK, V>> dataMap = new HashMap<>();
  /**
   * Raw class instantiated by createMap; without an accessible no-argument constructor the first
   * add for a new key throws IllegalArgumentException.
   */
  private final Class<? extends Map> mapClazz;
  /**
   * Made lazily by totalValues and reads current data on each call, so one view serves for the
   * map's life.
   */
  private transient Collection<V> totalValues;

  public MultimappedMap()
  {
    this(HashMap.class);
  }

  public MultimappedMap(Class<? extends Map> mapClazz)
  {
    this.mapClazz = mapClazz;
  }

  /**
   * Returns the subkey's previous value or null; for a new key the inner map is filled before
   * being stored. Example: add("a","x",1) on an empty map gives {a={x=1}} and returns null.
   */
  public V add(K key, SK subkey, V value)
  {
    Map<SK, V> map = get(key);
    if (map == null) {
      map = createMap();
      V r = map.put(subkey, value);
      put(key, map);
      return r;
    }
    return map.put(subkey, value);
  }

  public void addAll(K key, Map<? extends SK, ? extends V> values)
  {
    // Nothing to add means no empty inner map is created for the key.
    if ((values == null) || (values.size() == 0)) return;

    Map<SK, V> map = get(key);
    if (map == null) {
      map = createMap();
      map.putAll(values);
      put(key, map);
    }
    else {
      map.putAll(values);
    }
  }

  public V remove_2(K key, SK subkey)
  {
    Map<SK, V> map = get(key);
    if (map == null) return null;

    V r = map.remove(subkey);
    // Dropping the emptied inner map keeps keySet and size() from counting keys that hold nothing.
    if (map.isEmpty()) remove(key);

    return r;
  }

  public V get(K key, SK subkey)
  {
    Map<SK, V> map = get(key);
    if (map == null) return null;

    return map.get(subkey);
  }

  public boolean containsKey(K key, SK subkey)
  {
    Map<SK, V> map = get(key);
    if ((map == null) || (!map.containsKey(subkey))) return false;

    return true;
  }

  public boolean containsValue(K key, V value)
  {
    Map<SK, V> map = get(key);
    if ((map == null) || (!map.containsValue(value))) return false;

    return true;
  }

  public boolean isEmpty(K key)
  {
    Map<SK, V> map = get(key);
    if ((map == null) || (map.isEmpty())) return true;

    return false;
  }

  /**
   * Unlike remove_2, the emptied inner map stays stored, so containsKey(key) remains true.
   */
  public void clear(K key)
  {
    Map<SK, V> map = get(key);
    if (map != null) map.clear();
  }

  /**
   * Sums inner sizes: with a={x,y} and b={z} this returns 3 while size() returns 2.
   */
  public int totalSize()
  {
    Collection<Map<SK, V>> values = values();
    int totalSize = 0;
    for (Map<SK, V> map : values) {
      totalSize += map.size();
    }
    return totalSize;
  }

  public Collection<V> totalValues()
  {
    Collection<V> vs = this.totalValues;
    return vs != null ? vs : (this.totalValues = new TotalValues());
  }

  protected Map<SK, V> createMap()
  {
    try {
      return this.mapClazz.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Can not instance map class: " + this.mapClazz, e);
    }
  }

  public boolean containsKey(Object key)
  {
    return this.dataMap.containsKey(key);
  }

  /**
   * Matches whole inner maps; the two-argument overload looks inside one key's map.
   */
  public boolean containsValue(Object value)
  {
    return this.dataMap.containsValue(value);
  }

  public Set<Map.Entry<K, Map<SK, V>>> entrySet()
  {
    return this.dataMap.entrySet();
  }

  public Map<SK, V> get(Object key)
  {
    return this.dataMap.get(key);
  }

  public boolean isEmpty()
  {
    return this.dataMap.isEmpty();
  }

  public Set<K> keySet()
  {
    return this.dataMap.keySet();
  }

  public Map<SK, V> put(K key, Map<SK, V> value)
  {
    return this.dataMap.put(key, value);
  }

  public void putAll(Map<? extends K, ? extends Map<SK, V>> m)
  {
    this.dataMap.putAll(m);
  }

  public Map<SK, V> remove(Object key)
  {
    return this.dataMap.remove(key);
  }

  public void clear()
  {
    this.dataMap.clear();
  }

  public int size()
  {
    return this.dataMap.size();
  }

  public Collection<Map<SK, V>> values()
  {
    return this.dataMap.values();
  }

  /**
   * Object.clone copies fields, so the clone shares dataMap and the cached view with this map.
   */
  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
  }

  public String toString()
  {
    return this.dataMap.toString();
  }

  private class TotalValues extends AbstractCollection<V>
  {
    private TotalValues()
    {
    }

    /**
     * Each call builds one ValuesIterator per key present at that moment and chains them in keySet
     * order.
     */
    public Iterator<V> iterator()
    {
      IteratorChain chain = new IteratorChain();
      Set<K> keys = MultimappedMap.this.keySet();
      for (K key : keys) {
        chain.addIterator(new ValuesIterator(key));
      }
      return chain;
    }

    public int size()
    {
      return MultimappedMap.this.totalSize();
    }

    public void clear() {
      MultimappedMap.this.clear();
    }
  }

  private class ValuesIterator
    implements Iterator<V>
  {
    private final K key;
    private final Map<SK, V> values;
    private final Iterator<Map.Entry<SK, V>> iterator;

    public ValuesIterator(K key)
    {
      this.key = key;
      this.values = MultimappedMap.this.get(key);
      this.iterator = this.values.entrySet().iterator();
    }

    /**
     * Also drops the key when its inner map empties, matching remove_2.
     */
    public void remove()
    {
      this.iterator.remove();
      if (this.values.isEmpty())
        MultimappedMap.this.remove(this.key);
    }

    public boolean hasNext()
    {
      return this.iterator.hasNext();
    }

    public V next() {
      return this.iterator.next().getValue();
    }
  }
}
