/*
 * Declares the database queries for collaboration sessions. Sessions are looked up by id, by
 * course or by group, optionally narrowed by tool type, a search phrase with a SearchCriteria
 * field, and a FilterCriteria. Most list queries take a getAvailableOnly flag. Every query has a
 * second overload that adds a caller-supplied JDBC Connection. The group queries mirror the plain,
 * searched and filtered course queries. Only the course side has the tool-type, available-now and
 * load-all variants. An implementation is obtained through Default.getInstance from the database
 * persistence manager.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.impl.FilterCriteria;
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
 * Loader for collaboration sessions of courses and groups.
 */
public interface CollabSessionDbLoader
    extends Loader
{

  /**
   * Key used to look this loader up from the persistence manager.
   */
  public static final String TYPE = "CollabSessionDbLoader";

  /**
   * Declares KeyNotFoundException when no session has this id.
   */
  public CollabSession loadById(Id sessionId)
      throws KeyNotFoundException, PersistenceException;

  public CollabSession loadById(Id sessionId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Narrows a course's sessions to one collaboration tool; getAvailableOnly limits the result to
   * sessions flagged available.
   */
  public List<CollabSession> loadByCourseIdAndToolTypeId(Id courseId, Id collabToolId, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByCourseIdAndToolTypeId(Id courseId, Id collabToolId, boolean getAvailableOnly,
      Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike loadAllByCourseId, this query takes the getAvailableOnly flag.
   */
  public List<CollabSession> loadByCourseId(Id courseId, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByCourseId(Id courseId, boolean getAvailableOnly, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Available sessions of the course whose dates include the present; heavy also sets HasArchives.
   */
  public List<CollabSession> loadAvailableByCourseId(Id courseId, boolean heavy)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Same query as the overload above, run on the given connection.
   */
  public List<CollabSession> loadAvailableByCourseId(Id courseId, boolean heavy, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Takes no availability flag.
   */
  public List<CollabSession> loadAllByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadAllByCourseId(Id courseId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * searchBy selects the field, one of TITLE, START_DATE, END_DATE or CREATE_DATE, that
   * searchPhrase is applied to.
   */
  public List<CollabSession> loadByCourseIdAndSearchCriteria(Id courseId, SearchCriteria searchBy,
      String searchPhrase, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByCourseIdAndSearchCriteria(Id courseId, SearchCriteria searchBy,
      String searchPhrase, boolean getAvailableOnly, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Adds filterBy, one of AVAILABLE, FUTURE_AVAILABLE or HAS_ARCHIVES, on top of the search and
   * the availability flag.
   */
  public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria(Id courseId, FilterCriteria filterBy,
      SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByCourseIdAndSearchCriteriaAndFilterCriteria(Id courseId, FilterCriteria filterBy,
      SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Group counterpart of loadByCourseId.
   */
  public List<CollabSession> loadByGroupId(Id groupId, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByGroupId(Id groupId, boolean getAvailableOnly, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Group counterpart of loadByCourseIdAndSearchCriteria.
   */
  public List<CollabSession> loadByGroupIdAndSearchCriteria(Id groupId, SearchCriteria searchBy,
      String searchPhrase, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByGroupIdAndSearchCriteria(Id groupId, SearchCriteria searchBy,
      String searchPhrase, boolean getAvailableOnly, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Group counterpart of the filtered course search.
   */
  public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria(Id groupId, FilterCriteria filterBy,
      SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly)
      throws KeyNotFoundException, PersistenceException;

  public List<CollabSession> loadByGroupIdAndSearchCriteriaAndFilterCriteria(Id groupId, FilterCriteria filterBy,
      SearchCriteria searchBy, String searchPhrase, boolean getAvailableOnly, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Resolves the loader from the database persistence manager on each call; the cast fails if
     * another type is registered under TYPE.
     */
    public static CollabSessionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabSessionDbLoader) pm.getLoader(TYPE);
    }
  }
}
