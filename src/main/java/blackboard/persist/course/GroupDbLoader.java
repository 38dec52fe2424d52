/*
 * Declares database lookups for Group records by Id, by course, and by course for available
 * groups, each with and without a caller-supplied Connection. Default.getInstance fetches the
 * implementation registered under TYPE from the database persistence manager and casts it to this
 * interface.
 */
package blackboard.persist.course;

import blackboard.base.BbList;
import blackboard.data.course.Group;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface GroupDbLoader extends Loader
{
  public static final String TYPE = "GroupDbLoader";

  public Group loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Group loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a BbList, while the available-groups lookup returns a plain List.
   */
  public BbList<Group> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<Group> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Declares KeyNotFoundException even though its result is a list, so callers must catch it.
   */
  public List<Group> loadAvailableByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public List<Group> loadAvailableByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static GroupDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // An object found under TYPE that is not a GroupDbLoader raises ClassCastException here.
      return (GroupDbLoader)pm.getLoader(TYPE);
    }
  }
}
