package org.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set kept in an array list, in the order its elements were added.
 */
public class ArraySet<E> extends AbstractSet<E> implements Serializable
{
  private static final long serialVersionUID = -4167293541083129406L;

  private final ArrayList<E> elements = new ArrayList<E>();

  @Override
  public boolean add(E element)
  {
    if (elements.contains(element))
      return false;
    return elements.add(element);
  }

  @Override
  public Iterator<E> iterator()
  {
    return elements.iterator();
  }

  @Override
  public int size()
  {
    return elements.size();
  }
}
