/*
 * Declares the reads of content status records by content item, by course, or by course and user,
 * most of them with a Connection overload. The Default holder returns the loader registered as
 * ContentStatusDbLoader.
 */
package blackboard.persist.content;

import blackboard.data.content.ContentStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public abstract interface ContentStatusDbLoader extends Loader
{
  public static final String TYPE = "ContentStatusDbLoader";

  public abstract List<ContentStatus> loadByContentId(Id contentId)
    throws PersistenceException;

  public abstract List<ContentStatus> loadByContentId(Id contentId, Connection con)
    throws PersistenceException;

  public abstract List<ContentStatus> loadByCourseId(Id courseId)
    throws PersistenceException;

  public abstract List<ContentStatus> loadByCourseId(Id courseId, Connection con)
    throws PersistenceException;

  public abstract List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId)
    throws PersistenceException;

  public abstract List<ContentStatus> loadByCourseIdAndUserId(Id courseId, Id userId, Connection con)
    throws PersistenceException;

  /**
   * Unlike loadByContentId, neither this method nor the next has a Connection overload.
   */
  public abstract List<ContentStatus> loadStatusByContentId(Id contentId)
    throws PersistenceException;

  /**
   * The only method here that returns a single ContentStatus rather than a list, for one content
   * item and one user.
   */
  public abstract ContentStatus loadByContentIdAndUserId(Id contentId, Id userId)
    throws PersistenceException;

  public static final class Default
  {
    public static ContentStatusDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ContentStatusDbLoader)pm.getLoader("ContentStatusDbLoader");
    }
  }
}
