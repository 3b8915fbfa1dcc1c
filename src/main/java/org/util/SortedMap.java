package org.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A HashMap that keeps its entries in a list order and reaches them by index too. put appends a
 * new key at the end and keeps an existing key where it is; insert and move place a key at an
 * index. Every method locks the map, so a caller may lock it for a run of calls. keySet, values
 * and entrySet are ordered copies.
 */
public class SortedMap<K, V> extends HashMap<K, V>
{
  private static final long serialVersionUID = 2791326442563514357L;

  private final ArrayList<K> keys;

  public SortedMap()
  {
    this(16);
  }

  public SortedMap(int capacity)
  {
    super(capacity);
    keys = new ArrayList<K>(capacity);
  }

  @Override
  public synchronized void clear()
  {
    keys.clear();
    super.clear();
  }

  /**
   * Replaces the content of dst with this map's entries, in this order.
   */
  public synchronized void cloneMap(SortedMap<K, V> dst)
  {
    dst.clear();
    dst.putAll(this);
  }

  @Override
  public synchronized boolean containsKey(Object key)
  {
    return super.containsKey(key);
  }

  @Override
  public synchronized boolean containsValue(Object value)
  {
    return super.containsValue(value);
  }

  @Override
  public synchronized Set<Map.Entry<K, V>> entrySet()
  {
    LinkedHashMap<K, V> copy = new LinkedHashMap<K, V>();
    for (K key : keys)
      copy.put(key, super.get(key));
    return copy.entrySet();
  }

  @Override
  public synchronized V get(Object key)
  {
    return super.get(key);
  }

  /**
   * The value at index, in list order.
   */
  public synchronized V get(int index)
  {
    return super.get(keys.get(index));
  }

  /**
   * The index of key, or -1.
   */
  public synchronized int indexOf(Object key)
  {
    return keys.indexOf(key);
  }

  /**
   * Puts key at index (0 is the first place); a key already held moves there with the new value.
   */
  public synchronized void insert(int index, K key, V value)
  {
    if (super.containsKey(key))
      keys.remove(key);
    keys.add(Math.min(index, keys.size()), key);
    super.put(key, value);
  }

  @Override
  public synchronized boolean isEmpty()
  {
    return keys.isEmpty();
  }

  @Override
  public synchronized Set<K> keySet()
  {
    return new LinkedHashSet<K>(keys);
  }

  /**
   * Moves a held key to index dst; an unknown key is ignored.
   */
  public synchronized void move(int dst, K key)
  {
    if (keys.remove(key))
      keys.add(Math.min(dst, keys.size()), key);
  }

  @Override
  public synchronized V put(K key, V value)
  {
    return append(key, value);
  }

  @Override
  public synchronized void putAll(Map<? extends K, ? extends V> paramMap)
  {
    for (Map.Entry<? extends K, ? extends V> entry : paramMap.entrySet())
      append(entry.getKey(), entry.getValue());
  }

  @Override
  public synchronized V putIfAbsent(K key, V value)
  {
    boolean had = super.containsKey(key);
    V result = super.putIfAbsent(key, value);
    track(key, had);
    return result;
  }

  @Override
  public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction)
  {
    boolean had = super.containsKey(key);
    V result = super.computeIfAbsent(key, mappingFunction);
    track(key, had);
    return result;
  }

  @Override
  public synchronized V compute(K key,
      BiFunction<? super K, ? super V, ? extends V> remappingFunction)
  {
    boolean had = super.containsKey(key);
    V result = super.compute(key, remappingFunction);
    track(key, had);
    return result;
  }

  @Override
  public synchronized V merge(K key, V value,
      BiFunction<? super V, ? super V, ? extends V> remappingFunction)
  {
    boolean had = super.containsKey(key);
    V result = super.merge(key, value, remappingFunction);
    track(key, had);
    return result;
  }

  // Brings the keys list in line with the table after a call that may add or drop key.
  private void track(K key, boolean had)
  {
    if (super.containsKey(key) != had)
    {
      if (had)
        keys.remove(key);
      else
        keys.add(key);
    }
  }

  // Not overridable, so a subclass that reports each change reports a putAll once.
  private V append(K key, V value)
  {
    if (!super.containsKey(key))
      keys.add(key);
    return super.put(key, value);
  }

  @Override
  public synchronized V remove(Object key)
  {
    keys.remove(key);
    return super.remove(key);
  }

  /**
   * Puts value under key in the place of replacedKey, which goes; without replacedKey it is a
   * put. Returns the value replacedKey had.
   */
  public synchronized V replace_2(K key, K replacedKey, V value)
  {
    if (!super.containsKey(replacedKey))
    {
      append(key, value);
      return null;
    }
    if (!Objects.equals(key, replacedKey) && super.containsKey(key))
    {
      keys.remove(key);
      super.remove(key);
    }
    keys.set(keys.indexOf(replacedKey), key);
    V old = super.remove(replacedKey);
    super.put(key, value);
    return old;
  }

  public synchronized void reverseOrder()
  {
    Collections.reverse(keys);
  }

  @Override
  public synchronized int size()
  {
    return keys.size();
  }

  @Override
  public synchronized Collection<V> values()
  {
    List<V> values = new ArrayList<V>(keys.size());
    for (K key : keys)
      values.add(super.get(key));
    return values;
  }
}
