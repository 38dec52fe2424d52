package blackboard.persist.category;

import blackboard.data.ValidationException;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.CourseCategory;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister contract for course categories. Every write operation has a Connection overload so it
 * can join a caller's transaction; the role-association methods link a category to a PortalRole.
 */
public interface CourseCategoryDbPersister extends Persister
{
  /**
   * An unique type identifier for the DbPersister.
   */
  final static String TYPE = "CourseCategoryDbPersister";

  /**
   * Persists the specified category to the database.
   * <p>The persisted object reference is used to populate the CourseCategory object.
   * @param courseCategory The object to persist.
   */
  public void persist(CourseCategory courseCategory)
    throws ValidationException, PersistenceException;

  /**
   * Persists the specified category to the database.
   * <p>The persisted object reference is used to populate the CourseCategory object.
   * @param courseCategory The object to persist.
   * @param connection The connection to use.
   */
  public void persist(CourseCategory courseCategory, Connection connection)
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
   * Persists the specified CategoryRoleAssociation object to the database.
   * @param assoc The association to be persisted.
   */
  public void persistRoleAssociation(CategoryRoleAssociation assoc)
    throws ValidationException, PersistenceException;

  /**
   * Persist (save or update) the specified role association.
   * @param cat Category to associate.
   * @param role Role to associate.
   * @return Persisted association.
   */
  public CategoryRoleAssociation persistRoleAssociation(CourseCategory cat, PortalRole role)
    throws PersistenceException, ValidationException;

  /**
   * Delete the specified role association.
   * @param cat Category that is linked via the association.
   * @param role Role that is linked via the association.
   */
  public void removeRoleAssociation(CourseCategory cat, PortalRole role)
    throws PersistenceException;

  
  /**
   * Factory holder for the persister, obtained by TYPE from the database persistence manager.
   */
  public final static class Default
  {
    /**
     * Retrieves an instance of CourseCategoryDbPersister
     * @return the default CourseCategoryDbPersister
     * @throws PersistenceException
     */
    public static CourseCategoryDbPersister getInstance()
      throws PersistenceException
    {
      // The manager is looked up fresh on each call rather than held in a static field.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // getPersister is keyed by TYPE; the cast fails at run time if the registered persister does
      // not implement this interface.
      return (CourseCategoryDbPersister)pm.getPersister(CourseCategoryDbPersister.TYPE);
    }
  }

}
