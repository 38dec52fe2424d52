/*
 * Declares the database loader for PortalBranding records, which is also a CachingLoader. A single
 * branding loads as the default, by name, by virtual host or by Id, and lists load by color
 * palette Id, by theme Id, or for all brandings. Most lookups pair a plain form with one taking a
 * caller-supplied java.sql.Connection; the palette and theme lookups have only the plain form.
 * Default.getInstance fetches the implementation registered under TYPE from the database
 * persistence manager.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalBranding;

import java.sql.Connection;
import java.util.List;

public interface PortalBrandingDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "PortalBrandingDbLoader";

  public static final class Default
  {
    public static PortalBrandingDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalBrandingDbLoader) pm.getLoader(TYPE);
    }
  }

  public PortalBranding loadDefault() throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadDefault(Connection con) throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadByName(String name) throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadByName(String name, Connection con) throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadByVirtualHost(String vrtHost) throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadByVirtualHost(String vrtHost, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Has the same parameters and declared exceptions as loadByVirtualHost, so the two differ only
   * in the implementation.
   */
  public PortalBranding safeLoadByVirtualHost(String vrtHost) throws KeyNotFoundException, PersistenceException;
  public PortalBranding safeLoadByVirtualHost(String vrtHost, Connection con) throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public PortalBranding loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a List, so several brandings can share one palette Id.
   */
  public List<PortalBranding> loadByColorPaletteId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<PortalBranding> loadByThemeId(Id id) throws KeyNotFoundException, PersistenceException;
  public List<PortalBranding> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<PortalBranding> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
}
