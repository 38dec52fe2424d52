/*
 * Saves and deletes enumerated attribute types through the base persister, using the type mapping
 * strategy's map for both operations. The one-argument forms pass a null connection to the
 * two-argument forms, which do the work. The delete matches the given Id on the mapped "id"
 * property, and neither path sends a cache notification.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.impl.EnumeratedAttributeType;
import blackboard.persist.metadata.impl.EnumeratedAttributeTypeMappingStrategy;
import blackboard.persist.metadata.service.EnumeratedAttributeTypeDbPersister;

import java.sql.Connection;

public class EnumeratedAttributeTypeDbPersisterImpl extends NewBaseDbPersister<EnumeratedAttributeType> implements EnumeratedAttributeTypeDbPersister
{

  public EnumeratedAttributeTypeDbPersisterImpl()
  {
    super(false);
  }

  public void persist(EnumeratedAttributeType type)
      throws ValidationException,
             PersistenceException
  {
    persist(type, null);
  }

  public void persist(EnumeratedAttributeType type, Connection con)
      throws ValidationException,
             PersistenceException
  {
    super.doPersist(EnumeratedAttributeTypeMappingStrategy.getMap(), type, con);
  }

  public void deleteById(Id id)
      throws KeyNotFoundException,
             PersistenceException
  {
    deleteById(id, null);
  }

  @SuppressWarnings("unchecked")
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException,
             PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(EnumeratedAttributeTypeMappingStrategy.getMap(), "id", id);
    super.runQuery(query, con);
  }
}
