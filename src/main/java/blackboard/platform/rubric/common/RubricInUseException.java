/*
 * A PersistenceException with one fixed message, raised when a context cannot be deleted because a
 * rubric in it is in use.
 */
package blackboard.platform.rubric.common;

import blackboard.persist.PersistenceException;

/**
 * RubricInUseException
 */
 public class RubricInUseException extends PersistenceException
 {
   /**
    * Constructor
    */
    public RubricInUseException()
    {
      super("This context has a rubric which is in use and thus the context cannot be deleted");
    }
 }
