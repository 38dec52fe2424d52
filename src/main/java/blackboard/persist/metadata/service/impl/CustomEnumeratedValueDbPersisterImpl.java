/*
 * Stores and deletes custom enumerated values through the base persister, using the value mapping
 * strategy's map both to save and to build the delete-by-id query. Each one-argument method passes
 * a null connection to its two-argument form, which does the work and then notifies the attribute
 * definition cache listener with the fixed token "attributedefinition". The notification is
 * reached only when the save or delete returns without throwing.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.impl.CustomEnumeratedValue;
import blackboard.persist.metadata.impl.CustomEnumeratedValueMappingStrategy;
import blackboard.persist.metadata.service.CustomEnumeratedValueDbPersister;

import java.sql.Connection;

public class CustomEnumeratedValueDbPersisterImpl extends NewBaseDbPersister<CustomEnumeratedValue> implements
                                                                                                   CustomEnumeratedValueDbPersister

{

  public CustomEnumeratedValueDbPersisterImpl()
  {
    super(false);
  }

  public void persist(CustomEnumeratedValue value)
      throws ValidationException,
             PersistenceException
  {
    persist(value, null);
  }

  public void persist(CustomEnumeratedValue value, Connection con)
      throws ValidationException,
             PersistenceException
  {
    super.doPersist(CustomEnumeratedValueMappingStrategy.getMap(), value, con);
    
    //notify AttributeDefinitionCache change
    notifyAttributeCache();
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
    DeleteByIdQuery query = new DeleteByIdQuery(CustomEnumeratedValueMappingStrategy.getMap(), "id", id);
    // The delete matches the given Id against the mapped "id" property.
    super.runQuery(query, con);
    //notify AttributeDefinitionCache change
    notifyAttributeCache();
  }
  
  /**
   * notify AttributeDefinitionCache
   * 
   * @throws PersistenceException
   */
  public void notifyAttributeCache() throws PersistenceException {
    // Goes through the persistence manager held by the base class; the same listener name and
    // token are sent whether the change was a save or a delete.
    _pm.notifyCache(AttributeDefinitionCache.getCacheListenerName(), "attributedefinition");
  }

}
