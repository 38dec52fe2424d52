/*
 * Saves a Sponsorship through SponsorshipDbMap, then asks the persistence manager to refresh the
 * loader named "SponsorshipDbLoader", the same name the loader puts in its cache keys. The refresh
 * comes after the save, so it is skipped whenever doPersist throws.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Sponsorship;
import blackboard.portal.persist.SponsorshipDbPersister;

import java.sql.Connection;

public class SponsorshipDbPersisterImpl extends NewBaseDbPersister<Sponsorship>
  implements SponsorshipDbPersister
{
  public void persist(Sponsorship target)
    throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(Sponsorship target, Connection con) throws ValidationException, PersistenceException {
    super.doPersist(SponsorshipDbMap.MAP, target, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException {
    this._pm.refreshLoader("SponsorshipDbLoader");
  }
}
