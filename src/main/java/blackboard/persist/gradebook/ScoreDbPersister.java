/*
 * Declares writes and deletes of Score records in the same shape as the Lineitem persister:
 * persist takes one Score or a List, deleteById removes by Id, and each has a JDBC Connection
 * overload.
 */
package blackboard.persist.gradebook;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Score;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;
import java.util.List;

public interface ScoreDbPersister extends Persister
{
  public static final String TYPE = "ScoreDbPersister";

  public void persist(Score score) throws ValidationException, PersistenceException;
  public void persist(Score score, Connection con) throws ValidationException, PersistenceException;
  public void persist(List<Score> scores) throws ValidationException, PersistenceException;
  public void persist(List<Score> scores, Connection con) throws ValidationException, PersistenceException;
  /**
   * Declares KeyNotFoundException besides PersistenceException, unlike persist, which declares
   * ValidationException instead.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
