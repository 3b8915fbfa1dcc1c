/*
 * A FIFO queue over a Vector for producer and consumer threads. enQueue appends and wakes one
 * thread waiting in deQueue or popQueue, which take from the head or the tail. The take methods
 * wait at most once, so they return null if woken, interrupted or timed out while the queue is
 * still empty. The unsynchronized methods rely only on the Vector's own lock, not this object's
 * monitor.
 */
package org.util;

import java.util.Vector;

import org.mivetra.Logger;

/**
 * 泛型类, 基于 Vector 的队列. 这个类是同步的.
 * 这个类对象的enQueue, deQueue被两个线程或者多个线程访问.
 *
 */
public class SynchronizedQueue <T> 
{
  private final Vector<T> queue;
  /**
   * Named by the constructor argument and used only for debug traces around waits.
   */
  private final Logger logger;

  public SynchronizedQueue(String name) 
  {
    queue = new Vector<T>();
    logger = Logger.getLogger(name);
  }

  public void clear()
  {
    queue.removeAllElements();
  }

  public boolean contains(T element)
  {
    return queue.contains(element);
  }

  /**
   * Waits with no limit for an enQueue notify; an interrupt is logged and swallowed rather than
   * rethrown.
   */
  public synchronized T deQueue() {
    if (queue.isEmpty()) {
      try {
        logger.DEBUG("is going to sleep ...");
        wait();
        logger.DEBUG("is waked up");
      } catch (InterruptedException e) {
        logger.DEBUG("deQueue#wait failed: " + e.getMessage());
      }
    }

    // Checked again because wait can return with nothing queued, so callers must handle null.
    if (queue.isEmpty())
      return null;
    T ret = queue.firstElement();
    queue.removeElementAt(0);
    return ret;
  }

  /**
   * Waits at most timeout milliseconds; zero waits without limit, and a negative value makes wait
   * throw IllegalArgumentException.
   */
  public synchronized T deQueue(long timeout) {
    if (queue.isEmpty()) {
      try {
        logger.DEBUG(" is going to sleep ..."); 
        wait(timeout);
        logger.DEBUG(" is waked up");
      } catch (InterruptedException e) {
        logger.DEBUG("deQueue#wait failed: " + e.getMessage());
      }
    }

    if (queue.isEmpty())
      return null;

    T ret = queue.elementAt(0);
    queue.removeElementAt(0);
    return ret;
  }

  public synchronized void enQueue(T element) 
  {
    queue.add(element);
    // A single notify wakes one waiter, matching the one element just added.
    notify();
  }

  public Object get(int index)
  {
    // An index past the end yields null, but a negative index still reaches Vector.get and throws.
    if(index < queue.size())
      return queue.get(index);
    else
      return null;
  }

  /**
   * Takes the last element, so it pops like a stack, while waiting just as deQueue does.
   */
  public synchronized T popQueue()
  {
    if(queue.isEmpty()) 
    {
      try 
      {
        logger.DEBUG("is going to sleep ...");
        wait();

        logger.DEBUG("is waked up");
      } 
      catch (InterruptedException e)
      {
        logger.DEBUG("deQueue#wait failed: " + e.getMessage());
      }
    }

    if (queue.isEmpty())
      return null;

    T ret = queue.lastElement();
    queue.removeElementAt(queue.size()-1);
    return ret;
  }

  public boolean remove(T element)
  {
    return queue.removeElement(element);
  }

  public int size() {
    return queue.size();
  }

  public T[] toArray(T[] ts)
  {
    return queue.toArray(ts);
  }

}
