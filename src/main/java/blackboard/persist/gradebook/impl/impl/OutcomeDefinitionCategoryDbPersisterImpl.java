/*
 * Saves and deletes gradebook categories. Each call first checks a category-specific permission,
 * then writes through OutcomeDefinitionCategoryDbMap or removes the row with the stored procedure
 * gradebook_type_rm. The overloads without a connection pass null to the ones that take one.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbPersister;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

public class OutcomeDefinitionCategoryDbPersisterImpl 
  extends NewBaseDbPersister<OutcomeDefinitionCategory> implements OutcomeDefinitionCategoryDbPersister
{
  /**
   * These permissions are built when the object is created, so init only needs to delegate to the
   * base class.
   */
  private PersistPermission _persistPermission = 
    new PersistPermission("OutcomeDefinitionCategory", "persist");
  private PersistPermission _deletePermission = 
    new PersistPermission("OutcomeDefinitionCategory", "delete");


  public OutcomeDefinitionCategoryDbPersisterImpl()
  {
    super();
  }

  public void init(BbPersistenceManager pm, AppVersion appVersion)
  {    
    super.init(pm, appVersion);    
  }

  public void persist(OutcomeDefinitionCategory category)
      throws ValidationException, PersistenceException
  {
    persist(category, null);
  }

  public void persist(OutcomeDefinitionCategory category, Connection conn)
      throws ValidationException, PersistenceException
  {
    SecurityUtil.checkPermission(_persistPermission);
    // The base persister writes the category using the shared column map, after the persist
    // permission check has passed.
    super.doPersist(OutcomeDefinitionCategoryDbMap.MAP, category, conn);
  }

  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  public void deleteById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    // Deletion goes through the gradebook_type_rm procedure, keyed by the category id.
    DeleteByIdQuery query = new DeleteByIdQuery("gradebook_type_rm", id);    
    super.runQuery(query, conn);
  }
}
