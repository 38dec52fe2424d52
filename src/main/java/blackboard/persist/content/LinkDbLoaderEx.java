package blackboard.persist.content;

import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.lang.Prerelease;

/**
 * An LinkDbLoaderEx is used to load Link objects from database storage.
 */
@Prerelease
public interface LinkDbLoaderEx extends LinkDbLoader
{
  /**
   * key for linkDbLoaderEx.
   */
  String TYPE = "LinkDbLoaderEx";

  public boolean isIndirect(Link l) throws PersistenceException;

  /**
   * Loads the first forum link of the given course if it is an Ultra course.
   *
   * @param course The course from which to find forum links
   * @param linkId The id of the link
   * @throws PersistenceException
   */
  public Link getFirstForumLinkIfUltra(Course course, Id linkId) throws PersistenceException;

  /**
   * Static-only holder for looking up the registered loader.
   */
  public final static class Default
  {
    /**
    * Convenience method allowing one to get the LinkDbLoaderEx without going through
    * the PersistenceServiceFactory.
    *
    * @return The LinkDbLoaderEx for this server.
    */
    public static LinkDbLoaderEx getInstance() throws PersistenceException
    {
      // Looks the loader up by TYPE on the database persistence manager. The cast throws
      // ClassCastException if whatever is registered under that key does not implement
      // LinkDbLoaderEx.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (LinkDbLoaderEx)pm.getLoader(TYPE);
    }
  }
}
