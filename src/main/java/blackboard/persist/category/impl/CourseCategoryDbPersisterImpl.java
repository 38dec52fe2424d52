package blackboard.persist.category.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.CourseCategory;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbPersister;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * The class CourseCategoryDbPersisterImpl represents a Persister for Course Category DataObjects
 * <p>CourseCategory objects contain information pertaining to Course Categories in Blackboard
 * </p>
 *
 * @see blackboard.data.category.CourseCategory#
 * @see blackboard.persist.category.CourseCategoryDbLoader
 *
 *
 */
public class CourseCategoryDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements CourseCategoryDbPersister
{
  /**
   * Persist a CourseCategory object (create a new object or modify an existing object).
   * @param target a CourseCategory object to create/modify.
   * @throws ValidationException
   * @throws PersistenceException
   *
   * @see blackboard.persist.category.CourseCategoryDbPersister#persist(blackboard.data.category.CourseCategory)
   */
  public void persist(CourseCategory target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  /**
   * Persist a CourseCategory object (create a new object or modify an existing object).
   * @param target a CourseCategory object to create/modify.
   * @param con a database connection.
   * @throws ValidationException
   * @throws PersistenceException
   *
   * @see blackboard.persist.category.CourseCategoryDbPersister#persist(blackboard.data.category.CourseCategory, Connection)
   */
  public void persist(CourseCategory target, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(CourseCategoryDbMap.MAP, target, con);
    // Runs only after a successful persist, so any cached lookups from this loader are dropped
    // rather than served stale.
    notifyCache();
  }

  /**
   * Delete CourseCategory object with given ID.
   * @param id of the CourseCategory object to be deleted.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   *
   * @see blackboard.persist.category.CourseCategoryDbPersister#deleteById(blackboard.persist.Id)
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection)null);
  }

  /**
   * Delete CourseCategory object with given ID.
   * @param id of the CourseCategory object to be deleted.
   * @param con a database connection. 
   * @throws PersistenceException
   * @throws KeyNotFoundException
   *
   * @see blackboard.persist.category.CourseCategoryDbPersister#deleteById(blackboard.persist.Id, Connection)
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(CourseCategoryDbMap.MAP);
    query.addParameter("id", id);    
    super.runQuery(query, con);
    // Deletes go through the same cache refresh as persists, so cached lookups never keep
    // returning a removed category.
    notifyCache();
  }

  /**
   * Persists a CategoryRoleAssociation instance to indicate that a given role is required to view the given 
   * category.
   * 
   * @param roleAssociation association of role and category 
   * @throws PersistenceException
   * @throws ValidationException if the given instance is not internally valid
   */
  public void persistRoleAssociation(CategoryRoleAssociation roleAssociation) throws PersistenceException, ValidationException
  {
    // Unlike category persists, this leaves the loader cache as is; the cached light entries carry
    // no roles.
    super.doPersist(CategoryRoleAssociationDbMap.GC_MAP, roleAssociation, null);
  }

  /**
   * Persists a CategoryRoleAssociation instance to indicate that a given role is required to view the given 
   * category.
   * 
   * @param cat      course category
   * @param role     portal role
   * @return the persisted association
   * @throws PersistenceException
   * @throws ValidationException if the given instance is not internally valid
   */
  public CategoryRoleAssociation persistRoleAssociation(CourseCategory cat, PortalRole role) throws PersistenceException, ValidationException
  {
    // The association holds only the category id and role; the category object itself is not
    // changed.
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);
    this.persistRoleAssociation(assoc);
    return assoc;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryDbPersister#removeRoleAssociation(blackboard.data.category.CourseCategory,
   *                                                                                  blackboard.data.role.PortalRole)
   */
  public void removeRoleAssociation(CourseCategory cat, PortalRole role) throws PersistenceException
  {
    // This object is built but unused; the delete is driven by the two parameters added below.
    CategoryRoleAssociation assoc = new CategoryRoleAssociation();
    assoc.setCategoryId(cat.getId());
    assoc.setPortalRole(role);

    DeleteProcedureQuery query = new DeleteProcedureQuery(CategoryRoleAssociationDbMap.GC_MAP);
    // The row is matched on both the category and the role ids, so a category's other role links
    // stay.
    query.addParameter("categoryId", cat.getId());
    query.addParameter("portalRoleId", role.getId());
    
    // Like persistRoleAssociation, this does not refresh the loader cache.
    super.runQuery(query, null);
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader("CourseCategoryDbLoader");
  }
}
