package blackboard.persist;

import java.util.Iterator;

/**
 * An iterator over a <code>DataList</code>; closing it closes the list.
 */
public interface DataListIterator<E> extends Iterator<E>
{
  public void close();
}
