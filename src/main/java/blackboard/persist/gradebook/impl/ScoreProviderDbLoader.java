/*
 * Declares lookups of a single ScoreProvider, by Id or by a handle string, each with an overload
 * taking a JDBC Connection.
 */
package blackboard.persist.gradebook.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.ScoreProvider;

import java.sql.Connection;

public interface ScoreProviderDbLoader extends Loader
{
  public static final String TYPE = "ScoreProviderDbLoader";

  public ScoreProvider loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ScoreProvider loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns one ScoreProvider per handle, not a List.
   */
  public ScoreProvider loadByHandle(String handle) throws KeyNotFoundException, PersistenceException;
  public ScoreProvider loadByHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException;
}
