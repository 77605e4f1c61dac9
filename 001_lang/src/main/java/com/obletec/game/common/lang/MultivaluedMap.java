/*
 * Groups many values under one key: an outer HashMap maps each key to a collection built by
 * createCollection from the class given to the constructor, ArrayList by default. add and addAll
 * create that collection on first use and store it only if the add changed it. Removing an element
 * through remove(key, value) or the values iterator drops a key whose collection empties. The Map
 * methods expose the outer map itself, and totalValues gives a live flat view of all values.
 */
package com.obletec.game.common.lang;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.iterators.IteratorChain;

public class MultivaluedMap<K, V>
  implements Map<K, Collection<V>>, Cloneable
{
  private final Map<K, Collection<V>> dataMap = new HashMap<>();
  /**
   * Raw class instantiated by createCollection; without an accessible no-argument constructor the
   * first add for a new key throws IllegalArgumentException.
   */
  private final Class<? extends Collection> collClazz;
  private transient Collection<V> totalValues;

  public MultivaluedMap()
  {
    this(ArrayList.class);
  }

  public MultivaluedMap(Class<? extends Collection> collClazz)
  {
    this.collClazz = collClazz;
  }

  /**
   * Returns the collection's own add result; with the ArrayList default a repeated value is kept
   * twice, so add("a",1) twice gives a=[1, 1].
   */
  public boolean add(K key, V value)
  {
    Collection<V> coll = get(key);
    if (coll == null) {
      coll = createCollection();
      if (coll.add(value)) {
        put(key, coll);
        return true;
      }
      return false;
    }

    return coll.add(value);
  }

  public boolean addAll(K key, Collection<V> values)
  {
    // Returns false without touching the map when there is nothing to add.
    if ((values == null) || (values.size() == 0)) return false;

    Collection<V> coll = get(key);
    if (coll == null) {
      coll = createCollection();
      if (coll.addAll(values)) {
        put(key, coll);
        return true;
      }
      return false;
    }

    return coll.addAll(values);
  }

  /**
   * Overrides Map's two-argument remove: it removes one matching element from the key's collection
   * rather than the whole entry. With a=[1, 1], remove("a",1) leaves a=[1].
   */
  public boolean remove(Object key, Object value)
  {
    Collection<V> coll = get(key);
    if (coll == null) return false;

    if (coll.remove(value)) {
      if (coll.isEmpty()) remove(key);

      return true;
    }

    return false;
  }

  public boolean contains(K key, V value)
  {
    Collection<V> coll = get(key);
    if ((coll == null) || (!coll.contains(value))) return false;

    return true;
  }

  public boolean isEmpty(K key)
  {
    Collection<V> coll = get(key);
    if ((coll == null) || (coll.isEmpty())) return true;

    return false;
  }

  /**
   * Leaves the emptied collection stored, so containsKey(key) stays true.
   */
  public void clear(K key)
  {
    Collection<V> coll = get(key);
    if (coll != null) coll.clear(); 
  }

  /**
   * Counts elements, duplicates included: a=[1, 1] and b=[2] give 3, while size() gives 2.
   */
  public int totalSize()
  {
    Collection<Collection<V>> values = values();
    int totalSize = 0;
    for (Collection<V> coll : values) {
      totalSize += coll.size();
    }
    return totalSize;
  }

  public Collection<V> totalValues()
  {
    Collection<V> vs = this.totalValues;
    return vs != null ? vs : (this.totalValues = new TotalValues());
  }

  protected Collection<V> createCollection()
  {
    try {
      return this.collClazz.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Can not instance collection class: " + this.collClazz, e);
    }
  }

  public boolean containsKey(Object key)
  {
    return this.dataMap.containsKey(key);
  }

  /**
   * Matches whole collections; contains(key, value) checks single elements.
   */
  public boolean containsValue(Object value)
  {
    return this.dataMap.containsValue(value);
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet()
  {
    return this.dataMap.entrySet();
  }

  public Collection<V> get(Object key)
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

  public Collection<V> put(K key, Collection<V> value)
  {
    return this.dataMap.put(key, value);
  }

  public void putAll(Map<? extends K, ? extends Collection<V>> m)
  {
    this.dataMap.putAll(m);
  }

  public Collection<V> remove(Object key)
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

  public Collection<Collection<V>> values()
  {
    return this.dataMap.values();
  }

  /**
   * Shallow: the clone shares dataMap and the cached view with this map.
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
     * Each call takes the keys present at that moment and chains one iterator per key.
     */
    public Iterator<V> iterator()
    {
      IteratorChain chain = new IteratorChain();
      Set<K> keys = MultivaluedMap.this.keySet();
      for (K key : keys) {
        chain.addIterator(new ValuesIterator(key));
      }
      return chain;
    }

    public int size()
    {
      return MultivaluedMap.this.totalSize();
    }

    public void clear() {
      MultivaluedMap.this.clear();
    }
  }

  private class ValuesIterator
    implements Iterator<V>
  {
    private final K key;
    private final Collection<V> values;
    private final Iterator<V> iterator;

    public ValuesIterator(K key)
    {
      this.key = key;
      this.values = MultivaluedMap.this.get(key);
      this.iterator = this.values.iterator();
    }

    /**
     * Keeps the rule that no key maps to an empty collection.
     */
    public void remove()
    {
      this.iterator.remove();
      if (this.values.isEmpty())
        MultivaluedMap.this.remove(this.key);
    }

    public boolean hasNext()
    {
      return this.iterator.hasNext();
    }

    public V next() {
      return this.iterator.next();
    }
  }
}
