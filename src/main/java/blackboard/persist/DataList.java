package blackboard.persist;

import java.util.List;

/**
 * A list whose elements are read from the database as they are reached; it holds database
 * resources until it is closed.
 */
public interface DataList<E> extends List<E>
{
  public void close();
}
