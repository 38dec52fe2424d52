/*
 * Declares how content files are read: one by id, or lists by folder or by content item. Each
 * lookup has overloads that add a Connection and then a heavy flag. The Default holder returns the
 * loader registered as ContentFileDbLoader.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.ContentFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public abstract interface ContentFileDbLoader extends Loader
{
  public static final String TYPE = "ContentFileDbLoader";

  public abstract ContentFile loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract ContentFile loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract ContentFile loadById(Id id, Connection con, boolean heavy)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<ContentFile> loadByContentFolderId(Id folderId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<ContentFile> loadByContentFolderId(Id folderId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<ContentFile> loadByContentFolderId(Id folderId, Connection con, boolean heavy)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<ContentFile> loadByContentId(Id contentId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<ContentFile> loadByContentId(Id contentId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The only form with a recursive flag next to heavy; the shorter loadByContentId forms take
   * neither flag.
   */
  public abstract BbList<ContentFile> loadByContentId(Id contentId, Connection con, boolean heavy, boolean recursive)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ContentFileDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The registered loader is cast here, so one of another type throws ClassCastException.
      return (ContentFileDbLoader)pm.getLoader("ContentFileDbLoader");
    }
  }
}
