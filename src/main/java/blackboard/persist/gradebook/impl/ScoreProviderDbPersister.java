/*
 * Declares writes and deletes of ScoreProvider objects from the gradebook2 platform package, each
 * with an overload taking a JDBC Connection.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.gradebook2.ScoreProvider;

import java.sql.Connection;

public interface ScoreProviderDbPersister extends Persister
{
  public static final String TYPE = "ScoreProviderDbPersister";

  public void persist(ScoreProvider scoreProvider) throws ValidationException, PersistenceException;
  public void persist(ScoreProvider scoreProvider, Connection con) throws ValidationException, PersistenceException;
  /**
   * Declares KeyNotFoundException besides PersistenceException; persist declares
   * ValidationException instead.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
