/*
 * Declares lookups of Outcome records by their own Id, by outcome definition Id, by course user
 * Id, by the pair of both, and in bulk by lists of both kinds of Id. Most have a JDBC Connection
 * overload. A nested Default holder fetches the implementation registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface OutcomeDbLoader extends Loader
{
  public static final String TYPE = "OutcomeDbLoader";

  public static final class Default
  {
    public static OutcomeDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (OutcomeDbLoader) pm.getLoader(TYPE);
    }
  }

  public Outcome loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Outcome loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException;
  /**
   * Adds a boolean flag to the definition lookup and has no Connection overload; what the flag
   * filters is decided by the implementation.
   */
  public List<Outcome> loadByOutcomeDefinitionIdOnlyStudents(Id outcomeDefinitionId, boolean onlyStudent) throws KeyNotFoundException, PersistenceException;
  public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Outcome> loadByCourseUserId(Id courseUserId) throws KeyNotFoundException, PersistenceException;
  public List<Outcome> loadByCourseUserId(Id courseUserId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The pair of Ids yields a single Outcome, not a List.
   */
  public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId) throws KeyNotFoundException, PersistenceException;
  public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Takes two Id lists and declares only PersistenceException, with no KeyNotFoundException,
   * unlike the single-key lookups.
   */
  public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(List<Id> outcomeDefinitionIds, List<Id> courseUserIds) throws PersistenceException;
  public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(List<Id> outcomeDefinitionIds, List<Id> courseUserIds, Connection con) throws PersistenceException;
}
