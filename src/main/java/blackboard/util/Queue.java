package blackboard.util;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class maintains a queue using the using Vector as the storage device.
 *
 */
public class Queue
{
  // private data
  private Vector<Object> _vector;

  /**
   * Creates a Queue with default size.
   */
  public Queue()
  {
    this(10);
  }

  /**
  * Creates a Queue with specified size.
  *
  * @param initialSize the Queue capacity
  */
  public Queue(int initialSize)
  {
    _vector = new Vector<Object>(initialSize);
  }

  /**
   * Put an object onto the queue.
   *
   * The object is added to the end of the queue. Notify impatient waiters.
   *
   * @param item object to be put at the end of the queue
   */
  public final void put(Object item)
  {
    synchronized (_vector)
    {
      _vector.addElement(item);
      // wake up waiting threads
      _vector.notify();
    }
  }

  /**
   * Remove first item on the queue; block if the queue is empty.
   *
   * First waits for the Vector to become non-empty, then gets or removes the
   * first item in the vector. If the thread is interrupted while waiting,
   * this is logged and waiting continues.
   *
   * @return the resturned Object
   */
  public final Object remove()
  {
    synchronized (_vector)
    {
      // The loop guards against spurious wakeups and against another consumer taking the item
      // first.
      while (_vector.isEmpty())
      {
        try
        {
          _vector.wait();
        }
        catch (InterruptedException ex)
        {
          // The interrupt is swallowed and the thread's interrupted status stays cleared, so this
          // call keeps blocking.
          System.out.println("interrupted in wait..");
        }
      }
      Object item = _vector.firstElement();
      // A null item is never removed, so it stays at the head and every later remove returns null
      // again.
      if (item == null)
        System.out.println("null item in remove");
      else
        _vector.removeElement(item);
      return item;
    }
  }

  /**
   * This is similar to remove() but it throws an InterruptedException
   * rather than log and lose the exception.
   * 
   * @return the resturned Object
   * @throws InterruptedException the thread was interrupted while waiting for
   *  queue to get data.
   */
  public final Object doRemove() throws InterruptedException
  {
    synchronized (_vector)
    {
      while (_vector.isEmpty())
      {
        _vector.wait();
      }
      Object item = _vector.firstElement();
      if (item == null)
        System.out.println("null item in remove");
      else
        _vector.removeElement(item);
      return item;
    }
  }

  /**
   * Remove first item on the queue; do not block if the queue is empty.
   * Returns null if queue is empty.
   *
   * @return the resturned Object
   */
  public final Object nonBlockingRemove()
  {
    synchronized (_vector)
    {
      if (_vector.isEmpty())
        return null;
      Object item = _vector.firstElement();
      // A null head is returned but left in place, the same as in remove.
      if (item != null)
        _vector.removeElement(item);
      return item;
    }
  }

  /**
   * Return topmost object on the queue, without removing it.
   *
   * @return first object in Queue.
   * @throws NoSuchElementException if the queue is empty.
   */
  public final Object peek() throws NoSuchElementException
  {
    // non-synched is used for observing data
    return _vector.firstElement();
  }

  /**
   * Determine whether the queue is empty.
   *
   * @return result of isEmpty() on the _vector
   */
  public final boolean isEmpty()
  {
    return _vector.isEmpty();
  }

  /**
   * Removes all Objects from the vector.
   *
   */
  public final void removeAll()
  {
    // Unsynchronized on _vector; waiters are not notified.
    _vector.removeAllElements();
  }

  /**
   * Return current size of queue.
   *
   * @return numeric size of the Queue.
   */
  public final int size()
  {
    return _vector.size();
  }

}
