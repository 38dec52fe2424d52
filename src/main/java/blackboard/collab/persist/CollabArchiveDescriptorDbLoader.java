/*
 * Declares the database reads for session archive descriptors: by archive id, by session id, and
 * by session id narrowed with a search phrase. Each query comes in two overloads, one of which
 * also takes a JDBC Connection from the caller. Callers obtain an implementation through
 * Default.getInstance, which looks it up from the database persistence manager by TYPE.
 */
package blackboard.collab.persist;

import blackboard.base.BbList;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.persist.impl.SearchCriteria;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for the archive descriptors of collaboration sessions.
 */
public interface CollabArchiveDescriptorDbLoader
    extends Loader
{

  /**
   * Key used to look this loader up from the persistence manager.
   */
  public static final String TYPE = "CollabArchiveDescriptorDbLoader";

  /**
   * Declares KeyNotFoundException for an id with no matching descriptor.
   */
  public CollabArchiveDescriptor loadById(Id archiveId)
      throws KeyNotFoundException, PersistenceException;

  public CollabArchiveDescriptor loadById(Id archiveId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Returns every descriptor of one session as a List.
   */
  public List<CollabArchiveDescriptor> loadBySessionId(Id sessionId)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabArchiveDescriptor> loadBySessionId(Id sessionId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * searchBy names the field that searchPhrase is matched against; unlike the other queries, the
   * result is a BbList.
   */
  public BbList<CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId, SearchCriteria searchBy,
      String searchPhrase)
      throws KeyNotFoundException, PersistenceException;

  public BbList<CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId, SearchCriteria searchBy,
      String searchPhrase, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Resolves the registered loader on each call; if a different type is registered under TYPE,
     * the cast throws ClassCastException.
     */
    public static CollabArchiveDescriptorDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabArchiveDescriptorDbLoader) pm.getLoader(TYPE);
    }
  }
}
