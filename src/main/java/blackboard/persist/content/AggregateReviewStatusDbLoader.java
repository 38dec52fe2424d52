/*
 * Declares the loader that lists AggregateReviewStatus entries for a course, with and without a
 * caller's Connection, plus a Default holder that fetches the registered implementation.
 */
package blackboard.persist.content;

import blackboard.data.content.AggregateReviewStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public abstract interface AggregateReviewStatusDbLoader extends Loader
{
  /**
   * The key under which the implementation is registered; getInstance looks up the same string.
   */
  public static final String TYPE = "AggregateReviewStatusDbLoader";

  public abstract List<AggregateReviewStatus> loadByCourseId(Id courseId)
    throws PersistenceException;

  public abstract List<AggregateReviewStatus> loadByCourseId(Id courseId, Connection con)
    throws PersistenceException;

  public static final class Default
  {
    public static AggregateReviewStatusDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the object registered under this name does not
      // implement this interface.
      return (AggregateReviewStatusDbLoader)pm.getLoader("AggregateReviewStatusDbLoader");
    }
  }
}
