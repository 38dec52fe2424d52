/*
 * Saves and deletes property attribute definitions through the base persister using
 * AttributeDefinitionDbBbObjectMap.MAP, then notifies the attribute definition cache listener of
 * the change. The one-argument forms pass a null connection to the two-argument forms. The
 * notification token comes from AttributeDefinitionCache for a data type name: the saved
 * definition's entity data type on persist, and null on delete, where only an Id is at hand.
 * Notification follows only a save or delete that returned without throwing.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionDbBbObjectMap;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;

import java.sql.Connection;

public class PropertyAttributeDefinitionDbPersisterImpl extends NewBaseDbPersister<PropertyAttributeDefinition> implements PropertyAttributeDefinitionDbPersister 
{
  public PropertyAttributeDefinitionDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void init(BbPersistenceManager pm, AppVersion appVersion) {
    super.init(pm, appVersion);
  }

  public void persist(PropertyAttributeDefinition definition) throws ValidationException, PersistenceException
  {
    persist(definition, null);
  }
  
  public void persist(PropertyAttributeDefinition definition, Connection con) throws ValidationException, PersistenceException
  {
    // After this save, the name of the definition's entity data type selects the cache token, so
    // that data type must be set.
    super.doPersist(AttributeDefinitionDbBbObjectMap.MAP, definition, con);
    
    // notify attribute cache
    notifyCache(definition.getEntityDataType().getName());
  }
  
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  @SuppressWarnings("unchecked")
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(AttributeDefinitionDbBbObjectMap.MAP, "id", id);
    super.runQuery(query, con);
    
    // notify attribute cache
    notifyCache(null);
  }
  
  private void notifyCache(String dataType) throws PersistenceException {
    // notify AttributeDefinitionCache
    String token = AttributeDefinitionCache.getInstance().getToken(dataType);
    // The listener name is the same for every change; only the token varies with the data type.
    _pm.notifyCache(AttributeDefinitionCache.getCacheListenerName(), token);
  }
}
