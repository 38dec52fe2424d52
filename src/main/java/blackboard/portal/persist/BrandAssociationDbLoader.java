/*
 * Declares the lookups for BrandAssociation records and how to obtain the registered
 * implementation. Callers get an instance through Default.getInstance, which asks the database
 * persistence manager for the loader registered under TYPE and casts it. Each query comes in two
 * forms: one that takes a caller-supplied Connection and one that does not. Queries select by
 * virtual host Id, by record Id, by user role Id, or by host name plus role Id, or they load every
 * association as a list.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.BrandAssociation;

import java.sql.Connection;
import java.util.List;

public interface BrandAssociationDbLoader extends Loader, CachingLoader
{
  /**
   * Lookup key that getInstance passes to getLoader; the loader is found only if it was registered
   * under this same string.
   */
  public static final String TYPE = "BrandAssociationDbLoader";

  public static final class Default
  {
    public static BrandAssociationDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Nothing is cached here, so each call goes back to the persistence manager; the cast throws
      // ClassCastException if the object registered under TYPE is not this interface.
      return (BrandAssociationDbLoader) pm.getLoader(TYPE);
    }
  }

  public BrandAssociation loadByVirtualHost(Id vrtHost) throws KeyNotFoundException, PersistenceException;
  public BrandAssociation loadByVirtualHost(Id vrtHost, Connection con) throws KeyNotFoundException, PersistenceException;
  public BrandAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public BrandAssociation loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public BrandAssociation loadByRoleId(Id userRoleId) throws KeyNotFoundException, PersistenceException;
  public BrandAssociation loadByRoleId(Id userRoleId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * This is the only lookup that names the host by a String rather than by an Id.
   */
  public BrandAssociation loadByHostAndRoleId(String hostName, Id userRoleId) throws KeyNotFoundException, PersistenceException;
  public BrandAssociation loadByHostAndRoleId(String hostName, Id userRoleId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<BrandAssociation> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<BrandAssociation> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
}
