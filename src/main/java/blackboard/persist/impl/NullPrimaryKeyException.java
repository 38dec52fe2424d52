/*
 * Signals a persistence failure for an object that has no primary key, using a fixed message.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;

public class NullPrimaryKeyException extends PersistenceException
{
  public NullPrimaryKeyException()
  {
    super("There is no primary key defined for this object.");
  }

  private static final long serialVersionUID = 4123607332976179925L;
}
