/*
 * Declares lookups of Lineitem records: one by its own Id, or a BbList of them by course Id, each
 * with an overload that also takes a JDBC Connection.
 */
package blackboard.persist.gradebook;

import blackboard.base.BbList;
import blackboard.data.gradebook.Lineitem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface LineitemDbLoader extends Loader
{
  /**
   * Name string for this loader type, matching the interface name.
   */
  public static final String TYPE = "LineitemDbLoader";

  public Lineitem loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Lineitem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Lineitem> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public BbList<Lineitem> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}
