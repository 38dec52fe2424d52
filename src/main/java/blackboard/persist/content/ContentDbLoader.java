/*
 * Declares the lookups for content items: by id, by toc id or toc title, by parent, as an ancestor
 * path, as available to a user, and by course. Most come in overloads with and without a caller's
 * Connection, and the widest forms add flags such as heavy or loadFiles. The Default holder
 * fetches the implementation registered as ContentDbLoader from the database persistence manager.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.Content;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public abstract interface ContentDbLoader extends Loader
{
  public static final String TYPE = "ContentDbLoader";

  public abstract Content loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract Content loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The only overload that takes both heavy and loadFiles; the shorter loadById forms take
   * neither.
   */
  public abstract Content loadById(Id id, Connection con, boolean heavy, boolean loadFiles)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the item without the unmarshalling post-processing of its body.
   */
  public abstract Content loadByIdNoPp(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads the folder behind the course menu entry with the given title in a course; deep also
   * loads the items below it.
   */
  public abstract Content loadByTocTitleAndCourseId(String title, Id courseId, Connection con, boolean deep)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a BbList rather than a single Content for an id; the following overloads add a
   * Connection and then a heavy flag.
   */
  public abstract BbList<Content> loadListById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Content> loadListById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Content> loadListById(Id id, Connection con, boolean heavy)
    throws KeyNotFoundException, PersistenceException;

  public abstract Content loadByTocId(Id tocId)
    throws KeyNotFoundException, PersistenceException;

  public abstract Content loadByTocId(Id tocId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract Content loadByTocId(Id tocId, Connection con, boolean heavy)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Content> loadContentPath(Id contentId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Content> loadContentPath(Id contentId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a user id as well as the content id, unlike loadContentPath, and declares only
   * PersistenceException.
   */
  public abstract List<Content> loadPathAndStatus(Id contentId, Id userId, Connection con)
    throws PersistenceException;

  public abstract BbList<Content> loadChildren(Id parentId)
    throws KeyNotFoundException, PersistenceException;

  public abstract BbList<Content> loadChildren(Id parentId, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * This List form declares only PersistenceException, while the BbList forms above also declare
   * KeyNotFoundException, so the checked exceptions a caller must handle differ by overload.
   */
  public abstract List<Content> loadChildren(Id parentId, boolean heavy, Connection con)
    throws PersistenceException;

  /**
   * Without a Connection this form declares KeyNotFoundException; the Connection form below does
   * not.
   */
  public abstract List<Content> loadAvailableChildren(Id parentId, Id userId, boolean heavy)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Content> loadAvailableChildren(Id parentId, Id userId, boolean heavy, Connection con)
    throws PersistenceException;

  /**
   * One overload takes a user id and one does not; both need a Connection.
   */
  public abstract List<Content> loadMapView(Id courseId, Id userId, Connection con)
    throws PersistenceException;

  public abstract List<Content> loadMapView(Id courseId, Connection con)
    throws PersistenceException;

  /**
   * Same split as above: only the form without a Connection declares KeyNotFoundException.
   */
  public abstract List<Content> loadReviewableByCourseId(Id courseId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Content> loadReviewableByCourseId(Id courseId, Connection con)
    throws PersistenceException;

  /**
   * Lists the content of the course that has the given title.
   */
  public abstract List<Content> loadByCourseIdAndTitle(Id courseId, String title)
    throws PersistenceException;

  public static final class Default
  {
    /**
     * Casts the loader registered as ContentDbLoader; a registration of another type throws
     * ClassCastException here.
     */
    public static ContentDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ContentDbLoader)pm.getLoader("ContentDbLoader");
    }
  }
}
