/*
 * Declares writes and deletes of OutcomeDefinitionCategory records, each with a JDBC Connection
 * overload; unlike the category loader, it has no nested Default holder.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface OutcomeDefinitionCategoryDbPersister extends Persister
{
  /**
   * Name string for this persister type, matching the interface name.
   */
  public static final String TYPE = "OutcomeDefinitionCategoryDbPersister";

  public void persist(OutcomeDefinitionCategory category) throws ValidationException, PersistenceException;
  public void persist(OutcomeDefinitionCategory category, Connection conn) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
}
