/*
 * Saves and deletes organization categories through OrganizationCategoryDbMap, and stores or
 * removes links between a category and a portal role through CategoryRoleAssociationDbMap.CC_MAP.
 * Each category save or delete is followed by a refresh of the loader registered as
 * OrganizationCategoryDbLoader. The role association methods do not trigger that refresh.
 */
package blackboard.persist.category.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.OrganizationCategory;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.OrganizationCategoryDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class OrganizationCategoryDbPersisterImpl extends NewBaseDbPersister<Identifiable>
  implements OrganizationCategoryDbPersister
{
  public void persist(OrganizationCategory target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * The refresh runs only after doPersist returns; if the save throws, notifyCache is not reached.
   */
  public void persist(OrganizationCategory target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(OrganizationCategoryDbMap.MAP, target, con);

    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /**
   * Deletes by the category map's "id" mapping; as with persist, the loader refresh follows only a
   * query that did not throw.
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(OrganizationCategoryDbMap.MAP);

    query.addParameter("id", id);

    super.runQuery(query, con);

    notifyCache();
  }

  public void persistRoleAssociation(CategoryRoleAssociation roleAssociation)
    throws PersistenceException, ValidationException
  {
    super.doPersist(CategoryRoleAssociationDbMap.CC_MAP, roleAssociation, null);
  }

  /**
   * The association takes cat's id as it stands at call time, and a null cat throws
   * NullPointerException. The object returned is the same instance handed to doPersist, so
   * anything that call sets on it is visible to the caller.
   */
  public CategoryRoleAssociation persistRoleAssociation(OrganizationCategory cat, PortalRole role)
    throws PersistenceException, ValidationException
  {
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);

    persistRoleAssociation(assoc);

    return assoc;
  }

  public void removeRoleAssociation(OrganizationCategory cat, PortalRole role)
    throws PersistenceException
  {
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);

    // Deletes by the pair categoryId and portalRoleId, so no association id is needed; a null role
    // throws NullPointerException at role.getId().
    DeleteProcedureQuery query = new DeleteProcedureQuery(CategoryRoleAssociationDbMap.CC_MAP);

    query.addParameter("categoryId", cat.getId());
    query.addParameter("portalRoleId", role.getId());

    super.runQuery(query, null);
  }

  /**
   * Uses the persistence manager inherited as _pm to refresh the loader registered under this
   * name.
   */
  private void notifyCache()
    throws PersistenceException
  {
    _pm.refreshLoader("OrganizationCategoryDbLoader");
  }
}
