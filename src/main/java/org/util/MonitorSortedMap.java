/*
 * Each mutating operation of the ordered map is wrapped so that, after the superclass has applied
 * it, one optional listener is notified. The listener gets no arguments, so a receiver must
 * re-read the map to see what changed. It fires on every call that returns normally, even one that
 * changed nothing.
 */
package org.util;

import java.util.Map;

public class MonitorSortedMap<K, V> extends SortedMap<K, V>
{
  private static final long serialVersionUID = -6339849747577563531L;

  /**
   * Argument-free callback run once per overridden mutation call, including a whole putAll batch.
   */
  public interface MapChangedListener
  {
    public void mapChanged();
  }

  /**
   * Null by default, which turns notification off; only one listener is held, so setting another
   * replaces it.
   */
  private MapChangedListener mapChangedListener;

  @Override
  public synchronized void clear()
  {
    super.clear();
    // Runs after super returns, so the listener sees the map already changed; in synchronized
    // overrides this map's lock is still held.
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
  }

  public MapChangedListener getMapChangedListener()
  {
    return mapChangedListener;
  }

  @Override
  public synchronized void insert(int index, K key, V value)
  {
    super.insert(index, key, value);
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
  }

  @Override
  public synchronized void move(int dst, K key)
  {
    super.move(dst, key);
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
  }

  @Override
  public synchronized V put(K key, V value)
  {
    V ret = super.put(key, value);
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
    return ret;
  }

  @Override
  public synchronized void putAll(Map<? extends K, ? extends V> paramMap)
  {
    super.putAll(paramMap);
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
  }

  @Override
  public synchronized V remove(Object key)
  {
    // The listener is notified even when the key was absent and ret is null.
    V ret = super.remove(key);
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
    return ret;
  }

  @Override
  public synchronized V replace_2(K key, K replacedKey, V value)
  {
    V ret = super.replace_2(key, replacedKey, value);
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
    return ret;
  }

  @Override
  public void reverseOrder()
  {
    super.reverseOrder();
    if (mapChangedListener != null)
      mapChangedListener.mapChanged();
  }

  public void setMapChangedListener(MapChangedListener mapChangedListener)
  {
    this.mapChangedListener = mapChangedListener;
  }

}
