/*
 * Declares the database loader for PortalViewer records, found by their own Id or by a user Id,
 * each with an overload taking a caller-supplied java.sql.Connection; Default.getInstance fetches
 * the implementation registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalViewer;

import java.sql.Connection;

public interface PortalViewerDbLoader extends Loader
{
  public static final String TYPE = "PortalViewerDbLoader";

  public static final class Default
  {
    public static PortalViewerDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalViewerDbLoader) pm.getLoader(TYPE);
    }
  }

  public PortalViewer loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public PortalViewer loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Both parameters are plain Id, so passing a viewer Id here instead of a user Id still compiles.
   */
  public PortalViewer loadByUserId(Id id) throws KeyNotFoundException, PersistenceException;
  public PortalViewer loadByUserId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
