package blackboard.persist.category;

import blackboard.data.category.OrganizationCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader contract for organization categories. It mirrors CourseCategoryDbLoader method for
 * method, but returns OrganizationCategory, and also extends CachingLoader.
 */
public interface OrganizationCategoryDbLoader extends CachingLoader
{
  /**
   * An unique type identifier for the DbLoader.
   */
  final static String TYPE = "OrganizationCategoryDbLoader";
    
    
  /**
   * Returns a OrganizationCategory entity represented by the specified id.
   * @param orgCategoryId The id specifying the OrganizationCategory to retrieve.
   * @return A OrganizationCategory entity representing the persisted category.
   */
  public OrganizationCategory loadById(Id orgCategoryId)
    throws KeyNotFoundException, PersistenceException;
    
  /**
   * Returns a OrganizationCategory entity represented by the specified id.
   * @param orgCategoryId The id specifying the OrganizationCategory to retrieve.
   * @return A OrganizationCategory entity representing the persisted category.
   */
  public OrganizationCategory loadById(Id orgCategoryId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a OrganizationCategory entity represented by the specified id.
   * @param orgCategoryId The id specifying the OrganizationCategory to retrieve.
   * @return A OrganizationCategory entity representing the persisted category.
   */
    public OrganizationCategory loadById(Id orgCategoryId, Connection connection, boolean asc)
      throws KeyNotFoundException, PersistenceException;
    
  /**
   * Returns a List containing all the OrganizationCategory entities.
   * @return A List containing all the OrganizationCategory entities.
   */
  public List<OrganizationCategory> loadAll()
    throws PersistenceException;

  /**
   * Returns a List containing all the OrganizationCategory entities.
   * @return A List containing all the OrganizationCategory entities.
   */
  public List<OrganizationCategory> loadAll(Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing all Categories that present on the front page under the specified organization.
   * @param orgId The id identifying the Organization.
   * @return A List containing all the OrganizationCategory entities that present on the front page.
   */
  public List<OrganizationCategory> loadFrontPageDisplayCategories(Id orgId)
    throws PersistenceException;

  /**
   * Returns a List containing all Categories that present on the front page under the specified organization.
   * @param orgId The id identifying the Organization.
   * @return A List containing all the OrganizationCategory entities that present on the front page.
   */
  public List<OrganizationCategory> loadFrontPageDisplayCategories(Id orgId, Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing all root level categories defined on the system.
   * @return A List containing all root level categories.
   */
  public List<OrganizationCategory> loadRootCategories()
    throws PersistenceException;

  /**
   * Returns a List containing all root level categories defined on the system.
   * @param includeHidden Whether to also return hidden cateories.
   * @return A List containing all root level categories.
   */
  public List<OrganizationCategory> loadRootCategories(boolean includeHidden)
    throws PersistenceException;

  /**
   * Returns a List containing all children categories of the specified parent category.
   * @param parentId The Id identifying the parent category.
   * @return A List containing all children categories.
   */
  public List<OrganizationCategory> loadChildren(Id parentId)
    throws PersistenceException;

  /**
   * Returns a List containing all children categories of the specified parent category.
   * @param parentId The Id identifying the parent category.
   * @param includeHidden Determines whether to return any categories which are not visible to the user.
   * @return A List containing all children categories.
   */
  public List<OrganizationCategory> loadChildren(Id parentId, boolean includeHidden)
    throws PersistenceException;

  /**
   * Returns a list of children categories of the specified parent category that can be used by the logged in user of the specified role.
   * @param parentId The Id identifying the parent category.
   * @param roleId The Id identifying the role.
   * @return The chidren categories.
   */
  public List<OrganizationCategory> loadAllowedChildren(Id parentId, Id roleId)
    throws PersistenceException;

  /**
   * Returns a list of children categories of the specified parent category that can be used by the logged in user of the specified role.
   * @param parentId The Id identifying the parent category.
   * @param roleId The Id identifying the role.
   * @return The chidren categories.
   */
  public List<OrganizationCategory> loadAllowedChildren(Id parentId, Id roleId, Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing the entire tree path from the root level down to the specified category.
   * @param orgCategoryId The Id identifying the category which child category is to be returned. 
   * @return A List containing entire tree path. The first one in the list is ont top level.
   */
  public List<OrganizationCategory> loadPath(Id orgCategoryId)
    throws PersistenceException;

  /**
   * Returns a List containing the entire tree path from the root level down to the specified category.
   * @param orgCategoryId The Id identifying the category which child category is to be returned. 
   * @return A List containing entire tree path. The first one in the list is ont top level.
   */
  public List<OrganizationCategory> loadPath(Id orgCategoryId, Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing the entire tree path from the root level down to the specified category.
   * @param orgCategoryId The Id identifying the category which child category is to be returned. 
   * @return A List containing entire tree path. The first one in the list is ont top level.
   */
  public List<OrganizationCategory> loadPath(Id orgCategoryId, Connection connection, boolean cached)
    throws PersistenceException;

  
  public OrganizationCategory loadByBatchUid(String batchUid)
    throws KeyNotFoundException, PersistenceException;

    /**
     * Factory holder; getInstance resolves the loader registered under TYPE.
     */
    public final static class Default
    {
      
      /**
       * Retrieves an instance of OrganizationCategoryDbLoader
       * @return the default OrganizationCategoryDbLoader
       * @throws PersistenceException
       */
      public static OrganizationCategoryDbLoader getInstance() throws PersistenceException
      {
        // The database persistence manager is looked up on every call rather than cached here.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // TYPE must match the name used when the loader was registered; a mismatched
        // implementation fails at this cast.
        return (OrganizationCategoryDbLoader)pm.getLoader(OrganizationCategoryDbLoader.TYPE);
      }
    }
}
