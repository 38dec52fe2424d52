package blackboard.persist.category;

import blackboard.data.category.CourseCategoryMembership;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

/**
 * Loader for the links between courses and course categories. Unlike the category loaders it
 * extends plain Loader rather than CachingLoader, and it has no Connection overloads.
 */
public interface CourseCategoryMembershipDbLoader extends Loader
{
  /**
   * An unique type identifier for the DbLoader.
   */
  final static String TYPE = "CourseCategoryMembershipDbLoader";
    
    
  /**
   * Returns a CourseCategoryMembership entity represented by the specified id.
   * @param m The id specifying the CourseCategoryMembership to retrieve.
   * @return A CourseCategoryMembership entity representing the persisted membership.
   */
  public CourseCategoryMembership loadById(Id m)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a List containing all CourseCategoryMembership entities of the specified Course.
   * @param id The id specifying the Course whose memberships are to be retrieved.
   * @return A List containing the memberships of the Course.
   */
  public List<CourseCategoryMembership> loadByCourseId(Id id)
    throws KeyNotFoundException, PersistenceException;


  public CourseCategoryMembership loadByCourseAndCategory(Id courseId, Id categoryId)
    throws KeyNotFoundException, PersistenceException;

  public CourseCategoryMembership loadByBatchUID(String batchUid)
    throws KeyNotFoundException, PersistenceException;

    /**
     * Factory holder; the loader is resolved by TYPE at call time.
     */
    public final static class Default
    {
      
      /**
       * Retrieves an instance of CourseCategoryMembershipDbLoader
       * @return the default CourseCategoryMembershipDbLoader
       * @throws PersistenceException
       */
      public static CourseCategoryMembershipDbLoader getInstance() throws PersistenceException
      {
        // Each call goes through PersistenceServiceFactory, so the registered implementation
        // decides what getInstance returns.
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        // The cast relies on the loader registered under TYPE implementing this interface;
        // otherwise a ClassCastException is thrown.
        return (CourseCategoryMembershipDbLoader)pm.getLoader(CourseCategoryMembershipDbLoader.TYPE);
      }
    }
}
