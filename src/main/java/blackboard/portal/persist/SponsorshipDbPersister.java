/*
 * Declares the database persister that saves Sponsorship records, in a plain form and one taking a
 * caller-supplied java.sql.Connection; Default.getInstance fetches the implementation registered
 * under TYPE from the database persistence manager.
 */
package blackboard.portal.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.portal.data.Sponsorship;

import java.sql.Connection;

public interface SponsorshipDbPersister extends Persister
{
  public static final String TYPE = "SponsorshipDbPersister";

  public static final class Default
  {
    public static SponsorshipDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Uses getPersister, not getLoader, since this type is a Persister.
      return (SponsorshipDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Sponsorship target) throws ValidationException, PersistenceException;
  public void persist(Sponsorship target, Connection con) throws ValidationException, PersistenceException;
}
