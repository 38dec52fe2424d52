package blackboard.persist.category;

import blackboard.data.category.CourseCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader contract for course categories. It extends CachingLoader, so implementations may serve
 * results from a cache; the overloads taking a Connection let a caller run the lookup on its own
 * connection, for example inside an open transaction.
 */
public interface CourseCategoryDbLoader extends CachingLoader
{
  /**
   * An unique type identifier for the DbLoader.
   */
  final static String TYPE = "CourseCategoryDbLoader";
    
    
  /**
   * Returns a CourseCategory entity represented by the specified id.
   * @param courseCategoryId The id specifying the CourseCategory to retrieve.
   * @return A CourseCategory entity representing the persisted category.
   */
  public CourseCategory loadById(Id courseCategoryId)
    throws KeyNotFoundException, PersistenceException;
    
  /**
   * Returns a CourseCategory entity represented by the specified id.
   * @param courseCategoryId The id specifying the CourseCategory to retrieve.
   * @return A CourseCategory entity representing the persisted category.
   */
  public CourseCategory loadById(Id courseCategoryId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a CourseCategory entity represented by the specified id.
   * @param courseCategoryId The id specifying the CourseCategory to retrieve.
   * @return A CourseCategory entity representing the persisted category.
   */
    public CourseCategory loadById(Id courseCategoryId, Connection connection, boolean asc)
      throws KeyNotFoundException, PersistenceException;
    
  /**
   * Returns a List containing all the CourseCategory entities.
   * @return A List containing all the CourseCategory entities.
   */
  public List<CourseCategory> loadAll()
    throws PersistenceException;

  /**
   * Returns a List containing all the CourseCategory entities.
   * @return A List containing all the CourseCategory entities.
   */
  public List<CourseCategory> loadAll(Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing all Categories that present on the front page under the specified organization.
   * @param orgId The id identifying the Organization.
   * @return A List containing all the CourseCategory entities that present on the front page.
   */
  public List<CourseCategory> loadFrontPageDisplayCategories(Id orgId)
    throws PersistenceException;

  /**
   * Returns a List containing all Categories that present on the front page under the specified organization.
   * @param orgId The id identifying the Organization.
   * @return A List containing all the CourseCategory entities that present on the front page.
   */
  public List<CourseCategory> loadFrontPageDisplayCategories(Id orgId, Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing all root level categories defined on the system.
   * @return A List containing all root level categories.
   */
  public List<CourseCategory> loadRootCategories()
    throws PersistenceException;

  /**
   * Returns a List containing all root level categories defined on the system.
   * @param includeHidden Whether to also return hidden cateories.
   * @return A List containing all root level categories.
   */
  public List<CourseCategory> loadRootCategories(boolean includeHidden)
    throws PersistenceException;

  /**
   * Returns a List containing all children categories of the specified parent category.
   * @param parentId The Id identifying the parent category.
   * @return A List containing all children categories.
   */
  public List<CourseCategory> loadChildren(Id parentId)
    throws PersistenceException;

  /**
   * Returns a List containing all children categories of the specified parent category.
   * @param parentId The Id identifying the parent category.
   * @param includeHidden Determines whether to return any categories which are not visible to the user.
   * @return A List containing all children categories.
   */
  public List<CourseCategory> loadChildren(Id parentId, boolean includeHidden)
    throws PersistenceException;

  /**
   * Returns a list of children categories of the specified parent category that can be used by the logged in user of the specified role.
   * @param parentId The Id identifying the parent category.
   * @param roleId The Id identifying the role.
   * @return The chidren categories.
   */
  public List<CourseCategory> loadAllowedChildren(Id parentId, Id roleId)
    throws PersistenceException;

  /**
   * Returns a list of children categories of the specified parent category that can be used by the logged in user of the specified role.
   * @param parentId The Id identifying the parent category.
   * @param roleId The Id identifying the role.
   * @return The chidren categories.
   */
  public List<CourseCategory> loadAllowedChildren(Id parentId, Id roleId, Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing the entire tree path from the root level down to the specified category.
   * @param courseCategoryId The Id identifying the category which child category is to be returned. 
   * @return A List containing entire tree path. The first one in the list is ont top level.
   */
  public List<CourseCategory> loadPath(Id courseCategoryId)
    throws PersistenceException;

  /**
   * Returns a List containing the entire tree path from the root level down to the specified category.
   * @param courseCategoryId The Id identifying the category which child category is to be returned. 
   * @return A List containing entire tree path. The first one in the list is ont top level.
   */
  public List<CourseCategory> loadPath(Id courseCategoryId, Connection connection)
    throws PersistenceException;

  /**
   * Returns a List containing the entire tree path from the root level down to the specified category.
   * @param courseCategoryId The Id identifying the category which child category is to be returned. 
   * @return A List containing entire tree path. The first one in the list is ont top level.
   */
  public List<CourseCategory> loadPath(Id courseCategoryId, Connection connection, boolean cached)
    throws PersistenceException;

  
  public CourseCategory loadByBatchUid(String batchUid)
    throws KeyNotFoundException, PersistenceException;

    /**
     * Factory holder; callers obtain the loader through getInstance rather than constructing an
     * implementation directly.
     */
    public final static class Default
    {
      
      /**
       * Retrieves an instance of CourseCategoryDbLoader
       * @return the default CourseCategoryDbLoader
       * @throws PersistenceException
       */
      public static CourseCategoryDbLoader getInstance() throws PersistenceException
      {
        // The loader is resolved from the database persistence manager on every call, so whichever
        // implementation is registered there under TYPE is what callers receive.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // The lookup key is TYPE, so changing that string breaks this lookup unless the
        // registration uses the same value; the cast fails at run time if the registered loader
        // does not implement this interface.
        return (CourseCategoryDbLoader)pm.getLoader(CourseCategoryDbLoader.TYPE);
      }
    }
}
