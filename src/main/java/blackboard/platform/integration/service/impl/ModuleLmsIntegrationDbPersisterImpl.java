/*
 * Writes and deletes module LMS integration rows, all through the shared mapping in
 * ModuleLmsIntegrationDbMap. A row can be deleted by its own primary key, or all rows of one
 * integration can be deleted together.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbPersister;

/**
 * Persister for module LMS integration objects.
 * 
 * 
 */
public class ModuleLmsIntegrationDbPersisterImpl extends NewBaseDbPersister<ModuleLmsIntegration> implements
    ModuleLmsIntegrationDbPersister
{
  /**
   * Constructor for ModuleLmsIntegrationDbPersisterImpl.
   */
  public ModuleLmsIntegrationDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void persist(ModuleLmsIntegration ml) throws ValidationException, PersistenceException
  {
    super.doPersist(ModuleLmsIntegrationDbMap.MAP, ml, null);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // Matches the row on the "id" column against the given Id.
    DeleteByIdQuery query = new DeleteByIdQuery(ModuleLmsIntegrationDbMap.MAP, "id", id);
    runQuery(query, null);
  }

  @Override
  public void deleteByIntegrationId(Id integrationId) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ModuleLmsIntegrationDbMap.MAP);

    // Limits the delete to rows whose lmsIntegrationId property equals the given id, so all module
    // links of one integration go in a single query.
    query.addWhere(ModuleLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId);
    runQuery(query, null);
  }

}
