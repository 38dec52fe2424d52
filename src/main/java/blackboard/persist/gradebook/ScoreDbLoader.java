/*
 * Declares lookups of Score records: one by its own Id, or a BbList of them by a course membership
 * Id, each with an overload that also takes a JDBC Connection.
 */
package blackboard.persist.gradebook;

import blackboard.base.BbList;
import blackboard.data.gradebook.Score;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface ScoreDbLoader extends Loader
{
  /**
   * Name string for this loader type, matching the interface name.
   */
  public static final String TYPE = "ScoreDbLoader";

  public Score loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Score loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BbList<Score> loadByCourseMembershipId(Id id) throws KeyNotFoundException, PersistenceException;
  public BbList<Score> loadByCourseMembershipId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
