package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.OrganizationCategory;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister contract for organization categories, mirroring CourseCategoryDbPersister. The
 * parameters here are named courseCategory and courseCategoryId, but they carry organization
 * categories.
 */
public interface OrganizationCategoryDbPersister extends Persister
{
  /**
   * An unique type identifier for the OrganizationCategoryDbPersister.
   */
  final static String TYPE = "OrganizationCategoryDbPersister";

  /**
   * Persists the specified category to the database.
   * <p>The persisted object reference is used to populate the OrganizationCategory object.
   * @param courseCategory The object to persist.
   */
  public void persist(OrganizationCategory courseCategory)
    throws ValidationException, PersistenceException;

  /**
   * Persists the specified category to the database.
   * <p>The persisted object reference is used to populate the OrganizationCategory object.
   * @param courseCategory The object to persist.
   * @param connection The connection to use.
   */
  public void persist(OrganizationCategory courseCategory, Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes the specified persisted object.
   * @param courseCategoryId The Id identifying the object to delete.
   */
  public void deleteById(Id courseCategoryId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the specified persisted object.
   * @param courseCategoryId The Id identifying the object to delete.
   * @param connection The connection to use.
   */
  public void deleteById(Id courseCategoryId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  
  //Role Assoications 
  
  /**
   * Persist (save or update) the specified role association.
   * @param cat Category to associate.
   * @param role Role to associate.
   * @return Persisted association.
   */
  public CategoryRoleAssociation persistRoleAssociation(OrganizationCategory cat, PortalRole role)
    throws PersistenceException, ValidationException;

  /**
   * Delete the specified role association.
   * @param cat Category that is linked via the association.
   * @param role Role that is linked via the association.
   */
  public void removeRoleAssociation(OrganizationCategory cat, PortalRole role)
    throws PersistenceException;

  /**
   * Persists the specified CategoryRoleAssociation object to the database.
   * @param assoc The association to be persisted.
   */
  public void persistRoleAssociation(CategoryRoleAssociation assoc) throws PersistenceException, ValidationException;

  
  /**
   * Factory holder that returns the persister registered under TYPE.
   */
  public final static class Default
  {
    /**
     * Retrieves an instance of OrganizationCategoryDbPersister
     * @return the default OrganizationCategoryDbPersister
     * @throws PersistenceException
     */
    public static OrganizationCategoryDbPersister getInstance()
      throws PersistenceException
    {
      // The manager is resolved anew on each call.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // If the registered persister does not implement this interface, the cast throws a
      // ClassCastException.
      return (OrganizationCategoryDbPersister)pm.getPersister(OrganizationCategoryDbPersister.TYPE);
    }
  }

}
