/*
 * Declares the database loader for PortalExtraInfo records. They are found by their own Id, or by
 * a composite of module Id and portal viewer Id, optionally with a folder name as well. Every
 * lookup has an overload taking a caller-supplied java.sql.Connection, and Default.getInstance
 * fetches the implementation registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalExtraInfo;

import java.sql.Connection;

public interface PortalExtraInfoDbLoader extends Loader
{
  public static final String TYPE = "PortalExtraInfoDbLoader";

  public static final class Default
  {
    public static PortalExtraInfoDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalExtraInfoDbLoader) pm.getLoader(TYPE);
    }
  }

  public PortalExtraInfo loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public PortalExtraInfo loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId) throws KeyNotFoundException, PersistenceException;
  public PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName) throws KeyNotFoundException, PersistenceException;
  /**
   * The module Id comes first and the viewer Id second; the folder-name forms put the name just
   * before the Connection.
   */
  public PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, Connection con) throws KeyNotFoundException, PersistenceException;
  public PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName, Connection con) throws KeyNotFoundException, PersistenceException;
}
