/*
 * Declares the database persister for PortalBranding records: saving one and deleting one by Id,
 * each with an overload taking a caller-supplied java.sql.Connection. Default.getInstance fetches
 * the implementation registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.PortalBranding;

import java.sql.Connection;

public interface PortalBrandingDbPersister extends Persister
{
  public static final String TYPE = "PortalBrandingDbPersister";

  public static final class Default
  {
    public static PortalBrandingDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (PortalBrandingDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(PortalBranding target) throws ValidationException, PersistenceException;
  public void persist(PortalBranding target, Connection con) throws ValidationException, PersistenceException;
  /**
   * Declares KeyNotFoundException besides PersistenceException, so callers handling a missing Id
   * can catch it separately.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
