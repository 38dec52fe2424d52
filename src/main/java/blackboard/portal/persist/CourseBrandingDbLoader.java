/*
 * Declares read access to CourseBranding records, either one by Id or all of them.
 * Default.getInstance fetches the loader registered under TYPE from the database persistence
 * manager, and each query also takes an optional caller-supplied Connection.
 */
package blackboard.portal.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.CourseBranding;

import java.sql.Connection;
import java.util.List;

/**
 * The loader also implements CachingLoader, so callers can treat it through that interface as
 * well.
 */
public interface CourseBrandingDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "CourseBrandingDbLoader";

  public static final class Default
  {
    public static CourseBrandingDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CourseBrandingDbLoader) pm.getLoader(TYPE);
    }
  }

  public CourseBranding loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public CourseBranding loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CourseBranding> loadAll() throws KeyNotFoundException, PersistenceException;
  public List<CourseBranding> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
}
