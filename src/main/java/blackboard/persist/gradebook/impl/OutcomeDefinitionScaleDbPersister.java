/*
 * Declares writes and deletes of OutcomeDefinitionScale records, each with a JDBC Connection
 * overload; unlike the scale loader, it has no nested Default holder.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface OutcomeDefinitionScaleDbPersister extends Persister
{
  public static final String TYPE = "OutcomeDefinitionScaleDbPersister";

  public void persist(OutcomeDefinitionScale outcomeDefinitionScale) throws ValidationException, PersistenceException;
  public void persist(OutcomeDefinitionScale outcomeDefinitionScale, Connection con) throws ValidationException, PersistenceException;
  /**
   * Declares KeyNotFoundException besides PersistenceException, while persist declares
   * ValidationException instead.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
