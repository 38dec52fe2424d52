/*
 * Declares lookups of Link records by id, by course, by referrer id with its type, and by
 * referred-to id with its type, each with and without a caller-supplied Connection. The nested
 * Default class fetches the registered implementation from the database persistence manager.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.Link;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Loads Link objects from the database.
 */
public abstract interface LinkDbLoader extends Loader
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "LinkDbLoader";

  public abstract Link loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract Link loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Link> loadByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Link> loadByCourseId(Id courseId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Pairs the referrer id with a Link.ReferrerType and yields a single Link.
   */
  public abstract Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType)
    throws KeyNotFoundException, PersistenceException;

  public abstract Link loadByReferrerIdAndType(Id id, Link.ReferrerType eReferrerType, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Pairs the referred-to id with a Link.ReferredToType and yields a BbList rather than one Link.
   */
  public abstract BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Link> loadByReferredToIdAndType(Id id, Link.ReferredToType eReferredToType, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    /**
     * Looks the loader up on every call; a ClassCastException results if another type is
     * registered under this key.
     */
    public static LinkDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LinkDbLoader)pm.getLoader("LinkDbLoader");
    }
  }
}

