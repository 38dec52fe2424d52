/*
 * Declares the database persister for reviews and how to obtain it. Each delete and persist comes
 * in two forms, with and without a caller-supplied connection, and all of them take the object map
 * of the review rows. Default.getInstance asks the database persistence manager for the persister
 * registered under the name held in TYPE.
 */
package blackboard.platform.contentarea.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Review;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Stores and deletes Review objects in the database.
 */
public abstract interface ReviewDbPersister extends Persister
{
  /**
   * The registration name; getInstance passes the same literal, so the two must change together.
   */
  public static final String TYPE = "ReviewDbPersister";

  public abstract void deleteById(DbObjectMap oMap, Id reviewId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Same delete, without a caller-supplied connection.
   */
  public abstract void deleteById(DbObjectMap oMap, Id reviewId)
    throws KeyNotFoundException, PersistenceException;

  public abstract void persist(DbObjectMap oMap, Review review, Connection con)
    throws ValidationException, PersistenceException;

  /**
   * Same persist, without a caller-supplied connection.
   */
  public abstract void persist(DbObjectMap oMap, Review review)
    throws ValidationException, PersistenceException;

  /**
   * Looks the persister up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    public static ReviewDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The result is cast to ReviewDbPersister, so anything else registered under this name fails
      // with ClassCastException.
      return (ReviewDbPersister)pm.getPersister("ReviewDbPersister");
    }
  }
}

