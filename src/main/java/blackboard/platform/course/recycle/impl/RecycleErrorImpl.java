/*
 * Immutable message and cause pair reported for a failed recycle step. The stored cause is the
 * innermost throwable of the given chain, not the wrapper passed in.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.platform.course.recycle.RecycleError;

/**
 * Default implementation for {@link RecycleError}.
 * 
 */
public class RecycleErrorImpl implements RecycleError
{
  private Throwable _cause;
  private String _message;

  public RecycleErrorImpl(String message, Throwable cause)
  {
    _message = message;
    _cause = getRootCause(cause);
  }

  public Throwable getCause()
  {
    return _cause;
  }

  public String getMessage()
  {
    return _message;
  }

  /**
   * Follows getCause() until it returns null. For a RuntimeException wrapping a
   * PersistenceException wrapping an SQLException, the SQLException is kept; null input gives
   * null.
   */
  private Throwable getRootCause(Throwable t)
  {
    if(null == t)
    {
      return null;
    }

    Throwable cause = t;
    while(null != cause.getCause())
    {
      cause = cause.getCause();
    }

    return cause;
  }
}
