/*
 * Saves and deletes user-to-LMS-integration link records through the base persister. persist
 * passes the record together with the shared link-table mapping to doPersist. deleteById builds a
 * delete query keyed on the mapping's id field and runs it. Both methods use the same mapping the
 * loader queries read from.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.UserLmsIntegrationDbPersister;

public class UserLmsIntegrationDbPersisterImpl extends NewBaseDbPersister<UserLmsIntegration> implements UserLmsIntegrationDbPersister
{
  public UserLmsIntegrationDbPersisterImpl()
  {
    super(false);
  }
  
  public void persist(UserLmsIntegration integration) throws ValidationException, PersistenceException
  {
    super.doPersist(UserLmsIntegrationDbMap.MAP, integration, null);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    DeleteByIdQuery query = new DeleteByIdQuery(UserLmsIntegrationDbMap.MAP, "id", id);
    runQuery(query, null);
  }
}
