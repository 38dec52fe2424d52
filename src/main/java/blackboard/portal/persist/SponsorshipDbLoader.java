/*
 * Declares the database loader for Sponsorship records, which is also a CachingLoader.
 * Sponsorships load by Id, as a BbList by tab Id, or as a List by area string, each with an
 * overload taking a caller-supplied java.sql.Connection. Default.getInstance fetches the
 * implementation registered under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.base.BbList;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Sponsorship;

import java.sql.Connection;
import java.util.List;

public interface SponsorshipDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "SponsorshipDbLoader";

  public static final class Default
  {
    public static SponsorshipDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (SponsorshipDbLoader) pm.getLoader(TYPE);
    }
  }

  public Sponsorship loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Sponsorship loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns BbList rather than the java.util.List used by loadByArea.
   */
  public BbList<Sponsorship> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException;
  public BbList<Sponsorship> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<Sponsorship> loadByArea(String area) throws KeyNotFoundException, PersistenceException;
  public List<Sponsorship> loadByArea(String area, Connection con) throws KeyNotFoundException, PersistenceException;
}
