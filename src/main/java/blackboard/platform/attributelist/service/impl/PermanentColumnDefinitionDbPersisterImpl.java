/*
 * Saves and deletes permanent column definition rows through the shared
 * PermanentColumnDefinitionDbMap.MAP. Each operation has a form that takes a Connection and a form
 * without one that passes null, which leaves the choice of connection to NewBaseDbPersister.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.attributelist.PermanentColumnDefinition;
import blackboard.platform.attributelist.service.PermanentColumnDefinitionDbPersister;

import java.sql.Connection;

public class PermanentColumnDefinitionDbPersisterImpl extends
    NewBaseDbPersister<PermanentColumnDefinition> implements
    PermanentColumnDefinitionDbPersister
{
  public PermanentColumnDefinitionDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(PermanentColumnDefinitionDbMap.MAP);
    // Limits the delete to the row whose id property, mapped to pk1, matches.
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id,null);
  }

  public void persist(PermanentColumnDefinition characteristics, Connection con)
      throws ValidationException, PersistenceException
  {
    // Writing is delegated to doPersist with the shared map, whose INPUT fields supply the column
    // values.
    super.doPersist(PermanentColumnDefinitionDbMap.MAP, characteristics, con);
  }

  public void persist(PermanentColumnDefinition characteristics)
      throws ValidationException, PersistenceException
  {
    persist(characteristics, null);
  }
}
